/*
 * Wraps Retrofit and OkHttp to move files and text between the device and HTTP servers. It
 * downloads to a local path through a hidden temp file, with an optional MD5 check and optional
 * encryption. It uploads a local file, optionally decrypted first, as a multipart part or a raw
 * body, posts JSON or form text, and sends chunked document segments as multipart forms. Each
 * instance keeps its settings in fields (source URL, local path, JSON body, flags) that a Builder
 * or the setters fill before a request method runs, and most methods first split srcUrl into a
 * Retrofit base URL and a relative path. The async methods report through listener interfaces from
 * callback threads; the sync methods and getFileMD5() block on execute(), and upload progress
 * comes from the Okio forwarding sinks in FileRequestBody and ProgressRequestBody.
 */
package com.zallania.jalsatec.utils;

import android.util.Log;

import com.jalsatec.BaseApplication;
import com.zallania.jalsatec.entity.FileNode;
import com.zallania.jalsatec.entity.Task2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.file.FileCrypto;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import logging.Logger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Each request method reads the fields below at call time and builds a new OkHttpClient and
 * Retrofit for that single request, so an instance holds no connection or session state between
 * calls. The fields are plain members with no locking, and several methods rewrite srcUrl while
 * splitting it, so settings changed between two calls on one instance affect the second call.
 */
public class MyRetrofitUtils {

    protected String srcUrl = "";
    /**
     * Local file path with two roles: the destination for downloads, whose parent folder is
     * created and also receives the temp file, and the source file for uploads.
     */
    protected String desFilePath = "";
    protected boolean isNeedAddEncryptHeader = false;
    /**
     * When true, syncDownAlertSoundFile, syncDownFile and asyncDownFile(DownloadListener) pass the
     * finished temp file to FileCrypto.encryptFileReplacing instead of renaming it to desFilePath.
     */
    protected boolean isNeedAESEncrypt = false;
    /**
     * A non-empty value makes the download methods send it as a JSON POST body, while the post
     * methods send it whatever it holds, even when empty. The code calls equals on it, so it must
     * not be null.
     */
    protected String postJson = "";
    protected String uploadContentType = "";
    /**
     * When true, the upload methods decrypt desFilePath into a temp copy with
     * FileCrypto.decryptFile and upload that copy instead of the original file.
     */
    boolean isNeedDecrypt=false;

    private static String TruncateUrlPage(String strURL) {
        String strAllParam=null;
        strURL=strURL.trim();
        String[] arrSplit=strURL.split("[?]");
        if(strURL.length()>1)
        {
            if(arrSplit.length>1)
            {
                if(arrSplit[1]!=null)
                {
                    strAllParam=arrSplit[1];
                }
            }

        }
        return strAllParam;
    }

    /**
     * Turns bytes into lowercase hex, two digits per byte. Masking with 0xFF maps negative bytes
     * to 0..255, and a leading 0 pads single digits, so {0x0A, -1} becomes "0aff". Null or empty
     * input returns null, not "".
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Parses the query string into a map by splitting pairs on '&' and then on '='. A pair is kept
     * only if text follows the '=', so "a=1&b=&c=3" yields {a=1, c=3}, and "x=1=2" keeps x=1. A
     * repeated key keeps its last value. The result is an empty map, never null, when the URL has
     * no query.
     */
    public static Map<String, String> parseURLParam(String strURL) {
        Map<String, String> mapRequest=new HashMap<String, String>();
        String strAllParam=TruncateUrlPage(strURL);
        if(strAllParam==null)
        {
            return mapRequest;
        }
        String[] arrSplit=strAllParam.split("[&]");
        for(String strSplit:arrSplit)
        {
            String[] arrSplitEqual=strSplit.split("[=]");
            if(arrSplitEqual.length>1)
            {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            }

        }

        return mapRequest;
    }

    /**
     * Download callbacks that hand the caller's varargs objects back unchanged on every call, so
     * one listener can tell several requests apart. Progress is a percentage in whole steps from 0
     * to 100.
     */
    public interface ObjectDownloadListener{
        <T> void  downProgress(float progress, T ...objects);
        <T> void  downSuccess(T ...objects);
        <T> void  downFailed(T ...objects);
    }

    /**
     * Upload counterpart of ObjectDownloadListener; uploadSuccess also receives the response body
     * read as a string, along with the objects.
     */
    public interface ObjectUploadListener{
        <T> void  uploadProgress(float progress, T ...objects);
        <T> void  uploadSuccess(String resData,T ...objects);
        <T> void  uploadFailed(T ...objects);
    }

    /**
     * Plain download callbacks without context objects; syncDownFile(DownloadListener) adapts one
     * of these into an ObjectDownloadListener to reuse the generic method.
     */
    public interface DownloadListener{
        void downProgress(float progress);
        void downSuccess();
        void downFailed();
    }

    /**
     * Callbacks for formUploadRiskReportFiles, which calls uploadSuccess with the reply text on a
     * 2xx response and uploadFailed otherwise.
     */
    public interface RiskUploadListener{
        void uploadedBytes(float uploadedBytes,float contentLength);
        void uploadSuccess(String resData);
        void uploadFailed();
    }

    /**
     * Callbacks for the chunked formUploadDocFile. uploadedBytes carries bytes sent of the current
     * multipart request, that request's length, the segment index and the caller's running total.
     * uploadSuccess returns the server text with the segment index and segment length, identifying
     * which segment finished.
     */
    public interface TrunkUploadListener{
        void uploadedBytes(float uploadedBytes, float contentLength, int fileBufferIndex, long uploadingIndex);
        void uploadSuccess(String resData, int fileBufferIndex, float bufferLen);
        void uploadFailed();
    }

    /**
     * Callbacks for single-file uploads. uploadProgress receives 0 to 100, and the upload methods
     * send it 100 once a 2xx reply arrives, just before uploadSuccess.
     */
    public interface UploadListener{
        void uploadSuccess(String resData);
        void uploadFailed();
        void uploadProgress(float progress);
    }

    /**
     * Result of postData, postDisasterData and syncPostData: the response body as text on a 2xx
     * reply, otherwise sendFailed with no detail.
     */
    public interface PostDataListener{
        void sendSuccess(String resData);
        void sendFailed();
    }

    /**
     * Uploads desFilePath asynchronously. The URL is split into a Retrofit base and path, and the
     * file, or its decrypted copy, is wrapped in a FileRequestBody that reports throttled
     * progress. It is sent as a multipart "file" part to the path when the URL has no query, or as
     * the raw body to the relative URL with its query kept. The anonymous Callback reports the
     * outcome and deletes any decrypted copy.
     */
    public <T> void aSyncUploadFile(ObjectUploadListener listener, T ...objects){
        // An empty or null URL fails at once through the listener, without building a client or
        // touching the file.
        if((srcUrl==null)||(srcUrl.equals("")))
        {
            listener.uploadFailed(objects);
            return;
        }
        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                // With no '/' after the host, the whole URL minus any query becomes the base and
                // path stays empty; this branch writes the shortened URL back into the field.
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        // desFilePath names the file to send here; f is swapped for the decrypted copy below when
        // decryption is requested.
        File f = new File(desFilePath);
        String name = f.getName();
        // The decrypted copy goes to a ".decrypt_"-prefixed file of the same name in the temp
        // folder under Constants.getSDPath(). Any older copy is deleted first, and a null result
        // from FileCrypto.decryptFile counts as failure. On any exception the listener gets
        // uploadFailed and nothing is sent.
        if(isNeedDecrypt) {
            try {
                File fpath = new File(Constants.getSDPath() + "/JalsaTec/temp");

                if(!fpath.exists())
                    fpath.mkdirs();

                File newf = new File(Constants.getSDPath() + "/JalsaTec/temp/.decrypt_" + name);
                if(newf.exists())
                    newf.delete();

                if (FileCrypto.decryptFile(f, newf) == null)
                    throw new IOException("decrypt failed");
                f = newf;
            } catch (Exception e) {
                e.printStackTrace();
                listener.uploadFailed(objects);
                return;
            }
        }

        // Only the size of this map matters below: zero selects the multipart request, anything
        // else the raw-body request. A URL split in the no-path branch has already lost its query,
        // so it gives zero here.
        Map<String,String> queryMap=parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils syncUploadFile baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl+"queryMap="+queryMap.size()+" uploadContentType="+uploadContentType+"file="+f.length()+" name="+f.getName()+" desFilePath="+desFilePath);

        // Connect, read and write timeouts of 30 seconds each; a fresh client is built for every
        // call, so no connection pool is shared between requests made through this class.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // A URL that starts with neither scheme leaves baseUrl empty, and Retrofit's baseUrl()
        // rejects that with an IllegalArgumentException thrown to the caller before any listener
        // call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build();

