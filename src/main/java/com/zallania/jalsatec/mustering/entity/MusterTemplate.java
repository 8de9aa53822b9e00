package com.zallania.jalsatec.mustering.entity;

import java.io.Serializable;

public class MusterTemplate implements Serializable {

    private long creatorId;
    private String name = "";
    private int type;

    public long getCreatorId() {
        return creatorId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
