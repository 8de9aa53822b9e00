/*
 * Runs the screen for filling in, sending and acting on tip reports in a group. A form is loaded
 * from a saved draft, a local template or a download, and the user edits it through
 * TipReportLineLayoutAdapter. A new report is written as an XML file and sent with NoticeSender;
 * if it carries media, only a header for the first media file is uploaded here, otherwise the file
 * goes out at once. For a received report, the screen marks it read, asks for its process info,
 * and offers comment, close, no-comment reply and forward actions, each packed into a fixed byte
 * layout. Many fields are static and shared across instances (uiHandler, the request-id maps, the
 * draft cache), so lifecycle methods reset or null them.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.TipDraftDao;
import com.zallania.application.MyApplication;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.adapter.ChooseGroupMembersSearchAdapter;
import com.zallania.jalsatec.adapter.ForwardNoticeGroupsAdapter;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.BinaryPayload;
import com.zallania.jalsatec.entity.ConversationInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.MediaItem;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.service.PanicSound;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.support.RosterXmlReader;
import com.zallania.support.TipFileParser;
import com.zallania.support.TipXmlWriter;

import logging.DebugLog;
import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the spell-checker listener. The session is opened in onResume and closed
 * in onPause, and both result callbacks at the end ignore what they receive.
 */
