/*
 * Shows a reverse geocoded address as the ChooseLocationActivity title and keeps the same string
 * in the activity's address field.
 */
package com.zalrolia.minibus;

import android.content.Context;

import com.zalrolia.minibus.task.ReverseGeocodeTask;

class LocationTitleTask extends ReverseGeocodeTask {
    final ChooseLocationActivity activity;

    public LocationTitleTask(ChooseLocationActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(String address) {
        showTitle(address);
    }

    /**
     * Called from onPostExecute, so it runs on the UI thread.
     */
    protected void showTitle(String address) {
        activity.getSupportActionBar().setTitle(address);
        activity.address = address;
    }
}
