/*
 * Shows a themed dialog holding a CornerListView of strings, where tapping a row reports its
 * position and then fires the positive-button listener. create wraps the list, keywords and mode
 * in a BroadcastFilterAdapter, attaches it to the list view and installs one click handler. That
 * handler calls the ItemClickListener first, then the stored positive listener with
 * BUTTON_POSITIVE. The other setters only store values on the builder. The handler reads
 * positiveListener from the builder at click time, so a listener set after create still takes
 * effect.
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

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.CornerListView;
import com.zallania.jalsatec.adapter.BroadcastFilterAdapter;

import java.util.List;

public class CornerListDialog extends Dialog {

    private Context context;

    public CornerListDialog(Context context, int theme) {
        super(context, theme);
    }

    public CornerListDialog(Context context) {
        super(context);
        this.context = context;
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
        ItemClickListener itemClickListener ;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The layout is inflated without a parent and added with MATCH_PARENT by WRAP_CONTENT
         * params. setContentView then installs the same view again as the window content. The
         * dialog is returned unshown.
         */
        public CornerListDialog create( List<String> list, String keywords, int mode, ItemClickListener listener) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog
            final CornerListDialog dialog = new CornerListDialog(context,
                    R.style.MyDialogTheme);
            // get the layout
            @SuppressLint("InflateParams") View layout = inflater
                    .inflate(R.layout.broadcast_alert_filter_dialog_view, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            CornerListView lv = layout.findViewById(R.id.lv_list);
            BroadcastFilterAdapter adapter = new BroadcastFilterAdapter(context, list, keywords, mode) ;
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // adapter is the local created just above, so only a null listener skips the
                    // callback. i is the row position the AdapterView reports, e.g. the first row
                    // gives 0.
                    if (listener != null && adapter != null){
                        listener.onItemSelected(i);
                    }

                    // Runs after the item callback, so the position is reported before the
                    // positive action. If positiveListener is null, the NullPointerException is
                    // caught by the empty catch, and a tap then only reports the position.
                    try {
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception exception) {

                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }
        /**
         * Void rather than chainable, unlike most setters here; it only stores the flag.
         */
        public void setHideNegative(boolean hideNegative) {
            this.hideNegative = hideNegative;
        }
        public Builder setPositiveButton(String positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Has the same effect as setPositiveButton(String, listener): both assign the label and
         * the listener.
         */
        public Builder setPositiveButton2(String positiveButtonText,
                                          android.content.DialogInterface.OnClickListener listener) {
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

   /**
    * Receives the tapped row position before the positive listener runs.
    */
   public interface ItemClickListener{
       void onItemSelected(int position) ;
    }
}
