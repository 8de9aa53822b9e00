/*
 * Holds one name and its value as strings. Both start as "" from their initializers, and nothing
 * checks what is set.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class NameValuePair implements  Serializable {
    private String name="";
    private String value="";

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }
}
