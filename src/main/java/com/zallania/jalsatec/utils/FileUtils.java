package com.zallania.jalsatec.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.zallania.jalsatec.entity.FileNode;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * File helpers: the app folder, deleting folders, MD5 sums, sizes for display, base64 and
 * provider uris.
 */
public class FileUtils {

    public interface CheckIconIsSafetyListener {
        void checkIconResult(boolean isSafety, String imageUri);
    }

    public static String getSDPath() {
        return Constants.getSDPath();
    }

    /** Closes the stream, if there is one; a failing close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFileSafely(File file) {
        deleteFileDirSafelyDeleteDir(file);
    }

    public static void deleteFileDirSafelyDeleteDir(File file) {
        deleteFileDirSafelyNotDeleteDir(file);
        file.delete();
    }

    /** Deletes what a folder holds and keeps the folder itself. */
    public static void deleteFileDirSafelyNotDeleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteFileDirSafelyDeleteDir(f);
        }
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bytesToHexString(digest.digest());
    }

    public static String getFileMD5(byte[] buffer, int len) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(buffer, 0, len);
        return bytesToHexString(digest.digest());
    }

    /** Reads the stream to its end: the node's path is the MD5, its update time the length. */
    public static FileNode getResourceFileMD5(InputStream in) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        long total = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            digest.update(buffer, 0, len);
            total += len;
        }
        FileNode node = new FileNode();
        node.setPath(bytesToHexString(digest.digest()));
        node.setUpdateTime(total);
        return node;
    }

    /** A size for display: 512B, 1.5KB, 2.25MB, 1GB. */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static Uri getProviderFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** An icon is safe when it decodes as an image; a file that does not is deleted. */
    public static void checkIconIsSafety(String path, String imageUri, CheckIconIsSafetyListener listener) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        boolean safe = options.outWidth > 0 && options.outHeight > 0;
        if (!safe) {
            new File(path).delete();
        }
        listener.checkIconResult(safe, imageUri);
    }

    public static String fileToBase64(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Writes the decoded bytes to JalsaTec/Download/fileName under the app folder. */
    public static File saveBase64ToFile(String base64, String fileName) throws IOException {
        File dir = new File(getSDPath() + "/JalsaTec/Download");
        dir.mkdirs();
        File file = new File(dir, fileName);
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } catch (IOException e) {
            out.close();
            file.delete();
            throw e;
        }
        out.close();
        return file;
    }
}
