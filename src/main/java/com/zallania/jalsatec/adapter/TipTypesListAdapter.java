/*
 * Shows a sorted list of tip types. Each row has its title, a section header above the first row
 * and wherever the mode changes, and a divider line. The constructor sorts the list with
 * SortUtils.tipListcomparator before any row is bound. A tap on a row passes that row's GroupInfo2
 * to the supplied OnItemClickListener.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class TipTypesListAdapter extends BaseAdapter {
    Context context;
    OnItemClickListener listener;
    List<GroupInfo2> tipTypes = new ArrayList();
    Map<String, String> tipFlags = new HashMap();
    /**
     * The preferences file is named after the current group's id, so ChatActivity.currentGroup2
     * must be set before this adapter is built.
     */
    SharedPreferences prefs;

    public interface OnItemClickListener {
        public void onItemClick(GroupInfo2 tip);
    }

    private class ViewHolder {
        TextView nameView;
        View splitView;
        View splitLineView;
        TextView topCategoryView;
        RelativeLayout relayTipItem;
    }

    public TipTypesListAdapter(Context context, List<GroupInfo2> tipTypes, Map<String, String> tipFlags, OnItemClickListener listener) {
        this.context = context;
        this.tipTypes = tipTypes;
        this.listener = listener;
        prefs = context.getSharedPreferences("tip_" + ChatActivity.currentGroup2.getGroupId(), 0);
        this.tipFlags = tipFlags;
        // The sort happens in place, so the caller's list is reordered too.
        if (tipTypes.size() > 1) {
            Collections.sort(tipTypes, SortUtils.tipListcomparator);
        }
    }

    public int getCount() {
        return tipTypes.size();
    }

    /**
     * These return no item and id 0; rows are read from tipTypes by position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0l;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled: a new view stores its holder as the tag, and a reused view
        // returns it. Because of this, the visibilities below are set explicitly for each row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.tip_types_list_adapter_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_type_name);
            holder.splitView = convertView.findViewById(R.id.split_view);
            holder.splitLineView = convertView.findViewById(R.id.split_line_view);
            holder.topCategoryView = (TextView) convertView.findViewById(R.id.tv_top_catagory);
            holder.relayTipItem = (RelativeLayout) convertView.findViewById(R.id.relay_tip_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupInfo2 item = tipTypes.get(position);
        holder.nameView.setText(item.getTitle().trim());
        // The line is reset first, because a recycled view may still show the line from its
        // previous row.
        holder.splitLineView.setVisibility(View.GONE);
        if (position == 0) {
            holder.splitView.setVisibility(View.VISIBLE);
            // The first header takes its text from tipFlags, keyed by the lower-cased trimmed
            // title. A value other than "0" picks ChooseBullyTypeActivity_str1; a missing or "0"
            // value picks str2.
            String bullyType = tipFlags.get(item.getTitle().toLowerCase().trim());
            if (bullyType != null && !bullyType.equals("0")) {
                holder.topCategoryView.setText(R.string.ChooseBullyTypeActivity_str1);
            } else {
                holder.topCategoryView.setText(R.string.ChooseBullyTypeActivity_str2);
            }
        } else if (position >= 1) {
            try {
                // Later rows get a str2 header only where their mode differs from the previous
                // row's. An exception here falls back to no header.
                if (tipTypes.get(position - 1).getMode() != item.getMode()) {
                    holder.splitView.setVisibility(View.VISIBLE);
                    holder.topCategoryView.setText(R.string.ChooseBullyTypeActivity_str2);
                } else {
                    holder.splitView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.splitView.setVisibility(View.GONE);
            }
        } else {
            holder.splitView.setVisibility(View.GONE);
        }
        // the divider line shows on the last item and before an item of the same mode
        if (position + 1 <= tipTypes.size() - 1) {
            // For example, modes 1, 1, 2 give a line on rows 0 and 2 but not on row 1, because the
            // next row starts a new section.
            if (tipTypes.get(position + 1).getMode() == item.getMode()) {
                Logger.log("zhangsan", "split_line_view VISIBLE position=" + position);
                holder.splitLineView.setVisibility(View.VISIBLE);
            }
        } else {
            Logger.log("zhangsan", "split_line_view VISIBLE position=" + position);
            holder.splitLineView.setVisibility(View.VISIBLE);
        }
        // A new listener is set on each bind, so a recycled row reports the item it now shows.
        holder.relayTipItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
        return convertView;
    }

}
