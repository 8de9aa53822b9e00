/*
 * Lists a roster in an expandable list, grouped by school name with child entries under each, and
 * offers a More action in the action bar. onCreate inflates the layout; initViews then finds the
 * action bar and list, setupViews fills the bar, builds the data and attaches the adapter, and
 * setListeners hooks up back and More. loadData builds the groups list that
 * ReunificationStudentStatusAdapter receives, so it has to exist before the adapter is made.
 * Tapping More opens ReportActionsActivity, and back closes this screen.
 */
package com.zallania.jalsatec.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationStudentStatusAdapter;
import com.zallania.jalsatec.entity.TagGroup;

import java.util.ArrayList;
import java.util.List;

public class ReportRosterActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout actionBar;
	private LinearLayout rightLayout;
	private TextView titleView;
	
	ImageView backButton;
	
	private TextView moreView;

	private ExpandableListView rosterList;
	ReunificationStudentStatusAdapter adapter;
	/**
	 * Built by loadData and shared with the adapter; it stays null until setupViews runs.
	 */
	List<TagGroup> groups;
	
	private ImageButton rightImageButton;

	private void initActionBar() {
		actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
		backButton = (ImageView) actionBar.findViewById(R.id.img_back);
		rightLayout = (LinearLayout) actionBar
				.findViewById(R.id.lay_common_right);
		titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
		// moreView and rightImageButton are searched for in the whole layout, not only within
		// actionBar.
		moreView = (TextView) findViewById(R.id.tv_common_right);
		rightImageButton = (ImageButton) findViewById(R.id.ib_common_right);
	}
	
	/**
	 * Replaces groups with a fresh list of three fixed TagGroups, each a title and three child
	 * strings, so the list holds 3 groups and 9 children in all.
	 */
	private void loadData() {

		groups = new ArrayList<TagGroup>();
		TagGroup group1 = new TagGroup();
		group1.setTitle("Maple Grove Academy");
		List<String> tag1 = new ArrayList<String>();
		tag1.add("1Child1");
		tag1.add("1Child2");
		tag1.add("1Child3");
		group1.setTags(tag1);

		TagGroup group2 = new TagGroup();
		group2.setTitle("Cedar Ridge Secondary");
		List<String> tag2 = new ArrayList<String>();
		tag2.add("2Child1");
		tag2.add("2Child2");
		tag2.add("2Child3");
		group2.setTags(tag2);

		TagGroup group3 = new TagGroup();
		group3.setTitle("Pinecrest Primary Institute");
		List<String> tag3 = new ArrayList<String>();
		tag3.add("3Child1");
		tag3.add("3Child2");
		tag3.add("3Child3");
		group3.setTags(tag3);

		groups.add(group1);
		groups.add(group2);
		groups.add(group3);

	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		moreView.setOnClickListener(this);

	}

	/**
	 * Needs initViews to have run first, since it dereferences titleView, rightLayout,
	 * rightImageButton, moreView and rosterList.
	 */
	private void setupViews() {
		titleView.setText("ReportGroup - Report");
		backButton.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
        // hide the right image button
        rightImageButton.setVisibility(View.GONE);
        moreView.setVisibility(View.VISIBLE);
        moreView.setText("More");
		

		// loadData must come before the adapter is built, or the adapter would receive a null
		// groups list.
		loadData();
		adapter = new ReunificationStudentStatusAdapter(this,
				groups);
		rosterList.setAdapter(adapter);
	}

	private void initViews() {
		initActionBar();
		rosterList = (ExpandableListView)findViewById(R.id.elv_report_roster);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.img_back:
			finish();
			break;
		// The More text carries the id tv_common_right, so tapping it lands here and opens
		// ReportActionsActivity.
		case R.id.tv_common_right:
			Intent intent = new Intent();
			intent.setClass(this, ReportActionsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_roster);
		
		initViews();
		setupViews();
		
		setListeners();
	}
}
