/*
 * Binds a single-choice list of groups shown with radio icons. The choice lives in selectedGroup
 * and is matched by group id. Tapping the chosen row, or its highlighted search match, clears the
 * choice; tapping any other row chooses that row instead. Each tap passes the new choice, or null,
 * to OnReportSelectedListener and then rebinds every row. Search text highlights the first
 * case-insensitive match in the blue style.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastReportToAdapter extends BaseAdapter {
    private List<GroupEntity> groups;
    private Context context;
    private String searchText;

    Map<String, Bitmap> bitmapCache=new HashMap<>();

    OnReportSelectedListener selectionListener;

    public FastReportToAdapter(Context context, List<GroupEntity> groups,String text,OnReportSelectedListener onReportSelectedListener) {
        this.context = context;
        this.groups = groups;
        this.searchText=text;
        this.selectionListener=onReportSelectedListener;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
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

    /**
     * Holds at most one group. Matching by id means a different GroupEntity instance with the same
     * id still shows as chosen.
     */
    GroupEntity selectedGroup=null;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fast_report_to_adapter_item, null);
        }

        TextView tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
        ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);

        try {

            GroupEntity g = groups.get(position);
            String groupName = g.getNoticeGroupName() + "";
            if (searchText != null
                    && !searchText.equals("")
                    && groupName != null
                    && groupName.toLowerCase().contains(searchText.toLowerCase())) {
                // Example: name "North Wing" and search "wing" give mstart 6 and len 4, so the
                // span covers characters 6 to 10.
                int mstart = groupName.toLowerCase().indexOf(searchText.toLowerCase());
                int len = searchText.length();
                int mstyle= R.style.blue_search_text_style;

                SpannableUtil.initTextViewColor(groupName, tvGroupName, context, mstart, (mstart + len), mstyle
                        ,new View.OnClickListener(){

                            @Override
                            public void onClick(View view) {
                                // Same toggle as the row click below, so tapping the highlighted
                                // text acts like tapping the row.
                                if (selectedGroup!=null&&selectedGroup.getGroupId()==g.getGroupId()){
                                    selectedGroup=null;
                                }else {
                                    selectedGroup=g;
                                }
                                selectionListener.onReportSelected(selectedGroup);
                                notifyDataSetChanged();
                            }
                        });
            }else {
                // Covers a null or empty search and a name with no match.
                tvGroupName.setText(groupName);
            }

            // Set on every bind so a recycled view does not keep the previous row's radio state.
            if (selectedGroup!= null && selectedGroup.getGroupId() == g.getGroupId()) {
                iv_check.setImageResource(R.mipmap.radio_btn_check);
            } else {
                iv_check.setImageResource(R.mipmap.radio_btn_no_check);
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedGroup != null && selectedGroup.getGroupId() == g.getGroupId()) {
                        selectedGroup=null;
                    } else {
                        selectedGroup = g;
                    }
                    // Passes null when the tap cleared the choice, so the listener must handle
                    // null.
                    selectionListener.onReportSelected(selectedGroup);
                    notifyDataSetChanged();
                }
            });



        } catch (Exception e) {
        }
        return convertView;
    }

    public interface OnReportSelectedListener{
        void onReportSelected(GroupEntity g);
    }
}
