/*
 * Drives a screen for composing, or viewing read-only, a group notice that goes out by online
 * push, email or both. onCreate binds the views, installs the static groupInfoHandler, restores
 * any per-group draft from the static drafts map, and then picks a mode from the optional
 * "messageEntity" intent extra. In compose mode it shows a loading dialog and asks NoticeSender
 * for recipient counts; the handler later fills in counts and the member JSON. Every edit and
 * channel toggle is written back into the draft for ChatActivity.currentGroup2, and Send hands the
 * subject, content and sendType to ChatActivity.messageHandler.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import org.json.JSONObject;

/**
 * One activity serves as both the compose form and the read-only viewer. The channel choice lives
 * in sendType, and the subject and content persist in a MessageEntity draft between visits. It
 * also listens to a spell-checker session, but both of its suggestion callbacks are empty.
 */
@SuppressLint("NewApi")
public class EmailSendActivity extends BaseActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener
{
	LinearLayout               previewAllGroupMembers;   //预览所有群成员
	ImageView                  backButton;
	LinearLayout               toLayout;                 //收件人
	TextView                   titleText;                //标题
	TextView                   sendButton;               //发送
	TextView                   groupRecipientInfo;       //在线推送发给多少个成员
	TextView                   emailRecipientInfo;       //email发给多少个成员
	ImageView                  groupCheckIcon;           //在线推送是否选中
	ImageView                  emailCheckIcon;           //email是否选中
	TextView                   allGroupMembersText;      //所有群成员
	LinearLayout               groupCheckLayout;         //在线推送选中
	LinearLayout               emailCheckLayout;         //email选中
	LinearLayout               previewLayout;            //预览所有群成员
	int                allGroupMembersCount            = 0;      //总群成员数量
	int                spareCountC                     = 0;
	/**
	 * Shown as the numerator of the online-push count; it is filled from the
	 * "avaliable_group_members_email_nums" reply field.
	 */
	int                availableGroupEmailCount        = 0;      //有在线推送且有email的人
	int                spareCountF                     = 0;
	int                spareCountG                     = 0;
	TextView                   emailMembersText;
	TextView                   tag1Label;                        //群成员
	TextView                   tag2Label;                        //在线推送
	TextView                   tag3Label;                        //Email
	TextView                   subjectTagLabel;                  //主题tag
	MaxByteLengthEditText               subjectEdit;                      //主题
	MaxByteLengthEditText               contentEdit;                      //内容
	TextView                   subjectText;                      //浏览模式显示subject
	TextView                   contentText;                      //浏览模式显示content
	int                allEmailMembersCount            = 0;      //总email数量
	/**
	 * Filled from "avaliable_email_members_nums" and shown as the numerator of the email count.
	 */
	int                availableEmailCount             = 0;
	/**
	 * Static, so the handler built by the most recently created instance replaces any earlier one;
	 * code outside this class reaches this screen through it.
	 */
	public static Handler             groupInfoHandler;
	/**
	 * Static map from group id (as a string) to a draft, so drafts outlive this activity. Inside a
	 * draft, fileSize holds sendType, thumbBytes holds the subject bytes and previewBytes holds
	 * the content bytes. A draft is removed only on a successful send.
	 */
	public static Map<String, MessageEntity>           drafts            = new HashMap<String, MessageEntity>();
	LinearLayout               chooseRecipientsLayout;           //收件人选择
	/**
	 * True when the screen was opened with a "messageEntity" extra; then the toggle and text
	 * listeners are never attached.
	 */
	boolean            isViewingMessage                = false;
	/**
	 * A value of -1 means neither channel is chosen, and Send stays disabled.
	 */
	int                sendType                        = 0;              //0=在线推送,1=email,2=都选
	/**
	 * Kept in step by the global layout listener, and read by back and send to decide whether to
	 * toggle the soft keyboard off.
	 */
	boolean            keyboardHidden                  = true;           //软键盘是否隐藏
	ContentDialog              loadingDialog;
	/**
	 * Stays empty until a matching recipient reply arrives, so opening a preview before then
	 * passes "" as jsonData.
	 */
	String                groupMembersJson                = "";
	
