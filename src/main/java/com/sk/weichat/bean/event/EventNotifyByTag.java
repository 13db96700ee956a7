package com.sk.weichat.bean.event;

/**
 * A notice to the open screens, told apart by its tag (e.g. "Withdraw_Success").
 */
public class EventNotifyByTag {
    public final String tag;

    public EventNotifyByTag(String tag) {
        this.tag = tag;
    }
}
