package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

/**
 * No layout is set. The only work is the resume-time group check and notice reset below.
 */
public class KidherdActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }


    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // finish() does not stop this method, so the notice handler is still signalled after it.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

        Handler localHandler;
        if (NoticeSender.handler != null) {
            localHandler = NoticeSender.handler;
            Message localMessage = new Message();
            Constants.backgroundUnReadCount = 0;
            localMessage.what = 5;
            localHandler.sendMessage(localMessage);
        }

    }
}
