/*
 * Binds a list of GroupEntity rows to checkable item views and keeps a caller-owned map of
 * selected groups, keyed by group id as a string, in step with taps. A row whose group id is -1
 * acts as a select-all header, and its check is recomputed from the map on every bind. The row
 * whose id equals currentUserId is drawn checked but faded and cannot be toggled. Each tap edits
 * selectedMap, reports single-row changes through OnCheckedChangeListener and calls
 * notifyDataSetChanged, so the header and every row icon are redrawn from the map.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.List;
import java.util.Map;

public class BroadcastAlertSendAdapter extends BaseAdapter {

    /**
     * Shared with the caller and changed by row taps. Keys are the group id followed by an empty
     * string, so id 42 is stored under "42". A key whose lookup returns null counts as unselected.
     */
    Map<String, GroupEntity> selectedMap;
    OnCheckedChangeListener listener;

    List<GroupEntity> items;
    Context context;
    long currentUserId;
    /**
     * 0 picks the red check icon and the alert text style, and 1 picks the blue icon. Any other
     * value picks the plain check icon. For the receive label, any non-zero value uses the drill
     * style.
     */
    int checkStyle = 0;
    String keyword="";

    /**
     * Recomputed whenever the -1 row is bound. The header's tap handler reads it to choose between
     * clearing and filling the selection, and setAllSelected overwrites it until the next bind.
     */
    boolean allSelected = false;
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isAllChecked);
    }

    public BroadcastAlertSendAdapter(Context context, List<GroupEntity> items,
                                     Map<String, GroupEntity> selectedMap, long currentUserId, OnCheckedChangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.selectedMap = selectedMap;
        this.currentUserId = currentUserId;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public void setCheckStyle(int check) {
        checkStyle = check;
    }

    /**
     * The flag has no effect on behaviour; this only triggers a rebind.
     */
    public void refresh(boolean isFiltering) {
        notifyDataSetChanged();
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
        ImageView mIvCheck = ViewCacheUtils.findViewCached(v, R.id.iv_check_group);
        TextView mTVGName = ViewCacheUtils.findViewCached(v, R.id.tv_group_name);
        TextView tvReceiveName = ViewCacheUtils.findViewCached(v, R.id.tv_receive_name);
        // Clears any tint that a recycled view kept from the own-user row before this row's icon
        // is chosen.
        mIvCheck.setImageTintList(null);
        View splitView = ViewCacheUtils.findViewCached(v, R.id.split_view);
        splitView.setVisibility(View.VISIBLE);
        try {
            final GroupEntity entity = items.get(position);
            mTVGName.setText(entity.getNoticeGroupName());
            if (entity.getGroupId() == -1) {
                // the "select all" row is checked when every selectable group is in selectedMap
                allSelected = true;
                // Ids -1 and currentUserId are skipped because neither can be selected. The first
                // selectable id missing from the map unchecks the header. When there are no
                // selectable rows, the header stays checked.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getGroupId() != -1 && items.get(i).getGroupId() != currentUserId) {
                        if (selectedMap.get(items.get(i).getGroupId() + "") == null) {
                            allSelected = false;
                            break;
                        }
                    }
                }
                if (allSelected) {
                    if (checkStyle == 0) {
                        mIvCheck.setImageResource(R.mipmap.red_check_icon);
                    } else if (checkStyle == 1) {
                        mIvCheck.setImageResource(R.mipmap.blue_check_icon);
                    } else
                        mIvCheck.setImageResource(R.mipmap.iv_checked);
                } else {
                    mIvCheck.setImageResource(R.mipmap.iv_no_checked);
                }
                tvReceiveName.setVisibility(View.GONE);
            } else {
                tvReceiveName.setVisibility(View.VISIBLE);
                // Quota 0 appends one suffix and styles only the part after the first string. For
                // example, a 4-character first string and a 3-character suffix give an 8-character
                // text styled from 4 to 8, covering the space and the suffix. Quota 1 sets plain
                // text with the other suffix.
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
                if (selectedMap.get(entity.getGroupId() + "") != null) {
                    if (checkStyle == 0) {
                        mIvCheck.setImageResource(R.mipmap.red_check_icon);
                    } else if (checkStyle == 1) {
                        mIvCheck.setImageResource(R.mipmap.blue_check_icon);
                    } else
                        mIvCheck.setImageResource(R.mipmap.iv_checked);
                } else if (currentUserId == entity.getGroupId()) {
                    // The own-user row shows as checked even though it is never put in the map. An
                    // additive white tint (alpha 100 for red, 50 for blue) lightens the icon so it
                    // reads as disabled.
                    if (checkStyle == 0) {
                        mIvCheck.setImageResource(R.mipmap.red_check_icon);
                        mIvCheck.setImageTintList(ColorStateList.valueOf(Color.argb(100, 255, 255, 255)));
                        mIvCheck.setImageTintMode(PorterDuff.Mode.ADD);
                    } else if (checkStyle == 1) {
                        mIvCheck.setImageResource(R.mipmap.blue_check_icon);
                        mIvCheck.setImageTintList(ColorStateList.valueOf(Color.argb(50, 255, 255, 255)));
                        mIvCheck.setImageTintMode(PorterDuff.Mode.ADD);
                    } else
                        mIvCheck.setImageResource(R.mipmap.iv_checked_un_editable);
                } else {
                    mIvCheck.setImageResource(R.mipmap.iv_no_checked);
                }
            }

            // A new listener is attached on every bind so that it captures this row's entity and
            // replaces the handler a recycled view carried.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (entity.getGroupId() == -1) {
                        // Uses the header state from the last bind. If everything was selected,
                        // every item's key is removed; otherwise each positive id other than
                        // currentUserId is added. Header taps do not call the listener.
                        if (allSelected) {
                            for (int i = 0; i < items.size(); i++) {
                                selectedMap.remove(items.get(i).getGroupId() + "");
                            }
                        } else {
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getGroupId() > 0 && items.get(i).getGroupId() != currentUserId) {
                                    if (items.get(i).getGroupId() != -1) {
                                        selectedMap.put(items.get(i).getGroupId() + "", items.get(i));
                                    }
                                }
                            }
                        }
                    } else if (currentUserId != entity.getGroupId()) {
                        // Taps on the own-user row skip this branch and only rebind. Adding a row
                        // reports true only if no other selectable id is still missing, while
                        // removing one always reports false. The listener is called without a null
                        // check, so it must be set.
                        if (selectedMap.get(entity.getGroupId() + "") == null) {
                            if (entity.getGroupId() > 0 && entity.getGroupId() != currentUserId) {
                                selectedMap.put(entity.getGroupId() + "", entity);
                            }
                            boolean allSelected = true;
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).getGroupId() != -1 && items.get(i).getGroupId() != currentUserId) {
                                    if (selectedMap.get(items.get(i).getGroupId() + "") == null) {
                                        allSelected = false;
                                        break;
                                    }
                                }
                            }
                            listener.onCheckedChanged(allSelected);
                        } else {
                            selectedMap.remove(entity.getGroupId() + "");
                            listener.onCheckedChanged(false);
                        }
                    }
                    // Rebinding recomputes the header check and all row icons from the updated
                    // map.
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }
        return v;
    }
}
