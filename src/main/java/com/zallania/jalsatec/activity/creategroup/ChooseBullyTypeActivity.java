/*
 * Lets the user pick one of two types with radio buttons and hands the choice back to
 * TipEditActivity through its static sendMode. The working value bullyType starts from sendMode
 * and is written back only on back navigation, where a change also clears
 * TipEditActivity.description. The first button stands for 1 and the second for 0.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class ChooseBullyTypeActivity extends BaseActivity implements
		View.OnClickListener {

	RadioButton sound1Radio,sound2Radio;

	ImageView backButton;


	/**
	 * Holds the pending choice, 1 for the first button and 0 for the second, and stays apart from
	 * sendMode until onBackPressed.
	 */
	byte bullyType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bully_type);
		Constants.mContext = ChooseBullyTypeActivity.this;
		bullyType = TipEditActivity.sendMode;
		initViews();
		// The initial check is made before setListeners, so it fires no listener and bullyType
		// keeps the value copied from sendMode.
		initCheckedState();
		setListeners();
	}

	/**
	 * onPause sets Constants.isStop, and onResume clears it along with pointing Constants.mContext
	 * back at this screen.
	 */
	@Override
	protected void onPause() {

		Constants.isStop = true;
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.mContext = ChooseBullyTypeActivity.this;
		Constants.isStop = false;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}

		if (NoticeSender.handler != null) {
			Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}
	@Override
	public void onBackPressed() {
		// a changed type invalidates the description entered so far
		if(bullyType != TipEditActivity.sendMode){
			TipEditActivity.sendMode = bullyType;
			TipEditActivity.description = "";
		}
		super.onBackPressed();
	}

	public void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView.setText(R.string.ChooseBullyTypeActivity_str3);
		sound1Radio = (RadioButton)findViewById(R.id.sound_set1);
		sound2Radio = (RadioButton)findViewById(R.id.sound_set2);
		backButton = (ImageView)findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Any sendMode other than 1 checks the second button; for a value such as 2, bullyType stays 2
	 * until a button is tapped, so backing out changes nothing.
	 */
	public void initCheckedState(){
		if(TipEditActivity.sendMode == 1){
			sound1Radio.setChecked(true);
		}else{
			sound2Radio.setChecked(true);
		}
	}

	public void setListeners(){
		sound1Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Only the event for the button becoming checked writes bullyType; the unchecked
				// event is ignored.
				if(!isChecked){
					return;
				}else{
					bullyType = 1;
				}
			}
		});
		sound2Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(!isChecked){
					return;
				}else{
					bullyType = 0;
				}
			}
		});

		backButton.setOnClickListener(this);
	}
}
