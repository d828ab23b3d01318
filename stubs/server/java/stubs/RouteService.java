/* Part of the stub server (README): the route service's actions, answered from data/routes.json. */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RouteService {
    /**
     * Columns of a route row in the route, search, near and fetch answers; each must be present on
     * every route, since routeFields uses get, which throws on a missing key.
     */
    private static final String[] ROUTE_FIELDS = {"id", "type", "type2", "number", "route", "is_24", "is_night",
            "is_circular", "operator", "operator_phone"};

    /**
     * The service's empty answer, one object with MESS NO_RESULT; it replaces any empty result and
     * answers a query whose token is unknown.
     */
    static JSONArray noResult() throws Exception {
        return new JSONArray().put(new JSONObject().put("MESS", "NO_RESULT"));
    }

    static JSONArray answer(Map<String, String> q) throws Exception {
        JSONArray result = new JSONArray();
        String type = q.get("type");
        // A missing type is null, which routes() reads as every region; a missing or unknown
        // action leaves the result empty, so the answer is NO_RESULT.
        switch (q.getOrDefault("action", "")) {
            case "route":
                for (JSONObject route : routes(type)) {
                    result.put(routeFields(route));
                }
                break;
            case "search":
                // The search value must be present or trim throws (500); numbers match by prefix
                // and route text anywhere, so "1" finds numbers 1, 11 and 1A.
                String text = q.get("search").trim().toLowerCase();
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
                // Point to point: routes with a stop near the start and, later in the same
                // direction, one near the end.
                result = near(type, Double.parseDouble(q.get("startlat")), Double.parseDouble(q.get("startlng")),
                        new double[] {Double.parseDouble(q.get("endlat")), Double.parseDouble(q.get("endlng"))});
                break;
            case "nearstop":
                double lat = Double.parseDouble(q.get("lat"));
                double lng = Double.parseDouble(q.get("lng"));
                List<JSONObject> near = new ArrayList<>();
                // routeStops gives copies, so adding distance here leaves the loaded data
                // unchanged.
                for (JSONObject stop : routeStops()) {
                    double distance = StubServer.distance(lat, lng, stop.getDouble("lat"), stop.getDouble("lng"));
                    if (stop.getDouble("lat") != 0 && distance <= StubServer.NEAR_METRES) {
                        // Distance is rounded to whole metres, e.g. 312.6 becomes 313, and stops
                        // at zero latitude are skipped.
                        near.add(stop.put("distance", Math.round(distance)));
                    }
                }
                // Nearest first; the sort is stable, so equal distances keep route order.
                near.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
                result = new JSONArray(near);
                break;
            case "stops":
                // Ids are compared as text against each stop's decimal sid, so "12" matches but
                // "012" or " 12" do not.
                List<String> ids = java.util.Arrays.asList(q.get("sid").split(","));
                for (JSONObject stop : routeStops()) {
                    if (ids.contains(Integer.toString(stop.getInt("sid")))) {
                        result.put(stop);
                    }
                }
                break;
            case "direction":
                for (JSONObject route : routes(null)) {
                    // rid is parsed once per route, so a missing or non-numeric rid fails the
                    // request; each direction is sent as a copy with its stop list.
                    if (route.getInt("id") == Integer.parseInt(q.get("rid"))) {
                        for (JSONObject direction : each(route.getJSONArray("directions"))) {
                            result.put(new JSONObject(direction.toString()));
                        }
                    }
                }
                break;
            case "dbstatus":
                // versions must hold a string for each of the three table names, or getString
                // throws.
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
                    // Handler threads run in parallel and reportOf reads the same map, so the
                    // write holds its lock; a later report for the sid replaces the earlier one.
                    synchronized (StubServer.reports) {
                        StubServer.reports.put(sid, new double[] {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))});
                    }
                }
                // Returns at once so the OK or NO_STOP message is never replaced by NO_RESULT.
                return new JSONArray().put(new JSONObject().put("MESS", known ? "OK" : "NO_STOP"));
            default:
                break;
        }
        return result.length() == 0 ? noResult() : result;
    }

    /**
     * The elements are the objects the array holds, so callers that add keys copy them first, as
     * stops and routeStops do; a non-object element makes getJSONObject throw.
     */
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
            // Regions are matched on type2; null lets every route through.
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
        // Keeps unnamed and unlocated stops, one entry per direction a stop is listed in;
        // stopcnt.php counts this list and the stop table is cut from it in this order.
        for (JSONObject route : routes(null)) {
            for (JSONObject direction : each(route.getJSONArray("directions"))) {
                for (JSONObject stop : each(direction.getJSONArray("stop"))) {
                    list.add(new JSONObject(stop.toString()).put("rid", route.getInt("id")));
                }
            }
        }
        return list;
    }

    /** Every named stop as a route stop: the stop with its route and direction. */
    static List<JSONObject> routeStops() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject route : routes(null)) {
            for (JSONObject direction : each(route.getJSONArray("directions"))) {
                for (JSONObject stop : each(direction.getJSONArray("stop"))) {
                    // Stops with an empty name are left out; the copy gains the route and
                    // direction columns that the nearstop and stops answers carry.
                    if (!stop.getString("stop").isEmpty()) {
                        list.add(new JSONObject(stop.toString()).put("rid", route.getInt("id")).put("number", route.getString("number"))
                                .put("type", route.getString("type")).put("route", route.getString("route"))
                                .put("direction", direction.getString("direction")).put("heading", direction.getInt("heading")));
                    }
                }
            }
        }
        return list;
    }

    /**
     * The next three arrivals at a route stop within the hour (Hong Kong time): minibuses leave
     * the first stop from the start to the end of the direction's first service window
     * ("HH:MM-HH:MM every N...") every N minutes, and take 4 minutes from stop to stop.
     */
    static JSONObject eta(int routeId, int routeSeq, int stopSeq) throws Exception {
        JSONArray arrivals = new JSONArray();
        for (JSONObject route : routes(null)) {
            for (JSONObject direction : each(route.getJSONArray("directions"))) {
                // Only the first window is used and needs two-digit hours and minutes, e.g.
                // "07:00-23:30 every 10", read as first 420, last 1410, every 10 minutes; a
                // direction without one is skipped.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d\\d):(\\d\\d)-(\\d\\d):(\\d\\d) every (\\d+)")
                        .matcher(direction.getString("timetable"));
                // route_seq counts from 1 while heading counts from 0, so heading 0 is route_seq
                // 1.
                if (route.getInt("id") == routeId && direction.getInt("heading") + 1 == routeSeq && m.find()) {
                    int first = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
                    int last = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
                    int every = Integer.parseInt(m.group(5));
                    java.time.LocalTime now = java.time.LocalTime.now(java.time.ZoneId.of("Asia/Hong_Kong"));
                    int minute = now.getHour() * 60 + now.getMinute();
                    List<Integer> coming = new ArrayList<>();
                    // The span is taken modulo a day so a window past midnight works: 22:00-01:00
                    // runs from 1320 to 1500; the interval must be above zero for the loop to
                    // advance.
                    for (int leave = first; leave <= first + Math.floorMod(last - first, 24 * 60); leave += every) {
                        // Arrival is departure plus 4 minutes per earlier stop, wrapped into a
                        // day: at 07:35 (455), leaving 07:30 reaches stop 3 at 458, diff 3, while
                        // 07:10 gives 438 and diff 1423, which is dropped.
                        int diff = Math.floorMod(leave + (stopSeq - 1) * 4 - minute, 24 * 60);
                        if (diff <= 60) {
                            coming.add(diff);
                        }
                    }
                    java.util.Collections.sort(coming);
                    // Sorted so the soonest three are kept, since wrapped diffs need not rise with
                    // departure time.
                    for (int diff : coming.subList(0, Math.min(3, coming.size()))) {
                        int at = minute + diff;
                        // at can pass midnight, so hours wrap: at 23:50 a diff of 20 gives at 1450
                        // and time "00:10".
                        arrivals.put(new JSONObject().put("diff", diff)
                                .put("time", String.format("%02d:%02d", at / 60 % 24, at % 60)));
                    }
                }
            }
        }
        // No matching route, direction or window gives an empty eta array, not NO_RESULT.
        return new JSONObject().put("eta", arrivals);
    }

    /**
     * Routes with a located stop near the point, nearest first, each at that stop. With an end
     * point, only routes on which a later stop of the same direction is near the end.
     */
    static JSONArray near(String type, double lat, double lng, double[] end) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject route : routes(type)) {
            JSONObject best = null;
            // Starting at NEAR_METRES keeps only stops within 500 metres; with <=, a later stop at
            // the same distance replaces the earlier one, across all the route's directions.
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
                // The route row gains the chosen stop's rounded distance, position, name and
                // source; a stop without source makes getString throw.
                found.add(routeFields(route).put("distance", Math.round(bestDistance)).put("lat", best.getDouble("lat"))
                        .put("lng", best.getDouble("lng")).put("stop", best.getString("stop")).put("source", best.getString("source")));
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        return new JSONArray(found);
    }

    /**
     * Looks only after index from, so with stops A, B, C and the end near A, a search from B gives
     * false.
     */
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
        // A table other than route, direction or stop, including null, gives no rows, which answer
        // turns into NO_RESULT.
        if ("route".equals(table)) {
            for (JSONObject route : routes(null)) {
                rows.put(routeFields(route));
            }
        } else if ("direction".equals(table)) {
            for (JSONObject route : routes(null)) {
                for (JSONObject direction : each(route.getJSONArray("directions"))) {
                    // The copy loses its stop array so the direction row stays flat, while the
                    // loaded data keeps it.
                    JSONObject row = new JSONObject(direction.toString());
                    row.remove("stop");
                    rows.put(row);
                }
            }
        } else if ("stop".equals(table)) {
            List<JSONObject> stops = stops();
            // Part 0 is rows 0 to 2999, part 1 rows 3000 to 5999; a part past the end gives no
            // rows.
            for (int i = part * StubServer.STOP_PART; i < Math.min(stops.size(), (part + 1) * StubServer.STOP_PART); i++) {
                rows.put(stops.get(i));
            }
        }
        return rows;
    }
}
