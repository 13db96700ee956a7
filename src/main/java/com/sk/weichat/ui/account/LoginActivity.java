package com.sk.weichat.ui.account;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The full login (account, password, register, SMS login); only its plainest screen here.
 */
public class LoginActivity extends BaseActivity {

    public LoginActivity() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.login, null);
    }
}