	private SpellCheckerSession spellCheckerSession;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_send);
		Constants.mContext = this;
		bindViews();
		createHandler();
		// Restoring the text here, before setupListeners runs, means these setText calls do not
		// rewrite the draft through the text watchers.
		MessageEntity draft=drafts.get(""+ChatActivity.currentGroup2.getGroupId());
		if(draft!=null){
			// The draft's channel choice is restored before the mode branch; in view mode it is
			// overwritten from the entity below.
			sendType=draft.getFileSize();
			if(draft.getThumbBytes()!=null){
				String subInfo=new String(draft.getThumbBytes());
				subjectEdit.setText(subInfo);
				subjectEdit.setSelection(subInfo.length());
			}
			if(draft.getPreviewBytes()!=null){
				String contentInfo=new String(draft.getPreviewBytes());
				contentEdit.setText(contentInfo);
				contentEdit.setSelection(contentInfo.length());
			}
		}
		// A present extra means an existing notice is being viewed rather than composed.
		MessageEntity mEntity = (MessageEntity)getIntent().getSerializableExtra("messageEntity");
		
		if(mEntity!=null){
			// In view mode the keyboard starts hidden because no editable field is shown.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			isViewingMessage=true;
		}else{
			isViewingMessage=false;
		}
		// Listeners are attached after the draft restore but before the signature default below.
		// Setting that default therefore fires contentEdit's watcher and stores the default
		// content in the draft.
		setupListeners();
		if (mEntity != null) {
			// Missing subject or content bytes fall back to empty text rather than null.
			String subInfo="";
			String contentInfo="";
			if(mEntity.getThumbBytes()!=null){
				subInfo=new String(mEntity.getThumbBytes());
			}
			if(mEntity.getPreviewBytes()!=null){
				contentInfo=new String(mEntity.getPreviewBytes());
			}
			previewAllGroupMembers.setVisibility(View.INVISIBLE);
			tag1Label.setTextColor(getResources().getColor(R.color.normal_black_color));
			
			subjectText.setText(subInfo);
			contentText.setText(contentInfo);
			
			subjectEdit.setVisibility(View.GONE);
			contentEdit.setVisibility(View.GONE);
			subjectText.setVisibility(View.VISIBLE);
			contentText.setVisibility(View.VISIBLE);
			
			titleText.setText(R.string.EmailSendActivity_str11);
			sendButton.setVisibility(View.GONE);
			groupCheckLayout.setVisibility(View.GONE);
			emailCheckLayout.setVisibility(View.GONE);
			previewLayout.setVisibility(View.GONE);
			chooseRecipientsLayout.setVisibility(View.GONE);
			groupCheckLayout.setEnabled(false);
			emailCheckLayout.setEnabled(false);
			// Only the tags for the channels actually used are shown, with their check icons
			// hidden. For example, sendType 2 makes both channel rows visible, and any other value
			// leaves both rows hidden.
			sendType=mEntity.getFileSize();
			if(sendType==0){
				tag2Label.setVisibility(View.VISIBLE);
				groupCheckIcon.setVisibility(View.GONE);
				groupCheckLayout.setVisibility(View.VISIBLE);
			}else if(sendType==1){
				tag3Label.setVisibility(View.VISIBLE);
				emailCheckIcon.setVisibility(View.GONE);
				emailCheckLayout.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.GONE);
			}else if(sendType==2){
				tag3Label.setVisibility(View.INVISIBLE);
				tag2Label.setVisibility(View.VISIBLE);
				groupCheckIcon.setVisibility(View.GONE);
				emailCheckIcon.setVisibility(View.GONE);
				groupCheckLayout.setVisibility(View.VISIBLE);
				emailCheckLayout.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.GONE);
			}
			toLayout.setVisibility(View.GONE);
			chooseRecipientsLayout.setVisibility(View.VISIBLE);
		} else {
			
			groupCheckLayout.setEnabled(true);
			emailCheckLayout.setEnabled(true);
			// The icons are first reset to match the restored sendType. With no draft, sendType
			// keeps its initial 0, so only online push appears checked.
			groupCheckIcon.setImageResource(R.mipmap.iv_checked);
			subjectTagLabel.setTextColor(this.getResources().getColor(R.color.describe_info_color));
			if(sendType==0){
				groupCheckIcon.setImageResource(R.mipmap.iv_checked);
				emailCheckIcon.setImageResource(R.mipmap.iv_no_checked);
			}else if(sendType==1){
				groupCheckIcon.setImageResource(R.mipmap.iv_no_checked);
				emailCheckIcon.setImageResource(R.mipmap.iv_checked);
			}else if(sendType==2){
				groupCheckIcon.setImageResource(R.mipmap.iv_checked);
				emailCheckIcon.setImageResource(R.mipmap.iv_checked);
			}else{
				groupCheckIcon.setImageResource(R.mipmap.iv_no_checked);
				emailCheckIcon.setImageResource(R.mipmap.iv_no_checked);
			}
			// An empty body gets three blank lines followed by the logged-in user's name. Because
			// of this default, content is non-blank in a fresh compose and only the subject gates
			// Send.
			if(contentEdit.getText().toString().equals("")){
				contentEdit.setText("\r\n\r\n\r\n"+Constants.loginUser.getName());
			}
			// Recipient counts are requested only when online. When offline, no loading dialog
			// appears and the count labels stay empty.
			if(Constants.isOffline==false){
				loadingDialog=new ContentDialog(this, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				// The dialog can be cancelled by the user; otherwise it is dismissed only by a
				// what==1 message in groupInfoHandler.
				loadingDialog.show();
				NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getGroupId(), 2);
			}
		}
		try{
			// This is the Send-enable rule, repeated in onResume and in every listener. Send is
			// enabled only when the trimmed subject and content are both non-empty and at least
			// one channel is chosen (sendType >= 0). In view mode the button is already gone, so
			// this changes only its state, not its visibility.
			if(subjectEdit.getText().toString().trim().equals("")||contentEdit.getText().toString().trim().equals("")||sendType<0){
				sendButton.setEnabled(false);
				sendButton.setTextColor(this.getResources().getColor(R.color.gray));
			}else{
				sendButton.setEnabled(true);
				sendButton.setTextColor(this.getResources().getColor(R.color.blue));
			}
		}catch(Exception e){}
	}
	
	@Override
	protected void onPause()
	{
		// The session is recreated in every onResume, so it is closed on every pause.
		if (spellCheckerSession != null)
		{
			spellCheckerSession.close();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		Constants.mContext=this;
		final TextServicesManager textServicesManager = (TextServicesManager)getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		// A null locale with the last argument true lets the session follow the system
		// spell-checker language setting. Suggestions come back to the empty callbacks at the end
		// of the class.
		spellCheckerSession = textServicesManager.newSpellCheckerSession(null, null, this, true);
		super.onResume();
		final android.view.View decorView = getWindow().getDecorView();
		// The null check keeps repeated resumes from stacking more listeners on the decor view.
		if (layoutListener == null) {
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout(){
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// This is the visible-frame height divided by the full decor height, not a
				// keyboard height. For example, a 1920-pixel decor with 1000 visible pixels gives
				// about 0.52, which is at most 0.8, so the keyboard counts as shown.
				final double keyboardHeight = (double)(rect.bottom - rect.top) / decorView.getHeight();
				if(keyboardHeight > 0.8){
					keyboardHidden=true;
				}else{
					keyboardHidden=false;
				}
				Logger.log("devuser", "isHidden="+keyboardHidden);
			}
		};
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		try{
			if(subjectEdit.getText().toString().trim().equals("")||contentEdit.getText().toString().trim().equals("")||sendType<0){
				sendButton.setEnabled(false);
				sendButton.setTextColor(this.getResources().getColor(R.color.gray));
			}else{
				sendButton.setEnabled(true);
				sendButton.setTextColor(this.getResources().getColor(R.color.blue));
			}
		}catch(Exception e){}
		// The screen closes itself if the global flags say the app is not active or the user is
		// not in a group. The code below still runs in this call.
		if(!Constants.isActive || !Constants.isInGroup){
			this.finish();
		}
		// Clears the background unread counter, then sends what 5 to the main handler.
		if(NoticeSender.mainHandler!=null){
			Message msg=new Message();
			Constants.backgroundUnReadCount=0;
			msg.what=5;
			NoticeSender.mainHandler.sendMessage(msg);
		}
	}
	
	public void setupListeners(){
		// Opens the member list with type 2 and passes the recipient JSON received so far. When
		// offline, it shows only a network-error dialog.
		previewAllGroupMembers.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(Constants.isOffline){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EmailSendActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										dialog.dismiss();
									}
									catch (Exception e)
									{
										
									}
								}
							});
					builder.setCancelable(true);
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
					return;
				}
				Intent intent = new Intent(EmailSendActivity.this,ExtMembersActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("jsonData", groupMembersJson);
				startActivity(intent);
			}
		});
		// Opens the same member list as above but with type 0. It has the same offline guard.
		previewLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(Constants.isOffline){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EmailSendActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										dialog.dismiss();
									}
									catch (Exception e)
									{
										
									}
								}
							});
					builder.setCancelable(true);
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
					return;
				}
				Intent intent = new Intent(EmailSendActivity.this,ExtMembersActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("jsonData", groupMembersJson);
				startActivity(intent);
			}
		});
		// Toggles and text watchers exist only in compose mode, so a viewed notice can never touch
		// the drafts.
		if(isViewingMessage==false){
			groupCheckLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// sendType is treated as two bits, push and email. This click flips push and
					// keeps email. For example, 2 (both) becomes push off and email on, giving 1;
					// -1 (none) becomes push on and email off, giving 0.
					boolean groupChecked = false;
					boolean emailChecked = false;
					// toggles the online push choice
					if(sendType==0||sendType==2){
						groupChecked=false;
					}else{
						groupChecked=true;
					}
					if(sendType==1||sendType==2){
						emailChecked=true;
					}else{
						emailChecked=false;
					}
					if(groupChecked && !emailChecked){
						sendType=0;
					}else if(!groupChecked && emailChecked){
						sendType=1;
					}else if(groupChecked && emailChecked){
						sendType=2;
					}else{
						sendType=-1;
					}
					// Counts are shown only beside checked channels, in the form
					// "(available/total)". They read (0/0) until the recipient reply has been
					// handled.
					if(sendType==0){
						groupCheckIcon.setImageResource(R.mipmap.iv_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						groupRecipientInfo.setText("("+availableGroupEmailCount+"/"+allGroupMembersCount+")");
						emailRecipientInfo.setText("");
					}else if(sendType==1){
						groupCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_checked);
						groupRecipientInfo.setText("");
						emailRecipientInfo.setText("("+availableEmailCount+"/"+allEmailMembersCount+")");
					}else if(sendType==2){
						groupCheckIcon.setImageResource(R.mipmap.iv_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_checked);
						groupRecipientInfo.setText("("+availableGroupEmailCount+"/"+allGroupMembersCount+")");
						emailRecipientInfo.setText("("+availableEmailCount+"/"+allEmailMembersCount+")");
					}else{
						groupCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						groupRecipientInfo.setText("");
						emailRecipientInfo.setText("");
					}
					// The new choice is saved into this group's draft, creating the draft if
					// needed, so it survives leaving the screen.
					MessageEntity draft=drafts.get(""+ChatActivity.currentGroup2.getGroupId());
					if(draft==null){
						draft=new MessageEntity();
						draft.setFileSize((byte)sendType);
						drafts.put(""+ChatActivity.currentGroup2.getGroupId(), draft);
					}else{
						draft.setFileSize((byte)sendType);
					}
					try{
						if(subjectEdit.getText().toString().trim().equals("")||contentEdit.getText().toString().trim().equals("")||sendType<0){
							sendButton.setEnabled(false);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.gray));
						}else{
							sendButton.setEnabled(true);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.blue));
						}
					}catch(Exception E){
						
					}
				}
			});
			emailCheckLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// This click flips email and keeps push. For example, sendType 0 becomes push
					// on and email on, giving 2; 1 becomes both off, giving -1, which disables
					// Send.
					boolean groupChecked = false;
					boolean emailChecked = false;
					if(sendType==0||sendType==2){
						groupChecked=true;
					}else{
						groupChecked=false;
					}
					// toggles the email choice
					if(sendType==1||sendType==2){
						emailChecked=false;
					}else{
						emailChecked=true;
					}
					if(groupChecked && !emailChecked){
						sendType=0;
					}else if(!groupChecked && emailChecked){
						sendType=1;
					}else if(groupChecked && emailChecked){
						sendType=2;
					}else{
						sendType=-1;
					}
					if(sendType==0){
						groupCheckIcon.setImageResource(R.mipmap.iv_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						groupRecipientInfo.setText("("+availableGroupEmailCount+"/"+allGroupMembersCount+")");
						emailRecipientInfo.setText("");
					}else if(sendType==1){
						groupCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_checked);
						groupRecipientInfo.setText("");
						emailRecipientInfo.setText("("+availableEmailCount+"/"+allEmailMembersCount+")");
					}else if(sendType==2){
						groupCheckIcon.setImageResource(R.mipmap.iv_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_checked);
						groupRecipientInfo.setText("("+availableGroupEmailCount+"/"+allGroupMembersCount+")");
						emailRecipientInfo.setText("("+availableEmailCount+"/"+allEmailMembersCount+")");
					}else{
						groupCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						emailCheckIcon.setImageResource(R.mipmap.iv_no_checked);
						groupRecipientInfo.setText("");
						emailRecipientInfo.setText("");
					}
					MessageEntity draft=drafts.get(""+ChatActivity.currentGroup2.getGroupId());
					if(draft==null){
						draft=new MessageEntity();
						draft.setFileSize((byte)sendType);
						drafts.put(""+ChatActivity.currentGroup2.getGroupId(), draft);
					}else{
						draft.setFileSize((byte)sendType);
					}
					try{
						if(subjectEdit.getText().toString().trim().equals("")||contentEdit.getText().toString().trim().equals("")||sendType<0){
							sendButton.setEnabled(false);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.gray));
						}else{
							sendButton.setEnabled(true);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.blue));
						}
					}catch(Exception E){
						
					}
				}
			});
			subjectEdit.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Each keystroke re-saves the subject and the current sendType into the
					// group's draft. A blank or whitespace-only subject is stored as null, so a
					// reopened screen starts with an empty subject.
					MessageEntity draft=drafts.get(""+ChatActivity.currentGroup2.getGroupId());
					if(draft==null){
						draft=new MessageEntity();
						draft.setFileSize((byte)sendType);
						if(!s.toString().trim().equals("")){
							// The bytes use the platform default charset, and onCreate decodes
							// them with the same default.
							draft.setThumbBytes(s.toString().getBytes());
						}else{
							draft.setThumbBytes(null);
						}
						drafts.put(""+ChatActivity.currentGroup2.getGroupId(), draft);
					}else{
						draft.setFileSize((byte)sendType);
						if(!s.toString().trim().equals("")){
							draft.setThumbBytes(s.toString().getBytes());
						}else{
							draft.setThumbBytes(null);
						}
					}
					try{
						if(subjectEdit.getText().toString().trim().equals("")||contentEdit.getText().toString().trim().equals("")||sendType<0){
							sendButton.setEnabled(false);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.gray));
						}else{
							sendButton.setEnabled(true);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.blue));
						}
					}catch(Exception E){
						
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					
				}
			});
			contentEdit.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// This mirrors the subject watcher for the body. Whitespace-only content is
					// stored as null, so on the next visit the signature default is applied again.
					MessageEntity draft=drafts.get(""+ChatActivity.currentGroup2.getGroupId());
					if(draft==null){
						draft=new MessageEntity();
						draft.setFileSize((byte)sendType);
						if(!s.toString().trim().equals("")){
							draft.setPreviewBytes(s.toString().getBytes());
						}else{
							draft.setPreviewBytes(null);
						}
						drafts.put(""+ChatActivity.currentGroup2.getGroupId(), draft);
					}else{
						draft.setFileSize((byte)sendType);
						if(!s.toString().trim().equals("")){
							draft.setPreviewBytes(s.toString().getBytes());
						}else{
							draft.setPreviewBytes(null);
						}
					}
					try{
						if(subjectEdit.getText().toString().trim().equals("")||contentEdit.getText().toString().trim().equals("")||sendType<0){
							sendButton.setEnabled(false);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.gray));
						}else{
							sendButton.setEnabled(true);
							sendButton.setTextColor(EmailSendActivity.this.getResources().getColor(R.color.blue));
						}
					}catch(Exception E){
						
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					
				}
			});
		}
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}
	
	/**
	 * This replaces the static handler with one bound to this instance. Only what==1 is handled.
	 */
	public void createHandler(){
		groupInfoHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						try
						{
							// The loading dialog closes on any what==1 message, even one for
							// another group or type.
							if (loadingDialog != null
									&& loadingDialog.isShowing())
							{
								loadingDialog.dismiss();
							}
							String jsonData=msg.getData().getString("data");
							JSONObject data=new JSONObject(jsonData);
							int status = data.getInt("result");
							long group_id=data.getLong("group_id");
							int type=data.getInt("type");
							// A reply is applied only when type is 2, result is 1 and group_id
							// matches the group currently open. Replies for other groups are
							// ignored, so a late reply cannot overwrite this screen's counts. Any
							// JSON or parsing error is logged and leaves the previous values
							// unchanged.
							if (type==2 && status == 1)
							{
								if(group_id==ChatActivity.currentGroup2.getGroupId()){
									// The whole reply string is kept and later handed to the
									// member preview screens.
									groupMembersJson=jsonData;
									allGroupMembersCount=data.getInt("all_group_members_nums");
									availableGroupEmailCount=data.getInt("avaliable_group_members_email_nums");
									
									allEmailMembersCount=data.getInt("all_email_members_nums");
									availableEmailCount=data.getInt("avaliable_email_members_nums");
									// The labels are refreshed for the current sendType, using the
									// same layout as the toggle handlers.
									if(sendType==0){
										groupRecipientInfo.setText("("+availableGroupEmailCount+"/"+allGroupMembersCount+")");
										emailRecipientInfo.setText("");
									}else if(sendType==1){
										groupRecipientInfo.setText("");
										emailRecipientInfo.setText("("+availableEmailCount+"/"+allEmailMembersCount+")");
									}else if(sendType==2){
										groupRecipientInfo.setText("("+availableGroupEmailCount+"/"+allGroupMembersCount+")");
										emailRecipientInfo.setText("("+availableEmailCount+"/"+allEmailMembersCount+")");
									}else{
										groupRecipientInfo.setText("");
										emailRecipientInfo.setText("");
									}
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Logger.log("devuser","EmailSendActivity error="+e.toString());
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	public void bindViews(){
		        
		        allGroupMembersText = (TextView)this.findViewById(R.id.tv_all_group_members);
		        emailMembersText = (TextView)this.findViewById(R.id.tv_email_members);
		        groupRecipientInfo = (TextView)this.findViewById(R.id.tv_email_rev_info1);
		        emailRecipientInfo = (TextView)this.findViewById(R.id.tv_email_rev_info2);
		        groupRecipientInfo.setText("");
		        emailRecipientInfo.setText("");
		        tag1Label = (TextView)this.findViewById(R.id.tv_tag1);
		        previewAllGroupMembers = (LinearLayout)this.findViewById(R.id.preview_all_group_members);
		        emailCheckIcon = (ImageView)this.findViewById(R.id.iv_check2);
		        groupCheckIcon = (ImageView)this.findViewById(R.id.iv_check1);
		        groupCheckLayout = (LinearLayout)this.findViewById(R.id.lay_check1);
		        emailCheckLayout = (LinearLayout)this.findViewById(R.id.lay_check2);
		        chooseRecipientsLayout=(LinearLayout)this.findViewById(R.id.lay_choose_rev);
		        subjectTagLabel = (TextView)this.findViewById(R.id.tv_subject_tag);
		        subjectEdit = (MaxByteLengthEditText)this.findViewById(R.id.et_email_subject);
		        contentEdit = (MaxByteLengthEditText)this.findViewById(R.id.et_email_content);
		        // The limits are in bytes, not characters: 256 for the subject and 2048 for the
		        // body.
		        subjectEdit.setMaxByteLength(256);
		        contentEdit.setMaxByteLength(2048);
		        contentEdit.setHint(R.string.SmsSendActivity_str9);
		        subjectText = (TextView)this.findViewById(R.id.tv_email_subject);
		        contentText = (TextView)this.findViewById(R.id.tv_email_content);
		        titleText = (TextView)this.findViewById(R.id.tv_common_title);
		        titleText.setText(R.string.EmailSendActivity_str1);
		        sendButton = (TextView)this.findViewById(R.id.tv_send);
		        sendButton.setText(R.string.Send);
		        sendButton.setVisibility(View.VISIBLE);
		        backButton = (ImageView)this.findViewById(R.id.back_btn);
		        previewLayout = (LinearLayout) this.findViewById(R.id.preview_lay);
		        tag3Label = (TextView)this.findViewById(R.id.tv_tag3);
		        tag2Label = (TextView)this.findViewById(R.id.tv_tag2);
		        toLayout = (LinearLayout)this.findViewById(R.id.to_lay);
		    
	}
	
	
	@Override
	public void onBackPressed(){
		// The keyboard is toggled only when the layout listener last saw it shown; otherwise a
		// toggle could open it instead of closing it.
		if(!keyboardHidden){
			keyboardHidden=true;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The pending check-in flag in the chat screen is cleared on every exit path through back.
		ChatActivity.checkInPending=false;
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				this.onBackPressed();
				
				break;
			case R.id.tv_send:
				// The keyboard is hidden first so any dialog or the closing screen is not covered
				// by it.
				if(!keyboardHidden){
					keyboardHidden=true;
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// An offline send shows a network error and keeps the draft and the screen open.
				if(Constants.isOffline){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					builder.setCancelable(true);
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
					return;
				}
				// The subject is checked before the content, so only one message is shown even
				// when both are blank.
				if(subjectEdit.getText().toString().trim().equals("")){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setMessage(R.string.EmailSendActivity_str4);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					builder.setCancelable(true);
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
				}else if(contentEdit.getText().toString().trim().equals("")){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setMessage(R.string.EmailSendActivity_str5);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					builder.setCancelable(true);
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
				}else{
					// The draft is removed before the hand-off, so a reopened screen starts fresh
					// for this group.
					drafts.remove(""+ChatActivity.currentGroup2.getGroupId());
					// Message 79 carries the untrimmed subject and content plus sendType. It is
					// posted with a 600 ms delay, and only if the chat handler exists; the screen
					// finishes either way.
					Message m = new Message();
					m.what = 79;
					m.getData().putString("email_subject", subjectEdit.getText().toString());
					m.getData().putString("email_content", contentEdit.getText().toString());
					m.getData().putInt("sendType", sendType);
					if (ChatActivity.messageHandler != null){
						ChatActivity.messageHandler.sendMessageDelayed(m,600);
					}
					ChatActivity.checkInPending=false;
					this.finish();
				}
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results)
	{
		
	}
	
	@Override
	public void onGetSuggestions(SuggestionsInfo[] results)
	{
		
	}
	
}
