package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class OrderList implements Serializable {

    private String items = "";
    private int total;

    public String getItems() {
        return items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
