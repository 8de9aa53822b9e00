/*
 * Shows group search results, each with a type-based icon, an optional remote logo and a name with
 * the search keyword highlighted. getView reuses rows through a holder in the view tag and picks a
 * default icon from the group type. For groups found in MainActivity.groupVipIdMap it loads a logo
 * URL stored in the VIP_Info preferences, first requesting VIP info when no reply is cached. Team
 * groups load their own logo instead. Clicking the name or the row calls the ItemClickListener
 * with the position. setKeyword only stores the keyword, and rows change on the next redraw.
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
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.JNIMsgProxy;

import java.util.List;

import logging.Logger;

/**
 * 群组搜索适配器
 */
public class NoticeGroupSearchAdapter extends BaseAdapter {
    private Context context;
    private List<GroupEntity> groups;
    private String keyword;
    // 已选中的组
    private GroupEntity selectedGroup;
    /**
     * Called without a null check, so the constructor must receive a non-null listener.
     */
    ItemClickListener listener;

    public NoticeGroupSearchAdapter(
            Context context,
            List<GroupEntity> list,
            String keyword,
            ItemClickListener listener) {
        super();
        this.context = context;
        this.groups = list;
        this.keyword = keyword;
        this.selectedGroup = null;
        this.listener = listener;
    }

    /**
     * Skips a null or blank path and the literal text null. The default drawable serves as both
     * the loading and the error image.
     */
    public void loadLogo(String path, ImageView imageview, int defaultId) {
        if (path != null && !path.trim().equals("") && !path.trim().equals("null")) {
            GlideUtil.displayImage(context, path, imageview, defaultId, defaultId);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        View root;
        // The check icon is hidden once at inflation and never shown again in getView, even though
        // its image is still set on each bind.
        if (convertView == null) {
            holder = new GroupViewHolder();
            root = LayoutInflater.from(context).inflate(R.layout.item_chat_at_adapter, null);
            holder.container = (LinearLayout) root.findViewById(R.id.lay_group);
            holder.nameView = (TextView) root.findViewById(R.id.tv_group_name);
            holder.checkView = (ImageView) root.findViewById(R.id.iv_check);
            holder.avatarView = (CircleImageView) root.findViewById(R.id.img_group_icon);
            holder.avatarView.setBorderColor(context.getResources().getColor(R.color.group_icon_circle_border_color));
            holder. avatarView.setBorderWidth((int) context.getResources().getDimension(R.dimen.split_line_width));
            holder.avatarView.setType(0);
            holder.checkView.setVisibility(View.GONE);
            root.setTag(holder);
        } else {
            root = convertView;
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Any exception inside ends the binding silently and leaves the name and check icon as the
        // recycled row had them. The click listeners below are still set.
        try {
            GroupEntity group = groups.get(position);
            int defaultHead;
            // Type checks run before the team check, so a team group with one of these types gets
            // that type's icon. The last branch sets the base group icon, also used as the fallback
            // drawable passed to a logo load.
            holder.avatarView.setPadding(0, 0, 0, 0);
            if (group.getGroupType() == 8) {
                defaultHead = R.drawable.my_circle;
                holder.avatarView.setImageResource(R.drawable.my_circle);
            } else if (group.getGroupType() == 1 ||
                    group.getGroupType() == 9 ||
                    group.getGroupType() == 10) {
                holder.avatarView.setImageResource(R.drawable.base_group);
                defaultHead = R.drawable.base_group;
            } else if (group.getGroupType() == 6) {
                holder.avatarView.setImageResource(R.drawable.base_group);
                defaultHead = R.drawable.base_group;
            } else if (group.getGroupType() == -1) {
                defaultHead = R.drawable.jalsatec_news;
                holder.avatarView.setImageResource(R.drawable.jalsatec_news);
            } else if (group.getGroupType() == -2) {
                holder.avatarView.setImageResource(R.drawable.jalsatec_team);
                defaultHead = R.drawable.jalsatec_team;
            } else if (group.getGroupType() == -3) {
                defaultHead = R.drawable.jalsatec_notification;
                holder.avatarView.setImageResource(R.drawable.jalsatec_notification);
            } else if (group.isTeamGroup()||group.getGroupId()==0) {
                holder.avatarView.setImageResource(R.drawable.jalsatec_team);
                holder.avatarView.setPadding(10, 10, 10, 10);
                defaultHead = R.drawable.jalsatec_team;
            } else {
                holder.avatarView.setImageResource(R.drawable.base_group);
                defaultHead = R.drawable.base_group;
            }
            Logger.log("rroe", "noticegroupsAdapter w="+holder.avatarView.getLayoutParams().width+
                    "h="+ holder.avatarView.getLayoutParams().height);
            // The map key is the group id as a string, and a hit means the group has a VIP id.
            String vipID = MainActivity.groupVipIdMap.get("" + group.getGroupId());
            if (vipID != null) {
                String message = JNIMsgProxy.vip_verify_res_seq_map.get(vipID);
                // With no cached reply for this VIP id, a request is sent and its sequence number
                // is mapped to this group's id. A failing request is ignored and the default icon
                // stays.
                if (message == null) {
                    try {
                        int seq = NoticeSender.requestVipInfo(group.getGroupId());
                        JNIMsgProxy.vip_verify_req_seq_map.put(seq + "", group.getGroupId() + "");
                    } catch (Exception e) {
                    }
                }
                String logoUrl;
                // Reads the logo URL saved under the VIP id in private preferences. It is empty
                // when none has been stored yet, and then the default icon stays.
                logoUrl = Constants.mContext.getSharedPreferences("VIP_Info", Context.MODE_PRIVATE).getString(vipID + "", "");
                Logger.log("rroe", "NoticeGroupAdapter vipID=" + vipID + "logoUrl=" + logoUrl);
                if (logoUrl != null &&!logoUrl.equals("")) {
                    loadLogo(logoUrl, holder.avatarView, defaultHead);
                }

            } else if (group.isTeamGroup()) {//团队特定的logo
                // Team groups without a VIP id use their own logo URL, with defaultHead from above
                // as the fallback image.
                String logoUrl = group.getLogoUrl();
                if (!logoUrl.equals("")) {
                    loadLogo(logoUrl, holder.avatarView, defaultHead);
                }
            }

            // Prefixing an empty string turns a null name into the text null.
            String condition = "" + group.getNoticeGroupName();
            // The match ignores case, and only the first occurrence is styled. Example: the name
            // Fire Team with keyword team gives start 5 and end 9, so characters 5 to 8 take
            // blue_search_text_style.
            if (keyword != null && !keyword.equals("") && condition != null && condition.toLowerCase().contains(keyword.toLowerCase())) {
                int start = condition.toLowerCase().indexOf(keyword.toLowerCase());
                int end = start + keyword.length();
                SpannableUtil.initTextViewColor(condition, holder.nameView, context, start, end, R.style.blue_search_text_style);
            } else {
                holder.nameView.setText(condition);
            }

            // selectedGroup starts as null and nothing in this adapter changes it, so this picks
            // the unchecked radio image.
            if (selectedGroup != null && group.getGroupId() == selectedGroup.getGroupId()) {
                holder.checkView.setImageResource(R.mipmap.radio_btn_check);
            } else {
                holder.checkView.setImageResource(R.mipmap.radio_btn_no_check);
            }
        } catch (Exception e) {

        }
        // The name and the row container both forward the click, so a tap on either reports the
        // same position.
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        return root;
    }

    private class GroupViewHolder {
        TextView nameView;
        ImageView checkView;
        CircleImageView avatarView;
        LinearLayout container;
    }

    public interface GroupSelectedListener {
        void onGroupSelected(GroupEntity groupEntity);
    }

    public  interface  ItemClickListener{
        void onItemClick(int position);
    }
}
