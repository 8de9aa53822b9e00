/*
 * Shows a paged list of the members who chose one check-in option, kept up to date by server
 * replies and pushed report changes. initData reads the check-in and option ids from the intent,
 * creates the static reportHandler and sends the first page request through NoticeSender. Replies
 * and pushes come back as messages to that handler. They are merged into memberMap, keyed by
 * member id, and mirrored into the members list that backs the adapter. Loading more, removing
 * members and reloading all move the shared pageStart offset. onBackPressed, onResume and
 * onDestroy each clear the static handler reference when the screen leaves.
 */
package com.zallania.jalsatec.checkin.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.adapter.CheckInReportedMembersAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import model.CheckInEvent;
import listener.GroupEventListener;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also implements GroupEventListener, so onCheckInEvent can patch comments and reporters of rows
 * that are already listed.
 */
public class CheckInReportedMembersActivity extends BaseActivity implements GroupEventListener {
    TextView titleView, sendButton, optionInfoView, reportedCountView;
    ImageView backButton;
    CustomRefreshListView memberListView;

    /**
     * Read from the intent in initViews and handed to the adapter in initData, so initViews has to
     * run first.
     */
    int completeStatus = 0;

    ContentDialog loadingDialog;

    int maxMembers = 1000;
    /**
     * pageSize is sent as page_size in every request. A reply holding fewer rows than this turns
     * load-more off.
     */
    int pageSize = 50;
    /**
     * Offset of the next page to request. Page replies set it, and removals caused by pushes lower
     * it by one each.
     */
    int pageStart = 0;
    long checkInId = 0L;
    long checkInOptionId = 0L;
    String checkInOptionName = "";
    /**
     * Option's reporter count passed in by the caller. It seeds reportedTotal and the count label.
     */
    long selectedCount = 0L;

    int requestResult = 0;
    int refreshRequestResult = 0;

    /**
     * Backing list for the adapter. Page replies rebuild it from memberMap, and pushes insert into
     * it or remove from it directly. Its entries are the same objects as the map's values.
     */
    List<CheckInEvent> members = new ArrayList<>();
    CheckInReportedMembersAdapter adapter;
    /**
     * Keyed by the decimal string of the member id, so a member sent twice keeps one entry.
     * LinkedHashMap keeps the position of the first insert even when the key is put again.
     */
    LinkedHashMap<String, CheckInEvent> memberMap = new LinkedHashMap<String, CheckInEvent>();

    /**
     * Set when a load-more request is sent, so that its reply calls completeRefresh to end the
     * list's loading state.
     */
    boolean refreshing = false;
    /**
     * Static so that code outside this instance can post replies to it. It is null once the screen
     * is leaving.
     */
    public static Handler reportHandler;

