/*
 * Drives an OLED message display from hardware key broadcasts and from the option ids that the
 * display's menu broadcasts carry: knob keys scroll or act on the screen, and onReceive parses the
 * JSON flags that the show and scroll methods below put into the "id" of each screen they draw.
 * Two navigation tracks share static state. The unread track walks DeviceInfo.sentAlerts through
 * currentUnReadMessage and unReadShowPosition, and the history track walks
 * DeviceInfo.pendingAlerts through currentHistoryPosition; each track has its own menu list and
 * position. Audio messages play through one shared MediaPlayer, are downloaded into files/RevAudio
 * when missing, and are replayed two seconds after they finish while DeviceInfo.lastUpdateTime
 * still holds their id. Check-in messages add an option list the knob can scroll, and choosing an
 * option stores it, reports it and shows submitting, success or failure screens.
 */
package com.jalsatec.oleddisplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.jalsatec.alarm.MainActivity;
import com.jalsatec.alarm.application.AppBootstrap;
import com.jalsatec.alarm.db.JalsaTecConfirmMsgDao;
import com.jalsatec.alarm.db.JalsaTecMsgDao;
import com.jalsatec.alarm.timer.task.TaskScheduler;
import com.jalsatec.alarm.utils.DateFormatter;
import com.jalsatec.alarm.utils.DeviceIdUtil;
import com.jalsatec.alarm.utils.DeviceInfo;
import com.jalsatec.alarm.utils.RetrofitUtils;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.application.MyApplication;
import com.zallania.sipjni.JniRequestSender;

import model.AlertMessage;
import logging.DebugLog;
import logging.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles rotary knob keys, OLED menu selections and PTT configuration broadcasts.
 */
public class RotaryKnobEventReceiver extends BroadcastReceiver {

    /**
     * Prefix of SETTINGS_MENU_ACTION, so that action reads as this package name followed by
     * "_SETTINGS_MENU_OPERATION".
     */
    public static final String PACKAGE_NAME = "com.jalsatec.alarm";
    /**
     * History message whose menu was last opened by showMessageMenus. scrollMessageMenus scrolls
     * the history menu only while this is non-null, and showNoMoreMessage and
     * showCurrentCheckInReportOption read its id, type and content.
     */
    public static AlertMessage checkInMessage;
    private static final String TAG = "RotaryKnobEventReceiver";
    /**
     * Knob key broadcast; its Intent.EXTRA_KEY_EVENT carries the KeyEvent whose key code onReceive
     * switches on.
     */
    private static final String ROTARY_KNOB_ACTION = "com.br.intent.action.ROTARY_KNOB";
    private static final String SIYATA_ROTARY_KNOB_ACTION = "com.siyata.intent.action.ROTARY_KNOB"; // action-name for ROTARY KNOB corresponding to Siyata Radios.
    /**
     * Carries EXTRA_ACTIVATION_CODE, which is passed to the display controller's onActivation2
     * when it is non-empty.
     */
    private static final String PTT_CONFIGURATION_ACTION = "com.mcx.intent.action.PTT_CONFIGURATION_INFO";
    /**
     * Sent when an entry of the device options the display was given is chosen; onReceive hands
     * its option id and key to onMenuAction.
     */
    private static final String PTT_LED_OPTIONS_ACTION = "com.mcx.intent.action.PTT_LED_OPTIONS_INFO";
    private static final String ACTIVATION_CODE_EXTRA = "EXTRA_ACTIVATION_CODE";
    private static final String KEY_EXTRA = "msi.intent.extra.key";
    /**
     * OPTION_ID_EXTRA and MENU_OPTION_ID_EXTRA hold the same string, so extraOptionsId and
     * menu_item_id in onReceive are read from the same extra.
     */
    private static final String OPTION_ID_EXTRA = "msi.intent.extra.option.id";
    /**
     * Same string as MENU_KEY_INFO_EXTRA; onReceive reads this one only for logging.
     */
    private static final String KEY_INFO_EXTRA = "msi.intent.extra.key.info";
    public static final String SETTINGS_MENU_ACTION = PACKAGE_NAME+"_SETTINGS_MENU_OPERATION"; // action-name for Settings Menu Operation.
    private static final String MENU_OPTION_ID_EXTRA = "msi.intent.extra.option.id";
    private static final String MENU_KEY_INFO_EXTRA = "msi.intent.extra.key.info";

    /**
     * Time of the last accepted power-key press, in milliseconds. It is updated only when a press
     * is not dropped by the 20 ms rule, so a burst of presses closer than 20 ms counts as one.
     */
    private static long lastRotaryClickTime = 0;

    /**
     * Entries of the menu shown for the current unread message, filled by showUnReadMessageMenus
     * and cleared whenever the unread track leaves its menu. A non-empty list together with a
     * non-null currentUnReadMessage makes the knob scroll this menu.
     */
    public static List<String> unReadMessageMenus = new ArrayList<>();
    /**
     * Index into unReadMessageMenus of the entry on screen, wrapped by scrollMessageMenus.
     */
    public static int unReadMenuPosition = 0;
    /**
     * Index into DeviceInfo.pendingAlerts of the history message on screen. It is drawn as
     * "[n+1]", and the Next and Prev menu entries keep it within 0 and size-1.
     */
    public static int currentHistoryPosition = 0;

    /**
     * Ordinal drawn as "[n+1]" before an unread message. It is not an index: Next removes the
     * current message from the head of DeviceInfo.sentAlerts and then increments this, so it
     * counts how many messages were stepped past.
     */
    public static int unReadShowPosition = 0;

    /**
     * Options of the check-in being answered. While this and currentUnReadMessage are both
     * non-null, F4 and F5 scroll these options instead of a menu; setting it to null returns the
     * knob to menu scrolling.
     */
    public static JSONArray checkInOptionList = null;
    /**
     * Index into checkInOptionList; reset to 0 after a report is sent but not when a new list is
     * loaded.
     */
    public static int checkInOptionPosition = 0;
    /**
     * Id of the check-in whose report is in flight, or 0. showCheckInSuccess and showCheckInFailed
     * draw nothing while it is 0.
     */
    public static long pendingCheckInId = 0;

    /**
     * Entries of the history message menu, filled by showMessageMenus.
     */
    public static List<String> messageMenus = new ArrayList<>();
    /**
     * Index into messageMenus, wrapped by scrollMessageMenus.
     */
    public static int messageMenuPosition = 0;

    /**
     * Unread message on screen. It stays set after Next removes it from DeviceInfo.sentAlerts
     * until a later message replaces it or Exit or an empty list clears it.
     */
    public static AlertMessage currentUnReadMessage;

    /**
     * URLs with a download in progress. playMessageAudio and showHistoryOnScreen both check and
     * add to this one list, so a URL is never fetched twice at the same time; entries are removed
     * on success or failure.
     */
    public static List<String> downloadingAudioUrls = new ArrayList<>();

    /**
     * Option id of the last settings-menu broadcast; an empty string means a plain refresh,
     * anything else is parsed as JSON flags.
     */
    private String extraOptionsId = null;

    public static final String SELECT_KEY = "SELECT";
    private String selectKeyName = SELECT_KEY;
    /**
     * Kept on the instance, so an intent without the extra reuses a code from an earlier intent
     * delivered to the same receiver object.
     */
    private String activationCode = null;

    public static final String PREV_CHANNEL_ACTION = "android.intent.action.CHANNEL.prev";
    public static final String NEXT_CHANNEL_ACTION = "android.intent.action.CHANNEL.next";

    /**
     * Single player shared by every playback path; a new playback releases the previous instance
     * first when the file is already on disk.
     */
    static MediaPlayer mediaPlayer;

