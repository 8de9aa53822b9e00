package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * entries starts as an empty list, and setEntries can replace it with null. title and summary
 * start null; author, note and label start as "".
 */
public class Article implements Serializable {

	private String title;

	private String summary;

	private String author = "";

	private String note = "";

	private String label = "";

	private int order;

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

    private String answer = "";
    private int checkValue;
    private String comment = "";
    private List<OptionItem> options = new ArrayList<>();
    private String timestamp = "";
    private String type = "";

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getCheckValue() {
        return checkValue;
    }

    public void setCheckValue(int checkValue) {
        this.checkValue = checkValue;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<OptionItem> getOptions() {
        return options;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }
}
