package com.zallania.jalsatec.adapter;

import static com.zallania.jalsatec.adapter.Rows.row;
import static com.zallania.jalsatec.adapter.Rows.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatec.BaseApplication;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.CornerListDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyItemDialog;
import com.zallania.jalsatec.dialog.MyVerificationCodeSendToDialog;
import com.zallania.jalsatec.entity.AppUpdateInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The list rows of part D's adapters, filled from their hosts' data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ListRowsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The single-choice dialog (MyItemDialog, DialogItemAdapter) shows its items; a tap records the row. */
    @Test
    public void itemDialogListsItemsAndRecordsTheTappedRow() {
        MyItemDialog dialog = new MyItemDialog.Builder(activity).create(new String[]{"Email", "SMS"}, 0);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lv_list);

        assertEquals("Email", ((TextView) row(list, 0).findViewById(R.id.tv_item)).getText().toString());
        View second = row(list, 1);
        assertEquals("SMS", ((TextView) second.findViewById(R.id.tv_item)).getText().toString());
        list.performItemClick(second, 1, 1);
        assertEquals(1, MyItemDialog.Builder.selectedPosition);
    }

    /**
     * Where the verification code goes (MyVerificationCodeSendToDialog, ChooseVerificationTypeAdapter):
     * a tap on a row's radio picks it, and OK hands the picked row on.
     */
    @Test
    public void verificationTargetDialogConfirmsTheTappedRow() {
        List<Integer> confirmed = new ArrayList<>();
        MyVerificationCodeSendToDialog.Builder builder = new MyVerificationCodeSendToDialog.Builder(activity);
        builder.setPositiveButton("OK",
                (d, which) -> confirmed.add(MyVerificationCodeSendToDialog.Builder.confirmedIndex));
        MyVerificationCodeSendToDialog dialog = builder.create(new String[]{"Email", "SMS"}, 0);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lv_list);

        View sms = row(list, 1);
        assertEquals("SMS", ((TextView) sms.findViewById(R.id.tv_item)).getText().toString());
        sms.findViewById(R.id.redio_lay).performClick();
        dialog.findViewById(R.id.positive_btn).performClick();
        assertEquals(Arrays.asList(1), confirmed);
    }

    /** The alert filter dialog (CornerListDialog, BroadcastFilterAdapter) checks the current filter's row and reports a tap. */
    @Test
    public void filterDialogChecksTheCurrentFilterAndReportsTaps() {
        List<Integer> picked = new ArrayList<>();
        CornerListDialog dialog = new CornerListDialog.Builder(activity)
                .create(Arrays.asList("All", "Staff", "Students"), "Staff", 0, picked::add);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.findViewById(R.id.lv_list);

        View staff = row(list, 1);
        assertEquals("Staff", ((TextView) staff.findViewById(R.id.tv_filter_name)).getText().toString());
        assertEquals(R.mipmap.red_check_icon,
                shadowOf(((ImageView) staff.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.radio_btn_no_check,
                shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals(Arrays.asList(2), picked);
    }

    /**
     * A chat group's web links (GroupWebListActivity, PrivateWebBarAdapter): a row shows the link's
     * title and note; a tap opens its url, a forced link's url carrying the user and token.
     */
    @Test
    public void groupWebLinksShowTheirTitleAndOpenTheirUrl() {
        AppUpdateInfo link = new AppUpdateInfo();
        link.setContent("School portal");
        link.setRemark("Parents and staff");
        link.setUrl("https://portal.example/login?x=1");
        link.setForced(true);
        long shortNum = Constants.shortNum;
        String token = Constants.online_token;
        Constants.shortNum = 4021;
        Constants.online_token = "tok";
        List<String> opened = new ArrayList<>();
        PrivateWebBarAdapter adapter = new PrivateWebBarAdapter(activity, new ArrayList<>(Arrays.asList(link)));
        adapter.setListener((url, title) -> opened.add(title + " " + url));
        ListView list = new ListView(activity);
        list.setAdapter(adapter);

        View row = row(list, 0);
        assertEquals("School portal", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals("Parents and staff", ((TextView) row.findViewById(R.id.tv_information)).getText().toString());
        row.findViewById(R.id.lay_bottom).performClick();
        Constants.shortNum = shortNum;
        Constants.online_token = token;
        assertEquals(Arrays.asList("School portal https://portal.example/login?x=1&user_id=4021&token=tok"), opened);
    }

    /** A recycled web link row whose link has no picture (file name "null") shows the empty picture, not the last one. */
    @Test
    public void groupWebLinkWithoutPictureShowsTheEmptyPicture() {
        AppUpdateInfo link = new AppUpdateInfo();
        link.setFileName("null");
        ListView list = new ListView(activity);
        list.setAdapter(new PrivateWebBarAdapter(activity, new ArrayList<>(Arrays.asList(link))));
        View row = row(list, 0);
        ImageView picture = row.findViewById(R.id.iv_news_img);
        picture.setImageResource(R.mipmap.red_check_icon);

        list.getAdapter().getView(0, row, list);
        assertEquals(R.drawable.image_empty, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /**
     * The map screens' floor picker (FloorAdapter): selectFloor, which SeeLocationActivity uses for
     * the floor's list position, highlights that row; a tap on a row reports its floor.
     */
    @Test
    public void floorPickerHighlightsTheSelectedFloorAndReportsTaps() {
        List<String> reported = new ArrayList<>();
        FloorAdapter adapter = new FloorAdapter(Arrays.asList("B1", "1F", "2F"), activity, reported::add);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);

        assertEquals(1, adapter.selectFloor("1F"));
        TextView selected = row(list, 1).findViewById(R.id.tv_floor_name);
        assertEquals("1F", selected.getText().toString());
        assertEquals(activity.getColor(R.color.white), selected.getCurrentTextColor());
        View other = row(list, 2);
        assertEquals(activity.getColor(R.color.floor_item_color),
                ((TextView) other.findViewById(R.id.tv_floor_name)).getCurrentTextColor());
        other.performClick();
        assertEquals(Arrays.asList("2F"), reported);
    }

    /**
     * The forward pickers: the chat's and tip's group list (ForwardNoticeGroupsAdapter) lists the
     * user's groups without the two built-in ones, reports the tapped group and forgets it when the
     * search text changes (replaceGroups/setSearchKeyword, as ReportChatActivity searches); the edit
     * dialog's list (MyEditDialog, ForwardGroupAdapter) enables its OK once a group is checked.
     */
    @Test
    public void forwardPickersListGroupsAndReportThePick() {
        List<String> events = new ArrayList<>();
        ForwardNoticeGroupsAdapter adapter = new ForwardNoticeGroupsAdapter(true, activity,
                Arrays.asList(group(-2, "Notifications"), group(7, "Staff"), group(8, "Gym team")),
                new ForwardNoticeGroupsAdapter.GroupSelectionListener() {
                    @Override
                    public void onGroupSelected(GroupEntity group) {
                        events.add("picked " + group.getGroupId());
                    }

                    @Override
                    public void onSelectionCleared() {
                        events.add("cleared");
                    }
                });
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
        View staff = row(list, 0);
        assertEquals("Staff", ((TextView) staff.findViewById(R.id.tv_group_name)).getText().toString());
        staff.findViewById(R.id.lay_group).performClick();
        assertEquals(R.mipmap.radio_btn_check,
                shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
        adapter.replaceGroups(Arrays.asList(group(8, "Gym team")));
        adapter.setSearchKeyword("gym");
        assertEquals(1, adapter.getCount());
        assertEquals("Gym team", ((TextView) row(list, 0).findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals(Arrays.asList("picked 7", "cleared"), events);

        MyEditDialog.Builder builder = new MyEditDialog.Builder(activity);
        builder.setGroupList(true, Arrays.asList(group(7, "Staff"), group(8, "Gym team")));
        MyEditDialog.Builder.selectedGroup = null;
        Dialog dialog = builder.create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView groups = dialog.findViewById(R.id.forward_group_listview);
        assertFalse(dialog.findViewById(R.id.positive_btn).isEnabled());
        View gym = row(groups, 1);
        assertEquals("Gym team", ((TextView) gym.findViewById(R.id.tv_group_name)).getText().toString());
        gym.findViewById(R.id.iv_check).performClick();
        assertEquals(8, MyEditDialog.Builder.selectedGroup.getGroupId());
        assertTrue(dialog.findViewById(R.id.positive_btn).isEnabled());
    }

    /** The SMS/email member search (SmsOrEmailSearchAdapter) over all members shows a member's phone though no email is stored. */
    @Test
    public void memberSearchShowsThePhoneOfAMemberWithoutEmail() {
        UserInfo member = new UserInfo();
        member.setUserName("Dana Reyes");
        member.setAvatar("555-0106");
        member.setCover(null);
        ListView list = new ListView(activity);
        list.setAdapter(new SmsOrEmailSearchAdapter(activity, Arrays.asList(member), -1, "dana", null));
        assertEquals("555-0106", ((TextView) row(list, 0).findViewById(R.id.tv_member_info)).getText().toString());
    }
}
