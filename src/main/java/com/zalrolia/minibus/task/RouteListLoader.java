/*
 * Fetches route lists from a remote API for a loader and builds the request from a Bundle holding
 * search text, a position or a start/end pair, plus a region. loadInBackground assembles an inner
 * query and passes it through AppUtils.encryptWithPublicKey. It posts the result as parameter "q"
 * and parses the JSON array it gets back into Route objects. deliverResult caches the list in
 * routes, so onStartLoading can redeliver it without a new request. onReset clears the cache.
 */
package com.zalrolia.minibus.task;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteListLoader extends AsyncTaskLoader<ArrayList> implements ArgsHolder {

	private final Bundle args;
	private final String apiUrl;
	private final String query;
	private final Double lat;
	private final Double lng;
	private final Double startLat;
	private final Double startLng;
	private final Double endLat;
	private final Double endLng;
	private final ServerRegion region;
	private ArrayList routes;
	
	public RouteListLoader(Context context, ServerRegion region,
						   final Bundle args) {
		super(context);
		this.args = args;
		apiUrl = "http://api.routes-service.example/";
		query = args.getString("query");
		// Bundle.getDouble returns 0.0 for a missing key, so loadInBackground takes 0.0 in any
		// coordinate as "not supplied".
		lat = args.getDouble("lat");
		lng = args.getDouble("lng");
		startLat = args.getDouble("startlat");
		startLng = args.getDouble("startlng");
		endLat = args.getDouble("endlat");
		endLng = args.getDouble("endlng");
		this.region = region;
	}
	
	@Override
	public ArrayList loadInBackground() {
		// The list starts empty and is returned even on failure, so callers get a list, never
		// null.
		ArrayList<Route> result = new ArrayList<Route>();
		final String host = "http://api.routes-service.example/";
		final String token = HttpHelper.getToken(host);
		
		try {
			Uri.Builder innerBuilder = new Uri.Builder();
			// A non-empty query gives action=search. Otherwise a nonzero lat/lng gives
			// action=near, all four start/end coordinates give action=p2p, and anything else gives
			// action=route. For example, query "" with lat 22.3 and lng 114.1 sends
			// action=near&lat=22.3&lng=114.1.
			if (query != null && !query.equals("")) {
				
				/* search query */ {
					if (query != null && !query.equals("")) {
						innerBuilder.appendQueryParameter("action", "search");
						innerBuilder.appendQueryParameter("search", query);
					}
				}
			}
			else {
				if (lat != 0.0 && lng != 0.0) {
					/* nearby query */ {
						innerBuilder.appendQueryParameter("action", "near");
						innerBuilder.appendQueryParameter("lat", Double.toString(lat));
						innerBuilder.appendQueryParameter("lng", Double.toString(lng));
					}
				}
				else if (startLat != 0.0 && startLng != 0.0 && endLat != 0.0 && endLng != 0.0) {
					/* routing query */ {
						innerBuilder.appendQueryParameter("action", "p2p");
						innerBuilder.appendQueryParameter("startlat", Double.toString(startLat));
						innerBuilder.appendQueryParameter("startlng", Double.toString(startLng));
						innerBuilder.appendQueryParameter("endlat", Double.toString(endLat));
						innerBuilder.appendQueryParameter("endlng", Double.toString(endLng));
					}
				}
				else {
					/* default query */ {
						innerBuilder.appendQueryParameter("action", "route");
					}
				}
			}

			// Selector for region
			if (region != null) {
				switch (region) {
					case KL: innerBuilder.appendQueryParameter("type", "kl"); break;
					case NT: innerBuilder.appendQueryParameter("type", "nt"); break;
					default: innerBuilder.appendQueryParameter("type", "hk"); break;
				}
			}

			innerBuilder.appendQueryParameter("version", "2.2.3");
			// The current time in milliseconds is sent as "key", so successive requests carry
			// different query strings.
			innerBuilder.appendQueryParameter("key", System.currentTimeMillis()+"");
			innerBuilder.appendQueryParameter("token", token);

			Uri.Builder outerBuilder = new Uri.Builder();
			outerBuilder.appendQueryParameter("s", "minibus");
			// Only the inner query goes through encryptWithPublicKey; "s" is sent as plain text
			// alongside it.
			outerBuilder.appendQueryParameter("q", AppUtils.encryptWithPublicKey(getContext(), innerBuilder.
					build().getEncodedQuery()));

			String response = HttpHelper.httpPost(host, outerBuilder.build().getEncodedQuery());
			if (response != null) {
				JSONArray array = new JSONArray(response);
				// If the first element's MESS equals "NO_RESULT", the answer is empty and the list
				// stays empty. An empty array makes getJSONObject(0) throw, and the catch turns
				// that into the same empty list.
				if (array.getJSONObject(0).isNull("MESS") || !array.getJSONObject(0).getString("MESS").equals("NO_RESULT")) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Route item = new Route();
						item.setRouteId(object.getInt("id"));
						item.setNumber(object.getString("number"));
						item.setType(object.getString("type"));
						item.setCode(object.getString("type2"));
						item.setRouteName(object.getString("route"));
						item.setOperator(object.getString("operator"));
						item.setOperatorPhone(object.getString("operator_phone"));
						item.setRouteName(object.getString("route"));
						item.setAllDay(object.getInt("is_24") != 0);
						item.setNight(object.getInt("is_night") != 0);
						item.setCircular(object.getInt("is_circular") != 0);
						
						// Distance, position, stop and source are read only under the same
						// conditions that chose near or p2p. For search and route requests these
						// keys are never read.
						if ((query == null || query.equals(""))
							&& ((lat != 0.0 && lng != 0.0)
								|| (startLat != 0.0 && startLng != 0.0 && endLat != 0.0 && endLng != 0.0))) {
							item.setDistance(object.getDouble("distance"));
							item.setLatitude(object.getDouble("lat"));
							item.setLongitude(object.getDouble("lng"));
							item.setStopName(object.getString("stop"));
							item.setSource(object.getString("source"));
						}
						
						result.add(item);
					}
				}
			}
		
		} catch (Exception e) {}
		// An exception anywhere ends parsing quietly, and routes added before it stay in the
		// returned list.
		return result;
	}
	
	@Override
	public void deliverResult(ArrayList routes) {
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
		
		// takeContentChanged also clears the pending-change flag, so one content change triggers
		// only one reload.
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
		// Cancels any in-flight request after the base reset. Dropping the cached list means the
		// next start goes back to the server.
		onStopLoading();
		if (routes != null)
			routes = null;
	}

	@Override
	public Bundle getArgs() {
		return args;
	}
	
}
