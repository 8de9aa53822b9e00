/*
 * Holds one location record: coordinates, accuracy, a timestamp, a record index, and address text
 * split into address, city and region. Numbers start at 0 and strings start empty, so a record
 * that was never filled in reads as latitude 0 and longitude 0 with an empty address.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

/**
 * 定位信息
 * */
public class LocationInfo implements Serializable {

    /**
     * 记录索引
     * */
    private int index = 0;

    /**
     * The latitude, longitude and accuracy setters take any double; no range check is made on any
     * of them.
     */
    private double latitude = 0.0d;

    private double longitude = 0.0d;

    private double accuracy = 0.0d;

    /**
     * Starts at 0 and is stored as given; nothing here ties it to the index or compares it with
     * another record.
     */
    private long timestamp = 0L;

    /**
     * address, city and region are independent strings; none is worked out from the others or from
     * the coordinates.
     */
    private String address = "";

    private String city = "";

    private String region = "";

    public int getIndex() {
        return index;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAddress() {
        return address;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

}
