/*
 * Builds the alert-send dialog, in which the user picks target groups, chooses a normal or drill
 * send type, and may enter a message and location details. create sorts the given groups by
 * SortUtils.groupNameSort and inflates a landscape or portrait layout to match the current
 * orientation. It then binds the groups to MyFastAlertSendDialogAdapter. The adapter's selection
 * callback copies the chosen groups into items and enables the positive button only when at least
 * one group is chosen. The same callback shows the location area only when a chosen group has join
 * limit 1. After the user acts, callers read the results back through getItems, getSendType,
 * getMessageInput and getLocationDetails.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.MyListView;
import com.zallania.jalsatec.adapter.MyFastAlertSendDialogAdapter;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

/**
 * A Dialog subclass with only constructors; its Builder creates and configures instances.
 */
public class MyFastAlertSendDialog extends Dialog {

    private Context context;

    public MyFastAlertSendDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyFastAlertSendDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the view references from the most recent create call, the caller's settings, and the
     * results read back later. Calling create again overwrites the view fields, so one Builder
     * serves one dialog at a time.
     */
    public static class Builder {
        public Builder(Context context) {
            this.context = context;
        }

        View extraView;
        View contentView = null;
        //send 图标
        ImageView commIcon;
        //位置信息的容器
        View locationView;
        TextView infoView; // info与子titile提示消息
        TextView titleView;
        TextView subtitleView;
        TextView messageView;
        Button positiveButton;

        //警报发送类型选择
        LinearLayout sendTypeLayout;
        LinearLayout normalTypeLayout, drillTypeLayout;
        ImageView normalCheckIcon, drillCheckIcon;
        EditText addressEdit;
        //可输入文本
        LinearLayout editTextLayout;
        EditText messageEdit;

        /**
         * Collections.sort reorders the caller's groups list in place, so the caller sees the
         * sorted order too. A null list throws at that sort.
         */
        public MyFastAlertSendDialog create(List<GroupEntity> groups) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final MyFastAlertSendDialog dialog = new MyFastAlertSendDialog(context, R.style.MyDialogTheme);

            Configuration configuration = context.getResources().getConfiguration();

            Collections.sort(groups, SortUtils.groupNameSort);
            MyFastAlertSendDialogAdapter adapter;
            adapter = new MyFastAlertSendDialogAdapter(groups, context, new MyFastAlertSendDialogAdapter.SelectionListener() {
                @Override
                public void onSelected(List<GroupEntity> items) {
                    // Each callback replaces items with the adapter's latest selection instead of
                    // appending to it.
                    Builder.this.items.clear();
                    Builder.this.items.addAll(items);
                    // An empty selection turns the positive button gray and disables it; one or
                    // more selected groups turn it red and enable it.
                    if (Builder.this.items.size() > 0) {
                        positiveButton.setTextColor(context.getResources().getColor(R.color.red));
                        positiveButton.setEnabled(true);
                    } else {
                        positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
                        positiveButton.setEnabled(false);
                    }
                    // Scans for the first group with join limit 1, shows the location view and
                    // breaks with curNum below the size. For example, limits [0, 1, 0] stop at
                    // curNum 1 and show it. Limits [0, 0] end at curNum 2, equal to the size, so
                    // the check below hides the view.
                    int curNum = 0;
                    while(curNum < Builder.this.items.size()) {
                        GroupEntity curGroup = Builder.this.items.get(curNum);
                        if (curGroup.getJoinLimit() == 1) {
                            if (locationView != null) {
                                locationView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        curNum++;
                    }
                    if (curNum>=Builder.this.items.size()) {
                        if (locationView != null) {
                            locationView.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Landscape uses MyListView with lv_list_land; portrait uses a plain ListView with
            // lv_list. Both get the same adapter, and both layouts must contain the ids looked up
            // after this block.
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentView = inflater.inflate(R.layout.my_item_dialog_landscape, null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                MyListView myListView = (MyListView) contentView.findViewById(R.id.lv_list_land);
                myListView.setAdapter(adapter);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentView = inflater.inflate(R.layout.my_item_dialog_portrait, null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ListView listView = (ListView) contentView.findViewById(R.id.lv_list);
                listView.setAdapter(adapter);
            }

            locationView = contentView.findViewById(R.id.location_view);
            commIcon = (ImageView) contentView.findViewById(R.id.iv_alert_send_comm_icon);
            addressEdit = (EditText) contentView.findViewById(R.id.et_alert_location_details);

            sendTypeLayout = (LinearLayout) contentView.findViewById(R.id.alert_send_type_lay);
            normalTypeLayout = (LinearLayout) contentView.findViewById(R.id.lay_normal_alert_type);
            drillTypeLayout = (LinearLayout) contentView.findViewById(R.id.lay_drill_alert_type);
            normalCheckIcon = (ImageView) contentView.findViewById(R.id.iv_alert_check_icon);
            drillCheckIcon = (ImageView) contentView.findViewById(R.id.iv_drill_check_icon);
            // The two rows act as a radio pair: each click swaps the check icons and sets sendType
            // to 0 for normal or 1 for drill. Without a click, sendType stays at its default of 0.
            normalTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalCheckIcon.setImageResource(R.mipmap.radio_btn_check);
                    drillCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
                    sendType = 0;
                }
            });
            drillTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalCheckIcon.setImageResource(R.mipmap.radio_btn_no_check);
                    drillCheckIcon.setImageResource(R.mipmap.radio_btn_check);
                    sendType = 1;
                }
            });

            // The send-type row and the comm icon are made visible for this dialog whatever the
            // settings.
            sendTypeLayout.setVisibility(View.VISIBLE);


            Logger.log("tiaoshi", "!!!"+groups.size());

            commIcon.setVisibility(View.VISIBLE);

            infoView = (TextView) contentView.findViewById(R.id.tv_fast_alert_send_info);
            View split_botton_line = contentView.findViewById(R.id.split_botton_line);
            positiveButton = (Button) contentView.findViewById(R.id.positive_btn);
            Button btn_negitive = (Button) contentView.findViewById(R.id.negitive_btn);

            titleView = (TextView) contentView.findViewById(R.id.tv_title);

            titleView.setText(title);
            // The info text is set and shown only when setInfo supplied a value; otherwise the
            // view keeps the layout's state.
            if (info != null) {
                infoView.setText(info);
                infoView.setVisibility(View.VISIBLE);
            }

            editTextLayout = (LinearLayout) contentView.findViewById(R.id.edit_text_lay);
            messageEdit = (EditText) contentView.findViewById(R.id.et_message);

            // Consumes editor actions that carry an Enter key event. Actions with a null event
            // return false and get default handling.
            messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                    if(arg2 != null&&arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER) {    //如果用户按的是Enter键
                        return true; //处理事件
                    }
                    return false;
                }
            });

