/*
 * Backs a multi-select list of groups that has an extra select-all row in front. The constructor
 * puts a GroupEntity with id -1 first and then copies in the given groups. Each row shows a check
 * icon according to the checkedItems map. A row click toggles entries in that map and reports the
 * checked groups, minus the select-all entry, to the SelectionListener. It then calls
 * notifyDataSetChanged so every row redraws its icon.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.support.ViewCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选
 */
public class MyFastAlertSendDialogAdapter extends BaseAdapter {
    /**
     * The adapter's own list, so later changes to the list passed to the constructor do not show
     * here. Index 0 is always the select-all entry.
     */
    List<GroupEntity> items = new ArrayList<>();
    Context context;
    /**
     * Checked groups keyed by the group id as a string, so the select-all entry lives under "-1".
     * Only the presence of a key makes a row show as checked.
     */
    Map<String, GroupEntity> checkedItems = new HashMap<>();
    SelectionListener listener;

    public MyFastAlertSendDialogAdapter(List<GroupEntity> items, Context context,
                                        SelectionListener listener) {
        GroupEntity all = new GroupEntity();//全选项
        all.setGroupId(-1);
        this.items.add(0, all);
        this.items.addAll(items);
        this.context = context;
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_at_adapter, null);
        }
        TextView tvGroupName = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_group_name);
        ImageView ivCheck = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_check);
        ImageView groupIcon = (ImageView) ViewCacheUtils.findViewCached(view, R.id.img_group_icon);
        groupIcon.setVisibility(View.GONE);

        GroupEntity groupEntity = items.get(position);
        if (groupEntity != null) {
            if (groupEntity.getGroupId() == -1) {
                tvGroupName.setText(R.string.emergency_str299);
            } else {
                tvGroupName.setText(groupEntity.getGroupName());
            }
            // 根据checked改变显示
            if (checkedItems.get("" + groupEntity.getGroupId()) != null) {//选中
                ivCheck.setImageResource(R.mipmap.iv_checked);

            } else {
                ivCheck.setImageResource(R.mipmap.iv_no_checked);
            }

            // The click listener is set again on every bind, so a recycled row acts on the group
            // now at this position, not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkedItems.get("" + groupEntity.getGroupId()) != null) { //状态为选中，进行处理
                        ivCheck.setImageResource(R.mipmap.iv_no_checked);
                        // Unchecking select-all clears every selection. Unchecking one group also
                        // drops "-1", so select-all no longer shows as checked.
                        if (groupEntity.getGroupId() == -1) {//不选中任何选项
                            checkedItems.clear();
                        } else {
                            checkedItems.remove("" + groupEntity.getGroupId()); //删除选中当前项
                            checkedItems.remove("-1"); //取消全选
                        }

                    } else { //状态为不选中
                        ivCheck.setImageResource(R.mipmap.iv_checked);
                        // Select-all puts every entry in the map, the -1 entry included, so its
                        // own row shows checked too. Example: groups 1 and 2 give keys -1, 1 and
                        // 2.
                        if (groupEntity.getGroupId() == -1) {//选择全部
                            try {
                                for (int i = 0; i < items.size(); i++) {
                                    checkedItems.put(items.get(i).getGroupId() + "", items.get(i));
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            checkedItems.put(groupEntity.getGroupId() + "", groupEntity);
                        }
                    }
                    // The reported list skips "-1", and its order follows HashMap iteration, not
                    // list order. Continuing the example, clicking group 2 afterwards removes 2
                    // and -1 and reports only group 1.
                    List<GroupEntity> groupEntities = new ArrayList<>();
                    for (String key : checkedItems.keySet()) {
                        if (!key.equals("-1")) {
                            groupEntities.add(checkedItems.get(key));
                        }
                    }
                    SelectionListener l = MyFastAlertSendDialogAdapter.this.listener;
                    if (l != null) {
                        l.onSelected(groupEntities);
                    }
                    // A full redraw is needed because one click can change other rows' icons, as
                    // select-all does.
                    MyFastAlertSendDialogAdapter.this.notifyDataSetChanged();
                }
            });

        }
        return view;
    }

    public interface SelectionListener {
        void onSelected(List<GroupEntity> groupEntities);
    }
}
