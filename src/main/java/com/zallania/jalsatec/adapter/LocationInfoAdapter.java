/*
 * Lists candidate places, sorted once with SortUtils.PlaceEntityComparator, and lets the user pick
 * one with a radio-style icon. Each row shows the address, and the title too when it is present. A
 * row counts as selected by comparing it with the static LocationActivity.selectedPlace, and
 * choices go out through OnLocationSelectListener. The adapter reads the shared selection but
 * never sets it, and every tap refreshes the list so the icons are checked again against it.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.entity.PlaceInfo2;
import com.zallania.jalsatec.utils.SortUtils;
import logging.Logger;

import java.util.Collections;
import java.util.List;

public class LocationInfoAdapter extends BaseAdapter {
    Context context;
    List<PlaceInfo2> places;
    OnLocationSelectListener listener;

    /**
     * Sorts the caller's list in place. If sorting throws, the error is printed and the list is
     * used in its current order.
     */
    public LocationInfoAdapter(Context context, List<PlaceInfo2> places, OnLocationSelectListener listener) {
        try {
            Collections.sort(places, SortUtils.PlaceEntityComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.places = places;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns true on the first place whose address exactly matches placeName. The match is
     * case-sensitive, and an empty list gives false.
     */
    public boolean containsLocationName(List<PlaceInfo2> places, String placeName) {
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).getAddress().equals(placeName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return places.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given, and its child views are
        // cached in a ViewHolder stored as the view's tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.location_info_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.addressText = (TextView) view.findViewById(R.id.tv_address1);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_address_name2);
            viewHolder.checkIcon = (ImageView) view.findViewById(R.id.iv_location);
            viewHolder.chooseLayout = (RelativeLayout) view.findViewById(R.id.relay_choose_location);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PlaceInfo2 place = places.get(i);
        Logger.log("dev", "LocationAdapter distance=" + place.getDistance());
        viewHolder.addressText.setText(place.getAddress());
        // A null or empty title hides the name line, so the row shows only the address.
        if (place.getTitle() == null || place.getTitle().equals("")) {
            viewHolder.nameText.setVisibility(View.GONE);
        } else {
            viewHolder.nameText.setText(place.getTitle());
            viewHolder.nameText.setVisibility(View.VISIBLE);
        }
        // While no place is selected, binding row 0 reports it to the listener with isManual
        // false. This repeats on every bind of row 0 for as long as selectedPlace stays null.
        if ((LocationActivity.selectedPlace == null)
                && (i == 0)) {
            listener.onLocationSelected(place, false);
        }

        // If the selected place has a non-empty address, a row matches only when latitude,
        // longitude and address are all equal. Otherwise equal coordinates alone are enough, so a
        // selection with an empty address checks every row at the same coordinates.
        if ((LocationActivity.selectedPlace != null) && !(LocationActivity.selectedPlace.getAddress().equals(""))) {
            if ((LocationActivity.selectedPlace != null)
                    && (LocationActivity.selectedPlace.getLatitude() == place.getLatitude())
                    && (LocationActivity.selectedPlace.getLongitude() == place.getLongitude())
                    && (LocationActivity.selectedPlace.getAddress().equals(place.getAddress()))
                    ) {

                viewHolder.checkIcon.setImageResource(R.mipmap.radio_btn_check);
            } else {

                viewHolder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
            }
        } else {
            if ((LocationActivity.selectedPlace != null)
                    && (LocationActivity.selectedPlace.getLatitude() == place.getLatitude())
                    && (LocationActivity.selectedPlace.getLongitude() == place.getLongitude())
                    ) {

                viewHolder.checkIcon.setImageResource(R.mipmap.radio_btn_check);
            } else {

                viewHolder.checkIcon.setImageResource(R.mipmap.radio_btn_no_check);
            }
        }

        // A tap on the icon or anywhere on the row reports the place with isManual true, then
        // redraws so each radio icon is recomputed.
        viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.onLocationSelected(place, true);
                notifyDataSetChanged();
            }
        });

        viewHolder.chooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLocationSelected(place, true);
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView addressText;
        TextView nameText;
        ImageView checkIcon;
        RelativeLayout chooseLayout;
    }

    /**
     * isManual is true for user taps and false for the automatic pick of the first row.
     */
    public interface OnLocationSelectListener {
        public void onLocationSelected(PlaceInfo2 place, boolean isManual);
    }


}
