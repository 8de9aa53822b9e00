package com.zallania.jalsatec.checkin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import model.CheckInOption;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.application.BackgroundViewModel;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.adapter.CheckInUnReportedAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.widget.pullToRefresh.CustomRefreshListView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager screen for one check-in, with three tabs and an unreported-member list that switches
 * between the modes listed on listMode. checkInId, completeStatus and checkInSubject decide which
 * requests the buttons send.
 */
public class ManagerCheckInActivity extends BaseTabActivity {
    /**
     * Static, so the keyboard state is shared by every instance. It must match the real keyboard,
     * because the hide step toggles instead of hiding.
     */
    public static boolean isKeyboardHidden = true;
    /**
     * Static and may be null. The search watcher and tab three check it before sending, and
     * message 14 is sent through it.
     */
    public static Handler handler;
    /**
     * Static hand-off for the selected members' JSON array passed to MemberCheckInActivity.
     */
    public static String cachedJson = "";
    TabHost            tabHost;
    View loadingView;
    public List<ImageView> imageList = new ArrayList<>();
    SideBar sideBar;
    /**
     * 显示字母的TextView
     */
    TextView alphaDialogText;
    CustomRefreshListView  refreshListView;
    EditText searchEditText;
    TextView titleText;
    TextView closeButton;
    ScrollView scrollView;
    TextView primaryButton;
    TextView actionButton;
    TextView submitButton;
    TextView closeButton2;
    MaxByteLengthEditText commentEdit;
    ContentDialog reportDialog;
    ContentDialog confirmDialog;
    ContentDialog closeDialog;
    ContentDialog cancelDialog;
    ListView contactListView;
    CheckInUnReportedAdapter unreportedAdapter;
    /**
     * Index of the selected tab, 0 to 2, set from the tab tags.
     */
    int currentTab=0;
    int maxCount = 1000;
    int pageIndex = 0;
    int refreshCount = 0;
    int loadedCount = 0;
    LinkedHashMap<String, UserInfo> optionEntities = new LinkedHashMap<>();
    List<UserInfo> displayList = new ArrayList<>();
    boolean hasLoaded = false;
    int activeRequestId = 0;
    long checkInId=0;
    String checkInSubject="";
    List<CheckInOption> optionList = new ArrayList<>();
    List<CheckInOption> displayList2 = new ArrayList<>();
    int closeRequestId=0;
    int sortState=0;
    boolean isRefreshing = false;
    /**
     * Rows per page. Load-more requests grow by this amount from offset 0, for example 50 and then
     * 100.
     */
    int pageSize = 50;
    int completeStatus=0;
    int listMode=0;//0: paged unreported list 1: full list for selection 2: search results 3: search results for selection
    String checkInDetailsJson="";

    List<UserInfo> searchResults = new ArrayList<>();



    long checkInTime=0;
    //sort
    ConcurrentHashMap<String, Integer> alphaPositions = new ConcurrentHashMap<>();
    /**
     * Insertion order is kept, and it becomes the order of the members sent to the report screen.
     */
    LinkedHashMap<String, UserInfo> selectedMembers = new LinkedHashMap<>();
    /**
     * Counts search edits. The value goes into arg1 of each message 14.
     */
    int alphaIndex=0;
    String currentSection="";
    UserInfo reportEntity;
    ImageView backButton;
    ImageView backButton2;
    ImageView backButton3;

