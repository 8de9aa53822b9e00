/*
 * Binding adapters for the muster event list screen. Tab bar and create-event button visibility
 * come from the bound group and the static ChatActivity.currentGroup2. The empty-state view and
 * the list view take opposite visibility from an item count. A tab change listener restyles the
 * two tab icons and every tab label, then either shows a network error dialog when
 * Constants.isOffline is set or calls loadCompleteList. The listener casts the TabHost's context,
 * so that context must be a MusterEventListActivity.
 */
package com.zallania.jalsatec.mustering.BindingAdapter;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.mustering.activity.MusterEventListActivity;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class MusterEventListBindingAdapter {

    /**
     * Tab buttons show only when the bound group has a non-zero share mode and the static
     * currentGroup2 does not have sort index 0. A null currentGroup2 counts as showing. Example:
     * share mode 1 with a currentGroup2 of sort index 0 gives GONE.
     */
    @BindingAdapter("initTabBtnVisibility")
    public static void initTabBtnVisibility(RelativeLayout tabBtnLayout, GroupEntity currentGroup) {
        if (currentGroup != null && currentGroup.getShareMode() != 0) {
            GroupEntity currentGroup2 = ChatActivity.currentGroup2;
            if (currentGroup2 != null && currentGroup2.getSortIndex() == 0) {
                tabBtnLayout.setVisibility(View.GONE);
            } else {
                tabBtnLayout.setVisibility(View.VISIBLE);
            }
        } else {
            tabBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The decision comes from the static currentGroup2 only. The button shows when currentGroup2
     * is set, has mode 1 or display order 1, and has a non-zero share mode. Because && binds
     * tighter than ||, each side carries its own null check.
     */
    @BindingAdapter("initCreateEventVisibility")
    public static void initCreateEventVisibility(TextView createEventBtn, GroupEntity currentGroup) {
        GroupEntity currentGroup2 = ChatActivity.currentGroup2;
        if (currentGroup2 != null && currentGroup2.getMode() == 1 ||
                (currentGroup2 != null && currentGroup2.getDisplayOrder() == 1)) {
            if (currentGroup2 != null && currentGroup2.getShareMode() != 0) {
                createEventBtn.setVisibility(View.VISIBLE);
            } else {
                createEventBtn.setVisibility(View.GONE);
            }
        } else {
            createEventBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Together with initListViewVisibility, a size of 0 shows only the empty-state view and a
     * positive size shows only the list. A negative size hides both.
     */
    @BindingAdapter("initNoDateViewVisibility")
    public static void initNoDateViewVisibility(View noDateView, int size) {
        if (size == 0) {
            noDateView.setVisibility(View.VISIBLE);
        } else {
            noDateView.setVisibility(View.GONE);
        }
    }

    @BindingAdapter("initListViewVisibility")
    public static void initListViewVisibility(View listView, int size) {
        if (size > 0) {
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    @BindingAdapter("initTabChangeListener")
    public static void initTabChangeListener(View tabHostView, GroupEntity currentGroup) {
        // The cast fails if the bound view is not a TabHost. Setting the listener replaces any
        // earlier one, so each binding leaves exactly one listener.
        final TabHost tabHost = (TabHost) tabHostView;
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                MusterEventListActivity musterEventListActivity = (MusterEventListActivity) tabHostView.getContext();
                List<ImageView> tabIcons = musterEventListActivity.getTabIcons();
                // An empty icon list skips all restyling. A non-empty list must hold at least two
                // icons, because indexes 0 and 1 are both used.
                if(tabIcons.size() > 0){
                    // A tab id other than "one" or "two" leaves selectedFlag at 0, so the first
                    // label is coloured as selected.
                    int selectedFlag = 0;
                    if(tabId.equals("one")){
                        selectedFlag = 0;
                    }else if(tabId.equals("two")){
                        selectedFlag = 1;
                    }
                    // Both icons are reset to their plain drawables first. Only the selected tab's
                    // icon then swaps to its highlighted drawable.
                    tabIcons.get(0).setImageDrawable(tabHostView.getResources().getDrawable(R.drawable.ic_tab_ongoing_checkin_icon));
                    tabIcons.get(1).setImageDrawable(tabHostView.getResources().getDrawable(R.drawable.ic_tab_completed_checkin_icon));
                    if (tabId.equalsIgnoreCase("one")) {
                        tabIcons.get(0).setImageDrawable(tabHostView.getResources().getDrawable(R.drawable.ic_tab_ongoing_checkin_icon2));
                    } else if (tabId.equalsIgnoreCase("two")) {
                        tabIcons.get(1).setImageDrawable(tabHostView.getResources().getDrawable(R.drawable.ic_tab_completed_checkin_icon2));
                    }
                    // Each label is coloured separately. A child with no TextView under tab_tv
                    // throws, and the catch skips only that child.
                    for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
                        try {
                            if(i==selectedFlag){
                                TextView tv=(TextView)tabHost.getTabWidget().getChildAt(selectedFlag).findViewById(R.id.tab_tv);
                                tv.setTextColor(tabHostView.getResources().getColor(R.color.tab_pressed_color));
                            }else{
                                TextView tv=(TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
                                tv.setTextColor(tabHostView.getResources().getColor(R.color.tab_text_color));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // While offline, a dialog with only a positive button is shown and the method
                // returns, so loadCompleteList is not called for this change.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(tabHostView.getContext());
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }
                // Otherwise the complete list reloads on every tab change, whichever tab was
                // picked.
                musterEventListActivity.loadCompleteList();
            }
        });
    }
}
