package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Text and a picture shared from another app go to the group picked in the share screen and are sent there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ShareToJalsaTecTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void sharedTextIsSentToThePickedGroup() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Bus 4 is late today")
                .setClass(RuntimeEnvironment.getApplication(), ShareToJalsaTecActivity.class);
        ShareToJalsaTecActivity screen = Robolectric.buildActivity(ShareToJalsaTecActivity.class, share).setup().get();
        ListView groups = screen.findViewById(R.id.lv_search_groups);
        // on screen (target/share-groups.png): a row for each of the account's groups, the second one tapped
        int height = SignedInApp.draw(screen, "target/share-groups.png");
        assertTrue(groups.getAdapter().getCount() >= 2);
        assertEquals(groups.getAdapter().getCount(), groups.getChildCount());
        View row = groups.getChildAt(1);
        assertTrue(SignedInApp.onScreen(row, height));
        String picked = ((TextView) row.findViewById(R.id.tv_group_name)).getText().toString();
        row.findViewById(R.id.lay_group).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();

        Intent chatIntent = SignedInApp.awaitStarted(ChatActivity.class);
        long groupId = ((GroupEntity) chatIntent.getSerializableExtra("groupEntity")).getGroupId();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        // the chat shows the group handed to it by the name its row showed (the group's details, which carry the
        // other name, may not have been answered yet)
        assertEquals(picked, ((TextView) chat.findViewById(R.id.tv_common_title)).getText().toString());
        assertEquals("Bus 4 is late today", ((EditText) chat.findViewById(R.id.et_chat_content)).getText().toString());
        chat.findViewById(R.id.btn_chat_send).performClick();
        SignedInApp.await("the server takes the shared text into the group", () -> {
            for (MessageEntity m : new MessageDao().queryMessages("" + groupId, 20, 0L)) {
                if ("Bus 4 is late today".equals(m.getContent()) && m.getNoticeId() > 0) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void sharedImageIsSentToThePickedGroup() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        // a picture another app shares, outside this app's data folder
        File picture = File.createTempFile("share", ".png");
        picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
                .setClass(RuntimeEnvironment.getApplication(), ShareToJalsaTecActivity.class);
        ShareToJalsaTecActivity screen = Robolectric.buildActivity(ShareToJalsaTecActivity.class, share).setup().get();
        // the notice line stays hidden: a picture of allowed size and count has none
        assertEquals(View.GONE, screen.findViewById(R.id.tv_share_info).getVisibility());
        ListView groups = screen.findViewById(R.id.lv_search_groups);
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.lay_group).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, SignedInApp.awaitStarted(ChatActivity.class)).setup().get();
        String group = ((TextView) chat.findViewById(R.id.tv_common_title)).getText().toString();
        byte[] sent = Files.readAllBytes(picture.toPath());
        SignedInApp.await("the picture kept on the server", () -> {
            try {
                for (JSONObject m : StandInServer.groupMessages(group, 4)) {
                    if (Arrays.equals(sent, StandInServer.tipReport(m.getLong("id")))) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Several text files shared at once (a text type with streams and no text) open the share screen with those files. */
    @Test
    public void sharedTextFilesOpenTheShareScreen() throws Exception {
        SignedInApp.signIn("alice", "alice-pass-1");
        SignedInApp.await("the group list", () -> MainActivity.groupMap.get("5001") != null);
        ArrayList<Uri> files = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("notes", ".txt");
            file.deleteOnExit();
            Files.write(file.toPath(), "Bus 4 is late today".getBytes());
            files.add(Uri.fromFile(file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
                .setClass(RuntimeEnvironment.getApplication(), ShareToJalsaTecActivity.class);
        ShareToJalsaTecActivity screen = Robolectric.buildActivity(ShareToJalsaTecActivity.class, share).setup().get();
        assertEquals(2, screen.shareFiles.size());
    }
}
