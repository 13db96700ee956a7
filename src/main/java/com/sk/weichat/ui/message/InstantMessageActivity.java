package com.sk.weichat.ui.message;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Forwarding a message (extras "fromUserId", "messageId") to chosen chats, not built here: the
 * plainest screen.
 */
public class InstantMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPlainContent(R.string.title_forward, null);
    }
}
