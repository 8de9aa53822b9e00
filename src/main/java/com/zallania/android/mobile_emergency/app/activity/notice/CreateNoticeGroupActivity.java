/*
 * Screen for creating a notice group or editing an existing one, in two messaging types. Type 1
 * keeps a single member list. Type 2 keeps separate manager and member lists, two aliases and an
 * edit value. onCreate resets the shared static state, initViews reads the launching intent, and
 * the send button reads the chosen members back from the local database. It packs them as 8-byte
 * ids into fixed-offset byte arrays and passes them to JniRequestSender.msgProxy. Results arrive
 * as message codes on the public static resultHandler, and a polling thread posts a timeout there
 * if responseReceived stays false for 7.5 seconds.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.CreateNoticeGroupAdapter;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.BinaryPacket;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.NoticeCleanupTask;

import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most state that other screens read or write is held in public static fields. These outlive any
 * single instance, so onCreate must reset them before initViews fills them for the new screen.
 */
public class CreateNoticeGroupActivity extends BaseActivity {

    /**
     * Stays 0 while creating, so the member rows of a new group are written and read under the key
     * "0". Every database call turns it into a String key with "" + groupId.
     */
    public static int groupId = 0;                              // 编辑状态下,表示当前组id
    LinearLayout membersLayout;
    LinearLayout managersLayout;
    /**
     * Set from the "isEdit" intent extra in initViews. It chooses between the create requests and
     * the modify requests in the send handler and in onBackPressed.
     */
    public static boolean isEdit = false;                       // 是否为编辑状态
    SlideListView2 membersListView;                             // 组成员列表
    RelativeLayout addMemberLayout;                             // [添加组成员]布局
    TextView tipView;                                           // 提示文字
    ImageView addMemberButton;                                  // [添加组成员]按钮
    LinearLayout groupNameLayout;                               // 组名称布局
    MaxByteLengthEditText groupNameEdit;                        // 修改组名称
    /**
     * Kept in sync with the name field by the TextWatcher on every keystroke. It is copied into a
     * 30-byte zero-padded slot when a group is created, so anything longer than 30 bytes is
     * refused there.
     */
    public static String groupName = "";                        // 组名称
    /**
     * Set to null just before the screen finishes, so the timeout thread, which checks it for
     * null, no longer posts to a closed screen.
     */
    public static Handler resultHandler;
    /**
     * Cleared just before a request is sent. The timeout thread checks it every 500 ms and stops
     * waiting as soon as it reads true.
     */
    public static boolean responseReceived;                     // 是否已收到服务器回复
    TextView memberAliasView;
    TextView managerAliasView;
    TextView titleView;
    TextView sendView;
    LinearLayout messagingLayout;
    ImageView switchButton;                                     // 切换互动状态或单向广播

    ContentDialog loadingDialog;
    CreateNoticeGroupAdapter adapter;

    /**
     * Used only for type 2 groups. In edit mode it is loaded from the cached group's
     * getRetryCount(). The send handler narrows it to one byte and writes it at offset 70 of the
     * parameter body.
     */
    public static int editValue;
    /**
     * For type 2, managerAlias goes into the 64-byte alias slot of the group header and
     * memberAlias goes into the 64-byte alias slot of the trailing parameter body.
     */
    public static String managerAlias = "";
    public static String memberAlias = "";
    /**
     * This list instance is handed to the adapter once. reloadMembers then clears and refills the
     * same list, so the adapter sees each new set without being rebuilt.
     */
    List<ProfileInfo> adapterMembers = new ArrayList<ProfileInfo>();      // 当前适配器拥有的成员列表
    /**
     * Snapshot of the group's members, taken when a type 1 group is opened for editing.
     */
    List<ProfileInfo> originalMembers = new ArrayList<ProfileInfo>();

    /**
     * Recomputed on every back press from the name field and the changed-member queries.
     */
    boolean hasChanges = false;                                 // 是否有更改内容
    /**
     * Time of the last accepted success result. A second success within 2000 ms is ignored.
     */
    long lastSaveTime = 0L;
    /**
     * 1 or 2. While creating it is flipped by the switch button; while editing it comes from the
     * "type" intent extra and the switch is disabled.
     */
    int messagingType = 1;                                      // 双向互动或单项广播

    byte[] groupBytes = new byte[64];
    byte[] groupNameBytes = new byte[30];

