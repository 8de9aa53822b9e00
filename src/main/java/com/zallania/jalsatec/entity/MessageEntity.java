package com.zallania.jalsatec.entity;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Serializable message record. Most String fields start as "" so a fresh instance reads non-null,
 * but the plain setters store null as given. Only some getters (file name, URL, token, content,
 * summary, remind text, subtitle) turn null back into "" and write that back to the field.
 */
public class MessageEntity implements Serializable {

    /**
     * Package-private, like readCount, so classes in this package can read and write it without
     * the accessors.
     */
    byte[] rawData = null;
    private long messageId;
    private byte messageType;
    private String messageContent = "";
    private String fileName = "";
    private String fileUrl = "";
    private String senderName = "";
    private long senderShortNum;

    private String fileToken = "";
    private long createTime = 0;
    private long messageTime;
    /**
     * Starts as null, not "", and getFileId returns it unchanged.
     */
    private String fileId;

    private short fileFlags;
    private int fileSize;
    private int fileLastTime;
    private byte stateCode;

    private long sendTime;
    private String alertName = "";
    private int messageState;

    private String previewUrl = "";
    private int progress;
    private String backupText = "";
    private String fileHash = "";
    private String coverUrl = "";
    private byte readFlag = 0;
    private byte priority = 0;
    private String tagList = "";
    private long cacheTime = 0;
    private String localPath = "";
    private boolean deleted = false;
    private long lastReadTime = 0;
    private byte[] thumbBytes = null;
    private byte[] previewBytes = null;
    private int syncFlag = 0;
    /**
     * Starts at 1 rather than 0, as do shareType and linksOpenType.
     */
    private int direction = 1;
    private String recipient = "";
    private String extraText = "";
    private String remark = "";
    private String subtitle = "";
    private long sendDuration;
    private String senderDeviceId = "";
    private long receiverId;
    private String receiverName = "";
    private String groupName = "";

    private String shareTitle = "";
    private String shareUrl = "";
    private int shareType = 1;
    private String remindText = "";
    private String fileDesc = "";
    private String linkUrl = "";
    private String iconUrl = "";

    /**
     * Both start at 0. The constructor sets groupId, but deadline is set only through its setter.
     */
    private long groupId, deadline;
    private long threadId;
    private long localId;
    private long expireTime;
    private long senderId;

    private double latitude;
    private double longitude;

    private String fileSavePath = "";
    private boolean favorite = false;
    private String thumbUrl = "";
    private boolean encrypted = false;
    private String replyInfo = "";
    private boolean read = false;
    /**
     * Unlike most String fields, this starts as null and getExtraData returns it unchanged, so
     * callers must handle null.
     */
    private String extraData = null;
    private String forwardFrom = "";
    private String forwardNote = "";
    private String forwardTo = "";
    private byte[] imageBytes = null;
    private int attachCount = 0;
    private boolean self = false;
    int readCount = 0;
    private String groupNote = "";
    private String locationText = "";
    private String alertText = "";
    private int sortOrder = 0;
    private String summaryText = "";
    private String tipJson = "";
    /**
     * Derived from tipJson by setTipJson and stays 0 until a matching key is seen.
     * setTipMessageType can overwrite it directly.
     */
    private int tipMessageType = 0;
    private String extendInfoJson = "";
    private boolean shareEnabled = false;
    private int linksAuthType = 0;
    private boolean showSender = false;
    private int linksOpenType = 1;
    private String subject = "";
    /**
     * 0 means no color came from the extend info. Color.rgb always sets full alpha, so a parsed
     * color is never 0.
     */
    private int textColor = 0;
    private int backgroundColor = 0;
    private int alertLocationType = 0;
    private String notifyText = "";
    private String stickerUrl = "";
    private String voiceUrl = "";
    private int messageCount = 0;
    private String checkText = "";
    private String actionText = "";
    private String extraInfo = "";

    public MessageEntity() {
    }

