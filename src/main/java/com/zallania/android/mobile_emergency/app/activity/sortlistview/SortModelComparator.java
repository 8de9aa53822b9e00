/*
 * Orders SortModel items by their sort letters: "@" comes before any other letter, "#" after any
 * other letter, and all other letters compare as plain strings, so "@" < "A" < "Z" < "#".
 */
package com.zallania.android.mobile_emergency.app.activity.sortlistview;

import java.util.Comparator;

public class SortModelComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        int flag = 0;
        // Equal letters must return 0 before the special cases are checked, so that "@" compared
        // with "@" is not reported as smaller.
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            flag = 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            flag = -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            flag = 1;
        } else {
            flag = o1.getSortLetters().compareTo(o2.getSortLetters());
        }
        return flag;
    }

}
