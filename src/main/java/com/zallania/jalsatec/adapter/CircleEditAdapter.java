/*
 * Lists circle members for editing, and the choices made in delete mode live in static fields of
 * CircleEditActivity. On each bind the adapter reads isDeleteMode and selectedUserIds (user ids
 * stored as strings), and checkbox taps write to selectedUserIds. selectMembersByIds sets the vip
 * flag on matching members, which getView draws as a red name with the invalid label shown.
 * removeItem and selectMembersByIds both refresh the list after changing it.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.entity.UserInfo;

import java.util.List;

public class CircleEditAdapter extends BaseAdapter {

    Context context;

    List<UserInfo> members;

    public CircleEditAdapter(List<UserInfo> groupMembers, Context context){
        this.members = groupMembers;
        this.context = context;
    }

    public UserInfo removeItem(int index){
        // List.remove shifts the later members down; an index out of range throws
        // IndexOutOfBoundsException.
        UserInfo target = members.remove(index);
        this.notifyDataSetChanged();
        return target;
    }

    public void selectMembersByIds(List<Long> ids){
        int i,j;
        UserInfo u;
        // Each id marks at most the first member with that userId, and ids with no match are
        // ignored. Flags are only ever set, so members marked by earlier calls stay marked.
        for (j = 0; j < ids.size(); j++) {
            for (i = 0; i < members.size(); i++) {
                // longValue unboxes the id, so this is a numeric comparison rather than a
                // comparison of Long references.
                if (ids.get(j).longValue() == members.get(i).getUserId()) {
                    u = members.get(i);
                    u.setVip(true);
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(members != null){
            return members.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Null is returned for a missing or empty list or a negative index.
        if(members != null && i>=0 && members.size() > 0){
            return members.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        if(members != null){
            return i;
        }
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.circle_edit_adapter_item,null);
            viewHolder.nameView = convertView.findViewById(R.id.tv_member_id);
            // The default text colors are saved once per inflated view, so non-vip rows can
            // restore them after a recycled row was painted red.
            viewHolder.nameColors = viewHolder.nameView.getTextColors();
            viewHolder.invalidView = convertView.findViewById(R.id.tv_invalid);
            viewHolder.checkDelete = convertView.findViewById(R.id.check_delete);
            viewHolder.creatorView = convertView.findViewById(R.id.tv_creater);
            viewHolder.contactIcon = convertView.findViewById(R.id.iv_internal_contact);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        UserInfo member = members.get(i);
        // The creator label is reset on every bind because a recycled view may still show it; only
        // the non-vip gender check turns it back on.
        viewHolder.creatorView.setVisibility(View.GONE);

        if (CircleEditActivity.isDeleteMode) {
            viewHolder.checkDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkDelete.setVisibility(View.GONE);
        }


        // Selected ids are stored as strings, so a userId of 42 is looked up as "42".
        if (CircleEditActivity.selectedUserIds.contains("" + member.getUserId())) {
            viewHolder.checkDelete.setChecked(true);
        } else {
            viewHolder.checkDelete.setChecked(false);
        }

        ViewHolder finalViewHolder = viewHolder;
        viewHolder.checkDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state.
                if (!finalViewHolder.checkDelete.isChecked()) {
                    CircleEditActivity.selectedUserIds.remove("" + member.getUserId());
                } else {
                    CircleEditActivity.selectedUserIds.add("" + member.getUserId());
                }
            }
        });


        //判断成员userName
        String userName = member.getUserName();
        if(userName==null || userName.equals("")){
            viewHolder.nameView.setText(""+members.get(i).getUserId());
        }else{
            viewHolder.nameView.setText(userName.trim());
        }
        // The tag holds the member's userId as a Long.
        viewHolder.nameView.setTag(Long.valueOf(member.getUserId()));

        if(member.isVip()){
            viewHolder.nameView.setTextColor(Color.RED);
            viewHolder.invalidView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.nameView.setTextColor(viewHolder.nameColors);
            viewHolder.invalidView.setVisibility(View.GONE);
            // The creator label appears only for non-vip members whose gender value is 2.
            if(member.getGender() == 2){
                viewHolder.creatorView.setVisibility(View.VISIBLE);
            }
        }



        return convertView;
    }

    public class ViewHolder{
        TextView nameView;
        ColorStateList nameColors;
        TextView creatorView;
        TextView invalidView;
        CheckBox checkDelete;

        ImageView contactIcon;
    }
}
