/*
 * Lets the user search a name in ReunificationStudentDb, choose a student, add up to three camera
 * photos and a drawn guardian signature, and send a release request for that student. Typing, the
 * search button and each resume query the store and refill searchResults for the adapter. Tapping
 * a result calls showSignatureView, which empties the shared photo lists and fills the student
 * panel. Release runs a chain: uploadFirstPicture asks the server for an upload address, the reply
 * arrives as message 10 on the static messageHandler, FileUploader sends the first pending file,
 * and on success the next file goes up or submitSignature runs. Pending paths and finished
 * download addresses live in ReunificationOperateActivity's static selectedFilePaths and
 * selectedFileIds, so their order and contents are shared with that screen.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.MyView.SignatureDrawView;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.adapter.ReunificationSearchStudentAdapter;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.support.FileUploader;

import api.HttpCallback;
import app.file.FileCrypto;
import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every entry point (list tap, photo slots, release, back) works on views bound once in findViews.
 * Much of the upload state sits in static fields of ReunificationOperateActivity rather than here,
 * so leaving this screen does not reset it; showSignatureView and the close paths clear it
 * explicitly.
 */
public class ReunificationSearchStudentActivity extends BaseActivity {
    View picView;
    View picView1, picView2, picView3;
    View mainSignatureView;
    ImageView studentIcon;
    TextView stuNameText;
    TextView stuIdText, stuSchoolText, stuGradeText;
    SignatureDrawView signatureView;
    ImageView clearSignatureButton;
    ImageView signatureZoomButton;
    TextView releaseText;
    ImageView closeSignatureButton;
    View studentView;
    ImageView signatureDeleteButton;
    View signatureBottomView;
    ImageView addSignatureButton;
    View signatureLayout;
    /**
     * Three photo slots filled left to right from selectedFilePaths. Slot n shows photo n-1. The
     * first empty slot shows the upload icon and acts as an add button, and the slots after it are
     * invisible.
     */
    ImageView picImage1, picImage2, picImage3;
    /**
     * A delete button is visible only while its slot holds a photo, so its click handler can
     * assume the matching index exists in selectedFilePaths.
     */
    ImageView deletePic1Button, deletePic2Button, deletePic3Button;
    TextView titleText;
    ImageView backButton;
    ListView searchListView;
    ReunificationSearchStudentAdapter searchAdapter;
    EditText searchEdit;
    ImageView searchButton;
    TextView errorInfoText;
    /**
     * Updated by the global layout listener added in onResume. onBackPressed reads it to decide
     * whether to toggle the soft keyboard closed before leaving. It starts true, which matches a
     * closed keyboard.
     */
    boolean keyboardHidden = true;
    /**
     * Guards onResume so the layout listener is registered once; without it every resume would
     * stack another listener on the same decor view.
     */
    boolean layoutListenerAdded = false;

    /**
     * Shared with the adapter at construction. Every search refills it in place with clear and
     * addAll, then calls notifyDataSetChanged, instead of assigning a new list.
     */
    List<AlertRecord> searchResults = new ArrayList<AlertRecord>();
    int searchLimit = 100;

    /**
     * Public and static so other classes can post result codes to this screen. It is null before
     * initAdapterAndHandler runs, and onDestroy sets it back to null.
     */
    public static Handler messageHandler;

    HttpAPIUtils httpApiUtils;
    /**
     * The student whose panel is open; set in showSignatureView and read by the release request,
     * by message 7 and by the photo callback to tell whether a reply still matches.
     */
    AlertRecord selectedStudent;

    /**
     * Created lazily on first use and reused afterwards. It is cancelable and closes on outside
     * touch, and the upload callbacks treat a dialog that is no longer showing as the signal to
     * stop the chain.
     */
    ContentDialog loadingDialog;
    /**
     * One instance is kept for each message-5 dialog so a repeated message shows nothing while
     * that dialog is still open.
     */
    MyMessageDialog closeDialog;
    MyMessageDialog mismatchDialog;
    /**
     * Copied from ReunificationOperateActivity.currentTab when the screen starts. Message 5
     * compares it with the user's building id, and getStudentParents and the adapter also receive
     * it.
     */
    int classId;
    /**
     * Set and cleared by the signature view's listener; release does nothing while it is false,
     * and the preview on addSignatureButton is shown only when it is true.
     */
    boolean hasSignature = false;
    /** Whether the drawing has gone up as a photo (its address is the last one kept). */
    boolean signatureUploaded = false;
    /**
     * Request code matched in onActivityResult to accept a photo path from TakePicActivity;
     * permissionRequestCode is passed to the camera permission check.
     */
    final int cameraRequestCode = 3;
    final int permissionRequestCode = 4;

    /**
     * The order matters: Constants.mContext is set first, findViews must run before
     * initAdapterAndHandler (which uses titleText and searchListView), and bindClickListeners
     * needs every view to be bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext=this;
        setContentView(R.layout.activity_search_student);

        findViews();
        initAdapterAndHandler();
        bindClickListeners();
    }

    /**
     * Redraws all three slots from the size of selectedFilePaths (0 to 3). A size above three
     * matches no branch, and the slots are left as they were. Each thumbnail is read again from
     * disk on every call.
     */
    public void refreshPicViews() {
        // Empty list: slot 1 is the add button, and slots 2 and 3 are hidden with no delete
        // buttons.
        if (ReunificationOperateActivity.selectedFilePaths.size() == 0) {
            picImage1.setVisibility(View.VISIBLE);
            picImage1.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.GONE);
            picImage2.setVisibility(View.INVISIBLE);
            deletePic2Button.setVisibility(View.GONE);
            picImage3.setVisibility(View.INVISIBLE);
            deletePic3Button.setVisibility(View.GONE);
        } else if (ReunificationOperateActivity.selectedFilePaths.size() == 1) {
            // One photo: slot 1 first gets the upload icon, which the thumbnail then replaces. If
            // decoding fails the icon stays while the delete button is visible.
            picImage1.setVisibility(View.VISIBLE);
            picImage1.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.VISIBLE);

