/*
 * Turns typed text into place suggestions. The adapter's Filter asks the Places service, through
 * the given Google API client, for predictions within a box around Hong Kong, and each
 * prediction's description becomes one string item. Nothing is asked while the client is
 * disconnected.
 */
package com.zalrolia.minibus.adapter;

import android.content.Context;
import android.widget.Filter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Place suggestions inside Hong Kong for the typed text, from the Places service.
 */
public class PlacesAutoCompleteAdapter extends FilterableArrayAdapter {
    /**
     * South-west corner first, then north-east, the order LatLngBounds takes.
     */
    public static final LatLngBounds HONG_KONG_BOUNDS = new LatLngBounds(
            new LatLng(22.175324, 113.830032), new LatLng(22.567986, 114.395858));

    private final GoogleApiClient apiClient;

    public PlacesAutoCompleteAdapter(Context context, int layout, GoogleApiClient apiClient) {
        super(context, layout);
        this.apiClient = apiClient;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && apiClient.isConnected()) {
                    List<String> places = new ArrayList<>();
                    for (AutocompletePrediction prediction : Places.GeoDataApi
                            .getAutocompletePredictions(apiClient, constraint.toString(), HONG_KONG_BOUNDS)) {
                        places.add(prediction.getDescription());
                    }
                    results.values = places;
                    results.count = places.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no suggestions, the current items are left as they are and the list is only
                // told that its data is invalid.
                if (results.count > 0) {
                    replaceItems((List) results.values);
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