            // The input area appears only after setHint. A maxLength of 0 or less adds no length
            // filter, and a null or empty hint keeps the layout's hint. For example, setHint(text,
            // 140) limits input to 140 characters.
            if (editEnabled) {
                editTextLayout.setVisibility(View.VISIBLE);
                if (maxLength > 0) {
                    messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
                if (hint != null && !hint.equals("")) {
                    messageEdit.setHint(hint);
                }
            }

            // Hiding the negative button also hides the divider line beside it.
            if (negativeHidden) {
                btn_negitive.setVisibility(View.GONE);
                split_botton_line.setVisibility(View.GONE);
            }

            try {
                if (buttonColor != -1) {
                    positiveButton.setTextColor(textColor);
                }
                if (textColor != -1) {
                    titleView.setTextColor(textColor);
                }
            } catch (Exception e) {
            }

            // Whatever colors were set above, the positive button starts gray and disabled. It
            // stays that way until the selection callback reports at least one group.
            positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
            positiveButton.setEnabled(false);
            positiveButton.setText(positiveText);

            // Exceptions from the listener, including a missing listener, are caught and ignored.
            // The dialog is not dismissed here.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                    }
                }
            });

            btn_negitive.setText(negativeText);
            btn_negitive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                    }
                }
            });

            dialog.setContentView(contentView);
            return dialog;
        }
        //------------------------------------------------------------in out
        //       用于传入、传出数据的变量
        //------------------------------------------------------------

        private Context context;

        private String title;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        private String positiveText;

        private String negativeText;

        private String message;

        boolean keepOpen = false;

        String hint = "";

        boolean editEnabled = false;

        boolean negativeHidden = false;

        private View customView;

        Spanned info;

        int buttonColor = -1;

        int textColor = -1;

        /**
         * A value of 0 means no length filter. setHint sets it together with the hint.
         */
        int maxLength = 0;//最大长度

        /**
         * Refreshed by the adapter callback. getItems returns this live list, not a copy.
         */
        List<GroupEntity> items = new ArrayList<>();

        int sendType = 0;//发送类型，0-普通发送，1-演练发送

        public int getSendType() {return sendType;}

        public String getMessage() {
            return message;
        }

        //message，用户用于填写详细信息的
        public String getMessageInput() {
            // Returns the trimmed message text. It returns an empty string before create has run
            // or if reading the field throws.
            try {
                if (messageEdit != null) {
                    return messageEdit.getText().toString().trim();
                }
            } catch (Exception e) {
            }
            return "";
        }

        public String getLocationDetails() {
            // Returns the trimmed location text, with the same empty-string fallback as
            // getMessageInput.
            try {
                if (addressEdit != null) {
                    return addressEdit.getText().toString().trim();
                }
            } catch (Exception e) {
            }
            return "";
        }

        public List<GroupEntity> getItems() {
            return items;
        }

        public void setKeepOpen(boolean b) {
            keepOpen = b;
        }

        public void setMessage(String m) {
            message = m;
        }

        public void setMessage(int m) {
            message = (String) context.getText(m);
        }

        //------------------------------------------------------------------
        //             set 方法
        //------------------------------------------------------------------

        public Builder setCustomView(View v) {
            customView = v;
            return this;
        }

        public void setHint(String hint, int maxLength) {
            // Setting a hint is what turns on the input area in create, so setHint has to be
            // called before create.
            this.hint = hint;
            this.maxLength = maxLength;
            editEnabled = true;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            negativeText = (String) context.getText(negativeButtonText);
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            negativeText = negativeButtonText;
            negativeListener = listener;
            return this;
        }

        public void setNegativeHidden(boolean hidden) {
            negativeHidden = hidden;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            positiveText = (String) context.getText(positiveButtonText);
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            positiveText = positiveButtonText;
            positiveListener = listener;
            return this;
        }

        public void setPositiveColor(int color) {
            buttonColor = color;
        }

        public void setInfo(Spanned s) {
            info = s;
        }

        public Builder setTitle(int titleId) {
            title = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public void setTextColor(int color) {
            textColor = color;
        }
    }

    private interface ItemsListener {
        void onItemsChanged(List<GroupEntity> items);
    }

}
