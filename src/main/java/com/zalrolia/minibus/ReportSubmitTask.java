/*
 * Sends a stop report off the UI thread and shows whether the server accepted it. sendReport runs
 * in the background with a stop id, a latitude and a longitude. It builds a query, wraps it
 * through AppUtils.encryptWithPublicKey into a second query, and posts that. showResult then runs
 * on the UI thread with the server's MESS text, or with null.
 */
package com.zalrolia.minibus;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

import org.json.JSONArray;

class ReportSubmitTask extends AsyncTask<Object, Void, String> {

    final StopLocationActivity activity;

    ReportSubmitTask(StopLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... params) {    	
        return sendReport(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String sendReport(Object... params) {
        String token = HttpHelper.getToken("http://api.transit.example/");
        // The casts require execute(Integer, Double, Double) in that order; any other order throws
        // ClassCastException here, outside the try.
        int stopId = (Integer)params[0];
        double lat = (Double)params[1];
        double lng = (Double)params[2];

        Uri.Builder subParams = new Uri.Builder();
        subParams.appendQueryParameter("action", "report");
        subParams.appendQueryParameter("sid", Integer.toString(stopId));
        subParams.appendQueryParameter("lat", Double.toString(lat));
        subParams.appendQueryParameter("lng", Double.toString(lng));
        subParams.appendQueryParameter("version", "2.2.3");
        // key is the current time in milliseconds, so each request carries a different value.
        subParams.appendQueryParameter("key", "" + System.currentTimeMillis());
        subParams.appendQueryParameter("token", token);
        Uri.Builder rootParams = new Uri.Builder();
        rootParams.appendQueryParameter("s", "minibus");
        rootParams.appendQueryParameter("q", AppUtils.encryptWithPublicKey(activity, subParams.build().getEncodedQuery()));

        String result = null;

        // Any exception while posting or parsing, such as an empty array or bad JSON, leaves
        // result null.
        try {
            String routeData = HttpHelper.httpPost("http://api.transit.example/", rootParams.build().getEncodedQuery());
            if (routeData != null) {
                JSONArray array = new JSONArray(routeData);
                if (!array.getJSONObject(0).isNull("MESS")) {
                    result = array.getJSONObject(0).getString("MESS");
                }
            }
        } catch (Exception e) {}

        return result;
    }

    protected void showResult(String result) {
        // Only the exact text OK counts as submitted; null or any other message shows the failure
        // toast.
        if (result != null && result.equals("OK")) {
            Toast toast = Toast.makeText(activity, activity.getString(R.string.report_submitted),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            Toast toast = Toast.makeText(activity, activity.getString(R.string.report_not_submitted),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
