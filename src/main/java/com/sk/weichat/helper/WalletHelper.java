package com.sk.weichat.helper;

import android.content.Context;

import com.sk.weichat.util.PreferenceUtil;

/**
 * The user's wallet.
 */
public class WalletHelper {
    private static final String KEY_WALLET_OPENED = "wallet_opened";

    /** Keeps whether the user has opened a (cloud) wallet account; set at login. */
    public static void setWalletEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, KEY_WALLET_OPENED, enabled);
    }

    public static boolean isYeepayOpened(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_WALLET_OPENED, false);
    }
}
