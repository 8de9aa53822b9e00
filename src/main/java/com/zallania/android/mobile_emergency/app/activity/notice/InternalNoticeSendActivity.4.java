package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.dialog.ChatAtDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import com.zallania.sipjni.JniRequestSender;
import logging.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for reading and sending the notices of one group. Its static fields (group id, drafts,
 * members, the keyboard flag) are shared with other screens and outlive this one.
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
    public static String groupId = "";
    public static boolean softInputShown = false;
    public static int noticeCount = 0;
    public static Map<String, String> drafts = new HashMap<>();

    List<IncidentInfo> notices;
    PullToRefreshListView noticeListView;
    ReceiveInternalNoticeAdapter noticeAdapter;
    Button sendButton, atButton;
    EditText contentEdit;
    MediaMessage attachment;
    long minNoticeSenderTime;
    long lastClickTime;
    boolean isInputMode;
    ImageView groupDetailsButton;
    View emojiView;
    int errorCount;
    public static int groupType=0;
    View extraView;
    public static List<ProfileInfo> allMembers=new ArrayList<ProfileInfo>();
    View extraViewA;
    int atCount;
    TextView hintView;
    public static boolean isSpecialNotice = false;
    ImageView backButton, addMemberButton;
    String draftText;
    boolean hasMore;
    long lastLoadTime;
    long duration;
    public static Handler atHintHandler;
    int currentMsgSeq;
    int pageCount;
    FrameLayout bottomFrameLayout;

    public final int codeSendAudio;
    final int codeSendVideo;
    final int chatType;
    final int cancelCode;
    final int codeSendPicture;
    int inputType;
    LinearLayout chatMoreLayout;
    boolean chatMoreShown;

    /**
     * All view fields must be assigned before this runs. Every listener reads them without null
     * checks, except the three panels.
     */
    public void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the bottom area hides all three panels and then the area itself.
        bottomFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraViewA != null)
                    extraViewA.setVisibility(View.GONE);
                if (emojiView != null)
                    emojiView.setVisibility(View.GONE);
                if (extraView != null)
                    extraView.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
            }
        });

        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // softInputShown is static and is set only once here, so the keyboard is toggled
                // on the first touch only, until the flag is cleared.
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        noticeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        noticeListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                noticeListView.setRefreshing(true);
                new AsyncTask<Void, Void, Void>() {

                    List<IncidentInfo> results = new ArrayList<IncidentInfo>();
                    int oldCount = 0;
                    boolean NeedToLoad = true;

                    protected Void doInBackground(Void... params) {
                        NoticeDao noticeDao = new NoticeDao();
                        try {
                            // ts is the highest stored notice id for this group and notice kind.
                            long ts=noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
                            if (attachment != null) {
                                if (notices != null && notices.size() > 0) {
                                    if (!Constants.isOffline) {
                                        // Read state is sent only when the highest stored notice
                                        // id has grown past lastLoadTime, so each id is reported
                                        // once. Type 1 is a normal notice and 2 a special one. Any
                                        // exception here is swallowed, so the refresh still goes
                                        // on.
                                        if (lastLoadTime < ts) {
                                            lastLoadTime = ts;
                                            if (!isSpecialNotice) {
                                                NoticeSender.setMessageReadState(attachment.getSize(),
                                                        1,
                                                        ts);
                                            } else {
                                                NoticeSender.setMessageReadState(attachment.getSize(),
                                                        2,
                                                        ts);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // smallest id among the notices already loaded
                        int duration1 = 0;
                        // duration1 ends as the smallest latitude, cast to int, among the loaded
                        // notices, and 0 means none has been seen yet. For latitudes 57, 42 and 63
                        // it ends at 42.
                        for (int i = 0; i < notices.size(); i++) {
                            if (duration1 == 0)
                                duration1 = (int) notices.get(i).getLatitude();
                            else if ((int) notices.get(i).getLatitude() < duration1)
                                duration1 = (int) notices.get(i).getLatitude();
                        }
                        // When the loaded notices reach down to the known lower bound duration,
                        // and duration is set, ask the server for 20 older messages starting at
                        // duration. Setting NeedToLoad to false skips the local reload below, so
                        // the list stays as it is until the server answers.
                        if (notices.size() > 0 && duration1 >= duration && duration > 0) {
                            if (!Constants.isOffline) {
                                NeedToLoad = false;
                                errorCount = 0;
                                isInputMode = true;
                                if (!isSpecialNotice) {
                                    // The sequence number returned for this request is kept in
                                    // currentMsgSeq.
                                    currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(),
                                            1, duration, 20);
                                } else {
                                    currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(),
                                            2, duration, 20);
                                }

                                // Cancel, then start, so task -1038 is restarted rather than run
                                // twice.
                                TaskHandler.cancelTask(-1038);
                                TaskHandler.startTask(-1038);
                            }
                        } else if (notices.size() == 0 || duration == 0) {
                            if (!Constants.isOffline) {
                                loadHistory();
                                NeedToLoad = false;
                                TaskHandler.cancelTask(-1038);
                                TaskHandler.startTask(-1038);
                            }
                        }
                        Logger.log("devlog", "setOnRefreshListener doInBackground");
                        // Reached offline, or when neither server branch applied: reread from the
                        // local store.
                        if (NeedToLoad) {
                            isInputMode = false;
                            // Asks the local store for 20 more rows than the list shows now, so a
                            // count of 35 asks for 55.
                            results = noticeDao.getNoticeByCount(groupId, noticeListView.getCount() + 20,
                                    isSpecialNotice, duration);
                            if (noticeAdapter != null)
                                oldCount = noticeAdapter.getCount();

                            // noticeCount is static and holds the number of rows read by the last
                            // local reload.
                            noticeCount = results.size();
                            if (Constants.isOffline) {
                                try {
                                    // Offline, the background step takes at least two seconds, so
                                    // the refresh indicator stays visible that long.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        if (NeedToLoad) {
                            if (results != null) {
                                // The results replace the whole list. The first result's timestamp
                                // becomes minNoticeSenderTime.
                                notices.clear();
                                try {
                                    if (results.size() > 0) {
                                        minNoticeSenderTime = results.get(0).getTimestamp();
                                        Logger.log("devlog", "minNoticeSenderTime2=" + minNoticeSenderTime);
                                    }
                                } catch (Exception ex) {
                                }
                                notices.addAll(results);
                            }

                            Logger.log("devlog", "setOnRefreshListener onPostExecute oldCount=" + oldCount);
                            noticeAdapter.notifyDataSetChanged();
                            noticeListView.onRefreshComplete();
                            TaskHandler.cancelTask(-1038);
                            // Selects the last row that was not in the old list. With 20 rows
                            // before and 40 after, row 19 is selected. The selection is skipped
                            // when the new list is no longer than the old one.
                            if (results.size() > 0 && (results.size() - oldCount - 1) >= 0)
                                noticeListView.setSelection(results.size() - oldCount - 1);
                        }
                        super.onPostExecute(result);
                    }
                }.execute();
            }
        });

        // Returning false lets the list still handle the touch for scrolling and item clicks.
        noticeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (chatMoreShown) {
                        chatMoreLayout.setVisibility(View.GONE);
                        chatMoreShown = false;
                    }
                }
                return false;
            }
        });

        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("devlog","memberssize=0   setOnClickListener1");
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Taps within 700 ms of the last accepted one are ignored. The keyboard toggle
                // above still runs on every tap.
                if (System.currentTimeMillis() - lastClickTime < 700)
                    return;
                lastClickTime = System.currentTimeMillis();
                String content = contentEdit.getText().toString();
                if(chatMoreShown) {
                    chatMoreLayout.setVisibility(View.GONE);
                    chatMoreShown = false;
                }
                Logger.log("devlog","memberssize=0   setOnClickListener2");
                Intent intent = new Intent(InternalNoticeSendActivity.this, ChooseOrgGroupChatMembersActivity.class);
                startActivityForResult(intent, 12);

                ChatAtDialog.Builder builder = new ChatAtDialog.Builder(InternalNoticeSendActivity.this);
                builder.setMessage(R.string.ChooseChatMemberActivity_str1);

                builder.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String tempTwo = new String();
                        tempTwo = draftText;

                        atCount = 0;
                        draftText = "";
                        // The first active member gives "@company title". A second active member
                        // replaces that text with the group mention string and ends the loop, so
                        // atCount ends at 0, 1 or 2.
                        for (int i = 0; i < allMembers.size(); i++) {

                            if (atCount == 0) {
                                if(allMembers.get(i).isActive()){
                                    atCount++;
                                    draftText = draftText + "@" + allMembers.get(i).getCompany() + " " + allMembers.get(i).getTitle();
                                }
                            } else {
                                if(allMembers.get(i).isActive()){
                                    atCount++;
                                    draftText = "@" + getString(R.string.ORGNOTICE_emergency_str416);
                                    break;
                                }
                            }
                        }
                        Logger.log("devlog", "setHint1 talkStr=" + draftText + "allMembers.szie=" + allMembers.size());
                        // With no mention text, the hint shows the special-group prompt only for a
                        // special notice in a type-1 group whose attachment remark is empty.
                        if (draftText.equals("")) {
                            if (isSpecialNotice
                                    && groupType==1
                                    && attachment != null
                                    && attachment.getRemark().equals("")) {
                                hintView.setText(getString(R.string.include_chat_bottom_str1));
                            } else
                                hintView.setText("");
                        } else
                            hintView.setText(draftText);
                        // Message 6 carries the text from before this choice. Message 5 carries
                        // the new mention text, and adds oldStr only when the earlier text was not
                        // blank.
                        if (draftText == null || draftText.equals("")) {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.getData().putString("info", tempTwo);
                            atHintHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            msg.getData().putString("info", draftText);
                            if (tempTwo != null && !tempTwo.trim().equals(""))
                                msg.getData().putString("oldStr", tempTwo);
                            atHintHandler.sendMessage(msg);
                        }
                    }
                });
                Logger.log("devlog","memberssize=0   setOnClickListener3");
                // setGridItemClickListener is called only when no members are loaded.
                if (allMembers.size()>0) {
                    Logger.log("devlog","memberssize=0   setOnClickListener4");
                }
                else
                {
                    Logger.log("devlog","memberssize=0   xxx");
                    setGridItemClickListener();
                }

            }
        });

        groupDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                int memberCount = 0;

                GroupMemberDB groupMemberDB = new GroupMemberDB();
                memberCount = groupMemberDB.getMembersCount(Constants.account, groupId + "");

                // Group details are requested from the server only when the local store has no
                // members for this group and the screen is neither in emergency mode nor on a
                // special notice. groupId must be numeric here, because parseInt throws otherwise.
                if (memberCount == 0 && !BusinessMainActivity.isEmergency && !isSpecialNotice) {
                    JniRequestSender.SipRequests.internal_notice_group_details_req(Integer.parseInt(groupId));
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", Integer.parseInt(groupId));
                Intent intent = new Intent();
                intent.putExtra("bundle", bundle);
                intent.putExtra("isSpecialNotice", isSpecialNotice);
                intent.setClass(InternalNoticeSendActivity.this, GrroupDetailsActivity.class);
                startActivity(intent);
                // This screen is finished before the shared member list is reset, so the next
                // screen opened here starts with no members.
                finish();
                allMembers=new ArrayList<ProfileInfo>();
            }
        });

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(chatMoreShown) {
                        chatMoreLayout.setVisibility(View.GONE);
                        chatMoreShown = false;
                    }
                }
            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chatMoreShown) {
                    chatMoreLayout.setVisibility(View.GONE);
                    chatMoreShown = false;
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            String lastSearchContent = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The hint is shown only while the field is empty.
                if (s.toString().equals(""))
                    hintView.setVisibility(View.VISIBLE);
                else
                    hintView.setVisibility(View.GONE);

                if(chatMoreShown) {
                    chatMoreLayout.setVisibility(View.GONE);
                    chatMoreShown = false;
                }

                // An empty field shows the mention button. Any text swaps it for the send button.
                if (s.toString().equals("")) {
                    sendButton.setVisibility(View.GONE);
                    atButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    atButton.setVisibility(View.GONE);
                }
                // setFilters replaces every filter on the field, leaving only the 200-length
                // limit.
                contentEdit.setFilters(new InputFilter[] { new CustomLengthFilter(200) });
                // Drafts are keyed by groupId, with a "_special" suffix for special notices, so
                // the two kinds of notice in one group keep separate drafts.
                if (isSpecialNotice) {
                    drafts.put(groupId + "_special", s.toString());
                } else {
                    drafts.put(groupId + "", s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                lastSearchContent = "" + s.toString();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The send action on the keyboard is handled only when inputType is 2. Returning false
        // leaves the default handling of the action in place.
        if (inputType == 2) {
            contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Action id 4 is EditorInfo.IME_ACTION_SEND.
                    if (actionId == 4) {
                        sendNotice();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    return false;
                }
            });
        }

        atButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                chatMoreLayout.setVisibility(View.VISIBLE);
                chatMoreLayout.requestFocus();
                invokeSendStep(InternalNoticeSendActivity.this);
                chatMoreShown = true;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                sendNotice();
            }
        });
    }

    /**
     * Uses the same keys as the text watcher. A missing draft leaves the field unchanged, and a
     * restored one puts the cursor at its end.
     */
    public void restoreDraft() {
        if (isSpecialNotice) {
            String content = drafts.get(groupId + "_special");
            if (content != null) {
                contentEdit.setText(content);
                contentEdit.setSelection(content.length());
            }
        } else {
            String content = drafts.get(groupId + "");
            if (content != null) {
                contentEdit.setText(content);
                contentEdit.setSelection(content.length());
            }
        }
    }

    /**
     * Stamps the notice with the login time, the current time in seconds and level 1, and stores
     * it before changing the list in memory. Any exception is logged and not rethrown.
     */
    public void addSentNotice(IncidentInfo info) {
        try {

            info.setDescription(BusinessLoginActivity.lastTime + "");
            info.setTimestamp(System.currentTimeMillis() / 1000);
            info.setLevel(1);
            NoticeDao incidentDao = new NoticeDao();
            incidentDao.saveNotice(info, isSpecialNotice);

            // Only notices whose updateTime matches the open group, compared as strings, join the
            // visible list.
            if ((info.getUpdateTime() + "").equals(groupId + "")) {

                try {
                    // Searching from the end, an entry with the same latitude is replaced, so a
                    // notice added again is not shown twice.
                    for (int i = notices.size() - 1; i >= 0; i--) {
                        if (notices.get(i).getLatitude() == info.getLatitude()) {
                            notices.remove(i);
                            break;
                        }
                    }
                } catch (Exception ex) {

                }

                notices.add(info);
            }

            if (noticeAdapter != null)
                noticeAdapter.notifyDataSetChanged();

            // Selecting the adapter's count scrolls to the end of the list.
            if (noticeListView != null)
                noticeListView.setSelection(noticeAdapter.getCount());

            // The notice list screen is told to refresh with message 7 only when it is the current
            // context.
            if (Constants.mContext != null
                    && Constants.mContext instanceof InternalNoticeActiviy) {
                if (InternalNoticeActiviy.handler != null)
                    InternalNoticeActiviy.handler.sendEmptyMessage(7);
            }

        } catch (Exception ex) {
            Logger.log("devlog", "sendBtn e=" + ex.getMessage() + ex.toString());
        }
    }

}
