package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.ToDoListAdapter;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.RevFilterAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;

import listener.OnTaskChangeListener;
import listener.OnTaskStatusListener;

import api.HttpCallback;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so MainActivity's lists can notify it. Most of the
 * notification methods below just re-request the assigned-task list with the current filter code.
 */
public class MemberRoleTeamxMainActivity extends BaseActivity implements OnTaskChangeListener, OnTaskStatusListener {
    ImageView backButton;
    ListView taskListView;
    List<SubTask> tasks = new ArrayList<SubTask>();
    /**
     * Filter code sent with every list request. The default 3 is what popup position 0 maps to,
     * which matches the first filter name that findViews shows.
     */
    int filterType = 3;
    String[] filterNames;
    LinearLayout filterLayout;
    TextView filterNameView;
    TextView noDataView;
    TextView titleView;
    ToDoListAdapter taskAdapter;
    /**
     * Row the user last tapped. It is set before the sub-task request so the message 2 handler can
     * match sub-task ids and copy the parent task's name and id.
     */
    SubTask selectedTask;
    HttpAPIUtils apiUtils;
    /**
     * Created in initHandler, after apiUtils already exists. The HTTP callbacks check it for null,
     * so a reply that arrives before it is set is dropped.
     */
    Handler handler;
    /**
     * Shown while the assigned-task list loads. Message 1 and message 3 dismiss it.
     */
    ContentDialog loadingDialog;
    /**
     * Shown while one task's sub-tasks load. Message 2 only acts while this dialog is still
     * showing, so cancelling it (it is cancelable) makes the pending reply be ignored.
     */
    ContentDialog subTaskLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_role_teamx_main);
        // These registrations in shared static lists are undone in onDestroy. Without that, the
        // lists would keep a reference to this activity after it is destroyed.
        MainActivity.taskChangeListeners.add(this);
        MainActivity.taskStatusListeners.add(this);
        // Order matters here. findViews must run before initHandler and bindListeners, which use
        // the list view, filter views and dialogs it looks up. The first load is triggered by
        // onResume, not here.
        initApiUtils();
        findViews();
        initHandler();
        bindListeners();
    }

    public void initHandler() {
        // The adapter is bound to the field list itself. Any later update must mutate that list
        // and then call notifyDataSetChanged.
        taskAdapter = new ToDoListAdapter(tasks, MemberRoleTeamxMainActivity.this);
        taskListView.setAdapter(taskAdapter);
        // Created on the thread that runs onCreate. All parsing, list changes and dialogs below
        // therefore run on that thread's looper, not on the thread that delivered the HTTP reply.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the assigned-task list reply. It is processed whether or not
                // loadingDialog is showing, because refreshes started by listener callbacks never
                // show it.
                if (msg.what == 1) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        String data = msg.getData().getString("data");
                        JSONObject res = new JSONObject(data);
                        int resultCode = res.getInt("resultCode");
                        // Rows are parsed into this local list and swapped in only after the whole
                        // array has parsed. A missing key part-way through therefore leaves the
                        // displayed list unchanged. This local hides the field of the same name
                        // until the swap below.
                        List<SubTask> tasks = new ArrayList<SubTask>();
                        // A reply that arrives while the activity is finishing is not applied.
                        // With result 1 and a finishing activity, neither branch runs, so no
                        // dialog appears either.
                        if (resultCode == 1 && !isFinishing()) {
                            JSONArray taskMList = res.getJSONObject("data").getJSONArray("taskMList");
                            // Flattens tasks into one row per sub-task, each row carrying its
                            // parent task's id and name. For example, two tasks with 3 and 0
                            // sub-tasks give 3 rows, so a task without sub-tasks does not appear
                            // at all.
                            for (int i = 0; i < taskMList.length(); i++) {
                                JSONObject task = taskMList.getJSONObject(i);
                                long taskMId = task.getLong("taskMId");
                                String taskMName = task.getString("taskMName");
                                JSONArray subTasks = task.getJSONArray("subTasks");
                                for (int j = 0; j < subTasks.length(); j++) {
                                    JSONObject subTask = subTasks.getJSONObject(j);
                                    long subTaskId = subTask.getLong("subTaskId");
                                    String subTaskName = subTask.getString("subTaskName");
                                    long dueTime = subTask.getLong("dueTime");
                                    int subTaskState = subTask.getInt("subTaskState");
                                    int isExpire = subTask.getInt("isExpire");
                                    SubTask subTaskTemp = new SubTask();
                                    subTaskTemp.setTaskId(taskMId);
                                    subTaskTemp.setTaskName(taskMName);
                                    subTaskTemp.setSubTaskId(subTaskId);
                                    subTaskTemp.setName(subTaskName);
                                    subTaskTemp.setDueTime(dueTime);
                                    subTaskTemp.setIsExpire(isExpire);
                                    subTaskTemp.setSubTaskState(subTaskState);
                                    tasks.add(subTaskTemp);
                                }

                            }

                            // Swapped in place rather than by reassigning the field, so the
                            // adapter built in initHandler sees the new rows.
                            MemberRoleTeamxMainActivity.this.tasks.clear();
                            MemberRoleTeamxMainActivity.this.tasks.addAll(tasks);
                            taskAdapter.notifyDataSetChanged();
                            if (MemberRoleTeamxMainActivity.this.tasks.size() == 0){
                                noDataView.setVisibility(View.VISIBLE);
                                // The empty-list text depends on the filter. Code 3, the default
                                // first entry, has its own string, and the other codes share one.
                                if (filterType == 3){
                                    noDataView.setText(R.string.TeamXManagerMainActivity_str13);
                                }else if (filterType == 1){
                                    noDataView.setText(R.string.TeamXManagerMainActivity_str14);
                                }else {
                                    noDataView.setText(R.string.TeamXManagerMainActivity_str14);
                                }
                            }else {
                                noDataView.setVisibility(View.GONE);
                            }
                        } else if (resultCode != 1) {
                            // Codes 11008 and 11006 show the same message. Pressing OK opens
                            // ChatActivity for ChatActivity.currentGroup2 when one is set, using
                            // Constants.mContext as the launching context, and then closes the
                            // dialog.
                            if(resultCode == 11008){
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                                builder.setMessageRes(R.string.taskM_error1);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (ChatActivity.currentGroup2 != null) {
                                            Intent intent = new Intent();
                                            intent.setClass(Constants.mContext, ChatActivity.class);
                                            Bundle bd = new Bundle();
                                            bd.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                            intent.putExtras(bd);
                                            startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeHidden(true);
                                builder.buildAlertDialog().show();
                            }else if(resultCode == 11006){
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                                builder.setMessageRes(R.string.taskM_error1);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (ChatActivity.currentGroup2 != null) {
                                            Intent intent = new Intent();
                                            intent.setClass(Constants.mContext, ChatActivity.class);
                                            Bundle bd = new Bundle();
                                            bd.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                            intent.putExtras(bd);
                                            startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeHidden(true);
                                builder.buildAlertDialog().show();

                            }else {
                                // Any other non-1 code gets a generic error message with only a
                                // dismiss button.
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                                builder.setMessageRes(R.string.taskM_error2);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeHidden(true);
                                builder.buildAlertDialog().show();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error is only logged. The list keeps its previous rows and no
                        // dialog is shown.
                        Logger.log("jsmith", "todo error="+e.toString());
                        e.printStackTrace();
                    }

                    // Outside the first try block, tasks refers to the field again. This
                    // re-applies the empty-view visibility after every message 1, including failed
                    // parses and error codes, so it matches whatever list is currently shown.
                    try {
                        if (tasks.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    // Message 2 is one task's detail with all its sub-tasks. It is ignored unless
                    // subTaskLoadingDialog is still showing, which is how a cancelled tap gets
                    // discarded.
                    if (subTaskLoadingDialog != null && subTaskLoadingDialog.isShowing()) {
                        Logger.log("jsmith","MemberRoleTeamxMainActivity 1");
                        subTaskLoadingDialog.dismiss();
                        try {
                            Logger.log("jsmith","MemberRoleTeamxMainActivity 2");
                            String data = msg.getData().getString("data");
                            JSONObject res = new JSONObject(data);
                            int resultCode = res.getInt("resultCode");
                            Logger.log("jsmith","MemberRoleTeamxMainActivity 3 resultCode="+resultCode);
                            if (resultCode == 1) {
                                // Every key is read with a getX call, so any absent field throws
                                // JSONException and no detail screen opens.
                                JSONObject data_obj = res.getJSONObject("data");
                                long taskMId = data_obj.getLong("taskMId");
                                long taskMStartTime = data_obj.getLong("taskMStartTime");
                                long taskMStartUserId = data_obj.getLong("taskMStartUserId");
                                String taskMStartUserName = data_obj.getString("taskMStartUserName");
                                long taskMEndTime = data_obj.getLong("taskMEndTime");
                                long taskMEndUserId = data_obj.getLong("taskMEndUserId");
                                String taskMTEndUserName = data_obj.getString("taskMTEndUserName");
                                long taskMDueTime = data_obj.getLong("taskMDueTime");
                                int taskMState = data_obj.getInt("taskMStatus");
                                Logger.log("jsmith","MemberRoleTeamxMainActivity 4");
                                if (selectedTask != null) {
                                    // The ReportDetail combines task-level fields from the reply
                                    // with the title and id of the tapped row. It is passed on as
                                    // taskEntity.
                                    ReportDetail subtaskDetail = new ReportDetail();
                                    subtaskDetail.setReportTitle(selectedTask.getTaskName());
                                    subtaskDetail.setReportId(selectedTask.getTaskId());
                                    subtaskDetail.setCreateTime(taskMStartTime);
                                    subtaskDetail.setDeadline(taskMEndTime);
                                    subtaskDetail.setSubmitTime(taskMDueTime);
                                    subtaskDetail.setReportName(taskMStartUserName);
                                    subtaskDetail.setReportUserName(taskMTEndUserName);
                                    subtaskDetail.setReportUserId(taskMStartUserId);
                                    subtaskDetail.setTaskId(taskMEndUserId);
                                    subtaskDetail.setSubmitTime(taskMDueTime);
                                    subtaskDetail.setReportType(taskMState);
                                    JSONArray subtasks = data_obj.getJSONArray("subtasks");
                                    List<SubTask> subtasksTemp = new ArrayList<>();
                                    // Each sub-task of the task is rebuilt from the reply,
                                    // including the ones the user did not tap. This is needed so
                                    // that the tapped one can be replaced below and every assignee
                                    // list can be cached.
                                    for (int i = 0; i < subtasks.length(); i++) {
                                        String subTaskUuid;
                                        long subTaskId;
                                        String name;
                                        int message;
                                        long dueTime;
                                        int dependencyNum;

                                        SubTask subTask = new SubTask();
                                        JSONObject subTaskObj = subtasks.getJSONObject(i);
                                        subTaskUuid = subTaskObj.getString("subtaskUuid");
                                        // The uuid is set before anything else because the cache
                                        // key below is read back from the SubTask through
                                        // getSubTaskUuid.
                                        subTask.setSubTaskUuid(subTaskUuid);
                                        subTaskId = subTaskObj.getLong("subtaskId");
                                        name = subTaskObj.getString("subtaskName");
                                        message = subTaskObj.getInt("subtaskStatus");
                                        dueTime = subTaskObj.getLong("subTaskDueTime");
                                        dependencyNum = subTaskObj.getInt("dependenyNum");
                                        List<SchoolContact> assignees = new ArrayList<>();
                                        JSONArray assigneesArray = subTaskObj.getJSONArray("assignee");

                                        // What gets cached in Constants.assigneeJsonMap is the raw
                                        // text of the assignee array, not the SchoolContact
                                        // objects built in the loop.
                                        String assigneeJsonStr = assigneesArray.toString();
                                        // Every assignee entry must contain userName and userId.
                                        // The numeric id is stored on the contact as a string.
                                        for (int j = 0; j < assigneesArray.length(); j++) {
                                            JSONObject assigneeUser = assigneesArray.getJSONObject(j);
                                            String userName = assigneeUser.getString("userName");
                                            long userId = assigneeUser.getLong("userId");
                                            SchoolContact user = new SchoolContact(userName);
                                            user.setUserId("" + userId);
                                            user.setUserName(userName);
                                            assignees.add(user);
                                        }
                                        subTask.setSubTaskId(subTaskId);
                                        subTask.setName(name);
                                        subTask.setSubTaskState(message);
                                        subTask.setDueTime(dueTime);
                                        subTask.setDependencyNum(dependencyNum);
                                        // The key is the uuid and the id joined as text. For
                                        // example, uuid "a1" with id 42 gives the key "a142".
                                        Constants.assigneeJsonMap.put(subTask.getSubTaskUuid()+subTaskId,assigneeJsonStr);
                                        subtasksTemp.add(subTask);
                                        // The tapped row is replaced by the freshly parsed
                                        // sub-task with the same id, which carries the current
                                        // state, due time, dependency count and uuid. Task name
                                        // and id are copied across because the parsed entries lack
                                        // them. If no id matches, the tapped row itself is passed
                                        // on.
                                        if (selectedTask.getSubTaskId() == subTaskId) {
                                            subTask.setTaskName(selectedTask.getTaskName());
                                            subTask.setTaskId(selectedTask.getTaskId());
                                            selectedTask = subTask;
                                        }
                                    }
                                    Logger.log("jsmith","MemberRoleTeamxMainActivity 5");
                                    // taskMId is sent as a plain extra, and both entities are sent
                                    // as serializables in one Bundle.
                                    Intent intent = new Intent(MemberRoleTeamxMainActivity.this, StartedSubTaskDetailsActivity.class);
                                    intent.putExtra("taskMId",subtaskDetail.getReportId());
                                    Bundle bd = new Bundle();
                                    bd.putSerializable("subTaskEntity", selectedTask);
                                    bd.putSerializable("taskEntity", subtaskDetail);
                                    intent.putExtras(bd);
                                    startActivity(intent);
                                    Logger.log("jsmith","MemberRoleTeamxMainActivity 6");
                                }
                            } else {
                                String errorMessage = "";
                                // Code 20510 shows taskM_error10 with the selected task's name in
                                // bold in place of "[%1]". When no task is selected, the name
                                // stays empty.
                                if (resultCode == 20510) {
                                    if(selectedTask!=null){
                                        errorMessage=selectedTask.getTaskName();
                                    }
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                                    // The task name is inserted into HTML, so angle brackets and
                                    // newlines are escaped first. For example, "A<B" becomes
                                    // "A&lt;B" and then replaces "[%1]" in bold.
                                    String one = errorMessage.trim();
                                    if(null !=one && !one.equals("")){
                                        one=one.replace("<","&lt;").replace(">","&gt;").replace("\n","<br>");
                                    }
                                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.taskM_error10).replace("[%1]", "<b>" + one + "</b>")));
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    builder.buildAlertDialog().show();
                                }else if(resultCode == 11008){
                                    // Codes 11008 and 11006 are handled here exactly as in message
                                    // 1.
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                                    builder.setMessageRes(R.string.taskM_error1);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (ChatActivity.currentGroup2 != null) {
                                                Intent intent = new Intent();
                                                intent.setClass(Constants.mContext, ChatActivity.class);
                                                Bundle bd = new Bundle();
                                                bd.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                                intent.putExtras(bd);
                                                startActivity(intent);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    builder.buildAlertDialog().show();
                                }else if(resultCode == 11006){
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                                    builder.setMessageRes(R.string.taskM_error1);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (ChatActivity.currentGroup2 != null) {
                                                Intent intent = new Intent();
                                                intent.setClass(Constants.mContext, ChatActivity.class);
                                                Bundle bd = new Bundle();
                                                bd.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                                intent.putExtras(bd);
                                                startActivity(intent);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    builder.buildAlertDialog().show();

                                }else {
                                    // Any other error code falls back to the generic message.
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                                    builder.setMessageRes(R.string.taskM_error2);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    builder.buildAlertDialog().show();
                                }
                            }
                        } catch (JSONException e) {
                            Logger.log("jsmith", "MemberRoleTeamxMainActivity error="+e.toString());
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == 3) {
                    // Message 3 is a failed request. Only one dialog is closed, with loadingDialog
                    // checked first, and then a network error is shown. If both dialogs were
                    // showing, subTaskLoadingDialog stays open.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    } else if (subTaskLoadingDialog != null && subTaskLoadingDialog.isShowing()) {
                        subTaskLoadingDialog.dismiss();
                    } else {
                        // no request of this screen was waiting, so no error is shown
                        super.handleMessage(msg);
                        return;
                    }
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MemberRoleTeamxMainActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                }
                // The early return above already calls the superclass, so this runs once for each
                // message that reaches it.
                super.handleMessage(msg);
            }
        };
    }

    public void initApiUtils() {
        // Created only once. The callbacks do no parsing; they just forward the reply string in a
        // Message with code 2 for the sub-task list or 1 for the assigned-task list, or send an
        // empty code 3 on failure.
        if (apiUtils == null) {
            apiUtils = new HttpAPIUtils(new api.HttpCallback() {
                @Override
                public void getSubTaskList_res(long categoryId, String mString) {
                    try {
                        if (handler != null) {
                            Message m = new Message();
                            m.what = 2;
                            // Message.getData creates the Bundle when the message has none, so
                            // putString works on a freshly made Message.
                            m.getData().putString("data", mString);
                            handler.sendMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getCollaborateTasksAssginToUser_res(long categoryId, String mString) {
                    Logger.log("jsmith", "getCollaborateTasksAssginToUser_res"+mString);
                    try {
                        if (handler != null) {
                            Message m = new Message();
                            m.what = 1;
                            m.getData().putString("data", mString);
                            handler.sendMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestFailed(long categoryId) {
                    // categoryId is not used, so a failure of either request becomes the same
                    // message 3. The handler tells the two apart only by which loading dialog is
                    // showing.
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                }
            });
        }
    }

    public void bindListeners() {
        // Each tap builds a new adapter, popup and set of listeners. Nothing is kept between
        // openings.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RevFilterAdapter adapter = new RevFilterAdapter(MemberRoleTeamxMainActivity.this, filterNames);
                View view = LayoutInflater.from(MemberRoleTeamxMainActivity.this).inflate(R.layout.pop_sms_or_email_rev_filter_view, null);
                final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Outside-touchable, focusable and a background drawable together let taps outside
                // close the popup. The interceptor below also dismisses on ACTION_OUTSIDE.
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            popupWindow.dismiss();
                            Logger.log("mbrown", "popupWindow——setTouchInterceptor");
                            return true;
                        }
                        return false;
                    }
                });

                // Restores full window alpha, undoing the 0.5 dimming applied before showing. It
                // runs on every way the popup can close, including a filter pick.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });

                ListView typeList = (ListView) view.findViewById(R.id.lv_filter_type);
                typeList.setAdapter(adapter);
                typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Maps popup position to the filter code sent to the server: 0 gives 3, 1
                        // gives 1, and 2 gives 2. Any other position keeps the current code but
                        // still updates the label and reloads.
                        if (position == 0) {
                            filterType = 3;
                        } else if (position == 1) {
                            filterType = 1;
                        } else if (position == 2) {
                            filterType = 2;
                        }
                        filterNameView.setText(filterNames[position]);
                        // Passing true shows loadingDialog for every filter change, even when rows
                        // are already listed.
                        loadTasks(true);
                        popupWindow.dismiss();
                    }
                });

                // Dims the activity to half alpha while the popup is up. FLAG_DIM_BEHIND is added
                // once and never cleared, but the alpha is reset on dismiss.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                popupWindow.showAtLocation(filterLayout, Gravity.CENTER, 0, 0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the field list, which is the same list the adapter displays.
                SubTask task = tasks.get(position);
                selectedTask = task;
                // The dialog must be up before the reply arrives, because message 2 only accepts
                // the reply while it is showing.
                subTaskLoadingDialog.show();
                // The request is by the parent task id, so the reply lists all sub-tasks of that
                // task. ChatActivity.currentGroup2 must be non-null here, as it must be for every
                // request this screen makes.
                apiUtils.getSubTaskList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, task.getTaskId());

            }
        });
    }

    public void findViews() {
        // Filter names come from a resource array whose positions the popup maps to filter codes.
        // Entry 0 is shown at start to match the default filterType 3.
        filterNames = getResources().getStringArray(R.array.to_do_task_filter);

        filterLayout = (LinearLayout) findViewById(R.id.filter_lay);
        filterNameView = (TextView) findViewById(R.id.tv_filter_name);
        filterNameView.setText(filterNames[0]);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.TeamXManagerMainActivity_str4);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        taskListView = (ListView) findViewById(R.id.lv_tasks);
        // Both loading dialogs use the same layout and can be cancelled with back or an outside
        // touch. Cancelling the sub-task dialog discards its reply.
        loadingDialog = new ContentDialog(MemberRoleTeamxMainActivity.this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        noDataView = (TextView) findViewById(R.id.tv_no_data_info);
        subTaskLoadingDialog = new ContentDialog(MemberRoleTeamxMainActivity.this, R.layout.view_tips_loading2);
        subTaskLoadingDialog.setCancelable(true);
        subTaskLoadingDialog.setCanceledOnTouchOutside(true);
    }

    public void loadTasks(boolean refresh) {
        // Shows loadingDialog on a forced refresh, or on a plain load when nothing is listed yet
        // and the app is not offline. For example, resuming with 5 rows reloads silently, while
        // resuming online with 0 rows shows the dialog. The request is sent in every case.
        if ((tasks.size() == 0 && !Constants.isOffline) || refresh) {
            loadingDialog.show();
        }
        apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, filterType);
    }

    @Override
    protected void onResume() {
        // Constants.mContext is set first. The error dialogs' OK buttons launch ChatActivity from
        // it, so it must point at a live screen.
        Constants.mContext = this;
        // Reloads silently whenever the screen comes back, such as returning from the detail
        // screen, so the list reflects changes made there.
        loadTasks(false);
        super.onResume();
        // If the app is flagged inactive, the screen closes right after resuming. The request sent
        // above is not cancelled.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    public void refreshTaskList() {
        // Refreshes without showing a loading dialog. The reply still goes through message 1,
        // which does not depend on that dialog.
        apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, filterType);
    }

    @Override
    public void onTaskUpdated(long taskId) {
        // The task id argument is not used. Any change reloads the whole list with the current
        // filter code.
        apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, filterType);
    }

    @Override
    public void onTaskClosed(long taskId) {
        apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, filterType);
    }

    @Override
    public void onSubTaskClosed(long taskId, long subtaskId) {

    }

    @Override
    public void onSubTaskUpdated(long taskId, long subtaskId) {
        // The ids are not used here either. The full list is fetched again, and the silent reload
        // keeps the current rows until it completes.
        apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, filterType);
    }

    @Override
    public void onTaskRemoved(long subtaskId) {
        // The removed sub-task is not taken out locally. The rows disappear only when the reloaded
        // list arrives through message 1.
        apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, filterType);
    }

    @Override
    public void onSubTaskChanged(long taskId,long subtaskId){
        apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, filterType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same static lists it joined in onCreate, before the superclass
        // tears the activity down.
        MainActivity.taskChangeListeners.remove(this);
        MainActivity.taskStatusListeners.remove(this);
        super.onDestroy();
    }
}
