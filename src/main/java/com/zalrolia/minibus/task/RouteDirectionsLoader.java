package com.zalrolia.minibus.task;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Stop;
import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteDirectionsLoader extends AsyncTaskLoader<List> {
    private final String apiUrl = "http://api.transit.example/";
    private final int routeId;
    private List directions;

    public RouteDirectionsLoader(Context context, int rid, Bundle args) {
        super(context);

        this.routeId = rid;
    }

    /**
     * Called on a worker thread to perform the actual load and to return
     * the result of the load operation.
     *
     * @return The result of the load operation.
     */
    @Override
    public List loadInBackground() {
        return fetchDirections();
    }

    /**
     * Takes care of a result that was canceled before it could be delivered.
     *
     * @param data The canceled result.
     */
    @Override
    public void onCanceled(List data) {
        this.publishResult(data);
    }

    /**
     * Keeps the result and delivers it while the loader is started.
     *
     * @param data The result returned from {@link #loadInBackground()}.
     */
    @Override
    public void deliverResult(List data) {
        this.storeAndDeliver(data);
    }

    public List fetchDirections() {
        List routeDirections = new ArrayList();
        final String salt = HttpHelper.getToken(this.apiUrl);

        Uri.Builder post_data = new Uri.Builder();
        post_data.appendQueryParameter("action", "direction");
        post_data.appendQueryParameter("rid", Integer.toString(this.routeId));
        post_data.appendQueryParameter("version", "2.2.3");
        post_data.appendQueryParameter("key", System.currentTimeMillis() + "");
        post_data.appendQueryParameter("token", salt);

        Uri.Builder root_parm = new Uri.Builder();
        root_parm.appendQueryParameter("s", "minibus");
        root_parm.appendQueryParameter("q", AppUtils.encryptWithPublicKey(getContext(), post_data.build().getEncodedQuery()));

        try {
            String response = HttpHelper.httpPost(this.apiUrl, root_parm.build().getEncodedQuery());

            if (response != null) {
                JSONArray array = new JSONArray(response);
                if((array.getJSONObject(0).isNull("MESS")) || (!array.getJSONObject(0).getString("MESS").equals("NO_RESULT"))) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Direction direction = new Direction();
                        direction.setDid(jsonObject.getInt("did"));
                        direction.setRid(jsonObject.getInt("rid"));
                        direction.setDirection(jsonObject.getString("direction"));
                        direction.setFare(jsonObject.getString("fare"));
                        direction.setHeading(jsonObject.getInt("heading"));
                        direction.setTimetable(jsonObject.getString("timetable"));
                        direction.setVia(jsonObject.getString("via"));
                        if (!jsonObject.isNull("msid")) {
                            direction.setMsid(jsonObject.getString("msid"));
                        }
                        if (!jsonObject.isNull("remark")) {
                            direction.setRemark(jsonObject.getString("remark"));
                        }
                        JSONArray stopArray = jsonObject.getJSONArray("stop");
                        ArrayList<Stop> stops = new ArrayList<>();
                        // Named stops get a running number in front
                        int stopOrder = 1;
                        for (int j = 0; j < stopArray.length(); j++) {
                            JSONObject stopObject = stopArray.getJSONObject(j);
                            Stop stop = new Stop();
                            stop.setSid(stopObject.getInt("sid"));
                            stop.setDid(stopObject.getInt("did"));
                            stop.setStreet(stopObject.getString("street"));
                            stop.setStop(stopObject.getString("stop"));
                            stop.setOrder(stopObject.getInt("order"));
                            stop.setLat(stopObject.getDouble("lat"));
                            stop.setLng(stopObject.getDouble("lng"));
                            stop.setSource(stopObject.getString("source"));

                            if(stop.getStop() != null && !stop.getStop().equals("")) {
                                stop.setStop(stopOrder + ". " + stop.getStop());
                                stopOrder++;
                            }
                            stops.add(stop);
                        }
                        direction.setStops(stops);
                        routeDirections.add(direction);
                    }
                }
            }
        } catch (Exception ex) {

        }

        return routeDirections;
    }

    public void storeAndDeliver(List mDirections) {
        directions = mDirections;

        if(isStarted()) {
            super.deliverResult(directions);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Deliver any previously loaded data immediately
        if(directions != null) {
            this.storeAndDeliver(directions);
        }

        // Reload if the content changed or nothing has been loaded yet
        if (takeContentChanged() || directions == null) {
            this.forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        this.cancelLoad();
    }

    /**
     * Passes a canceled result on to the base loader.
     *
     * @param list The canceled result.
     */
    public void publishResult(List list) {
        super.onCanceled(list);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Release the cached result
        if (directions != null) {
            directions = null;
        }
    }
}
