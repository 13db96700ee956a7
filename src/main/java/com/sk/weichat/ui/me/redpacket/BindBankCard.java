package com.sk.weichat.ui.me.redpacket;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Binds a bank card to the wallet; only its plainest screen here.
 */
public class BindBankCard extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.add_band_card_account, null);
    }
}
