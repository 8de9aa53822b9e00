/*
 * Rebuilds the in-memory group list on a background thread from binary group-list answers queued
 * in pendingBundles. Each pass takes the newest queued bundle and parses its records: a result
 * byte, fixed-layout group records, and a JSON block of chat types, alert types and tips. For
 * groups whose update time changed it sends info and apply-list requests, and it drops cached
 * groups that are absent from the answer. It then merges pending messages, alerts and location
 * reports into each group's settings and saves the list. Once the queue is empty it replaces
 * MainActivity.groupCache and posts UI handler messages, while the refreshing flag, guarded by the
 * class lock, stops a second thread from starting.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MyGroupDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import api.ApplyActionListener;
import logging.DebugLog;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue and running flag are static, so every instance shares one queue and one refresh at a time;
 * instances carry no state of their own.
 */
public class GroupListRefresher {

    /**
     * Each bundle is expected to carry the raw answer under "data"; the refresh thread reads the
     * last entry and removes from the front, and its size, get and remove steps are separate calls
     * on this synchronized list.
     */
    public static List<Bundle> pendingBundles = Collections.synchronizedList(new ArrayList<Bundle>());

    /**
     * Puts a synthetic entry with id -3 and type -3 under key "-3" unless softClientType is 2; the
     * last-message loop below skips that key, and the name lookup needs Constants.mContext to be
     * set.
     */
    public void addNotificationCenterEntry(ConcurrentHashMap<String, GroupEntity> newGroupList) {
        if (Constants.softClientType != 2) {
            GroupEntity notificationCenter = new GroupEntity();
            notificationCenter.setGroupType((byte) -3);
            notificationCenter.setNoticeGroupName(Constants.mContext.getString(R.string.notification_center));
            notificationCenter.setGroupId(-3L);
            newGroupList.put("" + notificationCenter.getGroupId(), notificationCenter);
        }
    }

    /**
     * Set and cleared only inside a block synchronized on the class; while it is true,
     * startRefresh returns without starting a thread.
     */
    public static volatile boolean refreshing = false;

