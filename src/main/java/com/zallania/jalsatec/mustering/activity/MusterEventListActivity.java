/*
 * Shows the muster events of ChatActivity.currentGroup2 in two tabs, ongoing and completed, each
 * backed by a list field that an adapter displays. onCreate builds the tabs and adapters and shows
 * the ongoing events cached in MusterDao. onResume then fetches both lists through HttpAPIUtils,
 * and each list reply is parsed into new MusterSummary objects that are swapped into the list
 * field on the UI thread before the adapter is notified. Ongoing replies are also written to
 * MusterDao and Constants.ongoingMusterGroupIds, and for shared groups they start loads of each
 * event's users and reported users into their own DAOs. MusterEventListener callbacks refresh the
 * lists only while Constants.mContext is an instance of this activity; report-info and
 * user-list-update callbacks pass through a three-second throttle that defers extra calls through
 * MyHandler.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.databinding.ActivityMusterEventListBinding;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.android.mobile_emergency.app.db.MusterEventFilterDao;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.adapter.MusterCompleteAdapter;
import com.zallania.jalsatec.mustering.adapter.MusterOngoingAdapter;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.MusterEventListActivityHandler;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import listener.MusterEventListener;
import logging.Logger;

/**
 * Acts both as the screen and as the MusterEventListener, so push and connectivity callbacks
 * arrive on this instance; callbacks that touch views or adapters post that work with
 * runOnUiThread.
 */
public class MusterEventListActivity extends BaseTabActivity implements MusterEventListener{

    /**
     * Time in milliseconds of the last immediate refresh made by the throttled callbacks; it
     * starts at 0, so the first such callback always refreshes at once.
     */
    long lastRefreshTime= 0;
    /**
     * Records the type given to the latest showProgress call.
     */
    int progressState = 0 ;
    TabHost tabHost;
    View progressView;
    /**
     * Index of the tab that updateTabColors draws highlighted; initTabs sets it to 0 to match
     * setCurrentTab(0).
     */
    int currentTab = 0;
    ListView ongoingListView;
    CustomRefreshListView completeListView;
    MusterOngoingAdapter ongoingAdapter;
    MusterCompleteAdapter completeAdapter;
    ActivityMusterEventListBinding binding;

    /**
     * Both dialogs are built in initAdapters from the same loading layout, and both can be
     * dismissed by back or by touching outside.
     */
    ContentDialog loadingDialog, tipsDialog;

    /**
     * Created as the last step of onCreate; it carries the deferred ongoing refresh as message 2
     * and a reload of both lists as message 1.
     */
    MyHandler handler;
    /**
     * True when the current group's share mode is nonzero at the time initTabs runs; it is passed
     * to the ongoing adapter, which initAdapters builds afterwards.
     */
    boolean canReport =false;

    /**
     * Start index sent with every list request; nothing in this class reassigns it, so each
     * request begins at 0 and the completed list is refetched from the top every time.
     */
    int readStartIndex = 0;

    final String TAG = "MusterEventListActivity";
    public List<ImageView> tabIcons=new ArrayList<>();
    /**
     * Step by which onLoadingMore grows the completed request, and the smallest request size
     * loadCompleteList makes.
     */
    final int PAGE_SIZE = 20;
    /**
     * The list instance the ongoing adapter is constructed with; initAdapters assigns it from
     * MusterDao, and later updates clear and refill this same instance rather than assigning a new
     * list, so it stays the object passed to the adapter.
     */
    List<MusterSummary> ongoingList = new ArrayList<>();
    /**
     * Starts empty and is filled only by completed-list replies, which replace its whole content;
     * it is the list passed to the completed adapter.
     */
    List<MusterSummary> completeList = new ArrayList<>();
    WeakReference<MusterEventListActivity> selfRef;

    /**
     * 创建tab
     */
    public View createTabView(String info, int imgId) {
        // Inflates one tab indicator from the shared tab item layout; the icon is appended to
        // tabIcons in creation order, so after initTabs index 0 is the ongoing tab and index 1 the
        // completed tab.
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.main_activity_tab_item, null);
        LinearLayout layout_tab_parent = (LinearLayout) tabIndicator
                .findViewById(R.id.lay_tab_parent);
        RelativeLayout layout_tab = (RelativeLayout) tabIndicator
                .findViewById(R.id.lay_tab);
        ImageView imageView = (ImageView) tabIndicator
                .findViewById(R.id.tab_img);
        TextView tv_new = (TextView) tabIndicator.findViewById(R.id.tv_new);
        TextView text = (TextView) tabIndicator.findViewById(R.id.tab_tv);

        // Emptying lay_tab_parent detaches its children, lay_tab among them if it is one, so the
        // returned view can be given to the TabHost; Android rejects adding a view that still has
        // a parent.
        layout_tab_parent.removeAllViews();

