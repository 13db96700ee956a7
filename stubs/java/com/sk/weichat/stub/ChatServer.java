/*
 * Stand-in for the app's chat (XMPP) server: a plain socket server speaking the app's JSON-line
 * protocol (see XmppManager). It logs a connection in by its access token, acknowledges each
 * message sent and passes it on to the user it is addressed to, kept until that user connects.
 * Server handlers deliver their own messages with deliver().
 */
package com.sk.weichat.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatServer {
    private final Accounts accounts;
    private final ServerSocket serverSocket;
    private final Map<String, Writer> online = new HashMap<>();
    /** Packets for users not connected, by user id. */
    private final Map<String, List<String>> waiting = new HashMap<>();
    /** Every message passed on, as {to, message}, oldest first. */
    private final List<JSONObject> delivered = new ArrayList<>();

    ChatServer(StubServer server) throws IOException {
        accounts = server.accounts;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
        server.config.put("xmppHost", "localhost");
        server.config.put("xmppPort", serverSocket.getLocalPort());
        daemon(this::accept);
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "chat-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                daemon(() -> serve(socket));
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private void serve(Socket socket) {
        String userId = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject packet = JSON.parseObject(line);
                if ("auth".equals(packet.getString("op"))) {
                    Accounts.Account account = accounts.byToken(packet.getString("access_token"));
                    write(out, new JSONObject().fluentPut("op", "auth").fluentPut("ok", account != null));
                    if (account == null) {
                        return;
                    }
                    userId = account.userId;
                    connected(userId, out);
                } else if ("send".equals(packet.getString("op"))) {
                    JSONObject message = packet.getJSONObject("message");
                    boolean sent = userId != null;
                    if (sent) {
                        pass(userId, packet.getString("to"), packet.getString("kind"), message);
                    }
                    write(out, new JSONObject().fluentPut("op", sent ? "ack" : "fail")
                            .fluentPut("packetId", message.getString("packetId")));
                }
            }
        } catch (IOException e) {
            // the connection is over
        } finally {
            synchronized (this) {
                if (userId != null) {
                    online.remove(userId);
                }
            }
        }
    }

    private synchronized void connected(String userId, Writer out) throws IOException {
        online.put(userId, out);
        List<String> kept = waiting.remove(userId);
        if (kept != null) {
            for (String line : kept) {
                out.write(line);
            }
            out.flush();
        }
    }

    private static void write(Writer out, JSONObject packet) throws IOException {
        synchronized (out) {
            out.write(packet.toJSONString() + "\n");
            out.flush();
        }
    }

    private synchronized void pass(String from, String to, String kind, JSONObject message) {
        delivered.add(new JSONObject().fluentPut("to", to).fluentPut("message", message));
        JSONObject packet = new JSONObject().fluentPut("op", "message").fluentPut("kind", kind)
                .fluentPut("from", from).fluentPut("message", message);
        Writer out = online.get(to);
        try {
            if (out != null) {
                write(out, packet);
                return;
            }
        } catch (IOException e) {
            online.remove(to);
        }
        waiting.computeIfAbsent(to, k -> new ArrayList<>()).add(packet.toJSONString() + "\n");
    }

    /**
     * Delivers a chat message (ChatMessage fields: fromUserId, type, content, ...) to the user,
     * now or when the user connects. A missing packetId or timeSend is filled in.
     *
     * @return the message's packet id
     */
    public String deliver(String toUserId, JSONObject message) {
        message.putIfAbsent("packetId", UUID.randomUUID().toString().replace("-", ""));
        message.putIfAbsent("timeSend", System.currentTimeMillis());
        pass(message.getString("fromUserId"), toUserId, "chat", message);
        return message.getString("packetId");
    }

    /** The messages passed on to the user so far (sent by apps or delivered), oldest first. */
    public synchronized List<JSONObject> messagesTo(String userId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : delivered) {
            if (d.getString("to").equals(userId)) {
                found.add(d.getJSONObject("message"));
            }
        }
        return found;
    }

    void stop() {
        try {
            serverSocket.close();
            synchronized (this) {
                for (Writer out : online.values()) {
                    out.close();
                }
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
