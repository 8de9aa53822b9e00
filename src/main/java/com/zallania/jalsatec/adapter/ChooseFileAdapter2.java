/*
 * Backs a file picker list in which each row shows either a directory header or a file with a type
 * icon, size, date and a selection mark. With selectMode 0, tapping a directory shows or hides an
 * embedded grid of its readable, non-empty child files, built as an ImageGridViewAdapter and
 * recorded in gridAdapters. With any other selectMode, those children are instead inserted into
 * fileList right after the directory row, or removed again. Expansion state lives in the static
 * expandedDirs map keyed by absolute path, and selection lives in ChooseFileActivity's static
 * selectedPath or selectedFiles, depending on viewMode. Refreshes requested while a row is pressed
 * are held back and replayed on release, on click or on a handler message.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.choosefile.ThumbnailHelper;
import com.zallania.jalsatec.MyView.MyGridView;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GlideUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import logging.DebugLog;
import logging.Logger;

public class ChooseFileAdapter2 extends BaseAdapter {
    private Context context;
    private List<String> fileList;
    /**
     * Static, and replaced by every constructor call, so all instances share the map passed in
     * last; any non-null value under a directory's absolute path marks it as expanded.
     */
    public static  Map<String, String> expandedDirs = new HashMap<>();
    /**
     * Maps a directory's absolute path to its child paths; the constructor replaces this empty map
     * with the caller's, and the lists in it are sorted in place when a directory expands.
     */
    TreeMap<String, List<String>> childFiles = new TreeMap<>();
    /**
     * 0 shows children in an embedded grid under the directory row; any other value splices them
     * into fileList itself.
     */
    int selectMode = 0;
    /**
     * 0 means single selection through ChooseFileActivity.selectedPath with radio icons; any other
     * value means multi-selection through ChooseFileActivity.selectedFiles with check icons.
     */
    int viewMode;

    /**
     * Shared by all instances: set on ACTION_DOWN, and while set, notifyDataSetChanged only
     * records refreshPending instead of refreshing.
     */
    public static boolean touchActive = false;
    public static boolean refreshPending = false;
    @SuppressLint("HandlerLeak")
    Handler refreshHandler;
    Vector<String> pathList = new Vector<>();
    boolean dirty = false;

    /**
     * Held by reference from the caller: for each directory whose grid is on screen, the
     * ImageGridViewAdapter currently showing it; entries are put on expand or rebind and removed
     * on collapse.
     */
    Map<String, ImageGridViewAdapter> gridAdapters;

    ThumbnailHelper chooser;
    OnFileSelectListener  listener;

    public void clearPaths() {
        if (pathList != null) {
            pathList.clear();
        }
    }

    /**
     * Receives the clicked file path from list rows; the same listener is handed to each
     * ImageGridViewAdapter built for an expanded directory.
     */
    public interface OnFileSelectListener {
        void onFileSelected(String filePath);
        void onFileDeselected(String filePath);
    }


    /**
     * Stores the caller's collections by reference, so later changes to fileList, childFiles,
     * expandedDirs and gridAdapters are seen on both sides; it also resets the static touch flags,
     * which affects any other live instance.
     */
    public ChooseFileAdapter2(Map<String, ImageGridViewAdapter> gridAdapters, int selectMode, Context context,
                              List<String> fileList, int viewMode,
                              TreeMap<String, List<String>> childFiles, Map<String, String> expandedDirs, OnFileSelectListener listener) {
        this.context = context;
        this.fileList = fileList;
        this.viewMode = viewMode;
        this.childFiles = childFiles;
        this.selectMode = selectMode;
        this.gridAdapters = gridAdapters;
        this.listener=listener;
        ChooseFileAdapter2.expandedDirs=expandedDirs;
        touchActive = false;
        refreshPending = false;
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    touchActive=false;
                    // touchActive is cleared first so the overriding notifyDataSetChanged does not
                    // hold this refresh back again.
                    notifyDataSetChanged();
                } catch (Exception e) {
                }
                super.handleMessage(msg);
            }

        };

    }


    /**
     * Blank paths and the literal text null are skipped, leaving the view's current image; the
     * viewMode argument does not affect loading.
     */
    public void loadImage(String url, ImageView iamge, int viewMode) {
        if (url == null || url.trim().equals("") ||url.trim().equals("null")) {
            return;
        }
        GlideUtil.displayImage(context,url, iamge);
    }

    /**
     * Same guard as loadImage; GlideUtil's video variant produces the frame shown as the
     * thumbnail.
     */
    public void loadVideoThumbnail(String url, ImageView iamge) {
        if (url == null || url.trim().equals("")||url.trim().equals("null")) {
            return;
        }
        GlideUtil.displayVideoImage(context,url, iamge);
    }

    /**
     * An adapter built with a null fileList reports no rows.
     */
    public int getCount() {
        if (fileList != null) {
            return fileList.size();
        } else {
            return 0;
        }

    }


    public Object getItem(int position) {
        if (fileList != null) {
            return fileList.get(position);
        } else {
            return null;
        }
    }

    /**
     * The id is the position, so ids move when rows are inserted or removed in splice mode.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one path: builds or reuses the holder, fills the directory or the file half of the
     * shared layout, rebuilds the embedded grid in selectMode 0, and installs fresh click and
     * touch listeners that capture this row's File and holder.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_file_adapter_item2, null);

            holder.setIconImage((ImageView) convertView.findViewById(R.id.file_img));
            holder.setNameText((TextView) convertView.findViewById(R.id.file_name));
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_file_info1);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_file_info2);

            holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.file_lay);

            // directory layout
            holder.dirNameText = (TextView) convertView.findViewById(R.id.tv_dir_file_name);
            holder.dirLayout = (LinearLayout) convertView.findViewById(R.id.lay_dir);
            holder.setArrowImage((ImageView) convertView.findViewById(R.id.iv_arraw_right));
            holder.setCheckImage((ImageView) convertView.findViewById(R.id.iv_check));
            holder.setVideoImage((ImageView) convertView.findViewById(R.id.iv_video));
            holder.gridView = (MyGridView) convertView.findViewById(R.id.gride_view);

            // Grid columns are the screen width divided by the padded icon width, using integer
            // division; for example, 1080 px and 200 px give 5 columns. This runs only on
            // inflation, and it needs context to be an Activity.
            DisplayMetrics outMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            int imagewidth = context.getResources().getDimensionPixelSize(R.dimen.grid_item_icon_width_with_padding);
            int num = width / imagewidth;
            Logger.log("lujingang","setNumColumns"+num+"imagewidth="+imagewidth+"imagewidth="+imagewidth);
            holder.gridView.setNumColumns(num);

            holder.splitView = convertView.findViewById(R.id.split_view);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // A path that is neither a directory nor a regular file skips both branches below, so a
        // reused row keeps the content it showed before.
        final File file = new File(fileList.get(position));
        String filepath=file.getAbsolutePath();

        Logger.log("ChooseFile",file.getName());

        // Directory rows hide the file half and the size and date texts; the arrow shows whether
        // the path is in expandedDirs.
        if (file.isDirectory()) {
            holder.sizeText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);


            holder.fileLayout.setVisibility(View.GONE);
            holder.dirLayout.setVisibility(View.VISIBLE);

            holder.dirNameText.setText(file.getName());
            if (expandedDirs.get(file.getAbsolutePath())==null) {
                holder.getArrowImage().setImageResource(R.mipmap.right_arrow);
            }else {
                holder.getArrowImage().setImageResource(R.mipmap.arrow_down);
            }
        }else if (file.isFile()) {
            holder.getNameText().setText(file.getName());

            holder.fileLayout.setVisibility(View.VISIBLE);
            holder.dirLayout.setVisibility(View.GONE);

            // Reset first because a recycled row may still carry the video badge or a loaded
            // thumbnail from another file.
            holder.getVideoImage().setVisibility(View.GONE);
            holder.getIconImage().setImageResource(R.mipmap.black);

            if (viewMode==0) {
                // selectedPath must be non-null here because equals is called on it; a match shows
                // the checked radio icon.
                if (ChooseFileActivity.selectedPath.equals(file.getAbsolutePath())) {
                    holder.getCheckImage().setImageResource(R.mipmap.radio_btn_check);
                } else {
                    holder.getCheckImage().setImageResource(R.mipmap.radio_btn_no_check);
                }
            }else {
                // In multi-selection, a file counts as selected when selectedFiles holds any
                // non-null value under its absolute path.
                if (ChooseFileActivity.selectedFiles.get(file.getAbsolutePath())!=null) {
                    holder.getCheckImage().setImageResource(R.mipmap.iv_checked);
                } else {
                    holder.getCheckImage().setImageResource(R.mipmap.iv_no_checked);
                }
            }

            long time = file.lastModified();
            long size = file.length();
            // Size and date are formatted by the shared utilities from File.length and
            // File.lastModified, and the date is prefixed with a space.
            holder.sizeText.setText(FileUtils.getFileSize(size));
            holder.timeText.setText(" " + DateFormatUtils.timeMillisFormat(context, time));
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);

            // The extension is the text after the last dot, lowercased; a name without a dot
            // yields the whole name, for example README gives readme, which falls through to the
            // generic icon lookup.
            String type = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
            // Video types show the play badge over a thumbnail loaded through GlideUtil.
            if (type.equals("mp4") || type.equals("3gp") || type.equals("mpg")|| type.equals("3gp")) {

                holder.getVideoImage().setVisibility(View.VISIBLE);

                loadVideoThumbnail(filepath,holder.getIconImage());

            } else if (type.equals("jpg") || type.equals("gif") || type.equals("png") || type.equals("jpeg")
                    || type.equals("bmp")) {

                Logger.log("lujingang","adapter w="+holder.getIconImage().getLayoutParams().width+"h="+holder.getIconImage().getLayoutParams().height);
                loadImage(filepath,holder.getIconImage(),viewMode);

            } else {
                // Other types are mapped to a MIME type, and the icon comes from the first
                // activity able to VIEW that type. For example, pdf becomes application/pdf and
                // takes the first PDF viewer's icon; if nothing resolves, the built-in unknown
                // icon is used.
                String filterType;

                if (type.equals("m4a") || type.equals("mp3") || type.equals("mid") || type.equals("xmf")
                        || type.equals("ogg") || type.equals("wav")|| type.equals("aac")) {
                    filterType = "audio/*";
                }  else if (type.equals("3gp") || type.equals("mp4")|| type.equals("mpg")) {
                    filterType = "video/*";
                }  else if (type.equals("jpg") || type.equals("gif") || type.equals("png")
                        || type.equals("jpeg") || type.equals("bmp")) {
                    filterType = "image/*";
                }  else if (type.equals("apk")) {
                    filterType = "application/vnd.android.package-archive";
                }  else if (type.equals("ppt")) {
                    filterType = "application/vnd.ms-powerpoint";
                }  else if (type.equals("xls")) {
                    filterType = "application/vnd.ms-excel";
                }  else if (type.equals("doc")) {
                    filterType = "application/msword";
                }  else if (type.equals("pdf")) {
                    filterType = "application/pdf";
                }  else if (type.equals("chm")) {
                    filterType = "application/x-chm";
                }  else if (type.equals("txt")) {
                    filterType = "text/plain";
                }  else {
                    filterType = "application/x-maker";
                }
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Resolution depends on the type; the URI only supplies the file scheme with an
                // empty path.
                intent.setDataAndType(Uri.fromParts("file", "", null),
                        filterType);
                List<ResolveInfo> infoList = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (infoList != null && infoList.size() > 0) {
                    Drawable icon = infoList.get(0).activityInfo.loadIcon(pm);
                    holder.getIconImage().setImageDrawable(icon);
                } else {
                    holder.getIconImage().setImageResource(R.drawable.unknown_file_icon);
                }
            }
        }
        // Only embedded-grid mode rebuilds a grid on bind; in splice mode the children are
        // ordinary rows of fileList.
        if (selectMode==0) {
            // Directory

            if (file.isDirectory()) {
                // The grid is rebuilt on each bind of an expanded row because the recycled holder
                // may have shown another directory; the new adapter replaces the one stored for
                // this path in gridAdapters.
                if (expandedDirs.get(file.getAbsolutePath())!=null) {

                    holder.gridView.setVisibility(View.VISIBLE);

                    List<String> filenames = childFiles.get(file.getAbsolutePath());
                    List<String> filenamelist = new ArrayList<String>();


                    if (filenames != null) {
                        try {
                            // Sorts the caller's child list in place; an exception thrown while
                            // sorting is ignored and the list is used as it then stands.
                            Collections.sort(filenames, fileTimeComparator);
                        } catch (Exception e) {

                        }
                        for (int k = 0; k < filenames.size(); k++) {
                            File cfile = new File(filenames.get(k));
                            // Only regular, non-hidden, non-empty, readable files reach the grid,
                            // so subdirectories and zero-length files are left out.
                            if (cfile.isFile() && !cfile.isHidden() && cfile.length() > 0 && cfile.canRead()) {
                                filenamelist.add(filenames.get(k));
                            }
                        }
                    }


                    ImageGridViewAdapter gridadapter = new ImageGridViewAdapter(context, filenamelist, viewMode,listener);
                    holder.gridView.setAdapter(gridadapter);
                    holder.gridView.setOnItemClickListener(null);
                    gridAdapters.put(file.getAbsolutePath(), gridadapter);

                } else {
                    // An empty adapter clears a recycled grid that could still show another
                    // directory's files.
                    holder.gridView.setVisibility(View.GONE);
                    holder.gridView.setAdapter(new ImageGridViewAdapter(context, new ArrayList<String>(), viewMode,null));// clear gridView
                    gridAdapters.remove(file.getAbsolutePath());
                }
            }

        }



        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (file.isDirectory()) {
                        if (selectMode == 0) {
                            // Collapse in grid mode: drop the expansion mark, empty and hide the
                            // grid, and forget its adapter; no list refresh is needed.
                            if (expandedDirs.get(file.getAbsolutePath())!=null) {
                                expandedDirs.remove(file.getAbsolutePath());
                                holder.gridView.setAdapter(new ImageGridViewAdapter(context, new ArrayList<String>(), viewMode,null));// 刷新
                                holder.gridView.setVisibility(View.GONE);
                                gridAdapters.remove(file.getAbsolutePath());
                            } else {

                                List<String> filenames = childFiles.get(file.getAbsolutePath());
                                List<String> filenamelist = new ArrayList<String>();
                                // The directory is marked expanded before the grid is built, so
                                // the arrow update below sees the new state.
                                expandedDirs.put(file.getAbsolutePath(), "");

                                if (filenames != null) {

                                    try {
                                        Collections.sort(filenames, fileTimeComparator);
                                    } catch (Exception e) {
                                    }
                                    for (int k = 0; k < filenames.size(); k++) {
                                        File cfile = new File(filenames.get(k));
                                        if (cfile.isFile() && !cfile.isHidden() && cfile.length() > 0 && cfile.canRead()) {
                                            filenamelist.add(filenames.get(k));
                                        }
                                    }
                                }

                                holder.gridView.setVisibility(View.VISIBLE);
                                ImageGridViewAdapter gridadapter = new ImageGridViewAdapter(context, filenamelist, viewMode, listener);
                                gridAdapters.put(file.getAbsolutePath(), gridadapter);
                                holder.gridView.setOnItemClickListener(null);
                                holder.gridView.setAdapter(gridadapter);

                            }
                            // The arrow is updated on the holder directly, because this branch
                            // does not call notifyDataSetChanged.
                            if (expandedDirs.get(file.getAbsolutePath()) == null) {
                                holder.getArrowImage().setImageResource(R.mipmap.right_arrow);
                            } else {
                                holder.getArrowImage().setImageResource(R.mipmap.arrow_down);
                            }
                        } else {
                            // Splice-mode collapse: the directory's children are removed from
                            // fileList.
                            if (expandedDirs.get(file.getAbsolutePath())!=null) {
                                List<String> filenames = childFiles.get(file.getAbsolutePath());

                                expandedDirs.remove(file.getAbsolutePath());

                                // Child paths are kept as map keys for constant-time lookup while
                                // scanning the rows.
                                HashMap<String, String> filenamelist = new HashMap<String, String>();
                                for (int i = 0; i < filenames.size(); i++) {
                                    filenamelist.put(filenames.get(i), "");
                                }

                                // drop the directory's listed files that follow it
                                for (int j = position+1; j < fileList.size(); j ++ ) {
                                    // Every row after the directory is checked against the child
                                    // set with the same file filter used on insert. After each
                                    // removal j steps back, so the row that slid into slot j is
                                    // checked too; for example, [dir, a, b, x] with children {a,
                                    // b} becomes [dir, x].
                                    File sfile = new File(fileList.get(j));
                                    if (sfile.isFile() && !sfile.isHidden() && sfile.length() > 0 && sfile.canRead()&&filenamelist.get(sfile.getAbsolutePath())!=null){
                                        fileList.remove(j);
                                        j --;
                                    }
                                }
                                // touchActive is cleared first so the refresh runs now instead of
                                // being held back.
                                touchActive = false;
                                notifyDataSetChanged();
                            }else {
                                List<String> filenames = childFiles.get(file.getAbsolutePath());
                                expandedDirs.put(file.getAbsolutePath(), "");

                                if (filenames != null) {

                                    try {
                                        Collections.sort(filenames, fileTimeComparator);
                                    } catch (Exception e) {
                                    }
                                    // Passing children are inserted in sorted order directly after
                                    // the directory row; for example, a directory at position 3
                                    // with two passing children puts them at 4 and 5.
                                    int insertIndex = position + 1;
                                    for (int k = 0; k < filenames.size(); k++) {
                                        File cfile = new File(filenames.get(k));
                                        if (cfile.isFile() && !cfile.isHidden() && cfile.length() > 0 && cfile.canRead()) {

                                            fileList.add(insertIndex++, filenames.get(k));

                                        }
                                    }
                                }
                                touchActive = false;
                                notifyDataSetChanged();
                            }


                        }

                    } else {
                        // Single file
                        if (viewMode == 0) {
                            // Single selection replaces selectedPath and reports only the new
                            // file; the previously selected path gets no deselect call.
                            ChooseFileActivity.selectedPath = fileList.get(position);
                            listener.onFileSelected(fileList.get(position));
                        } else {
                            // Multi-selection toggles membership in selectedFiles and reports the
                            // matching listener event.
                            if (ChooseFileActivity.selectedFiles.get(fileList.get(position)) ==null) {
                                ChooseFileActivity.selectedFiles.put(fileList.get(position), "");
                                listener.onFileSelected(fileList.get(position));
                            } else {
                                ChooseFileActivity.selectedFiles.remove(fileList.get(position));
                                listener.onFileDeselected(fileList.get(position));
                            }
                        }
                        touchActive=false;
                        notifyDataSetChanged();

                    }
                }catch (Exception e){
                    // A failure anywhere in the click is logged, and the list is refreshed anyway.
                    DebugLog.log("lujingang","choosefileadapter2 error="+e.toString());
                    notifyDataSetChanged();
                }
                // Ends the touch state and replays a refresh held back while the row was pressed.
                touchActive=false;
                if (refreshPending) {
                    // run the refresh deferred during the touch
                    notifyDataSetChanged();
                }

            }

        });
        //当触摸到view时，暂停dataSetObserver
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log("lujingang","setOnTouchListener getAction="+event.getAction());
                // DOWN starts holding refreshes back; UP or CANCEL stops it and replays a pending
                // refresh. Returning false leaves the event for the click listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchActive = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchActive = false;
                    if (refreshPending) {
                        // run the refresh deferred during the touch
                        notifyDataSetChanged();
                    }
                }
                return false;//返回false事件继续传递
            }
        });

        return convertView;
    }

    /**
     * The flags are static, so pressing a row of one instance also holds back refreshes of every
     * other instance.
     */
    @Override
    public void notifyDataSetChanged() {
        // While touchActive is set, the refresh is recorded instead of run. ACTION_UP or
        // ACTION_CANCEL, a click, or a handler message runs it later.
        if (touchActive) {
            refreshPending = true;
            return;
        }
        // Cleared before the real refresh so that the next touch starts with nothing pending.
        refreshPending = false;

        super.notifyDataSetChanged();
    }

    /**
     * Orders paths by last-modified time, comparing the times as decimal strings with file2's
     * first, then by the lowercased pinyin of the names. The results are 2, -1, 1, -2 or 0, and
     * any exception counts as equal; a missing file has lastModified 0.
     */
    private static final Comparator<String> fileTimeComparator = new Comparator<String>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(final String fileinfo1, final String fileinfo2) {

            try {
                final File file1 = new File(fileinfo1);
                final File file2 = new File(fileinfo2);

                long time1 = file1.lastModified();
                long time2 = file2.lastModified();

                String desfile2 = time2 + "";
                String desfile1 = time1 + "";

                int proity = desfile2.compareTo(desfile1);
                Logger.log("lujingang","proity2="+proity+"time1="+time1);
                if (proity != 0) {
                    // For example, time1 1000 and time2 2000 give a positive compareTo of "2000"
                    // with "1000", so 2 is returned and the newer file1-versus-file2 order puts
                    // file2 first.
                    return proity > 0 ? 2 : -1;
                } else {
                    int pro = PinyinHelper.getPinyin(file1.getName() + "").trim().toLowerCase().compareTo(
                            PinyinHelper.getPinyin(file2.getName() + "").trim()
                                    .toLowerCase());
                    // Only when the times tie do the names decide; pinyin greater on file1's side
                    // gives 1, so file1 goes after file2.
                    if (pro == 0) {
                        return 0;
                    } else {
                        return pro > 0 ? 1 : -2;
                    }
                }


            } catch (Exception e) {
                Logger.log("lujingang","Comparator error="+e.toString());
                return 0;
            }

        }
    };



    /**
     * Caches a row's views so recycled rows skip findViewById; one layout holds both the file half
     * and the directory half, and getView shows one of them.
     */
    public final class ViewHolder {

        private ImageView iconImage;
        private TextView nameText;// name
        TextView sizeText;
        TextView timeText;


        RelativeLayout fileLayout;//file visible 0 gone 8

        TextView dirNameText;
        LinearLayout dirLayout;//dir visible 0 gone 8

        private ImageView arrowImage,checkImage,videoImage;

        MyGridView gridView;

        View splitView;

        public ImageView getIconImage() {
            return iconImage;
        }

        public void setIconImage(ImageView iconImage) {
            this.iconImage = iconImage;
        }

        public TextView getNameText() {
            return nameText;
        }

        public void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        public ImageView getArrowImage() {
            return arrowImage;
        }

        public void setArrowImage(ImageView arrowImage) {
            this.arrowImage = arrowImage;
        }

        public ImageView getCheckImage() {
            return checkImage;
        }

        public void setCheckImage(ImageView checkImage) {
            this.checkImage = checkImage;
        }

        public ImageView getVideoImage() {
            return videoImage;
        }

        public void setVideoImage(ImageView videoImage) {
            this.videoImage = videoImage;
        }

    }
}
