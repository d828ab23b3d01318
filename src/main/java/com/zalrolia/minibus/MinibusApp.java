/*
 * Holds process-wide state shared by the activities: one lazily created analytics tracker, plus a
 * search query and a searching flag that activities read and set through plain getters and
 * setters.
 */
package com.zalrolia.minibus;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MinibusApp extends Application {
	
	private Tracker tracker = null;
	private String searchQuery;
	private boolean searching = false;

	/**
	 * Synchronized so that concurrent first calls create only one tracker; every later call
	 * returns that same instance.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.analytics);
			tracker.enableAutoActivityTracking(true);
		}
		return tracker;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	public boolean isSearching() {
		return searching;
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}
}
