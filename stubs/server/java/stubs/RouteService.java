/* Part of the stub server (README): the route service's actions, answered from data/routes.json. */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RouteService {
    private static final String[] ROUTE_FIELDS = {"id", "type", "type2", "number", "route", "is_24", "is_night",
            "is_circular", "operator", "operator_phone"};

    static JSONArray noResult() throws Exception {
        return new JSONArray().put(new JSONObject().put("MESS", "NO_RESULT"));
    }

    static JSONArray answer(Map<String, String> q) throws Exception {
        JSONArray result = new JSONArray();
        String type = q.get("type");
        switch (q.getOrDefault("action", "")) {
            case "route":
                for (JSONObject route : routes(type)) {
                    result.put(routeFields(route));
                }
                break;
            case "search":
                String text = URLDecoder.decode(q.get("search"), "UTF-8").trim().toLowerCase();
                for (JSONObject route : routes(type)) {
                    if (route.getString("number").toLowerCase().startsWith(text)
                            || route.getString("route").toLowerCase().contains(text)) {
                        result.put(routeFields(route));
                    }
                }
                break;
            case "near":
                result = near(type, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")), null);
                break;
            case "p2p":
                result = near(type, Double.parseDouble(q.get("startlat")), Double.parseDouble(q.get("startlng")),
                        new double[] {Double.parseDouble(q.get("endlat")), Double.parseDouble(q.get("endlng"))});
                break;
            case "direction":
                for (JSONObject route : routes(null)) {
                    if (route.getInt("id") == Integer.parseInt(q.get("rid"))) {
                        for (JSONObject direction : each(route.getJSONArray("directions"))) {
                            result.put(new JSONObject(direction.toString()));
                        }
                    }
                }
                break;
            case "dbstatus":
                JSONObject versions = StubServer.data.getJSONObject("versions");
                for (String table : new String[] {"ROUTE", "DIRECTION", "STOP"}) {
                    result.put(new JSONObject().put("table", table).put("last_update", versions.getString(table)));
                }
                break;
            case "fetch":
                result = fetch(q.get("type"), Integer.parseInt(q.getOrDefault("part", "0")));
                break;
            case "report":
                int sid = Integer.parseInt(q.get("sid"));
                boolean known = false;
                for (JSONObject stop : stops()) {
                    known |= stop.getInt("sid") == sid;
                }
                if (known) {
                    synchronized (StubServer.reports) {
                        StubServer.reports.put(sid, new double[] {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))});
                    }
                }
                return new JSONArray().put(new JSONObject().put("MESS", known ? "OK" : "NO_STOP"));
            default:
                break;
        }
        return result.length() == 0 ? noResult() : result;
    }

    static List<JSONObject> each(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The routes of a region, or all of them for none. */
    static List<JSONObject> routes(String type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject route : each(StubServer.routes())) {
            if (type == null || route.getString("type2").equals(type)) {
                list.add(route);
            }
        }
        return list;
    }

    static JSONObject routeFields(JSONObject route) throws Exception {
        JSONObject fields = new JSONObject();
        for (String name : ROUTE_FIELDS) {
            fields.put(name, route.get(name));
        }
        return fields;
    }

    /** Every stop, with its route id. */
    static List<JSONObject> stops() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject route : routes(null)) {
            for (JSONObject direction : each(route.getJSONArray("directions"))) {
                for (JSONObject stop : each(direction.getJSONArray("stop"))) {
                    list.add(new JSONObject(stop.toString()).put("rid", route.getInt("id")));
                }
            }
        }
        return list;
    }

    /**
     * Routes with a located stop near the point, nearest first, each at that stop. With an end
     * point, only routes on which a later stop of the same direction is near the end.
     */
    static JSONArray near(String type, double lat, double lng, double[] end) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject route : routes(type)) {
            JSONObject best = null;
            double bestDistance = StubServer.NEAR_METRES;
            for (JSONObject direction : each(route.getJSONArray("directions"))) {
                List<JSONObject> stops = each(direction.getJSONArray("stop"));
                for (int i = 0; i < stops.size(); i++) {
                    JSONObject stop = stops.get(i);
                    double distance = StubServer.distance(lat, lng, stop.getDouble("lat"), stop.getDouble("lng"));
                    if (stop.getDouble("lat") != 0 && distance <= bestDistance && (end == null || reaches(stops, i, end))) {
                        best = stop;
                        bestDistance = distance;
                    }
                }
            }
            if (best != null) {
                found.add(routeFields(route).put("distance", Math.round(bestDistance)).put("lat", best.getDouble("lat"))
                        .put("lng", best.getDouble("lng")).put("stop", best.getString("stop")).put("source", best.getString("source")));
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        return new JSONArray(found);
    }

    private static boolean reaches(List<JSONObject> stops, int from, double[] end) throws Exception {
        for (int i = from + 1; i < stops.size(); i++) {
            JSONObject stop = stops.get(i);
            if (stop.getDouble("lat") != 0
                    && StubServer.distance(end[0], end[1], stop.getDouble("lat"), stop.getDouble("lng")) <= StubServer.NEAR_METRES) {
                return true;
            }
        }
        return false;
    }

    /** One table's rows for the offline database; stops in parts of STOP_PART rows. */
    static JSONArray fetch(String table, int part) throws Exception {
        JSONArray rows = new JSONArray();
        if ("route".equals(table)) {
            for (JSONObject route : routes(null)) {
                rows.put(routeFields(route));
            }
        } else if ("direction".equals(table)) {
            for (JSONObject route : routes(null)) {
                for (JSONObject direction : each(route.getJSONArray("directions"))) {
                    JSONObject row = new JSONObject(direction.toString());
                    row.remove("stop");
                    rows.put(row);
                }
            }
        } else if ("stop".equals(table)) {
            List<JSONObject> stops = stops();
            for (int i = part * StubServer.STOP_PART; i < Math.min(stops.size(), (part + 1) * StubServer.STOP_PART); i++) {
                rows.put(stops.get(i));
            }
        }
        return rows;
    }
}
