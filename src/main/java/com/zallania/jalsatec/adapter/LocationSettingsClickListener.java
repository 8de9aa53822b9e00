/*
 * Sends the user to a system settings screen from a chat row. It opens the location source
 * settings when location is not enabled, and otherwise the app's own details page when
 * permissionState is above zero.
 */
package com.zallania.jalsatec.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class LocationSettingsClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final boolean enabled;
    final int permissionState;

    LocationSettingsClickListener(ChatMessageAdapter adapter, boolean enabled, int permissionState) {
        this.adapter = adapter;
        this.enabled = enabled;
        this.permissionState = permissionState;
    }

    @Override
    public void onClick(View view) {
        if (!enabled) {
            try {
                // Any failure to start the location settings screen is caught and ignored, so the
                // tap then does nothing.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                ChatMessageAdapter.getContext(adapter).startActivity(intent);
            } catch (Exception e) {
            }
        } else if (permissionState > 0) {
            // The "package:" URI aims the details screen at this app. With enabled true and
            // permissionState 0 or less, neither branch runs.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + ChatMessageAdapter.getContext(adapter).getPackageName()));
            ChatMessageAdapter.getContext(adapter).startActivity(intent);
        }
    }
}
