/*
 * Plain Serializable data holder with one getter and one setter per field and no checks; fields
 * never set stay null or 0.0.
 */
package com.dalrira.position.crossing.camouflage.util;

import java.io.Serializable;

/**
 * A picked place (title and coordinates), handed between screens in a Bundle.
 */
public class LocationBean implements Serializable {
    /**
     * A fixed id keeps serialized copies readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private double lat;
    private double lon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
