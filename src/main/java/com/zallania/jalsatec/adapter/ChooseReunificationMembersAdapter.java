/*
 * Lets the user pick reunification members for one role from a list that mixes department header
 * rows and member rows. Selection is held in the member map of
 * CreateGroupMainActivity.currentGroup, keyed by user id as a string; a user counts as selected
 * only when the stored entry's role id equals this adapter's roleId. Tapping a header expands or
 * collapses its children inside the members list. Tapping a member, or calling toggleMember, adds
 * or removes that user, with a cap of 100 entries per role. sortMembers orders a list by name and
 * id.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseReunificationMembersAdapter extends BaseAdapter {
    Context context;
    /**
     * These are the displayed rows. Expanding a header inserts its children directly into this
     * list, which is the caller's list object.
     */
    List<UserInfo> members = new ArrayList<>();
    int counter = 0;
    /**
     * Written to a user's level when they are added; removal sets the level back to 0.
     */
    int reunifyType;
    int roleId;

    public ChooseReunificationMembersAdapter(Context context, List<UserInfo> members, int reunifyType,int roleId) {
        this.context = context;
        this.members = members;
        this.reunifyType = reunifyType;
        this.roleId=roleId;
    }

    /**
     * Applies the same add/remove rule as a member-row tap, for callers outside the list. An entry
     * under the same id with a different role is not treated as selected, so adding overwrites it
     * with this user. The cap counts entries that already hold roleId; with 100 of them, a toast
     * is shown and nothing changes, so the 101st add is refused.
     */
    public void toggleMember(UserInfo user) {
        Map<String ,UserInfo> groupmembers = CreateGroupMainActivity.currentGroup.getMemberMap();
        UserInfo selectedinfo=groupmembers.get(""+user.getUserId());
        if(selectedinfo!=null&&selectedinfo.getRoleId()==roleId){
            user.setLevel(0);
            user.setInvisible(false);
            groupmembers.remove(""+user.getUserId());
        }else{
            //上限100
            int countRoleidPeople = 0;
            // Every map value must be non-null, because getRoleId is called on each.
            for (String unique : groupmembers.keySet()) {
                if (groupmembers.get(unique).getRoleId() == roleId) {
                    countRoleidPeople = countRoleidPeople + 1;
                }
            }
            if (countRoleidPeople >= 100) {
                Toast.makeText(context, R.string.REUNIFY_reunification_error1, Toast.LENGTH_SHORT).show();
                return;
            }
            user.setLevel(reunifyType);
            user.setOrder(roleId);
            user.setInvisible(true);
            groupmembers.put(""+user.getUserId(),user);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final UserInfo user = members.get(position);
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_reunification_members_adapter_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_managername);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.check_members);
            holder.relayItem = (RelativeLayout) convertView.findViewById(R.id.relay_item);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_lay1);
            holder.departIcon = (ImageView) convertView.findViewById(R.id.iv_depart_icon);
            holder.managerView = (TextView) convertView.findViewById(R.id.tv_manager);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Header rows show the department name, the expand icon and a count of its children
        // selected under roleId; the count is hidden when it is zero. The nested loop compares
        // every map entry with every child, so its cost grows with both sizes.
        if (user.isDepartment()){
            String name = user.getUserName();
            holder.managerView.setText(name);
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.relayItem.setVisibility(View.GONE);

            if (user.isExpanded()){
                holder.departIcon.setImageResource(R.mipmap.open_icon);
            }else{
                holder.departIcon.setImageResource(R.mipmap.close_icon);
            }

            List<UserInfo> selectedMembers = new ArrayList<>();
            selectedMembers.clear();
            Map<String ,UserInfo> groupmembers = CreateGroupMainActivity.currentGroup.getMemberMap();
            List<UserInfo> users = user.getChildren();

            for (UserInfo userInfo : groupmembers.values()){
                for (int i = 0; i < users.size(); i++){
                    if (users.get(i).getUserId() == userInfo.getUserId()){
                        if (userInfo.getRoleId() == roleId)
                       selectedMembers.add(users.get(i));
                    }
                }
            }

            if (selectedMembers.size() <= 0){
                holder.countView.setVisibility(View.GONE);
            }else{
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText("" + selectedMembers.size());
            }
        }else{
            holder.itemLayout.setVisibility(View.GONE);
            holder.relayItem.setVisibility(View.VISIBLE);
            String userName = user.getUserName();
            // A member without a name shows the user id instead.
            if (null == userName || userName.equals("")) {
                userName = "" + user.getUserId();
            }
            holder.nameView.setText(userName);

            Map<String ,UserInfo> groupmembers = CreateGroupMainActivity.currentGroup.getMemberMap();

            UserInfo selectedinfo=groupmembers.get(""+user.getUserId());
            if(selectedinfo!=null&& selectedinfo.getRoleId()==roleId){
                holder.checkBox.setImageResource(R.mipmap.iv_checked);
            }else{
                holder.checkBox.setImageResource(R.mipmap.iv_no_checked);
            }



            boolean isOpenedReunification = false;
            if (Constants.isInGroup) {
                if (ChatActivity.currentGroup2 != null && MainActivity.reunificationMap.get("" + ChatActivity.currentGroup2.getGroupId()) != null) {
                    isOpenedReunification = true;
                }
            }
            Logger.log("devuser", "Constants.isInGroup="+Constants.isInGroup+"isOpenedReunification=" + isOpenedReunification);
            if (isOpenedReunification) {
                holder.checkBox.setEnabled(true);
                holder.relayItem.setEnabled(true);
            } else {
                holder.checkBox.setEnabled(true);
                holder.relayItem.setEnabled(true);
            }
        }

        final ViewHolder boundHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.isDepartment()){
                    if (user.isExpanded()){
                        //需要把展开的成员都给删掉
                        int index = position + 1;
                        // Collapsing removes the rows after the header while their itemType is 1
                        // and stops at the first other row, so children must carry itemType 1 and
                        // headers must not. Example: with a header at 2 and three children at 3 to
                        // 5, those three are removed and the next header moves to 3.
                        while (index < members.size()) {
                            if (members.get(index).getItemType() == 1) {
                                members.remove(index);
                            } else {
                                break;
                            }
                        }
                        user.setExpanded(false);
                    }else{
                        user.setExpanded(true);
                        // Inserting right after the header makes the children render beneath it;
                        // the same child objects are reinserted on each expand.
                        members.addAll(position + 1, user.getChildren());
                    }
                }else{
                    Map<String ,UserInfo> groupmembers = CreateGroupMainActivity.currentGroup.getMemberMap();

                    UserInfo userInfo1=groupmembers.get(""+user.getUserId());
                    if(userInfo1!=null&&userInfo1.getRoleId()==roleId){
                        boundHolder.checkBox.setImageResource(R.mipmap.iv_no_checked);
                        user.setLevel(0);
                        user.setInvisible(false);
                        groupmembers.remove(""+user.getUserId());
                    }else{
                        //上限100
                        int countRoleidPeople = 0;
                        // This copy checks the cap inside the loop and returns as soon as the
                        // 100th entry with roleId is counted, which gives the same result as
                        // toggleMember. The icon is set before the rebind, so the tap shows at
                        // once.
                        for (String unique : groupmembers.keySet()) {
                            UserInfo info = groupmembers.get(unique);
                            if (info.getRoleId() == roleId) {//相同roleid的
                                countRoleidPeople = countRoleidPeople + 1;
                                if (countRoleidPeople >= 100) {
                                    Toast.makeText(context, R.string.REUNIFY_reunification_error1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                        boundHolder.checkBox.setImageResource(R.mipmap.iv_checked);
                        user.setLevel(reunifyType);
                        user.setOrder(roleId);
                        user.setInvisible(true);
                        groupmembers.put(""+user.getUserId(),user);

                    }
                }
                // The rebind also refreshes the selected counts on header rows.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    // Shell sort by lower-cased user name + user id
    public void sortMembers(List<UserInfo> items, int mCount) {
        // Sorts the first mCount items in place. The gap starts at mCount / 2 and halves down to 1
        // (for mCount 5, gaps 2 then 1), with each pass a gapped insertion sort. Keys are compared
        // as lowercased strings, so a null name sorts as "null" and ids compare by digit, e.g.
        // "ann10" before "ann9". Any exception, such as mCount larger than the list, is swallowed
        // and leaves the list partly sorted.
        try {
            int increment = mCount / 2;
            while (increment > 0) {
                for (int i = 0; i < increment; i++) {
                    int j = i + increment;
                    while (j < mCount) {
                        if ((items.get(j).getUserName()+items.get(j).getUserId()).toLowerCase().compareTo((items.get(j - increment).getUserName()+items.get(j - increment).getUserId()).toLowerCase()) < 0) {
                            UserInfo temp = items.get(j);
                            int k = j - increment;
                            while (k >= 0 && ((items.get(k).getUserName()+items.get(k).getUserId()).toLowerCase().compareTo((temp.getUserName()+temp.getUserId()).toLowerCase()) > 0)) {
                                items.set(k + increment, items.get(k));
                                k -= increment;
                            }
                            items.set(k + increment, temp);
                        }
                        j += increment;
                    }
                }
                increment = increment / 2;
            }
        }catch (Exception e){}
    }
    /**
     * Holds the views for both row layouts, the member line and the department header; getView
     * shows one and hides the other.
     */
    private class ViewHolder {
        TextView nameView;
        ImageView checkBox;
        RelativeLayout relayItem;
        RelativeLayout itemLayout;
        ImageView departIcon;
        TextView managerView;
        TextView countView;
    }
}
