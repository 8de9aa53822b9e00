/*
 * Carries one message record as a flat set of mutable fields covering text, file transfer, sender
 * and receiver, group, location, timing and feature data, most of the latter kept as raw JSON
 * strings. Beyond plain get and set, a few methods work out state: setTipJson turns the first
 * recognised key into tipMessageType, setExtendInfo parses subject, link, colour and sharing
 * settings and switches messageType to 112, and getTime chooses between create time and send time.
 * Several differently named accessors share one field, so the last write under any of those names
 * wins. Some String getters replace a null field with an empty string before returning it.
 */
package com.zallania.jalsatec.entity;

import android.graphics.Color;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Every field is a primitive, a String or a byte array, so default Java serialization writes all
 * of them. The setters store references and never copy arrays, so an array handed in can still be
 * changed by the caller afterwards.
 */
public class MessageEntity implements Serializable {

    /**
     * Package-private, so code in the same package can read or replace it directly without calling
     * setRawData; getRawData returns this same array.
     */
    byte[] rawData = null;
    private long messageId;
    /**
     * A byte, so type codes run from -128 to 127; the 112 that setExtendInfo writes fits within
     * that range.
     */
    private byte messageType;
    private String messageContent = "";
    private String fileName = "";
    private String fileUrl = "";
    private String senderName = "";
    private long senderShortNum;

    private String fileToken = "";
    /**
     * 0 means unset: getTime then falls back to sendTime. The full constructor never sets this
     * field, so only setCreateTime or setTime give it a value.
     */
    private long createTime = 0;
    private long messageTime;
    /**
     * Unlike most String fields here it starts as null, and getFileId returns it without putting
     * an empty string in its place.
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
     * Starts at 1 rather than 0, and the full constructor does not set it, so every new object
     * reports 1 until setDirection is called; shareType below works the same way.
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
     * Both fields are declared on one line: groupId is filled by the full constructor or
     * setGroupId, while deadline is filled only by setDeadline.
     */
    private long groupId, deadline;
    private long threadId;
    private long localId;
    private long expireTime;
    private long senderId;

    /**
     * Start at 0.0 and are set by the full constructor or their setters with no range check;
     * locationText is separate and is not worked out from them.
     */
    private double latitude;
    private double longitude;

    private String fileSavePath = "";
    private boolean favorite = false;
    private String thumbUrl = "";
    private boolean encrypted = false;
    private String replyInfo = "";
    private boolean read = false;
    /**
     * Starts as null, unlike the empty strings around it, so getExtraData can return null until
     * setExtraData is called.
     */
    private String extraData = null;
    private String forwardFrom = "";
    private String forwardNote = "";
    private String forwardTo = "";
    private byte[] imageBytes = null;
    private int attachCount = 0;
    private boolean self = false;
    /**
     * Has no access modifier, so code in the same package can change it without going through
     * setReadCount.
     */
    int readCount = 0;
    private String groupNote = "";
    private String locationText = "";
    private String alertText = "";
    private int sortOrder = 0;
    private String summaryText = "";
    private String tipJson = "";
    /**
     * 0 until setTipJson finds one of its seven keys (which gives 1 to 7) or setTipMessageType
     * stores a value; a tip with no recognised key leaves it unchanged.
     */
    private int tipMessageType = 0;
    private String extendInfoJson = "";
    private boolean shareEnabled = false;
    /**
     * linksAuthType, showSender, shareEnabled and linksOpenType are filled by setExtendInfo;
     * linksOpenType starts at 1 and the others at 0 or false.
     */
    private int linksAuthType = 0;
    private boolean showSender = false;
    private int linksOpenType = 1;
    private String subject = "";
    /**
     * Colours are packed ARGB ints from Color.rgb, which always sets alpha to 255. Any colour read
     * from JSON is therefore non-zero and 0 means no colour: rgb(0,0,0) gives 0xFF000000, not 0.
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

    /**
     * Leaves every field at its declared default: most strings empty, numbers 0, byte arrays,
     * fileId and extraData null, while direction, shareType and linksOpenType start at 1.
     */
    public MessageEntity() {
    }

