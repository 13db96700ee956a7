package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

import com.sk.weichat.R;

/**
 * Short messages to the user.
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageRes) {
        showToast(context, context.getString(messageRes));
    }

    /**
     * A toast only knows a short and a long duration: up to 2 s is short, longer is long.
     */
    public static void showToast(Context context, String message, long durationMs) {
        Toast.makeText(context, message, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** A request did not reach the server or got no answer. */
    public static void showNetworkError(Context context) {
        showToast(context, R.string.error_network);
    }

    /** The server answered with something the app cannot use. */
    public static void showServerError(Context context) {
        showToast(context, R.string.tip_server_error);
    }
}
