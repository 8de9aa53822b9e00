/*
 * Edits one tip entry in CreateGroupMainActivity.memberItems. That is the entry at the intent's
 * "position" extra, or a new one when that index is absent or the lookup fails. The working state
 * lives in static fields, so TipTypeNameEditActivity can change the type name while this screen is
 * paused; onCreate resets the fields and loadTipsFromIntent fills them from the chosen entry. The
 * member list is sorted with the add-item row first and shown in a swipe list whose one menu
 * action deletes a row. Leaving by back runs saveTip, which validates, rejects duplicate type
 * names, stores the entry, flags it changed against a matching chat child group, and closes the
 * screen.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.TipEditAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TipEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen state is kept in static fields. onCreate and loadTipsFromIntent overwrite them on
     * each launch, TipTypeNameEditActivity writes typeName directly, and saveTip reads them to
     * build the saved entry. A value set while this screen is paused is therefore seen when it
     * resumes.
     */
    public static GroupInfo2 currentGroup = null;
    public static int bullyType = 0;// 骚扰类型
    public static List<UserInfo> tips = new ArrayList<UserInfo>();
    public static String description = "";// 描述信息
    public static byte notifyMode = 0;
    public static byte sendMode = 0;
    public static String typeName = "";
    /** The tip's kind (0 tip, 1 bully), delete switch (0 off, 1 on), priority and file name, as its rows set them. */
    public static byte tipType = 0;
    public static int deleteSwitch = 0;
    public static int priority = 0;
    public static String fileName = "";
    /**
     * Tracks whether the soft keyboard is hidden; the layout listener added in onResume keeps it
     * current. Each hide call below checks it first because toggleSoftInput toggles, so calling it
     * while the keyboard is already hidden would show the keyboard instead.
     */
    public static boolean keyboardHidden = true;
    /**
     * Per-instance guard so the global layout listener is registered only once, although onResume
     * runs on every return to this screen.
     */
    boolean layoutListenerAdded = false;
    /**
     * True when an existing entry was loaded. It picks the title and makes saveTip replace the
     * entry at position instead of appending a new one.
     */
    public static boolean editMode = false;

    // Add-item entry first, then by pinyin of name plus user id
    private static final Comparator<UserInfo> tipComparator = new Comparator<UserInfo>() {
        // One DAO instance serves every comparison, since the comparator is a single static
        // object.
        GroupMemberDao3 groupMemberDao = new GroupMemberDao3();

        // Only the sign of the result matters to the sort, so the 2, -1 and -2 returns act as
        // plain positive or negative. Example: when rhs is the add item and lhs is not, tipDiff is
        // 1, and returning 2 places lhs after it.
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(UserInfo lhs, UserInfo rhs) {
            final int lhsTip = lhs.isAddItem() ? 1 : 0;
            final int rhsTip = rhs.isAddItem() ? 1 : 0;
            final int tipDiff = rhsTip - lhsTip;
            if (tipDiff != 0) {
                return tipDiff > 0 ? 2 : -1;
            }
            // A member with an empty name gets one from the group member table. The lookup uses
            // the account, the group id of CreateGroupMainActivity.currentGroup and the user id.
            // The name is stored back on that UserInfo, so later comparisons reuse it without
            // another lookup.
            String lhsText = "";
            String rhsText = "";
            if (!lhs.getName().equals("")) {
                lhsText = lhs.getName();
            } else {
                UserInfo gmi = groupMemberDao.findMemberById(Constants.account,
                        "" + CreateGroupMainActivity.currentGroup.getGroupId(), "" + lhs.getUserId());
                lhs.setName(gmi.getName());
                lhsText = lhs.getName();
            }
            if (!rhs.getName().equals("")) {
                rhsText = rhs.getName();
            } else {
                UserInfo gmi = groupMemberDao.findMemberById(Constants.account,
                        "" + CreateGroupMainActivity.currentGroup.getGroupId(), "" + rhs.getUserId());
                rhs.setName(gmi.getName());
                rhsText = rhs.getName();
            }

            // Appending the user id makes the key differ for members who share a name. The key is
            // then trimmed, lower-cased and converted with PinyinHelper before the string
            // comparison.
            lhsText += lhs.getUserId();
            rhsText += rhs.getUserId();
            String l = lhsText.trim().toLowerCase();
            String r = rhsText.trim().toLowerCase();
            l = PinyinHelper.toPinyin(l);
            r = PinyinHelper.toPinyin(r);

            int sortK = l.compareTo(r);
            // Equal keys return 0, and Collections.sort is stable, so such rows keep their current
            // relative order.
            return sortK != 0 ? (sortK > 0 ? 1 : -2) : 0;
        }
    };

    TextView tipNameTagView;
    SwipeMenuListView tipListView;
    TipEditAdapter adapter;
    /**
     * Index of the edited entry in CreateGroupMainActivity.memberItems, or -1 for a new entry.
     * saveTip uses it to replace the entry and to skip it in the duplicate-name check.
     */
    int position;
    protected int pendingCount;
    protected int pendingIndex;
    String pendingName = "";

    TextView titleView;
    TextView sendButton;
    ImageView backButton;

    /**
     * This and toPixels below are static bridges that let the anonymous swipe-menu classes in
     * setupList reach the private removeTip and dipToPx.
     */
    static void removeTipAt(TipEditActivity activity, int index) {
        activity.removeTip(index);
    }

    static int toPixels(TipEditActivity activity, int dp) {
        return activity.dipToPx(dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Chromebooks the window keeps the screen on while this screen is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        position = getIntent().getIntExtra("position", -1);
        // A non-negative position means an existing entry is being edited, so the keyboard starts
        // hidden; loadTipsFromIntent reads the same extra again.
        if (position >= 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // Clearing the statics left by a previous visit matters here. loadTipsFromIntent treats a
        // non-null currentGroup as edit mode, so a stale group would turn a new entry into an
        // edit.
        keyboardHidden = true;
        bullyType = 0;
        currentGroup = null;
        // Order matters. loadTipsFromIntent sets editMode, which initViews reads for the title.
        // setupList needs both the filled tips list and the list view found by initViews, and
        // setListeners needs the buttons.
        setContentView(R.layout.activity_tip_edit);
        loadTipsFromIntent();
        initViews();
        setupList();
        setListeners();
    }

    private void removeTip(int i) {
        adapter.removeItem(i);
    }

    /**
     * Scales the dp value by the display density and truncates to int; for example, 200 dp at a
     * density of 2.0 gives 400 px for the swipe button width.
     */
    private int dipToPx(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
    }

    public void setListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(TipEditActivity.this);
    }

    /**
     * Rebuilds tips as a new list on each call. If the lookup at position throws, as for a null
     * list or an out-of-range index, currentGroup keeps its value; after onCreate's reset that
     * means a new entry.
     */
    public void loadTipsFromIntent() {
        tips = new ArrayList<UserInfo>();
        position = getIntent().getIntExtra("position", -1);
        Logger.log("tiplog", "get postion=" + position);
        try {
            if (position >= 0) {
                currentGroup = CreateGroupMainActivity.memberItems.get(position);
            }
        } catch (Exception e) {
        }
        if (currentGroup != null) {
            editMode = true;
            // tips receives the entry's own member objects, so a name filled in by the comparator
            // also changes them.
            tips.addAll(currentGroup.getMembers());
            description = "" + currentGroup.getDescription();
            bullyType = currentGroup.getBullyType();
            notifyMode = currentGroup.getNotifyMode();
            sendMode = currentGroup.getSendMode();
            typeName = currentGroup.getTypeName();
            // The add-item row is appended only when the stored members lack one, so reopening a
            // saved entry does not duplicate it.
            boolean isFound = false;
            for (int i = 0; i < tips.size(); i++) {
                if (tips.get(i).isAddItem()) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                UserInfo tip = new UserInfo();
                tip.setAddItem(true);
                tips.add(tip);
            }
        } else {
            // New entry: defaults are restored, a fresh GroupInfo2 takes bullyType 0, and the list
            // starts with only the add-item row.
            notifyMode = 0;
            sendMode = 0;
            bullyType = 0;
            currentGroup = new GroupInfo2();
            editMode = false;
            currentGroup.setBullyType(bullyType);
            description = "";
            typeName = "";
            UserInfo tip = new UserInfo();
            tip.setAddItem(true);
            tips.add(tip);
        }
    }

    public void initViews() {
        tipNameTagView = (TextView) findViewById(R.id.tv_tip_name_tag);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        if (editMode) {
            titleView.setText(R.string.TipEditActivity_str7);
        } else {
            titleView.setText(R.string.TipEditActivity_str8);
        }
        sendButton = (TextView) findViewById(R.id.tv_send);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        // The send button is hidden, so saving is reached through back. Both the system key and
        // back_btn end in saveTip.
        sendButton.setVisibility(View.GONE);
        sendButton.setText(R.string.Save);
        tipListView = (SwipeMenuListView) findViewById(R.id.lv_revs);
    }

    public void setupList() {
        try {
            // Sorting is skipped for zero or one row. Any exception thrown while sorting is
            // swallowed, so the list is still shown in whatever order it holds.
            if (tips.size() > 1) {
                Collections.sort(tips, tipComparator);
            }
        } catch (Exception ex) {
        }

        adapter = new TipEditAdapter(tips, this);
        tipListView.setAdapter(adapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one red delete action 200 dp wide. Its title size follows the
                // pixel size of tipNameTagView's text and stays 14 if reading that size throws.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(toPixels(TipEditActivity.this, 200));
                int textSize = 14;
                try {
                    textSize = (int) tipNameTagView.getTextSize();
                    Logger.log("tiplog", "textSize=" + textSize);
                } catch (Exception ex) {
                }
                deleteItem.setTitleSize(textSize);
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        tipListView.setMenuCreator(creator);
        tipListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Here position is the row the menu was opened on, not the field holding the
                // memberItems index; index 0 is the only menu item, the delete action.
                switch (index) {
                case 0:
                    removeTipAt(TipEditActivity.this, position);
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Hides the keyboard if shown, then checks in order that the trimmed type name is not empty,
     * the description is not empty, and at least one member has a positive user id. Each failure
     * shows a dialog: ReEdit keeps the screen open, and Exit closes it without saving. Passing
     * every check stores the entry in CreateGroupMainActivity.memberItems and closes the screen.
     */
    public void saveTip() {
        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // A fresh object is stored, holding only the fields set below; in edit mode, nothing else
        // from the replaced entry is carried over.
        GroupInfo2 groupInfo = new GroupInfo2();
        if (typeName == null || typeName.trim().equals("")) {
            MyMessageDialog.Builder builder =
                    new MyMessageDialog.Builder(TipEditActivity.this);
            builder.setTitle(R.string.dialog_title);
            builder.setMessage(R.string.TipEditActivity_str6);
            builder.setPositiveButton(R.string.ReEdit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
            return;
        } else if (description == null || description.equals("")) {
            MyMessageDialog.Builder builder =
                    new MyMessageDialog.Builder(TipEditActivity.this);
            builder.setTitle(R.string.dialog_title);
            builder.setMessage(R.string.TipEditActivity_str11);
            builder.setPositiveButton(R.string.ReEdit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
            return;
        } else {
            // Only members with a positive user id are kept. An exception while filtering keeps
            // the members collected up to that point.
            List<UserInfo> tipTmps = new ArrayList<UserInfo>();
            try {
                if (tips != null && tips.size() > 0) {
                    for (int i = 0; i < tips.size(); i++) {
                        if (tips.get(i).getUserId() > 0) {
                            tipTmps.add(tips.get(i));
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (tipTmps.size() == 0) {
                MyMessageDialog.Builder builder =
                        new MyMessageDialog.Builder(TipEditActivity.this);
                builder.setTitle(R.string.dialog_title);
                builder.setMessage(R.string.TipEditActivity_str5);
                builder.setPositiveButton(R.string.ReEdit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();
                return;
            }


            // New entry: the trimmed, lower-cased type name must not match any entry already in
            // memberItems. When opened from a chat, it must also not match any type-1 child group
            // there. For example, "Fire " and "fire" both reduce to "fire" and count as a repeat.
            if (!editMode) {
                boolean isRepeat = false;
                if (CreateGroupMainActivity.memberItems != null) {
                    for (GroupInfo2 tmp : CreateGroupMainActivity.memberItems) {
                        if (typeName.trim().toLowerCase()
                                .equals(tmp.getTypeName().trim().toLowerCase())) {
                            isRepeat = true;
                            break;
                        }
                    }
                }
                if (CreateGroupMainActivity.fromChat && ChatActivity.currentGroup2 != null) {
                    try {
                        List<GroupInfo2> childGroups = ChatActivity.currentGroup2.getChildGroups();
                        for (int i = 0; i < childGroups.size(); i++) {
                            // A child that throws during the compare is skipped instead of ending
                            // the check.
                            try {
                                GroupInfo2 tmp = childGroups.get(i);
                                if (tmp.getType() == 1) {
                                    if (typeName.trim().toLowerCase()
                                            .equals(tmp.getTypeName().trim().toLowerCase())) {
                                        isRepeat = true;
                                        break;
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                if (isRepeat) {
                    MyMessageDialog.Builder builder =
                            new MyMessageDialog.Builder(TipEditActivity.this);
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.TipEditActivity_str9);
                    builder.setPositiveButton(R.string.ReEdit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                    return;
                }
                groupInfo.setTypeName(typeName.trim());
                groupInfo.setMembers(tipTmps);
                groupInfo.setMemberCount(tipTmps.size());
                groupInfo.setDescription(description);
                groupInfo.setBullyType(bullyType);
                groupInfo.setNotifyMode(notifyMode);
                groupInfo.setSendMode(sendMode);

                // When opened from a chat, the new entry is compared with the first child group
                // not of type 1 whose trimmed name matches exactly, case included; this sets its
                // changed flag. If no child matches, setChanged is not called.
                if (CreateGroupMainActivity.fromChat && ChatActivity.currentGroup2 != null) {
                    List<GroupInfo2> childGroups = ChatActivity.currentGroup2.getChildGroups();
                    for (int i = 0; i < childGroups.size(); i++) {
                        GroupInfo2 tmp = childGroups.get(i);
                        if (tmp.getType() != 1) {
                            if (tmp.getTypeName().trim().equals(groupInfo.getTypeName().trim())) {
                                boolean isChanged = false;
                                // The first differing setting (bullyType, notifyMode, sendMode or
                                // description) marks the entry changed and ends the search at
                                // once.
                                if (tmp.getBullyType() != groupInfo.getBullyType()) {
                                    isChanged = true;
                                    groupInfo.setChanged(isChanged);
                                    break;
                                }
                                if (tmp.getNotifyMode() != groupInfo.getNotifyMode()) {
                                    isChanged = true;
                                    groupInfo.setChanged(isChanged);
                                    break;
                                }
                                if (tmp.getSendMode() != groupInfo.getSendMode()) {
                                    isChanged = true;
                                    groupInfo.setChanged(isChanged);
                                    break;
                                }
                                if (!tmp.getDescription().equals(description)) {
                                    isChanged = true;
                                    groupInfo.setChanged(isChanged);
                                    break;
                                }
                                // Members are compared by user id as sets, in both directions, so
                                // order does not count. Old ids {3, 7} against new {7, 3} is
                                // unchanged, while new {3} lacks 7 and is changed.
                                List<UserInfo> tmpMs = tmp.getMembers();
                                List<UserInfo> currMs = groupInfo.getMembers();
                                for (int k = 0; k < tmpMs.size(); k++) {
                                    boolean isEixt = false;
                                    for (int k1 = 0; k1 < currMs.size(); k1++) {
                                        if (currMs.get(k1).getUserId() == tmpMs.get(k).getUserId()) {
                                            isEixt = true;
                                        }
                                    }
                                    if (!isEixt) {
                                        isChanged = true;
                                        break;
                                    }
                                }
                                if (!isChanged) {
                                    for (int k = 0; k < currMs.size(); k++) {
                                        boolean isEixt = false;
                                        for (int k1 = 0; k1 < tmpMs.size(); k1++) {
                                            if (currMs.get(k).getUserId() == tmpMs.get(k1).getUserId()) {
                                                isEixt = true;
                                            }
                                        }
                                        if (!isEixt) {
                                            isChanged = true;
                                            break;
                                        }
                                    }
                                }
                                Logger.log("tiplog", "isChanged");
                                groupInfo.setChanged(isChanged);
                                break;
                            }
                        }
                    }
                }
                CreateGroupMainActivity.memberItems.add(groupInfo);
            } else {
                // Edit mode: the whole save is guarded, so any exception is logged and the screen
                // still closes after this block.
                try {
                    boolean isRepeat = false;
                    if (CreateGroupMainActivity.memberItems != null) {
                        for (int i = 0; i < CreateGroupMainActivity.memberItems.size(); i++) {
                            GroupInfo2 tmp = CreateGroupMainActivity.memberItems.get(i);
                            // The entry's own index is skipped, so keeping its current name is not
                            // a repeat. The compare is trimmed and case-insensitive, as in create
                            // mode.
                            if (position != i) {
                                if (typeName.trim().toLowerCase()
                                        .equals(tmp.getTypeName().trim().toLowerCase())) {
                                    isRepeat = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isRepeat) {
                        MyMessageDialog.Builder builder =
                                new MyMessageDialog.Builder(TipEditActivity.this);
                        builder.setTitle(R.string.dialog_title);
                        builder.setMessage(R.string.TipEditActivity_str9);
                        builder.setPositiveButton(R.string.ReEdit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.create().show();
                        return;
                    }

                    groupInfo.setTypeName(typeName.trim());
                    groupInfo.setMembers(tipTmps);
                    groupInfo.setMemberCount(tipTmps.size());
                    groupInfo.setBullyType(bullyType);
                    groupInfo.setDescription(description);
                    groupInfo.setNotifyMode(notifyMode);
                    groupInfo.setSendMode(sendMode);

                    // The entry is replaced before change detection. groupInfo is the object now
                    // stored, so the setChanged calls below still reach it.
                    CreateGroupMainActivity.memberItems.set(position, groupInfo);
                    // Change detection here follows the create branch: the first non-type-1 child
                    // with the same trimmed name, settings first, then member ids both ways.
                    if (CreateGroupMainActivity.fromChat) {
                        List<GroupInfo2> childGroups = ChatActivity.currentGroup2.getChildGroups();
                        for (int i = 0; i < childGroups.size(); i++) {
                            GroupInfo2 tmp = childGroups.get(i);
                            if (tmp.getType() != 1) {
                                if (tmp.getTypeName().trim().equals(groupInfo.getTypeName().trim())) {
                                    boolean isChanged = false;
                                    if (tmp.getBullyType() != groupInfo.getBullyType()) {
                                        Logger.log("tiplog", "Tipedit change1");
                                        isChanged = true;
                                        groupInfo.setChanged(isChanged);
                                        break;
                                    }
                                    if (tmp.getNotifyMode() != groupInfo.getNotifyMode()) {
                                        isChanged = true;
                                        groupInfo.setChanged(isChanged);
                                        break;
                                    }
                                    if (tmp.getSendMode() != groupInfo.getSendMode()) {
                                        isChanged = true;
                                        groupInfo.setChanged(isChanged);
                                        break;
                                    }
                                    if (!tmp.getDescription().equals(description)) {
                                        isChanged = true;
                                        Logger.log("tiplog", "Tipedit change2");
                                        groupInfo.setChanged(isChanged);
                                        break;
                                    }
                                    List<UserInfo> tmpMs = tmp.getMembers();
                                    List<UserInfo> currMs = groupInfo.getMembers();
                                    for (int k = 0; k < tmpMs.size(); k++) {
                                        boolean isEixt = false;
                                        for (int k1 = 0; k1 < currMs.size(); k1++) {
                                            if (currMs.get(k1).getUserId() == tmpMs.get(k).getUserId()) {
                                                isEixt = true;
                                            }
                                        }
                                        if (!isEixt) {
                                            Logger.log("tiplog", "Tipedit change3");
                                            isChanged = true;
                                            break;
                                        }
                                    }
                                    if (!isChanged) {
                                        for (int k = 0; k < currMs.size(); k++) {
                                            boolean isEixt = false;
                                            for (int k1 = 0; k1 < tmpMs.size(); k1++) {
                                                if (currMs.get(k).getUserId() == tmpMs.get(k1).getUserId()) {
                                                    isEixt = true;
                                                }
                                            }
                                            if (!isEixt) {
                                                Logger.log("tiplog", "Tipedit change4");
                                                isChanged = true;
                                                break;
                                            }
                                        }
                                    }
                                    Logger.log("tiplog", "tip isChanged=" + isChanged);
                                    groupInfo.setChanged(isChanged);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("tiplog", "error=" + ex.getMessage());
                }
            }
            // Reached after a successful save in either mode, and after an exception in edit mode.
            finish();
        }
    }

    /**
     * Back never calls super; it runs saveTip, so back closes the screen only through a successful
     * save or a dialog's Exit button. keyboardHidden is set first, so saveTip does not toggle the
     * keyboard a second time.
     */
    @Override
    public void onBackPressed() {
        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        saveTip();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // back_btn hides the keyboard, then follows the same path as the system back key.
        case R.id.back_btn:
            if (!keyboardHidden) {
                keyboardHidden = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            onBackPressed();
            break;
        case R.id.tv_send:
            saveTip();
            break;
        // Opens the bully-type chooser after hiding the keyboard. When this screen resumes,
        // onResume re-sorts and redraws the list.
        case R.id.lay_tip_bully_type: {
            if (!keyboardHidden) {
                keyboardHidden = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            startActivity(new Intent(TipEditActivity.this,
                    ChooseBullyTypeActivity.class));
        }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        // Set back to false in onResume, so Constants.isStop is true from here until a resume.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The keyboard counts as hidden while the visible frame covers more than 80% of the window
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int screenHeight = decorView.getHeight();
                // Example: in a window 1920 px tall, a visible frame of 1800 px gives about 0.94
                // and counts as hidden, while 1000 px gives about 0.52 and counts as shown.
                double ratio = (double) (r.bottom - r.top) / screenHeight;
                if (ratio > 0.8) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }
                Logger.log("tiplog", "isHidden=" + keyboardHidden);
            }
        });
        }

        Constants.mContext = this;
        Constants.isStop = false;
        // Re-sorted on every resume, so names or members changed while another screen was in front
        // appear in order before the adapter redraws.
        try {
            if (tips.size() > 1) {
                Collections.sort(tips, tipComparator);
            }
        } catch (Exception ex) {
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
        // If Constants.isActive is false, the screen closes right after resuming.
        if (!Constants.isActive) {
            finish();
        }
        // When NoticeSender has a handler, the background unread count is reset to zero and a
        // message with what 5 is sent to it.
        if (NoticeSender.handler != null) {
            Message msg_d = new Message();
            Constants.backgroundUnReadCount = 0;
            msg_d.what = 5;
            NoticeSender.handler.sendMessage(msg_d);
        }
    }
}
