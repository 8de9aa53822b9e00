/*
 * Holds one record as seven fields: title, summary, three strings that start empty, an int, and a
 * list of OptionItem that starts as an empty ArrayList. Plain getters and setters read these
 * fields. A second set of accessors further down reads and writes the same fields under other
 * names, so each value has two access paths and a write through either one is seen by both.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Article implements Serializable {

	private String title;

	private String summary;

	private String author = "";

	private String note = "";

	private String label = "";

	private int order;

	/**
	 * setEntries replaces this list reference; passing null makes both getEntries and getOptions
	 * return null.
	 */
	private List<OptionItem> entries = new ArrayList<>();

	public String getAuthor() {
		return author;
	}

	public String getLabel() {
		return label;
	}

	public String getNote() {
		return note;
	}

	public int getOrder() {
		return order;
	}

	public List<OptionItem> getEntries() {
		return entries;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setEntries(List<OptionItem> entries) {
		this.entries = entries;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

    // The checklist screen names the same fields as the answer, check value, comment, options,
    // time stamp and type; its rows (DisastrDetailsAdapter) name them as above.
    public String getAnswer() {
        return author;
    }

    public void setAnswer(String answer) {
        this.author = answer;
    }

    public int getCheckValue() {
        return order;
    }

    public void setCheckValue(int checkValue) {
        this.order = checkValue;
    }

    public String getComment() {
        return label;
    }

    public void setComment(String comment) {
        this.label = comment;
    }

    /**
     * Returns the very list held in entries, so adding or removing items here changes what
     * getEntries sees.
     */
    public List<OptionItem> getOptions() {
        return entries;
    }

    public String getTimestamp() {
        return note;
    }

    public void setTimestamp(String timestamp) {
        this.note = timestamp;
    }

    /**
     * Reads summary; there is no setter under this name, so setSummary is the way to change it.
     */
    public String getType() {
        return summary;
    }
}
