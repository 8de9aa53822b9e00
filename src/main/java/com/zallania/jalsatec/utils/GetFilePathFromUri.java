package com.zallania.jalsatec.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zallania.jalsatec.entity.FileNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files picked through a uri: a file uri is used in place; a content uri is read through the
 * content resolver, or copied into the app's temp folder when a path is needed.
 */
public class GetFilePathFromUri {

    public static InputStream getFileInputStream(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /** The path of the picked file; a content uri is first copied to JalsaTec/temp. */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = tempFile(context, uri, null);
        try (InputStream in = getFileInputStream(context, uri);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /** The file the uri names, not copied; the node gets its name and size. */
    public static File getFileAbsolutePathNotCopyFile(Context context, Uri uri, FileNode node) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            node.setName(file.getName());
            node.setSize(file.length());
            return file;
        }
        return tempFile(context, uri, node);
    }

    static File tempFile(Context context, Uri uri, FileNode node) {
        String name = uri.getLastPathSegment();
        long size = 0;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                    name = new File(cursor.getString(nameIndex)).getName();
                }
                if (sizeIndex >= 0) {
                    size = cursor.getLong(sizeIndex);
                }
            }
            cursor.close();
        }
        if (node != null) {
            node.setName(name);
            node.setSize(size);
        }
        File dir = new File(FileUtils.getSDPath() + "/JalsaTec/temp");
        dir.mkdirs();
        return new File(dir, name);
    }
}
