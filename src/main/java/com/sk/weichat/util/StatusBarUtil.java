package com.sk.weichat.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import com.sk.weichat.R;

/**
 * Colours the status bar to match the title bar.
 */
public class StatusBarUtil {

    public static void init(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.primary_dark));
    }
}
