/*
 * Binds a flat list of TreeNode rows for a role-assignment screen. A node whose getSize() is 0
 * draws as a member row, and any other node draws as a group row that shows its name and child
 * count. Expanding a group splices its children into the shared items list right after it, and
 * collapsing removes the run of member rows that follows it. Each change calls
 * notifyDataSetChanged so that getView redraws from the edited list. When a node has no member
 * name, the name is looked up once through GroupMemberDao3 and written back onto the node. The
 * show-more icon on a group row hands that node to the owning activity's showPopup.
 */
package com.zallania.jalsatec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.jalsatec.activity.creategroup.AssignRolesActiity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationActivity;
import com.zallania.jalsatec.entity.TreeNode;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class ReunificationSettingAdapter extends BaseAdapter{

    /**
     * Used both as the context for inflating rows and as the target of showPopup when the
     * show-more icon is tapped.
     */
    AssignRolesActiity activity;

    /**
     * The expand and collapse clicks edit this list in place, so it must be a mutable List. Any
     * caller holding the same list sees the inserted and removed rows.
     */
    List<TreeNode> items;
    GroupMemberDao3 userDao;

    public ReunificationSettingAdapter(AssignRolesActiity activity, List<TreeNode> items){
        this.items  = items;
        this.activity = activity;
        // One DAO per adapter; it is used only to fill in blank member names inside getView.
        userDao = new GroupMemberDao3();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read straight from items inside getView. This method returns null, and
        // getItemId returns 0, for every position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TreeNode viewOptions = items.get(i);
        ViewHolder holder;
        // A new row inflates the layout once and keeps its child views in a ViewHolder stored as
        // the view's tag. A recycled row takes the holder back from the tag, so findViewById runs
        // only once per inflated row.
        if(view == null){
            holder = new ViewHolder();
            view =LayoutInflater.from(activity).inflate(R.layout.reunification_setting_adapter_item,null);
            holder.setItemLayout1((RelativeLayout)view.findViewById(R.id.item_lay1));
            holder.setItemLayout2((RelativeLayout)view.findViewById(R.id.item_lay2));
            holder.setShowMoreIcon((ImageView) view.findViewById(R.id.iv_show_more));
            holder.setTypeText((TextView)view.findViewById(R.id.tv_reunification_set_type));
            holder.setUsernameText((TextView)view.findViewById(R.id.tv_reunification_set_username));
            holder.selfIcon = (ImageView)view.findViewById(R.id.iv_self_icon);
            holder.departLayout = (LinearLayout)view.findViewById(R.id.depart_lay);
            holder.departIcon = (ImageView) view.findViewById(R.id.iv_depart_icon);
            holder.setCountText((TextView)view.findViewById(R.id.tv_reunification_count));
            view.setTag(holder);
        }else
            holder = (ViewHolder) view.getTag();
        // The icon is only ever hidden here, and only when the global Constants.mContext is a
        // StartReunificationActivity. In every other case, its visibility is whatever the layout
        // or the recycled row last had.
        if(Constants.mContext instanceof StartReunificationActivity){
            holder.getShowMoreIcon().setVisibility(View.GONE);
        }
        // getSize() picks the row kind: 0 shows the member layout item_lay2, and any other value
        // shows the group layout item_lay1.
        if(viewOptions.getSize() == 0){
            holder.getItemLayout1().setVisibility(View.GONE);
            holder.getItemLayout2().setVisibility(View.VISIBLE);
            // A null or blank name triggers a lookup keyed by the account, the current group's id
            // and the node's getLastModified value. A match is saved with setName, so later binds
            // of the same node skip the lookup. If there is no match, or any exception is thrown,
            // the getLastModified value is shown as text instead.
            if(viewOptions.getName() == null || viewOptions.getName().equals(""))
                try{
                    UserInfo userInfo = userDao.findMemberById(Constants.account,""+ CreateGroupMainActivity.currentGroup.getGroupId(),""+viewOptions.getLastModified());
                    if(userInfo != null){
                        viewOptions.setName(userInfo.getUserName());
                        holder.getUsernameText().setText(viewOptions.getName());
                    }else
                        holder.getUsernameText().setText(viewOptions.getLastModified()+"");
                }catch (Exception e){
                    holder.getUsernameText().setText(viewOptions.getLastModified()+"");
                }
            else
                holder.getUsernameText().setText(viewOptions.getName());
            // The self icon marks the node whose getLastModified equals Constants.shortNum. It is
            // set in both branches, so a recycled row never keeps the mark from another node.
            if(viewOptions.getLastModified() == Constants.shortNum)
                holder.selfIcon.setVisibility(View.VISIBLE);
            else
                holder.selfIcon.setVisibility(View.GONE);
        }else{
            holder.getItemLayout1().setVisibility(View.VISIBLE);
            holder.getItemLayout2().setVisibility(View.GONE);
            holder.getTypeText().setText(viewOptions.getName());
            // The count comes from the children list, not from getSize(); a group with three
            // children reads (3).
            holder.getCountText().setText("("+viewOptions.getChildren().size()+")");
            if(viewOptions.getLastModified() == Constants.shortNum)
                holder.selfIcon.setVisibility(View.VISIBLE);
            else
                holder.selfIcon.setVisibility(View.GONE);
            holder.departIcon.setVisibility(View.VISIBLE);
            // isSelected acts as the expanded flag here. It picks the open or close arrow and
            // decides which branch the click below takes.
            if(viewOptions.isSelected())
                holder.departIcon.setImageResource(R.mipmap.open_icon);
            else
                holder.departIcon.setImageResource(R.mipmap.close_icon);
            // The listener keeps this bind's position i, which stays correct because
            // notifyDataSetChanged rebinds every visible row after each change. Example: items are
            // [A (group, expanded), m1, m2, B (group)], and a tap on A at i = 0 removes index 1
            // twice, until B, whose getSize() is not 0, ends the loop. A second tap inserts A's
            // children back starting at index 1.
            holder.departLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(viewOptions.isSelected()){
                        // collapse: drop the member rows that follow this group row
                        int index = i + 1;
                        // The loop stops at the first non-member row or at the end of the list, so
                        // only the run directly after this group is removed.
                        while (index < items.size() && items.get(index).getSize() == 0)
                            items.remove(index);
                        viewOptions.setSelected(false);
                    }else{
                        viewOptions.setSelected(true);
                        // Expanding inserts the elements of the node's own children list, so the
                        // rows drawn are the same objects held in getChildren().
                        items.addAll(i+1,viewOptions.getChildren());
                    }
                    notifyDataSetChanged();
                }
            });
            holder.getShowMoreIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The node itself, not its position, goes to the activity, so the popup works
                    // on the same object this row displays.
                    activity.showPopup(viewOptions);

                }
            });
        }
        return view;
    }

    /**
     * Caches the views of one inflated row. Some fields are reached through accessors and some are
     * assigned directly, and getView reads both forms.
     */
    private class ViewHolder{
        private ImageView showMoreIcon;
        private RelativeLayout itemLayout1;
        private RelativeLayout itemLayout2;

        private TextView countText;
        private TextView typeText;
        private TextView usernameText;

        ImageView selfIcon,departIcon;
        LinearLayout departLayout;

        public ImageView getShowMoreIcon(){
            return showMoreIcon;
        }

        public RelativeLayout getItemLayout1(){
            return itemLayout1;
        }

        public RelativeLayout getItemLayout2(){
            return itemLayout2;
        }

        public TextView getCountText(){
            return  countText;
        }

        public TextView getTypeText(){
            return typeText;
        }
        public TextView getUsernameText(){
            return  usernameText;
        }

        public void setShowMoreIcon(ImageView showMoreIcon){
            this.showMoreIcon = showMoreIcon;
        }

        public void setItemLayout1(RelativeLayout layout){
            this.itemLayout1 = layout;
        }

        public void setItemLayout2(RelativeLayout layout){
            this.itemLayout2 = layout;
        }

        public void setCountText(TextView countText){
            this.countText = countText;
        }

        public void setTypeText(TextView typeText){
            this.typeText = typeText;
        }

        public void setUsernameText(TextView usernameText){
            this.usernameText = usernameText;
        }

    }

    /**
     * One-method callback that receives a row position; this adapter neither holds nor calls an
     * instance of it.
     */
    public interface PositionListener{
        public void onPositionSelected(int position);
    }

}
