/*
 * Supplies the guideview library with an overlay piece inflated from my_office_top_guide_view,
 * with fixed anchor and fit values and a vertical offset chosen per instance through the
 * constructor.
 */
package com.zallania.jalsatec.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.binioter.guideview.Component;
import com.zallania.android.mobile_emergency.app.activity.R;

import logging.Logger;

public class TopComponent implements Component {

    /**
     * Distance as given by the caller; getYOffset hands the library its negation.
     */
    int offsetY = 0;

    public TopComponent(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public int getAnchor(){
        return 2;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.my_office_top_guide_view, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        Logger.log("devtag", "guideview getYOffset="+offsetY);
        // Negated before returning, so offsetY 120 yields -120 and 0 yields 0; each call is also
        // logged.
        return -offsetY;
    }
}
