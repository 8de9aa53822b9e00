/*
 * Backs a list of UserInfo entries in which a selected entry is drawn as an editing form (name,
 * Tip/Bully type, delete switch, priority, file) and every other entry is drawn as a one-line name
 * row. The form keeps no state in the adapter. It reads and writes static fields of
 * TipEditActivity, and it also reads statics of CreateGroupMainActivity and ChatActivity. Taps
 * either change those statics and redraw the form's icons in place, or start
 * ChooseTipReceiversActivity or SelectTipFilesActivity. The priority row instead opens a popup
 * whose choice sets TipEditActivity.priority and calls notifyDataSetChanged, so getView redraws
 * the label from the new value. showPopPriority casts the context to Activity, so the adapter must
 * be built with an Activity.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.creategroup.ChooseTipReceiversActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.activity.creategroup.TipEditActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupInfo2;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class TipEditAdapter extends BaseAdapter {
    /**
     * The constructor replaces this list with the caller's list object, so removeItem changes the
     * caller's list as well.
     */
    List<UserInfo> tips = new ArrayList<>();
    Context context;
    /**
     * Used only by name rows, to look up a member's name when the entry has none; getView checks
     * it for null before use.
     */
    GroupMemberDao3 tipDao = null;

    /**
     * The context is used to inflate rows, get the input method service, read shared preferences
     * and start activities, and showPopPriority casts it to Activity.
     */
    public TipEditAdapter(List<UserInfo> list, Context context) {
        this.tipDao = new GroupMemberDao3();
        this.tips = list;
        this.context = context;
    }

    /**
     * Any exception from remove, such as an index outside the list, is caught and ignored, and
     * notifyDataSetChanged runs either way.
     */
    public void removeItem(int position) {
        try {
            tips.remove(position);
        } catch (Exception e) {

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as having no rows.
        if (tips != null) {
            return tips.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (tips != null) {
            return tips.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so ids shift after removeItem: removing row 0 makes
        // the former row 1 report id 0.
        if (tips != null) {
            return position;
        }
        return 0;
    }

    /**
     * There are two layouts, tip_edit_view for the form and item_tip_edit for name rows, so the
     * list keeps a separate recycle pool for each.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the form and type 1 is a name row. This must agree with the branch in getView,
        // so that a recycled convertView always has the layout the casts below expect.
        UserInfo tip = tips.get(position);
        if (tip.isSelected()) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        UserInfo tip = tips.get(position);
        boolean selected = tip.isSelected();
        // Form branch: each bind looks up the cached child views and rebuilds every state icon,
        // label and listener from the TipEditActivity statics.
        if (selected) {//为选中的用户时


            final View finalView;
            if (convertView == null) {
                view = View.inflate(context, R.layout.tip_edit_view, null);
            } else {
                view = convertView;
            }
            finalView = view;
            final TextView remarkNameTag = (TextView) ViewCacheUtils.findViewCached(finalView, R.id.tv_tip_name_tag);//备注名标签
            LinearLayout checkTipLay = (LinearLayout) ViewCacheUtils.findViewCached(finalView, R.id.check_tip_lay);
            LinearLayout checkBullyLay = (LinearLayout) ViewCacheUtils.findViewCached(finalView, R.id.check_bully_lay);
            LinearLayout selectPriorityLay = (LinearLayout) ViewCacheUtils.findViewCached(finalView, R.id.select_priority_lay);
            final ImageView ivBullyCheck = (ImageView) ViewCacheUtils.findViewCached(finalView, R.id.iv_bully_check_icon);
            final ImageView ivTipCheck = (ImageView) ViewCacheUtils.findViewCached(finalView, R.id.iv_tip_check_icon);
            final TextView tvSwitchDeleteInfo = (TextView) ViewCacheUtils.findViewCached(finalView, R.id.tv_switch_delete_info);
            MaxByteLengthEditText etTipName = (MaxByteLengthEditText) ViewCacheUtils.findViewCached(finalView, R.id.et_tip_name);
            etTipName.setIsSupportEmoji(false);//不支持emoji
            final TextView tvTipName = (TextView) ViewCacheUtils.findViewCached(finalView, R.id.tv_tip_name);
            tvTipName.setVisibility(View.GONE);//默认为隐藏
            // setFilters replaces any filters already on the field with one EmojiFilter capped at
            // 64 bytes, and this runs again on every bind.
            EmojiFilter filter = new EmojiFilter();
            filter.setMaxByteLength(64);
            etTipName.setFilters(new InputFilter[]{filter});
            final TextView tvFileName = (TextView) ViewCacheUtils.findViewCached(finalView, R.id.tv_file_name);
            TextView tvPriorityName = (TextView) ViewCacheUtils.findViewCached(finalView, R.id.tv_priority_name);
            LinearLayout switchDeleteLay = (LinearLayout) ViewCacheUtils.findViewCached(finalView, R.id.switch_delete_lay);
            final ImageView ivSwitchDelete = (ImageView) ViewCacheUtils.findViewCached(finalView, R.id.iv_switch_delete);
            LinearLayout layFile = (LinearLayout) ViewCacheUtils.findViewCached(finalView, R.id.lay_file);
            LinearLayout actionbarLay = (LinearLayout) ViewCacheUtils.findViewCached(finalView, R.id.common_actionbar);
            ImageView ivAdd = (ImageView) ViewCacheUtils.findViewCached(finalView, R.id.img_add);
            // In edit mode the group name is shown read-only in tvTipName and the edit field is
            // hidden. tvTipName was hidden just above, so it only appears in this mode.
            if (TipEditActivity.editMode) {//修改模式
                String name = TipEditActivity.currentGroup.getName();
                etTipName.setText(name);//获取传进来的TipInfo的 名称
                etTipName.setEnabled(false);
                etTipName.setSingleLine(false);
                etTipName.setVisibility(View.GONE);
                tvTipName.setText(name);//获取传进来的TipInfo的 名称
                tvTipName.setVisibility(View.VISIBLE);
            }
            RelativeLayout layPriority = (RelativeLayout) ViewCacheUtils.findViewCached(finalView, R.id.lay_priority);
            // For an existing group, the type is locked only when the current group's name matches
            // a name in ChatActivity.chatGroup after trimming and lowercasing (" Drill " matches
            // "drill"). Any exception during the search leaves found false, so nothing is locked.
            if ((CreateGroupMainActivity.isExistingGroup) && TipEditActivity.currentGroup != null) {

                // 只有当名称与列表中的某一项相同时，才锁定Tip类型
                boolean found = false;
                try {
                    List<GroupInfo2> groups = ChatActivity.chatGroup.getGroupList();
                    for (int i = 0; i < groups.size(); i++) {
                        if (TipEditActivity.currentGroup.getName().trim().toLowerCase().equals(groups.get(i).getName().trim().toLowerCase())) {
                            found = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                if (found) {
                    // Locking copies the group's type into the static. It then hides the other
                    // type's row and disables the checked icon: type 0 hides the Bully row, and
                    // type 1 hides the Tip row.
                    TipEditActivity.tipType = TipEditActivity.currentGroup.getTipType();
                    if (TipEditActivity.tipType == 0) {
                        ivTipCheck.setImageResource(R.mipmap.radio_btn_check);
                        ivTipCheck.setEnabled(false);
                        ivBullyCheck.setImageResource(R.mipmap.radio_btn_no_check);
                        checkBullyLay.setVisibility(View.GONE);
                    } else if (TipEditActivity.tipType == 1) {
                        ivTipCheck.setImageResource(R.mipmap.radio_btn_no_check);
                        checkTipLay.setVisibility(View.GONE);
                        ivBullyCheck.setEnabled(false);
                        ivBullyCheck.setImageResource(R.mipmap.radio_btn_check);
                    }
                }

                // The delete switch shows the same way whether or not the group exists: 0 gives
                // the off icon with str19, and any other value gives the on icon with str18.
                if (TipEditActivity.deleteSwitch == 0) {//关闭
                    ivSwitchDelete.setImageResource(R.mipmap.switch_off_icon);
                    tvSwitchDeleteInfo.setText(R.string.TipEditActivity_str19);
                    tvSwitchDeleteInfo.setVisibility(View.VISIBLE);
                } else {//开启
                    ivSwitchDelete.setImageResource(R.mipmap.switch_on_icon);
                    tvSwitchDeleteInfo.setText(R.string.TipEditActivity_str18);
                    tvSwitchDeleteInfo.setVisibility(View.VISIBLE);
                }
            } else {
                if (TipEditActivity.deleteSwitch == 0) {//关闭
                    ivSwitchDelete.setImageResource(R.mipmap.switch_off_icon);
                    tvSwitchDeleteInfo.setText(R.string.TipEditActivity_str19);
                    tvSwitchDeleteInfo.setVisibility(View.VISIBLE);
                } else {//开启
                    ivSwitchDelete.setImageResource(R.mipmap.switch_on_icon);
                    tvSwitchDeleteInfo.setText(R.string.TipEditActivity_str18);
                    tvSwitchDeleteInfo.setVisibility(View.VISIBLE);
                }
            }

            // Priority 1 maps to str1 and 2 maps to str2. Any other value, including the 0 stored
            // by the popup's third option, maps to str3.
            if (TipEditActivity.priority == 1) {
                tvPriorityName.setText(R.string.ChoosePriorityActivity_str1);
            } else if (TipEditActivity.priority == 2) {
                tvPriorityName.setText(R.string.ChoosePriorityActivity_str2);
            } else {
                tvPriorityName.setText(R.string.ChoosePriorityActivity_str3);
            }

            // The radio icons are redrawn from the static type on each bind, so a recycled form
            // shows the current choice. A value other than 0 or 1 leaves the icons as set above.
            if (TipEditActivity.tipType == 0) {//Tip
                ivTipCheck.setImageResource(R.mipmap.radio_btn_check);
                ivBullyCheck.setImageResource(R.mipmap.radio_btn_no_check);
            } else if (TipEditActivity.tipType == 1) {//Bully
                ivTipCheck.setImageResource(R.mipmap.radio_btn_no_check);
                ivBullyCheck.setImageResource(R.mipmap.radio_btn_check);
            }
            // This runs after the edit-mode block, so the field always reflects the current static
            // typeName.
            etTipName.setText(TipEditActivity.typeName);
            // A null fileName leaves the label as it was. The type handlers clear it with an empty
            // string instead.
            if (TipEditActivity.fileName != null) {
                tvFileName.setText(TipEditActivity.fileName);
            }

            // Every handler here first closes the soft keyboard once. keyboardHidden guards the
            // call because toggleSoftInput flips the keyboard state rather than only hiding it.
            // The flag is only ever set to true in this adapter.
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TipEditActivity.keyboardHidden) {
                        TipEditActivity.keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    Intent in = new Intent(context, ChooseTipReceiversActivity.class);
                    context.startActivity(in);
                }
            });
            checkTipLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TipEditActivity.keyboardHidden) {
                        TipEditActivity.keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Switching from Bully to Tip drops any chosen file by emptying fileName and
                    // its label. Tapping the type that is already chosen does nothing.
                    if (TipEditActivity.tipType == 1) {
                        TipEditActivity.tipType = 0;
                        ivTipCheck.setImageResource(R.mipmap.radio_btn_check);
                        ivBullyCheck.setImageResource(R.mipmap.radio_btn_no_check);
                        TipEditActivity.fileName = "";
                        tvFileName.setText("");
                    }
                }
            });
            checkBullyLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TipEditActivity.keyboardHidden) {
                        TipEditActivity.keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Switching from Tip to Bully also empties the chosen file. Tapping Bully when
                    // it is already chosen does nothing.
                    if (TipEditActivity.tipType == 0) {
                        TipEditActivity.tipType = 1;
                        ivTipCheck.setImageResource(R.mipmap.radio_btn_no_check);
                        ivBullyCheck.setImageResource(R.mipmap.radio_btn_check);
                        TipEditActivity.fileName = "";
                        tvFileName.setText("");
                    }
                }
            });

            ivSwitchDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TipEditActivity.keyboardHidden) {
                        TipEditActivity.keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }


                    // Flips between 1 and 0, and any value other than 1 becomes 1. The icon and
                    // info text match the initial drawing above.
                    if (TipEditActivity.deleteSwitch == 1) {
                        TipEditActivity.deleteSwitch = 0;
                        ivSwitchDelete.setImageResource(R.mipmap.switch_off_icon);
                        tvSwitchDeleteInfo.setText(R.string.TipEditActivity_str19);
                        tvSwitchDeleteInfo.setVisibility(View.VISIBLE);
                    } else {
                        TipEditActivity.deleteSwitch = 1;
                        ivSwitchDelete.setImageResource(R.mipmap.switch_on_icon);
                        tvSwitchDeleteInfo.setText(R.string.TipEditActivity_str18);
                        tvSwitchDeleteInfo.setVisibility(View.VISIBLE);
                    }
                }
            });
            layPriority.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TipEditActivity.keyboardHidden) {
                        TipEditActivity.keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    showPopPriority(layPriority);
                }
            });
            layFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TipEditActivity.keyboardHidden) {
                        TipEditActivity.keyboardHidden = true;
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    Intent in = new Intent(context, SelectTipFilesActivity.class);
                    // The current type goes to the file picker as the int extra "listType".
                    in.putExtra("listType", (int) TipEditActivity.tipType);
                    context.startActivity(in);
                }
            });
            etTipName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the static typeName in step with every keystroke, and it is never null.
                    TipEditActivity.typeName = "" + s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } else {

            // Name-row branch, which reuses the same name resolution on every bind.
            final View finalView;
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_tip_edit, null);
            } else {
                view = convertView;
            }
            finalView = view;

            final TextView remarkNameTag = (TextView) ViewCacheUtils.findViewCached(finalView, R.id.tv_rev);//备注名标签
            String name;
            // Names are resolved in this order: the entry's own non-blank userName, then a DAO
            // lookup by account, the current group's hidden flag as text and the user id as text,
            // and finally the user id itself. For example, user 1234 with no name anywhere shows
            // "1234".
            if (tip.getUserName() != null && !tip.getUserName().trim().equals("")) {
                name = tip.getUserName();
            } else {//信息为空
                UserInfo userInfo = null;
                if (tipDao != null) {
                    // CreateGroupMainActivity.currentGroup must be non-null whenever an entry
                    // without a name is drawn.
                    userInfo = tipDao.findMemberById(Constants.account, (CreateGroupMainActivity.currentGroup.isHidden()) + "", tip.getUserId() + "");
                }

                if (userInfo != null && !userInfo.getUserName().equals("")) {
                    // A name found by the lookup is written back into the entry, so later binds of
                    // this row skip the DAO.
                    tip.setUserName(userInfo.getUserName());
                    name = userInfo.getUserName();
                } else {
                    name = tip.getUserName();
                    if (name == null || name.trim().equals("")) {
                        name = tip.getUserId() + "";
                    }
                }
            }
            // If the fallback produced the user's own short number, the name saved under "name" in
            // prefs "userinfo_<account>" replaces it when that name is non-blank. For example,
            // shortNum 1234 with no stored member name shows the saved own name instead of "1234".
            if (name.equals(tip.getUserId() + "") && tip.getUserId() == Constants.shortNum) {
                SharedPreferences sharedPre = context.getSharedPreferences("userinfo_" + Constants.account, Context.MODE_PRIVATE);
                String ownName = sharedPre.getString("name", "");
                if (!ownName.trim().equals("")) {
                    name = ownName;
                }
            }
            remarkNameTag.setText(name);

        }
        return view;
    }

    /**
     * Shows the priority choices centred on the screen over v. The popup width is four fifths of
     * the display width, so a 1080 px display gives 864. The window is dimmed to alpha 0.5 just
     * before showing, and the dismiss listener restores 1.0, so every way of closing brightens the
     * screen again.
     */
    public void showPopPriority(View v) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.tip_priority_select_popview, null);
        final Activity activity = (Activity) context;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside dismiss the popup and are consumed; all other events return
                // false and reach the popup's own views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    Logger.info("jdoe", "popupWindoetTouchInterceptor");
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //当popupwindow消失时，恢复屏幕为原来的亮度
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        LinearLayout lay1 = (LinearLayout) contentView.findViewById(R.id.lay1);
        LinearLayout lay2 = (LinearLayout) contentView.findViewById(R.id.lay2);
        LinearLayout lay3 = (LinearLayout) contentView.findViewById(R.id.lay3);
        ImageView iv1 = (ImageView) contentView.findViewById(R.id.iv_check1);
        ImageView iv2 = (ImageView) contentView.findViewById(R.id.iv_check2);
        ImageView iv3 = (ImageView) contentView.findViewById(R.id.iv_check3);
        tvTitle.setText(R.string.TipEditActivity_str16);
        // All three marks are cleared and then one is set, using the same mapping as the label in
        // getView: 1 is the first, 2 is the second, and anything else is the third.
        iv1.setImageResource(R.mipmap.radio_btn_no_check);
        iv2.setImageResource(R.mipmap.radio_btn_no_check);
        iv3.setImageResource(R.mipmap.radio_btn_no_check);

        if (TipEditActivity.priority == 1) {
            iv1.setImageResource(R.mipmap.radio_btn_check);
        } else if (TipEditActivity.priority == 2) {
            iv2.setImageResource(R.mipmap.radio_btn_check);
        } else {
            iv3.setImageResource(R.mipmap.radio_btn_check);
        }
        // Each option dismisses the popup, which also restores brightness through the listener. It
        // then stores its priority and calls notifyDataSetChanged so getView rewrites the priority
        // label.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                TipEditActivity.priority = 1;
                notifyDataSetChanged();
            }
        });
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                TipEditActivity.priority = 2;
                notifyDataSetChanged();
            }
        });
        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The third option stores 0, which getView and this popup both handle as the
                // "other" case.
                TipEditActivity.priority = 0;
                notifyDataSetChanged();
            }
        });

        //设置屏幕透明度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
