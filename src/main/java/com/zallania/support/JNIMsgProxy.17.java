package com.zallania.support;

import android.os.Bundle;
import android.os.Message;
import com.jalsatec.alarm.utils.ByteUtils;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.DeleteNoticeDao;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.GroupListRefresher;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationReleaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationSearchStudentActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.Notice;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;
import listener.ApplyActionListener;
import logging.DebugLog;
import logging.Logger;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JNI消息代理类：处理从 Native 层（核心通信模块）接收到的各类业务回包，
 * 并将其分发给UI层或由上层处理。
 */
public class JNIMsgProxy {

    /** 入群申请监听器列表 */
    public static List<ApplyActionListener> SERVICE_LISTENERS = new ArrayList<>();
    /** 已处理的入群申请记录列表，用于去重 */
    public static List<String> JOININFO_MSGSEQ_LIST = new ArrayList<>();

    /** 标记是否已收到通知组列表响应 */
    public static boolean is_notice_group_list_res = false;
    /** 收到通知组列表响应的时间戳 */
    public static long notice_group_list_res_time = 0;

    /**
     * 处理群组文件编辑响应
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 响应数据
     */
    public void notice_group_files_edit_res(int msgSeq, int len, byte[] byteResult) {
        Logger.log("dev_one", "notice_group_files_edit_res len:" + len + ";data.length:" + byteResult.length + "TipTypeActivity.file_send_seq=" + TipTypeActivity.uploadRequestId + "seq=" + msgSeq);
        // Under isSiyataAlarm this response is only logged.
        if(Constants.isSiyataAlarm) {
            return;
        }

        // 根据消息序列号分发到不同的UI界面
        if (ReunificationOperateActivity.pageIndex == msgSeq) {
            ReunificationOperateActivity.pageIndex = 0;

            // The target screen is chosen from the current Constants.mContext. If that screen has
            // no handler, the response is discarded, since pageIndex is already cleared.
            if (Constants.mContext != null && Constants.mContext instanceof ReunificationReleaseActivity) {
                if (ReunificationReleaseActivity.messageHandler != null) {
                    // The pending task is cancelled only when a handler exists to take the data.
                    TaskHandler.cancelTask(-1046);
                    Message msg = Message.obtain();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putByteArray("data", byteResult);
                    data.putShort("len", (short)len);
                    msg.setData(data);
                    ReunificationReleaseActivity.messageHandler.sendMessage(msg);
                }
            }else if (Constants.mContext != null && Constants.mContext instanceof ReunificationSearchStudentActivity) {
                if (ReunificationSearchStudentActivity.messageHandler != null) {
                    TaskHandler.cancelTask(-1046);
                    Message msg = Message.obtain();
                    msg.what = 10;
                    Bundle data = new Bundle();
                    data.putByteArray("data", byteResult);
                    data.putShort("len", (short)len);
                    msg.setData(data);
                    ReunificationSearchStudentActivity.messageHandler.sendMessage(msg);
                }
            }else {
                if(ReunificationOperateActivity.uiHandler!=null){

                    TaskHandler.cancelTask(-1046);
                    Message msg = Message.obtain();
                    msg.what = 24;
                    Bundle data = new Bundle();
                    data.putByteArray("data", byteResult);
                    data.putShort("len", (short)len);
                    msg.setData(data);
                    ReunificationOperateActivity.uiHandler.sendMessage(msg);
                }
            }
            return;
        }
        // Both upload requests cancel task -1019, but each clears only its own request field.
        if (TipTypeActivity.uploadRequestId == msgSeq) {
            TipTypeActivity.uploadRequestId = 0;
            if (TipTypeActivity.uiHandler != null) {
                TaskHandler.cancelTask(-1019);
                Message msg = Message.obtain();
                msg.what = 9;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                data.putShort("len", (short) len);
                msg.setData(data);
                TipTypeActivity.uiHandler.sendMessage(msg);
            }
        }else if (SubTaskDetailsActivity.uploadResult == msgSeq) {
            SubTaskDetailsActivity.uploadResult = 0;
            if (SubTaskDetailsActivity.handler != null) {
                TaskHandler.cancelTask(-1019);
                Message msg = Message.obtain();
                msg.what = 3;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                data.putShort("len", (short) len);
                msg.setData(data);
                SubTaskDetailsActivity.handler.sendMessage(msg);
            }
        }else if(Constants.mContext != null && Constants.mContext instanceof CreateGroupMainActivity) {
            /*msgSeq不做判断*/
            if (CreateGroupMainActivity.uiHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                data.putShort("len", (short) len);
                msg.setData(data);
                CreateGroupMainActivity.uiHandler.sendMessage(msg);
            }
        }else if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {
            // This branch passes only the data, without len.
            if (CircleEditActivity.messageHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                msg.setData(data);
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        }else if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
            if (CircleEditActivity.messageHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                Bundle data = new Bundle();
                data.putByteArray("data", byteResult);
                msg.setData(data);
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取通知未读数量
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_get_unread_count_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm) {
            return;
        }
        try {
            // trim() strips leading and trailing characters up to U+0020, including NUL padding.
            // Errors in decoding or sending are swallowed.
            String json = new String(byteResult).trim();
            DebugLog.log("dev_two", "NOTICE_GROUP_GET_UNREAD_COUNT_RES json=" + json.trim()+"msgSeq="+msgSeq);
            if (NoticeSender.handler != null) {
                Message Message_case = new Message();
                Message_case.what = 38;
                Message_case.getData().putSerializable("data", json);
                NoticeSender.handler.sendMessage(Message_case);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 处理群组详细信息查询响应
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 响应数据
     */
    public void notice_group_info_get_res(final int msgSeq, final int len, final byte[] byteResult) {

        if(Constants.isSiyataAlarm){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("msgSeq", msgSeq);
        bundle.putByteArray("data", byteResult);
        bundle.putInt("len", len);

        // Responses are appended to a shared queue. A new NoticeGroupInfoHandler starts only when
        // none is processing, so bundles that arrive mid-run are left to the running one.
        NoticeGroupInfoHandler.pendingMessages.add(bundle);
        if (!NoticeGroupInfoHandler.processing) {
            NoticeGroupInfoHandler task = new NoticeGroupInfoHandler();
            task.processQueue();
        }
    }

    /**
     * 【核心业务】处理收到的入群申请通知
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 入群申请信息数据
     */
    public void notice_group_join_apply_info(int msgSeq, int len, byte[] byteResult) {
        Logger.log("JNIMsgProxy", "notice_group_join_apply_info msgSeq=" + msgSeq+";len="+len);

        if(Constants.isSiyataAlarm){
            return;
        }
        // A msgSeq already in the list is dropped without notifying anyone. The list is trimmed
        // only on such a hit: past 200 entries, the oldest 100 go, e.g. 201 leaves 101.
        if(JOININFO_MSGSEQ_LIST.contains(""+msgSeq)){
            if(JOININFO_MSGSEQ_LIST.size()>200){
                for (int i = 0; i < 100; i++) {
                    JOININFO_MSGSEQ_LIST.remove(0);
                }
            }
            return;
        }

        Logger.log("JNIMsgProxy", "notice_group_join_apply_info len2=" + len);
        Notice notice = new Notice();
        // With no payload or fewer than 2 bytes, the notice stays empty but is still passed to the
        // listeners or the DAO below.
        if (len > 0 && byteResult != null && byteResult.length >= 2) {
            int seq = 0;
            int rind = 2;
            // 读取TLV数量
            byte[] seqdata1 = new byte[2];
            System.arraycopy(byteResult, 0, seqdata1, 0, 2);
            seq = ByteUtil.bytesToShort(seqdata1, 0);
            if (seq > 0) {
                int applyId = 0;
                long groupId = 0;
                for (int i = 0; i < seq; i++) {
                    // A TLV header needs 3 bytes, 1 for type and 2 for length. The loop stops once
                    // fewer remain: with a 10-byte buffer, rind 8 is over 7 and ends the loop.
                    if (rind > byteResult.length - 3) {
                        break;
                    }
                    //tlv类型
                    byte[] byseq = new byte[1];
                    System.arraycopy(byteResult, rind, byseq, 0, 1);
                    //value的value长度
                    rind += 1;
                    byte[] bylen = new byte[2];
                    System.arraycopy(byteResult, rind, bylen, 0, 2);
                    int lenvalue = ByteUtil.bytesToShort(bylen, 0);

                    rind += 2;
                    // The length is checked against the bytes left before copying, so arraycopy
                    // cannot read past the buffer. A negative or oversized length ends parsing,
                    // and the fields read so far are kept.
                    if (lenvalue < 0 || lenvalue > byteResult.length - rind) {
                        break;
                    }
                    //value消息内容
                    byte[] byvalue = new byte[lenvalue];
                    System.arraycopy(byteResult, rind, byvalue, 0, lenvalue);

                    rind += lenvalue;
                    Logger.log("dev_two", "notice_group_join_apply_info seq=" + byseq[0] + "length=" + lenvalue);
                    // A zero-length value moves rind past the header but sets no field.
                    if (lenvalue > 0) {
                        switch (byseq[0]) {
                            case 1:
                                //群组号码id
                                groupId = ByteUtil.bytesToLong(byvalue, 0);
                                notice.setGroupId(groupId);
                                DebugLog.log("notice_group_join_apply_info", "groupId=" + groupId);

                                break;
                            case 2:
                                //申请id
                                applyId = ByteUtil.bytesToInt(byvalue, 0);
                                notice.setApplyId(applyId);
                                break;
                            case 3:
                                //申请者名
                                String applyUserName = ByteUtil.getStringFromByteArray(byvalue, 0, lenvalue);
                                notice.setApplyUserName(applyUserName);
                                break;
                            case 4:
                                //申请标志
                                byte operateResult = byvalue[0];
                                Logger.log("JNIMsgProxy", "applyFlag:" + operateResult);
                                notice.setApplyFlag(operateResult);
                                break;
                        }
                    }
                    // 记录已处理的申请，用于去重
                    String msgSeqStr = "" + groupId + "_" + applyId;
                    JOININFO_MSGSEQ_LIST.add(msgSeqStr);
                }
            }
        }

        // Registered listeners take the notice instead of the database. The DAO saves or deletes
        // only when no listener exists. Flags other than apply, cancel or rejected are neither
        // saved nor deleted.
        if (SERVICE_LISTENERS.size() > 0) {
            for (ApplyActionListener lis : SERVICE_LISTENERS) {
                lis.onJoinApplyInfo(notice);
            }
        } else {
            if (notice.getApplyFlag() == Constants.FLAG_JOIN_APPLY) {
                ApplyDao applyDao = new ApplyDao();
                // A newly saved application always starts with status 0.
                notice.setStatus((byte) 0);
                applyDao.save(notice);
            } else if (notice.getApplyFlag() == Constants.FLAG_JOIN_CANCEL || notice.getApplyFlag() == Constants.FLAG_JOIN_REJECTED) {
                // 如果是取消或被拒绝，删除群组申请
                ApplyDao applyDao = new ApplyDao();
                applyDao.delete(notice);
            }
        }
        // The main screen is signalled for every notice not dropped above, whatever its flag.
        if (MainActivity.mainHandler != null) {
            MainActivity.mainHandler.sendEmptyMessage(30);
        }

    }

    /**
     * 处理获取入群申请列表的响应
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_join_apply_list_res(int msgSeq, int len, byte[] byteResult) {
        Logger.log("dev_two", "notice_group_join_apply_list_res seq=" + msgSeq + "len=" + len);
        if(Constants.isSiyataAlarm){
            return;
        }

        // Empty responses are not queued at all.
        if (len > 0) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", byteResult);
            JoinApplyListTask.pendingQueue.add(bundle);
            // Same pattern as the group-info queue: only one JoinApplyListTask drains pendingQueue
            // at a time.
            if (!JoinApplyListTask.running) {
                JoinApplyListTask task = new JoinApplyListTask();
                task.startProcessing();
            }
        }
    }

    /**
     * 处理入群申请操作结果通知
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_join_apply_result_info_res(int msgSeq, int len, byte[] byteResult) {
        Logger.log("JNIMsgProxy", "notice_group_join_apply_result_info_res:seq:" + msgSeq);
        if(Constants.isSiyataAlarm){
            return;
        }

        // If no type-1 TLV with a value is found, the screen receives 2.
        int operateResult=2;
        if (len > 0 && byteResult != null && byteResult.length >= 2) {
            int seq = 0;
            int rind = 2;
            byte[] seqdata1 = new byte[2];
            System.arraycopy(byteResult, 0, seqdata1, 0, 2);
            seq = ByteUtil.bytesToShort(seqdata1, 0);
            if (seq > 0) {
                for (int i = 0; i < seq; i++) {
                    if (rind > byteResult.length - 3) {
                        break;
                    }
                    //tlv类型
                    byte[] byseq = new byte[1];
                    System.arraycopy(byteResult, rind, byseq, 0, 1);
                    //value的value长度
                    rind += 1;
                    byte[] bylen = new byte[2];
                    System.arraycopy(byteResult, rind, bylen, 0, 2);
                    int lenvalue = ByteUtil.bytesToShort(bylen, 0);

                    rind += 2;
                    if (lenvalue < 0 || lenvalue > byteResult.length - rind) {
                        break;
                    }
                    //value消息内容
                    byte[] byvalue = new byte[lenvalue];
                    System.arraycopy(byteResult, rind, byvalue, 0, lenvalue);

                    rind += lenvalue;
                    if (lenvalue > 0) {
                        switch (byseq[0]) {
                            case 1:
                                //操作结果
                                operateResult = ByteUtil.bytesToInt(byvalue, 0);
                                Logger.log("JNIMsgProxy", "notice_group_join_apply_result_info_res,operateResult:" + operateResult);
                                break;
                        }
                    }
                }
            }
        }
        // The screen is notified even when the payload is empty or unparsable, with the default
        // result.
        if (NotificationCenterActivity.messageHandler != null){
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putInt("msgSeq", msgSeq);
            bundle.putInt("result", operateResult);
            msg.setData(bundle);
            msg.what = 2;
            NotificationCenterActivity.messageHandler.sendMessage(msg);
        }

    }

    /**
     * 【核心业务】处理从服务器拉取的群组列表
     * @param msgSeq 消息序列号
     * @param len 数据长度
     * @param byteResult 群组列表数据
     */
    public void notice_group_list_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm){
            final List<Long> grouplist = new ArrayList<>();
            try {
                byte[] senddata1 = new byte[2];
                //读取数据
                System.arraycopy(byteResult, 0, senddata1, 0, 2);
                // The count is read unsigned, so it ranges from 0 to 65535.
                int intvalue = ByteUtils.readUnsignedShort(senddata1,0);

                byte[] byseq = new byte[1];
                byte[] bylen = new byte[2];
                int rindex = 2;
                int lenvalue = 0;
                byte[] byvalue;
                // 操作结果不为1时停止解析
                boolean failed=false;

                if(intvalue>0){
                    for (int i=0;i<intvalue;i++){
                        if (failed)
                            break;
                        System.arraycopy(byteResult, rindex, byseq, 0, 1);
                        rindex += 1;
                        System.arraycopy(byteResult, rindex, bylen, 0, 2);
                        lenvalue = ByteUtils.readUnsignedShort(bylen, 0);
                        byvalue = new byte[lenvalue];
                        rindex += 2;
                        System.arraycopy(byteResult, rindex, byvalue, 0, lenvalue);
                        rindex += lenvalue;
                        Logger.log("dev_two", "seq=" + byseq[0] + "len=" + lenvalue);

                        switch (byseq[0]) {
                            case 1:
                                //操作结果
                                byte operationResult = byvalue[0];
                                Logger.log("dev_two", "group_list result=" + operationResult);
                                // The result TLV must come before the group records, because a
                                // result of 1 clears the cache. If it came after them, it would
                                // wipe the names just added. Any other result sets failed, and
                                // parsing stops at the next TLV.
                                if(operationResult==1){
                                    DeviceInfo.settingsCache.clear();
                                }else {
                                    failed=true;
                                }
                                break;
                            case 2:

                                // A type-2 value is a fixed 92-byte record: id 8 bytes at offset
                                // 0, name 64 at 8, creator type 1 at 72, creator short number 8 at
                                // 73, parent type 1 at 81, group type 1 at 82, update time 8 at 83
                                // and role 1 at 91. A shorter record throws inside the inner try,
                                // so only that group is skipped and parsing goes on.
                                byte[] senddata = new byte[8];
                                byte[] byteGroupName = new byte[64];// 群组名称;
                                byte[] byteCreaterType = new byte[1]; // 创建者类型（1B）;
                                byte[] byteCreaterShortNumber = new byte[8]; // 创建者短号（8B）;
                                byte[] byteParentType = new byte[1]; // 父群组类型（1B）;
                                byte[] byteGroupType = new byte[1]; // 群组类型（1B）;
                                byte[] byteUpdateTime = new byte[8];
                                byte[] byteMyRole = new byte[1];

                                try{

                                    // 提取群组id（8字节）
                                    System.arraycopy(byvalue, 0, senddata, 0, 8);

                                    System.arraycopy(byvalue, 8, byteGroupName, 0, 64);
                                    System.arraycopy(byvalue, 72, byteCreaterType, 0, 1);
                                    System.arraycopy(byvalue, 73, byteCreaterShortNumber, 0, 8);
                                    System.arraycopy(byvalue, 81, byteParentType, 0, 1);
                                    System.arraycopy(byvalue, 82, byteGroupType, 0, 1);
                                    System.arraycopy(byvalue, 83, byteUpdateTime, 0, 8);
                                    System.arraycopy(byvalue, 91, byteMyRole, 0, 1);

                                    long groupId = ByteUtils.readLong(senddata, 0);
                                    String groupName = ByteUtils.readString(byteGroupName, 0, byteGroupName.length);
                                    byte groupCreaterType = byteCreaterType[0];
                                    long groupCreaterShortNum = ByteUtils.readLong(byteCreaterShortNumber, 0);
                                    byte groupParentType = byteParentType[0];
                                    byte groupType = byteGroupType[0];
                                    long groupUpdateTime = ByteUtils.bytesToLong(byteUpdateTime);
                                    byte groupMyRole = byteMyRole[0];

                                    DeviceInfo.settingsCache.put(groupId+"",groupName);
                                    grouplist.add(groupId);

                                    Logger.log("dev_one","groupId:"+groupId+";groupName:"+groupName
                                            +";groupCreaterType:"+groupCreaterType+";createrShortNum:"+groupCreaterShortNum+";groupParentType:"
                                            +groupParentType+";groupType:"+groupType+";groupUpdateTime:"+groupUpdateTime+";groupMyRole:"+groupMyRole);

                                } catch (Exception e) {
                                    DebugLog.log("dev_two", "groupList_res seq=2 error"+e.toString());
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("dev_two","error groupslist 653 e="+e.getMessage());
            }


            // Three requests go out per collected group. The two later ones each have their own
            // try, so a failure in one does not stop the others or the next group.
            for (int i = 0; i < grouplist.size(); i++) {

                JniRequestSender.requestGroupData(grouplist.get(i),100,0);

                try {
                    JSONObject json = new JSONObject();
                    json.put("group_id",grouplist.get(i));
                    json.put("app_version_code",330);
                    JniRequestSender.sendGroupRequest(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JniRequestSender.requestGroupInfo(grouplist.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }


        Logger.log("dev_one", "notice_group_list_res_len:" + len + "msgSeq=" + msgSeq);

        // The flag and time are set for every response outside isSiyataAlarm, before the sequence
        // check.
        is_notice_group_list_res = true;
        notice_group_list_res_time = System.currentTimeMillis();
        // A response to a sequence recorded in NoticeSender.groupListRequestSeqs goes only to
        // TipTypeActivity. It is delivered only when that screen is current and lastRequestId
        // matches; otherwise it is dropped. Other responses go to the GroupListRefresher queue.
        if (NoticeSender.groupListRequestSeqs.contains("" + msgSeq)) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof TipTypeActivity
                    && TipTypeActivity.lastRequestId == msgSeq) {
                if (TipTypeActivity.uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 7;
                    msg.getData().putShort("len", (short)len);
                    msg.getData().putByteArray("data", byteResult);
                    TipTypeActivity.uiHandler.sendMessage(msg);
                }
            } else {
                int lastRequestId = TipTypeActivity.lastRequestId;
            }
            return;
        } else {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", byteResult);
            GroupListRefresher.pendingBundles.add(bundle);
            // Only one refresher drains pendingBundles at a time; later bundles wait in that
            // queue.
            if (!GroupListRefresher.refreshing) {
                GroupListRefresher refresher = new GroupListRefresher();
                refresher.startRefresh();
            }
        }
    }

    /**
     * 处理群组成员编辑的响应
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_member_edit_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm){
            return;
        }
        Logger.log("dev_two", "notice_group_member_edit_res");
        // Only the create-group and circle-edit screens receive this response; on any other screen
        // it is ignored.
        if (Constants.mContext != null && Constants.mContext instanceof CreateGroupMainActivity) {
            if (CreateGroupMainActivity.uiHandler != null) {
                Message msg = new Message();
                msg.getData().putInt("len", len);
                msg.getData().putByteArray("data", byteResult);
                msg.getData().putInt("msgSeq", msgSeq);
                msg.what = 10;
                CreateGroupMainActivity.uiHandler.sendMessage(msg);
            }
        } else if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {
            if (CircleEditActivity.messageHandler != null) {
                Message msg = new Message();
                msg.getData().putInt("len", len);
                msg.getData().putByteArray("data", byteResult);
                msg.getData().putInt("msgSeq", msgSeq);
                msg.what = 13;
                CircleEditActivity.messageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理删除消息的响应
     * @param msgSeq
     * @param len
     * @param byteResult
     */
    public void notice_group_message_delete_res(int msgSeq, int len, byte[] byteResult) {
        if(Constants.isSiyataAlarm){
            return;
        }
        // The bytes are decoded with the platform default charset.
        final String json = new String(byteResult);
        Logger.log("dev_two", "NOTICE_GROUP_ALERT_READED_STATE_SET_RES data=" + json);
        // Parsing and deletion run on the login thread pool, not the calling thread. JSON or
        // database errors are swallowed there.
        LoginActivity.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jb = new JSONObject(json);
                    int result = jb.getInt("result");
                    // Notices are deleted only when result is 1. An empty delete_notice_ids array
                    // passes an empty list.
                    if (result == 1) {
                        long group_id = jb.getLong("group_id");
                        JSONArray jsonNoticeIds = jb.getJSONArray("delete_notice_ids");
                        List<Long> ids = new ArrayList<>();
                        for (int i = 0; i < jsonNoticeIds.length(); i++) {
                            ids.add(jsonNoticeIds.getLong(i));
                        }
                        DeleteNoticeDao deleteNoticeDao = new DeleteNoticeDao();
                        deleteNoticeDao.deleteNotices(1,group_id,ids,0);

                    }
                } catch (Exception e) {
                }
            }
        });
    }

}
