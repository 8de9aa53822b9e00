/*
 * Draws the same flat TreeNode list as a read-only member view. Nodes with getSize() 0 are member
 * rows, and the rest are group rows with a name, a child count and an expand arrow. Expand and
 * collapse edit the shared items list in place and then redraw it. Instead of a show-more menu, a
 * group row carries a permission icon that opens a MyMessageDialog whose text is chosen by the
 * node's getSize() value. Blank member names are filled in through GroupMemberDao3 and cached on
 * the node.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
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
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.TreeNode;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class ReunificationSettingAdapter2 extends BaseAdapter{

    /**
     * Used to inflate rows, to build the permission dialog and to resolve the permission strings.
     */
    Context context;
    /**
     * The expand and collapse clicks modify this list directly, so it must be mutable and is
     * shared with whoever passed it in.
     */
    List<TreeNode> items;
    /**
     * Used only to fill in member names that are null or blank when a member row is bound.
     */
    GroupMemberDao3 userDao;

    public ReunificationSettingAdapter2(Context context,List<TreeNode> items){
        this.items  = items;
        this.context = context;
        userDao = new GroupMemberDao3();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are read from items directly in getView. This method returns null, and getItemId
        // returns 0, for every position.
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
        // The row layout is inflated once per new view. Its child views go into a ViewHolder kept
        // as the tag, and recycled views reuse that holder.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.reunification_setting_adapter_item,null);
            holder.setItemLayout1((RelativeLayout)view.findViewById(R.id.item_lay1));
            holder.setItemLayout2((RelativeLayout)view.findViewById(R.id.item_lay2));
            holder.setShowMoreIcon((ImageView) view.findViewById(R.id.iv_show_more));
            holder.setShowPermissionIcon((ImageView) view.findViewById(R.id.iv_show_permission));
            holder.setTypeText((TextView)view.findViewById(R.id.tv_reunification_set_type));
            holder.setUsernameText((TextView)view.findViewById(R.id.tv_reunification_set_username));
            holder.selfIcon = (ImageView)view.findViewById(R.id.iv_self_icon);
            holder.departLayout = (LinearLayout)view.findViewById(R.id.depart_lay);
            holder.departIcon = (ImageView) view.findViewById(R.id.iv_depart_icon);
            holder.setCountText((TextView)view.findViewById(R.id.tv_reunification_count));
            view.setTag(holder);
        }else
            holder = (ViewHolder) view.getTag();
        // Both icons are hidden at the start of every bind, so a recycled group row cannot leave
        // its permission icon showing on a member row. The show-more icon is never made visible
        // again in this adapter.
        holder.getShowMoreIcon().setVisibility(View.GONE);
        holder.getShowPermissionIcon().setVisibility(View.GONE);

        // getSize() 0 selects the member layout; any other value selects the group layout and,
        // further down, the permission text.
        if(viewOptions.getSize() == 0){
            holder.getItemLayout1().setVisibility(View.GONE);
            holder.getItemLayout2().setVisibility(View.VISIBLE);
            // A missing name is looked up by account, current group id and getLastModified. A
            // match is stored back on the node with setName, so the next bind skips the lookup. If
            // there is no match, or any exception is thrown, the raw getLastModified value is
            // shown instead.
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
            // Shown only for the node whose getLastModified equals Constants.shortNum. Both
            // branches set it, so a recycled row drops a stale mark.
            if(viewOptions.getLastModified() == Constants.shortNum)
                holder.selfIcon.setVisibility(View.VISIBLE);
            else
                holder.selfIcon.setVisibility(View.GONE);
        }else{
            // Made visible again only here, for group rows, which are also the only rows given the
            // permission click handler below.
            holder.getShowPermissionIcon().setVisibility(View.VISIBLE);
            holder.getItemLayout1().setVisibility(View.VISIBLE);
            holder.getItemLayout2().setVisibility(View.GONE);
            holder.getTypeText().setText(viewOptions.getName());
            // The number in parentheses is the size of getChildren(), not getSize(); two children
            // read (2).
            holder.getCountText().setText("("+viewOptions.getChildren().size()+")");
            if(viewOptions.getLastModified() == Constants.shortNum)
                holder.selfIcon.setVisibility(View.VISIBLE);
            else
                holder.selfIcon.setVisibility(View.GONE);
            holder.departIcon.setVisibility(View.VISIBLE);
            // The arrow image follows isSelected, which the click below toggles together with the
            // list contents.
            if(viewOptions.isSelected())
                holder.departIcon.setImageResource(R.mipmap.open_icon);
            else
                holder.departIcon.setImageResource(R.mipmap.close_icon);
            // Uses the position i from this bind. notifyDataSetChanged rebinds the visible rows
            // after every change, so each listener is replaced with one that holds the new
            // position.
            holder.departLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(viewOptions.isSelected()){
                        // collapse: drop the member rows that follow this group row
                        int index = i + 1;
                        // Removes only the consecutive member rows directly after this group and
                        // stops at the next group row or at the end of the list. Example: [G, a,
                        // b, H] becomes [G, H].
                        while (index < items.size() && items.get(index).getSize() == 0)
                            items.remove(index);
                        viewOptions.setSelected(false);
                    }else{
                        viewOptions.setSelected(true);
                        // The children are inserted right after the group, in the order they have
                        // in getChildren().
                        items.addAll(i+1,viewOptions.getChildren());
                    }
                    notifyDataSetChanged();
                }
            });
            // A new builder and dialog are created on each tap, titled with the group's name and
            // filled with one permission string.
            holder.getShowPermissionIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(context);
                    builder.setTitle(viewOptions.getName());
                    // s keeps this starting value when getSize() matches none of the cases.
                    String s = "";
                    // For a group row, getSize() is nonzero and doubles as the role index. Each
                    // value from 1 to 31 picks its own string; for example, a node with getSize()
                    // 4 shows REUNIFY_ROLE_PERMISSION_str4.
                    switch (viewOptions.getSize()){
                        case 1:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str1);
                            break;
                        case 2:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str2);
                            break;
                        case 3:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str3);
                            break;
                        case 4:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str4);
                            break;
                        // Each case reads the string through the adapter's context, so the text
                        // follows that context's resources.
                        case 5:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str5);
                            break;
                        case 6:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str6);
                            break;
                        case 7:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str7);
                            break;
                        case 8:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str8);
                            break;
                        case 9:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str9);
                            break;
                        case 10:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str10);
                            break;
                        case 11:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str11);
                            break;
                        // The cases run in numeric order, with no fall-through between them,
                        // because every case ends in break.
                        case 12:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str12);
                            break;
                        case 13:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str13);
                            break;
                        case 14:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str14);
                            break;
                        case 15:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str15);
                            break;
                        case 16:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str16);
                            break;
                        case 17:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str17);
                            break;
                        case 18:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str18);
                            break;
                        case 19:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str19);
                            break;
                        case 20:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str20);
                            break;
                        case 21:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str21);
                            break;
                        case 22:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str22);
                            break;
                        case 23:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str23);
                            break;
                        case 24:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str24);
                            break;
                        case 25:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str25);
                            break;
                        case 26:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str26);
                            break;
                        case 27:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str27);
                            break;
                        case 28:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str28);
                            break;
                        case 29:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str29);
                            break;
                        case 30:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str30);
                            break;
                        case 31:
                            s = context.getString(R.string.REUNIFY_ROLE_PERMISSION_str31);
                            // Values above 31 or below 1 skip every case, and the dialog still
                            // opens with s unchanged.
                            break;
                    }

                    // enableLinkify is called on the builder before the message is set.
                    builder.enableLinkify();
                    builder.setMessage(s);
                    // The negative button is hidden, so the dialog offers only the OK button set
                    // below.
                    builder.setNegativeHidden(true);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // The dialog is built and shown immediately; the adapter keeps no reference to
                    // it.
                    builder.buildAlertDialog().show();

                }
            });
        }
        return view;
    }

    /**
     * Holds the views of one row layout. The permission icon is the only view this holder adds
     * over the first adapter's holder.
     */
    private class ViewHolder{
        private ImageView showMoreIcon;
        private ImageView showPermissionIcon;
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

        public ImageView getShowPermissionIcon(){
            return showPermissionIcon;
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
        public void setShowPermissionIcon(ImageView showPermissionIcon){
            this.showPermissionIcon = showPermissionIcon;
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

}
