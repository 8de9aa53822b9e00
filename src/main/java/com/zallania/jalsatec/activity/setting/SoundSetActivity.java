/*
 * Lets the user pick one of three sound options, stored as int "inAppMsgSound" in the "sound_set"
 * preferences and shown as three radio images. Each option writes its value to that file, to
 * Constants.inAppMsgSoundType and to the default shared preferences under "inAppMsgSoundType",
 * then checks only its own image. On create, the stored value, or 1 when absent, decides which
 * image is checked. On Arc devices the first option and its divider are hidden. Resume and pause
 * keep the shared Constants flags and current context in step.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class SoundSetActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout option1Layout;

	LinearLayout option2Layout;

    LinearLayout option3Layout;

    ImageView check3;

	ImageView check2;

    ImageView check1;

    View splitView;

    ImageView backButton;

	/**
	 * Starts at 0 but is overwritten from preferences with a default of 1, so a first visit checks
	 * the second option.
	 */
	int soundType = 0;

	SharedPreferences settings;

    public void setClickListeners() {

    	// The three listeners differ only in the value 0, 1 or 2 and in which image they check, so
    	// any change to the saving steps has to be made in all three.
    	option1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("inAppMsgSound", 0);
				editor.commit();
				Constants.inAppMsgSoundType = 0;
				// A second copy of the choice goes to the app's default preferences under a
				// different key, and is committed on the same click so both stores stay equal.
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SoundSetActivity.this);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putInt("inAppMsgSoundType", Constants.inAppMsgSoundType);
				mEditor.commit();
				check1.setImageResource(R.mipmap.radio_btn_check);
				check2.setImageResource(R.mipmap.radio_btn_no_check);
				check3.setImageResource(R.mipmap.radio_btn_no_check);
			}
    		
    	});
    	
    	option2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("inAppMsgSound", 1);
				editor.commit();
				Constants.inAppMsgSoundType = 1;
				SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SoundSetActivity.this);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putInt("inAppMsgSoundType", Constants.inAppMsgSoundType);
				mEditor.commit();
				check1.setImageResource(R.mipmap.radio_btn_no_check);
				check2.setImageResource(R.mipmap.radio_btn_check);
				check3.setImageResource(R.mipmap.radio_btn_no_check);
			}
    		
    	});

        option3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("inAppMsgSound", 2);
                editor.commit();
                Constants.inAppMsgSoundType = 2;
                SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SoundSetActivity.this);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                mEditor.putInt("inAppMsgSoundType", Constants.inAppMsgSoundType);
                mEditor.commit();
                check1.setImageResource(R.mipmap.radio_btn_no_check);
                check2.setImageResource(R.mipmap.radio_btn_no_check);
                check3.setImageResource(R.mipmap.radio_btn_check);
            }

        });

        backButton.setOnClickListener(this);
    }

    /**
     * Any value other than 0 or 1 falls to the last branch; for example, a stored 2 or 5 checks
     * only the third image.
     */
    public void updateCheckState(){
    	if(settings != null){
			soundType =  settings.getInt("inAppMsgSound", 1);
		}
        if(soundType ==0){
    		check1.setImageResource(R.mipmap.radio_btn_check);
    		check2.setImageResource(R.mipmap.radio_btn_no_check);
            check3.setImageResource(R.mipmap.radio_btn_no_check);
    	} else if (soundType == 1) {
            check1.setImageResource(R.mipmap.radio_btn_no_check);
    		check2.setImageResource(R.mipmap.radio_btn_check);
            check3.setImageResource(R.mipmap.radio_btn_no_check);
        } else {
            check1.setImageResource(R.mipmap.radio_btn_no_check);
            check2.setImageResource(R.mipmap.radio_btn_no_check);
            check3.setImageResource(R.mipmap.radio_btn_check);
        }
    }

    public void initViews() {
        // The images are found before updateCheckState runs, since it sets all three.
        check3 = (ImageView) findViewById(R.id.iv_check3);
        check2 = (ImageView) findViewById(R.id.iv_check2);
        check1 = (ImageView) findViewById(R.id.iv_check1);

       TextView titleText = (TextView) findViewById(R.id.tv_common_title);
        titleText.setText(R.string.main_str19);

        option1Layout = (LinearLayout) findViewById(R.id.sound_set1);

        option2Layout = (LinearLayout) findViewById(R.id.sound_set2);

        option3Layout = (LinearLayout) findViewById(R.id.sound_set3);
        splitView = findViewById(R.id.sound_set1_split_view);
        // On Arc the first option and the divider under it are removed from the layout, leaving
        // two visible choices.
        if(Constants.isArc) {
            option1Layout.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
        }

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

		setContentView(R.layout.activity_in_app_message_sound);
		// Opened before updateCheckState reads it and before any option listener writes to it.
		settings = getSharedPreferences("sound_set", Context.MODE_PRIVATE);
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
        // finish only schedules closing, so the unread count is still reset and message 5 still
        // posted below.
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
