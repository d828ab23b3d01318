/*
 * Opens RouteDetailActivity for the route tapped in NearRouteActivity's list, passing the Route
 * object as the "route" extra.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalrolia.minibus.model.Route;

class NearRouteItemClickListener implements AdapterView.OnItemClickListener {

    final NearRouteActivity activity;
	
	NearRouteItemClickListener(NearRouteActivity activity) {
        this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the activity's listView rather than from parent; the cast assumes
		// the adapter holds Route objects.
		Route route = (Route) activity.listView.getItemAtPosition(position);
		Intent intent = new Intent().setClass(view.getContext(), RouteDetailActivity.class);
		intent.putExtra("route", route);
		activity.startActivity(intent);
	}
}
