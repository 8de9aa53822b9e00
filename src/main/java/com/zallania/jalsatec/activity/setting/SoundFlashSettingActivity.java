/*
 * Offers a two-way choice, stored as int "type" in the "soundflash_set" preferences and shown as a
 * pair of radio images. onCreate opens the preferences before drawing the current choice, then
 * wires each option to save its value, mirror it in Constants.sound_flash_type and swap the
 * images. Resume and pause update the shared Constants flags and post message 5 to
 * NoticeSender.handler.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class SoundFlashSettingActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout option1Layout;
	
	LinearLayout option2Layout;

    ImageView backButton;

	ImageView check2;
	
	ImageView check1;
	
	/**
	 * Last loaded value: 0 checks the first option and any other value checks the second.
	 */
	int soundFlashType = 0;
	
	SharedPreferences settings;

    public void setClickListeners() {

    	// Each option commits immediately, so the choice is kept even if the screen is left by any
    	// route.
    	option1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.sound_flash_type = 0;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("type", 0);
				editor.commit();
				check1.setImageResource(R.mipmap.radio_btn_check);
				check2.setImageResource(R.mipmap.radio_btn_no_check);
			}
    		
    	});
    	
    	option2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.sound_flash_type  = 1;
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("type", 1);
				editor.commit();
				check1.setImageResource(R.mipmap.radio_btn_no_check);
				check2.setImageResource(R.mipmap.radio_btn_check);
			}
    		
    	});

        backButton.setOnClickListener(this);
    }

    /**
     * Without preferences the field keeps its previous value, which is 0 at start; for example, a
     * stored 1 checks only the second image.
     */
    public void updateCheckState(){
    	if(settings != null){
			soundFlashType =  settings.getInt("type", 0);
			Logger.log("devuser","type="+ soundFlashType);
		}
    	if(soundFlashType ==0){
    		check1.setImageResource(R.mipmap.radio_btn_check);
    		check2.setImageResource(R.mipmap.radio_btn_no_check);
    	}else{
    		check1.setImageResource(R.mipmap.radio_btn_no_check);
    		check2.setImageResource(R.mipmap.radio_btn_check);
    	}
    }

    public void initViews() {

       TextView titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.MySettingActivity_str6);

        option1Layout = (LinearLayout) findViewById(R.id.sound_set1);

        option2Layout = (LinearLayout) findViewById(R.id.sound_set2);
        
        check2 =  (ImageView) findViewById(R.id.iv_check2);
        check1 = (ImageView) findViewById(R.id.iv_check1);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);

    }

    @Override
	public void onBackPressed() {

		super.onBackPressed();
	}

  

	@Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.back_btn:
                onBackPressed();
                break;

        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if(Constants.isChromeBook) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.activity_alert_flash_set);
		// Opened before updateCheckState, which reads it, and before any option click, which
		// writes to it.
		settings = getSharedPreferences("soundflash_set", Context.MODE_PRIVATE);		
		initViews();
		updateCheckState();
		setClickListeners();

	}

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
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// finish does not stop the rest of this method, so the unread count is still reset and
		// message 5 still posted.
		if(!Constants.isActive){
			finish();
		}
		if (NoticeSender.handler != null) {
			Message m = new Message();
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			NoticeSender.handler.sendMessage(m);
		}
	}
	
}
