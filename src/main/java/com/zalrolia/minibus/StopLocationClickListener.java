/*
 * Passes a click on to StopLocationActivity.moveToStop, using -1 as the argument.
 */
package com.zalrolia.minibus;

import android.view.View;

class StopLocationClickListener implements View.OnClickListener
{
	final StopLocationActivity	activity;

	StopLocationClickListener(StopLocationActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.moveToStop(-1);
	}
}
