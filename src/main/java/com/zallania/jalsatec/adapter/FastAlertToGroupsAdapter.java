/*
 * Binds a multi-select list of groups in which the caller's map, keyed by each group's id as a
 * string, records which groups are chosen; the map is changed in place, so the caller sees every
 * change. A row whose group id is -1 toggles every other group at once, and its check icon is
 * worked out on each bind by scanning the list. When search text matches a group name, the first
 * match is highlighted and made clickable, and tapping it toggles that group just as a row tap
 * does. After a single-group toggle, SelectionStateListener learns whether all non -1 groups are
 * now chosen and SelectedGroupsListener receives the map. notifyDataSetChanged then rebinds the
 * rows so their icons follow the map. alertType picks the highlight style and check icon colour.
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
import com.zallania.jalsatec.MyView.ImageTextView;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.List;
import java.util.Map;

import logging.Logger;

public class FastAlertToGroupsAdapter extends BaseAdapter {
    private List<GroupEntity> groups;
    private Context context;
    /**
     * Set on each bind of the -1 row and read later by that row's click handler to choose between
     * clearing and filling the map, so it holds the result of the most recent bind of that row.
     */
    boolean allSelected = false;
    private String searchText;
    /**
     * Keys are getGroupId()+"", so group id 42 is stored under "42"; every lookup, put and remove
     * below builds its key the same way.
     */
    Map<String, GroupEntity> selectedGroups;
    SelectedGroupsListener selectedListener;


    /**
     * 0 and 1 pick their own styles and icons; -1 and any other value fall into the else branches.
     */
    int alertType = -1;
    public void setAlertType(int alertType){this.alertType=alertType;}

    SelectionStateListener selectionListener;

    /**
     * Stores references only; later changes to the list or map made by the caller show up on the
     * next bind.
     */
    public FastAlertToGroupsAdapter(Map<String, GroupEntity> selectGroups, Context context, List<GroupEntity> groups, String text, SelectedGroupsListener selectedGroups, SelectionStateListener selectionStateListener) {
        this.context = context;
        this.groups = groups;
        this.selectionListener = selectionStateListener;
        this.searchText = text;
        this.selectedListener = selectedGroups;
        this.selectedGroups = selectGroups;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public int getCount() {
        // The count includes the -1 select-all row if the list has one.
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null; rows are read from groups by position inside getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fast_report_to_adapter_item, null);
        }

        TextView tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
        TextView tvReceive = (TextView) convertView.findViewById(R.id.tv_receive_name);
        ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
        ImageTextView tv_drawable_group_name = (ImageTextView) convertView.findViewById(R.id.tv_drawable_group_name);
        View lay_group=ViewCacheUtils.findViewCached(convertView, R.id.lay_group);
        View line=ViewCacheUtils.findViewCached(convertView,R.id.split_view);

        line.setVisibility(View.VISIBLE);


        try {

            String full;

            GroupEntity g = groups.get(position);
            // Concatenating with "" turns a null name into the text "null", so groupName is never
            // null from here on.
            String groupName = g.getNoticeGroupName() + "";
            if (searchText != null
                    && !searchText.equals("")
                    && groupName != null
                    && groupName.toLowerCase().contains(searchText.toLowerCase())) {
                // Worked example: name "Fire Team" and search "team" give mstart 5 and len 4, so
                // characters 5 to 9 are styled.
                int mstart = groupName.toLowerCase().indexOf(searchText.toLowerCase());
                int len = searchText.length();
                int mstyle = R.style.drill_search_text_style;
                // Replaces the initial style: 0 gives the alert style, 1 the drill style, and any
                // other value the blue style.
                if (alertType == 0) {
                    mstyle = R.style.alert_search_text_style;
                } else if (alertType == 1) {
                    mstyle = R.style.drill_search_text_style;
                } else {
                    mstyle = R.style.blue_search_text_style;
                }

                // The span's click handler toggles this group's selection with the same steps as a
                // row tap, except that it leaves the receive label alone.
                SpannableUtil.initTextViewColor(groupName, tvGroupName, context, mstart, (mstart + len), mstyle
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger.log("alexdoe","ClickableSpan2");
                                Object grp= selectedGroups.get(g.getGroupId()+"");
                                // Adding a group may complete the selection, so every non -1 group
                                // is checked; removing one can only report false.
                                if (grp==null) {
                                    selectedGroups.put(g.getGroupId() + "", g);
                                    boolean allSelect=true;
                                    for (int i=0;i<groups.size();i++)
                                    {
                                        GroupEntity gp=groups.get(i);
                                        if (gp.getGroupId()!=-1){
                                            Object tg= selectedGroups.get(gp.getGroupId()+"");
                                            if (tg==null){
                                                allSelect=false;
                                                break;
                                            }
                                        }
                                    }
                                    selectionListener.onSelectionChanged(allSelect);

                                }else {
                                    selectedGroups.remove(g.getGroupId()+"");
                                    selectionListener.onSelectionChanged(false);
                                }
                                selectedListener.onSelectedGroupsChanged(selectedGroups);
                                notifyDataSetChanged();
                            }
                });

                // Repeats the highlight on the drawable-name view, because the joinLimit check
                // below decides which of the two name views is visible.
                SpannableUtil.initTextViewColor(groupName, tv_drawable_group_name, context, mstart, (mstart + len), mstyle
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger.log("alexdoe","ClickableSpan2");
                                Object grp= selectedGroups.get(g.getGroupId()+"");
                                if (grp==null) {
                                    selectedGroups.put(g.getGroupId() + "", g);
                                    boolean allSelect = true;
                                    for (int i = 0; i < groups.size(); i++) {
                                        GroupEntity gp = groups.get(i);
                                        if (gp.getGroupId() != -1) {
                                            Object tg = selectedGroups.get(gp.getGroupId() + "");
                                            if (tg == null) {
                                                allSelect = false;
                                                break;
                                            }
                                        }
                                    }
                                    selectionListener.onSelectionChanged(allSelect);

                                }else {
                                    selectedGroups.remove(g.getGroupId()+"");
                                    selectionListener.onSelectionChanged(false);
                                }
                                selectedListener.onSelectedGroupsChanged(selectedGroups);
                                notifyDataSetChanged();
                            }
                });

            }else if (searchText != null
                    && !searchText.equals("")
                    && groupName != null
                    && (!groupName.toLowerCase().contains(searchText.toLowerCase()))){
                // A non-empty search with no match, and an empty or null search, both show the
                // name as plain text.
                tvGroupName.setText(groupName);
                tv_drawable_group_name.setText(groupName);

            }else {
                tvGroupName.setText(groupName);
                tv_drawable_group_name.setText(groupName);

            }

            // joinLimit 2 or 3 shows the ImageTextView variant; any other value shows the plain
            // TextView. Both views already hold the text, so only their visibility changes.
            if (g.getJoinLimit()==2||g.getJoinLimit()==3){
                tvGroupName.setVisibility(View.GONE);
                tv_drawable_group_name.setVisibility(View.VISIBLE);

            }else {
                tv_drawable_group_name.setVisibility(View.GONE);
                tvGroupName.setVisibility(View.VISIBLE);
            }


            // A group id of -1 marks the "select all" row.
            if(g.getGroupId()==-1)
            {
                // Starts as true and becomes false at the first non -1 group missing from the map;
                // with no other groups in the list it stays true.
                allSelected=true;

                tvReceive.setVisibility(View.GONE);

                for (int i=0;i<groups.size();i++)
                {
                    if(groups.get(i).getGroupId()!=-1&&selectedGroups.get(groups.get(i).getGroupId()+"")==null) {
                        allSelected = false;
                        break;
                    }
                }

                if (allSelected) {
                    if (alertType==0){
                        iv_check.setImageResource(R.mipmap.red_check_icon);
                    }else if(alertType==1){
                        iv_check.setImageResource(R.mipmap.blue_check_icon);
                    }else {
                        iv_check.setImageResource(R.mipmap.iv_checked);
                    }
                } else {
                    iv_check.setImageResource(R.mipmap.iv_no_checked);
                }
            }else {
                tvReceive.setVisibility(View.VISIBLE);

                // For quota 0 the text is str18, a space, then str19, styled from the end of str18
                // to the end. If str18 has 5 characters and str19 has 3, full has 9, so characters
                // 5 to 9 (the space and str19) are styled. Quota values other than 0 and 1 set no
                // text here.
                if(g.getQuota()==0) {
                    String oneStr = context.getString(R.string.send_alert_str18);
                    String twoStr = context.getString(R.string.send_alert_str19);
                    full = oneStr + " " + twoStr;

                    int start_color = oneStr.length();
                    int end_color = full.length();
                    // Only alertType 0 changes the style here; every other value keeps the drill
                    // style, with no blue branch unlike the name highlight.
                    int style = R.style.drill_search_text_style;
                    if (alertType == 0) {
                        style = R.style.alert_search_text_style;
                    }
                    SpannableUtil.initTextViewColor(full, tvReceive, context, start_color, end_color,
                            style);
                }else if(g.getQuota()==1){
                    String oneStr = context.getString(R.string.send_alert_str18) + " ";
                    String twoStr = context.getString(R.string.send_alert_str20);
                    full = oneStr + twoStr;

                    tvReceive.setText(full);
                }

                // A group counts as chosen when its id key is present in the map.
                if(selectedGroups.get(g.getGroupId()+"")!=null) {
                    if (alertType==0){
                        iv_check.setImageResource(R.mipmap.red_check_icon);
                    }else if(alertType==1){
                        iv_check.setImageResource(R.mipmap.blue_check_icon);
                    }else {
                        iv_check.setImageResource(R.mipmap.iv_checked);
                    }
                }
                else {
                    iv_check.setImageResource(R.mipmap.iv_no_checked);
                }
            }
            // The listener is set on each bind, so the captured g and the allSelected value always
            // belong to the current data.
            lay_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For the select-all row, allSelected from the latest bind decides whether to
                    // clear the map or add every non -1 group. Only SelectedGroupsListener is told
                    // on this path.
                    if(g.getGroupId()==-1)
                    {
                        if (allSelected) {
                            selectedGroups.clear();
                        } else {
                            for (int i = 0; i < groups.size(); i++) {
                                GroupEntity group=groups.get(i);
                                if(group.getGroupId()!=-1) {
                                    selectedGroups.put(group.getGroupId() + "", group);
                                }
                            }
                        }
                        selectedListener.onSelectedGroupsChanged(selectedGroups);

                    }
                    else {
                        if (selectedGroups.get(g.getGroupId()+"")==null) {
                            selectedGroups.put(g.getGroupId() + "", g);
                            // Hides the receive label on this row view at once; the rebind
                            // triggered below runs getView, which sets it visible again for rows
                            // other than -1.
                            tvReceive.setVisibility(View.GONE);
                            boolean allSelect=true;
                            for (int i=0;i<groups.size();i++)
                            {
                                GroupEntity gp=groups.get(i);
                                if (gp.getGroupId()!=-1){
                                    Object tg= selectedGroups.get(gp.getGroupId()+"");
                                    if (tg==null){
                                        allSelect=false;
                                        break;
                                    }
                                }
                            }
                            selectionListener.onSelectionChanged(allSelect);
                        }else {
                            selectedGroups.remove(g.getGroupId()+"");
                            selectionListener.onSelectionChanged(false);
                        }
                        selectedListener.onSelectedGroupsChanged(selectedGroups);
                    }

                    // Rebinding redraws every check icon from the updated map, including the
                    // select-all row's.
                    notifyDataSetChanged();
                }
            });




        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Receives true only right after an add that leaves every non -1 group in the map, and false
     * after any removal.
     */
    public interface SelectionStateListener{
        void onSelectionChanged(boolean isAllSelect);
    }

    /**
     * Receives the same map instance the adapter holds, not a copy.
     */
    public interface SelectedGroupsListener{
        void onSelectedGroupsChanged(Map<String, GroupEntity> groupEntityMap);
    }
}
