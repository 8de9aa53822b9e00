/*
 * Supplies the guideview library with one overlay piece: a view inflated from
 * my_office_guide_view, plus fixed anchor, fit and offset values that the library reads to place
 * it.
 */
package com.zallania.jalsatec.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.binioter.guideview.Component;
import com.zallania.android.mobile_emergency.app.activity.R;

public class SimpleComponent implements Component {

    @Override
    public int getAnchor(){
        return 1;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.my_office_guide_view, null);
        // Even an empty listener makes the root clickable, so taps on the overlay are consumed
        // here and do nothing.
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
        return -80;
    }
}
