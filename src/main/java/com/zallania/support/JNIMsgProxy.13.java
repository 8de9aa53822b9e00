package com.zallania.support;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.utils.AlertComparators;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.viewmodel.PlaySoundViewModel;
import com.jalsatec.oleddisplay.RotaryKnobEventReceiver;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import entity.AlertMessage;
import logging.DebugLog;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the group alert status response. Each entry of its alert list becomes an AlertMessage
 * that is stored, then announced by sound, vibration and volume changes.
 */
public class JNIMsgProxy {

	/**
	 * On the Siyata alarm path the bytes are parsed as JSON here. Otherwise they are queued
	 * unparsed for NoticeGroupAlertReceiver. The result and len arguments never decide the path.
	 */
	public void new_notice_group_alert_status_res(int result, int len, byte[] data){

	    DebugLog.log("jdoe","new_notice_group_alert_status_res len="+len+"data="+new String(data));
        
	    //Siyata Alarm Process
        if(Constants.isSiyataAlarm){
            // Declared outside the try so the second block can read the parsed object and the
            // group id.
            JSONObject json;
            long groupId;
            try {
                String msgString = new String(data);
                DebugLog.log("JNIMsgProxy","new_notice_group_alert_status_res="+msgString);
                json = new JSONObject(msgString);
                int resultCode = json.getInt("result");
                groupId = json.getLong("group_id");
                long alertTimestamp = json.getLong("alert_timestamp");
            } catch (Exception e){
                DebugLog.log("jdoe","new_notice_group_alert_status_res error4="+e.toString());
                return;
            }
            // Inserts happen only after every entry is parsed. So an exception reaching the catch
            // at the end abandons the batch, and any alert not yet inserted is not stored.
            try {
                JSONArray alertInfoArray = json.getJSONArray("alert_info");
                List<AlertMessage> pendingAlerts = new ArrayList<AlertMessage>();

                // 遍历所有预警信息对象
                for (int i = 0; i < alertInfoArray.length(); i++) {
                    AlertMessage alert = new AlertMessage();
                    JSONObject alertObj = alertInfoArray.getJSONObject(i);
                    long alertId = alertObj.getLong("alert_id");
                    String escalationJsonString = "";
                    try {
                        if(alertObj.has("escalation_groups")){
                            JSONArray escalationObj = alertObj.getJSONArray("escalation_groups");
                            escalationJsonString = escalationObj.toString();
                            alert.setEscalationGroups(escalationJsonString);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stays 0 when alert_sound_obj has no alert_sound_type. That 0 is what lets
                    // the fast alert groups supply a sound further down. An index outside
                    // SOUND_FILES throws into the catch below, so the custom sound for that entry
                    // is skipped as well.
                    int soundName = 0;
                    try {
                        // parse sound
                        JSONObject jssoundObj = alertObj.getJSONObject("alert_sound_obj");

                        if(jssoundObj.has("alert_sound_type")){
                            soundName = jssoundObj.getInt("alert_sound_type");
                            alert.addSoundName(DeviceInfo.SOUND_FILES[soundName]);
                        }
                        try {
                            if(jssoundObj.has("custom_alert_sound_type")){
                                JSONObject customSound = jssoundObj.getJSONObject("custom_alert_sound_type");
                                String customUrl = customSound.getString("alert_sound_url");
                                if(!customUrl.equals(""))
                                    alert.addSoundName(customUrl);
                            }
                        } catch (JSONException e) {
                            DebugLog.log("jdoe","new_notice_group_alert_status_res error="+e.toString());
                            e.printStackTrace();
                        }

                    } catch (Exception e){
                        DebugLog.log("jdoe","new_notice_group_alert_status_res error2="+e.toString());
                        e.printStackTrace();
                    }
                    // These fields are required. A missing one throws past the per-entry handlers
                    // and abandons the batch.
                    String alertSenderName = alertObj.getString("alert_sender_name");
                    String alertSenderAlias = alertObj.getString("alert_sender_alias");
                    int alertSenderRoleType = alertObj.getInt("alert_sender_role_type");
                    String alertGroupName = alertObj.getString("alert_group_name");
                    long alertGroupId = alertObj.getLong("alert_group_id");
                    String alertType = alertObj.getString("alert_type");
                    long alertSendTime = alertObj.getLong("alert_send_time");
                    // Optional. An absent or unreadable id leaves 0, which is then stored as the
                    // sender id.
                    long alertSenderId = 0;
                    try {
                        alertSenderId = alertObj.getLong("alert_sender_id");
                    }catch (Exception e){
                    }
                    int senderClientType = -1;
                    if (alertObj.has("sender_client_type")) {
                        senderClientType = alertObj.getInt("sender_client_type");
                    }

                    String alertInformation = "";
                    // An entry whose sender id equals DeviceInfo.lastSyncTime is left out
                    // entirely: it is neither stored nor announced.
                    if(alertSenderId == DeviceInfo.lastSyncTime){

                    }else{
                        try {
                            alertInformation = alertObj.getString("alert_information");
                        }catch (Exception e){
                        }
                        int drill = 0;
                        try {
                            drill= alertObj.getInt("drill");
                        }catch (Exception e){

                        }
                        try {
                            if(alertObj.has("alert_scope")){
                                // The whole alert entry is stored as the scope, not just its
                                // alert_scope array. That is why the scope is later read for both
                                // "alert_id" and "alert_scope".
                                alert.setAlertScope(alertObj.toString());
                            }
                        }catch (Exception e){
                        }
                        // The first id set here is overridden by fast_alert_id when
                        // fast_alert_json parses. If fast_alert_json is absent, the catch at the
                        // end of this block keeps it.
                        alert.setAlertId(alertId);
                        try {
                            JSONObject fastAlertObj = alertObj.getJSONObject("fast_alert_json");
                            if(!fastAlertObj.toString().equals("")){
                                alert.setFastAlertJson(fastAlertObj.toString());
                                String fastAlertJson = alert.getFastAlertJson();
                                JSONObject jsonObject = new JSONObject(fastAlertJson);
                                long fastAlertId = jsonObject.getLong("fast_alert_id");
                                alert.setAlertId(fastAlertId);

                                // Fast alert groups are consulted for a sound only when the main
                                // sound object gave no sound type.
                                if(soundName==0){
                                    JSONArray fastAlertGroupArray = jsonObject.getJSONArray("fast_alert_group_list");
                                    for (int j = 0; j < fastAlertGroupArray.length(); j++) {
                                        JSONObject fastAlertObject = fastAlertGroupArray.getJSONObject(j);
                                        try {
                                            JSONObject fastAlertSoundObj = fastAlertObject.getJSONObject("alert_sound_obj");
                                            // The 4 stays when a group has no alert_sound_type, so
                                            // such a group also stops the loop below. Only an
                                            // explicit type 0 without a custom sound moves on to
                                            // the next group.
                                            int fastAlertSoundName = 4;
                                            if (fastAlertSoundObj.has("alert_sound_type")) {
                                                fastAlertSoundName = fastAlertSoundObj.getInt("alert_sound_type");
                                                String alertSoundName = DeviceInfo.SOUND_FILES[fastAlertSoundName];

                                                Logger.log("TAG", "alertSoundName="+alertSoundName);
                                                alert.addSoundName(alertSoundName);
                                            }

                                            if (fastAlertSoundObj.has("custom_alert_sound_type")) {
                                                JSONObject customSound = fastAlertSoundObj.getJSONObject("custom_alert_sound_type");
                                                // A custom sound without sound_name throws here, so
                                                // its URL is not added and the next group is tried.
                                                String customNameString = customSound.getString("sound_name");
                                                alert.addSoundName(customSound.getString("alert_sound_url"));
                                                break;
                                            }
                                            // only a group without any sound type lets the next group be checked
                                            if (fastAlertSoundName != 0) {
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }else{
                                if(!alert.getAlertScope().equals("")){
                                    try {
                                        JSONObject alertScopeObj = new JSONObject(alert.getAlertScope());
                                        alert.setAlertId(alertScopeObj.getLong("alert_id"));
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }catch (Exception e){

                        }

                        alert.setInformation(alertInformation);
                        alert.setDrill(drill);
                        alert.setSenderName(alertSenderName);
                        alert.setGroupId(groupId);
                        alert.setSenderId(alertSenderId);
                        alert.setSendTime(alertSendTime);
                        alert.setMsgType(15);
                        alert.setDrill(drill);
                        alert.setGroupName(alertGroupName);
                        alert.setAlertType(alertType);


                        JSONObject message = new JSONObject();
                        String buildingName="";
                        // The building name comes from the first source present: escalation
                        // groups, then fast alert groups, then alert scope. When none yields a
                        // name, it falls back to the alert's own group name.
                        if(!alert.getEscalationJson().equals("")){
                            String escalationJson = alert.getEscalationJson();
                            JSONObject jsonObject = new JSONObject(escalationJson);
                            message.put("escalationGroups",jsonObject);
                            if(jsonObject.has("escalation_groups")){
                                JSONArray escalationGroups = jsonObject.getJSONArray("escalation_groups");
                                // The alert's own group goes in first. Escalation groups with the
                                // same id are skipped so it is not listed twice. Sorting then sets
                                // the final order, e.g. own "B" with "C" and "A" gives "A, B, C".
                                List<String> sortnames = new ArrayList<String>();
                                sortnames.add(alert.getGroupName());
                                for(int j=0;j<escalationGroups.length();j++){
                                    JSONObject searchGroupObject = escalationGroups.getJSONObject(j);
                                    String name = searchGroupObject.getString("group_name");
                                    long groupIdS = searchGroupObject.getLong("group_id");
                                    if(groupIdS==alert.getGroupId()){
                                    }else{
                                        sortnames.add(name);
                                    }
                                }
                                // Escalation parse errors outside this sort are not caught here
                                // and abandon the batch.
                                try{
                                    Collections.sort(sortnames, AlertComparators.BY_NAME);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                buildingName="";
                                for(int j=0;j<sortnames.size();j++){
                                    String name = sortnames.get(j);
                                    if (buildingName.equals("")) {
                                        buildingName = name;
                                    } else {
                                        buildingName = buildingName + ", " + name;
                                    }
                                }
                            }
                        }else if(!alert.getFastAlertJson().equals("")){
                            try {
                                String fastAlertJson = alert.getFastAlertJson();
                                JSONObject jsonObject = new JSONObject(fastAlertJson);
                                JSONArray fastAlertGroupArray = jsonObject.getJSONArray("fast_alert_group_list");
                                if (fastAlertGroupArray.length()>0){

                                    List<String> sortnames = new ArrayList<String>();
                                    for(int j=0; j<fastAlertGroupArray.length(); j++){
                                        JSONObject fastAlertObject = fastAlertGroupArray.getJSONObject(j);
                                        String groupName = fastAlertObject.getString("group_name");
                                        fastAlertObject.getLong("alert_id");
                                        long fastGroupId = fastAlertObject.getLong("group_id");
                                        // Unlike the other branches, the own group name is not
                                        // prepended. A fast alert group is listed only if it has a
                                        // settings cache entry or matches this response's
                                        // group_id.
                                        if(DeviceInfo.settingsCache.get(""+fastGroupId)!=null||fastGroupId == groupId){
                                            sortnames.add(groupName);
                                        }
                                    }
                                    try{
                                        Collections.sort(sortnames, AlertComparators.BY_NAME);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    buildingName="";
                                    for(int j=0;j<sortnames.size();j++){
                                        String name = sortnames.get(j);
                                        if (buildingName.equals("")) {
                                            buildingName = name;
                                        } else {
                                            buildingName = buildingName + ", " + name;
                                        }
                                    }

                                }
                            }catch (Exception e){
                                // Any parse failure empties the name so the group name fallback
                                // below applies.
                                buildingName = "";
                            }
                        }else if(!alert.getAlertScope().equals("")){
                            try {
                                JSONObject jsonObject = new JSONObject(alert.getAlertScope());
                                JSONArray searchGroup = jsonObject.getJSONArray("alert_scope");
                                List<String> sortnames = new ArrayList<String>();
                                sortnames.add(alert.getGroupName());

                                Logger.log("JNIMsgProxy","broadcast groupname="+alert.getGroupName());
                                for(int j=0;j<searchGroup.length();j++){
                                    JSONObject searchGroupObject = searchGroup.getJSONObject(j);
                                    String name = searchGroupObject.getString("group_name");
                                    long groupIdS = searchGroupObject.getLong("group_id");
                                    Object cacheObj = DeviceInfo.settingsCache.get(""+groupIdS);
                                    // Scope groups are listed only when cached and not the
                                    // response's own group, which was already added first.
                                    if(cacheObj!=null&&groupId!=groupIdS){
                                        sortnames.add(name);
                                    }
                                }
                                Collections.sort(sortnames,AlertComparators.BY_NAME);

                                buildingName = "";
                                for(int j=0;j<sortnames.size();j++){
                                    String name = sortnames.get(j);
                                    if (buildingName.equals("")) {
                                        buildingName = name;
                                    } else {
                                        buildingName = buildingName + ", " + name;
                                    }
                                }
                            }catch (Exception e){
                                buildingName = "";
                            }
                        }
                        if(buildingName.equals("")){
                            buildingName = alert.getGroupName();
                        }

                        // Parsed fresh for every alert so substitutions made for one alert never
                        // carry into the next.
                        JSONArray alert_actions=new JSONArray(DeviceInfo.ALERT_ACTIONS_JSON);
                        for(int j=0;j<alert_actions.length();j++) {
                            try {
                                JSONObject action = alert_actions.getJSONObject(j);

                                String actionName = action.getString("action");
                                if (actionName.equals("sound")) {

                                    if (action.has("soundUrl")) {
                                        action.remove("soundUrl");
                                        action.put("soundUrl", alert.getSoundUrl());
                                    }
                                } else if (actionName.equals("talk")) {
                                    if (action.has("text")) {
                                        try {
                                            String text = action.getString("text");
                                            text = text.replace("{alert_type}", alert.getAlertType());
                                            text = text.replace("{sender_name}", alert.getSenderName());
                                            text = text.replace("{building_name}", buildingName);
                                            action.remove("text");
                                            // With the sound SOUND_FILES[0] the spoken text is
                                            // blanked. The same sound later makes the alert
                                            // vibrate instead of play.
                                            if (DeviceInfo.SOUND_FILES[0].equals(alert.getSoundUrl())) {
                                                action.put("text", "");
                                            } else {
                                                action.put("text", text);
                                            }

                                        } catch (JSONException e) {
                                            Logger.log("JNIMsgProxy", "soundJsonArray error=" + e.toString());
                                            e.printStackTrace();
                                            // A JSON error stops filling the remaining actions.
                                            // Actions already filled are kept and still stored.
                                            break;
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                Logger.log("JNIMsgProxy", "soundJsonArray error=" + e.toString());
                                e.printStackTrace();
                                break;
                            }
                        }
                        Logger.log("JNIMsgProxy","soundJsonArray="+alert_actions.toString());
                        message.put("sound",alert_actions);

                        // Placeholders are replaced in order. An alert with no information removes
                        // the exact text " {alert_information}," including its leading space and
                        // trailing comma. A template written any other way keeps the placeholder.
                        String floorName = DeviceInfo.ALERT_TEXT_TEMPLATE.replace("{alert_type}",alert.getAlertType());
                        if(!alert.getAlertInformation().equals("")){
                            floorName = floorName.replace("{alert_information}",alert.getAlertInformation());
                        }else{
                            floorName = floorName.replace(" {alert_information},","");
                        }
                        floorName = floorName.replace("{building_name}",buildingName);
                        floorName = floorName.replace("{sender_name}",alert.getSenderName());
                        message.put("display",floorName);

                        if(!alert.getFastAlertJson().equals("")){
                            message.put("fastAlert",alert.getFastAlertJson());
                        }


                        // Local receipt time, separate from the server's send time.
                        message.put("revLocalTime",System.currentTimeMillis());

                        alert.setAlertJson(message.toString());
                        pendingAlerts.add(alert);
                    }

                }

                // Sorted before insertion and announcement, so this order decides which alert's
                // priority-0 sound takes the single slot.
                Collections.sort(pendingAlerts,AlertComparators.ASCENDING_BY_POINT);
                int notifyNum = 0;
                boolean alertWindowIsOpen = false;
                for(int i=0;i<pendingAlerts.size();i++){
                    AlertMessage alert = pendingAlerts.get(i);
                    JalsaTecMsgDao jalsaTecMsgDao = new JalsaTecMsgDao(MyApplication.getInstance());
                    // A failed insert means the alert is neither announced, added to the unread
                    // list nor counted.
                    boolean isSuccess = jalsaTecMsgDao.insertMessage(alert);
                    DebugLog.log("jdoe","new_notice_group_alert_status_res isSuccess="+isSuccess);
                    if(isSuccess){
                        // alerts older than one day are stored but not announced
                        if(System.currentTimeMillis()-alert.getTimestamp()>60*60*24*1000){
                            continue;
                        }
                        boolean isDefaultSound = false;
                        try {
                            if (DeviceInfo.SOUND_FILES[0].equals(alert.getSoundUrl())) {
                                isDefaultSound = true;
                            }
                            // Vibration replaces sound playback when a retry count is set or the
                            // alert uses the default sound.
                            if (DeviceInfo.retryCount != 0 || isDefaultSound) {
                                AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.MAX_ATTEMPTS);
                            } else {
                                JSONObject json1 = new JSONObject(alert.getAlertJson());
                                JSONArray soundJsonArray = json1.getJSONArray("sound");
                                for(int j=0;j<soundJsonArray.length();j++){
                                    JSONObject soundObject = soundJsonArray.getJSONObject(j);
                                    int priority = 0;
                                    boolean needPlaySound = true;
                                    if (soundObject.has("priority")) {
                                        priority = soundObject.getInt("priority");
                                        // A priority-0 sound is skipped while the alert player is
                                        // already playing.
                                        if (priority == 0) {
                                            try {
                                                if (AppBootstrap.getInstance().deviceViewModel.alertPlayer != null) {
                                                    if (AppBootstrap.getInstance().deviceViewModel.alertPlayer.isPlaying()) {
                                                        needPlaySound = false;
                                                    }
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            // stay silent shortly after an alert of our own was sent
                                            if (needPlaySound) {
                                                try {
                                                    if(DeviceInfo.isRunning){
                                                        if(DeviceInfo.sentAlerts.size()>0){
                                                            // 20000 ms is a 20 second window from
                                                            // DeviceInfo.startTime.
                                                            if(System.currentTimeMillis()-DeviceInfo.startTime <=20000L){
                                                                needPlaySound =false;
                                                            }
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    if (needPlaySound) {
                                        // alertWindowIsOpen lasts for the whole batch, so only the
                                        // first priority-0 sound across all alerts in this
                                        // response is queued. Sounds with any other priority are
                                        // always queued.
                                        if (priority == 0 && !alertWindowIsOpen) {
                                            PlaySoundViewModel.pendingSounds.add(soundJsonArray.getJSONObject(j));
                                            alertWindowIsOpen=true;
                                        }else if(priority!=0){
                                            PlaySoundViewModel.pendingSounds.add(soundJsonArray.getJSONObject(j));
                                        }
                                    }
                                }
                                // pendingSounds is static, so entries still queued from earlier
                                // count here. Vibration happens only when the queue is empty.
                                if (PlaySoundViewModel.pendingSounds.size() == 0) {
                                    AppBootstrap.getInstance().deviceViewModel.startVibration(DeviceInfo.MAX_ATTEMPTS);
                                } else {
                                    AppBootstrap.getInstance().deviceViewModel.playPendingSounds();
                                }
                            }

                            // repeatCount 1 raises the music stream to its maximum. 2 only logs
                            // the current volume. 3 sets a fraction of the maximum.
                            if(DeviceInfo.repeatCount==1){
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                                }
                            }else if(DeviceInfo.repeatCount==2){
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                                DebugLog.log("JNIMsgProxy","sysVolume="+sysVolume);

                            }else if(DeviceInfo.repeatCount==3){
                                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                                // With a maximum of 15 and a ratio of 0.6, this gives
                                // Math.round(9.0) = 9.
                                double volume = Math.round(maxVolume * DeviceInfo.volumeRatio);
                                DebugLog.log("JNIMsgProxy","maxVolume="+maxVolume+" volume="+volume);

                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)volume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        insertToUnreadList(alert);

                        notifyNum++;
                    }


                }
                // Unread pages are shown, and the unread check rescheduled, only when at least one
                // new alert was stored.
                if(notifyNum>0){
                    RotaryKnobEventReceiver.showUnReadPages(null);
                    AppBootstrap.getInstance().cancelUnreadCheck();
                    AppBootstrap.getInstance().scheduleUnreadCheck(300L);

                }

            } catch (Exception e){
                DebugLog.log("jdoe","new_notice_group_alert_status_res error3="+e.toString());
            }

        }else{
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            NoticeGroupAlertReceiver.pendingBundles.add(bundle);
            // While a receiver is already running, the bundle only waits in the shared
            // pendingBundles queue.
            if (!NoticeGroupAlertReceiver.isRunning) {
                new NoticeGroupAlertReceiver().startReceiving();
            }
        }



	}
}
