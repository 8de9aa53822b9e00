package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertMessage implements Serializable {

    private long alertId;
    private String alertInfoJson = "";
    private String alertInformation = "";
    private String alertJson = "";
    private String alertScope = "";
    private String alertSoundName = "";
    private String alertType = "";
    private String broadcastAlertJson = "";
    private long bulletinTimestamp;
    private long checkInId;
    private String checkInJson = "";
    private int confirmType;
    private String contentJson = "";
    private long createTime;
    private int deliveryType;
    private String deviceUuid = "";
    private int drill;
    private String escalationGroups = "";
    private String escalationJson = "";
    private String extra = "";
    private String extraInfoJson = "";
    private String fastAlert = "";
    private String fastAlertJson = "";
    private String fileName = "";
    private String filePath = "";
    private String fileUrl = "";
    private String gpsInfo = "";
    private long groupId;
    private String groupName = "";
    private boolean history;
    private String information = "";
    private boolean jalsaTecMessage;
    private String languageFileUrl = "";
    private String msgContent = "";
    private long msgId;
    private String msgJson = "";
    private byte msgState;
    private long msgTime;
    private int msgType;
    private long noticeId;
    private String playbackJson = "";
    private long point;
    private String rawJson = "";
    private long releaseAlertId;
    private String revJsonData = "";
    private long revLocalTime;
    private String sender = "";
    private String senderGroupName = "";
    private long senderId;
    private String senderName = "";
    private long senderShortNum;
    private long sessionId;
    private String soundFile = "";
    private String soundJson = "";
    private String soundUrl = "";
    private byte stateCode;
    private String subject = "";
    private long syncTime;
    private int synthesizeType;
    private String text = "";
    private long timestamp;
    private String title = "";
    private String uuid = "";

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public void setAlertInfoJson(String alertInfoJson) {
        this.alertInfoJson = alertInfoJson;
    }

    public String getAlertInformation() {
        return alertInformation;
    }

    public void setAlertInformation(String alertInformation) {
        this.alertInformation = alertInformation;
    }

    public String getAlertJson() {
        return alertJson;
    }

    public void setAlertJson(String alertJson) {
        this.alertJson = alertJson;
    }

    public String getAlertScope() {
        return alertScope;
    }

    public void setAlertScope(String alertScope) {
        this.alertScope = alertScope;
    }

    public String getAlertSoundName() {
        return alertSoundName;
    }

    public void setAlertSoundName(String alertSoundName) {
        this.alertSoundName = alertSoundName;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public String getBroadcastAlertJson() {
        return broadcastAlertJson;
    }

    public void setBroadcastAlertJson(String broadcastAlertJson) {
        this.broadcastAlertJson = broadcastAlertJson;
    }

    public void setBulletinTimestamp(long bulletinTimestamp) {
        this.bulletinTimestamp = bulletinTimestamp;
    }

    public void setCheckInId(long checkInId) {
        this.checkInId = checkInId;
    }

    public void setCheckInJson(String checkInJson) {
        this.checkInJson = checkInJson;
    }

    public int getConfirmType() {
        return confirmType;
    }

    public void setConfirmType(int confirmType) {
        this.confirmType = confirmType;
    }

    public String getContent() {
        return msgJson;
    }

    /** The content is the message's JSON (msgJson), as the DAOs keep it and the display reads it. */
    public void setContent(String content) {
        this.msgJson = content;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setDrill(int drill) {
        this.drill = drill;
    }

    public void setEscalationGroups(String escalationGroups) {
        this.escalationGroups = escalationGroups;
    }

    public String getEscalationJson() {
        return escalationJson;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtraInfoJson(String extraInfoJson) {
        this.extraInfoJson = extraInfoJson;
    }

    public String getFastAlert() {
        return fastAlert;
    }

    public void setFastAlert(String fastAlert) {
        this.fastAlert = fastAlert;
    }

    public String getFastAlertJson() {
        return fastAlertJson;
    }

    public void setFastAlertJson(String fastAlertJson) {
        this.fastAlertJson = fastAlertJson;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = (long) groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    /** The id is the message's id (msgId): the alarm DAOs write getId to their msgId column and read it back as msgId. */
    public long getId() {
        return msgId;
    }

    public void setId(long id) {
        this.msgId = id;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public void setJalsaTecMessage(boolean jalsaTecMessage) {
        this.jalsaTecMessage = jalsaTecMessage;
    }

    public void setLanguageFileUrl(String languageFileUrl) {
        this.languageFileUrl = languageFileUrl;
    }

    public long getMessageId() {
        return msgId;
    }

    /** The message id is msgId, the id the DAOs keep (the confirm DAO writes it to msgId). */
    public void setMessageId(long messageId) {
        this.msgId = messageId;
    }

    /** The message info (an alert's fastAlert JSON) is the message's JSON (msgJson), as the confirm DAO keeps it. */
    public String getMessageInfo() {
        return msgJson;
    }

    public int getMessageType() {
        return msgType;
    }

    /** The message type is msgType, as the DAOs keep it. */
    public void setMessageType(int messageType) {
        this.msgType = messageType;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getMsgJson() {
        return msgJson;
    }

    public void setMsgJson(String msgJson) {
        this.msgJson = msgJson;
    }

    public byte getMsgState() {
        return msgState;
    }

    public void setMsgState(byte msgState) {
        this.msgState = msgState;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    /** The notice message id is the message's id (msgId), under which the DAOs keep it. */
    public void setNoticeMsgId(long noticeMsgId) {
        this.msgId = noticeMsgId;
    }

    /** The play info (sound, display, check-in) is the message's JSON (msgJson), as the DAOs keep it. */
    public String getPlayInfo() {
        return msgJson;
    }

    public void setPlayInfo(String playInfo) {
        this.msgJson = playInfo;
    }

    public void setPlaybackJson(String playbackJson) {
        this.playbackJson = playbackJson;
    }

    public long getPoint() {
        return point;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setReleaseAlertId(long releaseAlertId) {
        this.releaseAlertId = releaseAlertId;
    }

    public String getRevJsonData() {
        return revJsonData;
    }

    public void setRevJsonData(String revJsonData) {
        this.revJsonData = revJsonData;
    }

    public long getRevLocalTime() {
        return revLocalTime;
    }

    public void setRevLocalTime(long revLocalTime) {
        this.revLocalTime = revLocalTime;
    }

    /** The send time is the message's time (msgTime): the alarm DAOs write getSendTime to their msgTime column and read it back as msgTime. */
    public long getSendTime() {
        return msgTime;
    }

    public void setSendTime(long sendTime) {
        this.msgTime = sendTime;
    }

    public String getSender() {
        return sender;
    }

    public void setSenderGroupName(String senderGroupName) {
        this.senderGroupName = senderGroupName;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderShortNum(long senderShortNum) {
        this.senderShortNum = senderShortNum;
    }

    /** The sender's user id is senderId, as the DAOs keep it. */
    public void setSenderUserId(long senderUserId) {
        this.senderId = senderUserId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSoundFile() {
        return soundFile;
    }

    public String getSoundJson() {
        return soundJson;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public byte getStateCode() {
        return stateCode;
    }

    public void setStateCode(byte stateCode) {
        this.stateCode = stateCode;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSynthesizeType(int synthesizeType) {
        this.synthesizeType = synthesizeType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The time the display shows is the message's time (msgTime), as the DAOs keep it. */
    public long getTime() {
        return msgTime;
    }

    public void setTime(long time) {
        this.msgTime = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The type is the message's type (msgType): the alarm DAOs write getType to their msgType column, and the display reads it as the message type. */
    public int getType() {
        return msgType;
    }

    public void setType(int type) {
        this.msgType = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private List<String> soundNames = new ArrayList<>();

    /** Adds a sound of the alert; the last one added (a custom sound after the standard one) is the one played. */
    public void addSoundName(String soundName) {
        soundNames.add(soundName);
        alertSoundName = soundName;
    }
}
