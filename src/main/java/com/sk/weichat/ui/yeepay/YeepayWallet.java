/*
 * Screen for the Yeepay cloud wallet that only sets a plain content with its title string. start
 * is the way to open it from any Context.
 */
package com.sk.weichat.ui.yeepay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The Yeepay cloud wallet; only its plainest screen here.
 */
public class YeepayWallet extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, YeepayWallet.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.yeepay_wallet, null);
    }
}
