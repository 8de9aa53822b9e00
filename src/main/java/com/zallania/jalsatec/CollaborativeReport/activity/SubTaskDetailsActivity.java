/*
 * Shows one sub-task of a collaborative report and lets an assigned user fill in and submit its
 * template form. loadSubTaskData reads the SubTask from the launching Intent, fills the header
 * views, decides whether the send button shows, builds a SubTaskTemplateDetailsAdapter over the
 * parsed template and creates the static handler. Submitting runs submitWithUploads. Each local
 * Multimedia or Attachment file is announced through NoticeSender, uploaded with FileUploader once
 * message 3 brings back a URL, and its option address is rewritten to that URL. reportSubtask then
 * posts the form XML, and the reply returns as message 1. onCreate must call initHttpApi,
 * initView, loadSubTaskData and initListener in that order.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import api.HttpCallback;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.application.MyApplication;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.SubTaskTemplateDetailsAdapter;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.XMLReaderUtils;
import com.zallania.support.FileUploader;
import com.zallania.support.TipXmlWriter;

import listener.OnTaskChangeListener;
import listener.PendingTask;

import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the OnTaskChangeListener callbacks, only onSubTaskClosed has a body; the others are empty.
 * Server replies, capture requests and upload steps all come through one static Handler. Work that
 * spans threads, such as uploads and reporting, shares the instance fields declared below.
 */
public class SubTaskDetailsActivity extends BaseFragmentActivity implements OnTaskChangeListener {
    /**
     * Message id that requestFailed posts. The msg.what == 9 branch handles it and shows a network
     * error only if a loading dialog was open.
     */
    private static final int WHAT_REQUEST_FAILED = 9;
    /**
     * Result code handed back when the sub-task is closed while this screen is open.
     * onActivityResult also checks this code for request 9.
     */
    public static final int RESULT_TASK_CLOSED = 100;
    /**
     * Fields rather than locals so that the Runnable posted in onSubTaskClosed can read the
     * HTML-escaped names after the method returns.
     */
    String escapedTitle = "", escapedDetail = "";

    HttpAPIUtils httpApi;
    /**
     * Static, so the HttpAPIUtils callbacks, the upload threads and any other code holding this
     * class can post to whichever instance created it last. Within this class only messages 1, 4,
     * 5, 6 and 9 are posted. The other branches react to whatever else posts here. It is null
     * before loadSubTaskData runs and after onDestroy clears it.
     */
    public static Handler handler;
    /**
     * Records the handler this instance created. onDestroy can then clear the static field only
     * when a newer instance has not replaced it.
     */
    private Handler ownHandler;
    /**
     * Kept so that onResume can remove the previous global-layout listener before adding a new
     * one. Without this, every resume would stack another listener on the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    TextView titleView;
    ImageView backButton;
    /**
     * Both dialogs use the same loading layout. Message 6 is acted on only while
     * detailLoadingDialog is showing. Messages 1 and 5 depend on loadingDialog, which
     * submitWithUploads opens.
     */
    ContentDialog detailLoadingDialog;
    ContentDialog loadingDialog;

    View  splitView;
    TextView timeView;

    TextView reportedUserView;
    TextView assignedUserView;
    TextView subTaskNameView;
    TextView sendButton;
    SubTask subTask;
     SubTaskTemplateDetailsAdapter adapter;
     String fileDir = "";
     /**
      * Id of the user who sent the task, read from the "taskMSendUserId" extra. It is compared
      * with Constants.shortNum so that the sender can edit and submit even when not assigned.
      */
     long sendUserId = 0;

     /**
      * Rebuilt on each submit from the children of Attachment and Multimedia tips. They hold the
      * same objects as currentTips, so a URL written into one of them by an upload also lands in
      * currentTips.
      */
     List<OrgNode> attachmentOptions;
     List<OrgNode> multimediaOptions;
     /**
      * Queue of options whose address is an existing local file. An entry is removed once its file
      * uploads, and the queue emptying triggers reportSubtask.
      */
     List<OrgNode> uploadFiles = new ArrayList<>();
     List<String> uploadPaths = new ArrayList<>();
     /**
      * Filled alongside uploadFiles in submitWithUploads. Only Multimedia files go into
      * imagePaths, while uploadPaths takes both kinds.
      */
     List<String> imagePaths = new ArrayList<>();

     /**
      * Path of the file being uploaded. The upload threads set it, and the FileUploader callbacks
      * use it to find which queue entries and options to update.
      */
     String currentUploadPath = "";

     ScrollView tipReportScroll;
     LinearLayout tipReportLayout;

     /**
      * Shared with XMLReaderUtils during parsing and with the adapter, so values the parser fills
      * in are visible to the form views.
      */
     Map<String, Map<String, List<OrgNode>>> tipValueMap = new HashMap<>();
     String templateXml = "";
     /**
      * Display width in pixels, set in initView and passed to the adapter for layout.
      */
     int screenWidth3 = 0;

    /**
     * currentTips is the list the adapter edits and reportSubtask serialises. initialTips comes
     * from a second parse of the same XML and is the baseline that onBackPressed compares
     * currentTips against.
     */
    List<OrgNode> currentTips = new ArrayList<>();
    List<OrgNode> initialTips = new ArrayList<>();


    /**
     * The picture or video option a capture was started for. onActivityResult matches results to
     * options by its timestamp, so it must be set before a capture result for request 2 or 3
     * arrives.
     */
    public static OrgNode recordTipOption;

    /**
     * Static caches shared by every instance. onDestroy clears bitmapCache and pendingTasks, but
     * stringCache and intCache are left as they are.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    public static Map<String, String> stringCache = new HashMap<String, String>();
    public static Map<String, Integer> intCache = new HashMap<String, Integer>();
    public static List<PendingTask> pendingTasks = new ArrayList<>();
    /**
     * Written by the layout listener from onResume: true when the visible frame is over 80% of the
     * window height, false otherwise. When it is false, the back button and a successful submit
     * call toggleSoftInput before leaving.
     */
    public static boolean isKeyboardVisible = true;

    @Override
    public void onTaskUpdated(long taskId) {

    }

    @Override
    public void onTaskClosed(long taskId) {

    }

    @Override
    public void onSubTaskChanged(long taskId, long subTaskId) {

    }

