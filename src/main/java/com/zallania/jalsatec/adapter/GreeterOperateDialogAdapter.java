/*
 * Binds two kinds of rows from one layout: the entry whose option id is -1 shows an editable Other
 * field, and every other entry shows parent name, relationship and phone text. The chosen record
 * is read and written through the dialog's static fields, so row taps and text edits share it, and
 * each change ends in notifyDataSetChanged. Text typed into the Other field is written back into
 * its record so it survives row recycling. Phone numbers become clickable spans, one per
 * comma-separated number; each checks the call permission and then starts a call.
 */
package com.zallania.jalsatec.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.dialog.MyGreeterOperateDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import logging.LogUtils;

import java.util.List;

/**
 * Rows for choosing one contact record or the custom Other entry. The selection lives in the
 * static MyGreeterOperateDialog.selectedContact, not in this adapter. Changes are sent to
 * MyGreeterOperateDialog.buttonHandler as message 1 when the selection is cleared or the Other text is
 * blank, and message 2 otherwise.
 */
public class GreeterOperateDialogAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount and getView read it directly, so a caller that
     * changes it must call notifyDataSetChanged afterwards.
     */
    List<AlertRecord> items;
    Context context;
    /**
     * Position of the row whose Other field was last touched, or -1 for none; getView uses it to
     * give focus back to that field after each rebind.
     */
    private int selectedPosition = -1;
    /**
     * Set from the constructor and reassigned when the touched Other field is rebound.
     */
    EditText focusedEditText;

    public GreeterOperateDialogAdapter(List<AlertRecord> items, Context context, AlertRecord selectedItem, EditText focusedEditText) {
        this.items = items;
        this.context = context;
        this.focusedEditText = focusedEditText;
    }
    /**
     * Holds both the contact views and the Other views, because every row inflates the same layout
     * and getView switches which block is visible. infoWatcher is kept so it can be detached
     * before the row is rebound.
     */
    class ContactViewHolder{
        TextView otherTag;
        TextView parentName;
        TextView relationship;
        TextView phone;
        ImageView checkBox;
        ImageView otherCheckBox;
        EditText infoEdit;
        TextWatcher infoWatcher;
        RelativeLayout layout1;
        RelativeLayout otherCheckItem;
        LinearLayout otherLayout;

    }

    /**
     * Contact rows are matched by parent name, so two records with the same parent name count as
     * the same choice. Tapping the chosen record clears it; tapping any other record replaces the
     * selection, even when the Other entry was selected.
     */
    public void toggleItem(AlertRecord item) {

        if(MyGreeterOperateDialog.selectedContact != null && MyGreeterOperateDialog.selectedContact.getParentName().equals(item.getParentName())) {//与当前选中项同号，故作废选择
            MyGreeterOperateDialog.selectedContact = null;
            if(MyGreeterOperateDialog.buttonHandler != null) {
                MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(1);
            }
        } else {
            MyGreeterOperateDialog.selectedContact = item;
            LogUtils.log("appdebug", "checked");

            if(MyGreeterOperateDialog.buttonHandler != null) {

                MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(2);
            }

        }
        // Redraws every row so the radio images follow the new selection.
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactViewHolder holder;
        // Child views are looked up only on first inflation; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.greeter_operate_dialog_adapter_item, null);
            holder.otherTag = (TextView)convertView.findViewById(R.id.other_tag);
            holder.parentName = (TextView)convertView.findViewById(R.id.tv_parent_name);
            holder.relationship = (TextView)convertView.findViewById(R.id.tv_relationship);
            holder.phone = (TextView)convertView.findViewById(R.id.tv_phone);
            holder.checkBox = (ImageView) convertView.findViewById(androidx.appcompat.R.id.checkbox);
            holder.infoEdit = (EditText)convertView.findViewById(R.id.et_info);
            holder.infoEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            holder.layout1 = (RelativeLayout)convertView.findViewById(R.id.lay1);
            holder.otherCheckBox = (ImageView)convertView.findViewById(R.id.other_checkbox);
            holder.otherLayout = (LinearLayout)convertView.findViewById(R.id.other_lay);
            holder.otherCheckItem = (RelativeLayout)convertView.findViewById(R.id.other_check_item);
            convertView.setTag(holder);

        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        final AlertRecord item = items.get(position);
        // A null option id counts as a contact row.
        if(item.getOptionId() != null && item.getOptionId().equals("-1")) {//自定义的 Other 项
            // Both blocks' visibility is set on each bind because a recycled row may have shown
            // the other kind before; the contact branch below sets them the opposite way.
            holder.layout1.setVisibility(View.GONE);
            holder.otherLayout.setVisibility(View.VISIBLE);
            String otherStr = context.getString(R.string.REUNIFY_ReunificationOperateActivity_str33);
            holder.otherTag.setText(otherStr);

            // The watcher from the previous bind is detached before setText below. Otherwise
            // restoring the text would run a watcher that may belong to another record and send
            // messages for it.
            if (holder.infoWatcher != null) {
                holder.infoEdit.removeTextChangedListener(holder.infoWatcher);
            }
            // The Other entry is matched by option id, unlike contacts, which are matched by
            // parent name.
            if(MyGreeterOperateDialog.selectedContact != null && MyGreeterOperateDialog.selectedContact.getOptionId().equals(item.getOptionId())) {
                holder.otherCheckBox.setImageResource(R.mipmap.radio_btn_check);
                holder.infoEdit.requestFocus();
                // Restores the stored text and puts the cursor at its end.
                if(item.getOtherInfo() != null) {
                    String txt = item.getOtherInfo();
                    holder.infoEdit.setText(txt);
                    holder.infoEdit.setSelection(txt.length());
                }
                // A selected Other entry with non-blank text sends message 2 on every bind; blank
                // text sends nothing here.
                if(!holder.infoEdit.getText().toString().trim().equals("")) {
                    if(MyGreeterOperateDialog.buttonHandler != null) {

                        MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(2);
                    }
                }
            } else {
                holder.otherCheckBox.setImageResource(R.mipmap.radio_btn_no_check);
            }

            // A new filter is built on each bind and replaces any earlier filters on the field; it
            // is set with a maximum byte length of 200.
            EmojiFilter emojiFilter = new EmojiFilter();
            emojiFilter.setMaxByteLength(200);

            holder.infoEdit.setFilters(new InputFilter[]{emojiFilter});
            // Each change is written to the record's otherInfo, even when the text is empty.
            // Non-empty text also selects this record and redraws. Example: typing a stores a,
            // selects Other and sends 2; deleting back to empty stores empty text, keeps the
            // selection and sends 1.
            holder.infoWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    item.setOtherInfo(s.toString());
                    //当前的 getOptionId() 一定是-1，因为这里是说修改自定义的Other中的value
                    if (!s.toString().equals("")) {
                        holder.otherCheckBox.setImageResource(R.mipmap.radio_btn_check);
                        MyGreeterOperateDialog.selectedContact = item;
                        // The redraw rebinds this row, which detaches this watcher at the top of
                        // the Other branch before restoring the same text, so the restore does not
                        // call back into here.
                        notifyDataSetChanged();
                    }
                    if(holder.infoEdit.getText().toString().trim().equals("")) {
                        if(MyGreeterOperateDialog.buttonHandler != null) {
                            MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(1);
                        }
                    } else {
                        if(MyGreeterOperateDialog.buttonHandler != null) {
                            MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(2);
                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // Attached only after the text is restored, so the restore itself triggers no
            // callback.
            holder.infoEdit.addTextChangedListener(holder.infoWatcher);

            holder.otherCheckItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the Other row toggles it. On select, the field loses focus and the
                    // message reflects its text: 1 if blank, 2 if not. Deselecting here sends
                    // message 1.
                    if(MyGreeterOperateDialog.selectedContact != null && MyGreeterOperateDialog.selectedContact.getOptionId().equals(item.getOptionId())) {
                        holder.otherCheckBox.setImageResource(R.mipmap.radio_btn_no_check);
                        MyGreeterOperateDialog.selectedContact = null;
                        if(MyGreeterOperateDialog.buttonHandler != null) {
                            MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(1);
                        }


                    } else {
                        // Selecting through the row clears the field's focus, while a selection
                        // made by typing leaves focus in the field.
                        holder.otherCheckBox.setImageResource(R.mipmap.radio_btn_check);
                        MyGreeterOperateDialog.selectedContact = item;
                        LogUtils.log("appdebug", "checked");
                        holder.infoEdit.clearFocus();
                        if(holder.infoEdit.getText().toString().trim().equals("")) {
                            if(MyGreeterOperateDialog.buttonHandler != null) {

                                MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(1);
                            }
                        } else {
                            if(MyGreeterOperateDialog.buttonHandler != null) {

                                MyGreeterOperateDialog.buttonHandler.sendEmptyMessage(2);
                            }
                        }

                    }
                    notifyDataSetChanged();
                }
            });

            holder.infoEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Recorded because notifyDataSetChanged calls made while typing rebind the
                    // row; the check below then requests focus again for this position.
                    selectedPosition = position;
                    return false; // 返回 false 让 EditText 继续处理事件（弹出键盘）
                }
            });

            // After a rebind, only the last-touched Other row keeps focus; every other Other row
            // clears it.
            if (position == selectedPosition) {
                holder.infoEdit.requestFocus(); // 重新获取焦点
                focusedEditText = holder.infoEdit;
            } else {
                holder.infoEdit.clearFocus(); // 失去焦点
            }
            // Returning here stops the contact bindings below from running on the Other row.
            return convertView;
        }
        holder.layout1.setVisibility(View.VISIBLE);
        holder.otherLayout.setVisibility(View.GONE);


        // Label and value are joined by a carriage return and line feed, and the style runs from
        // the end of the label to the end of the text. Example: a 5-character label and the parent
        // name Ann give a 10-character string styled from 5 to 10, covering the line break and
        // Ann.
        String parentNameStr = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str1);
        parentNameStr = parentNameStr + "\r\n" + item.getParentName();
        try {
            holder.parentName.setText(parentNameStr);
            int len1 = parentNameStr.length();
            int index1 = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str1).length();
            SpannableUtil.initTextViewColor(parentNameStr, holder.parentName, context, index1, len1, R.style.describe_color_text_style);
        } catch (Exception e) {

        }
        // The text views get their own click handlers, so a tap on any of them toggles the record
        // just like a tap on layout1.
        holder.parentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(item);
            }
        });

        String relationshipStr = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str2);
        relationshipStr = relationshipStr + "\r\n" + item.getRelationship();
        try {
            holder.relationship.setText(relationshipStr);
            int len1 = relationshipStr.length();
            int index1 = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str2).length();
            SpannableUtil.initTextViewColor(relationshipStr, holder.relationship, context, index1, len1, R.style.describe_color_text_style);
        } catch (Exception e) {

        }
        holder.relationship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(item);
            }
        });

        // A phone value without a comma gets one clickable span; otherwise each comma-separated
        // number gets its own span.
        String phoneStr = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str3)+"\r\n";
        phoneStr = phoneStr + item.getPhone();
        try {

            holder.phone.setText(phoneStr);
            // The plain setText above is replaced at the end by this spannable text; if span setup
            // throws, the plain text stays.
            SpannableString ss = new SpannableString(phoneStr);


            if(!item.getPhone().contains(",")) {
                ClickableSpan clickableSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {

                        try {
                            // Asks for CALL_PHONE through PermissionUtils with request code 33,
                            // then checks the current state at once; if it is not granted yet, a
                            // toast is shown and this tap starts no call.
                            String[] permissionArray = new String[]{Manifest.permission.CALL_PHONE};
                            PermissionUtils.checkAndApplyfPermissionActivity((Activity) context, permissionArray, 33);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try{
                            // The check depends on the app's target SDK: M or later uses
                            // checkCallingOrSelfPermission, older targets use PermissionChecker.
                            // If the package lookup fails, the error is only printed and the call
                            // goes ahead.
                            if(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ) {
                                int permission = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                                LogUtils.log("appdebug","permission1="+permission+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
                                if(permission != PackageManager.PERMISSION_GRANTED) {

                                    Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else {
                                int permission = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                                LogUtils.log("appdebug","permission2="+permission+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
                                if(permission != PackageManager.PERMISSION_GRANTED) {

                                    Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // A null or empty number starts no call.
                        String number = item.getPhone();
                        if (number != null && !number.equals("")) {

                            try {
                                // The dialed URI puts *67 before the number; if the activity
                                // cannot start, the exception text is shown in a toast.
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL, Uri.parse("tel:*67" + number));
                                context.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();

                            }
                        }

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Keeps the link color but drops the underline that ClickableSpan draws by
                        // default.
                        ds.setColor(ds.linkColor);// 设置文字颜色
                        ds.setUnderlineText(false);// 去掉下划线
                    }

                };

                // Both spans start after the label and the two-character line break and run to the
                // end, so only the number is clickable and styled.
                ss.setSpan(clickableSpan, context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str3).length()+"\r\n".length(), phoneStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                ss.setSpan(new TextAppearanceSpan(context, R.style.MyTermPrivacyDialog_text_style),  context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str3).length()+"\r\n".length(), phoneStr.length(), Spanned.SPAN_POINT_MARK);

            } else {//多个号码的处理

                // numIndex walks the text one number at a time. Example: with a 6-character label
                // and the phone 123,45, numIndex starts at 8; the first span covers 8 to 11,
                // numIndex becomes 12 after skipping the comma, and the second span covers 12 to
                // 14, the end of the string.
                String[] numCase = item.getPhone().split(",");
                int numIndex = context.getString(R.string.REUNIFY_ReunificationInfoDialogAdapter_str3).length()+"\r\n".length();
                // An empty piece between two commas, as in 1,,2, gets a zero-length span whose
                // click does nothing because of the empty check below. Trailing commas add no
                // pieces, since split drops trailing empty strings.
                for(int j = 0; j < numCase.length; j++) {
                    String num = numCase[j];
                    // Each span dials only its own piece, captured here.
                    final String tempNum = num;
                    ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {

                            try {
                                String[] permissionArray = new String[]{Manifest.permission.CALL_PHONE};
                                PermissionUtils.checkAndApplyfPermissionActivity((Activity) context, permissionArray, 33);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try{
                                if(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M ) {
                                    int permission = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
                                    LogUtils.log("appdebug","permission1="+permission+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
                                    if(permission != PackageManager.PERMISSION_GRANTED) {

                                        Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                } else {
                                    int permission = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                                    LogUtils.log("appdebug","permission2="+permission+"PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);
                                    if(permission != PackageManager.PERMISSION_GRANTED) {

                                        Toast.makeText(context, R.string.call_no_permission, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            String number = tempNum;
                            if (number != null && !number.equals("")) {

                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri.parse("tel:*67" + tempNum));
                                    context.startActivity(intent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();

                                }
                            }

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ds.linkColor);// 设置文字颜色
                            ds.setUnderlineText(false);// 去掉下划线
                        }

                    };

                    ss.setSpan(clickableSpan, numIndex, numIndex+num.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    ss.setSpan(new TextAppearanceSpan(context, R.style.MyTermPrivacyDialog_text_style),  numIndex, numIndex+num.length(), Spanned.SPAN_POINT_MARK);

                    numIndex += (num.length() + 1);//因为逗号多了一个字节的index
                }

            }
            // BufferType.SPANNABLE together with LinkMovementMethod lets the ClickableSpans
            // receive taps.
            holder.phone.setText(ss, TextView.BufferType.SPANNABLE);
            holder.phone.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {

        }

        // The radio image is set on every bind because recycled rows keep the previous image; the
        // match uses parent name, as in toggleItem.
        if(MyGreeterOperateDialog.selectedContact != null && MyGreeterOperateDialog.selectedContact.getParentName().equals(item.getParentName())) {
            holder.checkBox.setImageResource(R.mipmap.radio_btn_check);
        } else {
            holder.checkBox.setImageResource(R.mipmap.radio_btn_no_check);
        }

        // layout1 covers the whole contact block, so taps outside the three text views also toggle
        // the record.
        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleItem(item);
            }
        });

        return convertView;
    }

    /**
     * A StyleSpan that also sets fake bold on the paint for both drawing and measuring; the other
     * overrides only delegate to StyleSpan.
     */
    public class MyStyleSpan extends StyleSpan {

        public MyStyleSpan(int style) {
            super(style);

        }

        @Override
        public int describeContents() {

            return super.describeContents();
        }

        @Override
        public int getSpanTypeId() {

            return super.getSpanTypeId();
        }

        @Override
        public int getStyle() {

            return super.getStyle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Fake bold is set before the parent applies its own style, so that style is added on
            // top; measuring does the same, so the measured width matches what is drawn.
            ds.setFakeBoldText(true);
            super.updateDrawState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            ds.setFakeBoldText(true);
            super.updateMeasureState(ds);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);
        }
    }

}
