/*
 * Lets the user pick the members a sub-task is assigned to, either from a tree of two group nodes
 * or from a keyword search, then returns the choice to the caller or submits it to the server.
 * onCreate wires the views, reads the intent (including any earlier selection as a JSON array),
 * installs the static messageHandler, starts a background load and builds the HTTP helper, in that
 * order, because each later step uses views, the handler or the selection map made by an earlier
 * one. Both list adapters share the selectedMembers map, so a check in either list is seen by the
 * other list and by the send and back paths. Background load results and server replies reach the
 * UI thread only as messages to messageHandler: 1 for loaded members, 2 for the assignee response.
 * The back, success and sub-task-changed exits clear that handler so that messages arriving later
 * are dropped, and task listener callbacks grey out sending or close the screen when the matching
 * task or sub-task changes.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.CollaborativeReport.adapter.ChooseAssignMembersSearchAdapter;
import com.zallania.jalsatec.CollaborativeReport.adapter.SelectTeamXAssignedAdapter;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import listener.OnTaskChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.DebugLog;
import logging.Logger;

/**
 * Implements OnTaskChangeListener so task and sub-task events can grey out the send view or end
 * the screen; only the task-closed, sub-task-closed and sub-task-changed callbacks act, and the
 * rest have empty bodies.
 */
public class SelectAssignedMemberActivity extends BaseActivity implements OnTaskChangeListener {
    HttpAPIUtils apiUtils;
    ImageView backButton;
    TextView titleView;
    TextView sendButton;
    TextView saveButton;
    ListView membersListView;
    CustomRefreshListView searchListView;
    EditText searchEditText;
    ImageView searchIcon;
    TextView errorInfoView;
    /**
     * Backing list handed to every search adapter; it is cleared and refilled in place so the
     * adapter shows the new rows after notifyDataSetChanged.
     */
    List<SchoolContact> searchResults = new ArrayList<>();
    Map<String, String> nameMap = new HashMap<>();
    ChooseAssignMembersSearchAdapter searchAdapter;
    /**
     * Row cap for contact search: reset to 100 on each edit and raised by 100 on each load-more,
     * so after three load-mores the query asks for 400 rows.
     */
    int pageLimit = 100;

    /**
     * Current selection keyed by the user id as a decimal string, e.g. "42"; created in
     * readIntentExtras, changed by both adapters' callbacks, serialized on back and sent as it is
     * on submit. Because of the string key, selecting the same person twice keeps a single entry.
     */
    Map<String, SchoolContact> selectedMembers;
    Map<String, SchoolContact> memberCache2 = new HashMap<>();

    ContentDialog loadingDialog;
    /**
     * Tree roots for the member list: filled on the loader thread with exactly two group nodes,
     * then handed to the adapter when message 1 arrives.
     */
    List<SchoolContact> teamMembers = new ArrayList<>();
    SelectTeamXAssignedAdapter teamAssignedAdapter;
    /**
     * Progress dialog shown while the assignee request is in flight; the success branch of message
     * 2 dismisses it.
     */
    ContentDialog submitDialog;
    /**
     * Guards onResume so the global layout listener is attached only on the first resume instead
     * of once per resume.
     */
    boolean initialized = false;
    /**
     * Set by the layout listener from the visible-frame ratio; both back paths read it to decide
     * whether to toggle the soft keyboard before leaving.
     */
    boolean keyboardShown = false;

    /**
     * Zero when no sub-task was passed, which hides the send view; sub-task events act only when
     * their id equals this value.
     */
    long subTaskId = 0;
    long taskMId = 0;
    /**
     * When true, the send view is enabled only while at least one member is selected; when false,
     * this screen leaves its enabled state as the layout sets it.
     */
    boolean isStartedTask = false;
    String taskName = "";
    String subTaskName = "";

    /**
     * Static so the HTTP callback and the loader thread can post to it without a reference to this
     * instance; it is set to null on leaving, and the null checks then drop any reply that arrives
     * later.
     */
    public static Handler messageHandler;
    /**
     * True while the loader thread runs, so a second loadMembers call shows the dialog and returns
     * instead of starting another thread.
     */
    boolean loadingInProgress = false;

