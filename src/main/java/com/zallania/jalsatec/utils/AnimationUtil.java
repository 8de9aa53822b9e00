package com.zallania.jalsatec.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for a view that leaves downwards or comes up into place.
 */
public class AnimationUtil {
    static final long DURATION = 300;

    public static TranslateAnimation moveToViewBottom() {
        return slide(0.0f, 1.0f);
    }

    public static TranslateAnimation moveToViewLocation() {
        return slide(1.0f, 0.0f);
    }

    static TranslateAnimation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
