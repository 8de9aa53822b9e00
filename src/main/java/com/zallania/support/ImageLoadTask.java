package com.zallania.support;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.choosefile.ThumbnailHelper;

import java.util.WeakHashMap;
import java.util.Map;

public class ImageLoadTask extends AsyncTask {
    String path;
    ImageView imageView;
    /**
     * Shared by every task and keyed by file path. Keys are held weakly, so an entry can be
     * dropped once its path string is no longer referenced elsewhere.
     */
    public static Map<String, Bitmap> imageCache = new WeakHashMap<>();
    public ImageLoadTask(String filePath, ImageView imageView) {
        this.path = filePath;
        this.imageView = imageView;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Bitmap bitmap = imageCache.get(path);
        if (bitmap == null) {
            // Asks for a 120 by 120 thumbnail.
            bitmap=new ThumbnailHelper().getVideoFileThumbnail(path,120,120,3);
            // A null thumbnail is stored too, but it reads back as null, so that path is retried
            // on the next load.
            imageCache.put(path, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Object o) {
        Bitmap b = (Bitmap) o;
        if(b!=null){
            imageView.setImageBitmap(b);
        }else {
            // Shown when no thumbnail could be made.
            imageView.setImageResource(R.drawable.black);
        }
        super.onPostExecute(o);
    }
}
