package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Route model passed between Android components as a Parcelable. Its fields travel in one fixed
 * order, shared by the Parcel constructor and writeToParcel.
 */
public class Route implements Parcelable {
    private int routeId;
    private String name;
    private String code;
    private String startName;
    private String endName;
    private String description;
    private String color;
    private boolean active;
    private boolean favorite;
    private boolean loop;
    private double distance;
    private String schedule;
    private double latitude;
    private double longitude;
    private String notes;



    /**
     * Fields keep Java defaults here: null strings, zero numbers, false flags.
     */
    public Route() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting, removing or swapping
     * one read shifts every later field.
     */
    public Route(Parcel parcel) {
        // unmarshalling order of the fields matters
        // important to keep this order the same as writeToParcel
        this.routeId = parcel.readInt();
        this.name = parcel.readString();
        this.code = parcel.readString();
        this.startName = parcel.readString();
        this.endName = parcel.readString();
        this.description = parcel.readString();
        this.color = parcel.readString();
        // A boolean travels as one byte: 1 is true, and any other value reads as false.
        this.active = parcel.readByte() == 1;
        this.favorite = parcel.readByte() == 1;
        this.loop = parcel.readByte() == 1;
        // Doubles and strings alternate from here on. Reading one as the other corrupts the rest
        // of the parcel.
        this.distance = parcel.readDouble();
        this.schedule = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.notes = parcel.readString();
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no contents flag is set.
        return 0;
    }

    // writing to parcel must be in the same order as the constructor
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(routeId);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(startName);
        dest.writeString(endName);
        dest.writeString(description);
        dest.writeString(color);
        // Writes 1 or 0 to match the readByte() == 1 checks in the Parcel constructor.
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeByte((byte) (this.loop ? 1 : 0));
        dest.writeDouble(distance);
        dest.writeString(schedule);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(notes);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it must stay public
     * static.
     */
    public static final Parcelable.Creator CREATOR = new RouteCreator();
}
