/*
 * Creates an iJalsaTec folder under the path from FileUtils.getSDPath when the application process
 * starts, if the folder is missing.
 */
package com.zallania;

import android.app.Application;

import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;

import logging.Logger;

public class CustomApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        createAppDirectory();
    }

    private void createAppDirectory() {
        String sdPath = FileUtils.getSDPath();
        File appDir = new File(sdPath, "/iJalsaTec");
        if(!appDir.exists()){
            // Only the true or false result of mkdirs is logged; startup continues either way.
            Logger.log("zhujian", appDir.mkdirs()+"");
        }
    }
}
