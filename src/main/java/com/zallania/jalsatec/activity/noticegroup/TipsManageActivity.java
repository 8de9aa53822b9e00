package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;

import logging.Logger;

/**
 * The tips of the open group for a manager (Intent extra "listType": 0 tips, 1 bully reports):
 * shows how many are unread, and refreshes when the server reports read states (what 3) or answers
 * a delete (what 4, or 9 for the request in deleteRequestId).
 */
public class TipsManageActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "TipsManageActivity";

    /** This screen's handler under its two names (null while the screen is closed). */
    public static Handler tipHandler;
    public static Handler tipsHandler;
    /** Sequence number of the pending delete request. */
    public static int deleteRequestId = -1;

    private TextView countText;

    private class TipsHandler extends Handler {
        TipsHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log(TAG, "handler what=" + msg.what);
            if (msg.what == 9) {
                deleteRequestId = -1;
            }
            showUnreadCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_manage);
        int listType = getIntent().getIntExtra("listType", 0);
        tipHandler = tipsHandler = new TipsHandler();
        ((TextView) findViewById(R.id.tv_common_title)).setText(listType == 1
                ? R.string.tips_manage_bully_title : R.string.tips_manage_title);
        findViewById(R.id.back_btn).setOnClickListener(this);
        countText = (TextView) findViewById(R.id.tv_count);
        showUnreadCount();
    }

    private void showUnreadCount() {
        Integer unread = ChatActivity.currentGroup2 == null ? null
                : MainActivity.unreadTipCountMap.get("" + ChatActivity.currentGroup2.getGroupId());
        countText.setText(getString(R.string.tips_manage_unread, unread == null ? 0 : unread));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        tipHandler = tipsHandler = null;
        super.onDestroy();
    }
}
