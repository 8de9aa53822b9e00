package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {

    private String buildingId = "";
    private List<DataPoint> dataPoints = new ArrayList<>();
    private List<DataPoint> entries = new ArrayList<>();
    private List<DataPoint> floorMaps = new ArrayList<>();
    private List<DataPoint> floorPoints = new ArrayList<>();
    private List<DataPoint> floors = new ArrayList<>();
    private String groupName = "";
    private String id = "";

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public List<DataPoint> getEntries() {
        return entries;
    }

    public void setEntries(List<DataPoint> entries) {
        this.entries = entries;
    }

    public List<DataPoint> getFloorMaps() {
        return floorMaps;
    }

    public List<DataPoint> getFloorPoints() {
        return floorPoints;
    }

    public List<DataPoint> getFloors() {
        return floors;
    }

    public void setFloors(List<DataPoint> floors) {
        this.floors = floors;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }
}
