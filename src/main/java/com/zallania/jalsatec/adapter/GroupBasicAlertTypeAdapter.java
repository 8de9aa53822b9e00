/*
 * Lists alerts as rows and lets one row at a time be edited inline. getView binds each Alert's
 * reason, sound and send channel. Tapping a row's edit icon copies that alert into selectedItem
 * and sets selectedPosition, and the next redraw shows that row's edit layout. The popups for send
 * type, alert reason and sound (the last through AudioTypeClickListener) change selectedItem and
 * call updateItem to copy its fields into items. selectedItem, selectedPosition and soundTabIndex
 * are single fields shared by every row and popup.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.Alert;

import api.OnNodeSelectListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupBasicAlertTypeAdapter extends BaseAdapter {

    /**
     * Used for inflating and for resources, and also cast to Activity to dim the window behind
     * popups, so it must be an Activity.
     */
    Context context;
    List<Alert> items;
    // 0: system sounds tab, 1: custom sounds tab
    int soundTabIndex = 0;
    int pendingIndex = 0;
    /**
     * Working copy of the row being edited; popups and the text watcher change it, and updateItem
     * or the add button copies it into items. It is null until an edit icon is first tapped.
     */
    Alert selectedItem;
    List<SchoolContact> alertSenderList;
    /**
     * Indexed by the number stored in an alert's extra field; a value outside the array shows a
     * fallback string instead.
     */
    String[] soundNames;
    /**
     * -1 means no row shows its edit layout; otherwise it is the list position whose edit layout
     * is shown.
     */
    int selectedPosition = -1;
    View rootView;
    int paddingTop = 0;

    //深拷贝(是一个完完全全的新对象)
    private Object deepCopy(Object object) throws Exception {
        // 将对象写到流里
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        // Serialization round-trip: the object and everything it references must be Serializable,
        // or writeObject throws and the caller keeps its earlier list.
        oo.writeObject(object);
        // 从流里读出来
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        // The result shares no references with the input, so changing the copy leaves the source
        // list untouched.
        return (oi.readObject());
    }

    /**
     * Copies six fields from the given alert into the row at position; a null alert changes
     * nothing. The position must be a valid index into items, or get throws.
     */
    public void updateItem(Alert alert,int position){
        if(alert != null){
            items.get(position).setReason(alert.getReason());
            items.get(position).setChannel(alert.getChannel());
            items.get(position).setExtra(alert.getExtra());
            items.get(position).setLocked(alert.isLocked());
            items.get(position).setGroupName(alert.getGroupName());
            items.get(position).setStateCode(alert.getStateCode());
        }
    }

    /**
     * Only closes edit mode; selectedItem keeps its value, and the rows change only after the
     * caller runs notifyDataSetChanged.
     */
    public void clearSelection(){
        selectedPosition = -1;
    }

    public GroupBasicAlertTypeAdapter(Context context, List<Alert> items,View rootView) {
        super();
        this.context = context;
        this.items = items;
        // Loaded once; getView looks names up by the numeric extra of each alert.
        soundNames = context.getResources().getStringArray(R.array.get_sound_name_by_sound_type);
        this.rootView = rootView;
    }

    /**
     * Shows a two-choice popup for the send channel of selectedItem, updates the row views passed
     * in, and writes the result into the row at position through updateItem.
     */
    public void showSendTypePopup(View drillPermissionEditView, ImageView ivSwitchDrillSendTypePermission, View anchorView, TextView tvAlertSendTypeSelected, int position){
        Activity activity = (Activity)context;
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.alert_send_type_pop_view, null);
        int w = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        // Four fifths of the display width, e.g. 1080 px gives 864 px; the height wraps the
        // content.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                w * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置下面这个属性在外部点击后可以隐藏popupWindow
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    logging.Logger.log("zhujian", "popupWindow——setTouchInterceptor");
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the half alpha set just before the popup is shown.
                Activity activity = (Activity) context;
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        TextView title = (TextView) contentView.findViewById(R.id.tv_title);
        title.setText(R.string.activity_basic_alert_type_str1);
        LinearLayout lay1 = (LinearLayout) contentView.findViewById(R.id.lay1);
        LinearLayout lay2 = (LinearLayout) contentView.findViewById(R.id.lay2);
        View splitView = contentView.findViewById(R.id.split_view);
        ImageView ivCheck1 = (ImageView) contentView.findViewById(R.id.iv_check1);
        ImageView ivCheck2 = (ImageView) contentView.findViewById(R.id.iv_check2);
        ivCheck1.setImageResource(R.mipmap.radio_btn_no_check);
        ivCheck2.setImageResource(R.mipmap.radio_btn_no_check);
        // Channel 0 marks the first option; any other channel, and also no selected item, marks
        // the second.
        if(selectedItem != null && selectedItem.getChannel() == 0){
            ivCheck1.setImageResource(R.mipmap.radio_btn_check);
        } else {
            ivCheck2.setImageResource(R.mipmap.radio_btn_check);
        }

        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(selectedItem != null){
                    // Choosing channel 0 also resets the state code to 0, so the drill permission
                    // is off and its editor is hidden.
                    selectedItem.setChannel((byte) 0);
                    selectedItem.setStateCode(0);
                }
                tvAlertSendTypeSelected.setText(R.string.alert_send_type_pop_view_str1);
                drillPermissionEditView.setVisibility(View.GONE);
                updateItem(selectedItem,position);
            }
        });
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(selectedItem != null){
                    // Channel 1 keeps the current state code, and the switch icon below is set to
                    // match it.
                    selectedItem.setChannel((byte) 1);
                }
                drillPermissionEditView.setVisibility(View.VISIBLE);
                if(selectedItem.getStateCode() == 0){
                    ivSwitchDrillSendTypePermission.setImageResource(R.mipmap.switch_off_icon);
                } else {
                    ivSwitchDrillSendTypePermission.setImageResource(R.mipmap.switch_on_icon);

                }
                tvAlertSendTypeSelected.setText(R.string.alert_send_type_pop_view_str2);
                updateItem(selectedItem,position);
            }
        });

        // Dims the activity to half alpha while the popup is open; the dismiss listener above
        // restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 背景半透明
        lp.alpha = 0.5f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);

        // 显示位置
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows a popup listing roster entries; picking one sets the alert reason in selectedItem and
     * in the given text field.
     */
    public void showAlertTypePopup(EditText et_alertType, View targetView){

        Activity activity = (Activity)context;
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_alert_type, null);
        int w = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        int h = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        // Four fifths of the width and two thirds of the height, e.g. a 1080 by 1920 display gives
        // 864 by 1280.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                w * 4 / 5, h*2/3);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置下面这个属性在外部点击后可以隐藏popupWindow
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    logging.Logger.log("zhujian", "popupWindow——setTouchInterceptor");
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Activity activity = (Activity)context;
                WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        TextView title =(TextView) contentView.findViewById(R.id.tv_title);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_list);
        title.setText(R.string.activity_basic_alert_type_str4);

        alertSenderList = new ArrayList<>();
        try {
            // Walks the shared roster list, clears each checked entry, and removes the run of
            // entries right after it whose sort order is larger. For sort orders [1, 2, 3, 2, 1]
            // with the first entry checked, the entries 2, 3 and 2 are removed, leaving [1, 1].
            // The list is changed in place, so the change is seen wherever
            // EmergencyXmlManager.rosterNodes is used.
            for (int i = 0; i < EmergencyXmlManager.rosterNodes.size(); i++) {
                SchoolContact schoolContact = EmergencyXmlManager.rosterNodes.get(i);
                if(schoolContact.isChecked()){
                    schoolContact.setChecked(false);
                    int j = i + 1;
                    while (j < EmergencyXmlManager.rosterNodes.size()
                            && schoolContact.getSortOrder() < EmergencyXmlManager.rosterNodes.get(j).getSortOrder()) {
                        EmergencyXmlManager.rosterNodes.get(j).setChecked(false);
                        // j is not advanced: removing index j shifts the next entry into that
                        // index.
                        EmergencyXmlManager.rosterNodes.remove(j);
                    }
                }
            }
        }catch (Exception e){

        }
        try {
            // The popup works on a deep copy, so check state changed inside it does not reach the
            // shared roster; if copying throws, the empty list created above is kept.
            alertSenderList = (ArrayList<SchoolContact>)deepCopy(EmergencyXmlManager.rosterNodes);
        }catch (Exception e){

        }
        // Serializing a null roster reads back as null, so this keeps the popup adapter from
        // getting a null list.
        if(alertSenderList == null){
            alertSenderList = new ArrayList<>();
        }

        SelectAlertTypePopDialogAdapter adapter = new SelectAlertTypePopDialogAdapter(context, alertSenderList, new OnNodeSelectListener() {

            @Override
            public void onNodeSelect(SchoolContact schoolContact) {
                // A folder contributes its value alone; a person contributes name:value, e.g. name
                // A and value 42 give A:42.
                String reason = "";
                if (schoolContact.isFolder()) {
                    reason = schoolContact.getValue();

                } else {
                    String userName = schoolContact.getName();
                    String pushId = schoolContact.getValue();
                    reason = userName + ":" + pushId;
                }
                if(selectedItem != null){
                    selectedItem.setReason(reason);
                }
                // The text field is set even when there is no selectedItem; the field's watcher
                // copies the text into selectedItem only when one exists.
                et_alertType.setText(reason);
                popupWindow.dismiss();
            }
        });
        listView.setAdapter(adapter);

        WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        // 显示位置
        popupWindow.showAtLocation(targetView, Gravity.CENTER, 0, 0);
    }

    @Override
    public int getCount() {
        // A null items list counts as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id does not follow an alert when rows are
        // inserted or removed.
        if (items != null) {
            return position;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.select_alert_from_org_adapter_item, null);
            holder = new ViewHolder();
            holder.ivEditSound = (ImageView) convertView.findViewById(R.id.iv_edit_sound);
            holder.drillPermissionEditView = convertView.findViewById(R.id.drill_send_permission_edit_view);
            holder.ivSwitchDrillSendPermission = (ImageView) convertView.findViewById(R.id.iv_switch_drill_send_permission);
            holder.tvDrillSendPermission = (TextView) convertView.findViewById(R.id.tv_drill_send_permission);
            holder.tvAlertType = (TextView) convertView.findViewById(R.id.tv_alert_type);
            holder.tvAudioType = (TextView) convertView.findViewById(R.id.tv_audio_type);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.layAdapterItem = (RelativeLayout) convertView.findViewById(R.id.lay_adapter_item);
            holder.laySelectSound = (LinearLayout) convertView.findViewById(R.id.lay_select_sound);
            holder.checkBox = (CheckBox) convertView.findViewById(androidx.appcompat.R.id.checkbox);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvAlertSendType = (TextView) convertView.findViewById(R.id.tv_alert_send_type);
            holder.checkBox.setVisibility(View.GONE);
            holder.editLay = convertView.findViewById(R.id.edit_lay);
            paddingTop = holder.layAdapterItem.getPaddingTop();
            holder.layAlertSendType = (LinearLayout) convertView.findViewById(R.id.lay_alert_send_type);
            holder.layAudioType = (LinearLayout) convertView.findViewById(R.id.lay_audio_type);
            holder.selectFromListLay = convertView.findViewById(R.id.select_from_list_lay);
            holder.tvAlertSendTypeSelected = convertView.findViewById(R.id.tv_alert_send_type_selected);
            holder.tvAudioTypeSelected = convertView.findViewById(R.id.tv_audio_type_selected);
            holder.etAlertType = (TextView) convertView.findViewById(R.id.et_alertType);
            holder.btnAdd = (Button) convertView.findViewById(R.id.img_add);
            // The add button and the checkbox are hidden, and the reason field is disabled, for
            // every row view created here.
            holder.btnAdd.setVisibility(View.GONE);

            holder.etAlertType.setEnabled(false);
            // The holder is kept in the view's tag, so findViewById runs only when a row view is
            // first inflated.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is ignored; the views keep whatever they showed before.
        try {
            final Alert alert = items.get(position);
            int soundType = 0;
            try {
                // extra holds the system sound index as text; a missing or non-numeric value falls
                // back to 0.
                soundType = Integer.parseInt(alert.getExtra());
            } catch (Exception e) {
            }
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.tvAlertType.setText(alert.getReason());
            // A locked alert uses a custom sound and shows its group name instead of a system
            // sound name.
            if (alert.isLocked()) {
                holder.tvAudioType.setText(alert.getGroupName());
                holder.laySelectSound.setVisibility(View.VISIBLE);
                holder.tvAudioTypeSelected.setText(alert.getGroupName());
            } else {
                // Only indexes 0 through length-1 are looked up, e.g. with 5 names, an extra of 5
                // or -1 shows the fallback text.
                if (soundNames != null && soundType <= soundNames.length - 1 && soundType >= 0) {
                    logging.Logger.log("lujingang","soundtype=" + soundType);
                    holder.laySelectSound.setVisibility(View.VISIBLE);
                    holder.tvAudioType.setText(soundNames[soundType]);
                    holder.tvAudioTypeSelected.setText(soundNames[soundType]);
                } else {
                    holder.laySelectSound.setVisibility(View.VISIBLE);
                    holder.tvAudioType.setText(R.string.notice_str177);
                    holder.tvAudioTypeSelected.setText(R.string.notice_str177);
                }
            }
            holder.tvAlertSendType.setVisibility(View.VISIBLE);
            // Channel values other than 0 and 1 leave the send type views as the recycled row had
            // them.
            if (alert.getChannel() == 0) {
                holder.tvAlertSendType.setText(R.string.selectAlertSoundTypeDialog_str5);
                holder.tvAlertSendTypeSelected.setText(R.string.selectAlertSoundTypeDialog_str5);
                holder.tvDrillSendPermission.setVisibility(View.GONE);
            } else if (alert.getChannel() == 1) {
                holder.tvAlertSendType.setText(R.string.selectAlertSoundTypeDialog_str4);
                holder.tvAlertSendTypeSelected.setText(R.string.selectAlertSoundTypeDialog_str4);
                // On channel 1 the drill permission label shows only when the state code is 1.
                if (alert.getStateCode() == 1) {
                    holder.tvDrillSendPermission.setVisibility(View.VISIBLE);
                } else {
                    holder.tvDrillSendPermission.setVisibility(View.GONE);
                }
            }
            // The edit layout shows values from selectedItem, the working copy, while the
            // read-only text above shows the stored alert.
            if(selectedPosition == position && selectedItem != null){
                holder.layAdapterItem.setVisibility(View.GONE);
                holder.editLay.setVisibility(View.VISIBLE);
                holder.etAlertType.setText(selectedItem.getReason());
                int soundT = 0;
                try {
                    soundT = Integer.parseInt(selectedItem.getExtra());
                } catch (Exception e) {
                }
                if (alert.isLocked()) {
                    holder.tvAudioTypeSelected.setText(alert.getGroupName());
                } else {
                    if (soundNames != null && soundT <= soundNames.length - 1 && soundT >= 0) {
                        holder.tvAudioTypeSelected.setText(soundNames[soundT]);
                    } else {
                        holder.tvAudioTypeSelected.setText(R.string.notice_str177);
                    }
                }
                if(selectedItem.getChannel() == 0){
                    holder.tvAlertSendTypeSelected.setText(R.string.alert_send_type_pop_view_str1);
                    holder.drillPermissionEditView.setVisibility(View.GONE);
                } else if(selectedItem.getChannel() == 1){
                    holder.tvAlertSendTypeSelected.setText(R.string.alert_send_type_pop_view_str2);
                    holder.drillPermissionEditView.setVisibility(View.VISIBLE);
                    if(selectedItem.getStateCode() == 0){
                        holder.ivSwitchDrillSendPermission.setImageResource(R.mipmap.switch_off_icon);
                    } else {
                        holder.ivSwitchDrillSendPermission.setImageResource(R.mipmap.switch_on_icon);
                    }
                }

            }else {
                holder.layAdapterItem.setVisibility(View.VISIBLE);
                holder.editLay.setVisibility(View.GONE);
            }
            // Local copy for the anonymous listeners below, so each one keeps the holder bound in
            // this call.
            ViewHolder holderRef = holder;
            holder.ivSwitchDrillSendPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the state code between 0 and 1 on the working copy and writes it
                    // into this row's item through updateItem.
                    if(selectedItem.getStateCode() == 0){
                        selectedItem.setStateCode(1);
                        holderRef.ivSwitchDrillSendPermission.setImageResource(R.mipmap.switch_on_icon);
                    } else {
                        selectedItem.setStateCode(0);
                        holderRef.ivSwitchDrillSendPermission.setImageResource(R.mipmap.switch_off_icon);
                    }
                    updateItem(selectedItem,position);
                }
            });
                holder.ivIcon.setVisibility(View.GONE);
                holder.ivEditSound.setVisibility(View.VISIBLE);
                holder.ivEditSound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                        // Each edit starts from a fresh copy of the row's alert, so changes stay
                        // out of items until updateItem or the add button copies them back.
                        selectedItem = new Alert();
                        selectedItem.setReason(alert.getReason());
                        selectedItem.setChannel(alert.getChannel());
                        selectedItem.setExtra(alert.getExtra());
                        selectedItem.setLocked(alert.isLocked());
                        selectedItem.setGroupName(alert.getGroupName());
                        selectedItem.setStateCode(alert.getStateCode());
                    }
                });
                holder.layAlertSendType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The views of this row and its position are passed in so the popup
                        // updates this row and no other.
                        showSendTypePopup(holderRef.drillPermissionEditView,holderRef.ivSwitchDrillSendPermission,holderRef.layAlertSendType,holderRef.tvAlertSendTypeSelected,position);
                    }
                });
                // A new listener is made on each bind, so it holds the holder and position this
                // view shows now.
                holder.layAudioType.setOnClickListener(new AudioTypeClickListener(this, holder, position));
        } catch (Exception e) {
        }

        // The old watcher is removed first; otherwise each rebind of a recycled view would add one
        // more watcher to the same field.
        holder.etAlertType.removeTextChangedListener(holder.reasonWatcher);
        holder.reasonWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing changes only the working copy; this watcher never writes to items.
                if(selectedItem != null){
                    selectedItem.setReason(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.etAlertType.addTextChangedListener(holder.reasonWatcher);
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a blank reason, then compares trimmed, lower-cased reasons with every
                // row; a match on another row shows a message dialog and keeps the edit open,
                // while a match on this same row is allowed.
                String alertName = selectedItem.getReason();
                if (alertName.trim().equals("")) {
                    return;
                }
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        Alert alert = items.get(i);
                        String existAlertName = alert.getReason();
                        if ((alertName.trim().toLowerCase())
                                .equals(existAlertName.trim().toLowerCase())) {
                            if (i == position) {

                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                                builder.setPositiveButtonRes(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegativeHidden(true);
                                builder.setMessageRes(R.string.CreateGroupMainActivity_str47);
                                builder.setTitleRes(R.string.dialog_title);
                                Dialog dialog = builder.buildAlertDialog();
                                dialog.setCancelable(false);
                                dialog.show();
                                return;
                            }
                        }
                    }
                }
                // Only reason, channel and extra are copied here; the locked flag, group name and
                // state code reach items through updateItem.
                if(selectedItem != null){
                    items.get(position).setReason(selectedItem.getReason());
                    items.get(position).setChannel(selectedItem.getChannel());
                    items.get(position).setExtra(selectedItem.getExtra());
                }
                // Clearing the selection makes the redraw show every row in its read-only layout.
                selectedPosition = -1;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Views of one row layout; reasonWatcher is kept so the next bind can remove it before adding
     * a new one.
     */
    class ViewHolder {
        TextView etAlertType;
        ImageView ivIcon;
        ImageView ivEditSound;
        TextView tvAlertType;
        TextView tvAudioType;
        Button btnAdd;
        CheckBox checkBox;
        RelativeLayout layAdapterItem;
        LinearLayout laySelectSound;
        TextView tvAlertSendType;
        LinearLayout layAlertSendType;
        LinearLayout layAudioType;
        LinearLayout selectFromListLay;
        TextView tvAlertSendTypeSelected;
        TextView tvAudioTypeSelected;
        LinearLayout editLay;
        TextView tvDrillSendPermission;
        View drillPermissionEditView;
        ImageView ivSwitchDrillSendPermission;
        TextView tvUnused;
        TextWatcher reasonWatcher;
    }
}
