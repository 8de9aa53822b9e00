/*
 * Holds the click handlers bound to the alert-confirmation screen and its group-selection popup.
 * Each handler does one of three things: it shows an info dialog built the same way, it forwards
 * to the SelectionCallback, or, in selectLocation, it builds an Intent for
 * SendAlertLocationActivity. Every dialog takes its confirm type from the alert's channel, and the
 * default location extras come from alertInfo. The handlers also read static state from
 * ConfirmSendAlertActivity, ChatActivity.currentGroup2, Constants.groupVipInfoMap and
 * JNIMsgProxy.vipUserMap, so those must be set before a click arrives.
 */
package com.zallania.jalsatec.dataBindingEventHandler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.alert.ConfirmSendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertLocationActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.AnimationUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class ConfirmSendAlertEventHandlerListener {
    Context context;
    /**
     * Receives the popup's group-picking requests; must be non-null when
     * showBroadcastAlertRevGroups or showTargetGroups runs.
     */
    ConfirmSendAlertActivity.SelectionCallback listener;
    Alert alertInfo;
    /**
     * The popup that closePopSelectGroupView hides.
     */
    View popupView;

    public ConfirmSendAlertEventHandlerListener(Context context, Alert alertInfo, View popupView, ConfirmSendAlertActivity.SelectionCallback listener) {
        this.context = context;
        this.alertInfo = alertInfo;
        this.popupView = popupView;
        this.listener = listener;
    }

    /**
     * Hides the popup with a slide-to-bottom animation and, if the keyboard is recorded as shown,
     * hides it too.
     */
    public void closePopSelectGroupView(View view) {
        popupView.setVisibility(View.GONE);
        popupView.setAnimation(AnimationUtil.moveToViewBottom());
        // toggleSoftInput flips the keyboard rather than forcing it closed, so the shared static
        // flag is checked and set first to avoid reopening a keyboard that is already hidden.
        if(!ConfirmSendAlertActivity.keyboardHidden) {
            ConfirmSendAlertActivity.keyboardHidden = true;
            InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Opens SendAlertLocationActivity for result with request code 1 from the hosting
     * ConfirmSendAlertActivity, so the view's context must be that activity. While an alert is
     * sending, it only shows a notice and returns. Otherwise the Intent starts with defaults from
     * alertInfo. Depending on isDeleted(), it then takes building coordinates and a building scope
     * from the recipient groups, or a scope from the current chat group.
     */
    public void selectLocation(View view) {
        if (ConfirmSendAlertActivity.sending) {
            MyMessageDialog.Builder mMessagedialog = new MyMessageDialog.Builder(view.getContext());
            mMessagedialog.setMessageRes(R.string.send_alert_str29);
            mMessagedialog.setTitleRes(R.string.dialog_title);
            mMessagedialog.setConfirmType(alertInfo.getChannel());
            mMessagedialog.setNegativeHidden(true);
            mMessagedialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mMessagedialog.buildAlertDialog().show();
            return;
        }
        Intent intent = new Intent(view.getContext(), SendAlertLocationActivity.class);
        intent.putExtra("building_latitude",alertInfo.getLongitude());
        intent.putExtra("building_longitude", alertInfo.getLatitude());
        intent.putExtra("senderFloor", alertInfo.getCity());
        intent.putExtra("isAutoLocation", ConfirmSendAlertActivity.locationEnabled);
        intent.putExtra("sender_latitude", alertInfo.getAccuracy());
        intent.putExtra("sender_longitude", alertInfo.getSpeed());
        intent.putExtra("GroupVIPID", alertInfo.getGroupVipId());
        intent.putExtra("isSendFastAlert", true);
        // Overrides the building coordinates with the first recipient, in group-name order, whose
        // latitude is non-zero. If every latitude is zero, the last group's values stay; with no
        // recipients, the alertInfo defaults remain. Example: sorted groups A(0,0), B(31.2,121.5),
        // C(40,116) give B's coordinates.
        if(alertInfo.isDeleted()) {
            List<GroupEntity> groupList = alertInfo.getRecipients();
            // Sorting by name makes the chosen building independent of the order in which
            // recipients were added.
            Collections.sort(groupList, SortUtils.groupNameSort);
            for (int i = 0; i < groupList.size(); i++) {
                intent.putExtra("building_latitude", groupList.get(i).getLatitude());
                intent.putExtra("building_longitude", groupList.get(i).getLongitude());

                if (groupList.get(i).getLatitude() != 0) {
                    break;
                }
            }
        }

        if(alertInfo.isDeleted()) {
            List<GroupEntity> groupList = alertInfo.getRecipients();

            String building_scope = null;
            // With no recipients, no scope extra is added at all. Recipients without VIP info
            // still yield an empty array "[]".
            if(groupList.size() > 0) {
                // Keyed by building_id, so a building listed by several groups appears once; the
                // group read last wins.
                Map<String, JSONObject> vipBuildId = new HashMap<>();
                for (int i = 0; i < groupList.size(); i++) {
                    long groupid = groupList.get(i).getGroupId();
                    // groupVipInfoMap is keyed by the group id written as a decimal string.
                    if (Constants.groupVipInfoMap.get(groupid + "") != null) {
                        try {
                            String description = Constants.groupVipInfoMap.get(groupid + "").getDescription();
                            // The description must parse as a JSON array of building objects. On
                            // any parse error, the rest of this group's buildings are skipped,
                            // buildings already stored stay, and the loop moves on to the next
                            // group.
                            JSONArray buildArray = new JSONArray(description);

                            for (int j = 0; j < buildArray.length(); j++) {
                                JSONObject obj = buildArray.getJSONObject(j);
                                String buildScope = obj.getString("building_id");
                                // fails the parse when a building has no floors
                                obj.getJSONArray("floors");
                                vipBuildId.put(buildScope, obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // HashMap iteration order is unspecified, so buildings come out of the scope array
                // in no fixed order.
                Iterator<String> iterator = vipBuildId.keySet().iterator();
                JSONArray vipBuildId2 = new JSONArray();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    vipBuildId2.put(vipBuildId.get(key));
                }
                building_scope = vipBuildId2.toString();
                Logger.log("cg", "send alert1 vip_mbtiles_building_scope=" + building_scope);
                intent.putExtra("vip_mbtiles_building_scope", building_scope);
            }
        } else {
            // Requires ChatActivity.currentGroup2 to be set. VIP info found by group id takes
            // precedence, and the user map looked up by the group's remark is the fallback. If
            // neither has an entry, no scope extra is sent.
            UserInfo info = Constants.groupVipInfoMap.get(ChatActivity.currentGroup2.getGroupId() + "");
            if(info != null) {
                String vip_buildings = info.getDescription();
                Logger.log("cg", "send alert2 vip_mbtiles_building_scope="+vip_buildings);
                intent.putExtra("vip_mbtiles_building_scope", vip_buildings);
            } else if(JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getRemark()) != null) {
                String vip_buildings = JNIMsgProxy.vipUserMap.get(ChatActivity.currentGroup2.getRemark()).getDescription();
                Logger.log("cg", "send alert3vip_mbtiles_building_scope="+vip_buildings);
                intent.putExtra("vip_mbtiles_building_scope", vip_buildings);
            }
        }

        ((ConfirmSendAlertActivity)view.getContext()).startActivityForResult(intent, 1);
    }
    public void showRosterEventInfoDialog(View view) {

    }
    public void showCheckInInfoDialog(View view) {

    }
    /**
     * Delegates to the screen so it can open its scope-group chooser.
     */
    public void showBroadcastAlertRevGroups(View view) {
        listener.onChooseScopeGroups();
    }
    public void showBroadcastALertInfoDialog(View view) {
        // Same pattern as the other info handlers: the negative button is hidden, and the single
        // OK button only dismisses.
        MyMessageDialog.Builder mMessagedialog = new MyMessageDialog.Builder(view.getContext());
        mMessagedialog.setMessageRes(R.string.send_alert_str24);
        mMessagedialog.setTitleRes(R.string.send_alert_str16);
        mMessagedialog.setNegativeHidden(true);
        mMessagedialog.setConfirmType(alertInfo.getChannel());
        mMessagedialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMessagedialog.buildAlertDialog().show();
    }
    public void showDrillInfoDialog(View view) {
        MyMessageDialog.Builder mMessagedialog = new MyMessageDialog.Builder(view.getContext());
        mMessagedialog.setMessageRes(R.string.send_alert_str10);
        mMessagedialog.setTitleRes(R.string.SendAlertActivity_str12);
        mMessagedialog.setNegativeHidden(true);
        mMessagedialog.setConfirmType(alertInfo.getChannel());
        mMessagedialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMessagedialog.buildAlertDialog().show();
    }
    public void showTargetGroupInfoDialog(View view) {
        // Urgent alerts get no target-group explanation; the click does nothing.
        if(alertInfo.isUrgent()) {
            return;
        }
        MyMessageDialog.Builder mMessagedialog = new MyMessageDialog.Builder(view.getContext());
        mMessagedialog.setMessageRes(R.string.send_alert_str8);
        mMessagedialog.setTitleRes(R.string.send_alert_str1);
        mMessagedialog.setNegativeHidden(true);
        mMessagedialog.setConfirmType(alertInfo.getChannel());
        mMessagedialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMessagedialog.buildAlertDialog().show();
    }
    public void showTargetGroups(View view) {
        // Delegates to the screen so it can list the alert's groups.
        listener.onShowAlertGroups();
    }
    public void showReceiversInfoDialog(View view) {
        MyMessageDialog.Builder mMessagedialog = new MyMessageDialog.Builder(view.getContext());
        mMessagedialog.setMessageRes(R.string.send_alert_str9);
        mMessagedialog.setTitleRes(R.string.dialog_title);
        mMessagedialog.setNegativeHidden(true);
        mMessagedialog.setConfirmType(alertInfo.getChannel());
        mMessagedialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMessagedialog.buildAlertDialog().show();
    }
    public void showSendLocationInfoDialog(View view) {
        MyMessageDialog.Builder mMessagedialog = new MyMessageDialog.Builder(view.getContext());
        mMessagedialog.setMessageRes(R.string.send_alert_str11);
        mMessagedialog.setTitleRes(R.string.alert_send_location_tag);
        mMessagedialog.setNegativeHidden(true);
        mMessagedialog.setConfirmType(alertInfo.getChannel());
        mMessagedialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMessagedialog.buildAlertDialog().show();
    }
    public void showRelTimeLocationInfoDialog(View view) {
        // Uses the same location title as showSendLocationInfoDialog but shows the
        // send_alert_str32 message.
        MyMessageDialog.Builder mMessagedialog = new MyMessageDialog.Builder(view.getContext());
        mMessagedialog.setMessageRes(R.string.send_alert_str32);
        mMessagedialog.setTitleRes(R.string.alert_send_location_tag);
        mMessagedialog.setNegativeHidden(true);
        mMessagedialog.setConfirmType(alertInfo.getChannel());
        mMessagedialog.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMessagedialog.buildAlertDialog().show();
    }
}
