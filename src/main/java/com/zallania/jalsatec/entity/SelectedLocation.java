package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class SelectedLocation implements Serializable {

    private String accuracy = "";
    private String address = "";
    private double altitude;
    private float latitude;
    private double longitude;

    public String getAccuracy() {
        return accuracy;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
