package com.sk.weichat.bean.event;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * Posted when a message with a one-time effect (a shake) is shown or tapped, so the chat screen
 * plays the effect.
 */
public class MessageEventClickable {
    public final ChatMessage message;

    public MessageEventClickable(ChatMessage message) {
        this.message = message;
    }
}
