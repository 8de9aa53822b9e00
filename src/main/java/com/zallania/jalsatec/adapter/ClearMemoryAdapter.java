/*
 * Shows ConfigItem entries as rows with a name, a formatted size and a check image driven by
 * isEnabled. Tapping a row flips isEnabled, redraws that row's image and sends empty messages to
 * the static ClearMemoryActivity.uiHandler. Message 3 is sent when no item is left enabled,
 * message 4 when an item becomes enabled, and message 5 after every tap. loadImage displays an
 * image through GlideUtil only when the URL is non-blank and is not the text "null".
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.setting.ClearMemoryActivity;
import com.zallania.jalsatec.entity.ConfigItem;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class ClearMemoryAdapter extends BaseAdapter {

    Context context;
    List<ConfigItem> files;

    List<ConfigItem> selectedList = new ArrayList<>();

    public ClearMemoryAdapter(Context context, List<ConfigItem> files){
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The item is final so that the click listener acts on the item bound in this call.
        final ConfigItem item = files.get(i);

        final ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.clear_memory_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.tv_name);
            viewHolder.sizeView = convertView.findViewById(R.id.tv_size);
            viewHolder.checkView = convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(item.getName());
        long weight = item.getWeight();
        viewHolder.sizeView.setText("");//没统计之前的size不进行显示
        // A weight of zero or less leaves the size blank; a positive weight is formatted by
        // FileUtils.getFileSize.
        if(weight>0L){
            viewHolder.sizeView.setText(FileUtils.getFileSize(weight));
        }
        if (item.isEnabled()) {
            viewHolder.checkView.setImageResource(R.mipmap.iv_checked);
        } else {
            viewHolder.checkView.setImageResource(R.mipmap.iv_no_checked);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping isEnabled changes the shared ConfigItem itself, so every later bind and
                // scan sees the new state.
                if(item.isEnabled()){//点击所在项
                    item.setEnabled(false);
                    viewHolder.checkView.setImageResource(R.mipmap.iv_no_checked);
                    boolean noCheckedOneSelf = true;
                    // After unchecking, all items are scanned, and the first enabled item found
                    // stops the scan.
                    for(int i=0; i<files.size(); i++){
                        if(files.get(i).isEnabled()){
                            noCheckedOneSelf = false;
                            break;
                        }
                    }
                    if(noCheckedOneSelf){//所选都没有
                        // Message 3 is sent only when the scan finds no enabled item.
                        ClearMemoryActivity.uiHandler.sendEmptyMessage(3);
                    }
                }else{
                    item.setEnabled(true);
                    viewHolder.checkView.setImageResource(R.mipmap.iv_checked);
                    if (ClearMemoryActivity.uiHandler != null) {
                        ClearMemoryActivity.uiHandler.sendEmptyMessage(4);
                    }
                }
                // Message 5 is sent after either branch, as long as the handler exists.
                Handler handler = ClearMemoryActivity.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(5);//更新删除数
                }
            }
        });

        return convertView;
    }

    public void loadImage(String imUrl, ImageView image) {
        // Blank URLs and the text "null" are skipped, so the ImageView keeps whatever it showed
        // before.
        if (imUrl != null && !imUrl.trim().equals("") && !imUrl.trim().equals("null")) {
            GlideUtil.displayImage(context, imUrl, image);
        }
    }

    private class ViewHolder{
        TextView nameView;
        TextView sizeView;
        ImageView checkView;
    }
}
