package com.sk.weichat.ui.account;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Registering a new account; only its plainest screen here.
 */
public class RegisterActivity extends BaseActivity {

    public RegisterActivity() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.register, null);
    }
}
