package com.zalrolia.minibus.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrolia.minibus.R;
import com.zalrolia.minibus.model.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of routes: the route number beside the route's start and end.
 */
public class RouteListAdapter extends FilterableArrayAdapter {

    public RouteListAdapter(AppCompatActivity activity, List routes) {
        super(activity, R.layout.routelist, routes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.routelist, parent, false);
        Route route = (Route) getItem(position);
        ((TextView) view.findViewById(R.id.routeNumber)).setText(route.getNumber());
        ((TextView) view.findViewById(R.id.routeName)).setText(route.getRouteName());
        return view;
    }

    /**
     * Shows a new list of routes in place of the current one. The list is copied first, since it
     * may be the very list this adapter shows.
     */
    public void setRoutes(List routes) {
        replaceItems(new ArrayList(routes));
    }

    public void updateRoutes(List routes) {
        setRoutes(routes);
    }
}
