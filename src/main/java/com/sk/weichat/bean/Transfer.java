package com.sk.weichat.bean;

/**
 * A money transfer from one user (userId) to another (toUserId), as the server describes it.
 * Times are server seconds. Status: 1 waiting to be received, 2 received, 3 refunded.
 */
public class Transfer {
    private String id;
    private String userId;
    private String toUserId;
    private double money;
    private long createTime;
    private int status;
    private long receiptTime;
    /** When it was (or will be) refunded unreceived. */
    private long outTime;
    /** The cloud-wallet order, empty for a transfer from the balance. */
    private String tradeNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public long getOutTime() {
        return outTime;
    }

    public void setOutTime(long outTime) {
        this.outTime = outTime;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
