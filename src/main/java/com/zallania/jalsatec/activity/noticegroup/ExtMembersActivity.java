/*
 * Shows the receiver list for the current group and keeps each member's selection state in the
 * local SMS, email and group-member tables. The "type" intent extra picks one of five list kinds
 * (-1, 0, 1, 2, 3), and each kind has its own DAO queries, filters and labels. Start-up goes
 * through the static message handler. Message 3 reads roster info, taken from the intent JSON or
 * requested from the server. It then either reloads from the database (message 4) or downloads and
 * imports a roster XML first. Filter picks, paging, select-all and per-member callbacks all
 * rewrite memberList and then recompute the summary text and select-all icon.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao;
import com.zallania.android.mobile_emergency.app.db.SmsMemberDao;
import com.zallania.android.mobile_emergency.app.db.EmailMemberDao;
import com.zallania.jalsatec.adapter.ExtMemberAdapter;
import com.zallania.jalsatec.adapter.RevFilterAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import com.zallania.support.RosterXmlReader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.MemberCheckListener;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtMembersActivity extends BaseActivity implements MemberCheckListener {
    /**
     * Created in initHandler and cleared in onDestroy only if it still belongs to this instance.
     * It handles codes 1 to 5, and the download callbacks below post to it after checking it is
     * non-null.
     */
    public static Handler messageHandler;
    /**
     * Maps each outgoing receivers request id (as a string) to the group id it was sent for. It is
     * filled in initHandler, and this class never reads it back.
     */
    public static Map<String, String> requestGroupIds = new HashMap();
    /**
     * Set of roster URLs whose download is in flight; only the keys matter. A URL is added just
     * before the download starts and removed in both the success and failure callbacks, so a
     * second message 3 for the same URL returns early instead of starting a parallel download.
     */
    public static Map<String, String> downloadingUrls = new HashMap();
    /**
     * Set to this activity in onCreate, and cleared on back press or on destroy, but only while it
     * still refers to this instance.
     */
    public static MemberCheckListener activeInstance;
    /**
     * Keeps this instance's handler so that onDestroy can drop its pending messages and clear the
     * static handler only when a newer instance has not replaced it.
     */
    private Handler ownHandler;
    View noDataView;
    LinearLayout mainLayout;
    TextView titleText;
    TextView sendText;
    ExtMemberAdapter memberAdapter;
    ContentDialog loadingDialog;
    View selectedAllView;
    TextView selectedAllText;
    TextView selectedAllCountText;
    TextView selectedInfoText;
    ImageView selectedAllCheckIcon;
    View filterLayout;
    TextView filterNameText;
    ImageView backButton;
    TextView searchView;
    CustomRefreshListView membersList;
    String[] filterNames;
    /**
     * True only while filter position 0 is chosen. Select-all and unselect-all then write the
     * whole group in the database instead of only the loaded rows, and getSelectedMemberCount
     * returns a real count.
     */
    boolean selectAllMode = true;
    /**
     * Reset to false on every filter pick. Several methods declare a local of the same name that
     * holds updateSelectedSummary's result, and that local does not change this field.
     */
    boolean partialSelected = false;
    /**
     * These counters stay at zero until message 3 parses the server JSON. updateSelectedInfo
     * subtracts the available count from the matching total to show how many members cannot
     * receive.
     */
    int allGroupMembersNum = 0;
    int availableGroupSmsNum = 0;
    int availableGroupEmailNum = 0;
    int allSmsMembersNum = 0;
    int availableSmsMembersNum = 0;
    int allEmailMembersNum = 0;
    int availableEmailMembersNum = 0;
    /**
     * The four filter codes are passed straight to the DAO queries. Position 0 maps to 0, position
     * 1 maps to 3 for member lists and to 2 for group lists. A stored value of 4 is turned into 0
     * at query time.
     */
    int emailMemberFilter = 0;
    int smsMemberFilter = 0;
    int emailGroupFilter = 0;
    int smsGroupFilter = 0;
    /**
     * First loads and filter changes read this many rows, and each load-more raises the row limit
     * by this amount.
     */
    final int PAGE_SIZE = 20;
    /**
     * Read from the "type" extra. -1 uses GroupMemberDao for a combined list, 0 uses
     * EmailMemberDao, 1 uses SmsMemberDao, 2 uses the group email queries and 3 uses the group SMS
     * queries.
     */
    int listType = 0;
    /**
     * Set to true in initHandler and back to false by the loading dialog's dismiss listener.
     * onResume and message 2 show the dialog only while it is true.
     */
    boolean loadingPending = false;
    /**
     * Replaced with a new list by message 4 and by filter picks, but cleared and refilled in place
     * by load-more. The load-more task compares references to detect that it was replaced while
     * the task ran.
     */
    List<UserInfo> memberList = new ArrayList<>();
    /**
     * JSON roster info passed by the caller. When it is present, initHandler feeds it to message 3
     * instead of asking the server.
     */
    String jsonData = "";
    /**
     * Index of the filter popup row last chosen. Only the load-more path for list type -1 reads
     * it.
     */
    int filterIndex = 0;
    /**
     * Row limit for the current load-more. For example, 40 loaded rows give a limit of 60.
     */
    int loadLimit = 0;
    /**
     * Read from the "alertReceiverType" extra. Any non-zero value switches list types 2 and 3 to
     * the role-based group queries and counts.
     */
    int alertReceiverType = 0;
    /**
     * Written on the background thread of load-more and read in onPostExecute to turn the
     * load-more footer on or off.
     */
    boolean hasMoreData = false;

    @Override
    public void onBackPressed() {
        // Clears the shared listener reference before the default back handling finishes the
        // activity. The back button also comes here.
        activeInstance = null;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The comparison keeps a newer instance's registration intact when an older instance is
        // destroyed after it.
        if (activeInstance == this) activeInstance = null;
        if (ownHandler != null) {
            // Dropping queued messages stops handler code such as message 4 from touching views
            // after destruction. The static handler is cleared only when it is still this
            // instance's own.
            ownHandler.removeCallbacksAndMessages(null);
            if (messageHandler == ownHandler) messageHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_member);
        // The download callbacks and message 3 check that this shared context is an
        // ExtMembersActivity before posting a reload, so it must point here while this screen is
        // in front.
        Constants.mContext = this;
        // May be null when the caller passed no JSON. initHandler then falls back to a server
        // request.
        jsonData = getIntent().getStringExtra("jsonData");
        Logger.log("dave", "ExtMembersActivity onCreate=" + jsonData);
        filterIndex = 0;
        activeInstance = this;
        // initViews must run first: it reads listType and alertReceiverType from the intent, and
        // initHandler uses them to choose which requests to send. setClickListeners needs the
        // views that initViews looks up.
        initViews();
        initHandler();
        setClickListeners();
    }

    @Override
    public void onCheckStarted() {

    }

    @Override
    protected void onResume() {
        // If start-up loading has not finished and no dialog is showing, message 2 asks the
        // handler to open the loading dialog. The handler checks loadingPending again before it
        // shows the dialog.
        if (loadingPending) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(2);
                }
            }
        }

        try {
            // Redraws the rows so that index changes made through onMemberChecked or
            // onMemberUnchecked while another screen was in front appear. Any adapter exception is
            // only printed.
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Constants.mContext = this;
        super.onResume();
        // Runs after super.onResume. When either global flag is false, the screen closes right
        // after resuming.
        if (!Constants.isActive || !Constants.isInGroup) finish();
    }

    public void initViews() {
        selectedAllView = findViewById(R.id.selected_all_view);
        selectedAllText = (TextView) findViewById(R.id.tv_selected_all);
        selectedAllCountText = (TextView) findViewById(R.id.tv_selected_all_count);
        selectedAllCheckIcon = (ImageView) findViewById(R.id.iv_selected_all_check_icon);
        selectedInfoText = (TextView) findViewById(R.id.tv_selected_info);
        selectedInfoText.setVisibility(View.GONE);
        noDataView = findViewById(R.id.no_data_view);
        filterLayout = findViewById(R.id.filter_lay);
        filterNameText = (TextView) findViewById(R.id.tv_filter_name);
        searchView = (TextView) findViewById(R.id.tv_search_view);
        membersList = (CustomRefreshListView) findViewById(R.id.lv_members);
        // Pull-to-refresh does nothing here. Load-more does not read from an offset: it re-runs
        // the current query from the start with a larger row limit and swaps in the whole result.
        membersList.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
            }

            @Override
            public void onLoadingMore() {
                new AsyncTask<Void, List<UserInfo>, List<UserInfo>>() {
                    // Captures the list reference at start. If a filter pick or message 4 replaces
                    // memberList while the query runs, onPostExecute sees a different reference
                    // and discards the stale result.
                    final List<UserInfo> requestList = memberList;

                    @Override
                    protected List<UserInfo> doInBackground(Void... voids) {
                        List<UserInfo> loadingList = new ArrayList<>();
                        // The limit is the loaded size plus one page. For example, 20 loaded rows
                        // give 40, so the query returns up to 40 rows from the start.
                        loadLimit = memberList.size() + PAGE_SIZE;
                        // For list type -1 the filter index picks the query: 0 for all group
                        // members, 1 for the SMS query with smsGroupFilter, 2 for the email role
                        // query with emailGroupFilter.
                        if (listType == -1) {
                            if (filterIndex == 0) {
                                loadingList = new GroupMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit);
                            } else if (filterIndex == 1) {
                                loadingList = new GroupMemberDao().getSmsMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, smsGroupFilter);
                            } else if (filterIndex == 2) {
                                loadingList = new GroupMemberDao().getEmailRoleMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, emailGroupFilter);
                            }
                        } else if (listType == 0) {
                            // A filter code of 4 is queried as 0. Any other code is passed through
                            // unchanged.
                            if (emailMemberFilter == 4) {
                                loadingList = new EmailMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, 0);
                            } else {
                                loadingList = new EmailMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, emailMemberFilter);
                            }
                        } else if (listType == 1) {
                            if (smsMemberFilter == 4) {
                                loadingList = new SmsMemberDao().getMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, 0);
                            } else {
                                loadingList = new SmsMemberDao().getMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, smsMemberFilter);
                            }
                        } else if (listType == 2) {
                            // For group email, filter 4 takes priority. Otherwise
                            // alertReceiverType 0 uses the plain email query and any other value
                            // uses the role query.
                            if (emailGroupFilter == 4) {
                                loadingList = new GroupMemberDao().getEmailMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, 0);
                            } else if (alertReceiverType == 0) {
                                loadingList = new GroupMemberDao().getEmailMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, emailGroupFilter);
                            } else {
                                loadingList = new GroupMemberDao().getEmailRoleMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, emailGroupFilter);
                            }
                        } else if (listType == 3) {
                            // Same choice for group SMS: filter 4 first, then plain or role query
                            // by alertReceiverType.
                            if (smsGroupFilter == 4) {
                                loadingList = new GroupMemberDao().getSmsMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, 0);
                            } else if (alertReceiverType == 0) {
                                loadingList = new GroupMemberDao().getSmsMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, smsGroupFilter);
                            } else {
                                loadingList = new GroupMemberDao().getRoleSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), loadLimit, smsGroupFilter);
                            }
                        }
                        // A full result means more rows may exist. With limit 40, getting 40 rows
                        // keeps load-more on, and getting 37 turns it off. If the total is exactly
                        // 40, one extra load returns 40 again under limit 60 and then turns it
                        // off.
                        if (loadingList.size() == loadLimit) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                        try {
                            // Holds the background thread for one second before returning, so the
                            // result is delivered at least a second after the load began.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        return loadingList;
                    }

                    @Override
                    protected void onPostExecute(List<UserInfo> loadList) {
                        // The footer state is applied only when the list was not replaced during
                        // the query, because hasMoreData then describes a query that no longer
                        // matches the list on screen.
                        if (membersList != null && requestList == memberList) {
                            if (hasMoreData) {
                                membersList.setLoadMoreEnable(true);
                            } else {
                                membersList.setLoadMoreEnable(false);
                            }
                        }
                        if (loadList != null && requestList == memberList) {
                            // Refilling the same list object in place keeps the adapter, which
                            // holds this reference, in step, so notifyDataSetChanged is enough.
                            memberList.clear();
                            memberList.addAll(loadList);
                            if (memberAdapter != null) {
                                memberAdapter.notifyDataSetChanged();
                            } else {
                                // Builds the adapter only when none exists yet, passing this
                                // activity as the listener for check events.
                                memberAdapter = new ExtMemberAdapter(ExtMembersActivity.this, memberList, listType, availableGroupEmailNum, (MemberCheckListener) ExtMembersActivity.this);
                                membersList.setAdapter(memberAdapter);
                            }
                            // An empty result hides the list and shows the empty-data view
                            // instead.
                            if (memberList.size() == 0) {
                                membersList.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                membersList.setVisibility(View.VISIBLE);
                                noDataView.setVisibility(View.GONE);
                            }

                            // The local true means the selected count differs from the filtered
                            // count. It picks the partial or full icon in updateSelectAllIcon.
                            boolean partialSelected = updateSelectedSummary();
                            updateSelectAllIcon(partialSelected);
                        }
                        if (membersList != null) {
                            // The refresh footer is reset even when the result was discarded, so
                            // the list does not stay in its loading state.
                            membersList.completeRefresh();
                        }
                        super.onPostExecute(loadList);
                    }
                }.execute();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_common_title);
        // listType and alertReceiverType are read here, before initHandler runs, and they decide
        // the labels, filters and every query that follows.
        listType = getIntent().getIntExtra("type", 0);
        alertReceiverType = getIntent().getIntExtra("alertReceiverType", 0);
        // List type -1 hides the filter bar and the unavailable-count line, but still loads its
        // filter names for load-more.
        if (listType == -1) {
            filterNames = getResources().getStringArray(R.array.inapp_group_users_notedit_filter3);
            filterLayout.setVisibility(View.GONE);
            selectedInfoText.setVisibility(View.GONE);
            titleText.setText(R.string.ExtMembersActivity_str5);
        } else if (listType == 0) {
            // User type 0 uses the other filter array, shows text str6 and hides the select-all
            // check icon. Any other value shows the select-all text with a visible icon.
            if (Constants.selectedEmailMemberUserType == 0) {
                filterNames = getResources().getStringArray(R.array.email_members_notedit_filter2);
            } else {
                filterNames = getResources().getStringArray(R.array.email_members_filter2);
            }
            // Shows the first filter name, so each filter array must contain at least one entry.
            filterNameText.setText(filterNames[0]);
            if (Constants.selectedEmailMemberUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
                titleText.setText(R.string.ExtMembersActivity_str12);
            } else {
                selectedAllText.setText(R.string.emergency_str299);
                selectedAllCheckIcon.setVisibility(View.VISIBLE);
                titleText.setText(R.string.ExtMembersActivity_str13);
            }
        } else if (listType == 1) {
            // This title is overwritten just below, depending on the SMS member user type.
            titleText.setText(R.string.ExtMembersActivity_str2);
            if (Constants.selectedSMSMemberUserType == 0) {
                filterNames = getResources().getStringArray(R.array.sms_members_notedit_filter2);
            } else {
                filterNames = getResources().getStringArray(R.array.sms_members_filter2);
            }
            filterNameText.setText(filterNames[0]);
            if (Constants.selectedSMSMemberUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
                titleText.setText(R.string.ExtMembersActivity_str10);
            } else {
                selectedAllText.setText(R.string.emergency_str299);
                selectedAllCheckIcon.setVisibility(View.VISIBLE);
                titleText.setText(R.string.ExtMembersActivity_str11);
            }

        } else if (listType == 2) {
            // The same title pattern applies here: this text is replaced by str8 or str9,
            // depending on the group user type.
            titleText.setText(R.string.ExtMembersActivity_str5);
            if (Constants.selectedEmailGroupUserType == 0) {
                filterNames = getResources().getStringArray(R.array.email_group_users_notedit_filter2);
            } else {
                filterNames = getResources().getStringArray(R.array.email_group_users_filter2);
            }
            filterNameText.setText(filterNames[0]);
            if (Constants.selectedEmailGroupUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
                titleText.setText(R.string.ExtMembersActivity_str8);
            } else {
                selectedAllText.setText(R.string.emergency_str299);
                selectedAllCheckIcon.setVisibility(View.VISIBLE);
                titleText.setText(R.string.ExtMembersActivity_str9);
            }
        } else if (listType == 3) {
            titleText.setText(R.string.ExtMembersActivity_str5);
            if (Constants.selectedSMSGroupUserType == 0) {
                filterNames = getResources().getStringArray(R.array.sms_group_users_notedit_filter2);
            } else {
                filterNames = getResources().getStringArray(R.array.sms_group_users_filter2);
            }
            filterNameText.setText(filterNames[0]);
            if (Constants.selectedSMSGroupUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
                titleText.setText(R.string.ExtMembersActivity_str8);
            } else {
                selectedAllText.setText(R.string.emergency_str299);
                selectedAllCheckIcon.setVisibility(View.VISIBLE);
                titleText.setText(R.string.ExtMembersActivity_str9);
            }
        }
        sendText = (TextView) findViewById(R.id.tv_send);
        // The send button stays hidden on this screen, and the back button is made visible.
        sendText.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        mainLayout = (LinearLayout) findViewById(R.id.lay_main);

    }

    /**
     * Builds a new dialog on each call, and touching outside or pressing back can cancel it.
     */
    private void showLoadingDialog() {
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // Any dismissal clears the pending flag, whether by the user or by messages 1, 4
                // or 5. onResume then stops asking for the dialog again.
                loadingPending = false;
            }
        });
        loadingDialog.show();
    }

    public void initHandler() {
        // The handler is created in onCreate with the no-argument constructor, so it runs on the
        // UI thread's looper. Background and network callbacks reach the UI by posting codes to
        // it.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Code 1 follows a failed roster download. It closes the loading dialog and shows
                // the list or the empty view for whatever memberList already holds.
                if (msg.what == 1) {
                    try {
                        if ((loadingDialog != null) && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (memberList.size() == 0) {
                            membersList.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            membersList.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    // Code 2 opens the loading dialog, but only while loading is still pending.
                    // This covers a request from onResume that arrives after loading has finished.
                    try {
                        if (loadingPending)
                            showLoadingDialog();
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {
                    try {
                        // Code 3 carries the roster info JSON under "data". Reading any required
                        // key may throw a JSONException, which the catch at the end of this block
                        // handles.
                        String data = msg.getData().getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        int result = jsonData.getInt("result");
                        long groupId = jsonData.getLong("group_id");
                        int requestType = jsonData.getInt("type");
                        long smsMembersTimestamp = 0;
                        long emailMembersTimestamp = 0;
                        long groupMembersTimestamp = 0;
                        String smsMembersUrl = "";
                        String emailMembersUrl = "";
                        String groupMembersUrl = "";

                        // The SMS counters are read only for a successful result (1) of request
                        // type 1 or 3, on an SMS list (1 or 3), for the group that is open now.
                        // For example, type 3 on list 1 with a matching group takes this branch.
                        if ((requestType == 1 || requestType == 3) && result == 1 && (listType == 1 || listType == 3) && groupId == ChatActivity.currentGroup2.getGroupId()) {
                            allGroupMembersNum = jsonData.getInt("all_group_members_nums");
                            availableGroupSmsNum = jsonData.getInt("avaliable_group_members_sms_nums");
                            allSmsMembersNum = jsonData.getInt("all_sms_members_nums");
                            availableSmsMembersNum = jsonData.getInt("avaliable_sms_members_nums");
                            smsMembersTimestamp = jsonData.getLong("sms_members_xml_timestamp");
                            smsMembersUrl = jsonData.getString("sms_members_xml_url");
                            groupMembersTimestamp = jsonData.getLong("group_members_xml_timestamp");
                            groupMembersUrl = jsonData.getString("group_members_xml_url");
                        } else if ((requestType == 2 || requestType == 3) && (listType == 0 || listType == 2) && result == 1 && groupId == ChatActivity.currentGroup2.getGroupId()) {
                            allGroupMembersNum = jsonData.getInt("all_group_members_nums");
                            availableGroupEmailNum = jsonData.getInt("avaliable_group_members_email_nums");
                            allEmailMembersNum = jsonData.getInt("all_email_members_nums");
                            availableEmailMembersNum = jsonData.getInt("avaliable_email_members_nums");
                            emailMembersTimestamp = jsonData.getLong("email_members_xml_timestamp");
                            emailMembersUrl = jsonData.getString("email_members_xml_url");
                            groupMembersTimestamp = jsonData.getLong("group_members_xml_timestamp");
                            groupMembersUrl = jsonData.getString("group_members_xml_url");
                        } else if (listType == -1) {
                            if ((requestType == 1 || requestType == 3) && result == 1 && groupId == ChatActivity.currentGroup2.getGroupId()) {
                                allGroupMembersNum = jsonData.getInt("all_group_members_nums");
                                availableGroupSmsNum = jsonData.getInt("avaliable_group_members_sms_nums");
                                allSmsMembersNum = jsonData.getInt("all_sms_members_nums");
                                availableSmsMembersNum = jsonData.getInt("avaliable_sms_members_nums");
                                smsMembersTimestamp = jsonData.getLong("sms_members_xml_timestamp");
                                smsMembersUrl = jsonData.getString("sms_members_xml_url");
                                groupMembersTimestamp = jsonData.getLong("group_members_xml_timestamp");
                                groupMembersUrl = jsonData.getString("group_members_xml_url");
                            } else if (requestType == 2 && result == 1 && groupId == ChatActivity.currentGroup2.getGroupId()) {
                                allGroupMembersNum = jsonData.getInt("all_group_members_nums");
                                availableGroupEmailNum = jsonData.getInt("avaliable_group_members_email_nums");
                                allEmailMembersNum = jsonData.getInt("all_email_members_nums");
                                availableEmailMembersNum = jsonData.getInt("avaliable_email_members_nums");
                                emailMembersTimestamp = jsonData.getLong("email_members_xml_timestamp");
                                emailMembersUrl = jsonData.getString("email_members_xml_url");
                                groupMembersTimestamp = jsonData.getLong("group_members_xml_timestamp");
                                groupMembersUrl = jsonData.getString("group_members_xml_url");
                            }
                        }
                        // The summary is recomputed even when no branch matched, so it reflects
                        // whatever counters are stored.
                        updateSelectedInfo();
                        boolean partialSelected = updateSelectedSummary();
                        updateSelectAllIcon(partialSelected);
                        // The roster is saved under the SD path, in a folder for the account and
                        // the group id. The file name is the same for every list type.
                        String memberPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/ext_members.xml";
                        String localTimestamp = "";
                        // Reads the version stored for this group from the table that backs the
                        // current list type, turned into a string so it can be compared with the
                        // server timestamp.
                        if (listType == 0) {
                            localTimestamp = "" + new EmailMemberDao().getVersion("" + groupId);
                        } else if (listType == 1) {
                            localTimestamp = "" + new SmsMemberDao().getMembersVersion("" + groupId);
                        } else if (listType == 2 || listType == 3 || listType == -1) {
                            localTimestamp = "" + new GroupMemberDao().getMembersVersion("" + groupId);
                        }

                        // pick the roster that belongs to the current list type
                        String downUrl = "";
                        long timestamp = 0;
                        if (listType == 0) {
                            downUrl = emailMembersUrl;
                            timestamp = emailMembersTimestamp;
                        } else if (listType == 1) {
                            downUrl = smsMembersUrl;
                            timestamp = smsMembersTimestamp;
                        } else if (listType == 2 || listType == 3 || listType == -1) {
                            downUrl = groupMembersUrl;
                            timestamp = groupMembersTimestamp;
                        }
                        Logger.log("davidmoss", "ExtMembersActivity url=" + downUrl + "timestamp=" + timestamp + "groupId=" + groupId + "oldtimeStamp=" + localTimestamp + "type="+listType);
                        File memberFile = new File(memberPath);
                        // When the stored version equals the server timestamp and the file exists,
                        // no download is needed. For example, local "12345" and server 12345 go
                        // straight to message 4 to reload from the database.
                        if (localTimestamp.equals("" + timestamp) && memberFile.exists()) {
                            // The reload is posted only if this activity is still the current
                            // context and the message's group is still the open group.
                            if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity)
                                    && ("" + groupId).equals("" + ChatActivity.currentGroup2.getGroupId())) {
                                if (ExtMembersActivity.messageHandler != null) {
                                    ExtMembersActivity.messageHandler.sendEmptyMessage(4);
                                }
                            }
                        } else {
                            // Returns early while the same URL is already downloading. The return
                            // also skips super.handleMessage at the end of this method.
                            if (downloadingUrls.get(downUrl) != null) {
                                return;
                            }
                            // The URL is marked before the download starts, so a repeat message 3
                            // that arrives meanwhile is ignored.
                            downloadingUrls.put(downUrl, "");
                            // Downloads the URL into memberPath with the builder's AES option
                            // switched on.
                            MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(downUrl).setNeedAESEncrypt(true).setDesFilePath(memberPath).create();
                            retrofitUtils.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
                                                            @Override
                                                            public <T> void downSuccess(T... params) {
                                                                // The params come back in the order of the
                                                                // Serializable array passed below: group id, file
                                                                // path, timestamp string, list type as an Integer,
                                                                // and URL.
                                                                String rosterDownloadGroupId = (String) params[0];
                                                                String desFilePath = (String) params[1];
                                                                String downloadTimestamp = (String) params[2];
                                                                int groupType = (Integer) params[3];
                                                                String downUrl = (String) params[4];
                                                                // Removing the URL first lets a later message 3 for
                                                                // the same URL start a new download, even if the
                                                                // import below fails.
                                                                downloadingUrls.remove(downUrl);
                                                                Logger.log("davidmoss", "onDownloadSuccess timestamp=" + downloadTimestamp + "groupId=" + rosterDownloadGroupId);

                                                                try {
                                                                    File rosterFile = new File(desFilePath);
                                                                    RosterXmlReader rosterReader = new RosterXmlReader();
                                                                    // The list type sent in the params selects the
                                                                    // importer: 0 uses importRosterByVersion, 1 uses the
                                                                    // group roster import, and 2 or 3 use the class
                                                                    // roster import. The downloaded timestamp is stored
                                                                    // as the new version.
                                                                    if (groupType == 0) {
                                                                        RosterXmlReader.importRosterByVersion(rosterFile, Long.parseLong(downloadTimestamp), rosterDownloadGroupId);
                                                                    } else if (groupType == 1) {
                                                                        RosterXmlReader.importGroupRosterByVersion(rosterFile, Long.parseLong(downloadTimestamp), rosterDownloadGroupId);
                                                                    } else if (groupType == 2 || groupType == 3) {
                                                                        RosterXmlReader.importClassRosterByVersion(rosterFile, Long.parseLong(downloadTimestamp), rosterDownloadGroupId);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }


                                                                // The download may finish after the user has left or
                                                                // switched group. The reload is posted only when
                                                                // this screen type is current and the group id still
                                                                // matches.
                                                                if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity)) {
                                                                    if (rosterDownloadGroupId.equals("" + ChatActivity.currentGroup2.getGroupId())) {
                                                                        try {
                                                                            if (ExtMembersActivity.messageHandler != null) {
                                                                                ExtMembersActivity.messageHandler.sendEmptyMessage(4);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public <T> void downFailed(T... params) {
                                                                String rosterDownloadGroupId = (String) params[0];
                                                                String desFilePath = (String) params[1];
                                                                String downloadTimestamp = (String) params[2];
                                                                int groupType = (Integer) params[3];
                                                                String downUrl = (String) params[4];
                                                                // On failure, the URL is released and message 1 is
                                                                // posted, which closes the dialog and keeps the rows
                                                                // already loaded.
                                                                downloadingUrls.remove(downUrl);
                                                                Logger.log("davidmoss", "onDownloadFail groupId=" + rosterDownloadGroupId);
                                                                if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity)) {
                                                                    if (rosterDownloadGroupId.equals("" + ChatActivity.currentGroup2.getGroupId())) {
                                                                        if (ExtMembersActivity.messageHandler != null) {
                                                                            ExtMembersActivity.messageHandler.sendEmptyMessage(1);
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public <T> void downProgress(float progress, T... params) {
                                                            }
                                                        }
                                    , new Serializable[]{"" + groupId, memberPath, "" + timestamp, Integer.valueOf(listType), downUrl});

                        }

                    } catch (JSONException e) {
                        // A missing or mistyped key in the JSON stops processing here. The error
                        // is logged, and no download or reload takes place.
                        Throwable e1 = e;
                        Logger.log("davidmoss", "sms_or_email_receivers_info_res error=" + e1.toString());
                        e1.printStackTrace();
                    }

                } else if (msg.what == 4) {
                    try {
                        // Code 4 reloads the first page from the database after a roster import,
                        // or when the local roster was already current.
                        if ((loadingDialog != null) && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    } catch (Exception e) {
                    }

                    // Replaces memberList with a new list of at most PAGE_SIZE rows. For list type
                    // -1 this is the unfiltered group query. For list types 0 and 1 the stored
                    // filter is passed without the 4-to-0 mapping.
                    if (listType == -1) {
                        memberList = new GroupMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE);
                    } else if (listType == 0) {
                        memberList = new EmailMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, emailMemberFilter);
                    } else if (listType == 1) {
                        memberList = new SmsMemberDao().getMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, smsMemberFilter);
                    } else if (listType == 2) {
                        if (alertReceiverType == 0) {
                            memberList = new GroupMemberDao().getEmailMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, emailGroupFilter);
                        } else {
                            memberList = new GroupMemberDao().getEmailRoleMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, emailGroupFilter);
                        }
                    } else if (listType == 3) {
                        if (alertReceiverType == 0) {
                            memberList = new GroupMemberDao().getSmsMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, smsGroupFilter);
                        } else {
                            memberList = new GroupMemberDao().getRoleSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, smsGroupFilter);
                        }
                    }

                    // A new adapter is built around the new list. Any load-more still running will
                    // see the changed reference and drop its result.
                    memberAdapter = new ExtMemberAdapter(ExtMembersActivity.this, memberList, listType, availableGroupEmailNum, (MemberCheckListener) ExtMembersActivity.this);
                    membersList.setAdapter(memberAdapter);
                    if (memberList.size() == 0) {
                        membersList.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        membersList.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }

                    boolean partialSelected = updateSelectedSummary();
                    updateSelectAllIcon(partialSelected);
                } else if (msg.what == 5) {
                    // Code 5 carries a group id under "groupId". Joining it with "" turns a null
                    // id into the text "null", which does not match a real group id.
                    String rosterDownloadGroupId = msg.getData().getString("groupId");
                    if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity)) {
                        if (("" + rosterDownloadGroupId).equals("" + ChatActivity.currentGroup2.getGroupId())) {
                            try {
                                if ((loadingDialog != null) && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                            } catch (Exception e) {
                            }

                            // For the open group, this closes the loading dialog and shows a
                            // cancelable alert with an OK button that only dismisses it.
                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ExtMembersActivity.this);
                            builder.setMessage(R.string.ExtMembersActivity_str3);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    }

                }
                // The base class handling runs after every code above, except when the
                // duplicate-download return was taken.
                super.handleMessage(msg);
            }
        };
        // Stored so that onDestroy can tell whether the static handler still belongs to this
        // instance.
        ownHandler = messageHandler;
        // The flag is set before any message is sent, so a dialog requested by onResume can still
        // open while the list loads.
        this.loadingPending = true;
        // JSON from the intent is processed through message 3 without a network request. With no
        // JSON and offline mode on, no request is sent and the list stays empty.
        if (jsonData != null && !jsonData.equals("")) {
            Message msg = new Message();
            msg.what = 3;
            msg.getData().putString("data", jsonData);
            messageHandler.sendMessage(msg);
        } else if (!Constants.isOffline) {
            // The combined list asks for both receiver kinds: request type 1 for SMS and type 2
            // for email. Each request id is recorded along with the group id.
            if (listType == -1) {
                int requestId = NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 1);
                ExtMembersActivity.requestGroupIds.put(requestId + "", ChatActivity.currentGroup2.getGroupId() + "");
                requestId = NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 2);
                ExtMembersActivity.requestGroupIds.put(requestId + "", ChatActivity.currentGroup2.getGroupId() + "");
            }

            // Email lists 0 and 2 request type 2, and SMS lists 1 and 3 request type 1. These are
            // the types message 3 accepts for those lists.
            if (listType == 0) {
                int requestId = NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 2);
                ExtMembersActivity.requestGroupIds.put(requestId + "", ChatActivity.currentGroup2.getGroupId() + "");
            } else if (listType == 1) {
                int requestId = NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 1);
                ExtMembersActivity.requestGroupIds.put(requestId + "", ChatActivity.currentGroup2.getGroupId() + "");
            } else if (listType == 2) {
                int requestId = NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 2);
                ExtMembersActivity.requestGroupIds.put(requestId + "", ChatActivity.currentGroup2.getGroupId() + "");
            } else if (listType == 3) {
                int requestId = NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 1);
                ExtMembersActivity.requestGroupIds.put(requestId + "", ChatActivity.currentGroup2.getGroupId() + "");
            }
        }
    }

    /**
     * Only lists 0 to 3 show the line about members who cannot receive. List -1 hides both this
     * line and the select-all check icon.
     */
    public void updateSelectedInfo() {
        if (listType == -1) {
            selectedAllText.setText(R.string.ExtMembersActivity_str6);
            selectedAllCheckIcon.setVisibility(View.GONE);
            selectedInfoText.setVisibility(View.GONE);
        } else if (listType == 0) {
            selectedInfoText.setVisibility(View.VISIBLE);
            // The unavailable count is the total minus the available count. For example, 50 email
            // members with 47 available gives 3, which replaces "[%1]" in the template. A result
            // of zero or less, including before any JSON arrives, hides the line.
            int unavalibleNums = allEmailMembersNum - availableEmailMembersNum;
            if (unavalibleNums > 0) {
                selectedInfoText.setVisibility(View.VISIBLE);
                String templateString = getString(R.string.sms_or_email_selected_info4);
                String realString = templateString.replace("[%1]", unavalibleNums + "");
                selectedInfoText.setText(realString);
            } else {
                selectedInfoText.setVisibility(View.GONE);
            }
        } else if (listType == 1) {
            selectedInfoText.setVisibility(View.VISIBLE);
            int unavalibleNums = allSmsMembersNum - availableSmsMembersNum;
            if (unavalibleNums > 0) {
                selectedInfoText.setVisibility(View.VISIBLE);
                String templateString = getString(R.string.sms_or_email_selected_info2);
                String realString = templateString.replace("[%1]", unavalibleNums + "");
                selectedInfoText.setText(realString);
            } else {
                selectedInfoText.setVisibility(View.GONE);
            }
        } else if (listType == 2) {
            selectedInfoText.setVisibility(View.VISIBLE);
            // The group lists subtract the group's available email or SMS count from the total
            // number of group members.
            int unavalibleNums = allGroupMembersNum - availableGroupEmailNum;
            if (unavalibleNums > 0) {
                selectedInfoText.setVisibility(View.VISIBLE);
                String templateString = getString(R.string.sms_or_email_selected_info3);
                String realString = templateString.replace("[%1]", unavalibleNums + "");
                selectedInfoText.setText(realString);
            } else {
                selectedInfoText.setVisibility(View.GONE);
            }
        } else if (listType == 3) {
            selectedInfoText.setVisibility(View.VISIBLE);
            int unavalibleNums = allGroupMembersNum - availableGroupSmsNum;
            if (unavalibleNums > 0) {
                selectedInfoText.setVisibility(View.VISIBLE);
                String templateString = getString(R.string.sms_or_email_selected_info1);
                String realString = templateString.replace("[%1]", unavalibleNums + "");
                selectedInfoText.setText(realString);
            } else {
                selectedInfoText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckFinished() {
    }

    /**
     * Wires the select-all toggle, the search screen, the filter popup and the back button.
     */
    public void setClickListeners() {
        selectedAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on an empty list does nothing.
                if(memberList.size() == 0) return;
                // The tap toggles: if the current scope already counts as fully selected,
                // everything is unchecked; otherwise everything is selected. isAllSelected decides
                // the scope (the loaded rows or the whole group).
                if (isAllSelected()) {
                    uncheckAllMembers();
                    // The summary text is refreshed, its return value is not used here, and the
                    // icon is set straight to unchecked.
                    updateSelectedSummary();
                    selectedAllCheckIcon.setImageResource(R.drawable.ic_unselected_checkbox);
                } else {
                    selectAllMembers();
                    // In select-all mode, the icon turns partial when the selected count differs
                    // from the filtered count, for example 25 selected of 30, and full when they
                    // are equal.
                    boolean partialSelected = updateSelectedSummary();
                    if (selectAllMode) {
                        if (listType == 0) {
                            if (partialSelected) {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                            } else {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                            }
                        } else if (listType == 1) {
                            if (partialSelected) {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                            } else {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                            }
                        } else if (listType == 2) {
                            if (partialSelected) {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                            } else {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                            }
                        } else if (listType == 3) {
                            if (partialSelected) {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                            } else {
                                selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                            }
                        }
                    } else if (ExtMembersActivity.this.partialSelected) {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                    }

                }
                // Redraws the rows so their checkboxes match the index values just written.
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search screen with the same list type and receiver type, so it can
                // query the same kind of members.
                Intent intent = new Intent(ExtMembersActivity.this, SmsOrEmailMembersSearchActivity.class);
                intent.putExtra("type", listType);
                intent.putExtra("alertReceiverType", alertReceiverType);
                startActivity(intent);
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup, its adapter and its listeners are built fresh on each tap, using the
                // filter names loaded in initViews.
                final RevFilterAdapter filterAdapter = new RevFilterAdapter(ExtMembersActivity.this, filterNames);

                View contentView = LayoutInflater.from(ExtMembersActivity.this).inflate(R.layout.pop_sms_or_email_rev_filter_view, null);
                final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // Together with outside-touchable and the touch interceptor below, this lets a
                // touch outside the popup dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            popupWindow.dismiss();
                            Logger.log("annabell", "popupWindow——setTouchInterceptor");
                            return true;
                        }
                        return false;
                    }
                });

                // Returns the window's alpha to 1 when the popup closes, undoing the 0.5 dim set
                // just before it is shown.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });


                ListView filterTypeList = (ListView) contentView.findViewById(R.id.lv_filter_type);
                filterTypeList.setAdapter(filterAdapter);
                filterTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The tapped row becomes the filter index, and only position 0 keeps
                        // select-all mode on.
                        filterIndex = position;
                        partialSelected = false;
                        if (position == 0) {
                            selectAllMode = true;
                        } else {
                            selectAllMode = false;
                        }
                        // For list type -1, position 1 sets the SMS group filter to 2 and position
                        // 2 sets the email group filter to 2. These values stay in place if the
                        // user returns to position 0.
                        if (listType == -1) {
                            if (position != 0) {
                                if (position == 1) {
                                    smsGroupFilter = 2;
                                } else if (position == 2) {
                                    emailGroupFilter = 2;
                                }
                            }
                        } else if (listType == 0) {
                            // Both user-type branches map email positions the same way: 0 to
                            // filter 0 and 1 to filter 3. Any other position leaves the previous
                            // code in place.
                            if (Constants.selectedEmailMemberUserType != 0) {
                                if (position == 0) {
                                    emailMemberFilter = 0;
                                }
                                if (position == 1) {
                                    emailMemberFilter = 3;
                                }
                            } else {
                                if (position == 0) {
                                    emailMemberFilter = 0;
                                } else if (position == 1) {
                                    emailMemberFilter = 3;
                                }
                            }
                        } else if (listType == 1) {
                            if (Constants.selectedSMSMemberUserType != 0) {
                                if (position == 0) {
                                    smsMemberFilter = 0;
                                } else if (position == 1) {
                                    smsMemberFilter = 3;
                                }
                            } else {
                                if (position == 0) {
                                    smsMemberFilter = 0;
                                } else if (position == 1) {
                                    smsMemberFilter = 3;
                                }
                            }
                        } else if (listType == 2) {
                            // The group lists use code 2 for position 1, instead of the 3 used by
                            // member lists.
                            if (Constants.selectedEmailGroupUserType != 0) {
                                if (position == 0) {
                                    emailGroupFilter = 0;
                                } else if (position == 1) {
                                    emailGroupFilter = 2;
                                }
                            } else {
                                if (position == 0) {
                                    emailGroupFilter = 0;
                                } else if (position == 1) {
                                    emailGroupFilter = 2;
                                }
                            }

                        } else if (listType == 3) {
                            if (Constants.selectedSMSGroupUserType != 0) {
                                if (position == 0) {
                                    smsGroupFilter = 0;
                                } else if (position == 1) {
                                    smsGroupFilter = 2;
                                }
                            } else {
                                if (position == 0) {
                                    smsGroupFilter = 0;
                                } else if (position == 1) {
                                    smsGroupFilter = 2;
                                }
                            }

                        }

                        if (selectAllMode) {
                            selectedAllView.setVisibility(View.VISIBLE);
                        } else {
                            selectedAllView.setVisibility(View.VISIBLE);
                        }
                        // Load-more is switched back on for the new result, and the next load-more
                        // decides again from the size of what it returns.
                        membersList.setLoadMoreEnable(true);
                        // The first page for the new filter is read on the UI thread and replaces
                        // memberList. This mirrors the query choice in load-more, except that list
                        // -1 uses the tapped position directly.
                        if (listType == -1) {
                            if (position == 0) {
                                memberList = new GroupMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE);
                            } else if (position == 1) {
                                memberList = new GroupMemberDao().getSmsMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, smsGroupFilter);
                            } else if (position == 2) {
                                memberList = new GroupMemberDao().getEmailRoleMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, emailGroupFilter);
                            }
                        } else if (listType == 0) {
                            if (emailMemberFilter == 4) {
                                memberList = new EmailMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, 0);
                            } else {
                                memberList = new EmailMemberDao().getMembersWithLimit(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, emailMemberFilter);
                            }
                        } else if (listType == 1) {
                            if (smsMemberFilter == 4) {
                                memberList = new SmsMemberDao().getMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, 0);
                            } else {
                                memberList = new SmsMemberDao().getMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, smsMemberFilter);
                            }
                        } else if (listType == 2) {
                            if (emailGroupFilter == 4) {
                                memberList = new GroupMemberDao().getEmailMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, 0);
                            } else {
                                if (alertReceiverType == 0) {
                                    memberList = new GroupMemberDao().getEmailMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, emailGroupFilter);
                                } else {
                                    memberList = new GroupMemberDao().getEmailRoleMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, emailGroupFilter);
                                }
                            }

                        } else if (listType == 3) {
                            if (smsGroupFilter == 4) {
                                memberList = new GroupMemberDao().getSmsMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, 0);
                            } else {
                                if (alertReceiverType == 0) {
                                    memberList = new GroupMemberDao().getSmsMembersLimited(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, smsGroupFilter);
                                } else {
                                    memberList = new GroupMemberDao().getRoleSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), PAGE_SIZE, smsGroupFilter);
                                }
                            }

                        }
                        // Labels the filter bar with the chosen name. The same position indexes
                        // both the popup rows and filterNames.
                        filterNameText.setText(filterNames[position]);
                        // A new adapter bound to the new list, so rows left over from the previous
                        // filter are not shown.
                        memberAdapter = new ExtMemberAdapter(ExtMembersActivity.this, memberList, listType, availableGroupEmailNum, (MemberCheckListener) ExtMembersActivity.this);
                        membersList.setAdapter(memberAdapter);
                        if (memberList.size() == 0) {
                            membersList.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            membersList.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        }

                        boolean partialSelected = updateSelectedSummary();
                        updateSelectAllIcon(partialSelected);

                        // The popup closes only after the list and summary have been rebuilt, and
                        // its dismiss listener then restores the window alpha.
                        popupWindow.dismiss();
                    }
                });

                // The window is dimmed to half alpha while the popup is open.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                //半透明
                lp.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                popupWindow.showAtLocation(filterLayout, Gravity.CENTER, 0, 0);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button goes through onBackPressed, so the shared listener is cleared
                // the same way as for the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * Updates the select-all text and icon visibility and the count line, and returns true when a
     * selectable list's selected count differs from its filtered count. List -1 and user type 0
     * return false.
     */
    public boolean updateSelectedSummary() {
        if (listType == -1) {
            // List -1 shows the total number of group members from the server JSON in place of
            // "[%1]".
            selectedAllText.setText(R.string.ExtMembersActivity_str6);
            selectedAllCheckIcon.setVisibility(View.GONE);
            String templateString = getString(R.string.ExtMembersActivity_str7);
            String realString = templateString.replace("[%1]", "" + allGroupMembersNum);
            selectedAllCountText.setText(realString);
        } else if (listType == 0) {
            if (Constants.selectedEmailMemberUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
            } else {
                // While the partial-selection field is set, or when a narrower filter is active,
                // the text str18 is shown. Only select-all mode shows the select-all text.
                if (partialSelected) {
                    selectedAllText.setText(R.string.ExtMembersActivity_str18);
                    selectedAllCheckIcon.setVisibility(View.VISIBLE);
                } else {
                    if (selectAllMode) {
                        selectedAllText.setText(R.string.emergency_str299);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    } else {
                        selectedAllText.setText(R.string.ExtMembersActivity_str18);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else if (listType == 1) {
            if (Constants.selectedSMSMemberUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
            } else {
                if (partialSelected) {
                    selectedAllText.setText(R.string.ExtMembersActivity_str18);
                    selectedAllCheckIcon.setVisibility(View.VISIBLE);
                } else {
                    if (selectAllMode) {
                        selectedAllText.setText(R.string.emergency_str299);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    } else {
                        selectedAllText.setText(R.string.ExtMembersActivity_str18);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (listType == 2) {
            if (Constants.selectedEmailGroupUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
            } else {
                if (partialSelected) {
                    selectedAllText.setText(R.string.ExtMembersActivity_str18);
                    selectedAllCheckIcon.setVisibility(View.VISIBLE);
                } else {
                    if (selectAllMode) {
                        selectedAllText.setText(R.string.emergency_str299);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    } else {
                        selectedAllText.setText(R.string.ExtMembersActivity_str18);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else if (listType == 3) {
            if (Constants.selectedSMSGroupUserType == 0) {
                selectedAllText.setText(R.string.ExtMembersActivity_str6);
                selectedAllCheckIcon.setVisibility(View.GONE);
            } else {
                if (partialSelected) {
                    selectedAllText.setText(R.string.ExtMembersActivity_str18);
                    selectedAllCheckIcon.setVisibility(View.VISIBLE);
                } else {
                    if (selectAllMode) {
                        selectedAllText.setText(R.string.emergency_str299);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    } else {
                        selectedAllText.setText(R.string.ExtMembersActivity_str18);
                        selectedAllCheckIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        // Both counts come from the database. The selected count is 0 unless select-all mode or
        // partial selection is active.
        int selectedMemberCount = getSelectedMemberCount();
        int selectNums = getFilteredMemberCount();
        if (listType == 0) {
            if (Constants.selectedEmailMemberUserType == 0) {
                String templateString = getString(R.string.ExtMembersActivity_str7);
                String realString = templateString.replace("[%1]", "" + selectNums);
                selectedAllCountText.setText(realString);
            } else {
                // For example, 12 selected out of 30 filtered fills "[%1]" with 12 and "[%2]" with
                // 30 and returns true. 30 out of 30 falls through and returns false.
                String templateString = getString(R.string.sms_or_email_selected_description);
                String realString = templateString.replace("[%1]", "" + selectedMemberCount);
                realString = realString.replace("[%2]", "" + selectNums);
                selectedAllCountText.setText(realString);
                if (selectedMemberCount != selectNums) {
                    return true;
                }
            }

        } else if (listType == 1) {
            if (Constants.selectedSMSMemberUserType == 0) {
                String templateString = getString(R.string.ExtMembersActivity_str7);
                String realString = templateString.replace("[%1]", "" + selectNums);
                selectedAllCountText.setText(realString);
            } else {
                String templateString = getString(R.string.sms_or_email_selected_description);
                String realString = templateString.replace("[%1]", "" + selectedMemberCount);
                realString = realString.replace("[%2]", "" + selectNums);
                selectedAllCountText.setText(realString);
                if (selectedMemberCount != selectNums) {
                    return true;
                }
            }
        } else if (listType == 2) {
            if (Constants.selectedEmailGroupUserType == 0) {
                String templateString = getString(R.string.ExtMembersActivity_str7);
                String realString = templateString.replace("[%1]", "" + selectNums);
                selectedAllCountText.setText(realString);
            } else {
                String templateString = getString(R.string.sms_or_email_selected_description);
                String realString = templateString.replace("[%1]", "" + selectedMemberCount);
                realString = realString.replace("[%2]", "" + selectNums);
                selectedAllCountText.setText(realString);
                if (selectedMemberCount != selectNums) {
                    return true;
                }
            }

        } else if (listType == 3) {
            if (Constants.selectedSMSGroupUserType == 0) {
                String templateString = getString(R.string.ExtMembersActivity_str7);
                String realString = templateString.replace("[%1]", "" + selectNums);
                selectedAllCountText.setText(realString);
            } else {
                String templateString = getString(R.string.sms_or_email_selected_description);
                String realString = templateString.replace("[%1]", "" + selectedMemberCount);
                realString = realString.replace("[%2]", "" + selectNums);
                selectedAllCountText.setText(realString);
                if (selectedMemberCount != selectNums) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Counts the database rows that match the current list type and filter. Filter 4 counts with
     * no filter, and lists 2 and 3 use the role counts when alertReceiverType is non-zero. List -1
     * returns 0.
     */
    public int getFilteredMemberCount() {
        int selectNums = 0;
        if (listType == 0) {
            if (emailMemberFilter == 4) {
                selectNums = new EmailMemberDao().countMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else {
                selectNums = new EmailMemberDao().countMembersByType(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), emailMemberFilter);
            }

        } else if (listType == 1) {
            if (smsMemberFilter == 4) {
                selectNums = new SmsMemberDao().countMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), 0);
            } else {
                selectNums = new SmsMemberDao().countMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), smsMemberFilter);
            }
        } else if (listType == 2) {
            if (emailGroupFilter == 4) {
                selectNums = new GroupMemberDao().countEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), 0);
            } else {
                if (alertReceiverType == 0) {
                    selectNums = new GroupMemberDao().countEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), emailGroupFilter);
                } else {
                    selectNums = new GroupMemberDao().countEmailRoleMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), emailGroupFilter);
                }
            }
        } else if (listType == 3) {
            if (smsGroupFilter == 4) {
                selectNums = new GroupMemberDao().countSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), 0);
            } else {
                if (alertReceiverType == 0) {
                    selectNums = new GroupMemberDao().countSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), smsGroupFilter);
                } else {
                    selectNums = new GroupMemberDao().countSmsRoleMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), smsGroupFilter);
                }
            }
        }
        return selectNums;
    }

    /**
     * Counts members marked as selected in the table for the current list type, across the whole
     * group. Outside select-all mode and partial selection the count stays 0, so the summary above
     * then differs from any non-zero filtered count.
     */
    public int getSelectedMemberCount() {
        int selectedMemberCount = 0;
        if (listType == 0) {
            if (selectAllMode || partialSelected) {
                selectedMemberCount = new EmailMemberDao().countSelectedMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }
        } else if (listType == 1) {
            if (selectAllMode || partialSelected) {
                selectedMemberCount = new SmsMemberDao().getSelectedMembersCount(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }

        } else if (listType == 2) {
            if (selectAllMode || partialSelected) {
                selectedMemberCount = new GroupMemberDao().countSelectedEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }

        } else if (listType == 3) {
            if (selectAllMode || partialSelected) {
                selectedMemberCount = new GroupMemberDao().countSelectedSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            }

        }

        return selectedMemberCount;
    }

    /**
     * In partial mode, the check covers only the loaded rows: any row with index 0 gives false,
     * and an empty list also gives false. Otherwise the DAO checks the whole group, and list -1
     * always gives false.
     */
    public boolean isAllSelected() {
        if (partialSelected) {
            try {
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getIndex() == 0) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // All loaded rows were checked by this point, so the result depends only on whether
            // any were loaded.
            if (memberList.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else if (listType == 0) {
            return new EmailMemberDao().isAllMembersSelected(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
        } else if (listType == 1) {
            return new SmsMemberDao().isAllMembersSelected(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
        } else if (listType == 2) {
            return new GroupMemberDao().isEmailAllSelected(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
        } else if (listType == 3) {
            return new GroupMemberDao().isSmsAllSelected(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
        } else {
            return false;
        }
    }

    /**
     * First marks the loaded rows as selected, but only rows whose flag equals 1: getJoinTime for
     * the email lists and getLastMsgTime for the SMS lists. Rows without the flag keep their
     * index.
     */
    public void selectAllMembers() {
        try {
            for (int i = 0; i < memberList.size(); i++) {
                if (listType == 0) {
                    if (memberList.get(i).getJoinTime() == 1) {
                        memberList.get(i).setIndex(1);
                    }
                } else if (listType == 1) {
                    if (memberList.get(i).getLastMsgTime() == 1) {
                        memberList.get(i).setIndex(1);
                    }
                } else if (listType == 2) {
                    if (memberList.get(i).getJoinTime() == 1) {
                        memberList.get(i).setIndex(1);
                    }
                } else if (listType == 3) {
                    if (memberList.get(i).getLastMsgTime() == 1) {
                        memberList.get(i).setIndex(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Then the change is written to the database. Select-all mode selects the whole group,
        // partial mode writes the loaded rows with status 1, and with neither set the change stays
        // in memory only.
        if (listType == 0) {
            if (selectAllMode) {
                new EmailMemberDao().selectAllMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new EmailMemberDao().updateSelectStatusBatch(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 1);
            }
        } else if (listType == 1) {
            if (selectAllMode) {
                new SmsMemberDao().selectAllMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new SmsMemberDao().updateSelectStatusBatch(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 1);
            }
        } else if (listType == 2) {
            if (selectAllMode) {
                new GroupMemberDao().selectAllEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new GroupMemberDao().updateEmailSelectStatusBatch(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 1);
            }
        } else if (listType == 3) {
            if (selectAllMode) {
                new GroupMemberDao().selectAllSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new GroupMemberDao().setSmsSelectStatusForList(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 1);
            }
        }
    }

    /**
     * The parameter picks the partial or full icon, while the first check reads the field of the
     * same name. An empty list, or neither mode active, shows the disabled icon.
     */
    public void updateSelectAllIcon(boolean partialSelected) {
        if (memberList.size() == 0 || (!this.partialSelected && !selectAllMode)) {
            selectedAllCheckIcon.setImageResource(R.drawable.ic_disable_checkbox_icon);
            return;
        }
        // When the scope counts as fully selected, select-all mode shows the partial icon if the
        // counts differ and the full icon if they match. Partial mode always shows the full icon.
        // Otherwise the icon shows unchecked.
        if (isAllSelected()) {
            if (selectAllMode) {
                if (listType == 0) {
                    if (partialSelected) {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                    } else {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                    }
                } else if (listType == 1) {
                    if (partialSelected) {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                    } else {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                    }
                } else if (listType == 2) {
                    if (partialSelected) {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                    } else {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                    }
                } else if (listType == 3) {
                    if (partialSelected) {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_part_checkbox);
                    } else {
                        selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
                    }
                }
            } else {
                selectedAllCheckIcon.setImageResource(R.drawable.ic_selected_checkbox);
            }
        } else {
            selectedAllCheckIcon.setImageResource(R.drawable.ic_unselected_checkbox);
        }
    }

    /**
     * Clears the index on every loaded row. Select-all mode then clears the whole group's
     * selection in the database, partial mode writes the loaded rows with status 0, and with
     * neither set nothing is written.
     */
    public void uncheckAllMembers() {
        try {
            for (int i = 0; i < memberList.size(); i++) {
                memberList.get(i).setIndex(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listType == 0) {
            if (selectAllMode) {
                new EmailMemberDao().clearSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new EmailMemberDao().updateSelectStatusBatch(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 0);
            }
        } else if (listType == 1) {
            if (selectAllMode) {
                new SmsMemberDao().resetSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new SmsMemberDao().updateSelectStatusBatch(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 0);
            }
        } else if (listType == 2) {
            if (selectAllMode) {
                new GroupMemberDao().deselectAllEmailMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new GroupMemberDao().updateEmailSelectStatusBatch(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 0);
            }
        } else if (listType == 3) {
            if (selectAllMode) {
                new GroupMemberDao().deselectAllSmsMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId());
            } else if (partialSelected) {
                new GroupMemberDao().setSmsSelectStatusForList(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), memberList, 0);
            }
        }
    }

    /**
     * When the search screen is the current context, the matching loaded row is also set to
     * checked here, using the first row with the same user id. Then the adapter is redrawn.
     */
    @Override
    public void onMemberChecked(UserInfo selectedMemberInfo) {
        if (Constants.mContext != null && (Constants.mContext instanceof SmsOrEmailMembersSearchActivity)) {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).getUserId() == selectedMemberInfo.getUserId()) {
                    memberList.get(i).setIndex(1);
                    break;
                }
            }
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
        }
        // In either case, the check is stored in the database for the current list type, and the
        // summary and icon are recomputed from the new counts.
        setMemberChecked(selectedMemberInfo.getUserId());
        boolean partialSelected = updateSelectedSummary();
        updateSelectAllIcon(partialSelected);
    }

    @Override
    public void onMemberUnchecked(UserInfo selectedMemberInfo) {
        // This mirrors onMemberChecked, setting the matching loaded row's index to 0 before
        // storing the change and recomputing the summary.
        if (Constants.mContext != null && (Constants.mContext instanceof SmsOrEmailMembersSearchActivity)) {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.get(i).getUserId() == selectedMemberInfo.getUserId()) {
                    memberList.get(i).setIndex(0);
                    break;
                }
            }
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
        }
        setMemberUnchecked(selectedMemberInfo.getUserId());
        boolean partialSelected = updateSelectedSummary();
        updateSelectAllIcon(partialSelected);
    }

    /**
     * Writes status 1 for one user in the table that backs the current list type. List -1 writes
     * nothing.
     */
    public void setMemberChecked(long userId) {
        if (listType == 0) {
            new EmailMemberDao().updateUserSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 1);
        } else if (listType == 1) {
            new SmsMemberDao().updateSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 1);
        } else if (listType == 2) {
            new GroupMemberDao().setEmailSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 1);
        } else if (listType == 3) {
            new GroupMemberDao().setSmsSelectStatusForUser(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 1);
        }
    }

    /**
     * Writes status 0 for one user through the same DAO calls as setMemberChecked. List -1 again
     * writes nothing.
     */
    public void setMemberUnchecked(long userId) {
        if (listType == 0) {
            new EmailMemberDao().updateUserSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 0);
        } else if (listType == 1) {
            new SmsMemberDao().updateSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 0);
        } else if (listType == 2) {
            new GroupMemberDao().setEmailSelectStatus(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 0);
        } else if (listType == 3) {
            new GroupMemberDao().setSmsSelectStatusForUser(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), userId, 0);
        }
    }


}
