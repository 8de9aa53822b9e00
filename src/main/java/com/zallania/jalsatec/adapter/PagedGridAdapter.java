/*
 * Shows one page of up to eight Dimension entries as grid cells, each with a text and an image.
 * The constructor copies the page's slice out of the full list once, so later changes to that list
 * are not seen. Each cell's text and image come from resource ids held by the entry. In
 * non-landscape orientation the image is sized to a tenth of the display width.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.Dimension;
import com.zallania.support.ViewCacheUtils;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class PagedGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /** 泛型：存入集合的数据类型 */
    private List<Dimension> pageItems;
    private int startIndex;
    private int endIndex;
    /**
     * Fixed page length: page n covers indexes n*8 up to, but not including, (n+1)*8.
     */
    private final int pageSize = 8;
    Configuration configuration;
    int orientation;

    /** 构造 */
    public PagedGridAdapter(Context context, List<Dimension> items, int page) {
        super();
        this.context = context;

        // 计算当前页的数据
        pageItems = new ArrayList<>();
        // For example, page 2 of a 20-item list gives startIndex 16 and endIndex 24, and the loop
        // stops at size 20, copying items 16 to 19. A page past the end yields an empty grid.
        startIndex = page * pageSize;
        endIndex = (page + 1) * pageSize;
        for (int i = startIndex; i < items.size()
                && i < endIndex; i++) {
            pageItems.add(items.get(i));
        }

        inflater = LayoutInflater.from(this.context);

        configuration = this.context.getResources().getConfiguration();
        // Orientation is read only once, here, so a configuration change takes effect only when a
        // new adapter is built.
        orientation = configuration.orientation;
    }

    public int getCount() {
        if (pageItems != null) {
            return pageItems.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (pageItems != null) {
            return pageItems.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        if (pageItems != null) {
            return position;
        }
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.item_gridview, null);

        } else {
            view = convertView;
        }

        Dimension item = pageItems.get(position);
        ImageView imageView = (ImageView) ViewCacheUtils.findViewCached(view,R.id.img_item);
        TextView textView = (TextView) ViewCacheUtils.findViewCached(view,R.id.tv_item);
        TextView tv_new = (TextView) ViewCacheUtils.findViewCached(view,R.id.tv_new);
        RelativeLayout lay_top = (RelativeLayout) ViewCacheUtils.findViewCached(view,R.id.lay_top);

        // getHeight is used as a string resource id here, and getWidth is used below as a drawable
        // resource id.
        textView.setText(context.getString(item.getHeight()));
        tv_new.setVisibility(View.GONE);

        // The context must be an Activity for this cast. For example, a 1080-pixel-wide display
        // gives 108-pixel square images.
        int pic_width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() / 10;
        Logger.log("jsmith", "pic_width=" + pic_width + "id=" + item.getWidth());
        if(orientation != Configuration.ORIENTATION_LANDSCAPE) {
            imageView.getLayoutParams().width = pic_width;
            imageView.getLayoutParams().height = pic_width;
        }

        imageView.setImageResource(item.getWidth());

        return view;
    }

    // 页面选中监听器
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }
}
