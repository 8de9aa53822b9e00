/*
 * Shows the emergency tree for the current AppSettings.separator key as a flat list, and lets the
 * user refresh its cached permission files. onCreate cuts the shared
 * EmergencyXmlManager.emergencyDistricts down to its top-level entries. initViews then fills
 * displayedItems through updateList: with the whole shared list, or, when the Intent carries an
 * alert type, with deep-copied nodes wrapped under their organization. Tapping the update area
 * compares stored titles with the key's permission entries, deletes stale files and starts a save
 * while showLoading polls EmergencyXmlManager.loadDone. Later UI refreshes run on messageHandler,
 * whose codes 1 to 6 open details, end loading, redraw the list, or show and dismiss a loading
 * dialog.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.adapter.RoleTreeAdapter;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.android.mobile_emergency.app.entity.UserProfile;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.setting.AutoUpdateSettingActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.JNIMsgProxy;
import logging.DebugLog;
import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisastersActivity extends BaseActivity {
	/**
	 * Static, so a new instance sees it too. The UI thread and the polling thread in showLoading
	 * both read and write it. It stays true from the tap that starts a refresh until loadDone is
	 * seen, and while true it makes updateTopLayout restart the spinner.
	 */
	public static boolean isLoading = false;
	
	/**
	 * Flat list handed to the adapter: top-level nodes, each followed by its children when it is
	 * checked. In the default view it holds the same objects as the shared list, so changes to its
	 * nodes also change that list.
	 */
	ArrayList<SchoolContact> displayedItems = new ArrayList<SchoolContact>();
	
	ContentDialog loadingDialog;
	
	ProgressBar progressBar;
	
	TabHost tabHost;
	
	ImageView headerImage;
	ImageView updateButton;
	ImageView backButton;
	
	ListView disasterListView;
	TextView titleTextView;
	TextView updateTextView;
	RoleTreeAdapter adapter;
	
	RelativeLayout updateEmergencyLayout;
	
	LinearLayout disasterLayout;
	/**
	 * createHandler sets this to the same Handler as ownHandler. It is public and static so the
	 * polling thread can post to the live screen, and onDestroy clears it only while it still
	 * points at this instance.
	 */
	public static Handler messageHandler;
	private Handler ownHandler;
	
	/**
	 * Captured once when the class is initialized, so later changes to AppSettings.separator do
	 * not reach it.
	 */
	public static String defaultRole = AppSettings.separator;
	
	TextView hintTextView;
	String currentRole = AppSettings.separator;
	
	/**
	 * True exactly when the Intent carries an alertType extra. It selects the alert branch in
	 * updateList and keeps the update banner hidden.
	 */
	boolean showAlertCrisis = false;
	boolean isOrganizationChecklist = false;
	String alertType = null;
	String action = null;
	
	/**
	 * Lowercased, trimmed hints whose cached file was deleted. doInBackground fills it and
	 * onPostExecute reads it; AsyncTask runs onPostExecute after doInBackground, on the UI thread.
	 * The values are unused, so it works as a set.
	 */
	Map<String, String> clearedRoles = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disaster_activity);
		
		alertType = getIntent().getStringExtra("alertType");
		action = getIntent().getStringExtra("action");
		isOrganizationChecklist = getIntent().getBooleanExtra("isOrganizationChecklist", false);
		if (alertType != null) {
			showAlertCrisis = true;
		}
		
		// Removes every entry with type above 0 and unchecks the rest, so the list starts with
		// top-level nodes only. The i-- keeps the loop from skipping the element that slides into
		// the removed slot, e.g. [A(0), B(1), C(0)] becomes [A, C]. Exceptions are ignored.
		try {
			for (int i = 0; i < EmergencyXmlManager.emergencyDistricts.size(); i++) {
				if (EmergencyXmlManager.emergencyDistricts.get(i).getType() > 0) {
					
					EmergencyXmlManager.emergencyDistricts.get(i).setChecked(false);
					EmergencyXmlManager.emergencyDistricts.remove(i);
					i--;
				}
				else {
					EmergencyXmlManager.emergencyDistricts.get(i).setChecked(false);
				}
			}
		}
		catch (Exception e) {
			
		}
		
		Constants.isStop = false;

		JniRequestSender.sharedText = "DisastersActivity";
		Constants.mContext = DisastersActivity.this;
		
		// initViews must run first: it assigns the views that updateList and bindListeners use. It
		// already calls updateList and updateTopLayout before createHandler sets messageHandler.
		initViews();
		createHandler();
		
		bindListeners();
	}
	
	/**
	 * Reads one object back from Java serialization bytes. updateList feeds it bytes from
	 * ObjectOutputStream to get an independent copy of a node. A null array makes the
	 * ByteArrayInputStream constructor throw, and the callers catch that.
	 */
	public Object deserialize(byte[] dataSource) throws Exception {
		Object obj = null;
		ByteArrayInputStream bis = new ByteArrayInputStream(dataSource);
		ObjectInputStream ois = new ObjectInputStream(bis);
		obj = ois.readObject();
		ois.close();
		return obj;
	}
	
	/**
	 * Has an empty body, so calling it changes nothing.
	 */
	public void onDisastersLoaded(List<SchoolContact> disasters) {
	}
	
	/**
	 * Rebuilds displayedItems from EmergencyXmlManager.emergencyDistricts and pushes it to the
	 * adapter. With an alert, only the children of expanded type-0 top-level nodes are searched.
	 * Each hit becomes a new type-0 wrapper named after its organization, holding one copied
	 * type-1 node; at most one wrapper is made per organization, since a kept match breaks the
	 * inner loop.
	 */
	public void updateList() {
		Logger.log("lujingang", "updateList isShowAlertCrisis=" + showAlertCrisis);
		if (showAlertCrisis) {
			// === 分支 A：有预警事件，仅展示该预警对应节点 ===
			List<SchoolContact> filteredNodes = new ArrayList<SchoolContact>();
			
			if (isOrganizationChecklist) {
				// 组织层检查单：在所有组织下查找 type==1 且名字等于 alertType 的节点
				for (int i = 0; i < EmergencyXmlManager.emergencyDistricts.size(); i++) {
					SchoolContact schoolContact = EmergencyXmlManager.emergencyDistricts.get(i);
					if (schoolContact.getType() == 0 && schoolContact.isExpanded()) {
						List<SchoolContact> subItems = schoolContact.getChildren();
						boolean found = false;
						for (int j = 0; j < subItems.size(); j++) {
							SchoolContact schoolContact1 = subItems.get(j);
							// 仅取 type==1（灾种）节点
							if (schoolContact1.getType() == 1 && schoolContact1.getName().toLowerCase().trim().equals(alertType.toLowerCase().trim())) {
								// 若存在具体 action，则进一步匹配其子项
								if (schoolContact1.getChildren() != null && schoolContact1.getChildren().size() > 0) {
									if (action != null && !action.equals("")) {
										for (int k = 0; k < schoolContact1.getChildren().size(); k++) {
											if (schoolContact1.getChildren().get(k).getName().trim().toLowerCase().equals(action.trim().toLowerCase())) {
												// 深拷贝后，裁剪到仅保留该 action 子项
												byte[] bytes = null;
												// Copying through serialization lets the copy's
												// children be cut down without touching the shared
												// tree. writeObject throws NotSerializableException,
												// an IOException, if any reachable object is not
												// Serializable; bytes then stays null and no wrapper
												// is added.
												try {
													ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
													ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
													objectOutputStream.writeObject(schoolContact1);
													// Closing the ObjectOutputStream flushes its
													// buffered block data into the byte stream; without
													// it, toByteArray could return an incomplete object.
													objectOutputStream.close();
													bytes = byteArrayOutputStream.toByteArray();
													byteArrayOutputStream.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
												try {
													SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
													
													// Index k is valid in the copy because its children
													// keep the original order. For example, with
													// children [Evacuate, Lockdown, Shelter] and action
													// "lockdown", k is 1 and the copy keeps only
													// Lockdown.
													SchoolContact schoolContact4 = schoolContact2.getChildren().get(k);
													schoolContact2.getChildren().clear();
													schoolContact2.getChildren().add(schoolContact4);
													
													SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
													schoolContact3.setType(0);
													schoolContact3.setExpanded(true);
													schoolContact3.getChildren().add(schoolContact2);
													filteredNodes.add(schoolContact3);
													
												} catch (Exception e) {
													e.printStackTrace();
												}
												// found is set even when the copy failed, so the
												// search in this organization still ends at the
												// break below.
												found = true;
												break;
											}
										}
										// 未匹配到 action：继续查找同组织下的其他节点
										if (!found) {
											// continue moves on to the next child of the same
											// organization and skips the closing break, so another
											// type-1 node with the same name can still be tried.
											continue;
										}
									} else {
										// 无具体 action：完整保留该灾种节点
										byte[] bytes = null;
										try {
											ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
											ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
											objectOutputStream.writeObject(schoolContact1);
											objectOutputStream.close();
											bytes = byteArrayOutputStream.toByteArray();
											byteArrayOutputStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										try {
											SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
											SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
											schoolContact3.setType(0);
											schoolContact3.setExpanded(true);
											schoolContact3.getChildren().add(schoolContact2);
											filteredNodes.add(schoolContact3);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									// 无子项：也完整保留
									byte[] bytes = null;
									try {
										ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
										ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
										objectOutputStream.writeObject(schoolContact1);
										objectOutputStream.close();
										bytes = byteArrayOutputStream.toByteArray();
										byteArrayOutputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
										SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
										schoolContact3.setType(0);
										schoolContact3.setExpanded(true);
										schoolContact3.getChildren().add(schoolContact2);
										filteredNodes.add(schoolContact3);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Reached after any kept match; it ends the search in this
								// organization.
								break;
							}
						}
					}
				}
			} else if (alertType.contains(":") && alertType.indexOf(":") < alertType.length() - 1) {
				// alertType 形如 “<灾种>:<action>”
				String typeName = alertType.substring(0, alertType.indexOf(":"));
				String actionName = alertType.substring(alertType.indexOf(":") + 1);
				// isFound turns true only after a wrapper is actually added. isDone differs: it
				// marks a matched action even if copying then fails.
				boolean isFound = false;
				
				for (int i = 0; i < EmergencyXmlManager.emergencyDistricts.size(); i++) {
					SchoolContact schoolContact = EmergencyXmlManager.emergencyDistricts.get(i);
					if (schoolContact.getType() == 0 && schoolContact.isExpanded()) {
						List<SchoolContact> subItems = schoolContact.getChildren();
						for (int j = 0; j < subItems.size(); j++) {
							SchoolContact schoolContact1 = subItems.get(j);
							if (schoolContact1.getType() == 1 && schoolContact1.getName().toLowerCase().trim().equals(typeName.toLowerCase().trim())) {
								boolean isDone = false;
								// 与上面同样的逻辑：根据是否有具体 action 进一步匹配子项后裁剪
								if (schoolContact1.getChildren() != null && schoolContact1.getChildren().size() > 0) {
									if (actionName != null && !actionName.equals("")) {
										for (int k = 0; k < schoolContact1.getChildren().size(); k++) {
											if (schoolContact1.getChildren().get(k).getName().trim().toLowerCase()
													.equals(actionName.trim().toLowerCase())) {
												isDone = true;
												byte[] bytes = null;
												try {
													ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
													ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
													objectOutputStream.writeObject(schoolContact1);
													objectOutputStream.close();
													bytes = byteArrayOutputStream.toByteArray();
													byteArrayOutputStream.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
												try {
													SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
													
													SchoolContact schoolContact4 = schoolContact2.getChildren().get(k);
													schoolContact2.getChildren().clear();
													schoolContact2.getChildren().add(schoolContact4);
													
													SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
													schoolContact3.setType(0);
													schoolContact3.setExpanded(true);
													schoolContact3.getChildren().add(schoolContact2);
													filteredNodes.add(schoolContact3);
													isFound = true;
												} catch (Exception e) {
													e.printStackTrace();
												}
												break;
											}
										}
										// 未匹配到 action：继续查找同组织下的其他节点
										if (!isDone) {
											continue;
										}
									} else {
										// 无 action：完整保留
										byte[] bytes = null;
										try {
											ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
											ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
											objectOutputStream.writeObject(schoolContact1);
											objectOutputStream.close();
											bytes = byteArrayOutputStream.toByteArray();
											byteArrayOutputStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										try {
											SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
											SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
											schoolContact3.setType(0);
											schoolContact3.setExpanded(true);
											schoolContact3.getChildren().add(schoolContact2);
											filteredNodes.add(schoolContact3);
											isFound = true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									byte[] bytes = null;
									try {
										ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
										ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
										objectOutputStream.writeObject(schoolContact1);
										objectOutputStream.close();
										bytes = byteArrayOutputStream.toByteArray();
										byteArrayOutputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
										SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
										schoolContact3.setType(0);
										schoolContact3.setExpanded(true);
										schoolContact3.getChildren().add(schoolContact2);
										filteredNodes.add(schoolContact3);
										isFound = true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								break;
							}
						}
					}
				}
				if (!isFound) {
					// 兜底：把整个 alertType 当作灾种名称再查找一次，完整保留
					for (int i = 0; i < EmergencyXmlManager.emergencyDistricts.size(); i++) {
						SchoolContact schoolContact = EmergencyXmlManager.emergencyDistricts.get(i);
						if (schoolContact.getType() == 0 && schoolContact.isExpanded()) {
							List<SchoolContact> subItems = schoolContact.getChildren();
							for (int j = 0; j < subItems.size(); j++) {
								SchoolContact schoolContact1 = subItems.get(j);
								if (schoolContact1.getType() == 1 && schoolContact1.getName().toLowerCase().equals(alertType.toLowerCase())) {
									byte[] bytes = null;
									try {
										ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
										ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
										objectOutputStream.writeObject(schoolContact1);
										objectOutputStream.close();
										bytes = byteArrayOutputStream.toByteArray();
										byteArrayOutputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
										SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
										schoolContact3.setType(0);
										schoolContact3.setExpanded(true);
										schoolContact3.getChildren().add(schoolContact2);
										filteredNodes.add(schoolContact3);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}
					}
				}
			} else {
				// 逐个查找 type==1 且名字等于 alertType 的节点
				for (int i = 0; i < EmergencyXmlManager.emergencyDistricts.size(); i++) {
					SchoolContact schoolContact = EmergencyXmlManager.emergencyDistricts.get(i);
					if (schoolContact.getType() == 0 && schoolContact.isExpanded()) {
						List<SchoolContact> subItems = schoolContact.getChildren();
						for (int j = 0; j < subItems.size(); j++) {
							SchoolContact schoolContact1 = subItems.get(j);
							// Unlike the first two branches, names here are lowercased but not
							// trimmed, so surrounding spaces must match exactly.
							if (schoolContact1.getType() == 1 && schoolContact1.getName().toLowerCase().equals(alertType.toLowerCase())) {
								byte[] bytes = null;
								try {
									ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
									ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
									objectOutputStream.writeObject(schoolContact1);
									objectOutputStream.close();
									bytes = byteArrayOutputStream.toByteArray();
									byteArrayOutputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									SchoolContact schoolContact2 = (SchoolContact) deserialize(bytes);
									SchoolContact schoolContact3 = new SchoolContact(schoolContact.getName());
									schoolContact3.setType(0);
									schoolContact3.setExpanded(true);
									schoolContact3.getChildren().add(schoolContact2);
									filteredNodes.add(schoolContact3);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
				}
			}
			
			// 只有一个顶层节点且其下只有一个子节点时：标记该节点并把其子节点插入到列表中它的后面
			if (filteredNodes.size() == 1) {
				displayedItems.clear();
				
				// The single-wrapper case opens the tree, so its contents show without a tap.
				if (filteredNodes.get(0).getChildren().size() == 1) {
					for (int i = 0; i < filteredNodes.size(); i++) {
						SchoolContact schoolContact = filteredNodes.get(i);
						// A checked node is one whose children already follow it in the list. The
						// loop bound grows as children are inserted, so an inserted copy that is
						// itself expanded with children is opened in turn: wrapper W holding D
						// holding action a gives [W, D, a] when D is expanded.
						if (schoolContact.isExpanded() && !schoolContact.isChecked() && schoolContact.getChildren().size() > 0) {
							schoolContact.setChecked(true);
							try {
								// Inserting from the last child to the first at i + 1 keeps their
								// order: children [c0, c1] yield [node, c0, c1]. Each child is
								// unchecked first so the loop can open it.
								for (int j = schoolContact.getChildren().size() - 1; j >= 0; j--) {
									SchoolContact schoolContact1 = schoolContact.getChildren().get(j);
									schoolContact1.setChecked(false);
									filteredNodes.add(i + 1, schoolContact1);
								}
							}
							catch (Exception e) {
							
							}
						}
					}
				}
				
				displayedItems.addAll(filteredNodes);
			} else {
				// 否则直接展示过滤后的集合
				displayedItems.clear();
				displayedItems.addAll(filteredNodes);
				
				// Zero matches leave the list empty. With several wrappers, the title is set to
				// the same string initViews uses.
				if (filteredNodes.size() > 1) {
					
					titleTextView.setText(R.string.emergency_str9);
				}
			}
			
			// The adapter is built once, with mode 1 and the alert flag. Later refreshes pass the
			// list to updateNodes instead.
			if (adapter == null) {
				adapter = new RoleTreeAdapter(this, displayedItems, 1, showAlertCrisis);
				disasterListView.setAdapter(adapter);
			}
			else {
				adapter.updateNodes(displayedItems);
			}
			
		} else {
			// === 分支 B：无预警事件，直接展示全部节点 ===
			Logger.log("lujingang", "updateList=" + EmergencyXmlManager.emergencyDistricts.size());
			
			displayedItems.clear();
			// addAll adds references, not copies, so the adapter works on the shared nodes.
			displayedItems.addAll(EmergencyXmlManager.emergencyDistricts);
			
			if (adapter == null) {
				adapter = new RoleTreeAdapter(this, displayedItems, 1, showAlertCrisis);
				disasterListView.setAdapter(adapter);
			}
			else {
				adapter.updateNodes(displayedItems);
			}
		}
	}
	
	
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		updateEmergencyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An offline tap only shows a toast; nothing is deleted or saved.
				if (Constants.isOffline) {
					
					Toast.makeText(DisastersActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				{
					// A one-time prompt per account: either button stores false under
					// auto_down_settings_show, so it does not appear again for that account.
					// show() does not block, so the refresh below starts at once.
					SharedPreferences auto_down_settings = getSharedPreferences("auto_down_settings_" + Constants.account, MODE_PRIVATE);
					boolean auto_down_settings_show = auto_down_settings.getBoolean("auto_down_settings_show", true);
					if (auto_down_settings_show) {
						final SharedPreferences.Editor editor = auto_down_settings.edit();
						
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(DisastersActivity.this);
						builder.setMessage(R.string.activity_my_setting_xml_str26);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.activity_my_setting_xml_str28, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								editor.putBoolean("auto_down_settings_show", false);
								editor.commit();
								dialog.dismiss();
								Intent intent = new Intent(DisastersActivity.this, AutoUpdateSettingActivity.class);
								startActivity(intent);
							}
						});
						builder.setNegativeButton(R.string.activity_my_setting_xml_str27, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								editor.putBoolean("auto_down_settings_show", false);
								editor.commit();
								
								dialog.dismiss();
							}
						});
						
						final Dialog alertDialog = builder.create();
						alertDialog.setCancelable(false);
						alertDialog.show();
					}
				}
				try {
					DebugLog.log("lujingang", "load0");
					// The key is AppSettings.separator, lowercased. The "" + keeps a null
					// separator from throwing and turns it into the text "null".
					final List<ItemInfo> permissionList = EmergencyXmlManager.permissionCheckList.get(("" + AppSettings.separator).toLowerCase());
					
					if (permissionList != null && permissionList.size() > 0) {
						// loadDone is cleared before showLoading, so its polling thread waits
						// until loadDone turns true again instead of sending message 2 at once.
						EmergencyXmlManager.loadDone = false;
						DebugLog.log("lujingang", "load0");
						isLoading = true;
						showLoading();
						DebugLog.log("lujingang", "load1");
						updateButton.setVisibility(View.GONE);
						DebugLog.log("lujingang", "load2");
						updateTextView.setText(R.string.emergency_str282);
						DebugLog.log("lujingang", "load3");
						
					}
					
					
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... voids) {
							// Emptied first so hints from an earlier tap are not reset again.
							clearedRoles.clear();
							if (permissionList != null && permissionList.size() > 0) {
								Context context15 = MyApplication.getInstance();
								SharedPreferences sharedPreferences = context15.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
								
								for (int p1 = 0; p1 < permissionList.size(); p1++) {
									ItemInfo itemInfo11 = permissionList.get(p1);
									// Stored titles live under "permission_" plus the lowercased
									// hint. A hint with no stored value reads as "" and so counts
									// as changed for any non-empty title.
									String lastPermission = sharedPreferences.getString(("permission_" + itemInfo11.getHint()).toLowerCase(), "");
									("" + itemInfo11.getContent()).trim();
									String filePath = "";
									try {
										filePath = URLEncoder.encode(("" + itemInfo11.getHint()).trim().toLowerCase(), "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									// URL-encoding the trimmed, lowercased hint keeps it one path
									// segment: "Main Office" becomes "main+office" and a slash
									// becomes %2F. UTF-8 is always available, so the catch does
									// not run.
									File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/permission/" + filePath);
									// When the stored value differs from the entry title, the
									// cached file is deleted and, in onPostExecute, the matching
									// visible, selectable node is emptied and marked not loaded,
									// so it is fetched again.
									if (!lastPermission.equals(itemInfo11.getTitle())) {
										clearedRoles.put(itemInfo11.getHint().trim().toLowerCase(), "");
										file.delete();
										Logger.log("lujingang", "delete disasterRole=" + itemInfo11.getHint());
									}
									
									itemInfo11 = permissionList.get(p1);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									// Written as "" + title, the same form updateTopLayout
									// compares against, so the next check sees this entry as
									// current. commit() writes synchronously, here on the
									// background thread.
									editor.putString(("permission_" + itemInfo11.getHint()).toLowerCase(), "" + itemInfo11.getTitle());
									editor.commit();
								}
								EmergencyXmlManager emergencyXmlManager = new EmergencyXmlManager();
								// Receives the full permission list, not only the entries whose
								// file was deleted.
								emergencyXmlManager.startAsyncSave(permissionList);
							}
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void aVoid) {
							// The cleared nodes are reset and the list is refreshed on the UI
							// thread after the background pass.
							for (String role : clearedRoles.keySet()) {
								for (int j = 0; j < displayedItems.size(); j++) {
									SchoolContact schoolContact = displayedItems.get(j);
									// Only the first selectable, visible node with that name is
									// reset. In the default view that node is a shared object, so
									// the reset reaches emergencyDistricts too.
									if (schoolContact.isSelectable() && schoolContact.isVisible()) {
										if (schoolContact.getName().toLowerCase().trim().equals(role)) {
											schoolContact.getChildren().clear();
											schoolContact.setLoaded(false);
											schoolContact.setChecked(false);
											break;
										}
									}
								}
							}
							// Runs even when nothing was cleared, so every completed tap redraws
							// the list.
							if (adapter != null) {
								adapter.updateNodes(displayedItems);
							}
							super.onPostExecute(aVoid);
						}
					}.execute();
					
				} catch (Exception e) {
					DebugLog.log("lujingang", "load error=" + e.toString());
				}
			}
		});
	}
	
	/**
	 * Builds one Handler on the calling thread's looper, the UI thread when called from onCreate.
	 * It is stored in both fields so onDestroy can tell whether the static still belongs to this
	 * instance.
	 */
	public void createHandler() {
		messageHandler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 opens DisasterDetailsActivity for the disasterList entry whose trimmed
				// user name equals disasterType and whose level equals position. The loop never
				// breaks, so the last match wins, and its index is sent rather than the incoming
				// position: with [Fire/0, Flood/0, Fire/1], "Fire" and position 1 give index 2.
				if (msg.what == 1) {
					String actionStr = msg.getData().getString("action");
					String disasterTypeString = msg.getData().getString("disasterType");
					int actionNumber = msg.getData().getInt("actionId", 0);
					String buildingNameStr = msg.getData().getString("buidlingName");
					int position = msg.getData().getInt("position");
					
					Logger.log("lujingang", "disastersList1.size=" + EmergencyXmlManager.disasterList.size() + "p=" + position + "disasterTypeString=" + disasterTypeString);
					
					UserProfile userProfile = null;
					int p = 0;
					for (int i = 0; i < EmergencyXmlManager.disasterList.size(); i++) {
						Logger.log("lujingang", "type=" + EmergencyXmlManager.disasterList.get(i).getUserName() + "getp=" + EmergencyXmlManager.disasterList.get(i).getLevel());
						if (EmergencyXmlManager.disasterList.get(i).getUserName().trim().equals(disasterTypeString)
								&& EmergencyXmlManager.disasterList.get(i).getLevel() == position) {
							userProfile = EmergencyXmlManager.disasterList.get(i);
							p = i;
						}
					}
					
					if (userProfile == null) {
						Toast.makeText(DisastersActivity.this, R.string.CHECKLIST_emergency_str62, Toast.LENGTH_SHORT).show();
						// Returning here skips super.handleMessage, which does nothing in Handler
						// itself.
						return;
					}
					
					Intent intent = new Intent();
					intent.setClass(DisastersActivity.this, DisasterDetailsActivity.class);
					intent.putExtra("position", p);
					intent.putExtra("action", actionStr);
					intent.putExtra("actionId", actionNumber);
					intent.putExtra("buidlingName", buildingNameStr);
					intent.putExtra("disasterType", disasterTypeString);
					Logger.log("lujingang", "disaster=" + userProfile.getUserName() + "position=" + p + "actionString=" + actionStr);
					startActivity(intent);
				} else if (msg.what == 2) {
					// Code 2 ends a refresh: it restores the update button and its text,
					// recomputes the banner, and clears needsUpdate on every top-level node when
					// loadDone is set. It then redraws; updateTopLayout may set needsUpdate and
					// the banner again from stored titles and files.
					isLoading = false;
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					if (updateTextView != null) {
						updateTextView.setText(R.string.emergency_str281);
					}
					if (updateButton != null) {
						updateButton.setVisibility(View.VISIBLE);
					}
					
					// The banner rule used throughout: shown only while
					// JNIMsgProxy.isEmergencyChanged is true and no alert is being shown.
					if (JNIMsgProxy.isEmergencyChanged && !showAlertCrisis) {
						updateEmergencyLayout.setVisibility(View.VISIBLE);
						
					} else {
						updateEmergencyLayout.setVisibility(View.GONE);
						
					}
					
					if (EmergencyXmlManager.loadDone) {
						for (int i = 0; i < EmergencyXmlManager.emergencyDistricts.size(); i++) {
							try {
								EmergencyXmlManager.emergencyDistricts.get(i).setNeedsUpdate(false);
							}
							catch (Exception e) {
							}
						}
					}
					
					updateList();
					updateTopLayout();
					
				} else if (msg.what == 3) {
					// Code 3 refreshes the banner and the list, ignoring any exception from
					// updateList.
					if (JNIMsgProxy.isEmergencyChanged && !showAlertCrisis) {
						
						updateEmergencyLayout.setVisibility(View.VISIBLE);
						
					} else {
						updateEmergencyLayout.setVisibility(View.GONE);
						
					}
					
					
					try {
						Logger.log("lujingang", "notifyDataSetChanged1");
						updateList();// 更新数据
					} catch (Exception e) {
					}
				} else if (msg.what == 4) {
					Logger.log("lujingang", "notifyDataSetChanged msg.what=4");
					// Code 4 closes the dialog opened by code 5 and redraws the list; readState 2
					// adds a toast, and other values add none.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					
					if (EmergencyXmlManager.readState != 1) {
						if (EmergencyXmlManager.readState == 2) {
							Toast.makeText(DisastersActivity.this, R.string.emergency_str331, Toast.LENGTH_SHORT).show();
						}
					}
					updateList();
				} else if (msg.what == 5) {
					Logger.log("lujingang", "notifyDataSetChanged msg.what=5");
					// Each code 5 replaces loadingDialog, so a later code 4 dismisses only the
					// newest dialog.
					loadingDialog = new ContentDialog(DisastersActivity.this, R.layout.view_tips_loading2);
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(true);
					loadingDialog.show();
				} else if (msg.what == 6) {
					// Code 6 acts only once initViews has assigned the views.
					if (updateEmergencyLayout != null) {
						updateTopLayout();
						updateList();
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Finds the views, then runs updateTopLayout before the list view is assigned; that works
	 * because it only touches the header views. updateList must stay last, since it binds the
	 * adapter to disasterListView.
	 */
	public void initViews() {
		titleTextView = (TextView) findViewById(R.id.tv_common_title);
		titleTextView.setText(R.string.emergency_str9);
		
		backButton = (ImageView) findViewById(R.id.back_btn);
		updateEmergencyLayout = (RelativeLayout) findViewById(R.id.update_emergency_lay);
		
		updateButton = (ImageView) findViewById(R.id.update_btn);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		updateTextView = (TextView) findViewById(R.id.update_textview);
		
		updateTopLayout();
		
		disasterListView = (ListView) findViewById(R.id.disaster_listView);
		
		disasterLayout = (LinearLayout) findViewById(R.id.disaster_lay);
		
		Logger.log("lujingang", "ReadXML.checklistRoleTreeNodes.size=" + EmergencyXmlManager.emergencyDistricts.size());
		// Drops the shared list and the cached emergency.xml when all of these hold: the key is
		// non-blank, neither that key nor "All Other Roles" has an entry in newEmergencyMyXml, the
		// list is non-empty, and BusinessMainActivity.isEmergency is false. updateList then shows
		// an empty list.
		if (AppSettings.separator != null && !AppSettings.separator.trim().equals("")
				&& (EmergencyXmlManager.newEmergencyMyXml.get(("" + AppSettings.separator).toLowerCase()) == null
				&& EmergencyXmlManager.newEmergencyMyXml.get("All Other Roles".toLowerCase()) == null)
				&& EmergencyXmlManager.emergencyDistricts != null && EmergencyXmlManager.emergencyDistricts.size() > 0
				&& !BusinessMainActivity.isEmergency) {
			Logger.log("lujingang", "disasterActivity ReadXML.checklistRoleTreeNodes.clear()");
			
			EmergencyXmlManager.emergencyDistricts.clear();
			
			File filePath = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/emergency.xml");
			if (filePath.exists()) {
				filePath.delete();
			}
		}
		
		if (JNIMsgProxy.isEmergencyChanged && !showAlertCrisis) {
			updateEmergencyLayout.setVisibility(View.VISIBLE);
			
		} else {
			updateEmergencyLayout.setVisibility(View.GONE);
			
		}
		
		updateList();
	}
	
	/**
	 * Always shows the spinner; a thread is started only while isLoading is true.
	 */
	public void showLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (isLoading) {
			// 每秒轮询一次，加载完成后通知 handler 刷新界面
			new Thread() {
				@Override
				public void run() {
					// Checks before sleeping, so message 2 goes out at once if loadDone is already
					// true; otherwise it checks once a second, and an interrupt only prints and
					// keeps waiting. Each call made while isLoading is true starts its own thread,
					// and each thread sends its own message 2.
					while (!EmergencyXmlManager.loadDone) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					isLoading = false;
					// messageHandler is read at send time, so the message reaches whichever
					// instance is live then, or is dropped if none is.
					if (messageHandler != null) {
						messageHandler.sendEmptyMessage(2);
					}
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * Ensures nine folders exist under the account's directory on external storage; mkdirs also
	 * creates missing parents, and any exception is ignored.
	 */
	public void createDirectories() {
		try {
			Logger.log("lujingang", "makDir1");
			
			File extBase = new File(Constants.getSDPath() + "/JalsaTec/log/");
			Logger.log("lujingang", "makDir2");
			
			File createXmlPath5 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster");
			
			File createIconPath = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/");
			File createXmlPath6 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/map");
			
			File createIconPath2 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/");
			File createXmlPath7 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/");
			
			File createXmlPath8 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/");
			File createXmlPath9 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/sponsor_image/");
			
			File createXmlPath10 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/");
			if (!createXmlPath8.exists()) {
				createXmlPath8.mkdirs();
			}
			
			if (!createXmlPath9.exists()) {
				createXmlPath9.mkdirs();
			}
			
			if (!createXmlPath10.exists()) {
				createXmlPath10.mkdirs();
			}
			if (!extBase.exists()) {
				extBase.mkdirs();
			}
			
			if (!createXmlPath5.exists()) {
				createXmlPath5.mkdirs();
			}
			
			if (!createIconPath.exists()) {
				createIconPath.mkdirs();
			}
			
			if (!createXmlPath6.exists()) {
				createXmlPath6.mkdirs();
			}
			
			if (!createIconPath2.exists()) {
				createIconPath2.mkdirs();
			}
			
			if (!createXmlPath7.exists()) {
				createXmlPath7.mkdirs();
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Restarts the spinner when a refresh is still running, then recomputes in the background
	 * which top-level nodes need new data.
	 */
	public void updateTopLayout() {
		Logger.log("lujingang", "updateTopLay1");
		if (isLoading) {
			if (updateButton != null) {
				showLoading();
				
				updateButton.setVisibility(View.GONE);
				updateTextView.setText(R.string.emergency_str282);
				
			}
		}
		
		
		new AsyncTask<Boolean, Boolean, Boolean>() {
			@Override
			protected Boolean doInBackground(Boolean... booleans) {
				boolean bool = false;
				SharedPreferences sharedPreferences = getSharedPreferences("xml" + Constants.account, MODE_PRIVATE);
				final List<ItemInfo> myXmls = EmergencyXmlManager.permissionCheckList.get(("" + AppSettings.separator).toLowerCase());
				
				if (myXmls != null) {
					Logger.log("lujingang", "deletefile7 myXmls.size=" + myXmls.size());
					// For each permission entry, the first selectable node with the same trimmed,
					// lowercased name is updated. needsUpdate is false only if the stored title
					// equals "" + the current title and the cached file exists. For example,
					// stored "v1" against title "v2", or a deleted file, sets needsUpdate and
					// bool. Nodes matched by no entry keep their flag.
					for (int c = 0; c < myXmls.size(); c++) {
						String fileName = "";
						try {
							fileName = sharedPreferences.getString(("permission_" + myXmls.get(c).getHint()).toLowerCase(), "");
						}
						catch (Exception e) {
						}
						myXmls.get(c).getContent();

						String filePath = "";
						try {
							filePath = URLEncoder.encode(("" + myXmls.get(c).getHint()).trim().toLowerCase(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/permission/" + filePath);

						
						for (int j = 0; j < EmergencyXmlManager.emergencyDistricts.size(); j++) {
							try {
								if (EmergencyXmlManager.emergencyDistricts.get(j).isSelectable()) {
									if (EmergencyXmlManager.emergencyDistricts.get(j).getName().trim().toLowerCase().equals(("" + myXmls.get(c).getHint()).trim().toLowerCase())) {
										if (fileName.equals(""+myXmls.get(c).getTitle())
												&& file.exists()
												) {
											EmergencyXmlManager.emergencyDistricts.get(j).setNeedsUpdate(false);
										}
										else {
											
											bool = true;
											EmergencyXmlManager.emergencyDistricts.get(j).setNeedsUpdate(true);
										}
										break;
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				
				// JNIMsgProxy.isEmergencyChanged is set to whether any node needs an update. The
				// returned flag only tells whether it changed, and onPostExecute does not read it.
				if (bool != JNIMsgProxy.isEmergencyChanged) {
					JNIMsgProxy.isEmergencyChanged = bool;
					return true;
				}
				else {
					return false;
				}
				
			}
			
			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// Applies the banner rule on the UI thread after the background pass.
				if (updateEmergencyLayout != null) {
					if (JNIMsgProxy.isEmergencyChanged && updateEmergencyLayout != null && !showAlertCrisis) {
						updateEmergencyLayout.setVisibility(View.VISIBLE);
					}
					else if (updateEmergencyLayout != null) {
						updateEmergencyLayout.setVisibility(View.GONE);
						
					}
				}
				super.onPostExecute(aBoolean);
			}
		}.execute();
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		// Removes pending messages and callbacks so none run after the screen is gone. The static
		// is cleared only while it still points at this instance, so a newer screen that replaced
		// it keeps working.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
		}
		if (messageHandler == ownHandler) {
			messageHandler = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		// Undoes onStop's isStop flag and marks this screen in JniRequestSender.sharedText again.
		JniRequestSender.sharedText = "DisastersActivity";
		Constants.isStop = false;
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so folders removed while the screen was away are created again.
		createDirectories();
		JniRequestSender.sharedText = "DisastersActivity";
		
		Constants.mContext = DisastersActivity.this;
		// Asks the dialog handler for code 16 one second later.
		if (BackgroundViewModel.dialogHandler != null) {
			BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
		}
		
		
		super.onResume();
		// finish() does not end this method, so the notice step below still runs.
		if (!Constants.isActive) {
			finish();
		}
		if (NoticeSender.handler != null) {
			Message message = new Message();
			// Resets the background unread count before sending code 5 to NoticeSender's handler.
			Constants.backgroundUnReadCount =0;
			message.what = 5;
			NoticeSender.handler.sendMessage(message);
		}
	}
	
	@Override
	protected void onStop() {
		// Set true here and back to false in onRestart and onCreate.
		Constants.isStop = true;
		super.onStop();
		
		
		
	}
}
