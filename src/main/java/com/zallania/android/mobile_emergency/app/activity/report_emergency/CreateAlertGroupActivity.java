/*
 * Lets the user build or edit an alert group: it shows the group's selected members, removes one
 * on swipe, adds more through a picker screen, and sends a create or modify request through
 * JniRequestSender. The results come back on the static messageHandler: what 1 is the create
 * result, 2 a failure, 3 the modify result and 4 a member refresh. onCreate must call its steps in
 * order: read alertGroupId, prepare group members, initViews (which sets isEdit and the views),
 * initHandlerAndState (which reads both) and then initListeners. The members list is shared state:
 * the adapter, the swipe delete, the send button and onActivityResult all use the same list
 * object.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.AlertGroupMemberDao;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.adapter.TipEditAdapter2;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.sipjni.JniRequestSender;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateAlertGroupActivity extends BaseActivity {
    TextView titleView;
    ImageView backButton;
    TextView sendView, createGroupTagView;
    SwipeMenuListView memberListView;
    /**
     * The input is limited to 64 bytes by the EmojiFilter set in initViews, and the send button
     * checks the same limit again.
     */
    MaxByteLengthEditText groupNameEdit;
    ImageView addMembersButton;

    ContentDialog loadingDialog;
    TipEditAdapter2 memberAdapter;
    /**
     * groupId is never assigned in this class, so it stays 0. alertGroupId comes from the intent
     * extra in onCreate and defaults to 0 when that extra is absent.
     */
    int groupId,alertGroupId;
    /**
     * Created in onCreate and again in initViews for a new group. The swipe delete handler uses it
     * to unselect a removed member.
     */
    ContactDao db;
    /**
     * Bound to the adapter in initMemberList. Later changes edit this same list in place rather
     * than replacing it, so the adapter keeps seeing the current contents.
     */
    List<ProfileInfo> members;

    /**
     * Passed to the member picker as the "type" extra.
     */
    final int type = 1;

    /**
     * Read from the intent in initViews. It sets the title, whether the name can be edited,
     * whether the name is trimmed, and whether a modify or a create request is sent.
     */
    boolean isEdit = false;


    /**
     * Cleared on each initMemberList call but never filled in this class.
     */
    ArrayList<SchoolContact> selectedMembers = new ArrayList<SchoolContact>();

    /**
     * Static, so it can be reached without a reference to the activity. initHandlerAndState
     * replaces it on each create, and onDestroy clears it.
     */
    public static Handler messageHandler;

    /**
     * Converts dip to whole pixels using the screen density, truncating any fraction. For example,
     * at density 2.0, 200 dip gives 400 px.
     */
    private int dipToPx(int dip) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }

    /**
     * Loads the members whose selection flag is true for alertGroupId, binds them to the adapter,
     * and installs one red delete item for swipes. It must run after initViews, because
     * memberListView and createGroupTagView are set there.
     */
    public void initMemberList() {
        if (selectedMembers != null) {
            selectedMembers.clear();
        }
        // The id is passed as a string key, so a new group with the default id 0 is looked up as
        // "0".
        members = new AlertGroupMemberDao().getMembersByFlag(alertGroupId + "", true);
        memberAdapter = new TipEditAdapter2(this, members);
        memberListView.setAdapter(memberAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

                openItem.setWidth(dipToPx(200));
                int textSize = 14;
                // The delete title uses the pixel text size of createGroupTagView, truncated to an
                // int, for example 42.0 becomes 42. If reading it throws, the title keeps the
                // fallback of 14.
                try {
                    textSize = (int) createGroupTagView.getTextSize();
                    Logger.log("devuser", "textSize=" + textSize);
                } catch (Exception ex) {

                }
                openItem.setTitleSize(textSize);
                openItem.setTitle(R.string.delete);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };

        memberListView.setMenuCreator(creator);

        memberListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete item added by the creator above.
                switch (index) {
                    case 0:
                        try {
                            // Removes the member from the shared list, then rebuilds a
                            // SchoolContact from the removed profile so the stored selection can
                            // be set to false. A position out of range throws here, and the catch
                            // leaves both the list and the database unchanged.
                            ProfileInfo contact = members.remove(position);
                            SchoolContact po = new SchoolContact(contact.getFirstName() + " " + contact.getLastName());
                            po.setFirstName(contact.getFirstName());
                            po.setLastName(contact.getLastName());
                            po.setUserId(contact.getUserId());
                            db.updateMemberSelection(po, alertGroupId + "", po.getUserId(), 3, false);
                            if (memberAdapter != null) {
                                memberAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {

                        }
                        break;
                }
                // Returns false whichever item was clicked.
                return false;
            }
        });
    }

    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public void onClick(View v) {
                // Offline state is checked before any validation, so no dialog about the name or
                // member count appears while offline.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateAlertGroupActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                // A new group's name is trimmed before it is sent. An edit keeps the name as
                // typed, but a name that is blank after trimming is still rejected in both modes.
                String name = "" + groupNameEdit.getText().toString();
                if (!isEdit) {
                    name = name.trim();
                }
                if (name.trim().equals("")) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateAlertGroupActivity.this);
                    builder.setMessage(R.string.CreateAlertGroupActivity_str4);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }
                // The byte length uses the platform default charset, and 64 is the size of the
                // fixed groupName buffer built below, so the copy into it cannot overflow. For
                // example, 30 characters of 3 bytes each come to 90 bytes and are rejected.
                if (name.getBytes().length > 64) {
                    Toast.makeText(CreateAlertGroupActivity.this, R.string.ORGALERT_emergency_str326, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Member ids go out as 8-byte values; the current user is always included
                List<byte[]> targetList = new ArrayList<byte[]>();
                // Records whether the current user's id, BusinessLoginActivity.lastTime, is
                // already among the members.
                boolean isLastTimePassed = false;
                for (int i = 0; i < members.size(); i++) {
                    ProfileInfo contact = members.get(i);
                    String pushId = contact.getUserId();
                    try {
                        // Each user id must parse as a long. An id that does not parse is skipped
                        // silently. Duplicate ids are not removed, so each copy is added.
                        long lastTime = Long.parseLong(pushId);
                        if (BusinessLoginActivity.lastTime == lastTime) {
                            isLastTimePassed = true;
                        }
                        targetList.add(ByteUtil.longToByte(lastTime));
                    } catch (Exception ex) {

                    }
                }
                // Appends the current user when missing. For example, three members without the
                // current user give four targets.
                if (!isLastTimePassed) {
                    targetList.add(ByteUtil.longToByte(BusinessLoginActivity.lastTime));
                }

                // The count is checked after the current user has been added. For example, 300
                // other members plus the current user give 301 and are rejected.
                if (targetList.size() > 300) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateAlertGroupActivity.this);
                    builder.setMessage(R.string.CreateAlertGroupActivity_str5);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    return;
                }

                // Dismisses any earlier loading dialog before a new one replaces the reference.
                // Handler cases 1 to 3 dismiss it when a reply arrives, and the user can also
                // cancel it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new ContentDialog(CreateAlertGroupActivity.this, R.layout.view_tips_loading2);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.show();

                // A zero-padded 64-byte buffer. For example, "Team" fills bytes 0 to 3 and the
                // other 60 bytes stay zero.
                byte[] groupName = new byte[64];
                System.arraycopy(name.getBytes(), 0, groupName, 0, name.getBytes().length);
                int count = targetList.size();
                // A flat array where target i sits at offset i*8. For example, three ids take 24
                // bytes, at offsets 0, 8 and 16.
                byte[] targets = new byte[8 * count];
                for (int i = 0; i < targetList.size(); i++) {
                    System.arraycopy(targetList.get(i), 0, targets, i * 8, 8);
                }
                Logger.log("devuser", "alert_group_create_req");

                TaskHandler.startTask(-1035);
                // Modify sends alertGroupId with the targets but no name. Create sends the name
                // buffer but no group id.
                if(isEdit){
                    JniRequestSender.msgProxy.alert_group_modify_req(alertGroupId, count, targets, 0, null);
                }else {
                    JniRequestSender.msgProxy.alert_group_create_req(groupName, count, targets, 0, null);
                }
            }
        });

        // Opens the member picker with request code 1. onActivityResult reloads the list when the
        // picker returns.
        addMembersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("type", type);
                i.putExtra("isEdit", isEdit);
                i.putExtra("isCreateAlert", true);
                i.putExtra("alertGroupId", alertGroupId);
                i.putExtra("isNeedSelectMyself", true);
                i.setClass(CreateAlertGroupActivity.this, ChooseNoticeMembersActivity.class);
                startActivityForResult(i, 1);
            }
        });
    }

    /**
     * Creates the reply handler, applies the edit-mode look, and then loads the member list. It
     * depends on initViews having set isEdit and the views.
     */
    public void initHandlerAndState() {

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Create reply: result 1 is success, 3 and 5 each show their own message, and
                    // any other value shows a general failure message.
                    case 1: {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        byte result = msg.getData().getByte("result");
                        Logger.log("devuser", "create_alert_group result=" + result);
                        // On success, the new group's picks (kept under its id 0) are cleared for
                        // the next new group, the cached XML file for groupId is deleted and the
                        // group list is requested again before the screen closes.
                        if (result == 1) {
                            new AlertGroupMemberDao().clearGroupMembers(Constants.account, alertGroupId + "");
                            // Cancels task -1048 and then starts it again before the group list is
                            // requested.
                            TaskHandler.cancelTask(-1048);

                            TaskHandler.startTask(-1048);
                            File file = new File(Constants.getSDPath() + "/JalsaTec/"
                                    + Constants.account + "/organization/"
                                    + Constants.account + "/xml/alertgroup/"
                                    + groupId + ".xml");
                            if (file.exists()) {
                                file.delete();
                            }
                            Logger.log("devuser", "alert_group_list_req ");
                            JniRequestSender.msgProxy.alert_group_list_req(0, null);

                            Toast.makeText(CreateAlertGroupActivity.this, R.string.CreateAlertGroupActivity_str1, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (result == 3) {
                            Toast.makeText(CreateAlertGroupActivity.this, R.string.CreateAlertGroupActivity_str3, Toast.LENGTH_SHORT).show();
                        } else if (result == 5) {

                            Toast.makeText(CreateAlertGroupActivity.this, R.string.emergency_str374, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(CreateAlertGroupActivity.this, R.string.ORGALERT_emergency_str328, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    // Only hides the loading dialog and shows a message. The screen stays open.
                    case 2: {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(CreateAlertGroupActivity.this, R.string.ORGALERT_emergency_str159, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    // Modify reply. On result 1 it deletes the cached XML for alertGroupId (not
                    // groupId, as case 1 does), closes the screen, and tells the details screen
                    // with message 4 when that screen's handler exists.
                    case 3: {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Bundle bundle = msg.getData();

                        byte result = bundle.getByte("result");
                        if (result == 1) {
                            File file = new File(Constants.getSDPath() + "/JalsaTec/"
                                    + Constants.account + "/organization/"
                                    + Constants.account + "/xml/alertgroup/"
                                    + alertGroupId + ".xml");
                            if (file.exists()) {
                                file.delete();
                            }
                            Toast.makeText(CreateAlertGroupActivity.this, R.string.CreateAlertGroupActivity_str2, Toast.LENGTH_SHORT).show();
                            finish();
                            // finish() does not stop this method, so the details screen is still
                            // notified after it.
                            if (AlertGroupDeatilsActivity.handler != null)
                                AlertGroupDeatilsActivity.handler.sendEmptyMessage(4);

                        } else {
                            Toast.makeText(CreateAlertGroupActivity.this, R.string.ORGALERT_emergency_str333, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    // Rebuilds the group's members for alertGroupId and passes message 4 on to the
                    // picker's handler when it exists. It does not reload the list shown here.
                    case 4:
                    {
                        ContactDao cdb = new ContactDao();
                        cdb.initGroupMembers(alertGroupId + "");
                        if(ChooseNoticeMembersActivity.noticeHandler != null)
                            ChooseNoticeMembersActivity.noticeHandler.sendEmptyMessage(4);
                    }
                    break;
                    default:
                        break;
                }

                // Calls the base handler after each case, including the default case.
                super.handleMessage(msg);
            }
        };
        // In edit mode the name comes from the "name" extra and is locked. The field switches to
        // multi-line, up to 10 lines, so a long name is shown in full.
        if (isEdit) {
            titleView.setText(R.string.ORGALERT_emergency_str212);
            getIntent().getBundleExtra("bundle");
            groupNameEdit.setText(getIntent().getStringExtra("name"));
            groupNameEdit.setEnabled(false);
            groupNameEdit.setSingleLine(false);
            groupNameEdit.setMaxLines(10);

        }
        // Loading runs last so it picks up the current user that initViews stored for a new group.
        initMemberList();
    }

    /**
     * Binds the views, reads isEdit, limits the name input, and for a new group stores the current
     * user as a selected member.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        createGroupTagView = (TextView) findViewById(R.id.create_group_tag);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        sendView = (TextView) findViewById(R.id.tv_send);
        titleView.setText(R.string.ORGALERT_emergency_str324);
        sendView.setText(R.string.emergency_str11);
        sendView.setVisibility(View.VISIBLE);

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        JniRequestSender.sharedText = "CreateNoticeGroupActivity";

        memberListView = (SwipeMenuListView) findViewById(R.id.alert_group_members);
        addMembersButton = (ImageView) findViewById(R.id.add_members);
        groupNameEdit = (MaxByteLengthEditText) findViewById(R.id.group_name);
        EmojiFilter emojiFilter = new EmojiFilter();
        emojiFilter.setMaxByteLength(64);
        groupNameEdit.setFilters(new InputFilter[]{emojiFilter});
        groupNameEdit.setHint(R.string.CreateAlertGroupActivity_str6);
        // The current user's selection is stored under groupId, which is always 0 here. That
        // matches the default alertGroupId of a new group, which initMemberList reads.
        if (!isEdit) {
            SchoolContact po = new SchoolContact(BackgroundViewModel.businessUser.getFirstName() + " "
                    + BackgroundViewModel.businessUser.getLastName());
            po.setUserId("" + BusinessLoginActivity.lastTime);
            po.setName(BackgroundViewModel.businessUser.getFirstName() + " "
                    + BackgroundViewModel.businessUser.getLastName());
            po.setLastName(BackgroundViewModel.businessUser.getLastName());
            po.setFirstName(BackgroundViewModel.businessUser.getFirstName());
            db = new ContactDao();
            db.updateMemberSelection(po, groupId + "", BusinessLoginActivity.lastTime + "", 3, true);
        }
    }

    /**
     * Sorts the first N entries in place by name, ignoring case, with a shell sort using gaps N/2,
     * N/4 and so on down to 1. N must not exceed datas.size(). For example, N=5 sorts with gap 2
     * and then gap 1.
     */
    public void shellSortByName(List<SchoolContact> datas, int N) {
        int h = N / 2;
        while (h > 0) {
            for (int i = 0; i < h; i++) {
                for (int j = i + h; j < N; j = j + h) {
                    String curr = datas.get(j).getName().toLowerCase();
                    // An element moves only when it is smaller than the element one gap before it.
                    // Otherwise the inner loop goes on to the next element.
                    if (curr.compareTo(datas.get(j - h).getName().toLowerCase()) < 0) {
                        SchoolContact recard = datas.get(j);
                        int k = j - h;

                        // Shifts larger elements forward by one gap until it finds the slot for
                        // the saved element, or runs past index 0.
                        while (k >= 0
                                && datas.get(k).getName().toLowerCase().compareTo(recard.getName().toLowerCase()) > 0) {
                            datas.set(k + h, datas.get(k));
                            k = k - h;
                        }
                        datas.set(k + h, recard);
                    }
                }
            }

            h = h / 2;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                List<ProfileInfo> result = new AlertGroupMemberDao().getMembersByFlag(alertGroupId + "", true);
                members.clear();
                members.addAll(result);
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Calls finish and then the base back handling.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_alertgroup_activity);
        alertGroupId = getIntent().getIntExtra("alertGroupId",0);
        db = new ContactDao();
        // Runs before initViews adds the current user and before initMemberList reads the members.
        db.initGroupMembers(""+ alertGroupId);
        initViews();
        initHandlerAndState();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and clears the static reference, so replies that arrive later are
        // not handled by a destroyed activity.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Refreshes the list when the screen returns.
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
        Constants.mContext = this;
        super.onResume();
        // When Constants.isActive is false the activity finishes. The rest of the method still
        // runs after the finish call.
        if (!Constants.isActive)
            finish();

        if (NoticeSender.handler != null) {
            // Resets the background unread count to zero and then sends message 5 to
            // NoticeSender's handler, only when that handler exists.
            Message m = new Message();
            Constants.backgroundUnReadCount = 0;
            m.what = 5;
            NoticeSender.handler.sendMessage(m);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
