package com.zallania.android.mobile_emergency.app.activity.videoSms;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallania.android.mobile_emergency.app.activity.R;

/**
 * The loading dialog of the video screen: the app's spinner with "Loading" (view_tips_loading2).
 */
public class LoadingDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_tips_loading2, container, false);
	}
}
