package com.jalsatec.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Slide-to-send control: a {@link Slider} over a track with a label. A slide past the middle
 * completes and reports to the SlideCompleteListener; the idle and sliding looks differ for a real
 * alert (red thumb) and a drill (blue thumb).
 */
public class SlideView extends FrameLayout {

    public interface SlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }

    public interface SlideTouchListener {
        void onSlideStart();

        void onSlideRelease();
    }

    private final Slider slider;
    private final TextView text;
    private boolean slideEnable = true;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sv_slide_view, this, true);
        slider = findViewById(R.id.sv_slider);
        text = findViewById(R.id.sv_text);
        slider.setMax(100);
        slider.setProgress(3);
        showAlertIdle();
    }

    public Slider getSeekBar() {
        return slider;
    }

    public boolean isSlideEnable() {
        return slideEnable;
    }

    public void setSlideEnable(boolean enable) {
        slideEnable = enable;
    }

    /**
     * A slide may start only while the control is enabled; the start listener then allows or
     * blocks it with setSlideEnable, and a blocked slide does not complete.
     */
    public boolean canStartSlide() {
        return isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        slider.setEnabled(enabled);
    }

    public void setOnSlideCompleteListener(SlideCompleteListener listener) {
        slider.attachListener(listener, this);
    }

    public void setThumbText(String thumbText) {
        text.setText(thumbText);
    }

    /** Shows the completed state: the thumb stays at the end with the given text. */
    public void setCompleteThumb(String completeText) {
        slider.setProgress(100);
        slider.setThumb(getResources().getDrawable(R.drawable.sending_icon));
        text.setText(completeText);
    }

    public void showAlertIdle() {
        showState(R.drawable.circle_red_thumb, 3);
    }

    public void showDrillIdle() {
        showState(R.drawable.circle_blue_thumb, 3);
    }

    public void showAlertSliding() {
        showState(R.drawable.circle_red_thumb, slider.getProgress());
    }

    public void showDrillSliding() {
        showState(R.drawable.circle_blue_thumb, slider.getProgress());
    }

    private void showState(int thumb, int progress) {
        slider.setThumb(getResources().getDrawable(thumb));
        slider.setProgress(progress);
    }

    /** Touches on the surrounding view reach the slider, so a slide may begin just off its edge. */
    public void setParentViewOnTouch(View parent) {
        parent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEvent copy = MotionEvent.obtain(event);
                copy.offsetLocation(v.getLeft() - slider.getLeft() - getLeft(), v.getTop() - slider.getTop() - getTop());
                boolean handled = slider.onTouchEvent(copy);
                copy.recycle();
                return handled;
            }
        });
    }
}
