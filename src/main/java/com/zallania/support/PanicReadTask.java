/*
 * Queues incoming notice bundles and downloads the calendar event assets each one points to:
 * sponsor logos, a media image and a top image. These are saved under the account's and group's
 * calendar download folder. Producers put Bundles into the static pendingBundles vector and call
 * enqueue, and the static running flag, guarded by the class lock, makes enqueue start a new
 * QueueWorker only while none is running. That worker parses each bundle's "data" and "len" into a
 * message and hands it to one of three download runnables on LoginActivity.threadPool, tracked by
 * three volatile busy flags. Each runnable calls onProcessed on the worker's listener and then
 * clears its own flag, which is what lets the queue loop finish.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.entity.ContactDetail;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold listeners, while the queue and the running flag are static, so every instance
 * feeds the same queue and shares one drain loop.
 */
public class PanicReadTask {
    /**
     * Grows by one on each enqueue call and is cleared when the drain loop ends; the download
     * runnables report to the QueueWorker's own listener field, not to this list.
     */
    List<PanicReadListener> listeners;
    /**
     * True from the enqueue call that starts a QueueWorker until that worker's loop ends; enqueue
     * and the worker read and write it under the PanicReadTask class lock, so two threads calling
     * enqueue together start at most one worker.
     */
    public static boolean running = false;

    /**
     * FIFO of bundles waiting to be downloaded, and the worker takes index 0 each time. Each
     * bundle must hold a byte array under "data" and a short under "len", which are passed to
     * NoticeSender.parseMessage. Vector's methods are synchronized one by one, so producers can
     * add while the worker reads.
     */
    public static Vector<Bundle> pendingBundles = new Vector<Bundle>();

    public PanicReadTask() {
        listeners = new ArrayList<PanicReadListener>();
    }

    /**
     * Canonicalizes both paths, resolving "." and ".." segments and symbolic links, and accepts
     * the target if it is the folder itself or lies below it. Appending the separator stops a
     * sibling such as calendar2 from passing as inside calendar. Example: folder .../calendar/
     * with target .../calendar/42 gives true, while target .../calendar/../x resolves to
     * .../download/x and gives false. An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * onProcessed is called from a pool thread once a bundle's downloads have been attempted or
     * skipped, so implementations cannot assume they run on the UI thread.
     */
    public interface PanicReadListener {
        void onQueued(Bundle bundle);
        void onProcessed(Bundle bundle);
    }

    /**
     * Registers the listener and starts a drain worker if none is running. When a worker is
     * already running, the call only adds to listeners, and that worker keeps reporting to the
     * listener it was created with. Bundles should be in pendingBundles before this call, because
     * a worker started on an empty queue with no busy slots exits on its first loop check.
     */
    public void enqueue(PanicReadListener listener) {
        listeners.add(listener);

        // The test and the update of running happen together under the class lock, so two callers
        // cannot both see false.
        synchronized (PanicReadTask.class) {
            if (running) {
                return;
            }

            // Set before the worker is submitted, so a second enqueue that arrives before the pool
            // has started the worker still returns early.
            running = true;
        }
        // Submitted outside the lock; the worker resets running itself when it finishes.
        QueueWorker worker = new QueueWorker(listener);
        LoginActivity.threadPool.execute(worker);
    }

    // Drains pendingBundles, keeping up to three download workers busy at a time.
    class QueueWorker implements Runnable {
        /**
         * Receives onProcessed for every bundle this worker dispatches, and is passed to enqueue
         * again if the worker restarts the drain at the end of run.
         */
        PanicReadListener listener;
        /**
         * Busy flags for the three download slots. The loop sets a flag before submitting that
         * slot's runnable, and the runnable clears it as its last step; volatile lets the loop
         * thread see a reset made on a pool thread. While any flag is true the loop keeps running
         * even with an empty queue.
         */
        volatile boolean worker1, worker2, worker3;
        QueueWorker(PanicReadListener listener) {
            super();
            this.listener = listener;
            // All slots start free so the first pass can fill up to three of them.
            worker1 = false;
            worker2 = false;
            worker3 = false;
        }

