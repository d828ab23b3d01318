/*
 * Holds one route's details as a mutable bean that Android can pass between components as a
 * Parcel. The details are identity, naming, operator contact, service flags, distance, a stop name
 * with coordinates, and a source string. writeToParcel flattens every field into a Parcel in a
 * fixed sequence. The Parcel constructor, reached through RouteCreator in the CREATOR field, reads
 * them back in that same sequence. Instances can also be built by hand with the no-argument
 * constructor and the setters.
 */
package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Route implements Parcelable {
    private int routeId;
    private String type;
    private String code;
    private String number;
    private String routeName;
    private String operator;
    private String operatorPhone;
    private boolean allDay;
    private boolean night;
    private boolean circular;
    /**
     * Distance, latitude and longitude are plain doubles with no range checks, carried by
     * writeDouble and readDouble.
     */
    private double distance;
    private String stopName;
    private double latitude;
    private double longitude;
    private String source;



    /**
     * Leaves strings null, numbers 0 and flags false until setters fill them.
     */
    public Route() {
    }

    /**
     * Called from RouteCreator.createRoute. It reads from the Parcel's current position, so a
     * field added to writeToParcel but not here shifts every later read and scrambles the values
     * that follow.
     */
    public Route(Parcel parcel) {
        // unmarshalling order of the fields matters
        // important to keep this order the same as writeToParcel
        this.routeId = parcel.readInt();
        this.type = parcel.readString();
        this.code = parcel.readString();
        this.number = parcel.readString();
        this.routeName = parcel.readString();
        this.operator = parcel.readString();
        this.operatorPhone = parcel.readString();
        // Each flag travels as a single byte. Any byte other than 1 decodes as false, which
        // matches the 1 or 0 that writeToParcel writes.
        this.allDay = parcel.readByte() == 1;
        this.night = parcel.readByte() == 1;
        this.circular = parcel.readByte() == 1;
        this.distance = parcel.readDouble();
        this.stopName = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.source = parcel.readString();
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorPhone() {
        return operatorPhone;
    }

    public void setOperatorPhone(String operatorPhone) {
        this.operatorPhone = operatorPhone;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    public boolean isCircular() {
        return circular;
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR flag is
        // not set.
        return 0;
    }

    // writing to parcel must be in the same order as the constructor
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(routeId);
        // writeString also accepts null, and readString hands null back, so unset text fields
        // survive the round trip as null.
        dest.writeString(type);
        dest.writeString(code);
        dest.writeString(number);
        dest.writeString(routeName);
        dest.writeString(operator);
        dest.writeString(operatorPhone);
        // Each flag becomes one byte, 1 for true and 0 for false. For example, allDay false, night
        // true and circular false write the bytes 0, 1, 0.
        dest.writeByte((byte) (this.allDay ? 1 : 0));
        dest.writeByte((byte) (this.night ? 1 : 0));
        dest.writeByte((byte) (this.circular ? 1 : 0));
        dest.writeDouble(distance);
        dest.writeString(stopName);
        // Latitude goes before longitude here and in the constructor. Swapping the order on only
        // one side would swap the coordinates on the receiving end.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(source);
    }

    /**
     * Android finds this field by the type CREATOR when unparcelling, so it must stay public
     * static.
     */
    public static final Parcelable.Creator CREATOR = new RouteCreator();
}
