/*
 * Turns messages posted to this handler into updates of a TipTypeActivity, choosing the work by
 * msg.what. The server replies for sending a tip, uploading its files, listing groups and loading
 * process info all arrive as a byte array in the Bundle. That array holds a two-byte item count,
 * then items of one seq byte, a two-byte length and that many data bytes. The handler shares state
 * with the activity's fields and with static fields of TipTypeActivity, ChatActivity, Constants
 * and MainActivity, so messages depend on each other. what 1 stores tipId and tipBytes, which what
 * 2 and what 3 later read. what 23 fills requestTipMap, which what 13 uses to find the tip id for
 * its reply.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.TipDraftDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.support.TipFileParser;
import com.zallania.support.RosterXmlReader;
import logging.Logger;
import logging.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
 * creates it. In practice that is the activity's UI thread, which is why every branch can touch
 * views and dialogs directly.
 */
class MessageHandler extends Handler {
	/**
	 * Set once in the constructor. Every branch reads and writes this activity's fields, so the
	 * handler must not outlive the activity it was created for.
	 */
	TipTypeActivity activity;

	MessageHandler(TipTypeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The send-tip reply. The Bundle carries "len", the raw "data" bytes and the request "seq"
		// that is matched against tipSendId and lastRequestId below.
		if(msg.what==1){//sendtip
			//send tip response;
			Bundle bundle = msg.getData();
			short len = bundle.getShort("len");
			byte[] sendResBytes = bundle.getByteArray("data");
			int seqTipSeq = bundle.getInt("seq");
			// Started before parsing. It is cancelled again at the upload step only when the reply
			// is a success for the current send and carries a file URL; otherwise it stays
			// started.
			TaskHandler.startTask(-1019);
			int index = 0;
			// Defaults to the failure code, so a reply with len 0, no items, or no seq 1 item
			// takes the failure branch.
			int result = 2;//fail
			String filePath = null;
			// Offsets example: with a count of 2, the first item's seq byte is at 2 and its length
			// at 3–4. If that length is 4, its data fills 5–8, and the next item's seq byte is at
			// 9.
			if(len > 0){
				byte[] countBytes = new byte[2];
				System.arraycopy(sendResBytes, 0, countBytes, 0, 2);
				int itemNum = ByteUtil.bytesToShort(countBytes, 0);
				if(itemNum > 0){
					index += 2;
					for(int i=0;i<itemNum;i++){
						byte[] seqBytes = new byte[1];
						System.arraycopy(sendResBytes, index, seqBytes, 0, 1);									
						byte seq = seqBytes[0];//itemSeq
						index += 1;
						
						//len
						byte[] lenBytes = new byte[2];
						System.arraycopy(sendResBytes, index, lenBytes, 0, 2);									
						int nlen = ByteUtil.bytesToShort(lenBytes, 0);
						index += 2;
						
						//data
						byte[] sendNResBytes = new byte[nlen];
						// The copy and the index advance happen before the nlen check, so a
						// zero-length item is skipped by the switch but still consumes its three
						// header bytes.
						System.arraycopy(sendResBytes, index, sendNResBytes, 0, nlen);
						index += nlen;
						if(nlen>0){
							// Seq values not listed here, for example 8, fall through the switch,
							// but their bytes have already been stepped over.
							switch(seq){
							case 1://sendResResult
								// Only 1 and 2 have branches below. Any other value dismisses the
								// loading dialog and then does nothing more.
								result = ByteUtil.bytesToInt(sendNResBytes, 0);
								Logger.log("jdoe", "result:"+result);
								break;
							case 2://sendResReportId
								// tipBytes keeps the raw data so that what 3 can later derive
								// currentTipId from it. An entry in pendingTipIds stored under the
								// request sequence is moved to a key of the new tipId, but only if
								// such an entry existed.
								activity.tipId = ByteUtil.bytesToLong(sendNResBytes, 0);
								Logger.log("jdoe", "tipId1:"+activity.tipId + "msgseq="+seqTipSeq);
								String getTipId = TipTypeActivity.pendingTipIds.get(seqTipSeq+"");
								if(getTipId!=null){
									Logger.log("jdoe", "tipId2:"+activity.tipId + "msgseq="+seqTipSeq);
									TipTypeActivity.pendingTipIds.remove(seqTipSeq+"");
									TipTypeActivity.pendingTipIds.put(activity.tipId+"", activity.tipId+"");
								}
								activity.tipBytes = sendNResBytes;
								break;
							case 3://sendResFileUrl
								// A non-empty URL here is what starts TipFileUploadThread further
								// down, and only when the reply matches the current send.
								filePath = ByteUtil.getStringFromByteArray(sendNResBytes, 0, nlen);
								Logger.log("jdoe", "fileUrl:"+filePath);
								break;
							case 4://sendResFileToken
								// Items 4 to 7 are only decoded and logged; nothing outside this
								// block reads them.
								String fileToken = ByteUtil.getStringFromByteArray(sendNResBytes, 0, nlen);
								Logger.log("jdoe", "fileToken length:"+fileToken.length());
								break;
							case 5://sendResGroupId
								long sendResGroupId = ByteUtil.bytesToLong(sendNResBytes, 0);
								Logger.log("jdoe", "sendResGroupId:"+sendResGroupId);
								break;
							case 6://sendResMessageType
								byte sendResMessageType = sendNResBytes[0];
								Logger.log("jdoe", "sendResMessageType:"+sendResMessageType);
								break;
							case 7://sendResPCFlag
								long sendResPCFlag = ByteUtil.bytesToLong(sendNResBytes, 0);
								Logger.log("jdoe", "sendResPCFlag:"+sendResPCFlag);
								break;
							case 9://sendResTime
								// The same server value is written to both the send time and the
								// server time of the tip being resent. This only happens when
								// reSendTip exists.
								int sendResTime = ByteUtil.bytesToInt(sendNResBytes, 0);
								Logger.log("rsmith", "sendResTime:" + sendResTime);
								if (activity.reSendTip!=null) {
									activity.reSendTip.setSendTime(sendResTime);
									activity.reSendTip.setServerTime(sendResTime);
								}
								break;

							}
						}
					}
				}
			}

            // Dismissed whatever the result, before the success and failure branches run.
            if (activity.loadingDialog!=null) {
                if (activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
            }

			DebugLog.log("SendTip res", "msgseq="+seqTipSeq+"seqTipSeq="+TipTypeActivity.tipSendId+"result="+result);
			if(result == 1){//success
				// Started on every success, including replies whose sequence matches neither
				// tipSendId nor lastRequestId.
				AttachmentCopyThread attachmentCopyThread = new AttachmentCopyThread(this);
				attachmentCopyThread.start();
				Logger.log("jdoe", "SendTip res msgseq="+seqTipSeq+"seqTipSeq="+TipTypeActivity.tipSendId);
				// Only the reply to the latest send updates the stored message and starts the
				// upload. A reply to an earlier request only prunes the form or closes the
				// activity.
				if(seqTipSeq == TipTypeActivity.tipSendId){
					if(activity.reSendTip!=null){
						// The report id and message id both become the server tipId. Send state 2
						// is then written through MessageDao for the current account.
						MainActivity.sentTipIds.put(activity.tipId+"", "");
						activity.reSendTip.setReportId(activity.tipId);
						activity.reSendTip.setMessageId(activity.tipId);
                        activity.reSendTip.setSendState(2);
						MessageDao messageDao = new MessageDao();
						messageDao.updateMessage(activity.reSendTip,Constants.account);
					}
					// An empty or missing URL means no upload thread, and task -1019 is not
					// cancelled.
					if(filePath!=null && !filePath.equals("")){
						TaskHandler.cancelTask(-1019);
						TipFileUploadThread tipFileUploadThread = new TipFileUploadThread(this, filePath, seqTipSeq);
						tipFileUploadThread.start();
					}
				}else if(seqTipSeq == TipTypeActivity.lastRequestId){
	                if(activity.loadingDialog!=null){
	                        if(activity.loadingDialog.isShowing()){
	                        	activity.loadingDialog.dismiss();
	                        }
	                }
					//有过新发送任务,但本次result已经是success
					if(activity.lastTipId == 0){
						//非回报流程
						if(activity.sendText!=null){
							activity.sendText.setVisibility(View.INVISIBLE);
						}
						if(activity.tipOptions!=null){
							// Removes every option whose tag is not "Result". The i-- steps back
							// after each removal so the shifted element is still checked. Example:
							// tags [A, Result, B] become [Result] after A is removed at i=0,
							// Result is kept at the re-checked 0, and B is removed at i=1.
							for (int i = 0; i < activity.tipOptions.size(); i++) {
								if(!activity.tipOptions.get(i).getTag().equals(
										"Result")){
									activity.tipOptions.remove(i);
									i--;
								}
							}
						}
						// needResult is set and the options are pruned before refreshLayout, so
						// the refresh sees both changes.
						activity.needResult = true;
						if (activity.reportAdapter!=null) {
							activity.reportAdapter.refreshLayout();
						}
						// The cache key is the tip name trimmed and lowercased. The draft row is
						// deleted by account, that name and the current group id. Any exception,
						// such as a null currentTip, is swallowed and leaves the draft in place.
						try{
							String tipName5 = TipTypeActivity.currentTip.getTipName().trim().toLowerCase();
			                TipTypeActivity.cachedTips.remove(tipName5);
							TipDraftDao tipDraftDao2 = new TipDraftDao();
			                tipDraftDao2.deleteTipDraft(Constants.account, tipName5, (ChatActivity.currentGroup2.getGroupId()+""));
						}catch (Exception e1){
						}
					}else{
						//回报流程
						TipTypeActivity.currentTipId = 0;
						// When lastTipId is non-zero, the activity closes instead of being
						// reshaped, and the static handler reference is cleared.
						activity.finish();
						TipTypeActivity.uiHandler = null;
					}
				}
			}else if(result == 2){//fail
				// loadingCancelled and the uploadRequestId reset happen only when the tip loading
				// dialog was actually showing.
				try {
                    if(activity.tipLoadingDialog!=null){
                            if(activity.tipLoadingDialog.isShowing()){
                                 activity.tipLoadingDialog.dismiss();
                                 activity.loadingCancelled = true;
     							TipTypeActivity.uploadRequestId = 0;
                            }
                    }
                    if(activity.loadingDialog!=null){
                            if(activity.loadingDialog.isShowing()){
                            	activity.loadingDialog.dismiss();
                            }
                    }  
                      
                    // The dialog is shown only while Constants.mContext is a TipTypeActivity. The
                    // message comes from sendTypes by request sequence: "1", "2" and "3" each pick
                    // their own string, and any other or missing value uses str24.
                    Context context = Constants.mContext;
                    if(context!=null && context instanceof TipTypeActivity){
                                String tipTypeString = TipTypeActivity.sendTypes.get(seqTipSeq+"");
                                String strDialog1 = null;
                                if (tipTypeString!=null) {
                                        if (tipTypeString.equals("1")) {
                                                strDialog1 =  activity.getString(R.string.TipTypeActivity_str35);
                                        }else if (tipTypeString.equals("2")) {
                                                strDialog1 =  activity.getString(R.string.TipTypeActivity_str34);
                                        }else if (tipTypeString.equals("3")) {
                                                strDialog1 =  activity.getString(R.string.TipTypeActivity_str36);
                                        }else {
                                                strDialog1 =  activity.getString(R.string.TipTypeActivity_str24);
                                        }
                                }else {
                                        strDialog1 =  activity.getString(R.string.TipTypeActivity_str24);
                                }
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
				                        activity);
				                builder.setMessageText(strDialog1);
				                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.ok,new CancelDismissListener(this));
                                builder.create().show();
                    }
                }catch (Exception e){

                }
				
			}
		} else if(msg.what==2){
			//send tip attachment files response;
			Bundle bundle = msg.getData();
			// The attachment-upload reply, parsed with the same count and item layout as what 1.
			// Here seq 3 is the group id and seq 4 the message type.
			short len = bundle.getShort("len");
			byte[] sendResBytes = bundle.getByteArray("data");
			int index = 0;
			int result = 2;//fail
			if(len > 0){
				byte[] countBytes = new byte[2];
				System.arraycopy(sendResBytes, 0, countBytes, 0, 2);
				int itemNum = ByteUtil.bytesToShort(countBytes, 0);
				if(itemNum > 0){
					index += 2;
					for(int i=0;i<itemNum;i++){
						byte[] seqBytes = new byte[1];
						System.arraycopy(sendResBytes, index, seqBytes, 0, 1);									
						byte seq = seqBytes[0];//itemSeq
						index += 1;
						
						//len
						byte[] lenBytes = new byte[2];
						System.arraycopy(sendResBytes, index, lenBytes, 0, 2);									
						int nlen = ByteUtil.bytesToShort(lenBytes, 0);
						index += 2;
						
						//data
						byte[] sendNResBytes = new byte[nlen];
						System.arraycopy(sendResBytes, index, sendNResBytes, 0, nlen);
						index += nlen;
						if(nlen>0){
							switch(seq){
							case 1://sendResResult
								result = ByteUtil.bytesToInt(sendNResBytes, 0);
								// A result of 2 returns from handleMessage at once, so the tip
								// loading dialog below is not dismissed and super.handleMessage is
								// not called.
								if(result == 1){//success
								}else if(result == 2){//fail
									return;
								}
								break;
							case 2://sendResReportId
								long sendReportId = ByteUtil.bytesToInt(sendNResBytes, 0);
								break;
							case 3://sendResGroupId
								long sendResGroupId = ByteUtil.bytesToLong(sendNResBytes, 0);
								break;
							case 4://sendResMessageType
								long sendResMessageType = ByteUtil.bytesToLong(sendNResBytes, 0);
								break;
							}
						}
					}
				}
			}
			// Reached for success, for a missing result and for unknown results alike. Only the
			// early return for 2 skips it.
			if(activity.tipLoadingDialog!=null){
				if(activity.tipLoadingDialog.isShowing()){
					 activity.tipLoadingDialog.dismiss();
					 activity.loadingCancelled = true;
						TipTypeActivity.uploadRequestId = 0;
				}
			}
			TaskHandler.startTask(-1019);
			if(result == 1){//success
				try {
					// Example path: account "a", group 5 and tipId 42 give
					// <sd>/JalsaTec/a/5/tips/42.tip. Both that cached copy and the file at
					// tipFilePath are deleted.
					String oldPath11 = FileUtils.getSDPath()
							+ "/JalsaTec/" + Constants.account + "/"
							+ ChatActivity.currentGroup2.getGroupId() + "/tips/"
							+ activity.tipId + ".tip";
					File file11 = new File(activity.tipFilePath);
					final File file12 = new File(oldPath11);
					if (file11.exists()) {
						file11.delete();
					}
					if (file12.exists()) {
						boolean isDeleted = file12.delete();
						Logger.log("jdoe", "delete1 file="+isDeleted);
					}
					
					String tipStorePath = FileUtils.getSDPath()
							+ "/JalsaTec/" + Constants.account + "/"
							+ ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + activity.tipId;
					// The per-tip attachment folder tipAttachment/<tipId> is removed through the
					// activity's deleteDirectory.
					File fileFloder = new File(tipStorePath);
					if (fileFloder.exists()) {
						activity.deleteDirectory(fileFloder);
					}
					
					// Each captured media file is deleted, and the boolean is only logged. An
					// exception anywhere in this try, such as a null tipFilePath reaching new
					// File, stops the remaining deletions and is swallowed.
					if (activity.mediaPaths!=null) {
						for (int i = 0; i < activity.mediaPaths.size(); i++) {//delete all attachment files
							File temp = new File(activity.mediaPaths.get(i));
							boolean isDeleted = temp.delete();
							Logger.log("jdoe", "delete3 file="+isDeleted);
						}
					}					
				}catch (Exception e){
					
				}
				
				// For a resend, send state 0 is saved and the activity closes. The return skips
				// super.handleMessage.
				if(activity.reSendTip!=null){
					activity.reSendTip.setSendState(0);
					MessageDao messageDao = new MessageDao();
					messageDao.updateMessage(activity.reSendTip,Constants.account);
					activity.finish();
					TipTypeActivity.uiHandler = null;
					TipTypeActivity.currentTipId = 0;
					return;
				}else{
					//非回报流程
					if(activity.lastTipId == 0){
						if(activity.sendText!=null){
							activity.sendText.setVisibility(View.INVISIBLE);
						}
						if(activity.tipOptions!=null){
							for (int i = 0; i < activity.tipOptions.size(); i++) {
								if(!activity.tipOptions.get(i).getTag().equals(
										"Result")){
									activity.tipOptions.remove(i);
									i--;
								}
							}
						}
						activity.needResult = true;
						if (activity.reportAdapter!=null) {
							activity.reportAdapter.refreshLayout();
						}
						try{
							String tipName5 = TipTypeActivity.currentTip.getTipName().trim().toLowerCase();
			                TipTypeActivity.cachedTips.remove(tipName5);
							TipDraftDao tipDraftDao2 = new TipDraftDao();
			                tipDraftDao2.deleteTipDraft(Constants.account, tipName5, (ChatActivity.currentGroup2.getGroupId()+""));
						}catch (Exception e1){
						}
						// After pruning down to the "Result" options, the activity also closes
						// when hasTipContent reports nothing left to show.
						if(!activity.hasTipContent(activity.tipOptions)){
							activity.finish();
							TipTypeActivity.currentTipId = 0;
							TipTypeActivity.uiHandler = null;
						}
					}else{
						//回报流程
						activity.finish();
						TipTypeActivity.currentTipId = 0;
						TipTypeActivity.uiHandler = null;
					}
				}
			}
		} else if(msg.what==3){//notice detail out
			// Does nothing until what 1 has stored tipBytes from a seq 2 item.
			Logger.log("jdoe", "NOTICE_SEND_OUT_INFO1");
			if (activity.tipBytes!=null) {
				Logger.log("jdoe", "NOTICE_SEND_OUT_INFO2");
				if (activity.reSendTip!=null) {
					String oldPath = FileUtils.getSDPath()
							+ "/JalsaTec/" + Constants.account
							+ "/" + ChatActivity.currentGroup2.getGroupId()
							+"/tips/"+ activity.tipId +".tip";
					// The resent message is pointed at the cached .tip path built from the same
					// account, group and tipId as in what 2.
					activity.reSendTip.setFilePath(oldPath);
					MessageDao messageDao = new MessageDao();
					messageDao.updateMessage(activity.reSendTip, Constants.account);
				}
				Logger.log("jdoe", "NOTICE_SEND_OUT_INFO3");
				// The long is narrowed to int, keeping only the low 32 bits. For example
				// 4294967297 becomes 1.
				TipTypeActivity.currentTipId = (int) ByteUtil.bytesToLong(
						activity.tipBytes, 0);
			}
		} else if(msg.what==4){//notice processInfo out
			// Looks for the already downloaded .tip file of lastTipId. If it exists, it is parsed
			// in the background by TipReportLoadTask.
			String tipPath = FileUtils.getSDPath()
					+ "/JalsaTec/" + Constants.account
					+ "/" + ChatActivity.currentGroup2.getGroupId()
					+"/tips/"+ activity.lastTipId +".tip";
			File file = new File(tipPath);
			Logger.log("jdoe", "下载后 解析数据 file.exists()="+file.exists());
			if (file.exists()) {
				TipReportLoadTask tipReportLoadTask = new TipReportLoadTask(this);
				tipReportLoadTask.execute(activity.lastTipId);
			}else{
				Context context = Constants.mContext;
                if(context!=null && context instanceof TipTypeActivity){
        			ConversationInfo entity = TipTypeActivity.tipEntity;
        			// The retry dialog appears only for an existing report (reportId > 0) and only
        			// while Constants.mContext is a TipTypeActivity; otherwise a missing file is
        			// silent.
        			if (entity!=null && entity.getReportId()>0) {
        				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
        						activity);
        				builder.setMessage(R.string.TipTypeActivity_str37);
        				builder.setTitle(R.string.dialog_title);
        				builder.setPositiveButton(R.string.retry,
        						new ReconnectOnClickListener(this));
        				builder.setNegativeButton(R.string.cancel,
        						new DismissOnClickListener(
        								this));
        				Dialog dialog = builder.create();
        				dialog.show();
        			}
                }
			}
			if(activity.loadingDialog!=null){
				// The loading dialog is left up while tipSending is true, so an outstanding
				// process-info request keeps it visible.
				if(activity.loadingDialog.isShowing() && !TipTypeActivity.tipSending){
					activity.loadingDialog.dismiss();
				}
		    }
		} else if(msg.what==5){//location
			// When both MyApplication flags are false, a notice dialog is shown instead of the
			// map. setCancelable(false) on the created dialog overrides the builder's
			// setCancelable(true).
			if (!MyApplication.googlePlayAvailable && !MyApplication.isSonimClient) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						activity);
				builder.setPositiveButton(R.string.ok, new DismissOnClickListener2(
						this));
				builder.setCancelable(true);
				builder
				.setMessage(R.string.notice_str138);
				builder.setTitle(R.string.dialog_title);
				Dialog dialog1 = builder.create();
				dialog1.setCancelable(false);
				dialog1.show();
			}else {
				Bundle bundle = msg.getData();
				double latitude = bundle.getDouble("latitude");
				double longitude = bundle.getDouble("longitude");
				String street = bundle.getString("address", "");
				// Opened for result with request code 1 and isChooseTipLocation set. A missing
				// address is sent as "".
				Intent intent = new Intent();
				intent.setClass(activity, LocationActivity.class);
				intent.putExtra("isChooseTipLocation", true);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("address", street);
				activity.startActivityForResult(intent, 1);
			}
		} else if(msg.what==6){//lookLocation
			// Same flag check as what 5. Here the map opens for viewing only, without a result,
			// and the address extra is added only when present.
			if (!MyApplication.googlePlayAvailable && !MyApplication.isSonimClient) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						activity);
				builder.setPositiveButton(R.string.ok, new DismissOnClickListener3(
						this));
				builder.setCancelable(true);
				builder
				.setMessage(R.string.notice_str138);
				builder.setTitle(R.string.dialog_title);
				Dialog dialog1 = builder.create();
				dialog1.setCancelable(false);
				dialog1.show();
			}else {
				Bundle bundle = msg.getData();
				double latitude = bundle.getDouble("latitude");
				double longitude = bundle.getDouble("longitude");
				String address = bundle.getString("address");
				Intent intent = new Intent();
				intent.setClass(activity, SeeLocationActivity.class);
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				if(address!=null){
					intent.putExtra("address", address);
				}
				activity.startActivity(intent);
			}
		} else if(msg.what==7){//group list
			// Group-list reply for forwarding. Groups are gathered here, except the one equal to
			// Constants.inGroupId.
			List<GroupEntity> allowGroupList = new ArrayList<GroupEntity>();
			Bundle bundle = msg.getData();
			short len = bundle.getShort("len");
			byte[] sendResBytes = bundle.getByteArray("data");
			int index = 0;
			if(len > 0){
				byte[] countBytes = new byte[2];
				System.arraycopy(sendResBytes, 0, countBytes, 0, 2);
				int itemNum = ByteUtil.bytesToShort(countBytes, 0);
				Logger.log("jdoe", "count="+itemNum);
				if(itemNum > 0){
					index += 2;
					for(int i=0;i<itemNum;i++){
						byte[] seqBytes = new byte[1];
						System.arraycopy(sendResBytes, index, seqBytes, 0, 1);									
						byte seq = seqBytes[0];//itemSeq
						index += 1;
						
						//len
						byte[] lenBytes = new byte[2];
						System.arraycopy(sendResBytes, index, lenBytes, 0, 2);									
						int nlen = ByteUtil.bytesToShort(lenBytes, 0);
						index += 2;
						
						//data
						byte[] sendNResBytes = new byte[nlen];
						System.arraycopy(sendResBytes, index, sendNResBytes, 0, nlen);
						index += nlen;
						Logger.log("jdoe", "seq="+seq+"length="+nlen);
						if(nlen>0){
							switch(seq){
								case 1://result
									byte result2 = sendNResBytes[0];
									break;
								case 3:
									// Seq 3 packs fixed 72-byte records: an 8-byte id and a
									// 64-byte name. The count is nlen/72 and any remainder is
									// ignored, so nlen 150 gives 2 groups with 6 bytes left over.
									int groupItemNum = nlen/(8+64);
									int nindex = 0;
									for(int j=0; j<groupItemNum; j++){
										byte[] groupIdBytes = new byte[8];
										System.arraycopy(sendNResBytes, nindex, groupIdBytes, 0, 8);
										nindex += 8;
										byte[] groupNameBytes = new byte[64];
										System.arraycopy(sendNResBytes, nindex, groupNameBytes, 0, 64);
										nindex += 64;
										
										long groupId = ByteUtil.bytesToLong(groupIdBytes, 0);
										// Decoded with the platform default charset. trim() strips
										// characters at or below a space, which includes the zero
										// bytes padding the 64-byte field.
										String groupName = new String(groupNameBytes).trim();
										GroupEntity groupEntity = new GroupEntity();
										groupEntity.setGroupName(groupName);
										groupEntity.setGroupId(groupId);
										Logger.log("jdoe", "groupId="+groupId);
										if(groupId != Constants.inGroupId){
											allowGroupList.add(groupEntity);
										}
									}
									break;
							}
						}
					}
				}
			}
			// With no groups, the "no group" dialog appears only if the loading dialog is still
			// showing. If it was already dismissed, for example by the timeout in what 22, the
			// reply is dropped.
			if (allowGroupList.size()==0){
				if(activity.loadingDialog!=null){
					if(activity.loadingDialog.isShowing()){
					// 提示没群组
						try {
                            if(activity.loadingDialog!=null){
                                    if(activity.loadingDialog.isShowing()){
                                            activity.loadingDialog.dismiss();
                                    }
                            }
                        }catch (Exception e){
                        }
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								activity);
						builder.setMessage(R.string.TipManageActivity_str11);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok,
								new DismissOnClickListener4(this));
						builder.setCancelable(true);
						Dialog dialog = builder.create();
						dialog.show();
						
						return;
					}
				}
			}
			// The forward popup likewise opens only while the loading dialog is still showing.
			if(activity.loadingDialog!=null){
				if(activity.loadingDialog.isShowing()){
					// 显示群组列表
					try {
                        if(activity.loadingDialog!=null){
                                if(activity.loadingDialog.isShowing()){
                                        activity.loadingDialog.dismiss();
                                }
                        }
                    }catch (Exception e){
                    }

					TipTypeActivity.openForwardPopup(activity, allowGroupList);
				}
			}
		}else if(msg.what == 8){ // 评论
			// Sends a comment as a forward with type byte 10 to
			// MyEditDialog.Builder.selectedGroup. That static must be set before this message
			// arrives, since it is dereferenced twice.
			Bundle groupbundle = msg.getData();
			String comment = groupbundle.getString("comment");
			TipTypeActivity tipActivity = activity;
			tipActivity.sendForwardTip(tipActivity.currentGroup,
					comment, (byte) 10,
					MyEditDialog.Builder.selectedGroup.getGroupName(),
					activity.currentGroup.getGroupId(),
					MyEditDialog.Builder.selectedGroup.getGroupId());
		}else if(msg.what==9){//filesResult
			// Parsed by fixed offsets rather than by the item loop: the first item is taken to be
			// the result, and its four data bytes at offsets 5–8 are read without checking its seq
			// or length.
			String uploadTipFileUrl =null;
			Bundle bundle = msg.getData();
			byte[] sendResBytes = bundle.getByteArray("data");
			byte[] countBytes = new byte[2]; // 返回多少个文件
			System.arraycopy(sendResBytes, 0, countBytes, 0, 2);
			int itemNum = ByteUtil.bytesToShort(countBytes, 0);
			Logger.log("rsmith", "count:" + itemNum);
			if (itemNum == 0) {
				return;
			}
			int index =2 ;
			// skip seq 01 len 00 01
			index += 3;
			byte[] sendNResBytes = new byte[4];
			System.arraycopy(sendResBytes, index, sendNResBytes, 0, 4);
			int result = ByteUtil.bytesToInt(sendNResBytes, 0);
			Logger.log("rsmith", "count:" + itemNum+"result="+result);
			
			// The URL item is read only when the count is above 1. Example: count 2 with len2 30
			// puts the seq at 9, the length at 10–11 and the JSON at 12–41.
			if (result == 1&&sendResBytes.length>8) {
			index += 4;
			byte[] seqBytes = null;
			byte[] lenBytes = null;
			byte[] contentBytes = null;
			String contentString = null;
			if (itemNum>1) {
				// seq 01
				seqBytes= new byte[1];
				System.arraycopy(sendResBytes, index, seqBytes, 0, 1);
				index++;
	
				// len
				lenBytes= new byte[2];
				System.arraycopy(sendResBytes, index, lenBytes, 0, 2);
				int len2 = ByteUtil.bytesToShort(lenBytes, 0);
				index += 2;
	
				// contentString
				contentBytes= new byte[len2];
				System.arraycopy(sendResBytes, index, contentBytes, 0, len2);
				index += len2;
				contentString = ByteUtil.getStringFromByteArray(contentBytes, 0, len2);
				
							
				JSONArray jsonArray;
				try {
					// The content is a JSON array whose first object's "url" is the upload target
					// handed to TipFileSendThread.
					jsonArray = new JSONArray(contentString);
					JSONObject obj = jsonArray.getJSONObject(0);
					uploadTipFileUrl = obj.getString("url");
					
					Logger.log("rsmith", "seqBytes2:"+(int)seqBytes[0]);
					Logger.log("rsmith", "len2:"+len2);
					Logger.log("rsmith", "contentString:"+contentString);
					Logger.log("rsmith", "url:"+uploadTipFileUrl);
					Logger.log("jdoe", "upTipFilePath="+activity.tipFilePath);
					
					TipFileSendThread uploadReceiptFileSendThread2 = new TipFileSendThread(this, uploadTipFileUrl);
					uploadReceiptFileSendThread2.start();
				} catch (JSONException e) {
					// A malformed JSON reply cancels the tip loading dialog and shows an error
					// with DismissRetryListener.
					try {
                        if (activity.tipLoadingDialog!=null) {
                                if (activity.tipLoadingDialog.isShowing()) {
                                        activity.tipLoadingDialog.dismiss();
                                        activity.loadingCancelled = true;
										TipTypeActivity.uploadRequestId = 0;
                                }
                        }
                    }catch (Exception e2){
                    }
					

					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							activity);
					builder.setMessage(R.string.CircleEditActivity_str1);
					builder.setTitle(R.string.dialog_title);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.ok, new DismissRetryListener(
							this));
					builder.create().show();
					DebugLog.log("jdoe", "send tip file error="+e.toString());
					e.printStackTrace();
				}					
			}	
			}else if (result == 2) {
				// A result of 2 shows the same error text but with DismissRefreshListener. Results
				// other than 1 and 2 do nothing.
				try {
                    if (activity.tipLoadingDialog!=null) {
                            if (activity.tipLoadingDialog.isShowing()) {
                                    activity.tipLoadingDialog.dismiss();
                                    activity.loadingCancelled = true;
									TipTypeActivity.uploadRequestId = 0;
                            }	
                    }
                }catch (Exception e) {
				}
				
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						activity);
				builder.setMessage(R.string.CircleEditActivity_str1);
				builder.setTitle(R.string.dialog_title);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok,
						new DismissRefreshListener(this));
				Dialog dialog35 = builder.create();
				dialog35.show();				
			}
		}else if(msg.what==10){//start File list thread
			TipFileListSendThread tipFileListSendThread = new TipFileListSendThread(this);
			tipFileListSendThread.start();
		}else if(msg.what==11){//merge
			// Redraws both the report and tip adapters whenever they exist.
			if(activity.reportAdapter!=null){
				activity.reportAdapter.refreshLayout();
			}
			if(activity.tipAdapter!=null){
				activity.tipAdapter.refreshLayout();
			}
		}else if(msg.what==12){//refresh adapter
	    	// Throttles refreshes to one per 3000 ms, and skipped messages are dropped, not
	    	// deferred. Example: with pendingTime 10000, a message at 12000 is ignored and one at
	    	// 13001 refreshes and becomes the new pendingTime.
	    	if (System.currentTimeMillis() - activity.pendingTime > 3000) {
				activity.pendingTime = System.currentTimeMillis();
				
				if(activity.reportAdapter!=null){
					activity.reportAdapter.refreshLayout();
				}
			}
		}else if(msg.what==13){//process info receive
			Logger.log("jdoe", "msg.what2=="+msg.what);
			Bundle bundle2 = msg.getData();
			short len = bundle2.getShort("len");
			Logger.log("jdoe", "msg.what3=="+msg.what);
			byte[] processInfoResBytes = bundle2.getByteArray("data");
			Logger.log("jdoe", "msg.what4=="+msg.what+"len="+len);
			Logger.log("jdoe", "tip details len="+len);
			int index = 0;
			// msgSeq is the request id that what 23 stored in requestTipMap. It identifies which
			// tip this process-info reply belongs to.
			int msgSeq = bundle2.getInt("msgSeq");
			if(len > 0){
				byte[] countBytes = new byte[2];
				System.arraycopy(processInfoResBytes, 0, countBytes, 0, 2);
				int itemNum = ByteUtil.bytesToShort(countBytes, 0);
				// Cleared whenever len > 0, even if the reply then holds no items.
				activity.tipListItems.clear();
				Logger.log("jdoe", "tip details count="+itemNum);
				String url = "";
				long timeStamp = 0;
				if(itemNum > 0){
					index += 2;
					for(int i=0;i<itemNum;i++){
						byte[] seqBytes = new byte[1];
						System.arraycopy(processInfoResBytes, index, seqBytes, 0, 1);									
						byte seq = seqBytes[0];//itemSeq
						index += 1;
						
						//len
						byte[] lenBytes = new byte[2];
						System.arraycopy(processInfoResBytes, index, lenBytes, 0, 2);									
						int nlen = ByteUtil.bytesToShort(lenBytes, 0);
						index += 2;
						
						//data
						byte[] processInfoNResBytes = new byte[nlen];
						System.arraycopy(processInfoResBytes, index, processInfoNResBytes, 0, nlen);
						index += nlen;
						if(nlen>0){
							Logger.log("jdoe", "tip details seq="+seq);
							switch(seq){
								case 1:// result
									byte data = processInfoNResBytes[0];
									Logger.log("jdoe", "result="+data);
									break;
								case 2:// status
									byte status = processInfoNResBytes[0];
									// Status 3 hides the operation buttons. Other statuses act
									// only when the tip's lowercased address is a key in
									// ChatActivity.addressMap; then status 1 or 2 shows them and
									// anything else hides them.
									if(status == 3){
										activity.operateLayout.setVisibility(View.GONE);
									}else if(ChatActivity.addressMap.get(TipTypeActivity.tipEntity.getAddress().toLowerCase()+"")!=null){
										if(status == 1 || status == 2){
											activity.operateLayout.setVisibility(View.VISIBLE);
											activity.updateButtonVisibility(activity.listType, status);
										}else{
											activity.operateLayout.setVisibility(View.GONE);
										}	
										if(TipTypeActivity.tipEntity!=null){
											// hasPendingOption becomes true only when status is
											// not 1. After that, this block is skipped for later
											// replies.
											if(!activity.hasPendingOption && !activity.isClosed && ChatActivity.currentGroup2.getGroupType() != 0){//回报
												String titleText = activity.getString(R.string.TipTypeActivity_str14);
			                                    OrgNode item = new OrgNode();
			                                    item.setTitle(titleText);
			                                    if (status != 1) {
			                                        item.setValue("1");
			                                        activity.hasPendingOption = true;
			                                    }
											}
											// isTipReady makes sure tipAdapter is built only once,
											// from the first qualifying reply. Later replies keep
											// that adapter.
											if(!activity.isTipReady){
												activity.isTipReady = true;
												activity.tipAdapter = new TipReportLineLayoutAdapter(activity.tipReportScroll, activity.tipReportLayout, activity.currentGroup.getGroupId()+"", activity, activity.tipOptions,
														true, activity.tipChoiceOptions, activity.displayWidth, activity.getSupportFragmentManager(),1);
												activity.tipReportLayout.setVisibility(View.VISIBLE);
												activity.tipReportScroll.setVisibility(View.VISIBLE);
												activity.tipOptionList.setVisibility(View.GONE);
											}
											// The status is stored on the shared tipEntity before
											// the buttons are recalculated from it.
											TipTypeActivity.tipEntity.setStatus(status);
											activity.updateButtonVisibility(activity.listType, TipTypeActivity.tipEntity.getStatus());
										}
									}
									break;
								case 6:
									// The seq 6 download URL is decoded with the default charset
									// and trimmed of padding.
									String urlTemp = new String(processInfoNResBytes);
									url=urlTemp.trim();
									break;
								case 7:// time stamp
									long timeNum = ByteUtil.bytesToLong(processInfoNResBytes, 0);
									timeStamp = timeNum;
									break;
							}
						}
					}
				}
				// Cache check: for tip 42 in group 5, the key is "timeStamp_42_5" with default
				// "0". The local XML is reused only if the server timestamp is non-zero, equals
				// the stored string, and the file exists. A seqTipId of null turns into "null" in
				// both the key and the path.
				SharedPreferences timeStampPref = activity.getSharedPreferences("tip_process_file_timestamp", Context.MODE_PRIVATE);
				final String seqTipId = activity.requestTipMap.get(msgSeq+"");
				String oldTimeStr = timeStampPref.getString("timeStamp_"+seqTipId+"_"+ChatActivity.currentGroup2.getGroupId(), "0");
				DebugLog.log("jdoe", "tip process url="+url+"timeStamp="+timeStamp+"oldTime="+oldTimeStr);
				String tipProcessPath = Constants.getSDPath()
						+ "/JalsaTec/" + Constants.account
						+ "/notice/" + ChatActivity.currentGroup2.getGroupId() + "/tipProcessInfo/" + seqTipId +".xml";
				File detail = new File(tipProcessPath);
				
				if(timeStamp != 0 && oldTimeStr.equals(timeStamp+"") && detail.exists()){
					File file = new File(tipProcessPath);
					RosterXmlReader rosterXmlReader = new RosterXmlReader();								
					// The cached handles are sorted and copied into TipDetailsActivity.tipList
					// only when that list exists. Its handler is then sent message 1.
					List<MediaItem> list = rosterXmlReader.readTipHandles(file);
					if(TipDetailsActivity.tipList !=null){	
						activity.sortAscending(list, list.size());
						TipDetailsActivity.tipList.clear();
						TipDetailsActivity.tipList.addAll(list);
						if(TipDetailsActivity.handler!=null){
							TipDetailsActivity.handler.sendEmptyMessage(1);
						}
					}
					try {
                        // Clearing tipSending lets later loading-dialog checks dismiss it. The
                        // dialog stays up while a tip file download is still flagged.
                        TipTypeActivity.tipSending = false;
                        if(activity.loadingDialog!=null){
                            if(activity.loadingDialog.isShowing() && !activity.isDownloading){
                                activity.loadingDialog.dismiss();
                            }
                        }
                    }catch (Exception e){
                    }
					
					//刷新页面
					if(activity.tipAdapter != null){
						activity.tipAdapter.refreshLayout();
					}
				}else{
					// Any reply without a matching cached file, including one with no seq 7
					// timestamp, downloads the XML again into tipProcessInfo/<tipId>.xml.
					String tipProcessDir = Constants.getSDPath()
							+ "/JalsaTec/" + Constants.account
							+ "/notice/" + ChatActivity.currentGroup2.getGroupId() + "/tipProcessInfo";

					File fileDir = new File(tipProcessDir);
					if(!fileDir.exists()){
						fileDir.mkdirs();
					}
					TipTypeActivity.pendingFiles.add(url);
					String path = tipProcessDir + "/"+seqTipId+".xml";
					MyRetrofitUtils retrofitUtils = new MyRetrofitUtils.Builder().setSrcUrl(url).setNeedAESEncrypt(true).setDesFilePath(path).create();
					// The download is marked for AES handling. The listener receives the path,
					// group id, timestamp, tip id and url as Serializable values.
					retrofitUtils.asyncDownFile(new TipDownloadListener(this), new Serializable[]{path, ChatActivity.currentGroup2.getGroupId(), timeStamp+"", seqTipId+"", url});
					
				}
			}
			
		}else if (msg.what == 14){
			// Failure notice for the tip upload. It is shown only if the tip loading dialog was
			// still up and mContext is a TipTypeActivity.
			Logger.log("jdoe", "tipfailed 1");
			// 提示失败
			
			if(activity.tipLoadingDialog!=null){
				if(activity.tipLoadingDialog.isShowing()){
					 activity.tipLoadingDialog.dismiss();
					 activity.loadingCancelled = true;
						TipTypeActivity.uploadRequestId = 0;
					 Context context = Constants.mContext;
		                if(context!=null && context instanceof TipTypeActivity){
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
									activity);
							builder.setMessage(R.string.TipTypeActivity_str24);
							builder.setCancelable(true);
							builder.setPositiveButton(R.string.ok, new DismissListener(
									this));
							Dialog dialog1 = builder.create();
							dialog1.show();
		                }
				}
			}
			
			Logger.log("jdoe", "tipfailed 2");
		}else if (msg.what == 15){
			//refresh progressbar
			Logger.log("jdoe",
					"totalLength=" + activity.tipTotalLength + "processLength=" + activity.tipFileLength);
			try {
                // Percentage of the file sent, capped at 100. uploadProgress never goes down: with
                // 750 of 1000 sent, num is 75, but a stored 80 stays 80.
                if(activity.tipTotalLength>0){
                    int num = (int) ((activity.tipFileLength * 100) / activity.tipTotalLength);
					Logger.log("jdoe", "upfile process=" + num);
					if (num > 100) {
						num = 100;
					}
					if(num>=activity.uploadProgress){
						activity.uploadProgress = num;
					}
                }
			}catch (Exception e){
			}
		}else if(msg.what == 16){
		    //capture tip attachment
			if(msg.arg1 == 1){
				//record video file
				String [] permissions = {
						"android.permission.RECORD_AUDIO",
						"android.permission.CAMERA",
				};
			    // arg1 1 records video and needs audio and camera permission (request code 10). If
			    // the helper does not return true, nothing opens. Any arg1 other than 1 or 2 does
			    // nothing.
			    if(PermissionUtils.checkAndApplyfPermissionActivity(activity, permissions, 10)!=true){
			    	return;
			    }
				if (ChatActivity.currentGroup2!=null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, RecordVideoActivity.class);
                    intent.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
                    intent.putExtra("isTipFileRecord", true);
                    // Result code 3 is for video and 2 for photos below. Both require a current
                    // group.
                    activity.startActivityForResult(intent, 3);
                }
			}else if(msg.arg1 == 2){
				//take pic file
				String [] permissions = {
						"android.permission.CAMERA"
				};
			    // Photo capture needs only camera permission, checked under request code 11.
			    if(PermissionUtils.checkAndApplyfPermissionActivity(activity, permissions, 11)!=true){
			    	return;
			    }
				if (ChatActivity.currentGroup2!=null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TakePicActivity.class);
                    intent.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
                    intent.putExtra("isTipFileRecord", true);
                    activity.startActivityForResult(intent, 2);
                }
			}
		} else if (msg.what == 17){
			// Reply after a tip file download. The loading dialog is dismissed first, and nothing
			// else happens if the file at "path" is missing.
			try{
		    	if(activity.loadingDialog!=null){
					if(activity.loadingDialog.isShowing()){
						activity.loadingDialog.dismiss();
					}
			    }
			}catch(Exception e){}
			Bundle bundle = msg.getData();
			String path = bundle.getString("path");
		    File file = new File(path);
		    if (file.exists()){
		    	boolean bNewTip = false;
				ConversationInfo entity = TipTypeActivity.tipEntity;
				// A tip with no entity or a reportId of 0 or less is parsed as new.
				if (entity==null || entity.getReportId()<=0) {
					bNewTip = true;
				}
		    	activity.tipOptions = TipFileParser.readTipOptionsWithChoices(bNewTip, file, activity.tipChoiceOptions);
		    	
		    	byte[] buf = null;
		        try {
			        try {
			        	// tipOptions is serialized into a byte array that the activity's
			        	// deserialize turns into originalTipOptions. If writing fails, buf stays
			        	// null; any exception from deserialize is swallowed and leaves
			        	// originalTipOptions unchanged.
			        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
			            ObjectOutputStream out = new ObjectOutputStream(bos);
			            out.writeObject(activity.tipOptions);
			            out.close();
						buf = bos.toByteArray();
						bos.close();
			        } catch (IOException ex) {
			            ex.printStackTrace();
			        }
		        	activity.originalTipOptions = (List) activity.deserialize(buf);
				} catch (Exception e) {
				}	
		        // Clearing isDownloading lets what 13 and what 18 dismiss the loading dialog. The
		        // report adapter is built without the extra last argument that tipAdapter gets.
		        activity.isDownloading = false;
		        activity.sendText.setVisibility(View.VISIBLE);
		        activity.tipReportLayout.setVisibility(View.VISIBLE);
				activity.tipReportScroll.setVisibility(View.VISIBLE);
				activity.tipOptionList.setVisibility(View.GONE);
				activity.reportAdapter = new TipReportLineLayoutAdapter(
						activity.tipReportScroll, activity.tipReportLayout, activity.currentGroup.getGroupId()+"", activity, activity.tipOptions, true,
						activity.tipChoiceOptions, activity.displayWidth, activity.getSupportFragmentManager());
		    }
		}else if (msg.what == 18){
			try {
                // Same wrap-up as the cached branch of what 13: clear tipSending, dismiss the
                // loading dialog unless downloading, and refresh the tip adapter.
                TipTypeActivity.tipSending = false;
                if(activity.loadingDialog!=null){
                    if(activity.loadingDialog.isShowing() && !activity.isDownloading){
                        activity.loadingDialog.dismiss();
                    }
                }
            }catch (Exception e){
    	    }
			if(activity.tipAdapter != null){
				activity.tipAdapter.refreshLayout();
			}
		}else  if (msg.what == 19){
			// Short toast for a failed file download.
			Toast.makeText(activity, R.string.file_download_failed, Toast.LENGTH_SHORT).show();
		}else  if (msg.what == 20){
			// This download-failure dialog is built on Constants.mContext rather than on the
			// activity.
			MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(
                    Constants.mContext);
            dialog.setMessage(R.string.file_download_failed);
            dialog.setTitle(R.string.dialog_title);
            dialog.setPositiveButton(R.string.ok,
            		new SafeDismissListener(this));
            dialog.setCancelable(true);
            dialog.create().show();
		}else  if (msg.what == 21){
			try{
		    	if(activity.loadingDialog!=null){
					if(activity.loadingDialog.isShowing()){
						activity.loadingDialog.dismiss();
					}
			    }
                Context context = Constants.mContext;
                if(context!=null && context instanceof TipTypeActivity){
                	ConversationInfo entity = TipTypeActivity.tipEntity;
        			// A retry or cancel choice after a failed data load is offered only for an
        			// existing report shown by a TipTypeActivity.
        			if (entity!=null && entity.getReportId()>0) {
        				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
        						activity);
        				builder.setMessage(R.string.load_data_failed);
        				builder.setTitle(R.string.dialog_title);
        				builder.setPositiveButton(R.string.retry,
        						new ResendTipListener(this));
        				builder.setNegativeButton(R.string.cancel,
        						new SafeCloseListener(this));
        				Dialog dialog = builder.create();
        				dialog.show();
        			}
                }
			}catch(Exception e){
			}
		}else  if (msg.what == 22){
			// The timeout dialog appears only if the loading dialog was still showing, so a
			// timeout after the reply was handled shows nothing.
			if(activity.loadingDialog!=null){
				if(activity.loadingDialog.isShowing()){
					activity.loadingDialog.dismiss();
				    MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(
		                    activity);
		            dialog.setMessage(R.string.timeout_info);
		            dialog.setTitle(R.string.dialog_title);
		            dialog.setPositiveButton(R.string.ok,
		            		new CloseListener(this));
		            dialog.setCancelable(true);
		            dialog.create().show();
				}
			}
		}else  if (msg.what == 23){
			ConversationInfo entity = TipTypeActivity.tipEntity;
			// Requests process info for an existing report. Status 1 or 2 shows the operation
			// buttons first; offline mode hides them and sends nothing.
			if (entity!=null && entity.getReportId()!=0) {
				if(TipTypeActivity.tipEntity.getStatus()==1||TipTypeActivity.tipEntity.getStatus()==2){
					activity.operateLayout.setVisibility(View.VISIBLE);
				}else{
					activity.operateLayout.setVisibility(View.GONE);
				}
				if(!Constants.isOffline){
					byte[] removeIdBytes = ByteUtil.longToByte(ChatActivity.currentGroup2.getGroupId());
					byte[] reportIdBytes = ByteUtil.longToByte(TipTypeActivity.tipEntity.getReportId());
					TipTypeActivity.tipSending = true;
					// The returned request id is mapped to the report id in requestTipMap, which
					// what 13 reads back by msgSeq. It is also recorded in sendingRequestIds.
					TipTypeActivity.tipRequestId = NoticeSender.requestTipProcessInfo(reportIdBytes, removeIdBytes);
					activity.requestTipMap.put(TipTypeActivity.tipRequestId+"", TipTypeActivity.tipEntity.getReportId()+"");
					TaskHandler.cancelTask(TipTypeActivity.tipRequestId);
					TipTypeActivity.sendingRequestIds.put(TipTypeActivity.tipRequestId+"", "");
					
					// The report is looked up first in chatMessageCacheB and, only if it is not
					// found there, in chatMessageCache. A missing list throws inside the try and
					// leaves bInList false.
					boolean bInList = false;
					try{
						List<ConversationInfo> list = ChatActivity.chatMessageCacheB.get(TipTypeActivity.tipEntity.getAddress());
						for (int j = 0; j < list.size(); j++) {
							ConversationInfo item = list.get(j);
							long msgid = item.getReportId();
							if(msgid == TipTypeActivity.tipEntity.getReportId()){
								bInList = true;
								break;
							}
						}		
						// Button visibility is re-evaluated only when the report is in a cache and
						// showOperateType is 0.
						if (bInList && activity.showOperateType==0) {
							if(TipTypeActivity.tipEntity.getStatus()==1||TipTypeActivity.tipEntity.getStatus()==2){
								activity.operateLayout.setVisibility(View.VISIBLE);
							}else{
								activity.operateLayout.setVisibility(View.GONE);
							}

							if(TipTypeActivity.tipEntity!=null){
								activity.updateButtonVisibility(activity.listType, TipTypeActivity.tipEntity.getStatus());
							}
						}
					}catch(Exception e){}
					if(!bInList){
						try{
							List<ConversationInfo> list = ChatActivity.chatMessageCache.get(TipTypeActivity.tipEntity.getAddress());
							for (int j = 0; j < list.size(); j++) {
								ConversationInfo item = list.get(j);
								long msgid = item.getReportId();
								if(msgid == TipTypeActivity.tipEntity.getReportId()){
									bInList = true;
									break;
								}
							}		
							if (bInList && activity.showOperateType==0) {
								if(TipTypeActivity.tipEntity.getStatus()==1||TipTypeActivity.tipEntity.getStatus()==2){
									activity.operateLayout.setVisibility(View.VISIBLE);
								}else{
									activity.operateLayout.setVisibility(View.GONE);
								}

								if(TipTypeActivity.tipEntity!=null){
									activity.updateButtonVisibility(activity.listType, TipTypeActivity.tipEntity.getStatus());
								}
							}
						}catch(Exception e){}
					}
					
					// The history label appears for a reply flow (lastTipId non-zero) whose status
					// is not 1.
					if (TipTypeActivity.tipEntity != null
							&& activity.lastTipId != 0
							&& TipTypeActivity.tipEntity.getStatus() != 1) {
						activity.sendText
								.setVisibility(View.VISIBLE);
						activity.sendText
								.setText(R.string.history);
					}
				}else{
					activity.operateLayout.setVisibility(View.GONE);
				}
			}
		}else if(msg.what==24){//toggle keyboard once
			// Hides the keyboard at most once. While isKeyboardHidden stays true, later messages
			// do nothing.
			if(!TipTypeActivity.isKeyboardHidden){
				TipTypeActivity.isKeyboardHidden = true;
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}else if(msg.what==25){//load group tip data first
			try {
				// what 25 and 26 both just call initTipData. An exception is printed, not shown to
				// the user.
				activity.initTipData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(msg.what==26){//show tip content to page
			try {
				activity.initTipData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(msg.what==27){
			// The reply dialog is closed before the JSON "data" result is handled.
			if (activity.replyDialog != null
					&& activity.replyDialog
					.isShowing()) {
				activity.replyDialog.dismiss();
			}
			Bundle resbundle = msg.getData();
			String resultString = resbundle.getString("data");
			JSONObject jsonObject= null;
			try {
				jsonObject = new JSONObject(resultString);
				
				int result = jsonObject.getInt("result");
				String groupName = null;
				if (jsonObject.has("group_name")) {
					groupName = jsonObject.getString("group_name");
				}else {
					groupName = "";
				}
				long groupId = 0;
				if (jsonObject.has("group_id")) {
					groupId = jsonObject.getLong("group_id");
				}
				// A result of 2 forces the group id to 0. Results 1 and 2 open ReportChatActivity
				// with a type-1 group and the current report id, 0 shows a notice, and other
				// values do nothing.
				if (result==2) {
					groupId = 0;
				}
				GroupEntity group = new GroupEntity();
				group.setGroupType((byte) 1);
				group.setGroupName(groupName);
				group.setGroupId(groupId);
				
				if (result==1 || result==2) {
					Intent intent = new Intent(activity,
							ReportChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("groupEntity", group);
					bundle.putLong("report_id", TipTypeActivity.tipEntity.getReportId());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}else if (result==0) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							activity);
					builder.setMessage(R.string.TipTypeActivity_str45);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new ConfirmDismissListener(this));
					builder.setCancelable(true);
					builder.create().show();
				}
				
			} catch (JSONException e) {
				// A malformed reply is only printed, so the user sees the reply dialog close
				// without any message.
				e.printStackTrace();
			}
		}
		// Reached by every branch that does not return early. The early returns are in what 2, 7,
		// 9 and 16 and in the resend case of what 2.
		super.handleMessage(msg);
	}
}
