package com.zalrolia.minibus.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrolia.minibus.adapter.H2Adapter;

import java.util.List;

public class CachedDirectionLoader extends AsyncTaskLoader<List> {
    private final H2Adapter database;
    private final int routeId;
    private List directions;

    public CachedDirectionLoader(Context context, int rid, Bundle args) {
        super(context);

        this.routeId = rid;
        this.database = H2Adapter.getInstance(context);
    }

    /**
     * Called on a worker thread to perform the actual load and to return
     * the result of the load operation.
     *
     * @return The result of the load operation.
     */
    @Override
    public List loadInBackground() {
        return loadFromDatabase();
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

    public List loadFromDatabase() {
        return database.loadDirections(this.routeId);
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
