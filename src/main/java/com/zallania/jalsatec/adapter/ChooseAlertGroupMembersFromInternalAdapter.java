/*
 * Displays contacts as an expandable tree of groups and members, where the user checks single
 * members or whole groups under one orgId with selection type 3. The constructor puts a root row
 * in front, shows a loading dialog and fills countCache in the background through loadCounts.
 * getView reads each group row's cached check state and selected count. When that entry is missing
 * and its key is not in loadingKeys, getView starts a background DAO lookup and redraws when it
 * finishes. Taps expand a group by inserting ContactDao children after it or collapse it by
 * removing deeper rows, and checkbox taps write through ContactDao, refresh countCache and flip
 * isSelected on the main thread.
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

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.dialog.ContentDialog;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChooseAlertGroupMembersFromInternalAdapter extends BaseAdapter {
    /**
     * Rows in display order, each group followed by whatever descendants are currently expanded
     * under it, with getLevel() giving the depth. Expanding and collapsing insert into and remove
     * from this list directly, and loadCounts reads it from background threads.
     */
    List<SchoolContact> items = new ArrayList<>();
    Context context;
    ContactDao contactDao;
    /**
     * Passed to every ContactDao query and update made by this adapter, so all counts and
     * selections are scoped to this one organisation id.
     */
    String orgId = "";
    /**
     * Shown while the first counts load and while a group checkbox update runs. It is made
     * non-cancelable below, so the user cannot dismiss it and must wait for onPostExecute to close
     * it.
     */
    ContentDialog loadingDialog;
    // Cached check state and member count per group row, keyed by "level id".
    ConcurrentHashMap<String, SchoolContact> countCache = new ConcurrentHashMap<>();
    /**
     * Created in the constructor. Its handleMessage redraws the list only for message code 1 and
     * passes every message on to the superclass.
     */
    Handler handler;
    // Keys whose counts are currently being loaded in the background.
    ConcurrentHashMap<String,String> loadingKeys =  new ConcurrentHashMap<>();

    /**
     * A non-empty list gets one extra row in front, built from a string resource with getLevel() set to
     * -1, whose getChildren() list holds every original item. An empty list is kept as passed, so later
     * inserts change the caller's list.
     */
    public ChooseAlertGroupMembersFromInternalAdapter(Context context, List<SchoolContact> items, String orgId) {
        // The context inflates rows, reads resources and dimensions, and is cast to Activity
        // inside getView's background tasks, so it has to be an Activity.
        this.context = context;

        // The root row is added only when there is at least one item; with an empty list the
        // adapter shows no rows at all.
        if (items.size() > 0) {
            String strDepart = context.getString(R.string.emergency_str299);
            SchoolContact departContact = new SchoolContact(strDepart);
            departContact.setLevel(-1);
            departContact.setDirectory(true);

            departContact.setExpanded(true);
            departContact.setSelectable(true);
            departContact.setHeader(true);
            departContact.getChildren().addAll(items);

            // A new list is built here, so expanding and collapsing rows changes only this
            // adapter's list and not the caller's. The rows after the root are still the same
            // SchoolContact objects the caller passed.
            this.items = new ArrayList<>();
            this.items.add(departContact);
            this.items.addAll(items);
        }
        else
            this.items = items;

        this.orgId = orgId;
        contactDao = new ContactDao();
        loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The no-argument Handler constructor binds to the Looper of the thread running this
        // constructor, so the adapter has to be created on a thread that has one, such as the main
        // thread.
        handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        // notifyDataSetChanged is only called while a context is held, and any
                        // exception it throws is ignored so a failed redraw cannot crash the
                        // handler.
                        if (ChooseAlertGroupMembersFromInternalAdapter.this.context != null) {
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
                super.handleMessage(msg);
            }
        };

        // The dialog is shown before the task starts, so it covers the first count load. Rows
        // bound in the meantime may still start their own lookups from getView.
        loadingDialog.show();

        // loadCounts runs the DAO queries for alert type 3 on a worker thread, and onPostExecute
        // then runs on the main thread, where the dialog can be closed and the list redrawn.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadCounts(3);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dismiss and the redraw happen only if the dialog is still showing. If
                // another task has already dismissed it, this task's redraw is skipped.
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                    notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }


    /**
     * Runs when a member row is tapped. The selection is written to the DAO on a worker thread and
     * cached counts are refreshed there. Then, on the main thread, the row icon and isSelected are
     * flipped and the list is redrawn.
     */
    public void toggleSelect(SchoolContact contact, ViewHolder holder, Context context, int position){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // isSelected() is read before the toggle: true writes false through updateMemberSelection, and otherwise updateMemberSelection
                    // writes true. Nothing is written when getContactNumber() is null or blank.
                    if(contact.isSelected() && contact.getContactNumber() != null && !contact.getContactNumber().trim().equals(""))
                        contactDao.updateMemberSelection(contact, orgId, contact.getContactNumber(), 3, false, countCache);
                    else if(contact.getContactNumber() != null && !contact.getContactNumber().trim().equals(""))
                        contactDao.updateMemberSelection(contact, orgId, contact.getContactNumber(), 3, true, countCache);
                }
                catch (Exception e){
                }

                // Once the write is done, stale counts are dropped. The root row clears the whole
                // cache and reloads it at once on this worker thread. Any other row only evicts
                // its own entries, which getView then reloads lazily the next time it binds those
                // rows.
                try {
                    if (contact.getLevel() == -1) {
                        countCache.clear();
                        loadCounts(3);
                    }
                    else {
                        evictCache(contact);
                    }
                }
                catch (Exception e){
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // This context is the method parameter, not the adapter field. When it is null,
                // the holder, isSelected and the redraw are all left unchanged.
                if(context != null) {
                    if(holder != null) {
                        // The icon is set opposite to isSelected() as it stood before the toggle, and then
                        // setSelected gets the new value.
                        if (contact.isSelected()) {
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.checkView.setImageResource(R.mipmap.iv_no_checked);
                            holder.checkView.setTag(R.mipmap.iv_no_checked);
                            contact.setSelected(false);
                        } else {
                            holder.checkView.setVisibility(View.VISIBLE);

                            holder.checkView.setImageResource(R.mipmap.iv_checked);
                            holder.checkView.setTag(R.mipmap.iv_checked);
                            contact.setSelected(true);
                        }
                    }
                    if(handler != null && countCache != null) {
                        handler.sendEmptyMessageDelayed(2, 250);
                    }
                    // Redrawing rebinds every visible row, so group rows read the refreshed
                    // countCache and member rows ask the DAO again for their selection state.
                    try {
                        notifyDataSetChanged();
                    }
                    catch (Exception e){
                    }
                }

                super.onPostExecute(unused);
            }
        }.execute();
    }

    // Drops the cached root entry and the contact's own group entry so they
    // are loaded again; a root-level contact clears the whole cache.
    public void evictCache(SchoolContact contact) {
        if (contact.getLevel() == -1) {
            countCache.clear();
            return;
        }

        // The "-1 0" root entry is always dropped, because a change in any group affects the root
        // totals. For example, a contact with getLevel() 2 and getGroupCode() "abc" removes "-1 0" and "2 abc".
        countCache.remove("-1 0");

        if (contact.getLevel() == 0) {
            countCache.remove(contact.getLevel() + " " + contact.getDepartmentCode());
        } else {
            countCache.remove(contact.getLevel() + " " + contact.getGroupCode());
        }
    }

    /**
     * Fills countCache for each directory row now in items that has no entry yet; entries already
     * present are kept, so a refresh needs a clear or evictCache first. The DAO queries run
     * synchronously, so callers run this on a worker thread. Each row's lookup has its own try, so
     * one failing query does not stop the rows after it.
     */
    public void loadCounts(int alertType) {
        List<SchoolContact> arr = new ArrayList<>();
        // Directory rows are first copied into arr, so the query loop works over its own list. An
        // exception while reading items leaves arr holding only the rows collected before it.
        try {
            for (int i = 0; i < items.size(); i++) {
                SchoolContact contact = items.get(i);
                if (contact.isDirectory()) {
                    arr.add(contact);
                }
            }
        }
        catch(Exception e){
        }

        // Key scheme: "-1 0" for the root row, "0 " + getDepartmentCode() for level 0, and getLevel() + " " + getGroupCode() for
        // deeper levels. Level 0 queries pass false and deeper levels pass true, matching getView
        // and evictCache.
        for(int i = 0; i < arr.size(); i ++) {
            SchoolContact contact = arr.get(i);
            try {
                // The root row is counted across the whole organisation with getOrgCheckState and
                // getOrgSelectedCount, and its key is always "-1 0" whatever the row's codes are.
                if (contact.getLevel() == -1 && countCache.get(contact.getLevel() + " 0") == null) {
                    int departCount = contactDao.getOrgCheckState(alertType, orgId, 0);
                    int childCount = contactDao.getOrgSelectedCount(alertType, orgId, 0);
                    // A placeholder SchoolContact with an empty name only carries the check state
                    // and child count that getView reads back from the cache.
                    SchoolContact contactNew = new SchoolContact("");
                    contactNew.setCheckState(departCount);
                    contactNew.setChildCount(childCount);
                    countCache.put(contact.getLevel() + " 0", contactNew);
                } else if (contact.getLevel() == 0 && countCache.get(contact.getLevel() + " " + contact.getDepartmentCode()) == null) {
                    // For example, a level 0 row whose getDepartmentCode() is "D1" is stored under
                    // the key "0 D1", the same key getView and evictCache build for it.
                    String key = "" + contact.getDepartmentCode();
                    int departCount = contactDao.getGroupCheckState(alertType, orgId, contact.getDepartmentCode(), false, 0);
                    int childCount = contactDao.getGroupSelectedCount(alertType, orgId, contact.getDepartmentCode(), false, 0);
                    SchoolContact contactNew = new SchoolContact("");
                    contactNew.setCheckState(departCount);
                    contactNew.setChildCount(childCount);
                    countCache.put(contact.getLevel() + " " + key, contactNew);
                } else if (countCache.get(contact.getLevel() + " " + contact.getGroupCode()) == null) {
                    String key = "" + contact.getGroupCode();
                    int departCount = contactDao.getGroupCheckState(alertType, orgId, contact.getGroupCode(), true, 0);
                    int childCount = contactDao.getGroupSelectedCount(alertType, orgId, contact.getGroupCode(), true, 0);
                    SchoolContact contactNew = new SchoolContact("");
                    contactNew.setCheckState(departCount);
                    contactNew.setChildCount(childCount);
                    countCache.put(contact.getLevel() + " " + key, contactNew);
                }
            }
            catch(Exception e){
            }
        }
    }

    @Override
    public int getCount() {
        // The count includes the root row whenever the constructor added one.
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
     * Holds the views of one inflated row. It is stored as the row's tag, so a recycled row reuses
     * the views it found before instead of looking them up again.
     */
    public class ViewHolder {
        TextView nameView;
        ImageView checkView;
        ImageView departCheckView;
        ImageView iconView;
        RelativeLayout itemLayout;
        TextView countView;
        TextView descriptView;
        RelativeLayout childLayout;
        TextView childView;

        ViewHolder() {}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView;
        ViewHolder holder;
        // A null convertView means a new row has to be inflated and its views looked up. Otherwise
        // the recycled row's holder is reused, and every field below is set again, because it may
        // still show another contact's state.
        if (convertView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.add_by_contact_adapter_item, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) contentView.findViewById(R.id.tv_name);
            holder.checkView = (ImageView) contentView.findViewById(R.id.iv_child_checkbox);
            holder.departCheckView = (ImageView) contentView.findViewById(R.id.depart_checkbox);
            holder.iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
            holder.itemLayout = (RelativeLayout) contentView.findViewById(R.id.lay_item);
            holder.countView = contentView.findViewById(R.id.tv_count);
            holder.descriptView = contentView.findViewById(R.id.tv_descript);
            holder.childLayout = contentView.findViewById(R.id.child_lay);
            holder.childView = contentView.findViewById(R.id.tv_child);

            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (ViewHolder) contentView.getTag();
        }

        // contact, holder and position are captured by the click listeners set further down, so
        // each listener acts on the row it was bound with.
        SchoolContact contact = items.get(position);
        // Both stay 0 when no cache entry exists yet, so the count label is blank and the group
        // checkbox shows unchecked until the background load finishes and redraws.
        int departCount = 0;
        int state = 0;
        if (contact.isDirectory()) {
            if (contact.getLevel() == -1) {
                SchoolContact cached = countCache.get(contact.getLevel() + " 0");
                if (cached != null) {
                    state = cached.getCheckState();
                    departCount = cached.getChildCount();
                }
                else if(loadingKeys.get(contact.getLevel() + " 0") == null) {
                    loadingKeys.put(contact.getLevel() + " 0", "");
                    new AsyncTask<SchoolContact, Void, Void>() {

                        @Override
                        protected Void doInBackground(SchoolContact... test) {
                            try {
                                SchoolContact contact = test[0];
                                if (contact != null && context != null) {
                                    // The cast assumes the context is an Activity; the query is
                                    // skipped once that Activity is finishing.
                                    if (((Activity) context).isFinishing()) {
                                        return null;
                                    }
                                    int departCount = contactDao.getOrgCheckState(3, orgId, 0);
                                    int childCount = contactDao.getOrgSelectedCount(3, orgId, 0);
                                    SchoolContact contactNew = new SchoolContact("");
                                    contactNew.setChildCount(childCount);
                                    contactNew.setCheckState(departCount);
                                    countCache.put(contact.getLevel() + " 0", contactNew);
                                    loadingKeys.remove(contact.getLevel() + " 0");
                                }
                            }
                            catch (Exception e){
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            // The redraw binds the row again, and this time it finds the stored
                            // entry in countCache.
                            notifyDataSetChanged();
                            super.onPostExecute(unused);
                        }
                    }.execute(contact);
                }
            } else if (contact.getLevel() == 0) {
                SchoolContact cached = countCache.get(contact.getLevel() + " " + contact.getDepartmentCode());
                if (cached != null) {
                    state = cached.getCheckState();
                    departCount = cached.getChildCount();
                }
                else if(loadingKeys.get(contact.getLevel() + " " + contact.getDepartmentCode()) == null) {
                    loadingKeys.put(contact.getLevel() + " " + contact.getDepartmentCode(), "");
                    new AsyncTask<SchoolContact, Void, Void>() {

                        @Override
                        protected Void doInBackground(SchoolContact... test) {
                            try {
                                SchoolContact contact = test[0];
                                if (contact != null && context != null) {
                                    if (((Activity) context).isFinishing()) {
                                        return null;
                                    }
                                    int departCount = contactDao.getGroupCheckState(3, orgId, contact.getDepartmentCode(), false, 0);
                                    int childCount = contactDao.getGroupSelectedCount(3, orgId, contact.getDepartmentCode(), false, 0);
                                    SchoolContact contactNew = new SchoolContact("");
                                    contactNew.setChildCount(childCount);
                                    contactNew.setCheckState(departCount);
                                    countCache.put(contact.getLevel() + " " + contact.getDepartmentCode(), contactNew);
                                    loadingKeys.remove(contact.getLevel() + " " + contact.getDepartmentCode());
                                }
                            }
                            catch (Exception e){
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            notifyDataSetChanged();
                            super.onPostExecute(unused);
                        }
                    }.execute(contact);
                }
            }
            else {
                SchoolContact cached = countCache.get(contact.getLevel() + " " + contact.getGroupCode());
                if (cached != null) {
                    state = cached.getCheckState();
                    departCount = cached.getChildCount();
                }
                else if(loadingKeys.get(contact.getLevel() + " " + contact.getGroupCode()) == null) {
                    loadingKeys.put(contact.getLevel() + " " + contact.getGroupCode(), "");
                    new AsyncTask<SchoolContact, Void, Void>() {

                        @Override
                        protected Void doInBackground(SchoolContact... test) {
                            try {
                                SchoolContact contact = test[0];
                                if (contact != null && context != null) {
                                    if (((Activity) context).isFinishing()) {
                                        return null;
                                    }
                                    int departCount = contactDao.getGroupCheckState(3, orgId, contact.getGroupCode(), true, 0);
                                    int childCount = contactDao.getGroupSelectedCount(3, orgId, contact.getGroupCode(), true, 0);
                                    SchoolContact contactNew = new SchoolContact("");
                                    contactNew.setChildCount(childCount);
                                    contactNew.setCheckState(departCount);
                                    countCache.put(contact.getLevel() + " " + contact.getGroupCode(), contactNew);
                                    loadingKeys.remove(contact.getLevel() + " " + contact.getGroupCode());
                                }
                            }
                            catch (Exception e){
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            notifyDataSetChanged();
                            super.onPostExecute(unused);
                        }
                    }.execute(contact);
                }
            }
            // A directory row shows the name line and group checkbox and hides the member
            // sub-layout. These views are reset here because the holder may last have shown a
            // member row.
            holder.childLayout.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.departCheckView.setVisibility(View.VISIBLE);
            holder.departCheckView.setImageResource(R.mipmap.iv_no_checked);
            holder.departCheckView.setTag(R.mipmap.iv_no_checked);


            // For state 2 the group checkbox is disabled and made INVISIBLE, so it keeps its space
            // in the layout but cannot be seen or tapped.
            if(state == 2) {
                holder.departCheckView.setEnabled(false);
                holder.departCheckView.setVisibility(View.INVISIBLE);
            }
            else
                holder.departCheckView.setEnabled(true);

            holder.iconView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText("");
            // Only a positive count is shown. For example, a cached count of 5 shows "5", and 0
            // leaves the label blank.
            if (departCount > 0) {
                holder.countView.setText("" + departCount);
            }
            else {
                holder.countView.setText("");
            }
        } else {
            // A member row hides the group-only views, the name line, the count and the group
            // checkbox. Its enabled state and text colour are reset because the recycled holder
            // may have shown the disabled member row before.
            holder.descriptView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);

            holder.childLayout.setVisibility(View.VISIBLE);
            holder.childLayout.setEnabled(true);
            holder.nameView.setVisibility(View.GONE);
            holder.departCheckView.setVisibility(View.GONE);
            holder.departCheckView.setEnabled(true);
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.countView.setVisibility(View.GONE);

            holder.checkView.setImageResource(R.mipmap.iv_no_checked);
            holder.checkView.setTag(R.mipmap.iv_no_checked);
            holder.childView.setTextColor(context.getResources().getColor(R.color.black));
        }

        // getDimension returns pixels as a float, and the int cast drops the fraction. The values
        // are read from resources again on every bind.
        int leftDepartmentPadding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        int rightDepartmentPadding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        int topPadding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        int bottomPadding = (int) context.getResources().getDimension(R.dimen.item_right_padding);

        int leftChildPadding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        int rightChildPadding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        int checkWidth = (int) context.getResources().getDimension(R.dimen.check_icon_width);

        // Rows with getLevel() of 0 or below get no extra indent. A group at getLevel() 2 is indented by 2 *
        // checkWidth. A member at getLevel() 2 gets checkWidth + checkWidth * 1, which is also 2 *
        // checkWidth.
        if (contact.getLevel() <= 0) {
            holder.itemLayout.setPadding(leftDepartmentPadding, topPadding, rightDepartmentPadding, bottomPadding);
        } else {
            if(contact.isDirectory()) {
                holder.itemLayout.setPadding(leftChildPadding + (checkWidth * contact.getLevel()), topPadding, rightChildPadding, bottomPadding);
            }
            else {
                if(contact.getLevel() >= 1 ) {
                    holder.itemLayout.setPadding(leftChildPadding + checkWidth + (checkWidth * (contact.getLevel() - 1)), topPadding, rightChildPadding, bottomPadding);
                }
                else {
                    holder.itemLayout.setPadding(leftChildPadding + (checkWidth ) + (checkWidth * contact.getLevel()), topPadding, rightChildPadding, bottomPadding);
                }
            }
        }
        holder.nameView.setText(contact.getName());
        holder.childView.setText(contact.getName());


        // The open or closed icon follows isExpanded, which the row click listener flips when it
        // expands or collapses the group.
        if (contact.isDirectory() && !contact.isExpanded()) {
            holder.iconView.setImageResource(R.mipmap.close_icon);
            holder.iconView.setEnabled(false);
        } else if (contact.isDirectory() && contact.isExpanded()) {
            holder.iconView.setImageResource(R.mipmap.open_icon);
            holder.iconView.setEnabled(false);
        }

        if (!(contact.isDirectory())) {
            boolean contains = false;

            // setSelected is reset on every bind, so it ends true only when the DAO reports this member for
            // orgId under type 3. The query runs on the main thread for each member row drawn.
            contact.setSelected(false);

            // When contactDao is null, contains stays false and the member is shown unchecked.
            if(contactDao != null)
                contains = contactDao.isOrganizationMemberInGroupWithRole(contact.getContactNumber(), orgId, 3);

            if (contains) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(R.mipmap.iv_checked);
                holder.checkView.setTag(R.mipmap.iv_checked);
                contact.setSelected(true);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(R.mipmap.iv_no_checked);
                holder.checkView.setTag(R.mipmap.iv_no_checked);
            }

            // A member whose getContactNumber() equals BusinessLoginActivity.lastTime is shown greyed, with a
            // note and no checkbox. Its row is disabled, so taps do not toggle it.
            if ((""+BusinessLoginActivity.lastTime).equals(contact.getContactNumber())) {
                holder.checkView.setVisibility(View.GONE);
                holder.descriptView.setVisibility(View.VISIBLE);
                holder.childView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptView.setText(R.string.emergency_str262);
                holder.childLayout.setEnabled(false);
            }
        } else {
            // A group row's isSelected is set again from its cached state on every bind. Only
            // state 1 leaves it true, and that value tells the checkbox listener whether a tap
            // unchecks or checks the whole group.
            contact.setSelected(false);
            if(state == 2) {
                holder.departCheckView.setEnabled(false);
                holder.departCheckView.setVisibility(View.INVISIBLE);
            }
            else if(state == 0) {
                holder.departCheckView.setVisibility(View.VISIBLE);
                holder.departCheckView.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckView.setTag(R.mipmap.iv_no_checked);
            }
            else if(state == 1) {
                holder.departCheckView.setVisibility(View.VISIBLE);
                holder.departCheckView.setImageResource(R.mipmap.iv_checked);
                holder.departCheckView.setTag(R.mipmap.iv_checked);
                contact.setSelected(true);
            }
        }

        // New listeners are set on every bind, so after recycling they act on the contact and
        // position just bound rather than on an earlier row.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact.isDirectory()) {
                    if (contact.isExpanded()) {
                        contact.setExpanded(false);
                        // For example, a level 0 group at position 3 followed by rows at levels 1,
                        // 2, 1 and 0 loses the three deeper rows, and the loop stops at the level
                        // 0 row, which has then moved into position 4.
                        int i = position + 1;
                        // Every following row with a larger getLevel() than this one belongs to the
                        // group and is removed. i is not advanced because each removal shifts the
                        // next row into position i. The loop stops at the first row on the same or
                        // a shallower level.
                        while (i < items.size() ) {
                            if (contact.getLevel() < items.get(i).getLevel()) {
                                items.get(i).setExpanded(false);
                                items.remove(i);
                            } else {
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    }
                    else {
                        contact.setExpanded(true);

                        // Children are loaded synchronously and inserted right after the row. The
                        // root row takes i(0). Other groups take j() for the next level, keyed by
                        // getDepartmentCode() at level 0 and by getGroupCode() deeper.
                        if(contact.getLevel() == -1) {
                            // Root children come from a new ContactDao, queried here on the main
                            // thread inside the click.
                            List<SchoolContact> arr = new ContactDao().getRootContacts(0);
                            items.addAll(position + 1, arr);
                        }
                        else {
                            String uid = "";
                            if(contact.getLevel() == 0) {
                                uid = contact.getDepartmentCode();
                            }
                            else {
                                uid = contact.getGroupCode();
                            }
                            // For example, a level 0 group with department code "D1" loads its
                            // level 1 children with getChildContacts("D1", 1, 0), and they are
                            // inserted from position + 1.
                            List<SchoolContact> arr = new ContactDao().getChildContacts(uid, contact.getLevel() + 1, 0);
                            items.addAll(position + 1, arr);
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        });

        holder.departCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int old = 0;
                // The tag holds the icon resource set at bind time. If it is missing or not an
                // Integer, the cast throws and old stays 0.
                try {
                    old = (int) view.getTag();
                }
                catch (Exception e){
                }

                // The dialog is shown before the worker starts, and the result handler dismisses
                // it only if it is still showing.
                if(loadingDialog != null)
                    loadingDialog.show();
                // Checks or unchecks a whole group off the main thread. The root row goes through
                // updateOrgSelection, and other levels go through updateGroupSelection with getDepartmentCode() at level 0 or getGroupCode() deeper. The count
                // is fetched only when selecting, so unchecking returns 0 and clears the label.
                new AsyncTask<Void, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        int count = 0;
                        try {
                            // For the root, isSelected being true means the whole organisation is
                            // unchecked. Otherwise everything is checked and the organisation-wide
                            // selected count is fetched for the label.
                            if(contact.getLevel() == -1) {
                                if(contact.isSelected())
                                    contactDao.updateOrgSelection(orgId, 3, false, 0);
                                else {
                                    contactDao.updateOrgSelection(orgId, 3, true, 0);
                                    if(contactDao != null)
                                        count = contactDao.getOrgSelectedCount(3, orgId, 0);
                                }
                            } else if (contact.getLevel() == 0) {
                                // Writes are skipped when the department code is null or blank;
                                // count then stays 0, and the icon is still flipped afterwards.
                                if (contact.isSelected() && contact.getDepartmentCode() != null && !contact.getDepartmentCode().trim().equals(""))
                                    contactDao.updateGroupSelection(orgId, contact.getDepartmentCode(), 3, false, true, 0, countCache);
                                else if (contact.getDepartmentCode() != null && !contact.getDepartmentCode().trim().equals(""))
                                {
                                    contactDao.updateGroupSelection(orgId, contact.getDepartmentCode(), 3, true, true, 0, countCache);

                                    if(contactDao != null) {
                                        if(contact.getLevel() == 0)
                                            count = contactDao.getGroupSelectedCount(3, orgId,contact.getDepartmentCode(), false, 0);
                                        else
                                            count = contactDao.getGroupSelectedCount(3, orgId,contact.getGroupCode(), true, 0);
                                    }
                                }
                            }
                            else {
                                if (contact.isSelected() && contact.getGroupCode() != null && !contact.getGroupCode().trim().equals(""))
                                    contactDao.updateGroupSelection(orgId, contact.getGroupCode(), 3, false, false, 0, countCache);
                                else if (contact.getGroupCode() != null && !contact.getGroupCode().trim().equals(""))
                                {
                                    contactDao.updateGroupSelection(orgId, contact.getGroupCode(), 3, true, false, 0, countCache);

                                    if(contactDao != null) {
                                        if (contact.getLevel() == 0)
                                            count = contactDao.getGroupSelectedCount(3, orgId,contact.getDepartmentCode(), false, 0);
                                        else
                                            count = contactDao.getGroupSelectedCount(3, orgId,contact.getGroupCode(), true, 0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.a("jdoe", "update error=" + e.toString());
                        }

                        // The cache is refreshed the same way as in toggleSelect, so the root
                        // rebuilds every entry and other groups are reloaded lazily by getView.
                        try {
                            if (contact.getLevel() == -1) {
                                countCache.clear();
                                loadCounts(3);
                            }
                            else {
                                evictCache(contact);
                            }
                        }
                        catch (Exception e){
                        }

                        return count;
                    }

                    @Override
                    protected void onPostExecute(Integer unused) {
                        // The icon flip, the isSelected change and the count label are applied
                        // only while the dialog is still showing and the adapter's context field
                        // is set.
                        if(loadingDialog != null && loadingDialog.isShowing() && context != null){
                            loadingDialog.dismiss();
                            try {
                                // As with member toggles, the icon is set from isSelected() before the
                                // change, then setSelected is flipped. notifyDataSetChanged follows in case
                                // the holder now shows another row.
                                if (contact.isSelected()) {
                                    holder.departCheckView.setVisibility(View.VISIBLE);
                                    holder.departCheckView.setImageResource(R.mipmap.iv_no_checked);
                                    holder.departCheckView.setTag(R.mipmap.iv_no_checked);
                                    contact.setSelected(false);
                                } else {
                                    holder.departCheckView.setVisibility(View.VISIBLE);
                                    holder.departCheckView.setImageResource(R.mipmap.iv_checked);
                                    holder.departCheckView.setTag(R.mipmap.iv_checked);
                                    contact.setSelected(true);
                                }
                                holder.countView.setVisibility(View.VISIBLE);
                                holder.countView.setText("");
                                // Here unused holds the count returned by doInBackground. For
                                // example, 12 shows "12", and 0, which every uncheck returns,
                                // clears the label.
                                if(unused > 0)
                                    holder.countView.setText(""+unused);
                                else
                                    holder.countView.setText("");
                                if(handler != null && countCache != null) {
                                    handler.sendEmptyMessageDelayed(2, 250);
                                }
                                notifyDataSetChanged();
                            }
                            catch(Exception e){
                            }
                        }

                        super.onPostExecute(unused);
                    }
                }.execute();
            }
        });

        // Tapping the member sub-layout toggles that member through toggleSelect. The disabled
        // lastTime row does not react to taps.
        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelect(contact, holder, context, position);
            }
        });

        // The same view object is returned for a recycled row, now bound to this position's
        // contact.
        return contentView;
    }
}
