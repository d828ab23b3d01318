/*
 * Draws the route from a loaded KML document on StopLocationActivity's map, and quietly skips it
 * when the document is null or the map is not ready.
 */
package com.zalrolia.minibus;

import com.zalrolia.minibus.kml.KmlDocument;
import com.zalrolia.minibus.task.KmlLoadTask;

class StopKmlLoadTask extends KmlLoadTask {

    final StopLocationActivity activity;

    StopKmlLoadTask(StopLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(KmlDocument result) {
        applyKml(result);
    }

    protected void applyKml(KmlDocument result) {
        if (result != null && activity.googleMap != null) {
            activity.drawRoute(result);
        }
    }
}
