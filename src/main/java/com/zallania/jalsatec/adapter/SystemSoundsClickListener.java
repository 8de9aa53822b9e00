/*
 * Switches the sound picker back from the custom list to the system list when the system tab is
 * tapped. It stops any custom preview, sets the shared tab index to 0, restyles both tab labels
 * and puts the system adapter back on the ListView. After that, SoundItemClickListener treats taps
 * as picks from the parent's soundNames.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.adapter.CustomAlertSoundAdapter;

class SystemSoundsClickListener implements View.OnClickListener {
    final AlertSoundAdapter soundAdapter;
    final CustomAlertSoundAdapter customAdapter;
    final TextView systemSoundsView;
    final TextView customSoundsView;
    final ListView listView;
    final AudioTypeClickListener parent;

    SystemSoundsClickListener(AudioTypeClickListener parent, AlertSoundAdapter soundAdapter,
                              CustomAlertSoundAdapter customAdapter,
                              TextView systemSoundsView,
                              TextView customSoundsView,
                              ListView listView) {
        this.parent = parent;
        this.soundAdapter = soundAdapter;
        this.customAdapter = customAdapter;
        this.systemSoundsView = systemSoundsView;
        this.customSoundsView = customSoundsView;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already active does nothing, so the restyle and the adapter swap
        // happen only on a real change; a null system adapter also blocks the switch.
        if (parent.adapter.soundTabIndex == 1 && soundAdapter != null) {
            if (customAdapter != null) {
                customAdapter.stopPlayback();
            }
            // SoundItemClickListener reads this value to index soundNames rather than the custom
            // notification list.
            parent.adapter.soundTabIndex = 0;
            systemSoundsView.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
            systemSoundsView.setTextColor(parent.adapter.context.getResources().getColor(R.color.white));
            customSoundsView.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
            customSoundsView.setTextColor(parent.adapter.context.getResources().getColor(R.color.ongoing_top_color));
            listView.setAdapter(soundAdapter);
        }
    }
}
