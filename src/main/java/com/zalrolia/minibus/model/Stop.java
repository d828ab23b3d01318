/*
 * Holds one stop of a direction: the stop and direction ids, street, display name, order,
 * coordinates and position source. Direction writes its stop list into its own Parcel through
 * these methods.
 */
package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stop of a direction, passed between Android components as a Parcelable. Its fields travel
 * in one fixed order, shared by the Parcel constructor and writeToParcel.
 */
public class Stop implements Parcelable {
    private int sid;
    private int did;
    private String street;
    /**
     * The display name; H2Adapter.loadDirections may already have put a running number in front of
     * it.
     */
    private String stop;
    private int order;
    private double lat;
    private double lng;
    private String source;

    public Stop() {
    }

    /**
     * Reads in exactly writeToParcel's order: two ints, two strings, an int, two doubles and a
     * string. A change to one side must be made to the other as well.
     */
    public Stop(Parcel parcel) {
        this.sid = parcel.readInt();
        this.did = parcel.readInt();
        this.street = parcel.readString();
        this.stop = parcel.readString();
        this.order = parcel.readInt();
        this.lat = parcel.readDouble();
        this.lng = parcel.readDouble();
        this.source = parcel.readString();
    }

    public int getId() {
        return sid;
    }

    /**
     * Returns the same sid as getId.
     */
    public int getStopId() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStop() {
        return stop;
    }

    /**
     * Returns the same value as getStop.
     */
    public String getName() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getLatitude() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongitude() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sid);
        dest.writeInt(did);
        dest.writeString(street);
        dest.writeString(stop);
        dest.writeInt(order);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(source);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Stop, and Direction's Parcel
     * constructor passes it to readTypedList.
     */
    public static final Parcelable.Creator CREATOR = new StopCreator();
}
