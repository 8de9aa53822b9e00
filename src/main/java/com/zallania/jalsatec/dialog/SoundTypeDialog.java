/*
 * Shows a titled, themed list of UserInfo entries and reports the one the user taps. create binds
 * the items to a SoundTypeAdapter in the lv_alert_sound_type list, hides the sound_type_switch_lay
 * row, sets tv_title from the builder's title and returns the dialog unshown. The tap handler
 * passes items.get(position) to the SoundTypeListener and leaves the dialog open, so the listener
 * must close it, as the VIP selection callback does. setTitle must be called before create,
 * because create copies the title only once.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.adapter.SoundTypeAdapter;
import com.zallania.jalsatec.entity.UserInfo;

import java.util.List;

public class SoundTypeDialog extends Dialog {
    private Context context;
    public SoundTypeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SoundTypeDialog(Context context, int theme) {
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
        TextView titleView  ;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * items and listener must be non-null. The click handler indexes the caller's list
         * directly, so the adapter must show the items in that list's order; e.g. tapping the
         * first row selects items.get(0).
         */
        public SoundTypeDialog create(List<UserInfo> items, SoundTypeListener listener) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final SoundTypeDialog dialog = new SoundTypeDialog(context,
                    R.style.MyDialogTheme);
            // get the layout
            @SuppressLint("InflateParams") View layout = inflater
                    .inflate(R.layout.pop_alert_sound_type, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ListView listView = layout.findViewById(R.id.lv_alert_sound_type) ;
            LinearLayout switchLay = layout.findViewById(R.id.sound_type_switch_lay) ;
            // Hidden so that only the title and the list show.
            switchLay.setVisibility(View.GONE);
            SoundTypeAdapter adapter =  new SoundTypeAdapter(context, items) ;
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Runs on every tap and does not dismiss the dialog.
                    listener.onSelect(items.get(i));
                }
            });

            titleView = layout.findViewById(R.id.tv_title) ;
            // If setTitle was never called, title is null and the TextView shows empty text.
            titleView.setText(this.title);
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

    }



    /**
     * Single no-argument confirmation hook.
     */
    public interface ConfirmCallback {

        void onConfirm();

    }

    /**
     * Receives the UserInfo for the tapped row.
     */
    public interface SoundTypeListener{
        void onSelect(UserInfo info) ;
    }
}
