/*
 * Fills a dialog list with one text row per string in a fixed array, and uses the row position
 * directly as the array index.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.ViewCacheUtils;

public class DialogItemAdapter extends BaseAdapter {

    private Context context;
    private String[] names;

    public DialogItemAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        // names must be non-null, since its length is read without a check.
        return names.length;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_item_dialog_adapter_item, null);
        }
        RelativeLayout layout = ViewCacheUtils.findViewCached(convertView, R.id.redio_lay);
        TextView nameText = ViewCacheUtils.findViewCached(convertView, R.id.tv_item);
        try {
            String str = names[position];
            // A null string leaves the row's text as it was, so a recycled row keeps its earlier
            // label. Any exception from the lookup is caught and ignored.
            if (str != null) {
                nameText.setText(str);
            }
        } catch (Exception e) {

        }

        return convertView;
    }
}
