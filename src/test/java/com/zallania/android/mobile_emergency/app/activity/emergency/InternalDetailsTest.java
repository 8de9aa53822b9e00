package com.zallania.android.mobile_emergency.app.activity.emergency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A person's details, as the contacts tree opens them: the person's name, email and mobile are
 * shown, the email button writes to the person and the mobile's call button dials it.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalDetailsTest {

    @Test
    public void detailsShowThePersonAndCallOrWriteToThem() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
        SchoolContact stored = new SchoolContact("Bob Stone");
        stored.setFirstName("Bob");
        stored.setLastName("Stone");
        stored.setAccount("bob");
        stored.setEmail("bob@example.org");
        stored.setCellPhone("555-0102");
        stored.setBuildingId("b1");
        stored.setLevel(1);
        new ContactDao().insertContacts(new ArrayList<>(Collections.singletonList(stored)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        // as the contacts tree's person row starts it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InternalDetailsActivity.class)
                .putExtra("contactNode", new ContactDao().findContact("bob"));
        InternalDetailsActivity details = Robolectric.buildActivity(InternalDetailsActivity.class, open).setup().get();
        assertEquals("Bob", ((TextView) details.findViewById(R.id.firstname)).getText().toString());
        assertEquals("bob@example.org", ((TextView) details.findViewById(R.id.edit2)).getText().toString());
        assertEquals("555-0102", ((TextView) details.findViewById(R.id.edit6)).getText().toString());

        details.findViewById(R.id.edit6_call).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0102", call.getDataString());

        details.findViewById(R.id.btn_send_email).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
