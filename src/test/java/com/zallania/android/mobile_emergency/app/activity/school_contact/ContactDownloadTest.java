package com.zallania.android.mobile_emergency.app.activity.school_contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceKeyStore;

/**
 * The organisation's contacts: the contact file that the organisation info names is downloaded from the notice member chooser's update banner and loaded into the contact table, its rows stamped with the file's version.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDownloadTest {

    @Test
    public void theNamedContactFileIsDownloadedAndLoaded() throws Exception {
        DeviceKeyStore.install();   // the download is kept encrypted
        SignedInApp.signIn("alice", "alice-pass-1");
        // the organisation info, as the account screens ask for it again after a change (the
        // sign-in itself asks for none)
        JniRequestSender.msgProxy.org_info_req();
        SignedInApp.await("the organisation info", () -> !Constants.internal_contact_url.isEmpty());

        // as the new notice group's screen opens its member chooser
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChooseNoticeMembersActivity.class)
                .putExtra("type", 1).putExtra("isEdit", false).putExtra("groupId", 0).putExtra("isNeedSelectMyself", true);
        ChooseNoticeMembersActivity chooser = Robolectric.buildActivity(ChooseNoticeMembersActivity.class, open).setup().get();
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
