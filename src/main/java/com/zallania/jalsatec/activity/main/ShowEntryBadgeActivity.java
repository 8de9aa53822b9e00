/*
 * Shows an entry badge built from a JSON string passed in the launching intent: it parses status,
 * colour, user and category fields, draws a QR code for the badge id in the status colour, lays
 * out up to five category labels, plays a status sound and shows a cached user photo. onCreate
 * sets up a hardware-scanner key listener and an HTTP callback, reads the intent extra, then calls
 * initViews, which creates the handler and runs showEntryBadgeView. The photo file name comes from
 * an MD5 of userType and userNum. showEntryBadgeView requests a fresh photo, the callback moves
 * the downloaded file to that name and posts message 1, and the handler then reloads the icon
 * through updateIcon. Non-back keys go to the scanner manager, and a scanned value closes the
 * activity with result code 1.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.R;
import api.HttpCallback;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.NamedCount;
import logging.DebugLog;
import logging.Logger;
import com.zallania.jalsatec.utils.AppLanguageUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.zxing.ScanKeyManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowEntryBadgeActivity extends BaseActivity {
    /**
     * Receives every key event except back from dispatchKeyEvent; it is built in onCreate before
     * any key can arrive.
     */
    ScanKeyManager scanKeyManager;
    /**
     * Sends the photo requests; its callback, set in onCreate, updates the cached photo file and
     * signals the handler.
     */
    HttpAPIUtils httpApiUtils;

    ImageView backButton;
    ImageView qrCodeView;
    TextView userNameView;
    TextView userIdView;
    TextView organizationNameView;
    TextView schoolNameView;
    ImageView userIconView;
    TextView updateTimeView;
    TextView titleView;
    TextView entryInfoView;
    TextView entryBadgeTagView;
    /**
     * Container for the category labels; it is hidden as a whole when categoryList is empty.
     */
    View categoryNamesView;

    /**
     * Five fixed label slots, so only the first five entries of categoryList can be shown.
     */
    TextView categoryName1View;
    TextView categoryName2View;
    TextView categoryName3View;
    TextView categoryName4View;
    TextView categoryName5View;
    /**
     * Separators between neighbouring labels: with n labels visible, the first n-1 separators are
     * shown.
     */
    View splitView1;
    View splitView2;
    View splitView3;
    View splitView4;


    /**
     * Created on each showEntryBadgeView call; stopped and released in onBackPressed and released
     * in onDestroy.
     */
    MediaPlayer mediaPlayer;
    private int dpToPx(Context context, float dp) {
        // Adds 0.5 before the int cast so the result rounds to the nearest pixel, e.g. 25 dp at
        // density 1.5 gives 37.5 + 0.5 = 38.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    public static boolean isTablet(Context context) {
        // Masking screenLayout keeps only the screen-size bits.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants increase from small to xlarge, so both large and xlarge screens count
        // as tablets here.
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    /**
     * 生成二维码
     * @param url
     * @param widthPix
     * @param heightPix
     * @param qrcode_view
     */
    public void showQrCode(String url, int widthPix, int heightPix, ImageView qrcode_view, int mainColor) {

        try {
            // Null or empty content returns before encoding, leaving the view's current image
            // unchanged.
            if(url == null || "".equals(url) || url.length() < 1) {
                return;
            }
            // 生成二维矩阵,编码时指定大小
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Hint values are passed as strings; a margin of 1 keeps a one-module quiet zone
            // around the code.
            hints.put(EncodeHintType.MARGIN, "1");

            QRCodeWriter writer = new QRCodeWriter();

            // The writer is asked for the requested pixel size, and the loop below reads exactly
            // widthPix by heightPix cells from the matrix.
            BitMatrix matrix = writer.encode(url,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int width = widthPix;
            int height = heightPix;

            int[] pixels = new int[width * height];
            int tempColor = mainColor;

            // Row-major fill: set modules get the badge colour, others opaque white; e.g. x=3,
            // y=2, width=100 writes index 203.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        Logger.log("lujingang","tempColor=-7566196color=" + mainColor);
                        pixels[y * width + x] = tempColor;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // ARGB_8888 keeps the full alpha and colour of mainColor.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            Logger.log("lujingang","setImageBitmap");
            qrcode_view.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    /**
     * Filled from the intent extra in onCreate before initViews reads it.
     */
    String qrCodeInfoJson = "";

    /**
     * Stays 0, fully transparent, unless resultCode is 1 and the colour text parses.
     */
    int mainColor = 0;
    /**
     * showEntryBadgeView resets this to 0 before parsing, so a failed parse selects the yellow/red
     * sound.
     */
    int soundType = 1;
    String userName = "";
    String userNum = "";
    String unitName = "";
    String organizationName = "";
    long reportTime = 0l;
    long workSpaceId = 0l;
    /**
     * 1 selects getStaffPhotoInfo, badge tag str12 and a hidden id line; any other value selects
     * the student photo request and tag str1.
     */
    int userType = 1;
    String categoryName = "";

    /**
     * NamedCount is reused here: its name holds the label text and its count holds the RGB colour
     * int.
     */
    List<NamedCount> categoryList = new ArrayList<>();

    /**
     * Must run after initViews, which assigns backButton.
     */
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onBackPressed();
            }
        });
    }

    /**
     * Created in initViews; the HTTP callback posts message 1 to it so the icon is reloaded.
     */
    Handler handler;

    public void initViews(){
        // The no-argument Handler binds to the looper of the creating thread, the main thread
        // here, so updateIcon changes views on the UI thread.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    Logger.log("lujingang","updateIcon what==4");
                    updateIcon();
                }
                super.handleMessage(msg);
            }
        };

        userIconView = findViewById(R.id.iv_user_icon);
        organizationNameView = findViewById(R.id.tv_organization_name);
        schoolNameView = findViewById(R.id.tv_school_name);
        entryBadgeTagView = findViewById(R.id.tv_entry_badge_tag);
        // Defaults match the userType 1 layout; showEntryBadgeView replaces them when the data
        // parses.
        entryBadgeTagView.setText(R.string.entry_badge_str12);
        userIdView = findViewById(R.id.tv_user_id);
        userIdView.setVisibility(View.GONE);
        userNameView = findViewById(R.id.tv_user_name);
        qrCodeView = findViewById(R.id.img_qrcode);
        updateTimeView = findViewById(R.id.tv_update_time);
        entryInfoView = findViewById(R.id.tv_entry_info);

        titleView = findViewById(R.id.tv_common_title);
        titleView.setText("");
        backButton = findViewById(R.id.back_btn);

        // Runs last because it uses every view looked up above.
        showEntryBadgeView(qrCodeInfoJson);
    }

    /**
     * Parses the badge JSON and fills the screen, then loads the photo and plays the status sound;
     * the parts after the try block run even when parsing fails.
     */
    public void showEntryBadgeView(String qrcodeInfoJsonStr){
        categoryNamesView = findViewById(R.id.catagory_names_view);
        categoryName1View = findViewById(R.id.tv_catagory_name1);
        categoryName2View = findViewById(R.id.tv_catagory_name2);
        categoryName3View = findViewById(R.id.tv_catagory_name3);
        categoryName4View = findViewById(R.id.tv_catagory_name4);
        categoryName5View = findViewById(R.id.tv_catagory_name5);
        splitView1 = findViewById(R.id.catagory_name_split_view1);
        splitView2 = findViewById(R.id.catagory_name_split_view2);
        splitView3 = findViewById(R.id.catagory_name_split_view3);
        splitView4 = findViewById(R.id.catagory_name_split_view4);

        // The current time is shown first as a fallback; on success it is replaced by reportTime.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(this.getString(R.string.date_format1) + " "
                + this.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
        Date curTime = new Date(System.currentTimeMillis());
        updateTimeView.setText(this.getString(R.string.entry_badge_str9) + " " + simpleDateFormat1.format(curTime));

        Display display = getWindowManager().getDefaultDisplay();
        // Screen width in pixels, used below to size the QR code.
        int screenWidth = display.getWidth();

        String qrCodeId = "";
        try {
            soundType = 0;
            JSONObject jsonObject = new JSONObject(qrcodeInfoJsonStr);
            int resultCode = jsonObject.getInt("resultCode");
            // Code 22250 only shows an error dialog; no badge fields are filled and categoryList
            // stays as it was.
            if(resultCode == 22250){
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShowEntryBadgeActivity.this);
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
            }else if(resultCode == 1){
                JSONObject srcObj = jsonObject.getJSONObject("data");
                // Any missing key throws JSONException, caught below; since every setText comes
                // after parsing, a partial parse leaves the text views unset.
                String status = srcObj.getString("categoryName");
                categoryName = status;
                if(categoryName != null && !categoryName.equals("")) {
                    // Trimmed, lower-cased names matching the three known statuses are replaced by
                    // localized strings; other names are shown as received.
                    if (categoryName.toLowerCase().trim().equals("entry denied")) {
                        categoryName = this.getString(R.string.iPass_category_name1);
                    } else if (categoryName.toLowerCase().trim().equals("entry")) {
                        categoryName = this.getString(R.string.iPass_category_name2);
                    }else if (categoryName.toLowerCase().trim().equals("uncertified")) {
                        categoryName = this.getString(R.string.iPass_category_name3);
                    }
                }
                String color = srcObj.getString("categoryColor");

                qrCodeId = srcObj.getString("qrCodeId");

                // Keeps the text between the parentheses, e.g. "rgb(0, 128, 255)" gives "0, 128,
                // 255" and an opaque Color.argb(255, 0, 128, 255); a value with no parentheses
                // throws and is caught below.
                color = color.substring(color.indexOf("(")+1, color.indexOf(")"));
                String[] colorArray = color.split(",");
                mainColor = Color.argb(255, Integer.parseInt(colorArray[0].trim()), Integer.parseInt(colorArray[1].trim()), Integer.parseInt(colorArray[2].trim()));
                soundType = srcObj.getInt("soundType");
                unitName = srcObj.getString("unitName");
                workSpaceId = srcObj.getLong("workSpaceId");
                organizationName = srcObj.getString("organizationName");
                reportTime = srcObj.getLong("reportTime");
                userName = srcObj.getString("userName");
                userNum = srcObj.getString("userNum");
                userType = srcObj.getInt("userType");

                // Cleared before refilling, so a repeated call does not append duplicates.
                categoryList.clear();
                JSONArray jsonArray = srcObj.getJSONArray("categoryList");
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                    String name = tempJsonObject.getString("categoryName");
                    if(name != null && !name.equals("")) {
                        if (name.toLowerCase().trim().equals("entry denied")) {
                            name = this.getString(R.string.iPass_category_name1);
                        } else if (name.toLowerCase().trim().equals("entry")) {
                            name = this.getString(R.string.iPass_category_name2);
                        }else if (name.toLowerCase().trim().equals("uncertified")) {
                            name = this.getString(R.string.iPass_category_name3);
                        }
                    }
                    String color1 = tempJsonObject.getString("categoryColor");
                    color1 = color1.substring(color1.indexOf("(")+1, color1.indexOf(")"));
                    String[] colorArray1 = color1.split(",");
                    // Same parenthesis parsing as the main colour; Color.rgb also yields an opaque
                    // colour.
                    int tempColor = Color.rgb(Integer.parseInt(colorArray1[0].trim()), Integer.parseInt(colorArray1[1].trim()), Integer.parseInt(colorArray1[2].trim()));
                    NamedCount namedCount = new NamedCount();
                    namedCount.setName(name);
                    namedCount.setCount(tempColor);
                    categoryList.add(namedCount);
                }

                userNameView.setText(userName);
                userIdView.setText(this.getString(R.string.entry_badge_str11) + " " + userNum);

                organizationNameView.setText(organizationName);
                schoolNameView.setText(unitName);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.getString(R.string.date_format1) + " "
                        + this.getString(R.string.date_format3), AppLanguageUtils.getMyLocal());
                Date curDate = new java.util.Date(reportTime);
                String timeStr = simpleDateFormat.format(curDate);
                updateTimeView.setText(this.getString(R.string.entry_badge_str9) + " " + timeStr);

                // Integer maths: a 1080 px wide phone gives 1080*2/5 = 432 px; a 1600 px tablet
                // gives 1600/4 = 400 px.
                int qrWidthAndHeight = screenWidth * 2/5;
                if(isTablet(this)){
                    qrWidthAndHeight = screenWidth * 1/4;
                }
                // Only qrCodeId is encoded, drawn in the main status colour.
                showQrCode(qrCodeId + "", qrWidthAndHeight, qrWidthAndHeight, qrCodeView, mainColor);

                // A reportTime of 0 hides the time line, including the current-time fallback.
                if(reportTime == 0){
                    updateTimeView.setVisibility(View.GONE);
                }else{
                    updateTimeView.setVisibility(View.VISIBLE);
                }

                // Users other than type 1 get tag str1, and the id line is shown only when userNum
                // is non-empty.
                if(userType != 1){
                    entryBadgeTagView = findViewById(R.id.tv_entry_badge_tag);
                    entryBadgeTagView.setText(R.string.entry_badge_str1);

                    if(userNum != null && !userNum.equals("")) {
                        userIdView.setVisibility(View.VISIBLE);
                    }else{
                        userIdView.setVisibility(View.GONE);
                    }
                }else{
                    entryBadgeTagView = findViewById(R.id.tv_entry_badge_tag);
                    entryBadgeTagView.setText(R.string.entry_badge_str12);
                    userIdView.setVisibility(View.GONE);
                }
            }

        }catch (Exception e){
            DebugLog.log("lujingang", "showEntryBadgeView error=" + e.toString());
            e.printStackTrace();
        }

        // Indices past 4 match no branch, so extra categories are not shown.
        for(int i=0; i<categoryList.size(); i++){
            NamedCount namedCount = categoryList.get(i);
            if(i == 0){
                categoryName1View.setText(namedCount.getName());
                categoryName1View.setTextColor(namedCount.getCount());
            }else if(i == 1){
                categoryName2View.setText(namedCount.getName());
                categoryName2View.setTextColor(namedCount.getCount());
            }else if(i == 2){
                categoryName3View.setText(namedCount.getName());
                categoryName3View.setTextColor(namedCount.getCount());
            }else if(i == 3){
                categoryName4View.setText(namedCount.getName());
                categoryName4View.setTextColor(namedCount.getCount());
            }else if(i == 4){
                categoryName5View.setText(namedCount.getName());
                categoryName5View.setTextColor(namedCount.getCount());
            }
        }

        // Sizes outside 0 to 5 match no branch and leave the visibilities set by the layout.
        if(categoryList.size() == 0){
            categoryNamesView.setVisibility(View.GONE);
        }else if(categoryList.size() == 1){
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.GONE);
            categoryName3View.setVisibility(View.GONE);
            categoryName4View.setVisibility(View.GONE);
            categoryName5View.setVisibility(View.GONE);
            splitView1.setVisibility(View.GONE);
            splitView2.setVisibility(View.GONE);
            splitView3.setVisibility(View.GONE);
            splitView4.setVisibility(View.GONE);
        }else if(categoryList.size() == 2){
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.GONE);
            categoryName4View.setVisibility(View.GONE);
            categoryName5View.setVisibility(View.GONE);
            splitView1.setVisibility(View.VISIBLE);
            splitView2.setVisibility(View.GONE);
            splitView3.setVisibility(View.GONE);
            splitView4.setVisibility(View.GONE);
        }else if(categoryList.size() == 3){
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.VISIBLE);
            categoryName4View.setVisibility(View.GONE);
            categoryName5View.setVisibility(View.GONE);
            splitView1.setVisibility(View.VISIBLE);
            splitView2.setVisibility(View.VISIBLE);
            splitView3.setVisibility(View.GONE);
            splitView4.setVisibility(View.GONE);
        }else if(categoryList.size() == 4){
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.VISIBLE);
            categoryName4View.setVisibility(View.VISIBLE);
            categoryName5View.setVisibility(View.GONE);
            splitView1.setVisibility(View.VISIBLE);
            splitView2.setVisibility(View.VISIBLE);
            splitView3.setVisibility(View.VISIBLE);
            splitView4.setVisibility(View.GONE);
        }else if(categoryList.size() == 5){
            categoryName1View.setVisibility(View.VISIBLE);
            categoryName2View.setVisibility(View.VISIBLE);
            categoryName3View.setVisibility(View.VISIBLE);
            categoryName4View.setVisibility(View.VISIBLE);
            categoryName5View.setVisibility(View.VISIBLE);
            splitView1.setVisibility(View.VISIBLE);
            splitView2.setVisibility(View.VISIBLE);
            splitView3.setVisibility(View.VISIBLE);
            splitView4.setVisibility(View.VISIBLE);
        }

        // The photo file name is the MD5 of "userType_userNum" as hex; BigInteger drops leading
        // zeros, so the name can be shorter than 32 characters. The same derivation is repeated in
        // updateIcon and the HTTP callback, and all three must match to find the same file.
        String studentNumMd5 = "";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update((userType + "_" + userNum).getBytes());
            byte[] encrypt = mDigest.digest();
            BigInteger bigInteger = new BigInteger(1, encrypt);
            studentNumMd5  = bigInteger.toString(16);
        } catch (Exception e) {
            // If MD5 is unavailable the raw "userType_userNum" string is used as the name.
            studentNumMd5  = userType + "_" + userNum;
        }

        // The icon is hidden first so a previous user's photo never stays visible.
        userIconView.setImageBitmap(null);
        userIconView.setVisibility(View.INVISIBLE);
        File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + studentNumMd5);
        // A cached photo is shown at once and refreshed anyway; a file that cannot be decoded is
        // deleted.
        if(file.exists()){
            Bitmap iconBitmap = new GetFileImageView().getImageThumbnail(file.getAbsolutePath(), dpToPx(this, 60), dpToPx(this, 60));
            if(iconBitmap == null){
                userIconView.setImageBitmap(null);
                userIconView.setVisibility(View.INVISIBLE);
                file.delete();
            }else{
                userIconView.setImageBitmap(iconBitmap);
                userIconView.setVisibility(View.VISIBLE);
            }

            if(userType != 1){
                // The photo is requested whether or not a cached file exists; the response goes
                // through the callback registered in onCreate.
                httpApiUtils.getSafetyiPassStudentPhotoInfo(0L, Constants.shortNum, "", userNum, workSpaceId);
            }else{
                httpApiUtils.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
            }
        }else{
            userIconView.setImageBitmap(null);
            userIconView.setVisibility(View.INVISIBLE);
            if(userType != 1){
                httpApiUtils.getSafetyiPassStudentPhotoInfo(0L, Constants.shortNum, "", userNum, workSpaceId);
            }else{
                httpApiUtils.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
            }
        }

        // Shows the top-level category name in the main status colour.
        entryInfoView.setText(categoryName);
        entryInfoView.setTextColor(mainColor);

        int soundId = 0;
        // soundType 1 plays the green sound; every other value, including the reset 0, plays the
        // yellow/red sound.
        if(soundType == 1){
            soundId = R.raw.scan_badge_green;
        }else{
            soundId = R.raw.scan_badge_yellow_red;
        }

        if (soundId != 0) {
            try {
                // MediaPlayer.create returns null on failure; the exception from start is then
                // caught and logged.
                mediaPlayer = MediaPlayer.create(ShowEntryBadgeActivity.this, soundId);
                mediaPlayer.start();
            } catch (Exception e) {
                DebugLog.log("PanicSoundService", "MediaPlayer error=" + e.toString());
            }
        }
    }

    /**
     * Runs from the handler after the callback updates the photo file; it rebuilds the same file
     * name and shows, hides or deletes the icon to match the file.
     */
    public void updateIcon(){
        String studentNumMd5 = "";
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update((userType + "_" + userNum).getBytes());
            byte[] encrypt = mDigest.digest();
            BigInteger bigInteger = new BigInteger(1, encrypt);
            studentNumMd5  = bigInteger.toString(16);
        } catch (Exception e) {
            studentNumMd5  = userType + "_" + userNum;
        }

        File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + studentNumMd5);
        Logger.log("lujingang","updateIcon userNum="+ userNum + "file=" + file.exists() + "path=" + file.getAbsolutePath());

        if(file.exists()){
            Bitmap iconBitmap = new GetFileImageView().getImageThumbnail(file.getAbsolutePath(), dpToPx(this, 60), dpToPx(this, 60));
            if(iconBitmap != null){
                Logger.log("lujingang","updateIcon bitmap!=null"+"path=" + file.getAbsolutePath());
                userIconView.setImageBitmap(iconBitmap);
                userIconView.setVisibility(View.VISIBLE);
            }else{
                Logger.log("lujingang","updateIcon bitmap=null"+"path=" + file.getAbsolutePath());
                userIconView.setImageBitmap(null);
                userIconView.setVisibility(View.INVISIBLE);
                // An undecodable file is removed so a later request can replace it.
                file.delete();
            }
        }else{
            userIconView.setImageBitmap(null);
            userIconView.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        } else {
            scanKeyManager.analysisKeyEvent(event);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on only when Constants.isChromeBook is set.
        if (Constants.isChromeBook)
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shared static context, set again in onResume so it points at this screen while in front.
        Constants.mContext = this;
        setContentView(R.layout.activity_my_entry_badge);

        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String value) {
                Logger.log("lujingang", "ScanValue=" + value);
                // Only a non-empty scan returns a result: "scanResult" with result code 1, then
                // the activity finishes.
                if (value != null && !value.equals("")) {
                    //扫码成功，返回扫描结果
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("scanResult", value);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                }
            }
        });

        httpApiUtils = new HttpAPIUtils(new HttpCallback(){
            // json is the downloaded file's path, or empty when no photo came back; an empty value
            // deletes the cached file. An existing downloaded file is renamed to the cache name,
            // and message 1 is posted in every case so updateIcon refreshes the icon.
            public void getStudentPhotoInfo_res(String json){
                String studentNumMd5 = "";
                try {
                    MessageDigest mDigest = MessageDigest.getInstance("MD5");
                    mDigest.update((userType + "_" + userNum).getBytes());
                    byte[] encrypt = mDigest.digest();
                    BigInteger bigInteger = new BigInteger(1, encrypt);
                    studentNumMd5  = bigInteger.toString(16);
                } catch (Exception e) {
                    studentNumMd5  = userType + "_" + userNum;
                }

                File tempFile = new File(json);
                Logger.log("lujingang","updateIcon getStudentPhotoInfo_res="+json + " tempFile=" + tempFile.exists() + " userNum=" + userNum);
                File headFile = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + studentNumMd5);
                if(json.equals("")){
                    headFile.delete();
                }

                if (tempFile.exists()) {
                    tempFile.renameTo(headFile);
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                } else {
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                }

                if (json.equals("")) {
                    headFile.delete();
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                }

                // Passes the result on to the base callback after the local handling.
                super.getStudentPhotoInfo_res(json);
            }
        });

        // The badge JSON arrives under the "qr_code_info_json" extra.
        qrCodeInfoJson = this.getIntent().getExtras().getString("qr_code_info_json");

        initViews();
        initListeners();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;

        super.onResume();
        // If Constants.isActive is false on resume, the screen closes itself.
        if(!Constants.isActive){
            Logger.log("lujingang","isFirstStartMain MeActivity onResume2");
            finish();
        }
    }
}
