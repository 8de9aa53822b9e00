package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaceInfo implements Serializable {

    private String address = "";
    private List<Group> buildings = new ArrayList<>();
    private String details = "";
    private long id;
    private int kidHoldCount;
    private double latitude;
    private double longitude;
    private String name = "";
    private String roleName = "";
    private String siteDetails = "";
    private String siteName = "";
    private long staffUserId;
    private String title = "";
    private String userName = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Group> getBuildings() {
        return buildings;
    }

    public String getDetails() {
        return details;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getKidHoldCount() {
        return kidHoldCount;
    }

    public void setKidHoldCount(int kidHoldCount) {
        this.kidHoldCount = kidHoldCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getSiteDetails() {
        return siteDetails;
    }

    public String getSiteName() {
        return siteName;
    }

    public long getStaffUserId() {
        return staffUserId;
    }

    public void setStaffUserId(long staffUserId) {
        this.staffUserId = staffUserId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
