/*
 * Holds an entry with a code, title, summary, keyword, prefix and separator, counters, two string
 * lists, and a set of alert fields such as ids, times, types, sender details and unit lists. Its
 * one piece of logic is a shared comparator that orders strings by their pinyin form, and setNames
 * applies it to the incoming list before storing it. Every other accessor just stores or returns a
 * field. String fields start as "" (separator as a single space) and lists start empty, but the
 * setters accept null.
 */
package com.zallania.android.mobile_emergency.app.entity;

import android.annotation.SuppressLint;

import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortableEntry implements Serializable {

    private String code = "";
    private String title = "";
    private String summary = "";
    private String keyword = "";
    private String prefix = "";
    private String separator = " ";
    private long lastModified;
    private int rank = 0;
    private int count = 0;
    private long fileSize;
    private List<String> names = new ArrayList<>();
    private List<String> selected = new ArrayList<>();
    private String label = "";
    private String note = "";
    /**
     * Static, so one comparator instance is shared by every SortableEntry.
     */
    static Comparator<String> nameComparator = new Comparator<String>() {
        @Override
        @SuppressLint("DefaultLocale")
        public int compare(String lhs, String rhs) {
            // Each side is converted with PinyinHelper.toPinyin, then trimmed and lowercased
            // before comparing, so letter case and surrounding spaces in the converted form do not
            // change the order.
            String pinyin1 = PinyinHelper.toPinyin(lhs).trim().toLowerCase();
            String pinyin2 = PinyinHelper.toPinyin(rhs).trim().toLowerCase();

            int result = pinyin1.compareTo(pinyin2);
            if (result != 0) {
                // Collections.sort reads only the sign of the result, so 2 places lhs after rhs
                // and -1 places it before. For example, converted forms "li" and "wang" give a
                // negative compareTo, which returns -1 and puts "li" first.
                return (result > 0) ? 2 : -1;
            } else {
                return 0;
            }
        }

    };

    public void setCount(int count) {
        this.count = count;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getNote() {
        return note;
    }

    public int getRank() {
        return rank;
    }

    public String getPrefix() {
        return prefix;
    }

    public List<String> getNames() {
        return names;
    }

    public String getSeparator() {
        return separator;
    }

    public String getTitle() {
        return title;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getSummary() {
        return summary;
    }

    public String getCode() {
        return code;
    }

    public List<String> getSelected() {
        return selected;
    }

    public int getCount() {
        return count;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLabel() {
        return label;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setNames(List<String> names) {
        // Sorts the caller's list in place before keeping it, so the caller sees the new order
        // too. A null list throws NullPointerException, and an unmodifiable list throws
        // UnsupportedOperationException.
        Collections.sort(names, nameComparator);
        this.names = names;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSelected(List<String> selected) {
        // Unlike setNames, stores the selected list without sorting it.
        this.selected = selected;
    }

    /**
     * The alert fields below are separate from those above. alertId, alertTime and time are long,
     * alertScope is int, and the rest are strings starting as "" or string lists starting empty.
     */
    private String action = "";
    private long alertId;
    private String alertInfo = "";
    private int alertScope;
    private String alertSoundType = "";
    private long alertTime;
    private String alertType = "";
    private List<String> alertUnits = new ArrayList<>();
    private String audioType = "";
    private String districtName = "";
    private String id = "";
    private String senderAccount = "";
    private String senderName = "";
    private List<String> senderUnits = new ArrayList<>();
    private String source = "";
    private long time;
    private String type = "";

    public void setAction(String action) {
        this.action = action;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public void setAlertInfo(String alertInfo) {
        this.alertInfo = alertInfo;
    }

    public void setAlertScope(int alertScope) {
        this.alertScope = alertScope;
    }

    public void setAlertSoundType(String alertSoundType) {
        this.alertSoundType = alertSoundType;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public void setAlertUnits(List<String> alertUnits) {
        this.alertUnits = alertUnits;
    }

    public String getAudioType() {
        return audioType;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getId() {
        return id;
    }

    public void setSenderAccount(String senderAccount) {
        this.senderAccount = senderAccount;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderUnits(List<String> senderUnits) {
        this.senderUnits = senderUnits;
    }

    public String getSource() {
        return source;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
