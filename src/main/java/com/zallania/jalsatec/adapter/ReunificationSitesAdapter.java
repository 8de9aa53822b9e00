/*
 * Shows reunification sites as a single-choice list with a radio image on each row. The adapter
 * keeps the chosen PlaceInfo in selectedSite, and a row is drawn checked when its id matches that
 * site's id. Tapping a row replaces the selection, reports it to the SiteSelectListener and
 * redraws the list so the previously checked row unchecks.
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
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class ReunificationSitesAdapter extends BaseAdapter{

    SiteSelectListener listener;
    Context context;
    /**
     * May be null, in which case no row is checked until the first tap.
     */
    PlaceInfo selectedSite;
    List<PlaceInfo> sites;
    public ReunificationSitesAdapter(Context context,List<PlaceInfo> siteList,PlaceInfo site,SiteSelectListener listener){
        this.context = context;
        this.sites  = siteList;
        this.selectedSite = site;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int i) {
        return sites.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are found through ViewCacheUtils.findViewCached rather than through a ViewHolder.
        if(view == null)
            view = LayoutInflater.from(context).inflate(R.layout.reunification_site_adapter_item,null);
        ImageView radioButton = (ImageView)ViewCacheUtils.findViewCached(view,R.id.iv_radio_btn);
        TextView nameText = (TextView) ViewCacheUtils.findViewCached(view,R.id.tv_site_name);
        TextView locationText = (TextView)ViewCacheUtils.findViewCached(view,R.id.tv_site_details);

        PlaceInfo site = sites.get(i);
        nameText.setText(site.getTitle());
        locationText.setText(site.getAddress());
        // Rows are matched by getId() rather than by reference, so a selection passed in from
        // outside checks the row whose site has the same id.
        if(selectedSite != null && selectedSite.getId() == site.getId())
            radioButton.setImageResource(R.mipmap.radio_btn_check);
        else
            radioButton.setImageResource(R.mipmap.radio_btn_no_check);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSite = site;
                // The listener must be non-null. It receives the new site before the redraw that
                // moves the check mark.
                listener.onSiteSelected(selectedSite);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public  interface SiteSelectListener{
        void onSiteSelected(PlaceInfo site);
    }

}
