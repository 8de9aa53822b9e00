/*
 * Lists notice groups as single-choice rows for picking a forward target, dropping groups with id
 * -2 or -3 whenever the list is set. The adapter keeps its own filtered list and at most one
 * selected group, matched by group id. Tapping a row selects it, or clears it if it is already
 * selected, and each change goes to the GroupSelectionListener before the list redraws. Setting a
 * search keyword clears the selection and, when highlighting is on, styles the first
 * case-insensitive match in each name. Rows for groups with a VIP id also request VIP info while
 * no response entry exists, and they show a stored logo over the default icon.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.JNIMsgProxy;
import logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ForwardNoticeGroupsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Filtered list owned by the adapter; the caller's list is only read, so later changes to it
     * reach the rows only through replaceGroups.
     */
    private List<GroupEntity> groups;

    /**
     * Set once by the constructor; when false, names are shown plain and getView never reads
     * searchKeyword.
     */
    boolean highlightSearch = false;
    private String searchKeyword = "";
    /**
     * Null when nothing is selected. Rows compare against it by group id, not object identity, so
     * an entity with the same id arriving through replaceGroups still shows as checked.
     */
    private GroupEntity selectedGroup;

    public interface GroupPickListener {
        void onGroupPicked(GroupEntity group);
    }

    public interface GroupSelectionListener {
        void onGroupSelected(GroupEntity group);
        void onSelectionCleared();
    }

    private GroupSelectionListener listener;

    public ForwardNoticeGroupsAdapter(
            boolean highlightSearchIn,
            Context context,
            List<GroupEntity> groups,
            GroupSelectionListener listener) {

        this.context = context;
        this.highlightSearch = highlightSearchIn;

        // Builds a new list instead of keeping the argument; the argument and its elements must be
        // non-null, since getGroupId is called on each.
        this.groups = new ArrayList<>();
        for (GroupEntity group : groups) {
            // groups with id -2 and -3 are not listed
            if (group.getGroupId() != -2L &&
                group.getGroupId() != -3L) {
                this.groups.add(group);
            }
        }

        this.listener = listener;
        this.selectedGroup = null;
    }

    /**
     * Null, blank and the literal text null are skipped before Glide is called; in that case the
     * image view keeps whatever it already shows.
     */
    public void displayImage(String path, ImageView imageView) {
        if (path == null || path.trim().equals("") || path.trim().equals("null")) {
            return;
        }
        GlideUtil.displayImage(context, path, imageView);
    }

    /**
     * Same id filter as the constructor; selectedGroup is not reset here, so an existing selection
     * stays in place across the replacement.
     */
    public void replaceGroups(List<GroupEntity> newGroups) {
        groups.clear();
        for (GroupEntity group : newGroups) {
            // groups with id -2 and -3 are not listed
            if (group.getGroupId() != -2L &&
                group.getGroupId() != -3L) {
                groups.add(group);
            }
        }
        notifyDataSetChanged();
    }

    class GroupViewHolder {
        TextView nameText;
        LinearLayout layout;
        CircleImageView iconView;
        ImageView checkIcon;
    }

    /**
     * Always clears the selection and calls onSelectionCleared, even when nothing was selected;
     * the keyword changes only highlighting, not which rows are listed.
     */
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
        selectedGroup = null;
        if (listener != null) {
            listener.onSelectionCleared();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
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
    public View getView(int i, View converView, ViewGroup viewGroup) {
        final GroupViewHolder holder;
        // View holder pattern: the four child views are looked up and the icon border is styled
        // only when a row is first inflated; recycled rows reuse the holder from the tag.
        if (converView == null) {
            holder = new GroupViewHolder();
            converView = LayoutInflater.from(context).inflate(
                    R.layout.item_chat_at_adapter, null);

            holder.layout = (LinearLayout) converView.findViewById(R.id.lay_group);
            holder.nameText = (TextView) converView.findViewById(R.id.tv_group_name);
            holder.checkIcon = (ImageView) converView.findViewById(R.id.iv_check);
            holder.iconView = (CircleImageView)converView.findViewById(R.id.img_group_icon);
            holder.iconView.setBorderColor(
                    context.getResources().getColor(R.color.group_icon_circle_border_color));
            holder.iconView.setBorderWidth(
                    (int) context.getResources().getDimension(R.dimen.split_line_width));
            holder.iconView.setType(0);
            converView.setTag(holder);
        } else {
            holder = (GroupViewHolder) converView.getTag();
        }

        try {
            // The index comes from getCount, so it is within groups. An exception anywhere below
            // ends binding early, and the row is returned as far as it was bound.
            final GroupEntity entity = groups.get(i);
            // Picks the default icon from the group type; a VIP logo applied further down can
            // replace it.
            if (entity.getGroupType() == 8) {
                holder.iconView.setImageResource(R.drawable.my_circle);
            } else if (entity.getGroupType() == 1 ||
                    entity.getGroupType() == 9 ||
                    entity.getGroupType() == 10) {
                holder.iconView.setImageResource(R.drawable.base_group);
            } else if (entity.getGroupType() == 6) {
                holder.iconView.setImageResource(R.drawable.base_group);
            } else if (entity.getGroupType() == -1){
                holder.iconView.setImageResource(R.drawable.jalsatec_news);
            } else if (entity.getGroupType() == -2) {
                holder.iconView.setImageResource(R.drawable.jalsatec_team);
            } else if (entity.getGroupType() == -3) {
                holder.iconView.setImageResource(R.drawable.jalsatec_notification);
            }


            LogUtils.log("appdebug", "noticegroupsAdapter w=" + holder.iconView.getLayoutParams().width + "h=" + holder.iconView.getLayoutParams().height);

            // The map is keyed by the group id as a string; a non-null value means the group has a
            // VIP id.
            String vipID = MainActivity.groupVipIdMap.get(""+entity.getGroupId());
            if(vipID != null) {//如果是有效的VIPID
                Object verify = JNIMsgProxy.vip_verify_res_seq_map.get(vipID);
                // With no entry in the response map, a request is sent and its sequence number is
                // stored against the group id, both as strings. This repeats on every bind until a
                // response entry exists, and a failing request leaves the row unchanged.
                if(verify == null) {//还没请求过该vipID的验证信息
                    int verifySeq = 0;
                    try {
                        verifySeq = NoticeSender.requestVipInfo(entity.getGroupId());
                        JNIMsgProxy.vip_verify_req_seq_map.put("" + verifySeq, "" + entity.getGroupId());
                    } catch (Exception e) {
                    }
                }
            }

            if(vipID != null) {
                // Logo URLs are stored in the VIP_Info preferences under the VIP id; an empty
                // result keeps the default icon from above.
                SharedPreferences settings = Constants.mContext.getSharedPreferences("VIP_Info", Context.MODE_PRIVATE);
                String logoUrl = settings.getString(""+vipID, "");
                LogUtils.log("appdebug", "NoticeGroupAdapter vipID=" + vipID +"logoUrl="+logoUrl);
                if (logoUrl != null && !logoUrl.equals("")) {
                    displayImage(logoUrl, holder.iconView);
                }
            }

            if(highlightSearch) {
                // Concatenation turns a null name into the text null, so searchTarget is never
                // null at this point.
                String searchTarget = "" + entity.getNoticeGroupName();
                if(this.searchKeyword == null || this.searchKeyword.equals("")
                        || searchTarget == null ||
                        (!searchTarget.toLowerCase().contains(this.searchKeyword.toLowerCase()))) {
                    holder.nameText.setText(searchTarget);

                } else {
                    // Both sides are lowercased, so the match ignores case and only the first
                    // occurrence is styled. Example: the name Alpha Team with the keyword team
                    // gives start 6 and end 10, so characters 6 to 9 get the blue style.
                    int searchStartIndex = searchTarget.toLowerCase().indexOf(this.searchKeyword.toLowerCase());
                    int searchEndIndex = searchStartIndex + this.searchKeyword.length();

                    SpannableUtil.initTextViewColor(searchTarget, holder.nameText, context,
                            searchStartIndex, searchEndIndex, R.style.blue_search_text_style);

                }

            } else {
                holder.nameText.setText("" + entity.getNoticeGroupName());
            }


            // The check mark is set on every bind because a recycled row still carries the
            // previous row's image.
            if(selectedGroup == null || entity.getGroupId() != selectedGroup.getGroupId()) {
                holder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);

            } else {
                holder.checkIcon.setImageResource(R.mipmap.radio_btn_check);

            }

            // A new listener is set on each bind so it captures this row's entity, not one left
            // over from a recycled view. Tapping the selected row deselects it, tapping any other
            // row replaces the selection, and the redraw updates every check mark.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(selectedGroup != null && selectedGroup.getGroupId() == entity.getGroupId()) {
                        selectedGroup = null;
                        if(listener != null) {
                            listener.onSelectionCleared();
                        }
                    } else {
                        selectedGroup = entity;
                        if(listener != null) {
                            listener.onGroupSelected(selectedGroup);
                        }
                    }

                    notifyDataSetChanged();

                }
            });

        } catch (Exception e) {
            
        }
        
        return converView;
    }
}
