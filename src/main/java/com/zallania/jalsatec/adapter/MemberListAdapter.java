/*
 * Shows group members as rows with a name and a role flag. The flag is shown with a fixed string
 * resource only for role 2. Rows are recycled through a holder kept as the view tag.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.UserInfo;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    Context context;
    List<UserInfo> members;

    public MemberListAdapter(Context context, List<UserInfo> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        // members must be non-null. getItem and getItemId always return null and 0, so row data
        // comes only from the list given to the constructor.
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MemberViewHolder holder;
        if (view == null) {
            holder = new MemberViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.member_list_adapter_item, null);
            holder.nameText = view.findViewById(R.id.tv_member_name);
            holder.roleFlagText = view.findViewById(R.id.tv_role_flag);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }
        try {
            // If the lookup or the binding throws, the exception is caught and the recycled row
            // keeps its previous name and flag.
            UserInfo userInfo = members.get(i);
            // the member download stores the name as name (GroupMemberDao3)
            holder.nameText.setText(userInfo.getName());
            // Role 2 (as the member download stores it, GroupMemberDao3) shows the flag, and 0, 1
            // and 3 hide it. Any other value leaves the flag's visibility as the recycled row had it.
            switch (userInfo.getRole()) {
                case 0:
                case 1:
                case 3:
                    holder.roleFlagText.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.roleFlagText.setVisibility(View.VISIBLE);
                    // The flag text is set every time the flag is shown, so it does not depend on
                    // what a recycled row held before.
                    holder.roleFlagText.setText(R.string.MemberListActivity_str2);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
        return view;
    }

    private class MemberViewHolder {
        TextView nameText;
        TextView roleFlagText;
    }
}
