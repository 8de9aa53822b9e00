/*
 * Shows a list of emergency entries, each row carrying a radio-style marker that lets the user
 * pick at most one of them. getView builds labelled strings from each SortableEntry (code with its
 * selected items, units, summary, note, type and time) and reuses row views through ViewHolder.
 * The pick is held in the static selectedEmergency, is matched by getLastModified, and is
 * announced to ReportEmergencyActivity's handler. The constructor and notifyDataSetChanged both
 * reorder the static BusinessLoginActivity.messageList by descending getFileSize, and after any
 * refresh the rows are rebuilt from that shared list rather than the list passed in.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.BusinessAlertToDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.application.BackgroundViewModel;
import com.zallania.jalsatec.MyView.EllipsizeText;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.SpannableUtil;

import logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class EmergencyAdapter extends BaseAdapter {
    Context context;
    /**
     * Rows actually drawn; getView and getCount read only this list, never the adapter's input
     * directly.
     */
    List<SortableEntry> emergencies;
    /**
     * Static, so the pick is shared by every instance; each new adapter resets it to null.
     */
    public static SortableEntry selectedEmergency;
    /**
     * When false, the release button is hidden on every row whatever the user type.
     */
    boolean showRadio = false;

    /**
     * Reorders the shared messageList in place but fills the rows from emergencylist, so the two
     * lists can differ until the first notifyDataSetChanged.
     */
    public EmergencyAdapter(Context context, List<SortableEntry>  emergencylist,boolean showRadio) {
        this.context = context;
        emergencies = new ArrayList<SortableEntry>();
        this.showRadio = showRadio;
        // Swaps element j and element i whenever j's getFileSize is smaller, which over all i,j
        // pairs leaves the list largest first: [1,3,2] becomes [3,1,2] at i=1 and [3,2,1] at i=2.
        for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++){
            for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++){
                SortableEntry temp = BusinessLoginActivity.messageList.get(j);
                if (BusinessLoginActivity.messageList.get(j).getFileSize() < BusinessLoginActivity.messageList.get(i).getFileSize()){
                    BusinessLoginActivity.messageList.set(j, BusinessLoginActivity.messageList.get(i));
                    BusinessLoginActivity.messageList.set(i, temp);
                }
            }
        }
        // Any pick from an earlier adapter is dropped, so no row starts checked.
        selectedEmergency = null;
        emergencies.addAll(emergencylist);
    }

    @Override
    public int getCount() {
        return emergencies == null ? 0 : emergencies.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null with id 0, so rows are reached only through emergencies inside getView and
        // selection goes through selectedEmergency.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortableEntry emergency = emergencies.get(position);
        final ViewHolder holder;
        // A new row inflates the layout and stores its views in a holder tag; a recycled row takes
        // the holder back and every field below is overwritten.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.emergency_item, null);
            holder = new ViewHolder();
            ViewHolder.setSourceText(holder, (TextView) convertView.findViewById(R.id.emergency_item_src));
            ViewHolder.setTypeText(holder, (TextView) convertView.findViewById(R.id.emergency_item_type));
            ViewHolder.setTimeText(holder, (TextView) convertView.findViewById(R.id.emergency_item_time));
            ViewHolder.setReleaseButton(holder, (ImageView) convertView.findViewById(R.id.release_btn));
            ViewHolder.setAlertInfoText(holder, (TextView) convertView.findViewById(R.id.alert_info));
            ViewHolder.setActionText(holder, (TextView) convertView.findViewById(R.id.emergency_item_action));
            ViewHolder.setUnitText(holder, (EllipsizeText) convertView.findViewById(R.id.emergency_item_unit));
            ViewHolder.setUnitLayout(holder, (LinearLayout)convertView.findViewById(R.id.unit_lay));
            ViewHolder.setChecklistText(holder, (TextView) convertView.findViewById(R.id.checklist_btn));
            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {

            // Hidden first, so a recycled row does not keep the state of the entry it showed
            // before; the unit layout is shown again further down.
            ViewHolder.getUnitLayout(holder).setVisibility(View.GONE);
            ViewHolder.getChecklistText(holder).setVisibility(View.GONE);
            // Joins the trimmed selected items with ", " and wraps them after the code, so code
            // "X" with [" A", "B "] gives "X(A, B)", and an empty or null list leaves just "X".
            List<String> selectedList = emergency.getSelected() ;
            String selectedStr = "";
            if (selectedList!=null&&selectedList.size()>0) {
                for (int j = 0; j < selectedList.size(); j++) {
                    if (selectedStr.equals("")) {
                        selectedStr = selectedList.get(j).trim();
                    } else {
                        selectedStr += ", " + selectedList.get(j).trim();
                    }
                }
            }
            if(!selectedStr.trim().equals("")){
                selectedStr = emergency.getCode()+"("+selectedStr+")";
            }else{
                selectedStr = emergency.getCode();
            }
            String alertStr = context.getResources().getString(R.string.business_alert_dialog_str1);
            alertStr += (" "+selectedStr) ;
            ViewHolder.getSourceText(holder).setText(alertStr);
            // Colours only the leading label, whose length is the span end, not the appended
            // value.
            SpannableUtil.initTextViewColor(alertStr, ViewHolder.getSourceText(holder), context, 0, context.getResources().getString(R.string.business_alert_dialog_str1).length());

            List<String> cloneList = emergency.getNames();
            String unitStr = "";
            String unitStrCode = "";
            // Rank 2 shows a fixed resource string, or one with "[%1]" replaced by the trimmed
            // title when the title is not blank; other ranks join the trimmed names with ", ".
            if (emergency.getRank() == 2) {
                unitStr = context.getString(R.string.organization_alert_dialog_srt1);
                if (emergency.getTitle() != null && !emergency.getTitle().trim().equals("")) {
                    unitStr = context.getString(R.string.organization_alert_dialog_srt3).replace("[%1]", emergency.getTitle().trim());
                }
            } else {
                if (cloneList != null && cloneList.size() > 0) {

                    for (int j = 0; j < cloneList.size(); j++) {
                        if (unitStr.equals("")) {
                            unitStr = cloneList.get(j).trim();
                        } else {
                            unitStr += ", " + cloneList.get(j).trim();
                        }
                    }
                    if (emergency.getRank() == 3) {

                        // Only rank 3 with at least one name gets a count line, e.g. three names
                        // put "3" in place of "[%1]".
                        unitStrCode = context.getString(R.string.organization_alert_dialog_srt2).replace("[%1]", (cloneList.size()+""));
                    }
                }
            }

            String unitAbb = context.getResources().getString(R.string.business_alert_dialog_str2);
            // The count line is used only with two or more names; it then goes above the name list
            // and the fold limit grows from 3 to 4 lines to fit it.
            if (unitStrCode!=null&&!unitStrCode.equals("")&&emergency.getNames().size()>1) {
                unitStr = unitAbb+" " + unitStrCode +"\n"+unitStr ;
                ViewHolder.getUnitText(holder).setFoldLine(4);
            }else{
                unitStr = unitAbb +" "+ unitStr ;
                ViewHolder.getUnitText(holder).setFoldLine(3);
            }
            ViewHolder.getUnitText(holder).setText(unitStr);
            // The expand action opens the details screen with the whole entry as the "emergency"
            // extra.
            ViewHolder.getUnitText(holder).setExpandListener(new EllipsizeText.ExpandListener(){

                @Override
                public void expandText() {
                    Intent mIntent = new Intent(context,BusinessAlertToDetailsActivity.class);
                    mIntent.putExtra("emergency",emergency);
                    context.startActivity(mIntent);
                }
            });
            // unitStr always starts with the unit label and a space, so once reached this test
            // passes and the unit layout becomes visible.
            if (unitStr!=null&&!unitStr.equals("")) {
                ViewHolder.getUnitLayout(holder).setVisibility(View.VISIBLE);
                ViewHolder.getUnitText(holder).setAlertToInfoTag(unitAbb);
            }

            // With a null summary the info text is left as set earlier, which on a recycled row is
            // the previous entry's text.
            if(emergency.getSummary()!=null){
                String infoStr = context.getResources().getString(R.string.ORGALERT_emergency_str141);
                infoStr += (" "+emergency.getSummary()) ;
                ViewHolder.getAlertInfoText(holder).setText(infoStr);
                SpannableUtil.initTextViewColor(infoStr, ViewHolder.getAlertInfoText(holder), context, 0, context.getResources().getString(R.string.ORGALERT_emergency_str141).length());
            }
            String sourceAbb = context.getResources().getString(R.string.ORGALERT_emergency_str145) ;
            String sourceStr = sourceAbb + " " + emergency.getNote() ;
            ViewHolder.getActionText(holder).setText(sourceStr);
            SpannableUtil.initTextViewColor(sourceStr, ViewHolder.getActionText(holder), context, 0, sourceAbb.length());
            String typeAbb = context.getResources().getString(R.string.organization_alert_type_tag) ;
            String typeStr = typeAbb + " "+emergency.getLabel().trim();
            ViewHolder.getTypeText(holder).setText(typeStr);
            SpannableUtil.initTextViewColor(typeStr, ViewHolder.getTypeText(holder), context, 0, typeAbb.length());
            // The time comes from getFileSize, the same value the list is ordered by.
            ViewHolder.getTimeText(holder).setText(DateFormatUtils.secondFormat(context,emergency.getFileSize()).trim());
        }catch (Exception e){
            try {
                DebugLog.log("EmergencyAdapter", "error1=" + e.toString() + "emergency=null" + (emergency == null) + "postion="+position+"size="+emergencies.size());
            }catch (Exception e2){
            }
        }

        try{
            // Only user type 1 sees the release button; if the user lookup throws, the button
            // keeps its previous visibility.
            if(BackgroundViewModel.businessUser.getUserType()!= 1){
                ViewHolder.getReleaseButton(holder).setVisibility(View.GONE);
            }else{
                ViewHolder.getReleaseButton(holder).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the user-type check so a false showRadio overrides it.
        if(!showRadio){
            ViewHolder.getReleaseButton(holder).setVisibility(View.GONE);
        }
        // Picks are compared by getLastModified, so another entry with the same value also shows
        // as checked.
        if (selectedEmergency!=null&&(selectedEmergency.getLastModified()==emergency.getLastModified())){
            ViewHolder.getReleaseButton(holder).setImageResource(R.mipmap.radio_btn_check);
        }else{
            ViewHolder.getReleaseButton(holder).setImageResource(R.mipmap.radio_btn_no_check);
        }
        // Clicking the row toggles the pick: tapping the checked entry clears it, tapping any
        // other entry replaces it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(selectedEmergency!=null&&(selectedEmergency.getLastModified()==emergency.getLastModified())){
                    ViewHolder.getReleaseButton(holder).setImageResource(R.mipmap.radio_btn_no_check);
                    selectedEmergency = null;
                } else {
                    ViewHolder.getReleaseButton(holder).setImageResource(R.mipmap.radio_btn_check);
                    selectedEmergency = emergency;
                }
                // Redraws every row so the previously checked one loses its mark; this also
                // rebuilds emergencies from messageList.
                notifyDataSetChanged();
                if(ReportEmergencyActivity.messageHandler!=null){
                    // Message 27 is sent only when that handler exists and carries no data; the
                    // receiver reads selectedEmergency itself.
                    ReportEmergencyActivity.messageHandler.sendEmptyMessage(27);
                }
            }

        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            if (emergencies != null) {
                for (int i = 0; i < BusinessLoginActivity.messageList.size(); i++) {
                    for (int j = 0; j < BusinessLoginActivity.messageList.size(); j++) {
                        SortableEntry temp = BusinessLoginActivity.messageList.get(j);
                        if (BusinessLoginActivity.messageList.get(j).getFileSize() < BusinessLoginActivity.messageList.get(i).getFileSize()) {
                            BusinessLoginActivity.messageList.set(j, BusinessLoginActivity.messageList.get(i));
                            BusinessLoginActivity.messageList.set(i, temp);
                        }
                    }
                }
                // Clear then add keeps the same list object that getView and getCount read.
                emergencies.clear();
                emergencies.addAll(BusinessLoginActivity.messageList);
            }
        }catch (Exception e){

        }
        super.notifyDataSetChanged();
    }

    /**
     * Holds one row's child views so recycled rows skip the findViewById lookups; access goes
     * through static getter and setter pairs that take the holder as an argument.
     */
    public static final class ViewHolder {
        private TextView sourceText;
        private TextView timeText;
        private TextView typeText;
        private ImageView releaseButton;
        private TextView alertInfoText;
        private TextView actionText;
        private EllipsizeText unitText;
        private LinearLayout unitLayout;
        private TextView checklistText;

        static TextView getActionText(ViewHolder holder) {
            return holder.actionText;
        }

        static void setActionText(ViewHolder holder, TextView actionText) {
            holder.actionText = actionText;
        }

        static EllipsizeText getUnitText(ViewHolder holder) {
            return holder.unitText;
        }
        static void setUnitText(ViewHolder holder, EllipsizeText unitText) {
            holder.unitText = unitText;
        }
        static TextView getChecklistText(ViewHolder holder) {
            return holder.checklistText;
        }
        static void setChecklistText(ViewHolder holder, TextView checklistText) {
            holder.checklistText = checklistText;
        }
        static LinearLayout getUnitLayout(ViewHolder holder) {
            return holder.unitLayout;
        }
        static void setUnitLayout(ViewHolder holder, LinearLayout unitLayout) {
            holder.unitLayout = unitLayout;
        }
        static TextView getSourceText(ViewHolder holder) {
            return holder.sourceText;
        }
        static void setSourceText(ViewHolder holder, TextView sourceText) {
            holder.sourceText = sourceText;
        }

        static TextView getTypeText(ViewHolder holder) {
            return holder.typeText;
        }
        static void setTypeText(ViewHolder holder, TextView typeText) {
            holder.typeText = typeText;
        }
        static TextView getAlertInfoText(ViewHolder holder) {
            return holder.alertInfoText;
        }

        static void setAlertInfoText(ViewHolder holder, TextView alertInfoText) {
            holder.alertInfoText = alertInfoText;
        }

        static TextView getTimeText(ViewHolder holder) {
            return holder.timeText;
        }

        static void setTimeText(ViewHolder holder, TextView timeText) {
            holder.timeText = timeText;
        }
        static ImageView getReleaseButton(ViewHolder holder) {
            return holder.releaseButton;
        }

        static void setReleaseButton(ViewHolder holder, ImageView releaseButton) {
            holder.releaseButton = releaseButton;
        }


    }
}
