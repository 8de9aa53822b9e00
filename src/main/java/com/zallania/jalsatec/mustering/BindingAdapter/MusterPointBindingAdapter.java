/*
 * Binding adapters for a muster point's detail views. Visibility follows the point's coordinates,
 * information text, total count and picture list. The text adapters fill in the name, an address
 * prefixed by the floor when one is given, and a distance. Information, floor and pictures are
 * dereferenced without null checks, so the bound MusterPoint must supply non-null values for them.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.mustering.entity.MusterPoint;

public class MusterPointBindingAdapter {

    /**
     * Requires both coordinates to be non-zero, and uses INVISIBLE so the view keeps its space.
     * setPointLocationVisibility hides its row only when both are zero. Example: latitude 0 with
     * longitude 5 makes this view invisible but leaves the location row visible.
     */
    @BindingAdapter("setPointDistanceInVisibility")
    public static void setPointDistanceInVisibility(View view, MusterPoint entity){
        if (entity.getLatitude() != 0 && entity.getLongitude() != 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }


    @BindingAdapter("setPointInformationVisibility")
    public static void setPointInformationVisibility(LinearLayout layout, MusterPoint musterPoint){
        if (musterPoint.getInformation().trim().equals("")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }


    @BindingAdapter("setPointLocationVisibility")
    public static void setPointLocationVisibility(LinearLayout layout, MusterPoint musterPoint){
        if (musterPoint.getLatitude() == 0 && musterPoint.getLongitude() == 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }


    @BindingAdapter("setPointLocationDistanceVisibility")
    public static void setPointLocationDistanceVisibility(View view, MusterPoint musterPoint){
        // The view shows for any non-zero total count, negative values included.
        if (musterPoint.getTotalCount() != 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @BindingAdapter("setPointPicViewVisibility")
    public static void setPointPicViewVisibility(View view, MusterPoint musterPoint){
        if (musterPoint.getPictures().size()>0){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Blank information leaves the text unchanged. Non-blank information is set untrimmed.
     */
    @BindingAdapter("setPointInformationTextView")
    public static void setPointInformationTextView(TextView view, MusterPoint musterPoint){
        if (!musterPoint.getInformation().trim().equals("")) {
            view.setText(musterPoint.getInformation());
        }
    }

    @BindingAdapter("setPointNameTextView")
    public static void setPointNameTextView(TextView integerMutableLiveData, MusterPoint musterPoint){
        integerMutableLiveData.setText(musterPoint.getName());
    }

    @BindingAdapter("setPointLocationAddressTextView")
    public static void setPointLocationAddressTextView(TextView view, MusterPoint musterPoint){
        // An empty floor shows the address alone. A floor such as "3" gives "3 | " followed by the
        // address. A floor of only spaces is not empty, so it still gets the separator.
        if (musterPoint.getFloor().equals("")) {
            view.setText(musterPoint.getAddress());
        } else {
            view.setText(musterPoint.getFloor() + " | " + musterPoint.getAddress());
        }
    }

    /**
     * Zero gives muster_str65. Values up to and including 1000, negatives too, fill [%1] in
     * muster_str64 as they are, so 850 stays "850". Larger values are divided by 1000.0 and use
     * muster_str108, so 2500 becomes "2.5". 1000 itself still takes the first string.
     */
    @BindingAdapter("setPointLocationDistanceTextView")
    public static void setPointLocationDistanceTextView(TextView textView, int musterPoint){
        if (musterPoint != 0) {
            if (musterPoint <= 1000) {
                textView.setText(textView
                        .getResources().getString(R.string.muster_str64).replace("[%1]",musterPoint+""));
            } else {
                textView.setText(textView
                        .getResources()
                        .getString(R.string.muster_str108)
                        .replace("[%1]", (musterPoint / 1000.0) + ""));
            }
        } else {
            textView.setText(textView
                    .getResources().getString(R.string.muster_str65));
        }
    }
}
