package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ReportEntry implements Serializable {

    private String author = "";
    private String category = "";
    private long createTime;
    private int score;
    private String status = "";
    private String title = "";

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    // The news list (ExtendGroupActivity) sets the item id as title, its title as author, the
    // image url as category and the page url as status; the news rows read them as id (the page
    // a tap opens), image url and title.
    public String getId() {
        return status;
    }

    public String getImageUrl() {
        return category;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return author;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
