/*
 * Runs a task screen with two tabs. Tab "one" drives a two-page pager holding an ongoing-task list
 * and a to-do subtask list, each with its own filter popup. Tab "two" drives a completed-task
 * list. Every request goes through one HttpAPIUtils, whose callbacks wrap the raw JSON reply in a
 * Message with a numeric code and post it to the static uiHandler; the matching branch there
 * parses it, refills the shared list the adapter shows, or opens a detail screen. Tapping a row
 * sets selectedTask or selectedSubTask, shows a cancelable loading dialog and asks for that task's
 * subtask list, and the field that was set decides which detail screen the reply opens. onCreate
 * must call its init methods in a fixed order, and clearing uiHandler on leaving the screen makes
 * late replies be dropped.
 */
package com.zallania.jalsatec.CollaborativeReport.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.CollaborativeReport.Entity.ReportDetail;
import com.zallania.jalsatec.CollaborativeReport.Entity.SubTask;
import com.zallania.jalsatec.CollaborativeReport.adapter.CompleteTaskAdapter;
import com.zallania.jalsatec.CollaborativeReport.adapter.OngoingTaskAdapter;
import com.zallania.jalsatec.CollaborativeReport.adapter.ToDoListAdapter;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.RevFilterAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.SortUtils;

import listener.OnTaskStatusListener;