    /**
     * Registers the activity in MainActivity.activityList and makes it Constants.mContext before
     * building anything. The init calls must keep this order: readIntentExtras uses the send and
     * title views from initViews, and it creates the selection map and the handler that the
     * adapters and loadMembers depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_assigned_member);
        MainActivity.activityList.add(this);
        Constants.mContext = this;

        // A second dialog from the same layout as loadingDialog, kept separate so that submit
        // progress and member loading are dismissed independently.
        submitDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        submitDialog.setCancelable(true);
        submitDialog.setCanceledOnTouchOutside(true);
        // 初始化视图和数据
        initViews();  // 初始化 UI 视图
        initSearchViews();
        readIntentExtras();  // 读取传递过来的参数
        setClickListeners();  // 设置按钮点击事件
        setSearchListeners();
        // Runs after readIntentExtras so messageHandler is already non-null when the loader thread
        // finishes.
        loadMembers();
        // The helper is used only from the send click, which cannot run before onCreate returns,
        // so building it last still has it ready in time.
        initApiUtils();
    }

    @Override
    protected void onDestroy() {
        MainActivity.activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Refreshes Constants.mContext, attaches the keyboard-tracking layout listener on the first
     * resume only, and finishes the screen when Constants.isActive is false.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        if (!initialized) decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Ratio of the visible frame height to the full window height; e.g. a 2000px
                // window with a 1900px visible frame gives 0.95 and sets keyboardShown, while a
                // 1200px frame gives 0.6 and clears it.
                double keyboardHeightRatio = (double) (rect.bottom - rect.top) / decorView.getHeight();
                // 可见区域高度超过窗口高度的80%时置位 keyboardShown，否则清除
                if (keyboardHeightRatio > 0.8) {
                    if (!keyboardShown) {
                        keyboardShown = true;
                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;
                    }
                }
            }
        });
        initialized = true;
        super.onResume();
        // Checked after super.onResume, so a screen that comes back while the app-wide active flag
        // is off closes at once.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the selection to the caller as result 1 with a "selectedNode" JSON string of
     * {user_id, user_name} objects. This is the same shape readIntentExtras accepts, so the caller
     * can pass it back in on the next open.
     */
    @Override
    public void onBackPressed() {
        // 切换软键盘
        if (!keyboardShown) {
            // Marks keyboardShown as true after the toggle so that the toggle is not repeated.
            keyboardShown = true;
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Cleared before finishing so that any assignee reply or load result arriving afterwards
        // is ignored.
        messageHandler = null;

        if (selectedMembers != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            JSONArray selectedNodeJSON = new JSONArray();
            // With an empty selection the bundle stays empty, so the caller gets result 1 with no
            // "selectedNode" extra.
            if (selectedMembers.size() > 0) {
                for (String userId : selectedMembers.keySet()) {
                    try {
                        SchoolContact contact = selectedMembers.get(userId);
                        long currentUserId = Long.parseLong(contact.getUserId());
                        // Entries whose id parses to 0 are left out of the result; the back-button
                        // path in setClickListeners has no such filter.
                        if (currentUserId != 0) {
                            JSONObject jo = new JSONObject();
                            jo.put("user_id", Long.parseLong(contact.getUserId()));
                            jo.put("user_name", contact.getUserName());
                            selectedNodeJSON.put(jo);
                        }
                    } catch (JSONException e) {
                        // A JSON error skips only that member; the remaining members are still
                        // written.
                        e.printStackTrace();
                    }
                }
                Logger.log("lujingang", "SelectAssignedMemberActivity selectedNodeJSON=" + selectedNodeJSON.toString());
                bundle.putString("selectedNode", selectedNodeJSON.toString());
            }
            intent.putExtras(bundle);
            setResult(1, intent);
        }

        finish();
    }

    @Override
    public void onTaskRemoved(long taskMId) {

    }

    @Override
    public void onTaskUpdated(long taskMId) {

    }

    /**
     * Greys out and disables the send view when the closed task is the one this screen edits; the
     * selection can still be changed and returned with back.
     */
    @Override
    public void onTaskClosed(long taskMId) {
        if (this.taskMId == taskMId) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * When the sub-task being edited changes, shows a dialog naming it and, on OK, finishes the
     * screen with result 100; events for other sub-tasks return at once.
     */
    @Override
    public void onSubTaskChanged(final long taskMId, final long subTaskId) {
        if (subTaskId != this.subTaskId) {
            return;
        }
        // Escapes angle brackets and turns newlines into <br> so the names render as text inside
        // Html.fromHtml; e.g. "a<b\nc" becomes "a&lt;b<br>c".
        if (subTaskName != null && !subTaskName.equals("")) {
            subTaskName = subTaskName.replace("<", "&lt;");
            subTaskName = subTaskName.replace(">", "&gt;");
            subTaskName = subTaskName.replace("\n", "<br>");
        }
        if (taskName != null && !taskName.equals("")) {
            taskName = taskName.replace("<", "&lt;");
            taskName = taskName.replace(">", "&gt;");
            taskName = taskName.replace("\n", "<br>");
        }
        // The activity leaves the activity list at once, before the dialog is even shown.
        MainActivity.activityList.remove(this);
        // Posts the dialog to the UI thread so it is built there whichever thread delivered the
        // event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The "[%1]" placeholder in the string resource is replaced with a bold "task:
                // sub-task" label built from the escaped names.
                String info = getString(R.string.taskM_error16).replace("[%1]", "<b>" + taskName + ": " + subTaskName + "</b>");
                final Spanned spanned_info = Html.fromHtml(info);
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectAssignedMemberActivity.this);
                builder.setMessageSpanned(spanned_info);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Result 100 sets this exit apart from the result 1 used by the back paths
                        // and the success path.
                        setResult(100);
                        messageHandler = null;
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                MyMessageDialog dialog2 = builder.create();
                dialog2.show();
            }
        });
    }

    @Override
    public void onSubTaskUpdated(long taskMId, long subTaskId) {

    }

    /**
     * Same as onTaskClosed, but matched on the sub-task id instead of the task id.
     */
    @Override
    public void onSubTaskClosed(long taskMId, long subTaskId) {
        if (this.subTaskId == subTaskId) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Builds the HTTP helper; its assignee reply is forwarded as message 2 with the raw response
     * under "data", or dropped when the handler has already been cleared.
     */
    public void initApiUtils() {
        apiUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void modifySubTaskAssignee_res(String data) {
                if (messageHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.getData().putString("data", data);
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Drives keyword search: each edit runs the query again synchronously and swaps which list is
     * visible, and load-more at the end of the results repeats the query with a larger limit in a
     * background task.
     */
    public void setSearchListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit restarts paging at 100 rows.
                pageLimit = 100;
                // Blank or whitespace-only text returns to the member tree and drops the old
                // results.
                if (searchEditText.getText().toString().trim().equals("")) {
                    searchResults.clear();
                    if (searchAdapter != null) {
                        searchAdapter.setKeyword("");
                        searchAdapter.notifyDataSetChanged();
                    }
                    searchListView.setVisibility(View.GONE);
                    membersListView.setVisibility(View.VISIBLE);
                    errorInfoView.setVisibility(View.GONE);
                    // Refreshes the tree so that checks made in the search results appear there
                    // too, since both adapters read the same selection map.
                    if (teamAssignedAdapter != null) {
                        teamAssignedAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The query runs on the UI thread, scoped to the current group and capped at
                    // pageLimit rows.
                    GroupMemberDao3 memberDao = new GroupMemberDao3();
                    List<SchoolContact> contacts = memberDao.searchContacts(searchEditText.getText().toString().trim(),
                            pageLimit, ChatActivity.currentGroup.getGroupId() + "");
                    searchResults.clear();
                    searchResults.addAll(contacts);

                    // The no-match label appears only when a non-blank keyword found nothing.
                    if (!searchEditText.getText().toString().trim().equals("") && contacts.size() == 0) {
                        errorInfoView.setVisibility(View.VISIBLE);
                    } else {
                        errorInfoView.setVisibility(View.GONE);
                    }
                    searchListView.setVisibility(View.VISIBLE);
                    membersListView.setVisibility(View.GONE);
                    // A new adapter is built on every edit over the shared searchResults list and
                    // selectedMembers map, so checks made here are kept when the user switches
                    // back to the tree.
                    searchAdapter = new ChooseAssignMembersSearchAdapter(SelectAssignedMemberActivity.this, searchResults, searchEditText.getText().toString(), ChatActivity.currentGroup.getGroupId(), selectedMembers, new ChooseAssignMembersSearchAdapter.OnMemberCheckListener() {
                        @Override
                        public void onMemberSelected(SchoolContact member) {
                            try {
                                // Keyed by the string form of the id, so checking the same member
                                // again replaces the entry instead of adding one.
                                selectedMembers.put(member.getUserId() + "", member);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Same rule as readIntentExtras: for a started task, send is enabled
                            // with a colour built from the hex parts 0x02, 0x9a and 0xe4 (2, 154,
                            // 228) while any member is chosen, and is greyed out when none is.
                            if (isStartedTask) {
                                if (selectedMembers.size() == 0) {
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(Color.LTGRAY);
                                } else {
                                    sendButton.setEnabled(true);
                                    int r = Integer.parseInt("02", 16);
                                    int g = Integer.parseInt("9a", 16);
                                    int b = Integer.parseInt("e4", 16);
                                    sendButton.setTextColor(Color.rgb(r, g, b));
                                }
                            }
                        }

                        @Override
                        public void onMemberDeselected(SchoolContact member) {
                            // Removing by the same string key undoes onMemberSelected; for a
                            // started task, deselecting the last member greys out send.
                            selectedMembers.remove(member.getUserId() + "");
                            if (isStartedTask) {
                                if (selectedMembers.size() == 0) {
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(Color.LTGRAY);
                                } else {
                                    sendButton.setEnabled(true);
                                    int r = Integer.parseInt("02", 16);
                                    int g = Integer.parseInt("9a", 16);
                                    int b = Integer.parseInt("e4", 16);
                                    sendButton.setTextColor(Color.rgb(r, g, b));
                                }
                            }
                        }
                    });
                    searchListView.setAdapter(searchAdapter);
                    searchAdapter.setKeyword(searchEditText.getText().toString().trim());
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Pull-to-refresh does nothing; only load-more is handled.
        searchListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
            }

            @Override
            public void onLoadingMore() {
                // The keyword and the new limit are captured on the UI thread, so the background
                // query uses the values from the moment of the request even if the field changes
                // meanwhile.
                final String keyword = searchEditText.getText().toString();
                // Load-more fetches again from the start with a larger cap instead of using an
                // offset; e.g. after two loads the query asks for 300 rows and replaces the list.
                pageLimit += 100;
                final int limit = pageLimit;
                new AsyncTask<Void, List<SchoolContact>, List<SchoolContact>>() {
                    @Override
                    protected List<SchoolContact> doInBackground(Void... params) {
                        // With a blank keyword there is nothing to page; the task waits one second
                        // and returns null, which onPostExecute treats as no new rows.
                        if (keyword.trim().equals("")) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        } else {
                            return new GroupMemberDao3().searchContacts(keyword, limit, ChatActivity.currentGroup.getGroupId() + "");
                        }
                    }

                    @Override
                    protected void onPostExecute(List<SchoolContact> result) {
                        // Reads the field again because it may have been edited while the query
                        // ran; if it is now blank, the results are cleared instead of filled with
                        // stale rows.
                        if (searchEditText.getText().toString().trim().equals("")) {
                            searchResults.clear();
                            searchAdapter.setKeyword("");
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            // A null result leaves the current rows unchanged.
                            if (result != null) {
                                searchResults.clear();
                                searchResults.addAll(result);
                                searchAdapter.setKeyword(searchEditText.getText().toString().trim());
                                searchAdapter.notifyDataSetChanged();
                            }
                        }
                        // Called on every path, blank keyword or not, after the list has been
                        // updated.
                        searchListView.completeRefresh();
                        super.onPostExecute(result);
                    }
                }.execute();
            }
        });
    }

    /**
     * Binds the search widgets and hides both the results list and the no-match label, so the
     * member tree is what shows first.
     */
    public void initSearchViews() {
        searchListView = (CustomRefreshListView) findViewById(R.id.lv_search_contacts);
        searchListView.setVisibility(View.GONE);
        searchEditText = (EditText) findViewById(R.id.et_search_content);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        errorInfoView = (TextView) findViewById(R.id.tv_error_info);
        errorInfoView.setVisibility(View.GONE);
    }

    /**
     * Reads the task context and any earlier selection from the intent, sets the initial send
     * state, and creates messageHandler; it must run after initViews because it uses sendButton
     * and titleView.
     */
    public void readIntentExtras() {
        subTaskId = getIntent().getLongExtra("subTaskId", 0);
        taskMId = getIntent().getLongExtra("taskMId", 0);
        // taskName and subTaskName are null when absent; onSubTaskChanged checks for that before
        // escaping them.
        taskName = getIntent().getStringExtra("taskName");
        subTaskName = getIntent().getStringExtra("subTaskName");

        isStartedTask = getIntent().getBooleanExtra("isStartedTask", false);

        // The send view, and so the assignee request, is offered only when a nonzero sub-task id
        // was passed.
        if (subTaskId != 0) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }

        // 初始化 selectedMembers
        selectedMembers = new HashMap<>();
        // 初始化已选择的成员，将传过来的节点放入 selectedMembers
        String selectedNodes = getIntent().getStringExtra("selectedNode");
        // Expects a JSON array such as [{"user_id":42,"user_name":"..."}]; a missing field or
        // malformed entry stops parsing at that point and keeps the members read before it.
        if (selectedNodes != null) {
            try {
                JSONArray selectedJsonArray = new JSONArray(selectedNodes);
                for (int i = 0; i < selectedJsonArray.length(); i++) {
                    JSONObject jsonObject = selectedJsonArray.getJSONObject(i);
                    String userName = jsonObject.getString("user_name");
                    long userId = jsonObject.getLong("user_id");

                    // 创建 SchoolContact 对象
                    SchoolContact contact = new SchoolContact(userName);
                    contact.setUserId(userId + "");
                    contact.setUserName(userName);

                    // 将 userId 转为字符串并放入 selectedMembers
                    selectedMembers.put(userId + "", contact);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Replaces the title set in initViews.
        titleView.setText(R.string.AddSubTaskActivity_str7);
        // Sets the initial send state from the restored selection; e.g. a started task opened with
        // two preselected members starts with send enabled.
        if (isStartedTask) {
            if (selectedMembers.size() == 0) {
                sendButton.setEnabled(false);
                sendButton.setTextColor(Color.LTGRAY);
            } else {
                sendButton.setEnabled(true);
                int r = Integer.parseInt("02", 16);
                int g = Integer.parseInt("9a", 16);
                int b = Integer.parseInt("e4", 16);
                sendButton.setTextColor(Color.rgb(r, g, b));
            }
        }
        // 实例化 Handler
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 means the loader has filled teamMembers, so the tree adapter is built
                // over it and over the shared selection.
                if (msg.what == 1) {
                    // 关闭加载对话框
                    loadingDialog.dismiss();

                    // 初始化 Adapter 并设置到 ListView
                    teamAssignedAdapter = new SelectTeamXAssignedAdapter(SelectAssignedMemberActivity.this, teamMembers, selectedMembers, new SelectTeamXAssignedAdapter.SelectionListener() {
                        @Override
                        public void onItemSelected(SchoolContact contact) {
                            try {
                                selectedMembers.put(contact.getUserId() + "", contact); // 使用 userId 作为 key 前先转换为 String
                            } catch (NumberFormatException e) {
                                e.printStackTrace(); // 处理异常，例如打印错误日志
                            }
                            // Mirrors the search adapter's rule, so the send state comes out the
                            // same whichever list the change came from.
                            if (isStartedTask) {
                                if (selectedMembers.size() == 0) {
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(Color.LTGRAY);
                                } else {
                                    sendButton.setEnabled(true);
                                    int r = Integer.parseInt("02", 16);
                                    int g = Integer.parseInt("9a", 16);
                                    int b = Integer.parseInt("e4", 16);
                                    sendButton.setTextColor(Color.rgb(r, g, b));
                                }
                            }
                        }

                        @Override
                        public void onItemDeselected(SchoolContact contact) {
                            // 移除选中成员
                            selectedMembers.remove(contact.getUserId() + "");
                            if (isStartedTask) {
                                if (selectedMembers.size() == 0) {
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(Color.LTGRAY);
                                } else {
                                    sendButton.setEnabled(true);
                                    int r = Integer.parseInt("02", 16);
                                    int g = Integer.parseInt("9a", 16);
                                    int b = Integer.parseInt("e4", 16);
                                    sendButton.setTextColor(Color.rgb(r, g, b));
                                }
                            }
                        }
                    });

                    // 设置适配器到 ListView
                    membersListView.setAdapter(teamAssignedAdapter);
                } else if (msg.what == 2) {
                    // Message 2 carries the assignee reply; resultCode 1 counts as success and
                    // closes the screen with result 1.
                    try {
                        String data = msg.getData().getString("data");
                        JSONObject jSONObject = new JSONObject(data);
                        int resultCode = jSONObject.getInt("resultCode");
                        if (resultCode == 1) {
                            JSONObject jo = jSONObject.getJSONObject("data");
                            long mSubTaskId = jo.getLong("subTaskId");

                            if (submitDialog != null && submitDialog.isShowing()) {
                                submitDialog.dismiss();
                            }

                            // Unlike the two back paths, this result carries no intent data.
                            setResult(1);
                            messageHandler = null;
                            finish();
                        } else {
                            // Each listed failure code shows its own message string, and any other
                            // code shows a generic one; the screen stays open so the user can
                            // adjust and send again.
                            if (resultCode == 20512) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectAssignedMemberActivity.this);
                                builder.setMessage(R.string.teamx_str5);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog dialog = builder.create();
                                dialog.show();
                            } else if (resultCode == 20514) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectAssignedMemberActivity.this);
                                builder.setMessage(R.string.teamx_str6);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog dialog = builder.create();
                                dialog.show();
                            } else if (resultCode == 20516) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectAssignedMemberActivity.this);
                                builder.setMessage(R.string.taskM_error12);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog dialog = builder.create();
                                dialog.show();
                            } else if (resultCode == 20517) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectAssignedMemberActivity.this);
                                builder.setMessage(R.string.taskM_error13);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectAssignedMemberActivity.this);
                                builder.setMessage(R.string.taskM_error2);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);
                                MyMessageDialog dialog = builder.create();
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        // Missing or malformed response fields end up here: the error is printed
                        // and no dialog is shown.
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Builds the loading dialog and binds the title, back, send and member list views that the
     * later init steps rely on.
     */
    public void initViews() {
        loadingDialog = new ContentDialog(this,
                R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.ChooseGroupembersActivity_str1);
        // The title is capped to the display width only when that width is reported as nonzero.
        if (getWindowManager().getDefaultDisplay().getWidth() != 0)
            titleView.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());


        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        sendButton = (TextView) findViewById(R.id.tv_send);
        saveButton = (TextView) findViewById(R.id.tv_send);
        saveButton.setVisibility(View.INVISIBLE);
        saveButton.setText(R.string.save);

        membersListView = (ListView) findViewById(R.id.members_listview);
    }

    /**
     * Wires the send and back views: send submits the current selection to the server, and back
     * returns it to the caller without any request.
     */
    public void setClickListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline: only a network-error dialog is shown and no request is made.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectAssignedMemberActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    MyMessageDialog dialog = builder.create();
                    dialog.show();
                    return;
                }

                // The dialog is shown before the request starts; the reply comes back through
                // initApiUtils as message 2, whose success branch dismisses it.
                submitDialog.show();

                // Sends the selection map itself, keyed by user id strings, together with the
                // group id, Constants.shortNum and the task and sub-task ids.
                apiUtils.modifySubTaskAssignee(ChatActivity.currentGroup.getGroupId(),
                        Constants.shortNum,
                        taskMId,
                        subTaskId,
                        selectedMembers);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换软键盘
                if (!keyboardShown) {
                    keyboardShown = true;
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Builds the same "selectedNode" JSON as onBackPressed, but ids of 0 are not
                // skipped here.
                if (selectedMembers != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    JSONArray selectedNodeJSON = new JSONArray();
                    if (selectedMembers.size() > 0) {
                        for (String userId : selectedMembers.keySet()) {
                            try {
                                SchoolContact contact = selectedMembers.get(userId);
                                JSONObject jo = new JSONObject();
                                jo.put("user_id", Long.parseLong(contact.getUserId()));
                                jo.put("user_name", contact.getUserName());
                                selectedNodeJSON.put(jo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.log("lujingang", "SelectAssignedMemberActivity selectedNodeJSON=" + selectedNodeJSON.toString());
                        bundle.putString("selectedNode", selectedNodeJSON.toString());
                    }
                    intent.putExtras(bundle);
                    setResult(1, intent);
                }

                // Cleared after the result is set and before finishing, so late replies are
                // dropped.
                messageHandler = null;
                finish();
            }
        });
    }

    /**
     * Loads the member tree on a worker thread: waits for the group download to settle, reads two
     * contact lists for the current group and account, wraps them in two level-0 group nodes and
     * posts message 1.
     */
    public void loadMembers() {
        // 打开加载对话框
        loadingDialog.show();

        // The dialog is shown before this check, so a repeated call during a load still shows it,
        // and the running thread's message 1 is what dismisses it.
        if (loadingInProgress) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    loadingInProgress = true;
                    // 检查下载和缓存状态
                    DebugLog.log("lujingang", "MemberListActivity" + ChatActivity.downloadDone + (MainActivity.pendingGroupMap.get(ChatActivity.currentGroup.getGroupId() + "") != null));
                    // Polls once per second until ChatActivity.downloadDone is true and
                    // MainActivity.pendingGroupMap has no entry for the current group; there is no
                    // timeout, so the thread keeps waiting while either condition holds.
                    while (!ChatActivity.downloadDone || MainActivity.pendingGroupMap.get(ChatActivity.currentGroup.getGroupId() + "") != null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // 清空现有团队成员数据
                    teamMembers.clear();

                    // 准备 ALL_GROUP 和 DEFAULT_GROUP 的数据
                    SchoolContact ALL_GROUP = new SchoolContact(getString(R.string.AddSubTaskActivity_str8));
                    // Both nodes are flagged as group nodes at level 0, so they form the two roots
                    // of the tree, and the contacts become their children.
                    ALL_GROUP.setGroupNode(true);
                    ALL_GROUP.setLevel(0);

                    SchoolContact DEFAULT_GROUP = new SchoolContact(getString(R.string.AddSubTaskActivity_str9));
                    DEFAULT_GROUP.setGroupNode(true);
                    DEFAULT_GROUP.setLevel(0);

                    // 从数据库查询联系人数据
                    GroupMemberDao3 memberDao = new GroupMemberDao3();
                    // Both lists come from the same DAO, for the same account and group, with the
                    // same page size and flag; they differ only in the query method.
                    List<SchoolContact> resultAllMembers = memberDao.getContactsPage(Constants.account, ChatActivity.currentGroup.getGroupId() + "", 100000000, false);
                    List<SchoolContact> resultDefaultGroupMembers = memberDao.getOrdinaryContactsPage(Constants.account, ChatActivity.currentGroup.getGroupId() + "", 100000000, false);

                    // 添加数据到 ALL_GROUP 和 DEFAULT_GROUP
                    ALL_GROUP.addChildren(resultAllMembers);
                    DEFAULT_GROUP.addChildren(resultDefaultGroupMembers);

                    // 将 ALL_GROUP 和 DEFAULT_GROUP 添加到 teamMembers 列表中
                    teamMembers.add(ALL_GROUP);
                    teamMembers.add(DEFAULT_GROUP);

                    // 完成加载，关闭对话框并更新 UI
                    loadingInProgress = false;
                    // Without a handler the result is dropped; otherwise message 1 makes the
                    // handler build the adapter on the UI thread.
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    // 可记录异常信息，或者根据需要进行错误处理
                }
                // Reached after success and after a caught exception alike; this anonymous Thread
                // has no target Runnable, so super.run does nothing.
                super.run();
            }
        }.start();
    }
}
