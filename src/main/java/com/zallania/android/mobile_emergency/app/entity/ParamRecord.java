/*
 * Holds a string key and value with an integer count, all starting as "" or 0, so a fresh record
 * returns empty text rather than null.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class ParamRecord {
    private String key = "";
    private String value = "";
    private int count = 0;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