        // File body typed multipart/form-data. FileRequestBody wraps it so bytes can be counted as
        // OkHttp writes them to the socket.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), f);
        // ObjectUploadCallback is built from this instance, the listener and the objects.
        // FileRequestBody only calls its onLoading with throttled progress; the HTTP result is
        // handled by the anonymous Callback passed to enqueue below.
        ObjectUploadCallback uploadCallback = new ObjectUploadCallback(this, listener,objects);
        FileRequestBody<ResponseBody> fileRequestBody = new FileRequestBody<>(fileBody, uploadCallback);
        // The multipart part is named "file" and carries the uploaded file's own name, which after
        // decryption is the ".decrypt_" name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", f.getName(), fileRequestBody);
        String uploadUrl=srcUrl.substring(baseUrl.length());
        Logger.log("cg", "MyRetrofitUtils upload url=" + uploadUrl);
        Call<ResponseBody> call;
        // Without a query the file goes as a multipart part to the path. With a query,
        // FileRequestBody itself is the whole POST body, not wrapped in multipart, and is sent to
        // the relative URL so the query parameters reach the server.
        if(queryMap.size()==0) {
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(path, part);
        }else{
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(uploadUrl, fileRequestBody);
        }
        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The decrypted copy is removed on both the response and the failure path, so
                    // it exists only while the request runs. Its path is rebuilt from the same
                    // folder and name used when it was created.
                    File df=new File(Constants.getSDPath()+"/JalsaTec/temp/.decrypt_"+name);
                    if(df.exists())
                        df.delete();
                    if (response.isSuccessful()) {
                        Logger.log("lujingang", "syncUploadFile onResponse");
                        // Progress is forced to 100 before the body is read, because the last
                        // throttled report from FileRequestBody can be lower than 100.
                        listener.uploadProgress(100, objects);
                        try {
                            // string() reads and consumes the whole reply; an I/O error while
                            // reading turns the otherwise successful upload into uploadFailed.
                            String resData=response.body().string();
                            listener.uploadSuccess(resData,objects);
                            Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData + "response");
                        } catch (IOException e) {
                            Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                            listener.uploadFailed(objects);
                            e.printStackTrace();
                        }
                    } else {

                        // For a non-2xx reply the error body is only logged; the listener gets
                        // uploadFailed without the status or text.
                        if(response.errorBody()!=null)
                        {
                            try {
                                Logger.log("lujingang", "syncUploadFile errorBody=" + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.uploadFailed(objects);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    File df=new File(Constants.getSDPath()+"/JalsaTec/temp/.decrypt_"+name);
                    if(df.exists())
                        df.delete();
                    listener.uploadFailed(objects);
                }
            });
        } catch (Exception e) {
            // This catch sees only exceptions thrown by enqueue itself; network errors and
            // timeouts arrive through onFailure instead.
            listener.uploadFailed(objects);
            e.printStackTrace();
        }
    }

    /**
     * Same request flow as aSyncUploadFile, without the decrypt step and without context objects.
     * It returns "" at once after enqueueing, so the server reply reaches the caller only through
     * uploadSuccess.
     */
    public String aSyncUploadFileByForm(UploadListener listener) {

        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.uploadFailed();
            return "";
        }

        String baseUrl = "";
        String path = "";

        // First-slash split for https and last-slash split for http, the same rules as in
        // aSyncUploadFile.
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        // The file is sent as is; isNeedDecrypt is not consulted by this method.
        File f = new File(desFilePath);
        String name = f.getName();

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils syncUploadFile baseUrl=" + baseUrl + "path=" + path + " name=" + f.getName() + " srcUrl=" + srcUrl + "queryMap=" + queryMap.size() + "file=" + f.length()+" desFilePath="+desFilePath);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build();

        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), f);
        // SyncUploadCallbackAlt is only the target of onLoading progress from FileRequestBody;
        // results come from the anonymous Callback.
        SyncUploadCallbackAlt uploadCallback = new SyncUploadCallbackAlt(this, listener);
        FileRequestBody<ResponseBody> fileRequestBody = new FileRequestBody<>(fileBody, uploadCallback);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", f.getName(), fileRequestBody);
        String uploadUrl = srcUrl.substring(baseUrl.length());
        Logger.log("cg", "MyRetrofitUtils upload url=" + uploadUrl);
        Call<ResponseBody> call;
        // The query decides the request shape: multipart to path when absent, raw body to the
        // relative URL when present.
        if (queryMap.size() == 0) {
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(path, part);
        } else {
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(uploadUrl, fileRequestBody);
        }
        try {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit's onResponse receives a Response; its message is the HTTP reason
                    // phrase, logged with the success flag.
                    if(response!=null) {
                        String message = response.message();
                        Logger.log("lujingang", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                        if (response.isSuccessful()) {
                            Logger.log("lujingang", "syncUploadFile onResponse message=" + message);
                            // 100 is sent before uploadSuccess, so a listener that tracks progress
                            // sees completion first.
                            listener.uploadProgress(100);
                            try {
                                String resData = response.body().string();
                                listener.uploadSuccess(resData);
                                Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData + "response");
                            } catch (IOException e) {
                                Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                                listener.uploadFailed();
                                e.printStackTrace();
                            }
                        } else {

                            if (response.errorBody() != null) {
                                try {
                                    Logger.log("lujingang", "syncUploadFile errorBody=" + response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Non-2xx replies end here after their error body is logged.
                            listener.uploadFailed();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Connection failures and timeouts go straight to uploadFailed, with the
                    // Throwable discarded.
                    listener.uploadFailed();
                }
            });
        } catch (Exception e) {
            listener.uploadFailed();
            e.printStackTrace();
        }

        // The reply is not available yet when this returns, so the result is always "".
        return "";
    }

    /**
     * Downloads srcUrl asynchronously with a POST: a non-empty postJson becomes a JSON body,
     * otherwise the POST is sent with an empty body. Writing the file and calling the listener are
     * left to DownloadCallback, which gets this instance, the listener and the objects. The
     * returned Call lets the caller cancel, and null is returned when the URL is empty.
     */
    public <T> Call<ResponseBody> asyncDownFile(ObjectDownloadListener listener, T ...objects){
        if((srcUrl==null)||(srcUrl.equals("")))
        {
            listener.downFailed(objects);
            return null;
        }
        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        // The query map is only counted for the log line; the query itself travels inside the
        // relative URL below.
        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils baseUrl=" + baseUrl + " path=" + path + " srcUrl=" + srcUrl + " queryMap="+queryMap.size()+" postJson="+postJson);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // No converter factories are added: Retrofit's built-in converters already handle
        // RequestBody parameters and ResponseBody results.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();
        Call<ResponseBody> call;
        if (!postJson.equals("")) {
            // The JSON body is sent as UTF-8; the relative url keeps any query and resolves
            // against baseUrl.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url, requestBody);
        } else {
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            // download(url) is a @POST, so Retrofit sends an empty body rather than making a GET
            // request.
            call = downloadFileForPost.download(url);
        }

        // DownloadCallback receives the callback results and does the copy to desFilePath; this
        // method returns right after enqueueing.
        DownloadCallback downloadCallback = new DownloadCallback(this, listener,objects);
        call.enqueue(downloadCallback);
        // Returning the Call lets the caller cancel a download in progress.
        return call;
    }

    public Call<ResponseBody> asyncDownFileByGet(DownloadListener listener){
        if((srcUrl==null)||(srcUrl.equals("")))
        {
            listener.downFailed();
            return null;
        }
        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        // The split result is only logged in this method; the request uses the full srcUrl.
        Map<String, String> queryMap = parseURLParam(srcUrl);
        Log.i("asyncDownFile", "MyRetrofitUtils baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl + "queryMap="+queryMap.size());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();

        DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
        // srcUrl is passed whole. An absolute @Url replaces the base, so baseUrl only has to be a
        // valid URL.
        Call<ResponseBody> call = downloadFileForPost.downloadFileDynamicRepos(srcUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Retrofit on Android delivers onResponse on the main thread, so the copy runs on
                // a thread from a new cached pool. Each response creates its own pool.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // desFilePath must include a parent folder. A bare file name has no
                        // parent, and the resulting NullPointerException is not caught on this
                        // worker thread.
                        File file = new File(desFilePath);
                        File desPath = file.getParentFile();
                        if (!desPath.exists()) {
                            desPath.mkdirs();
                        }
                        // The temp name is ".tmp_" plus a random UUID, placed in the target's own
                        // folder. renameTo is then a move within one directory, the target appears
                        // only once complete, and parallel downloads into one folder get distinct
                        // temp names.
                        File destFile = new File(file.getParentFile().getAbsolutePath() + "/.tmp_" + UUID.randomUUID());
                        InputStream is = null;
                        FileOutputStream fos = null;

                        try {
                            int resCode = 0;
                            long fileLength = 0;
                            resCode = response.code();
                            Log.i("lu","MyRetrofitUtils resCode=" + resCode);
                            // For a non-2xx reply Retrofit fills errorBody() and leaves body()
                            // null. The error text is logged here; then byteStream() below throws,
                            // and the catch deletes nothing (no file yet) and reports downFailed.
                            if(response.errorBody()!=null) {
                                Log.i("lu","MyRetrofitUtils error=" + response.errorBody().string());
                            }

                            try {
                                // contentLength() is -1 when the server sends no length. Then
                                // fileLength > 0 fails and no intermediate progress is reported,
                                // only the final result.
                                fileLength = response.body().contentLength();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Expected hash from the MD5 response header; a missing header gives
                            // null, which skips verification below.
                            String fileMD5 = response.headers().get("CGMD5");
                            Log.i("lu","MyRetrofitUtils fileMD5=" + fileMD5 +" fileLength="+fileLength+"resCode="+resCode);
                            is = response.body().byteStream();
                            fos = new FileOutputStream(destFile);
                            // The copy uses a 2 KB buffer, and the bytes-copied counter drives
                            // progress.
                            byte[] buf = new byte[2048];
                            int len = 0;
                            // lastTime 0 means no timestamp yet: the first chunk only starts the
                            // clock. Later chunks report once more than 500 ms have passed, then
                            // reset to 0 and restart the clock in the same pass. With fileLength
                            // 4,000,000 and 1,500,000 bytes copied, 150,000,000 / 4,000,000 is
                            // computed in long arithmetic as 37, so progress moves in whole
                            // percents.
                            long lastTime = 0;
                            long uploadedBytes=0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                uploadedBytes+= len;
                                if(lastTime>0)
                                {
                                    long curTime = System.currentTimeMillis();
                                    if(curTime-lastTime>500 && fileLength>0) {
                                        float p = (float) (uploadedBytes * 100 / fileLength);
                                        listener.downProgress(p);
                                        lastTime = 0;
                                    }
                                }

                                if(lastTime==0)
                                {
                                    lastTime = System.currentTimeMillis();
                                }
                            }
                            // The streams are flushed and closed before hashing and renaming, so
                            // every byte is on disk when the hash is computed.
                            fos.flush();
                            fos.close();
                            is.close();

                            // Verification runs only with a non-empty header. A mismatch deletes
                            // the temp file, which makes the length test below fail and reports
                            // downFailed. An exception while hashing is swallowed, and the file
                            // continues unverified.
                            if(fileMD5!=null&&!fileMD5.equals("")) {
                                try {
                                    File tempDir=new File(BaseApplication.getAppContext().getFilesDir()+"/temp");
                                    if(!tempDir.exists())
                                    {
                                        tempDir.mkdirs();
                                    }
                                    // This is the class's static getFileMD5, which yields
                                    // lowercase hex, and equals is case-sensitive, so the header
                                    // value must be lowercase to match.
                                    String resultFileMD5 = getFileMD5(destFile);
                                    Log.i("lujingang", "MyRetrofitUtils resultFileMD5="+resultFileMD5+"fileMD5="+fileMD5);
                                    if (resultFileMD5 != null&&!resultFileMD5.equals("")&&!resultFileMD5.equals(fileMD5)) {
                                        Log.i("lujingang", "MyRetrofitUtils MD5 failed filename="+destFile.getName()+" request="+postJson+" resultFileMD5="+resultFileMD5+" fileMD5="+fileMD5);
                                        destFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A zero-length or deleted temp file counts as failure, covering both
                            // an empty reply and a rejected hash; otherwise the temp file is
                            // renamed onto desFilePath and downSuccess follows.
                            if (destFile.length() > 0) {
                                destFile.renameTo(file);
                                listener.downSuccess();
                            }else{
                                if (destFile.exists()) {
                                    destFile.delete();
                                }
                                listener.downFailed();
                            }

                        } catch (Exception e) {
                            // On any exception the streams are closed quietly, the partial temp
                            // file is removed, and downFailed is reported.
                            FileUtils.closeQuietly(fos);
                            FileUtils.closeQuietly(is);
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            listener.downFailed();
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Connection-level failure: no file has been created, so only the listener is
                // told.
                listener.downFailed();
            }
        });
        // The Call is returned at once; the listener calls come later from the callback and worker
        // threads.
        return call;
    }

    /**
     * Same as asyncDownFile(ObjectDownloadListener, ...) except that without postJson it sends a
     * GET to the relative URL, and LoggingDownloadCallback receives the response with the listener
     * and objects.
     */
    public <T> Call<ResponseBody> asyncDownFileByGetMethod(ObjectDownloadListener listener, T ...objects){
        if((srcUrl==null)||(srcUrl.equals("")))
        {
            listener.downFailed(objects);
            return null;
        }
        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        // As in the other async downloads, the query map is only counted for logging.
        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl + "queryMap="+queryMap.size());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();
        Call<ResponseBody> call;
        // A non-empty postJson still selects a JSON POST, so the GET applies only when no body is
        // set.
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url, requestBody);
        } else {
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.downloadByGetMethod(url);
        }

        // LoggingDownloadCallback gets this instance for the destination and flag fields, and the
        // call returns right after enqueueing.
        LoggingDownloadCallback downloadCallback = new LoggingDownloadCallback(this, listener,objects);
        call.enqueue(downloadCallback);
        return call;
    }

    /**
     * Like asyncDownFileByGetMethod, except that TrackedDownloadCallback receives the caller's
     * ConcurrentHashMap of FileNode entries along with this instance, the listener and the
     * objects.
     */
    public <T> Call<ResponseBody> asyncDownResourceFileByGetMethod(ObjectDownloadListener listener,ConcurrentHashMap<String, FileNode> resultHashMap, T ...objects){
        if((srcUrl==null)||(srcUrl.equals("")))
        {
            listener.downFailed(objects);
            return null;
        }
        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl + "queryMap="+queryMap.size());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();
        Call<ResponseBody> call;
        // POST with JSON when postJson is set, GET of the relative URL otherwise, the same choice
        // as asyncDownFileByGetMethod.
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url, requestBody);
        } else {
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.downloadByGetMethod(url);
        }

        // The map reaches the callback unchanged; this method itself does not read or write it.
        TrackedDownloadCallback downloadCallback = new TrackedDownloadCallback(this, listener, objects,resultHashMap);
        call.enqueue(downloadCallback);
        return call;
    }

    /**
     * Asynchronous GET of srcUrl through a plain OkHttp client, with no split into base and path.
     * Progress 0 is reported before the request is queued. OkHttp runs onResponse on its own
     * dispatcher thread, so the file is streamed there directly.
     */
    public <T> void asyncGlobalDownFileByGet(ObjectDownloadListener listener,T ...objects){
        try {
            // This client keeps OkHttp's default timeouts rather than the 30-second values set
            // elsewhere in this class.
            OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().build();
            Logger.log("asyncGlobalDownFileByGet","srcUrl="+srcUrl+" clientType="+Constants.clientType+" shortNum="+Constants.shortNum);
            // Request.Builder.url throws IllegalArgumentException for an empty or malformed URL,
            // and the catches below turn that into downFailed.
            Request request=new Request.Builder()
                    .url(srcUrl).build();
            try {
                listener.downProgress(0,objects);
                mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        listener.downFailed(objects);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        if(response!=null) {
                            // A non-2xx reply is closed to release its connection and reported as
                            // failure before any folder or file is created.
                            if (!response.isSuccessful()) {
                                response.close();
                                listener.downFailed(objects);
                                return;
                            }
                            File file = new File(desFilePath);
                            File desPath = new File(file.getParentFile().getAbsolutePath());
                            if (!desPath.exists()) {
                                desPath.mkdirs();
                            }
                            // The temp name is ".temp_" plus the current time in milliseconds, in
                            // the destination folder, so renaming stays within one directory.
                            File destFile = new File(file.getParentFile().getAbsolutePath()+"/.temp_"+System.currentTimeMillis());
                            InputStream is = null;
                            FileOutputStream fos = null;
                            try {
                                int resCode = 0;
                                long fileLength = 0;
                                resCode = response.code();
                                Log.i("lu","MyRetrofitUtils resCode=" + resCode);
                                try {
                                    fileLength = response.body().contentLength();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                String fileMD5 = response.headers().get("CGMD5");
                                Log.i("lu","MyRetrofitUtils fileMD5=" + fileMD5 +" fileLength="+fileLength+"resCode="+resCode);
                                is = response.body().byteStream();
                                fos = new FileOutputStream(destFile);
                                byte[] buf = new byte[2048];
                                int len = 0;
                                long lastTime = 0;
                                long uploadedBytes=0;
                                // Same 500 ms throttled progress as the Retrofit downloads, in
                                // whole percents and only when the length is known.
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                    uploadedBytes+= len;
                                    if(lastTime>0)
                                    {
                                        long curTime = System.currentTimeMillis();
                                        if(curTime-lastTime>500 && fileLength>0) {
                                            float p = (float) (uploadedBytes * 100 / fileLength);
                                            listener.downProgress(p, objects);
                                            lastTime = 0;
                                        }
                                    }

                                    if(lastTime==0)
                                    {
                                        lastTime = System.currentTimeMillis();
                                    }
                                }
                                fos.flush();
                                fos.close();
                                is.close();

                                // A non-empty MD5 header triggers the check; a mismatch deletes
                                // the temp file and the empty-length test below reports
                                // downFailed.
                                if(fileMD5!=null&&!fileMD5.equals("")) {
                                    try {
                                        File tempDir=new File(BaseApplication.getAppContext().getFilesDir()+"/temp");
                                        if(!tempDir.exists())
                                        {
                                            tempDir.mkdirs();
                                        }
                                        String resultFileMD5 = getFileMD5(destFile);
                                        Log.i("lujingang", "MyRetrofitUtils resultFileMD5="+resultFileMD5+"fileMD5="+fileMD5);
                                        if (resultFileMD5 != null&&!resultFileMD5.equals("")&&!resultFileMD5.equals(fileMD5)) {
                                            destFile.delete();
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                if (destFile.length() > 0) {
                                    destFile.renameTo(file);
                                    // file.length() logged after the rename is the size of the
                                    // final file at desFilePath.
                                    Log.i("cg", "MyRetrofitUtils downSuccess dest.len=" + file.length());
                                    listener.downSuccess(objects);
                                }else{
                                    if (destFile.exists()) {
                                        destFile.delete();
                                    }
                                    listener.downFailed(objects);
                                }

                            } catch (Exception e1) {
                                // Cleanup on error: streams closed quietly, temp file deleted,
                                // failure reported with the objects.
                                FileUtils.closeQuietly(fos);
                                FileUtils.closeQuietly(is);
                                destFile.delete();
                                listener.downFailed(objects);
                                e1.printStackTrace();
                            }

                        }
                    }
                });
            } catch (Exception e) {
                listener.downFailed(objects);
                Logger.log("syncGlobalDownFileByGet","downFailed="+e.toString());
                e.printStackTrace();
            }
        } catch (Exception e) {
            Logger.log("syncGlobalDownFileByGet","downFailed="+e.toString());
            listener.downFailed(objects);
            e.printStackTrace();
        }
    }

    /**
     * Sends a multipart form whose "file" part is four zero bytes under the name desPath, with
     * segmentNum -1, the given file MD5 and the segment count. The reply text goes to
     * uploadSuccess and other outcomes to uploadFailed. The request goes straight to srcUrl
     * through OkHttp with default timeouts.
     */
    public void checkDocFileIsExit(String desPath,String SampleFileMD5,int segmentSum,final UploadListener listener) {
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().build();

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Placeholder payload: four zero bytes sent as the "file" part.
        byte[] content={0,0,0,0};
        RequestBody bytesRequestBody = RequestBody.create(MultipartBody.FORM, content,0,4);
        // Token, user id and client type are read from the static Constants fields at call time;
        // source "1" and resourceType "3" are fixed form values.
        builder.addFormDataPart("token", Constants.online_token);
        builder.addFormDataPart("userId", ""+Constants.shortNum);
        builder.addFormDataPart("source", "1");
        builder.addFormDataPart("deviceType", ""+Constants.clientType);
        builder.addFormDataPart("fileMD5", ""+SampleFileMD5);
        builder.addFormDataPart("resourceType", "3");
        builder.addFormDataPart("segmentMD5", "");
        builder.addFormDataPart("segmentNum", "-1");
        builder.addFormDataPart("segmentSumNum", ""+segmentSum);
        builder.addFormDataPart("file", desPath, bytesRequestBody);

        MultipartBody requestBody = builder.build();

        // The JSON object mirrors the form fields only for the log line below; it is not part of
        // the request.
        JSONObject data = new JSONObject();

        try {
            data.put("userId",Constants.shortNum);
            data.put("source",1);
            data.put("deviceType",Constants.clientType);
            data.put("fileMD5",""+SampleFileMD5);
            data.put("resourceType",3);
            data.put("segmentMD5",SampleFileMD5+"");
            data.put("segmentNum",-1);
            data.put("segmentSumNum",""+segmentSum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("lujingang","syncUploadFile srcUrl="+srcUrl+" data="+data.toString());
        // ProgressRequestBody reports after every write. Progress is bytes written times 100
        // divided by the total multipart length, in whole percents, so 8,192 of 16,384 bytes gives
        // 50.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long contentLength) {

                long progress = (totalBytes *100 / contentLength);
                Logger.log("formUploadDocFile","onProgress="+progress);
                if (listener != null) {
                    listener.uploadProgress((float) progress);
                }
            }
        });

        // The form is posted to srcUrl as given, without the base/path split used by the Retrofit
        // methods.
        Request.Builder multipartBuilder = new Request.Builder()
                .url(srcUrl).post(progressRequestBody);
        Request request = multipartBuilder.build();

        okhttp3.Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.log("lujingang", "syncUploadFile onResponse onFailure="+e.toString());
                if (listener != null) {
                    listener.uploadFailed();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if(response!=null) {
                    String message = response.message();
                    Logger.log("lujingang", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                    if (response.isSuccessful()) {
                        Logger.log("lujingang", "syncUploadFile onResponse message=" + message);
                        // 100 is reported before the reply body is read and passed to
                        // uploadSuccess.
                        listener.uploadProgress(100);
                        try {
                            String resData=response.body().string();
                            listener.uploadSuccess(resData);
                            Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData + "response");
                        } catch (IOException e) {
                            Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                            listener.uploadFailed();
                            e.printStackTrace();
                        }
                    } else {

                        // With OkHttp, body() of a non-2xx reply holds the error text, which is
                        // logged before uploadFailed.
                        if(response.body()!=null)
                        {

                            try {
                                Logger.log("lujingang", "syncUploadFile errorBody=" + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.uploadFailed();
                    }
                }
            }
        });
    }

    /**
     * Uploads the whole desFilePath as a single segment: segment 0 of 1, with the file MD5 also
     * sent as the segment MD5. Progress comes from ProgressRequestBody, and the reply text goes to
     * uploadSuccess.
     */
    public void formUploadDocFile(final UploadListener listener){
        File f = new File(desFilePath);
        String name=f.getName();

        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().build();

        // If FileUtils.getFileMD5 throws, fileMD5 stays null, and string concatenation puts the
        // text "null" into the form fields.
        String fileMD5=null;
        try {
            fileMD5=FileUtils.getFileMD5(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The file body is typed with MultipartBody.FORM, the multipart/form-data media type, and
        // its bytes are read from disk while the request is written.
        RequestBody bytesRequestBody = RequestBody.create(MultipartBody.FORM, f);
        builder.addFormDataPart("token", Constants.online_token);
        builder.addFormDataPart("userId", ""+Constants.shortNum);
        builder.addFormDataPart("source", "1");
        builder.addFormDataPart("deviceType", ""+Constants.clientType);
        builder.addFormDataPart("fileMD5", ""+fileMD5);
        builder.addFormDataPart("resourceType", "3");
        builder.addFormDataPart("segmentMD5", ""+fileMD5);
        builder.addFormDataPart("segmentNum", "0");
        builder.addFormDataPart("segmentSumNum", "1");
        builder.addFormDataPart("file", f.getName(), bytesRequestBody);

        MultipartBody requestBody = builder.build();

        JSONObject data = new JSONObject();

        try {
            data.put("userId",Constants.shortNum);
            data.put("source",1);
            data.put("deviceType",Constants.clientType);
            data.put("fileMD5",""+fileMD5);
            data.put("resourceType",3);
            data.put("segmentMD5",fileMD5+"");
            data.put("segmentNum",0);
            data.put("segmentSumNum",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("lujingang","syncUploadFile srcUrl="+srcUrl+" data="+data.toString());
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long contentLength) {

                long progress = (totalBytes *100 / contentLength);
                Logger.log("formUploadDocFile","onProgress="+progress);
                if (listener != null) {
                    listener.uploadProgress((float) progress);
                }
            }
        });

        Request.Builder multipartBuilder = new Request.Builder()
                .url(srcUrl).post(progressRequestBody);
        Request request = multipartBuilder.build();

        okhttp3.Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.log("lujingang", "syncUploadFile onResponse onFailure="+e.toString());
                if (listener != null) {
                    listener.uploadFailed();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if(response!=null) {
                    String message = response.message();
                    Logger.log("lujingang", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                    if (response.isSuccessful()) {
                        Logger.log("lujingang", "syncUploadFile onResponse message=" + message);
                        listener.uploadProgress(100);
                        try {
                            String resData=response.body().string();
                            listener.uploadSuccess(resData);
                            Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData + "response");
                        } catch (IOException e) {
                            Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                            listener.uploadFailed();
                            e.printStackTrace();
                        }
                    } else {

                        if(response.body()!=null)
                        {

                            try {
                                Logger.log("lujingang", "syncUploadFile errorBody=" + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.uploadFailed();
                    }
                }
            }
        });
    }

    /**
     * Sends a multipart report built from a Task2 plus any number of files to srcUrl, with source,
     * userId and token as request headers. Only the final outcome reaches the listener.
     */
    public void formUploadRiskReportFiles(Task2 item,List<File> files, final RiskUploadListener listener){

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        OkHttpClient mOkHttpClient = builder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // location JSON: "lat" from item.getSpeed(), "lon" from item.getProgress(), "floor" from
        // item.getMessage(). A JSONException here is printed, and the partly filled object is
        // still sent.
        JSONObject locationJson=new JSONObject();
        try {
            locationJson.put("lat",item.getSpeed());
            locationJson.put("lon",item.getProgress());
            locationJson.put("floor",item.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        multiBuilder.addFormDataPart("bizType", "SmartEoc");
        multiBuilder.addFormDataPart("moduleName", "riskIntelligence");
        // textInfo comes from item.getUrl(), and notificationId from item.getStartTime() turned
        // into text.
        multiBuilder.addFormDataPart("textInfo", item.getUrl());
        multiBuilder.addFormDataPart("notificationId", ""+item.getStartTime());
        multiBuilder.addFormDataPart("location", locationJson.toString());

        // Each existing file becomes one more part, all named "file" and typed
        // application/octet-stream. Missing files are skipped without notice, and an empty list
        // sends only the text fields.
        for(int i=0;i<files.size();i++)
        {
            File file=files.get(i);
            if(file.exists())
            {
                MediaType contentType = MediaType.parse("application/octet-stream");
                RequestBody fileBody = RequestBody.create(contentType, file);
                multiBuilder.addFormDataPart("file", file.getName(), fileBody);
            }
        }

        MultipartBody requestBody = multiBuilder.build();

        JSONObject data = new JSONObject();

        try {
            data.put("userId",Constants.shortNum);
            data.put("source",Constants.clientType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log("lujingang","syncUploadFile srcUrl="+srcUrl+" data="+data.toString());

        // Progress is only logged here; this method makes no progress calls on the listener.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long contentLength) {
                long progress = (totalBytes * 100 / contentLength);
                Logger.log("formUploadDocFile", "onProgress=" + progress);
            }
        });

        // This request carries source, userId and token as headers, whereas the document uploads
        // put the token in a form field.
        Request.Builder multipartBuilder = new Request.Builder()
                .url(srcUrl).post(progressRequestBody)
                .addHeader("source", ""+ Constants.clientType)
                .addHeader("userId", ""+Constants.shortNum)
                .addHeader("token", ""+Constants.online_token);
        Request request = multipartBuilder.build();

        okhttp3.Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.log("lujingang", "syncUploadFile onResponse onFailure="+e.toString());
                if (listener != null) {
                    listener.uploadFailed();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if(response!=null) {
                    String message = response.message();
                    Logger.log("lujingang", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                    // On 2xx the body text goes to uploadSuccess; no 100 progress is sent first.
                    if (response.isSuccessful()) {
                        Logger.log("lujingang", "syncUploadFile onResponse message=" + message);
                        try {
                            String resData=response.body().string();
                            listener.uploadSuccess(resData);
                            Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData );
                        } catch (IOException e) {
                            Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                            listener.uploadFailed();
                            e.printStackTrace();
                        }
                    } else {

                        if(response.body()!=null)
                        {

                            try {
                                Logger.log("lujingang", "syncUploadFile errorBody=" + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.uploadFailed();
                    }
                }
            }
        });
    }

    /**
     * Blocking request that returns the MD5 response header of a POST to srcUrl without reading
     * the body. It returns "" for an empty URL or a failed request, and null when the server omits
     * the header. Because execute() blocks, Android does not allow it on the main thread.
     */
    public String getFileMD5(){
        String fileMD5="";
        String baseUrl = "";
        String path = "";
        if ((srcUrl == null) || (srcUrl.equals(""))) {
            return fileMD5;
        }

        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.lastIndexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.lastIndexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("cg", "getFileMD5 baseUrl=" + baseUrl + "path=" + path);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();

        Call<ResponseBody> call;
        // With a query, the parsed pairs are re-sent through @QueryMap on a POST to the path;
        // without one, a POST with an empty body goes to the path.
        if (queryMap.size() > 0) {
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.getResJson(path, queryMap);
        } else {
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.getResJson(path);
        }
        try {
            // An exception from execute leaves fileMD5 at its initial "", which is what the caller
            // receives.
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                try {

                    int resCode = 0;
                    resCode = response.code();
                    Logger.log("lu", "MyRetrofitUtils getFileMD5 resCode=" + resCode);
                    if (response.errorBody() != null) {
                        Logger.log("lu", "MyRetrofitUtils getFileMD5 error=" + response.errorBody().string());
                    }

                    fileMD5 = response.headers().get("CGMD5");
                    // Only the header is needed, so the call is cancelled instead of reading the
                    // streamed body.
                    call.cancel();
                    Logger.log("lu", "MyRetrofitUtils getFileMD5 fileMD5=" + fileMD5 + "resCode=" + resCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    fileMD5 = "";
                }
            }
        } catch (Exception e) {
            Logger.log("cg", "MyRetrofitUtils getFileMD5 error=" + e.toString());
            e.printStackTrace();
        }
        return fileMD5;
    }

    /**
     * Asynchronous POST of postJson as UTF-8 JSON to srcUrl's relative URL; the reply text goes to
     * sendSuccess, and other outcomes to sendFailed.
     */
    public void postData(final PostDataListener listener){
        if((srcUrl==null)||(srcUrl.equals("")))
        {
            listener.sendFailed();
            return;
        }
        String baseUrl = "";
        String path = "";
        // First-slash split for both schemes, as in asyncDownFile.
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils postDisasterData baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl + "queryMap="+queryMap.size()+" postJson="+postJson);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();

        // postJson is sent even when empty; the relative URL keeps any query string.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
        String url = srcUrl.substring(baseUrl.length());
        Logger.log("cg", "MyRetrofitUtils url=" + url);
        MyPostData downloadFileForPost = retrofit.create(MyPostData.class);
        Call<ResponseBody> call = downloadFileForPost.postData(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit passes a Response here; the message is its HTTP reason phrase.
                String message = response.message();
                Logger.log("lujingang", "postDisasterData onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("lujingang", "postDisasterData onResponse message=" + message);
                    try {
                        String resData = response.body().string();
                        listener.sendSuccess(resData);
                        Logger.log("lujingang", "postDisasterData onResponse resData=" + resData + "response");
                    } catch (IOException e) {
                        Logger.log("lujingang", "postDisasterData onResponse error=" + e.toString());
                        listener.sendFailed();
                        e.printStackTrace();
                    }
                } else {

                    // The error body is logged before sendFailed, and the caller never sees it.
                    if (response.errorBody() != null) {
                        try {
                            Logger.log("lujingang", "postDisasterData errorBody=" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    listener.sendFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.sendFailed();
            }
        });
    }

    /**
     * Same as postData, except the body is labelled application/x-www-form-urlencoded. postJson
     * must therefore already be form text such as "a=1&b=2", and a non-2xx reply is reported
     * without logging its body.
     */
    public void postDisasterData(final PostDataListener listener){
        if((srcUrl==null)||(srcUrl.equals("")))
        {
            listener.sendFailed();
            return;
        }
        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if(path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if(srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils postDisasterData baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl + "queryMap="+queryMap.size());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();

        // The text is sent byte for byte; nothing here encodes it as form data.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postJson);
        String url = srcUrl.substring(baseUrl.length());
        Logger.log("cg", "MyRetrofitUtils url=" + url);
        MyPostData downloadFileForPost = retrofit.create(MyPostData.class);
        Call<ResponseBody> call = downloadFileForPost.postData(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String message = response.message();
                Logger.log("lujingang", "postDisasterData onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("lujingang", "postDisasterData onResponse message=" + message);
                    try {
                        String resData = response.body().string();
                        listener.sendSuccess(resData);
                        Logger.log("lujingang", "postDisasterData onResponse resData=" + resData + "response");
                    } catch (IOException e) {
                        Logger.log("lujingang", "postDisasterData onResponse error=" + e.toString());
                        listener.sendFailed();
                        e.printStackTrace();
                    }
                } else {

                    listener.sendFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.sendFailed();
            }
        });
    }

    public void setDesFilePath(String desFilePath) {
        this.desFilePath = desFilePath;
    }

    public void setNeedAESEncrypt(boolean needAESEncrypt) {
        isNeedAESEncrypt = needAESEncrypt;
    }

    public void setNeedAddEncryptHeader(boolean needAddEncryptHeader) {
        isNeedAddEncryptHeader = needAddEncryptHeader;
    }

    public void setPostJson(String postJson) {
        this.postJson = postJson;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public void setUploadContentType(String uploadContentType) {
        this.uploadContentType = uploadContentType;
    }

    public interface UpLoadFile {

        @POST
        Call<ResponseBody> upload(@Url String url, @Body RequestBody requestBody);

        @Multipart
        @POST("{path}")
        Call<ResponseBody> upload(@Path("path") String path, @Part MultipartBody.Part part);
    }

    /**
     * Retrofit interface for posts; postData sends any body to a URL given per call and returns
     * the raw reply.
     */
    public interface MyPostData {

        @POST
        Call<ResponseBody> postData(@Url String url, @Body RequestBody requestBody);

        @POST("{path}")
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody);

        @POST("{path}")
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody, @QueryMap Map<String,String> queryMap);

    }

    public interface DownloadFileForPost {
        @POST
        @Streaming
        Call<ResponseBody> download(@Url String url);

        @POST
        @Streaming
        Call<ResponseBody> download(@Url String url, @Body RequestBody requestBody);

        @GET
        @Streaming
        Call<ResponseBody> downloadFileDynamicRepos(@Url String srcUrl);

        @GET
        @Streaming
        Call<ResponseBody> downloadByGetMethod(@Url String srcUrl);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path, @Body RequestBody requestBody, @QueryMap Map<String,String> queryMap);

        @POST("{path}")
        @Streaming
        Call<ResponseBody> getResJson(@Path("path") String path, @QueryMap Map<String,String> queryMap);

    }

    /**
     * Request body wrapper that counts bytes as OkHttp writes the wrapped body and passes
     * throttled, whole-percent progress to a RetrofitCallback's onLoading. Content type and length
     * come from the wrapped body unchanged.
     */
    public final class FileRequestBody<T> extends RequestBody {

        private RequestBody requestBody;
        /**
         * Holds the buffered wrapper created by the latest writeTo call.
         */
        private BufferedSink bufferedSink;
        private RetrofitCallback<T> callback;
        boolean isSecond = false;

        public FileRequestBody(RequestBody requestBody, RetrofitCallback<T> callback) {
            this.requestBody = requestBody;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return requestBody.contentLength();
        }

        /**
         * Each writeTo builds a new counting sink, so the counters restart if OkHttp writes the
         * body again. The final flush pushes buffered bytes to the real sink before returning.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Logger.log("cg","syncUploadFile writeTo");
            bufferedSink = Okio.buffer(sink(sink));
            requestBody.writeTo(bufferedSink);
            bufferedSink.flush();
        }

        private Sink sink(Sink sink) {
            Logger.log("cg","syncUploadFile sink");
            return new ForwardingSink(sink) {
                //当前写入字节数
                long bytesWritten = 0L;
                //总字节长度，避免多次调用contentLength()方法
                long contentLength = 0L;
                // 上次回调进度的时间
                private long lastRefreshUiTime;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are forwarded before they are counted. contentLength() here resolves
                    // to FileRequestBody's method, since ForwardingSink has none, and the value is
                    // cached in the anonymous sink's field of the same name.
                    super.write(source, byteCount);
                    if (contentLength == 0) {
                        contentLength = contentLength();
                    }
                    Logger.log("cg","syncUploadFile bytesWritten="+(bytesWritten + byteCount)+" contentLength="+contentLength);
                    bytesWritten += byteCount;
                    // Same 500 ms throttle as the download loops: the first write only starts the
                    // clock. bytesWritten * 100 / contentLength is long division, so 300,000 of
                    // 1,000,000 bytes gives 30.0. A last interval shorter than 500 ms is not
                    // reported, and the upload methods send 100 themselves on success.
                    if (lastRefreshUiTime > 0) {
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastRefreshUiTime > 500) {
                            float progress = bytesWritten * 100 / contentLength;
                            callback.onLoading(progress);
                            lastRefreshUiTime = 0;
                        }
                    }
                    if (lastRefreshUiTime == 0) {
                        lastRefreshUiTime = System.currentTimeMillis();
                    }
                }
            };
        }
    }

    public interface ProgressListener {
        //已经上传的字节数，总共上传的字节数
        void onProgress(long totalBytes, long contentLength);
    }

    /**
     * Same counting wrapper as FileRequestBody but unthrottled: it calls the ProgressListener
     * after every write with raw byte counts and leaves any percentage to the listener.
     */
    public class ProgressRequestBody extends RequestBody {
        private RequestBody requestBody;
        private ProgressListener progressListener;

        public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
            this.requestBody = requestBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return requestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return requestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            //包装完成的BufferedSink
            BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
                //当前写入字节数
                private long bytesWritten = 0L;
                //总字节长度，避免多次调用contentLength()方法
                private long contentLength = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    if (contentLength == 0) {
                        // ProgressRequestBody.this names the outer body explicitly, since the
                        // anonymous sink has a field with the same name.
                        contentLength = ProgressRequestBody.this.contentLength();
                    }
                    bytesWritten += byteCount;
                    // The listener runs on the thread writing the request, once per chunk, so its
                    // work adds to the time the upload takes.
                    progressListener.onProgress(bytesWritten, contentLength);
                }
            });
            requestBody.writeTo(bufferedSink);
            bufferedSink.flush();
        }
    }

    /**
     * Base for the upload progress targets. A 2xx response goes to onSuccess, and any other
     * becomes onFailure with a Throwable carrying the HTTP reason phrase. Subclasses supply
     * onLoading, onSuccess and onFailure.
     */
    public abstract class RetrofitCallback<T> implements Callback<T> {

        // 定义一个抽象的进度上传方法，传入进度值，供子类实现
        public abstract void onLoading(float progress);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (response.isSuccessful()) {
                onSuccess(call, response);
            } else {
                onFailure(call, new Throwable(response.message()));
            }
        }

        public abstract void onSuccess(Call<T> call, Response<T> response);
    }

    /**
     * Fluent builder: each setter stores one value and returns this, and create() copies the
     * stored values into a new MyRetrofitUtils through its setters.
     */
    public static class Builder {
        private String srcUrl = "";
        private String desFilePath = "";
        private DownloadListener listener;
        private boolean isNeedAddEncryptHeader=false;
        private boolean isNeedAESEncrypt=false;
        private boolean isNeedDecrypt=false;
        private String postJson="";
        private long downingId=0;
        private String uploadContentType="";

        public Builder setDesFilePath(String desFilePath) {
            this.desFilePath = desFilePath;
            return this;
        }

        public Builder setSrcUrl(String srcUrl) {
            this.srcUrl = srcUrl;
            return this;
        }

        public Builder setDownloadListener(DownloadListener listener){
            this.listener = listener;
            return this;
        }

        public Builder setNeedAddEncryptHeader(boolean needAddEncryptHeader) {
            isNeedAddEncryptHeader = needAddEncryptHeader;
            return this;
        }

        public Builder setNeedAESEncrypt(boolean needAESEncrypt) {
            isNeedAESEncrypt = needAESEncrypt;
            return this;
        }

        public Builder setNeedDecrypt(boolean needDecrypt) {
            isNeedDecrypt = needDecrypt;
            return this;
        }

        public Builder setPostJson(String postJson) {
            this.postJson = postJson;
            return this;
        }

        public Builder setUploadContentType(String uploadContentType) {
            this.uploadContentType = uploadContentType;
            return this;
        }

        /**
         * Values left unset keep the builder defaults: empty strings and false flags.
         */
        public MyRetrofitUtils create() {
            MyRetrofitUtils okHttpUtils = new MyRetrofitUtils();
            okHttpUtils.setDesFilePath(desFilePath);
            okHttpUtils.setSrcUrl(srcUrl);
            okHttpUtils.setNeedAESEncrypt(isNeedAESEncrypt);
            okHttpUtils.setNeedAddEncryptHeader(isNeedAddEncryptHeader);
            okHttpUtils.setPostJson(postJson);
            okHttpUtils.setUploadContentType(uploadContentType);
            okHttpUtils.setNeedDecrypt(isNeedDecrypt);
            return okHttpUtils;
        }
    }

    /**
     * Hashes a file with MD5 in 1 KB reads and returns 32 lowercase hex characters. It returns
     * null when the path is not a regular file, such as a directory or a missing path.
     */
    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        if(!file.isFile()){
            return null;
        }
        MessageDigest digest=null;
        FileInputStream in=null;
        byte buffer[]=new byte[1024];
        int len;
        // getInstance throws NoSuchAlgorithmException if MD5 is unavailable; that exception and
        // I/O errors propagate to the caller.
        digest=MessageDigest.getInstance("MD5");
        in=new FileInputStream(file);
        while((len=in.read(buffer,0,1024))!=-1){
            digest.update(buffer, 0, len);
        }
        in.close();
        // digest() yields 16 bytes, which bytesToHexString turns into 32 characters.
        return bytesToHexString(digest.digest());
    }

    public void setNeedDecrypt(boolean needDecrypt) {
        isNeedDecrypt = needDecrypt;
    }

    /**
     * Blocking GET of srcUrl with source and userId headers. The reply is streamed into a hidden
     * temp file, checked against the MD5 header and renamed to desFilePath, and every outcome is
     * reported through the listener. Android does not allow the blocking execute() on the main
     * thread.
     */
    public void syncDownAlertFileByGet(DownloadListener listener){
        try {
            OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().build();
            Logger.log("syncDownAlertFileByGet","srcUrl="+srcUrl+" clientType="+Constants.clientType+" shortNum="+Constants.shortNum);
            Request request=new Request.Builder()
                    .url(srcUrl).addHeader("source", ""+ Constants.clientType)
                    .addHeader("userId",""+Constants.shortNum).build();
            try {
                listener.downProgress(0);
                // downProgress(0) has already been sent; execute() now blocks until headers arrive
                // or the call fails.
                okhttp3.Response response = mOkHttpClient.newCall(request).execute();
                if(response!=null) {
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.downFailed();
                        return;
                    }
                    File file = new File(desFilePath);
                    // A bare file name has no parent. The NullPointerException that follows
                    // reaches the outer catch and becomes downFailed.
                    File desPath = new File(file.getParentFile().getAbsolutePath());
                    if (!desPath.exists()) {
                        desPath.mkdirs();
                    }
                    File destFile = new File(file.getParentFile().getAbsolutePath()+"/.temp_"+System.currentTimeMillis());
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        int resCode = 0;
                        long fileLength = 0;
                        resCode = response.code();
                        Log.i("lu","MyRetrofitUtils resCode=" + resCode);
                        try {
                            fileLength = response.body().contentLength();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Header lookup happens before the body is read; a missing header skips
                        // verification.
                        String fileMD5 = response.headers().get("CGMD5");
                        Log.i("lu","MyRetrofitUtils fileMD5=" + fileMD5 +" fileLength="+fileLength+"resCode="+resCode);
                        is = response.body().byteStream();
                        fos = new FileOutputStream(destFile);
                        byte[] buf = new byte[2048];
                        int len = 0;
                        long lastTime = 0;
                        long uploadedBytes=0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            uploadedBytes+= len;
                            if(lastTime>0)
                            {
                                long curTime = System.currentTimeMillis();
                                if(curTime-lastTime>500 && fileLength>0) {
                                    float p = (float) (uploadedBytes * 100 / fileLength);
                                    listener.downProgress(p);
                                    lastTime = 0;
                                }
                            }

                            if(lastTime==0)
                            {
                                lastTime = System.currentTimeMillis();
                            }
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        if(fileMD5!=null&&!fileMD5.equals("")) {
                            try {
                                File tempDir=new File(BaseApplication.getAppContext().getFilesDir()+"/temp");
                                if(!tempDir.exists())
                                {
                                    tempDir.mkdirs();
                                }
                                String resultFileMD5 = getFileMD5(destFile);
                                Log.i("lujingang", "MyRetrofitUtils resultFileMD5="+resultFileMD5+"fileMD5="+fileMD5);
                                if (resultFileMD5 != null&&!resultFileMD5.equals("")&&!resultFileMD5.equals(fileMD5)) {
                                    destFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Rename happens only for a non-empty temp file; an empty or rejected file
                        // is removed and reported as failure.
                        if (destFile.length() > 0) {
                            destFile.renameTo(file);
                            Log.i("cg", "MyRetrofitUtils downSuccess dest.len=" + file.length());
                            listener.downSuccess();
                        }else{
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            listener.downFailed();
                        }

                    } catch (Exception e) {
                        FileUtils.closeQuietly(fos);
                        FileUtils.closeQuietly(is);
                        destFile.delete();
                        listener.downFailed();
                        e.printStackTrace();
                    }

                }

            } catch (IOException e) {
                listener.downFailed();
                e.printStackTrace();
            }
        } catch (Exception e) {
            listener.downFailed();
            e.printStackTrace();
        }
    }

    /**
     * Blocking POST download, with a JSON body when postJson is set, split at the last '/' like
     * getFileMD5. The temp file is verified against the MD5 header, then either renamed or handed
     * to FileCrypto.encryptFileReplacing. Android does not allow the blocking execute() on the
     * main thread.
     */
    public void syncDownAlertSoundFile(final DownloadListener listener) {

        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.downFailed();
            return;
        }

        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.lastIndexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.lastIndexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("cg", "MyRetrofitUtils baseUrl=" + baseUrl + "path=" + path);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();
        Call<ResponseBody> call;
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url, requestBody);
        } else {
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url);
        }

        try {
            // Progress 0 is sent before the blocking call, so the listener hears from this thread
            // before any network wait.
            listener.downProgress(0);
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                File file = new File(desFilePath);
                File desPath = new File(file.getParentFile().getAbsolutePath());
                if (!desPath.exists()) {
                    desPath.mkdirs();
                }
                File destFile = new File(file.getParentFile().getAbsolutePath() + "/.temp_" + System.currentTimeMillis());
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    int resCode = 0;
                    long fileLength = 0;
                    resCode = response.code();
                    Logger.log("lu", "MyRetrofitUtils syncDownAlertSoundFile resCode=" + resCode);
                    // A non-2xx reply has its error body logged; the null body() then makes
                    // byteStream() throw, and the catch reports downFailed.
                    if(response.errorBody()!=null) {
                        Logger.log("lu", "MyRetrofitUtils  syncDownAlertSoundFile error=" + response.errorBody().string());
                    }

                    try {
                        fileLength = response.body().contentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String fileMD5 = response.headers().get("CGMD5");
                    Logger.log("lu", "MyRetrofitUtils syncDownAlertSoundFile fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
                    is = response.body().byteStream();
                    fos = new FileOutputStream(destFile);
                    byte[] buf = new byte[2048];
                    int len = 0;
                    long lastTime = 0;
                    long uploadedBytes = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        uploadedBytes += len;
                        if (lastTime > 0) {
                            long curTime = System.currentTimeMillis();
                            if (curTime - lastTime > 500 && fileLength > 0) {
                                float p = (float) (uploadedBytes * 100 / fileLength);
                                listener.downProgress(p);
                                lastTime = 0;
                            }
                        }

                        if (lastTime == 0) {
                            lastTime = System.currentTimeMillis();
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    if (fileMD5 != null && !fileMD5.equals("")) {
                        try {
                            File tempDir = new File(Constants.getSDPath() + "/JalsaTec/temp");
                            if (!tempDir.exists()) {
                                tempDir.mkdirs();
                            }
                            // Here the hash comes from FileUtils.getFileMD5 rather than this
                            // class's static method, and a mismatch deletes the temp file.
                            String resultFileMD5 = FileUtils.getFileMD5(destFile);
                            Logger.log("lujingang", "MyRetrofitUtils syncDownAlertSoundFile resultFileMD5=" + resultFileMD5 + "fileMD5=" + fileMD5);
                            if (resultFileMD5 != null && !resultFileMD5.equals("") && !resultFileMD5.equals(fileMD5)) {
                                destFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (destFile.length() > 0) {
                        // With isNeedAESEncrypt the temp file and target go to
                        // FileCrypto.encryptFileReplacing instead of a plain rename; downSuccess
                        // follows either way.
                        if (isNeedAESEncrypt) {
                            FileCrypto.encryptFileReplacing(destFile, file);
                        } else {
                            destFile.renameTo(file);
                        }
                        Logger.log("cg", "MyRetrofitUtils syncDownAlertSoundFile downSuccess dest.len=" + file.length());
                        listener.downSuccess();
                    }else{
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        listener.downFailed();
                    }

                } catch (Exception e) {
                    FileUtils.closeQuietly(fos);
                    FileUtils.closeQuietly(is);
                    destFile.delete();
                    listener.downFailed();
                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            listener.downFailed();
            e.printStackTrace();
        }
    }

    /**
     * Adapter: wraps the plain listener in an ObjectDownloadListener and calls the generic
     * syncDownFile with no context objects, dropping the empty objects on the way back.
     */
    public void syncDownFile(final DownloadListener listener) {
        syncDownFile(new ObjectDownloadListener() {
            public <T> void downProgress(float progress, T... objects) { listener.downProgress(progress); }
            public <T> void downSuccess(T... objects) { listener.downSuccess(); }
            public <T> void downFailed(T... objects) { listener.downFailed(); }
        });
    }

    /**
     * Blocking POST download, with a JSON body if postJson is set and an empty body otherwise. It
     * streams into a temp file, checks the MD5 header, then renames or encrypts into desFilePath,
     * reporting progress and the result with the caller's objects.
     */
    public <T> void syncDownFile(ObjectDownloadListener listener,T ...objects){
        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.downFailed(objects);
            return;
        }

        String baseUrl = "";
        String path = "";
        // Both schemes split at the first '/' after the host here; the no-path branch strips the
        // query from the field.
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("offlineMsgRes", "baseUrl=" + baseUrl + "path=" + path);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();
        Call<ResponseBody> call;
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url, requestBody);
        } else {
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url);
        }

        try {
            // execute() runs on the calling thread. An IOException from it, such as a timeout or
            // no network, ends in downFailed with the objects.
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                File file = new File(desFilePath);
                File desPath = new File(file.getParentFile().getAbsolutePath());
                if (!desPath.exists()) {
                    desPath.mkdirs();
                }
                File destFile = new File(file.getParentFile().getAbsolutePath() + "/.temp_" + System.currentTimeMillis());
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    int resCode = 0;
                    long fileLength = 0;
                    resCode = response.code();
                    Logger.log("lu", "MyRetrofitUtils resCode=" + resCode);
                    if(response.errorBody()!=null) {
                        Logger.log("lu", "MyRetrofitUtils error=" + response.errorBody().string());
                    }

                    try {
                        fileLength = response.body().contentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String fileMD5 = response.headers().get("CGMD5");
                    Logger.log("lu", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
                    is = response.body().byteStream();
                    fos = new FileOutputStream(destFile);
                    byte[] buf = new byte[2048];
                    int len = 0;
                    long lastTime = 0;
                    long uploadedBytes = 0;
                    // Progress is reported at most about every 500 ms and only with a known
                    // length, in whole percents.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        uploadedBytes += len;
                        if (lastTime > 0) {
                            long curTime = System.currentTimeMillis();
                            if (curTime - lastTime > 500 && fileLength > 0) {
                                float p = (float) (uploadedBytes * 100 / fileLength);
                                listener.downProgress(p,objects);
                                lastTime = 0;
                            }
                        }

                        if (lastTime == 0) {
                            lastTime = System.currentTimeMillis();
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    if (fileMD5 != null && !fileMD5.equals("")) {
                        try {
                            File tempDir = new File(Constants.getSDPath() + "/JalsaTec/temp");
                            if (!tempDir.exists()) {
                                tempDir.mkdirs();
                            }
                            String resultFileMD5 = FileUtils.getFileMD5(destFile);
                            Logger.log("lujingang", "MyRetrofitUtils resultFileMD5=" + resultFileMD5 + "fileMD5=" + fileMD5);
                            if (resultFileMD5 != null && !resultFileMD5.equals("") && !resultFileMD5.equals(fileMD5)) {
                                destFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A non-empty file is renamed, or encrypted when isNeedAESEncrypt is set;
                    // downSuccess carries the objects back.
                    if (destFile.length() > 0) {
                        if (isNeedAESEncrypt) {
                            FileCrypto.encryptFileReplacing(destFile, file);
                        } else {
                            destFile.renameTo(file);
                        }
                        listener.downSuccess(objects);
                    }else{
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        listener.downFailed(objects);
                    }

                } catch (Exception e) {
                    FileUtils.closeQuietly(fos);
                    FileUtils.closeQuietly(is);
                    destFile.delete();
                    listener.downFailed(objects);
                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            listener.downFailed(objects);
            e.printStackTrace();
        }
    }

    /**
     * Blocking GET of the absolute srcUrl through Retrofit. Otherwise it follows the same
     * temp-file, MD5 and rename steps as asyncDownFileByGet, without an encryption option.
     */
    public void syncDownFileByGet(DownloadListener listener) {

        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.downFailed();
            return;
        }

        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Log.i("cg", "MyRetrofitUtils baseUrl=" + baseUrl + "path=" + path);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();
        // downloadFileDynamicRepos gets the whole srcUrl, so the computed path is only logged.
        Call<ResponseBody> call = retrofit.create(DownloadFileForPost.class).downloadFileDynamicRepos(srcUrl);

        try {
            // Progress 0 is reported before the blocking execute().
            listener.downProgress(0);
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                File file = new File(desFilePath);
                File desPath = new File(file.getParentFile().getAbsolutePath());
                if (!desPath.exists()) {
                    desPath.mkdirs();
                }
                File destFile = new File(file.getParentFile().getAbsolutePath() + "/.temp_" + System.currentTimeMillis());
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    int resCode = 0;
                    long fileLength = 0;
                    resCode = response.code();
                    Log.i("lu", "MyRetrofitUtils resCode=" + resCode);
                    if(response.errorBody()!=null) {
                        Log.i("lu", "MyRetrofitUtils error=" + response.errorBody().string());
                    }

                    try {
                        fileLength = response.body().contentLength();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String fileMD5 = response.headers().get("CGMD5");
                    Log.i("lu", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
                    is = response.body().byteStream();
                    fos = new FileOutputStream(destFile);
                    byte[] buf = new byte[2048];
                    int len = 0;
                    long lastTime = 0;
                    long uploadedBytes = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        uploadedBytes += len;
                        if (lastTime > 0) {
                            long curTime = System.currentTimeMillis();
                            if (curTime - lastTime > 500 && fileLength > 0) {
                                float p = (float) (uploadedBytes * 100 / fileLength);
                                listener.downProgress(p);
                                lastTime = 0;
                            }
                        }

                        if (lastTime == 0) {
                            lastTime = System.currentTimeMillis();
                        }
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    if (fileMD5 != null && !fileMD5.equals("")) {
                        try {
                            // The hash comes from this class's static getFileMD5, which returns
                            // lowercase hex.
                            File tempDir = new File(BaseApplication.getAppContext().getFilesDir() + "/temp");
                            if (!tempDir.exists()) {
                                tempDir.mkdirs();
                            }
                            String resultFileMD5 = getFileMD5(destFile);
                            Log.i("lujingang", "MyRetrofitUtils resultFileMD5=" + resultFileMD5 + "fileMD5=" + fileMD5);
                            if (resultFileMD5 != null && !resultFileMD5.equals("") && !resultFileMD5.equals(fileMD5)) {
                                destFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (destFile.length() > 0) {
                        destFile.renameTo(file);
                        Log.i("cg", "MyRetrofitUtils downSuccess dest.len=" + file.length());
                        listener.downSuccess();
                    }else{
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        listener.downFailed();
                    }

                } catch (Exception e) {
                    FileUtils.closeQuietly(fos);
                    FileUtils.closeQuietly(is);
                    destFile.delete();
                    listener.downFailed();
                    e.printStackTrace();
                }

            }

        } catch (IOException e) {
            listener.downFailed();
            e.printStackTrace();
        }
    }

    /**
     * Blocking counterpart of asyncGlobalDownFileByGet: a plain OkHttp GET of srcUrl with default
     * client settings and no extra headers. A non-2xx reply is closed and failed before any file
     * is created.
     */
    public <T> void syncGlobalDownFileByGet(ObjectDownloadListener listener, T ...objects){
        try {
            OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().build();
            Logger.log("syncGlobalDownFileByGet","srcUrl="+srcUrl+" clientType="+Constants.clientType+" shortNum="+Constants.shortNum);
            Request request=new Request.Builder()
                    .url(srcUrl).build();
            try {
                listener.downProgress(0,objects);
                // execute() blocks the calling thread; IOException from it becomes downFailed.
                okhttp3.Response response = mOkHttpClient.newCall(request).execute();
                if(response!=null) {
                    if (!response.isSuccessful()) {
                        response.close();
                        listener.downFailed(objects);
                        return;
                    }
                    File file = new File(desFilePath);
                    File desPath = new File(file.getParentFile().getAbsolutePath());
                    if (!desPath.exists()) {
                        desPath.mkdirs();
                    }
                    File destFile = new File(file.getParentFile().getAbsolutePath()+"/.temp_"+System.currentTimeMillis());
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        int resCode = 0;
                        long fileLength = 0;
                        resCode = response.code();
                        Log.i("lu","MyRetrofitUtils resCode=" + resCode);
                        try {
                            fileLength = response.body().contentLength();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String fileMD5 = response.headers().get("CGMD5");
                        Log.i("lu","MyRetrofitUtils fileMD5=" + fileMD5 +" fileLength="+fileLength+"resCode="+resCode);
                        is = response.body().byteStream();
                        fos = new FileOutputStream(destFile);
                        byte[] buf = new byte[2048];
                        int len = 0;
                        long lastTime = 0;
                        long uploadedBytes=0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            uploadedBytes+= len;
                            if(lastTime>0)
                            {
                                long curTime = System.currentTimeMillis();
                                if(curTime-lastTime>500 && fileLength>0) {
                                    float p = (float) (uploadedBytes * 100 / fileLength);
                                    listener.downProgress(p,objects);
                                    lastTime = 0;
                                }
                            }

                            if(lastTime==0)
                            {
                                lastTime = System.currentTimeMillis();
                            }
                        }
                        fos.flush();
                        fos.close();
                        is.close();

                        if(fileMD5!=null&&!fileMD5.equals("")) {
                            try {
                                File tempDir=new File(BaseApplication.getAppContext().getFilesDir()+"/temp");
                                if(!tempDir.exists())
                                {
                                    tempDir.mkdirs();
                                }
                                String resultFileMD5 = getFileMD5(destFile);
                                Log.i("lujingang", "MyRetrofitUtils resultFileMD5="+resultFileMD5+"fileMD5="+fileMD5);
                                if (resultFileMD5 != null&&!resultFileMD5.equals("")&&!resultFileMD5.equals(fileMD5)) {
                                    destFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The rename happens only for a non-empty temp file; the final size is
                        // logged before downSuccess.
                        if (destFile.length() > 0) {
                            destFile.renameTo(file);
                            Log.i("cg", "MyRetrofitUtils downSuccess dest.len=" + file.length());
                            listener.downSuccess(objects);
                        }else{
                            if (destFile.exists()) {
                                destFile.delete();
                            }
                            listener.downFailed(objects);
                        }

                    } catch (Exception e) {
                        FileUtils.closeQuietly(fos);
                        FileUtils.closeQuietly(is);
                        destFile.delete();
                        listener.downFailed(objects);
                        e.printStackTrace();
                    }

                }

            } catch (IOException e) {
                listener.downFailed(objects);
                e.printStackTrace();
            }
        } catch (Exception e) {
            listener.downFailed(objects);
            e.printStackTrace();
        }
    }

    /**
     * Blocking JSON POST of postJson to srcUrl's relative URL. Nothing is returned; the reply text
     * goes to sendSuccess, and every failure to sendFailed.
     */
    public void syncPostData(final PostDataListener listener) {
        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.sendFailed();
            return;
        }

        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils postDisasterData baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl + "queryMap=" + queryMap.size() + " postJson=" + postJson);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();

        // The body is postJson as UTF-8 JSON, sent even when empty.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
        String url = srcUrl.substring(baseUrl.length());
        Logger.log("cg", "MyRetrofitUtils url=" + url);
        MyPostData downloadFileForPost = retrofit.create(MyPostData.class);
        Call<ResponseBody> call = downloadFileForPost.postData(url, requestBody);

        try {
            // Any exception from execute, including runtime ones, ends in sendFailed.
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                String message = response.message();
                Logger.log("lujingang", "postDisasterData onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("lujingang", "postDisasterData onResponse message=" + message);
                    try {
                        String resData = response.body().string();
                        listener.sendSuccess(resData);
                        Logger.log("lujingang", "postDisasterData onResponse resData=" + resData + "response");
                    } catch (IOException e) {
                        Logger.log("lujingang", "postDisasterData onResponse error=" + e.toString());
                        listener.sendFailed();
                        e.printStackTrace();
                    }
                } else {

                    if (response.errorBody() != null) {
                        try {
                            Logger.log("lujingang", "postDisasterData errorBody=" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    listener.sendFailed();
                }
            }
        } catch (Exception e) {
            listener.sendFailed();
            e.printStackTrace();
        }
    }

    /**
     * Blocking upload of desFilePath, optionally decrypted first. It returns the reply text, or ""
     * when the URL is empty, decryption fails or the request fails. It deletes the decrypted copy
     * before returning.
     */
    public String syncUploadDocFile(final UploadListener listener) {

        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.uploadFailed();
            return "";
        }

        String baseUrl = "";
        String path = "";
        String resData="";
        // First slash for https, last slash for http, as in aSyncUploadFile.
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        File f = new File(desFilePath);
        String name = f.getName();
        // newf records the decrypted copy so it can be removed both when decryption fails and
        // after the request.
        File newf=null;
        if(isNeedDecrypt) {
            try {
                File fpath = new File(Constants.getSDPath() + "/JalsaTec/temp");

                if(!fpath.exists())
                    fpath.mkdirs();

                newf = new File(Constants.getSDPath() + "/JalsaTec/temp/.decrypt_" + name);
                if(newf.exists())
                    newf.delete();

                if (FileCrypto.decryptFile(f, newf) == null)
                    throw new IOException("decrypt failed");
                f = newf;
            } catch (Exception e) {
                e.printStackTrace();
                if(newf!=null && newf.exists())
                    newf.delete();
                listener.uploadFailed();
                return "";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils syncUploadFile baseUrl=" + baseUrl + "path=" + path + " name=" + f.getName() + " srcUrl=" + srcUrl + "queryMap=" + queryMap.size() + " uploadContentType=" + uploadContentType + "file=" + f.length() + " desFilePath=" + desFilePath+" isNeedDecrypt="+isNeedDecrypt);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build();

        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), f);
        // SyncUploadCallback only receives onLoading progress from FileRequestBody; the response
        // is read from execute() below.
        SyncUploadCallback uploadCallback = new SyncUploadCallback(this, listener);
        FileRequestBody<ResponseBody> fileRequestBody = new FileRequestBody<>(fileBody, uploadCallback);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", f.getName(), fileRequestBody);
        String uploadUrl = srcUrl.substring(baseUrl.length());
        Logger.log("cg", "MyRetrofitUtils upload url=" + uploadUrl);
        Call<ResponseBody> call;
        // Multipart to path without a query, raw body to the relative URL with one.
        if (queryMap.size() == 0) {
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(path, part);
        } else {
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(uploadUrl, fileRequestBody);
        }
        try {
            // The request blocks here; Android does not allow this on the main thread.
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                String message = response.message();
                Logger.log("lujingang", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("lujingang", "syncUploadFile onResponse message=" + message);
                    listener.uploadProgress(100);
                    try {
                        // resData keeps the reply text so it can be returned as well as passed to
                        // uploadSuccess.
                        resData = response.body().string();
                        listener.uploadSuccess(resData);
                        Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData + "response");
                    } catch (IOException e) {
                        Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                        listener.uploadFailed();
                        e.printStackTrace();
                    }
                } else {

                    if (response.errorBody() != null) {
                        try {
                            Logger.log("lujingang", "syncUploadFile errorBody=" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    listener.uploadFailed();
                }
            }
        } catch (Exception e) {
            listener.uploadFailed();
            e.printStackTrace();
        }

        // Cleanup runs after both success and failure, since the catch above does not return
        // early.
        if(newf!=null) {
            if(newf.exists()) {
                newf.delete();
            }
        }
        return resData;
    }

    /**
     * Same steps as syncUploadDocFile, with UploadCallback as the progress target and 40-second
     * timeouts instead of 30.
     */
    public String syncUploadFile(final UploadListener listener){
        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.uploadFailed();
            return "";
        }

        String baseUrl = "";
        String path = "";
        String resData = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.lastIndexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        File f = new File(desFilePath);
        String name = f.getName();
        File newf=null;
        if(isNeedDecrypt) {
            try {
                File fpath = new File(Constants.getSDPath() + "/JalsaTec/temp");

                if(!fpath.exists())
                    fpath.mkdirs();

                newf = new File(Constants.getSDPath() + "/JalsaTec/temp/.decrypt_" + name);
                if(newf.exists())
                    newf.delete();

                if (FileCrypto.decryptFile(f, newf) == null)
                    throw new IOException("decrypt failed");
                f = newf;
            } catch (Exception e) {
                e.printStackTrace();
                if(newf!=null && newf.exists())
                    newf.delete();
                listener.uploadFailed();
                return "";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils syncUploadFile baseUrl=" + baseUrl + "path=" + path + " name=" + f.getName() + " srcUrl=" + srcUrl + "queryMap=" + queryMap.size() + " uploadContentType=" + uploadContentType + "file=" + f.length() + " desFilePath=" + desFilePath+" isNeedDecrypt="+isNeedDecrypt);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 40-second connect, read and write timeouts, longer than the 30 seconds used by the other
        // upload methods.
        OkHttpClient mOkHttpClient = builder.connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(mOkHttpClient)
                .build();

        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), f);
        UploadCallback uploadCallback = new UploadCallback(this, listener);
        FileRequestBody<ResponseBody> fileRequestBody = new FileRequestBody<>(fileBody, uploadCallback);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", f.getName(), fileRequestBody);
        String uploadUrl = srcUrl.substring(baseUrl.length());
        Logger.log("cg", "MyRetrofitUtils upload url=" + uploadUrl);
        Call<ResponseBody> call;
        if (queryMap.size() == 0) {
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(path, part);
        } else {
            UpLoadFile uploadFile = retrofit.create(UpLoadFile.class);
            call = uploadFile.upload(uploadUrl, fileRequestBody);
        }
        try {
            Response<ResponseBody> response = call.execute();
            if (response != null) {
                String message = response.message();
                Logger.log("lujingang", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                if (response.isSuccessful()) {
                    Logger.log("lujingang", "syncUploadFile onResponse message=" + message);
                    listener.uploadProgress(100);
                    try {
                        resData = response.body().string();
                        listener.uploadSuccess(resData);
                        Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData + "response");
                    } catch (IOException e) {
                        Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                        listener.uploadFailed();
                        e.printStackTrace();
                    }
                } else {

                    if (response.errorBody() != null) {
                        try {
                            Logger.log("lujingang", "syncUploadFile errorBody=" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    listener.uploadFailed();
                }
            }
        } catch (Exception e) {
            listener.uploadFailed();
            e.printStackTrace();
        }

        // The decrypted copy is removed before the reply text, or "", is returned.
        if(newf!=null) {
            if(newf.exists()) {
                newf.delete();
            }
        }
        return resData;
    }

    /**
     * Sends one segment of a file as a multipart form: bufferLen bytes from fileBuffer, with the
     * whole-file MD5, the segment's own MD5, its index and the total count. bufferLen must lie
     * between 0 and fileBuffer.length, since the bytes are taken from offset 0. Progress and
     * results carry fileBufferIndex and the caller's uploadedTotal back unchanged.
     */
    public void formUploadDocFile(String desPath, String SampleFileMD5, long uploadedTotal, byte[] fileBuffer, int bufferLen, int segmentSum, int fileBufferIndex, final TrunkUploadListener listener){
        OkHttpClient.Builder mOkHttpClient = new OkHttpClient().newBuilder();
        OkHttpClient httpClient=mOkHttpClient.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        String segmentMD5=null;
        try {
            // The segment MD5 covers only the first bufferLen bytes; if hashing throws it stays
            // null and is sent as the text "null".
            segmentMD5=FileUtils.getFileMD5(fileBuffer,bufferLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody bytesRequestBody;
        // A short final segment is copied into an array of exactly bufferLen bytes, while a full
        // one is sent from fileBuffer directly. With a 1,048,576-byte buffer and 300,000 bytes
        // left, a 300,000-byte copy is made.
        if(bufferLen<fileBuffer.length)
        {
            Logger.log("uploadedBytesLen","bufferLen="+bufferLen+","+fileBuffer.length);
            byte[] bytes=new byte[bufferLen];
            System.arraycopy(fileBuffer,0,bytes,0,bufferLen);
            bytesRequestBody = RequestBody.create(MultipartBody.FORM, bytes,0,bufferLen);
        }else {
            bytesRequestBody = RequestBody.create(MultipartBody.FORM, fileBuffer,0,bufferLen);
        }
        builder.addFormDataPart("token", Constants.online_token);
        builder.addFormDataPart("userId", ""+Constants.shortNum);
        builder.addFormDataPart("source", "1");
        builder.addFormDataPart("deviceType", ""+Constants.clientType);
        builder.addFormDataPart("fileMD5", ""+SampleFileMD5);
        builder.addFormDataPart("resourceType", "3");
        builder.addFormDataPart("segmentMD5", ""+segmentMD5);
        builder.addFormDataPart("segmentNum", ""+fileBufferIndex);
        builder.addFormDataPart("segmentSumNum", ""+segmentSum);
        // The part's file name is desPath, the value the caller passes, not the name of a local
        // file.
        builder.addFormDataPart("file", desPath, bytesRequestBody);

        MultipartBody requestBody = builder.build();

        JSONObject data = new JSONObject();

        try {
            data.put("userId",Constants.shortNum);
            data.put("source",1);
            data.put("deviceType",Constants.clientType);
            data.put("fileMD5",""+SampleFileMD5);
            data.put("resourceType",3);
            data.put("segmentMD5",segmentMD5+"");
            data.put("segmentNum",fileBufferIndex);
            data.put("segmentSumNum",segmentSum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("lujingang","syncUploadFile srcUrl="+srcUrl+" data="+data.toString());
        // Progress here is raw bytes: totalBytes and contentLength count the whole multipart
        // request, text fields and boundaries included, not just the segment.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long contentLength) {

                long progress = (totalBytes * 100 / contentLength);
                Logger.log("formUploadDocFile", "onProgress=" + progress);
                if (listener != null) {
                    listener.uploadedBytes(totalBytes,contentLength,fileBufferIndex,uploadedTotal);
                }
            }
        });

        Request.Builder multipartBuilder = new Request.Builder()
                .url(srcUrl).post(progressRequestBody);
        Request request = multipartBuilder.build();

        okhttp3.Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.log("lujingang", "syncUploadFile onResponse onFailure="+e.toString());
                if (listener != null) {
                    listener.uploadFailed();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if(response!=null) {
                    String message = response.message();
                    Logger.log("lujingang", "syncUploadFile onResponse isSuccessful=" + response.isSuccessful() + "message=" + message);
                    if (response.isSuccessful()) {
                        Logger.log("lujingang", "syncUploadFile onResponse message=" + message);
                        // On success the segment is reported as complete by passing bufferLen as
                        // both sent and total. uploadSuccess then returns the reply with the index
                        // and length.
                        listener.uploadedBytes(bufferLen,bufferLen,fileBufferIndex,uploadedTotal);
                        try {
                            String resData=response.body().string();
                            listener.uploadSuccess(resData,fileBufferIndex,bufferLen);
                            Logger.log("lujingang", "syncUploadFile onResponse resData=" + resData + " fileBufferIndex=" + fileBufferIndex);
                        } catch (IOException e) {
                            Logger.log("lujingang", "syncUploadFile onResponse error=" + e.toString());
                            listener.uploadFailed();
                            e.printStackTrace();
                        }
                    } else {

                        if(response.body()!=null)
                        {

                            try {
                                Logger.log("lujingang", "syncUploadFile errorBody=" + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.uploadFailed();
                    }
                }
            }
        });
    }

    /**
     * Asynchronous POST download, with a JSON body if postJson is set. onResponse copies the body
     * on a new pool thread into a UUID-named temp file, checks the MD5 header, then renames it or
     * passes it to FileCrypto.encryptFileReplacing. The returned Call can be cancelled, and null
     * is returned when the URL is empty.
     */
    public Call<ResponseBody> asyncDownFile(DownloadListener listener) {

        if ((srcUrl == null) || (srcUrl.equals(""))) {
            listener.downFailed();
            return null;
        }

        String baseUrl = "";
        String path = "";
        if (srcUrl.toLowerCase().trim().contains("https://")) {
            String s = srcUrl.substring(8);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 8) + "/";
                path = srcUrl.substring(slashIndex + 9);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        } else if (srcUrl.toLowerCase().trim().contains("http://")) {
            String s = srcUrl.substring(7);
            if (s.indexOf("/") > 0) {
                int slashIndex = s.indexOf("/");
                baseUrl = srcUrl.substring(0, slashIndex + 7) + "/";
                path = srcUrl.substring(slashIndex + 8);
                if (path.indexOf("?") >= 0) {
                    path = path.substring(0, path.indexOf("?"));
                }
            } else {
                if (srcUrl.indexOf("?") > 0) {
                    srcUrl = srcUrl.substring(0, srcUrl.indexOf("?"));
                }

                baseUrl = srcUrl + "/";
            }
        }

        Map<String, String> queryMap = parseURLParam(srcUrl);
        Logger.log("asyncDownFile", "MyRetrofitUtils baseUrl=" + baseUrl + "path=" + path + " srcUrl=" + srcUrl + "queryMap=" + queryMap.size());

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient mOkHttpClient = builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .build();
        Call<ResponseBody> call;
        if (!postJson.equals("")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), postJson);
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url, requestBody);
        } else {
            String url = srcUrl.substring(baseUrl.length());
            Logger.log("cg", "MyRetrofitUtils url=" + url);
            DownloadFileForPost downloadFileForPost = retrofit.create(DownloadFileForPost.class);
            call = downloadFileForPost.download(url);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The copy runs off Retrofit's callback thread, which is the main thread on
                // Android, on a pool created for this one response.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(desFilePath);
                        File desPath = file.getParentFile();
                        if (!desPath.exists()) {
                            desPath.mkdirs();
                        }
                        // A UUID temp name in the destination folder keeps parallel downloads into
                        // one folder apart and makes the final rename a move within one directory.
                        File destFile = new File(file.getParentFile().getAbsolutePath() + "/.tmp_" + UUID.randomUUID());
                        InputStream is = null;
                        FileOutputStream fos = null;

                        try {
                            int resCode = 0;
                            long fileLength = 0;
                            resCode = response.code();
                            Logger.log("lu", "MyRetrofitUtils resCode=" + resCode);
                            if (response.errorBody() != null) {
                                Logger.log("lu", "MyRetrofitUtils error=" + response.errorBody().string());
                            }

                            try {
                                fileLength = response.body().contentLength();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String fileMD5 = response.headers().get("CGMD5");
                            Logger.log("lu", "MyRetrofitUtils fileMD5=" + fileMD5 + " fileLength=" + fileLength + "resCode=" + resCode);
                            is = response.body().byteStream();
                            fos = new FileOutputStream(destFile);
                            byte[] buf = new byte[2048];
                            int len = 0;
                            long lastTime = 0;
                            long uploadedBytes = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                uploadedBytes += len;
                                if (lastTime > 0) {
                                    long curTime = System.currentTimeMillis();
                                    if (curTime - lastTime > 500 && fileLength > 0) {
                                        float p = (float) (uploadedBytes * 100 / fileLength);
                                        listener.downProgress(p);
                                        lastTime = 0;
                                    }
                                }

                                if (lastTime == 0) {
                                    lastTime = System.currentTimeMillis();
                                }
                            }
                            fos.flush();
                            fos.close();
                            is.close();

                            // A mismatch is logged with the request JSON and deletes the temp
                            // file, so the length test below reports failure.
                            if (fileMD5 != null && !fileMD5.equals("")) {
                                try {
                                    File tempDir=new File(Constants.getSDPath()+"/JalsaTec/temp");
                                    if(!tempDir.exists())
                                    {
                                        tempDir.mkdirs();
                                    }
                                    String resultFileMD5 = FileUtils.getFileMD5(destFile);
                                    Logger.log("lujingang", "MyRetrofitUtils resultFileMD5=" + resultFileMD5 + "fileMD5=" + fileMD5);
                                    if (resultFileMD5 != null && !resultFileMD5.equals("") && !resultFileMD5.equals(fileMD5)) {
                                        Logger.log("lujingang", "MyRetrofitUtils MD5 failed filename=" + destFile.getName() + " request=" + postJson + " resultFileMD5=" + resultFileMD5 + " fileMD5=" + fileMD5);
                                        destFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // After a successful copy the file is either encrypted into place or
                            // renamed, and downSuccess follows.
                            if (destFile.length() > 0) {
                                if (isNeedAESEncrypt) {
                                    FileCrypto.encryptFileReplacing(destFile, file);
                                } else {
                                    destFile.renameTo(file);
                                }
                                listener.downSuccess();
                            }else{
                                if (destFile.exists()) {
                                    destFile.delete();
                                }
                                listener.downFailed();
                            }

                        } catch (Exception e) {
                            // Any exception closes the streams quietly, deletes the partial temp
                            // file and reports downFailed.
                            FileUtils.closeQuietly(fos);
                            FileUtils.closeQuietly(is);
                            destFile.delete();
                            listener.downFailed();
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.downFailed();
            }
        });
        return call;
    }

}
