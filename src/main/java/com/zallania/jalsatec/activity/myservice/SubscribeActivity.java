/*
 * Screen for finding notice groups by group id or zipcode, applying to subscribe, and listing
 * subscribed groups with a cancel action. onCreate must call findViews, then setupAdapters, then
 * initListeners, because the last two use the views the first looks up. Requests go out through
 * NoticeSender, and replies arrive as Messages on the static sHandler: 1 fills search results, 2
 * handles an apply reply, 3 replaces the subscribed list, 5 carries a list plus file url, 8 merges
 * the downloaded file, 6 reports a load failure and 9 removes deleted rows. lastRequestSeq ties
 * replies to the newest request, and subscribedGroups is the single list that both service
 * adapters display.
 */
package com.zallania.jalsatec.activity.myservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.adapter.MyServicesActivityAdapter;
import com.zallania.jalsatec.adapter.SubscribAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.entity.TimestampedItem;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.RosterXmlReader;
import com.zallania.zxing.CaptureActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.GroupDeleteListener;
import api.ServiceListRefreshListener;
import api.SubscribedListListener;
import logging.Logger;
import logging.TraceLog;

/**
 * 搜索服务界面
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, ServiceListRefreshListener,
		GroupDeleteListener ,SubscribedListListener {
	/**
	 * Holds a group id or a zipcode, depending on searchType; findViews caps it at 19 characters.
	 */
	private EditText searchEditText;
	/**
	 * Shows search results through subscribeAdapter when softClientType is 1, and otherwise shows
	 * subscribedGroups through the first myServicesAdapter with its apply action.
	 */
	ListView pendingListView;
	/**
	 * Shows subscribedGroups through the adapter built last in setupAdapters, whose cancel action
	 * starts a delete.
	 */
	ListView subscribedListView;
	LinearLayout mainLayout;
	/**
	 * Hidden on every edit and every search; shown only when a search reply has result 1 and no
	 * groups.
	 */
	TextView errorInfoView;
	RelativeLayout groupIdLayout;
	RelativeLayout zipcodeLayout;
	RelativeLayout jalsatecLayout;
	/**
	 * 二维码搜索按钮
	 */
	ImageView scanButton;
	/**
	 * 返回上一页按钮
	 */
	ImageView backButton;
	/**
	 * Created only when softClientType is 1 and stays null otherwise, which is why most
	 * notifyDataSetChanged calls check it first.
	 */
	SubscribAdapter subscribeAdapter;
	MyServicesActivityAdapter myServicesAdapter;
	/**
	 * Shown for searches, and dismissed by message 1, by message 6 or once the downloaded XML has
	 * been applied.
	 */
	ContentDialog loadingDialog;
	/**
	 * Shown while a subscribe is in progress; message 3 continues the subscribe chain only while
	 * this dialog is still showing, so cancelling it stops the chain.
	 */
	ContentDialog progressDialog;
	/**
	 * Shown when a subscribed row is cancelled and dismissed by message 9.
	 */
	ContentDialog deleteDialog;
	LinearLayout subscribedLayout;
	/**
	 * 二维码按钮
	 */
	ImageView qrcodeButton;
	/**
	 * 搜索参数类型， 0-groupId,1-zipcode
	 */
	int searchType = 0;

	/**
	 * Request code for the scanner activity; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_SCAN = 1;

	/**
	 * Carries the status-filtered map parsed in message 5 over to message 8: the map is stored
	 * under a key taken from mapKeyCounter, and only that key travels in the message.
	 */
	Map<String, Map<String, TimestampedItem>> downloadedGroupMaps = new HashMap<String, Map<String, TimestampedItem>>();
	/**
	 * Incremented before each use, so the first key is "1" and every key is unique within this
	 * instance.
	 */
	int mapKeyCounter = 0;
	/**
	 * Static and replaced on every setupAdapters call; listener callbacks and download callbacks
	 * check it for null before posting to it.
	 */
	public static Handler sHandler;
	/**
	 * Permission request code, with the same value as REQUEST_CODE_SCAN but used only with
	 * onRequestPermissionsResult.
	 */
	private static final int SCAN_REQUEST_CODE = 1;
	private static final int RESULT_CODE_TWO = 2;
	private static final int RESULT_CODE_THREE = 3;
	/**
	 * Reset to 0 by setupAdapters, then set to the seq returned by sendRequest3041 when
	 * softClientType is not 1.
	 */
	public static int sRequestId = 0;
	/**
	 * 记录已订阅服务id
	 */
	List<TimestampedItem> subscribedGroups = new ArrayList<TimestampedItem>();
	/**
	 * Static map from the seq of an onApply request to its group id, both stored as strings, so
	 * that message 2 can find which subscribedGroups row to mark.
	 */
	public static Map<String, String> sSeqToGroupId = new HashMap<String, String>();
	List<GroupEntity> searchResults = new ArrayList<GroupEntity>();
	/**
	 * Group chosen in onSubscribe; -1 means none, and message 3 acts only when the value is above
	 * 0. It is set back to -1 after a successful type-1 subscribe that matches lastRequestSeq.
	 */
	public long selectedGroupId = -1;
	/**
	 * 软键盘是否隐藏
	 */
	boolean keyboardHidden = false;
	/**
	 * 请求申请订阅的seq
	 */
	int lastRequestSeq = 0;
	/**
	 * 二维码按钮点击弹出的view
	 */
	private PopupWindow qrcodePopup;
	/**
	 * 二维码搜索按钮弹出的view
	 */
	private View qrcodePopupView;
	/**
	 * 标题栏
	 */
	private TextView titleView;

	/**
	 * Wires keyboard tracking, the back and scan clicks, and Enter-to-search; it dereferences
	 * backButton, scanButton and searchEditText, so findViews must run first.
	 */
	private void initListeners() {
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// The keyboard state is judged by how much of the decor view stays visible: with a
				// decor 2000 px tall and a visible frame 1200 px tall the ratio is 0.6, so
				// keyboardHidden becomes false. The cast to double keeps the division from
				// truncating to 0.
				double visibleAreaRatio = (rect.bottom - rect.top) / (double)decorView.getHeight();
				if(visibleAreaRatio > 0.8){//软键盘隐藏
					keyboardHidden = true;
				}else{//软键盘打开
					keyboardHidden = false;
				}
				Logger.debug("chenming", "isHidden="+keyboardHidden);
			}
		});
		backButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		// Any edit hides the previous error text, so an old "not found" message does not stay
		// under new input.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (errorInfoView != null) {
					errorInfoView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			// Only the ACTION_DOWN of Enter runs a search, so the matching ACTION_UP cannot send a
			// second request; every path returns false, so the key event is never consumed here.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							SubscribeActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// When offline the search stops before the loading dialog appears, and only
					// the network error dialog is shown.
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								SubscribeActivity.this);
						builder.setMessageRes(R.string.network_error);
						builder.setTitleRes(R.string.dialog_title);
						builder.setPositiveButtonRes(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setNegativeHidden(true);
						builder.buildAlertDialog().show();
						return false;
					}
					String contentText = searchEditText.getText().toString();
					// Blank or whitespace-only input sends nothing and shows no dialog.
					if (contentText.trim().equals("")) {
						return false;
					}
					if (loadingDialog != null) {
						loadingDialog.show();
					}
					if (errorInfoView != null) {
						errorInfoView.setVisibility(View.GONE);
					}
					// searchType 0 sends the text as an 8-byte group id in the first slot of
					// sendServiceSearchRequest; searchType 1 sends the raw zipcode bytes in the
					// fourth slot.
					if (searchType == 0) {
						// 将groupId进行编码
						String content = searchEditText.getText().toString();
						if (content == null || content.trim().equals("")) {
							return false;
						}
						long groupId;
						// Text that is not a long, such as letters or 9999999999999999999 (which
						// is above Long.MAX_VALUE), throws here; the loading dialog shown above is
						// dismissed so it does not stay up with no request sent.
						try {
							groupId = Long.parseLong(content);
						} catch (NumberFormatException e) {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							return false;
						}
						byte[] groupIdByte = ByteUtil.longToByte(groupId);
						// The returned seq is kept in lastRequestSeq so the reply can be matched
						// against this request.
						lastRequestSeq = NoticeSender.sendServiceSearchRequest(
								groupIdByte, null, null, null, null);
					} else if (searchType == 1) {
						String zipcode = searchEditText.getText().toString();
						if (zipcode == null || zipcode.trim().equals("")) {
							return false;
						}
						byte[] zipcodeByte = zipcode.getBytes();
						lastRequestSeq = NoticeSender.sendServiceSearchRequest(null, null,
								null, zipcodeByte, null);
					}
					return false;
				}

				return false;
			}
		});
	}

	/**
	 * Builds the three dialogs, chooses the search adapter or the apply adapter for
	 * pendingListView by softClientType, creates sHandler and binds the cancel adapter to
	 * subscribedListView. It needs findViews to have set pendingListView, subscribedListView and
	 * subscribedLayout.
	 */
	private void setupAdapters() {
		sRequestId = 0;
		loadingDialog = new ContentDialog(SubscribeActivity.this,
				R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		progressDialog = new ContentDialog(SubscribeActivity.this,
				R.layout.view_tips_loading2);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		deleteDialog = new ContentDialog(SubscribeActivity.this,
				R.layout.view_tips_loading2);
		deleteDialog.setCancelable(true);
		deleteDialog.setCanceledOnTouchOutside(true);
		mainLayout = (LinearLayout) findViewById(R.id.lay_main);
		View progressView = LayoutInflater.from(SubscribeActivity.this).inflate(
				R.layout.pop_show_downloading, null);
		TextView titleView = (TextView) progressView.findViewById(R.id.tv_tag1);
		titleView.setText(R.string.subscribeactivity_str1);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// softClientType 1 lists search results with a subscribe action; any other type lists
		// subscribedGroups with an apply action and requests the list at once.
		if (Constants.softClientType == 1) {
			subscribeAdapter = new SubscribAdapter(SubscribeActivity.this, searchResults);
			subscribeAdapter.setListener(new SubscribAdapter.OnSubscribeListener() {

				// A group already present in NoticeGroupsActivity.groupList is refused with a
				// dialog, and no request is sent.
				@Override
				public void onSubscribe(long currentSelectedGroupId) {
					if(Constants.isOffline){
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubscribeActivity.this);
						builder.setMessageRes(R.string.network_error);
						builder.setTitleRes(R.string.dialog_title);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeHidden(true);
						builder.buildAlertDialog().show();
						return;
					}
					selectedGroupId = currentSelectedGroupId;
					for(int i=0;i<NoticeGroupsActivity.groupList.size();i++){
						if(NoticeGroupsActivity.groupList.get(i).getGroupId() == selectedGroupId){
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubscribeActivity.this);
							builder.setTitleRes(R.string.dialog_title);
							builder.setMessageRes(R.string.SubsribeActivity_str8);
							builder.setNegativeHidden(true);
							builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							MyMessageDialog myAlertDialog = builder.buildAlertDialog();
							myAlertDialog.show();
							return;
						}
					}
					try{
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
						}
					}catch(Exception e){
						
					}
					// No subscribe request is sent here. This call only asks for the current list;
					// message 3 then sends requestOptionalTlv for selectedGroupId, but only if the
					// group is missing from the refreshed list and progressDialog is still
					// showing.
					NoticeSender.sendRequest3041();
				}
			});
			pendingListView.setAdapter(subscribeAdapter);
		} else {
			myServicesAdapter = new MyServicesActivityAdapter(SubscribeActivity.this,
					subscribedGroups);
			myServicesAdapter.setListener(new MyServicesActivityAdapter.ServiceActionListener() {

				@Override
				public void onApply(int selectedPosition) {
					if(Constants.isOffline){
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubscribeActivity.this);
						builder.setMessageRes(R.string.network_error);
						builder.setTitleRes(R.string.dialog_title);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeHidden(true);
						builder.buildAlertDialog().show();
						return;
					}
					// Rows keep the group id in their timestamp field, and the rest of this class
					// reads it the same way.
					long currentSelectedGroupId = subscribedGroups.get(selectedPosition).getTimestamp();
					for(int i=0;i<NoticeGroupsActivity.groupList.size();i++){
						if(NoticeGroupsActivity.groupList.get(i).getGroupId() == currentSelectedGroupId){
							try {
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SubscribeActivity.this);
								builder.setTitleRes(R.string.dialog_title);
								builder.setMessageRes(R.string.SubsribeActivity_str8);
								builder.setNegativeHidden(true);
								builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								MyMessageDialog myAlertDialog = builder.buildAlertDialog();
								myAlertDialog.show();
							} catch (Exception e) {
							}
							return;
						}
					}
					try{
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
						}
					}catch(Exception e){
						
					}
					// The -1012 task started here is cancelled in message 2, but only when the
					// reply carries result 1.
					TaskHandler.startTask(-1012);
					// 将groupId进行编码
					byte[] groupIdByte = ByteUtil.longToByte(currentSelectedGroupId);
					int seq = NoticeSender.requestOptionalTlv(groupIdByte, null);
					lastRequestSeq = seq;
					// Records seq to group id so message 2 can mark the right row; unlike the
					// type-1 path, the apply request goes out immediately without a list refresh
					// first.
					sSeqToGroupId.put(seq + "", currentSelectedGroupId + "");
				}

				@Override
				public void onCancel(int selectedPosition) {
					return;
				}
			});
			pendingListView.setAdapter(myServicesAdapter);
			sRequestId = NoticeSender.sendRequest3041();
		}

		// Created with no looper argument in onCreate, so it runs on the main thread, and the list
		// and view updates below happen there.
		sHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Search reply. Messages 1, 2 and 5 share one layout: a 2-byte entry count, then
				// for each entry a 1-byte tag, a 2-byte value length and the value. For example,
				// an entry at offset 2 with length 4 ends at 2+3+4=9, where the next entry starts.
				case 1: {
					try {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
					}
					Bundle bundle1 = msg.getData();
					byte[] data = bundle1.getByteArray("data");
					if (data != null && data.length >= 2) {
						byte[] lengthBuffer = new byte[2];
						System.arraycopy(data, 0, lengthBuffer, 0, 2);
						int count = ByteUtil.bytesToShort(lengthBuffer, 0);
						// result starts at 2, so a reply without a tag 1 entry is treated as
						// result 2 and shows the str3 dialog.
						int result = 2;
						searchResults.clear();
						Logger.debug("chenming", "搜索结果data.len=" + data.length + "count="
								+ count);
						if (count > 0) {
							int offset = 2;
							for (int i = 0; i < count; i++) {
								// An entry that would run past the array, or that has a negative
								// length, stops the walk; entries already read are kept.
								if (offset + 3 > data.length) {
									break;
								}
								byte[] seqBytes = new byte[1];
								byte[] tlvLength = new byte[2];
								System.arraycopy(data, offset, seqBytes, 0, 1);
								System.arraycopy(data, offset + 1, tlvLength, 0, 2);
								int valueLength = ByteUtil.bytesToShort(tlvLength, 0);
								if (valueLength < 0 || offset + 3 + valueLength > data.length) {
									break;
								}
								byte[] value = new byte[valueLength];
								System.arraycopy(data, offset + 3, value, 0, valueLength);
								offset = offset + valueLength + 3;
								Logger.debug("chenming", "seq=" + seqBytes[0]);
								switch (seqBytes[0]) {
								// Tag 1 holds the result as a 4-byte int; a shorter value leaves
								// result unchanged.
								case 1:
									if (value.length >= 4) {
										result = ByteUtil.bytesToInt(value, 0);
									}
									Logger.debug("chenming", "搜索结果result=" + result);
									break;
								case 2:
									// Tag 2 holds an 8-byte group id followed by a 64-byte name
									// that is trimmed; a value shorter than 72 bytes makes
									// arraycopy throw, and that entry is skipped.
									try {
										byte[] groupIdBytes = new byte[8];
										byte[] groupNameBytes = new byte[64];
										System.arraycopy(value, 0, groupIdBytes, 0, 8);
										System.arraycopy(value, 8, groupNameBytes, 0, 64);
										long groupId = ByteUtil.bytesToLong(groupIdBytes, 0);
										String groupName = new String(groupNameBytes).trim();
										GroupEntity groupEntity = new GroupEntity();
										groupEntity.setNoticeGroupName(groupName);
										groupEntity.setGroupId(groupId);
										searchResults.add(groupEntity);
										Logger.debug("chenming", "groupId=" + groupId+"name="+groupName);
									} catch (Exception e) {
									}
									break;
								}

							}
							// These dialogs run only when count is above 0; a count of 0 just
							// clears searchResults and refreshes the list.
							if (result == 2) {
								try {
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
											SubscribeActivity.this);
									builder.setMessageRes(R.string.SubsribeActivity_str3);
									builder.setTitleRes(R.string.dialog_title);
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
								} catch (Exception e) {
								}
							} else if (result == 1) {
								if (searchResults == null || searchResults.size() == 0) {
									if (errorInfoView != null) {
										errorInfoView.setText(R.string.SubsribeActivity_str11);
										errorInfoView.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						if (subscribeAdapter != null) {
							subscribeAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
				// Apply reply. The seq in the bundle is compared with lastRequestSeq so that only
				// the reply to the newest request changes the dialog and the type-1 toasts.
				case 2: {
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("data");
					int count = 0;
					// If data is null or shorter than 2 bytes, count and result both stay 0, so
					// the reply is treated as failed.
					if (data != null && data.length >= 2) {
						byte[] lengthBuffer = new byte[2];
						System.arraycopy(data, 0, lengthBuffer, 0, 2);
						count = ByteUtil.bytesToShort(lengthBuffer, 0);
					}
					int seq = bundle.getInt("seq");
					int result = 0;
					if (count > 0) {
						int offset = 2;
						for (int i = 0; i < count; i++) {
							if (offset + 3 > data.length) {
								break;
							}
							byte[] seqBytes = new byte[1];
							byte[] tlvLength = new byte[2];
							System.arraycopy(data, offset, seqBytes, 0, 1);
							System.arraycopy(data, offset + 1, tlvLength, 0, 2);
							int valueLength = ByteUtil.bytesToShort(tlvLength, 0);
							if (valueLength < 0 || offset + 3 + valueLength > data.length) {
								break;
							}
							byte[] value = new byte[valueLength];
							System.arraycopy(data, offset + 3, value, 0, valueLength);
							offset = offset + valueLength + 3;
							switch (seqBytes[0]) {
							case 1:
								// The first byte of tag 1 is the result; the text in tag 2 is only
								// logged.
								if (value.length > 0) {
									result = value[0];
								}
								Logger.debug("chenming", "result=" + result);
								break;
							case 2:
								String info = new String(value);
								info = info.trim();
								Logger.debug("chenming", "info="+info);
						}
					}
					}
					try{
						// Only the reply to the latest request dismisses progressDialog, so an
						// older reply cannot close the dialog of a newer request.
						if (seq == lastRequestSeq && progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}catch(Exception e){
						
					}
					// Result 1 asks the server for the list again unless offline.
					if (result == 1) {
						if (!Constants.isOffline) {
							Logger.debug("chenming", "MY_SERVICE_LIST_REQ");
							// 数据请求
							NoticeSender.sendRequest3041();
						}
						if (Constants.softClientType == 1) {
							TaskHandler.cancelTask(-1012);
							// For type 1, the search box, the results and selectedGroupId are
							// cleared only for the reply to the latest request.
							if (seq == lastRequestSeq) {
								try {
									Toast.makeText(SubscribeActivity.this,
											R.string.SubsribeActivity_str7,
											Toast.LENGTH_SHORT).show();
								} catch (Exception e) {
								}
								searchEditText.setText("");
								searchResults.clear();
								subscribeAdapter.notifyDataSetChanged();
								selectedGroupId = -1;
							}
						} else {
							TaskHandler.cancelTask(-1012);
							try{
								Toast.makeText(SubscribeActivity.this,
										R.string.SubsribeActivity_str7, Toast.LENGTH_SHORT)
										.show();
							}catch (Exception e) {
							}

							try{
								// For the other type, the row is found through the seq-to-group
								// mapping stored in onApply and its count is set to 1; the
								// comparison uses strings, so each row's timestamp is turned into
								// its decimal form.
								String apply_groupId = sSeqToGroupId.get(seq + "");
								if (apply_groupId != null && subscribedGroups != null) {
									for (int i = 0; i < subscribedGroups.size(); i++) {
										if (apply_groupId.equals(subscribedGroups.get(i)
												.getTimestamp() + "")) {
											subscribedGroups.get(i).setCount(1);
											if (myServicesAdapter != null) {
												myServicesAdapter.notifyDataSetChanged();
											}
											break;
										}
									}
								}
							}catch (Exception e) {
							}	
							
						}
					} else {
						// Any result other than 1 shows the failure toast, again only for the
						// latest seq.
						if (seq == lastRequestSeq) {
							try {
								Toast.makeText(SubscribeActivity.this,
										R.string.SubsribeActivity_str6, Toast.LENGTH_SHORT)
										.show();

							} catch (Exception e) {

							}
						}
					}
					break;
				}
				// Refreshed subscription list. It replaces the contents of subscribedGroups in
				// place, so both adapters that hold that same list see the change; a null list is
				// treated as empty.
				case 3:
					try {
						List<TimestampedItem> subscribedList = (List<TimestampedItem>) msg
								.getData().getSerializable("list");
						if (subscribedList == null) {
							subscribedList = new ArrayList<TimestampedItem>();
						}
						boolean contains = false;
						subscribedGroups.clear();
						subscribedGroups.addAll(subscribedList);
						if (subscribedList.size() > 0) {
							subscribedLayout.setVisibility(View.VISIBLE);
						} else {
							subscribedLayout.setVisibility(View.GONE);
						}
						if (myServicesAdapter != null) {
							myServicesAdapter.notifyDataSetChanged();
						}
						for (int i = 0; i < subscribedList.size(); i++) {
							if (subscribedList.get(i).getTimestamp() == selectedGroupId) {
								contains = true;
								break;
							}
						}
						// The subscribe chain begun in onSubscribe continues only while
						// progressDialog is showing and a group is selected.
						if (progressDialog != null && progressDialog.isShowing()
								&& selectedGroupId > 0) {
							if (!contains) {
								if (!Constants.isOffline) {
									// The group is not yet in the list and the app is online, so
									// the apply request is sent now and its seq is kept for
									// message 2.
									TaskHandler.startTask(-1012);
									byte[] groupIdByte = ByteUtil
											.longToByte(selectedGroupId);
									lastRequestSeq = NoticeSender.requestOptionalTlv(
											groupIdByte, null);
								} else {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							} else {
								// The group is already in the list, so the dialog closes and the
								// user is told; the return below skips super.handleMessage.
								try {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								} catch (Exception e) {
								}
								try {
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
											SubscribeActivity.this);
									builder.setTitleRes(R.string.dialog_title);
									builder.setMessageRes(R.string.SubsribeActivity_str9);
									builder.setNegativeHidden(true);
									builder.setPositiveButtonRes(R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									MyMessageDialog myAlertDialog = builder
											.buildAlertDialog();
									myAlertDialog.show();
								} catch (Exception e) {
								}
								return;
							}
						}
					} catch (Exception e) {
					}
					break;
				// Message 4 is accepted and ignored.
				case 4:
					break;
				// List reply with a file url. Entries with status 2 are kept in groupMap, keyed by
				// the group id string; tag 3 gives a timestamp and tag 4 the url. This walk has no
				// bounds checks, so an exception from a short array is swallowed and nothing is
				// shown.
				case 5:
					try {
						byte[] data = msg.getData().getByteArray("data");
						Logger.debug("chenming", "my_service_list_res data.len=" + data.length);
						final Map<String, TimestampedItem> groupMap = new HashMap<String, TimestampedItem>();
						byte[] lengthBuffer = new byte[2];
						System.arraycopy(data, 0, lengthBuffer, 0, 2);
						int count = ByteUtil.bytesToShort(lengthBuffer, 0);
						String url = "";
						long timeStamp = 0;
						if (count > 0) {
							Logger.debug("chenming", "count=" + count);
							int offset = 2;
							for (int i = 0; i < count; i++) {
								byte[] seqBytes = new byte[1];
								byte[] tlvLength = new byte[2];
								System.arraycopy(data, offset, seqBytes, 0, 1);
								System.arraycopy(data, offset + 1, tlvLength, 0, 2);
								int valueLength = ByteUtil.bytesToShort(tlvLength, 0);
								byte[] value = new byte[valueLength];
								System.arraycopy(data, offset + 3, value, 0, valueLength);
								offset = offset + valueLength + 3;
								Logger.debug("chenming", "seqBytes=" + seqBytes[0]);
								switch (seqBytes[0]) {
								case 1:
									Logger.debug("chenming", "result=" + ByteUtil.bytesToInt(value, 0));
									break;
								case 2: {
									byte[] groupIdBytes = new byte[8];
									byte[] groupNameBytes = new byte[64];
									byte[] statusBytes = new byte[1];
									System.arraycopy(value, 0, groupIdBytes, 0, 8);
									System.arraycopy(value, 8, groupNameBytes, 0, 64);
									// A tag 2 value needs at least 73 bytes: 8 for the id, 64 for
									// the name and 1 for the status.
									System.arraycopy(value, 72, statusBytes, 0, 1);
									long groupId = ByteUtil.bytesToLong(groupIdBytes, 0);
									String groupName = new String(groupNameBytes).trim();
									byte status = statusBytes[0];
									if (status == 2) {
										TimestampedItem item = new TimestampedItem();
										item.setTimestamp(groupId);
										item.setCount(status);
										item.setLabel(groupName);
										Logger.debug("chenming", "groupName=" + groupName + "groupId=" + groupId);
										groupMap.put(groupId + "", item);
									}
									break;
								}
								case 3:
									timeStamp = ByteUtil.bytesToLong(value, 0);
									break;
								case 4:
									url = new String(value).trim();
									break;
								}
							}
						}
						// With no url there is nothing to download, and this is reported as a load
						// failure through message 6.
						if (url.equals("")) {
							if (sHandler != null) {
								sHandler.sendEmptyMessage(6);
							}
							return;
						}
						final String destFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account
								+ "subscribr_list.xml";
						new File(destFilePath);
						// Logs the new timestamp next to the one saved earlier in the
						// subscribe_list_timestamp preferences, which defaults to "0".
						TraceLog.log("chenming", "opentip timeStamp=" + timeStamp + "old="
								+ SubscribeActivity.this.getSharedPreferences("subscribe_list_timestamp", Context.MODE_PRIVATE)
										.getString("timeStamp", "0") + "url=" + url);
						String accountDir = Constants.getSDPath() + "/JalsaTec/" + Constants.account;
						File dir = new File(accountDir);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// Downloads the file with the AES option on; downSuccess reads params[0]
						// as the new timestamp and params[1] as the path, the same order as the
						// trailing array.
						new MyRetrofitUtils.Builder().setSrcUrl(url).setDesFilePath(destFilePath)
								.setNeedAESEncrypt(true).create()
								.asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
									@Override
									public <T> void downFailed(T... params) {
										// A failed download ends the same way as a missing url,
										// through message 6.
										if (sHandler != null) {
											sHandler.sendEmptyMessage(6);
										}
									}

									@Override
									public <T> void downSuccess(T... params) {
										String newTimeStamp = (String) params[0];
										String filePath = (String) params[1];
										try {
											// Saving the timestamp is best effort; if it fails,
											// message 8 is still posted.
											SharedPreferences.Editor editor = MyApplication.getInstance()
													.getSharedPreferences("subscribe_list_timestamp", Context.MODE_PRIVATE).edit();
											editor.putString("timeStamp", newTimeStamp);
											editor.commit();
										} catch (Exception e) {
										}
										if (sHandler != null) {
											Message message = new Message();
											message.what = 8;
											// The map is parked in downloadedGroupMaps and only
											// its key and the file path go into the message
											// bundle.
											mapKeyCounter++;
											String key = "" + mapKeyCounter;
											downloadedGroupMaps.put(key, groupMap);
											message.getData().putString("destFilePath", filePath);
											message.getData().putString("key", key);
											sHandler.sendMessage(message);
										}
									}

									@Override
									public <T> void downProgress(float progress, T... params) {
									}
								}, new String[] { timeStamp + "", destFilePath });
					} catch (Exception e) {
					}
					break;
				case 8:
					try {
						String filePath = msg.getData().getString("destFilePath");
						String key = msg.getData().getString("key");
						// An unknown key means there is nothing to merge, and the message is
						// dropped.
						if (downloadedGroupMaps.get(key) != null) {
							loadGroupsFromFile(filePath, downloadedGroupMaps.get(key));
						}
					} catch (Exception e) {
					}
					break;
				case 6:
					// The failure dialog appears only if loadingDialog is still showing, so a
					// failure after the user has dismissed it stays silent.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								SubscribeActivity.this);
						builder.setMessageRes(R.string.load_data_failed);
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
					break;
				case 9: {
					int result = msg.getData().getInt("result");
					String groupId = msg.getData().getString("groupId");
					if (deleteDialog != null && deleteDialog.isShowing()) {
						deleteDialog.dismiss();
					}
					// Only result 1 removes rows. The i-- after each remove re-checks the index
					// the next row moved into, so adjacent duplicates are all removed; rows are
					// matched on decimal strings.
					if (result == 1 && subscribedGroups != null) {
						try {
							for (int i = 0; i < subscribedGroups.size(); i++) {
								if ((subscribedGroups.get(i).getTimestamp() + "")
										.equals(groupId + "")) {
									subscribedGroups.remove(i);
									i--;
								}
							}
							if (subscribedGroups.size() > 0) {
								subscribedLayout.setVisibility(View.VISIBLE);
							} else {
								subscribedLayout.setVisibility(View.GONE);
							}
							if (myServicesAdapter != null) {
								myServicesAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
					}
					break;
				}

				default:
					break;
				}

				// Runs for every message except the early return in message 3.
				super.handleMessage(msg);
			}
		};
		// Replaces any adapter assigned in the else branch above. Both wrap the same
		// subscribedGroups list, and later notifyDataSetChanged calls on this one are passed on
		// to the replaced one.
		final MyServicesActivityAdapter pendingServicesAdapter = myServicesAdapter;
		myServicesAdapter = new MyServicesActivityAdapter(SubscribeActivity.this,
				subscribedGroups);
		// When no first adapter exists (type 1), nothing is forwarded.
		if (pendingServicesAdapter != null) {
			myServicesAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					pendingServicesAdapter.notifyDataSetChanged();
				}
			});
		}
		// This adapter's apply action does nothing. Its cancel action shows deleteDialog, hides
		// the keyboard if it is open, and sends sendGroupInfoRequest for the row's group id.
		myServicesAdapter.setListener(new MyServicesActivityAdapter.ServiceActionListener() {
			@Override
			public void onApply(int selectedPosition) {
				return;
			}

			@Override
			public void onCancel(int selectedPosition) {
				if(deleteDialog != null){
					deleteDialog.show();
				}
				// toggleSoftInput flips the keyboard, so it is called only while keyboardHidden
				// says the keyboard is open; setting the flag first keeps a second cancel from
				// toggling the keyboard back on.
				if(!keyboardHidden){
					keyboardHidden = true;
					// 先隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  		
				}
				long currentSelectedGroupId = ((TimestampedItem)myServicesAdapter.getItem(selectedPosition)).getTimestamp();
				byte[] groupIdByte = ByteUtil.longToByte(currentSelectedGroupId);
				NoticeSender.sendGroupInfoRequest(groupIdByte);
			}
		});
		subscribedListView.setAdapter(myServicesAdapter);
	}

	/**
	 * Looks up the views and applies client rules: Constants.isChromeBook hides the scan button,
	 * and softClientType 2 hides jalsatecLayout.
	 */
	private void findViews() {
		errorInfoView = (TextView) findViewById(R.id.tv_error_info);
		subscribedListView = (ListView) findViewById(R.id.lv_subscribeed_noticegroups);
		jalsatecLayout = (RelativeLayout) findViewById(R.id.relay_jalsatec);
		searchEditText = (EditText) findViewById(R.id.et_search_content);
		// 19 characters is the length of the longest positive long, 9223372036854775807.
		searchEditText.setFilters(new InputFilter[] { new CustomLengthFilter(19) });
		titleView = (TextView) findViewById(R.id.tv_common_title);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		scanButton = (ImageView) findViewById(R.id.img_scan);
		if(Constants.isChromeBook){
			scanButton.setVisibility(View.GONE);
		}
		titleView.setText(R.string.main_str54);
		pendingListView = (ListView) findViewById(R.id.lv_pending_review_subscribes);
		qrcodeButton = (ImageView) findViewById(R.id.img_qrcode_item);
		// The popup content is inflated once here and reused by every showQrcodePopup call.
		qrcodePopupView = inflater.inflate(R.layout.pop_show_qrcode_item, null);
		subscribedLayout = (LinearLayout) findViewById(R.id.subscribed_lay);
		// Hidden until message 3 or message 9 finds a non-empty list.
		subscribedLayout.setVisibility(View.GONE);
		if(Constants.softClientType == 2){
			jalsatecLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the popup on first use and reuses it afterwards; its two rows set searchType through
	 * onClick.
	 */
	@SuppressLint("NewApi")
	private void showQrcodePopup() {
		if (qrcodePopup == null) {
			qrcodePopup = new PopupWindow(qrcodePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			groupIdLayout = (RelativeLayout) qrcodePopupView.findViewById(R.id.lay_groupid);
			zipcodeLayout = (RelativeLayout) qrcodePopupView.findViewById(R.id.lay_zipcode);
			groupIdLayout.setOnClickListener(this);
			zipcodeLayout.setOnClickListener(this);
			qrcodePopup.setOutsideTouchable(true);
			qrcodePopup.setFocusable(true);
			// The background drawable together with outside touchability lets an outside touch
			// dismiss the popup; the interceptor also dismisses on ACTION_OUTSIDE and consumes
			// that event.
			qrcodePopup.setBackgroundDrawable(new BitmapDrawable());
			qrcodePopup.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						qrcodePopup.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		// Shown below qrcodeButton, shifted right by the button's own x position.
		qrcodePopup.showAsDropDown(qrcodeButton, (int) qrcodeButton.getX(), 0);
	}

	/**
	 * Parses the downloaded roster XML off the main thread, then replaces subscribedGroups with
	 * the result on the main thread. A group is dropped when map marks it with count 1 or when
	 * MainActivity.groupMap already contains it; a group that map marks with count 2 keeps count
	 * 2.
	 */
	public void loadGroupsFromFile(final String filePath, final Map<String, TimestampedItem> map) {
		new AsyncTask<String, Void, List<TimestampedItem>>() {

			@Override
			protected List<TimestampedItem> doInBackground(String... params) {
				try {
					File xmlFile = new File(filePath);
					if (xmlFile.exists()) {
						List<TimestampedItem> groupEntities = new RosterXmlReader().readGroups(xmlFile);
						for (int i = 0; i < groupEntities.size(); i++) {
							TimestampedItem item = groupEntities.get(i);
							if ((map.get(item.getTimestamp() + "") != null && map.get(
									item.getTimestamp() + "").getCount() == 1)
									|| MainActivity.groupMap.get(item.getTimestamp() + "") != null) {
								// The i-- keeps the index on the element that moved into slot i
								// after the removal.
								groupEntities.remove(i);
								i--;
							} else if(map.get(item.getTimestamp() + "") != null && map.get(
									item.getTimestamp() + "").getCount() == 2){
								item.setCount(2);
							}
						}
						return groupEntities;
					}
				} catch (Exception e) {
				}
				// A missing file or any parse error returns null, and onPostExecute then leaves
				// both the list and loadingDialog as they were.
				return null;
			}

			@Override
			protected void onPostExecute(final List<TimestampedItem> groupEntities) {
				if (groupEntities != null) {
					try {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
					}
					try{
					// The list is refilled in place because the adapters hold this same list
					// object.
					subscribedGroups.clear();
					subscribedGroups.addAll(groupEntities);
					if (myServicesAdapter != null) {
						myServicesAdapter.notifyDataSetChanged();
					}
					}catch(Exception e){
						
					}
				}
				super.onPostExecute(groupEntities);
			}

		}.execute();
	}

	/**
	 * 排序比较器
	 */
	private class NameComparator implements Comparator {
		@Override
		public int compare(Object entry1, Object entry2) {
			TimestampedItem e1 = (TimestampedItem) entry1;
			TimestampedItem e2 = (TimestampedItem) entry2;
			// Orders by trimmed, lower-cased label and never returns 0: equal labels give 1, so
			// compare(a, b) and compare(b, a) are both 1.
			return e1.getLabel().trim().toLowerCase().compareTo(e2.getLabel().trim().toLowerCase()) >= 0 ? 1
					: -1;
		}
	}

	/**
	 * Called only while this activity is resumed, since onResume adds it to the listener lists and
	 * onPause removes it; the list is handled as message 3.
	 */
	@Override
	public void onServiceListRefreshed(List<TimestampedItem> list) {
		if (sHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", (Serializable)list);
			msg.setData(bundle);
			sHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks for the list again unless offline; the timestamp argument is not used here.
	 */
	@Override
	public void onServiceListRequested(long timeStamp) {
		if (!Constants.isOffline) {
			Logger.debug("chenming", "MY_SERVICE_LIST_REQ");
			// 数据请求
			NoticeSender.sendRequest3041();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_SCAN) {
				String result = data.getStringExtra("qrcode");
				// A scanned code is used only when it is numeric and at most 19 long. It fills the
				// search box and is sent as a group id whatever searchType is; any other code
				// shows the qrcode_error dialog.
				if (StringUtils.isNumeric(result)&&result.length() <= 19) {
					searchEditText.setText(result);
					searchEditText.setSelection(result.length());

					if (result.trim().equals("")) {
						return;
					}
					// 将groupId进行编码
					long groupId;
					// A 19-digit code can still be above Long.MAX_VALUE; in that case nothing is
					// sent and no dialog is shown.
					try {
						groupId = Long.parseLong(result);
					} catch (NumberFormatException e) {
						return;
					}
					byte[] groupIdByte = ByteUtil.longToByte(groupId);
					// Unlike the Enter path, the loading dialog appears only after parsing has
					// succeeded.
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
					lastRequestSeq = NoticeSender.sendServiceSearchRequest(groupIdByte, null,
							null, null, null);
				} else {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							SubscribeActivity.this);
					builder.setMessageRes(R.string.qrcode_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.img_scan:
			// 请求授权获取摄像头权限
			String[] permissions = new String[] { Manifest.permission.CAMERA };
			// If the camera permission is already granted the scanner opens now; otherwise
			// onRequestPermissionsResult opens it once the permission is granted.
			if (PermissionUtils.checkAndApplyfPermissionActivity(SubscribeActivity.this,
					permissions, SCAN_REQUEST_CODE)) {
				Intent intent = new Intent();
				intent.setClass(SubscribeActivity.this, CaptureActivity.class);
				intent.putExtra("type", 3);
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			}
			break;
		case R.id.img_qrcode_item:
			showQrcodePopup();
			break;
		case R.id.lay_groupid:
			if (qrcodePopup != null) {
				qrcodePopup.dismiss();
			}
			// Choosing a row only sets searchType; the next Enter press uses it.
			searchType = 0;
			break;
		case R.id.lay_zipcode:
			if (qrcodePopup != null) {
				qrcodePopup.dismiss();
			}
			searchType = 1;
			break;
		}
	}

	/**
	 * On a ChromeBook the screen is kept on while this window is visible; the three setup calls
	 * below must run in this order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_subscribe);
		findViews();

		setupAdapters();
		initListeners();
	}

	/**
	 * Removes this activity from the same three lists that onResume adds it to, so no callbacks
	 * reach it while paused.
	 */
	@Override
	protected void onPause() {
		JNIMsgProxy.SERVICE_DELETE_LISTENERS.remove(this);
		JNIMsgProxy.ACCEPTED_LISTENERS.remove(this);
		JNIMsgProxy.SERVICE_LIST_LISTENERS.remove(this);
		super.onPause();
	}

	/**
	 * Only the camera request code is handled; an empty grantResults, as when the request is
	 * interrupted, opens nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		Logger.debug("chenming", "onRequestPermissionsResult requestCode=" + requestCode);
		// 申请Camera权限回调
		if ((grantResults.length > 0) && (requestCode == SCAN_REQUEST_CODE)) {
			if (PermissionUtils.checkPermission(grantResults)) {
				Intent intent = new Intent();
				intent.setClass(SubscribeActivity.this, CaptureActivity.class);
				intent.putExtra("type", 3);
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			}

		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// finish() does not return early, so the rest of onResume still runs, including listener
		// registration.
		if (!com.zallania.jalsatec.utils.Constants.isActive) {
			finish();
		}

		// Resets backgroundUnReadCount and posts what=5 to NoticeSender.handler, but only when
		// that handler exists.
		if (NoticeSender.handler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}

		Constants.mContext = this;
		// Registered here and removed in onPause; every resume also sends a fresh list request
		// when online.
		JNIMsgProxy.SERVICE_DELETE_LISTENERS.add(this);
		JNIMsgProxy.ACCEPTED_LISTENERS.add(this);
		JNIMsgProxy.SERVICE_LIST_LISTENERS.add(this);
		if (!Constants.isOffline) {
			Logger.debug("chenming", "MY_SERVICE_LIST_REQ");
			// 数据请求
			NoticeSender.sendRequest3041();
		}
	}

	/**
	 * Forwards the delete outcome to message 9, where groupIdString is compared with each row's
	 * timestamp as a string.
	 */
	@Override
	public void onServiceDeleted(int result, String groupIdString) {
		if (sHandler != null) {
			Message msg = new Message();
			msg.what = 9;
			Bundle bundle = new Bundle();
			bundle.putInt("result", result);
			bundle.putString("groupId", groupIdString);
			msg.setData(bundle);
			sHandler.sendMessage(msg);
		}
	}
}
