package com.zalrolia.minibus.kml;

import java.util.ArrayList;
import java.util.List;

public class KmlDocument {
    private List placemarks;
    private List lines;

    public KmlDocument() {
        placemarks = new ArrayList();
        lines = new ArrayList();
    }

    public List getPlacemarks() {
        return placemarks;
    }

    public void addPlacemark(Placemark placemark) {
        placemarks.add(placemark);
    }

    public List getLines() {
        return lines;
    }

    public void addLine(ArrayList line) {
        lines.add(line);
    }
}