    /**
     * Fields not in the parameter list keep their defaults, including deadline, threadId, senderId
     * and all extend-info values. String arguments are stored as given, null included.
     */
    public MessageEntity(long localId, long groupId, String senderName, long messageId, byte messageType,
            String messageContent, String fileName, String fileUrl, String fileToken, long messageTime, int fileSize,
            int fileLastTime, byte stateCode, long sendTime, String alertName, long senderShortNum, int messageState,
            double latitude, double longitude, long expireTime, String fileHash, byte readFlag, short fileFlags,
            String fileSavePath) {
        this.expireTime = expireTime;
        this.localId = localId;
        this.fileHash = fileHash;
        this.groupId = groupId;
        this.senderName = senderName;
        this.messageId = messageId;
        this.messageType = messageType;
        this.messageContent = messageContent;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.fileToken = fileToken;
        this.messageTime = messageTime;
        this.fileSize = fileSize;
        this.fileLastTime = fileLastTime;
        this.stateCode = stateCode;
        this.sendTime = sendTime;
        this.alertName = alertName;
        this.senderShortNum = senderShortNum;
        this.messageState = messageState;
        this.latitude = latitude;
        this.longitude = longitude;
        this.readFlag = readFlag;
        this.fileFlags = fileFlags;
        this.fileSavePath = fileSavePath;
    }

