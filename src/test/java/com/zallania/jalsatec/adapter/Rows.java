package com.zallania.jalsatec.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.jalsatec.entity.GroupEntity;

import org.robolectric.Robolectric;

/** Test helper for the list rows' tests: a list's row as its adapter draws it, a row's text, a started screen, a group. */
final class Rows {
    private Rows() {
    }

    /** The list's row at this position, as its adapter draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the row's view of this id. */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Starts the screen from the Intent and runs the main looper. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A group of this id and name. */
    static GroupEntity group(long id, String name) {
        GroupEntity group = new GroupEntity();
        group.setGroupId(id);
        group.setNoticeGroupName(name);
        return group;
    }
}