import api.HttpCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamXManagerMainActivity extends BaseTabActivity implements View.OnClickListener, OnTaskStatusListener {
    /**
     * Set when a row in the ongoing or completed list is tapped, and nulled when a to-do row is
     * tapped. Branch 6 of uiHandler compares its taskMId with the returned one. A match opens the
     * task details; null or no match takes the path built from selectedSubTask. Because it is the
     * row object itself, the times and users written into it there also show in the list entry.
     */
    ReportDetail selectedTask;
    /**
     * The to-do row last tapped; an ongoing-row tap nulls it. Branch 6 only takes the subtask path
     * when it is non-null, and swaps it for the freshly parsed subtask with the same id. Branch 9
     * only navigates when its id equals the returned subTaskId, so a stale selection makes a reply
     * do nothing.
     */
    SubTask selectedSubTask;
    HttpAPIUtils apiUtils;
    OngoingTaskAdapter ongoingAdapter;
    /**
     * 0 while tab "one" is current and 1 for tab "two"; only the tab change listener changes it.
     * updateListData and the tab text colouring read it, so onCreate relies on its starting value
     * 0 matching the tab it makes current.
     */
    int currentTab = 0;
    TabHost tabHost;
    /**
     * Filled by createTabView in the order onCreate adds the tabs, so index 0 is the icon of tab
     * "one" and index 1 the icon of tab "two". The tab change listener swaps drawables by these
     * two indexes.
     */
    public List<ImageView> tabImages;
    /**
     * One cancelable loading dialog per list request. Each reply branch dismisses its own dialog.
     * The failure branch (code 8) looks at which of these is showing to decide whether to report
     * the error at all.
     */
    ContentDialog ongoingLoadingDialog;
    ContentDialog toDoLoadingDialog;
    ContentDialog collaborateLoadingDialog;
    ContentDialog completedLoadingDialog;
    ContentDialog subTaskLoadingDialog;
    View toDoTabView;
    View ongoingTitleView;
    View completeTitleView;
    ImageView ongoingBackButton;
    ImageView completeBackButton;
    TextView newTaskText;
    /**
     * Labels for the ongoing filter popup, indexed by ongoingFilterType minus one.
     */
    String[] ongoingFilterNames;
    TextView filterNameView;
    TextView ongoingEmptyText;
    TextView completedEmptyText;
    TextView toDoEmptyText;
    LinearLayout filterLayout;
    /**
     * Both pager lists live in views inflated by initViews rather than in the activity layout, so
     * they are found through their page view and not through findViewById on the activity.
     */
    DisableLoadMoreSlideListView ongoingListView;
    DisableLoadMoreSlideListView toDoListView;
    ToDoListAdapter toDoAdapter;
    TextView toDoCountView;
    /**
     * Made visible whenever a pager page is selected, with filterNameView showing the label of
     * that page's current filter.
     */
    View filterView;
    ImageView descriptionIcon;


    //选项卡切换
    ImageView scrollbarView;  //底部滑动指示条
    TextView ongoingTabText, toDoTabText;
    ViewPager viewPager;  //页卡内容
    List<View> pageViews;  //页卡视图
    /**
     * Half the display width in pixels, set by initScrollbar. It is both the indicator bar's width
     * and, through PageChangeListener.startOffset, how far the bar moves for each page.
     */
    int screenHalfWidth = 0; // 屏幕的一半宽度
    float scrollOffset = 0; // 滑动条平移的距离
    /**
     * Pager page on screen: 0 is the ongoing list and 1 the to-do list, following the order
     * initViews adds the pages. It picks which list updateListData, the tab listener and the
     * filter popup act on.
     */
    int currentPageIndex = 0;  //当前页面（用户所在页）默认为0
    final int defaultTab = 1;
    String[] toDoFilterNames;
    /**
     * Sent with every ongoing list request. Values start at 1, so
     * ongoingFilterNames[ongoingFilterType - 1] gives the label, and the popup sets it to position
     * + 1. The default of 1 pairs with the label initViews shows first.
     */
    int ongoingFilterType = 1;
    int collaborateFilterType = 3;
    ListView completedListView;
    CompleteTaskAdapter completedAdapter;
    RelativeLayout bottomTabLayout;
    /**
     * These three lists are passed to the adapters in initLoadingDialogs and refilled in place by
     * the reply branches, so an item click position indexes the same rows that were last shown.
     * Each stays empty until its first successful reply. Whether it is empty decides if a refresh
     * shows a loading dialog.
     */
    List<SubTask> toDoSubTasks = new ArrayList<>();
    List<ReportDetail> ongoingTasks = new ArrayList<>();
    List<ReportDetail> completedTasks = new ArrayList<>();

    /**
     * Static so that refreshTaskList and the HttpAPIUtils callbacks can reach the live screen.
     * Every sender checks it for null, so setting it to null in onBackPressed or onDestroy makes
     * later replies be dropped instead of reaching finished views.
     */
    public static Handler uiHandler;

    /**
     * This instance's own handler. onDestroy uses it to purge pending messages, and clears the
     * static field only if the static field still points here.
     */
    private Handler ownHandler;

    /**
     * Sizes the page indicator to half the screen and sets where it starts. It reads
     * scrollbarView, so it must run after initViews. It must also run before initListeners,
     * because the PageChangeListener created there copies screenHalfWidth when it is built.
     */
    private void initScrollbar() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHalfWidth = (dm.widthPixels / 2);
        scrollbarView.getLayoutParams().width = screenHalfWidth;
        // The line above set the width to screenHalfWidth, so this is (half - half) / 2 in integer
        // arithmetic and the offset is 0. For example, a 1080 px display gives (540 - 540) / 2 =
        // 0, and the bar starts flush at the left.
        scrollOffset = (screenHalfWidth - scrollbarView.getLayoutParams().width) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(scrollOffset, 0);
        scrollbarView.setImageMatrix(matrix);
    }

    /**
     * Callback from OnTaskStatusListener. It posts code 7 instead of reloading directly, so the
     * reload runs on the handler's thread through updateListData. It does nothing once uiHandler
     * has been cleared on leaving the screen.
     */
    @Override
    public void refreshTaskList() {
        if(uiHandler!=null){
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * tabImages has to exist before onCreate calls createTabView, which appends to it.
     */
    public TeamXManagerMainActivity() {
        tabImages = new ArrayList<ImageView>();
    }

    //tab
    public View createTabView(String text, int imageWithFocusResource) {
        // Inflates one tab indicator, sets its icon and label, and appends the icon view to
        // tabImages so the tab change listener can later swap its drawable. The caller passes the
        // icon to show at start: the highlighted one only for the tab made current.
        View view = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
        LinearLayout parentLay = (LinearLayout) view.findViewById(R.id.lay_tab_parent);
        RelativeLayout itemLay = (RelativeLayout) view.findViewById(R.id.lay_tab);
        final ImageView tabImage = (ImageView) view.findViewById(R.id.tab_img);
        TextView tvNew = (TextView) view.findViewById(R.id.tv_new);
        TextView tabText = (TextView) view.findViewById(R.id.tab_tv);
        parentLay.removeAllViews();
        tabImage.setImageResource(imageWithFocusResource);
        tabImages.add(tabImage);
        tabText.setText(text);
        return itemLay;
    }

    /**
     * Sets up the completed tab's title bar and shows its back button. initListeners later
     * attaches onBackPressed to completeBackButton, so this must run before it.
     */
    public void initCompleteTitle() {
        completeTitleView = findViewById(R.id.title_complete_view);
        completeTitleText = (TextView) completeTitleView.findViewById(R.id.tv_common_title);
        completeTitleText.setText(R.string.TeamXManagerMainActivity_str4);
        completeBackButton = (ImageView) completeTitleView.findViewById(R.id.back_btn);
        completeBackButton.setVisibility(View.VISIBLE);
    }


    TextView ongoingTitleText;
    TextView completeTitleText;

    /**
     * Creates the four list loading dialogs, binds the shared lists to their adapters and installs
     * uiHandler. It runs last among the init methods: it needs the list views from initViews, and
     * no request is sent before it installs the handler the callbacks post to.
     */
    public void initLoadingDialogs() {
        //dialog的创建
        ongoingLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        // These list dialogs can be cancelled by the back key or an outside touch. Cancelling only
        // hides the dialog; branches 1, 2 and 4 still parse and show the reply when it arrives.
        ongoingLoadingDialog.setCancelable(true);
        ongoingLoadingDialog.setCanceledOnTouchOutside(true);
        toDoLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        toDoLoadingDialog.setCancelable(true);
        toDoLoadingDialog.setCanceledOnTouchOutside(true);
        collaborateLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        collaborateLoadingDialog.setCancelable(true);
        collaborateLoadingDialog.setCanceledOnTouchOutside(true);
        completedLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        completedLoadingDialog.setCancelable(true);
        completedLoadingDialog.setCanceledOnTouchOutside(true);
        // Each adapter gets the activity as context plus the list field it displays. The handler
        // later changes those same list objects and calls notifyDataSetChanged.
        toDoAdapter = new ToDoListAdapter(toDoSubTasks, TeamXManagerMainActivity.this);
        ongoingAdapter = new OngoingTaskAdapter(ongoingTasks, TeamXManagerMainActivity.this);
        completedAdapter = new CompleteTaskAdapter(completedTasks, TeamXManagerMainActivity.this);
        ongoingListView.setAdapter(ongoingAdapter);
        toDoListView.setAdapter(toDoAdapter);
        completedListView.setAdapter(completedAdapter);
        //接收handle
        uiHandler = new Handler() {
            // Dispatches on msg.what: 1 ongoing list, 2 to-do list, 3 collaborate list, 4
            // completed list, 5 to-do count, 6 a task's subtask list, 7 reload, 8 request failure,
            // 9 subtask detail. Replies carry the raw JSON under the "data" key. resultCode 1 is
            // the success path, 11008 and 11006 can lead back to the group chat, and any other
            // code shows a generic error dialog.
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {//未完成列表
                    try {
                        // Dismissed before parsing, so the dialog also closes when the JSON is
                        // malformed. A failure to dismiss is logged and does not stop the parse.
                        if (ongoingLoadingDialog != null && ongoingLoadingDialog.isShowing()) {
                            ongoingLoadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bundle mBundle = msg.getData();
                        String data = mBundle.getString("data");
                        JSONObject object = new JSONObject(new String(data));
                        int resultCode = object.getInt("resultCode");
                        // Rows are parsed into a local list first, so a JSONException from a
                        // missing key partway through leaves the shown list untouched.
                        List<ReportDetail> ongoingTasks = new ArrayList<>();
                        if (resultCode == 1) {
                            object = object.getJSONObject("data");
                            // filterType is taken from the reply, not from ongoingFilterType, and
                            // is used only to choose the empty-list message.
                            int filterType = object.getInt("filterType");
                            JSONArray taskMList = object.getJSONArray("taskMList");
                            // Every key read here is required. getLong, getString and getInt throw
                            // JSONException when a key is missing, which abandons the whole reply
                            // at the outer catch.
                            for (int i = 0; i < taskMList.length(); i++) {
                                object = taskMList.getJSONObject(i);
                                long taskId = object.getLong("taskMId");
                                String taskName = object.getString("taskMName");
                                String startUserName = object.getString("startUserName");
                                long startTime = object.getLong("startTime");
                                long dueTime = object.getLong("dueTime");
                                int isExpire = object.getInt("isExpire");
                                ReportDetail reportDetail = new ReportDetail();
                                reportDetail.setStartUserName(startUserName);
                                reportDetail.setStartTime(startTime);
                                reportDetail.setTaskName(taskName);
                                reportDetail.setTaskMId(taskId);
                                reportDetail.setDueTime(dueTime);
                                reportDetail.setIsExpire(isExpire);
                                ongoingTasks.add(reportDetail);
                            }
                            ongoingTabText.setText(getString(R.string.TeamXManagerMainActivity_str1));
                            // Refilled in place rather than replaced, because this is the list
                            // object given to the adapter in initLoadingDialogs and read by
                            // position in the ongoing click handler.
                            TeamXManagerMainActivity.this.ongoingTasks.clear();
                            TeamXManagerMainActivity.this.ongoingTasks.addAll(ongoingTasks);
                            ongoingAdapter.notifyDataSetChanged();
                            // The empty text only appears after a successful empty reply.
                            // filterType 1 picks str12, and any other value, 2 included, picks
                            // str14.
                            if (TeamXManagerMainActivity.this.ongoingTasks.size() == 0) {
                                ongoingEmptyText.setVisibility(View.VISIBLE);
                                if (filterType == 1) {
                                    ongoingEmptyText.setText(R.string.TeamXManagerMainActivity_str12);
                                } else if (filterType == 2) {
                                    ongoingEmptyText.setText(R.string.TeamXManagerMainActivity_str14);
                                } else {
                                    ongoingEmptyText.setText(R.string.TeamXManagerMainActivity_str14);

                                }
                            } else {
                                ongoingEmptyText.setVisibility(View.GONE);
                            }
                            return;
                        } else if (resultCode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else if (resultCode == 11006) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        }
                    } catch (JSONException e) {
                        logging.Logger.log("johndoe", "ongoing error=" + e.toString());
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {//待办列表
                    // To-do reply: the same dismiss-then-parse pattern as branch 1, except that
                    // each row is a subtask, not a task.
                    try {
                        if (toDoLoadingDialog != null && toDoLoadingDialog.isShowing()) {
                            toDoLoadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bundle mBundle = msg.getData();
                        String data = mBundle.getString("data");
                        JSONObject object = new JSONObject(data);
                        int resultCode = object.getInt("resultCode");
                        List<SubTask> subTasks = new ArrayList<>();
                        if (resultCode == 1) {
                            object = object.getJSONObject("data");
                            JSONArray taskMList = object.getJSONArray("taskMList");
                            // Flattens tasks into one row per subtask and copies the parent's
                            // taskMId and name onto each. For example, two tasks with 2 and 1
                            // subtasks give 3 rows, and a task with an empty subTasks array adds
                            // none. The copied parent id is what the to-do click handler later
                            // sends to getSubTaskList.
                            for (int i = 0; i < taskMList.length(); i++) {
                                object = taskMList.getJSONObject(i);
                                long taskMId = object.getLong("taskMId");
                                String taskMName = object.getString("taskMName");
                                JSONArray subTaskList = object.getJSONArray("subTasks");
                                for (int j = 0; j < subTaskList.length(); j++) {
                                    object = subTaskList.getJSONObject(j);
                                    long subTaskId = object.getLong("subTaskId");
                                    String subTaskName = object.getString("subTaskName");
                                    long dueTime = object.getLong("dueTime");
                                    int subTaskState = object.getInt("subTaskState");
                                    int isExpire = object.getInt("isExpire");
                                    SubTask subTask = new SubTask();
                                    subTask.setTaskMId(taskMId);
                                    subTask.setTaskName(taskMName);
                                    subTask.setSubTaskId(subTaskId);
                                    subTask.setSubTaskName(subTaskName);
                                    subTask.setDueTime(dueTime);
                                    subTask.setIsExpire(isExpire);
                                    subTask.setSubTaskStatus(subTaskState);
                                    subTasks.add(subTask);
                                }
                            }
                            // Swapped in only after every task and subtask parsed, so a reply that
                            // fails partway leaves the earlier rows on screen.
                            toDoSubTasks.clear();
                            toDoSubTasks.addAll(subTasks);
                            toDoAdapter.notifyDataSetChanged();

                            // Unlike the ongoing branch, the message depends on the local
                            // collaborateFilterType, the filter that was sent: 3 gives str13 and
                            // every other value gives str14.
                            if (toDoSubTasks.size() == 0) {
                                toDoEmptyText.setVisibility(View.VISIBLE);
                                if (collaborateFilterType == 3) {
                                    toDoEmptyText.setText(R.string.TeamXManagerMainActivity_str13);
                                } else if (collaborateFilterType == 1) {
                                    toDoEmptyText.setText(R.string.TeamXManagerMainActivity_str14);
                                } else {
                                    toDoEmptyText.setText(R.string.TeamXManagerMainActivity_str14);
                                }
                            } else {
                                toDoEmptyText.setVisibility(View.GONE);
                            }
                            return;
                        } else if (resultCode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else if (resultCode == 11006) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        }
                    } catch (JSONException e) {
                        logging.Logger.log("johndoe", "todo error=" + e.toString());
                        e.printStackTrace();
                    }
                } else if (msg.what == 3) {//协作列表
                    try {
                        if (collaborateLoadingDialog != null && collaborateLoadingDialog.isShowing()) {
                            collaborateLoadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bundle mBundle = msg.getData();
                        String data = mBundle.getString("data");
                        JSONObject object = new JSONObject(new String(data));
                        int resultCode = object.getInt("resultCode");
                        List<ReportDetail> ongoingTasks = new ArrayList<>();
                        if (resultCode == 1) {
                            object = object.getJSONObject("data");
                            JSONArray collaborateTasks = object.getJSONArray("collaborateTasks");
                            for (int i = 0; i < collaborateTasks.length(); i++) {
                                object = collaborateTasks.getJSONObject(i);
                                long collaborateTaskId = object.getLong("collaborateTaskId");
                                String collaborateTaskName = object.getString("collaborateTaskName");
                                String start_user_name = object.getString("start_user_name");
                                long start_user_id = object.getLong("start_user_id");
                                long start_time = object.getLong("start_time");
                                String end_user_name = object.getString("end_user_name");
                                long end_user_id = object.getLong("end_user_id");
                                long end_time = object.getLong("end_time");
                                int completedNum = object.getInt("completedNum");
                                int uncompletedNum = object.getInt("uncompletedNum");
                                ReportDetail reportDetail = new ReportDetail();
                                reportDetail.setStartUserName(start_user_name);
                                reportDetail.setStartUserId(start_user_id);
                                reportDetail.setEndUserId(end_user_id);
                                reportDetail.setEndUserName(end_user_name);
                                reportDetail.setStartTime(start_time);
                                reportDetail.setEndTime(end_time);
                                reportDetail.setTaskName(collaborateTaskName);
                                reportDetail.setTaskMId(collaborateTaskId);
                                reportDetail.setUncompletedNum(uncompletedNum);
                                reportDetail.setCompletedNum(completedNum);
                                ongoingTasks.add(reportDetail);
                            }
                            return;
                        } else if (resultCode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else if (resultCode == 11006) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 4) {//已完成的
                    try {
                        if (completedLoadingDialog != null && completedLoadingDialog.isShowing()) {
                            completedLoadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bundle mBundle = msg.getData();
                        String data = mBundle.getString("data");
                        JSONObject object = new JSONObject(new String(data));
                        int resultCode = object.getInt("resultCode");
                        // Completed rows carry end user and end time instead of due time and
                        // expiry. They are parsed into this local list first, so a bad reply
                        // leaves the earlier rows.
                        List<ReportDetail> completedTasks = new ArrayList<>();
                        if (resultCode == 1) {
                            object = object.getJSONObject("data");
                            JSONArray taskMList = object.getJSONArray("taskMList");
                            for (int i = 0; i < taskMList.length(); i++) {
                                object = taskMList.getJSONObject(i);
                                long taskId = object.getLong("taskMId");
                                String taskName = object.getString("taskMName");
                                String startUserName = object.getString("startUserName");
                                String endUserName = object.getString("endUserName");
                                long startTime = object.getLong("startTime");
                                long endTime = object.getLong("endTime");
                                ReportDetail reportDetail = new ReportDetail();
                                reportDetail.setTaskName(taskName);
                                reportDetail.setTaskMId(taskId);
                                reportDetail.setStartUserName(startUserName);
                                reportDetail.setStartTime(startTime);
                                reportDetail.setEndTime(endTime);
                                reportDetail.setEndUserName(endUserName);
                                completedTasks.add(reportDetail);
                            }
                            // Refilled in place for the same reason as the ongoing list: the
                            // completed click handler reads this list by position.
                            TeamXManagerMainActivity.this.completedTasks.clear();
                            TeamXManagerMainActivity.this.completedTasks.addAll(completedTasks);
                            completedAdapter.notifyDataSetChanged();
                            // One fixed empty message, because the completed request carries no
                            // filter.
                            if (TeamXManagerMainActivity.this.completedTasks.size() == 0) {
                                completedEmptyText.setVisibility(View.VISIBLE);
                                completedEmptyText.setText(R.string.TeamXManagerMainActivity_str15);
                            } else {
                                completedEmptyText.setVisibility(View.GONE);
                            }
                            return;
                        } else if (resultCode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else if (resultCode == 11006) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 5) {//获取待办列表数量返回
                    // Badge update. No loading dialog is involved, and any resultCode other than 1
                    // is ignored without a message.
                    try {
                        Bundle mBundle = msg.getData();
                        String data = mBundle.getString("data");
                        JSONObject object = new JSONObject(data);
                        int resultCode = object.getInt("resultCode");
                        if (resultCode == 1) {
                            object = object.getJSONObject("data");
                            int num = object.getInt("toDoNum");
                            if (num > 0) {
                                toDoCountView.setVisibility(View.VISIBLE);
                                toDoCountView.setText(num + "");
                            } else {
                                toDoCountView.setVisibility(View.GONE);
                            }
                            toDoTabText.setText(getString(R.string.TeamXManagerMainActivity_str2));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 6) {//获取子任务列表
                    // Ends here when the subtask loading dialog is not showing. So a request the
                    // user cancelled by touching outside or pressing back never opens a detail
                    // screen when its reply arrives late.
                    if (subTaskLoadingDialog != null && subTaskLoadingDialog.isShowing()) {
                        try {
                            subTaskLoadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                    // Kept as the raw string because the task path below stores the whole reply in
                    // Constants.taskEntitySubtasksJsonMap.
                    Bundle mBundle = msg.getData();
                    String data = mBundle.getString("data");
                    try {
                        JSONObject object = new JSONObject(data);
                        int resultCode = object.getInt("resultCode");
                        if (resultCode == 1) {
                            object = object.getJSONObject("data");
                            long taskId = object.getLong("taskMId");
                            long getTaskMStartTime = object.getLong("taskMStartTime");
                            long getTaskMStartUserId = object.getLong("taskMStartUserId");
                            String getTaskMStartUserName = object.getString("taskMStartUserName");
                            long getTaskMEndTime = object.getLong("taskMEndTime");
                            long getTaskMEndUserId = object.getLong("taskMEndUserId");
                            String getTaskMTEndUserName = object.getString("taskMTEndUserName");
                            long taskMDueTime = object.getLong("taskMDueTime");
                            int taskMStatus = object.getInt("taskMStatus");
                            // The path depends on the selection fields, not on the reply. A to-do
                            // tap nulls selectedTask, so it always lands in this first block. An
                            // ongoing or completed tap sets selectedTask, and when its id equals
                            // the returned taskMId the else block opens the task details.
                            if (selectedTask == null || selectedTask.getTaskMId() != taskId) {
                                // With no selected subtask, for example an ongoing selection whose
                                // id differs from the returned one, nothing is opened and the
                                // branch returns after this block.
                                if (selectedSubTask != null) {
                                    logging.Logger.log("johndoe", "getTaskName=" + selectedSubTask.getTaskName());
                                    // The task object is built from the parent name and id the
                                    // to-do row carries, plus the times, users, due time and
                                    // status in the reply.
                                    ReportDetail taskEntity = new ReportDetail();
                                    taskEntity.setTaskName(selectedSubTask.getTaskName());
                                    taskEntity.setTaskMId(selectedSubTask.getTaskMId());
                                    taskEntity.setStartTime(getTaskMStartTime);
                                    taskEntity.setEndTime(getTaskMEndTime);
                                    taskEntity.setDueTime(taskMDueTime);
                                    taskEntity.setStartUserName(getTaskMStartUserName);
                                    taskEntity.setEndUserName(getTaskMTEndUserName);
                                    taskEntity.setStartUserId(getTaskMStartUserId);
                                    taskEntity.setEndUserId(getTaskMEndUserId);
                                    taskEntity.setDueTime(taskMDueTime);
                                    taskEntity.setTaskStatus(taskMStatus);
                                    // These fields are required: subtasks, and for each subtask
                                    // subtaskUuid, subtaskId, subtaskName, subtaskStatus,
                                    // subTaskDueTime, dependenyNum and assignee. A missing one
                                    // abandons the reply through the outer catch, and no screen
                                    // opens.
                                    JSONArray subtasks = object.getJSONArray("subtasks");
                                    List<SubTask> subTasks = new ArrayList<>();
                                    for (int i = 0; i < subtasks.length(); i++) {
                                        SubTask subTask = new SubTask();
                                        object = subtasks.getJSONObject(i);
                                        String subtaskUuid = object.getString("subtaskUuid");
                                        subTask.setSubTaskUuid(subtaskUuid);
                                        long subtaskId = object.getLong("subtaskId");
                                        String subtaskName = object.getString("subtaskName");
                                        int subtaskStatus = object.getInt("subtaskStatus");
                                        long subTaskDueTime = object.getLong("subTaskDueTime");
                                        int dependenyNum = object.getInt("dependenyNum");
                                        List<SubTask> preSubtasks = new ArrayList<>();
                                        // preSubtasks and nextSubtasks are optional and parsed in
                                        // their own try blocks. An absent key leaves the list
                                        // empty, and a bad entry keeps the entries read before it
                                        // without failing the reply. Only the uuid of each linked
                                        // subtask is kept.
                                        if (object.has("preSubtasks")) {
                                            try {
                                                JSONArray preSubtaskList = object.getJSONArray("preSubtasks");
                                                for (int j = 0; j < preSubtaskList.length(); j++) {
                                                    JSONObject jsonObject = preSubtaskList.getJSONObject(j);
                                                    String preSubtaskUuid = jsonObject.getString("subtaskUuid");
                                                    SubTask tempSubTask = new SubTask();
                                                    tempSubTask.setSubTaskUuid(preSubtaskUuid);
                                                    preSubtasks.add(tempSubTask);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        List<SubTask> nextSubtasks = new ArrayList<>();
                                        if (object.has("nextSubtasks")) {
                                            try {
                                                JSONArray nextSubtaskList = object.getJSONArray("nextSubtasks");
                                                for (int j = 0; j < nextSubtaskList.length(); j++) {
                                                    JSONObject jsonObject = nextSubtaskList.getJSONObject(j);
                                                    String subtaskUuid2 = jsonObject.getString("subtaskUuid");
                                                    SubTask tempSubTask = new SubTask();
                                                    tempSubTask.setSubTaskUuid(subtaskUuid2);
                                                    nextSubtasks.add(tempSubTask);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        List<SchoolContact> personList = new ArrayList<>();
                                        // Unlike the linked-subtask arrays, assignee is required;
                                        // getJSONArray throws when it is absent.
                                        JSONArray assigneeArray = object.getJSONArray("assignee");

                                        for (int j = 0; j < assigneeArray.length(); j++) {

                                            JSONObject assignee = assigneeArray.getJSONObject(j);
                                            String assigneeName = assignee.getString("userName");
                                            long assigneeId = assignee.getLong("userId");
                                            SchoolContact contact = new SchoolContact(assigneeName);
                                            contact.setUserId(assigneeId + "");
                                            contact.setUserName(assigneeName);
                                            personList.add(contact);
                                        }

                                        subTask.setPreSubTasks(preSubtasks);
                                        subTask.setNextSubTasks(nextSubtasks);
                                        subTask.setSubTaskId(subtaskId);
                                        subTask.setSubTaskName(subtaskName);
                                        subTask.setSubTaskStatus(subtaskStatus);
                                        subTask.setDueTime(subTaskDueTime);
                                        subTask.setDependencyNum(dependenyNum);
                                        // Stores the raw assignee JSON for the detail screen. The
                                        // key is the uuid string followed directly by the decimal
                                        // subtask id, so uuid "abc" with id 12 gives "abc12".
                                        // Branch 9 builds the same key form.
                                        Constants.assigneeJsonMap.put(subTask.getSubTaskUuid() + subtaskId, assigneeArray.toString());
                                        subTasks.add(subTask);
                                        // The parsed subtask with the tapped row's id replaces
                                        // selectedSubTask, so the detail screen gets the server's
                                        // fuller copy. The parent name and id are copied over
                                        // first because the parsed entries do not carry them. With
                                        // no match, the old row object is sent as it is.
                                        if (selectedSubTask.getSubTaskId() == subtaskId) {
                                            subTask.setTaskName(selectedSubTask.getTaskName());
                                            subTask.setTaskMId(selectedSubTask.getTaskMId());
                                            selectedSubTask = subTask;
                                        }
                                    }

                                    // StartedSubTaskDetailsActivity receives the task id as an
                                    // extra, and both objects serialized in the bundle; the task
                                    // carries the full parsed subtask list.
                                    taskEntity.setSubTasks(subTasks);
                                    Intent intent = new Intent(TeamXManagerMainActivity.this, StartedSubTaskDetailsActivity.class);
                                    intent.putExtra("taskMId", taskEntity.getTaskMId());
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("subTaskEntity", selectedSubTask);
                                    bundle.putSerializable("taskEntity", taskEntity);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            } else {
                                // The selected row object itself is updated, so the ongoing or
                                // completed entry on screen keeps the new times and users. A
                                // failure here is logged and the details screen still opens.
                                try {
                                    selectedTask.setStartTime(getTaskMStartTime);
                                    selectedTask.setEndTime(getTaskMEndTime);
                                    selectedTask.setDueTime(taskMDueTime);
                                    selectedTask.setStartUserName(getTaskMStartUserName);
                                    selectedTask.setEndUserName(getTaskMTEndUserName);
                                    selectedTask.setStartUserId(getTaskMStartUserId);
                                    selectedTask.setEndUserId(getTaskMEndUserId);
                                    selectedTask.setDueTime(taskMDueTime);
                                    selectedTask.setTaskStatus(taskMStatus);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(TeamXManagerMainActivity.this, TaskDetailsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("taskEntity", selectedTask);
                                // The whole raw reply is stored under the task id written as a
                                // decimal string, so id 42 gives the key "42", for the details
                                // screen to read.
                                Constants.taskEntitySubtasksJsonMap.put(selectedTask.getTaskMId() + "", data);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                return;
                            }
                            return;
                        } else if (resultCode == 20510) {
                            String title = "";
                            if (selectedTask != null) {
                                title = selectedTask.getTaskName();
                            }
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            // The title is escaped before it goes into HTML, so Html.fromHtml
                            // shows it as text. "<" and ">" become entities and a newline becomes
                            // <br>; for example "a<b>", a newline, then "c" becomes
                            // "a&lt;b&gt;<br>c". An empty title is left unchanged.
                            title = title.trim();
                            String escapedTitle = title;
                            if (escapedTitle != null && !escapedTitle.equals("")) {
                                escapedTitle = escapedTitle.replace("<", "&lt;");
                                title = escapedTitle.replace(">", "&gt;").replace("\n", "<br>");
                            }
                            // Each "[%1]" in taskM_error10 is replaced by the escaped title
                            // wrapped in <b>, and the result is parsed as HTML for the dialog
                            // body.
                            builder.setMessageSpanned(Html.fromHtml(getString(R.string.taskM_error10).replace("[%1]", ("<b>" + title + "</b>"))));
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else if (resultCode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else if (resultCode == 11006) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 7) {
                    //刷新列表
                    updateListData();
                } else if (msg.what == 8) {
                    //网络异常时
                    if (ongoingLoadingDialog != null && ongoingLoadingDialog.isShowing()) {
                        // A failure reply does not say which request failed, so the first showing
                        // dialog is dismissed, checked in the order ongoing, to-do, collaborate,
                        // completed, subtask. At most one dialog is closed per message.
                        ongoingLoadingDialog.dismiss();
                    } else if (toDoLoadingDialog != null && toDoLoadingDialog.isShowing()) {
                        toDoLoadingDialog.dismiss();
                    } else if (collaborateLoadingDialog != null && collaborateLoadingDialog.isShowing()) {
                        collaborateLoadingDialog.dismiss();
                    } else if (completedLoadingDialog != null && completedLoadingDialog.isShowing()) {
                        completedLoadingDialog.dismiss();
                    } else if (subTaskLoadingDialog != null && subTaskLoadingDialog.isShowing()) {
                        subTaskLoadingDialog.dismiss();
                    } else {
                        // When no loading dialog is showing, for example after the user cancelled
                        // it or when the badge request failed, the failure is ignored and no error
                        // dialog appears.
                        return;
                    }
                    // The network error dialog only closes itself; nothing is retried until the
                    // next tab change, page change, filter choice or resume.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    Dialog myMessageDialog = builder.create();
                    myMessageDialog.show();
                } else if (msg.what == 9) {
                    // subtask detail response
                    if (subTaskLoadingDialog != null && subTaskLoadingDialog.isShowing()) {
                        // Subtask detail reply. Like branch 6, it is ignored unless the subtask
                        // loading dialog is still showing.
                        subTaskLoadingDialog.dismiss();
                    } else {
                        return;
                    }
                    try {
                        Bundle mBundle = msg.getData();
                        String data = mBundle.getString("data");
                        JSONObject object = new JSONObject(data);
                        int resultCode = object.getInt("resultCode");
                        if (resultCode == 1) {
                            object = object.getJSONObject("data");
                            long subTaskId = object.getLong("subTaskId");
                            String subTaskName = object.getString("subTaskName");
                            int subTaskStatus = object.getInt("subTaskStatus");
                            int reportStatus = object.getInt("reportStatus");
                            long reportUserId = object.getLong("reportUserId");
                            String reportUserName = object.getString("reportUserName");
                            long reportTime = object.getLong("reportTime");
                            List<SchoolContact> personList = new ArrayList<>();
                            // Assignees are read from the "subtaskAssginees" key. Each entry needs
                            // userName and userId, or the reply is dropped through the outer
                            // catch.
                            JSONArray assigneeArray = object.getJSONArray("subtaskAssginees");
                            for (int j = 0; j < assigneeArray.length(); j++) {
                                JSONObject assignee = assigneeArray.getJSONObject(j);
                                String nickName = assignee.getString("userName");
                                long assigneeId = assignee.getLong("userId");
                                SchoolContact person = new SchoolContact(nickName);
                                person.setUserName(nickName);
                                person.setUserId(assigneeId + "");
                                personList.add(person);
                            }
                            Collections.sort(personList, SortUtils.taskMAssigneesSort);
                            // The screen opens only when the selected to-do row is the returned
                            // subtask. The returned name, status and report fields are written
                            // into that row object first.
                            if (selectedSubTask != null && selectedSubTask.getSubTaskId() == subTaskId) {
                                selectedSubTask.setSubTaskName(subTaskName);
                                selectedSubTask.setSubTaskId(subTaskId);
                                selectedSubTask.setSubTaskStatus(subTaskStatus);
                                selectedSubTask.setReportStatus(reportStatus);
                                selectedSubTask.setReportUserId(reportUserId);
                                selectedSubTask.setReportTime(reportTime);
                                selectedSubTask.setReportUserName(reportUserName);
                                // The same uuid-plus-id key form as branch 6, so the detail screen
                                // finds the assignee JSON the same way whichever reply stored it.
                                Constants.assigneeJsonMap.put(selectedSubTask.getSubTaskUuid() + subTaskId, assigneeArray.toString());
                                // StartedSubTaskDetailsActivity gets a task object holding only
                                // the parent id and status 1, not the full task built in branch 6.
                                ReportDetail emptyTaskEntity = new ReportDetail();
                                emptyTaskEntity.setTaskMId(selectedSubTask.getTaskMId());
                                emptyTaskEntity.setTaskStatus(1);
                                Intent intent = new Intent(TeamXManagerMainActivity.this, StartedSubTaskDetailsActivity.class);
                                intent.putExtra("taskMId", emptyTaskEntity.getTaskMId());
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("subTaskEntity", selectedSubTask);
                                bundle.putSerializable("taskEntity", emptyTaskEntity);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            return;
                        } else if (resultCode == 11008) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else if (resultCode == 11006) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ChatActivity.currentGroup2 != null) {
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(Constants.mContext, ChatActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("groupEntity", ChatActivity.currentGroup2);
                                        mIntent.putExtras(mBundle);
                                        startActivity(mIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TeamXManagerMainActivity.this);
                            builder.setMessage(R.string.taskM_error2);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            Dialog myMessageDialog = builder.create();
                            myMessageDialog.show();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only by branches that do not return: codes 5 and 7, code 8 when it
                // reports an error, replies whose JSON failed to parse, and unknown codes.
                super.handleMessage(msg);
            }
        };
        // Kept separately because onBackPressed clears the static field, while onDestroy still
        // needs this handler to purge its queue.
        ownHandler = uiHandler;
    }

    /**
     * Creates the API client once. Each callback posts the raw result to uiHandler under "data",
     * with the code that selects the parser branch; requestFailed sends code 8 with no data.
     */
    public void initApiUtils() {
        if (apiUtils == null) {
            apiUtils = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void getOngoingTaskMList_res(long roomId, String result) {
                    logging.Logger.log("johndoe", "getOngoingTaskMList_res" + result);
                    try {
                        if (uiHandler != null) {
                            // The string goes into the message's Bundle, which getData creates on
                            // first use. When uiHandler is null because the screen was left, the
                            // result is discarded.
                            Message mMessage = new Message();
                            mMessage.what = 1;
                            mMessage.getData().putString("data", result);
                            uiHandler.sendMessage(mMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getCollaborateTasksAssginToUser_res(long roomId, String result) {
                    logging.Logger.log("johndoe", "getCollaborateTasksAssginToUser_res" + result);
                    try {
                        if (uiHandler != null) {
                            Message mMessage = new Message();
                            mMessage.what = 2;
                            mMessage.getData().putString("data", result);
                            uiHandler.sendMessage(mMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getCompletedtaskMList_res(long roomId, String result) {
                    logging.Logger.log("johndoe", "getCompletedtaskMList_res" + result);
                    try {
                        if (uiHandler != null) {
                            Message mMessage = new Message();
                            mMessage.what = 4;
                            mMessage.getData().putString("data", result);
                            uiHandler.sendMessage(mMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getToDoTaskNums_res(long roomId, String result) {
                    if (uiHandler != null) {
                        Message mMessage = new Message();
                        mMessage.what = 5;
                        mMessage.getData().putString("data", result);
                        uiHandler.sendMessage(mMessage);
                    }
                }

                @Override
                public void getSubTaskList_res(long roomId, String result) {
                    try {
                        if (uiHandler != null) {
                            Message mMessage = new Message();
                            mMessage.what = 6;
                            mMessage.getData().putString("data", result);
                            uiHandler.sendMessage(mMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getSubtaskDetail_res(long roomId, String result) {
                    if (uiHandler != null) {
                        Message mMessage = new Message();
                        mMessage.what = 9;
                        mMessage.getData().putString("data", result);
                        uiHandler.sendMessage(mMessage);
                    }
                }

                @Override
                public void requestFailed(long roomId) {
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(8);
                    }
                }
            });
        }
    }

    /**
     * Attaches all click, page and tab listeners. It needs the views from initViews and from both
     * title methods, and the PageChangeListener it creates must see screenHalfWidth from
     * initScrollbar. The list loading dialogs are only created afterwards, but the listeners touch
     * them only on user input.
     */
    public void initListeners() {
        // Created here rather than with the other dialogs. Its showing state is what branches 6
        // and 9 check before acting on a reply.
        subTaskLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        subTaskLoadingDialog.setCancelable(true);
        subTaskLoadingDialog.setCanceledOnTouchOutside(true);
        //选项卡切换
        viewPager.setOnPageChangeListener(new PageChangeListener());
        ongoingTabText.setOnClickListener(this);
        toDoTabView.setOnClickListener(this);
        descriptionIcon.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        ongoingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        completeBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ongoingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // The row object itself becomes selectedTask, so branch 6 updates the visible
                // entry in place. With selectedSubTask cleared, a reply for a different task opens
                // nothing.
                final ReportDetail taskEntity = ongoingTasks.get(position);
                selectedTask = taskEntity;
                selectedSubTask = null;
                taskEntity.setListType(0);
                // Offline, only a network error dialog is shown and no request is sent, so no
                // loading dialog is left waiting for a reply.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            TeamXManagerMainActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    Dialog myMessageDialog = builder
                            .create();
                    myMessageDialog.show();
                    return;
                }
                // The dialog must be shown before the request, because branch 6 drops the reply
                // unless the dialog is still showing when it arrives.
                subTaskLoadingDialog.show();
                apiUtils.getSubTaskList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId());

            }
        });
        toDoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                final SubTask taskEntity = toDoSubTasks.get(position);
                selectedSubTask = taskEntity;
                // Nulling selectedTask sends branch 6 down the subtask path. The request below
                // asks for the parent task's full subtask list, and the tapped subtask is then
                // picked out of it by id.
                selectedTask = null;
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            TeamXManagerMainActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    Dialog myMessageDialog = builder
                            .create();
                    myMessageDialog.show();
                    return;
                }
                subTaskLoadingDialog.show();
                apiUtils.getSubTaskList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, selectedSubTask.getTaskMId());
            }
        });
        // Completed rows skip the offline check. selectedSubTask is left as it was, but the task
        // path is still taken when the returned taskMId equals this row's id.
        completedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                final ReportDetail taskEntity = completedTasks.get(position);
                selectedTask = taskEntity;
                taskEntity.setListType(3);
                subTaskLoadingDialog.show();
                apiUtils.getSubTaskList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, taskEntity.getTaskMId());

            }
        });
        // Opens the template list with request code 1. onActivityResult closes this screen when
        // that activity returns result code 2.
        newTaskText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamXManagerMainActivity.this, TeamXTaskTemplateListActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Tab "one" reloads whichever pager page is showing, and tab "two" reloads the completed
        // list. A loading dialog appears only while the target list is still empty, so later
        // refreshes update silently. The ids tested here must match those given to newTabSpec in
        // onCreate.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("one")) {
                    currentTab = 0;
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                TeamXManagerMainActivity.this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        Dialog myMessageDialog = builder
                                .create();
                        myMessageDialog.show();
                    } else {
                        if (currentPageIndex == 0) {
                            if (ongoingTasks.size() == 0 && !Constants.isOffline) {
                                ongoingLoadingDialog.show();
                            }
                            apiUtils.getOngoingTaskMList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, ongoingFilterType);
                        } else if (currentPageIndex == 1) {
                            if (toDoSubTasks.size() == 0 && !Constants.isOffline) {
                                toDoLoadingDialog.show();
                            }
                            apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, collaborateFilterType);
                        }
                    }
                } else if (tabId.equals("two")) {
                    currentTab = 1;
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                TeamXManagerMainActivity.this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        Dialog myMessageDialog = builder
                                .create();
                        myMessageDialog.show();
                    } else {
                        if (completedTasks.size() == 0 && !Constants.isOffline) {
                            completedLoadingDialog.show();
                        }
                        apiUtils.getCompletedtaskMList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, 0, 10000);
                    }
                }
                // Both icons are reset to their normal drawables, then the selected tab's
                // highlighted one is set, so exactly one icon is highlighted. This relies on
                // tabImages holding the two tab icons at indexes 0 and 1.
                tabImages.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_ongoing_checkin_icon));
                tabImages.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_completed_checkin_icon));
                if (tabId.equalsIgnoreCase("one")) {
                    tabImages.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_ongoing_checkin_icon2));
                } else if (tabId.equalsIgnoreCase("two")) {
                    tabImages.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_completed_checkin_icon2));
                }
                // Label colours follow currentTab. A child whose tab_tv lookup or cast fails
                // throws, and the empty catch skips it.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    try {
                        if (i == currentTab) {
                            ((TextView) tabHost.getTabWidget().getChildAt(currentTab).findViewById(R.id.tab_tv)).setTextColor(
                                    getResources().getColor(R.color.tab_pressed_color));
                        } else {
                            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(
                                    getResources().getColor(R.color.tab_text_color));
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        });
    }

    /**
     * Ongoing tab's title bar: the back button, the new-task text and the description icon, all
     * wired up afterwards by initListeners.
     */
    public void initOngoingTitle() {
        ongoingTitleView = findViewById(R.id.title_ongoing_view);
        ongoingTitleText = (TextView) ongoingTitleView.findViewById(R.id.tv_common_title);
        ongoingBackButton = (ImageView) ongoingTitleView.findViewById(R.id.back_btn);
        newTaskText = (TextView) ongoingTitleView.findViewById(R.id.tv_send);
        newTaskText.setVisibility(View.VISIBLE);
        newTaskText.setText(R.string.TeamXManagerMainActivity_str5);
        ongoingTitleText.setText(R.string.TeamXManagerMainActivity_str4);
        ongoingBackButton.setVisibility(View.VISIBLE);
        descriptionIcon = (ImageView) ongoingTitleView.findViewById(R.id.iv_description);
        descriptionIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the views and builds the two pager pages. It must run before every other init method,
     * since they all read fields it sets.
     */
    public void initViews() {
        completedEmptyText = (TextView) findViewById(R.id.tv_no_data_info3);
        bottomTabLayout = (RelativeLayout) findViewById(R.id.tabhost_bottom);
        ongoingFilterNames = getResources().getStringArray(R.array.ongoing_task_filter);
        toDoFilterNames = getResources().getStringArray(R.array.to_do_task_filter);
        toDoTabView = findViewById(R.id.to_do_list_view);
        scrollbarView = (ImageView) findViewById(R.id.scrollbar);
        viewPager = (ViewPager) findViewById(R.id.teamx_viewpager);
        filterView = findViewById(R.id.filter_view);
        filterLayout = (LinearLayout) findViewById(R.id.filter_lay);
        filterNameView = (TextView) findViewById(R.id.tv_filter_name);
        // The first ongoing label matches the default ongoingFilterType of 1.
        filterNameView.setText(ongoingFilterNames[0]);
        LayoutInflater inflater = getLayoutInflater();
        View teamXPageView = inflater.inflate(R.layout.teamx_manager_viewpager_item, null);
        ongoingListView = (DisableLoadMoreSlideListView) teamXPageView.findViewById(R.id.lv_teamx);
        ongoingListView.setSelector(new ColorDrawable(0));
        View toDoPageView = inflater.inflate(R.layout.teamx_todo_viewpager_item, null);
        toDoListView = (DisableLoadMoreSlideListView) toDoPageView.findViewById(R.id.lv_teamx);
        toDoCountView = (TextView) findViewById(R.id.tv_to_do_count);
        toDoCountView.setVisibility(View.GONE);
        ongoingEmptyText = (TextView) teamXPageView.findViewById(R.id.tv_no_data_info);
        toDoEmptyText = (TextView) toDoPageView.findViewById(R.id.tv_no_data_info);
        ongoingTabText = (TextView) findViewById(R.id.tv_ongoing_list);
        toDoTabText = (TextView) findViewById(R.id.tv_to_do_list);
        ongoingTabText.setText(getString(R.string.TeamXManagerMainActivity_str1));
        toDoTabText.setText(getString(R.string.TeamXManagerMainActivity_str2));
        completedListView = (ListView) findViewById(R.id.lv_compleate);
        scrollbarView = (ImageView) findViewById(R.id.scrollbar);
        // Page order gives currentPageIndex its meaning: index 0 is the ongoing list and index 1
        // the to-do list.
        pageViews = new ArrayList<View>();
        pageViews.add(teamXPageView);
        pageViews.add(toDoPageView);
        // The pages are inflated once and kept in pageViews. instantiateItem adds the stored view
        // and returns it as its own key, which is why isViewFromObject compares by identity.
        // destroyItem only detaches the view, so each list view and its adapter survive page
        // changes.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pageViews.get(position));
                return pageViews.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Asks for the to-do badge count, then reloads only the list currently visible, chosen by
     * currentTab and currentPageIndex. As in the tab listener, a loading dialog is shown only for
     * a still-empty list. Called from onResume and on code 7; any exception is logged instead of
     * propagated.
     */
    public void updateListData() {
        try {
            apiUtils.getToDoTaskNums(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum);
            if (currentTab == 0) {
                if (currentPageIndex == 0) {
                    if (ongoingTasks.size() == 0 && !Constants.isOffline) {
                        ongoingLoadingDialog.show();
                    }
                    apiUtils.getOngoingTaskMList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, ongoingFilterType);
                } else if (currentPageIndex == 1) {
                    if (toDoSubTasks.size() == 0 && !Constants.isOffline) {
                        toDoLoadingDialog.show();
                    }
                    apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, collaborateFilterType);
                }
            } else {
                if (completedTasks.size() == 0 && !Constants.isOffline) {
                    completedLoadingDialog.show();
                }
                apiUtils.getCompletedtaskMList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, 0, 10000);
            }
        } catch (Exception e) {
            logging.DebugLog.log("johndoe", "updateListData error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Moves the indicator bar and reloads the newly selected page; the other callbacks are left
     * empty.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when initListeners creates the listener, from the values initScrollbar
         * set. With a 1080 px display this is 0 + 540 = 540 px of travel per page.
         */
        float startOffset = scrollOffset * 1.0f + screenHalfWidth;

        // 页面滑动后的处理事件
        public void onPageSelected(int index) {
            // Animates from the old page's position to the new one, using the index before it is
            // overwritten below. On that display, going from page 0 to page 1 moves the bar from 0
            // to 540 px, and fill-after keeps it there.
            Animation animation = new TranslateAnimation(startOffset * currentPageIndex, startOffset * index, 0, 0);
            //将此属性设置为TRUE可以使得图片停在动画结束时的位置
            animation.setFillAfter(true);
            animation.setDuration(500);
            scrollbarView.startAnimation(animation);
            // Updated only after the animation is built. The rest of this method, the filter popup
            // and updateListData all read the new value.
            currentPageIndex = index;
            // Every selection sends a fresh request for that page, even when its list already has
            // rows.
            if (index == 0) {
                if (ongoingTasks.size() == 0 && !Constants.isOffline) {
                    ongoingLoadingDialog.show();
                }
                apiUtils.getOngoingTaskMList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, ongoingFilterType);
            } else if (index == 1) {
                if (toDoSubTasks.size() == 0 && !Constants.isOffline) {
                    toDoLoadingDialog.show();
                }
                apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, collaborateFilterType);
            }
            if (currentPageIndex == 0) {
                filterView.setVisibility(View.VISIBLE);
                // The label index is the type minus one; for example type 2 shows
                // ongoingFilterNames[1].
                filterNameView.setText(ongoingFilterNames[ongoingFilterType - 1]);
                ongoingTabText.setTextColor(getResources().getColor(R.color.normal_black_color));
                toDoTabText.setTextColor(getResources().getColor(R.color.describe_info_color));
            } else if (currentPageIndex == 1) {
                filterView.setVisibility(View.VISIBLE);
                int nameIndex = 0;
                // The reverse of the to-do popup mapping: type 3 shows label 0, and types 1 and 2
                // show labels 1 and 2. Any other type falls back to label 0.
                switch (collaborateFilterType) {
                    case 1:
                        nameIndex = 1;
                        break;
                    case 2:
                        nameIndex = 2;
                        break;
                    case 3:
                        nameIndex = 0;
                        break;
                }
                filterNameView.setText(toDoFilterNames[nameIndex]);
                ongoingTabText.setTextColor(getResources().getColor(R.color.describe_info_color));
                toDoTabText.setTextColor(getResources().getColor(R.color.normal_black_color));
            }
        }

        // 获取Item的位置，描述Item的位置，描述position 对应pixels，单位为px
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }

        public void resetPageState() {
        }
    }

    /**
     * Result code 2 from the template list, started with request code 1, closes this screen
     * through onBackPressed, which also clears uiHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && 2 == resultCode) {
            onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the static handler before finishing, so replies still in flight are dropped by the
     * callbacks' null checks. The back buttons in both title bars also come here.
     */
    @Override
    public void onBackPressed() {
        uiHandler = null;
        finish();
    }

    /**
     * Handles the filter bar, both pager tab labels and the description icon. The filter popup is
     * built for the page on screen: currentPageIndex 0 gets the ongoing filters, and any other
     * value gets the to-do filters.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_lay:
                if (currentPageIndex == 0) {
                    final RevFilterAdapter adapter = new RevFilterAdapter(this, ongoingFilterNames);
                    final View contentView = LayoutInflater.from(this).
                            inflate(R.layout.pop_sms_or_email_rev_filter_view, null);
                    final PopupWindow popupWindow = new PopupWindow(contentView,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    // Focusable, with outside touches enabled. The touch interceptor dismisses the
                    // popup on ACTION_OUTSIDE and consumes that event, letting every other touch
                    // through.
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                popupWindow.dismiss();
                                logging.Logger.log("janedoe", "popupWindow——setTouchInterceptor");
                                return true;
                            }
                            return false;
                        }
                    });
                    // The window is dimmed to alpha 0.5 just before showing and restored to 1
                    // here. So every way the popup closes, by picking an item or touching outside,
                    // undoes the dimming.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
                    ListView listView = (ListView) contentView.findViewById(R.id.lv_filter_type);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions are zero-based while filter types start at 1, so the third
                            // item gives type 3. The list is reloaded with the loading dialog
                            // shown even when rows are already on screen.
                            ongoingFilterType = position + 1;
                            filterNameView.setText(ongoingFilterNames[position]);
                            ongoingLoadingDialog.show();
                            apiUtils.getOngoingTaskMList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, ongoingFilterType);
                            popupWindow.dismiss();
                        }
                    });
                    // The alpha change and FLAG_DIM_BEHIND are applied to the activity window
                    // before showing; the dismiss listener above restores only the alpha.
                    WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    this.getWindow().setAttributes(lp);
                    popupWindow.showAtLocation(filterLayout,
                            Gravity.CENTER, 0, 0);
                } else {
                    final RevFilterAdapter adapter = new RevFilterAdapter(this, toDoFilterNames);
                    final View contentView = LayoutInflater.from(this).
                            inflate(R.layout.pop_sms_or_email_rev_filter_view, null);
                    final PopupWindow popupWindow = new PopupWindow(contentView,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                popupWindow.dismiss();
                                logging.Logger.log("janedoe", "popupWindow——setTouchInterceptor");
                                return true;
                            }
                            return false;
                        }
                    });
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 1f;
                            getWindow().setAttributes(lp);
                        }
                    });
                    ListView listView = (ListView) contentView.findViewById(R.id.lv_filter_type);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // To-do popup positions map to filter types as 0 to 3, 1 to 1 and 2 to
                            // 2, the reverse of the mapping in onPageSelected.
                            if (position == 0) {
                                collaborateFilterType = 3;
                            } else if (position == 1) {
                                collaborateFilterType = 1;
                            } else if (position == 2) {
                                collaborateFilterType = 2;
                            }
                            filterNameView.setText(toDoFilterNames[position]);
                            toDoLoadingDialog.show();
                            apiUtils.getCollaborateTasksAssginToUser(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, collaborateFilterType);
                            popupWindow.dismiss();
                        }
                    });
                    WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    this.getWindow().setAttributes(lp);
                    popupWindow.showAtLocation(filterLayout,
                            Gravity.CENTER, 0, 0);
                }
                break;
            // Tapping either tab label only switches the pager page; onPageSelected does the
            // reload and recolours the labels.
            case R.id.to_do_list_view:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_ongoing_list:
                viewPager.setCurrentItem(0);
                break;
            // Shows the HTML help text. The dialog cannot be closed by an outside touch, and an
            // exception while creating or showing it is swallowed.
            case R.id.iv_description:
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                builder.setMessageSpanned(Html.fromHtml(getString(R.string.TeamXManagerMainActivity_str6)));
                builder.setTitle(R.string.dialog_title);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                try {
                    Dialog myMessageDialog = builder.create();
                    myMessageDialog.setCanceledOnTouchOutside(false);
                    myMessageDialog.show();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Builds the two tabs, runs the init methods in dependency order and starts the first load.
     * When offline it shows the error dialog and returns early, so neither the ongoing list nor
     * the badge count is requested until onResume or a later tab change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in MainActivity.activityList; onDestroy removes it again.
        MainActivity.activityList.add(this);
        setContentView(R.layout.activity_teamx_manager_main);
        // Constants.mContext is the context the chat-return dialogs build their intents from;
        // onResume sets it again whenever this screen comes back.
        Constants.mContext = this;
        //底部页卡
        tabHost = getTabHost();
        // The spec ids "one" and "two" are the strings the tab change listener tests. Tab "one"
        // gets its highlighted icon here because it is made current below, before any listener is
        // attached.
        tabHost.addTab(tabHost.newTabSpec("one")
                .setIndicator(
                        createTabView(getString(R.string.TeamXManagerMainActivity_str7), R.drawable.ic_tab_ongoing_checkin_icon2)).
                setContent(R.id.ongoing_tab));
        tabHost.addTab(tabHost.newTabSpec("two")
                .setIndicator(
                        createTabView(getString(R.string.TeamXManagerMainActivity_str8), R.drawable.ic_tab_completed_checkin_icon)).
                setContent(R.id.complete_tab));
        // The tab change listener is attached later, in initListeners, so selecting tab 0 here
        // starts no load, and the loop below sets the first text colours by hand.
        tabHost.setCurrentTab(0);
        tabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            try {
                if (i == currentTab) {
                    ((TextView) tabHost.getTabWidget().getChildAt(currentTab).findViewById(R.id.tab_tv)).setTextColor(
                            getResources().getColor(R.color.tab_pressed_color));
                } else {
                    ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(
                            getResources().getColor(R.color.tab_text_color));
                }
            } catch (Exception e2) {
            }
        }
        // Order matters: views first, titles before listeners, the scrollbar width before the
        // PageChangeListener is created, the API client before any request, and uiHandler last.
        // The requests below are only sent once uiHandler exists.
        initViews();
        initCompleteTitle();
        initOngoingTitle();
        initScrollbar();
        initListeners();
        initApiUtils();
        initLoadingDialogs();
        //请求网络
        if (Constants.isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                    TeamXManagerMainActivity.this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            Dialog myMessageDialog = builder
                    .create();
            myMessageDialog.show();
            // Returning here also skips the badge request below, so offline the badge stays
            // hidden.
            return;
        } else {
            ongoingLoadingDialog.show();
            apiUtils.getOngoingTaskMList(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, ongoingFilterType);
        }
        // Reached only when online, after the ongoing request.
        apiUtils.getToDoTaskNums(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum);
    }

    /**
     * Purges this instance's queued messages. It clears the static handler only if it still refers
     * to this instance, leaving another instance's handler in place.
     */
    @Override
    protected void onDestroy() {
        MainActivity.activityList.remove(this);
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (uiHandler == ownHandler) {
                uiHandler = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        // Runs on every return to the screen, including right after onCreate, and reloads the list
        // on screen with the current filters.
        updateListData();
        super.onResume();
        // The list request has already been sent when this check finishes the activity. Its reply
        // is dropped if it arrives after onDestroy has cleared uiHandler.
        if (!Constants.isActive) {
            this.finish();
        }
    }
}
