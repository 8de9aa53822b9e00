/*
 * Decodes group-detail responses and applies them to the app's shared group state. Each response
 * is a 2-byte entry count followed by entries made of a 1-byte tag, a 2-byte length and that many
 * value bytes. Raw responses wait in pendingMessages as Bundles. processQueue starts one worker on
 * LoginActivity.threadPool, which handles the head message and writes the results into static maps
 * of MainActivity, NoticeGroupsActivity, Constants, JNIMsgProxy and NoticeSender. It also persists
 * through the DAOs, posts Handler messages to open screens, and then removes the head.
 * getResultCode and getMemberTimestamp re-read a cached earlier response so the worker can compare
 * it with the new one.
 */
package com.zallania.support;

import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MusterDao;
import com.zallania.android.mobile_emergency.app.db.MyGroupDao;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.CheckInReportedMembersActivity;
import com.zallania.jalsatec.checkin.activity.CheckInTypeListActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.entity.GroupMember;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.PanicRecord;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import logging.DebugLog;
import logging.Logger;

import org.json.JSONObject;

/**
 * All state is static, so every instance works on the same queue and flag. An instance is needed
 * only to call the two cached-response readers, which the worker reaches through the instance that
 * ran processQueue.
 */
public class NoticeGroupInfoHandler {
    /**
     * True from the moment processQueue claims the worker slot until that worker has drained the
     * queue. It is set inside the class-level lock in processQueue and cleared by the worker
     * without the lock; volatile makes the clear visible to the next caller's check.
     */
    public static volatile boolean processing = false;
    /**
     * FIFO queue of raw responses; each Bundle carries the int msgSeq, the byte[] data and the int
     * len that the worker reads. The worker reads index 0 and removes it only after handling it,
     * so an entry stays at the head while it is processed. Vector's methods are synchronized, so
     * an append from another thread and a read by the worker do not interleave within one call.
     */
    public static Vector<Bundle> pendingMessages = new Vector<>();

    public NoticeGroupInfoHandler() {
    }

