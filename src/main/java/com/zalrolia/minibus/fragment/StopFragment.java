/*
 * Lists the stops of the Direction passed in the "direction" argument, using StopListAdapter
 * inside R.layout.stop. Tapping a stop opens StopLocationActivity with the full stop list, the
 * tapped stop's id, the direction's kml and a title built from the route number and direction
 * name. The "route" argument is needed only for that title.
 */
package com.zalrolia.minibus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrolia.minibus.R;
import com.zalrolia.minibus.StopLocationActivity;
import com.zalrolia.minibus.adapter.StopListAdapter;
import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.model.Stop;

public class StopFragment extends ListFragment {
	private Direction direction;
	private Route route;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout container
		return inflater.inflate(R.layout.stop, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		direction = getArguments().getParcelable("direction");
		route = getArguments().getParcelable("route");

		setListAdapter(new StopListAdapter((AppCompatActivity) getActivity(), direction.getStops()));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        Stop stop = (Stop) l.getItemAtPosition(position);
        // Only a stop with a non-empty name and both coordinates above zero opens the map. A null
        // name, or a latitude or longitude of 0 or below, makes the tap do nothing.
        if (stop.getName() != null && ! stop.getName().equals("") && stop.getLatitude() > 0 && stop.getLongitude() > 0) {
            Intent it = new Intent(getActivity(), StopLocationActivity.class);

            // For example, route number 12 and direction name "A" give the title "12 A".
            it.putExtra("title", route.getNumber() + " " + direction.getName());
            it.putParcelableArrayListExtra("stops", direction.getStops());
            // The tapped stop is identified by its id, not its list position.
            it.putExtra("current", stop.getId());
            it.putExtra("kml", direction.getKml());

            startActivity(it);
        }
	}
}
