/*
 * Holds one binary frame as plain fields: an id, a version, a sequence number, a length, a
 * timestamp, a one-byte flag, a count and the data bytes. Nothing here ties length or count to
 * data. setData keeps the caller's array rather than a copy, so later changes to that array show
 * through getData.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class BinaryFrame {
    private long id;
    private short version;
    private int sequence;
    private int length;
    private long timestamp;
    private byte flag;
    private int count;
    /**
     * Stays null until setData is called.
     */
    private byte[] data;

    public byte getFlag() {
        return flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {return count; }

    public byte[] getData() {
        return data;
    }

    public short getVersion() {
        return version;
    }

    public int getSequence() {
        return sequence;
    }

    public int getLength() {
        return length;
    }

    public long getId() {
        return id;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setId(long id) {
        this.id = id;
    }
}
