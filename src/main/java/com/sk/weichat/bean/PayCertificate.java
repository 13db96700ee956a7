package com.sk.weichat.bean;

/**
 * A payment certificate notice: how much was paid, to whom.
 */
public class PayCertificate {
    private String money;
    private String name;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
