/*
 * Shows one task with its subtasks, a count of completed subtasks and a paged operation history,
 * and lets eligible users end the task, set or clear its due time, add subtasks and open a
 * subtask. onCreate runs initHttpApi, initView, initData and initListener in that order, because
 * each step reads fields the earlier ones fill in. Each handled network reply becomes a Message
 * whose what code picks a branch of the Handler built at the end of initData. The subtask list is
 * drawn first from JSON cached in Constants, then replaced by server replies requested on resume,
 * on MainActivity listener events and after a subtask is added.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.TaskDetailsAdapter;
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

import api.HttpCallback;
import listener.OnTaskChangeListener;
import listener.OnTaskStatusListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so this screen can sit in MainActivity's static
 * taskChangeListeners and taskStatusListeners lists. onCreate adds it to both lists and onDestroy
 * removes it from both, so events reach it only while it exists.
 */
public class TaskDetailsActivity extends BaseFragmentActivity implements OnTaskChangeListener, OnTaskStatusListener {
    View addDueTimeLayout;
    ImageView backButton;
    TextView sendButton;
    TextView titleText;
    /**
     * Passed to the adapter together with subTaskList. Its size is read as the number of history
     * entries already held when choosing how many entries to request in reloadData, in the
     * due-time callback and in onLoadingMore.
     */
    List<SubTask> historyList = new ArrayList<>();
    CustomRefreshListView subTaskListView;
    TextView taskNameText, sendTimeText;
    TextView senderNameText;
    TextView enderNameText;
    TextView endTimeText;
    HttpAPIUtils httpApi;
    ReportDetail taskEntity;
    /**
     * Set by the adapter's click callback in initData and read by the message 1 branch of the
     * Handler, which fills it from the detail reply before opening SubTaskDetailsActivity.
     */
    SubTask currentSubTask;
    /**
     * Built at the end of initData. Every HttpAPIUtils callback checks it for null and posts
     * nothing while it is absent, so replies that arrive earlier are dropped rather than failing.
     */
    Handler handler;
    boolean isRequesting = false;
    View dueTimeView, endView;
    TextView dueTimeText;
    /**
     * Wait dialog shown before a due-time change is sent and dismissed by message 6 on success or
     * by message 4 on a failure.
     */
    ContentDialog dueTimeDialog;
    /**
     * Wait dialog shown just before endTaskM is called from the send confirmation. Message 3 or
     * message 4 dismisses it.
     */
    ContentDialog endTaskDialog;
    ImageView addTaskButton;
    /**
     * The message 1 branch acts on a subtask detail reply only while this dialog is showing, so
     * whether it is showing decides whether SubTaskDetailsActivity opens.
     */
    ContentDialog loadingDialog;
    /**
     * Shown in onCreate while the first history page loads. Message 5 dismisses it whatever the
     * resultCode, and message 4 dismisses it on failure when no earlier-checked dialog is showing.
     */
    ContentDialog historyDialog;
    /**
     * Smallest history count ever requested. While historyList holds fewer than 20 entries the
     * requests ask for 20; from 20 on they ask for historyList.size().
     */
    final int pageSize = 20;

    TaskDetailsAdapter adapter;
    /**
     * The list object the adapter was built with. Refreshes clear it and add the new items rather
     * than assigning a new list, because the adapter keeps this reference and would otherwise keep
     * drawing the old items.
     */
    List<SubTask> subTaskList = new ArrayList<>();
    MyScrollView scrollView;
    /**
     * True until the first onResume, which uses it to skip a reload (onCreate has already
     * requested the history) and to schedule the scroll-to-top message instead.
     */
    boolean firstResume = true;
    TextView subTaskInfoText;
    /**
     * statusCompleted (2) is the value compared against the task status, subtask statuses and
     * report statuses throughout this class.
     */
    final int statusStarted = 1, statusPending = 1, statusCompleted = 2;

    /**
     * Holds the id of the task shown here from each onResume until onDestroy sets it back to 0.
     * Being static, it is shared across every instance of this screen.
     */
    public static long currentTaskId = 0;

