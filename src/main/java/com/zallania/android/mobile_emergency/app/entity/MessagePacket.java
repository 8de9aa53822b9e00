/*
 * Represents one message: its header values, status flags, body bytes and a ProgressBar reference.
 * Two static parsers build an instance from a raw byte array. Each parser copies fixed-width
 * slices into temporary arrays with System.arraycopy and converts them through ByteUtil into the
 * id, timestamp, result code, content and recipient. The long form adds a leading sender type and
 * a trailing received time, and it marks the result successful; the short form leaves success
 * false. Every other field is set and read through plain accessors.
 */
package com.zallania.android.mobile_emergency.app.entity;

import android.widget.ProgressBar;

import com.zallania.jalsatec.utils.ByteUtil;

import java.io.Serializable;

public class MessagePacket  implements Serializable {
    private long receivedTime;
    private boolean success;
    private int resultCode;
    private int sequenceNo;
    private String messageId;
    /**
     * Package-private, so same-package code can use the array directly as well as through setBody
     * and getBody. The array is stored and returned by reference.
     */
    byte[] body;
    private int priority;
    private int total;
    private int senderType;
    private int status ;
    private int retryCount;
    private long timestamp;
    private String recipient;
    private String sender;
    private boolean read;
    /**
     * urgent, loaded and selected are set to false explicitly, which is the same as Java's default
     * for boolean fields.
     */
    private boolean urgent = false;
    private ProgressBar progressBar;
    private int pageNo;
    private boolean loaded = false;
    private String content;
    private boolean selected = false;

    public MessagePacket() {
        super();
    }

    // Layout: timestamp(8) | message id(50) | result code(4) | content(128) | recipient(4)
    public static MessagePacket parseShortHeader(byte[] data) {
        // The offsets follow from the field widths: timestamp at bytes 0 to 7, id at 8 to 57,
        // result code at 58 to 61, content at 62 to 189 and recipient at 190 to 193. data must
        // therefore hold at least 194 bytes, or System.arraycopy throws
        // ArrayIndexOutOfBoundsException; any bytes after that are ignored.
        MessagePacket tkBeanHeader = new MessagePacket();
        ByteUtil byteUtil = new ByteUtil();
        byte[] byteTimeStamp = new byte[8]; //时间戳
        byte[] byteMessageID = new byte[50];
        byte[] byteTotalPage = new byte[4];
        byte[] byteMessage = new byte[128];
        byte[] byteReceiver = new byte[4];

        // Each source offset is the sum of the widths before it: for example, 50 + 8 = 58 for the
        // result code and 128 + 62 = 190 for the recipient. Changing one width means moving every
        // later offset.
        System.arraycopy(data, 0, byteTimeStamp, 0, 8);
        System.arraycopy(data, 8, byteMessageID, 0, 50);
        System.arraycopy(data, 50 + 8, byteTotalPage, 0, 4);
        System.arraycopy(data, 62, byteMessage, 0, 128);
        System.arraycopy(data, 128 + 62, byteReceiver, 0, 4);


        // Only these five fields are filled. success stays false, and receivedTime, senderType and
        // the rest keep their defaults.
        tkBeanHeader.setTimestamp(ByteUtil.byteToLong(byteTimeStamp));
        tkBeanHeader.setMessageId(ByteUtil.byteArrayToString(byteMessageID));
        // The four bytes copied into byteTotalPage are stored as the result code, and total stays
        // 0.
        tkBeanHeader.setResultCode(ByteUtil.bytesToInt(byteTotalPage, 0));
        tkBeanHeader.setContent(ByteUtil.byteArrayToString(byteMessage));
        tkBeanHeader.setRecipient(ByteUtil.byteArrayToString(byteReceiver));
        return tkBeanHeader;
    }

    // Layout: sender type(4) | timestamp(8) | message id(50) | result code(4) | content(128)
    // | recipient(4) | received time in seconds(8)
    public static MessagePacket parseLongHeader(byte[] data) {
        ByteUtil byteUtil = new ByteUtil();

        byte[] byteSenderType = new byte[4];
        byte[] byteTimeStamp = new byte[8];
        byte[] byteMessageID = new byte[50];
        byte[] byteTotalPage = new byte[4];
        byte[] byteMessage = new byte[128];
        byte[] byteReceiver = new byte[4];
        byte[] byteRecvTS = new byte[8];

        // The offsets are: sender type at 0 to 3, timestamp at 4 to 11, id at 12 to 61, result
        // code at 62 to 65, content at 66 to 193, recipient at 194 to 197 and received time at 198
        // to 205. data therefore needs at least 206 bytes, and every field shared with
        // parseShortHeader sits 4 bytes later.
        MessagePacket tkBeanHeader = new MessagePacket();
        System.arraycopy(data, 0, byteSenderType, 0, 4);
        System.arraycopy(data, 4, byteTimeStamp, 0, 8);
        System.arraycopy(data, 4 + 8, byteMessageID, 0, 50);
        System.arraycopy(data, 58 + 4, byteTotalPage, 0, 4);
        System.arraycopy(data, 66, byteMessage, 0, 128);
        System.arraycopy(data, 66 + 128, byteReceiver, 0, 4);
        // 66 + 132 = 198, which is the recipient's start at 194 plus its 4 bytes, so the received
        // time follows the recipient directly.
        System.arraycopy(data, 66 + 132, byteRecvTS, 0, 8);

        tkBeanHeader.setMessageId(ByteUtil.byteArrayToString(byteMessageID));
        tkBeanHeader.setSenderType(ByteUtil.bytesToInt(byteSenderType, 0));
        tkBeanHeader.setTimestamp(ByteUtil.byteToLong(byteTimeStamp));
        tkBeanHeader.setResultCode(ByteUtil.bytesToInt(byteTotalPage, 0));
        tkBeanHeader.setContent(ByteUtil.byteArrayToString(byteMessage));
        tkBeanHeader.setRecipient(ByteUtil.byteArrayToString(byteReceiver));
        // The parsed value is multiplied by 1000, turning seconds into milliseconds; for example,
        // 60 becomes 60000.
        tkBeanHeader.setReceivedTime(ByteUtil.byteToLong(byteRecvTS) * 1000);
        // This line is reached only after every slice has been copied, because a short array
        // throws earlier, so no partly parsed instance is returned.
        tkBeanHeader.setSuccess(true);
        return tkBeanHeader;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getTotal() {
        return total;
    }

    public int getPriority() {
        return priority;
    }

    public int getSenderType() {
        return senderType;
    }

    public int getStatus() {
        return status;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSender() {
        return sender;
    }



    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getBody() {
        return body;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public int getPageNo() {
        return pageNo;
    }


    public String getContent() {
        return content;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
