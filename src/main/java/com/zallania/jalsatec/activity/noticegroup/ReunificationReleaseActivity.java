/*
 * Runs a screen that sends a release request for one student: it shows the student's details and
 * photo, collects up to three camera pictures and a drawn signature, and uploads them before
 * sending. Pictures are queued as file paths in ReunificationOperateActivity.selectedFilePaths,
 * and their uploaded addresses build up in selectedFileIds. Both static lists are cleared on
 * create, on each showSignatureView call and on back. Sending is a chain: uploadPicture asks for
 * an upload address for the first queued path, the reply reaches messageHandler as message 3, a
 * worker thread uploads the file, and on success the next path or uploadSignature is started.
 * uploadSignature puts the saved drawing through the same chain and then sends the request, whose
 * reply arrives as message 1 and closes the screen with the updated student.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.MyView.SignatureDrawView;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.reunification.activity.ReunificationStaticsActivity;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.support.FileUploader;

import app.file.FileCrypto;
import api.HttpCallback;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReunificationReleaseActivity extends BaseActivity {
    /**
     * Being static, it can be reached without a reference to this instance. initHandler replaces
     * it on each create and onDestroy sets it back to null, so anything posting to it has to allow
     * for null when no instance of this screen is alive.
     */
    public static Handler messageHandler;

    /**
     * Kept current by the global layout listener added in onResume. onBackPressed reads it to
     * decide whether the soft keyboard has to be toggled off before leaving.
     */
    boolean keyboardHidden = true;
    /**
     * Guards onResume so the layout listener is added only once per instance, even though onResume
     * runs on every return to the screen.
     */
    boolean layoutListenerAdded = false;
    /**
     * Created on the first showSignatureView call and reused afterwards. Its callback dismisses
     * the loading dialog on failures and places a downloaded student photo on the icon.
     */
    HttpAPIUtils httpApiUtils;

    /**
     * Both dialogs are kept so that message 2 can tell whether one is already on screen, and does
     * not stack a second copy each time the message arrives.
     */
    MyMessageDialog chatDialog;
    MyMessageDialog groupDialog;
    /**
     * The student being released. It is set by showSignatureView, compared by stuId when message 1
     * arrives, and returned as the result extra when the release succeeds.
     */
    AlertRecord student;

    /**
     * Created on the first send and reused afterwards. Because it can be cancelled by touch, its
     * showing state also tells the upload callbacks whether the user has abandoned the send.
     */
    ContentDialog loadingDialog;
    int thumbnailSize = 100;
    /**
     * True once the user has drawn. It enables the release button and decides whether the drawing
     * is copied onto the small signature button.
     */
    boolean signed = false;
    /** Whether the drawing has gone up as a picture (its address is the last one kept). */
    boolean signatureUploaded = false;
    /**
     * Seeded from ReunificationOperateActivity.currentTab in initHandler and compared with the
     * cached member count in message 2. No other line in this class assigns it.
     */
    int lastCount;

    /*UI*/
    View signatureContainer; // 签名容器
    View studentView; // 学生信息
    SignatureDrawView signatureDrawView; // 签名绘制
    View signatureViewLayout; //签名放大视图控制
    View picView1;
    View picView2;
    View picView3;

    //UI属性
    View signatureButtonView;
    ImageView addSignatureButton;
    ImageView pic1Image;
    ImageView pic2Image;
    ImageView pic3Image;
    ImageView deletePic1Button;
    ImageView deletePic2Button;
    ImageView deletePic3Button;
    final int maxPictures = 3;
    View picView;
    ImageView studentIcon;
    TextView stuNameView;
    TextView stuIdView;
    TextView stuSchoolView;
    TextView stuGradeView;
    ImageView signatureClearButton;
    ImageView signatureZoomButton;
    TextView releaseButton;
    ImageView signatureCloseButton;
    ImageView signatureDeleteButton;

    /**
     * Request code handed to the permission check in openCamera. The camera screen itself is
     * started with request code 3.
     */
    final int cameraPermissionRequest = 4;

    /**
     * 为图片添加圆角
     * @param bitmap 原始图片
     * @return 圆角图片，处理失败时返回原图
     */
    public static Bitmap roundCorners(Bitmap bitmap){
        // Draws an opaque rounded rectangle with 15-pixel corner radii, then draws the source with
        // SRC_IN, so only pixels inside that shape keep the picture. The corners stay transparent
        // in the new ARGB_8888 copy.
        try{
            Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circleBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rectF, 15, 15, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            return circleBitmap;
        }catch (Exception e){

        }
        // Reached on any exception, including a null input whose getWidth call throws. The input
        // comes back unchanged, so null stays null, and the callers check for null before using
        // the result.
        return bitmap;

    }
    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel. At density 2.625,
     * 100 dp gives 262.5 + 0.5 = 263.0, so 263 pixels.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * Unlike dpToPx, the cast truncates without rounding. At density 2.625, 1 dip gives 2.625 and
     * so 2 pixels, where dpToPx would give 3.
     */
    private int applyDipDimension(int dip) {
        final Resources r = getResources();
        int p = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, r.getDisplayMetrics());
        return p;
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int getExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags map to angles. Mirrored, transposed, undefined
            // and absent orientations all fall through to 0, which callers treat as no rotation.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file leaves degree at 0, so the picture is shown as stored.
            e.printStackTrace();
        }
        Logger.log("cg", "getOrientationRotate=" + degree);
        return degree;
    }

    /**
     * 旋转Bitmap
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // postRotate turns about the origin, and createBitmap with this matrix returns a bitmap
        // sized to the rotated bounds. A 400x300 source rotated by 90 degrees comes back 300x400.
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        Bitmap rotatedBMP;
        try {
            rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // When memory runs out, the unrotated source is returned instead.
            rotatedBMP = bitmap;
        }
        // The source is recycled only when a new bitmap was made. After this call the caller must
        // use only the returned reference.
        if (bitmap != rotatedBMP) bitmap.recycle();
        return rotatedBMP;
    }

    /**
     * Wires every control on the screen. It relies on initViews having assigned all the view
     * fields first, which onCreate ensures by calling it afterwards.
     */
    public void bindClickListeners() {
        //添加签名
        addSignatureButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the enlarged drawing panel. The zoom button or the back key closes it
                // again.
                signatureViewLayout.setVisibility(View.VISIBLE);
            }
        });

        //签名绘制监听
        signatureDrawView.setSignatureListener(new SignatureDrawView.SignatureListener(){
            @Override
            public void clearSignature() {
                signed = false;
                releaseButton.setTextColor(getResources().getColor(R.color.gray));
                releaseButton.setBackgroundResource(R.drawable.signature_release_btn_normal_bg);
                signatureDeleteButton.setVisibility(View.GONE);
                addSignatureButton.setImageBitmap(null);
                signatureButtonView.setBackgroundResource(R.mipmap.add_signature_icon);
            }

            @Override
            public void drawOnSignature() {
                signed = true;
                releaseButton.setTextColor(getResources().getColor(R.color.white));
                releaseButton.setBackgroundResource(R.drawable.reunify_release_all_radius_bg);
                signatureDeleteButton.setVisibility(View.VISIBLE);
                signatureButtonView.setBackgroundResource(R.drawable.signature_view_bg);
            }
        });

        //签名删除
        signatureDeleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Empties both the drawing and the copy shown on the add-signature button, so
                // neither shows the old strokes.
                signatureDrawView.clearView();
                addSignatureButton.setImageBitmap(null);
            }
        });

        pic1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A filled slot opens its stored file through the intent built by OpenFile, with a
                // toast when no intent can be built. An empty slot, which updatePicViews shows as
                // the add icon, starts the camera instead.
                if (ReunificationOperateActivity.selectedFilePaths.size() > 0) {
                    Intent intent1 = new OpenFile().open(ReunificationOperateActivity.selectedFilePaths.get(0));
                    if (intent1 == null) {
                        Toast.makeText(ReunificationReleaseActivity.this, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(intent1);
                } else {
                    openCamera();
                }
            }
        });
        // The file is deleted from disk before its path is dropped. The later paths then shift
        // down one slot, and updatePicViews redraws all three slots from the new list.
        deletePic1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion errors are only printed. The path is removed from the list either way.
                try {
                    File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReunificationOperateActivity.selectedFilePaths.remove(0);
                updatePicViews();
            }
        });

        pic2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first slot for index 1. It opens a file only when at least two
                // paths are queued.
                if (ReunificationOperateActivity.selectedFilePaths.size() > 1) {
                    Intent intent1 = new OpenFile().open(ReunificationOperateActivity.selectedFilePaths.get(1));
                    if (intent1 == null) {
                        Toast.makeText(ReunificationReleaseActivity.this, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(intent1);
                } else {
                    openCamera();
                }
            }
        });
        deletePic2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(ReunificationOperateActivity.selectedFilePaths.get(1));
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // remove(1) moves a queued third path into the second slot, and the redraw shows
                // it there.
                ReunificationOperateActivity.selectedFilePaths.remove(1);
                updatePicViews();
            }
        });

        pic3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the first slot for index 2. It opens a file only when all three
                // paths are queued.
                if (ReunificationOperateActivity.selectedFilePaths.size() > 2) {
                    Intent intent1 = new OpenFile().open(ReunificationOperateActivity.selectedFilePaths.get(2));
                    if (intent1 == null) {
                        Toast.makeText(ReunificationReleaseActivity.this, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(intent1);
                } else {
                    openCamera();
                }
            }
        });
        deletePic3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(ReunificationOperateActivity.selectedFilePaths.get(2));
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReunificationOperateActivity.selectedFilePaths.remove(2);
                updatePicViews();
            }
        });

        //签名清除
        signatureClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the delete button, this step does not clear the add button's bitmap
                // itself.
                signatureDrawView.clearView();
            }
        });

        //关闭签名绘制
        signatureCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back-key logic, which closes the enlarged panel when it is showing
                // rather than leaving the screen.
                onBackPressed();
            }
        });

        //关闭签名放大视图并显示签名
        signatureZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and copies the drawing to the small button only when something
                // was drawn, so an empty canvas never replaces the add icon.
                signatureViewLayout.setVisibility(View.GONE);
                Bitmap b = signatureDrawView.getBitmap();
                if (b != null && signed) addSignatureButton.setImageBitmap(b);
            }
        });

        //发送
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before anything is drawn do nothing, which matches the grey button look set
                // in clearSignature.
                if (!signed) return;
                // Offline sends stop here with an OK-only dialog. This happens before the loading
                // dialog shows or any queued path is touched.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationReleaseActivity.this);
                    builder.setMessageRes(R.string.network_error);
                    builder.setTitleRes(R.string.dialog_title);
                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeHidden(true);
                    builder.buildAlertDialog().show();
                    return;
                }

                // The same loading dialog is reused across sends. Because it can be cancelled by
                // touch, the upload callbacks read its showing state to stop the chain.
                if (loadingDialog != null) loadingDialog.show();
                else {
                    loadingDialog = new ContentDialog(ReunificationReleaseActivity.this, R.layout.view_tips_loading2);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }

                // With pictures queued, the chain starts with the first picture and reaches
                // uploadSignature after the last one. With none, it goes straight to
                // uploadSignature, which queues the drawing itself.
                if (ReunificationOperateActivity.selectedFilePaths.size() > 0) {
                    uploadPicture();
                } else uploadSignature();
            }
        });
    }

    /**
     * Redraws the three slots from the queued paths. With n paths, slots 1 to n show thumbnails
     * with delete buttons, slot n+1 shows the add icon without one, and later slots are invisible.
     * For example, two paths fill slots 1 and 2 and leave slot 3 as the add icon. A list longer
     * than three matches no branch and leaves the slots as they were.
     */
    public void updatePicViews() {
        // With nothing queued, only the first slot is visible, and it shows the add icon.
        if (ReunificationOperateActivity.selectedFilePaths.size() == 0) {
            pic1Image.setVisibility(View.VISIBLE);
            pic1Image.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.GONE);

            pic2Image.setVisibility(View.INVISIBLE);
            deletePic2Button.setVisibility(View.GONE);

            pic3Image.setVisibility(View.INVISIBLE);
            deletePic3Button.setVisibility(View.GONE);
        } else if (ReunificationOperateActivity.selectedFilePaths.size() == 1) {
            pic1Image.setVisibility(View.VISIBLE);
            // The add icon is set first, so it stays in place if the thumbnail below cannot be
            // made.
            pic1Image.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.VISIBLE);
            File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
            GetFileImageView fileImageView = new GetFileImageView();

            Bitmap bitmap = null;
            int rotation = 0;
            // An encrypted picture is decrypted once into a hidden preview file named after the
            // original, in the account's temp folder. An existing preview is reused without
            // decrypting again. Any failure leaves bitmap null, so the slot keeps its icon.
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    StringBuilder tempPath = new StringBuilder();
                    tempPath.append(Constants.getSDPath())
                            .append("/JalsaTec/")
                            .append(Constants.account)
                            .append("/temp/")
                            .append(".temp_small_preview")
                            .append(file.getName());
                    File outFile = new File(tempPath.toString());
                    if (!outFile.exists()) FileCrypto.decryptFile(file, outFile);
                    rotation = getExifRotation(outFile.getAbsolutePath());
                    // The decrypted preview is scaled to a 100 dp square, while plain files use
                    // the report icon width and height resources.
                    bitmap = fileImageView.getImageThumbnail(outFile.getAbsolutePath(), dpToPx(this,100), dpToPx(this,100));
                } catch (Exception e) {
                    Logger.log("jdoe", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                rotation = getExifRotation(file.getAbsolutePath());
                bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(), getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            // Rounding is done before rotation, on the unrotated thumbnail. A null thumbnail
            // passes through as null and is skipped below.
            bitmap = roundCorners(bitmap);

            if (bitmap != null) {
                // The rotation uses the EXIF angle read from the same file the thumbnail came
                // from, so the preview appears upright.
                if (rotation != 0) bitmap = rotateBitmap(bitmap, rotation);
                pic1Image.setImageBitmap(bitmap);
            }

            // With one picture, the second slot becomes the add slot and the third stays hidden.
            pic2Image.setVisibility(View.VISIBLE);
            pic2Image.setImageResource(R.mipmap.upload_pic_icon);
            deletePic2Button.setVisibility(View.GONE);

            pic3Image.setVisibility(View.INVISIBLE);
            deletePic3Button.setVisibility(View.GONE);
        } else if (ReunificationOperateActivity.selectedFilePaths.size() == 2) {
            // Two pictures: slots 1 and 2 get thumbnails by the same steps as above, and slot 3
            // becomes the add slot.
            pic1Image.setVisibility(View.VISIBLE);
            pic1Image.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.VISIBLE);

            File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
            GetFileImageView fileImageView = new GetFileImageView();

            Bitmap bitmap = null;
            int rotation = 0;
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    StringBuilder tempPath = new StringBuilder();
                    tempPath.append(Constants.getSDPath())
                            .append("/JalsaTec/")
                            .append(Constants.account)
                            .append("/temp/")
                            .append(".temp_small_preview")
                            .append(file.getName());
                    File outFile = new File(tempPath.toString());
                    if (!outFile.exists()) FileCrypto.decryptFile(file, outFile);
                    rotation = getExifRotation(outFile.getAbsolutePath());
                    bitmap = fileImageView.getImageThumbnail(outFile.getAbsolutePath(), dpToPx(this,100), dpToPx(this,100));
                } catch (Exception e) {
                    Logger.log("jdoe", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                rotation = getExifRotation(file.getAbsolutePath());
                bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(), getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            bitmap = roundCorners(bitmap);

            if (bitmap != null) {
                if (rotation != 0) bitmap = rotateBitmap(bitmap, rotation);
                pic1Image.setImageBitmap(bitmap);
            }
            pic2Image.setVisibility(View.VISIBLE);
            deletePic2Button.setVisibility(View.VISIBLE);
            // The second path is handled with reset variables, so neither the bitmap nor the angle
            // from the first slot carries over.
            file = new File(ReunificationOperateActivity.selectedFilePaths.get(1));
            fileImageView = new GetFileImageView();

            bitmap = null;
            rotation = 0;
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    StringBuilder tempPath = new StringBuilder();
                    tempPath.append(Constants.getSDPath())
                            .append("/JalsaTec/")
                            .append(Constants.account)
                            .append("/temp/")
                            .append(".temp_small_preview")
                            .append(file.getName());
                    File outFile = new File(tempPath.toString());
                    if (!outFile.exists()) FileCrypto.decryptFile(file, outFile);
                    rotation = getExifRotation(outFile.getAbsolutePath());
                    bitmap = fileImageView.getImageThumbnail(outFile.getAbsolutePath(), dpToPx(this,100), dpToPx(this,100));
                } catch (Exception e) {
                    Logger.log("jdoe", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                rotation = getExifRotation(file.getAbsolutePath());
                bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(), getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            bitmap = roundCorners(bitmap);

            if (bitmap != null) {
                if (rotation != 0) bitmap = rotateBitmap(bitmap, rotation);
                pic2Image.setImageBitmap(bitmap);
            }

            // Slot 3 offers the add icon, since one more picture fits.
            pic3Image.setVisibility(View.VISIBLE);
            pic3Image.setImageResource(R.mipmap.upload_pic_icon);
            deletePic3Button.setVisibility(View.GONE);
        } else if (ReunificationOperateActivity.selectedFilePaths.size() == 3) {
            // Three pictures fill every slot, so no add icon is shown, and tapping any slot opens
            // its file instead of the camera.
            pic1Image.setVisibility(View.VISIBLE);
            pic1Image.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.VISIBLE);

            File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
            GetFileImageView fileImageView = new GetFileImageView();

            Bitmap bitmap = null;
            int rotation = 0;
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    StringBuilder tempPath = new StringBuilder();
                    tempPath.append(Constants.getSDPath())
                            .append("/JalsaTec/")
                            .append(Constants.account)
                            .append("/temp/")
                            .append(".temp_small_preview")
                            .append(file.getName());
                    File outFile = new File(tempPath.toString());
                    if (!outFile.exists()) FileCrypto.decryptFile(file, outFile);
                    rotation = getExifRotation(outFile.getAbsolutePath());
                    bitmap = fileImageView.getImageThumbnail(outFile.getAbsolutePath(), dpToPx(this,100), dpToPx(this,100));
                } catch (Exception e) {
                    Logger.log("jdoe", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                rotation = getExifRotation(file.getAbsolutePath());
                bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(), getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            bitmap = roundCorners(bitmap);

            if (bitmap != null) {
                if (rotation != 0) bitmap = rotateBitmap(bitmap, rotation);
                pic1Image.setImageBitmap(bitmap);
            }
            pic2Image.setVisibility(View.VISIBLE);
            deletePic2Button.setVisibility(View.VISIBLE);
            file = new File(ReunificationOperateActivity.selectedFilePaths.get(1));
            fileImageView = new GetFileImageView();

            bitmap = null;
            rotation = 0;
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    StringBuilder tempPath = new StringBuilder();
                    tempPath.append(Constants.getSDPath())
                            .append("/JalsaTec/")
                            .append(Constants.account)
                            .append("/temp/")
                            .append(".temp_small_preview")
                            .append(file.getName());
                    File outFile = new File(tempPath.toString());
                    if (!outFile.exists()) FileCrypto.decryptFile(file, outFile);
                    rotation = getExifRotation(outFile.getAbsolutePath());
                    bitmap = fileImageView.getImageThumbnail(outFile.getAbsolutePath(), dpToPx(this,100), dpToPx(this,100));
                } catch (Exception e) {
                    Logger.log("jdoe", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                rotation = getExifRotation(file.getAbsolutePath());
                bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(), getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            bitmap = roundCorners(bitmap);

            if (bitmap != null) {
                if (rotation != 0) bitmap = rotateBitmap(bitmap, rotation);
                pic2Image.setImageBitmap(bitmap);
            }
            pic3Image.setVisibility(View.VISIBLE);
            deletePic3Button.setVisibility(View.VISIBLE);
            file = new File(ReunificationOperateActivity.selectedFilePaths.get(2));
            fileImageView = new GetFileImageView();

            bitmap = null;
            rotation = 0;
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    StringBuilder tempPath = new StringBuilder();
                    tempPath.append(Constants.getSDPath())
                            .append("/JalsaTec/")
                            .append(Constants.account)
                            .append("/temp/")
                            .append(".temp_small_preview")
                            .append(file.getName());
                    File outFile = new File(tempPath.toString());
                    if (!outFile.exists()) FileCrypto.decryptFile(file, outFile);
                    rotation = getExifRotation(outFile.getAbsolutePath());
                    bitmap = fileImageView.getImageThumbnail(outFile.getAbsolutePath(), dpToPx(this,100), dpToPx(this,100));
                } catch (Exception e) {
                    Logger.log("jdoe", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                rotation = getExifRotation(file.getAbsolutePath());
                bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(), getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            bitmap = roundCorners(bitmap);

            if (bitmap != null) {
                if (rotation != 0) bitmap = rotateBitmap(bitmap, rotation);
                pic3Image.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds the handler that receives send results. Message 1 carries the release reply as JSON,
     * message 2 triggers a check of the cached member count, and message 3 carries the binary
     * reply to an upload-address request.
     */
    public void initHandler() {
        this.lastCount = ReunificationOperateActivity.currentTab;
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // The loading dialog is dismissed first, so a reply that fails to parse or
                        // reports failure still ends the wait.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Bundle bundle = msg.getData();
                        String data = bundle.getString("data");
                        try {
                            JSONObject json = new JSONObject(data);
                            int resultCode = json.getInt("resultCode");
                            // Only resultCode 1 is acted on. Any other code leaves the screen open
                            // without a message.
                            if (resultCode == 1) {
                                JSONObject dataJson = json.getJSONObject("data");
                                long groupId = dataJson.getLong("groupId");
                                String studentId = dataJson.getString("stuId");
                                // The stuId is removed from nameIndexMap, keyed by its string
                                // form, even when it does not match the student shown here.
                                if (ReunificationOperateActivity.nameIndexMap != null)
                                    ReunificationOperateActivity.nameIndexMap.remove("" + studentId);

                                // The screen closes only when the reply names the student shown
                                // here. The student's subType is set to the current shortNum and
                                // its city to "4", and then it goes back as the extra of result
                                // code 1.
                                if (student != null && student.getStuId().equals(studentId)) {
                                    student.setSubType("" + Constants.shortNum);
                                    student.setCity("4");
                                    Intent intent = new Intent();
                                    intent.putExtra("student", student);
                                    ReunificationReleaseActivity.this.setResult(1, intent);
                                    ReunificationReleaseActivity.this.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        // The count stays 0 when the cache has no entry or the lookup throws,
                        // which sends control to the mCount == 0 branch.
                        int mCount = 0;
                        try {
                            UserInfo gmi = ChatActivity.memberCache.get(Constants.shortNum + "");
                            if (gmi != null) {
                                mCount = gmi.getCount();
                            }
                        } catch (Exception ignored) {

                        }
                        // A positive count different from lastCount shows one dialog, and a zero
                        // count shows another. A positive count equal to lastCount, or a negative
                        // count, shows nothing. For example, lastCount 0 and a cached count of 3
                        // give the first dialog.
                        if (lastCount != mCount && mCount > 0) {
                            // Each dialog is shown only when it is not already up and
                            // Constants.mContext is an instance of this activity, which onCreate
                            // and onResume both set.
                            if (chatDialog == null || !chatDialog.isShowing()) {
                                Context context = Constants.mContext;
                                if (context != null && context instanceof ReunificationReleaseActivity) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationReleaseActivity.this);
                                    builder.setMessageRes(R.string.REUNIFY_ReunificationOperateActivity_str31);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming clears ChatActivity.checkInPending and
                                            // opens the chat screen with isAlsoInGroup and
                                            // FLAG_ACTIVITY_CLEAR_TOP. It then sets result 2 and
                                            // finishes every scan-result, operate and statics
                                            // activity listed in Constants.activities, and finally
                                            // this screen.
                                            dialog.dismiss();
                                            ChatActivity.checkInPending = false;
                                            Intent intent = new Intent(ReunificationReleaseActivity.this, ChatActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("isAlsoInGroup", true);
                                            intent.putExtras(bundle);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            setResult(2);
                                            for (int i = 0; i < Constants.activities.size(); i++) {
                                                Activity activity = Constants.activities.get(i);
                                                if (activity instanceof ReunifyScanStuIdResultActivity
                                                        || activity instanceof ReunificationOperateActivity
                                                        || activity instanceof ReunificationStaticsActivity) {
                                                    activity.finish();
                                                }
                                            }
                                            ReunificationReleaseActivity.this.finish();
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    chatDialog = builder.buildAlertDialog();
                                    // This dialog cannot be dismissed by back or by an outside
                                    // touch. groupDialog gets no cancelable setting here.
                                    chatDialog.setCancelable(false);
                                    chatDialog.show();
                                }
                            }
                        } else if (mCount == 0) {
                            if (groupDialog == null || !groupDialog.isShowing()) {
                                Context context = Constants.mContext;
                                if (context != null && context instanceof ReunificationReleaseActivity) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationReleaseActivity.this);
                                    builder.setMessageRes(R.string.REUNIFY_ReunificationOperateActivity_str32);
                                    builder.setTitleRes(R.string.dialog_title);
                                    builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ChatActivity.checkInPending = false;
                                            Intent intent = new Intent(ReunificationReleaseActivity.this, ChatActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("isAlsoInGroup", true);
                                            intent.putExtras(bundle);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            setResult(2);
                                            for (int i = 0; i < Constants.activities.size(); i++) {
                                                Activity activity = Constants.activities.get(i);
                                                if (activity instanceof ReunifyScanStuIdResultActivity
                                                        || activity instanceof ReunificationOperateActivity
                                                        || activity instanceof ReunificationStaticsActivity) {
                                                    activity.finish();
                                                }
                                            }
                                            ReunificationReleaseActivity.this.finish();
                                        }
                                    });
                                    builder.setNegativeHidden(true);
                                    groupDialog = builder.buildAlertDialog();
                                    groupDialog.show();
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        Bundle bundle = msg.getData();
                        // The reply needs at least 9 bytes: a 2-byte count at offset 0, then a
                        // 4-byte status at offset 5. Bytes 2 to 4 are not read here.
                        byte[] bytes = bundle.getByteArray("data");
                        if (bytes == null || bytes.length < 9) break;
                        byte[] countBytes = new byte[2];
                        System.arraycopy(bytes, 0, countBytes, 0, 2);
                        int count = ByteUtil.bytesToShort(countBytes, 0);
                        Logger.log("asmith", "count:" + count);
                        // A zero count returns straight out of handleMessage, skipping the
                        // super.handleMessage call at the end.
                        if (count == 0) return;

                        //除请求以外的，status的值
                        byte[] statusBytes = new byte[4];
                        System.arraycopy(bytes, 5, statusBytes, 0, 4);
                        int result = ByteUtil.bytesToInt(statusBytes, 0);
                        Logger.log("asmith", "count:" + count + "result=" + result);
                        // A second entry is read only when the status is 1, more than one entry is
                        // counted, the buffer is longer than 11 bytes and a path is still queued.
                        // That entry starts with a 1-byte seq at offset 9 and a 2-byte length at
                        // offset 10.
                        if (result == 1) {
                            if (bytes.length > 11 && count > 1) {
                                if (ReunificationOperateActivity.selectedFilePaths.size() > 0) {
                                    byte[] seqBytes2 = new byte[1];
                                    System.arraycopy(bytes, 9, seqBytes2, 0, 1);

                                    byte[] lengthBytes = new byte[2];
                                    System.arraycopy(bytes, 10, lengthBytes, 0, 2);
                                    int len2 = ByteUtil.bytesToShort(lengthBytes, 0);
                                    // Keeps the content inside the buffer. With 40 bytes, len2 may
                                    // be at most 28, covering bytes 12 to 39. A negative or larger
                                    // value drops the reply.
                                    if (len2 < 0 || len2 > bytes.length - 12) break;


                                    byte[] contentBytes = new byte[len2];
                                    System.arraycopy(bytes, 12, contentBytes, 0, len2);
                                    String contentString = ByteUtil.getStringFromByteArray(contentBytes, 0, len2);

                                    try {
                                        // The content is a JSON array whose first object holds the
                                        // upload address. A parse error is only printed.
                                        JSONArray array = new JSONArray(contentString);
                                        JSONObject json = array.getJSONObject(0);
                                        final String url = json.getString("url");
                                        Logger.log("asmith", "seqBytes2:" + seqBytes2[0]);
                                        Logger.log("asmith", "len2:" + len2);
                                        Logger.log("asmith", "contentString:" + contentString);
                                        Logger.log("asmith", "url:" + url);


                                        // The upload runs on a new thread, so the handler returns
                                        // at once. It always sends the first queued path, which is
                                        // the drawing once all pictures have gone up.
                                        Thread thread = new Thread() {
                                            public void run() {
                                                // The file goes to the address with &c=upload
                                                // appended. On success, the same address with
                                                // &c=download is what gets stored.
                                                FileUploader uploader = new FileUploader(1, url + "&c=upload", ReunificationOperateActivity.selectedFilePaths.get(0), new FileUploader.UploadCallback() {
                                                    @Override
                                                    public void onFailed(MessageEntity entity, int progress) {
                                                        // A failure always drops the pending task -1046 and
                                                        // ends the send; once the loading dialog has been
                                                        // dismissed, a progress callback drops it as well.
                                                        TaskHandler.cancelTask(-1046);
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                if (loadingDialog.isShowing()) {
                                                                    loadingDialog.dismiss();
                                                                    Toast.makeText(ReunificationReleaseActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onProgress(MessageEntity entity) {
                                                        if (!loadingDialog.isShowing())
                                                            TaskHandler.cancelTask(-1046);
                                                    }

                                                    @Override
                                                    public void onSucceeded(MessageEntity entity, int code) {
                                                        // Success ends the pending task first. If the user
                                                        // has since cancelled the loading dialog, the chain
                                                        // stops here and the path stays queued.
                                                        TaskHandler.cancelTask(-1046);
                                                        if (!loadingDialog.isShowing()) return;

                                                        // The finished path is removed before the redraw is
                                                        // posted, so the slots show only what is still
                                                        // pending. The removal also comes before the size
                                                        // check that picks the next step.
                                                        ReunificationOperateActivity.selectedFilePaths.remove(0);
                                                        runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                updatePicViews();
                                                            }
                                                        });
                                                        // Addresses are appended in upload order. The
                                                        // drawing, uploaded last, therefore ends at the
                                                        // tail, where uploadSignature takes it.
                                                        ReunificationOperateActivity.selectedFileIds.add(url + "&c=download");
                                                        // An empty queue means the last file has gone up.
                                                        // uploadSignature then either queues the drawing or,
                                                        // if the drawing was that last file, sends the
                                                        // request.
                                                        if (ReunificationOperateActivity.selectedFilePaths.size() == 0) {
                                                            uploadSignature();
                                                        } else {
                                                            uploadPicture();
                                                        }
                                                    }
                                                });
                                                uploader.upload();
                                            }
                                        };
                                        thread.start();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Looks up every view and sizes the three picture slots. bindClickListeners, updatePicViews
     * and showSignatureView all read the fields set here.
     */
    public void initViews() {
        signatureContainer = findViewById(R.id.main_signature_view);
        // Stays hidden until showSignatureView fills in a student.
        signatureContainer.setVisibility(View.GONE);
        studentIcon = findViewById(R.id.iv_student_icon);
        stuNameView = findViewById(R.id.tv_stu_name);
        stuIdView = findViewById(R.id.tv_stu_id);
        stuSchoolView = findViewById(R.id.tv_stu_school);
        stuGradeView = findViewById(R.id.tv_stu_grade);
        signatureDrawView = findViewById(R.id.signature_view);
        signatureClearButton = findViewById(R.id.iv_signature_delete);
        signatureZoomButton = findViewById(R.id.iv_signature_zoom);
        releaseButton = findViewById(R.id.tv_release);
        signatureCloseButton = findViewById(R.id.iv_close_signature);
        studentView = findViewById(R.id.student_view);
        signatureDeleteButton = findViewById(R.id.iv_signature_btn_delete);
        signatureButtonView = findViewById(R.id.signature_botton_view);
        addSignatureButton = findViewById(R.id.iv_add_signature);
        signatureViewLayout = findViewById(R.id.signature_view_layout);
        picView = findViewById(R.id.pic_view);
        pic1Image = findViewById(R.id.iv_pic1);
        pic2Image = findViewById(R.id.iv_pic2);
        pic3Image = findViewById(R.id.iv_pic3);
        deletePic1Button = findViewById(R.id.iv_delete_pic1);
        deletePic2Button = findViewById(R.id.iv_delete_pic2);
        deletePic3Button = findViewById(R.id.iv_delete_pic3);
        picView1 = findViewById(R.id.pic_view1);
        picView2 = findViewById(R.id.pic_view2);
        picView3 = findViewById(R.id.pic_view3);
        /*设置选择图片框位置**/
        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽
        // The slots share the screen width minus four item_left_padding values, and each slot is a
        // square a third of that. A width of 1080 with a padding of 30 gives 960, so 320-pixel
        // sides. A width of 0 leaves the sizes as inflated.
        int width = display.getWidth();
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.item_left_padding);
        Logger.log("cg", "picViewWidth=" + width + " item_left_padding=" + itemWidth);
        int picViewWidth;

        if (width > 0) {
            picViewWidth = width - getResources().getDimensionPixelSize(R.dimen.item_left_padding) * 4;

            ViewGroup.LayoutParams viewParams = pic1Image.getLayoutParams();
            viewParams.height = picViewWidth / 3;
            viewParams.width = picViewWidth / 3;
            pic1Image.setLayoutParams(viewParams);

            viewParams = pic2Image.getLayoutParams();
            viewParams.height = picViewWidth / 3;
            viewParams.width = picViewWidth / 3;
            pic2Image.setLayoutParams(viewParams);

            viewParams = pic3Image.getLayoutParams();
            viewParams.height = picViewWidth / 3;
            viewParams.width = picViewWidth / 3;
            pic3Image.setLayoutParams(viewParams);


            // The containers get the same square size as the images inside them.
            ViewGroup.LayoutParams viewParams1 = picView1.getLayoutParams();
            viewParams1.height = picViewWidth / 3;
            viewParams1.width = picViewWidth / 3;
            picView1.setLayoutParams(viewParams1);

            viewParams1 = picView2.getLayoutParams();
            viewParams1.height = picViewWidth / 3;
            viewParams1.width = picViewWidth / 3;
            picView2.setLayoutParams(viewParams1);

            viewParams1 = picView3.getLayoutParams();
            viewParams1.height = picViewWidth / 3;
            viewParams1.width = picViewWidth / 3;
            picView3.setLayoutParams(viewParams1);
        }
    }

    /**
     * Saves the drawing and uploads it as the pictures go up (uploadPicture), which comes back
     * here once its address is kept, last in selectedFileIds; then sends that address as the
     * guardian's signature with the pictures' addresses. Without a student, nothing is sent.
     */
    public void uploadSignature() {
        List<String> ids = ReunificationOperateActivity.selectedFileIds;
        // An empty path from saveBitmap skips the drawing upload, and the request below then goes
        // out with an empty signature and only the picture addresses.
        if (!signatureUploaded) {
            String signilePath = signatureDrawView.saveBitmap();
            if (!signilePath.equals("")) {
                signatureUploaded = true;
                ReunificationOperateActivity.selectedFilePaths.add(signilePath);
                uploadPicture();
                return;
            }
        }
        // On the second entry, the tail address is taken out, so ids keeps only picture addresses.
        // For example, ids [p1, p2, s] gives signature s and sends [p1, p2]. The flag is then
        // reset, so a later send starts by saving the drawing again.
        String signature = signatureUploaded && ids.size() > 0 ? ids.remove(ids.size() - 1) : "";
        signatureUploaded = false;
        if (student != null)
            NoticeSender.sendReunificationReleaseRequest(student.getStuId(), ChatActivity.currentGroup2.getGroupId(), signature, ids);
    }

    /**
     * Fills the screen for one student: it hides the keyboard, clears the queues and any pending
     * upload task, shows a cached photo, asks for a fresh one, and then fills in the text fields.
     */
    public void showSignatureView(AlertRecord student) {
        try {
            // Errors here, such as having no focused view, are only printed.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The API helper and its callback are made once and kept, so later calls for another
        // student reuse the same callback.
        if (httpApiUtils == null) {
            httpApiUtils = new HttpAPIUtils(new HttpCallback() {
                @Override
                public void requestFailed(long requestCode) {
                    // Both failure overloads dismiss the loading dialog before passing the failure
                    // on.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.requestFailed(requestCode);
                }

                @Override
                public void requestFailed(long requestCode, int requestType) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.requestFailed(requestCode, requestType);
                }

                @Override
                public void getStudentPhotoInfo_res(final String filePath) {
                    try {
                        final AlertRecord current = ReunificationReleaseActivity.this.student;
                        // A photo reply is used only when it has a file, the screen is still
                        // alive, and the icon's tag still equals the current student's id. The tag
                        // is set below before the request, so a late reply for an earlier student
                        // cannot replace the photo.
                        if (!filePath.equals("") && current != null && !isFinishing() && studentIcon != null && studentIcon.getTag() != null
                                && studentIcon.getTag().equals(current.getStudentId())) {
                            File file = new File(filePath);
                            // The download is moved to a hidden cache name built from the building
                            // id and student id. showSignatureView and the icon click read the
                            // same path.
                            final File renameTo = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + current.getBuildingId() + "_" + current.getStudentId());
                            if (file.exists()) file.renameTo(renameTo);
                            // The decode runs on the UI thread after the rename. A file that will
                            // not decode is deleted and the default icon is shown, so that file is
                            // not used from the cache on a later visit.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (renameTo.exists()) {
                                        GetFileImageView fileImageView = new GetFileImageView();
                                        Bitmap bitmapImage = fileImageView.getImageThumbnail(renameTo.getAbsolutePath(), dpToPx(ReunificationReleaseActivity.this, 60), dpToPx(ReunificationReleaseActivity.this, 60));
                                        if (bitmapImage != null) {
                                            bitmapImage = BitmapUtils.toRoundBitmap(bitmapImage);
                                        }
                                        if (bitmapImage == null) {
                                            studentIcon.setImageResource(R.mipmap.student_default_icon);
                                            renameTo.delete();
                                        } else {
                                            studentIcon.setImageBitmap(bitmapImage);
                                        }
                                    } else {
                                        studentIcon.setImageResource(R.mipmap.student_default_icon);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.getStudentPhotoInfo_res(filePath);
                }
            });
        }
        // The student is stored before the lists are cleared and the photo is requested, so
        // replies are compared against this one.
        this.student = student;


        final String buildingId = student.getBuildingId();
        final String studentId = student.getStudentId();
        signatureContainer.setVisibility(View.VISIBLE);
        Logger.log("cg", "showSignatureView studentId=" + studentId + " buildingId=" + buildingId);
        // Clearing both queues and cancelling task -1046 drops the pictures and any upload left
        // from an earlier student, before the slots are redrawn empty.
        ReunificationOperateActivity.selectedFilePaths.clear();
        ReunificationOperateActivity.selectedFileIds.clear();
        TaskHandler.cancelTask(-1046);
        updatePicViews();
        if (signatureDrawView != null) {
            studentView.setVisibility(View.VISIBLE);
            studentIcon.setTag(studentId);
            File oldFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + buildingId + "_" + studentId);
            // A cached photo is shown at once as a round 60 dp thumbnail. In both branches a fresh
            // photo is still requested, and its reply may replace it.
            if (oldFile.exists()) {
                Logger.log("cg", "showSignatureView1");
                GetFileImageView fileImageView = new GetFileImageView();
                Bitmap bitmapImage = fileImageView.getImageThumbnail(oldFile.getAbsolutePath(), dpToPx(this, 60), dpToPx(this, 60));
                if (bitmapImage != null) {
                    bitmapImage = BitmapUtils.toRoundBitmap(bitmapImage);
                }
                if (bitmapImage == null) {
                    Logger.log("cg", "showSignatureView3");
                    studentIcon.setImageResource(R.mipmap.student_default_icon);
                    // A cache file that cannot be decoded is deleted, and the default icon takes
                    // its place.
                    oldFile.delete();
                } else {
                    Logger.log("cg", "showSignatureView4");
                    studentIcon.setImageBitmap(bitmapImage);
                }
                httpApiUtils.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, buildingId, studentId);
            } else {
                Logger.log("cg", "showSignatureView2");
                studentIcon.setImageResource(R.mipmap.student_default_icon);
                httpApiUtils.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, buildingId, studentId);
            }


            // The click checks the cache path at tap time, so it shows whatever photo the latest
            // reply stored. Without a file, the tap does nothing.
            studentIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    File iconFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + buildingId + "_" + studentId);
                    if (iconFile.exists()) {
                        Intent intent = new Intent();
                        intent.setClass(ReunificationReleaseActivity.this, ShowPictureActivity.class);
                        intent.putExtra("path", iconFile.getAbsolutePath());
                        intent.putExtra("isShowSinglePic", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            stuNameView.setText(student.getStudentName());
            stuIdView.setText(student.getStudentId());
            stuSchoolView.setText(student.getSchoolName());
            stuGradeView.setText(student.getGrade());
            signatureDrawView.setVisibility(View.VISIBLE);
        }
    }

    public void openCamera() {
        // The camera screen opens only when the permission check returns true, using request code
        // 4. Its result comes back with request code 3 in onActivityResult.
        if (PermissionUtils.checkAndApplyfPermissionActivity(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequest)) {
            Intent intent = new Intent(this, TakePicActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Asks for an upload address for the first queued path, and the reply comes back as message 3.
     * Every caller here checks for or adds a path first, so get(0) has an entry.
     */
    public void uploadPicture() {
        String filePah = ReunificationOperateActivity.selectedFilePaths.get(0);
        // An absent file sends nothing and starts no task.
        File file = new File(filePah);
        //判断文件是否存在
        if (file.exists()) {
            List<byte[]> fileList = new ArrayList<byte[]>();
            // The request holds one entry: a seq byte of 1, the name length as a short, then the
            // name bytes in the platform default charset. A 10-byte name gives 13 bytes.
            byte[] fileNameByte2 = file.getName().getBytes();
            //seq顺序号 一个byte，文件名长度 一个short，文件名
            IoBuffer fileBuffer2 = IoBuffer.allocate(10);
            // The buffer starts at 10 bytes and grows for longer names.
            fileBuffer2.setAutoExpand(true);

            byte temp = 1;
            fileBuffer2.put(temp);//seq 一个byte
            fileBuffer2.put(ByteUtil.shortToByte((short) fileNameByte2.length));
            fileBuffer2.put(fileNameByte2);

            // array() returns the whole backing store, which may be longer than what was written.
            // Only the bytes up to position are copied.
            byte[] fileInfoByte2 = fileBuffer2.array();
            int fileinfolength = fileBuffer2.position();
            byte[] fileInfoKvm = new byte[fileinfolength];
            System.arraycopy(fileInfoByte2, 0, fileInfoKvm, 0, fileinfolength);
            fileList.add(fileInfoKvm);
            // Task -1046 starts here and is cancelled by the upload callbacks or by
            // showSignatureView. The send's return value is kept in
            // ReunificationOperateActivity.pageIndex.
            TaskHandler.startTask(-1046);
            ReunificationOperateActivity.pageIndex = NoticeSender.sendMergedBuffers(fileList, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera result is handled. A null intent adds nothing.
        if (requestCode == 3) {  // 拍照返回
            if (data != null) {
                final String path = data.getStringExtra("path");
                Logger.log("cg", "onActivityResult path=" + path);
                File file = new File(path);
                GetFileImageView fileImageView = new GetFileImageView();

                Bitmap bitmap = null;
                int rotation = 0;
                if (FileCrypto.isEncryptedFile(file)) {
                    try {
                        StringBuilder tempPath = new StringBuilder();
                        tempPath.append(Constants.getSDPath())
                                .append("/JalsaTec/")
                                .append(Constants.account)
                                .append("/temp/")
                                .append(".temp_small_preview")
                                .append(file.getName());
                        File outFile = new File(tempPath.toString());
                        if (!outFile.exists()) FileCrypto.decryptFile(file, outFile);
                        rotation = getExifRotation(outFile.getAbsolutePath());
                        bitmap = fileImageView.getImageThumbnail(outFile.getAbsolutePath(), dpToPx(this,100), dpToPx(this,100));
                    } catch (Exception e) {
                        Logger.log("jdoe", "getImageThumbnailerror1=" + e.toString());
                        e.printStackTrace();
                    }
                } else {
                    rotation = getExifRotation(file.getAbsolutePath());
                    bitmap = fileImageView.getImageThumbnail(file.getAbsolutePath(), getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                            getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
                }

                bitmap = roundCorners(bitmap);

                // The path is queued only when a thumbnail was made, so a picture that cannot be
                // read is not added. It goes into the first free slot, and the next slot is
                // revealed as the add slot. With three already queued, nothing is added.
                if (bitmap != null) {
                    if (rotation != 0) bitmap = rotateBitmap(bitmap, rotation);
                    if (ReunificationOperateActivity.selectedFilePaths.size() == 0) {
                        ReunificationOperateActivity.selectedFilePaths.add(path);
                        pic1Image.setImageBitmap(bitmap);
                        pic1Image.setVisibility(View.VISIBLE);
                        deletePic1Button.setVisibility(View.VISIBLE);

                        pic2Image.setVisibility(View.VISIBLE);
                        pic3Image.setVisibility(View.INVISIBLE);
                    } else if (ReunificationOperateActivity.selectedFilePaths.size() == 1) {
                        ReunificationOperateActivity.selectedFilePaths.add(path);
                        pic2Image.setImageBitmap(bitmap);
                        pic2Image.setVisibility(View.VISIBLE);
                        deletePic2Button.setVisibility(View.VISIBLE);

                        pic3Image.setVisibility(View.VISIBLE);
                    } else if (ReunificationOperateActivity.selectedFilePaths.size() == 2) {
                        ReunificationOperateActivity.selectedFilePaths.add(path);
                        pic3Image.setImageBitmap(bitmap);
                        pic3Image.setVisibility(View.VISIBLE);
                        deletePic3Button.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the enlarged drawing panel, copying the drawing to the small button
        // when signed, and stays on this screen.
        if (signatureViewLayout.getVisibility() == View.VISIBLE) {
            signatureViewLayout.setVisibility(View.GONE);
            if (signed) {
                Bitmap b = signatureDrawView.getBitmap();
                if (b != null && signed) addSignatureButton.setImageBitmap(b);
            }
            return;
        }
        // toggleSoftInput is called only when keyboardHidden says the keyboard is showing, since a
        // toggle would otherwise open it.
        if (!keyboardHidden) {
            keyboardHidden = true;
            InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Leaving returns result 1 with no data and empties both shared queues, so no picture or
        // address is carried into another screen.
        setResult(1);
        ReunificationOperateActivity.selectedFilePaths.clear();
        ReunificationOperateActivity.selectedFileIds.clear();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message 2 checks Constants.mContext before showing either dialog.
        Constants.mContext = this;
        setContentView(R.layout.activity_reunification_release);
        ReunificationOperateActivity.selectedFilePaths.clear();
        ReunificationOperateActivity.selectedFileIds.clear();
        // Order matters here. Views must exist before listeners bind to them and before
        // showSignatureView fills them, and the handler is created before any send can start.
        initViews();
        initHandler();
        bindClickListeners();
        AlertRecord student = (AlertRecord) getIntent().getSerializableExtra("student");
        showSignatureView(student);
    }

    @Override
    protected void onDestroy() {
        // After this, messageHandler stays null until another instance runs initHandler.
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        final View decorView = getWindow().getDecorView();
        // Adds the keyboard listener only once, however many times the screen resumes.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                //计算出可见屏幕的高度
                int displayHight = r.bottom - r.top;
                //获得屏幕整体的高度
                int hight = decorView.getHeight();
                //可见高度占整体高度的比例，低于0.8视为键盘弹出
                double keyboardHeight2 = (double) displayHight / hight;
                // A visible-to-total height ratio of 0.8 or less counts as the keyboard being
                // shown. For example, 1300 visible of 2000 gives 0.65, so keyboardHidden becomes
                // false.
                if (keyboardHeight2 > 0.8) {
                    keyboardHidden = true;
                } else {
                    keyboardHidden = false;
                }
                Logger.log("jdoe", "isHidden=" + keyboardHidden);
            }
        });
        }
        super.onResume();
        // When Constants.isActive is false, the screen finishes right after resuming.
        if (!Constants.isActive) {
            finish();
        }
    }
}
