/*
 * Shows an array of File objects as list rows, each with the file name, a size and modification
 * date line for regular files, and an icon chosen by type. Directories get a folder icon and no
 * info line. Video files get a thumbnail from ImageLoadTask, and image files are loaded through
 * GlideUtil. Any other file takes the icon of the first installed activity that can view its MIME
 * type, or a generic icon if none can. Row views are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.zallania.android.mobile_emergency.app.choosefile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.support.ImageLoadTask;

import java.io.File;
import java.util.List;

import logging.Logger;

public class ChooseFileAdapter extends BaseAdapter {

    /**
     * Rows appear in array order; a null array is treated as an empty list.
     */
    private File[] files;

    private Context context;
    ThumbnailHelper thumbnailHelper;
    int mode;

    public ChooseFileAdapter(Context context, File[] files, int mode) {
        this.context = context;
        this.files = files;
        this.mode = mode;
    }

    /**
     * Skips the load when the path is null, blank, or the literal text "null", so the view keeps
     * whatever icon it already has.
     */
    public void loadImage(String path, ImageView fileImg) {

        if (path != null && !path.trim().equals("") && !path.trim().equals("null")) {
            GlideUtil.displayImage(context, path, fileImg);
        }
    }

    @Override
    public int getCount() {
        // A null array reports zero rows, so the list view never calls getView for it.
        return files != null ? files.length : 0;
    }

    @Override
    public Object getItem(int arg0) {

        // A null array yields null here, but a non-null array is indexed directly with the given
        // position.
        return (files != null) ? (this.files[arg0]) : null;
    }

    @Override
    public long getItemId(int arg0) {

        // The position doubles as the id, so ids are not stable if the array changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.choose_file_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.file_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.infoText = convertView.findViewById(R.id.tv_file_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // clear the icon left over from the recycled row
            holder.iconView.setImageResource(R.drawable.white1);
        }
        // Everything below is read from disk at bind time, so size, date and type reflect the file
        // as it is when the row is drawn.
        final File f = files[position];
        String path = f.getAbsolutePath();

        Logger.log("ChooseFile", f.getName());
        holder.nameView.setText(f.getName());
        // Anything that is neither a directory nor a regular file, such as a missing path, keeps
        // only its name and the previous icon and info state.
        if (f.isDirectory()) {
            holder.iconView.setImageResource(R.drawable.dir);
            holder.infoText.setVisibility(View.GONE);
        } else if (f.isFile()) {
            long lastModifiedTimeMillis = f.lastModified();
            // Builds text like "1.2 MB | <date>" through the shared size and date formatters.
            String info = FileUtils.getFileSize(f.length()) + " | " + DateFormatUtils.timeMillisFormat(context, lastModifiedTimeMillis);
            // The info line is made visible again because a recycled directory row may have hidden
            // it.
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(info);

            // Takes the text after the last dot, lowercased, so "Report.PDF" gives "pdf"; a name
            // with no dot gives the whole name, which falls through to the generic type.
            String name = f.getName().substring(f.getName().lastIndexOf(".") + 1).toLowerCase();
            if (name.equals("mp4") || name.equals("3gp")) {
                try {
                    // Any exception while starting the task is ignored, leaving the placeholder
                    // icon in place.
                    new ImageLoadTask(path, holder.iconView).execute();
                } catch (Exception e) {
                }
            } else if (name.equals("jpg") || name.equals("gif") || name.equals("png") || name.equals("jpeg") || name.equals("bmp")) {
                Logger.log("janedoe", "adapter w=" + holder.iconView.getLayoutParams().width + "h=" + holder.iconView.getLayoutParams().height);
                loadImage(path, holder.iconView);
            } else {
                // Maps the extension to a MIME type only to look up an icon; unknown extensions
                // get "application/x-maker".
                String type = "";
                if (name.equals("m4a") || name.equals("mp3") || name.equals("mid") || name.equals("xmf") || name.equals("ogg") || name.equals("wav") || name.equals("aac")) {
                    type = "audio/*";
                } else if (name.equals("3gp") || name.equals("mp4") || name.equals("mpg")) {
                    type = "video/*";
                } else if (name.equals("jpg") || name.equals("gif") || name.equals("png") || name.equals("jpeg") || name.equals("bmp")) {
                    type = "image/*";
                } else if (name.equals("apk")) {
                    type = "application/vnd.android.package-archive";
                } else if (name.equals("ppt")) {
                    type = "application/vnd.ms-powerpoint";
                } else if (name.equals("xls")) {
                    type = "application/vnd.ms-excel";
                } else if (name.equals("doc")) {
                    type = "application/msword";
                } else if (name.equals("pdf")) {
                    type = "application/pdf";
                } else if (name.equals("chm")) {
                    type = "application/x-chm";
                } else if (name.equals("txt")) {
                    type = "text/plain";
                } else {
                    type = "application/x-maker";
                }

                // use the icon of the first app that can open this type
                PackageManager packageManager = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The URI has the file scheme and an empty path, so the lookup depends only on the
                // scheme and MIME type, not on the real file.
                intent.setDataAndType(Uri.fromParts("file", "", null), type);
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                // Uses the first match from the query; its order decides which app icon is shown.
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    Drawable drawable = resolveInfos.get(0).activityInfo.loadIcon(packageManager);
                    holder.iconView.setImageDrawable(drawable);
                } else {
                    // Used when no activity on the device handles this MIME type.
                    holder.iconView.setImageResource(R.drawable.unknown_file_icon);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's three child views so recycled rows skip findViewById.
     */
    public final class ViewHolder {

        TextView infoText;
        private ImageView iconView;
        private TextView nameView;
    }
}