    /**
     * Server-side count of reporters for this option. Message 4 compares it with members.size() to
     * decide whether to fetch more.
     */
    long reportedTotal = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_reported_members);

        MainActivity.activityList.add(this);



        // Views must exist before initData fills them and before setListeners attaches to
        // memberListView.
        initViews();
        initData();
        setListeners();
    }

    public void setListeners() {

        memberListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {

            // Pull-to-refresh does nothing here. Only loading more at the bottom sends a request.
            @Override
            public void onPullRefresh() {
            }

            @Override
            public void onLoadingMore() {

                try {
                    // Marks the coming reply as a load-more reply. The reply handler then clears
                    // the flag and calls completeRefresh.
                    refreshing = true;

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                    jsonObj.put("check_in_id", checkInId);
                    jsonObj.put("check_in_option_id", checkInOptionId);
                    // The offset comes from pageStart, so rows already counted as loaded are not
                    // asked for again.
                    jsonObj.put("page_start", pageStart);
                    jsonObj.put("page_size", pageSize);

                    refreshRequestResult = NoticeSender.requestCheckInSelectedMembers(jsonObj.toString());
                }
                catch (Exception ex) {
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void initData() {
        // The dialog stays up until the first reply for this group and option arrives, or until
        // the user cancels it.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();

        // Every id defaults to 0 when the extra is missing.
        checkInId = getIntent().getLongExtra("check_in_id", 0);
        checkInOptionId = getIntent().getLongExtra("check_in_option_id", 0);
        checkInOptionName = getIntent().getStringExtra("check_in_option_name");
        selectedCount = getIntent().getLongExtra("check_in_option_selected_count", 0);

        // String concatenation prints "null" if no option name was passed.
        optionInfoView.setText(getString(R.string.CheckInReportedMembersActivity_str2) + " " + checkInOptionName);

        // Until a push brings a new option count, the total is the count the caller passed in.
        reportedTotal = selectedCount;
        reportedCountView.setText("(" + selectedCount + ")");

        adapter = new CheckInReportedMembersAdapter(members,this, completeStatus);
        memberListView.setAdapter(adapter);

        // Created before the first request is sent, so its reply finds it. Codes: 1 page reply, 2
        // reload from the start, 3 notice then leave, 4 one pushed report change, 5 fetch the next
        // page. The no-argument Handler binds to the looper of the thread running onCreate.
        reportHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Page reply. It is ignored unless it matches the current group and this option,
                // so replies for other screens or groups leave the list untouched.
                if(msg.what == 1) {//返回结果
                    try {
                        String content = msg.getData().getString("jsonData");
                        int seq = msg.getData().getInt("msgSeq");
                        JSONObject jsonObject = new JSONObject(content);
                        int result = jsonObject.getInt("result");

                        long group_id = jsonObject.getLong("group_id");
                        if(ChatActivity.currentGroup2 == null || group_id != ChatActivity.currentGroup2.getGroupId()) {
                            return;
                        }

                        // Read as an int and widened to long for the comparison with
                        // checkInOptionId.
                        int check_in_option_id = jsonObject.getInt("check_in_option_id");
                        if(checkInOptionId != check_in_option_id) {
                            return;
                        }

                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        JSONArray members = jsonObject.getJSONArray("member_list");
                        int count = members.length();
                        int page_start = jsonObject.getInt("page_start");

                        // Counts only ids not yet in memberMap. A row sent again replaces the
                        // stored object but does not advance the offset.
                        int newCount = 0;
                        int i;
                        for (i=0; i<members.length(); i++) {
                            JSONObject member_item = members.getJSONObject(i);

                            int member_type = 0;
                            if(member_item.has("member_type")) {
                                member_type = member_item.getInt("member_type");
                            }

                            long member_id = member_item.getLong("member_id");
                            long report_time = member_item.getLong("report_time");
                            String comment = member_item.getString("comment");
                            String member_name = member_item.getString("member_name");
                            long report_by_member_id = member_item.getLong("report_by_member_id");
                            String report_by_member_name = member_item.getString("report_by_member_name");

                            final CheckInEvent checkInEvent = new CheckInEvent();
                            checkInEvent.setMemberId(member_id);
                            checkInEvent.setMemberType(member_type);
                            checkInEvent.setMemberName(member_name);
                            checkInEvent.setComment(comment);
                            checkInEvent.setReportTime(report_time);
                            checkInEvent.setReportByMemberId(report_by_member_id);
                            checkInEvent.setReportByMemberName(report_by_member_name);

                            // The lookup has to happen before the put below, or every row would
                            // look like a duplicate.
                            CheckInEvent item = memberMap.get(""+member_id);
                            if(item == null) {
                                newCount++;
                            }

                            memberMap.put(""+member_id, checkInEvent);

                        }

                        // Example: a reply at page_start 50 with 50 rows, 3 of them already known,
                        // gives newCount 47 and pageStart 97.
                        pageStart = page_start + newCount;

                        if(refreshing) {
                            refreshing = false;

                            if(memberListView != null) {
                                memberListView.completeRefresh();
                                // A short page means the server has no more rows. Example: with
                                // pageSize 50, a reply of 12 rows disables load-more.
                                if(count < pageSize) {
                                    memberListView.setLoadMoreEnable(false);
                                }
                            }
                        }
                        else {
                            if(memberListView != null && count < pageSize) {
                                memberListView.setLoadMoreEnable(false);
                            }
                        }

                        // Rebuilt in map order. Rows a push inserted by name therefore move to
                        // their map insertion position after each page reply.
                        CheckInReportedMembersActivity.this.members.clear();
                        Iterator iterator = memberMap.keySet().iterator();
                        while(iterator.hasNext()) {
                            String key = (String) iterator.next();
                            CheckInEvent item = memberMap.get(key);
                            CheckInReportedMembersActivity.this.members.add(item);
                        }

                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }
                    catch (Exception ex) {
                    }
                }
                else if(msg.what == 2) {
                    // Reload from the start: load-more is enabled again and the map is emptied.
                    // The visible list is not cleared here, so old rows stay until the page-0
                    // reply rebuilds it.
                    if(memberListView != null) {
                        memberListView.setLoadMoreEnable(true);
                    }

                    try {

                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                        jsonObj.put("check_in_id", checkInId);
                        jsonObj.put("check_in_option_id", checkInOptionId);
                        jsonObj.put("page_start", 0);
                        jsonObj.put("page_size", pageSize);

                        if(memberMap != null) {
                            memberMap.clear();
                        }

                        // page_start is fixed at 0 here, and pageStart is reset from the reply's
                        // page_start once it arrives.
                        requestResult = NoticeSender.requestCheckInSelectedMembers(jsonObj.toString());
                    }
                    catch (Exception ex) {
                    }
                }
                else if(msg.what == 3) {
                    // Notice shown before leaving the screen. Its OK button sets
                    // ManagerCheckInActivity.exiting, which onResume checks so that this screen
                    // and others finish.
                    try {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInReportedMembersActivity.this);
                        builder.setMessage(R.string.CheckIn_str1);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ManagerCheckInActivity.exiting = true;
                                        CheckInReportedMembersActivity.this.onBackPressed();
                                    }
                                });
                        builder.setCancelable(true);
                        Dialog tipsDialog = builder.create();
                        // This overrides the builder's setCancelable(true), so only the OK button
                        // closes the dialog.
                        tipsDialog.setCancelable(false);
                        tipsDialog.show();
                    }
                    catch (Exception ex) {
                    }
                }
                else if(msg.what == 4) {
                    try {
                        String content = msg.getData().getString("jsonData");
                        JSONObject jsonObject = new JSONObject(content);
                        long group_id = jsonObject.getLong("group_id");
                        long reported_member_num = jsonObject.getLong("reported_member_num");
                        long unreported_member_num = jsonObject.getLong("unreported_member_num");
                        long version = jsonObject.getLong("version");

                        // Updates reportedTotal and the label from the entry for this option, if
                        // the push carries one, before the report itself is applied.
                        if(jsonObject.has("check_in_options")) {
                            JSONArray check_in_options = jsonObject.getJSONArray("check_in_options");
                            if(check_in_options != null) {
                                for (int i=0; i<check_in_options.length(); i++) {
                                    JSONObject option = check_in_options.getJSONObject(i);
                                    long check_in_id = option.getLong("check_in_option_id");
                                    int option_reported_member_num = option.getInt("option_reported_member_num");
                                    if(check_in_id == checkInOptionId) {
                                        reportedTotal = option_reported_member_num;
                                        reportedCountView.setText("(" + option_reported_member_num + ")");
                                        break;
                                    }
                                }
                            }
                        }

                        JSONObject report = jsonObject.getJSONObject("report");
                        long reported_check_in_id = report.getLong("check_in_id");
                        long reported_check_in_option_id = report.getLong("check_in_option_id");
                        String comment = report.getString("comment");
                        long report_time = report.getLong("report_time");

                        JSONObject member = jsonObject.getJSONObject("member");
                        long memberId = member.getLong("member_id");
                        String memberName = member.getString("member_name");

                        // A non-zero report_by_member_id means someone reported for the users in
                        // report_users. Zero means the member reported for themselves.
                        long report_by_member_id = 0;
                        if(member.has("report_by_member_id")) {
                            report_by_member_id = member.getLong("report_by_member_id");
                        }

                        String report_by_member_name = "";
                        if(member.has("report_by_member_name")) {
                            report_by_member_name = member.getString("report_by_member_name");
                        }

                        List<UserInfo> reportUsers = new ArrayList<>();

                        if(member.has("report_users")) {
                            JSONArray report_users = member.getJSONArray("report_users");
                            for (int i=0; i<report_users.length(); i++) {
                                JSONObject user = report_users.getJSONObject(i);
                                int member_type = 0;
                                if(user.has("member_type")) {
                                    member_type = user.getInt("member_type");
                                }
                                long userId = user.getLong("id");
                                String name = user.getString("name");
                                UserInfo groupMemberInfo = new UserInfo();
                                groupMemberInfo.setUserId(userId);
                                groupMemberInfo.setUserName(name);
                                // member_type is kept in the messageCount field of UserInfo
                                // and read back from there when the row is built.
                                groupMemberInfo.setMessageCount(member_type);

                                reportUsers.add(groupMemberInfo);
                            }
                        }

                        // Only pushes for this check-in are applied. One for this option adds or
                        // updates rows, and one for another option of the same check-in removes
                        // the member from this list.
                        if(reported_check_in_id == checkInId) {
                            Logger.info("dev_user", "removeCheckIn0 reported_check_in_option_id=" + reported_check_in_option_id + "check_in_option_id=" + checkInOptionId);
                            if(reported_check_in_option_id == checkInOptionId) {
                                // Each reported user is upserted. An existing map entry is changed
                                // in place, and since list rows share those objects, the visible
                                // row updates without moving.
                                if(report_by_member_id != 0) {//新增
                                    for (int i=0; i<reportUsers.size(); i++) {
                                        UserInfo groupMemberInfo = reportUsers.get(i);
                                        boolean found_in_view = false;
                                        CheckInEvent item = memberMap.get(""+groupMemberInfo.getUserId());
                                        if(item == null) {
                                            item = new CheckInEvent();
                                            item.setMemberId(groupMemberInfo.getUserId());
                                            item.setMemberName(groupMemberInfo.getUserName());
                                            item.setComment(comment);
                                            item.setReportTime(report_time);
                                            item.setMemberType(groupMemberInfo.getMessageCount());
                                            item.setReportByMemberId(report_by_member_id);
                                            item.setReportByMemberName(report_by_member_name);
                                            memberMap.put(""+groupMemberInfo.getUserId(), item);
                                        }
                                        else {
                                            item = memberMap.get(""+groupMemberInfo.getUserId());
                                            item.setMemberId(groupMemberInfo.getUserId());
                                            item.setMemberName(groupMemberInfo.getUserName());
                                            item.setComment(comment);
                                            item.setReportTime(report_time);
                                            item.setMemberType(groupMemberInfo.getMessageCount());
                                            item.setReportByMemberId(report_by_member_id);
                                            item.setReportByMemberName(report_by_member_name);
                                            found_in_view = true;
                                        }

                                        // A new row is placed before the first listed name that
                                        // sorts after it, ignoring case. Example: with Ann and
                                        // Carl listed, bob goes to index 1. If no such name exists
                                        // it is appended.
                                        if(!found_in_view) {
                                            boolean found = false;
                                            for (int j=0; j<members.size(); j++) {

                                                if(groupMemberInfo.getUserName().toLowerCase().compareTo(members.get(j).getMemberName().toLowerCase()) < 0) {
                                                    members.add(j, item);
                                                    found = true;
                                                    break;
                                                }


                                            }

                                            if(!found) {
                                                members.add(item);
                                            }
                                        }
                                    }
                                    if(adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else {
                                    // Self-report path: only the member id, name, comment and
                                    // report time are set. Member type and reporter fields keep
                                    // whatever the row already had.
                                    boolean found_in_view = false;
                                    CheckInEvent item = memberMap.get(""+memberId);
                                    if(item == null) {
                                        item = new CheckInEvent();
                                        item.setMemberId(memberId);
                                        item.setMemberName(memberName);
                                        item.setComment(comment);
                                        item.setReportTime(report_time);

                                        memberMap.put(""+memberId, item);
                                    }
                                    else {
                                        item = memberMap.get(""+memberId);
                                        item.setMemberId(memberId);
                                        item.setMemberName(memberName);
                                        item.setComment(comment);
                                        item.setReportTime(report_time);
                                        found_in_view = true;
                                    }

                                    if(!found_in_view) {
                                        boolean found = false;
                                        for (int i=0; i<members.size(); i++) {
                                            if(memberName.toLowerCase().compareTo(members.get(i).getMemberName().toLowerCase()) < 0) {
                                                members.add(i, item);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if(!found) {
                                            members.add(item);
                                        }
                                    }
                                    if(adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            }
                            else if(reported_check_in_option_id == checkInOptionId) {

                            }
                            else {
                                // The member now belongs to another option, so each affected user
                                // leaves both memberMap and the visible list. found records
                                // whether any visible row was removed.
                                boolean found = false;
                                if(report_by_member_id != 0) {
                                    for (int i=0; i<reportUsers.size(); i++) {
                                        UserInfo groupMemberInfo = reportUsers.get(i);
                                        memberMap.remove(""+groupMemberInfo.getUserId());

                                        for (int j=0; j<members.size(); j++) {
                                            if(members.get(j).getMemberId() == groupMemberInfo.getUserId()) {
                                                members.remove(j);
                                                found = true;
                                                // Each removed row shifts the server's list down by
                                                // one, so the next page starts one earlier. Example:
                                                // pageStart 50 becomes 49, and it never drops below
                                                // 0.
                                                if(pageStart > 0) {
                                                    pageStart--;
                                                }
                                                break;
                                            }
                                        }
                                        if(adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                else {
                                    Logger.info("dev_user", "removeCheckIn memberid=" + memberId);
                                    memberMap.remove(""+memberId);
                                    for (int i=0; i<members.size(); i++) {
                                        if(members.get(i).getMemberId() == memberId) {
                                            Logger.info("dev_user", "removeCheckIn2 memberid=" + memberId);
                                            members.remove(i);
                                            found = true;
                                            if(pageStart > 0) {
                                                pageStart--;
                                            }
                                            break;
                                        }
                                    }
                                    Logger.info("dev_user", "removeCheckIn3 memberid=" + memberId);
                                    if(adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // a member left this option: load more if the list is now short
                                if(found) {
                                    // Example: reportedTotal 60 with 49 rows left sends message 5
                                    // after 1000 ms. 60 rows left sends nothing.
                                    if(members.size() < reportedTotal) {
                                        reportHandler.sendEmptyMessageDelayed(5, 1000);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        // Any missing key or parse failure drops the whole push after the rows
                        // handled so far.
                        Logger.info("dev_user", "removeCheckIn3 error=" + ex.toString());
                    }
                }
                else if(msg.what == 5) {
                    // Fetches the next page only when the list view's
                    // isUnReportListViewShowAllItem check is true. The same request is used as in
                    // onLoadingMore.
                    if(memberListView.isUnReportListViewShowAllItem()) {

                        try {
                            refreshing = true;

                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                            jsonObj.put("check_in_id", checkInId);
                            jsonObj.put("check_in_option_id", checkInOptionId);
                            jsonObj.put("page_start", pageStart);
                            jsonObj.put("page_size", pageSize);

                            refreshRequestResult = NoticeSender.requestCheckInSelectedMembers(jsonObj.toString());
                        }
                        catch (Exception ex) {
                        }
                    }
                }
                // Falls through to the base Handler after every code, including codes not handled
                // above.
                super.handleMessage(msg);
            }
        };

        // The first request uses pageStart 0. If currentGroup2 is null the exception is swallowed
        // and no request is sent.
        try {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
            jsonObj.put("check_in_id", checkInId);
            jsonObj.put("check_in_option_id", checkInOptionId);
            jsonObj.put("page_start", pageStart);
            jsonObj.put("page_size", pageSize);

            requestResult = NoticeSender.requestCheckInSelectedMembers(jsonObj.toString());
        }
        catch (Exception ex) {
        }
    }

    public void initViews() {
        completeStatus = getIntent().getIntExtra("completeStatus", 0);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.CheckInReportedMembersActivity_str1);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setVisibility(View.GONE);

        memberListView = (CustomRefreshListView) findViewById(R.id.lv_members);
        // Load-more starts on. A short page reply turns it off.
        memberListView.setLoadMoreEnable(true);

        optionInfoView = (TextView) findViewById(R.id.tv_option_info);

        // Resolves the same tv_send view as sendButton, so that view is made visible again here
        // and shows the reported count.
        reportedCountView = (TextView) findViewById(R.id.tv_send);
        reportedCountView.setText("");
        reportedCountView.setTextColor(getResources().getColor(R.color.sms_email_member_title_right_color));
        reportedCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The static reference is cleared before the activity closes, so later code reading
        // reportHandler finds null.
        reportHandler = null;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        MainActivity.activityList.remove(this);

        // Drops pending messages, such as a delayed code 5, together with the reference, but only
        // if no earlier step already set it to null.
        if(reportHandler != null) {
            reportHandler.removeCallbacksAndMessages(null);
            reportHandler = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Set before the checks, so Constants.mContext points at this screen even when it finishes
        // right away.
        Constants.mContext = CheckInReportedMembersActivity.this;
        super.onResume();

        if (!Constants.isActive) {
            finish();
        }
        else if(ManagerCheckInActivity.exiting) {
            reportHandler = null;
            finish();
        }
    }

    @Override
    public void onGroupUpdated(long groupId) {

    }

    @Override
    public void onCheckInEvent(CheckInEvent checkInEvent) {
        try {
            for (int i=0; i<members.size(); i++) {
                if(members.get(i).getMemberId() == checkInEvent.getMemberId()) {
                    Logger.info("dev_user", "updateCheckInComment" + members.get(i).getMemberName() + " id=" + checkInEvent.getMemberId());
                    members.get(i).setComment(checkInEvent.getComment());
                    // The reporter is replaced only when the event names one. A zero id keeps the
                    // current reporter.
                    if(checkInEvent.getReportByMemberId() != 0) {
                        members.get(i).setReportByMemberId(checkInEvent.getReportByMemberId());
                        members.get(i).setReportByMemberName(checkInEvent.getReportByMemberName());
                    }
                    break;
                }
            }

            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
