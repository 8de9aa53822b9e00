/*
 * Shows the details of one muster point within a muster and keeps them current. onCreate reads the
 * muster and the point from the launching intent, binds them to the layout, sizes the picture
 * slots from the screen width and calls loadPicViews. loadPicViews shows each picture already
 * stored in the muster's folder in app storage, or downloads it there and shows it when
 * PicDownloadListener reports success. showPicture decodes, down-samples and EXIF-rotates each
 * file at most once, caching the bitmap by path or recording the failure. The activity adds itself
 * to Constants.activities and MusterEventDetailsActivity.eventListeners in onCreate and removes
 * itself in onDestroy; location updates refresh the distance, and an end message for this muster
 * closes the screen.
 */
package com.zallania.jalsatec.mustering.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.databinding.MusterPointDetailsBinding;
import com.zallania.android.mobile_emergency.app.choosefile.ThumbnailHelper;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.mustering.dateBindingEventHandler.PointDetailsActivityEventHandler;
import com.zallania.jalsatec.mustering.entity.MusterPicture;
import com.zallania.jalsatec.mustering.entity.MusterPoint;
import com.zallania.jalsatec.mustering.entity.MusterUser;
import com.zallania.jalsatec.mustering.entity.MusterSummary;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.support.GeoDistance;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import listener.MusterEventListener;
import listener.BeaconCallback;
import logging.Logger;

public class MusterPointDetailsActivity extends BaseAppCompatActivity implements MusterEventListener, BeaconCallback {
    MusterSummary musteringEntity;
    MusterPoint pointEntity;
    MusterPointDetailsBinding binding;
    PointDetailsActivityEventHandler eventHandler;
    View progressView;
    ThumbnailHelper fileChooser;
    LinearLayout picContainer;
    boolean loading = false;
    /**
     * Target size in pixels for decoded pictures. These are set in onCreate before loadPicViews
     * runs, so they are zero until then.
     */
    int picWidth = 0;
    int picHeight = 0;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Decoded bitmaps keyed by file path, so a picture shown again is not decoded again.
     */
    ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
    /**
     * Paths whose decode returned null, so showPicture does not decode them again. Only the keys
     * matter; every value is an empty string.
     */
    ConcurrentHashMap<String, String> failedPaths = new ConcurrentHashMap<String, String>();

