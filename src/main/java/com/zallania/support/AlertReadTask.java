/*
 * Holds a static queue of Bundles waiting to be processed and a running flag shared with
 * QueueWorker, and turns a message's JSON text into an IncidentDetail. addListener records a
 * listener and, if no worker is running, starts one QueueWorker on LoginActivity.threadPool with
 * that listener. The worker reports only to the listener it was started with. fillNewsItem runs
 * once per dequeued bundle, and the sponsor, image, author and preview fields it fills are what
 * the media tasks later download.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.entity.ContactDetail;
import com.zallania.jalsatec.entity.IncidentDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class AlertReadTask {
    /**
     * Bundles waiting for a worker slot; QueueWorker always takes index 0, so bundles are handled
     * in the order they were added.
     */
    public static Vector<Bundle> pendingBundles = new Vector<Bundle>();
    /**
     * Set under the class lock in addListener and cleared by QueueWorker when it stops; volatile
     * so later callers see the reset.
     */
    public static volatile boolean running = false;

    List<AlertReadListener> listeners = new ArrayList<AlertReadListener>();

    /**
     * The listener is stored even when a worker is already running, but it is handed only to a
     * newly started worker.
     */
    public void addListener(AlertReadListener listener) {
        this.listeners.add(listener);

        // Testing and setting running under one class-wide lock keeps two concurrent callers from
        // both starting a worker.
        synchronized (AlertReadTask.class) {
            if (!running) {
                running = true;
                LoginActivity.threadPool.execute(new QueueWorker(this, listener));
            }
        }
    }

    /**
     * All ten required keys are read before any setter runs, so a missing one throws JSONException
     * straight to the final catch and newsItem stays untouched. Optional keys are set next, each
     * in its own try, and the required values are written last.
     */
    public static void fillNewsItem(IncidentDetail newsItem, String extraData, String groupId) {
        try {
            JSONObject jsonObject = new JSONObject(extraData);
            String channelId = jsonObject.get("channel_id").toString();
            String newsId = jsonObject.get("news_id").toString();
            String pushTimestamp = jsonObject.get("push_timestamp").toString();
            String creatorImageUrl = jsonObject.get("cp_creator_image_url").toString();
            String orgName = jsonObject.get("cp_org_name").toString();
            String creator = jsonObject.get("cp_creator").toString();
            String creatorUrl = jsonObject.get("cp_creator_url").toString();
            String subject = jsonObject.get("subject").toString();
            String newsType = jsonObject.get("news_type").toString();
            String previewImageUrl = jsonObject.get("preview_image_url").toString();

            // the following fields are optional
            try {
                // get throws for a missing key, and the empty catch leaves the field unset; for
                // example media_image_url is stored through setDescription.
                String imageUrl = jsonObject.get("media_image_url").toString();
                newsItem.setDescription(imageUrl);
            } catch (Exception e) {
            }

            try {
                String videoUrl = jsonObject.get("media_video_url").toString();
                newsItem.setLocation(videoUrl);
            } catch (Exception e) {
            }

            try {
                String textUrl = jsonObject.get("media_text_url").toString();
                newsItem.setTime(textUrl);
            } catch (Exception e) {
            }

            try {
                String groupUrl = jsonObject.get("group_id").toString();
                newsItem.setEndTime(groupUrl);
            } catch (Exception e) {
            }

            try {
                String forwardInfo = jsonObject.get("forward_info").toString();
                newsItem.setSummary(forwardInfo);
            } catch (Exception e) {
            }

            try {
                // Throws if the key is absent, and getJSONArray throws if the value is not an
                // array; either way the catch below logs and setItems is skipped.
                jsonObject.get("sponsors").toString();
                JSONArray jsonArray = jsonObject.getJSONArray("sponsors");
                List<ContactDetail> cds = new ArrayList<ContactDetail>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    ContactDetail cd = new ContactDetail();

                    try {
                        cd.setTitle(json.getString("sponsor_name"));
                    } catch (Exception e) {
                    }

                    try {
                        cd.setPhone(json.getString("sponsor_logo_url"));
                    } catch (Exception e) {
                    }

                    try {
                        cd.setMobile(json.getString("sponsor_details_url"));
                    } catch (Exception e) {
                    }

                    // The news id and the group id set below are read back later as getAddress and
                    // getDepartment to build each sponsor's download path.
                    cd.setAddress(newsId);

                    // QueueWorker passes getGroupId() + "", which is never null, so from there
                    // only an empty string skips this block.
                    if (groupId != null && !groupId.equals("")) {
                        cd.setAge(2);
                        cd.setDepartment(groupId);
                    }

                    cds.add(cd);
                }

                Logger.log("jdoe", "sponsors=" + cds.size());

                newsItem.setItems(cds);
            } catch (Exception e) {
                Logger.log("jdoe", "sponsors e=" + e.toString());
            }

            newsItem.setNotes(extraData);
            newsItem.setTitle(channelId);
            newsItem.setCategory(newsId);
            newsItem.setCount(pushTimestamp);
            newsItem.setStatus(creatorUrl);
            newsItem.setPhone(orgName);
            newsItem.setReporter(creatorImageUrl);
            newsItem.setEmail(creator);
            newsItem.setRemark(subject);
            newsItem.setLevel(newsType);
            newsItem.setCode(previewImageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks receive the queued Bundle; the media tasks in this package call only
     * onFailure, once per bundle.
     */
    public interface AlertReadListener {
        void onSuccess(Bundle bundle);
        void onFailure(Bundle bundle);
    }
}
