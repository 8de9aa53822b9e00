/*
 * Binds a mixed list of ongoing alerts and panic location reports to list rows. getView builds
 * each row from scratch, first treating the item as an Alert and, if anything in that branch
 * throws, as a LocationReport. A tap on a row stores it in OngoingAlertActivity's static
 * selectedAlert or selectedPanic, nulls the other, tells the optional SelectionListener, and calls
 * notifyDataSetChanged so every radio icon is redrawn. Alert rows place up to six optional action
 * buttons in slots, with click handlers from the bind methods. Audio state is shared through the
 * static playingAlertId and the playingIcon and audioAnimation fields.
 */
package com.zallania.jalsatec.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.db.AlertHistoryDB;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.activity.noticegroup.AlertDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.RevAlertScopeGroupListActivity;
import com.zallania.jalsatec.alert.riskReport.activity.RiskReportActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.EventInfo;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.jalsatec.webview.MyGlobalWebView;
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items are typed only as Serializable, so callers may interleave Alert and LocationReport entries
 * in any order; getView picks the row layout for each position by trying the casts in turn.
 */
public class OngoingAertAdapter extends BaseAdapter {

    /**
     * Used both to inflate row layouts and to start every activity launched from a row, so it must
     * stay valid for as long as the list is shown.
     */
    Context context;
    /**
     * Held by reference exactly as passed, and read on every getCount, getItem and getView call,
     * so changes made by the owner appear after notifyDataSetChanged.
     */
    List<Serializable> items;
    /**
     * The icon currently showing the playback animation, set by startAlertAudioAnim.
     * stopAlertAudioAnim restores its idle image but leaves this reference in place.
     */
    ImageView playingIcon;
    /**
     * Drawable taken from playingIcon once the animated resource is set; stopAlertAudioAnim stops
     * it and sets it back to null.
     */
    AnimationDrawable audioAnimation;
    MediaPlayer mediaPlayer;
    /**
     * Records whether the animating icon belongs to a drill, so stopAlertAudioAnim restores the
     * matching idle voice icon.
     */
    boolean isDrill;
    /**
     * Static, so it is shared by every adapter instance: it holds the getEndTime value of the
     * alert whose audio is animating, and 0 once stopAlertAudioAnim has run.
     */
    public static long playingAlertId;

    /**
     * May be null; every call site checks it before reporting a selection change.
     */
    SelectionListener listener;
    /**
     * Called from row taps: onAlertSelected or onPanicSelected when a row becomes selected, and
     * onSelectionCleared when the row that was already selected is tapped again.
     */
    public interface SelectionListener {
        void onAlertSelected(Alert alert);
        void onPanicSelected(LocationReport panic);
        void onSelectionCleared();
    }
    /**
     * In the code below, selectable, hideActions and showActions are read only while binding panic
     * rows; alert rows ignore them.
     */
    boolean selectable = false;
    boolean hideActions = false;
    boolean showActions = true;

    /**
     * Log tag used with both Log and Logger.
     */
    final String tag = "OngoingAlertAdapter";

