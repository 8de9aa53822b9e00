/*
 * Builds the rows of a file list for ChooseFileActivity, where each row has a name, a count or
 * size-and-date line, an icon, an arrow, a check mark and, for directories in the video and image
 * modes, an inline grid. In those two modes, directories expand or collapse in place, and the open
 * ones are tracked by absolute path in expandedDirs. In other modes a directory tap sends what 2
 * with the directory path to ChooseFileActivity.messageHandler. A file tap toggles selectedPath
 * and sends what 3 with the new path, which is empty after a deselect. The public static handler
 * redraws the list on what 1, so other code can ask for a refresh without holding the adapter.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.DateFormatUtils;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.support.ImageLoadTask;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

/**
 * List adapter over files for ChooseFileActivity. The mode is its chooseType: 0 reads the audio
 * directory map, 1 the video map and 2 the image map. Any other mode counts directory entries itself, and only mode 3
 * asks setFileIcon for file icons.
 */
public class ChooseAudioFileAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load resources and reach the package manager; the handler skips its
     * refresh while this is null.
     */
    Context context;
    /**
     * Rows in display order; getCount returns its size and getView indexes it directly, so it must
     * be non-null.
     */
    List<File> files;
    /**
     * Absolute path of the checked file, or empty when none is checked; each tap replaces it, so
     * at most one file is checked.
     */
    String selectedPath = "";
    /**
     * Fixed in the constructor and read on every bind and every tap.
     */
    int mode = 0;
    /**
     * Directories whose grid is open in modes 1 and 2, keyed by absolute path; only the presence
     * of a key matters, and the stored values are empty strings.
     */
    Map<String, String> expandedDirs = new HashMap<String, String>();
    /**
     * Being static, each new adapter overwrites the previous one's handler, so a what 1 message
     * refreshes only the most recently built adapter.
     */
    public static Handler handler;

    /**
     * Starts with no selection and no expanded directories, and installs the shared handler for
     * this instance.
     */
    public ChooseAudioFileAdapter(final Context context, final List<File> files, final int mode) {
        this.context = context;
        this.files = files;
        this.selectedPath = "";
        this.mode = mode;
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // the refresh runs on that thread.
        ChooseAudioFileAdapter.handler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                // Only what == 1 triggers notifyDataSetChanged; any exception from the refresh is
                // swallowed, and all messages still reach the base handler.
                if (message.what == 1) {
                    try {
                        if (ChooseAudioFileAdapter.this.context != null) {
                            ChooseAudioFileAdapter.this.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {

                    }
                }
                super.handleMessage(message);
            }
        };
    }

    // Reads the icon of an APK file through the hidden PackageParser and AssetManager APIs.
    private void loadApkIcon(String filepath, ImageView fileicon) {
        Object assetMag = null;
        try {
            // Builds a parser for the archive path and parses it with default display metrics and
            // flags 0 to get the package's ApplicationInfo.
            Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Class<?>[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = filepath;
            Object pkgParser = pkgParserCt.newInstance(valueArgs);
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            typeArgs = new Class[4];
            typeArgs[0] = File.class;
            typeArgs[1] = String.class;
            typeArgs[2] = DisplayMetrics.class;
            typeArgs[3] = Integer.TYPE;
            Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
            valueArgs = new Object[4];
            valueArgs[0] = new File(filepath);
            valueArgs[1] = filepath;
            valueArgs[2] = metrics;
            valueArgs[3] = Integer.valueOf(0);
            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
            // The icon and labelRes ids read here belong to the APK's resource table, not to this
            // app's, so they need their own Resources to resolve.
            Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
            ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
            // A new AssetManager with the APK added as an asset path backs a new Resources object,
            // which reuses this app's display metrics and configuration.
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Constructor<?> newAssetManagerCstt = assetMagCls.getConstructor();
            assetMag = newAssetManagerCstt.newInstance();
            typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
            valueArgs = new Object[1];
            valueArgs[0] = filepath;
            assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
            Resources res = context.getResources();
            Class<?>[] newAssetManagerTypeArgs = new Class[3];
            newAssetManagerTypeArgs[0] = assetMag.getClass();
            newAssetManagerTypeArgs[1] = res.getDisplayMetrics().getClass();
            newAssetManagerTypeArgs[2] = res.getConfiguration().getClass();
            Constructor<?> newResourceCstt = Resources.class.getConstructor(newAssetManagerTypeArgs);
            valueArgs = new Object[3];
            valueArgs[0] = assetMag;
            valueArgs[1] = res.getDisplayMetrics();
            valueArgs[2] = res.getConfiguration();
            res = (Resources) newResourceCstt.newInstance(valueArgs);
            if (info.labelRes != 0) {
                res.getText(info.labelRes);
            }
            // An icon id of 0 or a null drawable both fall back to unknown_file_icon.
            if (info.icon != 0) {
                Drawable resIcon = res.getDrawable(info.icon);
                if (null != resIcon) {
                    fileicon.setImageDrawable(resIcon);
                } else {
                    fileicon.setImageResource(R.drawable.unknown_file_icon);
                }
            } else {
                fileicon.setImageResource(R.drawable.unknown_file_icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on success and on failure; the instanceof test is also false when the
            // AssetManager was never created, because null fails instanceof.
            if (assetMag instanceof AssetManager) {
                ((AssetManager) assetMag).close();
            }
        }
    }

    /**
     * Picks the icon from the lower-cased text after the last dot: video thumbnails through
     * ImageLoadTask, images through Glide, APK icons from the archive itself, and for anything
     * else the icon of the first activity that views the matched MIME type. With no dot,
     * lastIndexOf gives -1, so the whole name becomes the extension; for example, Report.PDF
     * yields pdf.
     */
    public void setFileIcon(final ImageView imageView, final File file) {
        final String lowerCase = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
        // If starting the task throws, the method returns and leaves the view as it was.
        if (lowerCase.equals("mp4") || lowerCase.equals("3gp")) {
            try {
                new ImageLoadTask(file.getAbsolutePath(), imageView).execute();
            } catch (Exception ex) {
                return;
            }
        } else if (lowerCase.equals("jpg") || lowerCase.equals("gif") || lowerCase.equals("png") || lowerCase.equals("jpeg") || lowerCase.equals("bmp")) {
            int width = imageView.getLayoutParams().width;
            int height = imageView.getLayoutParams().height;
            Logger.log("devuser", "adapter w=" + width + "h=" + height);
            this.loadImage("file:///" + file.getAbsolutePath(), imageView);
        } else if (lowerCase.equals("apk")) {
            loadApkIcon(file.getAbsolutePath(), imageView);
        } else {
            String lowerCase2 = "";
            if (!lowerCase.equals("m4a") && !lowerCase.equals("mp3") && !lowerCase.equals("mid") && !lowerCase.equals("xmf") && !lowerCase.equals("ogg") && !lowerCase.equals("wav") && !lowerCase.equals("aac")) {
                if (lowerCase.equals("3gp") || lowerCase.equals("mp4") || lowerCase.equals("mpg")) {
                    lowerCase2 = "video/*";
                } else if (lowerCase.equals("jpg") || lowerCase.equals("gif") || lowerCase.equals("png") || lowerCase.equals("jpeg") || lowerCase.equals("bmp")) {
                    lowerCase2 = "image/*";
                } else if (lowerCase.equals("ppt")) {
                    lowerCase2 = "application/vnd.ms-powerpoint";
                } else if (lowerCase.equals("xls")) {
                    lowerCase2 = "application/vnd.ms-excel";
                } else if (lowerCase.equals("doc")) {
                    lowerCase2 = "application/msword";
                } else if (lowerCase.equals("pdf")) {
                    lowerCase2 = "application/pdf";
                } else if (lowerCase.equals("chm")) {
                    lowerCase2 = "application/x-chm";
                } else if (lowerCase.equals("txt")) {
                    lowerCase2 = "text/plain";
                } else {
                    lowerCase2 = "application/x-maker";
                }
            } else {
                lowerCase2 = "audio/*";
            }
            final PackageManager packageManager = this.context.getPackageManager();
            // The intent carries a file URI with an empty path plus the MIME type, so the match is
            // decided by the type.
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromParts("file", "", null), lowerCase2);
            final List queryIntentActivities = packageManager.queryIntentActivities(intent, 65536);
            // When no activity matches, modes 1 and 2 show the black drawable and every other mode
            // shows unknown_file_icon.
            if (queryIntentActivities == null || queryIntentActivities.size() <= 0) {
                final int mode = this.mode;
                if (mode == 1) {
                    imageView.setImageResource(R.drawable.black);
                    return;
                } else if (mode == 2) {
                    imageView.setImageResource(R.drawable.black);
                    return;
                } else {
                    imageView.setImageResource(R.drawable.unknown_file_icon);
                    return;
                }
            }
            // Only the first resolved activity's icon is used, in the order the package manager
            // returned them.
            final Drawable loadIcon = ((ResolveInfo) queryIntentActivities.get(0)).activityInfo.loadIcon(packageManager);
            if (loadIcon != null) {
                imageView.setImageDrawable(loadIcon);
            } else {
                imageView.setImageResource(R.drawable.unknown_file_icon);
            }
        }
    }

    /**
     * Ignores null, blank and the literal text null, so such calls leave the view's current image
     * in place.
     */
    public void loadImage(final String s, final ImageView imageView) {
        if (s != null && !s.trim().equals("") && !s.trim().equals("null")) {
            GlideUtil.displayImage(this.context, s, imageView);
        }
    }

    @Override
    public int getCount() {
        return this.files.size();
    }

    @Override
    public Object getItem(final int n) {
        return null;
    }

    @Override
    public long getItemId(final int n) {
        return 0L;
    }

    /**
     * Binds one row. A recycled row reuses its holder, and its icon is reset to white1 so it never
     * shows the previous file's icon. The grid is then hidden, the row is filled according to
     * directory-or-file and mode, and a new click listener is attached that captures this row's
     * file and holder.
     */
    @Override
    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        ViewHolder tag;
        if (inflate == null) {
            tag = new ViewHolder();
            inflate = LayoutInflater.from(this.context).inflate(R.layout.choose_audio_file_adapter_item, (ViewGroup) null);
            tag.audioIcon = (ImageView) inflate.findViewById(R.id.iv_audio);
            tag.checkIcon = (ImageView) inflate.findViewById(R.id.iv_checkfile);
            tag.arrowIcon = (ImageView) inflate.findViewById(R.id.iv_arraw_right);
            tag.nameText = (TextView) inflate.findViewById(R.id.tv_filename);
            tag.countText = (TextView) inflate.findViewById(R.id.tv_file_count);
            tag.itemLayout = (RelativeLayout) inflate.findViewById(R.id.lay_item);
            tag.audioIcon.setImageResource(R.drawable.white1);
            tag.gridView = (GridView) inflate.findViewById(R.id.gridview);
            inflate.setTag((Object) tag);
        } else {
            tag = (ViewHolder) inflate.getTag();
            tag.audioIcon.setImageResource(R.drawable.white1);
        }
        final File file = this.files.get(n);
        // Hidden on every bind and shown again only for an expanded directory in modes 1 and 2, so
        // a recycled row never carries an open grid over.
        tag.gridView.setVisibility(View.GONE);
        if (file.isDirectory()) {
            // In modes 1 and 2 the arrow shows down when the path is in expandedDirs and right
            // otherwise.
            if (this.mode == 1 || this.mode == 2) {
                if (this.expandedDirs.get(file.getAbsolutePath()) != null) {
                    tag.arrowIcon.setImageResource(R.mipmap.arrow_down);
                    tag.gridView.setVisibility(View.VISIBLE);
                } else {
                    tag.arrowIcon.setImageResource(R.mipmap.right_arrow);
                }
            }
            tag.nameText.setVisibility(View.VISIBLE);
            tag.countText.setVisibility(View.VISIBLE);
            tag.arrowIcon.setVisibility(View.VISIBLE);
            tag.checkIcon.setVisibility(View.GONE);
            tag.audioIcon.setVisibility(View.VISIBLE);
            // Mode 0 shows the size of this directory's list in ChooseFileActivity.audioArrayMap;
            // with no entry, the count text keeps whatever it held before.
            if (this.mode == 0) {
                final List list = ChooseFileActivity.audioArrayMap.get(file.getAbsolutePath());
                if (list != null) {
                    tag.countText.setText("" + list.size());
                }
                tag.audioIcon.setImageResource(R.drawable.audio_normal);
            } else if (this.mode == 1) {
                final List videoList = ChooseFileActivity.videoArrayMap.get(file.getAbsolutePath());
                if (videoList != null) {
                    tag.countText.setText("" + videoList.size());
                }
                // Modes 1 and 2 hide the count and the icon and give the directory's list to a new
                // ChooseFileGridViewAdapter, even when the grid stays hidden.
                tag.countText.setVisibility(View.GONE);
                tag.audioIcon.setVisibility(View.GONE);
                tag.gridView.setAdapter(new ChooseFileGridViewAdapter(this.context, videoList));
            } else if (this.mode == 2) {
                final List imageList = ChooseFileActivity.imagesArrayMap.get(file.getAbsolutePath());
                if (imageList != null) {
                    tag.countText.setText("" + imageList.size());
                }
                tag.audioIcon.setVisibility(View.GONE);
                tag.countText.setVisibility(View.GONE);
                tag.gridView.setAdapter(new ChooseFileGridViewAdapter(this.context, imageList));
            } else {
                tag.audioIcon.setImageResource(R.drawable.file_dir_icon);
                // Count the directory entries, leaving out hidden ones
                int count;
                try {
                    // listFiles returns null for an unreadable path, which throws on length and
                    // yields a count of 0. For example, entries a.mp3, .nomedia and b give 3 - 1 =
                    // 2.
                    final File[] listFiles = file.listFiles();
                    count = listFiles.length;
                    for (int i = 0; i < listFiles.length; ++i) {
                        final String name = listFiles[i].getName();
                        try {
                            if (name.indexOf(".") == 0) {
                                --count;
                            }
                        } catch (Exception ex2) {
                        }
                    }
                } catch (Exception ex) {
                    count = 0;
                }
                tag.countText.setText("" + count);
            }
        } else {
            // Files show their size and last-modified time joined by " | ", formatted by FileUtils
            // and DateFormatUtils.
            tag.nameText.setVisibility(View.VISIBLE);
            tag.countText.setVisibility(View.VISIBLE);
            long lastModified = file.lastModified();
            String str = FileUtils.getFileSize(file.length()) + " | " + DateFormatUtils.timeMillisFormat(this.context, lastModified);
            tag.countText.setText(str);
            tag.arrowIcon.setVisibility(View.GONE);
            tag.checkIcon.setVisibility(View.GONE);
            tag.audioIcon.setVisibility(View.VISIBLE);
            // The check mark appears only on the row whose absolute path equals selectedPath.
            if (this.selectedPath != null && this.selectedPath.equals(file.getAbsolutePath())) {
                tag.checkIcon.setVisibility(View.VISIBLE);
            } else {
                tag.checkIcon.setVisibility(View.GONE);
            }
            // Mode 0 uses audio_normal and mode 3 calls setFileIcon; every other mode keeps the
            // white1 reset.
            if (this.mode == 0) {
                tag.audioIcon.setImageResource(R.drawable.audio_normal);
            } else if (this.mode == 1) {
            } else if (this.mode == 2) {
            } else if (this.mode == 3) {
                this.setFileIcon(tag.audioIcon, file);
            }
        }
        tag.nameText.setText(file.getName());
        // A final copy lets the anonymous listener reach this row's views.
        final ViewHolder viewHolder = tag;
        // Replaced on every bind so the listener always refers to the file now shown in this
        // recycled row.
        tag.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (file.isDirectory()) {
                    // Toggles the path in expandedDirs and updates the arrow immediately; the
                    // rebind triggered by notifyDataSetChanged then shows or hides the grid in
                    // getView.
                    if (ChooseAudioFileAdapter.this.mode == 1 || ChooseAudioFileAdapter.this.mode == 2) {
                        if (ChooseAudioFileAdapter.this.expandedDirs.get(file.getAbsolutePath()) != null) {
                            ChooseAudioFileAdapter.this.expandedDirs.remove(file.getAbsolutePath());
                            viewHolder.arrowIcon.setImageResource(R.mipmap.right_arrow);
                            viewHolder.gridView.setVisibility(View.GONE);
                        } else {
                            ChooseAudioFileAdapter.this.expandedDirs.put(file.getAbsolutePath(), "");
                            viewHolder.arrowIcon.setImageResource(R.mipmap.arrow_down);
                        }
                        ChooseAudioFileAdapter.this.notifyDataSetChanged();
                        return;
                    }
                    // Clears the selection before asking the activity to open the directory with
                    // what 2 and its path.
                    final Message message = new Message();
                    message.what = 2;
                    message.getData().putString("path", file.getAbsolutePath());
                    ChooseAudioFileAdapter.this.selectedPath = "";
                    // Sent only when the activity's static handler exists and this adapter's
                    // context is a ChooseFileActivity; otherwise the tap has no effect beyond
                    // clearing the selection.
                    if (ChooseFileActivity.messageHandler != null && ChooseAudioFileAdapter.this.context instanceof ChooseFileActivity) {
                        ChooseFileActivity.messageHandler.sendMessage(message);
                        return;
                    }
                } else {
                    // Tapping the checked file clears the selection, and tapping another file
                    // replaces it. For example, with /a.mp3 selected, tapping /a.mp3 gives "" and
                    // tapping /b.mp3 gives /b.mp3.
                    if (ChooseAudioFileAdapter.this.selectedPath != null && ChooseAudioFileAdapter.this.selectedPath.equals(file.getAbsolutePath())) {
                        ChooseAudioFileAdapter.this.selectedPath = "";
                    } else {
                        ChooseAudioFileAdapter.this.selectedPath = file.getAbsolutePath();
                    }
                    Logger.log("devuser", "chooseFilePath1=" + ChooseAudioFileAdapter.this.selectedPath);
                    // what 3 carries the new selection, empty when cleared, and the list is
                    // redrawn either way so the check mark moves.
                    final Message message = new Message();
                    message.what = 3;
                    message.getData().putString("path", ChooseAudioFileAdapter.this.selectedPath);
                    if (ChooseFileActivity.messageHandler != null && ChooseAudioFileAdapter.this.context instanceof ChooseFileActivity) {
                        Logger.log("devuser", "chooseFilePath2=" + ChooseAudioFileAdapter.this.selectedPath);
                        ChooseFileActivity.messageHandler.sendMessage(message);
                    }
                    ChooseAudioFileAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return inflate;
    }

    /**
     * Views of one row, kept in the row's tag so findViewById runs only when the row is first
     * inflated.
     */
    private class ViewHolder {
        ImageView audioIcon;
        ImageView checkIcon;
        ImageView arrowIcon;
        TextView nameText;
        TextView countText;
        RelativeLayout itemLayout;
        GridView gridView;
    }
}
