package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * Creates a notice group (or edits one: Intent extras "operateType" 3 and "isEdit"): its name and
 * description go to the server as a group edit request; the reply (what 3) closes the screen when
 * the server accepted it. The statics hold the group being built, which the screens its rows open
 * (name, members, alert types, tips, reunification setting) fill in.
 */
public class CreateGroupMainActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = "CreateGroupMain";
    private static final byte OPERATE_CREATE = 1;

    /** This screen's handler under its three names (null while the screen is closed). */
    public static Handler handler;
    public static Handler mHandler;
    public static Handler uiHandler;

    public static GroupEntity currentGroup;
    public static GroupEntity groupEntity;
    public static GroupEntity groupInfo;
    public static boolean isExistingGroup = false;
    public static boolean fromChat = false;
    public static int editMode = 0;
    public static String groupId = "";
    public static String groupName = "";
    public static String tempGroupName = "";
    public static String tempGroupDescription = "";
    public static String chatTitle = "";
    public static String lastGroupId = "";
    public static String footerText = "";
    public static String extraValue = "";
    public static String currentKey = "";
    public static String nimsSchoolName = "";
    public static String vipUserId = "";
    public static List<Alert> alertEntities = new ArrayList<>();
    public static List<GroupInfo2> memberItems = new ArrayList<>();
    public static List<IndexScale> msgTypeList = new ArrayList<>();
    public static List<SchoolContact> pendingContacts = new ArrayList<>();
    public static Map<String, HashMap<String, SchoolContact>> contactsByKey = new ConcurrentHashMap<>();
    public static HashMap reunificationStudents = new HashMap();
    public static Map<String, HashMap> reunificationStudentCache = new ConcurrentHashMap<>();

    private EditText nameEdit;
    private EditText descriptionEdit;
    private byte operateType = OPERATE_CREATE;
    private int requestSeq = -1;
    private int memberSeq = -1;

    private class CreateHandler extends Handler {
        CreateHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3 && msg.getData().getInt("seq") == requestSeq) {
                onEditResult(msg.getData().getByteArray("data"));
            } else if (msg.what == 10 && msg.getData().getInt("msgSeq") == memberSeq) {
                // the member changes' answer: its result is item 1's first byte
                if (resultByte(msg.getData().getByteArray("data")) == 1) {
                    sendEdit(groupName);
                } else {
                    Toast.makeText(CreateGroupMainActivity.this, R.string.create_group_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 7 && msg.getData().getLong("groupid") == currentGroup.getGroupId()) {
                // the group being edited was deleted (GroupEditHandler)
                finish();
            } else {
                Logger.log(TAG, "handler what=" + msg.what);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_main);
        operateType = getIntent().getByteExtra("operateType", OPERATE_CREATE);
        isExistingGroup = getIntent().getBooleanExtra("isEdit", false);
        editMode = isExistingGroup ? 1 : 0;
        // the group the details screen shows (ChatActivity.currentGroup2), or a new one the settings screens fill
        currentGroup = groupEntity = groupInfo = isExistingGroup ? ChatActivity.currentGroup2 : new GroupEntity();
        if (!isExistingGroup) {
            // a plain group until the reunification setting makes it one (type 6)
            currentGroup.setGroupType((byte) 1);
            // and with no school picked (the list holds the last opened chat's schools)
            ChatActivity.buildingList.clear();
            // and, when not recreated, with none of the last built group's settings
            if (savedInstanceState == null) {
                groupName = "";
                tempGroupDescription = "";
                memberItems = new ArrayList<>();
                alertEntities = new ArrayList<>();
                msgTypeList = new ArrayList<>();
            }
        }
        handler = mHandler = uiHandler = new CreateHandler();

        ((TextView) findViewById(R.id.tv_common_title)).setText(isExistingGroup
                ? R.string.create_group_edit_title : R.string.create_group_title);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_create_group).setOnClickListener(this);
        for (int id : SETTING_ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        nameEdit = (EditText) findViewById(R.id.et_group_name);
        descriptionEdit = (EditText) findViewById(R.id.et_group_description);
        if (isExistingGroup && currentGroup != null) {
            groupName = currentGroup.getNoticeGroupName();
            groupId = "" + currentGroup.getGroupId();
        }
        descriptionEdit.setText(tempGroupDescription);
    }

    private void sendGroup() {
        String name = nameEdit.getText().toString().trim();
        if (name.equals("")) {
            Toast.makeText(this, R.string.create_group_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        groupName = name;
        tempGroupDescription = descriptionEdit.getText().toString().trim();
        if (isExistingGroup && currentGroup != null) {
            // the members row's role changes (GroupAddPersonActivity keeps them as the stored
            // members' pending roles) go out first, as the circle editor sends its member changes;
            // their answer (what 10) sends the edit
            List<UserInfo> changed = new GroupMemberDao3().getChangedMembers("" + currentGroup.getGroupId());
            if (!changed.isEmpty()) {
                memberSeq = NoticeSender.sendUserRoleChanges(ByteUtil.longToByte(currentGroup.getGroupId()), changed);
                return;
            }
        }
        sendEdit(name);
    }

    private void sendEdit(String name) {
        long id = isExistingGroup && currentGroup != null ? currentGroup.getGroupId() : 0L;
        // item 2 names the operation, as the circle editor sends it: 1 create, 2 delete, 3 edit
        byte[] operation = new byte[]{operateType};
        requestSeq = NoticeSender.buildGroupEditRequest(ByteUtil.longToByte(id), operation,
                operateType, currentGroup.getGroupType(), name, null, tempGroupDescription, msgTypeList,
                null, null, null, null, null, null,
                null, null, alertEntities, null,
                (byte) -1, (byte) -1, null, null, memberItems, "",
                (byte) -2, null, null, null, (byte) -1, null, ChatActivity.buildingList,
                currentGroup.getSelectAssignRoleMap(), (byte) -1, (byte) -1);
    }

    /** The first byte of an answer's item 1 (items as onEditResult reads them), 0 without one. */
    private static int resultByte(byte[] data) {
        if (data != null && data.length >= 2) {
            int count = ByteUtil.bytesToShort(data, 0);
            for (int i = 0, offset = 2; i < count && offset + 3 <= data.length; i++) {
                int length = ByteUtil.bytesToShort(data, offset + 1);
                if (data[offset] == 1 && length >= 1 && offset + 3 < data.length) {
                    return data[offset + 3];
                }
                offset += 3 + length;
            }
        }
        return 0;
    }

    /** The reply: a 2-byte item count, then items of tag (1 byte), length (2 bytes), value; tag 1 is the result. */
    private void onEditResult(byte[] data) {
        int result = 0;
        if (data != null && data.length >= 2) {
            int count = ByteUtil.bytesToShort(data, 0);
            int offset = 2;
            for (int i = 0; i < count && offset + 3 <= data.length; i++) {
                int tag = data[offset];
                int length = ByteUtil.bytesToShort(data, offset + 1);
                offset += 3;
                if (tag == 1 && length >= 4) {
                    result = ByteUtil.bytesToInt(data, offset);
                }
                offset += length;
            }
        }
        if (result == 1) {
            Toast.makeText(this, R.string.create_group_done, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.create_group_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_group) {
            sendGroup();
            return;
        } else if (v.getId() == R.id.back_btn) {
            finish();
            return;
        }
        // the name typed so far stays when a settings screen comes back (onResume)
        groupName = nameEdit.getText().toString().trim();
        if (v.getId() == R.id.lay_group_name_setting) {
            startActivity(new Intent(this, GroupNameActivity.class));
        } else if (v.getId() == R.id.lay_group_members_setting) {
            startActivity(new Intent(this, GroupAddPersonActivity.class).putExtra("type", 2));
        } else if (v.getId() == R.id.lay_edit_members) {
            // the ordinary members: added, removed, or made managers (the row's slide action)
            startActivity(new Intent(this, GroupAddPersonActivity.class).putExtra("type", 3));
        } else if (v.getId() == R.id.lay_group_alert_types_setting) {
            startActivity(new Intent(this, GroupBasicAlertTypeActivity.class));
        } else if (v.getId() == R.id.lay_group_tips_setting) {
            startActivity(new Intent(this, TipCreateActivity.class));
        } else if (v.getId() == R.id.lay_group_reunification_setting) {
            startActivity(new Intent(this, ReunificationSettingActivity.class));
        }
    }

    /** The group's settings screens, each opened from its row. */
    private static final int[] SETTING_ROWS = {R.id.lay_group_name_setting, R.id.lay_group_members_setting, R.id.lay_edit_members,
            R.id.lay_group_alert_types_setting, R.id.lay_group_tips_setting, R.id.lay_group_reunification_setting};

    @Override
    protected void onResume() {
        super.onResume();
        // the name screen edits groupName
        nameEdit.setText(groupName);
    }

    @Override
    protected void onDestroy() {
        handler = mHandler = uiHandler = null;
        super.onDestroy();
    }
}
