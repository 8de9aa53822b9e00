/*
 * Shows a dialog with a title, a message line, an info line and two buttons, built from the
 * dialog_record_audio layout. Values given before creation are kept in fields and copied into the
 * views in onCreate. The update methods write to the views directly and do nothing while those
 * views are still null. Button taps are forwarded to the two DialogInterface listeners.
 */
package com.zallania.jalsatec.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

public class Mydialog extends Dialog implements android.view.View.OnClickListener {

	private TextView tv_record_time;
	private TextView tv_custom_dialog_title;
	private Button btn_negative;
	private Button btn_positive;

	private String title;
	private String message;
	private String negativeString;
	private String positiveString;

	protected DialogInterface.OnClickListener onCancelClickListener;
	protected DialogInterface.OnClickListener onSendClickListener;

	/**
	 * Used only in onCreate and only when above 0, where it also makes the message text bold.
	 */
	int textsize=0;
	
	LinearLayout lay_time;

	String panicStartInfo = "";
	TextView tv_panic_info;

	public Mydialog(Context context) {
		super(context);
	}

	public Mydialog(Context context, int theme, String title, String message, String negativeString,
			String positiveString) {
		super(context, theme);
		this.title = title;
		this.message = message;
		this.negativeString = negativeString;
		this.positiveString = positiveString;
	}

	public Mydialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void initCompleteDialog() {

		// Has no effect before onCreate, since lay_time is found there.
		if (lay_time != null) {
			lay_time.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Only stores the text, so it reaches the screen only if called before onCreate runs.
	 */
	public void initMessage(String m) {
		this.message = m;
		
	}

	@Override
	public void onClick(View v) {
		// The negative button passes 0 as the which value and the positive button passes 1; the
		// dialog is not dismissed here.
		switch (v.getId()) {
		case R.id.dialog_negativebutton:
			if (onCancelClickListener != null) {
				onCancelClickListener.onClick(this, 0);
			}
			break;
		case R.id.dialog_positivebutton:
			if (onSendClickListener != null) {
				onSendClickListener.onClick(this, 1);
			}

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set first, because the findViewById calls below look up views
		// inside it.
		setContentView(R.layout.dialog_record_audio);

		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		tv_custom_dialog_title = (TextView) findViewById(R.id.tv_custom_dialog_title);
		btn_negative = (Button) findViewById(R.id.dialog_negativebutton);
		btn_positive = (Button) findViewById(R.id.dialog_positivebutton);
		lay_time = (LinearLayout) findViewById(R.id.lay_time);

		tv_panic_info = (TextView) findViewById(R.id.tv_panic_info);
		// Shows the info stored by setPanicStartInfo before creation, or "" if none was set.
		tv_panic_info.setText(panicStartInfo);

		tv_custom_dialog_title.setText(title);
		if(textsize>0){
			tv_record_time.setTextSize(textsize);
			tv_record_time.getPaint().setFakeBoldText(true);
		}
		tv_record_time.setText(message);
		btn_negative.setText(negativeString);
		btn_positive.setText(positiveString);

		btn_negative.setOnClickListener(this);
		btn_positive.setOnClickListener(this);

	}

	public void reordFinished(String msg) {
		if (tv_custom_dialog_title != null) {
			tv_custom_dialog_title.setText(msg);
		}
	}

	public void setOnCancelClickListener(DialogInterface.OnClickListener listener) {
		this.onCancelClickListener = listener;
	}

	public void setOnSendClickListener(DialogInterface.OnClickListener listener) {
		this.onSendClickListener = listener;
	}
	
	/**
	 * Stored for onCreate and also shown at once if the view already exists.
	 */
	public void setPanicStartInfo(String info) {
		this.panicStartInfo = info;
		if (tv_panic_info != null) {
			tv_panic_info.setText(panicStartInfo);
		}
		
	}

	/**
	 * Has to be called before onCreate to take effect.
	 */
	public void setTextSize(int textsize) {
		this.textsize = textsize;
		
	}
	public void updateRecordTime(String time) {
		if (tv_record_time != null) {
			tv_record_time.setText(time);
		}
	}

	public void updateTitle(String title) {
		if (tv_custom_dialog_title != null) {
			tv_custom_dialog_title.setText(title);
		}
	}

}
