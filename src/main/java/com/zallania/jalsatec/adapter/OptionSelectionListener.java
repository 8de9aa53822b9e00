/*
 * Applies the options checked in the picker dialog to one report row. onSelect walks the row's
 * child options in order and marks each one's address "1" or "0". It joins the checked labels into
 * the row's text and, for options whose state flipped, inserts or removes the follow-up rows held
 * in the adapter's subItemsMap. A flip in an editable TipTypeActivity also clears focus from the
 * adapter's edit texts and hides the keyboard. The adapter rebuilds its layout only when rows were
 * added or removed.
 */
package com.zallania.jalsatec.adapter;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.dialog.MyTipReportDropDownDialog;
import com.zallania.jalsatec.entity.OrgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger;

class OptionSelectionListener implements MyTipReportDropDownDialog.DropDownCallback {
    final OptionDropDownClickListener parent;

    OptionSelectionListener(final OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    /**
     * Cancel changes nothing, because option states are only written in onSelect.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onSelect(final Map<String, String> map) {
        // This is set when rows are inserted or removed, so that refreshLayout runs once after the
        // loop.
        boolean refresh = false;
        final List<OrgNode> subItems = this.parent.item.getParents();
        // Holds the comma-joined labels of the checked options. It stays empty, which clears the
        // row's text, when nothing is checked.
        String str = "";
        for (int i = 0; i < subItems.size(); ++i) {
            // the map holds the indexes of the checked options as keys
            final boolean check = map.get("" + i) != null;
            final OrgNode item = subItems.get(i);
            // True only when this option's state flips, from unchecked to checked or the reverse.
            // Options whose state is unchanged skip the keyboard and row updates.
            boolean keyboardHideFlag = false;
            if (check) {
                keyboardHideFlag = !item.getAddress().equals("1");
                item.setAddress("1");
                if (str.equals("")) {
                    // An "other option" with an empty name shows a localized placeholder instead
                    // of a blank label. For example, checked options A and an unnamed other option
                    // give "A, " followed by that placeholder.
                    if (item.getPhone() != null && item.getPhone().equals("other option") && item.getName().equals("")) {
                        str = this.parent.adapter.context.getString(R.string.TipReportAdapter_str1);
                    } else {
                        str = item.getName();
                    }
                } else if (item.getPhone() != null && item.getPhone().equals("other option") && item.getName().equals("")) {
                    str = str + ", " + this.parent.adapter.context.getString(R.string.TipReportAdapter_str1);
                } else {
                    str = str + ", " + item.getName();
                }
            } else {
                keyboardHideFlag = item.getAddress().equals("1");
                item.setAddress("0");
            }
            if (keyboardHideFlag) {
                if (!TipTypeActivity.isKeyboardHidden && this.parent.adapter.context instanceof TipTypeActivity && this.parent.adapter.editable) {
                    try {
                        // A failure while clearing focus is logged and does not stop the keyboard
                        // from being hidden.
                        for (int indx = 0; indx < this.parent.adapter.editTexts.size(); ++indx) {
                            final EditText focusEdit = this.parent.adapter.editTexts.get(indx);
                            if (focusEdit != null) {
                                focusEdit.clearFocus();
                            }
                        }
                    } catch (final Exception e) {
                        Logger.log("zhangsan", "TipReportLineLayoutAdapter onScrollChange error=" + e.toString());
                        e.printStackTrace();
                    }
                    final InputMethodManager imm = (InputMethodManager) this.parent.adapter.context.getSystemService("input_method");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    TipTypeActivity.isKeyboardHidden = true;
                }
                if (check) {
                    Map<String, List<OrgNode>> triggerList = null;
                    // Follow-up rows are looked up first by the row's name plus icon, then by the
                    // option's name. An option with no entry adds or removes nothing.
                    if (this.parent.adapter.subItemsMap.get(this.parent.item.getName() + this.parent.item.getIcon()) != null) {
                        triggerList = this.parent.adapter.subItemsMap.get(this.parent.item.getName() + this.parent.item.getIcon());
                    }
                    final List<OrgNode> subItems2 = ((triggerList == null) ? null : triggerList.get(item.getName()));
                    if (subItems2 != null) {
                        // New rows go right after this row. When this is the last row, addAll
                        // appends them, which is the same place. For example, a row at position 2
                        // of 5 items inserts at index 3.
                        if (this.parent.position < this.parent.adapter.items.size() - 1) {
                            this.parent.adapter.items.addAll(this.parent.position + 1, subItems2);
                        } else {
                            this.parent.adapter.items.addAll(subItems2);
                        }
                        refresh = true;
                    }
                } else {
                    Map<String, List<OrgNode>> triggerList = null;
                    if (this.parent.adapter.subItemsMap.get(this.parent.item.getName() + this.parent.item.getIcon()) != null) {
                        triggerList = this.parent.adapter.subItemsMap.get(this.parent.item.getName() + this.parent.item.getIcon());
                    }
                    final List<OrgNode> subItems2 = ((triggerList == null) ? null : triggerList.get(item.getName()));
                    if (subItems2 != null) {
                        final ArrayList<String> needsRemovedKeys = new ArrayList<String>();
                        // An option that was turned off drops its follow-up rows through
                        // removeChildItems. Each call gets a new empty key list.
                        this.parent.adapter.removeChildItems(subItems2, needsRemovedKeys);
                        refresh = true;
                    }
                }
                // In a single-choice row, every option whose name differs from the flipped option
                // is reset to "0" and loses its follow-up rows. Options with the same name are
                // left alone.
                if (this.parent.item.getPhone().equals("single")) {
                    for (int j = 0; j < this.parent.item.getParents().size(); ++j) {
                        if (!this.parent.item.getParents().get(j).getName().equals("" + item.getName())) {
                            final OrgNode item2 = this.parent.item.getParents().get(j);
                            item2.setAddress("0");
                            Map<String, List<OrgNode>> triggerList2 = null;
                            if (this.parent.adapter.subItemsMap.get(this.parent.item.getName() + this.parent.item.getIcon()) != null) {
                                triggerList2 = this.parent.adapter.subItemsMap.get(this.parent.item.getName() + this.parent.item.getIcon());
                            }
                            final List<OrgNode> items = (triggerList2 == null) ? null : triggerList2.get(item2.getName());
                            if (items != null) {
                                final ArrayList<String> needsRemovedKeys2 = new ArrayList<String>();
                                this.parent.adapter.removeChildItems(items, needsRemovedKeys2);
                                refresh = true;
                            }
                        }
                    }
                }
            }
        }
        // The label is set even when no option changed, so the row text matches the checked
        // options in list order.
        this.parent.valueView.setText((CharSequence)str);
        if (refresh) {
            this.parent.adapter.refreshLayout();
        }
    }

}
