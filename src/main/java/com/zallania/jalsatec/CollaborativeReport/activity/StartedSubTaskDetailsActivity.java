/*
 * Shows and edits one sub-task of a started task: its status, due time, assignees, dependencies,
 * report state and a paged history of operations. Requests go out through HttpAPIUtils. Each
 * response method of the anonymous HttpCallback wraps the raw JSON in a Message and posts it to
 * messageHandler, where the what codes 1 to 6 pick the parsing and view updates. Those updates run
 * on the thread that built the handler. subTaskEntity and taskEntity come from the launching
 * Intent, are updated in place by the responses, and decide which rows can be tapped. onCreate
 * must call initView before initData, and initData before initHttpApi and initListener; the
 * activity also sits in MainActivity's static listener lists until onDestroy, so remote task
 * events trigger loadDetails.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.SubTaskHistoryAdapter;
import com.zallania.jalsatec.CollaborativeReport.adapter.SubTaskStatusAdapter;
import com.zallania.jalsatec.MyView.MyScrollView;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimeListener;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimePicker;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;

import listener.OnTaskChangeListener;
import listener.OnTaskStatusListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

/**
 * Serves as its own click listener for every tappable row and as a task-status and task-change
 * listener. Most listener callbacks compare the incoming id with taskEntity or subTaskEntity
 * before reloading.
 */
