/*
 * Pairs two strings, key and value, which stay null until set; the setters store whatever they
 * get, null included.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class KeyValuePair implements Serializable {

    // 选项值
    private String value;

    // 选项名称
    private String key;

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
