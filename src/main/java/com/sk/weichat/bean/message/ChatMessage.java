package com.sk.weichat.bean.message;

/**
 * One chat message, as the chat server carries it and ChatMessageDao keeps it.
 */
public class ChatMessage {
    /** The message type, e.g. 1 text, 29 transfer. */
    private int type;
    /** Unique per message, set by the sender. */
    private String packetId;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private String toUserName;
    /** The sender's full chat address, "userId/resource". */
    private String fromId;
    private String content;
    /** A local file, or for a transfer its remark. */
    private String filePath;
    /** The server object the message is about, e.g. a transfer id. */
    private String objectId;
    /** A number attached to the message: file size, or a state for notices. */
    private int fileSize;
    private int noticeTipType;
    /** Server time in ms. */
    private long timeSend;
    private boolean mySend;
    /** 0 sending, 1 sent, 2 failed. */
    private int messageState;
    private int reSendCount;
    /** The content is plain text (not yet or no more encrypted). */
    private boolean decrypted;
    /** Burns after reading. */
    private boolean isReadDel;
    /** The owner has seen it. */
    private boolean read;
    /** The read receipt for it has gone out. */
    private boolean sendRead;
    /** How many group members have read it. */
    private int readPersons;
    /** Its file, or for some types its one-time effect, is done. */
    private boolean download;
    /** Ticked in the chat's multi-select mode; not kept. */
    @com.alibaba.fastjson.annotation.JSONField(serialize = false, deserialize = false)
    public boolean isMoreSelected;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getNoticeTipType() {
        return noticeTipType;
    }

    public void setNoticeTipType(int noticeTipType) {
        this.noticeTipType = noticeTipType;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }

    public boolean isMySend() {
        return mySend;
    }

    public void setMySend(boolean mySend) {
        this.mySend = mySend;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public int getReSendCount() {
        return reSendCount;
    }

    public void setReSendCount(int reSendCount) {
        this.reSendCount = reSendCount;
    }

    public boolean isDecrypted() {
        return decrypted;
    }

    public void setDecrypted(boolean decrypted) {
        this.decrypted = decrypted;
    }

    public boolean getIsReadDel() {
        return isReadDel;
    }

    public void setIsReadDel(boolean isReadDel) {
        this.isReadDel = isReadDel;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSendRead() {
        return sendRead;
    }

    public void setSendRead(boolean sendRead) {
        this.sendRead = sendRead;
    }

    public int getReadPersons() {
        return readPersons;
    }

    public void setReadPersons(int readPersons) {
        this.readPersons = readPersons;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
