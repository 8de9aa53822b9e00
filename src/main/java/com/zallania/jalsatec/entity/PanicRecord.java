package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class PanicRecord implements Serializable {

    private long userId;

    public long getUserId() {
        return userId;
    }
}
