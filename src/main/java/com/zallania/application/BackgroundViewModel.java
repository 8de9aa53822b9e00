/*
 * Turns events from other parts of the app into notifications, dialogs, alert sounds, vibration,
 * parsed records, database writes and exit broadcasts. The constructor builds a set of Handlers
 * and stores them in static fields, so code that never holds the instance can still post to them;
 * each handler picks its action from the message's what code. The handlers share static state: the
 * internal and special notice group maps, the pending notices, the stack of released alerts, the
 * pop-up queue and flags read from Constants and the activity classes. Each handler field stays
 * null until the constructor has run, so posts made earlier are lost.
 */
package com.zallania.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.AndroidViewModel;

import badger.BadgeUtil;

import com.jalsatec.alarm.myservice.NotificationChannelFactory;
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
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.DisasterOperatedDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.db.PopUpTemplateDB;
import com.zallania.android.mobile_emergency.app.db.SpecialNoticeDB;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.entity.ReportInfo;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.android.mobile_emergency.app.service.AlertSoundPlayer;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.android.mobile_emergency.app.service.NoticeListDao;
import com.zallania.android.mobile_emergency.app.utils.AppSettings;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.VideoPlayerActivity;
import com.zallania.jalsatec.broadcastreceiver.NotificationReceiver;
import com.zallania.jalsatec.dialog.MyGlobalMessageDialog;
import com.zallania.jalsatec.dialog.MyReleaseAlertDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.StringPair;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.service.MessageSoundPlayer;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.MyBadgeUtil;
import com.zallania.sipjni.JniRequestSender;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import logging.DebugLog;
import logging.Logger;
import com.zallania.jalsatec.handler.task.TaskHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler is created with the no-argument Handler constructor, so all of them run on the
 * looper of the thread that builds this model. That thread must already have a Looper. Most
 * members are static, so several screens and services share one copy of the group maps and the
 * queues.
 */
public class BackgroundViewModel extends AndroidViewModel {
    /** The model MyApplication made (one per process). */
    public static BackgroundViewModel instance;

