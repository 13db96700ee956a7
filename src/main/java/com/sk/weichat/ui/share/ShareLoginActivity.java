package com.sk.weichat.ui.share;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The login for a request from another app (ShareLoginState); only its plainest screen here.
 */
public class ShareLoginActivity extends BaseActivity {

    public ShareLoginActivity() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.login, null);
    }
}
