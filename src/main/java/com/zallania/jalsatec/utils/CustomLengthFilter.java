package com.zallania.jalsatec.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits an input to a number of characters, where a character outside ASCII counts as two.
 */
public class CustomLengthFilter implements InputFilter {
    private final int maxLength;

    public CustomLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    static int weight(CharSequence s, int start, int end) {
        int n = 0;
        for (int i = start; i < end; i++) {
            n += s.charAt(i) < 128 ? 1 : 2;
        }
        return n;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int room = maxLength - (weight(dest, 0, dest.length()) - weight(dest, dstart, dend));
        int i = start;
        while (i < end && weight(source, i, i + 1) <= room) {
            room -= weight(source, i, i + 1);
            i++;
        }
        return i == end ? null : source.subSequence(start, i);
    }
}
