/*
 * Shows schools that can each be checked, plus entries of type 1 that act as an "all" toggle. The
 * choice is kept in a map supplied by the caller and keyed by school id as a string. The adapter
 * changes that map in place, so the caller sees every change. Check marks are read from the map on
 * each bind, and isAllSelected works out the state of the "all" row from it.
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

import java.util.List;
import java.util.Map;

public class ChooseReunificationSchoolAdapter2 extends BaseAdapter {
    /**
     * Owned by the caller and changed in place here; a school counts as chosen only while its id
     * is a key in it.
     */
    Map<String, SchoolContact> selected;
    List<SchoolContact> schools;
    Context context;
    int mode;

    /**
     * The caller's map is kept as given, so it can hold entries chosen before this list was shown.
     */
    public ChooseReunificationSchoolAdapter2(Context context, List<SchoolContact> schools, Map<String, SchoolContact> selected) {
        this.context = context;
        this.schools = schools;
        this.selected = selected;
    }

    // Entries of type 1 stand for "all" and are not counted themselves
    public boolean isAllSelected() {
        // A list of one entry never counts as all selected, so a lone "all" row stays unchecked.
        // For example, with [all, A, B] and only A chosen, B is missing and the result is false.
        if(schools.size() == 1) return false;
        for (int i = 0; i < schools.size(); i++) {
            SchoolContact school = schools.get(i);
            if (school.getType() != 1 && selected.get(""+school.getSchoolId()) == null) return false;
        }
        return true;
    }

    @Override
    public int getCount() {
        return schools.size();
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
        final SchoolContact school = schools.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_reunification_school_adapter_item, null);
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.choose_reunification_school);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_schoolname);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check_school);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }
        holder.nameView.setText(school.getName());
        // The "all" row is checked only when every other school is chosen. Since this is worked
        // out on each bind, it updates after single schools are toggled and the list is redrawn.
        if(school.getType() == 1) {
            if(isAllSelected()) {
                holder.checkView.setImageResource(R.mipmap.iv_checked);
            } else {
                holder.checkView.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            if(selected.get(""+school.getSchoolId()) != null) {
                holder.checkView.setImageResource(R.mipmap.iv_checked);
            } else {
                holder.checkView.setImageResource(R.mipmap.iv_no_checked);
            }
        }
        final ViewHolder holder2 = holder;
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(school.getType() == 1) {
                    // Unchecking "all" empties the whole map, including any entries not in this
                    // list.
                    if(isAllSelected()) {
                        selected.clear();
                    } else {
                        // Checking "all" sets every entry's checked flag and adds each school that
                        // is not type 1. Rows are drawn from the map, not from these flags.
                        for (int i = 0; i < schools.size(); i++) {
                            schools.get(i).setChecked(true);
                            if (schools.get(i).getType() != 1)
                                selected.put("" + schools.get(i).getSchoolId(), schools.get(i));
                        }
                    }
                } else {
                    // A plain school toggles only its own key in the map.
                    if(selected.get(""+school.getSchoolId()) != null) {
                        holder2.checkView.setImageResource(R.mipmap.iv_no_checked);
                        selected.remove(""+school.getSchoolId());
                    } else {
                        holder2.checkView.setImageResource(R.mipmap.iv_checked);
                        selected.put(""+school.getSchoolId(), school);
                    }
                }
                // Redraws so the "all" row shows the new state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView checkView;
        LinearLayout rowLayout;
    }
}
