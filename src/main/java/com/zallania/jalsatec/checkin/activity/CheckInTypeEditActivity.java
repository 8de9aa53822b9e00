/*
 * Lets the user create a new check-in template or edit an existing one: a subject, up to 30
 * options, a sound flag and a private flag. onCreate runs initViews, loadData, bindListeners and
 * updateSaveButton in that order, because loadData fills the views that initViews finds and the
 * listeners read state that both set up. On Save, the click handler builds a JSON request, sends
 * it through NoticeSender and stores the returned sequence number in createSeq or updateSeq. The
 * static resultHandler then receives the reply, forwards a CheckInTypeEntity to
 * CheckInTypeListActivity.messageHandler and closes the screen when the sequence matches. Each
 * option row writes its text into its own CheckInOption in optionItems, the list that canSave and
 * the request builder read.
 */
package com.zallania.jalsatec.checkin.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.CheckInOption;
import model.CheckInTypeEntity;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInTypeEditActivity extends BaseActivity implements Serializable{
	/**
	 * Created in loadData; messages with what 1 carry create replies and what 2 carry update
	 * replies. It is set to null just before the screen finishes after a matching successful
	 * reply.
	 */
	public static Handler resultHandler;
	LinearLayout addOptionLayout;
	EditText subjectEdit;
	TextView sendButton;
	View vibrateSplitView;
	ContentDialog loadingDialog;
	ImageView backButton, soundSwitch,privateSwitch;
	TextView titleView,privateInfoText;
	LinearLayout optionsLayout;
	RelativeLayout privateTemplateLayout;
	View privateSectionOne;
	View privateSectionTwo;
	/**
	 * keyboardHidden is kept up to date by the layout listener added in onResume. isModify becomes
	 * true when the intent carries a non-empty template JSON.
	 */
	boolean keyboardHidden = true, isModify = false;
	boolean layoutListenerAdded = false;
	/**
	 * Hold the values returned by the NoticeSender send calls. A reply whose msgSeq differs from
	 * these does not dismiss the loading dialog or finish the screen.
	 */
	int createSeq = 0, updateSeq = 0;
	/**
	 * Raw template JSON from the intent; null or empty selects create mode.
	 */
	String modifyJson = "";
	private String subjectText = "";
	private String originalSubject = "";
	/**
	 * Sent as "sound" 1 or 0; defaults to true in create mode and comes from the template in edit
	 * mode.
	 */
	private boolean soundOn = false;
	/**
	 * Sent as private_tpl_state 1 or 0, and also copied into the entity forwarded after a
	 * successful reply.
	 */
	boolean privateState = false;
	/**
	 * Holds one entry per visible option row, in row order. Blank entries stay in the list but are
	 * skipped by canSave and by the request builder.
	 */
	private List<CheckInOption> optionItems = new ArrayList<>();
	/**
	 * Read from check_in_tpl_id when editing; only update requests include it.
	 */
	long templateId=0;
	/**
	 * Both branches apply the same rule: the button is enabled and blue when canSave is true,
	 * otherwise disabled and grey. It is called after every subject or option edit and after each
	 * row deletion.
	 */
	public void updateSaveButton() {
		if (isModify) {
			if (canSave()) {
				sendButton.setEnabled(true);
				sendButton.setTextColor(getResources().getColor(R.color.blue));
			} else {
				sendButton.setEnabled(false);
				sendButton.setTextColor(getResources().getColor(R.color.gray));
			}
		} else {
			if (canSave()) {
				sendButton.setEnabled(true);
				sendButton.setTextColor(getResources().getColor(R.color.blue));
			} else {
				sendButton.setEnabled(false);
				sendButton.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}
	/**
	 * Must run after initViews and loadData, because the listeners use the views found there and
	 * the optionItems list filled there.
	 */
	public void bindListeners() {
		privateSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips privateState and swaps the icon and info text. The Save button is not
				// refreshed here because canSave ignores the private flag.
				if (privateState) {
					privateState=false;
					privateSwitch.setImageResource(R.mipmap.switch_off_icon);
					privateInfoText.setText(R.string.CheckInTypeEditActivity_str15);
				}else {
					privateState=true;
					privateSwitch.setImageResource(R.mipmap.switch_on_icon);
					privateInfoText.setText(R.string.CheckInTypeEditActivity_str16);
				}
			}
		});
		// Re-evaluates Save on every subject keystroke, since a blank subject blocks saving.
		subjectEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSaveButton();
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		addOptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This same object is captured by the row's watcher and delete handler, so
				// deleting the row removes exactly this entry from the list.
				final CheckInOption option = new CheckInOption();
				getOptions().add(option);

				// New rows are appended both to optionsLayout and to the end of the list, so row
				// order and list order stay aligned.
				final View optionView = getLayoutInflater().inflate(R.layout.check_in_type_edit_activity_option_editview, null);
				LinearLayout deleteLay = (LinearLayout) optionView.findViewById(R.id.lay_delete_option);
				final EditText editText = (EditText) optionView.findViewById(R.id.et_check_in_option);
				EmojiFilter emojiFilter = new EmojiFilter();
				// Option text is limited to 256 characters by the filter; the subject gets 512 in
				// initViews.
				emojiFilter.setMaxCharacterLength(256);
				editText.setFilters(new InputFilter[]{emojiFilter});
				deleteLay.setVisibility(View.VISIBLE);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Copies the whole current field text into the option on each change, so
						// the list always mirrors what the row shows.
						String optionStr = editText.getText().toString();
						option.setOption(optionStr);
						updateSaveButton();
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				// Focuses the new field so the user can type into it straight away.
				editText.requestFocus();
				editText.setText("");
				// Removing a row drops both the view and the list entry, then shows the add button
				// again once the count is below 30.
				deleteLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionsLayout.removeView(optionView);
						getOptions().remove(option);
						updateSaveButton();
						if (getOptions().size() < 30) {
							addOptionLayout.setVisibility(View.VISIBLE);
						}
					}
				});
				optionsLayout.addView(optionView);
				// Hides the add button once 30 options exist, so this button cannot add more than
				// that.
				if (getOptions().size() >= 30) {
					addOptionLayout.setVisibility(View.GONE);
				}
			}
		});

		soundSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the sound flag and its icon; canSave does not depend on it, so the button
				// state is left alone.
				if (isSoundOn()) {
					setSoundOn(false);
					soundSwitch.setImageResource(R.mipmap.switch_off_icon);
				} else {
					setSoundOn(true);
					soundSwitch.setImageResource(R.mipmap.switch_on_icon);
				}
			}
		});

		// The Save steps run in order: close the keyboard, stop if offline, reject duplicate
		// options, show the loading dialog, then build and send the request.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggleSoftInput toggles the keyboard, so it is only called while the layout
				// listener reports the keyboard open; calling it while closed would open it.
				if (!keyboardHidden) {
					keyboardHidden = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// When offline, nothing is sent and the loading dialog is never shown; only the
				// network error dialog appears.
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeEditActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(true);
					Dialog dialog = builder.create();
					dialog.show();
					return;
				}

				// option texts must be unique, ignoring case and surrounding blanks
				Map<String, String> uniqueOption = new HashMap<String, String>();
				// For example, options "Yes", "" and " yes " give the key "yes" for the first; the
				// blank row is skipped; the third trims and lowercases to "yes" again, so the
				// duplicate dialog shows and nothing is sent.
				String optionStr = "";
				for (int i = 0; i < getOptions().size(); i++) {
					optionStr = getOptions().get(i).getOption();
					if (optionStr.trim().equals("")) continue;
					if (uniqueOption.get(optionStr.trim().toLowerCase()) == null) {
						uniqueOption.put(optionStr.trim().toLowerCase(), "");
					} else {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeEditActivity.this);
						builder.setMessage(R.string.CheckInTypeEditActivity_str13);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setCancelable(true);
						Dialog dialog = builder.create();
						dialog.show();
						return;
					}
				}
				// The dialog stays open until a reply with a matching sequence arrives and
				// resultHandler dismisses it.
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				try {
					// Both branches build group_id from ChatActivity.currentGroup2 plus a
					// check_in_tpl object holding the trimmed subject, the sound and private flags
					// and the option list. Only the update branch adds check_in_tpl_id.
					if (isModify) {
						JSONObject mainObj = new JSONObject();
						mainObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
						JSONObject checkInTemplateObj = new JSONObject();
						checkInTemplateObj.put("check_in_tpl_subject", subjectEdit.getText().toString().trim());
						checkInTemplateObj.put("check_in_tpl_id", templateId);
						if (privateState)
						{
							checkInTemplateObj.put("private_tpl_state", 1);
						}else {
							checkInTemplateObj.put("private_tpl_state", 0);
						}
						if (isSoundOn())
							checkInTemplateObj.put("sound", 1);
						else
							checkInTemplateObj.put("sound", 0);
						JSONArray checkInTemplateOptionArray = new JSONArray();
						// The order sent is the index in the full list, blank rows included. For
						// example, options "A", "" and "B" send orders 0 and 2.
						for (int i = 0; i < getOptions().size(); i++) {
							CheckInOption b = getOptions().get(i);
							if (!b.getOption().trim().equals("")) {
								JSONObject option = new JSONObject();
								option.put("check_in_tpl_option", b.getOption().trim());
								option.put("check_in_tpl_option_order", i);
								checkInTemplateOptionArray.put(option);
							}
						}
						checkInTemplateObj.put("check_in_tpl_option_list", checkInTemplateOptionArray);
						mainObj.put("check_in_tpl", checkInTemplateObj);
						// Kept so that handleMessage can match the update reply to this request.
						updateSeq = NoticeSender.sendCheckInTemplateRequest(mainObj.toString());
					} else {
						JSONObject mainObj = new JSONObject();
						mainObj.put("group_id", ChatActivity.currentGroup2.getGroupId());
						JSONObject checkInTemplateObj = new JSONObject();
						checkInTemplateObj.put("check_in_tpl_subject", subjectEdit.getText().toString().trim());
						if (isSoundOn())
							checkInTemplateObj.put("sound", 1);
						else
							checkInTemplateObj.put("sound", 0);
						if (privateState)
						{
							checkInTemplateObj.put("private_tpl_state", 1);
						}else {
							checkInTemplateObj.put("private_tpl_state", 0);
						}
						JSONArray checkInTemplateOptionArray = new JSONArray();
						for (int i = 0; i < getOptions().size(); i++) {
							CheckInOption b = getOptions().get(i);
							if (!b.getOption().trim().equals("")) {
								JSONObject option = new JSONObject();
								option.put("check_in_tpl_option", b.getOption().trim());
								option.put("check_in_tpl_option_order", i);
								checkInTemplateOptionArray.put(option);
							}
						}
						checkInTemplateObj.put("check_in_tpl_option_list", checkInTemplateOptionArray);
						mainObj.put("check_in_tpl", checkInTemplateObj);
						// Kept so that handleMessage can match the create reply to this request.
						createSeq = NoticeSender.sendCheckInTplAdd(mainObj.toString());
					}
				} catch (Exception e) {
					// Any exception while building or sending closes the loading dialog and shows
					// the failure dialog, so the screen does not stay blocked.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					showSaveFailedDialog();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * Creates the cancelable loading dialog, reads the intent extras, fills the screen in edit or
	 * create mode, then installs resultHandler.
	 */
	public void loadData() {

		loadingDialog = new ContentDialog(CheckInTypeEditActivity.this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setCanceledOnTouchOutside(true);
		modifyJson = getIntent().getStringExtra("modifyCheckInTypeJson");
		// Used only in edit mode: when false, both private sections and the split view are hidden.
		boolean isSelectedCheckInCreateMySelf = getIntent().getBooleanExtra("isSelectedCheckInCreateMySelf",false);
		if (modifyJson != null && !modifyJson.equals("")) {
			isModify = true;
			titleView.setText(R.string.CheckInTypeEditActivity_str8);
			try {
				JSONObject jsonObjectParmeters = new JSONObject(modifyJson);
				JSONObject checkInTemplateObject = jsonObjectParmeters.getJSONObject("check_in_tpl");
				// check_in_tpl_id is read with getInt and widened into the long field.
				templateId=checkInTemplateObject.getInt("check_in_tpl_id");
				subjectText = checkInTemplateObject.getString("check_in_tpl_subject");
				try {
					// Parsed in its own try block so that a missing key leaves privateState false
					// and the switch at its layout default. A value other than 0 or 1 keeps
					// privateState false, and the icon shows off.
					int private_tpl_state=checkInTemplateObject.getInt("private_tpl_state");
					if(private_tpl_state==0)
					{
						privateState=false;
					}else if(private_tpl_state==1)
					{
						privateState=true;
					}
					if(privateState)
					{
						privateSwitch.setImageResource(R.mipmap.switch_on_icon);
						privateInfoText.setText(R.string.CheckInTypeEditActivity_str16);
					}else{
						privateSwitch.setImageResource(R.mipmap.switch_off_icon);
						privateInfoText.setText(R.string.CheckInTypeEditActivity_str15);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				originalSubject = new String(subjectText);
				JSONArray checkInTemplateOptionArray = checkInTemplateObject.getJSONArray("check_in_tpl_option_list");
				try {
					// Read in its own try block; a missing or non-1 value leaves sound off.
					int c = checkInTemplateObject.getInt("sound");
					if (c == 1)
						soundOn = true;
					else
						soundOn = false;
				} catch (Exception e) {
				}
				// Each option is parsed separately. An entry lacking its id, text or order is
				// skipped and the others are kept.
				for (int i = 0; i < checkInTemplateOptionArray.length(); i++) {
					try {
						JSONObject optionItem = checkInTemplateOptionArray.getJSONObject(i);
						int optionId = optionItem.getInt("check_in_tpl_option_id");
						String option = optionItem.getString("check_in_tpl_option");
						int order = optionItem.getInt("check_in_tpl_option_order");

						CheckInOption a = new CheckInOption();
						a.setOption(option);
						a.setOrder(order);
						a.setOptionId(optionId);
						optionItems.add(a);
					} catch (Exception e) {
						continue;
					}
				}
			} catch (Exception e) {
			}
			// Sorts the options ascending by their stored order before building rows, so the rows
			// show in saved order.
			OptionOrderComparator comparator = new OptionOrderComparator();
			Collections.sort(optionItems, comparator);
			for (int i = 0; i < optionItems.size(); i++) {
				final CheckInOption option = optionItems.get(i);

				final View optionView = getLayoutInflater().inflate(R.layout.check_in_type_edit_activity_option_editview, null);
				LinearLayout deleteLay = (LinearLayout) optionView.findViewById(R.id.lay_delete_option);
				final EditText editText = (EditText) optionView.findViewById(R.id.et_check_in_option);
				EmojiFilter emojiFilter = new EmojiFilter();
				emojiFilter.setMaxCharacterLength(256);
				editText.setFilters(new InputFilter[]{emojiFilter});
				// The text is set before the watcher is attached, so this initial fill does not
				// call updateSaveButton. The option already holds the same text.
				editText.setText(option.getOption());
				deleteLay.setVisibility(View.VISIBLE);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String optionStr = editText.getText().toString();
						option.setOption(optionStr);
						updateSaveButton();
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				deleteLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						optionsLayout.removeView(optionView);
						getOptions().remove(option);
						updateSaveButton();
						if (getOptions().size() < 30) {
							addOptionLayout.setVisibility(View.VISIBLE);
						}
					}
				});

				optionsLayout.addView(optionView);
				// A template that loads 30 or more options hides the add button.
				if (optionItems.size() >= 30) {
					addOptionLayout.setVisibility(View.GONE);
				}
			}
			// The subject watcher is attached later in bindListeners, so this fill does not
			// refresh the Save button; onCreate does that at the end.
			subjectEdit.setText(subjectText);
			if (soundOn)
				soundSwitch.setImageResource(R.mipmap.switch_on_icon);
			else
				soundSwitch.setImageResource(R.mipmap.switch_off_icon);
			if(!isSelectedCheckInCreateMySelf) {
				privateSectionOne.setVisibility(View.GONE);
				privateSectionTwo.setVisibility(View.GONE);
				vibrateSplitView.setVisibility(View.GONE);
			}

		} else {
			// Create mode starts with sound on, the private flag on and a single empty option row.
			isModify = false;
			titleView.setText(R.string.CheckInTypeEditActivity_str7);
			soundOn = true;
			soundSwitch.setImageResource(R.mipmap.switch_on_icon);
			optionItems.add(new CheckInOption());
			privateState=true;
			privateSwitch.setImageResource(R.mipmap.switch_on_icon);
			privateInfoText.setText(R.string.CheckInTypeEditActivity_str16);
			final CheckInOption option = optionItems.get(0);

			final View optionView = getLayoutInflater().inflate(R.layout.check_in_type_edit_activity_option_editview, null);
			LinearLayout deleteLay = (LinearLayout) optionView.findViewById(R.id.lay_delete_option);
			final EditText editText = (EditText) optionView.findViewById(R.id.et_check_in_option);
			EmojiFilter emojiFilter = new EmojiFilter();
			emojiFilter.setMaxCharacterLength(256);
			editText.setFilters(new InputFilter[]{emojiFilter});
			deleteLay.setVisibility(View.VISIBLE);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String optionStr = editText.getText().toString();
					option.setOption(optionStr);
					updateSaveButton();
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			deleteLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionsLayout.removeView(optionView);
					getOptions().remove(option);
					updateSaveButton();
					if (getOptions().size() < 30) {
						addOptionLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			optionsLayout.addView(optionView);
			if (optionItems.size() >= 30) {
				addOptionLayout.setVisibility(View.GONE);
			}
		}
		// what 1: result of a create request, what 2: result of an update request
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message carries jsonData and msgSeq in its data bundle. Any parse failure
				// drops the whole message through the catch below.
				int type = msg.what;
				try {
					if (type == 1) {
						String jsonData = msg.getData().getString("jsonData");
						int seqNum = msg.getData().getInt("msgSeq");
						JSONObject jsonObjectParmeters = new JSONObject(jsonData);
						int result = jsonObjectParmeters.getInt("result");
						// The value is unused, but a reply without group_id throws here and skips
						// the rest of the handling.
						jsonObjectParmeters.getLong("group_id");
						if (result == 1) {
							JSONObject checkInTemplateObject = jsonObjectParmeters.getJSONObject("check_in_tpl");
							long checkInTplId = checkInTemplateObject.getLong("check_in_tpl_id");
							String subject = checkInTemplateObject.getString("check_in_tpl_subject");
							// The entity takes the id and subject from the reply, the private flag
							// from this screen and Constants.shortNum. It is sent to the list
							// screen as message what 7 when that handler exists.
							CheckInTypeEntity checkInTypeEntity = new CheckInTypeEntity();
							checkInTypeEntity.setTemplateId(checkInTplId);
							checkInTypeEntity.setSubject(subject);
							if(privateState)
							{
								checkInTypeEntity.setPrivateState(1);
							}else {
								checkInTypeEntity.setPrivateState(0);
							}
							checkInTypeEntity.setShortNum(Constants.shortNum);
							if (CheckInTypeListActivity.messageHandler != null) {
								Message typeMsg = new Message();
								typeMsg.what = 7;
								typeMsg.getData().putSerializable("checkInTypeEntity", checkInTypeEntity);
								CheckInTypeListActivity.messageHandler.sendMessage(typeMsg);
							}
							if (loadingDialog != null && loadingDialog.isShowing()) {
								// The screen finishes only while the loading dialog shows and the
								// reply matches createSeq. Other replies still forward the entity
								// but leave the screen open.
								if (createSeq == seqNum) {
									resultHandler = null;
									finish();
								}
							}

						} else {
							// A result other than 1 shows the failure dialog whatever the sequence
							// number.
							showSaveFailedDialog();
						}
						// The dialog is dismissed here, after finish, for the matching reply.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							if (createSeq == seqNum) {
								loadingDialog.dismiss();
							}
						}
					} else if (type == 2) {
						// Mirrors the create branch, except that the reply is matched against
						// updateSeq.
						String jsonData = msg.getData().getString("jsonData");
						int seqNum = msg.getData().getInt("msgSeq");
						JSONObject jsonObjectParmeters = new JSONObject(jsonData);
						int result = jsonObjectParmeters.getInt("result");
						jsonObjectParmeters.getLong("group_id");
						if (result == 1) {
							JSONObject checkInTemplateObject = jsonObjectParmeters.getJSONObject("check_in_tpl");
							long checkInTplId = checkInTemplateObject.getLong("check_in_tpl_id");
							String subject = checkInTemplateObject.getString("check_in_tpl_subject");
							CheckInTypeEntity checkInTypeEntity = new CheckInTypeEntity();
							checkInTypeEntity.setTemplateId(checkInTplId);
							checkInTypeEntity.setSubject(subject);
							checkInTypeEntity.setShortNum(Constants.shortNum);
							if(privateState)
							{
								checkInTypeEntity.setPrivateState(1);
							}else {
								checkInTypeEntity.setPrivateState(0);
							}
							if (CheckInTypeListActivity.messageHandler != null) {
								Message typeMsg = new Message();
								typeMsg.what = 7;
								typeMsg.getData().putSerializable("checkInTypeEntity", checkInTypeEntity);
								CheckInTypeListActivity.messageHandler.sendMessage(typeMsg);
							}
							if (loadingDialog != null && loadingDialog.isShowing()) {
								if (updateSeq == seqNum) {
									resultHandler = null;
									finish();
								}
							}

						} else {
							showSaveFailedDialog();
						}
						if (loadingDialog != null && loadingDialog.isShowing()) {
							if (updateSeq == seqNum) {
								loadingDialog.dismiss();
							}
						}
					}
				} catch (Exception e) {
				}

				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Finds every view, shows the back and Save buttons, and limits the subject to 512 characters.
	 */
	public void initViews() {
		privateSectionOne=findViewById(R.id.lay_private1);
		privateSectionTwo=findViewById(R.id.lay_private2);
		vibrateSplitView = findViewById(R.id.vibrate_split_view);
		privateTemplateLayout=(RelativeLayout) findViewById(R.id.lay_private_template);
		privateSwitch=(ImageView) findViewById(R.id.iv_switch_private_template);
		privateInfoText=(TextView)findViewById(R.id.tv_switch_private_template_info);
		titleView = (TextView) findViewById(R.id.tv_common_title);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		sendButton = (TextView) findViewById(R.id.tv_send);
		sendButton.setText(R.string.Save);
		sendButton.setVisibility(View.VISIBLE);
		addOptionLayout = (LinearLayout) findViewById(R.id.lay_check_in_add_option);
		subjectEdit = (EditText) findViewById(R.id.et_check_in_subject);
		EmojiFilter emojiFilter = new EmojiFilter();
		emojiFilter.setMaxCharacterLength(512);
		subjectEdit.setFilters(new InputFilter[]{emojiFilter});
		optionsLayout = (LinearLayout) findViewById(R.id.options_lay);
		soundSwitch = (ImageView) findViewById(R.id.iv_switch_check_in_sound);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_check_in_type_edit);

		initViews();

		loadData();

		bindListeners();

		updateSaveButton();
	}

	/**
	 * Requires a non-blank subject and at least one non-blank option. For example, subject "Lunch"
	 * with options "" and " " counts 0 and returns false; adding "Rice" makes it return true.
	 */
	public boolean canSave() {
		if (subjectEdit.getText().toString().trim().equals(""))
			return false;
		int count = 0;
		for (int i = 0; i < optionItems.size(); i++) {
			CheckInOption b = optionItems.get(i);
			if (!b.getOption().trim().equals(""))
				count++;
		}
		if (count == 0)
			return false;
		return true;

	}

	@Override
	public void onBackPressed() {
		if (!keyboardHidden) {
			keyboardHidden = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		Constants.mContext = CheckInTypeEditActivity.this;
		final View decorView = getWindow().getDecorView();
		// Tracks whether the soft keyboard is open, for the Save and back handlers. A listener is
		// added on the first resume only.
		if (!layoutListenerAdded) {
		layoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visibleDisplayFrame = new Rect();
				decorView.getWindowVisibleDisplayFrame(visibleDisplayFrame);
				// the keyboard counts as hidden while more than 80% of the window is visible
				double visibleSize = (double) (visibleDisplayFrame.bottom - visibleDisplayFrame.top) / decorView.getHeight();
				// For example, with a window height of 2000, a visible frame of 1900 gives 0.95,
				// so the keyboard counts as hidden; a frame of 1200 gives 0.6, so it counts as
				// shown.
				if (visibleSize > 0.8) {
					keyboardHidden = true;
				} else {
					keyboardHidden = false;
				}
				Logger.log("jdoe", "isHidden=" + keyboardHidden);
			}
		});
		}
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
	}

	/**
	 * Sorts options by getOrder ascending: it returns 1 when the first option's order is at least
	 * the second's, and -1 otherwise.
	 */
	private class OptionOrderComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			CheckInOption b1 = (CheckInOption) o1;
			CheckInOption b2 = (CheckInOption) o2;
			if (b1.getOrder() >= b2.getOrder())
				return 1;
			else
				return -1;
		}
	}

	/** Shows the template-save failure in a dialog whose only button closes it. */
	private void showSaveFailedDialog() {
		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeEditActivity.this);
		builder.setMessage(R.string.CheckInTypeEditActivity_str10);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Returns the live list rather than a copy, so callers add to and remove from optionItems
	 * directly.
	 */
	private List<CheckInOption> getOptions() {
		return optionItems;
	}

	private boolean isSoundOn() {
		return soundOn;
	}

	private void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

}