    public String getActionText() {
        return actionText;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public byte[] getPreviewBytes() {
        return previewBytes;
    }

    public String getGroupNote() {
        return groupNote;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    /**
     * Stores the JSON and derives tipMessageType from the first key found, checked in this order:
     * report_new 1, report_open 2, report_comment 3, report_close 4, report_forward_to 5,
     * report_forward_from 6, report_escalation_from 7. An object holding both report_open and
     * report_close yields 2.
     */
    public void setTipJson(String tipJson) {
        try {
            JSONObject tipjo = new JSONObject(tipJson);
            // If no key matches or parsing fails, tipMessageType keeps its previous value rather
            // than going back to 0.
            if(tipjo.has("report_new")){
                tipMessageType = 1;
            }else if(tipjo.has("report_open")){
                tipMessageType = 2;
            }else if(tipjo.has("report_comment")){
                tipMessageType = 3;
            }else if(tipjo.has("report_close")){
                tipMessageType = 4;
            }else if(tipjo.has("report_forward_to")){
                tipMessageType = 5;
            }else if(tipjo.has("report_forward_from")){
                tipMessageType = 6;
            }else if(tipjo.has("report_escalation_from")){
                tipMessageType = 7;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a parse failure too, so text that is not valid JSON is still kept in tipJson.
        Logger.log("devtrace","tipInfoJson="+tipJson +" tipMessageType="+tipMessageType);
        this.tipJson = tipJson;
    }

    public String getSummaryText() {
        // The getter writes "" back into the field, so after the first call the stored value is no
        // longer null.
        if(summaryText == null){
            summaryText = "";
        }
        return summaryText;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setTipMessageType(int tipMessageType) {
        this.tipMessageType = tipMessageType;
    }

    public String getExtendInfoJson() {
        return extendInfoJson;
    }

    public String getForwardNote() {
        return forwardNote;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public int getFileLastTime() {
        return fileLastTime;
    }

    public String getForwardTo() {
        return forwardTo;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setForwardFrom(String forwardFrom) {
        // Turns null into "" so getForwardFrom never returns null. setForwardTo and setForwardNote
        // store null as given.
        if (forwardFrom == null) {
            forwardFrom = "";
        }
        this.forwardFrom = forwardFrom;
    }

    public String getFileName() {
        if(fileName == null){
            fileName = "";
        }
        return fileName;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTipJson() {
        return tipJson;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getTipMessageType() {
        // Logs on every call, not only when the value changes.
        Logger.log("devtrace","getTipMessageType tipMessageType="+tipMessageType);
        return tipMessageType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getFileToken() {
        if(fileToken == null){
            fileToken = "";
        }
        return fileToken;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFileUrl() {
        if(fileUrl == null){
            fileUrl = "";
        }
        return fileUrl;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getForwardFrom() {
        return forwardFrom;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setLocationText(String locationText) {
        this.locationText = locationText;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getRecipient() {
        return recipient;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getDirection() {
        return direction;
    }

    public boolean isSelf() {
        return self;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean isRead() {
        return read;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getLinksAuthType() {
        return linksAuthType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAlertText(String alertText) {
        this.alertText = alertText;
    }

    public int getLinksOpenType() {
        return linksOpenType;
    }

    public boolean isShowSender() {
        return showSender;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setSenderDeviceId(String senderDeviceId) {
        this.senderDeviceId = senderDeviceId;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getLocationText() {
        return locationText;
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public String getMessageContent() {
        if(messageContent == null){
            messageContent = "";
        }
        return messageContent;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setAlertLocationType(int alertLocationType) {
        // Logs every write; getAlertLocationType logs every read.
        Logger.log("dev", "message set alert_location_type="+alertLocationType);
        this.alertLocationType = alertLocationType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFileFlags(short fileFlags) {
        this.fileFlags = fileFlags;
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public String getSenderDeviceId() {
        return senderDeviceId;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public String getAlertText() {
        return alertText;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getRemindText() {
        if(remindText == null){
            remindText = "";
        }
        return remindText;
    }

    public int getProgress() {
        return progress;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getAlertName() {
        return alertName;
    }

    public byte getPriority() {
        return priority;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setRemark(String remark) {
        // Same null-to-"" rule as setForwardFrom. Since the field starts as "", getRemark never
        // returns null.
        if (remark == null) {
            remark = "";
        }
        this.remark = remark;
    }

    public String getExtraText() {
        return extraText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getAlertLocationType() {
        Logger.log("dev", "message get alert_location_type="+alertLocationType);
        return alertLocationType;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setAttachCount(int attachCount) {
        this.attachCount = attachCount;
    }

    public long getDeadline() {
        return deadline;
    }

    public String getFileId() {
        return fileId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public short getFileFlags() {
        return fileFlags;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getTagList() {
        return tagList;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getShareType() {
        return shareType;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getSubtitle() {
        if(subtitle == null){
            subtitle = "";
        }
        return subtitle;
    }

    public String getRemark() {
        return remark;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setSenderShortNum(long senderShortNum) {
        this.senderShortNum = senderShortNum;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setReadFlag(byte readFlag) {
        this.readFlag = readFlag;
    }

    public long getThreadId() {
        return threadId;
    }

    public int getAttachCount() {
        return attachCount;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public long getLocalId() {
        return localId;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setStateCode(byte stateCode) {
        this.stateCode = stateCode;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSendDuration(long sendDuration) {
        this.sendDuration = sendDuration;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public long getSenderShortNum() {
        return senderShortNum;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String getLocalPath() {
        return localPath;
    }

    public byte getReadFlag() {
        return readFlag;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setStickerUrl(String stickerUrl) {
        this.stickerUrl = stickerUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public byte getStateCode() {
        return stateCode;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setThumbBytes(byte[] thumbBytes) {
        this.thumbBytes = thumbBytes;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getSubject() {
        return subject;
    }

    public void setPreviewBytes(byte[] previewBytes) {
        this.previewBytes = previewBytes;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getSendDuration() {
        return sendDuration;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setCheckText(String checkText) {
        this.checkText = checkText;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }

    /**
     * Parses the extend-info JSON into subject, link, color and flag fields, and marks the message
     * as type 112. subject and links_open_type are required. If either is missing, or any later
     * lookup fails, a JSONException stops the parse part-way. Fields assigned so far keep their
     * new values, the rest keep their old ones, and messageType is not changed.
     */
    public void setExtendInfo(String extendInfoJson) {
        try {
            Logger.log("devtrace","setExtend_info="+extendInfoJson);
            JSONObject jsonObject = new JSONObject(extendInfoJson);
            // If subject is present but links_open_type is not, subject is already overwritten
            // when the exception is thrown.
            subject = jsonObject.getString("subject");
            linksOpenType = jsonObject.getInt("links_open_type");
            // Only the value 1 turns the flag on. 0, 2 or an absent key all give false;
            // share_enable below follows the same rule.
            if(jsonObject.has("show_sender")){
                int showSenderInt = jsonObject.getInt("show_sender");
                if(showSenderInt == 1){
                    showSender = true;
                }else{
                    showSender = false;
                }
            }else{
                showSender = false;
            }
            if(jsonObject.has("share_enable")){
                int shareEnableInt = jsonObject.getInt("share_enable");
                if(shareEnableInt == 1){
                    shareEnabled = true;
                }else{
                    shareEnabled = false;
                }
            }else{
                shareEnabled = false;
            }
            // Unlike the fields below, linksAuthType is not reset first, so an absent key keeps
            // the previous value.
            if(jsonObject.has("links_auth_type")){
                linksAuthType = jsonObject.getInt("links_auth_type");
            }
            // Reset before parsing so an absent key clears a color left by an earlier call. For
            // example, {"r":255,"g":0,"b":0} gives 0xFFFF0000. Components are expected to be in
            // 0–255.
            textColor = 0;
            if(jsonObject.has("text_color")){
                // A text_color value that is not an object, or that lacks r, g or b, throws here
                // and ends the whole parse.
                JSONObject textColorJo = jsonObject.getJSONObject("text_color");
                int r = textColorJo.getInt("r");
                int g = textColorJo.getInt("g");
                int b = textColorJo.getInt("b");
                textColor = Color.rgb(r,g,b);
            }
            backgroundColor = 0;
            if(jsonObject.has("background_color")){
                JSONObject backgroundColorJo = jsonObject.getJSONObject("background_color");
                int r2 = backgroundColorJo.getInt("r");
                int g2 = backgroundColorJo.getInt("g");
                int b2 = backgroundColorJo.getInt("b");
                backgroundColor = Color.rgb(r2,g2,b2);
            }
            // Reset so an absent key clears a URL from an earlier call; iconUrl below works the
            // same way.
            linkUrl = "";
            if(jsonObject.has("link_url")){
                linkUrl = jsonObject.getString("link_url");
            }
            iconUrl = "";
            if(jsonObject.has("icon_url")){
                iconUrl = jsonObject.getString("icon_url");
            }
            // Set only after every lookup has succeeded, so a failed parse never changes the
            // message type.
            messageType = 112;
        } catch (JSONException e) {
            // Only JSONException is caught here. The raw string is still stored below even when
            // parsing failed.
            Logger.log("devtrace","setExtend_info error="+e.toString());
            e.printStackTrace();
        }
        // Stored whatever the outcome, so getExtendInfoJson can hold text that the derived fields
        // do not reflect.
        this.extendInfoJson =extendInfoJson;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setGroupNote(String groupNote) {
        this.groupNote = groupNote;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setForwardNote(String forwardNote) {
        this.forwardNote = forwardNote;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setFileLastTime(int fileLastTime) {
        this.fileLastTime = fileLastTime;
    }

    public byte[] getThumbBytes() {
        return thumbBytes;
    }

    public String getCheckText() {
        return checkText;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setForwardTo(String forwardTo) {
        this.forwardTo = forwardTo;
    }

    @Override
    public String toString() {
        // Lists only the core fields. Ids such as localId and threadId, and all extend-info
        // values, are left out.
        return "MessageEntity [groupId=" + groupId + ", senderName=" + senderName + ", messageId=" + messageId + ", messageType=" + messageType + ", messageContent=" + messageContent
                + ", fileName=" + fileName + ", fileUrl=" + fileUrl + ", fileToken=" + fileToken + ", messageTime=" + messageTime + ", fileSize=" + fileSize + ", fileLastTime="
                + fileLastTime + ", stateCode=" + stateCode + ", sendTime=" + sendTime + ", alertName=" + alertName + ", senderShortNum=" + senderShortNum + ", messageState="
                + messageState + ", progress=" + progress + "]";
    }
}
