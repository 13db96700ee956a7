package com.sk.weichat.util;

import android.content.Context;

/**
 * Screen measurements used to size dialogs.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width of the display in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
