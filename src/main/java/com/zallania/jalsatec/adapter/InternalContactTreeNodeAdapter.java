/*
 * Shows a tree of contact groups and contacts as one flat list, where each node's level sets its
 * indentation and the list order is the visible tree order. Expanding a group inserts its children
 * right after its row, and collapsing removes the following rows that have a deeper level. The
 * caller's list is held by reference and changed in place, both in getView and in the row click
 * handler, and every change is followed by notifyDataSetChanged. Group rows show an open or closed
 * icon. Contact rows are coloured and made openable according to
 * Constants.internal_contact_permission and the node's building.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.InternalDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.util.Comparator;
import java.util.List;

public class InternalContactTreeNodeAdapter extends BaseAdapter {
    private List<SchoolContact> nodes;
    private Context context;
    int contactType = 0;
    /**
     * Orders nodes by a display name. The name is firstName+lastName for a non-group node whose
     * joined name is not empty, and otherwise the title. Both names are turned to pinyin, trimmed
     * and lowercased, and the String comparison is reduced to -1, 0 or 1. For example, a contact
     * with names "Li" and "Ming" is compared as the pinyin of "LiMing", while a group is always
     * compared by its title.
     */
    Comparator<SchoolContact> nodeComparator = new Comparator<SchoolContact>() {
        @Override
        public int compare(SchoolContact o1, SchoolContact o2) {
            String name1 = "";
            String name2 = "";
            if (!o1.isGroup() && !(o1.getFirstName() + o1.getLastName()).equals("")) {
                name1 = o1.getFirstName() + o1.getLastName();
            } else {
                name1 = o1.getTitle();
            }

            if (!o2.isGroup() && !(o2.getFirstName() + o2.getLastName()).equals("")) {
                name2 = o2.getFirstName() + o2.getLastName();
            } else {
                name2 = o2.getTitle();
            }

            String pinyin1 = PinyinHelper.toPinyin(name1).trim().toLowerCase();
            String pinyin2 = PinyinHelper.toPinyin(name2).trim().toLowerCase();
            int result = pinyin1.compareTo(pinyin2);
            if (result != 0) {
                return result > 0 ? 1 : -1;
            }
            return 0;
        }
    };
    ContentDialog dialog;

    /**
     * The list is kept as given, not copied, so rows inserted or removed here also change the
     * caller's list. contactType is passed to every child query made when a group is expanded.
     */
    public InternalContactTreeNodeAdapter(Context context, List<SchoolContact> nodes, int contactType) {
        this.context = context;
        this.nodes = nodes;
        this.contactType = contactType;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            // Recycled rows keep the visibility, colours and padding of their earlier node, so
            // each branch below sets all of them again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.report_organization_alert_adapter_item, null);
            }

            final LinearLayout contactLayout1 = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.lay1_report_parent);
            final RelativeLayout contactLayout2 = (RelativeLayout) ViewCacheUtils.findViewCached(view, R.id.lay_child);
            final LinearLayout contactLayout3 = (LinearLayout) ViewCacheUtils.findViewCached(view, R.id.lay1_report);
            final SchoolContact node = nodes.get(position);

            final TextView contactName2 = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_disaster);
            final TextView contactName1 = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_action);
            final View chooseLayout = ViewCacheUtils.findViewCached(view, R.id.right_lay);
            final ImageView iconView = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_dir_icon);
            chooseLayout.setVisibility(View.GONE);

            if (node.isGroup()) {
                contactName2.setText(node.getName());
                contactName2.setTextColor(context.getResources().getColor(R.color.normal_black_color));
                contactLayout2.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                contactLayout3.setVisibility(View.VISIBLE);
                if (node.isExpanded()) {
                    iconView.setImageResource(R.mipmap.open_icon);
                } else {
                    iconView.setImageResource(R.mipmap.close_icon);
                }
            } else {
                contactLayout2.setVisibility(View.VISIBLE);
                contactLayout3.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                contactName1.setText(node.getName());
                // When the permission flag is "0", a contact counts as reachable only if its
                // building is the main building or a key in other_buildings. Reachable contacts
                // get the normal info colour and others get the hint colour. The click handler
                // applies the same test.
                if (Constants.internal_contact_permission.equals("0")) {
                    if (Constants.main_building_id.equals(node.getBuildingId())
                            || Constants.other_buildings.get(node.getBuildingId()) != null) {
                        contactName1.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                    } else {
                        contactName1.setTextColor(context.getResources().getColor(R.color.hint_text_color));
                    }

                } else {
                    contactName1.setTextColor(context.getResources().getColor(R.color.describe_info_color));
                }
            }
            // isChild stays true only if every node in the list has level 2, and an empty list
            // also leaves it true. When that holds, all rows get the plain base padding and the
            // level is ignored.
            boolean isChild = true;
            try {
                for (int i = 0; i < nodes.size(); i++) {
                    if (nodes.get(i).getLevel() != 2) {
                        isChild = false;
                        break;
                    }
                }
            } catch (Exception e) {
                isChild = true;
            }

            int margin_left_Padding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
            int margin_right_padding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
            margin_left_Padding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
            margin_right_padding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
            int iconWidth = (int) context.getResources().getDimension(R.dimen.check_icon_width);
            //set padding first
            if (isChild) {
                //all list are children
                contactLayout1.setPadding(margin_left_Padding, 0, margin_right_padding, 0);
            } else {
                // Indentation by level: a negative level shifts the row left by one icon width,
                // level 0 uses the base padding, and a group adds iconWidth*level. A contact adds
                // one step less, iconWidth*(level-1). With a left padding of 16 and an icon width
                // of 20, a level-2 group gets 56 and a level-2 contact gets 36.
                if (node.getLevel() < 0) {
                    contactLayout1.setPadding(-iconWidth, 0, margin_right_padding, 0);
                } else {
                    if (node.getLevel() == 0) {
                        contactLayout1.setPadding(margin_left_Padding, 0, margin_right_padding, 0);
                    } else {
                        if (node.isGroup()) {
                            contactLayout1.setPadding(margin_left_Padding + iconWidth * node.getLevel(), 0, margin_right_padding, 0);
                        } else {
                            if (node.getLevel() >= 1) {
                                contactLayout1.setPadding(margin_left_Padding + iconWidth * (node.getLevel() - 1), 0, margin_right_padding, 0);
                            } else {
                                contactLayout1.setPadding(margin_left_Padding + iconWidth * node.getLevel(), 0, margin_right_padding, 0);
                            }

                        }
                    }
                }
            }

            // An expanded group that has children, and whose next row is not deeper (or which is
            // the last row), has its children spliced in after it. Inserting from the last child
            // to the first at position+1 leaves them in their original order: children A,B,C are
            // inserted as C, then B, then A, giving A,B,C. Once they are inserted the next row is
            // deeper, so a later rebind does not insert them twice.
            try {
                if (node.isExpanded() && node.getChildren().size() > 0) {
                    if (position < nodes.size() - 1 && node.getLevel() >= nodes.get(position + 1).getLevel() || position == nodes.size() - 1) {
                        Logger.log("devtrace", "add roleTreenode1");
                        for (int j = node.getChildren().size() - 1; j >= 0; j--) {
                            Logger.log("devtrace", "add roleTreenode2");
                            SchoolContact menuEntity = node.getChildren().get(j);
                            nodes.add(position + 1, menuEntity);
                        }
                        notifyDataSetChanged();
                    } else if (position == nodes.size() - 1) {
                        Logger.log("devtrace", "add roleTreenode4");
                        for (int j = node.getChildren().size() - 1; j >= 0; j--) {
                            Logger.log("devtrace", "add roleTreenode5");
                            SchoolContact menuEntity = node.getChildren().get(j);
                            nodes.add(position + 1, menuEntity);
                        }
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log("devtrace", "node.getHasChild()=" + node.getHasChild() + "title=" + node.getTitle() + "postion=" + position + "node=" + node.getChildren().size());
            // A collapsed node drops every following row with a greater level, which are its
            // descendants, up to the next sibling or shallower row. The list is refreshed only if
            // a row was actually removed, so a rebind with no change does not start another
            // refresh.
            if (!node.isExpanded()) {
                boolean isChanged = false;
                int i = position + 1;
                // removing shifts the next descendant into index i
                while ((i < nodes.size()) && (node.getLevel() < nodes.get(i).getLevel())) {
                    nodes.remove(i);
                    isChanged = true;
                }
                Logger.log("devtrace", "remove node isChanged=" + isChanged + "title=" + node.getTitle() + "postion=" + position);
                if (isChanged) {
                    node.setExpanded(false);
                    notifyDataSetChanged();
                }
            }

            // A tap on a group toggles it. Collapsing also marks each removed descendant as
            // collapsed, so when that descendant is shown again the expansion step in getView does
            // not re-insert its children. Expanding asks ContactDao for the next level's nodes,
            // keyed by buildingId for a level-0 group and by nodeId otherwise, and inserts them
            // after the tapped row.
            contactLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (node.isGroup()) {
                        if (node.isExpanded()) {
                            node.setExpanded(false);
                            int i = position + 1;
                            while ((i < nodes.size()) && (node.getLevel() < nodes.get(i).getLevel())) {
                                nodes.get(i).setExpanded(false);
                                nodes.remove(i);
                            }
                            notifyDataSetChanged();
                        } else {
                            node.setExpanded(true);
                            List<SchoolContact> sons = new ContactDao().queryChildNodes(
                                    node.getLevel() == 0 ? node.getBuildingId() : node.getNodeId(),
                                    node.getLevel() + 1, contactType);
                            nodes.addAll(position + 1, sons);
                            notifyDataSetChanged();
                        }
                    } else {
                        // A tap on a contact does nothing unless
                        // EmergencyContactsActivity.instance is set. It then opens
                        // InternalDetailsActivity with the node as the "contactNode" extra, or
                        // shows a toast when the building test above fails under permission "0".
                        if (EmergencyContactsActivity.instance != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("contactNode", node);
                            if (Constants.internal_contact_permission.equals("0")) {
                                if (Constants.main_building_id.equals(node.getBuildingId())
                                        || Constants.other_buildings.get(node.getBuildingId()) != null) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, InternalDetailsActivity.class);
                                    intent.putExtra("contactNode", node);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, R.string.emergency_str443, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(context, InternalDetailsActivity.class);
                                intent.putExtra("contactNode", node);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });

            // The icon background is set as well as its image, and the icon is disabled, so the
            // tap reaches the row's own click listener.
            if (node.isGroup() && !node.isExpanded()) {
                iconView.setBackgroundResource(R.mipmap.close_icon);
                iconView.setEnabled(false);
            } else if (node.isGroup() && node.isExpanded()) {
                iconView.setBackgroundResource(R.mipmap.open_icon);
                iconView.setEnabled(false);
            }

        } catch (Exception e) {
            // If anything fails while binding, an empty LinearLayout is returned in place of the
            // row.
            return new LinearLayout(context);
        }

        return view;
    }

}
