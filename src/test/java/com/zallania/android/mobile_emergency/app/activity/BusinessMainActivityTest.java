package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.support.BusinessConfig;
import com.zallania.jalsatec.entity.AttachmentInfo2;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation's home: an organisation account signed in from the launcher opens it from the
 * main screen, with a tile for each function its organisation's data switches on (the roster only
 * for an account with roster rights).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessMainActivityTest {

    @Test
    public void theHubShowsTheTilesTheOrganisationSwitchesOn() throws Exception {
        Constants.isSupportOrgNotice = false;   // a sign-in before may have left it on
        BusinessMainActivity hub = OrgHub.open("carol", "carol-pass-3");
        GridView grid = hub.findViewById(R.id.gridview);
        SignedInApp.await("the notice tile", () -> titles(hub).contains("Internal notices"));
        assertEquals("[Alert report, Emergency plans, Internal notices, Roster, Maps, Documents, Contacts, Flashlight, Siren, Profile]",
                titles(hub).toString());
        assertEquals(10, grid.getAdapter().getCount());
        // every tile draws (the siren's running animation too)
        BusinessMainActivity.isSensorServiceRunning = true;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.getAdapter().getView(i, null, grid);
        }
        BusinessMainActivity.isSensorServiceRunning = false;
    }

    /** The sign-in's settings are the account's own: alice.north's account has no organisation support, so no organisation tab. */
    @Test
    public void anAccountWithoutOrganisationSupportHasNoOrganisationTab() throws Exception {
        MainActivity main = SignedInApp.signIn("alice.north", "north-pass-4");
        assertFalse(BusinessConfig.isSupportorganization);
        assertEquals(null, shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ORGANIZATION));
    }

    /**
     * bob signs in again after alice.north (no organisation support) with his kept password, which opens the main
     * screen before the sign-in's answer: the answer adds the organisation tab, and its hub opens.
     */
    @Test
    public void theSignInAnswerAddsTheOrganisationTabToAMainScreenOpenedBeforeIt() throws Exception {
        SignedInApp.signIn("bob", "bob-pass-2");
        SignedInApp.await("bob's organisation", () -> BusinessMainActivity.isGroupLoading);
        SignedInApp.signIn("alice.north", "north-pass-4");
        SignedInApp.await("alice.north's answer", () -> !BusinessMainActivity.isGroupLoading);
        MainActivity main = SignedInApp.signIn("bob", "bob-pass-2");
        assertEquals(null, shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ORGANIZATION));
        SignedInApp.await("the organisation tab", () -> shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ORGANIZATION) != null);
        BusinessMainActivity hub = Robolectric.buildActivity(BusinessMainActivity.class, shadowOf(shadowOf(main.getTabHost())
                .getSpecByTag(MainActivity.TAB_ORGANIZATION)).getContentAsIntent()).setup().get();
        SignedInApp.await("the hub's tiles", () -> titles(hub).contains("Contacts"));
    }

    private static List<String> titles(BusinessMainActivity hub) {
        List<String> titles = new ArrayList<>();
        for (AttachmentInfo2 tile : hub.gridItems) {
            titles.add(tile.getTitle());
        }
        return titles;
    }
}