    /**
     * Starts or resumes playback of a message's audio. It marks messageId as the one meant to be
     * playing through DeviceInfo.lastUpdateTime, applies the volume policy, finds the message in
     * pendingAlerts or sentAlerts, and plays its file from files/RevAudio. When the file is
     * missing it downloads it from url and plays it only if the same id is still marked when the
     * download ends. After each finish it waits two seconds and calls itself again if that id is
     * still marked and is still the message on screen.
     */
    public static void playMessageAudio(String url,long messageId){
        DebugLog.log("RotaryKnobEventReceiver","playMessageAudio playingAudioId="+ DeviceInfo.lastUpdateTime +" url="+url+" messageId="+messageId);
        // Set before anything else, so the completion and download callbacks can tell whether this
        // message is still the one to play; stopPlayMessageAudio and the error listener reset it
        // to 0.
        DeviceInfo.lastUpdateTime = messageId;
        // sosVolumeType selects the volume policy. 1 raises the music stream to its maximum, 2
        // leaves it as set and only logs it, and 3 sets it to sosVolumeLevel of the maximum. Any
        // other value leaves the volume untouched.
        if (DeviceInfo.sosVolumeType == 1){
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // 设置媒体音量
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Only raises the level. A stream already at its maximum is left alone, and nothing
            // here lowers it.
            if (volume < maxVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }else  if (DeviceInfo.sosVolumeType == 2){
            //Sys Volume
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // Only read for the log; this policy keeps whatever level the user set.
            int sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            DebugLog.log("RotaryKnobEventReceiver","sysVolume="+sysVolume);
        }else if (DeviceInfo.sosVolumeType == 3){
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            // 设置媒体音量
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Math.round returns a long; it is kept as a double here and cast back to int.
            // Example: maxVolume 15 and sosVolumeLevel 0.5 give 7.5, rounded to 8. The stream is
            // written only when the current level differs.
            double targetVolume = Math.round(maxVolume*DeviceInfo.sosVolumeLevel);
            DebugLog.log("RotaryKnobEventReceiver","maxVolume="+maxVolume+" volume="+targetVolume);
            if (volume != (int)targetVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)targetVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }

        // Looks in the history list first and then in the unread list. Within a list the last
        // match wins, and an id found in neither leaves this null, which ends the method at the
        // check below.
        AlertMessage messageEntity = null;
        if (DeviceInfo.pendingAlerts.size() > 0) {
            for (int i = 0; i < DeviceInfo.pendingAlerts.size(); i++) {
                AlertMessage message = DeviceInfo.pendingAlerts.get(i);
                if (message.getMessageId() == messageId) messageEntity = message;
            }
        }
        if (messageEntity == null && DeviceInfo.sentAlerts.size()>0){
            for (int i = 0; i < DeviceInfo.sentAlerts.size(); i++) {
                AlertMessage message = DeviceInfo.sentAlerts.get(i);
                if (message.getMessageId() == messageId) messageEntity = message;
            }
        }

        // The loop keeps the fileName of the last entry of the "content" array, so a message with
        // several entries plays its last file; an empty array leaves the name empty.
        String downFileName = "";
        try {
            if (messageEntity!=null){
                // A parse failure is caught below and leaves downFileName as it was, while
                // messageEntity stays set, so the method still goes on with that name.
                JSONArray arrayCa = new JSONObject(messageEntity.getContent()).getJSONArray("content");
                for (int j = 0;j<arrayCa.length();j++){
                    JSONObject obj = arrayCa.getJSONObject(j);
                    downFileName = obj.getString("fileName");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Checked after the parse so a message found in neither list ends here, before any file or
        // download work.
        if (messageEntity == null) return;
        // 播放声音
        File file = new File(MyApplication.getInstance().getFilesDir() + "/RevAudio/" + messageEntity.getMessageId()+"_"+audioFileName(downFileName));
        // The file name is "<messageId>_<last path segment of fileName>", which keeps files of
        // different messages apart even when they share a name.
        DebugLog.log("RotaryKnobEventReceiver","audio file="+file.getName()+" "+file.exists());
        if (file.exists()){
            try {
                // Releases the previous player first so only one clip plays at a time and its
                // native resources are freed.
                if (mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // MediaPlayer.create prepares the player synchronously from the local file before
            // start is called below.
            mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.fromFile(file));
            // On finish the player is released, then a short thread decides whether to loop the
            // clip.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    DebugLog.log("RotaryKnobEventReceiver","playMessageAudio finished");
                    try{
                        // The shared field may already have been released and nulled by another
                        // path, hence the null check.
                        if (mediaPlayer != null){
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // A plain thread is used so the two-second pause does not block the
                        // player's callback thread.
                        new Thread() {
                            public void run() {
                                try {
                                    // Gap between the end of a clip and its replay.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    DebugLog.log("RotaryKnobEventReceiver", "unreadShowPosition=" + unReadShowPosition+ " unreadsize="+ DeviceInfo.sentAlerts.size()+"Constants.playingAudioId="+ DeviceInfo.lastUpdateTime);
                                    // While an unread message is open, the clip repeats only if
                                    // the marked id is non-zero and is that message's id. Example:
                                    // message 42 on screen and lastUpdateTime 42 means replay;
                                    // after stopPlayMessageAudio it is 0, so the loop ends.
                                    if (DeviceInfo.sentAlerts.size()>0 && currentUnReadMessage!=null){
                                        if (currentUnReadMessage != null && DeviceInfo.lastUpdateTime!=0 && DeviceInfo.lastUpdateTime == currentUnReadMessage.getMessageId()) {
                                            DebugLog.log("RotaryKnobEventReceiver", "playRecordStartSound  restart");
                                            playMessageAudio(url, currentUnReadMessage.getMessageId());
                                        }
                                    }else{
                                        // Without an unread message, the history message at
                                        // currentHistoryPosition is checked the same way, after a
                                        // range check so a list shrunk in the meantime does not
                                        // throw.
                                        if (DeviceInfo.pendingAlerts.size()>0){
                                            if (currentHistoryPosition >= 0 && currentHistoryPosition <=DeviceInfo.pendingAlerts.size() - 1){
                                                AlertMessage message = DeviceInfo.pendingAlerts.get(currentHistoryPosition);
                                                if (message != null && DeviceInfo.lastUpdateTime!=0 && DeviceInfo.lastUpdateTime == message.getMessageId()) {
                                                    DebugLog.log("RotaryKnobEventReceiver", "playRecordStartSound  restart");
                                                    playMessageAudio(url, message.getMessageId());
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Thread.run with no Runnable does nothing, so this call has no
                                // effect on the loop.
                                super.run();
                            };
                        }.start();
                    } catch (Exception e) {
                        DebugLog.log("RotaryKnobEventReceiver","playRecordStartSound start error="+e.toString());
                        e.printStackTrace();
                    }
                }
            });
            // Returning false lets MediaPlayer go on to call the completion listener; since the
            // marked id has just been zeroed there, no replay is scheduled.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    DebugLog.log("RotaryKnobEventReceiver","playMessageAudio  onError");
                    // Zeroing the mark also stops a pending download from starting playback of
                    // this message.
                    DeviceInfo.lastUpdateTime = 0;
                    return false;
                }
            });
            mediaPlayer.start();
        }else{
            // A download of this URL is already running; its own callback will play the file, so
            // no second request is started.
            if (downloadingAudioUrls.contains(url)) return;
            downloadingAudioUrls.add(url);
            DebugLog.log("RotaryKnobEventReceiver", "playMessageAudio down audio downFileName="+file.getName()+" downUrl="+url);
            // The download is written straight to the path the existence check above used, so the
            // next call finds the file.
            RetrofitUtils utils = new RetrofitUtils.RetrofitUtilsBuilder()
                    .setUrl(url)
                    .setFilePath(file.getAbsolutePath())
                    .build();
            utils.downloadFileAsync(new RetrofitUtils.SimpleDownloadCallback() {
                @Override
                public void downSuccess() {
                    DebugLog.log("RotaryKnobEventReceiver", "playMessageAudio downSuccess");
                    downloadingAudioUrls.remove(url);
                    // Plays only if the user is still on this message; if the mark moved to
                    // another id or to 0 while downloading, the file is just kept for later.
                    if (DeviceInfo.lastUpdateTime == messageId){
                        //播放声音
                        mediaPlayer = MediaPlayer.create(MyApplication.getInstance(), Uri.fromFile(file));
                        // Same release-then-replay logic as the path for an existing file, so
                        // downloaded and cached clips loop alike.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                DebugLog.log("RotaryKnobEventReceiver","playMessageAudio finished");
                                try{
                                    if (mediaPlayer != null){
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                try {
                                    new Thread() {
                                        public void run() {
                                            try {
                                                Thread.sleep(2000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            DebugLog.log("RotaryKnobEventReceiver", "test2 unreadShowPosition=" + unReadShowPosition+ " unreadsize="+ DeviceInfo.sentAlerts.size()+"Constants.playingAudioId="+ DeviceInfo.lastUpdateTime);
                                            try {
                                                if (DeviceInfo.sentAlerts.size()>0 && currentUnReadMessage!=null){
                                                    if (currentUnReadMessage != null && DeviceInfo.lastUpdateTime!=0 && DeviceInfo.lastUpdateTime == currentUnReadMessage.getMessageId()) {
                                                        DebugLog.log("RotaryKnobEventReceiver", "playRecordStartSound  restart");
                                                        playMessageAudio(url, currentUnReadMessage.getMessageId());
                                                    }
                                                }else{
                                                    if (DeviceInfo.pendingAlerts.size()>0){
                                                        if (currentHistoryPosition >= 0 && currentHistoryPosition <=DeviceInfo.pendingAlerts.size() - 1){
                                                            AlertMessage message = DeviceInfo.pendingAlerts.get(currentHistoryPosition);
                                                            if (message != null && DeviceInfo.lastUpdateTime!=0 && DeviceInfo.lastUpdateTime == message.getMessageId()) {
                                                                DebugLog.log("RotaryKnobEventReceiver", "playRecordStartSound  restart");
                                                                playMessageAudio(url, message.getMessageId());
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            super.run();
                                        }
                                    }.start();
                                } catch (Exception e) {
                                    DebugLog.log("RotaryKnobEventReceiver","playRecordStartSound start error="+e.toString());
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Same as the error listener above: clearing the mark stops any replay.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                DebugLog.log("RotaryKnobEventReceiver","playMessageAudio  onError");
                                DeviceInfo.lastUpdateTime = 0;
                                return false;
                            }
                        });
                        mediaPlayer.start();
                    }
                }
                @Override
                public void downFailed() {
                    DebugLog.log("RotaryKnobEventReceiver", "playMessageAudio downFailed");
                    // The URL is freed so a later call can try the download again.
                    downloadingAudioUrls.remove(url);
                }
                @Override
                public void downProgress(float progress) {
                }
            });
        }

    }


    /**
     * Keeps only the last path segment, so "audio/2024/clip.amr" gives "clip.amr" and a bare name
     * passes through unchanged.
     */
    private static String audioFileName(String fileName){
        return new File(fileName).getName();
    }

    /**
     * Stops the current clip and clears the playing mark; the cleared mark also makes pending
     * replays and download callbacks skip playback.
     */
    public static void stopPlayMessageAudio(){
        try {
            DebugLog.log("RotaryKnobEventReceiver","stopPlayMessageAudio playingAudioId"+ DeviceInfo.lastUpdateTime);
            // Cleared even when nothing is playing, so a download that finishes later does not
            // start audio.
            DeviceInfo.lastUpdateTime = 0;
            // A player that has already finished is not playing and is left to its completion
            // listener.
            if (mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Handles four broadcasts: rotary knob keys, settings-menu selections from the OLED display,
     * PTT configuration and device option selections.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Before the application's bootstrap object exists, the broadcast cannot be handled; the
        // main activity is started instead and the event is dropped.
        if (context != null && AppBootstrap.getInstance() == null){
            DebugLog.log(TAG,"start application ");
            // start your app here
            Intent showIntent = new Intent(context, MainActivity.class);
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, since
            // there is no calling activity task.
            showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(showIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }


        // Taken once for the key, PTT configuration and LED option branches; the menu branch reads
        // the manager again through AppBootstrap.
        LedDisplayController displayController = AppBootstrap.getInstance().getDisplayManager();
        DebugLog.log(TAG,"action="+intent.getAction());
        switch (intent.getAction()) {
            case ROTARY_KNOB_ACTION:
                // The key event is read from the standard Intent.EXTRA_KEY_EVENT extra.
                KeyEvent rotaryKnobEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                int keyCode = rotaryKnobEvent.getKeyCode();
                Logger.log(TAG, "onReceive, keycode = " + keyCode);
                switch (keyCode) {
                    // Power key: presses under 20 ms apart are dropped, and two accepted presses
                    // under 500 ms apart restart the device task. Example: presses at 0 and 300 ms
                    // restart it; presses at 0 and 10 ms drop the second and keep 0 as the last
                    // time.
                    case KeyEvent.KEYCODE_POWER:
                        // presses within 20 ms of the last one are ignored
                        if (System.currentTimeMillis() - lastRotaryClickTime >= 20){
                            // A double press stops and then starts the device task, each guarded
                            // against a missing bootstrap.
                            if (System.currentTimeMillis() - lastRotaryClickTime < 500){
                                Logger.log(TAG, "ACTION_BR_ROTARY_KNOB Double Click");
                                if (AppBootstrap.getInstance() != null){
                                    AppBootstrap.getInstance().stopDeviceTask();
                                }
                                if (AppBootstrap.getInstance() != null){
                                    AppBootstrap.getInstance().startDeviceTask();
                                }
                            }
                            // Updated on each accepted press, so three presses 300 ms apart give
                            // two restarts.
                            lastRotaryClickTime = System.currentTimeMillis();
                        }
                        break;

                    // F9 and F10 switch the display controller to modes 1 and 2.
                    case KeyEvent.KEYCODE_F9:
                        displayController.onModeChanged(1);
                        break;

                    case KeyEvent.KEYCODE_F10:
                        displayController.onModeChanged(2);
                        break;

                    // F5 scrolls forward (1) and F4 backward (0); check-in options take priority
                    // over menus while an option list is loaded for the current unread message.
                    case KeyEvent.KEYCODE_F5:
                        if(checkInOptionList!=null && currentUnReadMessage!=null){
                            scrollCheckInOption(1);
                        }else{
                            scrollMessageMenus(1);
                        }
                        break;

                    case KeyEvent.KEYCODE_F4:
                        if(checkInOptionList!=null && currentUnReadMessage!=null){
                            scrollCheckInOption(0);
                        }else{
                            scrollMessageMenus(0);
                        }
                        break;
                }
                AppBootstrap.getInstance();
                break;

            case SETTINGS_MENU_ACTION:
                // Both this and menu_item_id below come from the same extra name, so the cg_menu
                // ids and the JSON option ids arrive in the same field.
                extraOptionsId = intent.getStringExtra(MENU_OPTION_ID_EXTRA);
                String key = intent.getStringExtra(KEY_EXTRA);
                String selectOption = intent.getStringExtra(KEY_INFO_EXTRA);
                // Null extras become empty strings so the equals chains below cannot throw.
                String menu_item_id = intent.getStringExtra(OPTION_ID_EXTRA);
                DebugLog.log(TAG, "onReceive, selectOption = " + selectOption+" menu_item_id="+menu_item_id+" selectOption="+selectOption+" key="+key+" extraOptionsID="+extraOptionsId);
                if (menu_item_id == null) menu_item_id = "";
                if (key == null) key = "";

                // Fixed menu ids act only on the SELECT key; any other key, or any other id, falls
                // through to the JSON handling at the end.
                if (menu_item_id.equals("cg_menu") && key.equals(SELECT_KEY)){
                    AppBootstrap.getInstance().getDisplayManager().insertMainMenu();
                }else if (menu_item_id.equals("cg_menu_history") && key.equals(SELECT_KEY)){
                    // Opening history replaces the history list with up to 100 recent read
                    // messages and starts at the first one.
                    List<AlertMessage> messages = new JalsaTecMsgDao(MyApplication.getInstance()).getRecentReadMessages(100);

                    DeviceInfo.pendingAlerts.clear();
                    DeviceInfo.pendingAlerts.addAll(messages);

                    // Reset before drawing, since showHistoryOnScreen indexes pendingAlerts with
                    // this value.
                    currentHistoryPosition = 0;

                    showHistoryOnScreen();

                }else if (menu_item_id.equals("cg_menu_settings") && key.equals(SELECT_KEY)){
                    AppBootstrap.getInstance().getDisplayManager().insertSettingsMenu();
                }else if (menu_item_id.equals("cg_menu_about") && key.equals(SELECT_KEY)){
                    AppBootstrap.getInstance().getDisplayManager().insertAboutMenu();
                }else if (menu_item_id.equals("cg_menu_about_details") && key.equals(SELECT_KEY)){

                }else if (menu_item_id.equals("cg_menu_feedback") && key.equals(SELECT_KEY)){
                    AppBootstrap.getInstance().getMessageViewModel().submitFeedback(true);
                }else if (menu_item_id.equals("cg_menu_settings_font") && key.equals(SELECT_KEY)){
                    AppBootstrap.getInstance().getDisplayManager().insertFontSubMenu();
                }else if (menu_item_id.equals("cg_menu_settings_sound_large") && key.equals(SELECT_KEY)){
                    // Both sound_large and sound_medium store 0, and font_normal below stores 1;
                    // the value is written to DeviceInfo.mode, which every screen here sends as
                    // "fontsize".
                    DeviceInfo.mode = 0;
                    try {
                        AppBootstrap.getInstance().getDisplayManager().exit2(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppBootstrap.getInstance().getDisplayManager().insertFontSubMenu();
                    // Persisted under "fontSize" in the "settings" preferences. commit writes
                    // synchronously, so the value is on disk before the broadcast returns.
                    SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("fontSize", DeviceInfo.mode);
                    editor.commit();
                }else if (menu_item_id.equals("cg_menu_settings_sound_medium") && key.equals(SELECT_KEY)){
                    DeviceInfo.mode = 0;
                    try {
                        AppBootstrap.getInstance().getDisplayManager().exit2(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppBootstrap.getInstance().getDisplayManager().insertFontSubMenu();
                    SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("fontSize", DeviceInfo.mode);
                    editor.commit();
                }else if (menu_item_id.equals("cg_menu_settings_font_normal") && key.equals(SELECT_KEY)){
                    DeviceInfo.mode = 1;
                    try {
                        AppBootstrap.getInstance().getDisplayManager().exit2(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppBootstrap.getInstance().getDisplayManager().insertFontSubMenu();
                    SharedPreferences.Editor editor = MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("fontSize", DeviceInfo.mode);
                    editor.commit();
                }else{
                    try{
                        // An empty option id only refreshes data. Any other id restarts the device
                        // task, stops the playing audio and is parsed as the JSON id of a drawn
                        // screen.
                        if (extraOptionsId.equals("")) {
                            if (AppBootstrap.getInstance() != null){
                                AppBootstrap.getInstance().refreshData();
                            }
                            return;
                        }else{
                            if (AppBootstrap.getInstance() != null) AppBootstrap.getInstance().stopDeviceTask();
                            if (AppBootstrap.getInstance() != null) AppBootstrap.getInstance().startDeviceTask();
                        }
                        stopPlayMessageAudio();
                        JSONObject metaJson = null;
                        // options that are no menu entry, or whose handling failed, are dismissed by their msgType
                        boolean dismissByMsgType = false;
                        // Each branch below matches a flag key that one of the show or scroll
                        // methods put into the "id" of its screen.
                        try {
                            metaJson = new JSONObject(extraOptionsId);
                            // Success or failure screen closed: the pending report is cleared and
                            // the unread message's menu is drawn again.
                            if (metaJson.has("is_check_in_success")){
                                pendingCheckInId = 0;
                                if (currentUnReadMessage!=null){
                                    showUnReadMessageMenus(currentUnReadMessage.getMessageType(),currentUnReadMessage);
                                }
                            }else if (metaJson.has("is_check_in_failed")){
                                pendingCheckInId = 0;
                                if (currentUnReadMessage!=null){
                                    showUnReadMessageMenus(currentUnReadMessage.getMessageType(),currentUnReadMessage);
                                }
                            }else if (metaJson.has("is_check_in_submitting")){
                                // Selecting the submitting screen just draws it again, so the wait
                                // screen stays until a result replaces it.
                                showCheckInSubmitting();
                            }else if (metaJson.has("is_check_in_report")){
                                // The option the user chose, as packed into the id by
                                // scrollCheckInOption or showUnreadCheckInOption.
                                long option_id = metaJson.getLong("optionId");
                                long group_id = metaJson.getLong("groupId");
                                long check_in_id = metaJson.getLong("checkInId");
                                String option_name = metaJson.getString("optionName");
                                if(currentUnReadMessage!=null){
                                    try {
                                        // The chosen option name is saved into the stored message
                                        // JSON as selectedOptionName, which
                                        // showCurrentCheckInReportOption reads later.
                                        JSONObject json = new JSONObject(currentUnReadMessage.getContent());
                                        json.put("selectedOptionName",option_name);
                                        JalsaTecMsgDao dao =new JalsaTecMsgDao(MyApplication.getInstance());
                                        dao.updateMessageJson(currentUnReadMessage.getMessageType(),currentUnReadMessage.getMessageId(),json.toString());
                                    } catch (JSONException e) {
                                        Logger.log(TAG, "updateCheckInSubmit error="+e.toString());
                                        e.printStackTrace();
                                    }
                                }

                                // Clearing the list moves the knob back from option scrolling to
                                // menu scrolling.
                                checkInOptionList = null;
                                checkInOptionPosition = 0;
                                // Set before the result screen is drawn, because showCheckInFailed
                                // and showCheckInSuccess return early while it is 0.
                                pendingCheckInId = check_in_id;
                                // Before DeviceInfo.isInitialized the report is not sent and the
                                // failure screen is shown. Otherwise any task with id -4 is
                                // cancelled and scheduled again, the waiting screen is drawn and
                                // the report is sent.
                                if (!DeviceInfo.isInitialized){
                                    showCheckInFailed();
                                }else{
                                    //send Report
                                    TaskScheduler.cancelById(-4);
                                    TaskScheduler.scheduleById(-4);
                                    showCheckInSubmitting();
                                    // Report body:
                                    // {"group_id":g,"report":{"check_in_id":c,"check_in_option_id":o,"comment":""},"device_uuid":u}.
                                    // It is built for both paths but only the JNI path below sends
                                    // it.
                                    JSONObject metaJson2 = new JSONObject();
                                    metaJson2.put("group_id", group_id);
                                    JSONObject metaJson3 = new JSONObject();
                                    metaJson3.put("check_in_id", check_in_id);
                                    metaJson3.put("check_in_option_id", option_id);
                                    metaJson3.put("comment", "");
                                    metaJson2.put("report",metaJson3);
                                    metaJson2.put("device_uuid", DeviceIdUtil.getDeviceUuid(MyApplication.getInstance()));
                                    // Type -1 check-ins are answered through alarmViewModel with
                                    // the ids alone; other types send the JSON body through
                                    // JniRequestSender.
                                    if (currentUnReadMessage != null && currentUnReadMessage.getMessageType() == -1){
                                        // a check-in of the WebSocket link is answered over the link
                                        AppBootstrap.getInstance().alarmViewModel.submitCheckIn(check_in_id, option_id);
                                    }else{
                                        JniRequestSender.sendCheckInReport(metaJson2.toString());
                                    }
                                }
                            }else if (metaJson.has("is_unread_pages")){
                                Logger.log("RotaryKnobEventReceiver", "is_unread_pages test");
                                // Opening the unread list resets the menu and ordinal and starts
                                // at the head of DeviceInfo.sentAlerts; an empty list leaves no
                                // current message, and showUnReadOnScreen then draws nothing.
                                unReadMessageMenus.clear();
                                unReadMenuPosition = 0;
                                currentUnReadMessage = null;
                                DebugLog.log("RotaryKnobEventReceiver", "currentUnReadMessageEntity setNull2");
                                unReadShowPosition = 0;

                                if (DeviceInfo.sentAlerts.size() > 0) {
                                    currentUnReadMessage = DeviceInfo.sentAlerts.get(0);
                                }
                                showUnReadOnScreen();
                            }else if (metaJson.has("isUnReadMessage")){
                                // Opening an unread message sends a read confirmation before its
                                // menu is shown. Type 15 confirms every id from its "fastAlert"
                                // field, or its own id when that gives none. Type 100 sends a
                                // check-in read confirmation, the link's alerts (-2) and check-ins
                                // (-1) a confirmed status, and other types send nothing. Before
                                // DeviceInfo.isInitialized the message is stored in the confirm
                                // table instead of being sent.
                                if (currentUnReadMessage!=null){
                                    DebugLog.log("RotaryKnobEventReceiver", "isUnReadMessage showUnReadMessageMenus");
                                    unReadMessageMenus.clear();
                                    unReadMenuPosition = 0;
                                    // Type 15 reads "fastAlert" from the content; a parse failure
                                    // leaves it empty, and an empty id list falls back to the
                                    // message's own id.
                                    if (currentUnReadMessage.getMessageType() == 15){
                                        List<Long> messageIds = new ArrayList<>();
                                        String fastAlert = "";
                                        String json = currentUnReadMessage.getContent();
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            if (jsonObject.has("fastAlert")){
                                                fastAlert = jsonObject.getString("fastAlert");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        List<Long> ids = JniRequestSender.getFastAlertIds(fastAlert);
                                        if (ids.size()>0){
                                            messageIds.addAll(ids);
                                        }else{
                                            messageIds.add(currentUnReadMessage.getMessageId());
                                        }
                                        try {
                                            // While not initialized the message goes to the
                                            // confirm table; any error from that insert is
                                            // ignored.
                                            if (!DeviceInfo.isInitialized){
                                                JalsaTecConfirmMsgDao dao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
                                                dao.insertMessage(currentUnReadMessage);
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (DeviceInfo.isInitialized){
                                            JniRequestSender.sendAlertReadConfirm(messageIds);
                                        }
                                    }else if (currentUnReadMessage.getMessageType() == 100){
                                        List<Long> messageIds = new ArrayList<>();
                                        messageIds.add(currentUnReadMessage.getMessageId());
                                        try {
                                            if (!DeviceInfo.isInitialized){
                                                JalsaTecConfirmMsgDao dao = new JalsaTecConfirmMsgDao(MyApplication.getInstance());
                                                dao.insertMessage(currentUnReadMessage);
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (DeviceInfo.isInitialized){
                                            JniRequestSender.sendCheckInReadConfirm(messageIds);
                                        }
                                    }else if (currentUnReadMessage.getMessageType() == -2 || currentUnReadMessage.getMessageType() == -1){
                                        // an alert or check-in of the WebSocket link is confirmed read over the link
                                        List<Long> messageIds = new ArrayList<>();
                                        messageIds.add(currentUnReadMessage.getMessageId());
                                        AppBootstrap.getInstance().alarmViewModel.sendAckConfirmed(messageIds);
                                    }
                                    // The menu is drawn for each type, including types that send
                                    // no confirmation.
                                    showUnReadMessageMenus(currentUnReadMessage.getMessageType(),currentUnReadMessage);
                                }else{
                                    DebugLog.log("RotaryKnobEventReceiver", "isUnReadMessage return size="+ DeviceInfo.sentAlerts.size());
                                    AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                }
                            }else if (metaJson.has("is_unread_msg_menus")){
                                // Menu entries are matched against the same localized strings that
                                // showUnReadMessageMenus added, so the entry names in the id
                                // depend on the current locale.
                                String unread_msg_menu_name = metaJson.getString("unread_msg_menu_name");
                                if (unread_msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_next))){
                                    unReadMessageMenus.clear();
                                    // Next: the current message is removed from the unread list
                                    // (matching id and type) and marked read, then the new head is
                                    // shown. Example: [A,B,C] with A open and ordinal 0 becomes
                                    // [B,C] with B shown as "[2]".
                                    if (DeviceInfo.sentAlerts.size()>0 || currentUnReadMessage!=null){
                                        unReadMenuPosition = 0;
                                        if (currentUnReadMessage != null){
                                            // Only the first match is removed; the break keeps the
                                            // loop from skipping an element after the removal.
                                            for (int i=0;i<DeviceInfo.sentAlerts.size();i++){
                                                if (DeviceInfo.sentAlerts.get(i).getMessageId() == currentUnReadMessage.getMessageId() && currentUnReadMessage.getMessageType() == DeviceInfo.sentAlerts.get(i).getMessageType()){
                                                    DeviceInfo.sentAlerts.remove(i);
                                                    break;
                                                }
                                            }
                                            JalsaTecMsgDao dao = new JalsaTecMsgDao(MyApplication.getInstance());
                                            dao.markMessageAsRead(currentUnReadMessage.getMessageId());
                                        }
                                        // With nothing left, a "no more messages" screen is shown;
                                        // selecting it redraws the message still held in
                                        // currentUnReadMessage.
                                        if (DeviceInfo.sentAlerts.size()>0){
                                            unReadShowPosition ++;
                                            currentUnReadMessage = DeviceInfo.sentAlerts.get(0);
                                            showUnReadOnScreen();
                                        }else{
                                            showUnreadNoMoreMessage();
                                        }
                                    }else{
                                        // Reached only with an empty list and no current message:
                                        // state is reset and the display leaves the message
                                        // screen.
                                        DebugLog.log("RotaryKnobEventReceiver", "currentUnReadMessageEntity setNull3");
                                        currentUnReadMessage = null;
                                        unReadShowPosition = 0;
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    }
                                }else if (unread_msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_back))){
                                    // Back closes the menu and redraws the message itself.
                                    unReadMessageMenus.clear();
                                    unReadMenuPosition = 0;
                                    if (DeviceInfo.sentAlerts.size()>0 || currentUnReadMessage!=null){
                                        showUnReadOnScreen();
                                    }else{
                                        DebugLog.log("RotaryKnobEventReceiver", "currentUnReadMessageEntity setNull4");
                                        currentUnReadMessage = null;
                                        unReadShowPosition = 0;
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    }
                                }else if (unread_msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_exit))){
                                    // Exit removes and marks read the open message the same way as
                                    // Next, then resets the unread track.
                                    if (currentUnReadMessage != null){
                                        for (int i=0;i<DeviceInfo.sentAlerts.size();i++){
                                            if (DeviceInfo.sentAlerts.get(i).getMessageId() == currentUnReadMessage.getMessageId() && currentUnReadMessage.getMessageType() == DeviceInfo.sentAlerts.get(i).getMessageType()){
                                                DeviceInfo.sentAlerts.remove(i);
                                                break;
                                            }
                                        }
                                        JalsaTecMsgDao dao = new JalsaTecMsgDao(MyApplication.getInstance());
                                        dao.markMessageAsRead(currentUnReadMessage.getMessageId());
                                    }
                                    unReadMessageMenus.clear();
                                    unReadMenuPosition = 0;
                                    currentUnReadMessage = null;
                                    unReadShowPosition = 0;
                                    DebugLog.log("RotaryKnobEventReceiver", "currentUnReadMessageEntity setNull1");
                                    AppBootstrap.getInstance().getDisplayManager().exit2(0);

                                    // With no current message, showUnReadPages draws the unread
                                    // count summary, or the history, or clears the history menu.
                                    showUnReadPages(null);
                                }else if (unread_msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_replay))){
                                    unReadMessageMenus.clear();
                                    // Replay draws the first check-in option of the open message;
                                    // from then on F4 and F5 scroll the options.
                                    showUnreadCheckInOption();
                                    if (currentUnReadMessage == null){
                                        DebugLog.log("RotaryKnobEventReceiver", "currentUnReadMessageEntity setNull5");
                                        currentUnReadMessage = null;
                                        unReadShowPosition = 0;
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    }
                                }
                            }else if (metaJson.has("is_unread_no_more_msg")){
                                // Closing the "no more messages" screen redraws the unread message
                                // still held in currentUnReadMessage.
                                unReadMessageMenus.clear();
                                unReadMenuPosition = 0;
                                showUnReadOnScreen();
                            }else if (metaJson.has("is_no_more_msg")){
                                // Closing the no-more and reported-option screens returns to the
                                // current history message, if the history is not empty.
                                messageMenus.clear();
                                messageMenuPosition = 0;
                                if (DeviceInfo.pendingAlerts.size()>0){
                                    showHistoryOnScreen();
                                }
                            }else if (metaJson.has("is_check_in_reported_option")){
                                messageMenus.clear();
                                messageMenuPosition = 0;
                                if (DeviceInfo.pendingAlerts.size()>0){
                                    showHistoryOnScreen();
                                }
                            }else if (metaJson.has("isHistoryMessage") && metaJson.has("id") ){
                                try {
                                    Logger.log("RotaryKnobEventReceiver","insertMessageMenus0 id="+metaJson.getLong("id")+" showPosition="+currentHistoryPosition+" size="+ DeviceInfo.pendingAlerts.size());
                                    // The message is taken by currentHistoryPosition rather than
                                    // by the id in the JSON; a position out of range throws and is
                                    // caught below.
                                    AlertMessage message = DeviceInfo.pendingAlerts.get(currentHistoryPosition);
                                    if (message!= null){
                                        messageMenus.clear();
                                        messageMenuPosition = 0;
                                        showMessageMenus(message.getMessageType(),message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if (metaJson.has("is_msg_menus")){
                                // History menu entries, matched against the localized strings
                                // showMessageMenus added.
                                String msg_menu_name = metaJson.getString("msg_menu_name");
                                if (msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_next))){
                                    if (DeviceInfo.pendingAlerts.size()>0){
                                        messageMenus.clear();
                                        messageMenuPosition = 0;
                                        // Next stops at the last message. Example: with 3 messages
                                        // and position 2, a "no more message" screen is shown and
                                        // the position stays 2.
                                        if (currentHistoryPosition < DeviceInfo.pendingAlerts.size() - 1){
                                            currentHistoryPosition++;
                                            showHistoryOnScreen();
                                        } else{
                                            showNoMoreMessage(MyApplication.getInstance().getString(R.string.sd7_no_more_message));
                                        }
                                    }else{
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    }
                                }else if (msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_prev))){
                                    if (DeviceInfo.pendingAlerts.size()>0){
                                        messageMenus.clear();
                                        messageMenuPosition = 0;
                                        // Prev stops at the first message and shows the "no more
                                        // previous" screen instead.
                                        if (currentHistoryPosition > 0){
                                            currentHistoryPosition = currentHistoryPosition - 1;
                                            showHistoryOnScreen();
                                        }else{
                                            showNoMoreMessage(MyApplication.getInstance().getString(R.string.sd7_no_more_pre_message));
                                        }
                                    }else{
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    }
                                }else if (msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_back))){
                                    messageMenus.clear();
                                    messageMenuPosition = 0;
                                    if (DeviceInfo.pendingAlerts.size()>0){
                                        showHistoryOnScreen();
                                    }else{
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    }
                                }else if (msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_exit))){
                                    // Exit empties the history list and resets its position, so
                                    // reopening history reloads it from the database.
                                    currentHistoryPosition = 0;
                                    DeviceInfo.pendingAlerts.clear();
                                    messageMenus.clear();
                                    messageMenuPosition = 0;
                                    AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                }else if (msg_menu_name.equals(MyApplication.getInstance().getString(R.string.sd7_message_answer))){
                                    messageMenus.clear();
                                    messageMenuPosition = 0;
                                    // Answer shows the option stored for the check-in; a null
                                    // checkInMessage draws nothing and leaves the screen.
                                    showCurrentCheckInReportOption();
                                    if (checkInMessage == null){
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    }
                                }
                            }else{
                                // An id with none of the known flags is treated as an alert screen
                                // and closed by its "msgType" below.
                                dismissByMsgType = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissByMsgType = true;
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            dismissByMsgType = true;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            dismissByMsgType = true;
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            dismissByMsgType = true;
                        }
                        if (!dismissByMsgType) return;

                        // Types -6, -5 and -4 remove every active alert of that type and leave the
                        // screen when none remain; other types only refresh.
                        int msgType = metaJson.getInt("msgType");
                        if (msgType == -6){
                            if (AppBootstrap.getInstance() == null) return;
                            try {
                                // After a removal the index steps back one so the element that
                                // moved into that slot is checked too. Example: types [-6,-6,1]
                                // lose both -6 entries and keep [1].
                                for (int i = 0; i < DeviceInfo.activeAlerts.size(); i++){
                                    if (DeviceInfo.activeAlerts.get(i).getMessageType() == -6){
                                        DeviceInfo.activeAlerts.remove(i);
                                        i--;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (DeviceInfo.activeAlerts.size() == 0){
                                try {
                                    AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else if (msgType == -5){
                            // Type -5 also stops the upload task before its alerts are removed.
                            if (AppBootstrap.getInstance() != null) AppBootstrap.getInstance().stopUploadTask();
                            if (AppBootstrap.getInstance() == null) return;
                            try {
                                for (int i = 0; i < DeviceInfo.activeAlerts.size(); i++){
                                    if (DeviceInfo.activeAlerts.get(i).getMessageType() == -5){
                                        DeviceInfo.activeAlerts.remove(i);
                                        i--;
                                    }
                                }
                                if (DeviceInfo.activeAlerts.size() == 0){
                                    try {
                                        AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if (msgType == -4){
                            if (AppBootstrap.getInstance() == null) return;
                            try {
                                for (int i = 0; i < DeviceInfo.activeAlerts.size(); i++){
                                    if (DeviceInfo.activeAlerts.get(i).getMessageType() == -4){
                                        DeviceInfo.activeAlerts.remove(i);
                                        i--;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (DeviceInfo.activeAlerts.size() == 0){
                                try {
                                    AppBootstrap.getInstance().getDisplayManager().exit2(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            if (AppBootstrap.getInstance() == null) return;
                        }

                        //Refresh data
                        AppBootstrap.getInstance().refreshData();
                    } catch (Exception e) {
                        // Any failure in this branch still refreshes data, so the display is
                        // redrawn even after a bad id.
                        if (AppBootstrap.getInstance() != null){
                            AppBootstrap.getInstance().refreshData();
                        }
                        e.printStackTrace();
                    }
                }
                break;

            case PTT_CONFIGURATION_ACTION:
                // The stored code is replaced only when the intent carries the extra.
                if(intent.hasExtra(ACTIVATION_CODE_EXTRA)) {
                    activationCode = intent.getStringExtra(ACTIVATION_CODE_EXTRA);
                }
                // A null or empty code is not passed to the display controller.
                if(activationCode != null && !("").equals(activationCode)) {
                    displayController.onActivation2(activationCode);
                }
                break;

            case PTT_LED_OPTIONS_ACTION:
                // an entry of the device options the display was given (initDeviceOptions) was chosen
                displayController.onMenuAction(intent.getStringExtra(OPTION_ID_EXTRA), intent.getStringExtra(KEY_EXTRA));
                break;
        }
    }

    /**
     * Moves the open menu by one entry and redraws it: direction 1 goes forward, 0 goes back, both
     * wrapping, and any other value redraws the entry in place. The unread menu takes priority
     * over the history menu; with neither open nothing happens.
     */
    public static void scrollMessageMenus(int direction){
        Logger.log("RotaryKnobEventReceiver", "scrollMessageMenus size="+messageMenus.size()+" unReadMessageMenus.size="+unReadMessageMenus.size());
        //scroll menus
        if (unReadMessageMenus.size()>0 && currentUnReadMessage!=null){
            // Wrapping example: with 3 entries, position 2 forward becomes 0, and position 0 back
            // becomes 2.
            if (direction == 1){
                if (unReadMenuPosition < unReadMessageMenus.size()-1){
                    unReadMenuPosition++;
                }else{
                    unReadMenuPosition = 0;
                }
            }else if (direction == 0){
                if (unReadMenuPosition > 0){
                    unReadMenuPosition--;
                }else{
                    unReadMenuPosition = unReadMessageMenus.size() - 1;
                }
            }
            // Text to display
            try {
                // The drawn entry's "id" carries is_unread_msg_menus and the entry name, which
                // onReceive matches to act on the selection.
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("msg_id",currentUnReadMessage.getMessageId());
                metaJson.put("msg_type",currentUnReadMessage.getMessageType());
                metaJson.put("unread_msg_menu_name",unReadMessageMenus.get(unReadMenuPosition));
                metaJson.put("is_unread_msg_menus",true);
                // The nested JSON is stored as a string, so onReceive parses it back with new
                // JSONObject.
                meta.put("id",metaJson.toString());
                meta.put("line1",unReadMessageMenus.get(unReadMenuPosition));
                // DeviceInfo.mode is sent as the font size set from the settings menu.
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }
                // An empty line2 is sent only when DeviceInfo.lastMessage equals this fixed value.
                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                // A blank option entry is sent because the menu entry itself is the only text to
                // show.
                jsonArrayMeta.put("    ");
                meta.put("optionlist", jsonArrayMeta);
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (messageMenus.size()>0 && checkInMessage!=null){
            // The same wrapping is applied to the history menu, whose entries carry is_msg_menus
            // for onReceive.
            if (direction == 1){
                if (messageMenuPosition < messageMenus.size()-1){
                    messageMenuPosition++;
                }else{
                    messageMenuPosition = 0;
                }
            }else if (direction == 0){
                if (messageMenuPosition > 0){
                    messageMenuPosition--;
                }else{
                    messageMenuPosition = messageMenus.size() - 1;
                }
            }
            // Text to display
            try {
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("msg_id",checkInMessage.getMessageId());
                metaJson.put("msg_type",checkInMessage.getMessageType());
                metaJson.put("msg_menu_name",messageMenus.get(messageMenuPosition));
                metaJson.put("is_msg_menus",true);
                meta.put("id",metaJson.toString());
                meta.put("line1",messageMenus.get(messageMenuPosition));
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }
                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put("    ");
                meta.put("optionlist", jsonArrayMeta);
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }








    /**
     * Fills the history menu for a message's type, marks that message as checkInMessage for later
     * menu steps, and draws the first entry. Every menu starts with Next and Prev and ends with
     * Back and Exit.
     */
    public void showMessageMenus(int msgType, AlertMessage messageEntity){
        checkInMessage = messageEntity;
        messageMenuPosition = 0;
        messageMenus.clear();

        // Types 15 (and the link's alerts, -2), 1 and 2 share one menu, and type 100 (and the link's
        // check-ins, -1) adds Answer. For any other type the list
        // stays empty, messageMenus.get(0) below throws, and nothing is drawn.
        if (msgType == 15 || msgType == -2){
            //fast menu
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_prev));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }else if (msgType == 1){
            //text menu
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_prev));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }else if (msgType == 2){
            //audio menu
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_prev));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }else if (msgType == 100 || msgType == -1){
            //checkin menu
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_prev));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_answer));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            messageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }
        // Text to display
        try {
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            // is_msg_menus and msg_menu_name send the selection to the history-menu branch of
            // onReceive.
            metaJson.put("is_msg_menus",true);
            metaJson.put("msg_id",messageEntity.getMessageId());
            metaJson.put("msg_type",messageEntity.getMessageType());
            metaJson.put("msg_menu_name",messageMenus.get(messageMenuPosition));
            meta.put("id",metaJson.toString());
            meta.put("line1",messageMenus.get(messageMenuPosition));
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put("    ");
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws whatever the history track shows: the open history menu entry, or else the current
     * history message when its position is in range. An empty history list draws nothing.
     */
    public static void refreshHistoryOnScreen(){
        DebugLog.log("RotaryKnobEventReceiver", "reShowHistoryOnScreen isnull="+(checkInMessage == null));
        try{
            if (DeviceInfo.pendingAlerts.size()>0){
                if (messageMenus.size()>0 && checkInMessage!=null && messageMenuPosition >= 0){
                    // Direction -1 matches neither scroll direction, so the menu entry is redrawn
                    // without moving.
                    scrollMessageMenus(-1);
                }else{
                    if (currentHistoryPosition >= 0 && currentHistoryPosition <=DeviceInfo.pendingAlerts.size() - 1){
                        showHistoryOnScreen();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Draws the history message at currentHistoryPosition as "[n] text" with its date as the
     * option line; for audio messages it also starts playback, downloading the file first if
     * needed. Different message types need different content fields, and an empty list draws
     * nothing.
     */
    public static void showHistoryOnScreen(){
        PowerManager mPowerManager = null;
        PowerManager.WakeLock mWakeLock = null;
        try {
            if (DeviceInfo.pendingAlerts.size()==0){
                DebugLog.log("RotaryKnobEventReceiver","showHistoryOnScreen return");
                return;
            }
            // When DeviceInfo.isRunning is false a wake lock that wakes the screen is held while
            // drawing and released in the finally block.
            if (DeviceInfo.isRunning == false){
                try{
                    mPowerManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                    mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, "target");
                    mWakeLock.acquire();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            // The position is not range-checked here; an out-of-range value throws and is caught
            // below.
            AlertMessage message = DeviceInfo.pendingAlerts.get(currentHistoryPosition);
            DebugLog.log("RotaryKnobEventReceiver","showHistoryOnScreen type="+message.getMessageType()+"showPosition="+ currentHistoryPosition);
            // For types 15 and -2 the "display" field is optional; without it the line shows only
            // the position tag.
            if (message.getMessageType() == 15 || message.getMessageType() == -2){
                try {
                    // Text to display
                    JSONObject meta = new JSONObject();
                    JSONObject metaJson = new JSONObject();
                    metaJson.put("id",message.getMessageId());
                    metaJson.put("msgType",message.getMessageType());
                    metaJson.put("isHistoryMessage",true);
                    meta.put("id",metaJson.toString());
                    String alarmDate = DateFormatter.formatDate(message.getTime());

                    String alarmDisplay = "";
                    String json = message.getContent();
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("display")){
                        alarmDisplay = jsonObject.getString("display");
                    }
                    // Newlines, tabs and carriage returns are stripped so the text stays on one
                    // display line.
                    alarmDisplay = alarmDisplay.replaceAll("\n|\t|\r", "");
                    // Example: position 0 and display "Fire in hall" give "[1] Fire in hall".
                    meta.put("line1","["+(currentHistoryPosition+1)+"] "+alarmDisplay);
                    meta.put("fontsize",DeviceInfo.mode);
                    if (DeviceInfo.soundEnabled){
                        meta.put("manualscroll",DeviceInfo.vibrateMode);
                        meta.put("manualscrolltimeout",2000);
                    }

                    if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                        meta.put("line2", "");
                    }
                    meta.put("timeout",false);
                    meta.put("eventallowed",0);
                    JSONArray jsonArrayMeta = new JSONArray();
                    jsonArrayMeta.put(alarmDate);
                    meta.put("optionlist", jsonArrayMeta);
                    AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
                    // Returns here so a success skips the catch blocks; a failure is logged and
                    // the method ends without drawing.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (message.getMessageType() == 1){
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender1="+message.getSender());
                String json = message.getContent();
                // Type 1 needs "display"; getString throws if it is missing, and the outer catch
                // ends the draw.
                String alarmDisplay = new JSONObject(json).getString("display");
                // Text to display
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("id",message.getMessageId());
                metaJson.put("msgType",message.getMessageType());
                metaJson.put("isHistoryMessage",true);
                meta.put("id",metaJson.toString());
                String alarmDate = DateFormatter.formatDate(message.getTime());
                alarmDisplay = alarmDisplay.replaceAll("\n|\t|\r", "");
                meta.put("line1","["+(currentHistoryPosition+1)+"] "+alarmDisplay);
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }
                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put(alarmDate);
                meta.put("optionlist", jsonArrayMeta);
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender2="+message.getSender());
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);

            }else if (message.getMessageType() == 2){
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender1="+message.getSender());
                String json = message.getContent();
                JSONObject jsonObject = new JSONObject(json);
                String alarmAppDisplay = jsonObject.getString("display");
                // Like playMessageAudio, the last entry of "content" supplies both the URL and the
                // file name.
                JSONArray arrayCa = jsonObject.getJSONArray("content");
                String downUrl = "";
                String downFileName = "";
                for (int j = 0;j<arrayCa.length();j++){
                    JSONObject obj = arrayCa.getJSONObject(j);
                    downUrl = obj.getString("url");
                    downFileName = obj.getString("fileName");
                }

                JSONObject meta = new JSONObject();

                JSONObject metaJson = new JSONObject();
                metaJson.put("isHistoryMessage",true);
                metaJson.put("id",message.getMessageId());
                metaJson.put("msgType",message.getMessageType());
                metaJson.put("url",downUrl);
                final String tmpDownUrl = downUrl;
                final String tmpDownFileName = downFileName;

                File file = new File(MyApplication.getInstance().getFilesDir() + "/RevAudio/" + message.getMessageId()+"_"+audioFileName(downFileName));
                DebugLog.log("RotaryKnobEventReceiver", "start down audio downFileName="+file.getName()+" downUrl="+downUrl+" alarmAppDisplay="+alarmAppDisplay+" json="+message.getContent());
                if (!file.exists()){
                    // This download is deduplicated through downloadingAudioUrls, which
                    // is a different list from the downloadingAudioUrls used by playMessageAudio.
                    if (!downloadingAudioUrls.contains(tmpDownUrl)) {
                        // Added before playMessageAudio is called below; that call then finds the
                        // URL in the list and returns instead of starting a second download.
                        downloadingAudioUrls.add(tmpDownUrl);
                        RetrofitUtils utils = new RetrofitUtils.RetrofitUtilsBuilder()
                                .setUrl(tmpDownUrl)
                                .setFilePath(file.getAbsolutePath())
                                .build();
                        utils.downloadFileAsync(new RetrofitUtils.SimpleDownloadCallback() {
                            @Override
                            public void downSuccess() {
                                downloadingAudioUrls.remove(tmpDownUrl);
                                DebugLog.log("RotaryKnobEventReceiver", "downSuccess downFileName="+tmpDownFileName);
                                // Plays after the download only if this message is still the one
                                // marked as playing.
                                if (DeviceInfo.lastUpdateTime == message.getMessageId()) {
                                    playMessageAudio(tmpDownUrl, message.getMessageId());
                                }
                            }
                            @Override
                            public void downFailed() {
                                downloadingAudioUrls.remove(tmpDownUrl);
                                DebugLog.log("RotaryKnobEventReceiver", "downFailed downFileName="+tmpDownFileName);
                            }
                            @Override
                            public void downProgress(float progress) {
                            }
                        });
                    }
                }


                meta.put("id",metaJson.toString());
                String alarmDate = DateFormatter.formatDate(message.getTime());
                String alarmDisplay = alarmAppDisplay.replaceAll("\n|\t|\r", "");
                meta.put("line1","["+(currentHistoryPosition+1)+"] "+alarmDisplay);
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }

                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put(alarmDate);
                meta.put("optionlist", jsonArrayMeta);
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender2="+message.getSender());
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);

                // Marks this message as playing; if its file already exists it plays at once,
                // otherwise it waits for the download above.
                playMessageAudio(downUrl, message.getMessageId());
            }else if (message.getMessageType() == 100 || message.getMessageType() == -1){
                // Unlike showUnReadOnScreen, this path fails when the content has no checkIn
                // object or option list, and nothing is drawn for that message.
                JSONObject json = new JSONObject(message.getContent());
                String alarmAppDisplay = "";
                if (json.has("display")){
                    alarmAppDisplay = json.getString("display");
                }
                // fails when the check-in has no option list
                json.getJSONObject("checkIn").getJSONArray("check_in_option_list");
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("id",message.getMessageId());
                metaJson.put("msgType",message.getMessageType());
                metaJson.put("isHistoryMessage",true);
                meta.put("id",metaJson.toString());
                String alarmDate = DateFormatter.formatDate(message.getTime());
                String alarmDisplay = alarmAppDisplay.replaceAll("\n|\t|\r", "");
                meta.put("line1","["+(currentHistoryPosition+1)+"] "+alarmDisplay);
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }

                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                DebugLog.log("RotaryKnobEventReceiver", "Check in json="+message.getContent());
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put(alarmDate);
                Logger.log("RotaryKnobEventReceiver", "optionlist="+jsonArrayMeta.toString());
                meta.put("optionlist", jsonArrayMeta);
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
            }
        } catch (JSONException e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } finally {
            // Releases the wake lock on every exit path, including the early returns.
            if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        }
    }

    /**
     * Adds an incoming message to the unread list when one is given, then redraws. While an unread
     * message is open, its menu or the message itself is redrawn; otherwise the unread count is
     * shown, or the history, or the history menu is cleared.
     */
    public static void showUnReadPages(AlertMessage message){
        PowerManager mPowerManager = null;
        PowerManager.WakeLock mWakeLock = null;
        // This wake lock is released straight after it is taken, so it only wakes the screen.
        if (DeviceInfo.isRunning == false){
            try{
                mPowerManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, "target");
                mWakeLock.acquire();
                mWakeLock.release();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        // A new message clears DeviceInfo.activeAlerts before it is queued.
        if (message != null){
            //add message
            DeviceInfo.activeAlerts.clear();
            JalsaTecMsgDao messageDao = new JalsaTecMsgDao(MyApplication.getInstance());
            if (DeviceInfo.sentAlerts.size()>0 && unReadShowPosition >= 0 && currentUnReadMessage!=null){
                // While a message is open at index 0, the new one goes to index 1 so it comes next
                // without replacing the message on screen; otherwise it becomes the new head.
                DeviceInfo.sentAlerts.add(1,message);
                // The list is capped at 2000. Example: at 2001 entries, the entry at index 2000 is
                // marked read in the database and dropped.
                if (DeviceInfo.sentAlerts.size()>2000){
                    while (2000 < DeviceInfo.sentAlerts.size()){
                        messageDao.markMessageAsRead(DeviceInfo.sentAlerts.get(2000).getMessageId());
                        DeviceInfo.sentAlerts.remove(2000);
                    }
                }
            }else{
                DeviceInfo.sentAlerts.add(0,message);
                if (DeviceInfo.sentAlerts.size()>2000){
                    while (2000 < DeviceInfo.sentAlerts.size()){
                        messageDao.markMessageAsRead(DeviceInfo.sentAlerts.get(2000).getMessageId());
                        DeviceInfo.sentAlerts.remove(2000);
                    }
                }
            }
        }
        DebugLog.log("RotaryKnobEventReceiver","showUnReadPages size="+DeviceInfo.sentAlerts.size());
        // An open unread message keeps its place: its menu is redrawn if open, else the message
        // itself.
        if (currentUnReadMessage!=null){
            if (unReadMessageMenus.size()>0 && currentUnReadMessage!=null){
                showUnReadMessageMenus(currentUnReadMessage.getMessageType(),currentUnReadMessage);
                return;
            }else if (DeviceInfo.sentAlerts.size()>0 || currentUnReadMessage!=null){
                showUnReadOnScreen();
                return;
            }
            else{
                refreshHistoryOnScreen();
                return;
            }
        }
        DebugLog.log("RotaryKnobEventReceiver","showUnReadPages show pages  size="+DeviceInfo.sentAlerts.size());
        // Summary screen whose id carries is_unread_pages; selecting it opens the first unread
        // message.
        if (DeviceInfo.sentAlerts.size()>0){
            try {
                // Text to display
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("msg_id","");
                metaJson.put("msg_type","");
                // The id includes the current time to the millisecond, so two summaries drawn in a
                // row carry different ids.
                metaJson.put("time",new SimpleDateFormat("h:mm:ss:SSS a").format(new Date(System.currentTimeMillis())));
                metaJson.put("is_unread_pages",true);
                meta.put("id",metaJson.toString());
                // "[%1]" in the localized text is replaced with the unread count, for example 3.
                meta.put("line1",MyApplication.getInstance().getString(R.string.sd7_unread_pages).replace("[%1]",DeviceInfo.sentAlerts.size()+""));
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }

                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put("  ");
                meta.put("optionlist", jsonArrayMeta);
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
            } catch (JSONException e) {
                Logger.log("RotaryKnobEventReceiver","showNoMoreMsg error="+e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Logger.log("RotaryKnobEventReceiver","showNoMoreMsg error="+e.toString());
                e.printStackTrace();
            }
        }else{
            // No unread messages: the history is redrawn if it has entries, otherwise its menu
            // state is dropped.
            if (DeviceInfo.pendingAlerts.size()>0){
                refreshHistoryOnScreen();
            }else{
                //clear history
                messageMenus.clear();
                messageMenuPosition = 0;
            }
        }
    }

    /**
     * Draws currentUnReadMessage as "[n] text" with its date. Its "id" carries isUnReadMessage,
     * which onReceive answers with a read confirmation and the message menu; audio messages start
     * playing.
     */
    public static void showUnReadOnScreen(){
        PowerManager mPowerManager = null;
        PowerManager.WakeLock mWakeLock = null;
        try {
            // Draws nothing only when both the list is empty and no message is open; an open
            // message is drawn even if it has left the list.
            if (DeviceInfo.sentAlerts.size()==0 && currentUnReadMessage==null){
                DebugLog.log("RotaryKnobEventReceiver","showUnReadOnScreen return");
                return;
            }
            if (DeviceInfo.isRunning == false){
                try{
                    mPowerManager = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                    mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, "target");
                    mWakeLock.acquire();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            // The message comes from currentUnReadMessage, not from a list index, so
            // unReadShowPosition only affects the number shown.
            AlertMessage message = currentUnReadMessage;
            DebugLog.log("RotaryKnobEventReceiver","showUnReadOnScreen type="+message.getMessageType()+"unreadShowPosition="+ unReadShowPosition);
            if (message.getMessageType() == 15 || message.getMessageType() == -2){
                try {
                    // Text to display
                    JSONObject meta = new JSONObject();
                    JSONObject metaJson = new JSONObject();
                    metaJson.put("id",message.getMessageId());
                    metaJson.put("msgType",message.getMessageType());
                    metaJson.put("isUnReadMessage",true);
                    meta.put("id",metaJson.toString());
                    String alarmDate = DateFormatter.formatDate(message.getTime());
                    String json = message.getContent();
                    // Types 15 and -2 here need "display"; a missing field is caught and nothing
                    // is drawn.
                    String alarmDisplay = new JSONObject(json).getString("display");
                    alarmDisplay = alarmDisplay.replaceAll("\n|\t|\r", "");
                    meta.put("line1","["+(unReadShowPosition+1)+"] "+alarmDisplay);
                    meta.put("fontsize",DeviceInfo.mode);
                    if (DeviceInfo.soundEnabled){
                        meta.put("manualscroll",DeviceInfo.vibrateMode);
                        meta.put("manualscrolltimeout",2000);
                    }

                    if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                        meta.put("line2", "");
                    }
                    meta.put("timeout",false);
                    meta.put("eventallowed",0);
                    JSONArray jsonArrayMeta = new JSONArray();
                    jsonArrayMeta.put(alarmDate);
                    meta.put("optionlist", jsonArrayMeta);
                    AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (message.getMessageType() == 1){
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender1="+message.getSender());
                String json = message.getContent();
                String alarmDisplay = new JSONObject(json).getString("display");
                // Text to display
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("id",message.getMessageId());
                metaJson.put("msgType",message.getMessageType());
                metaJson.put("isUnReadMessage",true);
                meta.put("id",metaJson.toString());
                String alarmDate = DateFormatter.formatDate(message.getTime());
                alarmDisplay = alarmDisplay.replaceAll("\n|\t|\r", "");
                meta.put("line1","["+(unReadShowPosition+1)+"] "+alarmDisplay);
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }

                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put(alarmDate);
                meta.put("optionlist", jsonArrayMeta);
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender2="+message.getSender());
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);

            }else if (message.getMessageType() == 2){
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender1="+message.getSender());
                String json = message.getContent();
                JSONObject jsonObject = new JSONObject(json);
                String alarmAppDisplay = jsonObject.getString("display");
                JSONArray arrayCa = jsonObject.getJSONArray("content");
                String downUrl = "";
                String downFileName = "";
                for (int j = 0;j<arrayCa.length();j++){
                    JSONObject obj = arrayCa.getJSONObject(j);
                    downUrl = obj.getString("url");
                    downFileName = obj.getString("fileName");
                }

                JSONObject meta = new JSONObject();

                JSONObject metaJson = new JSONObject();
                metaJson.put("isUnReadMessage",true);
                metaJson.put("id",message.getMessageId());
                metaJson.put("msgType",message.getMessageType());
                metaJson.put("url",downUrl);

                // The file path is built only for the log; the download, if needed, is left to
                // playMessageAudio.
                File file = new File(MyApplication.getInstance().getFilesDir() + "/RevAudio/" + message.getMessageId()+"_"+audioFileName(downFileName));
                DebugLog.log("RotaryKnobEventReceiver", "start down audio downFileName="+file.getName()+" downUrl="+downUrl+" alarmAppDisplay="+alarmAppDisplay+" json="+message.getContent());

                meta.put("id",metaJson.toString());
                String alarmDate = DateFormatter.formatDate(message.getTime());
                String alarmDisplay = alarmAppDisplay.replaceAll("\n|\t|\r", "");
                meta.put("line1","["+(unReadShowPosition+1)+"] "+alarmDisplay);
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }

                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put(alarmDate);
                meta.put("optionlist", jsonArrayMeta);
                Logger.log("RotaryKnobEventReceiver","showLedMessages sender2="+message.getSender());
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);

                // playMessageAudio downloads the file when it is missing and plays it once the
                // download ends, if this message is still marked.
                playMessageAudio(downUrl, message.getMessageId());
            }else if (message.getMessageType() == 100 || message.getMessageType() == -1){
                JSONObject json = new JSONObject(message.getContent());
                String alarmAppDisplay = "";
                if (json.has("display")){
                    alarmAppDisplay = json.getString("display");
                }
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("id",message.getMessageId());
                metaJson.put("msgType",message.getMessageType());
                metaJson.put("isUnReadMessage",true);
                meta.put("id",metaJson.toString());
                String alarmDate = DateFormatter.formatDate(message.getTime());
                String alarmDisplay = alarmAppDisplay.replaceAll("\n|\t|\r", "");
                meta.put("line1","["+(unReadShowPosition+1)+"] "+alarmDisplay);
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }

                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                DebugLog.log("RotaryKnobEventReceiver", "Check in json="+message.getContent());
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put(alarmDate);
                Logger.log("RotaryKnobEventReceiver", "optionlist="+jsonArrayMeta.toString());
                meta.put("optionlist", jsonArrayMeta);
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
            }
        } catch (JSONException e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.log("RotaryKnobEventReceiver","showLedMessages error="+e.toString());
            e.printStackTrace();
        } finally {
            if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        }
    }


    /**
     * Builds and draws the menu for an open unread message, starting at its first entry. Next is
     * offered only when more than one message is in the list. Example: type 1 with one message
     * gives [Back, Exit]; type 100 with two gives [Replay, Next, Back, Exit].
     */
    public static void showUnReadMessageMenus(int msgType, AlertMessage messageEntity){

        DebugLog.log("RotaryKnobEventReceiver","showUnReadMessageMenus");

        unReadMenuPosition = 0;
        unReadMessageMenus.clear();

        // For the same list size, types 15 and -2, 1 and 2 get the same entries.
        if (msgType == 15 || msgType == -2){
            //fast menu
            if (DeviceInfo.sentAlerts.size()>1){
                unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            }
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }else if (msgType == 1){
            //text menu
            if (DeviceInfo.sentAlerts.size()>1){
                unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            }
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }else if (msgType == 2){
            //audio menu
            if (DeviceInfo.sentAlerts.size()>1){
                unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            }
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }else if (msgType == 100 || msgType == -1){
            //checkin menu
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_replay));
            // Check-in types put Replay first, so the knob lands on answering.
            if (DeviceInfo.sentAlerts.size()>1){
                unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_next));
            }
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_back));
            unReadMessageMenus.add(MyApplication.getInstance().getString(R.string.sd7_message_exit));
        }

        DebugLog.log("RotaryKnobEventReceiver","showUnReadMessageMenus unReadMessageMenus.size="+unReadMessageMenus.size()+" messageEntity.isnull="+(messageEntity==null)+"unreadMessageMenusItemPosition="+unReadMenuPosition);

        // Text to display
        try {
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("is_unread_msg_menus",true);
            metaJson.put("msg_id",messageEntity.getMessageId());
            metaJson.put("msg_type",messageEntity.getMessageType());
            // A type with no entries leaves the list empty; get(0) throws, the catch logs it and
            // nothing is drawn.
            metaJson.put("unread_msg_menu_name",unReadMessageMenus.get(unReadMenuPosition));
            meta.put("id",metaJson.toString());
            meta.put("line1",unReadMessageMenus.get(unReadMenuPosition));
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put("    ");
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
            DebugLog.log("RotaryKnobEventReceiver","showUnReadMessageMenus showed");
        } catch (Exception e) {
            DebugLog.log("RotaryKnobEventReceiver", "showUnReadMessageMenus error="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws the success screen for a pending check-in report. It returns at once when no report is
     * pending, and otherwise cancels task -4 and clears the pending id before drawing.
     */
    public static void showCheckInSuccess(){
        try {
            if (pendingCheckInId == 0) return;

            // Cancelled first so the task scheduled when the report was sent does not run after
            // the success.
            TaskScheduler.cancelById(-4);
            pendingCheckInId = 0;
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("is_check_in_success",true);
            meta.put("id",metaJson.toString());
            meta.put("line1", MyApplication.getInstance().getString(R.string.sd7_check_submit_result_success));
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put(MyApplication.getInstance().getString(R.string.sd7_close_dialog));
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws the failure screen for a pending report; the pending id is kept until the user closes
     * the screen, where onReceive clears it.
     */
    public static void showCheckInFailed(){
        try {
            if (pendingCheckInId == 0) return;
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("is_check_in_failed",true);
            meta.put("id",metaJson.toString());
            meta.put("line1", MyApplication.getInstance().getString(R.string.sd7_option_report_failed));
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put(MyApplication.getInstance().getString(R.string.sd7_close_dialog));
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws the waiting screen while a check-in report is in flight; selecting it redraws the same
     * screen.
     */
    public void showCheckInSubmitting() {
        try {
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("is_check_in_submitting",true);
            meta.put("id",metaJson.toString());
            meta.put("line1",MyApplication.getInstance().getString(R.string.sd7_option_report_waiting));
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put(" ");
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        }
    }



    /**
     * Moves through the check-in options with wrapping, as in scrollMessageMenus, and draws the
     * selected option with an id holding everything onReceive needs to send the report.
     */
    public void scrollCheckInOption(int direction){
        try {
            // Example: with 3 options, position 0 back becomes 2 and position 2 forward becomes 0.
            if (direction == 0){
                if (checkInOptionPosition > 0){
                    checkInOptionPosition--;
                }else{
                    checkInOptionPosition = checkInOptionList.length()-1;
                }
            }else if (direction == 1){
                if (checkInOptionPosition < checkInOptionList.length()-1){
                    checkInOptionPosition++;
                }else{
                    checkInOptionPosition = 0;
                }
            }
            JSONObject optionJson = checkInOptionList.getJSONObject(checkInOptionPosition);
            String option_name = optionJson.getString("check_in_option");
            // On display versions below 2, commas become fullwidth commas; ", " is replaced first
            // so its space goes too. Example: "Safe, home" becomes "Safe，home".
            if (LedDisplayController.displayVersion< 2){
                if (option_name.contains(", ")) {
                    option_name = option_name.replaceAll(", ", "\uFF0C");
                }
                if (option_name.contains(",")) {
                    option_name = option_name.replaceAll(",", "\uFF0C");
                }
            }
            long option_id = optionJson.getLong("check_in_option_id");
            // Text to display
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("optionId",option_id);
            // The group and check-in ids come from the open unread message, so a null
            // currentUnReadMessage throws and nothing is drawn.
            metaJson.put("groupId",currentUnReadMessage.getGroupId());
            metaJson.put("checkInId",currentUnReadMessage.getMessageId());
            metaJson.put("optionName",option_name);
            metaJson.put("msg_type","");
            // is_check_in_report sends the selection to the report branch of onReceive.
            metaJson.put("is_check_in_report",true);

            meta.put("id",metaJson.toString());
            option_name = option_name.replaceAll("\n|\t|\r", "");
            meta.put("line1",option_name);
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put(MyApplication.getInstance().getString(R.string.sd7_option_select));
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws content as the end-of-history message; the id carries checkInMessage's id and type, so
     * a null checkInMessage throws and nothing is drawn.
     */
    public void showNoMoreMessage(String content){
        Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg");
        // Text to display
        try {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg2");
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("msg_id",checkInMessage.getMessageId());
            metaJson.put("msg_type",checkInMessage.getMessageType());
            // is_no_more_msg makes onReceive close the menu and redraw the history message.
            metaJson.put("is_no_more_msg",true);
            meta.put("id",metaJson.toString());
            meta.put("line1",content);
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put(MyApplication.getInstance().getString(R.string.sd7_close_dialog));
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws the end-of-unread screen; selecting it makes onReceive redraw the open unread message.
     */
    public void showUnreadNoMoreMessage(){
        // Text to display
        try {
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("msg_id","");
            metaJson.put("msg_type","");
            metaJson.put("is_unread_no_more_msg",true);
            meta.put("id",metaJson.toString());
            meta.put("line1",MyApplication.getInstance().getString(R.string.sd7_no_more_message));
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put(MyApplication.getInstance().getString(R.string.sd7_close_dialog));
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("RotaryKnobEventReceiver", "showNoMoreMsg error="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Shows the option saved for the check-in in checkInMessage, or the localized no-answer text
     * when none was saved. Nothing is drawn when checkInMessage is null.
     */
    public void showCurrentCheckInReportOption(){
        Logger.log("RotaryKnobEventReceiver", "showCurrentCheckInReportOption1");
        if (checkInMessage!=null){
            try {
                Logger.log("RotaryKnobEventReceiver", "showCurrentCheckInReportOption2");
                String option_name = "";
                String json = checkInMessage.getContent();
                JSONObject jsonObject = new JSONObject(json);
                // selectedOptionName is written into the stored message by the report branch of
                // onReceive.
                if (jsonObject.has("selectedOptionName")){
                    option_name = jsonObject.getString("selectedOptionName");
                }
                Logger.log("RotaryKnobEventReceiver", "showCurrentCheckInReportOption3");
                // Text to display
                JSONObject meta = new JSONObject();
                JSONObject metaJson = new JSONObject();
                metaJson.put("msg_id",checkInMessage.getMessageId());
                metaJson.put("msg_type",checkInMessage.getMessageType());
                // is_check_in_reported_option makes onReceive return to the history message.
                metaJson.put("is_check_in_reported_option",true);
                meta.put("id",metaJson.toString());
                option_name = option_name.replaceAll("\n|\t|\r", "");
                String noAnswer = MyApplication.getInstance().getString(R.string.sd7_message_no_answer);
                if (option_name.equals("")){
                    meta.put("line1", noAnswer);
                }else{
                    meta.put("line1", option_name);
                }
                meta.put("fontsize",DeviceInfo.mode);
                if (DeviceInfo.soundEnabled){
                    meta.put("manualscroll",DeviceInfo.vibrateMode);
                    meta.put("manualscrolltimeout",2000);
                }

                if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                    meta.put("line2", "");
                }
                meta.put("timeout",false);
                meta.put("eventallowed",0);
                JSONArray jsonArrayMeta = new JSONArray();
                jsonArrayMeta.put(MyApplication.getInstance().getString(R.string.sd7_option_back));
                meta.put("optionlist", jsonArrayMeta);
                AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
            } catch (JSONException e) {
                Logger.log("RotaryKnobEventReceiver", "showCurrentCheckInReportOption1 error="+e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Logger.log("RotaryKnobEventReceiver", "showCurrentCheckInReportOption2 error="+e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the option list of the open unread check-in and draws the option at
     * checkInOptionPosition. Once the list is set, F4 and F5 scroll options instead of the menu.
     */
    public void showUnreadCheckInOption(){
        try {
            Logger.log("RotaryKnobEventReceiver", "showUnreadCheckInOptionItem");
            // Cleared first, so if parsing fails below the knob stays in menu scrolling.
            checkInOptionList = null;
            if (currentUnReadMessage == null){
                Logger.log("RotaryKnobEventReceiver", "showUnreadCheckInOptionItem return");
                return;
            }
            String json = currentUnReadMessage.getContent();
            JSONObject jsonObject = new JSONObject(json);
            JSONObject metaObject = jsonObject.getJSONObject("checkIn");
            checkInOptionList = metaObject.getJSONArray("check_in_option_list");
            // The position is not reset here; a value past the end of this list throws and is
            // caught, leaving checkInOptionList set but nothing drawn.
            JSONObject optionJson = checkInOptionList.getJSONObject(checkInOptionPosition);
            String option_name = optionJson.getString("check_in_option");
            if (LedDisplayController.displayVersion< 2){
                if (option_name.contains(", ")) {
                    option_name = option_name.replaceAll(", ", "\uFF0C");
                }
                if (option_name.contains(",")) {
                    option_name = option_name.replaceAll(",", "\uFF0C");
                }
            }
            long option_id = optionJson.getLong("check_in_option_id");
            // Text to display
            JSONObject meta = new JSONObject();
            JSONObject metaJson = new JSONObject();
            metaJson.put("optionId",option_id);
            metaJson.put("groupId",currentUnReadMessage.getGroupId());
            metaJson.put("checkInId",currentUnReadMessage.getMessageId());
            metaJson.put("optionName",option_name);
            metaJson.put("msg_type","");
            // Same id layout as scrollCheckInOption, so selecting either screen sends the report
            // the same way.
            metaJson.put("is_check_in_report",true);

            meta.put("id",metaJson.toString());
            option_name = option_name.replaceAll("\n|\t|\r", "");
            meta.put("line1",option_name);
            meta.put("fontsize",DeviceInfo.mode);
            if (DeviceInfo.soundEnabled){
                meta.put("manualscroll",DeviceInfo.vibrateMode);
                meta.put("manualscrolltimeout",2000);
            }

            if (DeviceInfo.lastMessage.equals("1USDZ27DEC2U")) {
                meta.put("line2", "");
            }
            meta.put("timeout",false);
            meta.put("eventallowed",0);
            JSONArray jsonArrayMeta = new JSONArray();
            jsonArrayMeta.put(MyApplication.getInstance().getString(R.string.sd7_option_select));
            meta.put("optionlist", jsonArrayMeta);
            AppBootstrap.getInstance().getDisplayManager().drawMsgText2(meta);
        } catch (JSONException e) {
            Logger.log("RotaryKnobEventReceiver", "showUnreadCheckInOptionItem error="+e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.log("RotaryKnobEventReceiver", "showUnreadCheckInOptionItem error="+e.toString());
            e.printStackTrace();
        }
    }
}
