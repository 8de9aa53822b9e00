/*
 * Binds search results of GroupEntity rows to the same checkable item layout. Each group name gets
 * its first case-insensitive keyword match highlighted, and check state comes from a caller-owned
 * map keyed by group id strings. The group held in the static ChatActivity.currentGroup2 is drawn
 * checked but faded and is never toggled, and while that field is null, taps change nothing. Taps
 * on the name or on the row container toggle the map entry and update the icon in place without
 * rebinding the list. They then report through OnSelectionChangeListener whether every result
 * other than id -1 and the current group is now selected.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.List;
import java.util.Map;

public class BroadcastAlertSendGroupSearchAdapter extends BaseAdapter {


    private Context context;
    private List<GroupEntity> items;
    private Map<String, GroupEntity> selectedMap;
    private String keyword;
    /**
     * Starts at -1, so until setCheckStyle is called, rows use the plain check icon, the blue
     * highlight style and the drill receive style.
     */
    int checkStyle = -1;
    BroadcastAlertSendGroupSearchAdapter.OnSelectionChangeListener listener;
    public interface OnItemSelectedListener {
        void onItemSelected(GroupEntity entity);
    }
    public interface OnStyleChangeListener {
        void onStyleChanged(int style);
    }
    public interface OnSelectionChangeListener {
        void onSelectionChanged(boolean selectAll);
    }
    public BroadcastAlertSendGroupSearchAdapter(Context context, List<GroupEntity> items, Map<String, GroupEntity> selectedMap,String keyword,BroadcastAlertSendGroupSearchAdapter.OnSelectionChangeListener listener) {
        this.context = context;
        this.items = items;
        this.keyword = keyword;
        this.selectedMap = selectedMap;
        this.listener = listener;
    }

    /**
     * Glide is skipped for null, blank or literal "null" URLs (compared after trimming), which
     * leaves the view's current image untouched.
     */
    public void loadImage(String url, ImageView imageView) {
        if (url != null && !url.trim().equals("") && !url.trim().equals("null")) {
            GlideUtil.displayImage(context, url, imageView);
        }
    }
    public void setCheckStyle(int checkStyle) {
        this.checkStyle = checkStyle;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Rows are read straight from items by position, so no item object or stable id is exposed.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.broadcast_alert_send_adapter_item,null);
        }
        int mPosition = position;

        ImageView mIvCheck = ViewCacheUtils.findViewCached(v, R.id.iv_check_group);
        TextView mTVGName = ViewCacheUtils.findViewCached(v, R.id.tv_group_name);
        TextView tvReceiveName = ViewCacheUtils.findViewCached(v, R.id.tv_receive_name);
        // The row container gets a toggle handler of its own, alongside the one on the name.
        View mCheckContainer = ViewCacheUtils.findViewCached(v, R.id.lay_adapter_item);
        View splitView = ViewCacheUtils.findViewCached(v, R.id.split_view);
        splitView.setVisibility(View.VISIBLE);
        try {

            GroupEntity entity = items.get(mPosition);
            tvReceiveName.setVisibility(View.VISIBLE);
            // This is the same receive label as in the main selection list: quota 0 styles the
            // text after the first string, and quota 1 sets plain text.
            if (entity.getQuota() == 0){
                String str = context.getString(R.string.send_alert_str18)
                        +" "+context.getString(R.string.send_alert_str19);
                int start = context.getString(R.string.send_alert_str18).length();
                int end = str.length();
                int receiveStyle = R.style.alert_search_text_style;
                if (checkStyle != 0){
                    receiveStyle = R.style.drill_search_text_style;
                }
                SpannableUtil.initTextViewColor(str,tvReceiveName,context,start,end,receiveStyle);
            }else if (entity.getQuota() == 1){
                tvReceiveName.setText(context.getString(R.string.send_alert_str18)
                        +" "+context.getString(R.string.send_alert_str20));
            }
            // Appending an empty string turns a null name into the text "null", so groupName
            // itself is never null.
            String groupName = entity.getNoticeGroupName()+"";
            if (keyword != null && !keyword.equals("") && groupName != null && groupName.toLowerCase().contains(keyword.toLowerCase())) {
                int start = groupName.toLowerCase().indexOf(keyword.toLowerCase());
                int end = start + keyword.length();

                int themeResId;
                if (checkStyle == 0){
                    themeResId = R.style.alert_search_text_style;
                }else if (checkStyle == 1){
                    themeResId = R.style.drill_search_text_style;
                }else {
                    themeResId = R.style.blue_search_text_style;
                }
                SpannableUtil.initTextViewColor(groupName,mTVGName,BroadcastAlertSendGroupSearchAdapter.this.context,start,end,themeResId);
            } else if (keyword != null && !keyword.equals("") && groupName != null && !groupName.toLowerCase().contains(keyword.toLowerCase())) {
                mTVGName.setText(groupName);
            } else {
                mTVGName.setText(groupName);
            }

            //set adapter item check status
            mIvCheck.setImageTintList(null);
            // Drawing works with a null map and shows the row unchecked. A row is checked only
            // when its key maps to a non-null entity.
            if (this.selectedMap != null && this.selectedMap.get(entity.getGroupId() + "") != null) {
                if (checkStyle == 0){
                    mIvCheck.setImageResource(R.mipmap.red_check_icon);
                }else if (checkStyle == 1){
                    mIvCheck.setImageResource(R.mipmap.blue_check_icon);
                }else {
                    mIvCheck.setImageResource(R.mipmap.iv_checked);
                }
            } else if (ChatActivity.currentGroup2 != null &&  (ChatActivity.currentGroup2.getGroupId() == entity.getGroupId())) {
                // When the current group's row is absent from the map, it is drawn checked with an
                // additive white tint (alpha 100 for red, 50 for blue). For other styles it uses
                // the un-editable icon.
                if (checkStyle == 0){
                    mIvCheck.setImageTintList(ColorStateList.valueOf(Color.argb(100, 255, 255, 255)));
                    mIvCheck.setImageTintMode(PorterDuff.Mode.ADD);
                    mIvCheck.setImageResource(R.mipmap.red_check_icon);
                }else if (checkStyle == 1){
                    mIvCheck.setImageTintList(ColorStateList.valueOf(Color.argb(50, 255, 255, 255)));
                    mIvCheck.setImageTintMode(PorterDuff.Mode.ADD);
                    mIvCheck.setImageResource(R.mipmap.blue_check_icon);
                }else {
                    mIvCheck.setImageResource(R.mipmap.iv_checked_un_editable);
                }
            } else {
                mIvCheck.setImageResource(R.mipmap.iv_no_checked);
            }

            // The name and the container carry the same toggle logic, so a tap on either flips the
            // selection. Each handler captures this row's entity and icon view.
            mTVGName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no current group, or on the current group's own row, the tap is
                    // ignored.
                    if (ChatActivity.currentGroup2 == null || ChatActivity.currentGroup2.getGroupId() == entity.getGroupId()) {
                        return;
                    }
                    if (selectedMap == null || selectedMap.get(entity.getGroupId() + "") == null) {
                        // Toggling on changes the icon in place and stores the entity under its id
                        // string. Every result except -1 and the current group is then checked
                        // against the map, and true is reported only if none is missing. For
                        // example, with results 7 and 8, current group 9, and both 7 and 8
                        // selected, the result is true.
                        if (checkStyle == 0){
                            mIvCheck.setImageResource(R.mipmap.red_check_icon);
                        }else if (checkStyle == 1){
                            mIvCheck.setImageResource(R.mipmap.blue_check_icon);
                        }else {
                            mIvCheck.setImageResource(R.mipmap.iv_checked);
                        }
                        selectedMap.put(entity.getGroupId() + "", entity);
                        boolean allSelected = true;
                        for (int i = 0; i < items.size(); i++) {
                            // The current group id is read again on each pass and falls back to 0
                            // when the field is null.
                            long currentUserId =  ChatActivity.currentGroup2 != null? ChatActivity.currentGroup2.getGroupId():0;
                            if (items.get(i).getGroupId() != -1 && items.get(i).getGroupId() != currentUserId) {
                                if (selectedMap.get(items.get(i).getGroupId() + "") == null) {
                                    allSelected = false;
                                    break;
                                }
                            }
                        }
                        listener.onSelectionChanged(allSelected);
                    } else {
                        // Toggling off resets the icon, drops the key and always reports false,
                        // because at least this row is now unselected.
                        mIvCheck.setImageResource(R.mipmap.iv_no_checked);
                        selectedMap.remove(entity.getGroupId() + "");
                        listener.onSelectionChanged(false);
                    }
                }
            });

            // Mirrors the name handler, so changes to the toggle rules must be made in both
            // places.
            mCheckContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChatActivity.currentGroup2 == null || ChatActivity.currentGroup2.getGroupId() == entity.getGroupId()) {
                        return;
                    }
                    if (selectedMap == null || selectedMap.get(entity.getGroupId()+"") == null) {
                        if (checkStyle == 0){
                            mIvCheck.setImageResource(R.mipmap.red_check_icon);
                        }else if (checkStyle == 1){
                            mIvCheck.setImageResource(R.mipmap.blue_check_icon);
                        }else {
                            mIvCheck.setImageResource(R.mipmap.iv_checked);
                        }
                        selectedMap.put(entity.getGroupId()+"",entity);
                        boolean allSelected = true;
                        for (int i = 0; i < items.size(); i++) {
                            long currentUserId =  ChatActivity.currentGroup2 != null? ChatActivity.currentGroup2.getGroupId():0;
                            if (items.get(i).getGroupId() != -1 && items.get(i).getGroupId() != currentUserId) {
                                if (selectedMap.get(items.get(i).getGroupId() + "") == null) {
                                    allSelected = false;
                                    break;
                                }
                            }
                        }
                        listener.onSelectionChanged(allSelected);
                    } else {
                        mIvCheck.setImageResource(R.mipmap.iv_no_checked);
                        selectedMap.remove(entity.getGroupId()+"");
                        listener.onSelectionChanged(false);
                    }
                }
            });
        } catch (Exception e) {
            // If any binding step fails, the row is blanked, shown unchecked and stripped of both
            // click handlers. A recycled view then keeps no text or toggles from the row it showed
            // before.
            Log.e("BroadcastSearchAdapter", "Failed to bind row " + mPosition, e);
            mTVGName.setText("");
            tvReceiveName.setText("");
            mIvCheck.setImageTintList(null);
            mIvCheck.setImageResource(R.mipmap.iv_no_checked);
            mTVGName.setOnClickListener(null);
            mCheckContainer.setOnClickListener(null);
        }
        return v;
    }
}
