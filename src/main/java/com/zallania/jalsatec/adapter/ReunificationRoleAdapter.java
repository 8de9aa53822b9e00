/*
 * Shows an array of reunification role names as single-text rows, one per element, and reuses an
 * inflated row whenever the list view passes one back.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.ViewCacheUtils;

public class ReunificationRoleAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    private LayoutInflater inflater;

    public ReunificationRoleAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check, so a position outside the array throws
        // ArrayIndexOutOfBoundsException.
        return items != null ? items[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return items != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a new row is inflated; a reused row just has its text replaced below.
            convertView = inflater.inflate(R.layout.item_reunification_role, null);
        }
        TextView tv_item_type = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_reunification_role);
        tv_item_type.setText(items[position]);

        return convertView;
    }
}
