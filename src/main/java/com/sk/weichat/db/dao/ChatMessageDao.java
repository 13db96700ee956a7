package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.ChatDbManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chat messages of each conversation (owner and other account), each as its JSON.
 */
public class ChatMessageDao {
    private static final String TABLE = "CREATE TABLE IF NOT EXISTS chat_message (ownerId TEXT NOT NULL, friendId TEXT NOT NULL, "
            + "packetId TEXT NOT NULL, timeSend INTEGER NOT NULL, body TEXT NOT NULL, PRIMARY KEY (ownerId, friendId, packetId))";
    /** How often an unacknowledged message is sent again; the same for every type. */
    private static final int RESEND_COUNT = 5;
    private static final ChatMessageDao INSTANCE = new ChatMessageDao();

    public static ChatMessageDao getInstance() {
        return INSTANCE;
    }

    public static int getResendCount(int msgType) {
        return RESEND_COUNT;
    }

    private SQLiteDatabase db() {
        return ChatDbManager.getInstance(MyApplication.getInstance()).open(TABLE);
    }

    /** @return false when a message with that packet id is already kept (it stays as it was) */
    public boolean saveMessage(String ownerId, String friendId, ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("ownerId", ownerId);
        values.put("friendId", friendId);
        values.put("packetId", message.getPacketId());
        values.put("timeSend", message.getTimeSend());
        values.put("body", JSON.toJSONString(message));
        return db().insertWithOnConflict("chat_message", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * One page of the conversation going back in time: up to {@code pageSize} messages sent at
     * or before {@code time} (ms), newest first, leaving out those already in {@code loaded}.
     *
     * @return a new list; {@code loaded} is not changed
     */
    public List<ChatMessage> getMessages(List<ChatMessage> loaded, String ownerId, String friendId, long time, int pageSize) {
        Set<String> skip = new HashSet<>();
        for (ChatMessage m : loaded) {
            skip.add(m.getPacketId());
        }
        List<ChatMessage> page = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT body FROM chat_message WHERE ownerId = ? AND friendId = ? AND timeSend <= ? "
                + "ORDER BY timeSend DESC, rowid DESC", new String[]{ownerId, friendId, String.valueOf(time)})) {
            while (page.size() < pageSize && c.moveToNext()) {
                ChatMessage m = JSON.parseObject(c.getString(0), ChatMessage.class);
                if (!skip.contains(m.getPacketId())) {
                    page.add(m);
                }
            }
        }
        return page;
    }

    /** The owner's text messages (type 1) in every conversation that contain the keyword, newest first. */
    public List<ChatMessage> searchTextMessages(String ownerId, String keyword) {
        List<ChatMessage> found = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT body FROM chat_message WHERE ownerId = ? ORDER BY timeSend DESC, rowid DESC",
                new String[]{ownerId})) {
            while (c.moveToNext()) {
                ChatMessage m = JSON.parseObject(c.getString(0), ChatMessage.class);
                if (m.getType() == 1 && m.getContent() != null && m.getContent().contains(keyword)) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    /** Records whether the read receipt for the message has gone out. */
    public void updateMessageRead(String ownerId, String friendId, String packetId, boolean sendRead) {
        ChatMessage m = find(ownerId, friendId, packetId);
        if (m != null) {
            m.setSendRead(sendRead);
            update(ownerId, friendId, m);
        }
    }

    /** Records that the owner has seen the message. */
    public void updateReadState(String ownerId, String friendId, String packetId) {
        ChatMessage m = find(ownerId, friendId, packetId);
        if (m != null) {
            m.setRead(true);
            update(ownerId, friendId, m);
        }
    }

    private ChatMessage find(String ownerId, String friendId, String packetId) {
        try (Cursor c = db().rawQuery("SELECT body FROM chat_message WHERE ownerId = ? AND friendId = ? AND packetId = ?",
                new String[]{ownerId, friendId, packetId})) {
            return c.moveToFirst() ? JSON.parseObject(c.getString(0), ChatMessage.class) : null;
        }
    }

    private void update(String ownerId, String friendId, ChatMessage m) {
        db().execSQL("UPDATE chat_message SET body = ? WHERE ownerId = ? AND friendId = ? AND packetId = ?",
                new Object[]{JSON.toJSONString(m), ownerId, friendId, m.getPacketId()});
    }
}
