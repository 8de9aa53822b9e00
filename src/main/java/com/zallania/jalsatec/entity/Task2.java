package com.zallania.jalsatec.entity;

import androidx.databinding.BaseObservable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A risk report being written. The screen sets its fields under one set of names and the sender,
 * the submit check and the location picker read them under others: text as url, latitude as
 * speed, longitude as progress, floor as message, files as steps, the alert's EOC event id as
 * start time, the group's default point as weight/volume, the video limit as level, the file limit
 * as state.
 */
public class Task2 extends BaseObservable implements Serializable {

    private int audioRecordDuration;
    private double defaultLatitude;
    private double defaultLongitude;
    private String description = "";
    private long eocEventId;
    private List<AttachmentItem> files = new ArrayList<>();
    {
        // a new report's list holds the "add" tile alone, as resetReport leaves it
        AttachmentItem add = new AttachmentItem();
        add.setSelected(true);
        files.add(add);
    }
    private String floor = "";
    private double latitude;
    private double longitude;
    private int maxFileCount;
    private long maxFileSize;
    private int submitStatus;
    private int videoRecordDuration;

    public int getAudioRecordDuration() {
        return audioRecordDuration;
    }

    public void setAudioRecordDuration(int audioRecordDuration) {
        this.audioRecordDuration = audioRecordDuration;
    }

    public void setDefaultLatitude(double defaultLatitude) {
        this.defaultLatitude = defaultLatitude;
    }

    public void setDefaultLongitude(double defaultLongitude) {
        this.defaultLongitude = defaultLongitude;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEocEventId(long eocEventId) {
        this.eocEventId = eocEventId;
    }

    public List<AttachmentItem> getFiles() {
        return files;
    }

    public void setFiles(List<AttachmentItem> files) {
        this.files = files;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getLevel() {
        return videoRecordDuration;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public String getMessage() {
        return floor;
    }

    public double getProgress() {
        return longitude;
    }

    public double getSpeed() {
        return latitude;
    }

    public String getStartTime() {
        return "" + eocEventId;
    }

    public int getState() {
        return maxFileCount;
    }

    public List<AttachmentItem> getSteps() {
        return files;
    }

    /** 0 editing, 2 sent, 3 failed: what the screen rebinds its layout for after a send. */
    public int getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getUrl() {
        return description;
    }

    public int getVideoRecordDuration() {
        return videoRecordDuration;
    }

    public void setVideoRecordDuration(int videoRecordDuration) {
        this.videoRecordDuration = videoRecordDuration;
    }

    public double getVolume() {
        return defaultLongitude;
    }

    public double getWeight() {
        return defaultLatitude;
    }
}
