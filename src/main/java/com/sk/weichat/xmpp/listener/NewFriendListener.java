package com.sk.weichat.xmpp.listener;

import com.sk.weichat.bean.message.NewFriendMessage;

/**
 * Told about friend-relation messages (XmppManager.addNewFriendListener), on the main thread.
 */
public interface NewFriendListener {
    /** A message this user sent to {@code toUserId} is acknowledged (type 1) or failed (type 2). */
    void onNewFriendSendStateChange(String toUserId, NewFriendMessage message, int type);

    /** @return true when consumed: later listeners are not asked */
    boolean onNewFriend(NewFriendMessage message);
}
