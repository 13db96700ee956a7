package com.sk.weichat.bean;

/**
 * The user's privacy settings, kept on the server and on the device (LoginSettingsHelper).
 */
public class PrivacySetting {
    /** 1: the wallet shows the balance; 0: it is masked. */
    private int showBalance = 1;

    public int getShowBalance() {
        return showBalance;
    }

    public void setShowBalance(int showBalance) {
        this.showBalance = showBalance;
    }
}
