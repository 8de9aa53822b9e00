package com.zallania.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * A VIP group's verify answer (new_vip_verify_res) names the VIP's alert sounds and tip list: each
 * sound not yet kept is fetched by AlertSoundDownloader into the VIP's sound folder under its
 * name, and the tip list by VipUserRequester into the account's tips for the VIP, both from the
 * addresses the answer gives.
 */
@RunWith(RobolectricTestRunner.class)
public class VipVerifyTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        DeviceKeyStore.install();
        Constants.isOffline = false;
        Constants.account = "tester";
        Constants.mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void theVipsSoundsAndTipListAreFetched() throws Exception {
        // a short plain sound, and a tip list
        byte[] sound = new byte[4000];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) (i % 40 < 20 ? 60 : -60);
        }
        byte[] tips = "<tips><tip name=\"Bullying\"/></tips>".getBytes(StandardCharsets.UTF_8);
        // plain http: the two downloads start together, and two TLS handshakes set up at once in
        // one test JVM may get a trust manager without the stand-in's certificate
        String soundUrl = StandInServer.keepNoticeFile("siren.pcm", sound).replace("https:", "http:");
        String tipsUrl = StandInServer.keepNoticeFile("tips.xml", tips).replace("https:", "http:");
        String answer = "{\"result\":1,\"vip_logo_url\":\"\",\"vip_code\":\"V77\",\"vip_id\":77,\"group_id\":7,"
                + "\"vip_timestamp\":1,\"vip_organizationOrbuilding_name\":\"Riverside\","
                + "\"vip_tip_info\":{\"timestamp\":5,\"tip_template_xml_url\":\"" + tipsUrl + "\"},"
                + "\"alert_sound_list\":[{\"sound_name\":\"Siren\",\"alert_sound_url\":\"" + soundUrl
                + "\",\"timestamp\":9}]}";
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        new JNIMsgProxy().new_vip_verify_res(1, data.length, data);

        File kept = new File(Constants.ALERT_SOUNDFILE_PATH + "/77/" + FileUtils.bytesToHexString("Siren".getBytes()));
        File tipList = new File(Constants.getSDPath() + "/JalsaTec/tester/tips/77/tips.xml");
        long until = System.currentTimeMillis() + 20000;
        while ((AlertSoundDownloader.downloading || !VipUserRequester.mPendingTipGetList.isEmpty())
                && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertArrayEquals(sound, Files.readAllBytes(kept.toPath()));
        assertEquals(9, MyApplication.getInstance().getSharedPreferences("ALERT_SOUND77", Context.MODE_PRIVATE)
                .getLong(soundUrl, 0));
        assertTrue(tipList.length() > 0);
        assertEquals("5", MyApplication.getInstance().getSharedPreferences("testervipTip", Context.MODE_PRIVATE)
                .getString("tipListFiletimeStamp77", ""));
    }
}
