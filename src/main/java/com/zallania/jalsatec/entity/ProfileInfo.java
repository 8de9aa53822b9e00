/*
 * Holds a user's profile texts. The constructor sets nickname, avatar and signature to "", and
 * email, name and phone get "" from their initializers, so every getter starts non-null. name and
 * nickname are separate fields, and setting one leaves the other unchanged. The class is not
 * Serializable.
 */
package com.zallania.jalsatec.entity;

public class ProfileInfo {
    private  String nickname;
    private String avatar;
    private String signature;


    public ProfileInfo() {
        super();
        nickname="";
        signature="";
        avatar="";
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    private String email = "";
    private String name = "";
    private String phone = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
