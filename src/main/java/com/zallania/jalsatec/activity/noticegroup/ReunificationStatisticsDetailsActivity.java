/*
 * Shows one reunification statistic as a list of AlertRecord rows, where the statistic is chosen
 * by the "title" string extra. onCreate shows a loading dialog that the user cannot dismiss, then
 * calls loadStatistics. loadStatistics matches the title to an adapter mode and runs a background
 * query on ReunificationStudentDb for ChatActivity.currentGroup2 and
 * ReunificationOperateActivity.endTime. When the query finishes, the rows are swapped into the
 * adapter's list on the UI thread and the loading dialog is dismissed. A Handler published through
 * the static messageHandler lets other code send this screen back to ChatActivity (what 1) or show
 * a level-check dialog (what 7). onResume records this activity in Constants.mContext, which the
 * what 7 path reads.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationStatisticsAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the rows behind one reunification count; the incoming "title" extra alone decides
 * which query fills the list.
 */
public class ReunificationStatisticsDetailsActivity extends BaseActivity {

    TextView titleView;
    ImageView backButton;
    ListView listView;
    /**
     * Created in onCreate before loadStatistics runs, because the background query reads it.
     */
    ReunificationStudentDb dbHelper = null;


    /**
     * The adapter holds this same list. It is changed only in onPostExecute on the UI thread, so
     * the adapter never sees a partly filled list.
     */
    List<AlertRecord> dataList = new ArrayList<>();
    ReunificationStatisticsAdapter adapter = null;

    /**
     * Written by the global layout listener registered in onResume. It is true while more than 80%
     * of the window height is visible.
     */
    boolean keyboardHidden = true;
    /**
     * Kept so each onResume can remove the listener it added before; without this a new listener
     * would pile up on every resume.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The handler this instance created. onDestroy compares the static messageHandler against it
     * so it only clears a handler it owns.
     */
    private Handler ownMessageHandler;
    /**
     * Shown in onCreate and dismissed only in onPostExecute; it is set to non-cancelable, so the
     * query's completion is the only way out of it.
     */
    com.zallania.jalsatec.dialog.ContentDialog loadingDialog;

    /**
     * Kept so repeated what 7 messages do not open a second copy of the level-mismatch dialog
     * while one is still showing.
     */
    MyMessageDialog closedDialog;
    /**
     * Same role as closedDialog, for the case where the member's level is 0.
     */
    MyMessageDialog absentDialog;

