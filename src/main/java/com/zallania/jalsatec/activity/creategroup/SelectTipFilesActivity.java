/*
 * Lets the user pick a tip file from a list that is read from an XML file on external storage. The
 * file sits under a per-account folder: tips/0 for a normal user, or tips/<vipUserId> when
 * CreateGroupMainActivity.vipUserId is set. onCreate runs initViews, setListeners and setupList in
 * that order, and setupList builds the loading dialog and the static uiHandler before calling
 * loadTips. loadTips either fills the shared tips list from the file or starts a download and sets
 * the loading flag, and uiHandler later reloads the list or shows a retry dialog. The choice lives
 * in the static selectedTip and is written back to TipEditActivity.description when the screen
 * closes.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.SelectTipFileAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.ContactInfo2;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.RosterXmlReader;
import com.zallania.support.TipListDownloader;
import com.zallania.support.VipUserRequester;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectTipFilesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it is reachable from outside this activity, and replaced by setupList each time
     * the activity is created. It handles what 1 by reloading the list while loading is pending,
     * and what 2 by showing the load-failed dialog.
     */
    public static Handler uiHandler;
    ImageView backButton;
    TextView sendButton;
    TextView titleView;
    ListView tipListView;
    SelectTipFileAdapter adapter;
    /**
     * Holds the current choice as a ContactInfo2 whose email field carries the tip description;
     * null means nothing is chosen and is written back as an empty description.
     */
    public static ContactInfo2 selectedTip;
    /**
     * Backing list for the adapter. loadTips and the handler refill it in place with clear and
     * addAll, so the list object the adapter holds stays the same.
     */
    List<ContactInfo2> tips = new ArrayList<ContactInfo2>();
    ContentDialog loadingDialog;
    /**
     * Taken from the intent extra listType (default 0) and passed to RosterXmlReader.readTipList
     * on every read.
     */
    int listType = 0;
    /**
     * True while the screen waits for a download; uiHandler drops what 1 messages unless it is
     * set.
     */
    boolean loading = false;

    /**
     * Chooses the normal or VIP file by whether vipUserId is null or blank. If the file is
     * present, or a download for it is already under way, it is read, copied into tips and sorted.
     * Otherwise the loading dialog is shown, task -1036 is started and a download is requested.
     * Exceptions from starting the task or the download are caught and ignored, which leaves
     * loading true with the dialog up.
     */
    public void loadTips() {
        if (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.trim().equals("")) {
            //for normal user
            //load tip list from sd card
            String path = Constants.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/tips/0/tips.xml";
            File tipFile = new File(path);

            boolean listExists = tipFile.exists();

            if (listExists || TipListDownloader.tipsDownloading) {
                // load the list if the file exists or a download is running, otherwise start a download and show the loading dialog
                List<ContactInfo2> operators = new RosterXmlReader().readTipList(tipFile, listType);
                // Cleared before the add, so a reload replaces the entries rather than appending
                // to them.
                tips.clear();
                tips.addAll(operators);
                this.sortTips(tips, tips.size());

                // When the file is absent but a download is running, loading stays true so the
                // next what 1 message reads the finished file; when the file is present, loading
                // is cleared.
                loading = !listExists;
            } else {
                this.loading = true;
                loadingDialog.show();

                try {
                    // Task -1036 runs alongside the download; the handler cancels it when a
                    // matching what 1 message arrives.
                    TaskHandler.startTask(-1036);
                } catch (Exception e) {
                }

                try {
                    TipListDownloader tipListDownloader = new TipListDownloader();
                    // Uses the signed-in user's signature and last login time from
                    // MainActivity.currentUser.
                    tipListDownloader.downloadTipList(MainActivity.currentUser.getSignature(), MainActivity.currentUser.getLastLoginTime());
                } catch (Exception e) {
                }
            }
        } else {
            //for vip user
            String path = Constants.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/tips/"
                    + CreateGroupMainActivity.vipUserId + "/tips.xml";
            File tipFile = new File(path);

            boolean listExists = tipFile.exists();

            // A pending request is tracked in VipUserRequester.mPendingTipGetList under the VIP id
            // as a string, and a non-null entry counts the same as a running download.
            if (listExists || VipUserRequester.mPendingTipGetList.get("" + CreateGroupMainActivity.vipUserId) != null) {
                // load the list if the file exists or a download is pending, otherwise start a download and show the loading dialog
                List<ContactInfo2> operators = new RosterXmlReader().readTipList(tipFile, listType);
                tips.clear();
                tips.addAll(operators);
                this.sortTips(tips, tips.size());

                loading = !listExists;
            } else {
                try {
                    this.loading = true;
                    loadingDialog.show();

                    try {
                        TaskHandler.startTask(-1036);
                    } catch (Exception e) {
                    }

                    VipUserRequester tipListDownloader = new VipUserRequester();
                    // The VIP's credentials come from JNIMsgProxy.vipUserMap. Without an entry, no
                    // tip list request is made here; instead, when online and a current chat group
                    // exists, VIP info is requested for that group's id.
                    UserInfo vipUser = JNIMsgProxy.vipUserMap.get("" + CreateGroupMainActivity.vipUserId);
                    if (vipUser != null) {
                        tipListDownloader.getTipList(vipUser.getSignature(), vipUser.getLastLoginTime(), "" + CreateGroupMainActivity.vipUserId);
                    } else {
                        if (!Constants.isOffline) {
                            GroupEntity group = ChatActivity.currentGroup2;
                            if (group != null) {
                                NoticeSender.requestVipInfo(group.getGroupId());
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only the send and back views get listeners, and onClick handles both.
     */
    public void setListeners() {
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Order matters here. The loading dialog is created before loadTips may show it, any earlier
     * task -1036 is cancelled, and uiHandler is installed before the list is loaded. The adapter
     * wraps the same tips list, so entries that loadTips has already filled in appear at once.
     */
    public void setupList() {
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        // A back press or an outside touch hides the dialog without changing loading.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        try {
            TaskHandler.cancelTask(-1036);
        } catch (Exception e) {
        }

        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                int what = msg.what;
                try {
                    if (what == 1) {
                        // Messages that arrive when nothing is pending are dropped, so a late
                        // message after a successful read does not reload the list.
                        if (loading) {
                            Bundle b = msg.getData();
                            // VIPID in the bundle tells which list finished; a missing key is
                            // treated as the normal-user list (an empty string).
                            String vipId = b.getString("VIPID");

                            if (vipId == null) {
                                vipId = "";
                            }
                            if (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.trim().equals("")) {
                                // A normal user reacts only to a message with no VIP id. In the
                                // VIP branch, any id other than the current vipUserId is ignored.
                                if (vipId.equals("")) {
                                    String path = Constants.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/tips/0/tips.xml";
                                    File tipFile = new File(path);
                                    // loading is cleared and task -1036 is cancelled before the
                                    // file is checked, so the failure path below also ends the
                                    // wait.
                                    loading = false;
                                    try {
                                        TaskHandler.cancelTask(-1036);
                                    } catch (Exception e) {
                                    }
                                    // Same test as in loadTips: a running download still counts as
                                    // success here, and the list is read from the path as it
                                    // stands.
                                    if (tipFile.exists() || TipListDownloader.tipsDownloading) {
                                        List<ContactInfo2> operators = new RosterXmlReader().readTipList(tipFile, listType);
                                        tips.clear();
                                        tips.addAll(operators);
                                        sortTips(tips, tips.size());

                                        // Closes the spinner only if it is still up, since a touch
                                        // may already have cancelled it.
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    } else {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }

                                        // The failure dialog is built only when
                                        // Constants.mContext, set in onResume, is a
                                        // SelectTipFilesActivity; otherwise the loading dialog is
                                        // simply dismissed.
                                        if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                                            MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(SelectTipFilesActivity.this);
                                            dialog.setMessageRes(R.string.load_data_failed);
                                            dialog.setTitleRes(R.string.dialog_title);

                                            dialog.setPositiveButtonRes(R.string.retry, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();

                                                    // When offline, a network error with a single OK
                                                    // button is shown and the retry returns early. If
                                                    // mContext is null, the retry goes ahead anyway.
                                                    if (Constants.isOffline) {
                                                        Context ctx = Constants.mContext;
                                                        if (ctx != null) {
                                                            MyMessageDialog.Builder errorDialog = new MyMessageDialog.Builder(ctx);
                                                            errorDialog.setMessageRes(R.string.network_error);
                                                            errorDialog.setTitleRes(R.string.dialog_title);
                                                            errorDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            });

                                                            errorDialog.setNegativeHidden(true);

                                                            errorDialog.buildAlertDialog().show();
                                                            return;
                                                        }
                                                    }

                                                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                                                        loadingDialog.show();
                                                    }

                                                    // Cancelling first lets loadTips start task -1036
                                                    // afresh if it has to download again.
                                                    try {
                                                        TaskHandler.cancelTask(-1036);
                                                    } catch (Exception e) {
                                                    }

                                                    loadTips();
                                                    // If loadTips found the file it leaves loading
                                                    // false, so the dialog shown just above is closed;
                                                    // otherwise the dialog stays up until the next
                                                    // message.
                                                    if (!loading && loadingDialog != null && loadingDialog.isShowing()) {
                                                        loadingDialog.dismiss();
                                                    }
                                                }
                                            });

                                            dialog.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.buildAlertDialog().show();
                                        }
                                    }
                                }
                            } else {
                                // Mirrors the normal branch, but is keyed by the VIP id and checks
                                // the pending-request map instead of the download flag.
                                if (vipId.equals(CreateGroupMainActivity.vipUserId)) {
                                    loading = false;
                                    try {
                                        TaskHandler.cancelTask(-1036);
                                    } catch (Exception e) {
                                    }

                                    String path = Constants.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/tips/"
                                            + CreateGroupMainActivity.vipUserId + "/tips.xml";
                                    File tipFile = new File(path);

                                    if (tipFile.exists() || VipUserRequester.mPendingTipGetList.get("" + CreateGroupMainActivity.vipUserId) != null) {
                                        List<ContactInfo2> operators = new RosterXmlReader().readTipList(tipFile, listType);
                                        tips.clear();
                                        tips.addAll(operators);
                                        sortTips(tips, tips.size());

                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    } else {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }

                                        if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                                            MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(SelectTipFilesActivity.this);
                                            dialog.setMessageRes(R.string.load_data_failed);
                                            dialog.setTitleRes(R.string.dialog_title);

                                            dialog.setPositiveButtonRes(R.string.retry, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();

                                                    if (Constants.isOffline) {
                                                        Context ctx = Constants.mContext;
                                                        if (ctx != null) {
                                                            MyMessageDialog.Builder errorDialog = new MyMessageDialog.Builder(ctx);
                                                            errorDialog.setMessageRes(R.string.network_error);
                                                            errorDialog.setTitleRes(R.string.dialog_title);
                                                            errorDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    try {
                                                                        dialog.dismiss();
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            });

                                                            errorDialog.setNegativeHidden(true);

                                                            errorDialog.buildAlertDialog().show();
                                                            return;
                                                        }
                                                    }

                                                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                                                        loadingDialog.show();
                                                    }

                                                    try {
                                                        TaskHandler.cancelTask(-1036);
                                                    } catch (Exception e) {
                                                    }

                                                    // Same retry path as for the normal list; loadTips
                                                    // reads vipUserId again to pick the file.
                                                    loadTips();
                                                    if (!loading && loadingDialog != null && loadingDialog.isShowing()) {
                                                        loadingDialog.dismiss();
                                                    }
                                                }
                                            });

                                            dialog.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            dialog.buildAlertDialog().show();
                                        }
                                    }
                                }
                            }

                            // Runs for every what 1 message handled while loading, even when the
                            // id did not match, and redraws the list from tips.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (what == 2) {
                        //loading failed
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // Shown whether or not loading is set. loading itself is left unchanged,
                        // so a later what 1 message can still reload.
                        if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                            MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(SelectTipFilesActivity.this);
                            dialog.setMessageRes(R.string.load_data_failed);
                            dialog.setTitleRes(R.string.dialog_title);

                            dialog.setPositiveButtonRes(R.string.retry, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    if (Constants.isOffline) {
                                        Context ctx = Constants.mContext;
                                        if (ctx != null) {
                                            MyMessageDialog.Builder errorDialog = new MyMessageDialog.Builder(ctx);
                                            errorDialog.setMessageRes(R.string.network_error);
                                            errorDialog.setTitleRes(R.string.dialog_title);
                                            errorDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                            errorDialog.setNegativeHidden(true);

                                            errorDialog.buildAlertDialog().show();
                                            return;
                                        }
                                    }

                                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }

                                    try {
                                        TaskHandler.cancelTask(-1036);
                                    } catch (Exception e) {
                                    }

                                    // Retrying from a failure message reuses loadTips, which
                                    // chooses the normal or VIP path itself.
                                    loadTips();
                                    if (!loading && loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });

                            dialog.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.buildAlertDialog().show();
                        }
                    }
                } catch (Exception e) {
                }

                // Passes the message on to the base Handler after the custom handling, including
                // when a branch threw and the exception was caught.
                super.handleMessage(msg);
            }
        };


        loadTips();

        adapter = new SelectTipFileAdapter(SelectTipFilesActivity.this, tips);
        tipListView.setAdapter(adapter);
    }

    /**
     * Restores the prior choice from TipEditActivity.description. A non-empty value becomes a
     * ContactInfo2 carrying it as the email, and an empty or null one clears selectedTip. Then
     * binds the title, back button and list views; the send view is labelled Save but starts
     * hidden.
     */
    public void initViews() {
        if (TipEditActivity.description != null && !TipEditActivity.description.equals("")) {
            selectedTip = new ContactInfo2();
            selectedTip.setEmail(TipEditActivity.description);
        } else {
            selectedTip = null;
        }
        Logger.debug("devtag", "TipEditActivity.selectTipFileName=" + TipEditActivity.description);

        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.SelectTipFilesActivity_str1);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setVisibility(View.GONE);

        sendButton.setText(R.string.Save);

        tipListView = (ListView) findViewById(R.id.lv_report_files);
    }

    /**
     * Back and send both copy the chosen tip's email into TipEditActivity.description, or an empty
     * string when nothing is chosen, and then close.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            //返回
            case R.id.back_btn: {
                if (selectedTip != null) {
                    TipEditActivity.description = selectedTip.getEmail();
                } else {
                    TipEditActivity.description = "";
                }
                this.finish();
                break;
            }
            case R.id.tv_send: {
                if (selectedTip != null) {
                    TipEditActivity.description = selectedTip.getEmail();
                } else {
                    TipEditActivity.description = "";
                }
                this.finish();
                break;
            }
            default:
                break;
        }
    }


    /**
     * Keeps the screen on for Chromebook builds. listType is read before setupList, so the first
     * loadTips already uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_select_tip_file);

        listType = this.getIntent().getIntExtra("listType", 0);

        initViews();
        setListeners();
        setupList();
    }


    /**
     * Registers this activity as Constants.mContext, which the handler checks before showing
     * dialogs. Finishes if the app is not active, and sends what 5 to NoticeSender.mainHandler
     * after zeroing the background unread count.
     */
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.mainHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.mainHandler.sendMessage(message);
        }
    }

    /**
     * Same write-back as the back button, so the system back key also keeps the selection.
     */
    public void onBackPressed() {
        if (selectedTip != null) {
            TipEditActivity.description = selectedTip.getEmail();
        } else {
            TipEditActivity.description = "";
        }
        this.finish();
    }

    /**
     * Shell sort in place over the first size entries, comparing trimmed, lower-cased emails with
     * String.compareTo. Gaps halve from size/2 down to 1. For size 5 they are 2 then 1, so the
     * first pass insertion-sorts index groups {0,2,4} and {1,3}, and the last pass is a plain
     * insertion sort. Equal keys may change order. Any exception, such as from a null email, ends
     * the sort with the list ordered only as far as it got.
     */
    public void sortTips(List<ContactInfo2> operators, int size) {
        try {
            // An alias rather than a copy, so writes go straight into the caller's list.
            List<ContactInfo2> dataTemp = operators;
            int j = 0;
            int k = 0;
            for (int gap = size / 2; gap > 0; gap /= 2) {
                // 按组进行排序
                for (j = 0; j < gap; j++) {
                    // An element is lifted out and shifted back only when it is smaller than its
                    // predecessor one gap earlier.
                    for (k = j + gap; k < size; k += gap) {
                        if (dataTemp.get(k).getEmail().trim().toLowerCase().compareTo(dataTemp.get(k - gap).getEmail().trim().toLowerCase()) < 0) {
                            // 对组内元素进行排序
                            ContactInfo2 temp = dataTemp.get(k);
                            int m = k - gap;
                            // Moves larger members of the group one gap to the right until the
                            // slot for temp is found or the start of the group is passed (m < 0).
                            while (m >= 0 && dataTemp.get(m).getEmail().trim().toLowerCase().compareTo(temp.getEmail().trim().toLowerCase()) > 0) {
                                dataTemp.set(m + gap, dataTemp.get(m));
                                m -= gap;
                            }
                            dataTemp.set(m + gap, temp);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
