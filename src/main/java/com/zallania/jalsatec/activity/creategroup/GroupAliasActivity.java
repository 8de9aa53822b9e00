/*
 * Lets the user change their alias in a group and send it to the server. On save, the trimmed text
 * is used, falling back to the login name or a stored preference value. A progress dialog shows
 * while the alias goes out through NoticeSender.sendExtendedPacket, with the group id and mute
 * flag from the intent. The reply arrives on the static messageHandler as message 1. Result 1
 * updates ChatActivity, DetailsActivity and the local GroupMemberDao3 record, then returns to
 * DetailsActivity; result 2 shows an error dialog. onCreate runs initEditText before initData and
 * setListeners, which use aliasEditText and the views found by initViews.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class GroupAliasActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupAliasActivity";
    private ImageView backButton;
    private TextView titleView;
    private long groupId;
    TextView sendView;
    ProgressDialog progressDialog;
    /**
     * Taken from the "isMute" extra and sent back unchanged with each alias request.
     */
    byte isMute = 0X00;


    /**
     * Holds the alias from the intent until save replaces it with the value being sent; the reply
     * handler then uses that sent value.
     */
    private String alias = null;
    /**
     * Static so reply code elsewhere can post here; ownMessageHandler records this instance's
     * handler so onDestroy clears the static field only if it still points here.
     */
    public static Handler messageHandler;
    private Handler ownMessageHandler;
    String originalAlias;
    /**
     * Set true when a request is sent and back to false after a result of 1.
     */
    private boolean requesting = false;
    private MaxByteLengthEditText aliasEditText;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        sendView = (TextView) findViewById(R.id.tv_send);
    }

    private void setListeners() {
        aliasEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only for non-empty trimmed text that differs from alias; "" +
                // alias turns a null alias into "null", e.g. alias "abc" and text " abc " leave
                // Save disabled.
                if (!aliasEditText.getText().toString().trim().equals("" + alias) && !aliasEditText.getText().toString().trim().equals("")) {
                    sendView.setEnabled(true);
                    sendView.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    sendView.setEnabled(false);
                    sendView.setTextColor(getResources().getColor(R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        alias = getIntent().getStringExtra("alias");
        groupId = getIntent().getLongExtra("groupid", 0);
        isMute = getIntent().getByteExtra("isMute", (byte) 0);
        titleView.setText(R.string.notice_str141);
        backButton.setVisibility(View.VISIBLE);
        aliasEditText.setText(alias);
        sendView.setVisibility(View.VISIBLE);
        sendView.setText(R.string.Save);
        // Save starts disabled and grey until an edit produces a different non-empty value.
        sendView.setEnabled(false);
        sendView.setTextColor(getResources().getColor(R.color.gray));
        // Created in onCreate on the main thread, so replies are handled on the main thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://当收到群组信息需要更新的
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The reply starts with a 2-byte count; a count of 0 only dismisses the
                        // progress dialog and changes nothing else.
                        byte[] b = msg.getData().getByteArray("data");
                        byte[] count = new byte[2];
                        System.arraycopy(b, 0, count, 0, 2);
                        int groupCount = ByteUtil.bytesToShort(count, 0);
                        Logger.log("jdoe", "count:" + groupCount);
                        if (groupCount == 0) {
                            break;
                        }
                        // The result code starts at byte offset 5
                        byte[] response = new byte[4];
                        System.arraycopy(b, 2 + 1 + 2, response, 0, 4);
                        // The 4-byte result code is read with ByteUtil.bytesToInt.
                        int result = ByteUtil.bytesToInt(response, 0);
                        if (result == 1) {
                            showAlertMessage(R.string.notice_str143);
                            // On success the new alias is applied to ChatActivity and fresh group
                            // info is requested for this group id.
                            ChatActivity.currentPath = alias;
                            NoticeSender.requestGroupInfo(ByteUtil.longToByte(groupId));
                            // DetailsActivity gets message code 4 and ChatActivity code 32, both
                            // carrying the alias, and each only when its handler is non-null.
                            if (DetailsActivity.messageHandler != null) {
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putString("alias", alias);
                                message.setData(bundle);
                                message.what = 4;
                                DetailsActivity.messageHandler.sendMessage(message);
                            }
                            if (ChatActivity.messageHandler != null) {
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                bundle.putString("alias", alias);
                                message.setData(bundle);
                                message.what = 32;
                                ChatActivity.messageHandler.sendMessage(message);
                            }
                            requesting = false;
                            if (ChatActivity.currentGroup2 != null) {
                                ChatActivity.currentGroup2.setAlias(alias);
                            }

                            // currentChatId stays "" when ChatActivity has no current group; the
                            // local name is updated for Constants.shortNum in that chat.
                            String currentChatId = "";
                            if (ChatActivity.currentGroup2 != null) {
                                currentChatId = ChatActivity.currentGroup2.getGroupId() + "";
                            }
                            GroupMemberDao3 dao = new GroupMemberDao3();
                            dao.updateMemberName(Constants.account, currentChatId + "", Constants.shortNum + "", alias);

                            startActivity(new Intent(GroupAliasActivity.this, DetailsActivity.class));
                            finish();
                        } else if (result == 2) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(GroupAliasActivity.this);
                            builder.setMessage(R.string.notice_str142);
                            builder.setTitle(R.string.dialog_title);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        break;
                    default:
                        break;
                }
            }

        };
        ownMessageHandler = messageHandler;
    }

    private void initEditText() {
        initViews();
        // setFilters replaces any filters already on the field, so the 64-byte emoji filter is the
        // only one left.
        aliasEditText = (MaxByteLengthEditText) findViewById(R.id.et_set_alias);
        aliasEditText.setIsSupportEmoji(false);
        EmojiFilter filter = new EmojiFilter();
        filter.setMaxByteLength(64);
        InputFilter[] filters = {filter};
        aliasEditText.setFilters(filters);
    }

    @Override
    public void onBackPressed() {
        // Back opens DetailsActivity explicitly before finishing instead of relying on the back
        // stack.
        startActivity(new Intent(GroupAliasActivity.this, DetailsActivity.class));
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                startActivity(new Intent(GroupAliasActivity.this, DetailsActivity.class));
                finish();
                break;
            case R.id.tv_send:
                // When offline, a dialog is shown and the method returns before alias is touched
                // or anything is sent.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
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
                    return;
                }
                alias = aliasEditText.getText().toString().trim();
                // trim never returns null; an empty value falls back to the login name, then to
                // "alias" in the "<shortNum>_info" preferences, defaulting to shortNum as text.
                if (alias == null || "".equals(alias)) {

                    if (Constants.loginUser.getName() != null && !Constants.loginUser.getName().equals("")) {
                        alias = Constants.loginUser.getName();
                    } else {
                        SharedPreferences settings = getSharedPreferences(Constants.shortNum + "_info", Context.MODE_PRIVATE);
                        alias = settings.getString("alias", Constants.shortNum + "");
                    }
                }
                // The group id is turned into bytes with ByteUtil.longToByte for the request.
                byte[] sendGroupId = ByteUtil.longToByte(groupId);
                Logger.log(TAG, "NOTICE_GROUP_SETTING_REQ_currenAlias：" + alias + ";groupId:" + groupId);
                requesting = true;

                if (progressDialog != null) {
                    progressDialog.setMessage(getString(R.string.DetailsActivity_str3));
                    progressDialog.show();
                }
                // The alias is encoded with the platform default charset; the reply is handled
                // later by messageHandler.
                NoticeSender.sendExtendedPacket(sendGroupId, alias.getBytes(), isMute);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_group_alias);
        initEditText();
        initData();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.mContext = this;
        Constants.isStop = false;
        if (!Constants.isActive) {
            finish();
        }
        Message msgMain = null;
        if (NoticeSender.handler != null) {
            msgMain = new Message();
            Constants.backgroundUnReadCount = 0;//回到前台，清除未读count
            msgMain.what = 5;
            NoticeSender.handler.sendMessage(msgMain);
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped; the static handler is cleared only if a newer instance has
        // not replaced it.
        if (ownMessageHandler != null) {
            ownMessageHandler.removeCallbacksAndMessages(null);
            if (messageHandler == ownMessageHandler) {
                messageHandler = null;
            }
        }
        super.onDestroy();
    }

}
