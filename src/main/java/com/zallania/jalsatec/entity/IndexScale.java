/*
 * Pairs an index with a scale, both plain ints with no range checks; a new instance starts at
 * index 0 and scale 1.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class IndexScale implements Serializable{
    private int index;
    private int scale;
    public IndexScale() {
        super();
        index=0;
        scale=1;
    }

    public int getIndex() {
        return index;
    }

    public int getScale() {
        return scale;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
