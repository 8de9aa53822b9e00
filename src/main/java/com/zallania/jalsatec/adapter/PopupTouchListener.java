/*
 * Closes the sound picker popup when a touch lands outside it and consumes that event. Every other
 * touch returns false, so the popup handles it as usual. ACTION_OUTSIDE arrives here because the
 * popup is made outside-touchable.
 */
package com.zallania.jalsatec.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import logging.Logger;

class PopupTouchListener implements View.OnTouchListener {
    final PopupWindow window;
    final AudioTypeClickListener parent;

    PopupTouchListener(AudioTypeClickListener parent, PopupWindow window) {
        this.parent = parent;
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss();
            Logger.log("zhujian",
                    "popupWindow——setTouchInterceptor");
            return true;
        }
        return false;
    }
}
