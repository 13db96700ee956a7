package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.ChatDbManager;

/**
 * The accounts that logged in on this device, each as its JSON.
 */
public class UserDao {
    private static final String TABLE = "CREATE TABLE IF NOT EXISTS user (userId TEXT PRIMARY KEY, body TEXT NOT NULL)";
    private static final UserDao INSTANCE = new UserDao();

    public static UserDao getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase db() {
        return ChatDbManager.getInstance(MyApplication.getInstance()).open(TABLE);
    }

    /** @return the user, or null for an unknown (or null) id */
    public User getUserByUserId(String userId) {
        if (userId == null) {
            return null;
        }
        try (Cursor c = db().rawQuery("SELECT body FROM user WHERE userId = ?", new String[]{userId})) {
            return c.moveToFirst() ? JSON.parseObject(c.getString(0), User.class) : null;
        }
    }

    /** Adds the user or replaces the kept one. @return false when it could not be written */
    public boolean save(User user) {
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("body", JSON.toJSONString(user));
        return db().replace("user", null, values) != -1;
    }
}
