/*
 * Builds thumbnails of a requested width and height from an image or video file by scaling and
 * center-cropping. Both methods swallow exceptions and may return null.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class BitmapUtils2 {
	public Bitmap loadThumbnail(String path, int width, int height) {
		Bitmap output = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the size without loading pixels, so this call returns
			// null.
			options.inJustDecodeBounds = true;
			output = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			int sourceWidth = options.outWidth;
			int sourceHeight = options.outHeight;

			int widthRatio = sourceWidth / width, heightRatio = sourceHeight / height;

			// The smaller ratio keeps the decoded image at least as large as the target. For
			// example, 1280x480 into 320x240 gives ratios 4 and 2, so sample 2 decodes 640x240,
			// which is then cropped.
			int sizeRatio = (widthRatio < heightRatio) ? widthRatio : heightRatio;
			if (sizeRatio > 0) {
				options.inSampleSize = sizeRatio;
			} else {
				options.inSampleSize = 1;
			}
			output = BitmapFactory.decodeFile(path, options);
			output = ThumbnailUtils.extractThumbnail(output, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception ex) {

		}
		return output;
	}

	public Bitmap loadVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap output = null;
		try {
			output = ThumbnailUtils.createVideoThumbnail(path, kind);
			output = ThumbnailUtils.extractThumbnail(output, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception ex) {

		}
		return output;
	}
}
