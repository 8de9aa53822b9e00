package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportBundle implements Serializable {

    private String author = "";
    private List<ReportEntry> entries = new ArrayList<>();
    private byte level;
    private long timestamp;
    private String title = "";

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getDate() {
        return timestamp;
    }

    public List<ReportEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ReportEntry> entries) {
        this.entries = entries;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    // jalsatec_news_res fills a pushed item under its wire names; NewsDao, the news screen and
    // ImagePreloadThread read the same values as title (id), timestamp (date), author (content)
    // and level (type).
    public void setNewsContent(String newsContent) {
        this.author = newsContent;
    }

    public void setNewsDate(int newsDate) {
        this.timestamp = newsDate;
    }

    public String getNewsId() {
        return title;
    }

    public void setNewsId(String newsId) {
        this.title = newsId;
    }

    public void setNewsType(byte newsType) {
        this.level = newsType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
