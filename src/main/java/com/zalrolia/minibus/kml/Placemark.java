/*
 * Mutable holder for one named point read from KML; both fields stay null until the parser sets
 * them.
 */
package com.zalrolia.minibus.kml;

import com.google.android.gms.maps.model.LatLng;

public class Placemark {
    private String name;
    private LatLng point;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getPoint() {
        return point;
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }
}
