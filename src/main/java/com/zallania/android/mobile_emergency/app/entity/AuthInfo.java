/*
 * Carries a login result (token, nickname, note) and, in the same object, one downloadable map
 * entry (unit id, file url, version). It is serializable so it can be passed whole. The two groups
 * share no fields. note and the map fields start as "", while token and nickname start as null.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class AuthInfo implements Serializable {

    private String token;
    private String nickname;
    private String note = "";

    public String getNote() {
        return note;
    }

    public String getNickname() {
        return nickname;
    }

    public String getToken() {
        return token;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    // A map to download (JNIMsgProxy.mapUrlList): unit id or name, file url and version.
    private String unitId = "";
    private String url = "";
    private String value = "";

    /**
     * setId and setName both write unitId, so whichever runs last decides what getUnitId returns.
     */
    public void setId(String id) {
        this.unitId = id;
    }

    public void setName(String name) {
        this.unitId = name;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setVersion(String version) {
        this.value = version;
    }

    public String getValue() {
        return value;
    }
}
