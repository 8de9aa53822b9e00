/*
 * Holds one attachment chosen by the user: a Uri, a kind code taken from the TYPE_ constants, a
 * display name and a selection flag, each changed only through plain setters.
 */
package com.zallania.jalsatec.entity;

import android.net.Uri;

import java.io.Serializable;

public class AttachmentItem implements Serializable {

    /**
     * Stays null until setUri is called, so callers must check it before using it.
     */
    private Uri uri = null;

    /**
     * Holds one of TYPE_NONE to TYPE_FILE (0 to 3) and starts at TYPE_NONE; setType does not check
     * its argument, so any int is stored.
     */
    private int type = 0;

    /**
     *
     * 名称
     */
    private String name = "";

    private boolean selected = false;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }


    public static final int TYPE_NONE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FILE = 3;
}
