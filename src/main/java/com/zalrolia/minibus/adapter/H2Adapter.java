/*
 * Keeps one JDBC connection to an H2 database file under the app's database path and uses it both
 * for a bulk reload and for the app's read queries. A reload runs in this order: the create
 * methods recreate and empty each table, beginTransaction, the prepare methods plus one bind call
 * per row, then commitTransaction or rollbackTransaction. Reads turn rows into Route and Direction
 * objects for a region listing, a text search, a nearness search that keeps each route's closest
 * stop, and a route's directions with numbered stops. SQL errors are logged and not rethrown, so
 * reads return whatever rows they had gathered, possibly none.
 */
package com.zalrolia.minibus.adapter;

import android.content.Context;
import android.util.Log;

import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.model.Stop;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The offline route database: the route, direction and stop tables that DbLoader downloads, in
 * an H2 database in the app's database folder.
 */
public class H2Adapter {
    /** Routes with a stop within this many metres count as near. */
    private static final double NEAR_METRES = 500;
    /**
     * Route columns in the order that prepareRouteInsert's placeholders and bindRoute's arguments
     * follow; the read queries select the same columns and read them by name.
     */
    private static final String ROUTE_COLUMNS = "id, type, type2, number, route, is_24, is_night, is_circular, operator, operator_phone";

    /**
     * The one shared adapter, created on the first getInstance call; every caller uses its single
     * connection.
     */
    private static H2Adapter instance;
    private final Connection connection;

    private H2Adapter(Context context) throws SQLException {
        // H2 opens the database file at this path and creates it if none exists.
        connection = DriverManager.getConnection("jdbc:h2:" + context.getDatabasePath("minibus").getAbsolutePath());
    }

