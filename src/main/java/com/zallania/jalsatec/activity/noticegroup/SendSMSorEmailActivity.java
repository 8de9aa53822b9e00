/*
 * Composes an SMS or email notice for the group held in ChatActivity.currentGroup, lets the user
 * narrow its receivers with a group-user filter and a member filter, and posts the result to
 * ChatActivity.messageHandler. Mode and selections live in static Constants fields (sendType, the
 * selected*UserType values and the selected*Ids maps), which onCreate and onDestroy both reset.
 * Typed text is mirrored into per-group draft maps on SmsSendActivity and EmailSendActivity.
 * Receiver counts come from NoticeSender requests whose replies reach the static infoHandler, or
 * from a SharedPreferences cache when offline, and they drive two info banners. Each onResume
 * reloads selections from the DAOs and recomputes the send button; sending builds a receiver JSON,
 * posts a delayed Message and finishes.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.EmailMemberDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao;
import com.zallania.android.mobile_emergency.app.db.SmsMemberDao;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.RevFilterAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.Iterator;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: back, send, both mode icons, both drop-downs and both
 * edit buttons all go through onClick, which switches on the view id.
 */
public class SendSMSorEmailActivity extends BaseActivity implements OnClickListener {
	TextView titleText;
	TextView sendText;
	ImageView backButton;
	
	ImageView smsIcon;
	ImageView emailIcon;
	
	EditText smsContent;
	EditText emailSubject;
	EditText emailContent;
	
	View smsLayout;
	View emailLayout;
	
	TextView groupDropDown;
	TextView memberDropDown;
	
	View revInfoView;
	TextView revInfoText;
	
	View revInfoView2;
	TextView revInfoText2;
	
	TextView editGroupButton;
	TextView editMemberButton;
	
	/**
	 * Counts read from the receiver reply JSON. Each banner shows the difference between an "all"
	 * count and its matching "available" count, so these stay 0 until a reply or a cached copy is
	 * parsed.
	 */
	int allGroupMembersNums = 0;
	int availableGroupSmsNums = 0;
	int availableGroupEmailNums = 0;
	
	int allSmsMembersNums = 0;
	int availableSmsMembersNums = 0;
	
	int allEmailMembersNums = 0;
	int availableEmailMembersNums = 0;
	
	/**
	 * Raw text of the last accepted receiver reply for this group, one per mode. It starts from
	 * the SharedPreferences cache and is passed unchanged to ExtMembersActivity as its jsonData
	 * extra.
	 */
	String emailReceiversJson = "";
	String smsReceiversJson = "";
	
	/**
	 * Kept current by the global layout listener set in onResume. toggleSoftInput flips the
	 * keyboard state, so every hide call is guarded by this flag and sets it back to true; a stale
	 * value would open the keyboard instead of closing it.
	 */
	boolean keyboardHidden = true;
	
	/**
	 * Static entry point to this screen's reply handler. Messages with what 1 carry the reply JSON
	 * string under the bundle key "data".
	 */
	public static Handler infoHandler = null;
	
	/**
	 * The same handler held per instance, so onDestroy can drop its pending messages and clear
	 * infoHandler only while infoHandler still points at it.
	 */
	private Handler ownInfoHandler = null;
	
	/**
	 * Held so onResume can remove the previous listener before adding a new one; otherwise every
	 * resume would stack another layout listener on the decor view.
	 */
	private OnGlobalLayoutListener keyboardListener = null;
	
	/**
	 * Shown while receiver requests are in flight (online only) and dismissed by the first what 1
	 * reply while it is still showing.
	 */
	ContentDialog loadingDialog;

