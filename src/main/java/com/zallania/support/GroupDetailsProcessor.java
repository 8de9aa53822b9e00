/*
 * Drains a shared queue of group-detail messages on one background worker. Each Bundle's "data"
 * bytes are parsed as a list of typed fields: group id, reunification flag, member timestamp,
 * member-list URL and member records. The raw message is cached in MainActivity's maps and saved
 * through GroupDetailDao. A pending reunification group is then released to MainActivity when the
 * current user is a member, and a member-list download is queued when the local file is missing or
 * its timestamp changed. Once the queue is empty it runs MuteCommandParser, notifies the notice
 * screen and clears the running flag.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.GroupDetailDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import logging.Logger;

public class GroupDetailsProcessor {
    /**
     * Producers append to this queue; the worker reads index 0 and removes it only after handling
     * it, so the item stays at the head while it is being processed.
     */
    public static Vector<Bundle> groupDetailsVector = new Vector<>();
    /**
     * Set under the class lock when a worker starts and cleared by that worker when it finishes.
     */
    public static volatile boolean groupDetailsProcessThreadRunning = false;
    
    /**
     * Returns at once; the parsing runs on LoginActivity.threadPool, and a call made while a
     * worker is running does nothing, since that worker keeps draining the queue.
     */
    public void processGroupDetailsVector() {

        // Checking and setting the flag under one lock stops two callers from both starting a
        // worker.
        synchronized (GroupDetailsProcessor.class) {
            if (groupDetailsProcessThreadRunning == true) {
                return;
            }

            groupDetailsProcessThreadRunning = true;
        }

        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                GroupDetailDao database2 = new GroupDetailDao();
                while (GroupDetailsProcessor.groupDetailsVector.size() > 0) {
                    try {
                        Bundle bb = GroupDetailsProcessor.groupDetailsVector.get(0);
                        if (bb == null) {
                            GroupDetailsProcessor.groupDetailsVector.remove(0);
                            continue;
                        }

                        // Layout: a 2-byte field count, then per field 1 type byte, a 2-byte
                        // length and the content. With the first field at offset 2, its type is at
                        // 2, its length at 3–4, its content starts at 5, and the next field starts
                        // at 5 + length. A truncated message throws in arraycopy; the outer catch
                        // swallows it and the item is still removed below.
                        byte[] newArray = bb.getByteArray("data");

                        byte[] countArrayBytes = new byte[2];
                        System.arraycopy(newArray, 0, countArrayBytes, 0, 2);

                        int countArrayBytes_nodeNRInShort = ByteUtil.bytesToShort(countArrayBytes, 0);
                        Logger.log("tracelog","公告组详细信息获取响应 count=" + countArrayBytes_nodeNRInShort + "len=" + newArray.length);

                        int idx=2;
                        String memberTimestamp = "";
                        String memberUrl = "";
                        Map<String, UserInfo> groupMembers = new HashMap<>();
                        long groupId = 0;
                        boolean bInReunification = false;
                        for (int a = 0; a < countArrayBytes_nodeNRInShort; a++) {
                            byte[] t_type = new byte[1];
                            byte[] lenBuffer = new byte[2];

                            System.arraycopy(newArray, idx, t_type, 0, 1);
                            System.arraycopy(newArray, idx + 1, lenBuffer, 0, 2);

                            int contentLen = ByteUtil.bytesToShort(lenBuffer, 0);
                            byte[] contentBuffer = new byte[contentLen];
                            idx += 3;
                            System.arraycopy(newArray, idx, contentBuffer, 0, contentLen);
                            idx += contentLen;

                            Logger.log("tracelog", "GroupDetailsThread seq=" + t_type[0] + "len=" + contentLen);

                            // The whole raw message, not just this field, is cached and stored
                            // under the group id. Its sort value is the group's last active time,
                            // or "" when groupEntityMap does not know the group. The row is
                            // inserted when absent and updated otherwise.
                            if(t_type[0] == 0x02) {
                                groupId = ByteUtil.bytesToLong(contentBuffer, 0);

                                GroupEntity nowGroup = MainActivity.groupEntityMap.get("" + groupId);
                                String groupSort = "";
                                if (nowGroup != null) {
                                    groupSort = "" + nowGroup.getLastActiveTime();
                                }
                                Logger.log("tracelog","groupId=" + groupId + "groupDetailsMap.put=" + groupSort);

                                MainActivity.groupDetailBytes.put("" + groupId, newArray);
                                MainActivity.groupDetailLastActiveTime.put("" + groupId, groupSort);

                                byte[] group2 = database2.getGroupData(Constants.account, ""+groupId);
                                if(group2==null){
                                    long result = database2.insertGroup(Constants.account, ""+groupId, newArray, groupSort);
                                    Logger.log("tracelog","insertNoticeGroups result=" + result);
                                }else{
                                    long result = database2.updateGroup(Constants.account, ""+groupId, newArray, groupSort);
                                    Logger.log("tracelog","updateGroups result=" + result);
                                }
                            } else if(t_type[0] == 0x01) {
                                // Only the value 2 marks reunification; that makes the loop stop
                                // right after this field, so any later field, including the group
                                // id, is never read.
                                int reunificationFlag = ByteUtil.bytesToInt(contentBuffer, 0);
                                if(reunificationFlag == 2) {
                                    bInReunification = true;
                                } else {
                                    bInReunification = false;
                                }
                            } else if(t_type[0] == 0x07) {
                                try {
                                    // An 8-byte field is read as a long and any other length as an
                                    // int; a parse error keeps the previous value, "" at first.
                                    if(contentLen == 8) {
                                        long temp_time_long = ByteUtil.byteToLong(contentBuffer);
                                        memberTimestamp = "" + temp_time_long;
                                    } else {
                                        int temp_time_int = ByteUtil.bytesToInt(contentBuffer, 0);
                                        memberTimestamp = "" + temp_time_int;
                                    }
                                    Logger.log("tracelog","groupDetailsMap.put memberTimestamp=" + memberTimestamp+" values="+contentLen);
                                } catch (Exception e) {
                                    // Ignore parsing exceptions
                                }
                            } else if(t_type[0] == 0x08) {
                                // Decoded with the platform default charset; trim strips padding
                                // at either end.
                                memberUrl = new String(contentBuffer);
                                memberUrl = memberUrl.trim();
                                Logger.log("tracelog","memberUrl="+memberUrl);
                            } else if(t_type[0] == 0x23) {
                                // Content is a 4-byte member count followed by 9-byte records made
                                // of an 8-byte user id and 1 type byte. With a count of 2, 18
                                // bytes are copied from offset 4 and the records start at 0 and 9.
                                // Duplicate ids overwrite each other in the map.
                                byte[] countArray = new byte[4];
                                System.arraycopy(contentBuffer, 0, countArray, 0, 4);

                                int memberCount = ByteUtil.bytesToInt(countArray, 0);
                                int fullArrayLen = memberCount * 9;
                                byte[] fullArray = new byte[fullArrayLen];
                                System.arraycopy(contentBuffer, 4, fullArray, 0, fullArrayLen);
                                
                                groupMembers.clear();
                                for (int i = 0; i < memberCount; i++) {
                                    byte[] userIdBytes = new byte[8];
                                    byte[] userTypeBytes = new byte[1];

                                    System.arraycopy(fullArray, i * 9, userIdBytes, 0, 8);
                                    long userId = ByteUtil.byteToLong(userIdBytes);
                                    System.arraycopy(fullArray, i * 9 + 8, userTypeBytes, 0, 1);
                                    
                                    Logger.log("tracelog", "Assignmen userId=" + userId + "userTypeBytes[0]=" + userTypeBytes[0]);
                                    UserInfo member = new UserInfo();
                                    member.setUserId(userId);
                                    // The type byte is stored as both level and age.
                                    member.setLevel(userTypeBytes[0]);
                                    member.setAge(userTypeBytes[0]);
                                    groupMembers.put("" + userId, member);
                                }
                                Logger.log("tracelog", "Reunification Role Assignmen=" + memberCount);
                            }

                            // Fields after the reunification flag are not read
                            if (bInReunification) {
                                break;
                            }
                        }

                        try {
                            // A pending reunification group is handed to MainActivity only when
                            // the current user's shortNum is among the parsed members.
                            // ChatActivity is signalled only when it is in front and showing this
                            // group.
                            if (PendingChatCache.reunificationGroups.get("" + groupId) != null && groupMembers.get("" + Constants.shortNum) != null) {
                                MainActivity.mPendingGroupBundles.put("" + groupId, PendingChatCache.reunificationGroups.get("" + groupId));
                                PendingChatCache.reunificationGroups.remove("" + groupId);

                                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                                    GroupEntity currentGroup2 = ChatActivity.currentGroup2;
                                    if (currentGroup2 != null && currentGroup2.getGroupId() == groupId) {
                                        ChatActivity.messageHandler.sendEmptyMessage(0x3c);
                                    }
                                }

                                if (MainActivity.mainHandler != null) {
                                    MainActivity.mainHandler.sendEmptyMessage(0x1b);
                                }

                                if (NoticeGroupsActivity.noticeHandler != null && Constants.mContext instanceof NoticeGroupsActivity) {
                                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(0x06);
                                }
                                groupMembers.clear();
                            }

                            // groupId is still 0 when the message had no group-id field, so the
                            // path then ends in /0.
                            String savePathStr = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId;
                            String fileName = groupId + ".xml";
                            String oldTimestamp = "";
                            try {
                                if (Constants.mContext != null) {
                                    // The stored timestamp is read only while Constants.mContext
                                    // is set; otherwise it stays "".
                                    SharedPreferences settings = MyApplication.getInstance().getSharedPreferences("group_members_timestamp_" + Constants.account, Context.MODE_PRIVATE);
                                    oldTimestamp = settings.getString("" + groupId, "");
                                }
                            } catch (Exception ex) {
                                // Ignore SharedPreferences exceptions
                            }

                            File fTemp = new File(savePathStr + "/" + fileName);
                            // A download is requested when the file is missing or the timestamps
                            // differ: stored "100" against new "100" skips it, stored "100"
                            // against new "101" fetches it. With both empty and the file present
                            // nothing is fetched.
                            if (!fTemp.exists() || !oldTimestamp.equals("" + memberTimestamp)) {
                                Bundle memberDownloadBundle = new Bundle();
                                memberDownloadBundle.putString("url", memberUrl);
                                memberDownloadBundle.putString("fileName", fileName);
                                memberDownloadBundle.putString("dstPath", savePathStr);
                                memberDownloadBundle.putString("memberTimestamp", memberTimestamp);
                                memberDownloadBundle.putLong("groupId", groupId);

                                // No download is queued while the user is inside this same group
                                // and ChatActivity's handler exists.
                                if (Constants.isInGroup != true || groupId != Constants.inGroupId || ChatActivity.messageHandler == null) {
                                    // A running downloader only gets the bundle added to its
                                    // queue; otherwise a new downloader is started after the
                                    // bundle is queued.
                                    if(GroupMemberDownloader.downloading == true) {
                                        GroupMemberDownloader.memberQueue.add(memberDownloadBundle);
                                    } else {
                                        GroupMemberDownloader.memberQueue.add(memberDownloadBundle);

                                        GroupMemberDownloader offLineDataDownLoadManager = new GroupMemberDownloader();
                                        offLineDataDownLoadManager.startGroupMemberDownload();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        // Ignore parsing exceptions
                    }
                    try {
                        // Runs whether parsing succeeded or failed, so a bad message cannot block
                        // the queue forever.
                        GroupDetailsProcessor.groupDetailsVector.remove(0);
                    } catch (Exception e) {
                        // Ignore removal exceptions
                    }
                }

                // Runs once per drain, after the last queued message.
                new MuteCommandParser().processMuteCommands(NoticeGroupsActivity.groupList);

                if (NoticeGroupsActivity.noticeHandler != null) {
                    NoticeGroupsActivity.noticeHandler.sendEmptyMessage(9);
                }

                // Cleared last, so a call made during the final steps still returns early.
                GroupDetailsProcessor.groupDetailsProcessThreadRunning = false;
            }
        });
    }
}
