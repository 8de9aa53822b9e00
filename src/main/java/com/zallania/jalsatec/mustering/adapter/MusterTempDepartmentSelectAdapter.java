/*
 * Shows a department checklist for MusterSelectDepartmentActivity. One special row, whose summary
 * matches the string resource emergency_str299, stands for all departments. The selection map
 * belongs to the caller, so each tap writes straight into it, storing summary to title for
 * ordinary rows. Each bind recomputes the special row's tick and total from the whole list, shows
 * member counts on ticked rows, and tells the activity to enable or disable its save button
 * according to whether anything is selected.
 */
package com.zallania.jalsatec.mustering.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.BindableOption;
import com.zallania.jalsatec.mustering.activity.MusterSelectDepartmentActivity;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.List;
import java.util.Map;

public class MusterTempDepartmentSelectAdapter  extends BaseAdapter {

    MusterSelectDepartmentActivity activity;
    List<BindableOption> departments;
    /**
     * Shared with the caller, not copied. Keys are summaries and values are titles, and the
     * special row never gets an entry.
     */
    Map<String, String> selected;
    TextView hintView;

    String keyword;

    public MusterTempDepartmentSelectAdapter(MusterSelectDepartmentActivity activity, List<BindableOption> departments, Map<String, String> selected, String keyword){
        this.activity = activity;
        this.departments = departments;
        this.selected = selected;
        this.keyword=keyword;
    }


    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        if(convertView == null){
            convertView = View.inflate(activity, R.layout.item_muster_temp_department_select, null);
        }

        itemView = convertView;

        ImageView iv_dep_check = (ImageView)ViewCacheUtils.findViewCached(itemView, R.id.iv_check);
        final TextView tv_dep_name = (TextView)ViewCacheUtils.findViewCached(itemView, R.id.tv_dep_name);
        TextView tv_dep_count = (TextView)ViewCacheUtils.findViewCached(itemView, R.id.tv_dep_count);
        // Hidden at the start of each bind, so a recycled row shows a count only when this bind
        // sets one.
        tv_dep_count.setVisibility(View.GONE);
        final BindableOption option = departments.get(position);

        String depName=option.getTitle();
        // The title is highlighted only when the keyword and the title are both non-empty and the
        // title contains the keyword, ignoring case. For example, "Site Office" with "off" gives
        // start 5 and end 8; in every other case the plain title is set.
        if(keyword!=null&&!keyword.equals("")&&
                depName!=null&&!depName.equals("")){
            if(keyword!=null&&!keyword.equals("")){
                if(depName.toLowerCase().contains(keyword.toLowerCase())){
                    int start=depName.toLowerCase().indexOf(keyword.toLowerCase());
                    int end=start+keyword.length();
                    SpannableUtil.initTextViewColor(depName,tv_dep_name,activity,
                            start,end,R.style.blue_search_text_style);
                }else{
                    tv_dep_name.setText(depName);
                }
            }else{
                tv_dep_name.setText(depName);
            }
        }else {
            tv_dep_name.setText(depName);
        }
        final TextView finalTv_dep_count = tv_dep_count;
        // The special row is ticked only when every other row is selected. Its total adds its own
        // members count to those of the selected rows; for example, its own 0 plus selected rows
        // of 3 and 5 gives 8. A total of 0 leaves the count hidden.
        if(option.getSummary().equals(activity.getString(R.string.emergency_str299))){
            boolean is_select_all = true;
            int total_count = 0;
            // If the list holds only the special row, nothing sets is_select_all to false, so that
            // row shows as ticked.
            for(int i=0; i<departments.size(); ++i){
                if(!departments.get(i).getSummary().equals(activity.getString(R.string.emergency_str299))){
                    if(selected.get(departments.get(i).getSummary()) == null){
                        is_select_all = false;

                    }else{
                        total_count += departments.get(i).getMembersCount();
                    }
                }else{
                    total_count += departments.get(i).getMembersCount();
                }
            }
            if(is_select_all){
                iv_dep_check.setImageResource(R.mipmap.iv_checked);
            }else{
                iv_dep_check.setImageResource(R.mipmap.iv_no_checked);
            }
            if(total_count > 0){
                finalTv_dep_count.setVisibility(View.VISIBLE);
                finalTv_dep_count.setText(""+total_count);
            }
        }else{
            boolean is_select = false;
            String selected_text = selected.get(option.getSummary());
            if(selected_text != null){
                is_select = true;
            }
            // A ticked ordinary row shows its own members count, even when that count is 0.
            if(is_select){
                iv_dep_check.setImageResource(R.mipmap.iv_checked);
                finalTv_dep_count.setVisibility(View.VISIBLE);
                finalTv_dep_count.setText(""+option.getMembersCount());
            }else{
                iv_dep_check.setImageResource(R.mipmap.iv_no_checked);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the special row selects every other row when at least one is unselected.
                // When all of them are already selected, it clears the whole map.
                if(option.getSummary().equals(activity.getString(R.string.emergency_str299))){
                    boolean is_select = false;
                    for(int i=0; i<departments.size(); ++i){
                        if(!departments.get(i).getSummary().equals(activity.getString(R.string.emergency_str299))){
                            if(selected.get(departments.get(i).getSummary()) == null){
                                is_select = true;
                                break;
                            }
                        }
                    }
                    if(is_select){
                        for(int i=0; i<departments.size(); ++i){
                            if(!departments.get(i).getSummary().equals(activity.getString(R.string.emergency_str299))){
                                selected.put(departments.get(i).getSummary(), departments.get(i).getTitle());
                            }
                        }
                    }else{
                        selected.clear();
                    }
                }else{
                    // Ordinary rows toggle their own entry, storing the title as the value.
                    boolean is_select = false;
                    String selected_id = selected.get(option.getSummary());
                    if(selected_id != null){
                        is_select = true;
                    }
                    if(is_select){
                        selected.remove(option.getSummary());
                    }else{
                        selected.put(option.getSummary(), option.getTitle());
                    }
                }
                // Redrawing rebinds every visible row, which refreshes the special row's tick and
                // total and the save button state.
                notifyDataSetChanged();
            }
        });

        // Runs on every bind, not only after taps, so the save button follows the map each time a
        // row is drawn, including changes the caller made to the shared map.
        if(selected.size() > 0){
            activity.enableSaveButton();
        }else{
            activity.disableSaveButton();
        }

        return convertView;
    }
}
