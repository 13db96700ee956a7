package com.sk.weichat.bean;

/**
 * One row of the room role screen: a member and the role that screen grants or revokes.
 * Role: 1 owner, 2 admin, 3 member, 4 invisible, 5 guardian.
 */
public class SetManager {
    private int role;
    private long createTime;
    private String userId;
    private String nickName;
    /** Admin rights: 1 may delete messages, 1 may add members. */
    private int destroyMsg;
    private int mutAdd;
    /** The role the screen showing this row grants or revokes. */
    private int needSetRole;

    /** Whether the member already holds the role the screen is about. */
    public boolean isCurrentRole() {
        return role == needSetRole;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public void setNeedSetRole(int needSetRole) {
        this.needSetRole = needSetRole;
    }
}
