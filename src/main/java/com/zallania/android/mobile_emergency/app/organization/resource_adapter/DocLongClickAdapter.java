/*
 * Shows file rows as a multi-select list, each row with a check icon, and keeps the selection in a
 * map keyed by the file id as a string. getView reads the map to draw each row's check state. A
 * row tap toggles that row's entry, redraws only its check icon, and passes the node and the whole
 * map to OnSelectionChangedListener. The map is created with the adapter and getSelectedItems
 * returns it as is, so callers and the listener share the adapter's live selection.
 */
package com.zallania.android.mobile_emergency.app.organization.resource_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.support.ViewCacheUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocLongClickAdapter extends BaseAdapter {

    Context context;
    List<FileNode> items;
    OnSelectionChangedListener listener;
    /**
     * Keys are fileNode.getId() + "", so two nodes with the same id share one entry and one check
     * state.
     */
    Map<String, FileNode> selectedItems = new HashMap<>();

    public DocLongClickAdapter(Context context, List<FileNode> items, OnSelectionChangedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Returns the live map, not a copy; any change a caller makes shows on the next getView.
     */
    public Map<String, FileNode> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; selection does not use it and is keyed by file id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates only when no recycled row is offered; child views are then found through
            // the view cache.
            convertView = LayoutInflater.from(context).inflate(R.layout.resource_doc_long_click_adapter, null);
        }


        TextView tvFilename = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_file_name);
        TextView tvFileInfo = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_file_info);
        ImageView icon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_file_icon);

        ImageView selectIcon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_select);


        FileNode fileNode = items.get(position);
        String fileName = fileNode.getName();
        tvFilename.setText(fileName);

        // Check state is read from the map on every bind, so a recycled row never keeps another
        // row's check.
        if (selectedItems.get(fileNode.getId() + "") != null) {
            selectIcon.setImageResource(R.mipmap.iv_checked);
        } else {
            selectIcon.setImageResource(R.mipmap.iv_no_checked);
        }

        // Builds a local file name from the id plus the name's last extension. "plan.v2.pdf" with
        // id 42 gives "42.pdf", and a name without a dot gives "42".
        String suffix = "";
        String nameAll = fileNode.getName();

        if (nameAll.indexOf(".") >= 0) {
            suffix = nameAll.substring(nameAll.lastIndexOf("."));
        }
        String localFileName = fileNode.getId() + suffix;

        // The path is the app files directory, then "doc", then Constants.shortNum, then that
        // local name.
        File localFile = new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/doc/" + Constants.shortNum + "/" + localFileName);

        // Same ordered ending test as the plain list, first match wins; here ".csv" is not in the
        // spreadsheet branch, so it reaches the unknown icon.
        if (fileName.toLowerCase().endsWith(".ppt") || fileName.toLowerCase().endsWith(".pptx")) {
            icon.setImageResource(R.mipmap.powerpoint_icon);
        } else if (fileName.toLowerCase().endsWith(".doc") || fileName.toLowerCase().endsWith(".docx")) {
            icon.setImageResource(R.mipmap.word_icon);
        } else if (fileName.toLowerCase().endsWith(".pdf")) {
            icon.setImageResource(R.mipmap.pdf_icon);
        } else if (fileName.toLowerCase().endsWith(".txt")) {
            icon.setImageResource(R.mipmap.text_icon);
        } else if (fileName.toLowerCase().endsWith(".xml") || fileName.toLowerCase().endsWith(".json")) {
            icon.setImageResource(R.mipmap.code_file_icon);
        } else if (fileName.toLowerCase().endsWith("jpg") ||
                fileName.toLowerCase().endsWith("gif") ||
                fileName.toLowerCase().endsWith("png") ||
                fileName.toLowerCase().endsWith("jpeg")) {
            icon.setImageResource(R.mipmap.picture_icon);
        } else if (fileName.toLowerCase().endsWith(".mp3") ||
                fileName.toLowerCase().endsWith(".wav") ||
                fileName.toLowerCase().endsWith(".wma")) {
            icon.setImageResource(R.mipmap.music_icon);
        } else if (fileName.toLowerCase().endsWith(".mp4") ||
                fileName.toLowerCase().endsWith(".mov") ||
                fileName.toLowerCase().endsWith(".wmv") ||
                fileName.toLowerCase().endsWith(".avi") ||
                fileName.toLowerCase().endsWith(".mpg") ||
                fileName.toLowerCase().endsWith(".mpeg")) {
            icon.setImageResource(R.mipmap.video_file_icon);
        } else if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
            icon.setImageResource(R.mipmap.excel_icon);

        }
        else if (fileName.toLowerCase().endsWith(".7z") ||
                fileName.toLowerCase().endsWith(".zip") ||
                fileName.toLowerCase().endsWith(".rar")) {
            icon.setImageResource(R.mipmap.zip_icon);
        } else if (fileName.toLowerCase().endsWith(".vsd") ||
                fileName.toLowerCase().endsWith(".vsdx")) {
            icon.setImageResource(R.mipmap.file_visio_icon);

        } else {
            icon.setImageResource(R.mipmap.unknown_icon);
        }

        String infoStr = DateFormatUtils.timeMillisFormat(context, fileNode.getTime());

        // This list has no bytes branch: 512 bytes is 0.5 K and shows "0.50K", and 2097152 bytes
        // is 2048 K and shows "2.00M". The smallest positive size, 1 byte, is about 0.001 K, which
        // is above 0.00001, so every positive size gets a string.
        if (fileNode.getFileSize() > 0) {
            double fileSizeK = fileNode.getFileSize() / 1024.0;
            String fileSizeStr = "";
            if (fileSizeK > 1024) {
                double fileSizeM = fileSizeK / 1024;
                fileSizeStr = (new BigDecimal(fileSizeM)).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
            } else if (fileSizeK > 0.00001) {
                fileSizeStr = (new BigDecimal(fileSizeK)).setScale(2, BigDecimal.ROUND_HALF_UP) + "K";
            }
            if (!fileSizeStr.equals("")) {
                infoStr += " " + "\u2014" + " " + fileSizeStr;
            }
        }
        tvFileInfo.setText(infoStr);

        // A missing key adds the node and checks the icon; a present key removes it and unchecks.
        // Only this row's icon changes, and notifyDataSetChanged is not called.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中转变

                if (selectedItems.get(fileNode.getId() + "") == null) {
                    selectedItems.put(fileNode.getId() + "", fileNode);
                    selectIcon.setImageResource(R.mipmap.iv_checked);

                } else {
                    selectedItems.remove(fileNode.getId() + "");
                    selectIcon.setImageResource(R.mipmap.iv_no_checked);

                }

                // Called after the map is updated, so the listener sees the selection with this
                // tap already applied.
                listener.onSelectionChanged(fileNode, selectedItems);

            }
        });

        return convertView;
    }

    /**
     * Receives the node just toggled and the adapter's live selection map.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(FileNode fileNode, Map<String, FileNode> selectedItems);
    }
}
