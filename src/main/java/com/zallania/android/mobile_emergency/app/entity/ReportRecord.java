/*
 * Serializable record with a name, an index, a type, a mode and a count, plus three one-byte
 * values (kind, flagA, flagB). It has the same members as DeviceStatus, except that it adds kind
 * and has no id.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class ReportRecord implements Serializable{
    private String name;
    private int index;
    /**
     * byte fields hold -128 to 127, so an int passed through a (byte) cast keeps only its low 8
     * bits; for example, 200 comes back from getKind as -56.
     */
    private byte kind;
    private byte flagA;
    private byte flagB;
    private int type;
    private int mode;
    private int count;



    public byte getKind() {
        return kind;
    }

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

    public void setKind(byte kind) {
        this.kind = kind;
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
}
