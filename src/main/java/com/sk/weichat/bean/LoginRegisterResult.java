package com.sk.weichat.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * What a login answers. When {@code authKey} is set, the login waits for the user to confirm it
 * on another device and carries nothing else.
 */
public class LoginRegisterResult {
    private String userId;
    private String nickName;
    private String areaCode;
    private String telephone;
    @JSONField(name = "access_token")
    private String accessToken;
    private String authKey;
    /** The encoded password, as an SMS login has none typed in. */
    private String password;
    /** "1" when the user has a pay password. */
    private String payPassword;
    /** 1 when the user has a wallet account. */
    private int walletUserNo;
    private int realNameCertified;
    /** 1 when the device should fetch the user's data again. */
    private int isupdate;
    private int isSupportSecureChat;
    /** A per-user secret the server shares with the device, see ChatDbManager.getServerPin. */
    private String serverPin;
    private LoginAuto.Settings settings;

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

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public int getWalletUserNo() {
        return walletUserNo;
    }

    public void setWalletUserNo(int walletUserNo) {
        this.walletUserNo = walletUserNo;
    }

    public int getRealNameCertified() {
        return realNameCertified;
    }

    public void setRealNameCertified(int realNameCertified) {
        this.realNameCertified = realNameCertified;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public void setIsupdate(int isupdate) {
        this.isupdate = isupdate;
    }

    public int getIsSupportSecureChat() {
        return isSupportSecureChat;
    }

    public void setIsSupportSecureChat(int isSupportSecureChat) {
        this.isSupportSecureChat = isSupportSecureChat;
    }

    public String getServerPin() {
        return serverPin;
    }

    public void setServerPin(String serverPin) {
        this.serverPin = serverPin;
    }

    public LoginAuto.Settings getSettings() {
        return settings;
    }

    public void setSettings(LoginAuto.Settings settings) {
        this.settings = settings;
    }
}
