/*
 * Screen for creating a circle or editing one, with a name, an audit switch, an invitation switch
 * and a member list. The "group" extra read in findViews selects edit mode. fillGroupInfo fills
 * the controls and builds messageHandler, through which server responses come back by message code
 * to drive member downloads, list refreshes, dialogs and closing. On submit, create mode sends the
 * circle request from sendGroupRequest at once, while edit mode runs submitChanges, which compares
 * members with the rows in GroupMemberDao3 and sends only added, removed and changed members, or
 * else the changed circle info. findViews must run before bindListeners and fillGroupInfo, and
 * fillGroupInfo before setupKeyboardListener; several public static fields are visible beyond this
 * class and survive earlier instances.
 */
package com.zallania.jalsatec.activity.circle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.application.MyApplication;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.adapter.CircleEditAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.IndexScale;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.support.FileUploader;
import com.zallania.support.RosterXmlReader;
import com.zallania.zxing.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import logging.DebugLog;
import logging.Logger;

/**
 * 圈子编辑页面。成员信息按版本号拉取，文件路径为 Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId + "/" + groupId + ".xml"。
 * 本地数据库也保存了成员信息。
 * 提交时与本地数据库中的成员比较，只发送新增、移除和变更的成员。
 */
public class CircleEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Cleared on every Submit tap and set in submitChanges only on the path that sends circle info
	 * with no member changes.
	 */
	boolean submitted = false;
	LinearLayout membersLayout;

	CircleEditAdapter adapter;
	/**
	 * Static so worker threads and other classes can post results here using the message codes
	 * declared below. fillGroupInfo creates it and the finishing paths set it back to null, which
	 * is why every poster in this class checks it for null before sending.
	 */
	public static Handler messageHandler;
	SwipeMenuListView membersList;

	LinearLayout auditLayout;
	RelativeLayout addMembersLayout;
	ImageView auditSwitch, invitationSwitch, addMembersButton, scanButton;
	MaxByteLengthEditText circleNameEdit;
	MaxByteLengthEditText membersIdEdit;
	TextView submitText, titleText, auditInfoText, addMembersText, invitationInfoText, hintText;
	RelativeLayout editMemberLayout;
	Button deleteButton;
	ImageView backButton;

	SwipeMenuCreator menuCreator;
	ContentDialog progressDialog;

	/**
	 * Static flag for a submit in flight. submitChanges sets it when member changes go out.
	 * ACCOUNT_INFO_RESPONSE is ignored while it is false, FILL_INFO keeps the user's pending audit
	 * choice while it is true, and each failure dialog and finishing path clears it.
	 */
	public static boolean isSubmitting = false;

	/**
	 * Static role of the current user in the circle. onCreate resets it to the creator role and
	 * fillGroupInfo replaces it with the share mode of an edited circle. Together with a nonzero
	 * group id, it decides whether the delete button shows.
	 */
	public static byte roleType = Constants.GROUP_ROLE_CREATER;
	/**
	 * Static ids marked for multi-delete. The clear-all button removes each one through
	 * removeMemberById and then empties the list; the forward button and Back only empty it.
	 */
	public static List<String> selectedUserIds = new ArrayList<String>();
	public static boolean isDeleteMode = false;
	LinearLayout deleteMoreLayout;
	ImageView forwardButton, clearAllButton;

	/**
	 * Sorts members by a rank derived from getGender, highest first, then by pinyin name. Codes 2
	 * and 3 are remapped to 100 and 1 and other codes keep their value, so code 2 ranks above
	 * codes 1 and 3. Only the sign of the result matters: -1 or -3 put entity1 first, and 3 or 1
	 * put entity2 first.
	 */
	private static final Comparator<UserInfo> memberComparator = new Comparator<UserInfo>() {
		@Override
		@SuppressLint("DefaultLocale")
		public int compare(UserInfo entity1, UserInfo entity2) {
			int gender1 = entity1.getGender();
			int gender2 = entity2.getGender();
			if (gender1 == 2) {
				gender1 = 100;
			} else if (gender1 == 3) {
				gender1 = 1;
			}

			if (gender2 == 2) {
				gender2 = 100;
			} else if (gender2 == 3) {
				gender2 = 1;
			}

			// Example: entity1 with code 2 and entity2 with code 1 give 1 - 100 = -99, so -1 is
			// returned and entity1 sorts first. Equal codes fall through to the name comparison.
			int value_gender = gender2 - gender1;
			if (value_gender != 0) {
				return value_gender <= 0 ? -1 : 3;
			} else {
				int ret = 0;
				// Prefixing "" turns a null name into the text "null", so the lookup never
				// receives null. Names are trimmed and lower-cased before comparing, which makes
				// "Li" and " li" equal.
				String n1 = PinyinHelper.getPinyin("" + entity1.getUserName());
				String n2 = PinyinHelper.getPinyin("" + entity2.getUserName());
				ret = n1.trim().toLowerCase().compareTo(n2.trim().toLowerCase());
				if (ret == 0) {
					return 0;
				} else if (ret <= 0) {
					return -3;
				} else {
					return 1;
				}
			}
		}
	};
	/**
	 * Upload URL taken from the "url" key of a SEQ_UPLOAD_USER_DATA response. sendGroupRequest
	 * copies it into its 128-byte field only when it is non-empty, and the upload thread appends
	 * "&c=upload" to it.
	 */
	String membersUrl = "";
	long lastGroupId = 0L;

	/**
	 * True when the screen opened with a "group" extra. It is set in fillGroupInfo and chooses
	 * between the edit and create behaviour of submit, Back and hasChanges.
	 */
	boolean isEditMode = false;

	/**
	 * findViews overwrites this default with the "group" extra, which may be null. fillGroupInfo
	 * then replaces a null with a fresh entity, so later code relies on it being non-null.
	 */
	GroupEntity circleGroup = new GroupEntity();
	/**
	 * List shown by the adapter. Each add, reload or contact sync re-sorts it with
	 * memberComparator before notifying the adapter.
	 */
	List<UserInfo> members = new ArrayList<UserInfo>();
	/**
	 * Kept in step with members on each add and removal, and cleared when an INVALID_MEMBERS check
	 * passes with no rejected ids.
	 */
	private List<UserInfo> originalMembers = new ArrayList<UserInfo>();
	/**
	 * Member-list version, read from tag 7 of a FILL_INFO response as the decimal text of an int.
	 * It is reset to "" on every FILL_INFO, so a response without tag 7 passes "" to
	 * downloadMembers.
	 */
	String memberTimestamp = "";
	int addedCount = 0;
	private boolean isAuditOn = false;
	String pendingName = "";
	/**
	 * Pinned state at entry, captured in findViews, with true for a new circle. Comparing it with
	 * circleGroup.isPinned() tells whether the invitation switch changed.
	 */
	boolean originalInvitationEnabled = true;
	/**
	 * Updated by the layout listener from the visible-frame ratio. A touch on the list or the
	 * audit row hides the keyboard only while this is false.
	 */
	boolean isKeyboardHidden = true;
	ImageView addByContactButton;
	/**
	 * 1 when audit is on and 0 when it is off. It is compared with circleGroup.getLevel() to
	 * detect a change and is sent by sendGroupRequest.
	 */
	byte auditType = 0;
	/**
	 * Receives each id typed and added by hand, including ids already in the list.
	 */
	List<String> addedUserIdsList = new ArrayList<String>();
	/**
	 * Ids of the members at the moment the contact picker was opened. onResume adds only those
	 * selected contacts whose id is absent from this map.
	 */
	Map<String, String> existingUserIds = new HashMap<String, String>();
	/**
	 * Set while the contact scan thread runs, so a second tap returns early. onBackPressed clears
	 * it, and the scan checks it on each step and stops once it is false.
	 */
	boolean isContactLoading = false;
	/**
	 * Static so the selection built by the scan survives until onResume. It starts with the
	 * contacts already in members, and when it is non-empty, onResume makes members match it.
	 */
	public static Map<String, SchoolContact> selectedContacts = new HashMap<String, SchoolContact>();
	/**
	 * Walked by the contact scan. An unexpanded group entry gets its children inserted right after
	 * it, so the same loop visits them next.
	 */
	List<SchoolContact> contactList = new ArrayList<SchoolContact>();
	/**
	 * Sequence numbers returned for the last circle request and the last member-change request.
	 * Network-error and UPDATE_GROUP_INFO responses carrying any other sequence are ignored.
	 */
	int createSeq = 0;
	int updateSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. findViews reads the "group" extra and the views that
		// bindListeners and fillGroupInfo use, and fillGroupInfo creates messageHandler before
		// setupKeyboardListener posts SEQ_REFRESH_VIEW to it.
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_circle_edit);
		// These static flags outlive earlier instances of this screen, so they are reset here.
		isSubmitting = false;
		roleType = Constants.GROUP_ROLE_CREATER;
		findViews();
		bindListeners();
		fillGroupInfo();
		setupKeyboardListener();
		if (MainActivity.mainHandler != null) {
			MainActivity.mainHandler.sendEmptyMessage(46);
		}
		// The sync request is sent only while online.
		if (!Constants.isOffline) {
			Logger.log("circleLog", "ordinary_account_info_req");
			NoticeSender.requestNoticeSync();
		}
	}

	/**
	 * Called from the swipe menu with the adapter position. It removes that entry from members and
	 * the first entry with the same id from originalMembers. Any exception, such as one from a
	 * stale out-of-range position, is swallowed and the adapter is not notified.
	 */
	private void removeMemberAt(int position) {
		try {
			UserInfo userEntity = members.remove(position);
			Iterator<UserInfo> iterator = originalMembers.iterator();
			while (iterator.hasNext()) {
				UserInfo userEntity2 = iterator.next();
				Logger.log("memberLog", "deleteUserEntity.getUserId():"+userEntity.getUserId()+";userEntity.getUserId():"+userEntity2.getUserId());
				if (userEntity.getUserId() == userEntity2.getUserId()) {
					iterator.remove();// 安全地删除当前元素
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	/**
	 * 根据用户ID删除成员信息。
	 * 
	 * @param userId 需要删除的用户ID。
	 */
	private void removeMemberById(String userId) {
	    // Matches by the decimal text of the id, which is the form kept in selectedUserIds.
	    try {
	        Logger.log("circleLog", "deletePerson userId" + userId);

	        // 遍历成员列表，移除匹配的用户
	        for (int i = 0; i < members.size(); i++) {
	            if (("" + members.get(i).getUserId()).equals(userId)) {
	                members.remove(i); // 移除用户
	            }
	        }

	        // 遍历原始成员列表，找到匹配的用户并移除
	        Iterator<UserInfo> iterator = originalMembers.iterator();
	        while (iterator.hasNext()) {
	            UserInfo memberEntity = iterator.next();
	            if (userId.equals("" + memberEntity.getUserId())) {
	                iterator.remove(); // 安全地移除元素
	                break;
	            }
	        }

	        // 通知适配器成员列表已更改
	        adapter.notifyDataSetChanged();
	    } catch (Exception e) {
	    }
	}

	/**
	 * Values of msg.what understood by messageHandler; any code that posts here must use these
	 * numbers. SEQ_TEST makes the handler call submitChanges again.
	 */
	private static final byte SEQ_UPLOAD_USER_DATA = 1;
	private static final byte SEQ_CREATE_SUCCESS = 2;
	private static final byte SEQ_UPLOAD_FILE_FAIL = 3;
	private static final byte SEQ_MEMBER_FILE_ERROR = 5;
	private static final byte SEQ_REFRESH_VIEW = 8;
	private static final byte SEQ_TEST = 9;
	private static final byte UPDATE_GROUP_INFO = 4;
	private static final byte ROLE_CHANGE_NOTIFICATION = 6;
	private static final byte FILL_INFO = 7;
	private static final byte SUBMIT_ALL_CHANGES = 10;
	private static final byte SHOW_FAIL_DIALOG = 11;
	private static final byte INVALID_MEMBERS = 12;
	private static final byte ACCOUNT_INFO_RESPONSE = 13;
	private static final byte SHOW_NETWORK_ERROR_DIALOG = 14;
	private static final byte HIDE_DEL = 15;
	private static final byte DISPLAY_DEL = 16;
	private static final byte SHOW_MEMBERS_CHOOSE_VIew = 17;
	private static final byte SHOW_ENTER_DETAIL = 18;

	/**
	 * 构建圈子编辑请求，并发送给服务端。
	 * 
	 * @param name 圈子名称。
	 * @param type 请求类型，取值1、2或3，决定写入的角色字节。
	 */
	public void sendGroupRequest(String name, int type) {
		// Callers pass type 1 when the group id is still 0 and type 3 otherwise. Only edit mode
		// depends on the loaded values, because the create path always sends.
		byte[] groupId = ByteUtil.longToByte(circleGroup.getGroupId());
		// Types 1 to 3 are copied into this single byte, and any other type leaves it 0. The local
		// array hides the static roleType field.
		byte[] roleType = new byte[1];
		if (type == 1) {
			roleType[0] = 1;
		} else if (type == 2) {
			roleType[0] = 2;
		} else if (type == 3) {
			roleType[0] = 3;
		}
		// The name is cut to 64 bytes in the platform default charset, the same byte cap the name
		// field's filter is set to. A 70-byte name keeps its first 64 bytes; a 10-byte name is
		// followed by 54 zero bytes.
		byte[] groupName = new byte[64];
		if (name.getBytes().length <= 64) {
			System.arraycopy(name.getBytes(), 0, groupName, 0,
					name.getBytes().length);
		} else {
			System.arraycopy(name.getBytes(), 0, groupName, 0, 64);
		}
		byte[] groupNotify = new byte[128];
		if (!membersUrl.equals("")) {
			System.arraycopy(membersUrl.getBytes(), 0, groupNotify, 0,
					membersUrl.getBytes().length);
		}

		byte[] mailTemplate = new byte[8];
		// The buffer expands on demand, and its first 8 bytes, taken from the tag and length
		// values written below, become mailTemplate.
		IoBuffer byteBuffer = IoBuffer.allocate(10);
		byteBuffer.setAutoExpand(true);
		byteBuffer.put ( (byte) 10);
		short tagLen = 1;
		byteBuffer.put ( ByteUtil.shortToByte ( tagLen));
		byteBuffer.put ( (byte) 7);
		byteBuffer.put ( (byte) 10);
		
		short dataLen = 1;
		byteBuffer.put ( ByteUtil.shortToByte ( dataLen));
		byteBuffer.put ( (byte) 8);
		
		System.arraycopy ( byteBuffer.array (), 0, mailTemplate, 0, 8);
		
		// A single index 8 with scale 1, passed only on the create path.
		List<IndexScale> indexScales = new ArrayList<IndexScale>();
		IndexScale indexScale = new IndexScale();
		indexScale.setIndex(8);
		indexScale.setScale(1);
		indexScales.add(indexScale);
		
		// auditType is recomputed from the switch so that the level sent matches what the user
		// sees.
		auditType = isAuditOn ? (byte) 1 : (byte) 0;
		// In edit mode a request goes out only if the name, level or pinned state differs from the
		// loaded circle. Otherwise nothing is sent and createSeq keeps its previous value. A sent
		// edit also marks the group id in MainActivity.pendingRefreshMap.
		if (isEditMode) {
			if (!name.trim().equals(circleGroup.getNoticeGroupName().trim())
					|| auditType != circleGroup.getLevel() ||
					circleGroup.isPinned() != originalInvitationEnabled) {
				createSeq = NoticeSender.buildGroupEditRequest(groupId, roleType,
						(byte) 1, (byte) 8, name, null, null, null, null,
						null, null, null, null, null, null, null, null, null,
						(byte) -1, auditType, null, null, null, "",
						(byte) -2, null, null, null, (byte) -1, circleGroup.isPinned(), null, null, (byte) -1, (byte) -1);
				MainActivity.pendingRefreshMap.put(circleGroup.getGroupId() + "", "");
			}

		} else {
			// The create path always sends, with indexScales and byte 1 in the slot where the edit
			// path passes -1.
			createSeq = NoticeSender.buildGroupEditRequest(groupId, roleType,
					(byte) 1, (byte) 8, name, null, null, indexScales, null,
					null, null, null, null, null, null, null, null, null,
					(byte) 1, auditType, null, null, null, "", (byte) -2, null, null,
					null, (byte) -1, circleGroup.isPinned(), null, null, (byte) -1, (byte) -1);
		}
	}

	/**
	 * Treats the visible window frame as meaning the keyboard is hidden when it fills more than
	 * 80% of the decor view. With a 2000-pixel view, a 1700-pixel frame gives 0.85 and counts as
	 * hidden, while a 1200-pixel frame gives 0.6 and counts as shown. For a creator, the delete
	 * button is hidden while the keyboard is up. The refresh posted at the end needs
	 * messageHandler, so this runs after fillGroupInfo.
	 */
	public void setupKeyboardListener() {
		View rootView = getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						rootView.getWindowVisibleDisplayFrame(r);

						int screenHeight = rootView.getHeight();

						int keyboardHeight = r.bottom - r.top;

						if ((double) keyboardHeight / screenHeight > 0.8) {
							isKeyboardHidden = true;
							if (circleGroup.getShareMode() == Constants.GROUP_ROLE_CREATER) {
								deleteButton.setVisibility(View.VISIBLE);
							}
						} else {
							isKeyboardHidden = false;
							if (circleGroup.getShareMode() == Constants.GROUP_ROLE_CREATER) {
								deleteButton.setVisibility(View.GONE);
							}
						}
						Logger.log("circleLog", "isHidden=" + isKeyboardHidden);
					}
				});
		if (circleGroup != null) {
			messageHandler.sendEmptyMessage(SEQ_REFRESH_VIEW);
		}
	}

	/**
	 * Converts dp to pixels with the current display metrics, dropping the fraction.
	 */
	private int dpToPx(int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics()));
	}

	/**
	 * 本地记录的版本号与memberTime不同，或成员文件和本地版本都不存在时重新下载成员文件，
	 * 否则在本地版本为空时从已有文件导入。
	 * @param memberTime 新版本号
	 * @param lastGroupId 群组ID
	 * @param oldTimestamp 下载地址前缀，下载时拼接"&c=download"
	 */
	public void downloadMembers (String memberTime, String lastGroupId, String oldTimestamp)
	{
		// Downloads when the stored timestamp differs from memberTime, or when the file is missing
		// and the DAO has no version (null, "" or "0"). Example: stored "5" with memberTime "6"
		// downloads. Stored "6" with memberTime "6", the file present and a DAO version of ""
		// imports the existing file. When all of them match, nothing happens.
		String sdPath = Constants.getSDPath ();
		String path1 = sdPath + "/JalsaTec/"+Constants.account + "/notice/" + lastGroupId;
		String path2 = "/" + lastGroupId + ".xml";
		String savedTimestamp;
		try
		{
			Context context = Constants.mContext;
			if (context != null) {
				// Timestamps live in a per-account preferences file keyed by group id. A missing
				// context or any error counts as "", so a non-empty memberTime forces a download.
				savedTimestamp = context.getSharedPreferences("group_members_timestamp_" + Constants.account, Context.MODE_PRIVATE).getString("" + lastGroupId, "");
			} else {
				savedTimestamp = "";
			}
		}catch (Exception e)
		{
			savedTimestamp = "";
		}
		
		GroupMemberDao3 memberDao = new GroupMemberDao3();
		// Version stored with the imported roster; null, "" or "0" means nothing has been imported
		// yet.
		String localMemberTime = memberDao.getVersion(Constants.account, lastGroupId+"");
		File memberFile = new File(path1 + path2);
		
		DebugLog.log ( "DownGroupMembersDetalis", "3 file.exists()=" + memberFile.exists () + "oldTimestamp=" + savedTimestamp + "memberTimestamp=" + memberTime);
		if (!savedTimestamp.equals(memberTime) || (!memberFile.exists()&&(localMemberTime==null || localMemberTime.equals("") || localMemberTime.equals("0")))) {

			String url = oldTimestamp + "&c=download";
			DebugLog.log ( "DownGroupMembersDetalis", "4 url=" + url);
			String desPath = path1 + path2;
			File desFile = new File(desPath);

			// FILL_INFO calls this method on a worker thread and posts SEQ_REFRESH_VIEW once it
			// returns.
			final MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils.Builder()
					.setSrcUrl(url)
					.setNeedAESEncrypt(true)
					.setDesFilePath(desPath)
					.create();

			myRetrofitUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
				@Override
				public void downProgress(float progress) {
				}
				@Override
				public void downSuccess() {
					try {
						RosterXmlReader rosterXmlReader = new RosterXmlReader();
						rosterXmlReader.importVersionedRoster(desFile, memberTime, "" + lastGroupId);
						// The import keeps its own errors: the roster took only if its version is stored.
						if (!(memberTime + "").equals(memberDao.getVersion(Constants.account, "" + lastGroupId))) {
							throw new XmlPullParserException("roster " + lastGroupId + " not imported");
						}
						try
						{
							// The timestamp is stored only after a successful download and import, so a
							// failed one is retried on the next call.
							SharedPreferences sp = MyApplication.getInstance ().getSharedPreferences ("group_members_timestamp_" + Constants.account, 0);
							SharedPreferences.Editor edit = sp.edit ();
							edit.putString("" + lastGroupId, memberTime);
							edit.commit ();
						}catch (Exception e)
						{
						}
					} catch (XmlPullParserException e) {
						DebugLog.log("DownGroupMembersDetalis", "error=XmlPullParserException");
						// Reached for parse errors and for the failed version check above, so a
						// roster that did not take leaves no file behind. With an empty DAO
						// version, the next call downloads it again.
						if (desFile != null) {
							desFile.delete();
						}
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set after success and failure alike, including import errors.
					ChatActivity.downloadDone = true;
				}
				@Override
				public void downFailed() {
					ChatActivity.downloadDone = true;
				}
			});
			DebugLog.log ( "DownGroupMembersDetalis", "5");
		} else {
			// When the timestamps are equal, the file is imported only while the DAO holds no
			// version. A parse error deletes the file, so the next call sees a missing file and an
			// empty version and downloads.
			if (localMemberTime==null || localMemberTime.equals("") || localMemberTime.equals("0"))
			{
				try {
					RosterXmlReader rosterXmlReader = new RosterXmlReader();
					rosterXmlReader.importVersionedRoster(memberFile, memberTime, "" + lastGroupId);
				} catch (XmlPullParserException e) {
					DebugLog.log("DownGroupMembersDetalis", "error=XmlPullParserException");
					memberFile.delete();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Most controls route to onClick; the clear-all and forward buttons of the multi-delete bar
	 * get their own listeners.
	 */
	public void bindListeners() {
		invitationSwitch.setOnClickListener(this);
		addByContactButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addMembersButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		submitText.setOnClickListener(this);
		auditLayout.setOnClickListener(this);
		membersList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides a shown keyboard on any touch of the list. Returning false leaves the
				// event unconsumed, so scrolling and swiping still work.
				if (!isKeyboardHidden) {
					isKeyboardHidden = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, 2);
				}
				return false;
			}
		});

		clearAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids are removed one by one, and a failure is skipped so the rest still go. Then
				// delete mode ends, and the delete button returns only for the creator of a saved
				// circle.
				for (int i = 0; i < selectedUserIds.size(); i++) {
					try {
						removeMemberById("" + selectedUserIds.get(i));
					} catch (Exception e) {
					}
				}
				isDeleteMode = false;
				selectedUserIds.clear();
				deleteMoreLayout.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (roleType == Constants.GROUP_ROLE_CREATER
						&& circleGroup.getGroupId() != 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves delete mode without removing anyone.
				selectedUserIds.clear();
				deleteMoreLayout.setVisibility(View.GONE);
				isDeleteMode = false;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (roleType == Constants.GROUP_ROLE_CREATER
						&& circleGroup.getGroupId() != 0) {
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
				}
			}
		});
	}

	public void fillGroupInfo() {
		// Sets up the screen from circleGroup. A null means a new circle with audit and invitation
		// on; otherwise the loaded name, role and level fill the controls. It then builds the
		// sorted adapter, the swipe delete menu and messageHandler, which every later server
		// response passes through.
		progressDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);

		if (circleGroup == null) {
			// 新建圈子
			circleGroup = new GroupEntity();
			roleType = Constants.GROUP_ROLE_CREATER;
			isAuditOn = true;
			auditType = 1;
			auditSwitch.setImageResource(R.mipmap.switch_on_icon);
			auditInfoText.setText(getString(R.string.CircleEditActivity_str9));
			membersLayout.setVisibility(View.GONE);
			circleGroup.setPinned(true);
			invitationSwitch.setImageResource(R.mipmap.switch_on_icon);
			invitationInfoText
					.setText(getString(R.string.CreateGroupMainActivity_str76));
		} else {
			// 编辑圈子
			roleType = circleGroup.getShareMode();
			isEditMode = true;
			titleText.setText(getString(R.string.CircleEditActivity_str2));
			String gName = circleGroup.getNoticeGroupName();
			// A null or blank name becomes "", so the selection call below runs only for real
			// text.
			if (gName == null || gName.trim().equals("")) {
				gName = "";
			}
			circleNameEdit.setText(gName);
			try {
				if (!gName.equals("")) {
					circleNameEdit.setSelection(gName.length());
				}
			} catch (Exception e) {

			}
			if (circleGroup.getShareMode() == Constants.GROUP_ROLE_CREATER) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
			// Only levels 0 and 1 update the switch. Any other level keeps isAuditOn false and the
			// switch image from the layout.
			auditType = circleGroup.getLevel();
			if (auditType == 0) {
				isAuditOn = false;
				auditSwitch.setImageResource(R.mipmap.switch_off_icon);
				auditInfoText
						.setText(getString(R.string.CircleEditActivity_str11));
			} else if (auditType == 1) {
				isAuditOn = true;
				auditSwitch.setImageResource(R.mipmap.switch_on_icon);
				auditInfoText.setText(getString(R.string.CircleEditActivity_str9));
			}
		}

		if (circleGroup != null && circleGroup.isPinned()) {
			invitationSwitch.setImageResource(R.mipmap.switch_on_icon);
			invitationInfoText
					.setText(getString(R.string.CreateGroupMainActivity_str76));
		} else {
			invitationSwitch.setImageResource(R.mipmap.switch_off_icon);
			invitationInfoText
					.setText(getString(R.string.CreateGroupMainActivity_str75));
		}
		
		DebugLog.log("circleLog", "roleType=" + roleType + "circleGroup.getGroupId()=" + circleGroup.getGroupId() + "GROUP_ROLE_CREATER="
				+Constants.GROUP_ROLE_CREATER);
		// The delete button shows only for the creator role on a circle that has a server id, so
		// it stays hidden while creating.
		if (roleType == Constants.GROUP_ROLE_CREATER
				&& circleGroup.getGroupId() != 0) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		Logger.log("CircleEditActivity", roleType + "");
		Collections.sort(members, memberComparator);

		adapter = new CircleEditAdapter(members, this);
		membersList.setAdapter(adapter);
		// Each row gets a single red delete item. Its title uses submitText's text size in pixels,
		// or 14 if reading it fails.
		menuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem
						.setWidth((int) getResources()
								.getDimension(
										R.dimen.add_person_adapter_item_right_width2));
				int size = 14;
				try {
					size = (int) (submitText.getTextSize());
					Logger.log("circleLog", "textSize=" + size);
				} catch (Exception e) {
				}
				deleteItem.setTitleSize(size);
				deleteItem.setTitle(R.string.delete);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		membersList.setMenuCreator(menuCreator);
		membersList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator adds.
				switch (index) {
				case 0:
					
					removeMemberAt(position);

					break;

				}

				return false;
			}
		});

		// Handler() binds to the looper of the creating thread, which is the UI thread here, so
		// every branch below may touch views. Branches that return skip super.handleMessage.
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				// 处理来自其他线程的消息
				if (msg.what == SHOW_MEMBERS_CHOOSE_VIew) {
					Intent intent = new Intent();
				    intent.setClass(CircleEditActivity.this, ChooseCircleMemberActivity.class);
				    startActivity(intent);
				}else if (msg.what == SHOW_NETWORK_ERROR_DIALOG) {
					// Only errors for the last circle request or the last member-change request
					// are shown.
					int seq = msg.getData().getInt("seq");
					if (seq == createSeq || seq == updateSeq)
					{
						isSubmitting = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setMessageRes(R.string.CircleEditActivity_str1);
						builder.setTitleRes(R.string.dialog_title);
						builder.setNegativeHidden(true);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.buildAlertDialog().show();
					}
				}
				
				else if (msg.what == DISPLAY_DEL) {
					if (circleGroup.getShareMode() == Constants.GROUP_ROLE_CREATER) {
						deleteButton.setVisibility(View.VISIBLE);
					}

				} else if (msg.what == HIDE_DEL) {
					if (circleGroup.getShareMode() == Constants.GROUP_ROLE_CREATER) {
						deleteButton.setVisibility(View.GONE);
					}

				} else if (msg.what == SHOW_ENTER_DETAIL) {

					// The created circle arrives as a Serializable under "createdGroup". The chat
					// screen opens only if it is present, but this screen finishes either way, and
					// the local circleGroup hides the field.
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						GroupEntity circleGroup = (GroupEntity) msg.getData().getSerializable("createdGroup");
						if (circleGroup != null) {
							Intent intent = new Intent();
							intent.setClass(CircleEditActivity.this, ChatActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("groupEntity", circleGroup);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						isSubmitting = false;
						finish();
						CircleEditActivity.messageHandler = null;
						
					} catch (Exception e) {
					}

				} else if (msg.what == SEQ_REFRESH_VIEW) {
					// The delete button is set only once the circle has an id.
					if (circleGroup.getGroupId() != 0) {
						if (circleGroup.getShareMode() == Constants.GROUP_ROLE_CREATER) {
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							deleteButton.setVisibility(View.GONE);
						}
					}

					// Reloads the members from the DAO and replaces the whole list, so local
					// entries not yet stored drop out of view. A null result keeps the current
					// list.
					if (circleGroup != null) {
						GroupMemberDao3 memberDao = new GroupMemberDao3();
						List<UserInfo> list = memberDao.getMembers(Constants.account, circleGroup.getGroupId() + "");
						if (list != null) {
							members.clear();
							members.addAll(list);
							Collections.sort(members, memberComparator);
						}
						Logger.log("circleLog", "notifyDataSetChanged");
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == ROLE_CHANGE_NOTIFICATION) {
					// Payload: a 2-byte count, then records of a 1-byte tag, a 2-byte length and
					// that many bytes. Reading stops at the first record that would run past the
					// end. Example: a count of 2 with an 8-byte first record puts the second
					// record at offset 2 + 3 + 8 = 13.
					byte[] data = msg.getData().getByteArray("data");
					byte[] seq = new byte[1];
					byte[] len = new byte[2];
					int offset = 0;
					int dataLen = 2;
					if (data == null || data.length < 2) {
						return;
					}
					System.arraycopy(data, offset, len, 0, dataLen);
					int count = ByteUtil.bytesToShort(len, 0);
					Logger.log("circleLog", "公告组编辑通知消息 count=" + count + "data.len=" + data.length);
					long getProfileGroupId = 0;
					byte dataType = 0;
					if (count > 0) {
						offset += 2;
						for (int i = 0; i < count; i++) {
							seq = new byte[1];
							len = new byte[2];
							if (offset + 3 > data.length) {
								break;
							}
							System.arraycopy(data, offset, seq, 0, 1);
							System.arraycopy(data, offset + 1, len, 0, 2);
							int tmpLen = ByteUtil.bytesToShort(len, 0);
							if (tmpLen < 0 || tmpLen > data.length - offset - 3) {
								break;
							}
							byte[] tmpByte = new byte[tmpLen];
							System.arraycopy(data, offset + 3, tmpByte, 0, tmpLen);
							Logger.log("circleLog", "seq=" + seq[0]);
							// Tag 1 with at least 8 bytes is the group id, and tag 2 carries the
							// operation type in its first byte; other tags are skipped.
							if (seq[0] == 1 && tmpLen >= 8) {
								getProfileGroupId = ByteUtil.bytesToLong(tmpByte, 0);
								Logger.log("circleLog", "groupId=" + getProfileGroupId);
							} else if (seq[0] == 2 && tmpLen > 0) {
								dataType = tmpByte[0];
								Logger.log("circleLog", "opertType=" + dataType);
							}
							offset += (3 + tmpLen);
						}
						
						// Operation type 2 for this circle closes the screen; any other change to
						// this circle requests its details again.
						if (dataType == (byte)2 && getProfileGroupId == circleGroup.getGroupId()) {
							finish();
							CircleEditActivity.messageHandler = null;
						} 
						else if (getProfileGroupId == circleGroup.getGroupId()) {
							Logger.log("circleLog", "NOTICE_GROUP_INFO_GET_REQ=" + getProfileGroupId);
							NoticeSender.requestGroupInfo(ByteUtil.longToByte(getProfileGroupId));
						}
					}
				} else if (msg.what == FILL_INFO) {
					// Details are ignored while the circle has no id yet.
					if (circleGroup.getGroupId() == 0) {
						return;
					}
					byte[] data = msg.getData().getByteArray("data");
					byte[] seq = new byte[1];
					byte[] len = new byte[2];
					int offset = 0;
					int dataLen = 2;
					if (data == null || data.length < 2) {
						return;
					}
					System.arraycopy(data, offset, len, 0, dataLen);
					int count = ByteUtil.bytesToShort(len, 0);
					Logger.log("circleLog", "公告组详细信息获取响应 count=" + count + "len=" + data.length);
					GroupEntity groupEntity = new GroupEntity();
					memberTimestamp = "";
					// Same record layout as above, except that zero-length records are skipped by
					// advancing 3 bytes. A tag 1 value of 2, or a tag 4 group type other than 8,
					// aborts. Tag 24 is the level, 2 the id, 5 the name, 6 the role, 8 the member
					// URL prefix and 7 the member version.
					if (count > 0) {
						offset += 2;
						for (int i = 0; i < count; i++) {
							seq = new byte[1];
							len = new byte[2];
							if (offset + 3 > data.length) {
								break;
							}
							System.arraycopy(data, offset, seq, 0, 1);
							System.arraycopy(data, offset + 1, len, 0, 2);
							int tmpLen = ByteUtil.bytesToShort(len, 0);
							if (tmpLen < 0 || tmpLen > data.length - offset - 3) {
								break;
							}
							if (tmpLen == 0) {
								offset += 3;
								continue;
							}
							byte[] tmpByte = new byte[tmpLen];
							System.arraycopy(data, offset + 3, tmpByte, 0, tmpLen);
							switch (seq[0]) {
							case 1:
								// Returning here leaves the screen unchanged and starts no
								// download.
								if (ByteUtil.bytesToInt(tmpByte, 0) == 2) {
									return;
								}
								break;
							case 4:
								byte groupType = tmpByte[0];
								groupEntity.setGroupType(groupType);
								Logger.log("circleLog", "groupType=" + groupType);
								if (groupType != 8) {
									return;
								}
								break;
							case 24:
								byte level = tmpByte[0];
								groupEntity.setLevel(level);
								// The server's level is the loaded one that the answer to a submit
								// compares with; during a submit the user's pending choice stays.
								if (!isSubmitting) {
									auditType = level;
									circleGroup.setLevel(level);
									if (auditType == 0) {
										isAuditOn = false;
										auditSwitch.setImageResource(R.mipmap.switch_off_icon);
										auditInfoText.setText(getString(R.string.CircleEditActivity_str11));
									} else if (auditType == 1) {
										isAuditOn = true;
										auditSwitch.setImageResource(R.mipmap.switch_on_icon);
										auditInfoText.setText(getString(R.string.CircleEditActivity_str9));
									}
								}

								break;
							case 3:
								byte groupParentType = tmpByte[0];
								groupEntity.setGroupParentType(groupParentType);
								Logger.log("circleLog", "groupParentType=" + groupParentType);
								break;
							case 2:
								long gId = ByteUtil.bytesToLong(tmpByte, 0);
								groupEntity.setGroupId(gId);
								Logger.log("circleLog", "groupId=" + gId);
								break;
							case 5:
								String groupName = new String(tmpByte).trim();
								groupEntity.setNoticeGroupName(groupName);
								Logger.log("circleLog", "name=" + groupName);
								break;
							case 6:
								byte role = tmpByte[0];
								groupEntity.setShareMode(role);
								Logger.log("roleLog", "detail_role:" + role);
								break;
							case 8:
								String groupUrl = new String(tmpByte).trim();
								groupEntity.setGroupAlias(groupUrl);

								Logger.log("circleLog", "memberUrl=" + groupUrl);
								break;
							case 7:
								try {
									memberTimestamp = "" + ByteUtil.bytesToInt(tmpByte, 0);

								} catch (Exception e) {
								}
								break;
							}
							offset += (3 + tmpLen);
						}

						// A response for another circle id stops here, before the member download.
						if (circleGroup.getGroupId() == 0 && groupEntity.getShareMode() == Constants.GROUP_ROLE_CREATER) {
							circleGroup.setGroupId(groupEntity.getGroupId());
						} else if (circleGroup.getGroupId() != 0 && circleGroup.getGroupId() != groupEntity.getGroupId()) {
							return;
						}

						if (groupEntity.getShareMode() == Constants.GROUP_ROLE_CREATER
								&& groupEntity.getGroupId() == circleGroup.getGroupId()) {
							if (circleGroup.getShareMode() == Constants.GROUP_ROLE_CREATER) {
								deleteButton.setVisibility(View.VISIBLE);
							} else {
								deleteButton.setVisibility(View.GONE);
							}
						}
					} else {
						return;
					}

					// The download runs off the UI thread, using the alias from tag 8 as the URL
					// prefix. The refresh afterwards reloads members from the DAO.
					new Thread() {
						@Override
						public void run() {
							String sdPath = Constants.getSDPath();
							String path1 = sdPath + "/JalsaTec/"+Constants.account + "/notice/"
									+ circleGroup.getGroupId();
							String path2 = "/" + circleGroup.getGroupId() + ".xml";
							
							downloadMembers ( memberTimestamp, "" + circleGroup.getGroupId(), groupEntity.getGroupAlias());
							if (messageHandler != null) {
								Message message = new Message();
								message.what = SEQ_REFRESH_VIEW;
								messageHandler.sendMessage(message);
							}
							super.run();
						}

					}.start();
				} else if (msg.what == SEQ_UPLOAD_USER_DATA) {
					// Layout: bytes 0-1 hold a short that must be nonzero, byte 2 a tag, bytes 3-4
					// a length and bytes 5-8 an int status. Status 1 needs a second record with
					// its tag at 9, its length at 10-11 and text from 12. Status 0 shows the
					// failure dialog, and any other status does nothing.
					byte[] data = msg.getData().getByteArray("data");
					if (data == null || data.length < 9) {
						return;
					}
					byte[] result = new byte[2];
					System.arraycopy(data, 0, result, 0, 2);
					if (ByteUtil.bytesToShort(result, 0) == (short) 0) {
						return;
					}
					byte[] seq = new byte[1];
					byte[] len = new byte[2];
					System.arraycopy(data, 2, seq, 0, 1);
					System.arraycopy(data, 3, len, 0, 2);
					byte[] webCode = new byte[4];
					System.arraycopy(data, 5, webCode, 0, 4);
					int status = ByteUtil.bytesToInt(webCode, 0);
					if (status == 1) {
						if (data.length < 12) {
							return;
						}
						seq = new byte[1];
						System.arraycopy(data, 9, seq, 0, 1);
						Logger.log("circleLog", "seq=" + seq[0]);
						len = new byte[2];
						System.arraycopy(data, 10, len, 0, 2);
						int tmpLen = ByteUtil.bytesToShort(len, 0);
						if (tmpLen < 0 || tmpLen > data.length - 12) {
							return;
						}
						byte[] tmpByte = new byte[tmpLen];
						System.arraycopy(data, 12, tmpByte, 0, tmpLen);
						try {
							// The text between the first character and the first "]" is parsed as
							// JSON, so "[{\"url\":\"u\"}]" yields membersUrl "u". Any parse error
							// leaves membersUrl as it was.
							String urlString = ("" + new String(tmpByte)).trim();
							try
							{
								String sub = urlString.substring(1, urlString.indexOf("]"));
								JSONObject urlDataJson = new JSONObject(sub);
								membersUrl = urlDataJson.getString("url");
							}catch (Exception e)
							{
							}
							Logger.log("circleLog", "membersUrl=" + membersUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new Thread() {
							@Override
							public void run() {
								// The upload is skipped when upFile is null or the file does not
								// exist.
								if (upFile != null) {
									Logger.log("circleLog", "upFileName=" + upFile.exists() + "path=" + upFile.getAbsolutePath());
								}
								if (upFile != null && upFile.exists()) {
									FileUploader fileUploader = new FileUploader(membersUrl + "&c=upload",
											upFile.getAbsolutePath());
									fileUploader.upload();
								}
								super.run();
							}

						}.start();
					} else if (status == 0) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Logger.log("circleLog", "url request failed");
						isSubmitting = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setMessageRes(R.string.CircleEditActivity_str1);
						builder.setTitleRes(R.string.dialog_title);
						builder.setNegativeHidden(true);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.buildAlertDialog().show();
					}

				} else if (msg.what == SEQ_CREATE_SUCCESS) {
					Logger.log("circleLog", "upfile success groupId=" + circleGroup.getGroupId());
					// Type 1 creates when the circle has no id; type 3 edits an existing one.
					int type = 3;
					if (circleGroup.getGroupId() == 0) {
						type = 1;
					}
					String name = circleNameEdit.getText().toString().trim();
					sendGroupRequest(name, type);
				} else if (msg.what == SEQ_UPLOAD_FILE_FAIL) {
					Logger.log("circleLog", "upfile failed");
					// The dialog appears only while this screen is the one that onResume recorded
					// in Constants.mContext.
					if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {
						isSubmitting = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setMessageRes(R.string.CircleEditActivity_str1);
						builder.setTitleRes(R.string.dialog_title);
						builder.setNegativeHidden(true);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});
						builder.buildAlertDialog().show();
					}

				} 
				else if (msg.what == ACCOUNT_INFO_RESPONSE) {
					// 账号信息响应：结果为1时提交有改动的圈子信息，没有改动则关闭页面
					if (!isSubmitting) {
						return;
					}
					int dataLen = msg.getData().getInt("len");
					byte[] data = msg.getData().getByteArray("data");
					msg.getData().getInt("msgSeq");
					// Nothing happens for an empty payload. Only tag 1 is read, and its first byte
					// is the result. With no tag 1 record the result stays 0 and the failure
					// dialog shows.
					if (dataLen > 0 && data != null && data.length >= 2) {
						byte[] number = new byte[2];
						System.arraycopy(data, 0, number, 0, 2);
						int count = ByteUtil.bytesToShort(number, 0);
						Logger.log("circleLog", "ordinary_account_info_res count=" + count);
						byte result = 0;
						int offset = 2;
						for (int i = 0; i < count; i++) {
							if (offset + 3 > data.length) {
								break;
							}
							byte[] seq = new byte[1];
							System.arraycopy(data, offset, seq, 0, 1);
							byte[] len = new byte[2];
							System.arraycopy(data, offset + 1, len, 0, 2);
							int tmpLen = ByteUtil.bytesToShort(len, 0);
							if (tmpLen < 0 || tmpLen > data.length - offset - 3) {
								break;
							}
							byte[] tmpByte = new byte[tmpLen];
							System.arraycopy(data, offset + 3, tmpByte, 0, tmpLen);
							offset += (3 + tmpLen);
							if (tmpLen > 0 && seq[0] == 1) {
								result = tmpByte[0];
								Logger.log("circleLog", "ordinary_account_info_res result=" + result);
							}
						}
						if (result == 1) {
							String name = circleNameEdit.getText().toString().trim();
							// With result 1, the screen closes if the name, level and pinned state
							// are unchanged. Otherwise it sends them as type 3 for a saved circle
							// or type 1 for a new one.
							if (name.trim().equals(circleGroup.getNoticeGroupName().trim())
									&& auditType == circleGroup.getLevel()
									&& originalInvitationEnabled == circleGroup.isPinned()) {
								finish();
								CircleEditActivity.messageHandler = null;
							} else {
								int type = circleGroup.getGroupId() != 0 ? 3 : 1;
								sendGroupRequest(name, type);
							}
						} else {
							isSubmitting = false;
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
							builder.setMessageRes(R.string.CircleEditActivity_str1);
							builder.setTitleRes(R.string.dialog_title);
							builder.setNegativeHidden(true);
							builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.buildAlertDialog().show();
						}
					}
				} 
				else if (msg.what == SEQ_MEMBER_FILE_ERROR) {
					Logger.log("circleLog", "成员文件保存失败");
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					isSubmitting = false;
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
					builder.setMessageRes(R.string.CircleEditActivity_str1);
					builder.setTitleRes(R.string.dialog_title);
					builder.setNegativeHidden(true);
					builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					builder.buildAlertDialog().show();
				} else if (msg.what == SEQ_TEST) {
					submitChanges();
				} else if (msg.what == SUBMIT_ALL_CHANGES) {
					
					
				} else if (msg.what == SHOW_FAIL_DIALOG) {
					isSubmitting = false;
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
					builder.setMessageRes(R.string.CircleEditActivity_str1);
					builder.setTitleRes(R.string.dialog_title);
					builder.setNegativeHidden(true);
					builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});
					builder.buildAlertDialog().show();
				} else if (msg.what == INVALID_MEMBERS) {
					Bundle data = msg.getData();
					short dataLen = data.getShort("len");
					byte[] data2 = data.getByteArray("data");
					// result starts at 2. An explicit 2 in tag 1 returns silently, while a
					// response with no usable tag 1 record reaches the notice_str190 toast below.
					int result = 2;
					int invalidateFailNum = 0;
					int seq;
					int len;
					byte[] tmpByte;
					List<Long> successList = new ArrayList<Long>();
					if (dataLen > 0 && data2 != null && data2.length >= 2) {
						byte[] number = new byte[2];
						System.arraycopy(data2, 0, number, 0, 2);
						int count = ByteUtil.bytesToShort(number, 0);
						int offset = 2;
						// Records: tag 1 is the int result, tag 2 a short count of rejected ids,
						// and tag 3 the ids packed 8 bytes each. Tag 3 is read using the count
						// from tag 2, so it must come after it. A count of 2 with 16 bytes yields
						// two ids; with 12 bytes it yields only one.
						for (int i = 0; i < count; i++) {
							if (offset + 3 > data2.length) {
								break;
							}
							seq = data2[offset];
							byte[] lenByte = new byte[2];
							System.arraycopy(data2, offset + 1, lenByte, 0, 2);
							offset += 3;
							len = ByteUtil.bytesToShort(lenByte, 0);
							if (len < 0 || len > data2.length - offset) {
								break;
							}
							tmpByte = new byte[len];
							System.arraycopy(data2, offset, tmpByte, 0, len);
							offset += len;
							if (len <= 0) {
								continue;
							}
							Logger.log("memberLog", "user_id_validation_query_res:" + seq);
							switch (seq) {
							case 1:
								Logger.log("memberLog", "user_id_validation_query_res_result:" + result);
								result = ByteUtil.bytesToInt(tmpByte, 0);
								if (result == 2) {
									return;
								}
								break;
							case 2:
								invalidateFailNum = ByteUtil.bytesToShort(tmpByte, 0);
								Logger.log("memberLog", "invalidateFailNum:" + invalidateFailNum);
								break;
							case 3:
								for (int j = 0; j < invalidateFailNum; j++) {
									if ((j * 8) + 8 <= len) {
										byte[] success = new byte[8];
										System.arraycopy(tmpByte, j * 8, success, 0, 8);
										successList.add(ByteUtil.bytesToLong(success, 0));
									}
								}
								break;
							}
						}
					}

					if (result == 1) {
						if (invalidateFailNum > 0) {
							// Rejected ids are marked in the adapter and the user is told; nothing
							// is submitted.
							adapter.selectMembersByIds(successList);
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
							builder.setMessageRes(R.string.notice_str205);
							builder.setTitleRes(R.string.dialog_title);
							builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegativeHidden(true);
							builder.buildAlertDialog().show();
						} else {
							// With no rejected ids, the member changes are submitted through
							// SEQ_TEST.
							originalMembers.clear();
							if (messageHandler != null) {
								messageHandler.sendEmptyMessage(SEQ_TEST);
							}
						}
					} else if (result == 2) {
						Toast.makeText(CircleEditActivity.this, R.string.notice_str190, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == UPDATE_GROUP_INFO) {
					Logger.log("circleLog", "notice_group_member_edit_req1");
					Bundle data = msg.getData();
					byte[] byte2 = data.getByteArray("data");
					int seq = data.getInt("seq");
					// Only the answer to the last circle request is handled.
					if (seq != createSeq) {
						return;
					}
					if (byte2 == null || byte2.length < 2) {
						return;
					}
					byte[] byte4 = new byte[2];
					System.arraycopy(byte2, 0, byte4, 0, 2);
					int count = ByteUtil.bytesToShort(byte4, 0);
					Logger.log("circleLog", "count:" + count);
					Logger.log("circleLog", "notice_group_member_edit_req2 count=" + count);
					int result = 0;
					long groupId = 0;
					if (count == 0) {
						return;
					}
					int offset = 2;
					// Records here are read without bounds checks. An exception from a record that
					// runs past the end stops the loop and keeps the values read so far. Tag 1 is
					// the int result and tag 3 the new group id.
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							try {
								byte[] tmpByte = new byte[1];
								byte[] tmpByte2 = new byte[2];
								System.arraycopy(byte2, offset, tmpByte, 0, 1);
								System.arraycopy(byte2, offset + 1, tmpByte2, 0, 2);
								int tmpLen = ByteUtil.bytesToShort(tmpByte2, 0);
								byte[] notifyByte = new byte[tmpLen];
								offset += 3;
								System.arraycopy(byte2, offset, notifyByte, 0, tmpLen);
								offset += tmpLen;
								seq = tmpByte[0];
								Logger.log("circleLog", "seq=" + seq);
								switch (seq) {
								case 1:
									result = ByteUtil.bytesToInt(notifyByte, 0);
									Logger.log("circleLog", "result=" + result);
									break;
								case 3:
									groupId = ByteUtil.bytesToLong(notifyByte, 0);
									Logger.log("circleLog", "groupId=" + groupId);
									break;

								}
							} catch (Exception e) {
								break;
							}
						}
					}
					
					Logger.log("circleLog", "create group result:" + result);
					if (result == 1) {
						TaskHandler.cancelTask(-1034);
						if (isEditMode) {
							Toast.makeText(CircleEditActivity.this, R.string.CircleEditActivity_str7,
									Toast.LENGTH_SHORT).show();
							
						} else {
							// For a new circle with an id, a pool thread polls
							// MainActivity.groupBytesMap and groupEntityMap until both hold the
							// new id, then posts SHOW_ENTER_DETAIL. The early return keeps the
							// progress dialog up and the screen open in the meantime.
							if (groupId > 0) {
								final String key = "" + groupId;
								LoginActivity.threadPool.execute(new Runnable() {
									@Override
									public void run() {
										try {
											// 等待新建的圈子数据就绪后进入聊天页面
											while (true) {
												// The loop gives up once the progress dialog is
												// gone, and that dialog can be cancelled by touch.
												if (progressDialog == null || (!progressDialog.isShowing())) {
													return;
												}
												byte[] groupBytes = MainActivity.groupBytesMap.get(key);
												GroupEntity circleGroup = MainActivity.groupEntityMap.get(key);
												if (groupBytes != null && circleGroup != null) {
													Message message = new Message();
													message.what = SHOW_ENTER_DETAIL;
													message.getData().putSerializable("createdGroup", circleGroup);
													if (messageHandler != null) {
														messageHandler.sendMessage(message);
													}
													return;
												}
											}
										} catch (Exception e) {
										}

									}
								});
								return;
							} else {
								// A success without a positive id shows this toast and then closes
								// the same way as an edit.
								Toast.makeText(CircleEditActivity.this, R.string.CircleEditActivity_str8,
										Toast.LENGTH_SHORT).show();
							}
						}
						
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
						}
						isSubmitting = false;
						CircleEditActivity.this.finish();
						CircleEditActivity.messageHandler = null;
					} else {
						// Any result other than 1, including 0 when no tag 1 arrived, shows the
						// failure dialog and keeps the screen open.
						try {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						} catch (Exception e) {
						}
						isSubmitting = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setMessageRes(R.string.CircleEditActivity_str1);
						builder.setTitleRes(R.string.dialog_title);
						builder.setNegativeHidden(true);
						builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						try {
							builder.buildAlertDialog().show();
						} catch (Exception e) {
						}
					}
				}

				super.handleMessage(msg);
			}

		};
	}

	/**
	 * 查找并初始化视图组件
	 */
	public void findViews() {
		// Besides finding views, this reads circleGroup from the "group" extra, so it must run
		// before fillGroupInfo. The name field is capped at 64 bytes through EmojiFilter and the
		// member id field at 10 bytes.
		invitationSwitch = (ImageView) findViewById(R.id.iv_switch_invitation);
		invitationInfoText = (TextView) findViewById(R.id.tv_switch_invitation_info);
		membersLayout = (LinearLayout) findViewById(R.id.lay_members);
		circleGroup = (GroupEntity) (getIntent().getSerializableExtra("group"));
		titleText = (TextView) findViewById(R.id.tv_common_title);
		backButton = (ImageView) findViewById(R.id.back_btn);
		deleteButton = (Button) findViewById(R.id.btn_del);
		backButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
		titleText.setText(R.string.main_str90);
		addMembersButton = (ImageView) findViewById(R.id.img_add_circle_members);
		membersList = (SwipeMenuListView) findViewById(R.id.lv_members);
		auditLayout = (LinearLayout) findViewById(R.id.lay_audit);
		auditSwitch = (ImageView) findViewById(R.id.iv_switch_audit);
		scanButton = (ImageView) findViewById(R.id.img_scan);
		membersIdEdit = (MaxByteLengthEditText) findViewById(R.id.et_membersId);
		submitText = (TextView) findViewById(R.id.tv_send);
		submitText.setText(R.string.Submit);
		submitText.setVisibility(View.VISIBLE);
		circleNameEdit = (MaxByteLengthEditText) findViewById(R.id.et_circle_name);
		circleNameEdit.setIsSupportEmoji ( false);
		EmojiFilter jf_cj = new EmojiFilter();
		jf_cj.setMaxByteLength(64);
		circleNameEdit.setFilters(new InputFilter[] { jf_cj });
		membersIdEdit.setMaxByteLength(10);
		addMembersText = (TextView) findViewById(R.id.tv_addmembers);
		editMemberLayout = (RelativeLayout) findViewById(R.id.lay_edit_member);
		auditInfoText = (TextView) findViewById(R.id.tv_member_audit_info);
		addMembersLayout = (RelativeLayout) findViewById(R.id.lay_addmembers);
		addMembersLayout.setVisibility(View.GONE);
		// The pinned state is captured here, before any toggle, as the baseline for change checks.
		if (circleGroup == null) {
			addMembersText.setVisibility(View.GONE);
			editMemberLayout.setVisibility(View.GONE);
			addMembersLayout.setVisibility(View.GONE);
			originalInvitationEnabled = true;
		} else {
			originalInvitationEnabled = circleGroup.isPinned();
		}
		addByContactButton = (ImageView) findViewById(R.id.iv_add_by_contact);
		deleteMoreLayout = (LinearLayout) findViewById(R.id.lay_delete_more);
		forwardButton = (ImageView) findViewById(R.id.iv_forward);
		clearAllButton = (ImageView) findViewById(R.id.iv_clear_all);
	}

	@Override
	public void onClick(View view) {
		// The delete, add and submit cases first check for offline mode, and each shows
		// network_error and returns when offline.
		switch (view.getId()) {
		case R.id.iv_switch_invitation:
			// Toggles the pinned flag locally; the new state is sent only on submit.
			if (circleGroup != null && circleGroup.isPinned()) {
				circleGroup.setPinned(false);
				invitationSwitch.setImageResource(R.mipmap.switch_off_icon);
				invitationInfoText
						.setText(getString(R.string.CreateGroupMainActivity_str75));
			} else {
				circleGroup.setPinned(true);
				invitationSwitch.setImageResource(R.mipmap.switch_on_icon);
				invitationInfoText
						.setText(getString(R.string.CreateGroupMainActivity_str76));
			}
			break;
		case R.id.iv_add_by_contact:
			// 通讯录
			if (isContactLoading) {
				return;
			}
			// The scan runs on a worker thread and, if this screen is still current, posts
			// SHOW_MEMBERS_CHOOSE_VIew to open the chooser. Errors are swallowed, and the flag is
			// cleared when the scan ends.
			isContactLoading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						selectedContacts.clear();
						existingUserIds.clear();
						for (int i = 0; i < members.size(); i++) {
							existingUserIds.put("" + members.get(i).getUserId(), "");
							if (!isContactLoading) {
								return;
							}
						}
						for (int i = 0; i < contactList.size(); i++) {
							if (!isContactLoading) {
								return;
							}
							if (contactList.get(i).isGroup() && !contactList.get(i).isExpanded()) {
								contactList.get(i).setExpanded(true);
								List<SchoolContact> sub = contactList.get(i).getChildren();
								for (SchoolContact sc : sub) {
									sc.setExpanded(false);
									// Children are inserted right after their group with expansion
									// off, so the loop reaches them next as contactList grows.
									contactList.add(i + 1, sc);
								}
							}
							if (!contactList.get(i).isGroup()) {
								// Only non-group contacts that are already in members are
								// preselected.
								String tmpId = existingUserIds.get("" + contactList.get(i).getUserId());
								if (tmpId != null) {
									selectedContacts.put("" + contactList.get(i).getUserId(), contactList.get(i));
								}
							}
						}
					} catch (Exception e) {
					}
					isContactLoading = false;
					if (messageHandler != null && Constants.mContext != null
							&& Constants.mContext instanceof CircleEditActivity) {

						messageHandler.sendEmptyMessage(SHOW_MEMBERS_CHOOSE_VIew);
					}
					super.run();
				}
			}.start();
			break;
		case R.id.lay_audit:
			if (!isKeyboardHidden) {
				isKeyboardHidden = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 2);
			}
			// Only flips local state; auditType reaches the server through sendGroupRequest.
			isAuditOn = !isAuditOn;
			if (isAuditOn) {
				auditSwitch.setImageResource(R.mipmap.switch_on_icon);
				auditInfoText.setText(getString(R.string.CircleEditActivity_str9));
				auditType = 1;
			} else {
				auditSwitch.setImageResource(R.mipmap.switch_off_icon);
				auditInfoText
						.setText(getString(R.string.CircleEditActivity_str11));
				auditType = 0;
			}
			break;
		case R.id.img_scan:
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			intent.putExtra("type", 2);
			// Request code 1 matches the case in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_del:
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						CircleEditActivity.this);
				builder.setMessageRes(R.string.network_error);
				builder.setTitleRes(R.string.dialog_title);
				builder.setPositiveButtonRes(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								arg0.dismiss();
							}
						});
				builder.setNegativeHidden(true);
				builder.buildAlertDialog().show();
				return;
			}
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
					this);
			builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (progressDialog != null) {
						progressDialog.setMessage(CircleEditActivity.this
								.getString(R.string.submitting));
						progressDialog.show();
					}
					
					byte[] delMbStatus = new byte[1];
					//删除圈
					delMbStatus[0] = 2;
					
					// The returned sequence is mapped to the group id in
					// NoticeSender.mapAccessLog, and the id is marked in pendingRefreshMap. The
					// progress dialog shown above stays up until something else dismisses it.
					int dispatchedSeq = NoticeSender.buildGroupEditRequest(ByteUtil.longToByte(circleGroup.getGroupId()),
							delMbStatus, (byte) 0, (byte) 0,
							null, null, null, null, null, 
							null, null, null, null, 
							null, null, null, null, null, 
							(byte) 0, (byte) 0, null, null, 
							null, "", (byte) -2, null, 
							null, null, (byte) -1, null, null, 
							null, (byte) -1, (byte) -1);
					
					if (circleGroup != null) {
						NoticeSender.mapAccessLog.put(dispatchedSeq+"", circleGroup.getGroupId()+"");
						MainActivity.pendingRefreshMap.put(circleGroup.getGroupId() + "", "");
					}
				}
			});
			builder.setNegativeButtonRes(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			builder.setMessageRes(R.string.DetailsActivity_str15);
			builder.setTitleRes(R.string.dialog_title);
			Dialog builderDialog = builder.buildAlertDialog();
			// Not cancelable, so the user must choose OK or Cancel.
			builderDialog.setCancelable(false);
			builderDialog.show();
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.img_add_circle_members:

			if (Constants.isOffline) {
				MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(
						CircleEditActivity.this);
				builder2.setMessageRes(R.string.network_error);
				builder2.setTitleRes(R.string.dialog_title);
				builder2.setPositiveButtonRes(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								arg0.dismiss();
							}
						});
				builder2.setNegativeHidden(true);
				builder2.buildAlertDialog().show();
				return;
			}
			int memberCount = members.size();
			int groupMemMaxLimit = MainActivity.groupLimits.getMaxMembers();
			// Adding is blocked once the list size reaches the limit, and "[%1]" in the message is
			// replaced with it. Example: a limit of 200 with 200 members shows the dialog.
			if (memberCount >= groupMemMaxLimit) {
				MyMessageDialog.Builder memberExceedDialog = new MyMessageDialog.Builder(
						CircleEditActivity.this);
				String msg = getString(R.string.CreateGroupMainActivity_str13);
				msg = msg.replace("[%1]", groupMemMaxLimit + "");
				memberExceedDialog.setMessage(msg);
				memberExceedDialog.setTitleRes(R.string.dialog_title);
				memberExceedDialog.setNegativeHidden(true);
				memberExceedDialog.setPositiveButtonRes(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				memberExceedDialog.buildAlertDialog().show();
				return;
			}
			String memberId = membersIdEdit.getText().toString();
			if (memberId != null && !memberId.trim().equals("")) {
				// The user's own short number is refused, compared against the raw text of the
				// field.
				if (memberId.equals(Constants.shortNum + "")) {
					MyMessageDialog.Builder notAddMyself = new MyMessageDialog.Builder(
							CircleEditActivity.this);
					notAddMyself
							.setMessageRes(R.string.CircleEditActivity_str4);
					notAddMyself.setTitleRes(R.string.dialog_title);
					notAddMyself.setNegativeHidden(true);
					notAddMyself.setPositiveButtonRes(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					notAddMyself.buildAlertDialog().show();
					return;
				}
				// The id field is capped at 10 bytes, so a numeric id fits in a long.
				long id = Long.parseLong(memberId);
				UserInfo userEntity = new UserInfo();
				userEntity.setGender((byte) 1);
				userEntity.setUserId(id);
				userEntity.setUserName(memberId);
				userEntity.setPinned(true);
				addedUserIdsList.add(id + "");
				// A duplicate id leaves members unchanged but is still recorded in
				// addedUserIdsList. New entries get gender code 1, are pinned, and use the id as
				// their name.
				boolean userExists = false;
				for (int i = 0; i < members.size(); i++) {
					if (members.get(i).getUserId() == id) {
						userExists = true;
					}
				}
				if (!userExists) {
					members.add(userEntity);
					originalMembers.add(userEntity);
					Collections.sort(members, memberComparator);
				}
				membersIdEdit.setText("");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					membersList.setAdapter(adapter);
				}
			}
			break;
		case R.id.tv_send:
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(
						CircleEditActivity.this);
				builder3.setTitleRes(R.string.dialog_title);
				builder3.setMessageRes(R.string.network_error);
				builder3.setPositiveButtonRes(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}

						});
				builder3.setNegativeHidden(true);
				builder3.buildAlertDialog().show();
				return;
			}
			submitted = false;
			// Editing goes through the member diff in submitChanges. Creating sends the circle
			// request directly after the limit and name checks.
			if (isEditMode) {
				if (progressDialog != null) {
					progressDialog.setMessage(getString(R.string.notice_str199));
					progressDialog.show();
				}
				submitChanges();
			} else {
				
				
				int currentGroupCount = 0;
				int i = 0;
				// Example: with a limit of 5, five circles of share mode 2 in
				// NoticeGroupsActivity.groupList block creation, and four let it through.
				while (i < NoticeGroupsActivity.groupList.size()) {
					if (NoticeGroupsActivity.groupList.get(i).getShareMode() == 2) {
						currentGroupCount++;
					}
					i++;
				}
				Logger.log("circleLog", "myCreateNum=" + currentGroupCount);
				// 创建我创建的圈子的限制
				int groupCreatedMaxLimit = MainActivity.groupLimits.getMaxCreated();
				// Blocks creation once the number of circles with share mode 2 reaches the limit.
				if (currentGroupCount >= groupCreatedMaxLimit) {
					MyMessageDialog.Builder alreadyFullDialog = new MyMessageDialog.Builder(CircleEditActivity.this);
					String msg = getString(R.string.CreateGroupMainActivity_str17);
					msg = msg.replace("[%1]", groupCreatedMaxLimit + "");
					alreadyFullDialog.setMessage(msg);
					alreadyFullDialog.setTitleRes(R.string.dialog_title);
					alreadyFullDialog.setNegativeHidden(true);
					alreadyFullDialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alreadyFullDialog.buildAlertDialog().show();
					return;
				} else {
					
					String name = "" + circleNameEdit.getText().toString();
					// Blank names are rejected before anything is sent.
					if (name == null || name.trim().equals("")) {
						MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(
								CircleEditActivity.this);
						builder2.setMessageRes(R.string.main_str92);
						builder2.setTitleRes(R.string.dialog_title);
						builder2.setNegativeHidden(true);
						builder2.setPositiveButtonRes(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}

								});
						builder2.buildAlertDialog().show();
						return;
					}

					int type = 1;
					if (circleGroup.getGroupId() != 0) {
						type = 3;
					}
					if (progressDialog != null) {
						progressDialog.setMessage(getString(R.string.notice_str199));
						progressDialog.show();
					}
					sendGroupRequest(name, type);
				}

			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled here; the superclass call below runs for every
		// result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String qrResult = data.getStringExtra("qrcode");

				// The scan must parse as an int and be at most 10 bytes. "12345" is accepted,
				// while "12a4" or an 11-digit number is rejected. Accepted text only fills the id
				// field; the add button still has to be tapped.
				boolean invalid = false;
				try {
					Integer.parseInt(qrResult);
				} catch (Exception e) {
					invalid = true;
				}
				if (qrResult.getBytes().length > 10) {
					invalid = true;
				}
				if (invalid) {
					MyMessageDialog.Builder invalidNum = new MyMessageDialog.Builder(CircleEditActivity.this);
					invalidNum.setMessageRes(R.string.qrcode_error);
					invalidNum.setTitleRes(R.string.dialog_title);
					invalidNum.setPositiveButtonRes(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					invalidNum.setNegativeHidden(true);
					invalidNum.buildAlertDialog().show();
					return;
				}
				if (membersIdEdit != null) {
					membersIdEdit.setText("" + qrResult);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * File sent by the upload thread in the SEQ_UPLOAD_USER_DATA branch.
	 */
	File upFile;

	public void sendUserRoleList(List<byte[]> msgList)
	{

		// Hands the prepared buffers to NoticeSender.sendMergedBuffers with null for both
		// remaining arguments.
		Logger.log("circleLog", "NOTICE_GROUP_FILES_EDIT_REQ");
    	NoticeSender.sendMergedBuffers(msgList, null, null);
	}
	public void submitChanges() {
		// Compares members with the rows stored for this circle and sends only the differences.
		// With no differences, it sends changed circle info, or tells the user that nothing
		// changed.
		String name = "" + circleNameEdit.getText().toString();
		if (name==null || name.trim().equals("")) {
			MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(CircleEditActivity.this);
			builder2.setMessageRes(R.string.main_str92);
			builder2.setTitleRes(R.string.dialog_title);
			builder2.setNegativeHidden(true);
			builder2.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			builder2.buildAlertDialog().show();
			return;
		}
		// The progress dialog is shown only if it is not already up, because the edit path in
		// onClick may have shown it.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setMessage(this.getString(R.string.notice_str199));
			progressDialog.show();
		}
		
		Map<String, UserInfo> adds = new HashMap<String, UserInfo>();
		Map<String, UserInfo> remain = new HashMap<String, UserInfo>();
		Map<String, UserInfo> shown = new HashMap<String, UserInfo>();
		GroupMemberDao3 groupMemberDao3 = new GroupMemberDao3();
		// Both sides skip the user's own number and are keyed by the id as text, so duplicate ids
		// collapse to the last entry.
		List<UserInfo>  localUsers = groupMemberDao3.getMembers(Constants.account, circleGroup.getGroupId()+"");

		for (int i = 0; i < localUsers.size(); i++) {
			if (localUsers.get(i).getUserId() == Constants.shortNum) {
				continue;
			}
			remain.put(localUsers.get(i).getUserId() + "", localUsers.get(i));
		}
		for (int i = 0; i < members.size(); i++) {
			UserInfo userEntity = members.get(i);
			if (userEntity.getUserId() == Constants.shortNum) {
				continue;
			}
			shown.put(userEntity.getUserId() + "", userEntity);
		}
		// Entries only on screen become type 1 (add); entries in both whose gender code or user
		// type differ become type 3 (update); entries only in storage become type 2 (remove).
		// Example: stored {A, B} and shown {B with a new code, C} give C type 1, B type 3 and A
		// type 2. setUserType changes the objects themselves, including those in members.
		if (true) {
			Iterator<String> iterator = shown.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				UserInfo oRemove = remain.get(key);
				if (oRemove == null) {
					// need add
					UserInfo tmp = shown.get(key);
					tmp.setUserType((byte) 1);
					adds.put(tmp.getUserId()+"", tmp);
				} else {
					// need update or no change
					UserInfo tmp2 = shown.get(key);
					if (tmp2.getGender() == oRemove.getGender()&&oRemove.getUserType() ==tmp2.getUserType()) {

					} else {
						tmp2.setUserType((byte) 3);
						adds.put(oRemove.getUserId()+"", tmp2);
					}
				}
			}
		}
		if (true) {
			Iterator<String> iterator = remain.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				UserInfo oRemove = shown.get(key);
				if (oRemove == null) {
					// need delete
					UserInfo tmp = remain.get(key);
					tmp.setUserType((byte) 2);
					adds.put(tmp.getUserId()+"", tmp);
				}
			}
		}
		if (adds.size() > 0) {
			Logger.log("circleLog", "notice_group_member_edit_req");
			Iterator<String> iterator = adds.keySet().iterator();
			List<UserInfo> changedUsers = new ArrayList<UserInfo>();
			while (iterator.hasNext()) {
				UserInfo tmp = adds.get(iterator.next());
				Logger.log("circleLog", "changed id=" + tmp.getUserId());
				changedUsers.add(tmp);
			}
			byte[] byteGroupId = ByteUtil.longToByte(circleGroup.getGroupId());

			// Only the member request goes out on this path, and updateSeq lets network errors be
			// matched to it.
			isSubmitting = true;
			updateSeq = NoticeSender.sendUserRoleChanges(byteGroupId, changedUsers);
			MainActivity.pendingRefreshMap.put(circleGroup.getGroupId() + "", "");
		} else {
			name = circleNameEdit.getText().toString().trim();
			// If nothing changed, the user is told and the progress dialog closes; otherwise only
			// the circle info is sent.
			if (name.trim().equals(circleGroup.getNoticeGroupName().trim()) && auditType == circleGroup.getLevel()
					&& originalInvitationEnabled == circleGroup.isPinned()) {
				MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(CircleEditActivity.this);
				builder2.setMessageRes(R.string.CreateGroupMainActivity_str9);
				builder2.setTitleRes(R.string.dialog_title);
				builder2.setNegativeHidden(true);
				builder2.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}

				});
				builder2.buildAlertDialog().show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} else {
				// 成员没有改动，只提交圈子信息
				int type1 = 3;
				if (circleGroup.getGroupId() == 0) {
					type1 = 1;
				}
				submitted = true;
				sendGroupRequest(name, type1);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// In multi-delete mode, Back only leaves that mode and keeps the screen open.
		if (isDeleteMode) {
			selectedUserIds.clear();
			isDeleteMode = false;
			deleteMoreLayout.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (roleType == Constants.GROUP_ROLE_CREATER
					&& circleGroup.getGroupId() != 0) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
		} else {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
			// For a saved circle, Back asks first only when hasChanges reports a change.
			// Confirming, or leaving an unchanged circle in edit mode, opens DetailsActivity.
			if (circleGroup.getGroupId() != 0) {
				builder.setMessageRes(R.string.CreateGroupMainActivity_str31);
				boolean changed = hasChanges();
				if (changed) {
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CircleEditActivity.messageHandler = null;
									if (circleGroup != null && circleGroup.getGroupId() != 0) {
										startActivity(new Intent(
												CircleEditActivity.this,
												DetailsActivity.class));
									}
									finish();
								}
							});
					builder.setNegativeButtonRes(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				} else {
					CircleEditActivity.messageHandler = null;
					if (isEditMode) {
						startActivity(new Intent(CircleEditActivity.this,
								DetailsActivity.class));
						finish();
					} else {
						finish();
					}
				}
			} else {
				// For a new circle, an empty name with audit still on (auditType 1, the default)
				// leaves at once. Typing a name or turning audit off makes Back ask first.
				if (("" + circleNameEdit.getText().toString()).equals("")
						&& auditType != 0) {
					CircleEditActivity.messageHandler = null;
					if (isEditMode) {
						startActivity(new Intent(CircleEditActivity.this,
								DetailsActivity.class));
						finish();
					} else {
						finish();
					}
				} else {
					builder.setMessageRes(R.string.CreateGroupMainActivity_str32);
					builder.setTitleRes(R.string.dialog_title);
					builder.setPositiveButtonRes(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CircleEditActivity.messageHandler = null;
									if (circleGroup != null && circleGroup.getGroupId() != 0) {
										startActivity(new Intent(CircleEditActivity.this,
												DetailsActivity.class));
									}
									finish();
								}
							});
					builder.setNegativeButtonRes(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.buildAlertDialog().show();
				}

			}
		}
		// Clearing the flag stops a running contact scan at its next check.
		isContactLoading = false;
	}

	public boolean hasChanges() {
		// Returns true at the first difference found: pinned state (in edit mode only while
		// ChatActivity.currentGroup2 is set), level, name, and then the same member diff as
		// submitChanges. In create mode a pinned flag turned off counts as a change. The diff sets
		// user types on the compared objects just as submitChanges does.
		if (isEditMode) {
			if (ChatActivity.currentGroup2 != null && circleGroup.isPinned() != originalInvitationEnabled) {
				return true;
			}
			if (auditType != circleGroup.getLevel()) {
				return true;
			}
		} else {
			if (circleGroup != null && !circleGroup.isPinned()) {
				return true;
			}
		}
		String name = "" + circleNameEdit.getText().toString();
		if (!name.trim().equals(circleGroup.getNoticeGroupName().trim())) {
			return true;
		}
		Map<String, UserInfo> adds = new HashMap<String, UserInfo>();
		Map<String, UserInfo> remain = new HashMap<String, UserInfo>();
		Map<String, UserInfo> shown = new HashMap<String, UserInfo>();
		GroupMemberDao3 groupMemberDao3 = new GroupMemberDao3();
		List<UserInfo>  localUsers = groupMemberDao3.getMembers(Constants.account, circleGroup.getGroupId()+"");

		for (int i = 0; i < localUsers.size(); i++) {
			if (localUsers.get(i).getUserId() == Constants.shortNum) {
				continue;
			}
			remain.put(localUsers.get(i).getUserId() + "", localUsers.get(i));
		}
		for (int i = 0; i < members.size(); i++) {
			UserInfo userEntity = members.get(i);
			if (userEntity.getUserId() == Constants.shortNum) {
				continue;
			}
			shown.put(userEntity.getUserId() + "", userEntity);
		}
		if (true) {
			Iterator<String> iterator = shown.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				UserInfo oRemove = remain.get(key);
				if (oRemove == null) {
					// need add
					UserInfo tmp = shown.get(key);
					tmp.setUserType((byte) 1);
					adds.put(tmp.getUserId()+"", tmp);
				} else {
					// need update or no change
					UserInfo tmp2 = shown.get(key);
					if (tmp2.getGender() == oRemove.getGender()&&oRemove.getUserType() ==tmp2.getUserType()) {

					} else {
						tmp2.setUserType((byte) 3);
						adds.put(oRemove.getUserId()+"", tmp2);
					}
				}
			}
		}
		if (true) {
			Iterator<String> iterator = remain.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				UserInfo oRemove = shown.get(key);
				if (oRemove == null) {
					// need delete
					UserInfo tmp = remain.get(key);
					tmp.setUserType((byte) 2);
					adds.put(tmp.getUserId()+"", tmp);
				}
			}
		}
		if (adds.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		// Runs only when selectedContacts has entries, so an empty selection leaves members as
		// they are.
		if (originalMembers != null && existingUserIds != null && selectedContacts.size() > 0) {
			for (int i = 0; i < members.size(); i++) {
				String id = "" + members.get(i).getUserId();
				if (selectedContacts.get(id) == null) {
					members.remove(i);
					for (int j = 0; j < originalMembers.size(); j++) {
						if (("" + originalMembers.get(j).getUserId()).equals(id)) {
							originalMembers.remove(j);
							break;
						}
					}
					// Decrementing keeps the index on the entry that shifted into this slot after
					// the removal.
					i--;
				}
			}
			Iterator<Map.Entry<String, SchoolContact>> keys = selectedContacts.entrySet().iterator();
			while (keys.hasNext()) {
				String id = keys.next().getKey();
				// Contacts that were not members when the chooser opened are added as disabled,
				// with gender code 1, and pinned. A non-numeric contact id throws, and that
				// contact is skipped.
				if (existingUserIds.get(id) == null) {
					SchoolContact contact = selectedContacts.get(id);
					UserInfo userEntity = new UserInfo();
					userEntity.setUserName(contact.getName());
					try {
						long uid = Long.parseLong(contact.getUserId());
						userEntity.setEnabled(false);
						userEntity.setUserId(uid);
						userEntity.setGender((byte) 1);
						userEntity.setPinned(true);
						userEntity.setUserName(contact.getName());
						members.add(userEntity);
						originalMembers.add(userEntity);
					} catch (Exception e) {
					}
				}
			}
			Collections.sort(members, memberComparator);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		// Other branches compare Constants.mContext with this screen before showing dialogs or
		// opening the chooser.
		Constants.mContext = this;
		super.onResume();
		// If the app is no longer active, the screen closes right after resuming.
		if (!Constants.isActive) {
			this.finish();
			CircleEditActivity.messageHandler = null;
		}
		// Zeroes Constants.backgroundUnReadCount and posts code 5 to NoticeSender.handler when
		// that handler exists.
		if (NoticeSender.handler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.handler.sendMessage(msg);
		}
	}
}
