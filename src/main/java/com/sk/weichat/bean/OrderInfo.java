package com.sk.weichat.bean;

/**
 * An order another app asks the user to pay (QuickPay), as the server describes it.
 */
public class OrderInfo {
    /** What is paid for. */
    private String desc;
    private double money;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
