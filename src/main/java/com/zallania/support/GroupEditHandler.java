/*
 * Drains a shared queue of group-edit notifications on one background worker at a time. Each
 * queued payload is parsed as a count of type-length-value records that yield a group id and an
 * operation type. Type 1 (logged as add) and 3 (logged as modify) re-request the group's roster,
 * details and status from the server. Type 2 (logged as delete) purges the group from the
 * in-memory maps and preferences and tells whichever screen is current. Callers add Bundles to
 * pendingBundles and then call processPendingBundles; the static processing flag, switched only
 * through synchronized helpers, keeps a second worker from starting while one is draining.
 */
package com.zallania.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import api.ApplyActionListener;
import logging.DebugLogger;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupEditHandler {
    /**
     * Queue of notifications, each a Bundle with "msgSeq", "data" and "len". The worker reads the
     * head at index 0 and removes it only after handling it, so the entry being handled stays at
     * the head until it is done.
     */
    public static Vector<Bundle> pendingBundles = new Vector<Bundle>();
    public static Map<String, String> stringCache = new HashMap<String, String>();

    /**
     * True while a drain worker runs. It is read and written only inside the two synchronized
     * helpers below, so the check and the set happen as one step.
     */
    public static volatile boolean processing;

    /**
     * Atomic test-and-set: only the caller that flips the flag from false to true gets true and
     * may start a worker.
     */
    private static synchronized boolean tryStartProcessing() {
        if (processing) {
            return false;
        }
        processing = true;
        return true;
    }

    private static synchronized void finishProcessing() {
        processing = false;
    }

    /**
     * Returns at once if a worker is already draining; otherwise it submits one drain task to
     * LoginActivity.threadPool, and that task handles every queued bundle in order.
     */
    public void processPendingBundles() {
        if (tryStartProcessing()) {
            LoginActivity.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Set after an add or modify is handled, and also when the add branch's screen
                    // step fails; it makes the drain send message 13 once at the end.
                    boolean activityLog = false;
                    // Each pass reads the head, handles it, then removes it, so bundles added
                    // during the drain are picked up by this same loop.
                    while (pendingBundles.size() > 0) {
                        byte[] buffer;
                        short length;
                        try {
                            Bundle data = pendingBundles.get(0);
                            int msgSeq = data.getInt("msgSeq");//读取消息序号
                            buffer = data.getByteArray("data");//读取数据
                            length = data.getShort("len");//读取数据长度
                            DebugLogger.debugLog("notice_group_edit_info", "msgSeq=" + msgSeq);
                        } catch (Exception e) {
                            break;
                        }

                        try {
                            byte operateType = 0;
                            long groupid = 0;
                            int offset = 0;
                            // Payload layout: a 2-byte record count, then per record a 1-byte
                            // type, a 2-byte length and that many value bytes. Example: count 2,
                            // record type 1 with 8 id bytes, record type 2 with 1 byte holding 3,
                            // giving 2+11+4 = 17 bytes, groupid set from the 8 bytes and
                            // operateType 3. With len 0 or less, groupid and operateType stay 0,
                            // so none of the three operation branches runs.
                            if (length > 0) {
                                byte[] temp = new byte[2];
                                System.arraycopy(buffer, offset, temp, 0, 2);
                                offset += 2;
                                int tlvCount = ByteUtil.bytesToShort(temp, 0);
                                if (tlvCount > 0) {
                                    for (int l = 0; l < tlvCount; l++) {
                                        temp = new byte[1];
                                        System.arraycopy(buffer, offset, temp, 0, 1);
                                        byte type = temp[0];
                                        offset += 1;
                                        temp = new byte[2];
                                        System.arraycopy(buffer, offset, temp, 0, 2);
                                        offset += 2;
                                        int tlvlength = ByteUtil.bytesToShort(temp, 0);
                                        byte[] tlvValue = new byte[tlvlength];
                                        // If the buffer is shorter than the lengths it declares,
                                        // arraycopy throws and the outer catch drops this bundle.
                                        System.arraycopy(buffer, offset, tlvValue, 0, tlvlength);
                                        offset += tlvlength;
                                        // The offset has already moved past the value, so skipping
                                        // a zero-length record keeps later records aligned.
                                        if (tlvlength <= 0) {
                                            continue;
                                        }
                                        // Record types other than those tested here are read past
                                        // and ignored.
                                        if (type == 1) {//群组ID
                                            groupid = ByteUtil.bytesToLong(tlvValue, 0);
                                        } else if (type == 2) {//操作类型
                                            operateType = tlvValue[0];
                                        } else if (type == 6) {
                                            byte shareMode = tlvValue[0];
                                        } else if (type == 7) {//成员时间戳
                                            try {
                                                String memberTimestamp = "";
                                                // An 8-byte value is read as a long and any other
                                                // length as an int; the result is only logged.
                                                if (tlvValue.length == 8) {
                                                    long tmpstr = ByteUtil.byteToLong(tlvValue);
                                                    memberTimestamp = tmpstr + "";
                                                } else {
                                                    int time = ByteUtil.bytesToInt(tlvValue, 0);
                                                    memberTimestamp = time + "";
                                                }
                                                Logger.i("lujingang", "memberTimestamp.len=" + tlvValue.length + "memberTimestamp=" + memberTimestamp);
                                                DebugLogger.debugLog("lujingang", "Notification Edit Info memberTimestamp=" + memberTimestamp);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }
                            // Keys for group data throughout are the decimal text of the id, e.g.
                            // "1024".
                            NoticeSender.resultMap.remove(groupid + "");
                            Bundle bundle = new Bundle();
                            bundle.putLong("groupid", groupid);
                            // This message, carrying "groupid", is sent only by the delete branch,
                            // to CreateGroupMainActivity (what 7) or DetailsActivity (what 5).
                            Message msg = new Message();
                            msg.setData(bundle);
                            //给新的sos group数据
                            NoticeSender.requestSonimSosGroup();
                            DebugLogger.debugLog("JNIMsgProxy", "notice_group_edit_info operateType=" + operateType + ";groupid:" + groupid);
                            Logger.i("JNIMsgProxy", "notice_group_edit_info operateType=" + operateType + ";groupid:" + groupid);
                            // Runs for every operation except delete, including 0 when no
                            // operation record came. It drops the group's ongoing collaborative
                            // reports and asks for unread ongoing tasks with a body like
                            // {"group_ids":[1024]}.
                            if (operateType != 2) {
                                try {
                                    //移除群组正在进行的协作报告
                                    Constants.ongoingCollaborativeReports.remove(groupid + "");
                                    JSONObject jsonGids = new JSONObject();
                                    JSONArray jsonGroupGids = new JSONArray();
                                    jsonGroupGids.put(groupid);
                                    if (jsonGroupGids.length() > 0) {
                                        jsonGids.put("group_ids", jsonGroupGids);
                                        NoticeSender.requestUnreadOngoingTasks(jsonGids.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Each request that has its own try is isolated, so its failure skips
                            // only itself. A throw from the unwrapped calls below jumps to the
                            // outer catch, which skips the rest of the branch and the
                            // CircleEditActivity notice, though the bundle is still removed.
                            if (operateType == 1) { //添加
                                try {
                                    // Message history and roster are requested only when not
                                    // offline; the other requests go out either way.
                                    if (!Constants.isOffline) {
                                        NoticeSender.requestGroupMessages(groupid, 10, 0);
                                        List<Long> gids = new ArrayList<>();
                                        gids.add(groupid);
                                        NoticeSender.sendRosterDetailsRequest(gids);
                                    }
                                } catch (Exception e) {
                                }

                                try {
                                    JSONObject jsonObjectTeam = new JSONObject();
                                    jsonObjectTeam.put("group_id", groupid);
                                    NoticeSender.requestGroupTeamInfo(jsonObjectTeam.toString());
                                } catch (Exception e) {
                                }

                                NoticeSender.requestGroupDetail(groupid);
                                NoticeSender.requestMusterGroupInfo(groupid);
                                try {
                                    JSONObject jsonData = new JSONObject();
                                    jsonData.put("group_id", groupid);
                                    jsonData.put("app_version_code", 330);
                                    NoticeSender.sendNoticeGroupAlertStatusReq(jsonData.toString());
                                } catch (Exception e) {
                                }
                                NoticeSender.requestReunificationStatus(groupid);
                                NoticeSender.getGroupAlertInfo(groupid);
                                NoticeSender.requestGroupTipStatus(groupid);
                                DebugLogger.debugLog("notice_group_edit_info", "GROUP_OPERATE_TYPE_ADD groupid=" + groupid);
                                try {
                                    // Only when the create-group screen is current does its
                                    // handler get message 6.
                                    if (Constants.mContext instanceof CreateGroupMainActivity) {
                                        Handler handle = CreateGroupMainActivity.uiHandler;
                                        if (handle != null)
                                            handle.sendEmptyMessage(6);
                                    }
                                    // Ongoing muster events load only for a group already present
                                    // in groupMap.
                                    GroupEntity groupEntity = MainActivity.groupMap.get(groupid + "");
                                    if (null != groupEntity) {
                                        NoticeSender.loadOngoingMusterEvents(groupid, groupEntity.getShareMode());
                                    }
                                } catch (Exception e) {
                                    // Set before rethrowing so the end-of-drain message 13 is
                                    // still sent; the outer catch absorbs the rethrow.
                                    activityLog = true;
                                    throw e;
                                }
                                activityLog = true;
                            } else if (operateType == 2) {
                                DebugLogger.debugLog("notice_group_edit_info", "GROUP_OPERATE_TYPE_DEL groupid=" + groupid);
                                MainActivity.groupListMap.remove("" + groupid);
                                MainActivity.groupInfoMap.remove(groupid + "");
                                // Preferences need a Context; when Constants.mContext is null, the
                                // unread count and tip file are left as they are and message 27 is
                                // not sent here.
                                if (null != Constants.mContext) {
                                    SharedPreferences sp = Constants.mContext.getSharedPreferences(
                                            Constants.account + "unread_info", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Sets the group's unread count to 0 in the per-account file
                                    // named account + "unread_info".
                                    editor.putInt(groupid + "", 0);
                                    editor.commit();

                                    SharedPreferences sp_tip = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + groupid,
                                            Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor_tip = sp_tip.edit();
                                    // Clears every entry of this group's own tip file.
                                    editor_tip.clear();
                                    editor_tip.commit();
                                    if (MainActivity.mainHandler != null)
                                        MainActivity.mainHandler.sendEmptyMessage(27);
                                }
                                // Empties the whole groupCacheList, not only this group's entries.
                                MainActivity.groupCacheList.clear();
                                if (null != MainActivity.groupDataMap) {
                                    MainActivity.groupDataMap.remove(groupid + "");
                                }
                                if (null != MainActivity.groupRecordMap) {
                                    MainActivity.groupRecordMap.remove(groupid + "");
                                }
                                if (null != MainActivity.groupStateMap) {
                                    MainActivity.groupStateMap.remove(groupid + "");
                                }
                                if (null != MainActivity.groupExtraMap) {
                                    MainActivity.groupExtraMap.remove(groupid + "");
                                }
                                // Ids are compared as text, so openedGroupId and selectedGroupId
                                // must hold the same decimal form.
                                if ((groupid + "").equals(MainActivity.openedGroupId) && MainActivity.mainHandler != null) {
                                    MainActivity.mainHandler.sendEmptyMessage(42);
                                }
                                if ((groupid + "").equals(MainActivity.selectedGroupId) && MainActivity.mainHandler != null) {
                                    MainActivity.mainHandler.sendEmptyMessage(43);
                                }
                                // Only one of these branches runs, chosen by the type of the
                                // current Context.
                                if (Constants.mContext instanceof CreateGroupMainActivity) {
                                    Handler handle = CreateGroupMainActivity.uiHandler;
                                    if (handle != null) {
                                        msg.what = 7;
                                        handle.sendMessage(msg);
                                    }
                                } else if (Constants.mContext instanceof DetailsActivity) {
                                    Handler handle = DetailsActivity.messageHandler;
                                    if (handle != null) {
                                        msg.what = 5;
                                        handle.sendMessage(msg);
                                    }
                                } else if (null != Constants.mContext) {
                                    // Acts only when the user is inside this group's chat. The
                                    // chat handler gets 59; then, if the current group's state is
                                    // not 1, the main screen gets 7, and if it is 1 while
                                    // ChatActivity is current, that activity is finished.
                                    if (Constants.isInGroup && groupid == Constants.inGroupId) {
                                        if (null != ChatActivity.messageHandler2) {
                                            ChatActivity.messageHandler2.sendEmptyMessage(59);
                                        }
                                        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getState() != 1) {
                                            if (MainActivity.mainHandler != null) {
                                                MainActivity.mainHandler.sendEmptyMessage(7);
                                            }
                                        } else if (Constants.mContext != null && Constants.mContext instanceof ChatActivity
                                                && ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getState() == 1) {
                                            ((Activity) Constants.mContext).finish();
                                        }
                                    }
                                }

                                // The main screen gets message 21 with the key "groupId" (note the
                                // capital I, unlike msg above); when it has no handler,
                                // noticeHandler gets 17 with the same data instead.
                                if (MainActivity.mainHandler != null) {
                                    Message sendMsg = new Message();
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putLong("groupId", groupid);
                                    sendMsg.setData(bundle2);
                                    sendMsg.what = 21;
                                    MainActivity.mainHandler.sendMessage(sendMsg);
                                } else {
                                    if (NoticeSender.noticeHandler != null) {
                                        Message sendMsg = new Message();
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putLong("groupId", groupid);
                                        sendMsg.setData(bundle2);
                                        sendMsg.what = 17;
                                        NoticeSender.noticeHandler.sendMessage(sendMsg);
                                    }
                                }
                                // With listeners registered, each is told of the delete and local
                                // apply records are left alone here. Without any, this code
                                // deletes the group's apply records itself and refreshes with
                                // message 27.
                                if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
                                    for (ApplyActionListener listener : JNIMsgProxy.SERVICE_LISTENERS) {
                                        listener.onGroupOperated(groupid, (byte) 2);
                                    }
                                } else {
                                    ApplyDao applyDao = new ApplyDao();
                                    applyDao.deleteByGroup(groupid);
                                    if (MainActivity.mainHandler != null) {
                                        MainActivity.mainHandler.sendEmptyMessage(27);
                                    }
                                }
                            } else if (operateType == 3) {
                                // Configuration is refreshed before the per-group requests go out.
                                Constants.updateBizConfig();
                                try {
                                    List<Long> gids = new ArrayList<>();
                                    gids.add(groupid);
                                    NoticeSender.sendRosterDetailsRequest(gids);
                                } catch (Exception e) {
                                }

                                try {
                                    JSONObject jsonObjectTeam = new JSONObject();
                                    jsonObjectTeam.put("group_id", groupid);
                                    NoticeSender.requestGroupTeamInfo(jsonObjectTeam.toString());
                                } catch (Exception e) {
                                }

                                try {
                                    JSONObject jsonData = new JSONObject();
                                    jsonData.put("group_id", groupid);
                                    jsonData.put("app_version_code", 330);
                                    NoticeSender.sendNoticeGroupAlertStatusReq(jsonData.toString());
                                } catch (Exception e) {
                                }

                                NoticeSender.requestReunificationStatus(groupid);
                                NoticeSender.getGroupAlertInfo(groupid);
                                NoticeSender.requestGroupTipStatus(groupid);
                                NoticeSender.requestGroupDetail(groupid);
                                NoticeSender.requestMusterGroupInfo(groupid);

                                // This lookup is not wrapped, so a failure here reaches the outer
                                // catch and skips the timestamp reset below.
                                GroupEntity groupEntity = MainActivity.groupMap.get(groupid + "");
                                if (null != groupEntity) {
                                    NoticeSender.loadOngoingMusterEvents(groupid, groupEntity.getShareMode());
                                }

                                try {
                                    if (null != Constants.mContext) {
                                        SharedPreferences sp = Constants.mContext.getSharedPreferences(
                                                groupid + "_open_tip_file_timestamp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        // Resets the stored "timeStamp" to "0" in the file named
                                        // by the group id + "_open_tip_file_timestamp".
                                        editor.putString("timeStamp", "0");
                                        editor.commit();
                                    }
                                } catch (Exception e) {
                                }

                                DebugLogger.debugLog("notice_group_edit_info", "GROUP_OPERATE_TYPE_MOD groupid=" + groupid);
                                activityLog = true;
                            }
                            // Runs after every operation, including none, and passes the raw
                            // payload so that screen can parse it itself.
                            if (Constants.mContext instanceof CircleEditActivity) {
                                if (CircleEditActivity.messageHandler != null) {
                                    Message sendMsg = new Message();
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putByteArray("data", buffer);
                                    sendMsg.setData(bundle2);
                                    sendMsg.what = 6;
                                    CircleEditActivity.messageHandler.sendMessage(sendMsg);
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Logger.i("lujingang", "notice_group_edit_info error data=" + buffer);
                            } catch (Exception e1) {
                                break;
                            }
                        }
                        try {
                            // Removing the head only after handling keeps the entry in view while
                            // it is being processed; if removal fails the loop ends.
                            pendingBundles.remove(0);
                        } catch (Exception e) {
                            break;
                        }
                    }
                    if (null != MainActivity.mainHandler) {
                        // Sent once per drain, 5000 ms after the queue empties.
                        MainActivity.mainHandler.sendEmptyMessageDelayed(99, 5000);
                    }
                    SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
                    String fastAlertLists = sp.getString("new_fast_alert_lists", "");
                    // getString yields the default "" when no list is stored, so a sync is
                    // requested whenever the key is absent or holds an empty value.
                    if (null != fastAlertLists && fastAlertLists.equals("")) {
                        NoticeSender.syncFastAlertTypes();
                    }
                    if (activityLog && null != NoticeSender.noticeHandler) {
                        NoticeSender.noticeHandler.sendEmptyMessage(13);
                    }
                    // Cleared last so a call made during the steps above can't start a second
                    // worker. A bundle queued after the loop ended but before this line starts a
                    // new drain right away.
                    finishProcessing();
                    // Also catches bundles left behind by a break above. The call goes through
                    // tryStartProcessing, so it submits a fresh task instead of looping in this
                    // one.
                    if (pendingBundles.size() > 0) {
                        processPendingBundles();
                    }
                }
            });
        }
    }
}
