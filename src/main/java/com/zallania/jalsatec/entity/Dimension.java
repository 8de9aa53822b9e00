/*
 * Stores a width, a height and an optional depth as mutable ints.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Dimension  implements Serializable {
    private int width;
    private int depth;
    private int height;
    /**
     * The arguments go in the order width, height, depth, so new Dimension(4, 3, 2) gives width 4,
     * height 3 and depth 2.
     */
    public Dimension(int width, int height, int depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }
    /**
     * Delegates with depth 0, so new Dimension(4, 3) equals new Dimension(4, 3, 0).
     */
    public Dimension(int width, int height) {
        this(width, height, 0);
    }
    public int getWidth() {
        return width;
    }
    public int getDepth() {
        return depth;
    }
    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
