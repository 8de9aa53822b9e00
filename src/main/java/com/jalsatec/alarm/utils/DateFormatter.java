/*
 * Formats an epoch-millisecond timestamp as text with a date pattern read from the app's string
 * resources, creating a new formatter on each call.
 */
package com.jalsatec.alarm.utils;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
  public static String formatDate(long timestamp) {
    SimpleDateFormat df = new SimpleDateFormat(MyApplication.getInstance().getString(R.string.sd7_date_format));
    return df.format(new Date(timestamp));
  }
}
