/*
 * Builds and shows the sound picker popup for one alert row when its audio-type area is tapped. On
 * each click it gathers the VIP user's groups from JNIMsgProxy.vipUserMap as the custom list. It
 * picks the system sound-name array by whether CreateGroupMainActivity.vipUserId is set. It then
 * wires the helper listeners: PopupTouchListener closes on outside touches,
 * SystemSoundsClickListener and CustomSoundsClickListener swap the list adapter,
 * SoundItemClickListener writes the pick into the adapter's selectedItem, and PopupDismissListener
 * restores the window and stops playback. The helpers read back this listener's adapter, holder,
 * position and soundNames.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.adapter.CustomAlertSoundAdapter;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per row binding; it keeps the row's adapter, view holder and list position so the
 * popup helpers can reach the row that opened the picker.
 */
class AudioTypeClickListener implements View.OnClickListener {
    /**
     * Refilled on every click with the array the system tab shows; SoundItemClickListener indexes
     * it by the tapped position, so it must stay the same array that systemSoundAdapter was built
     * from.
     */
    String[] soundNames = null;
    final GroupBasicAlertTypeAdapter adapter;
    final GroupBasicAlertTypeAdapter.ViewHolder holder;
    final int position;

    AudioTypeClickListener(GroupBasicAlertTypeAdapter adapter, GroupBasicAlertTypeAdapter.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.soundNames = null;
    }

    @Override
    public void onClick(View v) {
        List<Notification2> items = new ArrayList<Notification2>();
        // The map is keyed by the id as a string; the empty-string concatenation also turns a null
        // id into the key "null".
        UserInfo vipUser = JNIMsgProxy.vipUserMap.get("" + CreateGroupMainActivity.vipUserId);
        items.clear();
        // With no VIP user or no groups, items stays empty, which hides the tab switcher below so
        // only system sounds can be picked.
        if (vipUser != null && vipUser.getGroups().size() > 0) {
            items.addAll(vipUser.getGroups());
        }
        LayoutInflater inflater = LayoutInflater.from(adapter.context);
        View contentView = inflater
                .inflate(R.layout.pop_alert_sound_type, null);

        soundNames = adapter.context.getResources().getStringArray(
                R.array.new_alert_sound_types);
        // Without a VIP id a different array replaces the default one; SoundItemClickListener also
        // skips the mapping array in this case and stores code 4.
        if (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.trim().equals("")) {
            soundNames = adapter.context.getResources().getStringArray(
                    R.array.no_vip_alert_sound);
        }
        final CustomAlertSoundAdapter customSoundAdapter = new CustomAlertSoundAdapter(
                adapter.context, items);
        final AlertSoundAdapter systemSoundAdapter = new AlertSoundAdapter(
                adapter.context, soundNames);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set so that outside touches and the back key can close the
        // popup on older Android releases.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置下面这个属性在外部点击后可以隐藏popupWindow
        popupWindow.setTouchInterceptor(new PopupTouchListener(this, popupWindow));
        popupWindow
                .setOnDismissListener(new PopupDismissListener(this, systemSoundAdapter, customSoundAdapter));
        final ListView listview = (ListView) contentView
                .findViewById(R.id.lv_alert_sound_type);
        TextView tv_title = (TextView) contentView
                .findViewById(R.id.tv_title);
        final TextView tv_system_sounds = (TextView)contentView.findViewById(R.id.tv_system_sounds);
        final TextView tv_custom_sounds = (TextView)contentView.findViewById(R.id.tv_custom_sounds);
        LinearLayout soundTypeSwitchLay = (LinearLayout)contentView.findViewById(R.id.sound_type_switch_lay);
        tv_title.setText(R.string.activity_basic_alert_type_str5);
        // Each popup opens on the system tab; this shared field is read by both tab listeners and
        // by SoundItemClickListener, so it is reset before the list can be used.
        adapter.soundTabIndex = 0;
        if (items.size() > 0) {
            soundTypeSwitchLay.setVisibility(View.VISIBLE);
        } else {
            soundTypeSwitchLay.setVisibility(View.GONE);
        }

        tv_system_sounds.setOnClickListener(new SystemSoundsClickListener(this, systemSoundAdapter,
                customSoundAdapter, tv_system_sounds, tv_custom_sounds, listview));

        tv_custom_sounds.setOnClickListener(new CustomSoundsClickListener(this, customSoundAdapter,
                systemSoundAdapter, tv_custom_sounds, tv_system_sounds, listview));

        // The system list is shown first, matching soundTabIndex 0.
        listview.setAdapter(systemSoundAdapter);
        listview
                .setOnItemClickListener(new SoundItemClickListener(this, items, popupWindow));
        // The adapter's context is cast to Activity to dim its window to half alpha;
        // PopupDismissListener sets the alpha back to 1.
        Activity activity = (Activity) adapter.context;
        WindowManager.LayoutParams lp = activity
                .getWindow().getAttributes();
        // 背景半透明
        lp.alpha = 0.5f;
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);

        // 显示位置
        popupWindow.showAtLocation(holder.layAudioType, Gravity.CENTER,
                0, 0);

    }
}
