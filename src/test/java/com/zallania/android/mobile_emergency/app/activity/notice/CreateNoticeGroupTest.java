package com.zallania.android.mobile_emergency.app.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactXmlLoader;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Notices: a new internal group gets a name and members picked from the contacts, and is created. */
@RunWith(RobolectricTestRunner.class)
public class CreateNoticeGroupTest {

    @Test
    public void aNamedGroupWithPickedMembersIsCreated() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.isActive = true;
        Constants.account = "alice";
        BusinessLoginActivity.lastTime = 1;
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_contact.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<Contact timestamp=\"1\">"
                    + "<user account=\"alice\" firstName=\"Alice\" lastName=\"Moreno\" perId=\"1\"/>"
                    + "<user account=\"bob\" firstName=\"Bob\" lastName=\"Stone\" perId=\"2\"/>"
                    + "<user account=\"carol\" firstName=\"Carol\" lastName=\"Reed\" perId=\"3\"/></Contact>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        new ContactXmlLoader().readLocalContacts(file, 1, 1);

        // the notice groups screen's add button opens it
        CreateNoticeGroupActivity create = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateNoticeGroupActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Drill team");
        create.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(create).getNextStartedActivityForResult();

        ChooseNoticeMembersActivity choose = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, ask.intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        ListView people = choose.findViewById(R.id.members_listview);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().contains("Carol")) {
                row.findViewById(R.id.child_lay).performClick();
            }
        }
        SignedInApp.await("Carol not picked", () -> new GroupMemberDB().getMembersByAccount("0", true).size() > 0);
        choose.onBackPressed();
        shadowOf(create).receiveResult(ask.intent, shadowOf(choose).getResultCode(), null);

        create.findViewById(R.id.tv_send).performClick();
        List<String> ids = new ArrayList<>();
        for (ProfileInfo p : new GroupMemberDB().getMembersByAccount("0", true)) {
            ids.add(p.getBio());
        }
        assertTrue(ids.toString(), ids.contains("3"));
        assertTrue(CreateNoticeGroupActivity.resultHandler != null && !CreateNoticeGroupActivity.responseReceived);

        // the server accepts the group
        new JNIMsgProxy().internal_notice_group_create_res(0, 0, (byte) 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(InternalNoticeActiviy.class.getName(), next.getComponent().getClassName());
        assertTrue(create.isFinishing());
    }
}
