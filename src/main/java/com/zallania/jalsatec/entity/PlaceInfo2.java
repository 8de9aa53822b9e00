/*
 * Describes a candidate place as a mutable bean, with a title, code, address, coordinates,
 * distance, tag, accuracy and a selection flag.
 */
package com.zallania.jalsatec.entity;

/**
 * Unlike the entities beside it, this class does not implement Serializable, so writing an
 * instance with ObjectOutputStream throws NotSerializableException.
 */
public class PlaceInfo2 {
    private String title = "";
    private String code = "";
    private String address = "";
    /**
     * Only stored here, never computed from the coordinates, so whoever builds the place supplies
     * it.
     */
    private double distance = 0;
    private double latitude = 0;
    private double longitude = 0;
    private String tag = "";
    private double accuracy = 0;
    /**
     * Starts false and changes only through setSelected, so each object carries its own selection
     * state.
     */
    private boolean selected = false;

    public double getAccuracy() {
        return accuracy;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTag() {
        return tag;
    }

    public double getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
