/*
 * Shows the group's reunification roles as one flat list in which each role row is followed by the
 * rows of the members assigned to it, and lets a role's popup either open the member chooser or
 * show that role's permission text. Roles come from Constants.reunificationRoles, or from a
 * string-array resource when that map is empty, and a member is matched to a role when the
 * member's order equals the role's level. The static roleList is built in loadRoles and, after the
 * chooser returns result code 1, is trimmed back to role rows and refilled in onActivityResult.
 * onCreate must run initViews before loadRoles and initListeners, because both use the views it
 * looks up.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.adapter.ReunificationSettingAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.TreeNode;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AssignRolesActiity extends BaseActivity implements
		View.OnClickListener {

	TextView titleView;

	ImageView backButton;

	SwipeMenuListView rolesListView;

	/**
	 * Static, so the list outlives this activity and is shared by every instance; loadRoles clears
	 * it first, and every later change is made to this same list object in place.
	 */
	public static List<TreeNode> roleList = new ArrayList<TreeNode>();

	ReunificationSettingAdapter adapter;

	View popView, popItemView;
	TextView popTitleView, addRoleView,showPermissionView, cancelPopView;

	final int initialMode = 1;

	final int initialFlag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_assign_roles);
		Constants.mContext = AssignRolesActiity.this;
		initViews();
		loadRoles();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// finish does not end this method, so the message below is still sent when the screen
		// closes here.
		if (!Constants.isActive) {
			finish();
		}

		if (NoticeSender.handler != null) {
			// The background unread counter is reset and message 5 is posted only when
			// NoticeSender's handler exists.
			Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			NoticeSender.handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open role popup, and only when the popup is hidden does back leave
		// the activity.
		if(popView!=null&&popView.getVisibility()==View.VISIBLE){
			popView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}

	}

	public void initViews() {
		popView  = findViewById(R.id.bottom_pop_view);
		titleView = (TextView) findViewById(R.id.tv_common_title);
		backButton = (ImageView) findViewById(R.id.back_btn);
		titleView.setText(R.string.REUNIFY_AssignRolesActivity_str1);

		rolesListView = (SwipeMenuListView) findViewById(R.id.lv_reunification_setting);


	}
	/**
	 * The popup's three actions are rebound on every call, so they always act on the node passed
	 * in last.
	 */
	public void showPopup(final TreeNode node){
		popView.setVisibility(View.VISIBLE);
		popItemView =  findViewById(R.id.pop_item_view);
		popTitleView = (TextView) findViewById(R.id.tv_pop_title);
		popTitleView.setText(node.getName());
		addRoleView = (TextView) findViewById(R.id.tv_add_role);
		addRoleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popView.setVisibility(View.GONE);
				Intent intent = new Intent(AssignRolesActiity.this,
						ChoseReunificationMembersActivity.class);
				intent.putExtra("type", node.getSize());
				intent.putExtra("name", node.getName());
				intent.putExtra("reunificationRoleId", node.getLevel());
				// Request code 1 is the one onActivityResult reacts to, and only together with
				// result code 1.
				startActivityForResult(intent, 1);
			}
		});
		showPermissionView  = (TextView) findViewById(R.id.tv_show_permission);
		showPermissionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popView.setVisibility(View.GONE);
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AssignRolesActiity.this);
				builder.setTitle(node.getName());
				String permission="";

				// The text is chosen by the node's size, not its level, so among the built-in
				// roles the sixth and seventh entries show permission texts 7 and 6; a size
				// outside 1 to 31 leaves the message empty.
				switch (node.getSize()){
					case 1:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str1);
						break;
					case 2:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str2);
						break;
					case 3:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str3);
						break;
					case 4:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str4);
						break;
					case 5:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str5);
						break;
					case 6:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str6);
						break;
					case 7:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str7);
						break;
					case 8:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str8);
						break;
					case 9:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str9);
						break;
					case 10:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str10);
						break;
					case 11:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str11);
						break;
					case 12:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str12);
						break;
					case 13:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str13);
						break;
					case 14:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str14);
						break;
					case 15:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str15);
						break;
					case 16:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str16);
						break;
					case 17:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str17);
						break;
					case 18:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str18);
						break;
					case 19:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str19);
						break;
					case 20:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str20);
						break;
					case 21:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str21);
						break;
					case 22:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str22);
						break;
					case 23:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str23);
						break;
					case 24:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str24);
						break;
					case 25:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str25);
						break;
					case 26:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str26);
						break;
					case 27:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str27);
						break;
					case 28:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str28);
						break;
					case 29:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str29);
						break;
					case 30:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str30);
						break;
					case 31:
						permission =AssignRolesActiity.this.getString(R.string.REUNIFY_ROLE_PERMISSION_str31);
						break;
				}


				builder.enableLinkify();
				builder.setMessage(permission);
				builder.setNegativeHidden(true);
				builder.setPositiveButtonRes(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				builder.buildAlertDialog().show();



			}
		});
		cancelPopView = (TextView) findViewById(R.id.tv_cancel_pop);
		cancelPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popView.setVisibility(View.GONE);
			}
		});

	}

	public void initListeners() {
		// A tap on the popup container closes it, the same as the cancel item.
		popView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popView.setVisibility(View.GONE);
			}
		});
		backButton.setOnClickListener(this);
	}

	public void loadRoles(){
		// CreateGroupMainActivity.currentGroup must already be set before this activity is
		// created.
		Map<String, UserInfo> groupMembers = CreateGroupMainActivity.currentGroup
				.getMemberMap();
		roleList.clear();


		// Each role is copied into a new TreeNode with only size, name and level, so member rows
		// are attached to these copies rather than to the map's nodes.
		for (Map.Entry<String, TreeNode> entry : Constants.reunificationRoles
				.entrySet()) {
			String key = entry.getKey();
			TreeNode node = entry.getValue();
			TreeNode role = new TreeNode();
			role.setSize(node.getSize());
			role.setName(node.getName());
			role.setLevel(node.getLevel());
			roleList.add(role);
		}
		if (roleList.size() == 0) {
			// fall back to the built-in roles; entries 6 and 7 swap their types, and each role's
			// level is its place in the list, counted from 1
			String[] reunificationSetArray = getResources().getStringArray(
					R.array.reunification_setting_array);
			// With eight names the roles get sizes 1, 2, 3, 4, 5, 7, 6, 8 and levels 1 to 8, so
			// the sixth name has level 6 but size 7.
			for (int i = 0; i < reunificationSetArray.length; i++) {
				TreeNode role = new TreeNode();
				if(i+1==6){
					role.setSize(7);
				}else if(i+1==7){
					role.setSize(6);
				}else{
					role.setSize(i+1);
				}
				role.setName(reunificationSetArray[i]);
				role.setLevel(i+1);
				roleList.add(role);
			}
		}
		// A member is added under every role whose level equals its order: a member whose order
		// matches no level gets no row, and if two roles share a level the member appears under
		// both. Member nodes keep the user id in lastModified.
		for (String id : groupMembers.keySet()) {
			UserInfo memberInfo = groupMembers.get(id);

			for (int i = 0; i < roleList.size(); i++) {
				int level = roleList.get(i).getLevel();
				if (level == memberInfo.getOrder()) {
					TreeNode member = new TreeNode();
					member.setLastModified(memberInfo.getUserId());
					member.setName("" + memberInfo.getUserName());
					member.setLevel(level);
					roleList.get(i).getChildren().add(member);
				}
			}
		}

		// list each role's members directly below the role
		for (int i = 0; i < roleList.size(); i++) {
			// Inserting children at i + 1 makes the loop visit those new rows next, and both
			// branches set the selected flag, so every row ends up selected. For example, roles A
			// and B with A holding m1 and m2 become A, m1, m2, B, and the loop reaches B at index
			// 3.
			if (roleList.get(i).getSize() > 0
					&& roleList.get(i).getChildren().size() > 0) {
				roleList.get(i).setSelected(true);
				Collections
						.sort(roleList.get(i).getChildren(), SortUtils.reunificationSetComparator);
				roleList.addAll(i + 1, roleList.get(i).getChildren());
			} else {
				roleList.get(i).setSelected(true);
			}
		}

		// The adapter is created only here; onActivityResult just notifies it after changing
		// roleList.
		adapter = new ReunificationSettingAdapter(AssignRolesActiity.this,
				roleList);
		rolesListView.setAdapter(adapter);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any other request or result code leaves the list unchanged and goes straight to the
		// superclass.
		if (requestCode == 1 && resultCode == 1) {
			// An empty list has no role rows, so roles are rebuilt exactly as loadRoles builds
			// them; otherwise the existing role rows are kept together with their selected flags.
			if (roleList.size() == 0) {
				for (Map.Entry<String, TreeNode> entry : Constants.reunificationRoles
						.entrySet()) {
					String key = entry.getKey();
					TreeNode node = entry.getValue();
					TreeNode role = new TreeNode();
					role.setSize(node.getSize());
					role.setName(node.getName());
					role.setLevel(node.getLevel());
					roleList.add(role);
				}
				if (roleList.size() == 0) {
					String[] reunificationSetArray = getResources()
							.getStringArray(R.array.reunification_setting_array);
					for (int i = 0; i < reunificationSetArray.length; i++) {
						TreeNode role = new TreeNode();
						if(i+1==6){
							role.setSize(7);
						}else if(i+1==7){
							role.setSize(6);
						}else{
							role.setSize(i+1);
						}
						role.setName(reunificationSetArray[i]);
						role.setLevel(i+1);
						roleList.add(role);
					}
				}
			} else {
				// drop the member rows and empty each role's children before rebuilding
				for (int i = 0; i < roleList.size(); i++) {
					if (roleList.get(i).getSize() == 0) {
						// Stepping i back after a removal keeps the row that slid into index i
						// from being skipped.
						roleList.remove(i);
						i--;
					} else {
						roleList.get(i).getChildren().clear();
					}
				}

			}
			List<UserInfo> userList = new ArrayList<UserInfo>();
			Map<String, UserInfo> allMembers = CreateGroupMainActivity.currentGroup
					.getMemberMap();
			Iterator iter = allMembers.keySet().iterator();
			GroupMemberDao3 memberDao = new GroupMemberDao3();
			while (iter.hasNext()) {
				String userId = (String) iter.next();
				UserInfo me = allMembers.get(userId);
				// Only members with an empty user name are looked up in GroupMemberDao3 by
				// account, group id and user id; a found name is written into the UserInfo taken
				// from the group's member map, and a missing record leaves the name empty.
				if (me.getUserName().equals("")) {
					UserInfo contacts = memberDao.findMemberById(
							Constants.account, ""
									+ CreateGroupMainActivity.currentGroup.getGroupId(),
							"" + me.getUserId());
					if (contacts != null) {
						me.setUserName(contacts.getUserName());
					}
				}
				userList.add(me);
			}
			// Members are sorted before they are attached, so each role's children follow
			// userEntityComparator order; unlike loadRoles, no reunificationSetComparator sort
			// comes after.
			Collections.sort(userList, SortUtils.userEntityComparator);

			for (int i = 0; i < userList.size(); i++) {
				UserInfo member = userList.get(i);
				for (int j = 0; j < roleList.size(); j++) {
					if (roleList.get(j).getLevel() == member.getOrder()) {
						TreeNode memberNode = new TreeNode();
						memberNode.setLastModified(member.getUserId());
						memberNode.setName("" + member.getUserName());
						memberNode.setLevel(member.getOrder());
						roleList.get(j).getChildren().add(memberNode);
					}

				}
			}
			for (int i = 0; i < roleList.size(); i++) {
				if (roleList.get(i).getSize() > 0
						&& roleList.get(i).isSelected()) {
					// Children are spliced in after each selected role whose size is positive, and
					// the loop then moves over the inserted rows as it does in loadRoles.
					roleList.addAll(i + 1, roleList.get(i).getChildren());
				}
			}
			// roleList was changed in place, so notifying the adapter built in loadRoles refreshes
			// the list; adapter is null only if loadRoles has not run.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
