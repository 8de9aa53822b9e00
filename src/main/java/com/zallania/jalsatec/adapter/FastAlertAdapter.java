/*
 * Fills a grid with one tile per FastAlertInfo, showing its title, an icon loaded through
 * GlideUtil from the content value, and a badge when the title is found in one of MainActivity's
 * alert maps. Row views are reused when the grid passes one back, and each bind reattaches a click
 * listener bound to that row's alert. All tiles share one lastClickTime, so any tap within a
 * second of the last accepted tap on any tile is dropped.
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
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.FastAlertInfo;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.support.ViewCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class FastAlertAdapter extends BaseAdapter {

    Context context;
    List<FastAlertInfo> alerts = new ArrayList<>();
    FastAlertClickListener clickListener;
    /**
     * Holds the time of the last accepted click in milliseconds. It starts at 0, so the first
     * click always passes.
     */
    long lastClickTime = 0;

    public FastAlertAdapter(List<FastAlertInfo> alertList, Context context, int gridViewWidth, FastAlertClickListener listener) {
        this.context = context;
        this.alerts = alertList;
        this.clickListener = listener;
    }

    public void loadIcon(String id, ImageView itemIcon, FastAlertInfo alert) {
        // Blank ids and the literal text "null" are skipped, which leaves the ImageView unchanged.
        if (id != null && !id.trim().equals("") && !id.trim().equals("null")) {
            GlideUtil.displayImage(context, id, itemIcon);
        }
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.fast_alert_adapter_item, null);
        }
        ImageView itemIcon = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.item_icon);
        TextView itemText = (TextView) ViewCacheUtils.findViewCached(convertview, R.id.item_text);
        ImageView e911Icon = (ImageView) ViewCacheUtils.findViewCached(convertview, R.id.iv_911_icon);

        final FastAlertInfo alert = alerts.get(position);
        if (alert != null) {
            // Titles are trimmed and lowercased before the lookup. The e911 map is checked first,
            // so a title found in both maps gets the e911 badge.
            if (MainActivity.e911AlertMap.get(alert.getTitle().trim().toLowerCase()) != null) {
                e911Icon.setVisibility(View.VISIBLE);
                e911Icon.setImageResource(R.mipmap.e911_red);
            } else {
                if (MainActivity.emergencyCallAlertMap.get(alert.getTitle().toLowerCase().trim()) != null) {
                    e911Icon.setVisibility(View.VISIBLE);
                    e911Icon.setImageResource(R.mipmap.icon_call_emergancy);
                } else {
                    e911Icon.setVisibility(View.GONE);
                }
            }
            itemText.setText(alert.getTitle());
            // The content value is passed to loadIcon as the image source. Without a usable value
            // the default alert icon is set, so a recycled tile does not keep another alert's
            // picture.
            if (alert.getContent() != null && !alert.getContent().trim().equals("") && !alert.getContent().trim().equals("null")) {
                loadIcon(alert.getContent(), itemIcon, alert);
            } else {
                itemIcon.setImageResource(
                        R.mipmap.group_item_alert_icon
                );
            }

        }

        convertview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                long currentTime = System.currentTimeMillis();
                // Example: with the last accepted click at 10000 ms, a tap at 10600 gives 600 and
                // is ignored without moving lastClickTime, while a tap at 11200 gives 1200 and
                // goes through. Math.abs counts a clock that moved back by more than a second as a
                // passed second.
                long interval = Math.abs(currentTime - lastClickTime);
                if (interval > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    clickListener.onAlertClick(alert);
                }
            }
        });
        return convertview;
    }

    /**
     * Receives the alert of the tapped tile once the shared one-second check passes.
     */
    public interface FastAlertClickListener {
        public void onAlertClick(FastAlertInfo alert);
    }

}
