package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderList implements Serializable {

    private List<AlertRecord> items = new ArrayList<>();
    private int total;

    public List<AlertRecord> getItems() {
        return items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
