/*
 * Lets the user build or edit a task made of an ordered list of subtasks and save it to the
 * server. A ReportDetail comes from the intent extras, or a blank one is made. For an existing
 * task, its subtasks are rebuilt from a cached template JSON kept in Constants. The list is shown
 * in a swipeable list view whose actions move a subtask up or down or delete it, renumbering the
 * seq of every subtask after each change. Tapping a row or the add button opens AddSubTaskActivity
 * for a result, and onActivityResult merges the returned subtask back by UUID. Saving runs a
 * create or modify call on a shared thread pool; the HttpAPIUtils callbacks post responses as
 * messages 1 to 5 to the handler, which dismisses the matching loading dialog and shows the
 * outcome.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.CreateOrEditTaskAdapter;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

/**
 * Screen state lives in fields shared by the click listener, the adapter callbacks, the handler
 * and onActivityResult, so a change to one list or flag is seen by all of these paths.
 */
public class CreateOrEditTaskActivity extends BaseActivity implements View.OnClickListener {
    TextView titleText;
    ImageView backButton;

    TextView emptyTipsText;

    /**
     * Swipeable list of subtasks; initViews sets it to slide in both directions, which exposes the
     * move-up, move-down and delete actions handled by the adapter callbacks in loadTaskData.
     */
    DisableLoadMoreSlideListView subTaskListView;
    CreateOrEditTaskAdapter adapter;

    EditText taskNameEdit;

    /**
     * Built once by initApiUtils; the 11006 and 11007 dialog handlers set it to null just before
     * finishing the activity.
     */
    HttpAPIUtils apiUtils;
    /**
     * The task being edited. It is replaced wholesale when AddSubTaskActivity returns a
     * taskEntity, and it is given the current subTasks list before each launch of that activity so
     * the editor sees the latest order.
     */
    ReportDetail taskEntity;
    /**
     * Working, seq-ordered list behind the adapter. After each reorder, delete or merge, seq is
     * renumbered from 0 so that sorting by seq keeps the list order shown to the user.
     */
    List<SubTask> subTasks = new ArrayList<>();

    TextView addTaskText;
    ImageView addTaskButton;
    TextView sendButton;

    /**
     * Three separate loading dialogs let the handler tell which request is pending: main for save,
     * subTask for the template list, detail for one subtask's details. Every response handler
     * checks isShowing first, so a dialog the user cancelled makes the late response be ignored.
     */
    ContentDialog mainLoadingDialog;
    ContentDialog subTaskLoadingDialog;
    ContentDialog detailLoadingDialog;
    /**
     * Created at the end of loadTaskData on the thread running onCreate. Callbacks check it for
     * null, so responses arriving before it exists are dropped.
     */
    Handler handler;
    /**
     * The subtask the user last tapped, or a fresh SubTask when adding. The template and detail
     * responses use it to decide which subtask to open in the editor.
     */
    SubTask currentSubTask = null;

    /**
     * Set by the global layout listener from onResume: true when the visible frame is more than
     * 80% of the window height, false otherwise. Save success and back press toggle the soft input
     * when it is false.
     */
    boolean isKeyboardShown = true;
    /**
     * Guards onResume so the layout listener is attached only once, even though onResume runs on
     * every return to the screen.
     */
    boolean layoutListenerAdded = false;

    /**
     * Both are 1. onActivityResult acts only when the request and result codes both match these
     * and data is not null.
     */
    final int subTaskRequestCode = 1;
    final int subTaskResultCode = 1;

    /**
     * Holds the last subtask-template response that had resultCode 1. It stays empty until
     * getSubtaskTpls_res succeeds, and it is passed to AddSubTaskActivity as "JsonData".
     */
    String subTaskTplJson = "";

