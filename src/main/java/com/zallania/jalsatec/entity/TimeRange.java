/*
 * Holds a start and end time, a list of PlaceInfo items and three ids as get/set state; every
 * number starts at 0 and items starts as an empty list. GroupEntity.getOrgId returns the items
 * list of the entry it finds, so edits to that list reach this object.
 */
package com.zallania.jalsatec.entity;

import java.util.ArrayList;
import java.util.List;

public class TimeRange {
    private long startTime;
    private long endTime;
    private List<PlaceInfo> items;
    // A started reunification (MainActivity.reunificationMap): its group, the message that
    // started it, its id on the server, and its sites in items.
    private long groupId;
    private long messageId;
    private long reunificationId;
    /**
     * Not Serializable, unlike most entities here.
     */
    public TimeRange() {
        super();
        startTime=0;
        endTime=0;
        items=new ArrayList<PlaceInfo>();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<PlaceInfo> getItems() {
        return items;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setItems(List<PlaceInfo> items) {
        this.items = items;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getReunificationId() {
        return reunificationId;
    }

    public void setReunificationId(long reunificationId) {
        this.reunificationId = reunificationId;
    }

    /**
     * Writes the same field as setItems, so getItems returns whichever list was set last,
     * uncopied.
     */
    public void setSites(List<PlaceInfo> sites) {
        this.items = sites;
    }
}
