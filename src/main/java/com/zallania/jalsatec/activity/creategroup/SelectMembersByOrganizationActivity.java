/*
 * Lets the user pick group members from an organization list and, when leaving, checks the group's
 * member count against its limit. setupContent reads the "type" extra, which sets the title and
 * later decides whether all members or only ordinary ones are counted. The adapter receives the
 * static selectedMembers map, so choices outlive this activity and other screens can read them.
 * Leaving is allowed only within the limit, and it then sends message 2 to
 * GroupAddPersonActivity's handler.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.SelectMembersByOrganizationAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMembersByOrganizationActivity extends BaseActivity implements View.OnClickListener{

	ImageView backButton;
	TextView titleText;
	ListView contactListView;
	
	/**
	 * A value of 2 selects the all-members title and count. Any other value, including the default
	 * 0 when the extra is missing, selects the ordinary-member ones.
	 */
	int selectType=0;
	
	SelectMembersByOrganizationAdapter membersAdapter;
	List<SchoolContact> organizationMembers=new ArrayList<SchoolContact>();
	/**
	 * Static, so it persists across instances of this activity and is the same map the adapter
	 * works on.
	 */
	public static HashMap<String,UserInfo> selectedMembers=new HashMap<String,UserInfo>();
	
	public void initViews(){
		titleText=(TextView)this.findViewById(R.id.tv_common_title);
		backButton=(ImageView)this.findViewById(R.id.back_btn);
		contactListView=(ListView)this. findViewById(R.id.lv_contacts);
	}
	
	/**
	 * Must follow initViews, because it fills the title and list views found there.
	 */
	public void setupContent(){
		selectType=this.getIntent().getIntExtra("type", 0);
		
		membersAdapter=new SelectMembersByOrganizationAdapter(this, organizationMembers, selectedMembers);
		contactListView.setAdapter(membersAdapter);
		if(selectType==2){
			titleText.setText(R.string.ChooseGroupembersActivity_str6);
		}else{
			titleText.setText(R.string.ChooseGroupembersActivity_str5);
		}
		
	}
	
	public void bindClickListeners(){
		backButton.setOnClickListener(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		Constants.mContext = this;
		setContentView(R.layout.activity_choose_members_by_organization);
		initViews();
		setupContent();
		bindClickListeners();
	}

	@Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // finish does not return from onResume, so the notice handler is still signalled below.
        if(!Constants.isActive){
            finish();
        }
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_btn:
			onBackPressed();
			 break;
		}
	}
	
		
	@Override
	public void onBackPressed() {
		// The count is read from the database for the current group id, not from selectedMembers;
		// that map's size is only logged.
		GroupMemberDao3 dao= new GroupMemberDao3();
		int currentUserCount = 0;
		if (selectType == 2) {
			// 获取成员总数
            currentUserCount = dao.countMembers(Constants.account, CreateGroupMainActivity.currentGroup.getGroupId() + "", true);
		} else {
			// 获取普通成员总数
            currentUserCount = dao.countOrdinaryMembers(Constants.account, CreateGroupMainActivity.currentGroup.getGroupId() + "", true);
		}
		// With editMode 1 the limit comes from CreateGroupMainActivity.groupEntity, and in any
		// other mode from MainActivity.groupEntity. Both branches compare the same way and block
		// leaving with the same message.
		if (CreateGroupMainActivity.editMode == 1) {
			int maxMemberCount = CreateGroupMainActivity.groupEntity.getMaxMemberCount();
			logging.Logger
					.log("jordan_dev", "selectMap.size()="
							+ SelectMembersByOrganizationActivity.selectedMembers
									.size());
			// Going over the limit blocks leaving. With a maximum of 50 and 51 counted members,
			// the dialog shows and the screen stays open.
			if (currentUserCount > maxMemberCount) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						SelectMembersByOrganizationActivity.this);

				// The [%1] placeholder in the message string is replaced with the limit, for
				// example 50.
				builder.setMessage(getString(R.string.CreateGroupMainActivity_str15).replace(
						"[%1]", maxMemberCount + ""));
				builder.setTitleRes(R.string.dialog_title);
				builder.setNegativeHidden(true);
				builder.setPositiveButtonRes(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				Dialog dialog = builder.buildAlertDialog();
				dialog.show();
                return;
			}
		} else {
			int maxMemberCount = MainActivity.groupEntity.getMaxMemberCount();
			if (currentUserCount > maxMemberCount) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                    SelectMembersByOrganizationActivity.this);

				builder.setMessage(getString(R.string.CreateGroupMainActivity_str15).replace(
						"[%1]", maxMemberCount + ""));
				builder.setTitleRes(R.string.dialog_title);
				builder.setNegativeHidden(true);
				builder.setPositiveButtonRes(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				Dialog dialog = builder.buildAlertDialog();
				dialog.show();
				return;
			}
		}
		
		// Reached only within the limit. The add-person screen's handler, when it exists, is sent
		// message 2 before this activity closes.
		if(GroupAddPersonActivity.handler!=null){
			GroupAddPersonActivity.handler.sendEmptyMessage(2);
		}
		
		super.onBackPressed();
	}
}
