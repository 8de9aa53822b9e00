/*
 * Shows a tree of contacts as a flat, expandable list where users tick single contacts or whole
 * directories for a group. The constructor puts a header row above the given rows and loads
 * per-directory check state and selected counts into countCache in the background. getView reads
 * each directory's counts from that cache. On a cache miss it starts one background load per key,
 * tracked in loadingKeys, and that load refreshes the list when it finishes. Clicks expand or
 * collapse directories by editing members in place, or change selections in ContactDao. After each
 * change, removeCountCache or updateListInfo drops or reloads the affected cache entries.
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
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

/**
 * Each row is a SchoolContact; isDirectory() chooses directory binding or contact binding, and
 * getLevel() sets indentation and cache keys. The header row uses level -1.
 */
public class ChooseBasicGroupMembersFromInternalAdapter extends BaseAdapter {
    /**
     * The visible rows in display order. Expanding inserts child rows right after their directory,
     * and collapsing removes all deeper rows that follow it, so a directory's descendants always
     * sit directly below it.
     */
    List<SchoolContact> members = new ArrayList<SchoolContact>();
    ContactDao database;
    /**
     * Passed to every ContactDao selection and count query, together with groupType and syncTime.
     */
    String groupId = "";
    /**
     * getView compares a contact's member type against this value to show it as checked. The value
     * 1 also picks which "unavailable" text is shown.
     */
    int groupType = 1;
    /**
     * Passed unchanged to the org and group check-state and count queries.
     */
    long syncTime = 0;
    boolean selectionFlag = false; //no used

    // cached check state and child count per directory, keyed by "level code"
    ConcurrentHashMap<String, SchoolContact> countCache = new ConcurrentHashMap<String, SchoolContact>();

    // keys whose counts are currently being loaded in the background
    ConcurrentHashMap<String, String> loadingKeys = new ConcurrentHashMap<>();

    /**
     * Caches the child views of one inflated row, stored as the row view's tag, so recycled rows
     * skip findViewById.
     */
    public class ItemHolder {
        TextView nameView;
        ImageView checkView;
        ImageView departCheckView;
        ImageView iconView;
        RelativeLayout childLayout;
        RelativeLayout itemLayout;
        TextView countView;
        TextView descriptView;
        TextView childView;

        ItemHolder() {
        }
    }

    /**
     * Used for inflating rows, reading resources and strings, and, in the background loads,
     * checked with isFinishing after a cast to Activity.
     */
    Context context;
    /**
     * Runs on the thread that builds the adapter. A message with what 1 triggers
     * notifyDataSetChanged.
     */
    Handler handler;
    /**
     * A loading dialog that can't be cancelled. It stays on screen during the first cache fill and
     * during directory selection changes.
     */
    ContentDialog loadingDialog;

