/*
 * Builds a themed dialog whose content is the inflated chat "at" layout, full width and wrapped in
 * height. A Builder gathers text, a message, button labels and listeners through setters, and
 * create(items) then inflates the layout and attaches it to a new dialog using the MyDialogTheme
 * style. The setters only store values on the builder. The resource-id setters and create all use
 * the builder's context, so that context must be non-null before any of them runs.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatAtDialog extends Dialog {
    private Context context;
    /**
     * Keeps the context on this instance; the themed constructor below passes the theme to Dialog
     * and does not set this field.
     */
    public ChatAtDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ChatAtDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects display settings before the dialog exists; each setter overwrites the previous
     * value, so the last call wins.
     */
    public static class Builder {
        private Context context;
        private EditText editText;
        private String text;
        private String message = "";
        private String positiveText;
        private String negativeText;
        private View customView;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        /**
         * Starts as an empty ArrayList rather than null.
         */
        List<ProfileInfo> items = new ArrayList<>();


        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates with a null parent, which is why the InflateParams lint is suppressed. Because
         * there is no parent, addContentView supplies the MATCH_PARENT width and WRAP_CONTENT
         * height. The dialog is returned without being shown, so the caller must call show().
         */
        public ChatAtDialog create(List<ProfileInfo> items) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final ChatAtDialog dialog = new ChatAtDialog(context,
                    R.style.MyDialogTheme);
            // get the layout
            @SuppressLint("InflateParams") View layout = inflater
                    .inflate(R.layout.my_choose_chat_at_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));



            return dialog;
        }






        public String getText() {
            return text;
        }

        /**
         * Resolves a string resource through the context. getText returns a CharSequence, so the
         * cast assumes a plain string resource; a styled one returns a Spanned and the cast throws
         * ClassCastException.
         */
        public void setText(int text) {
            this.text = (String) context.getText(text);
        }

        public void setText(String text) {
            this.text = text;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * Chainable; the label is resolved from a resource id with the same String cast as
         * setText(int).
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the dialog message from a String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the dialog message from a string resource
         */
        public Builder setMessage(int message) {
            // Same String cast rule as setText(int): the resource must be unstyled text.
            this.message = (String) context.getText(message);
            return this;
        }

    }
}
