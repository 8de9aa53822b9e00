/*
 * Shows an event alert banner across the top of the current activity and keeps it in step with the
 * shared list Constants.conversationOngoingEvents, whose first entry is the event on display. Two
 * static maps keyed by activity.toString() record each activity's banner view and the ChatMessage
 * it shows. updateConversationTopPopUp, reached directly or through
 * onResumeUpdateConversationTopPopUp (which uses Constants.mContext), posts to the activity's UI
 * thread and adds, replaces or removes that banner to match the list head. Both banner buttons
 * remove the banner, drop the list head and clear every banner once the list is empty. Cancel
 * otherwise shows the next event, while check opens the event page in a web view.
 */
package com.zallania.jalsatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.conversation.utils.ConversationUtils;
import com.zallania.jalsatec.entity.ChatMessage;
import com.zallania.jalsatec.webview.MyGlobalWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.zallania.logging.AppLogger;
import logging.ErrorLog;

public class PopupShowDialogUtils {
    final int dialogId = 0;
    final static String TAG = "PopupShowDialogUtils";

    /**
     * Banner view per activity, keyed by activity.toString(). ConcurrentHashMap iterators tolerate
     * removals, which the clear-all loops in the button handlers rely on.
     */
    private static ConcurrentHashMap<String, View> popUpViews = new ConcurrentHashMap<>();
    /**
     * ChatMessage shown by each banner, under the same keys as popUpViews.
     * updateConversationTopPopUp compares its id with the list head to decide whether to rebuild
     * the banner.
     */
    private static ConcurrentHashMap<String, ChatMessage> popUpConversationMessageMap = new ConcurrentHashMap<>();

    /**
     * Returns the raw map type, so callers cast entries to ChatMessage.
     */
    static ConcurrentHashMap getPopUpConversationMessageMap() {
        return popUpConversationMessageMap;
    }

