package com.zallania.jalsatec.ReunificationStuDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalsatec.BaseApplication;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.AlertRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReunificationStudentDbTest {

    /** A student pushed for an event is kept under its group and event, counted by state and found by id. */
    @Test
    public void insertedStudentIsCountedAndFound() {
        AlertRecord student = new AlertRecord();
        student.setContact("S-17");        // stu_id
        student.setDescription("Ann Lee"); // stu_name
        student.setCity("1");              // state
        student.setAreaName("7");          // group_id

        ReunificationStudentDb db = new ReunificationStudentDb(RuntimeEnvironment.getApplication());
        db.insertStudents(42, Collections.singletonList(student), 3, "7");

        assertEquals(1, db.getReunificationCount("1", "7", 42));
        assertEquals(0, db.getReunificationCount("1", "7", 43));
        assertEquals("Ann Lee", db.queryStudent("S-17", "7", 42).getDescription());
        assertNull(db.queryStudent("S-18", "7", 42));
    }

    /**
     * A list that fails to go in (its student is already cached, as a whole list sent again is) leaves
     * the cache to the app's other threads: the list worker's failed batch ends its transaction.
     */
    @Test
    public void failedListLeavesTheCacheReadable() throws InterruptedException {
        AlertRecord student = new AlertRecord();
        student.setContact("S-21");        // stu_id
        student.setDescription("Ben Ortiz"); // stu_name
        student.setCity("2");              // state
        student.setAreaName("8");          // group_id
        ReunificationStudentDb db = new ReunificationStudentDb(RuntimeEnvironment.getApplication());
        Thread worker = new Thread(() -> {
            db.insertStudents(42, Collections.singletonList(student), 3, "8");
            db.insertStudents(42, Collections.singletonList(student), 4, "8");
        });
        worker.start();
        worker.join();

        int[] count = {-1};
        Thread reader = new Thread(() -> count[0] = db.getReunificationCount("2", "8", 42));
        reader.setDaemon(true);
        reader.start();
        reader.join(10000);
        assertEquals(1, count[0]);
    }

    /** A status list for a new event adds its students under their group, and the earlier event keeps its rows. */
    @Test
    @Config(application = MyApplication.class)
    public void statusListForANewEventKeepsTheEarlierEvent() {
        AlertRecord student = new AlertRecord();
        student.setContact("S-31");        // stu_id
        student.setDescription("Cy Park"); // stu_name
        student.setCity("1");              // state
        student.setAreaName("9");          // group_id
        ReunificationStudentDb db = new ReunificationStudentDb(RuntimeEnvironment.getApplication());
        db.insertStudents(42, Collections.singletonList(student), 3, "9");

        AlertRecord next = new AlertRecord();
        next.setContact("S-32");
        next.setDescription("Di Ross");
        next.setCity("1");
        next.setAreaName("9");
        db.updateStudentList(43, java.util.Arrays.asList(student, next), 4, 3, "9");

        assertEquals("Cy Park", db.queryStudent("S-31", "9", 42).getDescription());
        assertEquals(2, db.getReunificationCount("1", "9", 43));
    }
}
