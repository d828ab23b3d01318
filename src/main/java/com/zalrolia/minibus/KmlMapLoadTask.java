/*
 * Takes a loaded KML document for KMLMapActivity and either closes the screen or draws the route
 * and unlocks the map.
 */
package com.zalrolia.minibus;

import android.view.View;
import android.widget.Toast;

import com.zalrolia.minibus.kml.KmlDocument;
import com.zalrolia.minibus.kml.Placemark;
import com.google.android.gms.maps.CameraUpdateFactory;

class KmlMapLoadTask extends com.zalrolia.minibus.task.KmlLoadTask {

    final KMLMapActivity activity;

    KmlMapLoadTask(KMLMapActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(KmlDocument result) {
        displayKml(result);
    }

    protected void displayKml(KmlDocument result) {
        // A null document or one with no placemarks counts as no map: the user gets a short toast
        // and the activity finishes.
        if (result == null || result.getPlacemarks().size() == 0) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.map_not_avail),
                    Toast.LENGTH_SHORT);
            toast.show();
            activity.finish();
        } else {
            // Drawing needs a ready map; without one the route and camera move are skipped, but
            // the map is still unlocked below.
            if (activity.googleMap != null) {
                activity.drawRoute(result);
                Placemark place = result.getPlacemarks().get(0);
                activity.googleMap.moveCamera(CameraUpdateFactory.
                    newLatLngZoom(place.getPoint(), 15));
            }
            activity.mapView.setEnabled(true);
            activity.progressBarHolder.setVisibility(View.GONE);
        }
    }
}
