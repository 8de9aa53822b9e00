/*
 * Lets a bottom-anchored handle button resize this layout vertically between a collapsed height
 * (maxHeight divided by 1.5) and maxHeight. Touches on the button go first to a GestureDetector,
 * whose ScrollListener drags the height by the finger's vertical travel and clamps it to that
 * range. A release with no clamp during the drag toggles between the two heights. The shared
 * isCollapsed flag picks which handle bitmap is shown. shouldConsumeTheEvent carries a clamp from
 * the scroll callback to the release, so a drag that hit a limit does not also toggle.
 */
package com.zallania.jalsatec.MyView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.R;

import logging.Logger;

public class Panel extends RelativeLayout {

	private static final String TAG = Panel.class.getSimpleName();
	/**
	 * The collapsed height is maxHeight / 1.5 truncated to int; with maxHeight 600 px it is 400
	 * px.
	 */
	private static final double SCALE_FACTOR = 1.5f;
	private int maxHeight;
	private Button button;
	private boolean isCollapsed = true;
	private int handleDownId = R.mipmap.map_height_move_cion;
	private int handleUpId;
	private int handleHeight;
	private int handleWidth;
	private GestureDetector mGestureDetector;
	private Context context;

	private boolean shouldConsumeTheEvent;

	public Panel(Context context) {
		this(context, null);
	}

	public Panel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Panel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by positional index 0 to 4 of the Panel styleable. The defaults are
		// 300 dp for the full height, a 50 by 20 dp handle, and the same mipmap for both handle
		// images.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);

		// First setup some defaults for the panel
		maxHeight = (int) a.getDimension(4,
				dp2px(getResources(), 300));
		handleDownId = a.getResourceId(0,
				R.mipmap.map_height_move_cion);
		handleUpId = a.getResourceId(2,
				R.mipmap.map_height_move_cion);
		handleHeight = (int) a.getDimension(1,
				dp2px(getResources(), 20));
		handleWidth = (int) a.getDimension(3,
				dp2px(getResources(), 50));
		a.recycle();

		// init has to run after the attribute reads, because it sizes the handle and picks its
		// bitmap from these fields.
		init(context);
	}

	/**
	 * Adding 0.5 makes a later int cast round to nearest: 20 dp at density 1.5 gives 30.5, which
	 * truncates to 30.
	 */
	private float dp2px(Resources resource, float dp) {
		final float scale = resource.getDisplayMetrics().density;
		return dp * scale + 0.5f;
	}

	private float px2dp(Resources resource, float px) {
		final float scale = resource.getDisplayMetrics().density;
		return px / scale + 0.5f;
	}

	@SuppressLint("NewApi") private void init(Context context) {
		this.context = context;
		// The handle button sits at the bottom center of this relative layout
		button = new Button(context);
		button.setBackground(new BitmapDrawable(
				BitmapFactory.decodeResource(getResources(), handleDownId)));

		LayoutParams lp = new LayoutParams(handleWidth, handleHeight);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);

		button.setLayoutParams(lp);

		button.setPadding(10, 10, 10, 10);
		addView(button);

		mGestureDetector = new GestureDetector(context, new ScrollListener());

		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				/*
				 * The button will be always the first view added in the panel
				 */
				boolean handled = mGestureDetector.onTouchEvent(e);

				boolean up = (e.getAction() == MotionEvent.ACTION_UP);

				// Only a release that the detector does not report as handled is treated as a tap.
				if (!handled && up) {
					if (!shouldConsumeTheEvent) {
						float upY = e.getY();
						Logger.log(TAG, upY+ "upYgetHeight()" + getHeight());
						ViewGroup.LayoutParams lp = Panel.this
								.getLayoutParams();

						// A tap toggles between the collapsed and the full height
						if (getHeight()<(int) (maxHeight / SCALE_FACTOR) + 60) {
							// Within 60 px above the collapsed height, an exactly collapsed panel
							// expands and any other height snaps back down. With maxHeight 600, a
							// height of 430 becomes 400.
							if(getHeight() == (int) (maxHeight / SCALE_FACTOR)){
								lp.height = maxHeight;
								isCollapsed = false;
							}else{lp.height=(int) (maxHeight / SCALE_FACTOR);
							isCollapsed = true;}

						} else {

							// Above that band, an exactly full panel collapses and any other
							// height expands, so 500 becomes 600.
							if(getHeight() == maxHeight){
								lp.height = (int) (maxHeight / SCALE_FACTOR);
								isCollapsed = true;
							}else{lp.height=maxHeight;
							isCollapsed = false;}

						}

						Panel.this.setLayoutParams(lp);

						setButtonBackground(isCollapsed);
					}

					// Cleared on every release, so the next gesture starts unflagged.
					shouldConsumeTheEvent = false;
				}
				// Returning true keeps the button receiving the rest of the gesture, including the
				// release this listener acts on.
				return true;
			}
		});
	}

	/**
	 * Returns an empty string for any action other than down, up or move; the result only feeds
	 * log text.
	 */
	private String getActionName(int action) {
		String res = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			res = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			res = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			res = "ACTION_MOVE";
			break;
		}
		return res;
	}

	@SuppressLint("NewApi")
	private void setButtonBackground(boolean isCollapsed) {
		// a collapsed panel shows the down handle, an expanded one the up handle
		if (isCollapsed) {

			button.setBackground(new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(), handleDownId)));
		} else {

			button.setBackground(new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(), handleUpId)));
		}

	}

	/**
	 * Listener to the panel scroll event
	 */
	class ScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// e1 is the gesture's down event, so distance is the travel since touch-down, added to
			// the current height. Dragging 30 px down from 400 asks for 430.
			int distance = (int) (e2.getY() - e1.getY());
			ViewGroup.LayoutParams lp = Panel.this.getLayoutParams();
			lp.height = Panel.this.getHeight() + distance;

			Logger.log(
					this.getClass().getName(),
					"onScroll-----"
							+ getActionName(e2.getAction()) + ","
							+ "(" + e1.getX() + "," + e1.getY() + ")" + " ,"
							+ "(" + e2.getX() + "," + e2.getY() + ")"
							+ "distance" + distance + "---lp.height"
							+ lp.height);

			// A height below the collapsed size is raised to it, and a height at or above
			// maxHeight is capped. Both clamps set shouldConsumeTheEvent so the following release
			// does not toggle.
			if (lp.height < maxHeight) {

				if (lp.height < ((int) (maxHeight / SCALE_FACTOR))) {
					lp.height = (int) (maxHeight / SCALE_FACTOR);
					isCollapsed = true;
					shouldConsumeTheEvent = true;
					setButtonBackground(isCollapsed);
				}

				Panel.this.setLayoutParams(lp);
				Panel.this.setLayoutParams(lp);

			} else {
				shouldConsumeTheEvent = true;
				lp.height = (maxHeight);
				isCollapsed = false;
				setButtonBackground(isCollapsed);
				Panel.this.setLayoutParams(lp);

			}

			return true;
		}
	}
}
