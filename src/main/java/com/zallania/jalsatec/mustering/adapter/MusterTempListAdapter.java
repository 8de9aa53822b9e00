/*
 * Binds a list of MusterPlan templates into rows that show the subject, with an optional blue
 * highlight on the search text, and two slide actions that pass edit and clear taps to an
 * OnItemActionListener. The list and listener are given once through the constructor. The search
 * text is set separately and is only read during getView. Each bind also reads the static
 * ChatActivity.currentGroup2 and Constants.shortNum to decide whether the actions get their active
 * colors. Rows are recycled, so each call to getView resets the padding, text, colors and click
 * listeners.
 */
package com.zallania.jalsatec.mustering.adapter;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.entity.MusterPlan;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.util.List;

public class MusterTempListAdapter extends BaseAdapter {

    Context context;
    List<MusterPlan> items;
    OnItemActionListener listener;
    String searchText = "";
    /**
     * Cached once from the first bound row, because every bind then overwrites the row's right
     * padding with -slideOffset; -1 means not yet measured.
     */
    int slideOffset = -1;

    /**
     * Callbacks for the row actions; getView calls onItemEdit and onItemCleared, each with the
     * plan bound to that row.
     */
    public interface OnItemActionListener {
        void onItemEdit(MusterPlan item);

        void onItemCleared(MusterPlan item);

        void onPositionSelected(int position);
    }

    public MusterTempListAdapter(List<MusterPlan> items, Context context,
                                 OnItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before the
     * int cast truncates; for example 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public int dpToPx(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dipValue * metrics.density + 0.5f);
    }


    /**
     * Trims before comparing, so null, empty and whitespace-only text all count as no search; " "
     * returns false.
     */
    public boolean hasSearchText(){

        if(searchText ==null|| searchText.trim().equals("")){
            return false;
        }
        return true;
    }

    /**
     * Only stores the text and does not refresh the list; it takes effect on the next getView, so
     * the caller has to trigger a redraw.
     */
    public void setSearchText(String sText) {
        searchText = sText;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.muster_temp_list_adapter_item, null);
        }
        final MusterPlan plan = items.get(position);
        final TextView tvTempName = (TextView) ViewHolder.get(convertView, R.id.tv_check_in_type_name);
        LinearLayout aLay = (LinearLayout) ViewHolder.get(convertView, R.id.check_in_type_list_lay);
        final View merlay = (LinearLayout) ViewHolder.get(convertView, R.id.lay_parent);
        View slide1lay = (RelativeLayout) ViewHolder.get(convertView, R.id.lay_slide1);
        final TextView tvslide1 = (TextView) ViewHolder.get(convertView, R.id.tv_slide1);
        final View ivclear = (TextView) ViewHolder.get(convertView, R.id.iv_clear);

        // Measuring has to happen before the padding below is changed; a recycled row measured
        // later would report -slideOffset instead of the layout's own right padding.
        if (slideOffset == -1) {
            slideOffset = merlay.getPaddingRight() + 5;
        }
        // negative right padding pushes the slide actions out of view
        merlay.setPadding(0, 0, -slideOffset, 0);
        String tempName = plan.getSubject();

        if(searchText!=null&&!searchText.equals("")&&tempName!=null&& tempName.toLowerCase().contains(searchText.toLowerCase())){
            // escape angle brackets before building the highlight HTML
            if(tempName.indexOf(">")>=0){
                tempName = tempName.replace(">", "&gt;");
            }
            if(tempName.indexOf("<")>=0){
                tempName = tempName.replace("<", "&lt;");
            }
            String escSearch = searchText;
            if(escSearch.indexOf(">")>=0){
                escSearch = escSearch.replace(">", "&gt;");
            }
            if(escSearch.indexOf("<")>=0){
                escSearch = escSearch.replace("<", "&lt;");
            }
            // Both strings are escaped by this point, so the indices fall in the HTML text. For
            // example, name "a<b" and search "<b" become "a&lt;b" and "&lt;b", giving start 1 and
            // end 6.
            int start =tempName.toLowerCase().indexOf(escSearch.toLowerCase());
            int end = start+escSearch.length();

            // Wraps the first case-insensitive match in a font tag; Html.fromHtml turns the
            // escaped entities back into literal brackets, so the visible text still reads as the
            // subject.
            tvTempName.setText(Html.fromHtml(tempName.substring(0,start)+"<font color='#15b1ff'>"+tempName.substring(start,end)+"</font>"+tempName.substring(end,tempName.length())));
        }else{
            // Without a match the subject is set as plain text, so brackets are shown as they are
            // and not parsed as markup.
            tvTempName.setText(tempName);
        }
        // The actions get their colors only in a group of type 1, for templates open to editing or private
        // templates created by Constants.shortNum. Otherwise both are gray. The click listeners
        // below are attached either way.
        if (ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupType() == 1
                &&(plan.getPrivateEdit()== 0 || (plan.getPrivateEdit()== 1 && plan.getCreatorUserId() == Constants.shortNum))) {
            slide1lay.setBackgroundColor(context.getResources().getColor(R.color.create_alert_sound_type_color));
            ivclear.setBackgroundColor(context.getResources().getColor(R.color.slide_listview_color2));
        } else {
            slide1lay.setBackgroundColor(context.getResources().getColor(R.color.gray));
            ivclear.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }

        // Listeners are replaced on every bind, so a recycled row reports the plan it currently
        // shows and not one bound to it earlier.
        slide1lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemEdit(plan);
            }
        });
        ivclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemCleared(plan);
            }
        });
        return convertView;
    }
}