        @Override
        public void run() {
            // Exits only when the queue is empty and no slot is busy, so each dispatched bundle
            // has already had onProcessed called before running is cleared.
            while(pendingBundles.size() > 0 || worker1 || worker2 || worker3) {
                try {
                    // Each slot is refilled the same way: take the head bundle, mark the slot
                    // busy, parse it and submit the matching runnable. With five bundles queued,
                    // the first pass fills all three slots and leaves two; later passes refill
                    // slots as their runnables clear the flags.
                    if (!worker1) {
                        if (pendingBundles.size() > 0) {
                            Bundle bundle = pendingBundles.get(0);
                            // The bundle is taken off the queue before parsing so it is not picked
                            // up again on the next pass.
                            pendingBundles.remove(0);
                            // Marked busy before submitting so the loop condition stays true while
                            // the runnable waits in the pool and has not started yet.
                            worker1 = true;
                            byte[] data = bundle.getByteArray("data");
                            short length = bundle.getShort("len");
                            // Parsing runs on the loop thread before submission; the runnable
                            // receives both the parsed message and the original bundle, which it
                            // later passes back to onProcessed.
                            MessageEntity message = NoticeSender.parseMessage(length, data);
                            LoginActivity.threadPool.execute(new EventDownloadWorkerOne(message, bundle));
                        }
                    }

                    if(!worker2) {
                        if (pendingBundles.size() > 0) {
                            Bundle bundle = pendingBundles.get(0);
                            pendingBundles.remove(0);
                            worker2 = true;
                            byte[] data = bundle.getByteArray("data");
                            short length = bundle.getShort("len");
                            MessageEntity message = NoticeSender.parseMessage(length, data);
                            LoginActivity.threadPool.execute(new EventDownloadWorkerTwo(message, bundle));
                        }
                    }

                    if(!worker3) {
                        if (pendingBundles.size() > 0) {
                            Bundle bundle = pendingBundles.get(0);
                            pendingBundles.remove(0);
                            worker3 = true;
                            byte[] data = bundle.getByteArray("data");
                            short length = bundle.getShort("len");
                            MessageEntity message = NoticeSender.parseMessage(length, data);
                            LoginActivity.threadPool.execute(new EventDownloadWorkerThree(message, bundle));
                        }
                    }
                    // Polls once a second, so a newly queued bundle or a freed slot can wait up to
                    // about a second before being picked up. An interrupt only cuts this sleep
                    // short, and the loop carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Listeners are dropped only once the queue is drained, so any listeners added through
            // enqueue during the run build up until then.
            listeners.clear();
            // Reset under the same lock enqueue uses, so any enqueue after this point starts a
            // fresh worker.
            synchronized (PanicReadTask.class) {
                running = false;
            }
            // A bundle queued after the loop ended but before running was reset is picked up here.
            if (pendingBundles.size() > 0) {
                // enqueue adds this listener to the list again and submits a new QueueWorker to
                // the pool rather than looping on this thread.
                enqueue(listener);
            }
        }

        /**
         * Download runnable for slot one. Its code matches EventDownloadWorkerTwo and
         * EventDownloadWorkerThree except for the busy flag it clears, so a change to the download
         * steps has to be made in all three.
         */
        class EventDownloadWorkerOne implements Runnable {
            MessageEntity message;
            Bundle bundle;
            EventDownloadWorkerOne(MessageEntity message, Bundle bundle) {
                super();
                this.message = message;
                this.bundle = bundle;
            }

            @Override
            public void run() {

                JSONObject extraObj = null;
                try {
                    // The message's extra data is expected to be a JSON object string; if it does
                    // not parse, extraObj stays null and every later lookup falls back to an empty
                    // value.
                    extraObj = new JSONObject(message.getExtraData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // event_id names the per-event subfolder. It stays empty if extraObj is null,
                // because the get call then throws and the exception is swallowed, or if the key
                // is missing.
                String event_id = "";
                try {
                    if (extraObj.get("event_id") != null) {
                        event_id = extraObj.get("event_id").toString();
                    }
                } catch (Exception e) {
                }
                // Every file for this message goes under this calendar folder, built from the SD
                // path, the current account and the message's group id.
                String calendarDir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/";
                // Rejects an event_id that would resolve outside the calendar folder, such as one
                // with ".." segments. The bundle is still reported as processed and the slot
                // freed, so the queue keeps moving. An empty event_id passes, because the target
                // then equals the folder itself.
                if (!isInsideFolder(calendarDir, calendarDir + event_id)) {
                    listener.onProcessed(bundle);
                    worker1 = false;
                    return;
                }
                // The sponsors value is read as a string and parsed as a JSON array below; if it
                // is missing or extraObj is null, the string stays empty and no sponsor downloads
                // run.
                String strSponsors = "";
                try {
                    if (extraObj != null) {
                        strSponsors = extraObj.getString("sponsors");
                    }
                } catch (Exception e) {
                }
                // Each sponsor maps onto a ContactDetail: name into title, logo URL into phone,
                // details URL into mobile. Each field is set in its own try, so a missing key
                // leaves just that field unset and the contact is still added.
                List<ContactDetail> arrSponsors = new ArrayList<>();
                if (strSponsors != null && !strSponsors.equals("")) {
                    try {
                        // A parse failure part way through the array keeps the sponsors already
                        // added and drops the rest.
                        JSONArray jarySponsor = new JSONArray(strSponsors);
                        for (int i = 0; i < jarySponsor.length(); i++) {
                            JSONObject myjObject = jarySponsor.getJSONObject(i);

                            ContactDetail user = new ContactDetail();

                            try{
                                user.setTitle(myjObject.getString("sponsor_name"));
                            }catch(Exception e)
                            {
                            }

                            try{
                                user.setPhone(myjObject.getString("sponsor_logo_url"));
                            }catch(Exception e)
                            {
                            }

                            try{
                                user.setMobile(myjObject.getString("sponsor_details_url"));
                            }catch(Exception e)
                            {
                            }
                            arrSponsors.add(user);
                        }
                    } catch (Exception e) {
                    }
                }
                // Only the logo URL, held in the phone field, is downloaded for each sponsor.
                for (int i = 0; i < arrSponsors.size(); i++) {
                    ContactDetail contact = arrSponsors.get(i);
                    String filename = "";
                    try {
                        filename = contact.getPhone().substring(contact.getPhone().lastIndexOf("/") + 1) + ".data";
                    } catch (Exception e) {
                    }
                    // Layout:
                    // <sd>/JalsaTec/<account>/<groupId>/download/calendar/<event_id>/sponsor_<name>.
                    // The prefix keeps sponsor files apart from image files that have the same
                    // source name.
                    String fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/sponsor_" + filename;
                    File file = new File(fpath);
                    // Files already on disk are skipped, so processing the same event again does
                    // not fetch its assets a second time.
                    if (!file.exists()) {
                        try {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(contact.getPhone()).setDesFilePath(fpath).create();
                            // The download callbacks are empty, so neither success nor failure
                            // changes what this runnable does next.
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }

                // Read with get and converted with toString, so a non-string value is taken as
                // text; a missing key throws and is swallowed, leaving the URL empty so no
                // download is attempted.
                String media_image_url = "";
                try {
                    if (extraObj != null && extraObj.get("media_image_url") != null) {
                        media_image_url = extraObj.get("media_image_url").toString();
                    }
                } catch (Exception e) {
                }
                try {
                    if (media_image_url != null && !media_image_url.equals("")) {
                        String media_image_filename = "";
                        try {
                            media_image_filename = media_image_url.substring(media_image_url.lastIndexOf("/") + 1) + ".data";
                        } catch (Exception e) {
                        }
                        // Saved in the same event folder with a mediaimage_ prefix; for example,
                        // event 42 and .../banner.jpg give
                        // .../calendar/42/mediaimage_banner.jpg.data.
                        String media_image_fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/mediaimage_" + media_image_filename;
                        File file = new File(media_image_fpath);
                        if (!file.exists()) {
                            // Any exception from building or running this download is caught by
                            // the surrounding try, so the top image step below still runs.
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(media_image_url).setDesFilePath(media_image_fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }

                // Same steps as the media image, but the file name takes a topimage_ prefix.
                String top_image_url = "";
                try {
                    if (extraObj != null && extraObj.get("top_image_url") != null) {
                        top_image_url = extraObj.get("top_image_url").toString();
                    }
                } catch (Exception e) {
                }
                try {
                    if (top_image_url != null && !top_image_url.equals("")) {
                        String top_image_filename = "";
                        try {
                            top_image_filename = top_image_url.substring(top_image_url.lastIndexOf("/") + 1) + ".data";
                        } catch (Exception e) {
                        }
                        String top_image_fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/topimage_" + top_image_filename;
                        File file = new File(top_image_fpath);
                        if (!file.exists()) {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(top_image_url).setDesFilePath(top_image_fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }

                // Called before the slot flag is cleared, so the queue loop cannot end, and clear
                // listeners, until the listener has been called for this bundle.
                listener.onProcessed(bundle);
                worker1 = false;
            }
        }

        /**
         * Slot two's runnable; it runs the same steps as EventDownloadWorkerOne and clears worker2
         * at both of its exits.
         */
        class EventDownloadWorkerTwo implements Runnable {
            MessageEntity message;
            Bundle bundle;
            EventDownloadWorkerTwo(MessageEntity message, Bundle bundle) {
                super();
                this.message = message;
                this.bundle = bundle;
            }

            @Override
            public void run() {

                JSONObject extraObj = null;
                try {
                    extraObj = new JSONObject(message.getExtraData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String event_id = "";
                try {
                    if (extraObj.get("event_id") != null) {
                        event_id = extraObj.get("event_id").toString();
                    }
                } catch (Exception e) {
                }
                String calendarDir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/";
                // The early exit has to clear worker2, otherwise the loop would keep treating this
                // slot as busy and never finish.
                if (!isInsideFolder(calendarDir, calendarDir + event_id)) {
                    listener.onProcessed(bundle);
                    worker2 = false;
                    return;
                }
                String strSponsors = "";
                try {
                    if (extraObj != null) {
                        strSponsors = extraObj.getString("sponsors");
                    }
                } catch (Exception e) {
                }
                List<ContactDetail> arrSponsors = new ArrayList<>();
                if (strSponsors != null && !strSponsors.equals("")) {
                    try {
                        JSONArray jarySponsor = new JSONArray(strSponsors);
                        for (int i = 0; i < jarySponsor.length(); i++) {
                            JSONObject myjObject = jarySponsor.getJSONObject(i);

                            ContactDetail user = new ContactDetail();

                            try{
                                user.setTitle(myjObject.getString("sponsor_name"));
                            }catch(Exception e)
                            {
                            }

                            try{
                                user.setPhone(myjObject.getString("sponsor_logo_url"));
                            }catch(Exception e)
                            {
                            }

                            try{
                                user.setMobile(myjObject.getString("sponsor_details_url"));
                            }catch(Exception e)
                            {
                            }
                            arrSponsors.add(user);
                        }
                    } catch (Exception e) {
                    }
                }
                for (int i = 0; i < arrSponsors.size(); i++) {
                    ContactDetail contact = arrSponsors.get(i);
                    String filename = "";
                    try {
                        filename = contact.getPhone().substring(contact.getPhone().lastIndexOf("/") + 1) + ".data";
                    } catch (Exception e) {
                    }
                    // Same layout as slot one: the sponsor_ prefix keeps logo files apart from
                    // image files with the same source name.
                    String fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/sponsor_" + filename;
                    File file = new File(fpath);
                    if (!file.exists()) {
                        try {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(contact.getPhone()).setDesFilePath(fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }

                String media_image_url = "";
                try {
                    if (extraObj != null && extraObj.get("media_image_url") != null) {
                        media_image_url = extraObj.get("media_image_url").toString();
                    }
                } catch (Exception e) {
                }
                try {
                    if (media_image_url != null && !media_image_url.equals("")) {
                        String media_image_filename = "";
                        try {
                            media_image_filename = media_image_url.substring(media_image_url.lastIndexOf("/") + 1) + ".data";
                        } catch (Exception e) {
                        }
                        String media_image_fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/mediaimage_" + media_image_filename;
                        File file = new File(media_image_fpath);
                        if (!file.exists()) {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(media_image_url).setDesFilePath(media_image_fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }

                String top_image_url = "";
                try {
                    if (extraObj != null && extraObj.get("top_image_url") != null) {
                        top_image_url = extraObj.get("top_image_url").toString();
                    }
                } catch (Exception e) {
                }
                try {
                    if (top_image_url != null && !top_image_url.equals("")) {
                        String top_image_filename = "";
                        try {
                            top_image_filename = top_image_url.substring(top_image_url.lastIndexOf("/") + 1) + ".data";
                        } catch (Exception e) {
                        }
                        String top_image_fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/topimage_" + top_image_filename;
                        File file = new File(top_image_fpath);
                        if (!file.exists()) {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(top_image_url).setDesFilePath(top_image_fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }

                // Callback first, then the flag, in the same order as slot one.
                listener.onProcessed(bundle);
                worker2 = false;
            }
        }

        /**
         * Slot three's runnable; it runs the same steps and clears worker3 at both of its exits.
         */
        class EventDownloadWorkerThree implements Runnable {
            MessageEntity message;
            Bundle bundle;
            EventDownloadWorkerThree(MessageEntity message, Bundle bundle) {
                super();
                this.message = message;
                this.bundle = bundle;
            }

            @Override
            public void run() {

                JSONObject extraObj = null;
                try {
                    extraObj = new JSONObject(message.getExtraData());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String event_id = "";
                try {
                    if (extraObj.get("event_id") != null) {
                        event_id = extraObj.get("event_id").toString();
                    }
                } catch (Exception e) {
                }
                String calendarDir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/";
                // Same path check as the other slots; worker3 is cleared on this exit too, so the
                // loop can refill the slot.
                if (!isInsideFolder(calendarDir, calendarDir + event_id)) {
                    listener.onProcessed(bundle);
                    worker3 = false;
                    return;
                }
                String strSponsors = "";
                try {
                    if (extraObj != null) {
                        strSponsors = extraObj.getString("sponsors");
                    }
                } catch (Exception e) {
                }
                List<ContactDetail> arrSponsors = new ArrayList<>();
                if (strSponsors != null && !strSponsors.equals("")) {
                    try {
                        JSONArray jarySponsor = new JSONArray(strSponsors);
                        for (int i = 0; i < jarySponsor.length(); i++) {
                            JSONObject myjObject = jarySponsor.getJSONObject(i);

                            ContactDetail user = new ContactDetail();

                            try{
                                user.setTitle(myjObject.getString("sponsor_name"));
                            }catch(Exception e)
                            {
                            }

                            try{
                                user.setPhone(myjObject.getString("sponsor_logo_url"));
                            }catch(Exception e)
                            {
                            }

                            try{
                                user.setMobile(myjObject.getString("sponsor_details_url"));
                            }catch(Exception e)
                            {
                            }
                            arrSponsors.add(user);
                        }
                    } catch (Exception e) {
                    }
                }
                for (int i = 0; i < arrSponsors.size(); i++) {
                    ContactDetail contact = arrSponsors.get(i);
                    String filename = "";
                    try {
                        filename = contact.getPhone().substring(contact.getPhone().lastIndexOf("/") + 1) + ".data";
                    } catch (Exception e) {
                    }
                    // Sponsor logo path inside this event's folder, with the sponsor_ prefix.
                    String fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/sponsor_" + filename;
                    File file = new File(fpath);
                    if (!file.exists()) {
                        try {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(contact.getPhone()).setDesFilePath(fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }

                String media_image_url = "";
                try {
                    if (extraObj != null && extraObj.get("media_image_url") != null) {
                        media_image_url = extraObj.get("media_image_url").toString();
                    }
                } catch (Exception e) {
                }
                try {
                    if (media_image_url != null && !media_image_url.equals("")) {
                        String media_image_filename = "";
                        try {
                            media_image_filename = media_image_url.substring(media_image_url.lastIndexOf("/") + 1) + ".data";
                        } catch (Exception e) {
                        }
                        String media_image_fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/mediaimage_" + media_image_filename;
                        File file = new File(media_image_fpath);
                        if (!file.exists()) {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(media_image_url).setDesFilePath(media_image_fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }

                String top_image_url = "";
                try {
                    if (extraObj != null && extraObj.get("top_image_url") != null) {
                        top_image_url = extraObj.get("top_image_url").toString();
                    }
                } catch (Exception e) {
                }
                try {
                    if (top_image_url != null && !top_image_url.equals("")) {
                        String top_image_filename = "";
                        try {
                            top_image_filename = top_image_url.substring(top_image_url.lastIndexOf("/") + 1) + ".data";
                        } catch (Exception e) {
                        }
                        String top_image_fpath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/calendar/" + event_id + "/topimage_" + top_image_filename;
                        File file = new File(top_image_fpath);
                        if (!file.exists()) {
                            MyRetrofitUtils myUtils = new MyRetrofitUtils.Builder().setSrcUrl(top_image_url).setDesFilePath(top_image_fpath).create();
                            myUtils.syncDownFile(new MyRetrofitUtils.DownloadListener() {
                                @Override
                                public void downSuccess() {
                                }

                                @Override
                                public void downFailed() {
                                }

                                @Override
                                public void downProgress(float percent) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }

                // Reported before worker3 is cleared, so the loop cannot exit before this bundle's
                // callback has run.
                listener.onProcessed(bundle);
                worker3 = false;
            }
        }
    }

}
