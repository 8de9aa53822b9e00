/*
 * Shows a tree of SchoolContact role and contact nodes as a flat ListView. visibleNodes holds the
 * rows currently shown, and each node's level, expanded flag and children set the indentation and
 * folding. The constructor and updateNodes fill visibleNodes from a node list, leaving out empty
 * unmarked top-level roles. getView both draws a row and brings visibleNodes in line with that
 * row's expanded flag, inserting or removing child rows and notifying again. A touch listener on
 * each row toggles roles, loads an emergency role's children from a local XML file in the
 * background, or, in showMode 1, passes a contact's action to DisastersActivity through static
 * fields and its handler.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.entity.ItemInfo;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.ViewCacheUtils;

import logging.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoleTreeAdapter extends BaseAdapter {

    private Context context;

    // 显示用列表
    private List<SchoolContact> visibleNodes = new ArrayList<SchoolContact>();

    // 所有（或根）节点列表
    List<SchoolContact> nodes;

    /**
     * showMode 1 paints marked nodes red and sends contact taps to DisastersActivity; with
     * showMode 2 contact taps are ignored while EmergencyContactsActivity.updateHandler is set.
     */
    int showMode;
    boolean selectable;

    /**
     * The given list is kept by reference in nodes, while visibleNodes starts as a filtered copy
     * of its entries.
     */
    public RoleTreeAdapter(Context context, List<SchoolContact> nodes, int showMode, boolean selectable) {
        this.context = context;
        this.showMode = showMode;

        this.nodes = nodes;
        this.selectable = selectable;
        for (int i = 0; i < nodes.size(); i++) {
            SchoolContact n = nodes.get(i);
            // A role is hidden only when it is unmarked, at level 0 and has no children; every
            // other node is shown in list order.
            if (n.isRole()) {
                if (!n.isMarked()
                        && n.getLevel() == 0 && n.getChildren().size() == 0) {
                    //角色
                    continue;
                }
            }

            visibleNodes.add(n);
        }
    }

    /**
     * Replaces the shown rows with the filtered entries of nodes1, using the same hiding rule as
     * the constructor, and then redraws. The nodes field keeps its earlier list.
     */
    public void updateNodes(List<SchoolContact> nodes1) {
        visibleNodes.clear();
        for (int i = 0; i < nodes1.size(); i++) {
            SchoolContact n = nodes1.get(i);
            if (n.isRole()) {
                if (!n.isMarked() && n.getLevel() == 0 && n.getChildren().size() == 0) {
                    //角色
                    continue;
                }
            }

            visibleNodes.add(n);
        }

        super.notifyDataSetChanged();
    }

    /**
     * Sorts nodes1 in place with SortUtils.nodeComparator, except when the context is an
     * EmergencyContactsActivity, where the order is left as given.
     */
    public void sortNodes(List<SchoolContact> nodes1, int mode) {
        if (context == null || !(context instanceof EmergencyContactsActivity))
            Collections.sort(nodes1, SortUtils.nodeComparator);
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int arg0) {
        // The position itself is the item, and it also serves as the id in getItemId.
        return arg0;
    }

    /**
     * Orders nodes by the pinyin sort key of their display name. Roles, and contacts whose first
     * name plus last name is empty, use the title instead.
     */
    Comparator<SchoolContact> nameComparator = new Comparator<SchoolContact>() {

        @Override
        public int compare(SchoolContact object1, SchoolContact object2) {

            String name1 = "";

            if (object1.isRole() || (object1.getFirstName() + object1.getLastName()).equals(""))
                name1 = object1.getTitle();
            else
                name1 = object1.getFirstName() + object1.getLastName();

            String name2 = "";
            if (object2.isRole() || (object2.getFirstName() + object2.getLastName()).equals(""))
                name2 = object2.getTitle();
            else
                name2 = object2.getFirstName() + object2.getLastName();

            // Keys are trimmed and lower-cased before comparing, and the result is reduced to -1,
            // 0 or 1.
            int result = PinyinHelper.getSortKey(name1).trim().toLowerCase()
                    .compareTo(PinyinHelper.getSortKey(name2).trim().toLowerCase());

            if (result != 0)
                return result > 0 ? 1 : -1;
            else
                return 0;
        }
    };

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    /**
     * Only one loading dialog is remembered, so onPostExecute dismisses whichever dialog was shown
     * last.
     */
    ContentDialog loadingDialog;

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        View row;

        try {
            if (convertView == null) {
                // Views are found through ViewCacheUtils.findViewCached, so a recycled row does
                // not search its view tree again.
                row = LayoutInflater.from(context).inflate(R.layout.report_organization_alert_adapter_item, null);
            } else {
                row = convertView;
            }

            final ImageView iv_dir_icon = (ImageView) ViewCacheUtils.findViewCached(row, R.id.iv_dir_icon);
            LinearLayout lay1_report_parent = (LinearLayout) ViewCacheUtils.findViewCached(row, R.id.lay1_report_parent);
            RelativeLayout lay_child = (RelativeLayout) ViewCacheUtils.findViewCached(row, R.id.lay_child);
            LinearLayout lay1_report = (LinearLayout) ViewCacheUtils.findViewCached(row, R.id.lay1_report);
            TextView tv_disaster = (TextView) ViewCacheUtils.findViewCached(row, R.id.tv_disaster);
            TextView tv_action = (TextView) ViewCacheUtils.findViewCached(row, R.id.tv_action);

            final SchoolContact node = visibleNodes.get(position);

            // Roles use the header part of the row with a folder icon that shows their expanded
            // state; other nodes show only the child part, with their title in the description
            // color.
            if (node.isRole()) {
                tv_disaster.setText(node.getTitle());
                tv_disaster.setTextColor(context.getResources().getColor(R.color.normal_black_color));

                lay_child.setVisibility(View.GONE);

                iv_dir_icon.setVisibility(View.VISIBLE);
                lay1_report.setVisibility(View.VISIBLE);

                if (node.isExpanded())
                    iv_dir_icon.setImageResource(R.mipmap.open_icon);
                else
                    iv_dir_icon.setImageResource(R.mipmap.close_icon);

                if (showMode == 1 && node.isMarked())
                    tv_disaster.setTextColor(Color.RED);
            } else {
                lay_child.setVisibility(View.VISIBLE);
                lay1_report.setVisibility(View.GONE);

                iv_dir_icon.setVisibility(View.GONE);

                tv_action.setText(node.getTitle());
                tv_action.setTextColor(context.getResources().getColor(R.color.describe_info_color));

                if (showMode == 1 && node.isMarked())
                    tv_action.setTextColor(Color.RED);
            }

            //缩进
            boolean isNoneParent = true;
            // isNoneParent is true only when every visible row is at level 2, or when there are no
            // rows; then all rows get the same plain padding.
            try {
                for (int i = 0; i < visibleNodes.size(); i++) {
                    SchoolContact n = visibleNodes.get(i);
                    if (n.getLevel() != 2) {
                        isNoneParent = false;
                        break;
                    }
                }
            } catch (Exception e) {
            }

            int item_left_padding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
            int item_right_padding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
            int group_left_padding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
            int item_right_padding2 = (int) context.getResources().getDimension(R.dimen.item_right_padding);
            int checkIconWidth = (int) context.getResources().getDimension(R.dimen.check_icon_width);

            // With w as checkIconWidth and L as item_left_padding, a negative level shifts the row
            // left by w and level 0 uses L. Roles at level n use L+w*n, and contacts at level n
            // use L+w*(n-1). For example, with L=16 and w=30, a level-2 role gets 76 and a level-2
            // contact gets 46.
            if (isNoneParent) {
                lay1_report_parent.setPadding(item_left_padding, 0, item_right_padding, 0);
            } else {
                if (node.getLevel() < 0) {
                    lay1_report_parent.setPadding(0 - checkIconWidth, 0, item_right_padding, 0);
                } else if (node.getLevel() == 0) {
                    lay1_report_parent.setPadding(item_left_padding, 0, item_right_padding, 0);
                } else {
                    if (node.isRole()) {
                        lay1_report_parent.setPadding(item_left_padding
                                        + (checkIconWidth) * node.getLevel(), 0, item_right_padding,
                                0);
                    } else if (node.getLevel() >= 1) {
                        lay1_report_parent.setPadding(item_left_padding
                                        + (checkIconWidth) * (node.getLevel() - 1), 0,
                                item_right_padding, 0);
                    } else {
                        lay1_report_parent.setPadding(item_left_padding
                                        + (checkIconWidth) * (node.getLevel()), 0,
                                item_right_padding, 0);
                    }
                }
            }

            try {
                // 加入子节点
                if (node.isExpanded() && node.getChildren().size() > 0) {


                    if (position < visibleNodes.size() - 1
                            && node.getLevel() >= visibleNodes.get(position + 1).getLevel() || position == visibleNodes.size() - 1) {
                        // means the next node is a sibling
                        Logger.log("treeadapter", "add roleTreenode1");
                        // Children are inserted at position+1 from last to first, so they end up
                        // in their original order. For example, R with children c1 and c2 before
                        // sibling S gives R, c1, c2, S.
                        for (int i = node.getChildren().size() - 1; i >= 0; i--) {
                            Logger.log("treeadapter", "add roleTreenode2");
                            SchoolContact n = node.getChildren().get(i);
                            visibleNodes.add(position + 1, n);
                        }
                    } else if (position == visibleNodes.size() - 1) {
                        // last node
                        Logger.log("treeadapter", "add roleTreenode4");
                        for (int i = node.getChildren().size() - 1; i >= 0; i--) {
                            Logger.log("treeadapter", "add roleTreenode5");
                            SchoolContact n = node.getChildren().get(i);
                            visibleNodes.add(position + 1, n);
                        }
                    }
                    // Notifying from inside getView makes the list lay out again, so the newly
                    // inserted rows get drawn.
                    this.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.log("treeadapter", "node.isExpanded()=" + node.isExpanded() + "size=" + node.getChildren().size() + "node.getLevel()=" + node.getLevel());
            Logger.log("treeadapter", "node.getHasChild()=" + node
                    .getHasChild() + "title=" + node.getTitle() + "postion=" + position + "node=" + node.getChildren().size());
            // A collapsed row removes every following row that is deeper than itself. For example,
            // R(0), c1(1), g(2), S(0) becomes R, S, and it notifies only if something was actually
            // removed.
            if (!node.isExpanded()) {
                // 移除子节点 俗称折叠
                boolean isChanged = false;
                int i = position + 1;
                while (i < visibleNodes.size()
                        && node.getLevel() < visibleNodes.get(i).getLevel()) {
                    visibleNodes.remove(i);

                    isChanged = true;
                }
                Logger.log("treeadapter", "remove node isChanged=" + isChanged + "title=" + node.getTitle() + "postion=" + position);
                if (isChanged) {
                    node.setExpanded(false);
                    this.notifyDataSetChanged();
                }
            }

            // The listener returns true for every event; consuming ACTION_DOWN is what lets it
            // receive the later ACTION_UP.
            lay1_report_parent.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.log("treeadapter", "add roleTreenode5");

                    //应急xml处理
                    if (node.isEmergencyRole() && !node.getHasChild() && !node.isExpanded()) {
                        //最后的子项
                        Logger.log("treeadapter", "add roleTreenode6");
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            node.setExpanded(true);
                            Logger.log("treeadapter", "read disaster role=" + node.getTitle());

                            // The role's XML info is looked up by its lower-cased title, and the
                            // tap is consumed without further effect when there is none.
                            ItemInfo myXml = EmergencyXmlManager.roleItemMap.get(("" + node.getTitle()).toLowerCase());
                            Logger.log("treeadapter", "myXml==null " + (myXml == null) + "items[arg1]=" + node.getTitle());
                            if (myXml == null)
                                return true;

                            String url = ("" + myXml.getUrl()).trim();
                            String name = "";
                            try {
                                // The lower-cased title is URL-encoded to form the file name. If
                                // encoding fails the name stays empty, and the path then ends at
                                // the permission directory.
                                name = URLEncoder.encode(("" + node.getTitle()).trim().toLowerCase(), "UTF-8");
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            }

                            final File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/permission/" + name);

                            Logger.log("treeadapter", "file.exists=" + file.exists() + "url=" + url + "name=" + name);
                            // When the file is missing, the node is still marked expanded and only
                            // the icon changes; no children are added.
                            if (file.exists()) {
                                loadingDialog = new ContentDialog(context, R.layout.view_tips_loading2);
                                loadingDialog.setCancelable(true);
                                loadingDialog.setCanceledOnTouchOutside(true);
                                loadingDialog.show();

                                AsyncTask<Void, Void, ArrayList<SchoolContact>> task = new AsyncTask<Void, Void, ArrayList<SchoolContact>>() {

                                    @Override
                                    protected ArrayList<SchoolContact> doInBackground(Void... arg0) {
                                        ArrayList<SchoolContact> loadList = new ArrayList<SchoolContact>();

                                        EmergencyXmlManager xmlManager = new EmergencyXmlManager();
                                        try {
                                            // The shared static parseIndex is reset before every
                                            // parse, and any parse error leaves an empty or
                                            // partial list.
                                            EmergencyXmlManager.parseIndex = 0;
                                            if (file.exists()) {
                                                loadList.addAll(xmlManager.readRoleNodes(file, node.getTitle()));
                                            }
                                        } catch (Exception e) {
                                            Logger.log("treeadapter", "initReadLocalEmergency e=" + e.toString() + e.getMessage());
                                            e.printStackTrace();
                                        }
                                        return loadList;
                                    }

                                    @Override
                                    protected void onPostExecute(ArrayList<SchoolContact> result) {
                                        if (result != null) {
                                            Logger.log("treeadapter", "onPostExecute result=" + result.size());

                                            // After the new children are set on the already
                                            // expanded node, notifyDataSetChanged lets getView
                                            // insert them as rows.
                                            node.setChildren(result);
                                        }
                                        try {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }

                                            RoleTreeAdapter.this.notifyDataSetChanged();
                                        } catch (Exception e) {
                                        }
                                        super.onPostExecute(result);
                                    }
                                };
                                // 调用AsyncTask方法
                                task.execute();
                            } else {
                                iv_dir_icon.setImageResource(R.mipmap.open_icon);
                            }

                            return true;
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // 按下时不处理
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (node.isRole()) {
                            // Collapsing removes all deeper rows after this one and also marks
                            // each removed node collapsed, so reopening shows only direct
                            // children.
                            if (node.isExpanded()) {
                                node.setExpanded(false);
                                int i = position + 1;
                                while (i < getVisibleNodes().size()
                                        && node.getLevel() < getVisibleNodes().get(i).getLevel()) {
                                    getVisibleNodes().get(i).setExpanded(false);
                                    getVisibleNodes().remove(i);
                                }
                                RoleTreeAdapter.this.notifyDataSetChanged();
                            } else {
                                // Expanding inserts only the direct children, each marked
                                // collapsed, right after this row in original order. In showMode 1
                                // any failure while doing this is ignored.
                                node.setExpanded(true);

                                if (showMode == 1) {
                                    try {
                                        //只加角色的第一级联系人
                                        for (int i = node.getChildren().size() - 1; i >= 0; i--) {
                                            SchoolContact n = node.getChildren().get(i);
                                            n.setExpanded(false);
                                            getVisibleNodes().add(position + 1, n);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    for (int i = node.getChildren().size() - 1; i >= 0; i--) {
                                        SchoolContact n = node.getChildren().get(i);
                                        n.setExpanded(false);
                                        getVisibleNodes().add(position + 1, n);
                                    }
                                }

                                RoleTreeAdapter.this.notifyDataSetChanged();
                            }
                        } else {
                            if (EmergencyContactsActivity.updateHandler != null && showMode == 2) {
                                // 此情况不处理
                            } else if (showMode == 1) {
                                DisastersActivity.defaultRole = node.getRole();
                                EmergencyXmlManager.disastersList = EmergencyXmlManager.disasterMapsByRole.get(("" + node.getRole()).toLowerCase());

                                if (EmergencyXmlManager.disastersList == null)
                                    EmergencyXmlManager.disastersList = new ArrayList<>();

                                Logger.log("treeadapter", "disastersList1.size=" + EmergencyXmlManager.disastersList.size() + "role=" + node.getRole() + "ReadXML.disasterMaps=" + EmergencyXmlManager.disasterMapsByRole.size());
                                Logger.log("treeadapter", "DisastersActivity.defaultRole=" + DisastersActivity.defaultRole);

                                try {

                                    // The node's position, action, actionId, building name and
                                    // father name are sent as message 1. The key "buidlingName" is
                                    // spelled exactly as it stands here.
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", node.getPosition());

                                    bundle.putString("action", node.getAction());
                                    Logger.log("treeadapter", "actionId=" + node.getActionId() + "action=" + node.getAction());
                                    bundle.putInt("actionId", node.getActionId());
                                    bundle.putString("buidlingName", node.getBuildingName());

                                    Logger.log("treeadapter", "node.getFatherName()=" + node.getFatherName());
                                    bundle.putString("disasterType", node.getFatherName());
                                    message.what = 1;
                                    Logger.log("treeadapter", "setData1");
                                    message.setData(bundle);
                                    Logger.log("treeadapter", "setData2" + (DisastersActivity.messageHandler == null));

                                    // The message is sent only when the handler exists and
                                    // Constants.mContext is a DisastersActivity; otherwise only
                                    // the static fields change.
                                    if (DisastersActivity.messageHandler != null && Constants.mContext != null
                                            && Constants.mContext instanceof DisastersActivity) {
                                        DisastersActivity.messageHandler.sendMessage(message);
                                    }

                                } catch (Exception e) {

                                    Logger.log("treeadapter", "error=" + e.toString());
                                }
                            }
                        }
                    }
                    return true;
                }
            });

            // Roles also get the open or close image as a background to match their state, and the
            // icon is disabled so touches reach the row's listener.
            if (node.isRole()) {
                if (!node.isExpanded()) {
                    iv_dir_icon
                            .setBackgroundResource(R.mipmap.close_icon);
                    iv_dir_icon.setEnabled(false);
                } else if (node.isExpanded()) {
                    iv_dir_icon
                            .setBackgroundResource(R.mipmap.open_icon);
                    iv_dir_icon.setEnabled(false);
                }
            }

        } catch (Exception e) {
            // Any exception while building the row returns an empty LinearLayout instead of
            // failing the list.
            row = new LinearLayout(context);
        }

        return row;
    }

    /**
     * Returns the live list, so callers change the rows shown directly.
     */
    private List<SchoolContact> getVisibleNodes() {
        return visibleNodes;
    }

}
