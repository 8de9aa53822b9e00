/*
 * Composes an SMS notice for the group held in ChatActivity.currentGroup2, or shows an earlier
 * notice read-only when one arrives in the intent extra "messageEntity". Text and recipient choice
 * are kept as a draft in the static drafts map, keyed by the group's receiver id, so reopening the
 * screen restores them. On an editable screen onCreate asks NoticeSender for recipient counts, and
 * receiverHandler fills the count labels when a reply arrives. Sending removes the draft, posts
 * the text and sendType to ChatActivity.messageHandler, and finishes. onResume and onPause pair up
 * to create and release a keyboard-visibility listener and a spell-checker session.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The spell-checker callbacks from SpellCheckerSessionListener are implemented empty, and the view
 * callback onClick handles only the back and send buttons.
 */
@SuppressLint("NewApi")
public class SmsSendActivity extends BaseActivity implements OnClickListener, SpellCheckerSessionListener {

    LinearLayout allGroupMembersLayout, checkLayout1, checkLayout2;
    LinearLayout previewLayout, toLayout;
    LinearLayout chooseRecipientsLayout;
    TextView titleView, groupCountView, allGroupMembersView;
    TextView smsCountView, smsMembersView, smsInfoView, sendButton;
    ImageView backButton;
    ImageView checkIcon1, checkIcon2;
    EditText messageInput;
	TextView tag1Label;
	TextView tag2Label;
	TextView tag3Label;
	TextView tagExtraLabel;
	ContentDialog loadingDialog;
	/**
	 * Static, so code outside this activity can post to it; it is created in initReceiverHandler
	 * and set back to null in onDestroy.
	 */
	public static Handler receiverHandler;

	/**
	 * Recipient counts from the latest successful receiver reply; each label shows them as
	 * "(available/all)", for example "(3/10)".
	 */
	int allGroupMembersNum = 0, availableGroupSmsNum = 0;
	int allSmsMembersNum = 0, availableSmsNum = 0;

	/**
	 * Set to true in onCreate when an existing notice is shown; setClickListeners then leaves the
	 * checkboxes and text watcher unattached.
	 */
	boolean readOnly = false;
	/**
	 * Shared by every instance and kept across launches; the key is the receiver id as a string,
	 * the value holds the text in messageContent and sendType in fileSize.
	 */
	public static Map<String, MessageEntity> drafts = new HashMap<>();
	/**
	 * Recipient choice: 0 is the first checkbox only, 1 the second only, 2 both, and -1 neither,
	 * which keeps the send button disabled.
	 */
	int sendType = 0;
	/**
	 * Kept current by keyboardListener; the back and send paths read it so that toggleSoftInput is
	 * only called while the keyboard is showing.
	 */
	boolean keyboardHidden = true;
    /**
     * Raw JSON of the last successful receiver reply, handed to ExtMembersActivity; it stays empty
     * until such a reply arrives.
     */
    String jsonData = "";

	/**
	 * Opened in onResume and closed in onPause; it may be null when no spell checker service is
	 * available.
	 */
	private SpellCheckerSession spellSession;

	/**
	 * Added in onResume and removed in onPause, so only one listener is registered on the decor
	 * view at a time.
	 */
	private OnGlobalLayoutListener keyboardListener;

