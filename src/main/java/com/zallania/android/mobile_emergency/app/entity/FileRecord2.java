/*
 * Describes one file entry by id, version, path and size, plus a count, an index and a one-byte
 * flag. Nothing links these values: size is not read from the file at path, and index is not
 * checked against count.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class FileRecord2 {
    /**
     * The primitive id defaults to 0, so an unset id cannot be told apart from an id of 0, unlike
     * the Long ids in DeviceStatus and LimitRecord.
     */
    private long id;
    private short version;
    private String path;
    private long size;

    private int count;
    private int index;
    private byte flag;

    public byte getFlag() {
        return flag;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public short getVersion() {
        return version;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }
}
