package com.zallania.jalsatec.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Date and time for display, in the device's date format and its 12/24-hour setting.
 */
public class DateFormatUtils {

    /** A time given in seconds since 1970. */
    public static String secondFormat(Context context, long seconds) {
        return timeMillisFormat(context, seconds * 1000L);
    }

    public static String timeMillisFormat(Context context, long millis) {
        Date date = new Date(millis);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
