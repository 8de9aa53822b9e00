/*
 * Decodes binary notice messages queued as Bundles in messageQueue and applies each one to static
 * application state, notification handlers and open screens. processQueue runs at most one worker
 * loop at a time on LoginActivity.threadPool. That worker takes the head Bundle and may first hand
 * certain messages to PanicReadTask or AlertReadTask; otherwise it parses a counted list of tag,
 * length and value fields. It then acts on notice type 31 (reunification start, end and student
 * changes), type 17 (panic raise, release and location) and type 15 (alert raise and release),
 * forwards most messages to MessagePoller, and removes the head. The two listener fields put a
 * deferred Bundle back with isReadFinished set, so the second pass skips the hand-off. Shared
 * state lives in static maps and flags on MainActivity, JNIMsgProxy, Constants and several
 * activities, so the order of checks and writes here decides what each screen sees.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.ReunificationStuDB.ReunificationStudentDb;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationStudentDetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunifyScanStuIdResultActivity;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.entity.Alert;
import com.zallania.jalsatec.entity.AlertRecord;
import com.zallania.jalsatec.entity.UserInfo;
import com.zallania.jalsatec.entity.LocationReport;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Notification2;
import com.zallania.jalsatec.entity.PlaceInfo;
import com.zallania.jalsatec.entity.TimeRange;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.widget.SwipeMenuLayout;
import logging.DebugLog;
import logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMessageProcessor {

    /**
     * FIFO of incoming messages shared by every caller. It is a Vector, so each add, get and
     * remove call is synchronized on its own. The worker only reads and removes index 0. It reads
     * "data" (the encoded message), "len", "isReadFinished", "confirmMessageId" and
     * "releasedSoundMode" from each Bundle.
     */
    public static Vector<Bundle> messageQueue = new Vector<>();
    public static Map<String, Bundle> messageCache = new HashMap<>();
    /**
     * True while a worker loop is running or being started. It is set and cleared only while
     * holding the class lock. It is volatile so that the value the worker thread writes is seen by
     * other threads calling processQueue.
     */
    public static volatile boolean processing;

    /**
     * Static entry point to the private deepCopy. Any Throwable is passed on unchanged through
     * rethrow, including the checked exceptions of Java serialization, so callers need no throws
     * clause. The reunification code below wraps every call in catch (Exception), so a failed copy
     * leaves its target variable null.
     */
    static Object deepCopyOf (NoticeMessageProcessor processor, Object object) {
        try {
            return processor.deepCopy(object);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Gives the catch at the end of the worker loop a readable dump of the raw message bytes when
     * parsing fails.
     */
    static String toHexString(byte[] src) {
        return bytesToHex(src);
    }

    /**
     * Formats each byte as two lowercase hex digits with a space before each one, so {0x0A, (byte)
     * 0xFF} gives " 0a ff". Masking with 0xFF turns negative bytes into 0–255 before formatting. A
     * null array throws NullPointerException, which the logging caller catches.
     */
    private static String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++){
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            // Integer.toHexString drops leading zeros, so a value below 16 comes back as one
            // digit, for example 0x0A gives "a". It is padded here so that every byte takes two
            // characters.
            if (hexString.length() == 1){
                hexString = '0' + hexString;
            }
            result += " " + hexString;
        }
        return result;
    }

    /**
     * Makes an independent copy by writing the object to an in-memory byte array with Java
     * serialization and reading it back, so edits to the copy leave the source untouched. Every
     * object reachable from the argument must be Serializable, otherwise writeObject throws
     * NotSerializableException. A null argument is written as a null reference and read back as
     * null.
     */
    private Object deepCopy(Object object) throws Exception {

        ByteArrayOutputStream boutput = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(boutput);

        oos.writeObject(object);

        ByteArrayInputStream binput = new ByteArrayInputStream(boutput.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(binput);

        return ois.readObject();
    }

    /**
     * Listener passed to PanicReadTask.enqueue for deferred messages of type 17 or 18. Its
     * onQueued callback does nothing; only onProcessed puts the Bundle back into this queue.
     */
    public static PanicReadTask.PanicReadListener calendarCallback = new PanicReadTask.PanicReadListener() {
        @Override
        public void onQueued(Bundle bundle) {

        }

        // Re-queues the Bundle it receives with isReadFinished set to true and asks for processing
        // again. The flag makes the worker's hand-off test fail on the second pass, so the message
        // is parsed normally instead of going back to the read task in a loop.
        @Override
        public void onProcessed(Bundle bundle) {

            // A fresh instance is enough, because processQueue works only on static fields; the
            // instance serves only as the holder passed to deepCopyOf.
            NoticeMessageProcessor processor = new NoticeMessageProcessor();

            // The flag is set before the add, because once the Bundle is in the queue a running
            // worker may read it at once.
            bundle.putBoolean("isReadFinished", true);
            NoticeMessageProcessor.messageQueue.add(bundle);

            // Returns immediately if a worker is already running. That worker loops until the
            // queue is empty, so it will still reach this Bundle.
            processor.processQueue();
        }
    };

    /**
     * Listener registered with AlertReadTask for deferred messages of type 19. Its onFailure
     * callback does the same re-queue as calendarCallback.onProcessed: it sets the flag, appends
     * the Bundle and requests processing. Its onSuccess callback leaves the Bundle where it is.
     */
    public static AlertReadTask.AlertReadListener alertReadCallback = new AlertReadTask.AlertReadListener() {
        @Override
        public void onSuccess(Bundle bundle) {

        }

        @Override
        public void onFailure(Bundle bundle) {

            NoticeMessageProcessor processor = new NoticeMessageProcessor();

            bundle.putBoolean("isReadFinished", true);
            NoticeMessageProcessor.messageQueue.add(bundle);

            processor.processQueue();
        }
    };

    /**
     * Starts the background worker that drains messageQueue, or returns at once when one is
     * already running. The check and set of processing happen under the class lock, so two callers
     * cannot both start a worker; the loop itself runs without that lock. Each iteration removes
     * the head once, either just before a continue or at the bottom of the loop. The one exception
     * is the wait for MainActivity.mainHandler, which keeps the head and retries.
     */
    public void processQueue() {

        synchronized (NoticeMessageProcessor.class) {
            if (processing) return;
            processing = true;
        }

        // Work runs off the caller's thread, so the callbacks above and any other producers return
        // as soon as their Bundle is queued.
        LoginActivity.threadPool.execute(() -> {
            List<Bundle> delayQueue = new ArrayList<>();

            while (NoticeMessageProcessor.messageQueue.size() > 0) {
                try {

                    // While MainActivity.mainHandler is null, the head Bundle is kept and the
                    // check repeats after five one-second sleeps. Messages that arrive early
                    // therefore wait rather than being dropped. An interrupt only cuts one sleep
                    // short and is then printed.
                    if (MainActivity.mainHandler == null) {
                        // wait for main activity to be initialized
                        for (int i = 0; i < 5; i++) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        continue;
                    }

                    // Reads the head without removing it; removal happens only when this message
                    // is finished. Bundle.getShort and getBoolean return 0 and false for missing
                    // keys, so a Bundle that never went through a read task counts as not
                    // read-finished.
                    byte[] data = NoticeMessageProcessor.messageQueue.get(0).getByteArray("data");
                    short len = NoticeMessageProcessor.messageQueue.get(0).getShort("len");
                    boolean isReadFinished = NoticeMessageProcessor.messageQueue.get(0).getBoolean("isReadFinished");


                    Logger.log("danielbrown", "parseRevMessage1");

                    // NoticeSender also decodes the message into a MessageEntity here, but only to
                    // decide the hand-off below. The values used by the rest of this iteration
                    // come from the tag parser that follows.
                    MessageEntity msgEntity = NoticeSender.parseMessage(len, data);

                    // A message goes to a read task only when all of these hold: it decodes, its
                    // message flag is 1, its type is 17, 18 or 19, its content URL is not empty,
                    // and it has not already come back from a read task. Types 17 and 18 go to
                    // PanicReadTask and type 19 goes to AlertReadTask. In both cases the head is
                    // removed here, and nothing else is done with the message on this pass.
                    if (msgEntity != null
                            && msgEntity.getMessageFlag() == 1
                            && (msgEntity.getMessageType() == 18 || msgEntity.getMessageType() == 17 || msgEntity.getMessageType() == 19)
                            && !msgEntity.getContentUrl().equals("")
                            && !isReadFinished) {
                        // calendar
                        if (msgEntity.getMessageType() == 18 || msgEntity.getMessageType() == 17) {
                            // The Bundle is put into PanicReadTask.pendingBundles before enqueue
                            // is called with calendarCallback. It is removed from messageQueue
                            // only after that hand-over, so it is held in one of the two queues
                            // throughout.
                            PanicReadTask queue = new PanicReadTask();
                            PanicReadTask.pendingBundles.add(NoticeMessageProcessor.messageQueue.get(0));
                            queue.enqueue(NoticeMessageProcessor.calendarCallback);
                            NoticeMessageProcessor.messageQueue.remove(0);
                            continue;
                        }

                        // alert
                        if (msgEntity.getMessageType() == 19) {
                            // For type 19 the Bundle is put into AlertReadTask.pendingBundles and
                            // alertReadCallback is added as a listener before the head is dropped
                            // from this queue.
                            AlertReadTask readTask = new AlertReadTask();
                            AlertReadTask.pendingBundles.add(NoticeMessageProcessor.messageQueue.get(0));
                            readTask.addListener(alertReadCallback);

                            NoticeMessageProcessor.messageQueue.remove(0);
                            continue;
                        }
                    }

                    // confirmMessageId is forwarded unchanged to MessagePoller.
                    // releasedSoundMode reads 0 when absent and is passed on with panic and alert
                    // releases.
                    byte[] confirmMessageId = NoticeMessageProcessor.messageQueue.get(0).getByteArray("confirmMessageId");
                    int releasedSoundMode = NoticeMessageProcessor.messageQueue.get(0).getInt("releasedSoundMode");
                    // These locals collect the tag values, and each keeps its default when its tag
                    // is absent. Later code tests those defaults: a releasedId of 0 means no
                    // replacement id, an alertSoundType of -1 means tag 66 gave no sound type, and
                    // empty strings mean the JSON-carrying tags were missing.
                    int seq = 0;
                    byte[] seqBuffer = null;
                    int length = 0;
                    byte[] seqData = null;
                    int plength = 0;
                    int count = 0;
                    int q = 0;
                    byte[] buffer = null;
                    byte[] lengthBuffer = null;
                    byte noticeType = 0;
                    long groupId = 0;
                    long noticeId = 0;
                    int senderId = 0;
                    byte state = 0;
                    long releasedId = 0;
                    int time = 0;
                    long sendTimeMillis = 0;
                    String senderName = "";
                    String textContext = "";
                    String groupName = "";

                    String uuidString = "";
                    byte clientType = 0;
                    String broadcastAlertJsonInfo = "";
                    String information = "";
                    String fastAlertJson = "";
                    String floor = "";
                    double accuracy = 0.0;
                    byte[] latlng = null;
                    String alertLocationJson = "";
                    String reunificationSitesJson = "";
                    String alternateSenderName = "";
                    byte senderNameFlag = 0;
                    int studentStatusSeq = 0;
                    int releasedPanicUserId = 0;
                    boolean isNeedShowTip = false;
                    int alertSoundType = - 1;

                    try {
                        // The first two bytes hold the number of fields, and length is the running
                        // read offset starting just past them. Example: with count 2 and a first
                        // field of tag 1 and value length 8, that value sits at offsets 5–12 and
                        // the second tag at offset 13. A read past the end of data makes
                        // System.arraycopy throw IndexOutOfBoundsException, and the catch at the
                        // end of this try logs and drops the message.
                        length = 2;
                        seqBuffer = new byte[2];
                        System.arraycopy(data, 0, seqBuffer, 0, length);
                        count = ByteUtil.bytesToShort(seqBuffer, 0);
                        // A count of zero or less only logs the count and queue size. The message
                        // then falls through to the bottom of the loop and is removed with no
                        // other effect.
                        if (count <= 0) {

                            DebugLog.log("kevinmoore", "GetMessage count=" + count
                                    + "list.size=" + NoticeMessageProcessor.messageQueue.size());

                        } else {
                            // One Alert per message is filled field by field by several tags, and
                            // only the notice type 15 branch reads it. Tag 50's notice id is
                            // stored with setEndTime, and alert.getEndTime() is later used as the
                            // alert's key.
                            Alert alert = new Alert();
                            // each field: 1-byte tag, 2-byte value length, value
                            for (q = 0; q < count; q++) {
                                // The tag byte is copied into a one-element buffer and the offset
                                // moves past it. The next two bytes give the value length blength.
                                seq = 1;
                                buffer = new byte[seq];
                                System.arraycopy(data, length, buffer, 0, seq);
                                length = length + 1;
                                plength = 2;
                                lengthBuffer = new byte[plength];
                                System.arraycopy(data, length, lengthBuffer, 0, plength);
                                int blength = ByteUtil.bytesToShort(lengthBuffer, 0);
                                length += plength;

                                // The value is copied out before the length test, and the offset
                                // is advanced past it either way. A zero length gives an empty
                                // array and the field is skipped by the check that follows. A
                                // negative length makes the array allocation throw
                                // NegativeArraySizeException, which ends parsing and drops the
                                // whole message.
                                seqData = new byte[blength];
                                System.arraycopy(data, length, seqData, 0, blength);
                                Logger.log("kevinmoore", "seq[0]=" + buffer[0] + "length=" + blength + "count=" + count);
                                length += blength;
                                if (blength <= 0) {
                                    continue;
                                }

                                // Tags not listed fall to default and are ignored; their bytes
                                // have already been stepped over. When a tag repeats, its later
                                // occurrence overwrites the earlier value.
                                switch (buffer[0]) {
                                    case 1:
                                        // Tag 1 is read as a long and used as the message's group
                                        // id throughout. The id is written to
                                        // MainActivity.groupPreferences, with the id string as
                                        // both key and value, only when that key is absent. Any
                                        // failure there is ignored so it cannot stop parsing.
                                        groupId = ByteUtil.byteToLong(seqData);
                                        Logger.log("kevinmoore", "groupId=" + groupId);

                                        try {
                                            SharedPreferences shared = MainActivity.groupPreferences;
                                            if (shared != null && shared.getString(groupId + "", "").equals("")) {
                                                SharedPreferences.Editor e = shared.edit();
                                                e.putString(groupId + "", groupId + "");
                                                e.commit();
                                            }
                                        } catch (Exception e) {
                                        }
                                        // The alert's tag holds the group id as a string.
                                        alert.setTag(groupId + "");
                                        break;
                                    case 2:
                                        // Tags 2 and 5 use only the first byte of their value.
                                        // noticeType together with state selects which branch runs
                                        // after parsing: 31, 17 or 15, each subdivided by state.
                                        noticeType = seqData[0];
                                        Logger.log("kevinmoore", "noticeType=" + noticeType);
                                        break;
                                    case 3:
                                        // Text values are decoded with new String(byte[]) in the
                                        // platform default charset, which on Android is UTF-8, and
                                        // then trimmed.
                                        textContext = new String(seqData);
                                        textContext = textContext.trim();
                                        Logger.log("kevinmoore", "textContext=" + textContext);
                                        break;
                                    case 5:
                                        state = seqData[0];
                                        break;
                                    case 6:
                                        senderNameFlag = seqData[0];
                                        break;
                                    case 12:
                                        // Tag 12 is kept raw. The panic code later reads latitude
                                        // from bytes 0–7 and longitude from bytes 8–15, so a value
                                        // shorter than 16 bytes throws at that point. A new panic
                                        // is then dropped, while a location update treats it as
                                        // 0,0.
                                        latlng = seqData;
                                        break;
                                    case 13:
                                    case 14: {
                                        // Tags 13 and 14 are handled alike: the trimmed text
                                        // becomes the alert's reason. If both arrive, the later
                                        // one wins.
                                        String alertType = new String(seqData);
                                        alertType = alertType.trim();
                                        Logger.log("kevinmoore", "alertType=" + alertType);
                                        alert.setReason(alertType);
                                        break;
                                    }
                                    case 16:
                                        try {
                                            // Tag 16 fills releasedId and tag 18 fills
                                            // releasedPanicUserId. Any exception while converting
                                            // is ignored and leaves 0. A non-zero releasedId later
                                            // replaces the panic id and the released alert id.
                                            // releasedPanicUserId selects which panic entries a
                                            // release removes.
                                            releasedId = ByteUtil.byteToLong(seqData);
                                            Logger.log("kevinmoore", "GetMEssgaeThread releasedId1=" + releasedId);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case 18:
                                        try {
                                            releasedPanicUserId = ByteUtil.bytesToInt(seqData, 0);
                                            Logger.log("lucasgreen", "notice_send  info releasedPanicUserId=" + releasedPanicUserId);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case 19: {
                                        // Tag 19 is split into an 8-byte head and the text after
                                        // offset 8, and both are only logged. A value shorter than
                                        // 8 bytes makes the first copy throw, which drops the
                                        // whole message.
                                        byte[] bData = new byte[8];
                                        System.arraycopy(seqData, 0, bData, 0, 8);
                                        blength = blength - 8;
                                        String tipTypeInfo = "";
                                        if (blength > 0) {
                                            byte[] vData = new byte[blength];
                                            System.arraycopy(seqData, 8, vData, 0,
                                                    blength);
                                            tipTypeInfo = new String(vData);
                                            tipTypeInfo = tipTypeInfo.trim();
                                        }
                                        int tipId = 0;
                                        tipId = ByteUtil.bytesToInt(bData, 0);
                                        Logger.log("kevinmoore","tipType=" + tipTypeInfo + "tipIdBytes=" + tipId);
                                        break;
                                    }
                                    case 22:
                                        // Tag 22's name also becomes the alert's recipient. For
                                        // alert states 3 and 4 that recipient is replaced by the
                                        // MessageEntity's sender name, and on a release possibly
                                        // by tag 24's name.
                                        senderName = new String(seqData);
                                        senderName = senderName.trim();
                                        Logger.log("kevinmoore", "senderName=" + senderName.trim());
                                        alert.setRecipient(senderName);
                                        break;
                                    case 23:
                                        // Tag 23's id is compared with Constants.shortNum in many
                                        // places below to treat messages from that number
                                        // differently, for example to skip self-notification. It
                                        // is also stored on the alert as its phone.
                                        senderId = ByteUtil.bytesToInt(seqData, 0);
                                        Logger.log("kevinmoore", "senderId=" + senderId);
                                        alert.setPhone(senderId + "");
                                        break;
                                    case 24:
                                        try {
                                            // Tag 24's name is used only on alert release, and
                                            // only when tag 6 was 1 and the group's entry in
                                            // NoticeGroupsActivity.groupTypeMap is 0.
                                            alternateSenderName = new String(seqData).toString().trim();
                                            if (alternateSenderName != null && !alternateSenderName.equals("")) {
                                            }
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case 50:
                                        // Tag 50's id serves several purposes: deduplication
                                        // through MainActivity.processedNoticeIds, the default
                                        // panic id, and the alert key. For alert states 3 and 4,
                                        // the alert_id in tag 58's JSON overrides it.
                                        noticeId = ByteUtil.byteToLong(seqData);
                                        Logger.log("kevinmoore", "noticeId=" + noticeId);
                                        alert.setEndTime(noticeId);
                                        break;
                                    case 52:
                                        // Tag 52 becomes the panic report's time and the alert's
                                        // id field.
                                        time = ByteUtil.bytesToInt(seqData, 0);
                                        Logger.log("kevinmoore", "time=" + time);
                                        alert.setAlertId(time);
                                        break;
                                    case 53:
                                        // Tag 53 is used only by the alert branch, to keep
                                        // per-group status updates in send-time order.
                                        sendTimeMillis = ByteUtil.bytesToLong(seqData, 0);
                                        break;
                                    case 58:
                                        // Tag 58's broadcast JSON is kept as text and parsed only
                                        // for alert states 3 and 4. There its alert_id replaces
                                        // the alert key and its group ids widen the set of groups
                                        // refreshed and cleared. Calling toString on a String
                                        // returns that same string.
                                        broadcastAlertJsonInfo = new String(seqData);
                                        broadcastAlertJsonInfo = broadcastAlertJsonInfo.toString();
                                        Logger.log("kevinmoore", "new_notice_info broadcastAlertJsonInfo="+ broadcastAlertJsonInfo);
                                        break;
                                    case 60:
                                        try {
                                            String groupJson = new String(seqData).toString();
                                            // Tag 60 takes the "group_name" member of a JSON
                                            // object. Malformed JSON or a missing key is ignored
                                            // and leaves groupName empty.
                                            groupName = new JSONObject(groupJson).getString("group_name");
                                            Logger.log("kevinmoore", "new_notice_info groupName=" + groupName);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case 61:
                                        // Tag 61 is compared with this device's UUID. A panic
                                        // location update is skipped only when its sender equals
                                        // Constants.shortNum and this uuid matches the device as
                                        // well.
                                        uuidString = new String(seqData);
                                        uuidString = uuidString.trim();
                                        Logger.log("kevinmoore", "message uuid=" + uuidString);
                                        break;

                                    case 62:
                                        // Tags 62 and 63 are stored as raw text. information is
                                        // attached to alerts in states 3 and 4, and fastAlertJson
                                        // is parsed only on alert raise.
                                        information = new String(seqData);
                                        break;
                                    case 63:
                                        fastAlertJson = new String(seqData);
                                        break;
                                    case 65:
                                        try {
                                            // Tag 65: the first byte becomes the alert priority.
                                            // An empty value never gets here, because zero lengths
                                            // are skipped above.
                                            alert.setPriority(seqData[0]);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 66: {
                                        // Tag 66 carries an extension JSON object. A value that is
                                        // not a JSON object throws from the constructor, outside
                                        // both inner try blocks, and drops the whole message. When
                                        // alert_sound_type is missing, its exception is printed
                                        // and alertSoundType stays -1.
                                        String extendJson = new String(seqData);extendJson = extendJson.trim();
                                        JSONObject obj1 = new JSONObject(extendJson);
                                        try {
                                            alertSoundType = obj1.getInt("alert_sound_type");
                                            Logger.log("kevinmoore", "new_notice_info seq66 alertSoundType="
                                                            + alertSoundType);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            // When custom_alert_sound_type is present, the alert
                                            // gets its sound name, the checked vip_id and the
                                            // locked flag. A download is then queued unless two
                                            // things hold: a file named by the hex of the sound
                                            // name's bytes exists under
                                            // ALERT_SOUNDFILE_PATH/vipId, and the timestamp saved
                                            // under the sound URL in the "ALERT_SOUND"+vipId
                                            // preferences equals sound_timestamp. Example: no
                                            // saved entry reads as 0, so any non-zero
                                            // sound_timestamp queues a download. A rejected vip_id
                                            // or a missing key skips only the custom sound.
                                            JSONObject customTypeObj = obj1.getJSONObject("custom_alert_sound_type");
                                            String soundName = customTypeObj.getString("sound_name");
                                            String vipId = soundFolderName(customTypeObj.getString("vip_id"));
                                            SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("ALERT_SOUND" + vipId, Context.MODE_PRIVATE);
                                            String soundUrl = customTypeObj.getString("alert_sound_url");
                                            long timestamp = customTypeObj.getLong("sound_timestamp");
                                            long savedTimestamp = sharedPreferences.getLong(soundUrl, 0);

                                            alert.setGroupName(soundName);
                                            alert.setCode(vipId);
                                            alert.setLocked(true);

                                            String path = Constants.ALERT_SOUNDFILE_PATH + "/" + vipId;
                                            String fileName = FileUtils.bytesToHexString(soundName.getBytes());
                                            File file = new File(path + "/" + fileName);

                                            if (!(savedTimestamp == timestamp && file.exists())) {
                                                Notification2 notice = new Notification2();
                                                notice.setUrl(soundUrl);
                                                notice.setTimestamp(timestamp);
                                                notice.setSoundName(soundName);
                                                notice.setVipId(vipId);

                                                AlertSoundDownloader.alertSoundQueue.add(notice);
                                                AlertSoundDownloader downloader = new AlertSoundDownloader();
                                                downloader.startAlertSoundDownload();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }

                                    case 67:
                                        Logger.log("kevinmoore", "new_notice_info mapJson=" + new String(seqData));
                                        break;

                                    case 68:
                                        // Tag 68 carries a location JSON object whose members are
                                        // all optional. Order matters: alert_location_type is
                                        // applied first, and is_share_rel_time_location equal to 1
                                        // then overrides it with 3, so type 1 with sharing 1 ends
                                        // as 3. On a parse error, setters that already ran keep
                                        // their values.
                                        alertLocationJson = new String(seqData);
                                        try {
                                            JSONObject alertLocationInfo = new JSONObject(alertLocationJson);
                                            if (alertLocationInfo.has("alert_location_infos")) {
                                                alert.setReference(alertLocationInfo.getJSONArray("alert_location_infos").toString());
                                            }
                                            if (alertLocationInfo.has("alert_location_type")) {
                                                alert.setLocationType(alertLocationInfo.getInt("alert_location_type"));
                                            }

                                            if (alertLocationInfo.has("is_share_rel_time_location") &&  alertLocationInfo.getInt("is_share_rel_time_location") == 1) {
                                                alert.setLocationType(3);
                                            }

                                            if (alertLocationInfo.has("sender_client_type")) {
                                                alert.setSortOrder(alertLocationInfo.getInt("sender_client_type"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Logger.log("kevinmoore", "new_notice_info alertLocationJson=" + alertLocationJson
                                                + " getSenderClientType="
                                                + alert.getSenderClientType());
                                        break;

                                    case 69:
                                        Logger.log("danielbrown", "Reunification Student Status" + new String(seqData));
                                        try {
                                            // Tag 69's student_status_seq is compared with the
                                            // locally stored sequence for reunification student
                                            // changes (type 31, state 15) and passed to the
                                            // database update. A parse failure leaves it at 0.
                                            studentStatusSeq = new JSONObject(new String(seqData)).getInt("student_status_seq");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 70:
                                        try {
                                            // Tag 70's sites JSON is read only when a
                                            // reunification starts (type 31, state 13).
                                            reunificationSitesJson = new String(seqData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case 71: {
                                        try {
                                            String escalationJSON = new String(seqData);
                                            Logger.log("kevinmoore", "new_notice_info1 escalationJSON=" + escalationJSON);
                                            // Tag 71: the escalation_groups array is stored on the
                                            // alert as JSON text. Bad JSON or a missing key is
                                            // printed and ignored.
                                            alert.setEscalationGroupsJson(new JSONObject(escalationJSON).getJSONArray("escalation_groups").toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    }

                                    case 72:
                                    case 73:
                                    case 74:
                                    case 75:
                                    case 76:
                                    case 77:
                                    case 78:
                                        // Any of tags 72..78 only sets the flag passed on to
                                        // MessagePoller. Their values are not read.
                                        isNeedShowTip = true;
                                        break;

                                    case 79:
                                        // Tag 79's single byte becomes the panic report's client
                                        // type.
                                        clientType = seqData[0];
                                        DebugLog.log("kevinmoore", "send_message_client_type=" + clientType);
                                        break;

                                    case 82: {
                                        // Tag 82 has no local try. A missing or non-numeric
                                        // latitude or longitude, or a missing floor, makes
                                        // getDouble or getString throw and drops the whole
                                        // message. accuracy is optional and stays 0.0 when absent.
                                        // The floor is later compared with stored panic entries to
                                        // flag floor changes.
                                        String placeInfo = new String(seqData).trim();
                                        Logger.log("cg", "new_notice_info paniclocation="+ placeInfo);
                                        JSONObject obj = new JSONObject(placeInfo);
                                        obj.getDouble("latitude");
                                        obj.getDouble("longitude");
                                        floor = obj.getString("floor");
                                        if (obj.has("accuracy")) {
                                            accuracy = obj.getDouble("accuracy");
                                        }
                                        break;
                                    }

                                    default:
                                        break;
                                }
                            }

                            // When Constants.softClientType equals 2, notice types 18 and 31 are
                            // dropped right after parsing. They never reach reunification
                            // handling, deduplication or forwarding.
                            if (Constants.softClientType == 2) {

                                if (noticeType == 18 || noticeType == 31) {
                                    NoticeMessageProcessor.messageQueue.remove(0);
                                    continue;
                                }
                            }

                            // Type 31 with state 15 carries one reunification student change. It
                            // is applied only while ReunificationOperateActivity.isClearingData is
                            // true and the open chat group is the message's group. Either way the
                            // message is removed at the end of this block, so it never reaches
                            // deduplication, forwarding or the panic and alert branches.
                            if (noticeType == 31 && (state == 15)) {
                                Logger.log("danielbrown", "parseRevMessage2");
                                // The raw message is decoded again because the change is read from
                                // the MessageEntity's detail bytes, sender and send time rather
                                // than from the tag fields.
                                MessageEntity revMsg = NoticeSender.parseMessage(len, data);
                                revMsg.setStudentStatusSeq(studentStatusSeq);
                                if (ReunificationOperateActivity.isClearingData) {
                                    if(ChatActivity.currentGroup2 != null && ChatActivity.currentGroup2.getGroupId() == revMsg.getGroupId()) {
                                        int localStatusSeq = 0;
                                        ReunificationStudentDb db = new ReunificationStudentDb(MyApplication.getInstance());
                                        // The local sequence is read from the
                                        // "New_Reunification_Stu"+groupId preferences and defaults
                                        // to 0 when no value is stored yet.
                                        localStatusSeq = MyApplication.getInstance().getSharedPreferences("New_Reunification_Stu" + revMsg.getGroupId(), Context.MODE_PRIVATE).getInt("student_status_seq", 0);

                                        // Changes are applied strictly one step at a time: only an
                                        // incoming student_status_seq exactly one above the stored
                                        // value is applied. Example: with 41 stored, 42 is
                                        // applied, while 41 or 44 applies nothing and sends empty
                                        // message 19 to ReunificationOperateActivity.uiHandler
                                        // when that handler exists.
                                        int differ = studentStatusSeq - localStatusSeq;
                                        if (differ != 1) {
                                            if (ReunificationOperateActivity.uiHandler != null) {
                                                ReunificationOperateActivity.uiHandler.sendEmptyMessage(19);
                                            }
                                        } else {

                                            byte[] detail = revMsg.getDetail();
                                            // The first detail byte selects the operation. Types
                                            // 1, 2, 3, 5, 6, 9 and 10 read an 8-byte student id at
                                            // offset 3. Types 7, 8 and 11 read it at offset 1,
                                            // then a 2-byte text length at offset 9 and the text
                                            // from offset 11. Each type builds an edited copy of
                                            // the stored student row, and only a non-null copy is
                                            // written back.
                                            byte operateType = detail[0];
                                            String detailData = "";
                                            AlertRecord student = null;
                                            AlertRecord arrivedStudentInfo = null;
                                            long operator = revMsg.getSenderId();

                                            DebugLog.log("danielbrown", "rreunification new notice info operaterType" + operateType
                                                    + " local_student_status_seq=" + localStatusSeq + " student_status_seq=" + studentStatusSeq
                                            );

                                            // groupId1 is the reunificationId of the current chat
                                            // group's entry in MainActivity.reunificationMap. It
                                            // stays 0 when there is no entry or when the lookup
                                            // fails. It scopes both the student lookup and the
                                            // update.
                                            long groupId1 = 0;
                                            try {
                                                if (MainActivity.reunificationMap.get(ChatActivity.currentGroup2.getGroupId() + "") != null) {
                                                    groupId1 = MainActivity.reunificationMap.get(ChatActivity.currentGroup2.getGroupId() + "").getReunificationId();
                                                }
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }

                                            // Operation 1 gives the copy status "2" and records
                                            // the sender's name, id and send time as the arrival
                                            // fields.
                                            if (operateType == 1) {
                                                byte[] numbuffer = new byte[8];
                                                System.arraycopy(detail, 3, numbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(numbuffer);
                                                // If the changed student is the row expanded in
                                                // ReunificationOperateAdapter4, the expanded id is
                                                // cleared and SwipeMenuLayout.isExpand is reset.
                                                // Every operation except 7 and 11 repeats this step.
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    // The row is deep-copied before editing, so the
                                                    // object returned by queryStudent is left
                                                    // unmodified. If queryStudent yields null, the copy
                                                    // is null and the first setter throws
                                                    // NullPointerException. The catch prints it and
                                                    // student stays null, so nothing is written.
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setStatus("2");
                                                    student.setArrivedName(revMsg.getSenderName());
                                                    student.setArrivedUserId(revMsg.getSenderId() + "");
                                                    student.setArrivedTime(revMsg.getSendTime() + "");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }

                                            } else if (operateType == 2) {
                                                byte[] numbuffer = new byte[8];
                                                byte[] scTimeBuffer = new byte[8];
                                                // Operations 2 and 3 also read an 8-byte time at
                                                // offset 11 and treat every byte from offset 19 to
                                                // the end as detail text. Example: a 30-byte detail
                                                // gives 11 bytes of text. A detail shorter than 19
                                                // bytes makes the buffer size negative and drops the
                                                // whole message.
                                                byte[] detailBuffer = new byte[detail.length - 19];
                                                System.arraycopy(detail, 3, numbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(numbuffer);
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }

                                                System.arraycopy(detail, 11, scTimeBuffer, 0, 8);
                                                long scTime = ByteUtil.byteToLong(scTimeBuffer);

                                                System.arraycopy(detail, 19, detailBuffer, 0, detailBuffer.length);
                                                detailData = new String(detailBuffer);
                                                detailData = detailData.trim();

                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    // Operation 2 sets status "3" with the release time
                                                    // and detail, clears the remark and records the
                                                    // sender as operator. Operation 3 sets the same
                                                    // status and release fields but records the sender
                                                    // as reunifier instead.
                                                    student.setStatus("3");
                                                    student.setReleaseTime(scTime + "");
                                                    student.setRemark("");
                                                    student.setReleaseDetail(detailData);
                                                    student.setOperatorId(operator + "");
                                                    student.setOperatorName(revMsg.getSenderName());
                                                    student.setOperateTime(revMsg.getSendTime() + "");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }

                                            } else if (operateType == 3) {
                                                byte[] numbuffer = new byte[8];
                                                byte[] scTimeBuffer = new byte[8];
                                                byte[] detailBuffer = new byte[detail.length - 19];
                                                System.arraycopy(detail, 3, numbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(numbuffer);
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }

                                                System.arraycopy(detail, 11, scTimeBuffer, 0, 8);
                                                long scTime = ByteUtil.byteToLong(scTimeBuffer);

                                                System.arraycopy(detail, 19, detailBuffer, 0, detailBuffer.length);
                                                detailData = new String(detailBuffer);
                                                detailData = detailData.trim();

                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setStatus("3");
                                                    student.setReleaseTime(scTime + "");
                                                    student.setReleaseDetail(detailData);
                                                    student.setRemark("");

                                                    student.setReunifierId(operator + "");
                                                    student.setReunifierName(revMsg.getSenderName());
                                                    student.setOperateTime(revMsg.getSendTime() + "");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }

                                            } else if (operateType == 5) {
                                                // Operation 5 sets status "4". The estimate user id
                                                // comes from tag 23's senderId, while the estimate
                                                // name and time come from the MessageEntity.
                                                AlertRecord estimateInfo = new AlertRecord();
                                                byte[] numbuffer = new byte[8];
                                                System.arraycopy(detail, 3, numbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(numbuffer);
                                                estimateInfo.setStudentId(studnetId + "");
                                                estimateInfo.setEstimateUserId(revMsg.getSenderId() + "");
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setStatus("4");
                                                    student.setEstimateUserId(senderId + "");
                                                    student.setEstimateUserName("" + revMsg.getSenderName());
                                                    student.setEstimateTime(revMsg.getSendTime() + "");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            } else if (operateType == 6) {
                                                // Operations 6, 9 and 10 only change the status, to
                                                // "1", "2" and "3" respectively.
                                                AlertRecord estimateInfo = new AlertRecord();
                                                byte[] numbuffer = new byte[8];
                                                System.arraycopy(detail, 3, numbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(numbuffer);
                                                estimateInfo.setStudentId(studnetId + "");
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setStatus("1");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            } else if (operateType == 7){
                                                // Operation 7 stores the text as the student's note
                                                // and the sender as the note's author. A text length
                                                // of zero or less leaves the note empty.
                                                byte[] snbuffer = new byte[8];
                                                System.arraycopy(detail, 1, snbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(snbuffer);
                                                byte[] rnbuffer = new byte[2];
                                                System.arraycopy(detail, 9, rnbuffer, 0, 2);
                                                int rn = ByteUtil.bytesToShort(rnbuffer, 0);
                                                if (rn > 0) {
                                                    byte[] rnbuffer1 = new byte[rn];
                                                    System.arraycopy(detail, 11, rnbuffer1, 0, rn);
                                                    detailData = new String(rnbuffer1);
                                                    detailData = detailData.trim();
                                                }
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setNote(detailData);
                                                    student.setNoteUserId(operator + "");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            } else if (operateType == 8) {
                                                // Operation 8 sets status "3" with the text as
                                                // remark, an empty release detail and a release time
                                                // of "-1". It then records the sender under a field
                                                // chosen by the sender's role.
                                                byte[] snbuffer = new byte[8];
                                                System.arraycopy(detail, 1, snbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(snbuffer);
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }
                                                byte[] rnbuffer = new byte[2];
                                                System.arraycopy(detail, 9, rnbuffer, 0, 2);
                                                int rn = ByteUtil.bytesToShort(rnbuffer, 0);
                                                if (rn > 0) {
                                                    byte[] rnbuffer1 = new byte[rn];
                                                    System.arraycopy(detail, 11, rnbuffer1, 0, rn);
                                                    detailData = new String(rnbuffer1);
                                                    detailData = detailData.trim();
                                                }
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setStatus("3");
                                                    student.setRemark(detailData);
                                                    student.setReleaseDetail("");
                                                    student.setReleaseTime("-1");

                                                    // The sender's role is taken from
                                                    // ChatActivity.memberMap and defaults to 3 when the
                                                    // sender is not listed. The three role tests run in
                                                    // order and only the first match applies. A match in
                                                    // the first or second list records the sender as
                                                    // reunifier; a match in the third list only records
                                                    // them as operator; any other role records neither.
                                                    // Example: role 4 sets the operator fields, role 25
                                                    // the reunifier fields, and role 2 none.
                                                    int role = 3;
                                                    UserInfo memberInfo = ChatActivity.memberMap.get(operator + "");
                                                    if (memberInfo != null) {
                                                        role = memberInfo.getRole();
                                                    }
                                                    if (role == 3 || role == 7 || role == 9 || role == 12 || role == 15 || role == 16 || role == 18 || role == 21 || role == 22) {
                                                        student.setReunifierName(revMsg.getSenderName());
                                                        student.setReunifierId(operator + "");
                                                    } else if ((role >= 24 && role <= 28) || (role >= 30 && role <= 31)) {
                                                        student.setReunifierName(revMsg.getSenderName());
                                                        student.setReunifierId(operator + "");
                                                    } else if (role == 4 || role == 10 || role == 13 || role == 15 || role == 17 || role == 19 || role == 21 || role == 23 || role == 24 || (role >= 26 && role <= 27) || (role >= 29 && role <= 31)) {
                                                        student.setOperatorName(revMsg.getSenderName());
                                                        student.setOperatorId(operator + "");
                                                    }

                                                    student.setOperateTime(revMsg.getSendTime() + "");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }

                                            } else if (operateType== 9) {
                                                AlertRecord estimateInfo = new AlertRecord();
                                                byte[] numbuffer = new byte[8];
                                                System.arraycopy(detail, 3, numbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(numbuffer);
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }
                                                estimateInfo.setStudentId(studnetId + "");
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setStatus("2");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }

                                            } else if (operateType== 10) {
                                                byte[] numbuffer = new byte[8];
                                                System.arraycopy(detail, 3, numbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(numbuffer);
                                                if (ReunificationOperateAdapter4.expandedStudentId.equals(studnetId + "")) {
                                                    ReunificationOperateAdapter4.expandedStudentId = "";
                                                    SwipeMenuLayout.isExpand = false;
                                                }
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setStatus("3");
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            } else if (operateType == 11) {
                                                // Operation 11 stores the text as the student's
                                                // comment and changes nothing else.
                                                byte[] snbuffer = new byte[8];
                                                System.arraycopy(detail, 1, snbuffer, 0, 8);
                                                long studnetId = ByteUtil.byteToLong(snbuffer);
                                                byte[] rnbuffer = new byte[2];
                                                System.arraycopy(detail, 9, rnbuffer, 0, 2);
                                                int rn = ByteUtil.bytesToShort(rnbuffer, 0);
                                                if (rn > 0) {
                                                    byte[] rnbuffer1 = new byte[rn];
                                                    System.arraycopy(detail, 11, rnbuffer1, 0, rn);
                                                    detailData = new String(rnbuffer1);
                                                    detailData = detailData.trim();
                                                }
                                                arrivedStudentInfo = db.queryStudent(studnetId + "", ChatActivity.currentGroup2.getGroupId() + "", groupId1);
                                                try {
                                                    student = (AlertRecord) deepCopyOf(NoticeMessageProcessor.this, arrivedStudentInfo);
                                                    student.setComment(detailData);
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                }
                                            }

                                            // The copy is written with the operation type, the
                                            // incoming sequence number, the message's group id and
                                            // groupId1. Then one handler gets message 1 carrying
                                            // clever_stu_id and stu_id. That is the scan-result
                                            // screen's handler if that screen is current,
                                            // otherwise the details screen's handler if that
                                            // screen is current, otherwise the scan-result handler
                                            // whenever it exists.
                                            if (student != null) {
                                                db.updateStudentByOperateType(student, operateType, studentStatusSeq, revMsg.getGroupId() + "", groupId1);

                                                if (Constants.mContext != null && Constants.mContext instanceof ReunifyScanStuIdResultActivity && ReunifyScanStuIdResultActivity.messageHandler != null) {
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    msg.getData().putString("clever_stu_id", student.getCleverStuId());
                                                    msg.getData().putString("stu_id", student.getStuId());

                                                    ReunifyScanStuIdResultActivity.messageHandler.sendMessage(msg);
                                                } else if (Constants.mContext != null && Constants.mContext instanceof ReunificationStudentDetailsActivity && ReunificationStudentDetailsActivity.messageHandler != null) {
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    msg.getData().putString("clever_stu_id", student.getCleverStuId());
                                                    msg.getData().putString("stu_id", student.getStuId());

                                                    ReunificationStudentDetailsActivity.messageHandler.sendMessage(msg);
                                                } else {
                                                    if (ReunifyScanStuIdResultActivity.messageHandler != null) {
                                                        Message msg = new Message();
                                                        msg.what = 1;
                                                        msg.getData().putString("clever_stu_id", student.getCleverStuId());
                                                        msg.getData().putString("stu_id", student.getStuId());

                                                        ReunifyScanStuIdResultActivity.messageHandler.sendMessage(msg);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Every type 31, state 15 message ends here, whether or not its
                                // change was applied.
                                NoticeMessageProcessor.messageQueue.remove(0);
                                continue;
                            }

                            // State 13 starts a reunification: a TimeRange holding the group id,
                            // the notice id as message id and the site ids is stored in
                            // MainActivity.reunificationMap under the group id string. State 14
                            // removes that entry. Unlike state 15, both states continue to the
                            // common steps below.
                            if (noticeType == 31
                                    && (state == 13)) {
                                // start reunification
                                Logger.log("kevinmoore", "reunification started GETMESSAGE messageId=" + noticeId);
                                TimeRange serverTime = new TimeRange();
                                serverTime.setGroupId(groupId);
                                serverTime.setMessageId(noticeId);
                                List<PlaceInfo> siteInfoList = new ArrayList<>();
                                // Site ids come from the "sites" array of tag 70. A parse error
                                // keeps the ids read before it, and missing sites leave an empty
                                // list rather than null.
                                if (!reunificationSitesJson.equals("")) {
                                    try {
                                        JSONObject sitesJson = new JSONObject(reunificationSitesJson);
                                        if (sitesJson.has("sites")) {
                                            JSONArray sitesJsonArray = sitesJson
                                                    .getJSONArray("sites");
                                            for (int j = 0; j < sitesJsonArray.length(); j++) {
                                                long siteId = sitesJsonArray.getJSONObject(j).getLong("id");
                                                PlaceInfo siteInfo = new PlaceInfo();
                                                siteInfo.setId(siteId);
                                                siteInfoList.add(siteInfo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                serverTime.setSites(siteInfoList);
                                MainActivity.reunificationMap.put(groupId + "", serverTime);

                                // The chat screen gets empty message 132 only when it shows this
                                // group and its handler exists; the same rule applies after state
                                // 14.
                                if (ChatActivity.currentGroup2 != null
                                        && ChatActivity.currentGroup2
                                        .getGroupId() == groupId
                                        && ChatActivity.messageHandler != null) {
                                    ChatActivity.messageHandler
                                            .sendEmptyMessage(132);
                                }
                            } else if (noticeType == 31
                                    && (state == 14)) {
                                MainActivity.reunificationMap.remove(groupId + "");
                                if (ChatActivity.currentGroup2 != null
                                        && ChatActivity.currentGroup2
                                        .getGroupId() == groupId
                                        && ChatActivity.messageHandler != null) {
                                    ChatActivity.messageHandler
                                            .sendEmptyMessage(132);
                                }
                            }


                            // When the group is not yet in MainActivity.groupMap,
                            // NoticeSender.sendHandler gets empty message 13. This happens at most
                            // once every 10 seconds and only while NoticeSender.cache is not
                            // empty. Example: with the last request at time t, a message at t+9 s
                            // sends nothing, while one at t+11 s sends and moves lastRequestTime
                            // to now. The message is processed either way.
                            Object groupRefId = MainActivity.groupMap.get(groupId + "");

                            if (groupRefId == null) {
                                if (NoticeSender.sendHandler != null
                                        && ((System.currentTimeMillis()
                                        - NoticeSender.lastRequestTime) > 10000)
                                        && NoticeSender.cache.size() > 0) {
                                    NoticeSender.lastRequestTime = System
                                            .currentTimeMillis();
                                    NoticeSender.sendHandler
                                            .sendEmptyMessage(13);
                                }
                            }

                            // Deduplication by notice id: an id already in
                            // MainActivity.processedNoticeIds drops the message here. The map is
                            // cleared once it holds more than 800 ids, after which older ids can
                            // pass again. The current id is added after that check. Exceptions
                            // here are ignored and processing goes on.
                            try {
                                if (MainActivity.processedNoticeIds.get(noticeId + "") != null) {
                                    DebugLog.log("GetMessage", "exit noticeId=" + noticeId);
                                    NoticeMessageProcessor.messageQueue.remove(0);
                                    continue;
                                }
                                if (MainActivity.processedNoticeIds.size() > 800) {
                                    MainActivity.processedNoticeIds.clear();
                                }
                                MainActivity.processedNoticeIds.put(noticeId + "", "");
                            } catch (Exception e) {

                            }

                            // When Constants.currentOnLineMute is 1 and the sender equals
                            // Constants.shortNum, currentOnLineMute becomes 0 and onLineMute 1.
                            // The business main, notice groups and fast alert screens then get
                            // empty messages 31, 22 and 9. onLineMute later gates the update of
                            // MainActivity.panicGroupId.
                            if (Constants.currentOnLineMute == 1
                                    && senderId == Constants.shortNum) {
                                Constants.currentOnLineMute = 0;
                                Constants.onLineMute = 1;
                                if (BusinessMainActivity.mainHandler != null) {
                                    BusinessMainActivity.mainHandler
                                            .sendEmptyMessage(31);
                                }
                                if (NoticeGroupsActivity.noticeHandler != null) {
                                    NoticeGroupsActivity.noticeHandler
                                            .sendEmptyMessage(22);
                                }
                                if (FastAlertActivity.fastAlertHandler != null) {
                                    FastAlertActivity.fastAlertHandler
                                            .sendEmptyMessage(9);
                                }
                            }

                            // Every message except notice type 17 with state 0 is also passed to
                            // MessagePoller. A worker is started only if none is running.
                            if (noticeType != 17
                                    || state != 0) {
                                // MessagePoller reads these keys. The sender goes under "sendId",
                                // and state and noticeType are widened from byte to int.
                                Bundle bundle = new Bundle();
                                bundle.putShort("len", len);
                                bundle.putByteArray("data", data);
                                bundle.putLong("groupId", groupId);
                                bundle.putInt("sendId", senderId);
                                bundle.putInt("state", state);
                                bundle.putInt("noticeType", noticeType);
                                bundle.putBoolean("isNeedShowTip", isNeedShowTip);
                                bundle.putByteArray("confirmMessageId", confirmMessageId);

                                MessagePoller.pendingBundles.add(bundle);

                                if (!MessagePoller.isRunning) {
                                    new MessagePoller().startProcessing();
                                }

                            }
                            Logger.log("kevinmoore", "GetMEssgaeThread releasedId2="
                                    + releasedId + "noticeType=" + noticeType
                                    + "state=" + state);

                            // A LocationReport is built from the tag fields. Its panic id is the
                            // notice id, unless tag 16 gave a non-zero releasedId. State 1 is a
                            // new panic and states 2 and 5 a release. Any other state is a
                            // location update, skipped only when the sender equals
                            // Constants.shortNum and uuid matches this device.
                            if (noticeType == 17) {
                                // panic
                                LocationReport report = new LocationReport();
                                report.setTime(time);
                                report.setSenderId(senderId);
                                report.setSenderName(senderName + "");
                                report.setUuid(uuidString);
                                report.setGroupId(groupId + "");
                                report.setPanicId(noticeId);
                                report.setState(state);
                                report.setText(textContext);
                                report.setGroupName(groupName);
                                report.setClientType(clientType);
                                report.setFloor(floor);
                                report.setAccuracy(accuracy);
                                report.setUpdateTime(System.currentTimeMillis());
                                // Raise, release and location handling all key on
                                // report.getPanicId(), so the replacement carries through to
                                // panicMap and releasedIds.
                                if (releasedId != 0) {
                                    report.setPanicId(releasedId);
                                }

                                if (state == 1) {
                                    DebugLog.log("GetMessage", "groupId="
                                            + groupId + "time=" + time
                                            + "noticeId=" + noticeId
                                            + "state=" + state
                                            + "senderId=" + senderId
                                            + "releasedId=" + releasedId
                                            + "noticeType=" + noticeType);

                                    // While Constants.isInGroup is set and the open chat shows
                                    // this group, NoticeSender.sendPanicRead is called at once
                                    // with the group, panic id and floor.
                                    if (Constants.isInGroup) {
                                        if (ChatActivity.currentGroup2 != null
                                                && ChatActivity.currentGroup2
                                                .getGroupId() == groupId) {

                                            NoticeSender.sendPanicRead(groupId,
                                                    report.getPanicId(),
                                                    report.getFloor(), 2);
                                        }
                                    }

                                    // A sender who already has an entry in this group's panicMap
                                    // cannot add a second one: the message is dropped. Exceptions
                                    // while checking are ignored and processing goes on.
                                    boolean isExitPanic = false;
                                    try {
                                        ConcurrentHashMap<String, LocationReport> removePeople = MainActivity.panicMap
                                                .get(groupId + "");
                                        if (removePeople != null
                                                && removePeople.size() > 0) {

                                            for (Iterator iterator = removePeople
                                                    .keySet().iterator(); iterator
                                                    .hasNext(); ) {
                                                String key = (String) iterator.next();
                                                if (removePeople.get(key).getSenderId() == senderId) {
                                                    isExitPanic = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (isExitPanic) {
                                            NoticeMessageProcessor.messageQueue.remove(0);
                                            continue;
                                        }
                                    } catch (Exception e) {
                                    }

                                    // A panic whose notice id is already in
                                    // JNIMsgProxy.releasedIds is dropped. Releases add their id to
                                    // that set, so a release handled first stops the matching
                                    // raise from showing.
                                    if (JNIMsgProxy.releasedIds
                                            .contains(noticeId
                                                    + "")) {
                                        NoticeMessageProcessor.messageQueue.remove(0);
                                        continue;
                                    }
                                    // Latitude comes from bytes 0–7 and longitude from bytes 8–15
                                    // of tag 12, both decoded with ByteUtil.getDouble. A value
                                    // shorter than 16 bytes throws and drops the panic.
                                    if (latlng != null) {
                                        byte[] la = new byte[8];
                                        System.arraycopy(latlng, 0, la, 0, 8);
                                        byte[] lng = new byte[8];
                                        System.arraycopy(latlng, 8, lng, 0, 8);
                                        double latitude1 = ByteUtil
                                                .getDouble(la);
                                        double longitude1 = ByteUtil
                                                .getDouble(lng);
                                        Logger.log("kevinmoore", "latitude="
                                                        + latitude1 + "longitude="
                                                        + longitude1);

                                        report.setLongitude(longitude1);
                                        report.setLatitude(latitude1);
                                    }

                                    // The report is stored in the group's panic map under the
                                    // panic id, and the map is created and filled before it is put
                                    // into MainActivity.panicMap on the group's first panic.
                                    ConcurrentHashMap<String, LocationReport> removePeople = MainActivity.panicMap
                                            .get(groupId + "");
                                    if (removePeople != null) {
                                        removePeople.put(report.getPanicId() + "",
                                                report);
                                    } else {
                                        removePeople = new ConcurrentHashMap<String, LocationReport>();
                                        removePeople.put(report.getPanicId() + "",
                                                report);
                                        MainActivity.panicMap.put(
                                                groupId + "",
                                                removePeople);
                                    }

                                    // This group's chat screen gets empty message 91 only when the
                                    // report has a non-zero latitude or longitude.
                                    if (Constants.mContext != null
                                            && (Constants.mContext instanceof ChatActivity)
                                            && (ChatActivity.currentGroup2 != null
                                            && (ChatActivity.currentGroup2
                                            .getGroupId() + "")
                                            .equals(report.getGroupId()))
                                            && (report.getLongitude() != 0 || report
                                            .getLatitude() != 0)) {
                                        if (ChatActivity.messageHandler != null) {
                                            ChatActivity.messageHandler
                                                    .sendEmptyMessage(91);
                                        }
                                    }

                                    // For panics whose sender is not Constants.shortNum, the panic
                                    // id is recorded in the "emergency_msg"+account preferences.
                                    // MainActivity gets message 48 with the report only when that
                                    // id was not recorded before, so a repeated delivery does not
                                    // alert twice.
                                    if (MainActivity.mainHandler != null
                                            && report.getSenderId() != Constants.shortNum) {
                                        SharedPreferences sp = Constants.mContext
                                                .getSharedPreferences(
                                                        "emergency_msg"
                                                                + Constants.account,
                                                        Context.MODE_PRIVATE);
                                        if (sp.getString(
                                                report.getPanicId() + "", "")
                                                .equals("")) {
                                            if (Constants.mContext != null) {
                                                SharedPreferences.Editor e = sp
                                                        .edit();
                                                e.putString(
                                                        report.getPanicId()
                                                                + "",
                                                        report.getPanicId()
                                                                + "");
                                                e.commit();
                                            }
                                            // MainActivity.panicGroupId is updated only when no
                                            // alert sound is playing, a context exists, disturb
                                            // mode is off and onLineMute is 0.
                                            if (!AlertSoundService.alertSoundPlaying
                                                    && Constants.mContext != null
                                                    && !Constants.IS_DISTURB_MODEL
                                                    && Constants.onLineMute == 0) {
                                                MainActivity.panicGroupId = report
                                                        .getGroupId();
                                            }
                                            Message message = new Message();
                                            message.what = 48;
                                            message.getData().putSerializable(
                                                    "panic", report);

                                            // The delay for message 48 is 20 s when
                                            // NoticeGroupsActivity.groupList is empty, 10 s within
                                            // 10 s of JNIMsgProxy.loginInTime, and 100 ms
                                            // otherwise. Example: with groups loaded and login 30
                                            // s ago, the message goes after 100 ms.
                                            int Delay = 10000;
                                            if (NoticeGroupsActivity.groupList
                                                    .size() == 0) {
                                                Delay = 20000;
                                            } else if (System
                                                    .currentTimeMillis()
                                                    - JNIMsgProxy.loginInTime <= 10000) {
                                                Delay = 10000;
                                            } else {
                                                Delay = 100;
                                            }
                                            MainActivity.mainHandler
                                                    .sendMessageDelayed(
                                                            message,
                                                            Delay);
                                        }
                                    }

                                    // The ongoing-alert screen for this group gets empty message
                                    // 3.
                                    if (Constants.mContext instanceof OngoingAlertActivity
                                            && OngoingAlertActivity.currentSession
                                            .getGroupId() == groupId) {
                                        if (OngoingAlertActivity.messageHandler != null) {
                                            OngoingAlertActivity.messageHandler
                                                    .sendEmptyMessage(3);
                                        }
                                    }
                                    if (ChatActivity.messageHandler != null
                                            && Constants.mContext != null
                                            && (Constants.mContext instanceof ChatActivity)
                                            && ChatActivity.isChecked) {
                                        if (ChatActivity.currentGroup2 != null
                                                && (ChatActivity.currentGroup2
                                                .getGroupId() + "")
                                                .equals(report
                                                        .getGroupId())) {
                                            Message msg = new Message();
                                            // The report is the same object that was just stored
                                            // in panicMap, so marking it as floor-changed also
                                            // marks the stored entry.
                                            report.setFloorChanged(true);
                                            msg.getData()
                                                    .putSerializable(
                                                            "panic",
                                                            report);
                                            msg.what = 22;
                                            ChatActivity.messageHandler
                                                    .sendMessage(msg);
                                        }
                                    }
                                    // Empty message 19 is sent whenever the chat screen is current
                                    // and checked, whichever group it shows.
                                    if (ChatActivity.messageHandler != null
                                            && Constants.mContext != null
                                            && (Constants.mContext instanceof ChatActivity)
                                            && ChatActivity.isChecked) {
                                        Message msg = new Message();
                                        msg.what = 19;
                                        ChatActivity.messageHandler
                                                .sendMessage(msg);
                                    }
                                } else if (state == 2 || state == 5) {
                                    // panic released

                                    Logger.log("kevinmoore", "GetMEssgaeThread releasedId3="
                                                    + releasedId + "noticeType=" + noticeType
                                                    + "state=" + state
                                    );

                                    DebugLog.log("GetMessage", "groupId=" + groupId + "time=" + time
                                                    + "noticeId=" + noticeId + "state=" + state
                                                    + "senderId=" + senderId + "releasedId=" + releasedId
                                                    + "noticeType=" + noticeType
                                                    + " panic_release_read_info_map="
                                                    + JNIMsgProxy.panic_release_read_info_map.get(""
                                                    + report.getPanicId()));

                                    // A release whose panic id is already in
                                    // JNIMsgProxy.panic_release_read_info_map is dropped.
                                    // Otherwise the id is added to JNIMsgProxy.releasedIds before
                                    // anything else, so a raise for that id handled later is
                                    // dropped by the state 1 check.
                                    if (JNIMsgProxy.panic_release_read_info_map
                                            .get(report.getPanicId()
                                                    + "") != null) {
                                        NoticeMessageProcessor.messageQueue.remove(0);
                                        continue;
                                    }
                                    JNIMsgProxy.releasedIds
                                            .add(report.getPanicId() + "");

                                    // Every entry in this group's panic map whose sender equals
                                    // releasedPanicUserId is removed. Removing while iterating is
                                    // allowed because ConcurrentHashMap iterators are weakly
                                    // consistent. The report takes the panicTime of a removed
                                    // entry.
                                    boolean isExitPanic = false;
                                    ConcurrentHashMap<String, LocationReport> removePeople = MainActivity.panicMap
                                            .get(groupId + "");
                                    if (removePeople != null) {
                                        for (Iterator<String> iterator = removePeople
                                                .keySet().iterator(); iterator
                                                .hasNext(); ) {
                                            String key = iterator.next();
                                            LocationReport panicReport = removePeople.get(key);
                                            // Entries are matched on tag 18's releasedPanicUserId,
                                            // not on the message sender, so one user can release
                                            // another user's panic.
                                            if (panicReport.getSenderId() == releasedPanicUserId) {
                                                report.setPanicTime(panicReport.getPanicTime());
                                                removePeople.remove(key);
                                                isExitPanic = true;
                                            }
                                        }
                                    }
                                    // When the released panic belonged to Constants.shortNum and a
                                    // chat group is open inside a group, the chat screen gets
                                    // empty message 99, even if no entry was removed.
                                    if (releasedPanicUserId == Constants.shortNum) {
                                        if (Constants.isInGroup
                                                && ChatActivity.currentGroup2 != null) {
                                            if (ChatActivity.messageHandler != null) {
                                                ChatActivity.messageHandler
                                                        .sendEmptyMessage(99);
                                            }
                                        }
                                    }

                                    DebugLog.log("kevinmoore",
                                            "GetMEssgaeThread releasedPanicUserId="
                                                    + releasedPanicUserId + "noticeType=" + noticeType
                                                    + "state=" + state
                                                    + "isExitPanic=" + isExitPanic);

                                    // A release that removed nothing is dropped here, after the
                                    // own-release notice above.
                                    if (!isExitPanic) {
                                        NoticeMessageProcessor.messageQueue.remove(0);
                                        continue;
                                    }
                                    // MainActivity gets message 10 with tag 16's id under
                                    // "releaseid" and the group id under "groupid".
                                    if (MainActivity.mainHandler != null) {
                                        Bundle b = new Bundle();
                                        b.putLong("releaseid", releasedId);
                                        b.putLong("groupid", groupId);
                                        Message message = Message.obtain();
                                        message.setData(b);
                                        message.what = 10;
                                        if (MainActivity.mainHandler != null) {
                                            MainActivity.mainHandler.sendMessage(message);
                                        } else {
                                            if (MainActivity.mainHandler != null) {
                                                MainActivity.mainHandler.sendMessageDelayed(
                                                        message, 3000);
                                            }
                                        }
                                    }
                                    if (Constants.mContext instanceof OngoingAlertActivity
                                            && OngoingAlertActivity.currentSession
                                            .getGroupId() == groupId) {
                                        if (OngoingAlertActivity.messageHandler != null) {
                                            OngoingAlertActivity.messageHandler
                                                    .sendEmptyMessage(3);
                                        }
                                    }
                                    // For releases whose sender is not Constants.shortNum, message
                                    // 81 carries the report, its state and releasedSoundMode.
                                    if (senderId != Constants.shortNum) {
                                        Message message = new Message();
                                        message.what = 81;
                                        report.setState(state);
                                        message.getData().putSerializable("panic", report);
                                        message.getData().putInt("releasedSoundMode", releasedSoundMode);
                                        // Uses the same delay rule as a new panic: 20 s with no
                                        // groups, 10 s just after login, otherwise 100 ms.
                                        int Delay = NoticeGroupsActivity.groupList.size() == 0
                                                ? 20000
                                                : System.currentTimeMillis()
                                                - JNIMsgProxy.loginInTime <= 10000
                                                ? 10000 : 100;
                                        MainActivity.mainHandler.sendMessageDelayed(message, Delay);
                                    }
                                    if (ChatActivity.messageHandler != null
                                            && Constants.mContext != null
                                            && (Constants.mContext instanceof ChatActivity)
                                            && ChatActivity.isChecked) {
                                        Message msg = new Message();
                                        msg.what = 19;
                                        ChatActivity.messageHandler
                                                .sendMessage(msg);
                                    }
                                } else if (senderId != Constants.shortNum
                                        || !uuidString
                                        .equals(UUIDUtils.getDeviceUUID(MyApplication
                                                .getInstance()))) {
                                    // panic location update
                                    double latitude1 = 0;
                                    double longitude1 = 0;
                                    // The 16 location bytes are decoded as for a raise. If tag 12
                                    // is missing or short, the exception is ignored and both
                                    // coordinates stay 0, which the next test handles as a 0,0
                                    // location.
                                    try {
                                        byte[] la = new byte[8];
                                        System.arraycopy(latlng, 0, la, 0, 8);
                                        byte[] lng = new byte[8];
                                        System.arraycopy(latlng, 8, lng, 0, 8);
                                        latitude1 = ByteUtil.getDouble(la);
                                        longitude1 = ByteUtil.getDouble(lng);
                                        Logger.log("GetMessageThread", "latitude="
                                                + latitude1
                                                + "longitude="
                                                + longitude1
                                                + " uuiddequals="
                                                + uuidString
                                                .equals(UUIDUtils.getDeviceUUID(MyApplication
                                                        .getInstance()))
                                                + " senderId="
                                                + senderId
                                                + " groupid="
                                                + groupId
                                                + " uuid="
                                                + uuidString);
                                        report.setLongitude(longitude1);
                                        report.setLatitude(latitude1);
                                        try {
                                            report.setAccuracy(accuracy);
                                            report.setFloor(floor);
                                        } catch (Exception e) {

                                        }
                                    } catch (Exception e) {
                                    }

                                    // The first entry in this group's panic map whose sender
                                    // matches is updated in place. A 0,0 location marks it invalid
                                    // but still updates its time, floor and accuracy. Any other
                                    // location also stores the coordinates and marks it valid. If
                                    // no entry matches, nothing changes.
                                    if (latitude1 == 0
                                            && longitude1 == 0) {
                                        String key = "";
                                        ConcurrentHashMap<String, LocationReport> removePeople = null;
                                        removePeople = MainActivity.panicMap
                                                .get(groupId
                                                        + "");
                                        if (removePeople != null) {
                                            for (Iterator iterator = removePeople
                                                    .keySet()
                                                    .iterator(); iterator
                                                    .hasNext(); ) {
                                                key = (String) iterator
                                                        .next();
                                                if (removePeople
                                                        .get(key)
                                                        .getSenderId() == senderId) {
                                                    try {
                                                        Logger.log("GetLocation2",
                                                                "longitude="
                                                                        + longitude1
                                                                        + "latitude="
                                                                        + latitude1
                                                                        + " isMy="
                                                                        + (senderId == Constants.shortNum));

                                                        removePeople
                                                                .get(key)
                                                                .setLocationValid(false);
                                                        removePeople
                                                                .get(key)
                                                                .setUpdateTime(System
                                                                        .currentTimeMillis());
                                                        // A floor that differs from the stored one sets
                                                        // floorChanged on both the stored entry and the
                                                        // outgoing report before the new floor is saved.
                                                        if (!removePeople
                                                                .get(key)
                                                                .getFloor()
                                                                .equals(floor)) {
                                                            report.setFloorChanged(true);
                                                            removePeople
                                                                    .get(key)
                                                                    .setFloorChanged(true);
                                                        }
                                                        removePeople
                                                                .get(key)
                                                                .setFloor(floor);
                                                        removePeople
                                                                .get(key)
                                                                .setAccuracy(accuracy);
                                                    } catch (Exception e) {
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                    } else {
                                        String key = "";
                                        ConcurrentHashMap<String, LocationReport> removePeople = null;
                                        removePeople = MainActivity.panicMap
                                                .get(groupId
                                                        + "");
                                        if (removePeople != null) {
                                            for (Iterator iterator = removePeople
                                                    .keySet()
                                                    .iterator(); iterator
                                                    .hasNext(); ) {
                                                key = (String) iterator
                                                        .next();
                                                if (removePeople
                                                        .get(key)
                                                        .getSenderId() == senderId) {
                                                    try {
                                                        double latitudeTemp = removePeople
                                                                .get(key)
                                                                .getLatitude();
                                                        double longitudeTemp = removePeople
                                                                .get(key)
                                                                .getLongitude();
                                                        Logger.log("GetLocation",
                                                                "longitude="
                                                                        + longitude1
                                                                        + "latitude="
                                                                        + latitude1
                                                                        + " isMy="
                                                                        + (senderId == Constants.shortNum)
                                                                        + " senderId="
                                                                        + senderId
                                                                        + " groupid="
                                                                        + groupId
                                                                        + " uuid="
                                                                        + uuidString);

                                                        removePeople
                                                                .get(key)
                                                                .setLocationValid(true);
                                                        removePeople
                                                                .get(key)
                                                                .setLongitude(longitude1);
                                                        removePeople
                                                                .get(key)
                                                                .setLatitude(latitude1);
                                                        removePeople
                                                                .get(key)
                                                                .setUpdateTime(System
                                                                        .currentTimeMillis());
                                                        if (!removePeople
                                                                .get(key)
                                                                .getFloor()
                                                                .equals(floor)) {
                                                            report.setFloorChanged(true);
                                                            removePeople
                                                                    .get(key)
                                                                    .setFloorChanged(true);
                                                        }
                                                        removePeople
                                                                .get(key)
                                                                .setFloor(floor);
                                                        removePeople
                                                                .get(key)
                                                                .setAccuracy(accuracy);
                                                        // If the entry previously had 0,0 and now has a
                                                        // location, this group's chat screen gets empty
                                                        // message 91, just as for a new panic that has a
                                                        // location.
                                                        if (latitudeTemp == 0
                                                                && longitudeTemp == 0) {
                                                            if (Constants.mContext != null
                                                                    && (Constants.mContext instanceof ChatActivity)
                                                                    && (ChatActivity.currentGroup2 != null
                                                                    && (ChatActivity.currentGroup2
                                                                    .getGroupId() + "")
                                                                    .equals(report
                                                                            .getGroupId()))
                                                                    && (longitude1 != 0 || latitude1 != 0)) {
                                                                if (ChatActivity.messageHandler != null) {
                                                                    ChatActivity.messageHandler
                                                                            .sendEmptyMessage(91);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                    // When the chat screen is current and checked and shows this
                                    // group, it gets message 22 with the report, whether the
                                    // location was valid or not.
                                    if (ChatActivity.messageHandler != null
                                            && Constants.mContext != null
                                            && (Constants.mContext instanceof ChatActivity)
                                            && ChatActivity.isChecked) {
                                        if (ChatActivity.currentGroup2 != null
                                                && (ChatActivity.currentGroup2
                                                .getGroupId() + "")
                                                .equals(report
                                                        .getGroupId())) {
                                            Message msg = new Message();
                                            msg.getData()
                                                    .putSerializable(
                                                            "panic",
                                                            report);
                                            msg.what = 22;
                                            ChatActivity.messageHandler
                                                    .sendMessage(msg);
                                        }
                                    }
                                }

                                // For states 1, 2 and 5, at most one screen is refreshed. This
                                // group's chat gets 76; otherwise the notice group list gets 3;
                                // otherwise the member chooser gets 4 when the current chat group
                                // is this group.
                                if (Constants.mContext instanceof ChatActivity
                                        && (state == 1
                                        || state == 2
                                        || state == 5
                                )
                                        && ChatActivity.currentGroup2
                                        .getGroupId() == groupId) {
                                    if (ChatActivity.messageHandler != null) {
                                        ChatActivity.messageHandler
                                                .sendEmptyMessage(76);
                                    }
                                } else {
                                    if (Constants.mContext instanceof NoticeGroupsActivity
                                            && (state == 1
                                            || state == 2
                                            || state == 5
                                    )) {
                                        if (NoticeGroupsActivity.noticeHandler != null) {
                                            NoticeGroupsActivity.noticeHandler
                                                    .sendEmptyMessage(3);
                                        }
                                    } else {
                                        if (Constants.mContext instanceof ChooseChatMemberActivity
                                                && (state == 1
                                                || state == 2
                                                || state == 5
                                        )
                                                && ChatActivity.currentGroup2
                                                .getGroupId() == groupId) {

                                            if (ChooseChatMemberActivity.handler != null) {
                                                ChooseChatMemberActivity.handler
                                                        .sendEmptyMessage(4);
                                            }
                                        }
                                    }
                                }

                                // Only raises and releases continue past this point; location
                                // updates and other states end here.
                                if (1 != state
                                        && 2 != state
                                        && 5 != state) {
                                    NoticeMessageProcessor.messageQueue.remove(0);
                                    continue;
                                }
                                // After a panic release, MainActivity also gets empty message 11.
                                if (2 == state || 5 == state) {
                                    if (MainActivity.mainHandler != null) {
                                        MainActivity.mainHandler
                                                .sendEmptyMessage(11);
                                    }
                                }
                            }

                            // Per-group send times in Constants.alert_group_status_time_stamps
                            // keep alert status in order. If the stored time is later than this
                            // message's send time, the stored value is reset to 0 and
                            // NoticeSender.sendNoticeGroupAlertStatusReq is called for the group.
                            // Otherwise this send time is stored. Example: with 1000 stored, an
                            // incoming 900 triggers the request and an incoming 1100 stores 1100.
                            // The message is processed in both cases.
                            if (noticeType == 15) {
                                // alert
                                Object lastTimeStamp = Constants.alert_group_status_time_stamps.get(groupId + "");
                                if (lastTimeStamp != null
                                        && Constants.alert_group_status_time_stamps.get(groupId + "").longValue() > sendTimeMillis) {
                                    DebugLog.log("kevinmoore", "new_notice_info1 alert_group_status_time_stamps="
                                            + String.valueOf(Constants.alert_group_status_time_stamps.get(groupId + ""))
                                            + " sendTimeTimeMillis=" + sendTimeMillis + "groupid=" + groupId);
                                    try {
                                        // After the reset to 0, the next message for this group
                                        // stores its own send time unless that time is negative.
                                        Constants.alert_group_status_time_stamps.put(groupId + "", 0L);
                                        JSONObject statusRequest = new JSONObject();
                                        statusRequest.put("group_id", groupId);
                                        statusRequest.put("app_version_code", 330);
                                        NoticeSender.sendNoticeGroupAlertStatusReq(statusRequest.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Constants.alert_group_status_time_stamps.put(groupId + "", sendTimeMillis);
                                    DebugLog.log("kevinmoore", "new_notice_info2  save sendTimeTimeMillis="
                                            + sendTimeMillis + "groupid=" + groupId);
                                }

                                // Tag 60's group name is used as the alert group name. For alert
                                // states 3 and 4, tag 58's alert_group_name replaces it.
                                if (groupName != null && !groupName.equals("")) {
                                    alert.setAlertGroupName(groupName);
                                }

                                // list holds the broadcast alert's group id followed by each
                                // group_id from alert_scope. Release clears the alert from every
                                // group in it, and screen refreshes match those groups as well as
                                // this one.
                                List<String> list = new ArrayList<>();
                                if (state == 3 || state == 4) {
                                    DebugLog.log("GetMessage", "groupId=" + groupId + "time=" + time
                                            + "noticeId=" + noticeId + "state=" + state
                                            + "senderId=" + senderId + "releasedId=" + releasedId
                                            + "noticeType=" + noticeType
                                            + "broadcastAlertJsonInfo=" + broadcastAlertJsonInfo
                                            + "information=" + information);
                                    // For states 3 and 4, the sender account comes from the
                                    // decoded MessageEntity and its sender name replaces tag 22's
                                    // recipient.
                                    MessageEntity alertMsg = NoticeSender.parseMessage(len, data);
                                    alert.setSenderAccount(alertMsg.getSenderAccount());
                                    alert.setRecipient(alertMsg.getSenderName());
                                    alert.setInformation(information);
                                    if (alertSoundType != -1) {
                                        alert.setAlertSoundType("" + alertSoundType);
                                    }
                                    if (broadcastAlertJsonInfo != null && !broadcastAlertJsonInfo.equals("")) {
                                        JSONObject broadcastInfo = new JSONObject(broadcastAlertJsonInfo);
                                        // A tag 58 value that is malformed, or lacks alert_id,
                                        // alert_group_id or alert_group_name, throws outside any
                                        // local try and drops the message. An error inside
                                        // alert_scope only cuts the list short.
                                        alert.setEndTime(broadcastInfo.getLong("alert_id"));
                                        long alertGroupId = broadcastInfo.getLong("alert_group_id");
                                        String alertGroupName = broadcastInfo.getString("alert_group_name");
                                        alert.setAlertGroupId(alertGroupId);
                                        alert.setAlertGroupName(alertGroupName);
                                        alert.setBroadcastAlertJson(broadcastAlertJsonInfo);
                                        list.add("" + alertGroupId);
                                        try {
                                            Logger.log("kevinmoore", "scope ID=" + alertGroupId);
                                            JSONArray scopeArray = broadcastInfo.getJSONArray("alert_scope");
                                            for (int j = 0; j < scopeArray.length(); j++) {
                                                long scopeGroupId = scopeArray.getJSONObject(j).getLong("group_id");
                                                list.add("" + scopeGroupId);
                                                Logger.log("kevinmoore", "scope ID=" + scopeGroupId);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                                // The raise is dropped if its key is already in
                                // JNIMsgProxy.releasedIds. The key checked is the broadcast alert
                                // id when tag 58 is present and the notice id otherwise.
                                if (state == 3) {
                                    if (broadcastAlertJsonInfo != null && !broadcastAlertJsonInfo.equals("")) {
                                        if (JNIMsgProxy.releasedIds.contains("" + alert.getEndTime())) {
                                            NoticeMessageProcessor.messageQueue.remove(0);
                                            continue;
                                        }
                                    } else if (JNIMsgProxy.releasedIds.contains("" + noticeId)) {
                                        NoticeMessageProcessor.messageQueue.remove(0);
                                        continue;
                                    }

                                    // A key already in this group's MainActivity.ongoingAlertMaps
                                    // entry is dropped. A new alert is stored there, and the
                                    // group's map is created if needed.
                                    ConcurrentHashMap alertMap = MainActivity.ongoingAlertMaps.get("" + groupId);
                                    if (alertMap != null) {
                                        if (alertMap.get("" + alert.getEndTime()) != null) {
                                            NoticeMessageProcessor.messageQueue.remove(0);
                                            continue;
                                        }
                                        alertMap.put("" + alert.getEndTime(), alert);
                                        Logger.log("lucasgreen", "\u6765");
                                        Logger.log("ongoingAlertMaps", groupId + " UnLogin a "
                                                + MainActivity.ongoingAlertMaps.get("" + groupId).size());
                                    } else {
                                        ConcurrentHashMap newAlertMap = new ConcurrentHashMap<>();
                                        newAlertMap.put("" + alert.getEndTime(), alert);
                                        Logger.log("kevinmoore", "new_notice_info alertLocationJson2="
                                                + alertLocationJson + " getSenderClientType2="
                                                + alert.getSenderClientType());
                                        MainActivity.ongoingAlertMaps.put("" + groupId, newAlertMap);
                                    }
                                    // NoticeSender.sendAlertReceived is sent for every newly
                                    // stored alert, before any sound handling or notification.
                                    NoticeSender.sendAlertReceived(groupId, alert.getEndTime());

                                    // When tag 63 is present, fast_alert_id replaces the alert key
                                    // in the already-notified check below. An error anywhere in
                                    // this block is logged and leaves fastAlertId as parsed so
                                    // far.
                                    long fastAlertId = -1L;
                                    if (!fastAlertJson.equals("")) {
                                        try {
                                            alert.setFastAlertJson(fastAlertJson);
                                            JSONObject fastAlertObj = new JSONObject(fastAlertJson);
                                            fastAlertId = fastAlertObj.getLong("fast_alert_id");
                                            DebugLog.log("kevinmoore", "new_notice_info fastAlertJson=" + fastAlertJson);
                                            // Only when alertSoundType is 0 are the groups in
                                            // fast_alert_group_list searched in order for a sound.
                                            // The first group with a custom sound sets it, queuing
                                            // a download as for tag 66, and stops the search.
                                            // Otherwise the first group whose sound type is not 0
                                            // and which is in MainActivity.groupMap sets the type
                                            // and stops. A sound object without alert_sound_type,
                                            // or a missing alert_sound_obj, counts as type 4.
                                            if (alertSoundType == 0) {
                                                JSONArray fastAlertGroups = fastAlertObj.getJSONArray("fast_alert_group_list");
                                                for (int j = 0; j < fastAlertGroups.length(); j++) {
                                                    JSONObject fastAlertGroup = fastAlertGroups.getJSONObject(j);
                                                    Logger.log("kevinmoore", "new_notice_info fast alert json="
                                                            + fastAlertGroup.toString());
                                                    int groupSoundType = 4;
                                                    try {
                                                        JSONObject soundObj = fastAlertGroup.getJSONObject("alert_sound_obj");
                                                        if (soundObj.has("alert_sound_type")) {
                                                            groupSoundType = soundObj.getInt("alert_sound_type");
                                                        }
                                                        if (soundObj.has("custom_alert_sound_type")) {
                                                            JSONObject customTypeObj = soundObj.getJSONObject("custom_alert_sound_type");
                                                            String soundName = customTypeObj.getString("sound_name");
                                                            String vipId = soundFolderName(customTypeObj.getString("vip_id"));
                                                            SharedPreferences sharedPreferences = MyApplication.getInstance()
                                                                    .getSharedPreferences("ALERT_SOUND" + vipId, Context.MODE_PRIVATE);
                                                            String soundUrl = customTypeObj.getString("alert_sound_url");
                                                            long timestamp = customTypeObj.getLong("sound_timestamp");
                                                            long savedTimestamp = sharedPreferences.getLong(soundUrl, 0L);
                                                            alert.setGroupName(soundName);
                                                            alert.setCode(vipId);
                                                            alert.setLocked(true);
                                                            String path = Constants.ALERT_SOUNDFILE_PATH + "/" + vipId;
                                                            String fileName = FileUtils.bytesToHexString(soundName.getBytes());
                                                            File file = new File(path + "/" + fileName);
                                                            // The same freshness rule as tag 66, written the
                                                            // other way round: a changed timestamp or a missing
                                                            // file queues a download.
                                                            if (savedTimestamp != timestamp || !file.exists()) {
                                                                Notification2 notice = new Notification2();
                                                                notice.setUrl(soundUrl);
                                                                notice.setTimestamp(timestamp);
                                                                notice.setSoundName(soundName);
                                                                notice.setVipId(vipId);
                                                                AlertSoundDownloader.alertSoundQueue.add(notice);
                                                                new AlertSoundDownloader().startAlertSoundDownload();
                                                            }
                                                            Logger.log("kevinmoore", "new_notice_info setCustomerAlertSound success");
                                                            break;
                                                        }
                                                    } catch (JSONException e) {
                                                        DebugLog.log("kevinmoore", "new_notice_info fast alert error1=" + e.toString());
                                                        e.printStackTrace();
                                                    }
                                                    // A group without group_id throws here, outside the
                                                    // inner try, and ends the whole fast alert search.
                                                    long fastAlertGroupId = fastAlertGroup.getLong("group_id");
                                                    if (groupSoundType != 0
                                                            && MainActivity.groupMap.get("" + fastAlertGroupId) != null) {
                                                        alert.setAlertSoundType("" + groupSoundType);
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            DebugLog.log("kevinmoore", "new_notice_info fast alert error2=" + e.toString());
                                        }
                                    }

                                    // The "emergency_msg"+account preferences hold the fast alert
                                    // id if there is one, else the alert key. Finding neither
                                    // stored counts as first sight, and the key is then stored.
                                    // Without Constants.mContext, every raise counts as first
                                    // sight.
                                    String savedAlertId;
                                    if (Constants.mContext != null) {
                                        SharedPreferences sp = Constants.mContext.getSharedPreferences("emergency_msg"
                                                + Constants.account, Context.MODE_PRIVATE);
                                        if (fastAlertId == -1L) {
                                            savedAlertId = sp.getString("" + alert.getEndTime(), "");
                                            DebugLog.log("GetMessageThread ", "alertId=" + alert.getEndTime()
                                                    + " emergencySharePreference.id=" + savedAlertId
                                                    + "alertTime=" + alert.getAlertTime());
                                            if (savedAlertId.equals("")) {
                                                SharedPreferences.Editor editor = sp.edit();
                                                editor.putString("" + alert.getEndTime(), "" + alert.getEndTime());
                                                editor.commit();
                                            }
                                        } else {
                                            savedAlertId = sp.getString("" + fastAlertId, "");
                                            DebugLog.log("GetMessageThread ", "alertId=" + alert.getEndTime()
                                                    + " fast_alert_id=" + fastAlertId
                                                    + " emergencySharePreference.id=" + savedAlertId
                                                    + "alertTime=" + alert.getAlertTime());
                                            if (savedAlertId.equals("")) {
                                                SharedPreferences.Editor editor = sp.edit();
                                                editor.putString("" + fastAlertId, "" + fastAlertId);
                                                editor.commit();
                                            }
                                        }
                                    } else {
                                        savedAlertId = "";
                                    }
                                    // MainActivity gets message 1 with the alert after 100 ms,
                                    // only on first sight and only when the alert's sender id is
                                    // not Constants.shortNum.
                                    if (MainActivity.mainHandler != null
                                            && savedAlertId.equals("")
                                            && !alert.getSenderId().equals("" + Constants.shortNum)) {
                                        DebugLog.log("kevinmoore", "new_notice_info fast alert getCustomSoundFileName="
                                                + alert.getCustomSoundFileName() + " " + alert.getCustomSoundInfo());
                                        if (MainActivity.mainHandler != null) {
                                            alert.setState(state);
                                            Message message = new Message();
                                            message.getData().putSerializable("alert", alert);
                                            message.what = 1;
                                            MainActivity.mainHandler.sendMessageDelayed(message, 100L);
                                        }
                                    }
                                } else if (state == 4) {
                                    // A release is dropped if its key is in
                                    // JNIMsgProxy.releasedIds or in alert_release_read_info_map.
                                    // The key is the broadcast alert id with tag 58 and the notice
                                    // id without it.
                                    Logger.log("kevinmoore", "alert release");
                                    if (broadcastAlertJsonInfo != null && !broadcastAlertJsonInfo.equals("")) {
                                        if (JNIMsgProxy.releasedIds.contains("" + alert.getEndTime())) {
                                            NoticeMessageProcessor.messageQueue.remove(0);
                                            continue;
                                        }
                                    } else if (JNIMsgProxy.releasedIds.contains("" + noticeId)) {
                                        NoticeMessageProcessor.messageQueue.remove(0);
                                        continue;
                                    }
                                    if (broadcastAlertJsonInfo != null && !broadcastAlertJsonInfo.equals("")) {
                                        DebugLog.log("Alert", "alert_release_read_info_map="
                                                + JNIMsgProxy.alert_release_read_info_map.get("" + alert.getEndTime())
                                                + " AlertId=" + alert.getEndTime());
                                        if (JNIMsgProxy.alert_release_read_info_map.get("" + alert.getEndTime()) != null) {
                                            NoticeMessageProcessor.messageQueue.remove(0);
                                            continue;
                                        }
                                    } else {
                                        DebugLog.log("Alert", "alert_release_read_info_map="
                                                + JNIMsgProxy.alert_release_read_info_map.get("" + noticeId)
                                                + " noticeId=" + noticeId);
                                        if (JNIMsgProxy.alert_release_read_info_map.get("" + noticeId) != null) {
                                            NoticeMessageProcessor.messageQueue.remove(0);
                                            continue;
                                        }
                                    }
                                    // The id finally released is chosen as follows. With tag 58,
                                    // it is the broadcast alert id if that is non-zero, else
                                    // releasedId. Without tag 58, it is releasedId if non-zero,
                                    // else the notice id. Example: no tag 58, notice id 500 and
                                    // releasedId 700 gives 700, which is added to releasedIds and
                                    // cleared below. A broadcast with a zero alert id adds
                                    // nothing.
                                    if (broadcastAlertJsonInfo != null && !broadcastAlertJsonInfo.equals("")) {
                                        if (alert.getEndTime() != 0L) {
                                            JNIMsgProxy.releasedIds.add("" + alert.getEndTime());
                                            noticeId = alert.getEndTime();
                                        } else {
                                            noticeId = releasedId;
                                        }
                                    } else if (releasedId != 0L) {
                                        noticeId = releasedId;
                                        JNIMsgProxy.releasedIds.add("" + noticeId);
                                    } else {
                                        JNIMsgProxy.releasedIds.add("" + noticeId);
                                    }
                                    alert.setEndTime(noticeId);
                                    DebugLog.log("Alert", "releasedId=" + noticeId);

                                    // The chosen id is removed from the map of every group in
                                    // list. An exception stops the loop early.
                                    for (int j = 0; j < list.size(); j++) {
                                        try {
                                            String tempGroupId = list.get(j);
                                            DebugLog.log("Alert", "releasedId tempGroupId=" + tempGroupId);
                                            ConcurrentHashMap tempAlertMap = MainActivity.ongoingAlertMaps.get("" + tempGroupId);
                                            if (tempAlertMap != null) {
                                                tempAlertMap.remove("" + noticeId);
                                            }
                                        } catch (Exception e) {
                                            break;
                                        }
                                    }

                                    // MainActivity gets message 2 with the alert id only when this
                                    // group had an ongoing-alert map.
                                    ConcurrentHashMap alertMap = MainActivity.ongoingAlertMaps.get("" + groupId);
                                    if (alertMap != null) {
                                        alertMap.remove("" + noticeId);
                                        if (MainActivity.mainHandler != null) {
                                            Message message = new Message();
                                            message.what = 2;
                                            message.getData().putString("alertId", "" + noticeId);
                                            MainActivity.mainHandler.sendMessage(message);
                                        }
                                    }
                                    // For releases whose sender is not Constants.shortNum, message
                                    // 82 carries the alert, its state and releasedSoundMode after
                                    // 100 ms. The recipient is replaced by tag 24's name only when
                                    // tag 6 was 1 and the group's type in
                                    // NoticeGroupsActivity.groupTypeMap is 0.
                                    if (MainActivity.mainHandler != null && senderId != Constants.shortNum) {
                                        if (senderNameFlag == 1 && alternateSenderName != null
                                                && !alternateSenderName.equals("")
                                                && NoticeGroupsActivity.groupTypeMap.get("" + groupId) != null
                                                && NoticeGroupsActivity.groupTypeMap.get("" + groupId).byteValue() == 0) {
                                            alert.setRecipient(alternateSenderName);
                                        }
                                        alert.setState(state);
                                        Message message = new Message();
                                        message.getData().putSerializable("alertEntity", alert);
                                        message.getData().putInt("releasedSoundMode", releasedSoundMode);
                                        message.what = 82;
                                        MainActivity.mainHandler.sendMessageDelayed(message, 100L);
                                    }
                                }

                                // For every type 15 message whose alert sender id equals
                                // Constants.shortNum, MyApplication's handler gets empty message
                                // 2.
                                if (alert.getSenderId().equals("" + Constants.shortNum)) {
                                    if (MyApplication.messageHandler != null) {
                                        MyApplication.messageHandler.sendEmptyMessage(2);
                                    }
                                }
                                // At most one screen is refreshed: the chat screen when it shows
                                // this group or a group in list (message 18), else the notice
                                // group list (3), else the ongoing-alert screen when it shows this
                                // group or one in list (3).
                                boolean inChat = Constants.mContext instanceof ChatActivity;
                                if (inChat && (ChatActivity.currentGroup2.getGroupId() == groupId
                                        || list.contains("" + ChatActivity.currentGroup2.getGroupId()))) {
                                    if (ChatActivity.messageHandler != null) {
                                        ChatActivity.messageHandler.sendEmptyMessage(18);
                                    }
                                } else if (Constants.mContext instanceof NoticeGroupsActivity) {
                                    if (NoticeGroupsActivity.noticeHandler != null) {
                                        NoticeGroupsActivity.noticeHandler.sendEmptyMessage(3);
                                    }
                                } else if (Constants.mContext instanceof OngoingAlertActivity) {
                                    if (OngoingAlertActivity.currentSession.getGroupId() == groupId
                                            || list.contains("" + OngoingAlertActivity.currentSession.getGroupId())) {
                                        if (OngoingAlertActivity.messageHandler != null) {
                                            OngoingAlertActivity.messageHandler.sendEmptyMessage(3);
                                        }
                                    }
                                }
                            }
                        }

                        if (state == 7 || state == 11 || state == 12) {
                            long shortNum = Constants.shortNum;
                        }
                        Logger.log("kevinmoore", "message state=" + state);
                    } catch (Exception e) {
                        // After any failure in parsing or handling, the raw bytes are logged as
                        // hex. The message then reaches the removal below and is dropped, not
                        // retried.
                        String data1 = "";
                        try {
                            data1 = toHexString(data);
                        } catch (Exception e2) {
                        }
                        DebugLog.log("kevinmoore", "GetMessage Error1 e=" + e.toString() + "list.size=" + NoticeMessageProcessor.messageQueue.size() + "data=" + data1);
                    }
                } catch (Exception e) {
                    // Failures outside the field parser, such as the hand-off step or reading the
                    // head Bundle, are logged here, and the head is then removed the same way.
                    DebugLog.log("kevinmoore", "GetMessage Erro2r e=" + e.toString() + "list.size=" + NoticeMessageProcessor.messageQueue.size());
                }

                try {
                    // Normal completion and both catches end here by removing the finished head.
                    // The try also covers removal from an empty queue, where Vector.remove throws
                    // ArrayIndexOutOfBoundsException, so the worker keeps running.
                    NoticeMessageProcessor.messageQueue.remove(0);
                } catch (Exception e) {

                }

                // A 500 ms pause after the queue drains lets Bundles added in that time be handled
                // by this same worker rather than a new one.
                if (NoticeMessageProcessor.messageQueue.size() == 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The flag is cleared under the same lock that set it. A Bundle added after the loop's
            // last size check but before this point found processing still true and did not start
            // a worker, so the queue is checked again and processing restarted.
            synchronized (NoticeMessageProcessor.class) {
                NoticeMessageProcessor.processing = false;
            }
            if (NoticeMessageProcessor.messageQueue.size() > 0) {
                processQueue();
            }
        });
    }

    /**
     * Accepts vip_id only as a single file-name component. ".", ".." and any value that
     * File.getName would shorten, such as "a/b" (whose getName is "b"), are rejected. The value is
     * used as a folder under ALERT_SOUNDFILE_PATH and inside a preferences name. Both callers
     * catch the JSONException, so a rejected id only skips the custom sound.
     */
    private static String soundFolderName(String vipId) throws JSONException {
        if (vipId.equals(".") || vipId.equals("..") || !new File(vipId).getName().equals(vipId)) {
            throw new JSONException("Invalid vip_id: " + vipId);
        }
        return vipId;
    }

    /**
     * Throws any Throwable without declaring it. The cast to T is unchecked and erased at run
     * time, and T is inferred as RuntimeException at the call site, so a checked exception passes
     * through unwrapped. It never returns normally; the return type only lets callers write throw
     * rethrow(t) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
