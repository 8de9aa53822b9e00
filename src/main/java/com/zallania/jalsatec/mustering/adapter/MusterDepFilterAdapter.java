/*
 * Shows departments as a checklist, highlights the search text in each title and keeps its own
 * record of ticked rows. The constructor copies the caller's selection into a private map, so taps
 * change only this adapter's copy. The caller reads the result through getSelected or empties it
 * with clearSelection. Each tap flips one entry and redraws the list, which rebinds every visible
 * check icon from the map.
 */
package com.zallania.jalsatec.mustering.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.BindableOption;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusterDepFilterAdapter extends BaseAdapter {

    Context context;

    List<BindableOption> departments;

    /**
     * Both key and value are the option's summary; an entry exists only while that department is
     * ticked.
     */
    Map<String, String> selected = new HashMap<>();

    String filterText;

    final String TAG="MusterDepFilterAdapter";

    public MusterDepFilterAdapter(Context context, List<BindableOption> departments, Map<String, String> selected, String filterText){
        this.context = context;
        this.departments = departments;
        this.selected.putAll(selected);

        this.filterText = filterText;
    }

    public void clearSelection(){
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live map itself, so later taps keep changing what a caller holds.
     */
    public Map<String, String> getSelected(){
        return selected;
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
            convertView = View.inflate(context, R.layout.item_muster_dep_filter, null);
        }

        itemView = convertView;
        ImageView iv_dep_check = (ImageView)ViewCacheUtils.findViewCached(itemView, R.id.iv_check);
        TextView tv_dep_name = (TextView)ViewCacheUtils.findViewCached(itemView, R.id.tv_dep_name);
        final BindableOption option = departments.get(position);

        String depName=option.getTitle();
        // The title is highlighted only when the filter text and the title are both non-empty and
        // the title contains the text, ignoring case. For example, the title "Fire Team" with the
        // filter "team" gives start 5 and end 9 for the styled span. In every other case the plain
        // title is set.
        if(filterText!=null&&!filterText.equals("")&&
                depName!=null&&!depName.equals("")){
            if(filterText!=null&&!filterText.equals("")){
                if(depName.toLowerCase().contains(filterText.toLowerCase())){
                    int start=depName.toLowerCase().indexOf(filterText.toLowerCase());
                    int end=start+filterText.length();
                    SpannableUtil.initTextViewColor(depName,tv_dep_name,context,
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
        boolean is_select  = false;
        // A row counts as ticked when its summary has any entry in the map.
        String selected_text = selected.get(option.getSummary());
        if(selected_text != null){
            is_select = true;
        }
        if(is_select){
            iv_dep_check.setImageResource(R.mipmap.iv_checked);
        }else{
            iv_dep_check.setImageResource(R.mipmap.iv_no_checked);
        }


        // The handler reads the map at tap time rather than using the bind-time value. It then
        // adds or removes the summary and redraws so the icon changes.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_select = false;
                String selected_id = selected.get(option.getSummary());
                if(selected_id != null){
                    is_select = true;
                }
                if(is_select){
                    selected.remove(option.getSummary());
                }else{
                    selected.put(option.getSummary(), option.getSummary());
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
