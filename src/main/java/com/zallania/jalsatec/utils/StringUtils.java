package com.zallania.jalsatec.utils;

public class StringUtils {

    /** True for a non-empty string of the digits 0-9 only. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
