/*
 * Shows one channel's name and lets the user leave that channel. The quit button, when online,
 * shows a loading dialog and sends request 5005 with the channel id, keeping the returned sequence
 * number in the static requestSeq. The reply comes back through the static refreshHandler as
 * message 1 with "seq" and "jsonData"; the handler closes the dialog when the sequence matches,
 * then drops the channel from the NoticeGroupsActivity lists, two database tables, its download
 * folder and saved preferences, and notifies other screens. The static handler belongs to the most
 * recently initialised instance, and onDestroy clears it only while it is still its own. The back
 * paths set SafetyChannelActivity.shouldExit to false, and a removal of this screen's own channel
 * sets it to true before finishing.
 */
package com.zallania.jalsatec.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SubscribedChannelDao;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MenuItemConfig;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import logging.Logger;

public class ChannelDetailsActivity extends BaseActivity {

    TextView titleText;
    ImageView backButton;
    TextView channelNameText;
    String channelId = "";
    Button quitButton;
    ContentDialog loadingDialog;

    /**
     * Static, so it holds the sequence of the last 5005 request sent by any instance.
     */
    public static int requestSeq;
    /**
     * Static entry point that other code posts replies to; each initData replaces it with the new
     * instance's handler.
     */
    public static Handler refreshHandler;
    /**
     * Remembers this instance's own handler so onDestroy can tell whether the static one was since
     * replaced by a newer screen.
     */
    private Handler ownRefreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_details);
        initViews();
        bindListeners();
        // initData runs after initViews because it writes the channel name into channelNameText.
        initData();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();

        // finish() does not return, so the unread reset and notice below still run when the app is
        // inactive.
        if (!Constants.isActive) finish();
        if (NoticeSender.notifyHandler != null) {
            Message key = new Message();
            // The background unread count is zeroed before message 5 goes to NoticeSender's
            // handler, and only when that handler exists.
            Constants.backgroundUnReadCount = 0;
            key.what = 5;
            NoticeSender.notifyHandler.sendMessage(key);
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SafetyChannelActivity.shouldExit = false;
                onBackPressed();
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Offline, only an error dialog with a single OK button is shown and no request is
                // sent.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            ChannelDetailsActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                } else {
                    // The dialog stays open until a reply with a matching sequence arrives; it can
                    // be cancelled by back or an outside touch, which covers a send that fails in
                    // the swallowed catch below.
                    if (loadingDialog != null) loadingDialog.show();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("channel_id", channelId);
                        // The returned sequence is kept so the handler can match the reply to this
                        // request.
                        requestSeq = NoticeSender.sendRequest5005(json
                                .toString());
                    } catch (Exception e) {
                    }
                }

            }
        });
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.ChannelDetailsActivity_str2);
        channelNameText = (TextView) findViewById(R.id.tv_channel_name);
        quitButton = (Button) findViewById(R.id.btn_quit_channel);
    }

    public void initData() {
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        String title = "";
        // A missing "name" extra leaves the name view unchanged.
        title = getIntent().getStringExtra("name");
        if (title != null) {
            channelNameText.setText(title);
        }
        // May be null when the extra is missing; the check near the end of the handler allows for
        // that.
        channelId = getIntent().getStringExtra("channelId");

        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 is handled; any other value passes straight to super.
                if (msg.what == 1) {
                    int seq = msg.getData().getInt("seq");
                    String jsonData = msg.getData().getString("jsonData");
                    try {
                        try {
                            // The sequence check only decides whether to close the dialog; the
                            // removal below runs for every reply, whichever request it answers.
                            if (seq == requestSeq) {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject json = new JSONObject(jsonData);
                        // This local shadows the field; the screen's own id is read later through
                        // ChannelDetailsActivity.this.
                        String channelId = json.getString("channel_id");
                        MenuItemConfig item = new MenuItemConfig();
                        item.setTitle(channelId);
                        try {
                            // Removes the first entry whose channel id matches and stops, so index
                            // shifts after removal never matter.
                            for (int i = 0; i < NoticeGroupsActivity.safetyChannelList
                                    .size(); i++) {
                                if (NoticeGroupsActivity.safetyChannelList.get(i)
                                        .getChannelId().equals(channelId)) {
                                    NoticeGroupsActivity.safetyChannelList
                                            .remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Group ids are compared in string form, so a numeric id 42 matches the
                        // text "42".
                        try {
                            for (int i = 0; i < NoticeGroupsActivity.channelList
                                    .size(); i++) {
                                if ((NoticeGroupsActivity.channelList.get(i)
                                        .getGroupId() + "").equals(channelId)) {
                                    NoticeGroupsActivity.channelList.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        // A second pass over safetyChannelList removes one more entry with the
                        // same id, if one remains.
                        try {
                            for (int i = 0; i < NoticeGroupsActivity.safetyChannelList
                                    .size(); i++) {
                                if (NoticeGroupsActivity.safetyChannelList.get(i)
                                        .getChannelId().equals(channelId)) {
                                    NoticeGroupsActivity.safetyChannelList
                                            .remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        // groupList is matched the same way, by the string form of the group id.
                        try {
                            for (int i = 0; i < NoticeGroupsActivity.groupList
                                    .size(); i++) {
                                if ((NoticeGroupsActivity.groupList.get(i)
                                        .getGroupId() + "").equals(channelId)) {
                                    NoticeGroupsActivity.groupList.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        // The subscription row goes first, then the downloaded files, then the
                        // stored news rows.
                        SubscribedChannelDao dao = new SubscribedChannelDao();
                        dao.deleteByChannelId(channelId);

                        // For example, sdPath/JalsaTec/<account>/News/download/<channelId>.
                        String oldTempPath = FileUtils.getSDPath() + "/JalsaTec/"
                                + Constants.account + "/News/download/" + channelId;
                        File oldTempDir = new File(oldTempPath);
                        // Removes the channel's download folder and its contents through
                        // FileUtils.
                        FileUtils.deleteFileDirSafelyDeleteDir(oldTempDir);

                        SafetyNewsDao newsDao = new SafetyNewsDao();
                        newsDao.deleteByChannelId(channelId);

                        // The groups screen's static handler may be null, in which case no message
                        // 6 is sent.
                        if (NoticeGroupsActivity.noticeHandler != null) {
                            NoticeGroupsActivity.noticeHandler
                                    .sendEmptyMessage(6);
                        }

                        try {
                            // The preferences file is named after the account, for example account
                            // "a1" gives "a1_safetynews".
                            SharedPreferences newsShare = getSharedPreferences(
                                    Constants.account + "_" + "safetynews",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor newsEditor = newsShare.edit();
                            Map<String, ?> map = newsShare.getAll();
                            Set<String> keys = map.keySet();
                            for (String key : keys) {
                                // Match on the id followed by "_" at the start of the key.
                                // Removals go through the editor, not the map being iterated, and
                                // take effect at commit.
                                if (key.startsWith(channelId + "_")) {
                                    Logger.log("appdebug", "newsShare key=" + key);
                                    newsEditor.remove(key);
                                }
                            }
                            // commit writes the removals at once, on this thread.
                            newsEditor.commit();
                        } catch (Exception e) {
                        }
                        // Message 14 is sent only when the shared current context is a
                        // NotificationCenterActivity and its static handler exists.
                        if (Constants.mContext != null && Constants.mContext instanceof NotificationCenterActivity) {
                            if (NotificationCenterActivity.messageHandler != null) {
                                NotificationCenterActivity.messageHandler.sendEmptyMessage(14);
                            }

                        }

                        String currentChannelId = ChannelDetailsActivity.this.channelId;
                        // Finishes only when the removed id is this screen's own channel; a reply
                        // for another channel leaves it open.
                        if (currentChannelId != null && currentChannelId.equals(channelId)) {
                            // Sets the shared flag to true, the opposite of the back paths, which
                            // set it to false.
                            SafetyChannelActivity.shouldExit = true;
                            finish();
                        }
                    } catch (Exception e) {
                    }

                }
                // A JSON error, such as a missing "channel_id", skips the rest of the removal
                // silently through the outer catch before this call.
                super.handleMessage(msg);
            }

        };
        // Stored so onDestroy can compare it with the static field.
        ownRefreshHandler = refreshHandler;
    }

    @Override
    protected void onDestroy() {
        if (ownRefreshHandler != null) {
            // Drops pending messages so no reply is handled after this screen is gone.
            ownRefreshHandler.removeCallbacksAndMessages(null);
            // Clears the static field only if no newer instance has put its own handler there.
            if (refreshHandler == ownRefreshHandler) {
                refreshHandler = null;
            }
        }
        // A dialog still showing is dismissed before the window goes away.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SafetyChannelActivity.shouldExit = false;
        super.onBackPressed();
    }
}
