/*
 * Builds scaled bitmaps for images and videos, either from MediaStore records found through a
 * content URI or by decoding a file path or URI stream directly. The direct-decode methods first
 * read only the image bounds, then compute a sample size from the smaller of the width and height
 * ratios. They decode at that reduced size and center-crop to the requested size with
 * ThumbnailUtils, recycling the intermediate bitmap. The direct-decode methods swallow errors and
 * return null, while the MediaStore methods return null when the query finds no row.
 */
package com.zallania.android.mobile_emergency.app.choosefile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.utils.GetFilePathFromUri;

import java.io.InputStream;

public class ThumbnailHelper {

    /**
     * Queries the URI, reads the _ID column of the first row, and asks MediaStore for its mini
     * thumbnail with these options. Returns null when the cursor is null or empty. The size
     * arguments must be nonzero, or the division below throws ArithmeticException, which is not
     * caught here.
     */
    public static Bitmap getImageMediaThumbnail(Context context, Uri uri, int imgWidthSize, int imgHeightSize) {
        Bitmap bitmap = null;
        ContentResolver cr = context.getContentResolver();
        int outWidth = 0;
        int outHeight = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        outHeight = options.outHeight;
        outWidth = options.outWidth;

        int widthRatio = outWidth / imgWidthSize;
        int heightRatio = outHeight / imgHeightSize;
        // Keeps the smaller of the two ratios so neither side is reduced below the requested size.
        if (widthRatio >= heightRatio) {
            widthRatio = heightRatio;
        }
        // A zero or negative ratio becomes 1, meaning no subsampling.
        if (widthRatio <= 0) {
            widthRatio = 1;
        }
        options.inSampleSize = widthRatio;

        // Try-with-resources closes the cursor even when getColumnIndexOrThrow throws.
        try (Cursor cursor = cr.query(uri, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int imageID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageID, MediaStore.Images.Thumbnails.MINI_KIND, options);
                }
            }
        }
        return bitmap;
    }

    /**
     * Same flow as the image version but against the video _ID and video thumbnails. An
     * IllegalArgumentException, such as a missing _ID column, is printed and null is returned.
     */
    public static Bitmap getVideoMediaThumbnail(Context context, Uri uri, int vedioWidthSize, int vedioHeightSize) {
        try {
            Bitmap bitmap = null;
            ContentResolver cr = context.getContentResolver();
            int outWidth = 0;
            int outHeight = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            outHeight = options.outHeight;
            outWidth = options.outWidth;

            int widthRatio = outWidth / vedioWidthSize;
            int heightRatio = outHeight / vedioHeightSize;
            if (widthRatio >= heightRatio) {
                widthRatio = heightRatio;
            }
            if (widthRatio <= 0) {
                widthRatio = 1;
            }
            options.inSampleSize = widthRatio;

            try (Cursor cursor = cr.query(uri, null, null, null, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int videoID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoID, MediaStore.Video.Thumbnails.MINI_KIND, options);
                    }
                }
                return bitmap;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the file twice: once for its dimensions only, then with a sample size, before
     * cropping to exactly width by height. Any exception, including a zero width or height, yields
     * null.
     */
    public Bitmap getImageFileThumbnail(String fileName, int width,
                                        int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this returns null and only fills outWidth and
            // outHeight.
            bitmap = BitmapFactory.decodeFile(fileName, opts);
            opts.inJustDecodeBounds = false;
            int outWidth = 0;
            int outHeight = 0;
            outHeight = opts.outHeight;
            outWidth = opts.outWidth;

            // For a 4000x3000 file and a 200x200 target, the ratios are 20 and 15, so 15 is kept
            // as the sample size.
            int widthRatio = outWidth / width;
            int heightRatio = outHeight / height;
            if (widthRatio >= heightRatio) {
                widthRatio = heightRatio;
            }

            opts.inSampleSize = widthRatio > 0 ? widthRatio : 1;
            bitmap = BitmapFactory.decodeFile(fileName, opts);
            // Center-crops the decoded bitmap to the exact target size and recycles the larger
            // decoded bitmap.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Same two-pass decode as the file version, but it reads from a stream that GetFilePathFromUri
     * opens for the URI on the application context.
     */
    public Bitmap getImageUriThumbnail(Uri fileUri, int width,
                                       int height) {
        Bitmap bitmap = null;
        try {
            InputStream is = GetFilePathFromUri.getFileInputStream(MyApplication.getInstance(), fileUri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // This bounds-only pass reads the stream without producing a bitmap.
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            if (is != null) {
                is.close();
            }
            opts.inJustDecodeBounds = false;
            int outWidth = 0;
            int outHeight = 0;
            outHeight = opts.outHeight;
            outWidth = opts.outWidth;

            int widthRatio = outWidth / width;
            int heightRatio = outHeight / height;
            if (widthRatio >= heightRatio) {
                widthRatio = heightRatio;
            }

            opts.inSampleSize = widthRatio > 0 ? widthRatio : 1;
            // the first stream was consumed by the bounds pass
            is = GetFilePathFromUri.getFileInputStream(MyApplication.getInstance(), fileUri);
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            if (is != null) {
                is.close();
            }
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Lets the platform pick a frame for the given kind, then crops it to width by height; any
     * exception yields null.
     */
    public Bitmap getVideoFileThumbnail(String videoPath, int width,
                                        int height, int kind) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
        }
        return bitmap;
    }

}
