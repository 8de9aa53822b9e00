/*
 * Lists UserInfo rows for picking receivers, drawing each one as checked when the shared
 * selectedList holds an entry with the same userId, and toggling that membership on tap. The
 * constructor builds a private row list. Without showAll it drops the current user (userId equal
 * to Constants.shortNum) and users with gender 1 or 2. With showAll it keeps every user and
 * appends the current user if absent, named from Constants.loginUser. selectedList is the caller's
 * list, changed in place and returned by getSelectedList, and every match is made by userId rather
 * than by object.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class ChooseTipReceiversAdapter extends BaseAdapter{

    Context context;
    /**
     * This is the adapter's own list, so filtering and the appended self row never change the
     * caller's items list.
     */
    List<UserInfo> items = new ArrayList<>();
    List<UserInfo> selectedList;

    /**
     * It stays false unless the constructor receives true, and it also decides whether the self
     * row is locked in getView and in the click handler.
     */
    boolean showAll = false;

    @Override
    public int getCount() {
        return items.size();
    }

    public ChooseTipReceiversAdapter(Context context, List<UserInfo> items
            , List<UserInfo> selectedList, boolean showAll){
        this.context = context;
        if(!showAll){
            // For example, users with ids shortNum, 7 and 9, where 9 has gender 1, leave only 7.
            for(int i=0; i<items.size(); i++){
                if(items.get(i).getUserId() == Constants.shortNum
                        || items.get(i).getGender() == 1
                        || items.get(i).getGender() == 2){
                    continue;
                }else{
                    this.items.add(items.get(i));
                }
            }
        }else{
            boolean hasAdd = false;
            for(int i=0; i<items.size(); i++){
                if(items.get(i).getUserId() == Constants.shortNum){
                    hasAdd = true;
                }
                this.items.add(items.get(i));
            }
            // The self row is added only when no incoming user has the current user's id, so it
            // appears exactly once.
            if(!hasAdd){
                UserInfo info = new UserInfo();
                info.setUserId(Constants.shortNum);
                info.setUserName(Constants.loginUser.getName());
                this.items.add(info);
            }
            this.showAll = showAll;
        }
        this.selectedList = selectedList;
    }

    public List<UserInfo> getSelectedList(){
        return selectedList;
    }

    @Override
    public Object getItem(int i) {
        if(items != null){
            return items.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        if(items != null){
            // The id is simply the position.
            return i;
        }
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_tip_receivers_adapter_item,null);
            viewHolder.nameView = convertView.findViewById(R.id.tv_at_member_name);
            viewHolder.checkView = convertView.findViewById(R.id.cb_choose_at_member);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        UserInfo user = items.get(i);
        Logger.log("devlog","");
        viewHolder.nameView.setText(""+user.getUserName());
        // When the name is null or empty, the row shows the numeric userId instead of the name.
        if(user.getUserName()==null || user.getUserName().equals("")){
            viewHolder.nameView.setText(""+user.getUserId());
        }
        boolean isSelected = false;
        // A linear scan by userId runs on each bind, so the cost grows with the size of
        // selectedList.
        for (UserInfo u : selectedList) {
            if(u.getUserId() == user.getUserId()){
                isSelected = true;
                break;
            }
        }
        if(!showAll){
            //判断自己不能被选中
            if(user.getUserId() == Constants.shortNum){
                isSelected = false;
                viewHolder.checkView.setEnabled(false);
            }else{
                viewHolder.checkView.setEnabled(true);
            }
        }

        if(isSelected){
            viewHolder.checkView.setImageResource(R.mipmap.iv_checked);
        }else{
            viewHolder.checkView.setImageResource(R.mipmap.iv_no_checked);
        }

        // An effectively final copy is needed for the anonymous listener to capture the holder.
        ViewHolder finalViewHolder = viewHolder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap adds the user when no entry with the same userId is selected, and
                // otherwise removes that entry.
                boolean isAdd = true;
                for (UserInfo u : selectedList) {
                    if(u.getUserId() == user.getUserId()){
                        isAdd = false;
                        break;
                    }
                }
                // Outside showAll mode a tap on the self row always takes the add path, which can
                // never remove it.
                if(!showAll && user.getUserId() == Constants.shortNum){
                    isAdd  = true;
                }
                if(isAdd){
                    Logger.log("devlog","setOnClickListener0 selectedList.size="+selectedList.size());
                    boolean hasContain = false;
                    // A matching entry is replaced with this row's object and the method returns
                    // before the icon changes, so the selection keeps one entry per userId.
                    for(int i=0; i<selectedList.size(); i++){
                        if(selectedList.get(i).getUserId() == user.getUserId()){
                            hasContain = true;
                            selectedList.set(i, user);//对于更新了名字则更新
                            break;
                        }
                    }
                    if(hasContain){
                        return;
                    }
                    // The icon is set directly on this row rather than through
                    // notifyDataSetChanged.
                    finalViewHolder.checkView.setImageResource(R.mipmap.iv_checked);
                    selectedList.add(user);
                    Logger.log("devlog","setOnClickListener1 selectedList.size="+selectedList.size());
                }else{
                    Logger.log("devlog","setOnClickListener2");
                    finalViewHolder.checkView.setImageResource(R.mipmap.iv_no_checked);
                    // Only the first entry with this userId is removed.
                    for(int i=0; i<selectedList.size(); i++){
                        if(selectedList.get(i).getUserId() == user.getUserId()){
                            selectedList.remove(i);
                            break;
                        }
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView nameView;
        ImageView checkView;
    }
}
