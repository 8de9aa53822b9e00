/*
 * Shows reunification statistics for the current group as a set of counts and a pie chart. The
 * loading dialog opened in onCreate stays up until a background query through
 * ReunificationStudentDb finishes. That query reruns on every onResume and onNewIntent, fills the
 * count fields, writes them into the text views and redraws the chart. Other code reaches the
 * activity through the static messageHandler: message 1 finishes it with result 2, message 7
 * compares the group's member count with the one captured at creation and may show a dialog, and
 * message 8 dismisses the loading dialog. Tapping a row opens
 * ReunificationStatisticsDetailsActivity, and back presses are forwarded to
 * ReunificationOperateActivity.uiHandler.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.PieChart.PieChartView;

public class ReunificationStatisticsActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    RelativeLayout missingLayout;
    RelativeLayout hospitalLayout;
    RelativeLayout fatalityLayout;
    RelativeLayout absentLayout;
    RelativeLayout unknownLayout;
    RelativeLayout otherLayout;
    RelativeLayout kidholdLayout;
    RelativeLayout transferLayout;
    RelativeLayout releasedLayout;
    TextView missingCountText;
    TextView unaccountedCountText;
    TextView hospitalCountText;
    TextView fatalityCountText;
    TextView absentCountText;
    TextView unknownCountText;
    TextView otherCountText;
    TextView kidholdCountText;
    TextView transferCountText;
    TextView releasedCountText;
    PieChartView pieChart;
    /**
     * Static so other classes can post to whichever instance last ran onCreate; each onCreate
     * overwrites it, and onDestroy clears it only when it still holds this instance's handler.
     */
    public static Handler messageHandler;
    com.zallania.jalsatec.dialog.ContentDialog loadingDialog;
    /**
     * Set by the global layout listener registered in onResume; true when the visible window frame
     * is more than 80% of the decor view height.
     */
    boolean isKeyboardHidden = true;
    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Keeps this instance's own handler so onDestroy can remove its queued messages and tell
     * whether the static field was since replaced by another instance.
     */
    Handler ownHandler;
    /**
     * The count fields start at 0 so initViews can show zeros before the first query;
     * loadStatistics overwrites them on a background thread and onPostExecute reads them on the UI
     * thread.
     */
    int missingCount = 0;
    int kidholdCount = 0;
    int transferCount = 0;
    int releasedCount = 0;
    int hospitalCount = 0;
    int fatalityCount = 0;
    int absentCount = 0;
    int unknownCount = 0;
    int otherCount = 0;
    /**
     * Member count taken from ChatActivity.memberCache in onCreate, or 0 when no entry exists;
     * message 7 compares the current count against it.
     */
    int initialGroupSize = 0;
    ReunificationStudentDb statsHelper = null;
    /**
     * Time the loading dialog was shown; onPostExecute uses it to keep the dialog up for about one
     * second at least.
     */
    long startTime = 0;
    MyMessageDialog groupChangedDialog;
    MyMessageDialog groupEmptyDialog;
    final String logTag = "ReunifyStatics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reunification_statistics);

        // The loading dialog cannot be cancelled by back or an outside touch, so only message 8 or
        // onPostExecute removes it.
        loadingDialog = new com.zallania.jalsatec.dialog.ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        startTime = System.currentTimeMillis();

        initViews();

        // The cache key is Constants.shortNum turned into a String; a missing entry gives an
        // initial size of 0.
        UserInfo cache =ChatActivity.memberCache.get(Constants.shortNum + "");
        initialGroupSize = cache != null ? cache.getMemberCount() : 0;


        //判断如果人数是0弹出堆
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 closes at once with result 2, 7 runs the group-size check, 8
                // dismisses the loading dialog; any other code only reaches super.handleMessage.
                switch (msg.what) {
                    case 1:
                        setResult(2);
                        finish();
                        break;
                    case 7:
                        //关闭界面
                        logging.Logger.debug("devUser1", "统计界面接收到关闭事件！");
                        //人数

                        int currentGroupSize =0;
                        // Any exception while reading the cache counts as an empty group, so it
                        // leads to the empty-group branch below.
                        try {
                            UserInfo cache =ChatActivity.memberCache.get(Constants.shortNum + "");
                            if(cache!=null){
                                currentGroupSize= cache.getMemberCount();
                            }
                        }catch (Exception e){
                            currentGroupSize =0;
                        }



                        //如果进入统计界面之前的人数和关闭Activity之前的人数不一样那么就弹堆
                        if (initialGroupSize != currentGroupSize && currentGroupSize> 0) {
                            //弹堆提示用户统计人员发生变化需要重新统计
                            if (groupChangedDialog == null || !groupChangedDialog.isShowing()) {
                                // The dialog is shown only when the shared Constants.mContext is
                                // an instance of this activity class. Otherwise message 7 does
                                // nothing for a changed size.
                                if (Constants.mContext !=null && Constants.mContext instanceof ReunificationStatisticsActivity) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationStatisticsActivity.this);
                                    builder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str31);
                                    builder.setTitle(R.string.dialog_title);
                                    // 设置Button
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();

                                                    // Dismissing either dialog clears
                                                    // ChatActivity.checkInPending and closes with result
                                                    // code 2, the same result that message 1 sets.
                                                    ChatActivity.checkInPending =false;
                                                    //设置返回值
                                                    setResult(2);
                                                    finish();
                                                }
                                            });

                                    // A single confirm button and no cancel, so the dialog can
                                    // only end with this activity finishing.
                                    builder.setSingleButton(true);
                                    groupChangedDialog = builder.create();
                                    groupChangedDialog.setCancelable(false);
                                    groupChangedDialog.show();

                                }
                            }




                        } else if (currentGroupSize == 0) {
                            //当前群组人数是0 也要弹出

                            if (groupEmptyDialog == null || !groupEmptyDialog.isShowing()) {
                                // The empty-group dialog has its own guard. It is shown only when
                                // Constants.mContext is a ReunificationOperateActivity, a
                                // ReunificationStaticsActivity or this activity. Unlike the
                                // changed-group dialog, setCancelable is not called on it.
                                if (Constants.mContext !=null && (Constants.mContext instanceof ReunificationOperateActivity||Constants.mContext instanceof ReunificationStaticsActivity||Constants.mContext instanceof ReunificationStatisticsActivity)) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationStatisticsActivity.this);
                                    builder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str32);
                                    builder.setTitle(R.string.dialog_title);
                                    // 设置Button
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                    ChatActivity.checkInPending =false;
                                                    //设置返回值
                                                    setResult(2);
                                                    finish();
                                                }
                                            });

                                    builder.setSingleButton(true);
                                    groupEmptyDialog = builder.create();
                                    groupEmptyDialog.show();
                                }


                            }


                        }


                        break;
                    case 8:
                        if(loadingDialog != null){
                            if(loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The handler is fully built before it is stored here, so onDestroy later compares the
        // static field against this exact instance.
        ownHandler = messageHandler;

        bindClickListeners();


    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity; it only sends message 25 to
        // ReunificationOperateActivity.uiHandler when that handler exists, and does nothing
        // otherwise.
        if(ReunificationOperateActivity.uiHandler != null){
            ReunificationOperateActivity.uiHandler.sendEmptyMessage(25);
        }
    }

    /**
     * Every row and the back button share this activity's onClick, which switches on the view id;
     * initViews must run first or the fields are still null.
     */
    private void bindClickListeners(){
        missingLayout.setOnClickListener(this);
        absentLayout.setOnClickListener(this);
        fatalityLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        unknownLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        kidholdLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
        releasedLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result of RESULT_OK from a started activity closes this screen too; other result
        // codes leave it open.
        if (resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the views and shows the zero defaults until loadStatistics finishes. The unaccounted
     * view is bound to tv_miss_count, while missingCountText is bound to tv_missing_count.
     */
    private void initViews() {
        findViewById(R.id.title1).setVisibility(View.GONE);

        //初始化组件实例
        backButton = (ImageView) findViewById(R.id.back_btn);

        missingLayout = (RelativeLayout) findViewById(R.id.rel_missing);
        hospitalLayout = (RelativeLayout) findViewById(R.id.rel_hospital);
        fatalityLayout = (RelativeLayout) findViewById(R.id.rel_fatality);
        absentLayout = (RelativeLayout) findViewById(R.id.rel_absent);
        unknownLayout = (RelativeLayout) findViewById(R.id.rel_unknown);
        otherLayout = (RelativeLayout) findViewById(R.id.rel_other);
        kidholdLayout = (RelativeLayout) findViewById(R.id.rel_kidhold);
        transferLayout = (RelativeLayout) findViewById(R.id.rel_transfer);
        releasedLayout = (RelativeLayout) findViewById(R.id.rel_released);

        missingCountText = (TextView) findViewById(R.id.tv_missing_count);
        unaccountedCountText = (TextView) findViewById(R.id.tv_miss_count);
        hospitalCountText = (TextView) findViewById(R.id.tv_hospital_count);
        fatalityCountText = (TextView) findViewById(R.id.tv_Fatality_count);
        absentCountText = (TextView) findViewById(R.id.tv_Absent_count);
        unknownCountText = (TextView) findViewById(R.id.tv_Unknown_count);
        otherCountText = (TextView) findViewById(R.id.tv_other_count);
        kidholdCountText = (TextView) findViewById(R.id.tv_Kidhold_count);
        transferCountText = (TextView) findViewById(R.id.tv_Transfer_count);
        releasedCountText = (TextView) findViewById(R.id.tv_Released_count);

        missingCountText.setText(missingCount + "");
        kidholdCountText.setText(kidholdCount + "");
        transferCountText.setText(transferCount + "");
        releasedCountText.setText(releasedCount + "");
        hospitalCountText.setText(hospitalCount + "");
        fatalityCountText.setText(fatalityCount + "");
        absentCountText.setText(absentCount + "");
        unknownCountText.setText(unknownCount + "");
        otherCountText.setText(otherCount + "");
        // Unaccounted is the missing count minus the five categories; for example missing 10,
        // hospital 2, fatality 1, absent 1, unknown 0 and other 3 gives 10-2-1-1-0-3 = 3.
        unaccountedCountText.setText("" + (missingCount - hospitalCount - fatalityCount - absentCount - unknownCount - otherCount));

    }

    /**
     * 加载统计的数据
     */
    public void loadStatistics() {

        // The database queries run off the UI thread; onPostExecute then runs on the UI thread,
        // where the views may be touched.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A new ReunificationStudentDb is made on each run and replaces the previous one
                // in statsHelper.
                statsHelper = new ReunificationStudentDb(ReunificationStatisticsActivity.this);
                // Status codes "1" to "4" fill the missing, kidhold, transfer and released counts;
                // every query is limited to the current group id and
                // ReunificationOperateActivity.endTime.
                missingCount = statsHelper.getReunificationCount("1", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                kidholdCount = statsHelper.getReunificationCount("2", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                transferCount = statsHelper.getReunificationCount("3", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                releasedCount = statsHelper.getReunificationCount("4", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                // The next four counts filter missing records by a fixed comment string; the other
                // count comes from its own query.
                hospitalCount = statsHelper.getCountByMissingComment("Hospital", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                fatalityCount = statsHelper.getCountByMissingComment("Fatality", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                absentCount = statsHelper.getCountByMissingComment("Absent", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                unknownCount = statsHelper.getCountByMissingComment("Unknown", String.valueOf(ChatActivity.currentGroup2.getGroupId()), ReunificationOperateActivity.endTime);
                otherCount = statsHelper.getOtherMissingCount("" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Any exception while updating views or the chart is only printed, so the loading
                // dialog stays up until message 8 or a later run dismisses it.
                try {


                    missingCountText.setText(missingCount + "");
                    kidholdCountText.setText(kidholdCount + "");
                    transferCountText.setText(transferCount + "");
                    releasedCountText.setText(releasedCount + "");
                    hospitalCountText.setText(hospitalCount + "");
                    fatalityCountText.setText(fatalityCount + "");
                    absentCountText.setText(absentCount + "");
                    unknownCountText.setText(unknownCount + "");
                    otherCountText.setText(otherCount + "");
                    unaccountedCountText.setText("" + (missingCount - hospitalCount - fatalityCount - absentCount - unknownCount - otherCount));

                    // Redraws the chart from the fields just written, so it must come after
                    // doInBackground has filled them.
                    refreshPieChart(ReunificationStatisticsActivity.this);

                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {

                            // 防止刚调用loadStatistics就消失 没有加载界面的情况 一般显示1秒就 消失
                            if (System.currentTimeMillis() - startTime <= 1000) {
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessageDelayed(8, 1000);
                                }
                            } else {
                                loadingDialog.dismiss();
                            }

                            }
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    @Override
    protected void onRestart() {
        logging.Logger.debug(logTag, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        logging.Logger.debug(logTag, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {

        // The decor view is final so the anonymous listener can read it.
        final View decorView = getWindow().getDecorView();
        // The listener is replaced on every onResume.
        if (keyboardLayoutListener != null) {
            // Removes the listener from the previous onResume so that only one stays registered.
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // The visible frame height is divided by the full decor height; for example, 1800
                // of 1920 px gives 0.94 and marks the keyboard hidden, while 1000 of 1920 px gives
                // 0.52 and marks it shown.
                double ratio = (double) (r.bottom - r.top) / decorView.getHeight();
                if (ratio > 0.8) {
                    isKeyboardHidden = true;
                } else {
                    isKeyboardHidden = false;
                }
                logging.Logger.debug("devUser2", "isHidden=" + isKeyboardHidden);
            }

        });

        // Statistics reload on each resume, so counts changed on the details screen show up on
        // return.
        loadStatistics();

        super.onResume();
        // When Constants.isActive is false the activity finishes, even though the query started
        // above still runs.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        logging.Logger.debug(logTag, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages drops any pending delayed message 8 or group-check
        // message, so they are not handled after destroy.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
        }
        // Clears the static handler only when no newer instance has replaced it, so a second
        // instance keeps receiving messages.
        if (messageHandler == ownHandler) {
            messageHandler = null;
        }
        super.onDestroy();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        logging.Logger.debug(logTag, "onNewIntent");
        // A new intent reaching the existing instance reloads the statistics.
        loadStatistics();

        super.onNewIntent(intent);
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each row opens the same details activity and differs only in the "title" extra; no other
        // extra is passed. They are started with startActivity, so they do not report back to
        // onActivityResult.
        switch (v.getId()) {
            case R.id.rel_missing:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);//Missing
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str7));
                startActivity(intent);
                break;
            case R.id.rel_hospital:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);//Hospital
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str6));
                startActivity(intent);
                break;
            case R.id.rel_fatality:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);//Fatality
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str5));
                startActivity(intent);
                break;
            case R.id.rel_absent:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);//Absent
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str4));
                startActivity(intent);
                break;
            case R.id.rel_unknown:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);//Unknown
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str3));
                startActivity(intent);
                break;
            case R.id.rel_other:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);//Other
                intent.putExtra("title", getString(R.string.REUNIFY_Reunification_str2));
                startActivity(intent);
                break;
            case R.id.rel_kidhold:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_ReunificationOperateActivity_str2));
                startActivity(intent);
                break;
            case R.id.rel_transfer:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_ReunificationOperateActivity_str3));
                startActivity(intent);
                break;
            case R.id.rel_released:
                intent = new Intent(ReunificationStatisticsActivity.this, ReunificationStatisticsDetailsActivity.class);
                intent.putExtra("title", getString(R.string.REUNIFY_ReunificationOperateActivity_str4));
                startActivity(intent);
                break;
            case R.id.back_btn:
                // Same path as the system back key: a forward to ReunificationOperateActivity,
                // with no finish here.
                onBackPressed();
                break;
        }
    }

    /**
     * 刷新饼状图数据
     */
    static void refreshPieChart(ReunificationStatisticsActivity thiz) {
        thiz.drawPieChart();
    }

    /**
     * 绘制饼状图
     */
    private void drawPieChart() {
        // The chart view is looked up lazily on the first draw and reused afterwards.
        if (pieChart == null) {
            pieChart = (PieChartView) findViewById(R.id.mPieChart);
        }

        // Clearing before adding keeps slices from a previous load out of the chart, since
        // drawPieChart runs on every statistics reload.
        pieChart.clear();
        pieChart.resetPaint();
        // Only the four status counts (missing, kidhold, transfer, released) feed the chart, in
        // that order; the hospital, fatality, absent, unknown, other and unaccounted values appear
        // only as text.
        pieChart.addItemType(new PieChartView.ItemType("", missingCount, 0xFFF5222D));
        pieChart.addItemType(new PieChartView.ItemType("", kidholdCount, 0xFFFAAD14));
        pieChart.addItemType(new PieChartView.ItemType("", transferCount, 0xFF1890FF));
        pieChart.addItemType(new PieChartView.ItemType("", releasedCount, 0xFF52C41A));
        pieChart.setPieCell(10);
        pieChart.setCell(5);
        pieChart.setInnerRadius(0.5f);
        pieChart.setItemTextSize(40);
        pieChart.setTextPadding(5);
        // Changing the items and settings does not redraw by itself; invalidate requests a new
        // draw with the new values.
        pieChart.invalidate();
    }
}
