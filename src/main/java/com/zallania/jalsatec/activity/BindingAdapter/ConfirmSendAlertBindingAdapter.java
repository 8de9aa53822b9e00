/*
 * Data-binding adapters that style a send-alert confirmation screen from a single Alert. Generated
 * binding code calls each static method when its layout attribute's value changes. The method
 * reads fields such as isUrgent, isDeleted, channel, locationType, accuracy, speed and the
 * recipient groups, then sets visibility, text, colour, image or background on the bound view. The
 * class keeps no state of its own; besides the Alert it reads static values from Constants,
 * MainActivity.e911AlertTypeMap and ChatActivity.currentGroup, runtime permission results, and the
 * Wi-Fi and Bluetooth system services. Adapters that take an updateTime argument never read it;
 * changing that bound value only makes data binding call them again, which repeats the permission
 * and location checks.
 */
package com.zallania.jalsatec.activity.BindingAdapter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.jalsatec.slideview.SlideView;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.PermissionUtils;

import java.util.List;

/**
 * Every adapter is public static so generated binding code can call it without an instance. None
 * of them checks the Alert itself or getRecipients() for null, so bindings must supply a populated
 * Alert.
 */
public class ConfirmSendAlertBindingAdapter {
    /**
     * When isDeleted() is true, the recipients' joinLimit values decide: the view shows only if at
     * least one group has joinLimit 1 and no group has 2 or 3, and an empty list hides it. For
     * example, [1, 1] shows it while [1, 3] hides it. Otherwise it shows exactly when locationType
     * is 1. For non-urgent alerts with isDeleted() true, this adapter and the two other
     * location-view adapters rank limit 3 over 2 and 2 over 1, so at most one of the three views
     * is visible.
     */
    @BindingAdapter("locationInputViewVisibility")
    public static void updateLocationInputVisibility(View view, Alert data){
        if(data.isDeleted()){
            List<GroupEntity> groups = data.getRecipients();
            boolean isDisplay = false;
            for(int i = 0;i < groups.size();i++){
                if(groups.get(i).getJoinLimit() == 1){
                    isDisplay = true;
                    break;
                }
            }

            // This second pass runs after the first and overrides it: any group with joinLimit 2
            // or 3 hides the view even when a limit-1 group was found.
            for(int i = 0;i < groups.size();i++){
                if(groups.get(i).getJoinLimit() == 2 || groups.get(i).getJoinLimit() == 3){
                    isDisplay = false;
                    break;
                }
            }

            if(groups.size() == 0){
                view.setVisibility(View.GONE);
            }else {
                if (isDisplay) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }else {
            // Alerts with isDeleted() false ignore the recipients entirely and use only
            // locationType.
            if (data.getLocationType() == 1) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null and empty area codes both fall back to the send_alert_str7 resource. Any other string,
     * including one made only of spaces, is shown as is.
     */
    @BindingAdapter("alertLocationDetails")
    public static void setAlertLocationDetails(TextView textView, Alert data){
        if(data.getAreaCode() != null && !data.getAreaCode().equals("")){
            textView.setText(data.getAreaCode());
        }else{
            textView.setText(R.string.send_alert_str7);
        }
    }

    /**
     * Urgent alerts decide only on locationType == 2, whatever isDeleted() returns. For non-urgent
     * alerts with isDeleted() true, the view shows when some recipient has joinLimit 2 and none
     * has 3. For example, [2, 1] shows it, [2, 3] hides it, and [1] hides it, leaving limit 1 to
     * updateLocationInputVisibility. Other non-urgent alerts use locationType == 2.
     */
    @BindingAdapter("locationViewVisibility")
    public static void updateLocationViewVisibility(View view, Alert data){
        if(data.isUrgent()){
            if(data.getLocationType() == 2){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
        }else {
            if(data.isDeleted()){
                List<GroupEntity> groups = data.getRecipients();
                boolean isDisplay = false;
                for(int i = 0;i < groups.size();i++){
                    if(groups.get(i).getJoinLimit() == 2){
                        isDisplay = true;
                        break;
                    }
                }

                // A limit-3 group outranks limit 2 here, matching updateRelTimeLocationVisibility,
                // which shows its own view for any limit-3 group.
                for(int i = 0;i < groups.size();i++){
                    if(groups.get(i).getJoinLimit() == 3){
                        isDisplay = false;
                        break;
                    }
                }

                if(groups.size() == 0){
                    view.setVisibility(View.GONE);
                }else {
                    if (isDisplay) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }else {
                if (data.getLocationType() == 2) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only visibility is set, and only from locationType == 1. Unlike
     * updateLocationInputVisibility, neither urgency nor isDeleted() is consulted.
     */
    @BindingAdapter("setReceiverGroupNames")
    public static void updateReceiverGroupNamesVisibility(TextView view, Alert data){
        if(data.getLocationType() == 1){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Neither updateTime nor isAutoLocating is read; requireAll means both must still be bound,
     * and a new updateTime re-runs the check. The message follows a fixed order: any denied
     * permission wins, then a disabled location service. The neutral send_alert_str31 text appears
     * only when both checks pass. Example: all permissions granted but location off gives
     * open_gps_info in alert_msg_bg_color.
     */
    @BindingAdapter(value = {"setRelTimeAlertDescriptionTextUpdateTime","isAutoLocating"},requireAll = true)
    public static void updateRelTimeAlertDescription(TextView view,long updateTime,boolean isAutoLocating){
        String[] PERMISSIONS_LOCATION = {

                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        String[] permissions;
        // Bluetooth connect and scan are runtime permissions only from Android 12 (API S). On
        // older devices, or when Constants.isSupportBLELocation is false, only the two location
        // permissions are checked. On newer devices with BLE location support, a denied Bluetooth
        // permission alone triggers the warning.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }else{
            permissions = PERMISSIONS_LOCATION;
        }

        // Only the length of the returned array matters; a null result is treated like an empty
        // one, meaning nothing is denied.
        String[] deniedPermissions = PermissionUtils.checkPermissions(view.getContext(),permissions);
        boolean isOpenLocation = Constants.isLocationEnabled();
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            view.setText(R.string.alert_send_rel_time_location_permission_info);
            view.setTextColor(view.getContext().getColor(R.color.alert_msg_bg_color));
        } else {
            if(isOpenLocation){
                // The neutral state uses a literal grey instead of a colour resource, so changes
                // to resource colours do not reach it.
                view.setTextColor(Color.parseColor("#8C8C8C"));
                view.setText(R.string.send_alert_str31);
            }else{
                view.setText(R.string.open_gps_info);
                view.setTextColor(view.getContext().getColor(R.color.alert_msg_bg_color));
            }
        }
    }

    /**
     * Channel 0 gets the alert icon, and every other channel value, not just 1, gets the drill
     * icon.
     */
    @BindingAdapter("setRelTimeIcon")
    public static void updateRelTimeIcon(ImageView view,Alert data){
        if(data.getChannel() == 0){
            view.setImageResource(R.mipmap.send_rel_time_alert_icon);
        }else {
            view.setImageResource(R.mipmap.send_rel_time_drill_icon);
        }
    }

    /**
     * Same channel split as updateRelTimeIcon: 0 selects the red hex colour, anything else the
     * blue one.
     */
    @BindingAdapter(value = "setRelTimeText")
    public static void updateRelTimeTextColor(TextView view,Alert data){
        if(data.getChannel() == 0){
            view.setTextColor(Color.parseColor("#CF1322"));
        }else {
            view.setTextColor(Color.parseColor("#0599E9"));
        }
    }

    /**
     * The arrow shows unless accuracy and speed are both non-zero, so one zero is enough: accuracy
     * 12.5 with speed 0.0 still shows it. updateRightLocationIconVisibility applies the inverse
     * test, so after both run exactly one of the two views is visible.
     */
    @BindingAdapter("setRightArrowVisibility")
    public static void updateRightArrowVisibility(ImageView view,Alert data){
        if(data.getAccuracy() != 0.0 && data.getSpeed() != 0.0){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the exact inverse of updateRightArrowVisibility. The same two-value test also drives
     * setAlertLocationSelectedIcon, setAlertLocationSelectedText and the three location-grant
     * adapters.
     */
    @BindingAdapter("setRightLocationIconVisibility")
    public static void updateRightLocationIconVisibility(ImageView view,Alert data){
        if(data.getAccuracy() != 0.0 && data.getSpeed() != 0.0){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only channels 0 and 1 change the background; any other value keeps whatever background the
     * view already has.
     */
    @BindingAdapter("setSaveSelectBtnBgImage")
    public static void updateSaveSelectBtnBackground(TextView view, Alert alert){
        if(alert.getChannel() == 0){
            view.setBackgroundResource(R.drawable.red_radius_bg);
        }else if(alert.getChannel() == 1){
            view.setBackgroundResource(R.drawable.drill_radius_bg);
        }
    }

    /**
     * Same 0/1 split as the background adapter above; other channel values leave the text colour
     * untouched.
     */
    @BindingAdapter("alertReceiverTextColor")
    public static void updateAlertReceiverTextColor(TextView view,Alert alert){
        if(alert.getChannel() == 0){
            view.setTextColor(view.getContext().getColor(R.color.alert_send_color));
        }else if(alert.getChannel() == 1){
            view.setTextColor(view.getContext().getColor(R.color.alert_send_drill_color));
        }
    }

    /**
     * Nothing is set unless the trimmed, lower-cased reason is a key with a non-null value in
     * MainActivity.e911AlertTypeMap, so reason must be non-null; an empty recipient list also sets
     * nothing. For one group its isEncrypted() flag decides; for several, every group must be
     * encrypted. Encrypted selections get e911_red on channel 0 and e911_blue otherwise, and any
     * selection with an unencrypted group gets e911_yellow on either channel. setE911Text and
     * setE911ViewBackground repeat this tree, so a rule change must be made in all three.
     */
    @BindingAdapter("initE911Icon")
    public static void setE911Icon(ImageView imageView, Alert alert){
        byte channel;
        channel = alert.getChannel();
        String reason = alert.getReason();
        List<GroupEntity> groups = alert.getRecipients();
        // 判断是否是E911类型的告警和演习
        if(MainActivity.e911AlertTypeMap.get(reason.trim().toLowerCase())!=null){
            if(groups.size() == 1){
                // 判断所选E911组是否开启群组加密
                if(groups.get(0).isEncrypted()){
                    if(channel == 0){
                        imageView.setImageResource(R.mipmap.e911_red);
                    }else{
                        imageView.setImageResource(R.mipmap.e911_blue);
                    }
                }else{
                    if(channel == 0){
                        imageView.setImageResource(R.mipmap.e911_yellow);
                    }else{
                        imageView.setImageResource(R.mipmap.e911_yellow);
                    }
                }
            }else if(groups.size() > 1){
                // 判断所选的E911组是否开启群组加密
                boolean f1 = false;
                // f1 becomes true on any encrypted group and f2 becomes false on any unencrypted
                // one. After the loop, f1 && f2 means all encrypted, f1 && !f2 means mixed, and
                // !f1 means none. Example: [encrypted, plain, encrypted] gives f1 true and f2
                // false, the mixed case.
                boolean f2 = true;
                for(int j = 0;j < groups.size();j++){
                    if(groups.get(j).isEncrypted()){
                        f1 = true;
                    }else{
                        f2 = false;
                    }
                }

                // With more than one group, f2 still true implies f1 is true, so a false f1 marks
                // the case where no group is encrypted.
                if(f1){
                    if(f2){
                        if(channel == 0){
                            imageView.setImageResource(R.mipmap.e911_red);
                        }else{
                            imageView.setImageResource(R.mipmap.e911_blue);
                        }
                    }else{
                        if(channel == 0){
                            imageView.setImageResource(R.mipmap.e911_yellow);
                        }else{
                            imageView.setImageResource(R.mipmap.e911_yellow);
                        }
                    }
                }else{
                    if(channel == 0){
                        imageView.setImageResource(R.mipmap.e911_yellow);
                    }else{
                        imageView.setImageResource(R.mipmap.e911_yellow);
                    }
                }
            }
        }
    }

    /**
     * Same guard and group test as setE911Icon, choosing strings instead. All encrypted gives the
     * E911 alert or drill info, and none encrypted gives the group-not-support text. Only a
     * multi-group mixed selection reaches the send_some_* strings; a single group never can.
     * Channel 0 picks the alert variants and any other value the drill variants.
     */
    @BindingAdapter("initE911TextView")
    public static void setE911Text(TextView textView, Alert alert){
        byte channel;
        channel = alert.getChannel();
        String reason = alert.getReason();
        List<GroupEntity> groups = alert.getRecipients();

        if(MainActivity.e911AlertTypeMap.get(reason.trim().toLowerCase())!=null){
            if(groups.size() == 1){
                // 判断所选E911组是否开启群组加密
                if(groups.get(0).isEncrypted()){
                    if(channel == 0){
                        textView.setText(R.string.send_e911_alert_info);
                    }else{
                        textView.setText(R.string.send_e911_drill_info);
                    }
                }else{
                    if(channel == 0){
                        textView.setText(R.string.send_e911_alert_group_not_support_info);
                    }else{
                        textView.setText(R.string.send_e911_drill_group_not_support_info);
                    }
                }
            }else if(groups.size() > 1){
                // 判断所选的E911组是否开启群组加密
                boolean f1 = false;
                boolean f2 = true;
                for(int j = 0;j < groups.size();j++){
                    if(groups.get(j).isEncrypted()){
                        f1 = true;
                    }else{
                        f2 = false;
                    }
                }

                if(f1){
                    if(f2){
                        if(channel == 0){
                            textView.setText(R.string.send_e911_alert_info);
                        }else{
                            textView.setText(R.string.send_e911_drill_info);
                        }
                    }else{
                        if(channel == 0){
                            textView.setText(R.string.send_some_e911_alert_by_groups_info);
                        }else{
                            textView.setText(R.string.send_some_e911_drill_by_groups_info);
                        }
                    }
                }else{
                    if(channel == 0){
                        textView.setText(R.string.send_e911_alert_group_not_support_info);
                    }else{
                        textView.setText(R.string.send_e911_drill_group_not_support_info);
                    }
                }
            }
        }
    }

    /**
     * Same decision tree, for the background colour. All encrypted gives the red colour on channel
     * 0 and the gray one on other channels. Mixed or unencrypted selections get
     * e911_send_bg_not_support_color on every channel.
     */
    @BindingAdapter("initE911ViewBackground")
    public static void setE911ViewBackground(View view, Alert alert){
        byte channel;
        channel = alert.getChannel();
        String reason = alert.getReason();
        List<GroupEntity> groups = alert.getRecipients();

        if(MainActivity.e911AlertTypeMap.get(reason.trim().toLowerCase())!=null){
            if(groups.size() == 1){
                // 判断所选E911组是否开启群组加密
                if(groups.get(0).isEncrypted()){
                    if(channel == 0){
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_red_color));
                    }else{
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_gray_color));
                    }
                }else{
                    if(channel == 0){
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_not_support_color));
                    }else{
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_not_support_color));
                    }
                }
            }else if(groups.size() > 1){
                // 判断所选的E911组是否开启群组加密
                boolean f1 = false;
                boolean f2 = true;
                for(int j = 0;j < groups.size();j++){
                    if(groups.get(j).isEncrypted()){
                        f1 = true;
                    }else{
                        f2 = false;
                    }
                }

                if(f1){
                    if(f2){
                        if(channel == 0){
                            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_red_color));
                        }else{
                            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_gray_color));
                        }
                    }else{
                        if(channel == 0){
                            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_not_support_color));
                        }else{
                            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_not_support_color));
                        }
                    }
                }else{
                    if(channel == 0){
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_not_support_color));
                    }else{
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.e911_send_bg_not_support_color));
                    }
                }
            }
        }
    }

    /**
     * Only urgent alerts are handled; for others the view is left as it is. The method counts
     * recipients whose groupId differs from the contact group's, or all of them when getContact()
     * is null. Example: recipient ids [4, 7, 9] with contact 7 give a count of 2 and the text
     * "(2)". Recipients [7] with contact 7 give 0, and the view is hidden.
     */
    @BindingAdapter("initSelectedBroadcastGroupCount")
    public static void setSelectedBroadcastGroupCount(TextView view, Alert alert){
        if(alert.isUrgent()){
            int count = 0;
            if(alert.getRecipients().size() > 0){
                List<GroupEntity> list = alert.getRecipients();
                GroupEntity entity = alert.getContact();
                for(int i = 0;i < list.size();i++){
                    if(entity != null){
                        if(entity.getGroupId() != list.get(i).getGroupId()){
                            count = count + 1;
                        }
                    }else{
                        count = count + 1;
                    }
                }
            }
            if(count >= 1){
                view.setVisibility(View.VISIBLE);
                view.setText("(" + count + ")");
            }else{
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Urgent alerts only, with the same contact exclusion as setSelectedBroadcastGroupCount, so
     * the names listed match the number shown there. Names are joined with ", "; for example, A
     * (id 4), B (id 7) and C (id 9) with contact 7 give "A, C". When the list is empty or every
     * recipient is the contact, send_alert_str14 is shown.
     */
    @BindingAdapter("initSelectedBroadcastGroupName")
    public static void setSelectedBroadcastGroupName(TextView view, Alert alert){
        if(alert.isUrgent()){
            if(alert.getRecipients().size() > 0){
                List<GroupEntity> list = alert.getRecipients();
                GroupEntity entity = alert.getContact();
                String result = "";
                for(int i = 0;i < list.size();i++){
                    if(entity != null){
                        if(entity.getGroupId() != list.get(i).getGroupId()){
                            // An empty result marks the first name, so no separator goes before
                            // it.
                            if(result.equals("")){
                                result = list.get(i).getNoticeGroupName();
                            }else{
                                result = result + ", " + list.get(i).getNoticeGroupName();
                            }
                        }
                    }else{
                        if(result.equals("")){
                            result = list.get(i).getNoticeGroupName();
                        }else{
                            result = result + ", " + list.get(i).getNoticeGroupName();
                        }
                    }
                }

                if(!result.equals("")){
                    view.setText(result);
                }else{
                    view.setText(R.string.send_alert_str14);
                }
            }else{
                view.setText(R.string.send_alert_str14);
            }
        }
    }

    /**
     * Channels 0 and 1 select the SlideView's alert and drill idle states; other values leave its
     * current state.
     */
    @BindingAdapter("initSlideColor")
    public static void setSlideColor(SlideView slideView,Alert data){
        if(data.getChannel() == 0){
            slideView.showAlertIdle();
        }else if(data.getChannel() == 1){
            slideView.showDrillIdle();
        }
    }

    /**
     * For non-urgent alerts with isDeleted() true, the count shows only when at least one
     * recipient is selected and the options' group list has more than one entry. The number is the
     * full recipient count, with no contact exclusion. Example: 3 recipients with a 5-entry group
     * list give "(3)", while a 1-entry list hides the view even with a recipient. getOptions()
     * must be non-null whenever there is a recipient. All other alerts hide the view.
     */
    @BindingAdapter("initTargetGroupCount")
    public static void setTargetGroupCount(TextView view,Alert alert){
        if(alert.isUrgent()){
            view.setVisibility(View.GONE);
        }else{
            if(alert.isDeleted()){
                if(alert.getRecipients().size() >= 1 && alert.getOptions().getGroupList().size() > 1){
                    view.setVisibility(View.VISIBLE);
                    view.setText("(" + alert.getRecipients().size() + ")");
                }else{
                    view.setVisibility(View.GONE);
                }
            }else{
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This is the inverse of setBroadcastViewVisibility: the icon shows for every non-urgent
     * alert.
     */
    @BindingAdapter("initTargetGroupInfoIconVisibility")
    public static void setTargetGroupInfoIconVisibility(View view,Alert alert){
        if(alert.isUrgent()){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Urgent alerts, and alerts with isDeleted() false, show the contact group's name, so
     * getContact() must be non-null on those paths. Alerts with isDeleted() true list every
     * recipient name joined with ", ". Unlike setSelectedBroadcastGroupName, the contact is
     * included. An empty list shows send_alert_str14.
     */
    @BindingAdapter("initTargetGroupName")
    public static void setTargetGroupName(TextView view,Alert alert){
        if(alert.isUrgent()){
            view.setText(alert.getContact().getNoticeGroupName());
        }else{
            if(alert.isDeleted()){
                if(alert.getRecipients().size()  > 0){
                    List<GroupEntity> list = alert.getRecipients();
                    String result = "";
                    for(int i = 0;i < list.size();i++){
                        if(i == 0){
                            result = list.get(i).getNoticeGroupName();
                        }else{
                            result = result + ", " + list.get(i).getNoticeGroupName();
                        }
                    }
                    view.setText(result);
                }else{
                    view.setText(R.string.send_alert_str14);
                }
            }else{
                view.setText(alert.getContact().getNoticeGroupName());
            }
        }
    }

    /**
     * The label resource depends only on urgency.
     */
    @BindingAdapter("initTargetGroupTagName")
    public static void setTargetGroupTagName(TextView view,Alert alert){
        if(alert.isUrgent()){
            view.setText(R.string.send_alert_str21);
        }else{
            view.setText(R.string.send_alert_str1);
        }
    }

    /**
     * Urgent alerts show this view only for locationType 3. For non-urgent alerts with isDeleted()
     * true, one recipient with joinLimit 3 is enough, and since 3 ranks highest no override pass
     * follows. Example: [1, 2, 3] shows this view and hides the other two location views. Other
     * alerts use locationType == 3.
     */
    @BindingAdapter("relTimeLocationViewVisibility")
    public static void updateRelTimeLocationVisibility(View view, Alert data){
        if(data.isUrgent()){
            if(data.getLocationType() == 3){
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
        }else {
            if(data.isDeleted()){
                List<GroupEntity> groups = data.getRecipients();
                boolean isDisplay = false;
                for(int i = 0;i < groups.size();i++){
                    if(groups.get(i).getJoinLimit() == 3){
                        isDisplay = true;
                        break;
                    }
                }

                if(groups.size() == 0){
                    view.setVisibility(View.GONE);
                }else {
                    if (isDisplay) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }else {
                if (data.getLocationType()  == 3) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only channels 0 and 1 set the icon; any other value keeps the current image.
     */
    @BindingAdapter("selectedAlertGroupsRightIcon")
    public static void setSelectedAlertGroupsRightIcon(ImageView view,Alert alert){
        if(alert.getChannel() == 0){
            view.setImageResource(R.mipmap.alert_up_icon);
        }else if(alert.getChannel() == 1){
            view.setImageResource(R.mipmap.drill_up_icon);
        }
    }

    /**
     * When accuracy and speed are both non-zero, the channel picks the alert or drill location
     * icon. Otherwise only channel 1 gets right_arrow; on channel 0 the image stays as the layout
     * or an earlier bind left it.
     */
    @BindingAdapter("setAlertLocationSelectedIcon")
    public static void setAlertLocationSelectedIcon(ImageView view,Alert alert){
        if(alert.getAccuracy() != 0.0 && alert.getSpeed() != 0.0){
            if(alert.getChannel() == 0){
                view.setImageResource(R.mipmap.alert_location_selected_icon);
            }else{
                view.setImageResource(R.mipmap.drill_location_icon);
            }
        }else{
            if(alert.getChannel() == 1){
                view.setImageResource(R.mipmap.right_arrow);
            }
        }
    }

    /**
     * The text follows the same accuracy-and-speed test as the icon: both non-zero shows
     * send_alert_str7, and either zero shows the locating text. Colour is set on every call:
     * channel 0 gets alert_send_color, and any other value the drill colour.
     */
    @BindingAdapter("setAlertLocationSelectedText")
    public static void setAlertLocationSelectedText(TextView view,Alert alert){
        if(alert.getAccuracy() != 0.0 && alert.getSpeed() != 0.0){
            view.setText(R.string.send_alert_str7);
        }else{
            view.setText(R.string.locating);
        }

        if(alert.getChannel() == 0) {
            view.setTextColor(view.getResources().getColor(R.color.alert_send_color));
        }else{
            view.setTextColor(view.getResources().getColor(R.color.alert_send_drill_color));
        }
    }

    /**
     * Urgent alerts only; the broadcast count and name adapters above likewise act only on urgent
     * alerts.
     */
    @BindingAdapter("setBroadcastViewVisibility")
    public static void setBroadcastViewVisibility(View view,Alert alert){
        if(alert.isUrgent()){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Same 0/1 colour split as updateAlertReceiverTextColor.
     */
    @BindingAdapter("setCancelSearchTextViewColor")
    public static void setCancelSearchTextViewColor(TextView view,Alert alert){
        if(alert.getChannel() == 0){
            view.setTextColor(view.getContext().getColor(R.color.alert_send_color));
        }else if(alert.getChannel() == 1){
            view.setTextColor(view.getContext().getColor(R.color.alert_send_drill_color));
        }
    }

    /**
     * The attribute takes an Alert rather than a colour. Channel values other than 0 and 1 leave
     * the background unchanged.
     */
    @BindingAdapter(value = "backgroundColor")
    public static void setAlertBackgroundColor(View view,Alert alert){
        if(alert.getChannel() == 0){
            view.setBackgroundColor(view.getContext().getColor(R.color.alert_send_color));
        }else if(alert.getChannel() == 1){
            view.setBackgroundColor(view.getContext().getColor(R.color.alert_send_drill_color));
        }
    }

    /**
     * Channel 0 picks radio_btn_no_check and channel 1 blue_check_icon; other values change
     * nothing.
     */
    @BindingAdapter(value = "image")
    public static void setAlertImage(ImageView view,Alert alert){
        if(alert.getChannel() == 0){
            view.setImageResource(R.mipmap.radio_btn_no_check);
        }else if(alert.getChannel() == 1){
            view.setImageResource(R.mipmap.blue_check_icon);
        }
    }

    /**
     * For alerts with isDeleted() true, the view shows as soon as one recipient has radius 0, or
     * radius 1 with a share mode that ChatActivity.isShareModeSupported accepts; any other radius
     * never counts. Example: radii [2, 1 (unsupported), 0] show it through the third group, and an
     * empty list hides it. Otherwise stateCode 0 always shows the view. Any other state code
     * defers to the share mode of ChatActivity.currentGroup, a static value read at bind time, and
     * a null group hides the view.
     */
    @BindingAdapter(value = "setDrillViewVisibility")
    public static void setDrillViewVisibility(View view,Alert alert){
        if(alert.isDeleted()){
            if(alert.getRecipients().size() > 0){
                List<GroupEntity> list = alert.getRecipients();
                boolean isVisibility = false;
                for(int i = 0;i < list.size();i++){
                    if(list.get(i).getRadius() == 0){
                        isVisibility = true;
                        break;
                    }else if(list.get(i).getRadius() == 1) {
                        if (ChatActivity.isShareModeSupported(list.get(i).getShareMode())) {
                            isVisibility = true;
                            break;
                        }
                    }
                }

                if(isVisibility){
                    view.setVisibility(View.VISIBLE);
                }else{
                    view.setVisibility(View.GONE);
                }
            }else{
                view.setVisibility(View.GONE);
            }
        }else {
            if (alert.getStateCode() == 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                GroupEntity entity = ChatActivity.currentGroup;
                if (entity != null) {
                    if (ChatActivity.isShareModeSupported(entity.getShareMode())) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * getDistrict() must be non-null. An empty district gives normal_black_color; otherwise
     * channel 0 takes alert_send_color and anything else alert_send_drill_color.
     */
    @BindingAdapter("setFilterTextColor")
    public static void setFilterTextColor(TextView view,Alert alert){
        if(alert.getDistrict().equals("")){
            view.setTextColor(view.getResources().getColor(R.color.normal_black_color));
        }else{
            if(alert.getChannel() == 0){
                view.setTextColor(view.getResources().getColor(R.color.alert_send_color));
            }else{
                view.setTextColor(view.getResources().getColor(R.color.alert_send_drill_color));
            }
        }
    }

    /**
     * Same empty-district test as setFilterTextColor, picking the default rounded background or
     * the channel's.
     */
    @BindingAdapter("setFilterViewBg")
    public static void setFilterViewBackground(View view,Alert alert){
        if(alert.getDistrict().equals("")){
            view.setBackgroundResource(R.drawable.bg_all_corners_radius);
        }else{
            if(alert.getChannel() == 0){
                view.setBackgroundResource(R.drawable.alert_all_corner_radius_bg);
            }else{
                view.setBackgroundResource(R.drawable.drill_all_corner_radius_bg);
            }
        }
    }

    /**
     * Third adapter on the same district test, so a change to that rule belongs in all three.
     */
    @BindingAdapter("setFilterViewRightIcon")
    public static void setFilterViewRightIcon(ImageView view,Alert alert){
        if(alert.getDistrict().equals("")){
            view.setImageResource(R.mipmap.alert_filter_right_default_icon);
        }else{
            if(alert.getChannel() == 0){
                view.setImageResource(R.mipmap.alert_filter_right_icon);
            }else{
                view.setImageResource(R.mipmap.drill_filter_right_icon);
            }
        }
    }

    /**
     * requireAll means all three attributes must be bound, and updateTime is not read. The loading
     * view shows only when all of these hold: isAutoLocating is true, location services are on,
     * both location permissions are granted, and accuracy and speed are both still zero. Any
     * failed condition hides it. Unlike the other permission checks, this set never includes the
     * Bluetooth permissions, even on Android 12 and later.
     */
    @BindingAdapter(value = {"loadingAlertEntity","updateTime","isAutoLocating"},requireAll = true)
    public static void updateLoadingAlertVisibility(View view,Alert alert,long updateTime,boolean isAutoLocating){
        if(isAutoLocating){
            boolean isOpenLocation = Constants.isLocationEnabled();
            String[] PERMISSIONS_LOCATION = {

                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            // The returned array is dereferenced directly, so this path depends on
            // checkPermissions returning an array, which is empty when everything is granted.
            String[] deniedPermissions = PermissionUtils.checkPermissions(view.getContext(), PERMISSIONS_LOCATION);
            if (!isOpenLocation || deniedPermissions.length > 0){
                view.setVisibility(View.GONE);
            } else {
                if(alert.getAccuracy() == 0.0 && alert.getSpeed() == 0.0){
                    view.setVisibility(View.VISIBLE);
                }else{
                    view.setVisibility(View.GONE);
                }
            }
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The three location-grant adapters share both attribute names. Data binding picks the one
     * whose first parameter matches the view's type, so an ImageView, a TextView and a
     * LinearLayout bound with these attributes each run their own logic. updateTime is not read.
     * The icon ends VISIBLE only when a permission is denied or location services are off, because
     * every Wi-Fi and Bluetooth branch below sets GONE.
     */
    @BindingAdapter(value = {"setLocationGrantAlertEntity","setLocationGrantUpdateTime"},requireAll = true)
    public static void updateLocationGrantIconVisibility(ImageView imageView,Alert alert,long updateTime){
        // Reset to GONE before any check, so every path starts hidden.
        imageView.setVisibility(View.GONE);
        if(alert.getAccuracy() != 0.0 && alert.getSpeed() != 0.0){
            imageView.setVisibility(View.GONE);
        }else{
            String[] PERMISSIONS_LOCATION = {

                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

            String[] permissions;
            // Same permission set as updateRelTimeAlertDescription: Bluetooth connect and scan
            // join the location permissions only on Android 12 and later with BLE location
            // supported.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            }else{
                permissions = PERMISSIONS_LOCATION;
            }

            String[] deniedPermissions = PermissionUtils.checkPermissions(imageView.getContext(),permissions);
            boolean isOpenLocation = Constants.isLocationEnabled();
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                if(isOpenLocation){
                    if(Constants.isSupportWIFILocation && !Constants.isSupportBLELocation){
                        WifiManager wifiManager = (WifiManager) MyApplication.getInstance()
                                .getSystemService(Context.WIFI_SERVICE);
                        if (!wifiManager.isWifiEnabled()) {
                            imageView.setVisibility(View.GONE);
                        }else{
                            imageView.setVisibility(View.GONE);
                        }
                    }else if(Constants.isSupportBLELocation && !Constants.isSupportWIFILocation) {
                        BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance()
                                .getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter adapter = bluetoothManager.getAdapter();
                        if(adapter != null){
                            if(!adapter.isEnabled()){
                                imageView.setVisibility(View.GONE);
                            }else{
                                imageView.setVisibility(View.GONE);
                            }
                        }else{
                            imageView.setVisibility(View.GONE);
                        }
                    }else if(Constants.isSupportBLELocation && Constants.isSupportWIFILocation) {
                        WifiManager wifiManager = (WifiManager) MyApplication.getInstance()
                                .getSystemService(Context.WIFI_SERVICE);
                        BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance()
                                .getSystemService(Context.BLUETOOTH_SERVICE);

                        BluetoothAdapter adapter = bluetoothManager.getAdapter();
                        if (!wifiManager.isWifiEnabled() && adapter != null && !adapter.isEnabled()) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            if (wifiManager.isWifiEnabled() && adapter != null && !adapter.isEnabled()) {
                                imageView.setVisibility(View.GONE);
                            } else {
                                if (!wifiManager.isWifiEnabled() && (adapter == null || adapter.isEnabled())) {
                                    imageView.setVisibility(View.GONE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }else{
                        // 定位权限打开，但是即不支持BLE定位也不支持WIFI定位，那么显示GPS定位
                        imageView.setVisibility(View.GONE);
                    }
                }else{
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Any compound drawables are cleared first, then a message is chosen by priority. Accuracy and
     * speed both non-zero hides the text. A denied permission or disabled location services shows
     * no_location_permission_info in alert_msg_bg_color. Otherwise the Wi-Fi and Bluetooth checks
     * below choose a hint in describe_info_color. Paths that only hide the view leave text and
     * colour as an earlier call set them.
     */
    @BindingAdapter(value = {"setLocationGrantAlertEntity","setLocationGrantUpdateTime"},requireAll = true)
    public static void updateLocationGrantText(TextView textView,Alert alert,long updateTime){
        textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        if(alert.getAccuracy() != 0.0 && alert.getSpeed() != 0.0){
            textView.setVisibility(View.GONE);
        }else{
            String[] PERMISSIONS_LOCATION = {

                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

            String[] permissions;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            }else{
                permissions = PERMISSIONS_LOCATION;
            }

            String[] deniedPermissions = PermissionUtils.checkPermissions(textView.getContext(), permissions);
            boolean isOpenLocation = Constants.isLocationEnabled();
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                textView.setVisibility(View.VISIBLE);

                textView.setTextColor(textView.getContext().getColor(R.color.alert_msg_bg_color));
                textView.setText(R.string.no_location_permission_info);
            } else {
                if(isOpenLocation){
                    // Constants' two static flags select one of four cases: Wi-Fi only, Bluetooth
                    // only, both, or neither, which hides the text.
                    if(Constants.isSupportWIFILocation && !Constants.isSupportBLELocation){
                        WifiManager wifiManager = (WifiManager) MyApplication.getInstance()
                                .getSystemService(Context.WIFI_SERVICE);
                        if (!wifiManager.isWifiEnabled()) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(R.string.alert_send_no_wifi_permission);

                            textView.setTextColor(textView.getContext().getColor(R.color.describe_info_color));
                        }else{
                            textView.setVisibility(View.GONE);
                        }
                    }else if(Constants.isSupportBLELocation && !Constants.isSupportWIFILocation) {
                        BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance()
                                .getSystemService(Context.BLUETOOTH_SERVICE);
                        // getAdapter() returns null on a device without Bluetooth, and that case
                        // hides the text instead of showing the Bluetooth hint.
                        BluetoothAdapter adapter = bluetoothManager.getAdapter();
                        if(adapter != null){
                            if(!adapter.isEnabled()){
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(R.string.alert_send_no_ble_permission);

                                textView.setTextColor(textView.getContext().getColor(R.color.describe_info_color));
                            }else{
                                textView.setVisibility(View.GONE);
                            }
                        }else{
                            textView.setVisibility(View.GONE);
                        }
                    }else if(Constants.isSupportBLELocation && Constants.isSupportWIFILocation) {
                        WifiManager wifiManager = (WifiManager) MyApplication.getInstance()
                                .getSystemService(Context.WIFI_SERVICE);
                        BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance()
                                .getSystemService(Context.BLUETOOTH_SERVICE);

                        BluetoothAdapter adapter = bluetoothManager.getAdapter();
                        // The three nested tests form a truth table over Wi-Fi and Bluetooth
                        // state. Both off gives the combined message, only Bluetooth off gives the
                        // Bluetooth one, only Wi-Fi off gives the Wi-Fi one, and both on hides the
                        // text. A missing adapter counts as Bluetooth on: Wi-Fi off with no
                        // adapter shows the Wi-Fi message, and Wi-Fi on with no adapter hides the
                        // text.
                        if (!wifiManager.isWifiEnabled() && adapter != null && !adapter.isEnabled()) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(R.string.alert_send_no_wifi_and_ble_permission);

                            textView.setTextColor(textView.getContext().getColor(R.color.describe_info_color));
                        } else {
                            if (wifiManager.isWifiEnabled() && adapter != null && !adapter.isEnabled()) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(R.string.alert_send_no_ble_permission);

                                textView.setTextColor(textView.getContext().getColor(R.color.describe_info_color));
                            } else {
                                if (!wifiManager.isWifiEnabled() && (adapter == null || adapter.isEnabled())) {
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setText(R.string.alert_send_no_wifi_permission);
                                    textView.setTextColor(textView.getContext().getColor(R.color.describe_info_color));
                                } else {
                                    textView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }else{
                        // 定位权限打开，但是即不支持BLE定位也不支持WIFI定位，那么显示GPS定位
                        textView.setVisibility(View.GONE);
                    }
                }else{
                    textView.setVisibility(View.VISIBLE);

                    textView.setTextColor(textView.getContext().getColor(R.color.alert_msg_bg_color));
                    textView.setText(R.string.no_location_permission_info);
                }
            }
        }
    }

    /**
     * The LinearLayout variant of the shared attributes clears its click listener on every call,
     * so a bind that no longer needs a tap action leaves no old handler. A denied permission shows
     * the no-GPS background and opens this app's details settings on tap. Location off shows the
     * same background and opens the location source settings. A disabled Wi-Fi or Bluetooth
     * source, judged as in updateLocationGrantText, shows the other background with no tap action.
     */
    @BindingAdapter(value = {"setLocationGrantAlertEntity","setLocationGrantUpdateTime"},requireAll = true)
    public static void updateLocationGrantLayout(LinearLayout linearLayout,Alert alert,long updateTime){
        linearLayout.setOnClickListener(null);
        if(alert.getAccuracy() != 0.0 && alert.getSpeed() != 0.0){
            linearLayout.setVisibility(View.GONE);
        }else{
            String[] PERMISSIONS_LOCATION = {

                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };

            String[] permissions;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Constants.isSupportBLELocation) {
                permissions = new String[]{
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
            }else{
                permissions = PERMISSIONS_LOCATION;
            }

            String[] deniedPermissions = PermissionUtils.checkPermissions(linearLayout.getContext(),permissions);
            boolean isOpenLocation = Constants.isLocationEnabled();
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setBackgroundResource(R.drawable.alert_item_no_gps_permission_bg);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 启动系统的设置界面，让用户开启权限
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS takes a "package:" URI naming the
                        // app whose screen opens. The package name comes from the application
                        // object, not from the view's context.
                        Uri uri = Uri.parse("package:" + MyApplication.getInstance().getPackageName());
                        intent.setData(uri);
                        linearLayout.getContext().startActivity(intent);
                    }
                });
            } else {
                if(isOpenLocation){
                    if(Constants.isSupportWIFILocation && !Constants.isSupportBLELocation){
                        WifiManager wifiManager = (WifiManager) MyApplication.getInstance()
                                .getSystemService(Context.WIFI_SERVICE);
                        if (!wifiManager.isWifiEnabled()) {
                            linearLayout.setVisibility(View.VISIBLE);
                            linearLayout.setBackgroundResource(R.drawable.alert_no_ble_or_wifi_permission_bg);
                        }else{
                            linearLayout.setVisibility(View.GONE);
                        }
                    }else if(Constants.isSupportBLELocation && !Constants.isSupportWIFILocation) {
                        BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance()
                                .getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter adapter = bluetoothManager.getAdapter();
                        if(adapter != null){
                            if(!adapter.isEnabled()){
                                linearLayout.setVisibility(View.VISIBLE);
                                linearLayout.setBackgroundResource(R.drawable.alert_no_ble_or_wifi_permission_bg);
                            }else{
                                linearLayout.setVisibility(View.GONE);
                            }
                        }else{
                            linearLayout.setVisibility(View.GONE);
                        }
                    }else if(Constants.isSupportBLELocation && Constants.isSupportWIFILocation) {
                        WifiManager wifiManager = (WifiManager) MyApplication.getInstance()
                                .getSystemService(Context.WIFI_SERVICE);
                        BluetoothManager bluetoothManager = (BluetoothManager) MyApplication.getInstance()
                                .getSystemService(Context.BLUETOOTH_SERVICE);

                        BluetoothAdapter adapter = bluetoothManager.getAdapter();
                        // Same checks as updateLocationGrantText, but every disabled-source case
                        // shows the same background. With both sources supported, the layout hides
                        // only when Wi-Fi is on and the Bluetooth adapter is on or absent.
                        if (!wifiManager.isWifiEnabled() && adapter != null && !adapter.isEnabled()) {
                            linearLayout.setVisibility(View.VISIBLE);
                            linearLayout.setBackgroundResource(R.drawable.alert_no_ble_or_wifi_permission_bg);
                        } else {
                            if (wifiManager.isWifiEnabled() && adapter != null && !adapter.isEnabled()) {
                                linearLayout.setVisibility(View.VISIBLE);
                                linearLayout.setBackgroundResource(R.drawable.alert_no_ble_or_wifi_permission_bg);
                            } else {
                                if (!wifiManager.isWifiEnabled() && (adapter == null || adapter.isEnabled())) {
                                    linearLayout.setVisibility(View.VISIBLE);
                                    linearLayout.setBackgroundResource(R.drawable.alert_no_ble_or_wifi_permission_bg);
                                } else {
                                    linearLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }else{
                        // 定位权限打开，但是即不支持BLE定位也不支持WIFI定位，那么显示GPS定位
                        linearLayout.setVisibility(View.GONE);
                    }
                }else{
                    // Unlike the permission case, the tap here opens the system location source
                    // settings, and any failure to launch it is swallowed.
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout.setBackgroundResource(R.drawable.alert_item_no_gps_permission_bg);
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                linearLayout.getContext().startActivity(intent);
                            }catch (Exception e){
                                // location settings screen may be unavailable; nothing to do
                            }
                        }
                    });
                }
            }
        }
    }
}
