/*
 * Builds a themed dialog that shows a broadcast's name and sender under a title, with a positive
 * and an optional negative button, and can later change the name and sender in place. The caller
 * sets the title, button texts, listeners and hideNegative on the Builder before create, which
 * reads them when it builds the views. updateContent works on the views kept from the latest
 * create call and does nothing before one.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

public class MyBSTRevDialog extends Dialog {

    private Context context = null;

    public MyBSTRevDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyBSTRevDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps the title, name and sender views from create so updateContent can change the text
     * later without building a new dialog.
     */
    public static class Builder {
        private String title;
        private String message;

        private String positiveText;
        private String negativeText;
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View customView;
        private EditText inputField;
        /**
         * Read only inside create, so changing it afterwards does not affect a dialog that already
         * exists.
         */
        boolean hideNegative = false;
        TextView titleView, nameView, senderView;
        View splitLine;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The title and button texts are read now, but the listeners are read only when a button
         * is clicked; a button clicked with no listener set throws, as the calls are not guarded.
         */
        public MyBSTRevDialog create(String name, String sender) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final MyBSTRevDialog dialog = new MyBSTRevDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.rev_bst_dialog, null);

            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            nameView = ((TextView) layout.findViewById(R.id.broadcast_name));
            senderView = (TextView) layout.findViewById(R.id.broadcast_sender);
            splitLine = layout.findViewById(R.id.split_botton_line);
            Button positiveButton = ((Button) layout
                    .findViewById(R.id.positive_btn));
            Button negativeButton = ((Button) layout
                    .findViewById(R.id.negitive_btn));
            titleView = (TextView) layout.findViewById(R.id.tv_title);
            titleView.setText(title);
            nameView.setText(name);
            senderView.setText(sender);
            // When hidden, the negative button and split line both go; otherwise they keep the
            // visibility the layout gives them.
            if (hideNegative) {
                negativeButton.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
            }
            // set the confirm button
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    positiveListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            // set the cancel button
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    negativeListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The message is only stored and returned; create never shows it.
         */
        public String getMessage() {
            return message;
        }

        public void setMessage(int message) {
            this.message = (String) context.getText(message);
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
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

        public void setHideNegative(boolean flag) {
            this.hideNegative = flag;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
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
         * Before create, nameView is null and the call changes nothing. Any exception while
         * setting the texts is swallowed.
         */
        public void updateContent(String name, String sender) {
            try {
                if (nameView != null) {
                    nameView.setText(name);
                    senderView.setText(sender);
                }
            } catch (Exception ex) {

            }
        }
    }

}
