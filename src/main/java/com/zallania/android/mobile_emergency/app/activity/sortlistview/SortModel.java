package com.zallania.android.mobile_emergency.app.activity.sortlistview;

import java.io.Serializable;

public class SortModel implements Serializable {

    private String sortLetters = "";

    public String getSortLetters() {
        return sortLetters;
    }
}
