package com.zallania.android.mobile_emergency.app.bean;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import javax.net.ssl.HttpsURLConnection;

public class HttpResponse implements Serializable {

    private HttpURLConnection connection;
    private int contentLength;
    private String md5 = "";
    private InputStream stream;

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setConnection(HttpsURLConnection connection) {
        this.connection = (HttpURLConnection) connection;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setStream(InputStream stream) {
        this.stream = stream;
    }
}
