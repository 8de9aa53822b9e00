/*
 * Supplies an expandable list in which each TagGroup is a header with its title and an arrow, and
 * each of its tags is a child text row. The count and lookup methods handle a null group list, a
 * null group or a null tag list by returning zero or null. The view builders, however, index the
 * lists directly. They depend on the list asking only for positions the counts allow. Ids are the
 * positions themselves and are declared stable.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.TagGroup;

import java.util.List;

public class ReunificationStudentStatusAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<TagGroup> groups;

    public ReunificationStudentStatusAdapter(Context context, List<TagGroup> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        if (groups != null)
            return groups.size();
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group gets zero children when the list, the group or its tag list is null, so such a
        // group expands to nothing.
        if (groups != null && groups.get(groupPosition) != null && groups.get(groupPosition).getTags() != null) {
            return groups.get(groupPosition).getTags().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups != null)
            return groups.get(groupPosition);
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups != null && groups.get(groupPosition) != null && groups.get(groupPosition).getTags() != null) {
            return groups.get(groupPosition).getTags().get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // hasStableIds returns true, which tells the list that these position-based ids keep
        // naming the same item across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            // Header and child rows use separate layouts and separate holder classes, so each
            // builder casts the tag to its own holder type.
            convertView = inflater.inflate(R.layout.item_reunification_student_status_group, null);
            holder.titleText = convertView.findViewById(R.id.tv_reunification_student_status_group);
            holder.arrowImage = convertView.findViewById(R.id.iv_reunification_student_status_group);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.titleText.setText(groups.get(groupPosition).getTitle());
        // The arrow is set on every bind from isExpanded: down for an open group, right for a
        // closed one. This matters because a recycled header keeps the last arrow it was given.
        if (isExpanded) {
            holder.arrowImage.setBackgroundResource(R.drawable.arrow_down);
        } else {
            holder.arrowImage.setBackgroundResource(R.drawable.arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_reunification_student_status_child, null);
            holder.childText = convertView.findViewById(R.id.tv_reunification_student_status_child);
            convertView.setTag(holder);
        }else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // This reads getTags without the null checks used in getChildrenCount. It is called only
        // for child positions that count allowed, so a group with null tags has zero children and
        // never reaches here.
        holder.childText.setText(groups.get(groupPosition).getTags().get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is reported as selectable, so child click listeners on the list receive
        // taps.
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    /**
     * Holds the header's views and is stored as the view tag, so a recycled header skips
     * findViewById.
     */
    class GroupViewHolder{
        TextView titleText;
        ImageView arrowImage;
    }

    class ChildViewHolder{
        TextView childText;
    }
}
