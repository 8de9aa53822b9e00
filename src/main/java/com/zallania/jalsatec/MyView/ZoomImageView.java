package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable picture view under the name that the picture screens create it by; the pager
 * removes its pages as MyTouchImageView.
 */
public class ZoomImageView extends MyTouchImageView {

	public ZoomImageView(Context context) {
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
