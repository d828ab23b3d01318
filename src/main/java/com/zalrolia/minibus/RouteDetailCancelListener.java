package com.zalrolia.minibus;

import android.content.DialogInterface;

class RouteDetailCancelListener implements DialogInterface.OnClickListener
{
	final RouteDetailActivity	activity;

	RouteDetailCancelListener(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Cancelling also fires the dialog's cancel listener, if one is set. The blank screen behind
	 * the dialog has nothing to show, so it closes too.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		activity.finish();
	}
}
