/*
 * Loads route lists from the on-device database for a loader and chooses the lookup from the
 * Bundle. A text query searches routes of the given region, a nonzero position finds nearby
 * routes, and otherwise all routes of the region are listed. deliverResult caches the result in
 * routes, so onStartLoading can hand it back at once and reloads only when content changed or
 * nothing is cached. onReset drops the cache.
 */
package com.zalrolia.minibus.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrolia.minibus.adapter.H2Adapter;

import java.util.ArrayList;

/**
 * Load routes from on-disk database.
 * 
 */
public class LocalRouteLoader extends AsyncTaskLoader<ArrayList> implements ArgsHolder {
	
	private final Bundle args;
	private final H2Adapter database;
	private final String query;
	private final Double lat;
	private final Double lng;
	private final Double startLat;
	private final Double startLng;
	private final Double endLat;
	private final Double endLng;
	private final LocalRegion region;
	private ArrayList routes;
	
	public LocalRouteLoader(Context context, LocalRegion region, Bundle args) {
		super(context);
		this.args = args;
		query = args.getString("query");
		// Bundle.getDouble yields 0.0 for a missing key, so loadInBackground treats 0.0 as "not
		// given".
		lat = args.getDouble("lat");
		lng = args.getDouble("lng");
		startLat = args.getDouble("startlat");
		startLng = args.getDouble("startlng");
		endLat = args.getDouble("endlat");
		endLng = args.getDouble("endlng");
		this.region = region;
		database = H2Adapter.getInstance(context);
	}
	
	@Override
	public ArrayList loadInBackground() {
		// The branch order sets priority: a non-empty query wins over coordinates, and a single
		// position wins over a start/end pair.
		if (query != null && !query.equals("")) {
			switch (region) {
			case HK:
				return database.searchRoutes(query, "hk");
			case KL:
				return database.searchRoutes(query, "kl");
			case NT:
				return database.searchRoutes(query, "nt");
			}
			
		} else if (lat != 0.0 && lng != 0.0) {
			return database.findNearbyRoutes(lat, lng);
			
		} else if (startLat != 0.0 && startLng != 0.0 && endLat != 0.0 && endLng != 0.0) {
			// No local lookup for point-to-point queries
			
		} else {
			switch (region) {
			case HK:
				return database.findRoutesByType("hk");
			case KL:
				return database.findRoutesByType("kl");
			case NT:
				return database.findRoutesByType("nt");
			}
		}
		
		// Reached only for a start/end pair, because each region case in the other branches
		// returns, so such requests deliver null.
		return null;
	}
	
	@Override
	public void deliverResult(ArrayList routes) {
		// Keeps the result even while stopped, so a later onStartLoading can redeliver it without
		// querying the database again.
		this.routes = routes;
		if (isStarted()) {
			super.deliverResult(routes);
		}
	}
	
	@Override
	public void onCanceled(ArrayList routes) {
		super.onCanceled(routes);
	}

	@Override
	protected void onStartLoading() {
		if (routes != null) {
			// Deliver some data immediately, if we have it
			deliverResult(routes);
		}
		
		if (takeContentChanged() || routes == null) {
			// Force a new load if we
			// changed content or no data is present
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Cancels any running load after the base reset. Clearing the cache means the next start
		// queries the database afresh.
		onStopLoading();
		if (routes != null)
			routes = null;
	}

	@Override
	public Bundle getArgs() {
		return args;
	}
	
}
