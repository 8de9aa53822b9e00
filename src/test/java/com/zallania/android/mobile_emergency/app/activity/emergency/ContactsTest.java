package com.zallania.android.mobile_emergency.app.activity.emergency;

import static org.junit.Assert.assertEquals;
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
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceKeyStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Contacts: the hub's contacts tile lists the organisation's contact file from the server, each
 * building with its people; the contact file, once downloaded, is loaded into the contact table,
 * and the contacts search finds a person there and opens the person's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.account = "tester";
    }

    @Test
    public void theContactsTileListsTheServersContacts() throws Exception {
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
        View high = row(tree, "Riverside High School");
        high.findViewById(R.id.lay1_report_parent).performClick();
        assertEquals(4, tree.getAdapter().getCount());
        row(tree, "Alice Moreno");
        row(tree, "Bob Chen");
    }

    /** The row of the list that shows this name. */
    private static View row(ListView list, String name) {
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
    public void aLoadedContactIsFoundBySearchAndOpens() throws Exception {
        // the file as ContactDownloader saves it, read as its download success reads it
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_contact.xml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<Contact timestamp=\"1\"><Building id=\"b1\" name=\"Main\">"
                    + "<ContactDept id=\"d1\" name=\"Office\">"
                    + "<user account=\"bob\" firstName=\"Bob\" lastName=\"Stone\" perId=\"2\" email=\"bob@example.org\"/>"
                    + "</ContactDept></Building>"
                    + "<user account=\"carol\" firstName=\"Carol\" lastName=\"Reed\" perId=\"3\"/></Contact>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        new ContactXmlLoader().readLocalContacts(file, 1, 1);

        // as the internal contacts tab's search box starts it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchContactActivity.class);
        open.putExtra("contactType", 0);
        SearchContactActivity search = Robolectric.buildActivity(SearchContactActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).setText("ston");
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
        assertEquals("bob@example.org", person.getEmail());
        Robolectric.buildActivity(InternalDetailsActivity.class, next).setup();
    }
}
