/*
 * Screen that only runs the base class's creation and sets no layout of its own.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;

public class NMISSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
