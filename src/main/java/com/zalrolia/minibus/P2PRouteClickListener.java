/*
 * Opens the route detail screen for the route tapped in the point-to-point results list.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrolia.minibus.model.Route;

class P2PRouteClickListener implements AdapterView.OnItemClickListener
{
	final P2PActivity	activity;
	final ListView		listView;

	P2PRouteClickListener(P2PActivity activity, ListView listView)
	{
		this.activity = activity;
		this.listView = listView;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// The item comes from the stored ListView, so its adapter must hold Route objects at these
		// positions.
		Route route = (Route) listView.getItemAtPosition(position);
		Intent intent = new Intent().setClass(v.getContext(), RouteDetailActivity.class);
		// The route travels as the "route" extra.
		intent.putExtra("route", route);
		activity.startActivity(intent);
	}
}
