/*
 * Static helpers to build, parse and format java.util.Date values; the class cannot be
 * instantiated.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.content.Context;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.AppLanguageUtils;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateUtils implements Serializable {

	private static final long serialVersionUID = -3098985139095632110L;

	private DateUtils() {

	}

	public static Date makeDate(int year, int month, int day, int hourOfDay, int minute, int seconds) {
		Calendar c = new GregorianCalendar();
		// month is zero-based as in Calendar. Milliseconds are not cleared, so they keep the value
		// from the current time.
		c.set(year, month, day, hourOfDay, minute, seconds);
		return c.getTime();
	}

	public static Date parseDate(String stringToConvert, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		ParsePosition pp = new ParsePosition(0);
		// The ParsePosition overload returns null instead of throwing when the text does not
		// match.
		return formatter.parse(stringToConvert, pp);
	}

	public static String formatDate(Context context,long time) {
		// The pattern is the two string resources joined by a space, applied in the locale that
		// AppLanguageUtils.getMyLocal returns.
		SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.date_format1)+" "+context.getString(R.string.date_format4),AppLanguageUtils.getMyLocal());
		return formatter.format(new Date(time));
	}

}
