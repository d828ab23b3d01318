/* Part of the stub server (README): Google geocoding (both ways) and place autocomplete, from the stops and places in data/routes.json. */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Each method rebuilds its answer from the loaded route data on every call, so nothing is cached
 * between requests.
 */
class Google {
    /** Every named place: the located stops, then the places of the data file. */
    static List<JSONObject> places() throws Exception {
        List<JSONObject> places = new ArrayList<>();
        // stops() gives one entry per stop in each direction of each route, so a stop listed
        // several times appears several times here; autocomplete drops repeated names and geocode
        // keeps only its first match.
        for (JSONObject stop : RouteService.stops()) {
            // A zero latitude marks a stop with no position, which is left out so it cannot be
            // picked as nearest.
            if (stop.getDouble("lat") != 0) {
                // Example: stop "Mong Kok Station" on "Nathan Road" becomes name "Mong Kok" and
                // address "Mong Kok, Nathan Road, Hong Kong".
                String name = stop.getString("stop").replace(" Station", "");
                places.add(new JSONObject().put("name", name).put("address", name + ", " + stop.getString("street") + ", Hong Kong")
                        .put("lat", stop.getDouble("lat")).put("lng", stop.getDouble("lng")));
            }
        }
        for (JSONObject place : RouteService.each(StubServer.data.getJSONArray("places"))) {
            // Each data-file place is copied through its text before address is added, so the
            // loaded data is not changed; it must hold name, lat and lng for result() and the
            // searches.
            places.add(new JSONObject(place.toString()).put("address", place.getString("name")));
        }
        return places;
    }

    private static JSONObject result(JSONObject place) throws Exception {
        // Builds one result in the geocoding shape the app reads: formatted_address plus
        // geometry.location with lat and lng.
        return new JSONObject().put("formatted_address", place.getString("address")).put("geometry",
                new JSONObject().put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
    }

    /** latlng gives the nearest place; address gives the first place whose name it holds or names. */
    static String geocode(Map<String, String> q) throws Exception {
        JSONArray results = new JSONArray();
        if (q.containsKey("latlng")) {
            // The value must be "lat,lng" with both parts numeric; otherwise parsing throws and
            // the server answers 500.
            String[] point = q.get("latlng").split(",");
            double lat = Double.parseDouble(point[0]);
            double lng = Double.parseDouble(point[1]);
            JSONObject nearest = null;
            for (JSONObject place : places()) {
                // Keeps the closest place so far; on a tie the earlier place stays because the
                // comparison is strict.
                if (nearest == null || StubServer.distance(lat, lng, place.getDouble("lat"), place.getDouble("lng"))
                        < StubServer.distance(lat, lng, nearest.getDouble("lat"), nearest.getDouble("lng"))) {
                    nearest = place;
                }
            }
            // A nearest place farther than 5000 metres, or no place at all, gives ZERO_RESULTS.
            if (nearest != null && StubServer.distance(lat, lng, nearest.getDouble("lat"), nearest.getDouble("lng")) < 5000) {
                results.put(result(nearest));
            }
        } else {
            String address = q.getOrDefault("address", "").trim().toLowerCase();
            for (JSONObject place : places()) {
                String name = place.getString("name").toLowerCase();
                // Matches when either text holds the other, e.g. "mong kok, hong kong" holds "mong
                // kok"; the empty check stops a blank query matching every name, and the length
                // check keeps just the first hit.
                if (!address.isEmpty() && results.length() == 0 && (address.contains(name) || name.contains(address))) {
                    results.put(result(place));
                }
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results).toString();
    }

    /** Places whose name starts with the input, or has a word that does, once each. */
    static String autocomplete(Map<String, String> q) throws Exception {
        String input = q.getOrDefault("input", "").toLowerCase();
        JSONArray predictions = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject place : places()) {
            String name = place.getString("name");
            // A leading space on both sides matches the start of any word: "kok" finds "Mong Kok"
            // through " kok", but "ok" does not; an empty input matches every name.
            if ((" " + name.toLowerCase()).contains(" " + input) && !seen.contains(name)) {
                seen.add(name);
                predictions.put(new JSONObject().put("description", name));
            }
        }
        return new JSONObject().put("status", "OK").put("predictions", predictions).toString();
    }

    /**
     * Google My Maps' KML of a direction, by its map id, zipped as a KMZ: a placemark per located
     * stop in one folder and the line through them in the next. An unknown id gives empty folders.
     */
    static byte[] kmz(String msid) throws Exception {
        StringBuilder placemarks = new StringBuilder();
        StringBuilder line = new StringBuilder();
        StringBuilder lines = new StringBuilder();
        // A missing msid arrives as null and matches no direction, which gives the empty folders.
        for (JSONObject route : RouteService.routes(null)) {
            for (JSONObject direction : RouteService.each(route.getJSONArray("directions"))) {
                if (direction.getString("msid").equals(msid)) {
                    for (JSONObject stop : RouteService.each(direction.getJSONArray("stop"))) {
                        if (stop.getDouble("lat") != 0) {
                            // KML coordinates run longitude, latitude, altitude, hence lng first
                            // and a zero height.
                            String point = stop.getDouble("lng") + "," + stop.getDouble("lat") + ",0";
                            placemarks.append("<Placemark><name>").append(stop.getString("stop"))
                                    .append("</name><Point><coordinates>").append(point).append("</coordinates></Point></Placemark>\n");
                            // Line points are separated by spaces; the trailing one is trimmed
                            // when the line placemark is written.
                            line.append(point).append(' ');
                        }
                    }
                    lines.append("<Placemark><name>").append(direction.getString("direction"))
                            .append("</name><LineString><coordinates>").append(line.toString().trim())
                            .append("</coordinates></LineString></Placemark>\n");
                }
            }
        }
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Folder>\n"
                + placemarks + "</Folder><Folder>\n" + lines + "</Folder></Document></kml>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A KMZ is a zip whose document is doc.kml; closing the zip stream writes its directory,
        // which must happen before the bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(kml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
