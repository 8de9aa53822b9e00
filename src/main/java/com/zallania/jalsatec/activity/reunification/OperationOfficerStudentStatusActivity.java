/*
 * Shows student status for an operation officer as an expandable list of schools, each with child
 * entries, and keeps at most one group open at a time. onCreate inflates the layout; initViews
 * finds the views, setupViews sets the title, builds groups and attaches the adapter, and
 * setListeners adds the child click and group expand listeners. Both listeners read groups or
 * adapter, which setupViews fills, so setupViews must run first. Unlike the report screens, this
 * activity extends the BaseActivity of the main package and does not implement OnClickListener.
 */
package com.zallania.jalsatec.activity.reunification;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationStudentStatusAdapter;
import com.zallania.jalsatec.entity.TagGroup;

import java.util.ArrayList;
import java.util.List;

public class OperationOfficerStudentStatusActivity extends BaseActivity {
	private ExpandableListView expandListView;
	private RelativeLayout actionBar;
	private LinearLayout rightLayout;
	private LinearLayout notReleasedLayout;
	private LinearLayout releasedLayout;
	private TextView titleView;

	ImageView backButton;

	ReunificationStudentStatusAdapter adapter;
	/**
	 * Filled by loadData; the child click listener indexes into it with the same positions the
	 * adapter displays.
	 */
	List<TagGroup> groups;

	private void initActionBar() {
		actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
		backButton = (ImageView) actionBar.findViewById(R.id.img_back);
		rightLayout = (LinearLayout) actionBar
				.findViewById(R.id.lay_common_right);
		titleView = (TextView) actionBar.findViewById(R.id.tv_common_title);
	}

	/**
	 * Builds a fresh list of three fixed TagGroups, each holding a title and three child strings.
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
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Shows the tapped child's text, looked up as
				// groups[groupPosition].tags[childPosition]; for example, group 1 with child 2
				// gives "2Child3".
				Toast.makeText(OperationOfficerStudentStatusActivity.this,
						groups.get(groupPosition).getTags().get(childPosition),
						Toast.LENGTH_SHORT).show();
				// Returning false reports the click as not handled, so the list's default child
				// click handling still runs.
				return false;
			}
		});
		// keep only one group expanded at a time
		expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every group except the one just expanded; with 3 groups, expanding
				// group 1 collapses groups 0 and 2, and collapsing a group that is already closed
				// changes nothing.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						expandListView.collapseGroup(i);
					}
				}

			}
		});

	}

	private void setupViews() {
		titleView.setText(R.string.notice_str59);
		backButton.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.GONE);
		notReleasedLayout.setClickable(true);
		releasedLayout.setClickable(true);

		loadData();
		adapter = new ReunificationStudentStatusAdapter(this, groups);
		expandListView.setAdapter(adapter);
	}

	private void initViews() {
		initActionBar();
		expandListView = (ExpandableListView) findViewById(R.id.lv_expand);
		notReleasedLayout = (LinearLayout) findViewById(R.id.lay_not_release);
		releasedLayout = (LinearLayout) findViewById(R.id.lay_released);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reunification_operation_officer_student_status);

		initViews();
		setupViews();

		setListeners();
	}
}
