/*
 * Runs the screen for one notice thread of a group. It lists stored notices, sends text notices,
 * and sends captured or chosen media, keeping the list in step with server replies. Listeners and
 * helpers build byte packets for the native request sender, keep each outgoing notice in memberMap
 * under the returned request sequence, and save it through NoticeDao with a send level. Replies,
 * downloads and uploads come back as Message codes on the static atHintHandler and sendHandler,
 * which update the notice, the database and the adapter's notices list. onCreate calls initViews2
 * first because bindListeners and initViews use the views it finds, and initViews creates both
 * handlers.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity;
import com.zallania.android.mobile_emergency.app.activity.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.android.mobile_emergency.app.entity.MediaMessage;
import com.zallania.android.mobile_emergency.app.entity.IncidentInfo;
import com.zallania.android.mobile_emergency.app.entity.ProfileInfo;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.dialog.ContentDialog;
import com.zallania.jalsatec.handler.task.TaskHandler;
import com.zallania.jalsatec.service.VibrateManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.RecordAudioView;
import com.zallania.jalsatec.widget.Mydialog;
import com.zallania.support.CameraRecorder;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.GridView;
import com.zallania.android.mobile_emergency.app.service.NoticeDao;
import com.zallania.jalsatec.adapter.PagedGridAdapter;
import com.zallania.jalsatec.adapter.PagerViewAdapter;
import com.zallania.jalsatec.entity.Dimension;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.sipjni.JniRequestSender;
import logging.Logger;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDB;
import com.zallania.jalsatec.dialog.ChatAtDialog;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import android.content.SharedPreferences;
import android.text.ClipboardManager;
import android.view.animation.Animation;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContact;
import com.zallania.android.mobile_emergency.app.service.ContactDao;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao2;
import com.zallania.android.mobile_emergency.app.service.BlobDataDao;
import com.zallania.application.BackgroundViewModel;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.MyRetrofitUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;
import app.file.FileCrypto;
import logging.DebugLog;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyXmlManager;
import java.io.FileNotFoundException;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.textservice.TextServicesManager;
import com.zallania.support.NoticeCleanupTask;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import logging.DebugLogger;

/**
 * Many fields below are static, so they outlive any one instance of the screen. These include both
 * handlers, the drafts, the member list, the current group id and the special-thread flag.
 * Callbacks, download threads and other screens read them, and onCreate, initViews2 and
 * onBackPressed reset them. Instance fields hold the state of the open thread: the notices list
 * and its adapter, the @ targets, the paging position, and the media kind of the next file send.
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
    private static final int maxItems = 9;
    /**
     * Receives send, upload and read-state events and is created in initViews. Code 3 sends a
     * media notice, codes 5 and 6 are the results of text and media sends, code 8 means an upload
     * finished, code 9 is the result of the upload announcement, and code 13 marks a notice
     * failed. Upload callbacks and this class's own send paths post here. Every poster checks for
     * null first, because no handler exists until initViews runs.
     */
    public static Handler sendHandler;
    /**
     * Receives list, playback and server-listing events. Code 1 reloads stored rows, code 2 plays
     * a file, codes 9 and 10 handle a row tap and a long press, and codes 28 and 29 handle the
     * notice id list and notice detail replies. onBackPressed sets it to null, so download
     * callbacks and other posters must check it for null before sending.
     */
    public static Handler atHintHandler;
    /**
     * Set in initViews2 from the group record's preview bytes, read as a long. It is reset to 0
     * there first, so a thread opened without a group record keeps 0.
     */
    public static long lastActionTime = 0;
    /**
     * Holds the unsent text of each thread. The key is the group id, or the group id plus
     * "_special" for special threads, so group 42 uses "42" and "42_special". The text watcher
     * writes here on every edit, a completed send removes the entry, and restoreDraft reads it
     * back. The map is static, so a draft lasts as long as the process, across screen instances.
     */
    public static Map<String, String> drafts = new HashMap<>();
    /**
     * Path of the audio file last handed to AudioPlayerService by atHintHandler code 2.
     */
    public static String cachedText = "";
    /**
     * Row count of the most recent database load, done either by the pull-to-refresh task or by
     * refreshNotices.
     */
    public static int noticeCount = 0;
    public static Map<String, String> extraInfo = new HashMap<>();
    /**
     * True while the keyboard is judged hidden, as set by the layout listener in onResume. Many
     * handlers run "if (!softInputShown)", which toggles the keyboard away only when it is up and
     * marks it hidden first. A second tap therefore does not toggle the keyboard back open.
     */
    public static boolean softInputShown = false;
    /**
     * Key of the notice whose audio was last started from a row tap, in the form "<notice
     * id>_<title>", or empty. A finished download posts the play request only while this still
     * equals the key of the notice being downloaded.
     */
    public static String lastSource = "";
    /**
     * Screen size in pixels, recorded in onCreate from the display metrics.
     */
    public static int displayHeight = 0;
    public static int displayWidth = 0;
    /**
     * Cleared by the download callbacks. While it is set, sendHandler code 20 also refreshes the
     * list.
     */
    public static boolean downloading = false;
    /**
     * Group id of the open thread, held as text. Many paths call Integer.parseInt or
     * Long.parseLong on it. initViews2 and onCreate turn a missing id into "0". onBackPressed sets
     * it to an empty string, which those parses reject with NumberFormatException.
     */
    public static String groupId = "";
    public static List<IncidentInfo> groupMembers = new ArrayList<>();
    /**
     * Members of the current group. A worker thread started by initViews2 or loadGroupMembers
     * fills this list. getBio holds a member id, getName a display name, and isActive marks a
     * member picked as an @ target or as a receiver. A member whose getGender is non-zero is
     * treated as an admin by the reply and send code.
     */
    public static List<ProfileInfo> allMembers = new ArrayList<>();
    /**
     * True for a special-notice thread. Loads and read reports then use kind 2 instead of 1, sends
     * use the special native requests, and each notice built here carries the value in its deleted
     * flag.
     */
    public static boolean isSpecialNotice = false;
    /**
     * Copied from the group record's getProgress in initViews2. The value 1 turns on member
     * picking: it shows the add-member button, and sends then carry receiver lists and receiver
     * names.
     */
    public static int groupType = 0;
    /**
     * Alias strings copied from the group record in initViews2: ownerAlias from getExtra and
     * memberAlias from getRemark.
     */
    public static String ownerAlias = "";
    public static String memberAlias = "";
    /**
     * Set while a member-list load runs on a worker thread and cleared when it ends.
     * loadGroupMembers returns at once while it is set, so a tap or a retry does not start a
     * second load on top of a running one.
     */
    public static boolean hasAttachment = false;
    /**
     * Outgoing notices, keyed by the request sequence the native sender returned, written as a
     * string. The reply codes look a notice up by the "seq" they carry. Code 8 moves the entry to
     * the sequence of the follow-up request, and code 9 removes it once the final answer arrives.
     */
    public static Map<String, IncidentInfo> memberMap = new HashMap<>();
    public final int noticeType = 101;
    public final int requestVideo = 102;
    final int cancelCode = 20;
    final int chatType = 10;
    final int codeSendAudio = 11;
    final int codeSendVideo = 12;
    final int defaultFlag = 0;
    final int secondaryFlag = 2;
    final int codeDefault = 100;
    int pageCount = 0;
    /**
     * Sequence of the latest notice-id list request. atHintHandler code 28 accepts only a reply
     * that carries this number. Any other reply is forwarded to NoticeSender.handler as code 37.
     */
    int currentMsgSeq = 0;
    int errorCount = 0;
    int pageIndex = 1;
    int inputType;
    /**
     * Checked by sendHandler code 2, which stops the recorder only when this equals 1.
     */
    int recordState;
    int unreadCount;
    int screenWidth;
    /**
     * Sequence of the latest notice-detail request. atHintHandler code 29 processes only a reply
     * with this number and forwards other replies to NoticeSender as code 36.
     */
    int uploadIndex;
    /**
     * Number of members picked as @ targets. The loops that build draftText stop at the second
     * pick, so the value is 0, 1 or 2. A non-zero count makes a send unpick every member
     * afterwards.
     */
    int atCount;
    int lastPosition;
    int retryCount;
    /**
     * Smallest notice id from the last complete server listing, or 0 before one finishes. Database
     * loads receive it as a bound, and pull-to-refresh passes it as the paging point of the next
     * server request.
     */
    long duration;
    /**
     * Start time in milliseconds of the 60-second countdown that sendHandler code 1 shows.
     */
    long recordDuration;
    /**
     * Time of the last upload-progress refresh. It is reset to 0 before each upload, and a new
     * refresh is posted only when more than 3000 ms have passed.
     */
    long lastProgressTime;
    long lastUpdate;
    /**
     * Member id of the reply target chosen from the long-press menu, or 0. The next send uses this
     * member as the only receiver when nobody is picked, then sets it back to 0.
     */
    long lastClickTime2;
    /**
     * Highest notice id already reported as read by the pull-to-refresh task. A report is sent
     * only when the stored maximum exceeds it.
     */
    long lastLoadTime;
    /**
     * Time of the last accepted add-member tap, used for the 700 ms debounce.
     */
    long lastClickTime;
    /**
     * Timestamp of the first row of the last list load. reloadCachedNotices queries stored notices
     * from this value onward.
     */
    long minNoticeSenderTime;
    /**
     * Media kind of the next file send: 1 audio, 2 video, 3 picture. It is set when a pick starts
     * or when a chosen file's extension is checked, and sendFile puts it into the code 3 bundle,
     * so it carries the kind from the click to the activity result.
     */
    byte sendType;
    /**
     * True while the screen is shown normally. It is set false just before the camera, recorder,
     * player or file viewer opens. onStop sets Constants.isStop only while this is true, so
     * leaving for those screens does not set it.
     */
    boolean audioStopped;
    /**
     * onResume reloads the cached notices only when this is false. onCreate sets it true.
     */
    boolean isCanceled;
    /**
     * Set by the long-press menu when the chosen notice was sent by this user. It adds the
     * receivers entry to the menu. While it is set, the next sendNotice appends -1 after the reply
     * target and clears it.
     */
    boolean hasMore;
    /**
     * True while a server listing of notice ids or notice details is awaited. Code 28 and the
     * timeout in sendHandler code 28 act only while it is set. It is cleared when the listing
     * completes, fails or times out, or when pull-to-refresh falls back to stored rows.
     */
    boolean isInputMode;
    boolean isLoaded;
    /**
     * Set in onStop and whenever a file send is queued, and cleared again in onRestart and
     * onResume. While it is set, atHintHandler code 2 returns without starting playback.
     */
    boolean isFinished;
    /**
     * Marks a reply addressed through the group alias instead of a member name. The next media
     * send in sendHandler code 3 then appends -1 after the reply target and clears it. onDestroy
     * also sets it to true.
     */
    boolean isBackPressed;
    boolean isForeground;
    boolean[] checkedFlags;
    /**
     * Set in onRestart and cleared the next time the preview surface is created.
     */
    boolean isOnRestart;
    String errorText = "";
    String inputText = "";
    /**
     * Output path of the next recording. It starts as a fixed temp.mpg under the account's
     * notice/record folder, and recordAudio replaces it with a name unique to each recording.
     * sendHandler codes 1 and 25 also send the file found at this path.
     */
    String recordFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
            + Constants.account + "/notice/record/temp.mpg";
    /**
     * The @ text shown in hintView for the current targets, such as "@" followed by a member name
     * or the group alias. It is cleared after each send.
     */
    String draftText = "";
    /**
     * URL from a successful broadcast start, stored by atHintHandler code 13.
     */
    String broadcastUrl = "";
    /**
     * Entries of the long-press menu, picked from menuLabels according to the sender and the group
     * type.
     */
    String[] menuItems;
    String[] menuLabels;
    /**
     * Smallest notice id of a listing, keyed by the sequence of the detail request that fetches
     * the missing notices. Code 29 copies the value into duration once those details are saved.
     */
    Map<String, Long> fileSizes = new HashMap<>();
    /**
     * Rows behind noticeAdapter. Every change is followed by notifyDataSetChanged, and rows are
     * matched by the notice id held in latitude, so replacing a row means removing the entry with
     * the same latitude and appending the new one.
     */
    List<IncidentInfo> notices = new ArrayList<>();
    List<ProfileInfo> attachments = new ArrayList<>();
    List<ProfileInfo> videoAttachments = new ArrayList<>();
    EditText contentEdit;
    ImageView backButton;
    Button sendButton;

    List<View> optionViews = new ArrayList<>();
    /**
     * Whether the more-actions panel is open. Touching the list, focusing the editor, typing,
     * sending and pressing back all close it.
     */
    boolean chatMoreShown = false;
    /**
     * Active recorder. Every path stops it with stopAndEncrypt and then sets it to null, so each
     * stop point checks for null first and a second stop does nothing.
     */
    CameraRecorder fileUploader;
    FrameLayout bottomFrameLayout;
    LinearLayout chatMoreLayout;
    ViewPager morePager;
    LinearLayout bottomLayout;
    LinearLayout layoutOne;
    View extraViewA;
    /**
     * Notice built by the latest send, before the reply arrives. sendNotice(int, ...) sets it back
     * to null after saving.
     */
    IncidentInfo currentNotice;
    /**
     * Group record from the "noticeReceiver" intent extra. Its getSize serves as the group id in
     * server requests, its getData bytes travel in every ordinary text packet, and getRemark
     * supplies the alias that changes hints and menus.
     */
    MediaMessage attachment;
    View emojiView;
    View extraView;
    /**
     * Recording dialog whose countdown text sendHandler code 1 updates.
     */
    Mydialog myDialog;
    Dialog mediaDialog;
    PullToRefreshListView noticeListView;
    View audioRecordLayout;
    RippleBackground rippleBackground;
    TextView recordHint;
    ImageView cancelIcon;
    ImageView deleteAudioView;
    LinearLayout recordAudioLayout;
    Button actionButton;
    ChooseFile chooseFile;
    LinearLayout inputLayout;
    Handler handler;
    ContentDialog sendDialog;
    LinearLayout fileLayout;
    SurfaceView previewSurface;
    SensorManager sensorManager;
    Sensor sensor;
    ReceiveInternalNoticeAdapter noticeAdapter;
    AlertDialog.Builder alertBuilder;
    Dialog optionDialog;
    ImageView addMemberButton;
    ImageView groupDetailsButton;
    ImageView extraImageView;

    ImageView audioRecordCancelView;
    ImageView audioRecordIconView;
    TextView timerText;
    TextView hintView;

    Dialog fileDialog;
    ContentDialog progressDialog;
    ContentDialog confirmDialog;

    TranslateAnimation slideInAnim;
    TranslateAnimation slideOutAnim;
    AlertDialog.Builder dialogBuilder;
    AnimationDrawable audioAnim;
    private SpellCheckerSession spellSession;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    boolean isRecording;

    /**
     * Opens the audio recording panel. The method refuses a caption over 100 bytes, closes the
     * option dialog, stops playback, and names the output file in a folder per group. When
     * recording ends, it moves the file to that name and posts sendHandler code 3 with sendType 1
     * one second later.
     */
    private void recordAudio(String avoid, String grep, String ql) {
        // The keyboard is toggled away only when the flag says it is up, and the flag is set
        // first. A second call therefore leaves the keyboard closed.
        if (!softInputShown) {
            softInputShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        Constants.isStop = false;

        try {
            // Caption length is counted in bytes of the default charset, which is UTF-8 on
            // Android, and trailing spaces are included here. For example, 34 Chinese characters
            // of 3 bytes each make 102 bytes, so the caption is refused with a toast.
            String str = contentEdit.getText().toString() + "";
            if (str.getBytes().length > 100) {
                Toast.makeText(InternalNoticeSendActivity.this,
                        R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
        }

        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }

        audioStopped = false;

        // Stops any audio playback before recording. The half-second sleep that follows runs on
        // the UI thread, so the screen does not respond during it.
        Intent stopIntent = new Intent();
        stopIntent.setClass(InternalNoticeSendActivity.this,
                AudioPlayerService.class);
        stopService(stopIntent);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Date date = new Date();
        // Seventeen digits from year to millisecond make each recording name different from the
        // previous one. The name is BusinessLoginActivity.lastTime followed by these digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = dateFormat.format(date);

        // Example: with a group record size of 42 and BusinessLoginActivity.lastTime equal to 7,
        // the path is the account's notice/record/42/ folder plus "7", the timestamp and ".mp4".
        recordFilePath = Constants.getSDPath() + "/JalsaTec/"
                + Constants.account + "/organization/" + Constants.account
                + "/notice/record/" + attachment.getSize() + "/"
                + BusinessLoginActivity.lastTime + timestamp + ".mp4";

        // The folder is created before the recorder starts, because recordFinished moves the
        // finished file into it.
        File audioDir = new File(Constants.getSDPath() + "/JalsaTec/"
                + Constants.account + "/organization/" + Constants.account
                + "/notice/record/" + attachment.getSize());
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        // RecordAudioView receives the panel views and runs the recording UI. It calls
        // recordFinished with the path of the captured file.
        RecordAudioView recordAudioView = new RecordAudioView(audioRecordCancelView,
                audioRecordIconView, groupId + "", bottomFrameLayout, InternalNoticeSendActivity.this,
                audioRecordLayout, recordAudioLayout, cancelIcon,
                deleteAudioView, rippleBackground, recordHint,
                new RecordAudioView.RecordAudioListener() {
                    @Override
                    public void recordFinished(String fullPath) {
                        File sourceFile = new File(fullPath);
                        // The file is moved to recordFilePath, and that name, not fullPath, is the
                        // path the send carries.
                        File targetFile = new File(recordFilePath);
                        sourceFile.renameTo(targetFile);

                        Message msg = new Message();
                        msg.what = 3;
                        Bundle data = new Bundle();
                        data.putString("path", recordFilePath);
                        data.putByte("sendType", (byte) 1);
                        data.putString("info", contentEdit.getText().toString());

                        msg.setData(data);
                        // Code 3 with sendType 1 sends the file as an audio notice with the
                        // current caption, one second after recording ends.
                        if (sendHandler != null) {
                            sendHandler.sendMessageDelayed(msg, 1000);
                        }
                    }
                });

        recordAudioView.showAudioRecord();

    }

    /**
     * Shows an OK-only dialog for a failed size check. Only the NOEXITS, EMPTY and BIG flags set a
     * message. Any other flag, such as the 0 that checkFileSize returns for a missing path, shows
     * the title alone.
     */
    private void showFileCheckError(byte flag) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                InternalNoticeSendActivity.this);

        // notice_str156, notice_str157 and notice_str158 go with the three flags in that order.
        if (flag == Constants.FLAG_CHECK_FILESIZE_NOEXITS) {
            builder.setMessage(R.string.notice_str156);
        } else if (flag == Constants.FLAG_CHECK_FILESIZE_EMPTY) {
            builder.setMessage(R.string.notice_str157);
        } else if (flag == Constants.FLAG_CHECK_FILESIZE_BIG) {
            builder.setMessage(R.string.notice_str158);
        }

        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Shows the picture panel over the bottom frame. Each non-null label fills one row, and a null
     * label hides that row. Row one picks an image file under request 0, row two opens the camera
     * under request 1, and row three closes the panel. A row hidden by an earlier call stays
     * hidden, because nothing here makes it visible again.
     */
    private void showPicOptions(String label1, String label2, String label3) {
        // Hides the keyboard so that it does not cover the panel.
        if (!softInputShown) {
            softInputShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The panel view is looked up once and reused on later calls.
        if (extraViewA == null) {
            extraViewA = InternalNoticeSendActivity.this
                    .findViewById(R.id.pic_lay);
        }
        extraViewA.setVisibility(View.VISIBLE);
        bottomFrameLayout.setVisibility(View.VISIBLE);

        LinearLayout lay1 = (LinearLayout) extraViewA.findViewById(R.id.lay1);
        LinearLayout lay2 = (LinearLayout) extraViewA.findViewById(R.id.lay2);
        LinearLayout lay3 = (LinearLayout) extraViewA.findViewById(R.id.lay3);

        TextView text1 = (TextView) extraViewA.findViewById(R.id.text1);
        TextView text2 = (TextView) extraViewA.findViewById(R.id.text2);
        TextView text3 = (TextView) extraViewA.findViewById(R.id.text3);

        // A null label hides its row. All three callers pass three labels, so all rows show.
        if (label1 != null) {
            text1.setText(label1);
        } else {
            lay1.setVisibility(View.GONE);
        }
        if (label2 != null) {
            text2.setText(label2);
        } else {
            lay2.setVisibility(View.GONE);
        }
        if (label3 != null) {
            text3.setText(label3);
        } else {
            lay3.setVisibility(View.GONE);
        }
        // Row one picks an image. The choice returns under request 0 and is sent with sendType 3.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraViewA.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                // sendType carries the media kind to onActivityResult, whose request-0 branch
                // passes the picked path to sendFile.
                sendType = 3;

                Intent picIntent = new Intent(Intent.ACTION_PICK, null);
                picIntent.setClass(InternalNoticeSendActivity.this,
                        ChooseFileActivity.class);
                // chooseType 2 asks the chooser for images, and showVideoOptions passes 1 for
                // videos.
                picIntent.putExtra("chooseType", 2);
                InternalNoticeSendActivity.this.startActivityForResult(picIntent, 0);
            }
        });

        // Row two opens the camera screen after the 100-byte caption check.
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraViewA.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
                try {
                    String str = contentEdit.getText().toString() + "";
                    if (str.getBytes().length > 100) {
                        Toast.makeText(
                                InternalNoticeSendActivity.this,
                                R.string.ORGNOTICE_emergency_str160,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                }

                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

                audioStopped = false;

                // Cancels task -1025 and, while VibrateManager reports vibration, posts code 15 to
                // NoticeGroupsActivity before the camera opens. startTakePic and startRecordVideo
                // do the same.
                TaskHandler.cancelTask(-1025);
                if (VibrateManager.isVibrating) {
                    if (NoticeGroupsActivity.noticeHandler != null) {
                        NoticeGroupsActivity.noticeHandler
                                .sendEmptyMessage(15);
                    }
                }

                Intent intent = new Intent();

                // The camera screen receives the thread kind and the group id. "isOrgGroup" is
                // always true from this screen.
                intent.putExtra("isSpecialNotice", isSpecialNotice);
                intent.putExtra("isOrgGroup", true);
                intent.putExtra("groupId", groupId);
                intent.setClass(InternalNoticeSendActivity.this,
                        TakePicActivity.class);
                // Request 1 has no branch of its own in onActivityResult, so its result reaches
                // the shared tail. There, resultCode 1000 sends as video, and RESULT_OK sets a
                // sendType only for requests 101 and 102.
                InternalNoticeSendActivity.this.startActivityForResult(intent,
                        1);

            }
        });

        // Row three only closes the panel and the dimmed frame.
        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraViewA.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Video version of showPicOptions. Row one picks a video file as sendType 2 under request 0,
     * row two opens RecordVideoActivity under request 1, and row three closes the panel. Labels
     * work the same way: null hides a row.
     */
    private void showVideoOptions(String label1, String label2, String label3) {
        if (!softInputShown) {
            softInputShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (extraView == null) {
            extraView = InternalNoticeSendActivity.this
                    .findViewById(R.id.video_lay);
        }
        bottomFrameLayout.setVisibility(View.VISIBLE);
        extraView.setVisibility(View.VISIBLE);

        LinearLayout lay1 = (LinearLayout) extraView.findViewById(R.id.lay1);
        LinearLayout lay2 = (LinearLayout) extraView.findViewById(R.id.lay2);
        LinearLayout lay3 = (LinearLayout) extraView.findViewById(R.id.lay3);

        TextView text1 = (TextView) extraView.findViewById(R.id.text1);
        TextView text2 = (TextView) extraView.findViewById(R.id.text2);
        TextView text3 = (TextView) extraView.findViewById(R.id.text3);

        if (label1 != null) {
            text1.setText(label1);
        } else {
            lay1.setVisibility(View.GONE);
        }
        if (label2 != null) {
            text2.setText(label2);
        } else {
            lay2.setVisibility(View.GONE);
        }
        if (label3 != null) {
            text3.setText(label3);
        } else {
            lay3.setVisibility(View.GONE);
        }

        // Picking a file marks the send as video before the chooser opens, so the request-0 result
        // sends with sendType 2.
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraView.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

                sendType = 2;
                Intent videoIntent = new Intent(Intent.ACTION_PICK, null);
                videoIntent.setClass(InternalNoticeSendActivity.this,
                        ChooseFileActivity.class);
                // chooseType 1 limits the chooser to videos.
                videoIntent.putExtra("chooseType", 1);
                InternalNoticeSendActivity.this.startActivityForResult(
                        videoIntent, 0);
            }
        });
        // Recording goes through the 100-byte caption check, the vibration handling, and
        // RecordVideoActivity under request 1.
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraView.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);

                try {
                    String str = contentEdit.getText().toString() + "";
                    if (str.getBytes().length > 100) {
                        Toast.makeText(
                                InternalNoticeSendActivity.this,
                                R.string.ORGNOTICE_emergency_str160,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                }

                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                TaskHandler.cancelTask(-1025);
                if (VibrateManager.isVibrating) {
                    if (NoticeGroupsActivity.noticeHandler != null) {
                        NoticeGroupsActivity.noticeHandler
                                .sendEmptyMessage(15);
                    }
                }

                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                intent.putExtra("isSpecialNotice", isSpecialNotice);
                intent.putExtra("isOrgGroup", true);
                audioStopped = false;
                intent.setClass(InternalNoticeSendActivity.this,
                        RecordVideoActivity.class);
                intent.putExtra("groupId", groupId + "");
                // The group id is passed as a string, and the screen's result returns to the
                // shared tail of onActivityResult.
                InternalNoticeSendActivity.this.startActivityForResult(intent,
                        1);

            }
        });
        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraView.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the view's image with the animated audio drawable, keeps that drawable in
     * audioAnim, and starts it. A null view is ignored.
     */
    private void startAudioAnim(ImageView view) {
        if (view != null) {
            view.setImageResource(R.drawable.anim_chat_audio);
            audioAnim = (AnimationDrawable) view.getDrawable();
            audioAnim.start();
        }
    }

    /**
     * Static wrappers. The more button calls invokeSendStep, and atHintHandler code 2 calls
     * animateAudioIcon when audio starts playing.
     */
    static void invokeSendStep(InternalNoticeSendActivity activity) {
        activity.initMorePanel();
    }

    static void animateAudioIcon(InternalNoticeSendActivity activity, ImageView image) {
        activity.startAudioAnim(image);
    }

    /**
     * Classifies a file before sending. An empty file gets EMPTY, a file over 8388608 bytes gets
     * BIG, and any other existing file gets FLAG_CHECK_FILESIZE_FIX. Example: a 3,145,728-byte
     * file passes here, but sendFile later refuses it for being over 2,097,152 bytes.
     */
    private byte checkFileSize(String path) {
        byte flag = Constants.FLAG_CHECK_FILESIZE_NOEXITS;
        File file = new File(path);
        if (file.exists()) {
            long length = file.length();
            // A zero-length file is reported as EMPTY, not as missing.
            if (length == 0L) {
                flag = Constants.FLAG_CHECK_FILESIZE_EMPTY;
            } else if (length > 8388608L) {
                // larger than 8 MB
                flag = Constants.FLAG_CHECK_FILESIZE_BIG;
            } else {
                double sizeKb = file.length() / 1024.0;
                if (sizeKb > 1024.0) {
                    new BigDecimal(sizeKb / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP);
                } else if (sizeKb > 1e-05) {
                    new BigDecimal(sizeKb).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                // Every other existing file is accepted.
                flag = Constants.FLAG_CHECK_FILESIZE_FIX;
            }
        } else {
            // A missing path returns 0, not the NOEXITS flag. onActivityResult then passes the 0
            // to showFileCheckError.
            flag = 0;
        }
        return flag;
    }

	/**
	 * Rebuilds the pager of the more-actions panel each time the panel opens. Four items make one
	 * grid page, each with a click handler that checks permissions and then starts a picture,
	 * audio, video or file send.
	 */
	private void initMorePanel() {
		// The list is cleared first, so reopening the panel does not append a second set of pages.
		optionViews.clear();
		morePager = (ViewPager) findViewById(R.id.vp_chat_more);
		int pagerHeight = getWindowManager().getDefaultDisplay().getHeight();
		View contentView = LayoutInflater.from(this).inflate(R.layout.item_gridview, null);
		int space = getWindowManager().getDefaultDisplay().getWidth() / 10;
		contentView.measure(0, 0);
		// Pager height is the measured grid height, minus one bottom item height, plus a tenth of
		// the screen width. Example: 400 - 120 + 108 = 388 px on a screen 1080 px wide.
		int totalHegiht = contentView.getMeasuredHeight()
				- this.getResources().getDimensionPixelSize(R.dimen.bottom_item_height) + space;
		morePager.getLayoutParams().height = totalHegiht;
		List<Dimension> items = new ArrayList<Dimension>();
		// Each Dimension pairs an icon drawable with a label string id. The click switch below
		// tells the items apart by that label id, read back with getHeight.
		items.add(new Dimension(R.drawable.picture_message_selector, R.string.ChatActivity_str65));
		items.add(new Dimension(R.drawable.audio_message_selector, R.string.notice_str8));
		items.add(new Dimension(R.drawable.video_message_selector, R.string.notice_str9));
		items.add(new Dimension(R.drawable.file_messgae_selector, R.string.notice_str11));
		// Page count is items / 8 + 1: 4 items give 0 + 1 = 1 page, and 8 items would give 2.
		for (int i = 0; i < items.size() / 8 + 1; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.include_viewpager_organization, null);
			GridView gv = (GridView) view.findViewById(R.id.gv);

			gv.setAdapter(new PagedGridAdapter(this, items, i));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (items.get(position).getHeight()) {

					// Picture: needs CAMERA and WRITE_EXTERNAL_STORAGE.
					case R.string.ChatActivity_str65:
						String[] permission = new String[] { Manifest.permission.CAMERA,
								Manifest.permission.WRITE_EXTERNAL_STORAGE };
						// When a permission is missing, the request goes out with code 3 and the
						// click stops here. onRequestPermissionsResult then calls startTakePic.
						if (!PermissionUtils.checkAndApplyfPermissionActivity(InternalNoticeSendActivity.this,
								permission, 3))
							break;

						startTakePic();
						break;
					// File: no permission check. The chooser returns under request 9, where
					// onActivityResult checks the size and the extension.
					case R.string.notice_str11:
						Intent it = new Intent();
						it.setClass(InternalNoticeSendActivity.this,
								com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity.class);
						startActivityForResult(it, 9);

						break;
					// Audio: needs RECORD_AUDIO and storage. A missing permission goes out with
					// code 2, and the result handler calls confirmAudioSend.
					case R.string.notice_str8:
						String[] permission2 = new String[] { Manifest.permission.RECORD_AUDIO,
								Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (!PermissionUtils.checkAndApplyfPermissionActivity(InternalNoticeSendActivity.this,
								permission2, 2))
							break;
						confirmAudioSend();

						break;
					// Video: needs camera, microphone and storage. A missing permission goes out
					// with code 1, and the result handler calls startRecordVideo.
					case R.string.notice_str9:
						String[] permission1 = new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
								Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (!PermissionUtils.checkAndApplyfPermissionActivity(InternalNoticeSendActivity.this,
								permission1, 1))
							break;
						startRecordVideo();

						break;

					default:
						break;
					}
				}
			});
			optionViews.add(view);
		}
		PagerViewAdapter adapter = new PagerViewAdapter(optionViews);
		morePager.setAdapter(adapter);
	}

	/**
	 * Returns the bitmap turned by angle degrees with filtering. createBitmap sizes the result to
	 * the turned bounds, so a 90-degree turn of a 640x480 image gives 480x640.
	 */
	private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		int x = bitmap.getWidth();
		int y = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The angle is also printed to standard output.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y, matrix, true);
		return resizedBitmap;
	}

	// 发送消息
	public void sendNotice() {
		// Sends the text in the compose box. While offline, the text is only recorded locally
		// through sendNotice(4, "", text), which saves it with level 1 and sends no request.
		if (Constants.isOffline) {
			sendNotice(4, "", "" + contentEdit.getText().toString());
			return;
		}
		// Sending closes the more panel first.
		if (chatMoreShown) {
			chatMoreLayout.setVisibility(View.GONE);

			chatMoreShown = false;
		}
		String msg = "" + contentEdit.getText().toString();
		int len = 0;
		// The length is the byte count of the trimmed text. Text of spaces only counts as 0 and is
		// refused, and text over 200 bytes is refused with its own toast. Example: 70 Chinese
		// characters make 210 bytes and are refused.
		if (msg != null && !msg.trim().equals("")) {
			len = msg.trim().getBytes().length;
		}

		// Text notices may have up to 200 bytes. Captions on media are limited to 100.
		if (len > 200) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str155, Toast.LENGTH_SHORT).show();
			return;
		}

		if (len == 0) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str156, Toast.LENGTH_SHORT).show();

			return;
		}

		try {

			// The group record's data bytes are wrapped as a 4-byte length followed by the bytes,
			// and every ordinary text packet carries them.
			byte[] thumnailBytes1 = attachment.getData();
			byte[] lenBytes = ByteUtil.int2byte(thumnailBytes1.length);
			byte[] bufSub = new byte[lenBytes.length + thumnailBytes1.length];
			System.arraycopy(lenBytes, 0, bufSub, 0, lenBytes.length);
			System.arraycopy(thumnailBytes1, 0, bufSub, lenBytes.length, thumnailBytes1.length);

			// Ordinary packet: text length (4), text, int 1 (4), the wrapped data, int 0 (4). For
			// 2 bytes of text and 3 data bytes the total is 4 + 2 + 4 + (4 + 3) + 4 = 21 bytes.
			int bufLen = 4 + len + 4 + bufSub.length + 4;
			byte[] buf = new byte[bufLen];
			// The 4-byte text length is reused as the second field of the special packet.
			byte[] keyBytes = ByteUtil.int2byte(len);
			System.arraycopy(keyBytes, 0, buf, 0, 4);
			System.arraycopy(msg.trim().getBytes(), 0, buf, 4, len);

			byte[] keyBytes1;
			keyBytes1 = ByteUtil.int2byte(1);
			System.arraycopy(keyBytes1, 0, buf, len + 4, 4);
			System.arraycopy(bufSub, 0, buf, 4 + len + 4, bufSub.length);

			byte[] keyBytes2;
			keyBytes2 = ByteUtil.int2byte(0);
			System.arraycopy(keyBytes2, 0, buf, 4 + len + 4 + bufSub.length, keyBytes2.length);

			// Every send path sets sharedText to this same value before a request goes to the
			// native side.
			JniRequestSender.sharedText = "InternalNoticeActiviy";
			currentNotice = new IncidentInfo();
			currentNotice.setRead(false);
			try {
				// updateTime holds the group id. A non-numeric id leaves it unset and the send
				// carries on.
				currentNotice.setUpdateTime(Integer.parseInt(groupId));
			} catch (Exception e) {
			}

			NoticeDao dao = new NoticeDao();
			// The new notice gets a local id one ten-thousandth above the stored maximum, which
			// orders it last until sendHandler code 5 replaces it with the server's id. Example: a
			// maximum of 345 gives 345.0001.
			double mmId = dao.getMaxMmId() + 0.0001;
			if (notices.size() > 0) {
				currentNotice.setLatitude(mmId);
			} else {
				currentNotice.setLatitude(mmId);
			}
			// The sender is this user's id value. The special flag and the text are stored with
			// the notice, and report count 4 marks it as text.
			currentNotice.setDescription(BusinessLoginActivity.lastTime + "");
			currentNotice.setDeleted(isSpecialNotice);
			currentNotice.setRemark(msg);
			currentNotice.setTimestamp(System.currentTimeMillis() / 1000);
			currentNotice.setReportCount(4);
			// The title joins the clock value, truncated to int, with the text and serves as the
			// row's key. A text row is never downloaded, so this title is not a URL.
			currentNotice.setTitle((int) System.currentTimeMillis() + msg);

			currentNotice.setUploaded(true);
			Logger.debug("alexwong", "isSpecialNotice=" + isSpecialNotice);

			if (isSpecialNotice) {// 处理特殊公告
				List<byte[]> memberList = new ArrayList<byte[]>();
				Logger.debug("alexwong", "groupType=" + groupType);

				// groupType 1 sends to the picked members. Each active member's id goes into the
				// receiver lists, and every name except the sender's own joins a comma-separated
				// list shown as the row's receivers. Example: picking A, this user, and B gives
				// "A,B".
				if (groupType == 1) {
					List<Long> userMemberList = new ArrayList<>();
					List<byte[]> userMemberIdListByteList = new ArrayList<>();
					String memberName = "";
					// Ids are read from getBio. A value that does not parse stays 0 and is still
					// added as a receiver.
					for (int i = 0; i < allMembers.size(); i++) {
						if (allMembers.get(i).isActive()) {
							Logger.debug("alexwong", "choosed");

							String name = "";
							try {
								name = allMembers.get(i).getName();

							} catch (Exception e) {
							}
							long memberId = 0;
							try {
								memberId = Long.parseLong(allMembers.get(i).getBio());
							} catch (Exception e) {
							}
							userMemberList.add(memberId);
							// The sender is left out of the name list, but stays among the
							// receiver ids.
							if (!(memberId + "").equals(BusinessLoginActivity.lastTime + "")) {
								if (memberName.equals("")) {
									memberName = memberName + name;
								} else {
									memberName = memberName + "," + name;
								}
							}

							lenBytes = ByteUtil.longToByte(memberId);
							memberList.add(lenBytes);
							userMemberIdListByteList.add(lenBytes);
						}
					}

					// With nobody picked and a reply target set from the long-press menu, that
					// member becomes the only receiver and its name becomes the row's receiver
					// text. The target is cleared, so the next send does not reuse it.
					if (userMemberList.size() == 0 && lastClickTime2 != 0) {
						try {
							for (int i = 0; i < allMembers.size(); i++) {
								if (allMembers.get(i).getBio().equals(lastClickTime2 + "")) {
									memberName = allMembers.get(i).getName();
									break;
								}
							}
						} catch (Exception e) {

						}
						currentNotice.setContent(memberName);
						byte[] myBytes = ByteUtil.longToByte(lastClickTime2);
						userMemberList.add(lastClickTime2);
						memberList.add(myBytes);
						userMemberIdListByteList.add(myBytes);
						lastClickTime2 = 0;
						// While hasMore is set, -1 follows the reply target in the receiver lists,
						// and hasMore is cleared.
						if (hasMore) {
							hasMore = false;
							userMemberList.add((long) -1);
							userMemberIdListByteList.add(ByteUtil.longToByte(-1));
						}
					}
					currentNotice.setContent(memberName);

					Logger.debug("alexwong", "groupType revs.szie=" + userMemberList.size());
					currentNotice.setTargetIds(userMemberList);
					// Receiver ids are also kept as 8 bytes each in the thumbnail, the form that
					// the long-press menu and a resend decode. Three receivers take 24 bytes.
					byte[] userMemberIdListBytes = new byte[userMemberIdListByteList.size() * 8];
					for (int i = 0; i < userMemberIdListByteList.size(); i++) {
						System.arraycopy(userMemberIdListByteList.get(i), 0, userMemberIdListBytes, i * 8, 8);
					}
					currentNotice.setThumbnail(userMemberIdListBytes);
				} else {
					Logger.debug("alexwong",
							"allMembers.size()=" + allMembers.size() + "group_id=" + groupId);
					for (int i = 0; i < allMembers.size(); i++) {

						// Other group types address every member whose getGender is non-zero.
						if (allMembers.get(i).getGender() != 0) {
							long memberId = 0;
							try {
								memberId = Long.parseLong(allMembers.get(i).getBio());
							} catch (Exception e) {
							}
							lenBytes = ByteUtil.longToByte(memberId);
							memberList.add(lenBytes);
						}
					}
				}
				// 判断是否有人员收件人
				int revType = 1;
				// revType 1 tells the server that a receiver list follows, and 0 tells it there is
				// none.
				if (memberList.size() == 0)
					revType = 0;// 0表示没有人员
				else
					revType = 1;
				byte[] revMemberIdBytes = new byte[memberList.size() * 8];

				for (int i = 0; i < memberList.size(); i++) {
					byte[] temp = memberList.get(i);
					System.arraycopy(temp, 0, revMemberIdBytes, i * 8, 4);
				}

				byte[] revMemberBytes = ByteUtil.int2byte(memberList.size());
				// Special packet: group id (4), text length (4), text, group type (1), receiver
				// type (1), receiver count (4), then an 8-byte slot for each receiver. For 2 bytes
				// of text and 2 receivers the total is 4 + 4 + 2 + 1 + 1 + 4 + 16 = 32 bytes.
				bufLen = 4 + 4 + len + 1 + 1 + 4 + memberList.size() * 8;
				buf = new byte[bufLen];
				byte[] grouptypeByte = new byte[1];
				grouptypeByte[0] = (byte) groupType;
				byte[] revTypeByte = new byte[1];
				revTypeByte[0] = (byte) revType;
				Logger.debug("alexwong", "contentLenBytes=" + ByteUtil.bytesToInt(keyBytes, 0)
						+ "groupId=" + groupId + "revType=" + revType + "grouptype=" + groupType);

				// Integer.parseInt throws for a non-numeric group id. The outer catch then logs
				// it, and the notice is neither sent, saved nor listed.
				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, buf, 0, 4);
				System.arraycopy(keyBytes, 0, buf, 4, 4);
				System.arraycopy(msg.trim().getBytes(), 0, buf, 4 + 4, len);
				System.arraycopy(grouptypeByte, 0, buf, 4 + 4 + len, 1);
				System.arraycopy(revTypeByte, 0, buf, 4 + 4 + len + 1, 1);
				System.arraycopy(revMemberBytes, 0, buf, 4 + 4 + len + 1 + 1, 4);
				System.arraycopy(revMemberIdBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4, memberList.size() * 8);

				Logger.debug("alexwong",
						"special_text_notice_send_req" + " sendData.length=" + buf.length);

				// The returned sequence is stored in status and used as the memberMap key, so the
				// reply that carries it finds this notice.
				int keyID = JniRequestSender.msgProxy.special_text_notice_send_req(buf.length, buf);
				// Level 2 marks a request as outstanding. Replies set 0 on success and 1 on
				// failure.
				currentNotice.setLevel(2);
				currentNotice.setStatus(keyID);
				memberMap.put(keyID + "", currentNotice);
			} else {
				// Ordinary threads send the 21-plus-byte packet built above, of length bufLen.
				int keyID = JniRequestSender.msgProxy.notice_submit_req(bufLen, buf);
				currentNotice.setStatus(keyID);
				currentNotice.setLevel(2);
				memberMap.put(keyID + "", currentNotice);
			}
			// The notice is saved before the list is updated, so a reload still shows it.
			// Selecting the count then scrolls to the new last row.
			dao.saveNotice(currentNotice, isSpecialNotice);

			notices.add(currentNotice);

			noticeAdapter.notifyDataSetChanged();
			// Selecting the adapter's count scrolls to the end of the list.
			noticeListView.setSelection(noticeAdapter.getCount());

			try {
				// After a send, the @ targets are cleared and every member is unpicked, so the
				// next notice starts with no receivers.
				if (atCount > 0) {
					atCount = 0;
					draftText = "";
					for (int i = 0; i < allMembers.size(); i++) {
						allMembers.get(i).setActive(false);
					}

					contentEdit.setText("");
				} else {
					contentEdit.setText("");
				}

				// In a groupType 1 special thread whose group record has no alias, the hint shows
				// include_chat_bottom_str1 again. In all other threads it is blank.
				if (isSpecialNotice && groupType == 1 && attachment != null) {
					if (attachment.getRemark().equals(""))
						hintView.setText(getString(R.string.include_chat_bottom_str1));
					else
						hintView.setText("");

				} else {
					hintView.setText("");
				}

			} catch (Exception e) {

			}
			// The draft is removed only when the send got this far. An exception earlier in the
			// method leaves the draft in place.
			if (isSpecialNotice) {
				drafts.remove(groupId + "_special");
			} else {
				drafts.remove("" + groupId);
			}

		} catch (Exception e) {
			Logger.debug("alexwong", "sendBtn e=" + e.getMessage() + e.toString());
		}

	}



    /**
     * Records a notice locally without sending a request, for use while offline. type is the kind
     * (4 for text), promptText the file path for other kinds, and remark the text. The notice is
     * saved and listed with level 1, the level that failed sends also get.
     */
    public void sendNotice(int type,String promptText,String remark) {
        Logger.d("NoticeSend", "info=" + remark);
        int length = 0;
        // Byte length of the trimmed remark, limited to 200 bytes as for online text.
        if(remark!=null && !remark.trim().equals("")) {
            length = remark.trim().getBytes().length;
        }
        if (length > 200) {
            Toast.makeText(this,R.string.ORGNOTICE_emergency_str155, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only text notices must contain text. A media notice with an empty caption passes this
        // check.
        if (length == 0 && type == 4) {
            Toast.makeText(this,R.string.ORGNOTICE_emergency_str156, Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            byte[] pictureEnd = attachment.getData();
            byte[] sdcardUrlLen = ByteUtil.int2byte(pictureEnd.length);
            int attachmentLen2 = sdcardUrlLen.length + pictureEnd.length;
            byte[] picture = new byte[attachmentLen2];

            System.arraycopy(sdcardUrlLen, 0, picture, 0, sdcardUrlLen.length);
            System.arraycopy(pictureEnd, 0, picture, sdcardUrlLen.length, pictureEnd.length);

            // layout: remark length, remark, 1, attachment (length + data), 0
            byte[] all = new byte[4 + length + 4 + attachmentLen2 + 4];
            byte[] remarkBuffer1 = ByteUtil.int2byte(length);

            System.arraycopy(remarkBuffer1, 0, all, 0, 4);
            byte[] remarkBuffer = remark.trim().getBytes();
            System.arraycopy(remarkBuffer, 0, all, 4, length);

            remarkBuffer1 = ByteUtil.int2byte(1);
            System.arraycopy(remarkBuffer1, 0, all, 4 + length, 4);
            int tempInt = 4 + length + 4;
            System.arraycopy(picture, 0, all, tempInt, attachmentLen2);
            tempInt = tempInt + attachmentLen2;

            remarkBuffer1 = ByteUtil.int2byte(0);
            System.arraycopy(remarkBuffer1, 0, all, tempInt, remarkBuffer1.length);

            JniRequestSender.sharedText = "InternalNoticeActiviy";

            currentNotice = new IncidentInfo();
            currentNotice.setRead(false);
            currentNotice.setDeleted(isSpecialNotice);
            try{
                currentNotice.setUpdateTime(Integer.parseInt(groupId));
            } catch (Exception e){
            }
            // Uses the same local id scheme as sendNotice(): the stored maximum plus 0.0001.
            NoticeDao inDao = new NoticeDao();
            double num = inDao.getMaxMmId();
            double r = num+0.0001;
            Logger.d("NoticeSend", "randomId=" + r);
            if(notices.size()>0){
                currentNotice.setLatitude(r);
            } else {
                currentNotice.setLatitude(r);
            }

            currentNotice.setDescription(BusinessLoginActivity.lastTime + "");
            currentNotice.setRemark(remark);
            currentNotice.setTimestamp(System.currentTimeMillis() / 1000);
            currentNotice.setReportCount(type);
            currentNotice.setTitle(((int)System.currentTimeMillis())+remark);
            // Non-text notices keep the file path in photoPath. For this user's own notice, a row
            // tap opens that file first.
            if(type != 4) {
                currentNotice.setPhotoPath(promptText);
            }
            currentNotice.setUploaded(true);
            // Level 1 is set from the start, since no request is sent for this notice.
            currentNotice.setLevel(1);
            Logger.d("NoticeSend", "isSpecialNotice=" + isSpecialNotice);
            if(isSpecialNotice) {
                List<Long> revs = new ArrayList<Long>();
                List<byte[]> allRevs = new ArrayList<byte[]>();

                Logger.d("NoticeSend", "groupType=" + groupType);
                // Receiver selection follows sendNotice(). The difference is that the reply
                // target's name is set as soon as the member is found.
                if(groupType == 1){
                    List<byte[]> revs2 = new ArrayList<byte[]>();
                    String allName = "";
                    for(int i = 0; i< allMembers.size(); i++){
                        if(allMembers.get(i).isActive()){
                            String emergencyName=""  ;
                            try {
                                  emergencyName=allMembers.get(i).getName()  ;
                            }catch (Exception e){ }
                            Logger.d("NoticeSend", "choosed");
                            long mId = 0l;
                            try {
                                mId = Long.parseLong(allMembers.get(i).getBio());
                            } catch (Exception e){
                            }
                            if(!(""+mId).equals(BusinessLoginActivity.lastTime + "")){
                                if(allName.equals("")){
                                    allName ="" + emergencyName;
                                } else{
                                    allName +=","+emergencyName;
                                }
                            }

                            revs.add(mId);
                            byte[] b = ByteUtil.longToByte(mId);
                            allRevs.add(b);
                            revs2.add(b);
                        }

                    }

                    currentNotice.setContent(allName);

                    // A reply target is used only when no member is picked. -1 is appended after
                    // it only while hasMore is set.
                    if(revs.size() ==0){
                        if(lastClickTime2 !=0) {

                            try{
                                for (int i = 0; i < allMembers.size(); i++) {
                                    if (allMembers.get(i).getBio().equals(String.valueOf(lastClickTime2))) {
                                        allName=allMembers.get(i).getName();
                                        currentNotice.setContent(allName);
                                        break;
                                    }
                                }
                            }catch (Exception e){
                            }

                            byte[] b2 = ByteUtil.longToByte(lastClickTime2);
                            revs.add(lastClickTime2);
                            allRevs.add(b2);
                            revs2.add(b2);
                            lastClickTime2 = 0;
                            if(hasMore){
                                hasMore = false;
                                revs.add((long)-1);
                                revs2.add(ByteUtil.longToByte(-1L));
                            }
                        }
                    }
                    Logger.d("NoticeSend", "groupType revs.szie="+revs.size());
                    currentNotice.setTargetIds(revs);

                    byte[] rev = new byte[revs2.size() * 8];
                    for (int i = 0; i < revs2.size(); i++) {
                        System.arraycopy(revs2.get(i), 0, rev,
                                i * 8, 8);
                    }
                    currentNotice.setThumbnail(rev);
                }
            }

            // The row is listed before it is saved. Either step may fail alone, and the catch only
            // logs.
            notices.add(currentNotice);

            inDao.saveNotice(currentNotice, isSpecialNotice);

            // currentNotice is cleared, because no reply will arrive for a notice that was never
            // sent.
            currentNotice = null;

            if(noticeAdapter!=null){
                noticeAdapter.notifyDataSetChanged();
            }

            if(noticeListView!=null){
                noticeListView.setSelection(noticeAdapter.getCount());
            }

        }catch (Exception e){
            Logger.d("NoticeSend", "sendBtn e="+e.getMessage()+e.toString());
        }

        // The compose box and the @ state are reset even when the save above failed.
        try {
            if (atCount > 0) {
                atCount = 0;
                draftText = "";
                for (int i = 0; i < allMembers.size(); i++) {
                    allMembers.get(i).setActive(false);
                }
                contentEdit.setText("");
            } else {
                contentEdit.setText("");
            }
            if(isSpecialNotice &&groupType == 1){
                if(attachment!=null && attachment.getRemark().equals("")) {
                    hintView.setText(getString(R.string.include_chat_bottom_str1));
                } else {
                    hintView.setText("");
                }
            } else {
                hintView.setText("");
            }
        } catch (Exception e) {
        }
    }

	/**
	 * Sends content with a one-byte notice type, in special threads only. Group type and receiver
	 * type are both 0 and the receiver count is 0, so no ids follow. Nothing is added to notices,
	 * memberMap or the database. A null content reaches msg.trim in the copy and throws, and the
	 * catch swallows it.
	 */
	public void sendTypedNotice(String content, byte noticeType) {
		String msg = content;
		int len = 0;
		// Unlike sendNotice, this method refuses neither empty nor long text.
		if (msg != null && !msg.trim().equals("")) {
			msg = msg.trim();
			len = msg.getBytes().length;
		}

		try {

			byte[] thumnailBytes1 = attachment.getData();
			byte[] lenBytes = ByteUtil.int2byte(thumnailBytes1.length);
			byte[] bufSub = new byte[lenBytes.length + thumnailBytes1.length];
			System.arraycopy(lenBytes, 0, bufSub, 0, lenBytes.length);
			System.arraycopy(thumnailBytes1, 0, bufSub, lenBytes.length, thumnailBytes1.length);

			int bufLen = 4 + len + 4 + bufSub.length + 4;
			byte[] buf = new byte[bufLen];
			byte[] keyBytes = ByteUtil.int2byte(len);
			System.arraycopy(keyBytes, 0, buf, 0, 4);
			System.arraycopy(msg.trim().getBytes(), 0, buf, 4, len);

			byte[] keyBytes1;
			keyBytes1 = ByteUtil.int2byte(1);
			System.arraycopy(keyBytes1, 0, buf, len + 4, 4);
			System.arraycopy(bufSub, 0, buf, 4 + len + 4, bufSub.length);

			byte[] keyBytes2;
			keyBytes2 = ByteUtil.int2byte(0);
			System.arraycopy(keyBytes2, 0, buf, 4 + len + 4 + bufSub.length, keyBytes2.length);

			JniRequestSender.sharedText = "InternalNoticeActiviy";
			currentNotice = null;

			Logger.debug("alexwong", "isSpecialNotice=" + isSpecialNotice);

			if (isSpecialNotice) {// 处理特殊公告
				byte[] revMemberBytes = ByteUtil.int2byte(0);
				// Length = 4 + 4 + len + 1 + 1 + 4 + 4 + 2 + 1. For 5 bytes of text that is 26
				// bytes.
				bufLen = 4 + 4 + len + 1 + 1 + 4 + 4 + 2 + 1;
				buf = new byte[bufLen];
				byte[] grouptypeByte = new byte[1];
				grouptypeByte[0] = 0;
				byte[] revTypeByte = new byte[1];
				revTypeByte[0] = 0;
				Logger.debug("alexwong",
						"contentLenBytes=" + ByteUtil.bytesToInt(keyBytes, 0) + "groupId=" + groupId);

				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, buf, 0, 4);
				System.arraycopy(keyBytes, 0, buf, 4, 4);
				System.arraycopy(msg.trim().getBytes(), 0, buf, 4 + 4, len);
				System.arraycopy(grouptypeByte, 0, buf, 4 + 4 + len, 1);
				System.arraycopy(revTypeByte, 0, buf, 4 + 4 + len + 1, 1);
				System.arraycopy(revMemberBytes, 0, buf, 4 + 4 + len + 1 + 1, 4);

				Logger.debug("alexwong",
						"special_text_notice_send_req" + " sendData.length=" + buf.length);

				// Trailer: int 3, short 5, then the notice type byte
				byte[] sendTypeBytes = ByteUtil.int2byte(3);
				byte[] timestampBytes = ByteUtil.shortToByte((short) 5);
				byte[] noticeTypeBytes = new byte[1];
				noticeTypeBytes[0] = noticeType;

				System.arraycopy(sendTypeBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4, 4);
				System.arraycopy(timestampBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4 + 4, 2);
				System.arraycopy(noticeTypeBytes, 0, buf, 4 + 4 + len + 1 + 1 + 4 + 4 + 2, 1);

				// The sequence returned by the request is not kept, so no reply is matched to this
				// send.
				JniRequestSender.msgProxy.special_text_notice_send_req(buf.length, buf);

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Posts atHintHandler code 14, which shows the group details button. The post goes out at once
	 * after the preview surface has been created (isForeground), and otherwise two seconds later.
	 */
	public void scheduleRefresh() {
		if (isForeground) {
			if (atHintHandler != null) {
				atHintHandler.sendEmptyMessage(14);
			}
		} else {
			if (atHintHandler != null) {
				atHintHandler.sendEmptyMessageDelayed(14, 2000);
			}
		}
	}

	/**
	 * Opens the camera screen under request 101 after the 100-byte caption check. onActivityResult
	 * sends its RESULT_OK path as sendType 3.
	 */
	public void startTakePic() {
		try {

			String msg = "" + contentEdit.getText().toString();

			int len = msg.getBytes().length;
			if (len > 100) {
				Toast.makeText(this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
				return;
			}

		} catch (Exception e) {
		}
		audioStopped = false;

		// Cancels task -1025 and stops vibration through NoticeGroupsActivity code 15 before the
		// camera opens.
		TaskHandler.cancelTask(-1025);
		if (VibrateManager.isVibrating && NoticeGroupsActivity.noticeHandler != null) {
			NoticeGroupsActivity.noticeHandler.sendEmptyMessage(15);

		}
		Intent it = new Intent();
		it.putExtra("isSpecialNotice", isSpecialNotice);
		it.putExtra("groupId", groupId);
		it.putExtra("isOrgGroup", true);
		it.setClass(this, TakePicActivity.class);
		// Request 101 is the picture request that the shared tail of onActivityResult turns into
		// sendType 3.
		startActivityForResult(it, 101);
	}

	/**
	 * Asks the server for the first page of 20 notice ids and stores the request sequence, which
	 * atHintHandler code 28 matches. isInputMode marks the listing as awaited, and errorCount and
	 * duration start again from 0. Offline, nothing happens.
	 */
	public void loadHistory() {
		if (!Constants.isOffline) {
			errorCount = 0;
			duration = 0;
			isInputMode = true;
			// Kind 1 is used for ordinary threads and 2 for special ones. The group record's
			// getSize is the group id sent.
			if (!isSpecialNotice) {
				currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(), 1, 0, 20);
			} else {
				currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(), 2, 0, 20);
			}
		}
	}

	/**
	 * Measures the trimmed caption, refuses it above 100 bytes, then opens the video choice panel
	 * with its three labels.
	 */
	public void confirmSpecialSend() {
		String msg = "" + contentEdit.getText().toString();
		if (msg == null) {
			msg = "";
		} else {
			msg = msg.trim();
		}
		int len = 0;
		if (msg != null && !msg.trim().equals("")) {
			msg = msg.trim();
			len = msg.getBytes().length;
		}

		if (len > 100) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();

			return;
		}

		showVideoOptions(getString(R.string.ORGNOTICE_emergency_str218), getString(R.string.ORGNOTICE_emergency_str221),
				getString(R.string.cancle));

	}

	/**
	 * Measures the trimmed caption, refuses it above 100 bytes, then opens the recording panel.
	 * recordAudio measures the untrimmed text, so 99 bytes followed by two spaces passes here and
	 * is refused there.
	 */
	public void confirmAudioSend() {
		String msg = "" + contentEdit.getText().toString();
		if (msg == null) {
			msg = "";
		} else {
			msg = msg.trim();
		}
		int len = 0;
		if (msg != null && !msg.trim().equals("")) {
			msg = msg.trim();
			len = msg.getBytes().length;
		}

		// Over 100 bytes shows ORGNOTICE_emergency_str160 and stops.
		if (len > 100) {
			Toast.makeText(this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();

			return;
		}

		recordAudio(getString(R.string.ORGNOTICE_emergency_str219), getString(R.string.ORGNOTICE_emergency_str222),
				getString(R.string.cancle));

	}

	/**
	 * Reads one Java-serialized object from the bytes and closes the stream.
	 */
	public Object deserialize(byte[] ois) throws Exception {
		ObjectInputStream ois1 = new ObjectInputStream(new ByteArrayInputStream(ois));

		Object obj = ois1.readObject();
		ois1.close();

		return obj;
	}
    Button atButton;
    final int codeSendPicture = 13;

    /**
     * Wires the screen's controls. It needs the views found by initViews2. The listeners reach
     * atHintHandler and sendHandler only when they fire, by which time initViews has created them.
     */
    public void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Tapping the dimmed bottom frame closes whichever choice panel is open, together with the
        // frame.
        bottomFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraViewA != null)
                    extraViewA.setVisibility(View.GONE);
                if (emojiView != null)
                    emojiView.setVisibility(View.GONE);
                if (extraView != null)
                    extraView.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
            }
        });

        // Tapping a row only hides the keyboard.
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // setOnTouchListener keeps a single listener, so the touch listener set further down
        // replaces this one.
        noticeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // Pull-to-refresh first reports reads. It then either asks the server for an older page,
        // requests the first page, or reads 20 more stored rows.
        noticeListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                noticeListView.setRefreshing(true);
                // Work runs on a background thread in doInBackground, and the list changes in
                // onPostExecute on the UI thread.
                new AsyncTask<Void, Void, Void>() {

                    List<IncidentInfo> results = new ArrayList<IncidentInfo>();
                    int oldCount = 0;
                    boolean NeedToLoad = true;

                    protected Void doInBackground(Void... params) {
                        NoticeDao noticeDao = new NoticeDao();
                        try {
                            // The highest stored id is reported as read once each time it grows.
                            // lastLoadTime prevents a repeat while the maximum stays the same.
                            // This happens only online, with a group record and at least one row.
                            long ts=noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
                            if (attachment != null) {
                                if (notices != null && notices.size() > 0) {
                                    if (!Constants.isOffline) {
                                        if (lastLoadTime < ts) {
                                            lastLoadTime = ts;
                                            if (!isSpecialNotice) {
                                                NoticeSender.setMessageReadState(attachment.getSize(),
                                                        1,
                                                        ts);
                                            } else {
                                                NoticeSender.setMessageReadState(attachment.getSize(),
                                                        2,
                                                        ts);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // smallest id among the notices already loaded
                        int duration1 = 0;
                        for (int i = 0; i < notices.size(); i++) {
                            if (duration1 == 0)
                                duration1 = (int) notices.get(i).getLatitude();
                            else if ((int) notices.get(i).getLatitude() < duration1)
                                duration1 = (int) notices.get(i).getLatitude();
                        }
                        // When the loaded rows reach back to the oldest id the server listed, the
                        // next page comes from the server with duration as its start. Example:
                        // with ids 105, 110 and 120 loaded and duration 100, 105 >= 100, so the
                        // server is asked. Task -1038 is restarted around each server request.
                        if (notices.size() > 0 && duration1 >= duration && duration > 0) {
                            if (!Constants.isOffline) {
                                NeedToLoad = false;
                                errorCount = 0;
                                isInputMode = true;
                                if (!isSpecialNotice) {
                                    currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(),
                                            1, duration, 20);
                                } else {
                                    currentMsgSeq = NoticeSender.requestOrganizationMessages(attachment.getSize(),
                                            2, duration, 20);
                                }

                                TaskHandler.cancelTask(-1038);
                                TaskHandler.startTask(-1038);
                            }
                        } else if (notices.size() == 0 || duration == 0) {
                            if (!Constants.isOffline) {
                                loadHistory();
                                NeedToLoad = false;
                                TaskHandler.cancelTask(-1038);
                                TaskHandler.startTask(-1038);
                            }
                        }
                        Logger.log("devlog", "setOnRefreshListener doInBackground");
                        // Otherwise the stored rows are read again with a limit of 20 more than
                        // the list holds. Example: 30 rows lead to a request for 50.
                        if (NeedToLoad) {
                            isInputMode = false;
                            results = noticeDao.getNoticeByCount(groupId, noticeListView.getCount() + 20,
                                    isSpecialNotice, duration);
                            if (noticeAdapter != null)
                                oldCount = noticeAdapter.getCount();

                            noticeCount = results.size();
                            // While offline, the task waits two seconds before returning.
                            if (Constants.isOffline) {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        if (NeedToLoad) {
                            if (results != null) {
                                // The list is replaced, not merged. The first row's timestamp
                                // becomes minNoticeSenderTime for reloadCachedNotices.
                                notices.clear();
                                try {
                                    if (results.size() > 0) {
                                        minNoticeSenderTime = results.get(0).getTimestamp();
                                        Logger.log("devlog", "minNoticeSenderTime2=" + minNoticeSenderTime);
                                    }
                                } catch (Exception ex) {
                                }
                                notices.addAll(results);
                            }

                            Logger.log("devlog", "setOnRefreshListener onPostExecute oldCount=" + oldCount);
                            noticeAdapter.notifyDataSetChanged();
                            noticeListView.onRefreshComplete();
                            TaskHandler.cancelTask(-1038);
                            // Keeps the view near the row that was on top before. With 20 rows
                            // before and 40 after, row 19 is selected. When fewer rows came back,
                            // no row is selected.
                            if (results.size() > 0 && (results.size() - oldCount - 1) >= 0)
                                noticeListView.setSelection(results.size() - oldCount - 1);
                        }
                        super.onPostExecute(result);
                    }
                }.execute();
            }
        });

        // Any press or drag on the list closes the more panel. The list is not consumed, because
        // the method returns false.
        noticeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (chatMoreShown) {
                        chatMoreLayout.setVisibility(View.GONE);
                        chatMoreShown = false;
                    }
                }
                return false;
            }
        });

        // Opens the member picker under request 12.
        addMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("devlog","memberssize=0   setOnClickListener1");
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // 700 ms debounce: a second tap 500 ms after the first is ignored, and one 800 ms
                // later is accepted.
                if (System.currentTimeMillis() - lastClickTime < 700)
                    return;
                lastClickTime = System.currentTimeMillis();
                String content = contentEdit.getText().toString();
                if(chatMoreShown) {
                    chatMoreLayout.setVisibility(View.GONE);
                    chatMoreShown = false;
                }
                Logger.log("devlog","memberssize=0   setOnClickListener2");
                // The picker returns under request 12, where onActivityResult builds the @ text
                // from the members now marked active.
                Intent intent = new Intent(InternalNoticeSendActivity.this, ChooseOrgGroupChatMembersActivity.class);
                startActivityForResult(intent, 12);

                ChatAtDialog.Builder builder = new ChatAtDialog.Builder(InternalNoticeSendActivity.this);
                builder.setMessage(R.string.ChooseChatMemberActivity_str1);

                builder.setNegativeButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String tempTwo = new String();
                        tempTwo = draftText;

                        atCount = 0;
                        draftText = "";
                        for (int i = 0; i < allMembers.size(); i++) {

                            if (atCount == 0) {
                                if(allMembers.get(i).isActive()){
                                    atCount++;
                                    draftText = draftText + "@" + allMembers.get(i).getCompany() + " " + allMembers.get(i).getTitle();
                                }
                            } else {
                                if(allMembers.get(i).isActive()){
                                    atCount++;
                                    draftText = "@" + getString(R.string.ORGNOTICE_emergency_str416);
                                    break;
                                }
                            }
                        }
                        Logger.log("devlog", "setHint1 talkStr=" + draftText + "allMembers.szie=" + allMembers.size());
                        if (draftText.equals("")) {
                            if (isSpecialNotice
                                    && groupType==1
                                    && attachment != null
                                    && attachment.getRemark().equals("")) {
                                hintView.setText(getString(R.string.include_chat_bottom_str1));
                            } else
                                hintView.setText("");
                        } else
                            hintView.setText(draftText);
                        if (draftText == null || draftText.equals("")) {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.getData().putString("info", tempTwo);
                            atHintHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            msg.getData().putString("info", draftText);
                            if (tempTwo != null && !tempTwo.trim().equals(""))
                                msg.getData().putString("oldStr", tempTwo);
                            atHintHandler.sendMessage(msg);
                        }
                    }
                });
                Logger.log("devlog","memberssize=0   setOnClickListener3");
                // loadGroupMembers is called only when no members are loaded.
                if (allMembers.size()>0) {
                    Logger.log("devlog","memberssize=0   setOnClickListener4");
                }
                else
                {
                    Logger.log("devlog","memberssize=0   xxx");
                    // The member list starts loading when it is empty, so the picker can be given
                    // members once they arrive. The worker thread posts code 6 to the picker's
                    // updateHandler when it finishes.
                    loadGroupMembers();
                }

            }
        });

        // Opens the details screen of this group and finishes this one. For an ordinary group with
        // no cached members, outside emergency mode, it first asks the server for the group
        // details.
        groupDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                int memberCount = 0;

                // Counts the members cached for this account and group.
                GroupMemberDB groupMemberDB = new GroupMemberDB();
                memberCount = groupMemberDB.getMembersCount(Constants.account, groupId + "");

                if (memberCount == 0 && !BusinessMainActivity.isEmergency && !isSpecialNotice) {
                    JniRequestSender.msgProxy.internal_notice_group_details_req(Integer.parseInt(groupId));
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", Integer.parseInt(groupId));
                Intent intent = new Intent();
                intent.putExtra("bundle", bundle);
                intent.putExtra("isSpecialNotice", isSpecialNotice);
                intent.setClass(InternalNoticeSendActivity.this, GrroupDetailsActivity.class);
                startActivity(intent);
                // The member list is emptied, so the next screen for this group loads it again.
                finish();
                allMembers=new ArrayList<ProfileInfo>();
            }
        });

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if(chatMoreShown) {
                        chatMoreLayout.setVisibility(View.GONE);
                        chatMoreShown = false;
                    }
                }
            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chatMoreShown) {
                    chatMoreLayout.setVisibility(View.GONE);
                    chatMoreShown = false;
                }
            }
        });
        // On each edit, the hint shows only while the box is empty, and the send button replaces
        // the more button once there is text. The draft is stored under the thread's key.
        contentEdit.addTextChangedListener(new TextWatcher() {
            String lastSearchContent = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // An empty box shows the hint and any @ text, and typed text hides it.
                if (s.toString().equals(""))
                    hintView.setVisibility(View.VISIBLE);
                else
                    hintView.setVisibility(View.GONE);

                if(chatMoreShown) {
                    chatMoreLayout.setVisibility(View.GONE);
                    chatMoreShown = false;
                }

                // An empty box shows the more button, which opens the media panel, in place of the
                // send button.
                if (s.toString().equals("")) {
                    sendButton.setVisibility(View.GONE);
                    atButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    atButton.setVisibility(View.GONE);
                }
                // The 200-length filter is installed again on every change. It replaces the one
                // set in initViews2.
                contentEdit.setFilters(new InputFilter[] { new CustomLengthFilter(200) });
                // The draft key is "<group>_special" for special threads and "<group>" otherwise,
                // matching restoreDraft and the removals after a send.
                if (isSpecialNotice) {
                    drafts.put(groupId + "_special", s.toString());
                } else {
                    drafts.put(groupId + "", s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                lastSearchContent = "" + s.toString();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // inputType holds the screen orientation, so the keyboard's send action is wired only when
        // it equals 2, Configuration.ORIENTATION_LANDSCAPE.
        if (inputType == 2) {
            contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendNotice();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Returning false lets the editor also run its own handling of the action.
                    return false;
                }
            });
        }

        // The more button hides the keyboard, shows the panel, and rebuilds its pager through
        // invokeSendStep.
        atButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                chatMoreLayout.setVisibility(View.VISIBLE);
                chatMoreLayout.requestFocus();
                // The pager is rebuilt on every open. initMorePanel clears the old pages first.
                invokeSendStep(InternalNoticeSendActivity.this);
                chatMoreShown = true;
            }
        });

        // The send button hides the keyboard and sends the box's text as a text notice.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!softInputShown) {
                    softInputShown = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                sendNotice();
            }
        });
    }

    /**
     * Puts back the unsent text saved for this thread and places the cursor at its end. Nothing
     * changes when there is no draft. Example: with drafts {"42_special": "hi"} and special group
     * 42 open, the box shows "hi".
     */
    public void restoreDraft() {
        if (isSpecialNotice) {
            String content = drafts.get(groupId + "_special");
            if (content != null) {
                contentEdit.setText(content);
                contentEdit.setSelection(content.length());
            }
        } else {
            String content = drafts.get(groupId + "");
            if (content != null) {
                contentEdit.setText(content);
                contentEdit.setSelection(content.length());
            }
        }
    }

    /**
     * Saves a notice as sent by this user, with the current time and level 1. When the notice
     * belongs to this group, it replaces any row with the same id. Other groups' notices are saved
     * but not listed. InternalNoticeActiviy is told with code 7 when it is the current screen.
     */
    public void addSentNotice(IncidentInfo info) {
        try {

            info.setDescription(BusinessLoginActivity.lastTime + "");
            info.setTimestamp(System.currentTimeMillis() / 1000);
            info.setLevel(1);
            NoticeDao incidentDao = new NoticeDao();
            incidentDao.saveNotice(info, isSpecialNotice);

            // The group ids are compared as text, so updateTime 42 matches groupId "42".
            if ((info.getUpdateTime() + "").equals(groupId + "")) {

                try {
                    // The search runs from the end and removes one match at most, the newest copy,
                    // which is where rows sent just now sit.
                    for (int i = notices.size() - 1; i >= 0; i--) {
                        if (notices.get(i).getLatitude() == info.getLatitude()) {
                            notices.remove(i);
                            break;
                        }
                    }
                } catch (Exception ex) {

                }

                notices.add(info);
            }

            if (noticeAdapter != null)
                noticeAdapter.notifyDataSetChanged();

            if (noticeListView != null)
                noticeListView.setSelection(noticeAdapter.getCount());

            // The notice-groups list refreshes its summary through code 7 only when it is the
            // current screen.
            if (Constants.mContext != null
                    && Constants.mContext instanceof InternalNoticeActiviy) {
                if (InternalNoticeActiviy.handler != null)
                    InternalNoticeActiviy.handler.sendEmptyMessage(7);
            }

        } catch (Exception ex) {
            Logger.log("devlog", "sendBtn e=" + ex.getMessage() + ex.toString());
        }
    }
    ContentDialog fetchDialog;
    final int codeSendFile = 14;
    final int codeSendPhoto = 15;
    final int codeTakeVideo = 16;
    final int codeChooseFile = 17;//1:at，0：正常
    int detailsButtonState;

    /**
     * Creates the slide animations, the callback of the file chooser and both handlers. It runs
     * last in onCreate, so neither handler exists before then and earlier posters find null.
     */
    public void initViews() {
        // The slide-in starts one view height above its place and moves into place over 500 ms.
        slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnim.setDuration(500);

        // The slide-out moves from its place to one view height above, also over 500 ms.
        slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnim.setDuration(500);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        lastPosition = getWindowManager().getDefaultDisplay().getHeight();

        // The file chooser's callback repeats sendFile's 2 MB check, then asks the user to confirm
        // the path before sending.
        chooseFile = new ChooseFile(this);
        chooseFile.setFileSelectListener(new ChooseFile.FileSelectListener() {
            @Override
            public void onFileSelected(String path) {
                File file = new File(path);
                // A chosen file over 2 MB (2,097,152 bytes) is refused with a dialog. A missing
                // file passes this check.
                if (file.exists() && file.length() > 2 * 1024 * 1024) {
                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                    builder.setMessage(R.string.ORGNOTICE_emergency_str227);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    return;
                }
                final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                // The confirmation text shows the path in place of "[%1]". OK queues sendHandler
                // code 3 with the current sendType and caption, then resets the @ state the same
                // way a text send does.
                builder.setMessage(getString(R.string.ORGNOTICE_emergency_str397).replace("[%1]", path));
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (sendHandler != null) {
                                    // isFinished blocks playback by atHintHandler code 2 until
                                    // onResume or onRestart clears it.
                                    isFinished = true;
                                    Message message = new Message();
                                    message.what = 3;
                                    Bundle data = new Bundle();
                                    data.putString("path", path);
                                    data.putByte("sendType", sendType);
                                    data.putString("info", contentEdit.getText().toString());
                                    message.setData(data);
                                    if (sendHandler != null) {
                                        sendHandler.sendMessage(message);
                                    }
                                    try {
                                        if (atCount > 0) {
                                            atCount = 0;
                                            draftText = "";
                                            for (int i = 0; i < allMembers.size(); i++) {
                                                allMembers.get(i).setActive(false);
                                            }
                                            contentEdit.setText("");
                                        } else {
                                            contentEdit.setText("");
                                        }
                                        // A groupType 1 special thread without an alias shows the
                                        // prompt hint again after the send.
                                        if (isSpecialNotice && groupType == 1) {
                                            if (attachment != null && attachment.getRemark().equals("")) {
                                                hintView.setText(getString(R.string.include_chat_bottom_str1));
                                            } else {
                                                hintView.setText("");
                                            }
                                        } else {
                                            hintView.setText("");
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onCancel() {

            }
        });
        // UI-thread handler for list and server events. Codes 5, 6, 12, 16, 17, 20, 22 and 27 fall
        // through without doing anything.
        atHintHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://重新加载数据库中的通知
                        // Reads stored rows for this thread with a limit of 20, with duration as
                        // the DAO's bound, and replaces the list with them.
                        List<IncidentInfo> newGotNitices = new NoticeDao().getNoticeByCount(groupId, 20, isSpecialNotice, duration);
                        notices.clear();
                        try {
                            if (newGotNitices.size() > 0) {
                                minNoticeSenderTime = newGotNitices.get(0).getTimestamp();
                                Logger.log("jdoe", "minNoticeSenderTime3=" + minNoticeSenderTime);
                            }
                        } catch (Exception e) {

                        }
                        notices.addAll(newGotNitices);
                        try {
                            Logger.log("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + noticeListView.getLastVisiblePosition() + "size=" + (notices.size() - 2));
                            boolean lastVisible = false;
                            // The list scrolls to the bottom only when the user was already
                            // viewing the previous last row. With 21 rows loaded, a last visible
                            // position of 19 counts as being at the bottom.
                            if (noticeListView.getLastVisiblePosition() == (notices.size() - 2)) {
                                lastVisible = true;
                            }
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                            if (lastVisible) {
                                //滚动到列表底部
                                if (noticeListView != null && noticeAdapter.getCount() > 0) {
                                    noticeListView.setSelection(noticeAdapter.getCount());
                                }
                            }
                        } catch (Exception e) {
                        }

                        break;
                    // Plays or opens a downloaded file. fileType 2 opens the video player, 3 hands
                    // the file to the intent from OpenFile, and 1 starts AudioPlayerService after
                    // animating the current audio icon. A missing file shows emergency_str226.
                    case 2:
                        DebugLog.log("InternalNoticeSendActivity playFile", "isStop=" + isFinished);
                        // Nothing plays once the screen is stopped or a send has just been queued.
                        if (isFinished) {
                            return;
                        }
                        // The path and the type come from the download callback's bundle. fileType
                        // is the report count of the notice.
                        String filePath = msg.getData().getString("filePath");
                        int fileType = msg.getData().getInt("fileType");
                        File file = new File(filePath);
                        DebugLog.log("InternalNoticeSendActivity playFile", "filePath=" + filePath + "fileType=" + fileType + "file.exists()=" + file.exists());
                        if (file.exists()) {
                            String file_ext = file.getName().substring(
                                    file.getName().lastIndexOf(".") + 1).toLowerCase();
                            // 播放语音，视频
                            if (fileType == 2) {
                                audioStopped = false;
                                Intent intent = new Intent();
                                intent.putExtra("path", filePath);
                                intent.setClass(InternalNoticeSendActivity.this,
                                        VideoPlayerActivity.class);
                                startActivity(intent);
                            } else if (fileType == 3) {
                                audioStopped = false;
                                OpenFile of = new OpenFile();
                                Intent o_intent = of.open(filePath);
                                if (o_intent != null) {
                                    startActivity(o_intent);
                                }
                            } else if (fileType == 1) {

                                // The audio icon of the row that was tapped, kept by
                                // AudioPlayerService, starts its animation.
                                if (AudioPlayerService.currentImageView != null) {
                                    animateAudioIcon(InternalNoticeSendActivity.this, AudioPlayerService.currentImageView);
                                }
                                // cachedText records the file now playing, and the adapter is
                                // redrawn before the service starts.
                                cachedText = filePath;
                                Logger.log("jdoe", "playaudio adapter 0");
                                if (noticeAdapter != null) {
                                    noticeAdapter.notifyDataSetChanged();
                                }
                                Intent intent = new Intent();
                                intent.setClass(InternalNoticeSendActivity.this,
                                        AudioPlayerService.class);
                                intent.putExtra("path", filePath);
                                stopService(intent);
                                startService(intent);
                            }
                        } else {
                            Toast.makeText(InternalNoticeSendActivity.this,
                                    R.string.emergency_str226,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3://下载文件失败
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(InternalNoticeSendActivity.this,
                                R.string.file_download_failed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Shows ORGNOTICE_emergency_str254, finishes the screen and drops the member
                    // list.
                    case 4:
                        Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str254, Toast.LENGTH_SHORT).show();
                        finish();
                        allMembers = new ArrayList<ProfileInfo>();
                        break;
                    case 5:
                    case 6:
                        break;
                    // In groupType 1 the details button becomes visible.
                    case 7:
                        if (groupType == 1) {
                            if (groupDetailsButton != null) {
                                groupDetailsButton.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 8://关闭语音
                        Intent intent = new Intent();
                        intent.setClass(InternalNoticeSendActivity.this,
                                AudioPlayerService.class);
                        stopService(intent);
                        break;
                    case 9://点击item
                        // Opens the attachment of a row. Text rows, which have type 4, are
                        // ignored. The local copy's name is the group's download folder plus the
                        // lastTime value, "_", and the stored name passed through entryName.
                        int position = msg.arg2;
                        if (chatMoreShown) {
                            chatMoreLayout.setVisibility(View.GONE);
                            chatMoreShown = false;
                        }
                        //关闭播放
                        Intent intent2 = new Intent();
                        intent2.setClass(InternalNoticeSendActivity.this,
                                AudioPlayerService.class);
                        stopService(intent2);
                        // arg2 is a position in notices, so it must be below notices.size() when
                        // this code is posted.
                        final IncidentInfo notice = notices.get(position);
                        // Report count 4 marks a text notice, which has no file to open.
                        if (notice.getReportCount() == 4) {
                            return;
                        }
                        String strUrl = notice.getTitle();
                        // entryName keeps the stored name only while it resolves inside the
                        // download folder. Otherwise its last path part is used.
                        String reportSite = entryName(Constants.getSDPath()
                                + "/JalsaTec/"
                                + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                + groupId, BusinessLoginActivity.lastTime + "_", notice.getPhotoPath());
                        String fileName = Constants.getSDPath()
                                + "/JalsaTec/"
                                + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                + groupId
                                + "/" + BusinessLoginActivity.lastTime + "_"
                                + reportSite;
                        // The description holds the sender id. A non-numeric value stays 0, which
                        // takes the branch for notices from others.
                        long sendNum = 0;
                        try {
                            sendNum = Long.parseLong(notice.getDescription());
                        } catch (Exception e) {
                        }

                        // For this user's own notice, the file it was sent from is tried first,
                        // then a downloaded copy, then a download.
                        if (sendNum == BusinessLoginActivity.lastTime) {
                            boolean isFileExists = false;
                            File sendFile = new File(notice.getPhotoPath().trim());
                            if (sendFile.exists()) {
                                isFileExists = true;
                            }
                            // Types 2, 3 and 1 open the video player, the file viewer and the
                            // audio service, the same mapping as code 2.
                            if (isFileExists) {
                                lastSource = "";
                                String file_ext = sendFile.getName().substring(
                                        sendFile.getName().lastIndexOf(".") + 1).toLowerCase();
                                if (notice.getReportCount() == 2) {
                                    audioStopped = false;
                                    Intent intent3 = new Intent();
                                    intent3.putExtra("path", notice.getPhotoPath()
                                            .trim());
                                    intent3.setClass(InternalNoticeSendActivity.this,
                                            VideoPlayerActivity.class);
                                    startActivity(intent3);
                                } else if (notice.getReportCount() == 3) {
                                    audioStopped = false;
                                    OpenFile of = new OpenFile();
                                    Intent o_intent = of.open(notice
                                            .getPhotoPath().trim());
                                    if (o_intent != null) {
                                        startActivity(o_intent);
                                    }
                                } else if (notice.getReportCount() == 1) {
                                    // lastSource records this notice as the one whose audio is
                                    // playing.
                                    lastSource = notice.getLatitude() + "_" + notice.getTitle();
                                    Intent intent3 = new Intent();
                                    intent3.putExtra("path", notice.getPhotoPath()
                                            .trim());
                                    intent3.setClass(InternalNoticeSendActivity.this,
                                            AudioPlayerService.class);
                                    stopService(intent3);
                                    startService(intent3);
                                }
                            } else {
                                // Only a title containing http: or https: can be downloaded.
                                // Anything else shows emergency_str226.
                                if (strUrl != null && !strUrl.equals("")
                                        && (strUrl.toLowerCase().contains("http:") || strUrl.toLowerCase().contains("https:"))) {
                                    File localFile = new File(fileName);
                                    // A downloaded copy counts only when it is non-empty. An empty
                                    // leftover from an earlier attempt is fetched again.
                                    if (localFile.exists() && localFile.length() > 0) {
                                        lastSource = "";
                                        if (localFile.exists()) {
                                            String file_ext = localFile.getName().substring(localFile.getName().lastIndexOf(".") + 1).toLowerCase();
                                            if (notice.getReportCount() == 2) {
                                                audioStopped = false;
                                                Intent intent3 = new Intent();
                                                intent3.putExtra("path", fileName);
                                                intent3.setClass(InternalNoticeSendActivity.this, VideoPlayerActivity.class);
                                                startActivity(intent3);
                                            } else if (notice.getReportCount() == 3) {
                                                audioStopped = false;
                                                OpenFile of = new OpenFile();
                                                Intent o_intent = of.open(fileName);
                                                if (o_intent != null) {
                                                    startActivity(o_intent);
                                                }
                                            } else if (notice.getReportCount() == 1) {
                                                lastSource = notice.getLatitude() + "_" + notice.getTitle();
                                                Intent intent3 = new Intent();
                                                intent3.putExtra("path", fileName);
                                                intent3.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                                                stopService(intent3);
                                                startService(intent3);
                                            }
                                        } else {
                                            Toast.makeText(InternalNoticeSendActivity.this,
                                                    R.string.emergency_str226,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // While offline, a network error dialog appears instead of
                                        // the download.
                                        if (com.zallania.jalsatec.utils.Constants.isOffline) {
                                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                                            builder.setMessage(R.string.network_error);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCancelable(true);
                                            builder.create().show();
                                            return;
                                        }
                                        // sourceFlag is built the same way as lastSource, so the
                                        // finished download can tell whether this notice is still
                                        // the one awaited.
                                        final String sourceFlag = notice.getLatitude() + "_" + notice.getTitle();
                                        // No download starts in emergency mode, or while
                                        // DownloadThread.downloadTasks already holds this URL, so
                                        // a second tap during a download does not start another.
                                        if (!BusinessMainActivity.isEmergency && DownloadThread.downloadTasks.get(strUrl) == null) {
                                            File noticeFile = new File(Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                                    + groupId);
                                            if (!noticeFile.exists()) {
                                                noticeFile.mkdirs();
                                            }
                                            fileName = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                                    + groupId
                                                    + "/" + BusinessLoginActivity.lastTime + "_"
                                                    + reportSite;

                                            // The download receives a "temp_" name and the final
                                            // name. Both names are passed to DownloadThread.
                                            String tempFileName = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                                    + groupId
                                                    + "/temp_" + BusinessLoginActivity.lastTime + "_"
                                                    + reportSite;
                                            // The thread is given the URL, the group, both names
                                            // and the report count, which comes back to onSuccess
                                            // as result.
                                            new DownloadThread(true, strUrl, "" + groupId, tempFileName, fileName, notice.getReportCount(), new DownloadThread.DownloadCallback() {
                                                @Override
                                                public void onProgress(int progress) {
                                                    // Every progress callback posts code 23, which
                                                    // redraws the list.
                                                    if (atHintHandler != null) {
                                                        atHintHandler.sendEmptyMessage(23);
                                                    }
                                                }

                                                @Override
                                                public void onFailed() {
                                                    // On failure the downloading flag is cleared and
                                                    // code 3 shows a toast.
                                                    downloading = false;
                                                    if (atHintHandler != null) {
                                                        atHintHandler.sendEmptyMessage(3);
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(int result, String path) {
                                                    // Playback follows only while lastSource still names
                                                    // this notice. For id 345 and title T the key is
                                                    // "345.0_T", because latitude is a double.
                                                    if (atHintHandler != null && sourceFlag.equals("" + lastSource) && !lastSource.equals("")) {
                                                        Message message = new Message();
                                                        message.getData().putString("filePath", path);
                                                        message.getData().putInt("fileType", result);
                                                        message.what = 2;
                                                        atHintHandler.sendMessage(message);
                                                        downloading = false;
                                                    }
                                                    // mainHandler code 79 is told about every finished
                                                    // file.
                                                    if (MainActivity.mainHandler != null) {
                                                        Message message = new Message();
                                                        message.getData().putString("filePath", path);
                                                        message.what = 79;
                                                        MainActivity.mainHandler.sendMessage(message);
                                                    }
                                                }
                                            }).start();
                                        }
                                    }

                                } else {
                                    Toast.makeText(InternalNoticeSendActivity.this,
                                            R.string.emergency_str226,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Notices from other senders are opened only from the download folder,
                            // or downloaded into it first.
                            boolean isFileExists = false;
                            File localFile = new File(fileName);
                            // An empty file counts as missing, as in the branch above.
                            if (localFile.exists() && localFile.length() > 0) {
                                isFileExists = true;
                            }
                            if (isFileExists) {
                                lastSource = "";
                                if (localFile.exists()) {
                                    String file_ext = localFile.getName().substring(localFile.getName().lastIndexOf(".") + 1).toLowerCase();
                                    if (notice.getReportCount() == 2) {
                                        audioStopped = false;
                                        Intent intent3 = new Intent();
                                        intent3.putExtra("path", fileName);
                                        intent3.setClass(InternalNoticeSendActivity.this, VideoPlayerActivity.class);
                                        startActivity(intent3);
                                    } else if (notice.getReportCount() == 3) {
                                        audioStopped = false;
                                        OpenFile of = new OpenFile();
                                        Intent o_intent = of.open(fileName);
                                        if (o_intent != null) {
                                            startActivity(o_intent);
                                        }
                                    } else if (notice.getReportCount() == 1) {
                                        lastSource = notice.getLatitude() + "_" + notice.getTitle();
                                        Intent intent3 = new Intent();
                                        intent3.putExtra("path", fileName);
                                        intent3.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                                        stopService(intent3);
                                        startService(intent3);
                                    }
                                } else {
                                    Toast.makeText(InternalNoticeSendActivity.this,
                                            R.string.emergency_str226,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (com.zallania.jalsatec.utils.Constants.isOffline) {
                                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                                    builder.setMessage(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setCancelable(true);
                                    builder.create().show();
                                    return;
                                }
                                final String sourceFlag = notice.getLatitude() + "_" + notice.getTitle();
                                if (!BusinessMainActivity.isEmergency && DownloadThread.downloadTasks.get(strUrl) == null) {
                                    File noticeFile = new File(Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                            + groupId);
                                    if (!noticeFile.exists()) {
                                        noticeFile.mkdirs();
                                    }
                                    fileName = Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                            + groupId
                                            + "/" + BusinessLoginActivity.lastTime + "_"
                                            + reportSite;

                                    String tempFileName = Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account + "/organization/" + Constants.account + "/notice/download/"
                                            + groupId
                                            + "/temp_" + BusinessLoginActivity.lastTime + "_"
                                            + reportSite;
                                    new DownloadThread(true, strUrl, "" + groupId, tempFileName, fileName, notice.getReportCount(), new DownloadThread.DownloadCallback() {
                                        @Override
                                        public void onProgress(int progress) {
                                            if (atHintHandler != null) {
                                                atHintHandler.sendEmptyMessage(23);
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            downloading = false;
                                            if (atHintHandler != null) {
                                                atHintHandler.sendEmptyMessage(3);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int result, String path) {
                                            if (atHintHandler != null && sourceFlag.equals("" + lastSource) && !lastSource.equals("")) {
                                                Message message = new Message();
                                                message.getData().putString("filePath", path);
                                                message.getData().putInt("fileType", result);
                                                message.what = 2;
                                                atHintHandler.sendMessage(message);
                                                downloading = false;
                                            }
                                            if (MainActivity.mainHandler != null) {
                                                Message message = new Message();
                                                message.getData().putString("filePath", path);
                                                message.what = 79;
                                                MainActivity.mainHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                        break;
                    case 10://item长按事件
                        final int position2 = msg.arg2;
                        final IncidentInfo selectedNotice = notices.get(position2);
                        // 打开菜单
                        byte[] targets = selectedNotice.getThumbnail();
                        // In special threads, the receivers stored as 8-byte ids in the thumbnail
                        // are decoded into targetIds. 24 bytes give three ids.
                        if (isSpecialNotice && targets != null) {
                            byte[] revByte = targets;
                            List<Long> rev = new ArrayList<Long>();
                            for (int t = 0; t < revByte.length / 8; t++) {
                                byte[] tmp = new byte[8];
                                System.arraycopy(revByte, t * 8, tmp, 0, 8);
                                rev.add(ByteUtil.byteToLong(tmp));
                            }
                            notices.get(position2).setTargetIds(rev);
                        }
                        // The labels are used by index as the click handler below reads them: 0
                        // delete, 1 reply, 2 receivers, 3 copy text.
                        menuLabels = getResources().getStringArray(R.array.emergency_array12);
                        // hasMore becomes true when the notice was sent by this user, meaning its
                        // description equals BusinessLoginActivity.lastTime.
                        hasMore = false;
                        lastUpdate = 0;
                        try {
                            lastUpdate = Long.parseLong(selectedNotice.getDescription());
                            if (lastUpdate == BusinessLoginActivity.lastTime) {
                                hasMore = true;
                            }
                        } catch (Exception e) {
                            // When the description is a name rather than a number, the member with
                            // that name decides: hasMore is true when that member's id equals
                            // lastTime.
                            if (allMembers != null && allMembers.size() > 0) {
                                for (int a = 0; a < allMembers.size(); a++) {
                                    if (allMembers.get(a).getName().equals(selectedNotice.getDescription())) {
                                        Logger.log("jdoe", "aaaaaaa");
                                        if (allMembers.get(a).getBio().equals(BusinessLoginActivity.lastTime + "")) {
                                            hasMore = true;
                                        } else {
                                            hasMore = false;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        Logger.log("jdoe", "sendNum=" + lastUpdate + "LoginActivity.shorNum=" + BusinessLoginActivity.lastTime);
                        // Menus in groupType 1: own notice [0, 2]; others' notice in emergency
                        // mode [0]; others' notice otherwise [0, 1], without 1 when the group
                        // record is deleted and has an alias. Other group types get [0]. Entry 3
                        // is appended whenever the notice has text.
                        if (groupType == 1) {
                            if (BusinessMainActivity.isEmergency) {
                                if (hasMore) {
                                    if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                        menuItems = new String[3];
                                        menuItems[2] = menuLabels[3];
                                    } else {
                                        menuItems = new String[2];
                                    }
                                    menuItems[0] = menuLabels[0];
                                    menuItems[1] = menuLabels[2];
                                } else {
                                    if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                        menuItems = new String[2];
                                        menuItems[1] = menuLabels[3];
                                    } else {
                                        menuItems = new String[1];
                                    }
                                    menuItems[0] = menuLabels[0];
                                }
                            } else {
                                if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                    menuItems = new String[3];
                                    menuItems[2] = menuLabels[3];
                                } else {
                                    menuItems = new String[2];
                                }
                                if (hasMore) {
                                    menuItems[0] = menuLabels[0];
                                    menuItems[1] = menuLabels[2];
                                } else {
                                    menuItems[0] = menuLabels[0];
                                    menuItems[1] = menuLabels[1];
                                    String attachmentRemark = "";
                                    if (attachment != null && attachment.isDeleted()) {
                                        attachmentRemark = attachment.getRemark();
                                    }
                                    if (attachmentRemark.equals("")) {
                                        menuItems[1] = menuLabels[1];
                                    } else {
                                        if (menuItems.length == 2) {
                                            String[] tmpItems = new String[1];
                                            tmpItems[0] = menuItems[0];
                                            menuItems = tmpItems;
                                        } else if (menuItems.length == 3) {
                                            String[] tmpItems = new String[2];
                                            tmpItems[0] = menuItems[0];
                                            tmpItems[1] = menuItems[2];
                                            menuItems = tmpItems;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (selectedNotice.getRemark() != null && !selectedNotice.getRemark().trim().equals("")) {
                                menuItems = new String[2];
                                menuItems[1] = menuLabels[3];
                            } else {
                                menuItems = new String[1];
                            }
                            menuItems[0] = menuLabels[0];
                        }
                        // The menu is a plain item list. Each index in which is matched with
                        // menuItems to find the chosen action.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                InternalNoticeSendActivity.this);
                        builder.setItems(menuItems,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:// 删除
                                                if (chatMoreShown) {
                                                    chatMoreLayout.setVisibility(View.GONE);
                                                    chatMoreShown = false;
                                                }
                                                // Removes the notice from the database and from the
                                                // list. Special threads also delete the receivers
                                                // blob stored as "notice_revs_<id>".
                                                new NoticeDao().deleteNotice(
                                                        selectedNotice, isSpecialNotice);
                                                if (isSpecialNotice) {
                                                    new BlobDataDao().deleteById("notice_revs_" + selectedNotice.getLatitude());
                                                }
                                                // The row is removed by object identity, so the same
                                                // IncidentInfo instance must still be in notices.
                                                notices.remove(selectedNotice);
                                                noticeAdapter.notifyDataSetChanged();

                                                // Only notices that are not marked uploaded have a
                                                // downloaded attachment here, in this group's
                                                // download folder, which entryName is given too.
                                                if (!selectedNotice.isUploaded()) {
                                                    String oldReportPhotoPath = entryName(Constants.getSDPath()
                                                            + "/JalsaTec/"
                                                            + Constants.account
                                                            + "/organization/"
                                                            + Constants.account
                                                            + "/notice/download/"
                                                            + groupId, BusinessLoginActivity.lastTime + "_", selectedNotice.getPhotoPath());
                                                    String fileName = Constants.getSDPath()
                                                            + "/JalsaTec/"
                                                            + Constants.account
                                                            + "/organization/"
                                                            + Constants.account
                                                            + "/notice/download/"
                                                            + groupId
                                                            + "/"
                                                            + BusinessLoginActivity.lastTime
                                                            + "_"
                                                            + oldReportPhotoPath;
                                                    File attachFile = new File(fileName);
                                                    if (attachFile.exists()) {
                                                        attachFile.delete();
                                                    }
                                                }

                                                break;
                                            case 1:
                                                // Entry 1 is the copy action when the menu holds
                                                // only delete and copy. Otherwise it means receivers
                                                // for own notices and reply for others'.
                                                if (menuItems[1].equals("" + menuLabels[3])) {//复制内容
                                                    try {
                                                        // The older text ClipboardManager is tried first. If
                                                        // that throws, the content ClipboardManager of the
                                                        // same service is used.
                                                        ClipboardManager cmb_pc = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                        cmb_pc.setText(selectedNotice.getRemark().trim());
                                                    } catch (Exception e) {
                                                        android.content.ClipboardManager cmb_3 = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                                        String remark = selectedNotice.getRemark();
                                                        cmb_3.setText(remark.trim());
                                                    }
                                                    break;
                                                }
                                                // Receivers dialog for own notices. With an alias
                                                // set and the ids [id, -1], only the alias is shown.
                                                // Otherwise each id is shown as its member's name,
                                                // or as the raw number when no members are loaded.
                                                if (hasMore) {
                                                    List<Long> rev = selectedNotice.getTargetIds();
                                                    if (rev != null && rev.size() > 0) {
                                                        String[] menuItems2 = new String[rev.size()];
                                                        String remarkTmp = "";
                                                        if (attachment != null) {
                                                            remarkTmp = attachment.getRemark();
                                                        }
                                                        // The pair [id, -1] is the shape a send leaves after
                                                        // a reply addressed through the alias.
                                                        if ((remarkTmp != null && !remarkTmp.equals("")) && rev.size() == 2 && rev.get(1) == -1) {
                                                            String[] menuItems3 = new String[1];
                                                            menuItems3[0] = remarkTmp;
                                                            menuItems2 = menuItems3;
                                                        } else if (rev.size() > 0) {
                                                            menuItems2 = new String[rev.size()];
                                                            // Each id is matched with getBio across all members,
                                                            // and the last match wins.
                                                            if (allMembers != null && allMembers.size() > 0) {
                                                                for (int h = 0; h < rev.size(); h++) {
                                                                    for (int k = 0; k < allMembers.size(); k++) {
                                                                        if (allMembers.get(k).getBio().equals("" + rev.get(h))) {
                                                                            menuItems2[h] = allMembers.get(k).getName();
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                for (int h = 0; h < rev.size(); h++) {
                                                                    menuItems2[h] = "" + rev.get(h);
                                                                }
                                                            }
                                                        }
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                                                        builder.setItems(menuItems2, null);
                                                        builder.setTitle(R.string.ORGNOTICE_emergency_str294);
                                                        builder.setPositiveButton(R.string.ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                                    }
                                                                });
                                                        builder.show();
                                                    } else {
                                                        String[] menuItems2 = new String[1];
                                                        menuItems2[0] = getString(R.string.ORGNOTICE_emergency_str302);
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                                                        builder.setItems(menuItems2, null);
                                                        builder.setTitle(R.string.ORGNOTICE_emergency_str294);
                                                        builder.setPositiveButton(R.string.ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                                    }
                                                                });
                                                        builder.show();
                                                    }
                                                } else {//回复
                                                    // Reply: the sender becomes the only picked member,
                                                    // and lastClickTime2 holds the sender's id for the
                                                    // next send. A non-numeric description leaves
                                                    // lastClickTime2 unchanged.
                                                    String num = selectedNotice.getDescription();
                                                    String ddd = new String();
                                                    String tmpTalk = draftText;
                                                    try {
                                                        lastClickTime2 = Long.parseLong(num);
                                                    } catch (Exception e) {
                                                    }
                                                    isBackPressed = false;
                                                    atCount = 1;
                                                    draftText = "";
                                                    boolean memberIsAdmin = false;
                                                    String memberName = "";
                                                    for (int h = 0; h < allMembers.size(); h++) {
                                                        Logger.log("jdoe", "num=" + num + "allMembers.get(a).getName()=" + allMembers.get(h).getName() + "allMembers.get(a).getUserShortNum()=" + allMembers.get(h).getBio());
                                                        if (allMembers.get(h).getBio().equals(num)) {
                                                            allMembers.get(h).setActive(true);
                                                            memberName = allMembers.get(h).getName();

                                                            if (allMembers.get(h).getGender() != 0) {
                                                                memberIsAdmin = true;
                                                            }
                                                        } else {
                                                            allMembers.get(h).setActive(false);
                                                        }

                                                    }

                                                    // When the group record has an alias and the
                                                    // sender's getGender is 0, the @ text uses the
                                                    // alias, and isBackPressed tells the next media send
                                                    // to append -1.
                                                    String attachmentRemark = "";
                                                    if (attachment != null) {
                                                        attachmentRemark = attachment.getRemark();
                                                    }
                                                    if ((attachmentRemark != null && !attachmentRemark.equals("")) && !memberIsAdmin) {
                                                        draftText = "@" + attachmentRemark;
                                                        isBackPressed = true;
                                                    } else {
                                                        draftText = "@" + memberName;
                                                    }
                                                    Logger.log("jdoe", "setHint2 talkStr=" + draftText + "allMembers.szie=" + allMembers.size());
                                                    // The hint shows "@" plus the name or the alias at
                                                    // once. Codes 5 and 6 carry the new and the previous
                                                    // @ text.
                                                    hintView.setText(draftText);
                                                    if (draftText != null && !draftText.equals("")) {
                                                        Message message = new Message();
                                                        message.what = 5;
                                                        message.getData().putString(
                                                                "info", draftText);
                                                        message.getData().putString(
                                                                "oldStr", tmpTalk);
                                                        atHintHandler.sendMessage(message);
                                                    } else {
                                                        Message message = new Message();
                                                        message.what = 6;
                                                        atHintHandler.sendMessage(message);
                                                    }
                                                }
                                                break;
                                            // Entry 2 exists only on menus with three entries,
                                            // where it is copy.
                                            case 2:
                                                try {
                                                    ClipboardManager cmb_pc = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    cmb_pc.setText(selectedNotice.getRemark().trim());
                                                } catch (Exception e) {
                                                    android.content.ClipboardManager cmb_3 = (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                                    String remark = selectedNotice.getRemark();
                                                    cmb_3.setText(remark.trim());
                                                }
                                                break;
                                        }
                                    }
                                });
                        builder.show();
                        break;
                    case 11:
                        // Closes the fetch dialog if it is showing.
                        if (fetchDialog != null && fetchDialog.isShowing()) {
                            fetchDialog.dismiss();
                        }
                        break;
                    case 12:
                        break;
                    case 13:
                        if (sendDialog != null && sendDialog.isShowing()) {
                            sendDialog.dismiss();
                        }
                        // Result of a broadcast start. On result 1, the URL is kept, the broadcast
                        // is marked busy, the preview surface is shown and code 14 is scheduled.
                        // Otherwise the busy flag is cleared.
                        Bundle bstReq = msg.getData();
                        byte broadcastResult = bstReq.getByte("result");
                        // JNIMsgProxy.isBroadcastSendBusy is static, so other screens see the busy
                        // state as well.
                        if (broadcastResult == 1) {
                            broadcastUrl = bstReq.getString("url");
                            Logger.log("jdoe", "bst_send_start_res4");
                            JNIMsgProxy.isBroadcastSendBusy = true;
                            Logger.log("jdoe", "bst_send_start_res5");
                            previewSurface.setVisibility(View.VISIBLE);
                            scheduleRefresh();
                            Logger.log("jdoe", "bst_send_start_res6");
                        } else {
                            JNIMsgProxy.isBroadcastSendBusy = false;
                        }
                        break;
                    case 14:
                        // Shows the details button and records this with detailsButtonState set to
                        // 1.
                        groupDetailsButton.setVisibility(View.VISIBLE);
                        detailsButtonState = 1;
                        break;
                    case 15:
                        // Enables the details button again, if it exists.
                        if (groupDetailsButton != null) {
                            groupDetailsButton.setEnabled(true);
                        }
                        break;
                    case 16:
                    case 17:
                        break;
                    case 18:
                        // Hides the call button.
                        actionButton.setVisibility(View.GONE);
                        break;
                    case 19:
                        if (sendDialog != null && sendDialog.isShowing()) {
                            sendDialog.dismiss();
                        }
                        break;
                    case 20:
                        break;
                    case 21:
                        Logger.log("jdoe", "memberssize=0 2");
                        loadGroupMembers();
                        if (allMembers != null) {
                            Logger.log("jdoe", "memberssize=0 3 allmembers.szie=" + allMembers.size());
                        }
                        break;
                    case 22:
                        break;
                    case 23:
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 24:
                        if (myDialog != null && myDialog.isShowing()) {
                            // Stops the recorder while the recording dialog is up. The dialog
                            // itself stays open.
                            if (fileUploader != null) {
                                if (fileUploader != null) {
                                    fileUploader.stopAndEncrypt();
                                    fileUploader = null;
                                }
                            }
                        }
                        break;
                    case 25:
                        // Queues the file at recordFilePath as a picture (sendType 3) 500 ms from
                        // now, and tells mainHandler about it with code 79.
                        String content5 = contentEdit.getText().toString();
                        Message message = new Message();
                        message.what = 3;
                        Bundle data = new Bundle();
                        data.putString("path", recordFilePath);
                        data.putString("info", content5);
                        data.putByte("sendType",(byte) 3);
                        message.setData(data);
                        if (sendHandler != null) {
                            sendHandler.sendMessageDelayed(message, 500);
                        }
                        // mainHandler receives the path even when sendHandler is null and nothing
                        // is queued.
                        if (MainActivity.mainHandler != null) {
                            Message message1 = new Message();
                            message1.getData().putString("filePath", recordFilePath);
                            message1.what = 79;
                            MainActivity.mainHandler.sendMessage(message1);
                        }
                        break;
                    case 26:
                        // Picks a member by the id given in the message, only in a special
                        // groupType 1 thread whose group record is deleted and has no alias.
                        Bundle tmpData = msg.getData();
                        String rev = tmpData.getString("rev");
                        // An empty or missing "rev" changes nothing.
                        if (isSpecialNotice && rev != null && !rev.equals("")) {
                            if (attachment != null && attachment.isDeleted()
                                    && attachment.getRemark().equals("") && groupType == 1) {
                                new String();
                                String oldStr = draftText;
                                atCount = 0;
                                // Every member is unpicked and the @ text cleared before the
                                // search. Only a member with getGender 0 becomes the target, as
                                // "@title company". When none qualifies, the method returns and
                                // leaves everyone unpicked.
                                draftText = "";
                                boolean findNum = false;
                                try {
                                    for (int h = 0; h < allMembers.size(); h++) {
                                        if (allMembers.get(h).getBio().equals(rev)) {
                                            if (allMembers.get(h).getGender() == 0) {
                                                allMembers.get(h).setActive(true);
                                                atCount = 1;
                                                draftText = "@" + allMembers.get(h).getTitle() + " " + allMembers.get(h).getCompany();
                                                findNum = true;
                                            }
                                        } else {
                                            allMembers.get(h).setActive(false);
                                        }

                                    }
                                } catch (Exception e) {
                                }
                                // Without a match the hint keeps its old text, even though
                                // draftText is now empty.
                                if (!findNum) {
                                    return;
                                }
                                Logger.log("jdoe", "setHint1 talkStr=" + draftText + "allMembers.szie=" + allMembers.size());
                                hintView.setText(draftText);

                                if (draftText != null && !draftText.equals("")) {
                                    Message message1 = new Message();
                                    message1.what = 5;
                                    message1.getData().putString(
                                            "info", draftText);
                                    if (oldStr != null && !oldStr.trim().equals("")) {
                                        message1.getData().putString(
                                                "oldStr", oldStr);
                                    }
                                    atHintHandler.sendMessage(message1);
                                }
                            }
                        }
                        break;
                    case 27:
                        break;
                    case 28:
                        try {
                            // Handles the notice id list for the request held in currentMsgSeq. A
                            // failed result reloads stored rows. Otherwise ids not stored yet are
                            // fetched in one detail request, or, when all are stored, the listing
                            // ends with duration set to the smallest id.
                            String strJson = msg.getData().getString("json");
                            int uploadedId = msg.getData().getInt("msgSeq");
                            // A reply for an older request goes to NoticeSender.handler instead,
                            // as code 37.
                            if (uploadedId == currentMsgSeq) {
                                JSONObject curObj = new JSONObject(strJson);
                                // The locals notices, groupId and groupType declared here hide the
                                // fields of the same names in this case. The checks below
                                // therefore compare the reply's group with the group record's
                                // getSize.
                                JSONArray notices = curObj.getJSONArray("notice_ids");
                                long groupId = curObj.getLong("group_id");
                                int result = curObj.getInt("result");
                                int groupType = curObj.getInt("notice_group_type");
                                // A failed listing ends input mode and shows the stored rows, but
                                // only while it is still awaited for this group.
                                if (result != 1) {
                                    if (isInputMode && attachment != null && attachment.getSize() == groupId && currentMsgSeq == uploadedId) {
                                        isInputMode = false;
                                        refreshNotices(groupId, groupType);
                                    }
                                } else {
                                    List<Long> currentNoticeIds = new ArrayList<>();
                                    NoticeDao internalNoticeDao = new NoticeDao();
                                    List<Long> newNoticeIds = new ArrayList<>();
                                    long startId = 0;
                                    // startId ends as the smallest id listed: [120, 118, 125]
                                    // gives 118.
                                    for (int j = 0; j < notices.length(); j++) {
                                        long tmpMmId = notices.getLong(j);
                                        currentNoticeIds.add(tmpMmId);
                                        if (startId == 0) {
                                            startId = tmpMmId;
                                        } else if (tmpMmId < startId) {
                                            startId = tmpMmId;
                                        }
                                    }
                                    // The DAO returns the listed ids that are not stored yet for
                                    // this thread kind.
                                    newNoticeIds = internalNoticeDao.getNotExistNoticeIds(isSpecialNotice, currentNoticeIds);
                                    Logger.log("jdoe", "isReadingMessages=" + isInputMode + "current_message_get_msg_seq=" + currentMsgSeq + "msgSeq=" + uploadedId);
                                    // Only the awaited listing for this group acts. Any other
                                    // reply is dropped here.
                                    if (isInputMode && attachment != null && attachment.getSize() == groupId && currentMsgSeq == uploadedId) {
                                        if (newNoticeIds.size() > 0) {
                                            //存在更多的通知需要下载
                                            if (!isSpecialNotice) {
                                                uploadIndex = NoticeSender.requestOrganizationNoticeDetails(groupId, groupType, newNoticeIds);
                                            } else {
                                                uploadIndex = NoticeSender.requestOrganizationNoticeDetails(groupId, groupType, newNoticeIds);
                                            }

                                            // The smallest id is stored under the detail request's
                                            // sequence. Code 29 moves it into duration after
                                            // saving the details.
                                            fileSizes.put("" + uploadIndex, startId);
                                        } else {
                                            // Everything is already stored: the listing ends here
                                            // and the list is redrawn from storage.
                                            isInputMode = false;
                                            duration = startId;
                                            fileSizes.put("" + uploadIndex, startId);
                                            refreshNotices(groupId, groupType);
                                        }

                                    }
                                }
                            } else if (NoticeSender.handler != null) {
                                // not this thread's request (the group changed): NoticeSender takes it
                                Message other = Message.obtain(msg);
                                other.what = 37;
                                NoticeSender.handler.sendMessage(other);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 29:
                        // Handles notice details for the latest detail request on
                        // LoginActivity.threadPool. Each notice is mapped into an IncidentInfo,
                        // skipped if its id was seen before, and counted for alerts. All are saved
                        // before refreshNotices redraws the list.
                        final String strDetailNotices = msg.getData().getString("json");
                        final int detailId = msg.getData().getInt("msgSeq");
                        // Other replies (an older detail request, as uploadIndex only holds the
                        // latest one, or NoticeSender's for a changed group) go to NoticeSender (36).
                        if (detailId == uploadIndex) {
                            LoginActivity.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    long noticeGroupId;
                                    int noticeGroupType;
                                    IncidentInfo firstMentionedNotice = null;
                                    List<IncidentInfo> newReceivedNotices = new ArrayList<IncidentInfo>();
                                    int newMessageNotify = 0;
                                    try {
                                        // Any parsing error in the loop returns at once, so none
                                        // of the notices in this reply are saved.
                                        JSONObject detailsObj = new JSONObject(strDetailNotices);
                                        int detailResult = detailsObj.getInt("result");
                                        // A failed result reloads the stored rows of the group
                                        // named in the reply and stops.
                                        if (detailResult != 1) {
                                            int failedGroupType = detailsObj.getInt("g_type");
                                            long failedGroupId = detailsObj.getLong("g_id");
                                            refreshNotices(failedGroupId, failedGroupType);
                                            return;
                                        }
                                        // g_id and g_type of a successful reply are later used to
                                        // redraw the list.
                                        noticeGroupId = detailsObj.getLong("g_id");
                                        noticeGroupType = detailsObj.getInt("g_type");

                                        JSONArray noticeArray = detailsObj.getJSONArray("notices");
                                        // Field meanings follow the JSON keys: n_id is the id,
                                        // msg_type the kind, msg_content the text, file_path the
                                        // download URL, sender_id the sender, and revs the
                                        // optional receivers.
                                        for (int i = 0; i < noticeArray.length(); i++) {
                                            JSONObject noticeInfo = noticeArray.getJSONObject(i);
                                            long mmId = noticeInfo.getLong("n_id");
                                            int noticeType = noticeInfo.getInt("msg_type");
                                            String content = noticeInfo.getString("msg_content");
                                            String fileName = noticeInfo.getString("file_name");
                                            String filePath = noticeInfo.getString("file_path");
                                            // token may be missing, in which case it stays empty.
                                            String externalToken = "";
                                            try {
                                                externalToken = noticeInfo.getString("token");
                                            } catch (Exception e) {
                                            }
                                            long tmpSender = noticeInfo.getLong("sender_id");
                                            String senderName = noticeInfo.getString("sender_name");
                                            long sendTime = noticeInfo.getLong("time");

                                            int groupRole = noticeInfo.getInt("sender_role");
                                            int needReply = noticeInfo.getInt("rev_scope");
                                            int replyCount = noticeInfo.getInt("rev_count");
                                            List<Long> revs = new ArrayList<Long>();
                                            try {
                                                JSONArray revsInfo = noticeInfo.getJSONArray("revs");
                                                for (int t = 0; t < revsInfo.length(); t++) {
                                                    revs.add(revsInfo.getLong(t));
                                                }
                                            } catch (Exception e) {
                                            }
                                            IncidentInfo notice = new IncidentInfo();
                                            // Group type 1 is the ordinary kind. Every other type
                                            // is stored as special (deleted set to true), with the
                                            // sender's name in note and, when present, its
                                            // receivers.
                                            if (noticeGroupType == 1) {
                                                if (noticeType == 4) {
                                                    notice.setCategory((int) noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setContent(content);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setTimestamp(sendTime);
                                                    // Text rows, and rows without a file path, get the
                                                    // title "<group id> <notice id>", such as "12 345".
                                                    // This serves as a key where a download URL would
                                                    // otherwise go.
                                                    notice.setTitle(noticeGroupId + " " + mmId);
                                                    notice.setStatus(4);
                                                } else {
                                                    notice.setCategory((int) noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setContent(content);
                                                    notice.setTitle(filePath);
                                                    notice.setToken(new String(externalToken).trim());
                                                    notice.setTimestamp(sendTime);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setPhotoPath(fileName);
                                                    notice.setStatus(noticeType);
                                                    // Media rows use file_path as their title, the URL
                                                    // that a row tap downloads, unless it is blank.
                                                    if (filePath.trim().equals("")) {
                                                        notice.setTitle(noticeGroupId + " " + mmId);
                                                    }
                                                }
                                            } else {
                                                // Special notices keep the sender's name in note.
                                                if (noticeType == 4) {
                                                    notice.setCategory((int) noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setTimestamp(sendTime);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setTitle(noticeGroupId + " " + mmId);
                                                    notice.setStatus(4);
                                                    notice.setNote(senderName);
                                                    notice.setDeleted(true);
                                                } else {
                                                    notice.setCategory((int) noticeGroupId);
                                                    notice.setSender("" + tmpSender);
                                                    notice.setLatitude(mmId);
                                                    notice.setTitle(filePath);
                                                    notice.setToken(new String(externalToken).trim());
                                                    notice.setTimestamp(sendTime);
                                                    notice.setCreateTime(sendTime);
                                                    notice.setPhotoPath(fileName);
                                                    notice.setStatus(noticeType);
                                                    notice.setNote(senderName);
                                                    notice.setDeleted(true);
                                                    if (filePath.trim().equals("")) {
                                                        notice.setTitle(noticeGroupId + " " + mmId);
                                                    }
                                                }
                                                // Receivers are kept both as a list and as 8-byte
                                                // ids in the thumbnail, the form that the long-press
                                                // menu and a resend decode.
                                                if (revs.size() > 0) {
                                                    notice.setTargetIds(revs);
                                                    byte[] revByte = new byte[revs.size() * 8];
                                                    for (int t = 0; t < revs.size(); t++) {
                                                        System.arraycopy(ByteUtil.longToByte(revs.get(t)), 0, revByte, t * 8, 8);
                                                    }
                                                    notice.setThumbnail(revByte);
                                                }
                                            }
                                            // kept as NoticeDao stores a notice and the thread's rows show it:
                                            // group in updateTime, sender in description, type in reportCount, text in remark
                                            notice.setUpdateTime(noticeGroupId);
                                            notice.setDescription("" + tmpSender);
                                            notice.setReportCount(noticeType);
                                            notice.setRemark(content);
                                            //跳过已处理过的通知
                                            if (notice.isDeleted()) {
                                                // MainActivity keeps the ids already seen for each
                                                // group as "<group>" -> {"<id>" -> ""}. An id
                                                // already present skips the notice, and a new id is
                                                // recorded before processing continues. Special and
                                                // ordinary notices use separate maps.
                                                double curLatitude = notice.getLatitude();
                                                ConcurrentHashMap<String, String> tmpMap999 = MainActivity.specialNoticeIdMap.get("" + notice.getGroupId());
                                                if (tmpMap999 == null || tmpMap999.get("" + curLatitude) == null) {
                                                    if (tmpMap999 != null) {
                                                        tmpMap999.put("" + curLatitude, "");
                                                    } else {
                                                        tmpMap999 = new ConcurrentHashMap<String, String>();
                                                        tmpMap999.put("" + curLatitude, "");
                                                        MainActivity.specialNoticeIdMap.put("" + notice.getGroupId(), tmpMap999);
                                                    }
                                                    // The group's receive time only moves forward, to
                                                    // the notice's time.
                                                    MediaMessage tmpGroup = BackgroundViewModel.specialGroups.get("" + noticeGroupId);
                                                    if (tmpGroup != null) {
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                        }
                                                    }
                                                    // The second lookup uses the notice's own group id.
                                                    // When that moves the receive time,
                                                    // InternalNoticeActiviy also gets code 3 if it is
                                                    // the current screen.
                                                    tmpGroup = BackgroundViewModel.specialGroups.get("" + notice.getGroupId());
                                                    if (tmpGroup != null) {
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                            if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                                                                InternalNoticeActiviy.handler.sendEmptyMessage(3);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                // Same dedup and receive-time update for ordinary
                                                // notices, in MainActivity.noticeIdMap and
                                                // BackgroundViewModel.internalGroups.
                                                ConcurrentHashMap<String, String> tmpMap999 = MainActivity.noticeIdMap.get("" + notice.getGroupId());
                                                if (tmpMap999 == null || tmpMap999.get("" + notice.getLatitude()) == null) {
                                                    if (tmpMap999 != null) {
                                                        tmpMap999.put("" + notice.getLatitude(), "");
                                                    } else {
                                                        tmpMap999 = new ConcurrentHashMap<String, String>();
                                                        tmpMap999.put("" + notice.getLatitude(), "");
                                                        MainActivity.noticeIdMap.put("" + notice.getGroupId(), tmpMap999);
                                                    }
                                                    MediaMessage tmpGroup = BackgroundViewModel.internalGroups.get("" + noticeGroupId);
                                                    if (tmpGroup != null) {
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                        }
                                                    }
                                                    tmpGroup = BackgroundViewModel.internalGroups.get("" + notice.getGroupId());
                                                    if (tmpGroup != null) {
                                                        if (tmpGroup.getReceiveTime() < notice.getTimestamp()) {
                                                            tmpGroup.setReceiveTime(notice.getTimestamp());
                                                            if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                                                                InternalNoticeActiviy.handler.sendEmptyMessage(3);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            }
                                            int unReadCount;
                                            try {
                                                // The unread count for the group is read from the
                                                // "new_notice_count<account>" preferences, with a
                                                // separate key for special groups. A failure counts
                                                // as 0, which skips alert handling for this notice.
                                                SharedPreferences syncConfigSp = MyApplication.getInstance().getSharedPreferences(
                                                        "new_notice_count" + Constants.account, Context.MODE_PRIVATE);
                                                if (notice.isDeleted()) {
                                                    unReadCount = syncConfigSp.getInt(
                                                            "syn_unread_count_special_" + notice.getGroupId(), 0);
                                                } else {
                                                    unReadCount = syncConfigSp.getInt(
                                                            "syn_unread_count_" + notice.getGroupId(), 0);
                                                }
                                            } catch (Exception e) {
                                                unReadCount = 0;
                                            }
                                            // Alert bookkeeping runs only for groups that already
                                            // have unread notices recorded.
                                            if (unReadCount > 0) {
                                                // firstMentionedNotice ends as the notice with the
                                                // highest id, among those counted here, that was not
                                                // sent by Constants.organizationShortNum.
                                                if ((firstMentionedNotice == null && !notice.getDescription().equals("" + Constants.organizationShortNum)) || ((firstMentionedNotice != null && notice.getLatitude() > firstMentionedNotice.getLatitude()) && !notice.getDescription().equals("" + Constants.organizationShortNum))) {
                                                    firstMentionedNotice = notice;
                                                }
                                                // The new-message alert is flagged once: when this
                                                // screen is in front but shows another group, or
                                                // when another screen is in front.
                                                if ((newMessageNotify == 0) && (Constants.mContext != null && (Constants.mContext instanceof InternalNoticeSendActivity)) && !("" + groupId).equals("" + notice.getGroupId()) && (!notice.getDescription().equals("" + Constants.organizationShortNum))) {
                                                    newMessageNotify = 1;
                                                } else {
                                                    if ((newMessageNotify == 0) && (Constants.mContext != null && !(Constants.mContext instanceof InternalNoticeSendActivity)) && (!notice.getDescription().equals("" + Constants.organizationShortNum))) {
                                                        newMessageNotify = 1;
                                                    }
                                                }
                                                // Each notice from someone else raises pendingCount
                                                // when notices are supported, and also the
                                                // background unread count while the app is in the
                                                // background.
                                                if (!notice.getDescription().equals("" + Constants.organizationShortNum)) {
                                                    if (BusinessConfig.isSupportNotice) {
                                                        BusinessMainActivity.pendingCount++;
                                                    }
                                                    if (BackgroundViewModel.isAppInBackground && BusinessConfig.isSupportNotice) {
                                                        Constants.backgroundUnReadCount++;
                                                    }
                                                }
                                            }

                                            newReceivedNotices.add(notice);
                                        }
                                    } catch (Exception e) {
                                        return;
                                    }
                                    try {
                                        // The alert dialog is posted only outside disturb mode,
                                        // with online mute at 0 and notices supported.
                                        if (BackgroundViewModel.noticeDialogHandler != null && !Constants.IS_DISTURB_MODEL && newMessageNotify != 0 && BusinessConfig.isSupportNotice && Constants.onLineMute == 0) {
                                            BackgroundViewModel.noticeDialogHandler.sendEmptyMessage(2);
                                        }
                                        // When anything new arrived, the main screen is marked
                                        // loading and told with code 28. In the background,
                                        // NoticeSender's notify handler gets code 5.
                                        if (newReceivedNotices.size() > 0) {
                                            BusinessMainActivity.isLoading = true;
                                            if (BackgroundViewModel.dialogHandler != null) {
                                                BackgroundViewModel.dialogHandler.sendEmptyMessage(28);
                                            }
                                            if (BackgroundViewModel.isAppInBackground) {
                                                if (NoticeSender.notifyHandler != null) {
                                                    NoticeSender.notifyHandler.sendEmptyMessage(5);
                                                }
                                            }
                                        }

                                        // A summary message goes to dialogHandler as code 30 for
                                        // the newest counted notice.
                                        if (firstMentionedNotice != null && firstMentionedNotice.isDeleted()) {
                                            // && binds tighter than ||. The summary is therefore
                                            // sent unless this screen shows the same special group
                                            // while not stopped and with the screen unlocked.
                                            // Example: viewing special group 12, a notice for
                                            // group 12 sends no summary.
                                            if (!("" + groupId).equals("" + firstMentionedNotice.getGroupId()) && isSpecialNotice || !isSpecialNotice || Constants.isStop || Constants.isScreenLocaked) {
                                                MessageEntity messageEntity = new MessageEntity();
                                                messageEntity.setRead(true);
                                                messageEntity.setMessageContent("" + firstMentionedNotice.getRemark());
                                                messageEntity.setDirection(3);
                                                messageEntity.setGroupId(firstMentionedNotice.getGroupId());
                                                MediaMessage noticeGroup = BackgroundViewModel.specialGroups.get("" + firstMentionedNotice.getGroupId());
                                                if (noticeGroup != null) {
                                                    messageEntity.setRecipient(noticeGroup.getName());
                                                }
                                                // Summary types: audio 1 becomes 2, video 2 becomes
                                                // 3, file 3 becomes 4, and anything else becomes 1.
                                                if (firstMentionedNotice.getReportCount() == 1) {
                                                    messageEntity.setMessageType((byte) 2);
                                                } else if (firstMentionedNotice.getReportCount() == 2) {
                                                    messageEntity.setMessageType((byte) 3);
                                                } else if (firstMentionedNotice.getReportCount() == 3) {
                                                    messageEntity.setMessageType((byte) 4);
                                                } else {
                                                    messageEntity.setMessageType((byte) 1);
                                                }
                                                String senderName = "";
                                                if (noticeGroup != null) {
                                                    try {
                                                        // The group record supplies the role (getProgress),
                                                        // the member alias (getRemark) and the group alias
                                                        // (getExtra).
                                                        int senderGroupRole = noticeGroup.getProgress();
                                                        String memberAlianName = noticeGroup.getRemark();
                                                        String alaiName = noticeGroup.getExtra();
                                                        Logger.log("jdoe", "rev message memberAlianName=" + memberAlianName + " alaiName=" + alaiName);
                                                        // A sender who is this user, or whose id is "0",
                                                        // gets a fixed string. Otherwise, when the role is
                                                        // not 1, the group alias is preferred over the
                                                        // notice's sender name.
                                                        if (senderGroupRole != 1) {
                                                            if (("" + firstMentionedNotice.getDescription()).trim().equals("" + BusinessLoginActivity.lastTime)) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str262);
                                                            } else if (("" + firstMentionedNotice.getDescription()).trim().equals("0")) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str149);
                                                            } else {
                                                                if (alaiName != null && !alaiName.trim().equals("")) {
                                                                    senderName = alaiName + "";
                                                                } else {
                                                                    senderName = firstMentionedNotice.getSenderName() + "";
                                                                }
                                                            }
                                                        } else {
                                                            // With role 1, the member alias replaces the sender
                                                            // name for senders whose stored getGender is 0,
                                                            // looked up through GroupMemberDao2.
                                                            if (("" + firstMentionedNotice.getDescription()).trim().equals("" + BusinessLoginActivity.lastTime)) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str262);
                                                            } else if (("" + firstMentionedNotice.getDescription()).trim().equals("0")) {
                                                                senderName = MyApplication.getInstance().getString(R.string.emergency_str149);
                                                            } else {
                                                                senderName = firstMentionedNotice.getSenderName() + "";
                                                                // The member lookup runs only while a member list is
                                                                // loaded. An error inside leaves the sender name as
                                                                // already set.
                                                                if (!memberAlianName.equals("") && !firstMentionedNotice.getDescription().equals(BusinessLoginActivity.lastTime + "")) {
                                                                    if (allMembers != null && allMembers.size() > 0) {
                                                                        GroupMemberDao2 dao22 = new GroupMemberDao2();
                                                                        ProfileInfo groupMember = dao22.getMember(Constants.account, noticeGroup.getSize() + "", firstMentionedNotice.getDescription() + "");
                                                                        Logger.log("jdoe", "NoticeThread member.isAdmin=" + groupMember.getGender());
                                                                        if (groupMember.getGender() == 0) {
                                                                            senderName = memberAlianName;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                // The entity is marked read and carries direction 3
                                                // for special notices and 2 for ordinary ones.
                                                messageEntity.setSenderName(senderName);
                                                Message tmpMessage = new Message();
                                                tmpMessage.getData().putSerializable("messageEntity", messageEntity);
                                                tmpMessage.what = 30;
                                                if (BackgroundViewModel.dialogHandler != null) {
                                                    BackgroundViewModel.dialogHandler.sendMessage(tmpMessage);
                                                }
                                            }

                                        } else if (firstMentionedNotice != null && !firstMentionedNotice.isDeleted() && (!("" + groupId).equals("" + noticeGroupId) && !isSpecialNotice || isSpecialNotice || Constants.isStop || Constants.isScreenLocaked)) {
                                            MessageEntity messageEntity = new MessageEntity();
                                            messageEntity.setMessageContent("" + firstMentionedNotice.getRemark());
                                            messageEntity.setRead(true);
                                            messageEntity.setDirection(2);
                                            MediaMessage noticeGroup = BackgroundViewModel.internalGroups.get("" + firstMentionedNotice.getGroupId());
                                            if (noticeGroup != null) {
                                                messageEntity.setRecipient(noticeGroup.getName());
                                            }
                                            // Ordinary summaries use the group id of the reply.
                                            messageEntity.setGroupId(noticeGroupId);
                                            if (firstMentionedNotice.getReportCount() == 1) {
                                                messageEntity.setMessageType((byte) 2);
                                            } else if (firstMentionedNotice.getReportCount() == 2) {
                                                messageEntity.setMessageType((byte) 3);
                                            } else if (firstMentionedNotice.getReportCount() == 3) {
                                                messageEntity.setMessageType((byte) 4);
                                            } else {
                                                messageEntity.setMessageType((byte) 1);
                                            }
                                            String senderName = "";
                                            Logger.log("jdoe", "normal group message");
                                            try {
                                                // Sender "0" gets the same fixed string as for
                                                // special notices.
                                                if (("" + firstMentionedNotice.getDescription()).trim().equals("0")) {
                                                    senderName = MyApplication.getInstance().getString(R.string.emergency_str149);
                                                } else {
                                                    // The sender's name comes from the contacts: the
                                                    // display name when the display key is not empty,
                                                    // and otherwise the raw sender id.
                                                    ContactDao dao = new ContactDao();
                                                    SchoolContact contact2 = null;
                                                    try {
                                                        contact2 = dao.getContact(firstMentionedNotice.getDescription() + "");
                                                    } catch (Exception e) {
                                                    }
                                                    if (contact2 != null && !contact2.getDisplayKey().equals("")) {
                                                        senderName = contact2.getDisplayName();
                                                    }

                                                    // An unknown contact, or one with an empty name, is
                                                    // shown by id.
                                                    if (contact2 == null) {
                                                        senderName = "" + firstMentionedNotice.getDescription();
                                                    } else if (senderName == null || senderName.equals("")) {
                                                        senderName = "" + firstMentionedNotice.getDescription();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                senderName = "";
                                            }
                                            messageEntity.setSenderName(senderName);
                                            Message tmpMessage = new Message();
                                            tmpMessage.getData().putSerializable("messageEntity", messageEntity);
                                            tmpMessage.what = 30;
                                            if (BackgroundViewModel.dialogHandler != null) {
                                                BackgroundViewModel.dialogHandler.sendMessage(tmpMessage);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }

                                    try {
                                        // Saving runs after the alert work. Each notice is saved
                                        // under its own kind, and the list is then redrawn from
                                        // storage.
                                        if (newReceivedNotices.size() > 0) {
                                            NoticeDao internalNoticeDao = new NoticeDao();
                                            for (int j = 0; j < newReceivedNotices.size(); j++) {
                                                internalNoticeDao.saveNotice(newReceivedNotices.get(j), newReceivedNotices.get(j).isDeleted());
                                            }
                                            newReceivedNotices.clear();
                                        }
                                        // refreshNotices redraws only when the reply's group and
                                        // kind match the open thread.
                                        refreshNotices(noticeGroupId, noticeGroupType);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // duration takes the smallest listed id stored for this
                                        // detail request, so the next pull-to-refresh pages from
                                        // there.
                                        if (fileSizes.get("" + detailId) != null) {
                                            duration = fileSizes.get("" + detailId);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else if (NoticeSender.handler != null) {
                            Message other = Message.obtain(msg);
                            other.what = 36;
                            NoticeSender.handler.sendMessage(other);
                        }
                        break;
                    case 30:
                        if (!Constants.isOffline) {
                            loadHistory();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // UI-thread handler for send, upload and result events. Codes 4, 7, 10, 15, 16, 18, 29 and
        // 30 do nothing.
        sendHandler = new Handler() {

            @Override
            @SuppressLint("NewApi")
            public void handleMessage(Message msg) {
                String path;
                String info;
                Logger.log("jdoe", "");
                switch (msg.what) {

                    case 1:// 倒记时
                        // Seconds left of a 60-second limit: 45 s after recordDuration gives 15.
                        // At 0 the recorder stops, the dialog closes, and the user chooses whether
                        // to send the recording as audio.
                        long currentTime = System.currentTimeMillis();
                        long span = 60 - (currentTime - recordDuration) / 1000;
                        // Zero or below ends the recording, so the countdown never shows a
                        // negative number.
                        if (span <= 0) {
                            myDialog.updateRecordTime("0");
                            if (fileUploader != null) {
                                fileUploader.stopAndEncrypt();
                                fileUploader = null;
                            }
                            try {
                                if (myDialog != null && myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }
                            } catch (Exception e) {

                            }

                            // Send queues recordFilePath as sendType 1 one second later, and
                            // Cancel only stops the recorder.
                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                            builder.setMessage(R.string.RecordVideoActivity_str2);
                            builder.setPositiveButton(R.string.Send,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {

                                            }
                                            if (fileUploader != null) {
                                                fileUploader.stopAndEncrypt();
                                                fileUploader = null;
                                            }
                                            Message message = new Message();
                                            message.what = 3;
                                            Bundle data = new Bundle();
                                            data.putString("path", recordFilePath);
                                            data.putByte("sendType", (byte) 1);
                                            data.putString("info", contentEdit.getText().toString());
                                            message.setData(data);
                                            if (sendHandler != null) {
                                                sendHandler.sendMessageDelayed(message, 1000);
                                            }

                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                    if (fileUploader != null) {
                                        fileUploader.stopAndEncrypt();
                                        fileUploader = null;
                                    }
                                }
                            });
                            try {
                                builder.create().show();
                            } catch (Exception e) {

                            }
                        } else {
                            myDialog.updateRecordTime(span + "");
                        }
                        break;
                    // Stops the recorder only while recordState is 1.
                    case 2:
                        if (recordState == 1) {
                            if (fileUploader != null) {
                                fileUploader.stopAndEncrypt();
                                fileUploader = null;
                            }
                        }
                        break;
                    case 3:
                        // Sends a media notice. The bundle carries path, sendType and the caption
                        // info, and optionally mmId, url and an "InternalNotice" to resend.
                        Bundle data = msg.getData();
                        double mmId4 = data.getDouble("mmId");
                        byte _sendType4 = data.getByte("sendType");
                        info = data.getString("info");
                        path = data.getString("path");
                        // While offline, the notice is only recorded locally. Without mmId, an
                        // empty path records nothing.
                        if (com.zallania.jalsatec.utils.Constants.isOffline) {
                            if (mmId4 > 0) {
                                sendNotice(_sendType4, path, info);
                            } else {
                                if (path != null && !path.equals("")) {
                                    sendNotice(_sendType4, path, info);
                                }
                            }
                            return;
                        }
                        // A resend with sendType 4 is text, which resendTextNotice handles.
                        IncidentInfo notice = (IncidentInfo) data.getSerializable("InternalNotice");
                        if (mmId4 > 0 && _sendType4 == 4) {
                            if (notice != null) {
                                resendTextNotice(notice);
                            }
                            return;
                        }
                        // The caption and the file name travel as fixed 100-byte and 50-byte
                        // fields padded with zero bytes.
                        byte[] noticeOwner = new byte[100];
                        byte[] filename = new byte[50];
                        String tempName = new File(path).getName();
                        // A file name longer than 50 bytes keeps its last 50 bytes, so the
                        // extension survives. A 60-byte name loses its first 10.
                        if (tempName.trim().getBytes().length <= 50) {
                            System.arraycopy(tempName.trim().getBytes(), 0, filename, 0,
                                    tempName.trim().getBytes().length);
                        } else {
                            System.arraycopy(
                                    tempName.trim().getBytes(),
                                    tempName.trim().getBytes().length - 50, filename, 0,
                                    50);
                        }

                        // A caption over 100 bytes is cut to its first 100. The cut can fall
                        // inside a multi-byte character.
                        if (info.trim().getBytes().length > 100) {
                            System.arraycopy(info.trim().getBytes(), 0, noticeOwner, 0, 100);
                        } else {
                            System.arraycopy(info.trim().getBytes(), 0, noticeOwner, 0,
                                    info.trim().getBytes().length);
                        }
                        Logger.log("jdoe", "sendType=" + (int) _sendType4);
                        // The kind goes into reportCount, this user into description, and the
                        // thread kind into the deleted flag.
                        currentNotice = new IncidentInfo();
                        currentNotice.setRead(false);
                        currentNotice.setReportCount(_sendType4);
                        currentNotice.setDescription(BusinessLoginActivity.lastTime + "");
                        currentNotice.setDeleted(isSpecialNotice);
                        // A resend keeps the notice's id and starts at level 1, so its row is
                        // replaced below. A new send gets a local id of the stored maximum plus
                        // 0.0001.
                        if (notice != null) {
                            currentNotice.setLatitude(notice.getLatitude());
                            currentNotice.setLevel(1);
                        } else {
                            double maxNoticeId = new NoticeDao().getMaxMmId();
                            maxNoticeId = maxNoticeId + 0.0001;
                            if (notices.size() > 0) {
                                currentNotice.setLatitude(maxNoticeId);
                            } else {
                                currentNotice.setLatitude(maxNoticeId);
                            }

                        }
                        DebugLog.log("jdoe", "what=3 sendNotice mmid=" + currentNotice.getLatitude());

                        currentNotice.setPhotoPath(path);
                        currentNotice.setTimestamp(System.currentTimeMillis() / 1000);
                        int noticeId4 = (int) System.currentTimeMillis();
                        // A resend uses the url from the bundle as its title. A new send uses the
                        // truncated clock value joined with the caption.
                        if (mmId4 > 0) {
                            try {
                                System.arraycopy(info.getBytes(), 0, noticeOwner, 0,
                                        info.getBytes().length);
                            } catch (Exception e) {

                            }
                            String photoUrl1 = data.getString("url");
                            currentNotice.setTitle("" + photoUrl1);
                        } else {
                            currentNotice.setTitle(noticeId4 + new String(noticeOwner).trim());
                        }
                        noticeId4 = (int) currentNotice.getLatitude();
                        // The content holds the caption as sent, after trimming the padding.
                        currentNotice.setContent(new String(noticeOwner).trim());
                        currentNotice.setUploaded(true);
                        try {
                            // A non-numeric group id leaves category and updateTime unset without
                            // stopping the send.
                            currentNotice.setCategory(Integer.parseInt(groupId));
                            currentNotice.setUpdateTime(Integer.parseInt(groupId));
                        } catch (Exception e) {
                        }

                        // In groupType 1, receivers come from the resent notice's stored ids or
                        // from the picked members. With none, the long-press reply target is used,
                        // followed by -1 when isBackPressed marks a reply addressed through the
                        // alias.
                        if (groupType == 1) {
                            byte[] revs = null;
                            List<Long> revPersons = new ArrayList<Long>();
                            List<byte[]> revPersons2 = new ArrayList<byte[]>();

                            // The stored 8-byte ids are decoded only for special resends.
                            if (mmId4 > 0 && notice != null) {
                                byte[] revByte = notice.getThumbnail();
                                if (isSpecialNotice && revByte != null) {

                                    for (int i = 0; i < revByte.length / 8; i++) {
                                        byte[] tmp = new byte[8];
                                        System.arraycopy(revByte, i * 8, tmp, 0, 8);
                                        long tNum = 0;
                                        tNum = ByteUtil.byteToLong(tmp);
                                        revPersons.add(tNum);
                                        try {
                                            revPersons2.add(ByteUtil.longToByte(tNum));
                                        } catch (Exception e) {
                                        }
                                    }
                                    notice.setTargetIds(revPersons);
                                }
                            } else {
                                // For a new send, each picked member's id is added and the names,
                                // except the sender's own, form the receiver text.
                                String sendStr = "";
                                for (int i = 0; i < allMembers.size(); i++) {
                                    if (allMembers.get(i).isActive()) {
                                        String memberName = "";
                                        long tmpCurlastTime = 0;
                                        try {
                                            memberName = allMembers.get(i).getName();
                                        } catch (Exception e) {
                                        }
                                        try {
                                            tmpCurlastTime = Long.parseLong(allMembers.get(i).getBio());
                                        } catch (Exception e) {
                                        }
                                        try {
                                            if (!(tmpCurlastTime + "").equals(BusinessLoginActivity.lastTime + "")) {
                                                if (sendStr.equals("")) {
                                                    sendStr = memberName + "";
                                                } else {
                                                    sendStr = sendStr + "," + memberName;
                                                }
                                            }

                                        } catch (Exception e) {

                                        }
                                        revPersons.add(tmpCurlastTime);
                                        revPersons2.add(ByteUtil.longToByte(tmpCurlastTime));
                                    }
                                }
                                currentNotice.setReceiverNames(sendStr);
                            }
                            Logger.log("jdoe", "revs.size()=" + revPersons.size() + "revShortNum=" + lastClickTime2);
                            // The reply target is used only when nobody was picked.
                            if (revPersons.size() == 0) {
                                if (lastClickTime2 != 0) {
                                    String tmpName = "";
                                    for (int i = 0; i < allMembers.size(); i++) {
                                        if (allMembers.get(i).getBio().equals("" + lastClickTime2)) {
                                            try {
                                                tmpName = allMembers.get(i).getName();
                                            } catch (Exception e) {
                                                tmpName = "";
                                            }
                                            break;

                                        }
                                    }
                                    currentNotice.setReceiverNames(tmpName);
                                    byte[] tmpRevByte = ByteUtil.longToByte(lastClickTime2);
                                    revPersons.add(lastClickTime2);
                                    revPersons2.add(tmpRevByte);
                                    if (isBackPressed) {
                                        isBackPressed = false;
                                        revPersons.add((long) -1);
                                        tmpRevByte = ByteUtil.longToByte(-1L);
                                        revPersons2.add(tmpRevByte);
                                    }

                                }
                            }
                            currentNotice.setTargetIds(revPersons);
                            // The thumbnail is set only when there is at least one receiver.
                            revs = new byte[revPersons2.size() * 8];
                            for (int i = 0; i < revPersons2.size(); i++) {
                                System.arraycopy(revPersons2.get(i), 0, revs, i * 8, 8);
                            }
                            // An empty receiver list leaves the thumbnail untouched.
                            if (revPersons2.size() > 0) {
                                currentNotice.setThumbnail(revs);
                            }

                        }
                        // Ordinary and special threads use different native requests. The returned
                        // sequence becomes the notice's seq and its memberMap key, which
                        // sendHandler code 6 uses to find it.
                        if (!isSpecialNotice) {
                            int noticeSendResult = JniRequestSender.msgProxy
                                    .mm_notice_send_req(_sendType4, noticeOwner, filename);
                            currentNotice.setSeq(noticeSendResult);
                            memberMap.put("" + noticeSendResult,
                                    currentNotice);
                        } else {
                            Logger.log("jdoe", "special_mm_notice_send_req1");
                            int noticeSendResult = JniRequestSender.msgProxy
                                    .special_mm_notice_send_req(Integer.parseInt(groupId), _sendType4, noticeOwner, filename, 0, null);
                            currentNotice.setSeq(noticeSendResult);
                            memberMap.put("" + noticeSendResult,
                                    currentNotice);
                        }
                        // Level 1 here means a resend: the old row is removed by id and the stored
                        // row updated. A new send is saved and appended. Either way the level
                        // becomes 2.
                        if (currentNotice.getLevel() == 1) {
                            try {
                                for (int i = notices.size() - 1; i >= 0; i--) {
                                    if (notices.get(i).getLatitude() == currentNotice.getLatitude()) {
                                        notices.remove(i);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            currentNotice.setLevel(2);
                            new NoticeDao().updateNotice(
                                    currentNotice, isSpecialNotice);
                            notices.add(currentNotice);
                            noticeAdapter.notifyDataSetChanged();
                            //滚动到列表底部
                            noticeListView.setSelection(noticeAdapter.getCount());

                        } else {
                            currentNotice.setLevel(2);
                            new NoticeDao().saveNotice(currentNotice, isSpecialNotice);
                            notices.add(currentNotice);
                            noticeAdapter.notifyDataSetChanged();
                            //滚动到列表底部
                            noticeListView.setSelection(noticeAdapter.getCount());
                        }
                        // The draft is removed once the request has gone out.
                        if (isSpecialNotice) {
                            drafts.remove(groupId + "_special");
                        } else {
                            drafts.remove("" + groupId);
                        }
                        // The @ state and the compose box are reset exactly as after a text send.
                        try {
                            if (atCount > 0) {
                                atCount = 0;
                                draftText = "";

                                for (int i = 0; i < allMembers.size(); i++) {
                                    allMembers.get(i).setActive(false);
                                }
                                contentEdit.setText("");
                            } else {
                                contentEdit.setText("");
                            }
                            if (isSpecialNotice && groupType == 1) {
                                if (attachment != null && attachment.getRemark().equals("")) {
                                    hintView.setText(getString(R.string.include_chat_bottom_str1));
                                } else {
                                    hintView.setText("");
                                }
                            } else {
                                hintView.setText("");
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case 4:

                        break;
                    case 5:
                        // Result of a text send, matched through memberMap by seq. On success, the
                        // server's time and id replace the local ones and the level becomes 0. On
                        // failure, the level becomes 1 and a positive time is still applied.
                        Bundle revState = msg.getData();
                        byte noticeReceiptState = revState.getByte("result");
                        int noticeId = revState.getInt("time");
                        int currentNoticeSeq4 = revState.getInt("seq");
                        int groupId2 = revState.getInt("id");
                        // Replies for sequences this screen does not know are ignored.
                        IncidentInfo notice5 = memberMap.get("" + currentNoticeSeq4);
                        if (notice5 == null) {
                            return;
                        }
                        // The server id goes into both order and latitude, so the row's key
                        // changes from the local 345.0001 to the real id.
                        if (noticeReceiptState == 1) {
                            notice5.setTimestamp(noticeId);
                            notice5.setOrder(groupId2);
                            notice5.setLatitude(groupId2);
                            notice5.setLevel(0);
                            new NoticeDao().updateNotice(notice5, notice5.isDeleted());
                            // The row is replaced only when the notice belongs to the open thread:
                            // same kind and same group id.
                            if ((notice5.isDeleted() && isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId)) || (!notice5.isDeleted() && !isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice5.getLatitude()) {
                                            notices.remove(i);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                notices.add(notice5);
                                noticeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Failed sends stay listed at level 1, and a resend can pick them up
                            // later.
                            if (noticeId > 0) {
                                notice5.setTimestamp(noticeId);
                            }
                            notice5.setLevel(1);
                            new NoticeDao().updateNotice(notice5, notice5.isDeleted());
                            if ((notice5.isDeleted() && isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId)) || (!notice5.isDeleted() && !isSpecialNotice && ("" + notice5.getGroupId()).equals(groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice5.getLatitude()) {
                                            notices.remove(i);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                notices.add(notice5);
                                noticeAdapter.notifyDataSetChanged();
                            }

                        }
                        // InternalNoticeActiviy redraws its summary through code 7 when it is the
                        // current screen.
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                        break;
                    case 6:
                        // Result of a media send. On success, the server id and time are applied,
                        // and the file is uploaded to the URL that urlBytes holds. On failure, the
                        // notice is marked with level 1.
                        Bundle data2 = msg.getData();
                        byte noticeReceiptState2 = data2.getByte("result");
                        byte[] commandObj2 = data2.getByteArray("urlBytes");
                        byte[] commandID2 = data2.getByteArray("sendTokenBytes");
                        double mmId = data2.getDouble("id");
                        int timestamp2 = data2.getInt("time");
                        final int currentNoticeSeq2 = data2.getInt("seq");
                        // Unknown sequences are ignored.
                        IncidentInfo notice2 = memberMap.get("" + currentNoticeSeq2);
                        if (notice2 == null) {
                            return;
                        }
                        if (timestamp2 > 0) {
                            notice2.setTimestamp(timestamp2);
                        }
                        // The server id goes into order as an int and into latitude as given.
                        int orderId2 = (int) mmId;
                        notice2.setOrder(orderId2);
                        notice2.setLatitude(mmId);
                        DebugLog.log("jdoe", "mm_sendnoticeres isSpecialNotice=" + isSpecialNotice + "noticeId=" + notice2.getGroupId() + "groupId=" + groupId + "id=" + mmId);
                        ByteUtil b = new ByteUtil();
                        // Result 1 means the server accepted the notice and expects the file.
                        if (noticeReceiptState2 == 1) {
                            new NoticeDao().updateNotice(notice2, notice2.isDeleted());
                            if ((notice2.isDeleted() && isSpecialNotice && ("" + notice2.getGroupId()).equals("" + groupId)) || (!notice2.isDeleted() && !isSpecialNotice && ("" + notice2.getGroupId()).equals("" + groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice2.getLatitude()) {
                                            notices.get(i).setTimestamp(timestamp2);
                                            notices.get(i).setOrder(orderId2);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                if (noticeAdapter != null) {
                                    noticeAdapter.notifyDataSetChanged();
                                }
                            }
                            // The upload URL arrives as bytes and is turned into text.
                            String commandIDStr = ByteUtil.byteArrayToString(commandObj2);
                            String photostr = notice2.getPhotoPath() + "";
                            File originalUploadFile = null;
                            // A file that disappeared after the send goes through code 13, which
                            // marks the notice failed, and emergency_str226 is shown.
                            boolean isFileExists = true;
                            try {
                                originalUploadFile = new File(photostr);
                                isFileExists = originalUploadFile.exists();
                                if (!isFileExists) {
                                    //文件已经不存在了
                                    extraInfo.remove("" + notice2.getLatitude());
                                    if (sendHandler != null) {
                                        Message message = new Message();
                                        message.what = 13;
                                        try {
                                            message.getData().putInt("seq", currentNoticeSeq2);
                                        } catch (Exception e) {

                                        }
                                        sendHandler.sendMessage(message);
                                    }
                                    Toast.makeText(InternalNoticeSendActivity.this,
                                            R.string.emergency_str226,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                                isFileExists = false;
                            }
                            // Resetting the time lets the first progress callback refresh the list
                            // at once.
                            lastProgressTime = 0;
                            File uploadFile = new File(photostr);
                            // Temporary name under the Temp folder, based on the current time in
                            // milliseconds.
                            File tmpFile = new File(Constants.getSDPath()
                                    + "/JalsaTec/Temp/"
                                    + System.currentTimeMillis());
                            boolean isEncryptFile = false;
                            try {
                                // FileCrypto decides whether the file is encrypted. The trial
                                // output is deleted at once, and only the resulting flag reaches
                                // the uploader's setNeedDecrypt.
                                if (FileCrypto.isEncryptedFile(uploadFile)) {
                                    isEncryptFile = true;
                                    FileCrypto.decryptFile(uploadFile, tmpFile);
                                    tmpFile.delete();
                                    isEncryptFile = true;
                                } else {
                                    isEncryptFile = false;
                                }
                            } catch (Exception e) {
                                Logger.log("jdoe", "UpFileSocket error1=" + e.toString() + "isEncryptFile=" + isEncryptFile);
                            }
                            // The upload carries the seq and the group id as extra values. Each
                            // callback reads them back as list[0] and list[1], to find the notice
                            // and to skip groups that are no longer open.
                            new MyRetrofitUtils.Builder()
                                    .setSrcUrl(commandIDStr)
                                    .setDesFilePath(photostr)
                                    .setNeedDecrypt(isEncryptFile)
                                    .setUploadContentType("application/octet-stream")
                                    .create()
                                    .aSyncUploadFile(new MyRetrofitUtils.ObjectUploadListener() {
                                @Override
                                public void uploadFailed(Object... list) {
                                    // On failure the progress entry is dropped, and code 13 marks
                                    // the notice failed if its group is still open.
                                    int noticeInfoIndex = (int) list[0];
                                    String revGroupId = (String) list[1];
                                    IncidentInfo notice = memberMap.get("" + noticeInfoIndex);
                                    if (notice != null) {
                                        if (extraInfo != null) {
                                            extraInfo.remove("" + notice.getLatitude());
                                        }

                                    }
                                    if (sendHandler != null) {
                                        // Only the group still shown on this screen is updated.
                                        if (groupId.equals(revGroupId)) {
                                            Message message = new Message();
                                            message.what = 13;
                                            try {
                                                message.getData().putInt("seq", noticeInfoIndex);
                                            } catch (Exception e) {

                                            }
                                            sendHandler.sendMessage(message);
                                        }
                                    }
                                }

                                @Override
                                public void uploadProgress(float progress, Object... list) {
                                    // Every progress callback stores the whole percentage, so 42.7
                                    // is stored as "42".
                                    int noticeInfoIndex = (int) list[0];
                                    String revGroupId = (String) list[1];
                                    IncidentInfo notice = memberMap.get("" + noticeInfoIndex);
                                    if (notice != null) {
                                        if (extraInfo != null) {
                                            // extraInfo maps the notice id, as a string, to a
                                            // whole upload percentage. It is cleared on success or
                                            // failure. The notice's updateTime stays its group id.
                                            extraInfo.put("" + notice.getLatitude(), "" + (int) progress);
                                            if (revGroupId != null) {
                                                if (("" + notice.getGroupId()).equals(revGroupId)) {
                                                    if (noticeAdapter != null) {
                                                        if (groupId.equals(revGroupId)) {
                                                            long nowTime = System.currentTimeMillis();
                                                            // Refreshes are throttled. A callback within 3000 ms
                                                            // of the last posted refresh only updates extraInfo.
                                                            if ((nowTime - lastProgressTime) > 3000) {
                                                                lastProgressTime = System.currentTimeMillis();
                                                                if (sendHandler != null) {
                                                                    sendHandler.sendEmptyMessage(26);
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                                @Override
                                public void uploadSuccess(String response, Object... list) {
                                    // Success clears the progress entry and checks the server's
                                    // answer.
                                    int noticeInfoIndex = (int) list[0];
                                    String revGroupId = (String) list[1];
                                    String returnStr = "";
                                    IncidentInfo notice = memberMap.get("" + noticeInfoIndex);
                                    if (notice != null) {
                                        if (extraInfo != null) {
                                            extraInfo.remove("" + notice.getLatitude());
                                        }

                                    }
                                    // The reply may be a JSON object or one wrapped in square
                                    // brackets. A "result" of "1" means success and leads to code
                                    // 8. Anything else, including text that cannot be parsed,
                                    // means failure and leads to code 13.
                                    if (response != null && response.trim().startsWith("[") && response.trim().endsWith("]")) {
                                        String jsonStr = response.substring(response.indexOf("[") + 1,
                                                response.lastIndexOf("]"));
                                        try {
                                            JSONObject jsonUpRes = new JSONObject(
                                                    jsonStr);
                                            returnStr = jsonUpRes.get("result")
                                                    .toString();
                                        } catch (Exception e) {
                                            DebugLog.log("jdoe",
                                                    "upfileThread JSONObject error="
                                                            + e.toString());
                                        }
                                    } else {
                                        try {
                                            JSONObject jsonUpRes = new JSONObject(
                                                    response);
                                            returnStr = jsonUpRes.get("result")
                                                    .toString();
                                        } catch (Exception e) {
                                            DebugLog.log("jdoe",
                                                    "upfileThread JSONObject error="
                                                            + e.toString());
                                        }
                                    }
                                    Logger.log("cg", "upfileThread groupId="
                                            + groupId + " revgroupId=" + revGroupId + " result="
                                            + returnStr + " seq=" + noticeInfoIndex);
                                    // Both outcomes are posted only while the same group is open.
                                    if (!returnStr.equals("1")) {
                                        if (sendHandler != null && groupId.equals(revGroupId)) {
                                            Message message = new Message();
                                            message.what = 13;
                                            try {
                                                message.getData().putInt("seq", noticeInfoIndex);
                                            } catch (Exception e) {

                                            }
                                            sendHandler.sendMessage(message);
                                        }
                                    } else if (sendHandler != null && groupId.equals(revGroupId)) {
                                        Message message = new Message();
                                        message.what = 8;
                                        try {
                                            message.getData().putInt("seq", noticeInfoIndex);
                                        } catch (Exception e) {

                                        }
                                        sendHandler.sendMessage(message);
                                    }
                                }
                            }, new Serializable[]{currentNoticeSeq2, "" + groupId});
                        } else {
                            // A rejected send is marked failed in storage and in the list, and its
                            // progress entry is dropped.
                            notice2.setLevel(1);
                            new NoticeDao().updateNoticeStatus(notice2);
                            if ((notice2.isDeleted() && isSpecialNotice && ("" + notice2.getGroupId()).equals(groupId)) || (!notice2.isDeleted() && !isSpecialNotice && ("" + notice2.getGroupId()).equals(groupId))) {
                                try {
                                    for (int i = notices.size() - 1; i >= 0; i--) {
                                        if (notices.get(i).getLatitude() == notice2.getLatitude()) {
                                            notices.get(i).setLevel(1);
                                            break;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                if (noticeAdapter != null) {
                                    noticeAdapter.notifyDataSetChanged();
                                }
                                // The progress entry is dropped only when the notice belongs to
                                // the open thread.
                                extraInfo.remove("" + notice2.getLatitude());
                            }
                            if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                                if (InternalNoticeActiviy.handler != null) {
                                    InternalNoticeActiviy.handler.sendEmptyMessage(7);
                                }
                            }

                        }
                        break;
                    case 7:
                        Bundle progressBundle = msg.getData();
                        int currentProgress = progressBundle.getInt("progressPercent", 0);
                        break;
                    case 8://发送小视频或者音频成功
                        // After the upload, the server is told the file is in place. Ordinary
                        // notices are announced with their order id and group id, and special ones
                        // with a packet built from the group record.
                        Bundle videoBundle = msg.getData();
                        int currentNoticeSeq = videoBundle.getInt("seq");
                        IncidentInfo notice8 = memberMap.get("" + currentNoticeSeq);
                        if (notice8 == null) {
                            return;
                        }
                        // getGroupId is narrowed to int for the 4-byte group field.
                        int noticeServerIdTmp8 = (int) notice8.getGroupId();
                        byte[] groupIdByteTmp8 = ByteUtil.int2byte(noticeServerIdTmp8);

                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        int noticeId8 = notice8.getOrder();
                        DebugLog.log("jdoe", "isSpecialNotice=" + notice8.isDeleted() + "noticeId=" + noticeId8 + "groupId=" + noticeServerIdTmp8);
                        // The deleted flag holds the thread kind, so false means ordinary.
                        if (!notice8.isDeleted()) {
                            Logger.log("jdoe", "noticeId=" + noticeId8);
                            int tmpSequenceNum = JniRequestSender.msgProxy.mm_notice_send_out_info(noticeId8, 1,
                                    groupIdByteTmp8);
                            // The notice moves in memberMap from the old seq to the new request's
                            // seq, so the code 9 reply finds it.
                            memberMap.remove("" + currentNoticeSeq);
                            notice8.setSeq(tmpSequenceNum);
                            memberMap.put("" + tmpSequenceNum, notice8);
                        } else {
                            byte[] groupIdByte = ByteUtil.int2byte(noticeServerIdTmp8);
                            byte[] noticeIdByte = ByteUtil.int2byte(noticeId8);
                            List<byte[]> receivers2 = new ArrayList<byte[]>();
                            List<Long> receivers = new ArrayList<Long>();
                            MediaMessage mediaMessage = BackgroundViewModel.specialGroups.get("" + notice8.getGroupId());
                            // Without the special group record, the send is marked failed through
                            // code 13.
                            if (mediaMessage == null) {
                                extraInfo.remove("" + notice8.getLatitude());
                                if (sendHandler != null) {
                                    Message message = new Message();
                                    message.what = 13;
                                    try {
                                        message.getData().putInt("seq", currentNoticeSeq);
                                    } catch (Exception e) {

                                    }
                                    sendHandler.sendMessage(message);
                                }
                                return;
                            }
                            DebugLog.log("jdoe", "mm_notice_info getGroupRole=" + mediaMessage.getProgress());
                            // Receivers are included only when the role from the group record
                            // (getProgress) is 1.
                            if (mediaMessage.getProgress() == 1) {
                                byte[] revByte = notice8.getThumbnail();
                                if (notice8.isDeleted() && revByte != null) {

                                    for (int i = 0; i < revByte.length / 8; i++) {
                                        byte[] tmp = new byte[8];
                                        System.arraycopy(revByte, i * 8, tmp, 0, 8);
                                        long tNum = ByteUtil.byteToLong(tmp);
                                        receivers.add(tNum);
                                        try {
                                            receivers2.add(ByteUtil.longToByte(tNum));
                                        } catch (Exception e) {
                                        }
                                    }
                                    notice8.setTargetIds(receivers);
                                }
                            }
                            // The flag byte is 1 when receiver ids follow and 0 otherwise.
                            byte isAdmin = (byte) (receivers2.size() == 0 ? 0 : 1);
                            byte groupRole = (byte) mediaMessage.getProgress();
                            byte[] targetsStrBytes = new byte[1];
                            targetsStrBytes[0] = groupRole;

                            byte atOne[] = new byte[]{isAdmin};//是否需要@回复人信息
                            // Receiver count, as 4 bytes.
                            byte[] allActiveMembers = ByteUtil.int2byte(receivers2.size());//接收人数量
                            int receiverCount = receivers2.size();
                            byte[] actives = new byte[receiverCount * 8];
                            for (int i = 0; i < receiverCount; i++) {
                                System.arraycopy(receivers2.get(i), 0, actives, i * 8, 4);
                            }
                            // Packet: group id (4), notice id (4), role (1), receiver flag (1),
                            // receiver count (4), then 8-byte slots. That is 14 bytes plus 8 per
                            // receiver, so 2 receivers make 30 bytes.
                            byte[] result = new byte[receiverCount * 8 + 14];
                            System.arraycopy(groupIdByte, 0, result, 0, 4);
                            System.arraycopy(noticeIdByte, 0, result, 4, 4);
                            System.arraycopy(targetsStrBytes, 0, result, 8, 1);
                            System.arraycopy(atOne, 0, result, 9, 1);

                            System.arraycopy(allActiveMembers, 0, result, 10, 4);
                            System.arraycopy(actives, 0, result, 14, receiverCount * 8);
                            Logger.log("jdoe", "special_mm_notice_send_out_info groupType=" + groupType);
                            int tmpSequenceNum = JniRequestSender.msgProxy.special_mm_notice_send_out_info(result.length, result);
                            memberMap.remove("" + currentNoticeSeq);
                            notice8.setSeq(tmpSequenceNum);
                            memberMap.put("" + tmpSequenceNum, notice8);
                        }

                        break;
                    // Result of the upload announcement. The notice leaves memberMap either way.
                    case 9:
                        Bundle data9 = msg.getData();
                        byte noticeReceiptState9 = data9.getByte("result");
                        int timestamp9 = data9.getInt("time");
                        int currentNoticeSeq9 = data9.getInt("seq");
                        IncidentInfo notice9 = memberMap.get("" + currentNoticeSeq9);
                        if (notice9 == null) {
                            return;
                        }
                        if (timestamp9 > 0) {
                            notice9.setTimestamp(timestamp9);
                        }
                        // Success sets level 0 in the list row and in storage. Failure sets level
                        // 1.
                        if (noticeReceiptState9 == 1) {
                            try {
                                for (int i = notices.size() - 1; i >= 0; i--) {
                                    if (notices.get(i).getLatitude() == notice9.getLatitude()) {
                                        notices.get(i).setLevel(0);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            notice9.setLevel(0);
                            new NoticeDao().updateNoticeStatus(notice9);
                            // Once settled, the notice is no longer kept by sequence.
                            memberMap.remove("" + currentNoticeSeq9);
                            if (noticeAdapter != null) {
                                noticeAdapter.notifyDataSetChanged();
                            }

                        } else {
                            try {
                                for (int i = notices.size() - 1; i >= 0; i--) {
                                    if (notices.get(i).getLatitude() == notice9.getLatitude()) {
                                        notices.get(i).setLevel(1);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            notice9.setLevel(1);
                            new NoticeDao().updateNoticeStatus(notice9);
                            memberMap.remove("" + currentNoticeSeq9);
                            noticeAdapter.notifyDataSetChanged();
                        }
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                        break;
                    case 10:
                        break;
                    case 11:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 12:
                        if (optionDialog != null && optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                        break;
                    case 13:
                        // Marks the notice for seq as failed (level 1) in storage and in the list.
                        int pos = msg.getData().getInt("seq");
                        IncidentInfo notice12 = memberMap.get("" + pos);
                        if (notice12 == null) {
                            return;
                        }
                        // Unknown sequences return above, before any change.
                        notice12.setLevel(1);
                        new NoticeDao().updateNoticeStatus(notice12);
                        try {
                            for (int i = notices.size() - 1; i >= 0; i--) {
                                if (notices.get(i).getLatitude() == notice12.getLatitude()) {
                                    notices.get(i).setLevel(1);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                        break;
                    case 14:
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 15:
                        break;
                    case 16:
                        break;
                    case 17://禁言
                        Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str235, Toast.LENGTH_SHORT).show();
                        break;
                    case 18:
                        break;
                    case 19:
                        // A menu of deletion entries for the notice in the message. It is not
                        // offered in emergency mode.
                        if (BusinessMainActivity.isEmergency) {
                            return;
                        }
                        // Whichever entry is chosen, the notice is deleted from storage and from
                        // the list.
                        final IncidentInfo notice19 = (IncidentInfo) msg.getData().getSerializable("notice");
                        String[] menuItems19 = getResources().getStringArray(R.array.emergency_array10);
                        AlertDialog.Builder builder19 = new AlertDialog.Builder(
                                InternalNoticeSendActivity.this);
                        builder19.setItems(menuItems19,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        if (chatMoreShown) {
                                            chatMoreLayout.setVisibility(View.GONE);
                                            chatMoreShown = false;
                                        }
                                        new NoticeDao().deleteNotice(
                                                notice19, isSpecialNotice);
                                        notices.remove(notice19);
                                        noticeAdapter.notifyDataSetChanged();
                                        // A downloaded copy is removed only for rows not marked
                                        // uploaded, the same rule as in the long-press delete.
                                        if (!notice19.isUploaded()) {
                                            String oldReportPhotoPath = entryName(Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/organization/"
                                                    + Constants.account
                                                    + "/notice/download/"
                                                    + groupId, BusinessLoginActivity.lastTime + "_", notice19.getPhotoPath());
                                            String fileName = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/organization/"
                                                    + Constants.account
                                                    + "/notice/download/"
                                                    + groupId
                                                    + "/"
                                                    + BusinessLoginActivity.lastTime
                                                    + "_"
                                                    + oldReportPhotoPath;
                                            File attachFile = new File(
                                                    fileName);
                                            if (attachFile.exists()) {
                                                attachFile.delete();
                                            }
                                        }
                                    }
                                });
                        builder19.show();
                        break;
                    case 20:
                        try {
                            // Redraws the list when it exists or a download is in progress.
                            if (noticeListView != null || downloading) {
                                noticeAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 21:
                        try {
                            // Redraws the list and scrolls to the last row. Errors are ignored.
                            noticeAdapter.notifyDataSetChanged();
                            //滚动到列表底部
                            noticeListView.setSelection(noticeAdapter.getCount());
                        } catch (Exception e) {
                        }
                        break;
                    case 22:
                        // Appends the notice from the message, then scrolls only if the previous
                        // last row was visible, the same rule as atHintHandler code 1.
                        IncidentInfo notice22 = (IncidentInfo) msg.getData().get("internalNotice");
                        if (notice22 != null) {
                            notices.add(notice22);
                        }
                        Logger.log("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + noticeListView.getLastVisiblePosition() + "size=" + (notices.size() - 2));
                        boolean lastVisible = false;
                        // With 11 rows after the append, a last visible position of 9 counts as
                        // being at the bottom.
                        if (noticeListView.getLastVisiblePosition() == (notices.size() - 2)) {
                            lastVisible = true;
                        }
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        //滚动到列表底部
                        if (lastVisible) {
                            if (noticeListView != null && noticeAdapter.getCount() - 1 > 0) {
                                noticeListView.setSelection(noticeAdapter.getCount());
                            }
                        }
                        break;
                    case 23:
                        // Hides the keyboard once and marks it hidden.
                        if (!softInputShown) {
                            softInputShown = true;
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                    case 24:
                        // Microphone failure: stops the recorder, closes its dialog and shows
                        // mic_error. Nothing happens when the dialog is not showing.
                        if (myDialog != null && myDialog.isShowing()) {
                            if (fileUploader != null) {
                                fileUploader.stopAndEncrypt();
                                fileUploader = null;
                            }
                            try {
                                if (myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                            builder.setMessage(R.string.mic_error);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setTitle(R.string.mic_error_title);
                            builder.setCancelable(true);
                            builder.create().show();
                        }
                        break;
                    case 25:
                        // Sends the text notice for seq again, if it is still in memberMap.
                        int seq25 = msg.getData().getInt("seq");
                        IncidentInfo notice25 = memberMap.get("" + seq25);
                        if (notice25 != null) {
                            resendTextNotice(notice25);
                        }
                        break;
                    case 26:
                        if (noticeAdapter != null) {
                            noticeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 27:
                        // Replaces the list with the stored rows from minNoticeSenderTime onward.
                        reloadCachedNotices();
                        break;
                    case 28:
                        // Read timeout. While still refreshing, the listing is abandoned and the
                        // stored rows are shown.
                        try {
                            Logger.log("jdoe", "read messages timeout" + isFinishing() + " isReadingMessages=" + isInputMode);
                            if (!isFinishing()) {
                                if (attachment != null && noticeListView.isRefreshing()) {
                                    // Kind 1 is for ordinary threads and 2 for special ones, as
                                    // refreshNotices expects.
                                    int readGroupType = !isSpecialNotice ? 1 : 2;
                                    isInputMode = false;
                                    refreshNotices(attachment.getSize(), readGroupType);
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 29:
                        break;
                    case 30:
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Returns name when prefix + name, resolved inside dir, stays within dir. Otherwise it returns
     * only the last part of the path, and null for a null name. Example: dir /d, prefix "7_", name
     * "x/../../../y" resolves to /y, outside /d, so "y" is returned, while "clip.mp4" stays
     * "clip.mp4".
     */
    private static String entryName(String dir, String prefix, String name) {
        if (name == null) {
            return null;
        }
        try {
            // Canonical paths resolve ".." parts and links before the comparison.
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, prefix + name).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator stops a sibling such as /d2 from passing as inside /d.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            // A name that resolves inside dir is returned unchanged, with any subfolders it names.
            if (target.getPath().startsWith(basePath)) {
                return name;
            }
        } catch (IOException e) {
        }
        // An IOException falls back to the last part of the path as well.
        return new File(name).getName();
    }
    final int finalFlagO = 1;
    final int finalFlagP = 3;

	/**
	 * Finds the views and reads the thread from the intent. It starts loading the members on a
	 * worker thread and loads the first 20 stored rows into a new adapter. It runs first in
	 * onCreate, before bindListeners uses these views.
	 */
	public void initViews2() {
		// Orientation is 1 for portrait and 2 for landscape. bindListeners wires the keyboard's
		// send action only for 2.
		inputType = getResources().getConfiguration().orientation;
		hintView = (TextView) findViewById(R.id.tv_hint_chatinfo);
		rippleBackground = (RippleBackground) findViewById(R.id.record_audio_anim);
		audioRecordLayout = findViewById(R.id.audio_record_lay);
		recordHint = (TextView) findViewById(R.id.record_info);
		cancelIcon = (ImageView) findViewById(R.id.iv_select_audio);
		deleteAudioView = (ImageView) findViewById(R.id.iv_delete_audio);
		audioRecordIconView = (ImageView) findViewById(R.id.iv_audio_record_icon);
		recordAudioLayout = (LinearLayout) findViewById(R.id.lay_record_audio);
		// The record panel stays hidden until recordAudio shows it.
		recordAudioLayout.setVisibility(View.GONE);
		audioRecordCancelView = (ImageView) findViewById(R.id.iv_record_audio_cancel);

        bottomFrameLayout = (FrameLayout) findViewById(R.id.bottom_frame_lay);
        // The dimmed frame behind the choice panels starts hidden.
        bottomFrameLayout.setVisibility(View.GONE);

		backButton = (ImageView) findViewById(R.id.back_btn);
		timerText = (TextView) findViewById(R.id.tv_common_title);
		TextView sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setVisibility(View.GONE);
		timerText.setText(R.string.ORGNOTICE_emergency_str214);
		sendView.setText(R.string.ORGNOTICE_emergency_str236);
		sendView.setVisibility(View.GONE);

		groupDetailsButton = (ImageView) findViewById(R.id.title_right_imageview);
		groupDetailsButton.setImageResource(R.drawable.support_more);
		groupDetailsButton.setVisibility(View.VISIBLE);

		// The member list is emptied first. The worker thread below replaces it when loading ends.
		allMembers.clear();
		actionButton = (Button) findViewById(R.id.call_btn);
		previewSurface = (SurfaceView) findViewById(R.id.surface_view);
		// Push-buffer type for the preview surface that a broadcast start shows.
		previewSurface.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSurface.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder sh) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder sh) {
				// isForeground becomes true once the preview surface exists. scheduleRefresh posts
				// at once from then on.
				Logger.log("lujingang", "surfaceCreated isOnRestart="
						+ isOnRestart);
				// Restart handling only logs and clears isOnRestart.
				isForeground = true;
				if (isOnRestart) {
					isOnRestart = false;
					Logger.log("lujingang", "surfaceChanged1");
					
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder sh, int i, int i2, int i3) {
			}
		});

		// The static thread state left by an earlier screen is reset before the intent is read.
		lastSource = "";
		lastActionTime = 0;
		ownerAlias = "";
		memberAlias= "";
		// The intent extras are "isSpecialNotice", the group record "noticeReceiver", "groupId"
		// and the title "name".
		isSpecialNotice = getIntent().getBooleanExtra("isSpecialNotice", false);
		attachment = (MediaMessage) getIntent().getSerializableExtra(
				"noticeReceiver");
		groupId = getIntent().getStringExtra("groupId");
		if (attachment != null) {
			 // The group record supplies the preview bytes, both aliases and the group type.
			 lastActionTime = ByteUtil.byteToLong(attachment.getPreview());
			 Logger.log("lujingang","getTimeStamp="+attachment.getExpireTime());
			 memberAlias = attachment.getRemark();
			 ownerAlias = attachment.getExtra();
			 groupType = attachment.getProgress();
		}
		Logger.log("lujingang",
				"groupType=" + groupType + "alaiName=" + ownerAlias
						+ "groupId=" + groupId + "memberAlaiName="
						+ memberAlias);
		
		// Code 1 retries the member load. The worker thread below posts it when nothing loaded.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					loadGroupMembers();
				}
				super.handleMessage(msg);
			}
		};
		// Path of the members XML for this group, parsed when the cached version is stale.
		final File file = new File(Constants.getSDPath() + "/JalsaTec/"
				+ Constants.account + "/organization/" + Constants.account
				+ "/xml/group_members/" + groupId + ".xml");
		
		// Member loading runs off the UI thread, because it may download and parse the XML.
		new Thread() {
			public void run() {
				// hasAttachment stays set during the load, so loadGroupMembers does not start
				// another one.
				hasAttachment = true;
				EmergencyXmlManager manager = new EmergencyXmlManager();
				Logger.log(
						"lujingang",
						"file.exists=" + file.exists() + "fileName="
								+ file.getName() + "url="
								+ attachment.getUrl() + "time="
								+ attachment.getExpireTime());
				// The members are collected into a new list that is assigned only once filled, so
				// code holding the old reference keeps the old contents.
				List<ProfileInfo> loadedMembers = new ArrayList<ProfileInfo>();
				GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
				// The stored member version is compared with the group record's expire time. When
				// they match, the cached members are used. Otherwise the XML is downloaded, parsed
				// into the DAO and read back.
				String oldVersion = groupMemberDao2.getVersion(Constants.account, groupId);
				if (oldVersion != null && oldVersion.equals(attachment.getExpireTime()+"")) {// 新版本则不采用缓存成员列表xml
					try {
						List<ProfileInfo> friendsList = groupMemberDao2.getMembers(Constants.account, groupId);
						loadedMembers.addAll(friendsList);
					} catch (Exception e) {
					}
				} else {
					try {
						manager.downloadNoticeMembersXml(
								attachment.getUrl(),
								1,
								Integer.parseInt(groupId),attachment.getExpireTime());
						manager.readAdminUsersXml(groupId, ""
								+ attachment.getExpireTime(), file);
						List<ProfileInfo> friendsList = groupMemberDao2.getMembers(Constants.account, groupId);
						loadedMembers.addAll(friendsList);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				allMembers = loadedMembers;
				Logger.log("lujingang","memberssize=0 0");
				// When no members came back, handler code 1 retries through loadGroupMembers four
				// seconds later.
				if (allMembers == null || allMembers.size() == 0) {
					Logger.log("lujingang","memberssize=0 1"+(atHintHandler!=null));
					if (handler != null) {
						handler.sendEmptyMessageDelayed(1, 4000);
					}
				}
				// The load is marked finished before the picker is told.
				hasAttachment = false;
				Context context = Constants.mContext;
				if (context != null) {
					// A member picker in front is told to redraw with code 6.
					if (context instanceof ChooseOrgGroupChatMembersActivity && ChooseOrgGroupChatMembersActivity.updateHandler != null) {
						ChooseOrgGroupChatMembersActivity.updateHandler
								.sendEmptyMessage(6);
					}
				}
				super.run();
			};
		}.start();

        noticeListView = (PullToRefreshListView) findViewById(R.id.his_notice_list);
		addMemberButton = (ImageView) findViewById(R.id.btn_add_member);
        // Special threads show the add-member button only for groupType 1 without an alias on the
        // group record. Ordinary threads never show it.
        if (isSpecialNotice) {
            if (groupType == 1) {
                addMemberButton.setVisibility(View.VISIBLE);
                groupDetailsButton.setVisibility(View.VISIBLE);
            } else {
                addMemberButton.setVisibility(View.GONE);
                groupDetailsButton.setVisibility(View.VISIBLE);
            }
            // An alias on a deleted group record hides the add-member button again.
            if (attachment != null && attachment.isDeleted()) {
                if (!attachment.getRemark().equals("")) {
                    addMemberButton.setVisibility(View.GONE);
                }
            }
        } else {
            addMemberButton.setVisibility(View.GONE);
        }
        // The title comes from the "name" extra, trimmed, or is empty.
        String title = getIntent().getStringExtra("name");
        if (title == null) {
            title = "";
        }else{
        	title = title.trim();
        }
        timerText.setText(title);
        // A missing group id becomes "0", so later parses succeed.
        if (groupId == null) {
            groupId = "0";
        }
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);

        // notices is cleared rather than replaced, so the adapter built below keeps the same list
        // object.
        if (notices != null) {
            notices.clear();
        } else {
            notices = new ArrayList<IncidentInfo>();
        }

        // The first 20 stored rows fill the list before any server reply. The first row's
        // timestamp becomes minNoticeSenderTime.
        List<IncidentInfo> tempIncidents = new NoticeDao().getNoticeByCount(groupId, 20, isSpecialNotice, duration);
        notices.addAll(tempIncidents);
        if (tempIncidents.size() > 0) {
            minNoticeSenderTime = tempIncidents.get(0).getTimestamp();
            Logger.log("lujingang", "minNoticeSenderTime1="+minNoticeSenderTime);
        }
        // The adapter shares the notices list, so every change to it must be followed by
        // notifyDataSetChanged.
        noticeAdapter = new ReceiveInternalNoticeAdapter(this, notices,
                isSpecialNotice);
        noticeListView.setAdapter(noticeAdapter);
        // Selecting the count scrolls to the last row.
        noticeListView.setSelection(noticeAdapter.getCount());
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        contentEdit = (EditText) findViewById(R.id.et_chat_content);
	    // The text box is limited through CustomLengthFilter(200). The text watcher installs the
	    // same filter again on every edit.
	    contentEdit.setFilters(new InputFilter[] { new CustomLengthFilter(200) });

        // This button opens the more panel and changes places with the send button as text
        // appears.
        atButton = (Button) findViewById(R.id.btn_chat_more);
        chatMoreLayout = (LinearLayout) findViewById(R.id.lay_chat_more);
		chatMoreLayout.setVisibility(View.GONE);
         layoutOne = (LinearLayout) findViewById(R.id.lay1);
    	fileLayout = (LinearLayout) findViewById(R.id.lay2);
		inputLayout = (LinearLayout) findViewById(R.id.lay3);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results by request code: 12 is the member picker, 9 the file chooser, 0, 2 and 11 picked
		// files, and 1, 101 and 102 the camera and recorder screens, through the shared tail.
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				// choose group members
				// set alias
				String currentMemberStr = new String();
					// oldStr keeps the previous @ text for the message posted below.
					String oldStr = draftText;
					atCount = 0;
					draftText = "";
					// The @ text names the first picked member as "@company title". A second pick
					// replaces it with "@" plus ORGNOTICE_emergency_str416 and stops. With A and C
					// picked out of A, B and C, the result is the str416 form and atCount is 2.
					for (int i = 0; i < this.allMembers.size(); i++) {
						if (atCount == 0) {
							if (allMembers.get(i).isActive()) {
								atCount++;
								draftText = "@"+allMembers.get(i).getCompany()+" "+allMembers.get(i).getTitle();
							}
						} else {
							if (allMembers.get(i).isActive()) {
								draftText = "";
								atCount++;
								
								draftText = "@"+getString(R.string.ORGNOTICE_emergency_str416);
								
								break;
							}
						}
					}
				
				Logger.log("lujingang",
						"setHint1 talkStr=" + draftText
								+ "allMembers.szie=" + allMembers.size());
				// With no pick, the hint falls back as after a send: include_chat_bottom_str1 in a
				// groupType 1 special thread without an alias, blank otherwise.
				if ( draftText
						.equals("")) {
					if (isSpecialNotice && groupType == 1) {
						if (attachment != null
								&& attachment.getRemark().equals("")) {
							 hintView.setText(getString(R.string.include_chat_bottom_str1));
						} else {
							hintView.setText("");
						}
					} else {
						hintView.setText("");
					}
					
				} else{
					hintView.setText(draftText);
				}
				if (draftText != null && !draftText.equals("")){//at message not nothing
				Message atMsg = new Message();
				atMsg.what = 5;
				atMsg.getData().putString("info",  draftText);
				if (oldStr != null) {
					if (!oldStr.trim().equals("")){
					atMsg.getData().putString("oldStr",  oldStr);
					}
				}
				InternalNoticeSendActivity.atHintHandler.sendMessage(atMsg);
				}else{//at message is nothing
					Message atMsg = new Message();
					atMsg.what = 6;
					atMsg.getData().putString("info", oldStr);
					InternalNoticeSendActivity.atHintHandler.sendMessage(atMsg);
				}
					
			}
		}else if(requestCode == 9) {


			// Result 100 carries "filePath". The size check must accept the file. Then the
			// lower-case extension picks the kind: .3gp, .mp4 and .mov are video (2); .jpg, .gif,
			// .png, .jpeg and .bmp are pictures (3); .m4a, .mp3, .mid, .xmf, .ogg and .wav are
			// audio (1). Anything else, such as "report.pdf", is refused.
			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");
				
				// A missing, empty or over-8 MB file is reported through showFileCheckError.
				byte flag = checkFileSize(fileLocalPath);
				if (flag == Constants.FLAG_CHECK_FILESIZE_FIX) {
	           	 File file = new File(fileLocalPath);
	                String name = file.getName();
	                name = name.toLowerCase();
				// a name without a dot has no extension and is not supported
				int dotIndex = name.lastIndexOf(".");
				String extension = dotIndex >= 0 ? name.substring(dotIndex) : "";
				// The extension keeps its dot, so "clip.MP4" becomes ".mp4" and matches.
				if (extension != null
						&& (extension.equals(".3gp") || extension.equals(".mp4") || extension.equals(".mov"))){
					sendType  = 2;
					sendFile(fileLocalPath);
				}else if(extension.equals(".jpg") || extension.equals(".gif")
						|| extension.equals(".png")
						|| extension.equals(".jpeg") || extension.equals(".bmp")){
					sendType  = 3;
					sendFile(fileLocalPath);
				}else if(extension.equals(".m4a") || extension.equals(".mp3")
						|| extension.equals(".mid") || extension.equals(".xmf")
						|| extension.equals(".ogg") || extension.equals(".wav")){
					sendType  = 1;
					sendFile(fileLocalPath);
				}else{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							this);
					builder.setMessage(R.string.notice_file_not_support);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setCancelable(true);
					builder.create().show();
				}
				} else {
					showFileCheckError(flag);
				}
			}
		}else  if (requestCode == 0) {
			// Picked files were typed when the pick started, so only an empty file is refused
			// before sendFile.
			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");

				// A missing file also has length 0, so it gets the same empty-file dialog.
				if (new File(fileLocalPath).length() == 0) {
					showFileCheckError(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					return;
				}

				sendFile(fileLocalPath);
			}
			// These branches return after super, without the shared tail.
			super.onActivityResult(requestCode, resultCode, data);
			return;
		} else if (requestCode == 2) {
			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");
				if (new File(fileLocalPath).length() == 0) {
					showFileCheckError(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					return;
				}

				sendFile(fileLocalPath);
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		} else if (requestCode == 11) {
			if (resultCode == 100) {
				String fileLocalPath = data.getStringExtra("filePath");
				if (new File(fileLocalPath).length() == 0) {
					showFileCheckError(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					return;
				}

				sendFile(fileLocalPath);
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		
		}
        // Shared tail. Coming back from a capture screen clears Constants.isStop.
        try {
            Constants.isStop = false;
            // resultCode 1000 sends "path" as video 500 ms later.
            if ( resultCode == 1000) {
            	String path = data.getStringExtra("path");

				if (sendHandler != null) {
					String text = contentEdit.getText().toString();
					android.os.Message msg = new android.os.Message();
					msg.what = 3;
					Bundle b = new Bundle();
					b.putString("path", path);
					b.putString("info", text);
					b.putByte("sendType", (byte) 2);
					msg.setData(b);
					if (sendHandler != null) {
						sendHandler.sendMessageDelayed(msg, 500);
					}
				}
            } else if (resultCode == RESULT_OK) {
            	String path = data.getStringExtra("path");

                Bundle b = new Bundle();
                b.putString("path", path);
                // RESULT_OK sends a picture for request 101 and a video for 102. Other requests
                // put no sendType, so getByte reads 0.
                if (requestCode == 101) {
                	b.putByte("sendType", (byte) 3);
                } else if (requestCode == 102) {
                	b.putByte("sendType", (byte) 2);
                }
				String text = contentEdit.getText().toString();
				b.putString("info", text);
                android.os.Message msg = new android.os.Message();
                msg.what = 3;
                msg.setData(b);
				if (sendHandler != null) {
					sendHandler.sendMessageDelayed(msg, 500);
				}
            }
        } catch (Exception e) {
        }
        // The member picker and file chooser results also reach super here.
        super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Back first reports the thread as read. If the recording panel is open, it closes the panel
	 * and stops there. Otherwise the panels close, the group's receive time moves forward, and the
	 * unread counters are removed. When the more panel is open, a second press is needed. The
	 * final press finishes and resets the static thread state.
	 */
	@Override
	public void onBackPressed() {
        try {
            // The highest stored id is reported as read, kind 2 for special threads and 1
            // otherwise.
            if (isSpecialNotice) {
                long maxId = new NoticeDao().getMaxNoticeId(groupId, isSpecialNotice);
                NoticeSender.setMessageReadState(Long.parseLong(groupId), 2, maxId);
            } else {
                long maxId = new NoticeDao().getMaxNoticeId(groupId, isSpecialNotice);
                NoticeSender.setMessageReadState(Long.parseLong(groupId), 1, maxId);
            }
        } catch (Exception e) {

        }
        // With the record panel open, back only closes it and stops its ripple animation.
        if(recordAudioLayout != null && recordAudioLayout.getVisibility() == View.VISIBLE) {
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {

            }
            recordAudioLayout.setVisibility(View.GONE);
            audioRecordLayout.setVisibility(View.GONE);
            bottomFrameLayout.setVisibility(View.GONE);
            recordHint.setText("");

            if (rippleBackground != null) {
                rippleBackground.stopRippleAnimation();
            }

            return;
        }

		// Each panel is hidden if it has been created.
		try {
	        if (extraViewA != null) {
	        	extraViewA.setVisibility(View.GONE);
	        }
	        if (emojiView != null) {
	        	emojiView.setVisibility(View.GONE);
	        }
	        if (extraView != null) {
	        	extraView.setVisibility(View.GONE);
	        }
	        // bottom bar frame
	        if (bottomFrameLayout != null) {
	        	bottomFrameLayout.setVisibility(View.GONE);
	        }
	        // The group summary's receive time moves forward to the newest stored time only when
	        // the list is not empty.
	        if (notices.size() > 0) {
	            MediaMessage attachment2 = null;
	            if (isSpecialNotice) {
	                attachment2 = BackgroundViewModel.specialGroups.get(""
	                        + groupId);
	            } else {
	                attachment2 = BackgroundViewModel.internalGroups.get(""
	                        + groupId);
	            }
	            if (attachment2 != null) {
	                NoticeDao nDao = new NoticeDao();
	                // getMaxTime of the stored rows moves the summary's receive time forward only,
	                // never back.
	                long maxTime = nDao.getMaxTime("" + groupId, isSpecialNotice);
	                if (maxTime > attachment2.getReceiveTime()) {
	                	Logger.log("lujingang", "setTime="+maxTime);
	                	attachment2.setReceiveTime(maxTime);
	                } 
	            } 
	        }
		} catch (Exception e) {
		}

        // Removes both unread keys of the thread: "<group>" and "syn_unread_count_<group>", or
        // their "special_" forms.
        SharedPreferences userInfo = MyApplication.getInstance().getSharedPreferences("new_notice_count" + Constants.account, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        if(isSpecialNotice) {
            editor.remove("special_" + groupId);
            editor.remove("syn_unread_count_special_" + groupId);
        } else {
            editor.remove("" + groupId);
            editor.remove("syn_unread_count_" + groupId);
        }
        editor.commit();
		// if chat more clicked
		if (chatMoreShown) {
			chatMoreLayout.setVisibility(View.GONE);
			chatMoreShown = false;
		} else {
			// The screen finishes and the shared state is dropped, so the next screen starts
			// empty.
			this.finish();
			allMembers = new ArrayList<>();
			AudioPlayerService.currentPath = "";
			Intent audioPlayer = new Intent();
			audioPlayer.setClass(this, AudioPlayerService.class);
			this.stopService(audioPlayer);

            TaskHandler.cancelTask(-1038);
            // atHintHandler is set to null, so later posts from download callbacks are dropped by
            // their null checks.
            atHintHandler = null;
            isSpecialNotice = false;
            groupId = "";
			super.onBackPressed();
		}
	}

    /**
     * Resets shared flags and makes this the current context. It builds the views and the
     * handlers, asks for the group details when no members are cached, restores the draft, and
     * asks the server for the first page of notice ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_notice_send_activity);

        // Initial flags: the keyboard is treated as hidden, and isCanceled is set so onResume
        // skips the cached reload.
        isLoaded = true;
        softInputShown = true;
        isCanceled = true;
        // isSpecialNotice is reset here and read again from the intent in initViews2.
        isSpecialNotice = false;
        hasAttachment = false;
        JNIMsgProxy.isPanicBroadcastSendBusy = false;
        groupMembers.clear();
        Constants.isStop = false;
        // Constants.mContext tells other code which screen is in front, and many checks here
        // compare against it.
        Constants.mContext = this;
        audioStopped = true;
        // Order matters: views first, then the listeners that use them, then the handlers.
        initViews2();
        bindListeners();
        initViews();

        JniRequestSender.sharedText = "InternalNoticeActiviy";
        isFinished = false;
        // initViews2 has already replaced a missing id, so this covers the case where it returned
        // early.
        if (groupId == null) {
            groupId = "0";
        }

        // Ordinary groups with no cached members are fetched from the server. Special threads and
        // offline mode skip this.
        if (!Constants.isOffline) {
            if (!isSpecialNotice) {
                GroupMemberDB groupMemberDB = new GroupMemberDB();
                int s = groupMemberDB.getMembersCount(Constants.account, "" + groupId);
                if (s == 0) {
                    DebugLog.log("internal_notice_group_details_req", "groupId=" + groupId);
                    JniRequestSender.msgProxy.internal_notice_group_details_req(Integer.parseInt(groupId));
                }
            }
        }

        // The draft is restored after the listeners exist, so setText also runs the watcher and
        // hides the hint.
        restoreDraft();

        // Here the prompt hint depends on the group record's getContent being empty.
        if (isSpecialNotice && groupType == 1 && attachment != null && attachment.getContent().equals("")) {
            hintView.setText(getString(R.string.include_chat_bottom_str1));
        } else {
            hintView.setText("");
        }

        // The screen size is taken from the display metrics into the static fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
        // The first page of 20 ids is requested with the group id from the intent, and isInputMode
        // marks it as awaited.
        if (!Constants.isOffline) {
            isInputMode = true;
            if (isSpecialNotice) {
                currentMsgSeq = NoticeSender.requestOrganizationMessages(Long.parseLong(groupId), 2, 0, 20);
            } else {
                currentMsgSeq = NoticeSender.requestOrganizationMessages(Long.parseLong(groupId), 1, 0, 20);
            }
        }

        // Task -1038 is started. Pull-to-refresh and refreshNotices cancel and restart the same
        // task.
        TaskHandler.startTask(-1038);
    }

    /**
     * Deletes temporary files. isBackPressed is set true.
     */
    @Override
    protected void onDestroy() {
        Constants.deleteAllTempFile();
        isBackPressed = true;
        super.onDestroy();
    }

    /**
     * Releases the spell session and the layout listener created in onResume, so each resume adds
     * exactly one listener.
     */
    @Override
    protected void onPause() {
        // A new session is opened on every resume.
        if (spellSession != null) {
            spellSession.close();
        }
        // The listener is removed by reference and the field cleared, so onPause may run twice.
        if (layoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onPause();
    }

    /**
     * Codes 1 video, 2 audio and 3 picture match the requests made in initMorePanel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean getPermission;
        Logger.log("NoticeDebug", "onRequestPermissionsResult");
        // getPermission is only logged. The action runs again whenever the result array is not
        // empty.
        if (grantResults.length > 0 && requestCode == 1) {
            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                // 0 is PackageManager.PERMISSION_GRANTED, so any other value marks a refusal.
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.log("NoticeDebug", "video onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            startRecordVideo();
        } else if (grantResults.length > 0 && requestCode == 2) {
            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.log("NoticeDebug", "audio onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            confirmAudioSend();
        } else if (grantResults.length > 0 && requestCode == 3) {
            getPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    getPermission = false;
                }
            }
            Logger.log("NoticeDebug", "takePic onRequestPermissionsResults.len=" + grantResults.length + " getPermission=" + getPermission);
            startTakePic();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back from another screen: playback is allowed again and this becomes the current context.
     */
    @Override
    protected void onRestart() {
        isFinished = false;

        audioStopped = true;
        Constants.mContext = this;
        Constants.isStop = false;
        // isOnRestart is cleared when the preview surface is next created.
        isOnRestart = true;
        super.onRestart();
    }

    /**
     * Marks the thread read and opens a spell session. It watches the layout to judge the
     * keyboard, and finishes when the group was deleted or the app is not active.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // Temporary external folders are deleted on every resume.
        Constants.deleteTempExtDir();
        // The highest stored id is reported as read, so opening the thread clears its unread
        // state.
        if (isSpecialNotice) {
            NoticeDao noticeDao = new NoticeDao();
            long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
            NoticeSender.setMessageReadState(Long.parseLong(groupId), 2, max_noticeId);
        } else {
            NoticeDao noticeDao = new NoticeDao();
            long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
            NoticeSender.setMessageReadState(Long.parseLong(groupId), 1, max_noticeId);
        }
        try {
            // Failure to open a spell session is ignored. onPause closes the session only when one
            // exists.
            TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            spellSession = tsm.newSpellCheckerSession(null, null, this, true);

        } catch (Exception ex) {

        }
        DebugLog.log("NoticeDebug", "InternalNoticeSendActivity onResume");

        try {
            // The listener is stored in layoutListener so that onPause can remove it.
            final View decorView = getWindow().getDecorView();
            decorView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            decorView.getWindowVisibleDisplayFrame(r);
                            // Example: in a 2000 px window, a visible frame of 1200 px gives 0.6
                            // and the keyboard counts as shown. 1900 px gives 0.95 and it counts
                            // as hidden.
                            int heightDiff = r.bottom - r.top;
                            // A visible frame above 80% of the window height means the soft keyboard is hidden
                            if (((double) heightDiff / decorView.getHeight()) > 0.80) {
                                softInputShown = true;
                            } else {
                                softInputShown = false;
                            }
                            Logger.log("NoticeDebug", "isHidden=" + softInputShown);
                        }
                    });
        } catch (Exception ex) {
        }

        // The cached reload runs only when isCanceled is false.
        if (!isCanceled) {
            isCanceled = false;
            reloadCachedNotices();
        }
        if (noticeAdapter != null) {
            noticeAdapter.notifyDataSetChanged();
        }
        // Storage folders are created on every resume.
        createStorageDirs();
        isFinished = false;
        isBackPressed = false;
        JniRequestSender.sharedText = "InternalNoticeActiviy";
        Constants.mContext = this;

        // A pending kick-off is passed to the kick-off handler.
        if (JNIMsgProxy.isKicked) {
            if (BackgroundViewModel.kickOffHandler != null)
                BackgroundViewModel.kickOffHandler.sendEmptyMessage(0);
        }

        // dialogHandler gets code 16 one second after resume.
        if (BackgroundViewModel.dialogHandler != null) {
            BackgroundViewModel.dialogHandler.sendEmptyMessageDelayed(16, 1000);
        }
        audioStopped = true;
        Constants.isStop = false;
        // A group listed in NoticeCleanupTask.deletedIds closes the screen.
        if (NoticeCleanupTask.deletedIds.get("" + groupId) != null) {
            allMembers = new ArrayList();
            finish();
        }
        super.onResume();
        // An inactive app also closes the screen, after super.onResume has run.
        if (!Constants.isActive) {
            finish();
        }

        // NoticeSender.messageHandler gets code 5, and the background unread count starts again
        // from 0.
        if (NoticeSender.messageHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            NoticeSender.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Reports the thread read, stops playback, clears the unread keys and sets isFinished. When
     * another screen has taken over, the recorder is stopped too.
     */
    @Override
    protected void onStop() {
        try {
            // An empty id from onBackPressed skips the read report.
            if (groupId != null && !groupId.equals("")) {
                if (isSpecialNotice) {
                    NoticeDao noticeDao = new NoticeDao();
                    long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
                    NoticeSender.setMessageReadState(Long.parseLong(groupId), 2, max_noticeId);
                } else {
                    NoticeDao noticeDao = new NoticeDao();
                    long max_noticeId = noticeDao.getMaxNoticeId(groupId, isSpecialNotice);
                    NoticeSender.setMessageReadState(Long.parseLong(groupId), 1, max_noticeId);
                }
            }
        } catch (Exception ex) {

        }
        // Only when another screen is now current does a showing recording dialog close and the
        // recorder stop.
        if (Constants.mContext != null) {
            if (!(Constants.mContext instanceof InternalNoticeSendActivity)) {
                AudioPlayerService.currentPath = "";
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                stopService(serviceIntent);

                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                    if (fileUploader != null) {
                        fileUploader.stopAndEncrypt();
                        fileUploader = null;
                    }
                }

            }
        }

        // Same unread keys as onBackPressed.
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("new_notice_count" + Constants.account, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (isSpecialNotice) {
            editor.remove("special_" + groupId);
            editor.remove("syn_unread_count_special_" + groupId);
        } else {
            editor.remove(groupId + "");
            editor.remove("syn_unread_count_" + groupId);
        }

        editor.commit();
        // Constants.isStop is set only while audioStopped is true, so not while a capture or
        // viewer screen opened from here is in front.
        if (audioStopped) {
            Constants.isStop = true;
        }
        AudioPlayerService.currentPath = "";
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
        stopService(serviceIntent);
        // noticeAdapter is used without a null check here. initViews2 creates it in onCreate,
        // before any stop.
        noticeAdapter.notifyDataSetChanged();

        // The more panel is closed when the screen stops.
        if (chatMoreShown) {
            chatMoreLayout.setVisibility(View.GONE);
            chatMoreShown = false;
        }

        // isFinished blocks playback from atHintHandler code 2 until the screen returns.
        isFinished = true;
        super.onStop();
    }

    /**
     * Any touch that reaches the screen itself closes the choice panels. The event is then handled
     * as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (extraViewA != null) {
            extraViewA.setVisibility(View.GONE);
        }
        if (emojiView != null) {
            emojiView.setVisibility(View.GONE);
        }
        if (extraView != null) {
            extraView.setVisibility(View.GONE);
        }
        // bottomFrameLayout must exist, which initViews2 ensures.
        bottomFrameLayout.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }


    public void noOp() {

    }

    /**
     * mkdirs also creates missing parents, so creating groupRecordDir first also creates notice/record/, and
     * the later recordDir check finds it present. Failures are swallowed and leave later
     * directories uncreated.
     */
    public void createStorageDirs() {
        try {
            Logger.log("NoticeDebug", "makDir1");
            // Each path sits under the app folder in Constants.getSDPath(), nested as
            // account/organization/account.
            File file_log = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Logger.log("NoticeDebug", "makDir2");
            File rosterXmlDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/roster");
            File mapDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/map/");
            File mapXmlDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/map");
            File recordDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/record/");
            File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/");
            File absenceFile2 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/absence/");
            File sponsorImageFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/sponsor_image/");
            File groupMemberXMLFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/group_members/");

            // The record folder of the current group. It is created even when groupId is empty, in
            // which case it is the record folder itself.
            File groupRecordDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/record/" + groupId);
            if (!groupRecordDir.exists()) {
                groupRecordDir.mkdirs();
            }

            if (!absenceFile2.exists()) {
                absenceFile2.mkdirs();
            }
            if (!sponsorImageFile.exists()) {
                sponsorImageFile.mkdirs();
            }
            if (!groupMemberXMLFile.exists()) {
                groupMemberXMLFile.mkdirs();
            }
            if (!file_log.exists()) {
                file_log.mkdirs();
            }
            if (!rosterXmlDir.exists()) {
                rosterXmlDir.mkdirs();
            }
            if (!mapDir.exists()) {
                mapDir.mkdirs();
            }
            if (!mapXmlDir.exists()) {
                mapXmlDir.mkdirs();
            }
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }

            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Measures the trimmed caption, refuses it above 100 bytes, then opens the picture panel.
     */
    public void checkAndShowPicOptions() {
        String content = "" + contentEdit.getText().toString();

        if (content == null) {
            content = "";
        }

        int number = 0;

        // Text of spaces only counts as 0 bytes.
        if (content != null && !content.trim().equals("")) {
            number = content.trim().getBytes().length;
        }

        if (number > 100) {
            Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
            return;
        }

        showPicOptions(getString(R.string.ORGNOTICE_emergency_str217),
                getString(R.string.ORGNOTICE_emergency_str220),
                getString(R.string.cancle));
    }

    /**
     * Reloads the members on a worker thread unless a load is marked running. Unlike initViews2,
     * it compares the stored version with the group record's update time, and it empties
     * allMembers before filling it. It tells the member picker with code 6 when done.
     */
    public void loadGroupMembers() {
        // A load already running makes this call return.
        if (hasAttachment) {
            return;
        }
        hasAttachment = true;
        // The members XML lives in the account's xml/group_members folder, named "<group>.xml".
        final File file = new File(Constants.getSDPath() + "/JalsaTec/"
                + Constants.account + "/organization/" + Constants.account
                + "/xml/group_members/" + groupId + ".xml");

        new Thread() {
            public void run() {
                EmergencyXmlManager exm2 = new EmergencyXmlManager();
                Logger.log("NoticeDebug", "file.exists=" + file.exists() + "fileName=" + file.getName() + "url=" + attachment.getUrl() + "time=" + attachment.getUpdateTime());
                // The list is replaced with an empty one at the start and filled as the members
                // are read.
                allMembers = new ArrayList();
                GroupMemberDao2 groupMemberDao2 = new GroupMemberDao2();
                String lastAsTime = groupMemberDao2.getVersion(Constants.account, groupId);
                // Cached members are current when the stored time matches; otherwise fetch and parse the member XML again
                if (lastAsTime != null && lastAsTime.equals("" + attachment.getUpdateTime())) {
                    try {
                        List<ProfileInfo> groupMemberList = groupMemberDao2.getMembers(
                                Constants.account, InternalNoticeSendActivity.groupId);
                        allMembers.addAll(groupMemberList);
                    } catch (Exception ex) {

                    }
                } else {
                    try {
                        // The update time is narrowed to int for the download call.
                        exm2.downloadNoticeMembersXml(attachment.getUrl(), 1, Integer.parseInt(groupId), (int) attachment.getUpdateTime());
                        exm2.readAdminUsersXml(groupId, attachment.getUpdateTime() + "", file);
                        List<ProfileInfo> groupMemberList = groupMemberDao2.getMembers(
                                Constants.account, InternalNoticeSendActivity.groupId);
                        allMembers.addAll(groupMemberList);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The running mark is cleared whether or not the load succeeded.
                hasAttachment = false;
                if (Constants.mContext != null && Constants.mContext instanceof ChooseOrgGroupChatMembersActivity) {
                    if (ChooseOrgGroupChatMembersActivity.updateHandler != null) {
                        ChooseOrgGroupChatMembersActivity.updateHandler.sendEmptyMessage(6);
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * Measures the caption untrimmed, refuses it above 100 bytes, then opens RecordVideoActivity
     * under request 102. onActivityResult sends its RESULT_OK path as video.
     */
    public void startRecordVideo() {

        try {
            String content = "";
            content += contentEdit.getText().toString();

            // The untrimmed text is measured, so trailing spaces count here.
            int number = 0;
            if (content != null) {
                number = content.getBytes().length;
            }

            if (number > 100) {
                Toast.makeText(InternalNoticeSendActivity.this, R.string.ORGNOTICE_emergency_str160, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception ex) {

        }

        // Cancels task -1025 and stops vibration before recording, as the other capture paths do.
        TaskHandler.cancelTask(-1025);
        if (VibrateManager.isVibrating) {
            if (NoticeGroupsActivity.noticeHandler != null) {
                NoticeGroupsActivity.noticeHandler.sendEmptyMessage(15);
            }
        }
        Intent intent = new Intent();
        Bundle sendion_info = new Bundle();
        sendion_info.putString("groupId", groupId);
        intent.putExtra("isSpecialNotice", isSpecialNotice);
        intent.putExtra("isOrgGroup", true);
        audioStopped = false;
        intent.setClass(InternalNoticeSendActivity.this,
                RecordVideoActivity.class);
        intent.putExtra("groupId", groupId + "");
        // Request 102 is the one the shared tail turns into sendType 2.
        startActivityForResult(intent, 102);
    }

    /**
     * Reloads the stored rows into the list for gid and kind (1 ordinary, 2 special), but only
     * when they match the open thread's group record and kind. Replies for other groups change
     * nothing.
     */
    public void refreshNotices(final long gid, final int isSpecial) {

        boolean isSpecialNotice2 = false;

        // Any other kind value counts as ordinary.
        if (isSpecial == 1) {
            isSpecialNotice2 = false;
        } else if (isSpecial == 2) {
            isSpecialNotice2 = true;
        }

        // The group record's getGroupId must equal gid, so replies for a group the user has left
        // are ignored.
        if (attachment != null && attachment.getGroupId() == gid && isSpecialNotice2 == isSpecialNotice) {
            new AsyncTask<Void, Void, Void>() {

                List<IncidentInfo> newMsgArray = new ArrayList<IncidentInfo>();
                int oldCount = 0;
                boolean isCanUpate = true;

                @Override
                protected Void doInBackground(Void... params) {
                    NoticeDao noticeDao = new NoticeDao();
                    Logger.log("NoticeDebug", "setOnRefreshListener doInBackground");

                    if (isCanUpate) {
                        // During a pull, the list grows by 20: 35 rows lead to a request for 55.
                        // Otherwise max(35, 20) keeps 35, and an empty list asks for 20.
                        if (noticeListView != null && noticeListView.isRefreshing()) {
                            newMsgArray = noticeDao.getNoticeByCount(
                                    gid + "", noticeListView.getCount() + 20,
                                    isSpecialNotice, duration);
                        } else {
                            // Otherwise the rows listed are read again, at least a first page of
                            // 20, so the notices downloaded into an empty thread are listed.
                            newMsgArray = noticeDao.getNoticeByCount(
                                    gid + "", Math.max(noticeListView.getCount(), 20),
                                    isSpecialNotice, duration);
                        }

                        if (noticeAdapter != null) {
                            oldCount = noticeAdapter.getCount();
                        }
                        // noticeCount records how many rows came back.
                        noticeCount = newMsgArray.size();
                    }


                    // Offline, the task waits two seconds before onPostExecute.
                    if (Constants.isOffline) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (isCanUpate) {
                        if (newMsgArray != null) {
                            // The list is replaced on the UI thread in onPostExecute.
                            notices.clear();
                            try {
                                if (newMsgArray.size() > 0) {
                                    // This branch takes getSendTime of the first row, while the
                                    // other loads take getTimestamp.
                                    minNoticeSenderTime = newMsgArray.get(0).getSendTime();
                                    Logger.log("NoticeDebug", "minNoticeSenderTime2=" + minNoticeSenderTime);
                                }
                            } catch (Exception ex) {

                            }

                            notices.addAll(newMsgArray);
                        }

                        Logger.log("NoticeDebug", "setOnRefreshListener onPostExecute oldCount=" + oldCount);
                        noticeAdapter.notifyDataSetChanged();
                        noticeListView.onRefreshComplete();
                        // Task -1038 starts again after each redraw.
                        TaskHandler.startTask(-1038);

                        if (newMsgArray.size() > 0) {
                            // Keeps the view near where it was: 55 rows loaded over 35 selects row
                            // 19.
                            if ((newMsgArray.size() - oldCount - 1) >= 0) {
                                noticeListView.setSelection(newMsgArray.size() - oldCount - 1);
                            }
                        }
                    } else {
                        if (noticeListView != null) {
                            noticeListView.onRefreshComplete();
                            TaskHandler.startTask(-1038);
                        }
                    }
                    super.onPostExecute(result);
                }

            }.execute();
        }
    }

    /**
     * Replaces the list with the stored rows from minNoticeSenderTime onward. An error in the
     * query leaves the list as it was.
     */
    public void reloadCachedNotices() {
        try {
            Logger.log("NoticeDebug", "minNoticeSenderTime=" + minNoticeSenderTime);
            NoticeDao noticeDao = new NoticeDao();
            // The group id and the time are passed as text to the query.
            List<IncidentInfo> cacheNoticeList = noticeDao.queryNoticesSince(groupId + "", minNoticeSenderTime + "",
                    isSpecialNotice);
            notices.clear();
            notices.addAll(cacheNoticeList);
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {

        }
    }

	/**
	 * Sends an existing text notice again, under its id. The text is trimmed and must be 1 to 200
	 * bytes. A special notice needs its group record in specialGroups, or nothing is sent. With
	 * role 1, the stored receiver ids go along. The notice then gets level 2 and the new sequence,
	 * is saved, and replaces its row.
	 */
	public void resendTextNotice(IncidentInfo notice) {
		String contentString = notice.getRemark();
		if (contentString == null) {
			contentString = "";
		} else {
			contentString = contentString.trim();
		}
		Logger.log("tomwalker", "contentString=" + contentString);
		int contentLen = 0;
		// Empty text after trimming shows ORGNOTICE_emergency_str156 and nothing is sent.
		if (contentString != null && !contentString.trim().equals("")) {
			contentLen = contentString.trim().getBytes().length;
		}
		if (contentLen > 200) {// 内容最多200字节
			Toast.makeText(
					InternalNoticeSendActivity.this,
					R.string.ORGNOTICE_emergency_str155,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (contentLen == 0) {
			Toast.makeText(InternalNoticeSendActivity.this,
					R.string.ORGNOTICE_emergency_str156, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		try {

			// Same ordinary packet layout as sendNotice: length, text, int 1, wrapped group data,
			// int 0.
			byte[] fileData = attachment.getData();
			byte[] fileLenBytes = ByteUtil.int2byte(fileData.length);
			byte[] vFileLenData = new byte[fileLenBytes.length
					+ fileData.length];

			System.arraycopy(fileLenBytes, 0, vFileLenData, 0,
					fileLenBytes.length);
			System.arraycopy(fileData, 0, vFileLenData, fileLenBytes.length,
					fileData.length);

			byte[] sendData = new byte[4 + contentLen + 4 + vFileLenData.length
					+ 4];
			byte[] contentLenBytes = ByteUtil.int2byte(contentLen);
			System.arraycopy(contentLenBytes, 0, sendData, 0, 4);

			System.arraycopy(contentString.trim().getBytes(), 0, sendData, 4,
					contentLen);// 公告内容

			byte[] attachTypeBytes = ByteUtil.int2byte(1);
			System.arraycopy(attachTypeBytes, 0, sendData, 4 + contentLen,
					4);

			System.arraycopy(vFileLenData, 0, sendData, 4 + contentLen + 4,
					vFileLenData.length);

			byte[] parentReplyIdBytes = ByteUtil.int2byte(0);
			System.arraycopy(parentReplyIdBytes, 0, sendData, 4 + contentLen
					+ 4 + vFileLenData.length, parentReplyIdBytes.length);

			JniRequestSender.sharedText = "InternalNoticeActiviy";

			// The notice is re-stamped as sent by this user, now, as a text notice.
			notice.setDescription("" + BusinessLoginActivity.lastTime);
			notice.setRemark(contentString);
			notice.setTimestamp(System.currentTimeMillis() / 1000);
			notice.setReportCount(4);
			notice.setUploaded(true);
			DebugLogger.log(
					"tomwalker",
					"resendTextNotice isSpecialNotice="
							+ notice.isDeleted());
			// The deleted flag holds the thread kind of the stored notice, not of the screen.
			if (notice.isDeleted()) {
				List<byte[]> members = new ArrayList<byte[]>();
				MediaMessage parentMsg = BackgroundViewModel.specialGroups
						.get(notice.getUpdateTime() + "");
				// The notice's updateTime holds its group id, which is used to find the group
				// record. Without the record the method returns, and the notice stays as it was in
				// the list.
				if (parentMsg == null) {
					return;
				}
				Logger.log("tomwalker", "groupType=" + groupType);
				// Only role 1 sends receivers. The 8-byte ids stored in the thumbnail are decoded
				// back into targetIds first.
				if (parentMsg.getProgress() == 1) {
					byte[] team = notice.getThumbnail();
					if (notice.isDeleted() && team != null) {
						int num = team.length / 8;
						List<Long> ids = new ArrayList<Long>();
						for (int i = 0; i < num; i++) {
							byte[] data = new byte[8];
							System.arraycopy(team, i * 8, data, 0, 8);
							long id = ByteUtil.byteToLong(data);
							ids.add(id);
						}
						notice.setTargetIds(ids);
					}
					// A notice without receivers sends an empty list with revType 0.
					List<Long> revs = notice.getTargetIds();
					if (revs == null) {
						revs = new ArrayList<Long>();
					}
					List<byte[]> revId0 = new ArrayList<byte[]>();
					for (int i = 0; i < revs.size(); i++) {
						byte[] revId = ByteUtil.longToByte(revs.get(i));
						revId0.add(revId);
						members.add(revId);
					}
					Logger.log("tomwalker", "groupType revs.szie=" + revs.size());

					byte[] rids = new byte[revId0.size() * 8];
					for (int i = 0; i < revId0.size(); i++) {
						System.arraycopy(revId0.get(i), 0, rids, i * 8, 8);
					}
				}

				int revType = 0;
				if (members.size() == 0) {
					revType = 0;
				} else {
					revType = 1;
				}

				// One 8-byte slot is reserved for each receiver.
				byte[] mRevId = new byte[members.size() * 8];
				for (int i = 0; i < members.size(); i++) {
					System.arraycopy(members.get(i), 0, mRevId, i * 8, 4);
				}

				int revIdLen = members.size();
				byte[] revIdLenBytes = ByteUtil.int2byte(revIdLen);
				// 群组ID(4) + 内容长度(4) + 内容 + 群组类型(1) + 接收者类型(1) + 接收者数量(4) + 接收者ID(每个8)
				byte[] specialSendData = new byte[4
						+ 4
						+ contentLen
						+ 1
						+ 1
						+ 4
						+ revIdLen
						* 8];
				byte[] groupTypeBytes = new byte[] { (byte) groupType };
				byte[] revTypeBytes = new byte[] { (byte) revType };
				Logger.log("tomwalker",
						"contentLenBytes=" + ByteUtil.bytesToInt(contentLenBytes, 0)
								+ "groupId=" + groupId+"revType="
								+ revType+"grouptype="+groupType);
				// For 10 bytes of text and 3 receivers the packet is 4 + 4 + 10 + 1 + 1 + 4 + 24 =
				// 48 bytes.
				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0,
						specialSendData, 0, 4);
				System.arraycopy(contentLenBytes, 0, specialSendData, 4, 4);

				System.arraycopy(contentString.trim().getBytes(), 0,
						specialSendData, 8, contentLen);// 公告内容

				System.arraycopy(groupTypeBytes, 0, specialSendData, 8
						+ contentLen, 1);
				System.arraycopy(revTypeBytes, 0, specialSendData, 8
						+ contentLen + 1, 1);

				System.arraycopy(revIdLenBytes, 0, specialSendData, 8
						+ contentLen + 2, 4);
				System.arraycopy(mRevId, 0, specialSendData,
						8 + contentLen + 6, mRevId.length);

				Logger.log("tomwalker",
						"special_text_notice_send_req sendData.length="
								+ specialSendData.length);
				// The special request's sequence becomes status and the memberMap key, so the code
				// 5 reply finds the notice.
				int msgSeq = JniRequestSender.msgProxy
						.special_text_notice_send_req(specialSendData.length,
								specialSendData);
				notice.setStatus(msgSeq);
				memberMap.put(msgSeq + "", notice);
			} else {
				// Ordinary notices use the same request as a new text send.
				int msgSeq = JniRequestSender.msgProxy.notice_submit_req(
						sendData.length, sendData);
				notice.setStatus(msgSeq);
				memberMap.put(msgSeq + "", notice);
			}

			// The notice is saved with level 2 as an outstanding request, and the reply through
			// code 5 settles it.
			notice.setLevel(2);
			new NoticeDao().saveNotice(notice, notice.isDeleted());

			try {
				// The old row with the same id is removed so that the resent notice appears once,
				// at the end.
				for (int i = notices.size() - 1; i >= 0; i--) {
					if (notices.get(i).getLatitude() == notice.getLatitude()) {
						notices.remove(i);
						break;
					}
				}
			} catch (Exception e) {
			}
			// Scrolls to the resent row at the bottom.
			try {
				notices.add(notice);
				noticeAdapter.notifyDataSetChanged();
				noticeListView.setSelection(noticeAdapter.getCount());
			} catch (Exception e) {
				Logger.log("tomwalker", "sendBtn e=" + e.getMessage() + e.toString());
			}
		} catch (Exception e) {
			Logger.log("tomwalker", "sendBtn e=" + e.getMessage() + e.toString());
		}
	}

	/**
	 * Queues a file send through sendHandler code 3 with the current sendType and caption, unless
	 * the file is over 2 MB. Sets isFinished so atHintHandler playback stays blocked until
	 * onResume. Nothing is sent while sendHandler is null.
	 */
	public void sendFile(String path) {
		File sendFile = new File(path);
		// The limit is 2,097,152 bytes, so a 3 MB file shows ORGNOTICE_emergency_str227 and stops.
		// A missing file passes on to code 3.
		if (sendFile.exists() && sendFile.length() > 2 * 1024 * 1024) {
			MyMessageDialog.Builder tipDlg = new MyMessageDialog.Builder(this);
			tipDlg.setMessage(R.string.ORGNOTICE_emergency_str227);
			tipDlg.setCancelable(true);
			tipDlg.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			tipDlg.create().show();
			return;
		}

		if (sendHandler != null) {
			// isFinished is set before the send is queued, so a download that finishes meanwhile
			// does not start playback.
			isFinished = true;
			Message msg = new Message();
			msg.what = 3;
			Bundle data = new Bundle();
			data.putString("path", path);
			data.putByte("sendType", sendType);
			data.putString("info", contentEdit.getText().toString());
			msg.setData(data);
			if (sendHandler != null) {
				sendHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Spell-check callbacks from the session opened in onResume. Both ignore the results.
	 */
	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {
	}

	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
	}
}
