package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ReportEntry implements Serializable {

    private String author = "";
    private String category = "";
    private long createTime;
    private String id = "";
    private String imageUrl = "";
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

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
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
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
