package com.sk.weichat.xmpp.listener;

import com.sk.weichat.bean.message.ChatMessage;

/**
 * Told about chat messages (XmppManager.addMessageListener), on the main thread.
 */
public interface MessageListener {
    /**
     * A message from {@code id} arrived (already stored by ChatMessageDao).
     *
     * @return true when consumed: later listeners are not asked
     */
    boolean onMessageReceived(String id, ChatMessage message, boolean carbon);

    /** The connection changed from {@code oldState} (XmppManager.STATE_*); the text names the new one. */
    void onStatusChanged(int oldState, String statusText);

    /** A message this user sent is acknowledged (1) or failed (2); its messageState is set already. */
    default void onMessageSendStateChange(int messageState, String packetId) {
    }
}
