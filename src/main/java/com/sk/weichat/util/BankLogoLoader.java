package com.sk.weichat.util;

import android.widget.ImageView;

import com.sk.weichat.R;

/**
 * The logo of a withdraw channel: a bank card, Alipay, WeChat, or no card yet.
 */
public class BankLogoLoader {

    public static void load(ImageView view, String bankCode) {
        int logo = R.drawable.bank_logo_card;
        if ("ALIPAY".equals(bankCode)) {
            logo = R.drawable.bank_logo_alipay;
        } else if ("WECHAT".equals(bankCode)) {
            logo = R.drawable.bank_logo_wechat;
        } else if ("NO_CARD".equals(bankCode)) {
            logo = R.drawable.bank_logo_none;
        }
        view.setImageResource(logo);
    }
}
