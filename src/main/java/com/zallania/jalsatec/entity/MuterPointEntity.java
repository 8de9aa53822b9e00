package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class MuterPointEntity implements Serializable {

    private String name = "";
    private String uuid = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
