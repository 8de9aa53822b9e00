/*
 * Backs a list of contacts shown as a collapsible tree flattened into one list, with checkboxes
 * for picking members. The visible rows live in `members`: expanding a group inserts its direct
 * children after it, and collapsing removes every following row that is nested deeper. Selection
 * is held in the caller's `selectedMembers` map, keyed by each contact's personal id as a string;
 * `disabledIds` blocks ids from being picked, and the `Constants.shortNum` entry is handled apart
 * according to `mode` and `allowShortNum`. Every click changes that map or the row list, then
 * calls `notifyDataSetChanged`, so `getView` redraws each checkbox and count from the map.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class ChooseGroupMemberAdapter extends BaseAdapter {

    /**
     * Flat list of the rows currently visible, in display order; it is changed in place as groups
     * expand and collapse.
     */
    private List<SchoolContact> members;
    /**
     * Map supplied by the caller and changed in place here, so the caller sees the same selection;
     * a key is the personal id with "" appended.
     */
    Map<String, SchoolContact> selectedMembers;
    private Context context;
    int mode;
    boolean allowShortNum;

    /**
     * Holder of the row bound most recently; `getView` reassigns it on each call.
     */
    ViewHolder holder = null;
    /**
     * Only written to the log while binding leaf rows.
     */
    String createUserId = "";
    /**
     * Any id present as a key cannot be added by the select paths, and its leaf row is shown
     * greyed out with its click turned off.
     */
    Map<String, String> disabledIds;
    public ChooseGroupMemberAdapter(Context context, List<SchoolContact> members
            , Map<String, SchoolContact> selectedMembers, int mode
            , boolean allowShortNum, Map<String, String> disabledIds, String createUserId) {

        super();
        // With a non-empty list, a synthetic root group is put at position 0, already expanded,
        // with the given members both as its children and as the rows after it. The adapter then
        // works on a new list, so expanding and collapsing do not touch the caller's list; an
        // empty list is kept as passed in.
        if (members.size() > 0) {
            // Prepend a root entry that groups all given members
            String alias = context.getString(R.string.emergency_str299);
            SchoolContact parent = new SchoolContact(alias);
            // Level -1 puts the root above every member, so collapsing it removes all rows after
            // it, and it gets the base padding.
            parent.setLevel(-1);
            parent.setGroup(true);
            parent.setExpanded(true);
            parent.setSelectable(true);
            parent.setTopLevel(true);
            parent.getChildren().addAll(members);
            this.members = new ArrayList<>();
            this.members.add(parent);
            this.members.addAll(members);
        } else {
            this.members = members;
        }

        this.createUserId = createUserId;
        this.disabledIds = disabledIds;
        this.context = context;
        this.selectedMembers = selectedMembers;
        this.mode = mode;
        this.allowShortNum = allowShortNum;
    }

    /**
     * Walks the subtree depth-first and removes the key of every leaf it reaches; whether to
     * recurse is decided by `isFolder`, not `isGroup`.
     */
    public void deselectMember(SchoolContact contact) {

        if (contact.isFolder()) {

            for (SchoolContact child : contact.getChildren()) {

                if (child.isFolder()) {
                    deselectMember(child);
                } else {
                    selectedMembers.remove(child.getPersonalId() + "");
                }
            }

        } else {
            selectedMembers.remove(contact.getPersonalId() + "");
        }
    }

    /**
     * Adds leaves to the selection, recursing through folders, but only for ids not yet selected,
     * not disabled, and not the short number unless `allowShortNum` is true. For example, with
     * `allowShortNum` false, a leaf whose id equals `Constants.shortNum` is passed over.
     */
    public void selectMember(SchoolContact contact) {

        if (contact.isFolder()) {

            for (SchoolContact child : contact.getChildren()) {

                if (child.isFolder()) {
                    selectMember(child);
                } else {
                    if (selectedMembers.get(child.getPersonalId() + "") == null) {

                        if (!(!allowShortNum && child.getPersonalId().equals("" + Constants.shortNum))) {

                            if (disabledIds.get(child.getPersonalId() + "") == null) {
                                selectedMembers.put(child.getPersonalId() + "", child);
                            }
                        }
                    }
                }
            }

        } else {

            if (selectedMembers.get(contact.getPersonalId() + "") == null) {

                if (!(!allowShortNum && contact.getPersonalId().equals("" + Constants.shortNum))) {

                    if (disabledIds.get(contact.getPersonalId() + "") == null) {
                        selectedMembers.put(contact.getPersonalId() + "", contact);
                    }
                }
            }
        }

    }

    /**
     * Sets the given checkbox to unchecked if any leaf below `contact` is neither selected, nor
     * the short number, nor disabled. Nested groups are visited with the same checkbox, so an
     * unpicked leaf at any depth unchecks it. The loop stops at the first such leaf, so the
     * returned count covers only the leaves seen before that point.
     */
    public int updateDepartCheckbox(ImageView departCheckbox, SchoolContact contact) {

        int count = 0;
        boolean isAllSelected = true;
        for (SchoolContact child : contact.getChildren()) {

            if (child.isGroup()) {

                if (child.getChildren() != null && child.getChildren().size() > 0) {

                    count = count + updateDepartCheckbox(departCheckbox, child);
                }

            } else {

                // A disabled leaf that is not selected fails the inner test, so it neither stops
                // the loop nor adds to the count.
                if (selectedMembers.get(child.getPersonalId() + "") == null
                        && !(child.getPersonalId().equals("" + Constants.shortNum))) {

                    if (disabledIds.get(child.getPersonalId() + "") == null)
                    {
                        isAllSelected = false;
                        break;
                    }
                } else {
                    count++;
                }
            }
        }

        if (!isAllSelected) {
            departCheckbox.setImageResource(R.mipmap.iv_no_checked);
            departCheckbox.setTag(R.mipmap.iv_no_checked);
        }

        return count;
    }

    /**
     * Recursively counts the selected leaves under `contact` for the number shown on a group row.
     * The short-number leaf counts when selected only if `allowShortNum` is set, and in mode 2 it
     * counts even when unselected. Example: A selected, short number unselected, mode 2 gives 2.
     */
    public int countSelected(SchoolContact contact) {

        int count = 0;
        for (SchoolContact child : contact.getChildren()) {

            if (child.isGroup()) {

                if (child.getChildren() != null && child.getChildren().size() > 0) {

                    count = count + countSelected(child);
                }

            } else {

                if (selectedMembers.get(child.getPersonalId() + "") != null) {

                    if (allowShortNum || !child.getPersonalId().equals("" + Constants.shortNum)) {

                        count++;
                    }

                } else {

                    if (mode == 2
                            && child.getPersonalId().equals("" + Constants.shortNum)) {

                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Returns false as soon as it meets a non-group entry at any depth, so it is true only when
     * the subtree holds groups alone, or nothing. Any exception is swallowed and the last value
     * found is returned.
     */
    public boolean allExpanded(List<SchoolContact> children) {

        boolean allExpanded = true;
        try {

            for (int i = 0; i < children.size(); i++) {

                if (!children.get(i).isGroup())
                    return false;
                if (children.get(i).getChildren().size() != 0) {

                    allExpanded = allExpanded(children.get(i).getChildren());
                    if (!allExpanded)
                        return false;
                }
            }
        } catch (Exception e){

        }

        return allExpanded;
    }

    /**
     * True when every leaf under `contact` is in `disabledIds`; a subtree with no leaves gives
     * true. The checkbox argument is only passed down the recursion.
     */
    public boolean allChildrenDisabled(ImageView departCheckbox, SchoolContact contact) {

        boolean allDisabled = true;
        for (SchoolContact child : contact.getChildren()) {

            if (child.isGroup()) {

                if (child.getChildren() != null && child.getChildren().size() > 0) {

                    allDisabled = allChildrenDisabled(departCheckbox, child);
                    if (!allDisabled) {
                        return false;
                    }
                }

            } else {
                if (disabledIds.get(child.getPersonalId() + "") == null) {
                    return false;
                }
            }
        }
        return allDisabled;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is no view to recycle, and its holder is stored as
        // the view's tag so a reused view skips the lookups.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.add_by_contact_adapter_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.childCheckbox = (ImageView) convertView.findViewById(R.id.iv_child_checkbox);
            holder.departCheckbox = (ImageView) convertView.findViewById(R.id.depart_checkbox);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lay_item);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.descriptView = (TextView) convertView.findViewById(R.id.tv_descript);
            holder.childLayout= (RelativeLayout) convertView.findViewById(R.id.child_lay);
            holder.childView= (TextView) convertView.findViewById(R.id.tv_child);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SchoolContact item = members.get(position);
        // A recycled view may have shown the other kind of row before, so each branch resets the
        // visibility, enabled state and images of both layouts.
        if (item.isGroup()) {

            holder.childLayout.setVisibility(View.GONE);

            holder.nameView.setVisibility(View.VISIBLE);
            holder.departCheckbox.setVisibility(View.VISIBLE);

            holder.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
            holder.departCheckbox.setTag(R.mipmap.iv_no_checked);

            // A group with no children gets a disabled checkbox, because there is nothing for it
            // to select.
            if (item.getChildren().size() > 0)
                holder.departCheckbox.setEnabled(true);
            else
                holder.departCheckbox.setEnabled(false);

            holder.iconView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText("");

        } else {

            holder.descriptView.setVisibility(View.GONE);
            holder.childCheckbox.setVisibility(View.GONE);
            holder.childLayout.setVisibility(View.VISIBLE);
            holder.childLayout.setEnabled(true);
            holder.nameView.setVisibility(View.GONE);
            holder.departCheckbox.setVisibility(View.GONE);
            holder.departCheckbox.setEnabled(true);
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.countView.setVisibility(View.GONE);

            holder.childCheckbox.setImageResource(R.mipmap.iv_no_checked);
            holder.childCheckbox.setTag(R.mipmap.iv_no_checked);

            Logger.log("devuser", "createUserId="+createUserId+"getPersonalId="+item.getPersonalId());

            holder.childView.setTextColor(context.getResources().getColor(R.color.black));


        }

        int left = (int)context.getResources().getDimension(R.dimen.item_left_padding);
        int right = (int)context.getResources().getDimension(R.dimen.item_right_padding);
        int left2 = (int)context.getResources().getDimension(R.dimen.item_left_padding);
        int right2 = (int)context.getResources().getDimension(R.dimen.item_right_padding);
        int width = (int)context.getResources().getDimension(R.dimen.check_icon_width);
        // Indents by nesting level, in steps of `check_icon_width`. With a left padding of 10 and
        // a width of 20, a level-2 group gets 10 + 20·2 = 50 and a level-2 leaf gets 10 + 20 +
        // 20·1 = 50. Level 0 and the root at -1 get the base padding.
        if (item.getLevel() <= 0) {

            holder.itemLayout.setPadding(left, left2, right, right2);
        } else if (item.isGroup()) {

            holder.itemLayout.setPadding(left + width * (item.getLevel()), left2, right, right2);
        } else if (item.getLevel() >= 1) {
            holder.itemLayout.setPadding(left + width + width * (item.getLevel() - 1), left2, right, right2);
        } else {
            holder.itemLayout.setPadding(left + width + width * (item.getLevel()), left2, right, right2);
        }

        holder.nameView.setText(item.getName());
        holder.childView.setText(item.getName());


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only group rows react; a leaf's clicks are taken by `childLayout`.
                if (item.isGroup()) {

                    if (item.isExpanded()) {

                        item.setExpanded(false);
                        List<SchoolContact> temp = new ArrayList<SchoolContact>();

                        int nextPosition = position + 1;
                        // Removes every following row that is deeper than this group, stopping at
                        // the first row at the same or a higher level. Example: a group at level 1
                        // followed by levels 2, 2, 1 loses the next two rows. Their expanded flags
                        // are cleared, so expanding again shows them collapsed.
                        while (nextPosition < members.size() && item.getLevel() < members.get(nextPosition).getLevel()) {
                            members.get(nextPosition).setExpanded(false);
                            members.remove(nextPosition);
                        }
                        notifyDataSetChanged();

                    } else {

                        item.setExpanded(true);
                        Logger.log("devuser", "onclick1");
                        try {
                            // The direct children are inserted collapsed, matching the fact that
                            // none of their own descendants are inserted.
                            for(int i=0; i<item.getChildren().size(); i++) {
                                if(item.getChildren().get(i).isGroup()) {
                                    item.getChildren().get(i).setExpanded(false);
                                }
                            }
                        }catch (Exception e){}
                        Logger.log("devuser", "onclick2");
                        members.addAll(position + 1, item.getChildren());
                        Logger.log("devuser", "onclick3");
                        notifyDataSetChanged();
                        Logger.log("devuser", "onclick4");
                    }
                }
            }
        });

        if (item.isGroup() && !item.isExpanded()) {

            holder.iconView.setImageResource(R.mipmap.close_icon);
            holder.iconView.setEnabled(false);
        } else if (item.isGroup() && item.isExpanded()) {

            holder.iconView.setImageResource(R.mipmap.open_icon);
            holder.iconView.setEnabled(false);

        }

        // Toggles one leaf: a selected id is removed, otherwise it is added unless disabled. The
        // rebind that follows redraws the checkbox from the map.
        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedMembers.get(item.getPersonalId() + "") != null) {

                    holder.childCheckbox.setImageResource(R.mipmap.iv_no_checked);
                    selectedMembers.remove(item.getPersonalId() + "");

                } else {

                    holder.childCheckbox.setImageResource(R.mipmap.iv_checked);
                    if (disabledIds.get(item.getPersonalId() + "") == null) {
                        selectedMembers.put(item.getPersonalId() + "", item);
                    }
                }

                notifyDataSetChanged();
            }
        });

        // The map lookup here trims the id, unlike the select paths, which use the untrimmed id.
        if (!item.isGroup()) {

            if (selectedMembers.get(item.getPersonalId().trim() + "") != null) {

                holder.childCheckbox.setVisibility(View.VISIBLE);
                holder.childCheckbox.setImageResource(R.mipmap.iv_checked);
                holder.childCheckbox.setTag(R.mipmap.iv_checked);
            } else if (disabledIds.get(item.getPersonalId() + "") == null) {
                holder.childCheckbox.setVisibility(View.VISIBLE);
                holder.childCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.childCheckbox.setTag(R.mipmap.iv_no_checked);
            }else{
                holder.childCheckbox.setVisibility(View.GONE);
                holder.descriptView.setVisibility(View.VISIBLE);
                holder.childView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                if (mode == 1) {
                    holder.descriptView.setText(R.string.ChooseGroupembersActivity_str3);
                }else{
                    holder.descriptView.setText(R.string.ChooseGroupembersActivity_str4);
                }
                holder.childLayout.setEnabled(false);
            }
        } else {

            // When the subtree has no leaves at all, the group shows unchecked.
            if (allExpanded(item.getChildren())) {

                holder.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_no_checked);

            } else if (allChildrenDisabled(holder.departCheckbox, item)) {

                holder.departCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_no_checked);
                holder.departCheckbox.setEnabled(false);
            } else {

                // Starts as checked, and `updateDepartCheckbox` then switches it to unchecked if
                // any selectable leaf below is not picked.
                holder.departCheckbox.setImageResource(R.mipmap.iv_checked);
                holder.departCheckbox.setTag(R.mipmap.iv_checked);
                updateDepartCheckbox(holder.departCheckbox, item);
            }

            int count = countSelected(item);
            if (count > 0) {

                holder.countView.setText("" + count);
            } else {

                holder.countView.setText("");
            }
        }

        // The tag holds the image resource last set on this checkbox, which tells its checked
        // state. A missing or non-Integer tag leaves `res` at 0, which is treated as unchecked, so
        // the click selects.
        holder.departCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int res = 0;

                try {
                    res = (Integer) v.getTag();
                } catch (Exception e) {
                }

                if (res == R.mipmap.iv_checked) {
                    deselectMember(item);
                } else {
                    // Selects each direct child, and `selectMember` recurses into the folders
                    // among them.
                    for (SchoolContact contact : item.getChildren()) {

                        selectMember(contact);
                    }
                }

                notifyDataSetChanged();
            }
        });

        // Runs last so that it overrides the leaf state set above for the short-number entry. In
        // mode 1 that row is fixed unchecked, in mode 2 it is fixed checked, and in both it stops
        // taking clicks.
        if (!item.isGroup() && item.getPersonalId() != null) {

            if (item.getPersonalId().trim().equals(Constants.shortNum + "")
                    && mode == 1) {
                holder.childCheckbox.setImageResource(R.mipmap.iv_no_checked);
                holder.childCheckbox.setTag(R.mipmap.iv_no_checked);
                holder.childLayout.setEnabled(false);
            } else if (item.getPersonalId().trim().equals(Constants.shortNum + "")
                    && mode == 2) {
                holder.childCheckbox.setImageResource(R.mipmap.iv_checked);
                holder.childCheckbox.setTag(R.mipmap.iv_checked);
                holder.childLayout.setEnabled(false);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views, stored as the tag of the row view.
     */
    class ViewHolder {

        TextView nameView;
        TextView countView;
        TextView descriptView;
        TextView childView;
        ImageView iconView;
        ImageView childCheckbox;
        ImageView departCheckbox;
        RelativeLayout itemLayout;
        RelativeLayout childLayout;
    }

}
