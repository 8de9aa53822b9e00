/*
 * Shows the account's notice groups in a list, with the most recent activity first, and opens the
 * send, create or group screens from it. The list is filled from the special and internal group
 * maps in BackgroundViewModel and sorted by noticeComparator. It is bound to a
 * ReceiveNoticeAdapter built on the same noticeList object, so changes are made in place and
 * followed by notifyDataSetChanged. Refreshes arrive through the static handler as message codes 1
 * to 8, and the background refreshGroupsFromServer thread reports back with code 7. The lifecycle
 * methods set Constants.isStop and Constants.mContext to mark this screen as the current one.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NoticeCleanupTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

public class InternalNoticeActiviy extends BaseActivity {

    /**
     * Orders notices by receive time, newest first, and treats any time of 10000 or less as 0 so
     * those entries fall to the end. Equal times fall back to the pinyin sort key of the
     * lower-cased name, with a null name compared as empty. Example: lhs 5000 becomes 0 and rhs
     * 20000 gives a = 20000 > 0, so compare returns 1 and lhs sorts after rhs. Any exception makes
     * the pair compare as equal.
     */
    private static final Comparator<MediaMessage> noticeComparator = new Comparator<MediaMessage>() {

        @Override
        public int compare(MediaMessage lhs, MediaMessage rhs) {
            int result = 0;
            try {
                long time1 = lhs.getReceiveTime();
                long time2 = rhs.getReceiveTime();
                Logger.log("lujingang", "time1=" + time1 + "time2=" + time2);
                if (time1 <= 10000) {
                    time1 = 0;
                }
                if (time2 <= 10000) {
                    time2 = 0;
                }
                // Subtracting lhs from rhs, and not the other way round, is what puts later times
                // first; only the sign is returned, so the long difference never has to fit in an
                // int.
                long a = time2 - time1;
                if (a != 0) {// 如果最后聊天时间不同,按时间排序
                    Logger.log("lujingang", "a!=0" + a);
                    return a > 0 ? 1 : -1;
                } else {// 如果最后聊天时间相同，按字母排序
                    int t = PinyinHelper.toSortKey((lhs.getName() == null ? "" : lhs.getName()).toLowerCase()).trim()
                            .compareTo(PinyinHelper.toSortKey((rhs.getName() == null ? "" : rhs.getName()).toLowerCase()).trim());
                    result = Integer.signum(t);
                }
            } catch (Exception e) {
            }
            return result;
        }
    };

    /**
     * Returns the same comparator as a raw type; the handler sorts with it exactly as with
     * noticeComparator.
     */
    static Comparator getComparator() {
        return noticeComparator;
    }

    /**
     * Static, so it outlives this instance; it holds the clicked notice's preview bytes converted
     * by ByteUtil.byteToLong and stays 0 until a row is clicked.
     */
    public static long selectedNoticeId = 0;

    ImageView backButton;
    TextView sendTextView;
    TextView commonTitleView;
    Button sendButton;
    ListView noticeListView;
    ReceiveNoticeAdapter adapter;
    /**
     * Static so code outside this activity can post refresh codes; a newer instance overwrites it,
     * which is why ownHandler keeps this instance's own copy for onDestroy.
     */
    public static Handler handler;
    private Handler ownHandler;
    /**
     * Keeps refreshGroupsFromServer to one background update at a time; it is set on the UI thread
     * and cleared on the worker thread.
     */
    boolean isLoading = false;
    /**
     * The adapter is constructed with this same object, so every update here is made in place and
     * followed by notifyDataSetChanged.
     */
    List<MediaMessage> noticeList = new ArrayList<MediaMessage>();
    /**
     * Time of the last accepted tap on sendTextView, used for the 3-second debounce.
     */
    long lastClickTime = 0;
    boolean unusedFlag = false;

    /**
     * Hands a copy of noticeList to NoticeDao.updateGroupLastTime on a new thread, so the UI
     * thread can keep changing the real list meanwhile. It then posts code 7 so the list is
     * re-sorted and redrawn on the UI thread. A call made while a load is running is dropped.
     * isLoading is cleared even when the DAO throws, because the exception is swallowed before
     * that line.
     */
    public void refreshGroupsFromServer() {
        if (!isLoading) {//防止重复加载
            isLoading = true;
            final List<MediaMessage> snapshot = new ArrayList<MediaMessage>(noticeList);
            new Thread() {
                public void run() {
                    try {
                        NoticeDao noticeDao = new NoticeDao();
                        noticeDao.updateGroupLastTime(snapshot);
                        // handler is static and is nulled in onDestroy, so it is checked here in
                        // case the activity closed while the thread ran.
                        if (handler != null) {
                            handler.sendEmptyMessage(7);
                        }
                    } catch (Exception e) {
                    }
                    isLoading = false;
                    super.run();
                }
            }.start();
        }
    }

    ProgressDialog loadingDialog;

    public void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    Toast.makeText(InternalNoticeActiviy.this, R.string.ORGNOTICE_net_error_info, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(InternalNoticeActiviy.this, InternalNoticeSendActivity.class);
                startActivity(intent);
                // This list is closed once the send screen starts, so it is not left open
                // underneath it.
                InternalNoticeActiviy.this.finish();
            }
        });
        sendTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, a dialog with only an OK button is shown and the create screen is
                // not opened.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder myBuilder = new MyMessageDialog.Builder(InternalNoticeActiviy.this);
                    myBuilder.setMessageRes(R.string.network_error);

                    myBuilder.setTitleRes(R.string.dialog_title);

                    myBuilder.setPositiveButtonRes(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    myBuilder.setNegativeHidden(true);
                    myBuilder.buildAlertDialog().show();
                    return;
                }

                //防止频繁点击
                if (System.currentTimeMillis() - lastClickTime > 3000) {
                    // Taps within 3000 ms of the last accepted one are ignored. A tap 2.5 s after
                    // the previous one does nothing; one at 3.1 s opens CreateNoticeGroupActivity
                    // and restarts the timer.
                    lastClickTime = System.currentTimeMillis();
                    Intent intent = new Intent();
                    intent.setClass(InternalNoticeActiviy.this, CreateNoticeGroupActivity.class);
                    startActivity(intent);
                    InternalNoticeActiviy.this.finish();

                }


            }
        });

        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg4) {
                DebugLog.log("lujingang", "organization group setOnItemClickListener1");
                // Resets the send screen's static noticeCount before each group is opened.
                InternalNoticeSendActivity.noticeCount = 0;
                MediaMessage noticeReceiver = noticeList.get(position);
                Intent intent = new Intent();
                intent.putExtra("name", noticeReceiver.getName());
                intent.putExtra("groupId", "" + noticeReceiver.getSize());
                // Empties the shared static NoticeCleanupTask.deletedIds before another group is
                // opened.
                NoticeCleanupTask.deletedIds.clear();
                SharedPreferences pre;
                SharedPreferences.Editor editor;
                // Unread counters live in a per-account preferences file named new_notice_count
                // plus Constants.account and are keyed by getSize(). Rows whose isDeleted() is
                // true use keys with a special_ prefix. Both the plain key and the
                // syn_unread_count_ key are removed.
                pre = MyApplication.getInstance().getSharedPreferences(("new_notice_count" + Constants.account), MODE_PRIVATE);
                editor = pre.edit();
                if (noticeReceiver.isDeleted()) {
                    editor.remove("special_" + noticeReceiver.getSize());
                    editor.remove("syn_unread_count_special_" + noticeReceiver.getSize());
                } else {
                    editor.remove("" + noticeReceiver.getSize());
                    editor.remove("syn_unread_count_" + noticeReceiver.getSize());
                }
                // commit writes synchronously, so the counters are already removed before the next
                // screen is started.
                editor.commit();

                // Resets the status on the same in-memory object that is placed in the intent
                // below.
                noticeReceiver.setStatus(0);
                selectedNoticeId = ByteUtil.byteToLong(noticeReceiver.getPreview());

                // isDeleted() is passed on as isSpecialNotice, and isPanic is forwarded, so the
                // send screen gets the same mode as this list.
                intent.putExtra("noticeReceiver", noticeReceiver);
                intent.putExtra("isSpecialNotice", noticeReceiver.isDeleted());
                intent.putExtra("isPanic", isPanic);
                intent.setClass(InternalNoticeActiviy.this, InternalNoticeSendActivity.class);
                startActivity(intent);
                DebugLog.log("lujingang", "organization group setOnItemClickListener2");

            }
        });

    }

    /**
     * Static map that updateReceiverMap refills from NoticeDao.loadLatestNotices for the current
     * noticeList.
     */
    public static Map<String, IncidentInfo> receiverMap = new HashMap<String, IncidentInfo>();
    ProgressDialog progressDialog;

    /**
     * Fills a fresh map first and copies it into receiverMap only after loadLatestNotices returns,
     * so if the DAO throws, the previous receiverMap entries stay unchanged.
     */
    public void updateReceiverMap() {
        try {
            Map<String, IncidentInfo> latest = new HashMap<String, IncidentInfo>();
            NoticeDao noticeDao = new NoticeDao();
            noticeDao.loadLatestNotices(noticeList, latest);
            receiverMap.clear();
            receiverMap.putAll(latest);
        } catch (Exception e) {
        }
    }

    TextView title;
    /**
     * Read from the isPanic intent extra. It hides the create entry, and in handler code 1 it
     * makes the code rebuild the adapter instead of notifying it.
     */
    boolean isPanic = false;           //是否是紧急联络人模式

    /**
     * The order matters. isPanic is read before initViews so the adapter gets the right mode.
     * Views exist before setClickListeners attaches to them. initHandlerAndData fills noticeList
     * after the adapter already holds it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternalNoticeSendActivity.groupId = "";
        setContentView(R.layout.internal_notice_activity);
        isPanic = getIntent().getBooleanExtra("isPanic", false);
        Constants.isStop = false;
        Constants.mContext = this;

        initViews();
        setClickListeners();
        initHandlerAndData();
        if (!Constants.isOffline) {
            // Each group list is requested only if no response flag is set yet or the last request
            // is over an hour old (1000 * 3600 = 3,600,000 ms). The time is stamped when the
            // request is sent, so a request that gets no answer is not repeated within that hour.
            if (!JNIMsgProxy.is_internal_notice_group_list_res || System.currentTimeMillis() - JNIMsgProxy.internal_notice_group_list_res_time > 1000 * 3600) {// 3600秒
                JNIMsgProxy.internal_notice_group_list_res_time = System.currentTimeMillis();
                JniRequestSender.msgProxy.internal_notice_group_list_req();
            }
            if (!JNIMsgProxy.is_special_notice_group_list_res || System.currentTimeMillis() - JNIMsgProxy.special_notice_group_list_res_time > 1000 * 3600) {// 3600秒
                JNIMsgProxy.special_notice_group_list_res_time = System.currentTimeMillis();
                JniRequestSender.msgProxy.special_notice_group_list_req();
            }
        }

        JniRequestSender.sharedText = "InternalNoticeActiviy";

        // Makes sure the notice record and download folders exist under this account's folder;
        // mkdirs also creates any missing parent folders.
        File recordMk = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record");
        if (!recordMk.exists()) {
            recordMk.mkdirs();
        }
        File fileMk = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download");
        if (!fileMk.exists()) {
            fileMk.mkdirs();
        }
    }

    /**
     * 初始化handler及发布的数据
     */
    public void initHandlerAndData() {

        // Created on the main thread during onCreate, so messages are handled there. Code 1
        // removes the first entry whose getSize() equals arg1 (0 removes nothing), then re-sorts.
        // Codes 2, 7 and 8 re-sort and redraw, and 8 leaves receiverMap alone. Code 3 rebuilds the
        // list from BackgroundViewModel and starts a background refresh. Code 4 just forwards as
        // 3, code 5 is ignored, and code 6 closes progressDialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Logger.log("lujingang", "adapter update 319");
                    int noticeId = msg.arg1;
                    if (noticeId != 0) {
                        for (int i = 0; i < noticeList.size(); i++) {
                            if (noticeList.get(i).getSize() == noticeId) {
                                noticeList.remove(i);
                                break;
                            }
                        }
                    }
                    Logger.log("lujingang", "noticeListView!=null" + (noticeListView != null) + noticeList.size());
                    if (noticeListView != null && adapter != null) {
                        try {
                            Collections.sort(noticeList, getComparator());
                        } catch (Exception e) {
                        }
                        updateReceiverMap();
                        // In panic mode a new adapter is built and set on the list instead of
                        // notifying the old one.
                        if (isPanic) {
                            adapter = new ReceiveNoticeAdapter(InternalNoticeActiviy.this, noticeList, isPanic);
                            noticeListView.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (msg.what == 2) {
                    if (noticeListView != null) {
                        Logger.log("lujingang", "adapter update 354");

                        try {
                            Collections.sort(noticeList, getComparator());
                        } catch (Exception e) {
                        }
                        updateReceiverMap();
                        // adapter is set in initViews, which runs before this handler is created.
                        adapter.notifyDataSetChanged();

                    }
                } else if (msg.what == 3) {// refresh the list
                    // Special groups are added before internal ones, but the sort that follows
                    // decides the final order.
                    noticeList.clear();

                    for (String key : BackgroundViewModel.specialGroups.keySet()) {
                        noticeList.add(BackgroundViewModel.specialGroups.get(key));
                    }
                    for (String key : BackgroundViewModel.internalGroups.keySet()) {
                        noticeList.add(BackgroundViewModel.internalGroups.get(key));
                    }

                    try {
                        Collections.sort(noticeList, getComparator());
                    } catch (Exception e) {
                    }
                    updateReceiverMap();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The background refresh posts code 7 when it finishes, which re-sorts with
                    // the updated times.
                    refreshGroupsFromServer();
                } else if (msg.what == 4) {
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                } else if (msg.what == 5) {
                    // nothing to do
                } else if (msg.what == 6) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (msg.what == 7) {//refresh list
                    try {
                        Collections.sort(noticeList, getComparator());
                    } catch (Exception e) {
                    }
                    updateReceiverMap();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 8) {
                    try {
                        Collections.sort(noticeList, getComparator());
                    } catch (Exception e) {
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Kept so onDestroy can tell whether the static handler still belongs to this instance.
        ownHandler = handler;
        // Does the same fill as code 3, directly at startup and without a background refresh.
        noticeList.clear();

        for (String key : BackgroundViewModel.specialGroups.keySet()) {
            noticeList.add(BackgroundViewModel.specialGroups.get(key));
        }
        for (String key : BackgroundViewModel.internalGroups.keySet()) {
            noticeList.add(BackgroundViewModel.internalGroups.get(key));
        }
        try {
            Collections.sort(noticeList, noticeComparator);
        } catch (Exception e) {
        }
        updateReceiverMap();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void initViews() {
        commonTitleView = (TextView) findViewById(R.id.tv_common_title);
        sendTextView = (TextView) findViewById(R.id.tv_send);
        sendTextView.setVisibility(View.VISIBLE);
        commonTitleView.setText(getString(R.string.ORGNOTICE_emergency_str188));

        backButton = (ImageView) this.findViewById(R.id.back_btn);

        // When Constants.isChromeBook is set, the label gets a trailing space.
        if (Constants.isChromeBook) {
            sendTextView.setText(getString(R.string.ORGNOTICE_emergency_str189) + " ");
        } else {
            sendTextView.setText(getString(R.string.ORGNOTICE_emergency_str189));
        }
        sendButton = (Button) findViewById(R.id.send_notice_btn);
        noticeListView = (ListView) findViewById(R.id.notice_list);
        title = (TextView) this.findViewById(R.id.title);
        updateReceiverMap();

        adapter = new ReceiveNoticeAdapter(InternalNoticeActiviy.this, noticeList, isPanic);
        noticeListView.setAdapter(adapter);
        // The create entry is hidden in panic mode, or when BusinessConfig.isSupportNoticeCreate
        // is false.
        if (isPanic){
            sendTextView.setVisibility(View.GONE);
        }
        if (!BusinessConfig.isSupportNoticeCreate) {
            sendTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the account's log, roster, map, notice, absence, sponsor image and group member
     * folders if they are missing. Any failure is swallowed so that onResume continues.
     */
    public void createNoticeDirectories() {
        try {
            Logger.log("lujingang", "makDir1");
            File logDir = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Logger.log("lujingang", "makDir2");
            File xmlDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster");
            File mapDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/");
            File mapInfoDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/map");
            File recordDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/");
            File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/");
            File noticeDirPath = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/");

            File imageFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/sponsor_image/");
            File imageMembers = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/");
            if (!noticeDirPath.exists()) {
                noticeDirPath.mkdirs();
            }
            if (!imageFile.exists()) {
                imageFile.mkdirs();
            }
            if (!imageMembers.exists()) {
                imageMembers.mkdirs();
            }
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            if (!xmlDir.exists()) {
                xmlDir.mkdirs();
            }
            if (!mapDir.exists()) {
                mapDir.mkdirs();
            }
            if (!mapInfoDir.exists()) {
                mapInfoDir.mkdirs();
            }
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        } catch (Exception e) {
        }
    }

    /**
     * finish() is called before super.onBackPressed(), so the activity is closed whatever the
     * default back handling does.
     */
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Clears the static handler only if no other instance has replaced it. Queued messages are
     * removed first so none of them reach this destroyed activity.
     */
    protected void onDestroy() {
        if (handler != null && handler == ownHandler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Posts code 1 with arg1 0, which removes nothing and only re-sorts and redraws the list when
     * the user returns to this screen.
     */
    protected void onRestart() {
        InternalNoticeSendActivity.groupId = "";

        Constants.mContext = this;
        Constants.isStop = false;
        if (handler != null) {
            android.os.Message msg = new android.os.Message();
            msg.what = 1;
            handler.sendEmptyMessage(msg.what);
        }
        super.onRestart();
    }

    /**
     * Each time the screen resumes, it re-sorts, refreshes receiverMap and starts a background
     * time update. After super.onResume it closes itself when Constants.isActive is false. It then
     * zeroes Constants.backgroundUnReadCount and sends code 5 to NoticeSender.senderHandler.
     */
    protected void onResume() {
        createNoticeDirectories();
        Constants.isStop = false;

        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }


        try {
            Collections.sort(noticeList, noticeComparator);
        } catch (Exception e) {
        }
        updateReceiverMap();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Constants.mContext = this;
        refreshGroupsFromServer();

        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.senderHandler != null) {
            android.os.Message msg = new android.os.Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.senderHandler.sendMessage(msg);
        }
    }

    /**
     * isStop marks this screen as no longer visible; onCreate, onRestart and onResume set it back
     * to false.
     */
    protected void onStop() {
        Constants.isStop = true;
        super.onStop();
    }

}
