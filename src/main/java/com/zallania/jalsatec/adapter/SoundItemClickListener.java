/*
 * Handles a tap in the sound picker list: it records the chosen sound on the adapter's working
 * alert and closes the popup. The shared soundTabIndex decides which list the position refers to.
 * On the system tab it indexes the parent's soundNames, and the pick becomes a numeric code stored
 * as extra with locked set to false. On the custom tab it indexes the VIP group list, stores the
 * notification URL as group name and sets locked. updateItem then copies the working alert into
 * the row at the parent's position.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.entity.Notification2;

import logging.Logger;

import java.util.List;

class SoundItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Raw list that is cast to Notification2 on read, so it must hold only that type.
     */
    final List items;
    final PopupWindow window;
    final AudioTypeClickListener parent;

    SoundItemClickListener(AudioTypeClickListener parent, List items, PopupWindow window) {
        this.parent = parent;
        this.items = items;
        this.window = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        Logger.log("lujingang",
                "setOnItemClickListener showing_sound_type=" + parent.adapter.soundTabIndex);
        // Default code, kept when no VIP id is set and when a mapping entry fails to parse.
        byte mySound = 4;
        if (parent.adapter.soundTabIndex == 0) {
            String selectedSound = parent.soundNames[position];
            parent.holder.tvAudioTypeSelected.setText(selectedSound);
            // Compared after trimming and lower-casing, so " No Sound " also gives code 0.
            if (selectedSound.trim().toLowerCase().equals("no sound")) {
                mySound = 0;
            } else {
                if (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.trim().equals("")) {
                    mySound = 4;
                } else {
                    try {
                        String[] soundTypes = parent.adapter.context.getResources()
                                .getStringArray(R.array.new_alert_sound_types_mapping);
                        // The mapping array is read by the same position as the name list, e.g.
                        // position 2 takes mapping entry 2 and parses it as an integer narrowed to
                        // a byte; a non-numeric entry leaves code 4.
                        mySound = (byte) Integer.parseInt(soundTypes[position]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Without a working alert the label still changes, while updateItem gets null and
            // changes nothing.
            if(parent.adapter.selectedItem != null){
                parent.adapter.selectedItem.setLocked(false);
                parent.adapter.selectedItem.setExtra("" + mySound);
            }
            parent.adapter.updateItem(parent.adapter.selectedItem, parent.position);
        } else {
            Notification2 myNotification2 = (Notification2) items.get(position);
            // The label shows the notification's URL, which is also stored as the group name that
            // getView shows for locked alerts.
            parent.holder.tvAudioTypeSelected.setText(myNotification2.getUrl());
            if(parent.adapter.selectedItem != null){
                parent.adapter.selectedItem.setLocked(true);
                parent.adapter.selectedItem.setGroupName(myNotification2.getUrl());
            }
            parent.adapter.updateItem(parent.adapter.selectedItem, parent.position);
        }
        // The popup closes after every pick, which runs PopupDismissListener and stops any
        // preview.
        window.dismiss();
    }
}
