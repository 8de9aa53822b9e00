package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.adapter.ReunificationSearchStudentAdapter;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The reunification search finds the running reunification's students of the group by name as it is typed. */
@RunWith(RobolectricTestRunner.class)
public class ReunificationSearchStudentTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
    }

    private static AlertRecord student(String id, String name) {
        AlertRecord s = new AlertRecord();
        s.setContact(id);
        s.setDescription(name);
        s.setCity("1");
        s.setAreaName("7");
        return s;
    }

    @Test
    public void typedNameListsTheMatchingStudents() {
        ReunificationStudentDb db = new ReunificationStudentDb(RuntimeEnvironment.getApplication());
        db.insertStudents(42, Arrays.asList(student("S-1", "Ann Lee"), student("S-2", "Bob Ray")), 1, "7");
        db.insertStudents(43, Collections.singletonList(student("S-3", "Anna Holt")), 2, "7");
        // the search runs in the group's reunification (its operate screen's event)
        GroupEntity group = new GroupEntity();
        group.setGroupId(7);
        ChatActivity.currentGroup2 = group;
        ReunificationOperateActivity.endTime = 42;

        ReunificationSearchStudentActivity screen = Robolectric.buildActivity(ReunificationSearchStudentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReunificationSearchStudentActivity.class)).setup().get();
        EditText search = screen.findViewById(R.id.et_search_content);
        ListView results = screen.findViewById(R.id.lv_search_student);
        search.setText("ann");
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error_info).getVisibility());

        search.setText("zed");
        ShadowLooper.idleMainLooper();
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error_info).getVisibility());
    }

    /** The student search screen lists the group's students whose name holds the typed text. */
    @Test
    public void studentSearchScreenListsTheTypedName() {
        new ReunificationStudentDb(RuntimeEnvironment.getApplication())
                .insertStudents(44, Arrays.asList(student("S-5", "Cy Park"), student("S-6", "Di Moss")), 1, "7");
        GroupEntity group = new GroupEntity();
        group.setGroupId(7);
        ChatActivity.currentGroup2 = group;
        ReunificationOperateActivity.endTime = 44;

        ReunificationSearchStuActivity screen = Robolectric.buildActivity(ReunificationSearchStuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReunificationSearchStuActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_search_content)).setText("cy");
        ShadowLooper.idleMainLooper();
        ListView results = screen.findViewById(R.id.lv_search_stu);
        assertEquals(1, results.getAdapter().getCount());
    }

    /** A found student whose state is not known (null) is listed by name, and a tap on her row does nothing. */
    @Test
    public void studentWithoutStateIsListedAndTapped() {
        AlertRecord dee = student("S-4", "Dee Fox");
        dee.setCity(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setAdapter(new ReunificationSearchStudentAdapter(activity, Arrays.asList(dee), "", 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dee Fox", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.serach_stu_item).performClick();
    }
}