    /**
     * initViews must run first because bindListeners and loadTaskData dereference the view fields
     * it assigns. initApiUtils runs before loadTaskData, but the handler its callbacks need only
     * exists once loadTaskData finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_or_edit_task);
        // Stores this activity in a shared static context so other code reading Constants.mContext
        // uses this screen; onResume sets it again when the user returns.
        Constants.mContext = this;
        initViews();
        bindListeners();
        initApiUtils();
        loadTaskData();
    }

    /**
     * Fills the screen from the intent's ReportDetail. For a known task it rebuilds subtasks from
     * the cached template JSON, then builds the adapter with its swipe actions, sets the title,
     * name and count labels, and finally creates the handler that processes every network
     * response.
     */
    public void loadTaskData() {
        Intent intent = getIntent();
        if (intent != null) {
            taskEntity = (ReportDetail) intent.getSerializableExtra("taskEntity");
        }
        // With no task in the intent, the screen starts blank in create mode and skips template
        // parsing.
        if (taskEntity == null) {
            taskEntity = new ReportDetail();
        } else {
            try {
                // The cached template is looked up by the report id as a string. Any failure to
                // parse it, or a missing field at the top level, is caught by the outer catch
                // (Exception), which leaves the subtask list that came with the entity in place.
                String templateJson = Constants.templateTaskEntitySubtasksJsonMap.get(taskEntity.getReportId() + "");
                JSONObject jsonObject = new JSONObject(templateJson);
                int resultCode = jsonObject.getInt("resultCode");
                // Only a resultCode of 1 rebuilds the list; any other code keeps the entity's own
                // subtasks.
                if (resultCode == 1) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    long taskMTplId = dataObject.getLong("taskMTplId");
                    JSONArray subTasksObj = dataObject.getJSONArray("subtasks");
                    List<SubTask> subTaskEntities = new ArrayList<>();
                    for (int i = 0; i < subTasksObj.length(); i++) {
                        // Each subtask is parsed in its own try, so one entry with a missing
                        // required field is logged and skipped while the rest are still added.
                        try {
                            JSONObject subTaskJsonObject = subTasksObj.getJSONObject(i);
                            long subtaskId = subTaskJsonObject.getLong("subtaskId");
                            int seq = subTaskJsonObject.getInt("subtaskSqe");
                            String name = subTaskJsonObject.getString("subtaskName");
                            int type = subTaskJsonObject.getInt("subtaskType");
                            String subtaskUuid = subTaskJsonObject.getString("subtaskUuid");
                            // reportTplId is optional per subtask: when it is absent, the
                            // exception is printed and the template id stays 0 instead of dropping
                            // the subtask.
                            long subtaskTplId2 = 0;
                            try {
                                subtaskTplId2 = subTaskJsonObject.getLong("reportTplId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            List<SchoolContact> contactList = new ArrayList<>();
                            String assigneeJson = "";
                            // The assignees are kept as the raw JSON array text and stored in
                            // Constants.assigneeJsonMap below. When the key is absent, the stored
                            // value is an empty string.
                            if (subTaskJsonObject.has("subtaskAssginees")) {
                                JSONArray assigneeArray = subTaskJsonObject.getJSONArray("subtaskAssginees");
                                assigneeJson = assigneeArray.toString();
                                for (int j = 0; j < assigneeArray.length(); j++) {
                                    JSONObject subTaskAssigneeJso = assigneeArray.getJSONObject(j);
                                    long userId = subTaskAssigneeJso.getLong("userId");
                                    String userName = subTaskAssigneeJso.getString("userName");

                                    SchoolContact contact = new SchoolContact(userName);
                                    contact.setUserName(userName);
                                    contact.setUserId(userId + "");
                                    contactList.add(contact);
                                }
                            }
                            // Predecessor and successor entries are lightweight SubTask objects
                            // carrying only UUID and name. removeSubTaskReferences later matches
                            // them by UUID.
                            List<SubTask> preSubtasks = new ArrayList<>();
                            if (subTaskJsonObject.has("preSubtasks")) {
                                JSONArray preSubtasksArray = subTaskJsonObject.getJSONArray("preSubtasks");
                                for (int j = 0; j < preSubtasksArray.length(); j++) {
                                    JSONObject preSubTaskJso = preSubtasksArray.getJSONObject(j);
                                    String preSubtaskName = preSubTaskJso.getString("subtaskName");
                                    String preSubtaskUuid = preSubTaskJso.getString("subtaskUuid");

                                    SubTask subTask = new SubTask();
                                    subTask.setSubTaskUuid(preSubtaskUuid);
                                    subTask.setName(preSubtaskName);
                                    preSubtasks.add(subTask);
                                }
                            }
                            List<SubTask> nextSubtasks = new ArrayList<>();
                            if (subTaskJsonObject.has("nextSubtasks")) {
                                JSONArray nextSubtasksArray = subTaskJsonObject.getJSONArray("nextSubtasks");
                                for (int j = 0; j < nextSubtasksArray.length(); j++) {
                                    JSONObject nextSubTaskJso = nextSubtasksArray.getJSONObject(j);
                                    String nextSubtaskName = nextSubTaskJso.getString("subtaskName");
                                    String nextSubtaskUuid = nextSubTaskJso.getString("subtaskUuid");
                                    SubTask subTask = new SubTask();
                                    subTask.setSubTaskUuid(nextSubtaskUuid);
                                    subTask.setName(nextSubtaskName);
                                    nextSubtasks.add(subTask);
                                }
                            }
                            // dependencyNum is read with getInt and has no fallback, so a subtask
                            // without it throws into the per-item catch and is left out of the
                            // list.
                            int dependencyNum = subTaskJsonObject.getInt("dependencyNum");
                            Logger.log("devuser", "subtaskTplId2=" + subtaskTplId2);
                            SubTask subTask = new SubTask();
                            subTask.setSubTaskId(subtaskId);
                            subTask.setSubTaskSeq(seq);
                            subTask.setName(name);
                            subTask.setSubTaskTplId(subtaskTplId2);
                            subTask.setType(type);
                            subTask.setSubTaskUuid(subtaskUuid);
                            subTask.setDependencyNum(dependencyNum);
                            subTask.setPreSubtasks(preSubtasks);
                            subTask.setNextSubtasks(nextSubtasks);
                            // The key is the subtask UUID string followed by the numeric id, for
                            // example UUID "u1" and id 42 give "u142". The detail response in
                            // handler case 5 writes under the same key.
                            Constants.assigneeJsonMap.put(subTask.getSubTaskUuid() + subtaskId, assigneeJson);
                            subTaskEntities.add(subTask);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.log("devuser", "subtaskTplId2 error=" + e.toString());
                        }
                    }
                    // Orders the rebuilt subtasks by their seq values before they are attached to
                    // the entity.
                    Collections.sort(subTaskEntities, SortUtils.SubTaskEntitySeqSortComparator);
                    // The parsed list replaces the entity's subtasks only when the template's
                    // taskMTplId equals the report id, so a cached entry for a different template
                    // changes nothing.
                    if (taskEntity.getReportId() == taskMTplId) {
                        taskEntity.setSubTaskEntities(subTaskEntities);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A positive report id means an existing task, so the title switches from the create text
        // set in initViews to the edit text.
        if (taskEntity.getReportId() > 0) {
            titleText.setText(R.string.CreateOrEditTaskActivity_str8);
        }
        // From here on, subTasks is the list the adapter is given and the one every callback
        // edits. It is sorted by seq so rows appear in stored order.
        subTasks = taskEntity.getSubTaskEntities();
        Collections.sort(subTasks, SortUtils.SubTaskEntitySeqSortComparator);
        if (subTasks.size() > 0) {
            emptyTipsText.setVisibility(View.GONE);
        } else {
            emptyTipsText.setVisibility(View.VISIBLE);
        }
        // The three slide callbacks edit subTasks in place, renumber seq from 0, re-sort, refresh
        // the adapter and then ask the list to close the open swipe row. scrollBack is wrapped in
        // try so a failure there does not undo the reorder.
        adapter = new CreateOrEditTaskAdapter(CreateOrEditTaskActivity.this, subTasks, new CreateOrEditTaskAdapter.OnTaskSlideClickListener() {

            // Moves the tapped subtask one place up. For example, with [A, B, C] and position 2, C
            // is removed and reinserted at 1, giving [A, C, B]; seq becomes 0, 1, 2, so the sort
            // keeps that order.
            @Override
            public void onFirstSlideClick(SubTask subTask, int position) {
                subTasks.remove(position);
                subTasks.add(position - 1, subTask);
                for (int i = 0; i < subTasks.size(); i++) {
                    subTasks.get(i).setSubTaskSeq(i);
                }
                Collections.sort(subTasks, SortUtils.SubTaskEntitySeqSortComparator);
                adapter.notifyDataSetChanged();
                try {
                    subTaskListView.scrollBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Deletes the tapped subtask. It first strips its UUID from every other subtask's
            // predecessor and successor lists so no dependency points at a removed item, then
            // renumbers the rest and updates the count label.
            @Override
            public void onThirdSlideClick(SubTask subTask, int position) {
                removeSubTaskReferences(subTask);
                subTasks.remove(position);
                for (int i = 0; i < subTasks.size(); i++) {
                    subTasks.get(i).setSubTaskSeq(i);
                }
                // The add label shows the count in brackets only when there is at least one
                // subtask; for example, with two left it reads the base text followed by " (2)".
                if (subTasks.size() == 0) {
                    emptyTipsText.setVisibility(View.VISIBLE);
                    addTaskText.setText(R.string.CreateOrEditTaskActivity_str4);
                } else {
                    emptyTipsText.setVisibility(View.GONE);
                    addTaskText.setText(getString(R.string.CreateOrEditTaskActivity_str4) + " (" + subTasks.size() + ")");
                }
                Collections.sort(subTasks, SortUtils.SubTaskEntitySeqSortComparator);
                adapter.notifyDataSetChanged();
                try {
                    subTaskListView.scrollBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Moves the tapped subtask one place down. For example, with [A, B, C] and position 0,
            // A is removed and reinserted at 1, giving [B, A, C], and seq is renumbered 0, 1, 2.
            @Override
            public void onSecondSlideClick(SubTask subTask, int position) {
                subTasks.remove(position);
                subTasks.add(position + 1, subTask);
                for (int i = 0; i < subTasks.size(); i++) {
                    subTasks.get(i).setSubTaskSeq(i);
                }
                Collections.sort(subTasks, SortUtils.SubTaskEntitySeqSortComparator);
                adapter.notifyDataSetChanged();
                try {
                    subTaskListView.scrollBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        subTaskListView.setAdapter(adapter);

        // The stored title is trimmed before it is shown; saving trims the edited text again
        // before sending it.
        taskNameEdit.setText(taskEntity.getReportTitle().trim());
        if (subTasks.size() == 0) {
            emptyTipsText.setVisibility(View.VISIBLE);
            addTaskText.setText(R.string.CreateOrEditTaskActivity_str4);
        } else {
            emptyTipsText.setVisibility(View.GONE);
            addTaskText.setText(getString(R.string.CreateOrEditTaskActivity_str4) + " (" + subTasks.size() + ")");
        }

        // Receives the messages that the HttpAPIUtils callbacks post, on the looper of the thread
        // that ran onCreate, so dialogs and the list are touched there. The value of what selects
        // the response: 1 subtask templates, 2 create, 3 modify, 4 request failure, 5 subtask
        // detail.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Opens the subtask editor with the template list just received. It proceeds
                    // only while the subtask loading dialog is still showing and a subtask is
                    // selected, so a cancelled wait drops the response.
                    case 1: // getSubtaskTpls_res
                    {
                        if (subTaskLoadingDialog != null && subTaskLoadingDialog.isShowing() && currentSubTask != null) {
                            Bundle childBundle = msg.getData();
                            String jsonData = childBundle.getString("data");
                            subTaskLoadingDialog.dismiss();

                            Intent intent = new Intent(CreateOrEditTaskActivity.this, AddSubTaskActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("subTaskEntity", currentSubTask);
                            // The entity is given the current list right before it is serialized,
                            // so the editor receives the latest order and edits.
                            taskEntity.setSubTaskEntities(subTasks);
                            bundle.putSerializable("taskEntity", taskEntity);
                            bundle.putString("JsonData", jsonData);
                            intent.putExtras(bundle);
                            intent.putExtra("isNeedShowAssignLay", false);
                            startActivityForResult(intent, subTaskRequestCode);
                        }
                        break;
                    }
                    // Handles the create response. Each branch acts only while the main loading
                    // dialog is showing, so after the user cancels that dialog no outcome dialog
                    // appears and, on success, the screen stays open.
                    case 2: // createCollaborateTaskTpl_res
                    {
                        try {
                            Bundle childBundle = msg.getData();
                            String jsonData = childBundle.getString("data");
                            JSONObject taskTplJsonObject = new JSONObject(jsonData);
                            int resultCode = taskTplJsonObject.getInt("resultCode");
                            // On success, the soft input is toggled when the layout listener last
                            // saw a shrunken visible frame, and then the screen closes.
                            if (resultCode == 1) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    if (!isKeyboardShown) {
                                        isKeyboardShown = true;
                                        InputMethodManager imm = (InputMethodManager) CreateOrEditTaskActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    finish();
                                }
                            } else if (resultCode == 20509) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    String htmlString = taskEntity.getReportTitle();
                                    if (htmlString != null && !htmlString.equals("")) {
                                        // For example, the title "a<b" becomes "a&lt;b", replaces
                                        // [%1] as "<b>a&lt;b</b>", and renders as bold "a<b".
                                        htmlString = htmlString.replace("<", "&lt;");
                                        htmlString = htmlString.replace(">", "&gt;");
                                        htmlString = htmlString.replace("\n", "<br>");
                                    }
                                    String showMessage = getString(R.string.taskM_error8).replace("[%1]", "<b>" + htmlString + "</b>");
                                    Spanned showMessageSpanned = Html.fromHtml(showMessage);
                                    messageDialog.setMessageSpanned(showMessageSpanned);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20512) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str5);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20513) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str4);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20514) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str6);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20505 || resultCode == 20508) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error6);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20516) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error12);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20517) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error13);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 11006) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error1);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            apiUtils = null;
                                            setResult(2);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 11007) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error1);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            apiUtils = null;
                                            setResult(2);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20506 || resultCode == 20504) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error7);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error2);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Handles the modify response with the same code-to-message mapping as the
                    // create response in case 2, including closing the screen on success and
                    // finishing with result 2 on 11006 or 11007.
                    case 3: // modifyCollaborateTaskTpl_res
                    {
                        try {
                            Bundle childBundle = msg.getData();
                            String jsonData = childBundle.getString("data");
                            JSONObject taskTplJsonObject = new JSONObject(jsonData);
                            int resultCode = taskTplJsonObject.getInt("resultCode");
                            if (resultCode == 1) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    if (!isKeyboardShown) {
                                        isKeyboardShown = true;
                                        InputMethodManager imm = (InputMethodManager) CreateOrEditTaskActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    finish();
                                }
                            } else if (resultCode == 20505 || resultCode == 20508) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error6);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20506 || resultCode == 20504) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error7);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20509) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    String htmlString = taskEntity.getReportTitle();
                                    if (htmlString != null && !htmlString.equals("")) {
                                        htmlString = htmlString.replace("<", "&lt;");
                                        htmlString = htmlString.replace(">", "&gt;");
                                        htmlString = htmlString.replace("\n", "<br>");
                                    }
                                    String showMessage = getString(R.string.taskM_error8).replace("[%1]", "<b>" + htmlString + "</b>");
                                    Spanned showMessageSpanned = Html.fromHtml(showMessage);
                                    messageDialog.setMessageSpanned(showMessageSpanned);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20512) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str5);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20513) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str4);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20514) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str6);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20516) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error12);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 20517) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error13);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 11006) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error1);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            apiUtils = null;
                                            setResult(2);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else if (resultCode == 11007) {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error1);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            apiUtils = null;
                                            setResult(2);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } else {
                                if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                                    mainLoadingDialog.dismiss();
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error2);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 4: // requestFailed
                    {
                        // Only one loading dialog is dismissed per failure, in this order. If
                        // none is showing, the user already cancelled, so no network error
                        // dialog appears and the message goes straight to the base handler.
                        if (mainLoadingDialog != null && mainLoadingDialog.isShowing()) {
                            mainLoadingDialog.dismiss();
                        } else if (subTaskLoadingDialog != null && subTaskLoadingDialog.isShowing()) {
                            subTaskLoadingDialog.dismiss();
                        } else if (detailLoadingDialog != null && detailLoadingDialog.isShowing()) {
                            detailLoadingDialog.dismiss();
                        } else {
                            super.handleMessage(msg);
                            return;
                        }
                        MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                        messageDialog.setMessageRes(R.string.network_error);
                        messageDialog.setTitleRes(R.string.dialog_title);
                        messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        messageDialog.setNegativeHidden(true);
                        messageDialog.buildAlertDialog().show();
                        break;
                    }
                    // Handles the details of one saved subtask, requested by a row tap. Nothing
                    // happens unless the detail loading dialog is still showing, so a cancelled
                    // wait discards the response.
                    case 5: // getTaskMTplSubtaskDetail_res
                    {
                        if (detailLoadingDialog != null && detailLoadingDialog.isShowing()) {
                            detailLoadingDialog.dismiss();
                            try {
                                Bundle childBundle = msg.getData();
                                String jsonData = childBundle.getString("data");
                                JSONObject taskTplJsonObject = new JSONObject(jsonData);
                                int resultCode = taskTplJsonObject.getInt("resultCode");
                                if (resultCode == 1) {
                                    JSONObject dataObject = taskTplJsonObject.getJSONObject("data");
                                    long subtaskId = dataObject.getLong("subtaskId");
                                    String subtaskName = dataObject.getString("subtaskName");
                                    int subtaskType = dataObject.getInt("subtaskType");
                                    long tplId = dataObject.getLong("reportTplId");
                                    String tplName = dataObject.getString("reportTplName");
                                    String subTaskTplContent = dataObject.getString("subtaskContent");
                                    List<SchoolContact> contactList = new ArrayList<>();
                                    String assigneeJson = "";
                                    if (dataObject.has("subtaskAssginees")) {
                                        JSONArray assigneeArray = dataObject.getJSONArray("subtaskAssginees");
                                        assigneeJson = assigneeArray.toString();
                                        for (int j = 0; j < assigneeArray.length(); j++) {
                                            JSONObject subTaskAssigneeJso = assigneeArray.getJSONObject(j);
                                            long userId = subTaskAssigneeJso.getLong("userId");
                                            String userName = subTaskAssigneeJso.getString("userName");

                                            SchoolContact contact = new SchoolContact(userName);
                                            contact.setUserName(userName);
                                            contact.setUserId(userId + "");
                                            contactList.add(contact);
                                        }
                                    }
                                    // The details are copied only onto the subtask they were
                                    // requested for, matched by id, so a response for an earlier
                                    // tap cannot overwrite a different selection.
                                    if (currentSubTask != null && currentSubTask.getSubTaskId() == subtaskId) {
                                        currentSubTask.setSubTaskContent(subTaskTplContent);
                                        currentSubTask.setType(subtaskType);
                                        currentSubTask.setName(subtaskName);
                                        currentSubTask.setSubTaskTplId(tplId);
                                        currentSubTask.setSubtaskTplName(tplName);
                                        Constants.assigneeJsonMap.put(currentSubTask.getSubTaskUuid() + subtaskId, assigneeJson);
                                        // Marking the details as fetched makes the next tap on
                                        // this row open the editor directly, without another
                                        // request.
                                        currentSubTask.setSubTaskDetailsFetched(true);
                                    }
                                    Intent intent = new Intent(CreateOrEditTaskActivity.this, AddSubTaskActivity.class);
                                    intent.putExtra("isNeedShowAssignLay", false);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("subTaskEntity", currentSubTask);
                                    taskEntity.setSubTaskEntities(subTasks);
                                    bundle.putSerializable("taskEntity", taskEntity);
                                    // Passes the cached template list, which is empty until a
                                    // template response with resultCode 1 has arrived.
                                    bundle.putString("JsonData", subTaskTplJson);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, subTaskRequestCode);
                                } else if (resultCode == 2) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error2);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20505 || resultCode == 20508) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error6);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20506 || resultCode == 20504) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error7);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20505 || resultCode == 20508) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error6);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20509) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    String htmlString = taskEntity.getReportTitle();
                                    if (htmlString != null && !htmlString.equals("")) {
                                        htmlString = htmlString.replace("<", "&lt;");
                                        htmlString = htmlString.replace(">", "&gt;");
                                        htmlString = htmlString.replace("\n", "<br>");
                                    }
                                    String showMessage = getString(R.string.taskM_error8).replace("[%1]", "<b>" + htmlString + "</b>");
                                    Spanned showMessageSpanned = Html.fromHtml(showMessage);
                                    messageDialog.setMessageSpanned(showMessageSpanned);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20512) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str5);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20514) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.teamx_str6);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20516) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error12);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 20517) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error13);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 11006) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error1);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            apiUtils = null;
                                            setResult(2);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else if (resultCode == 11007) {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error1);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            apiUtils = null;
                                            setResult(2);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                } else {
                                    MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                                    messageDialog.setMessageRes(R.string.taskM_error2);
                                    messageDialog.setTitleRes(R.string.dialog_title);
                                    messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    messageDialog.setNegativeHidden(true);
                                    messageDialog.buildAlertDialog().show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
                // Runs after every case except the failure case that returned early; the plain
                // Handler base method does nothing with the message.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Creates the API helper once; a later call leaves an existing helper in place. Each result
     * callback wraps the JSON in a Bundle under "data" and posts it to the handler with its
     * message number, so parsing and UI work happen in handleMessage.
     */
    public void initApiUtils() {
        if (apiUtils == null) {
            apiUtils = new HttpAPIUtils(new HttpCallback() {

                @Override
                public void requestFailed(long groupID) {
                    // The failure callback posts message 4 with no data; the handler works out
                    // which request failed from whichever loading dialog is showing.
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                }

                @Override
                public void getTaskMTpls_res(long groupID, String json) {
                }

                @Override
                public void modifyCollaborateTaskTpl_res(long groupID, String json) {
                    if (handler != null) {
                        android.os.Message handlerMsg = new android.os.Message();
                        handlerMsg.what = 3;
                        Bundle childBundle = new Bundle();
                        childBundle.putString("data", json);
                        handlerMsg.setData(childBundle);
                        handler.sendMessage(handlerMsg);
                    }
                }

                @Override
                public void createCollaborateTaskTpl_res(long groupID, String json) {
                    if (handler != null) {
                        android.os.Message handlerMsg = new android.os.Message();
                        handlerMsg.what = 2;
                        Bundle childBundle = new Bundle();
                        childBundle.putString("data", json);
                        handlerMsg.setData(childBundle);
                        handler.sendMessage(handlerMsg);
                    }
                }

                // Unlike the other callbacks, this one parses the response here and posts only
                // when resultCode is 1. Any other code, or unreadable JSON, posts nothing, so no
                // handler message follows.
                @Override
                public void getSubtaskTpls_res(long groupID, String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 1) {
                            // The successful template list is cached before posting so later
                            // editor launches from row taps can pass it along too.
                            subTaskTplJson = json;
                            if (handler != null) {
                                android.os.Message handlerMsg = new android.os.Message();
                                handlerMsg.what = 1;
                                Bundle childBundle = new Bundle();
                                childBundle.putString("data", json);
                                handlerMsg.setData(childBundle);
                                handler.sendMessage(handlerMsg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Forwards the detail response unparsed as message 5; the handler checks its
                // resultCode.
                @Override
                public void getTaskMTplSubtaskDetail_res(long groupID, String json) {
                    if (handler != null) {
                        android.os.Message handlerMsg = new android.os.Message();
                        handlerMsg.what = 5;
                        Bundle childBundle = new Bundle();
                        childBundle.putString("data", json);
                        handlerMsg.setData(childBundle);
                        handler.sendMessage(handlerMsg);
                    }
                }
            });
        }
    }

    /**
     * The activity itself handles back, add and save clicks in onClick; row taps open the tapped
     * subtask for editing.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this);

        addTaskButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        subTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the detail response and onActivityResult can work on the same
                // subtask.
                currentSubTask = subTasks.get(position);
                if (taskEntity.getReportId() > 0) {
                    // For a saved task, a subtask with a server id whose details were not yet
                    // loaded is fetched first, and handler case 5 opens the editor. A subtask with
                    // id 0, or one already fetched, opens at once.
                    if (currentSubTask.getSubTaskId() != 0 && !currentSubTask.isSubTaskDetailsFetched()) {
                        detailLoadingDialog.show();
                        // The request uses the group of ChatActivity.currentGroup2 and
                        // Constants.shortNum together with the subtask id.
                        apiUtils.getTaskMTplSubtaskDetail(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, currentSubTask.getSubTaskId());
                    } else {
                        Intent intent = new Intent(CreateOrEditTaskActivity.this, AddSubTaskActivity.class);
                        intent.putExtra("isNeedShowAssignLay", false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("subTaskEntity", currentSubTask);
                        taskEntity.setSubTaskEntities(subTasks);
                        bundle.putSerializable("taskEntity", taskEntity);
                        bundle.putString("JsonData", subTaskTplJson);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, subTaskRequestCode);
                    }
                } else {
                    // For a task not yet saved, the editor opens without any template JSON in its
                    // bundle.
                    Intent intent = new Intent(CreateOrEditTaskActivity.this, AddSubTaskActivity.class);
                    intent.putExtra("isNeedShowAssignLay", false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("subTaskEntity", currentSubTask);
                    taskEntity.setSubTaskEntities(subTasks);
                    bundle.putSerializable("taskEntity", taskEntity);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, subTaskRequestCode);
                }
            }
        });
    }

    /**
     * Finds the views, sets the create-mode title and Save label, and builds the loading dialogs.
     * Every other method expects these fields to be set, so this must run first.
     */
    public void initViews() {
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.CreateOrEditTaskActivity_str1);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);


        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setText(R.string.Save);
        sendButton.setTextColor(getResources().getColor(R.color.bluex));
        sendButton.setVisibility(View.VISIBLE);

        emptyTipsText = (TextView) findViewById(R.id.tv_create_info);

        taskNameEdit = (EditText) findViewById(R.id.et_task_name);
        // Caps the task name at 255 characters as it is typed.
        taskNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        subTaskListView = (DisableLoadMoreSlideListView) findViewById(R.id.lv_sub_task);
        // Sliding in both directions exposes the move and delete actions that the adapter reports
        // through its three callbacks.
        subTaskListView.initSlideMode(SlideListView2.MOD_BOTH);
        subTaskListView.setSuperMeasure(true);

        addTaskButton = (ImageView) findViewById(R.id.iv_add_task);
        addTaskText = (TextView) findViewById(R.id.tv_add_task);

        // All three dialogs use the same layout and can be cancelled by back or an outside touch;
        // cancelling one makes its response be ignored by the handler's isShowing checks.
        mainLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        mainLoadingDialog.setCancelable(true);
        mainLoadingDialog.setCanceledOnTouchOutside(true);

        subTaskLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        subTaskLoadingDialog.setCancelable(true);
        subTaskLoadingDialog.setCanceledOnTouchOutside(true);

        detailLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        detailLoadingDialog.setCancelable(true);
        detailLoadingDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Removes every predecessor and successor entry whose UUID equals the given subtask's UUID,
     * across all subtasks in the list, so no dependency is left pointing at it. The subtask itself
     * is not removed here.
     */
    public void removeSubTaskReferences(SubTask subTask) {
        String subTaskUuid = subTask.getSubTaskUuid();
        for (int i = 0; i < subTasks.size(); i++) {
            SubTask task = subTasks.get(i);
            List<SubTask> preSubtasks = task.getPreSubtasks();
            for (int j = 0; j < preSubtasks.size(); j++) {
                SubTask preTask = preSubtasks.get(j);
                if (preTask.getSubTaskUuid().equals(subTaskUuid)) {
                    preSubtasks.remove(j);
                    // Stepping back after a removal re-checks the index that the next element has
                    // shifted into. For example, with [X, X, Y] and X removed at 0, index 0 is
                    // checked again and the second X is removed too.
                    j--;
                }
            }
            List<SubTask> nextSubtasks = task.getNextSubtasks();
            for (int n = 0; n < nextSubtasks.size(); n++) {
                SubTask nextTask = nextSubtasks.get(n);
                if (nextTask.getSubTaskUuid().equals(subTaskUuid)) {
                    nextSubtasks.remove(n);
                    n--;
                }
            }
        }
    }

    /**
     * Merges the subtask returned by AddSubTaskActivity into the list: an existing UUID replaces
     * that entry, otherwise the subtask gets a new UUID and is appended. The list is then
     * renumbered, sorted and redrawn. Any exception, including a result bundle without a subtask,
     * is logged and leaves the list as it was at that point.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("devuser", "onActivityResult Create resultCode=" + resultCode);
        // Results from other requests, other result codes or without data pass straight to the
        // base class.
        if (requestCode == subTaskRequestCode && resultCode == subTaskResultCode && data != null) {
            Logger.log("devuser", "onActivityResult Create 1");
            try {
                Bundle bundle = data.getExtras();
                SubTask task = (SubTask) bundle.getSerializable("subTaskEntity");
                ReportDetail report = (ReportDetail) bundle.getSerializable("taskEntity");
                if (report != null) {
                    taskEntity = report;
                    // The list is cleared and refilled rather than reassigned, so the field keeps
                    // referring to the list object that was passed to the adapter.
                    subTasks.clear();
                    subTasks.addAll(taskEntity.getSubTaskEntities());
                    Logger.log("devuser", "onActivityResult Create 2");
                }
                boolean isAddSubTask = true;
                Logger.log("devuser", "onActivityResult Create 3");
                // Matching is by UUID: a blank or missing UUID always adds, and a UUID not found
                // in the list is replaced by a fresh one before the subtask is appended.
                if (task.getSubTaskUuid() != null && !task.getSubTaskUuid().equals("")) {
                    for (int i = 0; i < subTasks.size(); i++) {
                        if (subTasks.get(i).getSubTaskUuid().equals(task.getSubTaskUuid())) {
                            isAddSubTask = false;
                            subTasks.set(i, task);
                            break;
                        }
                    }
                    if (isAddSubTask) {
                        task.setSubTaskUuid(UUIDUtils.getUUID());
                        subTasks.add(task);
                    }
                } else {
                    task.setSubTaskUuid(UUIDUtils.getUUID());
                    subTasks.add(task);
                }
                // Seq is renumbered 0..n-1 after every merge; for example, three subtasks plus a
                // new one give seq 0 to 3 and a label ending " (4)".
                for (int j = 0; j < subTasks.size(); j++) {
                    subTasks.get(j).setSubTaskSeq(j);
                }
                Collections.sort(subTasks, SortUtils.SubTaskEntitySeqSortComparator);

                if (adapter != null) {
                    if (subTasks.size() > 0) {
                        emptyTipsText.setVisibility(View.GONE);
                    } else {
                        emptyTipsText.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls to the end only when a subtask was added, so an edited row does not
                    // jump the list.
                    if (subTaskListView != null && isAddSubTask) {
                        subTaskListView.setSelection(subTasks.size());
                    }
                }
                if (subTasks.size() == 0) {
                    emptyTipsText.setVisibility(View.VISIBLE);
                    addTaskText.setText(R.string.CreateOrEditTaskActivity_str4);
                } else {
                    emptyTipsText.setVisibility(View.GONE);
                    addTaskText.setText(getString(R.string.CreateOrEditTaskActivity_str4) + " (" + subTasks.size() + ")");
                }

                // Keeps the entity's subtask list in step with the merged list before the final
                // redraw.
                taskEntity.setSubTaskEntities(subTasks);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Logger.log("devuser", "onActivityResult error" + e.toString());
                e.printStackTrace();
            }
        }
        // Called for every result, whether or not it was merged above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back never leaves at once: it asks for confirmation, and confirming finishes without saving.
     */
    @Override
    public void onBackPressed() {
        // Toggles the soft input first when the layout listener last recorded a shrunken visible
        // frame, as the save success path does.
        if (!isKeyboardShown) {
            isKeyboardShown = true;
            InputMethodManager imm = (InputMethodManager) CreateOrEditTaskActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
        messageDialog.setMessageRes(R.string.CreateOrEditTaskActivity_str13);
        messageDialog.setTitleRes(R.string.dialog_title);
        messageDialog.setPositiveButtonRes(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        messageDialog.setNegativeButtonRes(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        messageDialog.buildAlertDialog().show();
    }

    /**
     * Dispatches by view id: back asks to confirm leaving, the add button opens an empty editor,
     * and Save validates and then confirms before sending.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onBackPressed();
        } else if (id == R.id.iv_add_task) {

            // While Constants.isOffline is set, both add and save stop with the network error
            // dialog.
            if (Constants.isOffline) {
                MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                messageDialog.setMessageRes(R.string.network_error);
                messageDialog.setTitleRes(R.string.dialog_title);
                messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                messageDialog.setNegativeHidden(true);
                messageDialog.buildAlertDialog().show();
                return;
            }
            // A fresh selection is recorded and no subtask is put in the bundle, so the editor
            // opens empty; its result is appended with a new UUID in onActivityResult.
            currentSubTask = new SubTask();
            Intent addTaskIntent = new Intent(CreateOrEditTaskActivity.this, AddSubTaskActivity.class);
            addTaskIntent.putExtra("isNeedShowAssignLay", false);
            Bundle bundle = new Bundle();
            // The editor gets the entity with the current list so it can see the other subtasks.
            taskEntity.setSubTaskEntities(subTasks);
            bundle.putSerializable("taskEntity", taskEntity);
            addTaskIntent.putExtras(bundle);
            startActivityForResult(addTaskIntent, subTaskRequestCode);
        } else if (id == R.id.tv_send) {

            if (Constants.isOffline) {
                MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                messageDialog.setMessageRes(R.string.network_error);
                messageDialog.setTitleRes(R.string.dialog_title);
                messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                messageDialog.setNegativeHidden(true);
                messageDialog.buildAlertDialog().show();
                return;
            }
            // Saving needs a non-blank name and at least one subtask; each failed check shows its
            // own message and stops.
            if (taskNameEdit.getText().toString().trim().equals("")) {
                MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                messageDialog.setMessageRes(R.string.CreateOrEditTaskActivity_str6);
                messageDialog.setTitleRes(R.string.dialog_title);
                messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                messageDialog.setNegativeHidden(true);
                messageDialog.buildAlertDialog().show();
                return;
            }
            if (subTasks.size() == 0) {
                MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
                messageDialog.setMessageRes(R.string.CreateOrEditTaskActivity_str7);
                messageDialog.setTitleRes(R.string.dialog_title);
                messageDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                messageDialog.setNegativeHidden(true);
                messageDialog.buildAlertDialog().show();
                return;
            }
            MyMessageDialog.Builder messageDialog = new MyMessageDialog.Builder(CreateOrEditTaskActivity.this);
            // The trimmed name is escaped as in the handler's 20509 message, so angle brackets
            // show literally inside the bold confirmation text.
            String htmlString = taskNameEdit.getText().toString().trim();
            if (htmlString != null && !htmlString.equals("")) {
                htmlString = htmlString.replace("<", "&lt;");
                htmlString = htmlString.replace(">", "&gt;");
                htmlString = htmlString.replace("\n", "<br>");
            }
            String showMessage = getString(R.string.CreateOrEditTaskActivity_str11).replace("[%1]", "<b>" + htmlString + "</b>");
            Spanned showMessageSpanned = Html.fromHtml(showMessage);
            messageDialog.setMessageSpanned(showMessageSpanned);
            messageDialog.setTitleRes(R.string.CreateOrEditTaskActivity_str10);
            messageDialog.setPositiveButtonRes(R.string.Save, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mainLoadingDialog.show();
                    // The request runs on LoginActivity's shared thread pool rather than in the
                    // click handler, and its outcome comes back through the callbacks and handler
                    // messages 2, 3 or 4.
                    LoginActivity.threadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            // A non-zero report id sends a modify for that id; otherwise a create
                            // is sent. Both read the current name text and the live subTasks list
                            // on the pool thread.
                            if (taskEntity.getReportId() != 0) {
                                apiUtils.modifyCollaborateTaskTpl(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getReportId(),
                                        taskNameEdit.getText().toString().trim(), subTasks);
                            } else {
                                // Before a create, seq is renumbered from 0 so the sent order
                                // matches the list order.
                                for (int i = 0; i < subTasks.size(); i++) {
                                    subTasks.get(i).setSubTaskSeq(i);
                                }
                                taskEntity.setSubTaskEntities(subTasks);
                                apiUtils.createCollaborateTaskTpl(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum,
                                        taskNameEdit.getText().toString().trim(), subTasks);
                            }
                        }
                    });
                }
            });
            messageDialog.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            messageDialog.buildAlertDialog().show();
        }
    }

    /**
     * Sets the shared context, attaches the keyboard layout listener once, and closes the screen
     * when Constants.isActive is false.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        // Runs on each layout pass of the window and keeps isKeyboardShown in step with the
        // visible display frame. It is attached on the first resume only.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                // The ratio compares the visible frame height with the full decor height.
                int screenHeight = decorView.getHeight();
                double keyHeightRatio = (double) (rect.bottom - rect.top) / screenHeight;

                // For example, a decor height of 2000 and a visible frame of 1100 give 0.55, so
                // isKeyboardShown becomes false; a frame of 1900 gives 0.95, so it becomes true.
                if (keyHeightRatio > 0.8) {
                    if (!isKeyboardShown) {
                        isKeyboardShown = true;
                    }
                } else {
                    if (isKeyboardShown) {
                        isKeyboardShown = false;
                    }
                }
            }
        });
        }
        super.onResume();
        // This check runs after super.onResume, so the screen resumes briefly before finishing
        // when the flag is off.
        if (!Constants.isActive) {
            finish();
        }
    }
}