    /**
     * Returns the one-byte value of the 0x06 entry of a response, the same entry the worker reads
     * as roleType, or -1 when there is none. Parsing stops early if a 0x01 entry does not hold 1.
     * Example: count 2, then tag 0x01 with 4 bytes holding 1, then tag 0x06 with one byte 2; posi
     * moves 2 → 9 → 13 and the method returns 2.
     */
    public byte getResultCode(final byte[] data) {
        Logger.log("devtag", "NOTICE_GROUP_INFO_GET_RES");
        int count;
        int posi = 0;
        byte[] countByte = new byte[2];
        int types;
        // -1 marks an absent role value; the worker tests result4 != -1 before it compares roles.
        byte retcode = -1;
        int lens;
        // A buffer shorter than two bytes makes this copy throw; the worker calls this method
        // inside a try that catches the exception.
        System.arraycopy(data, posi, countByte, 0, 2);
        count = ByteUtil.bytesToShort(countByte, 0);
        Logger.log("devtag", "公告组详细信息获取响应 count=" + count + "len=" + data.length);
        posi += 2;
        // A zero or negative count skips the entries and returns -1.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                byte[] seqs = new byte[1];
                byte[] ls = new byte[2];
                // The tag is the byte at posi and the length is the two bytes after it. posi then
                // moves past the 3-byte header and the value, so entries are read strictly in
                // sequence, and a length that runs past the buffer end throws from arraycopy.
                System.arraycopy(data, posi, seqs, 0, 1);
                System.arraycopy(data, posi + 1, ls, 0, 2);
                lens = ByteUtil.bytesToShort(ls, 0);
                posi = posi + 3;
                byte[] temps = new byte[lens];
                System.arraycopy(data, posi, temps, 0, lens);
                posi = posi + lens;
                Logger.log("devtag", "seq=" + seqs[0] + "len==" + lens);
                // Only tags 0x01 and 0x06 affect the result; the other cases decode into locals
                // that are not used further.
                switch (seqs[0]) {
                    case 0x01:
                        int result = ByteUtil.bytesToInt(temps, 0);
                        Logger.log("devtag", "result=" + result);
                        // A result other than 1 ends the scan and returns retcode as it stands,
                        // which is still -1 unless a 0x06 entry came before the 0x01 entry.
                        if (result != 1) {
                            DebugLog.log("devtag", "公告组详细信息获取响应 result!=1" + " count=" + count);
                            return retcode;
                        }
                        break;
                    case 0x02:
                        long group_id = ByteUtil.bytesToLong(temps, 0);
                        Logger.log("devtag", "groupId=" + group_id);
                        break;
                    case 0x03:
                        types = temps[0];
                        break;
                    case 0x04:
                        types = temps[0];
                        break;
                    case 0x05:
                        String group_name = new String(temps);
                        break;
                    case 0x06:
                        // If several 0x06 entries appear, the last one read wins.
                        retcode = temps[0];
                        break;
                    default:
                        break;
                }
            }
        }
        return retcode;
    }

    /**
     * Returns the value of the first 0x07 entry as a decimal string. It returns an empty string
     * when there is no such entry, when a 0x01 entry does not hold 1, or when decoding fails. The
     * worker compares this string, read from a cached response, with the timestamp it parsed from
     * a new one.
     */
    public String getMemberTimestamp(final byte[] data) {
        Logger.log("devtag", "NOTICE_GROUP_INFO_GET_RES");
        int count;
        int posi = 0;
        byte[] countByte = new byte[2];
        int len;
        int types;
        // A 0x07 entry returns at once, so this is still empty at the early return for a failed
        // result.
        String memberTimestamp = "";
        System.arraycopy(data, posi, countByte, 0, 2);
        // Entries start at offset 2, right after this count.
        count = ByteUtil.bytesToShort(countByte, 0);
        Logger.log("devtag", "公告组详细信息获取响应 count=" + count + "len=" + data.length);
        posi += 2;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                byte[] seqs = new byte[1];
                byte[] ls = new byte[2];
                System.arraycopy(data, posi, seqs, 0, 1);
                System.arraycopy(data, posi + 1, ls, 0, 2);
                len = ByteUtil.bytesToShort(ls, 0);
                posi = posi + 3;
                byte[] temps = new byte[len];
                System.arraycopy(data, posi, temps, 0, len);
                posi = posi + len;
                Logger.log("devtag", "seq=" + seqs[0] + "len==" + len);
                switch (seqs[0]) {
                    case 0x01:
                        int result = ByteUtil.bytesToInt(temps, 0);
                        Logger.log("devtag", "result=" + result);
                        if (result != 1) {
                            DebugLog.log("devtag", "公告组详细信息获取响应 result!=1" + " count=" + count);
                            return memberTimestamp;
                        }
                        break;
                    case 0x02:
                        long group_id = ByteUtil.bytesToLong(temps, 0);
                        Logger.log("devtag", "groupId=" + group_id);
                        break;
                    case 0x03:
                        types = temps[0];
                        break;
                    case 0x04:
                        types = temps[0];
                        break;
                    case 0x05:
                        String group_name = new String(temps);
                        break;
                    case 0x06:
                        types = temps[0];
                        break;
                    case 0x07:
                        try {
                            // An 8-byte value is read as a long and any other length as an int
                            // from the first four bytes; for example, a 4-byte value holding 5
                            // yields "5".
                            if (len == 8) {
                                long l_memberTimestamp = ByteUtil.byteToLong(temps);
                                memberTimestamp = l_memberTimestamp + "";
                            } else {
                                int n_memberTimestamp = ByteUtil.bytesToInt(temps, 0);
                                memberTimestamp = n_memberTimestamp + "";
                            }
                            Logger.log("devtag", "memberTimestamp.len=" + len + "memberTimestamp=" + memberTimestamp);
                            DebugLog.log("devtag", "Notification Edit Info memberTimestamp=" + memberTimestamp);
                        } catch (Exception e) {

                        }
                        // Returns at the first 0x07 entry, even when decoding threw and the string
                        // is still empty; later entries are never read.
                        return memberTimestamp;
                    default:
                        break;
                }
            }

        }

        // Reached only when none of the count entries had tag 0x07.
        return "";
    }

    /**
     * The group's channels (entries 0x0a: channel, on) and its muster permissions (in the
     * functions entry 0x35) go to the group as the group list keeps it and as the open chat shows it.
     */
    private static void applyGroupFunctions(long groupId, byte[] data) {
        // Collected from the raw entries and handed to setMembers, replacing the group's list;
        // with no usable 0x0a entry the list is empty.
        java.util.List<com.zallania.jalsatec.entity.IndexScale> channels = new java.util.ArrayList<>();
        // Stays null unless a 0x35 entry parses as JSON; a later entry that fails to parse leaves
        // an earlier result in place.
        JSONObject functions = null;
        // Reads the count straight from offset 0 of the whole response, the same layout the worker
        // parses.
        int count = ByteUtil.bytesToShort(data, 0);
        // Stops after count entries, or earlier when fewer than three bytes remain for the next
        // header.
        for (int i = 0, posi = 2; i < count && posi + 3 <= data.length; i++) {
            int len = ByteUtil.bytesToShort(data, posi + 1);
            // A 0x0a entry with a non-zero length becomes one channel: the first value byte is the
            // index and the second is the scale, or 1 when the value has a single byte. Example: a
            // 2-byte value of 5, 3 gives index 5, scale 3; a 1-byte value of 5 gives index 5,
            // scale 1. The worker reads the same 0x0a entry as a message type and tests it for 9.
            if (data[posi] == 0x0a && len > 0) {
                com.zallania.jalsatec.entity.IndexScale channel = new com.zallania.jalsatec.entity.IndexScale();
                channel.setIndex(data[posi + 3]);
                channel.setScale(len > 1 ? data[posi + 4] : 1);
                channels.add(channel);
            } else if (data[posi] == 0x35) {
                try {
                    functions = new JSONObject(new String(data, posi + 3, len).trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every entry, whatever its tag, advances posi by its 3-byte header plus its length.
            posi += 3 + len;
        }
        // Applies the result to the cached group in MainActivity.groupMap and to the group open in
        // ChatActivity; if both hold the same object, it is simply set twice.
        for (GroupEntity group : new GroupEntity[]{MainActivity.groupMap.get(groupId + ""), ChatActivity.currentGroup2}) {
            // The id check leaves a chat that shows another group untouched; a missing map entry
            // or no open chat gives null, which is skipped.
            if (group != null && group.getGroupId() == groupId) {
                group.setMembers(channels);
                // The muster permissions change only when a functions object was parsed; optInt
                // gives 0 for a missing key.
                if (functions != null) {
                    group.setMusterManagePermission(functions.optInt("muster_manage_permission"));
                    group.setMusterStartPermission(functions.optInt("muster_start_permission"));
                }
            }
        }
    }

    /**
     * Starts the queue worker unless one is already running. The check and the claim of processing
     * happen under the class lock, so of two concurrent callers only one sees idle and submits a
     * task. The other returns at once, and its queued message is handled by the running worker.
     */
    public void processQueue() {
        boolean idle;
        synchronized (NoticeGroupInfoHandler.class) {
            idle = !processing;
            processing = true;
        }
        if (idle) {
            // Parsing, DAO writes and outgoing requests run on this pool thread; screens are told
            // through their Handler objects.
            LoginActivity.threadPool.execute(new Runnable() {
                public void run() {
                    // Collected across every message of this run and acted on once, after the
                    // queue drains.
                    boolean needRefreshNoticeGroups = false;
                    while (pendingMessages.size() > 0) {
                        // Declared outside the try so the forwarding step after it can use this
                        // message's values; groupId stays 0 if the response has no 0x02 entry.
                        byte[] data = null;
                        int len = 0;
                        long groupId = 0;
                        // Set once the message was fully handled and the group info may be forwarded to the screens
                        boolean notifyGroupInfo = false;
                        try {
                            // Peeks at the head; it is removed only at the end of the iteration or
                            // on a continue path below.
                            Bundle bundle = pendingMessages.get(0);
                            int msgSeq = bundle.getInt("msgSeq");
                            data = bundle.getByteArray("data");
                            len = bundle.getInt("len");
                            // A msgSeq present in groupModifyInfoReqIds selects the first branch,
                            // and the entry is removed once matched. Any other response takes the
                            // second branch.
                            Object gmi = JNIMsgProxy.groupModifyInfoReqIds.get(msgSeq + "");
                            // Filled only by a 0x23 entry and read by the reunification check
                            // after both branches; when it is empty, that check does nothing.
                            Map<String, GroupMember> assignRoleMap = new HashMap<>();
                            if (gmi != null) {
                                // Response to a group modify request sent by this client
                                JNIMsgProxy.groupModifyInfoReqIds.remove(msgSeq + "");
                                byte[] countByte = new byte[2];
                                System.arraycopy(data, 0, countByte, 0, 2);
                                int count = ByteUtil.bytesToShort(countByte, 0);
                                Logger.log("devtag", "notice_group_info_get_res count=" + count + "len=" + data.length);
                                // A scratch entity for the parsed values; it is compared with, and
                                // copied onto, the cached group rather than replacing it.
                                GroupEntity groupRole = new GroupEntity();
                                // Set when the 0x01 result is 2. Parsing then stops at the next
                                // entry and the vip and apply steps are skipped. The message is
                                // removed without the visibility, reunification, functions or
                                // forwarding steps.
                                boolean updateMoreInfo = false;
                                // Set when a 0x0a entry holds 9; it decides whether the group's
                                // visibility flag becomes "1" or "0".
                                boolean updateMyGroupSt = false;

                                // With a zero count the parse is skipped, but the visibility
                                // update below still runs, keyed by groupId, which is still 0 for
                                // this message.
                                if (count > 0) {
                                    String msgId = "";
                                    String memberTimestamp = "";
                                    int posi = 2;
                                    byte roleType = 0;
                                    byte editType = 0;
                                    byte memberState = 0;
                                    // Set from a 0x38 entry; after the parse it chooses between a
                                    // role update and dropping the group's ongoing muster.
                                    boolean isSupportInvitation = false;
                                    try {
                                        // Each entry: 1-byte tag, 2-byte length, value
                                        for (int i = 0; i < count; i++) {
                                            byte[] seqs = new byte[1];
                                            byte[] ls = new byte[2];
                                            System.arraycopy(data, posi, seqs, 0, 1);
                                            System.arraycopy(data, posi + 1, ls, 0, 2);
                                            // posi is moved past the value before the tag is
                                            // examined, so an unknown or ignored tag still keeps
                                            // the position in step.
                                            int len1 = ByteUtil.bytesToShort(ls, 0);
                                            posi = posi + 3;
                                            byte[] temps = new byte[len1];
                                            System.arraycopy(data, posi, temps, 0, len1);
                                            posi = posi + len1;

                                            Logger.log("devtag", "notice_group_info_get_res thread  seq[0]=" + seqs[0] + "l=" + len1);
                                            // Checked after the entry is consumed, so with result
                                            // 2 the following entry is read but not applied, and
                                            // the loop ends.
                                            if (updateMoreInfo) {
                                                break;
                                            }
                                            byte types;
                                            switch (seqs[0]) {
                                                case 0x01: {
                                                    int result = ByteUtil.bytesToInt(temps, 0);
                                                    Logger.log("resulttag", "result" + result);
                                                    if (result == 2) {
                                                        updateMoreInfo = true;
                                                    }
                                                    break;
                                                }
                                                case 0x02:
                                                    // The group id arrives in the 0x02 entry; entries
                                                    // that use groupId, such as 0x35, see it only if
                                                    // 0x02 came first.
                                                    groupId = ByteUtil.bytesToLong(temps, 0);
                                                    groupRole.setGroupId(groupId);
                                                    MainActivity.groupInfoRequestMap.remove(groupId + "");
                                                    break;
                                                case 0x04:
                                                    types = temps[0];
                                                    Logger.log("devtag", "groupSubType=" + types);
                                                    groupRole.setGroupSubType(types);
                                                    break;
                                                case 0x05: {
                                                    String group_name = new String(temps).trim();
                                                    groupRole.setGroupName(group_name);
                                                    break;
                                                }
                                                case 0x06:
                                                    // Stays 0 when no 0x06 entry arrives, which sends
                                                    // the message down the roleType == 0 paths below.
                                                    roleType = temps[0];
                                                    DebugLog.log("devtag", "NoticeGroupInfo res roleType=" + roleType);
                                                    break;
                                                case 0x07:
                                                    try {
                                                        // Same width rule as getMemberTimestamp: 8 bytes as
                                                        // a long, otherwise an int, so the strings compared
                                                        // later are built the same way.
                                                        if (len1 == 8) {
                                                            long l_memberTimestamp = ByteUtil.byteToLong(temps);
                                                            memberTimestamp = l_memberTimestamp + "";
                                                        } else {
                                                            int n_memberTimestamp = ByteUtil.bytesToInt(temps, 0);
                                                            memberTimestamp = n_memberTimestamp + "";
                                                        }
                                                        Logger.log("devtag", "groupDetailsMap.put memberTimestamp=" + memberTimestamp);
                                                    } catch (Exception e) {

                                                    }
                                                    break;
                                                case 0x08:
                                                    Logger.log("devtag", "memberUrl=" + new String(temps).trim());
                                                    break;
                                                case 0x09:
                                                    // Cached per group in NoticeSender.stringCache after
                                                    // the parse; it is an empty string when the entry is
                                                    // absent.
                                                    msgId = new String(temps).trim();
                                                    break;
                                                case 0x0a:
                                                    types = temps[0];
                                                    Logger.log("chattag", "msgType=" + types);
                                                    if (types == 9) {
                                                        updateMyGroupSt = true;
                                                    }
                                                    break;
                                                case 0x16:
                                                    editType = temps[0];
                                                    Logger.log("devtag", "editType=" + editType);
                                                    break;
                                                case 0x18:
                                                    // Stays 0 when absent; 0 here, like roleType 0,
                                                    // triggers the clearing of apply records below.
                                                    memberState = temps[0];
                                                    break;
                                                case 0x23: {
                                                    // Value layout: a 4-byte count, then one 9-byte
                                                    // record per user, made of an 8-byte user id and a
                                                    // 1-byte type. The count is checked against the
                                                    // bytes present: a 22-byte value allows (22 - 4) / 9
                                                    // = 2 records, so a count of 3 throws, as does a
                                                    // negative count. The throw ends the parse through
                                                    // the enclosing catch.
                                                    byte[] countBytes = new byte[4];
                                                    System.arraycopy(temps, 0, countBytes, 0, 4);
                                                    int assignCount = ByteUtil.bytesToInt(countBytes, 0);
                                                    if (assignCount < 0 || assignCount > (temps.length - 4) / 9) {
                                                        throw new IndexOutOfBoundsException("assignCount=" + assignCount);
                                                    }
                                                    byte[] values = new byte[assignCount * 9];
                                                    System.arraycopy(temps, 4, values, 0, assignCount * 9);
                                                    // Cleared so a repeated 0x23 entry replaces the
                                                    // earlier one rather than merging with it; a user id
                                                    // listed twice keeps its last record.
                                                    assignRoleMap.clear();
                                                    for (int k = 0; k < assignCount; k++) {
                                                        byte[] userIdBytes = new byte[8];
                                                        byte[] userTypeBytes = new byte[1];
                                                        System.arraycopy(values, k * 9, userIdBytes, 0, 8);
                                                        long userId1 = ByteUtil.byteToLong(userIdBytes);
                                                        System.arraycopy(values, k * 9 + 8, userTypeBytes, 0, 1);
                                                        Logger.log("devtag", "Assignmen userId=" + userId1 + "userTypeBytes[0]=" + userTypeBytes[0]);
                                                        GroupMember ur = new GroupMember();
                                                        ur.setUserId(userId1);
                                                        ur.setUserType(userTypeBytes[0]);
                                                        // The one type byte is stored as both user type and
                                                        // role type.
                                                        ur.setRoleType(userTypeBytes[0]);
                                                        assignRoleMap.put(userId1 + "", ur);
                                                    }
                                                    Logger.log("devtag", "Reunification Role Assignmen=" + assignCount);
                                                    break;
                                                }
                                                case 0x25:
                                                    types = temps[0];
                                                    groupRole.setPrivateWebType(types);
                                                    Logger.log("devtag", "privateWebType=" + types);
                                                    break;
                                                case 0x27: {
                                                    String logoUrl = new String(temps).trim();
                                                    groupRole.setLogoUrl(logoUrl);
                                                    Logger.log("devtag", "setLogoUrl" + logoUrl);
                                                    break;
                                                }
                                                case 0x28: {
                                                    String vipId = new String(temps).trim();
                                                    groupRole.setVipId(vipId);
                                                    Logger.log("devtag", "vipId=" + vipId);
                                                    break;
                                                }
                                                case 0x29: {
                                                    String vipCodeId = new String(temps).trim();
                                                    groupRole.setVipCodeId(vipCodeId);
                                                    Logger.log("devtag", "vipCodeId=" + vipCodeId);
                                                    break;
                                                }
                                                case 0x35:
                                                    try {
                                                        // Platform-charset text, trimmed of padding before
                                                        // JSON parsing.
                                                        String function_json_str = new String(temps).trim();
                                                        Logger.log("devtag", "function_json_str=" + function_json_str);
                                                        JSONObject criterionObj = new JSONObject(function_json_str);
                                                        // Both task keys are required. getInt throws when
                                                        // either is missing or not a number, and the catch
                                                        // then skips every setter and assessment request of
                                                        // this entry.
                                                        int taskm_function = criterionObj.getInt("taskm_function");
                                                        int taskm_task_status_notification = criterionObj.getInt("taskm_task_status_notification");
                                                        int site_assessment = 0;
                                                        int threat_assessment = 0;
                                                        // Only 1 enables tasks, while any non-zero value
                                                        // enables status notifications; for example,
                                                        // taskm_function 2 leaves tasks disabled.
                                                        if (taskm_function == 1) {
                                                            groupRole.setTaskEnabled(true);
                                                        } else {
                                                            groupRole.setTaskEnabled(false);
                                                        }

                                                        if (taskm_task_status_notification == 0) {
                                                            groupRole.setTaskStatusNotification(false);
                                                        } else {
                                                            groupRole.setTaskStatusNotification(true);
                                                        }

                                                        // The assessment keys are optional and default to 0.
                                                        if (criterionObj.has("site_assessment")) {
                                                            site_assessment = criterionObj.getInt("site_assessment");
                                                        }

                                                        if (criterionObj.has("threat_assessment")) {
                                                            threat_assessment = criterionObj.getInt("threat_assessment");
                                                        }
                                                        // Requests unread counts with kind 1 for site
                                                        // assessment and kind 2 for threat assessment, each
                                                        // for the groupId parsed so far.
                                                        if (site_assessment == 1) {
                                                            NoticeSender.requestGroupAssessmentUnread(groupId, 1);
                                                        }
                                                        if (threat_assessment == 1) {
                                                            NoticeSender.requestGroupAssessmentUnread(groupId, 2);
                                                        }
                                                        groupRole.setThreatAssessment(threat_assessment);
                                                        groupRole.setSiteAssessment(site_assessment);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                case 0x38:
                                                    types = temps[0];
                                                    Logger.log("devtag", "isSupportInvitation=" + types);
                                                    // The byte is stored as is; any non-zero value
                                                    // counts as supported.
                                                    if (types == 0) {
                                                        groupRole.setSupportInvitation(types);
                                                        isSupportInvitation = false;
                                                    } else {
                                                        groupRole.setSupportInvitation(types);
                                                        isSupportInvitation = true;
                                                    }
                                                    break;
                                                case 0x39:
                                                    groupRole.setGroupOption(temps[0]);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                        // The group's previous value, 0 when none, kept to detect
                                        // a change.
                                        int existsCount = NoticeGroupsActivity.groupCountMap.get(groupId + "") != null
                                                ? NoticeGroupsActivity.groupCountMap.get(groupId + "").intValue() : 0;
                                        // Stores 1 when the scratch group's primary status is
                                        // non-zero, otherwise 2 when its secondary status is,
                                        // otherwise 0. Example: a group stored as 0 that now
                                        // yields 1 makes the comparison below set
                                        // needRefreshNoticeGroups.
                                        if (groupRole.getPrimaryStatus() != 0) {
                                            NoticeGroupsActivity.groupCountMap.put(groupId + "", 1);
                                        } else if (groupRole.getSecondaryStatus() != 0) {
                                            NoticeGroupsActivity.groupCountMap.put(groupId + "", 2);
                                        } else {
                                            NoticeGroupsActivity.groupCountMap.put(groupId + "", 0);
                                        }
                                        // When invitations are supported, the parsed role type is
                                        // pushed through NoticeSender. Otherwise any ongoing
                                        // muster for the group is dropped from memory and its
                                        // MusterDao rows are deleted; an exception there is
                                        // printed and ignored.
                                        if (isSupportInvitation) {
                                            NoticeSender.updateGroupRoleType(groupId, roleType);
                                        } else {
                                            try {
                                                if (Constants.ongoingMusterGroupIds.get(groupId + "") != null) {
                                                    Constants.ongoingMusterGroupIds.remove(groupId + "");
                                                    MusterDao musterDao = new MusterDao();
                                                    musterDao.deleteByGroupId(groupId);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The entry was written just above in this same step, so
                                        // the lookup finds it.
                                        if (existsCount != NoticeGroupsActivity.groupCountMap.get(groupId + "").intValue()) {
                                            needRefreshNoticeGroups = true;
                                        }

                                        // Set after the loop so the comparison with the cached
                                        // group uses the parsed role, which is 0 when absent.
                                        groupRole.setGroupRoleType(roleType);
                                        DebugLog.log("devtag", "setGroupRoleType1 editType=" + editType + "roleType=" + roleType + "groupName=" + groupRole.getGroupName());
                                        // Check-in screens are compared against the cached earlier
                                        // response only while a context is set.
                                        if (Constants.mContext != null) {
                                            // Any exception in this block is caught and ignored,
                                            // so the group update below still runs.
                                            try {
                                                // groupDetailsCache holds an earlier raw response
                                                // for this group; null means there is nothing to
                                                // compare with.
                                                byte[] data4 = MainActivity.groupDetailsCache.get(groupRole.getGroupId() + "");
                                                DebugLog.log("devtag", "notice_group_info_res groupDetailsData=" + (data4 == null));
                                                if (data4 != null) {
                                                    byte result4 = getResultCode(data4);
                                                    // True when the cached response had a role value and
                                                    // the role crossed zero: cached 0 with new role 2,
                                                    // or cached 2 with new role 0. Cached 2 with new 3,
                                                    // or no cached role (-1), goes to the timestamp
                                                    // comparison instead.
                                                    if (result4 != -1 && (result4 == 0 && roleType != 0
                                                            || result4 != 0 && roleType == 0)) {
                                                        // Exactly one check-in screen is told: the first
                                                        // whose handler is set, in the order member, type
                                                        // list, reported members, manager.
                                                        if (MemberCheckInActivity.messageHandler != null) {
                                                            MemberCheckInActivity.messageHandler.sendEmptyMessage(4);
                                                        } else {
                                                            if (CheckInTypeListActivity.messageHandler != null) {
                                                                CheckInTypeListActivity.messageHandler.sendEmptyMessage(9);
                                                            } else {
                                                                if (CheckInReportedMembersActivity.reportHandler != null) {
                                                                    CheckInReportedMembersActivity.reportHandler.sendEmptyMessage(3);
                                                                } else if (ManagerCheckInActivity.checkInHandler != null) {
                                                                    ManagerCheckInActivity.checkInHandler.sendEmptyMessage(10);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Compares the cached timestamp string with the one
                                                        // parsed from this response. For example, "5"
                                                        // against "6" sends message 9, while two empty
                                                        // strings, from responses without a 0x07 entry, send
                                                        // nothing.
                                                        String memberTimestamp1 = getMemberTimestamp(data4);
                                                        if (!memberTimestamp1.equals(memberTimestamp)) {
                                                            ManagerCheckInActivity.checkInHandler.sendEmptyMessage(9);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                        // The cached group is changed only when its name, role
                                        // type or sub type differs from the parsed values; an
                                        // unknown group is skipped.
                                        GroupEntity updateGroup = MainActivity.groupMap.get(groupRole.getGroupId() + "");
                                        if (updateGroup != null) {
                                            if (!updateGroup.getGroupName().equals(groupRole.getGroupName()) || updateGroup.getGroupRoleType() != groupRole.getGroupRoleType() || updateGroup.getGroupSubType() != groupRole.getGroupSubType()) {
                                                Logger.log("devtag", "group update dao2");

                                                // Copied onto the cached object itself, so every
                                                // holder of that reference sees the new values.
                                                updateGroup.setGroupName(groupRole.getGroupName());
                                                updateGroup.setGroupSubType(groupRole.getGroupSubType());
                                                updateGroup.setGroupRoleType(groupRole.getGroupRoleType());
                                                byte[] groupIdBytes = ByteUtil.longToByte(groupId);
                                                // Requests the join-apply list for sub type 8 with
                                                // role 2, or for sub types 1, 6, 9 and 10 with role
                                                // 1 or 2. Example: sub type 9 with role 1 sends it;
                                                // sub type 8 with role 1 does not.
                                                if ((groupRole.getGroupSubType() == 8 && groupRole.getGroupRoleType() == 2)
                                                        || ((groupRole.getGroupSubType() == 1 || groupRole.getGroupSubType() == 9 || groupRole.getGroupSubType() == 6 || groupRole.getGroupSubType() == 10) && (groupRole.getGroupRoleType() == 2 || groupRole.getGroupRoleType() == 1))) {
                                                    DebugLog.log("notice_group_join_apply_list_req", " groupId=" + groupId);
                                                    NoticeSender.sendGroupJoinApplyListRequest(groupIdBytes);
                                                }
                                                // Role type 0 drops this group's panic records for
                                                // every user other than Constants.shortNum. Removing
                                                // keys of a ConcurrentHashMap while iterating its
                                                // key set is allowed; its iterator does not throw
                                                // ConcurrentModificationException.
                                                if (groupRole.getGroupRoleType() == 0) {
                                                    ConcurrentHashMap pushPanicGroupTime;
                                                    pushPanicGroupTime = MainActivity.panicGroupMap.get(groupId + "");
                                                    if (pushPanicGroupTime != null) {
                                                        try {
                                                            for (Object o : pushPanicGroupTime.keySet()) {
                                                                String uId = (String) o;
                                                                PanicRecord pushPanicGroup = (PanicRecord) pushPanicGroupTime.get(uId);
                                                                if (pushPanicGroup.getUserId() != Constants.shortNum) {
                                                                    Logger.log("devtag", "remove panic getGroupRoleType=" + groupRole.getGroupRoleType() + " role=" + roleType);
                                                                    pushPanicGroupTime.remove(uId);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                                // Persists the updated cached group.
                                                MyGroupDao myGroupDao = new MyGroupDao();
                                                myGroupDao.update(updateGroup);
                                                // The groups screen is told only while it is the
                                                // current context.
                                                if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(19);
                                                }
                                            }
                                        }

                                        try {
                                            // vipGroupMap gets a fresh entity holding just the two
                                            // vip ids; it is replaced on every response, even when
                                            // both ids are null.
                                            GroupEntity group2 = new GroupEntity();
                                            group2.setVipId(groupRole.getVipId());
                                            group2.setVipCodeId(groupRole.getVipCodeId());
                                            MainActivity.vipGroupMap.put(groupId + "", group2);
                                        } catch (Exception e) {
                                        }

                                        // Overwritten on each response, with an empty string when
                                        // no 0x09 entry arrived.
                                        NoticeSender.stringCache.put(groupId + "", msgId);
                                        // With result 2 the steps above have already run, so only
                                        // the vip and apply steps are skipped before the message
                                        // is removed.
                                        if (!updateMoreInfo) {
                                            // A non-empty vip id caches both ids and asks for vip
                                            // info; the returned sequence number maps back to the
                                            // group in vip_verify_req_seq_map so that answer can
                                            // be matched to it. Without a vip id the cached ids
                                            // are removed. Unlike the second branch, this test
                                            // does not trim, so an id made of spaces counts as
                                            // present.
                                            if (groupRole.getVipId() != null && !groupRole.getVipId().equals("")) {
                                                MainActivity.vipCodeIdMap.put(groupId + "", groupRole.getVipCodeId() + "");
                                                MainActivity.vipIdMap.put(groupId + "", groupRole.getVipId() + "");
                                                int msgSeq1 = NoticeSender.requestVipInfo(groupId);
                                                JNIMsgProxy.vip_verify_req_seq_map.put(msgSeq1 + "", groupId + "");
                                            } else {
                                                MainActivity.vipCodeIdMap.remove(groupId + "");
                                                MainActivity.vipIdMap.remove(groupId + "");
                                            }
                                            // Role 0 or member state 0 clears this group's apply
                                            // records. This goes through the notification center
                                            // screen as message 7 carrying groupId when its
                                            // handler is set, otherwise straight through ApplyDao.
                                            if (roleType == 0 || memberState == 0) {
                                                if (NotificationCenterActivity.messageHandler != null) {
                                                    Message message = new Message();
                                                    message.what = 7;
                                                    message.getData().putLong("groupId", groupId);
                                                    NotificationCenterActivity.messageHandler.sendMessage(message);
                                                } else {
                                                    ApplyDao applyDao = new ApplyDao();
                                                    applyDao.deleteByGroup(groupId);
                                                }
                                                if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(9);
                                                }
                                            }
                                        } else {
                                            try {
                                                // Removes the head here because the continue skips
                                                // the removal at the end of the iteration; otherwise
                                                // the same message would be handled again.
                                                pendingMessages.remove(0);
                                            } catch (Exception e) {
                                            }
                                            continue;
                                        }
                                    } catch (Exception e1) {
                                        // After an exception in the parse or the steps after it,
                                        // handling resumes with the visibility update.
                                        DebugLog.log("devtag", "notice_group_info_res error=" + e1.toString());
                                    }
                                }
                                // The visibility map stores "1" for a response with
                                // updateMyGroupSt and "0" otherwise; a refresh is flagged only
                                // when a stored value flips. Example: stored "0" and now "1" flags
                                // it, while no stored value flags nothing.
                                String visibility = MainActivity.groupVisibilityMap.get(groupId + "");
                                if (updateMyGroupSt) {
                                    if (visibility != null) {
                                        if (visibility.equals("0")) {
                                            needRefreshNoticeGroups = true;
                                        }
                                    }
                                    MainActivity.groupVisibilityMap.put(groupId + "", "1");
                                } else {
                                    MainActivity.groupVisibilityMap.put(groupId + "", "0");
                                    if (visibility != null) {
                                        if (visibility.equals("1")) {
                                            needRefreshNoticeGroups = true;
                                        }
                                    }

                                    try {
                                        GroupEntity group1 = MainActivity.groupMap.get(groupId + "");
                                        if (group1 != null) {
                                            // When the group's flag becomes "0", an auto-open
                                            // message of type 18 is replaced by the group's latest
                                            // stored message, which also becomes its last and
                                            // latest message.
                                            MessageEntity autoOpenEntity = group1.getAutoOpenMessage();
                                            if (autoOpenEntity != null
                                                    && Constants.mContext != null
                                                    && autoOpenEntity.getMessageType() == 18) {
                                                // Reset first, so a group with no stored message
                                                // keeps an empty entity instead of the type-18 one.
                                                group1.setAutoOpenMessage(new MessageEntity());
                                                MessageDao m_dao = new MessageDao();
                                                MessageEntity getMmsEntity = m_dao.queryLatestByGroupId(groupId + "");
                                                if (getMmsEntity != null) {
                                                    group1.setAutoOpenMessage(getMmsEntity);
                                                    MainActivity.lastMessageMap.put(groupId + "", getMmsEntity);
                                                    MainActivity.latestMessageMap.put(groupId + "", getMmsEntity);
                                                }
                                            }
                                        }
                                    } catch (Exception e1) {
                                    }
                                }

                                // Reached with updateMoreInfo set only when an exception
                                // interrupted the steps after the parse; the message is removed
                                // and the rest skipped, as on the path above.
                                if (updateMoreInfo) {
                                    try {
                                        pendingMessages.remove(0);
                                    } catch (Exception e) {
                                    }
                                    continue;
                                }
                            } else {
                                // Responses with no matching modify request use the same entry
                                // layout, but here tag 0x07 is only logged, 0x18 is read and not
                                // used, and 0x35, 0x38 and 0x39 fall to the default case.
                                byte[] countByte = new byte[2];
                                System.arraycopy(data, 0, countByte, 0, 2);
                                int count = ByteUtil.bytesToShort(countByte, 0);
                                Logger.log("devtag", "notice_group_info_get_res count=" + count + "len=" + data.length);
                                GroupEntity groupRole = new GroupEntity();

                                if (count > 0) {
                                    String msgId = "";
                                    int posi = 2;
                                    boolean updateMoreInfo = false;
                                    boolean updateMyGroupSt = false;
                                    byte roleType = 0;
                                    byte editType = 0;
                                    // A parse error stops the entry handling; the reunification check still runs
                                    try {
                                        for (int i = 0; i < count; i++) {
                                            byte[] seqs = new byte[1];
                                            byte[] ls = new byte[2];
                                            System.arraycopy(data, posi, seqs, 0, 1);
                                            System.arraycopy(data, posi + 1, ls, 0, 2);
                                            int len1 = ByteUtil.bytesToShort(ls, 0);
                                            posi = posi + 3;
                                            byte[] temps = new byte[len1];
                                            System.arraycopy(data, posi, temps, 0, len1);
                                            posi = posi + len1;

                                            Logger.log("devtag", "notice_group_info_get_res seq[0]=" + seqs[0] + "l=" + len1);
                                            if (updateMoreInfo) {
                                                break;
                                            }
                                            byte types;
                                            switch (seqs[0]) {
                                                case 0x01: {
                                                    int result = ByteUtil.bytesToInt(temps, 0);
                                                    if (result == 2) {
                                                        updateMoreInfo = true;
                                                    }
                                                    break;
                                                }
                                                case 0x02:
                                                    groupId = ByteUtil.bytesToLong(temps, 0);
                                                    MainActivity.groupInfoRequestMap.remove(groupId + "");
                                                    groupRole.setGroupId(groupId);
                                                    break;
                                                case 0x04:
                                                    types = temps[0];
                                                    Logger.log("devtag", "groupSubType=" + types);
                                                    groupRole.setGroupSubType(types);
                                                    break;
                                                case 0x05: {
                                                    String group_name = new String(temps).trim();
                                                    groupRole.setGroupName(group_name);
                                                    break;
                                                }
                                                case 0x06:
                                                    roleType = temps[0];
                                                    DebugLog.log("devtag", "NoticeGroupInfo res roleType=" + roleType);
                                                    break;
                                                case 0x07:
                                                    try {
                                                        String timestamp;
                                                        if (len1 == 8) {
                                                            timestamp = ByteUtil.byteToLong(temps) + "";
                                                        } else {
                                                            timestamp = ByteUtil.bytesToInt(temps, 0) + "";
                                                        }
                                                        Logger.log("devtag", "groupDetailsMap.put memberTimestamp=" + timestamp);
                                                    } catch (Exception e) {

                                                    }
                                                    break;
                                                case 0x08:
                                                    Logger.log("devtag", "memberUrl=" + new String(temps).trim());
                                                    break;
                                                case 0x09:
                                                    msgId = new String(temps).trim();
                                                    break;
                                                case 0x0a:
                                                    types = temps[0];
                                                    Logger.log("chattag", "msgType=" + types);
                                                    if (types == 9) {
                                                        updateMyGroupSt = true;
                                                    }
                                                    break;
                                                case 0x16:
                                                    editType = temps[0];
                                                    Logger.log("devtag", "editType=" + editType);
                                                    break;
                                                case 0x18:
                                                    types = temps[0];
                                                    break;
                                                case 0x23: {
                                                    byte[] countBytes = new byte[4];
                                                    System.arraycopy(temps, 0, countBytes, 0, 4);
                                                    int assignCount = ByteUtil.bytesToInt(countBytes, 0);
                                                    // Same record-count bound as in the first branch.
                                                    if (assignCount < 0 || assignCount > (temps.length - 4) / 9) {
                                                        throw new IndexOutOfBoundsException("assignCount=" + assignCount);
                                                    }
                                                    byte[] values = new byte[assignCount * 9];
                                                    System.arraycopy(temps, 4, values, 0, assignCount * 9);
                                                    assignRoleMap.clear();
                                                    for (int k = 0; k < assignCount; k++) {
                                                        byte[] userIdBytes = new byte[8];
                                                        byte[] userTypeBytes = new byte[1];
                                                        System.arraycopy(values, k * 9, userIdBytes, 0, 8);
                                                        long userId1 = ByteUtil.byteToLong(userIdBytes);
                                                        System.arraycopy(values, k * 9 + 8, userTypeBytes, 0, 1);
                                                        Logger.log("devtag", "Assignmen userId=" + userId1 + "userTypeBytes[0]=" + userTypeBytes[0]);
                                                        GroupMember ur = new GroupMember();
                                                        ur.setUserId(userId1);
                                                        ur.setUserType(userTypeBytes[0]);
                                                        ur.setRoleType(userTypeBytes[0]);
                                                        assignRoleMap.put(userId1 + "", ur);
                                                    }
                                                    Logger.log("devtag", "Reunification Role Assignmen=" + assignCount);
                                                    break;
                                                }
                                                case 0x25:
                                                    types = temps[0];
                                                    groupRole.setPrivateWebType(types);
                                                    Logger.log("devtag", "privateWebType=" + types);
                                                    break;
                                                case 0x27: {
                                                    String logoUrl = new String(temps).trim();
                                                    groupRole.setLogoUrl(logoUrl);
                                                    Logger.log("devtag", "setLogoUrl" + logoUrl);
                                                    break;
                                                }
                                                case 0x28: {
                                                    String vipId = new String(temps).trim();
                                                    groupRole.setVipId(vipId);
                                                    Logger.log("devtag", "vipId=" + vipId);
                                                    break;
                                                }
                                                case 0x29: {
                                                    String vipCodeId = new String(temps).trim();
                                                    groupRole.setVipCodeId(vipCodeId);
                                                    Logger.log("devtag", "vipCodeId=" + vipCodeId);
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }

                                        // Set before the visibility and role steps so they see the
                                        // parsed role.
                                        groupRole.setGroupRoleType(roleType);
                                        // Same visibility rule as in the first branch, applied
                                        // here before the result-2 check, so it runs even when the
                                        // result is 2.
                                        String visibility = MainActivity.groupVisibilityMap.get(groupId + "");
                                        if (updateMyGroupSt) {
                                            if (visibility != null) {
                                                if (visibility.equals("0")) {
                                                    needRefreshNoticeGroups = true;
                                                }
                                            }
                                            MainActivity.groupVisibilityMap.put(groupId + "", "1");
                                        } else {
                                            MainActivity.groupVisibilityMap.put(groupId + "", "0");
                                            if (visibility != null) {
                                                if (visibility.equals("1")) {
                                                    needRefreshNoticeGroups = true;
                                                }
                                            }

                                            try {
                                                GroupEntity group1 = MainActivity.groupMap.get(groupId + "");
                                                if (group1 != null) {
                                                    MessageEntity autoOpenEntity = group1.getAutoOpenMessage();
                                                    if (autoOpenEntity != null
                                                            && Constants.mContext != null
                                                            && autoOpenEntity.getMessageType() == 18) {
                                                        group1.setAutoOpenMessage(new MessageEntity());
                                                        MessageDao m_dao = new MessageDao();
                                                        MessageEntity getMmsEntity = m_dao.queryLatestByGroupId(groupId + "");
                                                        if (getMmsEntity != null) {
                                                            group1.setAutoOpenMessage(getMmsEntity);
                                                            MainActivity.lastMessageMap.put(groupId + "", getMmsEntity);
                                                            MainActivity.latestMessageMap.put(groupId + "", getMmsEntity);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e1) {
                                            }
                                        }

                                        // Sent for every response that reaches this point, and
                                        // before the result-2 check; in the first branch it
                                        // depends on invitation support.
                                        NoticeSender.updateGroupRoleType(groupId, roleType);
                                        // With result 2, the head is removed and the group update,
                                        // vip steps, reunification check and forwarding are
                                        // skipped.
                                        if (updateMoreInfo) {
                                            try {
                                                pendingMessages.remove(0);
                                            } catch (Exception e) {
                                            }
                                            continue;
                                        }
                                        DebugLog.log("devtag", "setGroupRoleType2 editType=" + editType + "roleType=" + roleType + "groupName=" + groupRole.getGroupName());

                                        // Same change test and side effects as in the first
                                        // branch.
                                        GroupEntity updateGroup = MainActivity.groupMap.get(groupRole.getGroupId() + "");
                                        if (updateGroup != null) {
                                            if (!updateGroup.getGroupName().equals(groupRole.getGroupName()) || updateGroup.getGroupRoleType() != groupRole.getGroupRoleType() || updateGroup.getGroupSubType() != groupRole.getGroupSubType()) {
                                                Logger.log("devtag", "group update dao2");

                                                updateGroup.setGroupName(groupRole.getGroupName());
                                                updateGroup.setGroupSubType(groupRole.getGroupSubType());
                                                updateGroup.setGroupRoleType(groupRole.getGroupRoleType());
                                                byte[] groupIdBytes = ByteUtil.longToByte(groupId);
                                                if ((groupRole.getGroupSubType() == 8 && groupRole.getGroupRoleType() == 2)
                                                        || ((groupRole.getGroupSubType() == 1 || groupRole.getGroupSubType() == 9 || groupRole.getGroupSubType() == 6 || groupRole.getGroupSubType() == 10) && (groupRole.getGroupRoleType() == 2 || groupRole.getGroupRoleType() == 1))) {
                                                    DebugLog.log("notice_group_join_apply_list_req", " groupId=" + groupId);
                                                    NoticeSender.sendGroupJoinApplyListRequest(groupIdBytes);
                                                }
                                                if (groupRole.getGroupRoleType() == 0) {
                                                    ConcurrentHashMap pushPanicGroupTime;
                                                    pushPanicGroupTime = MainActivity.panicGroupMap.get(groupId + "");
                                                    if (pushPanicGroupTime != null) {
                                                        try {
                                                            for (Object o : pushPanicGroupTime.keySet()) {
                                                                String uId = (String) o;
                                                                PanicRecord pushPanicGroup = (PanicRecord) pushPanicGroupTime.get(uId);
                                                                if (pushPanicGroup.getUserId() != Constants.shortNum) {
                                                                    pushPanicGroupTime.remove(uId);
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                                MyGroupDao myGroupDao = new MyGroupDao();
                                                myGroupDao.update(updateGroup);
                                                if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(19);
                                                }
                                            }
                                        }

                                        NoticeSender.stringCache.put(groupId + "", msgId);
                                        if (!updateMoreInfo) {
                                            // The id is trimmed before the emptiness test here.
                                            if (groupRole.getVipId() != null && !groupRole.getVipId().trim().equals("")) {
                                                MainActivity.vipCodeIdMap.put(groupId + "", groupRole.getVipCodeId() + "");
                                                MainActivity.vipIdMap.put(groupId + "", groupRole.getVipId() + "");
                                                int msgSeq1 = NoticeSender.requestVipInfo(groupId);
                                                JNIMsgProxy.vip_verify_req_seq_map.put(msgSeq1 + "", groupId + "");
                                            } else {
                                                MainActivity.vipCodeIdMap.remove(groupId + "");
                                                MainActivity.vipIdMap.remove(groupId + "");
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // Runs after either branch. A group waiting in
                            // PendingChatCache.reunificationGroups is moved to
                            // reunificationAssignmentMap once the 0x23 assignments include this
                            // user, Constants.shortNum. With no 0x23 entry, assignRoleMap is empty
                            // and nothing happens.
                            if (PendingChatCache.reunificationGroups.get(groupId + "") != null
                                    && assignRoleMap.get(Constants.shortNum + "") != null) {
                                MainActivity.reunificationAssignmentMap.put(groupId + "", PendingChatCache.reunificationGroups.get(groupId + ""));
                                PendingChatCache.reunificationGroups.remove(groupId + "");
                                // The chat screen is told only when it is current and shows this
                                // group.
                                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity
                                        && ChatActivity.currentGroup2 != null
                                        && ChatActivity.currentGroup2.getGroupId() == groupId) {
                                    ChatActivity.messageHandler.sendEmptyMessage(60);

                                }
                                // The main screen is told whenever its handler exists, and the
                                // groups screen only while it is current.
                                if (MainActivity.mainHandler != null) {
                                    MainActivity.mainHandler.sendEmptyMessage(27);
                                }

                                if (NoticeGroupsActivity.noticeHandler != null && Constants.mContext instanceof NoticeGroupsActivity) {
                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
                                }
                            }
                            // Re-reads the whole raw response for channels and muster permissions,
                            // in both branches, after the fields above were applied.
                            applyGroupFunctions(groupId, data);
                            // Reached only when nothing above threw, so a failed message is
                            // removed without being forwarded.
                            notifyGroupInfo = true;
                        } catch (Exception e) {

                        }

                        // Forwards the raw response: to the main screen as message 5, to the
                        // circle edit screen as message 7 with len when it is current, and to the
                        // chat screen as message 11 with isUpdate when the user is in this group.
                        if (notifyGroupInfo) {
                            try {
                                if (MainActivity.mainHandler != null) {
                                    Message message = Message.obtain();
                                    message.what = 5;
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putByteArray("data", data);
                                    message.setData(bundle1);
                                    MainActivity.mainHandler.sendMessage(message);
                                }

                                if (Constants.mContext instanceof CircleEditActivity) {
                                    if (CircleEditActivity.messageHandler != null) {
                                        Message message = Message.obtain();
                                        message.what = 7;
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putByteArray("data", data);
                                        bundle1.putInt("len", len);
                                        message.setData(bundle1);
                                        CircleEditActivity.messageHandler.sendMessage(message);
                                    }
                                }
                                DebugLog.log("NoticeGroupInfoRes", "isInGroup=" + Constants.isInGroup + "inGroupId=" + Constants.inGroupId);
                                // The id is narrowed to int, keeping its low 32 bits, before it is
                                // compared with Constants.inGroupId.
                                if (Constants.isInGroup && (int) groupId == Constants.inGroupId) {
                                    Logger.log("chattag", "聊天界面获取公告组详情");
                                    if (ChatActivity.messageHandler != null) {
                                        Message message = Message.obtain();
                                        message.what = 11;
                                        Bundle bundles = new Bundle();
                                        bundles.putByteArray("data", data);
                                        bundles.putInt("len", len);
                                        bundles.putBoolean("isUpdate", true);
                                        message.setData(bundles);
                                        ChatActivity.messageHandler.sendMessage(message);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                        try {

                            // Removes the message read at the top of this iteration; the catch
                            // covers an already empty queue.
                            pendingMessages.remove(0);
                        } catch (Exception e) {
                        }

                        // On an empty queue, waits one second before the loop condition is checked
                        // again, so messages queued in that second are handled by this run.
                        if (pendingMessages.size() == 0) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Sent once per run, after the queue has drained.
                    if (MainActivity.mainHandler != null) {
                        MainActivity.mainHandler.sendEmptyMessage(99);
                    }

                    // One refresh for the whole run, however many groups changed visibility or
                    // count, and only while the groups screen is current.
                    if (needRefreshNoticeGroups) {
                        if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.noticeHandler != null) {
                            NoticeGroupsActivity.noticeHandler.sendEmptyMessage(6);
                        }
                    }
                    // Cleared only after the loop has ended. A processQueue call made while this
                    // is still true starts no new worker, so a message queued after the last size
                    // check is started here.
                    processing = false;
                    // The repeated call takes the lock again, finds processing false and submits a
                    // new task, after which this one ends.
                    if (pendingMessages.size() > 0) {
                        processQueue();
                    }
                }
            });
        }
    }
}
