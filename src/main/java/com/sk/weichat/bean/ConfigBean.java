package com.sk.weichat.bean;

/**
 * The config the server hands out (ConfigUrls.getConfigUrl): the URL of every call the app makes
 * and the switches that shape the screens. The app keeps the last one it got (CoreManager).
 * A URL the server does not send stays null, and a request to it fails as a network error.
 */
public class ConfigBean {
    // login and user
    public String loginUrl;
    public String smsLoginUrl;
    public String checkAuthLoginUrl;
    public String userInfoUrl;
    // account
    public String sendSmsCodeUrl;
    public String sendAuthCodeUrl;
    public String resetPasswordUrl;
    public String verifyPasswordUrl;
    public String verifySmsCodeUrl;
    public String bindTelephoneUrl;
    public String payGetOrderInfoUrl;
    /** Pays a QuickPay order with the pay password. */
    public String payOrderUrl;
    // wallet
    public String balanceUrl;
    public String bankCardListUrl;
    public String unbindBankCardUrl;
    public String checkPayPasswordUrl;
    public String withdrawUrl;
    public String rechargeLimitUrl;
    public String cashierPayUrl;
    public String unionPayOrderUrl;
    public String weChatRechargeUrl;
    public String privacySettingUrl;
    // transfers
    public String transferSendUrl;
    public String transferReceiveUrl;
    public String yeepayTransferReceiveUrl;
    // rooms
    public String roomMemberSearchUrl;
    public String roomSetAdminUrl;
    public String roomSetRoleUrl;
    public String roomUpdateAdminAuthUrl;
    // friends
    public String blacklistAddUrl;
    public String blacklistRemoveUrl;
    public String pendingTransactionUrl;
    public String friendDeleteUrl;
    public String reportUrl;
    // the chat server (XmppManager)
    public String xmppHost;
    public int xmppPort;
    /** Where the web pages are, ending in "/"; empty when the server has none. */
    public String webBaseUrl;

    public boolean hideForgetPassword;
    /** Shown once per run until confirmed (MyApplication.appNoticeShown); empty for none. */
    public String appNotice;
    // recharge channels shown (1 = on)
    public int aliPayState;
    public int weChatPayState;
    public int unionPayState;
    // recharge possible at all (any 1 = on)
    public int isOpenWxPay;
    public int isOpenAliPay;
    public int isOpenBankPay;
    // withdraw channels (1 = on), limits and fees
    public int enableBankWithdraw;
    public int enableWechatWithdraw;
    public int enableAlipayWithdraw;
    public double minWithdrawAmount;
    public double maxWithdrawAmount;
    /** A fraction of the amount, e.g. "0.006". */
    public String withdrawFeeRate;
    public String withdrawFeeLimit;
    // the recharge and withdraw entries shown (either true = shown)
    public boolean openPayChannel;
    public boolean showPayChannel;

    private String address;
    private int isOpenCluster;
    private int isOpenWithdraw;

    /** The user's area, sent with logins when the server is a cluster. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsOpenCluster() {
        return isOpenCluster;
    }

    public void setIsOpenCluster(int isOpenCluster) {
        this.isOpenCluster = isOpenCluster;
    }

    public int getIsOpenWithdraw() {
        return isOpenWithdraw;
    }

    public void setIsOpenWithdraw(int isOpenWithdraw) {
        this.isOpenWithdraw = isOpenWithdraw;
    }
}
