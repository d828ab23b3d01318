/*
 * Receives a map that may hold "start" and "end" LatLng entries from the geocoding base task. It
 * fills in only the endpoints the point-to-point screen still marks as -1, then starts loader 0
 * with all four coordinates when both points fall inside HONG_KONG_BOUNDS. Otherwise it closes the
 * loading dialog and shows a wrong-address toast.
 */
package com.zalrolia.minibus;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.zalrolia.minibus.adapter.PlacesAutoCompleteAdapter;
import com.zalrolia.minibus.task.AddressGeocodeTask;
import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

class P2PRouteLoadTask extends AddressGeocodeTask
{
	final P2PActivity	activity;

	@Override
	protected void onPostExecute(Map map)
	{
		loadRoute(map);
	}

	public P2PRouteLoadTask(P2PActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	protected void loadRoute(Map map)
	{
		// A coordinate is overwritten only while it is still -1, which the start address watcher
		// sets after an edit. Coordinates that are already set are kept, and a missing map entry
		// leaves the -1 in place.
		if ((activity.startLat == -1.0d || activity.startLng == -1.0d) && map.get("start") != null)
		{
			activity.startLat = ((LatLng) map.get("start")).latitude;
			activity.startLng = ((LatLng) map.get("start")).longitude;
		}
		if ((activity.endLat == -1.0d || activity.endLng == -1.0d) && map.get("end") != null)
		{
			activity.endLat = ((LatLng) map.get("end")).latitude;
			activity.endLng = ((LatLng) map.get("end")).longitude;
		}
		// The bounds check uses whatever values are stored, including -1 markers left when
		// geocoding returned no point.
		if (PlacesAutoCompleteAdapter.HONG_KONG_BOUNDS.contains(new LatLng(activity.startLat, activity.startLng))
				&& PlacesAutoCompleteAdapter.HONG_KONG_BOUNDS.contains(new LatLng(activity.endLat, activity.endLng)))
		{
			// initLoader on its own would reuse an existing loader 0 and ignore the new bundle, so
			// destroying it first makes the query run with these coordinates.
			activity.getSupportLoaderManager().destroyLoader(0);
			Bundle args = new Bundle();
			args.putDouble("startlat", activity.startLat);
			args.putDouble("startlng", activity.startLng);
			args.putDouble("endlat", activity.endLat);
			args.putDouble("endlng", activity.endLng);
			activity.getSupportLoaderManager().initLoader(0, args, activity);
		}
		else
		{
			// No loader starts on this path, so the dialog has to be closed here.
			activity.dismissLoadingDialog();
			Toast.makeText(activity, activity.getString(R.string.wrongaddress), Toast.LENGTH_SHORT).show();
		}
	}
}
