/*
 * Shows an entry badge for a scanned code. Key events go to a ScanKeyManager, whose scan value is
 * sent through HttpAPIUtils; the reply is posted to the static updateHandler, which shows an error
 * line with a warning sound, or fills the badge views, draws a QR code in the badge colour, plays
 * a sound and requests the person's photo. Photo replies are renamed into a per-person cache file
 * and redrawn through message 1. A worker thread started in onResume posts message 4 to loop a
 * scan-icon animation, pausing while stopped and ending in onDestroy; view changes are left to the
 * handler.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import api.HttpCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.NamedCount;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.zxing.ScanKeyManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import logging.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Chromebook扫码页面，扫描二维码后显示入场徽章信息 */
public class ChromeScanActivity extends BaseActivity {

    /**
     * Badge widgets, looked up once in initViews; showEntryBadge and refreshUserIcon only write to
     * them.
     */
    ImageView                               userIconView;
    TextView                                organizationNameView;
    TextView                                schoolNameView;
    TextView                                entryBadgeTagView;
    TextView                                userIdView;
    TextView                                userNameView;
    ImageView                               qrCodeView;
    TextView                                updateTimeView;
    TextView                                entryInfoView;
    TextView                                titleView;
    ImageView                               backButton;

    TextView                                errorInfoView;
    ImageView                               scanIconView;
    View                                    scanDescriptionView;
    View                                    entryBadgeView;

    ContentDialog                           loadingDialog;
    HttpAPIUtils                            httpApiUtils;
    ScanKeyManager                          scanKeyManager;

    /**
     * Keeps the animation thread's loop alive; onResume starts the thread only while this is
     * false, so resuming again does not start a second thread, and onDestroy clears it to end the
     * loop.
     */
    boolean                                 running        = false;
    /**
     * Static so the HTTP callback and the worker thread can post to it; onDestroy sets it to null,
     * and every sender checks for null before posting.
     */
    public static Handler                   updateHandler;
    /**
     * Handshake between the worker thread and the handler: the thread clears it before posting
     * message 4, and the handler sets it again when it wants the next animation step, so at most
     * one step message is queued at a time.
     */
    boolean                                 iconUpdatePending = false;
    boolean                                 iconSettled       = false;
    long                                    fadeDuration      = 400;
    /**
     * Set in onStop and cleared in onResume; while true the worker thread posts no animation
     * steps.
     */
    boolean                                 stopped           = false;
    String                                  statusText        = "";
    /**
     * The scan icon's top and left margins from the layout, read in initViews before any animation
     * step changes them; the animation measures its path from these values.
     */
    int                                     originTopMargin   = 0;
    int                                     originLeftMargin  = 0;
    /**
     * Direction of the scan-icon animation: 0 moves the icon down by growing its top margin, 1
     * moves it back up.
     */
    int                                     moveType          = 0;

    // Entry badge view
    int                                     badgeColor     = 0;
    /**
     * Filled from a successful scan reply and read later by showEntryBadge and refreshUserIcon;
     * soundType 1 selects the green sound and any other value the yellow/red one.
     */
    int                                     soundType      = 1;
    String                                  userName       = "";
    String                                  userNumber     = "";
    long                                    workSpaceId    = 0;
    String                                  unitName       = "";
    String                                  organizationName = "";
    long                                    reportTime   = 0;
    int                                     userType       = 1;
    String                                  categoryName   = "";
    MediaPlayer                             mediaPlayer;

    View                                    categoryNamesView;
    View                                    categorySplitView1;
    View                                    categorySplitView2;
    View                                    categorySplitView3;
    View                                    categorySplitView4;
    TextView                                categoryName1View;
    TextView                                categoryName2View;
    TextView                                categoryName3View;
    TextView                                categoryName4View;
    TextView                                categoryName5View;
    /**
     * Reused between scans: cleared only when a success reply is parsed, so a failed parse leaves
     * the last person's categories in place.
     */
    List<NamedCount>                        categories     = new ArrayList<NamedCount>();

