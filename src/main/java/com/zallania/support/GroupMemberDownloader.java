/*
 * Drains a shared queue of group-member roster downloads, with at most one pooled worker looping
 * at a time. Callers append a Bundle per group to memberQueue and call startGroupMemberDownload;
 * claimDownload lets only one caller submit the worker, and hasQueuedMember clears the flag under
 * the same lock when it finds the queue empty. For each head entry the worker downloads a file
 * with AES enabled, imports it with RosterXmlReader, and checks that the stored version matches.
 * It then records the timestamp per account in preferences and notifies the open circle editor and
 * details screen.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.GroupMemberDao3;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class GroupMemberDownloader {

    /**
     * Set and cleared in this class only inside claimDownload and hasQueuedMember, both
     * synchronized on the class, so each check and change happen as one step.
     */
    public static volatile boolean downloading = false;

    /**
     * Each Bundle carries url, fileName, dstPath, memberTimestamp and groupId; the worker reads
     * index 0 and removes it only after the download call returns.
     */
    public static List<Bundle> memberQueue = Collections.synchronizedList(new ArrayList<Bundle>());


    /**
     * May be called after every append; while a worker is running the call returns at once and
     * that worker's loop picks up the new entry.
     */
    public void startGroupMemberDownload(){
        if (claimDownload()) {
            LoginActivity.threadPool.execute(new Runnable(){
                @Override
                public void run() {
                    // Each pass handles the head entry; the loop ends only after hasQueuedMember
                    // has seen an empty queue and reset the flag, so an entry appended later meets
                    // a cleared flag and its start call launches a new worker.
                    while (hasQueuedMember()) {
                        try {
                            String url = memberQueue.get(0).getString("url");
                            String fileName = memberQueue.get(0).getString("fileName");
                            String dstPath = memberQueue.get(0).getString("dstPath");
                            String memberTimestamp = memberQueue.get(0).getString("memberTimestamp");
                            long groupId = memberQueue.get(0).getLong("groupId");

                            logging.Logger.log("devAlpha", "DownGroupMemberThread 1 groupId=" + groupId);
                            // For example dstPath "/data/g" and fileName "m.xml" give
                            // "/data/g/m.xml"; the callback uses this same File for the import and
                            // the delete.
                            final String FILEPATH = dstPath + "/" + fileName;
                            final File destFile = new File(FILEPATH);

                            new MyRetrofitUtils.Builder()
                                    .setSrcUrl(url)//source file url
                                    .setNeedAESEncrypt(true)//set AES encrypted
                                    .setDesFilePath(FILEPATH)//destination file path
                                    .create()
                                    .syncDownFile(new MyRetrofitUtils.DownloadListener() {

                                        @Override
                                        public void downSuccess() {
                                            try {
                                                RosterXmlReader reader = new RosterXmlReader();
                                                reader.importVersionedRoster(destFile, memberTimestamp, groupId + "");
                                                // The import keeps its own errors: the roster took only if its version is stored.
                                                if (!(memberTimestamp + "").equals(new GroupMemberDao3().getVersion(Constants.account, groupId + ""))) {
                                                    // Throwing this type sends a version mismatch into
                                                    // the catch below, which deletes the downloaded file
                                                    // and skips the timestamp write; memberTimestamp +
                                                    // "" turns a null timestamp into the text "null".
                                                    throw new XmlPullParserException("roster " + groupId + " not imported");
                                                }
                                                try {
                                                    // One preferences file per account, keyed by the
                                                    // group id as text, e.g. group 42 stores its
                                                    // timestamp under "42"; a failure here is swallowed,
                                                    // so the imported roster stands.
                                                    SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences("group_members_timestamp_" + Constants.account, Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putString(groupId + "", memberTimestamp);
                                                    editor.commit();
                                                }catch (Exception ex){

                                                }
                                            } catch (XmlPullParserException e) {
                                                logging.DebugLog.log("DownGroupMembersDetalis", "error=XmlPullParserException");
                                                // Only this branch deletes the downloaded file; any
                                                // other exception type is printed and leaves the
                                                // file in place.
                                                if (destFile != null) {
                                                    destFile.delete();
                                                }
                                                e.printStackTrace();
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // an open editor of this circle lists its members from the store again (SEQ_REFRESH_VIEW)
                                            Object edited = Constants.mContext instanceof CircleEditActivity
                                                    ? ((CircleEditActivity) Constants.mContext).getIntent().getSerializableExtra("group") : null;
                                            if (CircleEditActivity.messageHandler != null && edited instanceof GroupEntity
                                                    && ((GroupEntity) edited).getGroupId() == groupId) {
                                                CircleEditActivity.messageHandler.sendEmptyMessage(8);
                                            }
                                            // Also set in downFailed, so the flag only marks that
                                            // this attempt ended, not that the import worked.
                                            ChatActivity.downloadDone = true;
                                        }

                                        @Override
                                        public void downProgress(float progress) {

                                        }

                                        @Override
                                        public void downFailed() {

                                            ChatActivity.downloadDone = true;
                                        }
                                    });
                        } catch (Exception ex) {
                            // A failure while reading the Bundle or starting the download is only
                            // printed; the entry is still removed below, so a bad entry cannot
                            // stall the queue.
                            ex.printStackTrace();
                        }
                        memberQueue.remove(0);
                        // a details screen whose edit action waits on the download (its loading
                        // dialog) goes on to the group editor
                        if (DetailsActivity.messageHandler != null && Constants.mContext instanceof DetailsActivity) {
                            DetailsActivity.messageHandler.sendEmptyMessage(10);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only to the caller that flips the flag from false to true; every later caller
     * gets false until hasQueuedMember clears it.
     */
    private static synchronized boolean claimDownload() {
        if (downloading) {
            return false;
        }
        downloading = true;
        return true;
    }

    /**
     * The flag is cleared in the same locked step that sees the empty queue, so there is no moment
     * when the flag is set but no worker will read a new entry.
     */
    private static synchronized boolean hasQueuedMember() {
        if (memberQueue.isEmpty()) {
            downloading = false;
            return false;
        }
        return true;
    }
}
