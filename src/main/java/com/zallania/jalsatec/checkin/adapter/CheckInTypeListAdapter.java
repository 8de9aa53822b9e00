/*
 * Binds check-in types into rows whose names can highlight a search filter. Each row has two
 * action views that post messages 5 and 6 to CheckInTypeListActivity.messageHandler, with the type
 * attached under "checkInTypeEntity". The filter text set through setFilter is shared by all rows,
 * and the first bound row fixes the negative right padding used for every row. The colours of the
 * action views depend on the type's scope and creator.
 */
package com.zallania.jalsatec.checkin.adapter;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.checkin.activity.CheckInTypeListActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

import model.CheckInTypeEntity;

public class CheckInTypeListAdapter extends BaseAdapter {
    List<CheckInTypeEntity> types;
    Context context;

    /**
     * May be null; hasFilter and getView both guard against that.
     */
    String filterText = "";
    public interface TypeClickListener{
        void onTypeClick(int id);
    }
    TypeClickListener listener;
    public CheckInTypeListAdapter(List<CheckInTypeEntity>types,Context context ,TypeClickListener listener) {
        this.types = types;
        this.context = context;
        this.listener = listener;
    }

    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, then 15.
        return (int) (dp * density + 0.5f);
    }

    public boolean hasFilter(){
        // A null, empty or whitespace-only filter counts as no filter.
        return filterText!=null&&!filterText.trim().equals("");
    }
    public void setFilter(String filter){
        this.filterText = filter;
    }
    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * -1 marks the padding as not yet measured.
     */
    int cachedPaddingRight = -1;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.check_in_type_list_adapter_item,null);
        }
        final CheckInTypeEntity type = types.get(position);

        TextView tvCheckInTextName = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_check_in_type_name);
        LinearLayout checkInTypeListLay = (LinearLayout) ViewCacheUtils.findViewCached(convertView,R.id.check_in_type_list_lay);
        LinearLayout layParent = (LinearLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_parent);
        RelativeLayout laySlide1 = (RelativeLayout) ViewCacheUtils.findViewCached(convertView,R.id.lay_slide1);
        TextView tvSlide1 = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.tv_slide1);
        TextView tvClear = (TextView) ViewCacheUtils.findViewCached(convertView,R.id.iv_clear);
        // Measured only once because setPadding below overwrites the row's padding, so re-reading
        // a recycled row would return the negative value just set. A layout right padding of 40
        // gives 45, applied as right padding -45, which shifts the row's content past its right
        // edge.
        if(cachedPaddingRight==-1){
            cachedPaddingRight = layParent.getPaddingRight()+5;
        }
        layParent.setPadding(0,0,-cachedPaddingRight,0);
        String name = type.getName();
        // Unlike hasFilter, this check does not trim; matching ignores case.
        if(filterText!=null&&!filterText.equals("")&&name!=null&&name.toLowerCase().contains(filterText.toLowerCase())){
                // Angle brackets in the name and the filter become entities, so Html.fromHtml
                // shows them as text and the escaped filter still lines up with the escaped name.
                // The escaped filter is written back to the field.
                if(name.indexOf(">")>=0){
                    name = name.replace(">","&gt;");
                }
                if(name.indexOf("<")>=0){
                    name = name.replace("<","&lt;");
                }
                if(filterText.indexOf(">")>=0){
                    filterText = filterText.replace(">","&gt;");
                }
                if(filterText.indexOf("<")>=0){
                    filterText = filterText.replace("<","&lt;");
                }
            // For filter "ab" and name "xAbc", i is 1 and len is 2, giving "x<font
            // color='#15b1ff'>Ab</font>c" with the name's own casing kept.
            int i = name.toLowerCase().indexOf(filterText.toLowerCase());
            int len = filterText.length();
            String show = name.substring(0,i)+"<font color='#15b1ff'>"+name.substring(i,i+len)+"</font>"
                    +name.substring(i+len,name.length());
            tvCheckInTextName.setText(Html.fromHtml(show));
        }else{
            tvCheckInTextName.setText(type.getName());
        }
        // Scope 0, or scope 1 with a creator equal to Constants.shortNum, gets the action colours.
        // Any other type gets gray on both views, and the click handlers are attached either way.
        if (type.getScope() == 0 ||(type.getScope() == 1&& type.getCreatorId()== Constants.shortNum)) {
            laySlide1.setBackgroundColor(context.getResources().getColor(R.color.create_alert_sound_type_color));
            tvClear.setBackgroundColor(context.getResources().getColor(R.color.slide_listview_color2));
        } else {
            laySlide1.setBackgroundColor(context.getResources().getColor(R.color.gray));
            tvClear.setBackgroundColor(context.getResources().getColor(R.color.gray));
        }
        laySlide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent only when the list activity's handler is set; otherwise the tap does
                // nothing.
                if(CheckInTypeListActivity.messageHandler!=null){
                    Message msg = new Message();
                    msg.what = 5;
                    msg.getData().putSerializable("checkInTypeEntity",type);
                    CheckInTypeListActivity.messageHandler.sendMessage(msg);
                }
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CheckInTypeListActivity.messageHandler!=null){
                    Message msg = new Message();
                    msg.what = 6;
                    msg.getData().putSerializable("checkInTypeEntity",type);
                    CheckInTypeListActivity.messageHandler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }
}
