/*
 * Builds a themed dialog with a single confirm button. create shows the stored message centred
 * horizontally and wires the button to the caller's positive listener. The title, negative text
 * and negative listener are stored, but create shows none of them. isDifferentContext compares the
 * dialog's context class with Constants.mContext.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;

public class MyCallOutDialog extends Dialog {

    private Context context = null;

    public MyCallOutDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns false only when both contexts are known and have the same class name; a dialog from
     * Builder.create keeps a null context, so for it this always returns true. Any exception also
     * leaves true.
     */
    public boolean isDifferentContext() {
        boolean flag = true;
        try {
            if (context != null && Constants.mContext != null) {
                String currContext = Constants.mContext.getClass().getName();
                String dialogContext = context.getClass().getName();
                if (currContext.equals(dialogContext)) {
                    flag = false;
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public MyCallOutDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters only store values; nothing is applied to views until create runs.
     */
    public static class Builder {
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View customView;
        private String message;
        private Context context;
        private EditText inputField;
        TextView titleView, messageView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The message and positive text are read now, while the positive listener is read at click
         * time and must be set before the button is pressed.
         */
        public MyCallOutDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final MyCallOutDialog dialog = new MyCallOutDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_message_dialog, null);

            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            Button positiveButton = (Button) layout
                    .findViewById(R.id.positive_btn);
            messageView = ((TextView) layout.findViewById(R.id.tv_msg));
            titleView = ((TextView) layout.findViewById(R.id.tv_title));

            messageView.setText(message);
            // Centres the message lines horizontally inside the view, whatever alignment the
            // layout gives it.
            messageView.setGravity(Gravity.CENTER_HORIZONTAL);

            // set the confirm button
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    positiveListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The resource must be plain text for the String cast to succeed; unlike the other
         * setters, this one returns nothing and cannot be chained.
         */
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
    }

}
