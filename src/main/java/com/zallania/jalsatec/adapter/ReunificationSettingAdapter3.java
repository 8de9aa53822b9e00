/*
 * Renders a list of TreeNode entries as a flattened tree, expanding nodes as they are drawn. When
 * getView binds a node with a nonzero size and at least one child, it splices any children not yet
 * present into the list right after that node. It then calls notifyDataSetChanged so the list
 * redraws with them. The list passed to the constructor is therefore modified in place and grows
 * as rows are displayed. Size-zero nodes use the second row layout, with their name as the user
 * name; other nodes use the first layout, with their name as the type text.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.TreeNode;

import logging.Logger;

import java.util.List;

public class ReunificationSettingAdapter3 extends BaseAdapter {
    List<TreeNode> items;
    Context context;

    public ReunificationSettingAdapter3(Context context, List<TreeNode> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * There is no null check here, so items must be non-null.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Rows are reached by position only: getItem always returns null and getItemId always returns
     * 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        TreeNode item = items.get(position);
        // Expand the children of a non-leaf node directly after it, if they are not in the list yet
        if(item.getSize() != 0 && item.getChildren().size() > 0) {
            // Case one is when the next row is also a node with nonzero size, so the children go
            // between the two. Children are inserted in reverse at position + 1, so children A, B
            // and C end up in the order A, B, C after the node.
            if(position < items.size() - 1 && items.get(position + 1).getSize() != 0) {
                for(int i = item.getChildren().size() -1; i >= 0; i--) {
                    TreeNode treeNode = item.getChildren().get(i);
                    // contains compares with equals, so a child already anywhere in the list is
                    // not added again. notifyDataSetChanged still fires even when nothing was
                    // added.
                    if(!items.contains(treeNode)) {
                        items.add(position + 1, treeNode);
                    }
                }
                Logger.log("jsmith", "ReunificationSettingAdapter notifyDataSetChanged1");
                notifyDataSetChanged();
            }
            else if(position == items.size() - 1) {
                for(int i = item.getChildren().size() -1; i >= 0; i--) {
                    TreeNode treeNode = item.getChildren().get(i);
                    if(!items.contains(treeNode)) {
                        items.add(position + 1, treeNode);
                    }
                }
                Logger.log("jsmith", "ReunificationSettingAdapter notifyDataSetChanged2");
                notifyDataSetChanged();
            }
            else {
                try {
                    // Case three is when the next row has size zero. The node counts as expanded
                    // when its last child sits exactly childCount rows below it, compared by
                    // reference. For example, a node at row 2 with children A, B and C is left
                    // alone if row 5 is C; otherwise its missing children are inserted.
                    TreeNode childItem = item.getChildren().get(item.getChildren().size() - 1);
                    if (item.getChildren().size() + position >= items.size() || items.get(item.getChildren().size() + position) != childItem) {
                        Logger.log("jsmith", "ReunificationSettingAdapter notifyDataSetChanged3");
                        for (int i = item.getChildren().size() - 1; i >= 0; i--) {
                            TreeNode treeNode = item.getChildren().get(i);
                            if(!items.contains(treeNode)) {
                                items.add(position + 1, treeNode);
                            }
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Logger.log("jsmith", "ReunificationSettingAdapter error=" + e.toString());
                }
            }
        }
        // Recycled rows carry a ViewHolder in their tag, so the child views are found once per
        // inflation.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.reunification_setting_adapter_item, null);
            viewHolder.setItemLay1((RelativeLayout) convertView.findViewById(R.id.item_lay1));
            viewHolder.setItemLay2((RelativeLayout) convertView.findViewById(R.id.item_lay2));
            viewHolder.setAddIcon((ImageView) convertView.findViewById(R.id.iv_add));
            viewHolder.setTypeText((TextView) convertView.findViewById(R.id.tv_reunification_set_type));
            viewHolder.setUsernameText((TextView) convertView.findViewById(R.id.tv_reunification_set_username));
            viewHolder.setMemberIcon((ImageView) convertView.findViewById(R.id.iv_member_icon));
            viewHolder.setDepartIcon((ImageView) convertView.findViewById(R.id.iv_depart_icon));
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three icons are hidden on every bind, so a recycled row never shows icons left over
        // from earlier.
        viewHolder.getMemberIcon().setVisibility(View.GONE);
        viewHolder.getDepartIcon().setVisibility(View.GONE);
        viewHolder.getAddIcon().setVisibility(View.GONE);

        if(item.getSize() == 0) {
            viewHolder.getItemLay1().setVisibility(View.GONE);
            viewHolder.getItemLay2().setVisibility(View.VISIBLE);
            viewHolder.getUsernameText().setText(item.getName());
        }
        else {
            viewHolder.getItemLay1().setVisibility(View.VISIBLE);
            viewHolder.getItemLay2().setVisibility(View.GONE);
            viewHolder.getTypeTextView().setText(item.getName());
            // Rows with nonzero size get fresh wrap-content params with no left margin on each
            // bind.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            viewHolder.getTypeTextView().setLayoutParams(layoutParams);
        }
        return convertView;
    }

    /**
     * Holds the cached child views of one row behind getters and setters; typeText is read through
     * getTypeTextView.
     */
    private class ViewHolder {
        private RelativeLayout itemLay1;
        private RelativeLayout itemLay2;
        private ImageView addIcon;
        private TextView typeText;
        private TextView usernameText;

        private ImageView memberIcon;
        private ImageView departIcon;

        public RelativeLayout getItemLay1() {
            return itemLay1;
        }

        public void setItemLay1(RelativeLayout itemLay1) {
            this.itemLay1 = itemLay1;
        }

        public RelativeLayout getItemLay2() {
            return itemLay2;
        }

        public void setItemLay2(RelativeLayout itemLay2) {
            this.itemLay2 = itemLay2;
        }

        public ImageView getAddIcon() {
            return addIcon;
        }

        public void setAddIcon(ImageView addIcon) {
            this.addIcon = addIcon;
        }

        public TextView getTypeTextView() {
            return typeText;
        }

        public void setTypeText(TextView typeText) {
            this.typeText = typeText;
        }

        public TextView getUsernameText() {
            return usernameText;
        }

        public void setUsernameText(TextView usernameText) {
            this.usernameText = usernameText;
        }

        public ImageView getDepartIcon() {
            return departIcon;
        }

        public void setDepartIcon(ImageView departIcon) {
            this.departIcon = departIcon;
        }

        public ImageView getMemberIcon() {
            return memberIcon;
        }

        public void setMemberIcon(ImageView memberIcon) {
            this.memberIcon = memberIcon;
        }
    }
}
