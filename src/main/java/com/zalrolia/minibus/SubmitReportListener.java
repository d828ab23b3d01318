/*
 * Confirm button after ReportActivity returns: starts a ReportSubmitTask with the current stop's
 * getStopId value and the returned lat and lng extras.
 */
package com.zalrolia.minibus;

import android.content.DialogInterface;
import android.os.Bundle;

class SubmitReportListener implements DialogInterface.OnClickListener {
    final StopLocationActivity activity;
    final Bundle extras;

    SubmitReportListener(StopLocationActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Bundle.getDouble yields 0.0 for a missing key, so absent coordinates are sent as zero.
        double lat = extras.getDouble("lat");
        double lng = extras.getDouble("lng");
        int stopId = activity.currentStop.getStopId();
        ReportSubmitTask task = new ReportSubmitTask(activity);
        task.execute(stopId, lat, lng);
    }
}