    /**
     * 获得圆角图片的方法
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        // Draws an opaque rounded rectangle with a 15-pixel corner radius on a transparent canvas
        // of the same size. It then draws the source with SRC_IN, so only the pixels inside that
        // rectangle survive and the corners become transparent. Any exception, including one from
        // a null input, returns the input unchanged.
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, 15, 15, paint);//setting the round corner of the picture
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, source, source, paint);
            return output;
        } catch (Exception ignore) {
        }
        return bitmap;
    }

    /**
     * Returns a copy of origin rotated by alpha degrees through a matrix, with filtering; width
     * and height swap for 90 and 270. If memory runs out, the unrotated origin is returned.
     * Otherwise origin is recycled, so callers must not use it afterwards.
     */
    private Bitmap rotateBitmap(Bitmap origin, int alpha) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);
        Logger.log("cg", "rotateBitmapByDegree degree=" + alpha);
        // rotate the bitmap
        Bitmap newBM = null;
        try {
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            newBM = origin;
        }
        // Origin is recycled only when a different bitmap was made, since recycling the one being
        // returned would hand the caller an unusable bitmap.
        if (origin == newBM) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Skips the update when no point is loaded, when the point's latitude is 0.0 or when the given
     * longitude is 0.0. Otherwise it stores the distance from GeoDistance truncated to whole
     * meters (152.8 becomes 152) on the point, and pushes it into the binding's point count, which
     * onCreate also fills from the point's distance.
     */
    @Override
    public void onLocationUpdate(double latitude, double longitude, double accuracy, String address) {
        if (pointEntity == null || pointEntity.getLatitude() == 0.0 || longitude == 0.0) {
            return;
        }


        double dis = GeoDistance.distanceMeters(latitude, longitude, pointEntity.getLatitude(), pointEntity.getLongitude());

        pointEntity.setDistance((int) dis);
        // A failure while updating the binding is logged and ignored; the entity already holds the
        // new distance.
        try {
            binding.setPointCount((int) dis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    public void showProgress(int percent) {
        progress = percent;
        View progressView = this.progressView;
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only if the progress view was visible and has now been hidden. Requires
     * onCreate to have run, since progressView is assigned there.
     */
    public boolean hideProgress() {

        if (progressView.getVisibility() == View.VISIBLE) {
            progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        // The intent must carry both entities. pointEntity is used right away, and musteringEntity
        // later supplies the folder name in loadPicViews.
        musteringEntity = (MusterSummary) getIntent().getSerializableExtra("musteringEntity");
        pointEntity = (MusterPoint) getIntent().getSerializableExtra("musteringPointEntity");
        // setContentView must come before the findViewById calls below, which look up views in the
        // inflated layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_muster_point_details);
        picContainer = findViewById(R.id.pic_views);
        eventHandler = new PointDetailsActivityEventHandler(this, musteringEntity, pointEntity);
        binding.setPointDetailsEventHandler(eventHandler);
        binding.setPointItem(musteringEntity);
        binding.setDetailsEntity(pointEntity);
        binding.setPointCount(pointEntity.getDistance());
        progressView = findViewById(R.id.progress_view);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        int padding = getResources().getDimensionPixelSize(R.dimen.item_left_padding);
        // Pictures fill the screen width minus the item padding on both sides. For example, a
        // 1080-pixel screen with 48-pixel padding gives 984. The height comes from a fixed
        // dimension.
        picWidth = screenWidth - padding * 2;
        picHeight = getResources().getDimensionPixelSize(R.dimen.muster_point_pic_larger_height);

        // Runs after picWidth and picHeight are set, because showPicture decodes to those sizes.
        loadPicViews();

        // Registered here and removed again in onDestroy, so neither list keeps this activity
        // after it is destroyed.
        Constants.activities.add(this);
        MusterEventDetailsActivity.eventListeners.add(this);

    }

    @Override
    protected void onDestroy() {

        // Each removal is guarded separately, so a failure in one still lets the other removal and
        // super.onDestroy run.
        try {
            MusterEventDetailsActivity.eventListeners.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Constants.activities.remove(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // The screen closes itself whenever it resumes while Constants.isActive is false.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


    // 解码压缩图片
    public Bitmap decodeSampledBitmap(String pathName, int rotate,
                                      int dstWidth, int dstHeight) {
        // Decodes the file at pathName to exactly dstWidth by dstHeight after the given rotation.
        // It reads only the bounds first, picks a sample size, decodes, center-crops, then
        // rotates. For 90 and 270 the crop size is swapped so that the rotation brings it back to
        // the target. An unreadable file, a zero target size or any other exception returns
        // whatever bitmap is held at that point, which may be null.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
            bitmap = BitmapFactory.decodeFile(pathName, options);

            options.inJustDecodeBounds = false;
            final int h = options.outHeight;
            final int w = options.outWidth;
            int wr = w / dstWidth;
            int hr = h / dstHeight;
            // A 90 or 270 rotation means the stored image lies sideways, so each side is compared
            // with the other target side.
            if (rotate == 90 || rotate == 270) {
                wr = w / dstHeight;
                hr = h / dstWidth;
            }
            // The smaller ratio keeps both sampled sides at least as large as the target, so the
            // crop never has to enlarge. Example: a 4000x3000 photo for a 1000x300 slot gives 4
            // and 10, so 4 is used, decoding about 1000x750 before the crop to 1000x300. The
            // decoder may round the sample size down to a power of two.
            int ratio = wr >= hr ? hr : wr; // ratio是压缩成几分之一
            // A source smaller than the target gives 0, which becomes 1 so the file is decoded at
            // full size.
            if (ratio <= 0)
                ratio = 1;
            options.inSampleSize = ratio;
            bitmap = BitmapFactory.decodeFile(pathName, options);
            if (rotate != 90 && rotate != 270) {
                // OPTIONS_RECYCLE_INPUT releases the sampled bitmap once the crop has been made.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, dstWidth,
                        dstHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, dstHeight,
                        dstWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            // Only 90, 180 and 270 cause a rotation; readExifRotation returns no other nonzero
            // value.
            if (rotate == 90 || rotate == 270 || rotate == 180) {
                bitmap = rotateBitmap(bitmap, rotate);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public void eventEnd(String messageBody) {
        try {
            // Closes the screen when the message's muster_id matches the displayed muster. finish
            // is posted with runOnUiThread so it runs on the main thread whatever thread delivers
            // the message. Malformed JSON or a missing muster_id is logged and ignored.
            JSONObject jObject = new JSONObject(new String(messageBody).trim());
            long muster_id = jObject.getLong("muster_id");

            if (musteringEntity != null && muster_id == musteringEntity.getMusterId()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MusterPointDetailsActivity.this.finish();
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other orientation, including
     * mirrored ones or a missing tag, and any read error give 0.
     */
    public int readExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // read the picture rotation degree
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Adds one item view per picture to picContainer, in list order. Each picture lives at the app
     * files dir, then newMusterFiles, then the muster id, then its file name. An existing file is
     * shown at once; otherwise the placeholder and spinner stay visible while the file is
     * downloaded to that path.
     */
    public void loadPicViews() {
        List<MusterPicture> paths = pointEntity.getPictures();

        for (int i = 0; i < paths.size(); i++) {
            View picView = LayoutInflater.from(this).inflate(R.layout.point_pic_item, null);
            ImageView preview = picView.findViewById(R.id.iv_preview);
            preview.setBackgroundColor(Color.parseColor("#EEF1F3"));
            preview.setImageBitmap(null);
            ImageView defaultBack = picView.findViewById(R.id.iv_picture_default);
            ProgressBar process = picView.findViewById(R.id.process_bar);
            MusterPicture picture = paths.get(i);
            picture.getFilePath();
            String fileName = picture.getFileName();
            String musterPath = MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/newMusterFiles/" + musteringEntity.getMusterId();
            File musterDir = new File(musterPath);
            // Creates the muster folder on first use, so the download has a place to write.
            if (!musterDir.exists()) {
                musterDir.mkdirs();
            }
            File destFile = new File(musterPath + "/" + fileName);
            // A file name that resolves outside the muster folder, such as one starting with ../,
            // is skipped, and no item view is added for it.
            if (!isInsideDir(musterDir, destFile)) {
                Logger.log("initPicViews", "skip picture outside muster folder: " + fileName);
                continue;
            }
            Logger.log("initPicViews", "destFile=" + destFile.exists() + " " + destFile.getAbsolutePath());
            if (destFile.exists()) {
                showPicture(destFile.getAbsolutePath(), preview);
                defaultBack.setVisibility(View.GONE);
                process.setVisibility(View.GONE);
            } else {
                defaultBack.setVisibility(View.VISIBLE);
                process.setVisibility(View.VISIBLE);
                // The extras array carries the destination path first, which
                // PicDownloadListener.downSuccess reads back as objects[0], followed by the
                // picture.
                new MyRetrofitUtils.Builder()
                        .setSrcUrl(picture.getFilePath())
                        .setDesFilePath(musterPath + "/" + fileName)
                        .setNeedAddEncryptHeader(false)
                        .setNeedAESEncrypt(false)
                        .create()
                        .asyncGlobalDownFileByGet(new PicDownloadListener(this, picture, preview, defaultBack, process), new Serializable[]{musterPath + "/" + fileName, picture});
            }

            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Existence is checked at tap time, so a picture whose download finishes later
                    // can be opened then, while earlier taps do nothing.
                    if (destFile.exists()) {
                        Intent intent = new OpenFile().open(destFile.getAbsolutePath());
                        startActivity(intent);
                    }
                }
            });
            picContainer.addView(picView);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator appended to the folder path stops a sibling such as .../12345 from matching the
     * folder .../1234, and it also rejects the folder itself. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows the image at newPath in imageView with rounded corners through Glide. A cached bitmap
     * is reused, and a path in failedPaths is neither decoded again nor shown. Called from
     * loadPicViews for files already present and from PicShowTask after a download.
     */
    public void showPicture(String newPath, ImageView imageView) {
        if (fileChooser == null) {
            fileChooser = new ThumbnailHelper();
        }
        Bitmap bitmap = bitmapCache.get(newPath.trim());
        Logger.log("initPicViews", "bitmap1 isnull=" + (bitmap == null) + " logoUrl=" + newPath);
        if (bitmap == null && failedPaths.get(newPath) == null) {
            bitmap = decodeSampledBitmap(newPath, readExifRotation(newPath), picWidth, picHeight);
            Logger.log("initPicViews", "bitmap2 isnull=" + (bitmap == null));
            if (bitmap != null) {
                bitmapCache.put(newPath, bitmap);
                failedPaths.remove(newPath);
            } else {
                failedPaths.put(newPath, "");
            }
        }
        if (bitmap != null) {
            try {
                // Clears the grey placeholder background set in loadPicViews, so the rounded
                // corners show as transparent.
                imageView.setBackgroundColor(Color.parseColor("#00000000"));
                RequestOptions options = new RequestOptions()
                        .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.muster_pic_radius)));
                Glide.with(this).load(bitmap).apply(options).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the remaining listener callbacks take no action on this screen.
     */
    @Override
    public void offlineSubmit(MusterUser submission) {
    }

    @Override
    public void offlineSubmit(List<MusterUser> submissions) {
    }

    @Override
    public void eventStart(String messageBody) {
    }

    @Override
    public void musterReportInfo(String messageBody) {
    }

    @Override
    public void musterReportRes(String messageBody) {
    }

    @Override
    public void musterUserListUpdate() {
    }

    @Override
    public void offlineChanged() {
    }

}
