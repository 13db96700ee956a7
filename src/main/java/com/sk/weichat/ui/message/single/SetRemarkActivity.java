/*
 * start packs the user id and remark into the intent, and onCreate reads back only the remark to
 * show it under the title.
 */
package com.sk.weichat.ui.message.single;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * Edits the remark of a friend; a plain screen here showing the current remark.
 */
public class SetRemarkActivity extends BaseActivity {

    public static void start(Context ctx, String userId, String remark) {
        Intent intent = new Intent(ctx, SetRemarkActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("remark", remark);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or null remark extra hides the text view, so only the title bar shows.
        setPlainContent(R.string.set_remark_title, getIntent().getStringExtra("remark"));
    }
}
