/*
 * Shows muster users who have not reported, in one of two modes fixed at construction. In select
 * mode each row shows a check icon and toggles its user in the selectedUsers map, keyed by the
 * user id as a string. The row flagged by isSelectAllItem toggles every user at once. After each
 * change the same map is passed to the OnSelectionChangeListener and the list is redrawn.
 * Otherwise each row shows a report action that opens the hosting activity's confirm dialog for
 * that user. In both modes the name, email, staff id and department are highlighted where they
 * contain the search text.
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
import com.zallania.jalsatec.mustering.activity.MusterUnReportUsersActivity;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusterUnReportUsersAdapter extends BaseAdapter {

    Context context;
    List<MusterUser> users;
    OnSelectionChangeListener listener;
    /**
     * Fixed by the constructor; chooses between the selection UI and the report action in getView.
     */
    boolean selectMode = false;

    /**
     * Live selection state shared with the listener: the listener receives this same map object,
     * and setSelectedUsers replaces it as a whole.
     */
    Map<String, MusterUser> selectedUsers = new HashMap<>();
    /**
     * True when the select-all row shows as checked; both click handlers keep it in step with the
     * map, but setSelectedUsers does not touch it.
     */
    boolean allSelected = false;
    String searchText = "";

    public String getSearchText() {
        return searchText;
    }

    /**
     * Redraws at once so the highlights and the search-only email and staff id rows follow the new
     * text.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;

        notifyDataSetChanged();
    }

    public MusterUnReportUsersAdapter(Context context, boolean isSelectMode, List<MusterUser> users, OnSelectionChangeListener listener) {
        this.context = context;
        this.users = users;
        this.selectMode = isSelectMode;
        this.listener = listener;
    }

    /**
     * Replaces the map without redrawing and without recomputing allSelected, so the select-all
     * row keeps its earlier check state until one of the click handlers runs.
     */
    public void setSelectedUsers(Map<String, MusterUser> selectedUsers){
        this.selectedUsers = selectedUsers;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.muster_unreport_user_item, null);
        }
        final MusterUser user = users.get(position);
        final TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        View emailView = ViewHolder.get(convertView, R.id.email_view);
        TextView tvEmail = (TextView) ViewHolder.get(convertView, R.id.tv_email);
        View staffIdView = ViewHolder.get(convertView, R.id.staff_id_view);
        TextView tvStaffId = (TextView) ViewHolder.get(convertView, R.id.tv_staff_id);
        final TextView tvCount = (TextView) ViewHolder.get(convertView, R.id.tv_count);
        TextView tvDepartmentName = (TextView) ViewHolder.get(convertView, R.id.tv_department_name);
        // Hidden on every bind because a recycled view may still show the count from the
        // select-all row.
        tvCount.setVisibility(View.GONE);


        String userName = user.getUserName();

        if(searchText!=null&&!searchText.equals("")&&userName!=null&& userName.toLowerCase().contains(searchText.toLowerCase())){

            // Highlights only the first case-insensitive match; for the name "Anna Lee" and the
            // search "lee", start is 5 and the span ends at 8.
            int start =userName.toLowerCase().indexOf(searchText.toLowerCase());
            SpannableUtil.initTextViewColor(userName, tvName, context,
                    start, start+searchText.length(), R.style.blue_search_text_style);
        }else{
            tvName.setText(user.getUserName());
        }

        if (user.getDepartmentName().isEmpty()) {
            tvDepartmentName.setVisibility(View.GONE);
        } else {
            tvDepartmentName.setVisibility(View.VISIBLE);
        }
        String email = user.getEmail();


        // The email row appears only while a search is active and the user has a non-empty email;
        // the email is then highlighted if it matches and shown plain if it does not.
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
        // The department text is set in every branch and is highlighted only when it contains the
        // search text.
        if(searchText!=null&&!searchText.equals("")&&departmentName!=null&&!departmentName.equals("")){

            if(searchText!=null&&!searchText.equals("")&& departmentName.toLowerCase().contains(searchText.toLowerCase())){

                int start =departmentName.toLowerCase().indexOf(searchText.toLowerCase());
                SpannableUtil.initTextViewColor(departmentName, tvDepartmentName, context,
                        start, start+searchText.length(), R.style.blue_search_text_style);
            }else{
                tvDepartmentName.setText(departmentName);
            }
        }else{
            tvDepartmentName.setText(departmentName);
        }


        View slide1lay = ViewHolder.get(convertView, R.id.report_by_view);

        final ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.iv_check_icon);

        if (selectMode) {
            iv.setVisibility(View.VISIBLE);
            slide1lay.setVisibility(View.GONE);

            // This row stands for all users: its name is replaced by a fixed string, which also
            // overrides any search highlight set above.
            if (user.isSelectAllItem()) {
                tvName.setText(R.string.emergency_str299);
                // While nothing is selected the count stays hidden, because it was hidden at the
                // start of the bind.
                if (selectedUsers.size() > 0) {
                    tvCount.setText("" + selectedUsers.size());
                    tvCount.setVisibility(View.VISIBLE);
                }
                if (!allSelected) {
                    iv.setImageResource(R.mipmap.iv_no_checked);
                } else {
                    iv.setImageResource(R.mipmap.iv_checked);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling off clears every selection; toggling on adds every user after
                        // index 0, and a later user overwrites an earlier entry that has the same
                        // id.
                        if (allSelected) {
                            allSelected = false;
                            selectedUsers.clear();
                        } else {
                            allSelected = true;
                            try {
                                // index 0 holds the select-all row
                                for (int i = 1; i < users.size(); i++) {
                                    selectedUsers.put("" + users.get(i).getUserId(), users.get(i));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Passes the live map and redraws, so every row's check icon and the count
                        // reflect the change.
                        listener.onSelectionChanged(selectedUsers);

                        notifyDataSetChanged();
                    }
                });
            } else {
                if (selectedUsers != null && selectedUsers.get("" + user.getUserId()) != null) {
                    iv.setImageResource(R.mipmap.iv_checked);
                } else {
                    iv.setImageResource(R.mipmap.iv_no_checked);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deselecting any user also unchecks the select-all row.
                        if (selectedUsers != null && selectedUsers.get("" + user.getUserId()) != null) {
                            selectedUsers.remove("" + user.getUserId());
                            allSelected = false;
                        } else {
                            if (selectedUsers != null) {
                                selectedUsers.put("" + user.getUserId(), user);

                                // The select-all row takes one slot of the list, so all users
                                // count as selected when the map holds size - 1 entries; with the
                                // select-all row plus 4 users, the 4th selection gives 4 == 5 - 1.
                                if (selectedUsers.size() == users.size() - 1) {
                                    allSelected = true;
                                }
                            }
                        }
                        listener.onSelectionChanged(selectedUsers);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            iv.setVisibility(View.GONE);
            slide1lay.setVisibility(View.VISIBLE);
            // The context has to be a MusterUnReportUsersActivity; any other context fails with a
            // ClassCastException when the report action is tapped.
            slide1lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MusterUnReportUsersActivity)context).showReportConfirmDialog(user);
                }
            });
        }
        return convertView;
    }

    /**
     * Receives the adapter's own selection map after each toggle, not a copy.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(Map<String, MusterUser> selectedUsers);
    }
}
