/*
 * Shows the tip type name held in TipEditActivity.typeName in a disabled, unfocusable text field,
 * with the cursor placed at its end. The action bar's back image closes the screen. onCreate finds
 * the views, fills them and then wires the back listener, while onResume and onPause keep the
 * shared Constants state (current context and stop flag) up to date.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

public class ShowTipTypeNameActivity extends BaseActivity implements View.OnClickListener {
  
	private RelativeLayout actionBar;
	private ImageView backImage;
	private LinearLayout rightLayout;
	private TextView titleText;
	TextView rightText;
	private EditText nameEdit;
	
	private void initActionBar(){
		actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
		backImage = (ImageView)actionBar.findViewById(R.id.img_back);
		rightLayout = (LinearLayout)actionBar.findViewById(R.id.lay_common_right);
		titleText = (TextView) actionBar.findViewById(R.id.tv_common_title);
		rightText = (TextView)actionBar.findViewById(R.id.tv_common_right);
	}
	
	private void setListeners(){
		backImage.setOnClickListener(this);
	}
	
	private void setupViews(){
		titleText.setText(R.string.TipTypenameEditActivity_title);
		
		backImage.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		
		nameEdit.setText(TipEditActivity.typeName);
		// Moves the cursor to the end of the text; getText is checked for null first.
		Editable etext = nameEdit.getText();  
		if (etext != null) {
			Selection.setSelection(etext, etext.length());
		}
		rightText.setVisibility(View.GONE);
		// Editing is switched off, so the field only displays the name.
		nameEdit.setFocusable(false);
		nameEdit.setEnabled(false);
	}
	
	private void initViews() {
		initActionBar();
		nameEdit = (EditText)findViewById(R.id.et_tip_type_name);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.tv_common_right:
			// Copies the field's text back into TipEditActivity.typeName before closing.
			TipEditActivity.typeName = "" + nameEdit.getText().toString();
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_type_name_edit);
		initViews();
		setupViews();
		setListeners();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onPause() {
		// isStop stays true while paused and is reset in onResume.
		Constants.isStop = true;
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Marks this screen as the current context and finishes if the app is inactive. Then
		// resets the background unread count and sends what 5 to NoticeSender.mainHandler.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		if(!Constants.isActive){
			finish();
		}
		
		if(NoticeSender.mainHandler != null){
	    	Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.mainHandler.sendMessage(message);
	    }
		
	}
}
