package com.sk.weichat.helper;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.redpacket.BindBankCard;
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

    /**
     * The wallet opens on its menu (balance, cloud wallet, bank cards: MyWalletActivity.launch);
     * false: straight on the balance.
     */
    public static boolean useWxPay = true;

    /** Opens the user's bank cards. */
    public static void openBankCard(Context context, CoreManager coreManager) {
        context.startActivity(new Intent(context, BindBankCard.class));
    }
}
