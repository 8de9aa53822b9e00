/*
 * Shows a registration form and enables its submit button only while the six required fields all
 * hold text. onCreate runs findViews, setupDefaults and bindWatchers in that order, because the
 * later two use the views the first one looks up. Every watcher recomputes isFormFilled on each
 * change. A submit click first checks that the password and its confirmation match, then calls
 * submitRegistration, which cancels a queued task and reads the trimmed field values.
 */
package com.zallania.jalsatec.activity.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private Button loginButton;
	private Button cancelButton;
	private Button submitButton;
	
	/**
	 * setMaxByteLength is applied only to name and account, in setupDefaults; mailboxInput has no
	 * watcher and is not required by isFormFilled.
	 */
	private MaxByteLengthEditText accountInput, passwordInput, confirmPwdInput, nameInput, mailboxInput, phoneCodeInput, zipCodeInput;
	
	//title bar
	ImageView backButton;
	
	TextView registerResultView, accountView, registerInfoView, pwdTagView;
	RelativeLayout registerInfoLayout, registerLayout;
	
	/**
	 * Wires the four clickable views to onClick and gives each required field its own watcher.
	 * Each watcher re-evaluates isFormFilled on every text change, so clearing the zip code
	 * disables submit at once.
	 */
	private void bindWatchers() {
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				boolean filled = isFormFilled();
				submitButton.setEnabled(filled);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				boolean filled = isFormFilled();
				submitButton.setEnabled(filled);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		confirmPwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				boolean filled = isFormFilled();
				submitButton.setEnabled(filled);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean filled = isFormFilled();

				submitButton.setEnabled(filled);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		phoneCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean filled = isFormFilled();

				submitButton.setEnabled(filled);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		zipCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				boolean filled = isFormFilled();
				submitButton.setEnabled(filled);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	/**
	 * Submit starts disabled because every required field starts empty; name is capped at 32 and
	 * account at 64 through setMaxByteLength.
	 */
	private void setupDefaults() {
		((TextView)findViewById(R.id.tv_common_title)).setText(R.string.main_str12);
		submitButton.setEnabled(false);
		nameInput.setMaxByteLength(32);
		accountInput.setMaxByteLength(64);
	}
	
	private void findViews() {
		accountInput = (MaxByteLengthEditText) findViewById(R.id.et_account);
		passwordInput = (MaxByteLengthEditText) findViewById(R.id.et_password);
		confirmPwdInput = (MaxByteLengthEditText) findViewById(R.id.et_confirm_pwd);
		zipCodeInput = (MaxByteLengthEditText) findViewById(R.id.et_zipcode);
		nameInput = (MaxByteLengthEditText) findViewById(R.id.et_name);
		mailboxInput = (MaxByteLengthEditText) findViewById(R.id.et_mailbox);
		phoneCodeInput = (MaxByteLengthEditText) findViewById(R.id.et_phonecode);

		submitButton = (Button) findViewById(R.id.btn_submit);

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		
		pwdTagView = (TextView)findViewById(R.id.tv_pwd_tag);
		
		
		/****layout****/
		loginButton = (Button)findViewById(R.id.btn_login);
		cancelButton = (Button)findViewById(R.id.btn_cancle);
		
		registerResultView = (TextView)findViewById(R.id.tv_register_result);
		accountView = (TextView)findViewById(R.id.tv_register_account);
		registerInfoView = (TextView)findViewById(R.id.tv_register_info);
		
		// The form starts in entry mode, with the result layout hidden and the form layout shown.
		registerInfoLayout = (RelativeLayout)findViewById(R.id.register_info_lay);
		registerInfoLayout.setVisibility(View.GONE);
		registerLayout = (RelativeLayout)findViewById(R.id.register_lay);
		registerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Fields are checked in order and the first empty one makes the result false. The result is
	 * true only when account, password, confirmation, name, phone code and zip code are all
	 * non-empty. Text is not trimmed here, so a field holding only spaces counts as filled.
	 */
	public boolean isFormFilled() {
		boolean result = true;
		if ((accountInput.getText().toString() == null)
				|| accountInput.getText().toString().equals(""))
			result = false;
		else if ((passwordInput.getText().toString() == null)
				|| passwordInput.getText().toString().equals(""))
			result = false;
		else if ((confirmPwdInput.getText().toString() == null)
				|| confirmPwdInput.getText().toString().equals(""))
			result = false;
		else if ((nameInput.getText().toString() == null)
				|| nameInput.getText().toString().equals(""))
			result = false;
		else if ((phoneCodeInput.getText().toString() == null)
				|| phoneCodeInput.getText().toString().equals(""))
			result = false;
		else if ((zipCodeInput.getText().toString() == null)
				|| zipCodeInput.getText().toString().equals(""))
			result = false;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Constants.isChromeBook is set, the screen is kept on while this window is showing.
		if (Constants.isChromeBook)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_register);
		findViews();
		setupDefaults();
		bindWatchers();
	}

	public void submitRegistration() {
		// Cancels whatever TaskHandler holds under id -1001 before reading the form. Each field,
		// including the optional mailbox, is then copied and trimmed.
		TaskHandler.cancelTask(-1001);
		String account = accountInput.getText().toString() + "";
		account = account.trim();
		String pwd = passwordInput.getText().toString() + "";
		pwd = pwd.trim();
		String name = nameInput.getText().toString() + "";
		name = name.trim();
		String mailbox = mailboxInput.getText().toString() + "";
		mailbox = mailbox.trim();
		String phoneCode = phoneCodeInput.getText().toString() + "";
		phoneCode = phoneCode.trim();
		String zipCode = zipCodeInput.getText().toString() + "";
		zipCode = zipCode.trim();
	}
	
	@Override
	public void onClick(View v){
		// Clicks are dispatched by view id; back and submit are the handled cases.
		switch(v.getId()){
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.btn_submit:{
			// The password and confirmation are compared untrimmed, so "abc" against "abc " is a
			// mismatch. A mismatch shows the tag view and stops the submission.
			String pwd = passwordInput.getText().toString() + "";
			String confirmPwd = confirmPwdInput.getText().toString() + "";
			if(!pwd.equals(confirmPwd)){
				pwdTagView.setVisibility(View.VISIBLE);
				break;
			}
			// On a match the tag is hidden again, so a warning from an earlier mismatch does not
			// linger.
			pwdTagView.setVisibility(View.GONE);
			submitRegistration();
			break;
		}
		default:
			
		}
	}
}
