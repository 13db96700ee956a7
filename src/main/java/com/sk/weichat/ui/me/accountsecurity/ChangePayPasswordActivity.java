package com.sk.weichat.ui.me.accountsecurity;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Sets or changes the payment password; only its plainest screen here.
 */
public class ChangePayPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.change_pay_password, null);
    }
}
