package com.sk.weichat.bean.message;

import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.util.ServerTimeUtil;

import java.util.UUID;

/**
 * A message about a friend relation (e.g. 505 delete, 507 blacklist, 509 un-blacklist), as the
 * chat server carries it: sent by ownerId's user about the friend userId.
 */
public class NewFriendMessage {
    private String packetId;
    /** The user whose record this is (the sender, for a message being sent). */
    private String ownerId;
    /** The other user of the relation. */
    private String userId;
    private String nickName;
    private String fromUserId;
    private String fromUserName;
    private String toUserId;
    private int type;
    private String content;
    /** Server time in ms. */
    private long timeSend;

    /** A new message from {@code self} about {@code friend}, with a fresh packet id. */
    public static NewFriendMessage createWillSendMessage(User self, int type, String content, Friend friend) {
        NewFriendMessage message = new NewFriendMessage();
        message.packetId = UUID.randomUUID().toString().replace("-", "");
        message.ownerId = self.getUserId();
        message.fromUserId = self.getUserId();
        message.fromUserName = self.getNickName();
        message.userId = friend.getUserId();
        message.toUserId = friend.getUserId();
        message.nickName = friend.getNickName();
        message.type = type;
        message.content = content;
        message.timeSend = ServerTimeUtil.now();
        return message;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
