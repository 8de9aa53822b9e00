/*
 * Binds a grid of file paths to thumbnails with a check mark. getView picks video or image loading
 * from the file extension and reads the selection in ChooseFileActivity's static fields to choose
 * the check icon. A tap toggles that selection and reports it to the OnFileSelectListener. While a
 * finger is down, the static ChooseFileAdapter2.touchActive flag makes notifyDataSetChanged do
 * nothing, and each click clears the flag before refreshing.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.utils.GlideUtil;
import com.zallania.support.ViewCacheUtils;
import logging.Logger;

import java.io.File;
import java.util.List;

/**
 * Mode 0 keeps a single selected path in ChooseFileActivity.selectedPath. Any other mode keeps
 * several in ChooseFileActivity.selectedFiles, where a non-null value means selected.
 */
public class ImageGridViewAdapter extends BaseAdapter {
    /**
     * getCount reads its size directly, so this list must not be null.
     */
    List<String> paths;
    Context context;
    int mode;
     ChooseFileAdapter2.OnFileSelectListener listener;
    public ImageGridViewAdapter(Context context, List<String>paths, int mode, ChooseFileAdapter2.OnFileSelectListener listener){
        this.context=context;
        this.paths=paths;
        this.mode=mode;
        this.listener=listener;
    }
    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView reads paths directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Null, blank and literal "null" paths return early, so GlideUtil is never called for them;
     * size is not used in loading.
     */
    public void loadImage(String path, ImageView imageView, int size) {
        // 如果路径为空，则不处理
        if (path == null || path.trim().equals("") || path.trim().equals("null")) {
            return;
        }
        GlideUtil.displayImage(context, path, imageView);
    }
    public void loadVideoThumbnail(String path, ImageView imageView, int size) {
        // 如果路径为空，则不处理
        if (path == null || path.trim().equals("") || path.trim().equals("null")) {
            return;
        }
        GlideUtil.displayVideoImage(context, path, imageView);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.image_gridview_adapter_item,null);
        }
        final ImageView imageView = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_preview);
        final ImageView checkImageView = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_check);
        final FrameLayout previewLay = (FrameLayout) ViewCacheUtils.findViewCached(convertView,R.id.preview_lay);
        final String path = paths.get(position);
        File file = new File(path);
        // Mode 0 shows radio-style icons and other modes checkbox-style icons, both keyed by the
        // file's absolute path.
        if(ImageGridViewAdapter.this.mode == 0){
            if (ChooseFileActivity.selectedPath.equals(file.getAbsolutePath())){
                checkImageView.setImageResource(R.mipmap.radio_btn_check);
            }else{
                checkImageView.setImageResource(R.mipmap.radio_btn_no_check);
            }
        }else {
            if (ChooseFileActivity.selectedFiles.get(file.getAbsolutePath()) != null){
                checkImageView.setImageResource(R.mipmap.iv_checked);
            }else{
                checkImageView.setImageResource(R.mipmap.iv_no_checked);
            }
        }
        // The extension is the text after the last dot, lowercased, so "Clip.MP4" gives "mp4".
        // With no dot, lastIndexOf returns -1 and the whole name is used.
        String name = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
        // mp4, 3gp and mpg go to the video thumbnail loader, and jpg, gif, png, jpeg and bmp to
        // the image loader.
        if (name.equals("mp4") || name.equals("3gp") || name.equals("mpg")|| name.equals("3gp")){
            imageView.setVisibility(View.VISIBLE);
            loadVideoThumbnail(path, imageView, position);

        } else if (name.equals("jpg") || name.equals("gif") || name.equals("png") || name.equals("jpeg")
                || name.equals("bmp")) {
            Logger.log("lujingang", "adapter w="+imageView.getLayoutParams().width+"h="+imageView.getLayoutParams().height);
            loadImage(path, imageView, position);
        }

        // Returning false leaves the event unconsumed, so the click listener below still fires
        // after the flag changes.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log("lujingang","onTouch getAction" + event.getAction());
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    ChooseFileAdapter2.touchActive=true;
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    ChooseFileAdapter2.touchActive=false;
                }
                return false;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageGridViewAdapter.this.mode == 0) {
                    ChooseFileActivity.selectedPath = paths.get(position);
                    ChooseFileAdapter2.touchActive=false;
                    listener.onFileSelected(paths.get(position));
                } else {
                    // A present key, even with the empty value, means selected, so a second tap
                    // removes it and reports deselection.
                    if (ChooseFileActivity.selectedFiles.get(paths.get(position)) == null) {
                        ChooseFileActivity.selectedFiles.put(paths.get(position), "");
                        ChooseFileAdapter2.touchActive=false;
                        listener.onFileSelected(paths.get(position));
                    } else {
                        ChooseFileActivity.selectedFiles.remove(paths.get(position));
                        ChooseFileAdapter2.touchActive=false;
                        listener.onFileDeselected(paths.get(position));
                    }
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Skipped while a touch is in progress; the click handler clears the flag first so its own
        // refresh goes through.
        if (ChooseFileAdapter2.touchActive){
            return;
        }
        super.notifyDataSetChanged();
    }
}
