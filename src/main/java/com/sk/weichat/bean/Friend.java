package com.sk.weichat.bean;

import java.io.Serializable;

/**
 * One of the user's conversations with another account, kept by FriendDao per owner.
 * Status: 0 a plain conversation, 2 a friend, 8 a system account, -1 blacklisted by the owner,
 * 19 blacklisted by the other side.
 */
public class Friend implements Serializable {
    private String ownerId;
    private String userId;
    private String nickName;
    private String remarkName;
    private int status;
    /** 1 when the owner has lost this group's chat key. */
    private int isLostChatKeyGroup;
    /** The last message's text and time (ms) in this conversation. */
    private String content;
    private long timeSend;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsLostChatKeyGroup() {
        return isLostChatKeyGroup;
    }

    public void setIsLostChatKeyGroup(int isLostChatKeyGroup) {
        this.isLostChatKeyGroup = isLostChatKeyGroup;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }
}
