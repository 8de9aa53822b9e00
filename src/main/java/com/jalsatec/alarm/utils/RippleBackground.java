/*
 * RelativeLayout that draws repeatCount concentric circles and animates them as expanding, fading
 * ripples. initAttributes reads styling from XML or defaults, builds one shared Paint, adds every
 * circle centred in the layout, and puts scale-X, scale-Y and alpha animators for each into one
 * AnimatorSet. startAnimation shows the circles and starts the set, stopAnimation ends it, and the
 * animating flag keeps either call from acting twice in a row.
 */
package com.jalsatec.alarm.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.R;

import java.util.ArrayList;

import logging.Logger;

public class RippleBackground extends RelativeLayout {

  private static final float DEFAULT_SCALE = 6.0f;

  private static final int DEFAULT_DURATION = 3000;

  private static final int DEFAULT_REPEAT_COUNT = 6;

  private static final int STYLE_FILL = 0;
  private boolean animating = false;

  private int color;

  private float strokeWidth;

  private float radius;

  private int duration;

  private int repeatCount;

  private float scale;

  private int delayStep;

  private int style;

  private Paint paint;

  private AnimatorSet animatorSet;

  private ArrayList<Animator> animators;

  private ArrayList<RippleCircle> circles = new ArrayList();

  private LayoutParams layoutParams;

  public RippleBackground(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public RippleBackground(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    // In the layout editor the method returns before anything is built, so no paint, circles or
    // animators exist.
    if (isInEditMode()) {

      return;
    }
    // A null attrs set is accepted here and every value falls back to its default.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
    color = typedArray.getColor(
        R.styleable.RippleBackground_rb_color, getResources().getColor(R.color.audio_animation_color));
    strokeWidth = typedArray.getDimension(
        R.styleable.RippleBackground_rb_strokeWidth,getResources().getDimension(R.dimen.rippleStrokeWidth));
    radius = typedArray.getDimension(R.styleable.RippleBackground_rb_radius, getResources().getDimension(R.dimen.rippleRadius));
    duration = typedArray.getInt(R.styleable.RippleBackground_rb_duration, DEFAULT_DURATION);
    repeatCount = typedArray.getInt(R.styleable.RippleBackground_rb_rippleAmount, DEFAULT_REPEAT_COUNT);
    scale = typedArray.getFloat(R.styleable.RippleBackground_rb_scale, DEFAULT_SCALE);
    style = typedArray.getInt(R.styleable.RippleBackground_rb_type, STYLE_FILL);
    typedArray.recycle();
    // Spreads the circles evenly over one cycle: with the defaults 3000 / 6 gives 500 ms, so
    // circle i starts i * 500 ms late. A ripple amount of 0 makes this division throw
    // ArithmeticException.
    delayStep = duration / repeatCount;

    paint = new Paint();
    paint.setAntiAlias(true);
    if (style == STYLE_FILL) {
      // Zeroing this removes both the size margin added below and the inset in
      // RippleCircle.onDraw.
      strokeWidth = 0;
      paint.setStyle(Paint.Style.FILL);
    }else{
      paint.setStyle(Paint.Style.STROKE);
    }

    paint.setColor(color);

    // Every circle shares this square size of twice radius plus stroke; radius 64 px with stroke 4
    // px gives 136 px.
    layoutParams = new LayoutParams((int) (2 * (radius + strokeWidth)), (int) (2 * (radius + strokeWidth)));
    layoutParams.addRule(CENTER_IN_PARENT, TRUE);

    animatorSet = new AnimatorSet();
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

    animators = new ArrayList<>();

    for (int i = 0; i < repeatCount; i++) {
      RippleCircle rippleCircle = new RippleCircle(getContext());
      addView(rippleCircle, layoutParams);

      circles.add(rippleCircle);

      // The property names resolve to the view's setScaleX, setScaleY and setAlpha, so each circle
      // grows from its size to scale times it while fading out, restarting forever.
      ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleX", 1.0f, scale);
      scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
      scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
      scaleXAnimator.setStartDelay(i * delayStep);
      scaleXAnimator.setDuration(duration);
      animators.add(scaleXAnimator);

      ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleCircle, "ScaleY", 1.0f, scale);
      scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
      scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
      scaleYAnimator.setStartDelay(i * delayStep);
      scaleYAnimator.setDuration(duration);
      animators.add(scaleYAnimator);

      ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleCircle, "Alpha", 1.0f, 0f);
      alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
      alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
      alphaAnimator.setStartDelay(i * delayStep);
      alphaAnimator.setDuration(duration);
      animators.add(alphaAnimator);
    }

    animatorSet.playTogether(animators);
  }

  public boolean isAnimating(){
    return animating;
  }

  /**
   * Circles are created INVISIBLE, so they are shown before the set runs.
   */
  public void startAnimation(){
    if (!isAnimating()) {
      for(RippleCircle rippleCircle : circles)
        rippleCircle.setVisibility(VISIBLE);
      animatorSet.start();
      animating = true;
    }
  }

  public void stopAnimation(){
    Logger.log("jdoe", "stopRippleAnimation="+isAnimating());
    // Ending the set leaves the circles' visibility as it is.
    if(isAnimating()){
      animatorSet.end();
      animating =false;
    }
  }

  /**
   * Reads the outer paint and strokeWidth, so every circle draws with the same look.
   */
  private class RippleCircle extends View {


    public RippleCircle(Context context) {
      super(context);
      setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      // Uses the shorter side; subtracting strokeWidth keeps a stroked outline inside the bounds,
      // and the integer halves drop any odd pixel.
      int radius = Math.min(getWidth(), getHeight());
      canvas.drawCircle(radius / 2, radius / 2, radius / 2 - strokeWidth, paint);
    }
  }

}
