package com.sk.weichat.helper;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.sk.weichat.R;

/**
 * Chooses how a payment is made: from the balance, or from the cloud wallet when the user has
 * opened one (then the user is asked).
 */
public class PayTypeHelper {

    public enum PayType {
        /** From the balance, confirmed with the pay password. */
        DEFAULT,
        /** From the cloud (Yeepay) wallet. */
        YEEPAY
    }

    public interface OnPayTypeSelected {
        void onSelected(PayType payType);
    }

    public static void selectPayType(Context context, OnPayTypeSelected listener) {
        if (!WalletHelper.isYeepayOpened(context)) {
            listener.onSelected(PayType.DEFAULT);
            return;
        }
        String[] names = {context.getString(R.string.my_change), context.getString(R.string.yeepay_wallet)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.pay_type_select)
                .setItems(names, (dialog, which) -> listener.onSelected(which == 0 ? PayType.DEFAULT : PayType.YEEPAY))
                .show();
    }
}
