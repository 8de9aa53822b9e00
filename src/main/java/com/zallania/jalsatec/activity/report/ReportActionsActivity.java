/*
 * Shows a screen of report actions under the shared action bar: scan, clear roster and submit
 * rows. onCreate inflates the layout, then initViews finds the views, initTitle fills the bar, and
 * setListeners attaches this activity as click listener to the back arrow and each row. That order
 * matters because each step uses fields the step before set. Back closes the screen and the scan
 * row starts CaptureActivity.
 */
package com.zallania.jalsatec.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.zxing.CaptureActivity;

public class ReportActionsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout actionBar;
	private LinearLayout rightLayout;
	private TextView titleView;
	
	ImageView backButton;
	private RelativeLayout scanLayout;
	private RelativeLayout clearRosterLayout;
	private RelativeLayout submitLayout;
	
	/**
	 * Finds the back arrow, the right-hand area and the title inside the common action bar view,
	 * so these ids are resolved within that bar only.
	 */
	private void initActionBar() {
		actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
		backButton = (ImageView)actionBar.findViewById(R.id.img_back);
		rightLayout = (LinearLayout) actionBar.findViewById(R.id.lay_common_right);
		titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
	}
	
	private void setListeners() {
		backButton.setOnClickListener(this);
		scanLayout.setOnClickListener(this);
		clearRosterLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
	}
	
	private void initTitle(){
		titleView.setText("ReportGroup - Report");
		backButton.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.GONE);
	}
	
	/**
	 * initActionBar runs first so the action bar fields are set before initTitle and setListeners
	 * dereference them.
	 */
	private void initViews(){
		initActionBar();
		scanLayout = (RelativeLayout) findViewById(R.id.lay_scan);
		clearRosterLayout = (RelativeLayout) findViewById(R.id.lay_clear_roster);
		submitLayout = (RelativeLayout) findViewById(R.id.lay_submit);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_back:
			finish();
			break;
		// The scan row opens CaptureActivity with an explicit intent carrying the int extra "type"
		// with value 1.
		case R.id.lay_scan:
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_actions);
		
		initViews();
		initTitle();
		setListeners();
	}
}
