package com.zallania.jalsatec.adapter;

import static com.zallania.jalsatec.adapter.Rows.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The roster's grade rows (RosterByGradeAdapter): a tapped grade opens its students. */
@RunWith(RobolectricTestRunner.class)
public class RosterRowsTest {

    private static SchoolContact grade(String id) {
        SchoolContact grade = new SchoolContact();
        grade.setSchoolId("R1");
        grade.setGradeId(id);
        return grade;
    }

    /** Grade 2's loading is cancelled and grade 3 tapped before grade 2's load ends: grade 3's students open. */
    @Test
    public void theGradeTappedLastOpensItsStudents() throws Exception {
        Constants.account = "carol";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new RosterByGradeAdapter(activity, Arrays.asList(grade("2"), grade("3"))));
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().cancel();
        row(list, 1).performClick();
        Intent students = SignedInApp.awaitStarted(StudentsActivity.class);
        assertEquals("3", students.getStringExtra("gradeId"));
    }
}
