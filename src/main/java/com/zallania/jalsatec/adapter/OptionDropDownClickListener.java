/*
 * Opens the option picker dialog when one row of TipReportLineLayoutAdapter is tapped. It holds
 * the adapter, the row's node, its position and the text view that shows the chosen value. The
 * four listeners it creates reach that state through their parent field.
 */
package com.zallania.jalsatec.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyTipReportDropDownDialog;
import com.zallania.jalsatec.entity.OrgNode;

class OptionDropDownClickListener implements View.OnClickListener {
    final TipReportLineLayoutAdapter adapter;
    final int position;
    final TextView valueView;
    final OrgNode item;

    OptionDropDownClickListener(final TipReportLineLayoutAdapter adapter, final OrgNode item, final int position, final TextView valueView) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.valueView = valueView;
    }

    @Override
    public void onClick(final View v) {
        // The flag is true for any row whose phone value is not "single"; OptionSelectionListener
        // also treats "single" rows as one-choice.
        final boolean flag = !this.item.getPhone().equals("single");
        final MyTipReportDropDownDialog.Builder builder = new MyTipReportDropDownDialog.Builder(this.adapter.context);
        builder.setTitle(R.string.MyTipReportDropDownDialog_str1);
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
        final Dialog dialog = builder.create(this.item.getParents(), flag, new OptionSelectionListener(this));
        dialog.show();
        builder.scrollToTop();
        // The dismiss listener is attached after show() and covers every later close of this
        // dialog.
        dialog.setOnDismissListener(new DismissKeyboardListener(this));
    }
}
