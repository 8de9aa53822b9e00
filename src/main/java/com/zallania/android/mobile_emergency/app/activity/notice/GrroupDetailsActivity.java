/*
 * Shows the details screen for one notice group, either internal or special, and handles its
 * actions: opening the member list, clearing history, deleting the group, and opening the group
 * editor. onCreate must call initViews before initHandler and setListeners, because those two read
 * groupId, isSpecialNotice and noticeGroup, which initViews sets. Slow work runs on
 * LoginActivity.threadPool or on new threads, and the results come back as numbered messages to
 * the static uiHandler on the main thread. The static fields groupMembers, uiHandler,
 * isSpecialNotice and pendingRequestId are shared with other code.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.db.SpecialNoticeDB;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.NoticeListDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.NoticeCleanupTask;
import logging.DebugLog;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GrroupDetailsActivity extends BaseActivity {
	TextView titleView;
	TextView editView;
	LinearLayout memberListLayout;
	RelativeLayout clearHistoryLayout;
	ImageView backButton;
	MediaMessage noticeGroup;
	/**
	 * Shared, static member list for the current group. It is filled by background loaders and
	 * replaced with an empty list on create, back and removal. When it is non-empty, editing a
	 * special group skips reloading.
	 */
	public static List<ProfileInfo> groupMembers = new ArrayList<ProfileInfo>();
	ProgressDialog processDialog;
	ProgressDialog loadingDialog;
	Button deleteGroupButton;
	/**
	 * Timestamps that debounce opening the editor for 3 seconds, in message codes 2 and 4
	 * respectively.
	 */
	long lastEditEventTime = 0;
	long lastCreateEventTime = 0;
	/**
	 * Set only by the special-group loader thread in initHandler, then read by message code 3 to
	 * show or hide the edit and delete controls.
	 */
	boolean isEditable = false;
	/**
	 * True while an internal group's details request is pending for the editor. Message code 2
	 * uses it to choose between opening the editor and saving the member list.
	 */
	boolean isStartEditActivity = false;
	/**
	 * Static so other code can post to this screen. It is set to null on every finishing path, and
	 * every sender here checks for null first.
	 */
	public static Handler uiHandler;
	ProgressDialog progressDialog;

	int groupId = 0;
	long creatorId = 0;
	/**
	 * Set in initViews from the intent. It selects specialGroups or internalGroups, and picks type
	 * 2 or type 1 for read-state and history requests.
	 */
	public static boolean isSpecialNotice;
	/**
	 * Reset to 0 in onCreate. It holds the id returned by the latest delete request.
	 */
	public static long pendingRequestId = 0;
	/**
	 * Last accepted edit click, used for a 2-second debounce.
	 */
	long lastClickTime = 0;
	/**
	 * Blocks a second history-clear job while one is running. The worker resets it after both
	 * success and failure.
	 */
	boolean isProcessing = false;

	/**
	 * Removes every locally stored notice of this group from the store chosen by isSpecialNotice.
	 * The id is passed as text, so group 12 becomes "12".
	 */
	public void updateGroupStatus(){
		NoticeDao dao = new NoticeDao();
		dao.deleteNoticesByGroup(groupId+"", isSpecialNotice);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_group_detalis_activity);
		// A fresh list on each creation, so members of a previously viewed group are not reused.
		groupMembers = new ArrayList<ProfileInfo>();
		Constants.mContext = this;
		pendingRequestId = 0;
		initViews();
		initHandler();
		setListeners();
		// When notice creation is unsupported, delete and edit are hidden whatever initViews
		// decided. Message code 3 applies the same check again.
		if(!BusinessConfig.isSupportNoticeCreate){
			deleteGroupButton.setVisibility(View.GONE);
			editView.setVisibility(View.GONE);
		}
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		/**
		 * 查看群聊成员列表
		 */
		memberListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrroupDetailsActivity.this,
						OrganizationGroupMemberListActivity.class);
				// The member list screen reads the group id from the "groupId" extra.
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
		});


		// Clearing history asks for confirmation first. On OK it shows processDialog and, on the
		// pool, marks notices read and clears history on the server side up to the newest local
		// notice id. It then deletes local notices and the group's download and record folders,
		// and posts 6 on success or 9 on failure.
		clearHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(GrroupDetailsActivity.this);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
						// processDialog is built in initHandler, so it already exists when this
						// listener can fire.
						if (processDialog != null && !processDialog.isShowing()) {
							processDialog.show();
						}
                        // If a clear is already running, confirming again only shows the dialog
                        // and starts no new work.
                        if(!isProcessing){
                            isProcessing = true;
                            LoginActivity.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        NoticeDao dao = new NoticeDao();
                                        // The highest stored notice id of the group is the upper
                                        // bound for both the read-state and the clear request.
                                        long nid = dao.getMaxNoticeId(groupId+"", isSpecialNotice);
                                        if(isSpecialNotice){
                                            com.zallania.jalsatec.handler.NoticeSender.setMessageReadState(groupId, 2, nid);
                                            com.zallania.jalsatec.handler.NoticeSender.clearNoticeHistory(groupId, nid, 2, true);
                                        }else{
											com.zallania.jalsatec.handler.NoticeSender.setMessageReadState(groupId, 1, nid);
											com.zallania.jalsatec.handler.NoticeSender.clearNoticeHistory(groupId, nid, 1, true);
                                        }
                                        updateGroupStatus();
                                        // The folder name ends with noticeGroup.getSize(). With
                                        // account "a" and size 5 the path is
                                        // <sd>/JalsaTec/a/organization/a/notice/download/5.
                                        File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization"
                                                + "/" + Constants.account+"/notice" + "/download/"+noticeGroup.getSize());
                                        File recordFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization"
                                                + "/" + Constants.account+"/notice" + "/record/"+noticeGroup.getSize());

                                        deleteNoticeFiles(GrroupDetailsActivity.this, file);
                                        deleteNoticeFiles(GrroupDetailsActivity.this, recordFile);
										// uiHandler may already be null if the screen finished
										// while the job ran; the result is then dropped.
										if(uiHandler != null){
											uiHandler.sendEmptyMessage(6);
										}
                                    } catch (Exception e) {
										if(uiHandler != null){
											uiHandler.sendEmptyMessage(9);
										}
                                    }
                                    isProcessing = false;
                                }
                            });
                        }
                    }
                });
                builder.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(getString(R.string.notice_str125));
                builder.setTitleRes(R.string.dialog_title);
                Dialog dialog = builder.buildAlertDialog();
                // Not cancelable, so only OK or cancel closes the confirmation.
                dialog.setCancelable(false);
                dialog.show();
            }
        });

		deleteGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline, only an error dialog with a single OK button is shown and no request is
				// sent.
				if(Constants.isOffline){
					MyMessageDialog.Builder builder= new MyMessageDialog.Builder(GrroupDetailsActivity.this);
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();

				}else{
					MyMessageDialog.Builder builder= new MyMessageDialog.Builder(GrroupDetailsActivity.this);
					builder.setTitle(getString(R.string.ORGNOTICE_emergency_str209));
					builder.setMessage(getString(R.string.ORGNOTICE_emergency_str208));
					builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							                                        // This spinner stays up until message code 1
							                                        // dismisses it.
							                                        progressDialog = new ProgressDialog(GrroupDetailsActivity.this);
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        progressDialog.setMessage(getString(R.string.ORGNOTICE_emergency_str224));
                                        progressDialog.show();
                                        if(isSpecialNotice){
                                            // The native proxy returns a request id. It is stored
                                            // in pendingRequestId and mapped in
                                            // NoticeSender.pendingMapAlt to the group id, both as
                                            // text, so request 77 for group 12 maps "77" to "12".
                                            pendingRequestId = JniRequestSender.msgProxy.special_notice_group_delete_req(groupId);
                                            com.zallania.jalsatec.handler.NoticeSender.pendingMapAlt.put(pendingRequestId+"", groupId+"");
                                        }else{
                                            pendingRequestId = JniRequestSender.msgProxy.internal_notice_group_delete_req(groupId);
                                            com.zallania.jalsatec.handler.NoticeSender.pendingMapAlt.put(pendingRequestId+"", groupId+"");
                                        }

						}
					});
					builder.setNegativeButtonRes(R.string.cancle, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.buildAlertDialog().show();
				}
			}
		});
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(Constants.isOffline){
					MyMessageDialog.Builder builder= new MyMessageDialog.Builder(GrroupDetailsActivity.this);
					builder.setMessageRes(R.string.network_error);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeHidden(true);
					builder.buildAlertDialog().show();

				}else{
					// 2-second debounce. A click at 1000 ms followed by one at 2500 ms differs by
					// 1500, which is not over 2000, so the second click is ignored.
					if (System.currentTimeMillis() - lastClickTime > 2000) {
						lastClickTime = System.currentTimeMillis();
						if(!isSpecialNotice){
							GroupMemberDB groupMemberDB = new GroupMemberDB();

							int getMembersCount = groupMemberDB.getMembersCount(Constants.account, groupId+"");
							// With no members stored locally, the details are requested and the
							// editor opens later from message code 2 when the reply arrives.
							if (getMembersCount==0) {
								progressDialog = new ProgressDialog(GrroupDetailsActivity.this);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.setMessage(getString(R.string.ORGNOTICE_emergency_str224));
								progressDialog.show();
								isStartEditActivity=true;
								JniRequestSender.msgProxy.internal_notice_group_details_req(groupId);
							}else{
								Logger.log("mtaylor", "isStartEditActivity");
								isStartEditActivity=false;
								Intent intent = new Intent();
								intent.setClass(GrroupDetailsActivity.this, CreateNoticeGroupActivity.class);
								intent.putExtra("isEdit", true);
								intent.putExtra("type", 1);
								Bundle bundle = new Bundle();
								bundle.putInt("id", groupId);
								// Refreshes noticeGroup from the cache. It can be null, in which
								// case no name is passed.
								noticeGroup = BackgroundViewModel.internalGroups.get(groupId+"");
								if(noticeGroup!=null){
									intent.putExtra("name", noticeGroup.getName());
								}
								bundle.putInt("id", groupId);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								finish();
							}
						}else{
							// Special group with members already loaded, for example by the
							// initHandler thread: post 5 to show loading, then 4 to open the
							// editor.
							if (groupMembers != null && groupMembers.size() > 0) {
								new Thread() {
									public void run() {
										if (uiHandler != null) {
											uiHandler.sendEmptyMessage(5);
										}

										Message msg = new Message();
										msg.what = 4;
										Bundle b = new Bundle();
										msg.setData(b);
										if (uiHandler != null) {
											uiHandler.sendMessage(msg);
										}
										super.run();

									}
								}.start();
							} else {
								final File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization"
										+ "/" + Constants.account+"/xml" + "/group_members/"+groupId+".xml");

								new Thread() {
									public void run() {
										EmergencyXmlManager nxm = new EmergencyXmlManager();
										Logger.log("mtaylor", "file.exists="+file.exists());
										// The static list is replaced before loading, so readers
										// never see a mix of old and new members.
										groupMembers = new ArrayList<ProfileInfo>();
										GroupMemberDao2 dao = new GroupMemberDao2();

										String version = dao.getVersion(Constants.account, groupId+"");
										// The version stored for the group is compared with
										// noticeGroup.getExpireTime() as text. A stored "100"
										// against an expire time of 120 triggers a download and
										// parse; a match reads the members from the database only.
										if(noticeGroup!=null&&(version ==null||!version.equals(noticeGroup.getExpireTime()+""))){
            		            			try {
            		            				String xmlUrl = noticeGroup.getUrl();
												// The expire time is narrowed to int for the
												// download call.
												nxm.downloadNoticeMembersXml(xmlUrl, 1, groupId, (int)noticeGroup.getExpireTime());
												nxm.readAdminUsersXml(groupId+"", noticeGroup.getExpireTime()+"", file);
												List<ProfileInfo> list = dao.getMembers(Constants.account, groupId+"");
												groupMembers.addAll(list);
											} catch (NumberFormatException e) {
												e.printStackTrace();
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
            		            		}else{
            		            			try {
            		            				List<ProfileInfo> list = dao.getMembers(Constants.account, groupId+"");
            		            				groupMembers.addAll(list);
            		            			} catch (Exception e) {
            		            			}
            		            		}

										if (uiHandler != null) {
											uiHandler.sendEmptyMessage(5);
										}
										Message msg = new Message();
										msg.what = 4;
										Bundle b = new Bundle();
										msg.setData(b);
										if (uiHandler != null) {
											uiHandler.sendMessage(msg);
										}
										super.run();
									};
								}.start();

							}
						}
					}
				}
			}
		});
	}

	/**
	 * Renames the file to a sibling named with the current milliseconds and then deletes that
	 * renamed file, returning the result of delete. If the rename fails, the new path does not
	 * exist, so delete returns false and the file stays. A null argument returns false.
	 */
	public static boolean deleteFile(File sPath) {
        if (sPath != null) {
            String newPath = sPath.getParent()+ File.separator+ System.currentTimeMillis();
            File to = new File(newPath);
            sPath.renameTo(to);
            return to.delete();
        }
        return false;

    }
	/**
	 * Removes files only. A file is passed to deleteFile; a directory is walked through its
	 * children, while directories themselves, including the one given, are kept. A path that does
	 * not exist matches neither branch and nothing happens.
	 */
	private void deleteRecursively(File file){
        if(file.isFile()){
           deleteFile(file);
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            // listFiles returns null on an I/O error, so both null and an empty folder end the
            // walk.
            if(childFile == null || childFile.length == 0){
                return;
            }
            for(int i=0;i<childFile.length;i++){
                deleteRecursively(childFile[i]);
            }
        }
    }
	/**
	 * list holds listCnt 8-byte member ids back to back, and each is converted with
	 * ByteUtil.byteToLong and stored as the bio text. For listCnt 2, 16 bytes are read and the
	 * second id comes from bytes 8 to 15. Id 0 is named "Administrator", and others get an empty
	 * name.
	 */
	public void saveMemberList(int listCnt,byte[] list,String id){
		List<ProfileInfo> userms = new ArrayList<ProfileInfo>();
				 
				for (int i = 0; i < listCnt; ++i) {
					ProfileInfo userm = new ProfileInfo();
					byte[] id1 = new byte[8];
					System.arraycopy(list, i * 8, id1, 0, 8);
					long aid = ByteUtil.byteToLong(id1);
					userm.setBio(aid+"");
					if (aid == 0) {
						userm.setName("Administrator");
					}else{
						userm.setName("");
					}
					
					userms.add(userm);
				}
		
		try {
			
		
		// Writes only when Constants.mContext is set. The group's stored members are removed and
		// then the new list is inserted, replacing them. Any exception is swallowed; if removal
		// throws, nothing is inserted.
		if (com.zallania.jalsatec.utils.Constants.mContext != null) {
			GroupMemberDB	groupMemberDB =new GroupMemberDB();
			groupMemberDB.removeMember(Constants.account,id);
			groupMemberDB.insertMembers(userms, Constants.account,id);
		}
		}catch (Exception e){}


	}
 
	
	/**
	 * All screen updates arrive here by message code. 1 is the delete reply (byte "result", 1
	 * means success, plus boolean "isSpecial"). 2 is a group details reply. 3 means editability is
	 * known. 4 opens the editor. 5 shows the loading dialog. 6 means history was cleared. 7 means
	 * the group was removed. 8 is a timeout. 9 means clearing history failed.
	 */
	public void initHandler() {
		// The spinner used by history clearing. It cannot be cancelled by the user and is
		// dismissed by codes 6 and 9.
		processDialog = new ProgressDialog(this);
        processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processDialog.setIndeterminate(true);
        processDialog.setCancelable(false);
        processDialog.setMessage(getString(R.string.ORGNOTICE_emergency_str411));
		// Created with no arguments inside onCreate, so the handler is bound to the main thread's
		// looper and every code below runs on the UI thread.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					byte result = msg.getData().getByte("result");
					if (result == 1) {
                        // Local cleanup after a successful delete runs on the pool. It removes the
                        // group's notices, its blob data, its list rows and cached entry, and its
                        // download and record folders. Any failure stops the cleanup silently.
                        LoginActivity.threadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    NoticeDao dao = new NoticeDao();
                                    dao.deleteNoticesByGroup(groupId+"", isSpecialNotice);
                                    BlobDataDao blobdao = new BlobDataDao();
                                    blobdao.deleteById(groupId+"");
                                    if(isSpecialNotice){
                                        // noticeGroup is reloaded from the cache. The list rows
                                        // and the cache entry are removed only when the group is
                                        // still cached.
                                        noticeGroup = BackgroundViewModel.specialGroups.get(groupId+"");
                                        if(noticeGroup!=null){
                                            try {
                                                new SpecialNoticeDB().deleteByGroup(groupId+"");
                                            } catch (Exception e) {
                                            }
                                            BackgroundViewModel.specialGroups.remove(groupId+"");
                                        }
                                    }else{
                                        noticeGroup = BackgroundViewModel.internalGroups.get(groupId+"");
                                        if(noticeGroup!=null){
                                            try {
                                                new NoticeListDao().deleteByGroupId(groupId+"");
                                            } catch (Exception e) {
                                            }
                                            BackgroundViewModel.internalGroups.remove(groupId+"");
                                        }
                                    }

                                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization"
                                            + "/" + Constants.account+"/notice" + "/download/"+noticeGroup.getSize());
                                    File recordFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization"
                                            + "/" + Constants.account+"/notice" + "/record/"+noticeGroup.getSize());


                                    deleteNoticeFiles(GrroupDetailsActivity.this, file);
                                    deleteNoticeFiles(GrroupDetailsActivity.this, recordFile);
                                } catch (Exception e) {
                                }
                            }
                        });

						// For internal groups, the task with id -1049 is cancelled and started
						// again.
						boolean isSpecial = msg.getData().getBoolean("isSpecial");
						if(!isSpecial){
							TaskHandler.cancelTask(-1049);
	                		TaskHandler.startTask(-1049);
						}
						Toast.makeText(GrroupDetailsActivity.this,
								R.string.ORGNOTICE_emergency_str210, Toast.LENGTH_SHORT)
								.show();
						// finish comes before clearing uiHandler, so later posts from background
						// threads are dropped by their null checks.
						finish();
						uiHandler = null;
					}else{
						Toast.makeText(GrroupDetailsActivity.this,
								R.string.ORGNOTICE_emergency_str211, Toast.LENGTH_SHORT)
								.show();
					}
				}else if(msg.what == 2){
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A details reply while an edit is pending opens the editor, debounced by 3
					// seconds, and passes the reply's own data bundle with the group id added.
					if(isStartEditActivity){
						if (System.currentTimeMillis() - lastEditEventTime > 3000) {
							lastEditEventTime = System.currentTimeMillis();
							Logger.log("mtaylor", "isStartEditActivity");
							isStartEditActivity=false;
							Intent intent = new Intent();
							intent.setClass(GrroupDetailsActivity.this, CreateNoticeGroupActivity.class);
							intent.putExtra("isEdit", true);
							intent.putExtra("type", 1);
							Bundle bundle = msg.getData();
							
							if(isSpecialNotice){
								MediaMessage group = BackgroundViewModel.specialGroups.get(groupId+"");
								if(group!=null){
									intent.putExtra("name", group.getName());
								} 
							}else{
								MediaMessage group = BackgroundViewModel.internalGroups.get(groupId+"");
								if(group!=null){
									intent.putExtra("name", group.getName());
								}
							}
							bundle.putInt("id", groupId);
							intent.putExtra("bundle", bundle);
							startActivity(intent);
							finish();
						}
					}else{
						// With no pending edit, an internal group's reply is saved as its member
						// list. The member list screen refreshes only if the reply's id equals
						// groupId, so a reply for group 7 while viewing 12 is saved but triggers
						// no refresh.
						if(!isSpecialNotice){
							Bundle b = msg.getData();
							int listCnt = b.getInt("listCnt");
							byte[] list = b.getByteArray("list");
							int id = b.getInt("id");
							saveMemberList(listCnt, list, id+"");
							if (id==groupId&& OrganizationGroupMemberListActivity.handler != null) {
								OrganizationGroupMemberListActivity.handler.sendEmptyMessage(1);
							}
						}
					}
				}else if(msg.what == 3){
					// Edit and delete are visible only when the loader found this user editable
					// and notice creation is supported.
					if(isEditable&&BusinessConfig.isSupportNoticeCreate){
						deleteGroupButton.setVisibility(View.VISIBLE);
						editView.setVisibility(View.VISIBLE);
					}else{
						deleteGroupButton.setVisibility(View.GONE);
						editView.setVisibility(View.GONE);
					}
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (OrganizationGroupMemberListActivity.handler != null) {
						OrganizationGroupMemberListActivity.handler.sendEmptyMessage(1);
					}
				}else if(msg.what == 4){
					if (loadingDialog != null
							&& loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}

					// Opens the editor, debounced by 3 seconds. Special groups also get type 2 and
					// the creator name; internal groups get no type extra here.
					if (System.currentTimeMillis() - lastCreateEventTime > 3000) {
						lastCreateEventTime = System.currentTimeMillis();
						Intent intent = new Intent();
						intent.setClass(GrroupDetailsActivity.this,
								CreateNoticeGroupActivity.class);
						intent.putExtra("isEdit", true);
						Bundle bundle = new Bundle();
						if(isSpecialNotice){
							MediaMessage group = BackgroundViewModel.specialGroups.get(groupId+"");
							if(group!=null){
								intent.putExtra("name", group.getName());
							}
						}else{
							MediaMessage group = BackgroundViewModel.internalGroups.get(groupId+"");
							if(group!=null){
								intent.putExtra("name", group.getName());
							}
						}
						bundle.putInt("id", groupId);
						if(isSpecialNotice){
							// The signature bytes are turned into text with the default charset
							// and trimmed; the name is empty when noticeGroup or its signature is
							// missing.
							String creatorName = noticeGroup!=null&&noticeGroup.getSignature()!=null?new String(noticeGroup.getSignature()).trim():"";
							intent.putExtra("aliaName",creatorName);
							intent.putExtra("type", 2);
						}
						intent.putExtra("bundle", bundle);
						Logger.log("mtaylor", "clear data");
						startActivity(intent);
						finish();
					}
				}else if(msg.what == 5){
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
				}else if(msg.what == 6){
                    if (processDialog != null && processDialog.isShowing()) {
                        processDialog.dismiss();
                    }
					// After history is cleared, the screen leaves through onBackPressed, which
					// reopens the send screen when the group is still cached.
					onBackPressed();
				}else if(msg.what == 7){
					Toast.makeText(MyApplication.getInstance(), R.string.ORGNOTICE_emergency_str254, Toast.LENGTH_SHORT).show();
					groupMembers = new ArrayList<ProfileInfo>();
					finish();
					uiHandler = null;
				}else if(msg.what == 8){
					try{
						// The timeout toast appears only if loading was still showing, so a
						// timeout that arrives after loading finished is silent.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							Toast.makeText(MyApplication.getInstance(), R.string.timeout_info, Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){}
				}else if(msg.what == 9){
					if (processDialog != null && processDialog.isShowing()) {
						processDialog.dismiss();
					}
					Toast.makeText(GrroupDetailsActivity.this, R.string.ORGNOTICE_emergency_str211, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};

		// Built before the loader thread below starts, so that thread's code 3 can dismiss it and
		// later code 5 messages can show it.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(getString(R.string.emergency_str41));
		// Internal groups need no loading here; the member list screen is only asked to refresh.
		if(!isSpecialNotice){
			if (OrganizationGroupMemberListActivity.handler != null) {
				OrganizationGroupMemberListActivity.handler.sendEmptyMessage(1);
			}
		}else{
			// Special groups of groupType 1 load their members in the background, then decide
			// whether this user may edit.
			if(InternalNoticeSendActivity.groupType == 1){
				loadingDialog.show();
				new Thread(){
					public void run() {
						final File f = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization"
								+ "/" + Constants.account+"/xml" + "/group_members");
						if (!f.exists()) {
							f.mkdirs();
						}
						 final File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+"/organization"
									+ "/" + Constants.account+"/xml" + "/group_members/"+groupId+".xml");
						EmergencyXmlManager nxm = new EmergencyXmlManager();
						groupMembers = new ArrayList<ProfileInfo>();
						GroupMemberDao2 dao = new GroupMemberDao2();
	            		   
	            		String version = dao.getVersion(Constants.account, groupId+"");
	            		if(noticeGroup!=null&&(version ==null||!version.equals(noticeGroup.getExpireTime()+""))){
	            			try {
	            				String xmlUrl = noticeGroup.getUrl();
								nxm.downloadNoticeMembersXml(xmlUrl, 1, groupId, (int)noticeGroup.getExpireTime());
								nxm.readAdminUsersXml(groupId+"", noticeGroup.getExpireTime()+"", file);
								List<ProfileInfo> list = dao.getMembers(Constants.account, groupId+"");
								groupMembers.addAll(list);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
	            		}else{
	            			try {
	            				List<ProfileInfo> list = dao.getMembers(Constants.account, groupId+"");
	            				groupMembers.addAll(list);
	            			} catch (Exception e) {
	            			}
	            		}
						
						
						DebugLog.log("mtaylor", "readmember3");
						if (groupMembers.size()>0) {
							Logger.log("mtaylor", "InternalNoticeSendActivity.allMembers.size()");
							for (int i = 0; i < groupMembers.size(); i++) {
								ProfileInfo profileInfo = groupMembers.get(i);
								// The first member whose getSid2() equals
								// BusinessLoginActivity.lastTime as text decides: getGender() of 1
								// sets isEditable, and any other value clears it. With no match,
								// isEditable keeps its initial false.
								if (profileInfo.getSid2().equals(BusinessLoginActivity.lastTime+"")) {
									Logger.log("mtaylor", "readmember4 member.getEditauth()="+profileInfo.getGender());
									if (profileInfo.getGender()==1) {
										isEditable = true;
									}else{
										isEditable = false;
									}
									break;
								}
							}

						}
						
						// Code 3 is posted even when loading failed, so the loading dialog is
						// always dismissed.
						if (uiHandler != null) {
							uiHandler.sendEmptyMessage(3);
						}
						Logger.log("mtaylor", "readmember4 isEditable="+isEditable);
						super.run();
					};
				}.start();
				Logger.log("mtaylor", "readmember5");
			}
		}
	}
	

	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.tv_common_title);
		editView = (TextView) findViewById(R.id.tv_send);
		editView.setVisibility(View.GONE);
		titleView.setText(R.string.ORGNOTICE_emergency_str204);
		editView.setText( R.string.Edit);
		memberListLayout = (LinearLayout) findViewById(R.id.linelay_memberlist);
		clearHistoryLayout = (RelativeLayout) findViewById(R.id.lay_clear_history);
		// The launching intent must carry a "bundle" extra with an int "id"; the group id comes
		// from there.
		int relativeid = getIntent().getBundleExtra("bundle").getInt("id");
		groupId = relativeid;
		isSpecialNotice = getIntent().getBooleanExtra("isSpecialNotice",false);
		Logger.log("mtaylor", "groupId="+groupId);
		if(isSpecialNotice){
			noticeGroup = BackgroundViewModel.specialGroups.get(groupId+"");
		}else{
			noticeGroup = BackgroundViewModel.internalGroups.get(groupId+"");
		}
		// A blank MediaMessage stands in when the group is not cached, so the getters below have
		// an object to call.
		if(noticeGroup == null){
			noticeGroup = new MediaMessage();
		}
		Logger.log("mtaylor", "isSpecial="+isSpecialNotice);
		deleteGroupButton = (Button) findViewById(R.id.delete_group_btn);
		// The creator id is decoded from the group's data bytes. Delete stays visible only when it
		// equals BusinessLoginActivity.lastTime.
		creatorId = ByteUtil.byteToLong(noticeGroup.getData());
		if (creatorId != BusinessLoginActivity.lastTime){
			deleteGroupButton.setVisibility(View.GONE);
		}
		// For special groups, the member list shows only for groupType 1, and otherwise delete is
		// also hidden. For internal groups, only the creator sees delete and edit.
		if(isSpecialNotice){
			if(InternalNoticeSendActivity.groupType == 1){
				memberListLayout.setVisibility(View.VISIBLE);
			}else{
				memberListLayout.setVisibility(View.GONE);
				deleteGroupButton.setVisibility(View.GONE);
			}
		}else{
			if (BusinessLoginActivity.lastTime == creatorId) {
				deleteGroupButton.setVisibility(View.VISIBLE);
				editView.setVisibility(View.VISIBLE);
			} else{
				deleteGroupButton.setVisibility(View.GONE);
				editView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Orders ProfileInfo by name ignoring case, by lowercasing both names, so "bob" sorts before
	 * "Carl". It casts raw objects, so it accepts ProfileInfo only.
	 */
	class NameComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			ProfileInfo p1 = (ProfileInfo) o1;
			ProfileInfo p2 = (ProfileInfo) o2;
			return p1.getName().toLowerCase()
					.compareTo(p2.getName().toLowerCase());
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		MediaMessage group = null;
		if(isSpecialNotice){
			group = BackgroundViewModel.specialGroups.get(groupId+"");
		}else{
			group = BackgroundViewModel.internalGroups.get(groupId+"");
		}
		if(group == null){
			group = new MediaMessage();
		}else{
			intent.putExtra("groupId", groupId+"");
			intent.putExtra("noticeReceiver", group);
			intent.putExtra("isSpecialNotice", group.isDeleted());
			try {
				// The name comes from the raw name bytes in the default charset; a failure only
				// omits the name extra.
				intent.putExtra("name", new String(group.getNameBytes()));
			} catch (Exception e) {}
			intent.setClass(
					GrroupDetailsActivity.this,
					InternalNoticeSendActivity.class);
			startActivity(intent);
		}
		groupMembers=new ArrayList<ProfileInfo>();
		finish();
		uiHandler = null;
		super.onBackPressed();
	}

	/**
	 * Static entry point so pool runnables can delete folders through an activity instance's
	 * deleteRecursively.
	 */
	static void deleteNoticeFiles(
            GrroupDetailsActivity activity, File file) {
        activity.deleteRecursively(file);
    }

	@Override
	protected void onRestart() {
		// Registers this screen as the current context again and clears the stop flag that onStop
		// sets.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		// Asks the shared dialog handler to process message 16 one second from now.
		if(BackgroundViewModel.dialogHandler!=null){
			BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16,1000);
		}
		super.onResume();
		// Closes the screen if NoticeCleanupTask has recorded this group as deleted while it was
		// in the background.
		if(NoticeCleanupTask.deletedIds.get(groupId+"")!=null){
			groupMembers = new ArrayList<>();
			finish();
		}
    	if(!Constants.isActive){
    		finish();
    	}
    	// The background unread count is reset to 0 before message 5 is sent to the kick-off
    	// handler.
    	if(com.zallania.jalsatec.handler.NoticeSender.kickOffHandler!=null){
    		Message msg = new Message();
    		Constants.backgroundUnReadCount = 0;
    		msg.what = 5;
    		com.zallania.jalsatec.handler.NoticeSender.kickOffHandler.sendMessage(msg);
    	}
	}

	@Override
	protected void onStop() {
		// Marks the app as stopped; onRestart clears the flag.
		Constants.isStop = true;
		super.onStop();
	}

}
