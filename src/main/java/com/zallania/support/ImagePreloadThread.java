/*
 * Walks a list of report bundles on a background thread and parses each bundle's author string as
 * JSON. Every image_url in its items array is passed to GlideUtil.loadImage with the application
 * context.
 */
package com.zallania.support;

import com.zallania.application.MyApplication;
import com.zallania.jalsatec.entity.ReportBundle;
import com.zallania.jalsatec.utils.GlideUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.Logger;

public class ImagePreloadThread extends Thread {

    List<ReportBundle> contentList;

    public ImagePreloadThread(List<ReportBundle> contentList){
        this.contentList=contentList;
    }

    @Override
    public void run() {
        super.run();
        JSONObject jsonObject;
        // A single try wraps both loops. The first malformed author string or missing key logs one
        // message and skips every remaining bundle, including the rest of the current one.
        try {
            MyApplication.getInstance();
            for (ReportBundle reportBundle : contentList) {
                String author = reportBundle.getAuthor();
                jsonObject = new JSONObject(author);
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                if (null == jsonArray) {
                    continue;
                }
                // The loop uses index-based access because JSONArray has no iterator. Each element
                // must be an object with an image_url string, or the whole run ends.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String path = json.getString("image_url");
                    GlideUtil.loadImage(MyApplication.getInstance(), path );
                }
            }
        }catch (Exception e){
            Logger.log("devimage","error when asydownload image");
        }
    }
}
