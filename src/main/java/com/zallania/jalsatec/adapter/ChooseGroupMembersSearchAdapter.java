/*
 * Renders searched contacts as selectable rows for building a group member list, marking each row
 * checked, unchecked or locked. getView uses checkType to pick which ContactDao query decides a
 * contact's current state for groupId, writes that state into the contact's checked flag, and
 * disables rows that can't be changed, such as the group owner or the logged-in user. A row tap
 * reports the contact to the OnItemActionListener, flips the flag and icon, then rebinds the list.
 * The part of each name that matches searchKey is highlighted; setSearchKey replaces that key
 * before the caller refreshes the list.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseGroupMembersSearchAdapter extends BaseAdapter {
    private List<SchoolContact> items = new ArrayList<SchoolContact>();
    private LayoutInflater inflater;
    /**
     * When checkType is 1, selectMode is the member type that counts as already chosen. When
     * checkType is 4, it picks the role 5 or role 6 query. It also picks the description text
     * shown on rows locked in mode 1.
     */
    int selectMode = 1;
    /**
     * Picks one of four binding rules in getView, for values 1 to 4. Any other value leaves a row
     * with only the reset state applied: enabled, check icon visible, description hidden.
     */
    int checkType = 1;
    String searchKey = "";
    Context context;
    OnItemActionListener listener;
    long groupId = 0;
    /**
     * Maps a building id, converted to a string, to the department label shown under the name; a
     * missing key hides that label. It must be non-null, since getView reads it for every row.
     */
    Map<String ,String> buildingNames;

    public interface OnItemActionListener {
        void onStateChanged(int size);

        void onContactClicked(SchoolContact contact);
    }

    ContactDao dbHelper;

    /**
     * The list is kept by reference, so changes the caller makes to it appear on the next
     * notifyDataSetChanged. Each adapter creates its own ContactDao for the membership lookups in
     * getView.
     */
    public ChooseGroupMembersSearchAdapter(Context context, List<SchoolContact> items, int selectMode, String searchKey, OnItemActionListener listener, Map<String ,String> buildingNames, long groupId, int checkType) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.selectMode = selectMode;
        this.searchKey = searchKey;
        this.listener = listener;
        this.buildingNames = buildingNames;
        this.groupId = groupId;
        this.checkType = checkType;
        dbHelper = new ContactDao();
    }

    /**
     * Only stores the key; rows are highlighted again when the list is next redrawn. The key must
     * be non-null, because getView lowercases it.
     */
    public void setSearchKey(String key) {
        this.searchKey = key;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row id is the position, so ids shift when items are reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a row view through a ViewHolder stored as its tag, so the findViewById lookups run
     * only on the first bind of each view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.choose_group_members_search_adapter_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.itemLayout = convertView.findViewById(R.id.item_lay);
            holder.descriptionView = convertView.findViewById(R.id.tv_descript);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_child_checkbox);
            holder.departmentView = (TextView) convertView.findViewById(R.id.tv_depart_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SchoolContact contact = items.get(position);
        String name = contact.getName();
        // Every bind first resets color, enabled state and visibility, because a recycled row
        // still carries whatever a previous contact left there, such as a disabled state or a gray
        // name.
        holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        convertView.setEnabled(true);
        holder.checkIcon.setVisibility(View.VISIBLE);
        holder.descriptionView.setVisibility(View.GONE);
        if (buildingNames.get("" + contact.getBuildingId()) != null) {
            holder.departmentView.setVisibility(View.VISIBLE);
            holder.departmentView.setText(buildingNames.get("" + contact.getBuildingId()));
        } else {
            holder.departmentView.setVisibility(View.GONE);
        }

        int type = checkType;
        // Mode 1 asks the DAO for the contact's member type in this group. A value equal to
        // selectMode means already chosen, and 0 means not a member. Any other value means a
        // member of another kind, shown locked with an explanation; for example, with selectMode 1
        // a type of 2 locks the row and shows the str3 text.
        if (type == 1) {
            int isInGroup = 0;
            if (dbHelper != null) {
                isInGroup = dbHelper.getGroupMemberType(contact.getShortNum(), "" + groupId);
            }

            convertView.setEnabled(true);
            if (isInGroup == selectMode) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_checked);
                holder.checkIcon.setTag(R.mipmap.iv_checked);
                holder.descriptionView.setVisibility(View.GONE);
                // In mode 1 only this outcome writes the flag; the other outcomes leave the
                // contact's flag as it was.
                contact.setChecked(true);
            } else if (isInGroup == 0) {//不在群组中
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
                holder.checkIcon.setTag(R.mipmap.iv_no_checked);
                holder.descriptionView.setVisibility(View.GONE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                if (selectMode == 1) {
                    holder.descriptionView.setText(R.string.ChooseGroupembersActivity_str3);
                } else {
                    holder.descriptionView.setText(R.string.ChooseGroupembersActivity_str4);
                }
                convertView.setEnabled(false);
            }
            // This runs after the membership result, so it overrides it. The current group's owner
            // is always locked, and otherwise the logged-in user's short number is locked. Both
            // are compared as strings, so getShortNum must be non-null here.
            if (CreateGroupMainActivity.groupInfo != null && contact.getShortNum().equals("" + CreateGroupMainActivity.groupInfo.getOwnerId())) {
                holder.checkIcon.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptionView.setText(R.string.MemberListActivity_str2);
                convertView.setEnabled(false);
            } else if (contact.getShortNum().equals("" + Constants.shortNum)) {
                holder.checkIcon.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptionView.setText(R.string.emergency_str262);
                convertView.setEnabled(false);
            }
        } else if (type == 2) {
            // Modes 2 to 4 clear the flag first, so it reflects only this bind's DAO answer. That
            // answer is keyed by the contact's organization short number, not its short number.
            contact.setChecked(false);

            boolean isInGroup = false;
            if (dbHelper != null) {
                isInGroup = dbHelper.isOrganizationMemberInGroup(contact.getOrganizationShortNum(), "" + groupId);
            }

            if (isInGroup) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_checked);
                holder.checkIcon.setTag(R.mipmap.iv_checked);
                contact.setChecked(true);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
                holder.checkIcon.setTag(R.mipmap.iv_no_checked);
            }

            // A contact whose organization short number equals BusinessLoginActivity.lastTime is
            // locked. Every other row gets its check icon back and its description hidden.
            if (contact.getOrganizationShortNum().equals("" + BusinessLoginActivity.lastTime)) {
                holder.checkIcon.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptionView.setText(R.string.emergency_str262);
                convertView.setEnabled(false);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            contact.setChecked(false);

            boolean isInGroup = false;

            if (dbHelper != null) {
                // Mode 3 counts membership only under role 4.
                isInGroup = dbHelper.isOrganizationMemberInGroupWithRole(contact.getOrganizationShortNum(), "" + groupId, 4);
            }

            if (isInGroup) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_checked);
                holder.checkIcon.setTag(R.mipmap.iv_checked);
                contact.setChecked(true);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
                holder.checkIcon.setTag(R.mipmap.iv_no_checked);
            }

            if (contact.getOrganizationShortNum().equals("" + Constants.organizationShortNum)) {
                holder.checkIcon.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptionView.setText(R.string.emergency_str262);
                convertView.setEnabled(false);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
            }
        } else if (type == 4) {
            contact.setChecked(false);

            boolean isInGroup = false;

            if (dbHelper != null) {
                // Mode 4 checks role 5 when selectMode is 1, and role 6 for any other selectMode.
                int groupRoleType = 5;
                if (selectMode == 1) {
                    groupRoleType = 5;
                } else {
                    groupRoleType = 6;
                }
                isInGroup = dbHelper.isOrganizationMemberInGroupWithRole(contact.getOrganizationShortNum(), "" + groupId, groupRoleType);
            }

            if (isInGroup) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_checked);
                holder.checkIcon.setTag(R.mipmap.iv_checked);
                contact.setChecked(true);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.mipmap.iv_no_checked);
                holder.checkIcon.setTag(R.mipmap.iv_no_checked);
            }

            // As in mode 3, the row whose organization short number equals
            // Constants.organizationShortNum is locked.
            if (contact.getOrganizationShortNum().equals("" + Constants.organizationShortNum)) {
                holder.checkIcon.setVisibility(View.GONE);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                holder.descriptionView.setText(R.string.emergency_str262);
                convertView.setEnabled(false);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.descriptionView.setVisibility(View.GONE);
            }
        }


        // The final copy lets the click listener update the holder this row was bound with. A new
        // listener replaces the old one on every bind, so a recycled view acts on its current
        // contact.
        final ViewHolder holderRef = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener hears the tap before the flag flips, so it sees the contact's state
                // from before the toggle. Toggling is skipped when the short number is null or
                // blank, leaving flag and icon unchanged. Rows disabled above do not reach this
                // handler, since Android does not perform clicks on disabled views.
                if (listener != null) {
                    listener.onContactClicked(contact);
                }
                if (contact.isChecked() && contact.getShortNum() != null && !contact.getShortNum().trim().equals("")) {
                    holderRef.checkIcon.setVisibility(View.VISIBLE);
                    holderRef.checkIcon.setImageResource(R.mipmap.iv_no_checked);
                    holderRef.checkIcon.setTag(R.mipmap.iv_no_checked);
                    contact.setChecked(false);
                } else if (contact.getShortNum() != null && !contact.getShortNum().trim().equals("")) {
                    holderRef.checkIcon.setVisibility(View.VISIBLE);
                    holderRef.checkIcon.setImageResource(R.mipmap.iv_checked);
                    holderRef.checkIcon.setTag(R.mipmap.iv_checked);
                    contact.setChecked(true);
                }

                // notifyDataSetChanged rebinds every visible row, and getView rewrites the flag
                // from the DAO in modes 2 to 4 (and sets it in mode 1 when the type matches). So
                // the state shown after a tap holds only if that recomputation agrees with it.
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });

        // Highlight the part of the name that matches the search key
        if (name != null && name.toLowerCase().contains(searchKey.toLowerCase())) {
            // Matching is case-insensitive. start is the index of the first lowercase match, and
            // the span covers searchKey's length; for example, name "Anna Lee" with key "lee"
            // gives start 5 and end 8. An empty key matches every name at index 0 with an empty
            // span.
            int start = name.toLowerCase().indexOf(searchKey.toLowerCase());
            int len = searchKey.length();
            // With selectMode 0 and internal_contact_permission "0", names from the main building
            // or from a building in other_buildings keep their normal color, and names from any
            // other building use the hint color. Black is applied only to enabled rows, so a
            // locked row keeps its gray name.
            if (selectMode == 0) {
                if (Constants.internal_contact_permission.equals("0")) {
                    if (Constants.main_building_id.equals(contact.getBuildingId()) || Constants.other_buildings.get(contact.getBuildingId()) != null) {
                        if (convertView.isEnabled()) {
                            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                        }
                        SpannableUtil.initTextViewColor(name, holder.nameView, context, start, start + len, R.style.blue_search_text_style);
                    } else {
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.hint_text_color));
                        SpannableUtil.initTextViewColor(name, holder.nameView, context, start, start + len, R.style.blue_search_text_style);
                    }
                } else {
                    if (convertView.isEnabled()) {
                        holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                    }
                    SpannableUtil.initTextViewColor(name, holder.nameView, context, start, start + len, R.style.blue_search_text_style);
                }
            } else {
                if (convertView.isEnabled()) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                }
                SpannableUtil.initTextViewColor(name, holder.nameView, context, start, start + len, R.style.blue_search_text_style);
            }
        } else {
            // Names that don't match, including a null name, are set as plain text.
            holder.nameView.setText(name);
        }

        return convertView;
    }

    /**
     * Holds a row's child views so getView can rebind a recycled row without repeating the
     * lookups.
     */
    private class ViewHolder {
        TextView nameView, descriptionView,departmentView;
        LinearLayout itemLayout;
        ImageView checkIcon;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
