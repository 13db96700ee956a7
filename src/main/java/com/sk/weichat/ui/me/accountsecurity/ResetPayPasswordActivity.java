package com.sk.weichat.ui.me.accountsecurity;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Resets a forgotten payment password through the bound phone; only its plainest screen here.
 */
public class ResetPayPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.reset_pay_password, null);
    }
}
