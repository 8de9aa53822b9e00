/*
 * Shows one list of a notice group's people and lets the user add to it: plain members when the
 * "addType" extra is 1, managers when it is 2. The "type" extra sets whether the group is special,
 * and that choice decides whether rows come from GroupMemberDao2 or GroupMemberDB. onCreate runs
 * initViews, then initData, which fills the shared members list and picks labels, then
 * bindListeners. The add button opens ChooseNoticeMembersActivity with request code 1, and
 * onActivityResult reloads the same list in place. When createType is 2, an alias text is read
 * from and written back to static fields of CreateNoticeGroupActivity, and a global-layout
 * listener keeps keyboardHidden current so taps can close the soft keyboard.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.CreateNoticeGroupAdapter;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.NoticeCleanupTask;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class OrganizationGroupMemberCreateActivity extends BaseActivity implements View.OnClickListener{

    ImageView backButton,addButton;
    TextView titleView,aliasTagView,managementTagView,aliasInfoView;

    LinearLayout aliasLayout;
    EditText groupAliasEdit;

    SlideListView2 membersListView;

    /**
     * The adapter holds this exact list object, so reloads use clear and addAll; assigning a new
     * list after the adapter is built would leave the adapter showing the old rows.
     */
    List<ProfileInfo> members = new ArrayList<>();
    CreateNoticeGroupAdapter adapter;

    /**
     * Comes from the "groupId" extra and is 0 when the extra is absent. It is passed as a string
     * to every DAO query and to the deletedIds check in onResume.
     */
    int groupId = 0;
    /**
     * 1 selects the member list and 2 the manager list; any other value leaves adapter null and
     * attaches no item listener, which is why onActivityResult null-checks the adapter.
     */
    int addType = 1;

    /**
     * Static, so it keeps the value from the most recently created instance. 1 means a non-special
     * group with the alias row hidden; any other value means special with the alias row shown.
     */
    public static int createType;
    boolean isSpecial = false;

    boolean isEditGroup = false;

    /**
     * toggleSoftInput flips the keyboard state, so every caller checks this flag first; calling it
     * while the keyboard is already hidden would show it instead.
     */
    boolean keyboardHidden = true;
    /**
     * onResume runs on every return to the screen; this flag stops a second layout listener from
     * being added to the same decor view.
     */
    boolean layoutListenerAdded = false;

    /**
     * Replaced by each initData call. what 1 scrolls the list back, what 2 shows a toast and
     * closes this screen, and other values are ignored.
     */
    public static Handler messageHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_organization_group_member_create);
        // Read before initViews and initData because the member queries in initData are keyed by
        // it.
        groupId = getIntent().getIntExtra("groupId",0);
        initViews();

        initData();

        bindListeners();
    }

    public void initData()
    {
        messageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 1:
                        if(membersListView != null)
                            membersListView.scrollBack();
                        break;
                    case 2:
                        Toast.makeText(MyApplication.getInstance(),R.string.ORGNOTICE_emergency_str254,Toast.LENGTH_SHORT).show();
                        OrganizationGroupMemberCreateActivity.this.finish();
                        break;
                }

                super.handleMessage(msg);
            }
        };

        // createType must be set before the alias block at the end of this method, which reads it.
        createType = getIntent().getIntExtra("type", 1);
        if (createType == 1)
            isSpecial = false;
        else
            isSpecial = true;
        addType = getIntent().getIntExtra("addType",1);
        isEditGroup = getIntent().getBooleanExtra("isEditGroup",false);
        if (addType == 1){
            titleView.setText(R.string.ORGNOTICE_emergency_str421);
            aliasTagView.setText(R.string.ORGNOTICE_emergency_str317);
            groupAliasEdit.setHint(R.string.group_add_person_str2);
            managementTagView.setText(R.string.emergency_str289);
            aliasInfoView.setText(R.string.GroupAddPersionActivity_str4);
            if (isSpecial){
                // A special group lists members with role zero for Constants.account from
                // GroupMemberDao2; a non-special group reads GroupMemberDB by group id only.
                members = new GroupMemberDao2().getZeroRoleMembers(Constants.account,""+groupId,true);
                adapter = new CreateNoticeGroupAdapter(this,members,1,isSpecial,""+groupId);
            }else{
                members = new GroupMemberDB().getMembersByAccount(""+groupId,true);
                adapter = new CreateNoticeGroupAdapter(this,members,1,isSpecial,""+groupId);
            }
            membersListView.setAdapter(adapter);
            membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In member mode a row tap only closes the keyboard; it changes no data.
                    if(!keyboardHidden){
                        keyboardHidden = true;
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        }else if (addType == 2){
            managementTagView.setText(R.string.emergency_str288);
            aliasTagView.setText(R.string.emergency_str291);
            titleView.setText(R.string.ORGNOTICE_emergency_str422);
            members = new GroupMemberDao2().getManagerMembers(Constants.account,""+groupId,true);
            adapter = new CreateNoticeGroupAdapter(this,members,2,isSpecial,""+groupId);
            membersListView.setAdapter(adapter);
            membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l)
                {
                    if(!keyboardHidden){
                        keyboardHidden = true;
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    //后台修改身份
                    int j=i-2;
                    try
                    {
                        ProfileInfo menber = members.get(j);
                        // A member whose bio text equals BusinessLoginActivity.lastTime is never
                        // toggled.
                        if(menber.getBio().equals(""+ BusinessLoginActivity.lastTime))
                            return;

                        if(isSpecial && addType == 2)
                        {
                            GroupMemberDao2 groupMemberDao = new GroupMemberDao2();
                            // Role toggles between 1 and 3: a gender of 1 becomes 3, and any other
                            // value becomes 1. The new role is stored through updateModifyRole
                            // using the bio parsed as a long. If the bio is not numeric, mId stays
                            // 0 and "0" is sent as the member id.
                            if(menber.getGender() == 1)
                            {
                                menber.setGender(3);
                                long mId = 0;
                                try{
                                    mId = Long.parseLong(menber.getBio());
                                }catch (Exception e){}
                                groupMemberDao.updateModifyRole(groupId+"",mId+"",3);
                            }
                            else
                            {
                                menber.setGender(1);
                                long mId = 0;
                                try{
                                    mId = Long.parseLong(menber.getBio());
                                }catch (Exception e){}
                                groupMemberDao.updateModifyRole(groupId+"",mId+"",1);
                            }

                        }

                        // Runs for non-special groups too, where nothing changed, so the refresh
                        // is only a redraw.
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){}
                }
            });
        }

        if (createType == 1){
            aliasLayout.setVisibility(View.GONE);
        }else{
            aliasLayout.setVisibility(View.VISIBLE);
            // Any exception while copying the stored alias is swallowed and the field is left
            // empty.
            try{
                if (addType == 2) {
                    groupAliasEdit.setText(CreateNoticeGroupActivity.managerAlias);
                }else if (addType == 1) {
                    groupAliasEdit.setText(CreateNoticeGroupActivity.memberAlias);
                }
            }catch (Exception e){}
        }
    }

    public void initViews()
    {
        titleView = (TextView)findViewById(R.id.tv_common_title);

        backButton = (ImageView)findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        membersListView = (SlideListView2)this.findViewById(R.id.lv_members);
        membersListView.initSlideMode(SlideListView2.MOD_BOTH);
        membersListView.setSupportFooterLoading(false);
        addButton = (ImageView)this.findViewById(R.id.add_btn);
        groupAliasEdit = (EditText)this.findViewById(R.id.group_align_name);
        {
            EmojiFilter emojiFilter = new EmojiFilter();
            emojiFilter.setMaxByteLength(64);   //限制输入长度
            groupAliasEdit.setFilters(new InputFilter[]{emojiFilter});
        }
        aliasLayout = (LinearLayout)this.findViewById(R.id.alian_lay);
        aliasTagView = (TextView)this.findViewById(R.id.alian_tag);
        managementTagView = (TextView)this.findViewById(R.id.managerment_tag);
        aliasInfoView = (TextView)this.findViewById(R.id.tv_alias_info);
    }

    /**
     * Sorts the first membersSize entries in place, ascending by lower-cased sortName, as a gapped
     * insertion sort. The gap starts at membersSize/2 and then becomes membersSize/2^k. For a size
     * of 10 the gaps are 5, 5, 2, 1, and the loop stops at 0. A size of 0 or 1 skips the loop. A
     * null sortName throws on toLowerCase, and a membersSize larger than the list throws on get.
     */
    public void sortMembers(List<SchoolContact> members,int membersSize)
    {
        int increment = membersSize/2;
        int t = 0;
        int k = 0;
        double num = 2;
        while(increment > 0)
        {
            for(int i=0;i<increment;i++)
            {
                for(int j = i+increment;j<membersSize;j=j+increment)
                {
                    String tempx = members.get(j).getSortName().toLowerCase();
                    String tempy = members.get(j-increment).getSortName().toLowerCase();
                    if(tempx.compareTo(tempy) < 0)
                    {
                        SchoolContact temp = members.get(j);
                        t = j - increment;
                        while(t >= 0 && members.get(t).getSortName().toLowerCase().compareTo(temp.getSortName().toLowerCase()) > 0)
                        {
                            members.set(t+increment,members.get(t));
                            t -= increment;
                        }
                        members.set(t+increment, temp);
                    }
                }
            }
            increment =  (int) (membersSize / (Math.pow(num, ++k)));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the call in onClick. resultCode is not checked, so the list is
        // reloaded even when the chooser is cancelled.
        if (requestCode == 1){
            try{
                if (addType == 1){
                    if (isSpecial){
                        List<ProfileInfo> list = new GroupMemberDao2().getZeroRoleMembers(Constants.account,""+groupId,true);
                        members.clear();
                        members.addAll(list);
                    }else{
                        List<ProfileInfo> list = new GroupMemberDB().getMembersByAccount(""+groupId,true);
                        members.clear();
                        members.addAll(list);
                    }
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }else if (addType == 2){
                    List<ProfileInfo> list = new GroupMemberDao2().getManagerMembers(Constants.account,""+groupId,true);
                    members.clear();
                    members.addAll(list);
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }catch (Exception e){}

        }
    }

    @Override
    public void onBackPressed(){
        // Only createType 2 shows the alias row, so only then is its trimmed text saved, to the
        // manager or member alias according to addType.
        if (createType == 2){
            if (addType == 2)
                CreateNoticeGroupActivity.managerAlias = "" + groupAliasEdit.getText().toString().trim();
            else if (addType == 1)
                CreateNoticeGroupActivity.memberAlias = "" + groupAliasEdit.getText().toString().trim();
        }
        super.onBackPressed();
    }

    public void bindListeners()
    {
        // Returns false so the list still receives the touch for scrolling, sliding and item
        // clicks after the keyboard is closed.
        membersListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!keyboardHidden){
                    keyboardHidden = true;
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.add_btn:
            {
                if(!keyboardHidden){
                    keyboardHidden = true;
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Intent intent = new Intent();

                intent.putExtra("type",addType);
                intent.putExtra("isEdit",CreateNoticeGroupActivity.isEdit);
                // Uses CreateNoticeGroupActivity.groupId, not this screen's groupId extra.
                intent.putExtra("groupId",CreateNoticeGroupActivity.groupId);
                intent.putExtra("isSpecial",isSpecial);
                // Editing an existing group never asks to select the current user. Creating with
                // createType 1 always asks. Creating with another createType asks only for the
                // manager list (addType 2).
                if (isEditGroup){
                    intent.putExtra("isNeedSelectMyself",false);
                }else{
                    if (createType == 1){
                        intent.putExtra("isNeedSelectMyself",true);
                    }else{
                        if (addType == 1)
                            intent.putExtra("isNeedSelectMyself",false);
                        else if (addType == 2)
                            intent.putExtra("isNeedSelectMyself",true);
                    }
                }
                intent.setClass(OrganizationGroupMemberCreateActivity.this,ChooseNoticeMembersActivity.class);
                startActivityForResult(intent,1);
                break;
            }
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Sets the shared current context before anything else runs on resume.
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        // Compares the visible window frame height with the full decor height;
                        // above 0.8 counts as keyboard hidden. For example, a 1100-pixel frame in
                        // a 1920-pixel decor gives about 0.57, which marks the keyboard as shown.
                        double radio = (double) (rect.bottom - rect.top)
                                / (double) decorView.getHeight();
                        if (radio > 0.8) {
                            keyboardHidden = true;
                        } else {
                            keyboardHidden = false;
                        }
                        Logger.log("jsmith", "isHidden=" + keyboardHidden);
                    }
                });
        }
        super.onResume();
        // The screen closes itself as soon as Constants.isActive is false.
        if(!Constants.isActive)
            this.finish();

        if(NoticeSender.sendHandler != null)
        {
            // Clears the background unread count and then posts what 5 to
            // NoticeSender.sendHandler, but only when that handler exists.
            Message look = new Message();
            Constants.backgroundUnReadCount = 0;
            look.what = 5;
            NoticeSender.sendHandler.sendMessage(look);
        }

        // Closes the screen if this group's id, as a string, is in NoticeCleanupTask.deletedIds.
        if(NoticeCleanupTask.deletedIds.get(""+groupId) != null)
            finish();
    }
}
