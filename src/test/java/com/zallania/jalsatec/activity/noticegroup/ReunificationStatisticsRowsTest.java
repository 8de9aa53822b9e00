package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ReunificationStatisticsAdapter: the statistics' missing list shows the running reunification's missing students by name. */
@RunWith(RobolectricTestRunner.class)
public class ReunificationStatisticsRowsTest {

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

    @Test
    public void statisticsDetailsListTheMissingStudents() throws InterruptedException {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup = ChatActivity.currentGroup2 = group;
        ReunificationOperateActivity.endTime = 42;
        List<AlertRecord> students = new ArrayList<>();
        students.add(student("S-1", "Ann", "1"));
        students.add(student("S-3", "Cid", "3"));
        new ReunificationStudentDb(RuntimeEnvironment.getApplication()).insertStudents(42, students, 3, "5001");

        // as ReunificationStatisticsActivity opens its missing count
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReunificationStatisticsDetailsActivity.class);
        intent.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.REUNIFY_Reunification_str7));
        ReunificationStatisticsDetailsActivity screen = Robolectric.buildActivity(ReunificationStatisticsDetailsActivity.class, intent).setup().get();
        ListView list = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            list = findList(screen.getWindow().getDecorView());
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.stu_name)).getText().toString());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
