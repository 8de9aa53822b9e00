/*
 * Applies the user's picks from the drop-down to a choice row. The options are the row's parent
 * list, and each option's address field holds "1" when checked and "0" when not. For every option
 * whose state flips, the child items registered for it in the adapter's sectionsByItem map are
 * inserted into or removed from the adapter's items list. The names of the checked options are
 * joined and written to the row's text view. The list is refreshed only when some child items were
 * added or removed.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.view.inputmethod.InputMethodManager;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.dialog.MyTipReportDropDownDialog;
import com.zallania.jalsatec.entity.OrgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class OptionSelectListener implements MyTipReportDropDownDialog.DropDownCallback {
    final OptionDropDownClickListener parent;

    OptionSelectListener(OptionDropDownClickListener parent) {
        this.parent = parent;
    }

    public void onCancel() {
    }

    /**
     * selected is keyed by option index as a decimal string, e.g. key "2" checks the third option;
     * only whether a key is present matters.
     */
    public void onSelect(Map<String, String> selected) {
        List<OrgNode> options = this.parent.tip.getParents();
        String text = "";
        boolean changed = false;

        for(int index = 0; index < options.size(); ++index) {
            OrgNode option = options.get(index);
            boolean stateChanged;
            boolean checked;
            if (selected.get("" + index) != null) {
                // stateChanged is true only when the option was not already checked, so picking an
                // already checked option leaves its children alone.
                stateChanged = !option.getAddress().equals("1");
                option.setAddress("1");
                if (text.equals("")) {
                    // An "other option" entry with an empty name is shown with a localized label
                    // instead of a blank, e.g. option A plus an unnamed other option gives "A,
                    // <label>".
                    if (option.getPhone() != null && option.getPhone().equals("other option") && option.getName().equals("")) {
                        text = this.parent.adapter.context.getString(R.string.TipReportAdapter_str1);
                    } else {
                        text = option.getName();
                    }
                } else if (option.getPhone() != null && option.getPhone().equals("other option") && option.getName().equals("")) {
                    text = text + ", " + this.parent.adapter.context.getString(R.string.TipReportAdapter_str1);
                } else {
                    text = text + ", " + option.getName();
                }
                checked = true;
            } else {
                stateChanged = option.getAddress().equals("1");
                option.setAddress("0");
                checked = false;
            }

            if (stateChanged) {
                if (!SubTaskDetailsActivity.isKeyboardVisible && this.parent.adapter.context instanceof SubTaskDetailsActivity && this.parent.adapter.editable) {
                    ((InputMethodManager)this.parent.adapter.context.getSystemService("input_method")).toggleSoftInput(0, 2);
                    SubTaskDetailsActivity.isKeyboardVisible = true;
                }

                List<OrgNode> children;
                if (checked) {
                    // Insert the child items of the newly checked option right after this row
                    if (this.parent.adapter.sectionsByItem.get(this.parent.tip.getName() + this.parent.tip.getIcon()) != null) {
                        children = this.parent.adapter.sectionsByItem.get(this.parent.tip.getName() + this.parent.tip.getIcon()).get(option.getName());
                        if (children != null) {
                            this.parent.adapter.expandSelectedItems(children);
                            // Children go right after the row, e.g. a row at position 3 in a list
                            // of 10 inserts them at index 4; when the row is last they are
                            // appended.
                            if (this.parent.position < this.parent.adapter.items.size() - 1) {
                                this.parent.adapter.items.addAll(this.parent.position + 1, children);
                            } else {
                                this.parent.adapter.items.addAll(children);
                            }

                            changed = true;
                        }
                    }
                } else if (this.parent.adapter.sectionsByItem.get(this.parent.tip.getName() + this.parent.tip.getIcon()) != null) {
                    children = this.parent.adapter.sectionsByItem.get(this.parent.tip.getName() + this.parent.tip.getIcon()).get(option.getName());
                    if (children != null) {
                        ArrayList<String> removed = new ArrayList<>();
                        this.parent.adapter.removeChildItems(children, removed);
                        changed = true;
                    }
                }

                // Single choice: uncheck every other option and drop its child items
                if (this.parent.tip.getPhone().equals("single")) {
                    // This also runs when the changed option was just unchecked, in which case
                    // every other option is cleared too. Options are matched by name, so any
                    // option that shares the changed option's name is left untouched.
                    for(int j = 0; j < this.parent.tip.getParents().size(); ++j) {
                        if (!this.parent.tip.getParents().get(j).getName().equals("" + option.getName())) {
                            OrgNode other = this.parent.tip.getParents().get(j);
                            other.setAddress("0");
                            if (this.parent.adapter.sectionsByItem.get(this.parent.tip.getName() + this.parent.tip.getIcon()) != null) {
                                children = this.parent.adapter.sectionsByItem.get(this.parent.tip.getName() + this.parent.tip.getIcon()).get(other.getName());
                                if (children != null) {
                                    ArrayList<String> removed = new ArrayList<>();
                                    this.parent.adapter.removeChildItems(children, removed);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The text is written even when nothing changed; with no option checked it becomes empty.
        this.parent.tip_record.setText(text);
        if (changed) {
            // The refresh is skipped when only check states moved and no child list existed for
            // the affected options.
            this.parent.adapter.refreshItems();
        }

    }
}
