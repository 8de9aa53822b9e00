/*
 * Builds a terms-and-privacy dialog whose message holds two tappable links. createTermDialog picks
 * a message string, finds four bracketed markers in it and removes them, then turns the two
 * stretches they enclosed into ClickableSpans that open MyWebView on Constants.URL_TERMS or
 * Constants.URL_PRIVACY. The Builder's title, button texts, listeners and its hideNegative and
 * positiveRed flags must be set before that call, because it reads them once while building.
 * buildLinkedText applies the same styling at fixed offsets, with links that do nothing when
 * tapped.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

public class MyTermPrivacyDialog extends Dialog {

    private Context context;

    public MyTermPrivacyDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * createTermDialog uses this themed constructor; only the one-argument constructor stores the
     * context field.
     */
    public MyTermPrivacyDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        TextView messageView;
        TextView titleView;
        TextView panicTimeView;
        View splitLineView;

        boolean hideNegative = false;
        boolean positiveRed = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Lets the anonymous span classes reach the Builder's context through Builder.this when a
         * link is tapped.
         */
        static Context getContext(Builder builder) {
            return builder.context;
        }

        /**
         * Each call builds a new dialog and reassigns the view fields; the caller still has to
         * show it.
         */
        public MyTermPrivacyDialog createTermDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyTermPrivacyDialog dialog = new MyTermPrivacyDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_message_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            Button negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
            messageView = (TextView) layout.findViewById(R.id.tv_msg);
            titleView = (TextView) layout.findViewById(R.id.tv_title);
            panicTimeView = (TextView) layout.findViewById(R.id.tv_panic_time);
            splitLineView = layout.findViewById(R.id.split_botton_line);

            // Under LoginActivity a different string resource is used; either one must contain
            // [%1] to [%4], each once and in that order.
            String temp = context.getString(R.string.MyTermPrivacyDialog_str1);
            if(Constants.mContext instanceof LoginActivity){
                temp = context.getString(R.string.LoginActivity_str6);
            }
            // Each position is moved back by the length of the markers already removed before it,
            // so it indexes the cleaned text. For example, "Read [%1]Terms[%2] and
            // [%3]Privacy[%4]." gives 5, 14-4=10, 23-8=15 and 34-12=22, which in "Read Terms and
            // Privacy." cover exactly Terms (5..10) and Privacy (15..22). A missing or misordered
            // marker gives negative or reversed offsets, and setSpan rejects them with an
            // exception.
            final int pos1start = temp.indexOf("[%1]");
            final int pos1end =  temp.indexOf("[%2]") - 4;// [%2] 和 [%1]均有4个字符
            final int pos2start =  temp.indexOf("[%3]") - 8;// 前两个甲依次减4
            final int pos2end =  temp.indexOf("[%4]") - 12;

            String msg = temp.replace("[%1]", "").replace("[%2]","").replace("[%3]","").replace("[%4]","");// 替换正常
            SpannableString spanStr = new SpannableString(msg);

            // Tapping opens MyWebView with the terms URL and type 3; nothing happens when
            // URL_TERMS is null or empty.
            ClickableSpan clkSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View arg0) {
                    // the is termsOfServiceLink
                    if(Constants.URL_TERMS != null && !"".equals(Constants.URL_TERMS)) {

                        Intent intent = new Intent();

                        intent.setClass(Builder.getContext(Builder.this) , MyWebView.class);//跳转到新的页面
                        intent.putExtra("type",3);
                        intent.putExtra("url",Constants.URL_TERMS);
                        Builder.getContext(Builder.this).startActivity(intent);
                    }
                }

                // Overridden without calling super, so the link keeps the paint's link colour but
                // loses the default underline; clkSpan2 draws the same way.
                public void updateDrawState(TextPaint ds) {

                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);

                }
            };
            // Same as the terms link, but with the privacy URL and type 4.
            ClickableSpan clkSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View arg0) {
                    // the is privacyPolicyLink
                    if(Constants.URL_PRIVACY != null && !"".equals(Constants.URL_PRIVACY)) {

                        Intent intent = new Intent();

                        intent.setClass(Builder.getContext(Builder.this) , MyWebView.class);//跳转到新的页面
                        intent.putExtra("type",4);
                        intent.putExtra("url",Constants.URL_PRIVACY);
                        Builder.getContext(Builder.this).startActivity(intent);
                    }
                }

                public void updateDrawState(TextPaint ds) {

                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);

                }
            };

            // Each range gets a clickable span and a text-appearance style; the inclusive or
            // exclusive flags only matter if the text is edited later.
            spanStr.setSpan(clkSpan1, pos1start, pos1end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(clkSpan2, pos2start, pos2end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textSpan1 = new TextAppearanceSpan(context,R.style.MyTermPrivacyDialog_text_style);
            TextAppearanceSpan textSpan2 = new TextAppearanceSpan(context,R.style.MyTermPrivacyDialog_text_style);
            spanStr.setSpan(textSpan1, pos1start, pos1end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(textSpan2, pos2start, pos2end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            messageView.setText(spanStr,TextView.BufferType.SPANNABLE);
            // Without LinkMovementMethod the TextView would not route touches to the
            // ClickableSpans, and the links could not be tapped.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());

            messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            // set the title
            if (title == null || title.equals("")) title = context.getString(R.string.dialog_title);
            titleView.setText(title);

            // Hiding the negative button also hides the split line between the two buttons.
            if (hideNegative) {
                negativeButton.setVisibility(View.GONE);
                splitLineView.setVisibility(View.GONE);
            }
            if (positiveRed) positiveButton.setTextColor(context.getResources().getColor(R.color.red));
            // set the confirm button
            positiveButton.setText(positiveText);
            // The listener fields are read at tap time with no null check, so each listener must
            // be set before its button is tapped.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            // set the cancel button
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Read only when createTermDialog builds the dialog, so this flag and hideNegative must be
         * set before that call.
         */
        public void setPositiveRed(boolean positiveRed) {
            this.positiveRed = positiveRed;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public void setHideNegative(boolean hideNegative) {
            this.hideNegative = hideNegative;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText  rid
         * @return builder
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText  string
         * @return builder
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title  rid
         * @return builder
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title  string
         * @return builder
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Applies link and text styling at the fixed ranges 35..51 and 90..104 of sourText, so the
     * text must be at least 104 characters long or setSpan throws. These spans keep
     * ClickableSpan's default drawing, their onClick handlers do nothing, and the context is used
     * only to load the text style.
     */
    public static SpannableString buildLinkedText(String sourText, Context context){
        SpannableString spanStr = new SpannableString(sourText);
        ClickableSpan clkSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
                // the is termsOfServiceLink
            }
        };
        ClickableSpan clkSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View arg0) {
                // the is privacyPolicyLink
            }
        };
        spanStr.setSpan(clkSpan1, 35, 51, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(clkSpan2, 90, 104, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextAppearanceSpan textSpan1 = new TextAppearanceSpan(context,R.style.MyTermPrivacyDialog_text_style);
        TextAppearanceSpan textSpan2 = new TextAppearanceSpan(context,R.style.MyTermPrivacyDialog_text_style);
        spanStr.setSpan(textSpan1, 35, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(textSpan2, 90, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }
}
