/*
 * Lists ProfileInfo members with a tick icon each and toggles their membership in a caller-owned
 * map keyed by "" + getBio(). Each bind reads the map to set the icon and shows company and title
 * joined by a space. A row tap updates the map and that row's icon directly, without
 * notifyDataSetChanged, so the caller sees the selection through its own map.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;

import java.util.List;
import java.util.Map;

public class AddNoticeDialogAdapter extends BaseAdapter {


    /**
     * Shared with the caller and changed in place; two members with the same bio share one key, so
     * ticking one shows both as ticked on the next bind.
     */
    Map<String, ProfileInfo> selectedMembers;
    List<ProfileInfo> members;
    Context context;

    public AddNoticeDialogAdapter(Context context, List<ProfileInfo> members, Map<String, ProfileInfo> selectedMembers) {
        this.context = context;
        this.members = members;
        this.selectedMembers = selectedMembers;
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; rows read members by position directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.add_notice_member_dialog_item, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_lay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /// menu selected icon
        if (this.selectedMembers.get("" + members.get(position).getBio()) != null) {
            viewHolder.checkIcon.setImageResource(R.mipmap.iv_checked);
        } else {
            viewHolder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
        }
        // Example: company "Fire Dept" and title "Chief" show as "Fire Dept Chief"; a null part
        // shows as "null".
        viewHolder.nameText.setText(members.get(position).getCompany()+" "+members.get(position).getTitle());
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so a recycled row acts on the position
                // it now shows. It flips the icon itself because no redraw is requested.
                if (selectedMembers.get("" + members.get(position).getBio()) == null) {
                    viewHolder.checkIcon.setImageResource(R.mipmap.iv_checked);
                    selectedMembers.put("" + members.get(position).getBio(), members.get(position));
                } else {
                    viewHolder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
                    selectedMembers.remove("" + members.get(position).getBio());
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        LinearLayout itemLayout;
        ImageView checkIcon;
        TextView nameText;
    }
}
