package com.sk.weichat.view.chatHolder;

import android.view.View;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * The chat screen's side of a row: every click and long click on a row's views.
 */
public interface ChatHolderListener {
    void onItemClick(View view, BaseChatHolder holder, ChatMessage message);

    void onItemLongClick(View view, BaseChatHolder holder, ChatMessage message);

    void onChildViewClick(View view, BaseChatHolder holder, ChatMessage message);
}
