/*
 * Runs a CameraX capture screen that takes one photo, lets the user review or retake it and
 * returns the saved file's path as the "path" extra with RESULT_OK. onCreate reads options from
 * intent extras, releases the camera held by BusinessMainActivity and sets up views, handler and
 * listeners. The camera is first bound from a layout listener once the preview is measured. A
 * shutter tap runs a countdown of handler messages or calls takePicture. The temp JPEG then passes
 * through CaptureSaveCallback, PostCaptureRunnable and a Glide load listener, which share this
 * activity's package-private fields and leave the final path in destSavePath.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.TorchState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.ListenableFuture;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.TakePicViewfinder;
import com.zallania.jalsatec.activity.main.BaseAppCompatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.AudioDevices;
import com.zallania.zxing.CameraConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import logging.DebugLog;
import logging.Logger;

public class TakePicActivity extends BaseAppCompatActivity {
    private final String TAG = "TakePicActivity";
    PreviewView previewView;
    private long groupId;
    ImageView ivSwitch, ivPreview, ivSwitchFlash;
    /**
     * Shared across instances and mirrors the chosen lens as an AudioDevices id. In the shown code
     * it is read only in log lines; cameraFacingMode drives the actual binding.
     */
    public static int cameraId = AudioDevices.backCameraId;
    ImageCapture imageCapture;
    /**
     * One worker thread runs every capture's save callback; it is shut down in onDestroy.
     */
    private final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();
    RelativeLayout takePicLayout;
    /**
     * Main-thread handler built in initData. Exit paths such as confirm, finishCapture and onStop
     * set it to null, and callers check for null first, so clearing it also stops the countdown
     * from rescheduling itself.
     */
    private Handler handler;
    boolean isTipFileRecord = false , isMusterTakePic = false;
    TakePicViewfinder viewfinderView, scanHeaderViewfinderView;
    Camera camera;
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    CameraConfig cameraConfig;
    /**
     * Intended torch state behind the flash icon; isTorchOn reads the camera's actual state
     * instead.
     */
    boolean flashOn = false;
    boolean activeFlag = false;
    boolean finishingFlag = false;
    long unusedTime = 0;
    boolean loadingFlag = false;
    long lastClickTime = 0;
    /**
     * Path returned on confirm. It is filled by the load listeners or by the kiosk routes of
     * PostCaptureRunnable, and stays empty until a shot has been saved.
     */
    String destSavePath = "";
    /**
     * Replaced with a fresh millisecond-stamped name inside tempFilesDir by every takePicture
     * call.
     */
    String tempPicPath = Constants.getSDPath() + "/JalsaTec/.temp_pic_preview.png";
    /**
     * Defaults to true when the intent omits isNeedEncryptFile. It chooses between FileCrypto
     * encryption and a plain rename in the notice and org load listeners.
     */
    boolean isNeedEncryptFile = true;
    MyMessageDialog messageDialog;
    String viewFinderPicPath = "";//裁剪好的取景框图片
    /**
     * 0 shows no frame, 1 the viewfinder frame and 2 the scan-header frame; 1 and 2 also make
     * PostCaptureRunnable crop the shot. Read from the getCameraDataType extra.
     */
    int cameraDataType = 0;
    String captureTitle = "";
    TextView tvViewfinderTitle, tvCaptureTitle, tvSecondCount;
    /**
     * Seconds of countdown before the shot; 0 takes the picture at once.
     */
    int countDownSeconds = 0;
    boolean isSpecialNotice;
    boolean isKiosk = false;
    /**
     * 0 portrait, 1 landscape, 2 reverse portrait, 3 reverse landscape. 0 and 2 use the portrait
     * layout, every other value the landscape one.
     */
    int screenOrientationType = 0;
    /**
     * Label overrides parsed from the localStrings JSON, in kiosk mode only. An empty string means
     * the built-in resource text is used instead.
     */
    String viewfinderText = "";
    String okText = "";
    String sendText = "";
    String cancelText = "";
    String usePhotoText = "";
    String retakeText = "";
    String cameraErrorText = "";
    String cameraErrorTitleText = "";
    String localStrings = "";
    int cameraFacingMode = CameraSelector.LENS_FACING_BACK;
    /**
     * Set when a countdown starts and cleared by the load listeners or a failed capture; while
     * set, shutter taps with a countdown are ignored. A shot without countdown neither checks nor
     * sets it.
     */
    public boolean capturing = false;
    // 为图片创建单独的临时目录
    String tempFilesDir = FileUtils.getSDPath() + "/JalsaTec/image/tempFiles";

    /**
     * Returns a new bitmap rotated by angle degrees with filtering. The input is not recycled, so
     * the caller ends up holding both.
     */
    private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2="+angle);
        returnBm = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return returnBm;
    }

    /**
     * Like rotateBitmap, but recycles the input afterwards, so the caller must use only the
     * returned bitmap.
     */
    private Bitmap rotateAndRecycle(Bitmap bitmap, int rotation) {
        Bitmap oldBitmap = bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        oldBitmap.recycle();
        oldBitmap = null;

        return bitmap;
    }

    /**
     * The flag is cleared even without a bound camera; enableTorch3 skips the camera call when
     * there is no camera or no flash unit.
     */
    private void disableFlash() {
        flashOn = false;
        if (camera == null) {
            return;
        }
        enableTorch3(false);
    }

    /**
     * With no bound camera the flag is reset at once and stays false, while the caller still
     * changes the icon.
     */
    private void enableFlash() {
        flashOn = true;

        if (camera == null) {
            flashOn = false;
            return;
        }
        enableTorch3(true);
    }

    /**
     * Static accessors that let the package's capture helper classes reach private state of a
     * given activity.
     */
    static long getGroupId(TakePicActivity activity) {
        return activity.groupId;
    }

    static Handler getHandler(TakePicActivity activity) {
        return activity.handler;
    }

    static void setHandler(TakePicActivity activity, Handler handler) {
        activity.handler = handler;
    }

    static void disableFlashFor(TakePicActivity activity) {
        activity.disableFlash();
    }

    /**
     * Must run on the main thread, as it does from onCreate: the Handler binds to the calling
     * thread's looper, and handleMessage touches views.
     */
    public void initData() {
        isSpecialNotice = getIntent().getBooleanExtra("isSpecialNotice", false);
        // Long extra "groupid", 0 when absent; it feeds the notice image folder paths built by the
        // helpers.
        groupId = getIntent().getLongExtra("groupid", 0);
        DebugLog.log("devlog","groupId="+groupId);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 finish, 2 re-enable the switch button, 3 log only, 4 re-enable
                // shutter and switch, 5 camera error dialog, 6 countdown tick.
                final int what = msg.what;
                if(what == 1){
                    activeFlag = false;
                    finishingFlag = false;

                    handler = null;
                    DebugLog.log("TakePicActivity","c");
                    ChatActivity.checkInPending = false;
                    TakePicActivity.this.finish();
                } else if(what == 2){
                    try {
                        if(ivSwitch != null) {
                            ivSwitch.setEnabled(true);
                        }
                    } catch (Exception e) {

                    }
                } else if(what == 3){
                    DebugLog.log("devlog","doInBackground5");
                } else if(what == 4){
                    if (takePicLayout != null) {
                        takePicLayout.setEnabled(true);
                    }
                    if (ivSwitch != null) {
                        ivSwitch.setEnabled(true);
                    }
                } else if (what == 5) {
                    // Shows at most one error dialog: a second message 5 is ignored while one is
                    // showing. The dialog is built on Constants.mContext, which onResume and
                    // onRestart point at this activity.
                    if (messageDialog == null || !messageDialog.isShowing()) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                        String errorTitle = "";
                        if (!cameraErrorText.isEmpty()) {
                            errorTitle = cameraErrorText;
                            builder.setMessage(errorTitle);
                        } else {
                            builder.setMessageRes(R.string.camera_error);
                        }
                        // The OK label prefers the kiosk override and falls back to the resource
                        // string.
                        String okText1 = "";
                        okText1 = getString(R.string.ok);
                        if (!okText.isEmpty()) {
                            okText1 = okText;
                        }
                        builder.setPositiveButton(okText1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog cannot be cancelled, so this button is its only way
                                // out; it finishes the screen.
                                handler = null;
                                ChatActivity.checkInPending = false;
                                TakePicActivity.this.finish();
                            }
                        });
                        if (!cameraErrorTitleText.isEmpty()) {
                            errorTitle = cameraErrorTitleText;
                            builder.setTitle(errorTitle);
                        } else {
                            builder.setTitleRes(R.string.camera_error_title);
                        }
                        builder.setNegativeHidden(true);
                        messageDialog = builder.buildAlertDialog();
                        messageDialog.setCancelable(false);
                        messageDialog.show();
                    }
                } else if (what == 6) {
                    // Each tick carries the seconds left. A positive value is shown and the next
                    // tick, one less, is posted a second later; zero takes the photo. With
                    // countDownSeconds 3 the label reads 3, 2, 1 and the shot fires about three
                    // seconds after the tap.
                    int seconds = msg.getData().getInt("seconds");
                    if (seconds > 0) {
                        tvSecondCount.setText(""+seconds);
                        // The handler is read again because an exit path may have set it to null;
                        // in that case the countdown stops without shooting.
                        if (TakePicActivity.getHandler(TakePicActivity.this) != null) {
                            TakePicActivity.getHandler(TakePicActivity.this).removeMessages(6);
                            Message message = new Message();
                            message.what = 6;
                            message.getData().putInt("seconds", seconds-1);
                            TakePicActivity.getHandler(TakePicActivity.this).sendMessageDelayed(message, 1000);
                        }
                    } else {
                        takePicture();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Reads the live torch state from CameraX instead of the flashOn flag; false when no camera is
     * bound.
     */
    public boolean isTorchOn() {
        if (camera != null) {
            if ((int)camera.getCameraInfo().getTorchState().getValue() == TorchState.ON)
                return true;
        }
        return false;
    }

    /**
     * Builds the preview and still-capture use cases for the given lens and binds them to this
     * activity's lifecycle. Any failure is printed, clears the camera reference and shows the
     * camera error dialog.
     */
    public void bindCamera(int cameraFacingMode, PreviewView previewView) {
        try {
            Preview preview;

            // Preview rotation is 90 on Arc devices and 0 elsewhere; in kiosk mode the current
            // display rotation replaces either.
            if (Constants.isArc) {
                preview = new Preview.Builder().setTargetRotation(Surface.ROTATION_90).build();
            } else {
                preview = new Preview.Builder().setTargetRotation(Surface.ROTATION_0).build();
            }

            // In kiosk mode the preview follows each of the four display rotations exactly.
            if (isKiosk) {
                Logger.log(TAG, "getScreenOrientation()=" + getScreenRotation());
                if (getScreenRotation() == Surface.ROTATION_0) {
                    preview = new Preview.Builder().setTargetRotation(Surface.ROTATION_0).build();
                } else if (getScreenRotation() == Surface.ROTATION_270) {
                    preview = new Preview.Builder().setTargetRotation(Surface.ROTATION_270).build();
                } else if (getScreenRotation() == Surface.ROTATION_180) {
                    preview = new Preview.Builder().setTargetRotation(Surface.ROTATION_180).build();
                } else if (getScreenRotation() == Surface.ROTATION_90) {
                    preview = new Preview.Builder().setTargetRotation(Surface.ROTATION_90).build();
                }
            }
            preview.setSurfaceProvider(previewView.getSurfaceProvider());

            if (cameraConfig == null) cameraConfig = new CameraConfig();
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            int lensFacing = cameraFacingMode;
            // Arc devices always use the front lens, whatever lens is requested.
            if (Constants.isArc) {
                lensFacing = CameraSelector.LENS_FACING_FRONT;
            }
            CameraSelector cameraSelector = cameraConfig
                    .options(new CameraSelector.Builder().requireLensFacing(lensFacing));
            // Unbinding before each rebind leaves only this call's preview and capture bound; on
            // the first bind camera is null and nothing is unbound. get() blocks until the
            // provider future completes.
            if (camera != null) {
                cameraProviderFuture.get().unbindAll();
            }

            DebugLog.log(TAG, "ImageCapture previewH="+previewHeight+" previewH="+previewHeight);
            // Capture resolution follows the measured preview: width by height at rotations 0 and
            // 180, swapped at 90 and 270. A 1080x1920 preview asks for 1080x1920 or 1920x1080;
            // both values are 0 until the layout listener has run.
            if (getScreenRotation() == Surface.ROTATION_0 || getScreenRotation() == Surface.ROTATION_180) {
                imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetResolution(new Size(previewWidth, previewHeight))
                        .build();
            } else {
                imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetResolution(new Size(previewHeight, previewWidth))
                        .build();
            }


            // The display rotation is only logged here; the decisions below use getScreenRotation.
            WindowManager windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowService.getDefaultDisplay();           //得到当前屏幕的rotation
            DebugLog.log("dev","imageCapture rotation="+display.getRotation());
            // Capture rotation is 90 on Arc devices. In kiosk mode it is 180 only when the display
            // is at 180 and 0 for the other three rotations; elsewhere it is always 0. The rotate
            // and crop methods turn the decoded pixels themselves afterwards.
            if (Constants.isArc) {
                imageCapture.setTargetRotation(Surface.ROTATION_90);
            } else {
                if (isKiosk) {
                    if (getScreenRotation() == Surface.ROTATION_0) {
                        imageCapture.setTargetRotation(Surface.ROTATION_0);
                    } else if (getScreenRotation() == Surface.ROTATION_270) {
                        imageCapture.setTargetRotation(Surface.ROTATION_0);
                    } else if (getScreenRotation() == Surface.ROTATION_180) {
                        imageCapture.setTargetRotation(Surface.ROTATION_180);
                    } else if (getScreenRotation() == Surface.ROTATION_90) {
                        imageCapture.setTargetRotation(Surface.ROTATION_0);
                    }
                } else {
                    imageCapture.setTargetRotation(Surface.ROTATION_0);
                }
            }
            if (camera != null) {
                cameraProviderFuture.get().unbindAll();
            }
            // Binding to this lifecycle lets CameraX start and stop the camera together with the
            // activity.
            camera = cameraProviderFuture.get().bindToLifecycle(this, cameraSelector, preview, imageCapture);
        } catch (ExecutionException e) {
            // Both catches react the same way. With camera null, isTorchOn and hasFlashUnit2
            // return false and torch calls do nothing.
            e.printStackTrace();
            camera = null;
            if (handler != null) handler.sendEmptyMessage(5);
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
            if (handler != null) handler.sendEmptyMessage(5);
        }
    }

    /**
     * Flips between back and front lens and rebinds; bindCamera catches its own errors, so this
     * catch is a second guard.
     */
    public void switchCamera() {
        if(cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
            cameraFacingMode = CameraSelector.LENS_FACING_FRONT;
            cameraId = AudioDevices.frontCameraId;
        }else {
            cameraFacingMode = CameraSelector.LENS_FACING_BACK;
            cameraId = AudioDevices.backCameraId;
        }

        try {
            bindCamera(cameraFacingMode, previewView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePicture() {
        //拍照
        DebugLog.log("dev", "takepic1-1 tempPicPath="+tempPicPath);
        tvSecondCount.setVisibility(View.GONE);

        File tempDir = new File(tempFilesDir);
        if (tempDir.exists()) {
            tempDir.mkdirs();
        }

        // Each shot gets a millisecond-stamped name, so earlier temp captures are not overwritten;
        // the parent folder is created below if missing.
        tempPicPath = tempFilesDir + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(tempPicPath);

        // 確保文件不存在
        if (file.exists()) {
            file.delete();
        }

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        DebugLog.log("dev", "takepic1-1 isExits="+file.getParentFile().exists());

        // ImageCapture writes the JPEG to this file and then calls CaptureSaveCallback, which
        // carries the same File so the later steps know where the shot is.
        ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(file).build();
        // One single-thread executor is shared by all shots; the callbacks run on it, not on the
        // main thread.
        imageCapture.takePicture(options, captureExecutor, new CaptureSaveCallback(this, file));
    }

    /**
     * Shrinks the file in place while it exceeds 4 * 1024 * 1024 = 4194304 bytes. Each pass
     * decodes it subsampled, writes a quality-80 JPEG of the same name to the account's temp
     * folder, deletes the source and renames the new file into its place. Any exception, such as a
     * null bitmap, ends the loop and leaves the file as it is at that point.
     */
    public void compressSourceFile(String srcPicPath) {
        File srcPicfile = new File(srcPicPath);
        String fileName = srcPicfile.getName();
        DebugLog.log("devlog","take picture src size="+srcPicfile.length());
        while(srcPicfile.exists() && srcPicfile.length() > 4 * 1024 * 1024) {
            DebugLog.log("devlog","srcPicfile.length="+srcPicfile.length());

            FileOutputStream fos1 = null;
            try {
                String mPersonalRoot2 = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
                if(srcPicfile.exists() ) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 6;	// width，hight设为原来的1/6
                    Bitmap srcBitmap = BitmapFactory.decodeFile(srcPicPath, options);
                    String tempFileName = mPersonalRoot2 + "/" + fileName;
                    File dirFile = new File(mPersonalRoot2);
                    if(!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    fos1 = new FileOutputStream(tempFileName);
                    DebugLog.log("devlog", "srcBitmap==null" + (srcBitmap == null));
                    srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos1);
                    srcPicfile.delete();
                    File tempFile = new File(tempFileName);
                    tempFile.renameTo(srcPicfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if(fos1 != null) {
                    try {
                        fos1.flush();
                        fos1.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void initListener() {
        // Waits for the first layout so the preview has real dimensions, then binds with them and
        // removes itself, so this binding happens once.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewHeight = previewView.getHeight();
                previewWidth = previewView.getWidth();
                Logger.log(TAG, "previewH="+previewHeight+" previewW="+previewWidth);
                bindCamera(cameraFacingMode, previewView);
                previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Toggles by the flashOn flag, not the live torch state, and updates the icon either way.
        ivSwitchFlash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!flashOn) {
                    enableFlash();

                    ivSwitchFlash.setImageResource(R.mipmap.flash_state_open_icon);
                }else {
                    disableFlash();

                    ivSwitchFlash.setImageResource(R.mipmap.flash_state_close_icon);
                }
            }
        });

        ivSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The torch and its icon are set to off before the lens changes, so the flag and
                // icon start from off on the new camera.
                disableFlash();
                ivSwitchFlash.setImageResource(R.mipmap.flash_state_close_icon);

                handleClick(R.id.iv_switch);
            }
        });
        // Every button routes through the synchronized handleClick.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleClick(R.id.tv_left);
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleClick(R.id.tv_right);
            }
        });
        takePicLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleClick(R.id.take_pic_lay);
            }
        });
    }

    /**
     * Label texts must already be loaded, as onCreate reads the kiosk JSON first. The right button
     * starts hidden and only appears in the review state.
     */
    public void initView() {
        tvViewfinderTitle = findViewById(R.id.tv_viewfinder_title);
        if (viewfinderText != null && !viewfinderText.equals("")) {
            tvViewfinderTitle.setVisibility(View.VISIBLE);
            tvViewfinderTitle.setText(viewfinderText);
        } else {
            tvViewfinderTitle.setVisibility(View.GONE);
        }

        tvSecondCount = findViewById(R.id.tv_second_count);
        tvSecondCount.setVisibility(View.GONE);

        tvCaptureTitle = findViewById(R.id.tv_capture_title);
        if (captureTitle != null && !captureTitle.equals("")) {
            tvCaptureTitle.setVisibility(View.VISIBLE);
            tvCaptureTitle.setText(captureTitle);
        }

        viewfinderView = findViewById(R.id.viewfinderView);
        scanHeaderViewfinderView = findViewById(R.id.scanHeaderViewfinderView);

        // Title width limit is 60% of the smaller screen side for the viewfinder frame and 90% for
        // the scan-header frame. A 1080x1920 screen gives 648 or 972 pixels.
        if (cameraDataType == 1) {//显示取景框
            viewfinderView.setVisibility(View.VISIBLE);
            scanHeaderViewfinderView.setVisibility(View.GONE);
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
            int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();//屏幕高度

            tvViewfinderTitle.setMaxWidth((int) (Math.min(width, height) * 0.6));
        } else if (cameraDataType == 2) {//显示扫描头取景框
            viewfinderView.setVisibility(View.GONE);
            scanHeaderViewfinderView.setVisibility(View.VISIBLE);
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();//屏幕宽度
            int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();//屏幕高度

            tvViewfinderTitle.setMaxWidth((int) (Math.min(width, height) * 0.9));
        } else { //不显示取景框
            viewfinderView.setVisibility(View.GONE);
            scanHeaderViewfinderView.setVisibility(View.GONE);
        }

        previewView = findViewById(R.id.previewView);
        ivSwitchFlash = findViewById(R.id.iv_switch_flash);

        tvLeft = findViewById(R.id.tv_left);
        if (cancelText != null && !cancelText.isEmpty()) {
            tvLeft.setText(cancelText);
        }
        tvRight = findViewById(R.id.tv_right);
        tvRight.setVisibility(View.GONE);

        if (usePhotoText != null && !usePhotoText.isEmpty()) {
            tvRight.setText(usePhotoText);
        }
        takePicLayout = (RelativeLayout) findViewById(R.id.take_pic_lay);
        // The right button reads OK for tip-file and muster shots and Send otherwise, each
        // replaceable by a kiosk label; this replaces the usePhoto text set just above.
        if (isTipFileRecord || isMusterTakePic) {
            if(!okText.isEmpty()) {
                tvRight.setText(okText);
            } else {
                tvRight.setText(R.string.ok);
            }
        } else {
            if(!sendText.isEmpty()) {
                tvRight.setText(sendText);
            } else {
                tvRight.setText(R.string.Send);
            }
        }
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        ivPreview = findViewById(R.id.iv_preview);
        ivPreview.setVisibility(View.GONE);

        // Arc devices lose the switch and flash controls, matching bindCamera's fixed front lens.
        if (Constants.isArc) {
            ivSwitch.setVisibility(View.INVISIBLE);
            ivSwitchFlash.setVisibility(View.INVISIBLE);
        }
    }

    int previewHeight = 0;
    int previewWidth = 0;

    /**
     * synchronized makes taps run one at a time on this activity; every view click ends up here.
     */
    public synchronized void handleClick(int id) {
        if (id == R.id.take_pic_lay) {
            // With a countdown, capturing blocks repeat taps until the preview loads, fails to
            // load or the capture fails. The full number is shown now, and the first tick, one
            // less, is posted after a second.
            if (countDownSeconds > 0) {
                if (capturing) return;
                capturing = true;
                tvSecondCount.setVisibility(View.VISIBLE);
                tvSecondCount.setText(""+countDownSeconds);
                if (handler != null) {
                    handler.removeMessages(6);
                    Message message = new Message();
                    message.what = 6;
                    message.getData().putInt("seconds", countDownSeconds-1);
                    handler.sendMessageDelayed(message, 1000);
                }
            } else {
                takePicture();
            }
        } else if (id == R.id.tv_right) {
            DebugLog.log(TAG, "1 destSavePath=" + destSavePath);

            DebugLog.log(TAG, "2");
            // Clearing the handler stops any countdown rescheduling, and disabling the button
            // keeps a second tap from sending another result.
            handler = null;

            tvRight.setEnabled(false);

            // Returns destSavePath, which the load listeners set in the same main-thread callback
            // that makes this button visible.
            Intent intent = new Intent();
            intent.putExtra("path", destSavePath);
            setResult(RESULT_OK, intent);
            DebugLog.log(TAG, "3");
            ChatActivity.checkInPending = false;
            TakePicActivity.this.finish();
            DebugLog.log(TAG, "4");
        } else if (id == R.id.tv_left) {
            // One-second debounce. lastClickTime is shared with the switch button, so a tap on
            // either blocks the other for that second too.
            if (System.currentTimeMillis() - lastClickTime < 1000) return;
            lastClickTime = System.currentTimeMillis();
            // The label decides the action: the cancel text leaves the screen, while anything
            // else, such as the retake label set by the load listeners, restores the live camera.
            if (tvLeft.getText().equals(getString(R.string.cancel)) ||
                    tvLeft.getText().equals(cancelText)) {
                onBackPressed();
            } else {
                // Retake: the torch flag and icon return to off, and the live preview and the
                // frame for cameraDataType reappear. Shutter, switch and the cancel label come
                // back, while the earlier saved file and destSavePath are left as they are.
                flashOn = false;
                ivSwitchFlash.setImageResource(R.mipmap.flash_state_close_icon);
                ivSwitchFlash.setVisibility(View.VISIBLE);
                ivPreview.setVisibility(View.GONE);
                previewView.setVisibility(View.VISIBLE);
                if (cameraDataType == 1) {
                    viewfinderView.setVisibility(View.VISIBLE);
                    scanHeaderViewfinderView.setVisibility(View.GONE);
                } else if (cameraDataType == 2) {
                    viewfinderView.setVisibility(View.GONE);
                    scanHeaderViewfinderView.setVisibility(View.VISIBLE);
                } else {
                    viewfinderView.setVisibility(View.GONE);
                    scanHeaderViewfinderView.setVisibility(View.GONE);
                }

                if (captureTitle != null && !captureTitle.equals("")) {
                    tvCaptureTitle.setVisibility(View.VISIBLE);
                    tvCaptureTitle.setText(captureTitle);
                }
                tvRight.setVisibility(View.GONE);
                if (!cancelText.isEmpty()) {
                    tvLeft.setText(cancelText);
                } else {
                    tvLeft.setText(R.string.cancel);
                }
                takePicLayout.setVisibility(View.VISIBLE);
                takePicLayout.setEnabled(true);
                ivSwitch.setVisibility(View.VISIBLE);
                ivSwitch.setEnabled(true);

                // Arc devices keep switch and flash hidden after a retake as well.
                if (Constants.isArc) {
                    ivSwitch.setVisibility(View.INVISIBLE);
                    ivSwitchFlash.setVisibility(View.INVISIBLE);
                }
            }
        } else if (id == R.id.iv_switch) {
            // The switch button stays disabled during the rebind; message 2 re-enables it after
            // one second if the handler still exists.
            if (System.currentTimeMillis() - lastClickTime < 1000) return;
            lastClickTime = System.currentTimeMillis();
            ivSwitch.setEnabled(false);
            switchCamera();

            if (handler != null) {
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    /**
     * finishCapture runs first, then the default back handling.
     */
    @Override
    public void onBackPressed() {
        finishCapture();
        super.onBackPressed();
    }

    /**
     * Rebinds after the next layout so the new preview size and display rotation reach bindCamera;
     * the listener removes itself after one run.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //相机旋转
        Logger.log(TAG, "onConfigurationChanged");
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewHeight = previewView.getHeight();
                previewWidth = previewView.getWidth();
                Logger.log(TAG, "previewH="+previewHeight+" previewW="+previewWidth);
                bindCamera(cameraFacingMode, previewView);
                previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kiosk mode, the label JSON and the orientation type are read first because the window
        // setup and layout choice below depend on them.
        isKiosk = getIntent().getBooleanExtra("isKiosk", false);
        localStrings = getIntent().getStringExtra("localStrings");
        screenOrientationType = getIntent().getIntExtra("screenOrientationType", 0);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(isKiosk) {
            // 隐藏状态栏和导航栏（沉浸模式）
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
            // Only keys present replace the defaults. On a JSONException, labels read before it
            // keep their values and the rest stay empty.
            if (localStrings != null && !localStrings.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(localStrings);
                    if (jsonObject.has("ok")) okText = jsonObject.getString("ok");
                    if (jsonObject.has("send")) sendText = jsonObject.getString("send");
                    if (jsonObject.has("cancel")) cancelText = jsonObject.getString("cancel");
                    if (jsonObject.has("retake")) retakeText = jsonObject.getString("retake");
                    if (jsonObject.has("cameraError")) cameraErrorText = jsonObject.getString("cameraError");
                    if (jsonObject.has("cameraErrorTitle")) cameraErrorTitleText = jsonObject.getString("cameraErrorTitle");
                    if (jsonObject.has("title")) captureTitle = jsonObject.getString("title");
                    if (jsonObject.has("viewfinderText")) viewfinderText = jsonObject.getString("viewfinderText");
                    if (jsonObject.has("usePhoto")) usePhotoText = jsonObject.getString("usePhoto");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (screenOrientationType == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenOrientationType == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screenOrientationType == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (screenOrientationType == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        // The layout matches the requested orientation: types 0 and 2 use activity_take_pic, and
        // every other value the landscape layout.
        if (screenOrientationType == 0 || screenOrientationType == 2) {
            setContentView(R.layout.activity_take_pic);
        } else {
            setContentView(R.layout.activity_take_pic_landscape);
        }
        isTipFileRecord = getIntent().getBooleanExtra("isTipFileRecord", false);
        isMusterTakePic = getIntent().getBooleanExtra("isMusterTakePic", false);
        // Encryption defaults to on; the viewfinder type and countdown default to 0.
        isNeedEncryptFile = getIntent().getBooleanExtra("isNeedEncryptFile", true);
        cameraDataType = getIntent().getIntExtra("getCameraDataType", 0);
        countDownSeconds = getIntent().getIntExtra("countDownSeconds", 0);
        // cameraMode 0, or a missing extra, selects the back lens; any other value selects the
        // front lens.
        int defaultCameraMode = getIntent().getIntExtra("cameraMode", 0);
        if (defaultCameraMode == 0) {
            cameraId = AudioDevices.backCameraId;
            cameraFacingMode = CameraSelector.LENS_FACING_BACK;
        } else {
            cameraId = AudioDevices.frontCameraId;
            cameraFacingMode = CameraSelector.LENS_FACING_FRONT;
        }
        //释放BusinessMainActivity中仍打开的相机
        try {
            // Closes the camera that BusinessMainActivity opened through the old
            // android.hardware.Camera API, with flash off, so CameraX can open the device. If
            // setting the parameters fails, the camera is still released.
            if(BusinessMainActivity.camera != null){
                android.hardware.Camera.Parameters mParameters = BusinessMainActivity.camera
                        .getParameters();
                mParameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                BusinessMainActivity.camera.setParameters(mParameters);
                BusinessMainActivity.camera.release();
                BusinessMainActivity.camera = null;
                BusinessMainActivity.isFlashOn = false;
            }
        } catch (Exception e) {
            BusinessMainActivity.releaseCamera();
        }
        // Order matters: initView finds the views that initListener attaches to and that the
        // handler from initData later updates.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Deletes the whole temp folder, including captures never moved out of it, then shuts the
        // capture executor down so its thread ends once queued work is done.
        File dirFile = new File(tempFilesDir);
        if (dirFile.exists()) {
            FileUtils.deleteFileDirSafelyDeleteDir(dirFile);
        }
        captureExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Points Constants.mContext back at this activity; the error dialog is built from it.
        Constants.mContext = this;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // On Chromebooks the switch and flash controls are hidden on every resume.
        if (Constants.isChromeBook) {
            ivSwitch.setVisibility(View.GONE);
            ivSwitchFlash.setVisibility(View.GONE);
        }
        Constants.mContext = this;

        // Kiosk mode reapplies the requested orientation on each resume.
        if(isKiosk) {
            if (screenOrientationType == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (screenOrientationType == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientationType == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (screenOrientationType == 3) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
        super.onResume();
        // If the app is marked inactive, the screen closes at once.
        if(!Constants.isActive){
            DebugLog.log(TAG,"a");
            TakePicActivity.this.finish();
        }
    }

    /**
     * Any stop, such as the app going to the background, finishes the screen, so no capture
     * session survives a stop.
     */
    @Override
    protected void onStop() {
        handler = null;
        DebugLog.log(TAG,"d");
        activeFlag = false;
        finishingFlag = false;
        ChatActivity.checkInPending = false;
        TakePicActivity.this.finish();
        super.onStop();
    }

    TextView tvLeft;
    TextView tvRight;

    /**
     * Common exit: drops the handler so later null-checked posts do nothing, clears the check-in
     * flag and finishes without setting a result itself.
     */
    public void finishCapture() {
        activeFlag = false;
        finishingFlag = false;

        handler = null;
        DebugLog.log(TAG,"b");
        ChatActivity.checkInPending = false;
        TakePicActivity.this.finish();
    }

    /**
     * false when no camera is bound.
     */
    public boolean hasFlashUnit2() {
        return camera != null ? camera.getCameraInfo().hasFlashUnit() : false;
    }

    /**
     * Does nothing without a bound camera or a flash unit, so flash toggles on such cameras change
     * only the flag and icon.
     */
    public void enableTorch3(boolean torchOn) {
        if(camera == null || !hasFlashUnit2()) {
            return;
        }
        camera.getCameraControl().enableTorch(torchOn);
    }

    /**
     * Decodes the image at a sample size chosen by how many times larger it is than the content
     * area; the ratios use integer division. On a 1080x1920 area, a 4000x3000 file gives ratios 3
     * and 1 and decodes at full size. A 12000x9000 file gives 11 and 4, above 10, so
     * computeSampleSize decides.
     */
    public Bitmap decodeScaledBitmap(String path) {
        Rect rect = new Rect();
        TakePicActivity.this.getWindow()
                .findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(rect);
        int realwidth = rect.width();
        int realheight = rect.height();
        float maxScal = 5.0f;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        try {
            BitmapFactory.Options options0 = new BitmapFactory.Options();
            options0.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options0);	// 此时返回bitmap为null

            int srcwidth = options0.outWidth;
            int srcheight = options0.outHeight;

            float scalX = srcwidth / realwidth;
            float scalY = srcheight / realheight;
            maxScal = scalX > scalY ? scalX : scalY;
            int minSideLength = Math.min(realwidth*3, realheight*3);
            int maxNumOfPixels = realwidth * realheight;
            // For the 12000x9000 case, minSideLength 3240 and maxNumOfPixels 2073600 give a lower
            // bound of ceil(sqrt(52.08)) = 8 and an upper bound of min(3, 2) = 2. So 8 is
            // returned, already a power of two.
            int sampleSize = computeSampleSize(srcwidth, srcheight,
                    minSideLength, maxNumOfPixels);
            // Both ratios below 1, or a larger ratio of at most 5, keep full resolution.
            if(scalX < 1.0f && scalY < 1.0f) {
                options.inSampleSize = 1;
                DebugLog.log("devlog","minSideLength1="+minSideLength+"maxScal="+maxScal);
            } else if(maxScal <= 5.0f) {
                options.inSampleSize = 1;
                DebugLog.log("devlog","minSideLength3="+Math.min((int)(realwidth*maxScal), (int)(realheight*maxScal))+"maxScal="+maxScal);
            } else {
                // Between ratios 5 and 10 fixed steps apply: up to 6 gives 2, up to 8 gives 3, up
                // to 10 gives 4.
                if(maxScal <= 6.0f) {
                    options.inSampleSize = 2;
                } else if(maxScal <= 8.0f) {
                    options.inSampleSize = 3;
                } else if(maxScal <= 10.0f) {
                    options.inSampleSize = 4;
                } else {
                    options.inSampleSize = sampleSize;
                }
                DebugLog.log("devlog","minSideLength2="+Math.min(realwidth*3, realheight*3)+"maxScal="+maxScal);
            }

            DebugLog.log("devlog","options.inSampleSize="+options.inSampleSize+"realwidth="+srcwidth+"realheight="+srcheight);
            options.inJustDecodeBounds = false;
        } catch (Exception e) {
            // Any failure, including a zero-sized content area in the integer division, falls back
            // to sample size 9.
            options.inSampleSize = 9;
            options.inJustDecodeBounds = false;
        }

        Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
        return srcBitmap;
    }

    /**
     * Decodes the capture and rotates it by an angle chosen from display rotation, lens facing and
     * whether the bitmap is wider or taller. It writes the result as a quality-100 JPEG to
     * myImage/<millis>.jpg and returns that path. Square bitmaps are never rotated; at rotation 0
     * with the back lens, a 4000x3000 capture turns 90 degrees to 3000x4000.
     */
    public String rotateAndSaveImage(String sourceFilePath) {
        String result = sourceFilePath;
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String strDate = format.format(date);
        String destFilePath = Constants.getSDPath() + "/JalsaTec/myImage/" + System.currentTimeMillis() + ".jpg";
        Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceFilePath);
        DebugLog.log("TakePicActivity", "src1 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight()+
                " isFrontCameraId="+(cameraId==AudioDevices.frontCameraId)+" cameraId="+cameraId);
        // Rotation 0: only wider-than-tall bitmaps turn, 90 for the back lens and -90 for front or
        // any other facing.
        if (getScreenRotation() == Surface.ROTATION_0) {
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                    }
                }
            } else {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            }
        } else if (getScreenRotation() == Surface.ROTATION_270) {
            // Rotation 270: taller bitmaps turn 90 for the back lens and -90 otherwise; wider ones
            // always turn 180.
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                } else if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(180, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(180, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                    }
                } else if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(180, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(180, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                } else if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(180, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(180, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            }
        } else if (getScreenRotation() == Surface.ROTATION_180) {
            // Rotation 180: wider bitmaps turn 90 for the front lens and -90 otherwise.
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            } else {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            }
        } else if (getScreenRotation() == Surface.ROTATION_90) {
            // Rotation 90: taller bitmaps turn 90 for the front lens and -90 otherwise.
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            } else {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            }
        }
        DebugLog.log("TakePicActivity", "bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
        // The folder is created before writing; the method returns the new path even if opening
        // the file failed.
        new File(Constants.getSDPath()+"/JalsaTec/myImage/").mkdirs();
        FileOutputStream fos1 = null;

        try {
            fos1 = new FileOutputStream(destFilePath);
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                fos1.flush();
                fos1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        result = destFilePath;

        return result;
    }

    /**
     * Returns the default display's Surface.ROTATION_* value, or 0 when the window service is
     * missing.
     */
    public int getScreenRotation() {
        WindowManager windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowService != null)
            return windowService.getDefaultDisplay().getRotation();
        return 0;
    }

    /**
     * Applies the same decode and rotation as rotateAndSaveImage, then crops a centred box
     * matching the on-screen frame and saves it as a quality-100 JPEG under myImage, returning its
     * path. Type 1 cuts a box 60% of the reference side wide and 58% of that high; other types cut
     * a square of 95%. The reference side is the width at rotations 0 and 180 and the height
     * otherwise.
     */
    public String cropAndSaveViewfinderImage(String sourceFilePath, int dataType) {
        String result = sourceFilePath;
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String strDate = format.format(date);
        String destFilePath = Constants.getSDPath() + "/JalsaTec/myImage/" + System.currentTimeMillis() + ".jpg";
        Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceFilePath);
        DebugLog.log("TakePicActivity", "src1 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight()+
                " isFrontCameraId="+(cameraId==AudioDevices.frontCameraId)+" cameraId="+cameraId);
        if (getScreenRotation() == Surface.ROTATION_0) {
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                    }
                }
            } else {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            }
        } else if (getScreenRotation() == Surface.ROTATION_270) {
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                } else if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(180, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(180, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                    }
                } else if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(180, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(180, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                } else if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(180, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(180, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            }
        } else if (getScreenRotation() == Surface.ROTATION_180) {
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            } else {
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            }
        } else if (getScreenRotation() == Surface.ROTATION_90) {
            if (cameraFacingMode == CameraSelector.LENS_FACING_FRONT) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(90, sourceBitmap);
                        if (sourceBitmap != null) {
                            DebugLog.log("TakePicActivity", "src2 bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
                        }
                    }
                }
            } else if (cameraFacingMode == CameraSelector.LENS_FACING_BACK) {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            } else {
                if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                    if (rotateBitmap(-90, sourceBitmap) != null) {
                        sourceBitmap = rotateBitmap(-90, sourceBitmap);
                    }
                }
            }
        }
        DebugLog.log("TakePicActivity", "bitmap.getWid=" + sourceBitmap.getWidth() + " bitmap.getHei=" + sourceBitmap.getHeight());
        try {
            Bitmap resizeBmp = null;
            // At rotation 0, type 1 on 3000x4000 cuts 1800x1044 at x 600, y 2000 - 522 = 1478;
            // type 2 cuts 2850x2850 at x 75, y 575. The frame title's maximum width is also
            // resized from the bitmap.
            if (getScreenRotation() == Surface.ROTATION_0 || getScreenRotation() == Surface.ROTATION_180) {
                if (dataType == 1) {
                    int bitmapSourceWidth = sourceBitmap.getWidth();
                    int bitmapSourceHeight = sourceBitmap.getHeight();
                    int bmpWidth = (int) (bitmapSourceWidth * 0.6);
                    int bmpHeight = (int) (bmpWidth * 0.58);
                    resizeBmp = Bitmap.createBitmap(sourceBitmap, (bitmapSourceWidth-bmpWidth)/2, bitmapSourceHeight/2 - bmpHeight/2, bmpWidth, bmpHeight);

                    tvViewfinderTitle.setMaxWidth((int) (Math.min(bitmapSourceWidth, bitmapSourceHeight) * 0.6));
                } else {
                    int bitmapSourceWidth = sourceBitmap.getWidth();
                    int bitmapSourceHeight = sourceBitmap.getHeight();
                    int bmpWidth = (int) (bitmapSourceWidth * 0.95);
                    int bmpHeight = bmpWidth;
                    resizeBmp = Bitmap.createBitmap(sourceBitmap, (bitmapSourceWidth-bmpWidth)/2, bitmapSourceHeight/2 - bmpHeight/2,
                            bmpWidth, bmpHeight);

                    tvViewfinderTitle.setMaxWidth((int) (Math.min(bitmapSourceWidth, bitmapSourceHeight) * 0.95));
                }
            } else {
                // At rotations 90 and 270 the box is sized from the height: type 1 on 4000x3000
                // cuts 1800x1044 at x 1100, y 978.
                if (dataType == 1) {
                    int bitmapSourceWidth = sourceBitmap.getWidth();
                    int bitmapSourceHeight = sourceBitmap.getHeight();
                    int bmpWidth = (int) (bitmapSourceHeight * 0.6);
                    int bmpHeight = (int) (bmpWidth * 0.58);
                    resizeBmp = Bitmap.createBitmap(sourceBitmap, (bitmapSourceWidth-bmpWidth)/2, bitmapSourceHeight/2 - bmpHeight/2, bmpWidth, bmpHeight);

                    tvViewfinderTitle.setMaxWidth((int) (Math.min(bitmapSourceWidth, bitmapSourceHeight) * 0.6));
                } else {
                    int bitmapSourceWidth = sourceBitmap.getWidth();
                    int bitmapSourceHeight = sourceBitmap.getHeight();
                    int bmpWidth = (int) (bitmapSourceHeight * 0.95);
                    int bmpHeight = bmpWidth;
                    resizeBmp = Bitmap.createBitmap(sourceBitmap, (bitmapSourceWidth-bmpWidth)/2, bitmapSourceHeight/2 - bmpHeight/2,
                            bmpWidth, bmpHeight);

                    tvViewfinderTitle.setMaxWidth((int) (Math.min(bitmapSourceWidth, bitmapSourceHeight) * 0.95));
                }
            }

            sourceBitmap = resizeBmp;
        } catch (Exception e) {
            // If the crop throws, for example because the box falls outside the bitmap, the
            // rotated but uncropped image is saved instead.
            DebugLog.log(TAG, "getViewFinderPic error="+e.toString());
            e.printStackTrace();
        }
        // Writes whatever sourceBitmap now holds, cropped or not, and returns destFilePath either
        // way.
        new File(Constants.getSDPath()+"/JalsaTec/myImage/").mkdirs();
        FileOutputStream fos1 = null;

        try {
            fos1 = new FileOutputStream(destFilePath);
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                fos1.flush();
                fos1.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        result = destFilePath;

        return result;
    }

    /**
     * A 4000x3000 image with a 1000x1000 target gives rounded ratios 3 for height and 4 for width,
     * so 3; an image within the target both ways returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // 取两个方向缩放比例中较小的一个
            inSampleSize = Math.min(halfHeight, halfWidth);
        }

        return inSampleSize;
    }

    /**
     * Rounds the raw estimate up: values up to 8 go to the next power of two (3 becomes 4, 5
     * becomes 8), and larger ones to the next multiple of 8 (9 becomes 16).
     */
    public static int computeSampleSize(int width, int height,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSizeRaw(width, height, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * -1 disables a bound. lowerBound comes from the pixel budget, ceil(sqrt(w*h/maxNumOfPixels));
     * upperBound comes from the shortest side, min(floor(w/minSide), floor(h/minSide)), or 128
     * when unbounded.
     */
    private static int computeSampleSizeRaw(int width, int height,
                                            int minSideLength, int maxNumOfPixels) {
        double w = width;
        double h = height;
        int lowerBound = (maxNumOfPixels == -1) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both bounds given and overlapping, the side-based upper bound is returned.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
