package com.sk.weichat.xmpp;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppHarness;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.stub.Accounts;
import com.sk.weichat.xmpp.listener.MessageListener;
import com.sk.weichat.xmpp.listener.NewFriendListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat connection against the chat-server stand-in: sends acknowledged or failed to the
 * send-state listeners, messages the server delivers handed to the message listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppManagerTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private final List<String> events = new ArrayList<>();
    private Accounts.Account alice;
    private Accounts.Account bob;

    @Before
    public void setUp() {
        alice = app.server.accounts.add("86", "13800000000", "secret1", "Alice");
        bob = app.server.accounts.add("86", "13900000000", "secret2", "Bob");
        XmppManager.getInstance().addMessageListener(new MessageListener() {
            @Override
            public boolean onMessageReceived(String id, ChatMessage message, boolean carbon) {
                events.add("received " + id + " " + message.getType() + " " + message.getContent());
                return true;
            }

            @Override
            public void onStatusChanged(int oldState, String statusText) {
            }

            @Override
            public void onMessageSendStateChange(int messageState, String packetId) {
                events.add("chat " + packetId + " " + messageState);
            }
        });
        XmppManager.getInstance().addNewFriendListener(new NewFriendListener() {
            @Override
            public void onNewFriendSendStateChange(String fromUserId, NewFriendMessage message, int type) {
                events.add("friend " + fromUserId + " " + message.getType() + " " + type);
            }

            @Override
            public boolean onNewFriend(NewFriendMessage message) {
                return false;
            }
        });
    }

    private NewFriendMessage blacklistBob() {
        User self = app.coreManager().getSelf();
        Friend friend = new Friend();
        friend.setUserId(bob.userId);
        NewFriendMessage message = NewFriendMessage.createWillSendMessage(self, 507, null, friend);
        app.coreManager().sendNewFriendMessage(bob.userId, message);
        return message;
    }

    @Test
    public void sentMessages_acknowledgedAndPassedOn() {
        app.login(alice, "secret1");
        ChatMessage chat = new ChatMessage();
        chat.setType(29);
        chat.setPacketId("p1");
        chat.setContent("10.00");
        app.coreManager().sendChatMessage(bob.userId, chat);
        blacklistBob();

        AppHarness.waitFor(() -> events.size() == 2);
        assertEquals("[chat p1 1, friend " + bob.userId + " 507 1]", events.toString());
        assertEquals(1, chat.getMessageState());
        List<JSONObject> toBob = app.server.chat.messagesTo(bob.userId);
        assertEquals("10.00", toBob.get(0).getString("content"));
        assertEquals(507, toBob.get(1).getIntValue("type"));
    }

    @Test
    public void sendWithoutConnection_fails() {
        app.coreManager().setSelf(JSONObject.parseObject(alice.toUserJson().toJSONString(), User.class));
        blacklistBob();
        AppHarness.waitFor(() -> events.size() == 1);
        assertEquals("[friend " + bob.userId + " 507 2]", events.toString());
    }

    @Test
    public void deliveredMessage_keptAndHandedOnOnce() {
        JSONObject notice = new JSONObject().fluentPut("fromUserId", "10012").fluentPut("type", 98).fluentPut("content", "x")
                .fluentPut("timeSend", 1000);
        String packetId = app.server.chat.deliver(alice.userId, notice);
        app.login(alice, "secret1");
        AppHarness.waitFor(() -> events.size() == 1);
        assertEquals("[received 10012 98 x]", events.toString());

        app.server.chat.deliver(alice.userId, notice);
        app.server.chat.deliver(alice.userId, new JSONObject().fluentPut("fromUserId", "10012").fluentPut("type", 99)
                .fluentPut("timeSend", 2000));
        AppHarness.waitFor(() -> events.size() == 2);
        assertEquals("received 10012 99 null", events.get(1));
        List<ChatMessage> kept = ChatMessageDao.getInstance().getMessages(new ArrayList<>(), alice.userId, "10012", Long.MAX_VALUE, 10);
        assertEquals(2, kept.size());
        assertEquals(packetId, kept.get(1).getPacketId());
    }
}
