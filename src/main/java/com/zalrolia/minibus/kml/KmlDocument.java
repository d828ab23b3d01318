/*
 * Collects what a KML parse yields: named placemarks and polylines of LatLng points; the getters
 * return the live lists, so changes through them alter the document.
 */
package com.zalrolia.minibus.kml;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.LatLng;

public class KmlDocument {
    private List<Placemark> placemarks;
    private List<ArrayList<LatLng>> lines;

    public KmlDocument() {
        placemarks = new ArrayList();
        lines = new ArrayList();
    }

    public List<Placemark> getPlacemarks() {
        return placemarks;
    }

    public void addPlacemark(Placemark placemark) {
        placemarks.add(placemark);
    }

    public List<ArrayList<LatLng>> getLines() {
        return lines;
    }

    public void addLine(ArrayList line) {
        lines.add(line);
    }
}
