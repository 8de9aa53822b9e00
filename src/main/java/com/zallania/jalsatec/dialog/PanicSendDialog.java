/*
 * Builds a themed dialog from the view_panic_send_information layout and lets callers change its
 * info text after creation. create inflates the layout, keeps its tv_send_panic_info view on the
 * builder and installs the layout as the dialog content; setInfo then writes into that kept view.
 * infoView is looked up only in create, so setInfo has no effect until create has run. A later
 * create call points setInfo at the newest layout. limit and maxCount are static and shared by all
 * builders.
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

public class PanicSendDialog extends Dialog {
    private Context context;
    public PanicSendDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PanicSendDialog(Context context, int theme) {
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
         * Set by create and null before it; setInfo checks for that null.
         */
        TextView infoView;
        /**
         * Static, so every builder reads and writes the same value; starts at 0.
         */
        public static int limit ;
        public static int maxCount ;
        TextView contentView ;
        /**
         * Stored through setItemBuilder; it has the MyItemDialog.ItemSelectionListener type.
         */
        MyItemDialog.ItemSelectionListener itemSelectionListener ;
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Returns the dialog unshown. Each call inflates a new layout and replaces infoView, so
         * the builder tracks only the newest dialog.
         */
        public PanicSendDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final PanicSendDialog dialog = new PanicSendDialog(context,
                    R.style.MyDialogTheme);

            // get the layout
            @SuppressLint("InflateParams") View layout = inflater
                    .inflate(R.layout.view_panic_send_information, null);
            // Looked up before the layout is attached so that setInfo can reach it later through
            // the builder.
            infoView = layout.findViewById(R.id.tv_send_panic_info) ;
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Installs the same view as the window content after addContentView has already added
            // it.
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * Void rather than chainable; it only stores the flag.
         */
        public void setHideNegative(boolean hide) {
            hideNegative = hide;
        }

        /**
         * The resource text is cast to String, so the resource must be unstyled text.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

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

        /**
         * Writes directly to the created dialog's view, so it also updates a dialog that is
         * already shown. Calls made before create are dropped. Like any TextView update, it must
         * run on the UI thread.
         */
        public void  setInfo(String info){
            if (infoView!= null){
                infoView.setText(info);
            }
        }

        /**
         * Despite the name, this stores a selection listener and does not build anything.
         */
        public void setItemBuilder(MyItemDialog.ItemSelectionListener listener){
            this.itemSelectionListener = listener ;
        }

    }
    /**
     * Single no-argument confirmation hook.
     */
    public interface Callback {
        void onConfirm();
    }

}
