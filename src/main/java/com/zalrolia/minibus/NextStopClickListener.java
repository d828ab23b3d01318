/*
 * Next-stop button: steps StopLocationActivity forward by one located stop; at the last one,
 * moveToStop does nothing.
 */
package com.zalrolia.minibus;

import android.view.View;

class NextStopClickListener implements View.OnClickListener {

    final StopLocationActivity activity;

	NextStopClickListener(StopLocationActivity activity) {
        this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
        activity.moveToStop(1);
	}
}