    /**
     * datas holds the initial rows and the header row's children. gType, groupId and syncTime
     * scope every database query. The constructor shows the loading dialog at once and fills
     * countCache off the main thread, so it must run on the main thread.
     */
    public ChooseBasicGroupMembersFromInternalAdapter(Context context, List<SchoolContact> datas, int gType, String groupId, long syncTime) {

        this.context = context;
        // With at least one row, a synthetic header at level -1 is put on top. It is already
        // expanded, so the rows below it count as its children.
        if (datas.size() > 0) {

            String headerName = context.getString(R.string.emergency_str299);
            SchoolContact content = new SchoolContact(headerName);

            // Level -1 marks the root. The cache key "-1 0", removeCountCache and the org-wide
            // queries all depend on this value.
            content.setLevel(-1);
            content.setDirectory(true);
            content.setExpanded(true);
            content.setSelectable(true);
            content.setHeader(true);

            // The same row objects are both the header's children and entries in members, so
            // changes through either path affect one object.
            content.getChildren().addAll(datas);

            members = new ArrayList<SchoolContact>();
            members.add(content);
            members.addAll(datas);
        } else {
            // With no rows, members is the caller's list itself, not a copy, and no header is
            // added.
            members = datas;
        }

        this.groupType = gType;
        this.groupId = groupId;
        database = new ContactDao();

        this.syncTime = syncTime;

        loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
        loadingDialog.setCancelable( false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Built with no Looper argument, so it binds to the current thread's Looper. The adapter
        // must therefore be created on a thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 refreshes the list. The null check on context skips the refresh once
                // context is gone, and exceptions from the refresh are swallowed.
                if (msg.what == 1) {
                    try {
                        if (ChooseBasicGroupMembersFromInternalAdapter.this.context != null)
                            notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                super.handleMessage(msg);
            }

        };

        // Shown before the task starts so the user can't interact while the first directory counts
        // load.
        loadingDialog.show();
        // Fills countCache for every directory row, starting at position 0, before the first
        // refresh that uses the cache.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) {
                updateListInfo(0);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The refresh is tied to the dialog still showing. If something else dismissed it
                // first, this task does not call notifyDataSetChanged.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Flips one contact's membership. The database write uses the selection state from before the
     * flip, and the row's check icon and member.isSelected() are flipped afterwards on the main
     * thread. pos is passed to updateListInfo when the member is the root.
     */
    public void toggleMemberChecked(SchoolContact member, ItemHolder holder, Context context, int pos) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... param) {
                try{
                    // Selected rows are removed from the group, and unselected rows are added.
                    // Rows with a null or blank contact number are not written at all, and
                    // database errors are ignored, so the cache invalidation below still runs.
                    if(member.isSelected() && member.getContactNumber() != null && !member.getContactNumber().trim().equals("")) {
                        database.updateMemberSelection(member, groupId, member.getContactNumber(), groupType, false, countCache);
                    } else if(member.getContactNumber() != null && !member.getContactNumber().trim().equals("")) {
                        database.updateMemberSelection(member, groupId, member.getContactNumber(), groupType, true, countCache);
                    }
                }catch(Exception e){}

                // Toggling the root clears and rebuilds every directory count. Any other member
                // invalidates only its own cache entry and the root's, through removeCountCache.
                if (member.getLevel() == -1) {
                    countCache.clear();
                    updateListInfo(pos);
                } else {
                    // For a contact row, getLevel() and the department or group code choose which
                    // cache key removeCountCache drops.
                    removeCountCache(member);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // This runs after doInBackground, so member.isSelected() still holds the state
                // before the toggle. The image, the tag and the flag are flipped together. Blank
                // contact numbers leave the row unchanged, matching the skipped write.
                if (context != null) {
                    if (holder != null) {
                        if(member.isSelected() && member.getContactNumber() != null && !member.getContactNumber().trim().equals("")) {
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.checkView.setImageResource(R.mipmap.iv_no_checked);
                            holder.checkView.setTag(R.mipmap.iv_no_checked);
                            // The flag flips only here, after the write, so a second tap before
                            // this point would send the same write again.
                            member.setSelected(false);
                        } else if(member.getContactNumber() != null && !member.getContactNumber().trim().equals("")){
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.checkView.setImageResource(R.mipmap.iv_checked);
                            holder.checkView.setTag(R.mipmap.iv_checked);
                            member.setSelected(true);
                        }
                    }
                    // Posts a what-2 message carrying the row position 250 ms later, then
                    // refreshes so directory rows rebind from the reduced cache.
                    if (handler != null && countCache != null) {
                        Message msg = new Message();
                        msg.arg1 = pos;
                        msg.what = 2;
                        handler.sendMessageDelayed(msg, 250);
                    }
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                super.onPostExecute(result);
            }

        }.execute();

    }

    /**
     * Drops cached counts that a change to member makes stale, so the next getView reloads them.
     * At the root level the whole cache goes. Otherwise only the root key and the member's own key
     * are removed.
     */
    public void removeCountCache(SchoolContact member) {
        if (member.getLevel() == -1)
            countCache.clear();
        else {
            // Any selection change affects the org-wide total, so the root entry "-1 0" is always
            // dropped.
            countCache.remove(-1 + " " + 0);
            // Level 0 rows are keyed by department code and deeper rows by group code. For
            // example, a level-2 row with group code G7 drops "2 G7".
            if (member.getLevel() == 0)
                countCache.remove(member.getLevel() + " " + member.getDepartmentCode());
            else
                countCache.remove(member.getLevel() + " " + member.getGroupCode());
        }
    }

    /**
     * Runs on background threads. It gathers the directory rows below and above curpos and loads
     * check state and selected count for each one missing from countCache. Entries that are
     * already cached are not queried again.
     */
    public void updateListInfo(int curpos) {
        Logger.log("alexmorgan", "updateListInfo1");

        List<SchoolContact> temp = new ArrayList<SchoolContact>();
        try {

            // Directories from curpos to the end come first, so rows at and after the given
            // position are loaded before the rows above it.
            for(int i=curpos; i<members.size(); i++){
                SchoolContact mb = members.get(i);
                if(mb.isDirectory()){
                    temp.add(mb);
                }
            }

            // Then it walks back from curpos-1 to index 1. Index 0, the header when present, is
            // collected only by the first loop, which happens when curpos is 0. Exceptions while
            // collecting are swallowed, and whatever was gathered is still processed.
            for(int i=curpos-1; i>0; i--){
                SchoolContact mb = members.get(i);
                if(mb.isDirectory()){
                    temp.add(mb);
                }
            }

        } catch (Exception e1) {
        }

        // Each directory is checked against the cache before any query, so repeated calls do no
        // extra database work for keys already present. A failure on one directory skips only that
        // one.
        for(int i=0; i<temp.size(); i++){
            SchoolContact member = temp.get(i);
            try {
                // The root uses the org-wide queries and the fixed key "-1 0". The SchoolContact
                // stored here carries only checkState and childCount and is never shown as a row.
                if (member.getLevel() == -1 && countCache.get(member.getLevel() + " " + 0) == null) {
                    int checkState = database.getOrgCheckState(groupType, groupId, syncTime);
                    int count = database.getOrgSelectedCount(groupType, groupId, syncTime);
                    SchoolContact memCount = new SchoolContact("");
                    memCount.setCheckState(checkState);
                    memCount.setChildCount(count);
                    countCache.put(member.getLevel() + " " + 0, memCount);
                } else if (member.getLevel() == 0 && countCache.get(member.getLevel() + " " + member.getDepartmentCode()) == null) {
                    String description = member.getDepartmentCode() + "";
                    int checkState = database.getGroupCheckState(groupType, groupId, member.getDepartmentCode(), false, syncTime);
                    int count = database.getGroupSelectedCount(groupType, groupId, member.getDepartmentCode(), false, syncTime);
                    SchoolContact memCount = new SchoolContact("");
                    memCount.setCheckState(checkState);
                    memCount.setChildCount(count);
                    countCache.put(member.getLevel() + " " + description, memCount);
                } else if (countCache.get(member.getLevel() + " " + member.getGroupCode()) == null) {
                    String description = member.getGroupCode() + "";
                    int checkState = database.getGroupCheckState(groupType, groupId, member.getGroupCode(), true, syncTime);
                    int count = database.getGroupSelectedCount(groupType, groupId, member.getGroupCode(), true, syncTime);
                    SchoolContact memCount = new SchoolContact("");
                    memCount.setCheckState(checkState);
                    memCount.setChildCount(count);
                    countCache.put(member.getLevel() + " " + description, memCount);
                }

            } catch (Exception e) {
            }
        }

        Logger.log("alexmorgan", "updateListInfo2");
    }

    /**
     * Counts only the rows currently in members, so collapsed descendants are not counted.
     */
    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row. Directory rows take their check state and count from countCache, or start a
     * background load on a miss. Contact rows ask the database for their member type on every
     * bind. The click listeners are replaced on every bind, so each one acts on the row's current
     * member and position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ItemHolder holder;
        // A new row view is inflated only when there is no recycled view. Otherwise the ItemHolder
        // stored in its tag is reused.
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.add_by_contact_adapter_item, null);
            holder = new ItemHolder();
            holder.nameView = (TextView) v.findViewById(R.id.tv_name);
            holder.checkView = (ImageView) v.findViewById(R.id.iv_child_checkbox);
            holder.departCheckView = (ImageView) v.findViewById(R.id.depart_checkbox);
            holder.iconView = (ImageView) v.findViewById(R.id.iv_icon);
            holder.itemLayout = (RelativeLayout) v.findViewById(R.id.lay_item);
            holder.countView = (TextView) v.findViewById(R.id.tv_count);
            holder.descriptView = (TextView) v.findViewById(R.id.tv_descript);
            holder.childLayout = (RelativeLayout) v.findViewById(R.id.child_lay);
            holder.childView = (TextView) v.findViewById(R.id.tv_child);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ItemHolder) v.getTag();
        }

        // checkState 0 means unchecked, 1 means checked, and 2 hides and disables the directory
        // checkbox. It stays 0 until the cache holds an entry for this row.
        final SchoolContact member = members.get(position);

        int checkState = 0;
        if (member.isDirectory()) {
            int count = 0;

            // The root reads the "-1 0" entry. On a miss the row binds with count 0 and state 0
            // until the background load finishes and refreshes the list.
            if (member.getLevel() == -1) {
                SchoolContact schoolContact = countCache.get(member.getLevel() + " " + 0);
                if (schoolContact != null) {
                    checkState = schoolContact.getCheckState();
                    count = schoolContact.getChildCount();
                } else {
                    // loadingKeys allows only one load at a time per key, even when the row is
                    // bound repeatedly during scrolling.
                    if(loadingKeys.get(member.getLevel() + " " + 0) == null){
                        loadingKeys.put(member.getLevel() + " " + 0, "");
                        // The row object is handed to the task as a parameter. The task fills the
                        // cache, and onPostExecute refreshes the list so this row rebinds from the
                        // cache.
                        new AsyncTask<SchoolContact, Void, Void>() {
                            @Override
                            protected Void doInBackground(SchoolContact... member) {

                                try {
                                    SchoolContact mb = member[0];
                                    if (mb == null) {
                                        return null;
                                    }
                                    // If context is not an Activity, the cast throws, and the
                                    // catch clears the loading mark and cancels the task.
                                    if (context == null || ((Activity) context).isFinishing())
                                        return null;
                                    int checkState = database.getOrgCheckState(groupType, groupId, syncTime);
                                    int count = database.getOrgSelectedCount(groupType, groupId, syncTime);
                                    SchoolContact memberCount = new SchoolContact("");
                                    memberCount.setChildCount(count);
                                    memberCount.setCheckState(checkState);

                                    // The cache entry is stored before the loading mark is
                                    // cleared. A failed load also clears the mark and skips the refresh, so a later bind retries.
                                    countCache.put(mb.getLevel() + " " + 0, memberCount);
                                    loadingKeys.remove(mb.getLevel() + " " + 0);

                                } catch (Exception e) {
                                    loadingKeys.remove(member[0].getLevel() + " " + 0);
                                    cancel(false);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                notifyDataSetChanged();
                                super.onPostExecute(result);
                            }

                        }.execute(member);
                    }
                }
                // Directory rows hide the contact sub-layout and first reset the checkbox to
                // unchecked. The block further down then applies the checked state when checkState
                // is 1.
                holder.childLayout.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.departCheckView.setVisibility(View.VISIBLE);
                holder.departCheckView.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckView.setTag(R.mipmap.iv_no_checked);

                // A state of 2 leaves the checkbox invisible and not clickable. Any other state
                // keeps it enabled.
                if (checkState != 2) {
                    holder.departCheckView.setEnabled(true);
                } else {
                    holder.departCheckView.setEnabled(false);
                    holder.departCheckView.setVisibility(View.INVISIBLE);
                }
                holder.iconView.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                // A count of 0, which includes a row still loading, shows an empty label rather
                // than "0".
                holder.countView.setText("");
                if(count > 0)
                    holder.countView.setText("" + count);
                else
                    holder.countView.setText("");
            } else {
                // Level-0 directories follow the same lookup-or-load steps as the root, keyed by
                // department code.
                if (member.getLevel() == 0) {
                    SchoolContact schoolContact = countCache.get(member.getLevel() + " " + member.getDepartmentCode());
                    if (schoolContact != null) {
                        checkState = schoolContact.getCheckState();
                        count = schoolContact.getChildCount();
                    } else {
                        // The task below runs the department query with false, then stores the
                        // result under "0 <departmentCode>".
                        if(loadingKeys.get(member.getLevel() + " " + member.getDepartmentCode()) == null) {
                            loadingKeys.put(member.getLevel() + " " + member.getDepartmentCode(), "");
                            new AsyncTask<SchoolContact, Void, Void>() {
                                @Override
                                protected Void doInBackground(SchoolContact... member) {

                                    try {
                                        SchoolContact mb = member[0];
                                        if (mb == null) {
                                            return null;
                                        }
                                        if (context == null || ((Activity) context).isFinishing())
                                            return null;
                                        Logger.log("alexmorgan", "reading title=" + mb.getName());
                                        int checkState = database.getGroupCheckState(groupType, groupId, mb.getDepartmentCode(), false, syncTime);
                                        int count = database.getGroupSelectedCount(groupType, groupId, mb.getDepartmentCode(), false, syncTime);
                                        SchoolContact memberCount = new SchoolContact("");
                                        memberCount.setChildCount(count);
                                        memberCount.setCheckState(checkState);
                                        countCache.put(mb.getLevel() + " " + mb.getDepartmentCode(), memberCount);
                                        loadingKeys.remove(mb.getLevel() + " " + mb.getDepartmentCode());
                                    } catch (Exception e) {
                                        loadingKeys.remove(member[0].getLevel() + " " + member[0].getDepartmentCode());
                                        cancel(false);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    notifyDataSetChanged();
                                    super.onPostExecute(result);
                                }

                            }.execute(member);
                        }
                    }
                } else {
                    // Deeper directories use the group code in both the key and the query, with
                    // the boolean true.
                    SchoolContact schoolContact = countCache.get(member.getLevel() + " " + member.getGroupCode());
                    if (schoolContact != null) {
                        checkState = schoolContact.getCheckState();
                        count = schoolContact.getChildCount();
                    } else {
                        if(loadingKeys.get(member.getLevel() + " " + member.getGroupCode()) == null) {
                            loadingKeys.put(member.getLevel() + " " + member.getGroupCode(), "");
                            new AsyncTask<SchoolContact, Void, Void>() {
                                @Override
                                protected Void doInBackground(SchoolContact... member) {

                                    try {
                                        SchoolContact mb = member[0];
                                        if (mb == null) {
                                            return null;
                                        }
                                        if (context == null || ((Activity) context).isFinishing())
                                            return null;
                                        Logger.log("alexmorgan", "reading title=" + mb.getName());
                                        int checkState = database.getGroupCheckState(groupType, groupId, mb.getGroupCode(), true, syncTime);
                                        int count = database.getGroupSelectedCount(groupType, groupId, mb.getGroupCode(), true, syncTime);
                                        SchoolContact memberCount = new SchoolContact("");
                                        memberCount.setChildCount(count);
                                        memberCount.setCheckState(checkState);
                                        countCache.put(mb.getLevel() + " " + mb.getGroupCode(), memberCount);
                                        loadingKeys.remove(mb.getLevel() + " " + mb.getGroupCode());
                                    } catch (Exception e) {
                                        loadingKeys.remove(member[0].getLevel() + " " + member[0].getGroupCode());
                                        cancel(false);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    notifyDataSetChanged();
                                    super.onPostExecute(result);
                                }

                            }.execute(member);
                        }
                    }
                }

                // Same directory layout reset as the root branch, because recycled views may come
                // from contact rows.
                holder.childLayout.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.departCheckView.setVisibility(View.VISIBLE);
                holder.departCheckView.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckView.setTag(R.mipmap.iv_no_checked);

                if (checkState != 2) {
                    holder.departCheckView.setEnabled(true);
                } else {
                    holder.departCheckView.setEnabled(false);
                    holder.departCheckView.setVisibility(View.INVISIBLE);
                }
                holder.iconView.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText("");
                if(count > 0)
                    holder.countView.setText("" + count);
                else
                    holder.countView.setText("");
            }

        } else {

            // Contact rows show the child sub-layout, hide the directory widgets and reset the
            // text color and enabled state. A recycled view might have been a disabled or
            // directory row.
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
            holder.childView.setTextColor(this.context.getResources().getColor(R.color.black));
        }

        // Top and bottom padding reuse the left and right padding dimensions. size is one indent
        // step.
        int padding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        int rpadding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        int tpadding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        int bpadding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        int size = (int) context.getResources().getDimension(R.dimen.check_icon_width);

        // The root and level-0 rows get no indent.
        if (member.getLevel() <=0 ){
            holder.itemLayout.setPadding(padding, tpadding, rpadding, bpadding);
        } else if(member.isDirectory()){
            // A directory at level L is shifted by L steps. For example, with size 20 and L = 2,
            // the left padding is padding + 40.
            holder.itemLayout.setPadding(padding + size*member.getLevel(), tpadding, rpadding, bpadding);
        } else {
            if (member.getLevel() >= 1) {
                // For a contact at level L ≥ 1, padding + size + size*(L-1) equals padding +
                // size*L. A level-2 contact therefore lines up with a level-2 directory.
                holder.itemLayout.setPadding(padding + size + size * (member.getLevel()-1), tpadding, rpadding, bpadding);
            } else {
                holder.itemLayout.setPadding(padding + size + size * member.getLevel(), tpadding, rpadding, bpadding);
            }
        }
        holder.nameView.setText(member.getName());
        holder.childView.setText(member.getName());

        // Directories show an open or closed icon. The icon is disabled, so clicks reach the whole
        // item layout.
        if (member.isDirectory() && !member.isExpanded()) {
            holder.iconView.setImageResource(R.mipmap.close_icon);
            holder.iconView.setEnabled(false);
        } else if (member.isDirectory() && member.isExpanded()) {
            holder.iconView.setImageResource(R.mipmap.open_icon);
            holder.iconView.setEnabled(false);
        }

        // The selection flag is rebuilt from the database on every bind, so it reflects stored
        // membership rather than earlier taps.
        if (!member.isDirectory()) {
            member.setSelected(false);
            int status = 0;
            if (database != null)
                status = database.getGroupMemberType(member.getContactNumber(), groupId);

            // A stored type equal to groupType means the contact is already in this group and
            // selected.
            if (status == groupType) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(R.mipmap.iv_checked);
                holder.checkView.setTag(R.mipmap.iv_checked);
                member.setSelected(true);
            } else {
                // Type 0 means not yet in the group, so the checkbox shows unchecked and stays
                // tappable.
                if (status == 0) {
                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.checkView.setImageResource(R.mipmap.iv_no_checked);
                    holder.checkView.setTag(R.mipmap.iv_no_checked);
                } else {
                    // Any other type hides the checkbox, greys the name and disables the row. The
                    // explanation text depends on whether groupType is 1.
                    holder.checkView.setVisibility(View.GONE);
                    holder.descriptView.setVisibility(View.VISIBLE);
                    holder.childView.setTextColor(this.context.getResources().getColor(R.color.unable_edit_member_color));
                    if(groupType == 1)
                        holder.descriptView.setText(R.string.ChooseGroupembersActivity_str3);
                    else
                        holder.descriptView.setText(R.string.ChooseGroupembersActivity_str4);
                    holder.childLayout.setEnabled(false);
                }
            }
            // The group's creator and the number in Constants.shortNum can't be toggled. These
            // checks run last, so they override the status-based display above.
            if (CreateGroupMainActivity.groupInfo != null && (CreateGroupMainActivity.groupInfo.getCreatorId() + "").equals(member.getContactNumber())) {
                holder.checkView.setVisibility(View.GONE);
                holder.descriptView.setVisibility(View.VISIBLE);
                holder.childView.setTextColor(this.context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptView.setText(R.string.MemberListActivity_str2);
                holder.childLayout.setEnabled(false);
            } else if ((Constants.shortNum + "").equals(member.getContactNumber())) {
                holder.checkView.setVisibility(View.GONE);
                holder.descriptView.setVisibility(View.VISIBLE);
                holder.childView.setTextColor(this.context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptView.setText(R.string.emergency_str262);
                holder.childLayout.setEnabled(false);
            }

        } else {
            // Directory selection comes only from the cached checkState. States 0 and 2 leave it
            // unselected, which decides whether the next checkbox tap selects or deselects.
            member.setSelected(false);
            if (checkState == 0) {
                holder.departCheckView.setVisibility(View.VISIBLE);
                holder.departCheckView.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckView.setTag(R.mipmap.iv_no_checked);
            } else if (checkState == 1) {
                holder.departCheckView.setVisibility(View.VISIBLE);
                holder.departCheckView.setImageResource(R.mipmap.iv_checked);
                holder.departCheckView.setTag(R.mipmap.iv_checked);
                member.setSelected(true);
            }
        }
        // Expands or collapses a directory by editing members in place. Contact rows ignore this
        // click.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.log("alexmorgan", "dir click isDir=" + member.isDirectory());
                if (member.isDirectory()) {
                    if (member.isExpanded()) {
                        member.setExpanded(false);

                        // Removes every row that follows with a deeper level. For example,
                        // collapsing a level-0 row at position 3 removes rows 4, 5 and so on until
                        // it reaches a row of level 0 or less. Nested rows are marked collapsed as
                        // they are removed.
                        int start = position + 1;
                        // The size check keeps the loop in bounds when the directory's descendants
                        // run to the end of the list.
                        while (start < members.size() && member.getLevel() < members.get(start).getLevel()) {
                            members.get(start).setExpanded(false);
                            members.remove(start);
                        }
                        notifyDataSetChanged();
                    } else {
                        // Expanding inserts only direct children right after this row. Deeper
                        // levels stay closed until their own rows are expanded.
                        member.setExpanded(true);
                        List<SchoolContact> directs;
                        // The root loads top-level contacts. Any other directory loads children at
                        // level+1, using its department code at level 0 or its group code deeper
                        // down.
                        if(member.getLevel() == -1){
                            ContactDao memberDao = new ContactDao();
                            directs = memberDao.getRootContacts(0);
                            Logger.log("alexmorgan", "dir click addsize1=" + directs.size());

                            members.addAll(position + 1, directs);
                        }else{
                            // The query runs on the main thread during the click.
                            String code;
                            if(member.getLevel() == 0)
                                code = member.getDepartmentCode();
                            else
                                code = member.getGroupCode();
                            ContactDao memberDao = new ContactDao();
                            directs = memberDao.getChildContacts(code, member.getLevel()+1, 0);
                            Logger.log("alexmorgan", "dir click addsize2=" + directs.size());

                            members.addAll(position + 1, directs);
                        }

                        notifyDataSetChanged();
                    }
                }
            }
        });

        // Selects or deselects a whole directory in the database, then invalidates its cached
        // counts and flips the checkbox. The dialog blocks further taps until the task finishes.
        holder.departCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int value = (Integer) v.getTag();
                } catch (Exception e) {
                }

                // The dialog's showing state also gates the UI update in onPostExecute.
                if (loadingDialog != null)
                    loadingDialog.show();
                new AsyncTask<Void, Integer, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... param) {
                        int count = 0;
                        try {

                            // The direction depends on member.isSelected() at the time of the
                            // click. A selected directory is cleared, and anything else is
                            // selected. The returned count is filled in only when selecting.
                            if (member.getLevel() == -1) {
                                if (member.isSelected()) {
                                    database.updateOrgSelection(groupId, groupType, false, syncTime);

                                }else {
                                    database.updateOrgSelection(groupId, groupType, true, syncTime );
                                    if (database != null)
                                        count = database.getOrgSelectedCount(groupType, groupId, syncTime);
                                }
                            } else {
                                if (member.getLevel() == 0) {
                                    // Department rows pass true as the fifth argument, and group
                                    // rows pass false. A null or blank code skips the write, and
                                    // the count stays 0.
                                    if (member.isSelected() && member.getDepartmentCode() != null && !member.getDepartmentCode().trim().equals("")) {
                                        database.updateGroupSelection(groupId, member.getDepartmentCode(), groupType, false, true, syncTime, countCache);
                                    } else if (member.getDepartmentCode() != null && !member.getDepartmentCode().trim().equals("")) {
                                        database.updateGroupSelection(groupId, member.getDepartmentCode(), groupType, true, true, syncTime, countCache);
                                        if (database != null) {
                                            if (member.getLevel() == 0)
                                                count = database.getGroupSelectedCount(groupType, groupId, member.getDepartmentCode(), false, syncTime);
                                            else
                                                count = database.getGroupSelectedCount(groupType, groupId, member.getGroupCode(), true, syncTime);
                                        }
                                    }
                                } else {
                                    // Group-level directories use the group code with the same
                                    // select-or-clear logic.
                                    if (member.isSelected() && member.getGroupCode() != null && !member.getGroupCode().trim().equals("")) {
                                        database.updateGroupSelection(groupId, member.getGroupCode(), groupType, false, false, syncTime, countCache);
                                    } else if (member.getGroupCode() != null && !member.getGroupCode().trim().equals("")) {
                                        database.updateGroupSelection(groupId, member.getGroupCode(), groupType, true, false, syncTime, countCache);
                                        if (database != null) {

                                            if (member.getLevel() == 0)
                                                count = database.getGroupSelectedCount(groupType, groupId, member.getDepartmentCode(), false, syncTime);
                                            else
                                                count = database.getGroupSelectedCount(groupType, groupId, member.getGroupCode(), true, syncTime);
                                        }
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            Logger.log("alexmorgan", "internalDB error=" + exception.toString());
                        }

                        // Invalidation runs even after a failed write. A root change clears
                        // everything and reloads all directories from position onward, then the
                        // ones above it.
                        try {
                            if (member.getLevel() == -1) {
                                countCache.clear();
                                updateListInfo(position);
                            } else
                                removeCountCache(member);
                        } catch (Exception e) {
                        }
                        // Holds the new selected count after selecting, or 0 after clearing, which
                        // shows an empty label.
                        return count;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // The checkbox and flag are flipped only when the dialog was still showing
                        // and context is present. Otherwise nothing is updated until the next bind
                        // reads the cache.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            if (context != null) {
                                loadingDialog.dismiss();
                                try{

                                    // This mirrors the direction chosen in doInBackground, since
                                    // isSelected() has not changed yet.
                                    if (member.isSelected()) {
                                        holder.departCheckView.setVisibility(View.VISIBLE);
                                        holder.departCheckView.setImageResource(R.mipmap.iv_no_checked);
                                        holder.departCheckView.setTag(R.mipmap.iv_no_checked);
                                        member.setSelected(false);
                                    } else {
                                        holder.departCheckView.setVisibility(View.VISIBLE);
                                        holder.departCheckView.setImageResource(R.mipmap.iv_checked);
                                        holder.departCheckView.setTag(R.mipmap.iv_checked);
                                        member.setSelected(true);
                                    }

                                    // Shows the count returned by the task right away. Later binds
                                    // replace it with the reloaded cache value.
                                    holder.countView.setVisibility(View.VISIBLE);
                                    holder.countView.setText("");
                                    if(result > 0)
                                        holder.countView.setText("" + result);
                                    else
                                        holder.countView.setText("");

                                    if (handler != null && countCache != null) {

                                        Message msg = new Message();
                                        msg.arg1 = position;
                                        msg.what = 2;
                                        handler.sendMessageDelayed(msg, 250);
                                    }
                                    notifyDataSetChanged();
                                }catch(Exception e){}
                            }
                        }
                        super.onPostExecute(result);
                    }

                }.execute();
            }

        });
        // Tapping a contact's sub-layout toggles its membership. Rows disabled above do not
        // respond to the tap.
        holder.childLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                toggleMemberChecked (member, holder, context, position);
            }
        });

        return v;
    }


    /**
     * Only calls the base class, which tells attached list views to rebind the visible rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


}
