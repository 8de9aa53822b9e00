package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

/**
 * Serializable login data. note starts as "", while token and nickname stay null until set.
 */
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
}
