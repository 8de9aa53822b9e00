package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class KeyValue implements Serializable {

    private String key = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
