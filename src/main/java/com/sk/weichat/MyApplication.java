package com.sk.weichat;

import android.app.Application;

/**
 * The application: keeps the one instance for code that has no context at hand.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
