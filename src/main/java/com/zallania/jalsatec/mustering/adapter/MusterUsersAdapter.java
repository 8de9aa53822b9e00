/*
 * Shows a read-only list of muster users, with the search text highlighted in their name, email,
 * staff id and department, and with report details chosen by the mode given to the constructor.
 * Modes 2, 3 and 4 show the report time, plus a line naming the reporter when someone else
 * reported for the user. Mode 3 always adds the submitting label, and mode 4 adds it only when the
 * report state is not 0. Other modes show none of these details. While a search is active the
 * reporter line and time are hidden again, so matches are listed without report details.
 */
package com.zallania.jalsatec.mustering.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.utils.DateUtils;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewHolder;

import java.util.List;

public class MusterUsersAdapter extends BaseAdapter {

    Context context;
    List<MusterUser> users;
    int mode; // list mode, selects which report details are shown
    String searchText = "";

    public String getSearchText() {
        return searchText;
    }

    /**
     * Redraws at once; getView reads the field directly, so the highlights and the search-only
     * rows follow the new text.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;

        notifyDataSetChanged();
    }

    public MusterUsersAdapter(int mode, Context context, List<MusterUser> users) {
        this.context = context;
        this.users = users;
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.muster_users_adapter_item, null);
        }
        final MusterUser user = users.get(position);

        View emailView = ViewHolder.get(convertView, R.id.email_view);
        TextView tvEmail = (TextView) ViewHolder.get(convertView, R.id.tv_email);
        View staffIdView = ViewHolder.get(convertView, R.id.staff_id_view);
        TextView tvDepartmentName = (TextView) ViewHolder.get(convertView, R.id.tv_department_name);
        TextView tvStaffId = (TextView) ViewHolder.get(convertView, R.id.tv_staff_id);

        TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        final TextView tvSubmitting = (TextView) ViewHolder.get(convertView, R.id.tv_submitting);
        // The submitting label, reporter line and time are hidden first on every bind, because
        // rows are recycled and only some modes show them again.
        tvSubmitting.setVisibility(View.GONE);
        ImageView ivCheckIcon = (ImageView) ViewHolder.get(convertView, R.id.iv_check_icon);

        TextView tvReportByName = (TextView) ViewHolder.get(convertView, R.id.tv_report_by_name);
        tvReportByName.setVisibility(View.GONE);
        TextView tvReportTime = (TextView) ViewHolder.get(convertView, R.id.tv_time);
        tvReportTime.setVisibility(View.GONE);

        String userName = user.getUserName();

        if(searchText!=null&&!searchText.equals("")&&userName!=null&& userName.toLowerCase().contains(searchText.toLowerCase())){

            // Only the first case-insensitive match is styled; the name "Li Wei" with the search
            // "WEI" gives start 3 and end 6.
            int start =userName.toLowerCase().indexOf(searchText.toLowerCase());
            SpannableUtil.initTextViewColor(userName, tvName, context,
                    start, start+searchText.length(), R.style.blue_search_text_style);
        }else{
            tvName.setText(user.getUserName());
        }

        // Department visibility depends only on whether it is empty; the plain text set here may
        // be replaced further down by a highlighted version.
        if (user.getDepartmentName().isEmpty()) {
            tvDepartmentName.setVisibility(View.GONE);
        } else {
            tvDepartmentName.setVisibility(View.VISIBLE);
            tvDepartmentName.setText(user.getDepartmentName());
        }


        String email = user.getEmail();


        // The email and staff id rows appear only during a search and only when the value is
        // non-empty.
        if(searchText!=null&&!searchText.equals("")&&email!=null&&!email.equals("")){
            emailView.setVisibility(View.VISIBLE);

            if(searchText!=null&&!searchText.equals("")&& email.toLowerCase().contains(searchText.toLowerCase())){

                int start =email.toLowerCase().indexOf(searchText.toLowerCase());
                SpannableUtil.initTextViewColor(email, tvEmail, context,
                        start, start+searchText.length(), R.style.blue_search_text_style);
            }else{
                tvEmail.setText(email);
            }
        }else{
            emailView.setVisibility(View.GONE);

        }
        String staffId = user.getStaffId();
        if(searchText!=null&&!searchText.equals("")&&staffId!=null&&!staffId.equals("")){

            staffIdView.setVisibility(View.VISIBLE);
            if(searchText!=null&&!searchText.equals("")&& staffId.toLowerCase().contains(searchText.toLowerCase())){

                int start =staffId.toLowerCase().indexOf(searchText.toLowerCase());
                SpannableUtil.initTextViewColor(staffId, tvStaffId, context,
                        start, start+searchText.length(), R.style.blue_search_text_style);
            }else{
                tvStaffId.setText(staffId);
            }
        }else{
            staffIdView.setVisibility(View.GONE);
        }

        String departmentName = user.getDepartmentName();
        // This block has no else branch because the plain department text was already set above.
        if(searchText!=null&&!searchText.equals("")&&departmentName!=null&&!departmentName.equals("")){

            if(searchText!=null&&!searchText.equals("")&& departmentName.toLowerCase().contains(searchText.toLowerCase())){

                int start =departmentName.toLowerCase().indexOf(searchText.toLowerCase());
                SpannableUtil.initTextViewColor(departmentName, tvDepartmentName, context,
                        start, start+searchText.length(), R.style.blue_search_text_style);
            }else{
                tvDepartmentName.setText(departmentName);
            }
        }

        if (mode == 3) {
            // The reporter line shows only when another user made the report; the [%1] placeholder
            // in the string is replaced by the reporter's name.
            if (user.getReporterId() != user.getUserId()) {
                tvReportByName.setVisibility(View.VISIBLE);
                String reportByName = context.getString(R.string.muster_str102).replace("[%1]", user.getReporterName());
                tvReportByName.setText(reportByName);
            } else {
                tvReportByName.setVisibility(View.GONE);
            }
            tvReportTime.setVisibility(View.VISIBLE);
            tvReportTime.setText(DateUtils.formatDate(context, user.getReportTime()));
            tvSubmitting.setVisibility(View.VISIBLE);

        } else if (mode == 2) {
            if (user.getReporterId() != user.getUserId()) {
                tvReportByName.setVisibility(View.VISIBLE);
                String reportByName = context.getString(R.string.muster_str102).replace("[%1]", user.getReporterName());
                tvReportByName.setText(reportByName);
            } else {
                tvReportByName.setVisibility(View.GONE);
            }
            tvReportTime.setVisibility(View.VISIBLE);
            tvReportTime.setText(DateUtils.formatDate(context, user.getReportTime()));


        } else if (mode == 4) {
            // Report state 0 gets the same details as mode 2; any other state also shows the
            // submitting label, as in mode 3.
            if (user.getReportState() == 0) {
                if (user.getReporterId() != user.getUserId()) {
                    tvReportByName.setVisibility(View.VISIBLE);
                    String reportByName = context.getString(R.string.muster_str102).replace("[%1]", user.getReporterName());
                    tvReportByName.setText(reportByName);
                } else {
                    tvReportByName.setVisibility(View.GONE);
                }
                tvReportTime.setVisibility(View.VISIBLE);
                tvReportTime.setText(DateUtils.formatDate(context, user.getReportTime()));

            } else {
                tvSubmitting.setVisibility(View.VISIBLE);
                if (user.getReporterId() != user.getUserId()) {
                    tvReportByName.setVisibility(View.VISIBLE);
                    String reportByName = context.getString(R.string.muster_str102).replace("[%1]", user.getReporterName());
                    tvReportByName.setText(reportByName);
                } else {
                    tvReportByName.setVisibility(View.GONE);
                }
                tvReportTime.setVisibility(View.VISIBLE);
                tvReportTime.setText(DateUtils.formatDate(context, user.getReportTime()));
            }
        }

        // Runs after the mode block so that it wins: while searching, the reporter line and time
        // are hidden in every mode, though the submitting label may stay visible.
        if(searchText!=null&&!searchText.equals("")){
            tvReportByName.setVisibility(View.GONE);
            tvReportTime.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so they change whenever the list is reordered or filtered.
        return position;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }
}