    /**
     * Must run after findViews and after onCreate has set readOnly, because it attaches listeners
     * to the found views and skips the editing listeners for a read-only notice.
     */
    public void setClickListeners() {
    	
    	allGroupMembersLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While offline, only a single-button error dialog is shown and the member list is
                // not opened.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SmsSendActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
                // Passes jsonData, which is still empty if no receiver reply has arrived yet; type
                // 3 here and type 1 on previewLayout open the same activity.
                Intent intent = new Intent(SmsSendActivity.this, ExtMembersActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("jsonData", jsonData);
                startActivity(intent);
            }
    	});
    	
    	previewLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SmsSendActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
                Intent intent = new Intent(SmsSendActivity.this, ExtMembersActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("jsonData", jsonData);
                startActivity(intent);
			}
		});
		// Editing listeners are only attached on an editable screen; on a read-only one the
		// checkboxes and the input field get none.
		if (!readOnly) {
			checkLayout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Decodes sendType into the two checkbox states: 0 and 2 mean the first is
					// checked, 1 and 2 mean the second is.
					boolean checked1 = false, checked2 = false;

					if (sendType == 0 || sendType == 2)
						checked1 = true;

					if (sendType == 1 || sendType == 2)
						checked2 = true;
					// Flips only the first checkbox and re-encodes: from 2 (both) this gives
					// unchecked and checked, so sendType becomes 1; from 1 it gives 2; from 0 it
					// gives -1.
					checked1 = !checked1;

					if (checked1 && !checked2) {
						sendType = 0;

					} else if (!checked1 && checked2)
						sendType = 1;
					else if (checked1 && checked2)
						sendType = 2;
					else
						sendType = -1;

					if (sendType == 0) {
						checkIcon1.setImageResource(R.mipmap.iv_checked);
						checkIcon2.setImageResource(R.mipmap.iv_no_checked);
						groupCountView.setText("(" + availableGroupSmsNum + "/" + allGroupMembersNum + ")");
						smsCountView.setText("");
					} else if (sendType == 1) {
						checkIcon1.setImageResource(R.mipmap.iv_no_checked);
						checkIcon2.setImageResource(R.mipmap.iv_checked);
						groupCountView.setText("");
						smsCountView.setText("(" + availableSmsNum + "/" + allSmsMembersNum + ")");
					} else if (sendType == 2) {
						checkIcon1.setImageResource(R.mipmap.iv_checked);
						checkIcon2.setImageResource(R.mipmap.iv_checked);
						groupCountView.setText("(" + availableGroupSmsNum + "/" + allGroupMembersNum + ")");
						smsCountView.setText("(" + availableSmsNum + "/" + allSmsMembersNum + ")");
					} else {
						checkIcon1.setImageResource(R.mipmap.iv_no_checked);
						checkIcon2.setImageResource(R.mipmap.iv_no_checked);
						groupCountView.setText("");
						smsCountView.setText("");
					}

					// Stores the new choice in the group's draft, creating an entry without text
					// if none exists, so the choice survives leaving the screen.
					MessageEntity me = drafts.get("" + ChatActivity.currentGroup2.getReceiverId());
					if (me == null) {
						me = new MessageEntity();
						me.setFileSize((byte) sendType);
						drafts.put("" + ChatActivity.currentGroup2.getReceiverId(), me);
					} else {
						me.setFileSize((byte) sendType);
					}

					// Send is enabled only when the trimmed text is non-empty and at least one
					// checkbox is checked (sendType of 0 or more).
					if (messageInput.getText().toString().trim().equals("") || sendButton == null || sendType < 0) {
						if (sendButton != null) {
							sendButton.setEnabled(false);
							sendButton.setTextColor(getResources().getColor(R.color.gray));
						}
					} else {
						sendButton.setEnabled(true);
						sendButton.setTextColor(getResources().getColor(R.color.blue));
					}
				}
			});

			// Same as the first checkbox, except that it flips the second box.
			checkLayout2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean checked1 = false, checked2 = false;
					if (sendType == 0 || sendType == 2)
						checked1 = true;
					if (sendType == 1 || sendType == 2)
						checked2 = true;
					// From -1 (neither) this gives unchecked and checked, so sendType becomes 1;
					// from 0 it becomes 2, and from 2 it becomes 0.
					checked2 = !checked2;

					if (checked1 && !checked2)
						sendType = 0;
					else if (!checked1 && checked2)
						sendType = 1;
					else if (checked1 && checked2)
						sendType = 2;
					else
						sendType = -1;

					if (sendType == 0) {
						checkIcon1.setImageResource(R.mipmap.iv_checked);
						checkIcon2.setImageResource(R.mipmap.iv_no_checked);
						groupCountView.setText("(" + availableGroupSmsNum + "/" + allGroupMembersNum + ")");
						smsCountView.setText("");
					} else if (sendType == 1) {
						checkIcon1.setImageResource(R.mipmap.iv_no_checked);
						checkIcon2.setImageResource(R.mipmap.iv_checked);
						groupCountView.setText("");
						smsCountView.setText("(" + availableSmsNum + "/" + allSmsMembersNum + ")");
					} else if (sendType == 2) {
						checkIcon1.setImageResource(R.mipmap.iv_checked);
						checkIcon2.setImageResource(R.mipmap.iv_checked);
						groupCountView.setText("(" + availableGroupSmsNum + "/" + allGroupMembersNum + ")");
						smsCountView.setText("(" + availableSmsNum + "/" + allSmsMembersNum + ")");
					} else {
						checkIcon1.setImageResource(R.mipmap.iv_no_checked);
						checkIcon2.setImageResource(R.mipmap.iv_no_checked);
						groupCountView.setText("");
						smsCountView.setText("");
					}

					MessageEntity me = drafts.get("" + ChatActivity.currentGroup2.getReceiverId());
					if (me == null) {
						me = new MessageEntity();
						me.setFileSize((byte) sendType);
						drafts.put("" + ChatActivity.currentGroup2.getReceiverId(), me);
					} else {
						me.setFileSize((byte) sendType);
					}

					if (messageInput.getText().toString().trim().equals("") || sendButton == null || sendType < 0) {
						if (sendButton != null) {
							sendButton.setEnabled(false);
							sendButton.setTextColor(getResources().getColor(R.color.gray));
						}
					} else {
						sendButton.setEnabled(true);
						sendButton.setTextColor(getResources().getColor(R.color.blue));
					}

				}
			});

			// Each edit re-checks the send-button rule and saves the full text and the current
			// sendType into the group's draft.
			messageInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.toString().trim().equals("") || sendButton == null || sendType < 0) {
						if (sendButton != null) {
							sendButton.setEnabled(false);
							sendButton.setTextColor(getResources().getColor(R.color.gray));
						}
					} else {
						sendButton.setEnabled(true);
						sendButton.setTextColor(getResources().getColor(R.color.blue));
					}

					MessageEntity me = drafts.get("" + ChatActivity.currentGroup2.getReceiverId());
					if (me == null) {
						me = new MessageEntity();
						me.setMessageContent(s.toString());
						me.setFileSize((byte) sendType);
						drafts.put("" + ChatActivity.currentGroup2.getReceiverId(), me);
					} else {
						me.setFileSize((byte) sendType);
						me.setMessageContent(s.toString());
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		// These two go through the activity's own onClick, which switches on the view id.
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

	}
    
    /**
     * Created in onCreate before any receiver request is sent; it only acts on what == 1 messages
     * whose Bundle holds the reply JSON under "data".
     */
    public void initReceiverHandler() {
    	receiverHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                    	// Closes the loading dialog before parsing, so it also closes when the
                    	// reply cannot be parsed.
                    	if(loadingDialog!=null&&loadingDialog.isShowing())
                    		loadingDialog.dismiss();
                    	
                    	String str = msg.getData().getString("data");
                    	JSONObject job = new JSONObject(str);
                    	int result = job.getInt("result");
                    	// getLong throws JSONException when "group_id" is missing or not a number,
                    	// so such a reply ends in the catch block and leaves the counts unchanged.
                    	job.getLong("group_id");
                    	int type = job.getInt("type");
						// Only a type 1 reply with result 1 updates the counts; any other reply
						// only closes the dialog.
						if (type == 1) {
							if(result==1){
								// Kept so the member-list screens receive the same reply the
								// counts came from.
								jsonData = str;
								allGroupMembersNum = job.getInt("all_group_members_nums");
								availableGroupSmsNum = job.getInt("avaliable_group_members_sms_nums");
								allSmsMembersNum = job.getInt("all_sms_members_nums");
								availableSmsNum = job.getInt("avaliable_sms_members_nums");
								
								// Only the checked sides show counts; with sendType -1 both labels
								// are cleared.
								if (sendType == 0) {
									groupCountView.setText("(" + availableGroupSmsNum + "/" + allGroupMembersNum + ")");
									smsCountView.setText("");
								} else if (sendType == 1) {
									groupCountView.setText("");
									smsCountView.setText("(" + availableSmsNum + "/" + allSmsMembersNum + ")");
								} else if (sendType == 2) {
									groupCountView.setText("(" + availableGroupSmsNum + "/" + allGroupMembersNum + ")");
									smsCountView.setText("(" + availableSmsNum + "/" + allSmsMembersNum + ")");
								} else {
									groupCountView.setText("");
									smsCountView.setText("");
								}
								
							}
						}
                    	
					} catch (JSONException e) {
						Logger.log("devuser", "sms_or_email_receivers_info_res error=" + e.toString());
						e.printStackTrace();
					}
                }
                super.handleMessage(msg);
            }
        };
    }
    
    /**
     * Both count labels start empty until a receiver reply fills them.
     */
    public void findViews() {
    	
    	groupCountView = (TextView) findViewById(R.id.tv_sms_rev_info1);
    	smsCountView = (TextView) findViewById(R.id.tv_sms_rev_info2);
    	groupCountView.setText("");
    	smsCountView.setText("");
    	allGroupMembersLayout = (LinearLayout)findViewById(R.id.preview_all_group_members);
    	checkIcon2 = (ImageView) findViewById(R.id.iv_check2);
		checkIcon1 = (ImageView) findViewById(R.id.iv_check1);
		checkLayout1 = (LinearLayout) findViewById(R.id.lay_check1);
		checkLayout2 = (LinearLayout) findViewById(R.id.lay_check2);
		chooseRecipientsLayout = (LinearLayout) findViewById(R.id.lay_choose_rev);
		previewLayout = (LinearLayout) findViewById(R.id.preview_lay);
		chooseRecipientsLayout = (LinearLayout) findViewById(R.id.lay_choose_rev);
		allGroupMembersView = (TextView) findViewById(R.id.tv_all_group_members);
		smsMembersView = (TextView) findViewById(R.id.tv_sms_members);
		smsInfoView = (TextView) findViewById(R.id.tv_sms_info);
		messageInput = (EditText) findViewById(R.id.et_sms);
		titleView = (TextView) findViewById(R.id.tv_common_title);
		titleView.setText(R.string.SmsSendActivity_str2);
		tag1Label = (TextView) findViewById(R.id.tv_tag1);
		sendButton = (TextView) findViewById(R.id.tv_send);
		sendButton.setText(R.string.Send);
		sendButton.setVisibility(View.VISIBLE);
		backButton = (ImageView) findViewById(R.id.back_btn);
		tag3Label = (TextView) findViewById(R.id.tv_tag3);
		tag2Label = (TextView) findViewById(R.id.tv_tag2);
        toLayout = (LinearLayout)findViewById(R.id.to_lay);
		
    }
    
    /**
     * Clears ChatActivity.checkInPending before leaving, as the send path also does.
     */
    @Override
	public void onBackPressed() {
    	ChatActivity.checkInPending = false;
    	if(!keyboardHidden){
    		keyboardHidden = true;
    		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput toggles, so it is called only while keyboardHidden says the keyboard
            // is showing; calling it otherwise could open the keyboard.
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    	}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:{
			
			onBackPressed();
			break;
		}
            
		// The send button is enabled only under the rule used in onCreate and the listeners, but
		// this path does not check text or sendType again.
		case R.id.tv_send: {

            if(!keyboardHidden){
        		keyboardHidden = true;
        		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        	}
            // Offline sends stop here, so the draft is kept and the screen stays open.
            if (Constants.isOffline) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SmsSendActivity.this);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
                return;
            }
            // The draft is dropped before handing off, so reopening this group's screen starts
            // empty.
            drafts.remove("" + ChatActivity.currentGroup2.getReceiverId());
            Message m = new Message();
            // Message 78 carries the typed text under "smsInfo" and the choice under "sendType" to
            // ChatActivity's handler.
            m.what = 78;
            m.getData().putString("smsInfo", messageInput.getText().toString());
            m.getData().putInt("sendType", sendType);
            if (ChatActivity.messageHandler != null)
                ChatActivity.messageHandler.sendMessageDelayed(m, 100 * 6);
			ChatActivity.checkInPending = false;
			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Chooses one of three modes: an existing notice from the intent shown read-only, a restored
	 * draft, or a fresh screen with the first checkbox checked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_send);
        Constants.mContext = this;

        findViews();
		// The handler is created before either request below is sent.
		initReceiverHandler();

		MessageEntity me = drafts.get("" + ChatActivity.currentGroup2.getReceiverId());

		// An intent notice takes precedence over any stored draft for the same group.
		MessageEntity messageEntity = (MessageEntity) getIntent().getSerializableExtra("messageEntity");
		if (null != messageEntity) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			sendButton.setVisibility(View.GONE);
			messageInput.setEnabled(false);

			// The notice's fileSize holds its sendType, using the same encoding as the drafts.
			sendType = messageEntity.getFileSize();
			smsInfoView.setText(messageEntity.getMessageContent());
			smsInfoView.setVisibility(View.VISIBLE);
			tag1Label.setTextColor(this.getResources().getColor(R.color.normal_black_color));
			smsInfoView.setTextColor(this.getResources().getColor(R.color.describe_info_color));
			allGroupMembersLayout.setVisibility(View.INVISIBLE);
			messageInput.setVisibility(View.GONE);
			checkLayout1.setVisibility(View.GONE);
			checkLayout2.setVisibility(View.GONE);
			previewLayout.setVisibility(View.GONE);
			chooseRecipientsLayout.setVisibility(View.GONE);
			titleView.setText(R.string.SmsSendActivity_str7);

			// Shows only the row or rows matching the notice's recipients, with the checkbox icons
			// hidden, so they read as labels rather than controls.
			if (sendType == 0) {
				tag2Label.setVisibility(View.VISIBLE);
				checkIcon1.setVisibility(View.GONE);
				checkLayout1.setVisibility(View.VISIBLE);
			} else if (sendType == 1) {
				tag3Label.setVisibility(View.VISIBLE);
				checkIcon2.setVisibility(View.GONE);
				checkLayout2.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.GONE);
			} else if (sendType == 2) {
				tag3Label.setVisibility(View.INVISIBLE);
				tag2Label.setVisibility(View.VISIBLE);
				checkIcon1.setVisibility(View.GONE);
				checkIcon2.setVisibility(View.GONE);
				checkLayout1.setVisibility(View.VISIBLE);
				checkLayout2.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.GONE);
			}
			toLayout.setVisibility(View.GONE);
			chooseRecipientsLayout.setVisibility(View.VISIBLE);
            // Read by setClickListeners at the end of onCreate to skip the editing listeners.
            readOnly = true;

		} else if (me != null && me.getMessageContent() != null) {

			// A draft is restored only if it has text; a draft holding just a checkbox choice
			// falls through to the fresh-screen branch, which resets sendType to 0.
			sendType = me.getFileSize();
			messageInput.setText(me.getMessageContent());
			messageInput.setSelection(me.getMessageContent().length());

			checkLayout1.setEnabled(true);
			checkLayout2.setEnabled(true);

			if (sendType == 0) {
				checkIcon1.setImageResource(R.mipmap.iv_checked);
				checkIcon2.setImageResource(R.mipmap.iv_no_checked);
			} else if (sendType == 1) {
				checkIcon1.setImageResource(R.mipmap.iv_no_checked);
				checkIcon2.setImageResource(R.mipmap.iv_checked);
			} else if (sendType == 2) {
				checkIcon1.setImageResource(R.mipmap.iv_checked);
				checkIcon2.setImageResource(R.mipmap.iv_checked);
			} else {
				checkIcon1.setImageResource(R.mipmap.iv_no_checked);
				checkIcon2.setImageResource(R.mipmap.iv_no_checked);
				groupCountView.setText("");
				smsCountView.setText("");
			}
			// Counts are requested only while online; offline the labels stay empty and no loading
			// dialog appears.
			if (!Constants.isOffline) {
				loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();
				NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getReceiverId(), 1);
			}

		} else {

			// A fresh screen defaults to the first checkbox only.
			sendType = 0;
			checkLayout1.setEnabled(true);
			checkLayout2.setEnabled(true);
			checkIcon1.setImageResource(R.mipmap.iv_checked);
			groupCountView.setText("");
			smsCountView.setText("");

			readOnly = false;

			if (!Constants.isOffline) {
				loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.show();
				NoticeSender.requestSmsEmailReceivers(ChatActivity.currentGroup2.getReceiverId(), 1);
			}

		}
		try {

			// Sets the initial send-button state, since restored text sets no state until the
			// watcher is attached below.
			if (messageInput.getText().toString().trim().equals("") || sendButton == null || sendType < 0) {
				if (sendButton != null) {
					sendButton.setEnabled(false);
					sendButton.setTextColor(getResources().getColor(R.color.gray));
				}
			} else {
				sendButton.setEnabled(true);
				sendButton.setTextColor(getResources().getColor(R.color.blue));
			}

		} catch (Exception e) {
		}
    	// Attached last, so restoring the draft text above does not trigger the text watcher.
    	setClickListeners();
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference to this activity's handler, which as an inner class holds the
		// activity.
		receiverHandler=null;
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// Releases what onResume created, so that each resume starts with a new session and a
		// single listener.
		if (null != spellSession)
			spellSession.close();
		if (keyboardListener != null) {
			getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
			keyboardListener = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		// A null locale with the final argument true makes the session use the system's
		// spell-checker language settings.
		spellSession = tsm.newSpellCheckerSession(null, null, this, true);
		try {

			if (messageInput.getText().toString().trim().equals("") || sendButton == null || sendType < 0) {
				if (sendButton != null) {
					sendButton.setEnabled(false);
					sendButton.setTextColor(getResources().getColor(R.color.gray));
				}
			} else {
				sendButton.setEnabled(true);
				sendButton.setTextColor(getResources().getColor(R.color.blue));
			}

		} catch (Exception e) {
		}
		final View decorView = getWindow().getDecorView();
        keyboardListener = new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // the soft keyboard counts as hidden while more than 80% of the window is visible
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // Visible height divided by window height: for a 2000 px window with 1100 px
                // visible this is 0.55, so the keyboard counts as showing.
                double visibilityPercent = (rect.bottom - rect.top)/ (double)decorView.getHeight();
                if(visibilityPercent > 0.8){
                	keyboardHidden = true;
                }else{
                	keyboardHidden = false;
                }
                Logger.log("devuser", "isHidden="+keyboardHidden);
                
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        super.onResume();
		// finish() does not end this method, so the notice to NoticeSender below still runs for a
		// screen that is closing.
		if (!Constants.isActive || !Constants.isInGroup) {
			finish();
		}
		// Resets Constants.backgroundUnReadCount and sends what == 5 to NoticeSender's handler, if
		// that handler exists.
		if (NoticeSender.handler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}
	}

	/**
	 * The session opened in onResume gets suggestion results here and in onGetSuggestions, and
	 * both ignore them.
	 */
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {

	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {

	}

}
