/*
 * Switches the sound picker from the system list to the custom list when the custom tab is tapped.
 * It stops any system sound preview, sets the shared tab index to 1, restyles both tab labels and
 * puts the custom adapter on the ListView. After that, SoundItemClickListener treats taps as picks
 * from the custom notification list.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.adapter.CustomAlertSoundAdapter;

class CustomSoundsClickListener implements View.OnClickListener {
    final CustomAlertSoundAdapter customAdapter;
    final AlertSoundAdapter soundAdapter;
    final TextView customSoundsView;
    final TextView systemSoundsView;
    final ListView listView;
    final AudioTypeClickListener parent;

    CustomSoundsClickListener(AudioTypeClickListener parent, CustomAlertSoundAdapter customAdapter,
                              AlertSoundAdapter soundAdapter,
                              TextView customSoundsView,
                              TextView systemSoundsView,
                              ListView listView) {
        this.parent = parent;
        this.customAdapter = customAdapter;
        this.soundAdapter = soundAdapter;
        this.customSoundsView = customSoundsView;
        this.systemSoundsView = systemSoundsView;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already active does nothing, so the restyle and the adapter swap
        // happen only on a real change; a null custom adapter also blocks the switch.
        if (parent.adapter.soundTabIndex == 0 && customAdapter != null) {
            if (soundAdapter != null) {
                soundAdapter.stopSound();
            }
            // This shared value is what SoundItemClickListener reads to decide whether a tapped
            // position indexes the system names or the custom notifications.
            parent.adapter.soundTabIndex = 1;
            customSoundsView.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
            customSoundsView.setTextColor(parent.adapter.context.getResources().getColor(R.color.white));
            systemSoundsView.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
            systemSoundsView.setTextColor(parent.adapter.context.getResources().getColor(R.color.ongoing_top_color));
            // Swapping the adapter replaces the rows in place, so the same ListView and its item
            // listener serve both tabs.
            listView.setAdapter(customAdapter);
        }
    }
}
