/*
 * Stores group-chat members in one SQLite table keyed by room and user, reached through a single
 * shared instance. Every access goes through db(), which asks ChatDbManager to open the database
 * with the table's create statement, so the table exists before any read or write. saveMember
 * writes a whole member row, and getRoomMembers reads rows back into RoomMember objects column by
 * column.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.db.ChatDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the group chats known on this device.
 */
public class RoomMemberDao {
    /**
     * The primary key (roomId, userId) allows one row per member per room; a role not given
     * defaults to 3, and the times and flags default to 0.
     */
    private static final String TABLE = "CREATE TABLE IF NOT EXISTS room_member (roomId TEXT NOT NULL, userId TEXT NOT NULL, "
            + "userName TEXT, cardName TEXT, role INTEGER NOT NULL DEFAULT 3, createTime INTEGER NOT NULL DEFAULT 0, "
            + "destroyMsg INTEGER NOT NULL DEFAULT 0, mutAdd INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (roomId, userId))";
    private static final RoomMemberDao INSTANCE = new RoomMemberDao();

    public static RoomMemberDao getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase db() {
        return ChatDbManager.getInstance(MyApplication.getInstance()).open(TABLE);
    }

    /** @return the room's members in the order they joined; the list is the caller's to change */
    public List<RoomMember> getRoomMembers(String roomId) {
        List<RoomMember> members = new ArrayList<>();
        // Ties on createTime fall back to rowid, the insertion order, so members with equal times
        // keep a fixed order. An unknown roomId gives an empty list, and try-with-resources closes
        // the cursor even when a read throws.
        try (Cursor c = db().rawQuery("SELECT roomId, userId, userName, cardName, role, createTime, destroyMsg, mutAdd "
                + "FROM room_member WHERE roomId = ? ORDER BY createTime, rowid", new String[]{roomId})) {
            while (c.moveToNext()) {
                RoomMember m = new RoomMember();
                // The column indexes follow the order of the SELECT list, so reordering the
                // columns there means changing these reads.
                m.setRoomId(c.getString(0));
                m.setUserId(c.getString(1));
                m.setUserName(c.getString(2));
                m.setCardName(c.getString(3));
                m.setRole(c.getInt(4));
                m.setCreateTime(c.getLong(5));
                m.setDestroyMsg(c.getInt(6));
                m.setMutAdd(c.getInt(7));
                members.add(m);
            }
        }
        return members;
    }

    /** Adds the member or replaces the kept one (same room and user). */
    public void saveMember(RoomMember member) {
        ContentValues values = new ContentValues();
        values.put("roomId", member.getRoomId());
        values.put("userId", member.getUserId());
        values.put("userName", member.getUserName());
        values.put("cardName", member.getCardName());
        values.put("role", member.getRole());
        values.put("createTime", member.getCreateTime());
        values.put("destroyMsg", member.getDestroyMsg());
        values.put("mutAdd", member.getMutAdd());
        // replace removes a row with the same (roomId, userId) and inserts this one, so every
        // column comes from the given member rather than being merged with the kept row.
        db().replace("room_member", null, values);
    }
}
