/*
 * Shows the current chat group's task templates in a slidable list and sends the user on to start,
 * edit or delete one. onCreate sets up the views, then the list with its adapter and four loading
 * dialogs, then the click listeners, then the HTTP client, in that order; onResume and
 * refreshTaskList ask the server for the templates. Each server reply reaches an HttpCallback
 * method, which packs it into a Message with a what code from 1 to 5 for the Handler, and the
 * Handler updates the list, the dialogs and navigation. taskList always starts with one
 * placeholder entry of task type 1, which taskComparator keeps at the top. Which loading dialog is
 * showing when a subtask reply arrives decides whether the user goes to StartNewTaskActivity or
 * CreateOrEditTaskActivity.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.TeamXNewAdapter;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;

import listener.OnTaskStatusListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.HttpCallback;
import logging.Logger;

/**
 * Implements OnTaskStatusListener so that other code can ask this screen to reload its templates
 * through refreshTaskList.
 */
public class TeamXTaskTemplateListActivity extends BaseActivity implements OnTaskStatusListener {
    TextView titleView;
    TextView descriptionView;
    TextView sendView;
    ImageView backButton;

    DisableLoadMoreSlideListView taskListView;

    /**
     * Built over taskList in initListAndDialogs; the handler calls notifyDataSetChanged after each
     * change it makes to that list.
     */
    TeamXNewAdapter adapter;

    /**
     * All four use the same loading layout, and each marks one kind of pending request: the list
     * load, a delete, a subtask fetch for editing, and a subtask fetch for starting. The handler
     * tells replies apart by which of them is showing.
     */
    ContentDialog loadDialog, removeDialog, subtaskDialog, openDialog;
    /**
     * The rows shown: one placeholder of task type 1 plus the templates from the server, kept
     * sorted by taskComparator.
     */
    List<ReportDetail> taskList = new ArrayList<>();
    /**
     * When a child started with request code 1 finishes with this code, onActivityResult passes
     * the code on to this screen's caller and closes this screen as well.
     */
    public static final int RESULT_CODE_DONE = 2;

    HttpAPIUtils apiUtils;
    /**
     * Created in initListAndDialogs and set to null in onDestroy; every HTTP callback checks it
     * for null, so replies that arrive after destruction are dropped.
     */
    Handler handler;
    /**
     * The template whose subtasks were last requested. The what 3 reply needs it to be non-null,
     * puts it in the next screen's extras and uses its id as the cache key.
     */
    public ReportDetail selectedEntity;

    final int initialMode = 1;

    /**
     * Builds the placeholder row, the adapter with its slide actions, the four dialogs and the
     * handler. It must run after initViews, because it calls taskListView.setAdapter, and before
     * any request is sent, because replies go to the handler made here.
     */
    public void initListAndDialogs() {
        // The placeholder row has task type 1, so onItemClick opens StartNewTaskActivity for it at
        // once, with no server call.
        ReportDetail taskEntity = new ReportDetail();
        taskEntity.setTaskType(1);
        taskList.add(taskEntity);
        Collections.sort(taskList, taskComparator);
        adapter = new TeamXNewAdapter(taskList, this, new TeamXNewAdapter.TaskActionListener() {

            @Override
            public void onSlide(ReportDetail t) {
                // Closes the slid-open row before the action runs.
                taskListView.scrollBack();
                selectedEntity = t;
                subtaskDialog.show();
                apiUtils.getTaskMTplSubtasks(ChatActivity.currentGroup.getGroupId(), Constants.shortNum, t.getId());
            }

            @Override
            public void onClear(ReportDetail entity) {
                taskListView.scrollBack();
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXTaskTemplateListActivity.this);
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

                removeDialog.show();
                apiUtils.removeTaskMTpl(ChatActivity.currentGroup.getGroupId(), Constants.shortNum, entity.getId());
            }
        });

        taskListView.setAdapter(adapter);

