/*
 * Screen for composing an alert: the user taps one of six fixed alert-type labels, sees two
 * Contact groups in an expandable list and types a comment. Pressing the right action-bar text
 * returns an intent with the keys comment, alerttype and alertpersons under RESULT_OK, while the
 * back icon just closes the screen. onCreate finds the views, fills texts and adapters, then
 * attaches listeners, and each step relies on the one before it.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.AlertGroupAdapter;
import com.zallania.jalsatec.adapter.AlertTypeAdapter;
import com.zallania.jalsatec.entity.Contact;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class AlertActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout actionBarLayout;
	private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private ListView alertTypeList;
    private ExpandableListView subgroupList;
    private EditText commentInput;
	
	private LinearLayout rightLayout;

	private List<String> alertTypes;
	private List<Contact> subgroups;
	
	AlertTypeAdapter alertTypeAdapter;
	AlertGroupAdapter subgroupAdapter;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		
		// Points the shared static Constants.mContext at this activity; any later screen that
		// assigns it replaces this value.
		Constants.mContext = this;

		findViews();
		setUpViews();
		// bindListeners must stay last because it uses alertTypeAdapter, which is null until
		// setUpViews creates it.
		bindListeners();
	}

	
	private void initActionBar(){
		actionBarLayout = (RelativeLayout)findViewById(R.id.common_actionbar);
		backButton = (ImageView)actionBarLayout.findViewById(R.id.img_back);
		rightLayout = (LinearLayout)actionBarLayout.findViewById(R.id.lay_common_right);
      	titleText = (TextView)actionBarLayout.findViewById(R.id.tv_common_title);
		rightText = (TextView)actionBarLayout.findViewById(R.id.tv_common_right);

	}
	/**
	 * Fills both lists with fixed literal entries: six alert-type labels and two Contact groups,
	 * each built from five strings.
	 */
	private void initData(){
		alertTypes = new ArrayList<String>();
		alertTypes.add("alert type 1");
		alertTypes.add("alert type 2");
		alertTypes.add("alert type 3");
		alertTypes.add("alert type 4");
		alertTypes.add("alert type 5");
		alertTypes.add("alert type 6");
		
		subgroups = new ArrayList<Contact>();
		
		Contact contact1 = new Contact("sub one", "teacher", "student", "gardener", "cleaner");
		subgroups.add(contact1);
		Contact contact2 = new Contact("sub two", "carry", "ganker", "supporter", "dps");
		subgroups.add(contact2);
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(this);
		rightText.setOnClickListener(this);
		
		// A tap only records the row position in the adapter; onClick reads it back when the
		// result is sent.
		alertTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				alertTypeAdapter.setSelectedPosition(position);
			}
		});
	}


	private void setUpViews(){
      	titleText.setText(R.string.notice_str107);
      	rightText.setText(R.string.notice_str108);
      	backButton.setVisibility(View.VISIBLE);
      	rightLayout.setVisibility(View.VISIBLE);
      	rightText.setVisibility(View.VISIBLE);
		
      	// initData must come before the adapters, because their constructors receive the lists it
      	// creates.
      	initData();
      	alertTypeAdapter = new AlertTypeAdapter(this, alertTypes);
		alertTypeList.setAdapter(alertTypeAdapter);
		
		subgroupAdapter = new AlertGroupAdapter(this, subgroups);
		subgroupList.setAdapter(subgroupAdapter);
		
	}
	
	
	private void findViews(){
		initActionBar();
		alertTypeList = (ListView)findViewById(R.id.lv_select_alert_type);
		subgroupList = (ExpandableListView)findViewById(R.id.lv_select_subgroup);
		commentInput = (EditText)findViewById(R.id.et_alert_comments);
	}
	
	/**
	 * The back icon closes without setting a result; the right text packs the inputs and closes
	 * with RESULT_OK.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_common_right:
			String comment = commentInput.getText().toString().trim();
			// Index of the last tapped row in alertTypes, for example 2 for "alert type 3"; the
			// value before any tap comes from AlertTypeAdapter.
			int alerttype = alertTypeAdapter.getSelectedPosition();
			ArrayList<String> alertpersons = new ArrayList<String>();
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("comment", comment);
			bundle.putInt("alerttype", alerttype);
			bundle.putSerializable("alertpersons", alertpersons);
			intent.putExtras(bundle);
			
			// The caller receives this intent only if it started this screen for a result.
			setResult(RESULT_OK, intent);
			finish();
		}
	}


}
