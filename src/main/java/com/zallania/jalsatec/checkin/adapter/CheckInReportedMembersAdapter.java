/*
 * Binds check-in events into rows for members who reported, with name, report time, an optional
 * comment, who reported on their behalf, and two action icons. Mode 1 hides both icons. Otherwise
 * the re-report icon posts message 12 to ManagerCheckInActivity.checkInHandler, and the chat
 * icon's visibility depends on the static ChatActivity.currentGroup2. Tapping chat first finishes
 * and unregisters every activity in Constants.activities outside a fixed set of screens, then
 * posts message 138 to ChatActivity.messageHandler if that handler exists. Both messages carry a
 * UserInfo under the "userEntity" key.
 */
package com.zallania.jalsatec.checkin.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.MyiPassWebViewActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.activity.ManagerCheckInActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

import model.CheckInEvent;

import logging.DebugLog;

public class CheckInReportedMembersAdapter extends BaseAdapter {
    List<CheckInEvent> members;
    Context context;
    /**
     * 1 hides the chat and re-report icons; any other value shows the re-report icon.
     */
    int mode ;
    public CheckInReportedMembersAdapter(List<CheckInEvent>members , Context context ,int mode) {
        this.members = members;
        this.context = context;
        this.mode = mode;
    }
    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item or id here; the click handlers capture the event directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckInEvent event = members.get(position);
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.check_in_reported_members_adapter_item,null);
        }
        ImageView imgRereport = (ImageView) ViewCacheUtils.findViewCached(convertView,R.id.img_rereport);
        TextView tvReportByInfo = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_report_by_info);
        TextView tvName = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_name);
        TextView tvTime = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_time);
        TextView tvComment = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_comment);
        ImageView imgChat = (ImageView) ViewCacheUtils.findViewCached(convertView,R.id.img_chat);
        tvName.setText(event.getUserName());
        tvTime.setText(DateFormatUtils.timeMillisFormat(context,event.getReportTime()));
        tvComment.setText(context.getString(R.string.CheckInReportedMemberAdapter_str1)+" "+event.getComment());
        tvTime.setVisibility(View.VISIBLE);
        // A comment that is empty or only whitespace hides the line; any other comment is shown
        // after the CheckInReportedMemberAdapter_str1 label.
        if(!event.getComment().trim().equals("")){
            tvComment.setText(context.getString(R.string.CheckInReportedMemberAdapter_str1)+" "+event.getComment());
            tvComment.setVisibility(View.VISIBLE);
        }else {
            tvComment.setVisibility(View.GONE);
        }
        boolean groupZero;
        // groupZero is true when there is no current group, or it has no parent id or parent name.
        // Any exception while reading these is treated the same way, so the icon logic below falls
        // back to the no-parent case.
        try {
            groupZero = ChatActivity.currentGroup2 == null
                    || ChatActivity.currentGroup2.getParentId() == 0
                    || ChatActivity.currentGroup2.getParentName() == null
                    || ChatActivity.currentGroup2.getParentName().equals("");
        }catch (Exception e){
            groupZero = true;
        }
        // The chat icon is hidden for the Constants.shortNum user, for groups with a parent, in
        // mode 1, or when the member already has messages. Otherwise it shows only when the
        // current group has no chat restriction (empty, as ChooseChatMemberActivity reads it).
        if (event.getUserId() == Constants.shortNum || !groupZero || mode == 1 || event.getMessageCount() != 0) {
            imgChat.setVisibility(View.GONE);
        }else{
            if(ChatActivity.currentGroup2!=null &&  ChatActivity.currentGroup2.getChatRestriction().equals("")){
                imgChat.setVisibility(View.VISIBLE);
            }else{
                imgChat.setVisibility(View.GONE);
            }
        }
        // The "reported by" line shows only when someone other than the member reported. For
        // example, a member with id 7 whose event has reportById 9 and a non-empty reportByName
        // gets the line.
        if(!event.getReportByName().equals("") && event.getReportById()!=event.getUserId()){
            tvReportByInfo.setVisibility(View.VISIBLE);
            tvReportByInfo.setText(context.getString(R.string.CheckInReportedMembersActivity_str4)
                    +" "+event.getReportByName()
            );
        }else {
            tvReportByInfo.setVisibility(View.GONE);
        }
        if(mode==1){
            imgRereport.setVisibility(View.GONE);
        }else{
            imgRereport.setVisibility(View.VISIBLE);
        }
        // Listeners are reattached on every bind so a recycled row acts on the event now at its
        // position.
        imgRereport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg=new Message();
                msg.what=12;
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(event.getUserId());
                userInfo.setUserName(event.getUserName());
                userInfo.setMessageCount(event.getMessageCount());
                // The reporter's name travels in the UserInfo pinyin field, alongside the member's
                // id, name and message count.
                userInfo.setPinyin(event.getReportByName());
                msg.getData().putSerializable("userEntity",userInfo);
                // Goes to the static handler on ManagerCheckInActivity, which must be set before
                // this icon is tapped.
                ManagerCheckInActivity.checkInHandler.sendMessage(msg);
            }
        });
        imgChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before any activity is closed or the chat handler is messaged.
                ChatActivity.checkInPending=false;
                // close every activity that is not a main screen or the chat before opening the chat
                for(int i=0;i<Constants.activities.size();i++){
                    if(!Constants.activities.get(i).getClass().getName().equals(MainActivity.class.getName())
                            &&!Constants.activities.get(i).getClass().getName().equals(NoticeGroupsActivity.class.getName())
                            &&!Constants.activities.get(i).getClass().getName().equals(MeActivity.class.getName())
                            &&!Constants.activities.get(i).getClass().getName().equals(FastAlertActivity.class.getName())
                            &&!Constants.activities.get(i).getClass().getName().equals(BusinessMainActivity.class.getName())
                            &&!Constants.activities.get(i).getClass().getName().equals(ChatActivity.class.getName())
                            &&!Constants.activities.get(i).getClass().getName().equals(MyiPassWebViewActivity.class.getName())
                    ){
                        DebugLog.debug("jdoe","remove getClassName()"+ Constants.activities.get(i).getClass().getName());
                        // An activity that is already finishing is only dropped from the list.
                        // Otherwise it is finished first; in both cases it is removed.
                        if(!Constants.activities.get(i).isFinishing()){
                            Constants.activities.get(i).finish();
                            Constants.activities.remove(i);
                        }else{
                            Constants.activities.remove(i);
                        }
                        // Removal shifts the next activity into index i, so stepping back makes
                        // the loop examine it instead of skipping it.
                        i--;
                    }
                }
                // If no chat handler exists, nothing is sent, though the activities above have
                // already been closed.
                if (ChatActivity.messageHandler != null) {
                    Message msg = new Message();
                    msg.what = 138;

                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserName(event.getUserName());
                    userInfo.setUserId(event.getUserId());
                    userInfo.setMessageCount(event.getMessageCount());
                    msg.getData().putSerializable("userEntity", userInfo);
                    ChatActivity.messageHandler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }
}
