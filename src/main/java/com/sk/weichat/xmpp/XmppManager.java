package com.sk.weichat.xmpp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.xmpp.listener.MessageListener;
import com.sk.weichat.xmpp.listener.NewFriendListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The signed-in user's chat connection to the chat server the config names (xmppHost, xmppPort),
 * started after login (MyApplication.initAfterLogin). Packets are JSON objects, one a line:
 * the app sends {op: auth, access_token} and {op: send, kind: chat|newFriend, to, message}; the
 * server answers {op: auth, ok}, {op: ack|fail, packetId} and delivers {op: message, kind, from,
 * message}. Listeners are called on the main thread.
 */
public class XmppManager {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    private static final String[] STATE_TEXTS = {"disconnected", "connecting", "connected"};
    private static XmppManager instance;

    private final MyApplication app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Connects and writes, in order, off the main thread. */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "xmpp-io");
        thread.setDaemon(true);
        return thread;
    });
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<NewFriendListener> newFriendListeners = new CopyOnWriteArrayList<>();
    /** Sent messages waiting for the server's ack, by packet id. */
    private final Map<String, Object> unacknowledged = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private Writer out;
    private String selfId;
    private int state = STATE_DISCONNECTED;

    private XmppManager(MyApplication app) {
        this.app = app;
    }

    /** One per application (a new application, as in each test, gets a new one). */
    public static synchronized XmppManager getInstance() {
        MyApplication app = MyApplication.getInstance();
        if (instance == null || instance.app != app) {
            instance = new XmppManager(app);
        }
        return instance;
    }

    /** Connects as the signed-in user, ending an earlier connection. */
    public void login(CoreManager coreManager) {
        ConfigBean config = coreManager.getConfig();
        String token = coreManager.getSelfStatus().accessToken;
        selfId = coreManager.getSelf().getUserId();
        setState(STATE_CONNECTING);
        io.execute(() -> connect(config.xmppHost, config.xmppPort, token));
    }

    private void connect(String host, int port, String token) {
        try {
            if (socket != null) {
                socket.close();
            }
            if (TextUtils.isEmpty(host)) {
                throw new IOException("no chat server in the config");
            }
            Socket s = new Socket(host, port);
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            write(new JSONObject().fluentPut("op", "auth").fluentPut("access_token", token).toJSONString());
            Thread reader = new Thread(() -> read(s), "xmpp-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            socket = null;
            out = null;
            onMain(() -> setState(STATE_DISCONNECTED));
        }
    }

    private void write(String line) throws IOException {
        out.write(line + "\n");
        out.flush();
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject packet = JSON.parseObject(line);
                onMain(() -> handle(packet));
            }
        } catch (IOException ignored) {
            // closed: the connection is over
        }
        onMain(() -> {
            if (socket == s) {
                setState(STATE_DISCONNECTED);
            }
        });
    }

    private void onMain(Runnable task) {
        mainHandler.post(() -> {
            if (instance == this) {
                task.run();
            }
        });
    }

    private void handle(JSONObject packet) {
        switch (packet.getString("op")) {
            case "auth":
                setState(packet.getBooleanValue("ok") ? STATE_CONNECTED : STATE_DISCONNECTED);
                break;
            case "ack":
                onSendState(packet.getString("packetId"), 1);
                break;
            case "fail":
                onSendState(packet.getString("packetId"), 2);
                break;
            case "message":
                onMessage(packet);
                break;
        }
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        for (MessageListener listener : messageListeners) {
            listener.onStatusChanged(oldState, STATE_TEXTS[newState]);
        }
    }

    /**
     * Sends a ChatMessage or NewFriendMessage to the user; its ack (1) or failure (2) reaches the
     * send-state listeners. Without a connection it fails.
     */
    public void send(String toUserId, String packetId, Object message) {
        unacknowledged.put(packetId, message);
        String line = new JSONObject().fluentPut("op", "send")
                .fluentPut("kind", message instanceof NewFriendMessage ? "newFriend" : "chat")
                .fluentPut("to", toUserId).fluentPut("message", message).toJSONString();
        io.execute(() -> {
            try {
                if (out == null) {
                    throw new IOException("not connected");
                }
                write(line);
            } catch (IOException e) {
                onMain(() -> onSendState(packetId, 2));
            }
        });
    }

    private void onSendState(String packetId, int sendState) {
        Object message = unacknowledged.remove(packetId);
        if (message instanceof NewFriendMessage) {
            NewFriendMessage friendMessage = (NewFriendMessage) message;
            for (NewFriendListener listener : newFriendListeners) {
                listener.onNewFriendSendStateChange(friendMessage.getToUserId(), friendMessage, sendState);
            }
        } else if (message instanceof ChatMessage) {
            ((ChatMessage) message).setMessageState(sendState);
            for (MessageListener listener : messageListeners) {
                listener.onMessageSendStateChange(sendState, packetId);
            }
        }
    }

    /** A delivered message: chat messages are kept (ChatMessageDao; a repeat is dropped) and handed on. */
    private void onMessage(JSONObject packet) {
        String from = packet.getString("from");
        if ("newFriend".equals(packet.getString("kind"))) {
            notifyNewFriend(selfId, packet.getObject("message", NewFriendMessage.class), false);
            return;
        }
        ChatMessage message = packet.getObject("message", ChatMessage.class);
        message.setMySend(false);
        if (!ChatMessageDao.getInstance().saveMessage(selfId, from, message)) {
            return;
        }
        for (MessageListener listener : messageListeners) {
            if (listener.onMessageReceived(from, message, false)) {
                return;
            }
        }
    }

    /**
     * Hands a friend-relation message (received, or kept after a local change) to the new-friend
     * listeners until one consumes it. No unread counts are kept here, so isPreRead changes nothing.
     */
    public void notifyNewFriend(String ownerId, NewFriendMessage message, boolean isPreRead) {
        for (NewFriendListener listener : newFriendListeners) {
            if (listener.onNewFriend(message)) {
                return;
            }
        }
    }

    public void addMessageListener(MessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addNewFriendListener(NewFriendListener listener) {
        newFriendListeners.add(listener);
    }

    public void removeNewFriendListener(NewFriendListener listener) {
        newFriendListeners.remove(listener);
    }
}