@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener,
		SpellCheckerSession.SpellCheckerSessionListener {
	/**
	 * Result code a file-choosing screen returns. Together with REQUEST_CODE_FILE and a non-null
	 * tipAdapter, it makes onActivityResult send message 1 to
	 * TipReportLineLayoutAdapter.chooseFileHandler so the form reloads the chosen file.
	 */
	public static final int RESULT_REFRESH = 100;
	
	/**
	 * Request code matched in onActivityResult for the file-choice result above.
	 */
	private static final int REQUEST_CODE_FILE = 9;
	/**
	 * False from onCreate until onDestroy. Being static, it reflects whichever instance was
	 * created or destroyed last.
	 */
	public static boolean activityDestroyed = true;
	/**
	 * Tip type of the form, read from the 'tip' extra. Its type name keys drafts in cachedTips,
	 * template downloads in ChatActivity.bundleCache, and the 64-byte type field of the send
	 * header. If the extra is absent, it becomes an empty GroupInfo2 near the end of initTipData.
	 */
	public static GroupInfo2 currentTip;
	/**
	 * Handler that background work and dialogs post to: what 4 after a report download, 8 after a
	 * forward, and 17 with a downloaded template path. It is assigned at the end of initTipData
	 * and nulled whenever the screen is left, so every poster checks for null first.
	 */
	public static Handler uiHandler;
	/**
	 * Received report being viewed. Its tip id, sender account, sender name and result are packed
	 * into every reply and forward. For a new report, initTipData replaces it with an empty
	 * ConversationInfo.
	 */
	public static ConversationInfo tipEntity;
	/**
	 * Option whose picture or video is being captured. onActivityResult compares its id with each
	 * Picture or Video child to decide which one gets the returned file.
	 */
	public static com.zallania.jalsatec.entity.OrgNode recordTipOption;
	
	/**
	 * Display width, and below the height, both refreshed on every onResume.
	 */
	public static int screenWidth7;
	
	public static int screenHeight3;
	
	/**
	 * Bitmaps shared by key. Cleared when an instance is created and again when one is destroyed.
	 */
	public static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Reset to 0 in onCreate and on every exit path of onBackPressed for a new form.
	 */
	public static int currentTipId = 0;
	
	/**
	 * Set once initTipData asks for a received report's process info; onCreate clears it.
	 */
	public static boolean tipSending = false;
	
	/**
	 * Increased by one in each onCreate. Template download threads read its value when they start.
	 */
	public static int activityCount = 1;
	
	/**
	 * Download progress of the form's attachments by address, and the attachments being downloaded
	 * (TipReportLineLayoutAdapter, ShowMultimediaAdapter).
	 */
	public static Map<String, Integer> tipCounts = new HashMap<String, Integer>();

	public static Map<String, String> tipOptionValues = new HashMap<String, String>();
	
	/**
	 * Form title, put under 'Title' in the JSON of every request sent from this screen. Emptied in
	 * onCreate.
	 */
	public static String tipTitle = "";
	
	/**
	 * When true, Send is refused while tipTitle is blank. onClick then sets
	 * TipReportLineLayoutAdapter.showEmptyHint and reloads the form scrolled to the top instead of
	 * sending.
	 */
	public static boolean hasTitle = false;
	
	/**
	 * Selects message type 12 instead of 7 for the report file. It is saved with every draft, and
	 * initTipData resets it to false.
	 */
	public static boolean useAlternateType = false;
	
	/**
	 * Ids of sent reports whose tip type name was not yet in ChatActivity.pendingMessageIds.
	 * Recorded only when the group name is not shown on this screen.
	 */
	public static Map<String, String> pendingTipIds = new HashMap<String, String>();
	
	/**
	 * Every request id sent from this screen, stored as a string key with an empty value.
	 * sendingRequestIds refers to the same map object, so an entry put here is visible through
	 * both names.
	 */
	public static Map<String, String> sentTipIds = new HashMap<String, String>();

	/** The requests sent from here (sentTipIds), whose answers JNIMsgProxy hands to this screen. */
	public static Map<String, String> sendingRequestIds = sentTipIds;
	
	/**
	 * Request id of the process-info query for the viewed report; onCreate sets it to 0.
	 */
	public static int tipRequestId = 0;
	
	/**
	 * Kept current by the global-layout listener added in onResume. The hide paths call
	 * toggleSoftInput only while this is false and then set it true, because toggling while the
	 * keyboard is hidden would open it.
	 */
	public static boolean isKeyboardHidden = true;
	
	/**
	 * In-memory copies of saved drafts, keyed by the trimmed, lower-cased tip type name.
	 * saveTipCache checks for a key here to choose between updating and inserting the TipDraftDao
	 * row.
	 */
	public static Map<String, BinaryPayload> cachedTips = new HashMap<String, BinaryPayload>();
	
	/**
	 * Local message copies built by sendForwardTip for message type 11, keyed by the request id as
	 * a string.
	 */
	public static Map<String, MessageEntity> reSendTipMap = new HashMap<String, MessageEntity>();
	
	/**
	 * Kind of each reply request, keyed by id: '1' from sendCommentTip, '2' from sendForwardTip,
	 * '3' from sendDeclineTip, '4' from sendNoComment.
	 */
	public static Map<String, String> sendTypes = new HashMap<String, String>();
	
	/**
	 * Id of the latest comment, close, no-comment, forward or group-list request.
	 */
	public static int lastRequestId = 0;
	
	/**
	 * True when the last send that was built found at least one existing Multimedia or Attachment
	 * file.
	 */
	public static boolean hasAttachments = false;
	
	/**
	 * Id of the media-header upload. Zeroed in initTipData and whenever tipLoadingDialog is
	 * dismissed or cancelled.
	 */
	public static int uploadRequestId = 0;
	
	/**
	 * Request id of the report file sent by sendTipFileNow.
	 */
	public static int tipSendId = 0;
	
	public static List<String> pendingFiles = new ArrayList<String>();
	
	/**
	 * When true, leaving an empty new form sets result 1 before finishing.
	 */
	boolean needResult = false;
	
	/**
	 * Maps the process-info request id, as a string, to the tip id it asked about.
	 */
	Map<String, String> requestTipMap = new HashMap<String, String>();

	/**
	 * Renderer created in mode 1 for a received report. tipAdapter below edits a new or resent
	 * form. onResume refreshes whichever of the two exists.
	 */
	TipReportLineLayoutAdapter reportAdapter;
	
	TipReportLineLayoutAdapter tipAdapter;
	/**
	 * tipLoadingDialog covers a report send, and dismissing or cancelling it abandons that send.
	 * loadingDialog covers comment, close, forward and group-list requests. replyDialog covers the
	 * reply-group request, and downloadDialog covers loading a report or template.
	 */
	ContentDialog tipLoadingDialog, loadingDialog, replyDialog, downloadDialog;
	RelativeLayout tipTypeLayout;
	ScrollView tipReportScroll;
	LinearLayout tipReportLayout;
	TextView titleText, sendText;
	ImageView backButton, selectAudioIcon;
	ListView tipOptionList;
	FrameLayout bottomFrame;
	View audioRecordLayout;
	LinearLayout recordPanel, closeLayout, confirmLayout, forwardLayout, submitLayout;
	TextView recordInfoText;
	ImageView deleteAudioIcon, audioRecordIcon, cancelAudioIcon;
	LinearLayout operateLayout, replyLayout;
	ImageView submitButton, closeButton, forwardButton, confirmButton;
	TextView submitText;
	View splitLine1, splitLine2, splitLine3, splitLine4;
	RippleBackground recordRipple;
	PopupWindow menuPopupWindow;
	int popupX;
	int popupY;
	/**
	 * Report file last handed to NoticeSender by sendTipFileNow.
	 */
	File tipFile;
	byte[] tipBytes;
	/**
	 * Id used in the tips/<id>.tip and tipAttachment/<id> paths that are deleted when a draft is
	 * dropped.
	 */
	long tipFileId;
	/**
	 * Id of the received report to show, taken from the 'tipId' extra in initTipData; 0 there
	 * selects the form path. downloadTipFile uses it when the entity's own id is 0.
	 */
	long tipId;
	byte[] uploadBytes;
	/**
	 * Screen width taken in onCreate and passed to every adapter.
	 */
	int displayWidth = 0;
	
	/**
	 * From the 'showOperateLayType' extra. 0 lets a report found in the chat caches show its
	 * action buttons. 1 combined with state 1 while online leaves the report views as laid out.
	 */
	int showOperateType = 0;
	
	/**
	 * Working list of form options, edited in place by the adapters and written to XML on send.
	 * While editing, the sub-options of each selected choice sit right after their Choice option.
	 */
	List<OrgNode> tipOptions = new ArrayList<OrgNode>();
	
	/**
	 * Deep copy of the options as first loaded. onBackPressed compares it with tipOptions to
	 * decide whether to offer saving the draft.
	 */
	List<OrgNode> originalTipOptions = new ArrayList<OrgNode>();
	
	/**
	 * Sub-options of choices. The outer key is the Choice option's name plus its choice key; the
	 * inner key is the choice's name.
	 */
	Map<String, Map<String, List<OrgNode>>> tipChoiceOptions = new HashMap<String, Map<String, List<OrgNode>>>();
	
	List<MediaItem> tipListItems = new ArrayList<MediaItem>();
	
	int cameraPosition = 0;
	
	boolean isLoadingTip = false;
	
	/**
	 * From the 'listType' extra. A value of 1 selects the confirm-only button set for reports in
	 * state 1.
	 */
	int listType = 0;
	
	/**
	 * Bytes a send covers: the report file plus every existing Attachment and Multimedia file.
	 */
	long tipTotalLength = 0;
	
	long tipFileLength = 0;
	
	/**
	 * Set once a received report is being shown.
	 */
	boolean isTipReady = false;
	
	/**
	 * True while downloadTipFile fetches the report; either download callback clears it.
	 */
	boolean isDownloading = false;
	ListView searchContactList, forwardGroupList;
	PopupWindow forwardPopupWindow;
	EditText searchEdit;
	ImageView searchIcon, panicSoundIcon, forwardBackButton;
	TextView errorInfoText, forwardTitleText, forwardSendText;
	ChooseGroupMembersSearchAdapter membersSearchAdapter;
	ForwardNoticeGroupsAdapter forwardAdapter;
	RelativeLayout searchLayout;
	
	long lastTipId = 0;
	
	/**
	 * True when the passed tipEntity has tip id 0. With it set, initTipData takes the report
	 * branch even when the 'tipId' extra is 0.
	 */
	boolean isNewTip = false;
	
	/**
	 * Set when tipLoadingDialog is dismissed or cancelled. Each send clears it before showing the
	 * dialog again.
	 */
	boolean loadingCancelled = false;
	
	/**
	 * Group the requests go to, copied from ChatActivity.currentGroup2. If that is null, it
	 * becomes an empty GroupEntity near the end of initTipData.
	 */
	GroupEntity currentGroup;
	
	/**
	 * isNewTipEdit is true while a new form is being filled in; it gates draft loading in
	 * initTipData and the save prompt in onBackPressed. hasPendingOption is set for a received
	 * report whose state is not 1, in a group whose type is not 0.
	 */
	boolean isNewTipEdit = false, hasPendingOption = false;
	
	/**
	 * Whether the report views were switched on for a received report.
	 */
	boolean showTipList = false;
	
	String tipSubject = "";
	
	/**
	 * Filtered groups shown by forwardAdapter; cleared and refilled on every keystroke in the
	 * search box.
	 */
	List<GroupEntity> searchGroups = new ArrayList<GroupEntity>();

	Map<String, String> groupNames = new HashMap<String, String>();
	
	int maxTipLength = 100;
	
	/**
	 * Group picked in the forward popup. Send is enabled only while this is set.
	 */
	GroupEntity selectedGroup = null;
	
	long pendingTime = 0;
	
	String tipText = "";
	
	View groupInfoView;
	
	TextView groupInfoText;
	
	List<UserInfo> tipValues = new ArrayList<UserInfo>();
	
	String locationAddress = "";
	
	/**
	 * Key of ChatActivity.currentGroup2 when the form was loaded. If the current group's key
	 * differs at save time, saveTipCache drops the draft instead of saving it.
	 */
	String currentGroupKey = "";
	
	/**
	 * Last text typed for a forward. replyComment and declineReason below do the same for comments
	 * and closes, so reopening a dialog restores what was typed before.
	 */
	String forwardComment = "";
	
	String replyComment = "";
	
	String declineReason = "";
	
	/**
	 * Time of the last accepted click. onClick ignores any click that comes within 1000 ms of it.
	 */
	long lastClickTime8 = 0;
	
	/**
	 * Existing files to send: Multimedia children first, then Attachment children. The first entry
	 * is the one whose header is uploaded.
	 */
	List<OrgNode> mediaOptions = new ArrayList<OrgNode>();
	
	List<OrgNode> attachmentOptions;
	
	List<OrgNode> multimediaOptions;
	
	/**
	 * Path of the media item whose header was last uploaded.
	 */
	String firstMediaPath = "";
	
	/**
	 * Absolute paths of mediaOptions in the same order. mediaFullPaths holds only the Multimedia
	 * ones.
	 */
	List<String> mediaPaths = new ArrayList<String>();
	
	List<String> mediaFullPaths = new ArrayList<String>();
	
	/**
	 * JSON with Title and Sender that is sent with the report. A resend uses the stored message's
	 * JSON instead.
	 */
	String tipJson = "";
	
	/**
	 * Path of the report XML built for sending. It is deleted in onDestroy and whenever a draft is
	 * dropped.
	 */
	String tipFilePath = "";
	/**
	 * Location returned for request code 1. The same values are copied into every Location option.
	 */
	double latitude = 0, longitude = 0;
	String address = "";
	
	/**
	 * From the 'isNeedShowGroupName' extra. It shows the target group above the form and keeps
	 * sent reports out of pendingTipIds.
	 */
	boolean isGroupNameShown = false;
	
	/**
	 * From the 'isCheckInReport' extra. It switches the template folder to sci_tips, skips drafts
	 * and the save prompt, and adds report and check-in ids to the send.
	 */
	boolean isCheckInReport = false;
	/** State the screen's handler keeps: tip closed, upload progress high-water mark (%), reload asked. */
	boolean isClosed = false;
	int uploadProgress = 0;
	boolean refreshPending = false;
	
	/**
	 * Stored message to send again, from the 'reSendTip' extra. When present, onCreate and Send
	 * call resendTip, the form is shown read-only, and its non-zero request type replaces the
	 * default message type.
	 */
	MessageEntity reSendTip;
	
	private SpellCheckerSession spellSession;
	
	/**
	 * Kept so onResume can remove the previous listener before adding a new one; otherwise every
	 * resume would stack another listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
	
	/**
	 * Builds the locally stored copy of a forwarded report, with message type 18, request type 11
	 * and send state 1. The caller supplies everything else, including the target group and the
	 * report file URL.
	 */
	private MessageEntity buildTipMessage(String jsonStr,long groupId,long tipId,String senderAccount,String sender,long messageFrom,String comment,String dstGroupName,String userName,int optionID,long createTime,String tipUrl) {
		MessageEntity msg = new MessageEntity();
		msg.setGroupId(groupId);
		msg.setMessageType((byte) 18);
		msg.setJsonContent(jsonStr);
		msg.setSendState((byte) 1);
		msg.setTipId(tipId);
		msg.setTipSenderAccount(senderAccount);
		msg.setTipSenderName(sender);
		msg.setMessageFrom(messageFrom);
		msg.setComment(comment);
		msg.setDstGroupName(dstGroupName);
		msg.setUserName(userName);
		msg.setShortNum(Constants.shortNum);
		msg.setOptionId(optionID);
		Logger.log("TipLog", "tipFileUrl="+tipUrl);
		msg.setTipFileUrl(tipUrl);
		msg.setCreateTime(createTime);
		msg.setRequestType((byte) 11);
		return msg;
	}
	
	/**
	 * Returns a new bitmap rotated by angle degrees, with filtering. createBitmap fits the result
	 * to the rotated bounds, so turning a 400x300 bitmap by 90 gives 300x400.
	 */
	private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Resets the static state that outlives instances, reads the launch extras, then builds views,
	 * listeners and data in that order. A resend starts right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tipTitle = "";
		activityDestroyed = false;
		hasTitle = false;
		tipSending = false;
		tipRequestId = 0;
		currentTipId = 0;
		activityCount += 1;
		listType = getIntent().getIntExtra("listType", 0);
		isGroupNameShown = getIntent().getBooleanExtra("isNeedShowGroupName", false);
		showOperateType = getIntent().getIntExtra("showOperateLayType", 0);
		bitmapCache.clear();
		// When Constants.isChromeBook is set, the screen stays on for as long as this window is
		// shown.
		if(Constants.isChromeBook) {
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
			           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		Logger.log("TipLog", "StartTipActivity2");
		setContentView(R.layout.activity_tip_type);
		isKeyboardHidden = true;
		
		// Points Constants.mContext at this screen. onDestroy of another instance checks it before
		// clearing the adapters' shared collections.
		Constants.mContext = this;
		
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		// Order matters: initView finds the views that initListener and initTipData use, and
		// initTipData sets reSendTip, which the check below reads.
		initView();
		initListener();
		initTipData();
		
		if(reSendTip != null) {
			resendTip(reSendTip);
		}
	}
	
	/**
	 * Marks the app as stopped and closes the spell session; onResume opens a new one.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		Constants.isStop = true;
		if (spellSession != null)
			spellSession.close();
		
		super.onPause();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		Logger.log("TipLog", "StartTipActivity3");
		Constants.deleteTempExtDir();
		
		TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		// A fresh session on every resume. A null locale with the last argument true follows the
		// user's spell-checker language settings.
		spellSession = tsm.newSpellCheckerSession(null, null, this, true);
		
		Constants.isStop = false;
		Constants.mContext = this;
		screenWidth7 = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight3 = getWindowManager().getDefaultDisplay().getHeight();
		
		// Both adapters redraw their forms on resume.
		if(tipAdapter!=null) {
			tipAdapter.refreshLayout();
		}

		if(reportAdapter!=null) {
			reportAdapter.refreshLayout();
		}
		
		super.onResume();
		// If the app is inactive or the user is no longer in the group, the screen closes and
		// uiHandler is nulled so later posts are skipped.
		if (!Constants.isActive||!Constants.isInGroup) {
			finish();
			uiHandler = null;
		}
		// Zeroes the background unread count, then sends what 5 to NoticeSender.mainHandler.
		if (NoticeSender.mainHandler != null) {
			Message tipMsg = new Message();
			Constants.backgroundUnReadCount = 0;
			tipMsg.what = 5;
			NoticeSender.mainHandler.sendMessage(tipMsg);
		}
		
		final View decorView = getWindow().getDecorView();
		// Replaces the keyboard listener so only one is attached to the decor view at a time.
		if (keyboardLayoutListener != null) {
			decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
		}
		keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// r这个rect是表示的当前程序的可视部分
				decorView.getWindowVisibleDisplayFrame(r);
				int screenHeight = decorView.getHeight();
				// Share of the window left visible. For example, 1900/2000 = 0.95 counts as no
				// keyboard, while 1100/2000 = 0.55 counts as the keyboard being up; the cut-off is
				// 0.8.
				double radio = (double) (r.bottom - r.top) / screenHeight;
				if (radio > 0.8) {
					// 软键盘没有弹出来
					TipTypeActivity.isKeyboardHidden = true;
				} else {
					// 软键盘弹出来
					TipTypeActivity.isKeyboardHidden = false;
				}
				Logger.log("TipLog", "isHidden=" + TipTypeActivity.isKeyboardHidden);
			}
		};
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
	}
	
	@Override
	protected void onStop() {
		// Clearing currentPath and stopping AudioPlayService ends any playback started from the
		// form once the screen is hidden.
		AudioPlayService.currentPath = "";
		Intent intent = new Intent();
		intent.setClass(this, AudioPlayService.class);
		stopService(intent);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Removes temporary files and the built report XML first; deletion errors are only
		// printed.
		Constants.deleteAllTempFile();
		try {
			if (tipFilePath != null && !tipFilePath.equals("")) {
				new File(tipFilePath).delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
		Context mContext = Constants.mContext;
		// The adapters' shared views are cleared only when the current context is not another
		// TipTypeActivity, because a newer instance that has already set Constants.mContext still
		// uses them.
		if (mContext != null && !(mContext instanceof TipTypeActivity)) {
			TipReportLineLayoutAdapter.circleProgressBars.clear();
			TipReportLineLayoutAdapter.deleteIcons.clear();
			TipReportLineLayoutAdapter.seekBars.clear();
		}
		activityDestroyed = true;
		super.onDestroy();
	}
	
	/**
	 * Hides the panic-sound icon in the forward popup. Nothing happens unless the icon and popup
	 * exist and the popup is showing.
	 */
	public void hidePanicSound() {
		if(panicSoundIcon==null) {
			return;
		}
		
		if(forwardPopupWindow==null) {
			return;
		}
		
		if(!forwardPopupWindow.isShowing()) {
			return;
		}
		if(panicSoundIcon!=null) {
			if(panicSoundIcon.getVisibility()==View.VISIBLE) {
				// A visible icon fades out only while a ChatActivity is the current context.
				// Otherwise, or when the icon is not visible, it disappears at once and the
				// playing flag is cleared.
				if (Constants.mContext==null||!(Constants.mContext instanceof ChatActivity)) {
					panicSoundIcon.setAnimation(null);
					panicSoundIcon.setVisibility(View.GONE);
					ChatActivity.panicSoundPlaying = false;
					return;
				}
			}else {
				panicSoundIcon.setAnimation(null);
				panicSoundIcon.setVisibility(View.GONE);
				ChatActivity.panicSoundPlaying = false;
				return;
			}
			
			// The fade takes 1.5 s and keeps its end state. The flag is cleared right after
			// starting it, so the end callback hides the icon unless playback was marked active
			// again in the meantime.
			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
			alphaAnim.setDuration(1500);
			alphaAnim.setFillAfter(true);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					Logger.log("TipLog", "iv_panic_sound onAnimationEnd");
					if(panicSoundIcon!=null&&!ChatActivity.panicSoundPlaying) {
						panicSoundIcon.setAnimation(null);
						panicSoundIcon.setVisibility(View.GONE);
					}
				}
			});
			panicSoundIcon.startAnimation(alphaAnim);
			ChatActivity.panicSoundPlaying = false;
		}
	}
	
	/**
	 * While PanicSound is active, shows the animated icon at full opacity and sets
	 * ChatActivity.panicSoundPlaying; otherwise hides the icon and clears the flag. Applies only
	 * while the forward popup is showing.
	 */
	public void updatePanicSoundIcon() {
		if(panicSoundIcon==null) {
			return;
		}
		if(forwardPopupWindow==null) {
			return;
		}
		if(!forwardPopupWindow.isShowing()) {
			return;
		}
		if(PanicSound.panicActive) {
			ChatActivity.panicSoundPlaying = true;
			panicSoundIcon.setImageResource(R.drawable.panic_sound_anim);
			panicSoundIcon.setVisibility(View.VISIBLE);
			panicSoundIcon.setAlpha(1.0f);
			AnimationDrawable animationDrawable = (AnimationDrawable) panicSoundIcon.getDrawable();
			animationDrawable.start();
		}else {
			ChatActivity.panicSoundPlaying = false;
			panicSoundIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Like updatePanicSoundIcon, except the icon is shown only if ChatActivity already marks the
	 * sound as playing and PanicSound is active. Every other case hides the icon and clears the
	 * flag.
	 */
	public void updatePanicSoundState() {
		Logger.log("TipLog", "msg.what==128");
		if(panicSoundIcon==null) {
			return;
		}
		if(forwardPopupWindow==null) {
			return;
		}
		if(!forwardPopupWindow.isShowing()) {
			return;
		}
		if(ChatActivity.panicSoundPlaying) {
			if(PanicSound.panicActive) {
				panicSoundIcon.setImageResource(R.drawable.panic_sound_anim);
				panicSoundIcon.setVisibility(View.VISIBLE);
				panicSoundIcon.setAlpha(1.0f);
				AnimationDrawable animationDrawable = (AnimationDrawable) panicSoundIcon.getDrawable();
				animationDrawable.start();
			}else {
				ChatActivity.panicSoundPlaying = false;
				panicSoundIcon.setVisibility(View.GONE);
			}
		}else {
			ChatActivity.panicSoundPlaying = false;
			panicSoundIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds and shows the full-screen popup for choosing a forward target among groups. Picking a
	 * group enables Send, and typing in the search box switches to a filtered list and clears the
	 * pick. Send opens a comment dialog whose Send button calls sendForwardTip with message type
	 * 11 and, one second later, posts what 8 with the comment to uiHandler.
	 */
	private void showForwardPopup(final List<GroupEntity> groups) {
		
		DebugLog.log("Forward", "Forward1");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View forwardView = inflater.inflate(R.layout.pop_show_forward, null);
		
		// Send starts disabled and grey until a group is picked.
		forwardSendText = (TextView) forwardView.findViewById(R.id.tv_send);
		forwardSendText.setVisibility(View.VISIBLE);
		forwardSendText.setText(R.string.Send);
		forwardSendText.setEnabled(false);
		forwardSendText.setTextColor(getResources().getColor(R.color.gray));
		
		forwardTitleText = (TextView) forwardView.findViewById(R.id.tv_common_title);
		forwardTitleText.setText(R.string.forward_notice_view_str1);
		
		forwardBackButton = (ImageView) forwardView.findViewById(R.id.back_btn);
		forwardGroupList = (ListView) forwardView.findViewById(R.id.lv_forward_groups);
		// The search views must exist before setupSearchWatcher runs below, because it reads
		// searchEdit, searchContactList and errorInfoText.
		initSearchView(forwardView);

		panicSoundIcon = (ImageView) forwardView.findViewById(R.id.iv_panic_sound);
		panicSoundIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the icon stops the panic sound by cancelling task -1007 and calling
				// PanicSound.stop. If the sound was active, the icon shows the stop image and
				// fades out; otherwise it disappears at once.
				ChatActivity.panicSoundPlaying = false;
				if(PanicSound.panicActive) {
					panicSoundIcon.setImageResource(R.mipmap.panic_sound_paly_stop_icon);
					AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
					alphaAnim.setDuration(1500);
					alphaAnim.setFillAfter(true);
					alphaAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {
						}
						@Override
						public void onAnimationEnd(Animation arg0) {
							Logger.log("TipLog", "iv_panic_sound onAnimationEnd");
							if(panicSoundIcon!=null&&!ChatActivity.panicSoundPlaying) {
								panicSoundIcon.setAnimation(null);
								panicSoundIcon.setVisibility(View.GONE);
							}
						}
					});
					panicSoundIcon.startAnimation(alphaAnim);
				}else {
					panicSoundIcon.setAnimation(null);
					panicSoundIcon.setVisibility(View.GONE);
				}
				TaskHandler.cancelTask(-1007);
				PanicSound.stop();
			}
		});
		
		ForwardNoticeGroupsAdapter adapter = new ForwardNoticeGroupsAdapter(false,this, groups, new ForwardNoticeGroupsAdapter.GroupSelectionListener() {
			
			@Override
			public void onGroupSelected(GroupEntity g) {
				selectedGroup = g;
				forwardSendText.setEnabled(true);
				forwardSendText.setTextColor(getResources().getColor(R.color.blue_text_color));
			}
			
			@Override
			public void onSelectionCleared() {
				selectedGroup = null;
				forwardSendText.setEnabled(false);
				forwardSendText.setTextColor(getResources().getColor(R.color.gray));
			}
		});
		forwardGroupList.setAdapter(adapter);
		
		setupSearchWatcher(forwardGroupList,adapter,groups);
		
		forwardSendText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEditDialog.Builder customBuilder = new MyEditDialog.Builder(TipTypeActivity.this);
				customBuilder.setTitle(R.string.TipTypeActivity_str41);
				customBuilder.setCancelable(true);
				customBuilder.setHint(getString(R.string.TipTypeActivity_str32));
				customBuilder.setMaxLength(512);
				if(forwardComment!=null&&!forwardComment.trim().equals("")) {
					customBuilder.setText(forwardComment);
				}
				customBuilder.setPositiveButton(R.string.Send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						try {
							forwardPopupWindow.dismiss();
						}catch(Exception ex) {
							
						}
						
						// The pick is copied into MyEditDialog.Builder.selectedGroup, which
						// sendForwardTip later reads for the local message copy. A group id of 0
						// or less sends nothing, but the keyboard is still hidden.
						MyEditDialog.Builder.selectedGroup = selectedGroup;
						
						if (MyEditDialog.Builder.selectedGroup != null && MyEditDialog.Builder.selectedGroup.getGroupId() > 0) {
							Logger.log("TipLog", "forward2");
							
							if (loadingDialog != null && !loadingDialog.isShowing()) {
								loadingDialog.setMessage(getString(R.string.TipTypeActivity_str12));
								loadingDialog.show();
							}
							// MyEditDialog.currentText holds the typed text. It is saved in
							// forwardComment so the next forward dialog starts with it; the source
							// is currentGroup and the destination is the picked group.
							forwardComment = MyEditDialog.currentText;
							sendForwardTip(MyEditDialog.Builder.selectedGroup, MyEditDialog.currentText, (byte) 11, MyEditDialog.Builder.selectedGroup.getGroupName(),
									currentGroup.getGroupId(), MyEditDialog.Builder.selectedGroup.getGroupId());
							if (uiHandler != null) {
								Message msg = new Message();
								msg.what = 8;
								if(MyEditDialog.currentText!=null) {
									msg.getData().putString("comment", MyEditDialog.currentText);
								}
								uiHandler.sendMessageDelayed(msg, 1 * 1000);
							}
						}
						if (!TipTypeActivity.isKeyboardHidden) {
							InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							TipTypeActivity.isKeyboardHidden = true;
						}
	
					}
				});
	
				customBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!TipTypeActivity.isKeyboardHidden) {
							InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							TipTypeActivity.isKeyboardHidden = true;
						}
					}
				});
				customBuilder.create().show();
			}
		});
		
		forwardBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					forwardPopupWindow.dismiss();
				}catch(Exception ex) {}
				
			}
		});

		// The size given here is replaced right after by MATCH_PARENT in both directions.
		forwardPopupWindow = new PopupWindow(forwardView, ChatActivity.popupWidth, ChatActivity.pendingCount);

		forwardPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it and is consumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					try {
						forwardPopupWindow.dismiss();
					}catch(Exception ex) {}
					return true;
				}

				return false;
			}
		});
		forwardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
			}
		});
		forwardPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		forwardPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		forwardPopupWindow.setTouchable(true);
		forwardPopupWindow.setFocusable(true);
		forwardPopupWindow.setOutsideTouchable(true);

		// The empty BitmapDrawable gives the popup a background, which outside-touch dismissal
		// relies on in older platform versions.
		forwardPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		forwardPopupWindow.setAnimationStyle(R.style.pop_style);

		forwardPopupWindow.showAtLocation(tipTypeLayout, Gravity.BOTTOM, 0, 0);
		// Syncs the panic icon now that the popup is showing; every panic method returns early
		// while it is not.
		updatePanicSoundState();
	}
	
	/**
	 * Static route to showForwardPopup for a given instance. The raw List is passed through
	 * without element checks.
	 */
	static void openForwardPopup(TipTypeActivity activity, List groups) {
		activity.showForwardPopup(groups);
	}
	
	/**
	 * Cancels any running task -1019 before building and sending the report again.
	 */
	public void sendTipNow() {
		TaskHandler.cancelTask(-1019);
		sendTipFile();
	}
	
	/**
	 * Sends again the report stored in msg's file. It re-reads the options from that file,
	 * rebuilds the byte total and media lists, and shows tipLoadingDialog. Then it either uploads
	 * the first media header on a background thread or, with no media, sends the file at once.
	 */
	public void resendTip(MessageEntity msg) {
		tipFilePath = msg.getFilePath();
		File tipFile = new File(tipFilePath);
		// Parsed with a fresh choice map rather than this screen's tipChoiceOptions.
		tipOptions = TipFileParser.readTipOptionsWithChoices(false, tipFile, new HashMap<String, Map<String, List<OrgNode>>>());
		tipJson = "";
		tipTotalLength = 0;
		// Starts from the report file's own length; File.length gives 0 when the file does not
		// exist.
		tipTotalLength = tipFile.length();
		try {
			JSONObject ob = new JSONObject();
			ob.put("Title", tipTitle);
			// An empty login name falls back to the 'name' saved in the account's userinfo
			// preferences.
			if(Constants.loginUser.getName().equals("")) {
				SharedPreferences sp = getSharedPreferences("userinfo_" + Constants.account, Context.MODE_PRIVATE);
				ob.put("Sender", sp.getString("name", ""));
			}else {
				ob.put("Sender", Constants.loginUser.getName());
			}
			tipJson = ob.toString();

		} catch (Exception ex) {
		}
		
		// Adds the size of every Attachment and Multimedia child whose file exists. For example, a
		// 2000-byte report with one 50000-byte photo totals 52000; an error stops the count where
		// it was.
		try {
			for (int i = 0; i < tipOptions.size(); i++) {
				if (tipOptions.get(i).getTag().equals("Attachment")) {
					List<OrgNode> attachments = tipOptions.get(i).getChildren();
					for (int k = 0; k < attachments.size(); k++) {
						File attachFile = new File(attachments.get(k).getValue());
						if (attachFile.exists()) {
							tipTotalLength += attachFile.length();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		try {
			for (int i = 0; i < tipOptions.size(); i++) {
				if (tipOptions.get(i).getTag().equals("Multimedia")) {
					List<OrgNode> attachments = tipOptions.get(i).getChildren();
					for (int k = 0; k < attachments.size(); k++) {
						File attachFile = new File(attachments.get(k).getValue());
						if (attachFile.exists()) {
							tipTotalLength += attachFile.length();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		Logger.log("TipLog", "totalLength=" + tipTotalLength);

		// Lists rebuilt for this send. Multimedia files come first, so when any exist the uploaded
		// header is for the first existing Multimedia child. Here multimediaOptions and
		// attachmentOptions are set to the options' own child lists.
		mediaOptions.clear();
		mediaPaths.clear();
		mediaFullPaths.clear();
		attachmentOptions = new ArrayList<OrgNode>();
		multimediaOptions = new ArrayList<OrgNode>();
		for (int i = 0; i < tipOptions.size(); i++) {
			if (tipOptions.get(i).getTag().equals("Multimedia")) {
				List<OrgNode> attachments = tipOptions.get(i).getChildren();
				for (int k = 0; k < attachments.size(); k++) {
					File attachFile = new File(attachments.get(k).getValue());
					if (attachFile.exists()) {
						mediaOptions.add(attachments.get(k));
						mediaPaths.add(attachFile.getAbsolutePath());
						mediaFullPaths.add(attachFile.getAbsolutePath());
					}
				}
				multimediaOptions = tipOptions.get(i).getChildren();
			}
		}

		// Attachment files are added after the Multimedia ones but not to mediaFullPaths.
		for (int i = 0; i < tipOptions.size(); i++) {
			if (tipOptions.get(i).getTag().equals("Attachment")) {
				List<OrgNode> attachments = tipOptions.get(i).getChildren();
				for (int k = 0; k < attachments.size(); k++) {
					File attachFile = new File(attachments.get(k).getValue());
					if (attachFile.exists()) {
						mediaOptions.add(attachments.get(k));
						mediaPaths.add(attachFile.getAbsolutePath());
					}
				}
				attachmentOptions = tipOptions.get(i).getChildren();
			}
		}
		
		if (mediaOptions == null || mediaOptions.size() <= 0) {
			hasAttachments = false;
		}else {
			hasAttachments = true;
		}
		
		if(hasAttachments) {
			// The header is type byte 1, the name length as two bytes from ByteUtil.shortToByte,
			// then the name, so a 9-byte file name gives a 12-byte header. Only the bytes up to
			// the buffer's position are copied out, because the auto-expanding buffer may be
			// larger.
			new Thread() {
				@Override
				public void run() {
					firstMediaPath = mediaOptions.get(0).getValue();
					File sendFile = new File(mediaOptions.get(0).getValue());
					if (sendFile.exists()) {
						List<byte[]> uploadMsgs = new ArrayList<byte[]>();
						byte[] fileNameBytes = sendFile.getName().getBytes();
						IoBuffer fileBuffer = IoBuffer.allocate(10);
						fileBuffer.setAutoExpand(true);
						fileBuffer.put((byte) 1);
						fileBuffer.put(ByteUtil.shortToByte((short) fileNameBytes.length));
						fileBuffer.put(fileNameBytes);
						byte[] fileByte = fileBuffer.array();
						int len = fileBuffer.position();
						byte[] fileResultByte = new byte[len];
						System.arraycopy(fileByte, 0, fileResultByte, 0, len);
						uploadMsgs.add(fileResultByte);
						// Task -1019 starts before the request goes out. Cancelling
						// tipLoadingDialog cancels that task and zeroes uploadRequestId.
						TaskHandler.startTask(-1019);
						uploadRequestId = NoticeSender.sendMergedBuffers(uploadMsgs, null, null);
					}
					super.run();
				}
			}.start();
		}

		// Cleared before the dialog opens so a dismissal from an earlier send is not counted
		// against this one.
		loadingCancelled = false;
		tipLoadingDialog.show();
		// With no media, the report is sent directly.
		if(!hasAttachments) {
			sendTipFileNow();
		}
	}
	
	/**
	 * Sends a reply with request type 9 carrying comment, recorded as kind '3'. Body layout: tip
	 * id at 0 (8 bytes), sender account at 8 (64), sender name at 72 (32, cut when longer), result
	 * at 104 (4), comment length at 108 (2), comment text from 110. A 5-byte comment gives a
	 * 115-byte body.
	 */
	public int sendDeclineTip(String comment) {
		this.declineReason = comment;
		byte msgComment[] = comment.getBytes();
		
		byte msgBytes[] = new byte[110 + msgComment.length];

		byte[] tipIdByte = ByteUtil.longToByte(tipEntity.getTipId());
		
		byte senderNameByte[] = new byte[64];
		String senderName = tipEntity.getSenderAccount();
		// The account is copied whole, so its encoded bytes must fit in 64.
		System.arraycopy(senderName.getBytes(), 0, senderNameByte, 0, senderName.getBytes().length);

		byte avatarByte[] = new byte[32];
		String avatarBytes = tipEntity.getSenderName();

		if (avatarBytes.getBytes().length > 32) {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, 32);
		} else {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, avatarBytes.getBytes().length);
		}

		byte[] resultByte = ByteUtil.int2byte(tipEntity.getResult());
		byte[] msgCommentSizeByte = ByteUtil.shortToByte((short) msgComment.length);

		System.arraycopy(tipIdByte, 0, msgBytes, 0, 8);
		System.arraycopy(senderNameByte, 0, msgBytes, 8, 64);
		System.arraycopy(avatarByte, 0, msgBytes, 64 + 8, 32);
		System.arraycopy(resultByte, 0, msgBytes, 64 + 8 + 32, 4);
		System.arraycopy(msgCommentSizeByte, 0, msgBytes, 64 + 8 + 32 + 4, 2);
		System.arraycopy(msgComment, 0, msgBytes, 64 + 8 + 32 + 4 + 2, msgComment.length);
		
		// Replies carry only the form title in their JSON; the login name travels separately in
		// senderByte.
		String ownerName = "";
		try {
			JSONObject ob = new JSONObject();
			ob.put("Title", tipTitle);

			ownerName = ob.toString();

		} catch (Exception ex) {
		}

		// Every request from this screen also carries Constants.shortNum as 4 bytes and the login
		// name in 64 bytes, cut when longer and null treated as empty.
		byte[] countByte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] senderByte = new byte[64];
		String cName = Constants.loginUser.getName();
		if (cName == null) {
			cName = "";
		}
		if (cName.getBytes().length <= 64) {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, cName.getBytes().length);
		} else {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, 64);
		}

		Logger.log("TipLog", "NOTICE_SEND_REQ groupEntity.getGroupId()" + currentGroup.getGroupId() +"file.getName()=");

		// Sent to currentGroup as message type 18 with request type 9. The id is stored as a
		// string so the answer can be matched.
		int requestId = NoticeSender.sendNoticeRequest(currentGroup.getGroupId(), (byte) 18, ownerName, "",
				(byte) 9, currentGroup.getGroupType(), (byte) 0, (short) 0, null, 0, 0, null, null, null, 0L, 0, null,
				msgBytes,null,senderByte,countByte,null,null,null,null,null);
		
		sentTipIds.put("" + requestId, "");
		sendTypes.put("" + requestId, "3");
		
		return requestId;
	}
	
	/**
	 * Same layout as sendDeclineTip with a zero comment length and no text, so the body is exactly
	 * 110 bytes. Uses request type 16 and is recorded as kind '4'.
	 */
	public int sendNoComment() {

		byte msgBytes[] = new byte[110];

		byte[] tipIdByte = ByteUtil.longToByte(tipEntity.getTipId());
		
		byte senderNameByte[] = new byte[64];
		String senderName = tipEntity.getSenderAccount();
		System.arraycopy(senderName.getBytes(), 0, senderNameByte, 0, senderName.getBytes().length);

		byte avatarByte[] = new byte[32];
		String avatarBytes = tipEntity.getSenderName();

		if (avatarBytes.getBytes().length > 32) {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, 32);
		} else {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, avatarBytes.getBytes().length);
		}

		byte[] resultByte = ByteUtil.int2byte(tipEntity.getResult());
		byte[] msgCommentSizeByte = ByteUtil.shortToByte((short) 0);

		System.arraycopy(tipIdByte, 0, msgBytes, 0, 8);
		System.arraycopy(senderNameByte, 0, msgBytes, 8, 64);
		System.arraycopy(avatarByte, 0, msgBytes, 64 + 8, 32);
		System.arraycopy(resultByte, 0, msgBytes, 64 + 8 + 32, 4);
		System.arraycopy(msgCommentSizeByte, 0, msgBytes, 64 + 8 + 32 + 4, 2);
		
		String ownerName = "";
		try {
			JSONObject ob = new JSONObject();
			ob.put("Title", tipTitle);

			ownerName = ob.toString();

		} catch (Exception ex) {
		}

		byte[] countByte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] senderByte = new byte[64];
		String cName = Constants.loginUser.getName();
		if (cName == null) {
			cName = "";
		}
		if (cName.getBytes().length <= 64) {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, cName.getBytes().length);
		} else {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, 64);
		}

		Logger.log("TipLog", "NOTICE_SEND_REQ groupEntity.getGroupId()" + currentGroup.getGroupId() +"file.getName()=");

		int requestId = NoticeSender.sendNoticeRequest(currentGroup.getGroupId(), (byte) 18, ownerName, "",
				(byte) 16, currentGroup.getGroupType(), (byte) 0, (short) 0, null, 0, 0, null, null, null, 0L, 0, null,
				msgBytes,null,senderByte,countByte,null,null,null,null,null);
		
		sentTipIds.put("" + requestId, "");
		sendTypes.put("" + requestId, "4");
		
		return requestId;
	}
	
	/**
	 * Same layout as sendDeclineTip, with request type 8 and recorded as kind '1'. The comment is
	 * kept in replyComment for the next dialog.
	 */
	public int sendCommentTip(String comment) {

		byte msgComment[] = comment.getBytes();
		this.replyComment = comment;
		
		byte msgBytes[] = new byte[110 + msgComment.length];

		byte[] tipIdByte = ByteUtil.longToByte(tipEntity.getTipId());
		
		byte senderNameByte[] = new byte[64];
		String senderName = tipEntity.getSenderAccount();
		System.arraycopy(senderName.getBytes(), 0, senderNameByte, 0, senderName.getBytes().length);

		byte avatarByte[] = new byte[32];
		String avatarBytes = tipEntity.getSenderName();

		if (avatarBytes.getBytes().length > 32) {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, 32);
		} else {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, avatarBytes.getBytes().length);
		}

		byte[] resultByte = ByteUtil.int2byte(tipEntity.getResult());
		byte[] msgCommentSizeByte = ByteUtil.shortToByte((short) msgComment.length);

		System.arraycopy(tipIdByte, 0, msgBytes, 0, 8);
		System.arraycopy(senderNameByte, 0, msgBytes, 8, 64);
		System.arraycopy(avatarByte, 0, msgBytes, 64 + 8, 32);
		System.arraycopy(resultByte, 0, msgBytes, 64 + 8 + 32, 4);
		System.arraycopy(msgCommentSizeByte, 0, msgBytes, 64 + 8 + 32 + 4, 2);
		// Text is copied only when there is any; an empty comment leaves the body at 110 bytes.
		if (msgComment.length > 0) {
			System.arraycopy(msgComment, 0, msgBytes, 64 + 8 + 32 + 4 + 2, msgComment.length);
		}

		String ownerName = "";
		try {
			JSONObject ob = new JSONObject();
			ob.put("Title", tipTitle);
			ownerName = ob.toString();

		} catch (Exception ex) {
		}

		byte[] countByte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] senderByte = new byte[64];
		String cName = Constants.loginUser.getName();
		if (cName == null) {
			cName = "";
		}
		if (cName.getBytes().length <= 64) {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, cName.getBytes().length);
		} else {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, 64);
		}
		Logger.log("TipLog", "NOTICE_SEND_REQ groupEntity.getGroupId()" + currentGroup.getGroupId()+"tipJsonStr="+ownerName); 
		int requestId = NoticeSender.sendNoticeRequest(currentGroup.getGroupId(), (byte) 18, "" + ownerName, "",
				(byte) 8, currentGroup.getGroupType(), (byte) 0, (short) 0, null, 0, 0, null, null, null, 0L, 0, null, msgBytes,
				null,senderByte,countByte,null,null,null,null,null);
		
		sentTipIds.put("" + requestId, "");
		sendTypes.put("" + requestId, "1");

		return requestId;
	}
	
	/**
	 * Builds and sends a new report. The file is named from the current time as yyyyMMddHHmmssSSS
	 * plus '.tip', so sends in different milliseconds get different names, and is placed under the
	 * group's sendTip folder. Sizes and media lists are then built as in resendTip.
	 */
	public void sendTipFile() {
		Date date1 = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String fileName = formatter1.format(date1)+".tip";
		tipFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/"+"sendTip" +"/"+ fileName;
		File tipFile = new File(tipFilePath);
		TipXmlWriter tipXmlWriter = new TipXmlWriter();
		// TipXmlWriter writes the options, and the length read next is that of the written file.
		tipXmlWriter.createTipXml(tipOptions, tipFile.getName(), "" + ChatActivity.currentGroup2.getGroupId());
		tipJson = "";
		tipTotalLength = 0;
		tipTotalLength = tipFile.length();
		try {
			JSONObject ob = new JSONObject();
			ob.put("Title", tipTitle);
			if(Constants.loginUser.getName().equals("")) {
				SharedPreferences sp = getSharedPreferences("userinfo_" + Constants.account, Context.MODE_PRIVATE);
				ob.put("Sender", sp.getString("name", ""));
			}else {
				ob.put("Sender", Constants.loginUser.getName());
			}
			tipJson = ob.toString();

		} catch (Exception ex) {
		}
		
		try {
			for (int i = 0; i < tipOptions.size(); i++) {
				if (tipOptions.get(i).getTag().equals("Attachment")) {
					List<OrgNode> attachments = tipOptions.get(i).getChildren();
					for (int k = 0; k < attachments.size(); k++) {
						File attachFile = new File(attachments.get(k).getValue());
						if (attachFile.exists()) {
							tipTotalLength += attachFile.length();
						}
					}
				}
			}
			for (int i = 0; i < tipOptions.size(); i++) {
				if (tipOptions.get(i).getTag().equals("Multimedia")) {
					List<OrgNode> attachments = tipOptions.get(i).getChildren();
					for (int k = 0; k < attachments.size(); k++) {
						File attachFile = new File(attachments.get(k).getValue());
						if (attachFile.exists()) {
							tipTotalLength += attachFile.length();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		Logger.log("TipLog", "totalLength=" + tipTotalLength);

		// Unlike in resendTip, the two option lists here are fresh lists filled with addAll.
		mediaOptions.clear();
		mediaPaths.clear();
		mediaFullPaths.clear();
		attachmentOptions = new ArrayList<OrgNode>();
		multimediaOptions = new ArrayList<OrgNode>();
		for (int i = 0; i < tipOptions.size(); i++) {
			if (tipOptions.get(i).getTag().equals("Multimedia")) {
				List<OrgNode> attachments = tipOptions.get(i).getChildren();
				for (int k = 0; k < attachments.size(); k++) {
					File attachFile = new File(attachments.get(k).getValue());
					if (attachFile.exists()) {
						mediaOptions.add(attachments.get(k));
						mediaPaths.add(attachFile.getAbsolutePath());
						mediaFullPaths.add(attachFile.getAbsolutePath());
					}
				}
				multimediaOptions.addAll(tipOptions.get(i).getChildren());
			}
		}

		for (int i = 0; i < tipOptions.size(); i++) {
			if (tipOptions.get(i).getTag().equals("Attachment")) {
				List<OrgNode> attachments = tipOptions.get(i).getChildren();
				for (int k = 0; k < attachments.size(); k++) {
					File attachFile = new File(attachments.get(k).getValue());
					if (attachFile.exists()) {
						mediaOptions.add(attachments.get(k));
						mediaPaths.add(attachFile.getAbsolutePath());
					}
				}
				attachmentOptions.addAll(tipOptions.get(i).getChildren());
			}
		}
		
		if (mediaOptions == null || mediaOptions.size() <= 0) {
			hasAttachments = false;
		}else {
			hasAttachments = true;
		}
		
		if(hasAttachments) {
			// Uploads the first media header on a background thread, using the same format as in
			// resendTip.
			new Thread() {
				@Override
				public void run() {
					firstMediaPath = mediaOptions.get(0).getValue();
					File sendFile = new File(mediaOptions.get(0).getValue());
					if (sendFile.exists()) {
						List<byte[]> uploadMsgs = new ArrayList<byte[]>();
						byte[] fileNameBytes = sendFile.getName().getBytes();
						IoBuffer fileBuffer = IoBuffer.allocate(10);
						fileBuffer.setAutoExpand(true);
						fileBuffer.put((byte) 1);
						fileBuffer.put(ByteUtil.shortToByte((short) fileNameBytes.length));
						fileBuffer.put(fileNameBytes);
						byte[] fileByte = fileBuffer.array();
						int len = fileBuffer.position();
						byte[] fileResultByte = new byte[len];
						System.arraycopy(fileByte, 0, fileResultByte, 0, len);
						uploadMsgs.add(fileResultByte);
						TaskHandler.startTask(-1019);
						uploadRequestId = NoticeSender.sendMergedBuffers(uploadMsgs, null, null);
					}
					super.run();
				}
			}.start();
		}

		// Clears the cancel flag before opening the dialog; with no media, the file is sent right
		// away.
		loadingCancelled = false;
		tipLoadingDialog.show();
		if(!hasAttachments) {
			sendTipFileNow();
		}
	}
	
	/**
	 * Rewrites the report XML from the current options and, if the file exists, sends it as
	 * message 18 with the file name and length. The 72-byte body is an eight-byte zero long
	 * followed by the tip type name in 64 bytes.
	 */
	public void sendTipFileNow() {
		File tipFile = new File(tipFilePath);
		TipXmlWriter tipXmlWriter = new TipXmlWriter();
		tipXmlWriter.createTipXml(tipOptions, tipFile.getName(), "" + ChatActivity.currentGroup2.getGroupId());
		this.tipFile = new File(tipFilePath);
		Logger.log("TipLog", "tip file.exists()="+this.tipFile.exists());
		if (this.tipFile.exists()) {
			String tipTypeName = currentTip.getTipTypeName();
			// Type 12 with useAlternateType, 7 otherwise. A resend with a non-zero stored request
			// type overrides either.
			byte msgType = useAlternateType ? (byte) 12 : (byte) 7;
			
			byte msgBytes[] = new byte[72];

			byte[] countByte = ByteUtil.longToByte(0L);
			byte[] typeByte = new byte[64];
			// The type name is copied whole, so its encoded bytes must fit in 64.
			System.arraycopy(tipTypeName.getBytes(), 0, typeByte, 0, tipTypeName.getBytes().length);
			System.arraycopy(countByte, 0, msgBytes, 0, 8);
			System.arraycopy(typeByte, 0, msgBytes, 8, 64);
			
			// A resend reuses the stored JSON instead of the Title/Sender JSON built while
			// preparing the send.
			if(reSendTip!=null) {
				tipJson = reSendTip.getJsonContent();
				if(reSendTip.getRequestType()!=0) {
					msgType = reSendTip.getRequestType();
				}
			}

			byte[] shortNumByte = ByteUtil.int2byte((int) Constants.shortNum);
			byte[] senderByte = new byte[64];
			String cName = Constants.loginUser.getName();
			if (cName == null) {
				cName = "";
			}
			if (cName.getBytes().length <= 64) {
				System.arraycopy(cName.getBytes(), 0, senderByte, 0, cName.getBytes().length);
			} else {
				System.arraycopy(cName.getBytes(), 0, senderByte, 0, 64);
			}

			Logger.log("TipLog", "NOTICE_SEND_REQ groupEntity.getGroupId()" + currentGroup.getGroupId()+"file.getName()="+this.tipFile.getName());
			String tipReportInfoJson = "";
			// For a check-in report, the report id, check-in id and check-in option id go out as
			// extra JSON; otherwise an empty string is sent.
			if(isCheckInReport){
				if(currentTip != null){
					try {
						JSONObject object = new JSONObject();
						object.put("report_id",currentTip.getReportId());
						object.put("check_in_id",currentTip.getCheckInId());
						object.put("check_in_option_id",currentTip.getCheckInOptionId());
						tipReportInfoJson = object.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			tipSendId = NoticeSender.sendNoticeRequest(currentGroup.getGroupId(), (byte) 18, tipJson, this.tipFile.getName(),
					msgType, currentGroup.getGroupType(), (byte) 0, (short) 0, null, (int) this.tipFile.length(), 0, null, null, null, 0L, 0,
					msgBytes,null,null,senderByte,shortNumByte,null,null,null,null,null, tipReportInfoJson);
			
			// Compares the type name with ChatActivity.pendingMessageIds, trimmed and ignoring
			// case. Any error simply skips recording.
			try {
				boolean isExist = false;
				for(int i=0;i<ChatActivity.pendingMessageIds.size();i++) {
				   String id = ChatActivity.pendingMessageIds.get(i);
				   if(id!=null&&id.trim().toLowerCase().equals((tipTypeName+"").trim().toLowerCase())) {
					   isExist = true;
				   }
				}
				if(!isExist && !isGroupNameShown) {
					pendingTipIds.put("" + tipSendId, "");
				}
			}catch(Exception ex) {}
			
			// Task -1019 tracks the send, and the request id is added to sentTipIds.
			TaskHandler.startTask(-1019);
			sentTipIds.put("" + tipSendId, "");
		}
	}
	
	/** Shell sort of the items by their sort key, ascending. */
	public void sortAscending(List<MediaItem> items, int count) {
		try {
			// Gaps halve from count/2, so count 10 gives passes with gaps 5, 2 and 1; the last is
			// a plain insertion sort. Only the first count items take part. Keys compare as
			// strings, so '10' sorts before '9'. An exception stops the sort where it is.
			for (int gap = count / 2; gap > 0; gap /= 2) {
				for (int i = 0; i < gap; i++) {
					for (int j = i + gap; j < count; j += gap) {
						String key = items.get(j).getSortKey();
						int k = j - gap;
						if (key.compareTo(items.get(k).getSortKey()) < 0) {
							MediaItem item = items.get(j);
							for (; k >= 0 && items.get(k).getSortKey().compareTo(item.getSortKey()) > 0; k -= gap) {
								items.set(k + gap, items.get(k));
							}
							items.set(k + gap, item);
						}
					}
				}
			}
		} catch (Exception ex) {}
	}
	
	/** Shell sort of the items by their sort key, descending. */
	public void sortDescending(List<MediaItem> items, int count) {
		try {
			// Same passes with the comparisons reversed, so the largest key ends first.
			for (int gap = count / 2; gap > 0; gap /= 2) {
				for (int i = 0; i < gap; i++) {
					for (int j = i + gap; j < count; j += gap) {
						String key = items.get(j).getSortKey();
						int k = j - gap;
						if (key.compareTo(items.get(k).getSortKey()) > 0) {
							MediaItem item = items.get(j);
							for (; k >= 0 && items.get(k).getSortKey().compareTo(item.getSortKey()) < 0; k -= gap) {
								items.set(k + gap, items.get(k));
							}
							items.set(k + gap, item);
						}
					}
				}
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Opens the text dialog for a reply. Type 1 (submit and confirm) sends a comment, type 3
	 * (close) uses sendDeclineTip with the text, and type 4 uses sendNoComment; type 2 only hides
	 * the keyboard. While offline, a network-error dialog is shown instead.
	 */
	public void showCommentDialog(final int type) {
		if (Constants.isOffline) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setMessage(R.string.network_error);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			builder.create().show();
			return;
		}
		MyEditDialog.Builder customBuilder = new MyEditDialog.Builder(this);
		if (type == 3) {
			customBuilder.setTitle(R.string.TipTypeActivity_str42);
			if (declineReason != null && !declineReason.trim().equals("")) {
				customBuilder.setText(declineReason);
			}
		} else if (type == 4) {
			customBuilder.setTitle(R.string.DeclineTipDialogTitle);
		} else {
			customBuilder.setTitle(R.string.CommentTipDialogTitle);
			if (replyComment != null && !replyComment.trim().equals("")) {
				customBuilder.setText(replyComment);
			}
		}
		// A state-1 report with type 1 keeps the comment title; type 3 labels the button with
		// TipTypeActivity_str9 instead of Send.
		int tipState = tipEntity.getState();
		int sendTextId = R.string.Send;
		if (tipState == 1 && type == 1) {
			customBuilder.setTitle(R.string.CommentTipDialogTitle);
			if (replyComment != null && !replyComment.trim().equals("")) {
				customBuilder.setText(replyComment);
			}
		} else if (type == 3) {
			sendTextId = R.string.TipTypeActivity_str9;
		}
		customBuilder.setMaxLength(512);
		customBuilder.setCancelable(true);
		if (type == 1) {
			customBuilder.setMultiLine(true);
		}
		customBuilder.setHint(getString(R.string.TipTypeActivity_str32));
		customBuilder.setPositiveButton(sendTextId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type == 1) {
					// The typed text is kept even when sending is refused, so the next dialog
					// shows it again.
					replyComment = MyEditDialog.currentText;
					if (Constants.isOffline) {
						showNetworkErrorDialog();
						return;
					}
					String comment = MyEditDialog.currentText;
					// An empty comment is refused with a message, and the user must open the
					// dialog again.
					if (comment.equals("")) {
						MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder3.setMessage(R.string.TipTypeActivity_str22);
						builder3.setTitle(R.string.dialog_title);
						builder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder3.setCancelable(true);
						builder3.create().show();
						return;
					}
					if (loadingDialog != null) {
						loadingDialog.setMessage(getString(R.string.TipTypeActivity_str12));
						loadingDialog.show();
					}
					lastRequestId = sendCommentTip(comment);
					// Sending a comment also marks the report read in this group's preferences:
					// key and value are both the tip id, and the '_1' and '_2' entries are
					// removed.
					SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("tip_" + Constants.account
							+ "_" + ChatActivity.currentGroup2.getGroupId(), 0).edit();
					editor.putString("" + tipEntity.getTipId(), "" + tipEntity.getTipId());
					editor.remove(tipEntity.getTipId() + "_1");
					editor.remove(tipEntity.getTipId() + "_2");
					editor.commit();
				} else if (type != 2) {
					if (type == 3) {
						declineReason = MyEditDialog.currentText;
						if (Constants.isOffline) {
							showNetworkErrorDialog();
							return;
						}
						if (loadingDialog != null) {
							loadingDialog.setMessage(getString(R.string.TipTypeActivity_str12));
							loadingDialog.show();
						}
						lastRequestId = sendDeclineTip(MyEditDialog.currentText);
					} else if (type == 4) {
						if (Constants.isOffline) {
							showNetworkErrorDialog();
							return;
						}
						if (loadingDialog != null) {
							loadingDialog.setMessage(getString(R.string.TipTypeActivity_str12));
							loadingDialog.show();
						}
						lastRequestId = sendNoComment();
					}
				}
				if (!TipTypeActivity.isKeyboardHidden) {
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					TipTypeActivity.isKeyboardHidden = true;
				}
			}
		});
		customBuilder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!TipTypeActivity.isKeyboardHidden) {
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					TipTypeActivity.isKeyboardHidden = true;
				}
			}
		});
		customBuilder.create().show();
	}
	
	/**
	 * Tells the user the network is unavailable; used when the state goes offline between opening
	 * and confirming a dialog.
	 */
	private void showNetworkErrorDialog() {
		MyMessageDialog.Builder builder3 = new MyMessageDialog.Builder(TipTypeActivity.this);
		builder3.setMessage(R.string.network_error);
		builder3.setTitle(R.string.dialog_title);
		builder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder3.setCancelable(true);
		builder3.create().show();
	}
	
	/**
	 * Downloads the received report to the group's tips/<tipId>.tip, the same path initTipData
	 * looks for. Success and failure both clear isDownloading and post what 4 to uiHandler.
	 */
	public void downloadTipFile() {
			 try {
				String fileUrl = tipEntity.getFileUrl();
				
				long tipId = tipEntity.getTipId();
				
				Logger.log("TipLog", "startActivity4 tipId=" + tipEntity.getTipId()+"getTipId="+this.tipId);
				
				// When the entity carries no tip id, the 'tipId' extra is used instead.
				if(tipId==0) {
					tipId = this.tipId;
				}
				
				// Without a URL on the entity, RosterXmlReader.tipUrls is searched by group id and
				// then by tip id.
				if (fileUrl == null || fileUrl.trim().equals("")) {
					try {
						Map urlMap = RosterXmlReader.tipUrls.get(""+currentGroup.getGroupId());
						if(urlMap!=null) {
							String url = (String) urlMap.get(""+tipId);
							if(url != null) {
								fileUrl = url;
							}
						}
					}catch(Exception ex) {}
				}
				
				 String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account+ "/" + ChatActivity.currentGroup2.getGroupId() + "/tips/"+tipId+".tip";
				 
				 // '&c=download' is appended to the URL and the download is flagged for AES
				 // handling. An exception before this call leaves isDownloading as it was.
				 new MyRetrofitUtils.Builder()
				 .setSrcUrl(fileUrl+"&c=download")
				 .setNeedAESEncrypt(true)
				 .setDesFilePath(dstPath)
				 .create()
				 .asyncDownFile(new MyRetrofitUtils.ObjectDownloadListener() {
					@Override
					public <T> void downProgress(float curr,T...t) {
					}
					
					@Override
					public <T> void downFailed(T... t) {
						isDownloading = false;
						if(uiHandler!=null) {
							uiHandler.sendEmptyMessage(4);
						}
					}
					@Override
					public <T> void downSuccess(T... t) {
						isDownloading = false;
						if(uiHandler!=null) {
							uiHandler.sendEmptyMessage(4);
						}
					}
				 },new Serializable[]{dstPath, Long.valueOf(ChatActivity.currentGroup2.getGroupId())});
			 }catch(Exception ex) {
				 
			 }
	}
	
	/**
	 * Forwards the viewed report to group with comment and records the request as kind '2'. The
	 * first 108 bytes follow sendDeclineTip; then come the source group id at 108, destination id
	 * at 116, comment length at 124, the comment from 126, and the destination name cut to 64
	 * bytes. A 10-byte comment gives a 200-byte body with the name slot at 136 to 199.
	 */
	public int sendForwardTip(GroupEntity group, String comment, byte msgType, String dstGroupName, long srcGroupId, long dstGroupId) {
		byte msgComment[] = comment.getBytes();
		if (msgComment == null) {
			try {
				msgComment = " ".getBytes();
			} catch (Exception ex) {}
		}
		this.forwardComment = comment;
		Logger.log("TipLog", "forward3");
		byte msgBytes[] = new byte[190 + msgComment.length];

		byte[] tipIdByte = ByteUtil.longToByte(tipEntity.getTipId());
		Logger.log("TipLog", "forward4");
		
		byte senderNameByte[] = new byte[64];
		String senderName = tipEntity.getSenderAccount();
		System.arraycopy(senderName.getBytes(), 0, senderNameByte, 0, senderName.getBytes().length);

		byte avatarByte[] = new byte[32];
		String avatarBytes = tipEntity.getSenderName();

		if (avatarBytes.getBytes().length > 32) {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, 32);
		} else {
			System.arraycopy(avatarBytes.getBytes(), 0, avatarByte, 0, avatarBytes.getBytes().length);
		}

		byte[] resultByte = ByteUtil.int2byte(tipEntity.getResult());
		byte[] msgCommentSizeByte = ByteUtil.shortToByte((short) msgComment.length);

		System.arraycopy(tipIdByte, 0, msgBytes, 0, 8);
		System.arraycopy(senderNameByte, 0, msgBytes, 8, 64);
		System.arraycopy(avatarByte, 0, msgBytes, 64 + 8, 32);
		System.arraycopy(resultByte, 0, msgBytes, 64 + 8 + 32, 4);
		byte[] srcGroupIdByte = ByteUtil.longToByte(srcGroupId);
		byte[] dstGroupIdByte = ByteUtil.longToByte(dstGroupId);
		System.arraycopy(srcGroupIdByte, 0, msgBytes, 108, 8);
		System.arraycopy(dstGroupIdByte, 0, msgBytes, 116, 8);
		System.arraycopy(msgCommentSizeByte, 0, msgBytes, 124, 2);
		System.arraycopy(msgComment, 0, msgBytes, 126, msgComment.length);
		if (dstGroupName.getBytes().length <= 64) {
			System.arraycopy(dstGroupName.getBytes(), 0, msgBytes, msgComment.length + 126, dstGroupName.getBytes().length);
		} else {
			System.arraycopy(dstGroupName.getBytes(), 0, msgBytes, msgComment.length + 126, 64);
		}
		
		String tipJsonStr = "";
		try {
			JSONObject ob = new JSONObject();
			ob.put("Title", tipTitle);
			// The sender falls back to the R.string.Aynamous text when the report has no sender
			// name.
			if (tipEntity.getSenderName() != null && !tipEntity.getSenderName().equals("")) {
				ob.put("Sender", tipEntity.getSenderName());
			} else {
				ob.put("Sender", getString(R.string.Aynamous));
			}
			tipJsonStr = ob.toString();
		} catch (Exception ex) {
		}
		
		// Forwarding marks the report read in this group, the same way commenting does.
		SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_"
				+ ChatActivity.currentGroup2.getGroupId(), 0).edit();
		editor.putString("" + tipEntity.getTipId(), "" + tipEntity.getTipId());
		editor.remove(tipEntity.getTipId() + "_1");
		editor.remove(tipEntity.getTipId() + "_2");
		editor.commit();

		byte[] countByte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] senderByte = new byte[64];
		String cName = Constants.loginUser.getName();
		if (cName == null) {
			cName = "";
		}
		if (cName.getBytes().length <= 64) {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, cName.getBytes().length);
		} else {
			System.arraycopy(cName.getBytes(), 0, senderByte, 0, 64);
		}
		
		Logger.log("TipLog", "forward5 destGroupName=" + dstGroupName + " " + group.getGroupId());
		Logger.log("TipLog", "NOTICE_SEND_REQ groupEntity.getGroupId()" + group.getGroupId() + "file.getName()=");
		// The body goes in a later argument position here than in the other replies.
		lastRequestId = NoticeSender.sendNoticeRequest(group.getGroupId(), (byte) 18, "" + tipJsonStr, "", msgType, group.getGroupType(),
				(byte) 0, (short) 0, null, 0, 0, null, null, null, 0L, 0, null, null, msgBytes, senderByte, countByte,
				null, null, null, null, null);
		sentTipIds.put("" + lastRequestId, "");
		sendTypes.put("" + lastRequestId, "2");
		// For type 11, a local message copy is kept under the request id. Its group comes from
		// MyEditDialog.Builder.selectedGroup, not from group.
		if (msgType == 11) {
			try {
				String sender = tipEntity.getSenderName() != null && !tipEntity.getSenderName().equals("")
						? tipEntity.getSenderName() : getString(R.string.Aynamous);
				String commentStr = new String(msgComment);
				MessageEntity msg = buildTipMessage(tipJsonStr, MyEditDialog.Builder.selectedGroup.getGroupId(), tipEntity.getTipId(),
						senderName, sender, 0L, commentStr, dstGroupName, cName, 0, 0L, tipEntity.getFileUrl());
				reSendTipMap.put("" + lastRequestId, msg);
			} catch (Exception ex) {}
		}
		return lastRequestId;
	}
	
	/**
	 * Counts the group's tip ids from MainActivity.groupTipIds that have no entry in that group's
	 * 'tip_<account>_<group>' preferences, stores the count in MainActivity.unreadTipCounts and
	 * returns it. A group with no ids, or any error, returns 0 without storing anything.
	 */
	public int countUnreadTips(long groupId) {
		try {
			List<String> tipIds = MainActivity.groupTipIds.get("" + groupId);
			if (tipIds != null && tipIds.size() > 0) {
				SharedPreferences sp = Constants.mContext.getSharedPreferences("tip_" + Constants.account
						+ "_" + groupId, 0);
				int unreadCount = 0;
				for (int i = 0; i < tipIds.size(); i++) {
					if (sp.getString(tipIds.get(i), "").equals("")) {
						unreadCount++;
					}
				}
				MainActivity.unreadTipCounts.put("" + groupId, unreadCount);
				return unreadCount;
			}
		} catch (Exception ex) {}
		return 0;
	}
	
	/**
	 * Looks up the screen's views. Only the group banner, the hidden bottom frame and the
	 * invisible Send text are set up here.
	 */
	public void initView() {
		groupInfoView = findViewById(R.id.group_info_view);
		groupInfoText = (TextView) findViewById(R.id.tv_group_info);
		if(isGroupNameShown) {
			groupInfoView.setVisibility(View.VISIBLE);
			groupInfoText.setText(getString(R.string.ReportToGroupListActivity_str2) + " " + ChatActivity.currentGroup2.getGroupName());
		}
		
		recordRipple = (RippleBackground) findViewById(R.id.record_audio_anim);
		audioRecordLayout = findViewById(R.id.audio_record_lay);
		bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame_lay);
		bottomFrame.setVisibility(View.GONE);
		recordInfoText = (TextView) findViewById(R.id.record_info);
		selectAudioIcon = (ImageView) findViewById(R.id.iv_select_audio);
		deleteAudioIcon = (ImageView) findViewById(R.id.iv_delete_audio);
		audioRecordIcon = (ImageView) findViewById(R.id.iv_audio_record_icon);
		cancelAudioIcon = (ImageView) findViewById(R.id.iv_record_audio_cancel);
		
		closeLayout = (LinearLayout) findViewById(R.id.close_lay);
		confirmLayout = (LinearLayout) findViewById(R.id.confirm_lay);
		forwardLayout = (LinearLayout) findViewById(R.id.forward_lay);
		submitLayout = (LinearLayout) findViewById(R.id.submit_lay);
		replyLayout = (LinearLayout) findViewById(R.id.reply_lay);
		
		splitLine1 =  findViewById(R.id.split1);
		splitLine2 =  findViewById(R.id.split2);
		splitLine3 =  findViewById(R.id.split3);
		splitLine4 =  findViewById(R.id.split4);

		tipReportScroll = (ScrollView) findViewById(R.id.scroll_tip_report);
		tipReportLayout = (LinearLayout) findViewById(R.id.linelayout_tip_report);

		titleText = (TextView) findViewById(R.id.tv_common_title);
		sendText = (TextView) findViewById(R.id.tv_send);
		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		sendText.setVisibility(View.INVISIBLE);
		sendText.setText(R.string.Send);

		tipOptionList = (ListView) findViewById(R.id.lv_tip_options);
		tipTypeLayout = (RelativeLayout) findViewById(R.id.tip_type_relay);
		operateLayout = (LinearLayout) findViewById(R.id.operate_lay);
		submitButton = (ImageView) findViewById(R.id.btn_submit);
		submitText = (TextView) findViewById(R.id.tv_btn_submit);
		closeButton = (ImageView) findViewById(R.id.btn_close);
		forwardButton = (ImageView) findViewById(R.id.btn_forward);
		confirmButton = (ImageView) findViewById(R.id.btn_confirm);
	}
	
	/**
	 * Takes results from the capture and picker screens. Code 1 is a location, 2 a picture, 3 a
	 * video, and REQUEST_CODE_FILE a chosen file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("TipLog", "requestCode=" + requestCode + (data != null));
		// Location: a null address becomes empty, and every Location option gets the same address
		// and coordinates.
		if (requestCode == 1 && data != null) {
			latitude = data.getDoubleExtra("latitude", 0.0);
			longitude = data.getDoubleExtra("longitude", 0.0);
			address = data.getStringExtra("address");
			if (address == null) {
				address = "";
			}
			locationAddress = address;
			Logger.log("TipLog", "latitude=" + latitude + "longitude=" + longitude + "address=" + address);
			for (int i = 0; i < tipOptions.size(); i++) {
				if (tipOptions.get(i).getTag().equals("Location")) {
					tipOptions.get(i).setAddress(locationAddress);
					tipOptions.get(i).setLatitude(latitude);
					tipOptions.get(i).setLongitude(longitude);
				}
			}
		} else if (requestCode == 2 && data != null) {
			// Picture: the Picture child of a Multimedia option whose id equals recordTipOption's
			// gets the file name, path and size, with the size cast to int.
			try {
				String picPath = data.getStringExtra("path");
				if (picPath == null) {
					return;
				}
				Logger.log("TipLog", "requestCode picPath=" + picPath);
				File picFile = new File(picPath);
				if (picFile.exists()) {
					// The group's image folder is created if missing, while the option keeps the
					// path it was given.
					File imageDir = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + currentGroup.getGroupId()
							+ "/image");
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					for (int i = 0; i < tipOptions.size(); i++) {
						if (tipOptions.get(i).getTag().equals("Multimedia")) {
							List<OrgNode> children = tipOptions.get(i).getChildren();
							for (int k = 0; k < children.size(); k++) {
								if (children.get(k).getTag().equals("Picture") && children.get(k).getId() == recordTipOption.getId()) {
									children.get(k).setFileName(picFile.getName());
									children.get(k).setValue(picPath);
									children.get(k).setFileSize((int) picFile.length());
									break;
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				Logger.log("TipLog", "requestCode picPath error=" + ex.toString());
			}
		} else if (requestCode == 3 && data != null) {
			// Video: the path comes from the 'bundle' extra when one is present, otherwise from
			// 'path'.
			Bundle bundle = data.getBundleExtra("bundle");
			String videoPath;
			if (bundle != null) {
				videoPath = bundle.getString("path");
			} else {
				videoPath = data.getStringExtra("path");
			}
			if (videoPath != null) {
				Logger.log("TipLog", "requestCode videoPath=" + videoPath + "recordTipOption.id=" + recordTipOption.getId());
				File videoFile = new File(videoPath);
				if (videoFile.exists()) {
					for (int i = 0; i < tipOptions.size(); i++) {
						if (tipOptions.get(i).getTag().equals("Multimedia")) {
							List<OrgNode> children = tipOptions.get(i).getChildren();
							for (int k = 0; k < children.size(); k++) {
								if (children.get(k).getTag().equals("Video")) {
									Logger.log("TipLog", "optionid=" + children.get(k).getId());
									if (children.get(k).getId() == recordTipOption.getId()) {
										children.get(k).setFileName(videoFile.getName());
										children.get(k).setValue(videoPath);
										children.get(k).setFileSize((int) videoFile.length());
										break;
									}
								}
							}
						}
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_FILE && data != null && resultCode == RESULT_REFRESH && tipAdapter != null) {
			// The file-choice result only triggers a reload through the adapter's file handler.
			Handler refreshHandler = TipReportLineLayoutAdapter.chooseFileHandler;
			if (refreshHandler != null) {
				refreshHandler.sendEmptyMessage(1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A grant result of 0 means granted, so any non-zero entry counts as refusal. Code 10 (camera
	 * and microphone) opens video recording with request 3, and 11 (camera) opens photo taking
	 * with request 2. Codes 4 and 5 only explain refusals.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Logger.log("TipLog", "onRequestPermissionsResult");
		if (grantResults.length > 0 && requestCode == 10) {
			boolean getPermission = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != 0) {
					getPermission = false;
				}
			}
			Logger.log("TipLog", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
			if (getPermission) {
				if (ChatActivity.currentGroup2 != null) {
					Intent it = new Intent();
					it.setClass(TipTypeActivity.this, RecordVideoActivity.class);
					it.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
					it.putExtra("isTipFileRecord", true);
					startActivityForResult(it, 3);
				}
			} else {
				// The dialog appears only when a permission is permanently refused. Its positive
				// button opens this app's details page in system settings.
				if (PermissionUtils.isPermanentlyDenied(this, Manifest.permission.CAMERA)
						|| PermissionUtils.isPermanentlyDenied(this, Manifest.permission.RECORD_AUDIO)) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
					if (PermissionUtils.isPermanentlyDenied(this, Manifest.permission.RECORD_AUDIO))
						builder.setMessage(R.string.permission_request_info1);
					else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
						builder.setMessage(R.string.permission_request_info2);
					builder.setTitle(R.string.dialog_title);
					
					builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Logger.log("DevLog", "startActivity 1");
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
								Logger.log("DevLog", "startActivity 2");
							} catch (Exception ex) {
								Logger.log("DevLog", "startActivity error=" + ex.toString());
								ex.printStackTrace();
							}

							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}else if (grantResults.length > 0 && requestCode == 4) {
			boolean getPermission = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != 0) {
					getPermission = false;
				}
			}
			Logger.log("TipLog", "onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
         
			if (!getPermission) {
				// For 4, the dialog appears only when no rationale may be shown for RECORD_AUDIO.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
						builder.setMessage(R.string.permission_request_info1);
					builder.setTitle(R.string.dialog_title);
					
					builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Logger.log("DevLog", "startActivity 1");
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
								Logger.log("DevLog", "startActivity 2");
							} catch (Exception ex) {
								Logger.log("DevLog", "startActivity error=" + ex.toString());
								ex.printStackTrace();
							}

							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}else if (grantResults.length > 0 && requestCode == 11) {
			boolean getPermission = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != 0) {
					getPermission = false;
				}
			}
			if (getPermission) {
				if (ChatActivity.currentGroup2 != null) {
					Intent it = new Intent();
					it.setClass(this, TakePicActivity.class);
					it.putExtra("groupid", ChatActivity.currentGroup2.getGroupId());
					it.putExtra("isTipFileRecord", true);
					startActivityForResult(it, 2);
				}
			} else {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
						builder.setMessage(R.string.permission_request_info2);
					builder.setTitle(R.string.dialog_title);
					
					builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Logger.log("DevLog", "startActivity 1");
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
								Logger.log("DevLog", "startActivity 2");
							} catch (Exception ex) {
								Logger.log("DevLog", "startActivity error=" + ex.toString());
								ex.printStackTrace();
							}

							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}else if (grantResults.length > 0 && requestCode == 5) {
			boolean getPermission = true;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != 0) {
					getPermission = false;
				}
			}
			// For 5, every refusal shows the dialog.
			if (!getPermission) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
				builder.setMessage(R.string.permission_request_info3);
				builder.setTitle(R.string.dialog_title);
				
				builder.setPositiveButton(R.string.open_gps_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Logger.log("DevLog", "startActivity 1");
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
							Logger.log("DevLog", "startActivity 2");
						} catch (Exception ex) {
							Logger.log("DevLog", "startActivity error=" + ex.toString());
							ex.printStackTrace();
						}

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}
	
	/**
	 * Saves the form as a draft for this tip type and group, or drops it when the user has since
	 * switched to another group.
	 */
	public void saveTipCache() {
		try {
			isNewTipEdit = false;
		}catch(Exception ex) {}
		
		// Group changed: the draft, the built XML, tips/<tipFileId>.tip and the files under
		// tipAttachment/<tipFileId> are deleted, and nothing is saved.
		if(ChatActivity.currentGroup2!=null&&!currentGroupKey.equals(ChatActivity.currentGroup2.getGroupKey())) {
			try {
				String tipTypeName = currentTip.getTipTypeName().trim().toLowerCase();
				cachedTips.remove(tipTypeName);
				TipDraftDao tipDao = new TipDraftDao();
				tipDao.deleteTipDraft(Constants.account, tipTypeName, ""+ChatActivity.currentGroup2.getGroupId());
			}catch(Exception ex) {}
			
			try {
				isNewTipEdit = false;
				String fileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/" + "tips" + "/" + tipFileId + ".tip";
				File tipFile = new File(tipFilePath);
				File tipFile2 = new File(fileName);
				if(tipFile.exists()) {
					tipFile.delete();
				}
				if(tipFile2.exists()) {
					tipFile2.delete();
				}
				String attachFilePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipFileId;
				File attachFile = new File(attachFilePath);
				if(attachFile.exists()) {
					deleteDirectory(attachFile);
				}
			}catch(Exception ex) {}
			return;
		}
		
		try {
			// Choice sub-options are removed from tipOptions before saving, because initTipData
			// puts them back from tipChoiceOptions behind each selected choice. This changes the
			// live list.
			for (String key : tipChoiceOptions.keySet()) {
				Map<String, List<OrgNode>> items = tipChoiceOptions.get(key);
				for (String key2 : items.keySet()) {
					List<OrgNode> items2 = items.get(key2);
					Logger.log("TipLog", "removeAll tipOptions.size=" + items2.size());
					tipOptions.removeAll(items2);
				}
			}
		} catch (Exception ex) {
		}
		byte[] choiceBytes = null;
		byte[] cacheBytes = null;
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			// Options and the choice map are stored as Java-serialized bytes. If the choice map
			// fails, choiceBytes stays null; a null cacheBytes or currentTip saves nothing.
			oo.writeObject(tipOptions);
			oo.close();
			cacheBytes = bo.toByteArray();
			bo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(tipChoiceOptions);
			oo.close();
			choiceBytes = bo.toByteArray();
			bo.close();
		} catch (Exception ex) {
		}
		
		if(cacheBytes!=null&&currentTip!=null) {
			String key2 = currentTip.getTipTypeName().trim().toLowerCase();
			TipDraftDao tipDao = new TipDraftDao();
			// An entry in cachedTips means a row already exists, so it is updated; otherwise a new
			// row is inserted, and the cache entry is replaced either way.
			if (cachedTips.get(key2) != null) {
				tipDao.updateTipDraft(Constants.account, cacheBytes, choiceBytes, key2, ""+ChatActivity.currentGroup2.getGroupId(), useAlternateType);
			} else {
				tipDao.insertTipDraft(Constants.account, cacheBytes, choiceBytes, key2, ""+ChatActivity.currentGroup2.getGroupId(), useAlternateType);
			}
			BinaryPayload payload = new BinaryPayload();
			payload.setOptionBytes(cacheBytes);
			payload.setChoiceBytes(choiceBytes);
			payload.setAlternateType(useAlternateType);
			cachedTips.put(key2, payload);
		}
	}
	
	/**
	 * Finds the forward popup's search views in rootView, hides them, and binds forwardAdapter to
	 * searchGroups. Its selection callbacks match those of the main group list.
	 */
	public void initSearchView(View rootView) {
		
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.relay_search1);
		searchContactList = (ListView) rootView.findViewById(R.id.lv_search_contacts);
		searchContactList.setVisibility(View.GONE);
		searchEdit = (EditText) rootView.findViewById(R.id.et_search_content);
		searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);

		errorInfoText = (TextView) rootView.findViewById(R.id.tv_error_info);
		errorInfoText.setVisibility(View.GONE);

		searchLayout.setVisibility(View.GONE);
		
		forwardAdapter = new ForwardNoticeGroupsAdapter(true,Constants.mContext, searchGroups, new ForwardNoticeGroupsAdapter.GroupSelectionListener() {
			@Override
			public void onGroupSelected(GroupEntity g) {
				selectedGroup = g;
				forwardSendText.setEnabled(true);
				forwardSendText.setTextColor(getResources().getColor(R.color.blue_text_color));
			}
			
			@Override
			public void onSelectionCleared() {
				selectedGroup = null;
				forwardSendText.setEnabled(false);
				forwardSendText.setTextColor(getResources().getColor(R.color.gray));
			}
		});
		searchContactList.setAdapter(forwardAdapter);
	}
	
	/**
	 * On each text change, groups whose names contain the trimmed text, ignoring case, go into
	 * searchGroups, while ids -2 and -3 are left out. For example, 'ops' matches a group named
	 * 'DevOps'.
	 */
	public void setupSearchWatcher(final ListView contactList,final ForwardNoticeGroupsAdapter adapter,final List<GroupEntity> groups) {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					searchGroups.clear();
					String searchContent = s.toString().trim();
					if (!searchContent.trim().equals("")) {
						for (int j = 0; j < groups.size(); j++) {
							if (groups.get(j).getGroupName().toLowerCase().trim().indexOf(searchContent.toLowerCase().trim()) >= 0
									&& groups.get(j).getGroupId() != -2 && groups.get(j).getGroupId() != -3) {
								searchGroups.add(groups.get(j));
							}
						}
					}
					
					// Any typing clears the picked group and disables Send, because the list being
					// shown changes.
					if(forwardAdapter!=null) {
						forwardAdapter.setSearchKeyword(searchContent);
						selectedGroup = null;
						forwardSendText.setEnabled(false);
						forwardSendText.setTextColor(getResources().getColor(R.color.gray));
						forwardAdapter.replaceGroups(searchGroups);
					}

					if(adapter!=null) {
						adapter.setSearchKeyword("");
					}

					// Non-empty text shows the filtered list, with the error text when nothing
					// matched; empty text restores contactList.
					if (!searchContent.equals("")) {
						searchContactList.setVisibility(View.VISIBLE);
						contactList.setVisibility(View.GONE);
						if (searchGroups.size() == 0)
							errorInfoText.setVisibility(View.VISIBLE);
						else
							errorInfoText.setVisibility(View.GONE);
					} else {
						errorInfoText.setVisibility(View.GONE);
						searchContactList.setVisibility(View.GONE);
						contactList.setVisibility(View.VISIBLE);
					}
				}catch(Exception ex) {}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * listType 1 with state 1 shows only confirm and reply, with the first divider. Every other
	 * case shows submit, forward, close and reply, with dividers 2 to 4.
	 */
	public void updateButtonVisibility(int listType, int tipEntityType) {
		if (listType == 1) {
			if (tipEntityType == 1) {

				confirmButton.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.GONE);
				forwardButton.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				
				confirmLayout.setVisibility(View.VISIBLE);
				forwardLayout.setVisibility(View.GONE);
				submitLayout.setVisibility(View.GONE);
				closeLayout.setVisibility(View.GONE);
				
				replyLayout.setVisibility(View.VISIBLE);
				
				splitLine1.setVisibility(View.VISIBLE);
				splitLine2.setVisibility(View.GONE);
				splitLine3.setVisibility(View.GONE);
				splitLine4.setVisibility(View.GONE);
			} else {
				confirmButton.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
				forwardButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.VISIBLE);
				closeLayout.setVisibility(View.VISIBLE);
				confirmLayout.setVisibility(View.GONE);
				forwardLayout.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.VISIBLE);
				
				replyLayout.setVisibility(View.VISIBLE);
				
				splitLine1.setVisibility(View.GONE);
				splitLine2.setVisibility(View.VISIBLE);
				splitLine3.setVisibility(View.VISIBLE);
				splitLine4.setVisibility(View.VISIBLE);
			}
		} else {
			confirmButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			closeLayout.setVisibility(View.VISIBLE);
			confirmLayout.setVisibility(View.GONE);
			forwardLayout.setVisibility(View.VISIBLE);
			submitLayout.setVisibility(View.VISIBLE);
			
			replyLayout.setVisibility(View.VISIBLE);
			
			splitLine1.setVisibility(View.GONE);
			splitLine2.setVisibility(View.VISIBLE);
			splitLine3.setVisibility(View.VISIBLE);
			splitLine4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 删除目录下的文件，并递归处理子目录
	 * @param   dir 被删除目录的文件路径
	 */
	public void deleteDirectory(File dir) {
		// listFiles gives null when dir is not a directory or cannot be read, in which case
		// nothing happens.
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					files[i].delete();
				} // 删除子目录
				else if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
			}
		}

	}

	/**
	 * Reads one Java-serialized object from bytes; callers cast the result and catch any failure.
	 */
	public Object deserialize(byte[] bytes) throws Exception {
		ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(bytes));
		Object o = oi.readObject();
		oi.close();
		return o;
	}
	
	/**
	 * Copies srcFile to dstPath in 2 KB chunks, creating or overwriting the target. Any error is
	 * swallowed.
	 */
	public void copyFile(String dstPath,File srcFile) {
		try {

			FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(new File(dstPath));
			byte[] buf = new byte[2048];
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fis.close();
			fos.flush();
			fos.close();
		}catch(Exception ex) {
			
		}
	}
	
	/** Deletes the file of the first existing item of the first multimedia option. */
	public void deleteFirstMedia() {
		try {
			List<OrgNode> existingMedia = new ArrayList<OrgNode>();
			for (int i = 0; i < tipOptions.size(); i++) {
				if (!tipOptions.get(i).getTag().equals("Multimedia")) {
					continue;
				}
				List<OrgNode> children = tipOptions.get(i).getChildren();
				for (int k = 0; k < children.size(); k++) {
					if (new File(children.get(k).getValue()).exists()) {
						existingMedia.add(children.get(k));
					}
				}
				// Only the first Multimedia option is searched.
				break;
			}
			if (existingMedia.size() > 0) {
				File mediaFile = new File(existingMedia.get(0).getValue());
				if (mediaFile.exists()) {
					mediaFile.delete();
				}
			}
		} catch (Exception ex) {}
	}
	
	/**
	 * Routes button taps to onClick. Touching the option list hides an open keyboard and returns
	 * false so the list still scrolls; selecting any item other than a Time option toggles the
	 * keyboard.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initListener() {
		replyLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		sendText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		
		tipOptionList.setOnTouchListener(new View.OnTouchListener() { 
			@Override
		    public boolean onTouch(View v, MotionEvent event) { 
		    	if (!isKeyboardHidden) {
		    		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					isKeyboardHidden = true;
				}
		    	return false;
		    }
	   });
		tipOptionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View mView, final int position, long id) {
				Logger.log("TipLog", "onItemSelected1");
				try {
					if (tipOptions != null&&tipOptions.get(position).getTag().trim().equals("Time")) {
						
					}else if(tipOptions != null&&tipOptions.size()>0){
						InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
				}catch(Exception ex) {}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Decides what the screen shows. With no entity, or one with id 0, a new form is set up;
	 * otherwise the received report is marked read and its buttons are chosen. Next, a 'tipId'
	 * extra of 0 on a non-new entity loads the form from a draft, a template or a download, and
	 * every other case loads the report from tips/<tipId>.tip or downloads it. Finally it creates
	 * uiHandler and, when online, asks for the report's process info.
	 */
	@SuppressWarnings("unchecked")
	public void initTipData() {
		
		useAlternateType = false;
		uploadRequestId = 0;
		tipLoadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		tipLoadingDialog.setCancelable(true);
		tipLoadingDialog.setCanceledOnTouchOutside(true);
		// Dismissing and cancelling tipLoadingDialog both abandon the send: loadingCancelled is
		// set, the upload id is zeroed, and task -1019 is cancelled.
		tipLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				loadingCancelled = true;
				uploadRequestId = 0;
				try {
					TaskHandler.cancelTask(-1019);
				}catch(Exception ex) {
					
				}
			}
		});
		tipLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadingCancelled = true;
                uploadRequestId = 0;
                try {
        			TaskHandler.cancelTask(-1019);
        		}catch(Exception ex) {
        			
        		}
            }
        }); 
		loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		replyDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		replyDialog.setCancelable(true);
		replyDialog.setCanceledOnTouchOutside(true);
		downloadDialog = new ContentDialog(this, R.layout.view_tips_loading2);
		downloadDialog.setCancelable(true);
		downloadDialog.setCanceledOnTouchOutside(true);
		currentGroup = ChatActivity.currentGroup2;
		currentTip = (GroupInfo2) getIntent().getSerializableExtra("tip");
		tipEntity = (ConversationInfo) getIntent().getSerializableExtra("tipEntity");
		isCheckInReport = getIntent().getBooleanExtra("isCheckInReport", false);
		if(isCheckInReport){
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setMessage(R.string.Check_in_report_str1);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			builder.create().show();
		}

		// isNewTip needs an entity whose id is 0; a missing entity leaves it false.
		if (tipEntity != null && tipEntity.getTipId() == 0) {
			Logger.log("TipLog", "startActivity2 tipId=" + tipEntity.getTipId());
			isNewTip = true;
		}

		if (tipEntity == null || tipEntity.getTipId() == 0) {
			titleText.setText(R.string.TipTypeActivity_str38);
			isNewTipEdit = true;
			
			tipEntity = new ConversationInfo();
			
			Logger.log("TipLog", "startActivity3 tipId=" + tipEntity.getTipId());
			if(operateLayout!=null)
			operateLayout.setVisibility(View.GONE);
		} else {

			titleText.setText(R.string.TipTypeActivity_str39);
			// Operate buttons show only for states 1 and 2.
			if (tipEntity.getState() == 1 || tipEntity.getState() == 2) {
				operateLayout.setVisibility(View.VISIBLE);
			}else {
				operateLayout.setVisibility(View.GONE);
			}
			if (!Constants.isOffline) {
				ByteUtil.longToByte(ChatActivity.currentGroup2.getGroupId());
				ByteUtil.longToByte(tipEntity.getTipId());
				try {
					if (downloadDialog != null&&!downloadDialog.isShowing()) {
						downloadDialog.show();
					}
				} catch (Exception ex) {

				}
				
				// The report's actions are set up when it is found under the sender account in
				// ChatActivity.chatMessageCacheB, or else in chatMessageCache, and showOperateType
				// is 0. A missing list throws and is skipped.
				boolean exist = false;
				try {
					List<ConversationInfo> chatMessages = ChatActivity.chatMessageCacheB.get(tipEntity.getSenderAccount());
					for(int k=0;k<chatMessages.size();k++) {
						if(chatMessages.get(k).getTipId()==tipEntity.getTipId()) {
							exist = true;
							break;
						}
					}
					
					if(exist&&showOperateType==0) {
						if (tipEntity.getState() == 1 || tipEntity.getState() == 2) {
							operateLayout.setVisibility(View.VISIBLE);
						}else {
							operateLayout.setVisibility(View.GONE);
						}
						if(tipEntity!=null) {
							updateButtonVisibility(listType,tipEntity.getState());
						}
					}
				} catch (Exception ex) {

				}
				
				if(!exist) {
					try {
						boolean exist2 = false;
					
						List<ConversationInfo> chatMessages = ChatActivity.chatMessageCache.get(tipEntity.getSenderAccount());
						for(int k=0;k<chatMessages.size();k++) {
							if(chatMessages.get(k).getTipId()==tipEntity.getTipId()) {
								exist2 = true;
								break;
							}
						}
						
						if(exist2&&showOperateType==0) {
							if (tipEntity.getState() == 1 || tipEntity.getState() == 2) {
								operateLayout.setVisibility(View.VISIBLE);
							}else {
								operateLayout.setVisibility(View.GONE);
							}
							
							if(tipEntity!=null) {
								updateButtonVisibility(listType,tipEntity.getState());
							}
						}
					}catch(Exception ex) {
						
					}
				}
			}else {
				operateLayout.setVisibility(View.GONE);
			}
			
			isTipReady = true;

			sendText.setVisibility(View.INVISIBLE);
			if (tipEntity != null) {
				if (tipId != 0) {
					if (tipEntity.getState() != 1) {
						sendText.setVisibility(View.VISIBLE);
						sendText.setText(R.string.history);
					}
				}
			}
			
			String hasReadTip = getSharedPreferences("tip_" + Constants.account + "_" + ChatActivity.currentGroup2.getGroupId(), 0)
					.getString("" + tipEntity.getTipId(), "");

			// Marks the report read in every notice group's preferences where it was still unread,
			// and recounts each such group's unread tips.
			try {
				for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
					GroupEntity groupEntity = NoticeGroupsActivity.groupList.get(i);
					SharedPreferences sp = getSharedPreferences("tip_" + Constants.account + "_" + groupEntity.getGroupId(), 0);
					String hasReadTip2 = sp.getString("" + tipEntity.getTipId(), "");
					if (hasReadTip2.equals("")) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("" + tipEntity.getTipId(), "" + tipEntity.getTipId());
						editor.remove(tipEntity.getTipId() + "_1");
						editor.remove(tipEntity.getTipId() + "_2");
						editor.commit();
						countUnreadTips(groupEntity.getGroupId());
					}
				}
			}catch(Exception ex) {
				
			}

			// Marks it read in the current group as well, and sends message 72 to ChatActivity's
			// handler, but only the first time it is opened.
			if (hasReadTip.equals("")) {
				SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + ChatActivity.currentGroup2.getGroupId(), 0).edit();
				editor.putString("" + tipEntity.getTipId(), "" + tipEntity.getTipId());
				editor.remove(tipEntity.getTipId() + "_1");
				editor.remove(tipEntity.getTipId() + "_2");
				editor.commit();
				if (ChatActivity.messageHandler != null) {
					ChatActivity.messageHandler.sendEmptyMessage(72);
				}

			}
		}

		tipId = getIntent().getLongExtra("tipId", 0);
		
		Logger.log("TipLog", "getLongExtra tipId="+tipId);
		// Form path, used for a new report from a template or for a resend.
		if (tipId == 0&&!isNewTip) {
			reSendTip = (MessageEntity) getIntent().getSerializableExtra("reSendTip");
			String fileName = "";
			if(currentTip!=null) {
				fileName = currentTip.getFileName();
			}
			
			if(reSendTip !=null) {
				fileName = reSendTip.getFilePath();
			}
			
			if (ChatActivity.currentGroup2 != null) {
				currentGroupKey = ChatActivity.currentGroup2.getGroupKey();
			}
			byte[] cacheBytes = null;
			BinaryPayload binary = null;
			// Check-in reports never load a draft.
			if(!isCheckInReport){
				binary = cachedTips.get(currentTip.getTipTypeName().trim().toLowerCase());
			}

			boolean loadFile = false;
			// A draft is used only for a new form. It is deserialized twice: once as the working
			// list and once as the baseline for isTipChanged.
			if (binary != null&&isNewTipEdit) {
				if (binary.getOptionBytes() != null) {
					try {
						tipOptions = (ArrayList<OrgNode>) deserialize(binary.getOptionBytes());
						originalTipOptions = (ArrayList<OrgNode>) deserialize(binary.getOptionBytes());
					} catch (Exception ex) {
						ex.printStackTrace();
						loadFile = true;
					}
					if (tipOptions == null) {
						tipOptions = new ArrayList<OrgNode>();
					}
				}

				if (binary.getChoiceBytes() != null) {
					try {
						tipChoiceOptions = (Map<String, Map<String, List<OrgNode>>>) deserialize(binary.getChoiceBytes());
						// put the cached sub options back behind each selected choice
						try {
							// Each selected choice (value '1') gets its saved sub-options inserted
							// right after the Choice option. They are looked up by option name
							// plus choice key, then by the choice's name.
							for (int i = 0; i < tipOptions.size(); i++) {
								OrgNode myTipOption = tipOptions.get(i);
								if (myTipOption.getTag().equals("Choice")) {
									List<OrgNode> choiceOptions = myTipOption.getChildren();
									for (int m = 0; m < choiceOptions.size(); m++) {
										OrgNode choiceOption = choiceOptions.get(m);
										if (choiceOption.getValue().equals("1")) {
											if (tipChoiceOptions.get(myTipOption.getName() + myTipOption.getChoiceKey()) != null) {
												List<OrgNode> childOptions = tipChoiceOptions.get(myTipOption.getName() + myTipOption.getChoiceKey())
														.get(choiceOption.getName());
												if (childOptions != null) {
													if (i < (tipOptions.size() - 1)) {
														tipOptions.addAll(i + 1, childOptions);
													} else {
														tipOptions.addAll(childOptions);
													}
												}
											}
										}
									}
								}
							}
						} catch (Exception ex) {
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						loadFile = true;
					}
					if (tipChoiceOptions == null) {
						tipChoiceOptions = new HashMap<String, Map<String, List<OrgNode>>>();
					}
				}

				tipReportLayout.setVisibility(View.VISIBLE);
				tipReportScroll.setVisibility(View.VISIBLE);
				tipOptionList.setVisibility(View.GONE);
				// A resend shows the form read-only (false), while a new report is editable.
				if (reSendTip != null) {
					tipAdapter = new TipReportLineLayoutAdapter(tipReportScroll, tipReportLayout, "" + currentGroup.getGroupId(), this, tipOptions, false,
							tipChoiceOptions, displayWidth,getSupportFragmentManager());
				} else {
					tipAdapter = new TipReportLineLayoutAdapter(tipReportScroll, tipReportLayout, "" + currentGroup.getGroupId(), this, tipOptions, true,
							tipChoiceOptions, displayWidth, getSupportFragmentManager());
				}

				isDownloading = false;
				sendText.setVisibility(View.VISIBLE);
			} else {
				// Without a draft, the template comes from default_tips, or from sci_tips for a
				// check-in report. The file name is the tip type's, or the resend's path.
				String defaultPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account+ "/" + ChatActivity.currentGroup2.getGroupId() + "/"+"default_tips";
				if(isCheckInReport){//SCI上报，加载指定路径的tip
					defaultPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account+ "/" + ChatActivity.currentGroup2.getGroupId() + "/"+"sci_tips";
				}
				File file = new File(defaultPath+"/"+fileName);
				if (!file.exists()) {
					if (downloadDialog != null&&!downloadDialog.isShowing()) {
						downloadDialog.show();
					}
					// Missing template: a thread downloads it using the URL, file name and folder
					// stored in ChatActivity.bundleCache under the tip type name. On success, the
					// member timestamp is saved under the URL in 'group_tip_timestamp_<group>'.
					// Either way, once the synchronous download returns, what 17 with the file
					// path goes to uiHandler.
					new Thread() {
						@Override
						public void run() {
							final int tempId = activityCount;
							try {
								Bundle bundle = (Bundle) ChatActivity.bundleCache.get(currentTip.getTipTypeName());
								final String srcUrl = bundle.getString("url");
								String tipFileName = bundle.getString("fileName");
								String desPath = bundle.getString("dstPath");
								final String memberTimestamp = bundle.getString("memberTimestamp");
								final long taskGroupId = bundle.getLong("groupId");

								DebugLog.log("TipLog", "downTipFile 1 groupId="+taskGroupId);
								String fileUrl = desPath + "/" + tipFileName;
								new MyRetrofitUtils.Builder()
										.setSrcUrl(srcUrl)
										.setDesFilePath(fileUrl)
										.create()
										.syncDownFile(new MyRetrofitUtils.DownloadListener() {
											@Override
											public void downFailed() {

											}

											@Override
											public void downSuccess() {
												SharedPreferences.Editor groupEdit = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" +taskGroupId, Context.MODE_PRIVATE).edit();
												groupEdit.putString(srcUrl, memberTimestamp);
												groupEdit.commit();
											}

											@Override
											public void downProgress(float curr) {
											}
										});
								
								DebugLog.log("TipLog", "downTipFile 2 dstPath="+desPath);
								if (uiHandler != null) {
									Message msg = new Message();
									msg.what = 17;
									msg.getData().putString("path", desPath + "/" + tipFileName);
									uiHandler.sendMessage(msg);
								}

							} catch (Exception ex) {
							}
							super.run();
						}
					}.start();
				} else {
					// Local template: parsed with this screen's choice map, then deep-copied
					// through serialization into the baseline.
					tipOptions = TipFileParser.readTipOptionsWithChoices(true, file, tipChoiceOptions);
					try {
						try {
							ByteArrayOutputStream bo = new ByteArrayOutputStream();
							ObjectOutputStream oo = new ObjectOutputStream(bo);
							oo.writeObject(tipOptions);
							oo.close();
							cacheBytes = bo.toByteArray();
							bo.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						originalTipOptions = (List<OrgNode>) deserialize(cacheBytes);
					} catch (Exception ex2) {
						
					}

					tipReportLayout.setVisibility(View.VISIBLE);
					tipReportScroll.setVisibility(View.VISIBLE);
					tipOptionList.setVisibility(View.GONE);
					if (reSendTip != null) {
						tipAdapter = new TipReportLineLayoutAdapter(tipReportScroll, tipReportLayout, "" + currentGroup.getGroupId(), this, tipOptions, 
								false,
								tipChoiceOptions, displayWidth,getSupportFragmentManager());
					} else {
						tipAdapter = new TipReportLineLayoutAdapter(tipReportScroll, tipReportLayout, "" + currentGroup.getGroupId(), this, tipOptions, 
								true,
								tipChoiceOptions, displayWidth,getSupportFragmentManager());
					}
					isDownloading = false;
					sendText.setVisibility(View.VISIBLE);
				}
			}
			
			// A draft that failed to deserialize falls back to the template, this time without
			// making a baseline copy.
			if (loadFile) {
				String defaultPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account+ "/" + ChatActivity.currentGroup2.getGroupId() + "/"+"default_tips";
				if(isCheckInReport){
					defaultPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account+ "/" + ChatActivity.currentGroup2.getGroupId() + "/"+"sci_tips";
				}
				File file = new File(defaultPath+"/"+fileName);
				if (!file.exists()) {
					if (downloadDialog != null&&!downloadDialog.isShowing()) {
						downloadDialog.show();
					}
					new Thread() {
						@Override
						public void run() {
							final int tempId = activityCount;
							try {
								Bundle bundle = (Bundle) ChatActivity.bundleCache.get(currentTip.getTipTypeName());
								final String srcUrl = bundle.getString("url");
								String tipFileName = bundle.getString("fileName");
								String desPath = bundle.getString("dstPath");
								final String memberTimestamp = bundle.getString("memberTimestamp");
								final long taskGroupId = bundle.getLong("groupId");

								DebugLog.log("TipLog", "downTipFile 1 groupId="+taskGroupId);
								String fileUrl = desPath + "/" + tipFileName;
								new MyRetrofitUtils.Builder()
										.setSrcUrl(srcUrl)
										.setDesFilePath(fileUrl)
										.create()
										.syncDownFile(new MyRetrofitUtils.DownloadListener() {
											@Override
											public void downFailed() {

											}

											@Override
											public void downSuccess() {
												SharedPreferences.Editor groupEdit = MyApplication.getInstance().getSharedPreferences("group_tip_timestamp_" +taskGroupId, Context.MODE_PRIVATE).edit();
												groupEdit.putString(srcUrl, memberTimestamp);
												groupEdit.commit();
											}

											@Override
											public void downProgress(float curr) {
											}
										});
								
								DebugLog.log("TipLog", "downTipFile 2 dstPath="+desPath);
								if (uiHandler != null) {
									Message msg = new Message();
									msg.what = 17;
									msg.getData().putString("path", desPath + "/" + tipFileName);
									uiHandler.sendMessage(msg);
								}

							} catch (Exception ex) {
							}
							super.run();
						}
					}.start();
				} else {
					tipOptions = TipFileParser.readTipOptionsWithChoices(true, file, tipChoiceOptions);
					tipReportLayout.setVisibility(View.VISIBLE);
					tipReportScroll.setVisibility(View.VISIBLE);
					tipOptionList.setVisibility(View.GONE);
					if (reSendTip != null) {
						tipAdapter = new TipReportLineLayoutAdapter(tipReportScroll, tipReportLayout, "" + currentGroup.getGroupId(), this, tipOptions, 
								false,
								tipChoiceOptions, displayWidth,getSupportFragmentManager());
					} else {
						tipAdapter = new TipReportLineLayoutAdapter(tipReportScroll, tipReportLayout, "" + currentGroup.getGroupId(), this, tipOptions, 
								true,
								tipChoiceOptions, displayWidth,getSupportFragmentManager());
					}
					isDownloading = false;
				}
			}
		} else {
			// Report path, used for a received report or a new entity.
			if (tipEntity != null) {
				if (tipId != 0) {
					if (tipEntity.getState() != 1) {
						sendText.setVisibility(View.VISIBLE);
						sendText.setText(R.string.history);
					}
				}
			}
			
			isTipReady = true;
			String newTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/" + "tips" + "/"
					+ tipId + ".tip";
			
			// A 'filePath' extra pointing at an existing file replaces the default
			// tips/<tipId>.tip.
			try {
				String filePath = getIntent().getStringExtra("filePath");
				if(filePath!=null&&!filePath.equals("")) {
					File tFile =  new File(filePath);
					if(tFile.exists()) {
						newTipFileName = filePath;
					}
				}
			}catch(Exception ex) {}
			
			if (!isNewTip && ChatActivity.currentGroup2.getGroupType() != 0) {
				String loadingText = getString(R.string.TipTypeActivity_str14);
				OrgNode loadingTip = new OrgNode();
				loadingTip.setLabel(loadingText);
				if (tipEntity.getState() != 1) {
					loadingTip.setValue("1");
					hasPendingOption = true;
				}
			}
			
			if (ChatActivity.currentGroup2.getGroupType() == 0) {
				operateLayout.setVisibility(View.GONE);
			}
			
			final File tipFileNew = new File(newTipFileName);
			if (tipFileNew.exists()) {
				// Parses the file off the main thread. The result is applied only if it has
				// options, tipId still equals the id the task started with, and the screen is not
				// finishing. tipOptions is refilled in place, so every holder of that list sees
				// the new options.
				new AsyncTask<Long, List<OrgNode>, List<OrgNode>>() {

					long taskId = 0;

					@Override
					protected List<OrgNode> doInBackground(Long... params) {
						taskId = params[0];
						return TipFileParser.readTipOptionsWithChoices(false, tipFileNew, tipChoiceOptions);
					}

					@Override
					protected void onPostExecute(List<OrgNode> result) {
						if ((result != null) && (result.size() > 0) && tipId == taskId) {
							try {
								if (!isFinishing()) {
									tipOptions.clear();
									tipOptions.addAll(result);
									if (reportAdapter != null) {
										reportAdapter.refreshLayout();
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
						super.onPostExecute(result);
					}

				}.execute(tipId);

				// Mode 1 renders the received report. It starts on the still-empty shared list and
				// is refreshed when parsing ends.
				reportAdapter = new TipReportLineLayoutAdapter(tipReportScroll, tipReportLayout, "" + currentGroup.getGroupId(), this, tipOptions, true,
						tipChoiceOptions, displayWidth, getSupportFragmentManager(),1);

				// With showOperateType 1 and state 1 while online, the report views keep their
				// layout state; in every other case they are switched on.
				if (showOperateType == 1 && tipEntity.getState() == 1) {
					if (Constants.isOffline) {
						showTipList = true;
						tipReportLayout.setVisibility(View.VISIBLE);
						tipReportScroll.setVisibility(View.VISIBLE);
						tipOptionList.setVisibility(View.GONE);
					}else {
						showTipList = false;
					}
				}else {
					showTipList = true;
					tipReportLayout.setVisibility(View.VISIBLE);
					tipReportScroll.setVisibility(View.VISIBLE);
					tipOptionList.setVisibility(View.GONE);
				}

				isDownloading = false;
			} else {
				// No local file, so the report is downloaded; completion posts what 4.
				isDownloading = true;
				downloadTipFile();
			}
			
			// Replaces the list's touch listener from initListener with one that behaves the same
			// way.
			tipOptionList.setOnTouchListener(new View.OnTouchListener() { 
				@Override
			    public boolean onTouch(View v, MotionEvent event) { 
			    	if (!isKeyboardHidden) {
			    		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						isKeyboardHidden = true;
					}
			    	return false;
			    }
		   });
		}

		if (currentGroup == null) {
			currentGroup = new GroupEntity();
		}
		if (currentTip == null) {
			currentTip = new GroupInfo2();
		}
		if (tipEntity != null) {
			if (tipId != 0) {
				if (tipEntity.getState() != 1) {
					sendText.setVisibility(View.VISIBLE);
					sendText.setText(R.string.history);
				}
			}
		}
		
		// From here on, uiHandler points at this instance's handler.
		uiHandler = new MessageHandler(this);
		
		// For a received report while online, requests its process info with the group and tip ids
		// as 8 bytes each. The request id is tracked in requestTipMap, TaskHandler and sentTipIds.
		if (tipEntity != null && tipEntity.getTipId() != 0 && !Constants.isOffline) {
			byte[] groupIdByte = ByteUtil.longToByte(ChatActivity.currentGroup2.getGroupId());
			byte[] tipIdByte = ByteUtil.longToByte(tipEntity.getTipId());
			tipSending = true;
			tipRequestId = NoticeSender.requestTipProcessInfo(tipIdByte, groupIdByte);
			requestTipMap.put("" + tipRequestId, "" + tipEntity.getTipId());
			TaskHandler.startTask(tipRequestId);
			sentTipIds.put("" + tipRequestId, "");
		}
	}

	/**
	 * Returns true when the lists differ in size, or when some pair sharing tag, key and name
	 * differs. Multimedia, Attachment and Choice compare child values by position; Location
	 * compares address and coordinates; other tags compare the value. Any exception counts as
	 * changed, so the user is asked.
	 */
	public boolean isTipChanged(List<OrgNode> srcTipOptions,List<OrgNode>newTipOptions) {
		try {
			Logger.log("TipLog", "isChanged size="+srcTipOptions.size()+"size2="+newTipOptions.size());
			if(srcTipOptions.size()!=newTipOptions.size()) {
				Logger.log("TipLog", "isChanged1");
				return true;
			}
			for(int k=0;k<srcTipOptions.size();k++) {
				OrgNode srcMyTipOption = srcTipOptions.get(k);
				boolean isExist = false;
				for(int m=0;m<newTipOptions.size();m++) {
					OrgNode newMyTipOption = newTipOptions.get(m);
					
					if(srcMyTipOption.getTag().equals("Multimedia")&&newMyTipOption.getTag().equals(srcMyTipOption.getTag())&&srcMyTipOption.getKey().equals(newMyTipOption.getKey())&&srcMyTipOption.getName().equals(newMyTipOption.getName())) {
						List<OrgNode> attachments1 = srcMyTipOption.getChildren();
						List<OrgNode> attachments2 = newMyTipOption.getChildren();
						if(attachments1.size()!=attachments2.size()) {
							Logger.log("TipLog", "isChanged2");
							return true;
						}
						for(int i=0;i<attachments2.size();i++) {
							OrgNode subTipOption = attachments2.get(i);
							OrgNode subTipOption2 = attachments1.get(i);
							if(!subTipOption.getValue().equals(subTipOption2.getValue())) {
								Logger.log("TipLog", "isChanged3");
								return true;
							}
						}
					}else if(srcMyTipOption.getTag().equals("Attachment")&&newMyTipOption.getTag().equals(srcMyTipOption.getTag())&&srcMyTipOption.getKey().equals(newMyTipOption.getKey())&&srcMyTipOption.getName().equals(newMyTipOption.getName())) {
						List<OrgNode> attachments1 = srcMyTipOption.getChildren();
						List<OrgNode> attachments2 = newMyTipOption.getChildren();
						if(attachments1.size()!=attachments2.size()) {
							Logger.log("TipLog", "isChanged4");
							return true;
						}
						for(int i=0;i<attachments2.size();i++) {
							OrgNode subTipOption = attachments2.get(i);
							OrgNode subTipOption2 = attachments1.get(i);
							if(!subTipOption.getValue().equals(subTipOption2.getValue())) {
								Logger.log("TipLog", "isChanged5");
								return true;
							}
						}
					}else if(srcMyTipOption.getTag().equals("Choice")&&newMyTipOption.getTag().equals(srcMyTipOption.getTag())&&srcMyTipOption.getKey().equals(newMyTipOption.getKey())&&srcMyTipOption.getName().equals(newMyTipOption.getName())) {
						List<OrgNode> attachments1 = srcMyTipOption.getChildren();
						List<OrgNode> attachments2 = newMyTipOption.getChildren();
						if(attachments1.size()!=attachments2.size()) {
							Logger.log("TipLog", "isChanged6");
							return true;
						}
						for(int i=0;i<attachments2.size();i++) {
							OrgNode subTipOption = attachments2.get(i);
							OrgNode subTipOption2 = attachments1.get(i);
							if(!subTipOption.getValue().equals(subTipOption2.getValue())) {
								Logger.log("TipLog", "isChanged7");
								return true;
							}
						}
					}else if(srcMyTipOption.getTag().equals("Location")&&newMyTipOption.getTag().equals(srcMyTipOption.getTag())&&srcMyTipOption.getKey().equals(newMyTipOption.getKey())&&srcMyTipOption.getName().equals(newMyTipOption.getName())) {
						if(!srcMyTipOption.getAddress().equals(newMyTipOption.getAddress())) {
							Logger.log("TipLog", "isChanged8");
							return true;
						}
						if(srcMyTipOption.getLatitude()!=newMyTipOption.getLatitude()) {
							Logger.log("TipLog", "isChanged9");
							return true;
						}
						if(srcMyTipOption.getLongitude()!=newMyTipOption.getLongitude()) {
							return true;
						}
					}else if(srcMyTipOption.getTag().equals("Time")&&newMyTipOption.getTag().equals(srcMyTipOption.getTag())&&srcMyTipOption.getKey().equals(newMyTipOption.getKey())&&srcMyTipOption.getName().equals(newMyTipOption.getName())) {
						String value1 = srcMyTipOption.getValue();
						String value2 = newMyTipOption.getValue();
						// A Time option counts as changed only when its original value was
						// non-empty; filling in a blank time alone does not prompt.
						if(!value1.equals("")&&!value1.equals(value2)) {
							return true;
						}
					}else if(newMyTipOption.getTag().equals(srcMyTipOption.getTag())&&srcMyTipOption.getKey().equals(newMyTipOption.getKey())&&srcMyTipOption.getName().equals(newMyTipOption.getName())) {
						String value1 = srcMyTipOption.getValue();
						String value2 = newMyTipOption.getValue();
						if(!value1.equals(value2)) {
							Logger.log("TipLog", "isChanged10"+" tag="+newMyTipOption.getTag()+"value1="+value1+"value2="+value2);
							return true;
						}
					}else if(srcMyTipOption.getKey().equals(newMyTipOption.getKey())) {
						Logger.log("TipLog", "isExit srcMyTipOption="+srcMyTipOption.getTag()+" newMyTipOption="+newMyTipOption.getTag());
					}else {
						Logger.log("TipLog", "isExit=false srcMyTipOption="+srcMyTipOption.getTag()+" newMyTipOption="+newMyTipOption.getTag()+"srcid="+srcMyTipOption.getKey()+" new="+newMyTipOption.getValue()+"newid="+newMyTipOption.getKey());
					}
					isExist = true;
				}
				if(!isExist) {
					Logger.log("TipLog", "isChanged11");
					return true;
				}
			}
			return false;
		}catch(Exception ex) {
			Logger.log("TipLog", "isChanged error="+ex.toString());
			return true;
		}
	}
	
	/**
	 * True when any option has a non-blank name or any child has a non-blank value. Errors give
	 * false.
	 */
	public boolean hasTipContent(List<OrgNode> tipOptions) {
		try {
			for (int i = 0; i < tipOptions.size(); i++) {
				OrgNode myTipOption = tipOptions.get(i);

				String name = myTipOption.getName();
				if (!name.trim().equals("")) {
					return true;
				}

				List<OrgNode> children = myTipOption.getChildren();
				if (children.size() > 0) {
					for (int k = 0; k < children.size(); k++) {
						OrgNode childMyTipOption = children.get(k);
						String subName = childMyTipOption.getValue();
						if (!subName.trim().equals("")) {
							return true;
						}
					}
				}
			}
		}catch(Exception ex) {}
		return false;
	}

	/**
	 * Back first closes an open audio record panel. For a new form it then drops an empty draft,
	 * closes a check-in report without asking, asks whether to save a changed form, or simply
	 * closes; other cases use the default back.
	 */
	@Override
	public void onBackPressed() {
        if (recordPanel != null && recordPanel.getVisibility() == View.VISIBLE) {
        	try {
        		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        	}catch(Exception ex) {
        		
        	}
        	
        	recordPanel.setVisibility(View.GONE);
        	audioRecordLayout.setVisibility(View.GONE);
        	bottomFrame.setVisibility(View.GONE);
        	recordInfoText.setText("");
        	if(recordRipple!=null) {
        		recordRipple.stopRippleAnimation();
        	}
        	return;
        }
		
		System.gc();
		if (isNewTipEdit) {
			// A form with no options, or only a single Result option, counts as empty: the draft,
			// the report XML and the attachment folder are deleted.
			if(tipOptions==null||tipOptions.size()==0||(tipOptions.size()==1&&tipOptions.get(0).getTag().equals("Result"))) {
				
				try {
					String tipTypeName = currentTip.getTipTypeName().trim().toLowerCase();
					cachedTips.remove(tipTypeName);
					TipDraftDao tipDao = new TipDraftDao();
					tipDao.deleteTipDraft(Constants.account, tipTypeName, ""+ChatActivity.currentGroup2.getGroupId());
				}catch(Exception ex) {}
				
				try {
					isNewTipEdit = false;
					String fileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/" + "tips" + "/" + tipFileId + ".tip";
					File tipFile = new File(tipFilePath);
					File tipFile2 = new File(fileName);
					if(tipFile.exists()) {
						tipFile.delete();
					}
					if(tipFile2.exists()) {
						tipFile2.delete();
					}
					String attachFilePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipFileId;
					File attachFile = new File(attachFilePath);
					if(attachFile.exists()) {
						deleteDirectory(attachFile);
					}
				}catch(Exception ex) {}
				
				// Every exit path nulls uiHandler, so later posts for this instance are skipped.
				uiHandler = null;
				isKeyboardHidden = true;
				currentTipId = 0;
				if (needResult) {
					setResult(1);
				}
				finish();
				return;
			}
			
			if(isCheckInReport){
				uiHandler = null;
				isKeyboardHidden = true;
				currentTipId = 0;
				finish();
				return;
			}
			
			// Yes saves the draft. No deletes the first media file, the draft and the form's
			// files.
			if (isTipChanged(originalTipOptions, tipOptions)) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
				
				builder.setMessage(R.string.TipTypeActivity_str26);
				builder.setTitle(R.string.dialog_title);
				
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						saveTipCache();
						uiHandler = null;
						isKeyboardHidden = true;
						currentTipId = 0;
						finish();
					}
				});

				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							
							deleteFirstMedia();
							
							try {
								String tipTypeName = currentTip.getTipTypeName().trim().toLowerCase();
								cachedTips.remove(tipTypeName);
								TipDraftDao tipDao = new TipDraftDao();
								tipDao.deleteTipDraft(Constants.account, tipTypeName, ""+ChatActivity.currentGroup2.getGroupId());
							}catch(Exception ex) {}
							
							isNewTipEdit = false;
							String fileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/" + "tips" + "/" + tipFileId + ".tip";
							File tipFile = new File(tipFilePath);
							File tipFile2 = new File(fileName);
							if(tipFile.exists()) {
								tipFile.delete();
							}
							if(tipFile2.exists()) {
								tipFile2.delete();
							}
							String attachFilePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.currentGroup2.getGroupId() + "/tipAttachment/" + tipFileId;
							File attachFile = new File(attachFilePath);
							if(attachFile.exists()) {
								deleteDirectory(attachFile);
							}
						}catch(Exception ex) {}
						uiHandler = null;
						isKeyboardHidden = true;
						currentTipId = 0;
						finish();
					}
				});
				builder.create().show();

			} else {
				uiHandler = null;
				isKeyboardHidden = true;
				currentTipId = 0;
				finish();
			}
		} else {
			uiHandler = null;
			isKeyboardHidden = true;
			super.onBackPressed();
		}
	}

	/**
	 * Ignores any tap within 1000 ms of the last accepted one; for example, taps at 0, 600 and
	 * 1200 ms run the first and the third.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		long currentTimeOp = System.currentTimeMillis();
		if (currentTimeOp - lastClickTime8 < 1000) {
			return;
		}else {
			lastClickTime8 = currentTimeOp;
		}
		
		switch (v.getId()) {
			case R.id.tv_send:
				// For a received report, Send reads 'history' and opens TipDetailsActivity.
				if ((tipEntity != null && tipId > 0)) {
					Intent intent = new Intent(TipTypeActivity.this, TipDetailsActivity.class);
					startActivity(intent);
				} else {
					if (!isKeyboardHidden) {
				    	InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						TipTypeActivity.isKeyboardHidden = true;
					}
					
					if (reSendTip != null) {
						resendTip(reSendTip);
						return;
					}
					
					// A resend skips the title and network checks below. The title check comes
					// before the network check.
					if((tipTitle==null||tipTitle.trim().equals(""))&&hasTitle) {
						TipReportLineLayoutAdapter.showEmptyHint = true;
						if(tipAdapter!=null) {
							tipAdapter.reloadAndScrollToTop();
						}
						return;
					}
					
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setMessage(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();			
							}
						});
						builder.setCancelable(true);
						builder.create().show();
						return;
					}
					
					// Any running task -1019 is cancelled before the new send starts it again.
					TaskHandler.cancelTask(-1019);
					sendTipFile();
				}
				break;
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.btn_submit:
				showCommentDialog(1);
				break;
			case R.id.btn_close:
				showCommentDialog(3);
				break;
			case R.id.btn_forward:
				
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();			
						}
					});
					builder.setCancelable(true);
					builder.create().show();
					return;
				}
				
				if (loadingDialog != null) {
					loadingDialog.setMessage(getString(R.string.loading));
					loadingDialog.show();
				}
				
				// Forward first requests the list of groups for this tip, with loadingDialog shown
				// while the request is out.
				lastRequestId = NoticeSender.sendGroupListRequest(tipEntity.getTipId());
				
				break;
			case R.id.btn_confirm:
				showCommentDialog(1);
				
				break;
			case R.id.reply_lay:
				
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
					builder.setMessage(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();			
						}
					});
					builder.setCancelable(true);
					builder.create().show();
					return;
				}
				
				if(replyDialog!=null) {
					replyDialog.show();
				}
				
				// Reply shows replyDialog and requests the report's chat group.
				NoticeSender.getReportChatGroup(tipEntity.getTipId());
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Spell-check results are not used.
	 */
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
	}
	
	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {
	}
}
