package com.zallania.jalsatec.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileOperateUtil {

    /** Moves a file or folder into destDir, keeping its name; it is copied where a rename fails. False, source kept, when not moved. */
    public static boolean cutGeneralFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        new File(destDir).mkdirs();
        File dest = new File(destDir, src.getName());
        if (src.renameTo(dest)) {
            return true;
        }
        try {
            if (src.isDirectory()) {
                if (!new CopyFileUtil().copyFolder(srcPath, dest.getAbsolutePath())) {
                    return false;
                }
            } else {
                Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            FileUtils.deleteFileDirSafelyDeleteDir(src);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
