package com.sk.weichat.ui.yeepay;

/**
 * The Yeepay payment of a transfer ended without a confirmed payment: ask for its result (WalletHelper.queryTransferResult).
 */
public class YeepayTransferResultEvent {
    public final String id;

    public YeepayTransferResultEvent(String id) {
        this.id = id;
    }
}
