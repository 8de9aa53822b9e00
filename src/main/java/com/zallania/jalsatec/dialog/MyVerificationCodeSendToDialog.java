/*
 * Builds a themed single-choice dialog from a string array. The Builder collects a title message,
 * button texts and click listeners; create inflates the layout, fills its list, wires both buttons
 * and returns the dialog. The setters must run before create, because create reads the stored
 * fields once. The chosen position travels through two public static ints that every Builder
 * shares: create seeds pendingIndex with the default index, and a positive click copies it into
 * confirmedIndex just before the positive listener runs.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.adapter.ChooseVerificationTypeAdapter;

public class MyVerificationCodeSendToDialog extends Dialog {


    private Context context;

    public MyVerificationCodeSendToDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyVerificationCodeSendToDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Starts as the empty string, so without setMessage the title shows blank text rather than
         * receiving null.
         */
        private String message = "";
        private String positiveText;
        private String negativeText;
        private View customView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        boolean hideNegative = false;
        /**
         * Static, so one value serves every Builder and every dialog of this kind. Each create
         * call resets it to its defIndex.
         */
        public static int pendingIndex = 0;
        /**
         * Holds the index from the most recent positive click and keeps it across dialogs until
         * the next positive click, so a positive listener can read it.
         */
        public static int confirmedIndex = 0;
        TextView titleView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * listStr may be null, in which case the list gets no adapter and stays empty. defIndex is
         * stored without any range check against the array length.
         */
        public MyVerificationCodeSendToDialog create(final String[] listStr, int defIndex) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyVerificationCodeSendToDialog dialog = new MyVerificationCodeSendToDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_item_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView mListview = (ListView) layout.findViewById(R.id.lv_list);
            pendingIndex = defIndex;
            if (listStr != null) {
                mListview.setAdapter(new ChooseVerificationTypeAdapter(context, listStr));
            }
            final Button positiveButton = (Button) layout
                    .findViewById(R.id.positive_btn);
            final Button negativeButton = (Button) layout
                    .findViewById(R.id.negitive_btn);
            titleView = (TextView) layout.findViewById(R.id.tv_title);
            titleView.setText(message);
            // GONE removes the hidden button from layout entirely, so it takes no space.
            if (hideNegative) {
                negativeButton.setVisibility(View.GONE);
            }

            // set the confirm button
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    confirmedIndex = pendingIndex;
                    // A missing listener is skipped; an exception from the listener is passed on.
                    // Clicking never dismisses the dialog; the listener has to.
                    try {
                        if (Builder.this.positiveListener != null) {
                            Builder.this.positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // set the cancel button
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Without a listener, the cancel button falls back to dismissing the
                        // dialog. With a listener, closing the dialog is left to that listener.
                        if (negativeListener == null) {
                            dialog.dismiss();
                        } else {
                            negativeListener
                                    .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            // addContentView has already attached the layout. setContentView clears the content
            // area and attaches it again as the only content with full-size parameters, so one
            // copy ends up in the window.
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot sit in a setter chain. It only has
         * effect if called before create.
         */
        public void setNegativeHidden(boolean b) {
            this.hideNegative = b;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Looks up the string resource through the Builder's context.
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Static accessor that lets code holding a Builder read back the listener it was given.
         */
        public static DialogInterface.OnClickListener getNegativeListener(
                Builder builder) {
            return builder.negativeListener;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public static DialogInterface.OnClickListener getPositiveListener(
                Builder builder) {
            return builder.positiveListener;
        }
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


    }
}