    /**
     * Copies 24 values straight into their fields with no null checks. A null content or file name
     * is kept until a getter such as getMessageContent replaces it with an empty string, while
     * getSenderName, getAlertName and getFileHash return the null as stored. createTime,
     * direction, tipMessageType and the fields parsed from JSON keep their defaults, and
     * messageType is taken as given; setExtendInfo is not applied here.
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
     * Parses the tip JSON and picks tipMessageType from the first key present, checked in a fixed
     * order from report_new (1) to report_escalation_from (7). Only whether a key is present
     * counts, not its value. If none of the keys is present, or the text is not a valid JSON
     * object, tipMessageType keeps its earlier value. The text is then passed to Logger.log with
     * the resulting type and stored in tipJson either way.
     */
    public void setTipJson(String tipJson) {
        try {
            JSONObject tipjo = new JSONObject(tipJson);
            // The order sets precedence: {"report_open":0,"report_close":0} gives 2, because
            // report_open is tested before report_close and the chain stops at the first match.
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
            // Any exception from parsing stops here, so a bad tip does not reach the caller; the
            // stack trace is printed and the method goes on to log and store the text.
            e.printStackTrace();
        }
        Logger.log("devtrace","tipInfoJson="+tipJson +" tipMessageType="+tipMessageType);
        // Stored after the parse attempt whatever its outcome, so getTipJson can return text that
        // left tipMessageType unchanged.
        this.tipJson = tipJson;
    }

