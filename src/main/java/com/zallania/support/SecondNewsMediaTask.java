/*
 * Downloads the media of one parsed news item for QueueWorker's second slot, using the same steps
 * and folder layout as the first-slot task. Sponsor logos are fetched first, then the image,
 * author and preview files. Each download starts only when its path stays inside the account
 * folder and no file is there yet. Each step traps its own exceptions, and at the end the worker's
 * listener is notified and slot two is freed.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.jalsatec.entity.ContactDetail;
import com.zallania.jalsatec.entity.IncidentDetail;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.MyRetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

class SecondNewsMediaTask implements Runnable {
    IncidentDetail news;
    MessageEntity message;

    Bundle bundle;

    QueueWorker qw;

    SecondNewsMediaTask(QueueWorker q, IncidentDetail n, MessageEntity m, Bundle b) {
        qw = q;
        news = n;
        message = m;
        bundle = b;
    }

    /**
     * Canonical forms remove ".." and links before comparing, and the trailing separator excludes
     * the base folder and same-prefix siblings; for example /sd/JalsaTec/a/../b/x against base
     * /sd/JalsaTec/a returns false. IOException counts as outside.
     */
    private static boolean isInAccountFolder(File file) {
        try {
            String base = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        // One variable serves all steps and is overwritten before each path is built.
        String uri = "";

        List<ContactDetail> sponsors = news.getItems();

        for (int i = 0; i < sponsors.size(); i++) {
            ContactDetail sponsor = sponsors.get(i);

            try {
                uri = sponsor.getPhone().substring(sponsor.getPhone().lastIndexOf("/") + 1);
            } catch (Exception e) {
                uri = "";
            }

            // Built from the group id and news id stored on the sponsor by fillNewsItem, for
            // example account/group/download/news/newsId/sponsor_logo.png.
            String sponsorFile = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + sponsor.getDepartment() + "/download/news/" + sponsor.getAddress() + "/sponsor_" + uri;

            File file = new File(sponsorFile);

            // Files already present are not fetched again.
            if (isInAccountFolder(file) && !file.exists()) {
                try {
                    MyRetrofitUtils.Builder builder = new MyRetrofitUtils.Builder()
                            .setSrcUrl(sponsor.getPhone())
                            .setDesFilePath(sponsorFile);

                    MyRetrofitUtils apiService = builder.create();
                    // Errors from building or starting this download are ignored so the remaining
                    // sponsors are still tried.
                    apiService.syncDownFile(new SecondTaskSponsorListener(this));
                } catch (Exception e) {
                }
            }
        }

        try {
            // media_image_url is stored as the description; this path uses the message's group id.
            if (news.getDescription() != null) {
                try {
                    uri = news.getDescription().substring(news.getDescription().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    uri = "";
                }

                String imageFile = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/news/" + news.getNewsId() + "/image_" + uri;

                File file = new File(imageFile);

                if (isInAccountFolder(file) && !file.exists()) {
                    MyRetrofitUtils.Builder builder = new MyRetrofitUtils.Builder()
                            .setSrcUrl(news.getDescription())
                            .setDesFilePath(imageFile);

                    MyRetrofitUtils apiService = builder.create();
                    apiService.syncDownFile(new SecondTaskImageListener(this));
                }
            }
        } catch (Exception e) {
        }

        try {
            // The creator image URL is kept as reporter and saved as author_ plus its last
            // segment.
            if (news.getReporter() != null) {
                try {
                    uri = news.getReporter().substring(news.getReporter().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    uri = "";
                }

                String authorIamge = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/news/" + news.getNewsId() + "/author_" + uri;
                File file = new File(authorIamge);

                if (isInAccountFolder(file) && !file.exists()) {
                    MyRetrofitUtils.Builder builder = new MyRetrofitUtils.Builder()
                            .setSrcUrl(news.getReporter())
                            .setDesFilePath(authorIamge);

                    MyRetrofitUtils apiService = builder.create();
                    apiService.syncDownFile(new SecondTaskAuthorListener(this));
                }
            }
        } catch (Exception e) {
        }

        try {
            // The preview image URL is kept as code and saved as preview_ plus its last segment.
            if (news.getCode() != null) {
                try {
                    uri = news.getCode().substring(news.getCode().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    uri = "";
                }

                String previewIamge = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId() + "/download/news/" + news.getNewsId() + "/preview_" + uri;
                File file = new File(previewIamge);
                if (isInAccountFolder(file) && !file.exists()) {
                    MyRetrofitUtils.Builder builder = new MyRetrofitUtils.Builder()
                            .setSrcUrl(news.getCode())
                            .setDesFilePath(previewIamge);

                    MyRetrofitUtils apiService = builder.create();
                    apiService.syncDownFile(new SecondTaskPreviewListener(this));
                }
            }
        } catch (Exception e) {
        }

        // Runs once per bundle after every step; slot two is released only after the listener
        // returns, so no new bundle enters it during the callback.
        qw.listener.onFailure(bundle);
        qw.slotTwoBusy = false;
    }
}
