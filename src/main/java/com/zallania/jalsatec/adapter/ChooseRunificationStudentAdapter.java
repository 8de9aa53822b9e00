/*
 * Shows a tree of SchoolContact nodes as a flat, indented list, where the students list itself
 * holds the rows that are currently visible. Expanding a checked row inserts its direct children
 * right after it, and collapsing removes the deeper rows that follow it. Top-level rows show a
 * count looked up by name in groupedStudents. The click handlers change the caller's students list
 * in place and then call notifyDataSetChanged, so getCount and getView read the new rows on the
 * next redraw.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class ChooseRunificationStudentAdapter extends BaseAdapter {
    Context context;
    List<SchoolContact> students;
    /**
     * The empty map is only a default, because the constructor always replaces it with the
     * caller's map.
     */
    Map<String, HashMap<String,SchoolContact>> groupedStudents = new HashMap();

    public ChooseRunificationStudentAdapter(Context context, List<SchoolContact> students, Map<String, HashMap<String,SchoolContact>> groupedStudents){
        this.context = context;
        // The adapter keeps the caller's list reference rather than a copy, so expand and collapse
        // edits are visible to the caller as well.
        this.students = students;
        this.groupedStudents = groupedStudents;
    }

    @Override
    public int getCount() {
        // The count is the number of visible rows, so it grows and shrinks as nodes are expanded
        // and collapsed.
        return students.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        SchoolContact node = students.get(position);
        // Views are inflated only when the list has no recycled row to offer, and the holder
        // stored in the tag lets later binds skip the findViewById lookups.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_reunification_student_adapter_item1,null);
            viewHolder.layout = convertView.findViewById(R.id.lay_choose_student_dapter_item1);
            viewHolder.titleView = convertView.findViewById(R.id.tv_node_title);
            viewHolder.iconView = convertView.findViewById(R.id.iv_icon);
            viewHolder.checkBox = convertView.findViewById(R.id.check_box);
            viewHolder.countView = convertView.findViewById(R.id.tv_count);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.titleView.setText(node.getName());
        // Only checked rows get the expand or collapse icon and can toggle expansion; unchecked
        // rows hide the icon but keep the row's space.
        if(node.isChecked()){
            viewHolder.iconView.setVisibility(View.VISIBLE);
            if(node.isExpanded()){
                viewHolder.iconView.setImageResource(R.mipmap.open_icon);
            }else{
                viewHolder.iconView.setImageResource(R.mipmap.close_icon);
            }
            viewHolder.layout.setPadding(node.getLevel()*30, 15, 0, 15);
            if(node.getLevel() == 0){
                viewHolder.countView.setVisibility(View.VISIBLE);
                // The group is keyed by the node's name: a group of 3 entries shows "3", and a
                // missing or empty group hides the count.
                HashMap<String,SchoolContact> group = groupedStudents.get(node.getName());
                if(group != null && group.size() > 0){
                    viewHolder.countView.setText(""+group.size());
                }else{
                    viewHolder.countView.setVisibility(View.GONE);
                }
            }else if(node.getLevel() == 1){
                viewHolder.countView.setVisibility(View.VISIBLE);
                try{
                    if(node.getChildren() != null && node.getChildren().size()>0){
                        for(int i=0;i<node.getChildren().size();i++){

                        }
                    }
                }catch(Exception e){

                }
                // Level-1 rows always end up with the count hidden.
                viewHolder.countView.setVisibility(View.GONE);
            }else{
                viewHolder.countView.setVisibility(View.GONE);
            }
        }else{
            viewHolder.countView.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.INVISIBLE);

            viewHolder.layout.setPadding(node.getLevel()*25, 15, 0, 15);
        }

        // A new listener is set on every bind and captures this bind's position and node, so a
        // recycled view never acts on a stale row.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if(students.get(position).isChecked()){
                        if(students.get(position).isExpanded()){
                            students.get(position).setExpanded(false);
                            // removes the deeper-level nodes following this one
                            int i = position+1;
                            // Collapse removes the following rows while they are deeper than this
                            // node, and never advances i because each removal shifts the next row
                            // into index i. For example, A(0), B(1), C(2), D(0) collapsing A
                            // removes B and C and stops at D. Clearing expanded on the removed
                            // rows makes a later expand start from direct children only.
                            while(i < students.size() && node.getLevel() < students.get(i).getLevel()){
                                students.get(i).setExpanded(false);
                                students.remove(i);
                            }
                        }else{
                            students.get(position).setExpanded(true);
                            // Children are inserted only when the next row is not deeper, meaning
                            // they are not already shown, or when this is the last row. removeAll
                            // runs first so that children present elsewhere in the list are not
                            // duplicated, and addAll then places them at position+1.
                            if(position < students.size()-1
                                    && students.get(position+1).getLevel() >= students.get(position).getLevel()){
                                Logger.log("devlog","addAll size1="+students.get(position).getChildren().size());
                                students.removeAll(students.get(position).getChildren());
                                students.addAll(position+1, students.get(position).getChildren());//把要显示的第二层子项添加到对应的一级父项的后面位置
                            }else if(position == students.size()-1){
                                Logger.log("devlog","addAll size2="+students.get(position).getChildren().size());
                                students.removeAll(students.get(position).getChildren());
                                students.addAll(position+1, students.get(position).getChildren());//把要显示的第二层子项添加到对应的一级父项的后面位置
                            }
                        }
                        // Refreshing makes getCount and getView re-read the changed list.
                        notifyDataSetChanged();
                    }else{
                        notifyDataSetChanged();
                    }
                }catch(Exception e){

                }
            }
        });

        if(!node.isChecked()){
            Logger.log("devlog","nodeId1="+node.getNodeId());
            viewHolder.checkBox.setImageResource(R.mipmap.iv_no_checked);
        }else{
            viewHolder.checkBox.setImageResource(R.mipmap.iv_checked);
            try{
                // Any exception thrown while walking the node's checked descendants is caught, so
                // the row still binds.
                updateDescendantIcons(node, viewHolder.checkBox);
            }catch(Exception e){

            }
        }

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(students.get(position).isChecked()){
                    // For a checked row, the result of areDescendantsChecked picks between the
                    // select and deselect walks; every tap ends in a refresh.
                    if(!areDescendantsChecked(node)){
                        selectDescendants(node);
                    }else{
                        deselectDescendants(node);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Holds the child views of one row so that they are looked up once per inflated view.
     */
    private class ViewHolder{
        LinearLayout layout;
        TextView titleView;
        TextView countView;
        ImageView iconView;
        ImageView checkBox;
    }

    /**
     * Walks depth-first through checked children only, so an unchecked child's subtree is never
     * visited. getChildren must not return null.
     */
    public void selectDescendants(SchoolContact node) {
        // recurses into the child nodes for which isChecked() holds
        for (int i=0; i<node.getChildren().size();i++) {
            SchoolContact child = node.getChildren().get(i);
            if(child.isChecked()){
                selectDescendants(child);
            }
        }
    }

    /**
     * Uses the same traversal as selectDescendants: only checked children are recursed into, and
     * getChildren must be non-null.
     */
    public void deselectDescendants(SchoolContact node) {
        // recurses into the child nodes for which isChecked() holds
        for (int i=0; i<node.getChildren().size();i++) {
            SchoolContact child = node.getChildren().get(i);
            if(child.isChecked()){
                deselectDescendants(child);
            }
        }
    }

    /**
     * Unchecked children are skipped and do not change the result, so a node with no checked
     * children returns true.
     */
    public boolean areDescendantsChecked(SchoolContact node) {
        // result of the last recursive call, true when there is none
        boolean allSelected = true;
        for (int i=0; i<node.getChildren().size();i++) {
            SchoolContact child = node.getChildren().get(i);
            if(child.isChecked()){
                allSelected = areDescendantsChecked(child);
            }
        }
        return allSelected;
    }

    /**
     * Uses the same traversal and result rule as areDescendantsChecked, passing the same icon
     * unchanged to every recursive call.
     */
    public boolean updateDescendantIcons(SchoolContact node, ImageView icon) {
        // result of the last recursive call, true when there is none
        boolean allSelected = true;
        for (int i=0; i<node.getChildren().size();i++) {
            SchoolContact child = node.getChildren().get(i);
            if(child.isChecked()){
                allSelected = updateDescendantIcons(child, icon);
            }
        }
        return allSelected;
    }
}
