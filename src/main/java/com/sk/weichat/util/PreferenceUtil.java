/*
 * Keeps flags, strings and numbers in one private SharedPreferences file that every caller shares.
 * Each put runs its own apply, so the value can be read back at once while the file is written in
 * the background.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and small flags, kept in one SharedPreferences file.
 */
public class PreferenceUtil {
    private static final String FILE = "weichat_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply, unlike commit, returns before the disk write finishes and doesn't report whether
        // it failed.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * @return the stored text, or null when nothing is stored under the key
     */
    public static String getString(Context context, String key) {
        // A null result, not an empty string, means nothing is stored under the key.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
