/*
 * Supplies shared comparators: two order AlertMessage objects by their point value in opposite
 * directions, and one orders strings after trimming and lowercasing them.
 */
package com.jalsatec.alarm.utils;

import android.annotation.SuppressLint;

import model.AlertMessage;

import java.util.Comparator;

public class Comparators {
    /**
     * Higher point sorts first; returns 1 or -1, or 0 when points are equal.
     */
    public static final Comparator<AlertMessage> DESCENDING_BY_POINT = new Comparator<AlertMessage>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(AlertMessage lhs, AlertMessage rhs) {
            if (lhs.getPoint() < rhs.getPoint()) {
                return 1;
            } else if (lhs.getPoint() > rhs.getPoint()) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Lower point sorts first; returns 1 or -1, or 0 when points are equal.
     */
    public static final Comparator<AlertMessage> ASCENDING_BY_POINT = new Comparator<AlertMessage>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(AlertMessage lhs, AlertMessage rhs) {
            if (lhs.getPoint() > rhs.getPoint()) {
                return 1;
            } else if (lhs.getPoint() < rhs.getPoint()) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Trims and lowercases both sides in the default locale, then returns 2 when lhs sorts later,
     * -1 when it sorts earlier and 0 when equal; for example " Apple" against "banana" gives -1,
     * and "B" against "a " gives 2.
     */
    public static final Comparator<String> CASE_INSENSITIVE_ORDER = new Comparator<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(String lhs, String rhs) {
            int diff = lhs.trim().toLowerCase().compareTo(rhs.trim().toLowerCase());
            if (diff != 0) {
                if (diff > 0) {
                    return 2;
                } else {
                    return -1;
                }
            }
            return 0;
        }
    };
}
