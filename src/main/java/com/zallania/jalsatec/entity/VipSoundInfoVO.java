package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class VipSoundInfoVO implements Serializable {

    private String soundName = "";
    private long soundTimestamp;
    private String soundUrl = "";
    private String vipId = "";

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setSoundTimestamp(long soundTimestamp) {
        this.soundTimestamp = soundTimestamp;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }
}
