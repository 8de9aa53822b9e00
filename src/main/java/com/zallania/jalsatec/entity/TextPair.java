package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class TextPair implements Serializable {

    private String key = "";
    private String name = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