    /**
     * Synchronized so that threads racing on the first call cannot each open a connection.
     */
    public static synchronized H2Adapter getInstance(Context context) {
        // A failed connect leaves instance null, so the next call tries again; the SQLException
        // reaches the caller wrapped in an unchecked exception.
        if (instance == null) {
            try {
                instance = new H2Adapter(context.getApplicationContext());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * Runs one statement and only logs a failure, so a caller such as a create method carries on
     * with its next statement.
     */
    private void execute(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            Log.e("H2Adapter", e.toString());
        }
    }

    public void createRouteTable() {
        execute("CREATE TABLE IF NOT EXISTS route (id INT PRIMARY KEY, type VARCHAR, type2 VARCHAR, number VARCHAR, route VARCHAR,"
                + " is_24 INT, is_night INT, is_circular INT, operator VARCHAR, operator_phone VARCHAR)");
        // The table is emptied even when it already existed, so each reload replaces every row
        // instead of adding to the old ones.
        execute("DELETE FROM route");
    }

    public void createDirectionTable() {
        execute("CREATE TABLE IF NOT EXISTS direction (rid INT, did INT PRIMARY KEY, direction VARCHAR, via VARCHAR, timetable VARCHAR,"
                + " fare VARCHAR, remark VARCHAR, heading INT, msid VARCHAR)");
        execute("DELETE FROM direction");
    }

    public void createStopTable() {
        execute("CREATE TABLE IF NOT EXISTS stop (sid INT, rid INT, did INT, street VARCHAR, stop VARCHAR, stop_order INT,"
                + " lat DOUBLE, lng DOUBLE, source VARCHAR)");
        execute("DELETE FROM stop");
    }

    public void beginTransaction() {
        try {
            // With auto-commit off, each insert stays uncommitted until commitTransaction. Reads
            // through this same connection already see the new rows in the meantime.
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            Log.e("H2Adapter", e.toString());
        }
    }

    public void commitTransaction() {
        try {
            connection.commit();
            // Auto-commit is turned back on so that later statements commit one by one again.
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            Log.e("H2Adapter", e.toString());
        }
    }

    public void rollbackTransaction() {
        try {
            // Drops every uncommitted insert, then restores auto-commit as commitTransaction does.
            connection.rollback();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            Log.e("H2Adapter", e.toString());
        }
    }

    /**
     * The statement is returned open: the caller reuses it for every row through bindRoute and is
     * the one that closes it.
     */
    public PreparedStatement prepareRouteInsert() throws SQLException {
        return connection.prepareStatement("INSERT INTO route (" + ROUTE_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    public PreparedStatement prepareDirectionInsert() throws SQLException {
        return connection.prepareStatement("INSERT INTO direction (rid, did, direction, via, timetable, fare, remark, heading, msid)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    public PreparedStatement prepareStopInsert() throws SQLException {
        return connection.prepareStatement("INSERT INTO stop (sid, rid, did, street, stop, stop_order, lat, lng, source)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
    }

    /**
     * JDBC parameters count from 1, hence i + 1. Values are bound in the order given, so they must
     * follow the statement's column list. Each call inserts its row at once.
     */
    private static void insert(PreparedStatement statement, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        statement.executeUpdate();
    }

    public void bindRoute(PreparedStatement statement, int id, String type, String type2, String number, String route,
                          int is24, int isNight, int isCircular, String operator, String operatorPhone) throws SQLException {
        insert(statement, id, type, type2, number, route, is24, isNight, isCircular, operator, operatorPhone);
    }

    public void bindDirection(PreparedStatement statement, int rid, int did, String direction, String via, String timetable,
                              String fare, String remark, int heading, String msid) throws SQLException {
        insert(statement, rid, did, direction, via, timetable, fare, remark, heading, msid);
    }

    public void bindStop(PreparedStatement statement, int sid, int rid, int did, String street, String stop, int order,
                         double lat, double lng, String source) throws SQLException {
        insert(statement, sid, rid, did, street, stop, order, lat, lng, source);
    }

    /** A route row as RouteListLoader reads the same fields from the route service. */
    private static Route readRoute(ResultSet rs) throws SQLException {
        Route item = new Route();
        item.setRouteId(rs.getInt("id"));
        item.setNumber(rs.getString("number"));
        item.setType(rs.getString("type"));
        // The type2 column becomes the route's code; the region filters in searchRoutes and
        // findRoutesByType match on this same column.
        item.setCode(rs.getString("type2"));
        item.setRouteName(rs.getString("route"));
        item.setOperator(rs.getString("operator"));
        item.setOperatorPhone(rs.getString("operator_phone"));
        // Flags are stored as INT; any non-zero value reads as true.
        item.setAllDay(rs.getInt("is_24") != 0);
        item.setNight(rs.getInt("is_night") != 0);
        item.setCircular(rs.getInt("is_circular") != 0);
        return item;
    }

    /**
     * Binds the values to the placeholders in order and reads every row. On an SQL error the
     * routes read so far are returned, so the caller gets a partial or empty list rather than an
     * exception.
     */
    private ArrayList<Route> queryRoutes(String sql, Object... values) {
        ArrayList<Route> routes = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                routes.add(readRoute(rs));
            }
        } catch (SQLException e) {
            Log.e("H2Adapter", e.toString());
        }
        return routes;
    }

    /** Routes of a region whose number or name contains the text. */
    public ArrayList<Route> searchRoutes(String query, String type) {
        // The text is wrapped in % on both sides, so "12" matches "12", "12A" and "112". An empty
        // text matches every route of the region, and any % or _ in the text acts as a LIKE
        // wildcard. Results are ordered by route id.
        return queryRoutes("SELECT " + ROUTE_COLUMNS + " FROM route WHERE type2 = ? AND (number LIKE ? OR route LIKE ?) ORDER BY id",
                type, "%" + query + "%", "%" + query + "%");
    }

    public ArrayList<Route> findRoutesByType(String type) {
        return queryRoutes("SELECT " + ROUTE_COLUMNS + " FROM route WHERE type2 = ? ORDER BY id", type);
    }

    /**
     * Routes with a stop near the point, nearest first, each at its nearest stop: distance in
     * metres, the stop's position, name and source, as the route service's near answer has them.
     */
    public ArrayList<Route> findNearbyRoutes(double lat, double lng) {
        Map<Integer, Route> nearest = new HashMap<>();
        // Half-width of the search box in degrees: 500 / 111000 × 2 ≈ 0.009, about 1 km of
        // latitude. The box only narrows the rows; the exact 500 m test is made per row below.
        double span = NEAR_METRES / 111000.0 * 2;
        try (PreparedStatement statement = connection.prepareStatement("SELECT r.id, r.type, r.type2, r.number, r.route, r.is_24,"
                + " r.is_night, r.is_circular, r.operator, r.operator_phone, s.stop, s.lat, s.lng, s.source FROM stop s"
                + " JOIN route r ON r.id = s.rid WHERE s.lat BETWEEN ? AND ? AND s.lng BETWEEN ? AND ?")) {
            statement.setDouble(1, lat - span);
            statement.setDouble(2, lat + span);
            statement.setDouble(3, lng - span);
            statement.setDouble(4, lng + span);
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                // Exact distance from the given point to this row's stop, computed by the distance
                // method below.
                double distance = distance(lat, lng, rs.getDouble("lat"), rs.getDouble("lng"));
                Route known = nearest.get(rs.getInt("id"));
                // A row is kept only if its stop is within 500 m and closer than the stop already
                // kept for the same route. If one route has stops at 300 m and 120 m, the 120 m
                // stop is kept. With equal distances, the first row seen stays.
                if (distance <= NEAR_METRES && (known == null || distance < known.getDistance())) {
                    Route route = readRoute(rs);
                    // The Route object carries the stop's distance, position, name and source, so
                    // each result stands for the route at its nearest stop.
                    route.setDistance(distance);
                    route.setLatitude(rs.getDouble("lat"));
                    route.setLongitude(rs.getDouble("lng"));
                    route.setStopName(rs.getString("stop"));
                    route.setSource(rs.getString("source"));
                    nearest.put(route.getRouteId(), route);
                }
            }
        } catch (SQLException e) {
            Log.e("H2Adapter", e.toString());
        }
        ArrayList<Route> routes = new ArrayList<>(nearest.values());
        // Map order is arbitrary, so the list is sorted by ascending distance.
        routes.sort((a, b) -> Double.compare(a.getDistance(), b.getDistance()));
        return routes;
    }

    /** Metres between two points, on a sphere. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine great-circle distance with an Earth radius of 6,371,000 m. A difference of
        // 0.001° in latitude alone gives about 111 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * A route's directions with their stops in order; named stops get a running number in front,
     * as RouteDirectionsLoader gives them.
     */
    public List<Direction> loadDirections(int routeId) {
        List<Direction> directions = new ArrayList<>();
        // The stop query is prepared once and re-bound for each direction; both statements close
        // when the try block ends.
        try (PreparedStatement directionQuery = connection.prepareStatement(
                "SELECT did, rid, direction, fare, heading, timetable, via, msid, remark FROM direction WHERE rid = ? ORDER BY heading");
             PreparedStatement stopQuery = connection.prepareStatement(
                     "SELECT sid, did, street, stop, stop_order, lat, lng, source FROM stop WHERE did = ? ORDER BY stop_order")) {
            directionQuery.setInt(1, routeId);
            ResultSet rs = directionQuery.executeQuery();
            while (rs.next()) {
                Direction direction = new Direction();
                direction.setDid(rs.getInt("did"));
                direction.setRid(rs.getInt("rid"));
                direction.setDirection(rs.getString("direction"));
                direction.setFare(rs.getString("fare"));
                direction.setHeading(rs.getInt("heading"));
                direction.setTimetable(rs.getString("timetable"));
                direction.setVia(rs.getString("via"));
                direction.setMsid(rs.getString("msid"));
                direction.setRemark(rs.getString("remark"));
                ArrayList<Stop> stops = new ArrayList<>();
                // Each direction's stops are looked up by its did and ordered by stop_order.
                stopQuery.setInt(1, rs.getInt("did"));
                ResultSet stopRows = stopQuery.executeQuery();
                // The running number restarts at 1 for each direction.
                int stopOrder = 1;
                while (stopRows.next()) {
                    Stop stop = new Stop();
                    stop.setSid(stopRows.getInt("sid"));
                    stop.setDid(stopRows.getInt("did"));
                    stop.setStreet(stopRows.getString("street"));
                    stop.setStop(stopRows.getString("stop"));
                    stop.setOrder(stopRows.getInt("stop_order"));
                    stop.setLat(stopRows.getDouble("lat"));
                    stop.setLng(stopRows.getDouble("lng"));
                    stop.setSource(stopRows.getString("source"));
                    // Only stops with a non-empty name take a number, so blank names do not use
                    // one up: names A, empty, B become "1. A", empty, "2. B". The stored
                    // stop_order is set as read and is not changed.
                    if (stop.getStop() != null && !stop.getStop().equals("")) {
                        stop.setStop(stopOrder + ". " + stop.getStop());
                        stopOrder++;
                    }
                    stops.add(stop);
                }
                direction.setStops(stops);
                directions.add(direction);
            }
        } catch (SQLException e) {
            // On an error, the directions built so far are returned.
            Log.e("H2Adapter", e.toString());
        }
        return directions;
    }
}
