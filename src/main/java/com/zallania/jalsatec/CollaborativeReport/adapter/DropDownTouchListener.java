/*
 * Opens a drop-down selection dialog when a choice item's text view gets a short tap. The options
 * are the item's child nodes from getParents(), and the item's phone value "single" selects
 * single-choice mode. The chosen options go to SelectionListener, the buttons go to
 * CancelClickListener and ConfirmClickListener, and DismissListener handles the keyboard when the
 * dialog closes.
 */
package com.zallania.jalsatec.CollaborativeReport.adapter;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.MyTipReportDropDownDialog;
import com.zallania.jalsatec.entity.OrgNode;

class DropDownTouchListener implements View.OnTouchListener {
    final SubTaskTemplateDetailsAdapter adapter;
    final OrgNode item;
    final int position;
    final TextView textView;
    /**
     * Time in milliseconds of the latest ACTION_DOWN; it is 0 until the first press.
     */
    long lastTouchTime;

    DropDownTouchListener(SubTaskTemplateDetailsAdapter adapter,
                          OrgNode item,
                          int position,
                          TextView textView) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.textView = textView;
        lastTouchTime = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis();
        }
        TextView textView = (TextView) v;
        // Only a short tap opens the drop-down dialog
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap counts as short when it lasts under 200 ms; for example, down at 1000 and up
            // at 1150 gives 150 and opens the dialog, while up at 1300 does not.
            if (System.currentTimeMillis() - lastTouchTime < 200) {
                // Any phone value other than "single" gives multi-selection.
                boolean multiSelection = !item.getPhone().equals("single");
                MyTipReportDropDownDialog.Builder builder = new MyTipReportDropDownDialog.Builder(adapter.context);
                builder.setTitle(R.string.MyTipReportDropDownDialog_str1);
                builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
                builder.setPositiveButton(R.string.ok, new ConfirmClickListener(this));
                Dialog dialog = builder.create(item.getParents(), multiSelection, new SelectionListener(this));
                dialog.show();
                // Scrolls the list only after show(), once the dialog is on screen.
                builder.scrollToTop();
                dialog.setOnDismissListener(new DismissListener(this));
            }
        }
        // Returns false so the touch is not consumed and the view still handles it normally.
        return false;
    }
}
