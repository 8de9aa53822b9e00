package com.zallania.android.mobile_emergency.app.activity.notice;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactXmlLoader;
import com.zallania.jalsatec.utils.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper for the screens that pick members from the organisation's contacts (ChooseNoticeMembersActivity). */
public final class ContactPicks {
    private static final String[] PEOPLE = {
        "<user account=\"alice\" firstName=\"Alice\" lastName=\"Moreno\" perId=\"10001\"/>",
        "<user account=\"bob\" firstName=\"Bob\" lastName=\"Stone\" perId=\"10002\"/>",
        "<user account=\"carol\" firstName=\"Carol\" lastName=\"Reed\" perId=\"10003\"/>"};

    private ContactPicks() {
    }

    /**
     * Alice's app, active, with its contact list read as the contact download leaves it: the first count of Alice
     * Moreno (10001), Bob Stone (10002) and Carol Reed (10003), the stand-in's accounts' numbers.
     */
    public static void storeContacts(int count) throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.account = "alice";
        BusinessLoginActivity.lastTime = 10001;   // Alice's own number, as auth_res gives it
        StringBuilder xml = new StringBuilder("<Contact timestamp=\"1\">");
        for (int i = 0; i < count; i++) {
            xml.append(PEOPLE[i]);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_contact.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.append("</Contact>").toString().getBytes(StandardCharsets.UTF_8));
        }
        new ContactXmlLoader().readLocalContacts(file, 1, 1);
    }

    /** Taps the first listed row whose name contains each of names, as the user picks them. */
    public static void pick(ChooseNoticeMembersActivity choose, String... names) {
        ShadowLooper.idleMainLooper();
        ListView people = choose.findViewById(R.id.members_listview);
        java.util.Set<String> tapped = new java.util.HashSet<>();
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            String shown = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            for (String name : names) {
                if (shown.contains(name) && tapped.add(name)) {
                    row.findViewById(R.id.child_lay).performClick();
                }
            }
        }
        // each tap stores its pick in an AsyncTask: wait until the serial executor has run them, then
        // run their onPostExecute
        CountDownLatch stored = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
        try {
            if (!stored.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the picks were not stored");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
