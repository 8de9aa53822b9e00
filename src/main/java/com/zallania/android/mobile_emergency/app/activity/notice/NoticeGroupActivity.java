/*
 * Screen with no layout whose onResume posts code 16 to the dialog handler after one second and
 * registers itself as Constants.mContext. It closes when Constants.isActive is false, and
 * otherwise zeroes the background unread count before sending code 5 to NoticeSender.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class NoticeGroupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    protected void onResume() {
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }
        Constants.mContext = this;
        super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if(NoticeSender.senderHandler!=null)
		{
			android.os.Message msg = new android.os.Message();
			Constants.backgroundUnReadCount=0;
			msg.what=5;
			NoticeSender.senderHandler.sendMessage(msg);
		}
    }
    public void onBackPressed() {
        super.onBackPressed();
    }
}