    /**
     * Reacts only when the closed sub-task is the one on screen. It then removes this screen from
     * MainActivity's list and shows a dialog whose OK button returns RESULT_TASK_CLOSED and
     * finishes.
     */
    @Override
    public void onSubTaskClosed(long taskId,long subTaskId) {
        if (subTask != null) {
            // The id check keeps this screen from closing when some other sub-task of the same
            // task is closed.
            if ((subTaskId == subTask.getSubTaskId())) {
                escapedTitle = subTask.getName();
                if (escapedTitle != null && !escapedTitle.equals("")) {
                    // Escapes the angle brackets so the name shows as text inside the HTML
                    // message. For example, "x>1" becomes "x&gt;1", and a line break becomes <br>.
                    escapedTitle = escapedTitle.replace("<", "&lt;");
                    escapedTitle = escapedTitle.replace(">", "&gt;");
                    escapedTitle = escapedTitle.replace("\n", "<br>");
                }
                escapedDetail = subTask.getTaskName();
                if (escapedDetail != null && !escapedDetail.equals("")) {
                    escapedDetail = escapedDetail.replace("<", "&lt;");
                    escapedDetail = escapedDetail.replace(">", "&gt;");
                    escapedDetail = escapedDetail.replace("\n", "<br>");
                }

                // Removed before the dialog appears, so MainActivity's list no longer holds this
                // screen while the dialog waits for OK.
                MainActivity.activeActivities.remove(this);

                // The dialog must be built on the UI thread, and runOnUiThread lets this callback
                // be called from any thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The "[%1]" placeholder in the string resource is replaced by the bold
                        // text "taskName: subTaskName".
                        Spanned value = Html.fromHtml(getString(R.string.taskM_error16).replace("[%1]", "<b>" + escapedDetail + ": " + escapedTitle + "</b>"));

                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                        builder.setMessageSpanned(value);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok, new
                                android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        setResult(RESULT_TASK_CLOSED); // set result back on close with result 100
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);


                        MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                        myMessageDialog.show();
                    }
                });
            }
        }

    }

    @Override
    public void onSubTaskUpdated(long taskId, long subTaskId) {

    }

    @Override
    public void onTaskRemoved(long taskId) {

    }


    /**
     * Creates the HTTP client once. Its callbacks forward each raw response string to the static
     * handler under the "data" key: the detail reply as message 6, the report reply as message 1
     * and any failure as message 9. A response that arrives while handler is null is dropped. That
     * happens before loadSubTaskData creates the handler and after onDestroy clears it.
     */
    public void initHttpApi() {
        if (httpApi == null) {
            httpApi = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void getCompletedtaskMList_res(long reqTime, String res) {


                }

                @Override
                public void getSubtaskReportDetail_res(long reqTime, String res) {

                }

                @Override
                public void getSubtaskDetail_res(long reqTime, String res) {
                    if (handler != null) {
                        // A fresh Message whose Bundle carries the response text. The handler
                        // reads it back with getData().getString("data").
                        Message message = new Message();
                        message.what = 6;
                        message.getData().putString("data", res);
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void reportSubtask_res(long reqTime, String res) {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 1;
                        message.getData().putString("data", res);
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void requestFailed(long reqTime) {
                    if (handler != null) {
                        handler.sendEmptyMessage(WHAT_REQUEST_FAILED);
                    }

                }

                @Override
                public void endTaskM_res(long reqTime, String res) {
                }

            });
        }

    }


    /**
     * Static flags shared with other classes. onCreate resets both to false on every launch.
     */
    public static boolean isCameraBusy = false;
    public static boolean isPermissionPending = false;


    /**
     * Reads the Intent extras and fills the header. It decides whether the current user may
     * submit, builds the form adapter and creates the message handler, so it needs the views from
     * initView. Editing is granted when the current user, Constants.shortNum, is among the
     * assigned users or is the sender, and the task is still open.
     */
    public void loadSubTaskData() {
        // If the "subTaskEntity" extra is missing, reading its content throws and is caught here.
        // An empty SubTask is then used, and templateXml stays "", so no form is built.
        // taskCompleteStatus defaults to 1 when its extra is absent.
        try {
            subTask = (SubTask) getIntent().getSerializableExtra("subTaskEntity");
            taskCompleteStatus = getIntent().getIntExtra("taskEntityCompleteStatus", 1);
            templateXml = subTask.getSubTaskContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (subTask == null) {
            subTask = new SubTask();
        }
        subTaskNameView.setText(subTask.getName());
        List<SchoolContact> userList = subTask.getAssignedUsers();
        String name = "";
        boolean hasShortNum = false;
        // Joins the assigned names with ", " while checking whether the current user is among
        // them. For ["Ann", "Bo"] the result is "Ann, Bo".
        for (int i = 0; i < userList.size(); i++) {
            if (!hasShortNum && userList.get(i).getUserId() != null && userList.get(i).getUserId().equals("" + Constants.shortNum)) {
                hasShortNum = true;
            }
            if (i == 0) {
                name = userList.get(i).getName();
            } else {
                name += ", " + userList.get(i).getName();
            }

            // Stops joining only once the text is over 250 characters and the current user has
            // been found. The string can therefore pass 250 by one name, and the loop runs to the
            // end while the user is not yet found.
            if (name.length() > 250 && hasShortNum) {
                break;
            }
        }
        // A plural label is used for more than one assignee and a singular label otherwise,
        // including for an empty list.
        if (userList.size() > 1) {
            assignedUserView.setText(getString(R.string.SubTaskDetailsActivity_str18) + " " + name);
        } else {
            assignedUserView.setText(getString(R.string.SubTaskDetailsActivity_str1) + " " + name);
        }

        // subTask Status
        if (subTask.getReportStatus() == 1) {  // Completed
            // Report time is in epoch milliseconds. It is shown with a pattern built from two
            // string resources joined by a space.
            Date date = new Date(subTask.getReportTime());

            DateFormat format = new SimpleDateFormat(getString(R.string.date_format1) + " " + getString(R.string.date_format3));
            timeView.setText(format.format(date));
            timeView.setTextColor(getResources().getColor(R.color.describe_info_color));
            // A reported sub-task hides the button, then shows it again for the assigned user or
            // the sender while the task is still open (status 1). This lets an existing report be
            // re-submitted.
            sendButton.setVisibility(View.GONE);
            splitView.setVisibility(View.VISIBLE);
            reportedUserView.setVisibility(View.VISIBLE);
            reportedUserView.setText(getString(R.string.SubTaskDetailsActivity_str17) + " " + subTask.getReportUserName());
            if (taskCompleteStatus == 1) {
                if (hasShortNum || sendUserId == Constants.shortNum ) {
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            reportedUserView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            // An unreported sub-task shows the "not reported" text in red. The button reads Submit
            // and shows only under the same user and status rule.
            sendButton.setText(R.string.Submit);
            if (taskCompleteStatus == 1 && (hasShortNum || sendUserId == Constants.shortNum)) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.GONE);
            }

            timeView.setText(R.string.SubTaskDetailsActivity_str2);
            timeView.setTextColor(getResources().getColor(R.color.red));

        }

        // taskMEntity Status
        if (taskCompleteStatus == 2) {  // Task Completed
            // Takes priority over both branches above. A finished task or a sub-task in state 2
            // always hides the button, and onBackPressed relies on that visibility to decide
            // whether to prompt.
            sendButton.setVisibility(View.GONE);
        }
        else if (subTask.getSubTaskState() == 2) { // Task closed
            sendButton.setVisibility(View.GONE);
        }


        // The form is built only for a non-empty template. A sub-task that has already been
        // reported is parsed as non-editable.
        if ((templateXml != null) && (!templateXml.equals(""))) {
            boolean isDisable = subTask.getReportStatus() == 1;
            currentTips = parseTipTemplate(templateXml, !isDisable);
            initialTips = parseTipTemplate(templateXml, !isDisable);

            adapter = new SubTaskTemplateDetailsAdapter();
            // A finished task or closed sub-task gets a read-only form. Otherwise the editable
            // flag is true only for an assigned user or the sender. Every path reads
            // ChatActivity.currentGroup2, which must be non-null here.
            if ((taskCompleteStatus == 2) || (subTask.getSubTaskState() == 2)) {
                adapter.setupReadOnly(tipReportScroll, tipReportLayout, "" + ChatActivity.currentGroup2.getGroupId(), this,
                        currentTips, tipValueMap, screenWidth3, getSupportFragmentManager(), subTask.getSubTaskId());
            } else {
                if (hasShortNum || sendUserId == Constants.shortNum ) {
                    adapter.setup(tipReportScroll, tipReportLayout, "" + ChatActivity.currentGroup2.getGroupId(), this,
                            currentTips, true, tipValueMap, screenWidth3, getSupportFragmentManager(), subTask.getSubTaskId());
                } else {
                    adapter.setup(tipReportScroll, tipReportLayout, "" + ChatActivity.currentGroup2.getGroupId(), this,
                            currentTips, false, tipValueMap, screenWidth3, getSupportFragmentManager(), subTask.getSubTaskId());
                }
            }


        }


        // Created with the no-argument constructor, so it binds to the looper of the calling
        // thread. Since onCreate calls this method, that is the main thread. Each branch below
        // handles one msg.what value, and the method ends by passing every message to super.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                // Report reply. It is processed only while loadingDialog is showing. If the user
                // cancelled the dialog by tapping outside, the reply is ignored and no result is
                // returned.
                if (msg.what == 1) {
                    if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                        loadingDialog.dismiss();
                        try {
                            String string = msg.getData().getString("data");
                            JSONObject jsonObject = new JSONObject(string);
                            int resultCode = jsonObject.getInt("resultCode");
                            // Success for this sub-task hands back result 1 with the SubTask and
                            // its id, closes the keyboard if the listener marked it as open, and
                            // finishes. A success for a different subtaskId leaves the screen
                            // open.
                            if (resultCode == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                long subTaskId = data.getLong("subtaskId");
                                long taskMId = data.getLong("taskMId");

                                if ((subTask != null)  && (subTask.getSubTaskId() == subTaskId)) {
                                    Intent intent = new Intent();
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("subTaskEntity", subTask);

                                    intent.putExtra("subTaskId", subTask.getSubTaskId());
                                    intent.putExtras(mBundle);
                                    setResult(1, intent);

                                    if (!isKeyboardVisible) {
                                        isKeyboardVisible = true;
                                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }
                                    SubTaskDetailsActivity.this.finish();
                                }
                            } else if (resultCode == 20510) {
                                String title = subTask != null ? subTask.getTaskName() : "";
                                title = title.trim();
                                // The name is escaped so it shows literally inside the HTML
                                // message: "A<B>" becomes "A&lt;B&gt;", and newlines become <br>.
                                if (title != null && !title.equals("")) {
                                    title = title.replace("<", "&lt;");
                                    title = title.replace(">", "&gt;");
                                    title = title.replace("\n", "<br>");
                                }
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                                builder.setMessageSpanned(Html.fromHtml(getString(R.string.taskM_error10).replace("[%1]", "<b>" + title + "</b>")));
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new
                                        android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(android.content.DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegativeHidden(true);


                                MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                                myMessageDialog.show();
                            } else if (resultCode == 20511) {
                                String title = subTask.getTaskName().trim();
                                if (title != null && !title.equals("")) {
                                    title = title.replace("<", "&lt;");
                                    title = title.replace(">", "&gt;");
                                    title = title.replace("\n", "<br>");
                                }
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                                builder.setMessageSpanned(Html.fromHtml(getString(R.string.SubTaskDetailsActivity_str19).replace("[%1]", "<b>" + title + "</b>")));
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new
                                        android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(android.content.DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegativeHidden(true);


                                MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                                myMessageDialog.show();

                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                                builder.setMessageRes(R.string.taskM_error2);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new
                                        android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(android.content.DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegativeHidden(true);


                                MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                                myMessageDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (msg.what == 2) {
                    fileDir = msg.getData().getString("file_dir", "");
                    {
                        if (msg.arg1 == 1) {
                            String[] permiss = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
                            boolean acceptPer = PermissionUtils.checkAndApplyfPermissionActivity(SubTaskDetailsActivity.this, permiss, 10);
                            // When permission is not yet granted the launch is abandoned here. The
                            // permission callback launches the same activity if the user grants
                            // it.
                            if (!acceptPer) {
                                return;
                            }

                            if (ChatActivity.currentGroup2 != null) {
                                Intent intent = new Intent();
                                intent.setClass(SubTaskDetailsActivity.this, RecordVideoActivity.class);
                                intent.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
                                intent.putExtra("isTipFileRecord", true);
                                intent.putExtra("file_dir", fileDir);
                                startActivityForResult(intent, 3);
                            }
                        } else if (msg.arg1 == 2) {
                            String[] permiss2 = {Manifest.permission.CAMERA};
                            boolean acceptPer = PermissionUtils.checkAndApplyfPermissionActivity(SubTaskDetailsActivity.this, permiss2, 11);
                            if (!acceptPer) {
                                return;
                            }

                            if (ChatActivity.currentGroup2 != null) {
                                Intent mintent = new Intent();
                                mintent.setClass(SubTaskDetailsActivity.this, TakePicActivity.class);
                                mintent.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
                                mintent.putExtra("isTipFileRecord", true);
                                mintent.putExtra("file_dir", fileDir);
                                startActivityForResult(mintent, 2);
                            }
                        }
                    }
                }
                else if (msg.what == 3) {
                    byte[] datas = msg.getData().getByteArray("data");
                    byte[] btCount = new byte[2];
                    System.arraycopy(datas, 0, btCount, 0, 2);
                    int count = ByteUtil.bytesToShort(btCount, 0);
                    Logger.log("asmith", "count:" + count);
                    if (count == 0) {
                        return;
                    }
                    byte[] btrescode = new byte[4];
                    System.arraycopy(datas, 5, btrescode, 0, 4);
                    int rescode = ByteUtil.bytesToInt(btrescode, 0);
                    Logger.log("asmith", "count:" + count + "result=" + rescode);

                    // rescode ==2： 发送文件失败
                    if (rescode == 2) {
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                isUploadCancelled = true;
                                uploadResult = 0;
                            }
                        } catch (Exception ex) {
                        }
                    } else if (rescode == 1) {
                        // For result 1 the code copies one byte at offset 9 and a 2-byte length at
                        // offset 10, then reads that many bytes from offset 12 as a JSON array.
                        // For example, a length of 40 reads bytes 12 to 51. The "url" of the
                        // array's first object is the upload target.
                        if (datas.length > 8) {
                            if (count > 1) {
                                byte[] btprovider = new byte[1];
                                System.arraycopy(datas, 9, btprovider, 0, 1);
                                byte[] btlength = new byte[2];
                                System.arraycopy(datas, 10, btlength, 0, 2);
                                int length = ByteUtil.bytesToShort(btlength, 0);

                                byte[] btAddress = new byte[length];
                                System.arraycopy(datas, 12, btAddress, 0, length);

                                String json = ByteUtil.getStringFromByteArray(btAddress, 0, length);
                                try {
                                    JSONArray jsonArray = new JSONArray(json);
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    final String url = object.getString("url");
                                    Logger.log("jdoe", "url:" + url);
                                    Logger.log("jdoe", "upTipFilePath=" + SubTaskDetailsActivity.this.currentUploadPath);

                                    // FileUploader runs on a new thread so that upload work stays
                                    // off the main thread. "&c=upload" is appended to the returned
                                    // URL.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            FileUploader uploader = new FileUploader(1, url + "&c=upload",
                                                    currentUploadPath, new FileUploader.UploadCallback() {
                                                @Override
                                                public void onSucceeded(MessageEntity entry, int tag) {
                                                    // Each callback first checks isUploadCancelled and,
                                                    // if set, calls TaskHandler.cancelTask with the same
                                                    // id that submitWithUploads passed to startTask.
                                                    if (SubTaskDetailsActivity.this.isUploadCancelled) {
                                                        TaskHandler.cancelTask(-1042);
                                                    } else {
                                                        File file = new File(currentUploadPath);
                                                        // Subtracts the finished file's size from the total
                                                        // that submitWithUploads summed.
                                                        totalFileLength -= file.length();
                                                        // The i-- after each removal re-checks the index
                                                        // that the following element has shifted into. For a
                                                        // queue of [a, a, b], both "a" entries are removed
                                                        // and "b" stays.
                                                        for (int i = 0; i < uploadFiles.size(); i++) {
                                                            if ((uploadFiles.get(i).getAddress()).equals(currentUploadPath)) {
                                                                uploadFiles.remove(i);
                                                                i--;
                                                            }
                                                        }

                                                        // The local path in the option is replaced by the
                                                        // server URL. Because these are the same objects as
                                                        // in currentTips, saveXMLDateWithDom then writes the
                                                        // URL into the report.
                                                        for (int i = 0; i < attachmentOptions.size(); i++) {
                                                            if (attachmentOptions.get(i).getAddress().equals(currentUploadPath)) {
                                                                attachmentOptions.get(i).setAddress(url);
                                                            }
                                                        }
                                                        for (int i = 0; i < multimediaOptions.size(); i++) {
                                                            if (multimediaOptions.get(i).getAddress().equals(currentUploadPath)) {
                                                                multimediaOptions.get(i).setAddress(url);
                                                            }
                                                        }

                                                        // An empty queue means every file is up, so the
                                                        // report is posted straight from this upload thread.
                                                        // Otherwise message 4 starts the next file.
                                                        if (uploadFiles.size() == 0) {
                                                            isUploading = false;
                                                            reportSubtask();
                                                        } else {
                                                            if (handler != null) {
                                                                handler.sendEmptyMessage(4);
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onProgress(MessageEntity entry) {
                                                    if (SubTaskDetailsActivity.this.isUploadCancelled) {
                                                        TaskHandler.cancelTask(-1042);
                                                    }
                                                }

                                                @Override
                                                public void onFailed(MessageEntity entry, int tag) {
                                                    if (SubTaskDetailsActivity.this.isUploadCancelled) {
                                                        TaskHandler.cancelTask(-1042);
                                                    } else {
                                                        isUploading = false;
                                                        if (handler != null) {
                                                            handler.sendEmptyMessage(5);
                                                        }

                                                    }
                                                }

                                            });
                                            uploader.upload();
                                        }
                                    }.start();
                                } catch (JSONException e) {
                                    // Handle JSON parsing exceptions
                                    try {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                            isUploadCancelled = true;
                                            uploadResult = 0;
                                        }
                                    } catch (Exception ex) {
                                    }
                                    DebugLog.log("jdoe", "send Task file error=" + e.toString());
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
                else if (msg.what == 4) {
                    new Thread() {
                        @Override
                        public void run() {
                            int m = 0;
                            for (; m < uploadFiles.size(); m++) {
                                currentUploadPath = uploadFiles.get(m).getAddress();
                                File openFile = new File(uploadFiles.get(m).getAddress());
                                if (openFile.exists()) {
                                    List<byte[]> buffers = new ArrayList<byte[]>();
                                    byte[] filebt = openFile.getName().getBytes();
                                    // The buffer holds one byte of value 1, the name's byte length
                                    // as a short, and the name bytes, trimmed to the written
                                    // position. The name "a.jpg" gives 1 + 2 + 5 = 8 bytes.
                                    IoBuffer buffer = IoBuffer.allocate(10);
                                    buffer.setAutoExpand(true);
                                    buffer.put((byte) 1);
                                    buffer.put(ByteUtil.shortToByte((short) filebt.length));
                                    buffer.put(filebt);
                                    byte[] rebyte = buffer.array();
                                    int len = buffer.position();
                                    byte[] re = new byte[len];
                                    System.arraycopy(rebyte, 0, re, 0, len);
                                    buffers.add(re);

                                    // The return value of sendMergedBuffers goes into the static
                                    // uploadResult. The server's answer comes back separately as
                                    // message 3.
                                    uploadResult = NoticeSender.sendMergedBuffers(buffers, null, null);
                                    break;
                                }
                            }
                            // none of the remaining files exists: report directly
                            if (m >= uploadFiles.size()) {
                                reportSubtask();
                            }
                            super.run();

                        }
                    }.start();
                } else if (msg.what == 5) {
                    // An upload failure closes the progress dialog and marks the upload cancelled.
                    // The error dialog is shown only when Constants.mContext is this screen.
                    if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                        loadingDialog.dismiss();

                        isUploadCancelled = true;
                        uploadResult = 0;

                        // Constants.mContext is set in onResume, so the error dialog is skipped
                        // while another screen has taken that role.
                        if ((Constants.mContext != null) && (Constants.mContext instanceof SubTaskDetailsActivity)) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                            builder.setMessageRes(R.string.TipTypeActivity_str24);
                            builder.setNegativeHidden(true);
                            builder.setPositiveButtonRes(R.string.ok, new
                                    android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(android.content.DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                            myMessageDialog.show();
                        }

                    }
                    Logger.log("jdoe", "tipfailed 2");
                } else if (msg.what == 6) {
                    if ((detailLoadingDialog != null) && (detailLoadingDialog.isShowing())) {
                        try {
                            detailLoadingDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            String string = msg.getData().getString("data");
                            JSONObject jsonObject = new JSONObject(string);
                            int resultCode = jsonObject.getInt("resultCode");
                            if (resultCode == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");

                                long subTaskId = data.getLong("subtaskId");
                                String subtaskName = data.getString("subtaskName");
                                String subtaskContent = data.getString("subtaskContent");


                                // 使用subtaskId匹配当前位置
                                if ((subTask !=null) && (subTask.getSubTaskId() == subTaskId)) {
                                    sendButton.setText(R.string.Submit);
                                    // templateXml is updated even when the new content is empty,
                                    // so a later reportSubtask uses the server's template. The
                                    // form is rebuilt only for non-empty content.
                                    templateXml = subtaskContent;
                                    templateLoaded = true;
                                    if ((subtaskContent != null) && (!subtaskContent.equals(""))) {



                                            currentTips = parseTipTemplate(templateXml, true);

                                            adapter = new SubTaskTemplateDetailsAdapter();
                                            tipReportLayout.removeAllViews();
                                            adapter.setup(tipReportScroll, tipReportLayout, "" + ChatActivity.currentGroup2.getGroupId(), SubTaskDetailsActivity.this,
                                                    currentTips, true, tipValueMap, screenWidth3, getSupportFragmentManager(), subTask.getSubTaskId());


                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.what == 7) {
                    if (!MyApplication.googlePlayAvailable && !MyApplication.isSonimClient) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                        builder.setPositiveButtonRes(R.string.ok, new
                                android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.setMessageRes(R.string.notice_str138);
                        builder.setTitleRes(R.string.dialog_title);
                        MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                        myMessageDialog.setCancelable(false);
                        myMessageDialog.show();
                    } else {
                        double latitude = msg.getData().getDouble("latitude");
                        double longitude = msg.getData().getDouble("longitude");
                        String address = msg.getData().getString("address");
                        Intent intent = new Intent();
                        intent.setClass(SubTaskDetailsActivity.this, LocationActivity.class);
                        intent.putExtra("isChooseTipLocation", true);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("address", address);
                        intent.putExtra("longitude", longitude);
                        startActivityForResult(intent, 1);
                    }
                }
                else if (msg.what == 8) {
                    if (!MyApplication.googlePlayAvailable && !MyApplication.isSonimClient) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                        builder.setPositiveButtonRes(R.string.ok, new
                                android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.setMessageRes(R.string.notice_str138);
                        builder.setTitleRes(R.string.dialog_title);
                        MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                        myMessageDialog.setCancelable(false);
                        myMessageDialog.show();
                    } else {
                        double latitude = msg.getData().getDouble("latitude");
                        double longitude = msg.getData().getDouble("longitude");
                        String address = msg.getData().getString("address");

                        Intent intent = new Intent();
                        intent.setClass(SubTaskDetailsActivity.this, SeeLocationActivity.class);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        if (address != null) {
                            intent.putExtra("address", address);
                        }
                        SubTaskDetailsActivity.this.startActivity(intent);
                    }
                }

                else if (msg.what == 9) {

                    if (((loadingDialog != null) && (loadingDialog.isShowing()))) {
                        loadingDialog.dismiss();
                    } else if ((detailLoadingDialog != null) && (detailLoadingDialog.isShowing())) {
                        detailLoadingDialog.dismiss();
                    } else {
                        super.handleMessage(msg);
                        return;
                    }
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new
                            android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);


                    MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                    myMessageDialog.show();
                }

                super.handleMessage(msg);
            }
        };
        // Recorded so that onDestroy can recognise whether the static handler still belongs to
        // this instance.
        ownHandler = handler;
    }

    /**
     * Delegates parsing to XMLReaderUtils, which also fills tipValueMap as a side effect. The
     * empty list created first is replaced by the parser's result.
     */
    public List<OrgNode> parseTipTemplate(String str, boolean isEditable) {
        List<OrgNode> list = new ArrayList<>();
        list = XMLReaderUtils.readDefaultTipXML(isEditable, str, tipValueMap);
        return list;
    }
    /**
     * Returns true when the edited tips differ from the baseline. Different list sizes count as a
     * change at once. Otherwise each baseline tip is matched against the edited tips by path,
     * token and name, and the matched pair's values are compared by type. Any exception, such as a
     * null address, is caught and reported as a change, so the back press then offers to submit.
     */
    public boolean isTipListChanged(List<OrgNode> srcTipOptions, List<OrgNode> newTipOptions) {
        boolean isChanged = false;
        try {
            Logger.log("jdoe", "isChanged size=" + srcTipOptions.size() + "size2=" + newTipOptions.size());
            if (srcTipOptions.size() != newTipOptions.size()) {
                Logger.log("jdoe", "isChanged1");
                isChanged = true;
                return isChanged;
            }
            for (int i = 0; i < srcTipOptions.size(); i++) {
                OrgNode srcMyTipOption = srcTipOptions.get(i);
                boolean isExit = false;
                for (int j = 0; j < newTipOptions.size(); j++) {
                    OrgNode newMyTipOption = newTipOptions.get(j);
                    Logger.log("jdoe", "srcMyTipOption getItemId()=" + srcMyTipOption.getToken() + " newMyTipOption getItemId=" + newMyTipOption.getToken());
                    // For Multimedia, Attachment and Choice, the child lists must have the same
                    // size and the same address at each index. Order matters: [x, y] against [y,
                    // x] counts as a change.
                    if (srcMyTipOption.getPath().equals("Multimedia") && newMyTipOption.getPath().equals(srcMyTipOption.getPath()) && srcMyTipOption.getToken().equals(newMyTipOption.getToken()) && srcMyTipOption.getName().equals(newMyTipOption.getName())) {
                        isExit = true;
                        List<OrgNode> srcMyTipOptions = srcMyTipOption.getParents();
                        List<OrgNode> newMyTipOptions = newMyTipOption.getParents();
                        if (srcMyTipOptions.size() != newMyTipOptions.size()) {
                            Logger.log("jdoe", "isChanged2");
                            isChanged = true;
                            return isChanged;
                        }
                        for (int k = 0; k < newMyTipOptions.size(); k++) {
                            OrgNode newMyTipOption1 = newMyTipOptions.get(k);
                            OrgNode srcMyTipOption1 = srcMyTipOptions.get(k);
                            if (!newMyTipOption1.getAddress().equals(srcMyTipOption1.getAddress())) {
                                Logger.log("jdoe", "isChanged3");
                                isChanged = true;
                                return isChanged;
                            }
                        }
                    } else if (srcMyTipOption.getPath().equals("Attachment") && newMyTipOption.getPath().equals(srcMyTipOption.getPath()) && srcMyTipOption.getToken().equals(newMyTipOption.getToken()) && srcMyTipOption.getName().equals(newMyTipOption.getName())) {
                        isExit = true;
                        List<OrgNode> srcMyTipOptions = srcMyTipOption.getParents();
                        List<OrgNode> newMyTipOptions = newMyTipOption.getParents();
                        if (srcMyTipOptions.size() != newMyTipOptions.size()) {
                            Logger.log("jdoe", "isChanged4");
                            isChanged = true;
                            return isChanged;
                        }
                        for (int k = 0; k < newMyTipOptions.size(); k++) {
                            OrgNode newMyTipOption1 = newMyTipOptions.get(k);
                            OrgNode srcMyTipOption1 = srcMyTipOptions.get(k);
                            if (!newMyTipOption1.getAddress().equals(srcMyTipOption1.getAddress())) {
                                Logger.log("jdoe", "isChanged5");
                                isChanged = true;
                                return isChanged;
                            }
                        }
                    } else if (srcMyTipOption.getPath().equals("Choice") && newMyTipOption.getPath().equals(srcMyTipOption.getPath()) && srcMyTipOption.getToken().equals(newMyTipOption.getToken()) && srcMyTipOption.getName().equals(newMyTipOption.getName())) {
                        isExit = true;
                        List<OrgNode> srcMyTipOptions = srcMyTipOption.getParents();
                        List<OrgNode> newMyTipOptions = newMyTipOption.getParents();
                        if (srcMyTipOptions.size() != newMyTipOptions.size()) {
                            Logger.log("jdoe", "isChanged6" + srcMyTipOptions.size() + " " + newMyTipOptions.size());
                            isChanged = true;
                            return isChanged;
                        }
                        for (int k = 0; k < newMyTipOptions.size(); k++) {
                            OrgNode newMyTipOption1 = newMyTipOptions.get(k);
                            OrgNode srcMyTipOption1 = srcMyTipOptions.get(k);
                            if (!newMyTipOption1.getAddress().equals(srcMyTipOption1.getAddress())) {
                                Logger.log("jdoe", "isChanged7");
                                isChanged = true;
                                return isChanged;
                            }
                        }
                    } else if (srcMyTipOption.getPath().equals("Location") && newMyTipOption.getPath().equals(srcMyTipOption.getPath()) && srcMyTipOption.getToken().equals(newMyTipOption.getToken()) && srcMyTipOption.getName().equals(newMyTipOption.getName())) {
                        isExit = true;
                        // A Location tip changes when its description differs or either coordinate
                        // differs. The doubles are compared exactly with !=.
                        if (!srcMyTipOption.getDescription().equals(newMyTipOption.getDescription())) {
                            Logger.log("jdoe", "isChanged8");
                            isChanged = true;
                            return isChanged;
                        } else if (srcMyTipOption.getLatitude() != newMyTipOption.getLatitude()) {
                            Logger.log("jdoe", "isChanged9");
                            isChanged = true;
                            return isChanged;
                        } else if (srcMyTipOption.getLongitude() != newMyTipOption.getLongitude()) {
                            isChanged = true;
                            return isChanged;
                        }

                    }
                    else if (srcMyTipOption.getPath().equals("Time") && newMyTipOption.getPath().equals(srcMyTipOption.getPath()) && srcMyTipOption.getToken().equals(newMyTipOption.getToken()) && srcMyTipOption.getName().equals(newMyTipOption.getName())) {
                        isExit = true;
                        // A Time tip is compared only when the baseline address is non-empty, so
                        // filling in a blank time is not counted as a change here.
                        if (!srcMyTipOption.getAddress().equals("")){
                            if (!srcMyTipOption.getAddress().equals(newMyTipOption.getAddress())) {
                                isChanged = true;
                                return isChanged;
                            }
                        }
                    }
                    else {
                        // Any other type is compared by address. A tip with the same token but a
                        // different path counts as found, and no values are compared.
                        if (newMyTipOption.getPath().equals(srcMyTipOption.getPath()) && srcMyTipOption.getToken().equals(newMyTipOption.getToken()) && srcMyTipOption.getName().equals(newMyTipOption.getName())) {
                            isExit = true;
                            Logger.log("jdoe", "other tag=" + newMyTipOption.getPath() + "value1=" + srcMyTipOption.getAddress() + "new_value=" + newMyTipOption.getAddress() + " src_value=" + srcMyTipOption.getAddress());

                            if (!srcMyTipOption.getAddress().equals(newMyTipOption.getAddress())) {
                                Logger.log("jdoe", "isChanged10 tag=" + newMyTipOption.getPath() + "value1=" + srcMyTipOption.getAddress() + "value2=" + newMyTipOption.getAddress());
                                isChanged = true;
                                return isChanged;
                            }
                        } else  if (srcMyTipOption.getToken().equals(newMyTipOption.getToken())) {
                            isExit = true;
                            Logger.log("jdoe", "isExit srcMyTipOption=" + srcMyTipOption.getPath() + " newMyTipOption=" + newMyTipOption.getPath());
                        } else {
                            Logger.log("jdoe", "isExit=false srcMyTipOption=" + srcMyTipOption.getPath() + " newMyTipOption=" + newMyTipOption.getPath() + "srcid=" +srcMyTipOption.getToken() + " new=" + newMyTipOption.getAddress() + "newid=" + newMyTipOption.getToken());
                        }
                    }
                    isExit = true;
                }
                if (!isExit) {
                    Logger.log("jdoe", "isChanged11");
                    isChanged = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.log("jdoe", "isChanged error=" + ex.toString());
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Writes currentTips into the template XML and posts it with the group, current user, task and
     * sub-task ids. The reply arrives as message 1. Callers include the main thread when there is
     * nothing to upload, and the upload threads once the queue is done. By then uploaded file
     * addresses have already been replaced by URLs. ChatActivity.currentGroup2 and httpApi must be
     * non-null.
     */
    public void reportSubtask() {
        String reportXML = "";
        TipXmlWriter writer = new TipXmlWriter();
        reportXML = XMLReaderUtils.saveXMLDateWithDom(templateXml, currentTips);
        httpApi.reportSubtask(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, subTask.getTaskId(), subTask.getSubTaskId(), reportXML);
    }

    /**
     * Sums the sizes of existing Attachment and Multimedia files into totalFileLength, then
     * rebuilds the upload queue. Multimedia files are queued first, followed by attachments. If
     * anything is queued, the first file is announced on a new thread and the rest follow through
     * messages 3 and 4. Otherwise the report is posted immediately. loadingDialog is shown in both
     * cases.
     */
    public void submitWithUploads() {
        totalFileLength = 0;
        // An exception while summing sizes is ignored, which leaves totalFileLength at the partial
        // sum reached so far.
        try {
            for (int i = 0; i < currentTips.size(); i++) {
                if (currentTips.get(i).getPath().equals("Attachment")) {
                    List<OrgNode> myTipOptions = currentTips.get(i).getParents();
                    for (int j = 0; j < myTipOptions.size(); j++) {
                        File file = new File(myTipOptions.get(j).getAddress());
                        if (file.exists()) {
                            totalFileLength += file.length();
                        }
                    }
                }
            }
            for (int i = 0; i < currentTips.size(); i++) {
                if (currentTips.get(i).getPath().equals("Multimedia")) {
                    List<OrgNode> myTipOptions = currentTips.get(i).getParents();
                    for (int j = 0; j < myTipOptions.size(); j++) {
                        File file = new File(myTipOptions.get(j).getAddress());
                        if (file.exists()) {
                            totalFileLength += file.length();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        Logger.log("jdoe", "totalLength=" + totalFileLength);
        uploadFiles.clear();
        uploadPaths.clear();
        imagePaths.clear();
        attachmentOptions = new ArrayList<>();
        multimediaOptions = new ArrayList<>();
        for (int i = 0; i < currentTips.size(); i++) {
            if (currentTips.get(i).getPath().equals("Multimedia")) {
                List<OrgNode> myTipOptions = currentTips.get(i).getParents();
                for (int j = 0; j < myTipOptions.size(); j++) {
                    File file = new File(myTipOptions.get(j).getAddress());
                    if (file.exists()) {
                        uploadFiles.add(myTipOptions.get(j));
                        uploadPaths.add(file.getAbsolutePath());
                        imagePaths.add(file.getAbsolutePath());
                    }
                }
                // Every child of the tip is added, not only existing files, so the later URL
                // rewrite can reach any option whose address equals the uploaded path.
                multimediaOptions.addAll(currentTips.get(i).getParents());
            }
        }
        for (int i = 0; i < currentTips.size(); i++) {
            if (currentTips.get(i).getPath().equals("Attachment")) {
                List<OrgNode> myTipOptions = currentTips.get(i).getParents();
                for (int j = 0; j < myTipOptions.size(); j++) {
                    File file = new File(myTipOptions.get(j).getAddress());
                    if (file.exists()) {
                        uploadFiles.add(myTipOptions.get(j));
                        uploadPaths.add(file.getAbsolutePath());
                    }
                }
                attachmentOptions.addAll(currentTips.get(i).getParents());
            }
        }

        if (uploadFiles != null && uploadFiles.size() > 0) {
            isUploading = true;
            new Thread() {
                @Override
                public void run() {
                    // Only the head of the queue is announced here. Each later file is started by
                    // message 4 after the previous one succeeds.
                    currentUploadPath = uploadFiles.get(0).getAddress();
                    File openFile = new File(uploadFiles.get(0).getAddress());
                    if (openFile.exists()) {
                        List<byte[]> buffers = new ArrayList<byte[]>();
                        byte[] filebt = openFile.getName().getBytes();

                        IoBuffer buffer = IoBuffer.allocate(10);
                        buffer.setAutoExpand(true);
                        buffer.put((byte) 1);
                        buffer.put(ByteUtil.shortToByte((short) filebt.length));
                        buffer.put(filebt);
                        byte[] rebyte = buffer.array();
                        int len = buffer.position();
                        byte[] re = new byte[len];
                        System.arraycopy(rebyte, 0, re, 0, len);
                        buffers.add(re);
                        // Registers the task id that the upload callbacks and onDestroy pass to
                        // TaskHandler.cancelTask.
                        TaskHandler.startTask(-1042);
                        uploadResult = NoticeSender.sendMergedBuffers(buffers, null, null);
                    }
                    super.run();
                }
            }.start();
        } else {
            isUploading = false;
        }
        // Cleared on every submit so that a cancel left over from an earlier attempt does not
        // abort this one.
        isUploadCancelled = false;
        // Shown before reportSubtask because the message 1 branch ignores replies when
        // loadingDialog is not showing.
        loadingDialog.show();


        if (!isUploading) {
            reportSubtask();
        }
    }

    /**
     * Wires the back and send buttons. The back button closes the keyboard when needed and then
     * goes through onBackPressed, so the unsaved-change prompt still applies.
     */
    public void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isKeyboardVisible) {
                    isKeyboardVisible = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                SubTaskDetailsActivity.this.onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Submission is refused while earlier tasks remain uncompleted. The same check
                // repeats in onBackPressed's Submit path.
                if (subTask.getPreTaskUncompletedNum() > 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);

                    builder.setMessageRes(R.string.SubTaskDetailsActivity_str23);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new
                            android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                    myMessageDialog.show();

                    return;
                }

                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new
                            android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);


                    MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                    myMessageDialog.show();
                    return;
                }

                // Asks for confirmation with the escaped sub-task name in bold, using the same
                // escaping as onSubTaskClosed.
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                String title = subTask.getName();
                if (title != null && !title.equals("")) {
                    title = title.replace("<", "&lt;");
                    title = title.replace(">", "&gt;");
                    title = title.replace("\n", "<br>");
                }
                builder.setMessageSpanned(Html.fromHtml(getString(R.string.SubTaskDetailsActivity_str10).replace("[%1]", "<b>" + title + "</b>")));
                builder.setTitleRes(R.string.SubTaskDetailsActivity_str9);
                builder.setPositiveButtonRes(R.string.SubTaskDetailsActivity_str12, new
                        android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {

                                dialog.dismiss();
                                // Connectivity is checked again on confirm, since it may have
                                // changed while the dialog was open.
                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                                    builder.setMessageRes(R.string.network_error);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new
                                            android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(android.content.DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNegativeHidden(true);
                                    MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                                    myMessageDialog.show();

                                    return;
                                }

                                submitWithUploads();
                            }
                        });
                builder.setNegativeButtonRes(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.buildAlertDialog().show();
            }
        });

    }

    /**
     * Binds the views and creates both loading dialogs. It must run before loadSubTaskData, which
     * writes to these views. Both dialogs close on an outside touch, and closing loadingDialog
     * that way makes a later report reply be ignored.
     */
    public void initView() {
        detailLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        detailLoadingDialog.setCancelable(true);
        detailLoadingDialog.setCanceledOnTouchOutside(true);

        splitView  = findViewById(R.id.splitView1);
        reportedUserView = (TextView) findViewById(R.id.tv_reported_user_name);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setText(R.string.Submit);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.SubTaskDetailsActivity_str21);
        backButton.setVisibility(View.VISIBLE);

        subTaskNameView = (TextView) findViewById(R.id.tv_subtask_name);
        subTaskNameView.setTextIsSelectable(true); // 允许长按复制
        assignedUserView = (TextView) findViewById(R.id.tv_assigned_user_name);
        timeView = (TextView) findViewById(R.id.tv_time);

        tipReportScroll = (ScrollView) findViewById(R.id.scroll_tip_report);
        tipReportLayout = (LinearLayout) findViewById(R.id.layout_tip_report);
        screenWidth3 = getWindowManager().getDefaultDisplay().getWidth();

        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Static result of the last NoticeSender send. Failure paths reset it to 0.
     */
    public static int uploadResult = 0;
     /**
      * Set when message 6 loads a template for this sub-task.
      */
     boolean templateLoaded = false;
     /**
      * Completion state of the parent task, from the "taskEntityCompleteStatus" extra with 1 as
      * the default. The value 2 hides the send button and makes the form read-only.
      */
     int taskCompleteStatus = 1;
     final int defaultStatus = 1;

     /**
      * Upload state shared between the main thread and the upload threads. isUploadCancelled is
      * set by failure handling and read by the FileUploader callbacks.
      */
     boolean isUploading = false;
     boolean isUploadCancelled = false;
     long totalFileLength = 0;

     /**
      * Last location returned by LocationActivity. A missing address is stored as "".
      */
     double latitude = 0;
     double longitude = 0;
     String address = "";
     String selectedAddress = "";

    /**
     * Applies results from launched screens. Request 1 copies a chosen location into every
     * Location tip. Request 2 attaches a picture and request 3 a video to the option matching
     * recordTipOption. Request 9 with RESULT_TASK_CLOSED tells the adapter's static handler, when
     * present, with message 1. Results without data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("jdoe", "requestCode=" + requestCode + (data != null));
        if ((requestCode == 1) && (data != null)) {
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);
            address = data.getStringExtra("address");
            if (address == null) {
                address = "";
            }
            selectedAddress = address;
            Logger.log("jdoe", "latitude=" + latitude + "longitude=" + longitude + "address=" + address);
            for (int i = 0; i < currentTips.size(); i++) {
                if (currentTips.get(i).getPath().equals("Location")) {
                    currentTips.get(i).setLocationAddress(selectedAddress);
                    currentTips.get(i).setLatitude(latitude);
                    currentTips.get(i).setLongitude(longitude);
                }
            }

            if (adapter != null) {
                adapter.refreshItems();
            }

        } else if ((requestCode == 2) && (data != null)) {

            try {
                String picPath = data.getStringExtra("path");
                if (picPath == null) {
                    return;
                }
                Logger.log("jdoe", "requestCode picPath=" + picPath);
                File file = new File(picPath);
                if (file.exists()) {
                    // Makes sure the group's image folder under the account directory exists
                    // before the picture is recorded.
                    File dir = new File(FileUtils.getSDPath() + "/" + "JalsaTec/" + Constants.account + "/notice/" + ChatActivity.currentGroup2.getGroupId() + "/" + "image");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    for (int i = 0; i < currentTips.size(); i++) {
                        if (currentTips.get(i).getPath().equals("Multimedia")) {
                            List<OrgNode> myTipOptions = currentTips.get(i).getParents();
                            for (int j = 0; j < myTipOptions.size(); j++) {
                                if (myTipOptions.get(j).getPath().equals("Picture")) {
                                    // Only a Picture child whose timestamp equals
                                    // recordTipOption's gets the file. The break leaves the inner
                                    // loop only, so later Multimedia tips are still scanned.
                                    if (myTipOptions.get(j).getTimestamp() == recordTipOption.getTimestamp()) {
                                        myTipOptions.get(j).setName(file.getName());
                                        myTipOptions.get(j).setAddress(picPath);
                                        // The index field receives the file size. The (int) cast
                                        // truncates sizes above Integer.MAX_VALUE.
                                        myTipOptions.get(j).setIndex((int) file.length());

                                        break;
                                    }
                                }
                            }
                        }
                    }

                }

            } catch (Exception ex) {
                Logger.log("jdoe", "requestCode picPath error=" + ex.toString());
            }

            if (adapter != null) {
                adapter.refreshItems();
            }
        } else if ((requestCode == 3) && (data != null)) {
            String videoPath = "";
            // The video path is taken from a "bundle" extra when one is present, otherwise from a
            // plain "path" extra.
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle != null) {
                videoPath = bundle.getString("path");
            } else {
                videoPath = data.getStringExtra("path");
            }

            if (videoPath != null) {
                Logger.log("jdoe", "requestCode videoPath=" + videoPath + "recordTipOption.id=" + recordTipOption.getTimestamp());
                File file = new File(videoPath);
                if (file.exists()) {
                    for (int i = 0; i < currentTips.size(); i++) {
                        if (currentTips.get(i).getPath().equals("Multimedia")) {
                            List<OrgNode> myTipOptions = currentTips.get(i).getParents();
                            for (int j = 0; j < myTipOptions.size(); j++) {
                                if (myTipOptions.get(j).getPath().equals("Video")) {
                                    Logger.log("jdoe", "optionid=" + myTipOptions.get(j).getTimestamp());
                                    if (myTipOptions.get(j).getTimestamp() == recordTipOption.getTimestamp()) {
                                        myTipOptions.get(j).setName(file.getName());
                                        myTipOptions.get(j).setAddress(videoPath);
                                        myTipOptions.get(j).setIndex((int) file.length());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.refreshItems();
            }
        } else if ((requestCode == 9) && (data != null)) {
            if (resultCode == RESULT_TASK_CLOSED && adapter != null) {
                if (SubTaskTemplateDetailsAdapter.messageHandler != null) {
                    SubTaskTemplateDetailsAdapter.messageHandler.sendEmptyMessage(1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prompts only when the send button is visible and isTipListChanged finds edits. Submit
     * repeats the send button's checks and then calls submitWithUploads. No finishes without
     * saving. Every other case falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if ((sendButton.getVisibility() == View.VISIBLE) && isTipListChanged(initialTips, currentTips)) {
            Spanned value = Html.fromHtml(getString(R.string.SubTaskDetailsInStartTask_str6));
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
            builder.setMessageSpanned(value);
            builder.setTitleRes(R.string.dialog_title);
            builder.setPositiveButtonRes(R.string.Submit, new
                    android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (subTask.getPreTaskUncompletedNum() > 0) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);

                                builder.setMessageRes(R.string.SubTaskDetailsActivity_str23);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new
                                        android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(android.content.DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegativeHidden(true);
                                MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                                myMessageDialog.show();

                                return;
                            }

                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                                builder.setMessageRes(R.string.network_error);
                                builder.setTitleRes(R.string.dialog_title);
                                builder.setPositiveButtonRes(R.string.ok, new
                                        android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(android.content.DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegativeHidden(true);


                                MyMessageDialog myMessageDialog = builder.buildAlertDialog();
                                myMessageDialog.show();
                                return;
                            }

                            submitWithUploads();
                        }
                    });
            builder.setNegativeButtonRes(R.string.no, new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which) {

                    dialog.dismiss();
                    SubTaskDetailsActivity.this.finish();
                }
            });
            builder.buildAlertDialog().show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_task_details);

        // Registered here and removed in onDestroy or onSubTaskClosed.
        MainActivity.activeActivities.add(this);

        // Must be read before loadSubTaskData, which uses it to grant edit rights to the task's
        // sender.
        sendUserId = getIntent().getLongExtra("taskMSendUserId", 0);
        // Reset so the static flags left by an earlier instance do not carry over into this
        // launch.
        isKeyboardVisible = true;

        isCameraBusy = false;
        isPermissionPending = false;

        initHttpApi();
        initView();
        loadSubTaskData();
        initListener();

    }

    /**
     * Cancels any running upload task, then clears the static handler only if this instance still
     * owns it, so a newer screen's handler is kept. It also empties the shared pendingTasks and
     * bitmapCache and deletes temporary files.
     */
    @Override
    protected void onDestroy() {
        try {
            TaskHandler.cancelTask(-1042);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ownHandler != null) {
            // Drops every queued message and callback, so no branch runs against this destroyed
            // screen.
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
        }

        MainActivity.activeActivities.remove(this);
        pendingTasks.clear();
        Constants.deleteAllTempFile();
        // The temp folder is only checked for existence and logged. The deletion itself is done by
        // Constants.deleteAllTempFile.
        File file = new File(Constants.getSDPath() + "/" + "JalsaTec/" + Constants.account + "/temp");
        Logger.log("cg", "ondestroy delete temp exists=" + file.exists());
        if (bitmapCache != null) {
            bitmapCache.clear();
        }

        super.onDestroy();
    }


    /**
     * Each request code ANDs all of its grant results. Request 10 launches video capture and
     * request 11 launches picture capture, both with the stored fileDir. Requests 4 and 5 only
     * show a dialog that opens the app's settings page. A result with no grant entries does
     * nothing but reach super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Logger.log("jdoe", "onRequestPermissionsResult");
        boolean getPermission = true;
        if ((grantResults.length > 0)

                && (requestCode == 10)) {

            for (int i = 0; i < grantResults.length; i++) {
                // The non-short-circuit & is applied to every entry, and the result stays true
                // only if all were granted. For example, [GRANTED, DENIED] gives false.
                getPermission = getPermission & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }

            Logger.log("jdoe", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            if (getPermission) {
                if (ChatActivity.currentGroup2 != null) {
                    Intent intent = new Intent();
                    intent.setClass(SubTaskDetailsActivity.this, RecordVideoActivity.class);
                    intent.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
                    intent.putExtra("file_dir", fileDir);
                    intent.putExtra("isTipFileRecord", true);
                    startActivityForResult(intent, 3);
                }
            } else if (PermissionUtils.isPermanentlyDenied(SubTaskDetailsActivity.this, Manifest.permission.CAMERA) || PermissionUtils.isPermanentlyDenied(SubTaskDetailsActivity.this, Manifest.permission.RECORD_AUDIO)) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                {
                    if (PermissionUtils.isPermanentlyDenied(SubTaskDetailsActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        builder.setMessageRes(R.string.permission_request_info1);
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(SubTaskDetailsActivity.this, Manifest.permission.CAMERA)) {
                        builder.setMessageRes(R.string.permission_request_info2);
                    }
                }
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button, new
                        android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                try {


                                    Logger.log("jd", "startActivity 1");
                                    Intent intent = new Intent();
                                    // Opens this package's system details page, where permissions
                                    // can be changed. The NEW_TASK flag starts it as its own task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Logger.log("jd", "startActivity 2");
                                } catch (Exception ex) {
                                    Logger.log("jd", "startActivity error=" + ex.toString());
                                    ex.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButtonRes(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MyMessageDialog dialog = builder.buildAlertDialog();
                dialog.show();
            }

        } else if ((grantResults.length > 0)
                && (requestCode == 4)) {

            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                getPermission = getPermission & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }

            Logger.log("jdoe", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            // Request 4 prompts only when permission was denied and the system will not show a
            // rationale for audio.
            if (!getPermission && !(ActivityCompat.shouldShowRequestPermissionRationale(SubTaskDetailsActivity.this, Manifest.permission.RECORD_AUDIO))) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                {

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SubTaskDetailsActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        builder.setMessageRes(R.string.permission_request_info1);
                    }
                }
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button, new
                        android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                try {


                                    Logger.log("jd", "startActivity 1");
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Logger.log("jd", "startActivity 2");
                                } catch (Exception ex) {
                                    Logger.log("jd", "startActivity error=" + ex.toString());
                                    ex.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButtonRes(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MyMessageDialog dialog = builder.buildAlertDialog();
                dialog.show();
            }
        } else if ((grantResults.length > 0)
                && (requestCode == 11)) {

            // getPermission still holds its starting value of true here, because only branch 10
            // modified it and that branch did not run.
            for (int i = 0; i < grantResults.length; i++) {
                getPermission = getPermission & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            if (getPermission) {
                if (ChatActivity.currentGroup2 != null) {
                    Intent mintent = new Intent();
                    mintent.setClass(SubTaskDetailsActivity.this, TakePicActivity.class);
                    mintent.putExtra("file_dir", fileDir);
                    mintent.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
                    mintent.putExtra("isTipFileRecord", true);
                    startActivityForResult(mintent, 2);
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(SubTaskDetailsActivity.this, Manifest.permission.CAMERA)) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SubTaskDetailsActivity.this, Manifest.permission.CAMERA)) {
                        builder.setMessageRes(R.string.permission_request_info2);
                    }
                }
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button, new
                        android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                try {


                                    Logger.log("jd", "startActivity 1");
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Logger.log("jd", "startActivity 2");
                                } catch (Exception ex) {
                                    Logger.log("jd", "startActivity error=" + ex.toString());
                                    ex.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButtonRes(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MyMessageDialog dialog = builder.buildAlertDialog();
                dialog.show();
            }

        } else if ((grantResults.length > 0)
                && (requestCode == 5)) {
            // Request 5 shows the settings prompt on any denial, with no rationale check.
            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                getPermission = getPermission & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            if (!getPermission) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubTaskDetailsActivity.this);
                builder.setMessageRes(R.string.permission_request_info3);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.open_gps_button, new
                        android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                try {


                                    Logger.log("jd", "startActivity 1");
                                    Intent intent = new Intent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Logger.log("jd", "startActivity 2");
                                } catch (Exception ex) {
                                    Logger.log("jd", "startActivity error=" + ex.toString());
                                    ex.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButtonRes(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MyMessageDialog dialog = builder.buildAlertDialog();
                dialog.show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume() {


        // Marks this screen as the current context. Message 5 checks this before showing its error
        // dialog.
        Constants.mContext = this;

        View decorView = getWindow().getDecorView();
        if (keyboardListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // Cast to double so the ratio is not cut to 0 by integer division. A 2000-pixel
                // window with a 1200-pixel visible frame gives 0.6, which is under 0.8 and sets
                // the flag to false.
                double heightDiff = (double) (r.bottom - r.top) / decorView.getHeight();

                if (heightDiff > 0.8) {
                    if (!isKeyboardVisible) {
                        isKeyboardVisible = true;
                    }
                } else {
                    if (isKeyboardVisible) {
                        isKeyboardVisible = false;
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        super.onResume();
        // When Constants.isActive is false, the screen finishes right after resuming.
        if (!Constants.isActive) {
             finish();
        }

    }
}
