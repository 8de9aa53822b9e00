package com.zallania.android.mobile_emergency.app.activity.emergency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * A person's details, opened from the contacts tree of carol's hub (the server's contact file): the person's name, email and mobile are
 * shown, the email button writes to the person and the mobile's call button dials it.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalDetailsTest {

    @Test
    public void detailsShowThePersonAndCallOrWriteToThem() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        EmergencyContactsActivity contacts = ContactsTest.contactsFromTheHub();
        ListView tree = contacts.findViewById(R.id.lv_internal_category);
        ContactsTest.row(tree, "Riverside High School").findViewById(R.id.lay1_report_parent).performClick();
        ContactsTest.row(tree, "Bob Chen").findViewById(R.id.lay1_report_parent).performClick();
        InternalDetailsActivity details = Robolectric.buildActivity(InternalDetailsActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        assertEquals("Bob", ((TextView) details.findViewById(R.id.firstname)).getText().toString());
        assertEquals("bob@riverside.example", ((TextView) details.findViewById(R.id.edit2)).getText().toString());
        assertEquals("555-0102", ((TextView) details.findViewById(R.id.edit6)).getText().toString());

        details.findViewById(R.id.edit6_call).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0102", call.getDataString());

        details.findViewById(R.id.btn_send_email).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@riverside.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
