/*
 * An activity with no layout of its own whose work happens on resume. It registers itself as
 * Constants.mContext and closes when the shared active or in-group flag is off. Whenever
 * NoticeSender.handler exists, it posts message code 5 after zeroing the background unread count.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class KidherdActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // finish() does not return early, so the message below is sent even while closing.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

        Handler handler;
        if (NoticeSender.handler != null) {
            handler = NoticeSender.handler;
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            handler.sendMessage(message);
        }

    }
}
