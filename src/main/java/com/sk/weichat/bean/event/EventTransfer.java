package com.sk.weichat.bean.event;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * Posted on the EventBus for the chat screen: a transfer message to show, or (types 10001,
 * 10002) a change to the transfer message with that packet id.
 */
public class EventTransfer {
    public final ChatMessage chatMessage;

    public EventTransfer(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }
}
