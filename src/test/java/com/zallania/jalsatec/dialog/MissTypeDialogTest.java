package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The missing-type picker opens on a student's earlier missing comment. */
@RunWith(RobolectricTestRunner.class)
public class MissTypeDialogTest {

    @Test
    public void anOtherCommentWithAnUnclosedBracketOpensInTheOtherField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // typed earlier into the Other field
        Dialog dialog = new MyMissTypeDialog.Builder(activity).createDialog("Sick (fever");
        assertEquals("Sick (fever", ((TextView) dialog.findViewById(R.id.et_other)).getText().toString());
    }
}
