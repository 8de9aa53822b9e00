/*
 * Binds a single-choice list of groups for forwarding. A ViewHolder saved as the view's tag keeps
 * the child views found once per inflated view. Only the check icon responds to taps: it chooses
 * the tapped group, or clears the choice if that group was already chosen, rebinds, and then tells
 * the optional listener the new choice or null.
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
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.List;

public class ForwardGroupAdapter extends BaseAdapter {
    private List<GroupEntity> groups;
    private Context context;
    GroupEntity selectedGroup;
    private OnForwardGroupSelectedListener listener;

    /**
     * selectedGroup starts as null, so no row shows as checked until a tap.
     */
    public ForwardGroupAdapter(Context context, List<GroupEntity> groups) {
        this.context = context;
        this.groups = groups;
        this.selectedGroup = null;
    }

    /**
     * Optional; while it is unset, taps still change the selection but nobody is told.
     */
    public void setListener(OnForwardGroupSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A newly inflated view gets a new holder stored as its tag; a recycled view reuses the
        // holder from its tag.
        ViewHolder vh=null;
        if (convertView == null) {
            vh=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_at_adapter, null);

            vh.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
            vh.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(vh);
        }else {
            vh=(ViewHolder)convertView.getTag();
        }

        try {
            GroupEntity g = groups.get(position);
            vh.nameView.setText(g.getNoticeGroupName()+"");

            // Matched by group id, so the icon is reset on each bind of a recycled view.
            if (selectedGroup!= null && selectedGroup.getGroupId() == g.getGroupId()) {
                vh.checkView.setImageResource(R.mipmap.iv_checked);
            } else {
                vh.checkView.setImageResource(R.mipmap.iv_no_checked);
            }


            // Only the check icon is clickable; taps elsewhere in the row do nothing here.
            vh.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedGroup != null && selectedGroup.getGroupId() == g.getGroupId()) {
                        selectedGroup = null;
                    } else {
                        selectedGroup = g;
                    }
                    // Rebinding happens before the listener call, and the listener receives null
                    // when the tap cleared the choice.
                    notifyDataSetChanged();

                    if (listener!=null){
                        listener.onForwardGroupSelected(selectedGroup);
                    }
                }
            });




        } catch (Exception e) {
        }
        return convertView;
    }


    private class ViewHolder {
        TextView nameView;
        ImageView checkView;
    }

    public interface OnForwardGroupSelectedListener{
        void onForwardGroupSelected(GroupEntity g);
    }
}