	/**
	 * Order matters: static state is reset first, then stored selection flags are cleared, then
	 * findViews fills the view fields that initReceivers writes into, and listeners are bound
	 * last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constants.mContext is pointed at this activity here and again in each onResume.
		Constants.mContext = this;
		setContentView(R.layout.activity_send_sms_or_email);
		// Default mode 1 (SMS); initReceivers overwrites it from the intent's sendType extra.
		Constants.sendType = 1;
		
		// New maps replace any selections left by an earlier screen. Group filters start at type 0
		// and member filters at type 1, the defaults onDestroy restores as well.
		Constants.selectedSMSGroupUserIds = new HashMap<String, Long>();
		Constants.selectedSMSGroupUserType = 0;
		
		Constants.selectedSMSMembersIds = new HashMap<String, Long>();
		Constants.selectedSMSMemberUserType = 1;
		
		Constants.selectedEmailGroupUserIds = new HashMap<String, Long>();
		Constants.selectedEmailGroupUserType = 0;
		
		Constants.selectedEmailMembersIds = new HashMap<String, Long>();
		Constants.selectedEmailMemberUserType = 1;
		
		// Clears the stored selection flags for this account and group in all three DAOs, so the
		// selection maps later reloaded by refreshFilterTexts start empty. Any exception is
		// printed and creation continues.
		try{
			EmailMemberDao emailMemberDao = new EmailMemberDao();
			emailMemberDao.clearSelectStatus(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
			
			SmsMemberDao smsMemberDao = new SmsMemberDao();
			smsMemberDao.resetSelectStatus(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
			
			GroupMemberDao groupMemberDao = new GroupMemberDao();
			groupMemberDao.deselectAllSmsMembers(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
			groupMemberDao.deselectAllEmailMembers(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// initReceivers sets icons, layouts and labels, so the views must already be looked up.
		findViews();
		initReceivers();
		bindListeners();
	}
	
	/**
	 * Routes all clicks to onClick and adds three text watchers. Each watcher keeps a per-group
	 * draft current, keyed by the group id as a string, and refreshes the send button on each
	 * change.
	 */
	public void bindListeners(){
		backButton.setOnClickListener(this);
		sendText.setOnClickListener(this);
		
		smsIcon.setOnClickListener(this);
		emailIcon.setOnClickListener(this);
		
		groupDropDown.setOnClickListener(this);
		memberDropDown.setOnClickListener(this);
		
		editGroupButton.setOnClickListener(this);
		editMemberButton.setOnClickListener(this);
		
		emailSubject.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// One MessageEntity per group is shared by the subject and content watchers. The
				// first keystroke in either field creates it and stores it in
				// EmailSendActivity.drafts; later changes update it in place.
				MessageEntity messageEntity = EmailSendActivity.drafts.get(ChatActivity.currentGroup.getGroupId()+"");
				if(messageEntity ==null){
					messageEntity = new MessageEntity();
					messageEntity.setSendType((byte)Constants.sendType);
					// A blank or whitespace-only subject is stored as null rather than as empty
					// bytes. getBytes() encodes with the platform default charset.
					if(!s.toString().trim().equals("")){
						messageEntity.setSubjectBytes(s.toString().getBytes());
					}else{
						messageEntity.setSubjectBytes(null);
					}
					// Stored only on creation; in the else branch the entity is already in the
					// map, so changing its fields is enough.
					EmailSendActivity.drafts.put(ChatActivity.currentGroup.getGroupId()+"", messageEntity);
				}else{
					messageEntity.setSendType((byte)Constants.sendType);
					if(!s.toString().trim().equals("")){
						messageEntity.setSubjectBytes(s.toString().getBytes());
					}else{
						messageEntity.setSubjectBytes(null);
					}
				}
				updateSendButton();
			}
			
		});
		
		emailContent.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same draft entry as the subject watcher. Here only the content bytes change, and
				// blank content is stored as null.
				MessageEntity messageEntity = EmailSendActivity.drafts.get(ChatActivity.currentGroup.getGroupId()+"");
				
				if(messageEntity == null){
					messageEntity = new MessageEntity();
					messageEntity.setSendType((byte)Constants.sendType);
					if(!s.toString().trim().equals("")){
						messageEntity.setContentBytes(s.toString().getBytes());
					}else{
						messageEntity.setContentBytes(null);
					}
					EmailSendActivity.drafts.put(ChatActivity.currentGroup.getGroupId()+"", messageEntity);
				}else{
					messageEntity.setSendType((byte)Constants.sendType);
					if(!s.toString().trim().equals("")){
						messageEntity.setContentBytes(s.toString().getBytes());
					}else{
						messageEntity.setContentBytes(null);
					}
				}
				updateSendButton();
			}
			
		});
		
		smsContent.addTextChangedListener(new TextWatcher(){


			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Unlike the email watchers, this one refreshes the button before touching the
				// draft and stores the SMS text as typed, even when it is blank.
				updateSendButton();
				// SMS drafts live in SmsSendActivity.drafts, a different map from the email
				// drafts, under the same group-id key.
				MessageEntity messageEntity = SmsSendActivity.drafts.get(ChatActivity.currentGroup.getGroupId()+"");
				if(messageEntity == null){
					messageEntity = new MessageEntity();
					messageEntity.setSmsContent(s.toString());
					messageEntity.setSendType((byte)Constants.sendType);
					SmsSendActivity.drafts.put(ChatActivity.currentGroup.getGroupId()+"", messageEntity);
				}else{
					messageEntity.setSendType((byte)Constants.sendType);
					messageEntity.setSmsContent(s.toString());
				}
			}
			
		});
	}
	
	/**
	 * Starts enabled and blue, then greys out and disables the button if either rule fails. First,
	 * there must be receivers. Second, the text the current mode needs must be non-blank.
	 */
	public void updateSendButton(){
		sendText.setEnabled(true);
		sendText.setTextColor(getResources().getColor(R.color.blue));
		// No receivers means both filters are in selection mode (type not 0) with empty id maps.
		// Example: member type 1 with 0 ids but group type 0 (the whole group) passes on to the
		// text check. Member type 1 and group type 1, both with 0 ids, return here disabled.
		if(Constants.sendType == 1){
			if(Constants.selectedSMSMemberUserType != 0 && Constants.selectedSMSMembersIds.size() == 0){
				if(Constants.selectedSMSGroupUserType != 0 && Constants.selectedSMSGroupUserIds.size() == 0){
					sendText.setEnabled(false);
					sendText.setTextColor(getResources().getColor(R.color.gray));
					return;
				}
			}
		}else if(Constants.sendType == 2){
			if(Constants.selectedEmailMemberUserType != 0 && Constants.selectedEmailMembersIds.size() == 0){
				if(Constants.selectedEmailGroupUserType != 0 && Constants.selectedEmailGroupUserIds.size() == 0){
					sendText.setEnabled(false);
					sendText.setTextColor(getResources().getColor(R.color.gray));
					return;
				}
			}
		}
		// The text checks run only when the receiver check passes; any exception here is swallowed
		// and leaves the button as already set.
		try{
			if(Constants.sendType == 1){
				if(smsContent.getText().toString().trim().equals("")){
					sendText.setEnabled(false);
					sendText.setTextColor(getResources().getColor(R.color.gray));
				}
			}else if(Constants.sendType == 2){
				// Email mode needs both subject and content to have non-whitespace text.
				if(emailSubject.getText().toString().trim().equals("") 
						|| emailContent.getText().toString().trim().equals("") || Constants.sendType < 0){
					sendText.setEnabled(false);
					sendText.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Loads cached receiver JSON, fixes the mode from the intent, sets the UI for that mode,
	 * installs the reply handler, and then either requests fresh counts (online) or parses the
	 * cache (offline).
	 */
	public void initReceivers(){
		SharedPreferences sharedPreferences=getSharedPreferences("SMS_EMAIL_REV_JSON", Context.MODE_PRIVATE); //私有数据
		
		// Cache keys are "email_" or "sms_" followed by the group id. A missing entry yields an
		// empty string.
		emailReceiversJson = sharedPreferences.getString("email_"+ChatActivity.currentGroup.getGroupId(), "");
		smsReceiversJson = sharedPreferences.getString("sms_"+ChatActivity.currentGroup.getGroupId(), "");
		
		// Missing extra means SMS. The UI setup below treats any value other than 1 as email,
		// while the later count code checks for exactly 2.
		Constants.sendType = getIntent().getIntExtra("sendType", 1);
		
		if(Constants.sendType == 1){
			smsIcon.setImageResource(R.mipmap.sms_blue);
			emailIcon.setImageResource(R.mipmap.email_grey);
			
			smsLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.GONE);
			
			groupDropDown.setText(R.string.SmsSendActivity_str5);
			
			memberDropDown.setText(R.string.SendSMSorEmailActivity_str1);
			
			editGroupButton.setText(R.string.SendSMSorEmailActivity_str4);
			editMemberButton.setText(R.string.SendSMSorEmailActivity_str4);
		}else{
			smsIcon.setImageResource(R.mipmap.sms_grey);
			emailIcon.setImageResource(R.mipmap.email_blue);
			
			smsLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
			
			groupDropDown.setText(R.string.EmailSendActivity_str9);
			
			memberDropDown.setText(R.string.SendSMSorEmailActivity_str3);
			
			editGroupButton.setText(R.string.SendSMSorEmailActivity_str4);
			editMemberButton.setText(R.string.SendSMSorEmailActivity_str4);
		}
		
		// The member filter always starts in selection mode with a "(0)" count, using entry 1 of
		// the filter array. When reached from onCreate the type is already 1, so the id map is
		// kept rather than cleared.
		if(Constants.sendType == 1){
			String smsMemberFilterTypes[] = getResources().getStringArray(R.array.sms_member_users_filter);
			memberDropDown.setText(smsMemberFilterTypes[1]+"(0)");
			if(Constants.selectedSMSMemberUserType != 1){
				Constants.selectedSMSMembersIds.clear();
			}
			Constants.selectedSMSMemberUserType = 1;
			editMemberButton.setText(R.string.SendSMSorEmailActivity_str5);
		}else{
			String emailMemberFilterTypes[] = getResources().getStringArray(R.array.email_member_users_filter);
			memberDropDown.setText(emailMemberFilterTypes[1]+"(0)");
			if(Constants.selectedEmailMemberUserType != 1){
				Constants.selectedEmailMembersIds.clear();
			}
			Constants.selectedEmailMemberUserType = 1;
			editMemberButton.setText(R.string.SendSMSorEmailActivity_str5);
		}
		
		// Assigned to both the static and the instance field in one step, so replies posted to
		// infoHandler land on this instance.
		infoHandler = ownInfoHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only what 1 is handled. Any other code falls through to the base handler.
				switch(msg.what) {
				case 1:
					try{
						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						// The reply must contain result, group_id and type. It is accepted only
						// when result is 1 and group_id equals the current group, so replies for
						// another group are dropped. A missing key throws JSONException, which is
						// logged below.
						String content = msg.getData().getString("data");
						JSONObject jsonRoot = new JSONObject(content);
						int requestResult = jsonRoot.getInt("result");
						long groupId = jsonRoot.getLong("group_id");
						int recorder_type = jsonRoot.getInt("type");
						// type 1: sms receivers, type 2: email receivers
						if(recorder_type == 1 && requestResult == 1 && groupId == ChatActivity.currentGroup.getGroupId()){
							// The accepted reply replaces the in-memory copy and is written to the
							// cache under the same key initReceivers reads. commit() writes
							// synchronously on this thread.
							smsReceiversJson = content;
							try{
								SharedPreferences sharedPreferences=getSharedPreferences("SMS_EMAIL_REV_JSON", Context.MODE_PRIVATE); //私有数据
								Editor editor=sharedPreferences.edit();//获取编辑器 
								editor.putString("sms_"+ChatActivity.currentGroup.getGroupId(), smsReceiversJson);
								editor.commit();
							}catch(Exception e){
								e.printStackTrace();
							}

							// Counts are stored even when the reply's type differs from the
							// current mode, so a later mode switch can show banners without
							// waiting for another reply.
							allGroupMembersNums = jsonRoot.getInt("all_group_members_nums");
							availableGroupSmsNums = jsonRoot.getInt("avaliable_group_members_sms_nums");
							
							allSmsMembersNums = jsonRoot.getInt("all_sms_members_nums");
							availableSmsMembersNums = jsonRoot.getInt("avaliable_sms_members_nums");
							
							// Banners change only when the reply matches the active mode; a reply
							// for the other mode only updates its counts.
							if(Constants.sendType == 1){
								if(Constants.selectedSMSGroupUserType == 0){
									// The first banner applies only when the group filter covers
									// the whole group (type 0). Example: all_group_members_nums 20
									// and 17 available gives "[%1]" replaced by 3. If the two
									// counts are equal, the banner is hidden.
									if(allGroupMembersNums != availableGroupSmsNums){
										String info = getString(R.string.SendSMSorEmailActivity_str6);
										info = info.replace("[%1]", (allGroupMembersNums-availableGroupSmsNums)+"");
										revInfoText.setText(info);
										revInfoView.setVisibility(View.VISIBLE);
									}else{
										revInfoView.setVisibility(View.GONE);
									}
								}else{
									revInfoView.setVisibility(View.GONE);
								}
								
								// The second banner uses the member counts the same way and shows
								// only when the member filter is at type 0.
								if(Constants.selectedSMSMemberUserType == 0){
									if(allSmsMembersNums != availableSmsMembersNums){
										String info = getString(R.string.SendSMSorEmailActivity_str6);
										info = info.replace("[%1]", (allSmsMembersNums-availableSmsMembersNums)+"");
										revInfoText2.setText(info);
										revInfoView2.setVisibility(View.VISIBLE);
									}else{
										revInfoView2.setVisibility(View.GONE);
									}
								}else{
									revInfoView2.setVisibility(View.GONE);
								}
							}
							
						}else if(recorder_type == 2 && requestResult == 1 && groupId == ChatActivity.currentGroup.getGroupId()){
							emailReceiversJson = content;
							try{
								SharedPreferences sharedPreferences=getSharedPreferences("SMS_EMAIL_REV_JSON", Context.MODE_PRIVATE); //私有数据
								Editor editor=sharedPreferences.edit();//获取编辑器 
								editor.putString("email_"+ChatActivity.currentGroup.getGroupId(), emailReceiversJson);
								editor.commit();
							}catch(Exception e){
								e.printStackTrace();
							}
							
							allGroupMembersNums = jsonRoot.getInt("all_group_members_nums");
							
							availableGroupEmailNums = jsonRoot.getInt("avaliable_group_members_email_nums");
							
							allEmailMembersNums = jsonRoot.getInt("all_email_members_nums");
							availableEmailMembersNums = jsonRoot.getInt("avaliable_email_members_nums");
							
							if(Constants.sendType == 2){
								if(Constants.selectedEmailGroupUserType == 0){
									if(allGroupMembersNums != availableGroupEmailNums){
										String info = getString(R.string.SendSMSorEmailActivity_str7);
										info = info.replace("[%1]", (allGroupMembersNums-availableGroupEmailNums)+"");
										revInfoText.setText(info);
										revInfoView.setVisibility(View.VISIBLE);
									}else{
										revInfoView.setVisibility(View.GONE);
									}
								}else{
									revInfoView.setVisibility(View.GONE);
								}
								
								if(Constants.selectedEmailMemberUserType == 0){
									if(allEmailMembersNums != availableEmailMembersNums){
										String info = getString(R.string.SendSMSorEmailActivity_str7);
										info = info.replace("[%1]", (allEmailMembersNums-availableEmailMembersNums)+"");
										revInfoText2.setText(info);
										revInfoView2.setVisibility(View.VISIBLE);
									}else{
										revInfoView2.setVisibility(View.GONE);
									}
								}else{
									revInfoView2.setVisibility(View.GONE);
								}
							}
						}
					}catch(JSONException e){
						Logger.log("notice_dev", "sms_or_email_receivers_info_res error="+e.toString());
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		
		// Online: shows a cancelable loading dialog and requests both modes, email (2) first, then
		// SMS (1). Both replies come back through infoHandler.
		if(!Constants.isOffline){
			loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
			
			NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup.getGroupId(), 2);
			NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup.getGroupId(), 1);
		}else{
			// Offline: only the current mode's cached JSON is parsed. With no cache the string is
			// empty, and new JSONObject("") throws JSONException, so the counts stay 0 and no
			// banner is shown.
			try{
				if(Constants.sendType == 1){
					JSONObject jsonRoot = new JSONObject(smsReceiversJson);

					allGroupMembersNums = jsonRoot.getInt("all_group_members_nums");
					
					availableGroupSmsNums = jsonRoot.getInt("avaliable_group_members_sms_nums");
					
					allSmsMembersNums = jsonRoot.getInt("all_sms_members_nums");
					availableSmsMembersNums = jsonRoot.getInt("avaliable_sms_members_nums");
					
					if(Constants.sendType == 1){
						if(Constants.selectedSMSGroupUserType == 0){
							if(allGroupMembersNums != availableGroupSmsNums){
								String info = getString(R.string.SendSMSorEmailActivity_str6);
								info = info.replace("[%1]", (allGroupMembersNums-availableGroupSmsNums)+"");
								revInfoText.setText(info);
								revInfoView.setVisibility(View.VISIBLE);
							}else{
								revInfoView.setVisibility(View.GONE);
							}
						}else{
							revInfoView.setVisibility(View.GONE);
						}
						
						if(Constants.selectedSMSMemberUserType == 0){
							if(allSmsMembersNums != availableSmsMembersNums){
								String info = getString(R.string.SendSMSorEmailActivity_str6);
								info = info.replace("[%1]", (allSmsMembersNums-availableSmsMembersNums)+"");
								revInfoText2.setText(info);
								revInfoView2.setVisibility(View.VISIBLE);
							}else{
								revInfoView2.setVisibility(View.GONE);
							}
						}else{
							revInfoView2.setVisibility(View.GONE);
						}
					}
				}else if(Constants.sendType == 2){
					JSONObject jsonRoot = new JSONObject(emailReceiversJson);
					
					allGroupMembersNums = jsonRoot.getInt("all_group_members_nums");
					
					availableGroupEmailNums = jsonRoot.getInt("avaliable_group_members_email_nums");
					
					allEmailMembersNums = jsonRoot.getInt("all_email_members_nums");
					availableEmailMembersNums = jsonRoot.getInt("avaliable_email_members_nums");
					
					if(Constants.sendType == 2){
						if(Constants.selectedEmailGroupUserType == 0){
							if(allGroupMembersNums != availableGroupEmailNums){
								String info = getString(R.string.SendSMSorEmailActivity_str7);
								info = info.replace("[%1]", (allGroupMembersNums-availableGroupEmailNums)+"");
								revInfoText.setText(info);
								revInfoView.setVisibility(View.VISIBLE);
							}else{
								revInfoView.setVisibility(View.GONE);
							}
						}else{
							revInfoView.setVisibility(View.GONE);
						}
						
						if(Constants.selectedEmailMemberUserType == 0){
							if(allEmailMembersNums != availableEmailMembersNums){
								String info = getString(R.string.SendSMSorEmailActivity_str7);
								info = info.replace("[%1]", (allEmailMembersNums-availableEmailMembersNums)+"");
								revInfoText2.setText(info);
								revInfoView2.setVisibility(View.VISIBLE);
							}else{
								revInfoView2.setVisibility(View.GONE);
							}
						}else{
							revInfoView2.setVisibility(View.GONE);
						}
					}
				}
			}catch(JSONException e){
				Logger.log("notice_dev", "sms_or_email_receivers_info_res error="+e.toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Looks up the views and sets the title, send label and send visibility. tv_drop_down1 is the
	 * group filter and tv_drop_down2 is the member filter; the same pairing holds for the edit
	 * buttons and for the onClick cases.
	 */
	public void findViews(){
		titleText = (TextView)findViewById(R.id.tv_common_title);
		titleText.setText(R.string.send_notification_title);
		
		sendText = (TextView)findViewById(R.id.tv_send);
		sendText.setText(R.string.Send);
		sendText.setVisibility(View.VISIBLE);
		
		backButton = (ImageView)findViewById(R.id.back_btn);
		
		smsIcon = (ImageView)findViewById(R.id.iv_sms_icon);
		emailIcon = (ImageView)findViewById(R.id.iv_email_icon);
		
		smsLayout = findViewById(R.id.sms_lay);
		emailLayout = findViewById(R.id.email_lay);
		
		smsContent = (EditText)findViewById(R.id.et_sms_content);
		emailSubject = (EditText)findViewById(R.id.et_email_subject);
		emailContent = (EditText)findViewById(R.id.et_email_content);
		
		revInfoView = findViewById(R.id.rev_info_view);
		revInfoText = (TextView)findViewById(R.id.tv_rev_info);
		
		revInfoView2 = findViewById(R.id.rev_info_view2);
		revInfoText2 = (TextView)findViewById(R.id.tv_rev_info2);
		
		memberDropDown = (TextView)findViewById(R.id.tv_drop_down2);
		groupDropDown = (TextView)findViewById(R.id.tv_drop_down1);
		
		editGroupButton = (TextView)findViewById(R.id.tv_edit_or_edit1);
		editMemberButton = (TextView)findViewById(R.id.tv_edit_or_edit2);
	}
	
	/**
	 * Run from each onResume. For each filter of the current mode that is in selection mode (type
	 * not 0), it replaces the static id map with the selection the DAO reports, which brings back
	 * picks made in ExtMembersActivity. It then rewrites both drop-down labels.
	 */
	public void refreshFilterTexts(){
		String groupFilterTypes[] = null;
		if(Constants.sendType == 1){
			groupFilterTypes = getResources().getStringArray(R.array.sms_group_users_filter);
		}else{
			groupFilterTypes = getResources().getStringArray(R.array.email_group_users_filter);
		}
		
		String memberFilterTypes[] = null;
		if(Constants.sendType == 1){
			memberFilterTypes = getResources().getStringArray(R.array.sms_member_users_filter);
		}else{
			memberFilterTypes = getResources().getStringArray(R.array.email_member_users_filter);
		}
		
		//get group data
		if(Constants.sendType == 1){
			// The map is replaced, not merged, so the DAO's stored selection flags are the single
			// source for these ids after a resume.
			if(Constants.selectedSMSGroupUserType != 0){
				GroupMemberDao groupMemberDao = new GroupMemberDao();
				Constants.selectedSMSGroupUserIds = groupMemberDao.getSelectedSmsUserIds(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
			}
			
			//get members data
			if(Constants.selectedSMSMemberUserType != 0){
				SmsMemberDao smsMemberDao = new SmsMemberDao();
				Constants.selectedSMSMembersIds = smsMemberDao.getSelectedIds(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
			}
		}else{
			if(Constants.selectedEmailGroupUserType != 0){
				GroupMemberDao groupMemberDao = new GroupMemberDao();
				Constants.selectedEmailGroupUserIds = groupMemberDao.getEmailSelectedUserIds(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
			}
			
			//get members data
			if(Constants.selectedEmailMemberUserType != 0){
				EmailMemberDao emailMemberDao = new EmailMemberDao();
				Constants.selectedEmailMembersIds = emailMemberDao.getSelectedUserIds(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
			}
		}
		
		// Type 0 shows a fixed string. Otherwise the label is entry 1 of the filter array plus the
		// count. Example: three selected members gives "<entry 1>(3)".
		if(Constants.sendType == 1){
			if(Constants.selectedSMSGroupUserType == 0){
				groupDropDown.setText(R.string.SmsSendActivity_str5);
			}else{
				String group = groupFilterTypes[1];
				group += "("+Constants.selectedSMSGroupUserIds.size()+")";
				groupDropDown.setText(group);
			}
			
			if(Constants.selectedSMSMemberUserType == 0){
				memberDropDown.setText(R.string.SendSMSorEmailActivity_str1);
			}else{
				String member = memberFilterTypes[1];
				member += "("+Constants.selectedSMSMembersIds.size()+")";
				memberDropDown.setText(member);
			}
		}else{
			if(Constants.selectedEmailGroupUserType == 0){
				groupDropDown.setText(R.string.EmailSendActivity_str9);
			}else{
				String group = groupFilterTypes[1];
				group += "("+Constants.selectedEmailGroupUserIds.size()+")";
				groupDropDown.setText(group);
			}
			
			if(Constants.selectedEmailMemberUserType == 0){
				memberDropDown.setText(R.string.SendSMSorEmailActivity_str3);
			}else{
				String member = memberFilterTypes[1];
				member += "("+Constants.selectedEmailMembersIds.size()+")";
				memberDropDown.setText(member);
			}
		}
	}
	
	/**
	 * Hides the keyboard first if it is showing, then clears ChatActivity.checkInPending before
	 * normal back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(!keyboardHidden)
	    {
	        keyboardHidden=true;
	        ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
		ChatActivity.checkInPending = false;
		super.onBackPressed();
	}

	/**
	 * Offline, the edit buttons and send show a network-error dialog and do nothing else. The icon
	 * handlers skip only the receiver request when offline.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// Group edit opens ExtMembersActivity with type 3 for SMS or 2 for email; member edit,
		// below, uses 1 and 0. Each passes the cached reply JSON for the mode, which is an empty
		// string if no reply has been accepted or cached yet.
		case R.id.tv_edit_or_edit1:
			if(Constants.isOffline){
				MyMessageDialog.Builder builder=new MyMessageDialog.Builder(this);  
				builder.setMessageRes(R.string.network_error);
				builder.setTitleRes(R.string.dialog_title);
				builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                      dialog.dismiss();  
                	}  
				});
				builder.setNegativeHidden(true);
				builder.buildAlertDialog().show();
				return;
			}
			if(Constants.sendType == 1){

				Intent intent = new Intent(this, ExtMembersActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("jsonData", smsReceiversJson);
				startActivity(intent);
			}else{
				//email
				Intent intent = new Intent(this, ExtMembersActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("jsonData", emailReceiversJson);
				startActivity(intent);
			}
			break;
			
		case R.id.tv_edit_or_edit2:
			if(Constants.isOffline){
				MyMessageDialog.Builder builder=new MyMessageDialog.Builder(this);  
				builder.setMessageRes(R.string.network_error);
				builder.setTitleRes(R.string.dialog_title);
				builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
	            @Override  
	            	public void onClick(DialogInterface dialog, int which) {  
	                  dialog.dismiss();  
	        		}  
				});
				builder.setNegativeHidden(true);
				builder.buildAlertDialog().show();
				return;
			}
			if(Constants.sendType == 1){

				Intent intent = new Intent(this, ExtMembersActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("jsonData", smsReceiversJson);
				startActivity(intent);
			}else{
				//email
				Intent intent = new Intent(this, ExtMembersActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("jsonData", emailReceiversJson);
				startActivity(intent);
			}
			break;
			
		case R.id.back_btn:			
			onBackPressed();
			break;
		// The keyboard is hidden up front; the flag is then true, so the repeated checks in each
		// branch do nothing.
		case R.id.tv_send:
			if(!keyboardHidden)
		    {
		        keyboardHidden=true;
		        ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		    }
			// SMS send. The draft is removed as soon as the offline check passes, before the
			// message is built or posted.
			if(Constants.sendType == 1){
				if(!keyboardHidden)
			    {
			        keyboardHidden=true;
			        ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			    }
				if(Constants.isOffline){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);  
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
		            @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				              dialog.dismiss();  
				        }  
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
			    }
				
				SmsSendActivity.drafts.remove(ChatActivity.currentGroup.getGroupId()+"");
				
				// Message what 78 carries the SMS text under "smsInfo", the mode under "sendType"
				// and, added after the JSON is built, the receivers under "receiverJson".
				Message msg = new Message();
				msg.what = 78;
				msg.getData().putString("smsInfo", smsContent.getText().toString());
				msg.getData().putInt("sendType", Constants.sendType);
				
				JSONObject jsonRoot = new JSONObject();
				if(Constants.sendType == 1){
					try{
						//add group receivers data
						if(Constants.selectedSMSGroupUserType == 0){
							jsonRoot.put("group_user_scope", 1);
						}else{
							if(Constants.selectedSMSGroupUserIds.size() == 0){
								jsonRoot.put("group_user_scope", 0);
							}else{
								jsonRoot.put("group_user_scope", 2);
								
							    Iterator<String> itor = Constants.selectedSMSGroupUserIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    // Map keys are not sent; only the Long values are sent, and null
							    // values are skipped.
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedSMSGroupUserIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("group_users", jsonNodeArray);
							}
						}
												
						//add sms member receivers data
						if(Constants.selectedSMSMemberUserType == 0){
							jsonRoot.put("sms_member_scope", 1);
						}else{
							if(Constants.selectedSMSMembersIds.size() == 0){
								jsonRoot.put("sms_member_scope", 0);
							}else{
								jsonRoot.put("sms_member_scope", 2);
								
							    Iterator<String> itor = Constants.selectedSMSMembersIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedSMSMembersIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("sms_members", jsonNodeArray);
							}
						}
						
						
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					try{
						//add group receivers data
						if(Constants.selectedEmailGroupUserType == 0){
							jsonRoot.put("group_user_scope", 1);
						}else{
							if(Constants.selectedEmailGroupUserIds.size() == 0){
								jsonRoot.put("group_user_scope", 0);
							}else{
								jsonRoot.put("group_user_scope", 2);
								
							    Iterator<String> itor = Constants.selectedEmailGroupUserIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedEmailGroupUserIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("group_users", jsonNodeArray);
							}
						}
						
						//add email member receivers data
						if(Constants.selectedEmailMemberUserType == 0){
							jsonRoot.put("email_member_scope", 1);
						}else{
							if(Constants.selectedEmailMembersIds.size() == 0){
								jsonRoot.put("email_member_scope", 0);
							}else{
								jsonRoot.put("email_member_scope", 2);
								
							    Iterator<String> itor = Constants.selectedEmailMembersIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedEmailMembersIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("email_members", jsonNodeArray);
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}

				// The receiver JSON is logged under "send_dev" before being attached.
				String receiverJson = jsonRoot.toString();
				Logger.log("send_dev", "sms email receiverJson="+receiverJson);
				msg.getData().putString("receiverJson", receiverJson);
				
				// Posted with a 600 ms delay. If ChatActivity has no handler, nothing is posted
				// and the screen still closes.
				if(ChatActivity.messageHandler!=null){
					ChatActivity.messageHandler.sendMessageDelayed(msg, 600);
				}
				ChatActivity.checkInPending = false;
				finish();
			}else{
				if(!keyboardHidden)
			    {
			        keyboardHidden=true;
			        ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			    }
				if(Constants.isOffline){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);  
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
		            @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				              dialog.dismiss();  
				        }  
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
			    }
				if(emailSubject.getText().toString().trim().equals("")){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);  
					builder.setMessageRes(R.string.EmailSendActivity_str4);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
		            @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				              dialog.dismiss();  
				        }  
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
				}
				
				if(emailContent.getText().toString().trim().equals("")){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);  
					builder.setMessageRes(R.string.EmailSendActivity_str5);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
		            @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				              dialog.dismiss();  
				        }  
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
				}
				EmailSendActivity.drafts.remove(ChatActivity.currentGroup.getGroupId()+"");
				Message msg = new Message();
				// Message what 79 carries "email_subject" and "email_content" as typed, untrimmed,
				// plus "sendType" and "receiverJson".
				msg.what = 79;
				msg.getData().putString("email_subject", emailSubject.getText().toString());
				msg.getData().putString("email_content", emailContent.getText().toString());
				msg.getData().putInt("sendType", Constants.sendType);
				
				JSONObject jsonRoot = new JSONObject();
				if(Constants.sendType == 1){
					try{
						//add group receivers data
						if(Constants.selectedSMSGroupUserType == 0){
							jsonRoot.put("group_user_scope", 1);
						}else{
							if(Constants.selectedSMSGroupUserIds.size() == 0){
								jsonRoot.put("group_user_scope", 0);
							}else{
								jsonRoot.put("group_user_scope", 2);
								
							    Iterator<String> itor = Constants.selectedSMSGroupUserIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedSMSGroupUserIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("group_users", jsonNodeArray);
							}
						}
												
						//add sms member receivers data
						if(Constants.selectedSMSMemberUserType == 0){
							jsonRoot.put("sms_member_scope", 1);
						}else{
							if(Constants.selectedSMSMembersIds.size() == 0){
								jsonRoot.put("sms_member_scope", 0);
							}else{
								jsonRoot.put("sms_member_scope", 2);
								
							    Iterator<String> itor = Constants.selectedSMSMembersIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedSMSMembersIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("sms_members", jsonNodeArray);
							}
						}
						
						
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					// Email receivers use the same scope encoding. The member part goes under
					// email_member_scope and email_members.
					try{
						//add group receivers data
						if(Constants.selectedEmailGroupUserType == 0){
							jsonRoot.put("group_user_scope", 1);
						}else{
							if(Constants.selectedEmailGroupUserIds.size() == 0){
								jsonRoot.put("group_user_scope", 0);
							}else{
								jsonRoot.put("group_user_scope", 2);
								
							    Iterator<String> itor = Constants.selectedEmailGroupUserIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedEmailGroupUserIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("group_users", jsonNodeArray);
							}
						}
						
						//add email member receivers data
						if(Constants.selectedEmailMemberUserType == 0){
							jsonRoot.put("email_member_scope", 1);
						}else{
							if(Constants.selectedEmailMembersIds.size() == 0){
								jsonRoot.put("email_member_scope", 0);
							}else{
								jsonRoot.put("email_member_scope", 2);
								
							    Iterator<String> itor = Constants.selectedEmailMembersIds.keySet().iterator();
								JSONArray jsonNodeArray = new JSONArray();
							    while(itor.hasNext()){
							    	String key = itor.next();
							    	Long value = Constants.selectedEmailMembersIds.get(key);
							    	if(value != null){
								    	JSONObject jsonNode = new JSONObject();
								    	jsonNode.put("id", value);
								    	jsonNodeArray.put(jsonNode);
							    	}
							    }
							    jsonRoot.put("email_members", jsonNodeArray);
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}

				String receiverJson = jsonRoot.toString();
				Logger.log("send_dev", "sms email receiverJson="+receiverJson);
				msg.getData().putString("receiverJson", receiverJson);
				
				if(ChatActivity.messageHandler!=null){
					ChatActivity.messageHandler.sendMessageDelayed(msg, 600);
				}
				ChatActivity.checkInPending = false;
				finish();
			}
			
			
			break;
		// Online, fresh SMS counts are requested on each tap, even when already in SMS mode; the
		// reply updates banners only if the mode is SMS by then.
		case R.id.iv_sms_icon:
			if(!Constants.isOffline){
				NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup.getGroupId(), 1);
			}
			if(!keyboardHidden)
		    {
		        keyboardHidden=true;
		        ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		    }
			// Switching to SMS is allowed only if the group's IndexScales list has an entry with
			// index 10. Without one, a dialog is shown and the mode stays unchanged.
			if(Constants.sendType != 1){
				boolean isSetting = false;
				try{
					for(int i=0;i<ChatActivity.currentGroup.getIndexScales().size();i++){
						IndexScale is = ChatActivity.currentGroup.getIndexScales().get(i);
						if(is.getIndex() == 10){
							isSetting = true;
							break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					// a failed lookup does not block switching
					isSetting = true;
				}
				if(!isSetting){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);  
					builder.setMessageRes(R.string.check_in_send_notification_str10);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
		            @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				              dialog.dismiss();  
				        }  
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
				}
				
				// Switching resets the SMS filters to the whole group (type 0) and an empty member
				// selection (type 1). Because these types were just set, the first banner depends
				// only on the counts and the second is always hidden.
				Constants.sendType = 1;
				smsIcon.setImageResource(R.mipmap.sms_blue);
				emailIcon.setImageResource(R.mipmap.email_grey);
				
				smsLayout.setVisibility(View.VISIBLE);
				emailLayout.setVisibility(View.GONE);
				
				Constants.selectedSMSMemberUserType = 1;
				Constants.selectedSMSGroupUserType = 0;
				Constants.selectedSMSGroupUserIds.clear();
				Constants.selectedSMSMembersIds.clear();
				
				groupDropDown.setText(R.string.SmsSendActivity_str5);
				editGroupButton.setText(R.string.SendSMSorEmailActivity_str4);
				
				if(Constants.selectedSMSGroupUserType == 0){
					if(allGroupMembersNums != availableGroupSmsNums){
						String info = getString(R.string.SendSMSorEmailActivity_str6);
						info = info.replace("[%1]", (allGroupMembersNums-availableGroupSmsNums)+"");
						revInfoText.setText(info);
						revInfoView.setVisibility(View.VISIBLE);
					}else{
						revInfoView.setVisibility(View.GONE);
					}
				}else{
					revInfoView.setVisibility(View.GONE);
				}
				
				if(Constants.selectedSMSMemberUserType == 0){
					if(allSmsMembersNums != availableSmsMembersNums){
						String info = getString(R.string.SendSMSorEmailActivity_str6);
						info = info.replace("[%1]", (allSmsMembersNums-availableSmsMembersNums)+"");
						revInfoText2.setText(info);
						revInfoView2.setVisibility(View.VISIBLE);
					}else{
						revInfoView2.setVisibility(View.GONE);
					}
				}else{
					revInfoView2.setVisibility(View.GONE);
				}
				
				// Type is 1 at this point, so the label is entry 1 of the filter array with "(0)".
				String smsMemberFilterTypes[] = getResources().getStringArray(R.array.sms_member_users_filter);
				if(Constants.selectedSMSMemberUserType == 0){
					memberDropDown.setText(smsMemberFilterTypes[0]);
				}else{
					memberDropDown.setText(smsMemberFilterTypes[1]+"("+Constants.selectedSMSMembersIds.size()+")");
				}
				
				editMemberButton.setText(R.string.SendSMSorEmailActivity_str5);
			}
			// Runs whether or not the mode changed, so tapping the active icon also refreshes the
			// button.
			updateSendButton();
			break;
		// Mirror of the SMS icon. It hides the keyboard before the request and requires an
		// IndexScale with index 11 before switching to email.
		case R.id.iv_email_icon:
			if(!keyboardHidden)
		    {
		        keyboardHidden=true;
		        ((InputMethodManager)(getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		    }
			if(!Constants.isOffline){
				NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup.getGroupId(), 2);
			}
			if(Constants.sendType != 2){
				boolean isSetting = false;
				try{
					for(int i=0;i<ChatActivity.currentGroup.getIndexScales().size();i++){
						IndexScale is = ChatActivity.currentGroup.getIndexScales().get(i);
						if(is.getIndex() == 11){
							isSetting = true;
							break;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					// a failed lookup does not block switching
					isSetting = true;
				}
				if(!isSetting){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);  
					builder.setMessageRes(R.string.check_in_send_notification_str11);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {  
		            @Override  
				        public void onClick(DialogInterface dialog, int which) {  
				              dialog.dismiss();  
				        }  
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
					return;
				}
				
				Constants.sendType = 2;
				smsIcon.setImageResource(R.mipmap.sms_grey);
				emailIcon.setImageResource(R.mipmap.email_blue);
				
				smsLayout.setVisibility(View.GONE);
				emailLayout.setVisibility(View.VISIBLE);
				
				Constants.selectedEmailGroupUserType = 0;
				Constants.selectedEmailMemberUserType = 1;
				Constants.selectedEmailGroupUserIds.clear();
				Constants.selectedEmailMembersIds.clear();
				
				if(Constants.selectedEmailGroupUserType == 0){
					if(allGroupMembersNums != availableGroupEmailNums){
						String info = getString(R.string.SendSMSorEmailActivity_str7);
						info = info.replace("[%1]", (allGroupMembersNums-availableGroupEmailNums)+"");
						revInfoText.setText(info);
						revInfoView.setVisibility(View.VISIBLE);
					}else{
						revInfoView.setVisibility(View.GONE);
					}
				}else{
					revInfoView.setVisibility(View.GONE);
				}
				
				if(Constants.selectedEmailMemberUserType == 0){
					if(allEmailMembersNums != availableEmailMembersNums){
						String info = getString(R.string.SendSMSorEmailActivity_str7);
						info = info.replace("[%1]", (allEmailMembersNums-availableEmailMembersNums)+"");
						revInfoText2.setText(info);
						revInfoView2.setVisibility(View.VISIBLE);
					}else{
						revInfoView2.setVisibility(View.GONE);
					}
				}else{
					revInfoView2.setVisibility(View.GONE);
				}
				
				groupDropDown.setText(R.string.EmailSendActivity_str9);
				editGroupButton.setText(R.string.SendSMSorEmailActivity_str4);
				
				String emailMemberFilterTypes[] = getResources().getStringArray(R.array.email_member_users_filter);
				if(Constants.selectedEmailMemberUserType == 0){
					memberDropDown.setText(emailMemberFilterTypes[0]);
				}else{
					memberDropDown.setText(emailMemberFilterTypes[1]+"("+Constants.selectedEmailMembersIds.size()+")");
				}
				
				editMemberButton.setText(R.string.SendSMSorEmailActivity_str5);
			}
			updateSendButton();
			break;
		// Shows a popup list of the current mode's group filter options over a dimmed window.
		// Picking an item sets the filter type, clears stored flags and updates the label, the
		// edit button and the banners.
		case R.id.tv_drop_down1:   
			String arr[] = null;
			if(Constants.sendType == 1){
				arr = getResources().getStringArray(R.array.sms_group_users_filter);
			}else{
				arr = getResources().getStringArray(R.array.email_group_users_filter);
			}
			RevFilterAdapter adapter=new RevFilterAdapter(this, arr);
	
			View groupView = LayoutInflater.from(this).inflate(R.layout.pop_sms_or_email_rev_filter_view, null);  
			final PopupWindow popupWindow = new PopupWindow(groupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
			   
			//点击空白处时，隐藏掉pop窗口  
			popupWindow.setOutsideTouchable(true);
			// Outside touches close the popup through setOutsideTouchable, focus and a background
			// drawable together, and the touch interceptor also dismisses on ACTION_OUTSIDE. Each
			// dismissal runs the listener below, which restores window alpha to 1.
			popupWindow.setFocusable(true);  
			popupWindow.setBackgroundDrawable(new BitmapDrawable());  
			   
			popupWindow.setTouchInterceptor(new OnTouchListener() {   
				@Override  
				public boolean onTouch(View v, MotionEvent event) {   
					if(event.getAction()==MotionEvent.ACTION_OUTSIDE){   
							popupWindow.dismiss();   
							Logger.log("popup_dev","popupWindow——setTouchInterceptor");
					        return true;   
					}
					return false;   
				}   
			});   
			
			OnDismissListener poponDismiss = new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			};
			popupWindow.setOnDismissListener(poponDismiss);
			
			ListView listView = (ListView)groupView.findViewById(R.id.lv_filter_type); 
			listView.setAdapter(adapter);  
			
			final String arr2[] = arr;
			listView.setOnItemClickListener(new OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Item 0 selects the whole group (type 0). Item 1 switches to selection mode
					// with a "(0)" label. Its id map is cleared only when coming from another
					// type, so picking item 1 twice keeps the map even though the label reads (0).
					if(Constants.sendType == 1){	
						if(arg2 == 0){
							groupDropDown.setText(arr2[0]);
							Constants.selectedSMSGroupUserType = 0;
						}else if(arg2 == 1){
							String group = arr2[1]+"(0)";
							groupDropDown.setText(group);
							
							if(Constants.selectedSMSGroupUserType != 1){
								Constants.selectedSMSGroupUserIds.clear();
							}
							Constants.selectedSMSGroupUserType = 1;
						}
						
						// Every pick clears the stored group selection flags for the mode. The
						// next refreshFilterTexts then reloads an empty map if the filter is in
						// selection mode.
						try{
							GroupMemberDao groupMemberDao = new GroupMemberDao();
							groupMemberDao.deselectAllSmsMembers(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						if(arg2 == 0){
							groupDropDown.setText(arr2[0]);
							Constants.selectedEmailGroupUserType = 0;
						}else if(arg2 == 1){
							String group = arr2[1]+"(0)";
							
							groupDropDown.setText(group);
							if(Constants.selectedEmailGroupUserType != 1){
								Constants.selectedEmailGroupUserIds.clear();
							}
							Constants.selectedEmailGroupUserType = 1;
						}
						
						try{
							GroupMemberDao groupMemberDao = new GroupMemberDao();
							groupMemberDao.deselectAllEmailMembers(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					// Item 0 sets edit button text str4 and recomputes both banners for the mode.
					// Item 1 sets str5 and hides only the first banner, because that banner
					// applies only to the whole-group filter.
					if(arg2 == 0){
						editGroupButton.setText(R.string.SendSMSorEmailActivity_str4);
						
						if(Constants.sendType == 1){
							if(Constants.selectedSMSGroupUserType == 0){
								if(allGroupMembersNums != availableGroupSmsNums){
									String info = getString(R.string.SendSMSorEmailActivity_str6);
									info = info.replace("[%1]", (allGroupMembersNums-availableGroupSmsNums)+"");
									revInfoText.setText(info);
									revInfoView.setVisibility(View.VISIBLE);
								}else{
									revInfoView.setVisibility(View.GONE);
								}
							}else{
								revInfoView.setVisibility(View.GONE);
							}
							
							if(Constants.selectedSMSMemberUserType == 0){
								if(allSmsMembersNums != availableSmsMembersNums){
									String info = getString(R.string.SendSMSorEmailActivity_str6);
									info = info.replace("[%1]", (allSmsMembersNums-availableSmsMembersNums)+"");
									revInfoText2.setText(info);
									revInfoView2.setVisibility(View.VISIBLE);
								}else{
									revInfoView2.setVisibility(View.GONE);
								}
							}else{
								revInfoView2.setVisibility(View.GONE);
							}
							
						}else{
							if(Constants.selectedEmailGroupUserType == 0){
								if(allGroupMembersNums != availableGroupEmailNums){
									String info = getString(R.string.SendSMSorEmailActivity_str7);
									info = info.replace("[%1]", (allGroupMembersNums-availableGroupEmailNums)+"");
									revInfoText.setText(info);
									revInfoView.setVisibility(View.VISIBLE);
								}else{
									revInfoView.setVisibility(View.GONE);
								}
							}else{
								revInfoView.setVisibility(View.GONE);
							}
							
							if(Constants.selectedEmailMemberUserType == 0){
								if(allEmailMembersNums != availableEmailMembersNums){
									String info = getString(R.string.SendSMSorEmailActivity_str7);
									info = info.replace("[%1]", (allEmailMembersNums-availableEmailMembersNums)+"");
									revInfoText2.setText(info);
									revInfoView2.setVisibility(View.VISIBLE);
								}else{
									revInfoView2.setVisibility(View.GONE);
								}
							}else{
								revInfoView2.setVisibility(View.GONE);
							}
						}
					}else{
						editGroupButton.setText(R.string.SendSMSorEmailActivity_str5);
						revInfoView.setVisibility(View.GONE);
					}
					
					// The button is refreshed before the popup closes; the close then restores the
					// window alpha.
					updateSendButton();
					popupWindow.dismiss();  
				}
				
			});	
			
			// Dimming is set before the popup shows. Alpha 0.5 stays until the dismiss listener
			// sets it back to 1.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.5f;
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			getWindow().setAttributes(params);
			
			popupWindow.showAtLocation(groupDropDown, Gravity.CENTER, 0,0);  

			break;
			
		// Same popup pattern for the member filter. Here the popup closes first, the stored member
		// flags are reset through SmsMemberDao or EmailMemberDao, and item 1 hides the second
		// banner instead of the first.
		case R.id.tv_drop_down2:   
			String arr3[] = null;
			if(Constants.sendType == 1){
				arr3 = getResources().getStringArray(R.array.sms_member_users_filter);
			}else{
				arr3 = getResources().getStringArray(R.array.email_member_users_filter);
			}
			RevFilterAdapter adapter2=new RevFilterAdapter(this, arr3);
	
			View groupView2 = LayoutInflater.from(this).inflate(R.layout.pop_sms_or_email_rev_filter_view, null);  
			final PopupWindow popupWindow2 = new PopupWindow(groupView2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
			   
			//点击空白处时，隐藏掉pop窗口  
			popupWindow2.setOutsideTouchable(true);
			popupWindow2.setFocusable(true);  
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());  
			   
			popupWindow2.setTouchInterceptor(new OnTouchListener() {   
				@Override  
				public boolean onTouch(View v, MotionEvent event) {   
					if(event.getAction()==MotionEvent.ACTION_OUTSIDE){   
							popupWindow2.dismiss();   
							Logger.log("popup_dev","popupWindow——setTouchInterceptor");
					        return true;  
					}
					return false;   
				}   
			});   
			
			OnDismissListener poponDismiss2 = new OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			};
			popupWindow2.setOnDismissListener(poponDismiss2);
			
			ListView listView2 = (ListView)groupView2.findViewById(R.id.lv_filter_type); 
			listView2.setAdapter(adapter2);  
			
			final String arr4[] = arr3;
			listView2.setOnItemClickListener(new OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					popupWindow2.dismiss();  
					if(Constants.sendType == 1){
						if(arg2 == 0){
							memberDropDown.setText(arr4[0]);
							Constants.selectedSMSMemberUserType = 0;
						}else if(arg2 == 1){
							String group = arr4[1]+"(0)";
							memberDropDown.setText(group);
							if(Constants.selectedSMSMemberUserType != 1){
								Constants.selectedSMSMembersIds.clear();
							}
							Constants.selectedSMSMemberUserType = 1;
						}
						
						try{
							SmsMemberDao smsMemberDao = new SmsMemberDao();
							smsMemberDao.resetSelectStatus(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						if(arg2 == 0){
							memberDropDown.setText(arr4[0]);
							Constants.selectedEmailMemberUserType = 0;
						}else if(arg2 == 1){
							String group = arr4[1]+"(0)";
							memberDropDown.setText(group);
							if(Constants.selectedEmailMemberUserType != 1){
								Constants.selectedEmailMembersIds.clear();
							}
							Constants.selectedEmailMemberUserType = 1;
						}
						
						try{
							EmailMemberDao emailMemberDao = new EmailMemberDao();
							emailMemberDao.clearSelectStatus(Constants.account, ChatActivity.currentGroup.getGroupId()+"");
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					if(arg2 == 0){
						editMemberButton.setText(R.string.SendSMSorEmailActivity_str4);
						
						if(Constants.sendType == 1){
							if(Constants.selectedSMSGroupUserType == 0){
								if(allGroupMembersNums != availableGroupSmsNums){
									String info = getString(R.string.SendSMSorEmailActivity_str6);
									info = info.replace("[%1]", (allGroupMembersNums-availableGroupSmsNums)+"");
									revInfoText.setText(info);
									revInfoView.setVisibility(View.VISIBLE);
								}else{
									revInfoView.setVisibility(View.GONE);
								}
							}else{
								revInfoView.setVisibility(View.GONE);
							}
							
							if(Constants.selectedSMSMemberUserType == 0){
								if(allSmsMembersNums != availableSmsMembersNums){
									String info = getString(R.string.SendSMSorEmailActivity_str6);
									info = info.replace("[%1]", (allSmsMembersNums-availableSmsMembersNums)+"");
									revInfoText2.setText(info);
									revInfoView2.setVisibility(View.VISIBLE);
								}else{
									revInfoView2.setVisibility(View.GONE);
								}
							}else{
								revInfoView2.setVisibility(View.GONE);
							}
							
						}else{
							if(Constants.selectedEmailGroupUserType == 0){
								if(allGroupMembersNums != availableGroupEmailNums){
									String info = getString(R.string.SendSMSorEmailActivity_str7);
									info = info.replace("[%1]", (allGroupMembersNums-availableGroupEmailNums)+"");
									revInfoText.setText(info);
									revInfoView.setVisibility(View.VISIBLE);
								}else{
									revInfoView.setVisibility(View.GONE);
								}
							}else{
								revInfoView.setVisibility(View.GONE);
							}
							
							if(Constants.selectedEmailMemberUserType == 0){
								if(allEmailMembersNums != availableEmailMembersNums){
									String info = getString(R.string.SendSMSorEmailActivity_str7);
									info = info.replace("[%1]", (allEmailMembersNums-availableEmailMembersNums)+"");
									revInfoText2.setText(info);
									revInfoView2.setVisibility(View.VISIBLE);
								}else{
									revInfoView2.setVisibility(View.GONE);
								}
							}else{
								revInfoView2.setVisibility(View.GONE);
							}
						}
					}else{
						editMemberButton.setText(R.string.SendSMSorEmailActivity_str5);
						revInfoView2.setVisibility(View.GONE);
					}
					
					updateSendButton();
				}
				
			});	
			
			WindowManager.LayoutParams params2 = getWindow().getAttributes();
			params2.alpha = 0.5f;
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			getWindow().setAttributes(params2);
			
			popupWindow2.showAtLocation(memberDropDown, Gravity.CENTER, 0,0);  

			break;
		}
	}
	

	/**
	 * Restores the same static defaults as onCreate, so the mode and selections from this screen
	 * do not carry over to the next user of Constants.
	 */
	@Override
	protected void onDestroy() {
		Constants.sendType = 1;
		
		Constants.selectedSMSGroupUserIds = new HashMap<String, Long>();
		Constants.selectedSMSGroupUserType = 0;
		
		Constants.selectedSMSMembersIds = new HashMap<String, Long>();
		Constants.selectedSMSMemberUserType = 1;
		
		Constants.selectedEmailGroupUserIds = new HashMap<String, Long>();
		Constants.selectedEmailGroupUserType = 0;
		
		Constants.selectedEmailMembersIds = new HashMap<String, Long>();
		Constants.selectedEmailMemberUserType = 1;
		
		// Pending reply messages are dropped, and the static handler is cleared only if it is
		// still this instance's. If another instance has already replaced it, that instance's
		// handler stays registered.
		if(ownInfoHandler != null){
			ownInfoHandler.removeCallbacksAndMessages(null);
		}
		if(infoHandler == ownInfoHandler){
			infoHandler = null;
		}
		
		super.onDestroy();
	}

	/**
	 * Reinstalls the keyboard listener, then reloads selections and refreshes the button. This
	 * also runs right after onCreate and after returning from ExtMembersActivity.
	 */
	@Override
	protected void onResume() {
		Constants.mContext = this;
		// judge is visible for keyboard.
		final View decorView = getWindow().getDecorView();
		if(keyboardListener != null){
			decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		}
		keyboardListener = new OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		    	Rect r = new Rect();
		        decorView.getWindowVisibleDisplayFrame(r);
		        // Visible-frame height divided by decor height; above 0.8 the keyboard counts as
		        // hidden. Example: decor 2000 px with a 1200 px visible frame gives 0.6, so the
		        // keyboard counts as shown.
		        double visiblediff = (double)(r.bottom - r.top) / decorView.getHeight();
		        if (visiblediff > 0.8) {
		            keyboardHidden = true;
		        } else {
		            keyboardHidden = false;
		        }
		        Logger.log("notice_dev", "isHidden="+keyboardHidden);
		    }
		};
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
		
		// Must follow any selection change made in ExtMembersActivity. The DAO reload here updates
		// the counts that updateSendButton then checks.
		refreshFilterTexts();
		updateSendButton();
		super.onResume();
	}

}
