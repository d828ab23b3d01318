/*
 * Downloads the route, direction or stop table from the transit API, rewrites the matching local
 * table and reports progress through local broadcasts. On the UI thread, onPreExecute takes a
 * shared wake lock and the database. On the worker thread, loadData opens a transaction, recreates
 * the table and inserts each downloaded row. broadcastResult then commits or rolls back based on
 * the result and sends the final 100 percent broadcast. Stops are fetched in numbered parts, while
 * routes and directions come in a single request.
 */
package com.zalrolia.minibus.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.sql.PreparedStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalrolia.minibus.adapter.H2Adapter;
import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

public class DbLoader extends AsyncTask {
    private final String apiUrl = "http://api.transit.example/";
    private final String stopCountUrl = "http://minibus.transit.example/stopcnt.php";
    private final Context context;
    private H2Adapter database;
    private LoadType loadType;
    /**
     * Static, so every DbLoader shares one lock; it is created once, acquired on each run in
     * onPreExecute and released in broadcastResult.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Override this method to perform a computation on a background thread.
     *
     * @param objects The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
    @Override
    public Object doInBackground(Object[] objects) {
        // The first parameter names the table: ROUTE, DIRECTION or STOP.
        return loadData((String[]) objects);
    }

    /**
     * Runs on the UI thread after {@link #doInBackground}.
     *
     * @param o The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(Object o) {
        // The background result is 1 on success and 0 on failure.
        broadcastResult((Integer) o);
    }

    public DbLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns 1 only if every requested part was fetched and inserted; any failure stops the loop
     * and returns 0, and broadcastResult then rolls the transaction back.
     */
    public Integer loadData(String ... params) {
        boolean status = true;
        if(params[0].equals("ROUTE")) {
            this.loadType = LoadType.ROUTE;
        }
        else if(params[0].equals("DIRECTION")) {
            this.loadType = LoadType.DIRECTION;
        }
        else if(params[0].equals("STOP")) {
            this.loadType = LoadType.STOP;
        }

        // The table is emptied inside the transaction, so a failed load rolls back to its old rows.
        this.database.beginTransaction();

        switch(this.loadType) {
            case ROUTE:
                this.database.createRouteTable();
                break;
            case DIRECTION:
                this.database.createDirectionTable();
                break;
            case STOP:
                this.database.createStopTable();
                break;
        }

        Integer stopCount = 0;
        Integer stopPart = 0;
        // curPart walks from 0 to stopPart inclusive and is sent as the part parameter.
        Integer curPart = 0;

        //Count stops first; stops are fetched in parts of 3000
        if(this.loadType == LoadType.STOP) {
            try {
                String stopResult = HttpHelper.httpGet(this.stopCountUrl, System.currentTimeMillis() + "").trim();
                stopCount = Integer.parseInt(stopResult);
                // For 6500 stops, stopPart is 6499 / 3000 = 2, so parts 0, 1 and 2 are requested;
                // 3000 stops give 0, a single part.
                stopPart = (stopCount - 1) / 3000;
            } catch (Exception ex) {
                // A failed or non-numeric count returns 0 before any request; the transaction is
                // still open and is rolled back in broadcastResult.
                return 0;
            }
        }

        // Routes and directions leave stopPart at 0, so the loop runs once for them.
        for(; curPart <= stopPart; curPart++) {
            // A fresh token is fetched for every part.
            final String salt = HttpHelper.getToken(this.apiUrl);

            Uri.Builder post_data = new Uri.Builder();
            switch (this.loadType) {
                case ROUTE:
                    post_data.appendQueryParameter("type", "route");
                    break;
                case DIRECTION:
                    post_data.appendQueryParameter("type", "direction");
                    break;
                case STOP:
                    post_data.appendQueryParameter("type", "stop");
                    break;
            }
            post_data.appendQueryParameter("action", "fetch");
            post_data.appendQueryParameter("version", "2.2.3");
            post_data.appendQueryParameter("key", System.currentTimeMillis() + "");
            post_data.appendQueryParameter("token", salt);
            post_data.appendQueryParameter("part", curPart + "");

            Uri.Builder root_parm = new Uri.Builder();
            root_parm.appendQueryParameter("s", "minibus");
            // The inner query, holding type, action, version, time key, token and part, is
            // encrypted with the public key through AppUtils and sent as the q parameter.
            root_parm.appendQueryParameter("q", AppUtils.encryptWithPublicKey(this.context, post_data.build().getEncodedQuery()));

            // Declared outside the try so the catch can close it.
            PreparedStatement mStatement = null;
            try {
                String response = HttpHelper.httpPost(this.apiUrl, root_parm.build().getEncodedQuery());
                JSONArray json = new JSONArray(response);
                // A first object with MESS equal to NO_RESULT means the server returned no rows;
                // this counts as failure and ends the loop.
                if ((json.getJSONObject(0).isNull("MESS")) || (!json.getJSONObject(0).getString("MESS").equals("NO_RESULT"))) {
                    switch (this.loadType) {
                        case ROUTE:
                            mStatement = this.database.prepareRouteInsert();
                            break;
                        case DIRECTION:
                            mStatement = this.database.prepareDirectionInsert();
                            break;
                        case STOP:
                            mStatement = this.database.prepareStopInsert();
                            break;
                    }

                    JSONObject mJSONObject = null;
                    for (int i = 0; i < json.length(); i++) {
                        mJSONObject = json.getJSONObject(i);

                        switch (this.loadType) {
                            case ROUTE:
                                // Each row is bound into the prepared insert for its table; a
                                // missing field throws a JSONException, which fails the whole
                                // load.
                                this.database.bindRoute(mStatement, mJSONObject.getInt("id"), mJSONObject.getString("type"), mJSONObject.getString("type2"), mJSONObject.getString("number"), mJSONObject.getString("route"), mJSONObject.getInt("is_24"), mJSONObject.getInt("is_night"), mJSONObject.getInt("is_circular"), mJSONObject.getString("operator"), mJSONObject.getString("operator_phone"));
                                break;
                            case DIRECTION:
                                this.database.bindDirection(mStatement, mJSONObject.getInt("rid"), mJSONObject.getInt("did"), mJSONObject.getString("direction"), mJSONObject.getString("via"), mJSONObject.getString("timetable"), mJSONObject.getString("fare"), mJSONObject.getString("remark"), mJSONObject.getInt("heading"), mJSONObject.getString("msid"));
                                break;
                            case STOP:
                                this.database.bindStop(mStatement, mJSONObject.getInt("sid"), mJSONObject.getInt("rid"), mJSONObject.getInt("did"), mJSONObject.getString("street"), mJSONObject.getString("stop"), mJSONObject.getInt("order"), mJSONObject.getDouble("lat"), mJSONObject.getDouble("lng"), mJSONObject.getString("source"));
                                break;
                        }

                        int progress;

                        // Scaled by 1.1 so progress stays below 100 until the final broadcast
                        if(this.loadType == LoadType.STOP) {
                            // For stops, progress counts rows across parts: part 1, row 500 with
                            // 6500 stops gives 3500 / 7150 × 100, about 48.
                            progress = (int) ((((curPart * 3000) + i) / ((double) stopCount * 1.1)) * 100);
                        }
                        else {
                            // For other tables, row 50 of 100 gives 50 / 110 × 100, about 45, and
                            // the last row stays near 90.
                            progress = (int)(((double) i / ((double) json.length() * 1.1)) * 100);
                        }

                        Intent progressIntent = null;
                        switch (this.loadType) {
                            case ROUTE:
                                progressIntent = new Intent("com.zalrolia.minibus.DatabaseActivity.ROUTE_UPDATED");
                                progressIntent.putExtra("progress", progress);
                                break;
                            case DIRECTION:
                                progressIntent = new Intent("com.zalrolia.minibus.DatabaseActivity.DIRECTION_UPDATED");
                                progressIntent.putExtra("progress", progress);
                                break;
                            case STOP:
                                progressIntent = new Intent("com.zalrolia.minibus.DatabaseActivity.STOP_UPDATED");
                                progressIntent.putExtra("progress", progress);
                                break;
                        }
                        // One broadcast is sent per row, on the action that matches the table.
                        LocalBroadcastManager.getInstance(this.context).sendBroadcast(progressIntent);
                    }
                    mStatement.close();
                } else {
                    status = false;
                    break;
                }
            } catch (Exception ex) {
                Log.e("DBLoader", ex.toString());
                ex.printStackTrace();
                // The statement is closed if it was opened, and a close error is ignored so the
                // original failure still ends the loop.
                try { if (mStatement != null) mStatement.close(); } catch (Exception ignore) {}
                status = false;
                break;
            }
        }

        Integer result = 0;

        if(status) {
            result = 1;
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (wakeLock == null) {
            // lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DBLoader");
        }
        // The timeout limits how long the device stays awake if release is never reached.
        wakeLock.acquire(20*60*1000L /*20 minutes*/);

        // Must run before doInBackground, which uses this.database.
        this.database = H2Adapter.getInstance(this.context);
    }

    protected void broadcastResult(Integer result) {
        super.onPostExecute(result);
        // A result of 1 commits every inserted part; anything else rolls back to the table's
        // previous rows.
        if (result == 1) {
            database.commitTransaction();
        } else {
            database.rollbackTransaction();
        }

        Intent progressIntent = null;
        switch (this.loadType) {
            case ROUTE:
                progressIntent = new Intent("com.zalrolia.minibus.DatabaseActivity.ROUTE_UPDATED");
                // The final broadcast always reports 100 along with the result, so listeners can
                // tell success from failure.
                progressIntent.putExtra("progress", 100);
                progressIntent.putExtra("result", result);
                break;
            case DIRECTION:
                progressIntent = new Intent("com.zalrolia.minibus.DatabaseActivity.DIRECTION_UPDATED");
                progressIntent.putExtra("progress", 100);
                progressIntent.putExtra("result", result);
                break;
            case STOP:
                progressIntent = new Intent("com.zalrolia.minibus.DatabaseActivity.STOP_UPDATED");
                progressIntent.putExtra("progress", 100);
                progressIntent.putExtra("result", result);
                break;
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(progressIntent);

        // Balances the acquire in onPreExecute.
        wakeLock.release();
    }
}
