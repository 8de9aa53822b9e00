/*
 * Feeds an expandable list in which each group is a ReportBundle shown as a formatted date header.
 * Each child is a ReportEntry shown as a title with an image. Counts and lookups fall back to zero
 * or null when the list, a bundle or its entries are null. A tap on a child passes the entry id to
 * the NewsActionListener. Every notifyDataSetChanged, including the one inside updateData, also
 * calls the listener's onDataSetChanged.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.entity.ReportEntry;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.support.ViewCacheUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import logging.Logger;

/**
 * 新闻适配器
 */
public class NewDetailAdapter extends BaseExpandableListAdapter {

    private NewsActionListener listener;
    /**
     * The caller's list, held by reference, so updateData changes that same list object in place.
     */
    private List<ReportBundle> groups;
    private LayoutInflater inflater;
    private Context context;

    public NewDetailAdapter(Context context, List<ReportBundle> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears and then refills the held list, so the argument must be a different object. Passing
     * the held list itself would clear it before the copy and leave it empty.
     */
    public void updateData(List<ReportBundle> list) {
        this.groups.clear();
        this.groups.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(NewsActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups != null) {
            ReportBundle reportBundle = groups.get(groupPosition);
            if (reportBundle != null) {
                List<ReportEntry> reportEntries = reportBundle.getEntries();
                if (reportEntries != null) {
                    return reportEntries.get(childPosition);
                }
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_news_detail_child, null);
        }
        // Reads the entry directly. A bundle whose entries are null reports zero children, so the
        // list only asks for entries that exist.
        final ReportEntry entry = groups.get(groupPosition).getEntries().get(childPosition);
        LinearLayout layout_new_child = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.lay_new_child);
        LinearLayout lay_bottom = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.lay_bottom);
        View view_divider = ViewCacheUtils.findViewCached(view, R.id.view_divider);
        TextView tv_news_title = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_news_title);
        ImageView iv_news_img = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_news_img);

        lay_bottom.setVisibility(View.VISIBLE);//显示底部边距
        // The divider is hidden under the last child of a group. Example: with 3 entries, child 2
        // has no divider while children 0 and 1 do.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            view_divider.setVisibility(View.GONE);
        } else {
            view_divider.setVisibility(View.VISIBLE);
        }
        tv_news_title.setText(entry.getTitle());
        // Attached again on each bind, so a recycled row sends the id of the entry it now shows.
        layout_new_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onNewsClick(entry.getId());
                }
            }
        });
        // A null, empty or blank URL shows the empty-image drawable. Otherwise Glide shows the loading
        // image first and the error image if the load fails.
        if(entry.getImageUrl() == null || "".equals(entry.getImageUrl().trim())) {
            iv_news_img.setImageResource(R.drawable.image_empty);
        } else {
            if (entry.getImageUrl() != null && !entry.getImageUrl().trim().equals("")) {
                GlideUtil.displayImage(context, entry.getImageUrl(), iv_news_img, R.drawable.image_loading, R.drawable.image_error);
            }
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups != null) {
            ReportBundle reportBundle = groups.get(groupPosition);
            if (reportBundle != null) {
                List<ReportEntry> reportEntries = reportBundle.getEntries();
                if (reportEntries != null) {
                    return reportEntries.size();
                }
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups != null) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (groups != null) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_news_head, null);
        }
        TextView tv_news_date = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_news_date);
        ReportBundle newEntity = groups.get(groupPosition);
        Logger.log("jdoe", "jalsatec newsEntity.getNewsDate() :" + newEntity.getDate());
        // The date is taken as seconds and scaled to milliseconds for Date, and the long literal
        // keeps the product in long arithmetic. Example: 90 becomes 90000 ms.
        Date date = new Date(newEntity.getDate() * 1000L);
        // The pattern joins two string resources with a space. The locale from AppLanguageUtils
        // sets the language of any month or day names.
        String fullFormat = context.getString(R.string.date_format1) + " " + context.getString(R.string.date_format3);
        SimpleDateFormat sdf = new SimpleDateFormat(fullFormat, AppLanguageUtils.getMyLocal());
        tv_news_date.setText(sdf.format(date));
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(listener != null) {
            listener.onDataSetChanged();
        }
    }

    @Override
    public void onGroupCollapsed(int i) {

    }

    @Override
    public void onGroupExpanded(int i) {

    }

    public interface NewsActionListener {
        void onNewsClick(String newsId);

        void onDataSetChanged();

    }
}
