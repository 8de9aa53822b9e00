/*
 * Builds a themed dialog that lists SchoolContact entries above two buttons. The Builder stores a
 * title, button texts and listeners from its setters. create inflates the layout, fills the list
 * through an adapter and wires each button straight to its listener. The setters must run before
 * create, which reads the stored values once.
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
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.adapter.ChooseReunificationBuildingAdapter;

import java.util.List;

public class ReunificationSelectDialog extends Dialog {


    private Context context;

    public ReunificationSelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ReunificationSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String titleText;
        private String positiveText;
        private String negativeText;
        private View customView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        boolean negativeHidden = false;
        byte kind = 0;
        public static int choiceIndex = 0;
        public static int selectedIndex = 0;
        TextView titleView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * list goes to the adapter with no checks in this method.
         */
        public ReunificationSelectDialog create(List<SchoolContact> list) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final ReunificationSelectDialog dialog = new ReunificationSelectDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.reunfi_select_dialog, null);
            // Both dimensions fill the parent, whereas the other dialogs here wrap their height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            ListView mListview = (ListView) layout.findViewById(R.id.lv_list);
            View splitLine = layout.findViewById(R.id.split_line);
            final Button negativeButton = (Button) layout
                    .findViewById(R.id.negitive_btn);
            final Button positiveButton = (Button) layout
                    .findViewById(R.id.positive_btn);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(titleText);
            // Button texts are applied only when set, so an unset text leaves the label defined in
            // the layout.
            if (negativeText != null) {
                negativeButton.setText(negativeText);
            }
            if (positiveText != null) {
                positiveButton.setText(positiveText);
            }
            mListview.setAdapter(new ChooseReunificationBuildingAdapter(context, list));

            // Each click only forwards the dialog and the button constant to its listener. Both
            // listeners must therefore be set before a button is pressed, and closing the dialog
            // is the listener's job.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeListener
                            .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    positiveListener
                            .onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            // The layout is already attached by addContentView. setContentView clears the content
            // area and attaches it again as the sole content, so only one copy remains.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The String form is used as given, while the int form is resolved as a string resource
         * through the Builder's context.
         */
        public Builder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitle(int titleText) {
            this.titleText = (String) context.getText(titleText);
            return this;
        }

        public Builder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public void setNegativeHidden(boolean b) {
            this.negativeHidden = b;
        }

        /**
         * Set the negative button resource and its listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Static accessors let code holding a Builder read back the listeners it was given.
         */
        public static DialogInterface.OnClickListener getNegativeListener(
                Builder builder) {
            return builder.negativeListener;
        }

        /**
         * Replaces whatever text and listener an earlier call stored, whichever overload made that
         * call.
         */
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

        /**
         * As with the negative button, a later call replaces both the stored text and the
         * listener.
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }
    }
}
