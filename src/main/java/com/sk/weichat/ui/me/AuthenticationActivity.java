package com.sk.weichat.ui.me;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Real-name authentication of the user; only its plainest screen here.
 */
public class AuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.real_name_authentication, null);
    }
}
