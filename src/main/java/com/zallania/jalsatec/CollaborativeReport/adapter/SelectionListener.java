/*
 * Applies the options chosen in the drop-down dialog to the item's option nodes and to the
 * adapter's item list. An option's address holds "1" when it is selected and "0" when it is not,
 * and results holds a non-null value under the option's index string for each chosen option. When
 * an option's state changes, its child items, found in adapter.sectionsByItem under the item's
 * name plus id and then the option's name, are inserted after the item when it is selected or
 * removed when it is deselected. The chosen names, joined by ", ", become the touched view's text,
 * and the adapter refreshes once at the end if any children moved.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.dialog.MyTipReportDropDownDialog;
import com.zallania.jalsatec.entity.OrgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SelectionListener implements MyTipReportDropDownDialog.DropDownCallback {
    final DropDownTouchListener touchListener;

    SelectionListener(DropDownTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onSelect(Map<String, String> results) {
        List<OrgNode> subItems = touchListener.item.getParents();
        // Builds the display text from the chosen option names, not from their addresses.
        String address = "";
        boolean needRefresh = false;
        for (int i = 0; i < subItems.size(); i++) {
            OrgNode option = subItems.get(i);
            boolean changed;
            boolean selected;
            // Keys are index strings such as "0" and "1", matching the option's position in
            // getParents().
            if (results.get("" + i) != null) {
                // A selected option counts as changed only if it was not already "1", so selecting
                // it again does not insert its children twice.
                changed = !option.getAddress().equals("1");
                option.setAddress("1");
                if (address.equals("")) {
                    // An "other option" with an empty name is shown by a string resource rather
                    // than by an empty name.
                    if (option.getPhone() != null
                            && option.getPhone().equals("other option")
                            && option.getName().equals("")) {
                        address += touchListener.adapter.context.getString(R.string.TipReportAdapter_str1);
                    } else {
                        address += option.getName();
                    }
                } else {
                    if (option.getPhone() != null && option.getPhone().equals("other option")
                            && option.getName().equals("")) {
                        address +=
                                ", " + touchListener.adapter.context.getString(R.string.TipReportAdapter_str1);
                    } else {
                        address += ", " + option.getName();
                    }
                }
                selected = true;
            } else {
                // A deselected option counts as changed only if it was "1" before, so its children
                // are removed only once.
                changed = option.getAddress().equals("1");
                option.setAddress("0");
                selected = false;
            }

            if (changed) {
                // Same keyboard rule as the other handlers, applied only to options whose state
                // changed.
                if(!SubTaskDetailsActivity.isKeyboardVisible) {
                    Context context = touchListener.adapter.context;
                    if (context != null && context instanceof SubTaskDetailsActivity && touchListener.adapter.editable) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        SubTaskDetailsActivity.isKeyboardVisible = true;
                    }
                }
                if (selected) {
                    // Show the child items of the newly selected option
                    if (touchListener.adapter.sectionsByItem.get(touchListener.item.getName() + touchListener.item.getId()) != null) {
                        List<OrgNode> childItems = touchListener.adapter.sectionsByItem.
                                get(touchListener.item.getName() + touchListener.item.getId()).
                                get(option.getName());
                        if (childItems != null) {
                            // The children are expanded before they are inserted into the list.
                            touchListener.adapter.expandSelectedItems(childItems);
                            // Inserts right after the touched item unless that item is last; for
                            // example, with 5 items, position 2 inserts at index 3 and position 4
                            // appends. Each selected option inserts at the same index, so a later
                            // option's children end up above an earlier one's.
                            if (touchListener.position < touchListener.adapter.items.size() - 1) {
                                touchListener.adapter.items.addAll(touchListener.position + 1, childItems);
                            } else {
                                touchListener.adapter.items.addAll(childItems);
                            }
                            needRefresh = true;
                        }
                    }
                } else if (touchListener.adapter.sectionsByItem.get(touchListener.item.getName() + touchListener.item.getId()) != null) {
                    // Hide the child items of the deselected option
                    List<OrgNode> childItems = touchListener.adapter.sectionsByItem.
                            get(touchListener.item.getName() + touchListener.item.getId()).
                            get(option.getName());
                    if (childItems != null) {
                        // Removes the children through the adapter, starting with an empty list.
                        touchListener.adapter.removeChildItems(childItems, new ArrayList<String>());
                        needRefresh = true;
                    }
                }

                // In single mode, any changed option, selected or not, resets every option with a
                // different name to "0" and removes that option's children.
                if (touchListener.item.getPhone().equals("single")) {
                    for (int k = 0; k < touchListener.item.getParents().size(); k++) {
                        if (!touchListener.item.getParents().get(k).getName().equals("" + option.getName())) {
                            OrgNode other = touchListener.item.getParents().get(k);
                            other.setAddress("0");
                            if (touchListener.adapter.sectionsByItem.get(touchListener.item.getName() + touchListener.item.getId()) != null) {
                                List<OrgNode> childItems = touchListener.adapter.sectionsByItem.
                                        get(touchListener.item.getName() + touchListener.item.getId()).
                                        get(other.getName());
                                if (childItems != null) {
                                    touchListener.adapter.removeChildItems(childItems, new ArrayList<String>());
                                    needRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The text is set even when nothing changed, and it becomes empty when no option is
        // chosen.
        touchListener.textView.setText(address);
        if (needRefresh) {
            // A single refresh covers all insertions and removals made in the loop.
            touchListener.adapter.refreshItems();
        }
    }

    /**
     * Cancelling leaves the options, the list and the text unchanged.
     */
    @Override
    public void onCancel() {

    }
}
