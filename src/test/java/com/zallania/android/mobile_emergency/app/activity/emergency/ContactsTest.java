package com.zallania.android.mobile_emergency.app.activity.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.OrgHub;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ContactXmlLoader;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.DeviceKeyStore;

/**
 * Contacts: the hub's contacts tile lists the organisation's contact file from the server, each
 * building with its people; the screen's search box finds a person of that file and opens the
 * person's details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ContactsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
    }

    @Test
    public void theContactsTileListsTheServersContacts() throws Exception {
        EmergencyContactsActivity contacts = contactsFromTheHub();
        ListView tree = contacts.findViewById(R.id.lv_internal_category);
        View high = row(tree, "Riverside High School");
        high.findViewById(R.id.lay1_report_parent).performClick();
        assertEquals(4, tree.getAdapter().getCount());
        row(tree, "Alice Moreno");
        row(tree, "Bob Chen");
        // the A-Z tab (target/contacts-az.png): the contacts' rows one under the other, the letter bar beside them
        contacts.findViewById(R.id.tv_by_az).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int height = SignedInApp.draw(contacts, "target/contacts-az.png");
        ListView az = contacts.findViewById(R.id.emergency_contacts1);
        assertTrue(SignedInApp.onScreen(az.getChildAt(1), height));
        assertTrue(az.getChildAt(1).getTop() < az.getHeight() / 2);
        assertTrue(SignedInApp.onScreen(contacts.findViewById(R.id.internal_sidrbar), height));
    }

    /** Carol's hub Contacts tile, whose update banner downloads the server's contact file; returns the screen once its buildings are listed. */
    static EmergencyContactsActivity contactsFromTheHub() throws Exception {
        DeviceKeyStore.install();   // the download is kept encrypted
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        EmergencyContactsActivity contacts = Robolectric.buildActivity(EmergencyContactsActivity.class,
                OrgHub.tap(hub, "Contacts")).setup().get();
        // the organisation info named a contact file the phone does not hold: its update banner
        View update = contacts.findViewById(R.id.update_emergency_lay);
        SignedInApp.await("the contacts' update banner", () -> update.getVisibility() == View.VISIBLE);
        update.performClick();
        ListView tree = contacts.findViewById(R.id.lv_internal_category);
        SignedInApp.await("the buildings listed", () -> tree.getAdapter() != null && tree.getAdapter().getCount() == 2);
        return contacts;
    }

    /** The row of the list that shows this name. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // a building's row shows its name in lay1_report, a person's in lay_child
            TextView building = row.findViewById(R.id.tv_disaster);
            TextView person = row.findViewById(R.id.tv_action);
            if (name.equals(building.getText().toString()) && row.findViewById(R.id.lay1_report).getVisibility() == View.VISIBLE
                    || name.equals(person.getText().toString()) && row.findViewById(R.id.lay_child).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aDownloadedContactIsFoundBySearchAndOpens() throws Exception {
        EmergencyContactsActivity contacts = contactsFromTheHub();
        contacts.findViewById(R.id.relay_search1).performClick();
        SearchContactActivity search = Robolectric.buildActivity(SearchContactActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("chen");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = search.findViewById(R.id.lv_search_contacts);
        // the pull-to-refresh list wraps the adapter with its header and footer
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(1, rows);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(InternalDetailsActivity.class.getName(), next.getComponent().getClassName());
        ReportInfo person = (ReportInfo) next.getSerializableExtra("emergencyContact");
        assertEquals("Bob", person.getFirstName());
        assertEquals("bob@riverside.example", person.getEmail());
        Robolectric.buildActivity(InternalDetailsActivity.class, next).setup();
    }

    /**
     * One contact file read twice, by the import after sign-in (which finds the table still empty)
     * and by the contact download's own read: each read empties the organisation tree before it
     * inserts the file, so the tree lists each person once.
     */
    @Test
    public void twoReadsOfOneContactFileListEachPersonOnce() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_contact.xml");
        Files.write(file.toPath(), ("<Contact timestamp=\"1\"><Building id=\"1\" name=\"Riverside High School\">"
                + "<user account=\"alice\" firstName=\"Alice\" lastName=\"Moreno\" perId=\"10001\"/>"
                + "<user account=\"bob\" firstName=\"Bob\" lastName=\"Chen\" perId=\"10002\"/>"
                + "<user account=\"carol\" firstName=\"Carol\" lastName=\"Diaz\" perId=\"10003\"/></Building></Contact>")
                .getBytes(StandardCharsets.UTF_8));
        // the import after sign-in (the table empty), then the download's own read, which keeps its version
        new ContactXmlLoader().readLocalContacts(file, 1, 0);
        new ContactXmlLoader().readLocalContacts(file, 1, 1);
        List<String> people = new ArrayList<>();
        for (SchoolContact c : new ContactDao().getContacts(0)) {
            people.add(c.getName());
        }
        Collections.sort(people);
        assertEquals("[Alice Moreno, Bob Chen, Carol Diaz]", people.toString());
    }
}
