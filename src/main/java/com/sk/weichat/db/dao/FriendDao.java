package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.ui.base.CoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations of each user on this device (see Friend).
 */
public class FriendDao {
    private static final String TABLE = "CREATE TABLE IF NOT EXISTS friend (ownerId TEXT NOT NULL, userId TEXT NOT NULL, "
            + "nickName TEXT, remarkName TEXT, status INTEGER NOT NULL DEFAULT 0, isLostChatKeyGroup INTEGER NOT NULL DEFAULT 0, "
            + "content TEXT, timeSend INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (ownerId, userId))";
    private static final String SELECT = "SELECT ownerId, userId, nickName, remarkName, status, isLostChatKeyGroup, content, timeSend FROM friend ";
    private static final FriendDao INSTANCE = new FriendDao();

    public static FriendDao getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase db() {
        return ChatDbManager.getInstance(MyApplication.getInstance()).open(TABLE);
    }

    /** @return the conversation, or null when the owner has none with that account */
    public Friend getFriend(String ownerId, String friendId) {
        List<Friend> found = query("WHERE ownerId = ? AND userId = ?", ownerId, friendId);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<Friend> getAllFriends(String ownerId) {
        return query("WHERE ownerId = ? ORDER BY userId", ownerId);
    }

    /** Adds the conversation or replaces the kept one. */
    public void saveFriend(Friend friend) {
        ContentValues values = new ContentValues();
        values.put("ownerId", friend.getOwnerId());
        values.put("userId", friend.getUserId());
        values.put("nickName", friend.getNickName());
        values.put("remarkName", friend.getRemarkName());
        values.put("status", friend.getStatus());
        values.put("isLostChatKeyGroup", friend.getIsLostChatKeyGroup());
        values.put("content", friend.getContent());
        values.put("timeSend", friend.getTimeSend());
        db().replace("friend", null, values);
    }

    /** Opens a plain conversation (status 0) of the signed-in user with this account. */
    public void createFriend(String userId, String nickName) {
        Friend friend = new Friend();
        friend.setOwnerId(CoreManager.getInstance(MyApplication.getInstance()).getSelf().getUserId());
        friend.setUserId(userId);
        friend.setNickName(nickName);
        saveFriend(friend);
    }

    public void updateFriendStatus(String ownerId, String userId, int status) {
        db().execSQL("UPDATE friend SET status = ? WHERE ownerId = ? AND userId = ?", new Object[]{status, ownerId, userId});
    }

    /** Keeps the message as the conversation's last one, opening the conversation if needed. */
    public void updateLastChatMessage(String ownerId, String friendId, ChatMessage message) {
        Friend friend = getFriend(ownerId, friendId);
        if (friend == null) {
            friend = new Friend();
            friend.setOwnerId(ownerId);
            friend.setUserId(friendId);
        }
        friend.setContent(message.getContent());
        friend.setTimeSend(message.getTimeSend());
        saveFriend(friend);
    }

    private List<Friend> query(String where, String... args) {
        List<Friend> friends = new ArrayList<>();
        try (Cursor c = db().rawQuery(SELECT + where, args)) {
            while (c.moveToNext()) {
                Friend f = new Friend();
                f.setOwnerId(c.getString(0));
                f.setUserId(c.getString(1));
                f.setNickName(c.getString(2));
                f.setRemarkName(c.getString(3));
                f.setStatus(c.getInt(4));
                f.setIsLostChatKeyGroup(c.getInt(5));
                f.setContent(c.getString(6));
                f.setTimeSend(c.getLong(7));
                friends.add(f);
            }
        }
        return friends;
    }
}
