package com.sk.weichat.ui.yeepay;

/**
 * The Yeepay payment of a transfer is done: the transfer (its order id) is created.
 */
public class YeepayTransferSuccessEvent {
    public final String id;

    public YeepayTransferSuccessEvent(String id) {
        this.id = id;
    }
}