    /**
     * A group's alert types as the list answer carries them (each: alert_type, alert_sound_type
     * or custom_alert_sound_type, alert_sender_type, alert_location_type), kept as the send list
     * reads them: the name as reason, the sound type as extra, a custom sound locked under its
     * name, who may send it as channel (0: managers only) and the location type.
     */
    static List<Alert> readAlertTypes(JSONArray types) {
        // A null array gives an empty list, and entries that are not JSON objects are skipped, so
        // the result may be shorter than the input.
        List<Alert> alerts = new ArrayList<Alert>();
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            if (type == null) {
                continue;
            }
            Alert alert = new Alert();
            alert.setReason(type.optString("alert_type"));
            // A missing alert_sound_type yields extra "4"; the number is stored as its decimal
            // string.
            alert.setExtra("" + type.optInt("alert_sound_type", 4));
            JSONObject custom = type.optJSONObject("custom_alert_sound_type");
            // Locked and the sound name are set only when a custom_alert_sound_type object is
            // present; otherwise the Alert keeps its own defaults.
            if (custom != null) {
                alert.setLocked(true);
                alert.setGroupName(custom.optString("sound_name"));
            }
            // optInt gives 0 when the key is missing, and the byte cast keeps only the low eight
            // bits, so for example 300 becomes 44.
            alert.setChannel((byte) type.optInt("alert_sender_type"));
            alert.setLocationType(type.optInt("alert_location_type"));
            alerts.add(alert);
        }
        return alerts;
    }

    /**
     * A group's tips as the list answer carries them (each: name, file, url), kept as the tip
     * lists read a tip type: the name as title, the file as keyword and the template's url as
     * cover url.
     */
    static List<GroupInfo2> readTips(JSONArray tips) {
        // A null array gives an empty list; missing keys come back from optString as empty strings
        // rather than null.
        List<GroupInfo2> types = new ArrayList<GroupInfo2>();
        for (int i = 0; tips != null && i < tips.length(); i++) {
            JSONObject tip = tips.optJSONObject(i);
            if (tip != null) {
                GroupInfo2 type = new GroupInfo2();
                type.setTitle(tip.optString("name"));
                type.setKeyword(tip.optString("file"));
                type.setCoverUrl(tip.optString("url"));
                types.add(type);
            }
        }
        return types;
    }

    /**
     * The check and the set happen in one block synchronized on the class, so two callers cannot
     * both pass; any UI update the thread makes is posted through handlers.
     */
    public void startRefresh() {
        synchronized (GroupListRefresher.class) {
            if (refreshing) {
                return;
            }

            refreshing = true;
        }

        new Thread() {
            @Override
            public void run() {

                // Ids of groups seen in the current answer; cleared only when a result record of 1
                // arrives, and read at the reconciliation step to find cached groups that are
                // gone.
                Map<String, String> resultMap = new HashMap<String, String>();
                // Cleared and refilled for each bundle, so after the loop it holds only the list
                // from the last bundle that was built.
                ConcurrentHashMap<String, GroupEntity> groupsList = new ConcurrentHashMap<String, GroupEntity>();
                // These three maps are keyed by group id string and are not cleared between
                // bundles, so entries parsed from an earlier bundle in the same run still apply to
                // later ones.
                ConcurrentHashMap<String, Integer> group_chat_types = new ConcurrentHashMap<String, Integer>();
                Map<String, List<Alert>> group_alert_types = new HashMap<String, List<Alert>>();
                Map<String, List<GroupInfo2>> group_tips = new HashMap<String, List<GroupInfo2>>();
                // Becomes true once any bundle's list is built; it decides whether groupCache is
                // replaced at the end.
                boolean listBuilt = false;
                DebugLog.log("jdoe", "RevGroupListDataThread start listBundles_size=" + pendingBundles.size());

                // Each pass handles only the newest bundle, at index size-1, and the removal loop
                // below then drops it together with every older one.
                while (pendingBundles.size() > 0) {
                    int position = pendingBundles.size() - 1;
                    try {
                        // A null data array or one too short for the reads below throws into the
                        // outer catch, and the bundles are still dropped afterwards.
                        Bundle b = pendingBundles.get(position);
                        byte[] value = b.getByteArray("data");
                        b.getShort("len");

                        byte[] bytes = new byte[2];
                        // The first two bytes give the record count, and records start at offset
                        // 2; a count of 0 skips the record loop but still rebuilds the list.
                        System.arraycopy(value, 0, bytes, 0, bytes.length);
                        int count = ByteUtil.bytesToShort(bytes, 0);

                        List<GroupEntity> gList = new ArrayList<GroupEntity>();

                        int offset = 2;
                        boolean break_flag = false;

                        // Each record: 1-byte seq, 2-byte length, then the payload
                        for (int i = 0; count > 0 && i < count && !break_flag; ++i) {
                            // Offset grows by 1+2+len per record: a 92-byte group record whose seq
                            // byte is at offset 2 has its length at 3-4 and its payload at 5-96,
                            // and the next record starts at 97. A length running past the array
                            // makes arraycopy throw, which ends this bundle in the outer catch.
                            byte[] bseq;

                            bseq = new byte[1];
                            bytes = new byte[2];
                            System.arraycopy(value, offset, bseq, 0, bseq.length);
                            offset += 1;
                            System.arraycopy(value, offset, bytes, 0, bytes.length);
                            offset += 2;
                            int len = ByteUtil.bytesToShort(bytes, 0);
                            bytes = new byte[len];
                            System.arraycopy(value, offset, bytes, 0, bytes.length);
                            offset += bytes.length;
                            Logger.log("jdoe", "seq=" + bseq[0] + "len=" + len);

                            // Seq 1 carries the result, 2 one group and 4 the JSON extras; any
                            // other seq is skipped, since offset has already moved past its
                            // payload.
                            switch (bseq[0]) {

                                case 1: {
                                    // Any value other than 1 sets break_flag, which stops the
                                    // record loop before later records are read.
                                    byte result = bytes[0];
                                    Logger.log("jdoe", "group_list result=" + result);
                                    if (result != 1) {
                                        break_flag = true;
                                    } else {
                                        // Clearing here means only groups listed after this result
                                        // record count as present at reconciliation.
                                        resultMap.clear();
                                    }
                                    break;
                                }

                                case 2: {
                                    try {

                                        // Fixed layout: id at 0-7, name at 8-71, creator type at
                                        // 72, short number at 73-80, parent type at 81, type at
                                        // 82, update time at 83-90 and role at 91. A payload
                                        // shorter than 92 bytes throws, and this group is skipped
                                        // by the catch below.
                                        byte[] bGroupId = new byte[8];
                                        byte[] bGroupName = new byte[64];
                                        byte[] bCreaterType = new byte[1];


                                        byte[] bShortNum = new byte[8];
                                        byte[] bGroupParentType = new byte[1];
                                        byte[] bGroupType = new byte[1];
                                        byte[] bGroupUpdateTime = new byte[8];
                                        byte[] bGroupMyRole = new byte[1];

                                        System.arraycopy(bytes, 0, bGroupId, 0, 8);
                                        System.arraycopy(bytes, 8, bGroupName, 0, 64);
                                        System.arraycopy(bytes, 72, bCreaterType, 0, 1);

                                        System.arraycopy(bytes, 73, bShortNum, 0, 8);
                                        System.arraycopy(bytes, 81, bGroupParentType, 0, 1);
                                        System.arraycopy(bytes, 82, bGroupType, 0, 1);
                                        System.arraycopy(bytes, 83, bGroupUpdateTime, 0, 8);
                                        System.arraycopy(bytes, 91, bGroupMyRole, 0, 1);


                                        long groupid = ByteUtil.bytesToLong(bGroupId, 0);
                                        String groupname = ByteUtil.getStringFromByteArray(bGroupName, 0, 64);
                                        byte groupCreaterType = bCreaterType[0];



                                        long groupCreaterShortNum = ByteUtil.bytesToLong(bShortNum, 0);
                                        byte groupParentType = bGroupParentType[0];
                                        byte grouptype = bGroupType[0];
                                        // The update time goes through the one-argument
                                        // ByteUtil.byteToLong, while the id and the short number
                                        // use bytesToLong from offset 0.
                                        long groupUpdateTime = ByteUtil.byteToLong(bGroupUpdateTime);
                                        byte groupMyRole = bGroupMyRole[0];
                                        Logger.log("rroe", "groupId:" + groupid + ";groupName:" + groupname + ";groupCreaterType:" + groupCreaterType
                                                + ";createrShortNum:" + groupCreaterShortNum + ";groupParentType:" + groupParentType
                                                + ";groupType:" + grouptype + ";groupUpdateTime:" + groupUpdateTime + ";groupMyRole:" + groupMyRole);
                                        GroupEntity Grp = new GroupEntity();
                                        Grp.setGroupId(groupid);
                                        Grp.setNoticeGroupName(groupname);


                                        Grp.setGroupCreateType(groupCreaterType);
                                        Grp.setCreateShortNum(groupCreaterShortNum);
                                        Grp.setGroupParentType(groupParentType);
                                        Grp.setGroupType(grouptype);
                                        Grp.setLastActiveTime(groupUpdateTime);
                                        // The role byte becomes the share mode and is also
                                        // published by id in NoticeGroupsActivity.groupTypeMap.
                                        Grp.setShareMode(groupMyRole);
                                        NoticeGroupsActivity.groupTypeMap.put("" + groupid, groupMyRole);
                                        // Roles 1 and 2 mark the group hidden, and every other
                                        // role leaves it visible.
                                        if (groupMyRole != 2 && groupMyRole != 1) {
                                            Grp.setHidden(false);
                                        } else {
                                            Grp.setHidden(true);
                                        }
                                        // For role 0, drops from this group's location reports
                                        // every entry whose duration differs from
                                        // Constants.shortNum; any failure, such as a null value,
                                        // is swallowed.
                                        if (Grp.getShareMode() == 0) {
                                            ConcurrentHashMap<String, LocationReport> map = MainActivity.locationMap
                                                    .get("" + groupid);
                                            if (map != null) {
                                                try {
                                                    Iterator<String> iter = map.keySet().iterator();
                                                    while (iter.hasNext()) {
                                                        String key = iter.next();
                                                        if (map.get(key).getDuration() != Constants.shortNum) {
                                                            map.remove(key);
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                        // Set whenever a request is sent for this group, which
                                        // adds a 120 ms pause after the group.
                                        boolean isNeedHttp = false;
                                        String oldtime = MainActivity.groupTimestamps.get("" + groupid);
                                        // A matching stored timestamp means the group is
                                        // unchanged; a group with no stored time (null) counts as
                                        // changed and goes through the refresh block.
                                        if (oldtime != null && oldtime.equals("" + groupUpdateTime)) {
                                        } else {

                                            try {
                                                // Drops NoticeSender's cached result for this group
                                                // so the changed group is fetched again.
                                                NoticeSender.resultMap.remove("" + groupid);

                                            } catch (Exception ee) {

                                            }

                                            // Resets "timeStamp" to "0" in the per-group file
                                            // "<id>_open_tip_file_timestamp"; commit writes
                                            // synchronously, and the guard checks
                                            // Constants.mContext while the file comes from
                                            // MyApplication.
                                            try {
                                                if (Constants.mContext != null) {
                                                    SharedPreferences ti = null;
                                                    ti = MyApplication.getInstance()
                                                            .getSharedPreferences(groupid + "_open_tip_file_timestamp",
                                                                    Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = ti.edit();
                                                    editor.putString("timeStamp", "0");
                                                    editor.commit();
                                                }
                                            } catch (Exception ee) {

                                            }

                                            // For roles 0 and 3, registered listeners get
                                            // operation 2 for the group; with no listener,
                                            // ApplyDao deletes its rows instead. Message 27 is
                                            // posted either way.
                                            if (groupMyRole == 0 || groupMyRole == 3) {
                                                if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
                                                    for (ApplyActionListener l : JNIMsgProxy.SERVICE_LISTENERS) {
                                                        l.onGroupOperated(groupid, (byte) 2);
                                                    }
                                                } else {
                                                    if (Constants.mContext != null) {
                                                        new ApplyDao().deleteByGroup(groupid);
                                                    }
                                                }
                                                if (MainActivity.uiHandler != null) {
                                                    MainActivity.uiHandler.sendEmptyMessage(27);
                                                }

                                            }
                                            Logger.log("rroe", "NOTICE_GROUP_INFO_GET_REQ oldTime="
                                                    + oldtime + "groupUpdateTime="
                                                    + groupUpdateTime + ";groupid:"
                                                    + groupid);
                                            // The returned request id is mapped to the group id so
                                            // the later info reply can be matched to this group.
                                            int reqId = NoticeSender.requestGroupInfo(bGroupId);

                                            JNIMsgProxy.groupModifyInfoReqIds.put("" + reqId, "" + groupid);
                                            isNeedHttp = true;
                                        }

                                        // The apply-list request is skipped only when
                                        // isTitleUpdating is set and the time is unchanged;
                                        // isTitleUpdating becomes true after a list is built, so
                                        // the first run requests for every qualifying group.
                                        if (NoticeGroupsActivity.isTitleUpdating
                                                && oldtime != null
                                                && oldtime
                                                .equals("" + groupUpdateTime)) {

                                        } else {

                                            // && binds tighter than ||, so the test is (type 8 and
                                            // role 2) or (type 1, 9, 6 or 10 with role 1 or 2);
                                            // for example type 9 with role 1 qualifies, while type
                                            // 8 with role 1 does not.
                                            if (grouptype == 8
                                                    && groupMyRole == 2
                                                    || (grouptype == 1 || grouptype == 9 || grouptype == 6 || grouptype == 10)
                                                    && (groupMyRole == 2 || groupMyRole == 1)) {
                                                isNeedHttp = true;

                                                DebugLog.log("notice_group_join_apply_list_req", " groupId=" + groupid);
                                                NoticeSender
                                                        .sendGroupJoinApplyListRequest(bGroupId);
                                            }
                                        }
                                        // An already cached group hands its settings to the new
                                        // entry; a group not yet cached tries to restore its last
                                        // message from the database instead.
                                        GroupEntity old = MainActivity.groupCache
                                                .get("" + Grp.getGroupId());
                                        if (old != null) {
                                            MessageEntity setting = old.getSettings();
                                            if (setting != null) {
                                                Grp.setSettings(setting);
                                            }
                                        } else {

                                            try {
                                                if (MainActivity.tipPrefs != null) {
                                                    // The database lookup runs only when the tipPrefs
                                                    // value stored under the id equals the id string
                                                    // itself.
                                                    String group_updatetime = MainActivity.tipPrefs.getString(groupid + "", "");
                                                    if (group_updatetime != null
                                                            && group_updatetime.equals(groupid + "")) {
                                                        MessageEntity msg = new MessageDao()
                                                                .findByGroupId(groupid + "");
                                                        if (msg != null) {
                                                            // A stored message replaces the settings only when
                                                            // the settings are missing or older by send time.
                                                            if (Grp.getSettings() != null
                                                                    && Grp.getSettings().getSendTime() < msg.getSendTime()) {
                                                                Grp.setSettings(msg);
                                                            } else if (Grp.getSettings() == null) {
                                                                Grp.setSettings(msg);
                                                            }
                                                            // latestMessages keeps whichever of the two messages
                                                            // has the later send time.
                                                            if (MainActivity.latestMessages
                                                                    .get(groupid + "") != null) {
                                                                if (MainActivity.latestMessages.get(groupid + "")
                                                                        .getSendTime() < msg
                                                                        .getSendTime()) {
                                                                    MainActivity.latestMessages.put(groupid + "", msg);
                                                                }

                                                            } else {
                                                                MainActivity.latestMessages.put(groupid + "", msg);
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e3) {

                                            }
                                        }
                                        // Merges any pending latest message, then removes it, so
                                        // each pending message is consumed once; with settings at
                                        // send time 100, a message at 150 replaces them, while
                                        // settings at 200 are kept and the message is still
                                        // removed.
                                        MessageEntity msg = MainActivity.latestMessages
                                                .get("" + Grp.getGroupId());
                                        if (msg != null) {
                                            MessageEntity setting = Grp.getSettings();
                                            if (setting == null) {
                                                Grp.setSettings(msg);
                                            } else {
                                                if (setting.getSendTime() < msg.getSendTime()) {
                                                    Grp.setSettings(msg);
                                                }
                                            }
                                            MainActivity.latestMessages.remove("" + Grp.getGroupId());
                                        }

                                        // Only groups that reach this point count as present; a
                                        // group whose record threw above is missing from
                                        // resultMap, so a cached copy of it is treated as removed
                                        // below.
                                        resultMap.put("" + groupid, "" + groupid);
                                        gList.add(Grp);
                                        // The 120 ms pause spaces out the requests sent for
                                        // consecutive groups.
                                        if (isNeedHttp)
                                            Thread.sleep(120);

                                    } catch (Exception e) {
                                        // Any failure skips only this group; the record loop moves
                                        // on to the next record.
                                        DebugLog.log("jdoe", "groupList_res seq=2 error" + e.toString());
                                    }


                                    break;
                                }

                                case 4: {
                                    // new String(bytes) decodes with the platform default charset.
                                    String group_chat_types_res = new String(bytes).toString();
                                    Logger.log("jdoe", "group_chat_types=" + group_chat_types_res);
                                    try {
                                        JSONObject json = new JSONObject(group_chat_types_res);
                                        // A missing array, or a bad chat_type or group_id in any
                                        // item, throws into the catch, which stops the remaining
                                        // items while entries stored for earlier items stay.
                                        JSONArray types = json.getJSONArray("group_chat_types");
                                        int chat_type = 0;
                                        long group_id = 0;
                                        if (types != null) {
                                            for (int k = 0; k < types.length(); k++){
                                                JSONObject item = types.getJSONObject(k);
                                                chat_type = item.getInt("chat_type");
                                                group_id = item.getLong("group_id");
                                                Logger.log("jdoe", "chat_type=" + chat_type + " group_id=" + group_id);
                                                group_chat_types.put("" + group_id, chat_type);
                                                // optJSONArray returns null for a missing key, which
                                                // the readers turn into an empty list, so every
                                                // listed group gets an entry in both maps.
                                                group_alert_types.put("" + group_id, readAlertTypes(item.optJSONArray("alert_types")));
                                                group_tips.put("" + group_id, readTips(item.optJSONArray("tips")));
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                        }

                        // On a failed result only index 0 is removed and the loop restarts at
                        // once, without reconciliation, list building or the 500 ms pause.
                        if (break_flag) {
                            pendingBundles.remove(0);
                            continue;
                        }

                        // Every cached id above zero that is missing from resultMap is treated as
                        // a removed group; keys that are not numbers parse to 0 and negative ids
                        // such as "-3" are skipped.
                        Iterator<String> iter = MainActivity.groupCache.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            long groupId = 0;
                            try {
                                groupId = Long.parseLong(key);
                            } catch (Exception e) {

                            }
                            if (groupId > 0) {
                                if (resultMap.get(key) != null) {
                                } else {
                                    DebugLog.log("RevGroupListDataThread",
                                            "DeleteGroup id=" + groupId);
                                    // Resets the removed group's unread count to 0 in
                                    // "<account>unread_info".
                                    SharedPreferences s = MyApplication.getInstance()
                                            .getSharedPreferences(
                                                    Constants.account
                                                            + "unread_info",
                                                    Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor2 = s
                                            .edit();
                                    editor2.putInt("" + key, 0);
                                    editor2.commit();

                                    // Clears every key in the removed group's "tip_<account>_<id>"
                                    // file.
                                    SharedPreferences tip = MyApplication.getInstance()
                                            .getSharedPreferences("tip_"
                                                            + Constants.account + "_" + key,
                                                    Context.MODE_PRIVATE);
                                    editor2 = tip.edit();
                                    editor2.clear();
                                    editor2.commit();

                                    if (MainActivity.uiHandler != null) {
                                        MainActivity.uiHandler.sendEmptyMessage(27);
                                    }

                                    MainActivity.latestMessages.remove("" + key);
                                    // When the removed id equals chatGroupIdA, message 42 is
                                    // posted, and for chatGroupIdB message 43.
                                    if (("" + key).equals(MainActivity.chatGroupIdA)) {
                                        if (MainActivity.uiHandler != null) {
                                            MainActivity.uiHandler.sendEmptyMessage(42);
                                        }
                                    }
                                    if (("" + key).equals(MainActivity.chatGroupIdB)) {
                                        if (MainActivity.uiHandler != null) {
                                            MainActivity.uiHandler.sendEmptyMessage(43);
                                        }
                                    }

                                    if (MainActivity.uiHandler != null) {
                                        // Message 21 carries the removed group's id under
                                        // "groupId".
                                        Message m = new Message();
                                        Bundle data = m.getData();
                                        data.putLong("groupId", groupId);
                                        m.what = 21;
                                        MainActivity.uiHandler.sendMessage(m);
                                    }

                                    // With listeners registered, each gets operation 2 for the
                                    // removed group; with none, ApplyDao deletes its rows and
                                    // message 27 follows.
                                    if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
                                        for (ApplyActionListener l : JNIMsgProxy.SERVICE_LISTENERS) {
                                            l.onGroupOperated(groupId, (byte) 2);
                                        }
                                    } else {
                                        if (Constants.mContext != null) {
                                            new ApplyDao().deleteByGroup(groupId);
                                            if (MainActivity.uiHandler != null) {
                                                MainActivity.uiHandler.sendEmptyMessage(27);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Rebuilt from this bundle's groups with the synthetic entry first, so the
                        // last bundle processed wins.
                        groupsList.clear();
                        addNotificationCenterEntry(groupsList);
                        for (GroupEntity group : gList) {
                            try {
                                // Chat type, alerts and tips come from the seq 4 maps; a failure
                                // here is printed, yet the group is still put in the list.
                                if (group_chat_types.get("" + group.getGroupId()) != null) {
                                    group.setChatType((byte) group_chat_types.get("" + group.getGroupId()).intValue());
                                }
                                if (group_alert_types.get("" + group.getGroupId()) != null) {
                                    group.getAlerts().addAll(group_alert_types.get("" + group.getGroupId()));
                                }
                                if (group_tips.get("" + group.getGroupId()) != null) {
                                    // Tip types are appended to the group's owners list, where the
                                    // tip lists read them.
                                    group.getOwners().addAll(group_tips.get("" + group.getGroupId()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            groupsList.put("" + group.getGroupId(), group);
                        }
                        // These flags also change the apply-list rule above for the rest of this
                        // run and for later runs.
                        listBuilt = true;
                        NoticeGroupsActivity.isDataLoaded = true;
                        NoticeGroupsActivity.isTitleUpdating = true;
                        // Persists this bundle's groups through replaceAll, without the synthetic
                        // entry.
                        new MyGroupDao().replaceAll(gList);

                        // Show a newer chat alert or location report as the group's last message
                        for (String key : groupsList.keySet()) {
                            // The synthetic keys -1, -2 and -3 are skipped.
                            if (key.equals("-1") || key.equals("-2") || "-3".equals(key)) {
                                continue;
                            }
                            try {
                                GroupEntity group = groupsList.get(key);
                                // A group without settings throws here and the catch skips it; a
                                // send time of 0 falls back to lastMessageCache.
                                if (group.getSettings().getSendTime() == 0) {
                                    MessageEntity cached = MainActivity.lastMessageCache.get(key);
                                    if (cached != null) {
                                        group.setSettings(cached);
                                    }
                                }
                                ConcurrentHashMap<String, Alert> alerts = MainActivity.alertMap.get(key);
                                LocationReport latestReport = null;
                                if (alerts != null && alerts.size() > 0) {
                                    Alert latestAlert = null;
                                    // The alert with the highest alertId is picked, and that id is
                                    // then compared against the settings' send and receive times.
                                    for (String alertKey : alerts.keySet()) {
                                        if (latestAlert == null) {
                                            latestAlert = alerts.get(alertKey);
                                        } else if (alerts.get(alertKey).getAlertId() > latestAlert.getAlertId()) {
                                            latestAlert = alerts.get(alertKey);
                                        }
                                    }
                                    if (latestAlert == null) {
                                        latestAlert = new Alert();
                                    }
                                    long sendTime = group.getSettings().getSendTime();
                                    long receiveTime = group.getSettings().getReceiveTime();
                                    // An alert replaces the settings when both times are 0 or its
                                    // id exceeds both; with send 1000 and receive 1200, an id of
                                    // 1500 replaces them while 1100 does not.
                                    if ((sendTime == 0 && receiveTime == 0)
                                            || (latestAlert.getAlertId() > sendTime && latestAlert.getAlertId() > receiveTime)) {
                                        MessageEntity alertMsg = new MessageEntity();
                                        alertMsg.setUserName(latestAlert.getUserName());
                                        alertMsg.setSendTime(latestAlert.getAlertId());
                                        // The end time is stored as the message id; a short number
                                        // that is not numeric makes parseLong throw, which skips
                                        // the rest of this group, including its location step.
                                        alertMsg.setMsgId(latestAlert.getEndTime());
                                        alertMsg.setMsgType((byte) 15);
                                        alertMsg.setSenderName(latestAlert.getSenderName());
                                        alertMsg.setMsgStatus((byte) 3);
                                        alertMsg.setContent(Constants.mContext.getString(R.string.ChatActivity_str4)
                                                + " " + latestAlert.getSenderName());
                                        alertMsg.setSenderShortNum(Long.parseLong(latestAlert.getShortNum()));
                                        group.setSettings(alertMsg);
                                    }
                                }
                                // The report with the latest reportTime wins only when that time
                                // is strictly greater than both settings times; with both at 0,
                                // any positive report time wins.
                                ConcurrentHashMap<String, LocationReport> reports = MainActivity.locationMap.get(key);
                                if (reports != null && reports.size() > 0) {
                                    for (String reportKey : reports.keySet()) {
                                        if (latestReport == null) {
                                            latestReport = reports.get(reportKey);
                                        } else if (reports.get(reportKey).getReportTime() > latestReport.getReportTime()) {
                                            latestReport = reports.get(reportKey);
                                        }
                                    }
                                    if (latestReport == null) {
                                        latestReport = new LocationReport();
                                    }
                                    long sendTime = group.getSettings().getSendTime();
                                    long receiveTime = group.getSettings().getReceiveTime();
                                    if (latestReport.getReportTime() > sendTime && latestReport.getReportTime() > receiveTime) {
                                        MessageEntity reportMsg = new MessageEntity();
                                        reportMsg.setUserName(latestReport.getUserName());
                                        reportMsg.setSendTime(latestReport.getReportTime());
                                        // The report's duration is stored as the sender's short
                                        // number, the same field compared with Constants.shortNum
                                        // in the role 0 pruning.
                                        reportMsg.setSenderShortNum(latestReport.getDuration());
                                        reportMsg.setContent(Constants.mContext.getString(R.string.ChatActivity_str5)
                                                + " " + latestReport.getUserName());
                                        group.setSettings(reportMsg);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                    } catch (Exception e) {
                        // The failure is only logged, and the bundles are still dropped below, so
                        // a bundle that fails is not retried.
                        try {
                            DebugLog.log("jdoe", "error groupslist 653 e=" + e.getMessage());
                        } catch (Exception e1) {
                            DebugLog.log("jdoe", "error groupslist 651 e=" + e1.getMessage());
                        }
                    }

                    // Drop the bundles up to the one just processed
                    int i1 = 0;
                    // Removes position+1 entries from the front: with three queued and position 2,
                    // all three go, including the older ones never read. Bundles appended during
                    // the pass sit after position and survive.
                    while (i1 <= position) {
                        try {
                            pendingBundles.remove(0);
                            i1++;
                        } catch (Exception e) {

                            break;
                        }
                    }

                    try {
                        // A 500 ms pause between bundles lets newer answers pile up so that older
                        // ones are dropped unread.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                DebugLog.log("jdoe", "finished groupslist.size=" + groupsList.size());


                // groupCache is replaced only here, after the queue is empty. Every bundle in this
                // run is therefore reconciled against the cache as it stood when the thread
                // started. If no bundle's list was built, the cache is left as it was.
                if (listBuilt) {
                    MainActivity.groupCache.clear();
                    MainActivity.groupCache.putAll(groupsList);
                }

                try {
                    // With notices pending, message 94 is posted after 500 ms when their dialog is
                    // missing, hidden or needs reshowing; failures here are swallowed.
                    if (MainActivity.pendingNotices != null
                            && MainActivity.pendingNotices.size() > 0 && MainActivity.uiHandler != null) {
                        if (MainActivity.notifyDialog == null
                                || !MainActivity.notifyDialog.isShowing()
                                || MainActivity.notifyController.needsReshow()) {
                            MainActivity.uiHandler.sendEmptyMessageDelayed(
                                    94, 500);
                        }
                    }
                } catch (Exception ee) {

                }
                try {
                    // Same rule for pending alerts, posting message 125.
                    if (MainActivity.pendingAlerts != null
                            && MainActivity.pendingAlerts.size() > 0 && MainActivity.uiHandler != null) {
                        if (MainActivity.alertDialog == null
                                || !MainActivity.alertDialog.isShowing()
                                || MainActivity.alertController.needsReshow()) {
                            MainActivity.uiHandler.sendEmptyMessageDelayed(
                                    125, 500);
                        }
                    }
                } catch (Exception ee) {

                }
                // NoticeGroupsActivity gets message 16 when its handler exists; otherwise message
                // 119 goes to MainActivity, but only when hasPendingNotice is set.
                if(NoticeGroupsActivity.noticeHandler != null){
                    Message m = new Message();
                    m.what = 16;
                    NoticeGroupsActivity.noticeHandler.sendMessage(m);
                }else {
                    if (MainActivity.hasPendingNotice && MainActivity.uiHandler != null) {
                        MainActivity.uiHandler.sendEmptyMessage(119);
                    }
                }

                try {
                    // With messages pending, message 102 is posted after 500 ms unless the dialog
                    // is showing and needs no reshow. A showing dialog is measured unconstrained,
                    // and a zero width or height posts 102 again.
                    if (MainActivity.pendingMessages != null && MainActivity.pendingMessages.size() > 0) {
                        if (MainActivity.uiHandler != null) {
                            if (MainActivity.pendingDialog == null || !MainActivity.pendingDialog.isShowing() || MainActivity.pendingController.needsReshow()) {
                                MainActivity.uiHandler.sendEmptyMessageDelayed(
                                        102, 500);
                            } else {
                                if (MainActivity.uiHandler != null && MainActivity.pendingDialog != null && MainActivity.pendingDialog.isShowing()) {
                                    View rowView = MainActivity.pendingDialog.getWindow().getDecorView();
                                    rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    int dHeight = rowView.getMeasuredHeight();
                                    int dWidth = rowView.getMeasuredWidth();
                                    DebugLog.log("jdoe", "dialog.width=" + dWidth + "dialog.height=" + dHeight);
                                    if (dWidth == 0 || dHeight == 0) {
                                        MainActivity.uiHandler.sendEmptyMessageDelayed(
                                                102, 500);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // Cleared under the same lock as the check in startRefresh; bundles queued after
                // the loop last found the queue empty had their startRefresh call return early, so
                // the check below starts a new run for them.
                synchronized (GroupListRefresher.class) {
                    refreshing = false;
                }
                if (pendingBundles.size() > 0) {
                    startRefresh();
                }
                // This anonymous Thread has no Runnable target, so Thread.run does nothing here.
                super.run();
            }
        }.start();
    }

}