            // 显示缩略图
            File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
            // A fresh GetFileImageView is used per slot, and each slot repeats the same decode,
            // round and rotate steps.
            GetFileImageView getFileImageView = new GetFileImageView();
            Bitmap bitmap = null;
            int rotate = 0;
            // Encrypted photos cannot be decoded directly, so a plain copy is written to the
            // account's temp folder and read from there.
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    // The temp name is the fixed prefix plus the source file name, so a given
                    // photo always maps to the same preview file, for example
                    // ".temp_small_preview" followed by "IMG_1.jpg".
                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
                            "/temp/.temp_small_preview" + file.getName();
                    File tempFile = new File(tempPath);
                    // An existing preview file is reused without decrypting again, so later
                    // redraws cost only a decode.
                    if (!tempFile.exists()) {
                        FileCrypto.decryptFile(file,tempFile);
                    }
                    // The EXIF orientation is read from the decrypted copy, because the tag sits
                    // in the plain image data.
                    rotate = getExifRotation(tempFile.getAbsolutePath());
                    // Encrypted previews are decoded at 100dp square, and plain files use the
                    // tip_report_multimedia_icon dimensions.
                    bitmap = getFileImageView.getImageThumbnail(tempFile.getAbsolutePath(),
                            dipToPx(this, 100), dipToPx(this, 100));
                } catch (Exception e) {
                    Logger.debug("harper", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            }else {
                rotate = getExifRotation(file.getAbsolutePath());
                bitmap = getFileImageView.getImageThumbnail(file.getAbsolutePath(),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            // Corners are rounded before rotation; rotateBitmap recycles the rounded bitmap when
            // it makes a new one, so only the returned bitmap may be used.
            if (null != bitmap) {
                bitmap = roundCornerBitmap(bitmap);
            }
            if (null != bitmap) {
                if (rotate != 0) {
                    bitmap = rotateBitmap(bitmap, rotate);
                }
                picImage1.setImageBitmap(bitmap);
            }

            // With one photo, slot 2 becomes the add button and slot 3 stays hidden.
            picImage2.setVisibility(View.VISIBLE);
            picImage2.setImageResource(R.mipmap.upload_pic_icon);
            deletePic2Button.setVisibility(View.GONE);
            picImage3.setVisibility(View.INVISIBLE);
            deletePic3Button.setVisibility(View.GONE);
        } else if (ReunificationOperateActivity.selectedFilePaths.size() == 2) {
            // Two photos: slots 1 and 2 get thumbnails in the same way, and slot 3 becomes the add
            // button.
            picImage1.setVisibility(View.VISIBLE);
            picImage1.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.VISIBLE);

            // 显示缩略图
            File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
            GetFileImageView getFileImageView = new GetFileImageView();
            Bitmap bitmap = null;
            int rotate = 0;
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
                            "/temp/.temp_small_preview" + file.getName();
                    File tempFile = new File(tempPath);
                    if (!tempFile.exists()) {
                        FileCrypto.decryptFile(file,tempFile);
                    }
                    rotate = getExifRotation(tempFile.getAbsolutePath());
                    bitmap = getFileImageView.getImageThumbnail(tempFile.getAbsolutePath(),
                            dipToPx(this, 100), dipToPx(this, 100));
                } catch (Exception e) {
                    Logger.debug("harper", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            }else {
                rotate = getExifRotation(file.getAbsolutePath());
                bitmap = getFileImageView.getImageThumbnail(file.getAbsolutePath(),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            if (null != bitmap) {
                bitmap = roundCornerBitmap(bitmap);
            }
            if (null != bitmap) {
                if (rotate != 0) {
                    bitmap = rotateBitmap(bitmap, rotate);
                }
                picImage1.setImageBitmap(bitmap);
            }
            // Slot 2 gets no placeholder icon here; it keeps its previous image until the
            // thumbnail below replaces it.
            picImage2.setVisibility(View.VISIBLE);
            deletePic2Button.setVisibility(View.VISIBLE);

            // 显示缩略图
            File file2 = new File(ReunificationOperateActivity.selectedFilePaths.get(1));
            GetFileImageView getFileImageView2 = new GetFileImageView();
            Bitmap bitmap2 = null;
            int rotate2 = 0;
            if (FileCrypto.isEncryptedFile(file2)) {
                try {
                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
                            "/temp/.temp_small_preview" + file2.getName();
                    File tempFile = new File(tempPath);
                    if (!tempFile.exists()) {
                        FileCrypto.decryptFile(file2,tempFile);
                    }
                    rotate2 = getExifRotation(tempFile.getAbsolutePath());
                    bitmap2 = getFileImageView2.getImageThumbnail(tempFile.getAbsolutePath(),
                            dipToPx(this, 100), dipToPx(this, 100));
                } catch (Exception e) {
                    Logger.debug("harper", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            }else {
                rotate2 = getExifRotation(file2.getAbsolutePath());
                bitmap2 = getFileImageView2.getImageThumbnail(file2.getAbsolutePath(),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            if (null != bitmap2) {
                bitmap2 = roundCornerBitmap(bitmap2);
            }
            if (null != bitmap2) {
                if (rotate2 != 0) {
                    bitmap2 = rotateBitmap(bitmap2, rotate2);
                }
                picImage2.setImageBitmap(bitmap2);
            }

            // Slot 3 is the next free position, so it shows the upload icon with no delete button.
            picImage3.setVisibility(View.VISIBLE);
            picImage3.setImageResource(R.mipmap.upload_pic_icon);
            deletePic3Button.setVisibility(View.GONE);
        } else if (ReunificationOperateActivity.selectedFilePaths.size() == 3) {
            // Three photos: every slot shows a thumbnail with a delete button, and no add button
            // remains, so the camera cannot be opened from a slot.
            picImage1.setVisibility(View.VISIBLE);
            picImage1.setImageResource(R.mipmap.upload_pic_icon);
            deletePic1Button.setVisibility(View.VISIBLE);
            // 显示缩略图
            File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
            GetFileImageView getFileImageView = new GetFileImageView();
            Bitmap bitmap = null;
            int rotate = 0;
            if (FileCrypto.isEncryptedFile(file)) {
                try {
                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
                            "/temp/.temp_small_preview" + file.getName();
                    File tempFile = new File(tempPath);
                    if (!tempFile.exists()) {
                        FileCrypto.decryptFile(file,tempFile);
                    }
                    rotate = getExifRotation(tempFile.getAbsolutePath());
                    bitmap = getFileImageView.getImageThumbnail(tempFile.getAbsolutePath(),
                            dipToPx(this, 100), dipToPx(this, 100));
                } catch (Exception e) {
                    Logger.debug("harper", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            }else {
                rotate = getExifRotation(file.getAbsolutePath());
                bitmap = getFileImageView.getImageThumbnail(file.getAbsolutePath(),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            if (null != bitmap) {
                bitmap = roundCornerBitmap(bitmap);
            }
            if (null != bitmap) {
                if (rotate != 0) {
                    bitmap = rotateBitmap(bitmap, rotate);
                }
                picImage1.setImageBitmap(bitmap);
            }
            picImage2.setVisibility(View.VISIBLE);
            deletePic2Button.setVisibility(View.VISIBLE);
            // 显示缩略图
            File file2 = new File(ReunificationOperateActivity.selectedFilePaths.get(1));
            GetFileImageView getFileImageView2 = new GetFileImageView();
            Bitmap bitmap2 = null;
            int rotate2 = 0;
            if (FileCrypto.isEncryptedFile(file2)) {
                try {
                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
                            "/temp/.temp_small_preview" + file2.getName();
                    File tempFile = new File(tempPath);
                    if (!tempFile.exists()) {
                        FileCrypto.decryptFile(file2,tempFile);
                    }
                    rotate2 = getExifRotation(tempFile.getAbsolutePath());
                    bitmap2 = getFileImageView2.getImageThumbnail(tempFile.getAbsolutePath(),
                            dipToPx(this, 100), dipToPx(this, 100));
                } catch (Exception e) {
                    Logger.debug("harper", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            }else {
                rotate2 = getExifRotation(file2.getAbsolutePath());
                bitmap2 = getFileImageView2.getImageThumbnail(file2.getAbsolutePath(),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            if (null != bitmap2) {
                bitmap2 = roundCornerBitmap(bitmap2);
            }
            if (null != bitmap2) {
                if (rotate2 != 0) {
                    bitmap2 = rotateBitmap(bitmap2, rotate2);
                }
                picImage2.setImageBitmap(bitmap2);
            }
            picImage3.setVisibility(View.VISIBLE);
            deletePic3Button.setVisibility(View.VISIBLE);

            // 显示缩略图
            File file3 = new File(ReunificationOperateActivity.selectedFilePaths.get(2));
            GetFileImageView getFileImageView3 = new GetFileImageView();
            Bitmap bitmap3 = null;
            int rotate3 = 0;
            if (FileCrypto.isEncryptedFile(file3)) {
                try{
                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
                            "/temp/.temp_small_preview" + file3.getName();
                    File tempFile = new File(tempPath);
                    if (!tempFile.exists()) {
                        FileCrypto.decryptFile(file3,tempFile);
                    }
                    rotate3 = getExifRotation(tempFile.getAbsolutePath());
                    bitmap3 = getFileImageView3.getImageThumbnail(tempFile.getAbsolutePath(),
                            dipToPx(this, 100), dipToPx(this, 100));
                }catch (Exception e) {
                    Logger.debug("harper", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            }else {
                rotate3 = getExifRotation(file3.getAbsolutePath());
                bitmap3 = getFileImageView3.getImageThumbnail(file3.getAbsolutePath(),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            if (null != bitmap3) {
                bitmap3 = roundCornerBitmap(bitmap3);
            }
            if (null != bitmap3) {
                if (rotate3 != 0) {
                    bitmap3 = rotateBitmap(bitmap3, rotate3);
                }
                picImage3.setImageBitmap(bitmap3);
            }
        }
    }

    /**
     * Binds every view, hides the signature panel and the "no result" text, and sizes the photo
     * slots from the screen width before any of them is shown.
     */
    public void findViews() {
        mainSignatureView = findViewById(R.id.main_signature_view);
        // The signature panel starts hidden; showSignatureView makes it visible when a search
        // result is tapped.
        mainSignatureView.setVisibility(View.GONE);
        studentIcon = (ImageView) findViewById(R.id.iv_student_icon);
        stuNameText = (TextView) findViewById(R.id.tv_stu_name);
        stuIdText = (TextView) findViewById(R.id.tv_stu_id);
        stuSchoolText = (TextView) findViewById(R.id.tv_stu_school);
        stuGradeText = (TextView) findViewById(R.id.tv_stu_grade);
        signatureView = (SignatureDrawView) findViewById(R.id.signature_view);
        clearSignatureButton = (ImageView) findViewById(R.id.iv_signature_delete);
        signatureZoomButton = (ImageView) findViewById(R.id.iv_signature_zoom);
        releaseText = (TextView) findViewById(R.id.tv_release);
        closeSignatureButton = (ImageView) findViewById(R.id.iv_close_signature);
        studentView = findViewById(R.id.student_view);
        signatureDeleteButton = (ImageView) findViewById(R.id.iv_signature_btn_delete);
        signatureBottomView = findViewById(R.id.signature_botton_view);
        addSignatureButton = (ImageView) findViewById(R.id.iv_add_signature);
        signatureLayout = findViewById(R.id.signature_view_layout);

        picView = findViewById(R.id.pic_view);
        picImage1 = (ImageView) findViewById(R.id.iv_pic1);
        picImage2 = (ImageView) findViewById(R.id.iv_pic2);
        picImage3 = (ImageView) findViewById(R.id.iv_pic3);
        deletePic1Button = (ImageView) findViewById(R.id.iv_delete_pic1);
        deletePic2Button = (ImageView) findViewById(R.id.iv_delete_pic2);
        deletePic3Button = (ImageView) findViewById(R.id.iv_delete_pic3);
        picView1 = findViewById(R.id.pic_view1);
        picView2 = findViewById(R.id.pic_view2);
        picView3 = findViewById(R.id.pic_view3);
        // Display width in pixels. The slot sizing below runs only for a positive width, and the
        // layout sizes stand otherwise.
        int picViewWidth = getWindowManager().getDefaultDisplay().getWidth();
        Logger.debug("cg", "picViewWidth=" + picViewWidth + " item_left_padding=" + getResources().getDimensionPixelSize(R.dimen.item_left_padding));
        if (picViewWidth > 0) {
            // Four item_left_padding widths are taken off and the rest is split into three
            // squares. With a width of 1080 and a padding of 30, 1080 - 120 = 960 and each slot is
            // 320 by 320.
            int usedWidth = getResources().getDimensionPixelSize(R.dimen.item_left_padding) * 4;
            picViewWidth = picViewWidth - usedWidth;
            ViewGroup.LayoutParams lp = picImage1.getLayoutParams();
            // Integer division drops the remainder, so a 961-pixel width still gives 320-pixel
            // slots.
            lp.height = picViewWidth / 3;
            lp.width = picViewWidth / 3;
            picImage1.setLayoutParams(lp);

            lp = picImage2.getLayoutParams();
            lp.height = picViewWidth / 3;
            lp.width = picViewWidth / 3;
            picImage2.setLayoutParams(lp);

            lp = picImage3.getLayoutParams();
            lp.height = picViewWidth / 3;
            lp.width = picViewWidth / 3;
            picImage3.setLayoutParams(lp);

            // The containers holding each image are set to the same square, so the delete buttons
            // stay aligned with their images.
            lp = picView1.getLayoutParams();
            lp.height = picViewWidth / 3;
            lp.width = picViewWidth / 3;
            picView1.setLayoutParams(lp);
            lp = picView2.getLayoutParams();
            lp.height = picViewWidth / 3;
            lp.width = picViewWidth / 3;
            picView2.setLayoutParams(lp);
            lp = picView3.getLayoutParams();
            lp.height = picViewWidth / 3;
            lp.width = picViewWidth / 3;
            picView3.setLayoutParams(lp);
        }

        titleText = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        searchListView = (ListView) findViewById(R.id.lv_search_student);
        searchEdit = (EditText) findViewById(R.id.et_search_content);
        // Focus starts in the search box so the user can type at once.
        searchEdit.requestFocus();
        searchButton = (ImageView) findViewById(R.id.iv_search);
        errorInfoText = (TextView) findViewById(R.id.tv_error_info);
        errorInfoText.setVisibility(View.GONE);
    }

    /**
     * The static handler is cleared before the activity is torn down, so the field no longer
     * points at this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        messageHandler = null;
        super.onDestroy();
    }

    /**
     * Sets up the result list and the message handler; classId must be read before the adapter is
     * built, because the adapter receives it.
     */
    public void initAdapterAndHandler() {
        classId = ReunificationOperateActivity.currentTab;
        titleText.setText(R.string.REUNIFY_Reunification_search_student);
        // The adapter starts with an empty search key; each search calls setSearchKey with the
        // trimmed text.
        searchAdapter = new ReunificationSearchStudentAdapter(this, searchResults, "",classId);
        // A tap on a result row opens the signature panel for that record.
        searchAdapter.setListener(new ReunificationOperateAdapter4.ItemClickListener() {
            @Override
            public void onNodeClick(AlertRecord alertRecord) {
                showSignatureView(alertRecord);
            }
        });

        searchListView.setAdapter(searchAdapter);

        // Created on the main thread in onCreate, so every case runs on the UI thread and may
        // touch views directly. Each case is picked by msg.what.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Codes 1 and 6 are accepted and ignored.
                    case 1:
                        break;
                    // Code 2 repeats the name query only when the search box holds non-blank text,
                    // so an empty box keeps its empty list. The error text and the search key are
                    // not touched here.
                    case 2:
                        if (searchEdit.getText() != null && !searchEdit.getText().toString().trim().equals("")) {
                            Logger.debug("rowan", "搜索学生表刷新数据");
                            ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(ReunificationSearchStudentActivity.this);
                            List<AlertRecord> tempResults = reunificationStudentDb.queryListByName(searchEdit.getText().toString().trim(), "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1);
                            searchResults.clear();
                            searchResults.addAll(tempResults);
                            searchAdapter.notifyDataSetChanged();
                        }
                        break;
                    // Code 3 closes any row swiped open in the list.
                    case 3:
                        if (searchAdapter != null) {
                            searchAdapter.clearOpenedSwipe();
                        }
                        break;
                    // Code 4 closes this screen and passes code 4 on to
                    // ReunificationOperateActivity when its handler exists.
                    case 4:
                        ReunificationSearchStudentActivity.this.finish();
                        if (ReunificationOperateActivity.uiHandler != null) {
                            ReunificationOperateActivity.uiHandler.sendEmptyMessage(4);
                        }
                        break;
                    // Code 5 checks the building of the current user, looked up in
                    // ChatActivity.memberCache by Constants.shortNum, against classId.
                    case 5:
                        int mBuildingId = 0;
                        // A missing entry or any exception leaves mBuildingId at 0, which leads to
                        // the "cannot check in" branch below.
                        try {
                            UserInfo groupMemberInfo = ChatActivity.memberCache.get("" + Constants.shortNum);
                            if (groupMemberInfo != null) {
                                mBuildingId = groupMemberInfo.getBuildingId();
                            }
                        } catch (Exception e) {

                        }
                        // Example: classId 3 with building 5 shows the mismatch dialog, building 0
                        // shows the close dialog, and building 3 shows nothing.
                        if (classId != mBuildingId && mBuildingId > 0) {
                            // 显示退出集合页面
                            if (mismatchDialog == null || !mismatchDialog.isShowing()) {
                                // The dialog is built only while Constants.mContext is this
                                // activity, so a message that arrives while another screen has
                                // taken that slot shows nothing.
                                if (Constants.mContext != null && (Constants.mContext instanceof ReunificationSearchStudentActivity)) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSearchStudentActivity.this);
                                    builder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str31);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ReunificationSearchStudentActivity.this.onBackPressed();
                                            ReunificationSearchStudentActivity.this.finish();
                                            if (ReunificationOperateActivity.uiHandler != null) {
                                                ReunificationOperateActivity.uiHandler.sendEmptyMessage(9);
                                            }
                                        }
                                    });
                                    builder.setSingleButton(true);
                                    mismatchDialog = builder.create();
                                    // Not cancelable, so the user must press OK, which goes back,
                                    // finishes and sends code 9 to ReunificationOperateActivity.
                                    mismatchDialog.setCancelable(false);
                                    mismatchDialog.show();
                                }
                            }

                        } else     // 显示不可签入界面
                            if (mBuildingId == 0) {
                                if (closeDialog == null || !closeDialog.isShowing()) {
                                    if (Constants.mContext != null && (Constants.mContext instanceof ReunificationSearchStudentActivity)) {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSearchStudentActivity.this);
                                        builder.setMessage(R.string.REUNIFY_ReunificationOperateActivity_str32);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // pendingStudentIds is static and may be null, so it
                                                // is checked before clear.
                                                if(ReunificationOperateActivity.pendingStudentIds != null){
                                                    ReunificationOperateActivity.pendingStudentIds.clear();
                                                }
                                                ChatActivity.checkInPending = false;
                                                ReunificationSearchStudentActivity.this.finish();
                                                if (ReunificationOperateActivity.uiHandler != null) {
                                                    ReunificationOperateActivity.uiHandler.sendEmptyMessage(9);
                                                }
                                            }
                                        });
                                        builder.setSingleButton(true);
                                        closeDialog = builder.create();
                                        closeDialog.show();
                                    }
                                }
                            }

                        break;
                    case 6:
                        break;
                    // Code 7 carries a JSON reply under "data". With resultCode 1, the student in
                    // data.stuId is dropped from nameIndexMap, and if that student's panel is open
                    // it is cleared and closed.
                    case 7:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        String callBackData = msg.getData().getString("data");
                        try {
                            JSONObject responseData = new JSONObject(callBackData);
                            int resultCode = responseData.getInt("resultCode");
                            if (resultCode == 1) {
                                JSONObject data = responseData.getJSONObject("data");
                                long groupId = data.getLong("groupId");
                                String cleverStudentId = data.getString("stuId");
                                // nameIndexMap is static on ReunificationOperateActivity and may
                                // be null.
                                if(ReunificationOperateActivity.nameIndexMap != null) {
                                    ReunificationOperateActivity.nameIndexMap.remove("" + cleverStudentId);
                                }
                                // The panel closes only for a match on getStuId, so a reply for a
                                // student other than the selected one leaves the open panel alone.
                                if( selectedStudent != null && selectedStudent.getStuId().equals(cleverStudentId)){
                                    signatureView.clearView();
                                    mainSignatureView.setVisibility(View.GONE);
                                }
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        break;
                    // Code 8 hands the message to getStudentParents, which reads "stuId" from its
                    // data bundle.
                    case 8:
                        getStudentParents(msg);
                        break;
                    // Code 9 carries a JSON reply under "data". resultCode 1 opens a detail
                    // screen; 3 shows the close dialog; any other value shows the QR code error
                    // dialog. A parse failure is only logged, after the loading dialog has already
                    // been dismissed.
                    case 9:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        String jsonString = msg.getData().getString("data");
                        try {
                            JSONObject responseData = new JSONObject(jsonString);
                            int resultCode = responseData.getInt("resultCode");
                            if (resultCode == 1) {
                                // qrCodeType 1 opens ReunificationStudentDetailsActivity with the
                                // raw JSON; any other type goes to ReunifyScanStuIdResultActivity
                                // below.
                                int qrCodeType = responseData.getInt("qrCodeType");
                                if (qrCodeType == 1) {
                                    Intent intent = new Intent(ReunificationSearchStudentActivity.this, ReunificationStudentDetailsActivity.class);
                                    intent.putExtra("data", jsonString);
                                    startActivity(intent);
                                    // The return leaves handleMessage at once, so the second
                                    // intent is never built for type 1.
                                    return;
                                }
                                Intent intent = new Intent(ReunificationSearchStudentActivity.this, ReunifyScanStuIdResultActivity.class);
                                intent.putExtra("data", jsonString);
                                // If any of cleverStudentId, stuId or stuNum is missing, the
                                // JSONException is caught and the intent starts without the
                                // "student" extra.
                                try {
                                    JSONObject object = responseData.getJSONObject("data");
                                    String cleverStudentId = object.getString("cleverStudentId");
                                    String stuId = object.getString("stuId");
                                    String stuNum = object.getString("stuNum");
                                    Logger.debug("cg", "cleverStudentId=" + cleverStudentId + " stuId=" +stuId );
                                    ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(ReunificationSearchStudentActivity.this);
                                    // The local record is found by stuId within the current group
                                    // and ReunificationOperateActivity.endTime, and it is attached
                                    // only when found.
                                    AlertRecord record = reunificationStudentDb.queryStudent(stuId, "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime);
                                    if (record != null){
                                        Logger.debug("cg","student not null");
                                        intent.putExtra("student", record);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startActivity(intent);
                            } else {
                                // resultCode 3 ends the screen once the user presses OK, and sends
                                // code 4 on to ReunificationOperateActivity.
                                if (resultCode == 3) {
                                    try {
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSearchStudentActivity.this);
                                        builder.setMessage(R.string.REUNIFY_MESSAGE_CLOSE_INFO);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                ReunificationSearchStudentActivity.this.finish();
                                                if (ReunificationOperateActivity.uiHandler != null) {
                                                    ReunificationOperateActivity.uiHandler.sendEmptyMessage(4);
                                                }
                                            }
                                        });
                                        builder.setSingleButton(true);
                                        builder.create().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Any other failing resultCode only shows an error; the screen
                                    // stays open.
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSearchStudentActivity.this);
                                    builder.setMessage(R.string.qrcode_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setSingleButton(true);
                                    builder.create().show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Code 10 carries the raw bytes of the server's reply to uploadFirstPicture.
                    // Offset 0 holds a two-byte count, offset 5 a four-byte result, offset 9 a
                    // sequence byte, offset 10 a two-byte content length and offset 12 the
                    // content.
                    case 10:
                        byte[] bt = msg.getData().getByteArray("data");
                        // 先获取文件的总数量
                        byte[] data2 = new byte[2];
                        //取第一个short，文件数量
                        System.arraycopy(bt, 0, data2, 0, 2);
                        // Example: if bytesToShort reads a count of 2 here, the result and first
                        // entry below are examined; a count of 0 ends the case.
                        int shortFirst = ByteUtil.bytesToShort(data2, 0);
                        Logger.debug("quinn", "count:" + shortFirst);
                        if(shortFirst == 0){
                            break;
                        }
                        byte[] resultInt = new byte[4];
                        // The result is read from offset 5, so the reply must be at least 9 bytes
                        // long for this copy to succeed.
                        System.arraycopy(bt, 5, resultInt, 0, 4);
                        int intReceive = ByteUtil.bytesToInt(resultInt, 0);
                        Logger.debug("quinn", "count:" + shortFirst + "result=" + intReceive);
                        // Only a result of 1 with more than 8 bytes continues; any other reply
                        // leaves the loading dialog up and starts no upload.
                        if (intReceive == 1 && bt.length > 8) {
                            // The upload runs only when the count is above one and a file is still
                            // pending, so a stale reply after the list was cleared does nothing.
                            if (shortFirst > 1 && ReunificationOperateActivity.selectedFilePaths.size() > 0) {
                                // 再获取文件的序号
                                byte[] byteSeq2 = new byte[1];
                                // The sequence byte is copied only for the log below.
                                System.arraycopy(bt, 9, byteSeq2, 0, 1);

                                // 获取内容的长度
                                byte[] data3 = new byte[2];
                                // Content length at offset 10; example: a length of 40 copies
                                // bytes 12 to 51 as the JSON text.
                                System.arraycopy(bt, 10, data3, 0, 2);
                                int shortSecond2 = ByteUtil.bytesToShort(data3, 0);
                                int len2 = shortSecond2;
                                // 有了第一条数据的长度，就可以获取到file具体内容
                                byte[] content2 = new byte[len2];
                                System.arraycopy(bt, 12, content2, 0, len2);

                                try {
                                    String contentString2 = ByteUtil.getStringFromByteArray(content2, 0, len2);
                                    // The content is a JSON array, and the upload address is the
                                    // "url" field of its first object.
                                    JSONArray cont2Json = new JSONArray(contentString2);
                                    JSONObject urlObj2 = cont2Json.getJSONObject(0);
                                    String urlString2 = urlObj2.getString("url");

                                    Logger.debug("quinn", "seqBytes2:" + byteSeq2[0]);
                                    Logger.debug("quinn", "len2:" + shortSecond2);
                                    Logger.debug("quinn", "contentString:" + contentString2);
                                    Logger.debug("quinn", "url:" + urlString2);
                                    // Made final so the upload thread below can capture it; the
                                    // same address gets "&c=upload" for sending and "&c=download"
                                    // for the stored id.
                                    final String uploadUrl = urlString2;
                                    // The upload runs on its own thread so the handler's main
                                    // thread is not blocked by file I/O.
                                    Thread mThread = new Thread() {
                                        @Override
                                        public void run() {
                                            // Uploads selectedFilePaths.get(0) as read at the
                                            // moment the thread runs.
                                            FileUploader fup = new FileUploader(1, uploadUrl + "&c=upload", ReunificationOperateActivity.selectedFilePaths.get(0), new FileUploader.UploadCallback() {
                                                @Override
                                                public void onFailed(MessageEntity msg, int progress) {
                                                    // A failure always stops task -1046 and ends the
                                                    // release with a message while the loading dialog
                                                    // still shows.
                                                    TaskHandler.cancelTask(-1046);
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // Only a dialog that is still showing is dismissed
                                                            // with a toast; if the user already closed it, the
                                                            // failure passes silently.
                                                            if (loadingDialog.isShowing()) {
                                                                loadingDialog.dismiss();
                                                                Toast.makeText(ReunificationSearchStudentActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                                }
                                                @Override
                                                public void onProgress(MessageEntity msg) {
                                                    // A dismissed loading dialog is taken as the user
                                                    // stopping the release, so the task is cancelled
                                                    // while the upload is still running.
                                                    if(!loadingDialog.isShowing()){
                                                        TaskHandler.cancelTask(-1046);
                                                    }
                                                }

                                                @Override
                                                public void onSucceeded(MessageEntity msg, int originProgress) {
                                                    // The task is cancelled at every success; the check
                                                    // that follows stops the chain when the user has
                                                    // closed the dialog, and the uploaded path is then
                                                    // left in the list.
                                                    TaskHandler.cancelTask(-1046);
                                                    if(!loadingDialog.isShowing()){
                                                        return;
                                                    }
                                                    // The uploaded file leaves the head of the pending
                                                    // list, so the next call to uploadFirstPicture sends
                                                    // the following file.
                                                    ReunificationOperateActivity.selectedFilePaths.remove(0);
                                                    // The slot redraw is posted to the UI thread, while
                                                    // the rest of this callback goes on in the
                                                    // uploader's callback.
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            refreshPicViews();
                                                        }
                                                    });
                                                    // Download ids are appended in upload order, so the
                                                    // signature, which is uploaded last, ends up as the
                                                    // last entry that submitSignature removes.
                                                    ReunificationOperateActivity.selectedFileIds.add(uploadUrl + "&c=download");

                                                    // An empty pending list means every photo has gone
                                                    // up; submitSignature then either uploads the
                                                    // signature image or sends the request.
                                                    if (ReunificationOperateActivity.selectedFilePaths.size() == 0) {
                                                        // 上传完毕，发送信息到服务器
                                                        submitSignature();
                                                    } else {
                                                        uploadFirstPicture();
                                                    }
                                                }
                                            });
                                            fup.upload();
                                        }
                                    };
                                    // One thread is started per reply, and each one uploads a
                                    // single file.
                                    mThread.start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
            }

        };

    }

    /**
     * Asks the server for one student's parent details, with the loading dialog shown while it
     * waits; offline it shows a network error instead and sends nothing.
     */
    private void getStudentParents(Message msg){
        // 查询单个的家长信息
        if (Constants.isOffline) {
            // Offline, only a one-button error dialog is shown, and the loading dialog is not
            // opened.
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setMessage(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setSingleButton(true);
            builder.create().show();
            return;
        }
        // The loading dialog is reused when it exists; otherwise it is created cancelable so the
        // user can close it if no reply comes.
        if (loadingDialog != null) {
            loadingDialog.show();
        } else {
            loadingDialog = new ContentDialog(ReunificationSearchStudentActivity.this, R.layout.view_tips_loading2);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        }
        // An empty stuId skips the request, but the loading dialog stays shown until the user
        // closes it or a reply dismisses it.
        String studentId = msg.getData().getString("stuId");
        if (!studentId.equals("")) {
            NoticeSender.requestReunificationParentInfo(studentId, ChatActivity.currentGroup2.getGroupId(), classId);
        }
    }

    /**
     * Runs the name search for the current text; called from onResume so returning to the screen
     * reloads the list from the store.
     */
    public void refreshSearchResults() {
        searchLimit = 100;
        if (searchAdapter != null) {
            searchAdapter.clearOpenedSwipe();
        }
        // A blank box (spaces only) empties the list and hides the error text without querying the
        // store.
        if (searchEdit.getText().toString().trim().equals("")) {
            errorInfoText.setVisibility(View.GONE);
            searchResults.clear();
            searchAdapter.setSearchKey(searchEdit.getText().toString().trim());
            searchAdapter.notifyDataSetChanged();
        } else {
            // The query uses the trimmed text, the current group id,
            // ReunificationOperateActivity.endTime and the fixed flag 1.
            ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(ReunificationSearchStudentActivity.this);
            List<AlertRecord> tempResults = reunificationStudentDb.queryListByName(searchEdit.getText().toString().trim(), "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1);

            searchResults.clear();

            searchResults.addAll(tempResults);
            // The "no result" text is shown only for non-blank text that returned zero rows.
            if (!searchEdit.getText().toString().trim().equals("") && tempResults.size() == 0) {
                errorInfoText.setVisibility(View.VISIBLE);
            } else {
                errorInfoText.setVisibility(View.GONE);
            }
            searchAdapter.setSearchKey(searchEdit.getText().toString().trim());
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires every control on the screen: the signature panel, the three photo slots and their
     * delete buttons, release, back and the search box.
     */
    public void bindClickListeners() {
        // Opens the signature drawing area; zoom or back closes it again.
        addSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureLayout.setVisibility(View.VISIBLE);
            }
        });

        // The drawing view reports when the pad is cleared or drawn on, and these callbacks keep
        // hasSignature and the release button's look in step with it.
        signatureView.setSignatureListener(new SignatureDrawView.SignatureListener() {
            @Override
            public void clearSignature() {
                // Clearing greys out release and removes the preview thumbnail, so release does
                // nothing until the user draws again.
                hasSignature = false;
                releaseText.setTextColor(getResources().getColor(R.color.gray));
                releaseText.setBackgroundResource(R.drawable.signature_release_btn_normal_bg);
                signatureDeleteButton.setVisibility(View.GONE);
                addSignatureButton.setImageBitmap(null);
                signatureBottomView.setBackgroundResource(R.mipmap.add_signature_icon);
            }

            @Override
            public void drawOnSignature() {
                // Any stroke enables release and shows the delete button; the preview image is set
                // later, by zoom or back.
                hasSignature = true;
                releaseText.setTextColor(getResources().getColor(R.color.white));
                releaseText.setBackgroundResource(R.drawable.reunify_release_all_radius_bg);
                signatureDeleteButton.setVisibility(View.VISIBLE);
                signatureBottomView.setBackgroundResource(R.drawable.signature_view_bg);
            }
        });

        // Clears the pad and the preview image; hasSignature and the release button change only
        // through the listener above.
        signatureDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clearView();
                addSignatureButton.setImageBitmap(null);
            }
        });

        // A filled slot opens the photo with OpenFile; an empty slot opens the camera. A toast
        // appears when OpenFile gives no intent.
        picImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReunificationOperateActivity.selectedFilePaths.size() > 0) {
                    OpenFile openfile = new OpenFile();
                    Intent i = openfile.open(ReunificationOperateActivity.selectedFilePaths.get(0));
                    if (i != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(ReunificationSearchStudentActivity.this, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCamera();
                }
            }
        });

        // The photo file is deleted from disk before its path is removed; a failed delete is only
        // logged, and the path is removed all the same.
        deletePic1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(ReunificationOperateActivity.selectedFilePaths.get(0));
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing index 0 shifts the other paths down, so the redraw moves photo 2 into
                // slot 1.
                ReunificationOperateActivity.selectedFilePaths.remove(0);
                refreshPicViews();
            }
        });

        // Slot 2 opens the second photo when at least two exist; otherwise it is the add button.
        picImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReunificationOperateActivity.selectedFilePaths.size() > 1) {
                    OpenFile openfile = new OpenFile();
                    Intent i = openfile.open(ReunificationOperateActivity.selectedFilePaths.get(1));
                    if (i != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(ReunificationSearchStudentActivity.this, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCamera();
                }
            }
        });

        // Deletes the second photo and shifts the third into slot 2.
        deletePic2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = new File(ReunificationOperateActivity.selectedFilePaths.get(1));
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReunificationOperateActivity.selectedFilePaths.remove(1);
                refreshPicViews();
            }
        });

        // Slot 3 opens the third photo when three exist; otherwise it is the add button.
        picImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReunificationOperateActivity.selectedFilePaths.size() > 2) {
                    OpenFile openfile = new OpenFile();
                    Intent i = openfile.open(ReunificationOperateActivity.selectedFilePaths.get(2));
                    if (i != null) {
                        startActivity(i);
                    } else {
                        Toast.makeText(ReunificationSearchStudentActivity.this, R.string.notice_str184, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openCamera();
                }
            }
        });

        // Deletes the third photo; no later paths remain to shift.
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
                refreshPicViews();
            }
        });

        // Clears the drawing on the pad only; the attached photos are kept.
        clearSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clearView();
            }
        });

        // Closing the panel drops the signature and both shared file lists and refreshes the
        // result rows, so the next student starts empty.
        closeSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clearView();
                mainSignatureView.setVisibility(View.GONE);
                ReunificationOperateActivity.selectedFilePaths.clear();
                ReunificationOperateActivity.selectedFileIds.clear();
                if(searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });

        // Closes the drawing area and shows the signature as a preview on addSignatureButton, but
        // only when something has been drawn.
        signatureZoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureLayout.setVisibility(View.GONE);
                Bitmap signatureBitmap = signatureView.getBitmap();
                if (signatureBitmap != null) {
                    if (hasSignature){
                        addSignatureButton.setImageBitmap(signatureBitmap);
                    }
                }
            }
        });

        // Release needs a drawn signature and a network connection. It shows the loading dialog
        // and then starts the upload chain.
        releaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No signature means no action at all: no dialog and no request.
                if(!hasSignature){
                    return;
                }
                // Offline, a network error is shown and no upload starts.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSearchStudentActivity.this);
                    builder.setMessage(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setSingleButton(true);
                    builder.create().show();
                    return;
                }
                // The dialog is shown before the upload begins, because the upload callbacks stop
                // the chain once it is no longer showing.
                if (loadingDialog != null) {
                    loadingDialog.show();
                } else {
                    loadingDialog = new ContentDialog(ReunificationSearchStudentActivity.this, R.layout.view_tips_loading2);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(true);
                    loadingDialog.show();
                }
                // 有图片则先上传第一张图片，否则直接提交签名
                if (ReunificationOperateActivity.selectedFilePaths.size() > 0) {
                    // Photos go up one at a time from index 0; submitSignature runs only after the
                    // list is empty.
                    uploadFirstPicture();
                } else {
                    submitSignature();
                }
            }
        });

        // Routes through onBackPressed, so the back icon closes the drawing area or the panel
        // first, as the system back key does.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Searches again on every edit, resetting the limit and closing any swiped row first.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The limit goes back to 100 at each new search.
                searchLimit = 100;
                if (searchAdapter != null) {
                    searchAdapter.clearOpenedSwipe();
                }
                // A blank box clears the list and hides the error text without querying.
                if (searchEdit.getText().toString().trim().equals("")) {
                    errorInfoText.setVisibility(View.GONE);
                    searchResults.clear();
                    searchAdapter.setSearchKey(searchEdit.getText().toString().trim());
                    searchAdapter.notifyDataSetChanged();
                } else {
                    ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(ReunificationSearchStudentActivity.this);
                    List<AlertRecord> tempResults = reunificationStudentDb.queryListByName(searchEdit.getText().toString().trim(), "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1);

                    searchResults.clear();
                    searchResults.addAll(tempResults);

                    if (!searchEdit.getText().toString().trim().equals("") && tempResults.size() == 0) {
                        errorInfoText.setVisibility(View.VISIBLE);
                    } else {
                        errorInfoText.setVisibility(View.GONE);
                    }
                    searchAdapter.setSearchKey(searchEdit.getText().toString().trim());
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });

        // Enter hides the keyboard but does not start a search; the text watcher has already
        // searched on each edit.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus is used for the window token, so this relies on a focused
                    // view while Enter is being handled.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });

        // Runs the same query as the text watcher but does not change the error text.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLimit = 100;
                if (searchEdit.getText().toString().trim().equals("")) {
                    searchResults.clear();
                    searchAdapter.setSearchKey(searchEdit.getText().toString().trim());
                    searchAdapter.notifyDataSetChanged();
                } else {
                    ReunificationStudentDb reunificationStudentDb = new ReunificationStudentDb(ReunificationSearchStudentActivity.this);
                    List<AlertRecord> tempResults = reunificationStudentDb.queryListByName(searchEdit.getText().toString().trim(), "" + ChatActivity.currentGroup2.getGroupId(), ReunificationOperateActivity.endTime, 1);
                    searchResults.clear();
                    searchResults.addAll(tempResults);

                    searchAdapter.setSearchKey(searchEdit.getText().toString().trim());
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Saves the drawn signature to a file and uploads it as the photos go up (uploadFirstPicture),
     * which comes back here once its address is kept, last in selectedFileIds; then sends that
     * address as the guardian's signature with the photos' addresses. With no student selected,
     * nothing is sent and the loading dialog stays up.
     */
    public void submitSignature() {
        // ids is the shared selectedFileIds list itself, so the remove below also changes
        // ReunificationOperateActivity's list.
        List<String> ids = ReunificationOperateActivity.selectedFileIds;
        // First pass: the signature is saved to a file and queued as the last pending path. The
        // upload chain later calls this method again with signatureUploaded already true.
        if (!signatureUploaded) {
            // 保存
            String bitmapFilePath = signatureView.saveBitmap();
            // An empty path from saveBitmap skips the signature upload, and the request below goes
            // out with an empty signature.
            if (!bitmapFilePath.equals("")) {
                signatureUploaded = true;
                ReunificationOperateActivity.selectedFilePaths.add(bitmapFilePath);
                uploadFirstPicture();
                return;
            }
        }
        // Example: with two photos, ids holds [p1, p2, s] after the signature upload; s is taken
        // as the signature, and [p1, p2] is sent as the photos.
        String signature = signatureUploaded && ids.size() > 0 ? ids.remove(ids.size() - 1) : "";
        // Reset so the next release saves and uploads its signature again.
        signatureUploaded = false;
        if (selectedStudent != null) {
            NoticeSender.sendReunificationReleaseRequest(selectedStudent.getStuId(), ChatActivity.currentGroup2.getGroupId(), signature, ids);
        }
    }

    /**
     * Opens the release panel for one student. It resets the shared photo state, cancels any
     * upload still running, shows a cached photo at once and asks the server for a fresh one.
     */
    public void showSignatureView(AlertRecord alertRecord) {
        // 隐藏键盘
        try {
            // Wrapped in a try because there may be no focused view whose token could be used.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The HTTP helper and its callback are created once and reused for every student opened
        // later.
        if (httpApiUtils == null) {
            httpApiUtils = new HttpAPIUtils(new HttpCallback() {
                // A photo reply is applied only while the icon's tag still equals the selected
                // student's id, so a late reply for a student opened earlier is ignored.
                @Override
                public void getStudentPhotoInfo_res(final String photoPath) {
                    try {
                        if (!photoPath.equals("")) {
                            // 修改照片信息
                            if (selectedStudent != null && !ReunificationSearchStudentActivity.this.isFinishing() &&
                                    studentIcon != null && studentIcon.getTag() != null &&
                                    studentIcon.getTag().equals(selectedStudent.getStudentId())) {
                                // The downloaded file is renamed into the cache path, so later
                                // opens show it without a request; if the file is gone the rename
                                // is skipped.
                                File localFile = new File(photoPath);
                                final File iconFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + selectedStudent.getBuildingId() + "_" + selectedStudent.getStudentId());
                                if (localFile.exists()) {
                                    localFile.renameTo(iconFile);
                                }
                                // The decode and the image update run on the UI thread. A cache
                                // file that cannot be decoded is deleted and the default icon is
                                // shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (iconFile.exists()) {
                                            GetFileImageView getFileImageView = new GetFileImageView();
                                            Bitmap inPicture = getFileImageView.getImageThumbnail(iconFile.getAbsolutePath(),
                                                    ReunificationSearchStudentActivity.this.dipToPixelsFor(ReunificationSearchStudentActivity.this,ReunificationSearchStudentActivity.this, 60.0f),
                                                    ReunificationSearchStudentActivity.this.dipToPixelsFor(ReunificationSearchStudentActivity.this,ReunificationSearchStudentActivity.this, 60.0f));

                                            if (inPicture != null) {
                                                inPicture = BitmapUtils.toRoundBitmap(inPicture);
                                            }
                                            if (inPicture == null) {
                                                studentIcon.setImageResource(R.mipmap.student_default_icon);
                                                iconFile.delete();
                                            } else {
                                                studentIcon.setImageBitmap(inPicture);
                                            }
                                        } else {
                                            studentIcon.setImageResource(R.mipmap.student_default_icon);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    super.getStudentPhotoInfo_res(photoPath);
                }

                // A failed request only closes the loading dialog; the student panel stays as it
                // was.
                @Override
                public void requestFailed(long timeStamp) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.requestFailed(timeStamp);
                }

                @Override
                public void requestFailed(long timeStamp, int statusCode) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.requestFailed(timeStamp, statusCode);
                }
            });
        }

        // The record becomes the target of the next release before any view is updated.
        selectedStudent = alertRecord;
        final String buildingId = alertRecord.getBuildingId();
        final String studentId = alertRecord.getStudentId();
        mainSignatureView.setVisibility(View.VISIBLE);
        Logger.debug("cg", "showSignatureView studentId=" + studentId + " buildingId=" + buildingId);

        // Clearing both shared lists and the signature flag drops any photos or half-finished
        // upload from a previous student.
        ReunificationOperateActivity.selectedFilePaths.clear();
        ReunificationOperateActivity.selectedFileIds.clear();
        signatureUploaded = false;

        // A task -1046 still running from an earlier release is cancelled before the slots are
        // redrawn empty.
        TaskHandler.cancelTask(-1046);
        refreshPicViews();

        // The student details are filled only when the drawing view was found.
        if (signatureView != null) {
            studentView.setVisibility(View.VISIBLE);
            studentIcon.setTag(studentId);
            // The cache name joins the building and student ids: building "12" and student "345"
            // give ".../JalsaTec/cache/.12_345".
            File iconFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + buildingId + "_" + studentId);
            if (iconFile.exists()) {
                Logger.debug("cg", "showSignatureView1");
                GetFileImageView getFileImageView = new GetFileImageView();
                Bitmap inPicture = getFileImageView.getImageThumbnail(iconFile.getAbsolutePath(), dipToPx(this, 60), dipToPx(this, 60));

                if (inPicture != null) {
                    inPicture = BitmapUtils.toRoundBitmap(inPicture);
                }
                // An unreadable cache file is deleted so the next open waits for a fresh download;
                // either way, a new photo is requested just after.
                if (inPicture == null) {
                    Logger.debug("cg", "showSignatureView3");
                    studentIcon.setImageResource(R.mipmap.student_default_icon);
                    iconFile.delete();
                } else {
                    Logger.debug("cg", "showSignatureView4");
                    studentIcon.setImageBitmap(inPicture);
                }

                // 请求获取学生信息
                httpApiUtils.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, buildingId, studentId);
            } else {
                // 显示默认头像，并且请求学生信息
                Logger.debug("cg", "showSignatureView2");
                // With no cache file, the default icon stays until the photo reply arrives.
                studentIcon.setImageResource(R.mipmap.student_default_icon);
                // 请求获取学生信息
                httpApiUtils.getStudentPhotoInfo(ChatActivity.currentGroup2.getGroupId(), Constants.shortNum, buildingId, studentId);
            }
            // 绑定头像点击事件
            studentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is rebuilt at tap time, so a photo downloaded after the panel
                    // opened can still be shown full size.
                    File iconFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + buildingId + "_" + studentId);
                    if (iconFile.exists()) {
                        Intent intent = new Intent();
                        intent.setClass(ReunificationSearchStudentActivity.this, ShowPictureActivity.class);
                        intent.putExtra("path", iconFile.getAbsolutePath());
                        intent.putExtra("isShowSinglePic", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            // 显示学生信息
            stuNameText.setText(alertRecord.getDescription());
            // The on-screen id is getStudentId, while the release request uses getStuId.
            stuIdText.setText(alertRecord.getStudentId());
            stuSchoolText.setText(alertRecord.getSchoolName());
            stuGradeText.setText(alertRecord.getGrade());
            signatureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the photo path returned by TakePicActivity and puts it in the next free slot; the
     * result code is not checked, only the request code and a non-null intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path comes from the "path" extra; a result with no data intent is ignored.
        if (requestCode == cameraRequestCode && data != null) {
            String path = data.getStringExtra("path");
            Logger.debug("cg", "onActivityResult path=" + path);
            File file = new File(path);
            GetFileImageView getFileImageView = new GetFileImageView();
            Bitmap bitmap = null;
            int rotate = 0;
            // Same decrypt-to-preview path as refreshPicViews, so both reuse the same temp file
            // for a given photo.
            if (FileCrypto.isEncryptedFile(file)) {
                bitmap = null;
                try {
                    String tempPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account +
                            "/temp/.temp_small_preview" + file.getName();
                    File tempFile = new File(tempPath);
                    if (!tempFile.exists()) {
                        FileCrypto.decryptFile(file,tempFile);
                    }
                    rotate = getExifRotation(tempFile.getAbsolutePath());
                    bitmap = getFileImageView.getImageThumbnail(tempFile.getAbsolutePath(),
                            dipToPx(this, 100), dipToPx(this, 100));
                } catch (Exception e) {
                    Logger.debug("harper", "getImageThumbnailerror1=" + e.toString());
                    e.printStackTrace();
                }
            }else {
                rotate = getExifRotation(file.getAbsolutePath());
                bitmap = getFileImageView.getImageThumbnail(file.getAbsolutePath(),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.tip_report_multimedia_icon_height));
            }

            if (bitmap != null) {
                bitmap = roundCornerBitmap(bitmap);
            }
            // The path is added only when a thumbnail was decoded, so a photo that cannot be
            // previewed is never queued for upload.
            if (bitmap != null) {
                // 旋转bitmap
                if (rotate != 0) {
                    bitmap = rotateBitmap(bitmap, rotate);
                }

                // The slot is picked from the current list size; with three photos already queued,
                // no branch matches and the new photo is dropped.
                if (ReunificationOperateActivity.selectedFilePaths.size() == 0) {
                    ReunificationOperateActivity.selectedFilePaths.add(path);
                    picImage1.setImageBitmap(bitmap);
                    picImage1.setVisibility(View.VISIBLE);
                    deletePic1Button.setVisibility(View.VISIBLE);
                    picImage2.setVisibility(View.VISIBLE);
                    picImage3.setVisibility(View.INVISIBLE);
                } else if (ReunificationOperateActivity.selectedFilePaths.size() == 1) {
                    ReunificationOperateActivity.selectedFilePaths.add(path);
                    picImage2.setImageBitmap(bitmap);
                    picImage2.setVisibility(View.VISIBLE);
                    deletePic2Button.setVisibility(View.VISIBLE);
                    picImage3.setVisibility(View.VISIBLE);
                } else if (ReunificationOperateActivity.selectedFilePaths.size() == 2) {
                    ReunificationOperateActivity.selectedFilePaths.add(path);
                    picImage3.setImageBitmap(bitmap);
                    picImage3.setVisibility(View.VISIBLE);
                    deletePic3Button.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Turns the EXIF orientation tag into the clockwise degrees needed to display the image
     * upright: 90, 180 or 270, else 0.
     */
    public static int getExifRotation(String imgPath){
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            // Normal, mirrored and unknown orientations all stay at 0, so no rotation is applied
            // for them.
            switch (ori) {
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
        Logger.debug("cg", "getOrientationRotate=" + rotate);
        return rotate;
    }

    /**
     * Converts dp to pixels, rounding to nearest. Example: 60dp at density 2.625 gives 157.5 + 0.5
     * = 158.
     */
    private int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A static route to the private dipToPx, used from the photo callback's Runnable with this
     * activity passed in.
     */
    static int dipToPixelsFor(ReunificationSearchStudentActivity searchStudentActivity, Context context, float dpValue) {
        return searchStudentActivity.dipToPx(context,dpValue);
    }

    /**
     * Converts with TypedValue and truncates the result, so unlike dipToPx a fraction such as
     * 157.5 becomes 157.
     */
    private int applyDipDimension(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    /*
     * 圆角形图片处理
     */
    public static Bitmap roundCornerBitmap(Bitmap bitmap) {
        // Copies the bitmap with corners rounded to a fixed 15-pixel radius, returning a new
        // ARGB_8888 bitmap so the corners can be transparent.
        Bitmap output = null;
        try {
            // ARGB_8888 keeps an alpha channel, which the transparent corners need.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            final float roundPx = 15;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The opaque rounded rectangle drawn first marks which pixels stay visible.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps source pixels only where the rectangle is opaque, so everything outside
            // the rounded corners is cleared.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        } catch (Exception e) {
            // On any error the input bitmap is returned unchanged, so callers always get a usable
            // bitmap back.
            output = bitmap;
        }
        return output;
    }

    /**
     * 旋转图片
     *
     * @param originbitmap
     *            需要旋转的图片
     * @param degrees
     *            旋转角度  顺时针旋转
     * @return 旋转后的图片
     */
    private static Bitmap rotateBitmap(Bitmap originbitmap, int degrees) {
        // Rotates clockwise by the given degrees and returns a new bitmap; the input is recycled
        // whenever a new one was made.
        Matrix matrix = new Matrix();
        // 设置旋转角度
        matrix.postRotate(degrees);
        // 重新绘制Bitmap
        Bitmap rotatebitmap = null;
        try {
            // Filtering is on, so the rotated pixels are smoothed.
            rotatebitmap = Bitmap.createBitmap(originbitmap, 0, 0, originbitmap.getWidth(), originbitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Out of memory returns the original unrotated, and the recycle step below is skipped
            // because both references are the same bitmap.
            rotatebitmap = originbitmap;
        }

        // 销毁原Bitmap
        if (originbitmap != rotatebitmap) {
            // The source is recycled here, so callers must keep only the returned bitmap.
            originbitmap.recycle();
        }
        return rotatebitmap;
    }

    /**
     * Opens TakePicActivity for a result when the camera permission check passes; otherwise
     * nothing is started here.
     */
    public void openCamera() {
        if (PermissionUtils.checkAndApplyfPermissionActivity(ReunificationSearchStudentActivity.this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode)){
            Intent capIntent = new Intent(ReunificationSearchStudentActivity.this, TakePicActivity.class);
            startActivityForResult(capIntent,cameraRequestCode);
        }
    }

    /**
     * Starts one step of the upload chain: describes the first pending file to the server, whose
     * reply comes back as message 10 carrying the upload address.
     */
    public void uploadFirstPicture() {
        // Requires at least one pending path; both callers check or guarantee this before calling.
        String filePath = ReunificationOperateActivity.selectedFilePaths.get(0);
        File file = new File(filePath);
        // A missing file sends nothing, so the chain stops with the loading dialog still shown.
        if (file.exists()) {
            List<byte[]> itemList = new ArrayList<byte[]>();

            // getBytes uses the platform charset, so nameLen counts bytes, not characters.
            byte[] fileNameBytes = file.getName().getBytes();
            // The buffer grows as needed; the item holds an order byte of 1, the name length from
            // shortToByte and then the name bytes.
            IoBuffer out = IoBuffer.allocate(10);
            out.setAutoExpand(true);
            // 第一条数据，文件的顺序
            out.put((byte) 1);

            // 第二条数据，文件名称的长度
            short nameLen = (short) fileNameBytes.length;
            out.put(ByteUtil.shortToByte(nameLen));

            // 第三条数据，文件名称（有长度属性）.后缀名
            out.put(fileNameBytes);

            // 生成最后的byte[]
            byte[] bf1 = out.array();
            // The backing array can be larger than the data written, so only the first position()
            // bytes are copied into the item.
            int len = out.position();
            byte[] bf2 = new byte[len];
            System.arraycopy(bf1, 0, bf2, 0, len);
            itemList.add(bf2);
            // 开始发送文件到服务器获取下载的id
            TaskHandler.startTask(-1046);
            // The value returned by sendMergedBuffers is kept in
            // ReunificationOperateActivity.pageIndex.
            ReunificationOperateActivity.pageIndex = NoticeSender.sendMergedBuffers(itemList, null, null);
        }
    }

    /**
     * Each resume reloads the list, claims Constants.mContext for the message-5 dialogs, and
     * finishes the screen if the app is no longer active.
     */
    @Override
    protected void onResume() {
        // Reloads the results so changes made while the screen was away show up.
        refreshSearchResults();
        Constants.mContext=this;

        final View activityRootView = getWindow().getDecorView();
        // Keyboard detection: the visible frame is compared with the full decor height. A listener
        // is added on the first resume only.
        if (!layoutListenerAdded) {
        layoutListenerAdded = true;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Example: a decor height of 2000 with a visible frame of 1200 gives 0.6,
                        // so the keyboard counts as shown; a 1900 frame gives 0.95, which counts
                        // as hidden.
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // The visible frame shrinks when the keyboard covers part of the window,
                        // so its height is what is measured.
                        int heightDiff = r.bottom - r.top;
                        // 可见区域高度占比大于0.8时视为键盘已隐藏
                        double percent = (double) heightDiff / activityRootView.getHeight();
                        if (percent > 0.8) {
                            keyboardHidden = true;
                        } else {
                            keyboardHidden = false;
                        }
                        Logger.debug("harper", "isHidden=" + keyboardHidden);
                    }
                });
        }
        super.onResume();

        // The check runs after super.onResume, so the screen is resumed briefly before finishing.
        if (!Constants.isActive) {
            this.finish();
        }
    }

    /**
     * Back closes one layer at a time: first the drawing area, then the student panel, and only
     * then the screen itself.
     */
    @Override
    public void onBackPressed() {
        if (mainSignatureView != null && mainSignatureView.getVisibility() == View.VISIBLE) {
            // With the drawing area open, back only closes it and shows the preview if something
            // was drawn.
            if (signatureLayout.getVisibility() == View.VISIBLE) {
                signatureLayout.setVisibility(View.GONE);
                if (hasSignature){
                    Bitmap signatureBitmap = signatureView.getBitmap();
                    if (signatureBitmap != null && hasSignature) {
                        addSignatureButton.setImageBitmap(signatureBitmap);
                    }
                }
            } else {
                // 关闭signatureView界面
                signatureView.clearView();
                // Closing the panel drops the signature and both shared file lists, as the close
                // button does, but does not refresh the result rows.
                mainSignatureView.setVisibility(View.GONE);
                ReunificationOperateActivity.selectedFilePaths.clear();
                ReunificationOperateActivity.selectedFileIds.clear();
            }
        } else {
            // toggleSoftInput closes the keyboard only because keyboardHidden says it is open; the
            // flag is set first so a second back does not toggle it open again.
            if (!keyboardHidden) {
                keyboardHidden = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Result code 1 is set before finishing, so the calling screen receives it.
            setResult(1);
            super.onBackPressed();
        }
    }
}
