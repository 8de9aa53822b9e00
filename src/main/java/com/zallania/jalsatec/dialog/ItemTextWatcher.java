/*
 * Watches the free-text field of the "other option" row in the drop-down dialog. Each edit copies
 * the text into the option's name and selects the row. Each edit also remeasures the row, both at
 * once and again 50 ms later through ItemHeightHandler, and feeds any height change into the
 * builder's totalHeight. When that total crosses maxHeight, the scroll view is clamped or
 * released. The watcher shares the builder's selection map and icon map, so its selection changes
 * match those made by onItemClicked.
 */
package com.zallania.jalsatec.dialog;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.entity.OrgNode;

import java.util.Map;

class ItemTextWatcher implements TextWatcher{

    final MyTipReportDropDownDialog.Builder owner;
    final View itemView;
    final int initialHeight;
    final OrgNode option;
    /**
     * Selection map keyed by the item index as a string; it is the same map that create later
     * hands to DropDownCallback.onSelect.
     */
    final Map checked;
    final int index;
    final boolean multiSelect;
    final ImageView checkIcon;
    final Map iconMap;
    final MaxByteLengthEditText text;
    Handler handler;

    /**
     * Last height applied to the builder's total. It starts at the height measured in create, so
     * the first edit's delta is taken against that height.
     */
    int beforeHeight=0;
    int afterHeight=0;

    ItemTextWatcher(MyTipReportDropDownDialog.Builder owner, View itemView, int itemMeasuredHeight, OrgNode option, Map selected, int index,
                    boolean multiSelect, ImageView checkIcon, Map iconMap, MaxByteLengthEditText et){
        this.owner = owner;
        this.itemView = itemView;
        this.initialHeight = itemMeasuredHeight;
        this.option = option;
        this.checked = selected;
        this.index = index;
        this.multiSelect = multiSelect;
        this.checkIcon = checkIcon;
        this.iconMap = iconMap;
        this.text = et;
        handler = new ItemHeightHandler(this);
        beforeHeight=initialHeight;
        afterHeight=0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The row is measured right away here, and ItemHeightHandler repeats the same adjustment
        // 50 ms later.
        afterHeight=itemView.getMeasuredHeight();
        logging.Logger.log("devlog","beforeItemHeight1="+beforeHeight+"afterItemHeight="+afterHeight);
        if (beforeHeight>0&&beforeHeight!=afterHeight){
            owner.totalHeight=owner.totalHeight-beforeHeight+afterHeight;
            if (owner.totalHeight>owner.maxHeight){
                if (!owner.scrollLimited){
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.height= (int) owner.maxHeight;
                    owner.scrollView.setLayoutParams(params);
                    owner.scrollLimited=true;
                }
            }else{
                if (owner.scrollLimited){
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    owner.scrollView.setLayoutParams(params);
                    owner.scrollLimited=false;
                }
            }
        }
        beforeHeight=afterHeight;
        // Schedules the delayed recheck in ItemHeightHandler, so a change that only shows up after
        // the next layout pass still reaches the total.
        handler.sendEmptyMessageDelayed(1,50);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text, or text equal to the current name, does not change the selection. Only an
        // empty field that has focus clears the stored name.
        if (s == null || s.toString().equals("") || option.getName().equals(s.toString())) {
            if (text.isFocused()) {
                if (s.toString().equals("")) {
                    option.setName("");
                }
            }
        } else {
            option.setName(s.toString());

            // Typing new text selects the row if it is not selected yet. In single-select mode the
            // map is cleared first, so it holds only this index, and uncheckOthers resets every
            // other radio icon.
            if (checked.get(index + "") == null) {
                if (!multiSelect) {
                    checked.clear();
                }

                checked.put(index + "", "");
                if (multiSelect) {
                    checkIcon.setImageResource(R.mipmap.iv_checked);
                } else {
                    checkIcon.setImageResource(R.mipmap.radio_btn_check);
                    owner.uncheckOthers(index,iconMap);
                }
            }
        }
    }
}
