/*
 * Pairs a list of ResponseHeader items with a separate total. setItems does not update total, so
 * it can differ from items.size().
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.util.ArrayList;
import java.util.List;

public class ItemPage {
    int total;

    List<ResponseHeader> items = new ArrayList<>();


    public int getTotal() {
        return total;
    }

    public List<ResponseHeader> getItems() {
        return items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(List<ResponseHeader> items) {
        this.items = items;
    }
}
