/*
 * Tapping the stop name re-centres the map on the current stop and reopens its info window.
 */
package com.zalrolia.minibus;

import android.view.View;

class StopNameClickListener implements View.OnClickListener {
	
	final StopLocationActivity activity;

	StopNameClickListener(StopLocationActivity activity) {
        this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.moveToStop(0);
	}
}
