package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** A student found in the reunification search shows by name and state; tapping it, or its row in the running reunification's list, asks the server for the student's parents, and the answer opens the scan result with them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ReunificationParentLookupTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void foundStudentOpensWithItsParents() throws Exception {
        StandInSignIn.signIn("alice", "alice-pass-1");
        // the running reunification's student as its student list stores it (ReunificationStuXMLReader)
        AlertRecord ann = new AlertRecord();
        ann.setContact("S-1");
        ann.setDescription("Ann Lee");
        ann.setCity("1");
        ann.setAreaName("5001");
        ann.setCategory("C-501");
        new ReunificationStudentDb(RuntimeEnvironment.getApplication()).insertStudents(42, Collections.singletonList(ann), 1, "5001");
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup2 = group;
        ReunificationOperateActivity.endTime = 42;

        ReunificationSearchStudentActivity search = Robolectric.buildActivity(ReunificationSearchStudentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReunificationSearchStudentActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("ann");
        ShadowLooper.idleMainLooper();
        ListView results = search.findViewById(R.id.lv_search_student);
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(search.getString(R.string.REUNIFY_ReunificationOperateActivity_str5),
                ((TextView) row.findViewById(R.id.tv_state)).getText().toString());

        row.findViewById(R.id.serach_stu_item).performClick();
        Intent found = StandInSignIn.awaitStarted(ReunifyScanStuIdResultActivity.class);
        assertEquals("S-1", ((AlertRecord) found.getSerializableExtra("student")).getContact());
        ReunifyScanStuIdResultActivity result = Robolectric.buildActivity(ReunifyScanStuIdResultActivity.class, found).setup().get();
        assertTrue(shows(result.findViewById(R.id.parents_view), "Grace Lee"));
        // on screen (target/reunify-student-result.png): scrolled to its end, the move button under the parents, inside the window
        android.widget.ScrollView scroll = result.findViewById(R.id.scroll_view);
        SignedInApp.draw(result, "target/reunify-student-result.png");
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        int height = SignedInApp.draw(result, "target/reunify-student-result.png");
        View parents = result.findViewById(R.id.parents_view), next = result.moveToNextView;
        int[] p = new int[2], n = new int[2];
        parents.getLocationInWindow(p);
        next.getLocationInWindow(n);
        assertTrue(SignedInApp.onScreen(next, height) && n[1] >= p[1] + parents.getHeight());

        // the same student tapped in the running reunification's list (its clever id asks the server)
        UserInfo me = new UserInfo();
        me.setLevel(7);
        ChatActivity.memberCache.put("" + Constants.shortNum, me);
        ReunificationOperateActivity operate = Robolectric.buildActivity(ReunificationOperateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReunificationOperateActivity.class)
                        .putExtra("reunification_id", 42L)).setup().get();
        ListView students = operate.findViewById(R.id.lv_students);
        // the list the server keeps for the group's reunification, where Ann waits for release
        operate.findViewById(R.id.tv_operate_state3).performClick();
        StandInSignIn.await(() -> students.getAdapter().getCount() > 0, "the server's students");
        View item = students.getAdapter().getView(0, null, students).findViewById(R.id.lay_choose_student_dapter_item1);
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent fromList = StandInSignIn.awaitStarted(ReunifyScanStuIdResultActivity.class);
        assertEquals("S-1", ((AlertRecord) fromList.getSerializableExtra("student")).getContact());
    }
}
