package com.zallania.android.mobile_emergency.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.support.JNIMsgProxy;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: an organisation account signed in from the launcher, its home opened from the main screen's organisation tab. */
public final class OrgHub {
    private OrgHub() {
    }

    /** Signs in, opens the main screen's organisation tab once the organisation info has come, and returns the hub. */
    public static BusinessMainActivity open(String account, String password) throws InterruptedException {
        MainActivity main = SignedInApp.signIn(account, password);
        SignedInApp.await("the organisation info", () -> JNIMsgProxy.isScopeRes);
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_ORGANIZATION)).getContentAsIntent();
        BusinessMainActivity hub = Robolectric.buildActivity(BusinessMainActivity.class, tab).setup().get();
        ShadowLooper.idleMainLooper();
        return hub;
    }

    /** Taps the hub's tile with this title (as main_activity_array names it); returns the Intent it starts, if any. */
    public static Intent tap(BusinessMainActivity hub, String title) {
        GridView grid = hub.findViewById(R.id.gridview);
        for (int i = 0; i < hub.gridItems.size(); i++) {
            if (title.equals(hub.gridItems.get(i).getTitle())) {
                grid.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return shadowOf(hub).getNextStartedActivity();
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
