package com.zalrolia.minibus;

import android.app.Application;
import android.content.Context;

public class MinibusApp extends Application {
	
	private com.google.android.gms.analytics.Tracker tracker = null;
	private String screenName;
	private boolean trackingEnabled = false;

	/**
	 * Synchronized so that concurrent first calls build only one tracker. Later calls return that
	 * same instance.
	 */
	public synchronized com.google.android.gms.analytics.Tracker getTracker() {
		if (tracker == null) {
			com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this);
			int res = R.xml.analytics;
			tracker = analytics.newTracker(res);
			tracker.enableAutoActivityTracking(true);
		}
		return tracker;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public boolean isTrackingEnabled() {
		return trackingEnabled;
	}

	public void setTrackingEnabled(boolean trackingEnabled) {
		this.trackingEnabled = trackingEnabled;
	}
}
