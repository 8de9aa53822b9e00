/*
 * Records one location fix as a serializable bean: its coordinates, altitude, speed, accuracy,
 * address and timestamp, with every number starting at 0 and the address at an empty string.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class LocationInfo3 implements Serializable {
    private double latitude = 0;
    private double longitude = 0;
    private double altitude = 0;
    /**
     * Stays 0 until setTimestamp is called; nothing here fills it in from the clock.
     */
    private long timestamp = 0;
    private double speed = 0;
    private String address = "";
    /**
     * Kept as a float while the other measurements are doubles, so a double passed in must be cast
     * and loses precision.
     */
    private float accuracy = 0;

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
