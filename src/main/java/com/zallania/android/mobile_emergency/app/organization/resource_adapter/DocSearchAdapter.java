/*
 * Renders search results as file rows, using the same row layout as the plain document list and
 * highlighting where the current keyword occurs in each name. setKeyword stores the keyword and
 * asks the list to redraw, so the visible rows are rebound with the new highlight. Icons and the
 * time and size line follow the same ordered ending test and size thresholds as the plain list.
 * Taps on the row and on its right-hand area pass the FileNode to OnDocSearchItemListener, while a
 * long press calls it with no argument.
 */
package com.zallania.android.mobile_emergency.app.organization.resource_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewCacheUtils;

import java.math.BigDecimal;
import java.util.List;

public class DocSearchAdapter extends BaseAdapter {

    Context context;
    List<FileNode> items;
    OnDocSearchItemListener listener;
    /**
     * Starts empty, so no name is highlighted until setKeyword is called.
     */
    String keyword = "";

    public DocSearchAdapter(Context context, List<FileNode> items, OnDocSearchItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged makes the list call getView again for its rows, and getView is where
     * the keyword is applied.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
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
        // The position serves as the id, so ids change whenever the result list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Reuses the plain list's row layout, so this list has the same right-hand area and
            // tag views.
            convertView = LayoutInflater.from(context).inflate(R.layout.resource_doc_adapter_item, null);
        }

        TextView tvFilename = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_file_name);
        TextView tvFileInfo = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_file_info);

        View rightLay = ViewCacheUtils.findViewCached(convertView, R.id.right_lay);
        ImageView icon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_file_icon);
        ImageView ivRightLayIcon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_right_lay_icon);
        ProgressBar downloadProgressBar = (ProgressBar) ViewCacheUtils.findViewCached(convertView, R.id.down_process_bar);


        FileNode fileNode = items.get(position);
        String fileName = fileNode.getName();
        TextView tvNewTag = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_new_tag);
        // Hidden on every bind, so a recycled row never keeps a tag shown before.
        tvNewTag.setVisibility(View.GONE);

        // highlight the matched part of the file name
        if (keyword != null && !keyword.equals("") && fileName != null && fileName.toLowerCase().contains(keyword.toLowerCase())) {

            // Matching ignores case, but the indices apply to the original name. For "Annual
            // Report.pdf" and keyword "REP", first is 7 and last is 10, covering "Rep". Only the
            // first occurrence is marked.
            int first = fileName.toLowerCase().indexOf(keyword.toLowerCase());
            int last = first + keyword.length();
            // SpannableUtil gets the name, the target view, the start and end indices and the
            // search style to apply.
            SpannableUtil.initResourceDocTextViewColor(fileName, tvFilename, context, first,
                    last, R.style.doc_files_search_text_style);
        } else {
            // Plain text when the keyword is empty or absent from the name; setting a plain String
            // also replaces any highlighted text left on a recycled row.
            tvFilename.setText(fileName);
        }

        // Ordered ending test on the lower-cased name, first match wins; "clip.MOV" ends in ".mov"
        // and gets the video icon.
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
        } else if (fileName.toLowerCase().endsWith(".xls") ||
                fileName.toLowerCase().endsWith(".xlsx") ||
                fileName.toLowerCase().endsWith(".csv")) {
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

        // Same three-way size format as the plain list. 900 bytes gives "900.00B", 5120 is 5.0 K
        // and gives "5.00K", and 10485760 is 10240 K and gives "10.00M".
        if (fileNode.getFileSize() > 0) {
            double fileSizeK = fileNode.getFileSize()/1024.0;
            String fileSizeStr = "";
            if (fileNode.getFileSize() < 1024) {
                fileSizeStr =  (new BigDecimal(fileNode.getFileSize())).setScale(2, BigDecimal.ROUND_HALF_UP) + "B";
            } else if (fileSizeK>1024) {
                double fileSizeM = fileSizeK/1024;
                fileSizeStr =  (new BigDecimal(fileSizeM)).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
            } else if (fileSizeK>0.00001) {
                fileSizeStr = (new BigDecimal(fileSizeK)).setScale(2, BigDecimal.ROUND_HALF_UP)+ "K";
            }
            if (!fileSizeStr.equals("")) {
                // Joined with an em dash, e.g. "<time> — 5.00K".
                infoStr += " " + "\u2014" + " " + fileSizeStr;
            }
        }
        tvFileInfo.setText(infoStr);

        // Listeners are set anew on each bind so a recycled row refers to the FileNode it now
        // shows.
        rightLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightLayClick(fileNode);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(fileNode);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * onItemLongClick carries no node, so its receiver cannot tell from the call which row was
     * pressed.
     */
    public interface OnDocSearchItemListener {
        void onRightLayClick(FileNode fileNode);

        void onItemClick(FileNode fileNode);

        void onItemLongClick();
    }
}
