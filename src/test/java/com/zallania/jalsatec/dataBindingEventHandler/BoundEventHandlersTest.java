package com.zallania.jalsatec.dataBindingEventHandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.ReunificationStudentViewBinding;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationProgressActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationReleaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationStudentDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The data-binding handlers do their jobs from the views their screens bind them to. */
@RunWith(RobolectricTestRunner.class)
public class BoundEventHandlersTest {

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        GroupEntity group = new GroupEntity();
        group.setGroupId(5001);
        ChatActivity.currentGroup = ChatActivity.currentGroup2 = group;
    }

    @Test
    public void confirmScreenLocationRowOpensThePickerWithTheGroupBuildings() throws Exception {
        UserInfo vip = new UserInfo();
        vip.setDescription("[{\"building_id\":\"B1\",\"floors\":[]}]");
        Constants.groupVipInfoMap.put("5001", vip);
        // as SendAlertActivity hands the picked alert over for the current group
        Alert alert = new Alert();
        alert.setReason("Lockdown");
        alert.setContact(ChatActivity.currentGroup2);
        alert.getRecipients().add(ChatActivity.currentGroup2);
        alert.setDeleted(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmSendAlertActivity.class)
                .putExtra("alertEntity", alert).putExtra("isSendFastAlert", false);
        ConfirmSendAlertActivity confirm = Robolectric.buildActivity(ConfirmSendAlertActivity.class, intent).setup().get();

        Field bindingField = ConfirmSendAlertActivity.class.getDeclaredField("binding");
        bindingField.setAccessible(true);
        Object binding = bindingField.get(confirm);
        Field row = binding.getClass().getDeclaredField("selectLocationView");
        row.setAccessible(true);
        ((View) row.get(binding)).performClick();

        ShadowActivity.IntentForResult next = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(SendAlertLocationActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
        assertEquals(vip.getDescription(), next.intent.getStringExtra("vip_mbtiles_building_scope"));
        assertEquals(true, next.intent.getBooleanExtra("isSendFastAlert", false));
    }

    @Test
    public void studentCardReleasesAndShowsTheReleasedState() throws Exception {
        // as CaptureActivity and the reunification screen leave things for a scanned parent code
        ReunificationOperateActivity.finishRequested = false;
        ReunificationOperateActivity.isClearingData = true;
        ReunificationOperateActivity.currentTab = 5;
        Constants.isActive = true;
        Constants.isInGroup = true;
        String data = "{\"resultCode\":1,\"qrCodeType\":1,\"data\":{\"parentName\":\"Pat\",\"email\":\"pat@example.org\","
                + "\"phone\":\"555\",\"childs\":[{\"name\":\"Cid\",\"stuId\":\"S-3\",\"cleverStudentId\":\"C-3\","
                + "\"grade\":\"5\",\"school\":\"North\",\"state\":3,\"buildingId\":\"B1\",\"reunificationSite\":\"Gym\"}]}}";
        // as ReunificationSearchStudentActivity opens a parent's code (qrCodeType 1)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReunificationStudentDetailsActivity.class)
                .putExtra("data", data);
        ReunificationStudentDetailsActivity screen = Robolectric.buildActivity(ReunificationStudentDetailsActivity.class, intent).setup().get();
        LinearLayout cards = screen.findViewById(R.id.students_view);
        assertEquals(1, cards.getChildCount());
        ReunificationStudentViewBinding card = (ReunificationStudentViewBinding) cards.getChildAt(0).getTag();
        assertEquals(View.VISIBLE, card.infoLayout.getVisibility());

        card.actionLayout.performClick();
        Intent progress = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReunificationProgressActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("S-3", ((AlertRecord) progress.getSerializableExtra("student")).getContact());

        card.infoLayout.performClick();
        ShadowActivity.IntentForResult release = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ReunificationReleaseActivity.class.getName(), release.intent.getComponent().getClassName());
        assertEquals(1, release.requestCode);
        AlertRecord student = (AlertRecord) release.intent.getSerializableExtra("student");
        assertEquals("S-3", student.getContact());

        // the release screen hands the student back released
        student.setCity("4");
        shadowOf(screen).receiveResult(release.intent, 1, new Intent().putExtra("student", student));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.REUNIFY_notice_str242), card.remarkText.getText().toString());
        assertEquals(View.GONE, card.infoLayout.getVisibility());
    }

    @Test
    public void aCommentSavedWithNoChatOpenLeavesTheStudentAsItWas() {
        // the scanned student's details open with no chat screen behind them
        ChatActivity.messageHandler = null;
        Constants.isOffline = false;
        ReunificationOperateActivity.currentTab = 5;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertRecord student = new AlertRecord();
        student.setComment("Picked up by aunt");
        new ReunifyTransferEventHandlerListener(activity, new MutableLiveData<>(student)).onComment(new View(activity));

        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("Picked up by aunt", student.getComment());
    }
}