    /**
     * Registers for task events, builds the network helper, views, data and listeners, then
     * requests the first history page. initView must run before initData because initData writes
     * into the views, and initData must run before initListener because the listeners read
     * taskEntity's status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        // The static lists hold this activity until onDestroy removes it, so events from
        // MainActivity call refreshTaskList, onTaskUpdated and the other listener methods below.
        MainActivity.taskChangeListeners.add(this);
        MainActivity.taskStatusListeners.add(this);
        initHttpApi();
        initView();
        initData();
        initListener();
        // When taskMId is 0 no history is requested and historyDialog is never shown. Otherwise
        // the dialog stays up until message 5 or message 4 dismisses it.
        if (taskEntity.getTaskMId() != 0) {
            historyDialog.show();
            // The first request passes pageSize (20) as its last argument. The reply comes back
            // through getTaskMAndSubtaskHistory_res as message 5.
            httpApi.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId(), 1, 0, pageSize);
        }
    }

    @Override
    protected void onDestroy() {
        // Removal mirrors the two add calls in onCreate. Resetting currentTaskId to 0 means no
        // closed screen is still reported as showing a task.
        MainActivity.taskChangeListeners.remove(this);
        currentTaskId = 0;
        MainActivity.taskStatusListeners.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Constants.mContext is the context the "return to chat" dialog buttons in the Handler use
        // to build their ChatActivity Intent, so it is pointed at this screen each time it
        // resumes.
        Constants.mContext = this;

        // Later resumes, for example after returning from a subtask screen, call reloadData so
        // changes made elsewhere appear. The first resume skips this because onCreate has just
        // sent the history request.
        if (!firstResume) {
            reloadData();
        } else {
            firstResume = false;
            // Message 7 scrolls the view to the top 500 ms later, which runs once the first layout
            // and list filling have had time to happen.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(7, 500);
            }
        }
        if (taskEntity != null) {
            currentTaskId = taskEntity.getTaskMId();
        }
        super.onResume();
        // Checked after super.onResume, which Android requires to be called. When
        // Constants.isActive is false the screen finishes right after resuming.
        if (!Constants.isActive) {
            finish();
        }
    }

    /**
     * Reloads both history and the subtask list for this screen's task, whatever task the event
     * concerns. Exceptions are printed rather than thrown, so a failure here does not propagate
     * back into the caller.
     */
    @Override
    public void refreshTaskList() {
        try {
            reloadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only when the event's taskMId matches the shown task. For example, an update for
     * task 42 while task 17 is shown does nothing.
     */
    @Override
    public void onTaskUpdated(long taskMId) {

        if (taskMId == taskEntity.getTaskMId()) {
            try {
                reloadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike onTaskUpdated and onSubTaskChanged, this reloads for any task id, since the taskMId
     * argument is not compared.
     */
    @Override
    public void onSubTaskUpdated(long taskMId, long subTaskId) {
        try {
            reloadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(long taskMId) {

    }

    /**
     * Reloads only for the shown task, in the same way as onTaskUpdated.
     */
    @Override
    public void onSubTaskChanged(long taskMId, long subTaskId) {
        if (taskMId == taskEntity.getTaskMId()) {
            try {
                reloadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSubTaskClosed(long taskMId, long subTaskId) {

    }

    /**
     * Applies a close to the local copy only, without a network request: it marks the task
     * completed and hides the end, add and due-time controls. Removing the dueTimeView click
     * listener stops a due-time picker opening on a closed task.
     */
    @Override
    public void onTaskClosed(long taskMId) {

        if (taskMId == taskEntity.getTaskMId()) {
            taskEntity.setTaskMStatus(statusCompleted);
            sendButton.setVisibility(View.GONE);
            // INVISIBLE keeps the add button's space in the layout. The user-type check below
            // turns it GONE for user type 0.
            addTaskButton.setVisibility(View.INVISIBLE);
            addDueTimeLayout.setVisibility(View.GONE);
            dueTimeView.setOnClickListener(null);
            if (ChatActivity.currentGroup2.getUserType() == 0) {
                addTaskButton.setVisibility(View.GONE);
            }
        }
    }

    //初始化网络接口
    public void initHttpApi() {
        // Creates the helper once. Each handled callback wraps the raw reply string under the key
        // "data" in a Message. Both detail replies post 1, the subtask list posts 2, endTaskM
        // posts 3, history posts 5, a due-time change posts 6 and any failure posts 4. The
        // reportSubtask and completed-task-list callbacks post nothing.
        if (httpApi == null) {
            httpApi = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void reportSubtask_res(long subTaskId, String result) {

                }

                @Override
                public void getCompletedtaskMList_res(long groupId, String result) {

                }

                // Report-detail replies share message 1 with getSubtaskDetail_res, so both are
                // parsed by the same Handler branch and both can open SubTaskDetailsActivity.
                @Override
                public void getSubtaskReportDetail_res(long subTaskId, String result) {
                    if (handler != null) {
                        Message msg2 = new Message();
                        msg2.what = 1;
                        msg2.getData().putString("data", result);
                        handler.sendMessage(msg2);
                    }
                }

                // Wrapped in try/catch so an exception while posting is printed instead of being
                // thrown back into HttpAPIUtils.
                @Override
                public void getSubTaskList_res(long groupId, String result) {
                    try {
                        if (handler != null) {
                            Message msg2 = new Message();
                            msg2.what = 2;
                            msg2.getData().putString("data", result);
                            handler.sendMessage(msg2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void getSubtaskDetail_res(long subTaskId, String result) {
                    if (handler != null) {
                        Message msg2 = new Message();
                        msg2.what = 1;
                        msg2.getData().putString("data", result);
                        handler.sendMessage(msg2);
                    }

                }

                @Override
                public void endTaskM_res(long groupId, String result) {
                    if (handler != null) {
                        Message msg2 = new Message();
                        msg2.what = 3;
                        msg2.getData().putString("data", result);
                        handler.sendMessage(msg2);
                    }

                }

                // The history reply is not checked here; parsing, the resultCode test and
                // dismissing historyDialog all happen in message 5.
                @Override
                public void getTaskMAndSubtaskHistory_res(String result) {
                    if (handler != null) {
                        Message msg2 = new Message();
                        msg2.what = 5;
                        msg2.getData().putString("data", result);
                        handler.sendMessage(msg2);
                    }
                }

                // Besides posting message 6, this requests the history again so the due-time
                // change appears in the operation list. While 8 entries are held it asks for 20;
                // with 35 held it asks for 35.
                @Override
                public void modifyTaskMandSubTaskDueTime_res(String result) {
                    if (handler != null) {
                        Message msg2 = new Message();
                        msg2.what = 6;
                        msg2.getData().putString("data", result);
                        handler.sendMessage(msg2);
                    }
                    if (historyList.size() < pageSize) {
                        httpApi.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId(), 1, 0, pageSize);
                    } else {
                        httpApi.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId(), 1, 0, historyList.size());
                    }
                }

                // All failures share message 4, which stops the list spinner and closes the first
                // showing wait dialog found in its fixed order.
                @Override
                public void requestFailed(long groupId) {
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                }
            });
        }
    }

    //前端界面准备完毕之后，开始刷新数据
    public void reloadData() {
        // Sends two independent requests. The history reply arrives as message 5 and the subtask
        // list reply as message 2, in whatever order the server answers. The count rule is the
        // same as in the due-time callback: 20 while fewer than 20 entries are held, otherwise
        // historyList.size().
        if (historyList.size() < pageSize) {
            httpApi.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId(), 1, 0, pageSize);
        } else {
            httpApi.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId(), 1, 0, historyList.size());
        }
        httpApi.getSubTaskList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId());
    }

    //界面初始化数据和展示数据的处理
    public void initData() {
        // Builds the screen's state from the intent and the cached subtask JSON, fills the header,
        // creates the adapter and send-button state, and creates the Handler last. The history
        // request in onCreate is sent only after this method returns, so the Handler exists before
        // that reply can be posted.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        // The task arrives as a Serializable extra named "taskEntity". When it is absent, an empty
        // ReportDetail is used so the getters below still have an object to read.
        taskEntity = (ReportDetail) getIntent().getSerializableExtra("taskEntity");
        if (taskEntity == null) {
            taskEntity = new ReportDetail();
        }
        // A task that is already completed hides the add and due-time controls before anything is
        // drawn.
        if (taskEntity.getTaskMStatus() == statusCompleted) {
            addTaskButton.setVisibility(View.INVISIBLE);
            addDueTimeLayout.setVisibility(View.GONE);
        }
        historyDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        historyDialog.setCancelable(true);
        historyDialog.setCanceledOnTouchOutside(true);

        // The cache key is the task id as a decimal string, for example task 42 is looked up as
        // "42". With no cache entry, or with a resultCode other than 1, the subtask list that came
        // inside the intent's taskEntity is kept.
        String subtaskListJsonStr = Constants.taskEntitySubtasksJsonMap.get(taskEntity.getTaskMId() + "");
        try {
            if (subtaskListJsonStr != null) {
                JSONObject jsonObject = new JSONObject(subtaskListJsonStr);
                int resultcode = jsonObject.getInt("resultCode");
                if (resultcode == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    JSONArray subtaskListJsonArray = data.getJSONArray("subtasks");
                    List<SubTask> subTaskEntityList = new ArrayList<SubTask>();
                    for (int i = 0; i < subtaskListJsonArray.length(); i++) {

                        SubTask subTaskEntity = new SubTask();
                        JSONObject json1 = subtaskListJsonArray.getJSONObject(i);
                        subTaskEntity.setSubtaskUuid(json1.getString("subtaskUuid"));
                        long taskMId = json1.getLong("subtaskId");
                        String taskMName = json1.getString("subtaskName");
                        int status = json1.getInt("subtaskStatus");
                        long dueTime = json1.getLong("subTaskDueTime");
                        int dependenyNums = json1.getInt("dependenyNum");
                        int subtaskSeq = json1.getInt("subtaskSqe");
                        // isExpire defaults to 0 when the key is missing. The other keys are read
                        // with getX, so a missing key throws and is caught by the outer catch.
                        int isExpire = 0;
                        if (json1.has("isExpire")) {
                            isExpire = json1.getInt("isExpire");
                        }

                        JSONArray assigneeArray = json1.getJSONArray("assignee");
                        // Set when any assignee's userId equals Constants.shortNum. It decides
                        // below whether a user-type-0 viewer sees this subtask.
                        boolean isAssignersContainsMe = false;
                        for (int k = 0; k < assigneeArray.length(); k++) {
                            JSONObject assigneeobj = assigneeArray.getJSONObject(k);
                            String userName = assigneeobj.getString("userName");
                            long userId = assigneeobj.getLong("userId");
                            if (userId == Constants.shortNum) {
                                isAssignersContainsMe = true;
                            }
                        }

                        // The pre and next lists hold SubTask objects carrying only a subtaskUuid.
                        // No other field of those dependencies is filled here.
                        List<SubTask> preSubTaskList = new ArrayList<SubTask>();
                        if (json1.has("preSubtasks")) {
                            JSONArray preSubTaskJsonArray = json1.getJSONArray("preSubtasks");
                            for (int m = 0; m < preSubTaskJsonArray.length(); m++) {
                                String preSubTaskUUID = preSubTaskJsonArray.getJSONObject(m).getString("subtaskUuid");

                                SubTask preSubTask = new SubTask();
                                preSubTask.setSubtaskUuid(preSubTaskUUID);
                                preSubTaskList.add(preSubTask);
                            }
                        }
                        List<SubTask> nextSubTaskList = new ArrayList<SubTask>();
                        if (json1.has("nextSubtasks")) {
                            JSONArray nextSubTaskJsonArray = json1.getJSONArray("nextSubtasks");
                            for (int m = 0; m < nextSubTaskJsonArray.length(); m++) {
                                String nextSubTaskUUID = nextSubTaskJsonArray.getJSONObject(m).getString("subtaskUuid");

                                SubTask nextSubTask = new SubTask();
                                nextSubTask.setSubtaskUuid(nextSubTaskUUID);
                                nextSubTaskList.add(nextSubTask);
                            }
                        }
                        subTaskEntity.setIsExpire(isExpire);
                        subTaskEntity.setPreSubTaskList(preSubTaskList);
                        subTaskEntity.setNextSubTaskList(nextSubTaskList);
                        subTaskEntity.setSubtaskSeq(subtaskSeq);
                        subTaskEntity.setSubTaskId(taskMId);
                        subTaskEntity.setSubTaskName(taskMName);
                        subTaskEntity.setSubTaskStatus(status);
                        subTaskEntity.setSubTaskDueTime(dueTime);
                        subTaskEntity.setDependencyNum(dependenyNums);
                        Logger.log("taskdebug", "assigneeJsonMap1 " + subTaskEntity.getSubtaskUuid() + taskMId + " " + assigneeArray.toString());
                        // The key is the uuid joined directly with the subtask id, so uuid "u1"
                        // with id 7 gives "u17". The stored value is the assignee array's JSON
                        // text.
                        Constants.assigneeJsonMap.put(subTaskEntity.getSubtaskUuid() + taskMId, assigneeArray.toString());

                        // A user-type-0 viewer gets only subtasks that list them as an assignee.
                        // Other user types get every subtask in the reply.
                        if (ChatActivity.currentGroup2.getUserType() == 0) {
                            if (isAssignersContainsMe) {
                                subTaskEntityList.add(subTaskEntity);
                            }
                        } else {
                            subTaskEntityList.add(subTaskEntity);
                        }
                    }
                    // The parsed list is sorted with SortUtils.SubTaskEntitySeqSortComparator and
                    // then replaces the list on taskEntity, which subTaskList copies from further
                    // down.
                    Collections.sort(subTaskEntityList, SortUtils.SubTaskEntitySeqSortComparator);
                    taskEntity.setSubTaskList(subTaskEntityList);
                }
            }
        } catch (Exception e) {
            // A parse failure at any point leaves taskEntity's earlier list in place, because
            // setSubTaskList is only reached after the whole array has parsed.
            e.printStackTrace();
        }

        taskNameText.setText(taskEntity.getTaskMName());
        senderNameText.setText(taskEntity.getTaskMStartUserName());

        Logger.log("taskdebug", "getTaskMCompleteStatus=" + taskEntity.getTaskMStatus());
        // A completed task shows the end row: both names get a prefix string, and both the start
        // and end times are formatted.
        if (taskEntity.getTaskMStatus() == statusCompleted) {
            endView.setVisibility(View.VISIBLE);
            senderNameText.setText(getString(R.string.CompleteTaskAdapter_str1) + " " + taskEntity.getTaskMStartUserName());
            enderNameText.setText(getString(R.string.CompleteTaskAdapter_str2) + " " + taskEntity.getTaskMEndUserName());
            // 设置发送时间
            Date date = new Date(taskEntity.getTaskMStartTime());
            // The pattern is two string resources joined by a space, formatted in the app's chosen
            // locale from AppLanguageUtils.
            DateFormat format = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
            String timeDate = format.format(date);
            sendTimeText.setText(timeDate);

            // 设置结束时间
            Date date2 = new Date(taskEntity.getTaskMEndTime());
            DateFormat format2 = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
            String endTime = format2.format(date2);
            endTimeText.setText(endTime);

            // Measuring with UNSPECIFIED specs gives the time text's natural width before layout
            // has run. The name is capped at the space left: window width minus that width, four
            // item paddings and 20 px. For example, 1080 - 300 - 4×12 - 20 = 712 px.
            int windowsWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            float paddingWidth2 = getResources().getDimension(R.dimen.item_bottom_padding) * 4;
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            sendTimeText.measure(w, h);
            int extral2 = 20;
            float maxW2 = windowsWidth - sendTimeText.getMeasuredWidth() - paddingWidth2 - extral2;
            senderNameText.setMaxWidth((int) maxW2);

            int w2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            endTimeText.measure(w2, h2);
            float maxW3 = windowsWidth - endTimeText.getMeasuredWidth() - paddingWidth2 - extral2;
            enderNameText.setMaxWidth((int) maxW3);

        } else {
            endView.setVisibility(View.GONE);
            senderNameText.setText(taskEntity.getTaskMStartUserName());
            // 设置发送时间
            Date date = new Date(taskEntity.getTaskMStartTime());
            DateFormat format = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
            String timeDate = format.format(date);
            sendTimeText.setText(timeDate);

            int windowsWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            float paddingWidth2 = getResources().getDimension(R.dimen.item_bottom_padding) * 4;
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            sendTimeText.measure(w, h);
            int extral2 = 20;
            float maxW2 = windowsWidth - sendTimeText.getMeasuredWidth() - paddingWidth2 - extral2;
            senderNameText.setMaxWidth((int) maxW2);
        }

        // A due time above 0 is shown as "label: time". With no due time, a completed task hides
        // the row, while an open task shows the bare label so the row can still be tapped to set a
        // time.
        if (taskEntity.getTaskMDueTime() > 0) {
            dueTimeView.setVisibility(View.VISIBLE);
            DateFormat format = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
            String timeDate = format.format(new Date(taskEntity.getTaskMDueTime()));
            dueTimeText.setText(getString(R.string.TaskDetailsAdapter_str5) + ": " + timeDate);
        } else {
            if (taskEntity.getTaskMStatus() == statusCompleted) {
                dueTimeView.setVisibility(View.GONE);
            } else {
                dueTimeText.setText(getString(R.string.TaskDetailsAdapter_str5));
                dueTimeView.setVisibility(View.VISIBLE);
            }

        }

        // Copies the task's list into subTaskList, the object the adapter holds. Later refreshes
        // refill this same object.
        subTaskList.addAll(taskEntity.getSubTaskList());
        adapter = new TaskDetailsAdapter(this, subTaskList, historyList, new TaskDetailsAdapter.OnTaskClickListener() {

            @Override
            public void onTaskClick(SubTask subTaskEntity) {
                // The adapter passes the tapped subtask. It is given the parent task's name and id
                // before being sent on, so the next screen has both.
                currentSubTask = subTaskEntity;
                subTaskEntity.setTaskMName(taskEntity.getTaskMName());
                currentSubTask.setTaskMId(taskEntity.getTaskMId());
                // When offline, only a network-error dialog is shown. Otherwise
                // StartedSubTaskDetailsActivity opens with plain startActivity, so returning from
                // it triggers onResume and therefore reloadData.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                } else {
                    Intent intent = new Intent(TaskDetailsActivity.this, StartedSubTaskDetailsActivity.class);
                    intent.putExtra("taskMId", taskEntity.getTaskMId());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subTaskEntity", currentSubTask);
                    bundle.putSerializable("taskEntity", taskEntity);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        });
        subTaskListView.setAdapter(adapter);
        // Resets the scroll position after the list has been attached. Message 7 repeats this 500
        // ms after the first resume.
        scrollView.scrollTo(0, 0);
        // Counts subtasks whose status is statusCompleted and renders "label(done/total)" with the
        // done count coloured green. For example, 3 completed of 5 gives "(3/5)".
        int seatCount = 0;
        for (int i = 0; i < subTaskList.size(); i++) {
            if (subTaskList.get(i).getSubTaskStatus() == statusCompleted) {
                seatCount++;
            }
        }
        String infoStr = getString(R.string.TaskDetailsActivity_str1);
        subTaskInfoText.setText(Html.fromHtml(infoStr + "(<font color=\"#94da74\">" + seatCount + "</font>/" + subTaskList.size() + ")"));
        // The end-task button shows only when the viewer's user type is not 0, the task is not
        // completed and the viewer started the task. Otherwise it is hidden, and a user-type-0
        // viewer also loses the add button.
        if (ChatActivity.currentGroup2.getUserType() != 0 && taskEntity.getTaskMStatus() != statusCompleted && taskEntity.getTaskMStartUserId() == Constants.shortNum) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
            if (ChatActivity.currentGroup2.getUserType() == 0) {
                addTaskButton.setVisibility(View.GONE);
            }
        }

        // Created during onCreate on the main thread, so with the no-argument constructor it
        // handles messages on that thread's looper. The network callbacks post their replies here
        // by what code.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // A detail reply is processed only while loadingDialog is showing; otherwise it is
                // dropped without parsing. When it is processed and its subtaskId matches
                // currentSubTask, SubTaskDetailsActivity opens with request code 1.
                if (msg.what == 1) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        try {
                            String result = msg.getData().getString("data");
                            JSONObject taskSubtaskObject = new JSONObject(result);
                            int resultCode = taskSubtaskObject.getInt("resultCode");
                            if (resultCode == 1) {
                                JSONObject data = taskSubtaskObject.getJSONObject("data");
                                long subTaskId = data.getLong("subtaskId");
                                String subTaskName = data.getString("subtaskName");
                                String subTaskContent = data.getString("subtaskContent");
                                // The report fields are read in their own try block, so a reply
                                // without them still updates the subtask's content and name and
                                // opens the detail screen.
                                try {
                                    String reportUserName = data.getString("reportUserName");
                                    long reportUserId = data.getLong("reportUserId");
                                    long reportTime = data.getLong("reportTime");

                                    currentSubTask.setReportUserId(reportUserId);
                                    currentSubTask.setReportTime(reportTime);
                                    currentSubTask.setReportUserName(reportUserName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                if (currentSubTask != null) {
                                    if (currentSubTask.getSubTaskId() == subTaskId) {
                                        currentSubTask.setSubTaskContent(subTaskContent);
                                        currentSubTask.setSubTaskName(subTaskName);
                                        currentSubTask.setParentTaskMId(taskEntity.getTaskMId());
                                        //创建这个订单的详细信息的activity
                                        Intent intent = new Intent(TaskDetailsActivity.this, SubTaskDetailsActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("taskEntityCompleteStatus", taskEntity.getTaskMStatus());
                                        bundle.putSerializable("subTaskEntity", currentSubTask);
                                        bundle.putSerializable("taskEntity", taskEntity);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 1);
                                    }
                                }

                            } else if (resultCode == 11008) {
                                // Result codes 11008 and 11006 show the same taskM_error1 dialog,
                                // whose OK button reopens ChatActivity for the current group. Any
                                // other non-1 code shows taskM_error2 with a plain OK button.
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                                builder.setMessage(R.string.taskM_error1);
                                builder.setTitle(R.string.dialog_title);


                                //点击返回回到聊天界面
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The chat screen opens only when
                                        // ChatActivity.currentGroup2 is set; the dialog is
                                        // dismissed either way.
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

                            } else if (resultCode == 11006) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                                builder.setMessage(R.string.taskM_error1);
                                builder.setTitle(R.string.dialog_title);


                                //点击返回回到聊天界面
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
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

                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                                builder.setMessage(R.string.taskM_error2);
                                builder.setTitle(R.string.dialog_title);


                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);

                                builder.create().show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (msg.what == 2) {
                    // Rebuilds the task and its subtasks from the server reply. The parsing rules
                    // match those in initData: assignee filtering for user type 0, uuid-only pre
                    // and next lists, assigneeJsonMap updates and sorting. The new values are
                    // applied to taskEntity only when the reply's taskMId matches the shown task.
                    if (subTaskList != null) {
                        try {
                            String result = msg.getData().getString("data");
                            JSONObject jsonObject = new JSONObject(result);
                            int resultcode = jsonObject.getInt("resultCode");
                            if (resultcode == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                long taskMId = data.getLong("taskMId");
                                long taskMStartTime = data.getLong("taskMStartTime");

                                long taskMStartUserId = data.getLong("taskMStartUserId");
                                String taskMStartUserName = data.getString("taskMStartUserName");

                                long taskMEndTime = data.getLong("taskMEndTime");
                                long taskMEndUserId = data.getLong("taskMEndUserId");
                                String taskMEndUserName = data.getString("taskMTEndUserName");

                                long taskMDueTime = data.getLong("taskMDueTime");

                                int taskMStatus = data.getInt("taskMStatus");
                                JSONArray subtaskListJsonArray = data.getJSONArray("subtasks");
                                List<SubTask> subTaskEntityList = new ArrayList<SubTask>();
                                for (int i = 0; i < subtaskListJsonArray.length(); i++) {
                                    SubTask subTaskEntity = new SubTask();
                                    JSONObject json1 = subtaskListJsonArray.getJSONObject(i);
                                    subTaskEntity.setSubtaskUuid(json1.getString("subtaskUuid"));
                                    long subtaskId = json1.getLong("subtaskId");
                                    String subtaskName = json1.getString("subtaskName");
                                    int subTaskStatus = json1.getInt("subtaskStatus");
                                    int subTaskSqe = json1.getInt("subtaskSqe");
                                    int isExpire = 0;
                                    if (json1.has("isExpire")) {
                                        isExpire = json1.getInt("isExpire");
                                    }
                                    long subTaskDueTime = json1.getLong("subTaskDueTime");
                                    int dependencyNum = json1.getInt("dependenyNum");

                                    // Pre and next subtask parsing has its own catch, so a
                                    // malformed dependency entry leaves a shorter list but does
                                    // not drop the subtask itself.
                                    List<SubTask> preSubTasks = new ArrayList<SubTask>();
                                    if (json1.has("preSubtasks")) {
                                        try {
                                            JSONArray preSubTasksJSONArray = json1.getJSONArray("preSubtasks");
                                            for (int h = 0; h < preSubTasksJSONArray.length(); h++) {
                                                JSONObject preSubTaskJSONObject = preSubTasksJSONArray.getJSONObject(h);
                                                String preSubtaskUuid = preSubTaskJSONObject.getString("subtaskUuid");

                                                SubTask preSubTaskEntity = new SubTask();
                                                preSubTaskEntity.setSubtaskUuid(preSubtaskUuid);
                                                preSubTasks.add(preSubTaskEntity);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    List<SubTask> nextSubTasks = new ArrayList<SubTask>();
                                    if (json1.has("nextSubtasks")) {
                                        try {
                                            JSONArray nextSubTasksJSONArray = json1.getJSONArray("nextSubtasks");
                                            for (int h = 0; h < nextSubTasksJSONArray.length(); h++) {
                                                JSONObject nextSubTaskJSONObject = nextSubTasksJSONArray.getJSONObject(h);
                                                String nextSubtaskUuid = nextSubTaskJSONObject.getString("subtaskUuid");

                                                SubTask nextSubTaskEntity = new SubTask();
                                                nextSubTaskEntity.setSubtaskUuid(nextSubtaskUuid);
                                                nextSubTasks.add(nextSubTaskEntity);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    Logger.log("taskdebug", "subtaskListres preSubtasks=" + preSubTasks.size() + "nextSubtasks=" + nextSubTasks.size());
                                    subTaskEntity.setIsExpire(isExpire);
                                    subTaskEntity.setPreSubTaskList(preSubTasks);
                                    subTaskEntity.setNextSubTaskList(nextSubTasks);

                                    subTaskEntity.setSubtaskSeq(subTaskSqe);

                                    JSONArray assigneeArray = json1.getJSONArray("assignee");
                                    boolean isAssignersContainsMe = false;
                                    for (int k = 0; k < assigneeArray.length(); k++) {
                                        JSONObject assigneeobj = assigneeArray.getJSONObject(k);
                                        String userName = assigneeobj.getString("userName");
                                        long userId = assigneeobj.getLong("userId");
                                        if (userId == Constants.shortNum) {
                                            isAssignersContainsMe = true;
                                        }
                                    }

                                    subTaskEntity.setSubTaskId(subtaskId);
                                    subTaskEntity.setSubTaskName(subtaskName);
                                    subTaskEntity.setSubTaskStatus(subTaskStatus);
                                    subTaskEntity.setSubTaskDueTime(subTaskDueTime);
                                    subTaskEntity.setDependencyNum(dependencyNum);
                                    Logger.log("taskdebug", "assigneeJsonMap2 " + subTaskEntity.getSubtaskUuid() + subtaskId + " " + assigneeArray.toString());
                                    Constants.assigneeJsonMap.put(subTaskEntity.getSubtaskUuid() + subtaskId, assigneeArray.toString());
                                    if (ChatActivity.currentGroup2.getUserType() == 0) {
                                        if (isAssignersContainsMe) {
                                            subTaskEntityList.add(subTaskEntity);
                                        }
                                    } else {
                                        subTaskEntityList.add(subTaskEntity);
                                    }

                                }

                                Collections.sort(subTaskEntityList, SortUtils.SubTaskEntitySeqSortComparator);

                                // A reply for a different taskMId changes nothing on taskEntity.
                                // The counter and list below are then rebuilt from the list
                                // taskEntity already had.
                                if (taskEntity != null) {
                                    if (taskEntity.getTaskMId() == taskMId) {
                                        taskEntity.setTaskMStartTime(taskMStartTime);
                                        taskEntity.setTaskMEndTime(taskMEndTime);
                                        taskEntity.setTaskMDueTime(taskMDueTime);

                                        taskEntity.setTaskMStartUserName(taskMStartUserName);
                                        taskEntity.setTaskMEndUserName(taskMEndUserName);
                                        taskEntity.setTaskMStartUserId(taskMStartUserId);
                                        taskEntity.setTaskMEndUserId(taskMEndUserId);
                                        taskEntity.setTaskMDueTime(taskMDueTime);

                                        taskEntity.setTaskMStatus(taskMStatus);
                                        taskEntity.setSubTaskList(subTaskEntityList);
                                    }
                                }
                                // Recounts completed subtasks from the task's current list so the
                                // "(done/total)" header matches what the adapter is about to draw.
                                int seatCount = 0;
                                for (int i = 0; i < taskEntity.getSubTaskList().size(); i++) {
                                    if (taskEntity.getSubTaskList().get(i).getSubTaskStatus() == statusCompleted) {
                                        seatCount++;
                                    }
                                }
                                String infoStr = getString(R.string.TaskDetailsActivity_str1);
                                subTaskInfoText.setText(Html.fromHtml(infoStr + "(<font color=\"#94da74\">" + seatCount + "</font>/" + taskEntity.getSubTaskList().size() + ")"));
                                // Clearing and refilling keeps the same list object the adapter
                                // was built with; notifyDataSetChanged then redraws it.
                                subTaskList.clear();
                                subTaskList.addAll(taskEntity.getSubTaskList());
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (resultcode == 11008) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                                builder.setMessage(R.string.taskM_error1);
                                builder.setTitle(R.string.dialog_title);

                                //点击返回回到聊天界面
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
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
                            } else if (resultcode == 11006) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                                builder.setMessage(R.string.taskM_error1);
                                builder.setTitle(R.string.dialog_title);

                                //点击返回回到聊天界面
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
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
                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                                builder.setMessage(R.string.taskM_error2);
                                builder.setTitle(R.string.dialog_title);

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(true);

                                builder.create().show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == 3) {
                    // Dismisses endTaskDialog first, whatever the reply says. A resultCode of 1
                    // for the shown task closes this screen; error codes get the same dialogs as
                    // message 1.
                    if (endTaskDialog != null && endTaskDialog.isShowing()) {
                        endTaskDialog.dismiss();
                    }
                    try {
                        String result = msg.getData().getString("data");
                        JSONObject jsonObject = new JSONObject(result);
                        int resultcode = jsonObject.getInt("resultCode");
                        if (resultcode == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            long taskMId = data.getLong("taskMId");
                            int status = data.getInt("status");
                            if (taskMId == taskEntity.getTaskMId()) {
                                finish();
                            }
                        } else if (resultcode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);


                            //点击返回回到聊天界面
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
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

                        } else if (resultcode == 11006) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);


                            //点击返回回到聊天界面
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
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

                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);


                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);

                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 4) {

                    // A failure stops any list spinner, then closes the first wait dialog that is
                    // showing. If none is showing, no error is shown, and the method returns
                    // early after calling super.
                    if (subTaskListView != null) {
                        subTaskListView.completeRefresh();
                    }
                    if (endTaskDialog != null && endTaskDialog.isShowing()) {
                        endTaskDialog.dismiss();
                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    } else if (dueTimeDialog != null && dueTimeDialog.isShowing()) {
                        dueTimeDialog.dismiss();
                    } else if (historyDialog != null && historyDialog.isShowing()) {
                        historyDialog.dismiss();
                    } else {
                        super.handleMessage(msg);
                        return;
                    }
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);


                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);

                    builder.create().show();

                } else if (msg.what == 5) {
                    // historyDialog and the list's refresh spinner are cleared before resultCode
                    // is checked, so they stop on an error reply too. If parsing fails before that
                    // point, they stay up.
                    try {
                        String result = msg.getData().getString("data");
                        JSONObject jsonObject = new JSONObject(result);
                        int resultcode = jsonObject.getInt("resultCode");
                        if (historyDialog != null && historyDialog.isShowing()) {
                            historyDialog.dismiss();
                        }

                        if (subTaskListView != null) {
                            subTaskListView.completeRefresh();
                        }

                        if (resultcode == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            long total = data.getLong("total");
                            JSONArray operation = data.getJSONArray("operation");
                            List<SubTask> history = new ArrayList<SubTask>();
                            // Each operation becomes a SubTask flagged as history, whose
                            // description is "text, formatted time", and these are handed to the
                            // adapter together.
                            for (int i = 0; i < operation.length(); i++) {
                                JSONObject json1 = operation.getJSONObject(i);
                                String operationDescription = json1.getString("operationDescription");
                                long time = json1.getLong("time");
                                Date date = new Date(time);
                                DateFormat format = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
                                String timeDate = format.format(date);
                                SubTask subtask = new SubTask();
                                subtask.setHistory(true);
                                subtask.setHistoryDescription(operationDescription + ", " + timeDate);
                                history.add(subtask);
                            }
                            // Load-more is turned off once the entries received equal the server's
                            // total. For example, total 20 with 20 received disables it, and total
                            // 45 with 20 received keeps it on.
                            if (history.size() == total) {
                                if (subTaskListView != null) {
                                    subTaskListView.setLoadMoreEnable(false);
                                }
                            } else {
                                if (subTaskListView != null) {
                                    subTaskListView.setLoadMoreEnable(true);
                                }
                            }
                            Logger.log("taskdebug", "history=" + history.size());
                            adapter.updateHistory(history);
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);


                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);

                            builder.create().show();
                        }
                    } catch (Exception e) {
                        // Any exception in this branch is logged under "taskdebug" and printed.
                        // When it happens after the dismissals above, the user sees no error
                        // dialog.
                        Logger.log("taskdebug", "history error=" + e.toString());
                        e.printStackTrace();
                    }
                } else if (msg.what == 6) {
                    // On a resultCode of 1, the new due time is applied only when the reply's
                    // taskMId is the shown task, and the row is redrawn with the same rules
                    // initData uses: a time above 0 shows "label: time", while 0 either hides the
                    // row for a completed task or shows the bare label.
                    try {
                        String result = msg.getData().getString("data");
                        JSONObject jsonObject = new JSONObject(result);
                        int resultcode = jsonObject.getInt("resultCode");
                        if (resultcode == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int modifyType = data.getInt("modifyType");
                            long taskMId = data.getLong("taskMId");
                            long dueTime = data.getLong("dueTime");
                            if (dueTimeDialog != null && dueTimeDialog.isShowing()) {
                                dueTimeDialog.dismiss();
                            }
                            if (taskEntity.getTaskMId() == taskMId) {
                                taskEntity.setTaskMDueTime(dueTime);
                                if (taskEntity.getTaskMDueTime() > 0) {
                                    dueTimeView.setVisibility(View.VISIBLE);

                                    DateFormat format = new SimpleDateFormat(getString(R.string.date_format1) + " " +
                                            getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                                    String timeDate = format.format(new Date(taskEntity.getTaskMDueTime()));
                                    dueTimeText.setText(getString(R.string.TaskDetailsAdapter_str5) + ": " + timeDate);
                                } else {
                                    if (taskEntity.getTaskMStatus() == statusCompleted) {
                                        dueTimeView.setVisibility(View.GONE);
                                    } else {
                                        dueTimeText.setText(getString(R.string.TaskDetailsAdapter_str5));
                                        dueTimeView.setVisibility(View.VISIBLE);
                                    }

                                }
                            }

                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);


                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);

                            builder.create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 7) {
                    // Scheduled 500 ms after the first resume to put the scroll view back at the
                    // top.
                    try {
                        if (scrollView != null) {
                            scrollView.scrollTo(0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Reached after every branch except the early return in message 4, which makes its
                // own super call.
                super.handleMessage(msg);
            }
        };
    }

    //界面上面按钮的点击事件
    //1发送任务，2返回，3新增任务，4界面滚动的监听事件
    public void initListener() {
        // Wires the scroll, due-time, add, back and send controls. When scrollView reports
        // reaching the bottom, the list is asked to load more, which leads to onLoadingMore set in
        // initView.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void scroll(boolean isBottom, int y) {
                if (isBottom) {
                    subTaskListView.loadMorewData();
                }
            }

        });
        // The due-time picker is bound only when the task is open at setup; a task completed later
        // loses it through onTaskClosed.
        if (taskEntity.getTaskMStatus() != statusCompleted) {
            dueTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The picker starts at the current date. Both the clear and set actions check
                    // the offline flag before showing dueTimeDialog and sending the change, whose
                    // reply arrives as message 6.
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                            .setShowClearDialogListener(new SlideDateTimeListener() {
                                // Clearing sends 0 in the same argument position where
                                // onDateTimeSet sends the chosen time. Message 6 then treats a due
                                // time of 0 as "no due time".
                                @Override
                                public void onClearTime() {

                                    // 网络异常后不在请求
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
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
                                    // The dialog is shown only if it is not already up, so
                                    // repeated actions do not stack wait dialogs.
                                    httpApi.modifyTaskMandSubTaskDueTime(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum,
                                            taskEntity.getTaskMId(), 0, 0, 1);
                                    super.onClearTime();
                                }

                                // Sends the chosen Date as epoch milliseconds. The task's due-time
                                // row changes only when message 6 reports success.
                                @Override
                                public void onDateTimeSet(Date date) {
                                    // 网络异常后不在请求
                                    if (Constants.isOffline) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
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
                                    httpApi.modifyTaskMandSubTaskDueTime(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum,
                                            taskEntity.getTaskMId(), 0, date.getTime(), 1);
                                }

                                @Override
                                public void onDateTimeCancel() {

                                }

                            }).setInitialDate(new Date())
                            .build()
                            .show();
                }
            });
        }

        // When online, opens AddSubTaskInStartedTask with request code 2. onActivityResult
        // refetches the subtask list when that screen returns result 1.
        addTaskButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 网络异常后不在请求
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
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

                //创建新的子任务
                Intent intent = new Intent(TaskDetailsActivity.this, AddSubTaskInStartedTask.class);

                intent.putExtra("taskMId", taskEntity.getTaskMId());
                // Attaches the list as currently shown to taskEntity so the Serializable extra
                // carries it to the add screen.
                taskEntity.setSubTaskList(subTaskList);
                intent.putExtra("taskEntity", taskEntity);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskDetailsActivity.this.onBackPressed();
            }
        });
        // Builds a confirmation dialog with a text input. Its message is chosen by whether every
        // subtask is completed, with the escaped task title shown in bold.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < subTaskList.size() && subTaskList.get(i).getReportStatus() == statusCompleted; i++) {
                }
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
                String title = taskEntity.getTaskMName();
                // The title is escaped and its newlines are turned into <br> because the message
                // is parsed with Html.fromHtml. For example, "a<b" followed by a newline and "c"
                // becomes "a&lt;b<br>c".
                if (title != null && !title.equals("")) {
                    title = title.replace("<", "&lt;").replace(">", "&gt;");
                    title = title.replace("\n", "<br>");
                }
                // 所有子任务都已完成时使用另一条提示
                boolean allCompleted = true;
                // An empty subtask list leaves allCompleted true, so a task without subtasks gets
                // the "all completed" message.
                for (int i = 0; i < subTaskList.size(); i++) {
                    if (subTaskList.get(i).getSubTaskStatus() != statusCompleted) {
                        allCompleted = false;
                        break;
                    }
                }
                if (allCompleted) {
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.SubTaskDetailsActivity_str4).replace("[%1]",
                            "<b>" + title + "</b>")));
                } else {
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.SubTaskDetailsActivity_str24).replace("[%1]",
                            "<b>" + title + "</b>")));
                }
                builder.setTitle(R.string.SubTaskDetailsActivity_str6);
                builder.setEditHint(getString(R.string.SubTaskDetailsActivity_str8), 512);
                builder.setPositiveButton(R.string.SubTaskDetailsActivity_str7, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation closes before the offline check, so when offline only
                        // the network-error dialog remains on screen.
                        dialog.dismiss();
                        // 网络异常后不在请求
                        if (Constants.isOffline) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TaskDetailsActivity.this);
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
                        endTaskDialog.show();
                        // builder here is the outer confirmation builder, because the offline
                        // builder is declared inside the if block. Its input text is sent with
                        // endTaskM, and the reply arrives as message 3.
                        httpApi.endTaskM(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId(),
                                builder.getMessageInput());

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    //相关配置和界面的加载
    public void initView() {
        // Finds the views and creates the due-time and end-task wait dialogs. It also sets the
        // list's load-more handler, which asks for historyList.size() + 20 entries, so 20 held
        // asks for 40. When offline, the handler completes the refresh at once so the spinner
        // stops.
        dueTimeDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        dueTimeDialog.setCancelable(true);
        dueTimeDialog.setCanceledOnTouchOutside(true);
        endTaskDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        endTaskDialog.setCancelable(true);
        endTaskDialog.setCanceledOnTouchOutside(true);
        addDueTimeLayout = findViewById(R.id.add_due_time_right_lay);
        scrollView = (MyScrollView) findViewById(R.id.my_scroll_view);
        scrollView.setCanPullUP(true);
        sendButton = (TextView) findViewById(R.id.tv_send);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.TaskDetailsActivity_str5);
        titleText.setVisibility(View.VISIBLE);
        subTaskListView = (CustomRefreshListView) findViewById(R.id.lv_sub_tasks);
        subTaskListView.setLoadMoreEnable(true);
        subTaskListView.setSuperMeasure(true);
        subTaskListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {

            @Override
            public void onPullRefresh() {

            }

            @Override
            public void onLoadingMore() {
                if (!Constants.isOffline) {
                    httpApi.getTaskMAndSubtaskHistory(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId(), 1, 0, historyList.size() + 20);
                } else {
                    // Without this call, the load-more spinner would stay up when offline, because
                    // no request is sent and so no reply arrives to stop it.
                    subTaskListView.completeRefresh();
                }
            }
        });

        taskNameText = (TextView) findViewById(R.id.tv_task_name);
        addTaskButton = (ImageView) findViewById(R.id.iv_add_task);
        sendTimeText = (TextView) findViewById(R.id.tv_send_time);
        senderNameText = (TextView) findViewById(R.id.tv_sender_name);
        endView = findViewById(R.id.end_view);
        enderNameText = (TextView) findViewById(R.id.tv_ender_name);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        dueTimeView = findViewById(R.id.due_time_view);
        dueTimeText = (TextView) findViewById(R.id.tv_due_time_info);
        sendButton.setText(R.string.TaskDetailsActivity_str4);
        subTaskInfoText = (TextView) findViewById(R.id.tv_sub_task_info);
    }

    //从新子任务界面返回（子任务填完之后）
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("taskdebug", "onActivityResult resultCode=" + resultCode);
        // Request 1 with result 1 and data comes back from SubTaskDetailsActivity: it recounts and
        // redraws from taskEntity's current list without a request. Request 2 with result 1
        // refetches the subtask list through message 2. Android calls onResume after this method,
        // so reloadData runs after either branch as well.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            Logger.log("taskdebug", "onActivityResult 1");
            try {
                Bundle bundle = data.getExtras();
                Logger.log("taskdebug", "onActivityResult 2 subTaskId=" + data.getLongExtra("subTaskId", 0));
                int seatCount = 0;
                for (int i = 0; i < taskEntity.getSubTaskList().size(); i++) {
                    if (taskEntity.getSubTaskList().get(i).getSubTaskStatus() == statusCompleted) {
                        seatCount++;
                    }
                }
                String infoStr = getString(R.string.TaskDetailsActivity_str1);
                subTaskInfoText.setText(Html.fromHtml(infoStr + "(<font color=\"#94da74\">" + seatCount + "</font>/" + taskEntity.getSubTaskList().size() + ")"));
                if (adapter != null) {

                    // Applies the same send and add button visibility rule as initData, using
                    // taskEntity's current status and start user.
                    if (ChatActivity.currentGroup2.getUserType() != 0 && taskEntity.getTaskMStatus() != statusCompleted && taskEntity.getTaskMStartUserId() == Constants.shortNum) {
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        if (ChatActivity.currentGroup2.getUserType() == 0) {
                            addTaskButton.setVisibility(View.GONE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                // Any failure in the redraw is logged under "taskdebug" and printed rather than
                // thrown.
                Logger.log("taskdebug", "onActivityResult error" + e.toString());
                e.printStackTrace();
            }

        } else if (requestCode == 2 && resultCode == 1) {
            //新增任务后请求
            httpApi.getSubTaskList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId());
        }
        // Passes every result on to the superclass as well, including the two request codes
        // handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