    /**
     * Wires every view listener. All view fields and imageList must be set before this runs, since
     * each listener dereferences them without null checks.
     */
    public void initListeners(){
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // toggleSoftInput toggles rather than hides, so it is only called while
                // isKeyboardHidden says the keyboard is showing. The flag is set first so it
                // matches the state after the toggle.
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Returning false lets the scroll view still handle the touch after the keyboard
                // is hidden.
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit raises alphaIndex, and the queued message carries the new value in
                // arg1. A message queued by an earlier edit therefore always holds a smaller value
                // than the current alphaIndex, so the handler can tell the latest edit from older
                // ones still waiting.
                alphaIndex++;
                if(handler!=null){
                    searchResults.clear();
                    displayList.clear();
                    if(unreportedAdapter!=null) unreportedAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.what=14;
                    message.arg1 = alphaIndex;
                    message.getData().putBoolean("isNeedShowDialog", false);
                    // beforeTextChanged runs before the edit is applied, so the text is not read
                    // here. The 200 ms delay lets the new text be in place before message 14 is
                    // handled. Nothing is queued while handler is null, and the lists are cleared
                    // only in that case too.
                    handler.sendMessageDelayed(message, 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // 设置右侧SideBar触摸监听
        sideBar.setTextView(alphaDialogText);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if(s!=null) s=s.toLowerCase();
                Logger.debug("devlog", " alphaPostions size="+alphaPositions.size());
                if (alphaPositions != null) {
                    if(s!=null&&alphaPositions.get(s) != null){
                        int position = alphaPositions.get(s);
                        Logger.debug("devlog", " alphaPostions position="+position);
                        if (position != -1) {
                            refreshListView.setSelection(position);
                        }
                    }
                }
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Offline, nothing is sent and the list mode is not changed; the dialog only
                // reports the network error.
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                // In mode 0 this button does nothing. From any other mode it drops the selection
                // and returns to the paged unreported list, starting again from page_start 0.
                if (listMode==0) {
                    return;
                }else  {
                    selectedMembers.clear();
                    listMode= 0;
                    displayList.remove(reportEntity);
                    refreshListView.completeRefresh();
                    actionButton.setEnabled(true);
                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                    if(unreportedAdapter!=null) unreportedAdapter.notifyDataSetChanged();
                    if(confirmDialog!=null)confirmDialog.show();
                    currentSection = "";
                    // setText runs the search watcher above even when the field is already empty.
                    // It clears searchResults and displayList again and, when handler is set,
                    // queues message 14.
                    searchEditText.setText("");
                    displayList.clear();
                    optionEntities.clear();
                    // listMode is handed to the adapter as a plain int, so the adapter keeps the
                    // value it was built with. The adapter is rebuilt here after listMode has been
                    // reset to 0.
                    unreportedAdapter = new CheckInUnReportedAdapter(currentSection, displayList,
                            ManagerCheckInActivity.this, completeStatus, listMode, selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
                        @Override
                        public void onItemSelected() {
                            // The action button is enabled only in the selection modes 1 and 3,
                            // and only while at least one member is selected. The same check runs
                            // for single and for bulk selection changes, so the button state
                            // always follows selectedMembers.size().
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onItemDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllSelected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }
                    });
                    refreshListView.setAdapter(unreportedAdapter);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                        obj.put("check_in_id", checkInId);
                        obj.put("check_in_option_id", -1);
                        obj.put("page_start", 0);
                        obj.put("page_size", pageSize);
                        loadedCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                        // The id returned by the send call is kept in activeRequestId. Every
                        // member request in this class overwrites it, so it always names the most
                        // recent one.
                        activeRequestId = loadedCount;
                    }catch (Exception e){

                    }
                    primaryButton.setText(R.string.ManagerCheckInActivity_str9);
                    actionButton.setText(R.string.ManagerCheckInActivity_str10);
                    sideBar.setVisibility(View.GONE);
                    primaryButton.setTextColor(getResources().getColor(R.color.new_description_info_color));
                    actionButton.setTextColor(getResources().getColor(R.color.blue));

                }


            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                // From modes 0 and 2 this switches to selection mode 1 and loads the full list.
                // From modes 1 and 3 it opens the report screen for the selected members.
                if (listMode==0||listMode==2) {
                    refreshListView.completeRefresh();
                    actionButton.setEnabled(false);
                    actionButton.setTextColor(Color.LTGRAY);
                    currentSection = "";
                    // As with the primary button, setText here runs the search watcher, which
                    // clears the lists and queues message 14 when handler is set.
                    searchEditText.setText("");
                    unreportedAdapter = new CheckInUnReportedAdapter(currentSection, displayList,
                            ManagerCheckInActivity.this, completeStatus, listMode, selectedMembers, new CheckInUnReportedAdapter.SelectionListener() {
                        @Override
                        public void onItemSelected() {
                            // The same enable rule as in the primary button's adapter: in modes 1
                            // and 3 the button is enabled only while selectedMembers is not empty.
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onItemDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllDeselected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }

                        @Override
                        public void onAllSelected() {
                            if(listMode == 1 || listMode == 3){
                                if(selectedMembers.size() == 0){
                                    actionButton.setEnabled(false);
                                    actionButton.setTextColor(Color.LTGRAY);
                                }else{
                                    actionButton.setEnabled(true);
                                    actionButton.setTextColor(Color.rgb(2, 154, 228));
                                }
                            }
                        }
                    });
                    refreshListView.setAdapter(unreportedAdapter);
                    // The selection is cleared on entering mode 1, and the button was greyed out
                    // above. It is only re-enabled when the adapter reports a selection.
                    selectedMembers.clear();
                    listMode = 1;
                    sideBar.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.ManagerCheckInActivity_str11);
                    actionButton.setText(R.string.ManagerCheckInActivity_str12);
                    primaryButton.setTextColor(getResources().getColor(R.color.blue));
                    displayList.clear();
                    optionEntities.clear();
                    if(unreportedAdapter!=null) unreportedAdapter.notifyDataSetChanged();
                    if(confirmDialog!=null)confirmDialog.show();

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                        obj.put("check_in_id", checkInId);
                        obj.put("check_in_option_id", -1);
                        obj.put("page_start", 0);
                        // Mode 1 is the full list for selection, so page_size is -1 here instead
                        // of pageSize. In that mode onLoadingMore only ends the refresh.
                        obj.put("page_size", -1);
                        loadedCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                        activeRequestId = loadedCount;
                    }catch (Exception e){

                    }

                }else{
                    Intent intent = new Intent(ManagerCheckInActivity.this, MemberCheckInActivity.class);
                    intent.putExtra("checkInDetailsJson", checkInDetailsJson);
                    intent.putExtra("isReportMultiUsers", true);
                    JSONArray jsonArray = new JSONArray();
                    // Entries follow selectedMembers' insertion order. A member whose JSON cannot
                    // be built is left out of the array.
                    for (String key : selectedMembers.keySet()) {
                        try {
                            UserInfo entity = selectedMembers.get(key);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", entity.getUserName());
                            jsonObject.put("id", entity.getUserId());
                            jsonObject.put("member_type", entity.getMessageCount());
                            jsonArray.put(jsonObject);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    // The member array goes through the static cachedJson, not the intent. Only
                    // the count and the check-in details go into the extras.
                    cachedJson = jsonArray.toString();
                    intent.putExtra("report_users_count", selectedMembers.size());
                    startActivity(intent);
                }

            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CheckInOption item = displayList2.get(i);
                // Options that are disabled or have no selected members do not open the member
                // list. This check comes before the offline check, so such taps never show the
                // network error.
                if (item == null || item.isDisabled() || item.getSelectedCount() <= 0) {
                    return;
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                CheckInOption selectedItem = item;
                Intent intent = new Intent(ManagerCheckInActivity.this, CheckInReportedMembersActivity.class);
                intent.putExtra("check_in_id", checkInId);
                intent.putExtra("completeStatus", completeStatus);
                // The reported-members screen gets the option's id, name and count, plus
                // completeStatus, from this activity.
                intent.putExtra("check_in_option_id", selectedItem.getOptionId());
                intent.putExtra("check_in_option_name", selectedItem.getOptionName());
                intent.putExtra("check_in_option_selected_count", selectedItem.getSelectedCount());
                startActivity(intent);
            }
        });

        refreshListView.setOnRefreshListener(new CustomRefreshListView.OnRefreshListener() {
            @Override
            public void onPullRefresh() {

            }

            @Override
            public void onLoadingMore() {
                // Offline, no request is made, so completeRefresh must end the loading state the
                // pull started.
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    refreshListView.completeRefresh();
                    return;
                }
                if(listMode==0){
                    try {
                        isRefreshing = true;
                        JSONObject obj = new JSONObject();
                        obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                        obj.put("check_in_id", checkInId);
                        obj.put("check_in_option_id", -1);
                        obj.put("page_start", 0);
                        // Loading more re-requests from page_start 0 with a larger page instead of
                        // fetching the next slice. With 50 rows shown and pageSize 50, the request
                        // asks for 100 rows from offset 0, so the reply covers the rows already
                        // shown as well.
                        obj.put("page_size", ( pageSize+displayList.size()));
                        refreshCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                        // Paging also replaces activeRequestId, so a first-page request still in
                        // flight is no longer the current one.
                        activeRequestId = refreshCount;
                    }catch (Exception e){

                    }
                }else if(listMode==1){

                    // Mode 1 already holds the full list, so there is nothing more to load.
                    refreshListView.completeRefresh();
                }else if(listMode==2){
                    // Search paging grows the same way. With 30 search results and pageSize 50, it
                    // asks for 80 results from offset 0 for the current section.
                    NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, searchResults.size() + pageSize, currentSection);
                }else if(listMode==3){
                    NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, searchResults.size() + pageSize, currentSection);
                }
            }

        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                // completeStatus 0 leads to the close request. Any other value leads to the
                // restart request instead. Both dialogs cannot be dismissed by tapping outside.
                if(completeStatus==0){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str78).replace("[%1]", "<b>" + checkInSubject + "</b>")));
                    builder.setTitle(R.string.check_in_close_dialog_str5);
                    builder.setPositiveButton(R.string.ManagerCheckInActivity_str14, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The offline flag is checked again because the network can drop while
                            // the confirmation dialog is open. In that case no request is sent.
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                if(closeDialog!=null)closeDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                String closeNickName = ChatActivity.currentGroup2.getNickName();
                                boolean hasAlias = false;
                                boolean hasOfficialAlias = false;
                                // The personal alias counts only for role 0, and the official
                                // alias only for any other role, so at most one of the two flags
                                // is set. For role 0 the alias also replaces close_sender_name.
                                // When neither alias applies, close_sender_alias is sent as an
                                // empty string.
                                if(ChatActivity.currentGroup2.getAlias() != null && !ChatActivity.currentGroup2.getAlias().trim().equals("") && ChatActivity.currentGroup2.getRole() == 0){
                                    hasAlias = true;
                                    closeNickName = ChatActivity.currentGroup2.getAlias();
                                }
                                if(ChatActivity.currentGroup2.getOfficialAlias() != null && !ChatActivity.currentGroup2.getOfficialAlias().trim().equals("") && ChatActivity.currentGroup2.getRole() != 0){
                                    hasOfficialAlias = true;
                                }
                                if(hasAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getAlias());
                                }else if(hasOfficialAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getOfficialAlias());
                                }else {
                                    obj.put("close_sender_alias", "");
                                }
                                obj.put("close_sender_name", closeNickName);
                                obj.put("close_sender_user_id", Constants.shortNum);
                                obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
                                NoticeSender.sendCheckInClosedRequest(obj.toString());
                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str97).replace("[%1]", "<b>"+checkInSubject+"</b>")));
                    builder.setTitle(R.string.ChatActivity_str99);
                    builder.setPositiveButton(R.string.ChatActivity_str98, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                if(cancelDialog!=null)cancelDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                NoticeSender.sendCheckinRestartRequest(ChatActivity.currentGroup2.getGroupId(), checkInId);

                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                // Same choice as the other close button: completeStatus 0 sends the close request,
                // any other value the restart request.
                if(completeStatus==0){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str78).replace("[%1]", "<b>"+checkInSubject+"</b>")));
                    builder.setTitle(R.string.check_in_close_dialog_str5);
                    builder.setPositiveButton(R.string.ManagerCheckInActivity_str14, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                if(closeDialog!=null)closeDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                String closeNickName = ChatActivity.currentGroup2.getNickName();
                                boolean hasAlias = false;
                                boolean hasOfficialAlias = false;
                                // Same alias rule as the other close button: alias for role 0,
                                // official alias for other roles, empty string otherwise.
                                if(ChatActivity.currentGroup2.getAlias() != null && !ChatActivity.currentGroup2.getAlias().trim().equals("") && ChatActivity.currentGroup2.getRole() == 0){
                                    hasAlias = true;
                                    closeNickName = ChatActivity.currentGroup2.getAlias();
                                }
                                if(ChatActivity.currentGroup2.getOfficialAlias() != null && !ChatActivity.currentGroup2.getOfficialAlias().trim().equals("") && ChatActivity.currentGroup2.getRole() != 0){
                                    hasOfficialAlias = true;
                                }
                                if(hasAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getAlias());
                                }else if(hasOfficialAlias){
                                    obj.put("close_sender_alias", ChatActivity.currentGroup2.getOfficialAlias());
                                }else {
                                    obj.put("close_sender_alias", "");
                                }
                                obj.put("close_sender_name", closeNickName);
                                obj.put("close_sender_user_id", Constants.shortNum);
                                obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
                                // Only this button keeps the close request's id, in
                                // closeRequestId.
                                closeRequestId = NoticeSender.sendCheckInClosedRequest(obj.toString());
                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder.setMessageSpanned(Html.fromHtml(getString(R.string.ChatActivity_str97).replace("[%1]", "<b>"+checkInSubject+"</b>")));
                    builder.setTitle(R.string.ChatActivity_str99);
                    builder.setPositiveButton(R.string.ChatActivity_str98, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(Constants.isOffline){
                                MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                                builder2.setMessage(R.string.network_error);
                                builder2.setTitle(R.string.dialog_title);
                                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder2.setCancelable(true);
                                Dialog dialog2 = builder2.create();
                                dialog2.show();
                                return;
                            }
                            try {
                                if(cancelDialog!=null)cancelDialog.show();
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                NoticeSender.sendCheckinRestartRequest(ChatActivity.currentGroup2.getGroupId(), checkInId);

                            }catch (Exception e){

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isKeyboardHidden){
                    isKeyboardHidden=true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(ManagerCheckInActivity.this);
                    builder2.setMessage(R.string.network_error);
                    builder2.setTitle(R.string.dialog_title);
                    builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.setCancelable(true);
                    Dialog dialog2 = builder2.create();
                    dialog2.show();
                    return;
                }
                try {
                    if(reportDialog!=null)reportDialog.show();
                    JSONObject obj = new JSONObject();
                    obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                    JSONObject report = new JSONObject();
                    report.put("check_in_id", checkInId);
                    long optionId = 0;
                    String checkInOptionName = "";
                    // If several options are selected the last one wins. If none is, optionId
                    // stays 0 and the option name stays empty.
                    for(int i=0;i<optionList.size();i++){
                        if(optionList.get(i).isSelected()){
                            optionId = optionList.get(i).getOptionId();
                            checkInOptionName = optionList.get(i).getOptionName();
                        }
                    }
                    report.put("check_in_option_id", optionId);
                    report.put("check_in_id", checkInId);
                    report.put("comment", commentEdit.getText().toString().trim());
                    obj.put("report", report);

                    try {
                        // A local copy of the report is put into ChatActivity.groupMap, keyed by
                        // the check-in id as a string, before the request is sent. It lists only
                        // the current user, with member_type 0 and the group nickname.
                        MessageEntity messageEntity = new MessageEntity();
                        messageEntity.setUserId(Constants.shortNum);
                        messageEntity.setCheckInId(checkInId);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("check_in_id", checkInId);
                        jsonObject.put("check_in_subject", checkInSubject);
                        jsonObject.put("comment", commentEdit.getText().toString().trim());
                        jsonObject.put("check_in_option_id", optionId);
                        jsonObject.put("check_in_option_name", checkInOptionName);
                        JSONArray jsonArray = new JSONArray();
                        JSONObject user = new JSONObject();
                        user.put("id", Constants.shortNum);
                        user.put("member_type", 0);
                        user.put("name", ChatActivity.currentGroup2.getNickName());
                        jsonArray.put(user);
                        jsonObject.put("report_users", jsonArray);
                        messageEntity.setContent(jsonObject.toString());
                        messageEntity.setMessageType((byte)102);
                        messageEntity.setSubject(checkInSubject);
                        messageEntity.setGroupId(ChatActivity.currentGroup2.getGroupId());
                        ChatActivity.groupMap.put("" + checkInId, messageEntity);

                    }catch (Exception e){

                    }
                    obj.put("device_uuid", UUIDUtils.getDeviceUUID(Constants.mContext));
                    // sortState receives the id returned by the report request.
                    sortState = NoticeSender.requestCheckInReport(obj.toString());
                }catch (Exception e){

                }

            }
        });

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (!isKeyboardHidden) {
                    isKeyboardHidden = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // All three icons are reset first, so only the current tab shows its highlighted
                // icon. imageList must hold at least three images.
                imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_reported));
                imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_unreported));
                imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_my_report));
                // Tab tags "one", "two" and "three" are matched ignoring case and map to
                // currentTab 0, 1 and 2. Any other tag leaves currentTab unchanged, though the
                // icons are still reset.
                if(s.equalsIgnoreCase("one")){
                    BackgroundViewModel.alertCount = 0;
                    ManagerCheckInActivity.this.currentTab = 0;
                    imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_reported_current));
                }else if(s.equalsIgnoreCase("two")){
                    BackgroundViewModel.alertCount = 1;
                    ManagerCheckInActivity.this.currentTab = 1;
                    imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_unreported_current));
                    // A non-empty search box reruns the search instead of reloading the page. It
                    // runs at once in the selection modes 1 and 3, and after 500 ms otherwise.
                    if (!searchEditText.getText().toString().equals("")) {
                        Message message = new Message();
                        message.what = 14;
                        message.arg1 = ManagerCheckInActivity.this.alphaIndex;
                        message.getData().putBoolean("isNeedShowDialog", false);
                        if (listMode == 1 || listMode == 3) {
                            handler.sendMessage(message);
                        } else {
                            handler.sendMessageDelayed(message, 500);
                        }
                    } else if (displayList.size() < pageSize && displayList.size() < checkInTime) {
                        if (listMode == 0) {
                            try {
                                // confirmDialog is shown only for an empty list with a non-zero
                                // checkInTime. It is not shown again if it is already showing.
                                if (displayList.size() == 0 && checkInTime != 0) {
                                    if (confirmDialog != null && confirmDialog.isShowing() == false) {
                                        confirmDialog.show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                isRefreshing = true;
                                JSONObject obj = new JSONObject();
                                obj.put("group_id", ChatActivity.currentGroup2.getGroupId());
                                obj.put("check_in_id", checkInId);
                                obj.put("check_in_option_id", -1);
                                obj.put("page_start", 0);
                                // This always asks for one page from offset 0, whatever was loaded
                                // before.
                                obj.put("page_size", (pageSize));
                                refreshCount = NoticeSender.requestCheckInSelectedMembers(obj.toString());
                                activeRequestId = refreshCount;
                            } catch (Exception e) {

                            }
                        } else if (listMode == 1) {

                            // Mode 1 already holds the full list, so only the refresh state is
                            // ended.
                            refreshListView.completeRefresh();
                        } else if (listMode == 2) {
                            NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, pageSize, currentSection);
                        } else if (listMode == 2) {
                            NoticeSender.searchUnreportedCheckInMembers(ChatActivity.currentGroup2.getGroupId(), checkInId, 0, pageSize, currentSection);
                        }
                    }
                }else if(s.equalsIgnoreCase("three")){
                    BackgroundViewModel.alertCount = 1;
                    ManagerCheckInActivity.this.currentTab = 2;
                    imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_my_report_current));
                    // The delayed message 11 is only sent when the static handler is set.
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(11, 100);
                    }
                }
                updateTabColors();
            }
        });
    }
}
