/*
 * Lets the user pick chat members from InternalNoticeSendActivity.allMembers and writes the choice
 * back into those shared ProfileInfo objects. onCreate sets up views, calls loadMembers, then
 * wires the back and confirm listeners. loadMembers creates a static handler, then either filters
 * members at once on a background task or, when the sending screen has an attachment, shows a
 * loading dialog and waits for message 6 on updateHandler to run the same filter. The selection
 * lives in selectedMembers, which the adapter receives. The confirm button copies that map back
 * into each listed member's active flag.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.adapter.AddNoticeDialogAdapter;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.jalsatec.adapter.ChooseChatMembersAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseOrgGroupChatMembersActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Public and static: sending it a message with what 6 loads the member list. It is cleared in
	 * onDestroy.
	 */
	public static Handler updateHandler;

	LinearLayout mainLayout;

	ListView membersList;

	TextView titleView;

	ImageView backButton;

	TextView sendView;
	List<ProfileInfo> memberList = new ArrayList<ProfileInfo>();

	/**
	 * Keyed by "" + getBio(), so a null bio becomes the key "null" and all such members share one
	 * entry.
	 */
	Map<String, ProfileInfo> selectedMembers = new HashMap<>();
	ChooseChatMembersAdapter listAdapter;
	AddNoticeDialogAdapter noticeAdapter;
	ContentDialog loadingDialog;
	boolean isOpen = false;
	boolean dataLoaded = false;
	public void setListeners() {
		backButton.setOnClickListener(this);
		sendView.setOnClickListener(this);
	}

	private final static Comparator<UserInfo> nameComparator = new Comparator<UserInfo>() {
		@SuppressLint("DefaultLocale")
		@Override
		public int compare(UserInfo mem1, UserInfo mem2) {
			String name1 = "" + mem1.getUserName();
			String name2 = "" + mem2.getUserName();

			// Names are trimmed and lower-cased first; a null name is compared as the text "null"
			// because of the string concatenation above.
			int i = name1.trim().toLowerCase().compareTo(name2.trim().toLowerCase());
			if (i == 0)
				return 0;

			return (i > 0) ? 1 : -4;
		}
	};

	public void loadMembers() {
		// Built on every call but shown only when an attachment is pending; back or an outside
		// touch dismisses it.
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		// Each call replaces any earlier handler, so only the latest screen receives message 6.
		updateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

					case 1:
						break;

					case 2:
						break;

					case 3:
						break;

					case 4:
						break;

					case 5:

						break;

					case 6:
						// Message 6 closes the wait dialog, then runs the same gender filter and
						// preselection as the immediate path below.
						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}

							try{
								AsyncTask<Void, Void, List<ProfileInfo>> task = new AsyncTask<Void, Void, List<ProfileInfo>>() {

									@Override
									protected List<ProfileInfo> doInBackground(Void... params) {
										List<ProfileInfo> result = new ArrayList<ProfileInfo>();
										try{
											for(int i = 0;i<InternalNoticeSendActivity.allMembers.size();i++){
												// Only members whose getGender() is 0 are listed;
												// with values 0, 1, 0, the first and third are
												// shown.
												if(InternalNoticeSendActivity.allMembers.get(i).getGender() == 0){
													result.add(InternalNoticeSendActivity.allMembers.get(i));
													if(InternalNoticeSendActivity.allMembers.get(i).isActive()){ // 原有选择列表中包含该项时 设置其中该联系人的选中状态
														selectedMembers.put(InternalNoticeSendActivity.allMembers.get(i).getBio()+"",InternalNoticeSendActivity.allMembers.get(i));
													}
												}
											}
										}catch (Exception e){
										}
										return result;
									}

									@Override
									protected void onPostExecute(List<ProfileInfo> result) {
										try{
											if (loadingDialog != null && loadingDialog.isShowing()) {
											}
										}catch (Exception e){

										}

										Context mContext = Constants.mContext;
										// Results are applied only while the shared context is a
										// screen of this class, so a task that ends after the user
										// has moved to another screen leaves the list alone.
										if(mContext != null && mContext instanceof ChooseOrgGroupChatMembersActivity) {
											// Refilled in place, because the confirm button
											// iterates this same list.
											memberList.clear();
											memberList.addAll(result);
											noticeAdapter = new AddNoticeDialogAdapter(ChooseOrgGroupChatMembersActivity.this,
													memberList,
													selectedMembers);
											membersList.setAdapter(noticeAdapter);
										}

										super.onPostExecute(result);
									}

								};
								task.execute();
							}catch (Exception e){
							}
						break;

					default:
						break;
				}

				super.handleMessage(msg);
			}

		};

		// With no attachment the filter runs right away; with one, the list stays empty until
		// message 6 arrives.
		if(!InternalNoticeSendActivity.hasAttachment){
			AsyncTask<Void, Void, List<ProfileInfo>> task = new AsyncTask<Void, Void, List<ProfileInfo>>() {

				@Override
				protected List<ProfileInfo> doInBackground(Void... params) {
					List<ProfileInfo> result = new ArrayList<ProfileInfo>();

					// Members already marked active on the sending screen start out selected.
					for(int i = 0;i<InternalNoticeSendActivity.allMembers.size();i++){
						if(InternalNoticeSendActivity.allMembers.get(i).getGender() == 0){
							result.add(InternalNoticeSendActivity.allMembers.get(i));
							if(InternalNoticeSendActivity.allMembers.get(i).isActive()){ // 原有选择列表中包含该项时 设置其中该联系人的选中状态
								selectedMembers.put(InternalNoticeSendActivity.allMembers.get(i).getBio()+"",InternalNoticeSendActivity.allMembers.get(i));
							}
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(List<ProfileInfo> result) {
					try{
						if (loadingDialog != null && loadingDialog.isShowing()) {
						}
					}catch (Exception e){

					}

					Context mContext = Constants.mContext;
					if(mContext != null && mContext instanceof ChooseOrgGroupChatMembersActivity) {
						memberList.clear();
						memberList.addAll(result);
						noticeAdapter = new AddNoticeDialogAdapter(ChooseOrgGroupChatMembersActivity.this,
								memberList,
								selectedMembers);
						membersList.setAdapter(noticeAdapter);
					}

					super.onPostExecute(result);
				}

			};
			task.execute();
		}else{
			loadingDialog.show();
		}
	}

	public void initViews() {
		membersList = findViewById(R.id.lv_members);

		titleView = findViewById(R.id.tv_common_title);
		titleView.setText(R.string.ChooseChatMemberActivity_str1);

		backButton = findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);

		sendView = findViewById(R.id.tv_send);
		sendView.setVisibility(View.VISIBLE);
		sendView.setText(R.string.ok);

		mainLayout = findViewById(R.id.lay_main);
	}

	@Override
	public void onBackPressed() {
		isOpen = false;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				isOpen = false;
				onBackPressed();
				break;
			case R.id.tv_send:
				for(int i = 0;i<memberList.size();i++){
					ProfileInfo w = memberList.get(i);
					// A listed member becomes active exactly when its bio key is in the map. With
					// selection {"7"}, a member with bio 7 turns active and every other listed
					// member inactive. Members filtered out of memberList keep their old flag.
					if(selectedMembers.get(w.getBio()+"")==null){
						w.setActive(false);
					}else{
						w.setActive(true);
					}
				}

				// The caller gets only RESULT_OK plus the changed flags on the shared objects; no
				// intent data is returned.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadMembers so the task's onPostExecute finds this screen as the shared
		// context.
		Constants.mContext = this;
		setContentView(R.layout.activity_choose_org_group_chat);
		isOpen = true;
		initViews();
		loadMembers();
		setListeners();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// finish does not end this method; the unread reset and message 5 still follow.
		if (!Constants.isActive) {
			this.finish();
		}

		if (NoticeSender.handler != null) {
			Message m = new Message();
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			NoticeSender.handler.sendMessage(m);
		}
	}

	@Override
	protected void onDestroy() {
		if (updateHandler != null) {
			// Drops pending messages, such as a queued 6, before the static reference is cleared.
			updateHandler.removeCallbacksAndMessages(null);
			updateHandler = null;
		}
		super.onDestroy();
	}
}
