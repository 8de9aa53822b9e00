/*
 * Shows a list of users found by a search and lets the user pick which of them hold a
 * reunification role. Each row highlights the first case-insensitive match of the keyword in the
 * user's name. Whether a row is checked is read from the reunification roles map of the static
 * CreateGroupMainActivity.currentGroup, keyed by the user id as a string, so other screens see
 * every change. Tapping a row or its name adds or removes that user, and adding is capped at 100
 * entries per member type. After each change notifyDataSetChanged redraws the rows from the map.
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
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class ChooseReunificationRolesSearchAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list itself, so changes the caller makes to that list
     * show up after notifyDataSetChanged.
     */
    private List<UserInfo> items = new ArrayList<UserInfo>();
    private LayoutInflater inflater;
    OnSelectListener listener;
    /**
     * Role given to users chosen here; a stored entry shows as checked only when its role type
     * equals this value.
     */
    int roleType = 0;
    /**
     * Member type stamped on each chosen user, and the group the 100-entry cap is counted over.
     */
    int memberType = 0;
    /**
     * Must not be null, since getView lower-cases it on every bind.
     */
    String keyword = "";
    Context context;
    long itemId = 0;
    Map<String, String> extras;
    ContactDao dbHelper;

    /**
     * Only stores the keyword; rows keep their old highlight until the list is redrawn, for
     * example by notifyDataSetChanged.
     */
    public void setKeyword(String key) {
        keyword = key;
    }

    public ChooseReunificationRolesSearchAdapter(Context context, List<UserInfo> items, int roleType, int memberType, String keyword, OnSelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.roleType = roleType;
        this.memberType = memberType;
        this.keyword = keyword;
        this.listener = listener;
        this.extras = extras;
        this.itemId = itemId;
        dbHelper = new ContactDao();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserInfo user = items.get(position);
        ViewHolder holder;
        // A recycled row keeps its view lookups in the holder stored as its tag, so findViewById
        // runs only once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_reunification_rolessearch_adapter_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_managername);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check_members);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relay_item);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.item_lay1);
            holder.departIcon = (ImageView) convertView.findViewById(R.id.iv_depart_icon);
            holder.managerView = (TextView) convertView.findViewById(R.id.tv_manager);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row keeps whatever visibility it had before.
        holder.contentLayout.setVisibility(View.GONE);
        holder.itemLayout.setVisibility(View.VISIBLE);

        // Fall back to the user id when there is no name
        String fullName = user.getName();
        // For example, a user with a null or empty name and user id 42 is shown as "42".
        if (fullName == null || fullName.equals("")) fullName = "" + user.getUserId();

        if (fullName != null && fullName.toLowerCase().contains(keyword.toLowerCase())) {
            // For example, name "Alice Brown" with keyword "br" gives i = 6 and k = 2, so
            // characters 6 to 8 get the blue style. An empty keyword matches at 0 with length 0,
            // so nothing is highlighted.
            int i = fullName.toLowerCase().indexOf(keyword.toLowerCase());
            int k = keyword.length();
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            SpannableUtil.initTextViewColor(fullName, holder.nameView, context, i, i + k, R.style.blue_search_text_style);
        } else {
            holder.nameView.setText(fullName);
        }

        // The check mark comes from the shared map rather than from the user's own selected flag.
        // A user stored there with another role type shows as unchecked.
        UserInfo us = CreateGroupMainActivity.currentGroup.getReunificationRoles().get("" + user.getUserId());
        if (us != null && us.getRoleType() == roleType) {
            holder.checkView.setImageResource(R.mipmap.iv_checked);
        } else {
            holder.checkView.setImageResource(R.mipmap.iv_no_checked);
        }

        boolean isOpenedReunification = false;
        // Only looks up an opened reunification for the current chat group while
        // Constants.isInGroup is set and ChatActivity.currentGroup2 exists.
        if (Constants.isInGroup && ChatActivity.currentGroup2 != null) {
            isOpenedReunification = MainActivity.openedReunifications.get("" + ChatActivity.currentGroup2.getGroupId()) != null ? true : false;
        }
        Logger.log("lujingang", "Constants.isInGroup=" + Constants.isInGroup + "isOpenedReunification=" + isOpenedReunification);
        if (isOpenedReunification) {
            holder.checkView.setEnabled(true);
            holder.itemLayout.setEnabled(true);
        } else {
            holder.checkView.setEnabled(true);
            holder.itemLayout.setEnabled(true);
        }
        // A final copy so the click listeners below can reach this row's views.
        final ViewHolder holderRef = holder;
        // A new listener is set on each bind, so a recycled row always acts on the user now shown
        // in it.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, UserInfo> userRoles = CreateGroupMainActivity.currentGroup.getReunificationRoles();

                UserInfo ui = userRoles.get("" + user.getUserId());
                // Unchecking resets the user's role type to 0, clears its selected flag and drops
                // it from the map.
                if (ui != null && ui.getRoleType() == roleType) {
                    holderRef.checkView.setImageResource(R.mipmap.iv_no_checked);
                    user.setRoleType(0);
                    user.setSelected(false);
                    userRoles.remove("" + user.getUserId());
                } else {
                    // At most 100 users per member type
                    int count = 0;
                    // Counts entries of this member type across the whole map, including users
                    // added from other lists. For example, with 100 such entries the toast is
                    // shown and nothing changes.
                    Iterator<String> it = userRoles.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (userRoles.get(key).getMemberType() == memberType) count++;
                    }
                    if (count >= 100) {
                        Toast.makeText(context, R.string.REUNIFY_reunification_error1, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        holderRef.checkView.setImageResource(R.mipmap.iv_checked);
                        user.setRoleType(roleType);
                        user.setMemberType(memberType);
                        user.setSelected(true);
                        // Replaces any entry with the same id, so a user stored with another role
                        // type is switched to this one.
                        userRoles.put("" + user.getUserId(), user);
                    }
                }
                notifyDataSetChanged();
            }
        });
        // Repeats the row's toggle because a name view with its own click listener takes the taps
        // on it, and they no longer reach the row.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, UserInfo> userRoles = CreateGroupMainActivity.currentGroup.getReunificationRoles();

                UserInfo ui = userRoles.get("" + user.getUserId());
                if (ui != null && ui.getRoleType() == roleType) {
                    holderRef.checkView.setImageResource(R.mipmap.iv_no_checked);
                    user.setRoleType(0);
                    user.setSelected(false);
                    userRoles.remove("" + user.getUserId());
                } else {
                    // At most 100 users per member type
                    int count = 0;
                    Iterator<String> it = userRoles.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (userRoles.get(key).getMemberType() == memberType) count++;
                    }
                    if (count >= 100) {
                        Toast.makeText(context, R.string.REUNIFY_reunification_error1, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        holderRef.checkView.setImageResource(R.mipmap.iv_checked);
                        user.setRoleType(roleType);
                        user.setMemberType(memberType);
                        user.setSelected(true);
                        userRoles.put("" + user.getUserId(), user);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView nameView, managerView;
        TextView countView;
        ImageView checkView, departIcon;
        RelativeLayout contentLayout, itemLayout;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface OnSelectListener {
        void onCheckedAt(int id);
        void onEntrySelected(UserInfo object);
    }
}
