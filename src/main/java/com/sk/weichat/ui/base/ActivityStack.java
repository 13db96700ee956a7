package com.sk.weichat.ui.base;

import android.app.Activity;

import com.sk.weichat.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens (every BaseActivity adds itself while it lives), so the app can close
 * them all.
 */
public class ActivityStack {
    private static ActivityStack instance;

    private final MyApplication application;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack(MyApplication application) {
        this.application = application;
    }

    /** One per application (a new application, as in each test, gets a new one). */
    public static synchronized ActivityStack getInstance() {
        if (instance == null || instance.application != MyApplication.getInstance()) {
            instance = new ActivityStack(MyApplication.getInstance());
        }
        return instance;
    }

    void push(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen, which ends the app. */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
