/* Stand-in for Google Places autocomplete (not served here): asks the stub server's place service. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {
    /**
     * Places whose name matches the text, inside the bounds; blocks, so call it off the main
     * thread. An empty list when the service can't be reached.
     */
    public List<AutocompletePrediction> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?input="
                    + URLEncoder.encode(query, "UTF-8") + "&bounds=" + URLEncoder.encode(bounds.southwest.latitude + ","
                    + bounds.southwest.longitude + "|" + bounds.northeast.latitude + "," + bounds.northeast.longitude, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(out);
            }
            JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("predictions");
            for (int i = 0; i < array.length(); i++) {
                predictions.add(new AutocompletePrediction(array.getJSONObject(i).getString("description")));
            }
        } catch (Exception e) {
            // no suggestions
        }
        return predictions;
    }
}
