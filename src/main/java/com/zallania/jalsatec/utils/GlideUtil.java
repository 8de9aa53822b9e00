package com.zallania.jalsatec.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide: a url or a local path into an ImageView.
 */
public class GlideUtil {

    public static void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    public static void displayImage(Context context, String path, ImageView imageView, int placeholderId, int errorId) {
        Glide.with(context).load(path).apply(new RequestOptions().placeholder(placeholderId).error(errorId)).into(imageView);
    }

    /** A video shows its first frame. */
    public static void displayVideoImage(Context context, String path, ImageView imageView) {
        Glide.with(context).asBitmap().load(path).apply(RequestOptions.frameOf(0)).into(imageView);
    }

    /** Loads the image into Glide's cache only. */
    public static void loadImage(Context context, String path) {
        Glide.with(context).load(path).preload();
    }
}
