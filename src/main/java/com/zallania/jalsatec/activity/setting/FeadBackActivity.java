/*
 * Collects a free-text report, a phone number and an email address, then uploads them with the
 * app's diagnostic logs. On submit, a background thread writes a report file in the log folder: a
 * device header, the user's fields, and the contents of whichever of five log files exist. It then
 * zips the report and passes the zip and a URL-encoded query to FeedbackUploader. A message with
 * what 1 posted to the static feedbackHandler ends the submit: result byte 1 deletes those logs
 * and closes the screen, and anything else shows an error dialog. The static isSubmitting flag and
 * TaskHandler task -1002 span the submit, and a layout listener registered between onResume and
 * onPause tracks whether the soft keyboard is open.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.logging.AppLogger;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.TextCharacterCountFilter;
import com.zallania.jalsatec.utils.ZIPUtils;
import com.zallania.support.FeedbackUploader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeadBackActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {

    LinearLayout actionBar;
    ImageView backButton;
    TextView sendButton;
    EditText feedbackInfo;
    EditText phoneEdit;
    EditText emailEdit;
    /**
     * Static, so code outside this screen can post to it; it is replaced by a new Handler each
     * time onCreate runs initHandler.
     */
    public static Handler feedbackHandler;
    /**
     * Kept current by the global layout listener; toggleSoftInput flips the keyboard state, so
     * callers only call it when this says the keyboard is open.
     */
    boolean isKeyboardHidden = true;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ContentDialog loadingDialog;
    /**
     * Static and shared by every instance; set before the upload thread starts and cleared both
     * after the upload call returns and when the handler gets a result.
     */
    public static boolean isSubmitting = false;
    /**
     * Both names are rebuilt on each submit from the account and a yyyyMMddHHmmss timestamp, e.g.
     * account "u1" gives ".u1-<14 digits>.txt" here and "u1-<14 digits>.zip" below.
     */
    String errorLogName = "";
    String zipName = "";
    /** The app's log folder (Logger writes mylog.txt there); the report is built and zipped in it. */
    String logDir;

    @Override
    public void onBackPressed() {
        if (!isKeyboardHidden) {
            isKeyboardHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS closes a keyboard that the user did not force open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Stops the task started for a submit, so leaving mid-upload does not leave it running.
        TaskHandler.cancelTask(-1002);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_feadback);
        // Ends with a slash, so every log file name below is simply appended to it.
        logDir = getFilesDir() + "/log/";

        initViews();
        bindListeners();
        initHandler();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the feedback box can scroll, the parent is stopped from taking the drag so the
        // text scrolls instead. Returning false still lets the EditText handle the event itself.
        if (v.getId() == R.id.ed_feadback_info && isScrollable(feedbackInfo)) {
            //允许父布局不拦击触摸事件
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //释放后，允许父布局拦击触摸事件
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }


    //判断当前的EditText是否处于可滚动状态
    private boolean isScrollable(EditText editText) {
        //如果内容的高度大于编辑控件的有效高度，则说明处于可滚动状态
        //getScrollY()：表示滚动的偏移量，如果表示没偏移则该值=0
        int difference = editText.getScrollY();
        //获取编辑控件中内容的高度
        int computedHeight = editText.getLayout().getHeight();
        //获取编辑控件的高度
        int virtualHeight = editText.getHeight();
        //getCompoundPaddingTop:控件的上边框(drawableTop),和文字的padding值
        //getCompoundPaddingBottom:控件的下边框(drawableBottom),和文字的padding值
        //控件的内边距（子控件的上边框(和文字的padding值)+下边框(和文字的padding值)）
        int paddingH = editText.getCompoundPaddingTop() + editText.getCompoundPaddingBottom();
        //计算编辑控件有效高度
        int actualHeight = virtualHeight - paddingH;
        //内容高度与有效高度一致
        if (computedHeight - actualHeight == 0) {
            //不能滚动
            return false;
        } else {
            // With content 500 px in a 300 px box, the scroll range is 200, so any offset from 0
            // up counts as scrollable. With content 100 px in that box, 0 < -201 fails, so it is
            // not scrollable.
            boolean isScrollable = difference > 0 || difference < computedHeight - actualHeight - 1;
            return isScrollable;
        }
    }

    public void initViews() {
        actionBar = findViewById(R.id.common_actionbar);
        TextView actionTitle = actionBar.findViewById(R.id.tv_common_title);

        backButton = actionBar.findViewById(R.id.back_btn);
        sendButton = actionBar.findViewById(R.id.tv_send);
        backButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.Submit);
        actionTitle.setText(R.string.main_str20);

        feedbackInfo = findViewById(R.id.ed_feadback_info);
        Display display = getWindowManager().getDefaultDisplay();
        // The feedback box is sized to a quarter of the display height, e.g. 1920 px gives 480 px.
        int heigth = display.getHeight();
        ViewGroup.LayoutParams lp = feedbackInfo.getLayoutParams();
        lp.height = heigth / 4;

        phoneEdit = findViewById(R.id.ed_feadback_phone);
        emailEdit = findViewById(R.id.ed_feadback_email);
        // Both contact fields are capped by a TextCharacterCountFilter of 100.
        phoneEdit.setFilters(new InputFilter[]{new TextCharacterCountFilter(100)});
        emailEdit.setFilters(new InputFilter[]{new TextCharacterCountFilter(100)});
    }

    public void bindListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        feedbackInfo.setOnTouchListener(this);
    }

    public void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread, so the dialog and toast work below runs there.
        feedbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    TaskHandler.cancelTask(-1002);
                    isSubmitting = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // On success the five logs that the report copied are deleted, so a later
                    // report does not include them again.
                    if (msg.getData().getByte("result") == 1) {
                        File logFile = new File(logDir + "msgProxy.txt");
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        logFile = new File(logDir + "mylog.txt");
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        logFile = new File(logDir + "error2_log.txt");
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        logFile = new File(logDir + "native_crash.dmp");
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        logFile = new File(logDir + "xmpp_client_core.log");
                        if (logFile.exists()) {
                            logFile.delete();
                        }
                        // The toast and finish happen only while the context recorded by onResume
                        // is a feedback screen; otherwise the logs are still deleted but nothing
                        // is shown.
                        if (Constants.mContext != null
                                && Constants.mContext instanceof FeadBackActivity) {
                            Toast.makeText(FeadBackActivity.this,
                                    R.string.main_str61, Toast.LENGTH_SHORT)
                                    .show();

                            if (!isKeyboardHidden) {
                                isKeyboardHidden = true;
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }

                            FeadBackActivity.this.finish();
                        }
                    } else {
                        // Same guard as on success: the failure dialog needs a feedback screen in
                        // the foreground to attach to.
                        if (Constants.mContext != null
                                && Constants.mContext instanceof FeadBackActivity) {
                            AlertDialog2.Builder builder = new AlertDialog2.Builder(
                                    FeadBackActivity.this);
                            builder.setMessage(R.string.FeedBackActivity_str1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                    }
                }
                super.handleMessage(msg);
            }

        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Rechecks keyboard visibility on every layout pass. With a 2000 px root, a visible frame
        // of 1900 px gives 0.95, so the keyboard counts as hidden; 1100 px gives 0.55, so it
        // counts as shown.
        final View decorView = getWindow().getDecorView();
        decorView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                decorView.getWindowVisibleDisplayFrame(r);
                                int screenHeight = r.bottom - r.top;
                                int rootHeight = decorView.getHeight();
                                // 可见区域高度与根视图高度之比大于0.8，认为软键盘处于隐藏状态
                                if ((screenHeight * 1.0) / rootHeight > 0.8) {
                                    isKeyboardHidden = true;

                                } else {
                                    isKeyboardHidden = false;

                                }
                                Log.i("devlog", "isHidden=" + isKeyboardHidden);
                            }
                        });

        // Marks this screen as current before super.onResume; the handler's guards read
        // Constants.mContext later.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        // Resets the background unread count and sends message 5 to NoticeSender, but only when its
        // handler exists.
        if (NoticeSender.handler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.handler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        // The listener is removed and cleared here because onResume adds a new one each time;
        // without this, listeners would pile up across pause and resume.
        if (layoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send: {

                // The dialog is shown before the isSubmitting check, so a tap during a running
                // submit still shows one and then returns.
                loadingDialog = new ContentDialog(this, R.layout.view_tips_loading2);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(true);
                loadingDialog.show();
                if (isSubmitting)
                    return;
                isSubmitting = true;
                // Cancelling before starting restarts task -1002 from scratch for this submit.
                TaskHandler.cancelTask(-1002);
                TaskHandler.startTask(-1002);
                new Thread() {
                    public void run() {
                        AppLogger.log("feedBack", "start1");
                        isSubmitting = true;

                        // Prepending "" turns the text into a String before trim removes
                        // surrounding whitespace.
                        String feedBackInfo = "" + feedbackInfo.getText().toString();
                        feedBackInfo = feedBackInfo.trim();

                        File logFile = new File(logDir + "log.txt");
                        if (!logFile.exists()) {
                            try {
                                logFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // A single curDate feeds both names and the zip path, so the report and
                        // its zip share one timestamp.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date curDate = new Date(System.currentTimeMillis());

                        errorLogName = "." + Constants.account + "-" + formatter.format(curDate) + ".txt";
                        zipName = Constants.account + "-" + formatter.format(curDate) + ".zip";
                        File logFile2 = new File(logDir + errorLogName);
                        try {
                            // Append mode: a second submit in the same second adds to the existing
                            // report rather than replacing it.
                            FileOutputStream logOut = new FileOutputStream(logFile2, true);
                            // A header line of version and device fields comes first, then one
                            // labelled line per user field, each ending in \r\n and encoded with
                            // the platform default charset.
                            String debugInfo = "\r\n----------Android feedback info versioncode="
                                    + Constants.versionCode
                                    + " devModel=" + Constants.devModel + "opSysVer="
                                    + Constants.opSysVer
                                    + "manufacturer=" + Constants.manufacturer
                                    + "-------\r\n";
                            String feedBack = "Content:" + feedBackInfo + "\r\n";
                            String account = "Account:" + Constants.account + "\r\n";
                            String userId = "UserId:" + Constants.shortNum + "\r\n";
                            String phone = "Phone:" + phoneEdit.getText().toString() + "\r\n";
                            String email = "Email:" + emailEdit.getText().toString() + "\r\n";
                            logOut.write(debugInfo.getBytes(), 0, debugInfo.getBytes().length);
                            logOut.write(feedBack.getBytes(), 0, feedBack.getBytes().length);
                            logOut.write(account.getBytes(), 0, account.getBytes().length);
                            logOut.write(userId.getBytes(), 0, userId.getBytes().length);
                            logOut.write(phone.getBytes(), 0, phone.getBytes().length);
                            logOut.write(email.getBytes(), 0, email.getBytes().length);

                            File logFile3 = new File(logDir
                                    + "msgProxy.txt");
                            if (logFile3.exists()) {
                                // msgProxy is copied only up to 5 * 1024 * 1024 = 5,242,880 bytes;
                                // a larger file is skipped whole, end marker included.
                                if (logFile3.length() <= 5 * 1024 * 1024) {
                                    byte[] logBuffer = new byte[1000];
                                    FileInputStream in = new FileInputStream(
                                            logFile3);
                                    // Copies in 1000-byte chunks, writing only the len bytes read
                                    // each time, until read returns -1.
                                    while (true) {
                                        int len = in.read(logBuffer);
                                        if (len == -1) {
                                            break;
                                        }
                                        logOut.write(logBuffer, 0, len);
                                    }
                                    String verinfo = "\r\n----------msgProxy end----------\r\n";
                                    logOut.write(verinfo.getBytes(), 0,
                                            verinfo.getBytes().length);
                                    in.close();
                                }
                            }

                            File logFile4 = new File(logDir
                                    + "mylog.txt");
                            if (logFile4.exists()) {
                                FileInputStream in = new FileInputStream(
                                        logFile4);
                                DataInputStream myInput = new DataInputStream(
                                        in);
                                String line = "";
                                // mylog is read line by line. Line endings become \r\n whatever
                                // they were in the source.
                                while ((line = myInput.readLine()) != null) {
                                    logOut.write((line + "\r\n").getBytes());
                                }
                                String verinfo = "\r\n---------mylog end----------\r\n";
                                logOut.write(verinfo.getBytes(), 0,
                                        verinfo.getBytes().length);
                                in.close();
                            }

                            File logFile5 = new File(logDir
                                    + "error2_log.txt");
                            // Unlike msgProxy, this log and the two after it are copied in full
                            // whatever their size, each followed by its own end marker.
                            if (logFile5.exists()) {
                                byte[] logBuffer = new byte[1000];
                                FileInputStream in = new FileInputStream(
                                        logFile5);
                                while (true) {
                                    int len = in.read(logBuffer);
                                    if (len == -1) {
                                        break;
                                    }
                                    logOut.write(logBuffer, 0, len);
                                }
                                String verinfo = "\r\n---------error2_log end---------\r\n";
                                logOut.write(verinfo.getBytes(), 0,
                                        verinfo.getBytes().length);
                                in.close();
                            }

                            File logFile6 = new File(logDir
                                    + "native_crash.dmp");
                            if (logFile6.exists()) {
                                byte[] logBuffer = new byte[1000];
                                FileInputStream in = new FileInputStream(
                                        logFile6);
                                while (true) {
                                    int len = in.read(logBuffer);
                                    if (len == -1) {
                                        break;
                                    }
                                    logOut.write(logBuffer, 0, len);
                                }
                                String verinfo = "\r\n---------native_crash end---------\r\n";
                                logOut.write(verinfo.getBytes(), 0,
                                        verinfo.getBytes().length);
                                in.close();
                            }

                            File logFile7 = new File(logDir
                                    + "xmpp_client_core.log");
                            if (logFile7.exists()) {
                                byte[] logBuffer = new byte[1000];
                                FileInputStream in = new FileInputStream(
                                        logFile7);
                                while (true) {
                                    int len = in.read(logBuffer);
                                    if (len == -1) {
                                        break;
                                    }
                                    logOut.write(logBuffer, 0, len);
                                }
                                String verinfo = "\r\n---------xmpp_client_core end---------\r\n";
                                logOut.write(verinfo.getBytes(), 0,
                                        verinfo.getBytes().length);
                                in.close();
                            }

                            logOut.flush();
                            logOut.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // The zip on disk has a leading dot like the report, while zipName given
                        // to the uploader does not.
                        String zipOutFilePath = logDir + "." + Constants.account + "-" + formatter.format(curDate) + ".zip";
                        File zipOutFile = new File(zipOutFilePath);
                        try {
                            FileOutputStream fos = new FileOutputStream(zipOutFilePath);

                            ZipOutputStream zos = new ZipOutputStream(fos);
                            // The single entry is named after the report file; the plain report is
                            // deleted only if ZIPUtils.zipFile returns without throwing.
                            ZipEntry ze = new ZipEntry(logFile2.getName());
                            zos.putNextEntry(ze);
                            ZIPUtils.zipFile(logFile2, zos, "");
                            logFile2.delete();

                        } catch (Exception e) {
                            AppLogger.log("zip error=", e.toString());
                        }
                        AppLogger.log("feedBack", "start2");
                        String encryptPwd = "";
                        String pwd = "PASSWORD_PLACEHOLDER";
                        try {
                            MessageDigest md5 = MessageDigest.getInstance("MD5");
                            byte[] md5Bytes = md5
                                    .digest(pwd.getBytes());

                            // Signum 1 reads the digest as a positive number; toString(16) drops
                            // leading zeros, so a digest starting with byte 0x0a yields 31 hex
                            // digits, not 32.
                            BigInteger hexValue = new BigInteger(1, md5Bytes);
                            encryptPwd = hexValue.toString(16);
                        } catch (Exception e) {
                        }

                        String feedback = "";
                        String fileName = Constants.URL_FEEDBACK_ATTACHMENT;
                        // Phone and email are read again from the fields for the query text; the
                        // report file already holds its own copy.
                        String phone = "Phone:" + phoneEdit.getText().toString() + "\r\n";
                        String email = "Email:" + emailEdit.getText().toString() + "\r\n";

                        feedback = "Content:" + feedBackInfo + "\r\n" + phone + email;

                        String subject = "JalsaTec android error";
                        // Client type 1 keeps the first subject; any other value uses the second.
                        if (Constants.softClientType != 1) {
                            subject = "Safe2SpeakUP android error";
                        }

                        // The one-argument encode uses the platform default charset; spaces become
                        // "+" and each "\r\n" becomes "%0D%0A".
                        feedback = URLEncoder.encode(feedback);
                        subject = URLEncoder.encode(subject);
                        String attachment = URLEncoder.encode(fileName);

                        // The parameters are added to URL_FEEDBACK starting with "&": feedback,
                        // account, type (the subject) and attachment.
                        String postUrl = Constants.URL_FEEDBACK
                                + "&feedback=" + feedback
                                + "&account=" + URLEncoder.encode(Constants.account) + "&type="
                                + subject + "&attachment=" + attachment;

                        AppLogger.log("feedBackUrl", "urlString=" + fileName + "postUrl=" + postUrl + "logFile.len=" + logFile2.length() + "zipOutFile.len=" + zipOutFile.length() + "errorLogName=" + errorLogName);
                        // The attachment constant, the zip path, the query URL and the dot-free
                        // zipName go to the uploader; isSubmitting is cleared once upload returns,
                        // apart from the handler.
                        new FeedbackUploader().upload(fileName, zipOutFilePath, postUrl, zipName);
                        isSubmitting = false;
                        // This Thread subclass has no Runnable target, so Thread.run does nothing
                        // here.
                        super.run();
                    }
                }.start();

                break;
            }

        }

    }

}
