package com.sk.weichat.bean.redpacket;

/**
 * A scan-code recharge notice; type and status are the texts to show.
 */
public class Recharge {
    private String money;
    private String type;
    private String status;
    /** Server seconds. */
    private long createTime;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
