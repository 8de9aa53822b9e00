package com.zallania.jalsatec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jalsatec.BaseApplication;
import com.zallania.android.mobile_emergency.app.activity.R;

import java.io.File;

/**
 * Intents that open a file in another app, typed by the file's extension. Local files are handed
 * on through the app's FileProvider with read permission.
 */
public class OpenFile {

    public Intent open(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return viewIntent(FileUtils.getProviderFileUri(BaseApplication.getAppContext(), new File(path)), type == null ? "*/*" : type);
    }

    public Intent openBySysApp(String path) {
        return open(path);
    }

    public Intent openDescriptFile(String path) {
        return open(path);
    }

    /**
     * Opens a downloaded attachment with the system's viewer. Where no app takes it, the start
     * throws and the toast says that the file can't be opened.
     */
    public static void openOrToast(Context context, File file) {
        try {
            context.startActivity(new OpenFile().openBySysApp(file.getAbsolutePath()));
        } catch (Exception e) {
            Toast.makeText(context, R.string.notice_str184, Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent getPdfFileIntent(String path) {
        return viewIntent(FileUtils.getProviderFileUri(BaseApplication.getAppContext(), new File(path)), "application/pdf");
    }

    public static Intent getAudioFileIntent(Uri uri) {
        return viewIntent(uri, "audio/*");
    }

    public static Intent getPicFileIntent(Uri uri) {
        return viewIntent(uri, "image/*");
    }

    public static Intent getVideoFileIntent(Uri uri) {
        return viewIntent(uri, "video/*");
    }

    static Intent viewIntent(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }
}