        // Every dialog can be cancelled with back or a touch outside. Cancelling a subtask dialog
        // also stops the what 3 reply from navigating, because each of its branches needs its
        // dialog to still be showing.
        loadDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadDialog.setCancelable(true);
        loadDialog.setCanceledOnTouchOutside(true);

        removeDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        removeDialog.setCancelable(true);
        removeDialog.setCanceledOnTouchOutside(true);

        subtaskDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        subtaskDialog.setCancelable(true);
        subtaskDialog.setCanceledOnTouchOutside(true);

        openDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        openDialog.setCancelable(true);
        openDialog.setCanceledOnTouchOutside(true);

        // Handler() without a Looper argument binds to the looper of the thread that creates it,
        // here the one running onCreate, so every list and dialog change below runs on that
        // thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // what 1 carries a fresh template list from getTaskMTpls_res and also closes the
                // first-load dialog.
                if (msg.what == 1) {
                    try {
                        if (loadDialog != null && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }

                        List<ReportDetail> taskEntities = (List<ReportDetail>) msg.getData().getSerializable("taskEntities");
                        ReportDetail taskEntity = new ReportDetail();
                        taskEntity.setTaskType(1);
                        // taskList is cleared and refilled rather than replaced, so the same list
                        // object given to the adapter is the one that changes; for example, two
                        // templates from the server give three rows, with the new placeholder
                        // sorted to the top.
                        taskList.clear();
                        taskList.add(taskEntity);
                        taskList.addAll(taskEntities);
                        Collections.sort(taskList, taskComparator);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    int result = msg.getData().getInt("result");
                    try {
                        if (removeDialog != null && removeDialog.isShowing()) {
                            removeDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (result == 1) {
                        long id = msg.getData().getLong("taskMTplId");
                        // Removes only the first row whose id matches. If no row matches, the list
                        // stays as it is and is still refreshed.
                        for (int i = 0; i < taskList.size(); i++) {
                            if (taskList.get(i).getId() == id) {
                                taskList.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 3) {
                    if (openDialog != null && openDialog.isShowing() && selectedEntity != null) {
                        openDialog.dismiss();
                        try {
                            // The raw reply text is kept so that it can be stored whole in
                            // Constants.templateTaskEntitySubtasksJsonMap for the next screen.
                            String data = msg.getData().getString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            int resultCode = jsonObject.getInt("resultCode");

                            if (resultCode == 1) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                long taskId = dataObject.getLong("taskMTplId");
                                JSONArray subtasks = dataObject.getJSONArray("subtasks");
                                List<SubTask> subTaskList = new ArrayList<>();
                                // Each subtask has its own try, so one malformed entry is skipped
                                // and the others are still read.
                                for (int i = 0; i < subtasks.length(); i++) {
                                    try {
                                        JSONObject subtask = subtasks.getJSONObject(i);
                                        // subtaskId, subtaskSqe, subtaskName, subtaskUuid,
                                        // subtaskType and dependencyNum must all be present, or
                                        // getX throws and the subtask is dropped. reportTplId and
                                        // reportTplName are optional and default to 0 and an empty
                                        // string.
                                        long stId = subtask.getLong("subtaskId");
                                        int stSeq = subtask.getInt("subtaskSqe");
                                        String stName = subtask.getString("subtaskName");
                                        String stUuid = subtask.getString("subtaskUuid");
                                        int stType = subtask.getInt("subtaskType");
                                        long subtaskTplId = 0;
                                        if (subtask.has("reportTplId")) {
                                            subtaskTplId = subtask.getLong("reportTplId");
                                        }
                                        String templateName = "";
                                        if (subtask.has("reportTplName")) {
                                            templateName = subtask.getString("reportTplName");
                                        }

                                        List<SchoolContact> schoolContacts = new ArrayList<>();
                                        String subTaskAssigneesJson = "";
                                        // The assignees are kept as the raw JSON array text for
                                        // Constants.assigneeJsonMap; a subtask with no assignees
                                        // stores an empty string.
                                        if (subtask.has("subtaskAssginees")) {
                                            // 创建 JSONArray 对象
                                            JSONArray jsonArray = subtask.getJSONArray("subtaskAssginees");
                                            subTaskAssigneesJson = jsonArray.toString();
                                            // 遍历 JSONArray 中的所有对象
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                // 获取每个 JSON 对象
                                                JSONObject userAssignee = jsonArray.getJSONObject(j);

                                                // 读取 userId 和 userName
                                                long userId = userAssignee.getLong("userId");
                                                String userName = userAssignee.getString("userName");

                                                SchoolContact schoolContact = new SchoolContact(userName);
                                                schoolContact.setUserName(userName);
                                                schoolContact.setUserId(userId + "");
                                                schoolContacts.add(schoolContact);
                                            }
                                        }
                                        List<SubTask> preSubTasks = new ArrayList<>();
                                        // Predecessor and successor links read only the name and
                                        // uuid of each linked subtask, and a linked entry missing
                                        // either key drops the whole subtask.
                                        if (subtask.has("preSubtasks")) {
                                            JSONArray preSubArray = subtask.getJSONArray("preSubtasks");
                                            for (int j = 0; j < preSubArray.length(); j++) {

                                                JSONObject preSubTask = preSubArray.getJSONObject(j);
                                                String preTaskName = preSubTask.getString("subtaskName");
                                                String preTaskUuid = preSubTask.getString("subtaskUuid");
                                                SubTask preTask = new SubTask();
                                                preTask.setUuid(preTaskUuid);
                                                preTask.setName(preTaskName);
                                                preSubTasks.add(preTask);
                                            }
                                        }
                                        List<SubTask> nextSubTasks = new ArrayList<>();
                                        if (subtask.has("nextSubtasks")) {
                                            JSONArray nextSubArray = subtask.getJSONArray("nextSubtasks");
                                            for (int j = 0; j < nextSubArray.length(); j++) {

                                                JSONObject nextSubTask = nextSubArray.getJSONObject(j);
                                                String nextTaskName = nextSubTask.getString("subtaskName");
                                                String nextTaskUuid = nextSubTask.getString("subtaskUuid");
                                                SubTask nextTask = new SubTask();
                                                nextTask.setUuid(nextTaskUuid);
                                                nextTask.setName(nextTaskName);
                                                nextSubTasks.add(nextTask);
                                            }
                                        }
                                        int dependencyNum = subtask.getInt("dependencyNum");
                                        Logger.log("", "subtaskTplId2=" + subtaskTplId);

                                        SubTask tpl = new SubTask();
                                        tpl.setSubtaskId(stId);
                                        tpl.setSeq(stSeq);
                                        tpl.setName(stName);
                                        tpl.setTemplateId(subtaskTplId);
                                        tpl.setUuid(stUuid);
                                        tpl.setTemplateName(templateName);
                                        tpl.setType(stType);
                                        tpl.setPreSubtasks(preSubTasks);
                                        tpl.setNextSubtasks(nextSubTasks);
                                        tpl.setDependencyNum(dependencyNum);
                                        // The key is the uuid and the subtask id joined as text;
                                        // for example, uuid "ab" and id 12 give "ab12". A later
                                        // reply with the same pair overwrites the entry.
                                        Constants.assigneeJsonMap.put(tpl.getUuid() + stId, subTaskAssigneesJson);
                                        Logger.log("rvalen", "assigneeJsonMap put2 subTaskAssigneesJson=" + subTaskAssigneesJson);
                                        subTaskList.add(tpl);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Collections.sort(subTaskList, SortUtils.SubTaskEntitySeqSortComparator);
                                Intent intent = new Intent(TeamXTaskTemplateListActivity.this, StartNewTaskActivity.class);

                                Bundle bundle = new Bundle();
                                // The next screen gets the selected template in the bundle and the
                                // full reply through the shared map, keyed by the template id as
                                // text (id 57 gives "57"). It is started with request code 1, so a
                                // RESULT_CODE_DONE from it closes this screen too.
                                bundle.putSerializable("taskEntity", selectedEntity);
                                Constants.templateTaskEntitySubtasksJsonMap.put(selectedEntity.getId() + "", data);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                            }
                        } catch (Exception e) {
                            Logger.log("rvalen", "taskm error=" + e.toString());
                            e.printStackTrace();
                        }
                    } else {
                        // The edit path reads the same reply shape, but with different keys and
                        // without the pre and next links.
                        if (subtaskDialog != null && subtaskDialog.isShowing() && selectedEntity != null) {
                            subtaskDialog.dismiss();
                            try {
                                String data = msg.getData().getString("data");
                                JSONObject jsonObject = new JSONObject(data);
                                int resultCode = jsonObject.getInt("resultCode");

                                if (resultCode == 1) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    long taskId = dataObject.getLong("taskMTplId");
                                    JSONArray subtasks = dataObject.getJSONArray("subtasks");
                                    List<SubTask> subTaskList = new ArrayList<>();
                                    for (int i = 0; i < subtasks.length(); i++) {
                                        try {
                                            JSONObject subtask = subtasks.getJSONObject(i);
                                            long stId = subtask.getLong("subtaskId");
                                            int stSeq = subtask.getInt("subtaskSqe");
                                            String stName = subtask.getString("subtaskName");
                                            int stType = subtask.getInt("subtaskType");
                                            long subtaskTplId = 0;
                                            // subtaskTplId is optional here: a missing key is
                                            // caught and leaves 0. subtaskUuid defaults to an
                                            // empty string, which makes the assignee key just the
                                            // id as text.
                                            try {
                                                subtaskTplId = subtask.getLong("subtaskTplId");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            String subtaskUuid = "";
                                            if (subtask.has("subtaskUuid")) {
                                                subtaskUuid = subtask.getString("subtaskUuid");
                                            }


                                            List<SchoolContact> schoolContacts = new ArrayList<>();
                                            String subTaskAssigneesJson = "";
                                            if (subtask.has("subtaskAssginees")) {
                                                // 创建 JSONArray 对象
                                                JSONArray jsonArray = subtask.getJSONArray("subtaskAssginees");
                                                subTaskAssigneesJson = jsonArray.toString();
                                                // 遍历 JSONArray 中的所有对象
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    // 获取每个 JSON 对象
                                                    JSONObject userAssignee = jsonArray.getJSONObject(j);

                                                    // 读取 userId 和 userName
                                                    long userId = userAssignee.getLong("userId");
                                                    String userName = userAssignee.getString("userName");

                                                    SchoolContact schoolContact = new SchoolContact(userName);
                                                    schoolContact.setUserName(userName);
                                                    schoolContact.setUserId(userId + "");
                                                    schoolContacts.add(schoolContact);
                                                }
                                            }

                                            int dependencyNum = subtask.getInt("dependencyNum");
                                            Logger.log("", "subtaskTplId2=" + subtaskTplId);

                                            SubTask tpl = new SubTask();
                                            tpl.setSubtaskId(stId);
                                            tpl.setSeq(stSeq);
                                            tpl.setName(stName);
                                            tpl.setTemplateId(subtaskTplId);
                                            tpl.setType(stType);
                                            tpl.setUuid(subtaskUuid);
                                            Constants.assigneeJsonMap.put(tpl.getUuid() + stId, subTaskAssigneesJson);
                                            Logger.log("rvalen", "assigneeJsonMap put3 subTaskAssigneesJson=" + subTaskAssigneesJson);
                                            tpl.setDependencyNum(dependencyNum);
                                            subTaskList.add(tpl);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Collections.sort(subTaskList, SortUtils.SubTaskEntitySeqSortComparator);
                                    // The editor is opened with plain startActivity, so its result
                                    // never reaches onActivityResult.
                                    Intent intent = new Intent(TeamXTaskTemplateListActivity.this, CreateOrEditTaskActivity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("taskEntity", selectedEntity);
                                    Constants.templateTaskEntitySubtasksJsonMap.put(selectedEntity.getId() + "", data);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (msg.what == 4) {
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    } else if (removeDialog != null && removeDialog.isShowing()) {
                        removeDialog.dismiss();
                    } else if (subtaskDialog != null && subtaskDialog.isShowing()) {
                        subtaskDialog.dismiss();
                    } else if (openDialog != null && openDialog.isShowing()) {
                        openDialog.dismiss();
                    } else {
                        // no request was pending, so no error is shown
                        super.handleMessage(msg);
                        return;
                    }
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXTaskTemplateListActivity.this);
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
                    int resultCode = msg.getData().getInt("resultCode");
                    if (resultCode == 1) {
                        // success needs no dialog
                    } else if (resultCode == 11008) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXTaskTemplateListActivity.this);
                        builder.setMessage(R.string.taskM_error1);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (ChatActivity.currentGroup != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(Constants.mContext, ChatActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("groupEntity", ChatActivity.currentGroup);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    } else if (resultCode == 11006) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXTaskTemplateListActivity.this);
                        builder.setMessage(R.string.taskM_error1);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (ChatActivity.currentGroup != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(Constants.mContext, ChatActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("groupEntity", ChatActivity.currentGroup);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXTaskTemplateListActivity.this);
                        builder.setMessage(R.string.taskM_error2);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    }
                }
                super.handleMessage(msg);
            }

        };
    }

    /**
     * Creates the HTTP client only once; later calls keep the existing one. Each callback turns a
     * reply into a Message for the handler, and none of them touches views directly. onResume
     * calls apiUtils without a null check, which relies on onCreate having run this first.
     */
    public void initApi() {
        if (apiUtils == null) {
            apiUtils = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void getTaskMTplSubtasks_res(long reqid, String data2) {
                    Logger.log("rvalen", "getTaskMTplSubtasks_res=" + data2);

                    Message message = new Message();
                    message.what = 3;
                    message.getData().putString("data", data2);
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void getTaskMTpls_res(long reqid, String data) {
                    try {
                        List<ReportDetail> taskEntities = new ArrayList<>();
                        JSONObject json = new JSONObject(data);
                        int resultCode = json.getInt("resultCode");
                        if (resultCode == 1) {
                            try {
                                JSONObject dataJson = json.getJSONObject("data");
                                JSONArray array = dataJson.getJSONArray("taskMTpls");

                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            String name = jsonObject.getString("taskMTplName");
                                            long taskId = jsonObject.getLong("taskMTplId");
                                            int subtaskNum = jsonObject.getInt("subtaskNum");

                                            ReportDetail taskEntity = new ReportDetail();
                                            taskEntity.setName(name);
                                            taskEntity.setSubtaskNum(subtaskNum);
                                            taskEntity.setId(taskId);

                                            taskEntities.add(taskEntity);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (handler != null) {
                                Message message = new Message();
                                message.getData().putInt("resultCode", resultCode);
                                message.what = 5;
                                handler.sendMessage(message);
                            }
                        }

                        // The list travels in the Message bundle as a Serializable ArrayList of
                        // ReportDetail.
                        if (handler != null) {
                            Message message = new Message();
                            message.getData().putSerializable("taskEntities", (Serializable) taskEntities);
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void removeTaskMTpl_res(long reqid, String data) {
                    try {
                        JSONObject json = new JSONObject(data);
                        int resultCode = json.getInt("resultCode");
                        Message message = new Message();
                        message.what = 2;
                        message.getData().putInt("result", resultCode);
                        if (resultCode == 1) {
                            JSONObject dataJson = json.getJSONObject("data");
                            long id = dataJson.getLong("taskMTplId");
                            message.getData().putLong("taskMTplId", id);
                        }

                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestFailed(long reqid) {
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                }
            });
        }
    }

    /**
     * Needs initViews to have set sendView, backButton and taskListView, and the dialogs from
     * initListAndDialogs for the row click.
     */
    public void initListeners() {
        sendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header button opens the editor with no extras.
                Intent intent = new Intent(TeamXTaskTemplateListActivity.this, CreateOrEditTaskActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                try {
                    ReportDetail taskEntity = taskList.get(position);
                    if (taskEntity != null) {
                        if (taskEntity.getTaskType() == 0) {
                            selectedEntity = taskEntity;
                            openDialog.show();
                            apiUtils.getTaskMTplSubtasks(ChatActivity.currentGroup.getGroupId(),
                                    Constants.shortNum, taskEntity.getId());
                        } else if (taskEntity.getTaskType() == 1) {
                            Intent intent = new Intent(TeamXTaskTemplateListActivity.this, StartNewTaskActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("taskEntity", taskEntity);
                            bundle.putSerializable("jsonData", "");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Must run first in onCreate, because the later init methods use the views found here.
     */
    public void initViews() {
        taskListView = (DisableLoadMoreSlideListView) findViewById(R.id.lv_teamx_task);
        taskListView.initSlideMode(SlideListView2.MOD_BOTH);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.TeamXCreateNewActivity_str1);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setText(R.string.TeamXTaskTemplateListActivity_str1);
        sendView.setVisibility(View.VISIBLE);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        descriptionView = (TextView) findViewById(R.id.tv_descriftion);
        // The description string holds HTML markup, which fromHtml renders into styled text.
        Spanned sp = Html.fromHtml(getString(R.string.TeamXCreateNewActivity_str2));
        descriptionView.setText(sp);
    }

    @Override
    public void refreshTaskList() {
        if (!Constants.isOffline) {
            apiUtils.getTaskMTpls(ChatActivity.currentGroup.getGroupId(), Constants.shortNum);
        }
    }

    /**
     * Orders rows by rank, highest first: type 1 ranks 3, any other type ranks 1, and type 2 ranks
     * 0. Equal ranks fall back to names. For example, a of type 0 and b of type 1 give i = 3 - 1 =
     * 2, so 2 is returned and a sorts after b. Only the sign of the result matters to
     * Collections.sort.
     */
    public Comparator<ReportDetail> taskComparator = new Comparator<ReportDetail>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(ReportDetail a, ReportDetail b) {
            int i = 0;
            // higher rank first: type 1, then other types, then type 2; ties by name
            i = (b.getTaskType() == 1 ? 3 : (b.getTaskType() == 2 ? 0 : 1)) - (a.getTaskType() == 1 ? 3 : (a.getTaskType() == 2 ? 0 : 1));
            if (i == 0) {
                // Names are trimmed and lower-cased with the default locale, which is the case the
                // DefaultLocale suppression covers.
                i = a.getName().trim().toLowerCase().compareTo(b.getName().trim().toLowerCase());
                if (i == 0) {
                    return 0;
                } else if (i > 0) {
                    return 1;
                } else {
                    return -2;
                }
            } else if (i > 0) {
                return 2;
            } else {
                return -1;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            if (RESULT_CODE_DONE == resultCode) {
                setResult(RESULT_CODE_DONE);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_xcreate_new);
        // Shared context, set again in onResume; the 11008 and 11006 dialogs use it to start
        // ChatActivity.
        Constants.mContext = this;
        // Registers this screen in MainActivity.activityList; onDestroy removes it again.
        MainActivity.activityList.add(this);

        //初始化视图
        initViews();

        //初始化列表
        initListAndDialogs();

        //初始设置监听
        initListeners();

        initApi();

        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.create().show();

        } else {
            loadDialog.show();
        }
    }


    @Override
    protected void onDestroy() {
        MainActivity.activityList.remove(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        if (!Constants.isOffline) {
            apiUtils.getTaskMTpls(ChatActivity.currentGroup.getGroupId(), Constants.shortNum);
        }

        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
    }

}
