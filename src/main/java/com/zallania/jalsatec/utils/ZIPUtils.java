/*
 * Extracts zip archives into a directory and writes file contents into a caller-supplied
 * ZipOutputStream. upZipFile creates the target directory, copies each file entry to the matching
 * path beneath it and recreates directory entries. It closes every entry stream and the archive
 * even when a copy fails. zipFile walks directories recursively, passing a growing relative path
 * down as parent, and streams each plain file's bytes into zipOut.
 */
package com.zallania.jalsatec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import logging.Logger;

public class ZIPUtils {

    /**
     * Both methods allocate a buffer of this size for every file or entry they copy.
     */
    private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

    /**
     * 解压文件到指定目录
     *
     * @param zipFile 压缩后的文件
     * @param dir     解压到的目录
     */
    public static void upZipFile(File zipFile, String dir) throws ZipException, IOException {
        File pathFile = new File(dir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        try {
            for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zip.getInputStream(entry);

                String outPath = (dir + File.separator + zipEntryName);
                File file = new File(outPath);
                // skip entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(pathFile.getCanonicalPath() + File.separator)) {
                    in.close();
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    in.close();
                    continue;
                }
                // Missing parent directories are created first, since an entry may come before its
                // folder's entry or have no folder entry at all.
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    file.createNewFile();
                }
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf1 = new byte[BUFF_SIZE];
                        int len;
                        // Copies the entry in chunks of up to BUFF_SIZE bytes until read returns
                        // no more data.
                        while ((len = in.read(buf1)) > 0) {
                            out.write(buf1, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    public static void zipFile(File file, ZipOutputStream zipOut, String parent) throws FileNotFoundException, IOException {
        // An empty or blank parent adds no separator: parent "" with file "a.txt" gives "a.txt",
        // and parent "logs" gives "logs/a.txt" where the separator is "/".
        String fileName = parent + (parent.trim().length() == 0 ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                zipFile(f, zipOut, fileName);
            }
        } else {
            // 读写文件实例
            byte[] buffer = new byte[BUFF_SIZE];
            FileInputStream fip = new FileInputStream(file);
            try {
                int realLength;
                while ((realLength = fip.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, realLength);
                    Logger.d("devlog", "realLength=" + realLength);
                }
            } finally {
                fip.close();
            }
            zipOut.flush();
            zipOut.close();
        }

    }
}
