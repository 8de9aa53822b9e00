package com.zallania.jalsatec.activity.noticegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.TipDraftDao;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.entity.ConversationInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.file.FileCrypto;
import standin.DeviceKeyStore;
import standin.StandInServer;

/**
 * A tip picked on the fast-alert tab (FastAlertActivity) downloads its template, opens the tip
 * screen (TipTypeActivity) on it, and the filled tip is sent: the send's answer (MessageHandler)
 * uploads the report file to the address it names, and the screen keeps the tip's report id.
 * Opened again as the group's chat opens it, the tip's reply follows it in its report chat
 * (ReportChatActivity) by that report id.
 */
@RunWith(RobolectricTestRunner.class)
public class TipSendTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aTipPickedOnTheFastAlertTabIsFilledAndSentWithItsReport() throws Exception {
        DeviceKeyStore.install();
        TipTypeActivity screen = openTip("Bullying");
        List<EditText> fields = new ArrayList<>();
        collect(screen.findViewById(R.id.linelayout_tip_report), fields);
        assertEquals(2, fields.size());
        // the form's title is required: left empty, the send is refused and the form shows its hint
        screen.findViewById(R.id.tv_send).performClick();
        assertTrue(TipReportLineLayoutAdapter.showEmptyHint);
        assertTrue(StandInServer.messages(5001, 18).isEmpty());
        Thread.sleep(1100);
        fields.get(0).setText("Hallway");
        fields.get(1).setText("Pushed at the lockers");
        screen.findViewById(R.id.tv_send).performClick();

        SignedInApp.await("the tip's report id", () -> TipTypeActivity.currentTipId != 0);
        byte[] report = StandInServer.tipReport(TipTypeActivity.currentTipId);
        assertNotNull(report);
        File copy = File.createTempFile("report", ".tip");
        Files.write(copy.toPath(), report);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = FileCrypto.getDecryptedInputStream(copy)) {
            in.transferTo(text);
        }
        assertTrue(text.toString("UTF-8"), text.toString("UTF-8").contains("Pushed at the lockers"));

        // the tip followed from the group's chat: its row opens the tip screen on it (ChatActivity),
        // whose reply opens the report chat by the tip's report id; its first message creates it
        long reportId = TipTypeActivity.currentTipId;
        ConversationInfo sent = new ConversationInfo();
        sent.setTipId(reportId);
        sent.setState(1);
        TipTypeActivity opened = Robolectric.buildActivity(TipTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipTypeActivity.class).putExtra("tipEntity", sent)
                        .putExtra("tipId", reportId).putExtra("filePath", screen.tipFilePath)).setup().get();
        opened.findViewById(R.id.reply_lay).performClick();
        Intent follow = SignedInApp.awaitStarted(ReportChatActivity.class);
        assertEquals(reportId, follow.getLongExtra("report_id", 0));
        ReportChatActivity chat = Robolectric.buildActivity(ReportChatActivity.class, follow).setup().get();
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("Who else saw it?");
        chat.findViewById(R.id.btn_chat_send).performClick();
        SignedInApp.await("the report chat's first message", () -> StandInServer.reportChat(reportId).contains("Who else saw it?"));
    }

    /** A sent tip whose choice item names no type still shows the fields after that choice. */
    @Test
    public void aSentTipShowsTheFieldsAfterAnUntypedChoiceItem() throws Exception {
        DeviceKeyStore.install();
        // alice in group 5001, where the first test opens its sent tip again
        openTip("Bullying");
        File plain = File.createTempFile("sent", ".xml");
        Files.write(plain.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Tips><Title name=\"Title\" value=\"Hallway\" length=\"64\"/>"
                + "<Choice name=\"Where\" type=\"radio\"><Item name=\"Gym\" value=\"Gym\"/></Choice>"
                + "<Textbox name=\"What happened\" value=\"Pushed at the lockers\" length=\"1000\"/></Tips>").getBytes("UTF-8"));
        File tip = new File(plain.getParent(), "sent-" + System.nanoTime() + ".tip");
        FileCrypto.encryptFileReplacing(plain, tip);
        ConversationInfo sent = new ConversationInfo();
        sent.setTipId(77);
        sent.setState(1);
        TipTypeActivity opened = Robolectric.buildActivity(TipTypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipTypeActivity.class).putExtra("tipEntity", sent)
                        .putExtra("tipId", 77L).putExtra("filePath", tip.getPath())).setup().get();
        SignedInApp.await("the field after the choice", () -> shows(opened.findViewById(R.id.linelayout_tip_report), "What happened"));
    }

    /** Saving a group's draft of one tip type again keeps the group's drafts of other types. */
    @Test
    public void anUpdatedDraftLeavesTheGroupsOtherDrafts() {
        TipDraftDao drafts = new TipDraftDao();
        drafts.deleteTipDraftsByAccount("tester");
        drafts.insertTipDraft("tester", new byte[]{1}, null, "bullying", "5001", false);
        drafts.insertTipDraft("tester", new byte[]{2}, null, "weapon on campus", "5001", false);
        drafts.updateTipDraft("tester", new byte[]{3}, null, "bullying", "5001", false);
        assertEquals(new TreeSet<>(Arrays.asList("bullying", "weapon on campus")),
                new TreeSet<>(drafts.getTipDrafts("tester", "5001").keySet()));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The report page's list among the tab's pages (each page's layout holds every id of the tab). */
    private static ListView reportList(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.lv_report);
            if (list != null && list.getAdapter() != null) {
                return list;
            }
        }
        throw new AssertionError("no report page");
    }

    /** A tip's template is its type's form: a type-1 tip opens on the form of a title and two text boxes. */
    @Test
    public void aTipOpensOnTheFormOfItsType() throws Exception {
        DeviceKeyStore.install();
        List<EditText> fields = new ArrayList<>();
        collect(openTip("Weapon on campus").findViewById(R.id.linelayout_tip_report), fields);
        assertEquals(3, fields.size());
    }

    /**
     * Signs alice in and picks the named tip on the fast alert tab's report page (the tips alice's groups take:
     * group 5001's Bullying and group 5002's Weapon on campus); returns the tip screen opened on its downloaded template.
     */
    private static TipTypeActivity openTip(String title) throws InterruptedException {
        MainActivity main = SignedInApp.signIn("alice", "alice-pass-1");
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainActivity.TAB_FAST_ALERT)).getContentAsIntent();
        FastAlertActivity fast = Robolectric.buildActivity(FastAlertActivity.class, tab).setup().get();
        ViewPager pager = fast.findViewById(R.id.fast_alert_viewpager);
        SignedInApp.await("the report page", () -> MainActivity.reportTips.size() == 2 && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        ListView tips = reportList(pager);
        int row = title.equals(((TextView) tips.getAdapter().getView(0, null, tips).findViewById(android.R.id.text1))
                .getText().toString()) ? 0 : 1;
        assertEquals(title, ((TextView) tips.getAdapter().getView(row, null, tips).findViewById(android.R.id.text1)).getText().toString());
        tips.performItemClick(tips.getAdapter().getView(row, null, tips), row, row);
        Intent form = SignedInApp.awaitStarted(TipTypeActivity.class);
        TipTypeActivity screen = Robolectric.buildActivity(TipTypeActivity.class, form).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
