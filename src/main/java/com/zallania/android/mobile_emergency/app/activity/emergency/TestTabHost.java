/*
 * TabActivity for a tab bar whose indicators are built by createTabIndicator as an icon stacked
 * above a single-line white label. scheduleTabReset posts message 0 to an inline handler, which
 * calls selectTab(0) 500 ms later. Each built indicator's icon is collected in tabIcons.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.TabActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TestTabHost extends TabActivity implements TabHost.OnTabChangeListener{
	/**
	 * Filled in creation order, so index i holds the icon of the i-th createTabIndicator call;
	 * nothing here removes entries.
	 */
	public List<ImageView> tabIcons = new ArrayList<ImageView>();
	private TabHost tabHost;
	private final int startTab = 0;
	/**
	 * Delay in milliseconds used by scheduleTabReset.
	 */
	private final int switchDelay = 500;
	private int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onTabChanged(String tabId) {

	}


	public void scheduleTabReset() {
		Message msg = new Message();
		msg.what = 0;
		// The handler is bound to the looper of the thread that builds the activity, so the
		// message is handled on that thread.
		handler.sendMessageDelayed(msg, switchDelay);
	}

	public void selectTab(int index) {

	}

	public View createTabIndicator(String label, int iconResource) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView iconView = new ImageView(this);
		tabIcons.add(iconView);
		iconView.setImageResource(iconResource);
		// The margins are set after addView, because the params passed here become the icon's
		// layout params. The 5-pixel top margin spaces the icon from the tab edge.
		layout.addView(
				iconView,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) iconView.getLayoutParams()).setMargins(0,
				5, 0, 0);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setText(label);
		text.setTextColor(Color.WHITE);
		// The unit is scaled pixels, the TextView default.
		text.setTextSize(10);
		layout.addView(text, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));		
		return layout;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 0 is sent, by scheduleTabReset; other codes go straight to the base
			// handler.
			if (msg.what == 0) {
				selectTab(0);
			}
			super.handleMessage(msg);
		}
	};

}