    /**
     * The order matters. instance is published first. init() then builds the handlers, which start
     * a replay thread that posts to emergencyHandler. notificationHandler is built last. Because
     * every handler runs on this thread's looper, those replayed messages are handled only after
     * the constructor returns, and by then notificationHandler is set.
     */
    public BackgroundViewModel(Application application) {
        super(application);
        instance = this;
        this.application = application;
        init();
        // Notification builder keyed by what: 1 for a chat MessageEntity, 2 and 6 to bring
        // AlphaActivity forward, 3 for an alert or release SortableEntry, 7 for plain text under a
        // type code. Codes 4 and 5 do nothing. Every notification built here posts under id 1, so
        // each one replaces the one before it.
        notificationHandler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The tap target is taken from Constants.mContext.getClass(). With no current
                    // screen there is nothing to aim the intent at, so the message makes no
                    // notification at all.
                    if (Constants.mContext == null) {
                        return;
                    } else {
                        MessageEntity messageEntity = (MessageEntity) msg.getData().getSerializable("messageEntity");
                        // Messages whose sender id equals the user's own short number are echoes
                        // of the user's own sends and are dropped.
                        if (messageEntity != null && messageEntity.getSenderId() == Constants.shortNum) {
                            return;
                        }

                        // Report messages (type 18) with report action 0 stop here. Actions 1 to 7
                        // go on to the type-18 branch below, which picks a label from the report
                        // JSON.
                        if (messageEntity.getReportAction() == 0 && messageEntity.getMessageType() == 18) {
                            return;
                        }

                        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

                        // By default a tap reopens the class of the current screen. When the
                        // current screen is one of the five listed, the tap goes to MainActivity
                        // with isStartMain instead.
                        Intent intent = new Intent(Constants.mContext, Constants.mContext.getClass());
                        if (Constants.mContext instanceof MeActivity || Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity || Constants.mContext instanceof MyiPassWebViewActivity || Constants.mContext instanceof FastAlertActivity) {
                            intent = new Intent(Constants.mContext, MainActivity.class);
                            intent.putExtra("isStartMain", true);
                        }
                        // Group types 1, 2 and 3 build the same intent: MainActivity with
                        // isStartMain plus group_id and group_type in the extras, so the main
                        // screen can open that group. Any other group type keeps the intent chosen
                        // above.
                        if (messageEntity.getGroupType() == 1) {
                            intent = new Intent(Constants.mContext, MainActivity.class);
                            intent.putExtra("isStartMain", true);
                            Bundle bundle = new Bundle();
                            bundle.putLong("group_id", messageEntity.getGroupId());
                            bundle.putInt("group_type", messageEntity.getGroupType());
                            intent.putExtras(bundle);
                        } else if (messageEntity.getGroupType() == 2) {
                            intent = new Intent(Constants.mContext, MainActivity.class);
                            intent.putExtra("isStartMain", true);
                            Bundle bundle = new Bundle();
                            bundle.putLong("group_id", messageEntity.getGroupId());
                            bundle.putInt("group_type", messageEntity.getGroupType());
                            intent.putExtras(bundle);
                        } else if (messageEntity.getGroupType() == 3) {
                            intent = new Intent(Constants.mContext, MainActivity.class);
                            intent.putExtra("isStartMain", true);
                            Bundle bundle = new Bundle();
                            bundle.putLong("group_id", messageEntity.getGroupId());
                            bundle.putInt("group_type", messageEntity.getGroupType());
                            intent.putExtras(bundle);
                        }

                        // Type 117 throws away the group-based intent. The five listed screens
                        // still go to MainActivity. Any other screen gets an intent for its own
                        // class, built on the application context.
                        if (messageEntity.getMessageType() == 117) {
                            if (Constants.mContext != null) {
                                if (Constants.mContext instanceof MeActivity || Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity || Constants.mContext instanceof MyiPassWebViewActivity || Constants.mContext instanceof FastAlertActivity) {
                                    intent = new Intent(Constants.mContext, MainActivity.class);
                                    intent.putExtra("isStartMain", true);
                                } else {
                                    intent = new Intent(MyApplication.getInstance(), Constants.mContext.getClass());
                                }
                            }
                        }

                        // flag=1 is added to whichever intent was picked, for every message type.
                        intent.putExtra("flag", 1);

                        // Most branches below append to this "sender: " prefix. Types 109, 18 and
                        // some 117 cases assign showText outright, so the sender name does not
                        // appear. Types or subtypes that match no inner case keep only the prefix.
                        String showText = messageEntity.getSenderName() + ": ";

                        // For map shares (subtype 22 or 23) the [%1] placeholder is filled with
                        // map_name. getString throws when a key is missing, and information is
                        // read after map_name. So if only information is missing, the map name is
                        // still kept. A bad JSON string leaves description empty, and [%1] is
                        // replaced by nothing.
                        if (messageEntity.getMessageType() == 1 && (messageEntity.getSubType() == 22 || messageEntity.getSubType() == 23)) {
                            String description = "";
                            try {
                                JSONObject jsonObject = new JSONObject(messageEntity.getMapShareJson());
                                description = jsonObject.getString("map_name");
                                String information = jsonObject.getString("information");
                                long mapShareId = jsonObject.getLong("map_share_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (messageEntity.getSubType() == 22) {
                                showText += (application.getString(R.string.ChatActivity_str101).replace("[%1]", description));
                            } else if (messageEntity.getSubType() == 23) {
                                showText += (application.getString(R.string.ChatActivity_str102).replace("[%1]", description));
                            }
                        } else if (messageEntity.getMessageType() == 110) {
                            if (messageEntity.getRevisionType() == 1) {
                                showText += "[" + application.getString(R.string.NoticeGroupAdapter_str3) + " " + messageEntity.getRevisionName() + "]";
                            } else {
                                showText += "[" + application.getString(R.string.NoticeGroupAdapter_str5) + " " + messageEntity.getRevisionName() + "]";
                            }
                        } else if (messageEntity.getMessageType() == 111) {
                            if (messageEntity.getRevisionType() == 1) {
                                showText += "[" + application.getString(R.string.NoticeGroupAdapter_str4) + " " + messageEntity.getRevisionName() + "]";
                            } else {
                                showText += "[" + application.getString(R.string.NoticeGroupAdapter_str6) + " " + messageEntity.getRevisionName() + "]";
                            }
                        } else if (messageEntity.getMessageType() == 103) {
                            // Types 103 and 105 show a bracketed label followed by the task name.
                            showText += "[" + application.getString(R.string.background_msg_show_str1) + " " + messageEntity.getTaskName() + "]";
                        } else if (messageEntity.getMessageType() == 107) {
                            // Type 107 looks in edit_info for the entry whose assignee_user_id
                            // equals the user's own short number and takes its edit_type. Only
                            // edit_type 1 picks str108. Any other value, including no matching
                            // entry (type stays 0), picks str110. Any parse error leaves just
                            // "sender: ".
                            try {
                                String editInfo = messageEntity.getTaskJson();
                                Logger.log("lujingang", "CHAT_MESSAGE_TYPE_TASKM_ASSIGNEE_EDIT_INFO=" + editInfo);
                                JSONObject object = new JSONObject(editInfo);
                                JSONArray array = object.getJSONArray("edit_info");
                                int type = 0;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject postion = array.getJSONObject(i);
                                    if (postion.getLong("assignee_user_id") == Constants.shortNum) {
                                        type = postion.getInt("edit_type");
                                        break;
                                    }
                                }
                                if (type == 1) {
                                    showText += (application.getString(R.string.ChatActivity_str108).replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getTaskDetail()));
                                } else {
                                    showText += (application.getString(R.string.ChatActivity_str110).replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getTaskDetail()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (messageEntity.getMessageType() == 109) {
                            // Type 109 replaces the whole text, so no sender prefix is shown. [%1]
                            // and [%2] are filled with the task name and task detail.
                            showText = application.getString(R.string.ChatActivity_str109).replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getTaskDetail());
                        } else if (messageEntity.getMessageType() == 104) {
                            // submit_action 0, 1 and 2 each pick one of three templates, with [%1]
                            // as the task name and [%2] as the task detail. Any other value
                            // appends nothing. A parse error is printed and leaves only the sender
                            // prefix.
                            try {
                                String change = new String(messageEntity.getTaskJson());
                                JSONObject object = new JSONObject(change);
                                int type = object.getInt("submit_action");
                                String s1 = application.getText(R.string.ChatActivity_str105).toString();
                                String s2 = application.getText(R.string.ChatActivity_str106).toString();
                                String s3 = application.getText(R.string.ChatActivity_str107).toString();
                                if (type == 0) {
                                    showText += (s1.replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getTaskDetail()));
                                } else if (type == 1) {
                                    showText += (s2.replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getTaskDetail()));
                                } else if (type == 2) {
                                    showText += (s3.replace("[%1]", messageEntity.getTaskName()).replace("[%2]", messageEntity.getTaskDetail()));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (messageEntity.getMessageType() == 105) {
                            showText += "[" + application.getString(R.string.background_msg_show_str2) + " " + messageEntity.getTaskName() + "]";
                        } else if (messageEntity.getMessageType() == 100) {
                            // Check-in types 100, 106, 101 and 102 all read check_in_subject from
                            // the check-in JSON. If the key is missing or the JSON is bad, the
                            // exception is swallowed and the template gets an empty subject. The
                            // four types differ only in the template used.
                            String subject = "";
                            try {
                                String json = messageEntity.getCheckInJson();
                                JSONObject jsonObject = new JSONObject(json);
                                subject = jsonObject.getString("check_in_subject");
                            } catch (Exception e) {
                            }
                            showText += (application.getString(R.string.ChatActivity_str88).replace("[%1]", subject));
                        } else if (messageEntity.getMessageType() == 106) {
                            String subject = "";
                            try {
                                String json = messageEntity.getCheckInJson();
                                JSONObject jsonObject = new JSONObject(json);
                                subject = jsonObject.getString("check_in_subject");
                            } catch (Exception e) {
                            }
                            showText += (application.getString(R.string.ChatActivity_str100).replace("[%1]", subject));
                        } else if (messageEntity.getMessageType() == 101) {
                            String subject = "";
                            try {
                                String json = messageEntity.getCheckInJson();
                                JSONObject jsonObject = new JSONObject(json);
                                subject = jsonObject.getString("check_in_subject");
                            } catch (Exception e) {
                            }
                            showText += (application.getString(R.string.ChatActivity_str89).replace("[%1]", subject));
                        } else if (messageEntity.getMessageType() == 102) {
                            String subject = "";
                            try {
                                String json = messageEntity.getCheckInJson();
                                JSONObject jsonObject = new JSONObject(json);
                                subject = jsonObject.getString("check_in_subject");
                            } catch (Exception e) {
                            }
                            showText += (application.getString(R.string.ChatActivity_str111).replace("[%1]", subject));
                        } else if (messageEntity.getMessageType() == 113) {
                            String subject = "";
                            try {
                                String json = messageEntity.getCheckInJson();
                                JSONObject jsonObject = new JSONObject(json);
                                subject = jsonObject.getString("muster_subject");
                            } catch (Exception e) {
                            }

                            String showSubject = !subject.equals("") ? subject : messageEntity.getContent();
                            showText += (application.getString(R.string.muster_str93).replace("[%1]", showSubject));
                        } else if (messageEntity.getMessageType() == 114) {
                            String subject = "";
                            try {
                                String json = messageEntity.getCheckInJson();
                                JSONObject jsonObject = new JSONObject(json);
                                subject = jsonObject.getString("muster_subject");
                            } catch (Exception e) {
                            }
                            showText += (application.getString(R.string.muster_str94).replace("[%1]", subject));
                        } else if (messageEntity.getMessageType() == 115) {
                            String subject = "";
                            try {
                                String json = messageEntity.getCheckInJson();
                                JSONObject jsonObject = new JSONObject(json);
                                subject = jsonObject.getString("muster_subject");
                            } catch (Exception e) {
                            }
                            showText += (application.getString(R.string.muster_str95).replace("[%1]", subject));
                        } else if (messageEntity.getMessageType() == 4) {
                            if (messageEntity.isEdited()) {
                                showText += application.getString(R.string.notice_str227);
                            } else {
                                showText += application.getString(R.string.notice_str127);
                            }
                        } else if (messageEntity.getMessageType() == 2) {
                            if (messageEntity.isEdited()) {
                                showText += application.getString(R.string.notice_str228);
                            } else {
                                showText += application.getString(R.string.notice_str128);
                            }
                        } else if (messageEntity.getMessageType() == 3) {
                            if (messageEntity.isEdited()) {
                                showText += application.getString(R.string.notice_str229);
                            } else {
                                showText += application.getString(R.string.notice_str129);
                            }
                        } else if (messageEntity.getMessageType() == 5) {
                            showText += application.getString(R.string.notice_str130);
                        } else if (messageEntity.getMessageType() == 7) {
                            showText += application.getString(R.string.notice_str152);
                        } else if (messageEntity.getMessageType() == 18) {
                            // Type 18 reads report_tpl_type from a JSON object whose key depends
                            // on report action 1 to 7. An action outside that range, or a parse
                            // error, leaves the value at 0. A value of 0 shows str7 and any other
                            // value shows str8. Both replace the text, so the sender name is
                            // dropped.
                            int report_tpl_type = 0;
                            try {
                                if (messageEntity.getReportAction() == 1) {
                                    JSONObject jsonObject = new JSONObject(messageEntity.getReportJson()).getJSONObject("report_new");
                                    report_tpl_type = jsonObject.getInt("report_tpl_type");
                                } else if (messageEntity.getReportAction() == 2) {
                                    JSONObject jsonObject = new JSONObject(messageEntity.getReportJson()).getJSONObject("report_open");
                                    report_tpl_type = jsonObject.getInt("report_tpl_type");
                                } else if (messageEntity.getReportAction() == 3) {
                                    JSONObject jsonObject = new JSONObject(messageEntity.getReportJson()).getJSONObject("report_comment");
                                    report_tpl_type = jsonObject.getInt("report_tpl_type");
                                } else if (messageEntity.getReportAction() == 4) {
                                    JSONObject jsonObject = new JSONObject(messageEntity.getReportJson()).getJSONObject("report_close");
                                    report_tpl_type = jsonObject.getInt("report_tpl_type");
                                } else if (messageEntity.getReportAction() == 5) {
                                    JSONObject jsonObject = new JSONObject(messageEntity.getReportJson()).getJSONObject("report_forward_to");
                                    report_tpl_type = jsonObject.getInt("report_tpl_type");
                                } else if (messageEntity.getReportAction() == 6) {
                                    JSONObject jsonObject = new JSONObject(messageEntity.getReportJson()).getJSONObject("report_forward_from");
                                    report_tpl_type = jsonObject.getInt("report_tpl_type");
                                } else if (messageEntity.getReportAction() == 7) {
                                    JSONObject jsonObject = new JSONObject(messageEntity.getReportJson()).getJSONObject("report_escalation_from");
                                    report_tpl_type = jsonObject.getInt("report_tpl_type");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                report_tpl_type = 0;
                            }
                            if (report_tpl_type == 0) {
                                showText = application.getString(R.string.NoticeGroupAdapter_str7);
                            } else {
                                showText = application.getString(R.string.NoticeGroupAdapter_str8);
                            }
                        } else if (messageEntity.getMessageType() == 17) {
                            if (messageEntity.getSubType() == 1) {
                                showText += application.getString(R.string.notice_str219);
                            } else if (messageEntity.getSubType() == 2) {
                                showText += application.getString(R.string.notice_str220);
                            } else if (messageEntity.getSubType() == 5) {
                                showText += messageEntity.getContent().trim();
                            }
                        } else if (messageEntity.getMessageType() == 15) {
                            if (messageEntity.getRosterType() == 0) {
                                if (messageEntity.getSubType() == 3) {
                                    showText += "[" + application.getString(R.string.notice_str222) + " " + messageEntity.getRosterName() + "]";
                                } else if (messageEntity.getSubType() == 4) {
                                    showText += "[" + application.getString(R.string.notice_str223) + " " + messageEntity.getRosterName() + "]";
                                }
                            } else if (messageEntity.getRosterType() == 1) {
                                if (messageEntity.getSubType() == 3) {
                                    showText += "[" + application.getString(R.string.notice_str235) + " " + messageEntity.getRosterName() + "]";
                                } else if (messageEntity.getSubType() == 4) {
                                    showText += "[" + application.getString(R.string.notice_str236) + " " + messageEntity.getRosterName() + "]";
                                }
                            }
                        } else if (messageEntity.getMessageType() == 31) {
                            if (messageEntity.getSubType() == 13) {
                                String content = messageEntity.getContent().trim();
                                if (content.trim().equals("")) {
                                    showText += application.getString(R.string.REUNIFY_notice_str230);
                                } else {
                                    showText += application.getString(R.string.REUNIFY_notice_str230) + ": " + content;
                                }
                            } else if (messageEntity.getSubType() == 14) {
                                showText += application.getString(R.string.REUNIFY_notice_str231);
                            }
                        } else {
                            if (messageEntity.getSubType() == 18 || messageEntity.getSubType() == 17) {
                                String subject = "";
                                try {
                                    subject = new JSONObject(messageEntity.getSubjectJson()).getString("subject");
                                } catch (Exception e) {
                                }
                                showText += subject;
                            } else if (messageEntity.getSubType() == 19) {
                                showText += application.getString(R.string.news_bground_info);
                            } else if (messageEntity.getSubType() == 20) {
                                String info = "";
                                try {
                                    String json = messageEntity.getRosterEventJson();
                                    JSONObject jsonObject = new JSONObject(json);
                                    info = jsonObject.getString("information");
                                } catch (Exception e) {

                                }

                                // An empty or unreadable information field gives the plain event
                                // label. A non-empty one gives a bracketed label followed by ":
                                // info".
                                if (info.equals("")) {
                                    showText += application.getString(R.string.ROSTEREVENT_roster_event_str6);
                                } else {
                                    showText += "[" + application.getString(R.string.ROSTEREVENT_roster_event_str7) + ": " + info + "]";
                                }
                            } else if (messageEntity.getSubType() == 21) {
                                String info = "";
                                try {
                                    String json = messageEntity.getRosterEventJson();
                                    JSONObject jsonObject = new JSONObject(json);
                                    info = jsonObject.getString("information");
                                } catch (Exception e) {

                                }
                                if (info.equals("")) {
                                    showText += application.getString(R.string.ROSTEREVENT_roster_event_str8);
                                } else {
                                    showText += "[" + application.getString(R.string.ROSTEREVENT_roster_event_str9) + ": " + info + "]";
                                }
                            } else if (messageEntity.getMessageType() == 117) {
                                if (messageEntity.getTeamCheckInType() == 1) {
                                    showText = messageEntity.getTeamCheckInSubject();
                                } else if (messageEntity.getTeamCheckInType() == 2) {
                                    showText = MyApplication.getInstance().getString(R.string.team_check_in_dialog_str6);
                                } else if (messageEntity.getTeamCheckInType() == 5) {
                                    showText = MyApplication.getInstance().getString(R.string.team_check_in_dialog_str7).replace("[%1]", messageEntity.getTeamCheckInCreator());
                                }
                            } else {
                                showText += messageEntity.getContent();
                            }
                        }

                        long when = System.currentTimeMillis();
                        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target
                        // activity and closes the activities above it, so a tap does not stack a
                        // new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Android treats PendingIntents with the same request code and equal
                        // intents as one, and extras are not part of that comparison.
                        // FLAG_UPDATE_CURRENT writes this message's extras, such as group_id, into
                        // the existing PendingIntent, so a tap opens the newest group.
                        PendingIntent contentIntent = PendingIntent.getActivity(application.getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                        // From Android O on, a notification must name an existing channel.
                        // channel_msg_notification is created here with high importance, badge
                        // enabled and no sound, and channel_2 is deleted. If either call throws,
                        // the error is printed and the builder below still uses
                        // channel_msg_notification.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            try {
                                NoOpHelper.noOp();
                                //改变Importance
                                NotificationChannel channel;
                                channel = NotificationChannelFactory.createChannel("channel_msg_notification", "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
                                channel.setShowBadge(true);
                                channel.setSound(null, null);
                                manager.createNotificationChannel(channel);
                                manager.deleteNotificationChannel("channel_2");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(application.getApplicationContext(), "channel_msg_notification");
                        int version = Build.VERSION.SDK_INT;
                        builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);

                        // The title is picked in order: a fixed string for type 117, then the
                        // message's group name if it is non-empty, then the name from
                        // MainActivity.groupMap under the decimal group id, used only for group
                        // type 1. The app name is the last fallback.
                        if (messageEntity.getMessageType() == 117) {
                            builder.setContentTitle(application.getString(R.string.team_check_in_dialog_str5));
                        } else if (!messageEntity.getGroupName().equals("")) {
                            builder.setContentTitle(messageEntity.getGroupName());
                        } else {
                            GroupEntity entity = MainActivity.groupMap.get("" + messageEntity.getGroupId());
                            if (entity != null && messageEntity.getGroupType() == 1) {
                                builder.setContentTitle(entity.getName());
                            } else {
                                builder.setContentTitle(application.getResources().getString(com.binioter.guideview.R.string.app_name));
                            }
                        }

                        builder.setContentText(showText);
                        builder.setTicker(showText);
                        builder.setWhen(when);
                        Logger.log("lujingang", "Build.VERSION.SDK_INT=" + version);
                        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        // setPriority and the light settings apply before Android O. From O on,
                        // the channel's high importance controls how the notification is shown.
                        builder.setPriority(Notification.PRIORITY_MAX);
                        builder.setCategory(Notification.CATEGORY_MESSAGE);
                        builder.setLights(Color.GREEN, 800, 800);

                        builder.setDefaults(Notification.DEFAULT_LIGHTS);

                        builder.setContentIntent(contentIntent);
                        // The full-screen intent wraps an empty Intent under request code 2, which
                        // keeps it apart from the content intent's code 1. The true argument marks
                        // it high priority.
                        Intent fullScreenIntent = new Intent();
                        builder.setFullScreenIntent(PendingIntent.getActivity(application.getApplicationContext(), 2, fullScreenIntent, PendingIntent.FLAG_IMMUTABLE), true);

                        // When the user swipes the notification away, this explicit broadcast goes
                        // to NotificationReceiver with the delete action string.
                        Intent closeIntent = new Intent("com.zallania.jalsatec.broadcastreceiver.NotificationReceiver.delete", null, application.getApplicationContext(), NotificationReceiver.class);
                        builder.setDeleteIntent(PendingIntent.getBroadcast(application.getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_IMMUTABLE));

                        notification = builder.build();

                        // All notifications built by this class use id 1. Cancel then notify makes
                        // the newest message replace the previous one instead of adding another
                        // entry.
                        manager.cancel(1);
                        // The unread total is computed only while online. Offline, the badge is
                        // set to 0.
                        int unreadCount = 0;
                        if (!Constants.isOffline) {
                            unreadCount = getUnreadCount();
                        }
                        MyBadgeUtil.setBadgeCount(application, builder, notification, unreadCount);
                        Logger.log("lu", "BRAND=" + Build.BRAND);

                        manager.notify(1, notification);
                    }
                } else if (msg.what == 2) {
                    // AlphaActivity is started only while the app is in the background.
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application
                    // context.
                    if (isAppInBackground) {
                        Logger.log("lujingang", "AlphaActivity BackGround msg.what==2");

                        Intent intent1 = new Intent();
                        intent1.setClass(application, AlphaActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        application.startActivity(intent1);
                    }
                } else if (msg.what == 3) {
                    // The entry arrives from emergencyHandler. msgType 1 marks a new alert and 2
                    // marks a release, and they choose between labels str224 and str225. The text
                    // reads "source: [label: type]".
                    SortableEntry entry = (SortableEntry) msg.getData().getSerializable("emergency");

                    int type = msg.getData().getByte("msgType");

                    if (Constants.mContext == null) {
                        return;
                    }

                    if (entry == null) {
                        return;
                    }
                    NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);


                    Intent intent = new Intent(Constants.mContext, Constants.mContext.getClass());
                    if (Constants.mContext instanceof MeActivity || Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity || Constants.mContext instanceof MyiPassWebViewActivity || Constants.mContext instanceof FastAlertActivity) {
                        intent = new Intent(Constants.mContext, MainActivity.class);
                        intent.putExtra("isStartMain", true);
                    }

                    intent.putExtra("flag", 1);

                    String showText = entry.getSource() + ":";

                    if (type == 1) {
                        showText += " [" + application.getString(R.string.notice_str224) + ": " + entry.getType() + "]";
                    } else {
                        showText += " [" + application.getString(R.string.notice_str225) + ": " + entry.getType() + "]";
                    }

                    long when = System.currentTimeMillis();
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // This PendingIntent has no FLAG_UPDATE_CURRENT. If a matching PendingIntent
                    // with request code 1 already exists, it keeps the extras it was created with.
                    PendingIntent contentIntent = PendingIntent.getActivity(application.getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            NoOpHelper.noOp();
                            //改变Importance
                            NotificationChannel channel;
                            channel = NotificationChannelFactory.createChannel("channel_msg_notification", "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
                            channel.setShowBadge(true);
                            channel.setSound(null, null);
                            manager.createNotificationChannel(channel);
                            manager.deleteNotificationChannel("channel_2");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(application.getApplicationContext(), "channel_msg_notification");
                    int version = Build.VERSION.SDK_INT;
                    builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
                    builder.setContentTitle(application.getResources().getString(com.binioter.guideview.R.string.app_name));

                    builder.setContentText(showText);
                    builder.setTicker(showText);
                    builder.setWhen(when);
                    Logger.log("lujingang", "Build.VERSION.SDK_INT=" + version);
                    builder.setVisibility(Notification.VISIBILITY_PUBLIC);

                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setCategory(Notification.CATEGORY_MESSAGE);
                    builder.setLights(Color.GREEN, 800, 800);

                    builder.setDefaults(Notification.DEFAULT_LIGHTS);

                    builder.setContentIntent(contentIntent);
                    Intent fullScreenIntent = new Intent();
                    builder.setFullScreenIntent(PendingIntent.getActivity(application.getApplicationContext(), 2, fullScreenIntent, PendingIntent.FLAG_IMMUTABLE), true);

                    notification = builder.build();

                    manager.cancel(1);
                    int unreadCount = 0;
                    if (!Constants.isOffline) {
                        unreadCount = getUnreadCount();
                    }
                    MyBadgeUtil.setBadgeCount(application, builder, notification, unreadCount);
                    Logger.log("lu", "BRAND=" + Build.BRAND);

                    manager.notify(1, notification);

                } else if (msg.what == 4) {

                } else if (msg.what == 5) {
                } else if (msg.what == 6) {
                    // Unlike what 2, this case starts AlphaActivity whether or not the app is in
                    // the background. Any failure to start it is swallowed.
                    try {
                        DebugLog.log("lujingang", "AlphaActivity msg.what==6");

                        Intent intent1 = new Intent();
                        intent1.setClass(MyApplication.getInstance(), AlphaActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        MyApplication.getInstance().startActivity(intent1);
                        DebugLog.log("lujingang", "AlphaActivity startActivity");

                    } catch (Exception e) {
                    }
                } else if (msg.what == 7) {
                    // Only type 3 takes its text from the info extra. Any other type posts a
                    // notification with empty content text under the app name.
                    int type = msg.getData().getInt("type");
                    if (Constants.mContext == null) {
                        return;
                    } else {

                        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

                        Intent intent = new Intent(Constants.mContext, Constants.mContext.getClass());
                        if (Constants.mContext instanceof MeActivity || Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity || Constants.mContext instanceof MyiPassWebViewActivity || Constants.mContext instanceof FastAlertActivity) {
                            intent = new Intent(Constants.mContext, MainActivity.class);
                            intent.putExtra("isStartMain", true);
                        }

                        intent.putExtra("flag", 1);

                        String showText = "";
                        if (type == 3) {
                            showText = msg.getData().getString("info");
                        }
                        try {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NoOpHelper.noOp();
                                //改变Importance
                                NotificationChannel channel;
                                channel = NotificationChannelFactory.createChannel("channel_msg_notification", "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
                                channel.setShowBadge(true);
                                channel.setSound(null, null);
                                manager.createNotificationChannel(channel);
                                manager.deleteNotificationChannel("channel_2");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        long when = System.currentTimeMillis();
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent contentIntent = PendingIntent.getActivity(application.getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(application.getApplicationContext(), "channel_msg_notification");

                        builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
                        builder.setContentTitle(application.getResources().getString(com.binioter.guideview.R.string.app_name));

                        builder.setContentText(showText);
                        builder.setTicker(showText);
                        builder.setWhen(when);
                        Logger.log("lujingang", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
                        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        builder.setPriority(Notification.PRIORITY_MAX);
                        builder.setCategory(Notification.CATEGORY_MESSAGE);
                        builder.setLights(Color.GREEN, 800, 800);

                        builder.setDefaults(Notification.DEFAULT_LIGHTS);

                        builder.setContentIntent(contentIntent);
                        Intent fullScreenIntent = new Intent();
                        builder.setFullScreenIntent(PendingIntent.getActivity(application.getApplicationContext(), 2, fullScreenIntent, PendingIntent.FLAG_IMMUTABLE), true);

                        notification = builder.build();

                        manager.cancel(1);
                        int unreadCount = 0;
                        if (!Constants.isOffline) {
                            unreadCount = getUnreadCount();
                        }
                        MyBadgeUtil.setBadgeCount(application, builder, notification, unreadCount);
                        Logger.log("lu", "BRAND=" + Build.BRAND);

                        manager.notify(1, notification);
                    }

                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * The Application passed to the constructor. The handlers use it for strings, system services,
     * preferences and starting activities once the screen context has gone.
     */
    Application application;
    /**
     * Holds the most recent notification built by notificationHandler. Each build overwrites it.
     */
    Notification notification; // 消息通知实例

    /** The organisation's short number as text, "" while the account belongs to none. */
    public String getOrganizationRawId() {
        return Constants.organizationShortNum > 0 ? String.valueOf(Constants.organizationShortNum) : "";
    }

    /**
     * Adds up the launcher badge total. It starts with unprocessed applications, then adds each
     * non-channel group's own unread count, its system-notice unread count and its reunification
     * unread count. When the business main screen is showing and organisations are supported, it
     * also adds notice, main-list and per-feature counts. An exception inside the try returns the
     * partial sum counted so far. Exceptions thrown by ApplyDao happen before the try and
     * propagate to the caller.
     */
    public static int getUnreadCount(){
        int count = 0;
        ApplyDao dao = new ApplyDao();
        int applyCnt = (int) dao.countUnprocessed();
        dao.findPending();
        try {

            // The per-account file "<account>unread_info" stores each group's unread count under
            // the group id as text, and system-notice unread counts under "sys_group_unread_<id>".
            SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(Constants.account
                    + "unread_info", Context.MODE_PRIVATE);
            boolean isHasChannel = false;
            for (int i = 0; i < NoticeGroupsActivity.groupList.size(); i++) {
                GroupEntity entity = NoticeGroupsActivity.groupList.get(i);
                // Channel groups add nothing to the sum. Only non-channel groups are counted.
                if (!entity.isChannel()) {
                    long member = entity.getGroupId();
                    int sys_group_unread = preferences.getInt("sys_group_unread_" + member, 0);
                    count += preferences.getInt("" + member, 0) + sys_group_unread;
                    Logger.log("lujingang", "sys_group_unread=" + sys_group_unread + "count=" + preferences.getInt("" + member, 0));
                    count += getReunificationUnreadCount("" + member);
                } else {
                    if (!isHasChannel) {
                        int channelCount = preferences.getInt("channel_" + entity.getGroupId(), 0);
                        if (channelCount > 0) {
                            isHasChannel = true;
                        }
                    }
                }
            }

            count += applyCnt;

            if (BusinessMainActivity.isMainShowing && BusinessConfig.isSupportorganization) {
                // The maps are only iterated here. Their keys are the group ids, which name the
                // notice counters in the new_notice_count file.
                ConcurrentHashMap<String, MediaMessage> specialGroupList = specialGroups;
                ConcurrentHashMap<String, MediaMessage> internalGroupList = internalGroups;
                if (BusinessConfig.isSupportNotice) {

                    // Each internal group adds its own count and its "syn_unread_count_" count.
                    // Special groups use the same keys with a "special_" prefix. This needs
                    // Constants.mContext. If it is null, the outer catch ends the sum here and the
                    // counts that follow are lost.
                    SharedPreferences alertIdPreferences = Constants.mContext.getSharedPreferences("new_notice_count" + Constants.account, Context.MODE_PRIVATE);
                    Iterator<String> iterator = internalGroupList.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        int unread = alertIdPreferences.getInt("" + key, 0);
                        count += unread;
                        count += alertIdPreferences.getInt("syn_unread_count_" + key, 0);
                    }
                    iterator = specialGroupList.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        int unread = alertIdPreferences.getInt("special_" + key, 0);
                        count += unread;
                        count += alertIdPreferences.getInt("syn_unread_count_special_" + key, 0);
                    }
                }

                count += MainActivity.unreadList.size();
                try {
                    // Per-feature badges come from the cached config JSON. Only when resultCode is
                    // 1 and data.orgItems exists does each item's featureId add
                    // badge_count_<featureId>. Any parse error skips all feature badges but keeps
                    // the rest of the sum.
                    SharedPreferences preferences1 = MyApplication.getInstance().getSharedPreferences("JalsatecConfigInfo" + Constants.account, Context.MODE_PRIVATE);
                    String result = preferences1.getString("data", "");
                    if (result != null && !result.equals("")) {
                        JSONObject jsonObject = new JSONObject(result);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 1) {
                            JSONObject object = jsonObject.getJSONObject("data");
                            if(object.has("orgItems")){
                                JSONArray array = object.getJSONArray("orgItems");
                                for (int i=0;i < array.length();i++){
                                    JSONObject objectItems = array.getJSONObject(i);
                                    long featureId = objectItems.getLong("featureId");
                                    int badgeUnReadCount = preferences1.getInt("badge_count_" + featureId, 0);
                                    count += badgeUnReadCount;
                                    Logger.log("BackgroundViewModel","featureId=" + featureId + " badgeCount=" + badgeUnReadCount);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Adds seven per-group counters from "<account>unread_reunification", named "<group>_1" to
     * "<group>_7", each defaulting to 0. For example, _1=2, _4=1 and _6=3 with the rest missing
     * give 2+0+1+3 = 6.
     */
    public static int getReunificationUnreadCount(String group_id) {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(Constants.account
                + "unread_reunification", Context.MODE_PRIVATE);
        int tip1 = preferences.getInt(group_id + "_1", 0);
        int tip2 = preferences.getInt(group_id + "_2", 0);
        int tip3 = preferences.getInt(group_id + "_3", 0) + preferences.getInt(group_id + "_4", 0) + preferences.getInt(group_id + "_5", 0);
        int tip4 = preferences.getInt(group_id + "_6", 0) + preferences.getInt(group_id + "_7", 0);
        Logger.log("lujingang", "MainActivity unread1=" + tip1 + "unread2=" + tip2 + "unread3=" + tip3 + "unread4=" + tip4);
        return tip1 + tip2 + tip3 + tip4;
    }

    /**
     * Handles a pushed JSON message. A notification object becomes a system notification.
     * Otherwise a popUpWindow object becomes a queued pop-up, built from a cached or downloaded
     * template. After that, an optional sound is played. Any exception in the outer try, such as a
     * missing title, is logged and ends the method, so no sound is played either.
     */
    public static void showNewMessage(String srcData) {

        String soundName = "";
        try {
            JSONObject jsonObject_ = new JSONObject(srcData);

            try {
                // soundName comes from sound.soundName. If sound is absent or has no soundName, it
                // stays "". The sound block at the end still needs the sound key to be present.
                if (jsonObject_.has("sound")) {
                    soundName = jsonObject_.getJSONObject("sound").getString("soundName");
                } else {
                    soundName = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                soundName = "";
            }
            if (soundName == null) {
                soundName = "";
            }

            // title and content are required. getString throws when either is missing, and the
            // outer catch then skips the rest of the method.
            if (jsonObject_.has("notification")) {
                JSONObject jsonObject_notification = jsonObject_.getJSONObject("notification");
                String title = jsonObject_notification.getString("title");
                String content = jsonObject_notification.getString("content");
                Intent intent = null;
                Context applicationContext = MyApplication.getInstance();
                NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NoOpHelper.noOp();
                        //改变Importance
                        NotificationChannel channel;
                        channel = NotificationChannelFactory.createChannel("channel_msg_notification", "JalsaTec", NotificationManager.IMPORTANCE_HIGH);
                        channel.setShowBadge(true);
                        channel.setSound(null, null);
                        manager.createNotificationChannel(channel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With a screen in the foreground, a tap opens AlphaActivity. Otherwise it opens
                // LoginActivity. isClickOfflineMsg marks the tap as coming from this message.
                if (Constants.mContext != null) {
                    intent = new Intent(Constants.mContext, AlphaActivity.class);
                } else {
                    intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
                }

                intent.putExtra("flag", 1);
                intent.putExtra("isClickOfflineMsg", true);

                long when = System.currentTimeMillis();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(MyApplication.getInstance().getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance().getApplicationContext(), "channel_msg_notification");
                int version = Build.VERSION.SDK_INT;

                builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setTicker(content);
                builder.setWhen(when);
                // Only this path sets auto-cancel, so tapping dismisses the notification. The
                // handler-built notifications stay until they are replaced or cleared.
                builder.setAutoCancel(true);

                Logger.log("lujingang", "Build.VERSION.SDK_INT=" + version);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);

                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setLights(Color.GREEN, 800, 800);
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
                builder.setContentIntent(contentIntent);

                Intent closeIntent = new Intent("com.zallania.jalsatec.broadcastreceiver.NotificationReceiver.delete", null, MyApplication.getInstance().getApplicationContext(), NotificationReceiver.class);
                builder.setDeleteIntent(PendingIntent.getBroadcast(MyApplication.getInstance(), 0, closeIntent, PendingIntent.FLAG_IMMUTABLE));

                Intent fullScreenIntent = new Intent();
                builder.setFullScreenIntent(PendingIntent.getActivity(MyApplication.getInstance().getApplicationContext(), 2, fullScreenIntent, PendingIntent.FLAG_IMMUTABLE), true);

                Notification notification_ = builder.build();

                // Unlike the handler paths, the unread count here is always queried, whether
                // online or offline.
                int unreadCount = getUnreadCount();
                MyBadgeUtil.setBadgeCount(MyApplication.getInstance(), builder, notification_, unreadCount);

                // Id 1 is the same id notificationHandler uses, so this replaces any message
                // notification already shown.
                manager.notify(1, notification_);

            } else if (jsonObject_.has("popUpWindow")) {
                // A pop-up template is identified by id and version. A cached template is queued
                // and shown at once. If the cache returns an empty string, the template is fetched
                // over HTTP and shown later.
                JSONObject jsonObject_popUpWindow = jsonObject_.getJSONObject("popUpWindow");
                long popUpTemplateId = jsonObject_popUpWindow.getLong("popUpTemplateId");
                long popUpTemplateVersion = jsonObject_popUpWindow.getLong("popUpTemplateVersion");

                String popUpTemplateJson = new PopUpTemplateDB().findTemplate(popUpTemplateId, popUpTemplateVersion);

                if (!popUpTemplateJson.equals("")) {

                    StringPair stringPair = new StringPair();
                    stringPair.setSrcData(srcData);
                    stringPair.setTemplateData(popUpTemplateJson);
                    popUpList.add(stringPair);
                    showPopUpWindow(stringPair);

                } else {

                    DebugLog.log("getPopUpTemplate", "start request popUpTemplateId=" + popUpTemplateId + " popUpTemplateVersion=" + popUpTemplateVersion);
                    // OkHttp runs this callback on a background thread. The fetched template is
                    // therefore sent to dialogHandler (what 33), which builds the dialog on that
                    // handler's thread. A failed request is only logged, and the pop-up never
                    // appears.
                    HttpAPIUtils.getPopUpTemplate(popUpTemplateId, popUpTemplateVersion, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            DebugLog.log("getPopUpTemplate", "onFailure getPopUpTemplate error=" + e.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            DebugLog.log("getPopUpTemplate", "onResponse popUpTemplateJson");
                            // Unsuccessful or empty responses are closed and ignored. On success,
                            // body().string() reads the body to the end and closes it.
                            if (response == null || !response.isSuccessful() || response.body() == null) {
                                DebugLog.log("getPopUpTemplate", "onResponse1");
                                if (response != null) {
                                    response.close();
                                }
                                return;
                            }

                            //根据Response获取返回的string
                            String resultJson = response.body().string();

                            DebugLog.log("getPopUpTemplate", "onResponse resultJson=" + resultJson);

                            if (!resultJson.equals("")) {

                                // The template is stored before the post, so the next message with
                                // the same id and version hits the cache and shows without a
                                // request. A null dialogHandler leaves the template cached, but
                                // nothing is shown.
                                new PopUpTemplateDB().insertTemplate(popUpTemplateId, popUpTemplateVersion, resultJson);

                                if (dialogHandler != null) {
                                    Message message = new Message();
                                    message.what = 33;
                                    message.getData().putString("srcData", srcData);
                                    message.getData().putString("templateData", resultJson);
                                    dialogHandler.sendMessage(message);
                                }
                            }
                        }
                    });
                }

            }

            // The sound plays only if the sound key is present, do-not-disturb is off, onLineMute
            // is 0, and the name is not "none" in any case. A name of checkin.mp3, in any case,
            // adds isCheckInSound.
            if (jsonObject_.has("sound") && !Constants.IS_DISTURB_MODEL && Constants.onLineMute == 0 && !soundName.toLowerCase().equals("none")) {
                Intent intent = new Intent();
                intent.putExtra("isNeedPlaySound", true);
                if (soundName.toLowerCase().equals("checkin.mp3")) {
                    intent.putExtra("isCheckInSound", true);
                }
                MessageSoundPlayer.handleIntentSound(intent);
            }
        } catch (Exception e) {
            DebugLog.log("showNewMessageInfo", "error" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Shows or refreshes the single global pop-up. If it is already showing on the current screen
     * and the queue is non-empty, its content is updated in place. If it is showing on another
     * screen, it is dismissed and rebuilt here. Callers add the pair to popUpList before calling,
     * so the update branch is the usual one while a dialog is open.
     */
    public static void showPopUpWindow(StringPair pair) {
        if (globalMessageDialog != null && globalMessageDialog.isShowing()) {
            if (globalMessageDialog.getContext() != null && Constants.mContext != null && globalMessageDialog.getContext() == Constants.mContext) {
                if (popUpList.size() != 0) {
                    String orgName = pair.getOrgName();
                    String msgContentString = pair.getMsgContent();
                    globalMessageBuilder.update(orgName, msgContentString, pair);
                    return;
                } else {
                    globalMessageDialog.dismiss();
                }
            } else {
                if (globalMessageDialog != null && globalMessageDialog.isShowing()) {
                    globalMessageDialog.dismiss();
                }
            }
        }

        String orgName = pair.getOrgName();
        String msgContentString = pair.getMsgContent();
        JSONObject msgContentObject;
        try {
            // If the content's data object has no popUpWindow, the pair is taken off the queue and
            // nothing is shown. A JSON error here falls through and still builds the dialog.
            msgContentObject = new JSONObject(msgContentString);
            JSONObject notificationDataObject = msgContentObject.getJSONObject("data");
            if (!notificationDataObject.has("popUpWindow")) { //需要移除
                try {
                    popUpList.remove(pair);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is built on the current screen's context and cannot be cancelled by touch or
        // back. Only what 34 dismisses it, and that handler then shows the last queued pair.
        globalMessageBuilder = new MyGlobalMessageDialog.Builder(Constants.mContext);
        globalMessageDialog = globalMessageBuilder.create(orgName, msgContentString, pair);
        globalMessageDialog.setCanceledOnTouchOutside(false);
        globalMessageDialog.setCancelable(false);
        globalMessageDialog.show();
    }

    /**
     * Reads one Java-serialized object from the bytes. Any exception from the stream or readObject
     * propagates to the caller.
     */
    public Object deserialize(byte[] data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();
        ois.close();
        return obj;
    }

    /**
     * list holds cnt user ids of 8 bytes each, so id i starts at byte 8*i. For example, cnt=2 with
     * 16 bytes gives ids from bytes 0–7 and 8–15. Id 0 is named "Administrator" and other ids get
     * an empty name, with the id as text in bio. A list shorter than 8*cnt throws before the try.
     */
    public void saveGroupMembers(int cnt, byte[] list, String groupID) {
        List<ProfileInfo> infos = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            ProfileInfo info = new ProfileInfo();
            byte user_id_byte[] = new byte[8];
            System.arraycopy(list, i * 8, user_id_byte, 0, 8);
            long user_id = ByteUtil.byteToLong(user_id_byte);
            info.setBio("" + user_id);
            if (user_id == 0) {
                info.setName("Administrator");
            } else {
                info.setName("");
            }
            infos.add(info);
        }
        try {
            // The stored members are replaced by removing all of them and then inserting the new
            // set. This runs only while a screen context exists. Database errors are swallowed,
            // which can leave the group with no members if the insert fails after the remove.
            if (Constants.mContext != null) {
                GroupMemberDB groupMemberDB = new GroupMemberDB();
                groupMemberDB.removeMember(Constants.account, groupID);
                groupMemberDB.insertMembers(infos, Constants.account, groupID);
            }
        } catch (Exception e) {

        }
    }

    public void init() {
        createHandlers();
    }

    /**
     * Builds the handlers in order and starts a thread that replays JNIMsgProxy.releaseEmergencies
     * as release messages. emergencyHandler is assigned before that thread starts, so the replay
     * always finds it.
     */
    public void createHandlers() {
        // The same handler object is stored in two static fields, so posts through either name
        // reach this system-notice dialog.
        backgroundHandler = noticeDialogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (Constants.mContext == null) {
                    return;
                }
                // While the business main screen is showing with inAlertMsgSoundType 1 and at
                // least one alert queued, system notices are dropped completely: no sound and no
                // dialog.
                if (BusinessMainActivity.isMainShowing && Constants.inAlertMsgSoundType == 1 && BusinessLoginActivity.messageList.size() > 0) {
                    return;
                }
                // The notice sound plays for every message that gets past the checks above, before
                // the what code is looked at. Codes other than 1 play the sound but show nothing.
                Intent intent = new Intent();
                intent.putExtra("isNeedPlaySound", true);
                MessageSoundPlayer.handleIntentSound(intent);
                try {
                    if (msg.what == 1) {
                        Bundle bundle = msg.getData();
                        int id = bundle.getInt("id");
                        long sNumSender = bundle.getLong("sNumSender");
                        byte[] msg_content = bundle.getByteArray("msg");
                        SchoolContact schoolContact = null;
                        try {
                            schoolContact = new ContactDao().findContact("" + sNumSender);
                        } catch (Exception e) {
                        }
                        String name = "";
                        // The sender's name is used only when a contact is found and its account
                        // is non-empty. Sender 0 shows a fixed label instead of a name.
                        if (schoolContact != null && !schoolContact.getAccount().equals(""))
                            name = schoolContact.getName();
                        // String.trim removes every leading and trailing character at or below
                        // U+0020, which includes the zero bytes that pad fixed-width fields.
                        String content = new String(msg_content).trim();
                        AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
                        LayoutInflater inflater1 = LayoutInflater.from(Constants.mContext);
                        View gestureLayout = inflater1.inflate(R.layout.notice_dialog_view, null);
                        TextView board = (TextView) gestureLayout.findViewById(R.id.notice_board_textview);
                        TextView send = (TextView) gestureLayout.findViewById(R.id.notice_sender_textview);
                        board.setText(content);
                        if (sNumSender == 0) {
                            send.setText(R.string.emergency_str149);
                        } else {
                            send.setText(name);
                        }
                        builder.setView(gestureLayout);
                        builder.setTitle(application.getString(R.string.emergency_str136));
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        // The dialog is shown only while the business main screen is visible.
                        // Otherwise it is built and dropped.
                        if (BusinessMainActivity.isMainShowing) {
                            AlertDialog dialog = builder.show();
                        }
                    }
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }
        };

        // Fills businessUser from a fixed-width profile record. Byte offsets: 0 first name (20),
        // 20 last name (20), 40 email (50), 90 category (50), 140 country code (10), 150 cell
        // (15), 165 work (15), 180 extension (10), 190 home (15), 205 building (50), 255 role
        // (100), 355 crisis group (50), 405 staff id (50), 455 assistant, 456 alert release, 457
        // GPS count (4), 461 GPS entries. A record shorter than 461 bytes throws.
        userInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // fixed-length fields of the profile response, read one after another
                    byte data[] = msg.getData().getByteArray("data");
                    byte sex[] = new byte[20];
                    System.arraycopy(data, 0, sex, 0, 20);
                    // Each slice is stored through the setter that follows it, not by its local
                    // array name, and is trimmed of its zero padding.
                    businessUser.setFirstName(new String(sex).trim());

                    byte email[] = new byte[20];
                    System.arraycopy(data, 20, email, 0, 20);
                    businessUser.setLastName(new String(email).trim());

                    byte note[] = new byte[50];
                    System.arraycopy(data, 40, note, 0, 50);
                    businessUser.setEmail(new String(note).trim());

                    byte brief[] = new byte[50];
                    System.arraycopy(data, 90, brief, 0, 50);
                    businessUser.setContactCategory(new String(brief).trim());

                    byte first_name[] = new byte[10];
                    System.arraycopy(data, 140, first_name, 0, 10);
                    businessUser.setPhoneCountryCode(new String(first_name).trim());

                    byte status[] = new byte[15];
                    System.arraycopy(data, 150, status, 0, 15);
                    businessUser.setCellPhone(new String(status).trim());

                    byte nicknames[] = new byte[15];
                    System.arraycopy(data, 165, nicknames, 0, 15);
                    businessUser.setWorkPhone(new String(nicknames).trim());

                    byte region[] = new byte[10];
                    System.arraycopy(data, 180, region, 0, 10);
                    businessUser.setWorkExtension(new String(region).trim());

                    byte zip_code[] = new byte[15];
                    System.arraycopy(data, 190, zip_code, 0, 15);
                    businessUser.setHomePhone(new String(zip_code).trim());

                    byte building[] = new byte[50];
                    System.arraycopy(data, 205, building, 0, 50);
                    String userBuilding = "" + new String(building).trim();
                    // When the building differs from the stored one (ignoring case), the
                    // operated-disaster records are deleted. getBuildingGroup must not return null
                    // here.
                    if (!businessUser.getBuildingGroup().toLowerCase().equals(userBuilding.toLowerCase())) {
                        new DisasterOperatedDao().deleteAllOperated();
                    }
                    businessUser.setBuildingGroup(userBuilding);

                    Logger.log("lujingang", "user_res building=" + new String(building).trim());
                    byte usrgroup[] = new byte[100];
                    System.arraycopy(data, 255, usrgroup, 0, 100);
                    businessUser.setRoleGroup(""
                            + new String(usrgroup).trim());

                    byte schoolName[] = new byte[50];
                    System.arraycopy(data, 355, schoolName, 0, 50);
                    businessUser.setCrisisGroup(""
                            + new String(schoolName).trim());

                    byte idNumber[] = new byte[50];
                    System.arraycopy(data, 405, idNumber, 0, 50);
                    businessUser.setStaffId(new String(idNumber).trim());

                    byte res_level[] = new byte[1];
                    System.arraycopy(data, 455, res_level, 0, 1);
                    businessUser.setAssistant(res_level[0]);

                    byte alprelease[] = new byte[1];
                    System.arraycopy(data, 456, alprelease, 0, 1);
                    businessUser.setAlertRelease(alprelease[0]);

                    byte gps_interval[] = new byte[4];
                    System.arraycopy(data, 457, gps_interval, 0, 4);

                    int interval = ByteUtil.bytesToInt(gps_interval, 0);
                    // The GPS count is capped to the number of whole 30-byte entries after byte
                    // 461. For example, a 521-byte record allows (521-461)/30 = 2, so a declared
                    // count of 5 becomes 2. Math.max keeps the cap from going negative.
                    int maxInterval = Math.max(0, (data.length - 461) / 30);
                    if (interval > maxInterval) {
                        interval = maxInterval;
                    }

                    businessUser.setGpsCount(interval);

                    if (interval > 0) {
                        byte gps_list[] = new byte[30 * interval];
                        System.arraycopy(data, 461, gps_list, 0, 30 * interval);
                        businessUser.setGpsData(gps_list);

                        String gpsList = "";
                        // The trimmed entries are joined with commas and no spaces, for example
                        // "a,b".
                        for (int i = 0; i < interval; i++) {
                            byte gps[] = new byte[30];
                            System.arraycopy(gps_list, 30 * i, gps, 0, 30);
                            if (i == 0) {
                                gpsList = new String(gps).trim();
                            } else {
                                gpsList += "," + new String(gps).trim();
                            }
                        }

                        businessUser.setGpsList(gpsList);
                    } else {
                        businessUser.setGpsList("");
                    }
                    // Every field except alertRelease is saved as a string in
                    // "business_user_info<account>". commit writes to disk before returning. Any
                    // error is swallowed.
                    try {
                        SharedPreferences preferences = application.getSharedPreferences("business_user_info"
                                + Constants.account, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("firstName", "" + businessUser.getFirstName());
                        editor.putString("lastName", "" + businessUser.getLastName());
                        editor.putString("email", "" + businessUser.getEmail());
                        editor.putString("contactCategory", "" + businessUser.getContactCategory());
                        editor.putString("phoneCountryCode", "" + businessUser.getPhoneCountryCode());
                        editor.putString("cellPhone", "" + businessUser.getCellPhone());
                        editor.putString("workPhone", "" + businessUser.getWorkPhone());
                        editor.putString("workExtension", "" + businessUser.getWorkExtension());
                        editor.putString("homePhone", "" + businessUser.getHomePhone());
                        editor.putString("buildingGroup", "" + businessUser.getBuildingGroup());
                        editor.putString("roleGroup", "" + businessUser.getRoleGroup());
                        editor.putString("CrisisGroup", "" + businessUser.getCrisisGroup());
                        editor.putString("staffId", "" + businessUser.getStaffId());
                        editor.putString("assistant", "" + businessUser.getAssistant());
                        editor.putInt("alertRelease", businessUser.getAlertRelease());
                        editor.commit();
                    } catch (Exception e) {

                    }

                    try {
                        AppSettings.separator = businessUser.getRoleGroup() + "";
                        DebugLog.log("lujingang", "persional Constants.role1=" + ((AppSettings.separator)));
                        // Role, building and staff id also go to the "xml<account>" file. This
                        // uses Constants.mContext, so with no current screen the exception is
                        // swallowed and nothing is written here.
                        SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("xml"
                                + Constants.account, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("role", businessUser.getRoleGroup());
                        editor.putString("building", businessUser.getBuildingGroup());
                        editor.putString("teacherId", businessUser.getStaffId());
                        Logger.log("lujingang", "persional Constants.role2=" + ((AppSettings.separator)));
                        editor.commit();
                    } catch (Exception e) {
                    }

                    if (Constants.loginUser != null && businessUser != null) {
                        Constants.loginUser.setName(businessUser.getFirstName() + " " + businessUser.getLastName());
                    }

                    // Marks the profile as received, both for the native message proxy and for
                    // readers of isProfileLoaded.
                    JNIMsgProxy.is_profile_ext_res = true;
                    isProfileLoaded = true;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("setRosterPermission", businessUser.getRosterPermission());
                    editor.putString("teacherId", businessUser.getStaffId());
                    editor.commit();

                    // The roster permission is saved in default preferences and also kept in
                    // AppSettings.defaultIndex.
                    AppSettings.defaultIndex = businessUser.getRosterPermission();

                    // Password-change and report screens are told the profile arrived only when
                    // they are the ones waiting: the first through JniRequestSender.sharedText,
                    // the second through the current context's class.
                    if (JniRequestSender.sharedText.equals("PasswordChangeActivity_changePwd")) {
                        if (PasswordChangeActivity.userInfoHandler != null) {
                            PasswordChangeActivity.userInfoHandler.sendEmptyMessage(3);
                        }
                    }

                    if (Constants.mContext != null && Constants.mContext instanceof ReportEmergencyActivity) {
                        if (ReportEmergencyActivity.messageHandler != null) {
                            ReportEmergencyActivity.messageHandler.sendEmptyMessage(28);
                        }
                    }
                }

                super.handleMessage(msg);
            }
        };

        // Controls the alert_image view on the current activity. what 1 shows it or switches its
        // image, and what 2 hides it. Messages are ignored while the screen is off. When alerts
        // are not supported, the image is hidden and the message ends.
        alertImageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Constants.isScreenOn) {
                    return;
                }
                if (!BusinessConfig.isSupportAlert) {
                    try {
                        ImageView imageView = (ImageView) ((Activity) Constants.mContext).findViewById(R.id.alert_image);
                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                    }
                    return;
                }
                // A flashing image needs repeated what 1 posts. Nothing is drawn while the app is
                // in the background, and the disaster details screen shows nothing.
                if (msg.what == 1) {
                    if (Constants.mContext != null) {
                        if (isAppInBackground) {
                            return;
                        } else {
                            // A context that is not an Activity gives a null view, so only the
                            // flag reset below can run.
                            ImageView imageView = Constants.mContext instanceof Activity ? (ImageView) ((Activity) Constants.mContext).findViewById(R.id.alert_image) : null;
                            try {
                                if (Constants.mContext instanceof DisasterDetailsActivity) {
                                    return;
                                } else if (Constants.mContext instanceof ReportActivity) {
                                    if (imageView != null) {
                                        imageView.setImageResource(R.drawable.alert_image);
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (ReportActivity.reportHandler != null) {
                                                    ReportActivity.reportHandler.sendEmptyMessage(3);
                                                }
                                            }
                                        });
                                        return;
                                    }
                                } else if (Constants.mContext instanceof DisastersActivity) {
                                    if (imageView != null) {
                                        imageView.setImageResource(R.drawable.alert_image);
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
                                                    if (ReportEmergencyActivity.messageHandler != null) {
                                                        ReportEmergencyActivity.messageHandler.sendEmptyMessage(5);
                                                    }
                                                } else {
                                                    Intent intent = new Intent(application, ReportEmergencyActivity.class);
                                                    intent.putExtra("isReceiveEmergency", true);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    application.startActivity(intent);
                                                }
                                            }
                                        });
                                        return;
                                    }
                                } else {
                                    isDisasterAlertShown = false;
                                    isReportAlertShown = false;
                                    isDisastersAlertShown = false;
                                    isOtherAlertShown = false;
                                }
                            } catch (Exception e) {

                            }
                            if (imageView != null) {

                                // Each post switches between the two drawables through
                                // alertImageState: 0 shows alert_image2 and stores 1, and 1 shows
                                // alert_image and stores 0. Posts at regular intervals make the
                                // image flash.
                                if (alertImageState == 0) {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageResource(R.drawable.alert_image2);
                                    alertImageState = 1;
                                } else {
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.setImageResource(R.drawable.alert_image);
                                    alertImageState = 0;
                                }

                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // If the report emergency screen is current, going by
                                        // sharedText, its handler is sent message 5. Otherwise a
                                        // click starts that screen as a new task with
                                        // isReceiveEmergency.
                                        if (JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
                                            if (ReportEmergencyActivity.messageHandler != null) {
                                                ReportEmergencyActivity.messageHandler.sendEmptyMessage(5);
                                            }
                                        } else {
                                            Intent intent = new Intent(application, ReportEmergencyActivity.class);
                                            intent.putExtra("isReceiveEmergency", true);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            application.startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else if (msg.what == 2) {
                    if (Constants.mContext != null) {
                        try {
                            // INVISIBLE hides the image but keeps its layout space. Task -1039 is
                            // cancelled along with it. When the context is not an Activity, the
                            // failed cast is caught and nothing happens.
                            ImageView imageView = (ImageView) ((Activity) Constants.mContext).findViewById(R.id.alert_image);
                            TaskHandler.cancelTask(-1039);
                            if (imageView != null) {
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                super.handleMessage(msg);
            }
        };
        // Alert lifecycle handler. what 1 receives a new alert, what 2 receives a release or a
        // read-state update, and what 4 shows the most recent release dialog again.
        emergencyHandler =

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            try {
                                // The entry's audio type is kept in gps_coordinate for the sound
                                // player. A null entry leaves it " ", and the NullPointerException
                                // that follows is caught by the outer catch.
                                SortableEntry emergency = (SortableEntry) msg
                                        .getData().getSerializable("emergency");
                                String gps_coordinate = " ";
                                try {
                                    gps_coordinate = emergency.getAudioType();
                                } catch (Exception e) {
                                }

                                Logger.log("lujingang", "audioType1=" + gps_coordinate);

                                if (Constants.mContext == null) {
                                    return;
                                }

                                // Repeats are blocked with "alertSharePreference<account>", keyed
                                // by lastModified as text. For example, the first alert with
                                // lastModified 12345 finds "" and stores "12345", and a repeat
                                // finds "12345". Repeats skip the dialog, notification, launch and
                                // sound but still refresh the report screen.
                                SharedPreferences preferences = Constants.mContext.getSharedPreferences("alertSharePreference"
                                        + Constants.account, Context.MODE_PRIVATE);
                                String id = preferences.getString("" + emergency.getLastModified(), "");
                                DebugLog.log("lujingang", "receiverEmergencyHandler id=" + id + "account" + Constants.account + "emergency.getLastModified()=" + emergency.getLastModified());

                                if (id.equals("")) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("" + emergency.getLastModified(), "" + emergency.getLastModified());
                                    editor.commit();
                                    DebugLog.log("lujingang", "receiverEmergencyHandler commit22222222 id=" + id + "account" + Constants.account + "emergency.getLastModified()=" + emergency.getLastModified() + "get=" + preferences.getString("" + emergency.getLastModified(), ""));

                                    // arg1 == 1 suppresses the dialog message and the sound. Off
                                    // the main screen, message 26 is sent three seconds late.
                                    if (dialogHandler != null && msg.arg1 != 1) {

                                        if (!BusinessMainActivity.isMainShowing) {
                                            dialogHandler.sendEmptyMessageDelayed(26, 3000);
                                        } else {
                                            dialogHandler.sendEmptyMessage(26);
                                        }
                                    }

                                    // A new alert adds a notification (msgType 1) only while the
                                    // app is in the background or the screen is locked.
                                    if (isAppInBackground || Constants.isScreenLocaked) {

                                        Message message = new Message();
                                        message.what = 3;
                                        message.getData().putByte("msgType", (byte) 1);
                                        message.getData().putSerializable("emergency", emergency);
                                        notificationHandler.sendMessage(message);
                                    }

                                    // The background flag is cleared before AlphaActivity is
                                    // launched, so later alerts skip this launch until something
                                    // sets the flag again.
                                    if (alphaHandler != null && isAppInBackground) {

                                        isAppInBackground = false;
                                        Message message = new Message();
                                        message.what = 3;
                                        alphaHandler.sendMessage(message);
                                    }
                                }
                                // Sound plays only for a first-time alert not marked arg1 1, when
                                // no alert sound is already active and no pending report is
                                // flagged. Online, any inAppAlertSoundType except 2 allows sound.
                                // Offline, outAppMsgSoundType must also be 0. More than one queued
                                // alert with inAlertMsgSoundType 1 turns sound off. When sound is
                                // blocked, type-2 vibration runs if nothing is already vibrating
                                // and do-not-disturb is off.
                                if (!AlertSoundPlayer.alertActive && !ReportEmergencyActivity.pendingFlag
                                        && id.equals("") && msg.arg1 != 1) {

                                    boolean playSound = false;
                                    if (!Constants.isOffline) {
                                        if (Constants.inAppAlertSoundType != 2) {
                                            playSound = true;
                                        }
                                    } else {
                                        if (Constants.outAppMsgSoundType == 0) {
                                            if ((Constants.inAppAlertSoundType != 2)) {
                                                playSound = true;
                                            }
                                        }
                                    }

                                    if ((Constants.inAlertMsgSoundType == 1) && (BusinessLoginActivity.messageList.size() > 1)) {
                                        playSound = false;
                                    }

                                    if (playSound && !Constants.IS_DISTURB_MODEL && Constants.onLineMute == 0) {
                                        // alertActive is set before playback so later alerts do
                                        // not start it again. Task -1039 is cancelled and started
                                        // again, which restarts it from zero for this alert.
                                        AlertSoundPlayer.alertActive = true;
                                        JNIMsgProxy.alertAudioType = gps_coordinate;
                                        Logger.log("lujingang", "audioType2=" + gps_coordinate);
                                        TaskHandler.cancelTask(-1039);
                                        TaskHandler.startTask(-1039);
                                        AlertSoundPlayer.handleEmergency(new Intent());
                                    } else if (!VibrateManager.isVibrating && !Constants.IS_DISTURB_MODEL) {
                                        Intent intent = new Intent();
                                        intent.putExtra("type", 2);
                                        VibrateManager.start(intent);
                                    }
                                }

                                LayoutInflater inflater = (LayoutInflater) application
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View emergencyItem = inflater.inflate(R.layout.emergency_item, null);
                                TextView src = (TextView) emergencyItem.findViewById(R.id.emergency_item_src);
                                TextView type = (TextView) emergencyItem.findViewById(R.id.emergency_item_type);
                                TextView time = (TextView) emergencyItem.findViewById(R.id.emergency_item_time);
                                try {
                                    src.setText(emergency.getSource());
                                    type.setText(emergency.getType().trim());
                                    time.setText(DateFormatUtils.secondFormat(MyApplication.getInstance(), emergency.getTime()).trim());
                                } catch (Exception e) {
                                }

                                // The report screen is asked to refresh (message 2) for every new
                                // alert, repeats included.
                                if (ReportEmergencyActivity.messageHandler != null) {
                                    ReportEmergencyActivity.messageHandler.sendEmptyMessage(2);
                                }
                            } catch (Exception e) {
                            }
                        } else if (msg.what == 2) {

                            boolean isOrgAlertReleaseReadInfo = msg.getData().getBoolean("isOrgAlertReleaseReadInfo");

                            // Read-state updates stop any release sound. An empty release stack
                            // closes the release dialog. Otherwise the dialog is updated to the
                            // newest remaining entry, the last one in the list. No new entry is
                            // added in this case.
                            if (isOrgAlertReleaseReadInfo) {
                                if (PlayReleaseSoundService.releasing) {
                                    PlayReleaseSoundService.stopReleaseSound();
                                }
                                if (alertEmergencies != null && alertEmergencies.size() == 0) {
                                    if (releaseAlertDialog != null && releaseAlertDialog.isShowing() && releaseDialogBuilder != null) {
                                        try {
                                            releaseAlertDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                    return;
                                }
                                if (alertEmergencies.size() > 0 && releaseDialogBuilder != null) {
                                    if (alertEmergencies.size() > 0) {
                                        releaseDialogBuilder.update(alertEmergencies.get(alertEmergencies.size() - 1));
                                    }
                                }
                                return;
                            }

                            SortableEntry emergency = (SortableEntry) msg.getData().getSerializable("emergency");
                            int releasedSoundMode = msg.getData().getInt("releasedSoundMode");
                            Logger.log("lujingang", "receive business alert release3");
                            try {
                                // Every queued alert with the same lastModified as the release is
                                // removed, and each removal also refreshes the report screen when
                                // it is current.
                                for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++) {
                                    if (BusinessLoginActivity.messageList.get(i).getLastModified() == emergency
                                            .getLastModified()) {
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

                            DebugLog.log("receiverEmergencyHandler", "BusinessLoginActivity.emergencies=" + BusinessLoginActivity.messageList.size());
                            // Once no alerts are queued, the alert sound, vibration and task -1039
                            // are all stopped and their flags cleared.
                            if (BusinessLoginActivity.messageList != null && BusinessLoginActivity.messageList.size() == 0) {
                                TaskHandler.cancelTask(-1039);
                                AlertSoundPlayer.stopAlertSound();
                                AlertSoundPlayer.alertActive = false;
                                VibrateManager.stop();
                                VibrateManager.isVibrating = false;
                            }

                            if (ReportEmergencyActivity.messageHandler != null) {
                                ReportEmergencyActivity.messageHandler.sendEmptyMessage(2);
                            }

                            if (Constants.mContext != null) {
                                try {
                                    SharedPreferences preferences = Constants.mContext.getSharedPreferences("alertSharePreference"
                                            + Constants.account, Context.MODE_PRIVATE);
                                    // A release goes on only if its alert was recorded by what 1.
                                    // The record is removed here, so a second copy of the same
                                    // release returns early. An early return also skips the mute
                                    // restore at the end. With no screen context, this block is
                                    // skipped but the mute restore still runs.
                                    String id = preferences.getString("" + emergency.getLastModified(), "");
                                    if (id == null || id.equals("")) {
                                        return;
                                    } else {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.remove("" + emergency.getLastModified());
                                        editor.commit();
                                    }
                                } catch (Exception e) {
                                }
                                if (!Constants.IS_DISTURB_MODEL && Constants.isLogin && Constants.onLineMute == 0) {

                                    // releasedSoundMode 2 plays the release sound once through the
                                    // service. Mode 3 asks MainActivity to play (what 20). Mode 1
                                    // only vibrates, and that is the one mode not blocked by login
                                    // state or mute. Other values make no sound.
                                    if (releasedSoundMode == 2) {
                                        if (!PlayReleaseSoundService.releasing) {
                                            PlayReleaseSoundService.releasing = true;
                                            PlayReleaseSoundService.playReleaseSound(new Intent());
                                        }
                                    } else if (releasedSoundMode == 3) {
                                        if (MainActivity.mainHandler != null) {
                                            Message message = new Message();
                                            message.what = 20;
                                            message.getData().putBoolean("isNeedPlaySound", true);
                                            MainActivity.mainHandler.sendMessage(message);
                                        }
                                    }
                                }

                                if (!Constants.IS_DISTURB_MODEL && releasedSoundMode == 1) {
                                    vibrate();
                                }

                                if (isAppInBackground || Constants.isScreenLocaked) {
                                    Message message = new Message();
                                    message.what = 3;
                                    message.getData().putSerializable("emergency", emergency);
                                    message.getData().putByte("msgType", (byte) 2);
                                    notificationHandler.sendMessage(message);
                                }

                                // Releases pile up as a stack. The dialog shows the newest, and
                                // each OK pops it and shows the next older one.
                                alertEmergencies.add(emergency);
                                showAlertReleasedDialog(emergency);
                                if (isAppInBackground) {
                                    Logger.log("lujingang", "start2");
                                    Intent intent1 = new Intent(application, AlphaActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    application.startActivity(intent1);
                                    Logger.log("lujingang", "start3");
                                }

                                if (JniRequestSender.sharedText.equals("ReportEmergencyActivity")) {
                                    if (ReportEmergencyActivity.messageHandler != null) {
                                        ReportEmergencyActivity.messageHandler.sendEmptyMessage(4);
                                    }
                                }
                            }

                            // A pending currentOnLineMute of 1 becomes the active onLineMute of 1
                            // once a release has been handled. Three screens are told to update.
                            if (Constants.currentOnLineMute == 1) {

                                Constants.currentOnLineMute = 0;
                                Constants.onLineMute = 1;
                                if (BusinessMainActivity.mainHandler != null) {
                                    BusinessMainActivity.mainHandler.sendEmptyMessage(31);
                                }
                                if (NoticeGroupsActivity.noticeHandler != null) {
                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(22);
                                }
                                if (FastAlertActivity.fastAlertHandler != null) {
                                    FastAlertActivity.fastAlertHandler.sendEmptyMessage(9);
                                }
                            }
                        } else if (msg.what == 3) {
                        } else if (msg.what == 4) {
                            showLatestRelease();
                        }
                        super.handleMessage(msg);
                    }
                }

        ;
        // Replays releases that JNIMsgProxy kept before this model existed. Each one is first
        // removed from the alert queue on this worker thread and then posted as what 2. The
        // handler therefore finds nothing left to remove and goes straight to the release steps.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < JNIMsgProxy.releaseEmergencies.size(); i++) {
                    SortableEntry emergency = JNIMsgProxy.releaseEmergencies.get(i);
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("emergency", emergency);
                    bundle.putString("audioType", emergency.getAudioType());
                    msg.setData(bundle);
                    msg.what = 2;
                    for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++) {
                        if (BusinessLoginActivity.messageList.get(j).getLastModified() == emergency
                                .getLastModified()) {
                            BusinessLoginActivity.messageList.remove(j);
                        }
                    }
                    if (emergencyHandler != null) {
                        emergencyHandler.sendMessage(msg);
                    }
                }
                super.run();
            }
        }.

                start();
        // Only what 3 does anything: it starts AlphaActivity as a new task. emergencyHandler posts
        // here after clearing the background flag.
        alphaHandler =

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                        } else if (msg.what == 2) {
                        } else if (msg.what == 3) {
                            Logger.log("lujingang", "AlphaActivity showIpservice handler1=" + msg.what);
                            Intent intent = new Intent();
                            intent.setClass(application, AlphaActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            application.startActivity(intent);
                        }
                        super.handleMessage(msg);
                    }
                }

        ;
        // Takes messages and does nothing with them beyond the default handling.
        plainHandler =

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                }

        ;
        // Drops every message it receives.
        idleHandler =

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                }

        ;
        // General dispatcher keyed by what. It covers the IP service dialog, toasts, parsing of
        // internal and special notice group lists, saving notices and members, native requests,
        // alert dialogs, exit broadcasts, the alert-sound timeout and the pop-up queue. Several
        // cases do nothing.
        dialogHandler =

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            if (Constants.mContext != null) {
                                // The IP service dialog is built only when none is showing, and
                                // shown only while the main screen is visible. Otherwise it is
                                // built and kept without being shown.
                                if (ipAlertDialog == null || !ipAlertDialog.isShowing()) {
                                    try {
                                        AppSettings.ipServiceInfo = Constants.mContext
                                                .getString(R.string.ShowIPService_str3);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                Constants.mContext);
                                        builder.setTitle(Constants.mContext.getString(R.string.ShowIPService_str1));
                                        builder.setCancelable(true);
                                        builder.setMessage(AppSettings.ipServiceInfo);
                                        ipAlertDialog = builder.create();
                                        if (BusinessMainActivity.isMainShowing) {
                                            ipAlertDialog.show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else if (msg.what == 1) {
                            try {
                                if (ipAlertDialog != null) {
                                    if (ipAlertDialog.isShowing()) {
                                        ipAlertDialog.cancel();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else if (msg.what == 2) {
                            Toast.makeText(MyApplication.getInstance(),
                                    R.string.ChatActivity_str72, Toast.LENGTH_SHORT).show();
                        } else if (msg.what == 3) {
                            // The guard stops a second list from being parsed while one is in
                            // progress. The flag is cleared in the finally block, so a failed
                            // parse does not block later lists.
                            if (isInternalListLoading) {
                                return;
                            }
                            isInternalListLoading = true;
                            Bundle bundle = msg.getData();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                    // The map is emptied before parsing starts. Readers during the
                                    // parse see fewer groups than before, or none.
                                    internalGroups.clear();
                                    int cnt = bundle.getInt("listCnt");
                                    byte list[] = bundle.getByteArray("list");
                                    NoticeListDao dao = new NoticeListDao();
                                    Map<String, Object> idMap = new HashMap<>();

                                    // 42-byte records: id (4), name (30), extension (8)
                                    for (int i = 0; i < cnt; i++) {
                                        byte noticegroup[] = new byte[42];
                                        System.arraycopy(list, 42 * i, noticegroup, 0, 42);
                                        byte Idbt[] = new byte[4];
                                        byte Namebt[] = new byte[30];
                                        byte extBt[] = new byte[8];
                                        System.arraycopy(noticegroup, 0, Idbt, 0, 4);
                                        System.arraycopy(noticegroup, 4, Namebt, 0, 30);
                                        System.arraycopy(noticegroup, 34, extBt, 0, 8);
                                        int id = ByteUtil.bytesToInt(Idbt, 0);
                                        idMap.put("" + id, "");
                                        MediaMessage mediaMessage = new MediaMessage();
                                        mediaMessage.setId(id);
                                        mediaMessage.setExtend(extBt);
                                        mediaMessage.setNameBytes(Namebt);
                                        // the fields the notice screens and NoticeListDao read a
                                        // group by: id in size, creator in preview, name buffer in data
                                        mediaMessage.setSize(id);
                                        mediaMessage.setPreview(extBt);
                                        mediaMessage.setData(Namebt);
                                        // The name length is stored as bytes from int2byte,
                                        // computed from the trimmed name.
                                        mediaMessage.setNameLength(ByteUtil.int2byte(new String(Namebt).trim().length()));
                                        mediaMessage.setName(new String(Namebt).trim());
                                        internalGroups.put("" + id, mediaMessage);
                                    }
                                    // The stored list is replaced as a whole, by delete-all
                                    // followed by insert of the new map.
                                    dao.deleteAll();

                                    dao.insertAll(internalGroups);
                                    if (InternalNoticeActiviy.handler != null) {
                                        Message message = new Message();
                                        message.what = 3;
                                        InternalNoticeActiviy.handler.sendMessage(message);
                                    }
                                    if (BusinessMainActivity.mainHandler != null) {
                                        BusinessMainActivity.mainHandler.sendEmptyMessage(11);
                                    }
                                    } finally {
                                        isInternalListLoading = false;
                                    }
                                    super.run();
                                }
                            }.start();
                        } else if (msg.what == 4) {
                            // The notice is saved first. If its group is not yet in the matching
                            // map, the notice is also added to pendingNotices. A group's receive
                            // time only moves forward, and the notice screen is told (message 7)
                            // only when it changes.
                            IncidentInfo internalNotice = (IncidentInfo) msg.getData().getSerializable("internalNotice");
                            NoticeDao dao = new NoticeDao();
                            dao.saveNotice(internalNotice, internalNotice.isSpecial());
                            if (internalNotice.isSpecial()) {
                                MediaMessage mediaMessage = specialGroups.get("" + internalNotice.getGroupId());
                                if (mediaMessage == null) {
                                    pendingNotices.add(internalNotice);
                                }
                            } else {
                                MediaMessage mediaMessage = internalGroups.get("" + internalNotice.getGroupId());
                                if (mediaMessage == null) {
                                    pendingNotices.add(internalNotice);
                                }
                            }
                            // the group list shows the group's newest notice time, as the thread's details reader marks it
                            MediaMessage group = (internalNotice.isSpecial() ? specialGroups : internalGroups).get("" + internalNotice.getGroupId());
                            if (group != null && group.getReceiveTime() < internalNotice.getTimestamp()) {
                                group.setReceiveTime(internalNotice.getTimestamp());
                                if (InternalNoticeActiviy.handler != null) {
                                    InternalNoticeActiviy.handler.sendEmptyMessage(7);
                                }
                            }

                        } else if (msg.what == 5) {
                            Logger.log("lujingang", "absence10");
                        } else if (msg.what == 6) {
                            Bundle bundle = msg.getData();
                            // Members arrive as a count and packed 8-byte ids. The decimal group
                            // id is the storage key.
                            int cnt = bundle.getInt("listCnt");
                            byte list[] = bundle.getByteArray("list");
                            int groupID = bundle.getInt("id");
                            saveGroupMembers(cnt, list, "" + groupID);
                        } else if (msg.what == 7) {

                        } else if (msg.what == 8) {

                        } else if (msg.what == 9) {

                        } else if (msg.what == 10) {

                        } else if (msg.what == 11) {
                            Bundle bundle = msg.getData();
                            long revId = bundle.getLong("revId");
                            Logger.log("lujingang", "call_in_res revId=" + revId);
                            // Replies to the native layer with code 3 and the revision id from the
                            // bundle.
                            JniRequestSender.msgProxy.call_in_res((byte) 3, revId);
                        } else if (msg.what == 12) {
                            // When alerts are supported, the details of group arg1 are requested
                            // first and then the whole internal group list.
                            if (BusinessConfig.isSupportAlert) {
                                JniRequestSender.msgProxy.internal_notice_group_details_req(msg.arg1);
                                JniRequestSender.msgProxy.internal_notice_group_list_req();
                            }
                        } else if (msg.what == 13) {

                        } else if (msg.what == 14) {

                        } else if (msg.what == 16) {
                            Constants.isStop = false;
                        } else if (msg.what == 17) {
                            // The bundle is read before the guard is checked. A list that arrives
                            // while one is being parsed is dropped, not queued.
                            Bundle bundle = msg.getData();
                            if (isSpecialListLoading) {
                                return;
                            }
                            isSpecialListLoading = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                    int cnt = bundle.getInt("listCnt");
                                    byte list[] = bundle.getByteArray("list");
                                    specialGroups.clear();

                                    SpecialNoticeDB dao = new SpecialNoticeDB();
                                    List<ProfileInfo> profileInfos = new ArrayList<>();
                                    // "special_notice<account>" is cleared and refilled with
                                    // id_<group> → timestamp. "special_notice_type<account>" gets
                                    // the alias under the group id and the group role under
                                    // "<lastTime>_<group>".
                                    SharedPreferences checkInTimePreferences = Constants.mContext.getSharedPreferences("special_notice"
                                            + Constants.account, Context.MODE_PRIVATE);
                                    SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("special_notice_type"
                                            + Constants.account, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor11 = sharedPreferences.edit();
                                    SharedPreferences.Editor editor12 = checkInTimePreferences.edit();
                                    editor12.clear();
                                    editor12.commit();
                                    Map<String, Object> idMap = new HashMap<>();
                                    // 240-byte records: id, name, account role, alias, extension, group role, timestamp, url
                                    for (int i = 0; i < cnt; i++) {
                                        // Each record has its own try, so a short or malformed
                                        // record is skipped and the records after it are still
                                        // read.
                                        try {
                                            byte noticegroup[] = new byte[240];
                                            System.arraycopy(list, 240 * i, noticegroup, 0, 240);
                                            byte Idbt[] = new byte[4];
                                            byte Namebt[] = new byte[30];

                                            byte account_role[] = new byte[1];
                                            byte alainName[] = new byte[64];
                                            byte extBt[] = new byte[8];
                                            byte grouprole[] = new byte[1];
                                            byte timestamp[] = new byte[4];
                                            byte particulars[] = new byte[128];

                                            System.arraycopy(noticegroup, 0, Idbt, 0, 4);
                                            System.arraycopy(noticegroup, 4, Namebt, 0, 30);

                                            System.arraycopy(noticegroup, 34, account_role, 0, 1);
                                            System.arraycopy(noticegroup, 35, alainName, 0, 64);
                                            System.arraycopy(noticegroup, 99, extBt, 0, 8);
                                            System.arraycopy(noticegroup, 107, grouprole, 0, 1);
                                            System.arraycopy(noticegroup, 108, timestamp, 0, 4);
                                            System.arraycopy(noticegroup, 112, particulars, 0, 128);

                                            Logger.log("lujingang", "specialgroup url=" + new String(particulars).trim());
                                            Logger.log("lujingang", "specialgroup grouprole=" + grouprole[0]);
                                            Logger.log("lujingang", "specialgroup name=" + new String(Namebt).trim());
                                            Logger.log("lujingang", "specialgroup alainName=" + new String(alainName).trim());

                                            int id = ByteUtil.bytesToInt(Idbt, 0);
                                            idMap.put("" + id, "");
                                            int time = ByteUtil.bytesToInt(timestamp, 0);
                                            GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
                                            String oldTimeStampString = "";
                                            // The members version stored for this group is
                                            // compared with the record's timestamp further down. A
                                            // lookup failure counts as "" and always differs.
                                            try {
                                                if (Constants.account != null) {
                                                    oldTimeStampString = groupMemberDao2.getVersion(Constants.account,
                                                            id + "");
                                                }
                                            } catch (Exception e) {
                                                oldTimeStampString = "";
                                            }


                                            Logger.log("lujingang", "specialgroup timestamp=" + time + "oldTime=" + oldTimeStampString);
                                            String member_xml = Constants.getSDPath() + "/JalsaTec/"
                                                    + Constants.account + "/" + "organization" + "/"
                                                    + Constants.account + "/xml/group_members/"
                                                    + id + ".xml";
                                            File file = new File(member_xml);
                                            editor12.putInt("id_" + id, time);
                                            editor12.commit();
                                            editor11.putString("" + id, new String(alainName).trim());
                                            editor11.putInt(BusinessLoginActivity.lastTime + "_" + id, grouprole[0]);
                                            editor11.commit();
                                            MediaMessage mediaMessage = new MediaMessage();
                                            mediaMessage.setId(id); //group_id
                                            mediaMessage.setAccountRole(account_role[0]); //account_role
                                            mediaMessage.setGroupRole(grouprole[0]);
                                            mediaMessage.setNameBytes(Namebt);
                                            mediaMessage.setTimestamp(time);
                                            mediaMessage.setAliasNameBytes(alainName);
                                            mediaMessage.setAliasName(new String(alainName).trim());
                                            Logger.log("lujingang", "groupName=" + new String(Namebt).trim() + "alainName=" + new String(alainName).trim());
                                            mediaMessage.setSpecial(true);
                                            mediaMessage.setExtend(extBt);
                                            mediaMessage.setName(new String(Namebt).trim());
                                            mediaMessage.setUrl(new String(particulars).trim());
                                            // the fields the notice screens and SpecialNoticeDB read a special group by: id in
                                            // size, creator in preview, name buffer in data, special in deleted, type in progress, members' version in expire time
                                            mediaMessage.setSize(id);
                                            mediaMessage.setPreview(extBt);
                                            mediaMessage.setData(Namebt);
                                            mediaMessage.setDeleted(true);
                                            mediaMessage.setProgress(grouprole[0]);
                                            mediaMessage.setExpireTime(time);
                                            String xml_path = Constants.getSDPath() + "/JalsaTec/"
                                                    + Constants.account + "/" + "organization" + "/"
                                                    + Constants.account + "/xml/group_members/"
                                                    + mediaMessage.getId() + ".xml";
                                            File xmlFile = new File(xml_path);
                                            // The member XML is downloaded again only when the
                                            // stored version differs from the record's timestamp,
                                            // or is null. For example, stored "17" against
                                            // timestamp 18 starts a download. Each download runs
                                            // on its own thread and then reads the admin users
                                            // from the file.
                                            if (oldTimeStampString == null
                                                    || !oldTimeStampString.equals(""
                                                    + mediaMessage.getTimestamp())) {
                                                String url = mediaMessage.getUrl();
                                                int format = mediaMessage.getId();
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        EmergencyXmlManager manager = new EmergencyXmlManager();
                                                        manager.downloadNoticeMembersXml(url, 1, format, time);
                                                        try {
                                                            manager.readAdminUsersXml(id + "", time + "", xmlFile);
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
                                            // Only records that parse fully are put into the map.
                                            // idMap has already recorded the id, so the group's
                                            // member file is kept even if a later step fails.
                                            specialGroups.put("" + id, mediaMessage);
                                        } catch (Exception e) {
                                        }
                                    }
                                    // trailing bytes after the records carry the member aliases and roles
                                    if (list.length > 240 * cnt) {
                                        int exLen = list.length - 240 * cnt;
                                        try {
                                            Logger.log("lujingang", "special_notice_group_list_res exLen=" + exLen);
                                            byte p[] = new byte[exLen];
                                            System.arraycopy(list, cnt * 240, p, 0, exLen);
                                            try {
                                                byte type1[] = new byte[4];
                                                System.arraycopy(p, 0, type1, 0, 4);
                                                byte notice_seq_id[] = new byte[2];
                                                System.arraycopy(p, 4, notice_seq_id, 0, 2);
                                                ByteUtil.bytesToShort(notice_seq_id, 0);
                                                byte someCnt[] = new byte[2];
                                                System.arraycopy(p, 6, someCnt, 0, 2);
                                                int len = ByteUtil.bytesToShort(someCnt, 0) * 47;
                                                byte selfName[] = new byte[2];
                                                System.arraycopy(p, len + 8, selfName, 0, 2);
                                                ByteUtil.bytesToShort(selfName, 0);
                                                byte memberCnt[] = new byte[2];
                                                System.arraycopy(p, len + 10, memberCnt, 0, 2);

                                                int num = ByteUtil.bytesToShort(memberCnt, 0);
                                                for (int me = 0; me < num; me++) {

                                                    byte id[] = new byte[4];
                                                    byte alain_Name[] = new byte[64];
                                                    byte Role[] = new byte[1];
                                                    byte particulars[] = new byte[4];
                                                    int offset = len + 12 + 73 * me;
                                                    System.arraycopy(p, offset, id, 0, 4);
                                                    System.arraycopy(p, offset + 4, alain_Name, 0, 64);
                                                    System.arraycopy(p, offset + 68, Role, 0, 1);
                                                    System.arraycopy(p, offset + 69, particulars, 0, 4);
                                                    byte role = Role[0];
                                                    String alainName = "" + new String(alain_Name);
                                                    alainName = alainName.trim();

                                                    int memberId = ByteUtil.bytesToInt(id, 0);
                                                    // Each entry's id is looked up in the special map.
                                                    // If no group has that key, an empty MediaMessage is
                                                    // created for it, and the member alias and role are
                                                    // set on it.
                                                    MediaMessage mediaMessage = specialGroups.get("" + memberId);
                                                    if (mediaMessage == null) {
                                                        mediaMessage = new MediaMessage();
                                                        specialGroups.put("" + memberId, mediaMessage);
                                                    }
                                                    Logger.log("lujingang", "groupName=" + mediaMessage.getName() + "memberAlianName=" + alainName);
                                                    mediaMessage.setMemberAliasName(alainName);
                                                    mediaMessage.setMemberRole(role);
                                                }

                                            } catch (Exception e) {
                                            }
                                        } catch (Exception e) {
                                            Logger.log("lujingang", "special_notice_group_list_res e=" + e.toString() + e.getMessage());
                                        }
                                    }
                                    // The table is rebuilt from every value in the map, including
                                    // any entries created from the trailing bytes.
                                    dao.deleteAll();
                                    Iterator<String> iterator1 = specialGroups.keySet().iterator();
                                    List<MediaMessage> mediaMessageList = new ArrayList<>();
                                    while (iterator1.hasNext()) {
                                        String id = iterator1.next();
                                        MediaMessage mediaMessage = specialGroups.get("" + id);
                                        if (mediaMessage != null) {
                                            mediaMessageList.add(mediaMessage);
                                        }
                                    }
                                    dao.insertNotices(mediaMessageList);

                                    // The database schema is updated at most once per model
                                    // instance, and only when Constants.isUpdateDB is set.
                                    if (Constants.isUpdateDB && !isConfigUpdated) {
                                        isConfigUpdated = true;
                                        dao.updateDB();
                                    }

                                    String filePath = Constants.getSDPath() + "/JalsaTec/"
                                            + Constants.account + "/" + "organization" + "/"
                                            + Constants.account + "/xml/group_members";
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        File files[] = file.listFiles();
                                        List<String> strings = new ArrayList<>();

                                        for (int i = 0; i < files.length; i++) {
                                            strings.add(files[i].getName());
                                        }

                                        // delete member files of groups that are no longer listed
                                        for (int i = 0; i < strings.size(); i++) {
                                            try {
                                                Object s = idMap.get(strings.get(i).substring(0, strings.get(i).indexOf(".xml")));
                                                if (s == null) {
                                                    String xml_path = Constants.getSDPath() + "/JalsaTec/"
                                                            + Constants.account + "/" + "organization" + "/"
                                                            + Constants.account + "/xml/group_members/"
                                                            + strings.get(i);
                                                    File file1 = new File(xml_path);
                                                    file1.delete();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                    if (InternalNoticeActiviy.handler != null) {
                                        Message message = new Message();
                                        message.what = 3;
                                        InternalNoticeActiviy.handler.sendMessage(message);
                                    }
                                    } finally {
                                        isSpecialListLoading = false;
                                    }
                                    // This runs after the finally block, so the main screen is
                                    // told only when the parse finished without an exception.
                                    if (BusinessMainActivity.mainHandler != null) {
                                        BusinessMainActivity.mainHandler.sendEmptyMessage(11);
                                    }
                                    super.run();
                                }
                            }.start();
                        } else if (msg.what == 18) {
                            // An incoming group replaces the stored one under the same id. It
                            // keeps the old member info and member state, and takes the old
                            // timestamp as its sync timestamp.
                            Bundle bundle = msg.getData();
                            Logger.log("lujingang", "pecialGroupList.put add msg.what=" + 18);
                            MediaMessage mediaMessage = (MediaMessage) bundle.getSerializable("noticeReceiver");
                            if (mediaMessage.isSpecial()) {
                                MediaMessage oldMediaMessage = specialGroups.get("" + mediaMessage.getId());
                                if (oldMediaMessage == null) {
                                    specialGroups.put("" + mediaMessage.getId(), mediaMessage);
                                } else {
                                    mediaMessage.setMemberInfo(oldMediaMessage.getMemberInfo());
                                    mediaMessage.setMemberState(oldMediaMessage.getMemberState());
                                    mediaMessage.setSyncTimestamp(oldMediaMessage.getTimestamp());
                                    specialGroups.put("" + mediaMessage.getId(), mediaMessage);
                                }

                            } else {
                                MediaMessage oldMediaMessage = internalGroups.get("" + mediaMessage.getId());
                                if (oldMediaMessage == null) {
                                    internalGroups.put("" + mediaMessage.getId(), mediaMessage);
                                } else {
                                    mediaMessage.setMemberInfo(oldMediaMessage.getMemberInfo());
                                    mediaMessage.setMemberState(oldMediaMessage.getMemberState());
                                    mediaMessage.setSyncTimestamp(oldMediaMessage.getTimestamp());
                                    internalGroups.put("" + mediaMessage.getId(), mediaMessage);
                                }
                            }
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(1);
                            }
                        } else if (msg.what == 19) {

                        } else if (msg.what == 20) {
                            // When alerts are supported, the special group list is requested
                            // again. Its reply comes back as what 17.
                            if (BusinessConfig.isSupportAlert) {
                                JniRequestSender.msgProxy.special_notice_group_list_req();
                            }
                        } else if (msg.what == 21) {

                        } else if (msg.what == 22) {
                            DebugLog.log("showIpservice 22", "account_option_req");
                            String bRAND = Build.BRAND;
                            String release = Build.VERSION.RELEASE;

                            SharedPreferences sharedPreferences = application.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);

                            String MODEL = Build.MODEL;
                            // Each device value is cut or padded to a fixed width. Longer values
                            // keep their first N bytes, and shorter ones leave zeros after them.
                            // For example, a 25-byte model keeps bytes 0–19, and an 8-byte model
                            // fills 0–7. getBytes uses the platform default charset.
                            byte modelByte[] = new byte[20];
                            if (MODEL != null) {
                                if (MODEL.getBytes().length > 20) {
                                    System.arraycopy(MODEL.getBytes(), 0,
                                            modelByte, 0, 20);
                                } else {
                                    System.arraycopy(MODEL.getBytes(), 0,
                                            modelByte, 0, MODEL.getBytes().length);
                                }
                            }

                            Logger.log("lujingang", "new_meg_info_get_req");

                            String checkListUrl = sharedPreferences.getString("checkListUrl", "");

                            byte checkListUrlByte[] = new byte[128];
                            if (checkListUrl.getBytes().length > 128) {
                                System.arraycopy(checkListUrl.getBytes(), 0,
                                        checkListUrlByte, 0, 128);
                            } else {
                                System.arraycopy(checkListUrl.getBytes(), 0,
                                        checkListUrlByte, 0, checkListUrl.getBytes().length);
                            }


                            byte xmlVersionByte[] = new byte[24];
                            String xmlVersion = sharedPreferences.getString("xmlVersion", "");
                            if (xmlVersion.getBytes().length > 24) {
                                System.arraycopy(xmlVersion.getBytes(), 0,
                                        xmlVersionByte, 0, 24);
                            } else {
                                System.arraycopy(xmlVersion.getBytes(), 0,
                                        xmlVersionByte, 0, xmlVersion.getBytes().length);
                            }


                            byte brandByte[] = new byte[20];
                            if (bRAND != null) {
                                if (bRAND.getBytes().length > 20) {
                                    System.arraycopy(bRAND.getBytes(), 0,
                                            brandByte, 0, 20);
                                } else {
                                    System.arraycopy(bRAND.getBytes(), 0,
                                            brandByte, 0, bRAND.getBytes().length);
                                }
                            }

                            byte osVersionByte[] = new byte[20];
                            if (release != null) {
                                if (release.getBytes().length > 20) {
                                    System.arraycopy(release.getBytes(), 0,
                                            osVersionByte, 0, 20);
                                } else {
                                    System.arraycopy(release.getBytes(), 0,
                                            osVersionByte, 0, release.getBytes().length);
                                }
                            }
                            DebugLog.log("lujingang", "org_info_req backgroundservice1");
                            // The request sent from here is org_info_req with no arguments.
                            JniRequestSender.msgProxy.org_info_req();

                        } else if (msg.what == 23) {
                            // When organisations are supported, the alert group list is requested
                            // from the start, with offset 0 and no filter.
                            if (BusinessConfig.isSupportorganization) {
                                JniRequestSender.msgProxy.alert_group_list_req(0, null);
                            }
                        } else if (msg.what == 24) {

                        } else if (msg.what == 25) {

                        } else if (msg.what == 26) {
                            // emergencyHandler posts this code for new alerts, and here it writes
                            // a log line.
                            Logger.log("lujingang", "showAlertDialog1 " + ((Constants.mContext != null) + "MainActivity.isEnter=" + BusinessMainActivity.isMainShowing));
                        } else if (msg.what == 27) {

                            // While the alert dialog is open and alerts remain, its list gets a
                            // new adapter over the current alert queue. Otherwise an open dialog
                            // is dismissed.
                            if (emergencyDialog != null && emergencyDialog.isShowing() && emergencyAdapter != null && BusinessLoginActivity.messageList.size() > 0) {
                                emergencyAdapter = new EmergencyAdapter(Constants.mContext,
                                        BusinessLoginActivity.messageList, false);
                                Logger.log("lujingang", "LoginActivity.emergencies.size=" + BusinessLoginActivity.messageList.size());
                                if (emergencyListView != null) {
                                    emergencyListView.setAdapter(emergencyAdapter);
                                }
                            } else {
                                if (emergencyDialog != null && emergencyDialog.isShowing()) {
                                    emergencyDialog.dismiss();
                                }
                            }
                        } else if (msg.what == 28) {
                            // Codes 28, 30 and 31 each send the exit broadcast, with type 4, type
                            // 8 (carrying the message entity) and type 1.
                            Logger.log("lujingang", "showIpservice handler 28" + (BusinessMainActivity.isMainShowing));
                            Intent intent = new Intent();
                            intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
                            intent.putExtra("type", 4);
                            application.sendBroadcast(intent);
                        }
                        if (msg.what == 30) {
                            MessageEntity entity = (MessageEntity) msg.getData().getSerializable("messageEntity");
                            Intent intent = new Intent();
                            intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
                            intent.putExtra("type", 8);
                            intent.putExtra("messageEntity", entity);
                            application.sendBroadcast(intent);
                        } else if (msg.what == 31) {
                            Intent intent = new Intent();
                            intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
                            intent.putExtra("type", 1);
                            application.sendBroadcast(intent);
                        } else if (msg.what == 32) {
                            // Stops vibration, the alert sound and their flags at once, then tells
                            // the report screen with message 19. Nothing happens when there is no
                            // screen context.
                            DebugLog.log("lujingang", "START_ALERT_SOUND_TIME_TASK timeout2");
                            if (Constants.mContext != null) {
                                DebugLog.log("lujingang", "START_ALERT_SOUND_TIME_TASK timeout3");
                                if (VibrateManager.isVibrating) {
                                    VibrateManager.stop();
                                }
                                AlertSoundPlayer.stopAlertSound();
                                AlertSoundPlayer.alertActive = false;
                                VibrateManager.isVibrating = false;
                                if (ReportEmergencyActivity.messageHandler != null) {
                                    ReportEmergencyActivity.messageHandler.sendEmptyMessage(19);
                                }
                            }
                        } else if (msg.what == 33) {

                            // The template downloaded in showNewMessage arrives here, on this
                            // handler's thread, and is queued and shown.
                            String srcData = msg.getData().getString("srcData");
                            String templateData = msg.getData().getString("templateData");
                            StringPair stringPair = new StringPair();
                            stringPair.setSrcData(srcData);
                            stringPair.setTemplateData(templateData);
                            popUpList.add(stringPair);
                            showPopUpWindow(stringPair);
                        } else if (msg.what == 34) {
                            // Closes the pop-up that is showing and shows the newest queued pair,
                            // if there is one.
                            try {
                                if (globalMessageDialog != null && globalMessageDialog.isShowing()) {
                                    globalMessageDialog.dismiss();
                                }
                                if (popUpList.size() > 0) {
                                    StringPair stringPairLast = popUpList.get(popUpList.size() - 1);
                                    showPopUpWindow(stringPairLast);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.handleMessage(msg);

                    }
                }

        ;
        // what 0 shows a non-cancelable kicked-off dialog, with different text when arg1 is 3.
        // Pressing OK posts what 1 with the same arg1 after 5 ms. Any other code stops alert
        // audio, clears notifications unless the screen is locked, stops the sensor service,
        // resets flags, and broadcasts exit with type 3 when arg1 is 3 or type 1 otherwise.
        kickOffHandler =

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Alert sound and task -1039 are stopped before the dialog, so an alert
                        // cannot keep sounding behind it. A dialog already showing is left in
                        // place.
                        if (msg.what == 0) {
                            TaskHandler.cancelTask(-1039);
                            AlertSoundPlayer.stopAlertSound();
                            try {
                                if (kickOffDialog == null
                                        || !kickOffDialog.isShowing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            Constants.mContext);
                                    String info = Constants.mContext.getString(R.string.kick_off_info);
                                    final int arg = msg.arg1;
                                    if (msg.arg1 == 3) {
                                        info = Constants.mContext.getString(R.string.emergency_str373);
                                    }
                                    builder.setTitle(Constants.mContext.getString(R.string.ShowIPService_str1));
                                    builder.setMessage(info).setCancelable(false);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    if (kickOffHandler != null) {
                                                        Message message = new Message();
                                                        message.what = 1;
                                                        message.arg1 = arg;
                                                        kickOffHandler.sendMessageDelayed(message, 5);
                                                    }
                                                }
                                            });
                                    kickOffDialog = builder.create();
                                    kickOffDialog.setCancelable(false);
                                    kickOffDialog.show();
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            TaskHandler.cancelTask(-1039);
                            AlertSoundPlayer.stopAlertSound();
                            Logger.log("lujingang", "exit1");
                            // Notifications are cleared only while the screen is unlocked.
                            if (BusinessLoginActivity.notificationManager != null) {
                                if (!Constants.isScreenLocaked) {
                                    BusinessLoginActivity.notificationManager.cancelAll();
                                    Logger.log("lujingang", "showNotification cancelAll2");
                                }
                            }
                            try {
                                if (AlertSoundPlayer.alertActive) {
                                    AlertSoundPlayer.stopAlertSound();
                                }
                            } catch (Exception e) {
                            }
                            if (BusinessMainActivity.isSensorServiceRunning) {
                                Intent stopIntent = new Intent(application,
                                        Sensir.class);
                                application.stopService(stopIntent);// 停止service
                                BusinessMainActivity.isSensorServiceRunning = false;
                            }
                            ReportEmergencyActivity.tabSwitchPending = false;
                            BusinessMainActivity.isSensorServiceRunning = false;
                            Logger.log("lujingang", "exit2");
                            int type = 1;
                            if (msg.arg1 == 3) {
                                type = 3;
                                // When arg1 is 3, the roster screens are told first: the period
                                // screen with message 27 or the students screen with message 14,
                                // whichever is current.
                                if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
                                    if (PeriodActivity.messageHandler != null) {
                                        PeriodActivity.messageHandler.sendEmptyMessage(27);
                                    }
                                } else if (Constants.mContext != null && Constants.mContext instanceof StudentsActivity) {
                                    if (StudentsActivity.messageHandler != null) {
                                        StudentsActivity.messageHandler.sendEmptyMessage(14);
                                    }
                                }
                            }


                            Intent intent = new Intent();
                            intent.setAction("com.zallania.jalsatec.broadcastreceiver.exit");
                            intent.putExtra("type", type);
                            application.sendBroadcast(intent);
                        }
                    }
                }

        ;
    }

    /**
     * True only when BusinessLoginActivity's badge helper reports a non-empty launcher package
     * that exactly matches one of the six listed names.
     */
    public boolean isMiuiLauncher() {

        BadgeUtil badgeUtil = new BadgeUtil();
        String name = badgeUtil.getLauncherName(application.getApplicationContext());
        List<String> MIUILauncher_Array = Arrays.asList(new String[]{"com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2"});
        List<String> MIUILauncher = MIUILauncher_Array;
        return !TextUtils.isEmpty(name) && MIUILauncher.contains(name);

    }

    /**
     * Shows the dialog again for the newest release, the last in the stack. An empty or null list
     * does nothing, and any failure is swallowed.
     */
    public void showLatestRelease(){
        try {
            if (alertEmergencies != null && alertEmergencies.size() > 0)
                showAlertReleasedDialog(alertEmergencies.get(alertEmergencies.size() - 1));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh release dialog for entry on the current screen, after dismissing any showing
     * one. OK marks the top entry read with state 2, stops the release sound, pops it and shows
     * the next older one. For example, with [A, B, C] the dialog shows C, and OK removes C and
     * switches to B.
     */
    public void showAlertReleasedDialog(SortableEntry entry) {
        if (releaseAlertDialog != null && releaseAlertDialog.isShowing() && releaseDialogBuilder != null) {
            DebugLog.log("showAlertReleasedDialog", "showAlertReleasedDialog1");
            try {
                releaseAlertDialog.dismiss();
            } catch (Exception e) {
            }
        }
        releaseDialogBuilder = new MyReleaseAlertDialog.Builder(Constants.mContext);
        releaseDialogBuilder.setTitle(R.string.organization_alert_release_title1);
        releaseDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertEmergencies.size() > 0) {
                            NoticeSender.setAlertsReadState(java.util.Collections.singletonList(alertEmergencies.get(alertEmergencies.size() - 1)), 2);
                        }
                        if (PlayReleaseSoundService.releasing) {
                            PlayReleaseSoundService.stopReleaseSound();
                        }
                        if (alertEmergencies.size() > 0) {
                            alertEmergencies.remove(alertEmergencies.size() - 1);
                            if (alertEmergencies.size() > 0) {
                                releaseDialogBuilder.update(alertEmergencies.get(alertEmergencies.size() - 1));
                            } else {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        releaseAlertDialog = releaseDialogBuilder.create(entry);
        releaseAlertDialog.setCancelable(false);
        releaseAlertDialog.show();
        // Video and picture screens each get a message on their own handler when the dialog opens.
        // The code differs per screen: 1, 3, 3 and 2.
        if (Constants.mContext != null && Constants.mContext instanceof MyVideoViewActivity) {
            if (MyVideoViewActivity.handler != null) {
                MyVideoViewActivity.handler.sendEmptyMessage(1);
            }
        } else if (Constants.mContext != null && Constants.mContext instanceof VideoPlayerActivity) {
            if (VideoPlayerActivity.playerHandler != null) {
                VideoPlayerActivity.playerHandler.sendEmptyMessage(3);
            }
        } else if (Constants.mContext != null && Constants.mContext instanceof com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity) {
            if (com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity.messageHandler != null) {
                com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity.messageHandler.sendEmptyMessage(3);
            }
        } else if (Constants.mContext != null && Constants.mContext instanceof ShowPictureActivity) {
            if (ShowPictureActivity.messageHandler != null) {
                ShowPictureActivity.messageHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * In the {500, 500} pattern, the first value is the delay and the second is the vibration
     * length, so the phone stays still 500 ms and then vibrates 500 ms. A repeat index of -1 means
     * it plays once. From Android O on, alarm usage is attached. Any failure is swallowed.
     */
    public void vibrate() {
        try {

            Vibrator vibrator = (Vibrator) application
                    .getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {500, 500};
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(pattern, -1);
            } else {
                vibrator
                        .vibrate(
                                VibrationEffect
                                        .createWaveform(pattern, -1),
                                new AudioAttributes.Builder()
                                        .setContentType(
                                                AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setUsage(
                                                AudioAttributes.USAGE_ALARM)
                                        .build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Notice group maps keyed by group id as decimal text. The list parsers clear and refill them,
     * and getUnreadCount and the notice handlers read them. ConcurrentHashMap lets the parser
     * threads write while the handler thread reads.
     */
    public static ConcurrentHashMap<String, MediaMessage> specialGroups = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, MediaMessage> internalGroups = new ConcurrentHashMap<>();

    /**
     * Notices whose group is not yet in either map are collected here by what 4.
     */
    public static List<IncidentInfo> pendingNotices = new ArrayList<>();

    public static Handler plainHandler;
    public static Handler noticeDialogHandler;
    /** The system-notice dialog handler (noticeDialogHandler) under the name JNIMsgProxy posts sys_info to. */
    public static Handler backgroundHandler;
    public static Handler emergencyHandler;
    public static Handler userInfoHandler;
    public static AlertDialog ipAlertDialog;
    public static Handler alphaHandler;
    public static Handler alertImageHandler;

    public static boolean isPopUpShown;
    public static boolean isNoticeShown;

    public static MyReleaseAlertDialog releaseAlertDialog;
    public static MyReleaseAlertDialog.Builder releaseDialogBuilder;

    Dialog emergencyDialog;
    public static MyGlobalMessageDialog globalMessageDialog;
    public static MyGlobalMessageDialog.Builder globalMessageBuilder;
    /**
     * Read by the notification, alert and AlphaActivity launch paths. emergencyHandler clears it
     * when it launches AlphaActivity for a new alert.
     */
    public static boolean isAppInBackground;
    public static Handler notificationHandler;

    public static boolean isAlertActive;
    public static int alertCount;

    ListView emergencyListView;
    EmergencyAdapter emergencyAdapter;

    public static Handler kickOffHandler;
    AlertDialog kickOffDialog;
    public static Handler idleHandler;
    public static Handler dialogHandler;

    /**
     * Profile of the signed-in user, filled by userInfoHandler and saved to preferences there. It
     * starts empty, so its getters return default values until the profile arrives.
     */
    public static ReportInfo businessUser = new ReportInfo();

    public static boolean isProfileLoaded = false;

    /**
     * Stack of released alerts. New releases are added at the end, and the dialog always shows and
     * pops the last one.
     */
    public static List<SortableEntry> alertEmergencies = new ArrayList<>();
    /**
     * Lets the special-list parser run the database update only once for this instance.
     */
    boolean isConfigUpdated = false;

    /**
     * Which drawable the flashing alert image shows next, 0 or 1. It switches on each what 1 post.
     */
    int alertImageState = 0;

    boolean isDisasterAlertShown = false;
    boolean isReportAlertShown = false;
    boolean isDisastersAlertShown = false;
    boolean isOtherAlertShown = false;

    /**
     * Set on the handler thread before a list parse starts and cleared in the worker's finally
     * block. While set, a new list of the same kind is dropped.
     */
    public static boolean isSpecialListLoading = false;
    public static boolean isInternalListLoading = false;
    public static boolean isSyncing = false;

    /**
     * Pop-ups waiting to be shown, in arrival order. showPopUpWindow and what 34 always show the
     * last one.
     */
    public static List<StringPair> popUpList = new ArrayList<>();
}
