package com.zallania.jalsatec.utils;

import android.text.InputFilter;

/**
 * Limits an input to a number of characters.
 */
public class TextCharacterCountFilter extends InputFilter.LengthFilter {

    public TextCharacterCountFilter(int maxLength) {
        super(maxLength);
    }
}
