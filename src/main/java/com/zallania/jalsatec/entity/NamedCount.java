package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class NamedCount implements Serializable {

    private int count;
    private String name = "";

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
