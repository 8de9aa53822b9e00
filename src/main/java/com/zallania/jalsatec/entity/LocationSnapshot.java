package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class LocationSnapshot implements Serializable {

    private double altitude;
    private String latitude = "";
    private double longitude;

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
