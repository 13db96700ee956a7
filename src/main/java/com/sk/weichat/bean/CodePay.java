/*
 * Holds one payment notice as plain get and set fields: the amount as text, the server time in
 * seconds, the type and the two user names; the class checks and converts none of them.
 */
package com.sk.weichat.bean;

/**
 * A payment between two users (payment and receipt notices). Type 1: userName paid toUserName.
 */
public class CodePay {
    /**
     * Kept as the text it arrives as, so no rounding happens here.
     */
    private String money;
    /** Server seconds. */
    private long createTime;
    private int type;
    private String userName;
    private String toUserName;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }
}
