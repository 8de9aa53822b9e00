// Stand-in for the date-and-time picker library the app carries under this package (not served by
// Maven Central): the callbacks a picker hands its choice to.
package com.zallania.jalsatec.datepickerdialog;

import java.util.Date;

public abstract class SlideDateTimeListener {
    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }

    /** Called when the user clears the time (only offered by setShowClearDialogListener). */
    public void onClearTime() {
    }
}
