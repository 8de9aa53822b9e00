package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.view.textservice.SpellCheckerSession;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.NoticeMember;
import com.zallania.android.mobile_emergency.app.service.NoticeService;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.sipjni.SipGlobals;
import logging.Logger;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {

    public static String groupId = "";
    public static List<NoticeMember> allMembers = new ArrayList<NoticeMember>();
    public static boolean isSpecialNotice = false;
    public static int groupType = 0;
    InternalNotice currentNotice;
    MediaMessage attachment;
    TextView hintView;
    PullToRefreshListView noticeListView;
    EditText contentEdit;
    ReceiveInternalNoticeAdapter noticeAdapter;
    final int codeSendVideo;
    boolean hasMore;
    long lastClickTime2;
    List<InternalNotice> notices;
    String draftText;
    int atCount;

    public void sendNotice(int type,String promptText,String remark) {
        Logger.d("NoticeSend", "info=" + remark);
        int length = 0;
        if(remark!=null && !remark.trim().equals("")) {
            length = remark.trim().getBytes().length;
        }
        // The limit counts bytes of the trimmed remark in the default charset, not characters. A
        // null or blank remark counts as 0.
        if (length > 200) {
            Toast.makeText(this,R.string.ORGNOTICE_emergency_str155, Toast.LENGTH_SHORT).show();
            return;
        }
        // Type 4 carries only text, so it needs a non-empty remark.
        if (length == 0 && type == 4) {
            Toast.makeText(this,R.string.ORGNOTICE_emergency_str156, Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            byte[] pictureEnd = attachment.getData();
            // The attachment block is a length prefix from int2byte followed by the raw data. If
            // attachment is null, the outer catch logs the exception, no notice is stored, and the
            // input is still cleared below.
            byte[] sdcardUrlLen = ByteUtil.int2byte(pictureEnd.length);
            int attachmentLen2 = sdcardUrlLen.length + pictureEnd.length;
            byte[] picture = new byte[attachmentLen2];

            System.arraycopy(sdcardUrlLen, 0, picture, 0, sdcardUrlLen.length);
            System.arraycopy(pictureEnd, 0, picture, sdcardUrlLen.length, pictureEnd.length);

            // layout: remark length, remark, 1, attachment (length + data), 0
            byte[] all = new byte[4 + length + 4 + attachmentLen2 + 4];
            // Worked example: a 2-byte remark and a 10-byte attachment give a 14-byte attachment
            // block, so all is 4+2+4+14+4 = 28 bytes.
            byte[] remarkBuffer1 = ByteUtil.int2byte(length);

            System.arraycopy(remarkBuffer1, 0, all, 0, 4);
            byte[] remarkBuffer = remark.trim().getBytes();
            System.arraycopy(remarkBuffer, 0, all, 4, length);

            remarkBuffer1 = ByteUtil.int2byte(1);
            System.arraycopy(remarkBuffer1, 0, all, 4 + length, 4);
            int tempInt = 4 + length + 4;
            System.arraycopy(picture, 0, all, tempInt, attachmentLen2);
            tempInt = tempInt + attachmentLen2;

            remarkBuffer1 = ByteUtil.int2byte(0);
            System.arraycopy(remarkBuffer1, 0, all, tempInt, remarkBuffer1.length);

            SipGlobals.sharedText = "InternalNoticeActiviy";

            currentNotice = new InternalNotice();
            currentNotice.setRead(false);
            currentNotice.setSpecialNotice(isSpecialNotice);
            try{
                // If groupId is not numeric, the group id is left unset.
                currentNotice.setGroupId(Integer.parseInt(groupId));
            } catch (Exception e){
            }
            NoticeService inDao = new NoticeService();
            double num = inDao.getMaxRandomId();
            // This stays 0.0001 above the largest stored random id.
            double r = num+0.0001;
            Logger.d("NoticeSend", "randomId=" + r);
            if(notices.size()>0){
                currentNotice.setRandomId(r);
            } else {
                currentNotice.setRandomId(r);
            }

            currentNotice.setSenderId(""+BusinessLoginActivity.userId);
            currentNotice.setContent(remark);
            // The send time is stored in seconds.
            currentNotice.setSendTime(System.currentTimeMillis() / 1000);
            currentNotice.setType(type);
            // The cast keeps only the low 32 bits of the milliseconds, so this prefix can be
            // negative.
            currentNotice.setSystemId(((int)System.currentTimeMillis())+remark);
            // For every type except 4, promptText is stored as the file path.
            if(type != 4) {
                currentNotice.setFilePath(promptText);
            }
            currentNotice.setMine(true);
            currentNotice.setStatus(1);
            Logger.d("NoticeSend", "isSpecialNotice=" + isSpecialNotice);
            if(isSpecialNotice) {
                List<Long> revs = new ArrayList<Long>();
                List<byte[]> allRevs = new ArrayList<byte[]>();

                Logger.d("NoticeSend", "groupType=" + groupType);
                // Receiver lists are built only for group type 1. Other types leave them unset.
                if(groupType == 1){
                    List<byte[]> revs2 = new ArrayList<byte[]>();
                    String allName = "";
                    for(int i = 0; i< allMembers.size(); i++){
                        if(allMembers.get(i).isChecked()){
                            String emergencyName=""  ;
                            try {
                                  emergencyName=allMembers.get(i).getName()  ;
                            }catch (Exception e){ }
                            Logger.d("NoticeSend", "choosed");
                            long mId = 0l;
                            try {
                                // A user id that cannot be parsed becomes 0 and is still added as
                                // a receiver.
                                mId = Long.parseLong(allMembers.get(i).getUserId());
                            } catch (Exception e){
                            }
                            // The current user is still added to the receiver ids but is left out
                            // of the displayed names.
                            if(!(""+mId).equals(BusinessLoginActivity.userId)){
                                if(allName.equals("")){
                                    allName ="" + emergencyName;
                                } else{
                                    allName +=","+emergencyName;
                                }
                            }

                            revs.add(mId);
                            byte[] b = ByteUtil.longToByte(mId);
                            allRevs.add(b);
                            revs2.add(b);
                        }

                    }

                    currentNotice.setReceiverNames(allName);

                    // If no member is checked, lastClickTime2 is used as the single receiver's
                    // user id. It is reset to 0 so it applies to one send only.
                    if(revs.size() ==0){
                        if(lastClickTime2 !=0) {

                            try{
                                for (int i = 0; i < allMembers.size(); i++) {
                                    if (allMembers.get(i).getUserId().equals(String.valueOf(lastClickTime2))) {
                                        allName=allMembers.get(i).getName();
                                        currentNotice.setReceiverNames(allName);
                                        break;
                                    }
                                }
                            }catch (Exception e){
                            }

                            byte[] b2 = ByteUtil.longToByte(lastClickTime2);
                            revs.add(lastClickTime2);
                            allRevs.add(b2);
                            revs2.add(b2);
                            lastClickTime2 = 0;
                            // The -1 marker goes into revs and revs2 but not into allRevs, so it
                            // is counted in the receiver data.
                            if(hasMore){
                                hasMore = false;
                                revs.add((long)-1);
                                revs2.add(ByteUtil.longToByte(-1L));
                            }
                        }
                    }
                    Logger.d("NoticeSend", "groupType revs.szie="+revs.size());
                    currentNotice.setReceiverIds(revs);

                    // Each receiver takes 8 bytes in order, so three receivers give 24 bytes.
                    byte[] rev = new byte[revs2.size() * 8];
                    for (int i = 0; i < revs2.size(); i++) {
                        System.arraycopy(revs2.get(i), 0, rev,
                                i * 8, 8);
                    }
                    currentNotice.setReceiverData(rev);
                }
            }

            notices.add(currentNotice);

            inDao.addNotice(currentNotice, isSpecialNotice);

            currentNotice = null;

            if(noticeAdapter!=null){
                noticeAdapter.notifyDataSetChanged();
            }

            if(noticeListView!=null){
                // This scrolls to the end so the new notice is visible.
                noticeListView.setSelection(noticeAdapter.getCount());
            }

        }catch (Exception e){
            Logger.d("NoticeSend", "sendBtn e="+e.getMessage()+e.toString());
        }

        try {
            // After a send that used mentions, the checked flags are cleared so the next send does
            // not reuse that selection.
            if (atCount > 0) {
                atCount = 0;
                draftText = "";
                for (int i = 0; i < allMembers.size(); i++) {
                    allMembers.get(i).setChecked(false);
                }
                contentEdit.setText("");
            } else {
                contentEdit.setText("");
            }
            if(isSpecialNotice &&groupType == 1){
                // The hint appears only for a special type-1 group whose attachment has an empty
                // remark.
                if(attachment!=null && attachment.getRemark().equals("")) {
                    hintView.setText(getString(R.string.include_chat_bottom_str1));
                } else {
                    hintView.setText("");
                }
            } else {
                hintView.setText("");
            }
        } catch (Exception e) {
        }
    }

}
