/*
 * Turns a latitude and longitude into a readable address string on a background thread for a
 * subclass's onPostExecute. reverseGeocode sends the pair to the geocoding service and takes the
 * first result's formatted_address. If that fails, it falls back to the app's error_getting_data
 * string.
 */
package com.zalrolia.minibus.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrolia.minibus.R;
import com.zalrolia.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Geocode coordinates to human readable address asynchronously.<br>
 * Calls reverse geocoding API from backing Google Maps service.
 * <p>
 * <em>Override {@link #onPostExecute(String) onPostExecute} to process resolved address.</em>
 * 
 */
public abstract class ReverseGeocodeTask extends AsyncTask<Double, Integer, String> {

	protected final Context context;
	
	public ReverseGeocodeTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected String doInBackground(Double... params) {
		return reverseGeocode(params);
	}
	
	protected String reverseGeocode(Double... params) {
		// Any failure leaves this fallback as the result: no response, a non-OK status, bad JSON
		// or a network error.
		String result = context.getString(R.string.error_getting_data);
		
		try {
			final String url = "http://maps.googleapis.com/maps/api/geocode/json";
			// params[0] and params[1] are joined as "lat,lng", the order the latlng parameter
			// expects.
			String response = HttpHelper.httpGet(url, "sensor=false&language=zh-tw&latlng=" +
					Double.toString(params[0]) + "," + Double.toString(params[1]));
			if (response != null) {
				JSONObject json = new JSONObject(response);
				if (json.getString("status") != null && json.getString("status").equals("OK")) {
					JSONArray resultArray = new JSONArray(json.getString("results"));
					JSONObject resultObject = resultArray.getJSONObject(0);
					result = resultObject.getString("formatted_address");
				}
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
}
