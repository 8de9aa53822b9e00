/*
 * Shows the current group's alerts in a list and passes the alert held in the static fastAlert on
 * to a confirmation screen. It then reacts to send results posted to a shared static handler.
 * onCreate runs initViews, initAlerts and bindListeners in that order, and initAlerts creates the
 * handler that other code reaches through the static field. Message 2 on that handler enables or
 * disables the send button depending on fastAlert, and onClick fills fastAlert with recipients
 * before starting the confirmation activity. Results arrive as message 1 (a tag-length-value byte
 * reply) or as messages 3 and 4, and each can offer to open the dialer before the screen closes.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.SendAlertAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortAlertTypeAsc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

public class SendAlertActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    ImageView backButton;
    TextView sendView;
    ListView alertListView;
    com.zallania.jalsatec.adapter.SendAlertAdapter adapter;

    /**
     * Static, so the value persists across instances of this activity; onCreate resets it to 0.
     */
    public static int sendState = 0;
    /**
     * The alert to be sent. It is static and reset to null in onCreate; the send path in onClick
     * expects it to be set, and message 2 enables the send button only when it is.
     */
    public static  Alert fastAlert;
    /**
     * Receives the notice id from a successful reply in message 1.
     */
    Alert pendingAlert;
    /**
     * Its end time is compared with the reply's notice id to decide whether a successful reply
     * closes this screen.
     */
    static Alert currentAlert;

    GroupEntity alertHolder;
    public static  int  sendFlag=0;

    List<Alert> alertItems = new ArrayList<Alert>();
    /**
     * Updated by the global layout listener added in onResume; onClick and the back path read it
     * to decide whether the soft keyboard needs toggling off.
     */
    boolean keyboardHidden = true;
    /**
     * Guards against registering another layout listener on every onResume.
     */
    boolean layoutListenerAdded = false;

    final int statusNone = 0;
    final int statusSent = 1;

    /**
     * Time of the last accepted send click, used for the one-second debounce in onClick.
     */
    long lastClickTime = 0;

    /**
     * Static so other components can post messages here; it is created in initAlerts and set to
     * null in onBackPressed.
     */
    public static Handler handler ;

    /**
     * Kept so that a newly shown result dialog can dismiss the previous one first.
     */
    MyMessageDialog alertDialog;
    /**
     * Messages 3 and 4 act only while this dialog is showing.
     */
    ContentDialog loadingDialog;

    /**
     * ACTION_DIAL opens the dialer prefilled with the number instead of placing the call, so it
     * needs no call permission; any exception from starting the activity is printed and ignored.
     */
    public void callPolice() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindListeners() {
        sendView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * A loading dialog that is already showing is dismissed before the reference is replaced, so
     * at most one is visible. Because it can be cancelled by back or by an outside touch, messages
     * 3 and 4 may then find it not showing and do nothing.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * Falls back to an empty GroupEntity when no current group is set, then sorts the group's
     * alerts and copies them into alertItems, which the adapter displays. It must run after
     * initViews because it uses alertListView.
     */
    public void initAlerts() {
        alertHolder = ChatActivity.currentGroup2;
        if (alertHolder == null) {
            alertHolder = new GroupEntity();
        }

        List<Alert> items = alertHolder.getAlerts();
        // Sorting errors are swallowed, which leaves the list in its incoming order.
        try {
            Collections.sort(items, new SortAlertTypeAsc());
        } catch (Exception e) {
        }

        // With share mode 0, alerts on channel 0 are dropped. The i-- keeps the element that
        // shifts into index i from being skipped: for example, channels [0,0,1] lose both zeros
        // and keep [1].
        if (ChatActivity.currentGroup2.getShareMode() == 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getChannel() == 0) {
                    items.remove(i);
                    i--;
                }
            }
        }

        // alertItems stays the same list instance, so the adapter and message 5 always work on the
        // list this activity owns.
        alertItems.clear();
        alertItems.addAll(items);

        adapter = new com.zallania.jalsatec.adapter.SendAlertAdapter(this, alertItems);
        alertListView.setAdapter(adapter);

        // Created with the no-argument constructor, so it runs on the looper of the thread calling
        // initAlerts, which is the main thread from onCreate. Dispatch by msg.what: 1 parses a
        // send reply, 2 refreshes the send button, 3 and 4 close the loading dialog and show the
        // follow-up dialog, and 5 re-sorts and redraws the list.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Payload layout is a 2-byte entry count followed by entries, each made of
                        // a 1-byte tag, a 2-byte content length and the content; ByteUtil converts
                        // the numeric fields.
                        byte[] data = msg.getData().getByteArray("data");

                        byte[] bsize = new byte[2];
                        System.arraycopy(data, 0, bsize, 0, 2);

                        int blen = 2;
                        int seq = ByteUtil.bytesToShort(bsize, 0);
                        byte result = 0;
                        long noticeid = 0;

                        if (seq > 0) {
                            for (int i = 0; i < seq; i++) {
                                byte[] bseq = new byte[1];
                                System.arraycopy(data, blen + 0, bseq, 0, 1);

                                byte[] bclen = new byte[2];
                                System.arraycopy(data, blen + 1, bclen, 0, 2);
                                int clen = ByteUtil.bytesToShort(bclen, 0);
                                byte[] bcontent = new byte[clen];
                                System.arraycopy(data, blen + 3, bcontent, 0, clen);

                                // blen advances past the 3 header bytes and the content. For
                                // example, a count of 2, then tag 1 with length 1, then tag 2 with
                                // length 8, moves blen from 2 to 6 to 17.
                                blen += 3 + clen;

                                Logger.log("devuser", "seq[0]=" + bseq[0]);
                                // Tag 1 carries the result byte, tag 2 the notice id read as a
                                // long from the content, and tag 6 a type that is only logged; any
                                // other tag is skipped.
                                switch (bseq[0]) {
                                    case 1:
                                        result = bcontent[0];
                                        Logger.log("devuser", "result=" + result);
                                        break;
                                    case 2:
                                        noticeid = ByteUtil.bytesToLong(bcontent, 0);
                                        Logger.log("devuser", "noticeId=" + noticeid);
                                        break;
                                    case 6:
                                        Logger.log("devuser", "noticeType=" + bcontent[0]);
                                        break;
                                }
                            }
                        }

                        // Only result 1 counts as success; a reply without tag 1 keeps result 0
                        // and takes the failure branch.
                        if (result == 1) {
                            if (pendingAlert != null) {
                                // The notice id is stored on pendingAlert. The screen reacts
                                // further only when currentAlert's end time equals that id, so a
                                // reply with a different id leaves the screen open with no dialog.
                                pendingAlert.setEndTime(noticeid);
                                if (currentAlert != null && currentAlert.getEndTime() == noticeid) {
                                    // If the alert's reason, lowercased and trimmed, is a key in
                                    // MainActivity.fastAlertMap, a non-cancelable dialog with a
                                    // red accent offers to open the dialer; both buttons close the
                                    // activity afterwards.
                                    if (fastAlert != null && MainActivity.fastAlertMap.get(fastAlert.getReason().toLowerCase().trim()) != null) {
                                        // set to only call when confirmed
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SendAlertActivity.this);
                                        builder.setMessage(R.string.fast_alert_str9);
                                        builder.setTitle(R.string.fast_alert_str10);
                                        builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                callPolice();
                                                finish();
                                            }
                                        });
                                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                        // The earlier dialog is dismissed so only one result
                                        // dialog is on screen.
                                        if (alertDialog != null && alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        builder.setAccentColor(getResources().getColor(R.color.red));
                                        alertDialog = builder.create();
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        } else {
                            // On failure the dialer prompt uses a different message and neither
                            // button finishes, so this screen stays open; alerts without a
                            // fastAlertMap entry get a plain, cancelable error dialog instead.
                            if (fastAlert != null && MainActivity.fastAlertMap.get(fastAlert.getReason().toLowerCase().trim()) != null) {
                                // set to only call when confirmed
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SendAlertActivity.this);
                                builder.setMessage(R.string.fast_alert_str12);
                                builder.setTitle(R.string.fast_alert_str10);
                                builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        callPolice();
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                builder.setAccentColor(getResources().getColor(R.color.red));
                                alertDialog = builder.create();
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SendAlertActivity.this);
                                builder.setMessage(R.string.MyAlertDialog_str3);
                                builder.setTitle(R.string.dialog_title);
                                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                        break;
                    case 2:

                        // Keeps the send button in step with fastAlert: enabled and blue when it
                        // is set, disabled and gray when it is null.
                        if (fastAlert != null) {
                            sendView.setEnabled(true);
                            sendView.setTextColor(getResources().getColor(R.color.blue));
                        } else {
                            sendView.setEnabled(false);
                            sendView.setTextColor(getResources().getColor(R.color.gray));
                        }
                        break;

                    case 3:
                        try {
                            // Acts only if the loading dialog is still showing, so a repeated
                            // message, or one that arrives after the user cancelled the dialog,
                            // does nothing. It then either shows the dialer prompt or finishes
                            // directly, and any exception is swallowed.
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    if (fastAlert != null
                                            && MainActivity.fastAlertMap
                                            .get(fastAlert.getReason()
                                                    .toLowerCase().trim()) != null) {
                                        // set to only call when confirmed
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                SendAlertActivity.this);
                                        builder.setMessage(R.string.fast_alert_str9);
                                        builder.setTitle(R.string.fast_alert_str10);
                                        builder.setPositiveButton(R.string.fast_alert_str11,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        callPolice();
                                                        finish();
                                                    }
                                                });
                                        builder.setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                        if (alertDialog != null
                                                && alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        builder.setAccentColor(getResources().getColor(
                                                R.color.red));
                                        alertDialog = builder.create();
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        break;
                    case 4:
                        try {
                            if (loadingDialog != null) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    // Mirrors case 3 with a different message, but neither button
                                    // finishes; for alerts without a fastAlertMap entry it only
                                    // dismisses the loading dialog.
                                    if (fastAlert != null
                                            && MainActivity.fastAlertMap
                                            .get(fastAlert.getReason()
                                                    .toLowerCase().trim()) != null) {
                                        // set to only call when confirmed
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                                SendAlertActivity.this);
                                        builder.setMessage(R.string.fast_alert_str12);
                                        builder.setTitle(R.string.fast_alert_str10);
                                        builder.setPositiveButton(R.string.fast_alert_str11,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        callPolice();
                                                    }
                                                });
                                        builder.setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        if (alertDialog != null
                                                && alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }
                                        builder.setAccentColor(getResources().getColor(
                                                R.color.red));
                                        alertDialog = builder.create();
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 5:
                        try {
                            // Re-sorts alertItems in place and notifies the adapter, so changes
                            // made to the list elsewhere appear on screen.
                            Collections.sort(alertItems, new SortAlertTypeAsc());
                        } catch (Exception e) {
                        }
                        try {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                super.handleMessage(msg);
            }

        };
    }

    /**
     * The send label depends on whether the group is starred. The button starts disabled and gray
     * until message 2 enables it.
     */
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.SendAlertActivity_str1);

        backButton = (ImageView) findViewById(R.id.back_btn);
        sendView = (TextView) findViewById(R.id.tv_send);

        if (!ChatActivity.currentGroup2.isStarred()) {
            sendView.setText(R.string.Next);
        } else {
            sendView.setText(R.string.SendAlertActivity_str7);
        }

        sendView.setEnabled(false);
        sendView.setTextColor(getResources().getColor(R.color.gray));
        sendView.setVisibility(View.VISIBLE);

        alertListView = (ListView) findViewById(R.id.lv_alerts);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the confirmation screen started from onClick. Result code 1 from it
        // closes this screen as well; any other result keeps it open.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Drops the static reference to this activity's handler before the screen closes.
        handler = null;
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send:
                // Clicks within 1000 ms of the last accepted click are ignored. For example, after
                // a click accepted at 5000, a tap at 5600 is dropped and one at 6100 goes through,
                // because only accepted clicks update lastClickTime.
                if (System.currentTimeMillis() - this.lastClickTime < 1000) {
                    return;
                }

                this.lastClickTime = System.currentTimeMillis();

                // toggleSoftInput flips the keyboard state, so it is called only when the layout
                // listener judged the keyboard visible.
                if (!keyboardHidden) {
                    keyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // When offline nothing is sent: an alert with a fastAlertMap entry gets a dialog
                // offering the dialer, any other alert gets a network error, and the method
                // returns.
                if (Constants.isOffline) {
                    if (fastAlert != null && MainActivity.fastAlertMap.get(fastAlert.getReason().toLowerCase().trim()) != null) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SendAlertActivity.this);
                        builder.setMessage(R.string.fast_alert_str13);
                        builder.setTitle(R.string.fast_alert_str10);
                        builder.setAccentColor(getResources().getColor(R.color.red));
                        builder.setPositiveButton(R.string.fast_alert_str11, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callPolice();
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SendAlertActivity.this);
                        builder.setMessage(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    }

                    return;
                }

                // Share mode 0 sends once with no delay, and a starred group marks the alert
                // urgent.
                if (ChatActivity.currentGroup2.getShareMode() == 0) {
                    fastAlert.setRepeatCount(0);
                    fastAlert.setDelay(0);
                }

                if (ChatActivity.currentGroup2.isStarred()) {
                    fastAlert.setUrgent(true);
                }

                // The current group becomes the contact and the only recipient, replacing any
                // recipients set earlier.
                fastAlert.setContact(ChatActivity.currentGroup2);
                fastAlert.getRecipients().clear();
                fastAlert.getRecipients().add(ChatActivity.currentGroup2);

                fastAlert.setDeleted(false);

                // Request code 0 links the result of this activity back to onActivityResult.
                Intent intent = new Intent(SendAlertActivity.this, ConfirmSendAlertActivity.class);
                intent.putExtra("alertEntity", fastAlert);
                intent.putExtra("isSendFastAlert", false);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When Constants.isChromeBook is set, the screen is kept on while this activity is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Constants.mContext is pointed at this activity here and again in onResume.
        Constants.mContext = this;
        setContentView(R.layout.activity_send_alert);

        // These statics survive from earlier instances, so they are reset before the views read
        // them. initViews must come before initAlerts, which uses alertListView, and bindListeners
        // needs the views already found.
        fastAlert = null;
        sendState = 0;

        initViews();
        initAlerts();
        bindListeners();
    }

    @Override
    protected void onPause() {
        // Constants.isStop is true between onPause and the next onResume.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;

        // The keyboard state is judged from the visible frame height over the decor view height: a
        // ratio above 0.8 counts as hidden. For example, 1800/2000 = 0.9 is hidden and 1100/2000 =
        // 0.55 is shown.
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = rect.bottom - rect.top;
                int allHeight = decorView.getHeight();

                double height = (double) heightDiff / (double) allHeight;
                if (height > 0.8) {
                    keyboardHidden = true;
                } else {
                    if (keyboardHidden)
                        keyboardHidden = false;
                }

                Logger.log("devuser", "isHidden=" + keyboardHidden);
            }
        });
        }

        super.onResume();

        // Closes when the app is not active or not in a group; the rest of onResume still runs
        // either way.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

        // Resets the background unread count and posts message 5 to NoticeSender's handler when
        // that handler exists.
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }
}
