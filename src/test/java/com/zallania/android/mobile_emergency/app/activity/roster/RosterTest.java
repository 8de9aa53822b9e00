package com.zallania.android.mobile_emergency.app.activity.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * Roster: the hub's roster tile downloads the unit's roster the server names and lists its grade's
 * students; a chosen section opens its students, read from the stored roster, by name; the
 * attendance taken there reaches the roster's server, which clears the marks.
 */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
    }

    /** The account's hub Roster tile opens the roster screen, whose update banner downloads its unit's roster. */
    static PeriodActivity openDownloadedRoster(String account, String password) throws Exception {
        BusinessMainActivity hub = OrgHub.open(account, password);
        // the organisation info's emergency list names her unit's roster file, which the phone lacks
        SignedInApp.await("the roster named", () -> EmergencyXmlManager.showUpdateLayout);
        PeriodActivity periods = Robolectric.buildActivity(PeriodActivity.class, OrgHub.tap(hub, "Roster")).setup().get();
        View update = periods.findViewById(R.id.update_emergency_lay);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        SignedInApp.await("the roster downloaded", () -> update.getVisibility() == View.GONE);
        return periods;
    }

    @Test
    public void theRosterTileListsTheServersStudents() throws Exception {
        PeriodActivity periods = openDownloadedRoster("carol", "carol-pass-3");
        ListView units = periods.findViewById(R.id.period_list_view2);
        assertEquals(1, units.getAdapter().getCount());
        View school = units.getAdapter().getView(0, null, units);
        assertEquals("Riverside Elementary School", ((TextView) school.findViewById(R.id.tv_school)).getText().toString());
        school.performClick();
        SignedInApp.await("its grades", () -> units.getAdapter().getCount() == 2);
        units.getAdapter().getView(1, null, units).performClick();

        StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class,
                SignedInApp.awaitStarted(StudentsActivity.class)).setup().get();
        ListView list = students.findViewById(R.id.student_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1.Kim,Noah", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.student_name_text)).getText().toString());
        assertEquals("2.Lopez,Maya", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.student_name_text)).getText().toString());
    }

    /** A student tapped in the grade's list is looked up in the school's sections: Noah sits in Class 3A, period 1. */
    @Test
    public void aTappedStudentShowsHerSchoolsSections() throws Exception {
        PeriodActivity periods = openDownloadedRoster("carol", "carol-pass-3");
        ListView units = periods.findViewById(R.id.period_list_view2);
        units.getAdapter().getView(0, null, units).performClick();
        SignedInApp.await("its grades", () -> units.getAdapter().getCount() == 2);
        units.getAdapter().getView(1, null, units).performClick();
        StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class,
                SignedInApp.awaitStarted(StudentsActivity.class)).setup().get();
        ListView list = students.findViewById(R.id.student_list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.relay).performClick();
        SignedInApp.await("his sections", () -> students.currentStudent != null && !students.currentStudent.getMembers().isEmpty());
        assertEquals(1, students.currentStudent.getMembers().size());
        assertEquals("1", students.currentStudent.getMembers().get(0).getProvince());
    }

    @Test
    public void aSectionOpensItsStudentsByName() throws Exception {
        PeriodActivity periods = openDownloadedRoster("carol", "carol-pass-3");
        // her own school lists her (staff T3, as her staff profile names her) and her section
        ListView mine = periods.findViewById(R.id.period_list_view1);
        assertEquals(1, mine.getAdapter().getCount());
        mine.getAdapter().getView(0, null, mine).performClick();
        SignedInApp.await("her staff row", () -> mine.getAdapter().getCount() == 2);
        mine.getAdapter().getView(1, null, mine).performClick();
        SignedInApp.await("her section", () -> mine.getAdapter().getCount() == 3);
        View section = mine.getAdapter().getView(2, null, mine);
        assertEquals("Class 3A", ((TextView) section.findViewById(R.id.tv_school)).getText().toString());
        section.performClick();

        Intent next = SignedInApp.awaitStarted(StudentsActivity.class);
        assertEquals("C3A", next.getStringExtra("sectionId"));
        StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class, next).setup().get();
        ListView list = students.findViewById(R.id.student_list_view);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.student_name_text);
        assertEquals("1.Kim,Noah", name.getText().toString());

        // the teacher checks everyone present and sends the attendance with a comment to the
        // address the roster file names (its url, as RosterReader keeps it)
        students.findViewById(R.id.select_all_lay).performClick();
        students.findViewById(R.id.tv_send).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.et_message)).setText("Fire drill");
        comment.findViewById(R.id.positive_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof MyMessageDialog) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        JSONObject sent = StandInServer.attendance().get(0);
        assertEquals("Fire drill", sent.getString("Comment"));
        JSONObject staff = sent.getJSONArray("StaffList").getJSONObject(0);
        assertEquals("T3", staff.getString("Id"));
        JSONObject noah = staff.getJSONArray("SectionList").getJSONObject(0).getJSONArray("StudentList").getJSONObject(0);
        assertEquals("S302", noah.getString("Id"));
        assertEquals("Check", noah.getString("Status"));
        // once the server has it, the marks are cleared for the next count
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyMessageDialog);
        assertFalse(PeriodActivity.students.get(0).isOnline());
    }
}
