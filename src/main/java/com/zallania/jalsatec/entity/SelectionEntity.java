/*
 * Holds a title, a subtitle and a list of selected integer indexes. The constructor gives only the
 * list a value, an empty ArrayList, so getTitle and getSubtitle return null until they are set.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectionEntity implements Serializable{
    private String title;
    private String subtitle;
    private List<Integer> selectedIndexes;
    public SelectionEntity() {
        super();
        selectedIndexes=new ArrayList<Integer>();
    }

    public List<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Stores the caller's list itself, so later edits the caller makes show here.
     */
    public void setSelectedIndexes(List<Integer> selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