    /**
     * Rounds to the nearest pixel rather than truncating: at density 1.33, 60dp gives 79.8 + 0.5 =
     * 80.3, so 80 rather than 79.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Compares only the size bits of screenLayout, so both large and xlarge screens count.
     */
    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Draws content as a width x height QR bitmap into imageView, painting set modules in color
     * and the rest opaque white; null or empty content returns early and leaves the previous image
     * in the view.
     */
    public void showQrCode(String content, int width, int height, ImageView imageView, int color) {
        try {
            if (content == null || "".equals(content) || content.length() < 1) {
                return;
            }
            // UTF-8 lets non-ASCII content encode, and a margin of 1 keeps the quiet zone around
            // the code to one module.
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 编码
            hst.put(EncodeHintType.MARGIN, "1");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hst);

            // Pixels are stored row by row, so pixel (x, y) sits at y * width + x; with width 200,
            // pixel (3, 2) is index 403.
            int[] pixels = new int[width * height];
            int tempColor = -7566196;
            // 下面这里按照二维码的算法，逐个生成二维码的图片， 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        logging.Logger.log("alexdev", "tempColor=" + tempColor + "color=" + color);
                        pixels[y * width + x] = color;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // ARGB_8888 keeps the full colour passed in, and setPixels with stride width copies
            // the whole array in one call.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            logging.Logger.log("alexdev", "setImageBitmap");
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * The back arrow runs the same path as the system back key, so the sound player is also
     * released when it is tapped.
     */
    public void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout.
     */
    public void initViews() {
        scanIconView = (ImageView) findViewById(R.id.scan_icon);
        // The starting margins are saved before the handler exists, so message 4 always has a
        // fixed reference point.
        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) scanIconView.getLayoutParams();
        originTopMargin = lParams.topMargin;
        originLeftMargin = lParams.leftMargin;
        
        // Created on the UI thread with the default constructor, so it handles its messages on the
        // main looper; the worker thread and the HTTP callbacks reach the views only through it.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {// 更新图标
                    logging.Logger.log("alexdev", "updateIcon what==4");
                    refreshUserIcon();
                } else if (msg.what == 2) {// 获取二维码结果
                    // The raw reply from getScanQrCodeResult_res; if it is not JSON or has no
                    // resultCode, result stays 0 and the generic error text is shown.
                    String data = msg.getData().getString("data");
                    int result = 0;
                    // The isFinishing check keeps a closing activity from dismissing its dialog.
                    if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        result = object.getInt("resultCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result == 22250) {// 二维码无效
                        errorInfoView.setVisibility(View.VISIBLE);
                        errorInfoView.setText(R.string.Scan_badge_str6);
                    } else if (result == 22252) {
                        errorInfoView.setVisibility(View.VISIBLE);
                        errorInfoView.setText(R.string.Scan_badge_str5);
                    } else if (result == 1) {// 成功
                        errorInfoView.setVisibility(View.GONE);
                        showEntryBadge(data);
                    } else {// 其它错误
                        errorInfoView.setVisibility(View.VISIBLE);
                        errorInfoView.setText(R.string.Scan_badge_str7);
                    }
                    // Any reply other than success plays the warning sound here; success picks its
                    // own sound inside showEntryBadge.
                    if (result != 1) {
                        try {
                            // Any previous player is released before the new one is created.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mediaPlayer = MediaPlayer.create(ChromeScanActivity.this, R.raw.scan_badge_yellow_red);
                            mediaPlayer.start();
                        } catch (Exception e) {
                            DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                        }
                    }
                } else if (msg.what == 3) {// 获取二维码失败
                    // Posted by requestFailed when the scan request fails, so no reply exists to
                    // parse; the error line and warning sound match the generic-error case of
                    // message 2.
                    if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    errorInfoView.setVisibility(View.VISIBLE);
                    errorInfoView.setText(R.string.Scan_badge_str7);
                    
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer = MediaPlayer.create(ChromeScanActivity.this, R.raw.scan_badge_yellow_red);
                        mediaPlayer.start();
                    } catch (Exception e) {
                        DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
                    }
                } else if (msg.what == 4) {// 扫描图标动画
                    // The icon is made visible on every step because fadeOut leaves it GONE at the
                    // end of each pass.
                    scanIconView.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) scanIconView.getLayoutParams();
                    int tempMarin = lParams.topMargin;
                    logging.Logger.log("alexdev",
                            "tempMarin=" + tempMarin + "srcMargin=" + originTopMargin + "moveType=" + moveType);
                    // The margin equals the layout value only on the first step, and that step
                    // moves the icon to half that height as the start of its path. With a layout
                    // margin of 100 the path is 50, 70, 90, 110, 130, 150 going down, then 130,
                    // 110 going up.
                    if (tempMarin == originTopMargin) {
                        lParams.setMargins(originLeftMargin, originTopMargin / 2, 0, 0);
                        moveType =0; 
                        scanIconView.setLayoutParams(lParams);
                        iconSettled = true;
                        iconUpdatePending = true;
                        return;
                    }

                    // Going down, the margin grows by 20 until it reaches at least 1.5 times the
                    // layout margin; the step that reaches it only flips the direction and leaves
                    // the margin unchanged.
                    if(moveType==0) {
                        // Up to bottom
                        if(tempMarin < originTopMargin+(originTopMargin/2)) {
                            tempMarin = tempMarin+20;
                        } else {
                            moveType = 1;
                        }
                    } else {
                        // Bottom to  up
                        tempMarin = tempMarin-20;
                    }
                    
                    lParams.setMargins(originLeftMargin, tempMarin, 0, 0);

                    // The pass ends when, going up, the margin comes within 20 of the layout
                    // value: with 100 that is 110, where the icon jumps back to 50 and fades out.
                    if(moveType == 1 && Math.abs(originTopMargin-tempMarin) <= 20) {
                        lParams.setMargins(originLeftMargin, originTopMargin/2, 0, 0);
                        scanIconView.setLayoutParams(lParams);
                        fadeOut(scanIconView);
                        // iconUpdatePending is not set here, so the worker thread waits until
                        // message 5 arrives about 1.1 seconds later and starts the next pass.
                        updateHandler.sendEmptyMessageDelayed(5, 1100);
                    } else {
                        scanIconView.setLayoutParams(lParams);
                        iconUpdatePending = true;
                    }

                } else if (msg.what == 5) {
                    // Resets the direction and lets the worker thread post the next step, which
                    // starts a new downward pass from half the layout margin.
                    moveType = 0;
                    iconUpdatePending = true; 
                } else if (msg.what == 7) {// 获取二维码扫描的结果
                    if (scanKeyManager != null) {
                        // Reads the scan value held by scanKeyManager and takes the same path as
                        // the listener set in onCreate.
                        String ScanValue = scanKeyManager.getScanResult();
                        DebugLog.log("alexdev", "ShowEntryBadgeActivity what=7 ScanValue=" + ScanValue);
                        if (!ScanValue.trim().equals("")) {
                            try {
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                                // A full-width colon is replaced with an ASCII colon before the
                                // value is sent.
                                if (ScanValue.contains("：")) {
                                    ScanValue = ScanValue.replace("：", ":");
                                }

                                // The badge from the previous scan is hidden while the new request
                                // is in flight; the description view shows until a success reply
                                // swaps them back.
                                entryBadgeView.setVisibility(View.GONE);
                                scanDescriptionView.setVisibility(View.VISIBLE);

                                String qrcode = ScanValue;
                                logging.Logger.log("alexdev", "qrcode=" + qrcode);
                                httpApiUtils.getScanQRCodeResult(qrcode);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                super.handleMessage(msg);
            }
        };

        errorInfoView = (TextView) findViewById(R.id.tv_error_info);
        errorInfoView.setVisibility(View.GONE);

        scanDescriptionView = findViewById(R.id.scan_description_view);
        entryBadgeView = findViewById(R.id.entry_badge_view);

        userIconView = (ImageView) findViewById(R.id.iv_user_icon);
        organizationNameView = (TextView) findViewById(R.id.tv_organization_name);
        schoolNameView = (TextView) findViewById(R.id.tv_school_name);
        entryBadgeTagView = (TextView) findViewById(R.id.tv_entry_badge_tag);
        entryBadgeTagView.setText(R.string.entry_badge_str12);
        userIdView = (TextView) findViewById(R.id.tv_user_id);
        userIdView.setVisibility(View.GONE);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        qrCodeView = (ImageView) findViewById(R.id.img_qrcode);
        updateTimeView = (TextView) findViewById(R.id.tv_update_time);
        entryInfoView = (TextView) findViewById(R.id.tv_entry_info);
        titleView = (TextView) findViewById(R.id.tv_common_title);
        titleView.setText(R.string.EntryBadgeActivity_str2);
        backButton = (ImageView) findViewById(R.id.back_btn);
    }

    /**
     * Fills the badge from a success reply. The parse sets the person fields and the categories
     * list, then the rest of the method redraws names, QR code, photo, colour and sound from those
     * fields. If parsing throws, the exception is logged and the rest still runs, using whatever
     * values are left from the last scan.
     */
    public void showEntryBadge(String data) {

        // The category views are looked up again on every call; initViews does not set them.
        categoryNamesView = findViewById(R.id.catagory_names_view);
        categoryName1View = (TextView) findViewById(R.id.tv_catagory_name1);
        categoryName2View = (TextView) findViewById(R.id.tv_catagory_name2);
        categoryName3View = (TextView) findViewById(R.id.tv_catagory_name3);
        categoryName4View = (TextView) findViewById(R.id.tv_catagory_name4);
        categoryName5View = (TextView) findViewById(R.id.tv_catagory_name5);
        categorySplitView1 = findViewById(R.id.catagory_name_split_view1);
        categorySplitView2 = findViewById(R.id.catagory_name_split_view2);
        categorySplitView3 = findViewById(R.id.catagory_name_split_view3);
        categorySplitView4 = findViewById(R.id.catagory_name_split_view4);
        // 日期格式化
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // The update time first shows the current time; a success reply replaces it with the
        // report time below.
        updateTimeView.setText(getString(R.string.entry_badge_str9) + " " + formatter.format(curDate));
        Display display1 = getWindowManager().getDefaultDisplay();
        int screenWidth = display1.getWidth();
        try {
            // The reply is parsed a second time here; the handler has already used it only to
            // choose this path.
            JSONObject result = new JSONObject(data);
            int reCode = result.getInt("resultCode");
            if (reCode == 22250) {// 二维码无效
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChromeScanActivity.this);
                builder.setMessageRes(R.string.qrcode_error);
                builder.setTitleRes(R.string.dialog_title);
                builder.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.setNegativeHidden(true);
                builder.buildAlertDialog().show();
            } else if (reCode == 1) {
                JSONObject object = result.getJSONObject("data");
                categoryName = object.getString("categoryName");
                String categoryColor = object.getString("categoryColor");
                String qrCodeId = object.getString("qrCodeId");
                // Takes the text between the first "(" and ")" and reads its first three
                // comma-separated numbers as red, green and blue: "(12, 34, 56)" gives alpha 255,
                // red 12, green 34, blue 56. A value with no brackets or fewer than three numbers
                // throws and ends the parse early.
                String substring1 = categoryColor.substring(
                        categoryColor.indexOf("(") + 1,
                        categoryColor.indexOf(")"));
                String[] arrayStr = substring1.split(",");
                badgeColor = Color.argb(255, Integer.parseInt(arrayStr[0].trim()),
                        Integer.parseInt(arrayStr[1].trim()),
                        Integer.parseInt(arrayStr[2].trim()));
                soundType = object.getInt("soundType");
                unitName = object.getString("unitName");
                organizationName = object.getString("organizationName");
                reportTime = object.getLong("reportTime");
                userName = object.getString("userName");
                userNumber = object.getString("userNum");
                workSpaceId = object.getLong("workSpaceId");
                userType = object.getInt("userType");
                // Cleared just before the list is read, so a reply with an empty categoryList
                // leaves the list empty and hides the category row.
                categories.clear();
                JSONArray array2 = object.getJSONArray("categoryList");
                for (int i = 0; i < array2.length(); i++) {
                    JSONObject cobject = array2.getJSONObject(i);
                    String cName = cobject.getString("categoryName");
                    String categoryColor2 = cobject.getString("categoryColor");
                    String substring2 = categoryColor2.substring(
                            categoryColor2.indexOf("(") + 1,
                            categoryColor2.indexOf(")"));
                    String[] arrayStr2 = substring2.split(",");
                    // Each category colour is parsed the same way as the badge colour and stored
                    // in the NamedCount count field, which the loop below reads back as a text
                    // colour.
                    int color2 = Color.rgb(Integer.parseInt(arrayStr2[0].trim()),
                            Integer.parseInt(arrayStr2[1].trim()),
                            Integer.parseInt(arrayStr2[2].trim()));
                    NamedCount nc = new NamedCount();
                    nc.setName(cName);
                    nc.setCount(color2);
                    categories.add(nc);
                }
                userNameView.setText(userName);
                userIdView.setText(getString(R.string.entry_badge_str11) + " " + userNumber);
                organizationNameView.setText(organizationName);
                schoolNameView.setText(unitName);

                // 日期格式化
                DateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

                Date curDate2 = new Date(reportTime);// 上报时间
                updateTimeView.setText(getString(R.string.entry_badge_str9) + " " + formatter2.format(curDate2));

                boolean largeScreen = isLargeScreen(ChromeScanActivity.this);
                // The QR code is square: 2/5 of the screen width, or 1/4 on large screens, so a
                // 1000-pixel-wide screen gives 400, or 250 when large.
                int codessize = (screenWidth * 2 / 5);
                if (largeScreen) {
                    codessize = screenWidth / 4;
                }
                // The "" + prefix turns a null qrCodeId into the text "null" rather than null.
                showQrCode("" + qrCodeId, codessize, codessize, qrCodeView, badgeColor);

                // A report time of 0 hides the update line, which still holds the formatted epoch
                // time.
                if (reportTime == 0) {
                    updateTimeView.setVisibility(View.GONE);
                } else {
                    updateTimeView.setVisibility(View.VISIBLE);
                }

                // userType 1 uses the entry_badge_str12 tag and never shows the user id line; any
                // other type uses entry_badge_str1 and shows the id only when userNum is
                // non-empty.
                if (userType != 1) {
                    entryBadgeTagView = (TextView) findViewById(R.id.tv_entry_badge_tag);
                    entryBadgeTagView.setText(R.string.entry_badge_str1);
                    if (userNumber != null && !userNumber.equals("")) {
                        userIdView.setVisibility(View.VISIBLE);
                    } else {
                        userIdView.setVisibility(View.GONE);
                    }
                } else {
                    entryBadgeTagView = (TextView) findViewById(R.id.tv_entry_badge_tag);
                    entryBadgeTagView.setText(R.string.entry_badge_str12);
                    userIdView.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            DebugLog.log("alexdev", "showEntryBadgeView error=" + e.toString());
            e.printStackTrace();
        }
        // Only the first five categories have a view to fill; later entries are skipped.
        for (int i = 0; i < categories.size(); i++) {
            NamedCount nc = categories.get(i);
            if (i == 0) {
                categoryName1View.setText(nc.getName());
                categoryName1View.setTextColor(nc.getCount());
            } else if (i == 1) {
                categoryName2View.setText(nc.getName());
                categoryName2View.setTextColor(nc.getCount());
            } else if (i == 2) {
                categoryName3View.setText(nc.getName());
                categoryName3View.setTextColor(nc.getCount());
            } else if (i == 3) {
                categoryName4View.setText(nc.getName());
                categoryName4View.setTextColor(nc.getCount());
            } else if (i == 4) {
                categoryName5View.setText(nc.getName());
                categoryName5View.setTextColor(nc.getCount());
            }
        }

        // Split view k sits between names k and k+1, so n names show n-1 splits. With more than
        // five categories none of these branches runs, and the name and split views stay as the
        // previous scan left them.
        categoryNamesView.setVisibility(View.VISIBLE);
        if (categories.size() == 0) {
            categoryNamesView.setVisibility(View.GONE);
        } else if (categories.size() == 1) {
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.GONE);
            categoryName3View.setVisibility(View.GONE);
            categoryName4View.setVisibility(View.GONE);
            categoryName5View.setVisibility(View.GONE);
            categorySplitView1.setVisibility(View.GONE);
            categorySplitView2.setVisibility(View.GONE);
            categorySplitView3.setVisibility(View.GONE);
            categorySplitView4.setVisibility(View.GONE);
        } else if (categories.size() == 2) {
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.GONE);
            categoryName4View.setVisibility(View.GONE);
            categoryName5View.setVisibility(View.GONE);
            categorySplitView1.setVisibility(View.VISIBLE);
            categorySplitView2.setVisibility(View.GONE);
            categorySplitView3.setVisibility(View.GONE);
            categorySplitView4.setVisibility(View.GONE);
        } else if (categories.size() == 3) {
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.VISIBLE);
            categoryName4View.setVisibility(View.GONE);
            categoryName5View.setVisibility(View.GONE);
            categorySplitView1.setVisibility(View.VISIBLE);
            categorySplitView2.setVisibility(View.VISIBLE);
            categorySplitView3.setVisibility(View.GONE);
            categorySplitView4.setVisibility(View.GONE);
        } else if (categories.size() == 4) {
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.VISIBLE);
            categoryName4View.setVisibility(View.VISIBLE);
            categoryName5View.setVisibility(View.GONE);
            categorySplitView1.setVisibility(View.VISIBLE);
            categorySplitView2.setVisibility(View.VISIBLE);
            categorySplitView3.setVisibility(View.VISIBLE);
            categorySplitView4.setVisibility(View.GONE);

        } else if (categories.size() == 5) {
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.VISIBLE);
            categoryName4View.setVisibility(View.VISIBLE);
            categoryName5View.setVisibility(View.VISIBLE);
            categorySplitView1.setVisibility(View.VISIBLE);
            categorySplitView2.setVisibility(View.VISIBLE);
            categorySplitView3.setVisibility(View.VISIBLE);
            categorySplitView4.setVisibility(View.VISIBLE);
        }

        // 重新下载一次照片
        userIconView.setImageBitmap(null);
        // Hidden until refreshUserIcon runs after the photo reply; a cached picture or the default
        // one is set now but stays invisible.
        userIconView.setVisibility(View.INVISIBLE);
        String debugFileName = userType + "_" + userNumber;
        // The cache key is the hashCode of userType and number joined by "_", in a file whose name
        // starts with a dot. getStudentPhotoInfo_res and refreshUserIcon build the same path, so
        // all three must change together.
        File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + debugFileName.hashCode());
        if (file.exists()) {
            File tempFile = file;
            // The cached file is decoded to a 60dp thumbnail; if decoding fails the default
            // picture is used and the file is deleted, so the next photo reply writes a fresh
            // copy.
            Bitmap bitmap = new GetFileImageView().getImageThumbnail(tempFile.getAbsolutePath(), dpToPx(ChromeScanActivity.this, 60), dpToPx(ChromeScanActivity.this, 60));
            if (bitmap == null) {
                userIconView.setImageResource(R.drawable.entry_user_student_icon);
                file.delete();
            } else {
                userIconView.setImageBitmap(bitmap);
            }
            // A fresh photo is requested whether or not a cached copy exists: the student request
            // for any userType other than 1, the staff request for type 1.
            if (userType != 1) {
                httpApiUtils.getSafetyiPassStudentPhotoInfo(0, Constants.shortNum, "", userNumber,
                        workSpaceId);
            } else {
                httpApiUtils.getStaffPhotoInfo(Constants.shortNum, userNumber, workSpaceId);
            }
        } else {
            userIconView.setImageResource(R.drawable.entry_user_student_icon);
            if (userType != 1) {
                httpApiUtils.getSafetyiPassStudentPhotoInfo(0, Constants.shortNum, "", userNumber,
                        workSpaceId);
            } else {
                httpApiUtils.getStaffPhotoInfo(Constants.shortNum, userNumber, workSpaceId);
            }
        }

        entryInfoView.setText(categoryName);
        entryInfoView.setTextColor(badgeColor);
        int soundId = 0;
        // soundType 1 plays the green sound; any other value plays the yellow/red one.
        if (soundType == 1) {
            soundId = R.raw.scan_badge_green;
        } else {
            soundId = R.raw.scan_badge_yellow_red;
        }
        if (soundId != 0) {
            try {
                // The previous player is released before a new one is created, so only one scan
                // sound holds a player at a time.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(ChromeScanActivity.this, soundId);
                mediaPlayer.start();
            } catch (Exception e) {
                DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
            }
        }
        // Runs even after a parse failure, so the badge becomes visible with whatever the fields
        // hold.
        entryBadgeView.setVisibility(View.VISIBLE);
        scanDescriptionView.setVisibility(View.GONE);
    }

    /**
     * Called through message 1 after a photo reply; it reads the same cache path as showEntryBadge
     * and is the only place that makes the photo visible.
     */
    public void refreshUserIcon() {
        String debugFileName = userType + "_" + userNumber;
        File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + debugFileName.hashCode());
        logging.Logger.log("alexdev", "updateIcon userNum=" + userNumber + "file=" + file.exists() + "path=" + file.getAbsolutePath());
        if (file.exists()) {
            File tempFile = file;
            Bitmap bitmap = new GetFileImageView().getImageThumbnail(tempFile.getAbsolutePath(), dpToPx(ChromeScanActivity.this, 60), dpToPx(ChromeScanActivity.this, 60));
            if (bitmap != null) {
                logging.Logger.log("alexdev", "updateIcon bitmap!=null" + "path=" + file.getAbsolutePath());
                userIconView.setImageBitmap(bitmap);
                userIconView.setVisibility(View.VISIBLE);
            } else {
                logging.Logger.log("alexdev", "updateIcon bitmap=null" + "path=" + file.getAbsolutePath());
                userIconView.setImageBitmap(null);
                // A file that cannot be decoded is deleted so that a broken download is not shown
                // again on the next scan.
                file.delete();
                userIconView.setVisibility(View.INVISIBLE);
            }
        } else {
            userIconView.setImageBitmap(null);
            userIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every key except back is passed to scanKeyManager and reported as handled, so no view
     * receives it; back, or any key whose handling throws, goes to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                scanKeyManager.analysisKeyEvent(event);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns at once when the view is already visible, so the animation never restarts on a shown
     * view.
     */
    public void fadeIn(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }

        v.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(fadeDuration);
        v.startAnimation(animation);
    }

    /**
     * Returns at once when the view is not visible. The view is disabled and set to GONE right
     * after the alpha animation starts, and message 4 makes it visible again.
     */
    public void fadeOut(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }

        v.setEnabled(false);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(fadeDuration);
        v.startAnimation(animation);
        v.setVisibility(View.GONE);
    }

    /**
     * The player is stopped and released before the activity closes so the sound does not keep
     * playing.
     */
    @Override
    public void onBackPressed() {
        try {
            if(mediaPlayer!=null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        
        super.onBackPressed();
    }
    
    /**
     * Order matters: the layout is set before initViews looks up views, and the dialog,
     * scanKeyManager and httpApiUtils exist before initViews builds the handler that uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // While the Constants flag checked here is set, the screen is kept on for this activity.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Constants.mContext is pointed at this activity here and again in onResume.
        Constants.mContext = ChromeScanActivity.this;

        this.setContentView(R.layout.activity_chrome_scan);

        loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

        // Called with each finished scan value; blank values are ignored, and others show the
        // loading dialog and start the server request.
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String scanValue) {
                DebugLog.log("alexdev", "ScanValue=" + scanValue);
                if (!scanValue.trim().equals("")) {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        if (scanValue.contains("：")) {
                            scanValue = scanValue.replace("：", ":");
                        }

                        entryBadgeView.setVisibility(View.GONE);
                        scanDescriptionView.setVisibility(View.VISIBLE);

                        String qrcode = scanValue;
                        logging.Logger.log("alexdev", "qrcode=" + qrcode);
                        httpApiUtils.getScanQRCodeResult(qrcode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The callbacks do not touch views; each one posts a message to updateHandler so the UI
        // work runs on the main thread.
        httpApiUtils = new HttpAPIUtils(new HttpCallback() {
            @Override
            public void getScanQrCodeResult_res(String resultStr) {
                // The reply text goes in the message bundle under "data", which message 2 reads
                // back.
                Message message = new Message();
                message.what = 2;
                message.getData().putString("data", resultStr);
                if (updateHandler != null) {
                    updateHandler.sendMessage(message);
                }
                super.getScanQrCodeResult_res(resultStr);
            }

            @Override
            public void getStudentPhotoInfo_res(String filePath) {
                // filePath names the downloaded file; an empty path means no photo was returned.
                File tempFile = new File(filePath);
                logging.Logger.log("alexdev", "updateIcon getStudentPhotoInfo_res=" + filePath + " tempFile=" + tempFile.exists() + " userNum=" + userNumber);

                // Builds the same cache path as showEntryBadge and refreshUserIcon, using the
                // fields of the person shown now.
                String tempName = userType + "_" + userNumber;
                File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + tempName.hashCode());
                if (filePath.equals("")) {
                    file.delete();
                }
                if (tempFile.exists()) {
                    // The download is moved onto the cache path, replacing the old copy, and
                    // message 1 redraws the icon from it.
                    tempFile.renameTo(file);
                    if (updateHandler != null) {
                        updateHandler.sendEmptyMessage(1);
                    }

                } else {
                    if (updateHandler != null) {
                        updateHandler.sendEmptyMessage(1);
                    }
                }
                // With an empty path the cached photo is deleted and message 1 is posted again, so
                // refreshUserIcon hides the icon.
                if (filePath.equals("")) {
                    file.delete();
                    if (updateHandler != null) {
                        updateHandler.sendEmptyMessage(1);
                    }
                }
                super.getStudentPhotoInfo_res(filePath);
            }

            @Override
            public void requestFailed(long id, int code) {
                // Only failure code 42 posts message 3; other failures post nothing, and the
                // loading dialog stays until the user cancels it.
                if (code == 42) {// 获取二维码失败
                    if (updateHandler != null) {
                        updateHandler.sendEmptyMessage(3);
                    }
                }
                super.requestFailed(id);
            }
        });

        initViews();
        bindBackButton();
        // BaseActivity's onCreate runs only after all views, listeners and the handler are set up.
        super.onCreate(savedInstanceState);
    }

    /**
     * Clearing running ends the worker thread's loop, and clearing updateHandler stops the
     * callbacks and the thread from posting to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        running = false;
        updateHandler = null;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Starts the animation thread when none is running and finishes the activity when
     * Constants.isActive is false.
     */
    @Override
    protected void onResume() {
        DebugLog.log("alexdev", "ShowEntryBadgeActivity onResume testversion");
        stopped = false;
        if (!running) {
            running = true;
            // The thread only posts when iconUpdatePending is set and the activity is not stopped;
            // it waits 150 ms before each post, so steps come at most about every 150 ms.
            new Thread() {
                @Override
                public void run() {
                    // Set once at start so the first message 4 moves the icon to its starting
                    // point.
                    iconUpdatePending = true;
                    while (running) {
                        try {
                            if (iconUpdatePending && !stopped) {
                                if (updateHandler != null) {
                                    Thread.sleep(150);
                                    iconUpdatePending = false;
                                    updateHandler.sendEmptyMessage(4);// 扫描图标动画
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    super.run();
                }
            }.start();
        }

        Constants.mContext = ChromeScanActivity.this;
        super.onResume();

        if (!Constants.isActive) {
            logging.Logger.log("alexdev", "isFirstStartMain MeActivity onResume2");
            finish();
        }
    }

    /**
     * Only pauses the animation; running stays true, so the same thread carries on when onResume
     * clears stopped.
     */
    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }
    
}
