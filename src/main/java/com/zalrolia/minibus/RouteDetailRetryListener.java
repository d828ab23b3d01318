/*
 * Handles the retry button of the route-detail dialog by restarting loader 0 with an empty bundle.
 * This discards the old loader and runs the activity's loader callbacks again.
 */
package com.zalrolia.minibus;

import android.content.DialogInterface;
import android.os.Bundle;

class RouteDetailRetryListener implements DialogInterface.OnClickListener
{
	final RouteDetailActivity	activity;

	RouteDetailRetryListener(RouteDetailActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Bundle args = new Bundle();
		activity.getSupportLoaderManager().restartLoader(0, args, activity);
	}
}
