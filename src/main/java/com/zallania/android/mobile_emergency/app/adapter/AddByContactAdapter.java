/*
 * Feeds a ListView with a flattened, collapsible tree of SchoolContact departments and persons,
 * and lets the user tick persons into one of two caller-owned maps keyed by the user id as a
 * string. The constructor puts a synthetic select-all department in front of the list. Tapping a
 * department row splices its direct children in after it, or removes every deeper row below it.
 * getView derives each department checkbox and count by walking the subtree with allSelected,
 * countUnselected and countSelected, and the checkbox click adds or removes the whole subtree
 * through addSelection or removeSelection. Each change calls notifyDataSetChanged, so rows redraw
 * from the maps.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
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
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniRequestSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddByContactAdapter extends BaseAdapter {
    private Context context;
    private List<SchoolContact> items;
    /**
     * getView also gives the value 2 its own handling for the row whose id equals
     * BusinessLoginActivity.lastTime.
     */
    int selectMode = 0; /// 1: selections go to primaryCheckedMap, otherwise to secondaryCheckedMap
    /**
     * When true, removeSelection keeps the id equal to BusinessLoginActivity.lastTime in both
     * maps, countSelected counts it, and getView may show it ticked.
     */
    boolean excludeSelf = false;
    /**
     * Read only by addSelection and countUnselected; it changes the outcome only for group
     * children in mode 1, where with it off the group's own id picks the map.
     */
    boolean singleSelect;
    /**
     * Caller's maps, changed in place so the caller sees the selection; keys are "" + userId, so a
     * null id becomes the key "null".
     */
    Map<String, SchoolContact> primaryCheckedMap;
    Map<String, SchoolContact> secondaryCheckedMap;

    public AddByContactAdapter(Context context, List<SchoolContact> items, int selectMode, boolean singleSelect, Map<String, SchoolContact> primaryCheckedMap, Map<String, SchoolContact> secondaryCheckedMap, boolean excludeSelf) {
        // The root wraps the caller's contacts as its children and sits at level -1, below every
        // real level, so collapsing it removes all rows after it and it gets base padding. An
        // empty input keeps the caller's list and shows no root row.
        if (items.size() > 0) {
            SchoolContact school = new SchoolContact(context.getString(R.string.emergency_str299));
            school.setLevel(-1);
            school.setSelectAllItem(true);
            school.setExpanded(true);
            school.setGroup(true);
            school.setDepartment(true);
            school.getChildren().addAll(items);
            // A new list is built so row insertions and removals leave the caller's list alone;
            // the root's own child list holds the same contact objects.
            this.items = new ArrayList<>();
            this.items.add(school);
            this.items.addAll(items);
        } else
            this.items = items;
        this.context = context;
        this.selectMode = selectMode;
        this.singleSelect = singleSelect;
        this.primaryCheckedMap = primaryCheckedMap;
        this.secondaryCheckedMap = secondaryCheckedMap;
        this.excludeSelf = excludeSelf;
    }

    /**
     * Clears a person, or every person in a group subtree, from both maps whatever selectMode is.
     * Groups are recognised by isGroup here, while getView uses isDepartment. The id equal to
     * BusinessLoginActivity.lastTime is kept when excludeSelf is set.
     */
    public void removeSelection(SchoolContact profile) {
        if (profile.isGroup()) {/// group item 
            for (int i = 0; i < profile.getChildren().size(); i++) {
                if (profile.getChildren().get(i).isGroup()) {
                    removeSelection(profile.getChildren().get(i));
                } else {/// man item
                    if (excludeSelf && profile.getChildren().get(i).getUserId().equals("" + BusinessLoginActivity.lastTime)) {
                    } else {

                        this.primaryCheckedMap.remove("" + profile.getChildren().get(i).getUserId());
                        this.secondaryCheckedMap.remove("" + profile.getChildren().get(i).getUserId());

                    }
                }
            }
        } else {/// man item
            if (excludeSelf && profile.getUserId().equals("" + BusinessLoginActivity.lastTime)) {

            } else {
                this.primaryCheckedMap.remove("" + profile.getUserId());
                this.secondaryCheckedMap.remove("" + profile.getUserId());

            }
        }

    }

    /**
     * Adds a person, or every person under a group (recursing into child groups), to the map
     * chosen by selectMode. Ids already present in that map are skipped, so an existing entry is
     * never replaced.
     */
    public void addSelection(SchoolContact profile) {
        if (profile.isGroup()) {/// group item
            for (int i = 0; i < profile.getChildren().size(); i++) {
                if (profile.getChildren().get(i).isGroup() == true) {
                    addSelection(profile.getChildren().get(i));
                } else {/// man item
                    if (selectMode == 1 ? this.primaryCheckedMap.get("" + profile.getChildren().get(i).getUserId()) != null : this.secondaryCheckedMap.get("" + profile.getChildren().get(i).getUserId()) != null) {

                    } else {
                        // Only when sharedText equals "CreateNoticeGroupActivity" is the id first
                        // dropped from the other map, so that it ends up in one map only.
                        if (JniRequestSender.sharedText.equals("CreateNoticeGroupActivity")) {
                            if (selectMode == 1) {
                                secondaryCheckedMap.remove("" + profile.getChildren().get(i).getUserId());
                            } else {
                                primaryCheckedMap.remove("" + profile.getChildren().get(i).getUserId());
                            }
                        }

                        // With singleSelect off and mode 1, the group's own userId decides: if it
                        // equals BusinessLoginActivity.lastTime the child goes to
                        // secondaryCheckedMap, otherwise to primaryCheckedMap.
                        if (!singleSelect) {
                            if (selectMode == 1) {
                                if (profile.getUserId().equals("" + BusinessLoginActivity.lastTime)) {
                                    secondaryCheckedMap.put("" + profile.getChildren().get(i).getUserId(), profile.getChildren().get(i));
                                } else {
                                    primaryCheckedMap.put("" + profile.getChildren().get(i).getUserId(), profile.getChildren().get(i));
                                }
                            } else {
                                secondaryCheckedMap.put("" + profile.getChildren().get(i).getUserId(), profile.getChildren().get(i));
                            }
                        } else {
                            if (selectMode == 1) {
                                primaryCheckedMap.put("" + profile.getChildren().get(i).getUserId(), profile.getChildren().get(i));
                            } else {
                                secondaryCheckedMap.put("" + profile.getChildren().get(i).getUserId(), profile.getChildren().get(i));
                            }
                        }
                    }
                }
            }
        } else {/// man item
            // A single person goes to the map for the current mode whether or not singleSelect is
            // set.
            if (selectMode == 1 ? primaryCheckedMap.get("" + profile.getUserId()) != null : secondaryCheckedMap.get("" + profile.getUserId()) != null) {

            } else {
                if (JniRequestSender.sharedText.equals("CreateNoticeGroupActivity")) {
                    if (selectMode == 1) {
                        secondaryCheckedMap.remove("" + profile.getUserId());
                    } else {
                        primaryCheckedMap.remove("" + profile.getUserId());
                    }
                }
                if (!singleSelect) {
                    if (selectMode == 1) {
                        primaryCheckedMap.put("" + profile.getUserId(), profile);
                    } else {
                        secondaryCheckedMap.put("" + profile.getUserId(), profile);
                    }
                } else {
                    if (selectMode == 1) {
                        primaryCheckedMap.put("" + profile.getUserId(), profile);
                    } else {
                        secondaryCheckedMap.put("" + profile.getUserId(), profile);
                    }
                }
            }
        }
    }

    /**
     * Walks the subtree and counts the persons found in the mode's map, but stops at the first
     * person missing from it. At that point it sets view to the unchecked image, clears father's
     * allChecked flag and returns the count so far. Example: children A ticked, B not, C ticked
     * gives 1 and marks father unchecked. A stop inside a nested department only ends that
     * recursive call, so the outer loop goes on and may add more. getView uses it for these
     * effects on the department checkbox.
     */
    public int countUnselected(ImageView view, SchoolContact profile, SchoolContact father) {
        int result = 0;
        for (int i = 0; i < profile.getChildren().size(); i++) {
            if (selectMode == 1) {
                if (!profile.getChildren().get(i).isDepartment()) {
                    if (primaryCheckedMap.get("" + profile.getChildren().get(i).getUserId() + "") == null) {
                        if (!singleSelect) {
                            view.setImageResource(R.mipmap.iv_no_checked);
                            father.setAllChecked(false);
                            return result;
                        } else {
                            view.setImageResource(R.mipmap.iv_no_checked);
                            father.setAllChecked(false);
                            return result;
                        }
                    } else {
                        result++;
                    }
                } else {
                    // A department child is entered only if it has children, so an empty
                    // department adds nothing.
                    if (profile.getChildren().get(i).getChildren() != null && profile.getChildren().get(i).getChildren().size() > 0) {
                        result += countUnselected(view, profile.getChildren().get(i), father);
                    }
                }
            } else {
                if (!profile.getChildren().get(i).isDepartment()) {
                    if (secondaryCheckedMap.get("" + profile.getChildren().get(i).getUserId() + "") == null) {
                        if (!singleSelect) {
                            view.setImageResource(R.mipmap.iv_no_checked);
                            father.setAllChecked(false);
                            return result;
                        } else {
                            view.setImageResource(R.mipmap.iv_no_checked);
                            father.setAllChecked(false);
                            return result;
                        }
                    } else {
                        result++;
                    }
                } else {
                    if (profile.getChildren().get(i).getChildren() != null && profile.getChildren().get(i).getChildren().size() > 0) {
                        result += countUnselected(view, profile.getChildren().get(i), father);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns false as soon as any entry is not a department. It returns true when the list holds
     * only departments, at every depth, with no persons at all; an empty list also gives true.
     * Example: dept X with no children plus dept Y holding only dept Z gives true; dept X plus
     * person A gives false. An exception stops the walk and returns true, since each false result
     * returns at once.
     */
    public boolean allSelected(List<SchoolContact> profiles) {
        boolean result = true;
        try {
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).isDepartment() == false) {
                    return false;
                } else {
                    if (profiles.get(i).getChildren().size() == 0)
                        continue;
                    result = allSelected(profiles.get(i).getChildren());
                    if (result == false)
                        return false;
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * For the select-all root this is the size of the mode's map, so it also counts ids that are
     * not in the tree. Otherwise it counts the subtree's persons found in the map, recursing into
     * departments that have children.
     */
    public int countSelected(SchoolContact profile) {
        if (profile.isSelectAllItem()) {
            int result = 0;
            if (selectMode == 1) {
                result = primaryCheckedMap.size();
                // In mode 1 with excludeSelf off, one is taken off if the map holds
                // BusinessLoginActivity.lastTime or Constants.shortNum, and only one even if both
                // are there. Example: map {"101","205","300"} with lastTime equal to 101 gives 2.
                if ((primaryCheckedMap.get("" + BusinessLoginActivity.lastTime) != null && !excludeSelf) || (primaryCheckedMap.get("" + Constants.shortNum) != null && !excludeSelf)) {
                    result = result - 1;
                }
            } else {
                result = secondaryCheckedMap.size();
            }
            return result;
        }
        int result = 0;
        for (int i = 0; i < profile.getChildren().size(); i++) {
            if (selectMode == 1) {
                if (!profile.getChildren().get(i).isDepartment()) {
                    if (primaryCheckedMap.get("" + profile.getChildren().get(i).getUserId() + "") != null) {
                        // The id equal to BusinessLoginActivity.lastTime is counted only when
                        // excludeSelf is set.
                        if (excludeSelf || !("" + profile.getChildren().get(i).getUserId()).equals("" + BusinessLoginActivity.lastTime)) {
                            result++;
                        }
                    }
                } else {

                    if (profile.getChildren().get(i).getChildren() != null && profile.getChildren().get(i).getChildren().size() > 0) {
                        result += countSelected(profile.getChildren().get(i));
                    }
                }
            } else {
                // In other modes every person found in secondaryCheckedMap counts, with no
                // exception for any id.
                if (!profile.getChildren().get(i).isDepartment()) {
                    if (secondaryCheckedMap.get("" + profile.getChildren().get(i).getUserId() + "") != null) {
                        result++;
                    }
                } else {
                    if (profile.getChildren().get(i).getChildren() != null && profile.getChildren().get(i).getChildren().size() > 0) {
                        result += countSelected(profile.getChildren().get(i));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself rather than the contact; rows read items directly.
     */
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
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_by_contact_adapter_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkboxImage = (ImageView) convertView.findViewById(R.id.depart_checkbox);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.lay_item);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SchoolContact profile = items.get(position);
        // The indent step is check_icon_width; top and bottom reuse the left and right padding
        // dimensions.
        int leftPadding = (int) (context.getResources().getDimension(R.dimen.item_left_padding));
        int rightPadding = (int) (context.getResources().getDimension(R.dimen.item_right_padding));
        int topPadding = (int) (context.getResources().getDimension(R.dimen.item_left_padding));
        int bottomPadding = (int) (context.getResources().getDimension(R.dimen.item_right_padding));
        int width = (int) (context.getResources().getDimension(R.dimen.check_icon_width));
        // Each branch resets the checkbox image, its enabled flag and its listener, because a
        // recycled row may still carry the state of another contact; the real images and listener
        // are set further down.
        if (profile.isSelectAllItem()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.checkboxImage.setVisibility(View.VISIBLE);
            holder.checkboxImage.setImageResource(R.mipmap.iv_no_checked);
            holder.checkboxImage.setEnabled(true);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("");
            holder.checkboxImage.setOnClickListener(null);
        } else if (profile.isDepartment()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.checkboxImage.setVisibility(View.VISIBLE);
            holder.checkboxImage.setImageResource(R.mipmap.iv_no_checked);
            holder.checkboxImage.setEnabled(true);
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("");
            holder.checkboxImage.setOnClickListener(null);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.checkboxImage.setVisibility(View.VISIBLE);
            holder.checkboxImage.setImageResource(R.mipmap.iv_no_checked);
            holder.checkboxImage.setEnabled(true);
            holder.iconImage.setVisibility(View.INVISIBLE);
            holder.countText.setVisibility(View.GONE);

            holder.checkboxImage.setOnClickListener(null);
        }
        // Level 0 or below, including the root at -1, gets base padding. A department indents by
        // width times its level, and a person by one step less. Example: left 16, width 40, level
        // 2 gives 96 for a department and 56 for a person.
        if (profile.getLevel() <= 0) {
            holder.itemLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else {
            if (profile.isDepartment())
                holder.itemLayout.setPadding(leftPadding + width * (profile.getLevel()), topPadding, rightPadding, bottomPadding);
            else {
                if (profile.getLevel() >= 1)
                    holder.itemLayout.setPadding(leftPadding + width * (profile.getLevel() - 1), topPadding, rightPadding, bottomPadding);
                else
                    holder.itemLayout.setPadding(leftPadding + width * (profile.getLevel()), topPadding, rightPadding, bottomPadding);
            }
        }
        holder.nameText.setText(profile.getName());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (profile.isDepartment()) {
                    // Collapsing removes each following row that is deeper than this one, stopping
                    // at the first row at the same or a shallower level, and marks each removed
                    // row collapsed.
                    if (profile.isExpanded() == true) {
                        profile.setExpanded(false);
                        List<SchoolContact> discollapseSchools = new ArrayList<>();
                        // removal shifts the next item into index i, so i is not advanced
                        for (int i = position + 1; i < items.size(); ) {
                            if (profile.getLevel() < items.get(i).getLevel()) {
                                items.get(i).setExpanded(false);
                                items.remove(i);

                            } else {
                                break;
                            }
                        }
                        AddByContactAdapter.this.notifyDataSetChanged();
                    } else {
                        // Expanding inserts only the direct children, so child departments are set
                        // collapsed first to match their hidden rows. An exception during this
                        // reset is ignored and the children are still inserted.
                        profile.setExpanded(true);
                        try {
                            for (int i = 0; i < profile.getChildren().size(); i++) {
                                if (profile.getChildren().get(i).isDepartment() == true)
                                    profile.getChildren().get(i).setExpanded(false);
                            }
                        } catch (Exception ex) {
                        }
                        AddByContactAdapter.this.items.addAll(position + 1, profile.getChildren());
                        AddByContactAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    if (profile.isDepartment() == false) {
                        if (AddByContactAdapter.this.selectMode == 1) {
                            // An untick is a plain removal; a tick first drops the id from both
                            // maps, so it ends up only in the mode's map.
                            if (AddByContactAdapter.this.primaryCheckedMap.get("" + profile.getUserId()) == null) {
                                AddByContactAdapter.this.primaryCheckedMap.remove("" + profile.getUserId());
                                AddByContactAdapter.this.secondaryCheckedMap.remove("" + profile.getUserId());
                                AddByContactAdapter.this.primaryCheckedMap.put("" + profile.getUserId(), profile);
                            } else {
                                AddByContactAdapter.this.primaryCheckedMap.remove("" + profile.getUserId());
                            }
                        } else {
                            if (AddByContactAdapter.this.secondaryCheckedMap.get("" + profile.getUserId()) == null) {
                                AddByContactAdapter.this.primaryCheckedMap.remove("" + profile.getUserId());
                                AddByContactAdapter.this.secondaryCheckedMap.remove("" + profile.getUserId());
                                AddByContactAdapter.this.secondaryCheckedMap.put("" + profile.getUserId(), profile);
                            } else {
                                AddByContactAdapter.this.secondaryCheckedMap.remove("" + profile.getUserId());
                            }
                        }
                        AddByContactAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
        // Departments show a closed or open icon according to isExpanded; person rows hide the
        // icon.
        if (profile.isDepartment() && !profile.isExpanded()) {
            holder.iconImage.setImageResource(R.mipmap.close_icon);
            holder.iconImage.setEnabled(false);
            holder.iconImage.setVisibility(View.VISIBLE);
        } else if (profile.isDepartment() && profile.isExpanded()) {
            holder.iconImage.setImageResource(R.mipmap.open_icon);
            holder.iconImage.setEnabled(false);
            holder.iconImage.setVisibility(View.VISIBLE);
        } else {
            holder.iconImage.setVisibility(View.INVISIBLE);
        }

        /// man item
        if (!profile.isDepartment()) {
            if (this.selectMode == 1) {
                if (primaryCheckedMap.get("" + profile.getUserId().trim()) != null) {
                    holder.checkboxImage.setImageResource(R.mipmap.iv_checked);
                } else {
                    holder.checkboxImage.setImageResource(R.mipmap.iv_no_checked);
                }
            } else {
                if (secondaryCheckedMap.get("" + profile.getUserId().trim()) != null) {
                    holder.checkboxImage.setImageResource(R.mipmap.iv_checked);
                } else {
                    holder.checkboxImage.setImageResource(R.mipmap.iv_no_checked);
                }
            }
        } else {/// item show selected manu number
            // The department is assumed ticked, then corrected. With no persons beneath it, it
            // shows unchecked but allChecked stays true, so a checkbox tap goes to
            // removeSelection. Otherwise countUnselected switches it to unchecked and clears
            // allChecked at the first missing person.
            profile.setAllChecked(true);
            holder.checkboxImage.setImageResource(R.mipmap.iv_checked);
            if (allSelected(profile.getChildren())) {
                holder.checkboxImage.setImageResource(R.mipmap.iv_no_checked);
            } else {
                int count = countUnselected(holder.checkboxImage, profile, profile);
            }
            // Shows how many persons under the department are ticked, or the whole map's size for
            // the root; zero shows blank.
            int selected = countSelected(profile);
            if (selected > 0) {
                holder.countText.setText("" + selected);
            } else {
                holder.countText.setText("");
            }
        }
        holder.checkboxImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile.isDepartment()) { /// group item checked
                    // allChecked comes from the last bind of this row: a fully ticked department
                    // unticks its subtree, and any other state ticks it. Both mode branches run
                    // the same code, because addSelection and removeSelection read selectMode
                    // themselves.
                    if (profile.isAllChecked()) {
                        if (AddByContactAdapter.this.selectMode == 1) {
                            removeSelection(profile);
                        } else {
                            removeSelection(profile);
                        }
                    } else {
                        if (AddByContactAdapter.this.selectMode == 1) {
                            for (SchoolContact contact : profile.getChildren()) {
                                AddByContactAdapter.this.addSelection(contact);
                            }
                        } else {
                            for (SchoolContact contact : profile.getChildren()) {
                                AddByContactAdapter.this.addSelection(contact);
                            }
                        }
                    }
                    AddByContactAdapter.this.notifyDataSetChanged();
                } else {/// man item checked
                    // Same toggle as a tap on a person row.
                    if (AddByContactAdapter.this.selectMode == 1) {
                        if (AddByContactAdapter.this.primaryCheckedMap.get("" + profile.getUserId()) == null) {
                            AddByContactAdapter.this.primaryCheckedMap.remove("" + profile.getUserId());
                            AddByContactAdapter.this.secondaryCheckedMap.remove("" + profile.getUserId());
                            AddByContactAdapter.this.primaryCheckedMap.put("" + profile.getUserId(), profile);
                        } else {
                            AddByContactAdapter.this.primaryCheckedMap.remove("" + profile.getUserId());
                        }
                    } else {
                        if (AddByContactAdapter.this.secondaryCheckedMap.get("" + profile.getUserId()) == null) {
                            AddByContactAdapter.this.primaryCheckedMap.remove("" + profile.getUserId());
                            AddByContactAdapter.this.secondaryCheckedMap.remove("" + profile.getUserId());
                            AddByContactAdapter.this.secondaryCheckedMap.put("" + profile.getUserId(), profile);
                        } else {
                            AddByContactAdapter.this.secondaryCheckedMap.remove("" + profile.getUserId());
                        }
                    }
                    AddByContactAdapter.this.notifyDataSetChanged();
                }
            }
        });
        /// 不能选自己
        if (!profile.isDepartment()) {
            // For the person whose trimmed id equals BusinessLoginActivity.lastTime, mode 1 shows
            // checked only if the id is in primaryCheckedMap and excludeSelf is set, and unchecked
            // otherwise. Mode 2 always shows checked. The checkbox is disabled in both modes;
            // other modes leave it as set above.
            if (profile.getUserId() != null) {
                if (profile.getUserId().trim().equals("" + BusinessLoginActivity.lastTime)) {
                    if (this.selectMode == 1 && primaryCheckedMap.get("" + profile.getUserId().trim()) != null && excludeSelf) {
                        holder.checkboxImage.setImageResource(R.mipmap.iv_checked);
                        holder.checkboxImage.setEnabled(false);
                    } else if (this.selectMode == 1) {
                        holder.checkboxImage.setImageResource(R.mipmap.iv_no_checked);
                        holder.checkboxImage.setEnabled(false);
                    }
                    if (this.selectMode == 2) {
                        holder.checkboxImage.setImageResource(R.mipmap.iv_checked);
                        holder.checkboxImage.setEnabled(false);
                    }

                }
            }
        }
        return convertView;
    }

    /**
     * Keeps the row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView countText;
        RelativeLayout itemLayout;
        ImageView iconImage;
        ImageView checkboxImage;
        TextView nameText;
    }
}
