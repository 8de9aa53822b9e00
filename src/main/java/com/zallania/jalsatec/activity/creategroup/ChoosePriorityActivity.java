/*
 * Lets the user choose one of three options that set the static TipEditActivity.notifyMode: the
 * first radio sets 1, the second 2, the third 0. The choice is written the moment a radio is
 * checked; there is no save step. On create, the radio matching the current mode is checked, and
 * any value other than 1 or 2 checks the third. Listeners are attached only after that, so the
 * initial check does not write the mode.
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

public class ChoosePriorityActivity extends BaseActivity implements View.OnClickListener {
	ImageView backButton;
	RadioButton firstPriorityRadio;
	RadioButton secondPriorityRadio;
	RadioButton thirdPriorityRadio;

	public void setListeners() {
		firstPriorityRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The unchecked callback is ignored, so only the button being checked writes the
				// mode.
				if (!isChecked)
					return;
				TipEditActivity.notifyMode = 1;
			}
		});
		secondPriorityRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked)
					return;
				TipEditActivity.notifyMode = 2;
			}
		});
		thirdPriorityRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked)
					return;
				TipEditActivity.notifyMode = 0;
			}
		});
		backButton.setOnClickListener(this);
	}

	public void initCheckedState() {
		if(TipEditActivity.notifyMode==1){
			firstPriorityRadio.setChecked(true);
		}else if(TipEditActivity.notifyMode==2){
			secondPriorityRadio.setChecked(true);
		}else{
			thirdPriorityRadio.setChecked(true);
		}

	}

	public void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText(R.string.ChoosePriorityActivity_str4);
		firstPriorityRadio = (RadioButton) findViewById(R.id.sound_set1);
		secondPriorityRadio = (RadioButton) findViewById(R.id.sound_set2);
		thirdPriorityRadio = (RadioButton) findViewById(R.id.sound_set3);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_priority);
		Constants.mContext = ChoosePriorityActivity.this;
		initViews();
		// Must run before setListeners so that setting the initial check does not fire a listener.
		initCheckedState();
		setListeners();
	}

	@Override
	protected void onResume() {
		Constants.mContext = ChoosePriorityActivity.this;
		// isStop is false while resumed and set to true in onPause.
		Constants.isStop = false;
		super.onResume();
		// Finishes if the app is not marked active, yet still resets the background unread count
		// and sends message 5 if NoticeSender has a handler.
		if (!Constants.isActive){
			finish();
		}
		if(NoticeSender.handler!=null){
			Message msg=new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what=5;
			NoticeSender.handler.sendMessage(msg);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The on-screen back button behaves the same as the system back key.
			onBackPressed();
			break;
		}
	}

}
