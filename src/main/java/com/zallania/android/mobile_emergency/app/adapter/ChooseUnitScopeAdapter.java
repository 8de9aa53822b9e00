/*
 * Shows the selectable units as rows with a check icon. A tap toggles either one unit or the
 * all-scope row. Each tap edits the caller-supplied selectedUnits list and the static
 * ReportEmergencyActivity.currentSelection together, then sends message 4 to
 * ReportActivity.reportHandler and redraws. That order makes the report screen and the icons see
 * the updated selection.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only units whose isChecked is true are listed (ReportActivity checks its "all units" row, the
 * DAO each unit). Selection state lives in two places:
 * selectedUnits and ReportEmergencyActivity.currentSelection ("0" none, "1" some, "3" all).
 */
public class ChooseUnitScopeAdapter extends BaseAdapter {
    Context context;
    /**
     * Filled once in the constructor; later changes to the checked flags of the passed units do
     * not add or remove rows.
     */
    List<SchoolContact> selectableUnits = new ArrayList<SchoolContact>();
    List<SchoolContact> selectedUnits = new ArrayList<SchoolContact>();

    Map<String, String> unitScopeMap = new HashMap<String, String>();

    public ChooseUnitScopeAdapter(Context mContext, List<SchoolContact> units, List<SchoolContact> mSelectedUnits) {
        this.context = mContext;
        if (units == null) {
            units = new ArrayList<SchoolContact>();
        }
        for (int i = 0; i < units.size(); i++) {
            if (units.get(i).isChecked()) {
                selectableUnits.add(units.get(i));
            }
        }
        // Keeps the caller's list reference rather than a copy, so every add, remove and clear in
        // the click handler is visible to the caller.
        selectedUnits = mSelectedUnits;

    }

    @Override
    public int getCount() {
        return selectableUnits.size();
    }

    @Override
    public Object getItem(int arg0) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        UnitScopeHolder scopeholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_scope_item, null);
            scopeholder = new UnitScopeHolder();
            scopeholder.nameView = (TextView) convertView.findViewById(R.id.tv_my_scope_item);
            scopeholder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_lay);
            scopeholder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
            convertView.setTag(scopeholder);
        } else {
            scopeholder = (UnitScopeHolder) convertView.getTag();
        }
        final SchoolContact unit = selectableUnits.get(position);
        scopeholder.nameView.setText(unit.getName());

        // Bold text marks the all-scope row. It is set both ways because recycled views keep their
        // paint settings.
        if (unit.isAllScope()) {
            scopeholder.nameView.getPaint().setFakeBoldText(true);
        } else {
            scopeholder.nameView.getPaint().setFakeBoldText(false);
        }

        // "3" means every unit is selected
        if (ReportEmergencyActivity.currentSelection.equals("3")) {
            scopeholder.checkIcon.setImageResource(R.mipmap.iv_checked);
        } else {
            // An empty selection gives an unchecked icon directly, because the loop below does not
            // run when the list is empty.
            if (selectedUnits.size() == 0) {
                scopeholder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
            }
            for (int i = 0; i < selectedUnits.size(); i++) {
                // Ids are compared as strings; "" + unit.getId() turns the unit's id into text
                // before the comparison.
                if (selectedUnits.get(i).getId().equals("" + unit.getId())) {
                    scopeholder.checkIcon.setImageResource(R.mipmap.iv_checked);
                    break;
                }
                // Reaching the last entry without a match sets the unchecked icon. A recycled row
                // may still show the checked icon of the unit it last displayed.
                if (i == selectedUnits.size() - 1) {
                    scopeholder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
                }
            }
        }

        scopeholder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // b records whether the tapped unit currently counts as selected. While the state
                // is "3", every row counts as selected.
                boolean b = false;

                if (ReportEmergencyActivity.currentSelection.equals("3")) {
                    b = true;
                } else {
                    for (int i = 0; i < selectedUnits.size(); i++) {
                        if (selectedUnits.get(i).getId().equals("" + unit.getId())) {
                            b = true;
                            break;
                        }
                    }
                }
                // The all-scope row toggles between "3" and "0". For example, with rows [All, A,
                // B] and nothing selected, a tap gives "3" and selectedUnits [A, B]; a second tap
                // gives "0" and an empty list. The all-scope row itself is never added.
                if (unit.isAllScope()) {
                    if (!b) {
                        ReportEmergencyActivity.currentSelection = "3";
                        selectedUnits.clear();
                        for (int i = 0; i < selectableUnits.size(); i++) {
                            if (!selectableUnits.get(i).isAllScope())
                                selectedUnits.add(selectableUnits.get(i));
                        }
                    } else {
                        ReportEmergencyActivity.currentSelection = "0";
                        selectedUnits.clear();
                    }

                    // The handler is static and may be null when ReportActivity has not set it, so
                    // the message is sent only when it exists.
                    if (ReportActivity.reportHandler != null) {
                        ReportActivity.reportHandler.sendEmptyMessage(4);
                    }
                    ChooseUnitScopeAdapter.this.notifyDataSetChanged();
                } else {

                    // Deselecting while in "3" works because the list then holds every unit. For
                    // example, with [A, B] selected, tapping A leaves [B] and sets "1", so the
                    // all-scope row shows unchecked.
                    if (b) {
                        Logger.debug("jdoe", "test title=" + unit.getTitle() + " size=" + selectedUnits.size() + " ");
                        for (int i = 0; i < selectedUnits.size(); i++) {
                            if (selectedUnits.get(i).getId().equals("" + unit.getId())) {
                                // Breaking right after remove(i) avoids reading past the shifted
                                // indices.
                                selectedUnits.remove(i);
                                break;
                            }
                        }
                        Logger.debug("jdoe", "removed test title=" + unit.getTitle() + " size=" + selectedUnits.size() + " ");
                        if (selectedUnits.size() == 0) {
                            ReportEmergencyActivity.currentSelection = "0";
                        } else {
                            ReportEmergencyActivity.currentSelection = "1";
                        }
                    } else {
                        // Selecting units one by one sets "1" each time; only a tap on the
                        // all-scope row sets "3".
                        selectedUnits.add(unit);
                        ReportEmergencyActivity.currentSelection = "1";
                    }

                    if (ReportActivity.reportHandler != null) {
                        ReportActivity.reportHandler.sendEmptyMessage(4);
                    }
                    ChooseUnitScopeAdapter.this.notifyDataSetChanged();
                }
            }

        });

        return convertView;
    }

    private class UnitScopeHolder {
        TextView nameView;
        LinearLayout itemLayout;
        ImageView checkIcon;
    }

}
