package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class ChooseChatMembersAdapter extends BaseAdapter {
    List<UserInfo> members=new ArrayList<UserInfo>();
    Context context;

    public ChooseChatMembersAdapter(Context context,List<UserInfo> members){
        this.context=context;
        this.members=members;
    }


    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members!=null?members.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        return members!=null?i:0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatMemberViewHolder holder=null;
        if(view==null){
            holder=new ChatMemberViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.choose_chatmembers_adapter_item,null);
            holder.nameView=(TextView)view.findViewById(R.id.tv_at_member_name);
            holder.chatLayout=(RelativeLayout)view.findViewById(R.id.lay_chat_to);
            holder.newCountView=(TextView)view.findViewById(R.id.tv_new);
            holder.panicImage=(ImageView)view.findViewById(R.id.img_panic);
            holder.lastMessageView=(TextView)view.findViewById(R.id.tv_last_message_content);
            holder.splitView=view.findViewById(R.id.split_view);
            holder.splitLineView=view.findViewById(R.id.split_line_view);
            holder.alertImage=(ImageView)view.findViewById(R.id.img_alert);
            view.setTag(holder);
        }else{
            holder=(ChatMemberViewHolder)view.getTag();
        }
        holder.alertImage.setVisibility(View.GONE);
        holder.newCountView.setVisibility(View.GONE);
        holder.panicImage.setVisibility(View.GONE);
        holder.splitView.setVisibility(View.GONE);
        holder.splitLineView.setVisibility(View.GONE);

        UserInfo user=members.get(i);
        holder.lastMessageView.setVisibility(View.GONE);
        ConcurrentHashMap<String, LocationReport > panicMap=MainActivity.groupPanicMap.get(""+ChatActivity.currentGroup.getGroupId());
        boolean isPanicMember = false;
        if(panicMap!=null){
            for (String key : panicMap.keySet()) {
                if (panicMap.get(key).getDuration() == user.getUserId()) {
                    isPanicMember=true;
                    break;
                }

            }
        }

        if(isPanicMember){
            holder.panicImage.setVisibility(View.VISIBLE);
        }

        ConcurrentHashMap<String, Alert > alertMap=MainActivity.groupAlertMap.get(""+ChatActivity.currentGroup.getGroupId());
        boolean isAlertMember = false;
        try {
            if(alertMap!=null){
                for (String key : alertMap.keySet()) {
                    if(alertMap.get(key).getPhone().equals(""+user.getUserId())){
                        isAlertMember=true;
                        break;
                    }

                }
            }
        } catch (Exception e) {

        }
        if(isAlertMember){
            holder.alertImage.setVisibility(View.VISIBLE);
        }

        if(user.getUserId()==-1){
            holder.nameView.setText(""+user.getUserName());
            holder.splitView.setVisibility(View.VISIBLE);
        }else if(user.getUserId()==-2){
            holder.nameView.setText(""+user.getUserName());
            holder.splitView.setVisibility(View.VISIBLE);
        }else{
            holder.nameView.setText(""+user.getUserName());
            if(user.getUserName()==null||user.getUserName().equals("")){
                holder.nameView.setText(""+user.getUserId());
            }
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            if(panicMap==null&&alertMap==null){
                holder.splitLineView.setVisibility(View.VISIBLE);
            }else{
                boolean isNextPanic = false;
                boolean isNextAlert = false;
                try {


                    if(i>=1){
                        if(!((i+1)>members.size()-1)){
                            UserInfo nextUser=members.get(i+1);
                            if(panicMap!=null){
                                for (String key : panicMap.keySet()) {
                                    if (panicMap.get(key).getDuration() == nextUser.getUserId()) {
                                        isNextPanic=true;
                                        break;
                                    }

                                }
                            }
                            if(alertMap!=null){
                                for (String key : alertMap.keySet()) {
                                    if(alertMap.get(key).getPhone().equals(""+nextUser.getUserId())){
                                        isNextAlert=true;
                                        break;
                                    }

                                }
                            }
                        }

                    }
                } catch (Exception e) {

                }
                if(!isNextPanic&&!isNextAlert){
                    if(isPanicMember||isAlertMember){
                        if(i!=members.size()-1){
                            holder.splitView.setVisibility(View.VISIBLE);
                        }else{
                            holder.splitView.setVisibility(View.GONE);
                            holder.splitLineView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        holder.splitView.setVisibility(View.GONE);
                        holder.splitLineView.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.splitView.setVisibility(View.GONE);
                    holder.splitLineView.setVisibility(View.VISIBLE);
                }

            }


        }
        SharedPreferences members_unread_count=context.getSharedPreferences("members_unread_count"+ChatActivity.currentGroup.getGroupId(), Context.MODE_PRIVATE);
        String key="sender_"+user.getUserId();
        int new_count=members_unread_count.getInt(key, 0);
        Logger.log("devlog", "choosechatadapter sender_"+user.getUserId());

        if(user.getUserId()==-2){
            key="all_sender";
            new_count=members_unread_count.getInt(key, 0);
        }
        if(new_count>0&&new_count<=99){
            holder.newCountView.setText(""+new_count);
            holder.newCountView.setVisibility(View.VISIBLE);
        }else if(new_count>99){
            holder.newCountView.setText("99+");
            holder.newCountView.setVisibility(View.VISIBLE);
        }else{
            holder.newCountView.setText("");
            holder.newCountView.setVisibility(View.GONE);
        }

        return view;
    }

    private class ChatMemberViewHolder{
        TextView lastMessageView;
        ImageView panicImage;
        TextView nameView;
        TextView newCountView;
        RelativeLayout chatLayout;
        View splitView;
        View splitLineView;
        ImageView alertImage;
    }
}
