package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ripple animation view of com.jalsatec.alarm, under the start/stop names that the
 * recording screens call.
 */
public class RippleBackground extends com.jalsatec.alarm.utils.RippleBackground {

	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRippleAnimation() {
		startAnimation();
	}

	public void stopRippleAnimation() {
		stopAnimation();
	}
}
