/*
 * Styles a range of characters in a TextView. Each method wraps tipString in a SpannableString,
 * marks the characters from indexStart up to but not including indexEnd with a ClickableSpan and a
 * TextAppearanceSpan, and hands the result to the TextView as spannable text. The overloads differ
 * in where the style comes from, whether a movement method is installed so touches reach the span,
 * whether gravity is forced left, and who handles the click. indexStart and indexEnd must lie
 * within the string, with start not after end, or setSpan throws.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import logging.Logger;

public class SpannableUtil {

    /**
     * Only styles the range; no movement method is installed, so the view is not set up to deliver
     * touches to the span.
     */
    public static void initResourceDocTextViewColor(String tipString, TextView tipTextView, Context context,
                                                    int indexStart, int indexEnd, int styleTxt) {
        SpannableString spannableString = new SpannableString(tipString);

        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the range in the paint's link color and turns off the underline a
                // ClickableSpan would otherwise draw.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        };

        // INCLUSIVE_EXCLUSIVE lets text later inserted at indexStart join the clickable range,
        // while the appearance span below excludes both ends.
        spannableString.setSpan(clickableSpan1, indexStart, indexEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, styleTxt),
                indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // BufferType.SPANNABLE makes the view keep its text as a Spannable, so the spans stay
        // attached to it.
        tipTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public static void initTextViewColor(String tipString, TextView tipTextView, Context context,
                                         int indexStart, int indexEnd) {
        SpannableString spannableString = new SpannableString(tipString);

        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        };

        spannableString.setSpan(clickableSpan1, indexStart, indexEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Uses the fixed org_alert_item_text_style instead of a caller-given style.
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.org_alert_item_text_style),
                indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // The movement method makes the TextView route touches to it, which is how a
        // ClickableSpan's onClick gets called; here that onClick is empty.
        tipTextView.setMovementMethod(CustomLinkMovementMethod.getInstance());
        tipTextView.setGravity(Gravity.LEFT);
    }

    /**
     * Same as the overload above, but with a caller-given style and no movement method.
     */
    public static void initTextViewColor(String tipString, TextView tipTextView, Context context,
                                         int indexStart, int indexEnd, int styleTxt) {
        SpannableString spannableString = new SpannableString(tipString);

        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }
        };

        spannableString.setSpan(clickableSpan1, indexStart, indexEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, styleTxt),
                indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        tipTextView.setGravity(Gravity.LEFT);
    }

    /**
     * Uses the caller's span as is, so its own updateDrawState and onClick decide its look and
     * click behaviour.
     */
    public static void initTextViewColor(String tipString, TextView tipTextView, Context context,
                                         int indexStart, int indexEnd, int styleTxt, ClickableSpan clickableSpan) {
        SpannableString spannableString = new SpannableString(tipString);
        spannableString.setSpan(clickableSpan, indexStart, indexEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, styleTxt),
                indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        tipTextView.setMovementMethod(CustomLinkMovementMethod.getInstance());
        tipTextView.setGravity(Gravity.LEFT);
    }

    /**
     * The span here only logs; the actual click handling is the listener, which is set on the
     * whole TextView.
     */
    public static void initTextViewColor(String tipString, TextView tipTextView, Context context,
                                         int indexStart, int indexEnd, int styleTxt, View.OnClickListener listener) {
        SpannableString spannableString = new SpannableString(tipString);

        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Logger.d("devlog","ClickableSpan1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan1, indexStart, indexEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(context, styleTxt),
                indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        tipTextView.setMovementMethod(CustomLinkMovementMethod.getInstance());
        tipTextView.setGravity(Gravity.LEFT);
        // A tap anywhere on the view, not just inside the range, reaches listener; a null listener
        // would throw on the first click.
        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("devlog","ClickableSpan3");
                listener.onClick(v);
            }
        });
    }
}