public class StartedSubTaskDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, OnTaskStatusListener, OnTaskChangeListener {
    ImageView backButton;
    TextView sendText;
    View addAssigneeView;
    View addReportTemplateView;
    View dependencyView;
    TextView assignedTagText;
    MyScrollView scrollView;
    View addDueTimeLay;
    TextView dueTimeInfoText;
    TextView dependencyTagText;
    View addDueTimeRightLayout;
    ContentDialog loadingDialog;
    CustomRefreshListView historyListView;
    SubTaskHistoryAdapter historyAdapter;
    /**
     * History rows as display strings. The list is handed to SubTaskHistoryAdapter in initData,
     * and message 5 refills it in place with clear and addAll, so the field must not be
     * reassigned. Its size also sets how many rows the next reload asks for.
     */
    List<String> historyList = new ArrayList<String>();
    ContentDialog dueTimeDialog;
    ContentDialog historyLoadingDialog;
    /**
     * Smallest history count ever requested. Reloads ask for max(pageSize, historyList.size()),
     * and load-more asks for historyList.size() + pageSize.
     */
    final int pageSize = 20;
    View historyView;
    HttpAPIUtils apiUtils;
    Handler messageHandler;
    /**
     * Parent task from the Intent. getCompleteStatus() == 2 is treated as closed everywhere in
     * this class and blocks due-time and status edits. getSendUserId() equal to Constants.shortNum
     * grants status changes to the task's sender.
     */
    ReportDetail taskEntity;
    /**
     * Sub-task on screen. It is read from the Intent, replaced by an empty SubTask when absent,
     * and then overwritten field by field by message 4 responses.
     */
    SubTask subTaskEntity;
    TextView dependencyInfoText;
    View reportedView;
    View setStatusView;
    TextView statusText;
    ImageView expendIcon;
    ContentDialog statusChangeDialog;
    /**
     * Labels from R.array.sub_task_status_filter, indexed by status value. statusNames[0], [1] and
     * [2] pair with statuses 0, 1 and 2, so a popup position is sent directly as the new status.
     */
    String[] statusNames;
    TextView subTaskNameText;
    TextView taskTplReportStateView;
    TextView senderNameText;
    TextView sendTimeText;
    TextView reportedStatusText;
    ImageView reportRightView;
    /**
     * HTML-escaped sub-task and task names, filled in onSubTaskClosed. They are kept as fields so
     * the Runnable posted there can read them.
     */
    String subTaskNameHtml = "";
    String taskNameHtml = "";
    /**
     * Task id from the "taskMId" extra, 0 if the extra is missing. It is sent with status and
     * due-time changes and passed to SelectAssignedMemberActivity, while the listener filters
     * compare against taskEntity.getTaskMId() instead.
     */
    long taskMId = 0;
    /**
     * Set to the shown task's id in onResume and reset to 0 in onDestroy.
     */
    public static long currentShowTaskMId;
    /**
     * Lets onResume schedule the delayed scroll to the top (message 6) only once per instance.
     */
    boolean firstResume = true;
    /**
     * True once Constants.shortNum is found among the assignees. Being assigned, or being the
     * task's sender, makes the status row tappable. The flag is first set in initData and
     * recomputed from the server list in message 4.
     */
    boolean currentUserAssigned = false;
    final int defaultStatusFlag = 1;
    final int defaultStatusIndex = defaultStatusFlag;
    final int defaultFilterIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_started_sub_task_details);
        // Both static lists must hold this instance for task events to reach the listener
        // callbacks; onDestroy removes it from both.
        MainActivity.taskStatusListeners.add(this);
        MainActivity.taskChangeListeners.add(this);
        // Order matters here. initView binds the views that initData writes to, and initData
        // creates messageHandler and computes currentUserAssigned. initHttpApi creates the
        // apiUtils used just below, and initListener reads currentUserAssigned.
        initView();
        initData();
        initHttpApi();
        initListener();
        Logger.log("samtaylor", "StartedSubTaskDetailsActivity onCreate");

        // Cancelable overlay that stays up until the message 4 response dismisses it.
        // onActivityResult shows it again before reloading.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        // The detail request is sent unconditionally. History is requested only for a non-zero
        // sub-task id, starting with pageSize rows.
        apiUtils.getSubtaskDetail(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId());
        if(subTaskEntity.getSubTaskId() != 0){
            apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, pageSize);
        }
    }

    public void initHttpApi(){
        // Each response method puts the raw string under the key "data" in a Message and posts it,
        // so parsing and view changes run on messageHandler's thread. The null check skips posting
        // if the handler is not built yet. The status and due-time responses also request a
        // history refresh.
        apiUtils = new HttpAPIUtils(new HttpCallback(){

            @Override
            public void modifySubTaskStatus_res(String str) {
                if(messageHandler!=null) {
                    Message message = new Message();
                    message.what = 1;
                    message.getData().putString("data", str);
                    messageHandler.sendMessage(message);
                }
                try{
                    // The refresh is skipped without a sub-task id or apiUtils. Exceptions here
                    // are only printed, and the status message posted above is still handled.
                    if(subTaskEntity != null && subTaskEntity.getSubTaskId() != 0 && apiUtils != null) {
                        // Asks for max(pageSize, historyList.size()) rows so rows already shown
                        // stay loaded. With 12 rows shown it asks for 20; with 45 shown it asks
                        // for 45.
                        if(historyList.size() < pageSize) {
                            apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, pageSize);
                        }else{
                            apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, historyList.size());
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                super.modifySubTaskStatus_res(str);
            }

            @Override
            public void getTaskMAndSubtaskHistory_res(String str) {
                // History responses become message 5.
                if(messageHandler!=null) {
                    Message message = new Message();
                    message.what = 5;
                    message.getData().putString("data", str);
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void getSubtaskDetail_res(long subtaskId, String str) {
                // Detail responses become message 4; the subtaskId parameter is not forwarded, and
                // the handler reads the id from the JSON.
                if(messageHandler!=null) {
                    Message message = new Message();
                    message.what = 4;
                    message.getData().putString("data", str);
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void getSubtaskReportDetail_res(long subtaskId, String str) {
                // Report detail of a submitted report becomes message 3.
                if(messageHandler!=null) {
                    Message message = new Message();
                    message.what = 3;
                    message.getData().putString("data", str);
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void getSubtaskUnReportDetail_res(String str) {
                // Shares what code 3 with the submitted-report response, so both open the same
                // report screen.
                if(messageHandler!=null) {
                    Message message = new Message();
                    message.what = 3;
                    message.getData().putString("data", str);
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void modifyTaskMandSubTaskDueTime_res(String str) {
                // Due-time changes become message 2. A history refresh follows, so the change also
                // appears in the list.
                if(messageHandler!=null) {
                    Message message = new Message();
                    message.what = 2;
                    message.getData().putString("data", str);
                    messageHandler.sendMessage(message);
                }
                try{
                    // Same refresh rule as after a status change, for example 30 rows shown asks
                    // for 30.
                    if(subTaskEntity != null && subTaskEntity.getSubTaskId() != 0 && apiUtils != null) {
                        if(historyList.size() < pageSize) {
                            apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, pageSize);
                        }else{
                            apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, historyList.size());
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    public void initData(){
        // The array must hold at least three labels, because statuses 0 to 2 index it directly.
        statusNames = getResources().getStringArray(R.array.sub_task_status_filter);
        // statusChangeDialog and dueTimeDialog use the same loading layout. dueTimeDialog also
        // covers report requests, and message 3 only acts while it is still showing.
        statusChangeDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        statusChangeDialog.setCancelable(true);
        statusChangeDialog.setCanceledOnTouchOutside(true);
        dueTimeDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        dueTimeDialog.setCancelable(true);
        dueTimeDialog.setCanceledOnTouchOutside(true);
        // The extras must be a Serializable ReportDetail and SubTask under these keys. A missing
        // sub-task falls back to an empty SubTask so the code below can still read its fields.
        taskEntity = (ReportDetail) getIntent().getSerializableExtra("taskEntity");
        subTaskEntity = (SubTask) getIntent().getSerializableExtra("subTaskEntity");
        taskMId = getIntent().getLongExtra("taskMId", 0);
        if (subTaskEntity == null) {
            subTaskEntity = new SubTask();
        }
        // Each status colour uses alpha 25 of 255, about 10 percent opacity, over red, blue or
        // green. A status outside 0 to 2 leaves the row as laid out.
        if (subTaskEntity.getSubTaskStatus() == 0) {
            setStatusView.setBackgroundColor(Color.argb(25, 255, 36, 36));
            statusText.setTextColor(getResources().getColor(R.color.red));
            statusText.setText(statusNames[0]);
        } else if (subTaskEntity.getSubTaskStatus() == 1) {
            setStatusView.setBackgroundColor(Color.argb(25, 5, 153, 233));
            statusText.setTextColor(getResources().getColor(R.color.blue));
            statusText.setText(statusNames[1]);
        } else if (subTaskEntity.getSubTaskStatus() == 2) {
            setStatusView.setBackgroundColor(Color.argb(25, 148, 218, 116));
            statusText.setTextColor(getResources().getColor(R.color.green));
            statusText.setText(statusNames[2]);
        }
        // The due-time row is visible in both branches. A due time of 0 or less shows only the
        // label; otherwise the label is followed by the date, formatted with date_format1,
        // date_format4 and the app locale.
        if(subTaskEntity.getDueTime() > 0){
            addDueTimeLay.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1)+" "+getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
            Date date = new Date(subTaskEntity.getDueTime());
            dueTimeInfoText.setText(getString(R.string.TaskDetailsAdapter_str5)+": "+sdf.format(date));
        }else{
            addDueTimeLay.setVisibility(View.VISIBLE);
            dueTimeInfoText.setText(getString(R.string.TaskDetailsAdapter_str5));
        }

        // The dependency count follows the label only when positive. The warning line appears when
        // predecessors are still uncompleted, with their count replacing [%1].
        if(subTaskEntity.getDependencyNum() > 0){
            dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4) + ": "+ subTaskEntity.getDependencyNum());
            if(subTaskEntity.getPreTaskUncompletedNum()>0){
                dependencyInfoText.setVisibility(View.VISIBLE);
                dependencyInfoText.setText(getString(R.string.StartedSubTaskDetailsActivity_str4).replace("[%1]",""+subTaskEntity.getPreTaskUncompletedNum()));
            }else{
                dependencyInfoText.setVisibility(View.GONE);
            }
        }else{
            dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4));
        }

        // The count comes from getAssignees(), while the names come from getAssignedUsers().
        if (subTaskEntity.getAssignees().size() > 0) {
            List<SchoolContact> assignedList = subTaskEntity.getAssignedUsers();
            String assignedContents = "";
            for (int j = 0; j < assignedList.size(); j++) {
                // The current user is found by comparing the string id with Constants.shortNum
                // turned into a string. Entries with a null id are skipped.
                if (!currentUserAssigned&&assignedList.get(j).getUserId() != null && assignedList.get(j).getUserId().equals(Constants.shortNum + "")) {
                    currentUserAssigned = true;
                }
                if (j == 0) {
                    assignedContents = assignedList.get(j).getUserName();
                } else {
                    assignedContents = assignedContents + ", " + assignedList.get(j).getUserName();
                }
                // Joining stops once the text passes 250 characters, but only after the current
                // user has been seen, so the flag is never missed. If the user is last in a long
                // list, every name is still joined.
                if (assignedContents.length() > 250 && currentUserAssigned) {
                    break;
                }
            }
            // With several assignees the count goes in parentheses, as in "label (3): A, B, C";
            // with one it reads "label: A".
            if (subTaskEntity.getAssignees().size() > 1) {
                assignedTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + " (" + subTaskEntity.getAssignees().size() + "): " + assignedContents);
            } else {
                assignedTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + ": " + assignedContents);
            }
        } else {
            // No assignees: only the label is shown, passed through Html.fromHtml.
            assignedTagText.setText(Html.fromHtml(getString(R.string.SubTaskDetailsInStartTask_str2)));
        }

        subTaskNameText.setText(subTaskEntity.getSubTaskName());
        // Report status 0 shows the not-reported text with the arrow. Status 1 shows who reported
        // and when. Any other value hides the report details and the arrow.
        if(subTaskEntity.getReportStatus() == 0){
            reportRightView.setVisibility(View.VISIBLE);
            reportedView.setVisibility(View.GONE);
            taskTplReportStateView.setVisibility(View.VISIBLE);
        }else if(subTaskEntity.getReportStatus() == 1){
            reportRightView.setVisibility(View.VISIBLE);
            reportedView.setVisibility(View.VISIBLE);
            senderNameText.setText(subTaskEntity.getReportUserName());
            Date date = new Date(subTaskEntity.getReportTime());
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1)+" "+getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
            sendTimeText.setText(sdf.format(date));
            // Measuring with UNSPECIFIED specs gives each text's natural width before layout has
            // run, which the width budget below needs.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            sendTimeText.measure(w, h);
            int sendTimeWidth = sendTimeText.getMeasuredWidth();
            w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            reportedStatusText.measure(w, h);
            int reportedStatusTextWidth = reportedStatusText.getMeasuredWidth();

            // The sender name gets whatever screen width is left after the time text, the status
            // text, six item paddings and 20 pixels. For example, 1080 − 300 − 6×16 − 20 − 150 =
            // 514 pixels.
            float screenW = getWindowManager().getDefaultDisplay().getWidth();
            float maxWidth = screenW-sendTimeWidth-(6*getResources().getDimension(R.dimen.item_bottom_padding))
                    - 20-reportedStatusTextWidth;
            senderNameText.setMaxWidth((int)maxWidth);
            taskTplReportStateView.setVisibility(View.GONE);
        }else{
            reportedView.setVisibility(View.GONE);
            reportRightView.setVisibility(View.GONE);
        }

        // Message types: 1 status changed, 2 due time changed, 3 report detail,
        // 4 sub-task detail, 5 history, 6 scroll to top
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each branch catches and prints its own exceptions, so a malformed response
                // leaves the views as they were. super.handleMessage runs for every message.
                if (msg.what == 1) {
                    try {
                        // The overlay from the status confirmation is dismissed first, whatever
                        // the result.
                        if (statusChangeDialog != null && statusChangeDialog.isShowing()) {
                            statusChangeDialog.dismiss();
                        }
                        String resultStr = msg.getData().getString("data");
                        JSONObject jsResult = new JSONObject(resultStr);
                        int resultCode = jsResult.getInt("resultCode");
                        // resultCode 1 is success. Any other code shows the generic taskM_error2
                        // dialog and leaves the shown status unchanged.
                        if (resultCode == 1) {
                            JSONObject jsData = jsResult.getJSONObject("data");
                            long taskMIdRec = jsData.getLong("taskMId");
                            long subTaskIdRec = jsData.getLong("subTaskId");
                            int subTaskStatus = jsData.getInt("subTaskStatus");
                            if (subTaskStatus == 0) {
                                setStatusView.setBackgroundColor(Color.argb(25, 255, 36, 36));
                                statusText.setTextColor(getResources().getColor(R.color.red));
                                statusText.setText(statusNames[0]);
                            } else if (subTaskStatus == 1) {
                                setStatusView.setBackgroundColor(Color.argb(25, 5, 153, 233));
                                statusText.setTextColor(getResources().getColor(R.color.blue));
                                statusText.setText(statusNames[1]);
                            } else if (subTaskStatus == 2) {
                                setStatusView.setBackgroundColor(Color.argb(25, 148, 218, 116));
                                statusText.setTextColor(getResources().getColor(R.color.green));
                                statusText.setText(statusNames[2]);
                            }
                            // Stored after the view update so later checks read the new value,
                            // such as the assignee-edit rule that blocks status 2.
                            subTaskEntity.setSubTaskStatus(subTaskStatus);
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    StartedSubTaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }else if(msg.what == 2){
                    // Dismisses the overlay shown by the date picker callbacks before parsing, so
                    // it closes even if parsing fails.
                    try {
                        if(dueTimeDialog != null && dueTimeDialog.isShowing()){
                            dueTimeDialog.dismiss();
                        }
                        String resultStr = msg.getData().getString("data");
                        JSONObject jsResult = new JSONObject(resultStr);
                        int resultCode = jsResult.getInt("resultCode");
                        if (resultCode == 1) {
                            JSONObject jsData = jsResult.getJSONObject("data");
                            int modifyType = jsData.getInt("modifyType");
                            long taskMIdRec = jsData.getLong("taskMId");
                            long subTaskIdRec = jsData.getLong("subTaskId");
                            long dueTime = jsData.getLong("dueTime");
                            if(dueTimeDialog != null && dueTimeDialog.isShowing()){
                                dueTimeDialog.dismiss();
                            }

                            // The due time is applied only when the response's subTaskId matches
                            // this sub-task. A returned 0 goes back to the bare label.
                            if(subTaskEntity.getSubTaskId() == subTaskIdRec){
                                subTaskEntity.setDueTime(dueTime);
                                if(subTaskEntity.getDueTime()>0){
                                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1)+" "+getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                                    Date date = new Date(subTaskEntity.getDueTime());
                                    dueTimeInfoText.setText(getString(R.string.TaskDetailsAdapter_str5)+": "+sdf.format(date));
                                }else{
                                    dueTimeInfoText.setText(getString(R.string.TaskDetailsAdapter_str5));
                                }
                            }

                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    StartedSubTaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else if(msg.what == 3){
                    // Report responses count only while dueTimeDialog, their loading overlay, is
                    // still showing. If the user cancelled it, the response is dropped and no
                    // screen opens.
                    if (dueTimeDialog != null && dueTimeDialog.isShowing()) {
                        String resultStr = msg.getData().getString("data");
                        if (resultStr != null) {
                            try {
                                dueTimeDialog.dismiss();
                                JSONObject jsResult = new JSONObject(resultStr);
                                int resultCode = jsResult.getInt("resultCode");
                                if (resultCode == 1) {
                                    JSONObject jsData = jsResult.getJSONObject("data");
                                    long subtaskId = jsData.getLong("subtaskId");
                                    String reportContent = jsData.getString("reportContent");
                                    // reportContent is stored on the entity before it is
                                    // serialized into the Intent, so SubTaskDetailsActivity
                                    // receives it with the sub-task.
                                    subTaskEntity.setSubTaskContent(reportContent);
                                    Intent intent = new Intent(StartedSubTaskDetailsActivity.this, SubTaskDetailsActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("taskEntityCompleteStatus", taskEntity.getCompleteStatus());
                                    bundle.putSerializable("subTaskEntity", subTaskEntity);
                                    bundle.putLong("taskMSendUserId", taskEntity.getSendUserId());
                                    intent.putExtras(bundle);
                                    // Uses request code 1. A result code of 1 from that screen
                                    // reloads this one, and 100 closes it.
                                    startActivityForResult(intent, 1);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }else if(msg.what == 4){
                    try {
                        // The overlay from onCreate or onActivityResult is dismissed before
                        // parsing.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        String resultStr = msg.getData().getString("data");
                        JSONObject jsResult = new JSONObject(resultStr);
                        int resultCode = jsResult.getInt("resultCode");
                        if (resultCode == 1) {
                            JSONObject jsData = jsResult.getJSONObject("data");
                            long subTaskIdRec = jsData.getLong("subTaskId");
                            String subTaskNameRec = jsData.getString("subTaskName");
                            int subTaskStatusRec = jsData.getInt("subTaskStatus");
                            int reportStatusRec = jsData.getInt("reportStatus");
                            long reportUserIdRec = jsData.getLong("reportUserId");
                            String reportUserNameRec = jsData.getString("reportUserName");
                            long reportTimeRec = jsData.getLong("reportTime");
                            List<SchoolContact> assigneesList = new ArrayList<>();
                            int preTaskUncompletedNum = jsData.getInt("preTaskUncompletedNum");
                            JSONArray assigneesJsonArray = jsData.getJSONArray("subtaskAssginees");
                            // The local dependencyNum holds preTaskUncompletedNum and is saved
                            // with setPreTaskUncompletedNum. The count saved by setDependencyNum
                            // comes from the separate "dependencyNum" key.
                            long dependencyNum = preTaskUncompletedNum;
                            String assigneesJson = "";
                            // The assignee JSON is kept only for a matching sub-task id; otherwise
                            // the string stays empty.
                            if(subTaskEntity.getSubTaskId() == subTaskIdRec){
                                assigneesJson = assigneesJsonArray.toString();
                            }
                            // Reset so the flag is recomputed from this response. The label loop
                            // further down may still raise it from the entity's own assignee data.
                            currentUserAssigned = false;
                            for(int j=0; j<assigneesJsonArray.length(); j++){
                                JSONObject assigneesObj = assigneesJsonArray.getJSONObject(j);
                                String userName = assigneesObj.getString("userName");
                                long userId = assigneesObj.getLong("userId");
                                SchoolContact schoolContact = new SchoolContact(userName);
                                schoolContact.setUserName(userName);
                                schoolContact.setUserId(""+userId);
                                assigneesList.add(schoolContact);
                                // Here the id is compared as a long with Constants.shortNum,
                                // unlike the string comparison used in initData.
                                if(!currentUserAssigned&&userId == Constants.shortNum){
                                    currentUserAssigned = true;
                                }
                            }
                            if (subTaskStatusRec == 0) {
                                setStatusView.setBackgroundColor(Color.argb(25, 255, 36, 36));
                                statusText.setTextColor(getResources().getColor(R.color.red));
                                statusText.setText(statusNames[0]);
                            } else if (subTaskStatusRec == 1) {
                                setStatusView.setBackgroundColor(Color.argb(25, 5, 153, 233));
                                statusText.setTextColor(getResources().getColor(R.color.blue));
                                statusText.setText(statusNames[1]);
                            } else if (subTaskStatusRec == 2) {
                                setStatusView.setBackgroundColor(Color.argb(25, 148, 218, 116));
                                statusText.setTextColor(getResources().getColor(R.color.green));
                                statusText.setText(statusNames[2]);
                            }
                            // For an unfinished sub-task in an open task, due-time editing follows
                            // group permission, and status editing follows assignment or being the
                            // sender. A closed task disables both.
                            if (subTaskStatusRec != 2) {
                                if(taskEntity.getCompleteStatus()!=2){
                                    if(ChatActivity.currentGroup2.getPermission() != 0) {
                                        addDueTimeLay.setEnabled(true);
                                        // The listener is attached here as well, because
                                        // initListener attaches it only when the Intent data
                                        // allowed editing at start.
                                        addDueTimeLay.setOnClickListener(StartedSubTaskDetailsActivity.this);
                                        addDueTimeRightLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        addDueTimeLay.setEnabled(false);
                                        addDueTimeRightLayout.setVisibility(View.GONE);
                                    }
                                    if (currentUserAssigned || taskEntity.getSendUserId() == Constants.shortNum) {
                                        setStatusView.setEnabled(true);
                                        // Same reason: setStatusView gets its click listener from
                                        // initListener only if the initial data allowed it.
                                        setStatusView.setOnClickListener(StartedSubTaskDetailsActivity.this);
                                        expendIcon.setVisibility(View.VISIBLE);
                                    }else{
                                        setStatusView.setEnabled(false);
                                        expendIcon.setVisibility(View.GONE);
                                    }
                                }else{
                                    addDueTimeRightLayout.setVisibility(View.GONE);
                                    addDueTimeLay.setEnabled(false);
                                    expendIcon.setVisibility(View.GONE);
                                    setStatusView.setEnabled(false);
                                }
                            }else{
                                // A finished sub-task (status 2) never allows due-time edits. Its
                                // status can still be changed by an assignee or the task sender
                                // while the task is open.
                                if(currentUserAssigned || taskEntity.getSendUserId() == Constants.shortNum){
                                    if(taskEntity.getCompleteStatus()!=2) {
                                        setStatusView.setEnabled(true);
                                        setStatusView.setOnClickListener(StartedSubTaskDetailsActivity.this);
                                        expendIcon.setVisibility(View.VISIBLE);
                                    }else {
                                        setStatusView.setEnabled(false);
                                        expendIcon.setVisibility(View.GONE);
                                    }
                                }else{
                                    setStatusView.setEnabled(false);
                                    expendIcon.setVisibility(View.GONE);
                                }
                                addDueTimeLay.setEnabled(false);
                                addDueTimeRightLayout.setVisibility(View.GONE);
                            }
                            List<SubTask> preSubtaskList = new ArrayList<SubTask>();
                            // The dependency count and the predecessor and successor lists are
                            // applied to subTaskEntity unconditionally, unlike the fields behind
                            // the id check below.
                            int dependence_num = jsData.getInt("dependencyNum");
                            // Predecessors and successors carry only their subtaskUuid. A missing
                            // array gives an empty list instead of keeping the old one.
                            if(jsData.has("preSubtasks")){
                                JSONArray preSubtaskArray = jsData.getJSONArray("preSubtasks");
                                for(int j = 0; j<preSubtaskArray.length(); j++){
                                    JSONObject preSubtaskObject = preSubtaskArray.getJSONObject(j);
                                    String subtaskUuid = preSubtaskObject.getString("subtaskUuid");
                                    SubTask subTask = new SubTask();
                                    subTask.setSubtaskUuid(subtaskUuid);
                                    preSubtaskList.add(subTask);
                                }
                            }
                            subTaskEntity.setPreSubtasks(preSubtaskList);
                            subTaskEntity.setDependencyNum(dependence_num);
                            List<SubTask> nextSubtaskList = new ArrayList<SubTask>();
                            if(jsData.has("nextSubtasks")){
                                JSONArray nextSubtaskArray = jsData.getJSONArray("nextSubtasks");
                                for(int j = 0; j<nextSubtaskArray.length(); j++){
                                    JSONObject nextSubtaskObject = nextSubtaskArray.getJSONObject(j);
                                    String subtaskUuid = nextSubtaskObject.getString("subtaskUuid");
                                    SubTask subTask = new SubTask();
                                    subTask.setSubtaskUuid(subtaskUuid);
                                    nextSubtaskList.add(subTask);
                                }
                            }
                            subTaskEntity.setNextSubtasks(nextSubtaskList);
                            Collections.sort(assigneesList, SortUtils.taskMAssigneesSort);
                            Logger.log("samtaylor", "taskm error subTaskId="+subTaskIdRec);
                            // Only a response for the shown sub-task updates its fields and
                            // redraws the rows below.
                            if(subTaskEntity != null && subTaskEntity.getSubTaskId() == subTaskIdRec) {
                                subTaskEntity.setSubTaskName(subTaskNameRec);
                                subTaskEntity.setSubTaskId(subTaskIdRec);
                                subTaskEntity.setSubTaskStatus(subTaskStatusRec);
                                subTaskEntity.setReportStatus(reportStatusRec);
                                subTaskEntity.setReportUserId(reportUserIdRec);
                                subTaskEntity.setReportTime(reportTimeRec);
                                subTaskEntity.setReportUserName(reportUserNameRec);
                                subTaskEntity.setPreTaskUncompletedNum(dependencyNum);
                                // Caches the assignee JSON in the shared
                                // Constants.assigneeJsonMap. The key is the uuid string followed
                                // by the id, so uuid "ab" with id 42 gives "ab42".
                                Constants.assigneeJsonMap.put(subTaskEntity.getSubTaskUuid()+subTaskIdRec, assigneesJson);

                                // The report row is enabled here and disabled again only for a
                                // report status other than 0 or 1.
                                addReportTemplateView.setEnabled(true);
                                if(subTaskEntity.getReportStatus() == 0){
                                    reportRightView.setVisibility(View.VISIBLE);
                                    reportedView.setVisibility(View.GONE);
                                    taskTplReportStateView.setVisibility(View.VISIBLE);
                                }else if(subTaskEntity.getReportStatus() == 1){
                                    reportRightView.setVisibility(View.VISIBLE);
                                    reportedView.setVisibility(View.VISIBLE);
                                    senderNameText.setText(subTaskEntity.getReportUserName());
                                    Date date = new Date(subTaskEntity.getReportTime());
                                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1)+" "+getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
                                    sendTimeText.setText(sdf.format(date));
                                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    sendTimeText.measure(w, h);
                                    int sendTimeWidth = sendTimeText.getMeasuredWidth();
                                    w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                    reportedStatusText.measure(w, h);
                                    int reportedStatusTextWidth = reportedStatusText.getMeasuredWidth();

                                    float screenW = getWindowManager().getDefaultDisplay().getWidth();
                                    float maxWidth = screenW-sendTimeWidth-(6*getResources().getDimension(R.dimen.item_bottom_padding))
                                            - 20-reportedStatusTextWidth;
                                    senderNameText.setMaxWidth((int)maxWidth);
                                    taskTplReportStateView.setVisibility(View.GONE);
                                }else{
                                    // An unknown report status hides every report element and
                                    // makes the row untappable.
                                    reportedView.setVisibility(View.GONE);
                                    reportRightView.setVisibility(View.GONE);
                                    reportedView.setVisibility(View.GONE);
                                    taskTplReportStateView.setVisibility(View.GONE);
                                    addReportTemplateView.setEnabled(false);
                                }

                                // The response carries no due time, so this redraw uses the value
                                // already on subTaskEntity.
                                if(subTaskEntity.getDueTime()>0){
                                    addDueTimeLay.setVisibility(View.VISIBLE);
                                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1)+" "+getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                                    Date date = new Date(subTaskEntity.getDueTime());
                                    dueTimeInfoText.setText(getString(R.string.TaskDetailsAdapter_str5)+": "+sdf.format(date));
                                }else{
                                    addDueTimeLay.setVisibility(View.VISIBLE);
                                    dueTimeInfoText.setText(getString(R.string.TaskDetailsAdapter_str5));
                                }

                                if(subTaskEntity.getDependencyNum() > 0){
                                    dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4) + ": "+ subTaskEntity.getDependencyNum());
                                }else{
                                    dependencyTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str4));
                                }

                                // Uses the response value directly, so the warning disappears once
                                // all predecessors are completed.
                                if(preTaskUncompletedNum>0){
                                    dependencyInfoText.setVisibility(View.VISIBLE);
                                    dependencyInfoText.setText(getString(R.string.StartedSubTaskDetailsActivity_str4).replace("[%1]",""+preTaskUncompletedNum));
                                }else{
                                    dependencyInfoText.setVisibility(View.GONE);
                                }

                                // The label is rebuilt from the entity's assignee data with the
                                // same 250-character rule as initData. This loop can only set
                                // currentUserAssigned to true.
                                if (subTaskEntity.getAssignees().size() > 0) {
                                    List<SchoolContact> assignedList = subTaskEntity.getAssignedUsers();
                                    String assignedContents = "";
                                    for (int j = 0; j < assignedList.size(); j++) {
                                        if (!currentUserAssigned&&assignedList.get(j).getUserId() != null && assignedList.get(j).getUserId().equals(Constants.shortNum + "")) {
                                            currentUserAssigned = true;
                                        }
                                        if (j == 0) {
                                            assignedContents = assignedList.get(j).getUserName();
                                        } else {
                                            assignedContents = assignedContents + ", " + assignedList.get(j).getUserName();
                                        }
                                        if (assignedContents.length() > 250 && currentUserAssigned) {
                                            break;
                                        }
                                    }
                                    if (subTaskEntity.getAssignees().size() > 1) {
                                        assignedTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + " (" + subTaskEntity.getAssignees().size() + "): " + assignedContents);
                                    } else {
                                        assignedTagText.setText(getString(R.string.SubTaskDetailsInStartTask_str2) + ": " + assignedContents);
                                    }
                                } else {
                                    assignedTagText.setText(Html.fromHtml(getString(R.string.SubTaskDetailsInStartTask_str2)));
                                }

                                // Repeats the status-row rule with the flag as possibly raised by
                                // the loop above. It only enables or disables the row and attaches
                                // no listener.
                                if(currentUserAssigned || taskEntity.getSendUserId() == Constants.shortNum){
                                    if(taskEntity.getCompleteStatus()!=2) {
                                        setStatusView.setEnabled(true);
                                        expendIcon.setVisibility(View.VISIBLE);
                                    }else {
                                        setStatusView.setEnabled(false);
                                        expendIcon.setVisibility(View.GONE);
                                    }
                                }else{
                                    setStatusView.setEnabled(false);
                                    expendIcon.setVisibility(View.GONE);
                                }
                            }
                        }else if(resultCode == 11008){
                            // Result codes 11008 and 11006 get the same taskM_error1 dialog. Its
                            // OK button opens ChatActivity for ChatActivity.currentGroup2 when
                            // that group is set, using Constants.mContext.
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    StartedSubTaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode == 11006){
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    StartedSubTaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        } else{
                            // Any other code gets the generic error dialog.
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    StartedSubTaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    } catch (Exception ex) {
                        // Parse failures in this branch are logged with the exception text.
                        Logger.log("samtaylor", "taskm error="+ex.toString());
                        ex.printStackTrace();
                    }
                }else if(msg.what == 5){
                    try {
                        String resultStr = msg.getData().getString("data");
                        JSONObject jsResult = new JSONObject(resultStr);
                        int resultCode = jsResult.getInt("resultCode");
                        // The overlay and the list's refresh state are cleared before the result
                        // code is checked, so a failed load still stops the loading indicator.
                        if (historyLoadingDialog != null && historyLoadingDialog.isShowing()) {
                            historyLoadingDialog.dismiss();
                        }
                        if(historyListView != null){
                            historyListView.completeRefresh();
                        }
                        if(resultCode == 1) {
                            JSONObject jsData = jsResult.getJSONObject("data");
                            long total = jsData.getLong("total");
                            JSONArray jsonArray = jsData.getJSONArray("operation");
                            List<String> array = new ArrayList<String>();
                            // Each row is the operation description, a comma, and its time
                            // formatted with date_format1, date_format3 and the app locale.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String operationDescription = json.getString("operationDescription");
                                long time = json.getLong("time");
                                Date date = new Date(time);
                                SimpleDateFormat sdf = null;
                                sdf = new SimpleDateFormat(getString(R.string.date_format1)+" "+getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
                                array.add(operationDescription+", "+sdf.format(date));
                            }
                            // Replaces the list instead of appending, because each request asks
                            // for the whole count wanted and the response already holds the
                            // earlier rows.
                            historyList.clear();
                            historyList.addAll(array);
                            if(historyAdapter != null){
                                historyAdapter.notifyDataSetChanged();
                            }
                            // The history block is shown once there is a row; an empty result does
                            // not hide it.
                            if (historyList.size() > 0) {
                                historyView.setVisibility(View.VISIBLE);
                            }
                            Logger.log("samtaylor", "rev history total="+total+"listsize="+array.size());
                            // Load-more turns off when every row has arrived. A total of 35 with
                            // 35 rows disables it; a total of 50 with 20 rows keeps it on.
                            if (array.size() == total) {
                                if(historyListView != null){
                                    historyListView.setLoadMoreEnable(false);
                                }
                            }else{
                                if(historyListView != null){
                                    historyListView.setLoadMoreEnable(true);
                                }
                            }
                        }else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    StartedSubTaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else if(msg.what == 6){
                    try {
                        // Message 6 comes from onResume, 500 ms after the first resume.
                        if(scrollView != null) {
                            scrollView.scrollTo(0, 0);
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };

        // The adapter is created after the handler, over the shared historyList.
        historyAdapter = new SubTaskHistoryAdapter(historyList, this);
        historyListView.setAdapter(historyAdapter);
        // Immediate scroll to the top; onResume repeats it after a 500 ms delay via message 6.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Reloads history and detail without showing any overlay itself; onActivityResult shows
     * loadingDialog first. With 8 rows shown it asks for 20 history rows; with 60 shown it asks
     * for 60.
     */
    public void loadDetails(){
            if(historyList.size() < pageSize) {
                apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, pageSize);
            }else{
                apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, historyList.size());
            }
            apiUtils.getSubtaskDetail(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId());
    }

    /**
     * Must run after initData, because the enabling rules below read taskEntity and
     * currentUserAssigned.
     */
    public void initListener(){
        addReportTemplateView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addAssigneeView.setOnClickListener(this);
        dependencyView.setOnClickListener(this);
        // Reaching the bottom of the outer scroll view is handed to the history list as a
        // load-more request.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void scroll(boolean bottom, int top) {
                if (bottom) {
                    historyListView.loadMorewData();
                }
            }
        });

        // Initial enabling from the Intent data. A closed task (2) hides the due-time arrow and
        // the status expander. Otherwise due time needs non-zero group permission, and status
        // needs assignment or being the sender. Message 4 re-evaluates all of this with server
        // data.
        if(taskEntity.getCompleteStatus()!=2) {
            if(ChatActivity.currentGroup2.getPermission() != 0) {
                addDueTimeLay.setOnClickListener(this);
                addDueTimeLay.setEnabled(true);
            }else{
                addDueTimeRightLayout.setVisibility(View.GONE);
                addDueTimeLay.setEnabled(false);
            }
            // Without this listener setStatusView stays inert until message 4 attaches one.
            if (currentUserAssigned || taskEntity.getSendUserId() == Constants.shortNum) {
                setStatusView.setOnClickListener(this);
                expendIcon.setVisibility(View.VISIBLE);
            }else{
                expendIcon.setVisibility(View.GONE);
            }
        }else{
            addDueTimeRightLayout.setVisibility(View.GONE);
            expendIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Only binds views and configures the history list, and reads no Intent data. Every view that
     * initData and initListener use must be bound here first.
     */
    public void initView() {
        historyLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        historyLoadingDialog.setCancelable(true);
        historyLoadingDialog.setCanceledOnTouchOutside(true);
        addDueTimeRightLayout = findViewById(R.id.add_due_time_right_lay);
        dependencyInfoText = (TextView) findViewById(R.id.tv_dependency_info);
        historyView = findViewById(R.id.history_view);
        historyView.setVisibility(View.VISIBLE);
        scrollView = (MyScrollView)findViewById(R.id.my_scroll_view);
        // Pull-up on the scroll view and load-more on the list start enabled. Message 5 switches
        // load-more off once the total is reached.
        scrollView.setCanPullUP(true);
        historyListView = (CustomRefreshListView)findViewById(R.id.lv_history);
        historyListView.setLoadMoreEnable(true);
        historyListView.setSuperMeasure(true);
        historyListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {
            }

            @Override
            public void onLoadingMore() {
                // Load-more asks for the current count plus pageSize, so 20 rows shown asks for
                // 40. When offline it only ends the list's loading state.
                if (!Constants.isOffline) {
                    apiUtils.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTaskEntity.getSubTaskId(), 2, 0, historyList.size() + pageSize);
                } else {
                    historyListView.completeRefresh();
                }
            }
        });
        sendText = (TextView)findViewById(R.id.tv_send);
        // The send button from the shared title bar is not used on this screen.
        sendText.setVisibility(View.GONE);
        backButton = (ImageView) findViewById(R.id.back_btn);
        reportRightView = (ImageView) findViewById(R.id.iv_report_right_view);
        TextView titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.StartedSubTaskDetailsActivity_str3);
        titleText.setVisibility(View.VISIBLE);
        reportedStatusText = (TextView) findViewById(R.id.tv_reported_status);
        statusText = (TextView) findViewById(R.id.tv_taskM_complete_state);
        setStatusView = findViewById(R.id.set_status_view);
        expendIcon = (ImageView) findViewById(R.id.iv_expend_icon);
        subTaskNameText = (TextView) findViewById(R.id.tv_subtask_tpl_name);
        taskTplReportStateView = (TextView) findViewById(R.id.tv_task_tpl_report_state);
        reportedView = findViewById(R.id.reported_view);
        senderNameText = (TextView) findViewById(R.id.tv_sender_name);
        sendTimeText = (TextView) findViewById(R.id.tv_send_time);
        addAssigneeView = findViewById(R.id.add_assignee_view);
        addDueTimeLay = findViewById(R.id.add_due_time_view);
        dependencyView = findViewById(R.id.dependency_view);
        addReportTemplateView = findViewById(R.id.add_report_template_view);
        assignedTagText = (TextView)findViewById(R.id.tv_assigned_tag);
        dueTimeInfoText = (TextView)findViewById(R.id.tv_due_time_info);
        dependencyTagText = (TextView)findViewById(R.id.tv_dependency_tag);
    }


    @Override
    public void onTaskUpdated(long taskMId) {
        // Matches on taskEntity.getTaskMId(), not on the taskMId extra.
        if(taskMId == taskEntity.getTaskMId()){
            loadDetails();
        }
    }

    @Override
    public void onTaskRemoved(long taskMId) {

    }

    @Override
    public void onTaskClosed(long taskMId) {
        if(taskMId == taskEntity.getTaskMId()){
            // Marks the parent task closed locally and disables editing before reloading. Click
            // paths that read getCompleteStatus() refuse edits right away.
            taskEntity.setCompleteStatus(2);
            addDueTimeRightLayout.setVisibility(View.GONE);
            addDueTimeLay.setEnabled(false);
            expendIcon.setVisibility(View.GONE);
            setStatusView.setEnabled(false);
            loadDetails();
        }
    }

    @Override
    public void onSubTaskChanged(long taskMId, long subTaskId) {
        // Only events for the shown sub-task reload.
        if(subTaskId == subTaskEntity.getSubTaskId()){
            loadDetails();
        }
    }

    @Override
    public void onSubTaskUpdated(long taskMId, long subTaskId) {
        // Same filter as onSubTaskChanged.
        if(subTaskId == subTaskEntity.getSubTaskId()){
            loadDetails();
        }
    }

    @Override
    public void onSubTaskClosed(long taskMId, long subTaskId) {
        Logger.log("cg", "assigneeRemoved taskMId="+taskMId+" subTaskId="+subTaskId+" local_SubTaskId="+subTaskEntity.getSubTaskId());
        // Acts only for the shown sub-task. It warns the user and closes the screen once they
        // confirm.
        if(subTaskEntity != null && subTaskId == subTaskEntity.getSubTaskId()){
            subTaskNameHtml = subTaskEntity.getSubTaskName();
            if(subTaskNameHtml != null&& !subTaskNameHtml.equals("")){
                // Escapes < and > and turns newlines into <br>, so the name renders as text inside
                // the HTML message. For example, "A<B>" becomes "A&lt;B&gt;".
                subTaskNameHtml = subTaskNameHtml.replace("<", "&lt;");
                subTaskNameHtml = subTaskNameHtml.replace(">", "&gt;");
                subTaskNameHtml = subTaskNameHtml.replace("\n", "<br>");
            }
            taskNameHtml = subTaskEntity.getTaskName();
            if(taskNameHtml != null && !taskNameHtml.equals("")){
                taskNameHtml = taskNameHtml.replace("<", "&lt;");
                taskNameHtml = taskNameHtml.replace(">", "&gt;");
                taskNameHtml = taskNameHtml.replace("\n", "<br>");
            }

            // Leaves taskChangeListeners at once, so no further sub-task events reach this
            // instance while the dialog is up. taskStatusListeners is left to onDestroy.
            MainActivity.taskChangeListeners.remove(this);

            // The dialog is built inside runOnUiThread, which runs it on the main thread whichever
            // thread delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(historyListView != null){
                        historyListView.setLoadMoreEnable(true);
                    }
                    // The bold "task: sub-task" text replaces [%1] in taskM_error16.
                    Spanned message = Html.fromHtml(getString(R.string.taskM_error16).replace("[%1]", "<b>"+taskNameHtml+": "+subTaskNameHtml+"</b>"));
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            StartedSubTaskDetailsActivity.this);
                    builder.setMessageSpanned(message);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming finishes the activity.
                            finish();
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                }
            });
        }
    }

    @Override
    public void refreshTaskList() {
        // Reloads without any id check.
        loadDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 from any child screen shows the overlay and reloads; 100 closes this screen
        // too. Other codes change nothing.
        if(resultCode == 1){
            if(loadingDialog != null && !loadingDialog.isShowing()){
                loadingDialog.show();
            }
            loadDetails();
        }else if(resultCode == 100){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.add_assignee_view:
                // Editing assignees needs an open task, an unfinished sub-task and non-zero group
                // permission. Otherwise the read-only AssigneeActivity opens with the serialized
                // sub-task.
                if(taskEntity.getCompleteStatus()!=2&&subTaskEntity.getSubTaskStatus()!=2&&ChatActivity.currentGroup2.getPermission() != 0){
                    Intent intent = new Intent(StartedSubTaskDetailsActivity.this, SelectAssignedMemberActivity.class);
                    // Current assignees go as "selectedNode", a JSON array of user_id and
                    // user_name, with the string id parsed to a long ("42" becomes 42).
                    if (subTaskEntity.getAssignees().size() > 0) {
                        Bundle bundle = new Bundle();
                        JSONArray jsonArray = new JSONArray();
                        if (subTaskEntity.getAssignees().size() > 0) {
                            List<SchoolContact> assignedList = subTaskEntity.getAssignedUsers();
                            for (int i = 0; i < assignedList.size(); i++) {
                                try {
                                    SchoolContact schoolContact = assignedList.get(i);
                                    JSONObject assigneObj = new JSONObject();
                                    assigneObj.put("user_id", Long.parseLong(schoolContact.getUserId()));
                                    assigneObj.put("user_name", schoolContact.getUserName());
                                    jsonArray.put(assigneObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            bundle.putString("selectedNode", jsonArray.toString());
                        }
                        intent.putExtras(bundle);
                    }
                    // The ids and names are passed beside the selection. Request code 1 makes a
                    // result of 1 reload this screen.
                    intent.putExtra("taskMId", taskMId);
                    intent.putExtra("isStartedTask", true);
                    intent.putExtra("subTaskId", subTaskEntity.getSubTaskId());
                    intent.putExtra("taskName", subTaskEntity.getTaskName());
                    intent.putExtra("subTaskName", subTaskEntity.getSubTaskName());
                    startActivityForResult(intent, 1);
                }else{
                    Intent intent = new Intent(StartedSubTaskDetailsActivity.this, AssigneeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subTaskEntity", subTaskEntity);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.add_due_time_view:
                // The picker opens at the current time. Setting a date and clearing both go
                // through the same request with the same overlay.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setShowClearDialogListener(new SlideDateTimeListener() {
                            @Override
                            public void onDateTimeSet(Date date) {
                                // Offline: only a network error dialog, and no request is sent.
                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            StartedSubTaskDetailsActivity.this);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                // The overlay stays until message 2 dismisses it.
                                if (dueTimeDialog != null && !dueTimeDialog.isShowing()) {
                                    dueTimeDialog.show();
                                }
                                // Sends the chosen instant in epoch milliseconds.
                                apiUtils.modifyTaskMandSubTaskDueTime(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskMId, subTaskEntity.getSubTaskId(), date.getTime(), 2);
                            }

                            @Override
                            public void onDateTimeCancel() {
                            }

                            @Override
                            public void onClearTime() {
                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            StartedSubTaskDetailsActivity.this);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                if (dueTimeDialog != null && !dueTimeDialog.isShowing()) {
                                    dueTimeDialog.show();
                                }
                                // Clearing sends 0, which every due-time display here renders as
                                // the bare label.
                                apiUtils.modifyTaskMandSubTaskDueTime(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskMId, subTaskEntity.getSubTaskId(), 0, 2);
                                super.onClearTime();
                            }
                        })
                        .setInitialDate(new Date())
                        .build()
                        .show();
                break;
            case R.id.dependency_view:
                // The dependency screen gets both entities. Request code 1 means a result of 1
                // reloads this screen.
                Intent intent = new Intent(StartedSubTaskDetailsActivity.this, AddDependecnyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subTaskEntity", subTaskEntity);
                bundle.putSerializable("taskEntity", taskEntity);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            case R.id.add_report_template_view:
                // Same offline guard as the date picker.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            StartedSubTaskDetailsActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                // dueTimeDialog serves as the report request's overlay; message 3 dismisses it or
                // drops the response if it was cancelled.
                if (dueTimeDialog != null && !dueTimeDialog.isShowing()) {
                    dueTimeDialog.show();
                }
                // Report status 1 fetches the submitted report, and any other value fetches the
                // unreported form. Both responses arrive as message 3.
                if(subTaskEntity.getReportStatus() == 1){
                    apiUtils.getSubtaskReportDetail(subTaskEntity.getSubTaskId(), ChatActivity.currentGroup2.getGroupId());
                }else{
                    apiUtils.getSubtaskUnReportDetail(subTaskEntity.getSubTaskId(), ChatActivity.currentGroup2.getGroupId());
                }
                break;
            case R.id.set_status_view:
                showSubTaskStateChangeDialog(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves both static lists and clears the shown-task id.
        MainActivity.taskStatusListeners.remove(this);
        MainActivity.taskChangeListeners.remove(this);
        currentShowTaskMId = 0;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Constants.mContext is set to this activity on every resume; the 11008 and 11006 dialogs
        // build their ChatActivity Intent from it.
        Constants.mContext = this;
        if(taskEntity != null){
            currentShowTaskMId = taskEntity.getTaskMId();
            Logger.log("samtaylor", "onResume currentShowTaskMId="+currentShowTaskMId);
        }
        // The scroll to the top is posted only on the first resume, and only if the handler
        // exists.
        if(firstResume){
            firstResume = false;
            if(messageHandler!=null){
                messageHandler.sendEmptyMessageDelayed(6, 500);
            }
        }
        super.onResume();
        // Checked after super.onResume. When Constants.isActive is false, the screen closes right
        // away.
        if (!Constants.isActive) {
            finish();
        }
    }

    public void showSubTaskStateChangeDialog(View v) {
        // A sub-task with uncompleted predecessors cannot change status. Only an info dialog
        // appears and no popup opens.
        if(subTaskEntity.getPreTaskUncompletedNum()>0){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                    StartedSubTaskDetailsActivity.this);
            builder.setMessage(R.string.StartedSubTaskDetailsActivity_str5);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }else {
            SubTaskStatusAdapter adapter = null;
            // The popup lists every status label, so the position clicked equals the status value
            // to send.
            adapter = new SubTaskStatusAdapter(this, statusNames);
            LayoutInflater mLayoutInflater = LayoutInflater.from(StartedSubTaskDetailsActivity.this);
            View view = mLayoutInflater.inflate(R.layout.pop_sms_or_email_rev_filter_view, null);
            // Wrap-content popup, focusable and closable by an outside touch.
            final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setOutsideTouchable(true);
            pop.setFocusable(true);
            // PopupWindow needs a background drawable for outside touches to dismiss it.
            pop.setBackgroundDrawable(new BitmapDrawable());
            // Touches outside the popup dismiss it and are consumed; all other touches pass on.
            pop.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 退出
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        pop.dismiss();
                        Logger.log("robinhale", "popupWindow——setTouchInterceptor");
                        return true;
                    }
                    return false;
                }
            });
            // Restores full window opacity on any dismissal, undoing the dimming applied below.
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
            ListView filterTypeList = (ListView) view.findViewById(R.id.lv_filter_type);
            filterTypeList.setAdapter(adapter);
            filterTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Picking the status already shown, compared by its label text, just closes
                    // the popup.
                    if (statusText.getText().toString().equals(statusNames[position])) {
                        pop.dismiss();
                        return;
                    }
                    // Offline: an error dialog appears and the popup stays open.
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                StartedSubTaskDetailsActivity.this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            StartedSubTaskDetailsActivity.this);
                    // The confirmation puts the chosen label in [%1] and the sub-task name in
                    // [%2]. Choosing position 2 while the report status is 0 switches to the str8
                    // text, which takes only the label.
                    Spanned info = Html.fromHtml(getString(R.string.StartedSubTaskDetailsActivity_str6).replace("[%1]", "<b>"+statusNames[position]+"</b>").replace("[%2]", "<b>"+subTaskEntity.getSubTaskName()+"</b>"));
                    if(position == 2 && subTaskEntity.getReportStatus() == 0){
                        info = Html.fromHtml(getString(R.string.StartedSubTaskDetailsActivity_str8).replace("[%1]", "<b>"+statusNames[position]+"</b>"));
                    }
                    builder.setMessageSpanned(info);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            pop.dismiss();
                            // Re-checks the label after confirmation, since a message 1 may have
                            // changed it in the meantime.
                            if (statusText.getText().toString().equals(statusNames[position])) {
                                return;
                            }
                            statusChangeDialog.show();
                            // The overlay stays until message 1 dismisses it. The position is sent
                            // directly as the new status value.
                            apiUtils.modifySubTaskStatus(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskMId, subTaskEntity.getSubTaskId(), position);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            // Dims the window to half opacity while the popup is open; the dismiss listener above
            // restores it to 1.0.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
            pop.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }
}
