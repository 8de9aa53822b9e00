/*
 * Lets the user review and edit a check-in, either a template or a safety check-in, described by
 * JSON passed in the intent, then sends it to the current chat group and handles the server's
 * reply. loadIntentData parses that JSON into the subject field and the static options list,
 * builds one editable row per option and installs the static checkInHandler. setListeners wires
 * the subject, add-option, sound and send controls, and every text change calls updateSendButton,
 * which enables sending only when hasValidContent passes. Sending goes through showSendConfirm,
 * which rejects duplicate options; template check-ins then go to a settings screen, while safety
 * check-ins are confirmed and posted as JSON through NoticeSender. The reply reaches
 * checkInHandler, which stores or forwards the resulting message, updates MainActivity's shared
 * last-message maps and closes intermediate screens.
 */
package com.zallania.jalsatec.checkin.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInTypeDetailsActivity extends BaseActivity {

   ImageView backButton;

   TextView sendButton, titleView;

   /**
    * Static handler, reassigned on every loadIntentData call, that processes check-in send replies
    * arriving as what == 1 messages whose data bundle holds a "jsonData" string.
    */
   public static Handler checkInHandler;

   EditText subjectInput;

   LinearLayout optionsContainer, addOptionButton;

   ImageView soundSwitch;

   ContentDialog loadingDialog;

   /**
    * Raw JSON of the check-in being edited, read from the "modifyCheckInTypeJson" extra; null or
    * empty means nothing is prefilled.
    */
   String modifyJson = "";

   /**
    * Id read from the JSON, either safety_check_in_id or check_in_tpl_id depending on
    * isSafetyCheckIn; it is sent back under the same key and stays 0 when no JSON was given.
    */
   long checkInId = 0;

   /**
    * subjectText is the subject parsed from the JSON and subjectCopy a separate copy of it taken
    * at load; both stay empty when parsing fails before the subject is read.
    */
   private String subjectText = "", subjectCopy = "";

   /**
    * Sound flag shown by soundSwitch and sent as 1 or 0; it starts false and stays false when the
    * JSON has no readable "sound" value.
    */
   private boolean soundOn = false;

   /**
    * Comes from the "isShowSafetyCheckIn" extra and switches the JSON key names for both parsing
    * and sending, makes subject and options read-only, and skips the settings screen when sending.
    */
   boolean isSafetyCheckIn = false;

   /**
    * Static list holding the option texts that validation, duplicate checking and sending read;
    * text watchers keep it in sync with the edit rows. Being static, it is shared across
    * instances, which is why onCreate replaces it before anything else runs.
    */
   public static List<model.CheckInOption> options = new ArrayList<>();

   private final int defaultState = 1;

   /**
    * Orders options by ascending getOrder value. Ties return 0, and Collections.sort is stable, so
    * options with equal orders keep the order they were parsed in; orders 3, 1, 2 come out as 1,
    * 2, 3.
    */
   private class OptionComparator implements Comparator {

      @Override
      public int compare(Object arg0, Object arg1) {

         model.CheckInOption option1 = (model.CheckInOption) arg0;
         model.CheckInOption option2 = (model.CheckInOption) arg1;

         return option1.getOrder() > option2.getOrder() ? 1 : (option1.getOrder() < option2.getOrder() ? -1 : 0);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The order below matters: options is cleared before loadIntentData fills it, initViews must
      // run first because loading writes into titleView, subjectInput and soundSwitch, and
      // updateSendButton runs last so the button reflects the loaded subject and options.
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_check_in_type_details);

      options = new ArrayList<>();
      initViews();
      loadIntentData();
      setListeners();
      updateSendButton();

      // With the "isStartSafetyCheckIn" extra, the check-in is sent at once with the loaded data,
      // skipping both the duplicate check and the confirm dialog in showSendConfirm.
      if (getIntent().getBooleanExtra("isStartSafetyCheckIn", false))
         sendCheckIn();
   }

   @Override
   protected void onResume() {

      // Constants.mContext is set before super.onResume, so code reading it afterwards, such as
      // the reply handler's instanceof checks, sees this screen as current.
      Constants.mContext = this;

      super.onResume();

      // When Constants.isActive is false, the screen closes on every resume instead of being
      // shown.
      if (!Constants.isActive) {
         finish();
      }
   }

   public void initViews() {

      titleView = findViewById(R.id.tv_common_title);

      backButton = findViewById(R.id.back_btn);
      backButton.setVisibility(View.VISIBLE);

      sendButton = findViewById(R.id.tv_send);
      sendButton.setText(R.string.CheckInTypeDetailsActivity_str2);
      sendButton.setVisibility(View.VISIBLE);

      addOptionButton = findViewById(R.id.lay_check_in_add_option);

      subjectInput = findViewById(R.id.et_check_in_subject);

      // The subject is capped at 512 characters through EmojiFilter's maximum length; option rows
      // use 256.
      EmojiFilter emojiFilter = new EmojiFilter();
      emojiFilter.setMaxCharacterLength(512);
      subjectInput.setFilters(new InputFilter[] {emojiFilter});

      optionsContainer = findViewById(R.id.options_lay);

      soundSwitch = findViewById(R.id.iv_switch_check_in_sound);
   }

   public void loadIntentData() {

      // The loading dialog is created here rather than in initViews; sendCheckIn and the safety
      // confirm show it, and the reply handler dismisses it. It can be cancelled by back or by an
      // outside touch, so the user is never locked out while waiting.
      loadingDialog = new ContentDialog(CheckInTypeDetailsActivity.this, R.layout.view_tips_loading2);
      loadingDialog.setCancelable(true);
      loadingDialog.setCanceledOnTouchOutside(true);

      modifyJson = getIntent().getStringExtra("modifyCheckInTypeJson");

      isSafetyCheckIn = getIntent().getBooleanExtra("isShowSafetyCheckIn", false);

      // Prefilling happens only for a non-empty JSON string; otherwise the title, subject, options
      // and add button keep their layout defaults.
      if (modifyJson != null && !modifyJson.equals("")) {

         titleView.setText(R.string.CheckInTypeDetailsActivity_str1);

         try {

            // Both branches read the same structure under different key prefixes: a root object
            // ("safety_check_in" or "check_in_tpl") holding an id, a subject, an option array and
            // an optional sound value. A missing root key or field throws to the outer catch,
            // which skips the rest of parsing but still sorts and renders whatever options were
            // already added.
            JSONArray array = null;

            if (isSafetyCheckIn) {

               JSONObject json = new JSONObject(modifyJson);
               JSONObject item = json.getJSONObject("safety_check_in");
               checkInId = item.getInt("safety_check_in_id");
               subjectText = item.getString("safety_check_in_name");

               // The id comes from getInt and widens into the long field, so an id beyond int
               // range makes getInt throw and parsing stops at this point.
               subjectCopy = new String(subjectText);

               array = item.getJSONArray("safety_check_in_option_list");

               // Only a sound value of exactly 1 turns sound on; a missing or non-numeric value
               // leaves soundOn unchanged (false) without aborting the parse.
               try {
                  if (item.getInt("sound") == 1) {
                     soundOn = true;
                  } else {
                     soundOn = false;
                  }

               } catch (Exception e) {
               }

               // Each option is parsed inside its own try, so one malformed entry is dropped while
               // the others still load; for example, an entry missing its order field is skipped.
               for (int j = 0; j < array.length(); j++) {

                  try {
                     JSONObject obj = array.getJSONObject(j);
                     int optionId = obj.getInt("safety_check_in_option_id");
                     String optionText = obj.getString("safety_check_in_option");
                     int optionOrder = obj.getInt("safety_check_in_option_order");

                     model.CheckInOption opt = new model.CheckInOption();
                     opt.setOption(optionText);
                     opt.setOrder(optionOrder);
                     opt.setOptionId(optionId);
                     options.add(opt);

                  } catch (Exception e) {
                  }
               }
            } else {
               JSONObject json = new JSONObject(modifyJson);
               JSONObject item = json.getJSONObject("check_in_tpl");
               checkInId = item.getInt("check_in_tpl_id");
               subjectText = item.getString("check_in_tpl_subject");

               subjectCopy = new String(subjectText);

               array = item.getJSONArray("check_in_tpl_option_list");

               try {
                  if (item.getInt("sound") == 1) {
                     soundOn = true;
                  } else {
                     soundOn = false;
                  }

               } catch (Exception e) {
               }

               // Same per-option parsing as the safety branch, using the template key names.
               for (int j = 0; j < array.length(); j++) {

                  try {
                     JSONObject obj = array.getJSONObject(j);
                     int optionId = obj.getInt("check_in_tpl_option_id");
                     String optionText = obj.getString("check_in_tpl_option");
                     int optionOrder = obj.getInt("check_in_tpl_option_order");

                     model.CheckInOption opt = new model.CheckInOption();
                     opt.setOption(optionText);
                     opt.setOrder(optionOrder);
                     opt.setOptionId(optionId);
                     options.add(opt);

                  } catch (Exception e) {
                  }
               }
            }
         } catch (Exception e) {
         }

         // sort the options
         OptionComparator optionComparator = new OptionComparator();
         // Sorting by the server's order values fixes the order of the rows built below; later,
         // sending numbers options by their list position, not by these values.
         Collections.sort(options, optionComparator);

         subjectInput.setText(subjectText);

         if (soundOn) {
            soundSwitch.setImageResource(R.mipmap.switch_on_icon);
         } else {
            soundSwitch.setImageResource(R.mipmap.switch_off_icon);
         }

         // Builds one row per loaded option. Each row captures its own option object, so its
         // watcher and delete button act on that entry of the list even after other rows are
         // removed.
         for (int i = 0; i < options.size(); i++) {

            final model.CheckInOption option = options.get(i);

            final View optionView =
                  getLayoutInflater().inflate(R.layout.check_in_type_edit_activity_option_editview, null);

            LinearLayout optionDelete = optionView.findViewById(R.id.lay_delete_option);

            final EditText editQuestion = optionView.findViewById(R.id.et_check_in_option);

            EmojiFilter emojiFilter_option = new EmojiFilter();
            emojiFilter_option.setMaxCharacterLength(256);
            editQuestion.setFilters(new InputFilter[] {emojiFilter_option});

            editQuestion.setText(option.getOption());

            // Safety check-in options are read-only: no delete button, editing disabled, and
            // multi-line display so long texts wrap.
            if (isSafetyCheckIn) {
               optionDelete.setVisibility(View.GONE);
               editQuestion.setEnabled(false);
               editQuestion.setSingleLine(false);
            } else {
               optionDelete.setVisibility(View.VISIBLE);
            }

            editQuestion.addTextChangedListener(new TextWatcher() {
               @Override
               public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                  // The whole field text is copied into the option on every change, so the list,
                  // not the views, is what validation and sending read.
                  option.setOption(editQuestion.getText().toString());
                  updateSendButton();
               }

               @Override
               public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

               @Override
               public void afterTextChanged(Editable arg0) {}

            });

            optionDelete.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // The view and the list entry are removed together so they stay aligned; the add
                  // button reappears once the count drops below the 30-option cap, for example 30
                  // to 29.
                  optionsContainer.removeView(optionView);
                  options.remove(option);
                  updateSendButton();

                  if (options.size() < 30) {
                     addOptionButton.setVisibility(View.VISIBLE);
                  }
               }
            });

            optionsContainer.addView(optionView);
         }

         try {
            // Shows the add button only below 30 options, for example 29 loaded options allow one
            // more and 30 hide it. For safety check-ins the block below hides it regardless.
            if (options != null && options.size() < 30) {
               addOptionButton.setVisibility(View.VISIBLE);
            } else {
               addOptionButton.setVisibility(View.GONE);
            }
         } catch (Exception e) {
         }
      }

      // Applies even without JSON, so a safety check-in screen never allows editing the subject or
      // adding options.
      if (isSafetyCheckIn) {
         subjectInput.setEnabled(false);
         subjectInput.setSingleLine(false);
         addOptionButton.setVisibility(View.GONE);
      }

      // handles the server's reply to a check-in send request
      checkInHandler = new Handler() {
         // Only what == 1 is handled. The reply JSON must hold "result" and "group_id";
         // "result_desc" is optional and stays empty when absent. Any exception in the outer parse
         // drops the reply without feedback.
         public void handleMessage(Message msg) {

            try {

               if (msg.what == 1) {

                  int msgseq = msg.getData().getInt("msgSeq");
                  String json = msg.getData().getString("jsonData");

                  JSONObject obj = new JSONObject(json);
                  final int result = obj.getInt("result");
                  final long group_id = obj.getLong("group_id");
                  String result_desc = "";

                  try {
                     result_desc = obj.getString("result_desc");
                  } catch (Exception e) {
                  }

                  // The loading dialog is dismissed only when the user is inside the chat of the
                  // group the reply names; a reply for another group leaves it up.
                  if (Constants.isInGroup) {
                     if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                           loadingDialog.dismiss();
                        }
                     }
                  }

                  // result == 1 is success and needs "notice_msg_id" and a "check_in" object with
                  // "check_in_subject" and "check_in_id"; any other result takes the error-dialog
                  // branch below.
                  if (result == 1) {

                     long notice_msg_id = obj.getLong("notice_msg_id");

                     JSONObject checkInObj = obj.getJSONObject("check_in");

                     String check_in_subject = checkInObj.getString("check_in_subject");

                     long check_in_id = checkInObj.getLong("check_in_id");

                     // Only the check-in id is set on this entity, and it is not passed on
                     // anywhere in the handler.
                     model.CheckInEntity checkInEntity = new model.CheckInEntity();
                     checkInEntity.setCheckInId(check_in_id);

                     if (NoticeGroupsActivity.noticeHandler != null) {
                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
                     }

                     try {

                        // Failures from here until the matching catch are only logged, yet the
                        // success branch still goes on to close screens and finish below. Missing
                        // sender fields or "sound" abort storing the message.
                        long send_time = checkInObj.getLong("send_time");
                        String sender_alias = checkInObj.getString("sender_alias");
                        String sender_name = checkInObj.getString("sender_name");
                        long sender_user_id = checkInObj.getLong("sender_user_id");
                        int sound = checkInObj.getInt("sound");

                        MessageEntity messageEntity = new MessageEntity();
                        messageEntity.setSenderName(sender_name);
                        messageEntity.setSenderShortNum(sender_user_id);
                        // send_time is divided by 1000 before storing, turning a millisecond value
                        // into seconds; for example 1234567000 becomes 1234567.
                        messageEntity.setSendTime(send_time / 1000);
                        messageEntity.setMessageTime(send_time / 1000);
                        messageEntity.setMessageContent(check_in_subject);
                        messageEntity.setReadFlag((byte) 1);
                        messageEntity.setMessageType((byte) 100);
                        messageEntity.setMessageId(notice_msg_id);
                        messageEntity.setGroupId(group_id);
                        // For this message, cacheTime carries the check-in id (as the check-in
                        // dialog reads it) and localPath the raw check-in JSON; the check-in id is
                        // also where MessageDao and the chat rows look for it.
                        messageEntity.setCacheTime(check_in_id);
                        messageEntity.setCheckInId(check_in_id);
                        messageEntity.setLocalPath(checkInObj.toString());

                        // With the read flag set to 1 just above, the alias replaces the sender
                        // name only when the alias is non-empty and groupTypeMap holds 0 for this
                        // group id.
                        if (messageEntity.getReadFlag() == 0 && sender_alias != null && !sender_alias.equals("")) {
                           messageEntity.setFavorite(true);
                        } else if (messageEntity.getReadFlag() == 1 && sender_alias != null && !sender_alias.equals("")
                              && NoticeGroupsActivity.groupTypeMap.get(group_id + "") != null
                              && NoticeGroupsActivity.groupTypeMap.get(group_id + "") == 0) {
                           messageEntity.setSenderName(sender_alias);
                           messageEntity.setShowAlias(true);
                        }

                        // The entity goes to the main screen as a what == 33 message, whatever
                        // screen is current.
                        if (MainActivity.mainHandler != null) {
                           Message msg2 = new Message();
                           msg2.what = 33;
                           msg2.getData().putSerializable("messageEntity", messageEntity);
                           MainActivity.mainHandler.sendMessage(msg2);
                        }

                        MessageDao messageDao = new MessageDao();
                        // When a chat screen is current, the message goes to the chat handler as
                        // what == 10, but only if MessageDao does not already hold a check-in
                        // message with this group, check-in id and message id; nothing is written
                        // to the database on this path.
                        if (Constants.mContext instanceof ChatActivity) {
                           boolean existMessage = false;
                           existMessage =
                                 messageDao.isCheckInMessageExist(messageEntity.getGroupId(), check_in_id, notice_msg_id);

                           if (ChatActivity.messageHandler != null && !existMessage) {
                              Message msgCache = Message.obtain();
                              Bundle b = new Bundle();
                              b.putSerializable("message", messageEntity);
                              msgCache.setData(b);
                              msgCache.what = 10;
                              ChatActivity.messageHandler.sendMessage(msgCache);
                           }
                        } else {
                           // On any other screen the message is stored through MessageDao, again
                           // only if it is not already there, so a repeated reply does not create
                           // a second row.
                           GroupEntity groupEntity = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
                           boolean existMessage = false;

                           existMessage =
                                 messageDao.isCheckInMessageExist(messageEntity.getGroupId(), check_in_id, notice_msg_id);

                           if (!existMessage) {
                              messageDao.insertMessage(messageEntity, Constants.account);
                           }

                           // The group's last message is replaced only by a newer timestamp, so an
                           // older reply cannot overwrite a later message. If the group is not yet
                           // in groupMap, the candidate goes to pendingLastMessageMap under the
                           // same newer-wins rule.
                           groupEntity = MainActivity.groupMap.get(messageEntity.getGroupId() + "");
                           if (groupEntity != null) {

                              MessageEntity tempMessageEntity = groupEntity.getLastMessageEntity();
                              if (tempMessageEntity != null) {
                                 if (tempMessageEntity.getTimestamp() < messageEntity.getTimestamp()) {
                                    groupEntity.setLastMessageEntity(messageEntity);
                                 }
                              } else {
                                 groupEntity.setLastMessageEntity(messageEntity);
                              }

                           } else {

                              MessageEntity tempMessageEntity =
                                    MainActivity.pendingLastMessageMap.get(messageEntity.getGroupId() + "");
                              if (tempMessageEntity == null) {
                                 MainActivity.pendingLastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);
                              } else {
                                 if (tempMessageEntity.getTimestamp() < messageEntity.getTimestamp()) {
                                    MainActivity.pendingLastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);
                                 }
                              }

                              DebugLog.log("jdoe", "GetMessage setLastMessageEntity groupEntity==null");
                           }

                           // Unlike the two maps above, lastMessageMap is overwritten
                           // unconditionally, so it always ends up holding this message.
                           MainActivity.lastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);

                           if (Constants.mContext != null) {
                              // When the user is in this message's group chat, the chat handler
                              // also receives the entity as what == 67.
                              if (Constants.isInGroup) {
                                 if (ChatActivity.currentGroup2 != null
                                       && messageEntity.getGroupId() == ChatActivity.currentGroup2.getGroupId()) {
                                    if (ChatActivity.messageHandler != null) {
                                       Message msg2 = new Message();
                                       msg2.what = 67;
                                       msg2.getData().putSerializable("messageEntity", messageEntity);
                                       ChatActivity.messageHandler.sendMessage(msg2);
                                    }
                                 }
                              }
                           }

                           // The main handler gets what == 30 on every pass through this path; the
                           // notice list handler gets what == 3 only when it is the current
                           // screen.
                           if (MainActivity.mainHandler != null) {
                              MainActivity.mainHandler.sendEmptyMessage(30);
                           }

                           if (Constants.mContext instanceof NoticeGroupsActivity) {
                              if (NoticeGroupsActivity.noticeHandler != null) {
                                 NoticeGroupsActivity.noticeHandler.sendEmptyMessage(3);
                              }
                           }
                        }

                        // While the app is in the background, the badge is reset to
                        // Constants.backgroundUnReadCount.
                        if (BackgroundViewModel.isAppInBackground) {
                           NoticeSender.resetBadge(Constants.mContext, Constants.backgroundUnReadCount);
                        }
                     } catch (Exception e) {
                        Logger.log("jdoe", "check in info error=" + e.toString());
                     }

                     // Closing screens and finishing happen only when the reply belongs to the
                     // chat group now open; otherwise this screen stays open after a successful
                     // send.
                     if (Constants.isInGroup) {
                        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {

                           if (CheckInTypeListActivity.messageHandler != null) {
                              CheckInTypeListActivity.messageHandler.sendEmptyMessage(8);
                           }

                           // close the intermediate screens, keeping the main and chat screens
                           for (int aa = 0; aa < Constants.activities.size(); aa++) {

                              // Every activity whose class is not in this keep list is finished if
                              // needed and dropped from Constants.activities. This screen is in
                              // the list, so it is finished separately below.
                              if (!Constants.activities.get(aa).getClass().getName()
                                    .equals(MainActivity.class.getName())
                                    && !Constants.activities.get(aa).getClass().getName()
                                    .equals(NoticeGroupsActivity.class.getName())
                                    && !Constants.activities.get(aa).getClass().getName()
                                    .equals(MeActivity.class.getName())
                                    && !Constants.activities.get(aa).getClass().getName()
                                    .equals(FastAlertActivity.class.getName())
                                    && !Constants.activities.get(aa).getClass().getName()
                                    .equals(BusinessMainActivity.class.getName())
                                    && !Constants.activities.get(aa).getClass().getName()
                                    .equals(ChatActivity.class.getName())
                                    && !Constants.activities.get(aa).getClass().getName()
                                    .equals(CheckInTypeDetailsActivity.class.getName())
                                    && !Constants.activities.get(aa).getClass().getName()
                                    .equals(MyiPassWebViewActivity.class.getName())) {
                                 DebugLog.log("jdoe",
                                       "remove getClassName()" + Constants.activities.get(aa).getClass().getName());
                                 if (!Constants.activities.get(aa).isFinishing()) {
                                    Constants.activities.get(aa).finish();
                                    Constants.activities.remove(aa);
                                 } else {
                                    Constants.activities.remove(aa);
                                 }

                                 // Removing at index aa shifts later entries down by one, so aa is
                                 // stepped back to revisit the same index; with list [A, B, C] and
                                 // B removed, the next pass checks C at B's old index.
                                 aa--;
                              }
                           }

                           // Clears the chat screen's pending flag before this screen closes
                           // itself.
                           ChatActivity.checkInPending = false;

                           CheckInTypeDetailsActivity.this.finish();

                        }
                     }
                  } else {

                     if (Constants.isInGroup) {
                        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == group_id) {

                           // Error texts are shown only when the reply belongs to the open chat
                           // group. ERROR_MEMBER_PERMISSION and ONGONING_CHECK_IN, matched exactly
                           // as spelled, get their own messages, and every other description,
                           // including an empty one, gets the generic message.
                           if (result_desc.equals("ERROR_MEMBER_PERMISSION")) {
                              MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
                              builder.setMessageRes(R.string.CheckInTypeDetailsActivity_str4);
                              builder.setTitleRes(R.string.dialog_title);
                              builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                 }
                              });
                              builder.setNegativeHidden(true);
                              builder.buildAlertDialog().show();
                           } else if (result_desc.equals("ONGONING_CHECK_IN")) {
                              MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
                              builder.setMessageRes(R.string.CheckInTypeDetailsActivity_str5);
                              builder.setTitleRes(R.string.dialog_title);
                              builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                 }
                              });
                              builder.setNegativeHidden(true);
                              builder.buildAlertDialog().show();
                           } else {

                              MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
                              builder.setMessageRes(R.string.CheckInTypeDetailsActivity_str3);
                              builder.setTitleRes(R.string.dialog_title);
                              builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                 }
                              });
                              builder.setNegativeHidden(true);
                              builder.buildAlertDialog().show();

                           }
                        }
                     }
                  }

               }
            } catch (Exception e) {
            }
            // The base handler runs for every message, including those with other what values and
            // those whose parsing failed.
            super.handleMessage(msg);
         }
      };
   }

   public void setListeners() {
      // Subject edits only refresh the send button; the subject itself is read straight from
      // subjectInput at send time.
      subjectInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            updateSendButton();
         }

         @Override
         public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

         @Override
         public void afterTextChanged(Editable arg0) {}

      });

      addOptionButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // The new option goes into the list before its row exists. Its watcher, delete action
            // and the 30-option cap work exactly as for loaded rows.
            final model.CheckInOption option = new model.CheckInOption();
            options.add(option);

            final View optionView =
                  getLayoutInflater().inflate(R.layout.check_in_type_edit_activity_option_editview, null);

            LinearLayout optionDelete = optionView.findViewById(R.id.lay_delete_option);

            final EditText editQuestion = optionView.findViewById(R.id.et_check_in_option);

            EmojiFilter emojiFilter = new EmojiFilter();
            emojiFilter.setMaxCharacterLength(256);
            editQuestion.setFilters(new InputFilter[] {emojiFilter});

            optionDelete.setVisibility(View.VISIBLE);

            editQuestion.addTextChangedListener(new TextWatcher() {
               @Override
               public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                  option.setOption(editQuestion.getText().toString());
                  updateSendButton();
               }

               @Override
               public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

               @Override
               public void afterTextChanged(Editable arg0) {}

            });

            // Focus moves to the new row so the user can type at once; setText("") starts the
            // field empty.
            editQuestion.requestFocus();
            editQuestion.setText("");

            optionDelete.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  optionsContainer.removeView(optionView);
                  options.remove(option);
                  updateSendButton();

                  if (options.size() < 30) {
                     addOptionButton.setVisibility(View.VISIBLE);
                  }
               }
            });

            optionsContainer.addView(optionView);

            // Hides the add button once this addition reaches the cap; for example the 30th option
            // hides it and deleting one brings it back.
            if (options.size() >= 30) {
               addOptionButton.setVisibility(View.GONE);
            }
         }

      });

      soundSwitch.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // Toggles soundOn and the icon together, so the image always matches the value that
            // will be sent.
            if (soundOn) {
               soundOn = false;
               soundSwitch.setImageResource(R.mipmap.switch_off_icon);
            } else {
               soundOn = true;
               soundSwitch.setImageResource(R.mipmap.switch_on_icon);
            }
         }
      });

      sendButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // The send button never sends directly; showSendConfirm checks connectivity and
            // duplicates first.
            showSendConfirm();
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
    * Builds and posts the check-in request without confirmation. When Constants.isOffline is set,
    * it shows a network error and returns before the loading dialog appears.
    * ChatActivity.currentGroup2 must be set; any exception while building the JSON is caught and
    * nothing is sent.
    */
   public void sendCheckIn() {

      if (Constants.isOffline) {

         MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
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

      if (loadingDialog != null) {
         loadingDialog.show();
      }

      try {
         JSONObject obj = new JSONObject();
         obj.put("group_id", ChatActivity.currentGroup2.getGroupId());

         JSONObject object = new JSONObject();

         // The id goes under the same key family it was loaded from, so the server can tell a
         // safety check-in from a template.
         if (isSafetyCheckIn) {
            object.put("safety_check_in_id", checkInId);
         } else {
            object.put("check_in_tpl_id", checkInId);
         }

         object.put("check_in_subject", subjectInput.getText().toString().trim());

         if (soundOn) {
            object.put("sound", 1);
         } else {
            object.put("sound", 0);
         }

         JSONArray array = new JSONArray();
         // Blank options are skipped, but each kept option's order is its list index, so gaps are
         // possible; texts ["A", " ", "C"] are sent with orders 0 and 2.
         for (int i = 0; i < options.size(); i++) {
            model.CheckInOption op = options.get(i);
            if (!op.getOption().trim().equals("")) {
               JSONObject opObject = new JSONObject();
               opObject.put("check_in_option", op.getOption().trim());
               opObject.put("check_in_option_order", i);
               array.put(opObject);
            }
         }

         object.put("check_in_option_list", array);

         boolean nicknameExists = false;
         boolean avatarUrlExists = false;

         // Chooses sender fields from the current group. showName defaults to the invite code.
         // With shareMode 0 and a non-blank announcement, both alias and name are the
         // announcement. With a non-zero shareMode and a non-blank avatar URL, the alias is the
         // avatar URL and the name stays the invite code. Otherwise the alias is empty. For
         // example, shareMode 1 with announcement "X" and avatar "Y" gives alias "Y".
         String showName = ChatActivity.currentGroup2.getInviteCode();
         if (ChatActivity.currentGroup2.getAnnouncement() != null
               && !ChatActivity.currentGroup2.getAnnouncement().trim().equals("")) {
            if (ChatActivity.currentGroup2.getShareMode() == 0) {
               nicknameExists = true;
               showName = ChatActivity.currentGroup2.getAnnouncement();
            }
         }

         if (ChatActivity.currentGroup2.getAvatarUrl() != null
               && !ChatActivity.currentGroup2.getAvatarUrl().trim().equals("")) {
            if (ChatActivity.currentGroup2.getShareMode() != 0) {
               avatarUrlExists = true;
            }
         }

         if (nicknameExists) {
            object.put("sender_alias", ChatActivity.currentGroup2.getAnnouncement());
         } else if (avatarUrlExists) {
            object.put("sender_alias", ChatActivity.currentGroup2.getAvatarUrl());
         } else {
            object.put("sender_alias", "");
         }

         object.put("sender_name", showName);
         object.put("sender_user_id", Constants.shortNum);

         obj.put("check_in", object);

         // The payload holds the group id, the check-in object and the device UUID. The reply
         // comes back through checkInHandler.
         obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));

         NoticeSender.requestCheckInSend(obj.toString());

      } catch (Exception e) {
      }
   }

   /**
    * The button stays visible in both states; only its enabled state and its colour, blue or gray,
    * show whether the content is sendable.
    */
   public void updateSendButton() {

      if (hasValidContent()) {
         sendButton.setVisibility(View.VISIBLE);
         sendButton.setEnabled(true);
         sendButton.setTextColor(getResources().getColor(R.color.blue));
      } else {
         sendButton.setVisibility(View.VISIBLE);
         sendButton.setEnabled(false);
         sendButton.setTextColor(getResources().getColor(R.color.gray));
      }
   }

   /**
    * True only for a non-blank trimmed subject plus at least one option whose trimmed text is
    * non-blank; a subject with only blank options returns false. It assumes every option in the
    * list has non-null text.
    */
   public boolean hasValidContent() {

      if (subjectInput.getText().toString().trim().equals("")) {
         return false;
      }

      int count = 0;
      for (int i = 0; i < options.size(); i++) {
         model.CheckInOption op = options.get(i);
         if (!op.getOption().trim().equals("")) {
            count++;
         }
      }

      if (count == 0) {
         return false;
      }

      return true;
   }

   public void showSendConfirm() {

      // Same offline guard as sendCheckIn, applied before any duplicate check or screen change.
      if (Constants.isOffline) {

         MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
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

      // Detects duplicates by trimmed text, so " A" and "A " count as the same option; the first
      // repeat found shows an error and stops the send. Blank options are ignored here, just as in
      // sending.
      Map<String, String> optionMap = new HashMap<>();

      for (int i = 0; i < options.size(); i++) {

         model.CheckInOption option = options.get(i);
         String optionText = option.getOption();

         if (!optionText.trim().equals("")) {
            if (optionMap.get(optionText.trim()) != null) {
               MyMessageDialog.Builder builder =
                     new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
               builder.setMessageRes(R.string.CheckInTypeEditActivity_str13);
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
            } else {
               optionMap.put(optionText.trim(), "");
            }
         }
      }

      // Template check-ins continue in the settings screen, started with request code 1, which
      // receives the sound flag, id, safety flag and trimmed subject; the options are not among
      // the extras.
      if (!isSafetyCheckIn) {
         Intent sendSettingIntent = new Intent(CheckInTypeDetailsActivity.this,
               StartCheckInSmsEmailSettingActivity.class);
         sendSettingIntent.putExtra("isSoundOn", soundOn);
         sendSettingIntent.putExtra("check_in_tpl_id", checkInId);
         sendSettingIntent.putExtra("isShowSafetyCheckIn", isSafetyCheckIn);
         sendSettingIntent.putExtra("check_in_subject", subjectInput.getText().toString().trim());
         startActivityForResult(sendSettingIntent, 1);
      } else {
         // Safety check-ins are confirmed in a dialog that cannot be cancelled, so the user must
         // choose Send or cancel.
         MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
         builder.setMessageRes(R.string.CheckInTypeDetailsActivity_str6);
         builder.setTitleRes(R.string.GroupFunctionAdapter_str7);
         builder.setPositiveButtonRes(R.string.Send, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

               dialog.dismiss();

               // Connectivity is checked again on Send, because it may have changed while the
               // dialog was open.
               if (Constants.isOffline) {

                  MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CheckInTypeDetailsActivity.this);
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

               if (loadingDialog != null) {
                  loadingDialog.show();
               }

               try {

                  // Builds the same payload as sendCheckIn, with the same option numbering and
                  // sender-field choice, and posts it through NoticeSender.
                  JSONObject obj = new JSONObject();

                  obj.put("group_id", ChatActivity.currentGroup2.getGroupId());

                  JSONObject object = new JSONObject();

                  if (isSafetyCheckIn) {
                     object.put("safety_check_in_id", checkInId);
                  } else {
                     object.put("check_in_tpl_id", checkInId);
                  }

                  object.put("check_in_subject", subjectInput.getText().toString().trim());

                  if (soundOn) {
                     object.put("sound", 1);
                  } else {
                     object.put("sound", 0);
                  }

                  JSONArray array = new JSONArray();
                  for (int i = 0; i < options.size(); i++) {
                     model.CheckInOption op = options.get(i);
                     if (!op.getOption().trim().equals("")) {
                        JSONObject opObject = new JSONObject();
                        opObject.put("check_in_option", op.getOption().trim());
                        opObject.put("check_in_option_order", i);
                        array.put(opObject);
                     }
                  }

                  object.put("check_in_option_list", array);

                  boolean nicknameExists = false;
                  boolean avatarUrlExists = false;

                  String showName = ChatActivity.currentGroup2.getInviteCode();
                  if (ChatActivity.currentGroup2.getAnnouncement() != null
                        && !ChatActivity.currentGroup2.getAnnouncement().trim().equals("")) {
                     if (ChatActivity.currentGroup2.getShareMode() == 0) {
                        nicknameExists = true;
                        showName = ChatActivity.currentGroup2.getAnnouncement();
                     }
                  }

                  if (ChatActivity.currentGroup2.getAvatarUrl() != null
                        && !ChatActivity.currentGroup2.getAvatarUrl().trim().equals("")) {
                     if (ChatActivity.currentGroup2.getShareMode() != 0) {
                        avatarUrlExists = true;
                     }
                  }

                  if (nicknameExists) {
                     object.put("sender_alias", ChatActivity.currentGroup2.getAnnouncement());
                  } else if (avatarUrlExists) {
                     object.put("sender_alias", ChatActivity.currentGroup2.getAvatarUrl());
                  } else {
                     object.put("sender_alias", "");
                  }

                  object.put("sender_name", showName);
                  object.put("sender_user_id", Constants.shortNum);

                  obj.put("check_in", object);

                  obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));

                  NoticeSender.requestCheckInSend(obj.toString());

               } catch (Exception e) {
               }
            }
         });
         builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
         Dialog commonDialog = builder.buildAlertDialog();

         commonDialog.setCancelable(false);

         commonDialog.show();
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {

      // The settings screen returning result code 1 for request 1 closes this screen as well; any
      // other result leaves it open for further edits.
      if (requestCode == 1 && resultCode == 1) {
         finish();
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // Back defers to the base activity; the back button in the title bar calls it too.
      super.onBackPressed();
   }
}
