/*
 * An activity with no layout of its own and an empty dialog click handler; onResume registers it
 * as Constants.mContext, finishes it when the app is inactive or the user is not in a group, and
 * posts message 5 to NoticeSender.mainHandler after zeroing backgroundUnReadCount.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class ReunificationCheckerScancerResultsActivity extends BaseActivity implements
		DialogInterface.OnClickListener {

	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive || !Constants.isInGroup) {
			finish();
		}
		if (NoticeSender.mainHandler != null) {
			Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.mainHandler.sendMessage(message);
		}
	}
}
