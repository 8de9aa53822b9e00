package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class EventInfo implements Serializable {

    private double accuracy;
    private String addressDetail = "";
    private String addressName = "";
    private String avatar = "";
    private String category = "";
    private String code = "";
    private String description = "";
    private String displayName = "";
    private double distance;
    private String floor = "";
    private double latitude;
    private int level;
    private double longitude;
    private String mbtilesBuildingScopeArray = "";
    private String name = "";
    private String note = "";
    private String photo = "";
    private double price;
    private double rating;
    private String remark = "";
    private double score;
    private String shortName = "";
    private String summary = "";
    private long timestamp;
    private String title = "";
    private String visibleFloor = "";

    public double getAccuracy() {
        return accuracy;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getFloor() {
        return floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getMbtilesBuildingScopeArray() {
        return mbtilesBuildingScopeArray;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisibleFloor(String visibleFloor) {
        this.visibleFloor = visibleFloor;
    }
}
