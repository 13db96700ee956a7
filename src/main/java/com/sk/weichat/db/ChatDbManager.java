package com.sk.weichat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database. Each DAO creates its own table through {@link #open(String)}; this class
 * itself keeps a few facts about the device's login (table meta).
 */
public class ChatDbManager extends SQLiteOpenHelper {
    private static final String META_TABLE = "CREATE TABLE IF NOT EXISTS meta (name TEXT PRIMARY KEY, value TEXT)";
    private static final String KEY_LAST_USER_ID = "last_user_id";
    private static final String KEY_SERVER_PIN = "server_pin";
    private static ChatDbManager instance;

    private final Context context;
    private final Set<String> createdTables = new HashSet<>();

    private ChatDbManager(Context context) {
        super(context, "weichat.db", null, 1);
        this.context = context;
    }

    /** One per application (a new application, as in each test, gets a new one). */
    public static synchronized ChatDbManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChatDbManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created by their DAOs, see open().
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @param createTable the caller's "CREATE TABLE IF NOT EXISTS ..." statement, run once per run
     */
    public synchronized SQLiteDatabase open(String createTable) {
        SQLiteDatabase db = getWritableDatabase();
        if (createdTables.add(createTable)) {
            db.execSQL(createTable);
        }
        return db;
    }

    /** The user who logged in last on this device, or {@code defaultValue}. */
    public String getLastUserId(String defaultValue) {
        String value = getMeta(KEY_LAST_USER_ID);
        return value == null ? defaultValue : value;
    }

    public void setLastUserId(String userId) {
        putMeta(KEY_LAST_USER_ID, userId);
    }

    /** The secret the server gave the last login (LoginRegisterResult.serverPin), or null. */
    public String getServerPin() {
        return getMeta(KEY_SERVER_PIN);
    }

    public void setServerPin(String serverPin) {
        putMeta(KEY_SERVER_PIN, serverPin);
    }

    /**
     * Deletes the chat data (messages, friends, rooms, ...). The accounts that logged in here and
     * the login facts stay, so the login history can still offer the last user.
     */
    public void clearAll() {
        SQLiteDatabase db = open(META_TABLE);
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN "
                + "('meta', 'user', 'android_metadata', 'sqlite_sequence')", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String table : tables) {
            // Table names cannot be parameters; these come from sqlite_master itself.
            db.execSQL("DELETE FROM \"" + table + "\"");
        }
    }

    private String getMeta(String name) {
        try (Cursor c = open(META_TABLE).rawQuery("SELECT value FROM meta WHERE name = ?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void putMeta(String name, String value) {
        open(META_TABLE).execSQL("INSERT OR REPLACE INTO meta (name, value) VALUES (?, ?)", new Object[]{name, value});
    }
}
