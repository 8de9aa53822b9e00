package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The reunification screen lists the running reunification's students of a state through ReunificationOperateAdapter4; a row's release opens the release screen for that student. */
@RunWith(RobolectricTestRunner.class)
public class ReunificationOperateTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static AlertRecord student(String id, String name, String state) {
        AlertRecord student = new AlertRecord();
        student.setContact(id);        // stu_id
        student.setDescription(name);  // stu_name
        student.setCity(state);        // state
        student.setAreaName("5001");   // group_id
        student.setDetail("");         // missing_comment
        return student;
    }

    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_node_title)).getText().toString();
    }

    @Test
    public void listsTheStateStudentsAndReleasesOne() {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup = ChatActivity.currentGroup2 = group;
        Constants.isOffline = false;
        Constants.shortNum = 1001;
        UserInfo me = new UserInfo();
        me.setLevel(7);   // a role that may take every action
        ChatActivity.memberCache.put("1001", me);
        List<AlertRecord> students = new ArrayList<>();
        students.add(student("S-2", "Ben", "1"));
        students.add(student("S-1", "Ann", "1"));
        students.add(student("S-3", "Cid", "3"));
        new ReunificationStudentDb(RuntimeEnvironment.getApplication()).insertStudents(42, students, 3, "5001");

        // as StartReunificationActivity opens the running reunification
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReunificationOperateActivity.class);
        intent.putExtra("reunification_id", 42L);
        ReunificationOperateActivity screen = Robolectric.buildActivity(ReunificationOperateActivity.class, intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.lv_students);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Ann", rowTitle(list, 0));
        assertEquals("Ben", rowTitle(list, 1));

        screen.findViewById(R.id.tv_operate_state3).performClick();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cid", ((TextView) row.findViewById(R.id.tv_node_title)).getText().toString());
        View release = row.findViewById(R.id.tv_move_to_released);
        assertEquals(View.VISIBLE, release.getVisibility());
        release.performClick();

        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ReunificationReleaseActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
        assertEquals("S-3", ((AlertRecord) next.intent.getSerializableExtra("student")).getContact());
    }
}
