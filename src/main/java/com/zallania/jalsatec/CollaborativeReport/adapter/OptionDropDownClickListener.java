/*
 * Handles a click on a choice row by opening a drop-down dialog that lists the row's options. Its
 * cancel and OK buttons restore the keyboard and close the dialog. The user's picks go to
 * OptionSelectListener, which writes them back into the row's text view and the adapter's item
 * list.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyTipReportDropDownDialog;
import com.zallania.jalsatec.entity.OrgNode;

class OptionDropDownClickListener implements View.OnClickListener {
    final SubTaskTemplateDetailsAdapter adapter;
    final TextView tip_record;
    final OrgNode tip;
    final int position;

    OptionDropDownClickListener(SubTaskTemplateDetailsAdapter adapter, OrgNode tip, int position, TextView tip_record) {
        this.adapter = adapter;
        this.tip = tip;
        this.position = position;
        this.tip_record = tip_record;
    }

    public void onClick(View v) {
        // Any phone value other than "single" lets several options be checked at once.
        boolean is_multi = !this.tip.getPhone().equals("single");
        MyTipReportDropDownDialog.Builder builder = new MyTipReportDropDownDialog.Builder(this.adapter.context);
        builder.setTitle(R.string.MyTipReportDropDownDialog_str1);
        builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
        builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
        Dialog dialog = builder.create(this.tip.getParents(), is_multi, new OptionSelectListener(this));
        dialog.show();
        builder.scrollToTop();
        // The dismiss listener is attached after show(), so it runs on any later close, including
        // the button presses.
        dialog.setOnDismissListener(new DropDownDismissListener(this));
    }
}
