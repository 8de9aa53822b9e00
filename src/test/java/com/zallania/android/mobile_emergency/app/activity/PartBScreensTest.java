package com.zallania.android.mobile_emergency.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.MapActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseOrgGroupChatMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberCreateActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberListActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.AlertGroupDeatilsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.BusinessAlertToDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.RosterSchoolDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.entity.Notice;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceDocLongClickActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceMapsActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ResourceUploadOrDownActivity;
import com.zallania.android.mobile_emergency.app.organization.resource.ViewSmartMapActivity;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.entity.CategoryNode;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** Each remaining organisation-mode screen opens from the Intent its caller builds, with its layout. */
@RunWith(RobolectricTestRunner.class)
public class PartBScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> failures = new ArrayList<>();

    private Intent to(Class<? extends Activity> screen) {
        return new Intent(app, screen);
    }

    private void opens(Intent intent, int keyView) {
        String name = intent.getComponent().getShortClassName();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View key = a.findViewById(keyView);
            if (key == null || keyView == android.R.id.content && ((android.view.ViewGroup) key).getChildCount() == 0) {
                failures.add(name + ": key view missing");
            }
        } catch (Throwable t) {
            StringWriter w = new StringWriter();
            t.printStackTrace(new PrintWriter(w));
            failures.add(name + ": " + w.toString().lines().limit(12).reduce("", (x, y) -> x + "\n" + y));
        }
    }

    @Test
    public void eachScreenOpensFromItsCallersIntent() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isOffline = true;
        Constants.isActive = true;
        Constants.account = "tester";

        // login and shell: push services, web page, notice composer, the older login pair
        opens(to(ShowPictureActivity.class).putExtra("path", app.getFilesDir() + "/photo.jpg")
                .putExtra("isShowSinglePic", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), R.id.viewpager1);
        opens(new Intent(Intent.ACTION_PICK, null).setClass(app, ChooseFileActivity.class).putExtra("chooseType", 2),
                R.id.choose_file_listview);
        opens(to(AlphaActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), android.R.id.content);
        opens(to(MySystemDialog.class).putExtra("msg", "Offline notice").putExtra("alertAudio", "1")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), android.R.id.content);
        opens(to(OfflineMessageActivity.class).putExtra("msg", "Offline notice").putExtra("alertAudio", "1")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), android.R.id.content);
        opens(to(BusinessLoginActivity.class), R.id.button_login);

        // plans and maps
        opens(to(EvacutionActivity.class).putExtra("emergency", false), R.id.update_emergency_lay);
        opens(to(MapActivity.class).putExtra("realName", "Site plan.pdf").putExtra("id", "4"), R.id.file_view);
        Constants.isSupportLocalMap = true;   // the home's resource maps tile is there for a map feature
        opens(to(ResourceMapsActivity.class), R.id.tv_update_file_info);
        CategoryNode smartMap = new CategoryNode();
        opens(to(ViewSmartMapActivity.class).putExtra("resourceMapEntity", smartMap), R.id.floor_view);
        opens(to(EmergencyContactDetailsActivity.class).putExtra("contact", new ReportInfo()), R.id.emergecy_name);

        // notices
        opens(to(CreateNoticeGroupActivity.class), R.id.tv_member_alians);
        opens(to(ChooseNoticeMembersActivity.class).putExtra("type", 1).putExtra("isEdit", false)
                .putExtra("groupId", 0).putExtra("isNeedSelectMyself", true), R.id.tv_send);
        opens(to(OrganizationGroupMemberCreateActivity.class).putExtra("type", 1).putExtra("isEditGroup", false)
                .putExtra("addType", 1).putExtra("groupId", 0), R.id.lv_members);
        MediaMessage staff = new MediaMessage();   // the group the new-group screen has just created
        staff.setSize(42);
        staff.setName("Staff");
        staff.setData(ByteUtil.longToByte(7L));
        BackgroundViewModel.internalGroups.put("42", staff);
        Bundle group = new Bundle();
        group.putInt("id", 42);
        opens(to(GrroupDetailsActivity.class).putExtra("bundle", group), R.id.tv_common_title);
        opens(to(OrganizationGroupMemberListActivity.class).putExtra("groupId", 42), R.id.group_members_listView);
        opens(to(ChooseOrgGroupChatMembersActivity.class), R.id.lv_members);
        opens(to(VideoPlayerActivity.class).putExtra("path", app.getFilesDir() + "/clip.mp4"), R.id.video_play_surface);

        // alerts
        AlertGroupDeatilsActivity.alertGroup = new Notice();
        opens(to(AlertGroupDeatilsActivity.class), R.id.tv_common_title);
        opens(to(CreateAlertGroupActivity.class), R.id.create_group_tag);
        opens(to(BusinessAlertToDetailsActivity.class).putExtra("emergency", new SortableEntry()), R.id.tv_common_title);

        // roster and documents
        SchoolContact school = new SchoolContact("North School");
        school.setSchoolId("s1");
        opens(to(RosterSchoolDetailsActivity.class).putExtra("schoolNode", school), R.id.list1);
        opens(to(ResourceUploadOrDownActivity.class), R.id.pop_view);
        opens(to(ResourceDocLongClickActivity.class).putExtra("categoryId", "9").putExtra("docId", 71L), R.id.tv_down_text);

        assertTrue(String.join("\n\n", failures), failures.isEmpty());
    }
}
