/*
 * Lets the user edit one text setting for the current group and view and change its member list,
 * which is read page by page from GroupMemberDao3. The "type" extra picks the mode: type 2 edits
 * the text kept in CreateGroupMainActivity.lastGroupId and lets rows toggle between roles 1 and 3,
 * while type 3 edits CreateGroupMainActivity.footerText and lists ordinary members. onCreate
 * builds the views, loads the first 100 rows, installs the static message handler and starts a
 * thread that fills the static contact maps. The scanner, the organization picker and the member
 * chooser report back through onActivityResult and that handler. On back or send, saveSelection
 * stores the edited text and drops entries that are no longer group members, either inline or
 * inside SaveMembersTask for large groups.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.GroupAddPersonAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.DebugLog;

/**
 * Static fields (handler, selectedIds, selectMode, memberMap, aliasMap) are shared by every
 * instance and can be reached from other classes. onCreate resets selectMode and memberMap, and
 * setupAdapter clears selectedIds, so each new instance starts with no multi-selection.
 */
public class GroupAddPersonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in setupAdapter. onDestroy clears it only while it still holds this instance's handler.
     * Message codes: 2 reloads from the organization picker's map, 4 scrolls the list back, 5
     * opens the member chooser, 6 hides the keyboard; 1 and 3 do nothing.
     */
    public static Handler handler;
    private static final String TAG = "GroupAddPersonActivity";
    final int typeMember = 1;
    final int typeManager = 2;
    /**
     * Row limit passed to the page queries. setupAdapter sets it to 100 and each footer load adds
     * 100. The reload after a picker result reuses the current value, so it returns as many rows
     * as are already on screen.
     */
    int pageSize = 100;
    boolean reloading = false;

    /**
     * Created in setupAdapter over the addedUsers instance itself, so clearing and refilling that
     * list and then calling notifyDataSetChanged refreshes the rows without a new adapter.
     */
    private GroupAddPersonAdapter adapter;

    // UI references.
    private ImageView backButton;

    private ImageView addButton;

    ImageView clearAllButton;
    ImageView forwardButton;

    private TextView managersLabel;

    private TextView aliasLabel;
    private EditText aliasEdit;
    private EditText shortNumEdit;
    private ImageView scanButton;
    private ImageView addByContactButton;
    private SlideListView2 listView;
    private TextView sendView;
    private TextView aliasInfoView;
    private TextView selectFromContactsView;
    private TextView titleView;
    private RelativeLayout addMemberLayout;

    /**
     * Backing list of the visible rows. It is replaced wholesale by the first load, by each footer
     * load, by each reload and by handler message 2; nothing here appends to it piecemeal.
     */
    private List<UserInfo> addedUsers = new ArrayList<>();//已经选过的user

    /**
     * Kept current by the global layout listener added in onResume. Every keyboard-hiding path
     * checks it first because toggleSoftInput flips the keyboard state, so calling it while the
     * keyboard is already hidden would show it.
     */
    boolean keyboardHidden = true;
    /**
     * Passed to the adapter. removeById and removeSelectedAt drop matching users from it, and
     * saveSelection empties it.
     */
    private List<UserInfo> selectedUsers = new ArrayList<>();//新选的人
    /**
     * Ids marked in multi-select mode. The clear-all button removes each listed user, and leaving
     * select mode by back or the forward button empties the list.
     */
    public static List<String> selectedIds = new ArrayList<String>();

    private LinearLayout deleteMoreLayout;

    /**
     * True while multi-select mode is on; back, clear-all and forward all reset it and hide
     * deleteMoreLayout.
     */
    public static boolean selectMode = false;

    /**
     * Read from the "type" extra in setupAdapter, with 2 as the default. Code paths distinguish 2
     * and 3; any other value gets the type-3 queries but no adapter.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the keyboard starts hidden until the layout listener reports otherwise.
        keyboardHidden = true;
        // On Chromebook builds the window keeps the screen on while this activity is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_group_add_person);

        // memberMap is static, so entries left by an earlier instance are cleared before this
        // instance's thread rebuilds it.
        memberMap.clear();

        selectMode = false;

        // Both spinners are non-cancelable. SaveMembersTask shows and dismisses savingDialog
        // around the save.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.loading));

        savingDialog = new ProgressDialog(GroupAddPersonActivity.this);
        savingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        savingDialog.setIndeterminate(true);
        savingDialog.setCancelable(false);
        savingDialog.setMessage(getString(R.string.saving));

        // Order matters: initViews and its bindTitleViews call must find the views before
        // setupAdapter writes to them, and setListeners attaches to buttons found in initViews.
        initViews();
        setupAdapter();
        setListeners();

        // type has just been set by setupAdapter, so the hint follows the intent extra.
        if (type == 2) {
            aliasEdit.setHint(R.string.group_add_person_str1);
        } else {
            aliasEdit.setHint(R.string.group_add_person_str2);
        }

        // initializing marks the map-building thread as running. The add-by-contact button waits
        // on this flag before opening the chooser, and the guard keeps a second thread from
        // starting.
        if (!initializing) {
            initializing = true;
            // Builds memberIdMap as a set of the loaded users' ids and memberMap as id to
            // SchoolContact. First each loaded user gets a fresh contact holding only name and id.
            // Then the members list is walked, and for each non-family entry whose id is in the
            // set, the matching map entry is replaced with that entry object.
            new Thread() {
                public void run() {
                    try {
                        // 重新赋值
                        memberMap.clear();
                        memberIdMap.clear();

                        // addedUsers already holds the first page because setupAdapter ran before
                        // this thread started.
                        for (int i = 0; i < addedUsers.size(); i++) {
                            memberIdMap.put("" + addedUsers.get(i).getUserId(), "");
                            // The contact is built from the name alone; the id is set on the next
                            // line and used as the map key.
                            SchoolContact contact = new SchoolContact(addedUsers.get(i).getUserName());
                            contact.setUserId("" + addedUsers.get(i).getUserId());
                            memberMap.put("" + contact.getUserId(), contact);

                            // Checking the flag on each pass lets the thread stop as soon as
                            // initializing is cleared.
                            if (!initializing)
                                return;
                        }

                        // members.size() is re-read every pass, so children inserted during
                        // expansion are visited too. Example: a family at index 0 with children A
                        // then B ends up with B at 1 and A at 2, because each child is added at
                        // index 1; the loop then visits them at i = 1 and 2.
                        for (int i = 0; i < members.size(); i++) {
                            if (!initializing) {
                                return;
                            }

                            // 展开家庭联系人，把子项插入到其后面
                            if (members.get(i).isFamily() && !members.get(i).isExpanded()) {
                                // Marking the entry expanded before inserting keeps it from being
                                // expanded a second time if it is reached again.
                                members.get(i).setExpanded(true);
                                List<SchoolContact> familyTemp = members.get(i).getChildren();
                                for (SchoolContact child : familyTemp) {
                                    child.setExpanded(false);
                                    members.add(i + 1, child);
                                }
                            }

                            // The value stored in memberIdMap is always "", never null, so a
                            // non-null get means the id is present.
                            if (!members.get(i).isFamily() && memberIdMap.get("" + members.get(i).getUserId()) != null) {
                                memberMap.put("" + members.get(i).getUserId(), members.get(i));
                            }
                        }


                    } catch (Exception e) {
                    }

                    // Reached after normal completion or a swallowed exception. The early returns
                    // above happen only when the flag is already false.
                    initializing = false;
                    super.run();
                }
            }.start();
        }
    }


    /**
     * Reads the type, sets the title, labels and prefilled text, loads the first page and its
     * total count, builds the adapter and, for type 2 only, the role-toggle click listener. It
     * then installs the message handler that other screens and threads post to.
     */
    private void setupAdapter() {
        selectedIds.clear();
        backButton.setVisibility(View.VISIBLE);
        sendView.setVisibility(View.GONE);
        sendView.setText(R.string.Save);
        Intent intent = getIntent();
        // With no "type" extra the screen behaves as type 2.
        type = intent.getIntExtra("type", 2);
        if (type == 2) {//设置routine
            titleView.setText(R.string.notice_str62);
            aliasLabel.setText(R.string.notice_str70);
            managersLabel.setText(R.string.notice_str72);
            // The edit box starts with the value last saved to CreateGroupMainActivity, and
            // saveSelection writes the trimmed text back to the same field.
            aliasEdit.setText(CreateGroupMainActivity.lastGroupId);
            aliasInfoView.setText(R.string.GroupAddPersionActivity_str3);
        } else if (type == 3) {//设置footer
            titleView.setText(R.string.notice_str63);
            aliasLabel.setText(R.string.notice_str71);
            managersLabel.setText(R.string.notice_str73);
            aliasEdit.setText(CreateGroupMainActivity.footerText);
            aliasInfoView.setText(R.string.GroupAddPersionActivity_str4);
        }
        List<UserInfo> users = new ArrayList<UserInfo>();


        // These queries run on the main thread during onCreate.
        GroupMemberDao3 groupMemberDao2 = new GroupMemberDao3();
        // Resets the row limit so a new instance starts from one page of 100.
        pageSize = 100;

        int count;
        // ChatActivity.currentGroup2 is dereferenced without a check, so it must be set before
        // this screen opens. Type 2 uses the member queries and every other type uses the
        // ordinary-member queries.
        if (type == 2) {
            users = groupMemberDao2.getMembersPage(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), pageSize, true);
            count = groupMemberDao2.countMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), true);
        } else {
            users = groupMemberDao2.getOrdinaryMembersPage(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), pageSize, true);
            count = groupMemberDao2.countOrdinaryMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), true);
        }

        if (type == 2) {//设置routine
            addedUsers.addAll(users);
            adapter = new GroupAddPersonAdapter(this, addedUsers, 2, selectedUsers);
            // The footer loader is turned on only when there are more rows than the first page
            // holds. Example: a count of 250 turns it on, and a count of exactly 100 leaves it
            // off.
            if (count > 100) {
                listView.setSupportFooterLoading(true);
            } else {
                listView.setSupportFooterLoading(false);
            }
            // Only type 2 rows respond to clicks. A click flips the row's role between 1 and 3 in
            // memory, in the database when CreateGroupMainActivity.currentGroup is set, and in the
            // row's label and icon.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    logging.Logger.log(TAG, "lv_add_person item onclick position:" + position);
                    Object userEntityObj = null;
                    try {
                        // The adapter index is the list position less the list's header rows.
                        // Positions that map to no entry throw, the exception is ignored, and the
                        // click does nothing.
                        userEntityObj = addedUsers.get(position - listView.getHeaderViewsCount());
                    } catch (Exception e) {
                    }
                    if (userEntityObj != null) {
                        final UserInfo userEntity = (UserInfo) userEntityObj;
                        // The user's own row (id equal to Constants.shortNum) and locked rows
                        // ignore clicks.
                        if (userEntity.getUserId() != Constants.shortNum && !userEntity.isLocked()) {
                            logging.Logger.log(TAG, "lv_add_person item onclick userEntity roleType:" + userEntity.getRole());

                            // 创建者的角色不能修改
                            if (userEntity.getRole() == 2)
                                return;


                            TextView desTextView = (TextView) view.findViewById(R.id.tv_editable_des);
                            ImageView imageView = (ImageView) view.findViewById(R.id.iv_edit);

                            // Only roles 1 and 3 are toggled. Any role other than 1, 2 or 3 falls
                            // through with no change.
                            if (userEntity.getRole() == 1) {
                                userEntity.setRole((byte) 3);
                                if (CreateGroupMainActivity.currentGroup != null) {
                                    new GroupMemberDao3().updateMemberRole("" + CreateGroupMainActivity.currentGroup.getGroupId(), userEntity.getUserId(), 3);
                                }
                                // The label and icon change only when the row has the description
                                // view; the role and database changes apply either way.
                                if (desTextView != null) {
                                    desTextView.setText(R.string.notice_str145);
                                    imageView.setImageResource(R.drawable.iv_uneditable);
                                }
                            } else if (userEntity.getRole() == 3) {
                                userEntity.setRole((byte) 1);
                                if (CreateGroupMainActivity.currentGroup != null) {
                                    new GroupMemberDao3().updateMemberRole("" + CreateGroupMainActivity.currentGroup.getGroupId(), userEntity.getUserId(), 1);
                                }
                                if (desTextView != null) {
                                    desTextView.setText(R.string.notice_str144);
                                    imageView.setImageResource(R.drawable.iv_editable);
                                }
                            }
                        }
                    }

                }

            });
        } else if (type == 3) {//设置管理员
            addedUsers.addAll(users);
            if (count > 100) {
                listView.setSupportFooterLoading(true);
            } else {
                listView.setSupportFooterLoading(false);
            }
            adapter = new GroupAddPersonAdapter(this, addedUsers, 3, selectedUsers);
        }

        // Set after both branches; for a type other than 2 or 3 the adapter is still null here.
        listView.setAdapter(adapter);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        break;

                    // Replaces the rows with the organization picker's selection, in the key order
                    // of its map. Here the footer decision uses the list size rather than a
                    // database count, so 101 selected users turn it on.
                    case 2:
                        List<UserInfo> userInfos = new ArrayList<UserInfo>();
                        for (String key : SelectMembersByOrganizationActivity.selectedMembers.keySet()) {
                            UserInfo userInfo = SelectMembersByOrganizationActivity.selectedMembers.get(key);
                            userInfos.add(userInfo);
                        }
                        if (addedUsers != null) {
                            addedUsers.clear();
                            addedUsers.addAll(userInfos);

                            if (addedUsers.size() > 100) {
                                listView.setSupportFooterLoading(true);
                            } else {
                                listView.setSupportFooterLoading(false);
                            }
                            adapter.notifyDataSetChanged();
                            // The adapter is set again after the data change notification.
                            listView.setAdapter(adapter);
                        }
                        break;
                    case 3:
                        break;
                    case 4:
                        if (listView != null) {
                            listView.scrollBack();
                        }
                        break;
                    // Dismisses the contact spinner, which may already be gone, then opens
                    // ChooseGroupMemberActivity with request code 100.
                    case 5:
                        try {
                            if (contactLoadingDialog != null && contactLoadingDialog.isShowing()) {
                                contactLoadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        Intent intent = new Intent();
                        if (getType(GroupAddPersonActivity.this) == 2) {

                            try {
                                // Stays "" when no loaded row has role 2. Only the first role-2
                                // row is used, and the search covers only the rows loaded so far.
                                String createUserId = "";
                                for (int i = 0; i < getAddedUsers(GroupAddPersonActivity.this).size(); i++) {
                                    if (((UserInfo) getAddedUsers(GroupAddPersonActivity.this).get(i)).getRole() == 2) {
                                        createUserId += ((UserInfo) getAddedUsers(GroupAddPersonActivity.this).get(i)).getUserId();
                                        break;
                                    }
                                }
                                intent.putExtra("createUserId", createUserId);
                                logging.Logger.log("lujingang", "createUserId1=" + createUserId);
                            } catch (Exception e) {

                            }

                        }


                        intent.setClass(GroupAddPersonActivity.this, ChooseGroupMemberActivity.class);
                        // Screen type 2 sends type 2 and asks for the user's own entry to be
                        // selectable; screen type 3 sends type 1 and does not.
                        if (getType(GroupAddPersonActivity.this) == 2) {
                            intent.putExtra("type", 2);
                            intent.putExtra("isNeedSelectMyself", true);
                        } else if (getType(GroupAddPersonActivity.this) == 3) {
                            intent.putExtra("type", 1);
                            intent.putExtra("isNeedSelectMyself", false);
                        }
                        // Request code 100 is shared with the organization picker, so both results
                        // lead to the same reload in onActivityResult.
                        startActivityForResult(intent, 100);
                        break;

                    // Hides the soft keyboard only when the layout listener last saw it showing.
                    case 6:
                        if (!keyboardHidden) {

                            keyboardHidden = true;

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                        }
                        break;
                }

            }
        };
        // Remembers which handler this instance installed, so onDestroy can clear only its own
        // messages and leave a newer instance's handler in place.
        ownHandler = handler;
    }

    /**
     * Finds and configures the views and attaches the footer-loading listener. It runs before
     * setupAdapter, so addedUsers is still empty at this point.
     */
    private void initViews() {
        bindTitleViews();

        aliasLabel = (TextView) findViewById(R.id.tv_set_alias);
        managersLabel = (TextView) findViewById(R.id.tv_set_managers);
        aliasEdit = (EditText) findViewById(R.id.et_set_alias);

        // The alias box is restricted by EmojiFilter with a 64-byte maximum.
        EmojiFilter emojiFilter = new EmojiFilter();
        emojiFilter.setMaxByteLength(64);
        InputFilter[] emojiFilters = {emojiFilter};
        aliasEdit.setFilters(emojiFilters);

        shortNumEdit = (EditText) findViewById(R.id.et_input_shortnum);
        // The short-number box is capped by CustomLengthFilter(10), matching the 10-character
        // limit applied to scanned codes in onActivityResult.
        InputFilter[] emojiFilters2 = {new CustomLengthFilter(10)};
        shortNumEdit.setFilters(emojiFilters2);

        listView = (SlideListView2) findViewById(R.id.lv_add_person);
        listView.initSlideMode(SlideListView2.MOD_BOTH);

        // addedUsers is still empty here, so this turns the footer loader off; setupAdapter
        // decides again once the first page is loaded.
        if (addedUsers.size() > 100) {
            listView.setSupportFooterLoading(true);
        } else {
            listView.setSupportFooterLoading(false);
        }

        // Each footer load re-runs the page query from the start with a limit 100 larger and
        // replaces the whole list, rather than appending only the new rows.
        listView.setOnRefreshListener(new SlideListView2.OnRefreshListener() {

            @Override
            public void onLoadingMore() {
                new AsyncTask<Void, List<UserInfo>, List<UserInfo>>() {

                    @Override
                    protected List<UserInfo> doInBackground(Void... voids) {
                        List<UserInfo> users = new ArrayList<>();
                        GroupMemberDao3 groupMemberDao = new GroupMemberDao3();

                        // The limit grows on the worker thread before the query, so the first
                        // load-more asks for 200 rows and the next for 300.
                        pageSize = pageSize + 100;

                        if (getType(GroupAddPersonActivity.this) == 2) {//设置routine
                            users = groupMemberDao.getMembersPage(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), pageSize, true);
                        } else {//设置管理员
                            users = groupMemberDao.getOrdinaryMembersPage(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), pageSize, true);
                        }

                        try {
                            // Results are delivered one second after the query returns, and the
                            // footer stays in its loading state for that time.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        return users;
                    }

                    @Override
                    protected void onPostExecute(List<UserInfo> userInfos) {
                        if (userInfos != null) {
                            // The list is refilled in place, so the adapter keeps pointing at the
                            // same instance.
                            getAddedUsers(GroupAddPersonActivity.this).clear();
                            getAddedUsers(GroupAddPersonActivity.this).addAll(userInfos);
                            if (getAdapter(GroupAddPersonActivity.this) != null)
                                getAdapter(GroupAddPersonActivity.this).notifyDataSetChanged();
                        }
                        // completeRefresh runs whether or not rows arrived, which ends the
                        // footer's loading state either way.
                        if (getListView(GroupAddPersonActivity.this) != null)
                            getListView(GroupAddPersonActivity.this).completeRefresh();
                        super.onPostExecute(userInfos);
                    }
                }.execute();
            }
        });

        scanButton = (ImageView) findViewById(R.id.iv_scan);
        addButton = (ImageView) findViewById(R.id.iv_add);
        addByContactButton = (ImageView) findViewById(R.id.iv_add_by_contact);

        deleteMoreLayout = (LinearLayout) findViewById(R.id.lay_delete_more);
        forwardButton = (ImageView) findViewById(R.id.iv_forward);
        clearAllButton = (ImageView) findViewById(R.id.iv_clear_all);
        selectFromContactsView = (TextView) findViewById(R.id.tv_select_from_contacts);
        addMemberLayout = (RelativeLayout) findViewById(R.id.lay_add_member);
        // The add-member row starts hidden and is shown only by the check below.
        addMemberLayout.setVisibility(View.GONE);

        aliasInfoView = (TextView) findViewById(R.id.tv_alias_info);

        // Applies only when BusinessLoginActivity.lastTime is positive. The contacts link is
        // hidden in both branches, and the add-member row appears only when the chat title equals
        // bizGroupId followed by bizDomainId.
        if (BusinessLoginActivity.lastTime > 0) {
            String groupName = Constants.bizGroupId + Constants.bizDomainId;
            if (groupName != null && CreateGroupMainActivity.chatTitle.equals(groupName)) {
                selectFromContactsView.setVisibility(View.GONE);
                addMemberLayout.setVisibility(View.VISIBLE);
            } else {
                selectFromContactsView.setVisibility(View.GONE);
            }

        }

    }

    ///判断是否有相机
    public static boolean isCameraAvailable() {
        // Tests availability by opening the default camera and releasing it at once. Any exception
        // from open makes the method return false, and release is called only after a successful
        // open.
        Camera mCamera = null;
        boolean isCameraAvailable = true;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            isCameraAvailable = false;
        }

        if (isCameraAvailable)
            mCamera.release();
        return isCameraAvailable;
    }

    /**
     * Wires the shared onClick to the title and add buttons, gives the two multi-select buttons
     * their own listeners, and makes touches on the list hide the keyboard.
     */
    private void setListeners() {


        addByContactButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sendView.setOnClickListener(this);
        selectFromContactsView.setOnClickListener(this);

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//清除全部已添加的人
                // removeById in this class does not change selectedIds, so the indices stay valid
                // while the loop runs. Each removal's exception is swallowed so one failing id
                // does not stop the rest.
                for (int i = 0; i < selectedIds.size(); i++) {
                    try {
                        removeUser(GroupAddPersonActivity.this, selectedIds.get(i));
                    } catch (Exception e) {
                    }
                }
                selectMode = false;
                selectedIds.clear();
                deleteMoreLayout.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


        // Leaves select mode without removing anyone.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//退出多选模式
                selectMode = false;
                selectedIds.clear();
                deleteMoreLayout.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!keyboardHidden) {

                    keyboardHidden = true;

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                }

                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work.
                return false;
            }

        });
    }

    /**
     * Converts dp to pixels using the display density and truncates the result. Example: 10 dp at
     * density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Finds the title bar views; initViews calls it first so setupAdapter can use them.
     */
    private void bindTitleViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        sendView = (TextView) findViewById(R.id.tv_send);
        titleView = (TextView) findViewById(R.id.tv_common_title);
    }


    /**
     * Stores the edited text in CreateGroupMainActivity, then prunes ids that findMember no longer
     * finds in the current group. Three places are pruned: the type-2 member lists, the group's
     * selectAssignRoleMap and, for every type, the member lists again. The user's own id is kept
     * in all of them. This method may run on SaveMembersTask's worker thread.
     */
    public void saveSelection() {
        GroupMemberDao3 groupMemberDao2 = new GroupMemberDao3();
        if (type == 2) {
            // 过滤完人员名单
            CreateGroupMainActivity.lastGroupId = aliasEdit.getText().toString().trim();
            for (int j = 0; j < CreateGroupMainActivity.memberItems.size(); j++) {
                List<UserInfo> members = CreateGroupMainActivity.memberItems.get(j).getMembers();

                // Entries are removed through the iterator so the list can shrink while it is
                // being walked.
                for (Iterator<UserInfo> iter = members.iterator(); iter.hasNext(); ) {
                    UserInfo userInfo = iter.next();
                    if (userInfo.getUserId() == Constants.shortNum) {
                        continue;
                    }
                    // findMember returns null for an id that has no row in the current group; such
                    // users are dropped.
                    Object member = groupMemberDao2.findMember("" + CreateGroupMainActivity.currentGroup.getGroupId(), "" + userInfo.getUserId(), true);
                    if (member == null) {
                        iter.remove();
                    }
                }

                CreateGroupMainActivity.memberItems.get(j).setMembers(members);
            }
        } else if (type == 3) {
            CreateGroupMainActivity.footerText = aliasEdit.getText().toString().trim();
        }


        selectedUsers.clear();

        // If currentGroup or its map is missing, the exception is only logged and the map is not
        // replaced, because the new map is stored only after the whole walk finishes.
        try {
            //过滤全部成员名单
            Map<String, UserInfo> tempMap = CreateGroupMainActivity.currentGroup.getSelectAssignRoleMap();

            Iterator iter = tempMap.keySet().iterator();

            logging.Logger.log("lujingang", "remove ID allsize==" + tempMap.size());
            Map<String, UserInfo> tempAll = new HashMap<String, UserInfo>();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                logging.Logger.log("lujingang", "selectAssignRoleMap ID=" + key);
                Object member = groupMemberDao2.findMember("" + CreateGroupMainActivity.currentGroup.getGroupId(), "" + key, true);
                // Example: key "42" with no row is dropped, while the user's own id is kept even
                // without a row.
                if (member == null && !key.equals("" + Constants.shortNum)) {
                    logging.Logger.log("lujingang", "remove ID=" + key);

                } else {
                    UserInfo tempuserInfo = tempMap.get(key);
                    // Keys whose value is null are left out of the new map.
                    if (tempuserInfo != null) {
                        tempAll.put(key, tempuserInfo);
                    }
                }
            }

            CreateGroupMainActivity.currentGroup.setSelectAssignRoleMap(tempAll);

        } catch (Exception ex) {
            logging.Logger.log("lujingang", "remove ID error=" + ex.toString());
        }

        ///更改members，过滤掉不是群成员的情况
        try {
            // Index-based removal moves i back one step so the element shifted into slot i is
            // checked next. Example: in [A, B, C] with B missing, B is removed at i = 1, i returns
            // to 0 and then 1, and C, now at index 1, is checked.
            for (int j = 0; j < CreateGroupMainActivity.memberItems.size(); j++) {
                List<UserInfo> userInfos = CreateGroupMainActivity.memberItems.get(j).getMembers();

                if (userInfos != null) {
                    for (int i = 0; i < userInfos.size(); i++) {
                        Object member = groupMemberDao2.findMember("" + CreateGroupMainActivity.currentGroup.getGroupId(), "" + userInfos.get(i).getUserId(), true);
                        if (member == null
                                &&
                                userInfos.get(i).getUserId() != Constants.shortNum) {
                            userInfos.remove(i);
                            i--;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Clearing the flag ends the add-by-contact polling thread, which then does not open the
        // chooser.
        threadRunning = false;
    }

    /**
     * Handles only RESULT_OK. Request 0 is the QR scanner. Request 100, used by both the
     * organization picker and the member chooser, reloads the rows with the current limit and
     * recounts the total.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log("lujingang", "GroupAddactivity onActivityResult resultCode=" + resultCode + "RESULT_OK=" + RESULT_OK + "requestCode=" + requestCode);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 0: // 二维码
                    String qrcode = data.getStringExtra("qrcode");
                    // A code is accepted when StringUtils.isNumeric passes and it has at most 10
                    // characters. Example: "12345" fills the box, while an 11-digit code shows the
                    // error dialog.
                    if (StringUtils.isNumeric(qrcode) && qrcode.length() <= 10) {
                        shortNumEdit.setText(qrcode);

                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setMessageRes(R.string.qrcode_error);
                        builder.setTitleRes(R.string.dialog_title);
                        builder.setPositiveButtonRes(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeHidden(true);
                        builder.buildAlertDialog().show();
                    }
                    break;
                case 100:
                    reloading = true;
                    reloading = false;
                    // The query runs on a worker thread. The count query and the footer decision
                    // run in onPostExecute on the main thread.
                    new AsyncTask<Void, List<UserInfo>, List<UserInfo>>() {

                        @Override
                        protected List<UserInfo> doInBackground(Void... voids) {
                            List<UserInfo> users = new ArrayList<>();
                            GroupMemberDao3 groupMemberDao = new GroupMemberDao3();

                            if (getType(GroupAddPersonActivity.this) == 2) {//设置routine
                                users = groupMemberDao.getMembersPage(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), pageSize, true);
                            } else {//设置管理员
                                users = groupMemberDao.getOrdinaryMembersPage(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), pageSize, true);
                            }
                            return users;
                        }

                        @Override
                        protected void onPostExecute(List<UserInfo> userInfos) {
                            if (userInfos != null) {
                                getAddedUsers(GroupAddPersonActivity.this).clear();
                                getAddedUsers(GroupAddPersonActivity.this).addAll(userInfos);
                                int count;
                                GroupMemberDao3 groupMemberDao = new GroupMemberDao3();
                                if (getType(GroupAddPersonActivity.this) == 2) {//设置routine
                                    count = groupMemberDao.countMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), true);
                                } else {
                                    count = groupMemberDao.countOrdinaryMembers(Constants.account, "" + ChatActivity.currentGroup2.getGroupId(), true);
                                }
                                // Uses the database total rather than the rows now loaded, so a
                                // 250-member group keeps the footer loader on even after 200 rows
                                // are loaded.
                                if (count > 100) {
                                    getListView(GroupAddPersonActivity.this).setSupportFooterLoading(true);
                                } else {
                                    getListView(GroupAddPersonActivity.this).setSupportFooterLoading(false);
                                }
                                if (getAdapter(GroupAddPersonActivity.this) != null) {
                                    getAdapter(GroupAddPersonActivity.this).notifyDataSetChanged();
                                }

                            }
                            if (getListView(GroupAddPersonActivity.this) != null)
                                getListView(GroupAddPersonActivity.this).completeRefresh();
                            super.onPostExecute(userInfos);
                        }
                    }.execute();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * True while the onCreate thread is building memberMap.
     */
    boolean initializing = false;
    /**
     * True while a polling thread started by the add-by-contact button is waiting for initializing
     * to clear.
     */
    boolean threadRunning = false;
    private Handler ownHandler;
    /**
     * Added in onResume and removed in onPause, so at most one listener is attached while the
     * screen is resumed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ProgressDialog progressDialog;
    ProgressDialog loadingDialog;
    ProgressDialog savingDialog;
    /**
     * Created anew on each add-by-contact tap while the maps are still building; unlike the other
     * spinners the user can cancel it.
     */
    ProgressDialog contactLoadingDialog;

    /**
     * Hides the keyboard first. A back press in select mode only leaves that mode. Offline, a
     * dialog offers OK, which just closes it, and Exit, which finishes without saving. Online, the
     * selection is saved and the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if (!keyboardHidden) {

            keyboardHidden = true;

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        }
        if (selectMode) {
            selectedIds.clear();
            selectMode = false;
            deleteMoreLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (Constants.isOffline) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                builder.setMessageRes(R.string.network_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButtonRes(R.string.Exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                threadRunning = false;
                                finish();

                            }
                        });
                builder.buildAlertDialog().show();
            } else {
                logging.Logger.log(TAG, "checkUserList.size:" + selectedUsers.size());


                String currentId = "";
                if (ChatActivity.currentGroup2 != null) {
                    currentId = "" + ChatActivity.currentGroup2.getGroupId();
                }
                GroupMemberDao3 groupMemberDao = new GroupMemberDao3();
                // The count is taken for an empty group id when currentGroup2 is null.
                int orgCount = groupMemberDao.getMembersCount(Constants.account, currentId);
                // More than 3000 members moves the save onto SaveMembersTask behind the saving
                // spinner. Example: 3500 uses the task, while exactly 3000 saves inline on the
                // main thread.
                if (orgCount > 3000) {

                    new SaveMembersTask().execute();
                } else {
                    saveSelection();

                    finish();
                }
            }
        }
    }

    /**
     * Dispatches clicks for the views given this listener in setListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.iv_scan:
                Intent intent = new Intent();
                intent.setClass(GroupAddPersonActivity.this,
                        CaptureActivity.class);
                // The scanner is started with request code 0, which onActivityResult treats as a
                // QR result.
                intent.putExtra("type", 2);
                startActivityForResult(intent, 0);
                break;

            case R.id.tv_select_from_contacts:
                // Taps less than 800 ms after the previous accepted tap are ignored. Example: taps
                // at t and t + 500 ms open the picker once.
                if (System.currentTimeMillis() - lastClickTime < 800) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Seeds the organization picker's static map with the current rows, keyed by id
                // string; handler message 2 later rebuilds the rows from that same map.
                SelectMembersByOrganizationActivity.selectedMembers.clear();
                for (int i = 0; i < addedUsers.size(); i++) {
                    SelectMembersByOrganizationActivity.selectedMembers.put("" + addedUsers.get(i).getUserId(), addedUsers.get(i));
                }
                Intent intent1 = new Intent(GroupAddPersonActivity.this, SelectMembersByOrganizationActivity.class);
                intent1.putExtra("type", type);
                startActivityForResult(intent1, 100);
                break;

            case R.id.iv_add_by_contact:
                // While the contact maps are still being built, the tap shows a spinner and waits
                // in the background; otherwise the chooser opens at once through message 5.
                if (initializing) {
                    contactLoadingDialog = new ProgressDialog(this);
                    contactLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    contactLoadingDialog.setIndeterminate(true);
                    contactLoadingDialog.setCancelable(true);
                    contactLoadingDialog.setMessage(getString(R.string.loading));
                    contactLoadingDialog.show();

                    // At most one polling thread runs at a time; further taps only show another
                    // spinner.
                    if (!threadRunning) {
                        threadRunning = true;

                        new Thread() {
                            public void run() {
                                // Polls once a second until the contact map is built or
                                // threadRunning is cleared; in this class only saveSelection and
                                // the offline Exit buttons clear threadRunning. Message 5 is
                                // posted only if polling ended because the map is built, this
                                // screen is still the current context and the spinner has not
                                // been dismissed or cancelled.
                                while (threadRunning && initializing) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                boolean built = threadRunning;
                                threadRunning = false;

                                if (built && Constants.mContext != null && Constants.mContext instanceof GroupAddPersonActivity) {
                                    if (contactLoadingDialog != null && contactLoadingDialog.isShowing() && handler != null) {
                                        if (Constants.mContext != null && Constants.mContext instanceof GroupAddPersonActivity) {
                                            handler.sendEmptyMessage(5);
                                        }
                                    }
                                }

                                super.run();
                            }
                        }.start();
                    }
                } else {
                    if (handler != null) {
                        // Message 5 is posted only while this screen is the current context
                        // recorded in onResume.
                        if (Constants.mContext != null && Constants.mContext instanceof GroupAddPersonActivity) {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }
                break;

            // Takes the same offline check and save path as back. setupAdapter hides this view.
            case R.id.tv_send:

                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButtonRes(R.string.Exit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    threadRunning = false;
                                    finish();

                                }
                            });
                    builder.buildAlertDialog().show();
                } else {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs saveSelection off the main thread for large groups, showing savingDialog before and
     * dismissing it after. A failed dismiss is ignored so finish still runs.
     */
    private class SaveMembersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            saveSelection();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (savingDialog != null && savingDialog.isShowing()) {
                    savingDialog.dismiss();
                }
            } catch (Exception e) {
            }

            finish();
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {

            try {
                if (savingDialog != null) {
                    savingDialog.show();
                }
            } catch (Exception e) {
            }
            super.onPreExecute();
        }
    }

    /**
     * Keyed by user id string and written by the onCreate thread while other code may read it,
     * hence the concurrent map.
     */
    public static ConcurrentHashMap<String, SchoolContact> memberMap = new ConcurrentHashMap<String, SchoolContact>();
    public static ConcurrentHashMap<String, String> aliasMap = new ConcurrentHashMap<String, String>();
    /**
     * Time of the last accepted tap on the contacts link, used for the 800 ms debounce.
     */
    long lastClickTime = 0;

    /**
     * Walked and expanded in place by the onCreate thread.
     */
    List<SchoolContact> members = new ArrayList<SchoolContact>();

    /**
     * Used as an id set by the onCreate thread; every value is "".
     */
    Map<String, String> memberIdMap = new HashMap<String, String>();


    /**
     * Marks the app as stopped and detaches the keyboard listener so it does not accumulate across
     * resumes.
     */
    @Override
    protected void onPause() {
        Constants.isStop = true;
        if (layoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onPause();
    }

    /**
     * Drops pending messages for this instance's handler and clears the static handler only if no
     * newer instance has replaced it.
     */
    @Override
    protected void onDestroy() {
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
        }
        if (handler == ownHandler) {
            handler = null;
        }
        ownHandler = null;
        super.onDestroy();
    }


    /**
     * Attaches a layout listener that tracks the keyboard, records this activity as
     * Constants.mContext, finishes if the app is not active, and otherwise resets the background
     * unread count and sends message 5 to NoticeSender.
     */
    @Override
    protected void onResume() {
        DebugLog.log("lujingang", "GroupAddactivity onResume");

        final View decorView = getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getHeight();
                // 显示高度
                int workAreaHeight = r.bottom - r.top;
                // The keyboard counts as hidden when the visible frame is more than 80 percent of
                // the window height. Example: a 2000 px window with 1700 px visible gives 0.85,
                // hidden; 1100 px visible gives 0.55, shown. The double cast avoids integer
                // division.
                if ((double) workAreaHeight / screenHeight > 0.8) {//键盘被隐藏
                    keyboardHidden = true;

                } else {
                    keyboardHidden = false;
                }
                logging.Logger.log("lujingang", "isHidden=" + keyboardHidden);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);


        // The add-by-contact paths check this before posting message 5.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // The finish request comes after super.onResume, so the rest of onResume still runs in
        // this pass.
        if (!Constants.isActive) {
            finish();
        }
        // The unread count is reset only when NoticeSender has a handler to receive message 5.
        if (NoticeSender.handler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;

            NoticeSender.handler.sendMessage(message);

        }
    }

    private static final int UNUSED_ZERO = 0;


    /**
     * Static accessors let the anonymous listeners and tasks reach instance state through the
     * activity object.
     */
    static GroupAddPersonAdapter getAdapter(GroupAddPersonActivity a) {
        return a.adapter;
    }
    /**
     * Linear search by user id; returns true when no selected user shares the id, including when
     * selectedUsers is empty.
     */
    private boolean isNotSelected(UserInfo userInfo) {
        Iterator<UserInfo> iterator = selectedUsers.iterator();
        while (iterator.hasNext()) {
            UserInfo selectedUser = iterator.next();
            if (userInfo.getUserId() == selectedUser.getUserId()) {
                return false;
            }
        }

        return true;
    }
    static LinearLayout getDeleteMoreLayout(GroupAddPersonActivity a) {
        return a.deleteMoreLayout;
    }

    /**
     * Returns the list as a raw List, so callers cast its elements to UserInfo.
     */
    static List getAddedUsers(GroupAddPersonActivity a) {
        return a.addedUsers;
    }

    static SlideListView2 getListView(GroupAddPersonActivity a) {
        return a.listView;
    }

    static int getType(GroupAddPersonActivity a) {
        return a.type;
    }

    /**
     * Delegates to removeById on the given activity.
     */
    static void removeUser(GroupAddPersonActivity a, String s) {
        a.removeById(s);
    }

    /**
     * Removes the adapter row at index i, then drops the first selected user with the same id.
     * Both branches behave the same, and types other than 2 and 3 change nothing.
     */
    private void removeSelectedAt(int i) {
        if (type == 2) {
            UserInfo userInfo = adapter.removeItem(i);
            UserInfo userEntity2;


            for (Iterator iterator = selectedUsers.iterator(); iterator.hasNext(); ) {
                userEntity2 = (UserInfo) iterator.next();

                logging.Logger.log(TAG, "deleteUserEntity.getUserId():" + userInfo.getUserId() + ";userEntity.getUserId():" + userEntity2.getUserId());

                if (userInfo.getUserId() == userEntity2.getUserId()) {
                    logging.Logger.log(TAG, "remove");
                    iterator.remove();
                    break;
                }
            }
        } else if (type == 3) {
            logging.Logger.log("lujingang", "position=" + i);

            UserInfo userInfo = adapter.removeItem(i);
            UserInfo userEntity2;


            for (Iterator iterator = selectedUsers.iterator(); iterator.hasNext(); ) {
                userEntity2 = (UserInfo) iterator.next();

                logging.Logger.log(TAG, "deleteUserEntity.getUserId():" + userInfo.getUserId() + ";userEntity.getUserId():" + userEntity2.getUserId());

                if (userInfo.getUserId() == userEntity2.getUserId()) {
                    logging.Logger.log(TAG, "remove");
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Removes the person from the adapter by id, then drops the first selected user whose id,
     * written as a string, equals s. Example: s "42" matches user id 42. Types other than 2 and 3
     * change nothing.
     */
    private void removeById(String s) {
        if (type == 2) {
            adapter.removePersonById(s);
            Iterator iterator = selectedUsers.iterator();
            while (iterator.hasNext()) {
                UserInfo userEntity = (UserInfo) iterator.next();
                if (s.equals("" + userEntity.getUserId())) {
                    logging.Logger.log("GroupAddPersonActivity", "remove");
                    iterator.remove();
                    break;
                }
            }
        } else if (type == 3) {
            adapter.removePersonById(s);
            Iterator iterator = selectedUsers.iterator();
            while (iterator.hasNext()) {
                UserInfo userEntity = (UserInfo) iterator.next();
                if (s.equals("" + userEntity.getUserId())) {
                    logging.Logger.log("GroupAddPersonActivity", "remove");
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
