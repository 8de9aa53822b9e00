/*
 * Lets a user name a collaborative task, build its ordered list of subtasks, set an optional due
 * time and then send the task to start. The ReportDetail received in the intent sets the mode. A
 * task template id of 0 gives a blank task whose subtasks can be reordered and deleted by sliding.
 * Any other id gives a template whose subtasks come first from a cached JSON response and then
 * from a server refresh. HttpAPIUtils callbacks turn each server reply into a Handler message
 * code, and handleMessage parses the JSON, updates the shared subtask list or shows a result
 * dialog. onCreate runs initViews first because the later steps read the views, and it fetches
 * template subtasks last because that needs both taskEntity and httpAPIUtils.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.entity.AlertItem;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.adapter.StartNewTaskAdapter;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimeListener;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimePicker;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.dialog.ContentDialog;
import api.HttpCallback;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.utils.UUIDUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, due-time, add and send views, and onClick tells them
 * apart by view id. Child screens for adding, editing or viewing a subtask send their results back
 * through onActivityResult.
 */
public class StartNewTaskActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView titleView, sendView,addSubTaskView;
    TextView tvDueTimeInfo,createInfoView;
    /**
     * Tapping this row opens the date-time picker in onClick, and tvDueTimeInfo shows the chosen
     * time or the bare label when the time is cleared.
     */
    View addDueTimeView;
    ImageView backButton;
    ImageView ivAddTask;
    DisableLoadMoreSlideListView lvSubTask;
    EditText etTaskName;
    Handler handler;
    /**
     * Network client whose callbacks feed handler. initHttpApi builds it only when it is null, and
     * every path that leaves this screen through a dialog sets it to null before finishing.
     */
    HttpAPIUtils httpAPIUtils;
    /**
     * Task being started. It comes from the "taskEntity" intent extra, or is a new ReportDetail
     * when there is none. Its template id picks add mode (0) or template mode, and it holds the
     * due time in milliseconds, with 0 meaning no due time.
     */
    ReportDetail taskEntity;
    /**
     * True when no template is used. In that mode the list allows slide-to-reorder and
     * slide-to-delete, and tapping a subtask opens the editor instead of the detail view.
     */
    boolean isAddMode;
    /**
     * Subtasks drawn by the adapter. The adapter holds this same object, so results from child
     * screens clear and refill it instead of reassigning the field. In template mode initData
     * points it at the entity's own list.
     */
    List<SubTask> list=new ArrayList<>();
    StartNewTaskAdapter adapter;
    /**
     * Subtask the user tapped last. The detail reply (message 2) fills it in when the ids match,
     * and it is what gets passed to the child screen.
     */
    SubTask selectedSubTask;
    /**
     * Shown while a start request is running. The start reply is acted on only while this dialog
     * is still showing, so a reply that comes back after the user cancels it is ignored.
     */
    ContentDialog loadingDialog;
    /**
     * Plays the same role for subtask detail requests: message 2 is handled only while this dialog
     * is showing.
     */
    ContentDialog subTaskLoadingDialog;
    /**
     * Keyboard visibility as tracked by the layout listener. toggleSoftInput flips the keyboard's
     * state, so the code calls it only when this flag says the keyboard is up and then sets the
     * flag back to true.
     */
    boolean isKeyboardHidden=true;
    /**
     * Kept as a field so onResume registers the global layout listener only once instead of on
     * every resume.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Request code for opening an existing subtask to edit or view it. onActivityResult treats
     * results under this code as an upsert into the current list.
     */
    final int requestCodeEdit=1;
    /**
     * Request code used by the add button. Its branch in onActivityResult gives new subtasks a
     * uuid before merging them.
     */
    final int requestCodeAdd=2;
    /**
     * Has the value 1, the same as requestCodeEdit, so a result under either name goes through the
     * edit branch of onActivityResult.
     */
    final int requestCodeDetail=1;

    /**
     * Makes this screen Constants.mContext, then builds the views, listeners, state and network
     * client. In template mode it also asks the server for the template's subtasks. That reply
     * arrives as message 3 and is attached only if its template id still matches the entity's.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_new_task);
        Constants.mContext=this;
        initViews();
        initListeners();
        initData();
        initHttpApi();
        if(taskEntity.getTaskMTplId()!=0){
            // Runs after initHttpApi because it needs httpAPIUtils. ChatActivity.currentGroup
            // supplies the group id, and Constants.shortNum goes with it on every request in this
            // file.
            httpAPIUtils.getTaskMTplSubtasks(ChatActivity.currentGroup.getGroupId(),Constants.shortNum,taskEntity.getTaskMTplId());
        }
    }

    /**
     * Resolves taskEntity, fills in its subtasks from the cached template response, builds the
     * start loading dialog and the message handler, sets the mode, and attaches the adapter. It
     * reads etTaskName, lvSubTask, ivAddTask, addSubTaskView and createInfoView, so initViews must
     * have run first.
     */
    public void initData(){
        Intent intent=getIntent();
        if(intent!=null){
            taskEntity=(ReportDetail)intent.getSerializableExtra("taskEntity");
        }
        // When the extra is missing, a new ReportDetail is used, and the mode check further down
        // then goes by that object's template id.
        if(taskEntity==null){
            taskEntity=new ReportDetail();
        }else{
            // The cached template response is looked up by the template id written as a string, so
            // id 42 is looked up as "42". Any failure while reading it lands in the outer catch,
            // which leaves the subtasks that came with the intent.
            try{
                String res=Constants.templateTaskEntitySubtasksJsonMap.get(""+taskEntity.getTaskMTplId());
                JSONObject object=new JSONObject(res);
                int resultCode=object.getInt("resultCode");
                // Only resultCode 1 is parsed here. Any other code leaves the entity as received
                // and shows nothing, unlike the live reply handled as message 3.
                if(resultCode==1){
                    JSONObject dataObject=object.getJSONObject("data");
                    long taskMTplIdForSubTasks=dataObject.getLong("taskMTplId");
                    JSONArray subTasks=dataObject.getJSONArray("subtasks");
                    // This local list shadows the field of the same name, so parsing here never
                    // touches the adapter's list. The result goes onto the entity, and the mode
                    // setup below then adopts it.
                    List<SubTask> list=new ArrayList<>();
                    for(int i=0;i<subTasks.length();i++){
                        // Each subtask is parsed inside its own try, so one bad entry is logged
                        // and dropped while the others are kept. subtaskSqe, subtaskUuid,
                        // subtaskName, subtaskType and dependencyNum are all required here, and a
                        // missing one drops that entry.
                        try{
                            JSONObject object2=subTasks.getJSONObject(i);
                            long subTaskId=object2.getLong("subtaskId");
                            int subTaskSeq=object2.getInt("subtaskSqe");
                            String subTaskUumId=object2.getString("subtaskUuid");
                            String subTaskName=object2.getString("subtaskName");
                            int subTaskType=object2.getInt("subtaskType");
                            long reportTplId=0;//0无模板，其它有模板
                            // getLong throws when the key is absent, so this catch keeps
                            // reportTplId at 0 and the subtask is still kept.
                            try{
                                reportTplId=object2.getLong("reportTplId");
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                            String assignee="";
                            List<AlertItem> alertItemList=new ArrayList<>();
                            // Assignees are optional. The array's toString text is saved as the
                            // assignee string for assigneeJsonMap. Each element must have userId
                            // and userName, or the whole subtask is dropped by the catch around
                            // it.
                            if(object2.has("subtaskAssginees")){
                                JSONArray subTaskAssginees=object2.getJSONArray("subtaskAssginees");
                                assignee=subTaskAssginees.toString();
                                for(int j=0;j<subTaskAssginees.length();j++){
                                    JSONObject object3=subTaskAssginees.getJSONObject(j);
                                    long userId=object3.getLong("userId");
                                    String userName=object3.getString("userName");
                                    AlertItem alertItem=new AlertItem(userName);
                                    alertItem.setUserName(userName);
                                    alertItem.setUserId(""+userId);
                                    alertItemList.add(alertItem);
                                }
                            }

                            // Predecessor and successor entries carry only a uuid and a name,
                            // which is enough to identify the linked subtasks. Each list stays
                            // empty when its key is absent.
                            List<SubTask> pre_subtask_list=new ArrayList<>();
                            if(object2.has("preSubtasks")){
                                JSONArray subtasks=object2.getJSONArray("preSubtasks");
                                for(int j=0;j<subtasks.length();j++){
                                    JSONObject object3=subtasks.getJSONObject(j);
                                    String subtaskName=object3.getString("subtaskName");
                                    String subtaskUuid=object3.getString("subtaskUuid");
                                    SubTask subTaskEntity=new SubTask();
                                    subTaskEntity.setSubtaskUuid(subtaskUuid);
                                    subTaskEntity.setSubtaskName(subtaskName);
                                    pre_subtask_list.add(subTaskEntity);
                                }
                            }

                            List<SubTask> next_subtask_list=new ArrayList<>();
                            if(object2.has("nextSubtasks")){
                                JSONArray subtasks=object2.getJSONArray("nextSubtasks");
                                for(int j=0;j<subtasks.length();j++){
                                    JSONObject object3=subtasks.getJSONObject(j);
                                    String subtaskName=object3.getString("subtaskName");
                                    String subtaskUuid=object3.getString("subtaskUuid");
                                    SubTask subTaskEntity=new SubTask();
                                    subTaskEntity.setSubtaskUuid(subtaskUuid);
                                    subTaskEntity.setSubtaskName(subtaskName);
                                    next_subtask_list.add(subTaskEntity);
                                }
                            }
                            int dependencyNum=object2.getInt("dependencyNum");

                            Log.i("lujingang","subtaskTplId2="+reportTplId+"subtaskType="+subTaskType);
                            SubTask subTaskEntity=new SubTask();
                            subTaskEntity.setSubtaskId(subTaskId);
                            subTaskEntity.setSubtaskSeq(subTaskSeq);
                            subTaskEntity.setSubtaskName(subTaskName);
                            subTaskEntity.setSubtaskUuid(subTaskUumId);
                            subTaskEntity.setReportTplId(reportTplId);
                            subTaskEntity.setSubtaskType(subTaskType);
                            subTaskEntity.setDependencyNum(dependencyNum);
                            subTaskEntity.setPreSubtasks(pre_subtask_list);
                            subTaskEntity.setNextSubtasks(next_subtask_list);
                            // Assignee JSON is stored in a shared map under the uuid followed
                            // directly by the id, with no separator: uuid "u1" and id 57 give the
                            // key "u157". Messages 2 and 3 write under the same key pattern, so a
                            // later reply overwrites this entry.
                            Constants.assigneeJsonMap.put(subTaskEntity.getSubtaskUuid()+subTaskId,assignee);
                            list.add(subTaskEntity);
                        }catch (JSONException e){
                            Log.i("lujingang","error="+e.toString());
                            e.printStackTrace();
                        }
                    }
                    // Sorted with SortUtils.SubTaskEntitySeqSortComparator before it is attached,
                    // so the entity's list already follows that comparator when the adapter is
                    // built.
                    Collections.sort(list,SortUtils.SubTaskEntitySeqSortComparator);//排序
                    // The response's own template id must match the entity's. A cached reply that
                    // was stored for another template is ignored, and the list from the intent
                    // stays.
                    if(taskEntity.getTaskMTplId()==taskMTplIdForSubTasks){
                        taskEntity.setSubTaskList(list);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Built before the handler so that the handler's isShowing checks always have an object to
        // test. It is cancelable, and cancelling it makes later start replies be ignored.
        loadingDialog=new ContentDialog(StartNewTaskActivity.this,R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // Created on the thread that runs onCreate, so network callbacks that post here get their
        // view updates done on that thread. The codes are: 1 start reply, 2 subtask detail, 3
        // template subtasks, 4 request failure. Replies carry the raw JSON text under "data".
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Start reply. Each branch first requires loadingDialog to be showing, so a reply
                // that arrives after the user cancelled the dialog does nothing. resultCode is
                // read before that check.
                if(msg.what==1){
                    Log.i("lujingang","what==1res");
                    try{
                        String res=msg.getData().getString("data");
                        JSONObject resObject=new JSONObject(res);
                        int resultCode=resObject.getInt("resultCode");
                        if(loadingDialog.isShowing()){
                            // On success, result 2 tells the caller a task was started, the
                            // keyboard is closed if it is up, and the screen finishes.
                            // httpAPIUtils is set to null before leaving.
                            if(resultCode==1){
                                loadingDialog.dismiss();
                                httpAPIUtils=null;
                                setResult(2);
                                // toggleSoftInput flips visibility, so it runs only while the flag
                                // says the keyboard is up. Otherwise it would open the keyboard as
                                // the screen closes.
                                if(!isKeyboardHidden){
                                    isKeyboardHidden = true;
                                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                finish();
                            }
                            else if(resultCode==2) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder = new AlertDialog2.Builder(StartNewTaskActivity.this);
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
                            }else if(resultCode==20505||resultCode==20508){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error6);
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
                            }else if(resultCode==20506||resultCode==20504){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error7);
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
                            }else if(resultCode==20505||resultCode==20508){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error6);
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
                            }else if(resultCode==20509){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    // This dialog names the task as it was first received in
                                    // taskEntity, not the text the user may since have typed into
                                    // etTaskName.
                                    String taskName=taskEntity.getTaskName();
                                    if(taskName!=null&&!taskName.equals("")){
                                        // The task name is escaped before it goes into
                                        // Html.fromHtml, so it shows literally with its line
                                        // breaks. Example: "a<b\nc" becomes "a&lt;b<br>c". [%1] in
                                        // the string resource is the placeholder that receives the
                                        // bold name.
                                        taskName=taskName.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                                    }
                                    builder.setMessage(Html
                                            .fromHtml(getString(R.string.taskM_error8).replace("[%1]",
                                                    "<b>" + taskName + "</b>")));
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
                            }else if(resultCode==20512){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.teamx_str5);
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
                            }else if(resultCode==20514){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.teamx_str6);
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
                            }else if(resultCode==20516){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error12);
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
                            }else if(resultCode==20517){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error13);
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
                            }else if(resultCode==11006){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error1);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            httpAPIUtils=null;
                                            setResult(2);
                                            if(!isKeyboardHidden){
                                                isKeyboardHidden = true;
                                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }
                            }else if(resultCode==11007){
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error1);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            httpAPIUtils=null;
                                            setResult(2);
                                            if(!isKeyboardHidden){
                                                isKeyboardHidden = true;
                                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }
                            } else{
                                if(loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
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

                            }
                        }
                    }catch (JSONException e){
                        Log.i("lujingang","what==1error"+e.toString());
                        e.printStackTrace();
                    }
                }else if(msg.what==2){
                    // Subtask detail reply. The dialog is dismissed before parsing, so every
                    // branch below runs with it already closed, and none of them repeat the
                    // isShowing check.
                    if(subTaskLoadingDialog!=null){
                        if(subTaskLoadingDialog.isShowing()){
                            subTaskLoadingDialog.dismiss();
                            try{
                                String res=msg.getData().getString("data");
                                JSONObject object=new JSONObject(res);
                                int resultCode=object.getInt("resultCode");
                                if(resultCode==1){
                                    // subtaskId, subtaskName, subtaskType, reportTplId,
                                    // reportTplName and subtaskContent are all required. Any
                                    // missing key jumps to the catch, and no screen opens.
                                    JSONObject subtask=object.getJSONObject("data");
                                    long subtaskId=subtask.getLong("subtaskId");
                                    String subtaskName=subtask.getString("subtaskName");
                                    int subtaskType=subtask.getInt("subtaskType");
                                    long reportTplId=subtask.getLong("reportTplId");
                                    String reportTplName=subtask.getString("reportTplName");
                                    String subtaskContent=subtask.getString("subtaskContent");
                                    String subTaskAssgineeJson="";
                                    List<AlertItem> alertItemList=new ArrayList<>();
                                    if(subtask.has("subtaskAssginees")){
                                        JSONArray subTaskAssginees=subtask.getJSONArray("subtaskAssginees");
                                        subTaskAssgineeJson=subTaskAssginees.toString();
                                        for(int j=0;j<subTaskAssginees.length();j++){
                                            JSONObject object3=subTaskAssginees.getJSONObject(j);
                                            long userId=object3.getLong("userId");
                                            String userName=object3.getString("userName");
                                            AlertItem alertItem=new AlertItem(userName);
                                            alertItem.setUserName(userName);
                                            alertItem.setUserId(""+userId);
                                            alertItemList.add(alertItem);
                                        }
                                    }
                                    // The reply updates the tapped subtask only when the ids
                                    // match. setDetailLoaded(true) then lets the next tap on it
                                    // open the detail screen straight away, without another
                                    // request.
                                    if(selectedSubTask!=null){
                                        if(selectedSubTask.getSubtaskId()==subtaskId){
                                            selectedSubTask.setSubtaskContent(subtaskContent);

                                            selectedSubTask.setSubtaskType(subtaskType);
                                            selectedSubTask.setSubtaskName(subtaskName);
                                            selectedSubTask.setReportTplId(reportTplId);
                                            selectedSubTask.setReportTplName(reportTplName);
                                            // When the reply has no assignees, the entry is
                                            // overwritten with an empty string, so any earlier
                                            // assignee text under this key is replaced.
                                            Constants.assigneeJsonMap.put(selectedSubTask.getSubtaskUuid()+subtaskId,subTaskAssgineeJson.toString());
                                            selectedSubTask.setDetailLoaded(true);
                                        }
                                    }
                                    // Opens the detail screen under requestCodeEdit whether or not
                                    // the id matched, passing selectedSubTask as it now stands.
                                    // Changes made there come back through onActivityResult.
                                    Intent intent=new Intent(StartNewTaskActivity.this, SubTaskDetailsInStartTask.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("subTaskEntity",selectedSubTask);
                                    // A fresh ReportDetail carries the name as currently typed and
                                    // the live subtask list, not the name the screen was opened
                                    // with.
                                    ReportDetail taskEntity1=new ReportDetail();
                                    taskEntity1.setTaskName(etTaskName.getText().toString());
                                    taskEntity1.setSubTaskList(list);
                                    bundle.putSerializable("taskEntity",taskEntity1);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,requestCodeEdit);
                                }else if(resultCode==2) {
                                    AlertDialog2.Builder builder = new AlertDialog2.Builder(StartNewTaskActivity.this);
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
                                }else if(resultCode==20505||resultCode==20508){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error6);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==20506||resultCode==20504){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error7);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==20505||resultCode==20508){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error6);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==20509){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    // As in the start reply, the 20509 text names the task as
                                    // received in taskEntity rather than the edited name.
                                    String taskName=taskEntity.getTaskName();
                                    if(taskName!=null&&!taskName.equals("")){
                                        taskName=taskName.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                                    }
                                    builder.setMessage(Html
                                            .fromHtml(getString(R.string.taskM_error8).replace("[%1]",
                                                    "<b>" + taskName + "</b>")));
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==20512){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.teamx_str5);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==20514){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.teamx_str6);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==20516){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error12);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==20517){
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error13);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==11006) {
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error1);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            httpAPIUtils=null;
                                            setResult(2);
                                            if(!isKeyboardHidden){
                                                isKeyboardHidden = true;
                                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else if(resultCode==11007) {
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                                    builder.setMessage(R.string.taskM_error1);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            httpAPIUtils=null;
                                            setResult(2);
                                            if(!isKeyboardHidden){
                                                isKeyboardHidden = true;
                                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                }else{
                                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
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
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }else if(msg.what==3){
                    try{
                        String res=msg.getData().getString("data");
                        JSONObject object=new JSONObject(res);
                        int resultCode=object.getInt("resultCode");
                        if(resultCode==1){
                            JSONObject dataObject=object.getJSONObject("data");
                            // Unlike the cached parse in initData, reportTplId, subtaskUuid and
                            // reportTplName are optional here and read only when present. A
                            // subtask without a uuid is kept with "" instead of being dropped.
                            long taskTplId=dataObject.getLong("taskMTplId");
                            JSONArray subTasks=dataObject.getJSONArray("subtasks");
                            List<SubTask> list=new ArrayList<>();
                            for(int i=0;i<subTasks.length();i++){
                                try{
                                    JSONObject subtask=subTasks.getJSONObject(i);
                                    long subTaskId=subtask.getLong("subtaskId");
                                    int subTaskSeq=subtask.getInt("subtaskSqe");
                                    String subTaskName=subtask.getString("subtaskName");
                                    int subTaskType=subtask.getInt("subtaskType");
                                    long reportTplId=0;//null无模板，其它
                                    if(subtask.has("reportTplId")){
                                        reportTplId=subtask.getLong("reportTplId");
                                    }

                                    String subTaskUuId="";
                                    if(subtask.has("subtaskUuid")){
                                        subTaskUuId=subtask.getString("subtaskUuid");
                                    }

                                    String reportTplName="";
                                    if(subtask.has("reportTplName")){
                                        reportTplName=subtask.getString("reportTplName");
                                    }

                                    String assignee="";
                                    List<AlertItem> alertItemList=new ArrayList<>();
                                    if(subtask.has("subtaskAssginees")){
                                        JSONArray subTaskAssginees=subtask.getJSONArray("subtaskAssginees");
                                        assignee=subTaskAssginees.toString();
                                        for(int j=0;j<subTaskAssginees.length();j++){
                                            JSONObject object3=subTaskAssginees.getJSONObject(j);
                                            long userId=object3.getLong("userId");
                                            String userName=object3.getString("userName");
                                            AlertItem alertItem=new AlertItem(userName);
                                            alertItem.setUserName(userName);
                                            alertItem.setUserId(""+userId);
                                            alertItemList.add(alertItem);
                                        }
                                    }

                                    List<SubTask> pre_subtask_list=new ArrayList<>();
                                    if(subtask.has("preSubtasks")){
                                        JSONArray subtasks=subtask.getJSONArray("preSubtasks");
                                        for(int j=0;j<subtasks.length();j++){
                                            JSONObject object3=subtasks.getJSONObject(j);
                                            String subtaskName=object3.getString("subtaskName");
                                            String subtaskUuid=object3.getString("subtaskUuid");
                                            SubTask subTaskEntity=new SubTask();
                                            subTaskEntity.setSubtaskUuid(subtaskUuid);
                                            subTaskEntity.setSubtaskName(subtaskName);
                                            pre_subtask_list.add(subTaskEntity);
                                        }
                                    }

                                    List<SubTask> next_subtask_list=new ArrayList<>();
                                    if(subtask.has("nextSubtasks")){
                                        JSONArray subtasks=subtask.getJSONArray("nextSubtasks");
                                        for(int j=0;j<subtasks.length();j++){
                                            JSONObject object3=subtasks.getJSONObject(j);
                                            String subtaskName=object3.getString("subtaskName");
                                            String subtaskUuid=object3.getString("subtaskUuid");
                                            SubTask subTaskEntity=new SubTask();
                                            subTaskEntity.setSubtaskUuid(subtaskUuid);
                                            subTaskEntity.setSubtaskName(subtaskName);
                                            next_subtask_list.add(subTaskEntity);
                                        }
                                    }
                                    int dependencyNum=subtask.getInt("dependencyNum");
                                    Log.i("","subtaskTplId2="+reportTplId);
                                    SubTask subTaskEntity=new SubTask();
                                    subTaskEntity.setSubtaskId(subTaskId);
                                    subTaskEntity.setSubtaskSeq(subTaskSeq);
                                    subTaskEntity.setSubtaskName(subTaskName);
                                    subTaskEntity.setReportTplId(reportTplId);
                                    subTaskEntity.setReportTplName(reportTplName);
                                    subTaskEntity.setSubtaskType(subTaskType);
                                    subTaskEntity.setSubtaskUuid(subTaskUuId);
                                    // Stored under uuid plus id as in initData. When the uuid fell
                                    // back to "", the key is just the id, e.g. "57".
                                    Constants.assigneeJsonMap.put(subTaskEntity.getSubtaskUuid()+subTaskId,assignee);
                                    subTaskEntity.setDependencyNum(dependencyNum);
                                    subTaskEntity.setPreSubtasks(pre_subtask_list);
                                    subTaskEntity.setNextSubtasks(next_subtask_list);
                                    list.add(subTaskEntity);
                                }catch (JSONException e){
                                    Log.i("lujingang"," error="+e.toString());
                                    e.printStackTrace();
                                }
                            }
                            Collections.sort(list,SortUtils.SubTaskEntitySeqSortComparator);
                            // This assigns a new list object to taskEntity when the template id
                            // matches. It does not clear or refill the field list that the adapter
                            // draws.
                            if(taskEntity.getTaskMTplId()==taskTplId){
                                taskEntity.setSubTaskList(list);
                            }
                        }else if(resultCode==2) {
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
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
                        }else if(resultCode==20505||resultCode==20508){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.taskM_error6);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==20506||resultCode==20504){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.taskM_error7);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==20505||resultCode==20508){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.taskM_error6);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==20509){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            String taskName=taskEntity.getTaskName();
                            if(taskName!=null&&!taskName.equals("")){
                                taskName=taskName.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                            }
                            builder.setMessage(Html
                                    .fromHtml(getString(R.string.taskM_error8).replace("[%1]",
                                            "<b>" + taskName + "</b>")));
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==20512){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.teamx_str5);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==20514){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.teamx_str6);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==20516){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.taskM_error12);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==20517){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.taskM_error13);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==11006){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    httpAPIUtils=null;
                                    setResult(2);
                                    if(!isKeyboardHidden){
                                        isKeyboardHidden = true;
                                        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else if(resultCode==11007) {
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    httpAPIUtils=null;
                                    setResult(2);
                                    if(!isKeyboardHidden){
                                        isKeyboardHidden = true;
                                        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }else{
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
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
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(msg.what==4){
                    boolean isNetError=false;
                    if(subTaskLoadingDialog!=null&&subTaskLoadingDialog.isShowing()){
                        subTaskLoadingDialog.dismiss();
                        isNetError=true;
                    }else if(loadingDialog!=null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        isNetError=true;
                    }
                    if(isNetError){
                        AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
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
                    }
                }
                // After the custom codes, the message also goes through Handler's default
                // handling.
                super.handleMessage(msg);
            }
        };

        // Template id 0 means add mode. The list gets SlideListView2.MOD_BOTH, and the adapter's
        // slide callbacks below reorder or delete subtasks.
        if(taskEntity.getTaskMTplId()==0){
            etTaskName.setSingleLine(false);
            isAddMode=true;
            lvSubTask.initSlideMode(SlideListView2.MOD_BOTH);
        }else{
            isAddMode=false;
            ivAddTask.setVisibility(View.INVISIBLE);
            list=taskEntity.getSubTaskList();
            etTaskName.setEnabled(true);
            etTaskName.setSingleLine(false);
            addSubTaskView.setText(getString(R.string.StartNewTaskActivity_str4)+"("+list.size()+")");
        }
        // createInfoView is a placeholder shown only while the list is empty. The same check is
        // repeated after each change to the list.
        if(list.size()>0){
            createInfoView.setVisibility(View.GONE);
        }else{
            createInfoView.setVisibility(View.VISIBLE);
        }
        // The name is trimmed for display, so getTaskName must not return null at this point.
        etTaskName.setText(taskEntity.getTaskName().trim());

        // Sorted before the adapter is built, so the first draw already follows the comparator.
        Collections.sort(list, SortUtils.SubTaskEntitySeqSortComparator);//排序
        // The adapter receives isAddMode and three slide callbacks. Each callback changes the
        // shared list in place, renumbers seq from 0, sorts again, redraws, and resets the slid
        // row with scrollBack.
        adapter=new StartNewTaskAdapter(StartNewTaskActivity.this, list, isAddMode, new StartNewTaskAdapter.TaskSlideListener() {
            @Override
            public void onFirstSlide(SubTask subTaskEntity, int oldIndex) {
                list.remove(oldIndex);
                list.add(oldIndex - 1, subTaskEntity);
                for(int i=0;i<list.size();i++){
                    list.get(i).setSubtaskSeq(i);
                }
                Collections.sort(list, SortUtils.SubTaskEntitySeqSortComparator);//排序
                adapter.notifyDataSetChanged();
                // Errors from scrollBack are logged and dropped, so the reorder already applied
                // and drawn stays in place.
                try {
                    lvSubTask.scrollBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSecondSlide(SubTask subTaskEntity, int oldIndex) {
                list.remove(oldIndex);
                list.add(oldIndex + 1, subTaskEntity);
                for(int i=0;i<list.size();i++){
                    list.get(i).setSubtaskSeq(i);
                }
                Collections.sort(list, SortUtils.SubTaskEntitySeqSortComparator);//排序
                adapter.notifyDataSetChanged();
                try {
                    lvSubTask.scrollBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onThirdSlide(SubTask subTaskEntity, int oldIndex) {
                list.remove(oldIndex);
                for(int i=0;i<list.size();i++){
                    list.get(i).setSubtaskSeq(i);
                }

                if(list.size()>0){
                    createInfoView.setVisibility(View.GONE);
                }else{
                    createInfoView.setVisibility(View.VISIBLE);
                }

                Collections.sort(list, SortUtils.SubTaskEntitySeqSortComparator);//排序
                adapter.notifyDataSetChanged();
                try {
                    lvSubTask.scrollBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        lvSubTask.setAdapter(adapter);
    }

    /**
     * Finds the views and sets their fixed texts. etTaskName is limited to 255 characters by a
     * LengthFilter. This must run before initListeners and initData, which use these fields.
     */
    public void initViews(){
        addDueTimeView = findViewById(R.id.add_due_time_view);
        tvDueTimeInfo = (TextView)findViewById(R.id.tv_due_time_info);
        titleView=(TextView)findViewById(R.id.tv_common_title);
        titleView.setText(R.string.StartNewTaskActivity_str1);
        backButton=(ImageView)findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        sendView=(TextView)findViewById(R.id.tv_send);
        sendView.setText(R.string.StartNewTaskActivity_str6);
        sendView.setTextColor(getResources().getColor(R.color.bluex));
        sendView.setVisibility(View.VISIBLE);
        createInfoView=(TextView)findViewById(R.id.tv_create_info);
        etTaskName=(EditText)findViewById(R.id.et_task_name);
        etTaskName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        lvSubTask=(DisableLoadMoreSlideListView)findViewById(R.id.lv_sub_task);
        lvSubTask.setSuperMeasure(true);
        ivAddTask=(ImageView)findViewById(R.id.iv_add_task);
        addSubTaskView=(TextView)findViewById(R.id.tv_add_task);
    }

    /**
     * After a child screen returns, makes this screen Constants.mContext again, redraws the list
     * in case subtasks changed in place, and registers the keyboard listener once. If
     * Constants.isActive is false, it finishes right after super.onResume.
     */
    @Override
    protected void onResume() {
        Constants.mContext=this;
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        final View decorView = getWindow().getDecorView();
        if(keyboardLayoutListener==null){
        // The listener is registered only while keyboardLayoutListener is null. The assignment
        // inside the call stores it, so later resumes skip this block.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                android.graphics.Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // Compares the height of the visible frame with the decor view's height. For a
                // 1920-pixel decor view, a visible frame of 1800 gives 0.94, which is above 0.8,
                // so the keyboard counts as hidden. A frame of 1100 gives about 0.57, so it counts
                // as shown.
                double keyboardHeight = r.bottom - r.top;
                double IOS_MIN_KEYBOARD_HEIGHT_PX =decorView.getHeight();
                double ratio = keyboardHeight / IOS_MIN_KEYBOARD_HEIGHT_PX;
                if ( ratio > 0.8 ) {
                    // Keyboard is hidden (less than 0.2 height difference)
                    if(!isKeyboardHidden){
                        isKeyboardHidden=true;
                    }
                } else {
                    if(isKeyboardHidden){
                        isKeyboardHidden=false;
                    }
                }
            }
        });
        }
        super.onResume();
        // Checked after super.onResume, so the lifecycle call completes before the screen closes
        // when the app is not marked active.
        if(!Constants.isActive){
            finish();
        }
    }

    /**
     * Back never leaves straight away. It closes the keyboard if it is up and asks for
     * confirmation. No keeps editing, and yes drops httpAPIUtils and finishes.
     */
    @Override
    public void onBackPressed() {
        if(!isKeyboardHidden){
            isKeyboardHidden = true;
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
        builder.setMessage(R.string.StartNewTaskActivity_str17);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // This exit sets no result, so the caller gets the default cancelled result rather
                // than the 2 set on a successful start.
                httpAPIUtils=null;
                if(!isKeyboardHidden){
                    isKeyboardHidden = true;
                    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Creates the subtask loading dialog and wires up the clicks. It must run after initViews,
     * since every view it touches is found there.
     */
    public void initListeners(){
        subTaskLoadingDialog=new ContentDialog(StartNewTaskActivity.this,R.layout.view_tips_loading2);
        subTaskLoadingDialog.setCancelable(true);
        subTaskLoadingDialog.setCanceledOnTouchOutside(true);


        ivAddTask.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addDueTimeView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        lvSubTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the field list directly, which is the same object the adapter
                // draws, so the two must stay in step.
                final SubTask subTaskEntity=list.get(position);
                // A tap while offline only shows the network error, and selectedSubTask is left as
                // it was.
                if(Constants.isOffline){
                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                }
                else{
                    selectedSubTask=subTaskEntity;
                    // In template mode, a subtask whose detail is already loaded, or whose id is
                    // 0, opens the detail screen at once. Any other subtask has its detail fetched
                    // first, and the screen is then opened from message 2.
                    if(!isAddMode){
                        //查看任务项详情
                        if(selectedSubTask.isDetailLoaded()||subTaskEntity.getSubtaskId()==0){
                            Intent intent=new Intent(StartNewTaskActivity.this, SubTaskDetailsInStartTask.class);
                            Bundle bundle=new Bundle();
                            bundle.putSerializable("subTaskEntity",selectedSubTask);
                            // This local shadows the field taskEntity. It carries the typed name
                            // and the shared list, so the detail screen sees the current edits.
                            final ReportDetail taskEntity=new ReportDetail();
                            taskEntity.setTaskName(etTaskName.getText().toString());
                            taskEntity.setSubTaskList(list);
                            bundle.putSerializable("taskEntity", taskEntity);
                            intent.putExtras(bundle);
                            startActivityForResult(intent,requestCodeEdit);
                        }else{
                            // The dialog is shown before the request because message 2 acts only
                            // while it is showing.
                            subTaskLoadingDialog.show();
                            httpAPIUtils.getTaskMTplSubtaskDetail(ChatActivity.currentGroup.getGroupId(),Constants.shortNum,subTaskEntity.getSubtaskId());
                        }
                    }else{
                        //编辑任务项
                        Intent intent=new Intent(StartNewTaskActivity.this, AddSubTaskActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("subTaskEntity",selectedSubTask);
                        // In add mode, the real taskEntity gets the current list and goes to the
                        // editor with isStartTask true. The editor's result comes back through the
                        // requestCodeEdit branch.
                        taskEntity.setSubTaskList(list);
                        bundle.putSerializable("taskEntity", taskEntity);
                        bundle.putSerializable("isStartTask", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, requestCodeEdit);
                    }
                }
            }
        });
    }

    /**
     * Dispatches by view id for the four views registered in initListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:{
                onBackPressed();
            }break;
            case R.id.add_due_time_view:{
                // The picker starts at the current time. Cancel changes nothing, a pick stores the
                // time and shows it, and clearing stores 0.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setShowClearDialogListener(new SlideDateTimeListener() {

                            @Override
                            public void onDateTimeSet(Date date) {
                                // getTime gives milliseconds since the epoch, the unit taskEntity
                                // keeps and startTaskM receives.
                                taskEntity.setDueTime(date.getTime());
                                // The displayed pattern is the date_format1 string resource
                                // followed by " HH:mm", so the date part follows the locale's
                                // resource.
                                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format1) + " HH:mm");
                                tvDueTimeInfo.setText(getString(R.string.StartNewTaskActivity_str18) + ": " + sdf.format(date));
                            }

                            @Override
                            public void onDateTimeCancel() {

                            }

                            @Override
                            public void onClearTime() {
                                // 0 marks no due time. The label then shows only its
                                // StartNewTaskActivity_str18 text, with no ": " suffix.
                                taskEntity.setDueTime(0);
                                tvDueTimeInfo.setText(getString(R.string.StartNewTaskActivity_str18));
                                super.onClearTime();
                            }
                        })
                        .setInitialDate(new Date())
                        .build()
                        .show();
            }break;
            // The add button opens the subtask editor under requestCodeAdd. taskEntity receives
            // the current list first, so the editor sees every existing subtask.
            case R.id.iv_add_task:{
                Intent intent=new Intent(StartNewTaskActivity.this, AddSubTaskActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("isStartTask", true);
                bundle.putSerializable("isNeedShowMoreIcon", true);

                taskEntity.setSubTaskList(list);
                bundle.putSerializable("taskEntity",taskEntity);

                intent.putExtras(bundle);
                startActivityForResult(intent, requestCodeAdd);
            }break;
            // The checks run in this order, and each one stops at its own dialog: offline, blank
            // name, no subtasks, any subtask without assignees, and finally a confirmation that
            // asks for extra text.
            case R.id.tv_send:{//开始任务，发送
                if(Constants.isOffline){
                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                // A name made only of spaces counts as blank, because the check trims first. The
                // same trimmed name is what gets sent.
                if(etTaskName.getText().toString().trim().equals("")){
                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                    builder.setMessage(R.string.StartNewTaskActivity_str14);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                // An empty list stops sending with StartNewTaskActivity_str13. In add mode this
                // applies until at least one subtask has been added.
                if(list.size()==0){
                    AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                    builder.setMessage(R.string.StartNewTaskActivity_str13);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                if(list.size()>0){
                    // any subtask with an empty assignee list blocks sending
                    boolean hasEmptyAssignee=false;
                    for(int i=0;i<list.size();i++){
                        SubTask subTaskEntity=list.get(i);
                        // Every subtask's getAssigneeList must be non-null. With three subtasks
                        // where only the second has no assignees, the loop stops at index 1 and
                        // the dialog names the task.
                        if(subTaskEntity.getAssigneeList().size()==0){
                            hasEmptyAssignee=true;
                            break;
                        }
                    }
                    if(hasEmptyAssignee){
                        AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                        // This warning uses the trimmed text from etTaskName, unlike the
                        // server-error dialogs, which use taskEntity's stored name.
                        String taskName=etTaskName.getText().toString().trim();
                        if(taskName!=null&&!taskName.equals("")){
                            taskName=taskName.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                        }
                        builder.setMessage(Html.fromHtml(getString(R.string.StartNewTaskActivity_str12).replace("[%1]","<b>" + taskName + "</b>")));
                        builder.setTitle(R.string.StartNewTaskActivity_str9);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,int which){
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                        return;
                    }
                }
                // The builder is final so the confirm handler can read the typed text back through
                // getInputValue when it sends.
                final AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                String taskName=etTaskName.getText().toString().trim();
                if(taskName!=null&&!taskName.equals("")){
                    taskName=taskName.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                }
                builder.setMessage(Html.fromHtml(getString(R.string.StartNewTaskActivity_str7).replace("[%1]","<b>" + taskName + "</b>")));
                builder.setTitle(R.string.StartNewTaskActivity_str9);
                // The text typed here becomes the last argument of startTaskM. It is read only
                // after the confirm button is tapped.
                builder.setInputField(getString(R.string.StartNewTaskActivity_str11),512);
                builder.setPositiveButton(R.string.StartNewTaskActivity_str10, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        dialog.dismiss();
                        // Offline is checked again because it can change while the confirmation
                        // dialog is open.
                        if(Constants.isOffline){
                            AlertDialog2.Builder builder=new AlertDialog2.Builder(StartNewTaskActivity.this);
                            builder.setMessage(R.string.network_error);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog,int which){
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                        else{
                            // The loading dialog has to be up before the request, because message
                            // 1 acts only while it shows. The call goes to
                            // LoginActivity.threadPool and sends the trimmed name, the due time in
                            // ms (0 when none), the full list and the typed text.
                            loadingDialog.show();
                            LoginActivity.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    httpAPIUtils.startTaskM(ChatActivity.currentGroup.getGroupId(),Constants.shortNum,etTaskName.getText().toString().trim(),taskEntity.getDueTime(),list,builder.getInputValue());
                                }
                            });
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }break;
        }
    }

    /**
     * Builds the client only when none exists. Each callback wraps the reply text in a Message
     * under "data" and posts it. Start and template-start replies become 1, template subtasks 3,
     * subtask detail 2, and a failure becomes an empty message 4.
     */
    public void initHttpApi(){
        if(httpAPIUtils==null){
            httpAPIUtils=new HttpAPIUtils(new HttpCallback() {
                @Override
                public void startTaskM_res(long apiResExtra, String s) {//开始任务
                    // handler is null only before initData creates it, and a reply that arrives in
                    // that window is dropped.
                    if(handler!=null){
                        Message message=new Message();
                        message.what=1;
                        message.getData().putString("data",s);
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void getTaskMTplSubtasks_res(long apiResExtra, String s) {//获取任务模板详情
                    Log.i("lujingang","getTaskMTplSubtasks_res="+s);
                    if(handler!=null){
                        Message message=new Message();
                        message.what=3;
                        message.getData().putString("data",s);
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void getTaskMTplSubtaskDetail_res(long apiResExtra, String s) {//子任务详情
                    if(handler!=null){
                        Message message=new Message();
                        message.what=2;
                        message.getData().putString("data",s);
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void requestFailed(long apiResExtra) {
                    if(handler!=null){
                        handler.sendEmptyMessage(4);
                    }
                }

                @Override
                public void startCollaborateTaskFromTemplate_res(long apiResExtra, String s) {
                    if(handler!=null){
                        Message message=new Message();
                        message.what=1;
                        message.getData().putString("data",s);
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Both branches need result code 1 and non-null data. Each one replaces the shared list's
     * contents with the list returned in "taskEntity", upserts the returned subtask by uuid,
     * renumbers seq from 0, sorts and redraws. clear and addAll keep the object the adapter holds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//这里的requestCode对应于startActivityForResult(intent,requestCode)中的requestCode.
        Log.i("lujingang","onActivityResult resultCode="+resultCode);
        if((requestCode==requestCodeEdit)&&resultCode == 1 && data != null){
            Log.i("lujingang","onActivityResult 1");
            try{
                Bundle bundle=data.getExtras();
                SubTask subTaskEntity=(SubTask)bundle.getSerializable("subTaskEntity");
                ReportDetail taskEntity2=(ReportDetail)bundle.getSerializable("taskEntity");

                if(taskEntity2!=null){
                    Log.i("lujingang","onActivityResult 2-1="+taskEntity2.getSubTaskList().size());
                }

                // When the child sends back no taskEntity, the current list is kept and only the
                // upsert below applies.
                if(taskEntity2!=null){
                    list.clear();
                    list.addAll(taskEntity2.getSubTaskList());
                }
                Log.i("lujingang","onActivityResult 2");
                boolean isEdit=false;
                for(int i=0;i<list.size();i++){
                    // Upsert by uuid: with [A(u1),B(u2)] and a returned B' under u2, B is replaced
                    // at index 1. A subtask under u3 has no match, so it is appended and later
                    // gets seq 2.
                    if(list.get(i).getSubtaskUuid().equals(subTaskEntity.getSubtaskUuid())){
                        list.set(i,subTaskEntity);
                        isEdit=true;
                        break;
                    }
                }
                if(!isEdit){
                    list.add(subTaskEntity);
                }


                // Renumbering makes seq equal to list position, so the comparator sort that
                // follows keeps this order.
                for(int i=0;i<list.size();i++){
                    list.get(i).setSubtaskSeq(i);
                }
                Collections.sort(list,SortUtils.SubTaskEntitySeqSortComparator);

                if(adapter!=null){
                    if(list.size()>0){
                        createInfoView.setVisibility(View.GONE);
                    }else{
                        createInfoView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                Log.i("lujingang","onActivityResult error"+e.toString());
                e.printStackTrace();
            }
        }else if((requestCode==requestCodeAdd)&&resultCode==1&&data!=null){
            Log.i("lujingang","onActivityResultx 1");
            try{
                Bundle bundle=data.getExtras();
                SubTask subTaskEntity=(SubTask)bundle.getSerializable("subTaskEntity");
                // A new subtask with an empty uuid gets a fresh UUIDUtils value here. It therefore
                // matches no existing entry, is appended, and can be found by that uuid on later
                // edits.
                if(subTaskEntity.getSubtaskUuid().equals("")){
                    subTaskEntity.setSubtaskUuid(UUIDUtils.getUUID());
                }
                ReportDetail taskEntity2=(ReportDetail)bundle.getSerializable("taskEntity");

                if(taskEntity2!=null){
                    list.clear();
                    list.addAll(taskEntity2.getSubTaskList());
                }
                boolean isEdit=false;
                for(int i=0;i<list.size();i++){
                    if(list.get(i).getSubtaskUuid().equals(subTaskEntity.getSubtaskUuid())){
                        list.set(i,subTaskEntity);
                        isEdit=true;
                        break;
                    }
                }
                if(!isEdit){
                    list.add(subTaskEntity);
                }


                for(int i=0;i<list.size();i++){
                    list.get(i).setSubtaskSeq(i);
                }
                Collections.sort(list,SortUtils.SubTaskEntitySeqSortComparator);

                // The placeholder is updated only when the adapter exists, and that happens at the
                // end of initData.
                if(adapter!=null){
                    if(list.size()>0){
                        createInfoView.setVisibility(View.GONE);
                    }else{
                        createInfoView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }

            }catch (Exception e){
                Log.i("lujingang","onActivityResult error"+e.toString());
                e.printStackTrace();
            }
        }
        // super is called for every result, including those that match neither branch above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
