/*
 * Turns a geocoded start address into the ChooseLocationActivity map state. The result map's
 * "start" entry, a LatLng, becomes selectedPosition and gets a draggable marker at zoom 17; when
 * there is no entry, selectedPosition is reset to null.
 */
package com.zalrolia.minibus;

import android.content.Context;

import com.zalrolia.minibus.adapter.PlacesAutoCompleteAdapter;
import com.zalrolia.minibus.task.AddressGeocodeTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

class StartLocationLoader extends AddressGeocodeTask {

    final ChooseLocationActivity activity;
	
	public StartLocationLoader(ChooseLocationActivity activity, Context context) {
        super(context);
        this.activity = activity;
	}

	@Override
	protected void onPostExecute(Map coordinates) {
		showStartLocation(coordinates);
	}
	
	protected void showStartLocation(Map coordinates) {
		if (coordinates.get("start") != null) {
			// Copies the coordinates into a new LatLng instead of keeping the result map's object.
			activity.selectedPosition = new LatLng(((LatLng)coordinates.get("start")).latitude, 
					((LatLng)coordinates.get("start")).longitude);
			// Clearing first removes any earlier marker, so at most one marker is left after this
			// call.
			activity.googleMap.clear();
			// A position outside PlacesAutoCompleteAdapter.HONG_KONG_BOUNDS is discarded. In that case
			// selectedPosition becomes null and the camera falls back to a fixed overview at zoom
			// 11.
			if (PlacesAutoCompleteAdapter.HONG_KONG_BOUNDS.contains(activity.selectedPosition)) {
				activity.googleMap.addMarker(new MarkerOptions().
                    position(activity.selectedPosition).draggable(true));
				activity.googleMap.moveCamera(CameraUpdateFactory.
                    newLatLngZoom(activity.selectedPosition, 17));
			} else {
				activity.selectedPosition = null;
				activity.googleMap.moveCamera(CameraUpdateFactory.
                    newLatLngZoom(new LatLng(22.396428, 114.109497), 11));
			}
		} else {
			// A missing start entry takes the same path as an out-of-bounds position: no selection
			// and the zoom 11 overview.
			activity.selectedPosition = null;
			activity.googleMap.moveCamera(CameraUpdateFactory.
                newLatLngZoom(new LatLng(22.396428, 114.109497), 11));
		}
	}
}
