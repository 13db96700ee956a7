package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.db.ChatDbManager;
import com.sk.weichat.ui.base.CoreManager;

/**
 * The new-friend records of each user on this device: per other account, the last friend-relation
 * message (its type, text and time) and the relation's state as the new-friend list shows it
 * (e.g. 16 deleted, 18 blacklisted, 24 taken off the blacklist).
 */
public class NewFriendDao {
    private static final String TABLE = "CREATE TABLE IF NOT EXISTS new_friend (ownerId TEXT NOT NULL, userId TEXT NOT NULL, "
            + "nickName TEXT, type INTEGER NOT NULL DEFAULT 0, content TEXT, timeSend INTEGER NOT NULL DEFAULT 0, "
            + "state INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (ownerId, userId))";
    private static final NewFriendDao INSTANCE = new NewFriendDao();

    public static NewFriendDao getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase db() {
        return ChatDbManager.getInstance(MyApplication.getInstance()).open(TABLE);
    }

    /** Keeps the message as the record's last one, creating the record if needed; its state stays. */
    public void createOrUpdateNewFriend(NewFriendMessage message) {
        ContentValues values = new ContentValues();
        values.put("nickName", message.getNickName());
        values.put("type", message.getType());
        values.put("content", message.getContent());
        values.put("timeSend", message.getTimeSend());
        String[] key = {message.getOwnerId(), message.getUserId()};
        if (db().update("new_friend", values, "ownerId = ? AND userId = ?", key) == 0) {
            values.put("ownerId", key[0]);
            values.put("userId", key[1]);
            db().insert("new_friend", null, values);
        }
    }

    /** Sets the state of the signed-in user's record about that account. */
    public void changeNewFriendState(String userId, int state) {
        setState(CoreManager.getInstance(MyApplication.getInstance()).getSelf().getUserId(), userId, state);
    }

    /** Sets the state of the record the message is about. */
    public void updateNewFriendState(NewFriendMessage message, int state) {
        setState(message.getOwnerId(), message.getUserId(), state);
    }

    private void setState(String ownerId, String userId, int state) {
        db().execSQL("UPDATE new_friend SET state = ? WHERE ownerId = ? AND userId = ?", new Object[]{state, ownerId, userId});
    }
}
