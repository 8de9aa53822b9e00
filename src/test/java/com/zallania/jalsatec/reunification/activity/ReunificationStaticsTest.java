package com.zallania.jalsatec.reunification.activity;

import static org.junit.Assert.assertEquals;

import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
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

/** Reunification statistics: the cached students of the group's running reunification, counted by state and missing reason. */
@RunWith(RobolectricTestRunner.class)
public class ReunificationStaticsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static AlertRecord student(String id, String state, String missingComment) {
        AlertRecord student = new AlertRecord();
        student.setContact(id);       // stu_id
        student.setDescription(id);   // stu_name
        student.setCity(state);       // state
        student.setAreaName("5001");  // group_id
        student.setDetail(missingComment);  // missing_comment
        return student;
    }

    @Test
    public void countsTheGroupsStudentsByStateAndReason() throws InterruptedException {
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup = ChatActivity.currentGroup2 = group;
        // the running reunification of the group, as its operate screen holds it
        ReunificationOperateActivity.endTime = 42;
        List<AlertRecord> students = new ArrayList<>();
        students.add(student("S-1", "1", "Hospital"));
        students.add(student("S-2", "1", ""));
        students.add(student("S-3", "2", ""));
        students.add(student("S-4", "4", ""));
        new ReunificationStudentDb(RuntimeEnvironment.getApplication()).insertStudents(42, students, 3, "5001");
        // another reunification of the group is not counted
        List<AlertRecord> older = new ArrayList<>();
        older.add(student("S-9", "1", ""));
        new ReunificationStudentDb(RuntimeEnvironment.getApplication()).insertStudents(41, older, 3, "5001");

        ReunificationStaticsActivity statics = Robolectric.buildActivity(ReunificationStaticsActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!"1".equals(statics.hospitalCountView.getText().toString()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("2", statics.missingCountView.getText().toString());
        assertEquals("1", statics.kidholdCountView.getText().toString());
        assertEquals("1", statics.releasedCountView.getText().toString());
        assertEquals("1", statics.hospitalCountView.getText().toString());
        assertEquals("1", statics.missCountView.getText().toString());
    }
}
