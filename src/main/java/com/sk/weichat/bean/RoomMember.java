package com.sk.weichat.bean;

/**
 * A member of a group chat as kept on the device (RoomMemberDao).
 * Role: 1 owner, 2 admin, 3 member, 4 invisible, 5 guardian.
 */
public class RoomMember {
    private String roomId;
    private String userId;
    private String userName;
    /** The name the member uses in this group; equal to userName when none is set. */
    private String cardName;
    private int role;
    private long createTime;
    /** Admin rights: 1 may delete messages, 1 may add members. */
    private int destroyMsg;
    private int mutAdd;

    /**
     * Whether a member with this role tells others they read a message. An invisible member
     * leaves no trace; outside groups (no role) receipts are always sent.
     */
    public static boolean shouldSendRead(Integer role) {
        return role == null || role != 4;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDestroyMsg() {
        return destroyMsg;
    }

    public void setDestroyMsg(int destroyMsg) {
        this.destroyMsg = destroyMsg;
    }

    public int getMutAdd() {
        return mutAdd;
    }

    public void setMutAdd(int mutAdd) {
        this.mutAdd = mutAdd;
    }
}
