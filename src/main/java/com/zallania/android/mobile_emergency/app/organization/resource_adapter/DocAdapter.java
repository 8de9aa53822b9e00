/*
 * Binds a list of FileNode entries to list rows, one row per entry, each showing the name, an icon
 * chosen from the file-name extension, and a line joining a formatted time with a readable size.
 * getView may get a recycled row, so it rewrites every per-row setting on each call: last-row
 * spacer, hidden tag, icon, text and listeners. Row taps, long presses and taps on the right-hand
 * area go to the OnDocItemListener given at construction, each with the row's FileNode. The list
 * is held by reference, and getCount and getView read it on each call.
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
import com.zallania.support.ViewCacheUtils;

import java.math.BigDecimal;
import java.util.List;

public class DocAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference, not copied; the positions given to getView index straight into it.
     */
    List<FileNode> items;
    /**
     * Receives all three kinds of row event; the click handlers call it without a null check.
     */
    OnDocItemListener listener;

    public DocAdapter(Context context, List<FileNode> items, OnDocItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        // The position serves as the id, so ids follow list order rather than which FileNode sits
        // there.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is offered; otherwise the old row and its cached
        // child views are reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.resource_doc_adapter_item, null);
        }


        View itemView = ViewCacheUtils.findViewCached(convertView, R.id.item_view);

        View bottomWhiteView = ViewCacheUtils.findViewCached(convertView, R.id.bottom_white_view);

        // Shows the bottom spacer only under the last row; with 3 items only position 2 shows it.
        // The else branch hides it again on a row recycled from the last position.
        if (position == items.size() - 1) {
            bottomWhiteView.setVisibility(View.VISIBLE);
        } else {
            bottomWhiteView.setVisibility(View.GONE);
        }

        TextView tvFilename = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_file_name);
        TextView tvFileInfo = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_file_info);
        ImageView icon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_file_icon);

        View rightLay = ViewCacheUtils.findViewCached(convertView, R.id.right_lay);
        TextView tvNewTag = (TextView) ViewCacheUtils.findViewCached(convertView, R.id.tv_new_tag);
        // Hidden on every bind, so a recycled row never keeps a tag it showed before.
        tvNewTag.setVisibility(View.GONE);

        ImageView ivRightLayIcon = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_right_lay_icon);
        ProgressBar downloadProgressBar = (ProgressBar) ViewCacheUtils.findViewCached(convertView, R.id.down_process_bar);

        FileNode fileNode = items.get(position);
        String fileName = fileNode.getName();
        tvFilename.setText(fileName);

        // Picks the icon from the lower-cased name, testing the endings in this order and stopping
        // at the first match. For example, "Plan.DOCX" ends in ".docx" and gets the Word icon, and
        // a name with none of these endings gets the unknown icon.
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

        // The info line starts with the formatted time; a size is appended only when the size is
        // positive.
        String infoStr = DateFormatUtils.timeMillisFormat(context, fileNode.getTime());

        // Under 1024 bytes the size prints in bytes, over 1024 K it prints in M, and otherwise in
        // K, each rounded half-up to two places. For example, 512 gives "512.00B", 2048 is 2.0 K
        // and gives "2.00K", and 3145728 is 3072 K and gives "3.00M". Exactly 1048576 is 1024 K,
        // which is not over 1024, so it gives "1024.00K".
        if (fileNode.getFileSize() > 0) {
            double fileSizeK = fileNode.getFileSize()/1024.0;
            String fileSizeStr = "";
            if (fileNode.getFileSize() < 1024) {
                fileSizeStr = (new BigDecimal(fileNode.getFileSize())).setScale(2, BigDecimal.ROUND_HALF_UP) + "B";
            } else if (fileSizeK>1024) {
                double fileSizeM = fileSizeK/1024;
                fileSizeStr =  (new BigDecimal(fileSizeM)).setScale(2, BigDecimal.ROUND_HALF_UP) + "M";
            } else if (fileSizeK>0.00001) {
                fileSizeStr = (new BigDecimal(fileSizeK)).setScale(2, BigDecimal.ROUND_HALF_UP)+ "K";
            }
            // Joined with an em dash, e.g. "<time> — 2.00K".
            if (!fileSizeStr.equals("")) {
                infoStr += " " + "\u2014" + " " + fileSizeStr;
            }
        }
        tvFileInfo.setText(infoStr);


        // Listeners are replaced on every bind so a recycled row reports the FileNode it now
        // shows, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(fileNode);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(fileNode);
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        // The right-hand area has its own listener, so a tap there goes to onRightLayClick instead
        // of the row's click.
        rightLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightLayClick(fileNode);
            }
        });
        return convertView;
    }

    /**
     * Row callbacks; each receives the FileNode of the row that was touched.
     */
    public interface OnDocItemListener{
        void onRightLayClick(FileNode fileNode);
        void onItemClick(FileNode fileNode);
        void onItemLongClick(FileNode fileNode);
    }
}