    /**
     * Inflates the banner, fills it from the message JSON, wires both buttons and adds the view
     * through the given WindowManager. When the content cannot be parsed or lacks event_details,
     * it returns without adding anything.
     */
    private static void addViewToWindows(Activity activity, ChatMessage chatMessage, WindowManager wm) {
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.my_gatekeeper_alert_dialog, null);
            TextView tv_event_name = view.findViewById(R.id.tv_event_name);
            TextView tv_event_time = view.findViewById(R.id.tv_event_time);
            TextView tv_event_location = view.findViewById(R.id.tv_event_location);
            TextView tv_event_title = view.findViewById(R.id.tv_event_title);
            String name = "";
            String uuid = "";
            long event_id = 0;
            String location = "";
            String title = "";
            String summary = "";
            long startTime = 0;
            String url = "";
            try {
                if (chatMessage != null) {
                    String messageContent = chatMessage.getContent();
                    // The content is expected to hold message_content.event_details. Inside it, id
                    // is required: getLong throws when it is absent, ending in the catch with no
                    // banner. The fields uuid, name, location.address, title, summary, start_time
                    // and details.url are optional and default to empty or 0.
                    JSONObject contentObject = new JSONObject(messageContent);
                    JSONObject jsonObject = contentObject.getJSONObject("message_content");
                    if (jsonObject.has("event_details")) {
                        JSONObject jsonDetails = jsonObject.getJSONObject("event_details");
                        if (jsonDetails.has("uuid")) {
                            uuid = jsonDetails.getString("uuid");
                        }
                        event_id = jsonDetails.getLong("id");

                        AppLogger.log(TAG, "show event_id=" + event_id);

                        if (jsonDetails.has("name")) {
                            name = jsonDetails.getString("name");
                        }
                        if (jsonDetails.has("location")) {
                            JSONObject jsonDetailLocation = jsonDetails.getJSONObject("location");
                            if (jsonDetailLocation.has("address")) {
                                location = jsonDetailLocation.getString("address");
                            }
                        }
                        if (jsonDetails.has("title")) {
                            title = jsonDetails.getString("title");
                        }
                        if (jsonDetails.has("summary")) {
                            summary = jsonDetails.getString("summary");
                        }
                        if (jsonDetails.has("start_time")) {
                            startTime = jsonDetails.getLong("start_time");
                        }
                        if (jsonDetails.has("details")) {
                            JSONObject detailUrl = jsonDetails.getJSONObject("details");
                            // A details object without a url key throws here, so no banner is
                            // shown.
                            url = detailUrl.getString("url");
                        }
                        tv_event_name.setText(name);
                        tv_event_title.setText(title);
                        // Any [%1] placeholder in the conversation_str8 text is replaced by the
                        // address.
                        tv_event_location.setText(activity.getString(R.string.conversation_str8).replace("[%1]", location));
                        Date eventDate = new Date(startTime);
                        long currentTime = System.currentTimeMillis();
                        Date currentDate = new Date(currentTime);
                        // 同一天只显示时间格式，否则显示完整日期格式
                        SimpleDateFormat ssdf = new SimpleDateFormat("yyyy/MM/dd");
                        String currentTextString = ssdf.format(currentDate);
                        String eventDateTextString = ssdf.format(eventDate);
                        if (currentTextString.equals(eventDateTextString)) {
                            SimpleDateFormat s_df = new SimpleDateFormat(activity.getString(R.string.date_format4), AppLanguageUtils.getMyLocal());
                            tv_event_time.setText(s_df.format(eventDate));
                            tv_event_time.setTextColor(activity.getResources().getColor(R.color.chat_item_time_text_color));
                        } else {
                            SimpleDateFormat s_df = new SimpleDateFormat(activity.getString(R.string.date_format1), AppLanguageUtils.getMyLocal());
                            tv_event_time.setText(s_df.format(eventDate));
                            tv_event_time.setTextColor(activity.getResources().getColor(R.color.chat_item_time_text_color));
                        }
                        Button btn_check = view.findViewById(R.id.btn_check);
                        Button btn_cancel = view.findViewById(R.id.btn_cancel);
                        // Copies the values into effectively final locals so the anonymous
                        // listeners can capture them.
                        View finalView = view;
                        String finalUrl = url;
                        String finalName = name;
                        String finalUuid = uuid;
                        long finalEvent_id = event_id;
                        btn_check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLogger.log(TAG, "checkBtn click event_id=" + finalEvent_id);
                                ConversationUtils.refresh();
                                try {
                                    // Removes this banner first. removeView throws when the view
                                    // is not attached; that is logged and ignored, so the
                                    // bookkeeping below still runs.
                                    wm.removeView(finalView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getPopUpViews().remove(activity.toString());
                                getPopUpConversationMessageMap().remove(activity.toString());
                                // Drops the list head, the event this banner stood for. The guard
                                // leaves an already empty list alone.
                                if (!Constants.conversationOngoingEvents.isEmpty()) {
                                    Constants.conversationOngoingEvents.remove(0);
                                }
                                // Once no events remain, banners in every other activity are
                                // removed too, because each one was showing an event from this
                                // same list.
                                if (Constants.conversationOngoingEvents.isEmpty()) {
                                    Set<String> keys = getPopUpViews().keySet();
                                    for (String key : keys) {
                                        View viewItem = (View) getPopUpViews().get(key);
                                        if (viewItem != null) {
                                            try {
                                                wm.removeView(viewItem);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            getPopUpViews().remove(key);
                                            getPopUpConversationMessageMap().remove(key);
                                        }
                                    }
                                }
                                // Only events with a details url open the web view; without one,
                                // the check button just dismisses the banner.
                                if (!finalUrl.isEmpty()) {
                                    Intent intent = new Intent(activity, MyGlobalWebView.class);
                                    SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("language", Context.MODE_PRIVATE);
                                    String languageName = sharedPreferences.getString("name", "");
                                    Locale locale = null;
                                    String languageCode = "";
                                    try {
                                        // Maps the saved language name to a locale by its position
                                        // in Constants.languageArrays. Index 0 or 7 gives US
                                        // English, 1 gives UK English, and 2 to 6 give Spanish,
                                        // French, Chinese, Japanese and Portuguese. An empty name
                                        // uses Constants.myLocalSystemLanguage, and any other name
                                        // gives English. Only the language part is sent, so US and
                                        // UK both yield en.
                                        if (languageName.equals(Constants.languageArrays[0]) || languageName.equals(Constants.languageArrays[7])) {
                                            locale = Locale.US;
                                        } else if (languageName.equals(Constants.languageArrays[1])) {
                                            locale = Locale.UK;
                                        } else if (languageName.equals(Constants.languageArrays[2])) {
                                            locale = new Locale("es");
                                        } else if (languageName.equals(Constants.languageArrays[3])) {
                                            locale = new Locale("fr");
                                        } else if (languageName.equals(Constants.languageArrays[4])) {
                                            locale = new Locale("zh");
                                        } else if (languageName.equals(Constants.languageArrays[5])) {
                                            locale = new Locale("ja");
                                        } else if (languageName.equals(Constants.languageArrays[6])) {
                                            locale = new Locale("pt");
                                        } else if (languageName.equals("")) {
                                            locale = new Locale(Constants.myLocalSystemLanguage);
                                        } else {
                                            locale = Locale.ENGLISH;
                                        }
                                        if (locale != null) {
                                            languageCode = locale.getLanguage();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The parameters are appended with a leading &, so the stored
                                    // url must already contain a query string.
                                    intent.putExtra("url", finalUrl
                                            + "&event_uuid=" + finalUuid
                                            + "&language_code=" + languageCode
                                            + "&user_id=" + Constants.shortNum
                                            + "&resource_id=" + (int) Constants.clientType
                                            + "&token=" + Constants.online_token
                                    );
                                    intent.putExtra("title", finalName);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        // Runs the same removal steps as the check button. When events remain, it
                        // shows the next list head on the current activity instead of opening a
                        // page.
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppLogger.log(TAG, "cancelBtn click event_id=" + finalEvent_id);
                                ConversationUtils.refresh();
                                try {
                                    wm.removeView(finalView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getPopUpViews().remove(activity.toString());
                                getPopUpConversationMessageMap().remove(activity.toString());
                                if (!Constants.conversationOngoingEvents.isEmpty()) {
                                    Constants.conversationOngoingEvents.remove(0);
                                }
                                if (Constants.conversationOngoingEvents.isEmpty()) {
                                    Set<String> keys = getPopUpViews().keySet();
                                    for (String key : keys) {
                                        View viewItem = (View) getPopUpViews().get(key);
                                        if (viewItem != null) {
                                            try {
                                                wm.removeView(viewItem);
                                            } catch (Exception e) {
                                                ErrorLog.log(TAG, "removeView error=" + e.toString());
                                                e.printStackTrace();
                                            }
                                            getPopUpViews().remove(key);
                                            getPopUpConversationMessageMap().remove(key);
                                        }
                                    }
                                } else {
                                    // The list head is now the next event, so the current
                                    // activity's banner is rebuilt for it.
                                    onResumeUpdateConversationTopPopUp();
                                }
                            }
                        });
                    } else {
                        // A message without event_details produces no banner and no map entries.
                        return;
                    }
                }
            } catch (Exception e) {
                ErrorLog.log(TAG, "error1=" + e.toString());
                e.printStackTrace();
                return;
            }
            ChatMessage finalChatMessage = chatMessage;
            View finalView1 = view;
            try {
                // Entries are recorded before addView. updateConversationTopPopUp treats a present
                // key as a banner already shown for that activity.
                popUpConversationMessageMap.put(activity.toString(), finalChatMessage);
                popUpViews.put(activity.toString(), finalView1);
                // TYPE_APPLICATION attaches the banner to the activity's own window, at full width
                // and as tall as its content. FLAG_NOT_FOCUSABLE leaves key focus with the
                // activity. Because it implies FLAG_NOT_TOUCH_MODAL, touches outside the banner
                // still reach the activity.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);
                // Pins the banner to the top of the screen.
                params.gravity = Gravity.TOP;
                wm.addView(finalView1, params);
            } catch (Exception e) {
                ErrorLog.log(TAG, "error2=" + e.toString());
                e.printStackTrace();
            }

        } catch (Exception e) {
            ErrorLog.log(TAG, "error2=" + e.toString());
            e.printStackTrace();
        }
    }

    static ConcurrentHashMap getPopUpViews() {
        return popUpViews;
    }

    /**
     * Package-level entry point used by updateConversationTopPopUp; it only delegates.
     */
    static void addPopUpView(Activity activity, ChatMessage chatMessage, WindowManager wm) {
        addViewToWindows(activity, chatMessage, wm);
    }

    /**
     * Resolves Constants.mContext to an activity and refreshes its banner. Nothing happens when
     * the context is null, a MainActivity, or none of the listed base types.
     */
    public static void onResumeUpdateConversationTopPopUp() {
        try {
            Activity activity = null;
            if (Constants.mContext != null) {
                // MainActivity is tested first, so it gets no banner even if it also derives from
                // one of the base classes tested below.
                if (Constants.mContext instanceof MainActivity) {
                } else if (Constants.mContext instanceof BaseActivity) {
                    activity = (BaseActivity) Constants.mContext;
                    if (activity != null) {
                        updateConversationTopPopUp(activity, activity.getWindowManager());
                    }
                } else if (Constants.mContext instanceof BaseFragmentActivity) {
                    activity = (BaseFragmentActivity) Constants.mContext;
                    if (activity != null) {
                        updateConversationTopPopUp(activity, activity.getWindowManager());
                    }
                } else if (Constants.mContext instanceof BaseTabActivity) {
                    activity = (BaseTabActivity) Constants.mContext;
                    if (activity != null) {
                        updateConversationTopPopUp(activity, activity.getWindowManager());
                    }
                } else if (Constants.mContext instanceof BaseAppCompatActivity) {
                    activity = (BaseAppCompatActivity) Constants.mContext;
                    if (activity != null) {
                        updateConversationTopPopUp(activity, activity.getWindowManager());
                    }
                } else if (Constants.mContext instanceof com.zallania.android.mobile_emergency.app.activity.base.BaseActivity) {
                    activity = (com.zallania.android.mobile_emergency.app.activity.base.BaseActivity) Constants.mContext;
                    if (activity != null) {
                        updateConversationTopPopUp(activity, activity.getWindowManager());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.log(TAG, "onResumeUpdateConversationTopPopUp error=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The caller must pass the activity's own WindowManager, since the banner is added and removed
     * through it.
     */
    public static void updateConversationTopPopUp(Activity activity, WindowManager finalWm) {
        try {
            View decorView = activity.getWindow().getDecorView();
            // Posting to the decor view runs the update on the activity's UI thread, which addView
            // and removeView need.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.log(TAG, "showGatekeeperAlert1 activity=" + activity.toString());
                    if (!Constants.conversationOngoingEvents.isEmpty()) {
                        ChatMessage ongoingMessage = Constants.conversationOngoingEvents.get(0);
                        // There are three cases. With no banner for this activity yet, one is
                        // added for the list head. A banner showing a message whose id differs
                        // from the head is replaced. A banner with the same id is left as it is.
                        if (getPopUpViews().get(activity.toString()) == null) {
                            AppLogger.log(TAG, "showGatekeeperAlert2");
                            addPopUpView(activity, ongoingMessage, finalWm);
                        } else {
                            ChatMessage _chatMessage = (ChatMessage) getPopUpConversationMessageMap().get(activity.toString());
                            // When a view exists but no message is recorded for it, nothing is
                            // changed.
                            if (_chatMessage != null && (_chatMessage.getId() != ongoingMessage.getId())) {
                                try {
                                    View viewItem = (View) getPopUpViews().get(activity.toString());
                                    if (viewItem != null) {
                                        try {
                                            finalWm.removeView(viewItem);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        getPopUpViews().remove(activity.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // addPopUpView overwrites both map entries for this activity with
                                // the new view and message.
                                addPopUpView(activity, ongoingMessage, finalWm);
                            }
                        }
                    } else {
                        // With the list empty, only this activity's banner is removed. Other
                        // activities are updated when this method runs for them.
                        AppLogger.log(TAG, "showGatekeeperAlert2");
                        try {
                            if (getPopUpViews().get(activity.toString()) != null) {
                                View viewItem = (View) getPopUpViews().get(activity.toString());
                                if (viewItem != null) {
                                    try {
                                        finalWm.removeView(viewItem);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    getPopUpViews().remove(activity.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            ErrorLog.log(TAG, "error1=" + e.toString());
            e.printStackTrace();
        }
    }
}
