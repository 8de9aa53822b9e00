/*
 * Shows a string array as a list of filter names, one text row per entry. getCount, getItem and
 * getItemId treat a null array as an empty list. Rows are recycled, and the text view is found
 * through ViewCacheUtils.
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

public class RevFilterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    String[] names;

    public RevFilterAdapter(Context mContext, String[] namesStr) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(mContext);
        this.names = namesStr;
    }

    @Override
    public int getCount() {
        if (names != null) {
            return names.length;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (names != null) {
            return names[position];
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (names != null) {
            return position;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sms_or_email_rev_filter_adapter_item, null);
        }      //根据id加载item的xml布局
        // names is indexed without a null check. This relies on the list asking only for positions
        // below getCount, which is zero when names is null.
        String item = names[position];
        TextView filter_text = ViewCacheUtils.findViewCached(convertView, R.id.tv_filter_name);
        filter_text.setText(item);
        return convertView;
    }
}
