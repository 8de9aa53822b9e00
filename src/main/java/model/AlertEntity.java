package model;

import java.io.Serializable;

public class AlertEntity implements Serializable {

    private String alarmAppDisplay = "";
    private long notificationId;
    private long senderUserId;
    private int silenceMode;
    private long startTime;

    public void setAlarmAppDisplay(String alarmAppDisplay) {
        this.alarmAppDisplay = alarmAppDisplay;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setSilenceMode(int silenceMode) {
        this.silenceMode = silenceMode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
