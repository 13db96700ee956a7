package com.sk.weichat.bean.message;

/**
 * A group member as the server's member search returns it.
 * Role: 1 owner, 2 admin, 3 member, 4 invisible, 5 guardian.
 */
public class MucRoomMember {
    private String userId;
    private String nickName;
    /** The name the member uses in this group; empty when none is set. */
    private String remarkName;
    private int role;
    private long createTime;
    private int destroyMsg;
    private int mutAdd;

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
