package com.sk.weichat;

import android.util.Log;

/**
 * The app's log: what is worth a look later but not worth bothering the user with.
 */
public class AppLogger {
    private static final String TAG = "WeiChat";

    public static void log(String message, String detail) {
        Log.i(TAG, message + " " + detail);
    }

    public static void log(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    /** Marks a branch the code does not expect to reach, with the caller's stack. */
    public static void logUnexpected() {
        Log.w(TAG, "unexpected state", new IllegalStateException());
    }
}
