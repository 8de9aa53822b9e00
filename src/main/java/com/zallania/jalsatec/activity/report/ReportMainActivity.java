/*
 * Shows a menu of report types (checklist, report form, roster) below the shared action bar.
 * onCreate inflates the layout, finds views in initViews, sets the title in initTitle and attaches
 * this activity as click listener in setListeners. Later steps use fields that earlier ones set,
 * so the order matters. onClick closes the screen on back and opens ReportRosterActivity when the
 * roster entry is tapped.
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

public class ReportMainActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout actionBar;
	private LinearLayout rightLayout;
	private TextView titleView;
	
	ImageView backButton;
	private TextView checklistView;
	private TextView reportFormView;
	private TextView rosterView;
	
	/**
	 * Finds the back arrow, the right-hand area and the title within the common action bar view.
	 */
	private void initActionBar() {
		actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
		backButton = (ImageView)actionBar.findViewById(R.id.img_back);
		rightLayout = (LinearLayout) actionBar.findViewById(R.id.lay_common_right);
		titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
	}
	
	private void setListeners() {
		backButton.setOnClickListener(this);
		checklistView.setOnClickListener(this);
		reportFormView.setOnClickListener(this);
		rosterView.setOnClickListener(this);
	}
	
	/**
	 * Hides the right-hand area, since this screen puts no action there.
	 */
	private void initTitle(){
		titleView.setText("ReportGroup - Report");
		backButton.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.GONE);
	}
	
	private void initViews(){
		initActionBar();
		checklistView = (TextView) findViewById(R.id.tv_report_type_checklist);
		reportFormView = (TextView) findViewById(R.id.tv_report_type_reportform);
		rosterView = (TextView)findViewById(R.id.tv_report_type_roster);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_back:
			finish();
			break;
		// Tapping roster starts ReportRosterActivity with an explicit intent and no extras,
		// leaving this screen on the back stack beneath it.
		case R.id.tv_report_type_roster:
			Intent intent = new Intent();
			intent.setClass(this, ReportRosterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_main);
		
		initViews();
		initTitle();
		setListeners();
	}
}
