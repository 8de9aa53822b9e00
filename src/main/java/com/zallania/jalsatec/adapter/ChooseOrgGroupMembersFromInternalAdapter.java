/*
 * Backs a list for picking organization members, shown as an expandable tree. The tree has a
 * synthetic whole-organization row at level -1, group rows at level 0 keyed by school id, deeper
 * rows keyed by department id, and member rows. Group rows show a check state and a
 * selected-member count read through ContactDao and kept in countCache. Missing entries load in
 * background tasks, with loadingKeys stopping a second load for the same key, and each finished
 * load triggers notifyDataSetChanged so getView rebinds from the cache. Row clicks insert or
 * remove following rows in items; checkbox clicks write the selection off the UI thread, drop or
 * reload the affected cache entries, then flip the box on the UI thread.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

public class ChooseOrgGroupMembersFromInternalAdapter extends BaseAdapter {
    /**
     * Refreshes the list when it receives message code 1; every other code falls through to the
     * default branch and does nothing.
     */
    Handler handler;
    /**
     * Flat list of the rows currently shown, in display order; expanding a row inserts its
     * children right after it and collapsing removes them, so positions shift after either action.
     */
    List<SchoolContact> items = new ArrayList<SchoolContact>();
    Context context;
    ContactDao contactDao;
    /**
     * orgId, userType, sessionId and the mode flag are forwarded to every ContactDao read and
     * write, so counts and selections are scoped to them.
     */
    String orgId = "";
    boolean isOrgMode = false;
    int userType = 1;
    long sessionId = 0;
    // keyed by "<level> <group id>", the organization root uses "-1 0"
    ConcurrentHashMap<String,SchoolContact> countCache= new ConcurrentHashMap<>();
    // keys whose counts are currently being loaded in the background
    ConcurrentHashMap<String,String> loadingKeys= new ConcurrentHashMap<>();
    /**
     * Blocks the screen while the first count load or a group checkbox write runs; it cannot be
     * cancelled by back or an outside touch.
     */
    ContentDialog loadingDialog;

    /**
     * Builds the row list, prepares the dialog and handler, then immediately starts filling
     * countCache for every group row in the background. The dialog is shown before the task starts
     * and is dismissed only in its onPostExecute.
     */
    public ChooseOrgGroupMembersFromInternalAdapter(Context context, List<SchoolContact> items, String orgId, boolean isOrgMode,
                                                    int userType, long sessionId) {
        this.context = context;

        // With a non-empty input, a synthetic expanded root row is put in front of it, with the
        // input rows also added as its children. For example, two school rows become three display
        // rows: the root at position 0, then the two schools.
        if(items.size() > 0){
            String headerName = context.getString(R.string.emergency_str299);
            SchoolContact adapterItem = new SchoolContact(headerName);
            adapterItem.setLevel(-1);
            adapterItem.setDepartment(true);
            adapterItem.setExpanded(true);
            adapterItem.setRootItem(true);
            adapterItem.setWholeOrganization(true);
            adapterItem.getChildren().addAll(items);

            // A new list is built here, so rows added or removed later by expand and collapse do
            // not touch the caller's list; in the empty case below, the caller's list object
            // itself is used.
            this.items = new ArrayList<>();
            this.items.add(adapterItem);
            this.items.addAll(items);
        }else {
            this.items = items;
        }

        this.orgId = orgId;
        this.isOrgMode = isOrgMode;
        this.userType = userType;
        this.sessionId= sessionId;
        contactDao = new ContactDao();
        loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Created on the constructing thread, so messages are handled on that thread's looper,
        // normally the UI thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            if (context != null) {
                                notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Shown before execute so the user cannot interact until the first round of counts is
        // cached.
        loadingDialog.show();
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                // Selection type passed to ContactDao: 4 outside organization mode; in
                // organization mode 5 when userType is 1, otherwise 6. For example, isOrgMode true
                // and userType 2 gives 6. The same mapping is repeated in every method below.
                int myType=4;
                if (isOrgMode) {
                    if(userType == 1){
                        myType=5;
                    }else {
                        myType=6;
                    }
                }

                loadCounts(myType);
                return null;
            }

            protected void onPostExecute(Void result) {
                // The refresh runs only while the dialog is still showing, which ties the redraw
                // to the dismissal.
                if(loadingDialog != null && loadingDialog.isShowing()
                ) {
                    loadingDialog.dismiss();
                    notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
    /**
     * Toggles one member's selection. The background part writes the opposite of the row's current
     * isChecked flag through ContactDao and invalidates the affected counts. onPostExecute then
     * flips the checkbox image and the flag, so the flag reads the old state during the write. The
     * context parameter shadows the adapter's field.
     */
    public void toggleCheck(SchoolContact contact,ViewHolder holder,Context context,int position){
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    int myType=4;
                    if (isOrgMode) {
                        if(userType == 1){
                            myType=5;
                        }else {
                            myType=6;
                        }
                    }
                    // A checked member is written as deselected (false) and an unchecked one as
                    // selected (true). A null or blank member id skips the write entirely, but the
                    // UI still flips afterwards.
                    if(contact.isChecked()) {
                        if(contact.getMemberId() != null && !contact.getMemberId().trim().equals("")) {
                            contactDao.updateMemberSelection(contact,orgId, contact.getMemberId(),myType,false,countCache);
                        }
                    }else {
                        if(contact.getMemberId() != null && !contact.getMemberId().trim().equals("")) {
                            contactDao.updateMemberSelection(contact,orgId, contact.getMemberId(),myType,true,countCache);
                        }
                    }
                } catch (Exception ex) {

                }
                try {
                    int myType=4;
                    if (isOrgMode) {
                        if(userType == 1){
                            myType=5;
                        }else {
                            myType=6;
                        }
                    }
                    // A change under the root row affects every count, so the whole cache is
                    // rebuilt. Any other row only drops the root entry and its own group's entry
                    // via invalidateCount.
                    if (contact.getLevel() ==-1) {
                        countCache.clear();
                        loadCounts(myType);
                    } else {
                        invalidateCount(contact);
                    }
                } catch (Exception ex) {

                }
                return null;
            }

            protected void onPostExecute(Void result) {
                if(context != null){
                    if(holder != null) {
                        // Flips the checkbox image, its tag and the checked flag together, so the
                        // next click writes the opposite direction.
                        if(contact.isChecked()) {
                            holder.ivChildCheckbox.setVisibility(View.VISIBLE);
                            holder.ivChildCheckbox.setImageResource(R.mipmap.iv_no_checked);
                            holder.ivChildCheckbox.setTag(R.mipmap.iv_no_checked);
                            contact.setChecked(false);
                        }else {
                            holder.ivChildCheckbox.setVisibility(View.VISIBLE);
                            holder.ivChildCheckbox.setImageResource(R.mipmap.iv_checked);
                            holder.ivChildCheckbox.setTag(R.mipmap.iv_checked);
                            contact.setChecked(true);
                        }
                    }

                    // Clearing the whole cache here means every group row bound after
                    // notifyDataSetChanged finds no entry and schedules its own background load
                    // through getView.
                    if(handler != null && countCache != null){
                        countCache.clear();
                        handler.sendEmptyMessageDelayed(2, 250);
                    }

                    try {
                        notifyDataSetChanged();
                    }catch (Exception ex){

                    }
                }

                super.onPostExecute(result);
            }
        }.execute();
    }
    /**
     * Removes cache entries made stale by a selection change so the next bind reloads them. The
     * root row clears everything; any other row removes the root entry "-1 0" and its own entry.
     */
    public void invalidateCount(SchoolContact contact) {

        if (contact.getLevel() == -1) {
            countCache.clear();
            return;
        }
        // The root's entry is always removed, because its total includes every group's selections.
        String orgSuffix = "-1 0";

        countCache.remove(orgSuffix);

        // Level 0 rows are keyed by school id and deeper rows by department id, matching the keys
        // getView and loadCounts use. For example, a level 2 row with department id "17" removes
        // "2 17".
        if (contact.getLevel() == 0) {
            String schKey = contact.getLevel() + " " + contact.getSchoolId();
            countCache.remove(schKey);
        } else {
            String depKey = contact.getLevel() + " " + contact.getDepartmentId();
            countCache.remove(depKey);
        }
    }

    /**
     * Fills countCache for every group row currently in items, querying ContactDao only for keys
     * that have no entry yet. It runs on background threads from the constructor and from both
     * checkbox paths.
     */
    public void loadCounts(int myType){
        List<SchoolContact> visibleDepts = new ArrayList<>();
        try{
            // Copies the group rows first so the query loop works on its own snapshot. An
            // exception during the copy leaves whatever was collected so far.
            for (int i = 0; i < items.size(); i++) {
                SchoolContact c = items.get(i);
                if (c.isDepartment()) visibleDepts.add(c);
            }
        }catch (Exception ex){

        }
        for (int d = 0; d < visibleDepts.size(); d++) {
            SchoolContact dep = visibleDepts.get(d);
            try {
                // Root row: stores the organization-wide check state and selected count under "-1
                // 0". The continue keeps the row from also being handled by the department branch
                // below.
                if(dep.getLevel() == -1 && countCache.get(dep.getLevel() + " " + 0) == null) {
                    String key = dep.getLevel() + " " + 0;
                    int checkState= contactDao.getOrgCheckState(myType,orgId,sessionId);
                    int selectedCount= contactDao.getOrgSelectedCount(myType,orgId,sessionId);
                    SchoolContact existing=new SchoolContact("");
                    existing.setCheckState(checkState);
                    existing.setSelectedCount(selectedCount);
                    countCache.put(key,existing);
                    continue;
                }
                // Level 0 rows query by school id with the flag false and are stored under "0
                // <school id>".
                if(dep.getLevel() == 0 && countCache.get(dep.getLevel() + " " + dep.getSchoolId()) == null) {
                    String schoolKey = "" + dep.getSchoolId();
                    int checkState= contactDao.getGroupCheckState(myType,orgId,dep.getSchoolId(),false,sessionId);
                    int selectedCount= contactDao.getGroupSelectedCount(myType,orgId,dep.getSchoolId(),false,sessionId);
                    SchoolContact existing=new SchoolContact("");
                    existing.setCheckState(checkState);
                    existing.setSelectedCount(selectedCount);
                    countCache.put(dep.getLevel() + " " + schoolKey,existing);
                    continue;
                }
                // Every other group row queries by department id with the flag true and is stored
                // under "<level> <department id>".
                if (countCache.get(dep.getLevel() + " " + dep.getDepartmentId()) == null) {
                    String schoolKey = "" + dep.getDepartmentId();
                    int checkState= contactDao.getGroupCheckState(myType,orgId,dep.getDepartmentId(),true,sessionId);
                    int selectedCount= contactDao.getGroupSelectedCount(myType,orgId,dep.getDepartmentId(),true,sessionId);
                    SchoolContact existing=new SchoolContact("");
                    existing.setCheckState(checkState);
                    existing.setSelectedCount(selectedCount);
                    countCache.put(dep.getLevel() + " " + schoolKey,existing);
                }
            } catch (Exception exception) {
                // A failed row is logged and skipped, so later rows are still loaded and the
                // missing entry is retried on a later bind in getView.
                Logger.log("jdoe","error="+exception.toString());
            }
        }
    }
    

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds a row in one of two layouts: a group row with a check state and count, or a member row
     * with a single checkbox. It also installs the click handlers that expand, collapse and toggle
     * selections.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Standard holder reuse: views are looked up once per inflated row and fetched from the
        // tag on recycle. Every branch below must therefore reset each view it changes, or a
        // recycled row keeps stale state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_by_contact_adapter_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivChildCheckbox = (ImageView) convertView.findViewById(R.id.iv_child_checkbox);
            holder.departCheckbox = (ImageView) convertView.findViewById(R.id.depart_checkbox);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.layItem = (RelativeLayout) convertView.findViewById(R.id.lay_item);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tvDescript = (TextView) convertView.findViewById(R.id.tv_descript);
            holder.childLay = (RelativeLayout) convertView.findViewById(R.id.child_lay);
            holder.tvChild = (TextView) convertView.findViewById(R.id.tv_child);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SchoolContact contact = items.get(position);
        // Check state taken from the cache for group rows; 0 is used until the entry is loaded,
        // which shows the box unchecked and enabled.
        int needCheckboxSelect=0;
        if(contact.isDepartment()) {
            int myType=4;
            if (isOrgMode) {
                if(userType == 1){
                    myType=5;
                }else {
                    myType=6;
                }
            }

            // Root row: reads the "-1 0" entry, or schedules a background load if the entry is
            // missing and not already loading.
            if (contact.getLevel() == -1) {
                int tempCount=0;
                int tempSubCount=0;
                SchoolContact schoolContactData=null;
                if(contact.isDepartment()) {
                    schoolContactData = countCache.get(contact.getLevel() + " " + 0);
                }
                if(schoolContactData != null){
                    tempCount=schoolContactData.getCheckState();
                    tempSubCount=schoolContactData.getSelectedCount();
                    needCheckboxSelect=tempCount;
                }else {
                    // The marker is set before the task starts, so rebinding this row while the
                    // query runs does not start a second task for the same key.
                    if(loadingKeys.get(contact.getLevel() + " " + 0) == null) {
                        loadingKeys.put(contact.getLevel() + " " + 0, "");
                        final int countType = myType;
                        new AsyncTask<SchoolContact, Void, Void>() {
                            boolean failed;

                            protected Void doInBackground(SchoolContact... params) {
                                try {
                                    SchoolContact contact = params[0];
                                    if (contact == null) return null;

                                    int shownCount=0;
                                    // The Activity cast requires the context to be an Activity;
                                    // any other context throws, and the catch turns that into a
                                    // failed load that releases the key.
                                    if(context != null && !((Activity)context).isFinishing()) {
                                        shownCount = contactDao.getOrgCheckState(countType,orgId,sessionId);
                                        int selectedCount= contactDao.getOrgSelectedCount(countType,orgId,sessionId);
                                        SchoolContact existing=new SchoolContact("");
                                        existing.setSelectedCount(selectedCount);
                                        existing.setCheckState(shownCount);
                                        countCache.put(contact.getLevel() + " " + 0,existing);
                                        loadingKeys.remove(contact.getLevel() + " " + 0);
                                    }
                                } catch (Exception ex) {
                                    failed = true;
                                    loadingKeys.remove(params[0].getLevel() + " " + 0);
                                }
                                return null;
                            }

                            protected void onPostExecute(Void result) {
                                // The refresh re-runs getView, which now reads the stored entry
                                // instead of scheduling a load. A failed load is retried on the
                                // next bind, not by a refresh here, which would retry it at once.
                                if (!failed) {
                                    notifyDataSetChanged();
                                }
                                super.onPostExecute(result);
                            }
                        }.execute(contact);
                    }
                }

                // Resets every view this layout uses, because the holder may come from a member
                // row that hid or changed them.
                holder.childLay.setVisibility(View.GONE);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.departCheckbox.setVisibility(View.VISIBLE);
                holder.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_no_checked);
                // Check state 2 hides and disables the group checkbox; any other value leaves it
                // clickable.
                if(tempCount != 2){
                    holder.departCheckbox.setEnabled(true);
                }else{
                    holder.departCheckbox.setEnabled(false);
                    holder.departCheckbox.setVisibility(View.INVISIBLE);
                }
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText("");
                // A count of zero or less shows empty text instead of "0".
                if(tempSubCount > 0) {
                    holder.tvCount.setText(""+tempSubCount);
                }else {
                    holder.tvCount.setText("");
                }
            }else if (contact.getLevel() == 0) {
                int tempCount=0;
                int tempSubCount=0;
                SchoolContact schoolContactData=null;
                if(contact.isDepartment()) {
                    schoolContactData = countCache.get(contact.getLevel() + " " + contact.getSchoolId());
                }
                if(schoolContactData != null){
                    tempCount=schoolContactData.getCheckState();
                    tempSubCount=schoolContactData.getSelectedCount();
                    needCheckboxSelect=tempCount;
                }else {
                    // Marks the key as loading, as for the root row, so repeated binds while the
                    // query runs start no duplicate task.
                    if(loadingKeys.get(contact.getLevel() + " " + contact.getSchoolId()) == null) {
                        loadingKeys.put(contact.getLevel() + " " + contact.getSchoolId(), "");
                        final int countType = myType;
                        new AsyncTask<SchoolContact, Void, Void>() {
                            boolean failed;

                            protected Void doInBackground(SchoolContact... params) {
                                try {
                                    SchoolContact contact = params[0];
                                    if (contact == null) return null;

                                    int shownCount=0;
                                    if(context != null && !((Activity)context).isFinishing()) {
                                        shownCount = contactDao.getGroupCheckState(countType,orgId,contact.getSchoolId(),false,sessionId);
                                        int selectedCount= contactDao.getGroupSelectedCount(countType,orgId,contact.getSchoolId(),false,sessionId);
                                        SchoolContact existing=new SchoolContact("");
                                        existing.setSelectedCount(selectedCount);
                                        existing.setCheckState(shownCount);
                                        countCache.put(contact.getLevel() + " " + contact.getSchoolId(),existing);
                                        loadingKeys.remove(contact.getLevel() + " " + contact.getSchoolId());
                                    }
                                } catch (Exception ex) {
                                    failed = true;
                                    loadingKeys.remove(params[0].getLevel() + " " + params[0].getSchoolId());
                                }
                                return null;
                            }

                            protected void onPostExecute(Void result) {
                                if (!failed) {
                                    notifyDataSetChanged();
                                }
                                super.onPostExecute(result);
                            }
                        }.execute(contact);
                    }
                }

                holder.childLay.setVisibility(View.GONE);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.departCheckbox.setVisibility(View.VISIBLE);
                holder.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_no_checked);
                if(tempCount != 2){
                    holder.departCheckbox.setEnabled(true);
                }else{
                    holder.departCheckbox.setEnabled(false);
                    holder.departCheckbox.setVisibility(View.INVISIBLE);
                }
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText("");
                if(tempSubCount > 0) {
                    holder.tvCount.setText(""+tempSubCount);
                }else {
                    holder.tvCount.setText("");
                }
            } else {
                int tempCount=0;
                int tempSubCount=0;
                SchoolContact schoolContactData=null;
                if(contact.isDepartment()) {
                    schoolContactData = countCache.get(contact.getLevel() + " " + contact.getDepartmentId());
                }
                if(schoolContactData != null){
                    tempCount=schoolContactData.getCheckState();
                    tempSubCount=schoolContactData.getSelectedCount();
                    needCheckboxSelect=tempCount;
                }else {
                    // Marks the key as loading so repeated binds start no duplicate task; a failed
                    // load removes the marker so the next bind retries.
                    if(loadingKeys.get(contact.getLevel() + " " + contact.getDepartmentId()) == null) {
                        loadingKeys.put(contact.getLevel() + " " + contact.getDepartmentId(), "");
                        final int countType = myType;
                        new AsyncTask<SchoolContact, Void, Void>() {
                            boolean failed;

                            protected Void doInBackground(SchoolContact... params) {
                                try {
                                    SchoolContact contact = params[0];
                                    if (contact == null) return null;

                                    int shownCount=0;
                                    if(context != null && !((Activity)context).isFinishing()) {
                                        shownCount = contactDao.getGroupCheckState(countType,orgId,contact.getDepartmentId(),true,sessionId);
                                        int selectedCount= contactDao.getGroupSelectedCount(countType,orgId,contact.getDepartmentId(),true,sessionId);
                                        SchoolContact existing=new SchoolContact("");
                                        existing.setSelectedCount(selectedCount);
                                        existing.setCheckState(shownCount);
                                        countCache.put(contact.getLevel() + " " + contact.getDepartmentId(),existing);
                                        loadingKeys.remove(contact.getLevel() + " " + contact.getDepartmentId());
                                    }
                                } catch (Exception ex) {
                                    failed = true;
                                    loadingKeys.remove(params[0].getLevel() + " " + params[0].getDepartmentId());
                                }
                                return null;
                            }

                            protected void onPostExecute(Void result) {
                                if (!failed) {
                                    notifyDataSetChanged();
                                }
                                super.onPostExecute(result);
                            }
                        }.execute(contact);
                    }
                }

                holder.childLay.setVisibility(View.GONE);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.departCheckbox.setVisibility(View.VISIBLE);
                holder.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_no_checked);
                if(tempCount != 2){
                    holder.departCheckbox.setEnabled(true);
                }else{
                    holder.departCheckbox.setEnabled(false);
                    holder.departCheckbox.setVisibility(View.INVISIBLE);
                }
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText("");
                if(tempSubCount > 0) {
                    holder.tvCount.setText(""+tempSubCount);
                }else {
                    holder.tvCount.setText("");
                }
            }
        }else {
            holder.tvDescript.setVisibility(View.GONE);
            holder.ivChildCheckbox.setVisibility(View.GONE);
            holder.childLay.setVisibility(View.VISIBLE);
            holder.childLay.setEnabled(true);
            holder.tvName.setVisibility(View.GONE);
            holder.departCheckbox.setVisibility(View.GONE);
            holder.departCheckbox.setEnabled(true);
            holder.ivIcon.setVisibility(View.INVISIBLE);
            holder.tvCount.setVisibility(View.GONE);
            holder.ivChildCheckbox.setImageResource(R.mipmap.iv_no_checked);
            holder.ivChildCheckbox.setTag(R.mipmap.iv_no_checked);
            holder.tvChild.setTextColor(context.getResources().getColor(R.color.black));
        }


        // Top and bottom padding reuse the left and right dimensions.
        int leftPader = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        int rightPader = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        int topPader = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        int bottomPader = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        int widthPader = (int) context.getResources().getDimension(R.dimen.check_icon_width);
        // Rows at level 0 or above the root get only the base padding.
        if (contact.getLevel() <= 0) {
            holder.layItem.setPadding(leftPader, topPader, rightPader, bottomPader);
        } else if(contact.isDepartment()){
            // Group rows indent one check-icon width per level; a level 2 group row gets left
            // padding plus twice the icon width.
            holder.layItem.setPadding(leftPader + widthPader * contact.getLevel(), topPader, rightPader, bottomPader);
        }else {
            if (contact.getLevel() >= 1) {
                // Member rows reach the same indent as a group row at their level: left plus width
                // plus width times (level minus 1), so level 2 gives left plus twice the width.
                holder.layItem.setPadding(leftPader + widthPader + widthPader * (contact.getLevel() - 1), topPader, rightPader, bottomPader);
            } else {
                holder.layItem.setPadding(leftPader + widthPader + widthPader * contact.getLevel(), topPader, rightPader, bottomPader);
            }
        }

        holder.tvName.setText(contact.getName());
        holder.tvChild.setText(contact.getName());
        // The open or closed icon follows the row's expanded flag; member rows keep whatever image
        // the icon view already had, but it is made invisible for them above.
        if (contact.isDepartment() && contact.isExpanded() == false) {
            holder.ivIcon.setImageResource(R.mipmap.close_icon);
            holder.ivIcon.setEnabled(false);
        } else if (contact.isDepartment() && contact.isExpanded() == true) {
            holder.ivIcon.setImageResource(R.mipmap.open_icon);
            holder.ivIcon.setEnabled(false);
        }

        // Member rows reset the checked flag and read the current selection straight from
        // ContactDao on this thread during every bind. The flag is therefore accurate when the row
        // is clicked.
        if(contact.isDepartment() == false){
            contact.setChecked(false);
            boolean check = false;
            if (contactDao != null) {
                int myType=4;
                if (isOrgMode) {
                    if(userType == 1){
                        myType=5;
                    }else {
                        myType=6;
                    }
                }
                // The member id must be non-null for the organization-number comparison below,
                // which calls equals on it.
                check=contactDao.isOrganizationMemberInGroupWithRole(contact.getMemberId(), orgId,myType);
            }
            if (check) {
                holder.ivChildCheckbox.setVisibility(View.VISIBLE);
                holder.ivChildCheckbox.setImageResource(R.mipmap.iv_checked);
                holder.ivChildCheckbox.setTag(R.mipmap.iv_checked);
                contact.setChecked(true);
            } else {
                holder.ivChildCheckbox.setVisibility(View.VISIBLE);
                holder.ivChildCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.ivChildCheckbox.setTag(R.mipmap.iv_no_checked);
            }

            // The row whose member id equals the organization's short number as text cannot be
            // toggled: its checkbox is hidden, its text greyed, a description shown and the click
            // area disabled.
            if (contact.getMemberId().equals(Constants.organizationShortNum + "")) {
                holder.ivChildCheckbox.setVisibility(View.GONE);
                holder.tvDescript.setVisibility(View.VISIBLE);
                holder.tvChild.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                holder.tvDescript.setText(R.string.emergency_str262);
                holder.childLay.setEnabled(false);
            }
        }else {
            // Group rows rebuild the checked flag from the cached check state on each bind: 2
            // hides the box, 1 shows it checked and sets the flag, anything else shows it
            // unchecked.
            contact.setChecked(false);
            if (needCheckboxSelect==2) {
                holder.departCheckbox.setEnabled(false);
                holder.departCheckbox.setVisibility(View.INVISIBLE);
            }else if (needCheckboxSelect==1) {
                holder.departCheckbox.setVisibility(View.VISIBLE);
                holder.departCheckbox.setImageResource(R.mipmap.iv_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_checked);
                contact.setChecked(true);
            } else {
                holder.departCheckbox.setVisibility(View.VISIBLE);
                holder.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_no_checked);
            }
        }

        // A final copy so the click listeners below can reach this row's views.
        final ViewHolder holderRef=holder;
        // Expands or collapses group rows on click; clicks on member rows do nothing here.
        holder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.isDepartment() == true) {
                    if (contact.isExpanded()) {
                        contact.setExpanded(false);
                        // collapse: drop every following row nested deeper than this one
                        for (int i = position + 1; i < items.size(); ) {
                            // The index is not advanced because each removal shifts the next row
                            // into position i. For example, collapsing a level 0 row followed by
                            // levels 1, 2, 1, 0 removes three rows and stops at the level 0 row.
                            if (contact.getLevel() < items.get(i).getLevel()) {
                                items.get(i).setExpanded(false);
                                items.remove(i);
                            } else {
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        // Expanding queries ContactDao on this thread and inserts the children
                        // right after the row. The root loads schools through getSchools(0); other
                        // rows load the next level of departments under their school or department
                        // id.
                        contact.setExpanded(true);
                        List<SchoolContact> tempList = new ArrayList<SchoolContact>();
                        if(contact.getLevel() == -1){
                            ContactDao depDao=new ContactDao();
                            tempList=depDao.getSchools(0);
                        }else {
                            String tempGroup="";
                            if (contact.getLevel() == 0) {
                                tempGroup = contact.getSchoolId();
                            } else {
                                tempGroup = contact.getDepartmentId();
                            }
                            ContactDao depDao=new ContactDao();
                            tempList=depDao.getDepartments(tempGroup,contact.getLevel()+1,0);
                        }
                        items.addAll(position + 1, tempList);
                        notifyDataSetChanged();
                    }
                }
            }
        });
        // Writes a whole group's selection, organization, school or department, in the direction
        // opposite to the row's current checked flag. It then invalidates counts and flips the box
        // when done.
        holder.departCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    int tempNumber = ((Integer) v.getTag()).intValue();
                }catch (Exception ex){

                }
                // The dialog stays up until onPostExecute, blocking further clicks while the write
                // runs.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }

                // Returns the group's selected count after a select, used for the count label. A
                // deselect leaves the result at 0, so the label is cleared.
                new AsyncTask<Void, Integer, Integer>() {
                    protected Integer doInBackground(Void... params) {
                        Integer result =0;
                        try {
                            int myType=4;
                            if (isOrgMode) {
                                if(userType == 1){
                                    myType=5;
                                }else {
                                    myType=6;
                                }
                            }
                            // Root row: selects or deselects the whole organization, then reads
                            // the organization-wide selected count after a select.
                            if (contact.getLevel() == -1) {
                                if (contact.isChecked()) {
                                    contactDao.updateOrgSelection(orgId,myType,false,sessionId);
                                } else {
                                    contactDao.updateOrgSelection(orgId,myType,true,sessionId);
                                    result =0;
                                    if (contactDao != null) {
                                        result = contactDao.getOrgSelectedCount(myType,orgId,sessionId);
                                    }
                                }
                            } else if(contact.getLevel() == 0) {
                                // Level 0 row: updates the group by school id, with the trailing
                                // flag true in the update call. Blank or null school ids skip the
                                // write.
                                if (contact.isChecked()) {
                                    if(contact.getSchoolId() != null && !contact.getSchoolId().trim().equals("")) {
                                        contactDao.updateGroupSelection(orgId,contact.getSchoolId(),myType,false,true,sessionId,countCache);
                                    }
                                } else {
                                    if(contact.getSchoolId() != null && !contact.getSchoolId().trim().equals("")) {
                                        contactDao.updateGroupSelection(orgId,contact.getSchoolId(),myType,true,true,sessionId,countCache);
                                        result =0;
                                        if (contactDao != null) {
                                            if(contact.getLevel() == 0){
                                                result = contactDao.getGroupSelectedCount(myType,orgId,contact.getSchoolId(),false,sessionId);
                                            }else {
                                                result = contactDao.getGroupSelectedCount(myType,orgId,contact.getDepartmentId(),true,sessionId);
                                            }
                                        }
                                    }
                                }
                            } else{
                                // Deeper row: updates by department id, with that flag false.
                                if (contact.isChecked()) {
                                    if(contact.getSchoolId() != null && !contact.getSchoolId().trim().equals("")) {
                                        contactDao.updateGroupSelection(orgId,contact.getDepartmentId(),myType,false,false,sessionId,countCache);
                                    }
                                } else {
                                    if(contact.getSchoolId() != null && !contact.getSchoolId().trim().equals("")) {
                                        contactDao.updateGroupSelection(orgId,contact.getDepartmentId(),myType,true,false,sessionId,countCache);
                                        result =0;
                                        if (contactDao != null) {
                                            if(contact.getLevel() == 0){
                                                result = contactDao.getGroupSelectedCount(myType,orgId,contact.getSchoolId(),false,sessionId);
                                            }else {
                                                result = contactDao.getGroupSelectedCount(myType,orgId,contact.getDepartmentId(),true,sessionId);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Logger.log("jdoe", "error=" + ex.toString());
                        }
                        // Same invalidation rule as toggleCheck: the root rebuilds the whole
                        // cache, and other rows drop only the root entry and their own entry.
                        try {
                            int myType=4;
                            if (isOrgMode) {
                                if(userType == 1){
                                    myType=5;
                                }else {
                                    myType=6;
                                }
                            }
                            if (contact.getLevel() ==-1) {
                                countCache.clear();
                                loadCounts(myType);
                            } else {
                                invalidateCount(contact);
                            }
                        } catch (Exception ex) {

                        }
                        return result;
                    }

                    // The box, checked flag and count label change only if the dialog is still
                    // showing when the task ends.
                    protected void onPostExecute(Integer result) {
                        if(loadingDialog != null && loadingDialog.isShowing() && context != null) {
                            loadingDialog.dismiss();
                            try {
                                // The flag is flipped only now, after the write, so during the
                                // write it still held the state that chose the direction.
                                if(contact.isChecked()) {
                                    holderRef.departCheckbox.setVisibility(View.VISIBLE);
                                    holderRef.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
                                    holderRef.departCheckbox.setTag(R.mipmap.iv_no_checked);
                                    contact.setChecked(false);
                                }else {
                                    holderRef.departCheckbox.setVisibility(View.VISIBLE);
                                    holderRef.departCheckbox.setImageResource(R.mipmap.iv_checked);
                                    holderRef.departCheckbox.setTag(R.mipmap.iv_checked);
                                    contact.setChecked(true);
                                }

                                holderRef.tvCount.setVisibility(View.VISIBLE);
                                holderRef.tvCount.setText("");
                                // Shows the count returned from the background; the refresh below
                                // may rebind the row from the cache and replace this text.
                                if(result > 0) {
                                    holderRef.tvCount.setText(""+result);
                                }else {
                                    holderRef.tvCount.setText("");
                                }
                                if(handler != null && countCache != null){
                                    handler.sendEmptyMessageDelayed(2, 250);
                                }

                                notifyDataSetChanged();
                            }catch (Exception ex){

                            }
                        }
                        super.onPostExecute(result);
                    }
                }.execute();

            }
        });
        // Member rows toggle their own selection through toggleCheck, which flips the checkbox
        // when its write finishes.
        holder.childLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCheck(contact,holderRef,context,position);
            }
        });
        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row; getView stores it in the row's tag and
     * reads it back when the row is recycled.
     */
    public class ViewHolder {
        RelativeLayout layItem;
        TextView tvName;
        TextView tvCount;
        ImageView ivChildCheckbox;
        TextView tvDescript;
        RelativeLayout childLay;
        TextView tvChild;
        ImageView departCheckbox;
        ImageView ivIcon;

        ViewHolder() {}
    }
}
