package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.sipjni.JniRequestSender;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.DebugLogger;
import log.Logger;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {


	PullToRefreshListView noticeListView;

	byte sendType;

	boolean isFinished;

	public static Handler sendHandler;

	public static String groupId = "";
	public static int groupType = 0;

	EditText contentEdit;

	List<IncidentInfo> notices;

	ReceiveInternalNoticeAdapter noticeAdapter;

	MediaMessage attachment;

	int currentMsgSeq;

	public static Map<String, IncidentInfo> memberMap = new HashMap<String, IncidentInfo>();

	public void resendTextNotice(IncidentInfo notice) {
		String contentString = notice.getRemark();
		if (contentString == null) {
			contentString = "";
		} else {
			contentString = contentString.trim();
		}
		Logger.log("tomwalker", "contentString=" + contentString);
		int contentLen = 0;
		if (contentString != null && !contentString.trim().equals("")) {
			contentLen = contentString.trim().getBytes().length;
		}
		// The 200 limit counts bytes of the trimmed text in the platform default charset, not
		// characters, so multibyte text reaches it sooner.
		if (contentLen > 200) {// 内容最多200字节
			Toast.makeText(
					InternalNoticeSendActivity.this,
					R.string.ORGNOTICE_emergency_str155,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (contentLen == 0) {
			Toast.makeText(InternalNoticeSendActivity.this,
					R.string.ORGNOTICE_emergency_str156, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {

			// A null attachment throws here; the outer catch only logs it, so nothing is sent,
			// saved or listed.
			byte[] fileData = attachment.getData();
			byte[] fileLenBytes = ByteUtil.int2byte(fileData.length);
			byte[] vFileLenData = new byte[fileLenBytes.length
					+ fileData.length];

			System.arraycopy(fileLenBytes, 0, vFileLenData, 0,
					fileLenBytes.length);
			System.arraycopy(fileData, 0, vFileLenData, fileLenBytes.length,
					fileData.length);

			// Layout: content length (4), content, attachment type (4), length-prefixed file
			// block, parent reply id (4). For 10 content bytes, 100 file bytes and a 4-byte
			// prefix, that is 4+10+4+104+4 = 126 bytes.
			byte[] sendData = new byte[4 + contentLen + 4 + vFileLenData.length
					+ 4];
			byte[] contentLenBytes = ByteUtil.int2byte(contentLen);
			System.arraycopy(contentLenBytes, 0, sendData, 0, 4);

			System.arraycopy(contentString.trim().getBytes(), 0, sendData, 4,
					contentLen);// 公告内容

			byte[] attachTypeBytes = ByteUtil.int2byte(1);
			System.arraycopy(attachTypeBytes, 0, sendData, 4 + contentLen,
					4);

			System.arraycopy(vFileLenData, 0, sendData, 4 + contentLen + 4,
					vFileLenData.length);

			byte[] parentReplyIdBytes = ByteUtil.int2byte(0);
			System.arraycopy(parentReplyIdBytes, 0, sendData, 4 + contentLen
					+ 4 + vFileLenData.length, parentReplyIdBytes.length);

			JniRequestSender.sharedText = "InternalNoticeActiviy";

			notice.setDescription("" + BusinessLoginActivity.loginUserId);
			notice.setRemark(contentString);
			// The timestamp is in seconds, not milliseconds.
			notice.setTimestamp(System.currentTimeMillis() / 1000);
			notice.setReportCount(4);
			notice.setUploaded(true);
			DebugLogger.log(
					"tomwalker",
					"resendTextNotice isSpecialNotice="
							+ notice.isDeleted());
			// When isDeleted() is true the notice goes through special_text_notice_send_req with
			// its own layout, and sendData is not sent.
			if (notice.isDeleted()) {
				List<byte[]> members = new ArrayList<byte[]>();
				MediaMessage parentMsg = BackgroundViewModel.specialGroups
						.get(notice.getUpdateTime() + "");
				// An unknown group key returns before anything is sent, saved or shown.
				if (parentMsg == null) {
					return;
				}
				Logger.log("tomwalker", "groupType=" + groupType);
				if (parentMsg.getProgress() == 1) {
					byte[] team = notice.getThumbnail();
					if (notice.isDeleted() && team != null) {
						// The thumbnail holds packed 8-byte ids; any leftover bytes past a
						// multiple of 8 are ignored, so 20 bytes give 2 ids.
						int num = team.length / 8;
						List<Long> ids = new ArrayList<Long>();
						for (int i = 0; i < num; i++) {
							byte[] data = new byte[8];
							System.arraycopy(team, i * 8, data, 0, 8);
							long id = ByteUtil.byteToLong(data);
							ids.add(id);
						}
						notice.setTargetIds(ids);
					}
					List<Long> revs = notice.getTargetIds();
					if (revs == null) {
						revs = new ArrayList<Long>();
					}
					List<byte[]> revId0 = new ArrayList<byte[]>();
					for (int i = 0; i < revs.size(); i++) {
						byte[] revId = ByteUtil.longToByte(revs.get(i));
						revId0.add(revId);
						members.add(revId);
					}
					Logger.log("tomwalker", "groupType revs.szie=" + revs.size());

					byte[] rids = new byte[revId0.size() * 8];
					for (int i = 0; i < revId0.size(); i++) {
						System.arraycopy(revId0.get(i), 0, rids, i * 8, 8);
					}
				}

				int revType = 0;
				// Receiver type is 0 when there are no explicit receivers and 1 when a list
				// follows.
				if (members.size() == 0) {
					revType = 0;
				} else {
					revType = 1;
				}

				byte[] mRevId = new byte[members.size() * 8];
				for (int i = 0; i < members.size(); i++) {
					System.arraycopy(members.get(i), 0, mRevId, i * 8, 4);
				}

				int revIdLen = members.size();
				byte[] revIdLenBytes = ByteUtil.int2byte(revIdLen);
				// 群组ID(4) + 内容长度(4) + 内容 + 群组类型(1) + 接收者类型(1) + 接收者数量(4) + 接收者ID(每个8)
				byte[] specialSendData = new byte[4
						+ 4
						+ contentLen
						+ 1
						+ 1
						+ 4
						+ revIdLen
						* 8];
				byte[] groupTypeBytes = new byte[] { (byte) groupType };
				byte[] revTypeBytes = new byte[] { (byte) revType };
				Logger.log("tomwalker",
						"contentLenBytes=" + ByteUtil.bytesToInt(contentLenBytes, 0)
								+ "groupId=" + groupId+"revType="
								+ revType+"grouptype="+groupType);
				// A non-numeric groupId throws NumberFormatException, which the outer catch only
				// logs, so nothing is sent.
				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0,
						specialSendData, 0, 4);
				System.arraycopy(contentLenBytes, 0, specialSendData, 4, 4);

				System.arraycopy(contentString.trim().getBytes(), 0,
						specialSendData, 8, contentLen);// 公告内容

				System.arraycopy(groupTypeBytes, 0, specialSendData, 8
						+ contentLen, 1);
				System.arraycopy(revTypeBytes, 0, specialSendData, 8
						+ contentLen + 1, 1);

				System.arraycopy(revIdLenBytes, 0, specialSendData, 8
						+ contentLen + 2, 4);
				System.arraycopy(mRevId, 0, specialSendData,
						8 + contentLen + 6, mRevId.length);

				Logger.log("tomwalker",
						"special_text_notice_send_req sendData.length="
								+ specialSendData.length);
				int msgSeq = JniRequestSender.msgProxy
						.special_text_notice_send_req(specialSendData.length,
								specialSendData);
				// The request sequence is stored both as the status and as the memberMap key, so
				// the notice can be looked up by it.
				notice.setStatus(msgSeq);
				memberMap.put(msgSeq + "", notice);
			} else {
				int msgSeq = JniRequestSender.msgProxy.notice_submit_req(
						sendData.length, sendData);
				notice.setStatus(msgSeq);
				memberMap.put(msgSeq + "", notice);
			}

			notice.setLevel(2);
			new NoticeDao().saveNotice(notice, notice.isDeleted());

			try {
				// Latitude is the identity used here. Only the newest match is removed, and the
				// notice is re-added at the end, so a resend moves it to the bottom. Failures here
				// are ignored so they cannot undo a send that has already happened.
				for (int i = notices.size() - 1; i >= 0; i--) {
					if (notices.get(i).getLatitude() == notice.getLatitude()) {
						notices.remove(i);
						break;
					}
				}
			} catch (Exception e) {
			}
			try {
				notices.add(notice);
				noticeAdapter.notifyDataSetChanged();
				noticeListView.setSelection(noticeAdapter.getCount());
			} catch (Exception e) {
				Logger.log("tomwalker", "sendBtn e=" + e.getMessage() + e.toString());
			}
		} catch (Exception e) {
			Logger.log("tomwalker", "sendBtn e=" + e.getMessage() + e.toString());
		}
	}

	public void sendFile(String path) {
		File sendFile = new File(path);
		// Files over 2 MiB (2,097,152 bytes) only get a dialog. A path that does not exist passes
		// this check.
		if (sendFile.exists() && sendFile.length() > 2 * 1024 * 1024) {
			MyMessageDialog.Builder tipDlg = new MyMessageDialog.Builder(this);
			tipDlg.setMessage(R.string.ORGNOTICE_emergency_str227);
			tipDlg.setCancelable(true);
			tipDlg.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			tipDlg.create().show();
			return;
		}

		// With no handler registered, nothing is posted and isFinished stays unchanged.
		if (sendHandler != null) {
			isFinished = true;
			Message msg = new Message();
			// Message 3 carries the path, the send type and the current edit text to the handler.
			msg.what = 3;
			Bundle data = new Bundle();
			data.putString("path", path);
			data.putByte("sendType", sendType);
			data.putString("info", contentEdit.getText().toString());
			msg.setData(data);
			if (sendHandler != null) {
				sendHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {
	}

	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
	}
}