    /**
     * title must be non-null because equals is called on it. Six titles build the adapter with
     * true and three with false. A title that matches none leaves adapter null and runs no query;
     * the task still dismisses the loading dialog, so the screen ends up with an empty list.
     */
    private void loadStatistics(String title){

        if(title.equals(getString(R.string.REUNIFY_Reunification_str7))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, true);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_Reunification_str6))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, true);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_Reunification_str5))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, true);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_Reunification_str4))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, true);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_Reunification_str3))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, true);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_Reunification_str2))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, true);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_ReunificationOperateActivity_str2))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, false);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_ReunificationOperateActivity_str3))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, false);
            listView.setAdapter(adapter);
        }else if(title.equals(getString(R.string.REUNIFY_ReunificationOperateActivity_str4))){
            adapter = new ReunificationStatisticsAdapter(this, dataList, false);
            listView.setAdapter(adapter);
        }

        // The static ChatActivity.currentGroup2 and ReunificationOperateActivity.endTime are read
        // on the worker thread when the task runs, not when loadStatistics is called.
        new AsyncTask<Void, Void, Void>() {
            // Rows are collected here and copied into the adapter's list on the UI thread.
            final List<AlertRecord> dataList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                // The title-to-query mapping: str7 is state "1"; str6, str5, str4 and str3 are
                // missing comments "Hospital", "Fatality", "Absent" and "Unknown"; str2 is
                // queryOtherMissingList; the three OperateActivity titles are queryListByStateSafe
                // with states "2", "3" and "4". The group id becomes a String by concatenation
                // with "", and every call passes 1 as its last argument.
                if(title.equals(getString(R.string.REUNIFY_Reunification_str7))) {
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByState("1", "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));

                }else if(title.equals(getString(R.string.REUNIFY_Reunification_str6))) {
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByMissingComment("Hospital", "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));

                } else if(title.equals(getString(R.string.REUNIFY_Reunification_str5))){
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByMissingComment("Fatality", "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));
                } else if(title.equals(getString(R.string.REUNIFY_Reunification_str4))){
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByMissingComment("Absent", ""+ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));
                } else if(title.equals(getString(R.string.REUNIFY_Reunification_str3))){
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByMissingComment("Unknown", ""+ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));
                } else if(title.equals(getString(R.string.REUNIFY_Reunification_str2))){
                    dataList.clear();
                    dataList.addAll(dbHelper.queryOtherMissingList(""+ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));
                }else if(title.equals(getString(R.string.REUNIFY_ReunificationOperateActivity_str2))){
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByStateSafe("2", ""+ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));
                }else if(title.equals(getString(R.string.REUNIFY_ReunificationOperateActivity_str3))){
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByStateSafe("3", ""+ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));
                }else if(title.equals(getString(R.string.REUNIFY_ReunificationOperateActivity_str4))){
                    dataList.clear();
                    dataList.addAll(dbHelper.queryListByStateSafe("4", ""+ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1));
                } 
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Replaces the activity's list, which the adapter renders, with the rows the
                // worker collected, and only then notifies the adapter.
                ReunificationStatisticsDetailsActivity.this.dataList.clear();
                ReunificationStatisticsDetailsActivity.this.dataList.addAll(dataList);
                // Exceptions from notifying or dismissing are printed and dropped, so
                // super.onPostExecute still runs.
                try {

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if(loadingDialog!= null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }

                super.onPostExecute(result);
            }
        }.execute();

        // The back button is wired here and not in onCreate, so it only responds after
        // loadStatistics has been called.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Static so other classes can post to whichever instance called initMessageHandler last; it is
     * null before any instance has done so.
     */
    public static Handler messageHandler;
    private void initMessageHandler() {
        // The no-argument Handler binds to the looper of the calling thread. That is the main
        // thread here, since this runs from onCreate.
        messageHandler = ownMessageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Clears ChatActivity.checkInPending and returns to ChatActivity with
                    // isAlsoInGroup set to true. FLAG_ACTIVITY_CLEAR_TOP finishes the activities
                    // above an existing ChatActivity in the task.
                    case 1:
                        ChatActivity.checkInPending = false;
                        Intent intent = new Intent(ReunificationStatisticsDetailsActivity.this, ChatActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("isAlsoInGroup", true);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;

                    // Looks up the cached member for Constants.shortNum. The level stays 0 when
                    // there is no entry or the lookup throws.
                    case 7:
                        Logger.log("jordanlee", "统计界面接收到关闭事件！");
                        int shortNumLevel = 0;
                        try {
                            UserInfo m = ChatActivity.memberCache.get(""+Constants.shortNum);
                            if(m != null){
                                shortNumLevel = m.getLevel();
                            }
                        } catch (Exception e) {
                        }

                        // For example, with currentTab 2, a level of 3 opens the closed dialog and
                        // a level of 0 opens the absent dialog. A level of 2, or any negative
                        // level, opens neither.
                        if(ReunificationOperateActivity.currentTab != shortNumLevel && shortNumLevel > 0){ //所选级别和短号级别不一致，弹弹窗

                            // A dialog is built only when none is already showing and
                            // Constants.mContext, set in onResume, still points at an instance of
                            // this screen.
                            if(closedDialog == null || !closedDialog.isShowing()) {
                                if (Constants.mContext != null && Constants.mContext instanceof ReunificationStatisticsDetailsActivity) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationStatisticsDetailsActivity.this);
                                    builder.setMessageRes(R.string.REUNIFY_ReunificationOperateActivity_str31);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ChatActivity.checkInPending = false;
                                            Intent intent = new Intent(ReunificationStatisticsDetailsActivity.this, ChatActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("isAlsoInGroup", true);
                                            intent.putExtras(bundle);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    closedDialog = builder.buildAlertDialog();
                                    // Non-cancelable, so only the OK button, which navigates to
                                    // ChatActivity, can close it. absentDialog is built without
                                    // this call.
                                    closedDialog.setCancelable(false);
                                    closedDialog.show();
                                }
                            }

                        } else if (shortNumLevel == 0) { //账号被移除，弹窗提示

                            if (absentDialog == null || !absentDialog.isShowing()) {
                                if (Constants.mContext != null && Constants.mContext instanceof ReunificationStatisticsDetailsActivity) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationStatisticsDetailsActivity.this);
                                    builder.setMessageRes(R.string.REUNIFY_ReunificationOperateActivity_str32);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ChatActivity.checkInPending = false;
                                            Intent intent = new Intent(ReunificationStatisticsDetailsActivity.this, ChatActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("isAlsoInGroup", true);
                                            intent.putExtras(bundle);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    absentDialog = builder.buildAlertDialog();
                                    absentDialog.show();
                                }
                            }
                        }
                        break;
                }

                // Every message reaches the superclass, including any what value other than 1 or
                // 7, which this switch ignores.
                super.handleMessage(msg);
            }

        };

    }
    @Override
    protected void onDestroy() {
        // Clears the static field only if it still holds this instance's handler, so a newer
        // instance's handler stays reachable. removeCallbacksAndMessages(null) drops every pending
        // message and callback on this handler.
        if (messageHandler == ownMessageHandler) {
            messageHandler = null;
        }
        if (ownMessageHandler != null) {
            ownMessageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reunification_statistics_details);
        backButton = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.tv_common_title);
        listView = findViewById(R.id.mListView);
        dbHelper = new ReunificationStudentDb(this);
        // The extra must be present, because equals is called on title. An empty title keeps the
        // layout's default heading and still goes to loadStatistics, where it matches no branch.
        String title = getIntent().getStringExtra("title");
        if(!title.equals("")){
            titleView.setText(title);
        }
        loadingDialog = new com.zallania.jalsatec.dialog.ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(false);

        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The query starts before initMessageHandler runs. Until then the static messageHandler
        // still holds its previous value, which may belong to an older instance or be null.
        loadStatistics(title);
        initMessageHandler();
    }

    @Override
    protected void onResume() {
        // Read by the what 7 branch to decide whether this instance may show its dialogs.
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        // onResume runs on every return to the screen, so the previous listener is removed before
        // a new one is added.
        if (layoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() { //当键盘弹出隐藏的时候会 调用此方法。
                Rect rect = new Rect();
                //获取当前窗口实际的可见区域
                decorView.getWindowVisibleDisplayFrame(rect);
                // keyboard counts as hidden while more than 80% of the window is visible
                double visibleRatio = (double) (rect.bottom - rect.top) / decorView.getHeight();
                // For a 2000 px window, a 1900 px visible frame gives 0.95 and counts as hidden,
                // while a 1200 px frame gives 0.6 and counts as shown.
                if (visibleRatio > 0.80) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }
                Logger.log("caseywong", "isHidden=" + keyboardHidden);


            }
        });
        super.onResume();
        // The check runs after super.onResume, so the screen resumes and then finishes at once
        // whenever Constants.isActive is false.
        if (!Constants.isActive) {
            finish();
        }
    }

}
