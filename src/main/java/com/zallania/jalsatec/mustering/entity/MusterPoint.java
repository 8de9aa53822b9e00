/*
 * Models one muster point as a data-binding observable: name, information, location (latitude,
 * longitude, floor, address), sort index, signing state and counts, and its pictures.
 * MusterPlan.toJson reads the name, sort index, information, location and pictures to build each
 * point's request entry. Later accessors such as getLat, getFiles, getId and getPointOrder read or
 * write the same fields under other names, so a change through either name is shared.
 */
package com.zallania.jalsatec.mustering.entity;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MusterPoint extends BaseObservable implements Serializable {
    private boolean valid = true;
    private boolean signed = false;
    private long pointId = 0;
    public String name = "";
    private int signedCount = 0;
    public String information = "";
    private String extraInfo = "";
    private int sortIndex = 0;
    private long signTime = 0;
    /**
     * Package-private and shared with getFiles. setPictures stores the caller's list itself.
     */
    List<MusterPicture> pictures = new ArrayList<>();

    private double latitude = 0;
    private double longitude = 0;
    private String address = "";
    private String floor = "";//楼层
    private long updateTime = 0;
    private int totalCount = 0;

    /**
     * The new name must be non-null because equals is called on it; the binding is notified only
     * when the value changes.
     */
    public void setName(String name) {
        if(!name.equals(this.name)){
            this.name = name;
            notifyPropertyChanged(35);
        }
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Same rule as setName: input must be non-null, and a notice fires only on a real change.
     */
    public void setInformation(String information) {
        if(!information.equals(this.information)){
            this.information = information;
            notifyPropertyChanged(13);
        }
    }

    public void setValid(boolean b){
        this.valid = b;
    }

    public void setUpdateTime(long time){
        this.updateTime = time;
    }

    public void setPictures(List<MusterPicture> pictures) {
        this.pictures = pictures;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setSignedCount(int signedCount) {
        this.signedCount = signedCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setFloor(String floor) {
        this.floor = floor;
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

    public void setPointId(long pointId) {
        this.pointId = pointId;
    }


    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public int getSignedCount() {
        return signedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Replaces a null floor with "" on read, so toJson never sends null for it; getAddress does
     * the same for the address.
     */
    public String getFloor() {
        if(floor == null){
            floor = "";
        }
        return floor;
    }

    @Bindable
    public String getInformation(){
        Logger.log("MusteringPointEntity","information=" + information);
        return  this.information;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        if(address == null){
            address = "";
        }
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getPointId() {
        return pointId;
    }

    public long getSignTime() {
        return signTime;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public List<MusterPicture> getPictures() {
        return pictures;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Bindable
    public String getName(){
        return  this.name;
    }

    public long getUpdateTime(){
        return updateTime;
    }

    public boolean isValid(){
        return valid;
    }

    public boolean isSigned() {
        return signed;
    }

    private boolean checked;
    private int distance;
    private long eventId;
    private int sortOrder;

    public boolean isChecked() {
        return checked;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public List<MusterPicture> getFiles() {
        return pictures;
    }

    public long getId() {
        return pointId;
    }

    public double getLat() {
        return latitude;
    }

    /**
     * Writes latitude, the same field setLatitude writes, so whichever call comes last wins;
     * setLon and setLongitude share longitude the same way.
     */
    public void setLat(double lat) {
        this.latitude = lat;
    }

    public double getLon() {
        return longitude;
    }

    public void setLon(double lon) {
        this.longitude = lon;
    }

    public String getPointName() {
        return name;
    }

    /**
     * Reads sortIndex, while getSortOrder reads the separate sortOrder field, so the two can hold
     * different values.
     */
    public int getPointOrder() {
        return sortIndex;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
