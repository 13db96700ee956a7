package com.sk.weichat.bean.event;

/**
 * Posted by the chat input when its text becomes empty or not: the emoji panel's delete key
 * follows it.
 */
public class EventEmojiDelCanUse {
    public final boolean isCanUse;

    public EventEmojiDelCanUse(boolean isCanUse) {
        this.isCanUse = isCanUse;
    }
}
