// Stand-in for the date-and-time picker library the app carries under this package (not served by
// Maven Central): a dialog with a date and a time picker; OK hands the chosen Date to the listener,
// Cancel calls onDateTimeCancel, and Clear (when asked for) calls onClearTime.
package com.zallania.jalsatec.datepickerdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    public static final String TAG = "SlideDateTimePicker";
    private final FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    private boolean showClear;

    private SlideDateTimePicker(Builder b) {
        fragmentManager = b.fragmentManager;
        listener = b.listener;
        initialDate = b.initialDate != null ? b.initialDate : new Date();
        showClear = b.showClear;
    }

    public void show() {
        PickerFragment f = new PickerFragment();
        f.picker = this;
        f.show(fragmentManager, TAG);
    }

    public static class PickerFragment extends DialogFragment {
        SlideDateTimePicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            c.setTime(picker.initialDate);
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            final DatePicker datePicker = new DatePicker(getActivity());
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(c.get(Calendar.MINUTE));
            layout.addView(datePicker);
            layout.addView(timePicker);
            final SlideDateTimeListener l = picker.listener;
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setView(layout)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getHour(), timePicker.getMinute(), 0);
                        chosen.set(Calendar.MILLISECOND, 0);
                        if (l != null) l.onDateTimeSet(chosen.getTime());
                    })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> {
                        if (l != null) l.onDateTimeCancel();
                    });
            if (picker.showClear) {
                b.setNeutralButton("Clear", (d, w) -> {
                    if (l != null) l.onClearTime();
                });
            }
            return b.create();
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private boolean showClear;

        public Builder(FragmentManager fm) {
            fragmentManager = fm;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        /** Sets the listener and offers a Clear button that calls its onClearTime. */
        public Builder setShowClearDialogListener(SlideDateTimeListener listener) {
            this.listener = listener;
            this.showClear = true;
            return this;
        }

        public Builder setInitialDate(Date date) {
            this.initialDate = date;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }
}
