/*
 * Streams a KML file through SAX and builds a KmlDocument from it. startElement and endElement set
 * flags for the element being read and open or close the current placemark and line. characters
 * reads text only inside a placemark exactly one Folder deep. A placemark joins the document at
 * the end of its Point once a coordinate has parsed, and each LineString's filtered points are
 * added at its end tag. Call getDocument after parsing finishes.
 */
package com.zalrolia.minibus.kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class KmlHandler extends DefaultHandler {
    private boolean inKml = false;
    private boolean inPlacemark = false;
    private boolean inName = false;
    private boolean inLineString = false;
    private boolean inPoint = false;
    private boolean inCoordinates = false;
    private boolean inFolder = false;
    /**
     * Counts nested Folder elements; text is used only at depth 1, so the content of deeper
     * folders is skipped.
     */
    private int folderDepth = 0;

    private KmlDocument document = new KmlDocument();
    private Placemark placemark;
    private ArrayList lineCoordinates;

    public KmlDocument getDocument() {
        return document;
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) {
        if(localName.equals("kml")) {
            this.inKml = true;
        }
        else if(localName.equals("Placemark")) {
            this.placemark = new Placemark();
            this.inPlacemark = true;
        }
        else if(localName.equals("name")) {
            this.inName = true;
        }
        else if(localName.equals("LineString")) {
            this.inLineString = true;
            // Each LineString starts a new list, which endElement appends to the document even if
            // no points passed the filters, for example inside a nested folder.
            this.lineCoordinates = new ArrayList();
        }
        else if(localName.equals("Point")) {
            this.inPoint = true;
        }
        else if(localName.equals("coordinates")) {
            this.inCoordinates = true;
        }
        else if(localName.equals("Folder")) {
            this.inFolder = true;
            this.folderDepth++;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if(localName.equals("kml")) {
            this.inKml = false;
        }
        else if(localName.equals("Placemark")) {
            this.inPlacemark = false;
        }
        else if(localName.equals("name")) {
            this.inName = false;
        }
        else if(localName.equals("LineString")) {
            this.inLineString = false;
            this.document.addLine(this.lineCoordinates);
        }
        else if(localName.equals("Point")) {
            this.inPoint = false;
            // A Point whose coordinates never parsed leaves the point null, and the placemark is
            // dropped.
            if(this.placemark.getPoint() != null) {
                this.document.addPlacemark(this.placemark);
            }
        }
        else if(localName.equals("coordinates")) {
            this.inCoordinates = false;
        }
        else if(localName.equals("Folder")) {
            this.inFolder = false;
            this.folderDepth--;
        }
    }

    @Override
    public void characters(char data[], int start, int length) {
        if(this.folderDepth == 1 && this.inPlacemark) {
            if (this.inName) {
                // Each text chunk inside name replaces the previous one, so the placemark keeps
                // the last chunk delivered.
                this.placemark.setName(new String(data, start, length));
            }

            if (this.inPoint && this.inCoordinates) {
                // KML puts longitude first: "114.17,22.30,0" gives latitude 22.30 and longitude
                // 114.17, and text with no comma is ignored.
                String[] coords = (new String(data, start, length)).split(",");
                if (coords.length > 1) {
                    try {
                        LatLng point = new LatLng(Double.parseDouble(coords[1]), Double.parseDouble(coords[0]));
                        this.placemark.setPoint(point);
                    } catch (NumberFormatException ex) {
                        //Do nothing
                    }
                }
            }

            if(this.inLineString && this.inCoordinates) {
                if(!(new String(data, start, length)).trim().equals("")) {
                    // Tuples are split on single spaces and only three-part tuples are used, so
                    // "114.17,22.30,0 114.18,22.31,0" gives two points while "114.17,22.30" is
                    // dropped.
                    String[] coordset = (new String(data, start, length)).trim().split(" ");
                    LatLng point;
                    for(String coord : coordset) {
                        String[] coords = coord.split(",");
                        if(coords.length == 3) {
                            // A malformed number skips only that tuple.
                            try {
                                point = new LatLng(Double.parseDouble(coords[1].trim()), Double.parseDouble(coords[0].trim()));
                                // Keep only points inside the expected bounding box
                                if(point.latitude >= 22.1 && point.longitude >= 113.8 && point.latitude <= 22.6 && point.longitude <= 114.4) {
                                    this.lineCoordinates.add(point);
                                }
                            } catch (NumberFormatException ex) {
                                //Do nothing
                            }
                        }
                    }
                }
            }
        }
    }
}
