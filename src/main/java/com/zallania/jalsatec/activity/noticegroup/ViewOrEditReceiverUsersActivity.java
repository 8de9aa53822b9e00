/*
 * Shows the receiver-users screen by inflating its layout; everything else comes from
 * BaseActivity, with no behaviour added.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;

public class ViewOrEditReceiverUsersActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_or_edit_receiver_users);
	}
}
