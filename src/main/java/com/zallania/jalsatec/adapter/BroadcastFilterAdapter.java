/*
 * Backs a single-choice list of filter strings, drawing a check icon on one row and an unchecked
 * radio icon on the others. The row to check is chosen while rows are drawn: with an empty keyword
 * it is the first row, otherwise the row whose text equals the keyword. getView records that row
 * in selectedIndex, so getSelectedIndex only reflects rows the list has already drawn. Rows are
 * recycled, and their child views are looked up through ViewCacheUtils.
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
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class BroadcastFilterAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /** 泛型：存入集合的数据类型 */
    List<String> items;
    String filterKeyword = "";
    /**
     * Stays -1 until getView draws the checked row, and a keyword that matches no item leaves it
     * at -1.
     */
    int selectedIndex = -1;
    int mode = 0; // 0: red check icon, otherwise blue check icon

    /** 构造 */
    public BroadcastFilterAdapter(Context context, List<String> items, String filterKeyword, int mode) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.filterKeyword = filterKeyword;
        this.mode = mode;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    /**
     * The position doubles as the id, and with a null list every position reports 0.
     */
    public long getItemId(int position) {
        if (items != null) {
            return position;
        }
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.broadcast_alert_send_filter_adapter_item, null);
        } else {
            view = convertView;
        }

        String item = items.get(position);
        TextView filter_name_tv = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_filter_name);
        ImageView check_iv = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_check);
        // Every branch below sets the icon image, so a recycled row never keeps another row's
        // check.
        check_iv.setVisibility(View.VISIBLE);
        if (filterKeyword.equals("")) {
            if(position == 0) {
                if(mode == 0) {
                    check_iv.setImageResource(R.mipmap.red_check_icon);
                }
                else {
                    check_iv.setImageResource(R.mipmap.blue_check_icon);
                }
                selectedIndex = position;
            }
            else {
                check_iv.setImageResource(R.mipmap.radio_btn_no_check);
            }
        }
        else {
            // Matching uses exact String equality, so "Fire" and "fire" differ. If several items
            // equal the keyword, each of them is checked, and selectedIndex ends at whichever was
            // drawn last.
            if (!filterKeyword.equals(item)) {
                check_iv.setImageResource(R.mipmap.radio_btn_no_check);
            }
            else {
                if(mode == 0) {
                    check_iv.setImageResource(R.mipmap.red_check_icon);
                }
                else {
                    check_iv.setImageResource(R.mipmap.blue_check_icon);
                }
                selectedIndex = position;
            }
        }

        filter_name_tv.setText(item);

        return view;
    }
}
