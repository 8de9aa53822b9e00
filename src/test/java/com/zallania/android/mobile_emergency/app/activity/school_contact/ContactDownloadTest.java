package com.zallania.android.mobile_emergency.app.activity.school_contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * The organisation's contacts: the contact file that the organisation info names is downloaded from the notice member chooser's update banner and loaded into the contact table, its rows stamped with the file's version.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDownloadTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theNamedContactFileIsDownloadedAndLoaded() throws Exception {
        DeviceKeyStore.install();   // the download is kept encrypted
        // alice's organisation hub (the organisation info has come), its notice tile, the notice groups' add button and
        // the new group's add button, which opens the member chooser
        BusinessMainActivity hub = OrgHub.open("alice", "alice-pass-1");
        // (an earlier test's sign-in in the same JVM leaves the organisation info's statics set: wait for the version check the banner reads)
        SignedInApp.await("the contact version check", () -> JNIMsgProxy.isContactChanged);
        InternalNoticeActiviy groups = Robolectric.buildActivity(InternalNoticeActiviy.class,
                OrgHub.tap(hub, hub.getString(R.string.ORGNOTICE_emergency_str188))).setup().get();
        groups.findViewById(R.id.tv_send).performClick();
        CreateNoticeGroupActivity create = Robolectric.buildActivity(CreateNoticeGroupActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.add_btn).performClick();
        ChooseNoticeMembersActivity chooser = Robolectric.buildActivity(ChooseNoticeMembersActivity.class,
                shadowOf(create).getNextStartedActivityForResult().intent).setup().get();
        View banner = chooser.findViewById(R.id.update_emergency_lay);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        SignedInApp.await("the contacts loaded", () -> ContactDownloader.contactsDownloaded);

        SchoolContact bob = new ContactDao().findContact("bob");
        assertEquals("Bob", bob.getFirstName());
        // the file is stamped with the version of its data, the one the organisation info names
        assertEquals(Constants.internal_contact_url_version, bob.getTimestamp());
        assertTrue(new ContactDao().getContactCount() >= 3);
    }
}
