/*
 * Loads images into shared in-memory caches and offers bitmap helpers. initUniversalimageloader
 * serves a bitmap from imageLoadIconMap or loads it with Universal Image Loader and fills the map.
 * glideLoadImage fills imageGlideDrawableMap through Glide, and the other two methods scale a
 * bitmap or grab a video frame. Both maps are static HashMaps shared by every caller, and load
 * results reach callers through ImageLoadCallback rather than return values.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zallania.jalsatec.callback.ImageLoadCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

    /**
     * Keyed by the trimmed image URI. Entries are added when a load completes and removed when a
     * cached file fails the safety check.
     */
    public static Map<String, Bitmap> imageLoadIconMap = new HashMap<String, Bitmap>();
    /**
     * Keyed by the URL exactly as passed, without trimming.
     */
    public static Map<String, GlideDrawable> imageGlideDrawableMap = new HashMap<String, GlideDrawable>();

    /**
     * Scales width and height independently, so aspect ratio is not kept. A 200x100 bitmap with
     * w=100, h=100 gets factors 0.5 and 1.0 and comes out 100x100; filtering is on.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }

    public static void initUniversalimageloader( final String imageUri, ImageView imageview, final DisplayImageOptions options,ImageSize imageSize, final ImageLoadCallback technologyImageLoadCallback) {
        try {
            if (imageUri != null && !imageUri.trim().equals("")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // When the disc cache holds a file for this URI, an unsafe check result removes
                // its memory entry. Any exception in this check is printed, and loading still goes
                // on.
                File file = imageLoader.getDiscCache().get(imageUri);
                final String path = file.getPath();
                final File files = new File(path);
                if (files.exists()) {
                    FileUtils.checkIconIsSafety(path, imageUri, new FileUtils.CheckIconIsSafetyListener() {
                        @Override
                        public void checkIconResult(boolean isSafety, String imageUri) {
                            Log.i("AppDebug","checkIconIsSafety="+isSafety);
                            if (!isSafety){
                                if (files.exists()) {
                                    imageLoadIconMap.remove(imageUri.trim());
                                }
                            }
                        }
                    });

                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // A memory hit sets the view directly and fires no callback. A miss loads through the
        // library, which puts the bitmap in the map and calls onSuccess but does not set
        // imageview. A cancelled load calls neither callback method.
        Bitmap bitmap = imageUri != null ? imageLoadIconMap.get(imageUri.trim()) : null;
        if (bitmap != null) {
            imageview.setImageBitmap(bitmap);
        } else {
            ImageLoader.getInstance().loadImage(imageUri,imageSize, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    Log.i("AppDebug", "NoticeGroupAdapter onLoadingStarted");
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    Log.i("AppDebug", "NoticeGroupAdapter onLoadingFailed");
                    technologyImageLoadCallback.onFailure();
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    if (arg2 != null) {
                        // Stores the bitmap under the URI the listener reports, trimmed to match
                        // the lookup key above.
                        imageLoadIconMap.put(arg0.trim(), arg2);

                    }
                    technologyImageLoadCallback.onSuccess();
                    Log.i("AppDebug", "NoticeGroupAdapter onLoadingComplete arg2==null" + (arg2 == null) + "arg0=" + arg0);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    Log.i("AppDebug", "NoticeGroupAdapter onLoadingCancelled");
                }
            });
        }
    }

    public static void glideLoadImage(final Context context, final String url, final ImageLoadCallback callback) {
        // Center-crops the image and, once it is ready, stores the drawable and calls onSuccess.
        // Only the ready case is handled here.
        Glide.with(context).load(url).centerCrop().into(new SimpleTarget(){
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    // The cast assumes Glide delivers a GlideDrawable, the type load(url) produces
                    // by default.
                    showDrawable(( GlideDrawable) resource, glideAnimation);
                }
                public void showDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation){
                    imageGlideDrawableMap.put(url, drawable);
                    callback.onSuccess();
                }
            }
        );
    }

    /**
     * Returns the frame MediaMetadataRetriever.getFrameAtTime() picks at its default time, or null
     * if the source cannot be set or read. The retriever is released in every case, and errors
     * from release are ignored.
     */
    public static Bitmap createVideoThumbnail(final String filePath, int width, int height) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // From API 14, uses the setDataSource overload that takes an empty header map.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                retriever.setDataSource(filePath, hashMap);
            } else {
                retriever.setDataSource(filePath);
            }
            return retriever.getFrameAtTime();
        }
        catch(RuntimeException ex) {
            return null;
        }
        finally {
            try {
                retriever.release();
            }
            catch(RuntimeException ex) {
            }
        }
    }

}
