package com.zallania.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.entity.ContactInfo2;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceKeyStore;

/**
 * The account info reply after sign-in names the account's tip list (ordinary_account_info_res);
 * TipListDownloader fetches it into tips/0/tips.xml, where the tip screens read it through
 * RosterXmlReader, and keeps its time stamp.
 */
@RunWith(RobolectricTestRunner.class)
public class TipListDownloadTest {

    @Test
    public void signInDownloadsTheAccountsTipListWhereTheTipScreensReadIt() throws Exception {
        DeviceKeyStore.install();
        StandInSignIn.signIn("alice", "alice-pass-1");
        StandInSignIn.await(() -> "1781550000".equals(MyApplication.getInstance()
                .getSharedPreferences("alicenormalTip", Context.MODE_PRIVATE).getString("tipListFiletimeStamp", "")), "the tip list download");

        File tips = new File(Constants.getSDPath() + "/JalsaTec/alice/tips/0/tips.xml");
        List<String> all = new ArrayList<>();
        for (ContactInfo2 tip : new RosterXmlReader().readTipList(tips, -1)) {
            all.add(tip.getEmail() + "@" + tip.getName());
        }
        assertEquals("[Bullying@1781500000, Weapon on campus@1781550000, Suspicious person@1781520000]", all.toString());
        // the weapon report form is the only tip of the second kind
        assertEquals("Weapon on campus", new RosterXmlReader().readTipList(tips, 1).get(0).getEmail());
        assertEquals(1, new RosterXmlReader().readTipList(tips, 1).size());
    }
}
