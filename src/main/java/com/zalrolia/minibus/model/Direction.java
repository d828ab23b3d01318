/*
 * Holds one direction of a route (name, fare, timetable, via, heading, map id and remark) together
 * with its ordered stops. All of it, stops included, is flattened into a single Parcel, and each
 * stop is written through Stop's own writeToParcel.
 */
package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One direction of a route with its stops, passed between Android components as a Parcelable.
 * Its fields travel in one fixed order, shared by the Parcel constructor and writeToParcel.
 */
public class Direction implements Parcelable {
    private int did;
    private int rid;
    private String direction;
    private String fare;
    private int heading;
    private String timetable;
    private String via;
    private String msid;
    private String remark;
    /**
     * Starts empty rather than null, so the Parcel constructor can read stops into it and a
     * direction without stops still parcels as an empty list.
     */
    private ArrayList<Stop> stops = new ArrayList<>();

    public Direction() {
    }

    public Direction(Parcel parcel) {
        this.did = parcel.readInt();
        this.rid = parcel.readInt();
        this.direction = parcel.readString();
        this.fare = parcel.readString();
        this.heading = parcel.readInt();
        this.timetable = parcel.readString();
        this.via = parcel.readString();
        this.msid = parcel.readString();
        this.remark = parcel.readString();
        // Fills the list made by the field initializer, which runs before this constructor body;
        // Stop.CREATOR builds each element.
        parcel.readTypedList(stops, Stop.CREATOR);
    }

    public void setDid(int did) {
        this.did = did;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getName() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public String getTimetable() {
        return timetable;
    }

    public void setTimetable(String timetable) {
        this.timetable = timetable;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getMapId() {
        return msid;
    }

    /**
     * Returns the same msid value as getMapId.
     */
    public String getKml() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<Stop> getStops() {
        return stops;
    }

    public void setStops(ArrayList<Stop> stops) {
        // The given list itself is kept, not copied.
        this.stops = stops;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(did);
        dest.writeInt(rid);
        dest.writeString(direction);
        dest.writeString(fare);
        dest.writeInt(heading);
        dest.writeString(timetable);
        dest.writeString(via);
        dest.writeString(msid);
        dest.writeString(remark);
        // Written last, after remark, which is where the Parcel constructor reads it.
        dest.writeTypedList(stops);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Direction from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new DirectionCreator();
}
