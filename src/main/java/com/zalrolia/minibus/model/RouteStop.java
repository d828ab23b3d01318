package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import eta.EtaInfo;

/**
 * One route at one stop, as the route service lists the stops near a point or by id, with the
 * stop's latest arrival times. Passed between Android components as a Parcelable; the arrival
 * times stay behind.
 */
public class RouteStop implements Parcelable {
    private int routeId;
    private String routeNumber;
    private String routeType;
    private String routeInfo;
    private String description;
    private int heading;
    private int stopId;
    private String stopName;
    private int stopOrder;
    private double lat;
    private double lng;
    private String locationSource;
    private double distance;
    private List<EtaInfo> segments;

    /** Reads one entry of the route service's answer. */
    public RouteStop(JSONObject json) throws JSONException {
        routeId = json.getInt("rid");
        routeNumber = json.getString("number");
        routeType = json.getString("type");
        routeInfo = json.getString("route");
        description = json.getString("direction");
        heading = json.getInt("heading");
        stopId = json.getInt("sid");
        stopName = json.getString("stop");
        stopOrder = json.getInt("order");
        lat = json.getDouble("lat");
        lng = json.getDouble("lng");
        locationSource = json.getString("source");
        distance = json.optDouble("distance", 0);
    }

    public RouteStop(Parcel parcel) {
        routeId = parcel.readInt();
        routeNumber = parcel.readString();
        routeType = parcel.readString();
        routeInfo = parcel.readString();
        description = parcel.readString();
        heading = parcel.readInt();
        stopId = parcel.readInt();
        stopName = parcel.readString();
        stopOrder = parcel.readInt();
        lat = parcel.readDouble();
        lng = parcel.readDouble();
        locationSource = parcel.readString();
        distance = parcel.readDouble();
    }

    /** The route, as the route list gives it to the route detail. */
    public Route toRoute() {
        Route route = new Route();
        route.setRouteId(routeId);
        route.setNumber(routeNumber);
        route.setRouteName(routeInfo);
        route.setType(routeType);
        return route;
    }

    public Route getRoute() {
        return toRoute();
    }

    /** The stop, as the favourites keep it. */
    public Stop toStop() {
        Stop stop = new Stop();
        stop.setSid(stopId);
        stop.setStop(stopName);
        stop.setLat(lat);
        stop.setLng(lng);
        stop.setSource(locationSource);
        return stop;
    }

    public int getStopId() {
        return stopId;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public String getRouteType() {
        return routeType;
    }

    public String getRouteInfo() {
        return routeInfo;
    }

    public String getDescription() {
        return description;
    }

    public int getHeading() {
        return heading;
    }

    public String getStopName() {
        return stopName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getLocationSource() {
        return locationSource;
    }

    public double getDistance() {
        return distance;
    }

    /*
     * The arrival service names a route stop by three numbers: the route id, the route's
     * direction (1 or 2) and the stop's order in it. A stop without an order has no arrival times.
     */
    public int getRouteId() {
        return routeId;
    }

    public int getDirectionNumber() {
        return heading + 1;
    }

    public int getStopOrder() {
        return stopOrder;
    }

    public List<EtaInfo> getSegments() {
        return segments;
    }

    public void setSegments(List<EtaInfo> segments) {
        this.segments = segments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(routeId);
        dest.writeString(routeNumber);
        dest.writeString(routeType);
        dest.writeString(routeInfo);
        dest.writeString(description);
        dest.writeInt(heading);
        dest.writeInt(stopId);
        dest.writeString(stopName);
        dest.writeInt(stopOrder);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(locationSource);
        dest.writeDouble(distance);
    }

    public static final Parcelable.Creator<RouteStop> CREATOR = new Parcelable.Creator<RouteStop>() {
        @Override
        public RouteStop createFromParcel(Parcel parcel) {
            return new RouteStop(parcel);
        }

        @Override
        public RouteStop[] newArray(int size) {
            return new RouteStop[size];
        }
    };
}
