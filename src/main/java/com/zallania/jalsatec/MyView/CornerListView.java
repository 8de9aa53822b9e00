package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list of a rounded-corner list dialog; it shows all its rows.
 */
public class CornerListView extends MyListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
