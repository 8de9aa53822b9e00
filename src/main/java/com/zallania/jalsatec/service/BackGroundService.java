/*
 * Runs the long-lived Android service that turns events from the messaging layer into what the
 * user sees and hears: status-bar notifications, dialogs, a blinking alert icon, alert and release
 * sounds, and the foreground-service notification. onStart creates a set of public static Handler
 * fields that other components post numbered messages to, so that work runs on the thread that
 * called onStart. onDestroy sets those fields back to null, so senders must check them first.
 * Public static lists and two concurrent notice-group maps hold shared state; worker threads fill
 * them and getUnreadCount reads them for badge counts.
 */
package com.zallania.jalsatec.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.application.MyApplication;
import com.zallania.android.mobile_emergency.app.db.DisasterOperatedDao;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberStore;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.SpecialNoticeDB;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.android.mobile_emergency.app.entity.BusinessUserInfo;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.EmergencyBroadcastService;
import com.zallania.android.mobile_emergency.app.service.AlertDao;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.NoticeCache;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.dialog.ReleaseDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.handler.task.TimerEventCodes;
import com.zallania.jalsatec.handler.task.TimerEventHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.MyBadgeUtil;
import logging.LogUtil;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetworkAddressUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundService extends Service {
    /**
     * The release dialog on screen and its builder. The OK button and the release path of
     * receiverHandler reuse the builder to swap in the next pending release instead of opening a
     * new dialog.
     */
    public static ReleaseDialog releaseDialog;
    public static ReleaseDialog.Builder releaseDialogBuilder;
    /**
     * The static handlers are assigned in createHandlers and reset to null in onDestroy, so any
     * code that posts to them must check for null first. Each Handler is bound to the looper of
     * the thread that ran onStart.
     */
    public static Handler kickOffHandler = null;
    public static boolean isRunning;
    /**
     * When true, new alerts and releases are also posted as status-bar notifications and
     * AlphaActivity is started again. receiverHandler clears the flag when it posts code 3 to
     * alphaHandler.
     */
    public static boolean isAlphaActivityVisible;
    public static Handler messageHandler = null;
    public static boolean appInBackground;
    public static Handler receiverHandler = null;
    public static Handler ipDialogHandler = null;
    public static Handler alertImageHandler;
    public static Handler alphaHandler = null;
    public static Handler idleHandler = null;
    public static Handler passThroughHandler = null;
    public static Handler userInfoHandler = null;
    public static Handler noticeDialogHandler = null;
    public static AlertDialog ipAlertDialog = null;

    /**
     * A queue that receiverHandler code 3 reads from the head. Each message handles at most
     * element 0 and removes it at the end.
     */
    public static List<SortableEntry> pendingEmergencies = new ArrayList<SortableEntry>();
    public static boolean hasPendingAlert = false;
    public static boolean wasForeground = false;
    public static boolean receiveEmergencyScreenIsOn = false;
    public static int noticeCount = 0;
    /**
     * Notice-group receivers keyed by the group id as a decimal string. They are
     * ConcurrentHashMaps because worker threads started from ipDialogHandler clear and refill them
     * while getUnreadCount and code 18 read or replace entries.
     */
    public static ConcurrentHashMap<String, NoticeReceiver> specialGroupMap = new ConcurrentHashMap<String, NoticeReceiver>();
    public static ConcurrentHashMap<String, NoticeReceiver> internalGroupMap = new ConcurrentHashMap<String, NoticeReceiver>();
    public static boolean isInternalNoticeLoading = false;
    /**
     * ipDialogHandler code 4 appends a notice here when its group is not in the matching group
     * map.
     */
    public static List<IncidentInfo> internalNotices = new ArrayList<IncidentInfo>();
    public static boolean isAlertActive = false;
    public static boolean isNoticeActive = false;
    public static boolean IS_FORGROUND_ALLOW = true;
    public static boolean IS_CHAT_PAUSE = false;
    /**
     * The shared profile of the logged-in business user. createHandlers restores it from the
     * per-account cache, and userInfoHandler replaces it field by field when a profile reply
     * arrives.
     */
    public static BusinessUserInfo businessUserInfo = new BusinessUserInfo();
    public static boolean isUserInfoLoaded = false;
    /**
     * Used as a stack. The last element is the release shown in the dialog; the OK button marks it
     * read, pops it, and then shows the new last element.
     */
    public static List<SortableEntry> pendingReleases = new ArrayList<SortableEntry>();
    public static List<Bundle> pendingBundles = new ArrayList<Bundle>();
    public static boolean isSpecialGroupSyncing = false;
    public static boolean isInternalNoticeSyncing = false;
    public static boolean isNoticeFormBusinessRead = false;
    public static boolean isPending = false;

    /**
     * Holds the most recently built message notification, posted under id 1. It is not the
     * foreground-service notification.
     */
    Notification foregroundNotification;
    ProgressDialog progressDialog;
    MediaPlayer alertPlayer;
    AlertDialog kickOffDialog;
    TextView noticeBoardView;
    TextView noticeSenderView;
    TextView emergencyTitleView;
    TextView emergencyTimeView;
    AlertDialog2 dialog;
    AlertDialog2.Builder dialogBuilder;
    SharedPreferences businessPrefs;
    ListView emergencyListView;
    EmergencyAdapter emergencyAdapter;
    Dialog emergencyDialog;
    /**
     * Makes the SpecialNoticeDB update in the special-group sync run at most once per service
     * instance.
     */
    boolean isDbUpdated = false;
    boolean isKickOffRun = false;
    /**
     * Set when showBackgroundNotification enters the foreground, and also by every notification
     * path in messageHandler. While it is true, showBackgroundNotification skips building its
     * notification. clearBackgroundState calls stopForeground only when it is true.
     */
    boolean isForegroundStarted = false;
    /**
     * Flips between 0 and 1 on each alertImageHandler code 1, so repeated posts alternate between
     * the two alert icons.
     */
    int alertImageState = 0;
    boolean isAlertOneShown = false;
    boolean isAlertTwoShown = false;
    boolean isAlertThreeShown = false;
    boolean isAlertFourShown = false;
    /**
     * Guards the restart of task -1021 in showBackgroundNotification. clearBackgroundState cancels
     * that task and clears the flag.
     */
    boolean isBadgeShown = false;

    /**
     * Builds a silent notification on channel_forground2 and promotes the service with
     * startForeground. onStart calls this only on API 26 and later, and only when the starting
     * intent sets isStartForegroundService, because a service started through
     * startForegroundService must call startForeground soon after it starts.
     */
    @RequiresApi(api = 26)
    public void showForegroundNotification() {
        PendingIntent contentIntent = null;
        // The tap target normally reopens the class of the current context. For the five listed
        // activity types it opens MainActivity with isStartMain instead. When the context is
        // RestartMainProcessService it opens LoginActivity in a cleared new task. If anything
        // fails, contentIntent stays null and the notification is built without a tap action.
        if(Constants.mContext!=null){
            try{
                Intent intent1 = new Intent(Constants.mContext,Constants.mContext.getClass());
                if(Constants.mContext!=null&&(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity||Constants.mContext instanceof MyiPassWebViewActivity||Constants.mContext instanceof FastAlertActivity)) {
                    intent1 = new Intent(Constants.mContext,MainActivity.class);
                    intent1.putExtra("isStartMain", true);
                }
                intent1.putExtra("flag", 1);
                if(Constants.mContext!=null&&Constants.mContext instanceof RestartMainProcessService){
                    intent1 = new Intent(Constants.mContext,LoginActivity.class);
                    intent1.putExtra("flag", 1);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }else{
                    intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            }catch(Exception e){
                LogUtil.log("lujingang","AlertSoundService PendingIntent null error="+e.toString());
                e.printStackTrace();
                contentIntent=null;
            }
        }else{
            LogUtil.log("lujingang","AlertSoundService context isnull");
        }
        String login_str2 = getResources().getString(R.string.login_str2);
        long when = System.currentTimeMillis();
        int id1 = 3;
        int id2 = 2;
        // Deletes the two older channel ids and recreates channel_forground2 with no sound and no
        // badge, so this notification neither plays a sound nor adds to the launcher badge.
        NotificationChannel channel = new NotificationChannel("channel_forground2", "JalsaTec", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        try {
            nm.deleteNotificationChannel("channel_1");
            nm.deleteNotificationChannel("channel_forground");
        }catch(Exception e){

        }
        channel.setShowBadge(false);
        channel.setSound(null,null);
        nm.createNotificationChannel(channel);
        new Notification();
        Notification notifi;
        Notification.Builder builder = new Notification.Builder(getApplicationContext(),"channel_forground2");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
        } else {
            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
        }
        builder.setContentTitle(getResources().getString(com.huawei.hms.stats.R.string.app_name));
        builder.setContentText(login_str2);
        builder.setTicker(login_str2);

        builder.setWhen(when);

        if(contentIntent!=null) {
            builder.setContentIntent(contentIntent);
        }

        builder.setSound(null);
        builder.setVibrate(null);

        notifi = builder.build();
        // NO_CLEAR keeps the user's clear-all action from removing the notification.
        // FOREGROUND_SERVICE marks it as belonging to a running foreground service.
        notifi.flags|=Notification.FLAG_AUTO_CANCEL;
        notifi.flags|=Notification.FLAG_NO_CLEAR;
        notifi.flags|=Notification.FLAG_FOREGROUND_SERVICE;
        // Uses id 3 when MainActivity.isShowFastAlert() and the background-icon flag are both
        // true; otherwise it uses id 2, the same id showBackgroundNotification uses. Message
        // notifications are posted under id 1, so they never replace this one.
        if(MainActivity.isShowFastAlert()&& Constants.SHOW_BACKGROUND_JALSATEC_ICON){
            startForeground(id1, notifi);
        }else{
            startForeground(id2,notifi);
        }
    }

	/**
	 * Runs on every start request. The foreground call comes before the Constants.isActive check,
	 * so a service launched with startForegroundService always reaches startForeground, even when
	 * it stops itself right after. When the app is active, onStart publishes this service in
	 * Constants.serviceContext and recreates every handler. Replaced handler objects still handle
	 * messages already queued to them.
	 */
	@Override
	public void onStart(Intent arg0,int arg1){
		super.onStart(arg0, arg1);
        LogUtil.log("lujingang","BackgroundService onStart isRunning="+isRunning+"isactive="+Constants.isActive+"pid="+ android.os.Process.myPid());
        // A null intent, as the platform delivers when it restarts a killed sticky service, counts
        // as not started in the foreground.
        final boolean isForegroundService = arg0!=null?arg0.getBooleanExtra("isStartForegroundService", false):false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isForegroundService) {
            showForegroundNotification();
        }
		if(!Constants.isActive){
			stopSelf();
			return;
		}
		Constants.serviceContext = this;
		isRunning = true;
		startHandlers();
		// Handles notification requests. Code 1 is a chat or task message, 2 restarts
		// AlphaActivity, 3 is an alert or a release, 6 starts the foreground-activity service, 7
		// is a plain info text, and 8 and 9 enter and leave the background notification state.
		// Codes 4 and 5 do nothing.
		messageHandler = new Handler(){
            @SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){

					// Message notifications need Constants.mContext both to build the tap intent
					// and to choose its target, so nothing is shown without a current context.
					if(Constants.mContext==null){

						return ;
					}

					String content = "";
					long time = 0;
					MessageEntity messageEntity = (MessageEntity)(msg.getData().getSerializable("messageEntity"));
					// No notification is shown for messages this user sent (sender id equal to
					// Constants.shortNum), or for report messages of type 18 with report action 0.
					if(messageEntity!=null){
					if(messageEntity.getSenderId()==Constants.shortNum){
						return;
					}
					if(messageEntity.getReportAction()==0 && messageEntity.getMsgType()==18){
						return;
					}
					}
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			        Intent intent = new Intent(Constants.mContext,Constants.mContext.getClass());
			        if(Constants.mContext!= null&&(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity||Constants.mContext instanceof MyiPassWebViewActivity||Constants.mContext instanceof FastAlertActivity)) {
			        	intent = new Intent(Constants.mContext,MainActivity.class);
		            	intent.putExtra("isStartMain", true);
			        }

			        // Group types 1, 2 and 3 all send the tap to MainActivity with group_id and
			        // group_type extras. Other group types keep the target chosen above.
			        if(messageEntity.getGroupType()==1){
						intent = new Intent(Constants.mContext,MainActivity.class);
		            	intent.putExtra("isStartMain", true);
		            	Bundle b = new Bundle();
						b.putLong("group_id",messageEntity.getGroupId());
						b.putInt("group_type",messageEntity.getGroupType());
						intent.putExtras(b);
					}else if(messageEntity.getGroupType()==2){
						intent = new Intent(Constants.mContext,MainActivity.class);
		            	intent.putExtra("isStartMain", true);
		            	Bundle b = new Bundle();
						b.putLong("group_id",messageEntity.getGroupId());
						b.putInt("group_type",messageEntity.getGroupType());
						intent.putExtras(b);
					}else if(messageEntity.getGroupType()==3){
						intent = new Intent(Constants.mContext,MainActivity.class);
		            	intent.putExtra("isStartMain", true);
		            	Bundle b = new Bundle();
						b.putLong("group_id",messageEntity.getGroupId());
						b.putInt("group_type",messageEntity.getGroupType());
						intent.putExtras(b);
					}

			        intent.putExtra("flag", 1);

			        // The text starts as the sender name and a colon, and each branch appends a
			        // type-specific description. Types 109 and 18 replace the whole string, so
			        // their text has no sender prefix. For example, type 4 from a special group
			        // becomes the sender name, a colon, and string notice_str227.
			        content = messageEntity.getSenderName()+": ";
			        // Type 1 with sub type 22 or 23 reads map_name from the JSON map info. If
			        // parsing fails, the name stays empty and the template's [%1] placeholder is
			        // replaced by an empty string.
			        if(messageEntity.getMsgType()== 1&& (messageEntity.getSubType() == 22 || messageEntity.getSubType() == 23 )){
                        String map_name = "";
                        try {
                            JSONObject mapObject = new JSONObject(messageEntity.getMapInfo());
                            map_name = mapObject.getString("map_name");
                            String address = mapObject.getString("information");
                            long mapId = mapObject.getLong("map_share_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (messageEntity.getSubType() == 22) {
                            content = content + getString(R.string.ChatActivity_str101).replace("[%1]", map_name);
                        } else if (messageEntity.getSubType() == 23) {
                            content = content + getString(R.string.ChatActivity_str102).replace("[%1]", map_name);
                        }
                    }else if(messageEntity.getMsgType()==110){
			        	if(messageEntity.getItemState()==1){
                            content = content + "[" + getString(R.string.NoticeGroupAdapter_str3) + " " + messageEntity.getItemName() + "]";
                        }else{
                            content = content + "[" + getString(R.string.NoticeGroupAdapter_str5) + " " + messageEntity.getItemName() + "]";
                        }
                    }else if(messageEntity.getMsgType()==111){
			        	if(messageEntity.getItemState()==1){
                            content = content + "[" + getString(R.string.NoticeGroupAdapter_str4) + " " + messageEntity.getItemName() + "]";
                        }else{
                            content = content + "[" + getString(R.string.NoticeGroupAdapter_str6) + " " + messageEntity.getItemName() + "]";
                        }
                    }else if(messageEntity.getMsgType()==103){
                        content = content + "[" + getString(R.string.background_msg_show_str1) + " " + messageEntity.getTaskName() + "]";
                    }else if(messageEntity.getMsgType() == 107){
                        try {
                            String editInfo = messageEntity.getTaskInfo();
                            Log.i("lujingang", "CHAT_MESSAGE_TYPE_TASKM_ASSIGNEE_EDIT_INFO=" + editInfo);
                            JSONObject jsonObject = new JSONObject(editInfo);
                            JSONArray arrays = jsonObject.getJSONArray("edit_info");
                            int edit_type = 0;
                            for (int i = 0; i < arrays.length(); i++) {
                                JSONObject info = arrays.getJSONObject(i);
                                long assignee_user_id = info.getLong("assignee_user_id");
                                if (assignee_user_id != Constants.shortNum) {
                                    continue;
                                }
                                edit_type = info.getInt("edit_type");

                                break;
                            }
                            if (edit_type == 1) {
                                content = content + getString(R.string.ChatActivity_str108).replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getOperatorName());
                            } else {
                                content = content + getString(R.string.ChatActivity_str110).replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getOperatorName());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else if(messageEntity.getMsgType() == 109){
                        content = getString(R.string.ChatActivity_str109).replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getOperatorName());
                    }else if(messageEntity.getMsgType() == 104){
                        try {
                            String submit_action_str = new String(messageEntity.getTaskInfo());
                            JSONObject submit_action_json = new JSONObject(submit_action_str);
                            int submit_action = submit_action_json.getInt("submit_action");
                            String submitreviewstr = BackGroundService.this.getText(R.string.ChatActivity_str105).toString();
                            String submitallstr = BackGroundService.this.getText(R.string.ChatActivity_str106).toString();
                            String submitreportstr = BackGroundService.this.getText(R.string.ChatActivity_str107).toString();
                            if (submit_action == 0) {
                                content = content + submitreviewstr.replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getOperatorName());
                            } else if (submit_action == 1) {
                                content = content + submitallstr.replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getOperatorName());
                            } else if (submit_action == 2) {
                                content = content + submitreportstr.replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getOperatorName());
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else if(messageEntity.getMsgType() == 105){
                        content = content + "[" + getString(R.string.background_msg_show_str2) + " " + messageEntity.getTaskName() + "]";
                    }else if(messageEntity.getMsgType() == 100){
                        String subject = "";
                        try {
                            String content1 = messageEntity.getCheckInInfo();
                            JSONObject jsonOBJ = new JSONObject(content1);
                            subject = jsonOBJ.getString("check_in_subject");
                        }catch (Exception e){}
                        content = content+getString(R.string.ChatActivity_str88).replace("[%1]",subject);
                    }else if(messageEntity.getMsgType() == 106){
                        String subject = "";
                        try {
                            String content1 = messageEntity.getCheckInInfo();
                            JSONObject jsonOBJ = new JSONObject(content1);
                            subject = jsonOBJ.getString("check_in_subject");
                        }catch (Exception e){}
                        content = content+getString(R.string.ChatActivity_str100).replace("[%1]",subject);
                    }else if(messageEntity.getMsgType() == 101){
                        String subject = "";
                        try {
                            String content1 = messageEntity.getCheckInInfo();
                            JSONObject jsonOBJ = new JSONObject(content1);
                            subject = jsonOBJ.getString("check_in_subject");
                        }catch (Exception e){}
                        content = content+getString(R.string.ChatActivity_str89).replace("[%1]",subject);
                    }else if(messageEntity.getMsgType()==102){
                        String subject = "";
                        try {
                            String content1 = messageEntity.getCheckInInfo();
                            JSONObject jsonOBJ = new JSONObject(content1);
                            subject = jsonOBJ.getString("check_in_subject");
                        }catch (Exception e){}
                        content = content+getString(R.string.ChatActivity_str111).replace("[%1]",subject);
                    }else if(messageEntity.getMsgType() == 4){
			        	if(messageEntity.isSpecialGroup()){
                            content = content + getString(R.string.notice_str227);
                        }else{
                            content = content + getString(R.string.notice_str127);
                        }
                    }else if(messageEntity.getMsgType()==2){
			        	if(messageEntity.isSpecialGroup()){
                            content = content + getString(R.string.notice_str228);
                        }else{
                            content = content + getString(R.string.notice_str128);
                        }
                    }else if(messageEntity.getMsgType()==3){
			        	if(messageEntity.isSpecialGroup()){
                            content = content + getString(R.string.notice_str229);
                        }else{
                            content = content + getString(R.string.notice_str129);
                        }
                    }else if(messageEntity.getMsgType()==5){
                        content = content + getString(R.string.notice_str130);
                    }else if(messageEntity.getMsgType()==7){
                        content = content + getString(R.string.notice_str152);
                    }else if(messageEntity.getMsgType()==18){
                        int report_tpl_type = 0;
                        try {
                            if (messageEntity.getReportAction() == 1) {
                                JSONObject jscontent = new JSONObject(messageEntity.getReportInfo());
                                JSONObject report_new = jscontent.getJSONObject("report_new");
                                report_tpl_type = report_new.getInt("report_tpl_type");
                            } else if (messageEntity.getReportAction() == 2) {
                                JSONObject jscontent = new JSONObject(messageEntity.getReportInfo());
                                JSONObject report_open = jscontent.getJSONObject("report_open");
                                report_tpl_type = report_open.getInt("report_tpl_type");
                            } else if (messageEntity.getReportAction() == 3) {
                                JSONObject jscontent = new JSONObject(messageEntity.getReportInfo());
                                JSONObject report_comment = jscontent.getJSONObject("report_comment");
                                report_tpl_type = report_comment.getInt("report_tpl_type");
                            } else if (messageEntity.getReportAction() == 4) {
                                JSONObject jscontent = new JSONObject(messageEntity.getReportInfo());
                                JSONObject report_close = jscontent.getJSONObject("report_close");
                                report_tpl_type = report_close.getInt("report_tpl_type");
                            } else if (messageEntity.getReportAction() == 5) {
                                JSONObject jscontent = new JSONObject(messageEntity.getReportInfo());
                                JSONObject report_forward_to = jscontent.getJSONObject("report_forward_to");
                                report_tpl_type = report_forward_to.getInt("report_tpl_type");
                            } else if (messageEntity.getReportAction() == 6) {
                                JSONObject jscontent = new JSONObject(messageEntity.getReportInfo());
                                JSONObject report_forward_from = jscontent.getJSONObject("report_forward_from");
                                report_tpl_type = report_forward_from.getInt("report_tpl_type");
                            } else if (messageEntity.getReportAction() == 7) {
                                JSONObject jscontent = new JSONObject(messageEntity.getReportInfo());
                                JSONObject report_escalation_from = jscontent.getJSONObject("report_escalation_from");
                                report_tpl_type = report_escalation_from.getInt("report_tpl_type");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (report_tpl_type == 0) {
                            content = getString(R.string.NoticeGroupAdapter_str7);
                        } else {
                            content = getString(R.string.NoticeGroupAdapter_str8);
                        }
                    }else if(messageEntity.getMsgType()==17){
                        if (messageEntity.getSubType() == 1) {
                            content = content + getString(R.string.notice_str219);
                        } else if (messageEntity.getSubType() == 2) {
                            content = content + getString(R.string.notice_str220);
                        } else if (messageEntity.getSubType() == 5) {
                            content = content + messageEntity.getContent().trim();
                        }
                    }else if(messageEntity.getMsgType()==15){
                        if(messageEntity.getCallDirection()==0) {
                            if (messageEntity.getSubType() == 3) {
                                content = content + "[" + getString(R.string.notice_str222) + " " + messageEntity.getCallInfo() + "]";
                            } else if (messageEntity.getSubType() == 4) {
                                content = content + "[" + getString(R.string.notice_str223) + " " + messageEntity.getCallInfo() + "]";
                            }
                        }else if(messageEntity.getCallDirection()==1){
                            if (messageEntity.getSubType() == 3) {
                                content = content + "[" + getString(R.string.notice_str235) + " " + messageEntity.getCallInfo() + "]";
                            } else if (messageEntity.getSubType() == 4) {
                                content = content + "[" + getString(R.string.notice_str236) + " " + messageEntity.getCallInfo() + "]";
                            }
                        }
                    }else if(messageEntity.getMsgType()==31){
			        	if(messageEntity.getSubType()==13){
			        		String remarks = messageEntity.getContent().trim();
			        		if(remarks.trim().equals("")) {
                                content = content + getString(R.string.REUNIFY_notice_str230);
                            }else{
                                content = content + getString(R.string.REUNIFY_notice_str230)+": "+remarks;
                            }
                        }else if(messageEntity.getSubType()==14){
                            content = content + getString(R.string.REUNIFY_notice_str231);
                        }
                    }else if(messageEntity.getSubType()==18 || messageEntity.getSubType()==17){
                        String subject = "";
                        try {
                            String content1 = messageEntity.getSubjectInfo();
                            JSONObject jsonObject = new JSONObject(content1);
                            subject = jsonObject.getString("subject");
                        }catch (Exception e){
                        }
                        content = content + subject;
                    }else if(messageEntity.getSubType()==19){
			        	content = content + getString(R.string.news_bground_info);
                    }else if(messageEntity.getSubType()==20){
			        	String whereAbouts = "";
                        try {
                            String jsonStr = messageEntity.getLocationInfo();
                            JSONObject mapLocationObject = new JSONObject(jsonStr);
                            whereAbouts = mapLocationObject.getString("information");
                        }catch (Exception e){

                        }
                        if(whereAbouts.equals("")){
                            content = content+getString(R.string.ROSTEREVENT_roster_event_str6);
                        }else{
                            content = content + "[" + getString(R.string.ROSTEREVENT_roster_event_str7)+": "+whereAbouts + "]";
                        }
                    }else if(messageEntity.getSubType()==21){

                        String whereAbouts = "";
                        try {
                            String jsonStr = messageEntity.getLocationInfo();
                            JSONObject mapLocationObject = new JSONObject(jsonStr);
                            whereAbouts = mapLocationObject.getString("information");
                        }catch (Exception e){

                        }
                        if(whereAbouts.equals("")){
                            content = content+getString(R.string.ROSTEREVENT_roster_event_str8);
                        }else{
                            content = content + "[" + getString(R.string.ROSTEREVENT_roster_event_str9)+": "+whereAbouts + "]";
                        }

                    }else{
                        content = content + messageEntity.getContent();
                    }

			        time = System.currentTimeMillis();

			        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        // All three notification paths in this handler use request code 1 with
			        // FLAG_UPDATE_CURRENT. A new notification for the same target activity
			        // therefore replaces the extras of the earlier pending intent instead of
			        // creating a second one.
			        PendingIntent pendingIntent = PendingIntent.getActivity(BackGroundService.this.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			        // a separate channel for message notifications
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("channel_2", "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
                        channel.setShowBadge(true);
                        nm.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(BackGroundService.this.getApplicationContext(),"channel_2");
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);

                    } else {
                        builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
                    }

                    // The title is the message title when it is not empty. Otherwise it is the
                    // group name from MainActivity.groupMap for group type 1, and the app name for
                    // any other case or when the group is not in the map.
                    if(!messageEntity.getTitle().equals("")){
                        builder.setContentTitle((CharSequence) messageEntity.getTitle());
                    }else{
                        GroupEntity groupEntity = MainActivity.groupMap.get("" + messageEntity.getGroupId());
                        if (groupEntity != null && messageEntity.getGroupType() == 1) {
                            builder.setContentTitle((CharSequence) groupEntity.getName());
                        } else {
                            builder.setContentTitle((CharSequence) getResources().getString(com.huawei.hms.stats.R.string.app_name));
                        }
                    }

                    builder.setContentText((CharSequence) content);
                    builder.setTicker((CharSequence) content);

                    builder.setWhen(time);

                    Log.i("lujingang","Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
                    // On API 21 and later the notification is public on the lock screen, has max
                    // priority and the message category, and blinks a green light 800 ms on and
                    // 800 ms off. The full-screen pending intent asks for high-priority
                    // full-screen treatment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setCategory("msg");
                        builder.setLights(0xff00ff00, 800, 800);
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
					builder.setContentIntent(pendingIntent);

                        Intent fullScreenIntent = new Intent();

                        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(BackGroundService.this.getApplicationContext(), 2,
                                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        builder.setFullScreenIntent(fullScreenPendingIntent, true);
                    } else {
                        builder.setLights(0xff00ff00, 800, 800);
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                        builder.setContentIntent(pendingIntent);
                    }

                    // Setting the foreground flag here makes a later showBackgroundNotification
                    // skip startForeground until clearBackgroundState resets the flag.
                    isForegroundStarted=true;

                   foregroundNotification = builder.build();
                    // Only one message notification exists at a time: id 1 is cancelled and then
                    // posted again with the new content.
                    nm.cancel(1);

                    // The badge number comes from getUnreadCount while online and is 0 while
                    // offline. MyBadgeUtil attaches it to the builder and the notification before
                    // the notification is posted.
                    int unReadCnt;
                    if(!Constants.isOffline){
                        unReadCnt=getUnreadCount();
                    }else{
                        unReadCnt=0;
                    }
                    MyBadgeUtil.setBadgeCount(BackGroundService.this, builder, foregroundNotification,unReadCnt);
                    Log.i("lu","BRAND="+Build.BRAND);
                    nm.notify(1,foregroundNotification);

				}else if(msg.what==2){

                    // Code 2 starts AlphaActivity again in a new task, but only while it is marked
                    // visible.
                    if(isAlphaActivityVisible){
                        Log.i("lujingang","AlphaActivity BackGround msg.what==2");
                        Intent intent = new Intent();
                        intent.setClass(BackGroundService.this, AlphaActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
				}else if(msg.what==3){
					// Code 3 builds an alert notification from the SortableEntry in the bundle.
					// receiverHandler sends msgType 1 for a new alert and 2 for a release. msgType
					// 1 uses the notice_str224 label and any other value uses notice_str225, so
					// source Gate and type Fire with msgType 1 give "Gate: [label: Fire]". Nothing
					// is shown without a context or without an entry.
					SortableEntry entity = (SortableEntry)(msg.getData().getSerializable("emergency"));

					byte type = msg.getData().getByte("msgType");
					String title = "";
					String content = "";

					long time = 0;

					if(Constants.mContext!=null){

					}else{

						return ;
					}

					if(entity==null){
						return;
					}
					NotificationManager nm = (NotificationManager)Constants.mContext.getSystemService(NOTIFICATION_SERVICE);
			        Intent intent = new Intent(Constants.mContext,Constants.mContext.getClass());
			        if(Constants.mContext!= null&&(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity||Constants.mContext instanceof MyiPassWebViewActivity||Constants.mContext instanceof FastAlertActivity)) {
			        	intent = new Intent(Constants.mContext,MainActivity.class);
		            	intent.putExtra("isStartMain", true);
			        }
			        intent.putExtra("flag", 1);
			        title = entity.getSource();
			        if(type==1){
                        content = title + ": [" + getString(R.string.notice_str224) + ": " + entity.getType() + "]";
                    }else{
                        content = title + ": [" + getString(R.string.notice_str225) + ": " + entity.getType() + "]";
                    }

			        time = System.currentTimeMillis();

			        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent pendingIntent = PendingIntent.getActivity(BackGroundService.this.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("channel_2", "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
                        nm.createNotificationChannel(channel);
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(BackGroundService.this.getApplicationContext(),"channel_2");
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);

                    } else {
                        builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
                    }

                    builder.setContentTitle((CharSequence) getResources().getString(com.huawei.hms.stats.R.string.app_name));
                    builder.setContentText((CharSequence) content);
                    builder.setTicker((CharSequence) content);

                    builder.setWhen(time);

                    Log.i("lujingang","Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setCategory("msg");
                        builder.setLights(0xff00ff00, 800, 800);
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
					builder.setContentIntent(pendingIntent);
                        Intent fullScreenIntent = new Intent();

                        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(BackGroundService.this.getApplicationContext(), 2,
                                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        builder.setFullScreenIntent(fullScreenPendingIntent, true);
                    } else {
                        builder.setLights(0xff00ff00, 800, 800);
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                        builder.setContentIntent(pendingIntent);
                    }
                    isForegroundStarted=true;

                    foregroundNotification = builder.build();
                    nm.cancel(1);

                    int unReadCnt;
                    if(!Constants.isOffline){
                        unReadCnt=getUnreadCount();
                    }else{
                        unReadCnt=0;
                    }
                    MyBadgeUtil.setBadgeCount(BackGroundService.this, builder, foregroundNotification,unReadCnt);
                    Log.i("lu","BRAND="+Build.BRAND);
                    nm.notify(1,foregroundNotification);

				}else if(msg.what==4){

				}else if(msg.what==5){


                }else if(msg.what==6){
                    // Code 6 starts ChangedToForgroundActivityService. A failure to start it is
                    // ignored.
                    try {
                        Intent intent1 = new Intent(Constants.mContext, ChangedToForgroundActivityService.class);
                        startService(intent1);
                    }catch(Exception e){
                    }
                }else if(msg.what==7){
                    // Code 7 reads text only when the type is 3, from the info extra; any other
                    // type posts a notification with empty text. Unlike the other paths, it always
                    // uses the non-alpha small icon.
                    int noticeType=msg.getData().getInt("type");

                    if(Constants.mContext!=null){

					}else{

						return ;
					}
					String infos="";
					NotificationManager nm = (NotificationManager)Constants.mContext.getSystemService(NOTIFICATION_SERVICE);
			        Intent intent = new Intent(Constants.mContext,Constants.mContext.getClass());
			        if(Constants.mContext!= null&&(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity||Constants.mContext instanceof MyiPassWebViewActivity||Constants.mContext instanceof FastAlertActivity)) {
			        	   intent = new Intent(Constants.mContext,MainActivity.class);
		            	intent.putExtra("isStartMain", true);
			        }
			        intent.putExtra("flag", 1);
			        if(noticeType==3){
                        infos = msg.getData().getString("info");
                    }

					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("channel_2", "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
                        nm.createNotificationChannel(channel);
                    }

			        long time = System.currentTimeMillis();
			        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        PendingIntent pendingIntent = PendingIntent.getActivity(BackGroundService.this.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(BackGroundService.this.getApplicationContext(),"channel_2");
                    builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
			        builder.setContentTitle((CharSequence) getResources().getString(com.huawei.hms.stats.R.string.app_name));
			        builder.setContentText((CharSequence) infos);
                    builder.setTicker((CharSequence) infos);

			        builder.setWhen(time);

                    Log.i("lujingang","Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setCategory("msg");
                        builder.setLights(0xff00ff00, 800, 800);
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                        builder.setContentIntent(pendingIntent);

					Intent fullScreenIntent = new Intent();
                        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(BackGroundService.this.getApplicationContext(), 2,
                                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        builder.setFullScreenIntent(fullScreenPendingIntent, true);
                    } else {
                        builder.setLights(0xff00ff00, 800, 800);
                        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                        builder.setContentIntent(pendingIntent);
                    }
                     isForegroundStarted=true;

                    foregroundNotification = builder.build();
                    nm.cancel(1);

                    int unReadCnt;
                    if(!Constants.isOffline){
                        unReadCnt=getUnreadCount();
                    }else{
                        unReadCnt=0;
                    }
                    MyBadgeUtil.setBadgeCount(BackGroundService.this, builder, foregroundNotification,unReadCnt);
                    Log.i("lu","BRAND="+Build.BRAND);
                    nm.notify(1,foregroundNotification);
                }else if(msg.what==8){
                    showBackgroundNotification();
                }else if(msg.what==9) {
                    clearBackgroundState();
                }


				super.handleMessage(msg);

			}
		};
        }

	/**
	 * Clears isRunning and every static handler so other components stop posting to this instance,
	 * and removes the foreground notification. It also cancels all of the app's notifications
	 * unless the screen is locked; in that case they stay posted.
	 */
	@Override
	public void onDestroy() {
		LogUtil.log("lujingang", "BackgroundService onDestroy isRunning="+isRunning);
		isRunning = false;
		receiverHandler = null;
		ipDialogHandler = null;
		alphaHandler = null;
		idleHandler = null;
		passThroughHandler = null;
		messageHandler = null;
		userInfoHandler = null;
		kickOffHandler = null;
		noticeDialogHandler = null;
		alertImageHandler = null;
		stopForeground(true);
        try {
            if (Constants.mContext != null && !Constants.isScreenLocaked) {
                NotificationManager nm = (NotificationManager) Constants.mContext.getSystemService(NOTIFICATION_SERVICE);
                nm.cancelAll();
                Log.i("lujingang", "showNotification cancelAll1");
            }
        }catch(Exception e){

        }
		super.onDestroy();
	}

	/**
	 * Dismisses any release dialog already on screen and shows a new non-cancelable one for the
	 * given release, using Constants.mContext as the window context. The OK button treats
	 * pendingReleases as a stack. With [A, B, C] the dialog shows C; OK marks C read with state 2,
	 * stops the release sound, removes C and switches the same dialog to B. The dialog is
	 * dismissed only when the list is empty.
	 */
	public void showReleaseAlertDialog(SortableEntry emergency) {
		if (releaseDialog != null && releaseDialog.isShowing() && releaseDialogBuilder != null) {
			LogUtil.log("showAlertReleasedDialog", "showAlertReleasedDialog1");
			try {
				releaseDialog.dismiss();
			} catch (Exception e) {

			}
		}
		ReleaseDialog.Builder builder = new ReleaseDialog.Builder(Constants.mContext);
		releaseDialogBuilder = builder;
        builder.setTitle(R.string.organization_alert_release_title1);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {

            	   if(pendingReleases.size()>0){
            		   NoticeSender.setOrganizationAlertReadedState(pendingReleases.get(pendingReleases.size()-1), 2);
            	   }

            	   if(PlayReleaseSoundService.releasing){
            		   PlayReleaseSoundService.stopReleaseSound();
            	   }

	               if(pendingReleases.size() > 0) {
	                   pendingReleases.remove(pendingReleases.size() - 1);
	                   if (pendingReleases.size() > 0) {

	                       releaseDialogBuilder.setEmergency(pendingReleases.get(pendingReleases.size() - 1));

	                   } else {
	                       dialog.dismiss();
	                   }
	               }else{
	            	   dialog.dismiss();
	               }
           }
       });

        releaseDialog = builder.create(emergency);

        releaseDialog.setCancelable(false);

        releaseDialog.show();

	 	// After the dialog is shown, the video or picture screen that is the current context, if
	 	// any, gets a message through its own handler: code 1, 3, 3 or 2 depending on its class.
	 	if(Constants.mContext!=null&&Constants.mContext instanceof MyVideoViewActivity){
			if(MyVideoViewActivity.handler!=null){
				MyVideoViewActivity.handler.sendEmptyMessage(1);
			}
		}else if(Constants.mContext!=null&&Constants.mContext instanceof VideoPlayerActivity){
			if(VideoPlayerActivity.playerHandler!=null){
				VideoPlayerActivity.playerHandler.sendEmptyMessage(3);
			}
		}else if(Constants.mContext!=null&&Constants.mContext instanceof com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity){
			if(com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity.messageHandler!=null){
				com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity.messageHandler.sendEmptyMessage(3);
			}
		}else if(Constants.mContext!=null&&Constants.mContext instanceof ShowPictureActivity){
			if(ShowPictureActivity.messageHandler!=null){
				ShowPictureActivity.messageHandler.sendEmptyMessage(2);
			}
		}

	}

	/**
	 * Shows the dialog again for the most recent pending release, if there is one; receiverHandler
	 * code 4 calls it. Exceptions are swallowed.
	 */
	public void showLatestReleaseDialog(){
		try {
			if(pendingReleases!=null){
				if(pendingReleases.size()>0){
					SortableEntry emergency = pendingReleases.get(pendingReleases.size()-1);
					showReleaseAlertDialog(emergency);
				}
			}

		} catch (Exception e) {
		}

	}

	    /**
	     * Creates all handlers, then marks the service as running.
	     */
	    public void startHandlers(){
	    		createHandlers();
		    	isRunning = true;

	    }

	/**
	 * Creates every static handler and restores the cached profile. It must run on a thread with a
	 * Looper, because each no-argument Handler binds to the calling thread's looper, and onStart's
	 * thread provides one. It also starts one thread that replays JNIMsgProxy.releaseEmergencies
	 * into receiverHandler.
	 */
	public void createHandlers(){

		// Shows a notice-board message as a dialog. It does nothing without a context, or while
		// the business main screen is showing, inAlertMsgSoundType is 1 and alerts are listed.
		// Otherwise, for any message code and before msg.what is checked, it starts
		// EmergencyBroadcastService when neither that service nor MessageSoundPlayer is playing.
		noticeDialogHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){

				if (Constants.mContext == null){

					return;
				}

				if (BusinessMainActivity.isMainShowing && Constants.inAlertMsgSoundType==1&&BusinessLoginActivity.messageList.size() > 0){

					 return;
				}
				if (!EmergencyBroadcastService.isPlaying && !MessageSoundPlayer.messageSoundPlaying) {
					startService(new Intent(BackGroundService.this, EmergencyBroadcastService.class));
				}
				try {
					if (msg.what == 1) {
						// For code 1 the bundle carries the sender's short number and the message
						// bytes. The sender name comes from ContactDao, and a short number of 0
						// shows the fixed emergency_str149 label. The dialog is shown only when
						// the business main screen is on top.
						Bundle b = msg.getData();
						int mode = b.getInt("id");
						long sNum = b.getLong("sNumSender");
						byte[] array = b.getByteArray("msg");
						String contactName = "";
						 SchoolContact contactInfo = null;

						try {
							contactInfo = new ContactDao().findContact("" + sNum);
						} catch (Exception e) {
						}
						if (contactInfo != null && !contactInfo.getUserId().equals("")) {
							contactName = contactInfo.getDisplayName();
						}
						String msgStr = new String(array);
						msgStr = msgStr.trim();

						AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
						LayoutInflater li = LayoutInflater.from(Constants.mContext);
						View view =li.inflate(R.layout.notice_dialog_view, null);
						 TextView noticeBoardView = (TextView)view.findViewById(R.id.notice_board_textview);
						TextView noticeSenderView = (TextView)view.findViewById(R.id.notice_sender_textview);
						noticeBoardView.setText(msgStr);
						if(sNum==0L){
                            noticeSenderView.setText(R.string.emergency_str149);
                        }else{
                            noticeSenderView.setText(contactName);
                        }
						builder.setView(view);

						builder.setTitle(getString(R.string.emergency_str136));

						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
	                           @Override
	                           public void onClick(DialogInterface arg0, int arg1)
	                           {
	                           }
						});

						if(BusinessMainActivity.isMainShowing){

							builder.show();
						}

					}
				} catch (Exception e) {
				}

				super.handleMessage(msg);
			}
		};
        // The profile cache is per account: business_user_info plus the account. When the business
        // main screen is showing, the cached values are copied into businessUserInfo and the login
        // user's name is set to first name, a space, and last name. userInfoHandler later
        // overwrites and saves them again when a profile reply arrives.
        businessPrefs = getSharedPreferences("business_user_info" + Constants.account,Context.MODE_PRIVATE);
        if(BusinessMainActivity.isMainShowing) {

            String firstName = "";
            String lastName = "";
            String assistant = "";
            String staffId = "";
            String email = "";
            String contactCategory = "";
            String phoneCountryCode = "";
            String cellPhone = "";
            String workPhone = "";
            String workExtension = "";
            String homePhone = "";
            String buildingGroup = "";
            String roleGroup = "";
            String crisisGroup = "";
            int alertRelease = 0;
            try {
                firstName = businessPrefs.getString("firstName", "");
                lastName = businessPrefs.getString("lastName", "");
                email = businessPrefs.getString("email", "");
                contactCategory = businessPrefs.getString("contactCategory", "");
                phoneCountryCode = businessPrefs.getString("phoneCountryCode", "");
                cellPhone = businessPrefs.getString("cellPhone", "");
                workPhone = businessPrefs.getString("workPhone", "");
                workExtension = businessPrefs.getString("workExtension", "");
                homePhone = businessPrefs.getString("homePhone", "");
                buildingGroup = businessPrefs.getString("buildingGroup", "");
                roleGroup = businessPrefs.getString("roleGroup", "");
                crisisGroup = businessPrefs.getString("CrisisGroup", "");
                staffId = businessPrefs.getString("staffId", "");
                assistant = businessPrefs.getString("assistant", "");
                alertRelease = businessPrefs.getInt("alertRelease", 0);
                businessUserInfo.setFirstName(firstName);
                businessUserInfo.setLastName(lastName);
                businessUserInfo.setEmail(email);
                businessUserInfo.setContactCategory(contactCategory);
                businessUserInfo.setCellPhone(cellPhone);
                businessUserInfo.setWorkPhone(workPhone);
                businessUserInfo.setWorkExtension(workExtension);
                businessUserInfo.setHomePhone(homePhone);
                businessUserInfo.setBuildingGroup(buildingGroup);
                businessUserInfo.setRoleGroup(roleGroup);
                businessUserInfo.setCrisisGroup(crisisGroup);
                businessUserInfo.setAssistant(assistant);
                businessUserInfo.setStaffId(staffId);
                businessUserInfo.setPhoneCountryCode(phoneCountryCode);
                businessUserInfo.setRosterPermission((byte) alertRelease);
                if ( Constants.loginUser != null) {
                    Constants.loginUser.setUserName(firstName + " " + lastName);
                }
            }catch (Exception e){}
        }


        // Parses a fixed-layout profile record from the data bytes. Fields sit back to back: first
        // and last name of 20 bytes each at 0 and 20, email 50 at 40, category 50 at 90, country
        // code 10 at 140, cell 15 at 150, work 15 at 165, extension 10 at 180, home 15 at 190,
        // city 50 at 205, role 100 at 255, staff id 50 at 355 and assistant 50 at 405. Each string
        // is decoded with the default charset and trimmed, which strips trailing zero padding.
        userInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    Bundle data = msg.getData();
                    byte[] array = data.getByteArray("data");
                    byte[] firstName = new byte[20];
                    byte[] lastName = new byte[20];
                    byte[] email = new byte[50];
                    byte[] contactCategory = new byte[50];
                    byte[] phoneNumberCountryCode = new byte[10];
                    byte[] cellPhone = new byte[15];
                    byte[] workPhone = new byte[15];
                    byte[] workPhoneExtension = new byte[10];
                    byte[] homePhone = new byte[15];
                    byte[] city = new byte[50];

                    byte[] uRole = new byte[100];
                    byte[] staffId = new byte[50];
                    byte[] assistant = new byte[50];
                    byte[] alertRelease = new byte[1];
                    byte[] rosterPermission = new byte[1];
                    byte[] crisisGroupCnt = new byte[4];
                    byte[] alertGroupId = null;

                    System.arraycopy(array, 0, firstName, 0, 20);
                    System.arraycopy(array, 0 + 20, lastName, 0, 20);
                    System.arraycopy(array, 0 + 20 * 2, email, 0, 50);
                    System.arraycopy(array, 0 + 20 * 2 + 50, contactCategory, 0, 50);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50, phoneNumberCountryCode, 0, 10);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10, cellPhone, 0, 15);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15, workPhone, 0, 15);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15, workPhoneExtension, 0, 10);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10, homePhone, 0, 15);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15, city, 0, 50);

                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50, uRole, 0, 100);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50 + 100, staffId, 0, 50);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50 + 100 + 50, assistant, 0, 50);


                    businessUserInfo.setFirstName(new String(firstName).trim());
                    businessUserInfo.setLastName(new String(lastName).trim());
                    businessUserInfo.setEmail(new String(email).trim());
                    businessUserInfo.setContactCategory(new String(contactCategory).trim());
                    businessUserInfo.setPhoneCountryCode(new String(phoneNumberCountryCode).trim());
                    businessUserInfo.setCellPhone(new String(cellPhone).trim());
                    businessUserInfo.setWorkPhone(new String(workPhone).trim());
                    businessUserInfo.setWorkExtension(new String(workPhoneExtension).trim());
                    businessUserInfo.setHomePhone(new String(homePhone).trim());
                    // When the building group differs, case-insensitively, from the value held
                    // before this reply, the operated-disaster records are cleared.
                    if (!businessUserInfo.getBuildingGroup().toLowerCase().equals((""+new String(city).trim()).toLowerCase())) {
                        new DisasterOperatedDao().deleteAllOperated();
                    }
                    businessUserInfo.setBuildingGroup(""+new String(city).trim());
                    Log.i("lujingang", "user_res building=" + new String(city).trim());
                    businessUserInfo.setRoleGroup(""+new String(uRole).trim());
                    businessUserInfo.setStaffId(""+new String(staffId).trim());
                    businessUserInfo.setAssistant(new String(assistant).trim());

                    // After the strings come one alert-release byte at 455, one roster-permission
                    // byte at 456, and a 4-byte crisis-group count at 457, read with
                    // ByteUtil.bytesToInt. The 30-byte group ids follow from 461.
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50 + 100 + 50 + 50, alertRelease, 0, 1);
                    businessUserInfo.setAlertRelease(alertRelease[0]);

                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50 + 100 + 50 + 50 + 1, rosterPermission, 0, 1);
                    businessUserInfo.setRosterPermission(rosterPermission[0]);
                    System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50 + 100 + 50 + 50 + 1 + 1, crisisGroupCnt, 0, 4);
                    int groupCnt = ByteUtil.bytesToInt(crisisGroupCnt, 0);
                    int groupIdsOffset = 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50 + 100 + 50 + 50 + 1 + 1 + 4;
                    // The count is capped at the number of whole 30-byte ids the array actually
                    // holds. With a 551-byte array, (551 - 461) / 30 = 3, so a declared count of 5
                    // becomes 3.
                    int maxGroupCnt = Math.max(0, (array.length - groupIdsOffset) / 30);
                    if (groupCnt > maxGroupCnt) {
                        groupCnt = maxGroupCnt;
                    }
                    businessUserInfo.setCrisisGroupCount(groupCnt);

                    if (groupCnt > 0) {
                        alertGroupId = new byte[30 * groupCnt];
                        System.arraycopy(array, 0 + 20 * 2 + 50 + 50 + 10 + 15 + 15 + 10 + 15 + 50 + 100 + 50 + 50 + 1 + 1 + 4, alertGroupId, 0, 30 * groupCnt);
                        businessUserInfo.setCrisisGroupIds(alertGroupId);
                        String alertGroupIds = "";
                        // The ids are trimmed and joined with commas, so ids A and B give "A,B".
                        // Zero groups store an empty string.
                        for (int i = 0; i < groupCnt; i++) {
                            byte[] temp = new byte[30];
                            System.arraycopy(alertGroupId, i * 30, temp, 0, 30);
                            if (i == 0) {
                                alertGroupIds = new String(temp).trim();
                            } else {
                                alertGroupIds = alertGroupIds + "," + new String(temp).trim();
                            }
                        }
                        businessUserInfo.setCrisisGroup(alertGroupIds);
                    } else {
                        businessUserInfo.setCrisisGroup("");
                    }
                    // The parsed profile is written back to the per-account cache with commit, so
                    // the next createHandlers can restore it.
                    try {
                        SharedPreferences.Editor businessEditor = businessPrefs.edit();
                        businessEditor.putString("firstName", ""+businessUserInfo.getFirstName());
                        businessEditor.putString("lastName", ""+businessUserInfo.getLastName());
                        businessEditor.putString("email", ""+businessUserInfo.getEmail());
                        businessEditor.putString("contactCategory", ""+businessUserInfo.getContactCategory());
                        businessEditor.putString("phoneCountryCode", ""+businessUserInfo.getPhoneCountryCode());
                        businessEditor.putString("cellPhone",""+ businessUserInfo.getCellPhone());
                        businessEditor.putString("workPhone", ""+businessUserInfo.getWorkPhone());
                        businessEditor.putString("workExtension", ""+businessUserInfo.getWorkExtension());
                        businessEditor.putString("homePhone", ""+businessUserInfo.getHomePhone());
                        businessEditor.putString("buildingGroup", ""+businessUserInfo.getBuildingGroup());
                        businessEditor.putString("roleGroup", ""+businessUserInfo.getRoleGroup());
                        businessEditor.putString("CrisisGroup", ""+businessUserInfo.getCrisisGroup());
                        businessEditor.putString("staffId", ""+businessUserInfo.getStaffId());
                        businessEditor.putString("assistant", ""+businessUserInfo.getAssistant());
                        businessEditor.putInt("alertRelease", businessUserInfo.getAlertRelease());
                        businessEditor.commit();
                    }catch(Exception e){

                    }
                    // Role, building and staff id are also copied to the account's xml
                    // preferences, and the role to AppSettings.separator. This step uses
                    // Constants.mContext; with a null context, the catch means only this step is
                    // skipped.
                    try {
                        AppSettings.separator = "" + businessUserInfo.getRoleGroup();
                        LogUtil.log("lujingang", "persional Constants.role1=" + AppSettings.separator);
                        SharedPreferences.Editor ed = Constants.mContext.getSharedPreferences("xml" + Constants.account, MODE_PRIVATE).edit();
                        ed.putString("role", businessUserInfo.getRoleGroup());
                        ed.putString("building", businessUserInfo.getBuildingGroup());
                        ed.putString("teacherId", businessUserInfo.getStaffId());
                        Log.i("lujingang", "persional Constants.role2=" + AppSettings.separator);
                        ed.commit();
                    } catch (Exception e) {
                    }
                    if (Constants.loginUser != null && businessUserInfo != null) {
                        Constants.loginUser.setUserName(businessUserInfo.getFirstName() + " " + businessUserInfo.getLastName());
                    }

                    // Marks the profile as loaded and stores roster permission and staff id in the
                    // default preferences and AppSettings.defaultIndex. It then notifies the
                    // password-change screen with code 3 when JniRequestSender.sharedText names
                    // it, and the report screen with code 28 when that screen is the current
                    // context.
                    JNIMsgProxy.is_profile_ext_res = true;
                    isUserInfoLoaded = true;
                    SharedPreferences mPreference = PreferenceManager.getDefaultSharedPreferences(BackGroundService.this);

                    SharedPreferences.Editor businessUserInfoEditor = mPreference.edit();
                    businessUserInfoEditor.putInt("setRosterPermission", businessUserInfo.getRosterPermission());
                    businessUserInfoEditor.putString("teacherId", businessUserInfo.getStaffId());
                    businessUserInfoEditor.commit();
                    AppSettings.defaultIndex = businessUserInfo.getRosterPermission();
                    if (JniRequestSender.sharedText.equals("PasswordChangeActivity_changePwd")) {
                        if (PasswordChangeActivity.userInfoHandler != null) {
                            PasswordChangeActivity.userInfoHandler.sendEmptyMessage(3);
                        }
                    }

                    if(Constants.mContext!=null&&Constants.mContext instanceof ReportEmergencyActivity){
                        if (ReportEmergencyActivity.messageHandler != null) {
                            ReportEmergencyActivity.messageHandler.sendEmptyMessage(28);
                        }
                    }


                }
                super.handleMessage(msg);
            }
        };
		// Drives the alert_image icon in the current activity. Nothing happens while the screen is
		// off. When alerts are not supported, the icon is hidden and the message is ignored. Code
		// 1 shows the icon; code 2 cancels task -1039 and makes the icon invisible.
		alertImageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){

				if(!Constants.isScreenOn){

					return;
				}

				if(!BusinessConfig.isSupportAlert){
					try {
						ImageView rl_main = (ImageView)((Activity)Constants.mContext).findViewById(R.id.alert_image);
						if (rl_main != null) {
							rl_main.setVisibility(View.GONE);
						}
					} catch (Exception e) {

					}
					return;
				}
				if(msg.what==1&&Constants.mContext!=null){

					// While AlphaActivity is visible, the icon is left unchanged.
					if(isAlphaActivityVisible){

						return;
					}

					ImageView rl_main = Constants.mContext instanceof Activity ? (ImageView)((Activity)Constants.mContext).findViewById(R.id.alert_image) : null;
					try {
						// DisasterDetailsActivity never shows the icon. ReportActivity and
						// DisastersActivity get a steady alert_image with their own click action
						// and return early, so their icon does not blink. Every other activity
						// resets the four shown flags and falls through to the blinking code.
						if(Constants.mContext instanceof DisasterDetailsActivity ){

							return;

						} else if(Constants.mContext instanceof ReportActivity ){

							if(rl_main!=null ){

								rl_main.setImageResource(R.drawable.alert_image);
								rl_main.setVisibility(View.VISIBLE);
								rl_main.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (ReportActivity.reportHandler != null) {
											ReportActivity.reportHandler.sendEmptyMessage(3);
										}

									}
								});

								return;
							}

						}else if(Constants.mContext instanceof DisastersActivity ){

							if(rl_main!=null){

								rl_main.setImageResource(R.drawable.alert_image);
								rl_main.setVisibility(View.VISIBLE);
								rl_main.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// If ReportEmergencyActivity is the screen named by
										// sharedText, it gets code 5. Otherwise it is started with
										// isReceiveEmergency and FLAG_ACTIVITY_NEW_TASK, which the
										// platform requires when a service context starts an
										// activity.
										if (JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
											if (ReportEmergencyActivity.messageHandler != null) {
												ReportEmergencyActivity.messageHandler.sendEmptyMessage(5);
											}
										} else {
											Intent intent = new Intent(BackGroundService.this, ReportEmergencyActivity.class);
											intent.putExtra("isReceiveEmergency", true);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}

									}
								});
								return;
							}

						}else{
							isAlertOneShown = false;
							isAlertTwoShown = false;
							isAlertThreeShown = false;
							isAlertFourShown = false;
						}
					}catch (Exception e) {
					}

					if(rl_main!=null){

						// Alternates the image on each message: state 0 shows alert_image2 and
						// moves to 1, and state 1 shows alert_image and moves to 0. Posting code 1
						// periodically therefore makes the icon blink.
						if(alertImageState==0){
							rl_main.setVisibility(View.VISIBLE);
							rl_main.setImageResource(R.drawable.alert_image2);
							alertImageState = 1;

						}
						else{
							rl_main.setVisibility(View.VISIBLE);
							rl_main.setImageResource(R.drawable.alert_image);
							alertImageState = 0;

						}
						rl_main.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
									if (ReportEmergencyActivity.messageHandler != null) {
										ReportEmergencyActivity.messageHandler.sendEmptyMessage(5);
									}
								} else {
									Intent intent = new Intent(BackGroundService.this, ReportEmergencyActivity.class);
									intent.putExtra("isReceiveEmergency", true);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}

							}
						});
					}
				}else if(msg.what==2&&Constants.mContext!=null){

					try {
						ImageView rl_main = (ImageView)((Activity)Constants.mContext).findViewById(R.id.alert_image);
						TaskHandler.cancelTask(-1039);
						if (rl_main != null) {
							rl_main.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
					}

				}
				super.handleMessage(msg);
			}
		};

		// The central alert handler. Code 1 is a newly received alert, 2 is an alert release or a
		// release-read update, 3 processes the head of pendingEmergencies, and 4 reopens the
		// latest release dialog.
		receiverHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
                if (msg.what == 1) {
                    try {

                        SortableEntry emergency = (SortableEntry) msg.getData().getSerializable("emergency");
                        String audioType = " ";
						try {
                            audioType = emergency.getAudioType();
                        }catch (Exception e){

                        }
                        Log.i("lujingang","audioType1="+audioType);
                        // Alerts are de-duplicated per account through the alertSharePreference
                        // store, keyed by alert id. The first delivery records the id while the
                        // local id stays empty, so this call goes on to play the sound. A second
                        // delivery of the same id finds it recorded and skips the sound, the
                        // status-bar notification and the post to ipDialogHandler.
                        if(Constants.mContext!=null){
                        String id ="";
                        SharedPreferences shareAlphaSP = Constants.mContext.getSharedPreferences("alertSharePreference"+Constants.account, MODE_PRIVATE);
                        id = shareAlphaSP.getString(emergency.getId()+"","");
                        LogUtil.log("lujingang","receiverEmergencyHandler id="+id+"account"+Constants.account+"emergency.getId()="+emergency.getId());

                        if(id.equals("")){
                            SharedPreferences.Editor editor = shareAlphaSP.edit();
                            editor.putString(emergency.getId()+"",emergency.getId()+"");
                            editor.commit();
                            LogUtil.log("lujingang","receiverEmergencyHandler commit22222222 id="+id+"account"+Constants.account+"emergency.getId()="+emergency.getId()+"get="+shareAlphaSP.getString(emergency.getId()+"",""));
                            // An arg1 of 1 suppresses this post and the sound below. Code 26 is
                            // delayed by 3000 ms when the business main screen is not showing, and
                            // sent at once otherwise.
                            if(ipDialogHandler!=null&&msg.arg1!=1) {
                                if (!BusinessMainActivity.isMainShowing) {
                                    ipDialogHandler.sendEmptyMessageDelayed(26,3000);
                                } else {
                                    ipDialogHandler.sendEmptyMessage(26);
                                }
                            }


                            // When AlphaActivity is visible or the screen is locked, the alert is
                            // also posted to messageHandler as code 3 with msgType 1, which builds
                            // a status-bar notification.
                            if(isAlphaActivityVisible||Constants.isScreenLocaked){
                                Message message = new Message();
                                message.what=3;
                                message.getData().putByte("msgType", (byte)1);
                                message.getData().putSerializable("emergency", emergency);
                                messageHandler.sendMessage(message);
                            }

                            if(alphaHandler!=null){
                                if(isAlphaActivityVisible){
                                    isAlphaActivityVisible = false;
                                    Message m = new Message();
                                    m.what = 3;
                                    alphaHandler.sendMessage(m);
                                }

                            }
                        }

                        if (!ReceiverEmergencyService.running && !ReportEmergencyActivity.pendingFlag &&( id==null||id.equals(""))&&msg.arg1!=1) {
                            // Online, the sound plays unless inAppAlertSoundType is 2. Offline,
                            // the ternary binds after the ||, so the sound plays only when
                            // outAppMsgSoundType is 0 and inAppAlertSoundType is not 2; with
                            // outAppMsgSoundType 1 it is off. The sound is also off when
                            // inAlertMsgSoundType is 1 and more than one alert is listed.
                            boolean isPlaySound = !Constants.isOffline?!(Constants.inAppAlertSoundType==2):(!(Constants.outAppMsgSoundType==0)||(Constants.inAppAlertSoundType==2)?false:true);

                            if (Constants.inAlertMsgSoundType == 1&&BusinessLoginActivity.messageList.size() > 1) {
                                isPlaySound = false;
                            }

                            // When sound is allowed and neither do-not-disturb nor online mute is
                            // on, task -1039 is restarted and ReceiverEmergencyService is started.
                            // On API 26 and later, while the app is in the background, it is
                            // started as a foreground service, since background apps may not start
                            // plain services there. Its running flag is set first, so a second
                            // alert does not start it again. Otherwise, outside do-not-disturb,
                            // VibrateService runs with type 2.
                            if (isPlaySound && !Constants.IS_DISTURB_MODEL&&Constants.onLineMute==0) {
                                ReceiverEmergencyService.running = true;
                                JNIMsgProxy.alertAudioType = audioType;
                                Log.i("lujingang","audioType2="+audioType);
								TaskHandler.cancelTask(-1039);
                                TaskHandler.startTask(-1039);
                                if (MyApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Intent intent1 = new Intent(BackGroundService.this, ReceiverEmergencyService.class);
                                    intent1.putExtra("isStartForegroundService",true);
                                    startForegroundService(intent1);
                                } else {
                                    startService(new Intent(BackGroundService.this, ReceiverEmergencyService.class));
                                }

                            }else if(!VibrateService.isVibrating && !Constants.IS_DISTURB_MODEL){
                                Intent intent = new Intent(BackGroundService.this, VibrateService.class);
                                intent.putExtra("type", 2);
                                if (MyApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    intent.putExtra("isStartForegroundService", true);
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                            }

                        }

                        LayoutInflater li = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                        View v = li.inflate(R.layout.emergency_item, null);
                        TextView src = (TextView) v.findViewById(R.id.emergency_item_src);
                        TextView type = (TextView) v.findViewById(R.id.emergency_item_type);
                        TextView time = (TextView) v.findViewById(R.id.emergency_item_time);
                        try {
                            src.setText(emergency.getSource());
                            type.setText(emergency.getType().trim());
                            time.setText(DateFormatUtils.secondFormat(MyApplication.getInstance(), emergency.getTime()).trim());

                        } catch (Exception e) {
                        }
                        // ReportEmergencyActivity gets code 2 for every delivery, duplicates
                        // included.
                        if (ReportEmergencyActivity.messageHandler != null) {
                            ReportEmergencyActivity.messageHandler.sendEmptyMessage(2);
                        }
                        }
                    } catch (Exception e) {
                    }


                } else if (msg.what == 2) {
                    // A release-read update carries isOrgAlertReleaseReadInfo. It stops the
                    // release sound, then either dismisses the release dialog when no releases
                    // remain or switches the open dialog to the newest pending release. It returns
                    // without touching alerts.
                    if (msg.getData().getBoolean("isOrgAlertReleaseReadInfo")) {
                        if (PlayReleaseSoundService.releasing) {
                            PlayReleaseSoundService.stopReleaseSound();

                        }
                        if (pendingReleases != null && (pendingReleases.size() == 0)) {
                            if (releaseDialog != null) {
                                if (releaseDialog.isShowing() && releaseDialogBuilder != null) {
                                    try {
                                        releaseDialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            return;
                        }
                        if (pendingReleases.size() > 0 && releaseDialogBuilder != null && (pendingReleases.size() > 0)) {
                            releaseDialogBuilder.setEmergency(pendingReleases.get(pendingReleases.size() - 1));
                        }
                        return;
                    }
                    SortableEntry emergency = (SortableEntry) msg.getData().getSerializable("emergency");
                    int releasedSoundMode = msg.getData().getInt("releasedSoundMode");

                    Log.i("lujingang", "receive business alert release3");
                    try {
                        // Removes listed alerts that have the released id and refreshes the report
                        // screen. When no alerts remain, task -1039 is cancelled, the alert sound
                        // and both vibrate services are stopped, and their running flags are
                        // cleared.
                        for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++) {
                            if (BusinessLoginActivity.messageList.get(i).getId() == emergency.getId()) {
                                BusinessLoginActivity.messageList.remove(i);
                                if (JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
                                    if (ReportEmergencyActivity.messageHandler != null) {
                                        ReportEmergencyActivity.messageHandler.sendEmptyMessage(2);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    LogUtil.log("receiverEmergencyHandler", "BusinessLoginActivity.emergencies=" + BusinessLoginActivity.messageList.size());


                    if (BusinessLoginActivity.messageList != null && (BusinessLoginActivity.messageList.size() == 0)) {

						TaskHandler.cancelTask(-1039);
                        stopService(new Intent(Constants.mContext, ReceiverEmergencyService.class));
                        ReceiverEmergencyService.running = false;
                        stopService(new Intent(Constants.mContext, VibrateService.class));
                        stopService(new Intent(Constants.mContext, com.zallania.android.mobile_emergency.app.service.VibrateService.class));
                        VibrateService.isVibrating = false;
                        com.zallania.android.mobile_emergency.app.service.VibrateService.running = false;
                    }

                    if (ReportEmergencyActivity.messageHandler != null) {
                        ReportEmergencyActivity.messageHandler.sendEmptyMessage(2);
                    }

                    // Only releases for alerts this account recorded on arrival go further. An id
                    // absent from alertSharePreference returns here, so no sound, dialog or mute
                    // update follows. Otherwise the id is removed, which lets the same id raise an
                    // alert again later.
                    if (Constants.mContext != null) {
                        try {
                            SharedPreferences shareAlphaSP = Constants.mContext.getSharedPreferences("alertSharePreference" + Constants.account, MODE_PRIVATE);
                            String id = shareAlphaSP.getString(emergency.getId() + "", "");

                            if (id == null || id.equals("")) {
                                return;
                            }
                            SharedPreferences.Editor editor = shareAlphaSP.edit();
                            editor.remove(emergency.getId() + "");
                            editor.commit();
                        } catch (Exception e) {

                        }


                        // releasedSoundMode selects the feedback. Mode 2 plays the release sound
                        // service unless it is already playing, and mode 3 asks MainActivity's
                        // handler (code 20) to play a sound; both need a logged-in user and no
                        // online mute. Mode 1 vibrates for one second. Do-not-disturb suppresses
                        // all three.
                        if (!Constants.IS_DISTURB_MODEL && Constants.isLogin&&Constants.onLineMute==0) {

                            if (releasedSoundMode == 2) {
                                if (!PlayReleaseSoundService.releasing) {
                                    Intent intent = new Intent(Constants.mContext, PlayReleaseSoundService.class);
                                    PlayReleaseSoundService.playReleaseSound(intent);
                                }
                            } else if (releasedSoundMode == 3) {
                                Handler fastHandler = MainActivity.mainHandler;
                                if (fastHandler != null) {
                                    Message message = new Message();
                                    message.what = 20;
                                    message.getData().putBoolean("isNeedPlaySound", true);
                                    fastHandler.sendMessage(message);
                                }
                            }


                        }

                        if (!Constants.IS_DISTURB_MODEL) {


                            if (releasedSoundMode == 1) {
                                vibrateDevice();
                            }
                        }

                        if ((isAlphaActivityVisible || Constants.isScreenLocaked) && messageHandler != null) {
                            Message message = new Message();
                            message.what = 3;
                            message.getData().putSerializable("emergency", emergency);
                            message.getData().putByte("msgType", (byte) 2);
                            messageHandler.sendMessage(message);

                        }
                        // The release is pushed onto pendingReleases before the dialog is shown,
                        // so the dialog's OK button finds it as the last element.
                        pendingReleases.add(emergency);
                        showReleaseAlertDialog(emergency);

                        if (isAlphaActivityVisible) {
                            Log.i("lujingang", "start2");
                            Intent intent1 = new Intent(BackGroundService.this, AlphaActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent1);
                            Log.i("lujingang", "start3");
                        }

                        if (JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
                            if (ReportEmergencyActivity.messageHandler != null) {
                                ReportEmergencyActivity.messageHandler.sendEmptyMessage(4);
                            }
                        }
                    }

					// A pending mute (currentOnLineMute of 1) is applied after a release:
					// onLineMute becomes 1 and the main, notice-group and fast-alert screens are
					// told through their handlers. The early return above skips this when the
					// release's alert was not recorded.
					if(Constants.currentOnLineMute==1){

							Constants.currentOnLineMute=0;
							Constants.onLineMute=1;
							if (BusinessMainActivity.mainHandler != null) {
								BusinessMainActivity.mainHandler.sendEmptyMessage(31);
							}
						if(NoticeGroupsActivity.noticeHandler!=null){
							NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
						}
						if(FastAlertActivity.fastAlertHandler!=null){
							FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
						}

					}

                } else if (msg.what == 3) {

                    // Takes the head of pendingEmergencies; an empty list or a null head returns
                    // without removing anything. A non-null result from AlertDao.findAlert means
                    // the alert is already stored, and then no sound starts. Unlike code 1, the
                    // sound is muted under inAlertMsgSoundType 1 as soon as one alert is listed,
                    // and there is no vibrate fallback.
                    SortableEntry emergency = null;
					try {
						emergency = pendingEmergencies.get(0);
					}catch (Exception e){
						return;
					}
					if(emergency==null){
						return;
					}
                    if (Constants.mContext != null) {

                        SortableEntry editUser = new AlertDao().findAlert(emergency);
                        if (!ReceiverEmergencyService.running && !ReportEmergencyActivity.pendingFlag && editUser == null && msg.arg1 != 1) {
                            boolean isPlaySound = !Constants.isOffline ? !(Constants.inAppAlertSoundType == 2) : (!(Constants.outAppMsgSoundType == 0) || (Constants.inAppAlertSoundType == 2) ? false : true);

                            if (Constants.inAlertMsgSoundType == 1 && BusinessLoginActivity.messageList.size() > 0) {
                                isPlaySound = false;
                            }

                           if (isPlaySound && !Constants.IS_DISTURB_MODEL&&Constants.onLineMute==0) {
                                ReceiverEmergencyService.running = true;

                               TaskHandler.cancelTask(-1039);
                               TaskHandler.startTask(-1039);
                                if (MyApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Intent intent1 = new Intent(BackGroundService.this, ReceiverEmergencyService.class);
                                    intent1.putExtra("isStartForegroundService", true);
                                    startForegroundService(intent1);
                                } else {
                                    startService(new Intent(BackGroundService.this, ReceiverEmergencyService.class));
                                }
                            }
                        }

						LayoutInflater li = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
						View v = li.inflate(R.layout.emergency_item, null);
						TextView src = (TextView) v.findViewById(R.id.emergency_item_src);
						TextView type = (TextView) v.findViewById(R.id.emergency_item_type);
						TextView time = (TextView) v.findViewById(R.id.emergency_item_time);
						try {
							src.setText(emergency.getSource());
							type.setText(emergency.getType().trim());
							time.setText(DateFormatUtils.secondFormat(MyApplication.getInstance(), emergency.getTime()).trim());

						} catch (Exception ex) {
						}
						if (ReportEmergencyActivity.messageHandler != null) {
							ReportEmergencyActivity.messageHandler.sendEmptyMessage(2);
						}
					}

					// The head is removed at the end, so each code 3 message consumes one queued
					// alert.
					try {
						pendingEmergencies.remove(0);
                    } catch (Exception e) {

                    }

                } else if (msg.what == 4) {
					showLatestReleaseDialog();
				}

                super.handleMessage(msg);
            }};


		// Replays the releases held in JNIMsgProxy.releaseEmergencies as receiverHandler code 2
		// messages, first dropping matching ids from BusinessLoginActivity.messageList. The loop
		// runs off the main thread, but receiverHandler is assigned before the thread starts, so
		// the messages are handled on its looper.
		new Thread(){
			@Override
			public void run(){

					for(int i=0;i<JNIMsgProxy.releaseEmergencies.size();i++){

						SortableEntry emergency = JNIMsgProxy.releaseEmergencies.get(i);

						Message msg = new Message();
						Bundle b = new Bundle();
						b.putSerializable("emergency",emergency);
						b.putString("audioType",emergency.getAudioType());
						msg.setData(b);
						msg.what = 2;

						for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++) {
							if (BusinessLoginActivity.messageList.get(j).getId() == emergency
									.getId()) {
								BusinessLoginActivity.messageList.remove(j);
							}
						}

						if(receiverHandler!=null)
							receiverHandler.sendMessage(msg);

					}

					super.run();
			}
		}.start();
		// Only code 3 acts: it starts AlphaActivity in a new task. Codes 1 and 2 are accepted and
		// ignored.
		alphaHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what==1){

				}else if(msg.what==2){

				}else if(msg.what==3){

					Log.i("lujingang", "AlphaActivity showIpservice handler1="+msg.what);

					Intent intent = new Intent();
					intent.setClass(BackGroundService.this, AlphaActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				super.handleMessage(msg);
			}

		};

		passThroughHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
			}
		};

		idleHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){

			}
		};

		// A general request handler. Codes 0 to 28 form one if-chain and codes 30 to 32 a second
		// one; codes without a branch fall through to the default handling.
		ipDialogHandler = new Handler(){
			@Override
	    	public void handleMessage(Message msg){
				if(msg.what==0){
					// Code 0 creates the server-info dialog only when none is showing, and shows
					// it only when the business main screen is on top. AppSettings.ipServiceInfo
					// keeps the text.
					if(Constants.mContext != null && (ipAlertDialog == null || !ipAlertDialog.isShowing())){
							try{

		        			AppSettings.ipServiceInfo = Constants.mContext.getString(R.string.ShowIPService_str3);

		            		AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
		            		builder.setTitle(Constants.mContext.getString(R.string.ShowIPService_str1));
		            		builder.setCancelable(true);

		                    builder.setMessage(AppSettings.ipServiceInfo);

		                    ipAlertDialog = builder.create();

		                    if(BusinessMainActivity.isMainShowing)
		                    	ipAlertDialog.show();
							}catch(Exception e){

							}
		      		}
	            }
				else if(msg.what==1){

					try{

		        		if(ipAlertDialog != null && ipAlertDialog.isShowing()){
		        			ipAlertDialog.cancel();
		        		}

					}catch(Exception e){

					}

				}else if(msg.what==2){
					if (Constants.mContext != null) {
						Toast.makeText(Constants.mContext,R.string.ChatActivity_str72,
								Toast.LENGTH_SHORT).show();
					}

				}else if(msg.what==3){

					// Code 3 rebuilds internalGroupMap in a worker thread from 42-byte records:
					// board id 4 bytes at 0, name 30 at 4 and creation time 8 at 34. While one
					// sync runs, isInternalNoticeSyncing drops a second request. The map is then
					// saved through NoticeCache, and the notice screen (code 3) and main screen
					// (code 11) are notified.
					if(isInternalNoticeSyncing){
						return;
					}
					isInternalNoticeSyncing = true;
					final Bundle data = msg.getData();
					new Thread(){
						@Override
						public void run(){
							isInternalNoticeSyncing = true;

							internalGroupMap.clear();

							int cnt = data.getInt("listCnt");
							byte[] array = data.getByteArray("list");

							NoticeCache noticeCache = new NoticeCache(BackGroundService.this);

							Map<String,String> receiverMap = new HashMap<String, String>();
							for(int i=0;i<cnt;i++){
								byte[] item = new byte[42];
								System.arraycopy(array, i*42, item, 0, 42);
								byte[] boardId = new byte[4];
								byte[] groupName = new byte[30];
						     	byte[] whenCreated = new byte[8];

						     	System.arraycopy(item, 0, boardId, 0, 4);
						     	System.arraycopy(item, 0+4, groupName, 0, 30);

						     	System.arraycopy(item, 0+4+30, whenCreated, 0, 8);

						     	int boardIdInt = ByteUtil.bytesToInt(boardId, 0);
						     	receiverMap.put(boardIdInt+"","");
						     	NoticeReceiver noticeReceiver = new NoticeReceiver();
						     	noticeReceiver.setId(boardIdInt);
						     	noticeReceiver.setWhenCreated(whenCreated);
						     	noticeReceiver.setGroupNameBytes(groupName);

						    	// The stored name length is the character count of the trimmed
						    	// name, converted with ByteUtil.int2byte.
						    	byte[] b1 = ByteUtil.int2byte(new String(groupName).trim().length());
						    	noticeReceiver.setGroupNameLength(b1);
						    	noticeReceiver.setGroupName(new String(groupName).trim());

						     	internalGroupMap.put(""+boardIdInt,noticeReceiver);
						    }

						    noticeCache.clear();
							noticeCache.saveAll(internalGroupMap);

							if(InternalNoticeActiviy.handler!=null){
								Message msg = new Message();
								msg.what=3;
								InternalNoticeActiviy.handler.sendMessage(msg);
							}
							if(BusinessMainActivity.mainHandler!=null){
								BusinessMainActivity.mainHandler.sendEmptyMessage(11);
							}
							isInternalNoticeSyncing = false;
							super.run();
						}
					}.start();

				}else if(msg.what==4){

					// Code 4 saves the notice. It then keeps the notice in internalNotices only
					// when its group is absent from the special or the internal map, chosen by
					// isSpecial.
					IncidentInfo notice = (IncidentInfo)(msg.getData().getSerializable("internalNotice"));
					NoticeDao sender = new NoticeDao();
					sender.saveNotice(notice, notice.isSpecial());

					if(notice.isSpecial()){

						if(specialGroupMap.get(""+notice.getGroupId())==null){
							internalNotices.add(notice);
						}

					}else{

						if(internalGroupMap.get(""+notice.getGroupId())==null){
							internalNotices.add(notice);
						}

					}

				}else if(msg.what==5){
					Log.i("lujingang", "absence10");
				}else if(msg.what==6){
					Bundle b = msg.getData();
					int cnt = b.getInt("listCnt");
					byte[] array = b.getByteArray("list");
					// Code 6 stores a group's members: listCnt user ids of 8 bytes each from the
					// list bytes, under the group id given as id.
					int id = b.getInt("id");
					saveAccountMembers(cnt, array, "" + id);
				}else if(msg.what==7){

				}else if(msg.what==8){

				}else if(msg.what==9){

				}else if(msg.what==10){

				}else if(msg.what==11){
					// Code 11 answers a call-in with byte 3 and the revId from the bundle.
					long revId = msg.getData().getLong("revId");
					Log.i("lujingang", "call_in_res revId=" + revId);
					JniRequestSender.msgProxy.call_in_res((byte) 3, revId);
				}else if(msg.what==12){
					if(BusinessConfig.isSupportAlert){
						JniRequestSender.msgProxy.internal_notice_group_details_req(msg.arg1);
						JniRequestSender.msgProxy.internal_notice_group_list_req();
					}
				}else if(msg.what==13){

				}else if(msg.what==14){

				}else if(msg.what==16){
					Constants.isStop = false;
				} else if(msg.what ==17){
					// Code 17 rebuilds specialGroupMap in a worker thread from 240-byte records,
					// guarded by isSpecialGroupSyncing in the same way as code 3. The
					// special_notice preferences are cleared first and refilled with one timestamp
					// per group, and special_notice_type receives each group's alias and role.
					Bundle b= msg.getData();
					if(isSpecialGroupSyncing){
						return;
					}
					isSpecialGroupSyncing = true;
					new Thread(){
						@Override
						public void run(){
							isSpecialGroupSyncing = true;
							int cnt = b.getInt("listCnt");
							byte[] array = b.getByteArray("list");
							specialGroupMap.clear();
							GroupMemberStore memberStore = new GroupMemberStore(BackGroundService.this);

							List<String> imagePathList = new ArrayList<String>();

							SharedPreferences shareAlphaSP = BackGroundService.this.getSharedPreferences("special_notice"+Constants.account, Activity.MODE_PRIVATE);
							SharedPreferences shareTypeSP = BackGroundService.this.getSharedPreferences("special_notice_type"+Constants.account, Activity.MODE_PRIVATE);
							SharedPreferences.Editor e3 = shareTypeSP.edit();

							SharedPreferences.Editor e2 = shareAlphaSP.edit();
							e2.clear();
							e2.commit();

							Map<String,String> receiverMap = new HashMap<String, String>();
							for(int i =0;i<cnt;i++){
								try {

								// Record layout: board id 4 bytes at 0, name 30 at 4, xml version
								// 1 at 34, alias 64 at 35, creation time 8 at 99, role 1 at 107,
								// timestamp 4 at 108 and url 128 at 112, ending exactly at 240.
								// Each record has its own try, so a bad record is skipped and the
								// rest still load.
								byte[] data = new byte[240];
								int len = 240;
								System.arraycopy(array, len*i, data, 0, len);

								byte[] boardId = new byte[4];
								byte[] groupName = new byte[30];
						     	byte[] xmlVersion = new byte[1];
						     	byte[] alainName = new byte[64];
						     	byte[] whenCreated = new byte[8];
						     	byte[] grouprole = new byte[1];
						     	byte[] timestamp = new byte[4];
						     	byte[] url = new byte[128];

								System.arraycopy(data, 0, boardId, 0, 4);
								System.arraycopy(data, 0+4, groupName, 0, 30);
								System.arraycopy(data, 0+4+30, xmlVersion, 0, 1);
								System.arraycopy(data, 0+4+30+1, alainName, 0, 64);
                                System.arraycopy(data,  0+4+30+1+64, whenCreated, 0, 8);
                                System.arraycopy(data, 0+4+30+1+64+8
                                        , grouprole, 0, 1);
                                System.arraycopy(data, 0+4+30+1+64+8+1
                                        , timestamp, 0, 4);
                                System.arraycopy(data, 0+4+30+1+64+8+1+4
                                        , url, 0, 128);
                                Log.i("lujingang","specialgroup url="+new String(url).trim());
                                Log.i("lujingang","specialgroup grouprole="+(int) grouprole[0]);
                                Log.i("lujingang","specialgroup name="+new String(groupName).trim());
                                Log.i("lujingang","specialgroup alainName="+new String(alainName).trim());


								int groupid = ByteUtil.bytesToInt(boardId, 0);
								receiverMap.put(groupid+"","");

								// The member list is downloaded and parsed in another thread only
								// when the timestamp differs from the version GroupMemberDao2
								// stored for this account and group. An unreadable stored version
								// counts as empty and so also starts a download. A stored 1700
								// with a new 1700 skips the download; a new 1701 fetches the list.
								int newTimeStamp = ByteUtil.bytesToInt(timestamp, 0);
								String oldTime = "";
								GroupMemberDao2 ts = new GroupMemberDao2();
								try {
									if(Constants.account!=null)
										oldTime = ts.getVersion(Constants.account, groupid+"");
								}catch(Exception ex){
									oldTime = "";
								}
								Log.i("lujingang","specialgroup timestamp="+newTimeStamp+"oldTime="+oldTime);
								String path = Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/group_members/"+groupid+".xml";

								File file = new File(path);

								e2.putInt("id_"+groupid, newTimeStamp);
								e2.commit();

								e3.putString(groupid+"", new String(alainName).trim());
								e3.putInt(BusinessLoginActivity.lastTime+"_"+groupid, grouprole[0]);
								e3.commit();

								NoticeReceiver noticeReceiver = new NoticeReceiver();
						     	noticeReceiver.setId(groupid);
						     	noticeReceiver.setXmlVersion(xmlVersion[0]);
						     	noticeReceiver.setGroupRole(grouprole[0]);
						     	noticeReceiver.setGroupNameBytes(groupName);
						     	noticeReceiver.setTimestamp((long)newTimeStamp);
						     	noticeReceiver.setAliasNameBytes(alainName);
								noticeReceiver.setAliasName(new String(alainName).trim());
								Log.i("lujingang","groupName="+new String(groupName).trim()+"alainName="+new String(alainName).trim());
						     	noticeReceiver.setSpecial(true);
						     	noticeReceiver.setWhenCreated(whenCreated);
						     	noticeReceiver.setGroupName(new String(groupName).trim());
						     	noticeReceiver.setUrl(new String(url).trim());

								File membersPath = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/group_members/"+noticeReceiver.getId()+".xml");
								if(oldTime==null||!oldTime.equals(noticeReceiver.getTimestamp()+"")){
							     	String groupUrl = noticeReceiver.getUrl();
									int groupId= noticeReceiver.getId();
									new Thread(){
											@Override
											public void run(){

												EmergencyXmlManager conf = new EmergencyXmlManager();
												conf.downloadNoticeMembersXml(groupUrl,1, groupId,newTimeStamp);
												try {
													conf.readAdminUsersXml(groupid+"", newTimeStamp+"",membersPath);
												} catch (NumberFormatException e) {
													e.printStackTrace();
												} catch (FileNotFoundException e) {
													e.printStackTrace();
												} catch (Exception e) {
													e.printStackTrace();
												}

												super.run();
											}
										}.start();
								}
								specialGroupMap.put(groupid+"",noticeReceiver);
								} catch (Exception ex) {
								}

						    }
							// The bytes after cnt × 240 form an extension; with cnt 2 and 600
							// bytes, exLen is 120. It starts with a 4-byte id, a 2-byte contact
							// count and a 2-byte group count. Then groupNum × 47 bytes are
							// skipped, followed by an unread count and a phone-group count of 2
							// bytes each. With groupNum 2, the phone-group records begin at 8 + 94
							// + 4 = 106.
							int size = array.length;
							int size1 = cnt*240;
							int exLen = size - size1;

							if(exLen>0) {
								byte[] dataEx = null;
								try {
                                    Log.i("lujingang","special_notice_group_list_res exLen="+exLen);
									dataEx = new byte[exLen];
									System.arraycopy(array, size1, dataEx, 0, exLen);
								} catch (Exception e) {
                                    Log.i("lujingang","special_notice_group_list_res e="+e.toString()+e.getMessage());
                                    dataEx = null;
                                }
								if(dataEx!=null) {
								try {

									byte[] muIDBytes = new byte[4];
									byte[] contactNumBytes = new byte[2];
									System.arraycopy(dataEx, 0, muIDBytes, 0, 4);
									System.arraycopy(dataEx, 4, contactNumBytes, 0, 2);

									int contactNum = ByteUtil.bytesToShort(contactNumBytes, 0);

									byte[] groupNumBytes = new byte[2];
									System.arraycopy(dataEx, 4 + 2, groupNumBytes, 0, 2);
									int groupNum = ByteUtil.bytesToShort(groupNumBytes, 0);
									int len = 47 * groupNum;

									byte[] unreadMessageNumBytes = new byte[2];
									System.arraycopy(dataEx, 4 + 2 + 2 + len, unreadMessageNumBytes, 0, 2);
									int unReadMsgNum = ByteUtil.bytesToShort(unreadMessageNumBytes, 0);

									byte[] phoneGroupNumBytes = new byte[2];
									System.arraycopy(dataEx, 4 + 2 + 2 + len + 2, phoneGroupNumBytes, 0, 2);
									int phoneGroupNum = ByteUtil.bytesToShort(phoneGroupNumBytes, 0);

									// Each phone-group record is 73 bytes: id 4, alias 64, role 1
									// and time 4. The alias and role are set on the matching
									// receiver; an id not yet in the map gets a new empty
									// receiver.
									for (int i = 0; i < phoneGroupNum; i++) {
										byte[] noticeBoardBytes = new byte[4];
										byte[] noticeBoardNameBytes = new byte[64];
										byte[] noticeBoardRoleBytes = new byte[1];
										byte[] noticeBoardTimeBytes = new byte[4];
										int offset = 4 + 2 + 2 + len + 2 + 2;
										System.arraycopy(dataEx, offset + 73 * i, noticeBoardBytes, 0, 4);
										System.arraycopy(dataEx, offset + 73 * i + 4, noticeBoardNameBytes, 0, 64);
										System.arraycopy(dataEx, offset + 73 * i + 4 + 64, noticeBoardRoleBytes, 0, 1);
										System.arraycopy(dataEx, offset + 73 * i + 4 + 64 + 1, noticeBoardTimeBytes, 0, 4);

										String noticeGroupName = "" + new String(noticeBoardNameBytes);
										noticeGroupName = noticeGroupName.trim();
										int id = ByteUtil.bytesToInt(noticeBoardBytes, 0);
										NoticeReceiver receiver = specialGroupMap.get(id + "");
										if (receiver == null) {
											receiver = new NoticeReceiver();
											specialGroupMap.put(id + "", receiver);
										}
										Log.i("lujingang", "groupName=" + receiver.getGroupName() + "memberAlianName=" + noticeGroupName);
										receiver.setMemberAliasName(noticeGroupName);
										byte role_1 = noticeBoardRoleBytes[0];
                                        receiver.setMemberRole(role_1);
									}

								} catch (Exception e) {
                                }
								}
							}
							// The member store is rewritten from the final map.
							// SpecialNoticeDB().updateDB() runs once per service instance when
							// Constants.isUpdateDB is set.
							memberStore.clear();
							Iterator<String> iterator = specialGroupMap.keySet().iterator();

							final List<NoticeReceiver> noticeReceivers = new ArrayList<NoticeReceiver>();

							while(iterator.hasNext()) {
					            String key = iterator.next();

					            NoticeReceiver room = specialGroupMap.get(""+key);
					            if(room!=null)
					            	noticeReceivers.add(room);
							 }

							memberStore.saveAll(noticeReceivers);
							if(Constants.isUpdateDB&&!isDbUpdated){
				            	isDbUpdated = true;
				            	new SpecialNoticeDB().updateDB();
				            }
							// Member xml files whose base name is not a group id from the 240-byte
							// records are deleted: with files 12.xml and 40.xml and only group 12
							// listed, 40.xml is removed. Groups added only from the extension are
							// not in receiverMap, so their files are removed too.
							File file = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/group_members");
							if(file.exists()){
								File[] targetList = file.listFiles();
								List<String> targetPathList = new ArrayList<String> ();

								for(int i=0;i<targetList.length;i++){
									targetPathList.add(targetList[i].getName());
								}

								for(int i=0;i<targetPathList.size();i++){
									try {
										String path = targetPathList.get(i);
										String boardId = path.substring(0, path.indexOf(".xml"));
										String boardIdT = receiverMap.get(boardId);
										if(boardIdT==null){
											File deletePath = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/group_members/"+targetPathList.get(i));
											deletePath.delete();
										}
									} catch (Exception e) {
									}

								}
							}
                            // The notice screen gets code 3 and the main screen code 11 once the
                            // sync flag is cleared.
                            if(InternalNoticeActiviy.handler!=null){
                                Message msg = new Message();
                                msg.what=3;
                                InternalNoticeActiviy.handler.sendMessage(msg);
                            }
							isSpecialGroupSyncing = false;
							if(BusinessMainActivity.mainHandler!=null){
								BusinessMainActivity.mainHandler.sendEmptyMessage(11);
							}
							super.run();
						}
					}.start();

				}else if(msg.what==18){
					// Code 18 merges one receiver into the special or the internal map. A new id
					// is inserted as received. For a known id, the incoming object replaces the
					// old one but keeps the old name length and xml version, and the old timestamp
					// becomes its last timestamp.
					Bundle b = msg.getData();
					Log.i("lujingang","pecialGroupList.put add msg.what=18");
					NoticeReceiver noticeReceiver = (NoticeReceiver)(b.getSerializable("noticeReceiver"));
					if(noticeReceiver.isSpecial()){
						NoticeReceiver noticeReceiver1 = specialGroupMap.get(""+noticeReceiver.getId());
						if(noticeReceiver1==null) {
							specialGroupMap.put(""+noticeReceiver.getId(),noticeReceiver);
						}else{
							noticeReceiver.setGroupNameLength(noticeReceiver1.getGroupNameLength());
							noticeReceiver.setXmlVersion(noticeReceiver1.getXmlVersion());
							noticeReceiver.setLastTimestamp(noticeReceiver1.getTimestamp());
							specialGroupMap.put(""+noticeReceiver.getId(),noticeReceiver);
						}

					}else{
						NoticeReceiver noticeReceiver1 = internalGroupMap.get(""+noticeReceiver.getId());
						if(noticeReceiver1==null) {
							internalGroupMap.put(""+noticeReceiver.getId(),noticeReceiver);

						}else{
							noticeReceiver.setGroupNameLength(noticeReceiver1.getGroupNameLength());
							noticeReceiver.setXmlVersion(noticeReceiver1.getXmlVersion());
							noticeReceiver.setLastTimestamp(noticeReceiver1.getTimestamp());
							internalGroupMap.put(""+noticeReceiver.getId(),noticeReceiver);
						}

					}
					if(InternalNoticeActiviy.handler!=null){
						InternalNoticeActiviy.handler.sendEmptyMessage(1);
					}
				}else if(msg.what==19){

				}else if(msg.what==20){
					if(BusinessConfig.isSupportAlert){

						JniRequestSender.msgProxy.special_notice_group_list_req();
					}
				}else if(msg.what==21){

				}else if(msg.what==22){
					LogUtil.log("showIpservice 22","account_option_req");

					String brand = Build.BRAND;
					String systemVersion = Build.VERSION.RELEASE;

					final SharedPreferences debugSharedPref = BackGroundService.this.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);

					String res = Build.MODEL;
					byte[] userTokenBytes = new byte[20];
					if (res.getBytes().length > 20) {
						System.arraycopy(res.getBytes(), 0, userTokenBytes, 0, 20);
					} else {
						System.arraycopy(res.getBytes(), 0, userTokenBytes, 0, res.getBytes().length);
					}

					Log.i("lujingang", "new_meg_info_get_req");

					String checkListUrl = debugSharedPref.getString("checkListUrl", "");
					byte[] userPwdBytes = new byte[128];
					if (checkListUrl.getBytes().length > 128) {
						System.arraycopy(checkListUrl.getBytes(), 0, userPwdBytes, 0, 128);
					} else {
						System.arraycopy(checkListUrl.getBytes(), 0, userPwdBytes, 0, checkListUrl.getBytes().length);
					}

					byte[] xmlversion = new byte[24];
					String xmlversionStr = debugSharedPref.getString("xmlVersion", "");
					if (xmlversionStr.getBytes().length > 24) {
						System.arraycopy(xmlversionStr.getBytes(), 0, xmlversion, 0, 24);
					} else {
						System.arraycopy(xmlversionStr.getBytes(), 0, xmlversion, 0, xmlversionStr.getBytes().length);
					}

					byte[] brandBytes = new byte[20];
					if (brand != null) {
						if (brand.getBytes().length > 20) {
							System.arraycopy(brand.getBytes(), 0, brandBytes, 0, 20);
						} else {
							System.arraycopy(brand.getBytes(), 0, brandBytes, 0, brand.getBytes().length);
						}
					}
					byte[] systemBytes = new byte[20];
					if (systemVersion != null) {
						if (systemVersion.getBytes().length > 20) {
							System.arraycopy(systemVersion.getBytes(), 0, systemBytes, 0, 20);
						} else {
							System.arraycopy(systemVersion.getBytes(), 0, systemBytes, 0, systemVersion.getBytes().length);
						}
					}

					LogUtil.log("lujingang", "org_info_req backgroundservice1");

					// Code 22 ends by requesting organization info through org_info_req.
					JniRequestSender.msgProxy.org_info_req();
				} else if(msg.what==23){
					if(BusinessConfig.isSupportorganization){
						JniRequestSender.msgProxy.alert_group_list_req(0, null);
					}
				} else if(msg.what == 24){

				}else if(msg.what==25){

				}else if(msg.what == 26){
                    Log.i("lujingang","showAlertDialog1 "+(Constants.mContext!=null)+"MainActivity.isEnter="+BusinessMainActivity.isMainShowing);
				}else if(msg.what == 27){
					// Code 27 refreshes the open emergency list dialog with a new adapter over
					// messageList while alerts remain, and dismisses the dialog once the list is
					// empty.
					if (emergencyDialog != null && emergencyDialog.isShowing() && emergencyAdapter != null
							&& BusinessLoginActivity.messageList.size() > 0) {
						emergencyAdapter = new EmergencyAdapter(Constants.mContext, BusinessLoginActivity.messageList, false);
						Log.i("lujingang", "LoginActivity.emergencies.size=" + BusinessLoginActivity.messageList.size());
						if (emergencyListView != null) {
							emergencyListView.setAdapter(emergencyAdapter);
						}
					} else if (emergencyDialog != null && emergencyDialog.isShowing()) {
						emergencyDialog.dismiss();
					}
				}else if(msg.what == 28){
					Log.i("lujingang", "showIpservice handler 28" + BusinessMainActivity.isMainShowing);
					Intent intent = new Intent();
					// Codes 28, 31 and 30 send the app's exit broadcast with types 4, 1 and 8;
					// type 8 also carries the message entity.
					intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
					intent.putExtra("type", 4);
					sendBroadcast(intent);
				}

				if(msg.what == 30){
					MessageEntity messageEntity = (MessageEntity) msg.getData().getSerializable("messageEntity");
					Intent intent = new Intent();
					intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
					intent.putExtra("type", 8);
					intent.putExtra("messageEntity", messageEntity);
					sendBroadcast(intent);
				}else if(msg.what == 31){
					Intent intent = new Intent();
					intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
					intent.putExtra("type", 1);
					sendBroadcast(intent);
				}else if(msg.what == 32){
					// Code 32 ends alert feedback: it stops vibration and
					// ReceiverEmergencyService, clears their flags, and tells the report screen
					// with code 19.
					LogUtil.log("lujingang", "START_ALERT_SOUND_TIME_TASK timeout2");
					if (Constants.mContext != null) {
						LogUtil.log("lujingang", "START_ALERT_SOUND_TIME_TASK timeout3");
						if (VibrateService.isVibrating) {
							stopService(new Intent(BackGroundService.this, VibrateService.class));
						}
						stopService(new Intent(BackGroundService.this, ReceiverEmergencyService.class));
						ReceiverEmergencyService.running = false;
						VibrateService.isVibrating = false;
						if (ReportEmergencyActivity.messageHandler != null) {
							ReportEmergencyActivity.messageHandler.sendEmptyMessage(19);
						}
					}
				}

				super.handleMessage(msg);

		    }
	   };
        // Code 0 stops the alert sound and shows a non-cancelable notice. Its text is
        // emergency_str373 when arg1 is 3 and kick_off_info otherwise, and a notice already
        // showing is kept. The OK button posts code 1 with the same arg1 after 5 ms. Any code
        // other than 0 runs the exit path below.
        kickOffHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0){
                    TaskHandler.cancelTask(-1039);
                    stopService(new Intent(BackGroundService.this, ReceiverEmergencyService.class));
                    try{
                        if(kickOffDialog==null||!kickOffDialog.isShowing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
                            String title = Constants.mContext.getString(R.string.kick_off_info);
                            if(msg.arg1==3){
                                title= Constants.mContext.getString(R.string.emergency_str373);
                            }
                            final int kickOffReason = msg.arg1;
                            builder.setTitle(Constants.mContext.getString(R.string.ShowIPService_str1));
                            builder.setMessage(title).setCancelable(false);
                            builder.setPositiveButton(
                                    R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            if(kickOffHandler!=null){
                                                Message message = new Message();
                                                message.what=1;
                                                message.arg1=kickOffReason;
                                                kickOffHandler.sendMessageDelayed(message, 5);
                                            }
                                        }
                                    });

                            kickOffDialog = builder.create();
                            kickOffDialog.setCancelable(false);
                            kickOffDialog.show();
                        }
                    }catch (Exception e){

                    }
                }else{
                    TaskHandler.cancelTask(-1039);
                    stopService(new Intent(BackGroundService.this, ReceiverEmergencyService.class));
                    Log.i("lujingang","exit1");
                    // The exit path stops the alert sound and the sensor service, cancels all
                    // notifications unless the screen is locked, and resets the tab-switch and
                    // sensor flags before broadcasting.
                    if(BusinessLoginActivity.notificationManager!=null&&!Constants.isScreenLocaked) {
                        BusinessLoginActivity.notificationManager.cancelAll();
                        Log.i("lujingang","showNotification cancelAll2");
                    }
                    try {
                        if (ReceiverEmergencyService.running) {
                            Intent in = new Intent(BackGroundService.this, ReceiverEmergencyService.class);
                            stopService(in);
                        }
                    } catch (Exception e) {

                    }
                    if (BusinessMainActivity.isSensorServiceRunning) {
                        stopService(new Intent(BackGroundService.this, Sensir.class));
                        BusinessMainActivity.isSensorServiceRunning = false;
                    }
                    ReportEmergencyActivity.tabSwitchPending = false;
                    BusinessMainActivity.isSensorServiceRunning = false;
                    Log.i("lujingang","exit2");
                    // Reason 3 sends exit type 3 and, when the roster period or students screen is
                    // current, tells it through code 27 or 14. Other reasons send type 1. This
                    // service stops itself only for type 1, and only when
                    // BusinessMainActivity.keepService is false.
                    int type =1;
                    if(msg.arg1==3){
                        type=3;
                        if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity){
                            if (PeriodActivity.messageHandler != null) {
                                PeriodActivity.messageHandler.sendEmptyMessage(27);
                            }
                        }else if(Constants.mContext!=null&&Constants.mContext instanceof StudentsActivity){
                            if (StudentsActivity.messageHandler != null) {
                                StudentsActivity.messageHandler.sendEmptyMessage(14);
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
                    intent.putExtra("type", type);
                    sendBroadcast(intent);
                    if(type!=3&&!BusinessMainActivity.keepService){
                        Intent intent1 = new Intent(BackGroundService.this,BackGroundService.class);
                        stopService(intent1);
                    }

                }
            }
        };
	}

		/**
		 * Reads one Java-serialized object from the bytes. The caller must cast the result, and
		 * bytes that do not hold a serialized object make it throw.
		 */
		public Object deserializeObject(byte[] b) throws Exception{
			ObjectInputStream objectInputStream=new ObjectInputStream(new ByteArrayInputStream(b));
			Object object=objectInputStream.readObject();
			objectInputStream.close();
			return object;
		}

	/**
	 * Vibrates once for 1000 ms; a missing vibrator or a denied permission is ignored.
	 */
	public void vibrateDevice() {
		try{
			((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(1000L);
		}catch(Exception e){}

	  }

	/**
	 * Reports whether the launcher package name from BadgeUtil matches one of six fixed package
	 * names. An empty or null name gives false.
	 */
	public boolean isMiuiLauncher(){
		BadgeUtil badgeUtil = new BadgeUtil();
        String launcher = badgeUtil.getLauncherName(getApplicationContext());
        List<String> lancherNames = Arrays.asList(
        "com.miui.miuilite",
        "com.miui.home",
        "com.miui.miuihome",
        "com.miui.miuihome2",
        "com.miui.mihome",
        "com.miui.mihome2");

        if (TextUtils.isEmpty(launcher)) {
            return false;
        }

        for (String name: lancherNames) {
            if (name.equals(launcher)) {
                return true;
            }
        }

        return false;
	}
	/**
	 * Builds one UserInfo per 8-byte id from the start of the array, so cnt 3 reads bytes 0 to 23.
	 * Id 0 is named Administrator and every other id gets an empty name. When a context exists,
	 * the group's members for the current account are deleted and replaced as a whole; errors are
	 * swallowed.
	 */
	public void saveAccountMembers(int cnt,byte[] array,String account){
		List<UserInfo> memberList = new ArrayList<UserInfo>();

		UserInfo member ;
		for(int i=0;i<cnt;i++){
			member = new UserInfo();

			byte[] userIdBytes = new byte[8];
			System.arraycopy(array, i * 8, userIdBytes, 0, 8);
			long sNum = ByteUtil.byteToLong(userIdBytes);
			member.setUserId(sNum);

			if(sNum==0){
				member.setName("Administrator");
			}else{
				member.setName("");
			}

			memberList.add(member);
		}
		try {
			if(Constants.mContext!=null){
				GroupMemberDao3 store = new GroupMemberDao3();

				store.deleteMembers(Constants.account,account);
				store.saveMembers(memberList, Constants.account, account);
			}
		} catch (Exception e) {
		}

	}


    /**
     * 显示前台服务通知
     */
    public void showBackgroundNotification() {

        // Refreshes the launcher badge on every call. Then it returns early when the app is
        // inactive or has no context, clearing isForegroundStarted without calling stopForeground.
        try {

            int unReadCnt;
            if(!Constants.isOffline){
                unReadCnt=getUnreadCount();
            }else{
                unReadCnt=0;
            }
            MyBadgeUtil.updateBadgeCount(this, unReadCnt);

            if(!Constants.isActive || Constants.mContext==null){
                if(isForegroundStarted){
                    isForegroundStarted = false;
                }
                return;
            }

            // Marks the app as in the background and resets the system-info counter. The
            // foreground notification is built only while isForegroundStarted is false; a message
            // notification posted earlier sets that flag and suppresses it until
            // clearBackgroundState runs.
            JNIMsgProxy.sysInfoCount = 0 ;
            Constants.isApplicationBackGround = true;
                if (!isForegroundStarted) {
                    try {
                        if (Constants.mContext instanceof BusinessMainActivity && !isBadgeShown) {
                            isBadgeShown = true;
                            TaskHandler.cancelTask(-1021);
                            TaskHandler.startTask(-1021);
                        }
                    }catch (Exception e){

                    }
                    if(Constants.mContext!=null) {
                        if (Constants.mContext instanceof BusinessMainActivity) {
                            TaskHandler.startTask(-1021);
                        }

                        Intent intent = new Intent(Constants.mContext, Constants.mContext.getClass());
                        if (Constants.mContext instanceof MeActivity || Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity || Constants.mContext instanceof MyiPassWebViewActivity || Constants.mContext instanceof FastAlertActivity) {
                            intent = new Intent(Constants.mContext, MainActivity.class);
                            intent.putExtra("isStartMain", true);
                        }
                        intent.putExtra("flag", 1);
                        String login_str2 = getResources().getString(R.string.login_str2);
                        long when = System.currentTimeMillis();

                        if (Constants.mContext != null && Constants.mContext instanceof RestartMainProcessService) {
                            intent = new Intent(Constants.mContext, LoginActivity.class);
                            intent.putExtra("flag", 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel("channel_forground2", "JalsaTec", NotificationManager.IMPORTANCE_DEFAULT);
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            try {
                                nm.deleteNotificationChannel("channel_1");
                                nm.deleteNotificationChannel("channel_forground");
                            } catch (Exception e) {

                            }
                            channel.setShowBadge(false);
                            channel.setSound(null, null);
                            nm.createNotificationChannel(channel);
                        }

                        // A tap on the custom fast-alert layouts opens MainActivity with
                        // isNeedShowLeft, while a tap on the plain notification uses the
                        // contentIntent chosen above.
                        Intent bigIntent;
                        bigIntent = new Intent(Constants.mContext, MainActivity.class);
                        bigIntent.putExtra("isNeedShowLeft", true);
                        PendingIntent bigContentIntent = PendingIntent.getActivity(getApplicationContext(), 0, bigIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_fast_alert_layout);
                        mRemoteViews.setOnClickPendingIntent(R.id.notification_view, bigContentIntent);

                        RemoteViews bigView = new RemoteViews(getPackageName(), R.layout.notification_fast_alert_layout);
                        bigView.setOnClickPendingIntent(R.id.notification_view, bigContentIntent);

                        RemoteViews contentViewMini = new RemoteViews(getPackageName(), R.layout.notification_fast_alert_small_layout);
                        contentViewMini.setOnClickPendingIntent(R.id.notification_view, bigContentIntent);

                        new Notification();
                        Notification notifi;

                        Notification.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder = new Notification.Builder(getApplicationContext(), "channel_forground2");
                        } else {
                            builder = new Notification.Builder(getApplicationContext());
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
                        } else {
                            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
                        }

                        // With the fast-alert option, the notification carries the custom views.
                        // On API 24 and later they are set through the builder; older releases
                        // assign the content views on the builder or on the built notification.
                        if (MainActivity.isShowFastAlert()) {
                            builder.setContentTitle(getResources().getString(com.huawei.hms.stats.R.string.app_name));
                            builder.setContentText(login_str2);
                            builder.setTicker(login_str2);

                            builder.setWhen(when);

                            builder.setContentIntent(contentIntent);

                            builder.setSound(null);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                                    builder.getNotification().contentView = contentViewMini;

                                } else {
                                    builder.setContent(mRemoteViews);
                                    builder.build().bigContentView = bigView;

                                }
                            } else {
                                builder.setCustomContentView(mRemoteViews);
                                builder.setCustomBigContentView(bigView);
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                notifi = builder.getNotification();
                                notifi.contentView = contentViewMini;

                            } else {
                                notifi = builder.build();
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    notifi.bigContentView = mRemoteViews;
                                }
                            }
                            notifi.flags |= Notification.FLAG_AUTO_CANCEL;
                            notifi.flags |= Notification.FLAG_NO_CLEAR;
                            notifi.flags |= Notification.FLAG_FOREGROUND_SERVICE;

                        } else {
                            builder.setContentTitle(getResources().getString(com.huawei.hms.stats.R.string.app_name));
                            builder.setContentText(login_str2);
                            builder.setTicker(login_str2);

                            builder.setWhen(when);

                            builder.setContentIntent(contentIntent);

                            builder.setSound(null);

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                notifi = builder.getNotification();
                            } else {
                                notifi = builder.build();
                            }
                            notifi.flags |= Notification.FLAG_AUTO_CANCEL;
                            notifi.flags |= Notification.FLAG_NO_CLEAR;
                            notifi.flags |= Notification.FLAG_FOREGROUND_SERVICE;
                        }


                        // startForeground with id 2 runs when the background icon is enabled. With
                        // the icon disabled it runs only on API 19 to 24, followed by
                        // CancelNoticeService. On other versions with the icon disabled the
                        // service is not promoted, although isForegroundStarted is still set.
                        try {
                            if (!isForegroundStarted) {
                                isForegroundStarted = true;
                                if (Constants.SHOW_BACKGROUND_JALSATEC_ICON) {
                                    startForeground(2, notifi);
                                } else if (!Constants.SHOW_BACKGROUND_JALSATEC_ICON && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    startForeground(2, notifi);
                                    Intent n = new Intent(getApplicationContext(), CancelNoticeService.class);
                                    startService(n);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Constants.isStop becomes true only on this first pass; later calls made
                    // while isForegroundStarted is true leave it unchanged.
                    Constants.isStop  = true;
                    return;
                }

        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * 清除后台相关的状态
     */
    public void clearBackgroundState(){
        // Undoes showBackgroundNotification when the app returns; the badge task is cancelled if
        // it was started.
        try {
            if (isBadgeShown) {
                isBadgeShown = false;
                TaskHandler.cancelTask(-1021);
            }
        }catch (Exception e){

        }
        try{
            // While offline, the background login delay becomes 3 × 60 × 1000 = 180000 ms and the
            // auth counter resets. With a network available and not both kick flags set, task
            // -1003 is restarted and the BG_LOGIN_TIMER event fires at once when a context exists.
            if(Constants.isOffline) {
                TaskHandler.backgroundLoginDelayTime = 3 * 60 * 1000;
                JNIMsgProxy.autherInCount = 0;
                boolean isConnectNetWork=NetworkAddressUtil.getInstance().isNetworkAvailable();
                LogUtil.log("backgroundservice","oldAppIsBackground="+appInBackground+"isOffline="+Constants.isOffline+"isConnectNetWork="+isConnectNetWork);
                if(isConnectNetWork&&Constants.isOffline&&(!JNIMsgProxy.isKickOff||!JNIMsgProxy.isKicked)&&Constants.isOffline) {

                    TaskHandler.cancelTask(-1003);
                    TaskHandler.startTask(-1003);
                    if(Constants.mContext!=null){
                        new TimerEventHandler().handleTimerEvent(TimerEventCodes.BG_LOGIN_TIMER);
                    }
                }
            }
            try {
                // All notifications are cleared unless the screen is locked. The foreground
                // notification is then removed only if this service entered the foreground, and
                // isStop is reset.
                if(Constants.mContext!=null&&!Constants.isScreenLocaked) {
                    NotificationManager nm = (NotificationManager) Constants.mContext.getSystemService(NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    Log.i("lujingang","showNotification cancelAll3");
                }
            }catch (Exception e){

            }

            TaskHandler.cancelTask(-1021);

            if(isForegroundStarted){

                stopForeground(true);
                isForegroundStarted = false;

            }
			Constants.isStop  = false;

        }catch(Exception e){

        	e.printStackTrace();
        }

    }

    /**
     * Adds the unprocessed applications from ApplyDao to per-group counts from the account's
     * unread_info preferences. For each non-channel group in NoticeGroupsActivity.groupList, it
     * adds the count stored under the group id, the sys_group_unread_ count and
     * getUnreadReunificationCount. Channel groups add nothing.
     */
    public static int getUnreadCount(){

        int unreadCount = (int)new ApplyDao().countUnprocessed();

        int smsUnreadCount = 0;

        int phoneCountAll = 0;

        SharedPreferences unreaded_prefs;
        boolean specialChannel = false;
        try {
            unreaded_prefs = MyApplication.getInstance().getSharedPreferences(Constants.account+"unread_info", Activity.MODE_PRIVATE);
        }catch (Exception e){
            return 0;
        }
        try {
            for(int i=0;i<NoticeGroupsActivity.groupList.size();i++){
                GroupEntity mGroup = NoticeGroupsActivity.groupList.get(i);
                if(!mGroup.isChannel()) {
                    long groupId = mGroup.getId();
                    int sys_group_unread = unreaded_prefs.getInt("sys_group_unread_" + groupId, 0);
                    int phoneCount = unreaded_prefs.getInt("" + groupId, 0);
                    phoneCountAll += phoneCount+sys_group_unread;
                    Log.i("lujingang", "sys_group_unread=" + sys_group_unread + "count=" + phoneCount);
                    phoneCountAll += getUnreadReunificationCount(groupId + "");
                }else{
                    if(!specialChannel){
                        if(unreaded_prefs.getInt("channel_"+mGroup.getId(),0)>0){
                            specialChannel = true;
                        }
                    }
                }
            }
            // Notice counts are added only when the business main screen shows and organizations
            // are supported: plain and sync counts for both maps when notices are supported, plus
            // the unread alerts. For example, 2 applications, one group with 3 + 1 + 0, two notice
            // counts and one unread alert give 2 + 4 + 3 = 9. On an exception the method returns
            // whatever was summed so far.
            phoneCountAll = unreadCount+phoneCountAll;
            if(BusinessMainActivity.isMainShowing&&BusinessConfig.isSupportorganization){
                if(BusinessConfig.isSupportNotice){
                    SharedPreferences boardMessage = Constants.mContext.getSharedPreferences("new_notice_count"+Constants.account, Context.MODE_PRIVATE);
                    Iterator<String> iterator = internalGroupMap.keySet().iterator();

                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        smsUnreadCount = smsUnreadCount + boardMessage.getInt(""+key, 0);
                        smsUnreadCount = smsUnreadCount + boardMessage.getInt("syn_unread_count_"+key, 0);
                    }

                    iterator = specialGroupMap.keySet().iterator();

                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        smsUnreadCount = smsUnreadCount + boardMessage.getInt("special_"+key, 0);
                        smsUnreadCount = smsUnreadCount + boardMessage.getInt("syn_unread_count_special_"+key, 0);
                    }
                }
                smsUnreadCount = smsUnreadCount+MainActivity.unreadAlertList.size();

            }
        }catch (Exception e){

        }

        return phoneCountAll+smsUnreadCount;
    }


    /**
     * 未读reunification数
     * @param groupId
     * @return
     */
    public static int getUnreadReunificationCount(String groupId){
        // Sums seven per-group counters stored under the group id with suffixes _1 to _7 in the
        // account's unread_reunification preferences; absent keys count as 0. Group 12 with 12_1 =
        // 2 and 12_4 = 1 gives 3.
        SharedPreferences reunification_unread = MyApplication.getInstance().getSharedPreferences(Constants.account+"unread_reunification", Activity.MODE_PRIVATE);
        int reunification_unread_N = reunification_unread.getInt(groupId+"_1",0);
        int reunification_unread_C = reunification_unread.getInt(groupId+"_2",0);
        int reunification_unread_E = reunification_unread.getInt(groupId+"_3",0)+reunification_unread.getInt(groupId+"_4",0)+reunification_unread.getInt(groupId+"_5",0);
        int reunification_unread_A = reunification_unread.getInt(groupId+"_6",0)+reunification_unread.getInt(groupId+"_7",0);
        Log.i("lujingang","MainActivity unread1="+reunification_unread_N+"unread2="+reunification_unread_C+"unread3="+reunification_unread_E+"unread4="+reunification_unread_A);
        int unread =reunification_unread_N+reunification_unread_C+reunification_unread_E+reunification_unread_A;

        return unread;
    }

	/**
	 * Binding is not supported; clients work through start intents and the static handlers.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
