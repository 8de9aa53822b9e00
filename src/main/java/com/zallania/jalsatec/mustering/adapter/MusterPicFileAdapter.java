/*
 * Drives a grid of square tiles for one muster; each tile is either the upload button or one
 * picture. A picture is shown from its thumbnail path when it has one. Otherwise it comes from a
 * copy in newMusterFiles/<musterId> under the app's files folder, downloaded when absent. A
 * finished download stores the thumbnail path on the item and redraws the list. Decoded bitmaps
 * are scaled to the tile, turned upright by EXIF orientation and cached, while paths that failed
 * are remembered and not tried again. The hosting Context must be an Activity, and the upload tile
 * expects MusterPicFileSelectActivity.
 */
package com.zallania.jalsatec.mustering.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ThumbnailHelper;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.mustering.activity.MusterPicFileSelectActivity;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.support.ViewCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MusterPicFileAdapter extends BaseAdapter {
    List<MusterPicture> files;
    Context c;
    ThumbnailHelper fileLoader;
    /**
     * Screen size in pixels, read once in the constructor.
     */
    int screenWidth=0;
    int screenHeight=0;
    /**
     * Edge of each square tile, used both for the layout params and as the thumbnail decode size.
     */
    int itemSize=0;
    /**
     * When true, the delete icon is hidden on each bound row.
     */
    boolean readOnly=false;
    /**
     * Names the subfolder that downloaded files are written to and read from.
     */
    long musterId=0;

    /**
     * bitmapCache maps a path to its decoded, rotated bitmap. loadedPaths marks paths whose decode
     * returned null or whose download failed, so those rows show the default picture.
     */
    ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
    ConcurrentHashMap<String, String> loadedPaths = new ConcurrentHashMap<String, String>();

    public MusterPicFileAdapter(Context c, List<MusterPicture> files,boolean readOnly,long musterId){
        this.c = c;
        this.files=files;
        this.musterId=musterId;
        this.readOnly=readOnly;

        // The cast means a Context that is not an Activity fails here with ClassCastException.
        Activity activity=(Activity)c;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight=dm.heightPixels;

        int padding=c.getResources().getDimensionPixelSize(R.dimen.item_left_padding);
        // Two tiles fit per row: half the width less twice the padding. For example, a 1080 px
        // screen with 24 px padding gives 540 - 48 = 492 px.
        itemSize=screenWidth/2 - ( padding* 2);

    }

    /**
     * Returns a copy turned by the given degrees. If memory runs out, the original comes back
     * unrotated. Otherwise the original is recycled whenever createBitmap produced a different
     * bitmap, so callers must use only the returned one.
     */
    private Bitmap rotateBitmap(Bitmap original, int degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            return original;
        }
        if (original != rotatedBitmap) {
            original.recycle();
        }
        return rotatedBitmap;
    }
    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The file must lie
     * under the folder plus a separator, so the folder itself does not count. For example, the
     * name "../a.jpg" under newMusterFiles/7 resolves to newMusterFiles/a.jpg and returns false.
     * An IOException also returns false.
     */
    private boolean isInsideDir(File dir, File file){
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. An unreadable file or any other
     * orientation, flipped ones included, yields 0.
     */
    public int getExifRotation(String imgPath){
        int digree=0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(exif != null){
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch(ori){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree=180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree=270;
                    break;
            }
        }
        return digree;
    }
    /**
     * A bitmap already in bitmapCache is reused, and a path already in loadedPaths is skipped.
     * Otherwise a thumbnail of itemSize by itemSize is decoded, rotated upright and cached, or the
     * path is marked failed. The view is set only when a bitmap exists, so callers check
     * loadedPaths afterwards to show the default picture.
     */
    public void loadImage(String path,ImageView iv_preview){
        if(fileLoader == null){
            fileLoader = new ThumbnailHelper();
        }

        Bitmap bitmap = bitmapCache.get(path.trim());
        if(bitmap == null && loadedPaths.get(path) == null){

            bitmap = fileLoader.getImageFileThumbnail(path, itemSize, itemSize);
            if(bitmap != null){
                int digree=getExifRotation(path);
                if (digree==90 || digree==270 || digree==180) {
                    bitmap=rotateBitmap(bitmap, digree);
                }
                bitmapCache.put(path, bitmap);
                loadedPaths.remove(path);
            }else{
                loadedPaths.put(path, "");
            }
        }

        if(bitmap != null){
            iv_preview.setImageBitmap(bitmap);
        }
    }
    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return files.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View itemView = view;
        // A row is inflated only when there is no recycled view. A recycled row keeps its earlier
        // visibility and listeners until the steps below rebind it.
        if(itemView == null){
            itemView = LayoutInflater.from(c).inflate(R.layout.muster_pic_adapter_item, null);
        }

        ImageView iv_preview = (ImageView) ViewCacheUtils.findViewCached(itemView, R.id.iv_preview);
        ImageView iv_picture_default = (ImageView) ViewCacheUtils.findViewCached(itemView, R.id.iv_picture_default);
        ImageView iv_delete_icon = (ImageView) ViewCacheUtils.findViewCached(itemView, R.id.iv_delete_icon);
        if(readOnly){
            iv_delete_icon.setVisibility(View.GONE);
        }

        ProgressBar progressBar = (ProgressBar) ViewCacheUtils.findViewCached(itemView, R.id.process_bar);
        View preview_lay=ViewCacheUtils.findViewCached(itemView, R.id.preview_lay);
        FrameLayout upload_lay=(FrameLayout)ViewCacheUtils.findViewCached(itemView, R.id.upload_lay);
        LinearLayout upload_view=(LinearLayout)ViewCacheUtils.findViewCached(itemView, R.id.upload_view);
        ImageView iv_upload_icon=(ImageView)ViewCacheUtils.findViewCached(itemView, R.id.iv_upload_icon);
        TextView tv_upload_text=(TextView)ViewCacheUtils.findViewCached(itemView, R.id.tv_upload_text);

        final MusterPicture currentIt = files.get(position);

        // Items whose isUploaded() is true are drawn as the upload tile, not as a picture.
        if(currentIt.isUploaded()){
            // The tile size is set in code from itemSize, so both tile kinds share the square
            // computed in the constructor.
            upload_lay.setLayoutParams(new LinearLayout.LayoutParams(itemSize,itemSize));
            upload_lay.setVisibility(View.VISIBLE);
            preview_lay.setVisibility(View.GONE);

            // The limit counts every item in the list, the upload tile included. At 6 entries the
            // button turns grey.
            if(files.size()>=6){
                upload_view.setBackgroundResource(R.drawable.muster_upload_btn_disable_bg);
                iv_upload_icon.setImageResource(R.mipmap.muster_upload_gray_icon);
                tv_upload_text.setTextColor(Color.parseColor("#DADADA"));
            }else{
                upload_view.setBackgroundResource(R.drawable.muster_upload_btn_enable_bg);
                iv_upload_icon.setImageResource(R.mipmap.muster_upload_blue_icon);
                tv_upload_text.setTextColor(Color.parseColor("#0599E9"));
            }

            // The count is checked again at tap time because the list may have grown since this
            // bind. At the limit a toast is shown; below it, the host, cast to
            // MusterPicFileSelectActivity, is asked to show its picker.
            upload_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(files.size()>=6){
                        Toast.makeText(c, R.string.muster_str21, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ((MusterPicFileSelectActivity)c).showSelectItemView();

                }
            });
        }else{
            upload_lay.setVisibility(View.GONE);
            preview_lay.setVisibility(View.VISIBLE);

            preview_lay.setLayoutParams(new LinearLayout.LayoutParams(itemSize,itemSize));
            // A non-empty thumbnail path takes priority over the file path; getThumbnailPath must
            // not return null here.
            if(!currentIt.getThumbnailPath().equals("")){

                loadImage(currentIt.getThumbnailPath(), iv_preview);

                iv_picture_default.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // If loadImage marked this path as failed, the preview is cleared and the default
                // picture is shown.
                if(loadedPaths.get(currentIt.getThumbnailPath()) != null){
                    iv_preview.setImageBitmap(null);
                    iv_picture_default.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }else{

                String desUrl=currentIt.getFilePath();
                // An empty file path leaves the preview, default picture and spinner as the view
                // last had them.
                if(!desUrl.equals("")){

                    String src=desUrl;
                    String name=currentIt.getFileName();

                    // Downloads go to <files dir>/newMusterFiles/<musterId>, which is created when
                    // first needed. For example, musterId 7 and name a.jpg give
                    // .../newMusterFiles/7/a.jpg.
                    String path= MyApplication.getInstance().getFilesDir().getAbsolutePath()+"/newMusterFiles/"+musterId;
                    File localFileDir = new File(path);
                    if (!localFileDir.exists()) {
                        localFileDir.mkdirs();
                    }

                    File localFile = new File(path + "/" + name);
                    // The entry's file name is joined into the path, so the containment check
                    // rejects names that leave the folder. Such rows, and those whose download
                    // failed, show the default picture and start no download.
                    if(!isInsideDir(localFileDir, localFile) || loadedPaths.get(localFile.getAbsolutePath()) != null){
                        iv_preview.setImageBitmap(null);
                        iv_picture_default.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }else if(localFile.exists()){
                        loadImage(localFile.getAbsolutePath(), iv_preview);

                        iv_picture_default.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        if(loadedPaths.get(localFile.getAbsolutePath()) != null){
                            iv_preview.setImageBitmap(null);
                            iv_picture_default.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }else{
                        // With no local copy yet, the spinner shows and a download starts to that
                        // same path. The source is the item's file path, and the request adds no
                        // encrypt header and no AES.
                        iv_preview.setImageBitmap(null);
                        iv_picture_default.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        MyRetrofitUtils retrofitUtils=new MyRetrofitUtils.Builder().
                                setSrcUrl(src).
                                setDesFilePath(path + "/" + name).
                                setNeedAddEncryptHeader(false).
                                setNeedAESEncrypt(false).
                                create();

                        // Progress leaves the row unchanged. A failure marks the path failed and a
                        // UI-thread refresh rebinds the row with the default picture. On
                        // success, result[0] becomes the thumbnail path and a UI-thread refresh
                        // rebinds the row through the thumbnail branch.
                        retrofitUtils.asyncGlobalDownFileByGet(new MyRetrofitUtils.ObjectDownloadListener() {
                            @Override
                            public <T> void downFailed(T... result) {
                                String exp=(String)result[0];
                                // Marking the absolute path makes the next bind take the
                                // default-picture branch and start no new download.
                                loadedPaths.put(localFile.getAbsolutePath(), "");
                                ((Activity)c).runOnUiThread(new Runnable() {

                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public <T> void downProgress(float rate, T... result) {
                                String rtStr=(String)result[0];

                            }

                            @Override
                            public <T> void downSuccess(T... result) {

                                String resultString=(String)result[0];

                                currentIt.setThumbnailPath(resultString);
                                ((Activity)c).runOnUiThread(new Runnable() {

                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });

                            }
                        },new Serializable[]{path + "/" + name,currentIt});
                    }
                }
            }

            // Removes the item at the position captured at bind time and redraws. Only picture
            // tiles get this handler; the upload tile does not.
            iv_delete_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    files.remove(position);
                    notifyDataSetChanged();
                }
            });

            // Opens the picture through OpenFile. It uses the thumbnail path when set; otherwise
            // it uses the downloaded copy, but only when that copy passes the same containment
            // check and exists. In any other case the tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!currentIt.getThumbnailPath().equals("")){
                        File file=new File(currentIt.getThumbnailPath());

                        Intent intent = new OpenFile().open(currentIt.getThumbnailPath());
                        c.startActivity(intent);
                    }else{
                        String name=currentIt.getFileName();
                        String path= MyApplication.getInstance().getFilesDir().getAbsolutePath()+"/newMusterFiles/"+musterId;
                        File localFile = new File(path + "/" + name);
                        if(isInsideDir(new File(path), localFile) && localFile.exists()){
                            Intent intent = new OpenFile().open(localFile.getAbsolutePath());
                            c.startActivity(intent);
                        }
                    }
                }
            });
        }



        return itemView;
    }
}
