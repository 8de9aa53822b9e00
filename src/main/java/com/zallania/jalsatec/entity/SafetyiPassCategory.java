package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class SafetyiPassCategory implements Serializable {

    private int color;
    private String name = "";

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
