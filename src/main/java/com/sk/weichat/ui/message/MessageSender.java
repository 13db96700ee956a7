package com.sk.weichat.ui.message;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.ui.base.CoreManager;

/**
 * Sends chat messages from places that have no screen at hand (e.g. chat rows).
 */
public class MessageSender {

    /** Sends the message to its toUserId as it stands (packet id included). */
    public static void sendMessage(ChatMessage message) {
        CoreManager.getInstance(MyApplication.getInstance()).sendChatMessage(message.getToUserId(), message);
    }
}
