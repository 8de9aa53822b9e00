/*
 * Draws a vertical index bar of "#" and A to Z, giving each letter an equal slice of the view
 * height. A touch or drag maps its y position to a letter, reports that letter to the listener and
 * shows it in an optional TextView overlay. Releasing or cancelling the touch clears the
 * highlight, restores a transparent background and hides the overlay. The highlighted index in
 * choose is shared between the touch handling and onDraw.
 */
package com.zallania.android.mobile_emergency.app.activity.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import logging.Logger;

public class SideBar extends View {
    private OnTouchingLetterChangedListener listener;
    /**
     * Both the row height in onDraw and the touch-to-index mapping depend on this array's length,
     * so any change to it must keep those two in step.
     */
    public static String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};
    /**
     * Index of the highlighted letter; -1 means none is highlighted.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context) {
        super(context);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: for a height of 540, each of the 27 rows is 20 pixels tall, and any
        // remainder is left blank at the bottom.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(this.getResources().getColor(R.color.tab_pressed_color));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(this.getResources().getDimension(R.dimen.content_smallest_text));
            // The highlighted letter keeps the same color and only gets fake bold text.
            if (i == choose) {
                paint.setColor(this.getResources().getColor(R.color.tab_pressed_color));
                paint.setFakeBoldText(true);
            }
            float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // y is the text baseline at the bottom of row i, so row 0 sits on singleHeight and the
            // last row on 27 times singleHeight.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], x, y, paint);
            // Resetting after each letter keeps fake bold from carrying over to the letters after
            // the highlighted one.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        Logger.log("alexsmith", "111lianxiren" + action);
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // Maps the touch to a row by its fraction of the height: with a height of 540 and y of
        // 100, this gives (int)(100 / 540 * 27) = 5, which is "E". A touch below the view gives 27
        // or more and is rejected by the range check further down.
        final int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
                Logger.log("alexsmith", "lianxiren1");
                setBackgroundDrawable(new ColorDrawable(0x00000000));

                choose = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));

                choose = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
            // ACTION_DOWN and ACTION_MOVE both land here, so a press and a drag highlight letters
            // in the same way.
            default:
                Logger.log("alexsmith", "lianxirendefault");
                setBackgroundResource(R.drawable.sidebar_background);
                // The listener and overlay update only when the touch crosses into a different
                // row, so dragging within one letter reports it once.
                if (oldChoose != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[c]);
                        }
                        if (textView != null) {
                            textView.setText(LETTERS[c]);
                            textView.setVisibility(View.VISIBLE);
                        }

                        choose = c;
                        invalidate();
                    }
                }

                break;
        }
        // Consuming every event keeps the rest of the gesture, including the final ACTION_UP,
        // coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

}
