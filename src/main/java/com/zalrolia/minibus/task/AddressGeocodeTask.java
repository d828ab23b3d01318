/*
 * Geocodes two addresses, a start and an end, to coordinates on a background thread and returns
 * them in a map keyed "start" and "end" for a subclass's onPostExecute. doInBackground passes its
 * arguments to geocodeEndpoints, which calls geocodeAddress once for each address. Each call sends
 * an HTTP GET to the geocoding service and reads the location of the first result. A failed, empty
 * or non-OK lookup leaves that entry null instead of failing the task.
 */
package com.zalrolia.minibus.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrolia.util.HttpHelper;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Geocode address to latitude/longitude asynchronously.<br>
 * Calls geocoding API from backing Google Maps service.
 * <p>
 * <em>Override {@link #onPostExecute(Object) onPostExecute} to load coordinates into displayed map.</em>
 * 
 */
public abstract class AddressGeocodeTask extends AsyncTask<String, Integer, Map<String, LatLng>> {
	
	protected final Context context;
	
	public AddressGeocodeTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Map<String, LatLng> doInBackground(String... params) {
		return geocodeEndpoints(params);
	}
	
	/**
	 * Needs at least two arguments: params[0] is the start and params[1] is the end. Extra
	 * arguments are ignored, and fewer than two throw before any map is built.
	 */
	protected Map<String, LatLng> geocodeEndpoints(String... params) {
		LatLng startPos = geocodeAddress(params[0]);
		LatLng endPos = geocodeAddress(params[1]);
		Map<String, LatLng> result = new HashMap<String, LatLng>();
		result.put("start", startPos);
		result.put("end", endPos);
		return result;
	}
	
	/**
	 * Returns null for a null or empty address and on any error, including parse failures, because
	 * every exception is swallowed.
	 */
	private LatLng geocodeAddress(String address) {
		LatLng result = null;
		
		if (address == null || address.isEmpty())
			return result;
		
		try {
			final String url = "http://maps.googleapis.com/maps/api/geocode/json";
			// The bounds box and region parameters bias results toward one area. Both the box and
			// the address are URL-encoded because characters such as "|" and spaces cannot appear
			// raw in a query.
			String response = HttpHelper.httpGet(url,
					"sensor=false&language=zh-tw&region=hk&bounds=" +
					URLEncoder.encode("22.175324,113.830032|22.567986,114.395858", "UTF-8") +
					"&address=" + URLEncoder.encode(address, "UTF-8"));
			if (response != null) {
				JSONObject json = new JSONObject(response);
				if (json.getString("status") != null && json.getString("status").equals("OK")) {
					JSONArray resultArray = new JSONArray(json.getString("results"));
					// Only the first of possibly several results is used.
					JSONObject resultObject = resultArray.getJSONObject(0);
					JSONObject location = resultObject.getJSONObject("geometry").getJSONObject("location");
					result = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
}
