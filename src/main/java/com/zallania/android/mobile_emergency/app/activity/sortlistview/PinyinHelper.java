package com.zallania.android.mobile_emergency.app.activity.sortlistview;

import android.icu.text.Transliterator;

/**
 * Sort key of a name: Chinese characters are spelled in pinyin (without tones), other text is kept
 * as it is. The lists sort by the key that this returns.
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return getInstance().transliterator.transliterate(text);
            }
        }
        return text;
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }

    public static String getPinYin(String text) {
        return toPinyin(text);
    }

    public static String toSortKey(String text) {
        return toPinyin(text);
    }

    public static String getSortKey(String text) {
        return toPinyin(text);
    }
}
