package com.zallania.jalsatec.utils;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * The link movement method SpannableUtil sets on its text views, so their clickable spans get the
 * touches. One shared instance.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
    private static CustomLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomLinkMovementMethod();
        }
        return instance;
    }
}
