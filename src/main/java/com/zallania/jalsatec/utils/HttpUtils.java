/*
 * Opens HTTP or HTTPS connections and wraps the result in an HttpResponse. openConn does a GET and
 * hands back the body stream, content length and CGMD5 header, while openPostConnect writes a JSON
 * body and hands back the connection itself. Both take the HTTPS path only when the trimmed URL
 * starts with lowercase "https". That path runs HttpsURLConnectionTest to set the process-wide TLS
 * socket factory and hostname verifier. Errors are logged and swallowed, so callers get a partly
 * filled HttpResponse rather than an exception.
 */
package com.zallania.jalsatec.utils;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.bean.HttpResponse;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpUtils {
    /**
     * Never throws. A blank path yields a null stream, length 0 and md5 "", and a failure part way
     * keeps whatever was read before it. The stream is not closed here; it passes to the caller
     * through HttpResponse.
     */
    public HttpResponse openConn(String path) {
        HttpResponse httpResponse = new HttpResponse();
        if (path == null || path.trim().equals("")) {
            return httpResponse;
        }
        path = path.trim();
        // Only spaces are escaped, e.g. "a b.jpg" becomes "a%20b.jpg"; other characters pass
        // through as given.
        path = path.replace(" ", "%20");
        int totalLen=0;
        String rePath = "";
        String md5 = "";
        InputStream inputStream=null;
        try {
            if (!path.startsWith("https")) {
                try {
                    HttpURLConnection.setFollowRedirects(true);
                    HttpURLConnection conHead = (HttpURLConnection) new URL(
                            path).openConnection();
                    conHead.setReadTimeout(30000);
                    // getContentLength connects and reads the headers, returning -1 when the
                    // server sends no length.
                    totalLen = conHead.getContentLength();
                    conHead.setInstanceFollowRedirects(true);
                    rePath = ("" + conHead.getURL().toString()).trim();
                    Log.i("AppDebug","rePath="+rePath);
                    rePath = ("" + conHead.getURL().toString()).trim();
                    Log.i("AppDebug","rePath2="+rePath+"totalLen="+totalLen);
                    inputStream = conHead.getInputStream();
                    // getHeaderField returns null when the CGMD5 header is absent, replacing the
                    // "" default.
                    md5 = conHead.getHeaderField("CGMD5");
                } catch (Exception e) {
                    Log.i("AppDebug", "ChatMessageadapter openUrl error6=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                try {
                    HttpsURLConnection.setFollowRedirects(true);
                    HttpsURLConnection conHead = (HttpsURLConnection) new URL(
                            path).openConnection();
                    conHead.setReadTimeout(30000);
                    totalLen = conHead.getContentLength();
                    conHead.setInstanceFollowRedirects(true);
                    rePath = ("" + conHead.getURL().toString()).trim();
                    Log.i("AppDebug","rePath="+rePath);
                    // Sets process-wide defaults used by HttpsURLConnection objects created
                    // afterwards.
                    HttpsURLConnectionTest(conHead);
                    Log.i("AppDebug","totalLen="+totalLen);
                    Log.i("AppDebug", "HttpUtils openUrl 1");
                    inputStream = conHead.getInputStream();
                    md5 = conHead.getHeaderField("CGMD5");
                    Log.i("AppDebug", "HttpUtils openUrl 2");
                } catch (Exception e) {
                    Log.i("AppDebug", "HttpUtils openUrl error7=" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.i("AppDebug", "HttpUtils openUrl error5=" + e.toString());
        }
        httpResponse.setStream(inputStream);
        httpResponse.setContentLength(totalLen);
        httpResponse.setMd5(md5);
        return httpResponse;
    }

    /**
     * Sends postData as an application/json POST with a 5-second connect timeout. The response is
     * not read here; the caller reads status and body from the connection stored in HttpResponse.
     * Content length is always 0, and md5 is filled only on the HTTPS path.
     */
    public HttpResponse openPostConnect(String path, byte[] postData) {
        HttpResponse httpResponse = new HttpResponse();
        if (path == null || path.trim().equals("")) {
            return httpResponse;
        }
        path = path.trim();
        path = path.replace(" ", "%20");
        String md5 = "";
        try {
            if (!path.startsWith("https")) {
                try {
                    HttpURLConnection.setFollowRedirects(true);
                    HttpURLConnection conHead = (HttpURLConnection) new URL(
                            path).openConnection();
                    conHead.setDoOutput(true);
                    conHead.setConnectTimeout(5000);
                    conHead.setRequestMethod("POST");
                    conHead.setRequestProperty("Content-Type", "application/json");
                    // The connection is stored before the write, so the caller still gets it if
                    // writing fails. The HTTPS branch stores it only after a successful write.
                    httpResponse.setConnection(conHead);
                    DataOutputStream dos = new DataOutputStream(conHead.getOutputStream());
                    // A null postData throws here and is only logged.
                    dos.write(postData);
                    dos.flush();
                    dos.close();
                    Log.i("AppDebug","openPostConnect success postData="+new String(postData));
                } catch (Exception e) {
                    Log.i("AppDebug", "openPostConnect openUrl error6=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                try {
                    HttpsURLConnection.setFollowRedirects(true);
                    HttpsURLConnection conHead = (HttpsURLConnection) new URL(
                            path).openConnection();
                    HttpsURLConnectionTest(conHead);
                    conHead.setDoOutput(true);
                    conHead.setConnectTimeout(5000);
                    conHead.setRequestMethod("POST");
                    conHead.setRequestProperty("Content-Type", "application/json");
                    DataOutputStream dos = new DataOutputStream(conHead.getOutputStream());
                    dos.write(postData);
                    dos.flush();
                    dos.close();
                    Log.i("AppDebug", "HttpUtils openUrl 1");
                    httpResponse.setConnection(conHead);
                    // Reading a header after the body is written sends the request and waits for
                    // the response headers.
                    md5 = conHead.getHeaderField("CGMD5");
                    Log.i("AppDebug", "HttpUtils openUrl 2 postData="+new String(postData));
                } catch (Exception e) {
                    Log.i("AppDebug", "HttpUtils openUrl error7=" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.i("AppDebug", "HttpUtils openUrl error5=" + e.toString());
        }
        httpResponse.setContentLength(0);
        httpResponse.setMd5(md5);
        return httpResponse;
    }

    /**
     * Builds a TLS context with the platform's default key and trust managers (the two nulls). Its
     * factory and the strict hostname verifier are installed as the static defaults for
     * HttpsURLConnection, with conn serving only as the receiver of these static calls. If the
     * context cannot be created, the existing default factory stays.
     */
    public void HttpsURLConnectionTest(HttpsURLConnection conn) {
        // 创建SSLContext对象，并使用系统默认的信任管理器初始化
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null,
                    new SecureRandom());
        } catch (GeneralSecurityException e) {
            // 初始化失败时保留原有的默认SSLSocketFactory
        }

        // 从上述SSLContext对象中得到SSLSocketFactory对象
        if (sslContext != null) {
            javax.net.ssl.SSLSocketFactory ssf = sslContext.getSocketFactory();
            conn.setDefaultSSLSocketFactory(ssf);
        }
        conn.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }
}