    /**
     * The checklist lookup cache is emptied here, so a newly built adapter works out checklist
     * matches again from the district data current at the time.
     */
    public OngoingAertAdapter(Context context, List<Serializable> items, boolean selectable, boolean hideActions, boolean showActions, SelectionListener listener) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;
        this.hideActions = hideActions;
        this.showActions = showActions;
        this.listener = listener;
        contactCache.clear();
    }

    @Override
    public int getCount() {
        // Called by the framework whenever the list asks for its size, so this log line fires
        // often.
        Logger.log("dev_user","adapter12 size" + items.size());
        // When the list is empty, both static selections are cleared so that a row which is no
        // longer shown cannot stay selected.
        if(items.size() == 0){
            OngoingAlertActivity.selectedAlert = null;
            OngoingAlertActivity.selectedPanic = null;
        }
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the raw Serializable entry; the caller has to cast it to Alert or LocationReport
        // itself.
        return items.get(i);
    }
    /**
     * Checks whether a name appears in a tree of SchoolContact nodes. Only the top level and the
     * levels below type-0 entries are searched. group_name must not be null, because contains is
     * called on it before any try block. Matching falls back from a "parent:child" path to a
     * search on the whole name. Any exception raised while looking at one top-level entry is
     * swallowed, and the search moves on to the next entry.
     */
    public static boolean isContactInList(List<SchoolContact> rawdata, String group_name) {
        // 判断是否包含冒号
        if (group_name.contains(":") && group_name.indexOf(":") < group_name.length() - 1) {
            // The split is at the first colon, so "A:B:C" gives parent "A" and child "B:C".
            String parentName = group_name.substring(0, group_name.indexOf(":"));
            String childName = group_name.substring(group_name.indexOf(":") + 1);

            // Path search: for each type-0 top-level entry, its children are compared with the
            // parent name, and the matching child's own children are compared with the child name.
            // Both comparisons ignore case and surrounding spaces, so " Fire " under the root
            // matches "fire".
            for (int i = 0; i < rawdata.size(); i++) {
                // An exception here, such as a null child list or name, abandons the rest of this
                // top-level entry only; the outer loop carries on with the next index.
                try {
                    if (rawdata.get(i).getType() == 0) {
                        List<SchoolContact> lvl2 = rawdata.get(i).getChildren();
                        for (int j = 0; j < lvl2.size(); j++) {
                            if (lvl2.get(j).getName().toLowerCase().trim().equals(parentName.toLowerCase().trim())) {
                                if (childName == null || childName.equals("")) {
                                    return true;
                                } else {
                                    List<SchoolContact> lvl3 = lvl2.get(j).getChildren();
                                    for (int k = 0; k < lvl3.size(); k++) {
                                        if (lvl3.get(k).getName().toLowerCase().trim().equals(childName.toLowerCase().trim())) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }

            // fall back to matching the whole name
            String searchName = group_name.toLowerCase();
            // The whole-name search is lowercased but not trimmed, so "Fire:Drill" matches only a
            // node named "fire:drill" in any case. It is checked against children of type-0
            // entries and against the names of type-1 top-level entries themselves.
            for (int i = 0; i < rawdata.size(); i++) {
                try {
                    if (rawdata.get(i).getType() == 0) {
                        List<SchoolContact> lvl2 = rawdata.get(i).getChildren();
                        for (int j = 0; j < lvl2.size(); j++) {
                            if (lvl2.get(j).getName().toLowerCase().equals(searchName)) {
                                return true;
                            }
                        }
                    } else if (rawdata.get(i).getType() == 1) {
                        if (rawdata.get(i).getName().toLowerCase().equals(searchName)) {
                            return true;
                        }
                    }
                } catch (Exception ignored) {}
            }
            // Neither the path search nor the whole-name search found a match.
            return false;
        } else {
            // 不包含冒号的情况
            String searchName = group_name.toLowerCase();
            // Same search as the fallback above. For example, "Flood" matches a type-1 top-level
            // entry named "FLOOD" or a child of a type-0 entry named "flood", but " Flood" does
            // not, because the leading space is kept.
            for (int i = 0; i < rawdata.size(); i++) {
                try {
                    if (rawdata.get(i).getType() == 0) {
                        List<SchoolContact> lvl2 = rawdata.get(i).getChildren();
                        for (int j = 0; j < lvl2.size(); j++) {
                            if (lvl2.get(j).getName().toLowerCase().equals(searchName)) {
                                return true;
                            }
                        }
                    } else if (rawdata.get(i).getType() == 1) {
                        if (rawdata.get(i).getName().toLowerCase().equals(searchName)) {
                            return true;
                        }
                    }
                } catch (Exception ignored) {}
            }
            // No top-level or second-level name matched.
            return false;
        }
    }

    /**
     * Maps the lowercased alert reason to "1" or "0", the result of isContactInList. Both outcomes
     * are stored, so each distinct reason is searched at most once while this adapter lives.
     */
    Map<String, String> contactCache = new HashMap<>();
    /**
     * Wires an audio button to the type-1 attachment files of the alert. Entries parsed before a
     * JSON error are kept.
     */
    public void bindAudioClick(View btnView, Alert alert, Context context, ImageView playingIcon, ProgressBar progressBar) {

        // This is the same type-1 filter that getView uses to decide whether the audio button
        // exists. It is rebuilt here so the click handler gets its own array of the audio entries.
        JSONArray audioFiles = new JSONArray();
        try {
            String signature = alert.getAttachmentFiles();
            if (signature != null && !signature.equals("")) {
                JSONArray jsonArray = new JSONArray(signature);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int fileType = jsonObject.getInt("type");
                    if (fileType == 1) {
                        audioFiles.put(jsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rows are inflated anew on every getView, so the icon that was animating belongs to a
        // discarded view. When this alert is the one playing, the old animation is stopped and
        // restarted on the new icon. Type 0 picks the alert animation and any other type picks the
        // drill one.
        if (playingAlertId == alert.getEndTime()) {
            Log.i(tag, "stopAlertAudioAnim test3 playingAlertId="+ playingAlertId);
            stopAlertAudioAnim();
            // stopAlertAudioAnim has just reset playingAlertId to 0, so it is set back here;
            // without this, the next rebind would no longer recognise this alert as playing.
            playingAlertId = alert.getEndTime();
            if (alert.getType() == 0) {
                startAlertAudioAnim(playingIcon, false);
            } else {
                startAlertAudioAnim(playingIcon, true);
            }
        }

        // If any audio URL of this alert is in the set of downloads in progress, the spinner
        // replaces the icon. The first match ends the loop, and an entry without a "url" is
        // skipped.
        for (int k = 0; k < audioFiles.length(); k++) {
            try {
                JSONObject fileObject = audioFiles.getJSONObject(k);
                String fileUrl = fileObject.getString("url");
                if (Constants.alretAttachDowningUrls.contains(fileUrl)) {
                    progressBar.setVisibility(View.VISIBLE);
                    playingIcon.setVisibility(View.GONE);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The handler receives this adapter together with the alert's audio entries and the icon
        // and progress bar of the slot, so it can toggle them when tapped.
        btnView.setOnClickListener(new PlayAudioClickListener(this, alert, audioFiles, context, progressBar, playingIcon));
    }

    /**
     * reference is the alert's raw location JSON and is passed through unchanged as locationJson;
     * the alert is identified by getEndTime and the drill flag by getType.
     */
    public void bindLocationClick(View btnView, Alert alert, String reference, Context context) {

        btnView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The map screen opens only when one of the two MyApplication flags is set;
                // otherwise a message dialog is shown.
                if (MyApplication.googlePlayAvailable || MyApplication.isSonimClient) {
                    Intent intent = new Intent();
                    intent.setClass(context, SeeLocationActivity.class);
                    intent.putExtra("alert_location_type", alert.getLocationType());
                    intent.putExtra("alert_id", alert.getEndTime());
                    intent.putExtra("drillType", alert.getType());
                    intent.putExtra("locationJson", reference);
                    context.startActivity(intent);
                } else {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    // A single OK button together with setCancelable(false) means that only OK
                    // closes the dialog; back and outside taps are ignored.
                    builder.setSingleButton(true);
                    builder.setMessage(R.string.notice_str138);
                    builder.setTitle(R.string.dialog_title);

                    Dialog d = builder.create();
                    d.setCancelable(false);
                    d.show();
                }
            }

        });
    }

    /**
     * The tap does nothing when alert is null.
     */
    public void bindChecklistClick(View btnView, Alert alert, Context context) {

        btnView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (alert != null) {
                    // The intent is built against Constants.mContext but started from the row's
                    // context. It carries the alert reason, the same string that isContactInList
                    // matched when deciding to show this button.
                    Intent intent = new Intent(Constants.mContext, DisastersActivity.class);
                    intent.putExtra("alertType", alert.getReason());
                    context.startActivity(intent);
                }
            }

        });
    }

    /**
     * The group id is read from ChatActivity.currentGroup2 at tap time, not at bind time. getView
     * binds this button only when isFrontG is true, which needed currentGroup2 to be non-null
     * while binding.
     */
    public void bindAlertDetailsClick(View btnView, Alert currentAlert, Context context){
        btnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlertDetailsActivity.class);
                intent.putExtra("alert_id", currentAlert.getEndTime());
                // State 1 is sent together with the alert's getEndTime value as its id.
                intent.putExtra("alert_state", 1); //当前alert
                intent.putExtra("group_id", ChatActivity.currentGroup2.getGroupId());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Opens the EOC event page in the app's web view, identified by the event id from the alert
     * description and by the alert tag as the group.
     */
    public void bindEocClick(View btnView, long eocEventId, Alert currentAlert, Context context) {
        btnView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(context, MyGlobalWebView.class);
                // The URL is made by plain string concatenation: base API, short number, client
                // type cast to int, the language fragment exactly as AppLanguageUtils returns it,
                // token, event id and alert tag. Nothing is encoded, so each value must already be
                // fit to place in a query string. The event id is 0 when the description had no
                // eoc_event_id.
                intent.putExtra("url", Constants.eocEventAPI + "&userId=" + Constants.shortNum + "&deviceType=" + (int) Constants.clientType + AppLanguageUtils.getEocAPIMyLanguage() +
                        "&token=" + Constants.online_token + "&eocEventId=" + eocEventId + "&groupId=" + currentAlert.getTag());

                intent.putExtra("title", "");
                context.startActivity(intent);
            }

        });
    }


    /**
     * The risk report screen receives the alert description, which getView may already have
     * replaced with the stored copy from AlertHistoryDB.
     */
    public void bindRiskReportClick(View btnView, long eocEventId, Alert currentAlert, Context context) {
        btnView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(context, RiskReportActivity.class);
                intent.putExtra("alertAdditionalJson", currentAlert.getDescription());
                context.startActivity(intent);
            }

        });
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids move when items are added or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup arg2) {
            // An exception anywhere in the alert branch lands in the catch below and falls through
            // to the panic branch. This covers the failed cast for LocationReport items, and also
            // null alert fields or a malformed reference array.
            try {
                // This cast throws ClassCastException for LocationReport items, which sends them
                // to the panic branch.
                Alert alert = (Alert) items.get(i);
                // A fresh row is inflated on every call and the recycled view is ignored, so every
                // visibility, image and listener below starts from the layout defaults.
                view = LayoutInflater.from(context).inflate(R.layout.ongoing_alert_item, null);

                // By default the alert is looked up by its getEndTime value. A remark with an
                // "alert_id" key overrides it: a remark of {"alert_id":42} makes the lookups below
                // use 42. If the key is missing, the JSONException is caught and getEndTime is
                // kept.
                long alertId = alert.getEndTime();
                long oldGroupId = 0;
                // Stays 0 when no group is current, and that 0 is then used in both the database
                // lookup and the status request.
                if (ChatActivity.currentGroup2 != null) oldGroupId = ChatActivity.currentGroup2.getGroupId();

                try {
                    if (alert.getRemark() != null && !alert.getRemark().equals("")) {
                        JSONObject remarkObject = new JSONObject(alert.getRemark());
                        alertId = remarkObject.getLong("alert_id");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 查找数据库
                Alert historalert = new AlertHistoryDB().getAlert(oldGroupId, alertId);
                if (historalert != null) {
                    alert.setDescription(historalert.getDescription());
                }

                // A status request is sent on every bind of this row, so each list redraw triggers
                // one request per visible alert.
                NoticeSender.requestAlertAdditionalStatus(oldGroupId, alertId);

                // All three location banners start hidden; only the check for the user's own alert
                // near the end of this branch shows them again.
                View no_location_permission_view = ViewCacheUtils.findViewCached(view,R.id.no_location_permission_view);
                no_location_permission_view.setVisibility(View.GONE);
                View no_ext_location_on_view = ViewCacheUtils.findViewCached(view,R.id.no_ext_location_on_view);
                no_ext_location_on_view.setVisibility(View.GONE);

                TextView error_location_text = ViewCacheUtils.findViewCached(view,R.id.tv_no_ext_location_on_error);

                View no_location_on_view = ViewCacheUtils.findViewCached(view,R.id.no_location_on_view);
                no_location_on_view.setVisibility(View.GONE);

                TextView alert_type = ViewCacheUtils.findViewCached(view,R.id.tv_alerttype);
                TextView tv_sender = ViewCacheUtils.findViewCached(view,R.id.tv_sender);
                TextView tv_time = ViewCacheUtils.findViewCached(view,R.id.tv_time);
                ImageView check_alert = ViewCacheUtils.findViewCached(view,R.id.check_alert);

                TextView sender_tag = ViewCacheUtils.findViewCached(view,R.id.tv_sender_tag);

                ImageView iv_alert_icon = ViewCacheUtils.findViewCached(view,R.id.iv_alert_icon);

                TextView tv_alert_to_count = ViewCacheUtils.findViewCached(view,R.id.tv_alert_to_count);

                EllipsizeText tv_alert_to_names = ViewCacheUtils.findViewCached(view,R.id.tv_alert_to_group_names);

                TextView tv_alert_information = ViewCacheUtils.findViewCached(view,R.id.tv_alert_information);

                TextView tv_location_error_info = ViewCacheUtils.findViewCached(view,R.id.tv_location_error_info);

                // Each button slot has an alert and a drill progress bar. All of them start
                // hidden, and bindAudioClick shows one while a download is in progress.
                ProgressBar alert_audio_process_bar1 = ViewCacheUtils.findViewCached(view,R.id.alert_audio_process_bar1);
                ProgressBar drill_audio_process_bar1 = ViewCacheUtils.findViewCached(view,R.id.drill_audio_process_bar1);

                alert_audio_process_bar1.setVisibility(View.GONE);
                drill_audio_process_bar1.setVisibility(View.GONE);

                ProgressBar alert_audio_process_bar2 = ViewCacheUtils.findViewCached(view,R.id.alert_audio_process_bar2);
                ProgressBar drill_audio_process_bar2 = ViewCacheUtils.findViewCached(view,R.id.drill_audio_process_bar2);

                alert_audio_process_bar2.setVisibility(View.GONE);
                drill_audio_process_bar2.setVisibility(View.GONE);

                ProgressBar alert_audio_process_bar3 = ViewCacheUtils.findViewCached(view,R.id.alert_audio_process_bar3);
                ProgressBar drill_audio_process_bar3 = ViewCacheUtils.findViewCached(view,R.id.drill_audio_process_bar3);

                alert_audio_process_bar3.setVisibility(View.GONE);
                drill_audio_process_bar3.setVisibility(View.GONE);

                ProgressBar alert_audio_process_bar4 = ViewCacheUtils.findViewCached(view,R.id.alert_audio_process_bar4);
                ProgressBar drill_audio_process_bar4 = ViewCacheUtils.findViewCached(view,R.id.drill_audio_process_bar4);
                alert_audio_process_bar4.setVisibility(View.GONE);
                drill_audio_process_bar4.setVisibility(View.GONE);

                // The slots are INVISIBLE rather than GONE, so hidden ones still take up their
                // space in the bottom rows.
                View btn_view1 = view.findViewById(R.id.btn_view1);
                ImageView iv_btn_view1 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view1);
                btn_view1.setVisibility(View.INVISIBLE);

                View btn_view2 = view.findViewById(R.id.btn_view2);
                ImageView iv_btn_view2 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view2);
                btn_view2.setVisibility(View.INVISIBLE);

                View btn_view3 = view.findViewById(R.id.btn_view3);
                ImageView iv_btn_view3 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view3);
                btn_view3.setVisibility(View.INVISIBLE);

                View btn_view4 = view.findViewById(R.id.btn_view4);
                ImageView iv_btn_view4 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view4);
                btn_view4.setVisibility(View.INVISIBLE);

                View btn_view5 = view.findViewById(R.id.btn_view5);
                ImageView iv_btn_view5 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view5);
                btn_view5.setVisibility(View.INVISIBLE);
                Logger.log(tag, "btn_view5 INVISIBLE");

                View btn_view6 = view.findViewById(R.id.btn_view6);
                ImageView iv_btn_view6 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view6);
                btn_view6.setVisibility(View.INVISIBLE);
                View btn_view7 = view.findViewById(R.id.btn_view7);
                ImageView iv_btn_view7 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view7);
                btn_view7.setVisibility(View.INVISIBLE);
                View btn_view8 = view.findViewById(R.id.btn_view8);
                ImageView iv_btn_view8 = ViewCacheUtils.findViewCached(view,R.id.iv_btn_view8);
                btn_view8.setVisibility(View.INVISIBLE);

                View alert_bottom_view = ViewCacheUtils.findViewCached(view,R.id.alert_bottom_view);
                View alert_bottom_view2 = ViewCacheUtils.findViewCached(view,R.id.alert_bottom_view2);
                TextView itemLocationtextView = ViewCacheUtils.findViewCached(view,R.id.tv_location);
                View item_view = ViewCacheUtils.findViewCached(view,R.id.item_view);

                View location_details_view = ViewCacheUtils.findViewCached(view,R.id.location_details_view);
                View escalation_from_view = ViewCacheUtils.findViewCached(view,R.id.escalation_from_view);
                TextView escalation_tv = ViewCacheUtils.findViewCached(view,R.id.tv_escalation_groupname_tag);

                // Optional rows start hidden and are shown only when their data parses below.
                tv_alert_to_names.setVisibility(View.GONE);
                tv_alert_to_count.setVisibility(View.GONE);
                tv_alert_information.setVisibility(View.GONE);
                escalation_from_view.setVisibility(View.GONE);
                location_details_view.setVisibility(View.GONE);
                Logger.log("dev_user", "adapter5");

                // These three values come from the description JSON. For example,
                // {"is_support_smart_eoc":1,"eoc_event_id":7,"is_support_risk_report":0} gives an
                // EOC button for event 7 and no risk report button.
                boolean is_support_smart_eoc = false;
                boolean is_support_risk_report = false;
                long eoc_event_id = 0;
                // getDescription must not be null here, because the outer catch would send the row
                // to the panic branch. A description without "is_support_smart_eoc" throws at
                // once, so eoc_event_id and the risk report flag stay at their defaults.
                // "eoc_event_id" itself is optional.
                if (!alert.getDescription().equals("")) {
                    try {

                        JSONObject descriptionObject = new JSONObject(alert.getDescription());
                        int isSupportSmartEOC = descriptionObject.getInt("is_support_smart_eoc");
                        if (isSupportSmartEOC == 1) {
                            is_support_smart_eoc = true;
                        }

                        if (descriptionObject.has("eoc_event_id")) {
                            eoc_event_id = descriptionObject.getLong("eoc_event_id");
                        }

                        int isSupportRiskReport = descriptionObject.getInt("is_support_risk_report");
                        if (isSupportRiskReport == 1) {
                            is_support_risk_report = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                boolean isFrontG = false;
                // A current group with a share mode other than 0 adds the alert details button in
                // the first slot.
                if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getShareMode() != 0) isFrontG = true;
                alert_bottom_view.setVisibility(View.GONE);
                alert_bottom_view2.setVisibility(View.GONE);

                // numButtons is raised by one for each feature in a fixed order, and its new value
                // picks the slot that feature takes.
                int numButtons = 0; //默认没有按钮

                // The title holds a JSON array of objects carrying "group_name", shown as the
                // escalation source row. For example,
                // [{"group_name":"East"},{"group_name":"North"}] shows both names joined by ", "
                // in the order set by SortUtils.stringNameSort.
                if (!alert.getTitle().equals("")) {
                    List<String> groupList = new ArrayList<>();
                    try {
                        JSONArray arr = new JSONArray(alert.getTitle());
                        for (int k = 0; k < arr.length(); k++) {
                            JSONObject contact = arr.getJSONObject(k);
                            String groupName = contact.getString("group_name");
                            groupList.add(groupName);
                        }

                        // If parsing fails part way, the names gathered so far are still shown,
                        // but unsorted, because the sort is skipped.
                        Collections.sort(groupList, SortUtils.stringNameSort);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String title = "";
                    for (int j = 0; j < groupList.size(); j++) {
                        if (title.equals("")) title = groupList.get(j);
                        else {
                            title = title + ", " + groupList.get(j);
                        }
                    }

                    if (title != null && !title.equals("")) {
                        // Angle brackets are escaped and newlines become <br> before the text goes
                        // to Html.fromHtml, so a group name is shown as text rather than read as
                        // markup.
                        title = title.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                    }
                    // A fixed-colour label is followed by the joined names.
                    escalation_tv.setText(Html.fromHtml("<font color=\"#32383E\">" + context.getString(R.string.ChatMessageAdapter_str30) + "</font> " + title));
                    escalation_from_view.setVisibility(View.VISIBLE);
                } else {
                    escalation_from_view.setVisibility(View.GONE);
                }

                //判断是否有位置码VIEW
                boolean hasLocationAdd = false;
                // A non-zero location type alone is enough for the location button, even when
                // there is no reference array.
                String reference =  alert.getReference();
                int locationType = alert.getLocationType();
                if (locationType != 0){
                    hasLocationAdd = true;
                }
                if(reference != null && !reference.equals("")) {
                    // This parse is outside the inner try, so a malformed reference throws to the
                    // outer catch and the row falls through to the panic branch.
                    JSONArray array = new JSONArray(reference);
                    if (array.length() > 0) {
                        hasLocationAdd = true;
                        // location collects one EventInfo per reference entry; only the first
                        // entry's street name is read back afterwards.
                        List<EventInfo> location = new ArrayList<>();
                        if (!alert.getReference().equals("")) {
                            try {
                                JSONArray jsonArray = new JSONArray(alert.getReference());
                                if (jsonArray.length() > 0) {
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        EventInfo info = new EventInfo();
                                        JSONObject object = jsonArray.getJSONObject(k);
                                        // Every entry must carry these six string and number keys
                                        // plus group_id. A missing key ends parsing through the
                                        // JSONException, and the address row stays hidden although
                                        // the location button is still shown. radius is optional
                                        // and defaults to 0.
                                        String building_name = object.getString("building_name");
                                        String location_name1 = object.getString("location_name");
                                        String street_number = object.getString("street_number");
                                        String street_name = object.getString("street_name");
                                        double latitude1 = object.getDouble("latitude");
                                        double longitude1 = object.getDouble("longitude");
                                        double radius = 0d; // 默认为0
                                        if (object.has("radius")) {
                                            radius = object.getDouble("radius");
                                        }
                                        long group_id = object.getLong("group_id");
                                        // The parsed values go into EventInfo through these
                                        // setters exactly as written. The street name goes in
                                        // through setAvatar, which is why getAvatar is read below.
                                        info.setTitle(building_name);
                                        info.setName(location_name1);
                                        info.setPrice(latitude1);
                                        info.setLatitude(longitude1);
                                        info.setLongitude(radius);
                                        info.setAvatar(street_name);
                                        info.setPhoto(street_number);
                                        location.add(info);
                                    }

                                    // Both branches take the first entry's street name, so a
                                    // reference with three entries shows only the first street.
                                    String address = "";
                                    if (location.size() == 1) {
                                        address = location.get(0).getAvatar();
                                        if (address.equals("")) address = "";
                                    } else if (location.size() > 1) {
                                        address = location.get(0).getAvatar();
                                        if (address.equals("")) address = "";
                                    }

                                    // The address row is shown only when that street name is
                                    // non-empty; it is escaped the same way as the title.
                                    if (!address.equals("")) {
                                        address = address.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                                        itemLocationtextView.setText(Html.fromHtml("<font color=\"#32383E\">" + context.getResources().getString(R.string.ChatMessageAdapter_str29) + "</font> " + address));
                                        location_details_view.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                // getReason must not be null, because trim runs before the null check. A null
                // reason throws to the outer catch.
                String reason = alert.getReason().trim();

                if (reason != null && !reason.equals("")) {
                    reason = reason.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                }
                // Type 0 is a real alert with the alert icon and the plain reason. Any other type
                // gets the drill label in front of the reason and the drill icon.
                if (alert.getType() == 0) {
                    alert_type.setText(reason);
                    iv_alert_icon.setImageResource(R.mipmap.ongoing_alert_icon);
                }else {
                    alert_type.setText(context.getString(R.string.OngoingAlertAdapter_str10) + " " + reason);
                    iv_alert_icon.setImageResource(R.mipmap.ongoing_drill_icon);
                }
                // The message row shows a label followed by the escaped message, and it is visible
                // only when there is a message.
                if (alert.getMessage() != null && !alert.getMessage().equals("")) {
                    String info = context.getResources().getString(R.string.alert_information);
                    String message = alert.getMessage();

                    if (message != null && !message.equals("")) {
                        message = message.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                    }
                    tv_alert_information.setText(Html.fromHtml("<font color=\"#32383E\">" + info + "</font> " + message));
                    // The Html result is copied into a SpannableString so that Linkify can attach
                    // URLSpans for web addresses. Each span is then also given the blue colour
                    // over the same range.
                    SpannableString spannableString = new SpannableString(tv_alert_information.getText());
                    Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                    URLSpan[] urlSpans = spannableString.getSpans(0, tv_alert_information.getText().length(), URLSpan.class);
                    for (URLSpan span : urlSpans) {
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)), spannableString.getSpanStart(span), spannableString.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_alert_information.setText(spannableString);
                    // LinkMovementMethod is what makes the URLSpans open when tapped; without it
                    // the links would be coloured but inert.
                    tv_alert_information.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_alert_information.setVisibility(View.VISIBLE);
                }


                alert_type.setVisibility(View.VISIBLE);
                // The sender shown is the recipient field, with the phone field used instead when
                // the recipient is empty.
                String phone = alert.getRecipient();
                if (phone == null || phone.equals("")) {
                    phone = alert.getPhone();
                }

                tv_sender.setText(Html.fromHtml("<font color='#343639'>" + context.getString(R.string.OngoingAlertAdapter_str2) + "</font> " + phone.trim()));
                // The row time is the alert's getAlertId value formatted as seconds by
                // DateFormatUtils.
                tv_time.setText(DateFormatUtils.secondFormat(context, alert.getAlertId()));

                // Rows are matched to the selection by getEndTime, not by object identity, so a
                // reloaded copy of the selected alert still shows as checked.
                if (OngoingAlertActivity.selectedAlert != null && OngoingAlertActivity.selectedAlert.getEndTime() == alert.getEndTime()) {
                    check_alert.setImageResource(R.mipmap.radio_btn_check);
                }else {
                    check_alert.setImageResource(R.mipmap.radio_btn_no_check);
                }

                Logger.log("dev_user", "adapter8");
                sender_tag.setVisibility(View.GONE);
                check_alert.setVisibility(View.VISIBLE);
                // These are defaults only: the softClientType check below and the level check
                // after the buttons both set the radio and enabled state again.
                view.setEnabled(false);
                item_view.setEnabled(true);
                tv_alert_information.setEnabled(true);

                // For client type 2 the radio is hidden and taps are turned off. For an alert with
                // a level other than 0, the later level check shows and enables them again,
                // because it runs last.
                if (Constants.softClientType == 2) {
                    check_alert.setVisibility(View.GONE);
                    item_view.setEnabled(false);
                    tv_alert_information.setEnabled(false);
                }

                // The scope row appears only when the remark's "alert_group_id" equals the alert
                // tag as a string; for example, tag "105" matches alert_group_id 105. A missing
                // key or any other error is swallowed and the scope rows stay hidden.
                String remark = alert.getRemark();
                if (remark != null && !alert.getRemark().trim().equals("")) {
                    try {
                        JSONObject remarkObj = new JSONObject(alert.getRemark());
                        long alert_group_id = remarkObj.getLong("alert_group_id");
                        if (alert.getTag().equals("" + alert_group_id)) {
                            JSONArray jsonArray1 = remarkObj.getJSONArray("alert_scope");
                            List<String> scopeList = new ArrayList<>();
                            for (int m = 0; m < jsonArray1.length(); m++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(m);
                                String group_name = jsonObject.getString("group_name");
                                scopeList.add(group_name);
                            }
                            // Scope names are sorted with SortUtils.StringComparator and joined by
                            // ", ", so three groups appear as "A, B, C" in comparator order.
                            Collections.sort(scopeList, SortUtils.StringComparator);
                            String title = "";
                            for (int x = 0; x < scopeList.size(); x++) {
                                String str = scopeList.get(x);
                                if (title.equals("")) title = str;
                                else title = title + ", " + str;
                            }

                            tv_alert_to_names.setVisibility(View.VISIBLE);
                            tv_alert_to_names.setText(title);
                            // The names fold to three lines, and expanding opens a screen with the
                            // full scope list.
                            tv_alert_to_names.setmFoldLine(3);
                            tv_alert_to_names.setExpandListener(new EllipsizeText.ExpandListener() {
                                @Override
                                public void expandText() {
                                    Intent intent = new Intent(context, RevAlertScopeGroupListActivity.class);
                                    intent.putStringArrayListExtra("scopeGroups", (ArrayList<String>) scopeList);
                                    context.startActivity(intent);
                                }
                            });

                            tv_alert_to_count.setVisibility(View.VISIBLE);
                            // The count is the length of the alert_scope array, which is the same
                            // as the number of names listed.
                            tv_alert_to_count.setText(Html.fromHtml("<font color='#32383E'>" + context.getString(R.string.ChatMessageAdapter_str3) + "</font> (" + jsonArray1.length() + ")"));

                        }
                    } catch (Exception e) {

                    }
                }

                // The checklist button needs a match for the alert reason in the emergency
                // district tree, and that is checked only for the business group. The business
                // group is found when group loading is flagged and the joined business group and
                // domain ids equal the current group's subject.
                boolean isExitChecklist = false;
                try {
                    if (BusinessMainActivity.isGroupLoading&&
                            !(Constants.bizGroupId+Constants.bizDomainId).equals("")&&
                            (Constants.bizGroupId+Constants.bizDomainId).equals(""+ ChatActivity.currentGroup2.getSubject())) {


                        // The districts are copied into a new list before the search, so the
                        // search walks this snapshot.
                        List<SchoolContact> originalList = new ArrayList<>();
                        originalList.addAll(EmergencyXmlManager.emergencyDistricts);

                        // The cache key is the lowercased reason, so "Fire" and "FIRE" share one
                        // entry. The first row with a reason runs the search and stores "1" or
                        // "0", and later rows read the stored value.
                        String entry = contactCache.get(alert.getReason().toLowerCase());
                        if (entry != null) {
                            isExitChecklist = entry.equals("1");
                        } else {
                            isExitChecklist = isContactInList(originalList, alert.getReason());
                            if (isExitChecklist) {
                                contactCache.put(alert.getReason().toLowerCase(), "1");
                            } else {
                                contactCache.put(alert.getReason().toLowerCase(), "0");
                            }
                        }
                    }

                    Logger.log("dev_user", "isExitChecklist=" + isExitChecklist);
                } catch (Exception e) {
                    // Any failure, for example currentGroup2 being null when its subject is read,
                    // leaves the checklist button off.
                    Logger.log("dev_user", "isExitChecklist error");
                    isExitChecklist = false;
                }

                // Final copies so that the click listeners below can capture the alert and its
                // radio icon.
                final Alert ge0 = alert;
                final ImageView chkbox = check_alert;

                // The message text gets the same toggle as the row body, so a tap on the message
                // text also selects or clears this alert.
                tv_alert_information.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Tapping the selected alert clears both static selections and reports
                        // onSelectionCleared. Tapping any other alert selects it, clears any panic
                        // selection, and reports onAlertSelected.
                        if (OngoingAlertActivity.selectedAlert != null && OngoingAlertActivity.selectedAlert.getEndTime() == ge0.getEndTime()) {
                            OngoingAlertActivity.selectedAlert = null;
                            OngoingAlertActivity.selectedPanic = null;
                            if (listener != null) {
                                listener.onSelectionCleared();
                            }
                            chkbox.setImageResource(R.mipmap.radio_btn_no_check);
                        } else {
                            OngoingAlertActivity.selectedAlert = ge0;
                            OngoingAlertActivity.selectedPanic = null;
                            chkbox.setImageResource(R.mipmap.radio_btn_check);
                            if (listener != null) {
                                listener.onAlertSelected(ge0);
                            }
                        }

                        // The full redraw updates the radio icons of every other row, which have
                        // to drop their check when this row takes the selection.
                        notifyDataSetChanged();
                    }
                });

                // Row body tap: the same toggle as on the message text above.
                item_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OngoingAlertActivity.selectedAlert != null && OngoingAlertActivity.selectedAlert.getEndTime() == ge0.getEndTime()) {
                            OngoingAlertActivity.selectedAlert = null;
                            OngoingAlertActivity.selectedPanic = null;
                            if (listener != null) {
                                listener.onSelectionCleared();
                            }
                            chkbox.setImageResource(R.mipmap.radio_btn_no_check);
                        } else {
                            OngoingAlertActivity.selectedAlert = ge0;
                            OngoingAlertActivity.selectedPanic = null;
                            chkbox.setImageResource(R.mipmap.radio_btn_check);
                            if (listener != null) {
                                listener.onAlertSelected(ge0);
                            }
                        }

                        notifyDataSetChanged();
                    }
                });


                // Any attachment file of type 1 counts as audio and turns on the audio button, for
                // alerts and drills alike. bindAudioClick parses the same list again for the tap.
                final JSONArray drillAudios = new JSONArray();
                try {
                    String signature = alert.getAttachmentFiles();
                    if (signature != null && !signature.equals("")) {
                        JSONArray jsonArray = new JSONArray(signature);

                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            int fileType = jsonObject.getInt("type");
                            if (fileType == 1) {
                                drillAudios.put(jsonObject);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean hasDrillAuduo = false;
                if(drillAudios.length() > 0){
                    hasDrillAuduo = true;
                }

                // The bottom row is shown when at least one feature applies. Slots are then filled
                // in this order: details, checklist, location, audio, EOC, risk report. With only
                // checklist, location and audio, those take slots 1, 2 and 3.
                if (isExitChecklist || hasLocationAdd || hasDrillAuduo || isFrontG || is_support_smart_eoc || is_support_risk_report) {
                    alert_bottom_view.setVisibility(View.VISIBLE);
                    // Details is checked first, so whenever it applies it always takes slot 1.
                    if (isFrontG) {
                        numButtons++;

                        btn_view1.setVisibility(View.VISIBLE);
                        if (alert.getType() == 0) {
                            iv_btn_view1.setImageResource(R.mipmap.alert_details_icon);
                            btn_view1.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                        } else {
                            iv_btn_view1.setImageResource(R.mipmap.drill_alert_details_icon);
                            btn_view1.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                        }

                        bindAlertDetailsClick(btn_view1, alert, context);

                    }
                    // Checklist goes to slot 1, or to slot 2 when details took slot 1.
                    if (isExitChecklist) {
                        numButtons++;
                        if (numButtons == 1) {

                            btn_view1.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0) {
                                iv_btn_view1.setImageResource(R.mipmap.alert_checklist_icon);
                                btn_view1.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view1.setImageResource(R.mipmap.drill_checklist_icon);
                                btn_view1.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }

                            bindChecklistClick(btn_view1, alert, context);

                        } else {

                            btn_view2.setVisibility(View.VISIBLE);

                            if (alert.getType() == 0) {
                                iv_btn_view2.setImageResource(R.mipmap.alert_checklist_icon);
                                btn_view2.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view2.setImageResource(R.mipmap.drill_checklist_icon);
                                btn_view2.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }

                            bindChecklistClick(btn_view2, alert, context);
                        }

                    }
                    // Location can only reach slots 1 to 3, since at most two features come before
                    // it.
                    if (hasLocationAdd) {
                        numButtons++;
                        if (numButtons == 1) {
                            btn_view1.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0) {
                                iv_btn_view1.setImageResource(R.mipmap.ongoing_alert_location_icon);
                                btn_view1.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view1.setImageResource(R.mipmap.ongoing_drill_location_icon);
                                btn_view1.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindLocationClick(btn_view1, alert, reference, context);
                        } else if (numButtons == 2) {
                            btn_view2.setVisibility(View.VISIBLE);

                            if (alert.getType() == 0) {
                                iv_btn_view2.setImageResource(R.mipmap.ongoing_alert_location_icon);
                                btn_view2.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view2.setImageResource(R.mipmap.ongoing_drill_location_icon);
                                btn_view2.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindLocationClick(btn_view2, alert, reference, context);
                        } else if (numButtons == 3) {
                            btn_view3.setVisibility(View.VISIBLE);


                            if (alert.getType() == 0) {
                                iv_btn_view3.setImageResource(R.mipmap.ongoing_alert_location_icon);
                                btn_view3.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view3.setImageResource(R.mipmap.ongoing_drill_location_icon);
                                btn_view3.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindLocationClick(btn_view3, alert, reference, context);
                        }

                    }
                    // Audio takes a slot from 1 to 4. For drills, the slot's drill progress bar is
                    // handed to bindAudioClick in place of the alert bar.
                    if (hasDrillAuduo) {
                        numButtons++;

                        if (numButtons == 1) {
                            btn_view1.setVisibility(View.VISIBLE);

                            if (alert.getType() == 0){
                                iv_btn_view1.setImageResource(R.mipmap.alert_voice_icon);
                                btn_view1.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);
                            } else {
                                iv_btn_view1.setImageResource(R.mipmap.drill_alert_voice_icon);
                                btn_view1.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);
                                alert_audio_process_bar1 = drill_audio_process_bar1;
                            }

                            // bindAudioClick also restarts the playing animation on this new icon
                            // when this alert is the one playing.
                            bindAudioClick(btn_view1, alert, context, iv_btn_view1, alert_audio_process_bar1);
                        } else if (numButtons == 2) {
                            btn_view2.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0){
                                iv_btn_view2.setImageResource(R.mipmap.alert_voice_icon);
                                btn_view2.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);
                            } else {
                                iv_btn_view2.setImageResource(R.mipmap.drill_alert_voice_icon);
                                btn_view2.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);
                                alert_audio_process_bar2 = drill_audio_process_bar2;
                            }
                            bindAudioClick(btn_view2, alert, context, iv_btn_view2, alert_audio_process_bar2);
                        } else if (numButtons == 3) {
                            btn_view3.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0){
                                iv_btn_view3.setImageResource(R.mipmap.alert_voice_icon);
                                btn_view3.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);
                            } else {
                                iv_btn_view3.setImageResource(R.mipmap.drill_alert_voice_icon);
                                btn_view3.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);
                                alert_audio_process_bar3 = drill_audio_process_bar3;

                            }
                            bindAudioClick(btn_view3, alert, context, iv_btn_view3, alert_audio_process_bar3);
                        } else if (numButtons == 4) {
                            btn_view4.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0){
                                iv_btn_view4.setImageResource(R.mipmap.alert_voice_icon);
                                btn_view4.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);
                            } else {
                                iv_btn_view4.setImageResource(R.mipmap.drill_alert_voice_icon);
                                btn_view4.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);
                                alert_audio_process_bar4 = drill_audio_process_bar4;

                            }
                            bindAudioClick(btn_view4, alert, context, iv_btn_view4, alert_audio_process_bar4);
                        }
                    }
                    // EOC can reach slot 5 when all four earlier features apply. Its event id is
                    // the eoc_event_id parsed from the description, or 0.
                    if (is_support_smart_eoc) {
                        numButtons++;
                        final long eocEventId = eoc_event_id;
                        final Alert currentAlert = alert;
                        if (numButtons == 1) {

                            btn_view1.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0) {
                                iv_btn_view1.setImageResource(R.mipmap.alert_eoc_icon);
                                btn_view1.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view1.setImageResource(R.mipmap.drill_eco_icon);
                                btn_view1.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindEocClick(btn_view1, eocEventId, currentAlert, context);

                        } else if (numButtons == 2) {
                            btn_view2.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0) {
                                iv_btn_view2.setImageResource(R.mipmap.alert_eoc_icon);
                                btn_view2.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view2.setImageResource(R.mipmap.drill_eco_icon);
                                btn_view2.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindEocClick(btn_view2, eocEventId, currentAlert, context);

                        } else if (numButtons == 3) {
                            btn_view3.setVisibility(View.VISIBLE);

                            if (alert.getType() == 0) {
                                iv_btn_view3.setImageResource(R.mipmap.alert_eoc_icon);
                                btn_view3.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view3.setImageResource(R.mipmap.drill_eco_icon);
                                btn_view3.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindEocClick(btn_view3, eocEventId, currentAlert, context);

                        } else if (numButtons == 4) {
                            btn_view4.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0){
                                iv_btn_view4.setImageResource(R.mipmap.alert_eoc_icon);
                                btn_view4.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);
                            } else {
                                iv_btn_view4.setImageResource(R.mipmap.drill_eco_icon);
                                btn_view4.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);
                            }
                            bindEocClick(btn_view4, eocEventId, currentAlert, context);

                        } else if (numButtons == 5) {
                            btn_view5.setVisibility(View.VISIBLE);
                            Logger.log(tag, "btn_view5 VISIBLE");
                            if (alert.getType() == 0) {
                                iv_btn_view5.setImageResource(R.mipmap.alert_eoc_icon);
                                btn_view5.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view5.setImageResource(R.mipmap.drill_eco_icon);
                                btn_view5.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindEocClick(btn_view5, eocEventId, currentAlert, context);

                        }
                    }

                    // The risk report is last and can reach slot 6. With all six features, the
                    // slots run details 1, checklist 2, location 3, audio 4, EOC 5 and risk report
                    // 6.
                    if (is_support_risk_report) {
                        numButtons++;
                        final long eocEventId = eoc_event_id;
                        final Alert currentAlert = alert;
                        if (numButtons == 1) {

                            btn_view1.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0) {
                                iv_btn_view1.setImageResource(R.mipmap.alert_risk_report_icon);
                                btn_view1.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view1.setImageResource(R.mipmap.drill_risk_report_icon);
                                btn_view1.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindRiskReportClick(btn_view1, eocEventId, currentAlert, context);

                        } else if (numButtons == 2) {
                            btn_view2.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0) {
                                iv_btn_view2.setImageResource(R.mipmap.alert_risk_report_icon);
                                btn_view2.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view2.setImageResource(R.mipmap.drill_risk_report_icon);
                                btn_view2.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindRiskReportClick(btn_view2, eocEventId, currentAlert, context);

                        } else if (numButtons == 3) {
                            btn_view3.setVisibility(View.VISIBLE);

                            if (alert.getType() == 0) {
                                iv_btn_view3.setImageResource(R.mipmap.alert_risk_report_icon);
                                btn_view3.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view3.setImageResource(R.mipmap.drill_risk_report_icon);
                                btn_view3.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindRiskReportClick(btn_view3, eocEventId, currentAlert, context);

                        } else if (numButtons == 4) {
                            btn_view4.setVisibility(View.VISIBLE);
                            if (alert.getType() == 0){
                                iv_btn_view4.setImageResource(R.mipmap.alert_risk_report_icon);
                                btn_view4.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);
                            } else {
                                iv_btn_view4.setImageResource(R.mipmap.drill_risk_report_icon);
                                btn_view4.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);
                            }
                            bindRiskReportClick(btn_view4, eocEventId, currentAlert, context);

                        } else if (numButtons == 5) {
                            btn_view5.setVisibility(View.VISIBLE);
                            Logger.log(tag, "btn_view5 VISIBLE");
                            if (alert.getType() == 0) {
                                iv_btn_view5.setImageResource(R.mipmap.alert_risk_report_icon);
                                btn_view5.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view5.setImageResource(R.mipmap.drill_risk_report_icon);
                                btn_view5.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }
                            bindRiskReportClick(btn_view5, eocEventId, currentAlert, context);
                        } else if (numButtons == 6) {
                            btn_view6.setVisibility(View.VISIBLE);
                            Logger.log(tag, "btn_view5 VISIBLE");
                            if (alert.getType() == 0) {
                                iv_btn_view6.setImageResource(R.mipmap.alert_risk_report_icon);
                                btn_view6.setBackgroundResource(R.drawable.alert_msg_additional_raddius_bg);

                            } else {
                                iv_btn_view6.setImageResource(R.mipmap.drill_risk_report_icon);
                                btn_view6.setBackgroundResource(R.drawable.drill_alert_msg_addational_raddius_bg);

                            }

                            bindRiskReportClick(btn_view6, eocEventId, currentAlert, context);
                        }

                    }

                    // more than four buttons need the second bottom row
                    if (numButtons <= 4) {
                    } else {
                        alert_bottom_view2.setVisibility(View.VISIBLE);
                    }


                }

                // Runs after the softClientType check and decides last: a level other than 0 shows
                // the radio and makes the row tappable, and level 0 hides the radio and turns taps
                // off.
                if (alert.getLevel() != 0) {

                    check_alert.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                    item_view.setEnabled(true);
                    tv_alert_information.setEnabled(true);

                } else {

                    check_alert.setVisibility(View.GONE);
                    view.setEnabled(false);
                    item_view.setEnabled(false);
                    tv_alert_information.setEnabled(false);

                }


                // The location checks below run only for alerts sent from this device's own short
                // number.
                if (alert.getPhone().equals("" + Constants.shortNum)) {

                    //检测用户的定位功能设置
                    if (alert.getLocationType() == 3 && alert.getPriority() == Constants.clientType) {

                        // Only alerts of location type 3 whose priority equals this client type
                        // are checked for location settings.
                        boolean isLocationEnabled = true;
                        isLocationEnabled = Constants.isLocationEnabled();

                        // checkPermissions returns the permissions from the list that are not
                        // granted, so an empty array means both fine and coarse location are
                        // allowed.
                        String[] unPermissions = PermissionUtils.checkPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});

                        // A missing permission and location being off have separate banners, and
                        // both can show together; the Wi-Fi and Bluetooth checks run only when
                        // neither applies.
                        if (unPermissions.length > 0 || !isLocationEnabled) {
                            //定位权限是否开启提示
                            if (unPermissions.length > 0) {
                                no_location_permission_view.setVisibility(View.VISIBLE);
                                no_location_permission_view.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The "package:" URI opens this app's own details page,
                                        // where its permissions can be changed.
                                        Uri uri = Uri.parse("package:" + context.getPackageName());
                                        intent.setData(uri);
                                        context.startActivity(intent);
                                    }
                                });
                            }

                            //定位功能是否开启提示
                            if (!isLocationEnabled) {
                                no_location_on_view.setVisibility(View.VISIBLE);
                                no_location_on_view.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // startActivity throws when nothing handles the location
                                        // settings intent; the catch ignores that so the tap
                                        // simply does nothing.
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            context.startActivity(intent);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }


                        } else {
                            // Wi-Fi-only support shows the Wi-Fi banner when Wi-Fi is off.
                            if (Constants.isSupportWIFILocation && !Constants.isSupportBLELocation) {
                                WifiManager wm = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                                if (!wm.isWifiEnabled()) {
                                    error_location_text.setText(R.string.ongoing_alert_item_no_wifi_permission);
                                    no_ext_location_on_view.setVisibility(View.VISIBLE);

                                }
                            } else if (Constants.isSupportBLELocation && !Constants.isSupportWIFILocation) {
                                // Bluetooth-only support shows the Bluetooth banner when the
                                // adapter exists and is off; a device with no adapter gets no
                                // banner.
                                BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
                                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                                if (bluetoothAdapter != null) {
                                    if (!bluetoothAdapter.isEnabled()) {
                                        error_location_text.setText(R.string.ongoing_alert_item_no_ble_permission);
                                        no_ext_location_on_view.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else if (Constants.isSupportBLELocation && Constants.isSupportWIFILocation) {
                                WifiManager wm = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                                BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
                                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                                // With both supported, the cases are: both off shows the combined
                                // text; Wi-Fi on and Bluetooth off shows the Bluetooth text; Wi-Fi
                                // off with Bluetooth on or absent shows the Wi-Fi text. Wi-Fi on
                                // with no adapter shows nothing.
                                if (!wm.isWifiEnabled() && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                                    error_location_text.setText(R.string.ongoing_alert_item_no_wifi_and_ble_permission);
                                    no_ext_location_on_view.setVisibility(View.VISIBLE);

                                } else if (wm.isWifiEnabled() && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                                    error_location_text.setText(R.string.ongoing_alert_item_no_ble_permission);
                                    no_ext_location_on_view.setVisibility(View.VISIBLE);

                                } else if (!wm.isWifiEnabled() && (bluetoothAdapter == null || bluetoothAdapter.isEnabled())) {
                                    error_location_text.setText(R.string.ongoing_alert_item_no_wifi_permission);
                                    no_ext_location_on_view.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                Logger.log("dev_user", "adapter11");
                // A fully bound alert row returns here, and the panic branch below is skipped.
                return view;

            } catch (Exception e) {
                // Also reached for every LocationReport item, whose cast to Alert fails at the top
                // of the branch.
                Logger.log("dev_user", "adapter error=" + e.toString());
            }
            Logger.log("dev_user", "adapter1");
            try {
                // Throws again if the item is neither type; that exception is swallowed below and
                // the method returns whatever view holds at that point.
                LocationReport panic = (LocationReport) items.get(i);
                view = LayoutInflater.from(context).inflate(R.layout.ongoing_panic_item, null);
                TextView tv_sender = ViewCacheUtils.findViewCached(view, R.id.tv_sender);
                TextView tv_time = ViewCacheUtils.findViewCached(view, R.id.tv_time);
                TextView tv_new = ViewCacheUtils.findViewCached(view, R.id.tv_new);
                View btn_chat = ViewCacheUtils.findViewCached(view, R.id.btn_chat);
                // The chat button shows only when there is a current group whose member total is
                // 0.
                if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMemberTotal() == 0)
                    btn_chat.setVisibility(View.VISIBLE);
                else btn_chat.setVisibility(View.GONE);
                View panic_bottom_view = ViewCacheUtils.findViewCached(view, R.id.panic_bottom_view);
                tv_new.setVisibility(View.INVISIBLE);
                ImageView check_alert = ViewCacheUtils.findViewCached(view, R.id.check_alert);
                View item_view = ViewCacheUtils.findViewCached(view, R.id.item_view);
                // The sender shown is the report's trimmed address, or its getDuration value as
                // text when there is no address; getDuration also serves as the sender id for
                // unread counts below.
                String address = panic.getAddress();
                String name = "";
                if (address != null && !address.equals("")) {
                    name = address.trim();
                } else {
                    name = panic.getDuration() + "";
                }
                tv_sender.setText(Html.fromHtml("<font color='#343639'>" + context.getString(R.string.OngoingAlertAdapter_str2) + "</font> " + name));
                tv_time.setText(DateFormatUtils.secondFormat(context, panic.getStartTime()));
                // The action row is hidden when hideActions is set, or when the report came from
                // this device's own short number. Otherwise it is shown only in a group whose
                // member total is 0. showActions can still hide it further down.
                if (hideActions) panic_bottom_view.setVisibility(View.GONE);
                else {
                    if (panic.getDuration() == Constants.shortNum)
                        panic_bottom_view.setVisibility(View.GONE);
                    else if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getMemberTotal() == 0) {
                        panic_bottom_view.setVisibility(View.VISIBLE);
                    } else panic_bottom_view.setVisibility(View.GONE);
                }
                // Panic rows are matched to the selection by getUpdateTime.
                if (OngoingAlertActivity.selectedPanic != null && OngoingAlertActivity.selectedPanic.getUpdateTime() == panic.getUpdateTime()) {
                    check_alert.setImageResource(R.mipmap.radio_btn_check);
                } else {
                    check_alert.setImageResource(R.mipmap.radio_btn_no_check);
                }
                check_alert.setVisibility(View.VISIBLE);
                view.setEnabled(false);
                item_view.setEnabled(true);
                final ImageView chkbox = check_alert;
                item_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected panic clears both selections and reports
                        // onSelectionCleared. Tapping another panic selects it, clears any alert
                        // selection, and reports onPanicSelected.
                        if (OngoingAlertActivity.selectedPanic != null && OngoingAlertActivity.selectedPanic.getUpdateTime() == panic.getUpdateTime()) {
                            OngoingAlertActivity.selectedPanic = null;
                            OngoingAlertActivity.selectedAlert = null;
                            chkbox.setImageResource(R.mipmap.radio_btn_no_check);
                            if (listener != null) {
                                listener.onSelectionCleared();
                            }
                        } else {
                            OngoingAlertActivity.selectedPanic = panic;
                            OngoingAlertActivity.selectedAlert = null;
                            chkbox.setImageResource(R.mipmap.radio_btn_check);
                            if (listener != null) {
                                listener.onPanicSelected(panic);
                            }
                        }

                        notifyDataSetChanged();
                    }
                });
                btn_chat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the adapter to be shown inside an Activity. The
                        // message with what 21 carries the report to ChatActivity's handler, and
                        // then this screen is finished. Nothing happens when that handler is null.
                        Activity activity = (Activity) context;
                        if (ChatActivity.messageHandler != null) {
                            Message msg = new Message();
                            msg.what = 21;
                            msg.getData().putSerializable("panic", panic);
                            ChatActivity.messageHandler.sendMessage(msg);
                            ChatActivity.checkInPending = false;
                            activity.finish();
                        }
                    }
                });
                // Unread counts live in a preferences file named after the current group id, under
                // the key "sender_" plus the report's duration value. Without a current group the
                // count is 0.
                SharedPreferences nprefs = ChatActivity.currentGroup2 == null ? null : context.getSharedPreferences("members_unread_count" + ChatActivity.currentGroup2.getGroupId(), Context.MODE_PRIVATE);
                String id = panic.getDuration() + "";
                int unreadcount = nprefs == null ? 0 : nprefs.getInt("sender_" + id, 0);
                Logger.log("dev_user", "choosechatadapter sender_" + id);
                // From 1 to 99 the number itself is shown, above that "99+"; for example, 150
                // shows "99+". A count of 0 or less hides the badge.
                if (unreadcount > 0 && unreadcount <= 99) {
                    tv_new.setText("" + unreadcount);
                    tv_new.setVisibility(View.VISIBLE);
                } else if (unreadcount > 99) {
                    tv_new.setText("99+");
                    tv_new.setVisibility(View.VISIBLE);
                } else {
                    tv_new.setText("");
                    tv_new.setVisibility(View.INVISIBLE);
                }

                // Applied after the visibility rules above, so showActions set to false hides the
                // action row in every case.
                if (!showActions) panic_bottom_view.setVisibility(View.GONE);

                Logger.log("dev_user", "adapter10");
                // Runs last, so a non-selectable adapter hides the radio and turns taps off even
                // for the selected panic.
                if (!selectable) {
                    check_alert.setVisibility(View.GONE);
                    view.setEnabled(false);
                    item_view.setEnabled(false);
                }

            } catch (Exception e1) {

            }

        Logger.log("dev_user", "adapter11");
        // Reached after a bound panic row or after both branches failed. In the latter case this
        // is the partly bound inflated row, or the recycled view passed in if inflation itself
        // failed.
        return view;
    }

    /**
     * Does nothing when the icon is null. Otherwise it remembers the icon and drill flag for
     * stopAlertAudioAnim, sets the animated resource for drills or alerts, and starts it.
     */
    public void startAlertAudioAnim(ImageView playingIcon, boolean isDrill) {
        Log.i(tag, "startAlertAudioAnim0");
        if (playingIcon != null) {
            this.playingIcon = playingIcon;

            this.isDrill = isDrill;
            if (isDrill) {
                this.playingIcon.setImageResource(R.drawable.drill_alert_voice_play_anim);
            } else {
                this.playingIcon.setImageResource(R.drawable.alert_audio_play_anim);
            }

            // The cast needs both play resources to produce an AnimationDrawable; any other
            // drawable would throw ClassCastException here.
            audioAnimation = (AnimationDrawable) this.playingIcon.getDrawable();
            audioAnimation.start();
            Log.i(tag, "startAlertAudioAnim1");
        }
    }

    /**
     * Puts back the idle voice icon that matches the stored drill flag and stops and drops the
     * animation.
     */
    public void stopAlertAudioAnim() {
        Log.i(tag, "stopAlertAudioAnim");
        if (playingIcon != null) {
            if (isDrill) {
                playingIcon.setImageResource(R.mipmap.drill_alert_voice_icon);
            } else {
                playingIcon.setImageResource(R.mipmap.alert_voice_icon);
            }

            if (audioAnimation != null) {
                audioAnimation.stop();
                audioAnimation = null;
            }
        }
        // Reset even when there was no icon, so no row restarts the animation on its next bind
        // until playingAlertId is set again.
        playingAlertId = 0;
    }

    /**
     * Acts only while the player is playing: it stops and releases the player and drops the
     * reference. A player that exists but is not playing is left as it is. An
     * IllegalStateException from stop skips release, but the reference is still set to null.
     */
    public void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
