/*
 * A seek bar that begins a drag only when the down touch lands inside the thumb drawable's bounds,
 * which setThumb records. It tells the touch listener when a slide starts and when it is released.
 * On release it either calls the completion listener or puts progress back to 3, so the owning
 * view and both listeners should be attached before touches arrive.
 */
package com.jalsatec.slideview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Custom {@link AppCompatSeekBar} that only starts a slide when the thumb is touched.
 */
public class Slider extends AppCompatSeekBar {
    /**
     * Its bounds decide whether a down event starts a slide; it is only assigned in setThumb.
     */
    private Drawable thumbDrawable;
    private SlideView.SlideCompleteListener completeListener;
    private SlideView slideView;
    public  boolean dragging = false;


    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDragging() {
        return dragging;
    }
    
    /**
     * The view may stay null, in which case the up handler skips the isSlideEnable check and hands
     * null to the listener.
     */
    void attachListener(SlideView.SlideCompleteListener listener, SlideView view) {
        completeListener = listener;
        slideView = view;
    }

    @Override
    public Drawable getThumb() {
        return super.getThumb();
    }

    public SlideView.SlideTouchListener getTouchListener() {
        return touchListener;
    }

    SlideView.SlideTouchListener touchListener;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            dragging = false;

            Log.i("cg","ACTION_DOWN process="+getProgress() + " " + thumbDrawable.getBounds().contains((int)event.getX(),(int)event.getY()));
            // ignore touches that do not start on the thumb
            if(thumbDrawable.getBounds().contains((int)event.getX(),(int)event.getY())==false)
            {

                // Returning false for a down means this view gets no later events of that gesture.
                return false;
            }

            // Keeps parents such as scrolling containers from taking the following move events
            // once a slide has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
            // The base class must see the down so later moves update progress.
            super.onTouchEvent(event);
            if(touchListener!=null)
                touchListener.onSlideStart();
        }
        else if(event.getAction()==MotionEvent.ACTION_UP){
            dragging = false;
            if(touchListener!=null)
                touchListener.onSlideRelease();

            getParent().requestDisallowInterceptTouchEvent(false);
            Log.i("cg","ACTION_UP process="+getProgress());
            // past the halfway point counts as a completed slide, otherwise snap back
            if( getProgress() > 50 && (slideView == null || slideView.isSlideEnable())) {
                if (completeListener != null) {

                    completeListener.onSlideComplete(slideView);
                }
            } else {
                // Progress 50 snaps back here; 51 completes. A slide its start listener blocked
                // snaps back too.
                setProgress(3);
            }
        }
        else if(event.getAction()==MotionEvent.ACTION_MOVE) {
            dragging = true;
            super.onTouchEvent(event);
        }
        else {
            // Other actions such as cancel only reach the base class; they neither notify the
            // release listener nor reset progress.
            dragging = false;
            Log.i("cg", "ACTION=" + event.getAction() + " process=" + getProgress());
            super.onTouchEvent(event);
        }
        return true;
    }

    public void setOnSlideTouchListener(SlideView.SlideTouchListener l)
    {
        touchListener = l;
    }

    @Override
    public void setThumb(Drawable thumb) {
        thumbDrawable= thumb;
        super.setThumb(thumb);
    }

}
