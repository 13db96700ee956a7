package com.sk.weichat.bean.redpacket;

/**
 * A bank card the user has bound (bankCardListUrl), or a withdraw channel the withdraw screen
 * lists beside the cards, built with a name and a code ("ALIPAY", "WECHAT", "NO_CARD").
 */
public class BankCard {
    private String id;
    private String bankName;
    private String bankCode;
    private String bankCardLastFourNum = "";

    public BankCard() {
    }

    public BankCard(String bankName, String bankCode) {
        this.bankName = bankName;
        this.bankCode = bankCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    /** The card number's last four digits; "" for a channel that is no card. */
    public String getBankCardLastFourNum() {
        return bankCardLastFourNum;
    }

    public void setBankCardLastFourNum(String bankCardLastFourNum) {
        this.bankCardLastFourNum = bankCardLastFourNum;
    }

    /** The card number as shown, all but the last four digits masked. */
    public String getDesBankCardNum() {
        return "**** **** **** " + bankCardLastFourNum;
    }
}
