package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView shown with an image beside its text (set by the layout's compound drawables).
 */
public class ImageTextView extends TextView {

	public ImageTextView(Context context) {
		super(context);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
