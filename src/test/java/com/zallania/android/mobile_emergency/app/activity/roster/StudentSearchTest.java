package com.zallania.android.mobile_emergency.app.activity.roster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.android.mobile_emergency.app.db.RosterDatabase;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.RosterStudentDetailsDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Roster: the school's search, opened from the school's roster screen, finds its students in the
 * downloaded roster; in the stored roster, typed text finds only the school's students, and one
 * tapped offline shows her emergency contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentSearchTest {

    private static SchoolContact student(String school, String studentId, String name) {
        SchoolContact s = new SchoolContact(name);
        s.setSchoolId(school);
        s.setGradeId("g1");
        s.setStudentId(studentId);
        return s;
    }

    @Test
    public void theSchoolsSearchFindsItsStudents() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // dana's roster permission (3) lists the schools; a school's own screen searches its students
        PeriodActivity periods = RosterTest.openDownloadedRoster("dana", "dana-pass-6");
        ListView schools = periods.findViewById(R.id.period_list_view1);
        schools.getAdapter().getView(0, null, schools).performClick();
        RosterSchoolDetailsActivity school = Robolectric.buildActivity(RosterSchoolDetailsActivity.class,
                SignedInApp.awaitStarted(RosterSchoolDetailsActivity.class)).setup().get();
        school.findViewById(R.id.iv_update).performClick();
        Intent open = shadowOf(school).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("schoolId"));
        StudentSearchActivity search = Robolectric.buildActivity(StudentSearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("lop");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = search.findViewById(R.id.lv_search_student);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_student_name);
        assertEquals("Lopez,Maya", name.getText().toString());
    }

    /** Online, a found student tapped shows her details: the guardians the downloaded roster names, her alerts and photo from the server. */
    @Test
    public void aFoundStudentTappedOnlineShowsHerGuardians() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        PeriodActivity periods = RosterTest.openDownloadedRoster("dana", "dana-pass-6");
        ListView schools = periods.findViewById(R.id.period_list_view1);
        schools.getAdapter().getView(0, null, schools).performClick();
        RosterSchoolDetailsActivity school = Robolectric.buildActivity(RosterSchoolDetailsActivity.class,
                SignedInApp.awaitStarted(RosterSchoolDetailsActivity.class)).setup().get();
        school.findViewById(R.id.iv_update).performClick();
        StudentSearchActivity search = Robolectric.buildActivity(StudentSearchActivity.class,
                shadowOf(school).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("lop");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = search.findViewById(R.id.lv_search_student);
        list.getAdapter().getView(0, null, list).performClick();

        SignedInApp.await("her details", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() instanceof RosterStudentDetailsDialog;
        });
        ListView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        List<String> guardians = new ArrayList<>();
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            guardians.add(((TextView) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.tv_name)).getText().toString());
        }
        Collections.sort(guardians);
        assertEquals("[Luis Lopez, Rosa Lopez]", guardians.toString());
        // her alerts as the server gives them from the data file: a guardian alert, no medical one
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_guardian_icon).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_medical_icon).getVisibility());
        // and her photo, downloaded from the server
        SignedInApp.await("her photo", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog().findViewById(R.id.iv_default_icon2).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void typedTextFindsTheSchoolsStudentsAndOneShowsHerContacts() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.isActive = true;
        Constants.account = "tester";
        List<SchoolContact> grade = new ArrayList<>();
        SchoolContact ann = student("s1", "501", "Ann Lee");
        ann.setAllEmergencyContactors("[{\"NAME\":\"Mia Lee\",\"PHONE\":\"555-0199\",\"RELATIONSHIP\":\"Mother\"}]");
        grade.add(ann);
        grade.add(student("s1", "502", "Ben Ortiz"));
        grade.add(student("s2", "601", "Anna Park"));
        new RosterDatabase().insertGradeStudents(grade, Constants.account);

        // as the school's roster screen opens it (theSchoolsSearchFindsItsStudents opens it so)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StudentSearchActivity.class)
                .putExtra("schoolId", "s1");
        StudentSearchActivity search = Robolectric.buildActivity(StudentSearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("ann");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = search.findViewById(R.id.lv_search_student);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_student_name);
        assertEquals("Ann Lee", name.getText().toString());

        // tapping her (offline) shows her details with the emergency contacts the roster keeps;
        // the roster is open from a group's reunification settings, whose group the details'
        // photo request names
        ChatActivity.currentGroup2 = new GroupEntity();
        list.getAdapter().getView(0, null, list).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!(ShadowDialog.getLatestDialog() instanceof RosterStudentDetailsDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list);
        assertEquals(1, contacts.getAdapter().getCount());
        TextView guardian = contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.tv_name);
        assertEquals("Mia Lee", guardian.getText().toString());
    }
}
