package com.zallania.android.mobile_emergency.app.activity.notice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.adapter.PagedGridAdapter;
import com.zallania.jalsatec.adapter.PagerViewAdapter;
import com.zallania.jalsatec.entity.Dimension;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.sipjni.JniRequestSender;

import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity
		implements SpellCheckerSession.SpellCheckerSessionListener {
	ViewPager morePager;
	boolean isInputMode;

	int atCount;
	long duration;
	EditText contentEdit;
	ReceiveInternalNoticeAdapter noticeAdapter;
	String draftText;
	final int chatType;
	PullToRefreshListView noticeListView;
	List<IncidentInfo> notices;
	boolean hasMore;
	MediaMessage attachment;

	int currentMsgSeq;
	IncidentInfo currentNotice;
	boolean isForeground;
	LinearLayout inputLayout;
	LinearLayout chatMoreLayout;
	boolean chatMoreShown;
	public final int noticeType;
	public static Handler atHintHandler;
	public static Map<String, String> drafts = new HashMap<>();
	public static String groupId = "";
	/**
	 * A member's active flag marks it as selected for the next special send.
	 */
	public static List<ProfileInfo> allMembers = new ArrayList<>();
	public static boolean isSpecialNotice = false;
	TextView hintView;
	public static int groupType = 0;
	/**
	 * Notices waiting on a reply, keyed by request id as a string.
	 */
	public static Map<String, IncidentInfo> memberMap = new HashMap<>();
	boolean audioStopped;
	long lastClickTime2;
	final int codeSendVideo;
	final int codeSendAudio;
	List<View> optionViews;
	int errorCount;

	private void initMorePanel() {
		optionViews.clear();
		morePager = (ViewPager) findViewById(R.id.vp_chat_more);
		int pagerHeight = getWindowManager().getDefaultDisplay().getHeight();
		View contentView = LayoutInflater.from(this).inflate(R.layout.item_gridview, null);
		int space = getWindowManager().getDefaultDisplay().getWidth() / 10;
		contentView.measure(0, 0);
		// The pager height is the measured grid item height, minus the bottom item height, plus a
		// tenth of the screen width.
		int totalHegiht = contentView.getMeasuredHeight()
				- this.getResources().getDimensionPixelSize(R.dimen.bottom_item_height) + space;
		morePager.getLayoutParams().height = totalHegiht;
		List<Dimension> items = new ArrayList<Dimension>();
		items.add(new Dimension(R.drawable.picture_message_selector, R.string.ChatActivity_str65));
		items.add(new Dimension(R.drawable.audio_message_selector, R.string.notice_str8));
		items.add(new Dimension(R.drawable.video_message_selector, R.string.notice_str9));
		items.add(new Dimension(R.drawable.file_messgae_selector, R.string.notice_str11));
		// One page per 8 options, plus one. So 4 options give 1 page, and 8 options would give 2
		// pages with the second one empty.
		for (int i = 0; i < items.size() / 8 + 1; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.include_viewpager_organization, null);
			GridView gv = (GridView) view.findViewById(R.id.gv);

			gv.setAdapter(new PagedGridAdapter(this, items, i));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Each option's label string id, its second constructor argument, is read back
					// through getHeight() to tell the options apart.
					switch (items.get(position).getHeight()) {

					case R.string.ChatActivity_str65:
						String[] permission = new String[] { Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE };
						// The request codes 3, 2 and 1 identify which option asked for permission.
						// When permission is not yet granted, the action does not run on this tap.
						if (!PermissionUtils.checkAndApplyfPermissionActivity(InternalNoticeSendActivity.this,
								permission, 3))
							break;

						startTakePic();
						break;
					case R.string.notice_str11:
						Intent it = new Intent();
						it.setClass(InternalNoticeSendActivity.this,
								com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity.class);
						startActivityForResult(it, 9);

						break;
					case R.string.notice_str8:
						String[] permission2 = new String[] { Manifest.permission.RECORD_AUDIO,
								Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (!PermissionUtils.checkAndApplyfPermissionActivity(InternalNoticeSendActivity.this,
								permission2, 2))
							break;
						confirmAudioSend();

						break;
					case R.string.notice_str9:
						String[] permission1 = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
								Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (!PermissionUtils.checkAndApplyfPermissionActivity(InternalNoticeSendActivity.this,
								permission1, 1))
							break;
						startRecordVideo();

						break;

					default:
						break;
					}
				}
			});
			optionViews.add(view);
		}
		PagerViewAdapter adapter = new PagerViewAdapter(optionViews);
		morePager.setAdapter(adapter);
	}

	/**
	 * Returns a new rotated bitmap with filtering on. The source bitmap is left as it is.
	 */
	private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y, matrix, true);
		return resizedBitmap;
	}

	// 发送消息
	public void sendNotice() {
		// Offline sends skip every length check and the attachment handling below.
		if (Constants.isOffline) {
			sendOfflineNotice(4, "", "" + contentEdit.getText().toString());
			return;
		}
		if (chatMoreShown) {
			chatMoreLayout.setVisibility(View.GONE);

			chatMoreShown = false;
		}
		String msg = "" + contentEdit.getText().toString();
		int len = 0;
		if (msg != null && !msg.trim().equals("")) {
			len = msg.trim().getBytes().length;
		}

		// The limit is on bytes of the trimmed text in the default charset, not on characters.
		// Multi-byte text therefore reaches 200 sooner.
		if (len > 200) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str155, Toast.LENGTH_SHORT).show();
			return;
		}

		if (len == 0) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str156, Toast.LENGTH_SHORT).show();

			return;
		}

		try {

			byte[] thumnailBytes1 = attachment.getData();
			byte[] lenBytes = ByteUtil.int2byte(thumnailBytes1.length);
			byte[] bufSub = new byte[lenBytes.length + thumnailBytes1.length];
			System.arraycopy(lenBytes, 0, bufSub, 0, lenBytes.length);
			System.arraycopy(thumnailBytes1, 0, bufSub, lenBytes.length, thumnailBytes1.length);

			// Plain request layout: 4-byte content length, the trimmed content bytes, int 1, then
			// the attachment block (its own 4-byte length followed by its data), then int 0. For
			// example, 10 content bytes and 20 attachment bytes give 4+10+4+24+4 = 46 bytes.
			int bufLen = 4 + len + 4 + bufSub.length + 4;
			byte[] buf = new byte[bufLen];
			byte[] keyBytes = ByteUtil.int2byte(len);
			System.arraycopy(keyBytes, 0, buf, 0, 4);
			System.arraycopy(msg.trim().getBytes(), 0, buf, 4, len);

			byte[] keyBytes1;
			keyBytes1 = ByteUtil.int2byte(1);
			System.arraycopy(keyBytes1, 0, buf, len + 4, 4);
			System.arraycopy(bufSub, 0, buf, 4 + len + 4, bufSub.length);

			byte[] keyBytes2;
			keyBytes2 = ByteUtil.int2byte(0);
			System.arraycopy(keyBytes2, 0, buf, 4 + len + 4 + bufSub.length, keyBytes2.length);

			JniRequestSender.sharedText = "InternalNoticeActiviy";
			currentNotice = new IncidentInfo();
			currentNotice.setRead(false);
			try {
				currentNotice.setUpdateTime(Integer.parseInt(groupId));
			} catch (Exception e) {
			}

			NoticeDao dao = new NoticeDao();
			// This gives a value just above the largest one already stored.
			double mmId = dao.getMaxMmId() + 0.0001;
			if (notices.size() > 0) {
				currentNotice.setLatitude(mmId);
			} else {
				currentNotice.setLatitude(mmId);
			}
			currentNotice.setDescription(BusinessLoginActivity.lastTime + "");
			currentNotice.setDeleted(isSpecialNotice);
			currentNotice.setRemark(msg);
			// Unix seconds.
			currentNotice.setTimestamp(System.currentTimeMillis() / 1000);
			currentNotice.setReportCount(4);
			currentNotice.setTitle((int) System.currentTimeMillis() + msg);

			currentNotice.setUploaded(true);
			Logger.debug("alexwong", "isSpecialNotice=" + isSpecialNotice);

			if (isSpecialNotice) {// 处理特殊公告
				List<byte[]> memberList = new ArrayList<byte[]>();
				Logger.debug("alexwong", "groupType=" + groupType);

				if (groupType == 1) {
					List<Long> userMemberList = new ArrayList<>();
					List<byte[]> userMemberIdListByteList = new ArrayList<>();
					String memberName = "";
					for (int i = 0; i < allMembers.size(); i++) {
						if (allMembers.get(i).isActive()) {
							Logger.debug("alexwong", "choosed");

							String name = "";
							try {
								name = allMembers.get(i).getName();

							} catch (Exception e) {
							}
							long memberId = 0;
							try {
								// A bio that does not parse as a number still adds a recipient,
								// with id 0.
								memberId = Long.parseLong(allMembers.get(i).getBio());
							} catch (Exception e) {
							}
							userMemberList.add(memberId);
							// The member whose id equals BusinessLoginActivity.lastTime is still
							// sent to but left out of the displayed name list.
							if (!(memberId + "").equals(BusinessLoginActivity.lastTime + "")) {
								if (memberName.equals("")) {
									memberName = memberName + name;
								} else {
									memberName = memberName + "," + name;
								}
							}

							lenBytes = ByteUtil.longToByte(memberId);
							memberList.add(lenBytes);
							userMemberIdListByteList.add(lenBytes);
						}
					}

					// If nobody is selected but lastClickTime2 holds an id, that id becomes the
					// only recipient. It is reset to 0 so it is used for one send only.
					if (userMemberList.size() == 0 && lastClickTime2 != 0) {
						try {
							for (int i = 0; i < allMembers.size(); i++) {
								if (allMembers.get(i).getBio().equals(lastClickTime2 + "")) {
									memberName = allMembers.get(i).getName();
									break;
								}
							}
						} catch (Exception e) {

						}
						currentNotice.setContent(memberName);
						byte[] myBytes = ByteUtil.longToByte(lastClickTime2);
						userMemberList.add(lastClickTime2);
						memberList.add(myBytes);
						userMemberIdListByteList.add(myBytes);
						lastClickTime2 = 0;
						// The -1 marker goes into the target ids and the packed thumbnail, but not
						// into memberList, so it is not counted in the request's member count.
						if (hasMore) {
							hasMore = false;
							userMemberList.add((long) -1);
							userMemberIdListByteList.add(ByteUtil.longToByte(-1));
						}
					}
					currentNotice.setContent(memberName);

					Logger.debug("alexwong", "groupType revs.szie=" + userMemberList.size());
					currentNotice.setTargetIds(userMemberList);
					// Recipient ids are packed 8 bytes each, in selection order, and kept on the
					// notice as its thumbnail.
					byte[] userMemberIdListBytes = new byte[userMemberIdListByteList.size() * 8];
					for (int i = 0; i < userMemberIdListByteList.size(); i++) {
						System.arraycopy(userMemberIdListByteList.get(i), 0, userMemberIdListBytes, i * 8, 8);
					}
					currentNotice.setThumbnail(userMemberIdListBytes);
				} else {
					Logger.debug("alexwong",
							"allMembers.size()=" + allMembers.size() + "group_id=" + groupId);
					for (int i = 0; i < allMembers.size(); i++) {

						// For group types other than 1, recipients are the members whose gender
						// value is nonzero.
						if (allMembers.get(i).getGender() != 0) {
							long memberId = 0;
							try {
								memberId = Long.parseLong(allMembers.get(i).getBio());
							} catch (Exception e) {
							}
							lenBytes = ByteUtil.longToByte(memberId);
							memberList.add(lenBytes);
						}
					}
				}
				// 判断是否有人员收件人
				int revType = 1;
				// revType 0 tells the receiver there are no member recipients.
				if (memberList.size() == 0)
					revType = 0;// 0表示没有人员
				else
					revType = 1;
				byte[] revMemberIdBytes = new byte[memberList.size() * 8];

				for (int i = 0; i < memberList.size(); i++) {
					byte[] temp = memberList.get(i);
					System.arraycopy(temp, 0, revMemberIdBytes, i * 8, 4);
				}

				byte[] revMemberBytes = ByteUtil.int2byte(memberList.size());
				// Special request layout: 4-byte groupId, 4-byte content length, content bytes, 1
				// byte groupType, 1 byte revType, 4-byte member count, then 8 bytes per member.
				// For example, 10 content bytes and 3 members give 4+4+10+1+1+4+24 = 48 bytes.
				// This replaces the plain buffer built above.
				bufLen = 4 + 4 + len + 1 + 1 + 4 + memberList.size() * 8;
				buf = new byte[bufLen];
				byte[] grouptypeByte = new byte[1];
				grouptypeByte[0] = (byte) groupType;
				byte[] revTypeByte = new byte[1];
				revTypeByte[0] = (byte) revType;
				Logger.debug("alexwong", "contentLenBytes=" + ByteUtil.bytesToInt(keyBytes, 0)
						+ "groupId=" + groupId + "revType=" + revType + "grouptype=" + groupType);

				// A groupId that is not numeric throws here. The outer catch only logs it, so
				// nothing is sent, saved or cleared.
				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, buf, 0, 4);
				System.arraycopy(keyBytes, 0, buf, 4, 4);
				System.arraycopy(msg.trim().getBytes(), 0, buf, 4 + 4, len);
				System.arraycopy(grouptypeByte, 0, buf, 4 + 4 + len, 1);
				System.arraycopy(revTypeByte, 0, buf, 4 + 4 + len + 1, 1);
				System.arraycopy(revMemberBytes, 0, buf, 4 + 4 + len + 1 + 1, 4);
				System.arraycopy(revMemberIdBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4, memberList.size() * 8);

				Logger.debug("alexwong",
						"special_text_notice_send_req" + " sendData.length=" + buf.length);

				// The returned request id keys memberMap and is kept as the notice status.
				int keyID = JniRequestSender.msgProxy.special_text_notice_send_req(buf.length, buf);
				currentNotice.setLevel(2);
				currentNotice.setStatus(keyID);
				memberMap.put(keyID + "", currentNotice);
			} else {
				int keyID = JniRequestSender.msgProxy.notice_submit_req(bufLen, buf);
				currentNotice.setStatus(keyID);
				currentNotice.setLevel(2);
				memberMap.put(keyID + "", currentNotice);
			}
			// The notice is saved and shown whatever id the send call returned.
			dao.saveNotice(currentNotice, isSpecialNotice);

			notices.add(currentNotice);

			noticeAdapter.notifyDataSetChanged();
			noticeListView.setSelection(noticeAdapter.getCount());

			try {
				// Member selections are cleared only when at-mentions were counted; the input box
				// is emptied either way.
				if (atCount > 0) {
					atCount = 0;
					draftText = "";
					for (int i = 0; i < allMembers.size(); i++) {
						allMembers.get(i).setActive(false);
					}

					contentEdit.setText("");
				} else {
					contentEdit.setText("");
				}

				if (isSpecialNotice && groupType == 1 && attachment != null) {
					if (attachment.getRemark().equals(""))
						hintView.setText(getString(R.string.include_chat_bottom_str1));
					else
						hintView.setText("");

				} else {
					hintView.setText("");
				}

			} catch (Exception e) {

			}
			// Drafts are keyed by groupId, with "_special" appended for special notices. This must
			// match the key used when the draft is stored.
			if (isSpecialNotice) {
				drafts.remove(groupId + "_special");
			} else {
				drafts.remove("" + groupId);
			}

		} catch (Exception e) {
			Logger.debug("alexwong", "sendBtn e=" + e.getMessage() + e.toString());
		}

	}

	public void sendTypedNotice(String content, byte noticeType) {
		String msg = content;
		int len = 0;
		if (msg != null && !msg.trim().equals("")) {
			msg = msg.trim();
			len = msg.getBytes().length;
		}

		try {

			byte[] thumnailBytes1 = attachment.getData();
			byte[] lenBytes = ByteUtil.int2byte(thumnailBytes1.length);
			byte[] bufSub = new byte[lenBytes.length + thumnailBytes1.length];
			System.arraycopy(lenBytes, 0, bufSub, 0, lenBytes.length);
			System.arraycopy(thumnailBytes1, 0, bufSub, lenBytes.length, thumnailBytes1.length);

			int bufLen = 4 + len + 4 + bufSub.length + 4;
			byte[] buf = new byte[bufLen];
			byte[] keyBytes = ByteUtil.int2byte(len);
			System.arraycopy(keyBytes, 0, buf, 0, 4);
			System.arraycopy(msg.trim().getBytes(), 0, buf, 4, len);

			byte[] keyBytes1;
			keyBytes1 = ByteUtil.int2byte(1);
			System.arraycopy(keyBytes1, 0, buf, len + 4, 4);
			System.arraycopy(bufSub, 0, buf, 4 + len + 4, bufSub.length);

			byte[] keyBytes2;
			keyBytes2 = ByteUtil.int2byte(0);
			System.arraycopy(keyBytes2, 0, buf, 4 + len + 4 + bufSub.length, keyBytes2.length);

			JniRequestSender.sharedText = "InternalNoticeActiviy";
			// No local notice is recorded for typed sends.
			currentNotice = null;

			Logger.debug("alexwong", "isSpecialNotice=" + isSpecialNotice);

			if (isSpecialNotice) {// 处理特殊公告
				byte[] revMemberBytes = ByteUtil.int2byte(0);
				// Typed special layout: groupId, content length, content, then groupType 0,
				// revType 0 and a member count of 0, followed by int 3, short 5 and the notice
				// type byte. For example, 10 content bytes give 4+4+10+1+1+4+4+2+1 = 31 bytes.
				bufLen = 4 + 4 + len + 1 + 1 + 4 + 4 + 2 + 1;
				buf = new byte[bufLen];
				byte[] grouptypeByte = new byte[1];
				grouptypeByte[0] = 0;
				byte[] revTypeByte = new byte[1];
				revTypeByte[0] = 0;
				Logger.debug("alexwong",
						"contentLenBytes=" + ByteUtil.bytesToInt(keyBytes, 0) + "groupId=" + groupId);

				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, buf, 0, 4);
				System.arraycopy(keyBytes, 0, buf, 4, 4);
				System.arraycopy(msg.trim().getBytes(), 0, buf, 4 + 4, len);
				System.arraycopy(grouptypeByte, 0, buf, 4 + 4 + len, 1);
				System.arraycopy(revTypeByte, 0, buf, 4 + 4 + len + 1, 1);
				System.arraycopy(revMemberBytes, 0, buf, 4 + 4 + len + 1 + 1, 4);

				Logger.debug("alexwong",
						"special_text_notice_send_req" + " sendData.length=" + buf.length);

				// Trailer: int 3, short 5, then the notice type byte
				byte[] sendTypeBytes = ByteUtil.int2byte(3);
				byte[] timestampBytes = ByteUtil.shortToByte((short) 5);
				byte[] noticeTypeBytes = new byte[1];
				noticeTypeBytes[0] = noticeType;

				System.arraycopy(sendTypeBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4, 4);
				System.arraycopy(timestampBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4 + 4, 2);
				System.arraycopy(noticeTypeBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4 + 4 + 2, 1);

				JniRequestSender.msgProxy.special_text_notice_send_req(buf.length, buf);

			}

		} catch (Exception e) {

		}

	}

	/**
	 * While in the foreground, message 14 is posted at once; otherwise it is delayed by 2000 ms.
	 * Nothing happens while atHintHandler is null.
	 */
	public void scheduleRefresh() {
		if (isForeground) {
			if (atHintHandler != null) {
				atHintHandler.sendEmptyMessage(14);
			}
		} else {
			if (atHintHandler != null) {
				atHintHandler.sendEmptyMessageDelayed(14, 2000);
			}
		}
	}

	public void startTakePic() {
		try {

			String msg = "" + contentEdit.getText().toString();

			// This counts untrimmed bytes against a 100-byte limit, unlike the send path's trimmed
			// 200.
			int len = msg.getBytes().length;
			if (len > 100) {
				Toast.makeText(this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
				return;
			}

		} catch (Exception e) {
		}
		audioStopped = false;

		TaskHandler.removeTask(-1025);
		// Message 15 goes to the notice handler only while vibrating.
		if (VibrateManager.isVibrating && NoticeGroupsActivity.noticeHandler != null) {
			NoticeGroupsActivity.noticeHandler.sendEmptyMessage(15);

		}
		Intent it = new Intent();
		it.putExtra("isSpecialNotice", isSpecialNotice);
		it.putExtra("groupId", groupId);
		it.putExtra("isOrgGroup", true);
		it.setClass(this, TakePicActivity.class);
		// Request code 101 identifies the photo result; the file chooser uses 9.
		startActivityForResult(it, 101);
	}

	public void loadHistory() {
		if (!Constants.isOffline) {
			errorCount = 0;
			duration = 0;
			isInputMode = true;
			if (!isSpecialNotice) {
				// The second argument is 1 for ordinary notices and 2 for special ones. Offline,
				// no history is requested.
				currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(), 1, 0, 20);
			} else {
				currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(), 2, 0, 20);
			}
		}
	}

	public void confirmSpecialSend() {
		String msg = "" + contentEdit.getText().toString();
		if (msg == null) {
			msg = "";
		} else {
			msg = msg.trim();
		}
		int len = 0;
		if (msg != null && !msg.trim().equals("")) {
			msg = msg.trim();
			len = msg.getBytes().length;
		}

		// The same 100-byte limit on trimmed text applies before the video and audio prompts.
		if (len > 100) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();

			return;
		}

		showVideoOptions(getString(R.string.ORGNOTICE_emergency_str218), getString(R.string.ORGNOTICE_emergency_str221),
				getString(R.string.cancle));

	}

	public void confirmAudioSend() {
		String msg = "" + contentEdit.getText().toString();
		if (msg == null) {
			msg = "";
		} else {
			msg = msg.trim();
		}
		int len = 0;
		if (msg != null && !msg.trim().equals("")) {
			msg = msg.trim();
			len = msg.getBytes().length;
		}

		if (len > 100) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();

			return;
		}

		recordAudio(getString(R.string.ORGNOTICE_emergency_str219), getString(R.string.ORGNOTICE_emergency_str222),
				getString(R.string.cancle));

	}

	/**
	 * Returns the first Java-serialized object in the bytes.
	 */
	public Object deserialize(byte[] ois) throws Exception {
		ObjectInputStream ois1 = new ObjectInputStream(new ByteArrayInputStream(ois));

		Object obj = ois1.readObject();
		ois1.close();

		return obj;
	}

}
