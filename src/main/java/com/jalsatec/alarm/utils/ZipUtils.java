/*
 * Copies file contents into a caller-supplied ZipOutputStream through a 1 MiB buffer and closes
 * that stream on success, so nothing can be added afterwards. zipFileList makes one entry per
 * file, named by the file's bare name. writeFilesToZip streams two files back to back into the
 * entry the caller has already opened.
 */
package com.jalsatec.alarm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import logging.Logger;

public class ZipUtils {

	private static final int BUFFER_SIZE = 1024 * 1024; // 1M Byte

	/**
	 * 先写入 mdmpFile（存在且非空时）的内容，再写入 zipFile 的内容，最后关闭 zos
	 */
	public static void writeFilesToZip(File zipFile, File mdmpFile, ZipOutputStream zos, String mdmpFileName
			) throws FileNotFoundException, IOException {
		byte[] buffer = new byte[1024 * 1024];
		// zipFile is opened first, so if it is missing FileNotFoundException is thrown before
		// anything is written, even though its bytes go second.
		FileInputStream inputStream = new FileInputStream(zipFile);
		try {

		// A missing or empty mdmpFile is skipped without error.
		if (mdmpFile.exists() && mdmpFile.length() > 0) {

			FileInputStream inputStream1 = new FileInputStream(mdmpFile);
			try {

			int length1 = 0;
			while ((length1 = inputStream1.read(buffer)) != -1) {
				zos.write(buffer, 0, length1);
				Logger.debug("alexchen", "realLength=" + length1);

			}
			} finally {
			inputStream1.close();
			}
		}

		int length = 0;
		while ((length = inputStream.read(buffer)) != -1) {
			zos.write(buffer, 0, length);
			Logger.debug("alexchen", "realLength=" + length);
		}
		} finally {
		inputStream.close();
		}

		// Reached only on success; if an exception escapes, zos stays open and the caller owns
		// closing it.
		zos.flush();
		zos.close();
	}

	/**
	 * 根据一个文件列表压缩到一个流对象里面去。
	 */
	public static void zipFileList(List<File> fileList, ZipOutputStream zos)
			throws FileNotFoundException, IOException {
		byte[] buffer = new byte[1024 * 1024];

		for (int i = 0; i < fileList.size(); i++) {
			File file1 = fileList.get(i);
			// The entry is created before the existence check, so a missing or empty file still
			// appears as an empty entry; the next putNextEntry or close finishes it. Two files
			// with the same name make putNextEntry throw ZipException.
			zos.putNextEntry(new ZipEntry(file1.getName()));
			if (!(file1.exists() && file1.length() > 0)) {
				continue;

			}
			FileInputStream inputStream = new FileInputStream(file1);
			try {

			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				zos.write(buffer, 0, length);
				Logger.debug("alexchen", "realLength=" + length);
			}
			} finally {
			inputStream.close();
			}
			zos.flush();
			zos.closeEntry();
		}

		zos.close();
	}

}