    /**
     * Rewrites a null field to an empty string before returning it, so the field stays empty
     * afterwards; a later setSummaryText(null) makes it null again until the next read.
     */
    public String getSummaryText() {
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

    /**
     * Replaces the value that setTipJson worked out. A later setTipJson with a recognised key
     * replaces it again, while one without a recognised key leaves it alone; tipJson itself is not
     * touched.
     */
    public void setTipMessageType(int tipMessageType) {
        this.tipMessageType = tipMessageType;
    }

    /**
     * Returns the raw text last given to setExtendInfo, not a rebuilt form of the parsed fields,
     * so setSubject or setMsgType calls made later are not reflected in it.
     */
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

    /**
     * Turns null into an empty string when storing; together with the empty default, this means
     * getForwardFrom never returns null. setForwardTo and setForwardNote make no such replacement.
     */
    public void setForwardFrom(String forwardFrom) {
        if (forwardFrom == null) {
            forwardFrom = "";
        }
        this.forwardFrom = forwardFrom;
    }

    /**
     * Uses the same null-to-empty rewrite as getSummaryText; it matters here because both the full
     * constructor and setFileName accept null.
     */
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

    /**
     * Passes the value to Logger.log under the tag devtrace on every read, so a call inside a loop
     * reaches the logger once per pass.
     */
    public int getTipMessageType() {
        Logger.log("devtrace","getTipMessageType tipMessageType="+tipMessageType);
        return tipMessageType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * getFileToken, getFileUrl, getMessageContent, getRemindText and getSubtitle rewrite the field
     * the same way, so callers can use their results without a null check; the plain getters
     * nearby, such as getSenderName, do not.
     */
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

    /**
     * messageType is also written by setMsgType, setChannelType and a successful setExtendInfo
     * (which sets 112), so the latest of these calls decides what getMessageType and getMsgType
     * return.
     */
    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    /**
     * read, readFlag, readState, readStatus and readCount are five separate fields; setting one
     * never changes the others.
     */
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

    /**
     * Stores any int with no range check; toString prints it as part of the message summary.
     */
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

    /**
     * Passes the new value to Logger.log under the tag dev before storing it; getAlertLocationType
     * does the same on each read.
     */
    public void setAlertLocationType(int alertLocationType) {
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

    /**
     * Turns null into an empty string before storing, so with the empty default getRemark never
     * returns null.
     */
    public void setRemark(String remark) {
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

    /**
     * sendTime is the fallback getTime uses while createTime is 0.
     */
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

    /**
     * localId is separate from threadId, so this changes neither getId nor getThreadId.
     */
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

    /**
     * Writes the same field as setJsonData, so whichever of the two runs last decides what
     * getLocalPath returns.
     */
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

    /**
     * Stores the caller's array itself, so later changes to that array show through getRawData;
     * setThumbBytes, setPreviewBytes and setImageBytes behave the same way.
     */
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
     * Reads a JSON object and fills subject, linksOpenType, showSender, shareEnabled,
     * linksAuthType, textColor, backgroundColor, linkUrl and iconUrl from it, in that order, then
     * sets messageType to 112. subject and links_open_type must be present; the other keys are
     * optional. A JSONException at any step stops the parse: fields assigned before it keep their
     * new values, while later ones and messageType keep their old values. The raw string is stored
     * in extendInfoJson whether or not parsing succeeded.
     */
    public void setExtendInfo(String extendInfoJson) {
        try {
            // The input goes to Logger.log before parsing, so a failing payload is recorded ahead
            // of the error entry written in the catch block.
            Logger.log("devtrace","setExtend_info="+extendInfoJson);
            JSONObject jsonObject = new JSONObject(extendInfoJson);
            // getString and getInt throw JSONException when a key is missing. subject is assigned
            // before links_open_type is read, so a payload that has subject but no links_open_type
            // still changes subject and nothing after it.
            subject = jsonObject.getString("subject");
            linksOpenType = jsonObject.getInt("links_open_type");
            if(jsonObject.has("show_sender")){
                // Only 1 turns showSender on: a value of 0 or 2, or no show_sender key at all,
                // gives false, and a value that is not a number throws and ends the parse.
                // share_enable below follows the same rule.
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
            // Unlike the flags above, this is not reset when the key is absent, so it keeps the
            // default 0 or the value from an earlier setExtendInfo call.
            if(jsonObject.has("links_auth_type")){
                linksAuthType = jsonObject.getInt("links_auth_type");
            }
            // Reset first so that a payload without text_color clears a colour from an earlier
            // call. Color.rgb packs alpha 255 with the channels: r=255, g=128, b=0 gives
            // 0xFFFF8000. A text_color object missing r, g or b throws, which leaves textColor at
            // 0 and skips everything after it.
            textColor = 0;
            if(jsonObject.has("text_color")){
                JSONObject textColorJo = jsonObject.getJSONObject("text_color");
                int r = textColorJo.getInt("r");
                int g = textColorJo.getInt("g");
                int b = textColorJo.getInt("b");
                textColor = Color.rgb(r,g,b);
            }
            // Works like the text colour above. Because textColor is already settled by this
            // point, a failure here keeps the new text colour but leaves linkUrl, iconUrl and
            // messageType as they were.
            backgroundColor = 0;
            if(jsonObject.has("background_color")){
                JSONObject backgroundColorJo = jsonObject.getJSONObject("background_color");
                int r2 = backgroundColorJo.getInt("r");
                int g2 = backgroundColorJo.getInt("g");
                int b2 = backgroundColorJo.getInt("b");
                backgroundColor = Color.rgb(r2,g2,b2);
            }
            // Reset to empty before the optional read, so a missing link_url clears a URL left by
            // an earlier call; icon_url below works the same way.
            linkUrl = "";
            if(jsonObject.has("link_url")){
                linkUrl = jsonObject.getString("link_url");
            }
            iconUrl = "";
            if(jsonObject.has("icon_url")){
                iconUrl = jsonObject.getString("icon_url");
            }
            // Reached only when every read above succeeded. It overwrites any type already set
            // through setMessageType, setMsgType or setChannelType, and a later call to any of
            // those replaces 112 again.
            messageType = 112;
        } catch (JSONException e) {
            // Only JSONException is caught here: it is passed to Logger.log and its stack trace
            // printed, and the method then goes on to store the raw text.
            Logger.log("devtrace","setExtend_info error="+e.toString());
            e.printStackTrace();
        }
        // Stored even after a failed parse, so getExtendInfoJson may return text whose values were
        // only partly applied.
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

    /**
     * Prints a subset of the full constructor's fields plus progress, reading the fields directly,
     * so a null field shows as "null" rather than the empty string the rewriting getters return.
     * localId, coordinates, fileHash, fileSavePath and every JSON field are left out.
     */
    @Override
    public String toString() {
        return "MessageEntity [groupId=" + groupId + ", senderName=" + senderName + ", messageId=" + messageId + ", messageType=" + messageType + ", messageContent=" + messageContent
                + ", fileName=" + fileName + ", fileUrl=" + fileUrl + ", fileToken=" + fileToken + ", messageTime=" + messageTime + ", fileSize=" + fileSize + ", fileLastTime="
                + fileLastTime + ", stateCode=" + stateCode + ", sendTime=" + sendTime + ", alertName=" + alertName + ", senderShortNum=" + senderShortNum + ", messageState="
                + messageState + ", progress=" + progress + "]";
    }

    /**
     * The fields from here on start as an empty string, 0, false or null. Several of them
     * (alertJson, checkInJson, taskJson, reportJson and others) hold JSON text that this class
     * stores but never parses.
     */
    private String accountName = "";
    private long activityTime;
    private String address = "";
    private String alertAdditionalJson = "";
    private long alertId;
    private String alertInformation = "";
    private String alertJson = "";
    private String alertLevel = "";
    private String alertLocationInfos = "";
    private String alertType = "";
    private boolean aliasEnabled;
    private boolean aliasShown;
    private int aliasType;
    private boolean anonymous;
    private long assessmentId;
    private String assessmentInfo = "";
    private String assessmentJson = "";
    private String assessmentName = "";
    private int assessmentStatus;
    private int assessmentType;
    private String attachmentFiles = "";
    private String bstAlertJson = "";
    private String calendarInfos = "";
    private int callDirection;
    private String callInfo = "";
    private String categoryTitle = "";
    private long checkInId;
    private String checkInInfo = "";
    private String checkInJson = "";
    private long closeId;
    private byte codeType;
    private long collaborateReportId;
    private String collaborateReportName = "";
    private String comment = "";
    private String content = "";
    /**
     * The byte-array fields in this block (contentBytes, detail, emailContent, emailSubject,
     * receiverNames, senderEmail, subjectBytes) start null, and their setters store the array
     * given.
     */
    private byte[] contentBytes;
    private byte contentType;
    private String contentUrl = "";
    private String description = "";
    private byte[] detail;
    private byte deviceType;
    private String deviceUuid = "";
    private String displayName = "";
    private int drill;
    private String drillType = "";
    private String dstGroupName = "";
    private boolean edited;
    private byte[] emailContent;
    private byte[] emailSubject;
    private String escalationGroups = "";
    private long eventId;
    private String eventJson = "";
    private String extInfo = "";
    private String extendedInfo = "";
    private String extraContent = "";
    private int fileLength;
    private String filePath = "";
    private String forwardInfo = "";
    private long fromShortNum;
    private int groupType;
    private String handleInformation = "";
    private boolean hasAlias;
    private boolean hiddenSender;
    private String itemName = "";
    private int itemState;
    private String json = "";
    private String jsonContent = "";
    private long lastUpdateTime;
    private int linkParamFlag;
    private String locationInfo = "";
    private String mapInfo = "";
    private String mapShareJson = "";
    private boolean marked;
    private boolean mentioned;
    private int messageFlag;
    private long messageFrom;
    private String messageJson = "";
    private int msgCmd;
    private long msgId;
    private long msgSeq;
    private byte msgState;
    private byte msgStatus;
    private long musterEventId;
    private long musterId;
    private int newFlag;
    private String newNoticeInfo = "";
    private long noticeId;
    private long noticeMsgId;
    private int noticeType;
    private int notifyFlag;
    private int notifyType;
    private String operatorName = "";
    private short optionFlag;
    private int optionId;
    private long panicId;
    private String panicReleaseJson = "";
    private byte panicReleaseType;
    private int playedFlag;
    private short propertyFileFlag;
    private int readState;
    private long readStatus;
    private long readTime;
    private long receiveTime;
    private int receiverCount;
    private byte[] receiverNames;
    private String receivers = "";
    private byte recvFlag;
    private int refreshFlag;
    private long releaseAlertId;
    private int reportAction;
    private long reportGroupId;
    private String reportGroupName = "";
    private long reportId;
    private String reportInfo = "";
    private String reportJson = "";
    private long reportTimestamp;
    private byte requestType;
    private int responseCount;
    private byte revScope;
    private byte revType;
    private String revisionName = "";
    private int revisionType;
    private String revs = "";
    private long rosterEventId;
    private String rosterEventInfo = "";
    private String rosterEventJson = "";
    private String rosterEventUuid = "";
    private String rosterName = "";
    private int rosterType;
    private String selectBuildingJson = "";
    private String sendInformation = "";
    private int sendState;
    private byte sendStatus;
    private byte sendType;
    private long sendUserId;
    private String sendUserName = "";
    private String senderAccount = "";
    private boolean senderAliasUsed;
    private byte[] senderEmail;
    private long senderNum;
    private byte senderRole;
    private byte senderType;
    private int serverTime;
    private long shortNum;
    private boolean showAlias;
    private boolean showAnnouncement;
    private boolean showSenderAlias;
    private String smsContent = "";
    private boolean specialGroup;
    private byte state;
    private byte status;
    private int studentStatusSeq;
    private int subType;
    private byte[] subjectBytes;
    private String subjectInfo = "";
    private String subjectJson = "";
    private int submitAction;
    private String taskDetail = "";
    private long taskId;
    private String taskInfo = "";
    private String taskJson = "";
    private String taskName = "";
    private long taskmId;
    private String taskmName = "";
    private String teamCheckInCreator = "";
    private String teamCheckInSubject = "";
    private int teamCheckInType;
    private String text = "";
    private byte textEncrypt;
    private String threatLevel = "";
    private String threatLevelName = "";
    private long timestamp;
    private String tipComment = "";
    private String tipFileUrl = "";
    private String tipForwardGroup = "";
    private long tipId;
    private int tipJsonType;
    private String tipSenderAccount = "";
    private String tipSenderName = "";
    private int tipSenderTime;
    private String tipType = "";
    private String title = "";
    private String trackingId = "";
    private int unreadFlag;
    private long updateTime;
    private boolean useAlias;
    private long userId;
    private String userName = "";
    private int userRole;
    private String uuid = "";

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    public String getAddress() {
        return address;
    }

    public String getAlertAdditionalJson() {
        return alertAdditionalJson;
    }

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public void setAlertInformation(String alertInformation) {
        this.alertInformation = alertInformation;
    }

    public String getAlertJson() {
        return alertJson;
    }

    public void setAlertLevel(String alertLevel) {
        this.alertLevel = alertLevel;
    }

    public void setAlertLocationInfos(String alertLocationInfos) {
        this.alertLocationInfos = alertLocationInfos;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    /**
     * Stores the byte as its signed decimal text in the same field the String overload writes: 5
     * becomes "5", and (byte) 200, which is -56, becomes "-56".
     */
    public void setAlertType(byte alertType) {
        this.alertType = String.valueOf(alertType);
    }

    public void setAliasEnabled(boolean aliasEnabled) {
        this.aliasEnabled = aliasEnabled;
    }

    public boolean isAliasShown() {
        return aliasShown;
    }

    public void setAliasShown(boolean aliasShown) {
        this.aliasShown = aliasShown;
    }

    public int getAliasType() {
        return aliasType;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public long getAssessmentId() {
        return assessmentId;
    }

    public void setAssessmentId(long assessmentId) {
        this.assessmentId = assessmentId;
    }

    public String getAssessmentInfo() {
        return assessmentInfo;
    }

    public void setAssessmentInfo(String assessmentInfo) {
        this.assessmentInfo = assessmentInfo;
    }

    public void setAssessmentJson(String assessmentJson) {
        this.assessmentJson = assessmentJson;
    }

    public String getAssessmentName() {
        return assessmentName;
    }

    public void setAssessmentName(String assessmentName) {
        this.assessmentName = assessmentName;
    }

    public int getAssessmentStatus() {
        return assessmentStatus;
    }

    public void setAssessmentType(int assessmentType) {
        this.assessmentType = assessmentType;
    }

    public String getAttachmentFiles() {
        return attachmentFiles;
    }

    public void setAttachmentFiles(String attachmentFiles) {
        this.attachmentFiles = attachmentFiles;
    }

    public void setBstAlertJson(String bstAlertJson) {
        this.bstAlertJson = bstAlertJson;
    }

    public String getCalendarInfos() {
        return calendarInfos;
    }

    public void setCalendarInfos(String calendarInfos) {
        this.calendarInfos = calendarInfos;
    }

    public int getCallDirection() {
        return callDirection;
    }

    public String getCallInfo() {
        return callInfo;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    /** The message's type, as messageType: the panic's start sets it under this name, the chat reads it as getMsgType. */
    public void setChannelType(byte channelType) {
        // A successful setExtendInfo later overwrites this with 112, so the order of the two calls
        // decides the final type.
        this.messageType = channelType;
    }

    public long getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(long checkInId) {
        this.checkInId = checkInId;
    }

    public String getCheckInInfo() {
        return checkInInfo;
    }

    public void setCheckInInfo(String checkInInfo) {
        this.checkInInfo = checkInInfo;
    }

    public String getCheckInJson() {
        return checkInJson;
    }

    public void setCheckInJson(String checkInJson) {
        this.checkInJson = checkInJson;
    }

    public void setCloseId(long closeId) {
        this.closeId = closeId;
    }

    public void setCodeType(byte codeType) {
        this.codeType = codeType;
    }

    public void setCollaborateReportId(long collaborateReportId) {
        this.collaborateReportId = collaborateReportId;
    }

    public void setCollaborateReportName(String collaborateReportName) {
        this.collaborateReportName = collaborateReportName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContent() {
        return content;
    }

    /**
     * content is separate from messageContent; getMessageContent never reads it.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setContentBytes(byte[] contentBytes) {
        this.contentBytes = contentBytes;
    }

    public byte getContentType() {
        return contentType;
    }

    public void setContentType(byte contentType) {
        this.contentType = contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getDetail() {
        return detail;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDrill(int drill) {
        this.drill = drill;
    }

    public String getDrillType() {
        return drillType;
    }

    public void setDstGroupName(String dstGroupName) {
        this.dstGroupName = dstGroupName;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEmailContent(byte[] emailContent) {
        this.emailContent = emailContent;
    }

    public void setEmailSubject(byte[] emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setEscalationGroups(String escalationGroups) {
        this.escalationGroups = escalationGroups;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getEventJson() {
        return eventJson;
    }

    public void setEventJson(String eventJson) {
        this.eventJson = eventJson;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public String getExtraContent() {
        return extraContent;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setForwardInfo(String forwardInfo) {
        this.forwardInfo = forwardInfo;
    }

    public void setFromShortNum(long fromShortNum) {
        this.fromShortNum = fromShortNum;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setHandleInformation(String handleInformation) {
        this.handleInformation = handleInformation;
    }

    public void setHasAlias(boolean hasAlias) {
        this.hasAlias = hasAlias;
    }

    public boolean isHiddenSender() {
        return hiddenSender;
    }

    /** The message's local id (its row in the message store) is its thread id, the key the chat's rows select it by. */
    public long getId() {
        // getThreadId reads this same field, so setId and setThreadId overwrite each other;
        // getLocalId reads localId, which neither of them changes.
        return threadId;
    }

    public void setId(long id) {
        this.threadId = id;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemState() {
        return itemState;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    /** An event message's JSON (check-in, muster) is kept where the chat bubbles read it, the local path. */
    public void setJsonData(String jsonData) {
        // setLocalPath writes the same field and getLocalPath returns it, so whichever of the two
        // is called last decides the stored text.
        this.localPath = jsonData;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getLinkParamFlag() {
        return linkParamFlag;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public String getMapInfo() {
        return mapInfo;
    }

    public String getMapShareJson() {
        return mapShareJson;
    }

    public void setMapShareJson(String mapShareJson) {
        this.mapShareJson = mapShareJson;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setMentioned(boolean mentioned) {
        this.mentioned = mentioned;
    }

    public int getMessageFlag() {
        return messageFlag;
    }

    public void setMessageFrom(long messageFrom) {
        this.messageFrom = messageFrom;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }

    public int getMsgCmd() {
        return msgCmd;
    }

    /**
     * Writes msgId, a field separate from messageId, so getMessageId is not affected.
     */
    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgSeq() {
        return msgSeq;
    }

    public byte getMsgState() {
        return msgState;
    }

    /**
     * msgState is a byte kept apart from the int messageState; setting one leaves the value that
     * getMessageState returns unchanged.
     */
    public void setMsgState(byte msgState) {
        this.msgState = msgState;
    }

    public void setMsgStatus(byte msgStatus) {
        this.msgStatus = msgStatus;
    }

    /** The message's type, as messageType: the check-in, alert and chat screens set and read it under either name. */
    public byte getMsgType() {
        return messageType;
    }

    public void setMsgType(byte msgType) {
        // Writes the same field as setMessageType and setChannelType, and a successful
        // setExtendInfo run afterwards replaces it with 112.
        this.messageType = msgType;
    }

    public void setMusterEventId(long musterEventId) {
        this.musterEventId = musterEventId;
    }

    public long getMusterId() {
        return musterId;
    }

    public void setMusterId(long musterId) {
        this.musterId = musterId;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public void setNewNoticeInfo(String newNoticeInfo) {
        this.newNoticeInfo = newNoticeInfo;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public long getNoticeMsgId() {
        return noticeMsgId;
    }

    public void setNoticeMsgId(long noticeMsgId) {
        this.noticeMsgId = noticeMsgId;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNotifyFlag(int notifyFlag) {
        this.notifyFlag = notifyFlag;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOptionFlag(short optionFlag) {
        this.optionFlag = optionFlag;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public long getPanicId() {
        return panicId;
    }

    public void setPanicReleaseJson(String panicReleaseJson) {
        this.panicReleaseJson = panicReleaseJson;
    }

    public void setPanicReleaseType(byte panicReleaseType) {
        this.panicReleaseType = panicReleaseType;
    }

    public void setPlayedFlag(int playedFlag) {
        this.playedFlag = playedFlag;
    }

    public short getPropertyFileFlag() {
        return propertyFileFlag;
    }

    public void setPropertyFileFlag(short propertyFileFlag) {
        this.propertyFileFlag = propertyFileFlag;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setReadStatus(long readStatus) {
        this.readStatus = readStatus;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setReceiverCount(int receiverCount) {
        this.receiverCount = receiverCount;
    }

    public void setReceiverNames(byte[] receiverNames) {
        this.receiverNames = receiverNames;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public void setRecvFlag(byte recvFlag) {
        this.recvFlag = recvFlag;
    }

    public void setRefreshFlag(int refreshFlag) {
        this.refreshFlag = refreshFlag;
    }

    public void setReleaseAlertId(long releaseAlertId) {
        this.releaseAlertId = releaseAlertId;
    }

    public int getReportAction() {
        return reportAction;
    }

    public void setReportGroupId(long reportGroupId) {
        this.reportGroupId = reportGroupId;
    }

    public void setReportGroupName(String reportGroupName) {
        this.reportGroupName = reportGroupName;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public String getReportInfo() {
        return reportInfo;
    }

    public String getReportJson() {
        return reportJson;
    }

    public void setReportJson(String reportJson) {
        this.reportJson = reportJson;
    }

    public void setReportTimestamp(long reportTimestamp) {
        this.reportTimestamp = reportTimestamp;
    }

    public byte getRequestType() {
        return requestType;
    }

    public void setRequestType(byte requestType) {
        this.requestType = requestType;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    /** A reunification message's item 13 (the operation on a student), which getDetail reads. */
    public void setReunificationState(byte[] reunificationState) {
        // No other method writes detail, so getDetail returns exactly this array, or null if this
        // was never called.
        this.detail = reunificationState;
    }

    public byte getRevScope() {
        return revScope;
    }

    public void setRevScope(byte revScope) {
        this.revScope = revScope;
    }

    public void setRevType(byte revType) {
        this.revType = revType;
    }

    public String getRevisionName() {
        return revisionName;
    }

    public int getRevisionType() {
        return revisionType;
    }

    public String getRevs() {
        return revs;
    }

    public void setRevs(String revs) {
        this.revs = revs;
    }

    public long getRosterEventId() {
        return rosterEventId;
    }

    public void setRosterEventId(long rosterEventId) {
        this.rosterEventId = rosterEventId;
    }

    public void setRosterEventInfo(String rosterEventInfo) {
        this.rosterEventInfo = rosterEventInfo;
    }

    public String getRosterEventJson() {
        return rosterEventJson;
    }

    public void setRosterEventJson(String rosterEventJson) {
        this.rosterEventJson = rosterEventJson;
    }

    public void setRosterEventUuid(String rosterEventUuid) {
        this.rosterEventUuid = rosterEventUuid;
    }

    public String getRosterName() {
        return rosterName;
    }

    public int getRosterType() {
        return rosterType;
    }

    public void setSelectBuildingJson(String selectBuildingJson) {
        this.selectBuildingJson = selectBuildingJson;
    }

    public void setSendInformation(String sendInformation) {
        this.sendInformation = sendInformation;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setSendStatus(byte sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setSendType(byte sendType) {
        this.sendType = sendType;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getSenderAccount() {
        return senderAccount;
    }

    public void setSenderAliasUsed(boolean senderAliasUsed) {
        this.senderAliasUsed = senderAliasUsed;
    }

    public void setSenderEmail(byte[] senderEmail) {
        this.senderEmail = senderEmail;
    }

    public long getSenderNum() {
        return senderNum;
    }

    public byte getSenderRole() {
        return senderRole;
    }

    public void setSenderRole(byte senderRole) {
        this.senderRole = senderRole;
    }

    public byte getSenderType() {
        return senderType;
    }

    public void setSenderType(byte senderType) {
        this.senderType = senderType;
    }

    /** The sender's id, as senderId: the check-in screen sets it under this name, the chat reads it as getSenderId. */
    public void setSenderUserId(long senderUserId) {
        // Writes the same field as setSenderId; sendUserId, senderNum and userId are separate
        // fields that this leaves alone.
        this.senderId = senderUserId;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public void setShortNum(long shortNum) {
        this.shortNum = shortNum;
    }

    public void setShowAlias(boolean showAlias) {
        this.showAlias = showAlias;
    }

    public void setShowAnnouncement(boolean showAnnouncement) {
        this.showAnnouncement = showAnnouncement;
    }

    public void setShowSenderAlias(boolean showSenderAlias) {
        this.showSenderAlias = showSenderAlias;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public boolean isSpecialGroup() {
        return specialGroup;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setStudentStatusSeq(int studentStatusSeq) {
        this.studentStatusSeq = studentStatusSeq;
    }

    public int getSubType() {
        return subType;
    }

    /**
     * Writes the same subject field that setExtendInfo fills, so whichever runs last decides what
     * getSubject returns.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubjectBytes(byte[] subjectBytes) {
        this.subjectBytes = subjectBytes;
    }

    public String getSubjectInfo() {
        return subjectInfo;
    }

    public String getSubjectJson() {
        return subjectJson;
    }

    public void setSubmitAction(int submitAction) {
        this.submitAction = submitAction;
    }

    public String getTaskDetail() {
        return taskDetail;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getTaskInfo() {
        return taskInfo;
    }

    public String getTaskJson() {
        return taskJson;
    }

    public void setTaskJson(String taskJson) {
        this.taskJson = taskJson;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskmId(long taskmId) {
        this.taskmId = taskmId;
    }

    public void setTaskmName(String taskmName) {
        this.taskmName = taskmName;
    }

    public String getTeamCheckInCreator() {
        return teamCheckInCreator;
    }

    public String getTeamCheckInSubject() {
        return teamCheckInSubject;
    }

    public int getTeamCheckInType() {
        return teamCheckInType;
    }

    /**
     * text is kept apart from messageContent and content; setting it changes neither
     * getMessageContent nor getContent.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setTextEncrypt(byte textEncrypt) {
        this.textEncrypt = textEncrypt;
    }

    public void setThreatLevel(String threatLevel) {
        this.threatLevel = threatLevel;
    }

    public void setThreatLevelName(String threatLevelName) {
        this.threatLevelName = threatLevelName;
    }

    /**
     * The message's time in seconds: its create time, which the pushed message's item 52 sets (NoticeSender.parseMessage),
     * or, where none is set (a muster close the close answer builds), its send time.
     */
    public long getTime() {
        // With createTime 0 and sendTime 120 it returns 120; with createTime 90 it returns 90
        // whatever sendTime holds.
        return createTime != 0 ? createTime : sendTime;
    }

    /**
     * Writes createTime, the same field setCreateTime writes, so setTime(0) makes getTime fall
     * back to sendTime.
     */
    public void setTime(long time) {
        this.createTime = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * timestamp is a field of its own: getTime reads only createTime and sendTime, never this one
     * or messageTime.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTipComment(String tipComment) {
        this.tipComment = tipComment;
    }

    public void setTipFileUrl(String tipFileUrl) {
        this.tipFileUrl = tipFileUrl;
    }

    public void setTipForwardGroup(String tipForwardGroup) {
        this.tipForwardGroup = tipForwardGroup;
    }

    public long getTipId() {
        return tipId;
    }

    public void setTipId(long tipId) {
        this.tipId = tipId;
    }

    public int getTipJsonType() {
        return tipJsonType;
    }

    public void setTipSenderAccount(String tipSenderAccount) {
        this.tipSenderAccount = tipSenderAccount;
    }

    public void setTipSenderName(String tipSenderName) {
        this.tipSenderName = tipSenderName;
    }

    public void setTipSenderTime(int tipSenderTime) {
        this.tipSenderTime = tipSenderTime;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setUnreadFlag(int unreadFlag) {
        this.unreadFlag = unreadFlag;
    }

    /**
     * This long updateTime is separate from every time field that getTime uses.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUseAlias(boolean useAlias) {
        this.useAlias = useAlias;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * userId is separate from senderId and sendUserId, so getSenderId does not read it.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserRole() {
        return userRole;
    }

    /**
     * uuid is kept apart from deviceUuid and rosterEventUuid; none of them is derived from
     * another.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
