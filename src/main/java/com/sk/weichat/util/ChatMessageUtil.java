package com.sk.weichat.util;

import android.content.Context;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * Chat message helpers.
 */
public class ChatMessageUtil {

    /**
     * The local copy of a message's file: the path it was sent from, downloaded to or edited into.
     * May be empty, or name a file that is gone.
     */
    public static String getLocalFilePath(Context context, ChatMessage message) {
        return message.getFilePath();
    }
}