        imageView.setImageResource(imgId);
        tabIcons.add(imageView);
        text.setText(info);
        return layout_tab;
    }
    /**
     * Returns true only when the progress view was visible before the call and has now been
     * hidden; false means nothing changed.
     */
    public boolean hideProgress() {
        if(progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return true;
        } else
            return false;
    }
    /**
     * Handles an event-ended push by reading group_id from the trimmed JSON and reloading the
     * lists only when it equals the open group's id. A payload for another group, a null current
     * group, or JSON without muster_id or group_id leads to no refresh, and parse errors are
     * printed and swallowed.
     */
    @Override
    public void eventEnd(String res) {
        try {
            res = new String(res).trim();
            JSONObject json = new JSONObject(res);
            Long musterId = Long.parseLong(json.getLong("muster_id")+"");
            long groupId = Long.parseLong(json.getLong("group_id")+"");
            GroupEntity currentGroup2 = ChatActivity.currentGroup2;
            if (currentGroup2 != null && groupId == currentGroup2.getGroupId()) {
                // The listener callback may arrive off the main thread, so the reload is posted to
                // the UI thread; loadCompleteList also reloads the ongoing list before the
                // completed one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCompleteList();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like eventEnd for a started event, but only group_id is read here, so a payload
     * without muster_id still refreshes both lists when the group matches.
     */
    @Override
    public void eventStart(String res) {
        try {
            res = new String(res).trim();
            JSONObject json = new JSONObject(res);
            long groupId = Long.parseLong(json.getLong("group_id")+"");
            GroupEntity currentGroup2 = ChatActivity.currentGroup2;
            if (currentGroup2 != null && groupId == currentGroup2.getGroupId()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCompleteList();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ImageView> getTabIcons() {
        return tabIcons;
    }

    /**
     * 初始tab
     */
    public void initTabs() {
        // Must run after setContentView in onCreate because every view is looked up in the bound
        // layout; initAdapters then relies on the list views and on canReport, which are set at
        // the end of this method.
        progressView = findViewById(R.id.progress_view);

        currentTab=0;
        tabHost = getTabHost();

        // Tab "one" shows the ongoing layout and tab "two" the completed layout; the tag strings
        // only identify the tabs to TabHost.
        tabHost.addTab(tabHost
                .newTabSpec("one")
                .setIndicator(createTabView(getString(R.string.CheckInListActivity_str1), R.drawable.ic_tab_ongoing_checkin_icon2))
                .setContent(R.id.ongoing_lay));

        tabHost.addTab(tabHost
                .newTabSpec("two")
                .setIndicator(createTabView(getString(R.string.CheckInListActivity_str2), R.drawable.ic_tab_completed_checkin_icon))
                .setContent(R.id.completed_lay));

        tabHost.setCurrentTab(0);
        // Removes the divider between tab indicators, then colours the labels so tab 0 shows as
        // selected.
        tabHost.getTabWidget().setDividerDrawable(null);
        updateTabColors();
        // canReport is decided once here from the group as it is at creation; the ongoing click
        // handler rereads the group's share mode on each tap.
        GroupEntity currentGroup2 = ChatActivity.currentGroup2;
        if (currentGroup2 != null && currentGroup2.getShareMode() != 0) {
            canReport = true;
        }
        ongoingListView = findViewById(R.id.lv_ongoing);
        completeListView = findViewById(R.id.lv_completed);
        // Turns on the load-more footer of the completed list; its onLoadingMore callback, set in
        // initAdapters, requests a larger page.
        completeListView.setLoadMoreEnable(true);
    }
    /**
     * Stores the type and shows the progress view; the completed-tab detail request calls it with
     * 0 and hides the view again with hideProgress when its reply arrives.
     */
    public void showProgress(int type){
        progressState = type;
        progressView.setVisibility(View.VISIBLE);
    }
    /**
     * Must run after initTabs and after the binding is set, because it reads canReport and both
     * list views and writes binding variables. It seeds the ongoing list from MusterDao so cached
     * events show before any network reply; the completed list stays empty until loadCompleteList
     * returns.
     */
    public void initAdapters(){
        loadingDialog =new ContentDialog(this,R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        tipsDialog=new ContentDialog(this,R.layout.view_tips_loading2);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(true);

        MusterDao musterDao = new MusterDao();
        // Throws if ChatActivity.currentGroup2 is null; the screen requires a selected group from
        // onCreate onwards.
        ongoingList = musterDao.getActiveMusters(ChatActivity.currentGroup2.getGroupId());

        // Tapping an ongoing entry opens its details at once with the data already parsed into the
        // entry, subject to the permission check below.
        ongoingAdapter = new MusterOngoingAdapter(canReport,ongoingList, this, new MusterOngoingAdapter.OnOngoingClickListener() {
            @Override
            public void onEntryClicked(MusterSummary entry) {
                GroupEntity currentGroup2 = ChatActivity.currentGroup2;
                // An entry is blocked only when all four hold: share mode nonzero, sort index 0,
                // revision 0 and entry priority 0. Priority holds my_report_permission, which
                // defaults to 1 when the server omits it, so an entry without that field is never
                // blocked.
                if (currentGroup2 != null && currentGroup2.getShareMode() != 0) {
                    GroupEntity currentGroup22 = ChatActivity.currentGroup2;
                    if (currentGroup22 != null && currentGroup22.getSortIndex() == 0 && ChatActivity.currentGroup2.getRevision() == 0 && entry.getPriority() == 0) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MusterEventListActivity.this);
                        builder.setMessageRes(R.string.muster_str154);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeHidden(true);
                        // Returning after the message is shown keeps the details activity from
                        // starting.
                        builder.buildAlertDialog().show();
                        return;
                    }
                }

                // The entry object itself is the extra, so MusterSummary has to be Serializable or
                // Parcelable for putExtra to accept it.
                Intent intent = new Intent(MusterEventListActivity.this, com.zallania.jalsatec.mustering.activity.MusterEventDetailsActivity.class);
                intent.putExtra("musteringEntity", entry);
                startActivity(intent);
            }
        });
        // Completed entries carry only summary fields, so a tap first fetches the full event and
        // then opens details with the entry filled in.
        completeAdapter = new MusterCompleteAdapter(completeList, this, new MusterCompleteAdapter.OnCompleteClickListener() {
            @Override
            public void onEntryClicked(MusterSummary entry) {
                // When offline, no request is made; the network error dialog is shown and the tap
                // ends here.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder=new MyMessageDialog.Builder(MusterEventListActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
                // The progress view stays visible while the request runs and is hidden as soon as
                // any reply arrives, before parsing starts.
                showProgress(0);
                // The completed-list parser stores muster_event_id through setEndTime, so
                // getEndTime supplies the event id for this details request.
                HttpAPIUtils.musterEventDetailsReq(entry.getEndTime(), new HttpCallback() {
                    @Override
                    public void http_send_res(String resp) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                        // Parsing fills the same entry object the adapter passed to this listener
                        // rather than a copy, so that object keeps the detail fields afterwards.
                        try {
                            JSONObject json = new JSONObject(resp);
                            int resultCode = json.getInt("result_code");
                            // Any result_code other than 1 shows the network error dialog instead
                            // of opening details.
                            if (resultCode == 1) {
                                List<MusterSummary> musterEntityList = new ArrayList<MusterSummary>();
                                JSONObject data = json.getJSONObject("data");
                                long musterEventId = data.getLong("muster_event_id");
                                int readStatus = data.getInt("muster_event_read_status");

                                // muster_event_version and my_report_permission are optional,
                                // defaulting to 0 and 1; every other field read here is required,
                                // and a missing one throws JSONException, which is only logged, so
                                // details do not open and no dialog appears.
                                long musterEventVersion = 0;
                                if (data.has("muster_event_version")) {
                                    musterEventVersion = data.getLong("muster_event_version");
                                }
                                int myReportPermission = 1;
                                if (data.has("my_report_permission")) {
                                    myReportPermission = data.getInt("my_report_permission");
                                }
                                String subject = data.getString("subject");
                                String information = data.getString("information");
                                long startTime = data.getLong("start_time");
                                String senderUserName = data.getString("sender_name");
                                long senderUserId = data.getLong("sender_user_id");
                                String senderAlias = data.getString("sender_alias");
                                long closeTime = data.getLong("close_time");
                                String closeUserName = data.getString("close_user_name");
                                long myCheckPointId = data.getLong("my_check_point_id");
                                int numOfChecked = data.getInt("num_of_checked");
                                int numOfUnchecked = data.getInt("num_of_unchecked");

                                // Field mapping mostly matches loadOngoingList, so details get the
                                // same layout from either tab: the event id goes through
                                // setEndTime and the start time through setFinishTime. Close time
                                // and close user name are added here through setStartTime and
                                // setRemark, and no group id is set.
                                entry.setPriority(myReportPermission);
                                entry.setEndTime(musterEventId);
                                entry.setExpireTime(musterEventVersion);
                                entry.setStatusText(subject);
                                entry.setSender(information);
                                entry.setFinishTime(startTime);
                                entry.setCloseTime(senderUserId);
                                entry.setOrganizer(senderUserName);
                                entry.setInstruction(senderAlias);
                                entry.setStartTime(closeTime);
                                entry.setRemark(closeUserName);
                                entry.setPendingCount(numOfChecked);
                                entry.setAbnormalCount(numOfUnchecked);
                                entry.setMyCheckPointId(myCheckPointId);
                                entry.setLastCheckTime(myCheckPointId);
                                entry.setSignedCount(readStatus);
                                // Points are parsed as in loadOngoingList, except that
                                // num_of_checked is also read for each point and stored through
                                // setUpdateTime.
                                JSONArray musterPointList = data.getJSONArray("muster_point_list");
                                List<MusterPoint> points = new ArrayList<>();
                                for (int i = 0; i < musterPointList.length(); i++) {
                                    MusterPoint musterPoint = new MusterPoint();
                                    JSONObject musterPointData = musterPointList.getJSONObject(i);
                                    int sortIndex = musterPointData.getInt("sort_index");
                                    long pointId = musterPointData.getLong("point_id");
                                    long checkTime2 = musterPointData.getLong("num_of_checked");
                                    String pointName = musterPointData.getString("name");
                                    musterPoint.setName(pointName);
                                    // setPointId receives the event id and setSignTime the point's
                                    // own point_id, the same split loadOngoingList uses.
                                    musterPoint.setPointId(musterEventId);
                                    musterPoint.setSignTime(pointId);
                                    musterPoint.setUpdateTime(checkTime2);
                                    musterPoint.setSortIndex(sortIndex);
                                    // A missing detail array throws straight to the outer catch
                                    // and aborts the whole tap, because only the loop over items
                                    // is guarded below.
                                    JSONArray detail = musterPointData.getJSONArray("detail");
                                    // A JSONException while walking the items, such as an item
                                    // without type, skips the remaining items of this point, but
                                    // the point is still added; type values other than
                                    // information, location and picture are ignored.
                                    try {
                                        for (int j = 0; j < detail.length(); j++) {
                                            JSONObject item = detail.getJSONObject(j);
                                            String type = item.getString("type");
                                            if (type.equals("information")) {
                                                try {
                                                    String content = item.getString("content");
                                                    musterPoint.setInformation(content);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (type.equals("location")) {
                                                try {
                                                    // Each location field is optional and set on its
                                                    // own; address and floor are also skipped when their
                                                    // value is JSON null.
                                                    if (item.has("lat")) {
                                                        musterPoint.setLatitude(item.getDouble("lat"));
                                                    }
                                                    if (item.has("lon")) {
                                                        musterPoint.setLongitude(item.getDouble("lon"));
                                                    }
                                                    if (item.has("address") && !item.isNull("address")) {
                                                        musterPoint.setAddress(item.getString("address"));
                                                    }
                                                    if (item.has("floor") && !item.isNull("floor")) {
                                                        musterPoint.setFloor(item.getString("floor"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (type.equals("picture")) {
                                                // A picture item replaces the point's picture list
                                                // with a new one; without a files key the point gets
                                                // an empty list, and a second picture item would
                                                // replace the files of the first.
                                                List<MusterPicture> pictures = new ArrayList<>();
                                                if (item.has("files")) {
                                                    JSONArray files = item.getJSONArray("files");
                                                    for (int k = 0; k < files.length(); k++) {
                                                        JSONObject file = files.getJSONObject(k);
                                                        String fileName = file.getString("file_name");
                                                        String filePath = file.getString("file_path");
                                                        MusterPicture picture = new MusterPicture();
                                                        picture.setFileName(fileName);
                                                        picture.setFilePath(filePath);
                                                        pictures.add(picture);
                                                    }
                                                }
                                                musterPoint.setPictures(pictures);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Logger.log(TAG, "error1=" + e.toString());
                                        e.printStackTrace();
                                    }
                                    points.add(musterPoint);
                                }
                                // Points are ordered by SortUtils.musterPointSort before being
                                // attached, the same ordering the ongoing parser uses.
                                Collections.sort(points, SortUtils.musterPointSort);
                                entry.setMusterPoints(points);
                                // The raw data object is also kept as the entry's title string,
                                // next to the parsed fields.
                                entry.setTitle(data.toString());
                                musterEntityList.add(entry);

                                // Starting an activity must happen on the UI thread; the same
                                // permission rule as the ongoing tab is checked here against the
                                // priority just refreshed from the server.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GroupEntity currentGroup2 = com.zallania.jalsatec.activity.noticegroup.ChatActivity.currentGroup2;
                                        if (currentGroup2 != null && currentGroup2.getShareMode() != 0) {
                                            GroupEntity currentGroup22 = com.zallania.jalsatec.activity.noticegroup.ChatActivity.currentGroup2;
                                            if (currentGroup22 != null && currentGroup22.getSortIndex() == 0 && com.zallania.jalsatec.activity.noticegroup.ChatActivity.currentGroup2.getRevision() == 0 && entry.getPriority() == 0) {
                                                MyMessageDialog.Builder builder=new MyMessageDialog.Builder(MusterEventListActivity.this);
                                                builder.setMessageRes(R.string.muster_str154);
                                                builder.setTitleRes(R.string.dialog_title);
                                                builder.setPositiveButtonRes(R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                builder.setNegativeHidden(true);
                                                builder.buildAlertDialog().show();
                                                return;
                                            }
                                        }
                                        Intent intent = new Intent(MusterEventListActivity.this, MusterEventDetailsActivity.class);
                                        intent.putExtra("musteringEntity", entry);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyMessageDialog.Builder builder=new MyMessageDialog.Builder(MusterEventListActivity.this);
                                        builder.setMessageRes(R.string.network_error);
                                        builder.setTitleRes(R.string.dialog_title);
                                        builder.setPositiveButtonRes(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.setNegativeHidden(true);
                                        builder.buildAlertDialog().show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Logger.log(TAG, "error1-1=" + e.toString());
                            e.printStackTrace();
                        }
                        // Hands the reply on to the HttpCallback base implementation after
                        // handling it, as every callback in this class does.
                        super.http_send_res(resp);
                    }
                });
            }
        });

        ongoingListView.setAdapter(ongoingAdapter);
        completeListView.setAdapter(completeAdapter);
        // Pull-to-refresh does nothing here; only load-more fetches data.
        completeListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
            }

            @Override
            public void onLoadingMore() {
                // Requests everything loaded so far plus one page from readStartIndex: with 20
                // rows shown, the request is for 40. The reply replaces the list instead of being
                // appended, so rows already shown are not added twice.
                int pageCount = completeList.size();
                pageCount += PAGE_SIZE;
                // Reads ChatActivity.currentGroup2 at the moment the user reaches the end of the
                // list, so it must still be set then.
                HttpAPIUtils.musterCompleteEventListReq(ChatActivity.currentGroup2.getGroupId(),
                        pageCount, readStartIndex, new HttpCallback() {
                    @Override
                    public void http_send_res(String res) {
                        Logger.log(TAG, "musterCompleteEventListRes data=" + res);
                        try {
                            JSONObject json = new JSONObject(res);
                            int resultCode = json.getInt("result_code");
                            if (resultCode == 1) {
                                List<MusterSummary> musterCompleteList = new ArrayList<MusterSummary>();
                                JSONObject data = json.getJSONObject("data");
                                int pageReadCount = data.getInt("page_read_count");
                                int readStartPageIndex = data.getInt("read_start_page_index");
                                long groupId = data.getLong("group_id");
                                JSONArray completedList = data.getJSONArray("completed_list");
                                for (int i = 0; i < completedList.length(); i++) {
                                    JSONObject musterEventData = completedList.getJSONObject(i);
                                    long musterEventId = musterEventData.getLong("muster_event_id");
                                    String subject = musterEventData.getString("subject");
                                    long startTime = musterEventData.getLong("start_time");
                                    long closeTime = musterEventData.getLong("close_time");
                                    String startUserName = musterEventData.getString("start_user_name");
                                    String closeUserName = musterEventData.getString("close_user_name");

                                    MusterSummary ementity = new MusterSummary();
                                    ementity.setEndTime(musterEventId);
                                    ementity.setStatusText(subject);
                                    ementity.setFinishTime(startTime);
                                    ementity.setStartTime(closeTime);
                                    ementity.setOrganizer(startUserName);
                                    ementity.setRemark(closeUserName);
                                    musterCompleteList.add(ementity);
                                }
                                // The swap happens on the UI thread so the list changes only
                                // there, right before notifyDataSetChanged.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        completeList.clear();
                                        completeList.addAll(musterCompleteList);
                                        completeAdapter.notifyDataSetChanged();
                                        // Binding variable 4 receives the completed count after
                                        // each replacement, as in loadCompleteList.
                                        binding.setVariable(4,completeList.size());
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Logger.log(TAG, "error2=" + e.toString());
                            e.printStackTrace();
                        }
                        // completeRefresh is posted after a successful parse and after a
                        // JSONException alike, so the load-more footer is reset in both cases.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (completeListView != null) {
                                    completeListView.completeRefresh();
                                }
                            }
                        });
                        super.http_send_res(res);
                    }
                });
            }
        });

        // Initial counts for the binding: the ongoing count comes from the MusterDao cache and the
        // completed count is 0, since completeList is still empty at this point.
        binding.setVariable(33,ongoingList.size());
        binding.setVariable(4,completeList.size());
    }
    /**
     * Colours the tab at currentTab with an opaque blue and every other tab with tab_text_color;
     * an exception for one tab, such as a missing tab_tv, is swallowed and the loop goes on with
     * the next tab.
     */
    public void updateTabColors(){
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = null;
            try {
                if (i == currentTab) {
                    tv = tabHost.getTabWidget().getChildAt(currentTab)
                            .findViewById(R.id.tab_tv);
                    tv.setTextColor(Color.argb(255, 2, 154, 228));
                } else {
                    tv = tabHost.getTabWidget().getChildAt(i)
                            .findViewById(R.id.tab_tv);
                    tv.setTextColor(getResources().getColor(R.color.tab_text_color));
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Reloads both tabs by starting the ongoing request first and then the completed one. The
     * completed request size is the current count but never less than PAGE_SIZE, so 7 shown rows
     * ask for 20 and 45 ask for 45, which keeps rows fetched by load-more from dropping out on
     * refresh.
     */
    public void loadCompleteList() {
        loadOngoingList();

        int pageCount = completeList.size() >= PAGE_SIZE ? completeList.size() : PAGE_SIZE;
        HttpAPIUtils.musterCompleteEventListReq(ChatActivity.currentGroup2.getGroupId(),
                pageCount, readStartIndex, new HttpCallback() {
            @Override
            public void http_send_res(String res) {
                Logger.log(TAG, "musterCompleteEventListRes data=" + res);
                try {
                    JSONObject json = new JSONObject(res);
                    int resultCode = json.getInt("result_code");
                    if (resultCode == 1) {
                        List<MusterSummary> musterCompleteList = new ArrayList<MusterSummary>();
                        JSONObject data = json.getJSONObject("data");
                        int pageReadCount = data.getInt("page_read_count");
                        int readStartPageIndex = data.getInt("read_start_page_index");
                        long groupId = data.getLong("group_id");
                        JSONArray completedList = data.getJSONArray("completed_list");
                        // Each completed item carries six fields; the event id goes through
                        // setEndTime, start time through setFinishTime and close time through
                        // setStartTime, and the detail tap reads the event id back with
                        // getEndTime.
                        for (int i = 0; i < completedList.length(); i++) {
                            JSONObject musterEventData = completedList.getJSONObject(i);
                            long musterEventId = musterEventData.getLong("muster_event_id");
                            String subject = musterEventData.getString("subject");
                            long startTime = musterEventData.getLong("start_time");
                            long closeTime = musterEventData.getLong("close_time");
                            String startUserName = musterEventData.getString("start_user_name");
                            String closeUserName = musterEventData.getString("close_user_name");

                            MusterSummary ementity = new MusterSummary();
                            ementity.setEndTime(musterEventId);
                            ementity.setStatusText(subject);
                            ementity.setFinishTime(startTime);
                            ementity.setStartTime(closeTime);
                            ementity.setOrganizer(startUserName);
                            ementity.setRemark(closeUserName);
                            musterCompleteList.add(ementity);
                        }
                        // On a result_code other than 1 or on a parse error nothing is replaced,
                        // so the previous rows stay on screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                completeList.clear();
                                completeList.addAll(musterCompleteList);

                                completeAdapter.notifyDataSetChanged();
                                binding.setVariable(4,completeList.size());
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.log(TAG, "error2=" + e.toString());
                    e.printStackTrace();
                }
                super.http_send_res(res);
            }
        });
    }
    /**
     * Fetches the members of one muster event, sending with the request the timestamp
     * MusterUsersDao holds for musterId, and inserts the returned users through that DAO.
     */
    public void loadMusterUsers(long groupId, long musterId) {

        MusterUsersDao musterUsersDao=new MusterUsersDao();
        long lastTimestamp=musterUsersDao.getMembersTimestamp(musterId);
        HttpAPIUtils.musterUsersReq(groupId, musterId, lastTimestamp, new HttpCallback() {
            @Override
            public void http_send_res(String res) {
                try {
                    Logger.log(TAG, "musterUsersRes=" + res);
                    JSONObject json = new JSONObject(res);
                    int resultCode = json.getInt("result_code");
                    if (resultCode == 1) {
                        JSONObject data = json.getJSONObject("data");
                        long userListVersion = data.getLong("user_list_version");
                        long musterEventId = data.getLong("muster_event_id");
                        long dataGroupId = data.getLong("group_id");

                        // Filters are optional; when present they are stored as a JSON string
                        // keyed by the group and event ids taken from the reply.
                        if (data.has("filters")) {
                            JSONObject filters = data.getJSONObject("filters");
                            new MusterEventFilterDao().insertOrUpdateFilters(dataGroupId, musterEventId, filters.toString());
                        }

                        JSONArray users = data.getJSONArray("users");

                        List<MusterUser> memberList = new ArrayList<>();
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.getJSONObject(i);
                            long userId = user.getLong("user_id");
                            int memberType = user.getInt("type");
                            String firstName = user.getString("first_name");
                            String lastName = user.getString("last_name");
                            // staff_id and email fall back to empty strings and last_badge_in_time
                            // to 0; user_id, type, first_name and last_name are required, and one
                            // missing value aborts the whole batch before anything is inserted.
                            String staffId = user.has("staff_id") ? user.getString("staff_id") : "";
                            String email = user.has("email") ? user.getString("email") : "";
                            long messageId = 0;
                            if (user.has("last_badge_in_time")) {
                                messageId = user.getLong("last_badge_in_time");
                            }
                            MusterUser muemember = new MusterUser();
                            muemember.setDepartmentId(userId);
                            muemember.setFirstName(firstName);
                            muemember.setLastName(lastName);
                            muemember.setType(memberType);
                            // setConfirmTime takes this method's groupId argument rather than the
                            // group_id in the reply, while setReadTime takes the event id from the
                            // reply.
                            muemember.setConfirmTime(groupId);
                            muemember.setReadTime(musterEventId);
                            muemember.setUserListVersion(userListVersion);
                            muemember.setStatus(email);
                            muemember.setExtraInfo(staffId);
                            muemember.setMessageId(messageId);

                            // A malformed department is caught here, so it drops only the
                            // department name and uuid, not the user.
                            if (user.has("department")) {
                                try {
                                    JSONObject department = user.getJSONObject("department");
                                    String departmentName = department.getString("name");
                                    String departmentUuid = department.getString("uuid");
                                    muemember.setDepartmentName(departmentName);
                                    muemember.setDepartmentUuid(departmentUuid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            memberList.add(muemember);
                        }
                        // After the insert, message 6 is sent to
                        // MusterEventDetailsActivity.myHandler only when that static handler
                        // exists.
                        musterUsersDao.insertMembers(memberList);
                        if (MusterEventDetailsActivity.myHandler != null) {
                            MusterEventDetailsActivity.myHandler.sendEmptyMessage(6);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.http_send_res(res);
            }
        });
    }
    /**
     * Handles a report push by parsing the report and member fields and then refreshing the
     * ongoing list through the three-second throttle. The catch is empty and falls through, so the
     * throttled refresh runs even when the payload cannot be parsed.
     */
    @Override
    public void musterReportInfo(String res) {
        try {
            res = new String(res);
            JSONObject json = new JSONObject(res);
            long groupId = json.getLong("group_id");
            long reportedMemberNum = json.getLong("reported_member_num");
            long version = json.getLong("version");
            JSONObject report = json.getJSONObject("report");
            long musterId = report.getLong("muster_id");
            long pointId = report.getLong("muster_point_id");
            String pointName = report.getString("muster_point_name");
            long reportTime = report.getLong("report_time");
            if (json.has("member")) {
                MusterUser messagedata = new MusterUser();
                messagedata = new MusterUser();
                messagedata.setConfirmTime(groupId);
                messagedata.setReadTime(musterId);
                messagedata.setMobile(pointName);
                messagedata.setReplyTime(pointId);
                messagedata.setSendTime(reportTime);
                messagedata.setCreateTime(version);

                JSONObject member = json.getJSONObject("member");
                if (member.has("member_id")) {
                    long memberId = member.getLong("member_id");
                    messagedata.setDepartmentId(memberId);
                }
                if (member.has("member_name")) {
                    String memberName = member.getString("member_name");
                }
                long reportByMemberId = 0;
                if (member.has("report_by_member_id")) {
                    reportByMemberId = member.getLong("report_by_member_id");
                    messagedata.setLocationTime(reportByMemberId);
                }
                String reportByMemberName = "";
                if (member.has("report_by_member_name")) {
                    reportByMemberName = member.getString("report_by_member_name");
                    messagedata.setAddress(reportByMemberName);
                }
                if (member.has("report_users")) {
                    List<MusterUser> membersList = new ArrayList<MusterUser>();

                    JSONArray users = member.getJSONArray("report_users");
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        String name = user.getString("name");
                        long userId = user.getLong("id");
                        int memberType = user.getInt("member_type");

                        MusterUser muemember = new MusterUser();
                        muemember.setType(memberType);
                        muemember.setDepartmentId(userId);
                        muemember.setConfirmTime(groupId);
                        muemember.setReadTime(musterId);
                        muemember.setMobile(pointName);
                        muemember.setReplyTime(pointId);
                        muemember.setSendTime(reportTime);
                        muemember.setCreateTime(version);
                        muemember.setLocationTime(reportByMemberId);
                        muemember.setAddress(reportByMemberName);
                        membersList.add(muemember);
                        long userId2 = muemember.getDepartmentId();
                        if (userId2 < Constants.shortNum) {
                        }
                    }
                } else {
                    long userId2 = messagedata.getDepartmentId();
                    if (userId2 < Constants.shortNum) {
                    }
                }
            }
        } catch (Exception e) {
        }

        // Refresh at most every 3 seconds; later calls are deferred through the handler
        if (System.currentTimeMillis() - lastRefreshTime >= 3000) {
            // An immediate refresh also removes any pending message 2, so a deferred refresh does
            // not follow right after it.
            lastRefreshTime = System.currentTimeMillis();
            handler.removeMessages(2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The refresh runs only while Constants.mContext is an instance of this
                    // activity, which onCreate and onResume set; once another screen replaces it,
                    // the refresh is skipped.
                    if (Constants.mContext instanceof com.zallania.jalsatec.mustering.activity.MusterEventListActivity) {
                        loadOngoingList();
                    }
                }
            });
        } else {
            // Example: after an immediate refresh at t=0, a call at t=1000 with nothing pending
            // schedules message 2 for t=4000; a further call at t=1500 finds it pending and moves
            // it to 1500 plus 3000 minus 1500, that is t=3000. The deferred refresh does not
            // update lastRefreshTime.
            if (handler != null) {
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 3000 - (System.currentTimeMillis() - lastRefreshTime));
                } else {
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }
        }
    }
    /**
     * Handles a report-result push by refreshing the ongoing list at once, without the
     * three-second throttle, and only while this activity type is Constants.mContext; the refresh
     * is posted before the payload is parsed, so a malformed payload does not stop it.
     */
    @Override
    public void musterReportRes(String res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constants.mContext instanceof com.zallania.jalsatec.mustering.activity.MusterEventListActivity) {
                    loadOngoingList();
                }
            }
        });
        try {
            res = new String(res);
            JSONObject json = new JSONObject(res);
            int result = json.getInt("result");
            try {
                String resultDesc = json.getString("result_desc");
            } catch (Exception e) {

            }
            long groupId = json.getLong("group_id");
            long reportId = json.getLong("report_id");

            if (result == 1) {
                JSONObject report = json.getJSONObject("report");
                long musterId = report.getLong("muster_id");
                long reportTime = json.getLong("report_time");
                long pointId = report.getLong("muster_point_id");
                long reportByUserId = report.getLong("report_by_user_id");
                String reportByUserName = report.getString("report_by_user_name");

                JSONArray reportUsers = report.getJSONArray("report_users");

                List<MusterUser> musteringUsers = new ArrayList<MusterUser>();
                MusterUser muemember;
                for (int i = 0; i < reportUsers.length(); i++) {
                    JSONObject member = reportUsers.getJSONObject(i);
                    long userId = member.getLong("id");
                    int memberType = member.getInt("member_type");
                    String userName = member.getString("name");
                    muemember = new MusterUser();
                    muemember.setDepartmentId(userId);
                    muemember.setType(memberType);
                    muemember.setConfirmTime(groupId);
                    muemember.setReadTime(musterId);
                    musteringUsers.add(muemember);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the same three-second throttle as musterReportInfo, with no payload to parse first.
     */
    @Override
    public void musterUserListUpdate() {
        if (System.currentTimeMillis() - lastRefreshTime >= 3000) {
            lastRefreshTime = System.currentTimeMillis();
            handler.removeMessages(2);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Constants.mContext instanceof com.zallania.jalsatec.mustering.activity.MusterEventListActivity) {
                        loadOngoingList();
                    }
                }
            });
        } else {
            if (handler != null) {
                if (handler.hasMessages(2)) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 3000 - (System.currentTimeMillis() - lastRefreshTime));
                } else {
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }
        }
    }
    /**
     * Mirrors loadMusterUsers for reported users: the latest report timestamp MusterReportUsersDao
     * holds for musterId goes with the request, and the returned rows are inserted through that
     * DAO.
     */
    public void loadReportedUsers(long groupId, long musterId) {
        MusterReportUsersDao musterReportUsersDao=new MusterReportUsersDao();
        long lastTimestamp=musterReportUsersDao.getLatestReportTimestamp(musterId);
        HttpAPIUtils.musterReportedUsersReq(groupId, musterId, lastTimestamp, new HttpCallback() {
            @Override
            public void http_send_res(String res) {
                try {
                    Logger.log(TAG, "musterReportedUsersRes=" + res);
                    JSONObject json = new JSONObject(res);
                    int resultCode = json.getInt("result_code");
                    if (resultCode == 1) {
                        JSONObject data = json.getJSONObject("data");
                        long version = data.getLong("muster_event_version");
                        long eventId = data.getLong("muster_event_id");
                        JSONArray users = data.getJSONArray("users");

                        List<MusterUser> membersList = new ArrayList<MusterUser>();
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.getJSONObject(i);
                            long userId = user.getLong("user_id");
                            long pointId = user.getLong("point_id");
                            long opTime = user.getLong("op_time");
                            long opUserId = user.getLong("op_user_id");
                            String opUserName = user.getString("op_user_name");
                            String staffId = user.has("staff_id") ? user.getString("staff_id") : "";
                            String email = user.has("email") ? user.getString("email") : "";
                            // The comment field is stored through setUserCode and falls back to an
                            // empty string, like staff_id and email; all other user fields are
                            // required, and one missing value drops the whole batch.
                            String userCode = user.has("comment") ? user.getString("comment") : "";
                            long messageId = 0;
                            if (user.has("last_badge_in_time")) {
                                messageId = user.getLong("last_badge_in_time");
                            }
                            MusterUser muemember = new MusterUser();
                            muemember.setStatus(email);
                            muemember.setExtraInfo(staffId);
                            muemember.setUserCode(userCode);
                            muemember.setMessageId(messageId);
                            muemember.setDepartmentId(userId);
                            muemember.setReplyTime(pointId);
                            muemember.setSendTime(opTime);
                            muemember.setLocationTime(opUserId);
                            muemember.setAddress(opUserName);
                            muemember.setReadTime(eventId);
                            // setConfirmTime gets this method's groupId argument, while the event
                            // id and version come from the reply.
                            muemember.setConfirmTime(groupId);
                            muemember.setCreateTime(version);
                            membersList.add(muemember);
                        }
                        musterReportUsersDao.insertMembers(membersList);
                        if (MusterEventDetailsActivity.myHandler != null) {
                            MusterEventDetailsActivity.myHandler.sendEmptyMessage(6);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.http_send_res(res);
            }
        });
    }
    /**
     * Fetches the ongoing events of the open group, passing the fixed value 1 and readStartIndex,
     * then rewrites three things from the reply: Constants.ongoingMusterGroupIds, the MusterDao
     * rows for the group and the ongoing list shown in the tab. Requires
     * ChatActivity.currentGroup2 to be non-null when called.
     */
    public void loadOngoingList() {
        HttpAPIUtils.musterOngoingEventListReq(ChatActivity.currentGroup2.getGroupId(),
                1, readStartIndex, new HttpCallback() {
            @Override
            public void http_send_res(String res) {
                Logger.log(TAG, "musterOngoingEventListRes data=" + res);

                try {
                    JSONObject json = new JSONObject(res);
                    int resultCode = json.getInt("result_code");
                    if (resultCode == 1) {
                        List<MusterSummary> musterList = new ArrayList<MusterSummary>();
                        JSONObject data = json.getJSONObject("data");
                        int pageReadCount = data.getInt("page_read_count");
                        int readStartPageIndex = data.getInt("read_start_page_index");
                        long groupId = data.getLong("group_id");

                        JSONArray ongoingList = data.getJSONArray("ongoing_list");

                        // An empty reply removes the group from the ongoing-id map and clears its
                        // cached rows; this method otherwise only adds ids to that map, so an
                        // event that has ended stays in it until the group's list comes back
                        // empty.
                        if (ongoingList.length()==0){
                            Constants.ongoingMusterGroupIds.remove(""+groupId);
                            MusterDao musterDao = new MusterDao();
                            musterDao.deleteByGroupId(groupId);
                        }

                        for (int i = 0; i < ongoingList.length(); i++) {
                            JSONObject musterEventData = ongoingList.getJSONObject(i);
                            long musterEventId = musterEventData.getLong("muster_event_id");
                            // Every field except my_report_permission is required; a missing value
                            // in any event aborts the rest of the reply, leaving map entries and
                            // user loads already made for earlier events, while the DAO rows and
                            // the visible list stay unchanged.
                            int myMusterEventRead = musterEventData.getInt("muster_event_read_status");
                            long musterEventVersion = musterEventData.getLong("muster_event_version");
                            String subject = musterEventData.getString("subject");
                            String information = musterEventData.getString("information");
                            int myReportPermission = 1;
                            if (musterEventData.has("my_report_permission")) {
                                myReportPermission = musterEventData.getInt("my_report_permission");
                            }
                            long startTime = musterEventData.getLong("start_time");
                            String senderUserName = musterEventData.getString("sender_name");
                            long senderUserId = musterEventData.getLong("sender_user_id");
                            String senderAlias = musterEventData.getString("sender_alias");
                            long myCheckPointId = musterEventData.getLong("my_check_point_id");
                            int numOfChecked = musterEventData.getInt("num_of_checked");
                            int numOfUnchecked = musterEventData.getInt("num_of_unchecked");
                            MusterSummary emusteringEntity = new MusterSummary();
                            emusteringEntity.setCreateTime(groupId);
                            emusteringEntity.setPriority(myReportPermission);
                            emusteringEntity.setEndTime(musterEventId);
                            emusteringEntity.setExpireTime(musterEventVersion);
                            emusteringEntity.setStatusText(subject);
                            emusteringEntity.setSender(information);
                            emusteringEntity.setFinishTime(startTime);
                            emusteringEntity.setCloseTime(senderUserId);
                            emusteringEntity.setOrganizer(senderUserName);
                            emusteringEntity.setInstruction(senderAlias);
                            emusteringEntity.setPendingCount(numOfChecked);
                            emusteringEntity.setAbnormalCount(numOfUnchecked);
                            emusteringEntity.setMyCheckPointId(myCheckPointId);
                            emusteringEntity.setLastCheckTime(myCheckPointId);
                            emusteringEntity.setSignedCount(myMusterEventRead);

                            // Nested map from the group id as a string to a map from event id
                            // strings to event ids; the inner map is created on the first event of
                            // a group.
                            if (Constants.ongoingMusterGroupIds.get(""+groupId)==null){
                                ConcurrentHashMap<String,Long> map=new ConcurrentHashMap<>();
                                map.put(""+musterEventId,musterEventId);
                                Constants.ongoingMusterGroupIds.put(""+groupId,map);
                            }else {
                                Constants.ongoingMusterGroupIds.get(""+groupId).put(""+musterEventId,musterEventId);
                            }

                            JSONArray musterPointList = musterEventData.getJSONArray("muster_point_list");
                            List<MusterPoint> points = new ArrayList<>();
                            // Points here do not read num_of_checked, unlike the detail tap, and
                            // otherwise parse the same way, with a malformed detail item ending
                            // that point's remaining items but still keeping the point.
                            for (int j = 0; j < musterPointList.length(); j++) {
                                JSONObject musterPointData = musterPointList.getJSONObject(j);
                                MusterPoint musterPoint = new MusterPoint();
                                int sortIndex = musterPointData.getInt("sort_index");
                                long pointId = musterPointData.getLong("point_id");
                                String pointName = musterPointData.getString("name");
                                musterPoint.setName(pointName);
                                musterPoint.setPointId(musterEventId);
                                musterPoint.setSignTime(pointId);
                                musterPoint.setSortIndex(sortIndex);

                                JSONArray detail = musterPointData.getJSONArray("detail");
                                try {
                                    for (int k = 0; k < detail.length(); k++) {
                                        JSONObject item = detail.getJSONObject(k);
                                        String type = item.getString("type");
                                        if (type.equals("information")) {
                                            try {
                                                String content = item.getString("content");
                                                musterPoint.setInformation(content);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (type.equals("location")) {
                                            try {
                                                if (item.has("lat")) {
                                                    musterPoint.setLatitude(item.getDouble("lat"));
                                                }
                                                if (item.has("lon")) {
                                                    musterPoint.setLongitude(item.getDouble("lon"));
                                                }
                                                if (item.has("address") && !item.isNull("address")) {
                                                    musterPoint.setAddress(item.getString("address"));
                                                }
                                                if (item.has("floor") && !item.isNull("floor")) {
                                                    musterPoint.setFloor(item.getString("floor"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (type.equals("picture")) {
                                            List<MusterPicture> newPictures = new ArrayList<>();
                                            if (item.has("files")) {
                                                JSONArray files = item.getJSONArray("files");
                                                for (int l = 0; l < files.length(); l++) {
                                                    JSONObject file = files.getJSONObject(l);
                                                    String fileName = file.getString("file_name");
                                                    String filePath = file.getString("file_path");
                                                    MusterPicture picture = new MusterPicture();
                                                    picture.setFileName(fileName);
                                                    picture.setFilePath(filePath);
                                                    newPictures.add(picture);
                                                }
                                            }
                                            musterPoint.setPictures(newPictures);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Logger.log(TAG, "error1=" + e.toString());
                                    e.printStackTrace();
                                }
                                points.add(musterPoint);
                            }
                            // Points are sorted before saving, so MusterDao and the tab hold the
                            // same order.
                            Collections.sort(points, SortUtils.musterPointSort);
                            emusteringEntity.setMusterPoints(points);
                            emusteringEntity.setTitle(musterEventData.toString());
                            musterList.add(emusteringEntity);

                            // Member and reported-user loads start only for groups found in
                            // MainActivity.groupMap with a nonzero share mode, as one pair of
                            // requests per ongoing event on every refresh.
                            GroupEntity groupEntity = MainActivity.groupMap.get(""+groupId);
                            if (groupEntity!=null && groupEntity.getShareMode()!=0) {
                                loadMusterUsers(groupId,musterEventId);
                                loadReportedUsers(groupId,musterEventId);
                            }
                        }
                        // The group's cache is deleted and rewritten from this reply, so MusterDao
                        // holds the last successful list, which initAdapters reads on the next
                        // creation of this screen.
                        List<MusterSummary> finalMusterList = musterList;
                        MusterDao musterDao = new MusterDao();
                        musterDao.deleteByGroupId(groupId);
                        // saveMusters is skipped for an empty list, leaving the group with no
                        // cached rows.
                        if (finalMusterList.size()>0) musterDao.saveMusters(finalMusterList);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is qualified with MusterEventListActivity.this because
                                // the local JSONArray named ongoingList shadows it inside this
                                // callback.
                                MusterEventListActivity.this.ongoingList.clear();
                                MusterEventListActivity.this.ongoingList.addAll(finalMusterList);
                                ongoingAdapter.notifyDataSetChanged();
                                binding.setVariable(33,MusterEventListActivity.this.ongoingList.size());
                            }
                        });
                    }
                } catch (JSONException e) {
                    Logger.log(TAG, "error1-1=" + e.toString());
                    e.printStackTrace();
                }
                super.http_send_res(res);
            }
        });
    }

    /**
     * Static nested class holding only a weak reference, so delayed messages queued on it do not
     * keep a destroyed activity in memory; messages that arrive after the activity is collected
     * are dropped.
     */
    public static class MyHandler extends Handler {
        private WeakReference<MusterEventListActivity> activityRef;// 弱引用；

        public MyHandler(MusterEventListActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() != null) {
                switch (msg.what) {
                    // Message 1 reloads both lists; message 2 is the deferred refresh from the
                    // three-second throttle and, like the immediate path, runs only while
                    // Constants.mContext is an instance of this activity. Other message codes are
                    // ignored.
                    case 1:
                        activityRef.get().loadCompleteList();
                        break;
                    case 2:
                        if (Constants.mContext instanceof MusterEventListActivity) {
                            activityRef.get().loadOngoingList();
                        }
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
    /**
     * On going back online, reloads the ongoing list when this activity type is
     * Constants.mContext; the check is repeated inside the Runnable because mContext may change
     * before it runs. Going offline does nothing here.
     */
    @Override
    public void offlineChanged() {
        try {
            if (!Constants.isOffline) {
                if (Constants.mContext instanceof com.zallania.jalsatec.mustering.activity.MusterEventListActivity) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.mContext instanceof com.zallania.jalsatec.mustering.activity.MusterEventListActivity) {
                                loadOngoingList();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both offlineSubmit overloads ignore their argument and only refresh the ongoing list while
     * this activity type is Constants.mContext.
     */
    @Override
    public void offlineSubmit(MusterUser memberAnwser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constants.mContext instanceof com.zallania.jalsatec.mustering.activity.MusterEventListActivity) {
                    loadOngoingList();
                }
            }
        });
    }

    @Override
    public void offlineSubmit(List<MusterUser> memberAnwser) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Constants.mContext instanceof com.zallania.jalsatec.mustering.activity.MusterEventListActivity) {
                    loadOngoingList();
                }
            }
        });
    }

    /**
     * A result of 1 for request code 1 closes this screen as well, passing result 1 on to the
     * screen that opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1) {
            this.setResult(1);
            this.onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * mContext is claimed and the instance registered in Constants.activities first, so callbacks
     * gated on mContext apply to this screen from the start; the handler is created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        Constants.activities.add(this);
        // Requires ChatActivity.currentGroup2 to be set; its group id goes to the binding event
        // handler and the group itself to binding variable 11.
        MusterEventListActivityHandler musterEventListActivityHandler=new MusterEventListActivityHandler(this, ChatActivity.currentGroup2.getGroupId());
        binding = (ActivityMusterEventListBinding) DataBindingUtil.setContentView(this, R.layout.activity_muster_event_list);
        binding.setVariable(11, ChatActivity.currentGroup2);
        binding.setEventHandler(musterEventListActivityHandler);

        // initTabs must come before initAdapters, which reads canReport and attaches adapters to
        // the list views initTabs finds; both need the binding set just above.
        initTabs();
        initAdapters();
        handler = new MyHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Removes this instance from Constants.activities, undoing the add in onCreate.
        Constants.activities.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Claims Constants.mContext again on every return to this screen, which re-enables the
        // refreshes gated on it, and reloads both lists. When Constants.isActive is false, the
        // screen finishes after that reload has been started.
        Constants.mContext = this;
        loadCompleteList();
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
    }
}
