/*
 * Shows a confirm screen that lays out scanned student and parent details beside roster details,
 * with a Confirm label in the action bar. onCreate inflates the layout and then runs initViews,
 * initTitle and setListeners in that order, since initTitle and setListeners dereference the views
 * initViews finds. initTitle also reads the "qrcode" string extra from the launching intent and
 * shows it in a short toast. Only the back arrow has its own case in onClick, and it closes the
 * screen.
 */
package com.zallania.jalsatec.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;

public class ReportConfirmActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout actionBar;
	private LinearLayout rightLayout;
	private TextView titleView;
	private String qrCode;
	
	ImageView backButton;
	
	private TextView scanStudentNameView;
	private TextView scanParentNameView;
	private TextView scanParentIdView;
	private TextView rosterStudentNameView;
	private TextView rosterParentNameView;
	private TextView rosterParentIdView;
	private TextView compareResultView;
	
	private TextView confirmView;
	private ImageButton rightImageButton;

	/**
	 * confirmView and rightImageButton are searched for in the whole activity layout rather than
	 * within actionBar.
	 */
	private void initActionBar() {
		actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
		backButton = (ImageView) actionBar.findViewById(R.id.img_back);
		rightLayout = (LinearLayout) actionBar
				.findViewById(R.id.lay_common_right);
		titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
		confirmView = (TextView) findViewById(R.id.tv_common_right);
		rightImageButton = (ImageButton) findViewById(R.id.ib_common_right);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	/**
	 * Shows the right-hand area but hides its image button, so the area displays only the Confirm
	 * text.
	 */
	private void initTitle() {
		titleView.setText("ReportGroup");
		backButton.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		rightImageButton.setVisibility(View.GONE);
		confirmView.setVisibility(View.VISIBLE);
		confirmView.setText("Confirm");
		
		// qrCode comes from the "qrcode" string extra of the intent that started this activity;
		// getStringExtra returns null when that extra is absent.
		qrCode = getIntent().getStringExtra("qrcode");
		Toast.makeText(this, qrCode, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The seven text views split into a scanned set, a roster set and one comparison result view.
	 */
	private void initViews() {
		initActionBar();
		
		scanStudentNameView = (TextView) findViewById(R.id.tv_scan_student_name);
		scanParentNameView = (TextView) findViewById(R.id.tv_scan_parent_name);
		scanParentIdView = (TextView) findViewById(R.id.tv_scan_parent_id);
		rosterStudentNameView = (TextView) findViewById(R.id.tv_roster_student_name);
		rosterParentNameView = (TextView) findViewById(R.id.tv_roster_parent_name);
		rosterParentIdView = (TextView) findViewById(R.id.tv_roster_parent_id);
		compareResultView = (TextView) findViewById(R.id.tv_compare_result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_confirm);

		initViews();
		initTitle();
		setListeners();
	}
}
