package com.zallania.jalsatec.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileOperateUtil {

    /** Moves a file or folder into destDir, keeping its name; it is copied where a rename fails. */
    public static void cutGeneralFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return;
        }
        new File(destDir).mkdirs();
        File dest = new File(destDir, src.getName());
        if (src.renameTo(dest)) {
            return;
        }
        try {
            if (src.isDirectory()) {
                new CopyFileUtil().copyFolder(srcPath, dest.getAbsolutePath());
            } else {
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            FileUtils.deleteFileDirSafelyDeleteDir(src);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
