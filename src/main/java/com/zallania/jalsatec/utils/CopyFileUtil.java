package com.zallania.jalsatec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a folder with everything in it; a missing source copies nothing. False when a file was not copied.
 */
public class CopyFileUtil {

    public boolean copyFolder(String fromPath, String toPath) {
        File[] files = new File(fromPath).listFiles();
        if (files == null) {
            return false;
        }
        new File(toPath).mkdirs();
        boolean copied = true;
        for (File file : files) {
            String target = toPath + "/" + file.getName();
            if (file.isDirectory()) {
                copied &= copyFolder(file.getAbsolutePath(), target);
                continue;
            }
            try (FileInputStream in = new FileInputStream(file);
                 FileOutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                copied = false;
            }
        }
        return copied;
    }
}
