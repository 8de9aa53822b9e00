/*
 * Pairs a label and a string value with an integer code; the constructor sets all three and the
 * setters can change them.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class CodeEntry {
    /**
     * Arguments come in label, value, code order, which differs from the order of the field
     * declarations below.
     */
    public CodeEntry(String label, String value, int code) {
        this.code = code;
        this.label = label;
        this.value = value;
    }

    private int code;
    private String value;
    private String label;

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
