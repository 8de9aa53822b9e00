package com.zallania.jalsatec.entity;

import androidx.databinding.BaseObservable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Task2 extends BaseObservable implements Serializable {

    private int audioRecordDuration;
    private double defaultLatitude;
    private double defaultLongitude;
    private String description = "";
    private long eocEventId;
    private List<AttachmentItem> files = new ArrayList<>();
    private String floor = "";
    private double latitude;
    private String level = "";
    private double longitude;
    private int maxFileCount;
    private long maxFileSize;
    private String message = "";
    private int progress;
    private double speed;
    private String startTime = "";
    private int state;
    private List<AttachmentItem> steps = new ArrayList<>();
    private int submitStatus;
    private String url = "";
    private int videoRecordDuration;
    private String volume = "";
    private String weight = "";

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

    public String getLevel() {
        return level;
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
        return message;
    }

    public int getProgress() {
        return progress;
    }

    public double getSpeed() {
        return speed;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public List<AttachmentItem> getSteps() {
        return steps;
    }

    public void setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoRecordDuration() {
        return videoRecordDuration;
    }

    public void setVideoRecordDuration(int videoRecordDuration) {
        this.videoRecordDuration = videoRecordDuration;
    }

    public String getVolume() {
        return volume;
    }

    public String getWeight() {
        return weight;
    }
}
