/*
 * Creates a themed dialog from the my_item_dialog layout, sized full width with wrap-content
 * height, and returns it unshown. The Builder stores a title, button labels, listeners, a custom
 * view and a hide-negative flag through setters, and create inflates the layout on the builder's
 * context. itemLimit and itemCount are static, so all Builder instances share one value of each.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;

import java.util.List;

public class ItemDialog extends Dialog {
    private Context context;
    public ItemDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Applies the given theme; unlike the one-argument constructor, it leaves this class's context
     * field null.
     */
    public ItemDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private View customView;
        boolean hideNegative = false;
        /**
         * Static: a write through one builder is seen by every other builder, and the value
         * outlives any dialog. Both start at 0 as int defaults.
         */
        public static int itemLimit;
        public static int itemCount ;
        TextView textView ;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates with a null parent, so the params passed to addContentView set the size.
         * Returns the dialog without showing it; the caller must call show().
         */
        public ItemDialog create(List<SchoolContact> contact_list, int type) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final ItemDialog dialog = new ItemDialog(context,
                    R.style.MyDialogTheme);

            // get the layout
            @SuppressLint("InflateParams") View layout = inflater
                    .inflate(R.layout.my_item_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * Void rather than chainable, so it cannot sit inside a setter chain.
         */
        public void setHideNegative(boolean hide) {
            hideNegative = hide;
        }

        /**
         * The resource text is cast to String; a styled string resource yields a Spanned and the
         * cast throws ClassCastException.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Chainable and stores the label as given, with no resource lookup.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }




    }
    /**
     * Single no-argument confirmation hook.
     */
    public interface Callback {
        void onConfirm();
    }
}
