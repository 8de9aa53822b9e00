/*
 * Renders a flat list of contact groups and contacts as a collapsible tree with checkmarks,
 * keeping the selection in a map keyed by the contact ID as a string. Group rows show an open or
 * closed icon, an all-selected checkbox and how many direct children are selected; leaf rows show
 * one checkbox. Clicks change the caller's item list (children are inserted below a group or
 * removed from below it) and the shared selection map, report each change to SelectionListener,
 * then call notifyDataSetChanged so every row re-reads that state. Collapsing depends on rows
 * below a group having a higher getLevel than the group.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.support.ViewCacheUtils;

import java.util.List;
import java.util.Map;

public class SelectTeamXAssignedAdapter extends BaseAdapter {

    Context context;
    List<SchoolContact> items;
    SelectionListener listener;
    /**
     * Keys are "" + contactId, and the same string form must be used in every lookup. This is the
     * caller's map, which clicks change in place.
     */
    Map<String, SchoolContact> selectedItems;

    public interface SelectionListener {
        void onItemSelected(SchoolContact contact);
        void onItemDeselected(SchoolContact contact);
    }

    public SelectTeamXAssignedAdapter(Context context, List<SchoolContact> items, Map<String, SchoolContact> selectedItems, SelectionListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
    }

    /** 获取已选数 */
    public int countSelectedChildren(SchoolContact group) {
        // Counts only direct entries of getChildList, not deeper levels. For example, with
        // children whose IDs are 3, 5 and 8, and keys "3" and "8" present, the result is 2.
        if (group.getChildList().size() == 0) {
            return 0;
        } else {
            int count = 0;
            for (int i = 0; i < group.getChildList().size(); i++) {
                SchoolContact child = group.getChildList().get(i);
                if (selectedItems.get("" + child.getContactId()) != null) {
                    count++;
                }
            }
            return count;
        }
    }

    /** 全选判断 */
    public boolean areAllChildrenSelected(SchoolContact group) {
        // An empty group counts as not all-selected, so its checkbox shows unchecked and a click
        // on it loops over nothing.
        if (group.getChildList().size() == 0) {
            return false;
        } else {
            for (int i = 0; i < group.getChildList().size(); i++) {
                SchoolContact child = group.getChildList().get(i);
                if (selectedItems.get("" + child.getContactId()) == null) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from items by position, so getItem and getItemId are not used to
        // find them.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both branches below set the visibility of the group layout, the child layout and the
        // folder icon, so a recycled row does not keep the other kind's layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_teamx_assigned_adapter_item, null);
        }
        //父布局有图标
        ImageView ivDirIcon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_dir_icon);
        //子布局
        RelativeLayout layChild = (RelativeLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay_child);
        //父布局
        LinearLayout lay1Report = (LinearLayout) ViewCacheUtils.findViewCached(convertView, R.id.lay1_report);
        //子布局的对号
        ImageView ivChildCheckbox = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_child_checkbox);
        //父布局的对号
        ImageView ivDirCheckbox = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_dir_checkbox);
        //父布局的文字
        TextView tvDisaster = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_disaster);
        //子布局的文字
        TextView tvAction = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_action);
        //已选数
        TextView tvCount = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_count);

        SchoolContact item = items.get(position);
        if (item.isGroup()) {
            tvDisaster.setText(item.getName());
            layChild.setVisibility(View.GONE);
            ivDirIcon.setVisibility(View.VISIBLE);
            lay1Report.setVisibility(View.VISIBLE);
            if (item.isExpanded()) {
                ivDirIcon.setImageResource(R.mipmap.open_icon);
            } else {
                ivDirIcon.setImageResource(R.mipmap.close_icon);
            }
            if (areAllChildrenSelected(item)) {
                ivDirCheckbox.setImageResource(R.mipmap.iv_checked);
            } else {
                ivDirCheckbox.setImageResource(R.mipmap.iv_no_checked);
            }
            // The count is hidden when it is zero rather than showing "0".
            int select = countSelectedChildren(item);
            if (select > 0) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(select+ "");
            } else {
                tvCount.setVisibility(View.GONE);
            }
        } else {
            layChild.setVisibility(View.VISIBLE);
            lay1Report.setVisibility(View.GONE);
            ivDirIcon.setVisibility(View.GONE);
            ivChildCheckbox.setVisibility(View.VISIBLE);
            tvAction.setText(item.getName());
            if (selectedItems != null && selectedItems.get(item.getContactId() + "") != null) {
                ivChildCheckbox.setImageResource(R.mipmap.iv_checked);
            } else {
                ivChildCheckbox.setImageResource(R.mipmap.iv_no_checked);
            }
        }

        //子布局
        layChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isGroup()) {
                    // Toggles the leaf: a missing key is added and reported to onItemSelected, and
                    // a present key is removed and reported to onItemDeselected.
                    if (selectedItems.get(item.getContactId()+"") == null) {
                        try {
                            selectedItems.put(item.getContactId()+"", item);
                            listener.onItemSelected(item);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        selectedItems.remove(item.getContactId()+"");
                        listener.onItemDeselected(item);
                    }
                    notifyDataSetChanged();
                }

            }
        });

        //父布局的对号
        ivDirCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed once before the loop so that every child goes the same way. If all were
                // selected, all are deselected. Otherwise every child is put, and children that
                // were already selected are reported to onItemSelected again.
                boolean areAllChildrenSelected = areAllChildrenSelected(item);
                for (int j = 0; j < item.getChildList().size(); j++){
                    SchoolContact child = item.getChildList().get(j);
                    if (areAllChildrenSelected) {
                        selectedItems.remove(child.getContactId()+"");
                        listener.onItemDeselected(child);
                    } else {
                        try {
                            selectedItems.put(child.getContactId()+"", child);
                            listener.onItemSelected(child);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                notifyDataSetChanged();

            }
        });

        //父布局
        lay1Report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isGroup()) {
                    if (selectedItems.get(item.getContactId()+"") == null) {
                        try {
                            selectedItems.put(item.getContactId()+"", item);
                            listener.onItemSelected(item);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        selectedItems.remove(item.getContactId()+"");
                        listener.onItemDeselected(item);
                    }
                    notifyDataSetChanged();
                }

                // For a group, the row click toggles expansion. The list changes shape, so the
                // notifyDataSetChanged calls are needed for the new rows to appear.
                if (item.isGroup()) {
                    if (item.isExpanded()) {
                        item.setExpanded(false);
                        ivDirIcon.setImageResource(R.mipmap.close_icon);
                        // 删除后下一项移到同一位置，所以不递增
                        for (int i=position+1; i<items.size(); ) {
                            if (item.getLevel() < items.get(i).getLevel()) {
                                items.get(i).setExpanded(false);
                                items.remove(i);
                            } else {
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        item.setExpanded(true);
                        ivDirIcon.setImageResource(R.mipmap.open_icon);
                        // Inserts the direct children at position+1 in reverse so they end up in
                        // getChildList order. With children A, B and C, C goes in first, then B
                        // before it, then A, giving A, B, C.
                        for (int i = item.getChildList().size() - 1; i >= 0; i--) {
                            SchoolContact child = item.getChildList().get(i);
                            child.setExpanded(false);
                            items.add(position +1, child);
                        }
                        notifyDataSetChanged();
                    }
                }

            }
        });

        return convertView;
    }
}
