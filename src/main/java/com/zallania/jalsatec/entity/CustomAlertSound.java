package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class CustomAlertSound implements Serializable {

    private String name = "";

    public String getName() {
        return name;
    }
}
