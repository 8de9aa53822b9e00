/*
 * Keeps the HTTP or HTTPS connection of one request together with its streams and the response
 * code and text read from it. openInputStream and openOutputStream use the HTTPS connection when
 * one is set and otherwise fall back to the plain one. They return null when neither is set or
 * when opening throws an IOException, which is logged and printed rather than rethrown. The stream
 * fields are filled only through their setters, because the open methods do not store what they
 * return. responseCode and response start at 0 and "".
 */
package com.zallania.android.mobile_emergency.app.entity;

import logging.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionHolder {
    private HttpURLConnection connection;
    private HttpsURLConnection secureConnection;
    private InputStream inputStream;
    private OutputStream outputStream;

    private int responseCode = 0;
    private String response = "";

    public String getResponse() {
        return response;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public HttpsURLConnection getSecureConnection() {
        return secureConnection;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Callers must check for null, which means no connection was set or getInputStream threw.
     * HttpURLConnection throws for 4xx and 5xx response codes, so those responses also come back
     * as null here.
     */
    public InputStream openInputStream() {
        InputStream ins = null;
        try {
            URLConnection secure = this.secureConnection;
            if (secure != null) {
                ins = secure.getInputStream();
            } else {
                URLConnection plain = this.connection;
                if (plain != null) {
                    ins = plain.getInputStream();
                }
            }
        } catch (IOException e) {
            DebugLog.log("sampledev", "getPostConnectionInputStream error=" + e.toString());
            e.printStackTrace();
        }
        return ins;
    }

    /**
     * Makes the same connection choice and gives the same null result as openInputStream.
     * getOutputStream on a URLConnection only succeeds when output was enabled on it before it
     * connected.
     */
    public OutputStream openOutputStream() {
        OutputStream outs = null;
        try {
            URLConnection secure = this.secureConnection;
            if (secure != null) {
                outs = secure.getOutputStream();
            } else {
                URLConnection plain = this.connection;
                if (plain != null) {
                    outs = plain.getOutputStream();
                }
            }
        } catch (IOException e) {
            DebugLog.log("sampledev", "getPostConnectionInputStream error=" + e.toString());
            e.printStackTrace();
        }
        return outs;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setSecureConnection(HttpsURLConnection secureConnection) {
        this.secureConnection = secureConnection;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
