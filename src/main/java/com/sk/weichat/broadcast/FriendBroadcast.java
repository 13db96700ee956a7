package com.sk.weichat.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's screens that the friend list changed and should be read again.
 */
public class FriendBroadcast {
    public static final String ACTION_REFRESH = "com.sk.weichat.action.friend_refresh";

    public static void broadcastRefresh(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH).setPackage(context.getPackageName()));
    }
}