    ImageView backButton;
    ContactDao contactDao;
    List<Long> selectedIds = new ArrayList<Long>();
    int initialType = 0;                                        // 最初接收的群组类型
    /**
     * Time of the last accepted tap on the send button, used for a 3-second guard against repeated
     * taps.
     */
    long lastClickTime = 0;
    int selectType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static fields are reset before initViews on purpose. initViews overwrites isEdit,
        // groupId, groupName, the aliases and editValue from the intent, and swapping the order
        // would wipe those edit values.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        isEdit = false;
        groupId = 0;
        Constants.mContext = this;
        Constants.isStop = false;
        setContentView(R.layout.create_notice_group_activity);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        groupName = "";
        managerAlias = "";
        memberAlias = "";
        editValue = 0;
        // Records this screen's name in a shared static field, and onResume records it again.
        JniRequestSender.sharedText = "CreateNoticeGroupActivity";
        // The order matters. initViews finds the views that bindListeners attaches to. initHandler
        // comes last because it creates loadingDialog and posts message 4, which fills the member
        // list.
        initViews();
        bindListeners();
        initHandler();
    }

    @Override
    protected void onRestart() {
        // Points the shared context back at this screen when it returns from being stopped.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        JniRequestSender.sharedText = "CreateNoticeGroupActivity";
        Constants.mContext = this;

        // Shows the stored name again, but only if it fits the 30-byte limit that the name field
        // itself enforces.
        if (CreateNoticeGroupActivity.groupName != null && CreateNoticeGroupActivity.groupName.getBytes().length <= 30 && groupNameEdit != null) {
            groupNameEdit.setText(CreateNoticeGroupActivity.groupName);
        }
        // The alias labels show text only for type 2 and are blanked for type 1.
        if (messagingType == 2) {
            if(managerAliasView != null) managerAliasView.setText(managerAlias);
            if(memberAliasView != null) memberAliasView.setText(memberAlias);
        }else{
            if(managerAliasView != null) managerAliasView.setText("");
            if(memberAliasView != null) memberAliasView.setText("");
        }
        // Posts code 16 to the shared dialog handler one second after each resume.
        if(BackgroundViewModel.dialogHandler != null){
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }
        onDataRefreshed();
        super.onResume();
        // When the shared active flag is false, the handler is dropped and the screen closes. The
        // steps after this still run for the current call.
        if(Constants.isActive == false){
            resultHandler = null;
            finish();
        }
        // Resets the shared background unread count to 0 and posts code 5 to the kick-off handler.
        if(NoticeSender.kickOffHandler != null){
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.kickOffHandler.sendMessage(msg);
        }
        // When editing, the screen closes if the cleanup task lists this group id (as a String
        // key) among its deleted ids.
        if (isEdit && NoticeCleanupTask.deletedIds.get(groupId+"") != null) {
            resultHandler = null;
            finish();
            return;
        }
    }

    @Override
    protected void onStop() {
        // Marks the app as stopped; onCreate and onRestart clear this flag again.
        Constants.isStop = true;
        super.onStop();
    }

    /**
     * 查询或添加组成员适配器中的数据(全是从数据库中进行查询得到的)
     */
    public void reloadMembers() {
        // Does nothing unless a type 1 group is being edited. On the first call it builds the
        // adapter around adapterMembers. Later calls refill the same list and only call
        // notifyDataSetChanged, so scroll state and the adapter are kept. It is called from
        // handler case 4 and after the member picker returns.
        if (isEdit) {
            if (messagingType == 1) {
                List<ProfileInfo> members = new GroupMemberDB().getMembersByAccount("" + groupId, true); // 从数据库查询组中所有联系人
                if (adapter != null) {
                    adapterMembers.clear();  // 清除原有数据
                    adapterMembers.addAll(members);
                    adapter.notifyDataSetChanged(); // 刷新adapter布局
                }
                else {
                    adapterMembers.clear();
                    adapterMembers.addAll(members);
                    adapter = new CreateNoticeGroupAdapter(this, adapterMembers, 1, false, groupId + "");
                    // 将数据编组成员列表
                    membersListView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Records the current user as a member of this group in the contact database. The user is a
     * SchoolContact whose id is BusinessLoginActivity.lastTime and whose display name is first
     * name plus last name. The selection code passed is 4 for type 1 and 5 for type 2. It runs
     * once when creation starts and again after each switch toggle, so the user's entry follows
     * the current type.
     */
    public void saveGroupMembers() {
        if (messagingType == 1) {
            // BusinessLoginActivity.lastTime is the value this class compares against every parsed
            // member id to find the current user.
            SchoolContact contact = new SchoolContact(BackgroundViewModel.businessUser.getFirstName() + " " + BackgroundViewModel.businessUser.getLastName());
            contact.setUserId(BusinessLoginActivity.lastTime+"");
            contact.setDisplayName(BackgroundViewModel.businessUser.getFirstName() + " " + BackgroundViewModel.businessUser.getLastName());
            contactDao = new ContactDao();
            contactDao.updateMemberSelection(contact, "" + groupId, BusinessLoginActivity.lastTime + "", 4, true);
        }
        else {
            SchoolContact contact = new SchoolContact(BackgroundViewModel.businessUser.getFirstName() + " " + BackgroundViewModel.businessUser.getLastName());
            contact.setUserId(BusinessLoginActivity.lastTime+"");
            contact.setDisplayName(BackgroundViewModel.businessUser.getFirstName() + " " + BackgroundViewModel.businessUser.getLastName());
            contactDao = new ContactDao();
            contactDao.updateMemberSelection(contact, "" + groupId, BusinessLoginActivity.lastTime + "", 5, true);
        }
    }

    // 为UI各组件绑定监听器
    public void bindListeners() {
        // Only onTextChanged does work here. It copies the full current text into the static
        // groupName, which onResume and the send handler read.
        groupNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
                groupName = s.toString()+"";
			}
		});
        // 返回[群组列表]
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so the back arrow gets the same check for unsaved
                // changes as the system back key.
                onBackPressed();
            }
        });
        // 添加组成员
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the member picker with request code 1. onActivityResult reloads the list
                // for that code whatever the result code is.
                Intent chooseNoticeMemberIntent = new Intent();
                chooseNoticeMemberIntent.putExtra("type", 1);
                chooseNoticeMemberIntent.putExtra("isEdit", isEdit);
                chooseNoticeMemberIntent.putExtra("groupId", groupId);
                chooseNoticeMemberIntent.putExtra("isNeedSelectMyself", true);
                chooseNoticeMemberIntent.setClass(CreateNoticeGroupActivity.this, ChooseNoticeMembersActivity.class);
                CreateNoticeGroupActivity.this.startActivityForResult(chooseNoticeMemberIntent, 1);
            }
        });
        // 切换 组讯息对象
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping to type 2 shows both the manager row and the member row and prepares
                // the special-group rows under the current group key. Flipping to type 1 hides the
                // manager row and prepares internal-group rows. In both cases the aliases are
                // shown only for type 2.
                if (messagingType == 1) {
                    new GroupMemberDB().getMembersByAccount("" + groupId, true);
                    switchButton.setImageResource(R.mipmap.switch_off_icon);
                    tipView.setText(R.string.org_group_create_str2);
                    tipView.setVisibility(View.VISIBLE);
                    managersLayout.setVisibility(View.VISIBLE);
                    membersLayout.setVisibility(View.VISIBLE);
                    messagingType = 2;
                    if ( contactDao != null) contactDao.prepareSpecialGroup("" + groupId);
                    if (messagingType == 2){
                        if ( managerAliasView != null) managerAliasView.setText(managerAlias);
                        if ( memberAliasView != null) memberAliasView.setText(memberAlias);
                    }else{
                        if ( managerAliasView != null) managerAliasView.setText("");
                        if ( memberAliasView != null) memberAliasView.setText("");
                    }
                }
                else if (messagingType == 2) {
                    switchButton.setImageResource(R.mipmap.switch_on_icon);
                    tipView.setText(R.string.org_group_create_str1);
                    tipView.setVisibility(View.VISIBLE);
                    messagingType = 1;
                    if (contactDao != null) contactDao.prepareInternalGroup("" + groupId);
                    managersLayout.setVisibility(View.GONE);
                    membersLayout.setVisibility(View.VISIBLE);
                    if ( managerAliasView != null) managerAliasView.setText("");
                    if ( memberAliasView != null) memberAliasView.setText("");
                }
                // Runs after messagingType has changed, so the user's own entry is written with
                // the selection code of the new type.
                saveGroupMembers();
            }
        });
        managersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the organization picker with addType 2 for managers. The member row opens
                // it with addType 1. Both pass the current type, group id and edit flag. Neither
                // uses a result code, so the list is not reloaded through onActivityResult.
                Intent intent = new Intent();
                intent.setClass(CreateNoticeGroupActivity.this, OrganizationGroupMemberCreateActivity.class);
                intent.putExtra("type", messagingType);
                intent.putExtra("addType", 2);
                intent.putExtra("groupId", groupId);
                intent.putExtra("isEditGroup", isEdit);
                startActivity(intent);
            }
        });
        membersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("jdoe", "add_members_lay onClick");
                Intent intent = new Intent();
                intent.setClass(CreateNoticeGroupActivity.this, OrganizationGroupMemberCreateActivity.class);
                intent.putExtra("type", messagingType);
                intent.putExtra("isEditGroup", isEdit);
                intent.putExtra("addType", 1);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });
        // [完成]按钮
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: lastClickTime moves only on accepted taps. With a tap at 10000 ms, a
                // tap at 12000 ms is ignored and a tap at 13500 ms passes, because 13500 − 10000 >
                // 3000.
                long now = System.currentTimeMillis();
                if(now-lastClickTime > 3000){
                    lastClickTime = System.currentTimeMillis();
                }
                else{
                    return;
                }
                // When offline, only a dismissible error dialog is shown, and no request or
                // timeout thread is started.
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateNoticeGroupActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(true);
                    Dialog dialog = builder.create();
                    dialog.show();
                    return;
                }

                if (!isEdit) {                                   // 创建组讯息
                    // 获取组成员id列表
                    if (messagingType == 1) {
                        // An empty or null name stops creation before any database read.
                        if (groupName == null || groupName.equals("")) {
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str202, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // While creating, groupId is 0, so this reads the rows stored under
                            // the key "0".
                            List<ProfileInfo> members = new GroupMemberDB().getMembersByAccount("" + groupId, true);
                            if (members.size() == 0) {
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str203, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                List<byte[]> mids = new ArrayList<byte[]>();
                                String bio;
                                boolean isMyselfCreated = false;
                                // 收集组成员id,并检查自己是否在其中
                                for (int j = 0; j < members.size(); j++) {
                                    bio = members.get(j).getBio();
                                    try {
                                        long id = Long.parseLong(bio);
                                        if (BusinessLoginActivity.lastTime == id) {
                                            isMyselfCreated = true;
                                        }
                                        // Each id is copied below as exactly 8 bytes.
                                        byte[] mid = ByteUtil.longToByte(id);
                                        if (!containsId(mids, mid))
                                            mids.add(mid);
                                    } catch (Exception e) {
                                    }
                                }
                                byte[] myselfByte = ByteUtil.longToByte(BusinessLoginActivity.lastTime);
                                if (!isMyselfCreated) {               // 如果自己不在成员列表中
                                    // One extra 8-byte slot right after the collected ids holds the creator's own id.
                                    byte[] mem = new byte[members.size() * 8 + 8];
                                    for (int i = 0; i < mids.size(); i++) {
                                        System.arraycopy(mids.get(i), 0, mem, i * 8, 8);
                                    }
                                    // 添加创建者身份,id为自己(用户)的id
                                    System.arraycopy(myselfByte, 0, mem, mids.size() * 8, 8);
                                    // The name goes into a zero-padded 30-byte buffer. getBytes()
                                    // uses the platform default charset, so the 30-byte check
                                    // applies to the encoded length, not to the number of
                                    // characters.
                                    byte[] groupMemberName = new byte[30];
                                    if (groupName.getBytes().length > 30) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str205, Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        System.arraycopy(groupName.getBytes(), 0, groupMemberName, 0, groupName.getBytes().length);
                                    }
                                    // Both branches cap the ids sent at 300. Here the user's id is
                                    // added later, so 299 other ids (300 in total) pass and 300
                                    // others are refused. In the branch below the user is already
                                    // counted, so the limit is 300.
                                    if (mids.size() > 299) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // 创建组讯息
                                    if (loadingDialog != null) loadingDialog.show();
                                    // Cleared before the request, so the timeout thread started
                                    // below waits on this request's reply.
                                    responseReceived = false;
                                    // The count includes the user's id, which was appended after
                                    // the collected ids.
                                    JniRequestSender.msgProxy.internal_notice_group_create_req(groupMemberName,
                                            mids.size() + 1, mem);
                                } else {
                                    // The user's id is already among the collected ids, so only
                                    // those ids are copied and their count is sent.
                                    byte[] mem = new byte[members.size() * 8];
                                    for (int i = 0; i < mids.size(); i++) {
                                        System.arraycopy(mids.get(i), 0, mem, i * 8, 8);
                                    }
                                    byte[] groupMemberName = new byte[30];
                                    if (groupName.getBytes().length > 30) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str205, Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        System.arraycopy(groupName.getBytes(), 0, groupMemberName, 0, groupName.getBytes().length);
                                    }
                                    if (mids.size() > 300) {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismiss();
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // 创建组讯息
                                    if (loadingDialog != null) loadingDialog.show();
                                    responseReceived = false;
                                    JniRequestSender.msgProxy.internal_notice_group_create_req(groupMemberName,
                                            mids.size(), mem);
                                }
                            }
                        }
                    } else {
                        if (groupName == null || groupName.equals("")) {
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str202, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
                            // Type 2 reads plain members and managers separately, keyed by account
                            // and group id.
                            List<ProfileInfo> members = groupMemberDao2.getZeroRoleMembers(Constants.account, groupId + "", true);

                            List<ProfileInfo> managers = groupMemberDao2.getManagerMembers(Constants.account, groupId + "", true);
                            // Both lists being empty stops creation. Lists that hold only
                            // unparsable bios, or only the user, are caught later by the
                            // totalCount check.
                            if (members.size() == 0 && managers.size() == 0) {
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str203, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                List<byte[]> managerIds = new ArrayList<byte[]>();
                                List<byte[]> managerTmps = new ArrayList<byte[]>();
                                List<byte[]> memberIds = new ArrayList<byte[]>();
                                boolean isMyselfCreated = false;
                                boolean isManagerWithSuperRole = true;
                                String bio;
                                // The user's own entry is removed from plain members, because the
                                // user is always sent as a manager. The j-- keeps the index on the
                                // element that slides into position j after remove().
                                for (int j = 0; j < members.size(); j++) {
                                    byte[] mid = null;
                                    bio = members.get(j).getBio();
                                    try {
                                        long tmpId = Long.parseLong(bio);
                                        if (BusinessLoginActivity.lastTime == tmpId) {
                                            members.remove(j);
                                            j--;
                                            continue;
                                        } else {
                                            mid = ByteUtil.longToByte(tmpId);
                                            if (!containsId(memberIds, mid))
                                                memberIds.add(mid);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // First pass over managers. The user's id sets isMyselfCreated.
                                // Another manager whose getGender() is 1 goes into managerTmps,
                                // and any other value clears isManagerWithSuperRole. Every parsed
                                // id, the user's included, goes into managerIds without repeats.
                                for (int j = 0; j < managers.size(); j++) {

                                    ProfileInfo profileInfo = managers.get(j);
                                    bio = profileInfo.getBio();
                                    int gender = profileInfo.getGender();
                                    try {
                                        byte[] mid = null;
                                        long id = Long.parseLong(bio);
                                        if (BusinessLoginActivity.lastTime == id) {
                                            isMyselfCreated = true;
                                        } else {
                                            if (gender == 1) {
                                                mid = ByteUtil.longToByte(id);
                                                managerTmps.add(mid);
                                            } else {
                                                isManagerWithSuperRole = false;
                                            }
                                        }
                                        mid = ByteUtil.longToByte(id);
                                        if (!containsId(managerIds, mid))
                                            managerIds.add(mid);
                                    } catch (Exception e) {
                                    }
                                }
                                // This local byte hides the static field, which stays unchanged.
                                // It starts from the static value, which is 0 while creating. It
                                // becomes 1 or 2 only if another manager has gender 1. For
                                // example, {self, A(1)} gives 1, {self, A(1), B(0)} gives 2, and
                                // {self, B(0)} keeps 0.
                                byte editValue = (byte) CreateNoticeGroupActivity.editValue;
                                if (managerTmps.size() > 0) {
                                    if (isManagerWithSuperRole) {
                                        editValue = 1;// 都是超级用户
                                    } else {
                                        editValue = 2;// 既有超级用户，又有普通用户
                                    }
                                }
                                Logger.debug("jdoe", "Create editValue="+editValue);
                                // n always equals managerEdits.size(), because every add is paired
                                // with an increment. For example, with one other gender-1 manager
                                // plus the user, n is 2.
                                List<byte[]> managerEdits = new ArrayList<>();
                                int n = 0;
                                // Second pass: only managers with gender 1 other than the user are
                                // collected into the edit id list carried in the body; own id is
                                // added once after this loop.
                                for (int j = 0; j < managers.size(); j++) {

                                    ProfileInfo profileInfo = managers.get(j);
                                    bio = profileInfo.getBio();
                                    int gender = profileInfo.getGender();
                                    try {
                                        byte[] mid = null;
                                        long id = Long.parseLong(bio);
                                        if (gender == 1 && BusinessLoginActivity.lastTime != id) {
                                            mid = ByteUtil.longToByte(id);
                                            managerEdits.add(mid);
                                            n++;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // The user's id is always the last entry of the edit list, even
                                // when the user is not in the manager list.
                                try {
                                    managerEdits.add(ByteUtil.longToByte(BusinessLoginActivity.lastTime));
                                    n++;
                                } catch (Exception e) {
                                }
                                Logger.debug("jdoe", "editNum="+n + "editValue=" + editValue);
                                // The 64-byte alias slot inside the body carries memberAlias.
                                String strManagerAliasName = memberAlias;
                                byte[] body = null;
                                // The alias is zero-padded to 64 bytes, and anything longer is cut
                                // to its first 64 bytes. A 70-byte alias keeps bytes 0 to 63.
                                byte[] dataBuf = new byte[64];
                                byte[] dataTmp = new byte[1];
                                dataTmp[0] = editValue;
                                // The 4-byte count of manager ids that follow in the body when
                                // editValue is 2.
                                byte[] dataTmp2 = ByteUtil.int2byte(n);
                                byte[] dataTmp3 = new byte[n * 8];
                                for (int i = 0; i < managerEdits.size(); i++) {
                                    System.arraycopy(managerEdits.get(i), 0, dataTmp3, i * 8, 8);
                                }
                                if (strManagerAliasName.getBytes().length < 64) {
                                    System.arraycopy(strManagerAliasName.getBytes(), 0, dataBuf, 0, strManagerAliasName.getBytes().length);
                                } else {
                                    System.arraycopy(strManagerAliasName.getBytes(), 0, dataBuf, 0, 64);
                                }
                                // Body layout: a 4-byte length at 0, the short 3 at 4, the alias
                                // at 6 to 69, and editValue at 70. Only for editValue 2 does it
                                // add a 4-byte count at 71 and n × 8 id bytes from 75. The length
                                // field counts everything after itself, so with n = 2 the body is
                                // 91 bytes and the length is 87.
                                if(editValue==2) {
                                    byte[] dataLen = ByteUtil.int2byte(n * 8 + 71);
                                    body = new byte[n * 8 + 75];              // 4长度+2状态号+64别名+1编辑值+4管理者个数+管理者id
                                    byte[] dataTmp1 = ByteUtil.shortToByte((short) 3);
                                    System.arraycopy(dataLen, 0, body, 0, 4);
                                    System.arraycopy(dataTmp1, 0, body, 4, 2);
                                    System.arraycopy(dataBuf, 0, body, 6, 64);
                                    System.arraycopy(dataTmp, 0, body, 70, 1);
                                    System.arraycopy(dataTmp2, 0, body, 71, 4);
                                    System.arraycopy(dataTmp3, 0, body, 75, n * 8);
                                } else {
                                    // Without the edit list, the body is a fixed 71 bytes and its
                                    // length field is 67.
                                    byte[] dataLen = ByteUtil.int2byte(67);
                                    body = new byte[71];              // 4长度+2状态号+64别名+1编辑值
                                    byte[] dataTmp1 = ByteUtil.shortToByte((short) 3);
                                    System.arraycopy(dataLen, 0, body, 0, 4);
                                    System.arraycopy(dataTmp1, 0, body, 4, 2);
                                    System.arraycopy(dataBuf, 0, body, 6, 64);
                                    System.arraycopy(dataTmp, 0, body, 70, 1);
                                }

                                // memberIds never holds the user, while managerIds holds the user
                                // only when the user is a manager. A group whose only member is
                                // the user and that has no managers gives 0 here and is refused.
                                // When the user is not yet counted, the limit is 299 because the
                                // user is appended next.
                                int totalCount = memberIds.size() + managerIds.size();
                                if (isMyselfCreated) {
                                    if (totalCount <= 0) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str203, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (totalCount > 300) {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismiss();
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } else {
                                    if (totalCount <= 0) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str203, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (totalCount > 299) {
                                        if (loadingDialog != null && loadingDialog.isShowing())
                                            loadingDialog.dismiss();
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                // list保存管理者集
                                byte[] myselfByte = ByteUtil.longToByte(BusinessLoginActivity.lastTime);
                                // The user's id is added as the last manager, so managerSize and
                                // the manager id block include it.
                                if (!isMyselfCreated) {               // 如果自己不在管理者列表中
                                    // 添加创建者身份, id为自己
                                    managerIds.add(myselfByte);
                                    byte[] mem = null;
                                    if (groupName.getBytes().length > 30) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str205, Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        String managerAliasName = managerAlias;
                                        // An over-long manager alias is refused, unlike the member
                                        // alias in the body, which is cut to 64 bytes.
                                        if (managerAliasName.getBytes().length > 64) {
                                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str295, Toast.LENGTH_SHORT).show();
                                            return;
                                        } else {
                                            byte[] groupMemberName = new byte[30];
                                            System.arraycopy(groupName.getBytes(), 0, groupMemberName, 0, groupName.getBytes().length);
                                            // 创建组讯息
                                            if (loadingDialog != null) loadingDialog.show();
                                            responseReceived = false;
                                            int managerSize = managerIds.size();
                                            int memberSize = memberIds.size();
                                            // Create layout: name at 0 to 29, a type byte at 30,
                                            // manager alias at 31 to 94, manager count at 95,
                                            // member count at 99, manager ids from 103, then
                                            // member ids, then the body. With 2 managers, 3
                                            // members and a 71-byte body, the size is 103 + 16 +
                                            // 24 + 71 = 214.
                                            int size = managerIds.size() * 8 + 103 + memberIds.size() * 8 + body.length;
                                            mem = new byte[size];
                                            // The name was checked to be at most 30 bytes, so it
                                            // cannot spill into the type byte. The rest of the
                                            // slot stays zero from the new array.
                                            System.arraycopy(groupName.getBytes(), 0, mem, 0, groupName.getBytes().length);
                                            System.arraycopy(new byte[]{1}, 0, mem, 30, 1);// 组类型
                                            byte[] tmpData = new byte[64];
                                            System.arraycopy(managerAliasName.getBytes(), 0, tmpData, 0, managerAliasName.getBytes().length);
                                            System.arraycopy(tmpData, 0, mem, 31, 64);// 管理者别名
                                            System.arraycopy(ByteUtil.int2byte(managerSize), 0, mem, 95, 4);// 管理者数量
                                            System.arraycopy(ByteUtil.int2byte(memberSize), 0, mem, 99, 4);// 成员数量
                                            // 将管理者id集合放入数据区
                                            for (int i = 0; i < managerIds.size(); i++) {
                                                System.arraycopy(managerIds.get(i), 0, mem, i * 8 + 103, 8);
                                            }
                                            // 将成员id集合放入数据区
                                            for (int i = 0; i < memberIds.size(); i++) {
                                                // Member ids start right after the last manager id,
                                                // at 103 + managerCount × 8.
                                                System.arraycopy(memberIds.get(i), 0, mem, managerIds.size() * 8 + 103 + i * 8, 8);
                                            }
                                            // 设置操作类型及分页顺序等参数
                                            System.arraycopy(body, 0, mem, managerIds.size() * 8 + 103 + memberIds.size() * 8, body.length);// 参数
                                            JniRequestSender.msgProxy.special_notice_group_create_req(size, mem);
                                        }
                                    }
                                }
                                else {
                                    // Same layout as above. Here the user's id is already among
                                    // managerIds from the first pass, so nothing is appended.
                                    String managerAliasName = managerAlias;
                                    if (groupName.getBytes().length > 30) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str205, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    else if (managerAliasName.getBytes().length > 64) {
                                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str295, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    else {
                                        // 创建组讯息
                                        if (loadingDialog != null) loadingDialog.show();
                                        int managerSize = managerIds.size();
                                        int memberSize = memberIds.size();
                                        int size = managerIds.size() * 8 + 103 + memberIds.size() * 8 + body.length;
                                        byte[] mem = new byte[size];
                                        System.arraycopy(groupName.getBytes(), 0, mem, 0, groupName.getBytes().length);
                                        System.arraycopy(new byte[]{1}, 0, mem, 30, 1);// 组类型
                                        byte[] tmpData = new byte[64];
                                        System.arraycopy(managerAliasName.getBytes(), 0, tmpData, 0, managerAliasName.getBytes().length);
                                        System.arraycopy(tmpData, 0, mem, 31, 64);// 管理者别名
                                        System.arraycopy(ByteUtil.int2byte(managerSize), 0, mem, 95, 4);// 管理者数量
                                        System.arraycopy(ByteUtil.int2byte(memberSize), 0, mem, 99, 4);// 成员数量
                                        // 将管理者id集合放入数据区
                                        for (int i = 0; i < managerIds.size(); i++) {
                                            System.arraycopy(managerIds.get(i), 0, mem, i * 8 + 103, 8);
                                        }
                                        // 将成员id集合放入数据区
                                        for (int i = 0; i < memberIds.size(); i++) {
                                            System.arraycopy(memberIds.get(i), 0, mem, managerIds.size() * 8 + 103 + i * 8, 8);
                                        }
                                        // 设置操作类型及分页顺序等参数
                                        System.arraycopy(body, 0, mem, managerIds.size() * 8 + 103 + memberIds.size() * 8, body.length);// 参数
                                        JniRequestSender.msgProxy.special_notice_group_create_req(size, mem);
                                    }
                                }
                            }
                        }
                    }
                } else {                                        // 编辑状态下,保存编辑结果
                    // 获取组成员id列表
                    if (messagingType == 1) {
                        // Edit path for type 1. It collects ids the same way as creation, but
                        // sends them with the stored groupId instead of a name.
                        List<byte[]> mids = new ArrayList<byte[]>();
                        List<ProfileInfo> members = new GroupMemberDB().getMembersByAccount("" + groupId, true);
                        boolean isMyselfCreated = false;
                        for (int j = 0; j < members.size(); j++) {
                            String bio = members.get(j).getBio();
                            try {
                                long id = Long.parseLong(bio);
                                if (BusinessLoginActivity.lastTime == id) {
                                    isMyselfCreated = true;
                                }
                                byte[] mid = ByteUtil.longToByte(id);
                                if (!containsId(mids, mid))
                                    mids.add(mid);
                            } catch (Exception e) {
                            }
                        }
                        byte[] myselfByte = ByteUtil.longToByte(BusinessLoginActivity.lastTime);
                        if (isMyselfCreated) {                                     // 如果自己在成员列表中
                            byte[] mem = new byte[members.size() * 8];
                            for (int i = 0; i < mids.size(); i++) {
                                System.arraycopy(mids.get(i), 0, mem, i * 8, 8);
                            }
                            // When the user is in the list, a single id means the user alone,
                            // which is refused. Up to 300 ids are sent as they are.
                            if (mids.size() == 1) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str203, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (mids.size() > 300) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // 修改组讯息
                                if (loadingDialog != null) loadingDialog.show();
                                responseReceived = false;
                                JniRequestSender.msgProxy.internal_notice_group_modify_req(groupId, mids.size(), mem);
                            }
                        } else {
                            // One extra 8-byte slot right after the collected ids holds own id, and
                            // the count sent is mids.size() + 1.
                            byte[] mem = new byte[members.size() * 8 + 8];
                            for (int i = 0; i < mids.size(); i++) {
                                System.arraycopy(mids.get(i), 0, mem, i * 8, 8);
                            }
                            // 添加修改身份,id为自己(用户)的id
                            System.arraycopy(myselfByte, 0, mem, mids.size() * 8, 8);
                            if (mids.size() == 0) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str203, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (mids.size() > 299) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // 修改组讯息
                                if (loadingDialog != null) loadingDialog.show();
                                responseReceived = false;
                                JniRequestSender.msgProxy.internal_notice_group_modify_req(groupId, mids.size() + 1, mem);
                            }
                        }
                    } else {
                        // An over-long manager alias is refused before any database read. This
                        // also ensures it fits the 64-byte header slot later.
                        String strManagerAliasName = managerAlias;
                        if (strManagerAliasName.getBytes().length > 64) {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str295, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();

                        List<ProfileInfo> members = groupMemberDao2.getZeroRoleMembers(Constants.account, groupId + "", true);
                        List<ProfileInfo> managers = groupMemberDao2.getManagerMembers(Constants.account, groupId + "", true);

                        List<byte[]> memberIds = new ArrayList<>();
                        // The user's own entry is matched by comparing the bio text with the
                        // user's id as a String, then removed, with i-- to keep the index in step.
                        // Other bios are parsed and added without repeats, and bios that do not
                        // parse are skipped.
                        for (int i = 0; i < members.size(); i++) {
                            ProfileInfo member = members.get(i);
                            String bio = member.getBio();
                            if ((BusinessLoginActivity.lastTime+"").equals(bio)) {
                                members.remove(i);
                                i--;
                                continue;
                            } else {
                                try {
                                    long id = Long.parseLong(bio);
                                    byte[] mid = ByteUtil.longToByte(id);
                                    if (!containsId(memberIds, mid))
                                        memberIds.add(mid);
                                } catch (Exception e) {

                                }
                            }
                        }

                        List<byte[]> managerIds = new ArrayList<>();
                        List<byte[]> managerTmps = new ArrayList<>();

                        boolean isMyselfCreated = false;
                        boolean isManagerWithSuperRole = true;
                        // Same first pass as creation: it marks whether the user is a manager,
                        // collects other gender-1 managers, and clears isManagerWithSuperRole when
                        // any other manager has another value.
                        for (int i = 0; i < managers.size(); i++) {

                            ProfileInfo managerInfo = managers.get(i);
                            String bio = managerInfo.getBio();
                            int gender = managerInfo.getGender();
                            try {
                                long id = Long.parseLong(bio);
                                if (BusinessLoginActivity.lastTime == id) { // 用户自己，也是管理者
                                    isMyselfCreated = true;
                                } else {
                                    if (gender == 1) {
                                        managerTmps.add(ByteUtil.longToByte(id));
                                    } else {
                                        isManagerWithSuperRole = false;
                                    }
                                }
                                byte[] mid = ByteUtil.longToByte(id);
                                if (!containsId(managerIds, mid))
                                    managerIds.add(mid);
                            } catch (Exception e) {

                            }
                        }
                        // The stored value comes from the cached group. If it is 0, it becomes 1
                        // or 2 only when there is a manager besides the user (two ids counting the
                        // user, or one without). A nonzero value is forced to 2 when any other
                        // manager is not gender 1. For example, stored 1 with {self, B(0)} gives
                        // 2, and stored 0 with {self} alone stays 0.
                        byte editValue = (byte) CreateNoticeGroupActivity.editValue;
                        if (editValue == 0) {
                            if(isManagerWithSuperRole){
                                if(isMyselfCreated&&managerIds.size()>=2||isMyselfCreated==false&&managerIds.size()>=1){
                                    editValue = 1;
                                }
                            }else{
                                if(isMyselfCreated&&managerIds.size()>=2||isMyselfCreated==false&&managerIds.size()>=1){
                                    editValue = 2;
                                }
                            }
                        } else {
                            if (isManagerWithSuperRole == false) {
                                editValue = 2;
                            }
                        }
                        // Unlike creation, this pass keeps the user's id in list order when the
                        // user is a gender-1 manager, and appends it only otherwise. {self(1),
                        // A(1)} gives [self, A] with n = 2, and {A(1)} gives [A, self].
                        List<byte[]> managerEdits = new ArrayList<>();
                        int n = 0;
                        boolean isManagerOriginWithSuper = false;
                        for (int i = 0; i < managers.size(); i++) {

                            ProfileInfo managerInfo = managers.get(i);
                            String bio = managerInfo.getBio();
                            int gender = managerInfo.getGender();
                            try {
                                if (gender == 1) {
                                    long tmpId = Long.parseLong(bio);
                                    if (BusinessLoginActivity.lastTime == tmpId) {
                                        isManagerOriginWithSuper = true;
                                    }
                                    managerEdits.add(ByteUtil.longToByte(tmpId));
                                    n++;
                                }
                            } catch (Exception e) {

                            }
                        }
                        if (isManagerOriginWithSuper == false) {
                            try {
                                managerEdits.add(ByteUtil.longToByte(BusinessLoginActivity.lastTime));
                                n++;
                            } catch (Exception e) {

                            }
                        }
                        Logger.debug("jdoe", "editNum="+n + "editValue=" + editValue);
                        String memberAliasName = memberAlias;
                        byte[] body = null;
                        byte[] dataBuf = new byte[64];
                        byte[] dataTmp = new byte[1];
                        dataTmp[0] = editValue;
                        byte[] dataTmp2 = ByteUtil.int2byte(n);
                        byte[] dataTmp3 = new byte[n * 8];
                        for (int i = 0; i < managerEdits.size(); i++) {
                            System.arraycopy(managerEdits.get(i), 0, dataTmp3, i * 8, 8);
                        }
                        // memberAlias is zero-padded into 64 bytes, or cut to its first 64 bytes
                        // when longer.
                        if (memberAliasName.getBytes().length < 64) {
                            System.arraycopy(memberAliasName.getBytes(), 0, dataBuf, 0, memberAliasName.getBytes().length);
                        } else {
                            System.arraycopy(memberAliasName.getBytes(), 0, dataBuf, 0, 64);
                        }
                        // The body layout is the same as in the create path: the 4-byte count and
                        // id list are present only for editValue 2.
                        if(editValue==2) {
                            byte[] dataLen = ByteUtil.int2byte(n * 8 + 71);
                            body = new byte[n * 8 + 75];                                 // 4长度+2状态号+64别名+1编辑值+4管理者个数+管理者id
                            byte[] dataTmp1 = ByteUtil.shortToByte((short) 3);
                            System.arraycopy(dataLen, 0, body, 0, 4);
                            System.arraycopy(dataTmp1, 0, body, 4, 2);
                            System.arraycopy(dataBuf, 0, body, 6, 64);
                            System.arraycopy(dataTmp, 0, body, 70, 1);
                            System.arraycopy(dataTmp2, 0, body, 71, 4);
                            System.arraycopy(dataTmp3, 0, body, 75, n * 8);
                        } else  {
                            byte[] dataLen = ByteUtil.int2byte(67);
                            body = new byte[71];                                 // 4长度+2状态号+64别名+1编辑值
                            byte[] dataTmp1 = ByteUtil.shortToByte((short) 3);
                            System.arraycopy(dataLen, 0, body, 0, 4);
                            System.arraycopy(dataTmp1, 0, body, 4, 2);
                            System.arraycopy(dataBuf, 0, body, 6, 64);
                            System.arraycopy(dataTmp, 0, body, 70, 1);
                        }
                        // The same 300-total cap as creation. The limit drops to 299 when the user
                        // still has to be appended as a manager.
                        if (isMyselfCreated) {                               // 如果自己是管理者

                            if (managerIds.size() + memberIds.size() > 300) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (managerIds.size() + memberIds.size() > 299) {
                                if (loadingDialog != null && loadingDialog.isShowing())
                                    loadingDialog.dismiss();
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (memberIds.size() == 0
                                && managerIds.size() == 0) {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str203, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // list保存管理者集
                        byte[] myselfByte = ByteUtil.longToByte(BusinessLoginActivity.lastTime);
                        // When the user is not a manager, the user's id is appended last, so it is
                        // counted in managerSize.
                        if (!isMyselfCreated) {               // 如果自己不在管理者列表中
                            managerIds.add(myselfByte);
                            byte[] mem = null;

                            // 修改组讯息
                            if (loadingDialog != null) loadingDialog.show();
                            responseReceived = false;
                            Logger.debug("jdoe", "special_notice_group_modify_req1-1");
                            int managerSize = managerIds.size();
                            int memberSize = memberIds.size();
                            // Modify layout: groupId at 0, manager alias at 4 to 67, manager count
                            // at 68, member count at 72, manager ids from 76, then member ids,
                            // then the body. With 3 managers, no members and a 71-byte body, the
                            // size is 76 + 24 + 71 = 171.
                            int size = managerIds.size() * 8 + 76 + memberIds.size() * 8 + body.length;
                            mem = new byte[size];
                            System.arraycopy(ByteUtil.int2byte(groupId), 0, mem, 0, 4);
                            byte[] tmpData = new byte[64];
                            // The alias was checked at the top of this branch to be at most 64
                            // bytes, and tmpData zero-pads the rest.
                            System.arraycopy(strManagerAliasName.getBytes(), 0, tmpData, 0, strManagerAliasName.getBytes().length);
                            System.arraycopy(tmpData, 0, mem, 4, 64);// 管理者别名
                            System.arraycopy(ByteUtil.int2byte(managerSize), 0, mem, 68, 4);// 管理者数量
                            System.arraycopy(ByteUtil.int2byte(memberSize), 0, mem, 72, 4);// 成员数量
                            // 将管理者id集合放入数据区
                            for (int i = 0; i < managerIds.size(); i++) {
                                Logger.debug("jdoe", "add");
                                System.arraycopy(managerIds.get(i), 0, mem, i * 8 + 76, 8);
                            }
                            // 将成员id集合放入数据区
                            for (int i = 0; i < memberIds.size(); i++) {
                                System.arraycopy(memberIds.get(i), 0, mem, managerIds.size() * 8 + 76 + i * 8, 8);
                            }
                            // 设置操作类型及分页顺序等参数
                            System.arraycopy(body, 0, mem, managerIds.size() * 8 + 76 + memberIds.size() * 8, body.length);// 参数
                            JniRequestSender.msgProxy.special_notice_group_modify_req(size, mem);
                        } else {
                            // 修改组讯息
                            if (loadingDialog != null) loadingDialog.show();
                            responseReceived = false;
                            int managerSize = managerIds.size();
                            int memberSize = memberIds.size();
                            int size = managerIds.size() * 8 + 76 + memberIds.size() * 8 + body.length;
                            byte[] mem = new byte[size];
                            System.arraycopy(ByteUtil.int2byte(groupId), 0, mem, 0, 4);
                            byte[] tmpData = new byte[64];
                            System.arraycopy(strManagerAliasName.getBytes(), 0, tmpData, 0, strManagerAliasName.getBytes().length);
                            System.arraycopy(tmpData, 0, mem, 4, 64);// 管理者别名
                            System.arraycopy(ByteUtil.int2byte(managerSize), 0, mem, 68, 4);// 管理者数量
                            System.arraycopy(ByteUtil.int2byte(memberSize), 0, mem, 72, 4);// 成员数量
                            // 将管理者id集合放入数据区
                            for (int i = 0; i < managerIds.size(); i++) {
                                System.arraycopy(managerIds.get(i), 0, mem, i * 8 + 76, 8);
                            }
                            // 将成员id集合放入数据区
                            for (int i = 0; i < memberIds.size(); i++) {
                                System.arraycopy(memberIds.get(i), 0, mem, managerIds.size() * 8 + 76 + i * 8, 8);
                            }
                            // 设置操作类型及分页顺序等参数
                            System.arraycopy(body, 0, mem, managerIds.size() * 8 + 76 + memberIds.size() * 8, body.length);// 参数
                            JniRequestSender.msgProxy.special_notice_group_modify_req(size, mem);
                        }
                    }
                }
                // Reached only after one of the request calls above, because every check that
                // fails returns first. It polls 15 times at 500 ms (7.5 s). If no reply is seen,
                // it posts code 1 on the handler's main-thread looper, unless the screen has
                // already dropped the handler.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        int i = 0;
                        while (i < 15) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (responseReceived) {
                                return;
                            }
                            i++;
                        }
                        // 超时未收到回复,发送超时消息
                        if (resultHandler != null)
                            resultHandler.sendEmptyMessage(1);
                        super.run();
                    }
                };
                t.start();
            }
        });
    }

    /**
     * Set when the handler is built and cleared on the first message 4, so onDataRefreshed runs
     * once after the first member load. onResume also calls it.
     */
    boolean initPending = false;

    /**
     * Empty hook, called on each resume and after the first member load.
     */
    public void onDataRefreshed() {}

    public void initHandler() {
        // The loading dialog can be dismissed with back or with a touch outside it. The timeout
        // and result messages also dismiss it.
        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        initPending = true;

        // Created on the main thread, so messages posted from the timeout thread are handled there
        // too, where toasts and view changes are allowed.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:                         // 等待回复超时
                        if(loadingDialog!=null&&loadingDialog.isShowing())loadingDialog.dismiss();
                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str159, Toast.LENGTH_SHORT).show();
                        break;
                    // Code 3 carries a result byte. 1 is success, 5 has its own message, and any
                    // other value is a failure toast. The dialog is dismissed in every case.
                    case 3:      // 收到保存组讯息的结果
                        byte r = msg.getData().getByte("result");
                        if(loadingDialog!=null&&loadingDialog.isShowing())loadingDialog.dismiss();
                        if (r==1) {            // 结果返回1表示成功
                            long now = System.currentTimeMillis();
                            // Debounce for repeated success messages: a second success within 2000
                            // ms returns before any task restart or navigation.
                            if(now-lastSaveTime > 2000){
                                lastSaveTime = System.currentTimeMillis();
                            }
                            else{
                                return;
                            }
                            // Cancels and restarts a background task whose id depends on the group
                            // type.
                            if (messagingType == 1) {
                                TaskHandler.cancelTask(-1049);
                                TaskHandler.startTask(-1049);
                            } else {
                                TaskHandler.cancelTask(-1050);
                                TaskHandler.startTask(-1050);
                            }
                            if (CreateNoticeGroupActivity.this.messagingType == 1) {
                                if (selectedContacts != null) {
                                    // Clears the checked flag on every contact that is both
                                    // selected and checked, the same step the back handler
                                    // performs.
                                    for (int i = 0; i < selectedContacts.size(); i++) {
                                        if (selectedContacts.get(i).isSelected() && selectedContacts.get(i).isChecked()) {
                                            selectedContacts.get(i).setChecked(false);
                                        }
                                    }
                                }
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_EditMeetingActivity_str46, Toast.LENGTH_SHORT).show();
                                BlobDataDao blobDao = new BlobDataDao();
                                BinaryPacket binaryPacket = blobDao.findById("" + groupId);
                                if (binaryPacket == null) {
                                    binaryPacket = new BinaryPacket();
                                    binaryPacket.setType(0);
                                    binaryPacket.setTag("" + groupId);
                                }
                                if (messagingType == 1) {
                                    MediaMessage mediaMessage = BackgroundViewModel.internalGroups.get("" + groupId);
                                    if (mediaMessage != null) {
                                        // Update times are stored in seconds, which is why the
                                        // milliseconds are divided by 1000.
                                        mediaMessage.setUpdateTime(System.currentTimeMillis()/1000);
                                    }
                                } else {
                                    MediaMessage mediaMessage = BackgroundViewModel.specialGroups.get("" + groupId);
                                    if (mediaMessage != null) {
                                        mediaMessage.setUpdateTime(System.currentTimeMillis()/1000);
                                    }
                                }
                            } else {        // 特殊组: 删除本地缓存的组成员文件并更新组信息
                                // For type 2, the cached member file of this group under the
                                // account's data folder is deleted.
                                File file = new File(Constants.getSDPath()
                                        + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account
                                        + "/xml/group_members/" + groupId + ".xml");
                                file.delete();
                                byte[] urlBytes = msg.getData().getByteArray("url");
                                // A missing url falls back to a zero-filled 128-byte buffer, and
                                // trim() removes the padding from the decoded text.
                                if (urlBytes == null) {
                                    urlBytes = new byte[128];
                                }
                                String url = new String(urlBytes, 0, urlBytes.length).trim();
                                if (messagingType == 1) {
                                    MediaMessage mediaMessage = BackgroundViewModel.internalGroups.get("" + groupId);
                                    if (mediaMessage != null) {
                                        mediaMessage.setUpdateTime(System.currentTimeMillis()/1000);
                                        mediaMessage.setUrl(url);
                                    }
                                } else {
                                    MediaMessage mediaMessage = BackgroundViewModel.specialGroups.get("" + groupId);
                                    if (mediaMessage != null) {
                                        mediaMessage.setUpdateTime(System.currentTimeMillis()/1000);
                                        mediaMessage.setUrl(url);
                                    }
                                }
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_EditMeetingActivity_str46, Toast.LENGTH_SHORT).show();
                            }
                            // finish() comes before the handler is dropped, so a later post from
                            // the timeout thread finds null and is skipped.
                            finish();
                            resultHandler = null;
                        } else if(r==5) {
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str304, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_EditMeetingActivity_str47, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:             // 更新适配器
                        // Code 4 reloads the list. It is posted once by initHandler, and
                        // reloadMembers itself acts only for type 1 edits.
                        reloadMembers();
                        if (initPending) {
                            initPending = false;
                            onDataRefreshed();
                        }
                        break;
                    case 7:             // 编辑状态下收到组更新通知
                        Logger.debug("jdoe", "CreateNoticeGroupActivity NoticeGroupCreate 1isEdit="+isEdit);
                        // Code 7 matters only while editing, and only when its "id" equals this
                        // screen's groupId. The screen then returns to InternalNoticeActiviy and
                        // closes.
                        if (isEdit) {
                            Bundle tBundle = msg.getData();
                            int id = tBundle.getInt("id");
                            Logger.debug("jdoe", "CreateNoticeGroupActivity NoticeGroupCreate groupId="+id+"id="+groupId);
                            if(groupId != id){
                                return;
                            }
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str254, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(CreateNoticeGroupActivity.this, InternalNoticeActiviy.class);
                            startActivity(intent);
                            resultHandler = null;
                            finish();
                        }
                        break;
                    case 2:      // 收到组讯息
                        // Debounce: code 2 messages closer than 3000 ms to the last accepted one
                        // are ignored.
                        long now = System.currentTimeMillis();
                        if(now-lastRetryTime > 3000){
                            lastRetryTime = System.currentTimeMillis();
                        }
                        else{
                            return;
                        }
                        Bundle bundle = msg.getData();
                        byte code = bundle.getByte("result");
                        // Result 1 does not finish immediately. It schedules code 5 two seconds
                        // later, which runs the success steps. Results 3, 4 and 5 have their own
                        // messages, and any other value gets a general failure toast.
                        if (code == 1) {
                            // 等待
                            boolean isSpecial = msg.getData().getBoolean("isSpecial");
                            resultHandler.sendEmptyMessageDelayed(5, 2000);
                        } else if(code == 3){
                            if(loadingDialog !=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str223, Toast.LENGTH_SHORT).show();
                        }else if(code == 4){
                            if(loadingDialog !=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str276, Toast.LENGTH_SHORT).show();
                        } else if(code == 5){
                            if(loadingDialog !=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str304, Toast.LENGTH_SHORT).show();
                        } else {
                            if(loadingDialog !=null && loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str207, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Success flow: restarts the task for the group type, shows the success toast,
                    // and clears checked contacts. When creating, it opens InternalNoticeActiviy,
                    // and in both modes it closes this screen.
                    case 5:
                        if(loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.dismiss();
                        if (messagingType == 1) {
                            TaskHandler.cancelTask(-1049);
                            TaskHandler.startTask(-1049);
                        } else {
                            TaskHandler.cancelTask(-1050);
                            TaskHandler.startTask(-1050);
                        }
                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.ORGNOTICE_emergency_str206, Toast.LENGTH_SHORT).show();
                        if (CreateNoticeGroupActivity.this.selectedContacts != null) {
                            for (int i = 0; i < CreateNoticeGroupActivity.this.selectedContacts.size(); i++) {
                                if (CreateNoticeGroupActivity.this.selectedContacts.get(i).isSelected() && CreateNoticeGroupActivity.this.selectedContacts.get(i).isChecked()) {
                                    CreateNoticeGroupActivity.this.selectedContacts.get(i).setChecked(false);
                                }
                            }
                        }
                        if(!isEdit){
                            Intent intent = new Intent();
                            intent.setClass(CreateNoticeGroupActivity.this, InternalNoticeActiviy.class);
                            startActivity(intent);
                        }
                        finish();
                        resultHandler = null;
                        break;
                    case 8:
                        if (membersListView != null) {
                            membersListView.scrollBack();
                        }
                        break;
                    case 9:
                        // This local hides the contactDao field. It prepares the rows for the
                        // current type again, then posts code 4 to the member picker if that
                        // picker has a handler.
                        ContactDao contactDao = new ContactDao();
                        if (messagingType == 1) {
                            contactDao.prepareInternalGroup("" + groupId);
                        } else {
                            contactDao.prepareSpecialGroup("" + groupId);
                        }
                        if (ChooseNoticeMembersActivity.noticeHandler != null) {
                            ChooseNoticeMembersActivity.noticeHandler.sendEmptyMessage(4);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The first code 4 fills the member list once the handler exists.
        resultHandler.sendEmptyMessage(4);
    }

    /**
     * 组件初始化
     */
    public void initViews() {
        tipView = (TextView) findViewById(R.id.tv_one_way_info);
        backButton = (ImageView) findViewById(R.id.back_btn);
        memberAliasView = (TextView) findViewById(R.id.tv_member_alians);
        managerAliasView = (TextView) findViewById(R.id.tv_manager_alians);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.ORGNOTICE_emergency_str194);
        sendView.setText(R.string.emergency_str11);
        addMemberButton = (ImageView) findViewById(R.id.add_btn);
        addMemberLayout = (RelativeLayout) findViewById(R.id.add_member_lay);
        groupNameLayout = (LinearLayout) findViewById(R.id.lay_group_name);
        membersListView = (SlideListView2) findViewById(R.id.lv_members);
        // Enables the list's slide mode in both directions.
        membersListView.initSlideMode(SlideListView2.MOD_BOTH);
        groupNameEdit = (MaxByteLengthEditText) findViewById(R.id.et_group_name);
        // The name is limited to 30 bytes both by the field and by the emoji filter, matching the
        // 30-byte name slot in the create requests.
        groupNameEdit.setMaxByteLength(30);
        EmojiFilter emojifilter = new EmojiFilter();
        emojifilter.setMaxByteLength(30);
        groupNameEdit.setFilters(new InputFilter[]{emojifilter});
        switchButton = (ImageView) findViewById(R.id.iv_switch_group_messaging);
        messagingLayout = (LinearLayout) findViewById(R.id.lay_switch_messaging);
        managersLayout = (LinearLayout) findViewById(R.id.add_managers_lay);
        membersLayout = (LinearLayout) findViewById(R.id.add_members_lay);
        managersLayout.setVisibility(View.GONE);
        membersLayout.setVisibility(View.GONE);
        // isEdit is read here rather than in onCreate, because onCreate has just reset it to
        // false.
        isEdit = getIntent().getBooleanExtra("isEdit", false);                  // 重置编辑状态
        if (isEdit) {
            groupNameLayout.setVisibility(View.GONE);
            messagingLayout.setVisibility(View.GONE);

            // The type comes from the "type" extra and defaults to 1. The name comes from the
            // "name" extra, and the group id comes from the "id" entry in the "bundle" extra,
            // which an edit intent must carry.
            initialType = messagingType = getIntent().getIntExtra("type", 1);
            groupName = getIntent().getStringExtra("name");
            if (messagingType == 1) {
                membersListView.setVisibility(View.VISIBLE);
                addMemberLayout.setVisibility(View.VISIBLE);
                switchButton.setImageResource(R.mipmap.switch_on_icon);
                tipView.setText(R.string.org_group_create_str1);
                tipView.setVisibility(View.VISIBLE);
                switchButton.setEnabled(false);
                managersLayout.setVisibility(View.GONE);
                membersLayout.setVisibility(View.GONE);
                titleView.setText(R.string.ORGNOTICE_emergency_str212);
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if(groupName!=null && groupName.getBytes().length <= 30) {
                    groupNameEdit.setText(groupName);
                }
                groupId = bundle.getInt("id");
                GroupMemberDB mDao = new GroupMemberDB();
                // Only the type 1 edit path takes this snapshot.
                originalMembers.addAll(mDao.getMembersByAccount(groupId+"",true));
                contactDao = new ContactDao();
                contactDao.prepareInternalGroup("" + groupId);
            }
            else{
                switchButton.setImageResource(R.mipmap.switch_off_icon);
                switchButton.setEnabled(false);
                tipView.setText(R.string.org_group_create_str2);
                tipView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.ORGNOTICE_emergency_str212);
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if(groupName!=null && groupName.getBytes().length <= 30) {
                    groupNameEdit.setText(groupName);
                }
                groupNameEdit.setEnabled(false);
                managersLayout.setVisibility(View.VISIBLE);
                membersLayout.setVisibility(View.VISIBLE);
                groupId = bundle.getInt("id");

                // For type 2, editValue and both aliases come from the cached group entry. If the
                // group is not cached, they keep the values onCreate reset.
                MediaMessage mediaMessage = BackgroundViewModel.specialGroups.get(""+groupId);
                if (mediaMessage != null) {
                    editValue = mediaMessage.getRetryCount();
                    memberAlias = mediaMessage.getRemark();
                    managerAlias = mediaMessage.getExtra();
                    Logger.debug("jdoe", "groupMemberAlainsName=" + memberAlias + "groupManagerAlainsName=" + managerAlias);
                }

                Logger.debug("jdoe", "initview id=" + groupId+"editValue="+editValue);
                contactDao = new ContactDao();
                contactDao.prepareSpecialGroup("" + groupId);
            }
            // Either alias can be null after the cached lookup. The send handler calls getBytes()
            // on both, so they are normalized to empty strings.
            if(managerAlias == null) managerAlias = "";
            if(memberAlias == null) memberAlias = "";
        }
        else {
            // Creation starts as type 1 with the list hidden, prepares internal-group rows under
            // key "0", and records the user's own entry.
            groupNameLayout.setVisibility(View.VISIBLE);
            messagingLayout.setVisibility(View.VISIBLE);
            membersListView.setVisibility(View.GONE);
            switchButton.setImageResource(R.mipmap.switch_on_icon);
            switchButton.setEnabled(true);
            tipView.setText(R.string.org_group_create_str1);
            tipView.setVisibility(View.VISIBLE);
            managersLayout.setVisibility(View.GONE);
            membersLayout.setVisibility(View.VISIBLE);
            contactDao = new ContactDao();
            contactDao.prepareInternalGroup("" + groupId);
            saveGroupMembers();
        }
    }

    /**
     * Shell排序
     */
    public void sortContacts(List<SchoolContact> contacts, int n) {
        // Shell sort on the first n entries in place, with gaps halving from n/2 down to 1. Each
        // gap runs an insertion sort over every offset class, comparing lowercased names. For n =
        // 5 the gaps are 2 then 1. n must not exceed the list size, and every name must be
        // non-null.
        int i, j, gap;
        for (gap = n / 2; gap > 0; gap /= 2) {
            for (i = 0; i < gap; i++) {
                for (j = i + gap; j < n; j += gap) {
                    SchoolContact temp = null;
                    if (contacts.get(j).getName().toLowerCase()
                            .compareTo(contacts.get(j - gap).getName().toLowerCase()) < 0) {
                        temp = contacts.get(j);
                        int k = j - gap;
                        while (k >= 0
                                && contacts.get(k).getName().toLowerCase()
                                .compareTo(temp.getName().toLowerCase()) > 0) {
                            contacts.set(k + gap, contacts.get(k));
                            k -= gap;
                        }
                        contacts.set(k + gap,temp);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the member picker's request code 1 triggers a reload, whatever the result code.
        if (requestCode == 1) {
            reloadMembers();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last accepted code 2 message, used for its 3-second guard.
     */
    long lastRetryTime = 0;

    /**
     * Compares id arrays by content. List.contains would compare byte[] by reference, so every
     * copy of the same id would look new.
     */
    private static boolean containsId(List<byte[]> ids, byte[] id) {
        for (byte[] b : ids) {
            if (Arrays.equals(b, id)) return true;
        }
        return false;
    }

    /**
     * Contacts whose checked flag is cleared on back and on success.
     */
    ArrayList<SchoolContact> selectedContacts = new ArrayList<SchoolContact>();

    @Override
    public void onBackPressed() {
        if (selectedContacts != null) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                if (selectedContacts.get(i).isSelected() && selectedContacts.get(i).isChecked()) {
                    selectedContacts.get(i).setChecked(false);
                }
            }
        }
        // When creating, a non-empty name counts as a change. Otherwise more than one changed row
        // is needed, while editing any changed row counts. The member database is chosen by type.
        hasChanges = false;
        if (!isEdit) {
            if (groupName!=null && !groupName.equals("")) {
                hasChanges = true;
            }
            if (!hasChanges) {
                if (messagingType == 1) {
                    GroupMemberDB groupMemberDB2 = new GroupMemberDB();
                    List<ProfileInfo> tmMembers = groupMemberDB2.getChangedMembers(""+groupId);
                    if(tmMembers.size()>1){
                        hasChanges = true;
                    }
                }
                else{
                    GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
                    List<ProfileInfo> specilaMembers = groupMemberDao2.getChangedMembers("" + groupId);
                    if(specilaMembers.size()>1){
                        hasChanges = true;
                    }
                }
            }
        }
        else if (messagingType == 1) {
            GroupMemberDB groupMemberDB2 = new GroupMemberDB();
            List<ProfileInfo> tmMembers = groupMemberDB2.getChangedMembers(""+groupId);
            if(tmMembers.size()>0){
                hasChanges = true;
            }
        }
        else{
            GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
            List<ProfileInfo> specilaMembers = groupMemberDao2.getChangedMembers("" + groupId);
            if(specilaMembers.size()>0){
                hasChanges = true;
            }
        }
        // With changes, a confirm dialog appears. OK leaves without saving, and Cancel stays on
        // the screen.
        if (hasChanges) {
            // 有更改, 警告dialog
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            if (isEdit)
                builder.setMessage(R.string.CreateGroupMainActivity_str31);
            else
                builder.setMessage(R.string.CreateGroupMainActivity_str32);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!isEdit) {
                                resultHandler = null;
                                Intent intent = new Intent();
                                intent.setClass(CreateNoticeGroupActivity.this, InternalNoticeActiviy.class);
                                startActivity(intent);
                                finish();
                            }
                            else {
                                // For a type 1 edit, the group details are requested first when no
                                // members are stored locally and emergency mode is off. The
                                // details screen is then opened with the group id.
                                if (messagingType == 1) {
                                    GroupMemberDB dao = new GroupMemberDB();
                                    if (dao.getMembersCount(Constants.account, "" + groupId) == 0 && !BusinessMainActivity.isEmergency) {
                                        JniRequestSender.msgProxy.internal_notice_group_details_req(groupId);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", groupId);
                                    resultHandler = null;
                                    Intent intent = new Intent();
                                    intent.putExtra("bundle", bundle);
                                    intent.setClass(CreateNoticeGroupActivity.this, GrroupDetailsActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    resultHandler = null;
                                    Logger.debug("jdoe", "id=" + groupId);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", groupId);
                                    Intent intent = new Intent();
                                    intent.putExtra("bundle", bundle);
                                    // For type 2, the details screen is opened with the
                                    // isSpecialNotice flag and only the group id.
                                    intent.putExtra("isSpecialNotice", true);
                                    intent.setClass(CreateNoticeGroupActivity.this, GrroupDetailsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            resultHandler = null;
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
            // Returns without calling the default back handling, so the screen stays open while
            // the dialog decides.
            return;

        } else {
            if (!isEdit) {
                resultHandler = null;
                Intent intent = new Intent();
                intent.setClass(this, InternalNoticeActiviy.class);
                startActivity(intent);
                finish();
            }
            else {
                if (messagingType == 1) {
                    // Without changes, a type 1 edit goes to the details screen using the stored
                    // packet. If there is none, a placeholder with type 0 and the group id as tag
                    // is used, and the details are requested unless emergency mode is on. For that
                    // placeholder, listCnt is 0 and the id is groupId.
                    BlobDataDao blobDao = new BlobDataDao();
                    BinaryPacket binaryPacket = blobDao.findById("" + groupId);
                    if (binaryPacket == null) {
                        binaryPacket = new BinaryPacket();
                        binaryPacket.setType(0);
                        binaryPacket.setTag("" + groupId);
                        if(!BusinessMainActivity.isEmergency) {
                            JniRequestSender.msgProxy.internal_notice_group_details_req(groupId);
                        }
                    }
                    Bundle bundle = new Bundle();
                    int memberListSize = binaryPacket.getType();
                    bundle.putInt("id", Integer.parseInt(binaryPacket.getTag()));
                    bundle.putInt("listCnt", memberListSize);
                    bundle.putByteArray("list", binaryPacket.getPayload());
                    resultHandler = null;
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    intent.setClass(this, GrroupDetailsActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    resultHandler = null;
                    Logger.debug("jdoe", "id=" + groupId);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", groupId);
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("isSpecialNotice", true);
                    intent.setClass(this, GrroupDetailsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
        // The handler is dropped before the default back handling closes the screen.
        resultHandler = null;
        super.onBackPressed();
    }
}
