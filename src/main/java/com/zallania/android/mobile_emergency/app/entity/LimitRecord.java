/*
 * Serializable record pairing a label with a limit and a count, keyed by a nullable Long id.
 * Nothing here compares count with limit or stops count from going past it.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class LimitRecord implements Serializable {
    private Long id;

    private String label;

    private int limit;

    private int count;

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
