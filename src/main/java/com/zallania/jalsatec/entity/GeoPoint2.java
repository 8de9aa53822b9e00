/*
 * Holds a latitude and longitude pair as mutable doubles.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class GeoPoint2  implements Serializable {
    private double latitude = 0;
    private double longitude = 0;

    /**
     * Leaves both coordinates at 0.
     */
    public GeoPoint2() {
    }

    /**
     * Latitude comes first: new GeoPoint2(31.2, 121.5) sets latitude 31.2 and longitude 121.5.
     */
    public GeoPoint2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
