/*
 * Holds a packet as an integer type, a byte payload and a string tag. The payload array is stored
 * and returned as the same reference, and all three fields keep Java defaults until set.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class BinaryPacket {
    private int type;
    private byte[] payload;
    private String tag;

    public int getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getTag() {
        return tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
