/*
 * Undoes what the sound picker popup set up when it closes. It sets the activity window's alpha
 * back to 1 and stops any preview playing from either the system or the custom sound list. It
 * reaches the Activity through the parent listener's adapter context, so that context must be an
 * Activity.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zallania.android.mobile_emergency.app.adapter.CustomAlertSoundAdapter;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final AlertSoundAdapter soundAdapter;
    final CustomAlertSoundAdapter customAdapter;
    final AudioTypeClickListener parent;

    PopupDismissListener(AudioTypeClickListener parent, AlertSoundAdapter soundAdapter,
                         CustomAlertSoundAdapter customAdapter) {
        this.parent = parent;
        this.soundAdapter = soundAdapter;
        this.customAdapter = customAdapter;
    }

    @Override
    public void onDismiss() {
        Activity activity = (Activity) parent.adapter.context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
        // Both adapters are stopped whichever tab was open when the popup closed.
        if (soundAdapter != null) {
            soundAdapter.stopSound();
        }
        if (customAdapter != null) {
            customAdapter.stopPlayback();
        }
    }
}
