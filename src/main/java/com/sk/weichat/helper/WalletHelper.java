package com.sk.weichat.helper;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.stub.YeepayService;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.redpacket.BindBankCard;
import com.sk.weichat.ui.yeepay.YeepayTransferResultEvent;
import com.sk.weichat.ui.yeepay.YeepayTransferSuccessEvent;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * The user's wallet, and transfers paid through the Yeepay cloud wallet.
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

    /** @return whether the cloud wallet is opened; if not, the user is told so */
    public static boolean checkWalletReady(Context context) {
        if (!isYeepayOpened(context)) {
            ToastUtil.showToast(context, R.string.yeepay_wallet_not_open);
            return false;
        }
        return true;
    }

    /**
     * Pays the transfer through the Yeepay service (with the cloud wallet opened). Its answer is
     * posted: YeepayTransferSuccessEvent when paid, else YeepayTransferResultEvent (ask again
     * with queryTransferResult).
     */
    public static void startYeepayTransfer(Context context, CoreManager coreManager, String toUserId, String amount, String remark) {
        if (!checkWalletReady(context)) {
            return;
        }
        YeepayService.pay((orderId, paid) -> EventBus.getDefault()
                .post(paid ? new YeepayTransferSuccessEvent(orderId) : new YeepayTransferResultEvent(orderId)));
    }

    /** Runs {@code onPaid} if the Yeepay order is paid; else tells the user it is not. */
    public static void queryTransferResult(Context context, CoreManager coreManager, String id, Runnable onPaid) {
        if (YeepayService.isPaid(id)) {
            onPaid.run();
        } else {
            ToastUtil.showToast(context, R.string.yeepay_not_paid);
        }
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
