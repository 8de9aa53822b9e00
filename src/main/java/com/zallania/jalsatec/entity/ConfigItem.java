package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ConfigItem implements Serializable {

    private boolean enabled;
    private String hint = "";
    private String label = "";
    private String name = "";
    private int priority;
    private float size;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public long getWeight() {
        return (long) size;
    }
}
