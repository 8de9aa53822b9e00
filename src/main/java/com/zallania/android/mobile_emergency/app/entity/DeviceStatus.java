/*
 * Serializable record of one device's state: a nullable Long id, a name, an index, a type, a mode,
 * a count and two one-byte flags. It has no logic beyond getters and setters.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class DeviceStatus implements Serializable{

    /**
     * The id is a boxed Long, so it can be null before the record is given one. getId may then
     * return null, and unboxing that into a long throws.
     */
    private Long id;

    private String name;

    private int index;

    private int type;

    private int mode;

    private int count;

    private byte flagA;

    private byte flagB;

    public byte getFlagB() {
        return flagB;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public byte getFlagA() {
        return flagA;
    }

    public void setFlagB(byte flagB) {
        this.flagB = flagB;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlagA(byte flagA) {
        this.flagA = flagA;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
