package com.zalrolia.minibus.task;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

public class DbStatusLoader extends AsyncTaskLoader {
    private final String url = "http://api.transit.example/";
    private HashMap result;

    public DbStatusLoader(Context context) {
        super(context);
    }

    /**
     * Called on a worker thread to perform the actual load and to return
     * the result of the load operation.
     *
     * @return The result of the load operation.
     */
    @Override
    public HashMap loadInBackground() {
        return this.fetchStatus();
    }

    /**
     * Takes care of a result that was canceled before it could be delivered.
     *
     * @param data The canceled result.
     */
    @Override
    public void onCanceled(Object data) {
        this.publishResult((HashMap) data);
    }

    /**
     * Keeps the result and delivers it while the loader is started.
     *
     * @param data The result returned from {@link #loadInBackground()}.
     */
    @Override
    public void deliverResult(Object data) {
        this.storeAndDeliver((HashMap) data);
    }

    public HashMap fetchStatus() {
        HashMap dbSS = new HashMap();
        final String salt = HttpHelper.getToken(this.url);
        Uri.Builder post_data = new Uri.Builder();
        post_data.appendQueryParameter("action", "dbstatus");
        post_data.appendQueryParameter("version", "2.2.3");
        post_data.appendQueryParameter("key", System.currentTimeMillis() + "");
        post_data.appendQueryParameter("token", salt);

        Uri.Builder root_parm = new Uri.Builder();
        root_parm.appendQueryParameter("s", "minibus");
        root_parm.appendQueryParameter("q", AppUtils.encryptWithPublicKey(getContext(), post_data.build().getEncodedQuery()));
        String response = HttpHelper.httpPost(this.url, root_parm.build().getEncodedQuery());

        try {
            if (response != null) {
                JSONArray json = new JSONArray(response);
                int i;
                if((json.getJSONObject(0).isNull("MESS")) || (!json.getJSONObject(0).getString("MESS").equals("NO_RESULT"))) {
                    JSONObject mJSONObject;
                    for (i = 0; i < json.length(); i++) {
                        mJSONObject = json.getJSONObject(i);
                        dbSS.put(mJSONObject.getString("table"), mJSONObject.getString("last_update"));
                    }
                }
            }
        } catch (Exception ex) {
            //Do Nothing
        }
        return dbSS;
    }

    public void storeAndDeliver(HashMap mResult) {
        result = mResult;

        if(isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        // Deliver any previously loaded data immediately
        if(result != null) {
            this.storeAndDeliver(result);
        }

        // Reload if the content changed or nothing has been loaded yet
        if (takeContentChanged() || result == null) {
            this.forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        this.cancelLoad();
    }

    /**
     * Passes a canceled result on to the base loader.
     *
     * @param mResult The canceled result.
     */
    public void publishResult(HashMap mResult) {
        super.onCanceled(mResult);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Release the cached result
        if (result != null) {
            result = null;
        }
    }
}
