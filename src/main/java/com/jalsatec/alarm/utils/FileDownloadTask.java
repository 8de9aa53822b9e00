/*
 * Streams a downloaded response body to the target path held by RetrofitUtils and reports through
 * the DownloadCallback2 of its owning DownloadCallback. Bytes go to a hidden temp file beside the
 * target, progress is reported about every half second at most, and the file is checked against
 * the CGMD5 header when present. A non-empty file that passes the check is renamed to the target
 * and reported with downSuccess; otherwise the temp file is deleted and downFailed is called, as
 * it also is on any exception.
 */
package com.jalsatec.alarm.utils;

import com.zallania.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import logging.Logger;

import okhttp3.ResponseBody;

import retrofit2.Response;

class FileDownloadTask implements Runnable {
    final DownloadCallback owner;
    final Response<ResponseBody> response;

    FileDownloadTask(DownloadCallback owner, Response<ResponseBody> response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        File file = new File(owner.utils.filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // download into a temporary file first, then rename it to the target
        File fileTemp = new File(file.getParentFile().getAbsolutePath() + "/.tmp_" + UUID.randomUUID());
        try {
            int resCode = response.code();
            logging.Logger.log("jd","MyRetrofitUtils resCode=" + resCode);
            if (response.errorBody() != null) {
                logging.Logger.log("jd","MyRetrofitUtils error=" + response.errorBody().string());
            }
            // Stays 0 when contentLength throws; any value of 0 or less, such as the -1 OkHttp
            // uses for an unknown length, turns progress reporting off.
            long fileLength = 0;
            try {
                fileLength = response.body().contentLength();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            String fileMD5 = response.headers().get("CGMD5");
            logging.Logger.log("jd","MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
            InputStream is = response.body().byteStream();
            try {
                FileOutputStream fos = new FileOutputStream(fileTemp);
                try {
                    byte[] buf = new byte[2048];
                    int len;
                    long writtenLength = 0;
                    long beginTime = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        writtenLength += len;
                        // beginTime is 0 only before the first chunk and right after a report, and
                        // the next check restarts it; with fileLength 8000 and 2000 bytes written
                        // the report is 100*2000/8000 = 25, computed in long arithmetic with the
                        // multiply first.
                        if (fileLength > 0 && beginTime > 0 && System.currentTimeMillis() - beginTime > 500) {
                            owner.callback.downProgress(100 * writtenLength / fileLength, owner.args);
                            beginTime = 0;
                        }
                        if (beginTime == 0) {
                            beginTime = System.currentTimeMillis();
                        }
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }

            boolean md5Mismatch = false;
            try {
                if (fileMD5 != null && !fileMD5.equals("")) {
                    File fileMD5Temp = new File(MyApplication.getInstance().getFilesDir() + "/temp");
                    if (!fileMD5Temp.exists()) {
                        fileMD5Temp.mkdirs();
                    }
                    String resultFileMD5 = RetrofitUtils.fileMd5(fileTemp);
                    Logger.log("johndoe", "MyRetrofitUtils resultFileMD5=" + resultFileMD5 + "fileMD5=" + fileMD5);
                    // A mismatch is recorded only when the computed hash is non-empty and differs
                    // ignoring case; if hashing yields nothing or throws, the file is accepted.
                    if (resultFileMD5 != null && !resultFileMD5.equals("") && !resultFileMD5.equalsIgnoreCase(fileMD5)) {
                        md5Mismatch = true;
                        Logger.log("johndoe", "MyRetrofitUtils MD5 failed filename=" + fileTemp.getName()
                                + " request=" + owner.utils.postJson + " resultFileMD5=" + resultFileMD5 + " fileMD5=" + fileMD5);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty temp file counts as failure even without a hash mismatch.
            if (fileTemp.length() > 0 && !md5Mismatch) {
                fileTemp.renameTo(file);
                owner.callback.downSuccess(owner.args);
            } else {
                if (fileTemp.exists()) {
                    fileTemp.delete();
                }
                owner.callback.downFailed(owner.args);
            }
        } catch (Exception e) {
            owner.callback.downFailed(owner.args);
            e.printStackTrace();
        }
    }
}
