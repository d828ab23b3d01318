/*
 * Confirm button of the report dialog: opens ReportActivity for the current stop and waits for its
 * result.
 */
package com.zalrolia.minibus;

import android.content.DialogInterface;
import android.content.Intent;

class OpenReportListener implements DialogInterface.OnClickListener {

    final StopLocationActivity activity;

    OpenReportListener(StopLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The title joins street and name with a space; request code 1 is the code
        // onActivityResult answers with the submit dialog.
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("title", activity.currentStop.getStreet() + " " + activity.currentStop.getName());
        intent.putExtra("lat", activity.currentStop.getLatitude());
        intent.putExtra("lng", activity.currentStop.getLongitude());
        intent.putExtra("kml", activity.kmlId);
        activity.startActivityForResult(intent, 1);
    }
}
