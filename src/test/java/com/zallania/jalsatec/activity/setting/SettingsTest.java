package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings' rows open their screens; the in-app message sound and the auto-download switches picked there are kept where they are read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SettingsTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.account = "alice";
        Constants.shortNum = 10001;
    }

    private static Activity open(MySettingsActivity settings, int row, Class<? extends Activity> screen) throws Exception {
        // the rows ignore a tap within half a second of the last (wall clock)
        Thread.sleep(600);
        settings.findViewById(row).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static int checkMark(Activity screen, int check) {
        return shadowOf(((ImageView) screen.findViewById(check)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsOpenTheirScreensAndTheMessageSoundIsKept() throws Exception {
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        open(settings, R.id.lay_general_setting, GeneralSettingActivity.class);
        open(settings, R.id.lay_warning, SoundFlashSettingActivity.class);
        Activity sound = open(settings, R.id.lay_msg_sound, SoundSetActivity.class);

        // "none" is picked
        sound.findViewById(R.id.sound_set1).performClick();
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("sound_set", Context.MODE_PRIVATE).getInt("inAppMsgSound", 1));
        assertEquals(0, Constants.inAppMsgSoundType);
        assertEquals(R.mipmap.radio_btn_check, checkMark(sound, R.id.iv_check1));
        assertEquals(R.mipmap.radio_btn_no_check, checkMark(sound, R.id.iv_check2));

        // opened again, the screen shows the kept choice
        Activity again = open(settings, R.id.lay_msg_sound, SoundSetActivity.class);
        assertEquals(R.mipmap.radio_btn_check, checkMark(again, R.id.iv_check1));
    }

    @Test
    public void autoDownloadSwitchIsKeptForTheAccount() throws Exception {
        // the row shows for an organisation account
        BusinessConfig.isSupportorganization = true;
        Constants.autoDownChecklist = false;
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        Activity auto = open(settings, R.id.lay_auto_download, AutoUpdateSettingActivity.class);
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("auto_down_settings_alice", Context.MODE_PRIVATE);

        auto.findViewById(R.id.iv_switch_checklist).performClick();
        // the organisation's refresh downloads the check list by the flag
        assertTrue(Constants.autoDownChecklist);
        assertTrue(kept.getBoolean("autoDownChecklist", false));
        assertEquals(R.mipmap.switch_on_icon, checkMark(auto, R.id.iv_switch_checklist));

        auto.findViewById(R.id.iv_switch_checklist).performClick();
        assertFalse(Constants.autoDownChecklist);
        assertFalse(kept.getBoolean("autoDownChecklist", true));
    }

    @Test
    public void aBlankAddressOnTheDefaultServerKeepsTheSessionOnline() {
        // a blank field falls back to the default address, which is the one in use
        Constants.serverAddr = RuntimeEnvironment.getApplication().getString(R.string.EditAddressActivity_str2);
        Constants.isOffline = false;
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class).setup().get();
        ((android.widget.EditText) settings.findViewById(R.id.et_server_address)).setText("");
        settings.onBackPressed();
        assertFalse(Constants.isOffline);
    }
}
