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

/**
 * Screen for composing internal notices with text, audio, picture and video attachments. Much of
 * its state is static and shared across instances.
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
    private static final int maxItems = 9;
    /**
     * Receives finished recordings as message 3. It is static and may be null, so each post checks
     * it first.
     */
    public static Handler sendHandler;
    public static Handler atHintHandler;
    public static long lastActionTime = 0;
    public static Map<String, String> drafts = new HashMap<>();
    public static String cachedText = "";
    public static int noticeCount = 0;
    public static Map<String, String> extraInfo = new HashMap<>();
    public static boolean softInputShown = false;
    public static String lastSource = "";
    public static int mediaCount = 0;
    public static int fileCount = 0;
    public static boolean downloading = false;
    public static String groupId = "";
    public static List<IncidentInfo> groupMembers = new ArrayList<>();
    public static List<ProfileInfo> allMembers = new ArrayList<>();
    public static boolean isSpecialNotice = false;
    public static int groupType = 0;
    public static String ownerAlias = "";
    public static String memberAlias = "";
    public static boolean hasAttachment = false;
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
    int currentMsgSeq = 0;
    int errorCount = 0;
    int pageIndex = 1;
    int inputType;
    int recordState;
    int unreadCount;
    int screenWidth;
    int uploadIndex;
    int atCount;
    int lastPosition;
    int retryCount;
    long duration;
    long recordDuration;
    long lastProgressTime;
    long lastUpdate;
    long lastClickTime2;
    long lastLoadTime;
    long lastClickTime;
    long minNoticeSenderTime;
    byte sendType;
    boolean audioStopped;
    boolean isCanceled;
    boolean hasMore;
    boolean isInputMode;
    boolean isLoaded;
    boolean isFinished;
    boolean isBackPressed;
    boolean isForeground;
    boolean[] checkedFlags;
    boolean isOnRestart;
    String errorText = "";
    String inputText = "";
    /**
     * Default path. recordAudio replaces it with a separate .mp4 path for each recording before
     * that recording can finish.
     */
    String recordFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
            + Constants.account + "/notice/record/temp.mpg";
    String draftText = "";
    String broadcastUrl = "";
    String[] menuItems;
    String[] menuLabels;
    Map<String, Long> fileSizes = new HashMap<>();
    List<IncidentInfo> notices = new ArrayList<>();
    List<ProfileInfo> attachments = new ArrayList<>();
    List<ProfileInfo> videoAttachments = new ArrayList<>();
    EditText contentEdit;
    Button backButton;
    Button sendButton;

    List<View> optionViews = new ArrayList<>();
    boolean chatMoreShown = false;
    CameraRecorder fileUploader;
    FrameLayout bottomFrameLayout;
    LinearLayout chatMoreLayout;
    ViewPager morePager;
    LinearLayout bottomLayout;
    LinearLayout layoutOne;
    View extraViewA;
    IncidentInfo currentNotice;
    MediaMessage attachment;
    View emojiView;
    View extraView;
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

    boolean isRecording;

    /**
     * Opens the audio recorder for a notice. It refuses when the typed text is over 100 bytes.
     * Otherwise it stops playback and prepares a path and folder for this recording. The finished
     * file goes to sendHandler.
     */
    private void recordAudio(String avoid, String grep, String ql) {
        // toggleSoftInput flips the keyboard's state, so a second toggle would bring the keyboard
        // back. The static flag allows only one toggle. It is shared by every instance and is
        // never cleared in these methods.
        if (!softInputShown) {
            softInputShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        Constants.isStop = false;

        try {
            String str = contentEdit.getText().toString() + "";
            // The limit counts bytes in the platform default charset, not characters. Under UTF-8,
            // 34 three-byte characters make 102 bytes and are rejected. Any exception in this
            // check is ignored and recording goes ahead.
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

        // Audio playback is stopped before recording starts. The 500 ms sleep that follows blocks
        // the calling thread for that long.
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
        // The pattern gives 17 digits: 4 for the year, 2 each for month, day, hour, minute and
        // second, and 3 for milliseconds. Recordings started in different milliseconds therefore
        // get different names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String timestamp = dateFormat.format(date);

        // Each recording gets its own file under a folder named by attachment.getSize(), so
        // attachment must be set before this runs. The file name is BusinessLoginActivity.lastTime
        // followed by the timestamp.
        recordFilePath = Constants.getSDPath() + "/JalsaTec/"
                + Constants.account + "/organization/" + Constants.account
                + "/notice/record/" + attachment.getSize() + "/"
                + BusinessLoginActivity.lastTime + timestamp + ".mp4";

        // The folder must exist before recordFinished renames the recording into it. mkdirs also
        // creates any missing parent folders.
        File audioDir = new File(Constants.getSDPath() + "/JalsaTec/"
                + Constants.account + "/organization/" + Constants.account
                + "/notice/record/" + attachment.getSize());
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        RecordAudioView recordAudioView = new RecordAudioView(audioRecordCancelView,
                audioRecordIconView, groupId + "", bottomFrameLayout, InternalNoticeSendActivity.this,
                audioRecordLayout, recordAudioLayout, cancelIcon,
                deleteAudioView, rippleBackground, recordHint,
                new RecordAudioView.RecordAudioListener() {
                    @Override
                    public void recordFinished(String fullPath) {
                        File sourceFile = new File(fullPath);
                        File targetFile = new File(recordFilePath);
                        // The recorder's file is moved to recordFilePath as read when recording
                        // finishes, so a later recordAudio call that reassigns the field also
                        // changes where an earlier recording lands.
                        sourceFile.renameTo(targetFile);

                        // Message 3 carries the path, sendType 1 and the text typed at that
                        // moment. It is posted after 1000 ms, and dropped if sendHandler is null
                        // at that moment.
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle data = new Bundle();
                        data.putString("path", recordFilePath);
                        data.putByte("sendType", (byte) 1);
                        data.putString("info", contentEdit.getText().toString());

                        msg.setData(data);
                        if (sendHandler != null) {
                            sendHandler.sendMessageDelayed(msg, 1000);
                        }
                    }
                });

        recordAudioView.showAudioRecord();

    }

    /**
     * Shows one OK dialog for a checkFileSize result. A flag other than the three handled here
     * sets no message, so the dialog shows only its title.
     */
    private void showFileCheckError(byte flag) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                InternalNoticeSendActivity.this);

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
     * Shows the picture choices. Row 1 opens ChooseFileActivity with chooseType 2 and request code
     * 0, row 2 opens TakePicActivity with request code 1, and row 3 only closes the panel. A null
     * label hides its row. Nothing here makes a hidden row visible again, so it stays hidden on
     * later calls even when a label is given.
     */
    private void showPicOptions(String str1, String str2, String str3) {
        if (!softInputShown) {
            softInputShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The panel is looked up once and cached for later calls.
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

        if (str1 != null) {
            text1.setText(str1);
        } else {
            lay1.setVisibility(View.GONE);
        }
        if (str2 != null) {
            text2.setText(str2);
        } else {
            lay2.setVisibility(View.GONE);
        }
        if (str3 != null) {
            text3.setText(str3);
        } else {
            lay3.setVisibility(View.GONE);
        }
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraViewA.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
                if (optionDialog != null && optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
                // Picture picks set sendType 3; video picks in showVideoOptions set 2.
                sendType = 3;

                Intent picIntent = new Intent(Intent.ACTION_PICK, null);
                picIntent.setClass(InternalNoticeSendActivity.this,
                        ChooseFileActivity.class);
                picIntent.putExtra("chooseType", 2);
                InternalNoticeSendActivity.this.startActivityForResult(picIntent, 0);
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraViewA.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
                try {
                    // Same 100-byte text limit as recordAudio. Over the limit the panel closes but
                    // the camera does not open.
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

                // Before the camera opens, task -1025 is removed. While VibrateManager reports
                // vibration, message 15 also goes to NoticeGroupsActivity's handler, if that
                // handler exists.
                TaskHandler.removeTask(-1025);
                if (VibrateManager.isVibrating) {
                    if (NoticeGroupsActivity.noticeHandler != null) {
                        NoticeGroupsActivity.noticeHandler
                                .sendEmptyMessage(15);
                    }
                }

                Intent intent = new Intent();

                intent.putExtra("isSpecialNotice", isSpecialNotice);
                intent.putExtra("isOrgGroup", true);
                intent.putExtra("groupId", groupId);
                intent.setClass(InternalNoticeSendActivity.this,
                        TakePicActivity.class);
                InternalNoticeSendActivity.this.startActivityForResult(intent,
                        1);

            }
        });

        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraViewA.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Video version of showPicOptions. Row 1 opens ChooseFileActivity with chooseType 1 and sets
     * sendType 2, and row 2 opens RecordVideoActivity. They use the same request codes as the
     * picture rows.
     */
    private void showVideoOptions(String str1, String str2, String str3) {
        if (!softInputShown) {
            softInputShown = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Looked up once and cached, as in showPicOptions.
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

        if (str1 != null) {
            text1.setText(str1);
        } else {
            lay1.setVisibility(View.GONE);
        }
        if (str2 != null) {
            text2.setText(str2);
        } else {
            lay2.setVisibility(View.GONE);
        }
        if (str3 != null) {
            text3.setText(str3);
        } else {
            lay3.setVisibility(View.GONE);
        }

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
                videoIntent.putExtra("chooseType", 1);
                InternalNoticeSendActivity.this.startActivityForResult(
                        videoIntent, 0);
            }
        });
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extraView.setVisibility(View.GONE);
                bottomFrameLayout.setVisibility(View.GONE);

                try {
                    // Same 100-byte text limit as recordAudio. Over the limit the recorder does
                    // not open.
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
                // Same preparation as the picture camera path before the recorder opens.
                TaskHandler.removeTask(-1025);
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
     * Swaps in anim_chat_audio and starts it. The drawable must be an AnimationDrawable or the
     * cast throws. The reference kept in audioAnim replaces any earlier one. A null view is
     * ignored.
     */
    private void startAudioAnim(ImageView view) {
        if (view != null) {
            view.setImageResource(R.drawable.anim_chat_audio);
            audioAnim = (AnimationDrawable) view.getDrawable();
            audioAnim.start();
        }
    }

    /**
     * Static entry points that let other classes call these private methods on a given activity.
     */
    static void invokeSendStep(InternalNoticeSendActivity activity) {
        activity.initMorePanel();
    }

    static void animateAudioIcon(InternalNoticeSendActivity activity, ImageView image) {
        activity.startAudioAnim(image);
    }

    /**
     * Returns FLAG_CHECK_FILESIZE_EMPTY for a zero-length file and FLAG_CHECK_FILESIZE_BIG above
     * 8388608 bytes (8 × 1024 × 1024). Any other existing file gives FLAG_CHECK_FILESIZE_FIX, and
     * a missing file gives 0. The initial flag value is always overwritten.
     */
    private byte checkFileSize(String path) {
        byte flag = Constants.FLAG_CHECK_FILESIZE_NOEXITS;
        File file = new File(path);
        if (file.exists()) {
            long length = file.length();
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
                flag = Constants.FLAG_CHECK_FILESIZE_FIX;
            }
        } else {
            flag = 0;
        }
        return flag;
    }

}
